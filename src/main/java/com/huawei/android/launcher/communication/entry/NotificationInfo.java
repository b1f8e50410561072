/*
 * Plain holder for the text of a device notification: device id and name, language tag, title and
 * two button labels. Every string starts empty rather than null, but the setters accept null. The
 * class has no SerializedName annotations, so any Gson use maps the fields by their own m-prefixed
 * names.
 */
package com.huawei.android.launcher.communication.entry;

/**
 * notification info
 *
 */
public class NotificationInfo {
    private String mDeviceId = "";

    private int mDeviceType = -1;

    private String mLanguageTag = "";

    private String mDeviceName = "";

    private String mLeftButtonLabel = "";

    private String mRightButtionLabel = "";

    private String mTitle = "";

    @Override
    public String toString() {
        // Prints every field as stored, including the device id, without anonymizing any of them.
        return "NotificationInfo{" +
            "mDeviceId='" + mDeviceId + '\'' +
            ", mDeviceType=" + mDeviceType +
            ", mLanguageTag='" + mLanguageTag + '\'' +
            ", mDeviceName='" + mDeviceName + '\'' +
            ", mLeftButtonLabel='" + mLeftButtonLabel + '\'' +
            ", mRightButtionLabel='" + mRightButtionLabel + '\'' +
            ", mTitle='" + mTitle + '\'' +
            '}';
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public String getLanguageTag() {
        return mLanguageTag;
    }

    public String getLeftButtonLabel() {
        return mLeftButtonLabel;
    }

    public String getRightButtionLabel() {
        return mRightButtionLabel;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Stores the value as given for this and each other setter. Passing null replaces the empty
     * default, so the matching getter can then return null.
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public void setLanguageTag(String languageTag) {
        mLanguageTag = languageTag;
    }

    public void setLeftButtonLabel(String leftButtonLabel) {
        mLeftButtonLabel = leftButtonLabel;
    }

    public void setRightButtionLabel(String rightButtionLabel) {
        mRightButtionLabel = rightButtionLabel;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
