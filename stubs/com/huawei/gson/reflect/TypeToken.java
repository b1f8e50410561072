/*
 * Stand-in for the repackaged Gson's com.huawei.gson.reflect.TypeToken, which no registry serves:
 * an anonymous subclass keeps the generic type that Gson.fromJson is to build.
 */
package com.huawei.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type mType;

    protected TypeToken() {
        Type superclass = getClass().getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalStateException("TypeToken must be created with a type argument");
        }
        mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }

    public final Type getType() {
        return mType;
    }
}
