package com.huawei.hifolder.support.api.entity.checkprotocol;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

/**
 * CheckProtocolReq
 */
public class CheckProtocolReq implements IMessageEntity {
    // 占位，无其他字段。有需要请自行增加。
}
