/*
 * Carries the reply to a protocol check, holding only whether the user has agreed.
 */
package com.huawei.hifolder.support.api.entity.checkprotocol;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

/**
 * CheckProtocolResp
 */
public class CheckProtocolResp implements IMessageEntity {
    /**
     * Defaults to false, so a reply reads as not agreed unless setIsAgree(true) is called.
     */
    @MessageField
    private boolean isAgree = false;

    /**
     * 判断协议是否同意
     *
     * @return 返回协议是否同意状态
     */
    public boolean isAgree() {
        return isAgree;
    }

    /**
     * 设置协议是否已经被同意
     *
     * @param isAgree 协议是否已由用户同意
     */
    public void setIsAgree(boolean isAgree) {
        this.isAgree = isAgree;
    }
}
