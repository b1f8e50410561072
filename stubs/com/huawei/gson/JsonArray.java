/*
 * Stand-in for the repackaged Gson's com.huawei.gson.JsonArray, which no registry serves: a JSON
 * array over Google's Gson array; iterating yields its elements.
 */
package com.huawei.gson;

import java.util.Iterator;

public class JsonArray extends JsonElement implements Iterable<JsonElement> {
    JsonArray(com.google.gson.JsonArray array) {
        super(array);
    }

    @Override
    public Iterator<JsonElement> iterator() {
        final Iterator<com.google.gson.JsonElement> items = ((com.google.gson.JsonArray) mElement).iterator();
        return new Iterator<JsonElement>() {
            @Override
            public boolean hasNext() {
                return items.hasNext();
            }

            @Override
            public JsonElement next() {
                return wrap(items.next());
            }
        };
    }
}
