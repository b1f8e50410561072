/*
 * Runs the simplified home screen as an Activity. onCreate sets up the widget host, icon cache,
 * model, views, content observers, motion manager and add dialog, then asks the model to reload;
 * the model then calls back through the binding methods, which fill the SimpleWorkspace pages with
 * bubbles, folder icons, widgets and add placeholders. Clicks are routed by the item type stored
 * in each view's tag: in NORMAL state they launch apps, shortcuts and folders, and in EDIT state
 * they remove items and leave an add placeholder in their cell. Adding goes through
 * mPendingAddInfo: a placeholder click records the slot, a dialog or external picker is started
 * for a result, and onActivityResult fills that slot. One Handler carries widget auto-advance
 * ticks, the switch to the standard home, navigation bar refreshes and the end of the press
 * highlight, and bottom margins of the navigation points and done button are recomputed from the
 * state and bar mode.
 */
package com.huawei.android.launcher.simpleui;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Advanceable;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.launcher.DoTaskOnceAtFirstOrAtLast;
import com.huawei.android.launcher.HomeSwitcher;
import com.huawei.android.launcher.HwCustManager;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherHelper;
import com.huawei.android.launcher.MotionManager;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RightTopMarkUpdaterManager;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.download.HwCloudBackupDownloadModel;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.unlock.TranslateLauncherDatabases;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ProcessUtil;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.os.SystemPropertiesEx;

import huawei.android.widget.SubTabWidget;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Implements the model callbacks and the navigation point layout callback, so SimpleLauncherModel
 * drives binding and SimpleQuickNavigation drives margin updates. It is also the click listener
 * for the bubbles, remove buttons and folder icons it inflates, and onLongClick is where edit mode
 * starts.
 */
public class SimpleUILauncher extends Activity implements View.OnClickListener, View.OnLongClickListener, SimpleLauncherModel.Callbacks, SimpleQuickNavigation.NaviPointLayoutChange {
    /**
     * Handler of the folder activity, set through setFolderActiviytHanlder. Unread count changes
     * for apps that sit in folders are posted to it as message 2 with the app info as obj; while
     * it is null those updates are only logged.
     */
    private static Handler sFolderHandler;
    /**
     * Navigation bar height in pixels, read in setUpViews from the framework's internal dimension;
     * it stays 0 until then. The margin calculations use it, and getNavigationBarSize hands it to
     * other classes.
     */
    private static int sNavigationBarSize;
    /**
     * Points at mHandler from the end of onCreate until onDestroy sets it back to null, so
     * getSimpleUiLauncherHandler returns null outside that window.
     */
    private static Handler sSimpleUiLauncherHandler;
    /**
     * Read once from a system property, default false. When true, the navigation bar height counts
     * in the margins, the minimized-bar setting is observed, updateMarginsForViews acts, and
     * setUpViews skips updateSimpleUiLayout.
     */
    public static final boolean IS_SYSTEMUI_HW_NAVI_BAR = SystemPropertiesEx.getBoolean("ro.config.hw_navigationbar", false);
    /**
     * Last deferred unread update queued by updateUnreadMark while the workspace did not exist
     * yet; kept so onDestroy can remove it from mHandler.
     */
    private static Runnable mUpdateUnreadMark = null;
    /**
     * Locale, MCC and MNC last saved to the launcher.preferences file. Null until
     * checkForLocaleChange has read the file once on a background task; being static, later
     * activity instances in the same process skip that read and compare against this copy
     * directly.
     */
    private static LocaleConfiguration sLocaleConfiguration = null;
    /**
     * Adapter of the add dialog grid. Its items carry an actionTag that CreateShortcut.onItemClick
     * maps to a picker: 0 opens the contacts shortcut picker and 1 opens the app picker.
     */
    private AddAdapter mAdapter;
    private LauncherApplication mApp;
    private AppWidgetManager mAppWidgetManager;
    /**
     * Wall-clock time of the last sendAdvanceMessage. updateRunning subtracts it from the current
     * time to find how much of the 20000 ms advance period was still left when auto-advance stops.
     */
    private long mAutoAdvanceSentTime;
    /**
     * View last passed to dealTextViewOutLine; message 5000 clears its pressed look about 50 ms
     * after the tap.
     */
    private View mClickView;
    private AlertDialog.Builder mDialogBuilder;
    private GridView mDialogMenuGrid;
    private View mDialogMenuView;
    /**
     * Duration in milliseconds of the done button and navigation point animation, taken from the
     * config_workspaceUnshrinkTime integer resource in onCreate.
     */
    private long mDuration;
    /**
     * Created lazily on the first editButtonVisibilityChange call and reused for both directions;
     * each call removes its old update listeners before adding a new one.
     */
    private ValueAnimator mEditAnimtor;
    private Button mEditDoneButton;
    /**
     * Toast text shown when a tap in edit mode hits an item that is not removed by it, such as a
     * folder or a fixed app.
     */
    private String mEditModeOnClickResponse;
    private TextView mHatText;
    private View mHatTip;
    /**
     * Background names loaded from a string array in onCreate; getIconBgString picks one by a hash
     * of the package name, so the same package always gets the same background.
     */
    private String[] mIconBgStrings;
    private LayoutInflater mInflater;
    /**
     * Set to false by startBinding and to true by finishBindingItems. While false, tapping a
     * folder shows a loading toast instead of opening the folder.
     */
    private boolean mIsFinishBindingItems;
    private MotionManager mMotionManager;
    /**
     * Title given to add placeholders. It is loaded from resources in bindNeedAddedItemsAndSave
     * and read by createNeedAddedItem whenever a placeholder is built.
     */
    private String mNeedAddedItemName;
    private SimpleLauncherAppWidgetHost mSimpleAppWidgetHost;
    /**
     * Cell size in pixels: the resource dimension multiplied by the DPI scale from MoreDpiAdapter
     * and truncated to int in setUpViews. The height also feeds the long-screen padding and the
     * long-screen edit margin.
     */
    private int mSimpleCellHeight;
    private int mSimpleCellWidth;
    private SimpleIconCache mSimpleIconCache;
    private SimpleLauncherModel mSimpleModel;
    private SimpleQuickNavigation mSimpleQuickNavigation;
    private SimpleWorkspace mSimpleWorkspace;
    private Vibrator mVibrator;
    /**
     * Set when changeToNormalHome has already unregistered the privacy shake and notch observers,
     * so onDestroy does not unregister them a second time. registerContentObservers resets it to
     * false.
     */
    private boolean mIsHasUnregisterAllObserver = false;

    /**
     * The two modes of the home screen: NORMAL launches the tapped item, EDIT shows remove buttons
     * and turns taps into removal of the item plus an add placeholder in its cell.
     */
    public enum State {
        NORMAL,
        EDIT
    }

    /**
     * Value holder for the locale string, MCC and MNC, compared by checkForLocaleChange against
     * the current Configuration to decide whether cached icons must be flushed.
     */
    private static class LocaleConfiguration {
        private String locale;
        private int mcc;
        private int mnc;

        /**
         * MCC and MNC start at -1 and the locale at null, so a configuration read from a missing
         * or unreadable file differs from the current one; checkForLocaleChange then flushes the
         * icons and writes the file.
         */
        private LocaleConfiguration() {
            this.mcc = -1;
            this.mnc = -1;
        }
    }

    /**
     * Returns the handler published by onCreate, or null before that point and after onDestroy.
     */
    public static Handler getSimpleUiLauncherHandler() {
        return sSimpleUiLauncherHandler;
    }

