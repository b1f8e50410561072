/*
 * Defines a Binder interface with one call, destroyShell. Stub.asInterface returns the in-process
 * implementation when the binder has one, otherwise a Proxy. The Proxy marshals each call into a
 * parcel and sends it with transact.
 */
package com.huawei.android.launcher.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IServiceToShellInterface extends IInterface {
    /**
     * destroy miniShell
     *
     * @param id miniShell id
     * @throws RemoteException if error occurs.
     */
    void destroyShell(int id) throws RemoteException;

    abstract class Stub extends Binder implements IServiceToShellInterface {
        static final String INTERFACE_DESCRIPTOR =
                "com.huawei.ohos.hiwindow.windowshell.serviceshellinteraction.IServiceToShellInterface";

        /**
         * Code the receiving side must dispatch on for destroyShell.
         */
        static final int TRANSACTION_destroyshell = 1;

        public static IServiceToShellInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // A non-null result means the binder object is in this process and was attached under
            // this descriptor, so calls skip parcelling.
            IInterface iin = obj.queryLocalInterface(INTERFACE_DESCRIPTOR);
            if ((iin != null) && (iin instanceof IServiceToShellInterface)) {
                return (IServiceToShellInterface) iin;
            }
            return new IServiceToShellInterface.Stub.Proxy(obj);
        }

        private static class Proxy implements IServiceToShellInterface {
            private final IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void destroyShell(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first, then the id; the receiver must read them in this
                    // order.
                    data.writeInterfaceToken(INTERFACE_DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(Stub.TRANSACTION_destroyshell, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Recycled in finally so both parcels go back to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
