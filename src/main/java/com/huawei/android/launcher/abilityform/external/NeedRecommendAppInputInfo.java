/*
 * Gson input for one recommended app icon: its grid position, package name, badge icon link,
 * deeplink, uid, service id, badge type, and delay and pin flags. Every field is @Expose. Only
 * needDelayShow can be changed after parsing.
 */
package com.huawei.android.launcher.abilityform.external;

import com.huawei.gson.annotations.Expose;

public class NeedRecommendAppInputInfo {
    // 坐标X
    @Expose
    private int positionX;
    // 坐标Y
    @Expose
    private int positionY;
    // 应用的包名
    @Expose
    private String packageName;
    // 角标图标访问链接
    @Expose
    private String iconUrl;
    // 绑定到icon上的跳转链接
    @Expose
    private String deeplink;
    @Expose
    private int uid;
    // 服务ID
    @Expose
    private String serviceId;
    @Expose
    private int iconType; // 角标类型
    // 需要延时展示
    @Expose
    private int needDelayShow;
    // 钉住状态
    @Expose
    private int pinStatus;

    /**
     * Positions start at -1, so they stay -1 when the JSON omits them, because Gson runs this
     * no-argument constructor first.
     */
    public NeedRecommendAppInputInfo() {
        this.positionX = -1;
        this.positionY = -1;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public int getIconType() {
        return iconType;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getNeedDelayShow() {
        return needDelayShow;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPinStatus() {
        return pinStatus;
    }

    public int getPositionX() {
        return positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public String getServiceId() {
        return serviceId;
    }

    public int getUid() {
        return uid;
    }

    /**
     * This is the only setter, so needDelayShow is the one field that can be overridden after
     * deserialization.
     */
    public void setNeedDelayShow(final int value) {
        this.needDelayShow = value;
    }
}
