/*
 * Stand-in for HarmonyOS ohos.rpc.RemoteException (outside code, not served by any registry):
 * the checked exception of a failed IPC call.
 */
package ohos.rpc;

public class RemoteException extends Exception {
    public RemoteException() {
        super();
    }

    public RemoteException(String message) {
        super(message);
    }
}
