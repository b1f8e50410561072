/*
 * Declares the call that sends a JSON message to a device, with a callback for the asynchronous
 * result, and the Binder classes that carry it between processes. Proxy writes the token, device
 * id, JSON text and the callback's binder, sends them, then reads a possible exception and the int
 * result. Stub's onTransact reads the same values in the same order and turns the binder back into
 * an IMsgCallBack. It then returns the result of sendMsg to the caller. asInterface chooses
 * between the local object and a Proxy, and a settable default implementation is used when the
 * remote end does not handle the call.
 */
package com.huawei.hwddmp.msgservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 消息发送服务接口
 */
public interface IMsgService extends IInterface {
    /**
     * 发送消息接口
     *
     * @param deviceID 设备ID
     * @param jsonMsgValue 发送的Json
     * @param msgCallBack 异步回调
     * @return int 发送结果
     * @throws RemoteException ipc异常
     */
    int sendMsg(String deviceID, String jsonMsgValue, IMsgCallBack msgCallBack) throws RemoteException;

    abstract class Stub extends Binder implements IMsgService
    {

        /**
         * The only transaction code, which Proxy and Stub must agree on just as they agree on
         * DESCRIPTOR.
         */
        static final int TRANSACTION_sendMsg = (Binder.FIRST_CALL_TRANSACTION + 0);
        private static final String DESCRIPTOR = "com.huawei.hwddmp.msgservice.IMsgService";
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * 接口代理转换
         * @param obj 远端Binder对象
         * @return IMsgService 接口
         */
        public static IMsgService asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // A non-null local interface means obj is a Stub in this process, so it is used
            // directly instead of through a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && (iin instanceof IMsgService))
            {
                return ((IMsgService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_sendMsg:
                {
                    // The token is checked before any argument is read, so a parcel meant for
                    // another interface is refused.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    IMsgCallBack _arg3;
                    // A null binder sent for a missing callback comes back as null, because
                    // asInterface returns null for null input. sendMsg can therefore receive a
                    // null callback.
                    _arg3 = IMsgCallBack.Stub.asInterface(data.readStrongBinder());
                    int _result = this.sendMsg(_arg0, _arg1, _arg3);
                    // The reply holds the no-exception marker followed by the int result, the
                    // order in which Proxy reads them.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMsgService
        {
            public static IMsgService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            /**
             * 发送消息接口
             *
             * @param deviceID 设备ID
             * @param jsonMsgValue 发送的Json
             * @param msgCallBack 异步回调
             * @return int 发送结果
             * @throws RemoteException ipc异常
             */
            @Override
            public int sendMsg(String deviceID, String jsonMsgValue, IMsgCallBack msgCallBack) throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int _result;
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceID);
                    data.writeString(jsonMsgValue);
                    // The callback travels as a binder reference rather than as data. null is
                    // written when there is no callback, so the argument layout stays the same.
                    data.writeStrongBinder((((msgCallBack != null)) ? (msgCallBack.asBinder()) : (null)));
                    // With flags 0 the call is synchronous, and the thread waits for the remote
                    // sendMsg to return its result.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_sendMsg, data, reply, 0);
                    // If the remote did not handle the transaction and a default is set, the
                    // default's result is returned and the reply is never read.
                    if (!_status && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().sendMsg(deviceID, jsonMsgValue, msgCallBack);
                    }
                    // Rethrows an exception reported by the remote side before the result int is
                    // read.
                    reply.readException();
                    _result = reply.readInt();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
        }


        /**
         * Allows one default per process. A second call throws IllegalStateException, and a null
         * argument is rejected by returning false.
         */
        public static boolean setDefaultImpl(IMsgService impl)
        {
            if (Proxy.sDefaultImpl != null)
            {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null)
            {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IMsgService getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    class Default implements IMsgService
    {

        /**
         * 发送消息接口
         *
         * @param deviceID 设备ID
         * @param jsonMsgValue 发送的Json
         * @param msgCallBack 异步回调
         * @return int 发送结果
         * @throws RemoteException ipc异常
         */
        @Override
        public int sendMsg(String deviceID, String jsonMsgValue, IMsgCallBack msgCallBack) throws RemoteException
        {
            // Sends nothing and always reports 0.
            return 0;
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }
}
