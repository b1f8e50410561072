/*
 * Captures, once at construction, the local device's form factor, orientation and screen aspect
 * ratio. When the given device info describes another device, it also captures that device's type,
 * fold state and aspect ratio. Local values come from TouchInteractionService, Utilities,
 * LayoutUtils, FoldDeviceManager and CellNumCalculator; remote values come from the passed
 * EnhancedDeviceBasicInfo. The fields have no setters, so a rotation or fold change after
 * construction needs a new instance.
 */
package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.content.Context;
import android.graphics.Point;

import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

public class DeviceStateInfo {
    // 是否横屏
    private boolean mIsLocalDeviceLandscape;

    // 对端设备是否是pad
    private boolean mIsRemoteDevicePad;

    private boolean mIsRemoteDevicePhone;

    // 本机设备是否是pad
    private boolean mIsLocalDevicePad;

    // 本机设备是否是Phone
    private boolean mIsLocalDevicePhone;

    // 折叠屏是否是整片屏幕
    private boolean mIsLocalDeviceFlodFull;

    private boolean mIsRemoteDeviceFlod;

    private float mLocalDeviceAspectRatio;

    private float mRemoteDeviceAspectRatio;

    private boolean mIsSupportOsd;

    public DeviceStateInfo(Context context, EnhancedDeviceBasicInfo deviceBasicInfo, boolean isSupportOsd) {
        // Null input leaves every flag false and both ratios 0, so the getters still return
        // defined values.
        if (context == null || deviceBasicInfo == null) {
            return;
        }

        // Both branches fill in local info. Remote fields are set only for a non-local device and
        // otherwise stay false and 0.
        if (deviceBasicInfo.isLocalDevice()) {
            setLocalDeviceInfo(context, isSupportOsd);
        } else {
            setLocalDeviceInfo(context, isSupportOsd);
            setRemoteDeviceInfo(deviceBasicInfo);
        }
    }

    private void setLocalDeviceInfo(Context context, boolean isSupportOsd) {
        mIsSupportOsd = isSupportOsd;
        // Third-home mode reads orientation from the context; otherwise it asks LayoutUtils, which
        // takes no context.
        mIsLocalDeviceLandscape = TouchInteractionService.isThirdHome()
            ? Utilities.isLandscape(context) : LayoutUtils.isLandscape();
        mIsLocalDevicePhone = islocalDevicePhone();
        // Computed separately from the phone check, so the pad and phone flags are not forced to
        // be opposites.
        mIsLocalDevicePad = Utilities.isPad();
        mIsLocalDeviceFlodFull = isFlodDeviceLikePad();
        Point screenSize = CellNumCalculator.getScreenSize(context, false, true);
        // Width is divided by height in double and then cast, so 1080 by 2340 gives about 0.4615.
        // A zero height gives Infinity, or NaN if the width is also zero.
        mLocalDeviceAspectRatio = (float) (screenSize.x * 1.0 / screenSize.y);
    }

    private void setRemoteDeviceInfo(EnhancedDeviceBasicInfo deviceBasicInfo) {
        mIsRemoteDevicePhone = isRemoteDevicePhone(deviceBasicInfo);
        mIsRemoteDevicePad = isRemoteDevicePad(deviceBasicInfo);
        mIsRemoteDeviceFlod = deviceBasicInfo.isFoldDevice();
        mRemoteDeviceAspectRatio = deviceBasicInfo.getAspectRatio();
    }

    private boolean isRemoteDevicePhone(EnhancedDeviceBasicInfo deviceBasicInfo) {
        if (deviceBasicInfo == null) {
            return false;
        }
        // Fold devices never count as phones, whatever device type they report.
        if (deviceBasicInfo.isFoldDevice()) {
            return false;
        }
        return deviceBasicInfo.getDeviceType() == DeviceBasicInfo.DeviceType.PHONE;
    }

    private boolean isRemoteDevicePad(EnhancedDeviceBasicInfo deviceBasicInfo) {
        if (deviceBasicInfo == null) {
            return false;
        }
        // There is no fold exclusion here, so a fold device that reports PAD counts as a pad.
        return deviceBasicInfo.getDeviceType() == DeviceBasicInfo.DeviceType.PAD;
    }

    private boolean islocalDevicePhone() {
        // On a foldable, the result is whether main display mode is active. Otherwise it is the
        // inverse of the product pad property.
        if (FoldDeviceManager.isFoldable()) {
            return FoldDeviceManager.isMainDisplayMode();
        }
        return !Utilities.isProductPropertyPad();
    }

    private boolean isFlodDeviceLikePad() {
        if (FoldDeviceManager.isFoldable()) {
            // Non-foldable devices are never fold-full.
            return FoldDeviceManager.isFullDisplayMode();
        }
        return false;
    }

    public float getLocalDeviceAspectRatio() {
        return mLocalDeviceAspectRatio;
    }

    public float getRemoteDeviceAspectRatio() {
        return mRemoteDeviceAspectRatio;
    }

    /**
     * 获取本机是否是折叠屏铺满图标屏.
     * @return 是否是折叠屏整片
     */
    public boolean isLocalDeviceFlodFull() {
        return mIsLocalDeviceFlodFull;
    }

    public boolean isLocalDeviceLandscape() {
        return mIsLocalDeviceLandscape;
    }

    public boolean isLocalDevicePad() {
        return mIsLocalDevicePad;
    }

    public boolean isLocalDevicePhone() {
        return mIsLocalDevicePhone;
    }

    /**
     * 获取对端是否是折叠机.
     * @return 对端是否是折叠机
     */
    public boolean isRemoteDeviceFlod() {
        return mIsRemoteDeviceFlod;
    }

    /**
     * 获取对端是否是pad.
     * @return true or false
     */
    public boolean isRemoteDevicePad() {
        return mIsRemoteDevicePad;
    }

    public boolean isRemoteDevicePhone() {
        return mIsRemoteDevicePhone;
    }

    public boolean isSupportOsd() {
        return mIsSupportOsd;
    }
}
