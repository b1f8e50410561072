package com.huawei.hifolder.support.api.entity.core;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

/**
 * 断开连接返回的消息实体
 */
public class DisconnectResp implements IMessageEntity {
    // 占位，无其他字段。有需要请自行增加。
}
