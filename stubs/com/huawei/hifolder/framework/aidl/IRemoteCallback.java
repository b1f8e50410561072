// Stand-in for the cloud-folder client's binder reply interface (HMS-style SDK piece missing from the
// first commit).
package com.huawei.hifolder.framework.aidl;

import android.os.RemoteException;

public interface IRemoteCallback {
    /**
     * The service's reply: header with the status code, body with the reply entity.
     */
    void call(DataBuffer reply) throws RemoteException;
}
