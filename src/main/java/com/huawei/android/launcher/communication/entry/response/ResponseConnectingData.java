package com.huawei.android.launcher.communication.entry.response;

import com.huawei.android.launcher.communication.entry.ParentControlState;
import com.huawei.android.launcher.communication.entry.request.SurfaceTransferParams;
import com.huawei.android.launcher.entity.SuperDeviceState;
import com.huawei.gson.annotations.SerializedName;

/**
 * 返回响应数据参数
 *
 */
public class ResponseConnectingData {
    public static final int INVALID_VALUE = -1;
    public static final int SUPPORT_PHONE_SIZE = 1;
    public static final int SUPPORT_WALLPAPER_BLUR = 1;

    @SerializedName("allAppAbility")
    private int allAppAbility;
    @SerializedName("autoConnectState")
    private int autoConnectState;
    @SerializedName("cloudListSource")
    private int cloudListSource;
    @SerializedName("deviceDpi")
    private int deviceDpi;
    @SerializedName("deviceState")
    private SuperDeviceState deviceState;
    @SerializedName("launcherMode")
    private int launcherMode;
    @SerializedName("lastLayoutStyle")
    private int lastLayoutStyle = INVALID_VALUE;
    @SerializedName("parentControlState")
    private ParentControlState parentControlState;
    @SerializedName("phoneLayoutAbility")
    private int phoneLayoutAbility = INVALID_VALUE;
    @SerializedName("phoneSupportSplit")
    private int phoneSupportSplit;
    @SerializedName("responsePhoneDeviceInfo")
    private ResponseMap responsePhoneDeviceInfo;
    @SerializedName("superLauncherListType")
    private int superLauncherListType;
    @SerializedName("supportAppAudioTransfer")
    private boolean supportAppAudioTransfer = false;
    @SerializedName("supportDefaultCarSound")
    private int supportDefaultCarSound;
    @SerializedName("supportOptimise")
    private int supportOptimise;
    @SerializedName("supportSourceDeviceInfo")
    private int supportSourceDeviceInfo = INVALID_VALUE;
    @SerializedName("surfaceTransferParams")
    private SurfaceTransferParams surfaceTransferParams;
    @SerializedName("wallpaperBlur")
    private int wallpaperBlur;

    @Override
    public String toString() {
        return "ResponseConnectingData{" + "supportOptimise="
                + supportOptimise + ", allAppAbility=" + allAppAbility
                + ", phoneLayoutAbility=" + phoneLayoutAbility + ", launcherMode="
                + launcherMode + ", lastLayoutStyle=" + lastLayoutStyle + ", deviceDpi="
                + deviceDpi + ", autoConnectState=" + autoConnectState + ", deviceState="
                + deviceState + ", parentControlState=" + parentControlState
                + ", supportDefaultCarSound=" + supportDefaultCarSound
                + ", responsePhoneDeviceInfo=" + responsePhoneDeviceInfo
                + ", surfaceTransferParams=" + surfaceTransferParams
                + ", superLauncherListType=" + superLauncherListType
                + ", wallpaperBlur=" + wallpaperBlur + ", cloudListSource="
                + cloudListSource + ", supportAppAudioTransfer=" + supportAppAudioTransfer
                + ", phoneSupportSplit=" + phoneSupportSplit + "}";
    }

    /**
     * All Apps Ability
     *
     * @return All Apps Ability
     */
    public int getAllAppAbility() {
        return allAppAbility;
    }

    /**
     * AutoConnectState
     *
     * @return AutoConnectState
     */
    public int getAutoConnectState() {
        return autoConnectState;
    }

    /**
     * List Cloud Data Source
     *
     * @return List Cloud Data Source
     */
    public int getCloudListSource() {
        return cloudListSource;
    }

    /**
     * Get Device Dpi
     *
     * @return deviceDpi
     */
    public int getDeviceDpi() {
        return deviceDpi;
    }

    /**
     * DeviceState
     *
     * @return SuperDeviceState
     */
    public SuperDeviceState getDeviceState() {
        return deviceState;
    }

    /**
     * Get Last Layout Abilitystyle
     *
     * @return Last Layout Abilitystyle
     */
    public int getLastLayoutStyle() {
        return lastLayoutStyle;
    }

    /**
     * Get Launcher Mode
     *
     * @return Launcher Mode
     */
    public int getLauncherMode() {
        return launcherMode;
    }

    /**
     * ParentControlState
     *
     * @return ParentControlState
     */
    public ParentControlState getParentControlState() {
        return parentControlState;
    }

    /**
     * Phone Layout Ability
     *
     * @return Phone Layout Ability
     */
    public int getPhoneLayoutAbility() {
        return phoneLayoutAbility;
    }

    /**
     * Split Screen ability
     *
     * @return Split Screen ability
     */
    public int getPhoneSupportSplit() {
        return phoneSupportSplit;
    }

    /**
     * Phone Device Info
     *
     * @return Phone Device Info
     */
    public ResponseMap getResponsePhoneDeviceInfo() {
        return responsePhoneDeviceInfo;
    }

    /**
     * Super Launcher List Type
     *
     * @return Super Launcher List Type
     */
    public int getResponseSuperLauncherListType() {
        return superLauncherListType;
    }

