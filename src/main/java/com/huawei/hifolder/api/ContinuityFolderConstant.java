/*
 * Holds int constants in two groups, each numbered 0 to 2. Click types describe how a card is
 * opened: folder detail, download, or market detail. Connect types name foreground, background, or
 * continuity-folder check connections.
 */
package com.huawei.hifolder.api;

public class ContinuityFolderConstant {
    /**
     * 打开卡片的点击类型：无下载动作
     */
    public static final int CLICK_TYPE_FOLDER_DETAIL = 0;

    /**
     * 打开卡片的点击类型：包含下载动作
     */
    public static final int CLICK_TYPE_DOWNLOAD = 1;

    /**
     * 打开卡片的点击类型：包含market详情页
     */
    public static final int CLICK_TYPE_MARKET_DETAIL = 2;

    /**
     * 云文件夹前台连接
     */
    public static final int CLOUD_FOLDER_FOREGROUND_CONNECT_TYPE = 0;

    /**
     * 云文件夹后台连接
     */
    public static final int CLOUD_FOLDER_BACKGROUND_CONNECT_TYPE = 1;

    /**
     * 判断云文件夹与连续性卡片关联关系后台连接
     */
    public static final int CHECK_CREATE_CONTINUITY_FOLDER_CONNECT_TYPE = 2;
}
