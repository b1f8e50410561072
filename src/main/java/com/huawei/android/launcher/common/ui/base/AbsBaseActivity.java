package com.huawei.android.launcher.common.ui.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.huawei.android.launcher.common.utils.DesktopUtil;
import com.huawei.android.launcher.common.utils.DevicesUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * 定义Launcher中Send Activity的Base类.
 *
 * <p>所有Launcher上的Send Activity都继承自该类, 不允许直接继承Activity;
 */
public abstract class AbsBaseActivity extends Activity {
    /**
     * getSimpleName here names the base class, so every subclass logs under the same tag.
     */
    private static final String TAG = AbsBaseActivity.class.getSimpleName();

    /**
     * Activity进入的阶段标识
     *
     * <p>0x1 -- onStart
     * <p>0x2 -- onResume, 在onPause时清除
     * <p>0x4 -- onResume, 在onStop时清除
     */
    protected int mActivityFlags;
    protected SystemUiController mSystemUiController;

    /**
     * called by activity onCreate
     *
     * @param savedInstanceState the parameter of onCreate function passed by the system service
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. The status bar text color goes last because it reads the
        // system UI bits that setWindowTransparent may have just set, and it changes only the
        // light-status-bar bit.
        setWideColorGamut();
        setWindowTransparent();
        setStatusBarTextColor();
    }

    /**
     * called by activity onStop
     *
     * @see Activity#onStop
     */
    @Override
    protected void onStop() {
        // Clears the started bit 0x1 and the 0x4 resume bit together. Example: 0x7 while resumed,
        // 0x5 after onPause, 0x0 after onStop.
        mActivityFlags = mActivityFlags & ~(0x1 | 0x4);
        super.onStop();
    }

    /**
     * called by activity onPause
     *
     * @see Activity#onPause
     */
    @Override
    protected void onPause() {
        // Only 0x2 is cleared, so an activity that is paused but still started holds 0x5.
        mActivityFlags = mActivityFlags & ~0x2;
        super.onPause();
    }

    /**
     * called by activity onResume
     *
     * @see Activity#onResume
     */
    @Override
    protected void onResume() {
        // Both resume bits are set before super.onResume, so code reached from it already sees
        // them. The first resume also creates the SystemUiController.
        mActivityFlags = mActivityFlags | 0x2 | 0x4;
        super.onResume();
        getSystemUiController().dumpStat();
    }

    /**
     * called by activity onStart
     *
     * @see Activity#onStart
     */
    @Override
    protected void onStart() {
        // Together with the 0x6 from onResume, a running activity holds 0x7.
        mActivityFlags = mActivityFlags | 0x1;
        super.onStart();
    }

    /**
     * called by activity onCreate
     */
    protected void setWindowTransparent() {
        if (getWindow() != null) {
            // The format is written only when it differs, so an already transparent window is left
            // untouched.
            if (getWindow().getAttributes().format != PixelFormat.TRANSPARENT) {
                getWindow().setFormat(PixelFormat.TRANSPARENT);
            }
        }

        // In immersion mode content is laid out behind the status and navigation bars, and both
        // bars become transparent. The early returns keep the format change made above.
        if (DesktopUtil.isImmersionType()) {
            Window window = getWindow();
            if (window == null) {
                Logger.err(TAG, "setWindowTransparent with null window");
                return;
            }
            View rootView = window.getDecorView();
            if (rootView == null) {
                Logger.err(TAG, "setWindowTransparent with null decorView");
                return;
            }
            rootView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
            setNavigationBarColorUnderImmersion(window);
        }
    }

    /**
     * called by activity onCreate
     */
    protected void setStatusBarTextColor() {
        // Reads the current bits so only the light-status-bar flag changes. Night mode clears it
        // (light icons); day mode sets it (dark icons).
        View rootView = getWindow().getDecorView();
        int systemUiVisibility = rootView.getSystemUiVisibility();
        if (DevicesUtil.isInNightMode(getApplicationContext())) {
            rootView.setSystemUiVisibility(systemUiVisibility & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        } else {
            rootView.setSystemUiVisibility(systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * called by setWindowTransparent
     *
     * @param window which be set navigation bar color.
     */
    protected void setNavigationBarColorUnderImmersion(Window window) {
        if (window == null) {
            return;
        }
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * 设置当前页面的方向。
     *
     * <p>与当前方向相同时不再重复设置.
     *
     * @param requestedOrientation The new orientation you want
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // An unchanged orientation is not passed to super, so no new request reaches the system.
        if (getRequestedOrientation() == requestedOrientation) {
            Logger.info(TAG, "setRequestedOrientation equals current orientation:" + requestedOrientation);
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 返回一个Activity的根节点的View;
     *
     * <p>该函数的结果必须通过为对应Activity通过setContentView(@LayoutRes int resId)接口进行布局后可用;
     *
     * @return Root view of this activity.
     */
    public abstract View getRootView();

    /**
     * get system ui controller
     *
     * @return SystemUiController
     */
    public SystemUiController getSystemUiController() {
        // Created lazily and bound to the window current at first use, normally from onResume.
        if (mSystemUiController == null) {
            mSystemUiController = new SystemUiController(getWindow());
        }
        return mSystemUiController;
    }

    private void setWideColorGamut() {
        // Wide color mode is requested only when the current configuration reports a wide-gamut
        // screen.
        if (getResources().getConfiguration().isScreenWideColorGamut()) {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
    }
}
