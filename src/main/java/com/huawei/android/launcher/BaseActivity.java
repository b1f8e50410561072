package com.huawei.android.launcher;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherActivity;
import com.huawei.android.launcher.common.utils.DesktopUtil;
import com.huawei.android.launcher.utils.ViewCache;
import com.huawei.android.launcher.views.ActivityContext;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * Base of the home-screen activities: the device profile, the started / resumed state (the flags
 * of AbsBaseActivity), the bar sizes of the system UI, a cache of inflated views and the flags that
 * keep the activity drawn invisible while a window animation covers it.
 */
public abstract class BaseActivity extends AbsBaseLauncherActivity implements ActivityContext {
    /** Whether the system shows its own (vendor) navigation bar. */
    public static final boolean SYSTEMUI_HW_NAVI_BAR = SystemPropertiesEx.getBoolean("ro.config.hw_navigationbar",
            false);

    private static int sStatusBarHeight;
    private static int sNavigationBarSize;

    protected DeviceProfile mDeviceProfile;

    /** Bits of reasons (e.g. 2 = an app launch animation runs) for which the launcher counts as invisible. */
    private int mForceInvisible;

    private final ViewCache mViewCache = new ViewCache();

    /**
     * Reads the status bar and navigation bar heights of the framework for the given context; the
     * static getters return them until the next call.
     *
     * @param context a context of the display
     */
    public static void initStatusAndNavBarSize(Context context) {
        if (context == null) {
            return;
        }
        sStatusBarHeight = DesktopUtil.getStatusBarHeight(context);
        sNavigationBarSize = DesktopUtil.getNavigationBarHeight(context);
    }

    public static int getStatusBarHeight() {
        return sStatusBarHeight;
    }

    public static int getNavigationBarSize() {
        return sNavigationBarSize;
    }

    /**
     * Finds the activity behind a view's context, unwrapping context wrappers.
     *
     * @param context a context, usually of a view
     * @return the activity
     */
    public static BaseActivity fromContext(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof BaseActivity) {
                return (BaseActivity) current;
            }
            if (!(current instanceof ContextWrapper)) {
                break;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                break;
            }
            current = base;
        }
        throw new IllegalArgumentException("Cannot find BaseActivity in parent tree");
    }

    public DeviceProfile getDeviceProfile() {
        return mDeviceProfile;
    }

    public ViewCache getViewCache() {
        return mViewCache;
    }

    /** True from onStart to onStop. */
    public boolean isStarted() {
        return (mActivityFlags & 0x1) != 0;
    }

    /** True while not started: before onStart and after onStop. */
    public boolean isStoped() {
        return !isStarted();
    }

    /** True from onResume to onPause. */
    public boolean hasBeenResumed() {
        return (mActivityFlags & 0x2) != 0;
    }

    public void addForceInvisibleFlag(int flag) {
        mForceInvisible |= flag;
    }

    public void clearForceInvisibleFlag(int flag) {
        mForceInvisible &= ~flag;
    }

    /** True while some reason (a flag added above) makes the launcher count as invisible. */
    public boolean isForceInvisible() {
        return mForceInvisible != 0;
    }

    /**
     * Options for starting an activity from a view: the window grows out of the view's bounds.
     *
     * @param view the view the activity starts from, or null
     * @return the options, or null when there is no view to start from
     */
    public ActivityOptions getActivityLaunchOptions(View view) {
        return makeClipRevealOptions(view);
    }

    static ActivityOptions makeClipRevealOptions(View view) {
        if (view == null) {
            return null;
        }
        Rect bounds = new Rect();
        view.getDrawingRect(bounds);
        return ActivityOptions.makeClipRevealAnimation(view, bounds.left, bounds.top, bounds.width(),
                bounds.height());
    }

    /**
     * Sets the requested orientation even when it equals the one requested before (the
     * override of AbsBaseActivity skips an equal one).
     *
     * @param orientation the orientation
     */
    public void setRequestedOrientationForce(int orientation) {
        if (getRequestedOrientation() != orientation) {
            super.setRequestedOrientation(orientation);
            return;
        }
        // Asked again, so that the system re-applies it (AbsBaseActivity would drop an equal one).
        try {
            android.app.ActivityClient.getInstance().setRequestedOrientation(getActivityToken(), orientation);
        } catch (RuntimeException e) {
            com.huawei.android.launcher.utils.Logger.warn("BaseActivity", "setRequestedOrientationForce failed: "
                    + e.getMessage());
        }
    }

    /** Requests the orientation; with isForce even when it equals the one requested before. */
    public void setRequestedOrientation(int orientation, boolean isForce) {
        if (isForce) {
            setRequestedOrientationForce(orientation);
        } else {
            setRequestedOrientation(orientation);
        }
    }

    /** Leaves the recents overview for the normal home screen. */
    public abstract void exitOverView();

    /** The recent tasks view (the overview panel). */
    public abstract <T extends View> T getRecentOverviewPanel();

    /** The "clear all" control of the recent tasks. */
    public abstract View getRecentClearView();

    /** The smart layout panel of the edit mode. */
    public abstract View getWisdomOverviewPanel();
}
