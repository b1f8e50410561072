/*
 * Stand-in for the HiBoard (minus-one screen) app's AIDL interface
 * com.huawei.intelligent.remoteservice.ILauncherOverlayCallback: the launcher's callback that the
 * overlay service calls with its scroll progress, its status and requests to the launcher. Binder
 * plumbing as AIDL generates it (the launcher implements the Stub).
 */
package com.huawei.intelligent.remoteservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder glue for the launcher's overlay callback. asInterface gives back the object itself when
 * the binder lives in this process and otherwise wraps it in a Proxy. The Proxy writes the
 * descriptor token and then the arguments, and sends each call one-way (FLAG_ONEWAY, null reply),
 * so nothing is read back from the other side. Stub.onTransact reads the arguments in the same
 * order and calls the launcher's implementation. Codes it does not know go on to Binder.
 */
public interface ILauncherOverlayCallback extends IInterface {
    void overlayScrollChanged(float progress) throws RemoteException;

    void overlayStatusChanged(int status) throws RemoteException;

    void invokeLauncher(int what, Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements ILauncherOverlayCallback {
        static final String DESCRIPTOR = "com.huawei.intelligent.remoteservice.ILauncherOverlayCallback";
        static final int TRANSACTION_OVERLAY_SCROLL_CHANGED = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_OVERLAY_STATUS_CHANGED = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_INVOKE_LAUNCHER = FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILauncherOverlayCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILauncherOverlayCallback ? (ILauncherOverlayCallback) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_OVERLAY_SCROLL_CHANGED:
                    data.enforceInterface(DESCRIPTOR);
                    overlayScrollChanged(data.readFloat());
                    return true;
                case TRANSACTION_OVERLAY_STATUS_CHANGED:
                    data.enforceInterface(DESCRIPTOR);
                    overlayStatusChanged(data.readInt());
                    return true;
                case TRANSACTION_INVOKE_LAUNCHER:
                    data.enforceInterface(DESCRIPTOR);
                    invokeLauncher(data.readInt(), data.readBundle(getClass().getClassLoader()));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ILauncherOverlayCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void overlayScrollChanged(float progress) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(progress);
                    mRemote.transact(TRANSACTION_OVERLAY_SCROLL_CHANGED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void overlayStatusChanged(int status) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(status);
                    mRemote.transact(TRANSACTION_OVERLAY_STATUS_CHANGED, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void invokeLauncher(int what, Bundle args) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(what);
                    data.writeBundle(args);
                    mRemote.transact(TRANSACTION_INVOKE_LAUNCHER, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
