/*
 * Stand-in for the HiBoard (minus-one screen) app's AIDL interface
 * com.huawei.intelligent.remoteservice.ILauncherOverlayService: the overlay service the launcher
 * binds to, attaches its window to, and feeds the swipe that opens or closes the overlay. Binder
 * plumbing as AIDL generates it (the HiBoard app implements the service; the launcher uses the proxy).
 */
package com.huawei.intelligent.remoteservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Binder glue for the overlay service. asInterface returns the in-process object, or else a Proxy.
 * In the Proxy, start() writes the descriptor token, and send() makes a one-way transact with no
 * reply and recycles the parcel even when transact throws. Stub.onTransact hands any code outside
 * the eight transaction codes to Binder and checks the token once. It then reads the arguments in
 * the order the Proxy wrote them. Its default branch is reached only by the invoke code, because
 * the range check lets nothing else through. Layout params and motion events travel as typed
 * objects; bundles travel via writeBundle/readBundle.
 */
public interface ILauncherOverlayService extends IInterface {
    void windowAttached(WindowManager.LayoutParams attrs, ILauncherOverlayCallback callbacks, int touchSlop)
            throws RemoteException;

    void windowDetached() throws RemoteException;

    void startScroll(MotionEvent event) throws RemoteException;

    void onScroll(MotionEvent event, float diffDistance) throws RemoteException;

    void endScroll(MotionEvent event) throws RemoteException;

    void openOverlay(int animate, Bundle args) throws RemoteException;

    void closeOverlay(int duration) throws RemoteException;

    void invoke(int what, Bundle args) throws RemoteException;

    abstract class Stub extends Binder implements ILauncherOverlayService {
        static final String DESCRIPTOR = "com.huawei.intelligent.remoteservice.ILauncherOverlayService";
        static final int TRANSACTION_WINDOW_ATTACHED = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_WINDOW_DETACHED = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_START_SCROLL = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_ON_SCROLL = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_END_SCROLL = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_OPEN_OVERLAY = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_CLOSE_OVERLAY = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_INVOKE = FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILauncherOverlayService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ILauncherOverlayService ? (ILauncherOverlayService) local : new Proxy(binder);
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
            if (code < TRANSACTION_WINDOW_ATTACHED || code > TRANSACTION_INVOKE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_WINDOW_ATTACHED:
                    windowAttached(data.readTypedObject(WindowManager.LayoutParams.CREATOR),
                            ILauncherOverlayCallback.Stub.asInterface(data.readStrongBinder()), data.readInt());
                    break;
                case TRANSACTION_WINDOW_DETACHED:
                    windowDetached();
                    break;
                case TRANSACTION_START_SCROLL:
                    startScroll(data.readTypedObject(MotionEvent.CREATOR));
                    break;
                case TRANSACTION_ON_SCROLL:
                    onScroll(data.readTypedObject(MotionEvent.CREATOR), data.readFloat());
                    break;
                case TRANSACTION_END_SCROLL:
                    endScroll(data.readTypedObject(MotionEvent.CREATOR));
                    break;
                case TRANSACTION_OPEN_OVERLAY:
                    openOverlay(data.readInt(), data.readBundle(getClass().getClassLoader()));
                    break;
                case TRANSACTION_CLOSE_OVERLAY:
                    closeOverlay(data.readInt());
                    break;
                default:
                    invoke(data.readInt(), data.readBundle(getClass().getClassLoader()));
                    break;
            }
            return true;
        }

        private static class Proxy implements ILauncherOverlayService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                try {
                    mRemote.transact(code, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void windowAttached(WindowManager.LayoutParams attrs, ILauncherOverlayCallback callbacks,
                    int touchSlop) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(attrs, 0);
                data.writeStrongBinder(callbacks == null ? null : callbacks.asBinder());
                data.writeInt(touchSlop);
                send(TRANSACTION_WINDOW_ATTACHED, data);
            }

            @Override
            public void windowDetached() throws RemoteException {
                send(TRANSACTION_WINDOW_DETACHED, start());
            }

            @Override
            public void startScroll(MotionEvent event) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(event, 0);
                send(TRANSACTION_START_SCROLL, data);
            }

            @Override
            public void onScroll(MotionEvent event, float diffDistance) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(event, 0);
                data.writeFloat(diffDistance);
                send(TRANSACTION_ON_SCROLL, data);
            }

            @Override
            public void endScroll(MotionEvent event) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(event, 0);
                send(TRANSACTION_END_SCROLL, data);
            }

            @Override
            public void openOverlay(int animate, Bundle args) throws RemoteException {
                Parcel data = start();
                data.writeInt(animate);
                data.writeBundle(args);
                send(TRANSACTION_OPEN_OVERLAY, data);
            }

            @Override
            public void closeOverlay(int duration) throws RemoteException {
                Parcel data = start();
                data.writeInt(duration);
                send(TRANSACTION_CLOSE_OVERLAY, data);
            }

            @Override
            public void invoke(int what, Bundle args) throws RemoteException {
                Parcel data = start();
                data.writeInt(what);
                data.writeBundle(args);
                send(TRANSACTION_INVOKE, data);
            }
        }
    }
}
