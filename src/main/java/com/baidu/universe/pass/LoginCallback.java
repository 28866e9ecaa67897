/*
 * Generic success/failure callback, with a typed extra on failure.
 */
package com.baidu.universe.pass;

public interface LoginCallback<S, F> {

    void onSuccess(S result);

    void onFailure(String msg, int code, F extra);
}
