/*
 * Defines the Binder interface the shell uses to drive the service: mini shell lifecycle, surface
 * creation and changes, touch and key input, pause and resume, task description rebuilding, cast
 * reconnect and event subscription. Stub.onTransact checks a permission first, then tries two
 * dispatch switches, then falls back to Binder. Each handler enforces the interface token and
 * reads arguments in a fixed order. It then calls the abstract method and writes the no-exception
 * header, followed by any result.
 */
package com.huawei.android.launcher.ipc;

import android.app.ActivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

public interface IShellToServiceInterface extends IInterface {
    /**
     * send touch event.
     *
     * @param id miniShell id
     * @param event touch event
     * @throws RemoteException if error occurs.
     */
    void touchEventReceived(int id, MotionEvent event) throws RemoteException;

    /**
     * send key event.
     *
     * @param id miniShell id
     * @param event key event
     * @throws RemoteException if error occurs.
     */
    void keyEventReceived(int id, KeyEvent event) throws RemoteException;

    /**
     * create miniShell.
     *
     * @param id miniShell id
     * @param touch touch binder for remote touch event sending
     * @throws RemoteException if error occurs.
     */
    void shellCreated(int id, IBinder touch) throws RemoteException;

    /**
     * create provider surface.
     *
     * @param id miniShell id
     * @param surface surface
     * @param extra Bundle
     * @throws RemoteException if error occurs.
     */
    void surfaceCreated(int id, Surface surface, Bundle extra) throws RemoteException;

    /**
     * create provider surface.
     *
     * @param id miniShell id
     * @param surface surface
     * @param extra Bundle
     * @throws RemoteException if error occurs.
     */
    void superLauncherSurfaceCreated(int id, Surface surface, Bundle extra) throws RemoteException;
    /**
     * surface size changed.
     *
     * @param id miniShell id
     * @param orientation changed orientation
     * @param width changed surface width
     * @param height changed surface height
     * @throws RemoteException if error occurs.
     */
    void surfaceChanged(int id, int orientation, int width, int height) throws RemoteException;

    /**
     * surface changed.
     *
     * @param id miniShell id
     * @param extra extra bundle
     * @throws RemoteException if error occurs.
     */
    void superLauncherSurfaceChanged(int id, Bundle extra) throws RemoteException;

    /**
     * destroy miniShell.
     *
     * @param id miniShell id
     * @throws RemoteException if error occurs.
     */
    void shellDestroyed(int id) throws RemoteException;

    /**
     * destroy provider surface.
     *
     * @param id miniShell id
     * @throws RemoteException if error occurs.
     */
    void surfaceDestroyed(int id) throws RemoteException;

    /**
     * pause miniShell.
     *
     * @param id miniShell id
     * @throws RemoteException if error occurs.
     */
    void pause(int id) throws RemoteException;

    /**
     * resume miniShell.
     *
     * @param id miniShell id
     * @throws RemoteException if error occurs.
     */
    void resume(int id) throws RemoteException;

    /**
     * Rebuild TaskDescription.
     *
     * @param taskDescription TaskDescription
     * @param name application name
     * @return ActivityManager.TaskDescription
     * @throws RemoteException if error occurs.
     */
    ActivityManager.TaskDescription rebuildTaskDescription(ActivityManager.TaskDescription taskDescription,
            String name) throws RemoteException;

    /**
     * reconnectCast
     *
     * @param id miniShell id
     * @param cast cast parameter
     * @return result
     * @throws RemoteException if error occurs.
     */
    boolean reconnectCast(int id, boolean cast) throws RemoteException;

    /**
     * subscribeSuperLauncherEvent
     *
     * @param extra Bundle
     * @throws RemoteException if error occurs.
     */
    void subscribeSuperLauncherEvent(Bundle extra) throws RemoteException;

    /**
     * Implements IShellPermissionCheck, whose default refuses everything; a subclass must override
     * isPermissionGranted or every transaction is rejected.
     */
    abstract class Stub extends Binder implements IShellToServiceInterface, IShellPermissionCheck {
        public Stub() {
            // Attaching under the descriptor makes queryLocalInterface return this object for
            // in-process callers.
            attachInterface(this, INTERFACE_DESCRIPTOR);
        }

        /**
         * Used only as the log tag.
         */
        private static final String ISTSINTERFACE_DESCRIPTOR = "IShellToServiceInterface";

        static final String INTERFACE_DESCRIPTOR =
                "com.huawei.ohos.hiwindow.windowshell.serviceshellinteraction.IShellToServiceInterface";

