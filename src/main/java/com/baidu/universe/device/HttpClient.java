/*
 * Builds the single OkHttp and Retrofit stack used for API calls and signs outgoing requests. A
 * GET or form-style POST passes through CommonParamsInterceptor, which adds a login cookie, merges
 * the shared device parameters from getCommonParams with the request's own ones, and appends an
 * MD5 signature from signParams. On the way back, ErrorCodeInterceptor inspects successful JSON
 * responses and can log the user out, while CacheInterceptor rewrites cache headers on the network
 * side. The instance is created once through getInstance and keeps the application context that
 * every interceptor reads.
 */
package com.baidu.universe.device;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import android.content.Context;
import android.text.TextUtils;

import retrofit2.Retrofit;

import com.baidu.universe.StatisticsLogger;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.core.AccountManager;
import com.baidu.universe.notification.NotificationHelper;
import com.baidu.universe.pass.Account;
import com.baidu.universe.pass.PassportManager;
import com.baidu.universe.util.AppUtils;
import com.baidu.universe.util.NetworkUtil;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to deal with the http-related things.
 */
public final class HttpClient {

    /**
     * Filled lazily by getBaseUrl, which the constructor calls once when building Retrofit.
     */
    private String baseUrl = "";
    private Context context;
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully built
     * client.
     */
    private static volatile HttpClient instance;
    private Retrofit retrofit;

    private HttpClient() {

    }

    private HttpClient(Context context) {
        // Keeps the application context, so the singleton does not hold an Activity alive.
        this.context = context.getApplicationContext();
        // Application interceptors run in the order they are added: CommonParamsInterceptor
        // rewrites the request before ErrorCodeInterceptor sees it, and on the way back
        // ErrorCodeInterceptor checks the response first. CacheInterceptor is a network
        // interceptor, so it runs only for requests that go to the network.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new CommonParamsInterceptor())
                .addInterceptor(new ErrorCodeInterceptor())
                .addNetworkInterceptor(new CacheInterceptor())
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .build();
        // The scalars converter is listed first, so String return types get the raw body and other
        // types fall through to Gson.
        retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(httpClient)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
    }

