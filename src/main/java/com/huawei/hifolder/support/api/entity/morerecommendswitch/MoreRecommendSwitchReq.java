/*
 * Carries the request that reports whether the user has turned the "more recommendations" switch
 * on.
 */
package com.huawei.hifolder.support.api.entity.morerecommendswitch;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

/**
 * MoreRecommendSwitchReq
 */
public class MoreRecommendSwitchReq implements IMessageEntity {
    /**
     * Starts as false, so a request reports the switch as off unless the setter is called.
     */
    @MessageField
    private boolean isMoreRecommendOpen;

    /**
     * 判断当前更多建议开关状态
     *
     * @return 更多建议开关状态
     */
    public boolean isMoreRecommendOpen() {
        return isMoreRecommendOpen;
    }

    /**
     * 设置当前用户对于更多建议打开状态
     *
     * @param flag 设置开关状态
     */
    public void setMoreRecommendSwitchStatus(boolean flag) {
        // Named after the switch status rather than the field, which it overwrites directly.
        isMoreRecommendOpen = flag;
    }
}
