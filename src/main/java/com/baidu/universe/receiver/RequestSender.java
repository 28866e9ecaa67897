/*
 * Sends string-bodied HTTP GET and POST requests through Retrofit, relative to HttpClient's base
 * URL, and reports to the ResultCallback given at construction. Each call builds the ApiService
 * and enqueues the request asynchronously. Any HTTP response, whatever its status, goes to
 * onResult, and a transport failure goes to onError with the throwable's message.
 */
package com.baidu.universe.receiver;

import android.content.Context;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.baidu.universe.device.HttpClient;

public class RequestSender {
  private ResultCallback callback;
  private Context context;

  /**
   * onResult also receives non-2xx codes. For those, Retrofit's body() is null, so response may be
   * null.
   */
  interface ResultCallback {
    void onResult(int responseCode, String response);
    void onError(String msg);
  }

  public RequestSender(Context context, ResultCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  void get(String path) {
    // The path is joined to the base URL as plain text, so the separator must come from one of
    // them: base "h/" plus "a" gives "h/a".
    String url = HttpClient.getInstance(context).getBaseUrl() + path;
    Call<String> call = HttpClient.getInstance(context)
        .createService(ApiService.class)
        .fetch(url);
    call.enqueue(new Callback<String>() {
      @Override public void onResponse(Call<String> call, Response<String> response) {
        callback.onResult(response.code(), response.body());
      }

      @Override public void onFailure(Call<String> call, Throwable e) {
        callback.onError(e.getMessage());
      }
    });
  }

  void post(String path, String body) {
    String url = HttpClient.getInstance(context).getBaseUrl() + path;
    Call<String> call = HttpClient.getInstance(context)
        .createService(ApiService.class)
        .submit(url, body);
    call.enqueue(new Callback<String>() {
      @Override public void onResponse(Call<String> call, Response<String> response) {
        callback.onResult(response.code(), response.body());
      }

      @Override public void onFailure(Call<String> call, Throwable e) {
        callback.onError(e.getMessage());
      }
    });
  }

  private interface ApiService {
    @GET Call<String> fetch(@Url String url);

    /**
     * The POST body is sent as-is under a form-urlencoded content type, so the caller must already
     * have encoded it.
     */
    @Headers(value = "Content-Type:application/x-www-form-urlencoded;charset=UTF-8")
    @POST Call<String> submit(@Url String url, @Body String body);
  }
}
