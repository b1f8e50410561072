/*
 * Stand-in for the repackaged Gson's com.huawei.gson.Gson, which no registry serves: it hands the
 * work on to Google's Gson, configured by com.huawei.gson.GsonBuilder to honour the com.huawei.gson
 * annotations, and turns Google's exceptions into com.huawei.gson ones.
 */
package com.huawei.gson;

import java.lang.reflect.Type;

/**
 * Forwards each call to the Google Gson built by GsonBuilder, rethrowing the Google
 * JsonIOException and JsonSyntaxException it catches as the com.huawei.gson types with the same
 * message, the original kept as cause.
 */
public final class Gson {
    private final com.google.gson.Gson mGson;

    public Gson() {
        this(new GsonBuilder().create().mGson);
    }

    Gson(com.google.gson.Gson gson) {
        mGson = gson;
    }

    public String toJson(Object src) {
        try {
            return mGson.toJson(src);
        } catch (com.google.gson.JsonIOException e) {
            throw new JsonIOException(e.getMessage(), e);
        }
    }

    public String toJson(Object src, Type typeOfSrc) {
        try {
            return mGson.toJson(src, typeOfSrc);
        } catch (com.google.gson.JsonIOException e) {
            throw new JsonIOException(e.getMessage(), e);
        }
    }

    public JsonElement toJsonTree(Object src) {
        return JsonElement.wrap(mGson.toJsonTree(src));
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return fromJson(json, (Type) classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        try {
            return mGson.fromJson(json, typeOfT);
        } catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e.getMessage(), e);
        } catch (com.google.gson.JsonIOException e) {
            throw new JsonIOException(e.getMessage(), e);
        }
    }

    public <T> T fromJson(JsonElement json, Class<T> classOfT) {
        try {
            return mGson.fromJson(json == null ? null : json.mElement, classOfT);
        } catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e.getMessage(), e);
        }
    }
}
