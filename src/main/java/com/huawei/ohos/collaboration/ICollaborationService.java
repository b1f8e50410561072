package com.huawei.ohos.collaboration;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * IPC interface of the multi-device collaboration service.
 */
public interface ICollaborationService extends IInterface {
    /**
     * Enable multi-device collaboration through command string.
     *
     * @param businessId The business id of the multi-device collaboration.
     * @param cmd The command string of the multi-device collaboration. **/
    public int startAppCollaboration(int businessId, String cmd, Bundle params, ICollaborationListener listenerIf) throws RemoteException;

    /**
     * Executes a multi-device collaboration command.
     *
     * @param businessId The business id of the multi-device collaboration.
     * @param cmd The command string of the multi-device collaboration. **/
    public int operate(int businessId, String cmd, Bundle params, ICollaborationNotification listenerIf) throws RemoteException;

    /**
     * Registration status change notification.
     *
     * @param eventType Corresponds to the event type of the business.
     * @param notification Notifications about changes in the incoming state. **/
    public int registerCallback(String cmd, String eventType, ICollaborationNotification notification) throws RemoteException;

    /**
     * Unregisters a status change notification.
     *
     * @param notification The notification to unregister. **/
    public int unregisterCallback(String cmd, ICollaborationNotification notification) throws RemoteException;

    /**
     * Hands JSON data to the service for a cast.
     *
     * @param data The JSON data.
     * @return whether the service took it **/
    public boolean inputJsonDataForCast(String data) throws RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.huawei.ohos.collaboration.ICollaborationService
    {
        /**
         * Converts an IBinder object into a ICollaborationService interface object.
         * If an IBinder object currently in the same process, the return is of its stub; otherwise, the return value is the proxy, that is, the new adapter class that is encapsulated.
         *
         * @param binder Indicates the object of IBinder to be transferred**/
        public static com.huawei.ohos.collaboration.ICollaborationService asInterface(android.os.IBinder binder)
        {
            // A null binder yields null rather than a proxy.
            if ((binder == null)) {
                return null;
            }
            // In the same process the Stub itself is returned and calls skip parceling. Otherwise
            // a Proxy marshals each call.
            android.os.IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.huawei.ohos.collaboration.ICollaborationService))) {
                return ((com.huawei.ohos.collaboration.ICollaborationService)iin);
            }
            return new com.huawei.ohos.collaboration.ICollaborationService.Stub.Proxy(binder);
        }

        private static class Proxy implements ICollaborationService
        {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            /**
             * Enable multi-device collaboration through command string.
             *
             * @param businessId The business id of the multi-device collaboration.
             * @param cmd The command string of the multi-device collaboration. **/
            public int startAppCollaboration(int businessId, java.lang.String cmd, android.os.Bundle params, com.huawei.ohos.collaboration.ICollaborationListener listener) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    // The token must come first, because the receiving side checks it before
                    // reading any arguments.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(businessId);
                    _data.writeString(cmd);
                    // The presence flag, 1 followed by the Bundle or 0 alone, lets the receiver
                    // tell a null Bundle from an empty one.
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    // A null listener is sent as a null binder.
                    _data.writeStrongBinder((((listener != null)) ? (listener.asBinder()) : (null)));
                    // Flags 0 make the call synchronous, waiting for _reply.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_startAppCollaboration, _data, _reply, 0);
                    // When transact reports the code as unhandled and a default implementation is
                    // set, the call is delegated to it. The finally block still recycles both
                    // parcels.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().startAppCollaboration(businessId, cmd, params, listener);
                    }
                    // Rethrows any exception the service wrote before the int result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Executes a multi-device collaboration command.
             *
             * @param businessId The business id of the multi-device collaboration.
             * @param cmd The command string of the multi-device collaboration. **/
            public int operate(int businessId, java.lang.String cmd, android.os.Bundle params, com.huawei.ohos.collaboration.ICollaborationNotification listenerIf) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(businessId);
                    _data.writeString(cmd);
                    // The same presence-flag convention as startAppCollaboration: 1 followed by
                    // the Bundle, or 0 alone.
                    if ((params != null)) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    }
                    else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder((((listenerIf != null)) ? (listenerIf.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_operate, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().operate(businessId, cmd, params, listenerIf);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Registration status change notification.
             *
             * @param eventType Corresponds to the event type of the business.
             * @param notification Notifications about changes in the incoming state. **/
            public int registerCallback(java.lang.String cmd, java.lang.String eventType, com.huawei.ohos.collaboration.ICollaborationNotification notification) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as cmd, eventType, then the notification binder. The service must
                    // read them in this order.
                    _data.writeString(cmd);
                    _data.writeString(eventType);
                    _data.writeStrongBinder((((notification != null)) ? (notification.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().registerCallback(cmd, eventType, notification);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Unregisters a status change notification.
             *
             * @param notification The notification to unregister. **/
            public int unregisterCallback(java.lang.String cmd, com.huawei.ohos.collaboration.ICollaborationNotification notification) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written as cmd, then the notification binder. A null notification goes out
                    // as a null binder.
                    _data.writeString(cmd);
                    _data.writeStrongBinder((((notification != null)) ? (notification.asBinder()) : (null)));
                    boolean _status = mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().unregisterCallback(cmd, notification);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Hands JSON data to the service for a cast.
             *
             * @param data The JSON data. **/
            public boolean inputJsonDataForCast(java.lang.String data) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(data);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_inputJsonDataForCast, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().inputJsonDataForCast(data);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Null unless assigned. It is consulted only when transact returns false.
             */
            public static com.huawei.ohos.collaboration.ICollaborationService sDefaultImpl;
        }
        /**
         * Offsets 5 to 9 from FIRST_CALL_TRANSACTION must equal the codes the service dispatches
         * on, or calls reach the wrong method.
         */
        static final int TRANSACTION_startAppCollaboration = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_operate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_registerCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_unregisterCallback = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_inputJsonDataForCast = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);

        public static com.huawei.ohos.collaboration.ICollaborationService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    static final String DESCRIPTOR = "com.huawei.ohos.collaboration.ICollaborationService";
}
