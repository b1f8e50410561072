/*
 * One exposed item: app id, area (the tasks set -1 or 100) and time in milliseconds, serialized by
 * Gson under these field names.
 */
package com.huawei.android.launcher.continuityfolder.exposure;

public class ExposureItemDetail {
    private String appId;

    private int area;

    private long time;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAppId() {
        return appId;
    }

    public int getArea() {
        return area;
    }

    public long getTime() {
        return time;
    }
}
