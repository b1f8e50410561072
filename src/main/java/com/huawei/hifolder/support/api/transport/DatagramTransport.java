/*
 * Contract for dispatching an ApiClient request through either send or post. Each reports its
 * result to a ResponseCallback as an integer code together with an IMessageEntity payload.
 */
package com.huawei.hifolder.support.api.transport;

import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.client.ApiClient;

public interface DatagramTransport {

    /**
     * 发送 message
     */
    void send(ApiClient request, ResponseCallback callback);

    /**
     * 发送 message
     */
    void post(ApiClient request, ResponseCallback callback);

    interface ResponseCallback {
        /**
         * 通用回调方法
         */
        void onResponse(int responseCode, IMessageEntity data);
    }
}
