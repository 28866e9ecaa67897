/*
 * Gson envelope for server replies: error_no, desc and a typed result; isSuccess means error_no
 * equals zero.
 */
package com.baidu.universe;

public class ApiResponse<T> {

    @com.google.gson.annotations.SerializedName(value = "error_no")
    public int errorNo;

    @com.google.gson.annotations.SerializedName(value = "desc")
    public String description;

    @com.google.gson.annotations.SerializedName(value = "result")
    public T result;

    public boolean isSuccess() {
        return errorNo == 0;
    }

}
