/*
 * Stand-in for HarmonyOS ohos.rpc.RemoteObject: a local IPC object. It is an android.os.Binder, so
 * it can be written into a parcel and reached by another process; incoming transactions and local
 * sendRequest calls both end in onRemoteRequest.
 */
package ohos.rpc;

import android.os.Binder;
import android.os.Parcel;

public class RemoteObject extends Binder implements IRemoteObject {
    public RemoteObject(String descriptor) {
        super(descriptor);
    }

    /**
     * Handles one request. The base object knows no request code, so it reports each one as not
     * handled.
     */
    public boolean onRemoteRequest(int code, MessageParcel data, MessageParcel reply, MessageOption option)
            throws RemoteException {
        return false;
    }

    @Override
    public boolean sendRequest(int code, MessageParcel data, MessageParcel reply, MessageOption option)
            throws RemoteException {
        // A local object is called directly; the data is read from its start.
        data.getParcel().setDataPosition(0);
        boolean isHandled = onRemoteRequest(code, data, reply, option);
        reply.getParcel().setDataPosition(0);
        return isHandled;
    }

    /**
     * A local object lives in this process and cannot die apart from it, so no recipient is
     * registered.
     */
    @Override
    public boolean addDeathRecipient(IRemoteObject.DeathRecipient recipient, int flags) {
        return false;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        try {
            return onRemoteRequest(code, new MessageParcel(data), new MessageParcel(reply), new MessageOption());
        } catch (RemoteException e) {
            return false;
        }
    }
}
