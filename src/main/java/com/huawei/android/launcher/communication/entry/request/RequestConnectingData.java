/*
 * Holds one request sent while connecting, as a set of on/off query flags plus a few nested
 * objects. Each field's JSON key is set by its @SerializedName. Flags that are never set stay
 * false and nested objects stay null, so callers see null for any nested part that was not set or
 * sent. The accessors only read and write fields, with no checks or side effects.
 */
package com.huawei.android.launcher.communication.entry.request;

import com.huawei.gson.annotations.SerializedName;

public class RequestConnectingData {
    /**
     * Nested object that carries both a request flag and a local support value; its getter is
     * getSupportDefaultCarSound.
     */
    @SerializedName("supportDefaultCarSound")
    private RequestSupportDefaultCarSound supportDefaultCarSound;

    /**
     * The Java name differs from the key: supportOptimise is written and read under
     * supportOptimized.
     */
    @SerializedName("supportOptimized")
    private RequestSupportOptimized supportOptimise;

    /**
     * This field and the last-layout-style and device-dpi fields carry a RequestMap payload rather
     * than a plain flag.
     */
    @SerializedName("queryAllAppAbility")
    private RequestMap queryAllAppAbility;

    /**
     * Boolean fields use an is prefix, while their accessors use get and set without it, for
     * example getRequestPhoneLayoutAbility.
     */
    @SerializedName("requestPhoneLayoutAbility")
    private boolean isRequestPhoneLayoutAbility;

    @SerializedName("requestAZLayoutAbility")
    private boolean isRequestAZLayoutAbility;

    @SerializedName("requestLauncherMode")
    private boolean isRequestLauncherMode;

    @SerializedName("requestLastLayoutStyle")
    private RequestMap requestLastLayoutStyle;

    @SerializedName("requestDeviceDpi")
    private RequestMap requestDeviceDpi;

    @SerializedName("queryDeviceState")
    private boolean isQueryDeviceState;

    @SerializedName("queryParentControlState")
    private boolean isQueryParentControlState;

    @SerializedName("requestSuperLauncherListType")
    private boolean isRequestSuperLauncherListType;

    /**
     * The key is matched exactly when parsing, so it must stay spelled as written to keep pairing
     * with the other side.
     */
    @SerializedName("querytWallpaperBlur")
    private boolean isQueryWallpaperBlur;

    @SerializedName("queryCloudListSource")
    private boolean isQueryCloudListSource;

    @SerializedName("queryPhoneSupportSplit")
    private boolean isQueryPhoneSupportSplit;

    /**
     * The accessors for this field are getQuerySupportPhoneSize and setQuerySupportPhoneSize, not
     * names built from the key.
     */
    @SerializedName("requestSupportPhoneSize")
    private boolean isRequestSupportPhoneSize;

    @SerializedName("requestPhoneDeviceInfo")
    private boolean isRequestPhoneDeviceInfo;

    /**
     * Built by string concatenation, so a null nested object prints as null and a non-null one
     * prints through its own toString.
     */
    @Override
    public String toString() {
        return "RequestConnectingData{" +
                "supportOptimise=" + supportOptimise +
                ", queryAllAppAbility=" + queryAllAppAbility +
                ", requestPhoneLayoutAbility=" + isRequestPhoneLayoutAbility +
                ", requestLauncherMode=" + isRequestLauncherMode +
                ", requestLastLayoutStyle=" + requestLastLayoutStyle +
                ", requestDeviceDpi=" + requestDeviceDpi +
                ", queryDeviceState=" + isQueryDeviceState +
                ", queryParentControlState=" + isQueryParentControlState +
                ", requestSuperLauncherListType=" + isRequestSuperLauncherListType +
                ", queryWallpaperBlur=" + isQueryWallpaperBlur +
                ", queryCloudListSource=" + isQueryCloudListSource +
                ", queryPhoneSupportSplit=" + isQueryPhoneSupportSplit +
                ", requestSupportPhoneSize=" + isRequestSupportPhoneSize +
                '}';
    }

    /**
     * Returns the stored reference itself, which is null when the field was never set.
     */
    public RequestMap getQueryAllAppAbility() {
        return queryAllAppAbility;
    }

    public boolean getQueryCloudListSource() {
        return isQueryCloudListSource;
    }

    public boolean getQueryDeviceState() {
        return isQueryDeviceState;
    }

