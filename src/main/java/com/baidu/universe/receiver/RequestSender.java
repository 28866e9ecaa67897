package com.baidu.universe.receiver;

import android.content.Context;

import c.b.a_2;
import c.b.f;
import c.b.k;
import c.b.o;
import c.b.x;
import c.b_2;
import c.d;
import c.l;

import com.baidu.universe.device.HttpClient;

public class RequestSender {
  private ResultCallback callback;
  private Context context;

  interface ResultCallback {
    void onResult(int responseCode, String response);
    void onError(String msg);
  }

  public RequestSender(Context context, ResultCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  void get(String path) {
    String url = HttpClient.getInstance(context).getBaseUrl() + path;
    b_2<String> call = HttpClient.getInstance(context)
        .createService(ApiService.class)
        .fetch(url);
    call.a(new d<String>() {
      @Override public void a(b_2<String> call, l<String> response) {
        callback.onResult(response.a(), response.c());
      }

      @Override public void a(b_2<String> call, Throwable e) {
        callback.onError(e.getMessage());
      }
    });
  }

  void post(String path, String body) {
    String url = HttpClient.getInstance(context).getBaseUrl() + path;
    b_2<String> call = HttpClient.getInstance(context)
        .createService(ApiService.class)
        .submit(url, body);
    call.a(new d<String>() {
      @Override public void a(b_2<String> call, l<String> response) {
        callback.onResult(response.a(), response.c());
      }

      @Override public void a(b_2<String> call, Throwable e) {
        callback.onError(e.getMessage());
      }
    });
  }

  private interface ApiService {
    @f b_2<String> fetch(@x String url);

    @k(a = "Content-Type:application/x-www-form-urlencoded;charset=UTF-8")
    @o b_2<String> submit(@x String url, @a_2 String body);
  }
}
