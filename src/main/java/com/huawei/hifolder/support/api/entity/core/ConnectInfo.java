/*
 * Holds what is sent when a connection is made: version codes, a fingerprint, the API names in
 * use, folder category data and several yes or no flags about the entry and the apps present.
 * Apart from the constants, every field is marked as a message field and has a plain getter and
 * setter pair. Fields start with defaults, so a fresh instance already describes a default
 * connection to the Hifolder folder type that supports the new version.
 */
package com.huawei.hifolder.support.api.entity.core;

import com.huawei.hifolder.api.tabdetail.folder.FolderCatInfo;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import java.util.List;

import unnamed.MessageField;

/**
 * 连接实体信息
 */
public class ConnectInfo implements IMessageEntity {
    /**
     * 入口为默认连接
     */
    public static final int DEFAULT_ENTRY_TYPE = 0;

    /**
     * 入口为提醒更新
     */
    public static final int NOTIFYUPDATE_ENTRY_TYPE = 1;

    /**
     * 文件夹类型通信
     */
    public static final String COMMUNICATION_TYPE = "Communication";

    /**
     * 文件夹类型商务办公
     */
    public static final String BUSINESS_TYPE = "Business";

    /**
     * 文件夹类型游戏
     */
    public static final String GAMES_TYPE = "Games";

    /**
     * 文件夹类型娱乐
     */
    public static final String ENTERTAINMENT_TYPE = "Entertainment";

    /**
     * 文件夹类型生活方式
     */
    public static final String LIFESTYLE_TYPE = "Lifestyle";

    /**
     * 文件夹类型hifolder
     */
    public static final String HIFOLDER_TYPE = "Hifolder";

    /**
     * Has no initializer, so it stays null until setFingerprint is called.
     */
    @MessageField
    private String fingerprint;

    @MessageField
    private int hiFolderApiVersionCode;

    /**
     * Starts as true, unlike the other flags, which start as false.
     */
    @MessageField
    private boolean isSupportNewVersion = true;

    @MessageField
    private boolean isAutoConnect;

    /**
     * Null until set; the getter returns the stored list itself.
     */
    @MessageField
    private List<FolderCatInfo> folderCatInfoList;

    /**
     * Starts at DEFAULT_ENTRY_TYPE (0); NOTIFYUPDATE_ENTRY_TYPE (1) is the other named value, but
     * the setter stores any int.
     */
    @MessageField
    private int entryType = DEFAULT_ENTRY_TYPE;

    /**
     * Starts as HIFOLDER_TYPE; the setter stores any string, including ones outside the type
     * constants.
     */
    @MessageField
    private String folderType = HIFOLDER_TYPE;

    /**
     * Null until setApiNameList is called.
     */
    @MessageField
    private List<String> apiNameList;

    /**
     * This field has no "is" prefix, while its getter is isHaveInstalledApps.
     */
    @MessageField
    private boolean haveInstalledApps = false;

    @MessageField
    private boolean isHaveContinuityApps = false;

    /**
     * False by default, so a connection is not treated as forced unless setForceConnect(true) is
     * called.
     */
    @MessageField
    private boolean isForceConnect = false;

    /**
     * Starts at 0, separate from hiFolderApiVersionCode, which has no initializer and so also
     * reads 0 until set.
     */
    @MessageField
    private int hiFolderOutProductVersion = 0;

    /**
     * 返回当前连接的接口名称
     *
     * @return 返回接口名
     */
    public List<String> getApiNameList() {
        return apiNameList;
    }

    public int getEntryType() {
        return entryType;
    }

    /**
     * 返回指纹信息
     *
     * @return 指纹信息
     */
    public String getFingerprint() {
        return fingerprint;
    }

    public List<FolderCatInfo> getFolderCatInfoList() {
        return folderCatInfoList;
    }

    /**
     * 返回当前的文件夹类型
     *
     * @return 文件夹类型
     */
    public String getFolderType() {
        return folderType;
    }

    public int getHiFolderApiVersionCode() {
        return hiFolderApiVersionCode;
    }

    public int getHiFolderOutProductVersion() {
        return hiFolderOutProductVersion;
    }

    /**
     * Getter takes the "getIs" form, while the matching setter is setIsAutoConnect.
     */
    public boolean getIsAutoConnect() {
        return isAutoConnect;
    }

    /**
     * 当前连接是否是强制连接
     *
     * @return 是否强制连接
     */
    public boolean isForceConnect() {
        return isForceConnect;
    }

    public boolean isHaveContinuityApps() {
        return isHaveContinuityApps;
    }

    public boolean isHaveInstalledApps() {
        return haveInstalledApps;
    }

    public boolean isSupportNewVersion() {
        return isSupportNewVersion;
    }

    public void setApiNameList(List<String> apiNameList) {
        this.apiNameList = apiNameList;
    }

    public void setEntryType(int entryType) {
        this.entryType = entryType;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setFolderCatInfoList(List<FolderCatInfo> folderCatInfoList) {
        this.folderCatInfoList = folderCatInfoList;
    }

    /**
     * 设置文件夹类型
     *
     * @param folderType 当前文件夹类型
     */
    public void setFolderType(String folderType) {
        this.folderType = folderType;
    }

    /**
     * Drops the "is" prefix in its name but writes the isForceConnect field.
     */
    public void setForceConnect(boolean forceConnect) {
        isForceConnect = forceConnect;
    }

    public void setHaveContinuityApps(boolean haveContinuityApps) {
        isHaveContinuityApps = haveContinuityApps;
    }

    public void setHaveInstalledApps(boolean haveInstalledApps) {
        this.haveInstalledApps = haveInstalledApps;
    }

    public void setHiFolderApiVersionCode(int hiFolderApiVersionCode) {
        this.hiFolderApiVersionCode = hiFolderApiVersionCode;
    }

    public void setHiFolderOutProductVersion(int hiFolderOutProductVersion) {
        this.hiFolderOutProductVersion = hiFolderOutProductVersion;
    }

    public void setIsAutoConnect(boolean autoConnect) {
        isAutoConnect = autoConnect;
    }

    /**
     * Lets a caller clear the default true value.
     */
    public void setSupportNewVersion(boolean supportNewVersion) {
        isSupportNewVersion = supportNewVersion;
    }
}
