/*
 * Stand-in for HarmonyOS's proxy of a remote object: it sends each request through the
 * android.os.IBinder it wraps.
 */
package ohos.rpc;

import android.os.IBinder;

public class RemoteProxy implements IRemoteObject {
    private final IBinder binder;

    public RemoteProxy(IBinder binder) {
        this.binder = binder;
    }

    IBinder getBinder() {
        return binder;
    }

    @Override
    public boolean sendRequest(int code, MessageParcel data, MessageParcel reply, MessageOption option)
            throws RemoteException {
        try {
            boolean isDone = binder.transact(code, data.getParcel(), reply.getParcel(), option.getFlags());
            reply.getParcel().setDataPosition(0);
            return isDone;
        } catch (android.os.RemoteException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    @Override
    public boolean addDeathRecipient(DeathRecipient recipient, int flags) {
        try {
            binder.linkToDeath(recipient::onRemoteDied, flags);
            return true;
        } catch (android.os.RemoteException e) {
            return false;
        }
    }
}