    /**
     * True only after mSimpleAppWidgetHost.startListening succeeded; onDestroy calls stopListening
     * only in that case and then resets it.
     */
    private boolean mIsHasListen = false;
    /**
     * Observer of theme content changes, registered for the URI and its descendants in onCreate
     * and unregistered in onDestroy.
     */
    private SimpleThemeChangeContentObserver mSimpleThemeChangeContentObserver = null;
    private Uri mThemeManagerUri = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/moduleInfo");
    /**
     * Mirrors the navigationbar_is_min global setting. With a minimized bar,
     * getNavigationBarSizeBaseState returns 0 and the edit margin formula splits the free space in
     * three instead of two.
     */
    private boolean mIsMinNavigationBar = false;
    private Uri mNavigationUri = Settings.Global.getUriFor("navigationbar_is_min");
    /**
     * Current mode. It only changes through setMode; enterSimpleEditMode and exitSimpleEditMode
     * ask the workspace to animate the change and do not assign it here. Click handling, margins
     * and remove buttons all read it.
     */
    private State mState = State.NORMAL;
    /**
     * Widget host views whose provider names an Advanceable auto-advance view, mapped to their
     * provider info. handleAdvanceMsg advances them in turn, and startBinding clears the map
     * before a new bind.
     */
    private Map<View, AppWidgetProviderInfo> mWidgetsToAdvance = new HashMap();
    /**
     * -1 means no remainder is saved, so starting auto-advance waits the full 20000 ms; otherwise
     * it holds the milliseconds that were left when auto-advance last stopped.
     */
    private long mAutoAdvanceTimeLeft = -1;
    /**
     * With mIsVisible and a non-empty widget map this decides in updateRunning whether
     * auto-advance runs; screen off clears it and user present sets it again.
     */
    private boolean mIsUserPresent = true;
    private boolean mIsVisible = false;
    /**
     * Records that mReceiver is registered, so onDetachedFromWindow unregisters it at most once
     * per attach.
     */
    private boolean mIsAttached = false;
    private boolean mIsAutoAdvanceRunning = false;
    /**
     * Slot that the next external add fills. A placeholder or folder click sets it,
     * onSaveInstanceState and restoreState carry it across recreation, and onActivityResult reads
     * it; a container of -1 means nothing is pending.
     */
    private SimpleItemInfo mPendingAddInfo = new SimpleItemInfo();
    /**
     * Created in registerContentObservers; updateMissInfoSign does nothing while it is null.
     */
    private RightTopMarkUpdaterManager mRightTopMarkUpdaterManager = null;
    /**
     * Created in initPrivacyModeShakeSwitch only when the application allows shaking; it watches
     * motion_shake_start_privacy and is registered and unregistered under the same condition.
     */
    private ContentObserver mPrivacyModeShakeSwitch = null;
    /**
     * Uses a handler created with the activity, so onChange runs on the main thread. A
     * display_notch_status value of 1 means the notch switch is open, anything else or an unset
     * value means closed; HwNotchUtils is told the new status and the hat tip layout is redone.
     */
    private ContentObserver mSettingsNotchStatusSwitch = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean isOpen = false;
            if (Settings.Secure.getInt(SimpleUILauncher.this.getContentResolver(), "display_notch_status", 0) == 1) {
                isOpen = true;
            }
            Logger.info("SimpleUILauncher ", "notch status changed isOpen : " + isOpen);
            HwNotchUtils.getInstance(SimpleUILauncher.this).setDisplayNotchStatus(isOpen);
            SimpleUILauncher.this.updateHatLayout(SimpleUILauncher.this);
        }
    };
    /**
     * Updated by onWindowFocusChanged; onNewIntent snaps to the default page only while the window
     * has focus.
     */
    private boolean isWindowHasFocus = true;
    /**
     * Chosen once in onCreate by isHasHwSubtabWidget; it selects both the content layout and the
     * view id handed to AddApplicationViewCache, which must match each other.
     */
    private boolean mIsHasHwSubtabWidget = false;
    /**
     * On long screen phones the edit margins use fixed values based on the cell height and bar
     * height instead of the free-space formulas.
     */
    private boolean mIsLongScreenPhone = false;
    /**
     * Starts privacy mode on motion type 404. mIsChangeable blocks further starts after one has
     * happened until the delayed reset sets it back; other motion types are only logged.
     */
    private MotionManager.IMotionResultListener mShakeWallpaperMotionResultListener = new MotionManager.IMotionResultListener() {
        boolean mIsChangeable = true;
        boolean mIsChanging = false;

        @Override
        public void resetMotionResultListenerState() {
            this.mIsChanging = false;
            this.mIsChangeable = true;
        }

        @Override
        public void notifyMotionRecoSuccessed(int motionType, int extra) {
            Logger.info("SimpleUILauncher ", String.format(Locale.ENGLISH, "motionType = %d", Integer.valueOf(motionType)));
            if (motionType == 404) {
                if (this.mIsChangeable) {
                    this.mIsChanging = true;
                    this.mIsChangeable = false;
                    checkApKExistAndStart();
                }
                // mIsChanging is true here only when a start happened in this call, so the delayed
                // re-enable is scheduled once per start and not for ignored repeats.
                if (this.mIsChanging) {
                    this.mIsChanging = false;
                    // Allow the next shake to trigger again after a short pause.
                    SimpleUILauncher.this.mHandler.postDelayed(() -> mIsChangeable = true, 2000L);
                }
            }
        }

        // Starts the privacy mode action in a new task only when PackageManagerHelper reports an
        // activity for it; a missing handler or a failed start ends in a log line only.
        private void checkApKExistAndStart() {
            Intent intent = new Intent("android.intent.action.STARTUP_PRIVACY_MODE");
            if (PackageManagerHelper.checkApkExist(SimpleUILauncher.this.mApp, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    SimpleUILauncher.this.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Logger.info("SimpleUILauncher ", "startup privacy mode failed with ActivityNotFoundException");
                }
            } else {
                Logger.warn("SimpleUILauncher ", "PrivacyMode intent APK does not exist !");
            }
        }
    };
    /**
     * Kept in a field so each done-button tap hands the same runnable object to
     * DoTaskOnceAtFirstOrAtLast.
     */
    private Runnable mExitSimpleEditModeRunnable = new Runnable() {
        @Override
        public final void run() {
            SimpleUILauncher.this.exitSimpleEditMode();
        }
    };
    /**
     * Shows mEditModeOnClickResponse; passed to DoTaskOnceAtFirstOrAtLast whenever an edit mode
     * tap hits an item that stays in place.
     */
    private Runnable mShowToastOnceAtFirstRunnable = new Runnable() {
        @Override
        public void run() {
            SimpleUILauncher simpleUILauncher = SimpleUILauncher.this;
            simpleUILauncher.showToast(simpleUILauncher.mEditModeOnClickResponse);
        }
    };
    /**
     * Posted to the model's worker by finishBindingItems, so the badge work in updateMissInfoSign
     * happens after binding is done.
     */
    private Runnable mUpdateMissInfoSignRunnable = new Runnable() {
        @Override
        public final void run() {
            SimpleUILauncher.this.updateMissInfoSign();
        }
    };
    /**
     * Created with the activity on the main thread. Message 1 advances widgets, 300 releases the
     * workspace extra handling and switches to the standard home using the launcher_record
     * setting, 1000 re-reads the navigation bar mode and 5000 clears the press highlight; other
     * codes are ignored.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            int i = msg.what;
            if (i != 1) {
                if (i != 300) {
                    if (i != 1000) {
                        if (i == 5000) {
                            SimpleUILauncher.this.handleRemoveOutLine();
                            return;
                        }
                        return;
                    }
                    SimpleUILauncher.this.refreshNavigationBar();
                    return;
                }
                // The workspace extra handling is released before switching homes, and only when
                // the workspace and its HwCust part exist and isSupportNsd returns true.
                if (!(SimpleUILauncher.this.mSimpleWorkspace == null || SimpleUILauncher.this.mSimpleWorkspace.getHwCustSimpleWorkspace() == null || !HwCustSimpleWorkspace.isSupportNsd())) {
                    SimpleUILauncher.this.mSimpleWorkspace.getHwCustSimpleWorkspace().releaseNsdFunction(SimpleUILauncher.this.mSimpleWorkspace);
                }
                // launcher_record defaults to 0 when unset and is passed unchanged to
                // HomeSwitcher.
                int startupPattern = Settings.Secure.getInt(SimpleUILauncher.this.getContentResolver(), "launcher_record", 0);
                HomeSwitcher.changeHomeTo(SimpleUILauncher.this, startupPattern);
                return;
            }
            handleAdvanceMsg();
        }

        // Advances every tracked widget, staggered 250 ms apart by its position in the map's key
        // order, then schedules the next tick 20000 ms later. Example: three advanceable widgets
        // run at 0, 250 and 500 ms. The index also counts widgets whose view is not Advanceable,
        // so such a widget leaves a 250 ms gap.
        private void handleAdvanceMsg() {
            int advanceIndex = 0;
            Iterator it = SimpleUILauncher.this.mWidgetsToAdvance.keySet().iterator();
            while (it.hasNext()) {
                final View key = (View) it.next();
                final View v = key.findViewById(((AppWidgetProviderInfo) SimpleUILauncher.this.mWidgetsToAdvance.get(key)).autoAdvanceViewId);
                final int advanceItemIndex = advanceIndex;
                if (v instanceof Advanceable) {
                    postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            ((Advanceable) v).advance();
                        }
                    }, advanceItemIndex * 250);
                }
                advanceIndex++;
            }
            SimpleUILauncher.this.sendAdvanceMessage(20000L);
        }
    };
    /**
     * Built without a handler, so onChange arrives on a binder thread. It only removes and reposts
     * message 1000 with a 20 ms delay, which moves the refresh to the main thread and folds a
     * burst of changes into one refresh.
     */
    private ContentObserver mMinNavBarHideObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            SimpleUILauncher.this.mHandler.removeMessages(1000);
            SimpleUILauncher.this.mHandler.sendEmptyMessageDelayed(1000, 20L);
        }
    };
    /**
     * Registered in onAttachedToWindow for screen off and user present. Screen off stops
     * auto-advance and leaves edit mode; user present lets auto-advance resume.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.warn("SimpleUILauncher ", "mReceiver The onReceive intent is null");
                return;
            }
            String action = intent.getAction();
            if (action.equals("android.intent.action.SCREEN_OFF")) {
                SimpleUILauncher.this.mIsUserPresent = false;
                SimpleUILauncher.this.updateRunning();
                SimpleUILauncher.this.exitSimpleEditMode();
            } else if (action.equals("android.intent.action.USER_PRESENT")) {
                SimpleUILauncher.this.mIsUserPresent = true;
                SimpleUILauncher.this.updateRunning();
            }
        }
    };

    /**
     * Step order matters: mApp must be set before the widget manager, icon cache and model are
     * read from it, the window feature must be requested before setContentView, the views must
     * exist before restoreState and setAllAppsView use them, and the reload is requested only
     * after the pages it binds into exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.simple_workspace_background);
        this.mIsHasListen = false;
        Logger.info("SimpleUILauncher ", "onCreate()");
        // Every later step reads mApp, so the application type is checked first.
        initLauncherApplication();
        this.mIsLongScreenPhone = Utilities.isLongScreenPhone(this);
        this.mAppWidgetManager = AppWidgetManager.getInstance(this);
        this.mApp.setAppWidgetManager(this.mAppWidgetManager);
        // The host is created here but only starts listening in startWidgetListening, which waits
        // for the user to be unlocked.
        this.mSimpleAppWidgetHost = new SimpleLauncherAppWidgetHost(this, 1025);
        SimpleLauncherModel.setLoadWidgetOnResume(false);
        startWidgetListening(TranslateLauncherDatabases.isCurrentUserUnlock(this));
        this.mSimpleIconCache = this.mApp.getSimpleIconCache();
        // Flushed on each creation so icons are rebuilt for the current resources;
        // checkForLocaleChange may flush again when locale, MCC or MNC changed.
        this.mSimpleIconCache.flush();
        this.mSimpleModel = this.mApp.setIsSimpleLauncher(this);
        checkForLocaleChange();
        // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView below,
        // as the window rejects feature requests once content is set.
        getWindow().requestFeature(1);
        setStatusbarAndNavigationbarTranslucent();
        this.mIsHasHwSubtabWidget = isHasHwSubtabWidget(this);
        setContentView();
        setNavgBarAndStatusBarColor(getWindow());
        setUpViews();
        this.mIconBgStrings = getResources().getStringArray(R.array.simpleIconBgArray);
        this.mDuration = getResources().getInteger(R.integer.config_workspaceUnshrinkTime);
        // Runs after setUpViews because it sets the workspace page.
        restoreState(savedInstanceState);
        setAllAppsView();
        // Requests a fresh load; the model's callbacks then fill the pages through startBinding,
        // bindItems and the other bind methods below.
        this.mSimpleModel.forceReload();
        // The shake observer has to exist before registerContentObservers registers it on the next
        // line.
        initPrivacyModeShakeSwitch();
        registerContentObservers();
        initMotionManager();
        initAddingDialog();
        // Published only here, so getSimpleUiLauncherHandler returns null during the earlier steps
        // of onCreate.
        sSimpleUiLauncherHandler = this.mHandler;
        HwCustSimpleUILauncher.initNsdSupportPara();
        this.mSimpleThemeChangeContentObserver = new SimpleThemeChangeContentObserver(this, new Handler());
        ContentObserverUtil.registerContentObserver(getContentResolver(), this.mThemeManagerUri, true, this.mSimpleThemeChangeContentObserver);
        registerContentObserverWithUser();
        reportData();
        // Users with a managed profile are told by a long toast that work profiles are not shown
        // on this home screen.
        if (Utilities.hasManagedProfile(this)) {
            LauncherApplication.showToast(R.string.simple_home_no_work_profiles_toast, Toast.LENGTH_LONG);
        }
    }

    /**
     * Undoes dealTextViewOutLine for the remembered view; runs from message 5000 about 50 ms after
     * the press look was set. Views of other types are left as they are.
     */
    private void handleRemoveOutLine() {
        View view = this.mClickView;
        if (view instanceof SimpleFolderIcon) {
            SimpleFolderIcon folderView = (SimpleFolderIcon) view;
            folderView.setPressed(false);
            folderView.invalidate();
        } else if (view instanceof SimpleBubbleView) {
            SimpleBubbleView bubble = (SimpleBubbleView) view;
            bubble.setPressed(false);
            bubble.invalidate();
        }
    }

    /**
     * Sends a usage report through LauncherReporter with a JSON template and its argument.
     */
    private void reportData() {
        LauncherReporter.reportData(this, 1005, "{\"SIMPLE\":\"%s\"}", "SDU");
    }

    /**
     * Only with the system navigation bar: reads the current minimized-bar setting and registers
     * mMinNavBarHideObserver for user -1, the framework's value for all users, so later changes
     * post message 1000.
     */
    private void registerContentObserverWithUser() {
        if (IS_SYSTEMUI_HW_NAVI_BAR) {
            boolean isMinNavigationBar = false;
            if (Settings.Global.getInt(getContentResolver(), "navigationbar_is_min", 0) != 0) {
                isMinNavigationBar = true;
            }
            this.mIsMinNavigationBar = isMinNavigationBar;
            ContentObserverUtil.registerContentObserverWithUser(getContentResolver(), this.mNavigationUri, false, this.mMinNavBarHideObserver, -1);
        }
    }

    /**
     * The motion manager is created only when motion detection is available; onResume, onPause and
     * onDestroy skip it while it is null.
     */
    private void initMotionManager() {
        if (isMotionDetectAvailable()) {
            this.mMotionManager = new MotionManager(this);
        }
    }

    /**
     * Without shake permission mPrivacyModeShakeSwitch stays null, and the observer registration
     * and unregistration are skipped under the same condition.
     */
    private void initPrivacyModeShakeSwitch() {
        if (this.mApp.getShakeAllowed()) {
            this.mPrivacyModeShakeSwitch = new PrivacyModeShakeSwitchContent(new Handler());
        }
    }

    /**
     * Hands AddApplicationViewCache the view id that exists in the layout picked by
     * setContentView; the subtab and plain layouts use different ids, so both branches must stay
     * in sync with that choice.
     */
    private void setAllAppsView() {
        if (this.mIsHasHwSubtabWidget) {
            View view = findViewById(R.id.all_apps_subtab);
            AddApplicationViewCache.getInstance().setAllAppsView(view);
            return;
        }
        View view2 = findViewById(R.id.allapps);
        AddApplicationViewCache.getInstance().setAllAppsView(view2);
    }

    /**
     * Picks the layout by mIsHasHwSubtabWidget, which onCreate sets just before calling this.
     */
    private void setContentView() {
        if (this.mIsHasHwSubtabWidget) {
            setContentView(R.layout.simple_subtab);
        } else {
            setContentView(R.layout.simple);
        }
    }

    /**
     * Immersion mode skips the translucent bars; setNavgBarAndStatusBarColor colors the bars
     * instead.
     */
    private void setStatusbarAndNavigationbarTranslucent() {
        if (!com.huawei.android.launcher.Settings.isImmersionType()) {
            Utilities.setStatusbarTranslucent(getWindow(), true);
            Utilities.setNavigationbarTranslucent(getWindow(), IS_SYSTEMUI_HW_NAVI_BAR, true);
        }
    }

    /**
     * rebootHome kills the launcher process when the application is not a LauncherApplication;
     * mApp is cast right after.
     */
    private void initLauncherApplication() {
        Application application = getApplication();
        if (!(application instanceof LauncherApplication)) {
            Logger.err("SimpleUILauncher ", "getApplication() is not LauncherApplication, we need restart!");
            rebootHome();
        }
        this.mApp = (LauncherApplication) application;
    }

    /**
     * Only on devices that support immersive bars. Both bars get one color: a launcher resource
     * first, then a system resource id that may be missing, in which case the first color stays.
     * In immersion mode the light status bar flag 8192 and the light navigation bar flag 16 are
     * cleared from the decor view, so the bars draw light icons.
     */
    private void setNavgBarAndStatusBarColor(Window window) {
        if (FeatureUtil.isSupportImmersive()) {
            Resources resources = getResources();
            int barColor = resources.getColor(R.color.limit_power_launcher_background);
            try {
                barColor = resources.getColor(33882236);
            } catch (Resources.NotFoundException e) {
                Logger.warn("SimpleUILauncher ", "not find NavgBarColor Resources");
            }
            window.setStatusBarColor(barColor);
            window.setNavigationBarColor(barColor);
            if (com.huawei.android.launcher.Settings.isImmersionType()) {
                getWindow().getDecorView().setSystemUiVisibility((getWindow().getDecorView().getSystemUiVisibility() & -8193) & -17);
            }
        }
    }

    /**
     * Probes for the widget class by constructing one. NoClassDefFoundError is caught together
     * with exceptions because the class may be absent from the platform; either failure returns
     * false.
     */
    public static boolean isHasHwSubtabWidget(Context context) {
        try {
            new SubTabWidget(context);
            Logger.info("SimpleUILauncher ", "subtabWidget support");
            return true;
        } catch (NoClassDefFoundError | Exception e) {
            Logger.err("SimpleUILauncher ", "subtabWidget do not support");
            return false;
        }
    }

    public boolean isMotionDetectAvailable() {
        return LauncherApplication.isMotionDetectAvailable();
    }

    /**
     * Builds the dialog builder and its grid once; CreateShortcut.createGridDialog later creates
     * the dialog from this builder and sets the grid's item listener.
     */
    private void initAddingDialog() {
        this.mAdapter = new AddAdapter(this);
        this.mDialogBuilder = new AlertDialog.Builder(this);
        this.mDialogBuilder.setTitle(getString(R.string.add_dialog_title_simple));
        this.mDialogMenuView = View.inflate(getBaseContext(), R.layout.add_list_view, null);
        this.mDialogBuilder.setView(this.mDialogMenuView);
        this.mDialogMenuGrid = (GridView) this.mDialogMenuView.findViewById(R.id.gride);
        this.mDialogMenuGrid.setAdapter(this.mAdapter);
    }

    /**
     * Clears mIsHasUnregisterAllObserver, creates the badge manager and registers its observers,
     * then the shake observer when shaking is allowed and the notch observer on notched or
     * foldable devices; unregisterUnreadListener mirrors the last two conditions.
     */
    private void registerContentObservers() {
        this.mIsHasUnregisterAllObserver = false;
        this.mRightTopMarkUpdaterManager = new RightTopMarkUpdaterManager(this);
        this.mRightTopMarkUpdaterManager.registerAllObservers();
        ContentResolver cr = getContentResolver();
        if (this.mApp.getShakeAllowed()) {
            ContentObserverUtil.registerContentObserver(cr, Settings.System.getUriFor("motion_shake_start_privacy"), false, this.mPrivacyModeShakeSwitch);
        }
        if (HwNotchUtils.getInstance(this).hasNotchInScreen() || FoldDeviceManager.isFoldable()) {
            ContentObserverUtil.registerContentObserver(cr, Settings.Secure.getUriFor("display_notch_status"), false, this.mSettingsNotchStatusSwitch);
        }
    }

    /**
     * Finds the workspace, navigation points and done button, sizes each SimpleCellLayout page to
     * the scaled cell size with the grid counts from LauncherApplication, and prepares the hat
     * tip. Pages added later are not touched by this loop.
     */
    private void setUpViews() {
        this.mInflater = getLayoutInflater();
        this.mSimpleWorkspace = (SimpleWorkspace) findViewById(R.id.workspace_simple);
        // Read through LauncherHelper from the framework's internal navigation_bar_height
        // dimension.
        sNavigationBarSize = LauncherHelper.getSystemDimens(this, "com.android.internal.R$dimen", "navigation_bar_height");
        this.mSimpleWorkspace.setLauncher(this);
        this.mSimpleQuickNavigation = (SimpleQuickNavigation) findViewById(R.id.dock_divider_simple);
        this.mSimpleQuickNavigation.setSimple(this);
        findEditDoneButton();
        Resources r = getResources();
        this.mSimpleCellWidth = (int) (((float) r.getDimensionPixelSize(R.dimen.workspace_cell_width_simple)) * MoreDpiAdapter.getInstance().getSrctoRealDpiScale());
        this.mSimpleCellHeight = (int) (((float) r.getDimensionPixelSize(R.dimen.workspace_cell_height_simple)) * MoreDpiAdapter.getInstance().getSrctoRealDpiScale());
        boolean isLongScreenPhone = Utilities.isLongScreenPhone(this);
        // Long screen phones, except the product matched by isProductFigo, get a top padding of a
        // third of a cell. Example: a 300 px cell height gives 100 px.
        if (isLongScreenPhone && !isProductFigo()) {
            this.mSimpleWorkspace.setPadding(0, this.mSimpleCellHeight / 3, 0, 0);
        }
        int count = this.mSimpleWorkspace.getChildCount();
        this.mEditModeOnClickResponse = r.getString(R.string.edit_mode_click_toast_text_toast);
        // The same gap is used horizontally and vertically.
        int cellGap = r.getDimensionPixelSize(R.dimen.workspace_cell_gap_simple);
        for (int i = 0; i < count; i++) {
            View screen = this.mSimpleWorkspace.getChildAt(i);
            if (screen instanceof SimpleCellLayout) {
                SimpleCellLayout cellLayout = (SimpleCellLayout) screen;
                cellLayout.setCellDimensions(this.mSimpleCellWidth, this.mSimpleCellHeight, cellGap, cellGap);
                cellLayout.setGridSize(LauncherApplication.getSimpleWorkspaceCellCountX(), LauncherApplication.getSimpleWorkspaceCellCountY());
            }
        }
        // Without the system navigation bar the page offset and navigation point margin are set
        // here once, since updateMarginsForViews does nothing in that case.
        if (!IS_SYSTEMUI_HW_NAVI_BAR) {
            updateSimpleUiLayout();
        }
        this.mHatTip = findViewById(R.id.hat_tip);
        this.mHatText = (TextView) this.mHatTip.findViewById(R.id.hat_text);
        updateHatLayout(this);
    }

    /**
     * Acts only when refreshDisplayNotchStatus returns true. With the notch switch open the window
     * never uses the cutout (mode 2) and the hat text is bar_height_inset tall without padding;
     * otherwise the window may draw into short edges (mode 1) and the text grows by the notch
     * height, with that amount as top padding. Example: 24 px inset and 80 px notch give 104 px
     * height and 80 px top padding.
     */
    private void updateHatLayout(Context context) {
        View view = this.mHatTip;
        if (view == null || this.mHatText == null) {
            Logger.warn("SimpleUILauncher ", " updateHatLayout hat tip not init");
            return;
        }
        HwNotchUtils hwNotchUtils = HwNotchUtils.getInstance(this);
        if (hwNotchUtils.refreshDisplayNotchStatus()) {
            LinearLayout.LayoutParams hatTextParams = (LinearLayout.LayoutParams) this.mHatText.getLayoutParams();
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            if (hwNotchUtils.isDisplayNotchSwitchOpen()) {
                Logger.info("SimpleUILauncher ", "updateHatLayout set never use notch area !");
                attributes.layoutInDisplayCutoutMode = 2;
                hatTextParams.height = getResources().getDimensionPixelSize(R.dimen.bar_height_inset);
                this.mHatText.setLayoutParams(hatTextParams);
                this.mHatText.setPadding(0, 0, 0, 0);
            } else {
                Logger.info("SimpleUILauncher ", "updateHatLayout set always use notch area !");
                attributes.layoutInDisplayCutoutMode = 1;
                hatTextParams.height = getResources().getDimensionPixelSize(R.dimen.bar_height_inset) + hwNotchUtils.getNotchHeight();
                this.mHatText.setLayoutParams(hatTextParams);
                this.mHatText.setPadding(0, hwNotchUtils.getNotchHeight(), 0, 0);
            }
            getWindow().setAttributes(attributes);
        }
    }

    /**
     * The button starts hidden below the bottom edge: its bottom margin is the negative of its
     * layout height. layoutNavigationPoint and the edit animation move it in and out from there.
     */
    private void findEditDoneButton() {
        this.mEditDoneButton = (Button) findViewById(R.id.edit_done_button);
        this.mEditDoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SimpleUILauncher.this.onEditDoneButtonClick(view);
            }
        });
        FrameLayout.LayoutParams lyp = (FrameLayout.LayoutParams) this.mEditDoneButton.getLayoutParams();
        lyp.bottomMargin = -lyp.height;
    }

    /**
     * Ignored outside edit mode and while the workspace state animation is still running.
     */
    private void onEditDoneButtonClick(View v) {
        if (this.mState == State.EDIT && this.mSimpleWorkspace.getChangeStateAnimatingIsEnd()) {
            DoTaskOnceAtFirstOrAtLast.doTaskOnceAtFirst(this.mExitSimpleEditModeRunnable);
        }
    }

    /**
     * Reads the fields in the order writeConfiguration writes them: one modified UTF-8 string,
     * then two ints. A missing or short file stops the read early, leaving the LocaleConfiguration
     * defaults for the fields not yet read.
     */
    private static void readConfiguration(Context context, LocaleConfiguration configuration) {
        try (DataInputStream in = new DataInputStream(context.openFileInput("launcher.preferences"))) {
            configuration.locale = in.readUTF();
            configuration.mcc = in.readInt();
            configuration.mnc = in.readInt();
        } catch (FileNotFoundException e) {
            Logger.err("SimpleUILauncher ", " readConfiguration not found preference file");
        } catch (IOException e) {
            Logger.err("SimpleUILauncher ", " readConfiguration IOException");
        }
    }

    /**
     * Writes locale, MCC and MNC in the format readConfiguration expects. On an IOException the
     * file is deleted, so the next read finds no file and keeps the defaults; the stream is closed
     * on each path, and other throwables are rethrown after closing.
     */
    private static void writeConfiguration(Context context, LocaleConfiguration configuration) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(context.openFileOutput("launcher.preferences", Context.MODE_PRIVATE));
            out.writeUTF(configuration.locale);
            out.writeInt(configuration.mcc);
            out.writeInt(configuration.mnc);
            out.flush();
            try {
                out.close();
            } catch (IOException e) {
                Logger.err("SimpleUILauncher ", " writeConfiguration close DataOutputStream error");
            }
        } catch (FileNotFoundException e) {
            Logger.err("SimpleUILauncher ", " writeConfiguration not found preference file");
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    Logger.err("SimpleUILauncher ", " writeConfiguration close DataOutputStream error");
                }
            }
        } catch (IOException e) {
            Logger.err("SimpleUILauncher ", " writeConfiguration IOException");
            try {
                Logger.info("SimpleUILauncher ", "isSuccess = " + context.getFileStreamPath("launcher.preferences").delete());
            } catch (Exception e2) {
                Logger.err("SimpleUILauncher ", " writeConfiguration throw error");
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    Logger.err("SimpleUILauncher ", " writeConfiguration close DataOutputStream error");
                }
            }
        } catch (Throwable th) {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.err("SimpleUILauncher ", " writeConfiguration close DataOutputStream error");
                }
            }
            throw th;
        }
    }

    /**
     * Works in two passes. On the first call in the process the saved configuration is read on an
     * AsyncTask, and onPostExecute stores it and calls this method again on the main thread. Later
     * calls compare the current locale, MCC and MNC with the saved copy and, on any difference,
     * update it, flush the icon cache and rewrite the file on the thread pool. Example: saved
     * en_US and current fr_FR flush once; the next call with fr_FR does nothing.
     */
    private void checkForLocaleChange() {
        if (sLocaleConfiguration == null) {
            new AsyncTask<Void, Void, LocaleConfiguration>() {
                @Override
                protected LocaleConfiguration doInBackground(Void... unused) {
                    LocaleConfiguration configuration = new LocaleConfiguration();
                    SimpleUILauncher.readConfiguration(SimpleUILauncher.this, configuration);
                    return configuration;
                }

                @Override
                protected void onPostExecute(LocaleConfiguration result) {
                    SimpleUILauncher.sLocaleConfiguration = result;
                    SimpleUILauncher.this.checkForLocaleChange();
                }
            }.execute(new Void[0]);
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        String previousLocale = sLocaleConfiguration.locale;
        String locale = configuration.locale.toString();
        int previousMcc = sLocaleConfiguration.mcc;
        int mcc = configuration.mcc;
        int previousMnc = sLocaleConfiguration.mnc;
        int mnc = configuration.mnc;
        if (!locale.equals(previousLocale) || mcc != previousMcc || mnc != previousMnc) {
            sLocaleConfiguration.locale = locale;
            sLocaleConfiguration.mcc = mcc;
            sLocaleConfiguration.mnc = mnc;
            this.mSimpleIconCache.flush();
            // The final local captures the shared static object; the pool task writes whatever its
            // fields hold when it runs.
            final LocaleConfiguration localeConfiguration = sLocaleConfiguration;
            ThreadPoolManager.executeRunnable(new Runnable() {
                @Override
                public final void run() {
                    SimpleUILauncher.writeConfiguration(SimpleUILauncher.this, localeConfiguration);
                }
            });
        }
    }

    /**
     * Puts the navigation points at their normal margin and moves each page down by half the
     * navigation bar height minus its top padding. Example: a 144 px bar and 20 px padding move a
     * page 52 px down.
     */
    private void updateSimpleUiLayout() {
        int naviHeight = sNavigationBarSize;
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) this.mSimpleQuickNavigation.getLayoutParams();
        flp.bottomMargin = getNaviPointBottomMarginNormal();
        int count = this.mSimpleWorkspace.getChildCount();
        for (int i = 0; i < count; i++) {
            View screen = this.mSimpleWorkspace.getChildAt(i);
            if (screen instanceof SimpleCellLayout) {
                SimpleCellLayout cellLayout = (SimpleCellLayout) screen;
                cellLayout.setTranslationY((float) ((naviHeight / 2) - cellLayout.getPaddingTop()));
            }
        }
        this.mSimpleQuickNavigation.requestLayout();
        this.mSimpleWorkspace.requestLayout();
    }

    /**
     * Inflates without attaching to the parent, so the caller adds the view through
     * addViewInScreen; returns empty when the layout root is not a SimpleBubbleView. Type 3 items,
     * the placeholders from createNeedAddedItem, get the add look, preset apps the preset look,
     * and all others the generic app look. Both the bubble and its remove button report clicks to
     * this activity.
     */
    public Optional<SimpleBubbleView> createBubbleView(int resId, ViewGroup parent, SimpleApplicationInfo info) {
        View view = this.mInflater.inflate(resId, parent, false);
        if (!(view instanceof SimpleBubbleView)) {
            return Optional.empty();
        }
        SimpleBubbleView bubble = (SimpleBubbleView) view;
        if (info.itemType == 3) {
            bubble.applyAddIconFromBubbleView(info);
        } else if (info.isPresetApp) {
            bubble.applyPresetAppFromBubbleView(info);
        } else {
            bubble.applyOtherAppFromBubbleView(info);
        }
        bubble.findViewById(R.id.remove_info).setOnClickListener(this);
        bubble.setOnClickListener(this);
        return Optional.of(bubble);
    }

    /**
     * Like createBubbleView, but always applies the contact shortcut look; used for type 1 items.
     */
    private Optional<SimpleBubbleView> createShortcutBubbleView(int resId, ViewGroup parent, SimpleItemInfo info) {
        View view = this.mInflater.inflate(resId, parent, false);
        if (!(view instanceof SimpleBubbleView)) {
            return Optional.empty();
        }
        SimpleBubbleView bubble = (SimpleBubbleView) view;
        bubble.applyContactShortcutBubbleView(info);
        bubble.findViewById(R.id.remove_info).setOnClickListener(this);
        bubble.setOnClickListener(this);
        return Optional.of(bubble);
    }

    /**
     * A null package or class does nothing. Before the workspace exists, the update is retried
     * after 200 ms through mUpdateUnreadMark. Otherwise the workspace icon for the component gets
     * the count on its view and tag, and every app from the download and other lists that is not
     * on the workspace (container -100) and matches package and class ignoring case gets the count
     * and is sent to the folder activity.
     */
    public void updateUnreadMark(String pkg, String className, int unreadNum) {
        if (pkg != null && className != null) {
            if (this.mSimpleWorkspace == null) {
                mUpdateUnreadMark = new UpdateUnreadMarkRunnable(pkg, className, unreadNum);
                this.mHandler.postDelayed(mUpdateUnreadMark, 200);
                return;
            }
            View view = this.mSimpleWorkspace.getIconView(pkg, className);
            HwCustSimpleUILauncher.setIsNsdAppIconChanged(true);
            if (view instanceof SimpleBubbleView) {
                ((SimpleBubbleView) view).setUnreadNum(unreadNum);
                if (view.getTag() instanceof SimpleItemInfo) {
                    ((SimpleItemInfo) view.getTag()).setUnReadNum(unreadNum);
                }
            }
            // Both static lists are copied into one list sized for both, and the loop walks that
            // copy.
            List<SimpleApplicationInfo> applications = new ArrayList<>(SimpleLauncherModel.sDownloadApps.size() + SimpleLauncherModel.sOtherApps.size());
            applications.addAll(SimpleLauncherModel.sDownloadApps);
            applications.addAll(SimpleLauncherModel.sOtherApps);
            for (SimpleApplicationInfo app : applications) {
                if (!(app == null || app.container == -100 || TextUtils.isEmpty(app.getPkgName()) || !app.getPkgName().equalsIgnoreCase(pkg) || TextUtils.isEmpty(app.getClsName()))) {
                    if (app.getClsName().equalsIgnoreCase(className)) {
                        app.setUnReadNum(unreadNum);
                        sendMessageFolderHandler(app, unreadNum, app.getClsName());
                    }
                }
            }
        }
    }

    /**
     * Sends message 2 with the app as obj to the folder activity's handler; without a handler the
     * update is only logged.
     */
    private void sendMessageFolderHandler(SimpleApplicationInfo app, int unreadNum, String className) {
        Handler handler = sFolderHandler;
        if (handler != null) {
            Message updateMessage = Message.obtain(handler, 2);
            updateMessage.obj = app;
            sFolderHandler.sendMessage(updateMessage);
            Logger.info("SimpleUILauncher ", "sendMessge unReadNum=" + unreadNum + " class=" + className);
            return;
        }
        Logger.warn("SimpleUILauncher ", "Handler simpleFolder activity is null when update view");
    }

    /**
     * Asks the contacts package's ContactShortcut activity for a shortcut with request 2001. If it
     * is not found, startActivityForResultSafely retries once with the other contacts package; a
     * second failure shows the not-found toast.
     */
    private void startAddingPeopleShortcut(String strPackage) {
        ComponentName componentName = new ComponentName(strPackage, "com.android.contacts.ContactShortcut");
        Intent intentContacts = new Intent("android.intent.action.CREATE_SHORTCUT");
        intentContacts.setComponent(componentName);
        startActivityForResultSafely(intentContacts, 2001);
    }

    /**
     * Only dialog id 2000 is built here; the activity's managed dialogs call this once per id and
     * reuse the dialog for later showDialog calls.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 2000) {
            return super.onCreateDialog(id);
        }
        return new CreateShortcut().createGridDialog();
    }

    /**
     * Listener set for the add dialog. Cancel, dismiss, button clicks and item clicks all go
     * through cleanup, and an item click then starts the chosen picker.
     */
    private class CreateShortcut implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener, AdapterView.OnItemClickListener {
        private CreateShortcut() {
        }

        /**
         * Points the shared grid's item listener at this instance before creating the dialog from
         * the shared builder; touching outside cancels it.
         */
        Dialog createGridDialog() {
            SimpleUILauncher.this.mDialogMenuGrid.setOnItemClickListener(this);
            AlertDialog dialog = SimpleUILauncher.this.mDialogBuilder.create();
            dialog.setOnCancelListener(this);
            dialog.setOnDismissListener(this);
            dialog.setOnShowListener(this);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cleanup();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            cleanup();
        }

        /**
         * dismissDialog throws when id 2000 was never shown through showDialog, so a failure is
         * only logged.
         */
        private void cleanup() {
            try {
                SimpleUILauncher.this.dismissDialog(2000);
            } catch (Exception e) {
                Logger.err("SimpleUILauncher ", "dialog dismiss failed throw Exception");
            }
        }

        /**
         * The dialog is dismissed first. actionTag 0 starts the contacts shortcut picker and then
         * hides the hat tip and leaves full screen; 1 starts the app picker, which does that
         * hiding itself; other tags and a null item do nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            cleanup();
            AddAdapter.ListItem item = (AddAdapter.ListItem) SimpleUILauncher.this.mAdapter.getItem(position);
            if (item != null) {
                int i = item.actionTag;
                if (i == 0) {
                    SimpleUILauncher.this.startAddingPeopleShortcut("com.android.contacts");
                    SimpleUILauncher.this.dismissDeleteTextView();
                    SimpleUILauncher.this.fullScreen(false);
                } else if (i == 1) {
                    SimpleUILauncher.this.startAllApps();
                }
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            cleanup();
        }

        @Override
        public void onShow(DialogInterface dialog) {
        }
    }

    private void showAddDialog() {
        showDialog(2000);
    }

    public SimpleWorkspace getWorkspace() {
        return this.mSimpleWorkspace;
    }

    public SimpleLauncherModel getSimpleModel() {
        return this.mSimpleModel;
    }

    public SimpleQuickNavigation getSimpleQuickNavigation() {
        return this.mSimpleQuickNavigation;
    }

    /**
     * Marks the simple launcher as active, rebinds folder icons when the model flagged a refresh,
     * re-adds the motion listeners removed in onPause, brings back the hat tip and full screen
     * when still in edit mode, and lets the model load widgets that waited for user unlock.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("SimpleUILauncher ", "onResume() ");
        LauncherApplication.setIsSimpleLauncher(true);
        if (SimpleLauncherModel.isNeedSimpleLauncherRefresh()) {
            bindFolders(SimpleLauncherModel.sFolders);
            SimpleLauncherModel.setNeedSimpleLauncherRefresh(false);
        }
        MotionManager motionManager = this.mMotionManager;
        if (motionManager != null) {
            motionManager.addProxyDetectionListener();
            this.mMotionManager.addResultListener(this.mShakeWallpaperMotionResultListener);
        }
        if (this.mState == State.EDIT) {
            showDeleteHatTip();
            fullScreen(true);
        }
        this.mSimpleWorkspace.invalidate();
        this.mSimpleModel.loadWidgetsAfterUserUnlockIfNeeded();
    }

    /**
     * Stops workspace scrolling for the extra handling and removes both motion listeners that
     * onResume added, so motion results are not delivered while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.info("SimpleUILauncher ", "onPause()");
        if (!(this.mSimpleWorkspace == null || this.mSimpleWorkspace.getHwCustSimpleWorkspace() == null || !HwCustSimpleWorkspace.isSupportNsd())) {
            this.mSimpleWorkspace.getHwCustSimpleWorkspace().stopScrollNsd(this.mSimpleWorkspace);
        }
        MotionManager motionManager = this.mMotionManager;
        if (motionManager != null) {
            motionManager.removeProxyDetectionListener();
            this.mMotionManager.removeResultListener(this.mShakeWallpaperMotionResultListener);
        }
    }

    /**
     * Saves the current page and, only when a slot is pending (container not -1 and a screen of 0
     * or more), its container, page and cell, so a picker result that arrives after the activity
     * was recreated still fills the right slot.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("simpleLauncher.current_screen", this.mSimpleWorkspace.getCurrentScreen());
        super.onSaveInstanceState(outState);
        SimpleItemInfo simpleItemInfo = this.mPendingAddInfo;
        long j = simpleItemInfo.container;
        if (j != -1 && simpleItemInfo.screen > -1) {
            outState.putLong("simpleLauncher.add_container", j);
            outState.putInt("simpleLauncher.add_screen", this.mPendingAddInfo.screen);
            outState.putInt("simpleLauncher.add_cell_x", this.mPendingAddInfo.cellX);
            outState.putInt("simpleLauncher.add_cell_y", this.mPendingAddInfo.cellY);
        }
    }

    /**
     * Mirrors onSaveInstanceState. Missing keys read as -1, which leaves the page and the pending
     * slot unchanged; the cell coordinates are read only when container and page are valid.
     */
    private void restoreState(Bundle savedState) {
        if (savedState != null) {
            int currentScreen = savedState.getInt("simpleLauncher.current_screen", -1);
            if (currentScreen > -1) {
                this.mSimpleWorkspace.setCurrentPage(currentScreen);
            }
            long container = savedState.getLong("simpleLauncher.add_container", -1);
            int screen = savedState.getInt("simpleLauncher.add_screen", -1);
            if (container != -1 && screen > -1) {
                this.mPendingAddInfo.container = container;
                SimpleItemInfo simpleItemInfo = this.mPendingAddInfo;
                simpleItemInfo.screen = screen;
                simpleItemInfo.cellX = savedState.getInt("simpleLauncher.add_cell_x");
                this.mPendingAddInfo.cellY = savedState.getInt("simpleLauncher.add_cell_y");
            }
        }
    }

    /**
     * Undoes the onCreate registrations: theme and badge observers, the shake and notch observers
     * unless changeToNormalHome already removed them, widget host listening, the navigation bar
     * observer and motion detection. Leaving in edit mode first removes empty pages, as
     * exitSimpleEditMode would. It also clears the view cache, the published handler and the
     * HwCust map.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.info("SimpleUILauncher ", "onDestroy()");
        getContentResolver().unregisterContentObserver(this.mSimpleThemeChangeContentObserver);
        RightTopMarkUpdaterManager.unregisterBadgeContentObsrever(this);
        if (!this.mIsHasUnregisterAllObserver) {
            unregisterUnreadListener();
        }
        if (this.mState == State.EDIT) {
            this.mSimpleWorkspace.removeEmptyScreenAndUpdateSimpleAppInfo();
        }
        Logger.ii("SimpleUILauncher ", "onDestroy(), mIsHasListen:" + this.mIsHasListen);
        if (this.mIsHasListen) {
            try {
                this.mSimpleAppWidgetHost.stopListening();
            } catch (Exception e) {
                Logger.err("SimpleUILauncher ", " problem while stopping AppWidgetHost during Launcher destruction throw Exception");
            }
        }
        this.mIsHasListen = false;
        this.mSimpleAppWidgetHost = null;
        if (IS_SYSTEMUI_HW_NAVI_BAR) {
            getContentResolver().unregisterContentObserver(this.mMinNavBarHideObserver);
        }
        MotionManager motionManager = this.mMotionManager;
        if (motionManager != null) {
            motionManager.destroyMotionDetectionManager();
        }
        AddApplicationViewCache.getInstance().clear();
        sSimpleUiLauncherHandler = null;
        HwCustManager.clearCustMap();
        // Removes a queued deferred unread update so it does not run after destruction.
        Runnable runnable = mUpdateUnreadMark;
        if (runnable != null) {
            this.mHandler.removeCallbacks(runnable);
        }
    }

    /**
     * Unregisters the two observers that registerContentObservers registered, under the same two
     * conditions.
     */
    private void unregisterUnreadListener() {
        if (this.mApp.getShakeAllowed()) {
            getContentResolver().unregisterContentObserver(this.mPrivacyModeShakeSwitch);
        }
        if (HwNotchUtils.getInstance(this).hasNotchInScreen() || FoldDeviceManager.isFoldable()) {
            getContentResolver().unregisterContentObserver(this.mSettingsNotchStatusSwitch);
        }
    }

    /**
     * Back never finishes this home activity: super is not called, and the only effect is leaving
     * edit mode.
     */
    @Override
    public void onBackPressed() {
        exitSimpleEditMode();
    }

    /**
     * 4194304 is Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT. Without it the intent arrived while this
     * activity was already in front, and only then does a MAIN intent with focus snap the
     * workspace to its default page. In edit mode the intent only leaves edit mode.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        boolean alreadyOnHome;
        super.onNewIntent(intent);
        closeSystemDialogs();
        if ((intent.getFlags() & 4194304) != 4194304) {
            alreadyOnHome = true;
        } else {
            alreadyOnHome = false;
        }
        if (this.mState == State.EDIT) {
            exitSimpleEditMode();
        } else if ("android.intent.action.MAIN".equals(intent.getAction()) && alreadyOnHome && this.isWindowHasFocus) {
            this.mSimpleWorkspace.snapToDefaultScreen();
        }
    }

    /**
     * Closes option panels and the add dialog; dismissDialog throws if the dialog was never shown,
     * which is only logged.
     */
    @Override
    public void closeSystemDialogs() {
        getWindow().closeAllPanels();
        try {
            dismissDialog(2000);
        } catch (Exception e) {
            Logger.err("SimpleUILauncher ", "dialog dismiss failed throw Exception");
        }
    }

    /**
     * A tap on a remove button is handled as a tap on its parent bubble, and a tap on a bubble
     * whose remove button is showing is ignored, so in edit mode only the remove button acts. The
     * tag is cast to SimpleItemInfo and the item type picks the handler: 0 app, 1 shortcut, 2
     * folder, 3 placeholder, which records the slot and opens the add dialog, and 4, which shows
     * the edit toast only in edit mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.remove_info) {
            v = (View) v.getParent();
        } else {
            View removeInfoView = v.findViewById(R.id.remove_info);
            if (removeInfoView != null && removeInfoView.isShown()) {
                return;
            }
        }
        dealTextViewOutLine(v);
        Object tag = v.getTag();
        SimpleItemInfo info = (SimpleItemInfo) tag;
        int itemType = info.itemType;
        if (itemType != 0) {
            if (itemType != 1) {
                if (itemType == 2) {
                    handleClickTypeFolder(info);
                } else if (itemType == 3) {
                    this.mPendingAddInfo = info;
                    showAddDialog();
                } else if (itemType == 4 && this.mState == State.EDIT) {
                    DoTaskOnceAtFirstOrAtLast.doTaskOnceAtFirst(this.mShowToastOnceAtFirstRunnable);
                }
            } else {
                handleClickTypeShortcut(v, tag, info);
            }
        } else {
            handleClickTypeApp(v, tag, info);
        }
    }

    /**
     * In edit mode only the toast is shown; before binding finishes a loading toast is shown.
     * Otherwise the folder is kept in mPendingAddInfo, its title is used as the name of a string
     * resource in the launcher package, and the folder activity is started with request 2003.
     */
    private void handleClickTypeFolder(SimpleItemInfo info) {
        if (info != null) {
            if (this.mState == State.EDIT) {
                DoTaskOnceAtFirstOrAtLast.doTaskOnceAtFirst(this.mShowToastOnceAtFirstRunnable);
            } else if (!this.mIsFinishBindingItems) {
                showContentLoadingToast();
            } else {
                this.mPendingAddInfo = info;
                String folderName = getResources().getString(getResources().getIdentifier(info.title.toString(), "string", "com.huawei.android.launcher"));
                Utilities.sendAccessibilityEvent(String.format(Locale.ROOT, getString(R.string.accessibility_open_simple_folder), ""));
                startFolder(folderName);
            }
        }
    }

    /**
     * In NORMAL the shortcut's intent is started. In EDIT the shortcut leaves the page,
     * sFavoriteItems and the database, and a new placeholder is bubbled into the same cell when
     * the page is a ViewGroup.
     */
    private void handleClickTypeShortcut(View v, Object tag, SimpleItemInfo info) {
        if (v == null || tag == null || info == null) {
            return;
        }
        if (this.mState == State.NORMAL) {
            ActivityUtil.startActivitySafely(getApplicationContext(), v, info.intent, tag);
            return;
        }
        removeViewAndItemInfo(info);
        SimpleLauncherModel.deleteItemInfoFromDatabase(this.mApp, info);
        SimpleApplicationInfo needAddedItem = createNeedAddedItem(info.screen, info.cellX, info.cellY);
        View vGroup = this.mSimpleWorkspace.getChildAt(info.screen);
        if (vGroup instanceof ViewGroup) {
            SimpleBubbleView bubble = (SimpleBubbleView) createBubbleView(R.layout.simple_bubble_view, (ViewGroup) vGroup, needAddedItem).orElse(null);
            this.mSimpleWorkspace.addViewInScreen(bubble, info, 1, 1, false);
        }
    }

    /**
     * NORMAL: the entry flagged isNormalHome switches to the standard home and other apps start.
     * EDIT: fixed apps only show the toast; others leave the page and database, go into the folder
     * chosen by isBelongToDownloadFolder, leave a placeholder in their cell, and the removal is
     * announced to accessibility.
     */
    private void handleClickTypeApp(View v, Object tag, SimpleItemInfo info) {
        SimpleApplicationInfo appInfo = (SimpleApplicationInfo) v.getTag();
        if (this.mState == State.NORMAL) {
            if (appInfo.isNormalHome) {
                changeToNormalHome();
                return;
            }
            ActivityUtil.startActivitySafely(getApplicationContext(), v, appInfo.intent, tag);
        } else if (!appInfo.isFixedPosition) {
            removeViewAndItemInfo(appInfo);
            SimpleLauncherModel.deleteAppFromDatabase(this.mApp, appInfo, true);
            boolean isInstalledInAppStore = appInfo.isBelongToDownloadFolder(getPackageManager());
            this.mApp.getSimpleModel().addItemIntoFolder(appInfo, isInstalledInAppStore);
            SimpleApplicationInfo needAddedItem = createNeedAddedItem(appInfo.screen, appInfo.cellX, appInfo.cellY);
            SimpleBubbleView bubble = (SimpleBubbleView) createBubbleView(R.layout.simple_bubble_view, (ViewGroup) this.mSimpleWorkspace.getChildAt(appInfo.screen), needAddedItem).orElse(null);
            this.mSimpleWorkspace.addViewInScreen(bubble, appInfo, 1, 1, false);
            Utilities.sendAccessibilityEvent(getString(R.string.simple_view_removed, info.title));
        } else {
            DoTaskOnceAtFirstOrAtLast.doTaskOnceAtFirst(this.mShowToastOnceAtFirstRunnable);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        this.isWindowHasFocus = hasFocus;
    }

    /**
     * Shows the pressed look on a folder icon or bubble and posts message 5000 to clear it 50 ms
     * later, giving brief tap feedback; other views are only remembered.
     */
    public void dealTextViewOutLine(View view) {
        this.mClickView = view;
        View view2 = this.mClickView;
        if (view2 instanceof SimpleFolderIcon) {
            SimpleFolderIcon folderView = (SimpleFolderIcon) view2;
            folderView.setPressed(true);
            folderView.invalidate();
            this.mHandler.sendEmptyMessageDelayed(5000, 50L);
        } else if (view2 instanceof SimpleBubbleView) {
            SimpleBubbleView bubble = (SimpleBubbleView) view2;
            bubble.setPressed(true);
            bubble.invalidate();
            this.mHandler.sendEmptyMessageDelayed(5000, 50L);
        }
    }

    public void showToast(String toastStr) {
        LauncherApplication.showToast(toastStr, Toast.LENGTH_SHORT);
    }

    /**
     * Starts the folder activity by its action with the resolved title; a RESULT_OK for request
     * 2003 makes onActivityResult switch to the standard home.
     */
    private void startFolder(String folderName) {
        Intent intent = new Intent("com.huawei.launcher.simpleuifolder");
        intent.putExtra("folderName", folderName);
        startActivityForResultSafely(intent, 2003);
    }

    /**
     * Opens this launcher's app picker with request 2002. A SecurityException is only logged, and
     * the hat tip and full screen are cleared either way.
     */
    private void startAllApps() {
        ComponentName componentName = new ComponentName("com.huawei.android.launcher", "com.huawei.android.launcher.simpleui.AddApplication");
        Intent intentAllApps = new Intent("android.intent.action.CREATE_SHORTCUT");
        intentAllApps.setComponent(componentName);
        try {
            startActivityForResult(intentAllApps, 2002);
        } catch (SecurityException e) {
            Logger.info("SimpleUILauncher ", "startAllApps startActivityForResult");
        }
        dismissDeleteTextView();
        fullScreen(false);
    }

    /**
     * A missing activity in the first contacts package is retried with the other package; any
     * other missing activity or a SecurityException shows the not-found toast instead of leaving
     * the activity.
     */
    void startActivityForResultSafely(Intent intent, int requestCode) {
        Logger.info("SimpleUILauncher ", "startActivityForResultSafely");
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if ("com.android.contacts".equals(intent.getComponent().getPackageName())) {
                Logger.warn("SimpleUILauncher ", " old packaged name is unused, start the new one");
                startAddingPeopleShortcut("com.huawei.contacts");
                return;
            }
            LauncherApplication.showToast(R.string.activity_not_found_toast, Toast.LENGTH_SHORT);
        } catch (SecurityException e) {
            LauncherApplication.showToast(R.string.activity_not_found_toast, Toast.LENGTH_SHORT);
            Logger.err("SimpleUILauncher ", "Launcher does not have the permission to launch " + intent + ". Make sure to create a MAIN intent-filter for the corresponding activity or use the exported attribute for this activity.", e);
        }
    }

    /**
     * Pairs the request code and result intent that onActivityResult passes on to
     * completeAddFromExternal.
     */
    private static class PendingAddArguments {
        Intent intent;
        int requestCode;

        private PendingAddArguments() {
        }
    }

    /**
     * -1 is Activity.RESULT_OK. A successful folder result switches to the standard home. Any
     * other successful result with a pending slot is completed by its request code: 2001 adds a
     * contact shortcut, 2002 an app; other codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Logger.info("SimpleUILauncher ", "onActivityResult requestCode = " + requestCode + "resultCode = " + resultCode);
        if (requestCode == 2003 && resultCode == -1) {
            changeToNormalHome();
            return;
        }
        if (resultCode == -1 && this.mPendingAddInfo != null && this.mPendingAddInfo.container != -1) {
            PendingAddArguments args = new PendingAddArguments();
            args.requestCode = requestCode;
            args.intent = intent;
            completeAddFromExternal(args);
        }
    }

    // the standard-mode entry, on a tile or chosen in the "Other apps" folder (its result, request 2003)
    private void changeToNormalHome() {
        // The workspace extra handling is released first. The home switch only happens when a
        // HwCustSimpleUILauncher object exists and showCustomConfirmationDialog returns false; the
        // shake and notch observers are removed beforehand and the flag set, so onDestroy does not
        // remove them again.
        SimpleWorkspace simpleWorkspace = this.mSimpleWorkspace;
        if (!(simpleWorkspace == null || simpleWorkspace.getHwCustSimpleWorkspace() == null || !HwCustSimpleWorkspace.isSupportNsd())) {
            this.mSimpleWorkspace.getHwCustSimpleWorkspace().releaseNsdFunction(this.mSimpleWorkspace);
        }
        HwCustSimpleUILauncher hwCustSimpleUILauncher = HwCustManager.getInstance().getHwCustObj(HwCustSimpleUILauncher.class, new Object[]{this});
        if (hwCustSimpleUILauncher != null && !hwCustSimpleUILauncher.showCustomConfirmationDialog()) {
            int startupPattern = Settings.Secure.getInt(getContentResolver(), "launcher_record", 0);
            this.mIsHasUnregisterAllObserver = true;
            unregisterUnreadListener();
            HomeSwitcher.changeHomeTo(this, startupPattern);
        }
    }

    /**
     * Routes by request code; codes other than 2001 and 2002 are dropped.
     */
    private void completeAddFromExternal(PendingAddArguments args) {
        int i = args.requestCode;
        if (i == 2001) {
            completeAddDialerShortcut(args);
        } else if (i == 2002) {
            completeAddAppFromExternal(args);
        }
    }

    /**
     * Builds the shortcut info for the pending slot from the result intent, removes the
     * placeholder there, adds a contact shortcut bubble in that slot and stores the new item in
     * the database. A null info returns before anything changes; a page that is not a ViewGroup
     * returns after the placeholder was removed.
     */
    private void completeAddDialerShortcut(PendingAddArguments args) {
        if (args == null) {
            Logger.warn("SimpleUILauncher ", "completeAddDialerShortcut args is null");
            return;
        }
        SimpleApplicationInfo applicationInfo = (SimpleApplicationInfo) this.mSimpleModel.infoFromShortcutIntent(args.intent, this.mPendingAddInfo).orElse(null);
        if (applicationInfo == null) {
            Logger.warn("SimpleUILauncher ", String.format(Locale.ENGLISH, "completeAddDialerShortcut info is null args.intent=%s", args.intent));
            return;
        }
        removeViewAndItemInfo(this.mPendingAddInfo);
        View view = this.mSimpleWorkspace.getChildAt(applicationInfo.screen);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        SimpleBubbleView bubble = (SimpleBubbleView) createShortcutBubbleView(R.layout.simple_bubble_view, (ViewGroup) view, applicationInfo).orElse(null);
        this.mSimpleWorkspace.addViewInScreen(bubble, this.mPendingAddInfo, 1, 1, false);
        SimpleLauncherModel.addItemToDatabase(this.mApp, applicationInfo, true);
    }

    /**
     * For each widget whose whole span holds placeholders, those cells are cleared so the widget
     * can be bound there; widgets over other items are only logged and keep their cells untouched.
     */
    @Override
    public void removeAddedViewForBindWidgets(ArrayList<SimpleLauncherAppWidgetInfo> widgets) {
        if (widgets != null) {
            for (SimpleLauncherAppWidgetInfo itemInfo : widgets) {
                if (!isCanPlaceWidget(itemInfo)) {
                    Logger.info("SimpleUILauncher ", "removeAddedViewForBindWidgets,itemInfo = " + itemInfo.appWidgetId + " isCanPlaceWidget = false");
                } else {
                    removeAddedView(itemInfo);
                }
            }
        }
    }

    /**
     * Walks each cell of the item's span, recycles bubbles, removes the view and frees the cell.
     * Example: cellX 1, cellY 0, span 2 by 2 clears (1,0), (1,1), (2,0) and (2,1).
     */
    private void removeAddedView(SimpleItemInfo info) {
        if (info != null) {
            SimpleCellLayout screen = (SimpleCellLayout) this.mSimpleWorkspace.getChildAt(info.screen);
            for (int i = info.cellX; i < info.cellX + info.spanX; i++) {
                for (int j = info.cellY; j < info.cellY + info.spanY; j++) {
                    View view = screen.getChildAt(i, j);
                    if (view instanceof SimpleBubbleView) {
                        ((SimpleBubbleView) view).recycleBubbleView();
                    }
                    screen.removeView(view);
                    screen.setOccupied(i, j, false);
                }
            }
        }
    }

    /**
     * Removes only the view at the item's top-left cell and drops the item from sFavoriteItems;
     * unlike removeAddedView it does not touch the occupancy flags. A missing page skips both
     * steps.
     */
    private void removeViewAndItemInfo(SimpleItemInfo info) {
        if (info != null) {
            SimpleCellLayout screen = (SimpleCellLayout) this.mSimpleWorkspace.getChildAt(info.screen);
            if (screen != null) {
                View view = screen.getChildAt(info.cellX, info.cellY);
                if (view instanceof SimpleBubbleView) {
                    ((SimpleBubbleView) view).recycleBubbleView();
                }
                screen.removeView(view);
                HwCustSimpleUILauncher.setIsNsdFavoriteItemChanged(true);
                SimpleLauncherModel.sFavoriteItems.remove(info);
                return;
            }
            return;
        }
        Logger.warn("SimpleUILauncher ", "removeViewAndItemInfo(SimpleItemInfo info) info is null!");
    }

    /**
     * Resolves the picked app, gives it the pending slot on the workspace container (-100) and a
     * matching icon, replaces the placeholder with its bubble, takes it out of its folder and
     * refreshes the folder icons, stores it, and for components that show unread marks refreshes
     * its icon on the model's worker. The final announcement goes to accessibility.
     */
    private void completeAddAppFromExternal(PendingAddArguments args) {
        SimpleApplicationInfo info = (SimpleApplicationInfo) this.mSimpleModel.infoFromAppExternalIntent(args.intent).orElse(null);
        if (info == null) {
            Logger.warn("SimpleUILauncher completeAddAppFromExternal info is null exception intent is =" + args.intent.toString());
            return;
        }
        removeViewAndItemInfo(this.mPendingAddInfo);
        info.container = -100;
        info.cellX = this.mPendingAddInfo.cellX;
        info.cellY = this.mPendingAddInfo.cellY;
        info.screen = this.mPendingAddInfo.screen;
        this.mSimpleModel.findIconMatch(info);
        View view = this.mSimpleWorkspace.getChildAt(info.screen);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        SimpleBubbleView bubble = (SimpleBubbleView) createBubbleView(R.layout.simple_bubble_view, (ViewGroup) view, info).orElse(null);
        this.mSimpleWorkspace.addViewInScreen(bubble, info, 1, 1, false);
        this.mApp.getSimpleModel().removeItemFromFolder(info);
        bindFolders(SimpleLauncherModel.sFolders);
        SimpleLauncherModel.addOrUpdtateItemInDatabase(this, info);
        final ComponentName componentName = info.getComponentName();
        if (RightTopMarkUpdaterManager.isSupportUnreadComponent(componentName)) {
            this.mSimpleModel.getWorker().post(new Runnable() {
                @Override
                public final void run() {
                    SimpleUILauncher.this.updateCustomizeAppIcon(componentName);
                }
            });
        }
        Utilities.sendAccessibilityEvent(String.format(Locale.ROOT, getString(R.string.accessibility_add_app_to_simplelauncher), info.title));
    }

    private void updateCustomizeAppIcon(ComponentName componentName) {
        RightTopMarkUpdaterManager.updateCustomizeAppIcon(this, componentName);
    }

    /**
     * Prepares a full bind: empties every page and the widget map, frees all cells, drops badge
     * observers, appends pages until the highest page in the favorites table exists, and snaps
     * back if the current page is past it. Example: 2 pages and highest stored index 3 add pages 2
     * and 3. Folder opening is blocked until finishBindingItems.
     */
    @Override
    public void startBinding() {
        SimpleWorkspace workspace = this.mSimpleWorkspace;
        int childCount = workspace.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((SimpleCellLayout) workspace.getChildAt(i)).removeAllViewsInLayout();
        }
        this.mWidgetsToAdvance.clear();
        resetCellOccupied();
        RightTopMarkUpdaterManager.unregisterBadgeContentObsrever();
        int currentScreen = this.mSimpleWorkspace.getChildCount();
        int max = this.mSimpleModel.getMaxScreenIndexInFavoriteTable();
        while (currentScreen <= max) {
            this.mSimpleWorkspace.addSimpleScreen(currentScreen, this.mState);
            currentScreen++;
        }
        if (max < this.mSimpleWorkspace.getCurrentScreen()) {
            this.mSimpleWorkspace.snapToPage(max);
        }
        this.mSimpleQuickNavigation.requestLayout();
        this.mIsFinishBindingItems = false;
        HwCustSimpleUILauncher.setIsFinishLoadLauncher(false);
    }

    /**
     * Binds items from start up to end of a copy of the list; the call is ignored when the list is
     * null, empty or shorter than end. Type 0 entries are bound only when they are
     * SimpleApplicationInfo, 1 become contact bubbles, 2 folder icons, and other types are
     * skipped.
     */
    @Override
    public void bindItems(List<SimpleItemInfo> shortcuts, int start, int end) {
        if (shortcuts != null && shortcuts.size() != 0 && shortcuts.size() >= end) {
            ViewGroup parent = this.mSimpleWorkspace;
            List<SimpleItemInfo> simpleItemInfoList = new ArrayList<>(shortcuts.size());
            simpleItemInfoList.addAll(shortcuts);
            int count = simpleItemInfoList.size();
            for (int i = start; i < end && i < count; i++) {
                SimpleItemInfo info = simpleItemInfoList.get(i);
                int itemType = info.itemType;
                if (itemType != 0) {
                    if (itemType != 1) {
                        if (itemType == 2) {
                            addFolderToWorkspace(info);
                        }
                    } else {
                        SimpleBubbleView bubble = (SimpleBubbleView) createShortcutBubbleView(R.layout.simple_bubble_view, (ViewGroup) this.mSimpleWorkspace.getChildAt(info.screen), info).orElse(null);
                        this.mSimpleWorkspace.addViewInScreen(bubble, info, 1, 1, false);
                    }
                } else if (info instanceof SimpleApplicationInfo) {
                    bindItemForItemTypeApplication(info);
                }
            }
            parent.requestLayout();
        }
    }

    /**
     * After the bubble is added, an app whose page index lies past the last page and has no page
     * view goes into its folder and its row is deleted from the database.
     */
    private void bindItemForItemTypeApplication(SimpleItemInfo info) {
        SimpleApplicationInfo item = (SimpleApplicationInfo) info;
        SimpleBubbleView bubble = (SimpleBubbleView) createBubbleView(R.layout.simple_bubble_view, (ViewGroup) this.mSimpleWorkspace.getChildAt(info.screen), item).orElse(null);
        this.mSimpleWorkspace.addViewInScreen(bubble, info, 1, 1, false);
        if (info.screen > this.mSimpleWorkspace.getChildCount() - 1) {
            SimpleCellLayout screen = (SimpleCellLayout) this.mSimpleWorkspace.getChildAt(info.screen);
            if (screen == null) {
                this.mSimpleModel.addItemIntoFolder(item, item.isBelongToDownloadFolder(getPackageManager()));
                SimpleLauncherModel.deleteItemInfoFromDatabase(this.mApp, item);
            }
        }
    }

    /**
     * Loads the placeholder title first, since createNeedAddedItem reads it, then fills every free
     * cell on every page with a placeholder.
     */
    @Override
    public void bindNeedAddedItemsAndSave() {
        this.mNeedAddedItemName = getResources().getString(R.string.need_added_item_name);
        int count = this.mSimpleWorkspace.getChildCount();
        for (int i = 0; i < count; i++) {
            bindNeedAddedItems((SimpleCellLayout) this.mSimpleWorkspace.getChildAt(i));
        }
    }

    /**
     * Does nothing before user unlock; a successful start sets mIsHasListen, which onDestroy
     * checks before stopping.
     */
    @Override
    public void startWidgetListening(boolean isUserUnlock) {
        Logger.ii("SimpleUILauncher ", " startWidgetListening, isUserUnlock:" + isUserUnlock);
        if (!isUserUnlock) {
            return;
        }
        try {
            this.mSimpleAppWidgetHost.startListening();
            this.mIsHasListen = true;
        } catch (Exception e) {
            Logger.err("SimpleUILauncher ", " startListening,exception has occured");
        }
    }

    /**
     * Fills the page at pos with placeholders only while the workspace has at most 4 pages
     * including it; at 5 or more the page stays empty.
     */
    private void bindNewScreen(int pos) {
        if (this.mSimpleWorkspace.getChildCount() > 4) {
            return;
        }
        SimpleCellLayout layout = (SimpleCellLayout) this.mSimpleWorkspace.getChildAt(pos);
        if (layout == null) {
            Logger.err("SimpleUILauncher ", " bindNewScreen layout " + pos + " is null");
            return;
        }
        bindNeedAddedItems(layout);
    }

    /**
     * Scans the page's occupancy grid column by column and bubbles a placeholder into each free
     * cell. One SimpleItemInfo is reused only to pass each cell's position to addViewInScreen,
     * while each placeholder is a fresh info registered in sFavoriteItems. The grid counts come
     * from LauncherApplication, so the occupancy array must be at least that large.
     */
    private void bindNeedAddedItems(SimpleCellLayout layout) {
        int screenPos = this.mSimpleWorkspace.indexOfChild(layout);
        boolean[][] occupied = layout.getOccupied();
        int countX = LauncherApplication.getSimpleWorkspaceCellCountX();
        int countY = LauncherApplication.getSimpleWorkspaceCellCountY();
        SimpleItemInfo info = new SimpleItemInfo();
        for (int i = 0; i < countX; i++) {
            for (int j = 0; j < countY; j++) {
                if (!occupied[i][j]) {
                    SimpleApplicationInfo needAddedItem = createNeedAddedItem(screenPos, i, j);
                    SimpleBubbleView bubble = (SimpleBubbleView) createBubbleView(R.layout.simple_bubble_view, getViewGroup(screenPos), needAddedItem).orElse(null);
                    info.setShortcutPosition(screenPos, i, j);
                    this.mSimpleWorkspace.addViewInScreen(bubble, info, 1, 1, false);
                }
            }
        }
    }

    /**
     * Returns null when the workspace child at index is missing or not a ViewGroup.
     */
    private ViewGroup getViewGroup(int index) {
        View layout = this.mSimpleWorkspace.getChildAt(index);
        if (layout instanceof ViewGroup) {
            return (ViewGroup) layout;
        }
        return null;
    }

    /**
     * Builds a placeholder: type 3 on the workspace container (-100) with no intent, a gray
     * background and the add icon, titled mNeedAddedItemName, and registers it in sFavoriteItems,
     * so each call adds one entry there.
     */
    public SimpleApplicationInfo createNeedAddedItem(int screenIndex, int cellX, int cellY) {
        SimpleApplicationInfo info = new SimpleApplicationInfo();
        info.container = -100;
        info.intent = null;
        info.itemType = 3;
        info.screen = screenIndex;
        info.cellX = cellX;
        info.cellY = cellY;
        info.title = this.mNeedAddedItemName;
        info.iconPackage = "bg_gray";
        info.iconResource = "ic_add";
        SimpleLauncherModel.sFavoriteItems.add(info);
        return info;
    }

    /**
     * Frees the cells of every SimpleCellLayout page; other children are skipped.
     */
    public void resetCellOccupied() {
        int count = this.mSimpleWorkspace.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = this.mSimpleWorkspace.getChildAt(i);
            if (view instanceof SimpleCellLayout) {
                ((SimpleCellLayout) view).clearOccupiedCells();
            }
        }
    }

    /**
     * Looks up the provider for the stored widget id. If none is bound but the item names a
     * provider component, a new id is allocated and bound when allowed, and the lookup repeated.
     * The host view is created, tagged with the item, placed over its span and tracked for
     * auto-advance when needed. An IllegalStateException in the first lookup returns at once; any
     * later exception is logged and only the layout request follows.
     */
    public void bindAppWidget(SimpleLauncherAppWidgetInfo itemInfo) {
        if (itemInfo != null) {
            SimpleWorkspace workspace = this.mSimpleWorkspace;
            int appWidgetId = itemInfo.appWidgetId;
            Logger.info("SimpleUILauncher ", "Simple-bindAppWidget-appWidgetId:" + appWidgetId);
            AppWidgetProviderInfo appWidgetInfo;
            try {
                appWidgetInfo = this.mAppWidgetManager.getAppWidgetInfo(appWidgetId);
            } catch (IllegalStateException e) {
                Logger.info("SimpleUILauncher ", "bindAppWidget e:" + e.getMessage());
                return;
            }
            try {
                if (appWidgetInfo == null) {
                    if (!(itemInfo.intent == null || itemInfo.intent.getComponent() == null)) {
                        appWidgetId = this.mSimpleAppWidgetHost.allocateAppWidgetId();
                        this.mAppWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, itemInfo.intent.getComponent());
                        appWidgetInfo = this.mAppWidgetManager.getAppWidgetInfo(appWidgetId);
                    }
                }
                itemInfo.hostView = this.mSimpleAppWidgetHost.createView(this, appWidgetId, appWidgetInfo);
                itemInfo.hostView.setAppWidget(appWidgetId, appWidgetInfo);
                itemInfo.hostView.setTag(itemInfo);
                workspace.addViewInScreen(itemInfo.hostView, itemInfo, itemInfo.spanX, itemInfo.spanY, false);
                addWidgetToAutoAdvanceIfNeeded(itemInfo.hostView, appWidgetInfo);
            } catch (Exception e) {
                Logger.err("SimpleUILauncher ", "no permision to call bindAppWidgetId", e);
            }
            workspace.requestLayout();
            Logger.info("SimpleUILauncher ", "bound widget id=" + itemInfo.appWidgetId + " in " + (SystemClock.uptimeMillis() - 0) + "ms");
        }
    }

    /**
     * Widgets whose span hits an occupied cell are not bound; they are collected and removed from
     * sFavoriteWidgets after the loop. Every other widget goes through bindAppWidget.
     */
    @Override
    public void bindWidgets(List<SimpleLauncherAppWidgetInfo> batchAppWidgetInfo) {
        if (batchAppWidgetInfo != null) {
            List<SimpleLauncherAppWidgetInfo> appWidgetInfoList = new ArrayList<>(batchAppWidgetInfo.size());
            appWidgetInfoList.addAll(batchAppWidgetInfo);
            int count = appWidgetInfoList.size();
            Logger.info("SimpleUILauncher ", "Simple-bindWidgets-size:" + count);
            List<SimpleLauncherAppWidgetInfo> itemInfos = new ArrayList<>(count);
            for (SimpleLauncherAppWidgetInfo itemInfo : appWidgetInfoList) {
                if (isExistItem(itemInfo)) {
                    itemInfos.add(itemInfo);
                    Logger.info("SimpleUILauncher ", "itemInfo = " + itemInfo.appWidgetId + " Occupied location Already exists other applications");
                } else {
                    bindAppWidget(itemInfo);
                }
            }
            int location = itemInfos.size();
            for (int index = 0; index < location; index++) {
                SimpleLauncherModel.sFavoriteWidgets.remove(itemInfos.get(index));
            }
        }
    }

    /**
     * Returns true as soon as any cell of the widget's span is occupied, stopping both loops.
     * Example: a 2 by 1 span at (0,0) returns true if (0,0) or (1,0) is taken.
     */
    public boolean isExistItem(SimpleLauncherAppWidgetInfo itemInfo) {
        boolean[][] occupied = ((SimpleCellLayout) this.mSimpleWorkspace.getChildAt(itemInfo.screen)).getOccupied();
        boolean result = false;
        for (int i = itemInfo.cellX; i < itemInfo.cellX + itemInfo.spanX; i++) {
            int j = itemInfo.cellY;
            while (true) {
                if (j >= itemInfo.cellY + itemInfo.spanY) {
                    break;
                }
                result = occupied[i][j];
                if (result) {
                    break;
                }
                j++;
            }
            if (result) {
                break;
            }
        }
        return result;
    }

    /**
     * True only when each cell of the span holds a bubble whose tag is a type 3 placeholder; the
     * first other cell ends both loops with false. A null item gives false.
     */
    public boolean isCanPlaceWidget(SimpleLauncherAppWidgetInfo itemInfo) {
        if (itemInfo == null) {
            return false;
        }
        SimpleCellLayout screenView = (SimpleCellLayout) this.mSimpleWorkspace.getChildAt(itemInfo.screen);
        boolean result = true;
        int i = itemInfo.cellX;
        while (i < itemInfo.cellX + itemInfo.spanX && result) {
            int j = itemInfo.cellY;
            while (j < itemInfo.cellY + itemInfo.spanY && result) {
                View view = screenView.getChildAt(i, j);
                if (!(view instanceof SimpleBubbleView)) {
                    result = false;
                } else if (view.getTag() instanceof SimpleItemInfo) {
                    result = ((SimpleItemInfo) view.getTag()).itemType == 3;
                } else {
                    result = false;
                }
                j++;
            }
            i++;
        }
        return result;
    }

    /**
     * Refreshes the content of each folder icon already created by addFolderToWorkspace; null
     * entries and entries without a view are skipped.
     */
    @Override
    public void bindFolders(List<SimpleItemInfo> folders) {
        if (folders != null) {
            for (SimpleItemInfo entry : folders) {
                if (entry != null) {
                    SimpleFolderIcon folderView = (SimpleFolderIcon) entry.getView();
                    if (folderView != null) {
                        folderView.setContentApps();
                        folderView.invalidate();
                    }
                }
            }
        }
    }

    /**
     * The receiver and both flags are set together, so onDetachedFromWindow can undo them.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(this.mReceiver, filter);
        this.mIsAttached = true;
        this.mIsVisible = true;
    }

    /**
     * Marks the activity invisible, unregisters the receiver if it is registered, and lets
     * updateRunning stop auto-advance.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.mIsVisible = false;
        if (this.mIsAttached) {
            unregisterReceiver(this.mReceiver);
            this.mIsAttached = false;
        }
        updateRunning();
    }

    /**
     * Removes any queued message 1 first so at most one tick is pending, and records the send time
     * for updateRunning.
     */
    private void sendAdvanceMessage(long delay) {
        this.mHandler.removeMessages(1);
        this.mHandler.sendMessageDelayed(this.mHandler.obtainMessage(1), delay);
        this.mAutoAdvanceSentTime = System.currentTimeMillis();
    }

    /**
     * Acts only when the running state changes. Starting sends a tick after the saved remainder,
     * or after 20000 ms when none is saved. Stopping with tracked widgets saves how much of the
     * 20000 ms period was left, never below 0, and sends a tick after that remainder. Example:
     * stopping 15000 ms after the last send saves 5000 ms.
     */
    @SuppressLint({"AvoidMax/Min"})
    private void updateRunning() {
        boolean autoAdvanceRunning = this.mIsVisible && this.mIsUserPresent && !this.mWidgetsToAdvance.isEmpty();
        if (autoAdvanceRunning != this.mIsAutoAdvanceRunning) {
            this.mIsAutoAdvanceRunning = autoAdvanceRunning;
            if (autoAdvanceRunning) {
                long delay = this.mAutoAdvanceTimeLeft;
                sendAdvanceMessage(delay == -1 ? 20000 : delay);
            } else if (!this.mWidgetsToAdvance.isEmpty()) {
                this.mAutoAdvanceTimeLeft = Math.max(0L, 20000 - (System.currentTimeMillis() - this.mAutoAdvanceSentTime));
                sendAdvanceMessage(this.mAutoAdvanceTimeLeft);
            }
        }
    }

    /**
     * Tracks a widget only when its provider declares an autoAdvanceViewId that resolves to an
     * Advanceable view; that view is told the host will advance it, and updateRunning may start
     * the ticks.
     */
    void addWidgetToAutoAdvanceIfNeeded(View hostView, AppWidgetProviderInfo appWidgetInfo) {
        View v;
        if (appWidgetInfo != null && appWidgetInfo.autoAdvanceViewId != -1 && (v = hostView.findViewById(appWidgetInfo.autoAdvanceViewId)) != null && (v instanceof Advanceable)) {
            this.mWidgetsToAdvance.put(hostView, appWidgetInfo);
            ((Advanceable) v).fyiWillBeAdvancedByHostKThx();
            updateRunning();
        }
    }

    /**
     * Marks binding as done so folders open, posts the badge update to the model's worker, and if
     * a cloud backup was marked, starts the backup download service with command 0 and clears the
     * mark; a SecurityException is only logged. The model then loads widgets that waited for user
     * unlock.
     */
    @Override
    public void finishBindingItems() {
        this.mIsFinishBindingItems = true;
        HwCustSimpleUILauncher.setIsFinishLoadLauncher(true);
        HwCustSimpleUILauncher.initNsdScenePara();
        this.mSimpleModel.getWorker().post(this.mUpdateMissInfoSignRunnable);
        Logger.info("SimpleUILauncher ", "finishBindingItems isInCloudBackup : " + HwCloudBackupDownloadModel.isInCloudBackup(this));
        if (HwCloudBackupDownloadModel.isInCloudBackup(this)) {
            Intent service = new Intent("com.huawei.hidisk.intent.action.cloudbackup.downloadmanager");
            service.putExtra("command", 0);
            service.setPackage("com.huawei.hidisk");
            try {
                startService(service);
            } catch (SecurityException e) {
                Logger.info("SimpleUILauncher ", "finishBindingItems startService Exception");
            }
            HwCloudBackupDownloadModel.markCloudBackup(this, false);
        }
        this.mSimpleModel.loadWidgetsAfterUserUnlockIfNeeded();
    }

    /**
     * With badge changes enabled, badge observers are registered by query; otherwise all badge
     * rows are deleted from the database. Icons are refreshed in both cases, but nothing runs
     * while the manager is null.
     */
    private void updateMissInfoSign() {
        if (this.mRightTopMarkUpdaterManager != null) {
            if (com.huawei.android.launcher.Settings.isChangeBadgeEnable()) {
                RightTopMarkUpdaterManager.registerBadgeObserversByQuery(this);
            } else {
                ModelWriter.deleteAllBadgeItemFromDb(this);
            }
            this.mRightTopMarkUpdaterManager.updateIconsAfterLoadFinished();
        }
    }

    /**
     * The layout bounds are ignored; each call recomputes the margins from the current state.
     */
    @Override
    public void layoutNavigationPoint(int l, int t, int r, int b) {
        layoutNavigationPoint();
    }

    /**
     * NORMAL hides the done button below the bottom edge and puts the navigation points at their
     * normal margin; EDIT uses the edit margins for both. Nothing changes unless both views have
     * FrameLayout params.
     */
    public void layoutNavigationPoint() {
        ViewGroup.LayoutParams naviLp = this.mSimpleQuickNavigation.getLayoutParams();
        ViewGroup.LayoutParams buttonLp = this.mEditDoneButton.getLayoutParams();
        if ((naviLp instanceof FrameLayout.LayoutParams) && (buttonLp instanceof FrameLayout.LayoutParams)) {
            FrameLayout.LayoutParams naviFlp = (FrameLayout.LayoutParams) naviLp;
            FrameLayout.LayoutParams buttonFlp = (FrameLayout.LayoutParams) buttonLp;
            State state = this.mState;
            if (state == State.NORMAL) {
                naviFlp.bottomMargin = getNaviPointBottomMarginNormal();
                buttonFlp.bottomMargin = -buttonFlp.height;
            } else if (state == State.EDIT) {
                naviFlp.bottomMargin = getNaviPointBottomMarginEdit();
                buttonFlp.bottomMargin = getEditDoneBottomMarginEdit();
            }
            this.mSimpleQuickNavigation.requestLayout();
            this.mEditDoneButton.requestLayout();
        }
    }

    /**
     * Always consumes the long press. Only in NORMAL, when the workspace allows a long press and
     * no state animation is running, it vibrates for 35 ms and enters edit mode.
     */
    @Override
    public boolean onLongClick(View view) {
        if (this.mState != State.NORMAL || !this.mSimpleWorkspace.allowLongPress() || !this.mSimpleWorkspace.getChangeStateAnimatingIsEnd()) {
            return true;
        }
        this.mVibrator = getSystemService(Vibrator.class);
        this.mVibrator.vibrate(35);
        enterSimpleEditMode();
        return true;
    }

    /**
     * Appends a new page, filled with placeholders while there are at most 4 pages, so items can
     * be placed on a fresh page. It then sets up the done button animation, asks the workspace to
     * animate into EDIT, and shows the hat tip in full screen.
     */
    private void enterSimpleEditMode() {
        Utilities.sendAccessibilityEvent(getString(R.string.enter_edit_mode));
        this.mSimpleWorkspace.addSimpleScreen(this.mSimpleWorkspace.getChildCount(), this.mState);
        bindNewScreen(this.mSimpleWorkspace.getChildCount() - 1);
        HwCustSimpleUILauncher.setIsInEditorMode(true);
        editButtonVisibilityChange(true);
        this.mSimpleWorkspace.changeStateAnimated(State.EDIT);
        showDeleteHatTip();
        fullScreen(true);
        LauncherReporter.reportData(this, 1026);
    }

    /**
     * Does nothing outside EDIT or while a state animation runs, so back, screen off, new intents
     * and the done button can all call it. Empty pages are removed before animating back to
     * NORMAL.
     */
    public void exitSimpleEditMode() {
        if (this.mState == State.EDIT && this.mSimpleWorkspace.getChangeStateAnimatingIsEnd()) {
            this.mSimpleWorkspace.removeEmptyScreenAndUpdateSimpleAppInfo();
            editButtonVisibilityChange(false);
            this.mSimpleWorkspace.changeStateAnimated(State.NORMAL);
            dismissDeleteTextView();
            fullScreen(false);
            HwCustSimpleUILauncher.setIsInEditorMode(false);
        }
    }

    /**
     * Attaches one update listener to the shared animator. It moves the navigation points and done
     * button from the margins captured at call time by the difference between edit and normal
     * margins, up when showing and down when hiding. Example: last margin 100, edit minus normal
     * 60, fraction 0.5 gives 130. This method does not start the animator; getEditAnimtor exposes
     * it.
     */
    public void editButtonVisibilityChange(final boolean isVisible) {
        if (this.mEditDoneButton != null) {
            if (this.mEditAnimtor == null) {
                this.mEditAnimtor = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(this.mDuration);
            }
            ViewGroup.LayoutParams naviLp = this.mSimpleQuickNavigation.getLayoutParams();
            ViewGroup.LayoutParams buttonLp = this.mEditDoneButton.getLayoutParams();
            if ((naviLp instanceof FrameLayout.LayoutParams) && (buttonLp instanceof FrameLayout.LayoutParams)) {
                final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) naviLp;
                final int lastBottomMargin = flp.bottomMargin;
                final FrameLayout.LayoutParams buttonFlp = (FrameLayout.LayoutParams) buttonLp;
                final int lastButtonBottomMargin = buttonFlp.bottomMargin;
                final int height = this.mEditDoneButton.getHeight();
                this.mEditAnimtor.removeAllUpdateListeners();
                if (isVisible) {
                    this.mEditAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = ((Float) animation.getAnimatedValue()).floatValue();
                            int i = lastBottomMargin;
                            flp.bottomMargin = i + ((int) (((float) (SimpleUILauncher.this.getNaviPointBottomMarginEdit() - SimpleUILauncher.this.getNaviPointBottomMarginNormal())) * fraction));
                            int i2 = lastButtonBottomMargin;
                            buttonFlp.bottomMargin = i2 + ((int) (((float) (height + SimpleUILauncher.this.getEditDoneBottomMarginEdit())) * fraction));
                            SimpleUILauncher.this.mSimpleQuickNavigation.requestLayout();
                            SimpleUILauncher.this.mEditDoneButton.requestLayout();
                        }
                    });
                } else {
                    this.mEditAnimtor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fraction = ((Float) animation.getAnimatedValue()).floatValue();
                            int i = lastBottomMargin;
                            flp.bottomMargin = i - ((int) (((float) (SimpleUILauncher.this.getNaviPointBottomMarginEdit() - SimpleUILauncher.this.getNaviPointBottomMarginNormal())) * fraction));
                            int i2 = lastButtonBottomMargin;
                            buttonFlp.bottomMargin = i2 - ((int) (((float) (height + SimpleUILauncher.this.getEditDoneBottomMarginEdit())) * fraction));
                            SimpleUILauncher.this.mEditDoneButton.requestLayout();
                            SimpleUILauncher.this.mSimpleQuickNavigation.requestLayout();
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null until editButtonVisibilityChange has run once with a done button present.
     */
    public ValueAnimator getEditAnimtor() {
        return this.mEditAnimtor;
    }

    /**
     * Shows the remove button only in EDIT and only on bubbles whose isRemovable is true, hides it
     * on all others, and redraws each page. Each workspace child is cast to SimpleCellLayout.
     */
    public void invalidateBubbleTextViews() {
        int screenCount = this.mSimpleWorkspace.getChildCount();
        for (int i = 0; i < screenCount; i++) {
            SimpleCellLayout screen = (SimpleCellLayout) this.mSimpleWorkspace.getChildAt(i);
            int count = screen.getChildCount();
            for (int j = 0; j < count; j++) {
                View view = screen.getChildAt(j);
                if (view instanceof SimpleBubbleView) {
                    SimpleBubbleView bubble = (SimpleBubbleView) view;
                    if (getMode() != State.EDIT || !bubble.isRemovable()) {
                        bubble.setRemoveVisibility(View.GONE);
                    } else {
                        bubble.setRemoveVisibility(View.VISIBLE);
                    }
                }
            }
            screen.invalidate();
        }
    }

    /**
     * The only place that assigns mState.
     */
    public void setMode(State state) {
        this.mState = state;
    }

    public State getMode() {
        return this.mState;
    }

    /**
     * 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN; it is set or cleared and the attributes
     * applied again.
     */
    public void fullScreen(boolean enable) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (enable) {
            lp.flags |= 1024;
            getWindow().setAttributes(lp);
            return;
        }
        lp.flags &= -1025;
        getWindow().setAttributes(lp);
    }

    /**
     * Shows the hat tip with the edit mode text and its pop-in animation; dismissDeleteTextView
     * hides it again.
     */
    public void showDeleteHatTip() {
        this.mHatTip.setVisibility(View.VISIBLE);
        String popText = getString(R.string.edit_mode_pop_text);
        this.mHatText.setText(popText);
        this.mHatText.setAnimation(AnimationUtils.loadAnimation(this, R.anim.popup_inter));
    }

    public void dismissDeleteTextView() {
        this.mHatTip.setVisibility(View.GONE);
    }

    /**
     * For a normal add (not an SD card refresh) with at least one app, pages needed by stored
     * positions are added first. Each app the model finds in the database on the workspace
     * container (-100) is moved to its shifted page and put back at its old cell; success marks it
     * added, failure deletes its row and falls through to the folder. All other apps go into their
     * folder.
     */
    @Override
    public void bindAppsAdded(List<SimpleApplicationInfo> apps, boolean isSdCardRefresh) {
        SparseIntArray sdScreenMap;
        if (apps != null) {
            int packageSize = apps.size();
            if (!isSdCardRefresh && packageSize > 0) {
                int currentDbMaxScreenIndex = this.mSimpleModel.getMaxScreenIndexInFavoriteTable();
                int currentMaxScreenIndex = this.mSimpleWorkspace.getChildCount();
                sdScreenMap = (SparseIntArray) this.mSimpleModel.getSDScreenMap(this, currentMaxScreenIndex, currentDbMaxScreenIndex).orElse(null);
                if (sdScreenMap != null) {
                    addSdCardAppScreen(currentDbMaxScreenIndex, currentMaxScreenIndex, sdScreenMap);
                } else {
                    Logger.err("SimpleUILauncher ", " bindAppsAdded is error, sdScreenMap is null");
                }
            } else {
                sdScreenMap = null;
            }
            for (SimpleApplicationInfo app : apps) {
                if (!isSdCardRefresh && this.mSimpleModel.getDataInDb(this, app) && app.container == -100) {
                    updateSdSimpleItemInfoScreen(app, sdScreenMap);
                    boolean isSuccess = this.mSimpleWorkspace.addItemInfoToOriPisition(app);
                    Logger.info("SimpleUILauncher ", "addItemInfoToOriPisition isSuccess: " + isSuccess + ", intent:" + app.intent.getComponent());
                    if (isSuccess) {
                        SimpleLauncherModel.markSdAppAsAdded(this, app.id);
                        continue;
                    }
                    SimpleLauncherModel.deleteItemInfoFromDatabase(this, app);
                }
                if (app.intent != null) {
                    Logger.info("SimpleUILauncher ", "Add " + app.title + " to folder. intent:" + app.intent.getComponent());
                }
                this.mSimpleModel.addItemIntoFolder(app, app.isBelongToDownloadFolder(getPackageManager()));
            }
        }
    }

    /**
     * Moves the app's page down by the map's offset for that page; an offset of 0, which is also
     * what SparseIntArray returns for a missing key, keeps it. Example: page 3 with offset 1
     * becomes page 2.
     */
    private void updateSdSimpleItemInfoScreen(SimpleApplicationInfo info, SparseIntArray sdScreenMap) {
        if (sdScreenMap == null) {
            Logger.warn("SimpleUILauncher ", " updateSdSimpleItemInfoScreen sdScreenMap is null.");
            return;
        }
        int diff = sdScreenMap.get(info.screen);
        if (diff > 0) {
            info.screen -= diff;
        }
    }

    /**
     * Only with fewer than 4 pages and a stored page index past the last page. It counts indexes
     * from the highest stored page down to the current page count whose map value is not negative,
     * a missing key reading as 0, and appends that many pages filled with placeholders. Example: 2
     * pages, highest stored index 3, both mapped, adds two pages.
     */
    private void addSdCardAppScreen(int maxScreenIndex, int currentMaxScreenIndex, SparseIntArray sdScreenMap) {
        if (currentMaxScreenIndex < 4 && maxScreenIndex > currentMaxScreenIndex - 1) {
            int sdScreenCount = 0;
            int index = maxScreenIndex;
            while (index > currentMaxScreenIndex - 1) {
                if (sdScreenMap.get(index) >= 0) {
                    sdScreenCount++;
                }
                index--;
            }
            for (int i = 0; i < sdScreenCount; i++) {
                int addedScreenPos = currentMaxScreenIndex + i;
                this.mSimpleWorkspace.addSimpleScreen(addedScreenPos, this.mState);
                bindNewScreen(addedScreenPos);
            }
            if (sdScreenCount > 0) {
                this.mSimpleQuickNavigation.requestLayout();
            }
        }
    }

    /**
     * Apps found on the workspace lose their database row; others are taken out of their folder.
     * Outside edit mode empty pages are dropped after a non-empty list, and free cells then
     * receive placeholders.
     */
    @Override
    public void bindAppsRemoved(List<SimpleApplicationInfo> applications, boolean isPackageRemoved) {
        if (applications != null) {
            for (SimpleApplicationInfo app : applications) {
                boolean isSuccess = this.mSimpleWorkspace.removeItemFromWorkspace(app);
                Logger.info("SimpleUILauncher ", "bindAppsRemoved isSuccess " + isSuccess);
                if (isSuccess) {
                    Logger.info("SimpleUILauncher ", "deleteItemFromDatabase" + app.title);
                    SimpleLauncherModel.deleteAppFromDatabase(this, app, isPackageRemoved);
                } else {
                    this.mSimpleModel.removeItemFromFolder(app);
                }
            }
            if (applications.size() > 0 && getMode() != State.EDIT) {
                this.mSimpleWorkspace.removeEmptyScreenAndUpdateSimpleAppInfo();
            }
            bindNeedAddedItemsAndSave();
        }
    }

    /**
     * Passes the updated apps to the workspace when it exists.
     */
    @Override
    public void bindAppsUpdated(List<SimpleApplicationInfo> apps) {
        SimpleWorkspace simpleWorkspace = this.mSimpleWorkspace;
        if (simpleWorkspace != null) {
            simpleWorkspace.updateApplications(apps);
        }
    }

    /**
     * Inflates the folder icon, links it to its info so bindFolders can refresh it, and marks the
     * other_apps folder as the system app folder. The label is the string resource named by the
     * title in the launcher package, with the raw title used when getIdentifier returns -1.
     */
    private void addFolderToWorkspace(SimpleItemInfo info) {
        SimpleFolderIcon folderView = (SimpleFolderIcon) this.mInflater.inflate(R.layout.simple_folder_icon, (ViewGroup) this.mSimpleWorkspace.getChildAt(info.screen), false);
        info.setView(folderView);
        if ("other_apps".equals(info.title)) {
            folderView.setSystemAppFolder(true);
        } else {
            folderView.setSystemAppFolder(false);
        }
        folderView.applyAppFromBubbleView(info, getResources().getIdentifier(info.title.toString(), "string", "com.huawei.android.launcher") == -1 ? info.title.toString() : getResources().getString(getResources().getIdentifier(info.title.toString(), "string", "com.huawei.android.launcher")));
        folderView.setOnClickListener(this);
        this.mSimpleWorkspace.addViewInScreen(folderView, info, 1, 1, false);
    }

    /**
     * Picks a background by the package name's hash modulo the array length; Integer.MIN_VALUE
     * maps to 0 because Math.abs would leave it negative. A null name or an empty array gives
     * bg_grey. Example: hash -7 with 4 entries picks index 3.
     */
    public String getIconBgString(String packageName) {
        if (packageName == null || this.mIconBgStrings.length == 0) {
            return "bg_grey";
        }
        return this.mIconBgStrings[(packageName.hashCode() != Integer.MIN_VALUE ? Math.abs(packageName.hashCode()) : 0) % this.mIconBgStrings.length];
    }

    /**
     * Shows the loading toast through DoTaskOnceAtFirstOrAtLast, creating a new runnable on each
     * call.
     */
    private void showContentLoadingToast() {
        DoTaskOnceAtFirstOrAtLast.doTaskOnceAtFirst(new Runnable() {
            @Override
            public final void run() {
                LauncherApplication.showToast(R.string.content_loading_toast, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Replays an unread update later; run calls updateUnreadMark again, which queues another retry
     * in 200 ms while the workspace is still null.
     */
    private class UpdateUnreadMarkRunnable implements Runnable {
        private String mClass;
        private int mNum;
        private String mPkg;

        private UpdateUnreadMarkRunnable(String pkg, String cls, int num) {
            this.mPkg = pkg;
            this.mClass = cls;
            this.mNum = num;
        }

        @Override
        public void run() {
            SimpleUILauncher.this.updateUnreadMark(this.mPkg, this.mClass, this.mNum);
        }
    }

    /**
     * Called from outside to give the folder activity's handler to sendMessageFolderHandler; null
     * stops the posting.
     */
    public static void setFolderActiviytHanlder(Handler handler) {
        sFolderHandler = handler;
    }

    public static int getNavigationBarSize() {
        return sNavigationBarSize;
    }

    /**
     * Kills the launcher process through ProcessUtil.
     */
    private void rebootHome() {
        ProcessUtil.killLauncherProcess();
    }

    /**
     * Acts only with the system navigation bar, both views present and a translucent bar, and sets
     * bottom margins for the current state. Negative arguments keep the existing margin, and that
     * includes the negative done button height passed in NORMAL.
     */
    public void updateMarginsForViews() {
        if (!IS_SYSTEMUI_HW_NAVI_BAR) {
            Logger.info("current phone is using hard key.");
        } else if (this.mEditDoneButton != null && this.mSimpleQuickNavigation != null && isTranslucentNavigationbar()) {
            State state = this.mState;
            if (state == State.NORMAL) {
                updateMarginLayoutParamsForView(this.mSimpleQuickNavigation, -1, -1, -1, getNaviPointBottomMarginNormal());
                updateMarginLayoutParamsForView(this.mEditDoneButton, -1, -1, -1, -this.mEditDoneButton.getHeight());
            } else if (state == State.EDIT) {
                updateMarginLayoutParamsForView(this.mSimpleQuickNavigation, -1, -1, -1, getNaviPointBottomMarginEdit());
                updateMarginLayoutParamsForView(this.mEditDoneButton, -1, -1, -1, getEditDoneBottomMarginEdit());
            }
        }
    }

    /**
     * In immersion mode the bar counts as translucent unless touch exploration is on; otherwise
     * the window must carry FLAG_TRANSLUNCENT_NAVIBAR and touch exploration must be off.
     */
    public boolean isTranslucentNavigationbar() {
        if (com.huawei.android.launcher.Settings.isImmersionType()) {
            return !this.mApp.isTouchExplorationEnable();
        }
        boolean isTranslucetTheme = (getWindow().getAttributes().flags & Utilities.FLAG_TRANSLUNCENT_NAVIBAR) != 0;
        if (!isTranslucetTheme || this.mApp.isTouchExplorationEnable()) {
            return false;
        }
        return true;
    }

    /**
     * Negative arguments keep the current margin; returns null and changes nothing when the view
     * has no margin params.
     */
    private ViewGroup.MarginLayoutParams updateMarginLayoutParamsForView(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams recordLp = getMarginLayoutParamsForView(view);
        if (recordLp == null) {
            return null;
        }
        recordLp.leftMargin = left < 0 ? recordLp.leftMargin : left;
        recordLp.topMargin = top < 0 ? recordLp.topMargin : top;
        recordLp.rightMargin = right < 0 ? recordLp.rightMargin : right;
        recordLp.bottomMargin = bottom < 0 ? recordLp.bottomMargin : bottom;
        view.setLayoutParams(recordLp);
        return recordLp;
    }

    /**
     * Returns null for a null view and for params that are not MarginLayoutParams, logging the
     * latter.
     */
    private ViewGroup.MarginLayoutParams getMarginLayoutParamsForView(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) layoutParams;
        }
        Logger.warn("SimpleUILauncher ", " getMarginLayoutParamsForView: unsupported LayoutParams[" + layoutParams + "]");
        return null;
    }

    /**
     * Centers the navigation points in the space between the first page's cell bottom and the
     * navigation bar. Example: 300 px below the cells, 40 px points, 144 px bar: (300 - 40 - 144)
     * / 2 + 144 = 202.
     */
    private int getNaviPointBottomMarginNormal() {
        int naviPointHeight = this.mSimpleQuickNavigation.getMeasuredHeight();
        int gapBetweenNaviBottomAndScreenBottom = getNavigationBarSizeBaseState();
        return ((getDragLayerCellLayoutBottomDistance(false) - naviPointHeight) - gapBetweenNaviBottomAndScreenBottom) / 2 + gapBetweenNaviBottomAndScreenBottom;
    }

    /**
     * Places the points in the edit space above the done button. Normal bar: bar + button + (space
     * - points - bar - button) / 2. Minimized bar: (space - points - button) / 3 * 2 + button.
     * Long screen phones use half a cell plus the bar instead. Example: space 400, points 40, bar
     * 144, button 96 give 144 + 96 + 60 = 300.
     */
    private int getNaviPointBottomMarginEdit() {
        int tempMargin;
        int divider = this.mIsMinNavigationBar ? 3 : 2;
        int naviPointHeight = this.mSimpleQuickNavigation.getMeasuredHeight();
        int doneButtonHeight = this.mEditDoneButton.getHeight();
        int gapBetweenNaviBottomAndScreenBottom = getNavigationBarSizeBaseState();
        if (this.mIsMinNavigationBar) {
            tempMargin = ((((getDragLayerCellLayoutBottomDistance(true) - naviPointHeight) - doneButtonHeight) / divider) * 2) + doneButtonHeight;
        } else {
            tempMargin = gapBetweenNaviBottomAndScreenBottom + doneButtonHeight + ((((getDragLayerCellLayoutBottomDistance(true) - naviPointHeight) - gapBetweenNaviBottomAndScreenBottom) - doneButtonHeight) / divider);
        }
        if (this.mIsLongScreenPhone) {
            return (this.mSimpleCellHeight / 2) + sNavigationBarSize;
        }
        return tempMargin;
    }

    /**
     * Base is the bar height, plus edit_done_button_down_distance unless the system bar is shown
     * and not minimized; added is a quarter of the points' height plus half the gap left under the
     * points after bar and button. Long screen phones use only the bar height. Example: edit
     * margin 300, bar 144, button 96, points 40: (300 - 144 - 96) / 2 = 30, total 144 + 10 + 30 =
     * 184.
     */
    private int getEditDoneBottomMarginEdit() {
        int naviPointHeight = this.mSimpleQuickNavigation.getMeasuredHeight();
        int doneButtonHeight = this.mEditDoneButton.getHeight();
        int gapBetweenNaviBottomAndDoneButtonTop = ((getNaviPointBottomMarginEdit() - getNavigationBarSizeBaseState()) - doneButtonHeight) / 2;
        int tempMargin = (naviPointHeight / 4) + gapBetweenNaviBottomAndDoneButtonTop;
        int nmsDownDistance = getResources().getDimensionPixelSize(R.dimen.edit_done_button_down_distance);
        int baseMargin;
        if (IS_SYSTEMUI_HW_NAVI_BAR && !this.mIsMinNavigationBar) {
            baseMargin = getNavigationBarSizeBaseState();
        } else {
            baseMargin = getNavigationBarSizeBaseState() + nmsDownDistance;
        }
        if (this.mIsLongScreenPhone) {
            baseMargin = sNavigationBarSize;
            tempMargin = 0;
        }
        return baseMargin + tempMargin;
    }

    /**
     * Workspace height below the first page's cell area for the given mode, or 0 when the first
     * child is not a SimpleCellLayout.
     */
    private int getDragLayerCellLayoutBottomDistance(boolean isEditMode) {
        SimpleCellLayout screen;
        if (getWorkspace().getChildAt(0) instanceof SimpleCellLayout) {
            screen = (SimpleCellLayout) getWorkspace().getChildAt(0);
        } else {
            screen = null;
        }
        if (screen == null) {
            return 0;
        }
        return this.mSimpleWorkspace.getMeasuredHeight() - screen.getCellLayoutBottom(isEditMode, this);
    }

    /**
     * The navigation bar height counts only with the system navigation bar that is not minimized;
     * otherwise the margins assume no bar.
     */
    private int getNavigationBarSizeBaseState() {
        if (!IS_SYSTEMUI_HW_NAVI_BAR || this.mIsMinNavigationBar) {
            return 0;
        }
        return sNavigationBarSize;
    }

    /**
     * Runs from message 1000 on the main thread, re-reading the minimized-bar setting before
     * recomputing the margins.
     */
    private void refreshNavigationBar() {
        boolean isMinNavigationBar = false;
        if (Settings.Global.getInt(getContentResolver(), "navigationbar_is_min", 0) != 0) {
            isMinNavigationBar = true;
        }
        this.mIsMinNavigationBar = isMinNavigationBar;
        updateMarginsForViews();
    }

    /**
     * Compares the product name system property with a fixed name; an unset property reads as
     * empty and gives false.
     */
    private boolean isProductFigo() {
        return "704HW".equals(SystemPropertiesEx.get("ro.product.name", ""));
    }

    /**
     * Keeps the application's shake-in-home flag in step with motion_shake_start_privacy, where 1
     * or an unset value means on and any other value off.
     */
    class PrivacyModeShakeSwitchContent extends ContentObserver {
        PrivacyModeShakeSwitchContent(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            boolean isShakeOnHome = true;
            if (Settings.System.getInt(SimpleUILauncher.this.getContentResolver(), "motion_shake_start_privacy", 1) != 1) {
                isShakeOnHome = false;
            }
            SimpleUILauncher.this.mApp.setIsShakeInHome(isShakeOnHome);
            Logger.info("SimpleUILauncher ", "onChange isSelfChange=" + selfChange + " isShakeOnHome=" + isShakeOnHome);
        }
    }
}
