/*
 * Callback contract with a ready and a failure notification, usable as a message entity.
 */
package com.huawei.hifolder.api.notifyupdate;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;

public interface NotifyUpdateCallback extends IMessageEntity {

    void onReady();

    void onFailure();

}