    /**
     * The first caller's context fixes the client for as long as the process lives; contexts
     * passed later are ignored.
     */
    public static HttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null)
                    instance = new HttpClient(context);
            }
        }
        return instance;
    }

    /**
     * Returns a copy of the URL with the missing common parameters and a signature appended. The
     * signature covers the union of common and URL parameters, and a URL value replaces a common
     * one of the same name. Only common parameters that the URL lacks are added. Example: for
     * ?cuid=x the URL keeps cuid=x and is signed with x, and the device cuid is not added.
     */
    public HttpUrl addSignature(HttpUrl urlForAddSign) {
        HttpUrl.Builder urlBuilder = urlForAddSign.newBuilder();
        Map<String, String> paramsForSign = getCommonParams();
        for (int i = 0; i < urlForAddSign.querySize(); i++) {
            String key = urlForAddSign.queryParameterName(i);
            String value = urlForAddSign.queryParameterValue(i);
            if (!TextUtils.isEmpty(key)) {
                paramsForSign.put(key, value);
            }
        }
        for (Map.Entry<String, String> entry : paramsForSign.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && urlForAddSign.queryParameter(key) == null) {
                urlBuilder.addQueryParameter(key, value);
            }
        }
        String sign = signParams(paramsForSign);
        urlBuilder.addQueryParameter("", sign);
        return urlBuilder.build();
    }

    public <T> T createService(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * Computes the signature. It drops appkey, swidth, sheight and the other listed keys, then
     * sorts the remaining keys in String order. It joins key and value for each pair whose key and
     * value are both non-empty, appends the platform string and lowercases the MD5 from
     * AppUtils.md5Of. Example: {b=2, a=1, appkey=android} becomes a1b2android before hashing. The
     * caller's map is copied and left unchanged.
     */
    public String signParams(Map<String, String> params) {
        Map<String, String> paramsToProcess = new HashMap<String, String>(params);
        HashSet<String> toBeRemoved = new HashSet<String>();
        toBeRemoved.add("appkey");
        toBeRemoved.add("");
        toBeRemoved.add("swidth");
        toBeRemoved.add("sheight");
        toBeRemoved.add("");
        toBeRemoved.add("");
        for (String k : toBeRemoved) {
            paramsToProcess.remove(k);
        }
        List<String> keysToSign = new ArrayList<String>(paramsToProcess.keySet());
        // The sort makes the joined string independent of HashMap iteration order.
        Collections.sort(keysToSign, new Comparator<String>() {
            @Override public int compare(String leftKey, String rightKey) {
                return leftKey.compareTo(rightKey);
            }
        });
        StringBuilder sb = new StringBuilder();
        for (String k : keysToSign) {
            String v = paramsToProcess.get(k);
            if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                sb.append(k).append(v);
            }
        }
        sb.append(CommonParams.getPlatform());
        sb.append("");
        String forSign = sb.toString();
        String sig = AppUtils.md5Of(forSign).toLowerCase();
        StatisticsLogger.logEvent("",
                "sing后: " + sig);
        return sig;
    }

    /**
     * Get the common params to be contained in each http request.
     */
    public Map<String, String> getCommonParams() {
        // A fresh map on every call, so the timestamp and the device lookups are read again for
        // each request; values may be null, and callers filter them out.
        Map<String, String> commonParams = new HashMap<String, String>();
        commonParams.put("appkey", CommonParams.getPlatform());
        commonParams.put("", CommonParams.getVersionCode(context));
        commonParams.put("timestamp", CommonParams.getTimestamp());
        commonParams.put("cuid", CommonParams.getCuid(context));
        commonParams.put("baiduid", CommonParams.getBaiduId());
        commonParams.put("device", CommonParams.getDeviceModel(context));
        commonParams.put("terminal_type", CommonParams.getTerminalType());
        commonParams.put("swidth", CommonParams.getScreenWidth(context));
        commonParams.put("sheight", CommonParams.getScreenHeight(context));
        commonParams.put("network", CommonParams.getNetworkType(context));
        commonParams.put("", CommonParams.getBlankValue());
        commonParams.put("from", CommonParams.getChannel(context));
        commonParams.put("cfrom", CommonParams.getCfrom());
        commonParams.put("language", CommonParams.getLanguage(context));
        commonParams.put("operator", CommonParams.getOperator(context));
        commonParams.put("", CommonParams.getMacAddress(context));
        commonParams.put("", CommonParams.getOsName());
        commonParams.put("", CommonParams.getImsi(context));
        commonParams.put("imei", CommonParams.getImei(context));
        commonParams.put("", CommonParams.getPassUid(context));
        commonParams.put("pchid", CommonParams.getPchid());
        commonParams.put("", CommonParams.getHardwareId(context));
        // seck and sec come from the map's hashCode. Example: a hash of 1234567890 gives seck
        // 67890, taken from index 5. Adding seck changes the hash, and a new hash of 987654321
        // gives sec 7654, taken from indices 2 to 5. A negative hash keeps its minus sign in the
        // string. If a hash string is too short, substring throws, the exception is caught and
        // printed, and the map is returned without sec and possibly without seck.
        try {
            String seckStr = "" + (commonParams.hashCode());
            seckStr = seckStr.substring(5);
            commonParams.put("seck", seckStr);
            // the map now contains "seck", so this hash differs from the one above
            String secStr = "" + (commonParams.hashCode());
            secStr = secStr.substring(2, 6);
            commonParams.put("sec", secStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commonParams;
    }

    public String getBaseUrl() {
        // Resolved from UrlConstants and cached; an empty result is looked up again on the next
        // call.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = UrlConstants.getApiBaseUrl();
        }
        return baseUrl;
    }

    public class CommonParamsInterceptor implements Interceptor {

        /**
         * Logged in with both tokens, this returns BDUSS=<bduss>;STOKEN=<stoken>. With only one
         * token it returns just that part. Logged out, it returns an empty string, so no cookie
         * header is added.
         */
        private String buildCookieHeader() {
            String bduss = "";
            if (PassportManager.getInstance(context).isLoggedIn()) {
                Account account = PassportManager.getInstance(context).getCurrentUser();
                if (account != null) {
                    bduss = account.getBduss();
                }
                String stoken = PassportManager.getInstance(context).getUniverseStoken();
                String bdussWithHeader = "";
                if (!TextUtils.isEmpty(bduss)) {
                    bdussWithHeader = "BDUSS=" + bduss + ";";
                }
                String stokenWithHeader = "";
                if (!TextUtils.isEmpty(stoken)) {
                    stokenWithHeader = "STOKEN=" + stoken;
                }
                return bdussWithHeader + stokenWithHeader;
            }
            return bduss;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            String headerStr = buildCookieHeader();
            if(!TextUtils.isEmpty(headerStr)) {
                builder.addHeader("cookie", headerStr);
            }
            // Only GET and POST are signed; requests with other methods keep their URL and body
            // and only get the cookie.
            if (request.method().equals("GET")) {
                HttpUrl httpUrl = request.url();
                HttpUrl signedUrl = addSignature(httpUrl);
                builder.url(signedUrl);
            } else if (request.method().equals("POST")) {
                if (request.body() instanceof FormBody) {
                    FormBody originalBody = (FormBody) request.body();
                    int size = originalBody.size();
                    // Form fields are written over the common parameters, so a form field with the
                    // same name wins. The body is rebuilt from the merged map without null or
                    // empty values, and the signature is added last.
                    Map<String, String> paramsForSign = new HashMap<String, String>(getCommonParams());
                    for (int i = 0; i < size; i++) {
                        paramsForSign.put(originalBody.name(i), originalBody.value(i));
                    }
                    String sign = signParams(paramsForSign);
                    FormBody.Builder body = new FormBody.Builder();
                    for (Map.Entry<String, String> entry : paramsForSign.entrySet()) {
                        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                            body.add(entry.getKey(), entry.getValue());
                        }
                    }
                    body.add("", sign);
                    FormBody form = body.build();
                    builder.post(form);
                } else {
                    Map<String, String> paramsForSign = new HashMap<String, String>(getCommonParams());
                    // A body that is not a FormBody is rewritten only when its content subtype
                    // contains x-www-form-urlencoded; any other body, such as JSON, is sent
                    // unchanged and unsigned.
                    if (request.body().contentType().subtype().contains("x-www-form-urlencoded")) {
                        okio.Buffer requestBuffer = new okio.Buffer();
                        request.body().writeTo(requestBuffer);
                        String requestParam = requestBuffer.readUtf8();
                        if (!TextUtils.isEmpty(requestParam)) {
                            // The body is split on & and =, and a pair is kept only with exactly
                            // one =: a=1 is kept, while a= and a=b=c are dropped. Names and values
                            // are URL-decoded as UTF-8 before signing.
                            String[] requestParams = requestParam.split("&");
                            for (int i = 0; i < requestParams.length; i++) {
                                String[] params = requestParams[i].split("=");
                                if (params.length == 2) {
                                    paramsForSign.put(URLDecoder.decode(params[0], "UTF-8"),
                                            URLDecoder.decode(params[1], "UTF-8"));
                                }
                            }
                        }
                        String sign = signParams(paramsForSign);
                        FormBody.Builder body = new FormBody.Builder();
                        for (Map.Entry<String, String> entry : paramsForSign.entrySet()) {
                            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                                body.add(entry.getKey(), entry.getValue());
                            }
                        }
                        body.add("", sign);
                        FormBody form = body.build();
                        builder.post(form);
                    }
                }
            }
            return chain.proceed(builder.build());
        }
    }

    public class CacheInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            if (NetworkUtil.isNetworkAvailable(context)) {
                String cacheControl = request.cacheControl().toString();
                response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", cacheControl)
                        .build();
            }
            return response;
        }

    }

    private class ErrorCodeInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    try {
                        // peekBody reads a buffered copy, leaving the original body unread for
                        // Retrofit's converters.
                        String jsonStr = response.peekBody(Long.MAX_VALUE).string();
                        // A body that is not a JSON object throws JSONException, which is caught,
                        // and the response passes through unchanged.
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String errorno = jsonObject.optString("error_no");
                        // When error_no matches the expected value and an account is logged in,
                        // the account is logged out and a toast is shown; the response is still
                        // returned.
                        if ("".equals(errorno)) {
                            if (AccountManager.getInstance(context).isLoggedIn()) {
                                AccountManager.getInstance(context).logout();
                                NotificationHelper.showToast(context, "");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return response;
        }
    }
}
