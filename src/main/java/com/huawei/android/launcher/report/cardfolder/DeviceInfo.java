/*
 * Carries device and launcher attributes for a report, with -1 and an empty grid string standing
 * for unknown values. The foldable state is kept and exposed through its getter but is not written
 * into the JSON, which holds only device type, rotation mode, launcher type and grid type.
 */
package com.huawei.android.launcher.report.cardfolder;

import com.huawei.android.launcher.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * device type
     */
    private int mDeviceType;

    /**
     * foldable state
     */
    private int mFoldableState = -1;

    /**
     * rotation mode
     */
    private int mRotationMode;

    /**
     * launcher type
     */
    private int mLauncherType;

    /**
     * launcher grid type
     */
    private String mLauncherGridType;

    public DeviceInfo() {
        this(-1, -1, -1, "");
    }

    /**
     * Delegating to the no-arg constructor first sets every other field to -1 or "", then only the
     * foldable state is overwritten.
     */
    public DeviceInfo(int foldAbleState) {
        this();
        mFoldableState = foldAbleState;
    }

    /**
     * The foldable state is left at its field default of -1.
     */
    public DeviceInfo(int deviceType, int rotationMode,
                      int launcherType, String launcherGridType) {
        mDeviceType = deviceType;
        mRotationMode = rotationMode;
        mLauncherType = launcherType;
        mLauncherGridType = launcherGridType;
    }

    public JSONObject getJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("deviceType", mDeviceType);
            jsonObject.put("rotationMode", mRotationMode);
            jsonObject.put("launcherType", mLauncherType);
            jsonObject.put("launcherGridType", mLauncherGridType);
        } catch (JSONException e) {
            Logger.err("DeviceInfo ", "construct CardFolderOpResult exception");
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        // Unlike the other report classes in this package, quotes are kept in the output.
        return getJsonObject().toString();
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public int getFoldableState() {
        return mFoldableState;
    }

    public String getLauncherGridType() {
        return mLauncherGridType;
    }

    public int getLauncherType() {
        return mLauncherType;
    }

    public int getRotationMode() {
        return mRotationMode;
    }

}
