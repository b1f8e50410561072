package com.huawei.hifolder.support.api.entity.core;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import java.util.List;

import unnamed.MessageField;

/**
 * 连接断开时的消息实体
 */
public class DisconnectInfo implements IMessageEntity {
    /**
     * 当前断开连接的接口名字列表
     */
    @MessageField
    public List<String> apiNameList;

}
