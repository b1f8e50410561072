/*
 * Decides how a recents thumbnail is turned relative to the current screen. getRotationDir gives a
 * direction factor, and isThumbnailNeedRotate decides whether the bitmap must be rotated by
 * comparing the thumbnail's orientation with the current one. Both methods first split on the
 * display device from RecentsLayoutManager: a null or local device takes the local path, and
 * anything else takes the remote path. The class has no instance state, so each result depends
 * only on its arguments and the static device, fold and rotation state it queries.
 */
package com.huawei.android.launcher.quickstep;

import android.content.Context;
import android.content.res.Configuration;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.quickstep.doublerecentsview.DeviceStateInfo;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.MagicWindowUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * entity for thumbnail state
 */
public class ThumbnailRotateState {
    private static final String TAG = ThumbnailRotateState.class.getSimpleName();

    /**
     * Matched against ThumbnailData.windowingMode to choose which local thumbnails may rotate.
     */
    private static final int WINDOWING_MODE_FULLSCREEN = 1;

    private static final int WINDOWING_MODE_MAGIC_WINDOW = 103;

    /**
     * Gets ThumbnailView rotateDir .
     */
    public int getRotationDir(Context context,ThumbnailData data, PagedOrientationHandler orientationHandler) {
        // Returns 0 for null data, a value distinct from the -1 and 1 directions returned below.
        if (data == null) {
            // thumbnail is null, no need rotate
            return 0;
        }
        // default value for remote device.
        int dir = -1;
        // A null display device counts as local. For a third-party home the result is -1 in
        // landscape and 1 otherwise; in every other case it is the orientation handler's factor,
        // or 1 without a handler.
        EnhancedDeviceBasicInfo displayDevice = RecentsLayoutManager.getDisplayDevice();
        if (displayDevice == null || displayDevice.isLocalDevice()) {
            if (TouchInteractionService.isThirdHome()) {
                dir = -1;
                if (!Utilities.isLandscape(context)) {
                    dir = 1;
                }
            } else {
                dir = orientationHandler != null ? orientationHandler.getTaskRotationFactor() : 1;
            }
            return dir;
        }
        // Remote path: the result starts at -1 and becomes 1 for a landscape thumbnail. A portrait
        // thumbnail takes the handler's factor only when the handler's rotation is non-zero, so a
        // portrait thumbnail at rotation 0 keeps -1.
        if (data.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dir = 1;
        }
        if (data.orientation == Configuration.ORIENTATION_PORTRAIT && orientationHandler != null) {
            if (orientationHandler.getRotation() != 0) {
                // case when in portrait mode.
                dir = orientationHandler.getTaskRotationFactor();
            }
        }
        return dir;
    }

    /**
     * Gets ThumnailView rotate flag
     *
     * @Param context current context
     * @Param data ThumbnailData
     */
    public boolean isThumbnailNeedRotate(Context context, ThumbnailData data, RecentsOrientedState orientedState) {
        if (context == null || data == null) {
            return false;
        }
        boolean shouldRotateBitmap = false;
        int displayRotate = DisplayRotationListener.getCurrentOrientation();
        if (FoldDeviceManager.isDoubleScreenModeInFoldDevice2()) {
            // In that double-screen mode a rotation of 2 becomes 1, while 0 becomes -1 because
            // Java's remainder keeps the sign. That -1 then selects the configuration orientation
            // below.
            displayRotate = (displayRotate-1)%4;
        }
        EnhancedDeviceBasicInfo displayDevice = RecentsLayoutManager.getDisplayDevice();
        int configOrientation;
        // Uses the resource configuration orientation for a third-party home, a rotation of -1 or
        // a landscape oriented state. Otherwise the display rotation value itself is compared as
        // the orientation.
        if (TouchInteractionService.isThirdHome() || displayRotate == -1
            || ((orientedState != null && orientedState.isLandscape()))) {

                configOrientation = context.getResources().getConfiguration().orientation;
        } else {
            configOrientation = displayRotate;
        }

        if (displayDevice == null || displayDevice.isLocalDevice()) {
            shouldRotateBitmap = isNeedRotateLocal(configOrientation, data);
        } else {
            shouldRotateBitmap = isNeedRotateRemote(displayDevice, data, orientedState);
        }

        return shouldRotateBitmap;
    }

