/*
 * Holds the views of one device row in a RecyclerView and fills them from an
 * EnhancedDeviceBasicInfo that is kept as the item view's tag. bindView stores the info, sets the
 * display name and icon, then calls resetIcon to clear any Lottie animation left from an earlier
 * binding. setStatus records a connection status. Entering the L_ON_CONNECT status schedules a
 * task that replaces the name text with a cancel hint after 5000 ms, and any other status removes
 * that task. An accessibility delegate reports the row as either selected or clickable, depending
 * on whether the background view is selected.
 */
package com.huawei.android.launcher.devices;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieDrawable;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.quickstep.util.uioverrides.LottieResource;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

public class DeviceViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = DeviceViewHolder.class.getSimpleName();

    private ImageView mDeviceIconView;
    private ImageView mDeviceAnimateView;
    private TextView mDeviceNameView;
    /**
     * Holds the name shown after the prefix is stripped, and stays empty until bindView runs.
     */
    private String mDeviceNameStr = "";
    private FrameLayout mBackgroundView;
    /**
     * Starts at -1, and setStatus ignores any call whose status equals the stored one, so a first
     * call that passes -1 does nothing.
     */
    private int mStatus = -1;
    /**
     * Checks mStatus again when it runs, so the cancel text appears only if the holder is still in
     * the connecting state at that moment.
     */
    private Runnable mSetCancelTextRunnable = () -> {
        if (mStatus != LottieResource.LottieStatus.L_ON_CONNECT.getStatus()) {
            Logger.info(TAG, "setCancelText status is not hoping task");
            return;
        }
        if (mDeviceNameView == null) {
            Logger.info(TAG, "setCancelText mDeviceNameView is null");
            return;
        }
        mDeviceNameView.setText(R.string.click_cancel_hoping);
    };

    public DeviceViewHolder(View itemView) {
        super(itemView);
        mDeviceIconView = itemView.findViewById(R.id.device_icon);
        mDeviceAnimateView = itemView.findViewById(R.id.device_animate);
        mDeviceNameView = itemView.findViewById(R.id.device_name);
        mBackgroundView = itemView.findViewById(R.id.device_background);

        itemView.setAccessibilityDelegate(new ItemAccessibilityDelegate());
    }

    public View getBackgroundView() {
        return mBackgroundView;
    }

    public ImageView getAnimateView() {
        return mDeviceAnimateView;
    }

    public ImageView getDeviceIconView() {
        return mDeviceIconView;
    }

    public TextView getDeviceNameView() {
        return mDeviceNameView;
    }

    public String getDeviceNameStr() {
        return mDeviceNameStr;
    }

    /**
     * bindView for device view holder.
     *
     * @param info the device info
     */
    public void bindView(EnhancedDeviceBasicInfo info) {
        if (info == null) {
            return;
        }

        // The tag is set first, so from here on getDeviceInfo returns this info for the row.
        setDeviceInfo(info);

        // The local device gets the local_device_name string instead of its reported name. The
        // fixed prefix and its trailing space are cut only at the very start of the name, so a
        // name equal to the prefix alone becomes empty.
        mDeviceNameStr = getName(itemView.getContext(), info);
        String huaweiPrefix = "HUAWEI ";
        if (mDeviceNameStr.startsWith(huaweiPrefix)) {
            mDeviceNameStr = mDeviceNameStr.substring(huaweiPrefix.length());
        }
        mDeviceNameView.setText(mDeviceNameStr);
        mDeviceNameView.setTextColor(Color.WHITE);

        // An id that is not positive means no drawable was found, so the previous icon stays in
        // place.
        int imageId = DeviceUtils.getDeviceDrawableId(info);
        if (imageId > 0) {
            mDeviceIconView.setImageResource(imageId);
        }
        // Passing true ends the old animation and removes its listeners, so a recycled row keeps
        // no running animation or callbacks from its previous device.
        resetIcon(true);
    }

    /**
     * get device info.
     *
     * @return device info
     */
    public Optional<EnhancedDeviceBasicInfo> getDeviceInfo() {
        // Empty when no tag is set or when the tag is of another type, so callers never need to
        // cast.
        return Optional.ofNullable(itemView.getTag())
                .filter(tag -> tag instanceof EnhancedDeviceBasicInfo)
                .map(tag -> (EnhancedDeviceBasicInfo) tag);
    }

    /**
     * Set device info.
     *
     * @param deviceInfo device info
     */
    public void setDeviceInfo(EnhancedDeviceBasicInfo deviceInfo) {
        itemView.setTag(deviceInfo);
    }

    /**
     * Reset icon for device.
     * <p>
     * Reset attributes below of image view:
     * 1. Null drawable for mDeviceAnimateView
     * 2. Reset alpha for mDeviceIconView
     * 3. Stop animation and clear composition of LottieDrawable if exists
     *
     * @param isEndAnimation If true, remove listeners and end the animation, otherwise cancel it
     */
    public void resetIcon(boolean isEndAnimation) {
        // Only a LottieDrawable is stopped and cleared. Any other drawable is simply dropped by
        // the setImageDrawable call below.
        Drawable drawable = mDeviceAnimateView.getDrawable();
        if (drawable instanceof LottieDrawable) {
            if (isEndAnimation) {
                ((LottieDrawable) drawable).removeAllAnimatorListeners();
                ((LottieDrawable) drawable).endAnimation();
            } else {
                ((LottieDrawable) drawable).cancelAnimation();
            }
            ((LottieDrawable) drawable).clearComposition();
        }
        mDeviceAnimateView.setImageDrawable(null);
        // 255 is full opacity for the static icon.
        mDeviceIconView.setImageAlpha(255);
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Set device status in view holder.
     *
     * @param status device status
     */
    public void setStatus(int status) {
        // A repeated call with the same status returns early, so a pending cancel-text task is
        // neither posted twice nor has its delay restarted.
        if (mStatus == status) {
            return;
        }

        mStatus = status;

        // mStatus has already been updated even when the name view is missing, so getStatus still
        // reflects this call.
        if (mDeviceNameView == null) {
            Logger.info(TAG, "setCancelText mDeviceNameView is null");
            return;
        }

        if (status == LottieResource.LottieStatus.L_ON_CONNECT.getStatus()) {
            // The delay is in milliseconds, and the runnable checks the status again when it
            // fires.
            mDeviceNameView.postDelayed(mSetCancelTextRunnable, 5000);
            Logger.info(TAG, "setCancelText");
        } else {
            // Only a pending task is dropped; text that has already changed to the cancel hint is
            // not restored here.
            mDeviceNameView.removeCallbacks(mSetCancelTextRunnable);
            Logger.info(TAG, "removeCallbacks mSetCancelTextRunnable");
        }
    }

    /**
     * A null context gives an empty name.
     */
    private String getName(Context context, EnhancedDeviceBasicInfo mDeviceInfo) {
        if (context == null) {
            return "";
        }

        if (mDeviceInfo.isLocalDevice()) {
            return context.getString(R.string.local_device_name);
        }

        return mDeviceInfo.getDeviceName();
    }

    /**
     * A selected row reports itself as selected and offers no click action, while an unselected
     * row is announced as clickable.
     */
    private class ItemAccessibilityDelegate extends View.AccessibilityDelegate {

        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
            if (host == null || info == null) {
                Logger.warn(TAG, "onInitializeAccessibilityNodeInfo: invalid parameters");
                return;
            }
            super.onInitializeAccessibilityNodeInfo(host, info);

            if (mBackgroundView.isSelected()) {
                info.setSelected(true);
            } else {
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.setClickable(true);
            }
        }
    }
}
