/*
 * Shows the home settings screen under a toolbar whose colour matches the window background.
 * Before the activity is created, it copies the launcher's display metrics into its own resources,
 * or the device's real metrics when it is opened through the app-settings action. A fold
 * display-mode listener is registered in onCreate and removed in onDestroy, and each mode change
 * reapplies the orientation setting. When the screen starts, the launcher leaves edit mode; when
 * it finishes, a transition is chosen by whether the launcher opened it, and the
 * recents-to-settings flag is cleared.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.compat.DeviceProfileCompat;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.HwAnimationReflection;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.Themes;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.util.HwNotchSizeUtil;

import huawei.android.widget.HwToolbar;

public class HomeMoreSettings extends FragmentActivity {
    /**
     * Log tag constant
     */
    private static final String TAG = "HomeMoreSettings";

    /**
     * When the launching intent carries this action, the device's real display metrics serve as
     * the base instead of the launcher's.
     */
    private static final String EXTRA_APP_SETTINGS =
            "com.android.settings.action.EXTRA_APP_SETTINGS";

    private HwToolbar mHwToolbar;
    /**
     * Kept in a field so onDestroy can remove the same instance it registered; a second method
     * reference need not be equal to this one.
     */
    private final FoldDeviceManager.FoldDisplayChangeListener mFoldDisplayChangeListener =
            this::onFoldDeviceDisplayModeChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate so that every view inflated afterwards already uses the
        // adjusted density.
        adjustDisplayMetrics();
        super.onCreate(savedInstanceState);
        DeviceProfileCompat.getInstance().setDisplaySideModeAlways(getWindow().getAttributes());
        // With the setting off, the screen is locked to portrait; with it on, the requested
        // orientation is left unchanged here.
        if (!Settings.getOrientationEnabled(true)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setNotchFlag();
        setContentView(R.layout.home_settings);
        // Must come before setBackgroundColor, which returns early while mHwToolbar is still null.
        useHwToolBar();
        setBackgroundColor();
        ViewUtils.adjustLightStyle(getWindow());
        FoldDeviceManager.addDisplayModeListener(mFoldDisplayChangeListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        Launcher launcher = getLauncher();
        // Checks the launcher for null because getLauncher returns null when no application
        // instance or model is active.
        if (launcher != null && launcher.isInEditMode()) {
            launcher.exitEditMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FoldDeviceManager.removeDisplayModeListener(mFoldDisplayChangeListener);
    }

    private void onFoldDeviceDisplayModeChanged(final int oldMode, final int newMode) {
        // The old and new modes are ignored; only the current setting decides the orientation.
        updateOrientation();
    }

    private void updateOrientation() {
        boolean useAuto = Settings.getOrientationEnabled(true);
        // Unlike onCreate, this also resets the orientation to UNSPECIFIED when the setting is on,
        // which lifts an earlier portrait lock.
        setRequestedOrientation(useAuto ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void adjustDisplayMetrics() {
        DisplayMetrics baseMetrics = null;
        Intent intent = getIntent();
        if (intent != null && EXTRA_APP_SETTINGS.equals(intent.getAction())) {
            baseMetrics = new DisplayMetrics();
            getDisplay().getRealMetrics(baseMetrics);
        } else {
            Context context = getLauncher();
            if (context != null) {
                baseMetrics = context.getResources().getDisplayMetrics();
            }
        }
        if (baseMetrics == null) {
            return;
        }

        DisplayMetrics currentMetrics = getResources().getDisplayMetrics();
        // Nothing is overwritten when the densities already match. Otherwise setTo copies every
        // field of the base metrics, not just the density: with a base of 3.0 and a current value
        // of 2.75, all of this activity's metrics take the base values.
        if (Float.compare(baseMetrics.density, currentMetrics.density) != 0) {
            Logger.info(TAG, "density from " + currentMetrics.density + " to " + baseMetrics.density);
            currentMetrics.setTo(baseMetrics);
        }
    }

    private void useHwToolBar() {
        mHwToolbar = (HwToolbar) findViewById(R.id.hwtoolbar);
        if (mHwToolbar == null) {
            Logger.warn(TAG, "useHwToolBar mHwToolbar is null");
            return;
        }

        setActionBar(mHwToolbar);
        getActionBar().setTitle(R.string.home_settings);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setBackgroundColor() {
        // With an online background, the toolbar, status bar and navigation bar keep their theme
        // colours.
        if (Themes.isUseOnlineBackground(this)) {
            Logger.ii(TAG, "setBackgroundColor use online background");
            return;
        }
        Window window = getWindow();
        if (window == null || mHwToolbar == null) {
            Logger.warn(TAG, "window or mHwToolbar is null");
            return;
        }
        int backgroundColor = Themes.getThemeColor(this, R.color.colorWindowsBg);
        ((View) mHwToolbar).setBackgroundColor(backgroundColor);
        window.setStatusBarColor(backgroundColor);
        window.setBackgroundDrawableResource(R.color.colorWindowsBg);
        // Without this flag, the window does not draw the status and navigation bar colours set
        // next to it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(getColor(R.color.colorWindowsBg));
    }

    private void setNotchFlag() {
        // Applies only when the screen has a notch and the device is a pad or full display.
        // SHORT_EDGES lets the content extend into the cutout.
        if (HwNotchSizeUtil.hasNotchInScreen() && Utilities.isPadOrFullDisplay()) {
            Window window = getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            Logger.info(TAG, " setNotchFlag set notch flag just in pad ");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private Launcher getLauncher() {
        return LauncherApplication.getActiveInstance() != null
                && LauncherApplication.getActiveInstance().getModel() != null ? LauncherApplication
                .getActiveInstance().getModel().getLauncher() : null;
    }

    private boolean isFromLauncher() {
        Launcher launcher = getLauncher();
        return launcher != null
                && (launcher.getSwitchHomeMoreSettings() || LauncherAnimUtils.getIsFromRecentToSettings());
    }

    @Override
    public void finish() {
        super.finish();
        // The custom transition is used only when the launcher did not open the screen.
        if (!isFromLauncher()) {
            new HwAnimationReflection(this).overrideTransition(2);
        }
        // Cleared on every finish so that a later opening is not taken as coming from recents.
        LauncherAnimUtils.setIsFromRecentToSettings(false);
    }
}
