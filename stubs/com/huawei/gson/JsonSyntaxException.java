/*
 * Stand-in for the repackaged Gson's com.huawei.gson.JsonSyntaxException, which no registry serves:
 * thrown by com.huawei.gson.Gson and JsonParser where Google's Gson finds malformed JSON or a value
 * of the wrong type.
 */
package com.huawei.gson;

public class JsonSyntaxException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JsonSyntaxException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
