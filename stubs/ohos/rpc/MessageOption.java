/*
 * Stand-in for HarmonyOS ohos.rpc.MessageOption: the options of one IPC request. Only the
 * synchronous default is used here; its flags are handed to android.os.IBinder.transact.
 */
package ohos.rpc;

public class MessageOption {
    /**
     * Synchronous call, the same value as a transact flag of 0.
     */
    public static final int TF_SYNC = 0;

    private final int flags;

    public MessageOption() {
        this.flags = TF_SYNC;
    }

    public int getFlags() {
        return flags;
    }
}
