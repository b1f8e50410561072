/*
 * Sends one API request over Binder by packing the API name, the encoded request entity and a
 * header with the client's app id and package name into a DataBuffer. The buffer goes to the
 * remote service together with an IPCCallback built from the expected entity class. post and send
 * behave the same way. If the call cannot be made, the caller's callback hears at once with the
 * failure code and a null body; otherwise the reply arrives later through the IPCCallback.
 */
package com.huawei.hifolder.api.internal.ipc;

import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.hifolder.api.CloudFolderApiClientImpl;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.core.service.aidl.MessageCodec;
import com.huawei.hifolder.core.service.aidl.RequestHeader;
import com.huawei.hifolder.framework.aidl.DataBuffer;
import com.huawei.hifolder.framework.aidl.IRemoteCallback;
import com.huawei.hifolder.framework.aidl.IRemoteService;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.log.HiFolderLog;
import com.huawei.hifolder.support.api.transport.DatagramTransport;

public class IPCTransport implements DatagramTransport {

    private final String apiName;

    private final IMessageEntity entity;

    /**
     * Response entity type, handed to each IPCCallback that send creates.
     */
    private final Class<? extends IMessageEntity> entityClass;

    public IPCTransport(String apiName, IMessageEntity entity, Class<? extends IMessageEntity> entityClass) {
        this.apiName = apiName;
        this.entity = entity;
        this.entityClass = entityClass;
    }

    @Override
    public final void post(ApiClient client, ResponseCallback callback) {
        send(client, callback);
    }

    @Override
    public final void send(ApiClient client, ResponseCallback callback) {
        IPCCallback ipcCallback = new IPCCallback(entityClass, callback);
        int resultCode = sendRequest(client, ipcCallback);
        // A zero code means the request reached the service and the response is left to
        // ipcCallback, so only a failure is reported here, with a null body.
        if (resultCode != 0) {
            callback.onResponse(resultCode, null);
        }
    }

    private int sendRequest(ApiClient client, IRemoteCallback ipcCallback) {
        DataBuffer dataBuffer = new DataBuffer(apiName);
        // body
        MessageCodec entityServer = new MessageCodec();
        Bundle body = new Bundle();
        body = entityServer.encode(entity, body);
        dataBuffer.addBody(body);
        // header
        RequestHeader header = new RequestHeader();
        header.setAppId(client.getAppId());
        header.setPackageName(client.getPackageName());
        Bundle headerBundle = new Bundle();
        headerBundle = entityServer.encode(header, headerBundle);
        dataBuffer.header = headerBundle;

        // The code 1001 is returned in every case where the request cannot reach the service: a
        // client that is not a CloudFolderApiClientImpl, a null service or a RemoteException.
        try {
            // 发送binder
            if (client instanceof CloudFolderApiClientImpl) {
                IRemoteService service = ((CloudFolderApiClientImpl) client).getService();
                if (service != null) {
                    service.call(dataBuffer, ipcCallback);
                    return 0;
                } else {
                    HiFolderLog.i("IPCTransport", "service is unexpected disconnected, INTERNAL_ERROR");
                    return 1001;
                }
            } else {
                return 1001;
            }
        } catch (RemoteException re) {
            return 1001;
        }
    }
}
