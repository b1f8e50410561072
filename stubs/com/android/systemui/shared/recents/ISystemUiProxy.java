/*
 * Stand-in for the system UI's binder interface com.android.systemui.shared.recents.ISystemUiProxy (not
 * served by any registry). The system UI process implements it (Stub) and hands its binder to the
 * launcher's overview service, which calls it through Proxy. Only the calls the launcher makes are here.
 */
package com.android.systemui.shared.recents;

import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemUiProxy extends IInterface {
    String DESCRIPTOR = "com.android.systemui.shared.recents.ISystemUiProxy";

    Rect getNonMinimizedSplitScreenSecondaryBounds() throws RemoteException;

    void setBackoffAnimationParams(Bundle params, boolean isEnable) throws RemoteException;

    void notifyCapsuleAnimationInLauncherEnd() throws RemoteException;

    void notifyCapsuleAnimationReverse() throws RemoteException;

    void updateFullScreenButton(boolean isDarkTheme) throws RemoteException;

    void startScreenPinning(int taskId) throws RemoteException;

    void stopScreenPinning() throws RemoteException;

    /** The system UI's side: receives the calls, one transaction code a method in the order above. */
    abstract class Stub extends Binder implements ISystemUiProxy {
        static final int BOUNDS = FIRST_CALL_TRANSACTION;
        static final int BACKOFF = FIRST_CALL_TRANSACTION + 1;
        static final int CAPSULE_END = FIRST_CALL_TRANSACTION + 2;
        static final int CAPSULE_REVERSE = FIRST_CALL_TRANSACTION + 3;
        static final int FULL_SCREEN_BUTTON = FIRST_CALL_TRANSACTION + 4;
        static final int START_PINNING = FIRST_CALL_TRANSACTION + 5;
        static final int STOP_PINNING = FIRST_CALL_TRANSACTION + 6;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The caller's view of the system UI's binder: the local object in one process, else a proxy. */
        public static ISystemUiProxy asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISystemUiProxy ? (ISystemUiProxy) local : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < BOUNDS || code > STOP_PINNING) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case BOUNDS:
                    Rect bounds = getNonMinimizedSplitScreenSecondaryBounds();
                    reply.writeNoException();
                    reply.writeTypedObject(bounds, 0);
                    return true;
                case BACKOFF:
                    setBackoffAnimationParams(data.readBundle(getClass().getClassLoader()), data.readInt() != 0);
                    break;
                case CAPSULE_END:
                    notifyCapsuleAnimationInLauncherEnd();
                    break;
                case CAPSULE_REVERSE:
                    notifyCapsuleAnimationReverse();
                    break;
                case FULL_SCREEN_BUTTON:
                    updateFullScreenButton(data.readInt() != 0);
                    break;
                case START_PINNING:
                    startScreenPinning(data.readInt());
                    break;
                default:
                    stopScreenPinning();
                    break;
            }
            reply.writeNoException();
            return true;
        }

        private static final class Proxy implements ISystemUiProxy {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel args() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public Rect getNonMinimizedSplitScreenSecondaryBounds() throws RemoteException {
                Parcel reply = call(BOUNDS, args());
                Rect bounds = reply.readTypedObject(Rect.CREATOR);
                reply.recycle();
                return bounds;
            }

            @Override
            public void setBackoffAnimationParams(Bundle params, boolean isEnable) throws RemoteException {
                Parcel data = args();
                data.writeBundle(params);
                data.writeInt(isEnable ? 1 : 0);
                call(BACKOFF, data).recycle();
            }

            @Override
            public void notifyCapsuleAnimationInLauncherEnd() throws RemoteException {
                call(CAPSULE_END, args()).recycle();
            }

            @Override
            public void notifyCapsuleAnimationReverse() throws RemoteException {
                call(CAPSULE_REVERSE, args()).recycle();
            }

            @Override
            public void updateFullScreenButton(boolean isDarkTheme) throws RemoteException {
                Parcel data = args();
                data.writeInt(isDarkTheme ? 1 : 0);
                call(FULL_SCREEN_BUTTON, data).recycle();
            }

            @Override
            public void startScreenPinning(int taskId) throws RemoteException {
                Parcel data = args();
                data.writeInt(taskId);
                call(START_PINNING, data).recycle();
            }

            @Override
            public void stopScreenPinning() throws RemoteException {
                call(STOP_PINNING, args()).recycle();
            }
        }
    }
}
