package com.huawei.hifolder.support.api.entity.dropapp;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

/**
 * 拖放应用的返回实体
 */
public class DropAppResp implements IMessageEntity {
    // 占位，无其他字段。有需要请自行增加。
}
