/*
 * Shows a grid of the launchable apps whose activities can be resized into split screen, and
 * launches the one that is tapped. onCreate sizes the grid from the real screen size and the
 * CellNumCalculator before the first load. refreshView then runs on a worker thread under
 * mSynObject: it rebuilds mAppList (load, sort, filter hidden icons) and posts a copy to
 * GetAppListHandler. On the main thread the handler stores that copy as mShownAppList and gives it
 * to the adapter, so click positions always index what is on screen. Configuration changes, local
 * package-state broadcasts and badge callbacks re-run parts of this path, and leaving multi-window
 * mode finishes the activity.
 */
package com.huawei.android.launcher.splitscreen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.UserHandle;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.PackageManagerEx;
import com.huawei.android.content.ContextEx;
import com.huawei.android.content.pm.UserInfoEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.GetOemName;
import com.huawei.android.launcher.HiddenIconsManager;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.drawer.SessionComparator;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.os.UserHandleEx;
import com.huawei.android.os.UserManagerEx;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity that shows a grid of the apps that can be launched in split screen.
 */
public class SplitScreenAppActivity extends Activity implements SplitScreenBadgeView {
    private static final String TAG = "SplitScreenAppActivity ";

    // The height available for the grid at the last layout update.
    private int mTotalHeight = 0;

    // The locale used at the last layout update.
    private Locale mLastLocale;

    // The view that displays the list of apps.
    private GridView mGridView;

    // SplitActivity viewGroup
    private View mSplitScreenView;

    // The columns number with defaulf font size.
    private int mNumColumns = 0;

    // slop for judge to click or slide
    private int mSlop = 0;

    // the max displaying numbers of apps for one column on screen.
    private int mMaxRowsPort;
    /**
     * // Row limit in landscape, taken from the device resource manager instead of an integer
     * resource.
     */
    private int mMaxRowsLand;

    // max columns for unfitted screens in landscape mode
    private int mUnfitedMaxRowsLand = 0;

    /**
     * // Created in onCreate on the main thread, so its messages are handled on the main looper.
     */
    private GetAppListHandler mHandler = null;

    // Scale to content whole apps in one screen
    private float mIconScale = 0.9F;

    // The number of rows for default font size.
    private int mNumRows = 0;

    // Height for one item.
    private int mItemHeight;

    /**
     * // Orientation seen at the last layout update, set in initIconScale; compared in
     * onConfigurationChanged to detect rotation.
     */
    private boolean mIsLastLandscape = false;
    /**
     * // Only meaningful inside updateViews: set there, used once for the half-screen height, then
     * reset to false.
     */
    private boolean mIsScreenPort = false;
    private SplitScreenAppAdapter mSplitScreenAppAdapter;
    private PackageStateChangeReceiver mPackageStateChangeReceiver;
    /**
     * // Rebuilt on a worker thread while mSynObject is held; the main thread only ever sees
     * copies of it.
     */
    private List<ShortcutInfo> mAppList = new ArrayList<ShortcutInfo>();
    // The list last delivered to the adapter; only read and written on the main thread.
    private List<ShortcutInfo> mShownAppList = new ArrayList<ShortcutInfo>();

    // Prevent multiple operation at the same time
    private final Object mSynObject = new Object();
    /**
     * // Package of the top recent task, written by a background task from reportMsg and read when
     * an icon is clicked; stays empty until that task finishes.
     */
    private String mPkgName = "";
    // record font size changes
    private float mLastFontScale;
    /**
     * // Display height at the last layout update; lite devices rebuild the layout when it
     * differs.
     */
    private int mLastScreenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate()");
        if (Settings.isImmersionType()) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // // Touch slop is passed to the adapter so it can tell a tap from a drag on an icon.
        ViewConfiguration configuration = ViewConfiguration.get(this);
        mSlop = configuration.getScaledTouchSlop();
        Resources res = getResources();
        mUnfitedMaxRowsLand = res.getInteger(R.integer.splitscreen_unfited_max_columns_land);
        mMaxRowsPort = res.getInteger(R.integer.splitscreen_max_rows_port);
        mMaxRowsLand = DeviceResourceManager.getDeviceResource(this).getSlitScreenMaxRowsOnLand();

