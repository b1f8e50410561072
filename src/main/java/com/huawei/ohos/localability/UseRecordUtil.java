/*
 * Records a form's use with the bundle manager service over a raw Binder transaction. Temporary
 * forms, and forms without a module name, send only the bundle and ability names under code 81.
 * Other forms must pass Form.isValid and send the bundle, the module and a FormIntent carrying id,
 * name and dimension under code 88. Both paths write the IBundleMgr interface token first, read
 * one int error code from the reply and log it when non-zero. Both recycle their parcels in
 * finally.
 */
package com.huawei.ohos.localability;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.ohos.localability.base.form.BundleManagerProxy;
import com.huawei.ohos.localability.base.form.FormIntent;

class UseRecordUtil {
    private static final String LOG_TAG = "UseRecordUtil";

    /**
     * Transaction codes sent to the bundle manager service. They must match the codes the remote
     * side dispatches on.
     */
    private static final int CMD_ADD_NATIVE_FORM_USE_RECORD = 81;

    private static final int CMD_ADD_FORM_USE_RECORD = 88;

    public static void addUsageRecord(Form curForm) {
        if (curForm == null) {
            Log.e(LOG_TAG, "addUsageRecord error, form is null");
            return;
        }

        // The native record path is chosen for a temporary form, or for a form whose module name
        // is null or empty.
        if (curForm.isTempForm() || TextUtils.isEmpty(curForm.getModuleName())) {
            String bundleName = curForm.getBundleName();
            String abilityName = curForm.getAbilityName();
            // Both names are needed for the native record, so an empty one stops the call before
            // any parcel is taken.
            if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(abilityName)) {
                Log.e(LOG_TAG, "addUsageRecord input param is invalid. ");
                return;
            }

            IBinder bmsProxy = BundleManagerProxy.getBmsProxy();
            if (bmsProxy == null) {
                Log.e(LOG_TAG, "addUsageRecord getBmsProxy return null");
                return;
            }

            // The parcels come from the shared pool. The finally block returns them even on the
            // early return after a failed transact.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("OHOS.AppExecFwk.IBundleMgr");
                data.writeString(bundleName);
                data.writeString(abilityName);
                // A false result from transact means the call was not delivered, so the reply is
                // not read.
                if (!bmsProxy.transact(CMD_ADD_NATIVE_FORM_USE_RECORD, data, reply, 0)) {
                    Log.e(LOG_TAG, "addUsageRecord transact failed");
                    return;
                }
                // The reply carries only an int error code, and 0 means success.
                int errCode = reply.readInt();
                if (errCode != 0) {
                    Log.e(LOG_TAG, "addUsageRecord reply errCode:" + errCode);
                }
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "addUsageRecord occurs exception:" + ex.getMessage());
            } finally {
                data.recycle();
                reply.recycle();
            }
        } else {
            // Form.isValid decides whether the full record is sent. An invalid form returns
            // silently, without logging.
            if (!Form.isValid(curForm)) {
                return;
            }
            IBinder bmsProxy = BundleManagerProxy.getBmsProxy();
            if (bmsProxy == null) {
                Log.e(LOG_TAG, "addUsageRecord getBmsProxy return null");
                return;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("OHOS.AppExecFwk.IBundleMgr");
                data.writeString(curForm.getBundleName());
                data.writeString(curForm.getModuleName());
                Intent intent = new Intent();
                intent.putExtra("ohos.extra.param.key.formIdentity", curForm.getId());
                intent.putExtra("ohos.extra.param.key.formName", curForm.getFormName());
                intent.putExtra("ohos.extra.param.key.formDimension", curForm.getDimension());
                FormIntent formIntent = new FormIntent(intent);
                // The 1 marks a non-null parcelable ahead of the FormIntent, following the usual
                // AIDL layout for parcelable arguments.
                data.writeInt(1);
                formIntent.writeToParcel(data, 0);
                if (!bmsProxy.transact(CMD_ADD_FORM_USE_RECORD, data, reply, 0)) {
                    Log.e(LOG_TAG, "addUsageRecord transact failed");
                    return;
                }
                // Same reply layout as the native path. Only a non-zero code is logged.
                int errCode = reply.readInt();
                if (errCode != 0) {
                    Log.e(LOG_TAG, "addUsageRecord reply errCode:" + errCode);
                }
            } catch (RemoteException ex) {
                Log.e(LOG_TAG, "addUsageRecord occurs exception:" + ex.getMessage());
            } finally {
                data.recycle();
                reply.recycle();
            }
        }
    }
}
