/*
 * Shows one confirm/cancel dialog for a peer-to-peer business conflict and closes it when the
 * screen or device that raised it goes away. The shared instance tracks at most one dialog:
 * showDialog cancels any showing dialog before building a new one, whose message is chosen from
 * the service type. The hooks onOverviewExit, onDeviceListExit, onDestroy and onDeviceRemoved all
 * end in cancelDialog. The two exit hooks skip it for dialog type 1. Confirm calls the callback's
 * onConfirm, while the negative button or a cancel calls onCancel.
 */
package com.huawei.android.launcher.devices;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.superrecents.move.ConflictCallback;
import com.huawei.android.launcher.utils.Logger;

/**
 * business conflict dialog. some p2p conflicts will happened,which need to confirm or cancel.
 *
 */
public final class P2pBusinessConflict {
    private static final String TAG = "P2pBusinessConflict";

    /**
     * Holds the most recent dialog, and the reference is kept after the dialog closes.
     * cancelDialog therefore checks isShowing, not just null.
     */
    private AlertDialog mAlertDialog;

    /**
     * Holds the type of the last dialog shown, which stays set until the next showDialog. Type 1
     * survives overview and device list exits.
     */
    private int mConflictDialogType;

    /**
     * The device the current dialog concerns, compared against in onDeviceRemoved.
     */
    private String mTargetDeviceId;

    private P2pBusinessConflict() {
    }

    public static P2pBusinessConflict getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Show P2p business conflict dialog
     *
     * @param context Context
     * @param type conflict dialog type, type 1 keeps the dialog when overview or device list exits
     * @param targetDeviceId target device id
     * @param serviceType service type
     * @param conflictCallback callback concerned
     * @return true dialog is showed successfully
     */
    public boolean showDialog(Context context, int type, String targetDeviceId, String serviceType,
        ConflictCallback conflictCallback) {
        if (context == null || TextUtils.isEmpty(targetDeviceId) || TextUtils.isEmpty(serviceType)) {
            Logger.warn(TAG, "showDialog: invalid argument");
            return false;
        }
        // Cancelling the old dialog first fires its cancel listener, so the previous caller's
        // callback receives onCancel before the fields are replaced.
        cancelDialog();
        mConflictDialogType = type;
        mTargetDeviceId = targetDeviceId;
        mAlertDialog = createConflictDialog(context, serviceType, conflictCallback);
        mAlertDialog.show();
        Logger.info(TAG, "show P2p conflict Dialog");
        // Returns whether show actually left the dialog on screen instead of assuming it did.
        return mAlertDialog.isShowing();
    }

    /**
     * when overview destroy to cancel dialog
     */
    public void onDestroy() {
        cancelDialog();
    }

    /**
     * when overview exits to cancel dialog
     */
    public void onOverviewExit() {
        if (mConflictDialogType != 1) {
            cancelDialog();
        }
    }

    /**
     * when device list exit to cancel dialog
     */
    public void onDeviceListExit() {
        if (mConflictDialogType != 1) {
            cancelDialog();
        }
    }

    /**
     * when target device removed, cancel dialog
     *
     * @param disconnectedDevice disconnected device
     */
    public void onDeviceRemoved(String disconnectedDevice) {
        if (TextUtils.isEmpty(disconnectedDevice)) {
            Logger.warn(TAG, "onDeviceOffline: invalid deviceId");
            return;
        }
        // Only removal of the dialog's own target device closes it; other devices going away leave
        // it open.
        if (disconnectedDevice.equals(mTargetDeviceId)) {
            cancelDialog();
        }
    }

    private void cancelDialog() {
        if (mAlertDialog == null || !mAlertDialog.isShowing()) {
            return;
        }
        // Uses cancel rather than dismiss so the cancel listener runs and the callback receives
        // onCancel.
        mAlertDialog.cancel();
    }

    private static AlertDialog createConflictDialog(Context context, String serviceType,
        ConflictCallback conflictCallback) {
        AlertDialog alertDialog = new AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.business_conflict_title))
            .setMessage(getConflictMessage(context, serviceType))
            .setPositiveButton(R.string.confirm, (dialog, which) -> {
                Logger.info(TAG, "onClick: positive");
                if (conflictCallback != null) {
                    conflictCallback.onConfirm();
                }
            })
            .setNegativeButton(R.string.cancel, (dialog, which) -> {
                Logger.info(TAG, "onClick: negative");
                if (conflictCallback != null) {
                    conflictCallback.onCancel();
                }
            })
            .setOnCancelListener(dialog -> {
                Logger.info(TAG, "onClick: cancel");
                if (conflictCallback != null) {
                    conflictCallback.onCancel();
                }
            })
            .create();
        // A back press cancels the dialog and so reaches onCancel. Taps outside the dialog are
        // ignored, so it closes only through a button, back, or cancelDialog.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    private static String getConflictMessage(Context context, String serviceType) {
        Logger.info(TAG, "getConflictMessage: serviceType " + serviceType);
        if (TextUtils.isEmpty(serviceType)) {
            return context.getString(R.string.business_conflict_other);
        }
        // Several service types share one message: for example, "DLNA_OVER_P2P" and "MIRACAST"
        // both give the cast text. An unlisted type falls through to the generic message, as an
        // empty one does above.
        switch (serviceType) {
            case "DLNA_OVER_LAN":
            case "DLNA_OVER_P2P":
            case "MIRACAST":
            case "DmsdpTvCollaboration":
            case "CASTPLUS":
                return context.getString(R.string.business_conflict_cast);
            case "SmartBookCollaboration":
            case "PhonePcCollaboration":
                return context.getString(R.string.business_conflict_pc_collaboration);
            case "PCPadCollaboration":
            case "PhonePadCollaboration":
                return context.getString(R.string.business_conflict_pad_collaboration);
            case "BluetoothHeadset":
                return context.getString(R.string.business_conflict_bluetooth_headset);
            case "HiCall":
                return context.getString(R.string.business_conflict_call_transfer);
            case "TaskCenterContinue":
                return context.getString(R.string.business_conflict_task_hop);
            case "TaskCenterSync":
                return context.getString(R.string.business_conflict_task_view);
            case "DistributedCamera":
            case "DistributedCameraSink":
                return context.getString(R.string.business_conflict_distribute_camera);
            case "WirelessSoundBox":
                return context.getString(R.string.business_conflict_cast_audio);
            default:
                return context.getString(R.string.business_conflict_other);
        }
    }

    /**
     * The holder class creates the instance lazily on the first getInstance call, and JVM class
     * initialization ensures it is created only once.
     */
    private static class InstanceHolder {
        private static final P2pBusinessConflict INSTANCE = new P2pBusinessConflict();
    }
}
