// Stand-in for the cloud-folder client's binder reply handler (HMS-style SDK piece missing from the first
// commit): decodes the reply's header and body and hands them to the transport's callback.
package com.huawei.hifolder.api.internal.ipc;

import com.huawei.hifolder.api.common.CommonCode;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.core.service.aidl.MessageCodec;
import com.huawei.hifolder.core.service.aidl.ResponseHeader;
import com.huawei.hifolder.framework.aidl.DataBuffer;
import com.huawei.hifolder.framework.aidl.IRemoteCallback;
import com.huawei.hifolder.support.api.log.HiFolderLog;
import com.huawei.hifolder.support.api.transport.DatagramTransport;

/**
 * Reports the decoded header's status code and the body decoded into a new entityClass instance; a
 * null reply or header gives INTERNAL_ERROR, and an entity that cannot be built is sent as null.
 */
public class IPCCallback implements IRemoteCallback {
    private static final String TAG = "IPCCallback";

    private final Class<? extends IMessageEntity> entityClass;

    private final DatagramTransport.ResponseCallback callback;

    public IPCCallback(Class<? extends IMessageEntity> entityClass, DatagramTransport.ResponseCallback callback) {
        this.entityClass = entityClass;
        this.callback = callback;
    }

    @Override
    public void call(DataBuffer reply) {
        if (reply == null || reply.header == null) {
            callback.onResponse(CommonCode.ErrorCode.INTERNAL_ERROR, null);
            return;
        }
        MessageCodec codec = new MessageCodec();
        ResponseHeader header = new ResponseHeader();
        codec.decode(reply.header, header);
        IMessageEntity entity = null;
        if (reply.getBody() != null) {
            try {
                entity = codec.decode(reply.getBody(), entityClass.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                HiFolderLog.e(TAG, "cannot create reply entity " + entityClass);
            }
        }
        callback.onResponse(header.getStatusCode(), entity);
    }
}