    /**
     * Local device, check if need rotate thumbnail
     * Launcher ---- WMS
     */
    private boolean isNeedRotateLocal(int configOrientation, ThumbnailData data) {
        // For a magic window on a device that is not a fold screen, rotation depends only on the
        // configuration: rotate exactly when it is portrait, whatever the thumbnail's shape.
        if (MagicWindowUtils.IS_MAGIC_WINDOW_ENABLE && !MagicWindowUtils.IS_FOLD_SCREEN_DEVICE
            && data.windowingMode == WINDOWING_MODE_MAGIC_WINDOW) {
            // magic window with orientation landscape, no rotate needed.
            boolean shouldRotate = (configOrientation == Configuration.ORIENTATION_PORTRAIT);
            Logger.info(TAG, String.format(Locale.ENGLISH,"magic window thumbnailData's rotate=%b", shouldRotate));
            return shouldRotate;
        }

        // Devices that are neither pad/full display nor fold device 2 use the orientation recorded
        // in the thumbnail. The others derive it from the bitmap's shape: a 2000x1200 bitmap
        // counts as landscape, and a square one as portrait.
        int orientation = !Utilities.isPadOrFullDisplay() && !FoldableState.isFoldDevice2() ? data.orientation : data.thumbnail.getWidth() > data.thumbnail.getHeight()
                ? Configuration.ORIENTATION_LANDSCAPE
                : Configuration.ORIENTATION_PORTRAIT;
        boolean orientationMismatch = configOrientation != orientation;
        if (orientationMismatch) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "isNeedRotateLocal configOrientation=%d, orientation=%d, windowingMode=%d",
                configOrientation, data.orientation, data.windowingMode));
        }
        // A mismatch rotates only fullscreen tasks, or magic window tasks on fold device 2. Every
        // other windowing mode returns false even when the orientations differ.
        if (!orientationMismatch) {
            return false;
        }
        // if configOrientation is different from data.orientation
        // means the thumbnail should rotate 90 degree
        return  data.windowingMode == WINDOWING_MODE_FULLSCREEN ||
             (data.windowingMode == WINDOWING_MODE_MAGIC_WINDOW &&
               FoldableState.isFoldDevice2()) ? true : false;
    }

    private boolean isNeedRotateRemote(EnhancedDeviceBasicInfo displayDevice, ThumbnailData data, RecentsOrientedState orientedState) {
        boolean shouldRotateBitmap = false;
        // Uses the shared device state info when present; otherwise it builds a new one for the
        // current launcher and this display device.
        DeviceStateInfo deviceStateInfo = RecentsLayoutManager.getDeviceStateInfo() != null ? RecentsLayoutManager
            .getDeviceStateInfo()
            : new DeviceStateInfo(Launcher.getLauncher(), displayDevice, false);
        // On the remote path the orientation comes only from the bitmap's shape, never from
        // data.orientation.
        int orientation = data.thumbnail.getWidth() > data.thumbnail.getHeight()
            ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // Local phone: for a remote pad or fold, a thumbnail that is not landscape rotates. For a
        // remote phone in fullscreen, the thumbnail rotates when its shape differs from the local
        // landscape or portrait state; this later check overrides the first when both apply.
        if (deviceStateInfo.isLocalDevicePhone()) {
            if (deviceStateInfo.isRemoteDevicePad() || deviceStateInfo.isRemoteDeviceFlod()) {
                // pad side DataType.MultiWindow is Landscape
                shouldRotateBitmap = (orientation != Configuration.ORIENTATION_LANDSCAPE);
            }
            if (deviceStateInfo.isRemoteDevicePhone() && data.windowingMode == WINDOWING_MODE_FULLSCREEN) {
                // phone side DataType.MultiWindow is orientation
                shouldRotateBitmap = (deviceStateInfo.isLocalDeviceLandscape()) ?
                    (orientation != Configuration.ORIENTATION_LANDSCAPE) : (orientation != Configuration.ORIENTATION_PORTRAIT);
            }
        }
        // Local pad or fully unfolded fold: a remote phone thumbnail is expected in portrait, or
        // in landscape when the oriented state is landscape. For a remote pad or fold, landscape
        // is expected, and this check comes last so it wins. Any other combination keeps false.
        if (deviceStateInfo.isLocalDevicePad() || deviceStateInfo.isLocalDeviceFlodFull()) {
            if (deviceStateInfo.isRemoteDevicePhone()) {
                //  phone side DataType.MultiWindow is portrait
                //  phone side DataType.FullScreen is portrait
                shouldRotateBitmap= orientation != Configuration.ORIENTATION_PORTRAIT;
                if (orientedState != null && orientedState.isLandscape()) {
                    shouldRotateBitmap = orientation != Configuration.ORIENTATION_LANDSCAPE;
                }
            }
            if (deviceStateInfo.isRemoteDevicePad() || deviceStateInfo.isRemoteDeviceFlod()) {
                // pad side DataType.MultiWindow is Landscape
                shouldRotateBitmap = orientation != Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return shouldRotateBitmap;
    }
}
