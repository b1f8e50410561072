/*
 * Stand-in for the repackaged Gson's com.huawei.gson.JsonParser, which no registry serves: parses
 * JSON text into a tree with Google's Gson.
 */
package com.huawei.gson;

public class JsonParser {
    /**
     * @throws JsonSyntaxException if the text is no valid JSON
     */
    public JsonElement parse(String json) {
        try {
            return JsonElement.wrap(com.google.gson.JsonParser.parseString(json));
        } catch (com.google.gson.JsonSyntaxException e) {
            throw new JsonSyntaxException(e.getMessage(), e);
        }
    }
}
