package com.baidu.universe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.duUniverse.R;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.universe.device.HttpClientTest;
import com.baidu.universe.fragment.CommonFragment;
import com.baidu.universe.fragment.ConfigFragment;
import com.baidu.universe.fragment.NameEditPage;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class NativePageTest extends AppTestCase {

    private WebView home;

    @Before
    public void homePageLoggedIn() {
        HttpClientTest.signIn("bduss");
        // The home WebView is kept so every test can send bridge calls from it.
        home = WebPageRoutesTest.homeWeb(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @After
    public void logOut() {
        SapiAccountManager.setSession(null);
    }

    /** The home page pushes the native page route with the given fragment. */
    private Fragment openPage(String fragment) throws Exception {
        WebPageRoutesTest.call(home, "router", "push",
                "{\"path\":\"portalapp://native/new?{\\\"fragment\\\":\\\"" + fragment + "\\\"}\"}");
        // open asserts that the started route targets SecondNaActivity, then builds that activity
        // with the route's intent.
        return WebPageRoutesTest.open(SecondNaActivity.class).getSupportFragmentManager()
                .findFragmentById(R.id.rootcontentview);
    }

    @Test
    public void nameEditSavesTheNameAndShowsTheAnswer() throws Exception {
        Fragment page = openPage("nameedit");
        assertTrue(page instanceof NameEditPage);
        ((EditText) page.getView().findViewById(R.id.name_edit_input)).setText("Neo");
        final TextView result = page.getView().findViewById(R.id.name_edit_result);
        // The answer is put in after the page has opened. The dispatcher reads answers on every
        // request, so it still applies to the save.
        answers.put("universe/userprofile/nameedit", ok("{}"));
        page.getView().findViewById(R.id.name_edit_save).performClick();
        // The reply comes back on another thread, so the test waits for the result text to appear.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.getText().length() > 0;
            }
        });
        assertEquals("修改成功", result.getText().toString());
        // The body is form encoded, so the typed name appears as uname=Neo.
        assertTrue(request("universe/userprofile/nameedit").getBody().readUtf8().contains("uname=Neo"));

        // This error reply is written without ok(): it has a nonzero error_no and no result. Its
        // desc is the text the page is expected to show.
        answers.put("universe/userprofile/nameedit", "{\"error_no\":3,\"desc\":\"名字已被使用\"}");
        page.getView().findViewById(R.id.name_edit_save).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result.getText().toString().equals("名字已被使用");
            }
        });
    }

    @Test
    public void debugOpensTheConfigFormAndAnyOtherKeyTheCommonPage() throws Exception {
        Fragment page = openPage("debug");
        assertTrue(page instanceof ConfigFragment);
        int[] form = {R.id.info1, R.id.info2, R.id.spinner_server, R.id.spinner_h5, R.id.base,
                R.id.base_data, R.id.confim, R.id.cancel};
        for (int id : form) {
            assertNotNull(page.getView().findViewById(id));
        }
        assertTrue(openPage("other") instanceof CommonFragment);
    }
}
