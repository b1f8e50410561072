/*
 * Binder interface for the touch service, with a hand-written Stub that dispatches incoming
 * transactions to getLastEvent, registerTouchServiceCallback and onHiSearchShown. Each call reads
 * its arguments from the request parcel, invokes the method and writes a no-exception reply, and
 * getLastEvent's result is written with a null marker by _Parcel.
 */
package com.huawei.android.launcher.globalsearch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ITouchService extends IInterface {
    TouchServiceEvent getLastEvent() throws RemoteException;

    void registerTouchServiceCallback(ITouchServiceCallback callback) throws RemoteException;

    void onHiSearchShown() throws RemoteException;

    abstract class Stub extends Binder implements ITouchService {
        /**
         * Transaction codes follow declaration order from FIRST_CALL_TRANSACTION; the calling side
         * must use the same numbering.
         */
        static final int TRANSACTION_getLastEvent = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_registerTouchServiceCallback = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_onHiSearchShown = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, "com.huawei.android.launcher.globalsearch.ITouchService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes must carry the interface token; a mismatched token makes
            // enforceInterface throw a SecurityException before dispatch.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface("com.huawei.android.launcher.globalsearch.ITouchService");
            }
            switch (code) {
                // Descriptor query from the framework, answered without a token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.huawei.android.launcher.globalsearch.ITouchService");
                    return true;
                case TRANSACTION_getLastEvent:
                    TouchServiceEvent result = getLastEvent();
                    reply.writeNoException();
                    // A null last event is sent as marker 0 with no body.
                    _Parcel.writeTypedObject(reply, result);
                    return true;
                case TRANSACTION_registerTouchServiceCallback:
                    // The caller's binder is wrapped as a callback proxy before being stored by
                    // the service.
                    registerTouchServiceCallback(ITouchServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onHiSearchShown:
                    onHiSearchShown();
                    reply.writeNoException();
                    return true;
            }
            // Other codes, such as dump or ping, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * Used for serialize and deserialize object.
     *
     */
    class _Parcel {
        private static <T extends Parcelable> void writeTypedObject(Parcel parcel, T value) {
            // Writes 1 followed by the object's fields, or just 0 for null, so a reader can tell
            // the two apart from the first int.
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, 1);
            } else {
                parcel.writeInt(0);
            }
        }
    }
}
