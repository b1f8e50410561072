/*
 * Shows a settings screen with one switch that turns the multi-device task center on or off,
 * stored through MultiDevicesTaskCenterUtils. onCreate picks a landscape or default layout, then
 * sets up the toolbar, window colors, system bar icon style, the switch's starting state and the
 * card. onStart attaches the listener that writes each toggle back to the global setting and
 * reports it. The home arrow closes the screen.
 */
package com.huawei.android.launcher.settings;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.huawei.android.immersion.ImmersionStyle;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.DeviceProfileCompat;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.Themes;

import huawei.android.widget.HwToolbar;

/**
 * for multi devices task center settings.
 */
public class MultiDevicesTaskCenterActivity extends Activity {
    private HwToolbar mHwToolbar;
    private Switch mSwitch;

    private LinearLayout mTaskCenterSwitchCardView;
    private TextView mTitleTextViewInCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceProfileCompat instance = DeviceProfileCompat.getInstance();
        instance.setDisplaySideModeAlways(getWindow().getAttributes());

        // The landscape layout is used only in landscape when Utilities.isPadOrFullDisplay() is
        // false; initCardView repeats this test so the text width matches the chosen layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !Utilities.isPadOrFullDisplay()) {
            setContentView(R.layout.activity_multi_devices_task_center_land);
        } else {
            setContentView(R.layout.activity_multi_devices_task_center);
        }

        // Order matters: setWindowBackground reads mHwToolbar, which useHwToolBar assigns, and
        // adjustLightStyle then reads the bar colors that setWindowBackground has just set.
        useHwToolBar();
        setWindowBackground();
        adjustLightStyle(getWindow());
        // The switch gets its stored state here, before onStart attaches the listener, so
        // restoring the value neither writes it back nor sends a report.
        initSwitch();
        initCardView();
    }

    @SuppressWarnings("checkstyle:MagicNumber")
    private void initCardView() {
        mTitleTextViewInCardView = findViewById(R.id.multi_devices_task_center_title_text_in_card);
        mTaskCenterSwitchCardView = findViewById(R.id.multi_devices_task_center_cardview);
        int maxTextViewWidth;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !Utilities.isPadOrFullDisplay()) {
            // setMaxWidth takes pixels: 480 for the landscape layout, 750 for the default one.
            maxTextViewWidth = 480;
        } else {
            maxTextViewWidth = 750;
        }

        mTitleTextViewInCardView.setMaxWidth(maxTextViewWidth);
        mTaskCenterSwitchCardView.setBackgroundResource(R.drawable.card_full_coner_bg);
    }

    private void useHwToolBar() {
        mHwToolbar = findViewById(R.id.multi_devices_task_center_hwtoolbar);
        // Without the toolbar, no title or up button is set, and setWindowBackground later skips
        // its coloring too.
        if (mHwToolbar == null) {
            Logger.warn(" MultiDevicesTaskCenterActivity", "useHwToolBar mHwToolbar is null");
            return;
        }
        setActionBar(mHwToolbar);
        getActionBar().setTitle(R.string.multi_devices_task_center_title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        finish();

        return true;
    }

    private void setWindowBackground() {
        // With the online background nothing on the window is recolored, so adjustLightStyle works
        // from the theme's own bar colors.
        if(Themes.isUseOnlineBackground(this)){
            Logger.ii(" MultiDevicesTaskCenterActivity","setBackgroundColor use online background");
         } else {
            Window window = getWindow();
            if (window == null || mHwToolbar == null) {
                Logger.warn(" MultiDevicesTaskCenterActivity", "useHwToolBar window or mHwToolbar is null");
                return;
            }
            // The toolbar and status bar take the themed color, while the window background and
            // navigation bar use the colorWindowsBg resource directly.
            int bgColor = Themes.getThemeColor(this, R.color.colorWindowsBg);
            View view = mHwToolbar;
            view.setBackgroundColor(bgColor);
            window.setStatusBarColor(bgColor);
            window.setBackgroundDrawableResource(R.color.colorWindowsBg);
            // Without this flag the window does not draw the bar backgrounds, and the status and
            // navigation bar colors set here would have no effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(getColor(R.color.colorWindowsBg));
          }
    }

    private void initSwitch() {
        mSwitch = (Switch) findViewById(R.id.switch_multi_devices_task_center);
        // Only the exact string "true" checks the switch; an unset setting also reads as "true",
        // so the switch starts on by default.
        if (MultiDevicesTaskCenterUtils.getSwitchStatus(getContentResolver()).equals(String.valueOf(true))) {
            mSwitch.setChecked(true);
        } else {
            mSwitch.setChecked(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs again each time the activity returns to the foreground;
        // setOnCheckedChangeListener replaces the earlier listener, so only one stays active.
        setListenerForComponents();
    }

    private void setListenerForComponents() {
        setListenerForSwitch();
    }

    private void setListenerForSwitch() {
        if (mSwitch == null) {
            return;
        }

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MultiDevicesTaskCenterUtils.setSwitchStatus(getContentResolver(), String.valueOf(isChecked));
                MultiDevicesTaskCenterReporter.reportSettingSwitchChanged(getApplicationContext(), isChecked);
                if (!isChecked) {
                    // offline reason 4: switch turned off in settings
                    MultiDevicesTaskCenterReporter.reportOfflineReason(null, 4);
                }
            }
        });
    }

    /**
     * 根据window对象对导航栏、状态栏的深浅模式进行定制;
     *
     * @param window 当前应用的窗口对象
     */
    public void adjustLightStyle(Window window) {
        if (window == null) {
            Logger.warn(" MultiDevicesTaskCenterActivity","window is null");
            return;
        }

        View decorView = window.getDecorView();
        // Each bar is handled on its own: a light color sets its light-icon flag, a dark one
        // clears it, and OR or AND-NOT on the current value keeps the other visibility bits.
        if (judgeColorIsLight(window.getNavigationBarColor())) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() &
                    ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }

        if (judgeColorIsLight(window.getStatusBarColor())) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() &
                    ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private boolean judgeColorIsLight(int color) {
        // style 0 means the background is light
        return ImmersionStyle.getSuggestionForgroundColorStyle(color) == 0;
    }
}
