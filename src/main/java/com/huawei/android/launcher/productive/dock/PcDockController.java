/*
 * Puts the PC dock in its own window and keeps its icons in step with the tasks that run on the PC
 * display. The constructor builds the layout, the drag controller, the view and the model, then
 * adds the view to the window manager while it is hidden. startLoadTask then adds the fixed apps
 * and recents icons, the pinned apps and the running tasks, and shows the dock if the launcher
 * state allows it. After registerListener, the task callbacks update PcDockModel and mirror each
 * change into PcDockView. mCurrentTaskInfo, mTopShortcutInfo and mPhoneRealVisibleMap follow the
 * task the phone shows and its green phone flag, and the drag fields carry state from startDrag
 * through dragging to the end call.
 */
package com.huawei.android.launcher.productive.dock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.content.IntentExEx;
import com.huawei.android.launcher.BadgeUtils;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.exitapp.AppSwitchUtil;
import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.productive.PcHomeDialog;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcMarkBitmapUtils;
import com.huawei.android.launcher.productive.PcPopupContainerWithArrow;
import com.huawei.android.launcher.productive.PcRightTopMarkUpdaterManager;
import com.huawei.android.launcher.productive.PcWorkspace;
import com.huawei.android.launcher.productive.dock.detector.PcDockDragController;
import com.huawei.android.launcher.productive.dock.utils.PcDockPhoneUtils;
import com.huawei.android.launcher.productive.dock.utils.PcPhoneAnimationHelper;
import com.huawei.android.launcher.productive.dock.view.PcBubbleLayout;
import com.huawei.android.launcher.productive.dynamicicon.PcDynamicIconManager;
import com.huawei.android.launcher.productive.remote.ITaskCallback;
import com.huawei.android.launcher.productive.remote.PcWindowSwitch;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutManager;
import com.huawei.android.launcher.productive.rencent.quickstep.PcRecentsModel;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcUtilities;
import com.huawei.android.launcher.productive.rencent.views.PcHwRecentsClearBox;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.productive.report.PcReporter;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.productive.utils.PcManagerExUtilities;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.views.icon.IconViewBadgeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * Controls the PC dock.
 */
public class PcDockController implements ITaskCallback {
    /**
     * The trailing space matters because some log calls join TAG straight to the message, as in
     * updateShortcutsAppIconDrawable.
     */
    private final static String TAG = "PcDockController ";
    /**
     * These three values are the ones changeDockShowStatus and showOrHideDock accept.
     * DOCK_AUTO_HIDE never changes the view's visibility itself; it only calls
     * PcDockUtils.exitDockToHide, and only when the dock was not GONE.
     */
    private static final int DOCK_HIDE = 0;
    private static final int DOCK_SHOW = 1;
    private static final int DOCK_AUTO_HIDE = 2;
    /**
     * When a task is created with this stack id, onTaskCreatedByMsg uses the task id as the stack
     * id instead. A removal message with this stack id is ignored outright.
     */
    private static final int INVALID_STACK_ID = -1;
    /**
     * When the task's user id equals this value, the launcher model lookup is skipped and the
     * shortcut is resolved by package name only.
     */
    private static final int INVALID_USER_ID = -1;
    /**
     * Upper bound passed to getRunningTasks in startLoadTask, so at most 100 running tasks are
     * replayed into the dock at load time.
     */
    private static final int RUNNING_TASK_NUMS = 100;
    /**
     * clickToOpenRecents ignores a click that comes within this many milliseconds of
     * startActivityTime. For example, an icon click at t followed by a recents click at t+500 is
     * dropped, while one at t+800 opens recents.
     */
    private static final long MAX_CLICK_INTERVAL = 700L;
    /**
     * Added to the intent with IntentExEx.addHwFlags when a clicked dock icon already has a
     * running task.
     */
    private static final int FLAG_ACTIVITY_START_FROM_PC_DOCK = 67108864;
    /**
     * View id looked up inside the icon's PcBubbleLayout to find the green phone flag view.
     */
    private static final int ID_GREEN_PHONE = -2147221469;
    /**
     * Extra read from the relaunch broadcast. A missing extra reads as 0, which clears the phone
     * flag.
     */
    private static final String RELAUNCH_WINDOW_STATUS = "window_status";
    private static final String PC_HOME_RELAUNCH_WINDOW_ACTION = "com.huawei.intent.action.CLICK_PC_RELAUNCH_WINDOW";
    /**
     * The two system status keys below are both reset to false in initDockStartStatus.
     */
    private static final String DOCK_APP_DRAWER_STATUS = "dock_app_drawer_status";
    private static final String DOCK_RECENT_STATUS = "dock_recent_status";
    /**
     * Package names given to the two synthetic shortcuts made by addDockNewMakeIcon.
     */
    private static final String PC_DOCK_APPS_PACKAGE_NAME = "dock.apps";
    private static final String PC_DOCK_RECENT_PACKAGE_NAME = "dock.recents";
    /**
     * Mark key passed to both PcMarkBitmapUtils and BadgeUtils when a dock icon's mark is
     * refreshed.
     */
    private static final String MARK_TRUST_SPACE = "add_trustspace_mark_flag";
    /**
     * Alpha values handed to the badge helper's applyUnreadState by updateViewUnreadMark.
     */
    private static final float UNREAD_MSG_ALPHA_NO_SHOW = 0.0F;
    private static final float UNREAD_MSG_ALPHA_SHOW = 1.0F;
    /**
     * The launcher is cast to Activity wherever the code needs a system service, registers
     * receivers or finishes.
     */
    private PcHomeLauncher mLauncher = null;
    private PcDockView mPcDockView = null;
    private PcDockModel mPcDockModel = null;
    private PcRecentsModel mRecentsModel;
    /**
     * Keeps registerListener and unRegisterListener from running twice in a row, so receivers are
     * never registered or unregistered twice.
     */
    private boolean mIsRegistSuccess = false;
    /**
     * Screen rect of the pinned icon area for the current drag. resetDragKeyValue empties it, so
     * contains() is false outside a drag.
     */
    private Rect mPinedDockRect = new Rect(0, 0 , 0, 0);
    /**
     * Always -1 in the shown code. addDockPinedIcon leaves -1 as it is instead of subtracting
     * mCannotRemoveIcon.
     */
    private int mAddIconIndex = -1;

    // time of the last icon click, recents clicks that follow it too quickly are ignored
    private long startActivityTime;
    private boolean mIsCanDrag = true; //whether can drag app to the pined dock
    /**
     * Created in init before the view, because PcDockView takes it in its constructor.
     */
    private PcDockDragController mDockDrageController = null;


