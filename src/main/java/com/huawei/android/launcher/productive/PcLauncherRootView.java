/*
 * Root layout of the PC launcher, forwarding window insets to the launcher and placing children at
 * their own stored positions. onApplyWindowInsets only records the system window insets in
 * mTempRect; handleSystemWindowInsets() later pushes that rectangle to the launcher.
 * dispatchInsets pushes the inherited mInsets to both the launcher and the child views.
 * cleanWallpaper queues at most one redraw at a time, tracked by mIsInvalidated.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.productive.wallpaper.PcLauncherWallpaperManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

/**
 * 电脑Launcher根布局
 *
 */
public class PcLauncherRootView extends InsettableFrameLayout {
    /**
     * Taken from the launcher singleton at construction, so it stays null if no launcher exists
     * yet.
     */
    private final PcHomeLauncher mLauncher;
    private final Rect mTempRect = new Rect();
    /**
     * True while a redraw from cleanWallpaper is queued and has not yet run.
     */
    private boolean mIsInvalidated = false;

    /**
     * 构造方法
     *
     * @param context context对象
     * @param attrs 属性集合
     */
    public PcLauncherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = PcHomeLauncher.getLauncher();
    }

    public void handleSystemWindowInsets() {
        // Sends the rectangle last recorded by onApplyWindowInsets, which is all zeros until
        // insets have arrived.
        handleSystemWindowInsets(mTempRect);
    }

    private void handleSystemWindowInsets(Rect insets) {
        Logger.info("LauncherRootView ", "handleSystemWindowInsets, insets:" + insets);
        mLauncher.updateInsets(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (insets == null) {
            Logger.warn("LauncherRootView ", "onApplyWindowInsets, get a null insects.");
            return insets;
        }
        Rect newRect = new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        // Equal insets leave the cached rectangle as it is; new ones are only stored and not
        // dispatched here.
        if (mTempRect.equals(newRect)) {
            return insets;
        }
        mTempRect.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        return insets;
    }

    @Override
    public void setInsets(Rect insets) {
        if (insets == null) {
            Logger.warn("LauncherRootView ", "setInsets input param is null.");
            return;
        }
        Logger.info("LauncherRootView ", "setInsets:" + insets);
        // Equal insets are ignored so the superclass does not re-apply them.
        if (!insets.equals(mInsets)) {
            super.setInsets(insets);
        }
    }

    /**
     * 分发insets到子view
     *
     */
    public void dispatchInsets() {
        PcHomeLauncher launcher = mLauncher;
        if (launcher == null) {
            Logger.warn("LauncherRootView ", "dispatchInset, mLauncher is null");
            return;
        }
        // Sends mInsets to the launcher first, then to the children through the superclass.
        launcher.updateInsets(mInsets);
        super.setInsets(mInsets);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Runs after the FrameLayout pass so the custom positions below override the placement it
        // just made.
        super.onLayout(changed, left, top, right, bottom);
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            if (childView == null) {
                continue;
            }
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childView.getLayoutParams();
            if (params instanceof PcDragLayer.LayoutParams) {
                final PcDragLayer.LayoutParams lp = (PcDragLayer.LayoutParams) params;
                // A child with a custom position is placed at its stored x and y with its layout
                // width and height; for x=100, y=40, width=200, height=80 it spans 100,40 to
                // 300,120.
                if (lp.getIsCustomPosition()) {
                    childView.layout(lp.getX(), lp.getY(),
                            lp.getX() + lp.width, lp.getY() + lp.height);
                }
            }
        }
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * 清理壁纸
     *
     * @param wallpaperOffset 壁纸偏移量
     *
     */
    public void cleanWallpaper(float wallpaperOffset) {
        final PcLauncherWallpaperManager wallpaperManager = mLauncher.getLauncherWallpaperManager();
        if (wallpaperManager == null) {
            Logger.err("LauncherRootView ", " cleanWallpaper launcherWallpaperManager is null");
            return;
        }

        // Float.compare keeps NaN and -0.0 cases consistent; an offset equal to the manager's
        // current one causes no redraw.
        if (Float.compare(wallpaperOffset, wallpaperManager.getWallpaperOffset()) != 0
                && !mIsInvalidated) {
            // Set so a later call with another offset does not queue a second invalidate; set
            // first, as MAIN_EXECUTOR runs the redraw inline on the main thread.
            mIsInvalidated = true;
            // The task clears the flag before invalidating, so a later change of offset can queue
            // another redraw.
            Executors.MAIN_EXECUTOR.execute(new TaskWrapper(() -> {
                mIsInvalidated = false;
                invalidate();
            },
                    "PcLauncherRootView.cleanWallpaper"));
        }
    }
}