        /**
         * Permission passed to isPermissionGranted before any dispatch.
         */
        private static final String MULTIWINDOW_PERMISSION = "ohos.permission.multiwindow.HIWINDOW";

        /**
         * Transaction codes 1 to 14 must match the numbers the sending side uses.
         */
        static final int TRANSACTION_shellCreated = 1;

        static final int TRANSACTION_surfaceCreated = 2;

        static final int TRANSACTION_surfaceChanged = 3;

        static final int TRANSACTION_surfaceDestroyed = 4;

        static final int TRANSACTION_touchEventReceived = 5;

        static final int TRANSACTION_keyEventReceived = 6;

        static final int TRANSACTION_pauseShell = 7;

        static final int TRANSACTION_resumeShell = 8;

        static final int TRANSACTION_shellDestroyed = 9;

        static final int TRANSACTION_rebuildTaskDescription = 10;

        static final int TRANSACTION_reconnectCast = 11;

        static final int TRANSACTION_superLauncherSurfaceCreated = 12;

        static final int TRANSACTION_superLauncherSurfaceChangedInStub = 13;

        static final int TRANSACTION_subscribeSuperLauncherEvent = 14;

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // A denied check returns false, which Binder treats as an unhandled code; this applies
            // even to INTERFACE_TRANSACTION.
            if (!isPermissionGranted(MULTIWINDOW_PERMISSION)) {
                Log.e(ISTSINTERFACE_DESCRIPTOR, "onTransact permission check failed!");
                return false;
            }
            // Short-circuits in order. onTransactOne owns the interface query and codes 1, 2, 3,
            // 4, 12 and 13. onTransactTwo owns codes 5 to 11 and 14. Each returns false for codes
            // it does not own, so unknown codes reach Binder.onTransact.
            return (onTransactOne(code, data, reply) || onTransactTwo(code, data, reply)
                    || super.onTransact(code, data, reply, flags));
        }

        private boolean onTransactOne(int code, Parcel data, Parcel reply) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the interface query with the descriptor; no token is enforced for
                    // this code.
                    reply.writeString(INTERFACE_DESCRIPTOR);
                    return true;

                case TRANSACTION_shellCreated:
                    return shellCreatedInStub(data, reply);

                case TRANSACTION_surfaceCreated:
                    return surfaceCreatedInStub(data, reply);

                case TRANSACTION_superLauncherSurfaceCreated:
                    return superLauncherSurfaceCreatedInStub(data, reply);

                case TRANSACTION_surfaceChanged:
                    return surfaceChangedInStub(data, reply);

                case TRANSACTION_superLauncherSurfaceChangedInStub:
                    return superLauncherSurfaceChangedInStub(data, reply);

                case TRANSACTION_surfaceDestroyed:
                    return surfaceDestroyedInStub(data, reply);

