/*
 * Reacts to device selection in the device row by switching what the recents view shows. It
 * toggles the operate area and bottom notice, hides the current tasks, then asks
 * SuperRecentsManager to select the device with a tag. Results of starting a sync arrive through
 * the success, failure and conflict callbacks. Each is dropped unless it concerns the currently
 * selected remote device, and conflicts must also carry the current tag. Surviving results are
 * posted to the recents view, which either reloads tasks or shows a failed state. The selection
 * starts as the local device.
 */
package com.huawei.android.launcher.devices;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.superrecents.move.ConflictCallback;
import com.huawei.android.launcher.utils.Logger;

public class DeviceSelectedListenerImpl implements DeviceSelectedListener {
    /**
     * Log tag, taken from the simple class name.
     */
    private static final String TAG = DeviceSelectedListenerImpl.class.getSimpleName();

    // 选中设备时启动同步的记录，用来区分用户的多次选中操作
    private final SelectDeviceTag mSelectDeviceTag = new SelectDeviceTag();

    // 当前选中的设备
    private EnhancedDeviceBasicInfo mSelectedDevice;

    private RecentsView<? extends Activity> mRecentsView;

    // 操作区域，仅在选中本端设备时显示
    private View mOperateArea;

    // 底部提示文字，仅在选中对端设备时显示
    private View mBottomNotifyText;

    // 对端同步记录
    private DeviceSyncRecord mDeviceSyncRecord;

    /**
     * 构造方法
     *
     * @param recentsView      recentsView
     * @param operateArea      operateArea
     * @param bottomNotifyText bottomNotifyText
     * @param syncRecord       syncRecord
     */
    public DeviceSelectedListenerImpl(RecentsView<? extends Activity> recentsView, View operateArea,
                                      View bottomNotifyText, DeviceSyncRecord syncRecord) {
        // Starting from the local device means the first local selection is treated as unchanged
        // and skipped.
        mSelectedDevice = RecentsModel.getLocalDeviceInfo();
        mRecentsView = recentsView;
        mOperateArea = operateArea;
        mBottomNotifyText = bottomNotifyText;
        mDeviceSyncRecord = syncRecord;
    }

    @Override
    public void onDeviceSelectedChange(EnhancedDeviceBasicInfo deviceInfo) {
        setSelectedDevice(deviceInfo);
    }

    @Override
    public void onSelectDeviceSuccess(String deviceId) {
        onSelectDeviceCompleted(deviceId, true);
    }

    @Override
    public void onSelectDeviceFailed(String deviceId, int errorCode) {
        onSelectDeviceCompleted(deviceId, false);
        // Only this one error code also shows a short toast; it is posted so the toast is shown
        // from the view's message queue.
        if (errorCode == 29360183) {
            mRecentsView.post(() -> SuperRecentsManager.getInstance().showShortToast(R.string.open_p2p_session_failed));
        }
    }

    private void onSelectDeviceCompleted(String deviceId, boolean isSuccess) {
        // Results for the local device, or for a device no longer selected, are dropped, so a late
        // reply cannot overwrite the current view.
        if (mSelectedDevice == null || mSelectedDevice.isLocalDevice() || !isSelectedDevice(deviceId)) {
            return;
        }
        mRecentsView.post(() -> {
            if (isSuccess) {
                mRecentsView.reloadTasksAndReport();
            } else {
                mRecentsView.setLoadTasksFailedState();
            }
        });
    }

    @Override
    public void onSelectDeviceConflict(String deviceId, String deviceName, long startSyncTag) {
        long currentTag = mSelectDeviceTag.getCurrentTag();
        Logger.info(TAG, "onSelectDeviceConflict: currentTag = " + currentTag + "; " + mSelectedDevice);
        // A tag that differs from the latest generated one belongs to an earlier selection and is
        // ignored.
        if (startSyncTag != currentTag) {
            Logger.info(TAG, "onSelectDeviceConflict: tag not match.");
            return;
        }
        if (isSelectedDevice(deviceId)) {
            mRecentsView.post(() -> {
                ConflictCallback callback = new ConflictCallback() {
                    @Override
                    public void onConfirm() {
                        // When onConfirm, select the device again with tag -1.
                        SuperRecentsManager.getInstance().selectDeviceOnDeviceClicked(deviceId, true, -1L);
                    }

                    @Override
                    public void onCancel() {
                        onSelectDeviceCompleted(deviceId, false);
                    }
                };

                // If the dialog is not shown, the selection is treated as failed at once; Cancel
                // leads to the same result.
                if (!mRecentsView.showBusinessConflictDialog(deviceId, deviceName, callback)) {
                    onSelectDeviceCompleted(deviceId, false);
                }
            });
        } else {
            Logger.info(TAG, "onSelectDeviceConflict: not select device. ignore.");
        }
    }

