/*
 * Defines the callback interface the distributed scheduling service calls back into, with a Stub
 * that turns incoming IPC transactions into calls on it. Stub.onRemoteRequest selects a callback
 * by transaction code, checks that the parcel starts with this interface's descriptor token, reads
 * the arguments in a fixed order, and calls the matching abstract method. A concrete subclass only
 * needs to implement the five notify methods; DTaskManagerKit does this with an anonymous subclass
 * that it registers with the service.
 */
package ohos.distributedschedule.dtaskmanagerkit;

import ohos.hiviewdfx.HiLog;
import ohos.hiviewdfx.HiLogLabel;
import ohos.rpc.IRemoteBroker;
import ohos.rpc.IRemoteObject;
import ohos.rpc.MessageOption;
import ohos.rpc.MessageParcel;
import ohos.rpc.RemoteException;
import ohos.rpc.RemoteObject;

interface IDistributedTaskChangedListener extends IRemoteBroker {
    /**
     * Shared by the Stub and by the callbacks implemented in DTaskManagerKit, so all listener logs
     * carry one label.
     */
    final static HiLogLabel TAG = new HiLogLabel(3, 0xD001800, "Dtaskmanagerkit");

    /**
     * Notify when the task list is changed
     *
     * @param deviceId device ID
     */
    void notifyTasksChanged(String deviceId) throws RemoteException;

    /**
     * Notify a snapshot.
     *
     * @param deviceId device ID
     * @param taskId task ID
     */
    void notifySnapshot(String deviceId, int taskId) throws RemoteException;

    /**
     * Notify a device disconnection.
     *
     * @param deviceId device ID
     * @param reason reason for disconnection
     */
    void notifyNetDisConnect(String deviceId, int reason) throws RemoteException;

    /**
     * Notify an OSD set changes.
     *
     * @param deviceId device ID
     * @param isOsdSwitchOn whether the quick application assistant is turned on
     */
    void notifyOsdSwitchChange(String deviceId, boolean isOsdSwitchOn) throws RemoteException;

    /**
     * Notify a business conflict.
     *
     * @param deviceId device ID
     * @param businessId business ID
     * @param businessType business type
     */
    void notifyBusinessConflict(String deviceId, String businessId, long businessType) throws RemoteException;

    /**
     * Abstract because the five notify methods are left to subclasses; this class only handles
     * transport and argument decoding.
     */
    public abstract static class Stub extends RemoteObject implements IDistributedTaskChangedListener {
        public Stub() {
            // This descriptor is also the token each incoming transaction must begin with, and the
            // string returned by the descriptor query below.
            super("ohos.distributedschedule.dtaskmanagerkit.IDistributedTaskChangedListener");
        }

        @Override
        public IRemoteObject asObject() {
            return this;
        }

        @Override
        public boolean onRemoteRequest(int code, MessageParcel data, MessageParcel reply, MessageOption option) throws RemoteException {
            HiLog.info(IDistributedTaskChangedListener.TAG,
                    "IDistributedTaskChangedListener::onRemoteRequest called, code is %{public}d",
                    new Object[] {code});
            switch (code) {
                // Codes 1 to 4 map to notifyTasksChanged, notifySnapshot, notifyNetDisConnect and
                // notifyOsdSwitchChange in that order; a token mismatch returns false before any
                // argument is read, so no callback runs.
                case 1: {
                    if (!"ohos.distributedschedule.dtaskmanagerkit.IDistributedTaskChangedListener"
                            .equals(data.readInterfaceToken())) {
                        return false;
                    }
                    // Arguments must be read in the order the sender wrote them; here that is the
                    // device ID, followed for codes 2 to 4 by one int or boolean.
                    String deviceId = data.readString();
                    notifyTasksChanged(deviceId);
                    return true;
                }
                case 2: {
                    if (!"ohos.distributedschedule.dtaskmanagerkit.IDistributedTaskChangedListener"
                            .equals(data.readInterfaceToken())) {
                        return false;
                    }
                    String deviceId = data.readString();
                    int taskId = data.readInt();
                    notifySnapshot(deviceId, taskId);
                    return true;
                }
                case 3: {
                    if (!"ohos.distributedschedule.dtaskmanagerkit.IDistributedTaskChangedListener"
                            .equals(data.readInterfaceToken())) {
                        return false;
                    }
                    String deviceId = data.readString();
                    int reason = data.readInt();
                    notifyNetDisConnect(deviceId, reason);
                    return true;
                }
                case 4: {
                    if (!"ohos.distributedschedule.dtaskmanagerkit.IDistributedTaskChangedListener"
                            .equals(data.readInterfaceToken())) {
                        return false;
                    }
                    String deviceId = data.readString();
                    boolean isOsdSwitchOn = data.readBoolean();
                    notifyOsdSwitchChange(deviceId, isOsdSwitchOn);
                    return true;
                }
                case 5: {
                    // Code 5 is decoded in a separate method but with the same token check and
                    // read-then-dispatch steps as the cases above.
                    return onNotifyBusinessConflict(data);
                }
                // interface descriptor query
                case 1598968902: {
                    // Answers with the descriptor without reading any token from the data parcel.
                    reply.writeString("ohos.distributedschedule.dtaskmanagerkit.IDistributedTaskChangedListener");
                    return true;
                }
                default: {
                    // Any code not handled above falls through to the base RemoteObject handling.
                    return super.onRemoteRequest(code, data, reply, option);
                }
            }
        }

        /**
         * Reads the device ID, then the business ID, then the business type as a long, matching
         * the sender's write order, and returns false without dispatching if the token does not
         * match.
         */
        private boolean onNotifyBusinessConflict(MessageParcel data) throws RemoteException {
            if (!"ohos.distributedschedule.dtaskmanagerkit.IDistributedTaskChangedListener"
                    .equals(data.readInterfaceToken())) {
                return false;
            }
            String deviceId = data.readString();
            String businessId = data.readString();
            long businessType = data.readLong();
            notifyBusinessConflict(deviceId, businessId, businessType);
            return true;
        }
    }
}