                default:
                    return false;
            }
        }

        private boolean onTransactTwo(int code, Parcel data, Parcel reply) throws RemoteException {
            switch (code) {
                case TRANSACTION_touchEventReceived:
                    return touchEventReceivedInStub(data, reply);

                case TRANSACTION_keyEventReceived:
                    return keyEventReceivedInStub(data, reply);

                case TRANSACTION_pauseShell:
                    return pauseInStub(data, reply);

                case TRANSACTION_resumeShell:
                    return resumeInStub(data, reply);

                case TRANSACTION_shellDestroyed:
                    return shellDestroyedInStub(data, reply);

                case TRANSACTION_rebuildTaskDescription:
                    return rebuildTaskDescriptionInStub(data, reply);

                case TRANSACTION_reconnectCast:
                    return reconnectCastStub(data, reply);

                case TRANSACTION_subscribeSuperLauncherEvent:
                    return subscribeSuperLauncherEventStub(data, reply);

                default:
                    return false;
            }
        }

        private boolean shellCreatedInStub(Parcel data, Parcel reply) throws RemoteException {
            // enforceInterface throws SecurityException when the caller's token does not match
            // this descriptor.
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            // The binder may be null if the caller wrote none.
            IBinder token = data.readStrongBinder();
            this.shellCreated(id, token);
            // The no-exception header is written only after the call returns, so success is
            // reported only when the implementation finished.
            reply.writeNoException();
            return true;
        }

        private boolean surfaceCreatedInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            Surface surface;
            // A leading int flags whether a Surface follows; 0 delivers null. The caller must
            // write the same flag.
            if (data.readInt() != 0) {
                surface = Surface.CREATOR.createFromParcel(data);
            } else {
                surface = null;
            }
            // Four ints follow the surface in the order width, height, densityDpi, orientation.
            // They are repacked into a Bundle under those key names, which implementations read
            // from extra.
            int width = data.readInt();
            int height = data.readInt();
            int densityDpi = data.readInt();
            int orientation = data.readInt();
            Bundle windowInfo = new Bundle();
            windowInfo.putInt("width", width);
            windowInfo.putInt("height", height);
            windowInfo.putInt("densityDpi", densityDpi);
            windowInfo.putInt("orientation", orientation);
            this.surfaceCreated(id, surface, windowInfo);
            reply.writeNoException();
            return true;
        }

        private boolean superLauncherSurfaceCreatedInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            Surface surface;
            if (data.readInt() != 0) {
                surface = Surface.CREATOR.createFromParcel(data);
            } else {
                surface = null;
            }
            // Unlike surfaceCreated, the window info arrives as a ready-made Bundle.
            Bundle windowInfo = data.readBundle();
            this.superLauncherSurfaceCreated(id, surface, windowInfo);
            reply.writeNoException();
            return true;
        }

        private boolean surfaceChangedInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            // Order here is orientation, width, height, which differs from surfaceCreated; the
            // caller must match it.
            int orientation = data.readInt();
            int width = data.readInt();
            int height = data.readInt();
            this.surfaceChanged(id, orientation, width, height);
            reply.writeNoException();
            return true;
        }

        private boolean superLauncherSurfaceChangedInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            Bundle windowInfo = data.readBundle();
            this.superLauncherSurfaceChanged(id, windowInfo);
            reply.writeNoException();
            return true;
        }

        private boolean surfaceDestroyedInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            this.surfaceDestroyed(id);
            reply.writeNoException();
            return true;
        }

        private boolean touchEventReceivedInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            MotionEvent event;
            // Same null flag scheme as the surface: nonzero means a MotionEvent follows.
            if (data.readInt() != 0) {
                event = MotionEvent.CREATOR.createFromParcel(data);
            } else {
                event = null;
            }
            this.touchEventReceived(id, event);
            reply.writeNoException();
            return true;
        }

        private boolean keyEventReceivedInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            KeyEvent event;
            // Nonzero flag means a KeyEvent follows, 0 delivers null.
            if (data.readInt() != 0) {
                event = KeyEvent.CREATOR.createFromParcel(data);
            } else {
                event = null;
            }
            this.keyEventReceived(id, event);
            reply.writeNoException();
            return true;
        }

        private boolean pauseInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            this.pause(id);
            reply.writeNoException();
            return true;
        }

        private boolean resumeInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            this.resume(id);
            reply.writeNoException();
            return true;
        }

        private boolean shellDestroyedInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            this.shellDestroyed(id);
            reply.writeNoException();
            return true;
        }

        private boolean rebuildTaskDescriptionInStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            ActivityManager.TaskDescription taskDescription;
            // Nonzero flag means a TaskDescription follows; the name string is read after it.
            if (data.readInt() != 0) {
                taskDescription = ActivityManager.TaskDescription.CREATOR.createFromParcel(data);
            } else {
                taskDescription = null;
            }
            String name = data.readString();
            // The returned description replaces the incoming one in the same variable.
            taskDescription = this.rebuildTaskDescription(taskDescription, name);
            reply.writeNoException();
            // The reply mirrors the request scheme: 1 plus the parcelled description, or 0 for
            // null. It is written after the exception header, which the caller reads first.
            if (taskDescription != null) {
                reply.writeInt(1);
                taskDescription.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }

        private boolean reconnectCastStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            int id = data.readInt();
            // The boolean is read right after the id.
            boolean cast = data.readBoolean();
            boolean result = this.reconnectCast(id, cast);
            reply.writeNoException();
            // The boolean result follows the no-exception header, so the caller reads the
            // exception state before the result.
            reply.writeBoolean(result);
            return true;
        }

        private boolean subscribeSuperLauncherEventStub(Parcel data, Parcel reply) throws RemoteException {
            data.enforceInterface(INTERFACE_DESCRIPTOR);
            // The subscription arrives as a single Bundle with no id.
            Bundle bundle = data.readBundle();
            subscribeSuperLauncherEvent(bundle);
            reply.writeNoException();
            return true;
        }
    }
}
