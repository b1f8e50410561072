/*
 * Binder interface with one call, onTouchEvent, that carries a TouchServiceEvent across processes.
 * A receiver extends Stub, whose onTransact unpacks the parcel and calls its own onTouchEvent. A
 * sender wraps the receiver's IBinder with asInterface, which returns the Stub itself in the same
 * process and otherwise a Proxy that parcels the event and transacts it. Both sides share
 * DESCRIPTOR and the call code. The event follows an int marker, so the writes in Proxy must stay
 * in the same order as the reads in onTransact.
 */
package com.huawei.android.launcher.globalsearch;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that the search app registers through ITouchService to receive the touch events of the
 * pull-down gesture.
 */
public interface ITouchServiceCallback extends IInterface {
    void onTouchEvent(TouchServiceEvent event) throws RemoteException;

    abstract class Stub extends Binder implements ITouchServiceCallback {
        static final String DESCRIPTOR = "com.huawei.android.launcher.globalsearch.ITouchServiceCallback";

        /**
         * This is the only call code. The proxy sends it and onTransact dispatches on it, so both
         * sides must agree on it.
         */
        static final int TRANSACTION_onTouchEvent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it, and same-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local callback when obj lives in this process, else a proxy that calls it
         * across processes; null for a null binder.
         */
        public static ITouchServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ITouchServiceCallback) {
                return (ITouchServiceCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onTouchEvent) {
                data.enforceInterface(DESCRIPTOR);
                // Reads the marker that Proxy wrote: 0 means the sender passed null, so the event
                // is null; 1 means the event's fields follow.
                TouchServiceEvent event = data.readInt() != 0 ? TouchServiceEvent.CREATOR.createFromParcel(data) : null;
                onTouchEvent(event);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ITouchServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onTouchEvent(TouchServiceEvent event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make the call synchronous: it waits for the receiver, and
                    // readException rethrows any exception the receiver reported.
                    mRemote.transact(TRANSACTION_onTouchEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
