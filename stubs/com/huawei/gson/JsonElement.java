/*
 * Stand-in for the repackaged Gson's com.huawei.gson.JsonElement, which no registry serves: a JSON
 * tree node that holds Google's Gson tree node.
 */
package com.huawei.gson;

public class JsonElement {
    final com.google.gson.JsonElement mElement;

    JsonElement(com.google.gson.JsonElement element) {
        mElement = element;
    }

    static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element == null) {
            return null;
        }
        if (element.isJsonArray()) {
            return new JsonArray(element.getAsJsonArray());
        }
        if (element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        return new JsonElement(element);
    }

    public boolean isJsonArray() {
        return mElement.isJsonArray();
    }

    /**
     * @throws IllegalStateException if this element is no array, as Gson does
     */
    public JsonArray getAsJsonArray() {
        if (this instanceof JsonArray) {
            return (JsonArray) this;
        }
        throw new IllegalStateException("Not a JSON Array: " + this);
    }

    @Override
    public String toString() {
        return mElement.toString();
    }
}