    public boolean getQueryParentControlState() {
        return isQueryParentControlState;
    }

    public boolean getQueryPhoneSupportSplit() {
        return isQueryPhoneSupportSplit;
    }

    /**
     * Reads the field written under the key requestSupportPhoneSize.
     */
    public boolean getQuerySupportPhoneSize() {
        return isRequestSupportPhoneSize;
    }

    public boolean getQueryWallpaperBlur() {
        return isQueryWallpaperBlur;
    }

    public boolean getRequestAZLayoutAbility() {
        return isRequestAZLayoutAbility;
    }

    public RequestMap getRequestDeviceDpi() {
        return requestDeviceDpi;
    }

    public RequestMap getRequestLastLayoutStyle() {
        return requestLastLayoutStyle;
    }

    public boolean getRequestLauncherMode() {
        return isRequestLauncherMode;
    }

    public boolean getRequestPhoneDeviceInfo() {
        return isRequestPhoneDeviceInfo;
    }

    public boolean getRequestPhoneLayoutAbility() {
        return isRequestPhoneLayoutAbility;
    }

    public boolean getRequestSuperLauncherListType() {
        return isRequestSuperLauncherListType;
    }

    public RequestSupportDefaultCarSound getSupportDefaultCarSound() {
        return supportDefaultCarSound;
    }

    public RequestSupportOptimized getSupportOptimise() {
        return supportOptimise;
    }

    /**
     * Keeps the caller's RequestMap reference; no copy is made, and passing null clears the field.
     */
    public void setQueryAllAppAbility(RequestMap queryAllAppAbility) {
        this.queryAllAppAbility = queryAllAppAbility;
    }

    public void setQueryCloudListSource(boolean isQueryCloudListSource) {
        this.isQueryCloudListSource = isQueryCloudListSource;
    }

    public void setQueryDeviceState(boolean isQueryDeviceState) {
        this.isQueryDeviceState = isQueryDeviceState;
    }

    public void setQueryParentControlState(boolean isQueryParentControlState) {
        this.isQueryParentControlState = isQueryParentControlState;
    }

    public void setQueryPhoneSupportSplit(boolean isQueryPhoneSupportSplit) {
        this.isQueryPhoneSupportSplit = isQueryPhoneSupportSplit;
    }

    /**
     * Writes the field that is serialized as requestSupportPhoneSize.
     */
    public void setQuerySupportPhoneSize(boolean isRequestSupportPhoneSize) {
        this.isRequestSupportPhoneSize = isRequestSupportPhoneSize;
    }

    public void setQueryWallpaperBlur(boolean isQueryWallpaperBlur) {
        this.isQueryWallpaperBlur = isQueryWallpaperBlur;
    }

    public void setRequestAZLayoutAbility(boolean isRequestAZLayoutAbility) {
        this.isRequestAZLayoutAbility = isRequestAZLayoutAbility;
    }

    public void setRequestDeviceDpi(RequestMap requestDeviceDpi) {
        this.requestDeviceDpi = requestDeviceDpi;
    }

    public void setRequestLastLayoutStyle(RequestMap requestLastLayoutStyle) {
        this.requestLastLayoutStyle = requestLastLayoutStyle;
    }

    public void setRequestLauncherMode(boolean isRequestLauncherMode) {
        this.isRequestLauncherMode = isRequestLauncherMode;
    }

    public void setRequestPhoneDeviceInfo(boolean isRequestPhoneDeviceInfo) {
        this.isRequestPhoneDeviceInfo = isRequestPhoneDeviceInfo;
    }

    public void setRequestPhoneLayoutAbility(boolean isRequestPhoneLayoutAbility) {
        this.isRequestPhoneLayoutAbility = isRequestPhoneLayoutAbility;
    }

    public void setRequestSuperLauncherListType(boolean isRequestSuperLauncherListType) {
        this.isRequestSuperLauncherListType = isRequestSuperLauncherListType;
    }

    /**
     * The setter is named after the key, but the matching getter is getSupportDefaultCarSound.
     */
    public void setRequestSupportDefaultCarSound(RequestSupportDefaultCarSound supportDefaultCarSound) {
        this.supportDefaultCarSound = supportDefaultCarSound;
    }

    /**
     * Stored under the key supportOptimized when serialized.
     */
    public void setSupportOptimise(RequestSupportOptimized supportOptimise) {
        this.supportOptimise = supportOptimise;
    }
}