    /**
     * Incremented once for each icon made by addDockNewMakeIcon, so it is 2 after initialization.
     * Pinned view indices are offset by this count, and drop indices are clamped to it so that
     * nothing is placed before the fixed icons.
     */
    private int mCannotRemoveIcon = 0;      // app icon and recent icon, which cannot removed
    /**
     * -1 means no drag position has been recorded. The end-of-drag methods then only reset state
     * and place nothing.
     */
    private int mDragLocationX = -1; // drag locaion x is -1, not on pined
    private int mDragLocationY = -1;
    private HwRecentTaskInfoEx mCurrentTaskInfo = null; // task info of the phone's top visible task
    private ShortcutInfo mTopShortcutInfo = null; // shortcut info of the top visible task
    private boolean mIsPinedApp = false;    // true is the top visible task info is app icon in the pined dock
    /**
     * Set true when the phone app's icon is clicked in handlePhoneIconStatus. While it is true,
     * isProcessTaskInPhone does not hide the phone flag again.
     */
    private boolean mIsClickDismissed = false; //phone icon is click dismissed
    /**
     * Maps each info to whether its green phone flag is currently shown. isPhoneVisible reads it,
     * and changeIconRunningStatus skips icons whose flag is shown. clearPhoneIconInfo empties it.
     */
    private HashMap<ShortcutInfo, Boolean> mPhoneRealVisibleMap = new HashMap<>();
    /**
     * Taken at the start of a drag. dragging uses it to mirror the slot index in right-to-left
     * layouts.
     */
    private int mPinedIconNum = 0;
    private boolean mIsRtl = false;
    /**
     * hides the dock on shutdown
     */
    private BroadcastReceiver mShutdownReceiver = new BroadcastReceiver() {
        // Registered in registerShutdownReceiver for ACTION_SHUTDOWN only. The action check still
        // guards against any other delivery.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger.info(TAG, "mBroadcastReceiver onReceive context is null or intent is null, return");
                return;
            }
            String action = intent.getAction();
            Logger.info(TAG, "mBroadcastReceiver onReceive action=" + action);
            if (Intent.ACTION_SHUTDOWN.equals(action)) {
                changeDockShowStatus(DOCK_HIDE);
            }
        }
    };

    /**
     * Acts only while a phone task is being tracked and the broadcast's package matches the phone
     * app's package. Any other broadcast leaves the dock unchanged.
     */
    private BroadcastReceiver mReLaunchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                Logger.info(TAG, "mReLaunchReceiver onReceive context is null or intent is null");
                return;
            }
            Logger.info(TAG, "mReLaunchReceiver receive intent: " + intent);
            if (mTopShortcutInfo == null || mCurrentTaskInfo == null) {
                Logger.info(TAG, "mReLaunchReceiver onReceive mTopShortcutInfo is null or mCurrentTaskInfo is null");
                return;
            }
            String packageName = intent.getStringExtra("pkg_name");
            if (packageName == null) {
                Logger.info(TAG, "mReLaunchReceiver onReceive packageName is null");
                return;
            }
            Logger.info(TAG, "mReLaunchReceiver onReceive packageName are " + packageName + " "
                    + mTopShortcutInfo.getInfoPackageName());
            if (!packageName.equals(mTopShortcutInfo.getInfoPackageName())) {
                return;
            }

            // Only status 0, or a missing extra, clears the phone flag through
            // changeDockIconOnPhoneFlag. Other statuses are ignored.
            int status = intent.getIntExtra(RELAUNCH_WINDOW_STATUS, 0);
            if (status == 0) {
                changeDockIconOnPhoneFlag();
            }
        }
    };

    /**
     * Creates the dock controller for the PC launcher.
     * @param launcher is PC launcher
     */
    public PcDockController(PcHomeLauncher launcher) {
        //initialize the layout of the dock view
        PcDockLayoutInfo.reInitDockLayout(launcher);
        // init must run before addDockToShow, because that method reads mPcDockModel and
        // mPcDockView.
        mLauncher = launcher;
        init();
        addDockToShow();
        initDockStartStatus();
    }

    /**
     * The view and the model get this controller so they can call back into it. The recents model
     * is a shared instance taken from the launcher context.
     */
    private void init() {
        mRecentsModel = PcRecentsModel.INSTANCE.get(mLauncher);
        mDockDrageController = new PcDockDragController(mLauncher, this);
        mPcDockView = new PcDockView(mLauncher, this, mDockDrageController);
        mPcDockModel = new PcDockModel(mLauncher, this);
    }

    /**
     * The dock is hidden before it is added, so the window appears empty until startLoadTask
     * decides whether it can show.
     */
    private void addDockToShow() {
        changeDockShowStatus(DOCK_HIDE);
        WindowManager.LayoutParams layoutParams = mPcDockModel.getPcDockViewLayoutParams();
        // The window height covers both the dock row and the bottom area under it.
        layoutParams.height = PcDockLayoutInfo.getDockHeight() + PcDockLayoutInfo.getDockBottomHeight();
        WindowManager windowManager = ((Activity) mLauncher).getSystemService(WindowManager.class);
        try {
            // If the view cannot be added, for any exception including an invalid display, the
            // launcher activity is finished instead of running without a dock.
            windowManager.addView(mPcDockView, layoutParams);
        } catch (WindowManager.InvalidDisplayException e) {
            Logger.info(TAG, "WindowManager.InvalidDisplayException cannot add dock, finish!");
            ((Activity) mLauncher).finish();
        } catch (Exception e) {
            Logger.info(TAG, "Exception cannot add dock, finish!");
            ((Activity) mLauncher).finish();
        }
    }

    /**
     * Pushes the dock height to the system. It also marks search input, the app drawer status and
     * the recents status as inactive, so the system starts from a closed state.
     */
    private void initDockStartStatus() {
        Logger.info(TAG, "initDockStartStatus");
        // when init, no input anything into pc search
        PcManagerExUtilities.setDockHeight(PcDockLayoutInfo.getDockHeight());
        PcManagerExUtilities.updatePcSearchStatus(false);
        PcManagerExUtilities.updateSystemStatus(DOCK_APP_DRAWER_STATUS, false);
        PcManagerExUtilities.updateSystemStatus(DOCK_RECENT_STATUS, false);
    }

    /**
     * remove pc dock when unregisterListener
     */
    public void removeDockView() {
        // getParent() is non-null only while the view is attached, so a dock that was never added,
        // or was already removed, is skipped. Exceptions are only logged. The apps dialog and
        // recents are closed in every case.
        WindowManager windowManager = ((Activity) mLauncher).getSystemService(WindowManager.class);

        try {
            if (mPcDockView != null && mPcDockView.getParent() != null && windowManager != null) {
                windowManager.removeViewImmediate(mPcDockView);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "removeDockView catch exception.");
        }
        clickIconToCloseDialog();
    }

    /**
     * A recent icon for the same app is removed first, so an app does not appear in both rows. The
     * view icon is added only if the model accepted the info. The running indicator is refreshed
     * even when the model rejected it.
     */
    public void addDockPinedIcon(ShortcutInfo info, int index) {
        if (mPcDockModel.removeRecentInfoWhenAddPined(info)) {
            // remove same icon in the recent
            mPcDockView.removeDockRecentIconByInfo(info, true);
        }
        //when add pined icon need to sub cannotRemoveIcon
        int dockModelIndex = index;
        // The model does not count the fixed icons, but the view does. For example, view index 5
        // with 2 fixed icons gives model index 3, view index 1 gives 0, and -1 is passed on
        // unchanged.
        if (index != -1) {
            if (index - mCannotRemoveIcon > 0) {
                dockModelIndex = index - mCannotRemoveIcon;
            } else {
                dockModelIndex = 0;
            }
        }
        if (mPcDockModel.addPinedInfoToModel(info, dockModelIndex)) {
            mPcDockView.addDockPinedIcon(mLauncher, info, index);
        }
        // The app the phone shows, pinned now, keeps its icon when its phone window closes.
        if (info.equals(mTopShortcutInfo)) {
            mIsPinedApp = true;
        }
        changeIconRunningStatus(info);
    }

    /**
     * create all icon which cannot be removed
     */
    private void addDockNewMakeIcon() {
        // The two numeric arguments are passed to makeNewShortcutInfo as they are. Each click
        // handler also sends the dock click broadcast for its view.
        ShortcutInfo appsInfo = mPcDockModel.makeNewShortcutInfo(PC_DOCK_APPS_PACKAGE_NAME, -2147287040);
        mPcDockView.addDockCannotRemovedPinedIcon(mLauncher, appsInfo, mAddIconIndex, (view) -> {
            clickToOpenApps(true);
            // The report runs after clickToOpenApps has toggled the dialog, so only a click that
            // leaves the dialog showing is reported as an open.
            if (mLauncher.getPcHomeDialog() != null && mLauncher.getPcHomeDialog().isShowing()) {
                PcReporter.reportOpenAppsClick(mLauncher, PcReporter.AppListOpenMode.CLICK);
            }
            PcDockUtils.sendDockClickBroadcast(mLauncher, view);
        });
        mCannotRemoveIcon++;

        ShortcutInfo recentInfo = mPcDockModel.makeNewShortcutInfo(PC_DOCK_RECENT_PACKAGE_NAME, -2147287005);
        mPcDockView.addDockCannotRemovedPinedIcon(mLauncher, recentInfo, mAddIconIndex, (view) -> {
            clickToOpenRecents();
            PcDockUtils.sendDockClickBroadcast(mLauncher, view);
            PcReporter.reportOpenRecentClick(mLauncher, PcReporter.RecentAppsOpenMode.CLICK);
        });
        mCannotRemoveIcon++;
    }

    private void initDockPinedIcon() {
        // Guards against adding the fixed icons a second time when the pinned icons are loaded
        // again.
        if (mCannotRemoveIcon == 0) {
            addDockNewMakeIcon();
        }

        for (String appInfo : mPcDockModel.getAppPinedInfo()) {
            Logger.info(TAG, "initDockPinedIcon appInfo:" + appInfo);
            // Stored pinned entries that no longer resolve to an installed app are skipped and
            // logged, not removed.
            Optional<ShortcutInfo> shortcutInfoOpt = PcDockUtils.getLoadAppIconInfo(mLauncher, appInfo);
            if (!shortcutInfoOpt.isPresent()) {
                Logger.info(TAG, "initDockPinedIcon add pined icon cannot find appInfo:" + appInfo);
                continue;
            }
            ShortcutInfo shortcutInfo = shortcutInfoOpt.get();
            addDockPinedIcon(shortcutInfo, mAddIconIndex);
            PcReporter.reportAppsWhenInitPinedDock(mLauncher, shortcutInfo);
        }
        // The phone's app counts as pinned whenever the model holds it among the pinned infos,
        // including when it was pinned by an earlier session.
        if (mPcDockModel.isInfoHasInDockPined(mTopShortcutInfo)) {
            mIsPinedApp = true;
        }
    }

    public void startLoadTask() {
        Logger.info(TAG, "startLoadTask begin");
        // Runs first so that mTopShortcutInfo is set before the pinned icons are compared with it
        // and before the running tasks are replayed.
        setTopVisibleTaskInfo();
        initDockPinedIcon();

        ActivityManager activityManager = ((Activity) mLauncher).getSystemService(ActivityManager.class);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(RUNNING_TASK_NUMS);
        if (runningTasks == null || runningTasks.isEmpty()) {
            Logger.info(TAG, "startLoadTask empty");
            return;
        }
        // The phone's own task goes through onTaskCreateByPhone, which may add a recent icon with
        // the phone flag path. Every other task is replayed as a creation message with
        // INVALID_STACK_ID, so its task id stands in for its stack id.
        runningTasks.forEach((task) -> {
            if (mCurrentTaskInfo != null && mCurrentTaskInfo.getId() == task.id) {
                onTaskCreateByPhone();
            } else {
                onTaskCreatedByMsg(task.id, INVALID_STACK_ID);
            }
        });
        // The phone animation is started only when the dock is shown here. It receives mIsPinedApp
        // so it can tell whether the phone app sits in the pinned row.
        if (isDockCanShow()) {
            changeDockShowStatus(DOCK_SHOW);
            // show the phone flag animation
            PcPhoneAnimationHelper.getInstance().doShowPhoneAnimation(mLauncher, mIsPinedApp);
        }
        Logger.info(TAG, "startLoadTask end");
    }

    /**
     * get iphone task to set the icon and phone window default state
     */
    private void setTopVisibleTaskInfo() {
        // The first-start flag is cleared before any lookup, so a failed lookup is not retried on
        // the next load.
        if (!PcDockPhoneUtils.isPcHomeFirstStart()) {
            Logger.info(TAG, "setTopVisibleTaskInfo not first start");
            return;
        }
        // only need to set true first
        PcDockPhoneUtils.setFirstStartStatus(PcHomeLauncher.getLauncher(), false);
        // With no top visible task, the phone fields stay null and every phone-flag path returns
        // early.
        ActivityManagerWrapperEx.RunningTaskInfo taskInfo = PcDockUtils.getTopVisibleTask();
        if (taskInfo == null) {
            return;
        }
        mCurrentTaskInfo = PcManagerExUtilities.getRecentTaskInfo(taskInfo.id);
        Optional<ComponentName> componentNameOpt = PcDockUtils.getRealComponentName(mCurrentTaskInfo);

        if (!componentNameOpt.isPresent()) {
            Logger.info(TAG, "setTopVisibleTaskInfo component is null");
            return;
        }
        ComponentName componentName = componentNameOpt.get();
        int userId = PcDockPhoneUtils.getUserId(mCurrentTaskInfo);
        ShortcutInfo shortcutInfo = null;

        // The first lookup uses the component of the task's base intent together with its user. It
        // runs only when both the user id and the base intent are known.
        if (userId != INVALID_USER_ID && mCurrentTaskInfo.getBaseIntent() != null) {
            PcLauncherModel model = mLauncher.getModel();
            ComponentName intentComponent = mCurrentTaskInfo.getBaseIntent().getComponent();
            if (model != null && intentComponent != null) {
                shortcutInfo = model.getShortcutInfoForTaskHeader(intentComponent,
                        UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(userId)));
            }
        }
        // Fallback lookup by package name and user id. If that also fails, mCurrentTaskInfo stays
        // set but mTopShortcutInfo stays null, and the phone paths that need both return early.
        if (shortcutInfo == null) {
            Logger.info(TAG, "setTopVisibleTaskInfo info is null by userId");
            Optional<ShortcutInfo> shortcutInfoOpt = PcDockUtils.getAppIconInfo(componentName.getPackageName(), userId);
            if (!shortcutInfoOpt.isPresent()) {
                Logger.info(TAG, "setTopVisibleTaskInfo info is null by packagename");
                return;
            }
            shortcutInfo = shortcutInfoOpt.get();
        }
        mTopShortcutInfo = shortcutInfo;
        // Registers the phone task in the model, so canShowPhoneFlag can find its info by stack
        // id.
        if (mPcDockModel != null && mCurrentTaskInfo != null) {
            mPcDockModel.addRunningTaskToModel(mCurrentTaskInfo.getId(), mCurrentTaskInfo.getStackId(), shortcutInfo);
        }
    }

    /**
     * The dock can show only when it has at least one pinned icon (the fixed icons count), recents
     * is not visible, and immersive mode is off. In immersive mode the apps dialog must be
     * showing. For example, immersive mode with the dialog closed gives false, and with it open
     * gives true.
     */
    private boolean isDockCanShow() {
        if (mLauncher == null || mPcDockView == null) {
            Logger.info(TAG, "isDockCanShow return false by mLauncher:"
                    + mLauncher +" mPcDockView:" + mPcDockView);
            return false;
        }

        boolean isDockPinedEmpty = mPcDockView.getPinedIconCount() <= 0;
        if (isDockPinedEmpty) {
            Logger.info(TAG, "isDockCanShow return false by mPcDockView's pined icon num <= 0");
            return false;
        }
        boolean isRecentShowing = mLauncher.getRecentOverviewPanel() != null
                && mLauncher.getRecentOverviewPanel().getVisibility() == View.VISIBLE;
        if (isRecentShowing) {
            Logger.info(TAG, "isDockCanShow return false by Recents is showing");
            return false;
        }
        boolean productiveImmersiveMode = PcManagerExUtilities.isProductiveImmersiveMode();
        boolean isAppsShowing = mLauncher.getPcHomeDialog() != null && mLauncher.getPcHomeDialog().isShowing();

        if (productiveImmersiveMode && !isAppsShowing) {
            Logger.info(TAG, "isDockCanShow return false"
                    + " by is in ProductiveImmersiveMode and Apps is not showing");
            return false;
        }
        Logger.info(TAG, "isDockCanShow return true by dock is can show");
        return true;
    }

    /**
     * Tasks on other displays are dropped by comparing the task's display id with the PC display
     * id. Tasks whose real component cannot be resolved are also dropped.
     */
    @Override
    public void onTaskCreatedByMsg(int taskId, int stackId) {
        Logger.info(TAG, "onTaskCreatedByMsg task -->" + taskId + " stackId -->" + stackId);
        // get the info of the created task
        HwRecentTaskInfoEx currentTaskInfo = PcManagerExUtilities.getRecentTaskInfo(taskId);
        if (currentTaskInfo == null) {
            Logger.warn(TAG, "currentTaskInfo is null");
            return;
        }
        int taskDisplayId = currentTaskInfo.getDisplayId();
        int displayId = PcUtils.getPcDisplayId();
        if (taskDisplayId != displayId) {
            Logger.info(TAG, "onTaskCreatedByMsg retrun by displayId is not pc taskId -->"
                    + taskId + " stackId -->" + stackId
                    + " taskDisplayId:" + taskDisplayId + " displayId:" + displayId);
            return;
        }
        Optional<ComponentName> componentNameOpt = PcDockUtils.getRealComponentName(currentTaskInfo);
        if (!componentNameOpt.isPresent()) {
            Logger.info(TAG, "onTaskCreatedByMsg return by componentName is null");
            return;
        }
        // For example, taskId 57 with stackId -1 is recorded under stack 57, while taskId 57 with
        // stackId 12 keeps stack 12.
        int finalStackId = stackId == INVALID_STACK_ID ? taskId : stackId;
        applyRecentTaskOnTaskCreated(taskId, finalStackId,
                PcDockPhoneUtils.getUserId(currentTaskInfo), componentNameOpt.get());
    }

    private void applyRecentTaskOnTaskCreated(int taskId, int stackId, int userId, ComponentName componentName) {
        Logger.info(TAG, "applyRecentTaskOnTaskCreated taskId:" + taskId + " stackId:" + stackId
                + " userId:" + userId + " componentName:" + componentName);
        if (componentName == null) {
            Logger.info(TAG, "applyRecentTaskOnTaskCreated return by componentName is null stackId:" + stackId);
            return;
        }
        ShortcutInfo shortcutInfo = null;
        // Resolves the shortcut the same way as setTopVisibleTaskInfo: first through the launcher
        // model by component and user, then by package name and user id.
        if (userId != INVALID_USER_ID) {
            PcLauncherModel model = mLauncher.getModel();
            if (model != null) {
                shortcutInfo = model.getShortcutInfoForTaskHeader(componentName,
                        UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(userId)));
            }
        }
        Logger.info(TAG, "applyRecentTaskOnTaskCreated model get info:" + getInfoStr(shortcutInfo));
        if (shortcutInfo == null) {
            Optional<ShortcutInfo> shortcutInfoOpt = PcDockUtils.getAppIconInfo(componentName.getPackageName(), userId);
            if (!shortcutInfoOpt.isPresent()) {
                Logger.info(TAG, "applyRecentTaskOnTaskCreated return by getAppIconInfo back is null");
                return;
            }
            shortcutInfo = shortcutInfoOpt.get();
        }

        Logger.info(TAG, "applyRecentTaskOnTaskCreated getAppIconInfo get info:" + getInfoStr(shortcutInfo));
        // A second null check in case the fallback produced no info.
        if (shortcutInfo == null) {
            Logger.info(TAG, "applyRecentTaskOnTaskCreated return by info is null stackId:" + stackId);
            return;
        }

        // the phone's task is handled separately
        if (isProcessTaskInPhone(taskId, stackId, shortcutInfo)) {
            Logger.info(TAG, "applyRecentTaskOnTaskCreated isProcessTaskInPhone return:"
                    + taskId + " stackId:" + stackId);
            return;
        }

        // Reached only for tasks that are not the phone's app, or when no phone task is tracked.
        addRecentTask(taskId, stackId, componentName, shortcutInfo);
    }

    private void addRecentTask(int taskId, int stackId, ComponentName componentName, ShortcutInfo shortcutInfo) {
        // Asked before the task's old entry is removed and the new one is added below. The recent
        // icon is added only when this check and the model add both succeed.
        boolean isCanAddRecent = mPcDockModel.isTaskInfoCanAddNewRecent(shortcutInfo);
        // Any earlier entry for the same task and stack is dropped first, so a repeated creation
        // message replaces its entry instead of adding a second one.
        mPcDockModel.removeRunningTask(taskId, stackId);
        boolean isAddModelOk = mPcDockModel.addRunningTaskToModel(taskId, stackId, shortcutInfo);
        if (isCanAddRecent && isAddModelOk) {
            // When the recents row would overflow, the model names the oldest recent info to
            // remove.
            ShortcutInfo oldNeedRemoveInfo = mPcDockModel.getOverflowOldestIconInfo();

            if (oldNeedRemoveInfo != null) {
                // the oldest icon is the phone's task, so clear the phone flag
                if (mTopShortcutInfo != null && mTopShortcutInfo.equals(oldNeedRemoveInfo)) {
                    Logger.info(TAG, "onTaskCreatedByMsg changeDockIconOnPhoneFlag mTopShortcutInfo:"
                            + mTopShortcutInfo);
                    changeDockIconOnPhoneFlag();
                    clearPhoneIconInfo();
                } else {
                    Logger.info(TAG, "onTaskCreatedByMsg removeDockRecentIcon oldNeedRemoveInfo:"
                            + oldNeedRemoveInfo);
                    removeDockRecentIcon(oldNeedRemoveInfo, false);
                }
            }
            // The new recent icon is added only after the overflow icon has been removed.
            mPcDockView.addDockRecentIcon(mLauncher, shortcutInfo, mAddIconIndex);
            PcReporter.reportDockRecentIcon(mLauncher, shortcutInfo, PcReporter.IconOperation.ADD);
        }
        Logger.info(TAG, "onTaskCreatedByMsg over isCanAddRecent:" + isCanAddRecent
                + " isAddModelOk:" + isAddModelOk + " taskId:" + taskId + " stackId:" + stackId
                + " componentName:" + componentName + " info:" + getInfoStr(shortcutInfo));
        // The running indicator is refreshed even when no recent icon was added, for example when
        // the app is pinned.
        changeIconRunningStatus(shortcutInfo);
    }

    /**
     * Null-safe string for log messages.
     */
    private String getInfoStr(ShortcutInfo info) {
        return (info == null ? "null" : info.toString());
    }

    /**
     * Returns true when the new PC task belongs to the app the phone shows. In that case the
     * model's entry for the phone task is swapped for the new task and stack, and the phone flag
     * is hidden with animation unless the user already dismissed it by clicking. mCurrentTaskInfo
     * is then cleared so later phone paths stop, and the caller does not add a second recent icon.
     */
    private boolean isProcessTaskInPhone(int taskId, int stackId, ShortcutInfo shortcutInfo) {
        if (shortcutInfo == null) {
            Logger.info(TAG, "isProcessTaskInPhone info is null");
            return false;
        }
        // phone's task will replace top visible task in recents view
        if (shortcutInfo.equals(mTopShortcutInfo) && mCurrentTaskInfo != null) {
            Logger.info(TAG, "isProcessTaskInPhone info equals mTopShortcutInfo:" + getInfoStr(shortcutInfo));
            // Removing the phone task's entry before adding the new one keeps a single running
            // entry for the app.
            mPcDockModel.removeRunningTask(mCurrentTaskInfo.getId(), mCurrentTaskInfo.getStackId());
            mPcDockModel.addRunningTaskToModel(taskId, stackId, shortcutInfo);
            if (!mIsClickDismissed) {
                dismissOrShowPhoneByInfo(shortcutInfo, true, true);
            }
            // Cleared before setPhoneRealVisible and changeIconRunningStatus, so the running
            // indicator is recomputed with the phone flag marked hidden.
            mCurrentTaskInfo = null;
            setPhoneRealVisible(mTopShortcutInfo, false);
            changeIconRunningStatus(shortcutInfo);
            return true;
        }
        return false;
    }

    /**
     * Called only from startLoadTask for the phone's own task. A pinned phone app already has an
     * icon. Otherwise a recent icon is added after evicting the oldest overflow icon, with INIT
     * reported instead of ADD.
     */
    public void onTaskCreateByPhone() {
        Logger.info(TAG, "onTaskCreateByPhone start");
        if (mIsPinedApp || mTopShortcutInfo == null) {
            Logger.info(TAG, "onTaskCreateByPhone isPined or info is null");
            return;
        }
        ShortcutInfo oldNeedRemoveInfo = mPcDockModel.getOverflowOldestIconInfo();
        if (oldNeedRemoveInfo != null) {
            removeDockRecentIcon(oldNeedRemoveInfo, false);
        }
        mPcDockView.addDockRecentIcon(mLauncher, mTopShortcutInfo, mAddIconIndex);
        PcReporter.reportDockRecentIcon(mLauncher, mTopShortcutInfo, PcReporter.IconOperation.INIT);
        changeIconRunningStatus(mTopShortcutInfo);
        Logger.info(TAG, "onTaskCreateByPhone end");
    }

    /**
     * Does nothing when the info has no dock icon or when its green phone flag is shown, so the
     * phone flag takes precedence over the running indicator. Otherwise the indicator follows
     * whether the model still holds any running task for the info.
     */
    public void changeIconRunningStatus(ShortcutInfo shortcutInfo) {
        BubbleTextView view = mPcDockView.getIconByInfo(shortcutInfo);

        if (view == null || isPhoneVisible(shortcutInfo)) {
            Logger.info(TAG, "changeIconRunningStatus return by cannot find icon by shortcutInfo:"
                    + shortcutInfo);
            return;
        }
        boolean isRunning = mPcDockModel.isInfoHasRunningTask(shortcutInfo);
        Logger.info(TAG, "changeIconRunningStatus isRunning:" + isRunning + " shortcutInfo:" + shortcutInfo);
        mPcDockView.changeIconRunningStatus(view, isRunning);
    }

    /**
     * Removal messages with stack -1 are ignored. The phone's own stack is also ignored here,
     * because the phone icon is cleared through changeDockIconOnPhoneFlag instead.
     */
    @Override
    public void onTaskRemovedByMsg(int taskId, int stackId) {
        Logger.info(TAG, "onTaskRemovedByMsg task -->" + taskId + " stackId:" + stackId);
        if (stackId == INVALID_STACK_ID) {
            Logger.info(TAG, "onTaskRemovedByMsg return by stackId is -1"
                    + " and taskId:" + taskId + " stackId:" + stackId);
            return;
        }
        if (mLauncher != null && mCurrentTaskInfo != null && mCurrentTaskInfo.getStackId() == stackId) {
            Logger.info(TAG, "onTaskRemovedByMsg return by mCurrentTaskInfo is equal taskId:"
                    + taskId + " stackId:" + stackId + " mCurrentTaskInfo:" + mCurrentTaskInfo);
            return;
        }
        applyRecentTaskOnTaskRemoved(taskId, stackId);
    }

    private void applyRecentTaskOnTaskRemoved(int taskId, int stackId) {
        // Looked up before the task is removed. When the model returns nothing to remove, this
        // earlier lookup still identifies the icon whose menu and running indicator need updating.
        ShortcutInfo findInfo = mPcDockModel.getShortcutInfoByStackId(stackId);
        Logger.info(TAG, "applyRecentTaskOnTaskRemoved task -->" + taskId + " stackId:" + stackId
                + " findInfo:" + findInfo);
        // When the model returns no info, the icon stays in the dock. Only its right-click menu is
        // closed and its running indicator refreshed.
        Optional<ShortcutInfo> shortcutInfo = mPcDockModel.removeRunningTask(taskId, stackId);
        if (!shortcutInfo.isPresent()) {
            Logger.info(TAG, "applyRecentTaskOnTaskRemoved cannot find,"
                    + " so not remove recent icon taskId -->" + taskId + " stackId:" + stackId);
            dismissRightMenuInRemove(findInfo);
            changeIconRunningStatus(findInfo);
            return;
        }
        ShortcutInfo info = shortcutInfo.get();
        Logger.info(TAG, "applyRecentTaskOnTaskRemoved need remove recent"
                + " icon taskId -->" + taskId + " stackId:" + stackId + " info:" + info);
        // The icon and all of the info's remaining tasks are removed through removeDockRecentIcon
        // with true, and the removal is reported.
        removeDockRecentIcon(info, true);
        PcReporter.reportDockRecentIcon(mLauncher, info, PcReporter.IconOperation.REMOVE);
    }

    /**
     * Records the icon's exit animation information with the hide flag, so the system can animate
     * the task back toward its dock icon. Tasks with no dock icon are skipped.
     */
    @Override
    public void onTaskMoveToBack(int taskId) {
        Logger.info(TAG, "onTaskMoveToBack taskId -->" + taskId);
        ShortcutInfo shortcutInfo = mPcDockModel.getShortcutInfoByTaskId(taskId);
        if (shortcutInfo == null) {
            Logger.info(TAG, "onTaskMoveToBack return info is null");
            return;
        }
        BubbleTextView icon = mPcDockView.getIconByInfo(shortcutInfo);
        if (icon == null) {
            Logger.info(TAG, "onTaskMoveToBack return icon is null");
            return;
        }
        setAnimationInfo(icon, shortcutInfo, true);
    }

    /**
     * The search bar is told first so that it mirrors the same status the dock is about to take.
     */
    @Override
    public void showOrHideDock(int showOrHide) {
        Optional.ofNullable(mLauncher.getPcSearchBarView()).ifPresent((searchBarView) -> {
                searchBarView.showOrHideSameAsDock(showOrHide);
        });
        Logger.info(TAG, "showOrHideDock show -->" + showOrHide);
        changeDockShowStatus(showOrHide);
    }

    /**
     * Visibility changes only when the requested state differs from the current one. Any other
     * pair, including DOCK_AUTO_HIDE, falls into the logging branch. oldVisibility is read before
     * any change, so for example a VISIBLE dock given DOCK_AUTO_HIDE stays visible and only calls
     * exitDockToHide.
     */
    public void changeDockShowStatus(int newShow) {
        final int oldVisibility = mPcDockView.getVisibility();
        if (newShow == DOCK_HIDE && oldVisibility != View.GONE) { // hide dock
            setDockVisibleAndDisMissRightMenu(View.GONE, true);
        } else if (newShow == DOCK_SHOW && oldVisibility != View.VISIBLE) { // show dock
            setDockVisibleAndDisMissRightMenu(View.VISIBLE, true);
        } else {
            Logger.info(TAG, "changeDockShowStatus dockVisibility invalid case");
        }
        Logger.info(TAG, "changeDockShowStatus over old:" + oldVisibility + " new:" + newShow);

        if (oldVisibility != View.GONE && newShow == DOCK_AUTO_HIDE) {
            Logger.info(TAG, "changeDockShowStatus auto hide");
            PcDockUtils.exitDockToHide();
        }
    }

    /**
     * The right-click menu is dismissed before the visibility changes. Only in immersive mode does
     * the dock's visibility also start or stop the second-hand updates of dynamic icons and add or
     * remove the launcher's notification listener.
     */
    private void setDockVisibleAndDisMissRightMenu(int visibility, boolean dismiss) {
        if (dismiss) {
            PcRightMenuListener.getInstance().dismissRightMenu();
        }
        mPcDockView.setVisibility(visibility);
        if (!PcManagerExUtilities.isProductiveImmersiveMode() || mLauncher == null) {
            return;
        }
        if (visibility == View.VISIBLE) {
            PcDynamicIconManager.resumeUpdateSecondHand(mLauncher);
            mLauncher.addNotificationListener();
        } else {
            PcDynamicIconManager.stopUpdateSecondHand(mLauncher);
            mLauncher.removeNotificationListener();
        }
    }

    private void registerShutdownReceiver() {
        // Registered on the launcher activity. It must be unregistered in unRegisterListener.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        ((Activity) mLauncher).registerReceiver(mShutdownReceiver, filter);
    }

    private void registerRelaunchReceiver() {
        // Only senders holding the given signature-or-system permission can reach this receiver.
        IntentFilter filter = new IntentFilter(PC_HOME_RELAUNCH_WINDOW_ACTION);
        ((Activity) mLauncher).registerReceiver(mReLaunchReceiver, filter,
                "huawei.android.permission.HW_SIGNATURE_OR_SYSTEM", null);
    }

    /**
     * register the task callbacks and the broadcast receivers
     */
    public void registerListener() {
        Logger.info(TAG, "registerListener mIsRegistSuccess:" + mIsRegistSuccess);
        // Repeated calls after a successful registration return here, so the receivers are never
        // registered twice.
        if (mIsRegistSuccess) {
            return;
        }
        register();
        registerShutdownReceiver();
        registerRelaunchReceiver();
        mIsRegistSuccess = true;
    }

    public void unRegisterListener() {
        Logger.info(TAG, "unRegisterListener mIsRegistSuccess:" + mIsRegistSuccess);
        // Android's unregisterReceiver throws for a receiver that is not registered, so the flag
        // restricts unregistering to a prior successful registerListener.
        if (mIsRegistSuccess) {
            unregister();
            ((Activity) mLauncher).unregisterReceiver(mShutdownReceiver);
            ((Activity) mLauncher).unregisterReceiver(mReLaunchReceiver);
            mIsRegistSuccess = false;
        }
    }

    public boolean isViewInDockPined(View view) {
        return mPcDockView.isViewInDockPined(view);
    }

    public boolean isViewInDockRecent(View view) {
        return mPcDockView.isViewInDockRecent(view);
    }

    public boolean isViewBeDraging(View view) {
        return mPcDockView.isViewBeDraging(view);
    }

    public void startActivityByClickIcon(View view, Intent intent) {
        Logger.info(TAG, "startActivityByClickIcon intent:" + intent + " view:" + view);
        // Every icon click stamps this time, which holds back a recents click that follows within
        // MAX_CLICK_INTERVAL.
        startActivityTime = System.currentTimeMillis();
        if (view instanceof BubbleTextView) {
            final BubbleTextView icon = (BubbleTextView) view;
            final ShortcutInfo info = icon.getInfo();
            Logger.info(TAG, "startActivityByClickIcon icon to setAnimationInfo view:" + view + " info:" + info);
            // Exit animation information is recorded only when the app is not locked for the user
            // the icon belongs to.
            boolean isCanSetAnimationInfo = isCanSetAnimationInfo(intent, info.isCloneApp);
            if (isCanSetAnimationInfo) {
                Logger.info(TAG, "startActivityByClickIcon isCanSetAnimationInfo is true, so setAnimationInfo");
                setAnimationInfo(view, info, false);
            }
            // when running,do not need to startActivity
            boolean isRecentOrPinedIcon = isViewInDockPined(view) || isViewInDockRecent(view);
            // For dock icons the click is broadcast, and an app that already has a running task is
            // brought forward by task id instead of being started normally.
            if (isRecentOrPinedIcon) {
                changeIconRunningStatus(info);
                PcDockUtils.sendDockClickBroadcast(mLauncher, view);
                boolean isClickRunningTaskIcon = isClickRunningTaskIcon(info, view, intent);
                if (isClickRunningTaskIcon) {
                    return;
                }
            }
            // Reached for dock icons with no running task, or whose running task is the phone's,
            // and for icons outside the dock.
            handlePhoneIconStatus(icon, intent, info);
        }
        // Views that are not BubbleTextView skip all dock handling and go straight to the
        // launcher.
        mLauncher.startActivityByClickIcon(view, intent);
    }

    /**
     * Acts only for the phone app's icon while a phone task is tracked. It marks the flag as
     * dismissed by click. For a locked app, the flag is animated away only when the app is pinned,
     * and the phone tracking is then cleared; otherwise the flag is always animated away.
     */
    private void handlePhoneIconStatus(BubbleTextView icon, Intent intent, ShortcutInfo info) {
        if (icon == null || intent == null || info == null
                || mCurrentTaskInfo == null || !info.equals(mTopShortcutInfo)) {
            return;
        }
        mIsClickDismissed = true;
        int userId = PcDockPhoneUtils.getUserId(mCurrentTaskInfo);
        boolean isAppLocked = PcDockUtils.isAppLocked(intent, userId);
        if (isAppLocked) {
            Logger.info(TAG, "handlePhoneIconStatus isAppLocked");
            dismissOrShowPhone(icon, mIsPinedApp, true);
            changeDockIconOnPhoneFlag();
        } else {
            dismissOrShowPhone(icon, true, true);
        }
    }

    private boolean isCanSetAnimationInfo(Intent intent, final boolean isCloneApp) {
        int userId;
        if (intent == null) {
            return false;
        }
        // Clone apps are checked against the clone user id and other apps against the current user
        // id, which is the user the lock check uses.
        if (isCloneApp) {
            userId = LauncherApplication.getCloneUid();
        } else {
            userId = UserHandleCompat.getCurrentUserId();
        }
        Logger.info(TAG, "isCanSetAnimationInfo isClone:" + isCloneApp + " userId:" + userId);
        return !PcDockUtils.isAppLocked(intent, userId);
    }

    /**
     * Uses the first running task id the model lists for the info. The dock flag is added to the
     * intent before the phone check, so when the first task is the phone's task, the method
     * returns false and the caller's normal start still carries the flag. For example, tasks [42,
     * 57] with phone task 10 start into 42 and return true.
     */
    private boolean isClickRunningTaskIcon(ShortcutInfo infoClick,
            View view, Intent intent) {
        if (mPcDockModel == null) {
            return false;
        }
        List<Integer> taskIds = mPcDockModel.getRunningTaskIdsByInfo(infoClick);
        if (taskIds == null || taskIds.isEmpty()) {
            return false;
        }
        int runningTaskId = taskIds.get(0);
        Logger.info(TAG, "startActivityByClickIcon addHwFlags FLAG_ACTIVITY_START_FROM_PC_DOCK"
                + " intent:" + intent + " taskId:" + runningTaskId);
        IntentExEx.addHwFlags(intent, FLAG_ACTIVITY_START_FROM_PC_DOCK);
        if (mCurrentTaskInfo != null && runningTaskId == mCurrentTaskInfo.getId()) {
            return false;
        }
        mLauncher.startActivityByClickIcon(view, intent, runningTaskId);
        return true;
    }

    /**
     * A long click only sends the dock click broadcast. Any menu is handled elsewhere.
     */
    public void longClickIcon(View view) {
        PcDockUtils.sendDockClickBroadcast(mLauncher, view);
    }

    /**
     * remove recent info when task remove
     * @param info need remove the icon of the dock
     * @param bWithAnimation true to remove the tasks of the info, false to remove only the icon info
     */
    public void removeDockRecentIcon(ShortcutInfo info, boolean bWithAnimation) {
        if (info == null) {
            return;
        }
        // The view icon is always removed. The flag then chooses between removing the info's tasks
        // through the model and removing only the model's icon entry.
        mPcDockView.removeDockRecentIconByInfo(info, true);
        if (bWithAnimation) {
            mPcDockModel.removeTasksByInfo(info, true);
        } else {
            mPcDockModel.removeDockIconInfoDirectly(info, false);
        }
    }

    /**
     * Force to close the task associated with the icon
     * @param view is icon on the dock
     */
    public void closeDockIconTasks(View view) {
        // A pinned icon stays in place and only its tasks are closed, with false passed to the
        // model. A recent icon is removed together with its tasks.
        if (!(view instanceof BubbleTextView)) {
            return;
        }

        BubbleTextView icon = (BubbleTextView) view;
        ShortcutInfo info = icon.getInfo();
        if (info == null) {
            return;
        }
        if (isViewInDockPined(view)) {
            mPcDockModel.removeTasksByInfo(info, false);
        } else if (isViewInDockRecent(view)) {
            removeDockRecentIcon(info, true);
        }
    }

    /**
     * remove the pined icon on the Dock and its tasks
     * @param view is icon on the dock
     */
    public void removeDockPinedIcon(View view) {
        // Views outside the pinned row are ignored, so recent icons cannot be removed through this
        // path.
        if (!(view instanceof BubbleTextView)) {
            return;
        }

        BubbleTextView icon = (BubbleTextView) view;
        ShortcutInfo info = icon.getInfo();
        if (info == null) {
            return;
        }
        if (isViewInDockPined(view)) {
            mPcDockView.removeDockPinedIconByInfo(info, true);
            mPcDockModel.removeTasksByInfo(info, true);
        }
    }

    /**
     * set the exit animation information of the icon
     * @param view is icon on the dock
     * @param shortcutInfo include apps' icon and packageName.
     * @param isNeedHandleHideAnim selects the animation flag
     */
    private void setAnimationInfo(View view, ShortcutInfo shortcutInfo, boolean isNeedHandleHideAnim) {
        // The pivot is the icon's screen position shifted by half a slot on both axes. For
        // example, a dock icon of size 48 with vertical padding 16 at (100, 900) gives offset 32
        // and pivot (132, 932); off the dock, a view 80 wide gives offset 40. The bitmap is scaled
        // to the animation size unless it is null or recycled, in which case it is passed as it
        // is. The flag is 3 when isNeedHandleHideAnim is true and 2 otherwise.
        if (view == null || shortcutInfo == null) {
            Logger.info(TAG, "setAnimationInfo null return"
                    + " view:" + view + " info:" + shortcutInfo);
            return;
        }

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int iconAnimationSize;
        int animationPivotXOffset;
        boolean isIconOnDock = isViewInDockPined(view) || isViewInDockRecent(view);
        if (isIconOnDock) {
            iconAnimationSize = PcDockLayoutInfo.getDockIconSize();
            animationPivotXOffset = (iconAnimationSize + PcDockLayoutInfo.getDockIconVerPadding()) / 2;
        } else {
            iconAnimationSize = (int) PcCellNumCalculator.getInstance(mLauncher).getIconSize(false);
            // Off the dock, half the view width is used as the offset on both axes.
            animationPivotXOffset = view.getWidth() / 2;
        }
        location[1] += animationPivotXOffset;
        location[0] += animationPivotXOffset;
        int animationFlag = isNeedHandleHideAnim ? 3 : 2;
        Bundle bundle = new Bundle();
        bundle.putFloat("pivotX", location[0]);
        bundle.putFloat("pivotY", location[1]);
        bundle.putInt("iconWidth", iconAnimationSize);
        bundle.putInt("iconHeight", iconAnimationSize);
        bundle.putInt("flag", animationFlag);
        bundle.putBoolean("isLandscape", false);
        bundle.putString("packageName", shortcutInfo.getInfoPackageName());
        bundle.putInt("displayOfIcon", 1);
        Bitmap scaleresBmp;
        Bitmap resBmp = shortcutInfo.getIcon();
        if (resBmp == null || resBmp.isRecycled()) {
            scaleresBmp = resBmp;
        } else {
            scaleresBmp = Bitmap.createScaledBitmap(shortcutInfo.getIcon(),
                    iconAnimationSize, iconAnimationSize, false);
        }
        AppSwitchUtil.setExitInfo(mLauncher, bundle, scaleresBmp);
        Logger.info(TAG, "setAnimationInfo bundle:" + bundle);
    }

    private int getDraggingPinedLocation(int dragX, int dragY) {
        // Returns -1 outside the pinned rect; inside it returns a 1-based slot. For example, with
        // left 200 and slot width 64, x 330 gives (330-200)/64 = 2, so slot 3.
        if (!mPinedDockRect.contains(dragX, dragY)) {
            return -1;
        }
        int iconAndVerPadding = PcDockLayoutInfo.getDockIconSize() + PcDockLayoutInfo.getDockIconVerPadding();
        int location = (dragX - mPinedDockRect.left) / iconAndVerPadding;
        return location + 1;
    }

    public void startDragByDockIcon(BubbleTextView dragingView) {
         // 1 initialize the coordinate and size
        // 2 prepare to drag on dock pined
        // 3 init mPinedDockRect
        if (dragingView == null || !mIsCanDrag) {
            // The drag is refused when the view is null or dragging is disabled.
            return;
        }
        if (mPcDockModel == null || mPcDockView == null) {
            Logger.info(TAG, "startDragByDockIcon return by mPcDockModel or mPcDockView is null");
            return;
        }
        // Direction and pinned count are taken at drag start, because dragging relies on both to
        // mirror indices.
        mIsRtl = RtlUtil.isRtl(((Activity) mLauncher).getResources());
        mPinedIconNum = mPcDockView.getPinedIconCount();
        mPcDockView.resetAreaDragStatus(true);

        boolean isPinedDrag = PcDockUtils.isViewInDockPined(dragingView);
        // The dragged icon is prepared before the capacity check, which is why the full case
        // clears it again.
        mPcDockView.prepareDraggingDockIcon(dragingView);
        // from recents to pined, if pined is full, it cannot be added
        if (!isPinedDrag && mPinedIconNum >= PcDockLayoutInfo.getDockPinedMaxIconNum()) {
            // when show full toast, no need to add any thing in pined
            mPcDockView.clearDraggingIcon();
            Logger.info(TAG, "startDragByDockIcon is not pined, and pined is full, cannot add");
            return;
        }

        // For example, a dock at x 0 with horizontal padding 8, slot width 64 and 5 pinned icons
        // gives left 0+16+32 = 48 and right 48+5*64 = 368. The half-slot shift makes
        // getDraggingPinedLocation switch slots at icon centres.
        int[] location = new int[2];
        mPcDockView.getLocationOnScreen(location);
        int dockIconWidth = PcDockLayoutInfo.getDockIconSize() + PcDockLayoutInfo.getDockIconVerPadding();
        int left = location[0] + PcDockLayoutInfo.getDockIconHorPadding() * 2 + dockIconWidth / 2;
        int top = location[1];
        int right = left + dockIconWidth * mPinedIconNum;
        int bottom = top + PcDockLayoutInfo.getDockHeight();

        mPinedDockRect.set(left, top, right, bottom);
        Logger.info(TAG, "startDragByDockIcon:"
                + mPinedDockRect + " location[0]:" + location[0] + " location[1]:" + location[1]);
        mPcDockView.prepareDraggingDockPinedIcon(dragingView.getInfo());
    }

    /**
     * The pinned flag comes from the view's position, so the model removes the entry from the
     * correct list before the view drops the icon without animation.
     */
    private void deleteInfoDirectly(BubbleTextView dragingView) {
        if (dragingView == null || dragingView.getInfo() == null) {
            return;
        }
        ShortcutInfo info = dragingView.getInfo();
        mPcDockModel.removeDockIconInfoDirectly(info, PcDockUtils.isViewInDockPined(dragingView));
        mPcDockView.removeDockIconByView(dragingView, false);
    }

    public void endDargByDockIcon(BubbleTextView dragingView) {
         // 1 false, no need to change the pined location index
        // 2 true, add the info to the pined index of the model
        // 3 delete the icon to exit drag status
        Logger.info(TAG, "endDargByDockIcon:" + dragingView);
        if (dragingView == null) {
            return;
        }
        // No position was ever recorded, so the drag ends with no change to the dock.
        if (mDragLocationX == -1 || mDragLocationY == -1) {
            resetDragKeyValue();
            return;
        }

        int index = getDraggingPinedLocation(mDragLocationX, mDragLocationY);
        boolean isPined = index > -1; // location x is on pined dock
        // A pinned icon moved to the right leaves its old slot empty, so the target shifts back by
        // one. For example, old index 2 with target 5 becomes 4.
        int oldIndex = mPcDockView.getChildIndexInPined(dragingView);
        if (oldIndex > -1 && index > oldIndex) {
            index--;
        }
        if (isPined) {
            if (!PcDockUtils.isViewInDockPined(dragingView)) { // recent to pined
                PcReporter.reportDockRecentIcon(mLauncher, dragingView.getInfo(), PcReporter.IconOperation.REMOVE);
            }
            // Moving an icon into the pinned row deletes its current entry first. exitDragging
            // then re-adds it at the new slot, clamped so it never lands before the fixed icons.
            deleteInfoDirectly(dragingView);
            mPcDockView.exitDragging(index < mCannotRemoveIcon ? mCannotRemoveIcon : index, isPined);
        }

        // Dropped outside the pinned row: an app with a running task goes back to its place, while
        // any other app is removed from the dock and reported as dragged out.
        if (!isPined) {
            if (mPcDockModel.isInfoHasRunningTask(dragingView.getInfo())) {
                mPcDockView.restoreDraggedIcon(dragingView);
            } else {
                deleteInfoDirectly(dragingView);
                PcReporter.reportRemoveAppOutDock(mLauncher, dragingView.getInfo(),
                        PcReporter.RemoveAppOutDockMode.DRAG);
            }
        }

        resetDragKeyValue();
    }

    public void startDrag(Object dragObject) {
        // Only shortcut drags from outside the dock are accepted, and download placeholders are
        // excluded.
        if (!(dragObject instanceof ShortcutInfo) || !mIsCanDrag) {
            return;
        }
        if (dragObject instanceof DownloadCutInfo) {
            Logger.info(TAG, "startDrag return by:" + dragObject);
            return;
        }

        if (mPcDockModel == null || mPcDockView == null) {
            Logger.info(TAG, "startDrag return by mPcDockModel or mPcDockView is null");
            return;
        }

        mIsRtl = RtlUtil.isRtl(((Activity) mLauncher).getResources());
        mPinedIconNum = mPcDockView.getPinedIconCount();
        mPcDockView.resetAreaDragStatus(true);

        ShortcutInfo info = (ShortcutInfo) dragObject;
        // Rejected when the app is already pinned or the pinned row holds the maximum number of
        // icons.
        if (mPcDockModel.isInfoHasInDockPined(info)
                || mPinedIconNum >= PcDockLayoutInfo.getDockPinedMaxIconNum()) {
            // when show full toast, no need to add any thing in pined
            mPcDockView.clearDraggingIcon();
            Logger.info(TAG, "startDrag mPcDockModel or mPcDockView is null"
                    + " or already has same in dock pined");
            return;
        }
        mPcDockView.prepareDraggingDockPinedIcon(info);
        int[] location = new int[2];
        mPcDockView.getLocationOnScreen(location);
        // Unlike startDragByDockIcon, the rect starts right after the padding with no half-slot
        // shift. For example, a dock at x 0 with padding 8, slot 64 and 5 icons gives left 16 and
        // right 336.
        int left = location[0] + PcDockLayoutInfo.getDockIconHorPadding() * 2;
        int top = location[1];
        int right = left + (PcDockLayoutInfo.getDockIconSize() + PcDockLayoutInfo.getDockIconVerPadding())
                * mPinedIconNum;
        int bottom = location[1] + PcDockLayoutInfo.getDockHeight();
        mPinedDockRect.set(left, top, right, bottom);
    }

    public boolean dragging(int currentX, int currentY) {
        // isPined is decided before mirroring, so the right-to-left formula never turns an outside
        // position into a pinned one.
        int tempIndex = getDraggingPinedLocation(currentX, currentY);
        boolean isPined = tempIndex > -1; // location x is on pined dock
        // Right-to-left slots are counted from the other end. For example, with 5 pinned icons,
        // slot 2 becomes 5 - 2 + 1 = 4.
        if (mIsRtl) {
            tempIndex = mPinedIconNum - tempIndex + 1;
        }
        mPcDockView.draggingIcon(tempIndex < mCannotRemoveIcon ? mCannotRemoveIcon : tempIndex, isPined);
        // The last position is kept for the end-of-drag methods, which recompute the slot from it.
        mDragLocationX = currentX;
        mDragLocationY = currentY;
        return isPined;
    }

    /**
     * Stores a drag position without updating the view's placeholder.
     */
    public void setDragLocation(int currentX, int currentY) {
        mDragLocationX = currentX;
        mDragLocationY = currentY;
    }

    // for drag icon from can not move dock
    public void endDarg() {
         // 1 false, no need to change the pined location index
        // 2 true, add the info to the pined index of the model
        // 3 delete the icon to exit drag status
        if (mDragLocationX == -1 || mDragLocationY == -1) {
            resetDragKeyValue();
            return;
        }
        // The slot is recomputed from the last stored position. It is not mirrored for
        // right-to-left layouts here, and it is clamped past the fixed icons before being handed
        // to exitDragging.
        int index = getDraggingPinedLocation(mDragLocationX, mDragLocationY);
        boolean isPined = index > -1; // locaion x is on pined dock
        mPcDockView.exitDragging(index < mCannotRemoveIcon ? mCannotRemoveIcon : index, isPined);
        resetDragKeyValue();
    }

    private void resetDragKeyValue() {
        // Resets every piece of drag state. The empty rect makes later slot lookups return -1, and
        // the -1 positions make the next end call return early.
        mPcDockView.clearDraggingIcon();
        mPcDockView.resetAreaDragStatus(false);
        mPinedDockRect.set(0, 0, 0, 0);
        mDragLocationX = -1;
        mDragLocationY = -1;
    }

    // to close the dialog when click dock icon
    public void clickIconToCloseDialog() {
        // Closes whichever launcher window a dock click should replace: the apps dialog if it is
        // showing, and recents if it is visible, which is switched back to NORMAL without
        // animation.
        if (mLauncher == null) {
            return;
        }
        if (mLauncher.getPcHomeDialog() != null) {
            PcHomeDialog dialog = mLauncher.getPcHomeDialog();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        if (mLauncher.getOverviewContainer() != null) {
            PcRecentsView recentsView = (PcRecentsView) mLauncher.getRecentOverviewPanel();
            if (recentsView != null && recentsView.getVisibility() == View.VISIBLE
                    && mLauncher.getStateManager() != null) {
                mLauncher.getStateManager().goToState(PcLauncherState.NORMAL, false, 0L, null, false);
            }
        }
    }

    /**
     * Handles to open Apps
     * @param isFromIcon Whether comes from one icon of the dock, or not two for other scenes.
     */
    public void clickToOpenApps(boolean isFromIcon) {
        if (mLauncher == null || mLauncher.getPcHomeDialog() == null) {
            return;
        }
        // Other app windows and other launcher windows are dismissed before the apps list is
        // toggled.
        PcWindowSwitch pcWindowSwitch = mLauncher.getPcWindowSwitch();
        pcWindowSwitch.dismissOtherAppWindow(PcWindowSwitch.WindowName.APPS_LIST);
        mLauncher.getPcWindowSwitch().dismissPcLauncherWindow(PcWindowSwitch.WindowName.APPS_LIST);
        PcHomeDialog dialog = mLauncher.getPcHomeDialog();
        PcDockController dockController = mLauncher.getDockController();
        boolean productiveImmersiveMode = PcManagerExUtilities.isProductiveImmersiveMode();
        if (dialog.isShowing()) {
            dialog.dismissByClick(true, 0, 0);
            // On close, the dock is hidden only in immersive mode and only when the toggle did not
            // come from the dock icon. On open, the dock is always shown.
            if (!isFromIcon && dockController != null && productiveImmersiveMode) {
                dockController.changeDockShowStatus(DOCK_HIDE);
            }
        } else {
            dialog.show();
            PcRightMenuListener.getInstance().setButtonState(false);
            if (dockController != null) {
                dockController.changeDockShowStatus(DOCK_SHOW);
            }
        }
    }

    public void clickToOpenRecents() {
        if (mLauncher == null) {
            return;
        }
        // A second click while the recents dialog is showing closes it back to NORMAL with
        // animation.
        if (mLauncher.getPcRecentDialog().isShowing() && mLauncher.getStateManager() != null) {
            mLauncher.getStateManager().goToState(PcLauncherState.NORMAL, true);
            return;
        }
        if (System.currentTimeMillis() - startActivityTime < MAX_CLICK_INTERVAL) {
            Logger.info(TAG, "invaild click interval time less than " + MAX_CLICK_INTERVAL);
            return;
        }
        // The stamp is cleared so that a following recents click is not held back by the debounce.
        startActivityTime = 0;
        Optional<PcRecentsView> recentsViewOpt = getPcRecentsView();
        if (!recentsViewOpt.isPresent()) {
            return;
        }
        PcRecentsView recentsView = recentsViewOpt.get();
        //need reload data
        recentsView.reloadIfNeeded();
        boolean hasTasks = recentsView.getChildCount() > 0;
        // Recents opens on its last page when it has tasks, and on page 0 otherwise. The clear box
        // is visible only when there are tasks.
        recentsView.setCurrentPage(hasTasks ? recentsView.getChildCount() - 1 : 0);
        recentsView.setTaskVisibleInfo(false, 0);
        ((PcHwRecentsClearBox) mLauncher.getRecentClearView()).setVisibility(hasTasks ? View.VISIBLE : View.GONE);

        if (mLauncher.getStateManager() != null) {
            // Called with isJustTopTask false, so one or more tasks always animate. With zero
            // tasks it animates only when the layout must change to double.
            boolean doAnim = needAnimation(recentsView.getChildCount(), false, recentsView, 0, null);
            if (doAnim) {
                PcLauncherState.OVERVIEW.setDoAnimation(true);
                PcLauncherState.OVERVIEW.setFromThreeKeyNavigation(true);
            }
            mLauncher.getStateManager().goToState(PcLauncherState.OVERVIEW, doAnim);
        }
        // The dock stays visible over recents.
        PcDockController dockController = mLauncher.getDockController();
        if (dockController != null) {
            dockController.changeDockShowStatus(DOCK_SHOW);
        }
    }

    /**
     * get pc recents view
     * @return recent optimal value
     */
    private Optional<PcRecentsView> getPcRecentsView() {
        PcRecentsModel model = PcRecentsModel.INSTANCE.get(mLauncher);
        // The recents model is refreshed before the view is read, so reloadIfNeeded in the caller
        // sees current tasks.
        model.notifyTaskChangeIdChanged();
        mRecentsModel.getTasks(null);

        FrameLayout overviewContainer = mLauncher.getOverviewContainer();
        // With no overview container, nothing is dismissed or changed and recents is not opened.
        if (overviewContainer == null) {
            return Optional.empty();
        }
        mLauncher.getPcWindowSwitch().dismissOtherAppWindow(PcWindowSwitch.WindowName.RECENT);
        mLauncher.getPcWindowSwitch().dismissPcLauncherWindow(PcWindowSwitch.WindowName.RECENT);
        Drawable bgDrawable = PcUtilities.getBlurDrawableCache(mLauncher);
        overviewContainer.setBackgroundDrawable(bgDrawable);

        if (!(mLauncher.getRecentOverviewPanel() instanceof PcRecentsView)) {
            return Optional.empty();
        }
        PcRecentsView recentsView = (PcRecentsView) mLauncher.getRecentOverviewPanel();
        recentsView.resetRecentsTransAndScale();
        // -1 marks that no task is currently running in recents.
        recentsView.setRunningTaskId(-1);
        return Optional.of(recentsView);
    }

    /**
     * whether show animation for swith state
     * @param size recent list size
     * @param isJustTopTask is new or old for qs or under top visible task
     * @param recentsView recentsview
     * @param runningTaskId task id to look up in the recents view
     * @param componentName component to look up in the recents view, may be null
     * @return isAnimation
     */
    private boolean needAnimation(int size, boolean isJustTopTask, PcRecentsView recentsView, int runningTaskId,
            ComponentName componentName) {
        // Traced in order: a needed change to double layout, more than one task, or exactly one
        // task when isJustTopTask is false all animate. Otherwise it animates only for a single
        // top task whose view, looked up by task id and, if a component is given, by component, is
        // not yet in recents.
        if (PcRecentsLayoutManager.needChangeToDouble()) {
            return true;
        }
        if (size > 1) {
            return true;
        }
        if ((!isJustTopTask) && size == 1) {
            return true;
        }
        if (recentsView == null) {
            return false;
        }
        boolean isRunningTaskChange = recentsView.getTaskView(runningTaskId) == null;
        if (componentName != null) {
            isRunningTaskChange = isRunningTaskChange && recentsView.getTaskView(componentName) == null;
        }
        return isJustTopTask && size == 1 && isRunningTaskChange;
    }

    public BubbleTextView getIconByInfo(ShortcutInfo shortcutInfo) {
        return mPcDockView.getIconByInfo(shortcutInfo);
    }

    /**
     * Null-safe wrapper; a missing model or info reads as no running task.
     */
    public boolean isInfoHasRunningTask(ShortcutInfo shortcutInfo) {
        if (mPcDockModel == null || shortcutInfo == null) {
            return false;
        }
        return mPcDockModel.isInfoHasRunningTask(shortcutInfo);
    }

    /**
     * Only apps that have a dock icon are handled. The model entry is removed from the pinned or
     * the recent list according to where the icon sits, and the view removes it with animation.
     */
    private void removeDockIconByUninstall(ShortcutInfo deletedShortcutInfo) {
        if (mPcDockView == null || deletedShortcutInfo == null) {
            Logger.info(TAG, "removeDockIconByUninstall mPcDockView is null or apps is null");
            return;
        }
        BubbleTextView view = mPcDockView.getIconByInfo(deletedShortcutInfo);
        if (view == null) {
            Logger.info(TAG, "removeDockIconByUninstall dock has no same info to show, no need to remove");
            return;
        }
        mPcDockModel.removeDockIconInfoDirectly(deletedShortcutInfo, PcDockUtils.isViewInDockPined(view));
        mPcDockView.removeDockIconByView(view, true);
    }

    public void removeDockIconListByUninstall(List<ShortcutInfo> deletedGroup) {
        if (deletedGroup == null || deletedGroup.isEmpty()) {
            Logger.info(TAG, "removeDockIconListByUninstall mPcDockView is null or apps is null");
            return;
        }
        for (ShortcutInfo info : deletedGroup) {
            removeDockIconByUninstall(info);
        }
    }

    /**
     * Dock icon add Trust Space mark.
     * @param shortcutList The list of the apps put into Trust Space.
     */
    @SuppressLint("PreferForInArrayList")
    public void updateCustomizeShortcuts(List<ShortcutInfo> shortcutList) {
        // Each shortcut with a dock icon and a component gets its mark toggled and its unread
        // count re-read. The badge is asked to show, at full alpha, only when the old count was 0
        // and the device is not a lite device; otherwise the icon is only redrawn.
        if (shortcutList == null || shortcutList.isEmpty()) {
            Logger.warn(TAG, "updateCustomizeShortcuts input param is null or empty.");
            return;
        }
        if (mPcDockView == null) {
            return;
        }
        for (ShortcutInfo shortcutInfo : shortcutList) {
            if (shortcutInfo == null) {
                continue;
            }

            boolean needRefreshUnreadFlg = false;
            float alpha = UNREAD_MSG_ALPHA_NO_SHOW;
            ComponentName cmpName = shortcutInfo.componentName;
            BubbleTextView itemIconView = mPcDockView.getIconByInfo(shortcutInfo);

            if (itemIconView != null && cmpName != null) {
                // Read before the count is refreshed, because the choice below depends on the
                // count before this update.
                int oldUnreadCount = ((ItemInfo) shortcutInfo).getUnreadCount();
                // Add Trust Space mark
                PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo, MARK_TRUST_SPACE);
                BadgeUtils.updateMarkBitmapForAppsView(itemIconView, shortcutInfo,
                        cmpName.getPackageName(), MARK_TRUST_SPACE);
                // refresh the unread count
                int newUnreadCount = PcRightTopMarkUpdaterManager.getUnreadNumByComponentName(
                        shortcutInfo.componentName, ((ItemInfo)shortcutInfo).getUser());
                shortcutInfo.setUnreadCount(newUnreadCount);
                shortcutInfo.setUnReadNumBitmap(PcMarkBitmapUtils.getRightSizeUnReadBitmap(
                        Utilities.getNum(mLauncher, newUnreadCount)));
                if (oldUnreadCount == 0) {
                    if (Settings.isLiteDevice()) {
                        needRefreshUnreadFlg = false;
                    } else {
                        needRefreshUnreadFlg = true;
                        alpha = UNREAD_MSG_ALPHA_SHOW;
                    }
                }
                updateViewUnreadMark(itemIconView, needRefreshUnreadFlg, alpha);
            }
        }
    }

    /**
     * Refresh the AppIcon for all apps attempt to match the current theme.
     * @param updateWorkspaceShortcuts the list of the apps attempting to refresh.
     * @param iconCache IconCache.
     */
    public void updateShortcutsAppIconDrawable(List<ShortcutInfo> updateWorkspaceShortcuts, IconCache iconCache) {
        if (updateWorkspaceShortcuts == null || updateWorkspaceShortcuts.isEmpty() || iconCache == null) {
            Logger.warn(TAG, "updateShortcutsAppIconDrawable input param is null or empty.");
            return;
        }
        if (mPcDockView == null) {
            return;
        }
        for (ShortcutInfo shortcutInfo : updateWorkspaceShortcuts) {
            // Only shortcuts shown in the dock are reloaded. Others are skipped and logged.
            BubbleTextView itemIconView = mPcDockView.getIconByInfo(shortcutInfo);
            if (itemIconView == null) {
                Logger.info(TAG + "updateShortcutsAppIcon view is null ");
                continue;
            }
            Logger.info(TAG + "updateShortcutsAppIcon shortcutInfo = " + shortcutInfo);
            // The cached icon for the shortcut's intent and user replaces the stored bitmap before
            // the view's drawable is rebuilt from it.
            shortcutInfo.setIcon(iconCache.getIcon(shortcutInfo.mIntent, shortcutInfo.getUser()));
            Bitmap newBitmap = shortcutInfo.getIcon(iconCache);
            itemIconView.setIcon(PcUtilities.createIconDrawable(newBitmap));
        }
    }

    private void updateViewUnreadMark(final View container, final boolean needRefreshUnreadFlg, final float alpha) {
        if (container == null) {
            return;
        }
        // Runs on the worker thread. The badge path applies the unread state only for a
        // FastBitmapDrawable icon whose info has an unread bitmap. Every other case falls back to
        // postInvalidate, which Android allows from a non-UI thread.
        PcLauncherModel.runOnWorkerThread(() -> {
            if (container instanceof BubbleTextView && needRefreshUnreadFlg) {
                BubbleTextView iconView = (BubbleTextView) container;
                IconViewBadgeHelper badgeHelper = iconView.getBadgeHelper();
                if (badgeHelper == null) {
                    return;
                }
                Drawable curDrawable = iconView.getIcon();
                ShortcutInfo shortcutInfo = iconView.getInfo();
                if (curDrawable instanceof FastBitmapDrawable) {
                    if (shortcutInfo == null || shortcutInfo.mUnReadNumBitmap == null) {
                        return;
                    }
                    // Set unread mark
                    badgeHelper.applyUnreadState(needRefreshUnreadFlg, alpha);
                }
            } else {
                container.postInvalidate();
            }
        });
    }

    /**
     * Show a green dock icon to imply the Phone task. Need info is the top task in PC.
     */
    public boolean canShowPhoneFlag(ShortcutInfo info) {
        // True only while a phone task is tracked and the model's info for that task's stack
        // equals the given info.
        if (info == null) {
            return false;
        }
        if (mCurrentTaskInfo != null) {
            ShortcutInfo topTaskInfo = mPcDockModel.getShortcutInfoByStackId(mCurrentTaskInfo.getStackId());
            if (topTaskInfo != null) {
                return topTaskInfo.equals(info);
            }
        }
        return false;
    }

    /**
     * Use animation to show and dismiss the Phone icons.
     * @param icon The Phone icon.
     */
    public void setAppAnimationView(BubbleTextView icon) {
        // Hands the recents row and the icon to the phone animation helper, which animates the
        // phone icons.
        if (icon == null) {
            return;
        }
        PcPhoneAnimationHelper.getInstance().setAppAnimatorView(mPcDockView.getRecentDock(), icon);
    }

    /**
     * Delegates with the icon's info. Icons with no info are ignored.
     */
    public void dismissOrShowPhone(BubbleTextView icon, boolean isNeedAnimation, boolean isDismiss) {
        if (icon == null || icon.getInfo() == null) {
            return;
        }
        dismissOrShowPhoneByInfo(icon.getInfo(), isNeedAnimation, isDismiss);
    }

    /**
     * Works only on icons inside a PcBubbleLayout that holds the green phone view. A visible flag
     * with isDismiss is hidden, animated or at once, and recorded as not shown. A GONE flag goes
     * to showPhone. Any other state only logs.
     */
    public void dismissOrShowPhoneByInfo(ShortcutInfo info, boolean isNeedAnimation, boolean isDismiss) {
        Logger.info(TAG, "dismissOrShowPhoneByInfo isNeedAnimation isDismiss:" + isNeedAnimation + " " + isDismiss);
        if (info == null) {
            return;
        }
        BubbleTextView iconView = getIconByInfo(info);
        if (iconView == null || !(iconView.getParent() instanceof PcBubbleLayout)) {
            return;
        }
        PcBubbleLayout pcBubbleLayout = (PcBubbleLayout) iconView.getParent();
        View greenPhone = pcBubbleLayout.findViewById(ID_GREEN_PHONE);

        if (greenPhone != null && greenPhone.getVisibility() == View.VISIBLE && isDismiss) {
            Logger.info(TAG, "dismissOrShowPhoneByInfo dismiss");
            if (isNeedAnimation) {
                PcPhoneAnimationHelper.getInstance().doHidePhoneAnimation(mLauncher);
            } else {
                greenPhone.setVisibility(View.GONE);
            }
            iconView.setNeedScaleAnim(true);
            setPhoneRealVisible(info, false);
        } else if (greenPhone != null && greenPhone.getVisibility() == View.GONE) {
            Logger.info(TAG, "dismissOrShowPhoneByInfo show");
            showPhone(info, isDismiss, iconView, greenPhone);
        } else {
            Logger.info(TAG, "phone:" + greenPhone + " isDismiss:" + isDismiss
                    + " can show phone flag:" + canShowPhoneFlag(info));
        }
    }

    private void showPhone(ShortcutInfo info, boolean isDismiss, BubbleTextView iconView, View greenPhone) {
        // A flag that is GONE is shown only when no dismiss was requested and the info is still
        // the phone task's info. The badge is then hidden under it, and the flag is recorded as
        // shown.
        if (!isDismiss && canShowPhoneFlag(info)) {
            greenPhone.setVisibility(View.VISIBLE);
            iconView.setNeedHideBadge(true);
            setPhoneRealVisible(info, true);
        }
    }

    /**
     * clear recent task info on the Pc Dock
     * @param icon icon on the dock
     */
    public void clearTaskInfoInPhone(BubbleTextView icon) {
        // Only the phone app's icon, while a phone task is tracked, drops the phone task from the
        // model and clears the phone tracking.
        if (icon == null) {
            return;
        }
        ShortcutInfo info = icon.getInfo();
        if (info == null) {
            return;
        }
        if (mCurrentTaskInfo == null || !info.equals(mTopShortcutInfo)) {
            return;
        }
        Logger.info(TAG, "clearTaskInfoInPhone info:" + getInfoStr(info));
        mPcDockModel.removeRunningTask(mCurrentTaskInfo.getId(), mCurrentTaskInfo.getStackId());
        clearPhoneIconInfo();
    }

    /**
     * A pinned phone app keeps its icon: its flag is hidden, its phone task is dropped, and
     * tracking is cleared. An unpinned one goes through the normal removal path, which removes its
     * recent icon when the model reports nothing else to keep. mTopShortcutInfo is left unchanged.
     */
    public void changeDockIconOnPhoneFlag() {
        if (mCurrentTaskInfo == null || mTopShortcutInfo == null || mPcDockModel == null) {
            return;
        }
        if (mIsPinedApp) {
            dismissOrShowPhoneByInfo(mTopShortcutInfo, true, true);
            mPcDockModel.removeRunningTask(mCurrentTaskInfo.getId(), mCurrentTaskInfo.getStackId());
            clearPhoneIconInfo();
            return;
        }

        applyRecentTaskOnTaskRemoved(mCurrentTaskInfo.getId(), mCurrentTaskInfo.getStackId());
        clearPhoneIconInfo();
    }

    /**
     * mTopShortcutInfo and mIsPinedApp are kept, so later comparisons with the phone's app still
     * work after the task is gone.
     */
    private void clearPhoneIconInfo() {
        mCurrentTaskInfo = null;
        mPhoneRealVisibleMap.clear();
    }

    public void changeDockIconByPkgName(String packageName) {
        if (packageName == null) {
            return;
        }
        // Clears the phone flag only when the package matches the tracked phone app.
        if (mCurrentTaskInfo != null && mTopShortcutInfo != null
                && packageName.equals(mTopShortcutInfo.getInfoPackageName())) {
            changeDockIconOnPhoneFlag();
        }
    }

    /**
     * A null info is ignored, so the map never holds a null key.
     */
    public void setPhoneRealVisible(ShortcutInfo info, boolean isVisible) {
        if (info == null) {
            return;
        }
        mPhoneRealVisibleMap.put(info, isVisible);
    }

    public boolean isPhoneVisible(ShortcutInfo info) {
        if (info == null) {
            return false;
        }
        // Infos with no entry read as not shown.
        if (mPhoneRealVisibleMap.size() == 0) {
            return false;
        }
        if (mPhoneRealVisibleMap.get(info) != null) {
            return mPhoneRealVisibleMap.get(info).booleanValue();
        }
        return false;
    }

    /**
     * Update the dock area and refresh the running status of the dock icons.
     */
    public void updateDockAreaConfig() {
        // After the area is updated, the running indicator of every icon with a running task is
        // recomputed.
        mPcDockView.updateDockArea();

        List<ShortcutInfo>  runningTaskInfo = mPcDockModel.getDockRunningTaskList();
        if (runningTaskInfo == null || runningTaskInfo.isEmpty()) {
            return;
        }
        for (ShortcutInfo info : runningTaskInfo) {
            changeIconRunningStatus(info);
        }
    }

    /**
     * 0 when there is no view.
     */
    public int getPcDockViewHeight() {
        return mPcDockView != null ? mPcDockView.getHeight() : 0;
    }

    /**
     * @return the dock rect on screen.
     */
    public Rect getDockRect() {
        Rect rect = new Rect(0, 0 , 0 ,0);
        int[] viewLocation = new int[2];
        // Uses the measured size, so the rect is meaningful only after the dock view has been
        // measured.
        mPcDockView.getLocationOnScreen(viewLocation);
        int left = viewLocation[0];
        int right = left + mPcDockView.getMeasuredWidth();
        int top = viewLocation[1];
        int bottom = top + mPcDockView.getMeasuredHeight();
        rect.set(left, top, right, bottom);
        return rect;
    }

    /**
     * Applies the current badge state to every icon in both rows.
     */
    public void updateViewBadgeState() {
        if (mPcDockView == null) {
            return;
        }
        LinearLayout recentDockContainer = mPcDockView.getRecentDock();
        updateLinearViewBadgeState(recentDockContainer);

        LinearLayout pinedDockContainer = mPcDockView.getPinedDock();
        updateLinearViewBadgeState(pinedDockContainer);
    }

    /**
     * Lists the recent row, then the pinned row, leaving out any that is null.
     */
    public ArrayList<LinearLayout> getAllLinearLayoutContainers() {
        ArrayList<LinearLayout> layouts = new ArrayList<>();
        if (mPcDockView != null) {
            if (mPcDockView.getRecentDock() != null) {
                layouts.add(mPcDockView.getRecentDock());
            }
            if (mPcDockView.getPinedDock() != null) {
                layouts.add(mPcDockView.getPinedDock());
            }
        }
        return layouts;
    }

    /**
     * Expects a non-null container. Only PcBubbleLayout children whose icon is tagged with a
     * ShortcutInfo are updated, and the icon is redrawn directly on the main thread or through
     * postInvalidate otherwise.
     */
    private void updateLinearViewBadgeState(LinearLayout viewContainer) {
        int childCount = viewContainer.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View bubbleLayout = viewContainer.getChildAt(j);
            // if has unread mark check out status
            if (bubbleLayout instanceof PcBubbleLayout) {
                PcBubbleLayout layout = (PcBubbleLayout) bubbleLayout;
                BubbleTextView iconView = layout.getBubbleTextView();
                Object tag = iconView.getTag();
                if (!(tag instanceof ShortcutInfo)) {
                    continue;
                }
                ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
                PcWorkspace.applyBubbleTextViewBadgeState(iconView, shortcutInfo, true);
                if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                    //in main thread
                    iconView.invalidate();
                } else {
                    iconView.postInvalidate();
                }
            }
        }
    }

    /**
     * exit to release all data and layouts
     */
    public void releaseResourcesOnDestroy() {
        // The phone tracking is cleared first. Then the drag controller, the view, which is also
        // detached from the window, and the model are released. The receivers are not unregistered
        // here; unRegisterListener does that.
        mCurrentTaskInfo = null;
        mTopShortcutInfo = null;

        mPhoneRealVisibleMap.clear();
        if (mDockDrageController != null) {
            mDockDrageController.releaseResourcesOnDestroy();
        }
        if (mPcDockView != null) {
            mPcDockView.releaseResourcesOnDestroy();
            removeDockView();
        }
        if (mPcDockModel != null) {
            mPcDockModel.releaseResourcesOnDestroy();
        }
    }

    /**
     * Closes the right-click menu only when it was opened from a pinned icon with this info.
     */
    private void dismissRightMenuInRemove(ShortcutInfo dismissIconInfo) {
        if (dismissIconInfo == null) {
            return;
        }
        Optional<PcPopupContainerWithArrow> optionalopUpView = PcRightMenuListener.getInstance().getPcPopupContainer();
        if (!optionalopUpView.isPresent()) {
            return;
        }
        BubbleTextView bubbleTextView = optionalopUpView.get().getOriginalIcon();
        if (bubbleTextView == null) {
            return;
        }
        if (dismissIconInfo.equals(bubbleTextView.getInfo())
                && isViewInDockPined(bubbleTextView)) {
            PcRightMenuListener.getInstance().dismissRightMenu();
        }
    }

    /**
     * 0 when there is no view. The count includes the fixed icons.
     */
    public int getPcPinedDockIconCount() {
        return mPcDockView == null ? 0 : mPcDockView.getPinedIconCount();
    }
}
