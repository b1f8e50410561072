/*
 * Stand-in for com.huawei.hwddmp.RSerializer of the distributed session SDK, which no registry
 * serves: the wire format of CtrlBus requests, over a parsed document type T (JsonParser is the
 * one the app carries).
 */
package com.huawei.hwddmp;

public interface RSerializer<T> {
    T parse(String data);

    String get(T doc, String name);

    /**
     * @param entries name, value, name, value ...
     */
    String serialize(Object... entries);

    String serializeObjectArray(TypedObject[] tobjs);

    String serializeObject(TypedObject tobj);

    TypedObject[] parseObjectArray(String data);

    TypedObject parseObject(String data);
}
