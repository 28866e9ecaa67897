/*
 * A callback contract with separate paths for success, error codes with or without data, and
 * thrown errors.
 */
package com.baidu.universe.device;

public interface ResultCallback<S, E> {

    void onSuccess(S result);

    void onFailure(int errorCode, String message);

    void onFailureWithData(int errorCode, String message, E data);

    void onError(Throwable throwable);
}
