/*
 * Tests the "user" bridge module by calling it from the main screen's main.html page and from a
 * second web screen, then checking each JSON answer and its side effects. openMain builds a new
 * main screen before every test and calls JSUIReceiverTest.settle so that its pages are ready to
 * be called. signOut clears the shared session afterwards. The helpers imported from
 * JSUIReceiverTest send a call and return its id, then read the page's callback for that id. The
 * two logout cases depend on whether the main screen is still alive: if it is, logout returns to
 * one of its tabs; if it was destroyed, logout starts a new main screen.
 */
package com.baidu.universe.receiver;

import static com.baidu.universe.receiver.JSUIReceiverTest.answer;
import static com.baidu.universe.receiver.JSUIReceiverTest.call;
import static com.baidu.universe.receiver.JSUIReceiverTest.page;
import static com.baidu.universe.receiver.JSUIReceiverTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.webkit.WebView;

import com.baidu.duUniverse.R;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.MainActivity;
import com.baidu.universe.SecondActivity4Web;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.route.UrlRouter;
import com.baidu.universe.util.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class JSUserReceiverTest extends AppTestCase {

    /**
     * Kept so that one test can read the main screen's tab layout and the other can destroy the
     * screen to test logout with no main screen left.
     */
    private ActivityController<MainActivity> controller;
    private WebView home;

    @Before
    public void openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The web view of main.html; every call made from the main screen goes through it.
        home = page(controller.get(), "main.html");
        JSUIReceiverTest.settle();
    }

    @After
    public void signOut() {
        // The session lives in SapiAccountManager, not in the test instance, so a session left set
        // here would make the next test start signed in.
        SapiAccountManager.setSession(null);
    }

    /**
     * Sends the action with empty params and waits for its answer; getJSONObject throws if the
     * answer has no "result", which fails the test.
     */
    private static JSONObject result(WebView web, String action) throws Exception {
        return answer(web, call(web, "user", action, "{}")).getJSONObject("result");
    }

    /** A second page opened through its route (a page route needs a signed-in user). */
    private static SecondActivity4Web openSecondPage() {
        // The route only records an intent to start the screen; started() hands that intent to the
        // build, so the screen receives the route's url parameter.
        UrlRouter.create(RuntimeEnvironment.getApplication())
                .navigateTo(AppUtils.appendParam(UrlConstants.uriNewH5, "url", "second.html"));
        return Robolectric.buildActivity(SecondActivity4Web.class, started()).setup().get();
    }

    @Test
    public void userActionsAnswerThePage() throws Exception {
        // signed out: stat says so and the sign-in (the stand-in fails it) answers not logged in
        assertEquals(0, result(home, "stat").getInt("logged"));
        assertEquals(0, result(home, "login").getInt("logind"));

        // with a session, login succeeds and its broadcast reloads the pages
        SapiAccount account = new SapiAccount();
        account.bduss = "bduss";
        SapiAccountManager.setSession(account);
        // Counted before login, so the assertion below checks for exactly one more reload,
        // whatever reloads the setup already caused.
        int reloads = shadowOf(home).getReloadInvocations();
        assertEquals(1, result(home, "login").getInt("logind"));
        assertEquals(reloads + 1, shadowOf(home).getReloadInvocations());
        assertEquals(1, result(home, "stat").getInt("logged"));

        // realname: the sign-in SDK's status of both levels
        JSONObject realname = result(home, "realname");
        assertEquals("0", realname.getString("junior"));
        assertEquals("0", realname.getString("senior"));

        // logout from a second page: signed out, back on the main screen's given tab
        SecondActivity4Web secondScreen = openSecondPage();
        WebView second = page(secondScreen, "second.html");
        // The tab name "task" must select position 2, matching the tab order forum, home, task
        // used by PageBridgeTestCase.pages.
        String id = call(second, "user", "logout", "{\"tab\":\"task\"}");
        // The session is already null when call returns, so logout clears it before answering the
        // page.
        assertNull(SapiAccountManager.getInstance().getSession());
        assertEquals(0, answer(second, id).getInt("error"));
        assertTrue(secondScreen.isFinishing());
        assertEquals(2, ((TabLayout) controller.get().findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }

    @Test
    public void signedOutAndUnknownActions() throws Exception {
        // facecheck signed out: a sign-in hint and the plain answer
        String id = call(home, "user", "facecheck", "{}");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(0, answer(home, id).getInt("error"));
        // realname signed out: a hint only, the page hears nothing
        int toasts = ShadowToast.shownToastCount();
        id = call(home, "user", "realname", "{}");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // Null here means no callback for this id was ever evaluated on the page.
        assertNull(answer(home, id));
        // an unknown action
        JSONObject unknown = answer(home, call(home, "user", "nothing", "{}"));
        assertEquals(-2, unknown.getInt("error"));
        assertEquals("service not found", unknown.getString("msg"));

        // logout with no main screen left opens home on the tab
        SapiAccountManager.setSession(new SapiAccount());
        controller.pause().stop().destroy();
        call(page(openSecondPage(), "second.html"), "user", "logout", "{\"tab\":\"forum\"}");
        // With no main screen alive, logout passes the tab as an intent extra instead of selecting
        // a tab position.
        Intent home = started();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("forum", home.getStringExtra("tab"));
    }

    @Test
    public void eachCallAnswersWithOnlyItsOwnResult() throws Exception {
        // The unknown action is called first so that any error or message left over from it would
        // show up in the stat answer below, whose result must be exactly {"logged":0}.
        assertEquals(-2, answer(home, call(home, "user", "nothing", "{}")).getInt("error"));
        JSONObject stat = answer(home, call(home, "user", "stat", "{}"));
        assertEquals(0, stat.getInt("error"));
        assertEquals("ok", stat.getString("msg"));
        assertEquals("{\"logged\":0}", stat.getJSONObject("result").toString());
    }
}
