/*
 * Binder interface for querying and driving a remote HSL package service, whose Stub turns an
 * IBinder into a usable implementation. asInterface returns the local object when one is
 * registered for the descriptor, and otherwise wraps the binder in Proxy. Each Proxy method writes
 * the interface token and its arguments, calls transact with a fixed code, rethrows any remote
 * exception and then reads the reply. Both parcels are recycled in finally. _Parcel reads a single
 * typed object that may be null.
 */
package com.huawei.hsl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.huawei.hsl.market.entity.HslAppInfo;

import java.util.List;

public interface IHslPackageManagerForLauncher extends IInterface {
    List<HslAppInfo> getPreSetHslPackageList() throws RemoteException;

    HslAppInfo getPreSetAppInfo(String packageName) throws RemoteException;

    void launcherStart(List<String> packageNames) throws RemoteException;

    void createShortcut(String packageName) throws RemoteException;

    void uninstallPackage(String packageName) throws RemoteException;

    int getInstallStatus(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IHslPackageManagerForLauncher {
        @SuppressWarnings("all")
        public static IHslPackageManagerForLauncher asInterface(IBinder iBinder) {
            IHslPackageManagerForLauncher iHslPackageManagerForLauncher = null;
            // A null binder yields null, not a proxy.
            if (iBinder == null) {
                iHslPackageManagerForLauncher = null;
            } else {
                // Keeps the local object only if it implements this interface. Any other result,
                // including an unrelated local interface, falls back to wrapping the binder in
                // Proxy.
                IInterface iInterface = iBinder.queryLocalInterface("com.huawei.hsl.IHslPackageManagerForLauncher");
                if (iInterface == null || !(iInterface instanceof IHslPackageManagerForLauncher)) {
                    iHslPackageManagerForLauncher = new Proxy(iBinder);
                } else {
                    iHslPackageManagerForLauncher = (IHslPackageManagerForLauncher) iInterface;
                }
            }
            return iHslPackageManagerForLauncher;
        }

        /**
         * Every call passes flag 0, a two-way transaction that blocks until the reply arrives.
         */
        private static class Proxy implements IHslPackageManagerForLauncher {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public List<HslAppInfo> getPreSetHslPackageList() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.huawei.hsl.IHslPackageManagerForLauncher");
                    // The code must match the receiving side's numbering for this method; changing
                    // it routes the call to a different method there.
                    this.mRemote.transact(1, parcel, parcel2, 0);
                    // Must come before any result is parsed: it throws if the remote side wrote an
                    // exception into the reply.
                    parcel2.readException();
                    return parcel2.createTypedArrayList(HslAppInfo.CREATOR);
                } finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws; a parcel must not be used after it is recycled.
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @SuppressWarnings("unchecked")
            public HslAppInfo getPreSetAppInfo(String nameId) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.huawei.hsl.IHslPackageManagerForLauncher");
                    parcel.writeString(nameId);
                    this.mRemote.transact(2, parcel, parcel2, 0);
                    parcel2.readException();
                    // The reply holds an int marker followed by the object, which
                    // _Parcel.readTypedObject decodes and may turn into null.
                    return _Parcel.<HslAppInfo>readTypedObject(parcel2, HslAppInfo.CREATOR);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void launcherStart(List<String> hslList) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.huawei.hsl.IHslPackageManagerForLauncher");
                    parcel.writeStringList(hslList);
                    this.mRemote.transact(3, parcel, parcel2, 0);
                    parcel2.readException();
                    // Fills the caller's own list with the strings from the reply, so hslList is
                    // both input and output and must be mutable.
                    parcel2.readStringList(hslList);
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void createShortcut(String packageName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.huawei.hsl.IHslPackageManagerForLauncher");
                    parcel.writeString(packageName);
                    this.mRemote.transact(4, parcel, parcel2, 0);
                    // No result is read; the reply only reports whether the remote call threw.
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public void uninstallPackage(String appName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.huawei.hsl.IHslPackageManagerForLauncher");
                    parcel.writeString(appName);
                    this.mRemote.transact(5, parcel, parcel2, 0);
                    parcel2.readException();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public int getInstallStatus(String appName) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.huawei.hsl.IHslPackageManagerForLauncher");
                    parcel.writeString(appName);
                    this.mRemote.transact(6, parcel, parcel2, 0);
                    parcel2.readException();
                    return parcel2.readInt();
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    class _Parcel {
        private static <T> T readTypedObject(Parcel parcel, Parcelable.Creator<T> c) {
            // A nonzero leading int means an object follows. Zero means null, so the creator is
            // skipped and null is returned.
            if (parcel.readInt() != 0) {
                return c.createFromParcel(parcel);
            }
            return null;
        }
    }
}