        // // The handler must exist before updateViews, because updateViews starts a refresh that
        // posts to it.
        mHandler = new GetAppListHandler(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        // // Inflated with a null parent, so setupViewMargins later supplies FrameLayout params of
        // its own.
        mSplitScreenView = inflater.inflate(R.layout.splitscreen_apps_view, null);
        setContentView(mSplitScreenView);
        initViews();
        updateViews();
        Configuration configu = getResources().getConfiguration();
        // // Baseline for detecting font size changes in onConfigurationChanged.
        mLastFontScale = configu.fontScale;

        // // Registered after the views exist, because a broadcast triggers refreshView, whose
        // result reaches the adapter.
        registerPackageStateChangeReceiver();
        LauncherApplication.getActiveInstance().addSplitScreenCallback(this);
    }

    /*
     * init views
     */
    private void initViews() {
        mGridView = (GridView) findViewById(R.id.splitscreen_gv);
        mGridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        mSplitScreenAppAdapter = new SplitScreenAppAdapter(this);
        mSplitScreenAppAdapter.setSlop(mSlop);
        final Context context = getApplicationContext();

        reportMsg();
        mSplitScreenAppAdapter.setOnIconClickListener((position, mClickedIcon) -> {
            // The position is checked against the list the grid is showing, which only changes on
            // the main thread.
            List<ShortcutInfo> shownList = mShownAppList;
            // // A tap can arrive after a refresh has shrunk the list, so out-of-range positions
            // are ignored.
            if (position < 0 || position >= shownList.size()) {
                return;
            }
            ShortcutInfo shortcutInfo = shownList.get(position);
            if (shortcutInfo == null) {
                Logger.warn(TAG, "mAppList[" + position + "] is null, size:" + shownList.size());
                return;
            }
            // // The report pairs the package that was on top when the activity opened with the
            // package that was launched; mPkgName may still be empty if the background lookup has
            // not finished.
            ActivityUtil.startActivitySafely(context, mClickedIcon, shortcutInfo.mIntent, shortcutInfo);
            if (shortcutInfo.componentName != null) {
                LauncherReporter.reportData(context, 1100,
                        "{\"pkgName1\":\"%s\", \"pkgName2\":\"%s\"}", mPkgName, shortcutInfo.getComponent().getPackageName());
            } else {
                LauncherReporter.reportData(context, 1100);
            }
        });
        mGridView.setAdapter(mSplitScreenAppAdapter);
    }

    private void reportMsg() {
        // // Recent tasks are queried off the main thread; the result is assigned to the field
        // without synchronization.
        ThreadPoolManager.executeRunnable(() -> mPkgName = getDockableTopPkgName());
    }

