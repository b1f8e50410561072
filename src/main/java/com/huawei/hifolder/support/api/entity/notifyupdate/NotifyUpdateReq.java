/*
 * Carries a request to check whether an update prompt is ready, along with the callback for the
 * answer.
 */
package com.huawei.hifolder.support.api.entity.notifyupdate;

import com.huawei.hifolder.api.notifyupdate.NotifyUpdateCallback;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;

/**
 * 发起提示升级的查询请求
 */
public class NotifyUpdateReq implements IMessageEntity {
    /**
     * Unlike the fields of the other message entities, this one has no MessageField annotation.
     */
    private NotifyUpdateCallback callback;

    public NotifyUpdateCallback getCallback() {
        return callback;
    }

    public void setCallback(NotifyUpdateCallback callback) {
        this.callback = callback;
    }
}
