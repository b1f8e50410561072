package com.huawei.hifolder.support.api.entity.checkcreatefolder;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

/**
 * CheckCreateFolderReq
 */
public class CheckCreateFolderReq implements IMessageEntity {
    // 占位，无其他字段。有需要请自行增加。
}
