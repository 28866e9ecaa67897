/*
 * Exercises AccountManager's backend calls: the system-auth check, the agreement confirm and the
 * name edit. Both callbacks turn each answer into one text in an AtomicReference, which
 * awaitAnswer polls and then clears, so every answer is read exactly once. Sessions are set
 * through SapiAccountManager and cleared after each test. count reads the shared request log to
 * prove which calls reached the server.
 */
package com.baidu.universe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.universe.ApiResponse;
import com.baidu.universe.AppTestCase;
import com.baidu.universe.device.HttpClient;
import com.baidu.universe.device.HttpClientTest;
import com.baidu.universe.device.ResultCallback;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountManagerTest extends AppTestCase {

    /**
     * Written on HTTP threads and read on the test thread. Resetting it to null keeps a stale
     * answer from satisfying the next wait.
     */
    private final AtomicReference<String> answer = new AtomicReference<String>();

    /** Writes each answer as text, e.g. "success:true" or "failure:404:请求失败". */
    private final ResultCallback<ApiResponse<UserInfoResponse>, Object> callback =
            new ResultCallback<ApiResponse<UserInfoResponse>, Object>() {
                @Override
                public void onSuccess(ApiResponse<UserInfoResponse> result) {
                    answer.set("success:" + result.result.userInfo.agreed);
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    answer.set("failure:" + errorCode + ":" + message);
                }

                @Override
                public void onFailureWithData(int errorCode, String message, Object data) {
                    answer.set("failureWithData:" + errorCode + ":" + message);
                }

                @Override
                public void onError(Throwable throwable) {
                    answer.set("error");
                }
            };

    /**
     * Agreement answers become "agree:description", for example "true:agreed".
     */
    private final AccountManager.AgreementCallback agreement = new AccountManager.AgreementCallback() {
        @Override
        public void onResult(boolean agree, String description) {
            answer.set(agree + ":" + description);
        }
    };

    private static AccountManager accounts() {
        return AccountManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Blocks until a callback has answered, then returns that answer and clears it for the next
     * call.
     */
    private String awaitAnswer() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.get() != null;
            }
        });
        return answer.getAndSet(null);
    }

    /**
     * The session is static state, so it is cleared after each test to keep it from leaking into
     * the next.
     */
    @After
    public void signOut() {
        SapiAccountManager.setSession(null);
    }

    @Test
    public void sysAuthCheckAsksOnlyWithASessionAndSortsTheAnswers() throws Exception {
        answers.put("universe/useraccount/sysauthcheck", ok("{\"userinfo\":{\"agree\":true}}"));
        // Made before signing in, this call must send nothing, which the count of 1 below proves.
        accounts().checkSysAuth(callback);
        HttpClientTest.signIn("bd1");
        accounts().checkSysAuth(callback);
        assertEquals("success:true", awaitAnswer());
        assertEquals(1, count("universe/useraccount/sysauthcheck"));

        // A raw error body with error_no 7 is expected to reach onFailureWithData.
        answers.put("universe/useraccount/sysauthcheck", "{\"error_no\":7,\"desc\":\"no auth\"}");
        accounts().checkSysAuth(callback);
        assertEquals("failureWithData:7:no auth", awaitAnswer());

        // With no answer the mock server replies 404, which arrives through onFailure with that
        // code and the app's fixed failure text.
        answers.remove("universe/useraccount/sysauthcheck");
        accounts().checkSysAuth(callback);
        assertEquals("failure:404:请求失败", awaitAnswer());
    }

    /**
     * Counts the recorded requests whose path ends with the given suffix. The log is shared, so
     * the count spans everything since it was last cleared.
     */
    private static int count(String path) {
        int n = 0;
        for (okhttp3.mockwebserver.RecordedRequest r : requests) {
            n += r.getRequestUrl().encodedPath().endsWith(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void agreementConfirmAnswersTheBackendsVerdict() throws Exception {
        // The standard success answer with its "ok" text changed to "agreed"; the agreement
        // callback must pass that text on as the description.
        answers.put("universe/usersetting/agmconfirm", ok("null").replace("\"ok\"", "\"agreed\""));
        accounts().confirmAgreement("home", agreement);
        assertEquals("true:agreed", awaitAnswer());

        answers.put("universe/usersetting/agmconfirm", "{\"error_no\":1,\"desc\":\"page is empty\"}");
        accounts().confirmAgreement("", agreement);
        assertEquals("false:page is empty", awaitAnswer());

        // A body of "null" and a missing answer must both report false with the fixed failure
        // text.
        answers.put("universe/usersetting/agmconfirm", "null");
        accounts().confirmAgreement("home", agreement);
        assertEquals("false:请求失败", awaitAnswer());

        answers.remove("universe/usersetting/agmconfirm");
        accounts().confirmAgreement("home", agreement);
        assertEquals("false:请求失败", awaitAnswer());
    }

    @Test
    public void nameEditSendsTheNameOnlyWithASession() throws Exception {
        answers.put("universe/userprofile/nameedit", ok("{\"userinfo\":{\"agree\":false}}"));
        // Sent before signing in, so only the second edit, with "Ann", may reach the backend; the
        // form body checked below confirms this.
        accounts().editName("Bob", callback);
        HttpClientTest.signIn("bd1");
        accounts().editName("Ann", callback);
        assertEquals("success:false", awaitAnswer());
        assertEquals(1, count("universe/userprofile/nameedit"));
        assertTrue(request("universe/userprofile/nameedit").getBody().readUtf8().contains("uname=Ann"));
    }

    @Test
    public void anEmptyAnswerToACallWithoutCallbackIsNoCrash() throws Exception {
        HttpClientTest.signIn("bd1");
        answers.put("universe/useraccount/sysauthcheck", "null");
        answers.put("universe/userprofile/nameedit", "null");
        // Reaches the OkHttp dispatcher behind HttpClient's Retrofit instance by reflection, so
        // the test can wait until no call is running or queued.
        Field retrofit = HttpClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        final okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ((retrofit2.Retrofit) retrofit.get(
                HttpClient.getInstance(RuntimeEnvironment.getApplication()))).callFactory()).dispatcher();
        // Retrofit prints what a callback throws here (on a device it ends the app)
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is swapped out to capture what Retrofit prints, and it is restored in finally
        // even if the wait fails.
        System.setErr(new PrintStream(printed, true));
        try {
            accounts().checkSysAuth(null);
            accounts().editName("Ann", null);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
                }
            });
        } finally {
            System.setErr(err);
        }
        // Both calls reached the server. The captured output, shown as the failure message, must
        // hold no NullPointerException from the null callbacks or the null bodies.
        assertEquals(2, count("universe/useraccount/sysauthcheck") + count("universe/userprofile/nameedit"));
        assertFalse(printed.toString(), printed.toString().contains("NullPointerException"));
    }
}
