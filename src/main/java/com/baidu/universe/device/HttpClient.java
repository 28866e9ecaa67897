package com.baidu.universe.device;

import a.aa;
import a.ac;
import a.q;
import a.t;
import a.u;
import a.x;

import android.content.Context;
import android.text.TextUtils;

import c.m;

import com.baidu.universe.StatisticsLogger;
import com.baidu.universe.UrlConstants;
import com.baidu.universe.core.AccountManager;
import com.baidu.universe.notification.NotificationHelper;
import com.baidu.universe.pass.Account;
import com.baidu.universe.pass.PassportManager;
import com.baidu.universe.util.AppUtils;
import com.baidu.universe.util.NetworkUtil;

import java.io.IOException;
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

    private String baseUrl = "";
    private Context context;
    private static HttpClient instance;
    private m retrofit;

    private HttpClient() {

    }

    private HttpClient(Context context) {
        this.context = context.getApplicationContext();
        x httpClient = new x.a_2()
                .a(new CommonParamsInterceptor())
                .a(new ErrorCodeInterceptor())
                .b(new CacheInterceptor())
                .a(10L, TimeUnit.SECONDS)
                .b(20L, TimeUnit.SECONDS)
                .c(20L, TimeUnit.SECONDS)
                .a();
        retrofit = new m.a_2()
                .a(getBaseUrl())
                .a(httpClient)
                .a(c.a.b.c_2.a())
                .a(c.a.a.a_2.a())
                .a();
    }

    public static HttpClient getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null)
                    instance = new HttpClient(context);
            }
        }
        return instance;
    }

    public t addSignature(t urlForAddSign) {
        t.a_2 urlBuilder = urlForAddSign.p();
        Map<String, String> paramsForSign = getCommonParams();
        for (int i = 0; i < urlForAddSign.m(); i++) {
            String key = urlForAddSign.a(i);
            String value = urlForAddSign.b(i);
            if (!TextUtils.isEmpty(key)) {
                paramsForSign.put(key, value);
            }
        }
        for (Map.Entry<String, String> entry : paramsForSign.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                urlBuilder.a(key, value);
            }
        }
        String sign = signParams(paramsForSign);
        urlBuilder.a("", sign);
        return urlBuilder.c();
    }

    public <T> T createService(Class<T> service) {
        return retrofit.a(service);
    }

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
        Map<String, String> commomParams = new HashMap<String, String>();
        commomParams.put("appkey", CommonParams.getPlatform());
        commomParams.put("", CommonParams.getVersionCode(context));
        commomParams.put("timestamp", CommonParams.getTimestamp());
        commomParams.put("cuid", CommonParams.getCuid(context));
        commomParams.put("baiduid", CommonParams.getBaiduId());
        commomParams.put("device", CommonParams.getDeviceModel(context));
        commomParams.put("terminal_type", CommonParams.getTerminalType());
        commomParams.put("swidth", CommonParams.getScreenWidth(context));
        commomParams.put("sheight", CommonParams.getScreenHeight(context));
        commomParams.put("network", CommonParams.getNetworkType(context));
        commomParams.put("", CommonParams.getBlankValue());
        commomParams.put("from", CommonParams.getChannel(context));
        commomParams.put("cfrom", CommonParams.getCfrom());
        commomParams.put("language", CommonParams.getLanguage(context));
        commomParams.put("operator", CommonParams.getOperator(context));
        commomParams.put("", CommonParams.getMacAddress(context));
        commomParams.put("", CommonParams.getOsName());
        commomParams.put("", CommonParams.getImsi(context));
        commomParams.put("imei", CommonParams.getImei(context));
        commomParams.put("", CommonParams.getPassUid(context));
        commomParams.put("pchid", CommonParams.getPchid());
        commomParams.put("", CommonParams.getHardwareId(context));
        try {
            String seckStr = "" + (commomParams.hashCode());
            seckStr = seckStr.substring(5);
            commomParams.put("seck", seckStr);
            // the map now contains "seck", so this hash differs from the one above
            String secStr = "" + (commomParams.hashCode());
            secStr = secStr.substring(2, 6);
            commomParams.put("sec", secStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commomParams;
    }

    public String getBaseUrl() {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = UrlConstants.getApiBaseUrl();
        }
        return baseUrl;
    }

    public class CommonParamsInterceptor implements u {

        private String addNecessaryCookies() {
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
        public ac intercept(u.a_2 chain) throws IOException {
            aa request = chain.a();
            aa.a_2 builder = request.e();
            String headerStr = addNecessaryCookies();
            if(!TextUtils.isEmpty(headerStr)) {
                builder.b("cookie", headerStr);
            }
            if (request.b().equals("GET")) {
                t httpUrl = request.a();
                t c = addSignature(httpUrl);
                builder.a(c);
            } else if (request.b().equals("POST")) {
                if (request.d() instanceof q) {
                    q originalBody = (q) request.d();
                    int size = originalBody.a();
                    Map<String, String> paramsForSign = new HashMap<String, String>(getCommonParams());
                    for (int i = 0; i < size; i++) {
                        paramsForSign.put(originalBody.b(i), originalBody.d(i));
                    }
                    String sign = signParams(paramsForSign);
                    q.a_2 body = new q.a_2();
                    for (Map.Entry<String, String> entry : paramsForSign.entrySet()) {
                        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                            body.a(entry.getKey(), entry.getValue());
                        }
                    }
                    body.a("", sign);
                    q form = body.a();
                    builder.a(form);
                } else {
                    Map<String, String> paramsForSign = new HashMap<String, String>(getCommonParams());
                    if (request.d().contentType().b().contains("x-www-form-urlencoded")) {
                        b.c_2 requestBuffer = new b.c_2();
                        request.d().writeTo(requestBuffer);
                        String requestParam = requestBuffer.p();
                        if (!TextUtils.isEmpty(requestParam)) {
                            String[] requestParams = requestParam.split("&");
                            for (int i = 0; i < requestParams.length; i++) {
                                String[] params = requestParams[i].split("=");
                                if (params.length == 2) {
                                    paramsForSign.put(params[0], params[1]);
                                }
                            }
                        }
                        String sign = signParams(paramsForSign);
                        q.a_2 body = new q.a_2();
                        for (Map.Entry<String, String> entry : paramsForSign.entrySet()) {
                            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                                body.a(entry.getKey(), entry.getValue());
                            }
                        }
                        body.a("", sign);
                        q form = body.a();
                        builder.a(form);
                    }
                }
            }
            return chain.a(builder.a());
        }
    }

    public class CacheInterceptor implements u {

        @Override
        public ac intercept(u.a_2 chain) throws IOException {
            aa request = chain.a();
            ac response = chain.a(request);
            if (NetworkUtil.isNetworkAvailable(context)) {
                String maxAge = request.f().toString();
                response = response.g()
                        .b("Pragma")
                        .a("Cache-Control", maxAge)
                        .a();
            }
            return response;
        }

    }

    private class ErrorCodeInterceptor implements u {

        @Override
        public ac intercept(u.a_2 chain) throws IOException {
            aa request = chain.a();
            ac response = chain.a(request);
            if (response.c()) {
                if (response.f() != null) {
                    try {
                        String jsonStr = response.a(Long.MAX_VALUE).g();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String errorno = jsonObject.optString("error_no");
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
