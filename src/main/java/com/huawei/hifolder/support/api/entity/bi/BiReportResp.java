package com.huawei.hifolder.support.api.entity.bi;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

/**
 * BiReportResp
 */
public class BiReportResp implements IMessageEntity {
    // 占位，无其他字段。有需要请自行增加。
}
