/*
 * Gson data holder for the outcome of an app start. The SerializedName keys fix the JSON field
 * names that CastLauncherReporter sends, so renaming the Java fields does not change the reported
 * message.
 */
package com.huawei.android.launcher.castworkspace.reporter;

import androidx.annotation.Keep;

import com.huawei.gson.annotations.SerializedName;

/**
 * 应用启动结果信息
 *
 */
@Keep
public class ApplicationStartResult {
    @SerializedName("type")
    private int mType;

    @SerializedName("packageName")
    private String mPackageName;

    /**
     * CastLauncherReporter treats any non-zero value as a failure and rate-limits it.
     */
    @SerializedName("result")
    private int mResult;

    public String getPackageName() {
        return mPackageName;
    }

    public int getResult() {
        return mResult;
    }

    public int getType() {
        return mType;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public void setResult(int result) {
        mResult = result;
    }

    public void setType(int type) {
        mType = type;
    }
}
