package com.baidu.universe.pass;

public interface LoginCallback<S, F> {

    void onSuccess(S account);

    void onFailure(String msg, int code, F obj);
}