    /**
     * Get SupportAppAudioTransfer value
     *
     * @return true means support
     */
    public boolean getSupportAppAudioTransfer() {
        return supportAppAudioTransfer;
    }

    /**
     * Default Car Sound Volume Support
     *
     * @return Default Car Sound Volume Support
     */
    public int getSupportDefaultCarSound() {
        return supportDefaultCarSound;
    }

    /**
     * OptimiseMode
     *
     * @return OptimiseMode
     */
    public int getSupportOptimise() {
        return supportOptimise;
    }

    /**
     * Get SupportSourcePhoneSize
     *
     * @return SupportSourcePhoneSize
     */
    public int getSupportSourceDeviceInfo() {
        return supportSourceDeviceInfo;
    }

    /**
     * Surface Transfer Params
     *
     * @return Surface Transfer Params
     */
    public SurfaceTransferParams getSurfaceTransferParams() {
        return surfaceTransferParams;
    }

    /**
     * Get WallpaperBlur
     *
     * @return WallpaperBlur
     */
    public int getWallpaperBlur() {
        return wallpaperBlur;
    }

    /**
     * set All App Ability
     *
     * @param allAppAbility All App Ability
     */
    public void setAllAppAbility(int allAppAbility) {
        this.allAppAbility = allAppAbility;
    }

    /**
     * set Auto Connect State
     *
     * @param autoConnectState Auto Connect State
     */
    public void setAutoConnectState(int autoConnectState) {
        this.autoConnectState = autoConnectState;
    }

    /**
     * set List Cloud Data Source
     *
     * @param cloudListSource List Cloud Data Source
     */
    public void setCloudListSource(int cloudListSource) {
        this.cloudListSource = cloudListSource;
    }

    /**
     * set DeviceDpi
     *
     * @param deviceDpi DeviceDpi
     */
    public void setDeviceDpi(int deviceDpi) {
        this.deviceDpi = deviceDpi;
    }

    /**
     * set Device State
     *
     * @param deviceState Device State
     */
    public void setDeviceState(SuperDeviceState deviceState) {
        this.deviceState = deviceState;
    }

    /**
     * Set Last Layout Abilitystyle
     *
     * @param lastLayoutStyle Last Layout Abilitystyle
     */
    public void setLastLayoutStyle(int lastLayoutStyle) {
        this.lastLayoutStyle = lastLayoutStyle;
    }

    /**
     * set Launcher Mode
     *
     * @param launcherMode Launcher Mode
     */
    public void setLauncherMode(int launcherMode) {
        this.launcherMode = launcherMode;
    }

    /**
     * set Parent Control State
     *
     * @param parentControlState Parent Control State
     */
    public void setParentControlState(ParentControlState parentControlState) {
        this.parentControlState = parentControlState;
    }

    /**
     * set Phone Layout Ability
     *
     * @param phoneLayoutAbility Phone Layout Ability
     */
    public void setPhoneLayoutAbility(int phoneLayoutAbility) {
        this.phoneLayoutAbility = phoneLayoutAbility;
    }

    /**
     * setSplit Screen ability
     *
     * @param phoneSupportSplit Split Screen ability
     */
    public void setPhoneSupportSplit(int phoneSupportSplit) {
        this.phoneSupportSplit = phoneSupportSplit;
    }

    /**
     * set Phone Device Info
     *
     * @param responsePhoneDeviceInfo Phone Device Info
     */
    public void setResponsePhoneDeviceInfo(ResponseMap responsePhoneDeviceInfo) {
        this.responsePhoneDeviceInfo = responsePhoneDeviceInfo;
    }

    /**
     * set Super Launcher List Type
     *
     * @param superLauncherListType Super Launcher List Type
     */
    public void setResponseSuperLauncherListType(int superLauncherListType) {
        this.superLauncherListType = superLauncherListType;
    }

    /**
     * setSupportAppAudioTransfer
     *
     * @param supportAppAudioTransfer false means not support
     */
    public void setSupportAppAudioTransfer(boolean supportAppAudioTransfer) {
        this.supportAppAudioTransfer = supportAppAudioTransfer;
    }

    /**
     * set Default Car Sound Volume Support
     *
     * @param supportDefaultCarSound Default Car Sound Volume Support
     */
    public void setSupportDefaultCarSound(int supportDefaultCarSound) {
        this.supportDefaultCarSound = supportDefaultCarSound;
    }

    /**
     * set Optimise Mode
     *
     * @param supportOptimise Optimise Mode
     */
    public void setSupportOptimise(int supportOptimise) {
        this.supportOptimise = supportOptimise;
    }

    /**
     * set SupportSourcePhoneSize
     *
     * @param supportSourceDeviceInfo SupportSourcePhoneSize
     */
    public void setSupportPhoneSize(int supportSourceDeviceInfo) {
        this.supportSourceDeviceInfo = supportSourceDeviceInfo;
    }

    /**
     * set Surface Transfer Params
     *
     * @param surfaceTransferParams Surface Transfer Params
     */
    public void setSurfaceTransferParams(SurfaceTransferParams surfaceTransferParams) {
        this.surfaceTransferParams = surfaceTransferParams;
    }

    /**
     * set WallpaperBlur
     *
     * @param wallpaperBlur WallpaperBlur
     */
    public void setWallpaperBlur(int wallpaperBlur) {
        this.wallpaperBlur = wallpaperBlur;
    }
}
