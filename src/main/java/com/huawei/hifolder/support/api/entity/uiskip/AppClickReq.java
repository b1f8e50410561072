/*
 * Request entity that describes one click: an app identifier, a category identifier and an integer
 * click type, each annotated with @MessageField and exposed through plain getters and setters.
 */
package com.huawei.hifolder.support.api.entity.uiskip;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

public class AppClickReq implements IMessageEntity {
    /**
     * 应用ID
     */
    @MessageField
    private String appId;

    /**
     * 分类标识
     */
    @MessageField
    private String cat;

    /**
     * 点击类型
     */
    @MessageField
    private int clickType;

    public String getAppId() {
        return appId;
    }

    public String getCat() {
        return cat;
    }

    /**
     * Returns 0 when setClickType was never called, because the int field has no initializer.
     */
    public int getClickType() {
        return clickType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCat(String cat) {
        this.cat = cat;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }
}
