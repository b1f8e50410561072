/*
 * Carries the answer to an update-prompt query: a single flag saying whether the prompt is ready.
 */
package com.huawei.hifolder.support.api.entity.notifyupdate;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

import unnamed.MessageField;

/**
 * 发起提示升级的查询响应
 */
public class NotifyUpdateResp implements IMessageEntity {
    /**
     * Starts as false, so the prompt reads as not ready until setReady(true) is called.
     */
    @MessageField
    private boolean isReady;

    /**
     * 提示升级是否就绪
     *
     * @return 提示升级结果
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * 设置当前提示升级是否就绪
     *
     * @param isReady 是否就绪
     */
    public void setReady(boolean isReady) {
        this.isReady = isReady;
    }
}
