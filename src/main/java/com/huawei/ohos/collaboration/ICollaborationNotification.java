/*
 * Receives asynchronous notifications from the collaboration service over Binder: the Stub unpacks
 * each incoming call and hands the model code and optional Bundle to notify, which a subclass
 * implements.
 */
package com.huawei.ohos.collaboration;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface class for multi-device collaboration service to receive asynchronous event notification.
 */
public interface ICollaborationNotification extends IInterface {
    /**
     * Receive asynchronous event notification interface.
     */
    public void notify(int model, Bundle content) throws RemoteException;

    abstract class Stub extends Binder implements com.huawei.ohos.collaboration.ICollaborationNotification {

        /**
         * Attaches this stub to the interface descriptor.
         */
        public Stub() {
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
                case INTERFACE_TRANSACTION: {
                    reply.writeString(desc);
                    return true;
                }
                case TRANSACTION_notify: {
                    // enforceInterface checks the descriptor token written first by the sender and
                    // throws a SecurityException on mismatch, before any argument is read.
                    data.enforceInterface(desc);
                    int _arg0;
                    _arg0 = data.readInt();
                    Bundle _arg1;
                    // Arguments are read in sender order: the model int, then a flag int where
                    // nonzero means a Bundle follows and 0 means notify gets null.
                    if ((0 != data.readInt())) {
                        _arg1 = Bundle.CREATOR.createFromParcel(data);
                    }
                    else {
                        _arg1 = null;
                    }
                    this.notify(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    static final String DESCRIPTOR = "com.huawei.ohos.collaboration.ICollaborationNotification";

    /**
     * Must equal the code the calling service sends for notify, or its calls fall through to
     * Binder's default handling in super.onTransact.
     */
    static final int TRANSACTION_notify = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
