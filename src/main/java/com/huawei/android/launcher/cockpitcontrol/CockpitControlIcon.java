/*
 * Shows one cockpit app icon that toggles a floating window on tap and resets itself when that
 * window is dismissed. onFinishInflate wires the click listener and registers the view as a
 * CockpitControlManager observer, and onDetachedFromWindow unregisters it. initIcon must supply
 * the index, bitmap and ProductivityHotseatImpl before taps do anything. mIsShowing decides
 * whether a tap requests or hides the window, and mIsDismissing blocks taps for 200 ms after a
 * dismissal.
 */
package com.huawei.android.launcher.cockpitcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.hotseat.ProductivityHotseatImpl;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * CockpitControlIcon for application floating window.
 */
public class CockpitControlIcon extends FrameLayout implements IFloatingWindowObserver {
    /**
     * Created with the looper of the constructing thread; it is only used to clear mIsDismissing
     * after a delay.
     */
    private final Handler mHandler = new Handler();

    private FrameLayout mIconBackgroundLayout;
    private ImageView mIconView;
    private ProductivityHotseatImpl mHotseatImpl;

    // icon can be click if true
    private boolean mIsShowing;
    // icon is hiding, cannot reclick
    private boolean mIsDismissing;

    // index in hotseat
    private int mIconIndex;

    private final OnClickListener mOnClickListener = view -> {
        // Ignores taps when the icon is uninitialized or detached, or when its index lies past the
        // shown count; for example, with 3 shown, index 3 fails because 2 < 3.
        if (mHotseatImpl == null || mHotseatImpl.getCockpitChildShowCount() - 1 < mIconIndex) {
            Logger.warn("CockpitControlIcon", "mOnClickListener: icon is already hidden");
            return;
        }
        if (mIsDismissing) {
            return;
        }

        // Each accepted tap flips mIsShowing and the background, then asks the manager to show or
        // hide the window for this index.
        if (!mIsShowing) {
            mIconBackgroundLayout.setBackground(getResources().getDrawable(
                R.drawable.cockpit_icon_shape_pressed));
            mIsShowing = true;

            CockpitControlManager.getInstance().requestFloatingWindow(mIconIndex);
        } else {
            mIconBackgroundLayout.setBackground(getResources().getDrawable(
                R.drawable.cockpit_icon_shape_not_pressed));
            mIsShowing = false;

            CockpitControlManager.getInstance().hideFloatingWindow(mIconIndex);
        }
    };

    public CockpitControlIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mIconBackgroundLayout = findViewById(R.id.cockpitIconBackground);
        mIconView = findViewById(R.id.cockpitIcon);

        // Stays -1 until initIcon assigns the hotseat index.
        mIconIndex = -1;
        // The image and the frame get the same listener, so a tap on either one toggles the
        // window.
        mIconView.setOnClickListener(mOnClickListener);
        setOnClickListener(mOnClickListener);

        CockpitControlManager.getInstance().registerFloatingWindowObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CockpitControlManager.getInstance().unregisterFloatingWindowObserver(this);
        // Clearing the hotseat makes later taps stop at the first check in the click listener.
        mHotseatImpl = null;
    }

    /**
     * init CockpitControlIcon.
     *
     * @param iconIndex index
     * @param bitmap icon bitmap
     * @param hotseatImpl hotseatImpl
     */
    public void initIcon(int iconIndex, Bitmap bitmap, ProductivityHotseatImpl hotseatImpl) {
        // A missing argument or view leaves the icon unchanged, including its -1 index.
        if (mIconView == null || hotseatImpl == null || bitmap == null) {
            Logger.warn("CockpitControlIcon", "initIcon: mIconView or hotseatImpl or bitmap null");
            return;
        }

        mHotseatImpl = hotseatImpl;
        mIconIndex = iconIndex;
        mIconView.setImageBitmap(bitmap);

        adjustIconColor();
    }

    /**
     * Tints the image with the wallpaper text color, and does nothing if the launcher or its
     * wallpaper manager is absent.
     */
    public void adjustIconColor() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getLauncherWallpaperManager() == null) {
            return;
        }
        if (mIconView != null) {
            mIconView.setColorFilter(launcher.getLauncherWallpaperManager().getWallpaperTextColor());
        }
    }

    @Override
    public void onWindowDismissed(int viewId) {
        if (mIconBackgroundLayout == null) {
            Logger.warn("CockpitControlIcon", "onWindowDismissed: mIconBackgroundLayout is null");
            return;
        }

        // A viewId of -1 resets every icon; any other value only resets the icon with that index.
        if (viewId != -1 && viewId != mIconIndex) {
            return;
        }

        mIconBackgroundLayout.setBackground(getResources().getDrawable(
            R.drawable.cockpit_icon_shape_not_pressed));
        mIsShowing = false;
        // Taps are ignored until the posted runnable clears mIsDismissing 200 ms later.
        mIsDismissing = true;
        mHandler.postDelayed(() -> mIsDismissing = false, 200);
    }

    /**
     * Optional.of throws on null, so call this only after onFinishInflate has found the image
     * view.
     */
    public Optional<ImageView> getIconView() {
        return Optional.of(mIconView);
    }
}
