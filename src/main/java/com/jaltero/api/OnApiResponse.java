package com.jaltero.api;

/**
 * Callback of the RestAPI requests.
 */
public interface OnApiResponse<T> {
    void success(T data);

    void failed(int code, String msg);
}
