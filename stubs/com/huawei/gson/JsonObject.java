/*
 * Stand-in for the repackaged Gson's com.huawei.gson.JsonObject, which no registry serves: a JSON
 * object over Google's Gson object.
 */
package com.huawei.gson;

public class JsonObject extends JsonElement {
    public JsonObject() {
        super(new com.google.gson.JsonObject());
    }

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    public void addProperty(String property, String value) {
        ((com.google.gson.JsonObject) mElement).addProperty(property, value);
    }

    public void addProperty(String property, Number value) {
        ((com.google.gson.JsonObject) mElement).addProperty(property, value);
    }
}
