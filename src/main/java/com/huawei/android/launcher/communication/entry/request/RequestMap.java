package com.huawei.android.launcher.communication.entry.request;

import com.huawei.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A request item whose parameters travel as a map under the key "mapValue", e.g. the sink's
 * "sinkSupportAllAbility", "layoutKey"/"defaultLayout" or "dpi". Only Gson fills it from the peer's
 * JSON; strings come in as String values and numbers as Double values.
 */
public class RequestMap {
    @SerializedName("mapValue")
    private Map<String, Object> mapValue;

    public Map<String, Object> getMapValue() {
        return mapValue;
    }

    @Override
    public String toString() {
        return "RequestMap{mapValue=" + mapValue + '}';
    }
}
