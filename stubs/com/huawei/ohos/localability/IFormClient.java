/*
 * Stand-in for com.huawei.ohos.localability.IFormClient (HarmonyOS form client library): the binder
 * interface through which the form manager service calls a form host. The stub reads each call from
 * the transaction and hands it to the host's implementation.
 */
package com.huawei.ohos.localability;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

interface IFormClient extends IInterface {
    String DESCRIPTOR = "OHOS.AppExecFwk.IFormClient";

    int TRANSACTION_ON_ACQUIRED = 1;
    int TRANSACTION_ON_UPDATE = 2;
    int TRANSACTION_ON_UNINSTALL = 3;
    int TRANSACTION_ON_PROVIDER_FORM_REQUEST = 4;
    int TRANSACTION_ON_ERROR = 5;
    int TRANSACTION_ON_ADD_FORM = 6;
    int TRANSACTION_ON_DELETE_FORM = 7;

    int onAddForm(List<Intent> intents, int formSource);

    int onDeleteForm(List<Long> formIds);

    void onAcquired(Form form);

    void onUpdate(Form form);

    void onProviderFormRequest(Intent intent, int formStateType);

    void onUninstallForms(List<Long> formIds);

    void onError(int errorCode, String errorMessage);

    /**
     * The receiving side of IFormClient.
     */
    abstract class AbilityIFormClientStub extends Binder implements IFormClient {
        protected AbilityIFormClientStub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < TRANSACTION_ON_ACQUIRED || code > TRANSACTION_ON_DELETE_FORM) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_ON_ACQUIRED:
                    onAcquired(readForm(data));
                    break;
                case TRANSACTION_ON_UPDATE:
                    onUpdate(readForm(data));
                    break;
                case TRANSACTION_ON_UNINSTALL:
                    onUninstallForms(readIds(data));
                    break;
                case TRANSACTION_ON_PROVIDER_FORM_REQUEST:
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    onProviderFormRequest(intent, data.readInt());
                    break;
                case TRANSACTION_ON_ERROR:
                    onError(data.readInt(), data.readString());
                    break;
                case TRANSACTION_ON_ADD_FORM:
                    List<Intent> intents = data.createTypedArrayList(Intent.CREATOR);
                    int result = onAddForm(intents, data.readInt());
                    writeResult(reply, result);
                    break;
                default:
                    writeResult(reply, onDeleteForm(readIds(data)));
                    break;
            }
            return true;
        }

        private static Form readForm(Parcel data) {
            return data.readInt() != 0 ? Form.PARCEL_CREATOR.createFromParcel(data) : null;
        }

        private static List<Long> readIds(Parcel data) {
            int size = data.readInt();
            if (size < 0) {
                return null;
            }
            List<Long> ids = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                ids.add(data.readLong());
            }
            return ids;
        }

        private static void writeResult(Parcel reply, int result) {
            if (reply != null) {
                reply.writeNoException();
                reply.writeInt(result);
            }
        }
    }
}
