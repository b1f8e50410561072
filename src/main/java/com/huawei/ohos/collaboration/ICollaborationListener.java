package com.huawei.ohos.collaboration;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The collaborative service uses an IPC interface for an asynchronous callback, which is used to implement
 * event notification (e.g. callback of the result of operator executions).
 */
public interface ICollaborationListener extends IInterface {

    /**
     * When the multi-device collaboration service receives an instruction and completes execution, call this API.
     *
     * @param cmd Indicates the command of the operator.
     */
    public void onSuccess(String cmd) throws RemoteException;

    /**
     * When an error occurs during the execution of the multi-device collaboration service,
     * this method is called to feed back the result of the command.
     *
     * @param cmd Indicates the command of the operator.
     */
    public void onFailure(String cmd, int result, int errorCode) throws RemoteException;

    /**
     * Event notification interface, triggered for multi-device collaboration-related status change notifications.
     */
    public void onEvent(String eventType, int result) throws RemoteException;

    /**
     * Data that the service passes on to the caller.
     */
    public void onTransitData(Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements com.huawei.ohos.collaboration.ICollaborationListener
    {

        /**
         * Attaches this stub to the interface descriptor.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that a same-process queryLocalInterface
            // finds it without marshalling.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String desc = DESCRIPTOR;
            switch (code) {
                // Answers the descriptor query without enforceInterface, since the caller sends no
                // token for it.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(desc);
                    return true;
                }
                case TRANSACTION_onSuccess: {
                    // Checks that the caller wrote this DESCRIPTOR as its interface token, and
                    // throws SecurityException if it did not.
                    data.enforceInterface(desc);
                    onSuccess(data.readString());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFailure: {
                    data.enforceInterface(desc);
                    // Arguments are read in the order cmd, result, errorCode, which the sending
                    // side must write in that order.
                    onFailure(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(desc);
                    onEvent(data.readString(), data.readInt());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onTransitData: {
                    data.enforceInterface(desc);
                    // 1 followed by the Bundle, or 0 alone for none.
                    onTransitData(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes go to Binder, which handles system transactions and returns false
            // otherwise.
            return super.onTransact(code, data, reply, flags);
        }
    }

    static final String DESCRIPTOR = "com.huawei.ohos.collaboration.ICollaborationListener";

    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and must be identical on both sides of the
     * binder.
     */
    static final int TRANSACTION_onSuccess = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_onFailure = (IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_onTransitData = (IBinder.FIRST_CALL_TRANSACTION + 3);
}
