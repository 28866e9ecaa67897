package com.baidu.universe;

public class ApiResponse<T> {

    @com.google.a.a.c_2(a = "error_no")
    public int errorNo;

    @com.google.a.a.c_2(a = "desc")
    public String description;

    @com.google.a.a.c_2(a = "result")
    public T result;

    /**
     * Any non-zero error_no is a failure. An errorNo that was never set also reads 0.
     */
    public boolean isSuccess() {
        return errorNo == 0;
    }

}
