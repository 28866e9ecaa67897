/*
 * Base fragment that reads two optional string arguments, requires its host context to implement
 * OnFragmentInteractionListener, and runs a runtime-permission flow. requestPermissionsIfNeeded
 * checks each permission, and either reports all-granted at once or asks the system for the
 * missing ones under request code 1. onRequestPermissionsResult sorts the answer for that code
 * into all granted, denied, or denied with no rationale to show. It forwards the outcome to the
 * PermissionResultListener given to setPermissionResultListener, and drops it when none is set.
 * Subclasses can override isBackHandled, which returns false here.
 */
package com.baidu.universe.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    /**
     * Bundle keys that onCreate reads into paramOne and paramTwo.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public String paramOne;
    public String paramTwo;

    public OnFragmentInteractionListener listener;

    /**
     * Null until setPermissionResultListener is called; each notify method checks it, so results
     * that arrive with no listener are dropped.
     */
    private PermissionResultListener permissionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, the code requestPermissionsIfNeeded uses; other codes
        // get only the super call. An empty grantResults array produces no callback at all.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    // permissions and grantResults are parallel arrays, so index i pairs a name
                    // with its result; for example [CAMERA, LOCATION] with [GRANTED, DENIED] gives
                    // deniedPermissions = [LOCATION].
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[i]);
                        }
                    }

                    if (deniedPermissions.isEmpty()) {
                        notifyAllPermissionsGranted();
                    } else {
                        // Check if we should show an explanation
                        boolean isPermanentlyDenied = false;
                        // shouldShowRequestPermissionRationale is false for a permission denied
                        // with "don't ask again", so one such permission marks the whole denial
                        // permanent and stops the loop; the full denied list is still passed on.
                        for (String deniedPermission : deniedPermissions) {
                            if (!shouldShowRequestPermissionRationale(deniedPermission)) {
                                isPermanentlyDenied = true;
                                break;
                            }
                        }

                        if (isPermanentlyDenied) {
                            notifyPermissionsDeniedPermanently(deniedPermissions);
                        } else {
                            notifyPermissionsDenied(deniedPermissions);
                        }
                    }
                }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the interface throws, so every host must implement it.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() returns null, paramOne and paramTwo stay null.
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Passing null stops permission callbacks, since every notify method skips a null listener.
     */
    public void setPermissionResultListener(PermissionResultListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public void notifyPermissionsDenied(List<String> deniedPermissions) {
        if (permissionListener != null) {
            permissionListener.onPermissionsDenied(deniedPermissions);
        }
    }

    /**
     * Notifies if there is a permission which user denies and don't ask again.
     */
    public void notifyPermissionsDeniedPermanently(List<String> deniedPermissions) {
        if (permissionListener != null) {
            permissionListener.onPermissionsDeniedPermanently(deniedPermissions);
        }
    }

    /**
     * Notifies if all permissions are granted. If so, it's ready to call
     * some functions which need to be under permissions.
     */
    public void notifyAllPermissionsGranted() {
        if (permissionListener != null) {
            permissionListener.onAllPermissionsGranted();
        }
    }

    /**
     * Requests the permissions which are not granted yet.
     * If all of them are already granted, just triggers
     * onAllPermissionsGranted.
     * @param permissions The permission list to be requested.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissionsIfNeeded(String[] permissions) {
        // Only permissions not yet held are requested; for example, asking for three of which one
        // is held requests the other two. If none are missing, onAllPermissionsGranted fires
        // synchronously and no system dialog appears.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }

        if (deniedPermissions.isEmpty()) {
            notifyAllPermissionsGranted();
            return;
        }
        // Request code 1 ties this request to the only case onRequestPermissionsResult handles.
        requestPermissions(deniedPermissions
                .toArray(new String[deniedPermissions.size()]),
                1);
    }

    /**
     * A callback interface to listen if permissions are granted or denied.
     */
    public interface PermissionResultListener {
        void onPermissionsDenied(List<String> deniedPermissions);
        void onPermissionsDeniedPermanently(List<String> deniedPermissions);
        void onAllPermissionsGranted();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to the host after detach.
        listener = null;
    }

    /**
     * The base never claims the back press; MainFragment returns true while its guide is showing.
     */
    public boolean isBackHandled() {
        return false;
    }
}
