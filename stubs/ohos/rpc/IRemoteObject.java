/*
 * Stand-in for HarmonyOS ohos.rpc.IRemoteObject: the endpoint of an IPC call, either a local
 * RemoteObject or a proxy of an android.os.IBinder (see SysAbilityManager).
 */
package ohos.rpc;

public interface IRemoteObject {
    /**
     * Told when the process behind a remote object dies.
     */
    interface DeathRecipient {
        void onRemoteDied();
    }

    boolean sendRequest(int code, MessageParcel data, MessageParcel reply, MessageOption option)
            throws RemoteException;

    boolean addDeathRecipient(DeathRecipient recipient, int flags);
}
