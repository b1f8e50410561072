/*
 * Stand-in for com.huawei.hwddmp.deviceinfo.IJoinLNNCallback of the soft-bus SDK, which no registry
 * serves: the binder callback that tells how joining a device to the local network went.
 */
package com.huawei.hwddmp.deviceinfo;

import android.os.Binder;
import android.os.IInterface;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hwddmp.discover.ConnectAddr;

public interface IJoinLNNCallback extends IInterface {
    void onJoinLNNResult(ConnectAddr connectAddr, String networkId, int resultCode) throws RemoteException;

    /**
     * The local side of the callback, which callers extend.
     */
    abstract class Stub extends Binder implements IJoinLNNCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
