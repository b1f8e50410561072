// Stand-in for the cloud-folder client's binder request interface (HMS-style SDK piece missing from the
// first commit).
package com.huawei.hifolder.framework.aidl;

import android.os.RemoteException;

public interface IRemoteService {
    void call(DataBuffer request, IRemoteCallback callback) throws RemoteException;
}
