package com.huawei.android.launcher.powersavemode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherHelper;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.compat.DeviceProfileCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.BatteryUtil;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.os.SystemPropertiesEx;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class PowerSaveModeLauncher extends Activity implements View.OnClickListener,
        BatteryChangeModel.OnBatteryChangeListener, PowerSaveLauncherModel.Callbacks {
    private static final String ACTION_REQUEST_SHUTDOWN = "com.android.internal.intent.action.REQUEST_SHUTDOWN";

    private static final int BATTERY_LEVEL_SHUTDOWN_THRESHOLD = 2;

    /**
     * state_show_app
     */
    public static final int STATE_SHOW_APP = 0;

    /**
     * state_edit_app
     */
    public static final int STATE_EDIT_APP = 1;

    /**
     * request_add_app
     */
    public static final int REQUEST_ADD_APP = 1;

    /**
     * default_click_position
     */
    public static final int DEFAULT_CLICK_POSITION = -1;

    /**
     * click_position
     */
    public static final String CLICK_POSITION = "click_position";

    private static final String EXTRA_KEY_CONFIRM = "android.intent.extra.KEY_CONFIRM";

    private static final String EXTRA_REASON = "android.intent.extra.REASON";

    private static final String SHUTDOWN_LOW_BATTERY = "battery";

    private static final String PREFERENCES = "launcher.preferences";

    /**
     * margin_scale
     */
    public static final double MARGIN_SCALE = 0.04;

    private static final boolean IS_HW_NAVIGATION_BAR = SystemPropertiesEx.getBoolean("ro.config.hw_navigationbar",
            false);

    private static final float TOPVIEW_WIDTH_FIX_FACTOR = 0.75f;

    private static final int UI_FLAGS_FULL_SCREEN = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

    private static final String TAG = "PowerSaveModeLauncher ";

    private static final int REFRESH_UNREAD_MARK = 0;

    private static final int DEFAULT_COLUMN = 3;

    private static int mEmergencyMode = 0;

    private List<PowerSaveItemInfo> mAppList = new CopyOnWriteArrayList<PowerSaveItemInfo>();

    private int mState = STATE_SHOW_APP;

    private GridView mAppGridView;

    private PowerSaveAdapter mPowerSaveAdapter;

    private LauncherApplication mApp;

    private Context mContext;

    private ImageView mLeaveEditStateImageView;

    private ImageView mSaveEditStateImageView;

    private ImageView mExitImageView;

    private ImageView mEditImageView;

    private TextView mEditStateTitle;

    private BatteryChangeModel mBatteryChangeModel;

    private TextView mBatteryTextView;

    private RelativeLayout mTopView;

    private RelativeLayout mRootView;

    private Dialog mLeaveEditDialog;

    private Dialog mExitDialog;

    private List<PowerSaveItemInfo> mDelAppList = new ArrayList<PowerSaveItemInfo>(8);

    // right Top UnreadNum
    private RightTopMarkUpdaterManager mRightTopMarkUpdaterManager = null;

    private int mNavigationBarSize;

    private int mWindowHeight;

    private PowerSaveIconCache mPowerSaveIconCache;

    private PowerSaveLauncherModel mPowerSaveLauncherModel;

    private NavigationBarChangedObserver mNavigationBarChangedObserver;

    private ClockView mClockView;

    private TextView mEmergencyTitle;

    private TextView mEmergencyTip;

    private static LocaleConfiguration sLocaleConfiguration = null;

    private int mBatteryStatus = 0;

    private final Handler mLoader = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_UNREAD_MARK) {
                Logger.info(TAG, "handleMessage: REFRESH_UNREAD_MARK");
                if (mPowerSaveAdapter != null && mState == STATE_SHOW_APP) {
                    mPowerSaveAdapter.notifyDataSetChanged();
                }
                if (mPowerSaveLauncherModel != null) {
                    mPowerSaveLauncherModel.notifyAddUiToRefresh();
                }
            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PowerSaveReceiver.isLimitPowerModeOn()) {
            finish();
            return;
        }
        Logger.info(TAG, "onCreate");
        mEmergencyMode = getEmergencyMode(this);
        initCoreData();
        checkForLocaleChange();
        initWinConfig();
        initBasicViews();
        initOtherViews();
        initReceiver();
        registerContentObservers();
        clearLaunchers();
        PowerSaveReceiver.sendPowerModeStarted(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        if (mContext != null) {
            mContext.registerReceiver(mBatteryReceiver, filter);
        }
    }

    private void initCoreData() {
        DeviceProfileCompat.getInstance().setDisplaySideModeAlways(getWindow().getAttributes());
        mContext = this;
        mApp = (LauncherApplication) getApplication();
        mPowerSaveIconCache = mApp.getPowerSaveIconCache();
        mPowerSaveIconCache.flush();
        mApp.setPowerSaveLauncherModel(this);
        mPowerSaveLauncherModel = mApp.getPowerSaveLauncherModel();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.android.launcher.ACTION_EXIT_POWER");
        mContext.registerReceiver(mExitPowerSaveModeReceiver, filter,
                "com.huawei.android.launcher.permission.CHANGE_POWERMODE", null);
    }

    private void initWinConfig() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        Optional.ofNullable(getWindow()).map(Window::getDecorView)
                .ifPresent(decorView -> decorView.setSystemUiVisibility(UI_FLAGS_FULL_SCREEN));
        if (!Settings.isImmersionType()) {
            Utilities.setStatusbarTranslucent(getWindow(), true);
            Utilities.setNavigationbarTranslucent(getWindow(), IS_HW_NAVIGATION_BAR, true);
        }
        setNavgBarAndStatusBarColor(getWindow());
    }

    private void initBasicViews() {
        setContentView(R.layout.power_save_mode_main);
        mExitImageView = (ImageView) findViewById(R.id.power_save_mode_exit);
        mEditImageView = (ImageView) findViewById(R.id.power_save_mode_edit);
        mAppGridView = (GridView) findViewById(R.id.power_save_model_app_grid);
        if (isEmergencyMode()) {
            mExitImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_public_quit, null));
            mEditImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_public_edit_2, null));
        } else {
            mExitImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_exit_powersaving, null));
            mEditImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_public_edit, null));
        }
        mExitImageView.setVisibility(View.VISIBLE);
        mPowerSaveAdapter = new PowerSaveAdapter(this, mAppList, mApp);
        mEditImageView.setVisibility(View.VISIBLE);
        mAppGridView.setAdapter(mPowerSaveAdapter);
        gridviewItemLongClick();
        gridviewItemClick();
        mExitImageView.setOnClickListener(this);
        mEditImageView.setOnClickListener(this);
    }

    private void gridviewItemLongClick() {
        mAppGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object info = mPowerSaveAdapter.getItem(position);
                PowerSaveItemInfo appInfo = info instanceof PowerSaveItemInfo ? (PowerSaveItemInfo) info : null;
                if (mState == STATE_SHOW_APP && appInfo != null) {
                    enterEditState();
                    return true;
                }
                return false;
            }
        });
    }

    private void gridviewItemClick() {
        mAppGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object info = mPowerSaveAdapter.getItem(position);
                PowerSaveItemInfo appInfo = info instanceof PowerSaveItemInfo ? (PowerSaveItemInfo) info : null;
                Logger.info(TAG, "onItemClick: position is " + position + " ,current launcher state is editing "
                        + (mState == STATE_EDIT_APP) + " " + (appInfo != null ? appInfo.toString() : null));
                if (mState == STATE_SHOW_APP) {
                    handleStateShowApp(view, position, appInfo);
                } else if (mState == STATE_EDIT_APP && appInfo != null) {
                    if (!PowerSaveLauncherModel.isPaymentApp(appInfo)) {
                        mDelAppList.add(appInfo);
                        mPowerSaveAdapter.removeAppAndNotify(appInfo);
                        Utilities.sendAccessibilityEvent(String.format(Locale.ROOT,
                                mContext.getResources().getString(R.string.accessibility_delete_app), appInfo.getTitle()));
                    }
                }
            }

        });
    }

    private void handleStateShowApp(View view, int position, PowerSaveItemInfo appInfo) {
        if (appInfo != null) {
            // If the app is LFA and a task to inst is pending,
            // toast and return.
            if (LowFrequencyAppManager.getInstance().isDownloading(this, appInfo)) {
                LauncherApplication.showToast(R.string.app_downloading_toast, Toast.LENGTH_SHORT);
                Logger.info(TAG, "onItemClick: low frequency app is downloading, toast and return");
                return;
            }
            if (PowerSaveLauncherModel.isPaymentApp(appInfo)) {
                ActivityUtil.startActivityCommon(mContext, appInfo.mIntent);
            } else if (!ActivityUtil.startActivitySafely(mContext, view, appInfo.mIntent, appInfo)) {
                Logger.err(TAG, "onItemClick: start activity failed when click the item");
                return;
            }
            Logger.info(TAG, "onItemClick: start activity succeed when click the item");
        } else {
            enterAddAppActivity(position);
        }
    }

    private void initOtherViews() {

        mLeaveEditStateImageView = (ImageView) findViewById(R.id.power_save_mode_leave_edit_state);
        mSaveEditStateImageView = (ImageView) findViewById(R.id.power_save_mode_save_edit_state);
        mEditStateTitle = (TextView) findViewById(R.id.power_save_mode_edit_state_title);
        mLeaveEditStateImageView.setOnClickListener(this);
        mSaveEditStateImageView.setOnClickListener(this);
        mLeaveEditStateImageView.setVisibility(View.GONE);
        mSaveEditStateImageView.setVisibility(View.GONE);
        mEditStateTitle.setVisibility(View.GONE);

        mRootView = (RelativeLayout) findViewById(R.id.powersave_model_launcher_rootView);
        mTopView = (RelativeLayout) findViewById(R.id.power_save_mode_main_topview);
        FoldDeviceManager.updateDisplayMode(this);
        mTopView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeOnGlobalLayoutListener(mTopView, this);
                int width = mTopView.getWidth();
                int height = getFixedTopViewWidth(DeviceResourceManager.getDeviceResource(mContext)
                        .getNewWidthForPowerSaveModeTopView(width));
                Logger.info(TAG, "onGlobalLayout: width is " + width + ", height is " + height);
                mTopView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            }
        });

        ((FrameLayout) mRootView.getParent()).setBackgroundResource(R.color.limit_power_launcher_background);
        mNavigationBarSize = LauncherHelper.getSystemDimens(this, "com.android.internal.R$dimen", "navigation_bar_height");
        updateLayoutWithNavigationBar();
        mWindowHeight = CellNumCalculator.getScreenSize(this).y;
        int marginTop = (int) (mWindowHeight * MARGIN_SCALE);
        ((RelativeLayout.LayoutParams) mAppGridView.getLayoutParams()).topMargin = marginTop;
        mBatteryChangeModel = new BatteryChangeModel(this, this);
        mBatteryTextView = (TextView) findViewById(R.id.power_save_modle_battery);
        mEmergencyTitle = findViewById(R.id.emergency_mode_title);
        mEmergencyTip = findViewById(R.id.emergency_mode_tip);
        mClockView = findViewById(R.id.clock_view);
        mPowerSaveLauncherModel.forceReload();
        mBatteryChangeModel.registerBatteryReceiver();
        changeCurrentMode();
    }

    private void changeCurrentMode() {
        if (isEmergencyMode()) {
            mBatteryTextView.setVisibility(View.INVISIBLE);
            mEmergencyTitle.setVisibility(View.VISIBLE);
            mEmergencyTip.setVisibility(View.VISIBLE);
        } else {
            mBatteryTextView.setVisibility(View.VISIBLE);
            mEmergencyTitle.setVisibility(View.GONE);
            mEmergencyTip.setVisibility(View.GONE);
            if (mClockView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mClockView.getLayoutParams();
                params.topMargin = mContext.getResources().
                        getDimensionPixelOffset(R.dimen.power_save_model_main_clock_view_margin_top);
                mClockView.setLayoutParams(params);
            }
        }
    }

    private void clearLaunchers() {
        Logger.info(TAG, "clearLaunchers");
        ((LauncherApplication) getApplication()).finishAllLaunchers();
        LauncherAnimUtils.onViewRefreshed();
    }

    private static int getColumn(int position) {
        return position % DEFAULT_COLUMN;
    }

    private static int getRow(int position) {
        return position / DEFAULT_COLUMN;
    }

    private static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    private void enterAddAppActivity(int position) {
        Intent intent = new Intent();
        intent.putExtra(CLICK_POSITION, position);
        intent.setClass(this, PowerSaveModeAdd.class);
        try {
            startActivityForResult(intent, REQUEST_ADD_APP);
        } catch (SecurityException e) {
            Logger.info(TAG, "enterAddAppActivity startActivityForResult");
        } catch (Exception e) {
            Logger.info(TAG, "enterAddAppActivity startActivityForResult exception.");
        }
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            Logger.info(TAG, "onNewIntent: intent is null");
            return;
        }
        if (TextUtils.equals(Intent.ACTION_MAIN, intent.getAction())) {
            if (mExitDialog != null) {
                mExitDialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    Logger.info(TAG, "onActivityResult: result ok");
                    int position = IntentUtils.getIntentIntExtra(data, CLICK_POSITION, DEFAULT_CLICK_POSITION);
                    if (position == DEFAULT_CLICK_POSITION) {
                        Logger.err(TAG, "onActivityResult: click position is illegal value -1");
                        return;
                    }
                    if (mPowerSaveLauncherModel != null) {
                        mPowerSaveLauncherModel.infoFromShortcutIntent(mContext, data, getRow(position),
                                getColumn(position)).ifPresent(
                                info -> mPowerSaveLauncherModel.addItemToPowerSaveLauncher(info));
                    }
                }
                break;
            case RESULT_CANCELED:
                Logger.info(TAG, "onActivityResult: RESULT_CANCELED");
                break;
            default:
                break;
        }
    }

    private void registerContentObservers() {
        mRightTopMarkUpdaterManager = new RightTopMarkUpdaterManager(this);
        mRightTopMarkUpdaterManager.registerAllObservers();

        ContentResolver resolver = getContentResolver();
        if (IS_HW_NAVIGATION_BAR) {
            mNavigationBarChangedObserver = new NavigationBarChangedObserver(new Handler());
            ContentObserverUtil.registerContentObserver(resolver,
                    android.provider.Settings.Global.getUriFor("navigationbar_is_min"), true,
                    mNavigationBarChangedObserver);
        }
    }

    private void checkForLocaleChange() {
        if (sLocaleConfiguration == null) {
            new AsyncTask<Void, Void, LocaleConfiguration>() {

                @Override
                protected LocaleConfiguration doInBackground(Void... params) {
                    LocaleConfiguration localeConfiguration = new LocaleConfiguration();
                    readConfiguration(PowerSaveModeLauncher.this, localeConfiguration);
                    return localeConfiguration;
                }

                @Override
                protected void onPostExecute(LocaleConfiguration result) {
                    sLocaleConfiguration = result;
                    checkForLocaleChange();
                }
            }.execute();
            return;
        }
        final Configuration configuration = getResources().getConfiguration();
        final String currentLocale = configuration.locale.toString();
        final String preLocale = sLocaleConfiguration.getLocale();

        int configMcc = configuration.mcc;
        int currentMcc = sLocaleConfiguration.getMcc();
        int configMnc = configuration.mnc;
        int currentMnc = sLocaleConfiguration.getMnc();

        if (!currentLocale.equals(preLocale) || configMcc != currentMcc || configMnc != currentMnc) {
            sLocaleConfiguration.setLocale(currentLocale);
            sLocaleConfiguration.setMcc(configMcc);
            sLocaleConfiguration.setMnc(configMnc);

            mPowerSaveIconCache.flush();

            final LocaleConfiguration localeConfiguration = sLocaleConfiguration;
            new Thread("WriteLocaleConfiguration") {
                @Override
                public void run() {
                    writeConfiguration(PowerSaveModeLauncher.this, localeConfiguration);
                }
            }.start();
        }
    }

    private static void readConfiguration(Context context, LocaleConfiguration configuration) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(context.openFileInput(PREFERENCES));
            configuration.setLocale(in.readUTF());
            configuration.setMcc(in.readInt());
            configuration.setMnc(in.readInt());
        } catch (FileNotFoundException e) {
            Logger.err(TAG, " readConfiguration. preference file not found");
        } catch (IOException e) {
            Logger.err(TAG, " readConfiguration. Read failed.");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.err(TAG, " readConfiguration: close DataInputStream error");
                }
            }
        }
    }

    private static void writeConfiguration(Context context, LocaleConfiguration configuration) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(context.openFileOutput(PREFERENCES, Context.MODE_PRIVATE));
            out.writeUTF(configuration.getLocale());
            out.writeInt(configuration.getMcc());
            out.writeInt(configuration.getMnc());
            out.flush();
        } catch (FileNotFoundException e) {
            Logger.err(TAG, "writeConfiguration. Config not found.");
        } catch (IOException e) {
            // Remove the possibly incomplete preference file
            try {
                File deleteFile = context.getFileStreamPath(PREFERENCES);
                boolean deleteSuccess = deleteFile.delete();
                if (deleteSuccess) {
                    Logger.info(TAG, "writeConfiguration: delete the file operation successed");
                } else {
                    Logger.info(TAG, "writeConfiguration: delete the file operation failed");
                }
            } catch (Exception exception) {
                Logger.err(TAG, "writeConfiguration Exception.");
            }
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.err(TAG, "writeConfiguration IOException");
                }
            }
        }
    }

    private void setNavgBarAndStatusBarColor(Window window) {
        if (FeatureUtil.isSupportImmersive()) {
            Resources res = getResources();
            // default, set statusbar and navbar to background
            int colorId = res.getColor(R.color.limit_power_launcher_background);
            try {
                colorId = res.getColor(33882236);
            } catch (Resources.NotFoundException e) {
                Logger.err(TAG, "setNavgBarAndStatusBarColor: not find NavgBarColor Resources");
            }

            window.setStatusBarColor(colorId);
            window.setNavigationBarColor(colorId);

            // clear the light status bar and light navigation bar flags
            if (Settings.isImmersionType()) {
                int flags = getWindow().getDecorView().getSystemUiVisibility();
                flags &= ~ (0x00002000 | 0x00000010);
                getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        }
    }

    private void updateLayoutWithNavigationBar() {
        Resources res = getResources();
        int navigationBarSize = mNavigationBarSize;
        int statusBarHeightId = res.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarHeightId > 0) {
            statusBarHeight = res.getDimensionPixelSize(statusBarHeightId);
        } else {
            statusBarHeight = res.getDimensionPixelSize(R.dimen.bar_height_inset);
        }

        boolean isNavigationBarMin = android.provider.Settings.Global.getInt(
                getApplicationContext().getContentResolver(), "navigationbar_is_min", 0) != 0;
        Logger.info(TAG, "updateLayoutWithNavigationBar: isNavigationBarMin is " + isNavigationBarMin);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mRootView.getLayoutParams();
        if (!isNavigationBarMin && IS_HW_NAVIGATION_BAR) {
            layoutParams.bottomMargin = navigationBarSize;
        } else {
            layoutParams.bottomMargin = 0;
        }
        layoutParams.topMargin = statusBarHeight;
        mRootView.requestLayout();
    }

    private void refreshDateAndTime() {
        if (null == mClockView) {
            return;
        }
        Calendar calendar = Calendar.getInstance();
        mClockView.updateTime(calendar);
        mClockView.setFixedTimeZone(true);
    }

    private void unregisterUnreadListener() {
        Logger.info(TAG, "unregisterUnreadListener");
        RightTopMarkUpdaterManager.unregisterBadgeContentObsrever(this);
        if (mNavigationBarChangedObserver != null) {
            getContentResolver().unregisterContentObserver(mNavigationBarChangedObserver);
        }
    }

    @Override
    protected void onResume() {
        Logger.info(TAG, "onResume");
        LauncherApplication.setIsInPowerSaveLauncher(true);
        super.onResume();
        refreshDateAndTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy");
        LauncherApplication.setIsInPowerSaveLauncher(false);
        unregisterReceiver();
        super.onDestroy();
        if (null != mExitDialog) {
            mExitDialog.dismiss();
            mExitDialog = null;
        }
        if (null != mLeaveEditDialog) {
            mLeaveEditDialog.dismiss();
            mLeaveEditDialog = null;
        }
        Utilities.sendAccessibilityEvent(getResources().getString(R.string.exit_power_save_launcher));
        if (mContext != null) {
            mContext.unregisterReceiver(mBatteryReceiver);
        }
    }

    private void unregisterReceiver() {
        if (mBatteryChangeModel != null) {
            mBatteryChangeModel.unRegisterBatterReceiver();
        }
        unregisterUnreadListener();
        if (mContext != null && mExitPowerSaveModeReceiver != null) {
            mContext.unregisterReceiver(mExitPowerSaveModeReceiver);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.power_save_mode_exit:
                showExitDialog(PowerSaveModeLauncher.this);
                break;
            case R.id.power_save_mode_edit:
                enterEditState();
                break;
            case R.id.power_save_mode_leave_edit_state:
                leaveEditState(true);
                Utilities.sendAccessibilityEvent(
                        mContext.getResources().getString(R.string.accessibility_cancel_this_edit));
                break;
            case R.id.power_save_mode_save_edit_state:
                saveCurrentStateAndLeaveEidtState();
                Utilities.sendAccessibilityEvent(
                        mContext.getResources().getString(R.string.accessibility_save_this_edit));
                break;
            default:
                break;
        }
    }

    private void showExitDialog(Context context) {
        if (isEmergencyMode()) {
            if (mBatteryStatus != 0) {
                mExitDialog = createExitDialog(context,
                        R.string.exit_emergency_mode_message, R.string.exit);
            } else {
                mExitDialog = createExitDialog(context,
                        R.string.exit_emergency_mode_and_shutdown_message, R.string.confirm);
            }
        } else {
            mExitDialog = createExitDialog(context,
                    R.string.exit_limit_power_mode_message, R.string.exit);
        }
        mExitDialog.show();
    }

    private Dialog createExitDialog(Context context, int messageId, int buttonTextId) {
        Dialog exitDialog = new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(buttonTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        exitLimitPowerModeHome(getApplicationContext());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.setCancelable(true);
        return exitDialog;
    }

    private void exitLimitPowerModeHome(Context context) {
        Logger.info(TAG, "exitPowerSaveModeHome");
        sendExitLimitPowerModeBroadcast();
        if (mApp != null) {
            mAppList.clear();
        }
        PowerSaveReceiver.disableLimitPowerModeHome(context, true);
        if (mExitDialog != null) {
            mExitDialog.dismiss();
        }
        if (isEmergencyMode() && mBatteryStatus == 0
                && BatteryUtil.getBatteryLevel(context) < BATTERY_LEVEL_SHUTDOWN_THRESHOLD) {
            systemShutdown();
        } else {
            finish();
        }
    }

    private void sendExitLimitPowerModeBroadcast() {
        Intent intent = new Intent("huawei.intent.action.HWSYSTEMMANAGER_SHUTDOWN_LIMIT_POWERMODE");
        intent.putExtra("shutdomn_limit_powermode", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendBroadcast(intent);
    }

    private void systemShutdown() {
        Logger.info(TAG, "device is shutdown automatically because its battery is low!");
        final Intent request = new Intent(ACTION_REQUEST_SHUTDOWN);
        request.putExtra(EXTRA_KEY_CONFIRM, false);
        request.putExtra(EXTRA_REASON, SHUTDOWN_LOW_BATTERY);
        request.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(request);
        } catch (ActivityNotFoundException e) {
            Logger.info(TAG, "ShutDownRunnable start Intent.ACTION_REQUEST_SHUTDOWN Activity not found!");
        }
    }

    @Override
    public void setCurrentBatteryPercent(int level) {
        float battery = level / 100.0f;
        String percent = NumberFormat.getPercentInstance().format(battery);
        String currentBattery = String.format(Locale.ROOT,
                getApplicationContext().getResources().getString(R.string.power_save_battery),
                percent);
        mBatteryTextView.setText(currentBattery);
    }

    @Override
    public void reforceLoadAppList(List<PowerSaveItemInfo> workspaceItems) {
        Logger.info(TAG, "reforceLoadAppList");
        mAppList.clear();
        mAppList.addAll(workspaceItems);
        mPowerSaveLauncherModel.checkOverlapApp(mAppList);
        mPowerSaveAdapter.notifyByList(mAppList);
        mAppList.forEach(item -> Logger.info(TAG, "reforceLoadApp in main page: " + item.toString()));
        int viewEditVisibility = (mState != STATE_EDIT_APP && mAppList.size() != 0) ? View.VISIBLE : View.GONE;
        mEditImageView.setVisibility(viewEditVisibility);
    }

    @Override
    public void finishBindingItems() {
        Logger.info(TAG, "finishBindingItems");
        mPowerSaveLauncherModel.getWorker().post(mUpdateMissInfoSignRunnable);
    }

    // add for unread message support
    private Runnable mUpdateMissInfoSignRunnable = () -> {
        if (LauncherApplication.isInPowerSaveLauncher()) {
            if (mRightTopMarkUpdaterManager != null) {
                if (Settings.isChangeBadgeEnable()) {
                    RightTopMarkUpdaterManager.registerBadgeObserversByQuery(this);
                } else {
                    ModelWriter.deleteAllBadgeItemFromDb(this);
                }
                mRightTopMarkUpdaterManager.updateIconsAfterLoadFinished();
            }
        }
    };

    private void enterEditState() {
        Logger.info(TAG, "enterEditState");
        if (mAppList.size() == 0) {
            return;
        }

        if (mState != STATE_EDIT_APP) {
            mDelAppList.clear();

            mLeaveEditStateImageView.setVisibility(View.VISIBLE);
            mSaveEditStateImageView.setVisibility(View.VISIBLE);
            mEditStateTitle.setVisibility(View.VISIBLE);
            mClockView.setVisibility(View.GONE);
            mEditImageView.setVisibility(View.GONE);
            mExitImageView.setVisibility(View.GONE);
            mBatteryTextView.setVisibility(View.GONE);
            mEmergencyTitle.setVisibility(View.GONE);
            mEmergencyTip.setVisibility(View.GONE);

            mState = STATE_EDIT_APP;
            refreshGridView(true);
        }
    }

    private void leaveEditStateShowDialog(Context context) {
        if (mState == STATE_EDIT_APP) {
            mLeaveEditDialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.power_save_changes_dialog)
                    .setPositiveButton(R.string.power_save_dialog_save,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    saveCurrentStateAndLeaveEidtState();
                                }
                            }
                    )
                    .setNegativeButton(R.string.power_save_dialog_discard,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    leaveEditState(true);
                                }
                            }
                    )
                    .create();
            mLeaveEditDialog.setCanceledOnTouchOutside(false);
            mLeaveEditDialog.setCancelable(true);
            if (mDelAppList.size() != 0) {
                mLeaveEditDialog.show();
            } else {
                leaveEditState(true);
            }
        }
    }

    private void saveCurrentStateAndLeaveEidtState() {
        Logger.info(TAG, "saveCurrentStateAndLeaveEidtState");

        if (mDelAppList.size() != 0) {
            leaveEditState(false);
            Logger.info(TAG, "saveCurrentStateAndLeaveEidtState: mDelAppList.size is " + mDelAppList.size());
            mPowerSaveLauncherModel.delApps(mDelAppList);
        } else {
            leaveEditState(true);
        }
    }

    @Override
    public void onBackPressed() {
        leaveEditStateShowDialog(this);
    }

    private void leaveEditState(boolean resume) {
        Logger.info(TAG, "leaveEditState");

        if (mState == STATE_EDIT_APP) {
            mLeaveEditStateImageView.setVisibility(View.GONE);
            mSaveEditStateImageView.setVisibility(View.GONE);
            mEditStateTitle.setVisibility(View.GONE);
            mClockView.setVisibility(View.VISIBLE);
            mEditImageView.setVisibility(mAppList.size() != 0 ? View.VISIBLE : View.GONE);
            mExitImageView.setVisibility(View.VISIBLE);
            if (!isEmergencyMode()) {
                mBatteryTextView.setVisibility(View.VISIBLE);
            } else {
                mEmergencyTitle.setVisibility(View.VISIBLE);
                mEmergencyTip.setVisibility(View.VISIBLE);
            }
            mState = STATE_SHOW_APP;
            refreshGridView(resume);
        }
    }

    private void refreshGridView(boolean resume) {
        if (mPowerSaveAdapter != null) {
            mPowerSaveAdapter.switchCurrentGridViewState(mState, mAppList, resume);
        }
    }

    /**
     * Update unread mark of applications, not limited to items is on-desktop
     * @param pkgName
     *            application package name
     * @param className
     *            application class name
     */
    public void updateUnreadMark(String pkgName, String className) {
        Logger.info(TAG, "updateUnreadMark: pkg:" + pkgName + ", cls:" + className);
        if (pkgName == null || className == null) {
            return;
        }
        if (isInDeskTop(pkgName, className)) {
            updateDeskTopAppList(getApplistUnreadMark(pkgName, className, mAppList));
        } else {
            PowerSaveLauncherModel.updateAllAppList(
                    getApplistUnreadMark(pkgName, className, PowerSaveLauncherModel.getUnmodifiableAllAppList()));
            PowerSaveLauncherModel.updateRecommendationsAppsList(
                    getApplistUnreadMark(pkgName, className, PowerSaveLauncherModel.getRecommendationsAppList()));
        }
        if (!mLoader.hasMessages(REFRESH_UNREAD_MARK)) {
            mLoader.sendEmptyMessage(REFRESH_UNREAD_MARK);
        }
    }

    private boolean isInDeskTop(String pkgName, String className) {
        boolean isInDeskTop = false;
        if (pkgName == null || className == null) {
            return isInDeskTop;
        }
        for (ShortcutInfo itemInfo : mAppList) {
            if (itemInfo == null) {
                continue;
            }
            if (itemInfo.componentName != null && pkgName.equals(itemInfo.componentName.getPackageName())
                    && className.equals(itemInfo.componentName.getClassName())) {
                isInDeskTop = true;
                break;
            }
        }
        Logger.info(TAG, "isInDeskTop: pkg is " + pkgName + ", cls is " + className + ", isInDeskTop is " + isInDeskTop);
        return isInDeskTop;
    }

    private PowerSaveItemInfo getApplistUnreadMark(String pkgName, String className,
            List<PowerSaveItemInfo> applicationInfos) {
        Logger.info(TAG, "getApplistUnreadMark: pkg is " + pkgName + ", cls is " + className);
        PowerSaveItemInfo powerSaveInfo = null;
        List<PowerSaveItemInfo> applicationInfoAlllist = new ArrayList<PowerSaveItemInfo>(applicationInfos.size());
        applicationInfoAlllist.addAll(applicationInfos);
        for (PowerSaveItemInfo appInfo : applicationInfoAlllist) {
            if (appInfo == null) {
                continue;
            }
            ComponentName componentName = appInfo.componentName;
            if (componentName != null && PowerSaveUtilities.isSupportPowerUnread(componentName)
                    && pkgName.equals(componentName.getPackageName())
                    && className.equals(componentName.getClassName())) {
                powerSaveInfo = appInfo;
                int unReadNum = RightTopMarkUpdaterManager.getUnreadNumByComponentName(componentName);
                Logger.info(TAG, "getApplistUnreadMark: unReadNum is " + unReadNum);
                appInfo.setUnreadCount(unReadNum);
                appInfo.setUnReadNumBitmap(Utilities.getNum(mContext, unReadNum));
            }
        }
        return powerSaveInfo;
    }

    private void updateDeskTopAppList(PowerSaveItemInfo info) {
        Logger.info(TAG, "updateDeskTopAppList");
        if (info == null) {
            return;
        }
        for (PowerSaveItemInfo itemInfo : mAppList) {
            if (itemInfo.getIntent() != null && itemInfo.getIntent().getComponent() != null
                    && itemInfo.getIntent().getComponent().equals(info.componentName)) {
                mAppList.set(mAppList.indexOf(itemInfo), info);
            }
        }
    }

    private int getEmergencyMode(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences preferences = context.getSharedPreferences("put_emergency_mode", Context.MODE_PRIVATE);
        int result = preferences.getInt("emergency_mode", 0);
        return result;
    }

    private int getFixedTopViewWidth(int width) {
        return (int) (width * TOPVIEW_WIDTH_FIX_FACTOR);
    }

    public static boolean isEmergencyMode() {
        return mEmergencyMode == 1;
    }

    public PowerSaveLauncherModel getPowerSaveLauncherModel() {
        return mPowerSaveLauncherModel;
    }

    private BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                Logger.warn(TAG, "onReceive: fail context is null or intent is null or action is null");
                return;
            }
            String action = intent.getAction();
            Logger.info(TAG, String.format(Locale.ENGLISH, "onReceive: action is %s", action));
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int batteryStatus = IntentUtils.getIntentIntExtra(intent, BatteryManager.EXTRA_PLUGGED, 0);
                boolean isPlugStateChanged = batteryStatus != mBatteryStatus;
                mBatteryStatus = batteryStatus;
                Logger.info(TAG, String.format(Locale.ENGLISH, "BatteryReceiver batteryStatus = %d", mBatteryStatus));
                if (isPlugStateChanged && mExitDialog != null) {
                    mExitDialog.dismiss();
                    mExitDialog = null;
                }
            }
        }
    };

    private BroadcastReceiver mExitPowerSaveModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(TAG, "exit Powersave mode. onReceive intent = " + intent);

            exitLimitPowerModeHome(getApplicationContext());

        }
    };

    private class NavigationBarChangedObserver extends ContentObserver {
        private static final int UPDATE_START = 0x1001;

        private Handler mMainHandler;

        private final Handler mUpdate = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case UPDATE_START:
                        mMainHandler.post(() -> updateLayoutWithNavigationBar());
                    default:
                        break;
                }
            }
        };

        NavigationBarChangedObserver(Handler handler) {
            super(handler);
            mMainHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            Logger.info(TAG, "NavigationBarChangedObserver.onChange");

            mUpdate.removeMessages(UPDATE_START);
            mUpdate.sendEmptyMessage(UPDATE_START);
        }
    }

    private static class LocaleConfiguration {
        private String mLocale;

        private int mMcc = -1;

        private int mMnc = -1;

        public String getLocale() {
            return mLocale;
        }

        public int getMcc() {
            return mMcc;
        }

        public int getMnc() {
            return mMnc;
        }

        public void setLocale(String locale) {
            mLocale = locale;
        }

        public void setMcc(int mcc) {
            mMcc = mcc;
        }

        public void setMnc(int mnc) {
            mMnc = mnc;
        }
    }
}
