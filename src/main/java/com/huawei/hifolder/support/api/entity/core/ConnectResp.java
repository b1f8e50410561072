package com.huawei.hifolder.support.api.entity.core;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

/**
 * 连接后的返回消息体
 */
public class ConnectResp implements IMessageEntity {
    /**
     * 用户是否点击同意
     */
    @MessageField
    public boolean isClickAgree;
}
