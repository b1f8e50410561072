/*
 * Stand-in for the repackaged Gson's com.huawei.gson.JsonIOException, which no registry serves:
 * thrown by com.huawei.gson.Gson where Google's Gson fails to read or write its stream.
 */
package com.huawei.gson;

public class JsonIOException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public JsonIOException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
