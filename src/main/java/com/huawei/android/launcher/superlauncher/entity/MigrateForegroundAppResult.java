/*
 * Collects a target package name, a result code and a target device type through setters, and
 * renders them as one flat JSON object in toJson.
 */
package com.huawei.android.launcher.superlauncher.entity;

import java.util.Locale;

/**
 * migrate foreground app result
 *
 */
public class MigrateForegroundAppResult {
    private String mTargetPkgName = "";
    private int mResult = 0;
    private int mTargetDeviceType = 0;

    /**
     * convert to json format
     *
     * @return json format string
     */
    public String toJson() {
        // Locale.ROOT keeps the %d digits ASCII whatever the default locale is. With no setter
        // called, the output is {"targetPkgName":"","result":0,"targetDeviceType":0}. A null
        // package name prints as the text null inside the quotes.
        return String.format(Locale.ROOT, "{\"targetPkgName\":\"%s\",\"result\":%d,\"targetDeviceType\":%d}",
            mTargetPkgName, mResult, mTargetDeviceType);
    }

    public void setResult(int result) {
        mResult = result;
    }

    public void setTargetDeviceType(int targetDeviceType) {
        mTargetDeviceType = targetDeviceType;
    }

    public void setTargetPkgName(String targetPkgName) {
        mTargetPkgName = targetPkgName;
    }
}
