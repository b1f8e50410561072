/*
 * Holds one app recommendation input as read from JSON by Gson; there are no setters, so values
 * come from Gson filling the private fields.
 */
package com.huawei.android.launcher.abilityform.external;

import com.huawei.gson.annotations.Expose;

public class NeedRecommandAppInputInfo {
    @Expose
    private String deeplink;

    @Expose
    private int iconType;

    @Expose
    private String iconUrl;

    @Expose
    private String packageName;

    @Expose
    private int pinStatus;

    @Expose
    private String serviceId;

    @Expose
    private int uid;

    /**
     * Gson runs the implicit no-argument constructor, so positionX and positionY stay -1 when the
     * JSON omits them, while omitted int fields such as uid stay 0.
     */
    @Expose
    private int positionX = -1;

    @Expose
    private int positionY = -1;

    /**
     * 获取包名
     *
     * @return 包名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取PositionX
     *
     * @return PositionX
     */
    public int getPositionX() {
        return positionX;
    }

    /**
     * 获取PositionY
     *
     * @return PositionY
     */
    public int getPositionY() {
        return positionY;
    }

    /**
     * 获取ServiceId
     *
     * @return ServiceId
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * 获取用户ID
     *
     * @return 用户ID
     */
    public int getUid() {
        return uid;
    }

    /**
     * 获取deeplink
     *
     * @return deeplink
     */
    public String getDeeplink() {
        return deeplink;
    }

    /**
     * 获取iconUrl
     *
     * @return iconUrl
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * 获取iconType
     *
     * @return iconType
     */
    public int getIconType() {
        return iconType;
    }

    /**
     * 获取pinStatus
     *
     * @return pinStatus
     */
    public int getPinStatus() {
        return pinStatus;
    }
}
