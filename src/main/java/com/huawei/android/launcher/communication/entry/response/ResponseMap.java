package com.huawei.android.launcher.communication.entry.response;

import com.huawei.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A response item whose values travel as a map under the key "mapValue", e.g. the phone's device
 * parameters sent to the sink.
 */
public class ResponseMap {
    @SerializedName("mapValue")
    private Map<String, Object> mapValue;

    public ResponseMap(Map<String, Object> mapValue) {
        this.mapValue = mapValue;
    }

    @Override
    public String toString() {
        return "ResponseMap{mapValue=" + mapValue + '}';
    }
}
