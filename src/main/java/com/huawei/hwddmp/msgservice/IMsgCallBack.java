/*
 * Defines a callback that delivers a JSON string, along with the Binder plumbing to invoke it
 * across processes. Stub is the receiving side: it unmarshals the string in onTransact and calls
 * onMsgCallBack on the local implementation. Proxy is the calling side: it marshals the string,
 * sends it with transact and waits for the reply so that a remote exception is rethrown.
 * asInterface picks the local object when caller and callee share a process and otherwise wraps
 * the binder in a Proxy. A process-wide default implementation can stand in when a transaction is
 * not handled.
 */
package com.huawei.hwddmp.msgservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 消息回调接口
 */
public interface IMsgCallBack extends IInterface {
    /**
     * 消息回调
     *
     * @param jsonMsgValue 回调的Json
     * @throws RemoteException ipc异常
     */
    void onMsgCallBack(String jsonMsgValue) throws RemoteException;

    abstract class Stub extends Binder implements IMsgCallBack {

        /**
         * Transaction codes start at FIRST_CALL_TRANSACTION. The value must match on both sides of
         * the call, so adding methods means appending new codes rather than renumbering.
         */
        static final int TRANSACTION_onMsgCallBack = (Binder.FIRST_CALL_TRANSACTION + 0);
        /**
         * Proxy writes this string as the interface token, and onTransact checks it with
         * enforceInterface. A mismatch makes the incoming call fail.
         */
        private static final String DESCRIPTOR = "com.huawei.hwddmp.msgservice.IMsgCallBack";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 接口代理转换
         * @param obj 远端Binder对象
         * @return IMsgCallBack 接口
         */
        public static IMsgCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // If obj is this process's own Stub, queryLocalInterface returns it and calls go
            // direct without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IMsgCallBack)) {
                return ((IMsgCallBack) iin);
            }

            return new IMsgCallBack.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onMsgCallBack: {
                    // Rejects a parcel whose interface token is not DESCRIPTOR before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onMsgCallBack(_arg0);
                    // Writing the no-exception marker lets Proxy's readException return normally.
                    // Any unknown code skips the switch and falls through to Binder's default
                    // handling.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMsgCallBack {
            public static IMsgCallBack sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * 消息回调
             *
             * @param jsonMsgValue 回调的Json
             * @throws RemoteException ipc异常
             */
            @Override
            public void onMsgCallBack(String jsonMsgValue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(jsonMsgValue);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMsgCallBack, data, reply, 0);
                    // transact returns false when the remote side does not handle the code. In
                    // that case the call is routed to the default implementation, if one is set,
                    // and the reply is never read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onMsgCallBack(jsonMsgValue);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    // Both parcels come from the Parcel pool and are recycled in finally on every
                    // exit path, including the default-implementation return and thrown
                    // exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }


        /**
         * Can be set once per process. A second call with a default already set throws, while
         * passing null returns false and leaves it unset.
         */
        public static boolean setDefaultImpl(IMsgCallBack impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMsgCallBack getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation with no binder.
     */
    class Default implements IMsgCallBack {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onMsgCallBack(String jsonMsgValue) throws RemoteException {
        }
    }

}
