package com.huawei.hifolder.support.api.entity.morerecommendswitch;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

/**
 * MoreRecommendSwitchResp
 */
public class MoreRecommendSwitchResp implements IMessageEntity {
    // 占位，无其他字段。有需要请自行增加。
}