    @Override
    public boolean isSelectedDevice(String deviceId) {
        if (mSelectedDevice == null) {
            return false;
        }
        return TextUtils.equals(mSelectedDevice.getDeviceId(), deviceId);
    }

    private void setSelectedDevice(EnhancedDeviceBasicInfo deviceImpl) {
        // Null and the same device leave views untouched. isSameDevice decides sameness, not
        // reference equality.
        if (deviceImpl == null) {
            return;
        }
        if (DeviceUtils.isSameDevice(mSelectedDevice, deviceImpl)) {
            return;
        }
        Logger.info(TAG, "refresh recents view");
        if (deviceImpl.isLocalDevice()) {
            mOperateArea.setVisibility(View.VISIBLE);
            hideBottomNotifyText();
        } else {
            mOperateArea.setVisibility(View.GONE);
            showBottomNotifyText();
        }
        // Set before the hide animation, so sync callbacks arriving during it already match the
        // new device.
        mSelectedDevice = deviceImpl;
        // The view switch is deferred until the hide animation finishes.
        mRecentsView.startHideTasksAnimation(() -> setSelectedDeviceImpl(deviceImpl));
    }

    private void setSelectedDeviceImpl(EnhancedDeviceBasicInfo deviceImpl) {
        // 设置需要显示的设备
        RecentsLayoutManager.setDisplayDevice(mSelectedDevice);
        RecentsLayoutManager.setNeedDouble(true);
        // 去掉所有的Views
        mRecentsView.removeAllViews();
        mRecentsView.setDeviceInfo(mSelectedDevice, false);
        // 设置状态为：正在加载
        mRecentsView.setLoadingTasksState();

        // The record is checked first. Local selection uses the fixed tag -3. A remote device with
        // any recorded result, success or failure, gets a freshly generated tag. With no record,
        // nothing is selected and the view stays in its loading state.
        Boolean startSyncResult = mDeviceSyncRecord.getStartSyncResult(deviceImpl.getDeviceId());
        if (deviceImpl.isLocalDevice()) {
            // 本端设备使用固定的tag
            SuperRecentsManager.getInstance().selectDeviceOnDeviceClicked(mSelectedDevice.getDeviceId(), false,
                    -3L);
        } else if (startSyncResult != null) {
            // 对端设备已有同步结果，生成新的tag后选中
            SuperRecentsManager.getInstance().selectDeviceOnDeviceClicked(mSelectedDevice.getDeviceId(), false,
                    mSelectDeviceTag.generateTag());
        } else {
            // 对端同步尚未完成，暂不选中
            Logger.info(TAG, "start sync not finished.");
        }

        // 本端设备直接重新加载任务
        if (mSelectedDevice.isLocalDevice()) {
            // Only the local device reloads here; remote devices wait for onSelectDeviceSuccess.
            mRecentsView.reloadTasksAndReport();
        }
    }

    @Override
    public void selectLocalDevice() {
        // Resets to the local device without reloading tasks or touching the recents view.
        mOperateArea.setVisibility(View.VISIBLE);
        hideBottomNotifyText();
        mSelectedDevice = RecentsModel.getLocalDeviceInfo();
    }

    private void showBottomNotifyText() {
        // The bottom notice is optional; both show and hide do nothing when it is null.
        if (mBottomNotifyText == null) {
            return;
        }
        if (mBottomNotifyText.getVisibility() == View.VISIBLE) {
            return;
        }
        mBottomNotifyText.setVisibility(View.VISIBLE);
    }

    private void hideBottomNotifyText() {
        if (mBottomNotifyText == null) {
            return;
        }
        if (mBottomNotifyText.getVisibility() == View.VISIBLE) {
            mBottomNotifyText.setVisibility(View.GONE);
        }
    }

    @Override
    public SelectDeviceTag getSelectDeviceTag() {
        return mSelectDeviceTag;
    }

    /**
     * The current selection, which is never null once constructed unless the local device info is
     * null.
     */
    public EnhancedDeviceBasicInfo getSelectedDevice() {
        return mSelectedDevice;
    }
}
