/*
 * Tests CommonDialog with a MainActivity as host. Through the storage bridge, switching push on
 * while notifications are disabled shows the enable-notifications dialog, which leads to the app's
 * settings page. Built directly, the center and bottom styles set gravity, width and panels, and
 * button clicks report and dismiss. The builder refuses a neutral button without the other two,
 * and the center style with three buttons. params reads the builder's private state so a neutral
 * text can be set directly.
 */
package com.baidu.universe.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.duUniverse.R;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.MainActivity;
import com.baidu.universe.pass.PassportManagerTest;
import com.baidu.universe.util.PrefsUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class CommonDialogTest extends AppTestCase {

    /**
     * A storage set message that saves pushenable=on under the path push, on disk.
     */
    private static final String PUSH_ON =
            "{\"path\":\"push\",\"kvs\":{\"pushenable\":\"on\"},\"type\":\"disk\"}";

    private static CommonDialog.Params params(CommonDialog.Builder builder) throws Exception {
        Field field = CommonDialog.Builder.class.getDeclaredField("params");
        field.setAccessible(true);
        return (CommonDialog.Params) field.get(builder);
    }

    private static boolean shown(CommonDialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pushSwitchedOnWithNotificationsOffAsksToOpenTheAppSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WebView web = PassportManagerTest.homePage(
                Robolectric.buildActivity(MainActivity.class).setup().get());
        PassportManagerTest.call(web, "storage", "set", PUSH_ON);
        // With notifications enabled, switching push on shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        PassportManagerTest.call(web, "storage", "set", PUSH_ON);
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("开启通知", ((TextView) dialog.findViewById(R.id.libui_title)).getText().toString());
        // The notifation_tip preference is set once the dialog has been shown.
        assertTrue(PrefsUtil.getBooleanPref(app, "notifation_tip", false));
        // The dialog's libui_cancel view is the one that opens the app details settings for this
        // package.
        dialog.findViewById(R.id.libui_cancel).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void centerAndBottomStylesAndTheButtonRules() throws Exception {
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One-element arrays let the anonymous listeners record results that the test reads
        // afterwards.
        final int[] clicked = {0};
        final boolean[] canceled = {false};
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked[0] = which;
            }
        };
        CommonDialog center = new CommonDialog.Builder(host).setTitle("T").setMessage("<b>m</b>")
                .setPositiveButton("yes", listener).setNegativeButton("no", listener)
                .createCenterDialog();
        center.show();
        assertEquals(Gravity.CENTER, center.getWindow().getAttributes().gravity);
        // The test screen is 320 px wide, as the bottom style's width shows. The center style
        // takes 95% of it: (int) 304.0 is 304.
        assertEquals((int) (320 * 0.95), center.getWindow().getAttributes().width);
        assertTrue(shown(center, R.id.libui_title) && shown(center, R.id.mid_line_v));
        // The message is rendered as HTML, so <b>m</b> shows as the plain text m.
        assertEquals("m", ((TextView) center.findViewById(R.id.libui_message)).getText().toString());
        center.findViewById(R.id.libui_ok).performClick();
        // Both buttons share one listener, so the which argument tells them apart. The libui_ok
        // view reports the negative code, and the click also dismisses the dialog.
        assertEquals(DialogInterface.BUTTON_NEGATIVE, clicked[0]);
        assertFalse(center.isShowing());

        // bottom: full width, no title; a button without a listener cancels
        CommonDialog bottom = new CommonDialog.Builder(host).setTitle("T")
                .setPositiveButton("ok", null).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        canceled[0] = true;
                    }
                }).show();
        assertEquals(Gravity.BOTTOM, bottom.getWindow().getAttributes().gravity);
        assertEquals(320, bottom.getWindow().getAttributes().width);
        // In the bottom style the top panel stays hidden even though a title was set.
        assertFalse(shown(bottom, R.id.libui_topPanel) || shown(bottom, R.id.mid_line_v));
        bottom.findViewById(R.id.libui_cancel).performClick();
        // The dialog delivers its cancel callback through the main looper, so the looper is idled
        // before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(canceled[0]);

        // refused: show() gives null and creating throws
        CommonDialog.Builder neutral = new CommonDialog.Builder(host);
        // A neutral text with no positive or negative button makes show() return null.
        params(neutral).neutralText = "n";
        assertNull(neutral.show());
        // Adding only a positive button is still refused.
        assertNull(neutral.setPositiveButton("p", null).show());
        CommonDialog.Builder three = new CommonDialog.Builder(host).setPositiveButton("p", null)
                .setNegativeButton("q", null);
        params(three).neutralText = "n";
        try {
            // With three buttons, creating the center style must throw a RuntimeException.
            three.createCenterDialog();
            fail("three buttons in the center style");
        } catch (RuntimeException expected) {
        }
        // create() instead stacks the three buttons vertically. It shows the horizontal separator
        // and the middle button, and no vertical line.
        CommonDialog stacked = three.create();
        assertEquals(LinearLayout.VERTICAL, stacked.getButtonPanel().getOrientation());
        assertTrue(shown(stacked, R.id.mid_line_h) && shown(stacked, R.id.libui_mid));
        assertFalse(shown(stacked, R.id.mid_line_v));
    }
}
