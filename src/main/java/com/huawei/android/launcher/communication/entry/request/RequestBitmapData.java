package com.huawei.android.launcher.communication.entry.request;

import com.huawei.gson.annotations.SerializedName;

/**
 * One segment of a bitmap that the sink sends in parts: where the segment starts in the whole, the
 * size of the whole, and the segment's bytes.
 */
public class RequestBitmapData {
    @SerializedName("start")
    private int start;

    @SerializedName("count")
    private int count;

    @SerializedName("bytes")
    private byte[] bytes;

    public int getStart() {
        return start;
    }

    public int getCount() {
        return count;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
