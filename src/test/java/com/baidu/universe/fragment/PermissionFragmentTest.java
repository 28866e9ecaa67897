/*
 * Checks that a system permission answer reaches the right callback along two paths. A
 * PermissionFragment taken from the started main screen reports a refused camera permission as
 * denied, and a bare BaseFragment reports a granted one as all granted. Both tests record what
 * their callbacks hear as strings in the shared heard list and compare the whole list at once. A
 * missing, extra or repeated callback therefore fails the assertion.
 */
package com.baidu.universe.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.baidu.universe.AppTestCase;
import com.baidu.universe.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PermissionFragmentTest extends AppTestCase {

    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * JUnit builds a new test instance for each test, so this list starts empty every time; its
     * toString is what the assertions compare, e.g. "[denied [android.permission.CAMERA]]".
     */
    private final List<String> heard = new ArrayList<String>();

    @Test
    public void aPageReportsADeniedPermissionToItsCallbackAsDenied() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Relies on the first fragment the main screen's manager holds being a PermissionFragment
        // after setup; any other first fragment makes this cast throw.
        PermissionFragment page = (PermissionFragment) main.getSupportFragmentManager().getFragments().get(0);
        page.setPermissionCallback(new PermissionFragment.PermissionCallback() {
            public void onAllGranted() {
                heard.add("all granted");
            }

            public void onPermissionsGranted(List<String> permissions) {
                heard.add("granted " + permissions);
            }

            public void onPermissionsDenied(List<String> permissions) {
                heard.add("denied " + permissions);
            }
        });
        // the user refuses, and may still be asked again
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(CAMERA, true);
        // The result is fed in directly with request code 1, and no system dialog is involved;
        // with the rationale still allowed, the only expected callback is onPermissionsDenied with
        // the one permission, not onAllGranted or onPermissionsGranted.
        page.onRequestPermissionsResult(1, new String[] {CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("[denied [" + CAMERA + "]]", heard.toString());
    }

    @Test
    public void aBaseFragmentPassesAGrantToItsListener() {
        BaseFragment fragment = new BaseFragment();
        fragment.setPermissionResultListener(new BaseFragment.PermissionResultListener() {
            public void onPermissionsDenied(List<String> deniedPermissions) {
                heard.add("denied");
            }

            public void onPermissionsDeniedPermanently(List<String> deniedPermissions) {
                heard.add("denied permanently");
            }

            public void onAllPermissionsGranted() {
                heard.add("all granted");
            }
        });
        // The fragment is never added to an activity, so only its result handling runs here; a
        // granted camera result must produce just onAllPermissionsGranted.
        fragment.onRequestPermissionsResult(1, new String[] {CAMERA},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("[all granted]", heard.toString());
    }
}