    private String getDockableTopPkgName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // // Asks for up to 100 recent tasks of the current user but uses only the first entry.
        List<ActivityManager.RecentTaskInfo> recentTasks =  ActivityManagerEx.getRecentTasksForUser(activityManager, 100, 0,
                UserHandleEx.myUserId());
        ActivityManager.RecentTaskInfo recentTask = (recentTasks != null && !recentTasks.isEmpty())
                ? recentTasks.get(0) : null;
        if (recentTask != null && recentTask.topActivity != null) {
            return recentTask.topActivity.getPackageName();
        }
        // // No tasks, or no top activity: the report then carries an empty first package name.
        return "";
    }

    private void registerPackageStateChangeReceiver() {
        mPackageStateChangeReceiver = new PackageStateChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.android.launcher.action.PACKAGE_STATE_CHANGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(mPackageStateChangeReceiver, filter);
    }

    private void updateViews() {
        // // Order matters: initIconScale sets mIsLastLandscape, which calcDefItemHeight and
        // initItemParams read below.
        mIsScreenPort = !isSplitScreenLandscape();
        initIconScale(Settings.getSplitScreenOrientationEnabled());
        mLastLocale = getResources().getConfiguration().locale;
        setupViewMargins();
        mTotalHeight = getHeightPixels();
        mLastScreenHeight = mTotalHeight;
        if (mIsScreenPort) {
            Point point = LayoutUtil.getScreenRealSize(this);
            // // In portrait the grid gets half of what remains after the bars, e.g. (2340 - 80 -
            // 130) / 2 = 1065 pixels.
            mTotalHeight = (point.y - BaseActivity.getStatusBarHeight() - BaseActivity.getNavigationBarSize()) / 2;
            mIsScreenPort = false;
        }
        calcDefItemHeight(mIsLastLandscape, mTotalHeight);
        initItemParams(mIsLastLandscape, mIconScale);
        // // true re-resolves app titles for the current locale, since a layout update can follow
        // a language change.
        refreshView(true);
    }

    private void initIconScale(boolean isOrientationEnabled) {
        mIsLastLandscape = isSplitScreenLandscape();
        // // A landscape scale is computed only when split-screen orientation is enabled; every
        // other case uses the fixed 0.9.
        if (isOrientationEnabled && mIsLastLandscape) {
            mIconScale = CellNumCalculator.getInstance(this).doSplitScreenLandIconScale(this);
        } else {
            mIconScale = 0.9F;
        }
    }

    private void setupViewMargins() {
        if (mSplitScreenView == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // // Same horizontal margin on both sides, bottom margin from its own dimension, no top
        // margin.
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.splitscreen_gv_padding_horizontal), 0,
                getResources().getDimensionPixelSize(R.dimen.splitscreen_gv_padding_horizontal),
                getResources().getDimensionPixelSize(R.dimen.splitscreen_gv_padding_bottom));
        mSplitScreenView.setLayoutParams(params);
    }

    private boolean isSplitScreenLandscape() {
        Point point = LayoutUtil.getScreenRealSize(this);
        // // Uses the real screen size, so a square screen counts as portrait.
        return point.x > point.y;
    }

    private int getHeightPixels() {
        return LayoutUtil.getDisplayMetrics(this).heightPixels;
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy()");
        // // Unregisters the receiver and drops queued list updates so nothing reaches the adapter
        // after destruction.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPackageStateChangeReceiver);
        if (mHandler != null) {
            mHandler.removeMessages(GetAppListHandler.UPDATE_DATA);
        }
        super.onDestroy();
        LauncherApplication.getActiveInstance().removeSplitScreenCallback();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // // The picker is only useful while in split screen; leaving multi-window closes it.
        if (!isInMultiWindowMode) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mSplitScreenView == null) {
            return;
        }
        boolean landscape = isSplitScreenLandscape();
        boolean isLandscapeChange = mIsLastLandscape != landscape;
        // // Exact float comparison: any change to the font scale, however small, counts.
        boolean isFontSizeChange = Float.compare(mLastFontScale, newConfig.fontScale) != 0;
        // // Only these three changes rebuild the layout; other configuration changes leave the
        // grid sizing alone.
        if (isLandscapeChange || isLiteAndSizeChanged() || isFontSizeChange) {
            mLastFontScale = newConfig.fontScale;
            updateViews();
        }
        // // Runs even after updateViews; updateViews already recorded the current locale, so this
        // usually does nothing then and avoids a second refresh.
        setLastLocale(newConfig.locale);
    }

    // Whether this is a lite device whose screen height changed since the last layout update
    private boolean isLiteAndSizeChanged() {
        return Settings.isLiteDevice() && getHeightPixels() != mLastScreenHeight;
    }

    private void setLastLocale(Locale locale) {
        // // An unchanged locale needs no refresh; a new one reloads the list so titles are shown
        // in the new language.
        if (locale.equals(mLastLocale)) {
            return;
        }
        mLastLocale = locale;
        refreshView(true);
    }

    private void initItemParams(boolean isLand, float iconScalse) {
        boolean isFittedScreen = LayoutUtil.isFittedScreen(this);
        // // mItemHeight must already be computed by calcDefItemHeight for the current height.
        mSplitScreenAppAdapter.setItemHeight(mItemHeight);
        CellNumCalculator calculator = CellNumCalculator.getInstance(this);
        mNumColumns = calculator.getCellNumX();
        if (!isFittedScreen) {
            if (isLand) {
                // limit the columns for unfitted screens in landscape mode
                mNumColumns = (mNumColumns > mUnfitedMaxRowsLand) ? mUnfitedMaxRowsLand : mNumColumns;
            }
        }
        mGridView.setNumColumns(mNumColumns);
        mSplitScreenAppAdapter.setIconScale(iconScalse);
    }

    private void calcDefItemHeight(boolean isLand, int totalHeight) {
        int numRows = mMaxRowsPort;
        if (isLand) {
            numRows = mMaxRowsLand;
        }
        CellNumCalculator calculator = CellNumCalculator.getInstance(this);
        int cellNumY = calculator.getCellNumY();
        // // Rows are the smaller of the orientation limit and the calculator's row count; numRows
        // must be positive for the division below.
        numRows = cellNumY > numRows ? numRows : cellNumY;
        mNumRows = numRows;
        // // Integer division that drops the remainder, e.g. 1065 / 4 = 266 pixels per item.
        mItemHeight = (totalHeight / numRows);
    }

    private void queryAllSplitScreenApps(boolean isConfigurationChangle) {
        // // Called only from refreshView while mSynObject is held, so clearing and refilling
        // cannot interleave with another refresh.
        mAppList.clear();
        LauncherApplication application = LauncherApplication.getActiveInstance();
        if (application != null) {
            List<ShortcutInfo> loadApps = loadApps(application);
            if (!loadApps.isEmpty()) {
                loadApps = sortShortcuts(loadApps);
                if (isConfigurationChangle) {
                    // // Titles are re-read from the package manager only when the refresh came
                    // from a layout or locale change, not from package broadcasts.
                    switchShortcutsTitleLocale(loadApps);
                }
                for (ShortcutInfo shortcutInfo : loadApps) {
                    ComponentName component = shortcutInfo.getComponent();
                    if (null != component
                            && HiddenIconsManager.getInstance().isHiddenIcon(component, shortcutInfo.getUser())) {
                        Logger.warn(TAG, "hide app: " + component + " in user: " + shortcutInfo.getUser());
                        continue;
                    }
                    mAppList.add(shortcutInfo);
                }
                // // loadApps is a fresh list built per call, so clearing it does not touch
                // mAppList.
                loadApps.clear();
            }
        }
        Logger.info(TAG, "mAppList.size = " + mAppList.size());
    }

    private void switchShortcutsTitleLocale(List<ShortcutInfo> shortcutInfos) {
        if (shortcutInfos == null) {
            return;
        }
        // // Lists every launcher activity and matches each shortcut by package and class name; a
        // match gets its label reloaded, shortcuts with no match keep their current title.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        // // The cost is launcher activities times shortcuts, since every pair is compared.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.GET_META_DATA);
        if (list == null) {
            return;
        }
        for (ResolveInfo resolveInfo : list) {
            for (ShortcutInfo shortcutInfo : shortcutInfos) {
                Intent shortcutIntent = shortcutInfo.mIntent;
                if (shortcutIntent == null) {
                    continue;
                }
                ComponentName componentName = shortcutIntent.getComponent();
                if (componentName == null) {
                    continue;
                }
                String pkgName = componentName.getPackageName();
                String className = componentName.getClassName();
                if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(className)) {
                    continue;
                }
                if (pkgName.equals(resolveInfo.activityInfo.packageName) && className.equals(resolveInfo.activityInfo.name)) {
                    shortcutInfo.setTitle(GetOemName.getOemName(resolveInfo, pm));
                }
            }
        }
    }

    private boolean isSupportSplitScreenDisplay(LauncherActivityInfoCompat info) {
        boolean isSupportSplitScreen = false;
        ComponentName componentName = info.getComponentName();
        if (componentName == null) {
            Logger.info(TAG, "componentName == null");
            return false;
        }
        // // This package is always excluded, whatever its resize mode.
        if ("com.stupeflix.replay".equals(componentName.getPackageName())) {
            Logger.info(TAG, "componentName.getPackageName() = " + componentName.getPackageName());
            return false;
        }
        Intent intent = ItemInfo.makeLaunchIntent(info);
        // // Both direct-boot flags are passed so the activity resolves whether or not its package
        // is direct-boot aware.
        final ActivityInfo activityInfo = intent.resolveActivityInfo(getPackageManager(),
                PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE);
        if (activityInfo != null) {
            try {
                // // resizeMode is read by reflection; if the field is missing or unreadable the
                // app is treated as not supporting split screen.
                isSupportSplitScreen = isSplitScreenMode(activityInfo.getClass().getField("resizeMode").getInt(activityInfo));
            } catch (Exception e) {
                Logger.err(TAG, " isSupportSplitScreenDisplay resizeMode throw Exception");
            }
        }
        return isSupportSplitScreen;
    }

    /**
     * Loads the split screen capable apps of all profiles of the current user.
     */
    private List<ShortcutInfo> loadApps(LauncherApplication application) {
        List<ShortcutInfo> mfilterApps = new ArrayList<ShortcutInfo>();
        UserManager userManager = (UserManager) application.getSystemService(Context.USER_SERVICE);
        // // Covers every profile of the current user, so apps of work or clone profiles are
        // listed as well, each tied to its own user handle.
        List<UserInfoEx> profiles = UserManagerEx.getProfiles(userManager, ContextEx.getUserId(application));
        LauncherAppsCompat launcher = LauncherAppsCompat.getInstance(SplitScreenAppActivity.this);
        for (UserInfoEx userInfo : profiles) {
            UserHandle user = UserInfoCache.getInstance().getUserHandle(userInfo.getUserInfoId());
            UserHandleCompat userCompat = UserHandleCompat.fromUser(user);
            List<LauncherActivityInfoCompat> apps = launcher.getActivityList(null, userCompat);
            // // One label cache per profile, shared by every ShortcutInfo built for that
            // profile's apps.
            HashMap<Object, CharSequence> labelCache = new HashMap<Object, CharSequence>();
            for (LauncherActivityInfoCompat app : apps) {
                if (isSupportSplitScreenDisplay(app)) {
                    ShortcutInfo mInfo = new ShortcutInfo(app, userCompat, application.getIconCache(), labelCache);
                    mfilterApps.add(mInfo);
                    Logger.info(TAG, "shortcutInfo = " + mInfo.toString());
                }
            }
        }
        return mfilterApps;
    }

    private List<String> getSupportSplitScreenImAndVideo() {
        List<String> logList = PackageManagerEx.getSupportSplitScreenApps();
        if (logList == null) {
            // // A null answer is treated as no preferred apps, which skips the first sorting
            // pass.
            return new ArrayList<>(0);
        }
        return logList;
    }

    // Puts the IM and video apps first, followed by the rest sorted by the session comparator
    private List<ShortcutInfo> sortShortcuts(List<ShortcutInfo> shortcutInfos) {
        if (shortcutInfos == null || shortcutInfos.isEmpty()) {
            return shortcutInfos;
        }
        List<String> imAndVideoList = getSupportSplitScreenImAndVideo();
        // // The input list is changed in place: matching entries are removed from it and the rest
        // is sorted.
        int length = shortcutInfos.size();
        List<ShortcutInfo> sortshortcutInfos = new ArrayList<ShortcutInfo>(length);
        if (imAndVideoList.size() > 0) {
            length--;
            // // Walks backward so that remove(length) never shifts an index that is still to be
            // visited.
            while (length > -1) {
                ShortcutInfo shortCutInfo = shortcutInfos.get(length);
                ComponentName componentName = shortCutInfo.componentName;
                // // Entries without a component cannot be matched and stay with the remaining
                // apps.
                if (componentName == null) {
                    Logger.warn(TAG, "sortShortcuts shortcutInfo.componentName is null!");
                    length--;
                    continue;
                }
                String pkgName = componentName.getPackageName();
                if (imAndVideoList.contains(pkgName)) {
                    Logger.info(TAG, "iMAndVideoList info: " + shortCutInfo.toString());
                    // // Because of the backward walk, preferred apps end up in reverse input
                    // order, e.g. input [A, B, C] with B and C preferred gives [C, B] first.
                    sortshortcutInfos.add(shortCutInfo);
                    shortcutInfos.remove(length);
                } else {
                    Logger.info(TAG, "not in iMAndVideoList name : " + pkgName);
                }
                length--;
            }
        }
        SessionComparator comparator = new SessionComparator(this);
        // // Only the remaining apps are sorted; the preferred ones keep their collected order
        // ahead of them.
        Collections.sort(shortcutInfos, comparator.getSessionInfoComparator());
        sortshortcutInfos.addAll(shortcutInfos);
        return sortshortcutInfos;
    }

    private void refreshView(boolean isConfigurationChangle) {
        ThreadPoolManager.executeRunnable(() -> {
            // // The lock keeps two refreshes, for example a broadcast and a configuration change,
            // from rebuilding mAppList at the same time.
            synchronized (mSynObject) {
                queryAllSplitScreenApps(isConfigurationChangle);
                sendMsgNotifyNum();
            }
        });
    }

    /**
     * Posts a copy of the app list to the handler to refresh the grid.
     */
    public void sendMsgNotifyNum() {
        // // Sends a copy because the next refresh clears mAppList while the main thread may still
        // be using the delivered list.
        List<ShortcutInfo> appList = new ArrayList<ShortcutInfo>(mAppList.size());
        appList.addAll(mAppList);
        Message msg = Message.obtain();
        msg.what = GetAppListHandler.UPDATE_DATA;
        msg.obj = appList;
        mHandler.sendMessage(msg);
    }

    @Override
    public void updateBadge(ShortcutInfo shortcutInfo) {
        // // Ignored while finishing or before the adapter exists; the actual update runs on the
        // main thread via the handler.
        if (shortcutInfo == null || isFinishing()) {
            return;
        }
        if (mSplitScreenAppAdapter == null) {
            return;
        }
        if (mHandler != null) {
            Message msg = Message.obtain(mHandler, GetAppListHandler.UPDATE_ITEM_STATE);
            msg.obj = shortcutInfo;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void finishSplitActivity() {
        finish();
    }

    private static class GetAppListHandler extends Handler {
        static final int UPDATE_DATA = 1;
        static final int UPDATE_ITEM_STATE = UPDATE_DATA + 1;
        /**
         * // Weak reference so queued messages do not keep a destroyed activity alive; messages
         * for a collected activity are dropped.
         */
        WeakReference<SplitScreenAppActivity> activityReference;

        GetAppListHandler(SplitScreenAppActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message message) {
            SplitScreenAppActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }
            SplitScreenAppAdapter adapter = activity.mSplitScreenAppAdapter;
            if (adapter == null) {
                return;
            }
            super.handleMessage(message);
            switch (message.what) {
                case UPDATE_DATA:
                    List<ShortcutInfo> appList = (List<ShortcutInfo>) message.obj;
                    // // mShownAppList is replaced before the adapter sees the list, so a click
                    // always indexes the list being displayed.
                    activity.mShownAppList = appList;
                    adapter.notifyData(appList);
                    Logger.info(TAG, "notifyData appList.size() = " + appList.size());
                    break;
                case UPDATE_ITEM_STATE:
                    Object object = message.obj;
                    if (object instanceof ShortcutInfo) {
                        // // Hands the single changed shortcut to the adapter, which refreshes
                        // that item's badge state without a reload.
                        adapter.notifyData((ShortcutInfo) object);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private class PackageStateChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if ("com.huawei.android.launcher.action.PACKAGE_STATE_CHANGE".equals(intent.getAction())) {
                // // false: the app set may have changed, but titles are not re-resolved for a
                // package event.
                refreshView(false);
            }
        }
    }

    // Resize modes 1, 2 and 4 allow the activity to be shown in split screen
    private static boolean isSplitScreenMode(int resizeMode) {
        return resizeMode == 1
                || resizeMode == 2
                || resizeMode == 4;
    }
}
