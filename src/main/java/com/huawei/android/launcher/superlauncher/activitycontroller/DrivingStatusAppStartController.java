/*
 * Decides whether an activity start may go ahead while driving mode is on, and keeps a sink
 * notification in step with the app in front. The singleton registers itself as the custom
 * activity controller in `initPolicy`; `activityStarting` and `activityResuming` are then called
 * back for each start and resume. Starts on moved-window displays are checked against a fixed
 * allow list and two white lists. For an unlisted desktop or non-system app, the sink is asked to
 * show a dialog and false is returned. Notification work runs on a private `HandlerThread`, and
 * `mLastApp`, shared by both callbacks, holds the package they last acted on.
 */
package com.huawei.android.launcher.superlauncher.activitycontroller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwMultiDisplayActivityControllerEx;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.superlauncher.collaboration.SourceCollaboration;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherSession;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherSessionMap;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.android.launcher.superlauncher.manager.ThermalCtrlManager;
import com.huawei.android.launcher.superlauncher.notify.SmartScreenNotificationManager;
import com.huawei.android.launcher.superlauncher.notify.SuperLauncherNotificationManager;
import com.huawei.android.launcher.superlauncher.notify.SuperLauncherNotificationWrapper;
import com.huawei.android.launcher.superlauncher.util.AppListUtils;
import com.huawei.android.launcher.superlauncher.util.PackageUtils;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.android.launcher.superrecents.ui.MovedWindowDisplays;

/**
 * 车机连接后，用户正在开车时，在拉起应用时的拦截策略
 */
public class DrivingStatusAppStartController extends HwMultiDisplayActivityControllerEx {

    /**
     * The only instance; the constructor is private, so all state below is shared process-wide.
     */
    private static final DrivingStatusAppStartController INSTANCE = new DrivingStatusAppStartController();

    /**
     * Packages in this list always pass `shouldOpenApp`. They also never count as a package change
     * when deciding whether to forward a start to the sink.
     */
    private static final List<String> ALLOW_PACKAGE_LIST =
        Arrays.asList("com.huawei.ohos.hiwindow",
            "com.huawei.android.launcher",
            "com.android.permissioncontroller");
    // 展开相关白名单
    private List<String> mWhiteAppList = new ArrayList<>();
    /**
     * Read only by `activityStarting`: while false, every start that reaches the last check
     * returns true.
     */
    private boolean mIsDriving = false;
    private String mDeviceId;
    /**
     * Packages added one at a time through `setDynamicWhiteApp`, without duplicates. It is cleared
     * by `releaseResource`.
     */
    private List<String> mDynamicWhiteAppList = new ArrayList<>();
    /**
     * Makes `initPolicy` and `removePolicy` take effect once per cycle, even if either is called
     * repeatedly or from several threads.
     */
    private final AtomicBoolean mIsRegisted = new AtomicBoolean(false);
    private final MovedWindowDisplays mMovedWindowDisplays = new MovedWindowDisplays();
    private HandlerThread mHandlerThread;
    /**
     * Null while the policy is removed; `updateNotification` checks it first and does nothing when
     * it is null.
     */
    private Handler mBgHandler;
    /**
     * Starts as the running package from `init`, then changes only in `updateNotification`, and is
     * reset to "" by `releaseResource`.
     */
    private String mLastApp = "";

    private DrivingStatusAppStartController() {
    }

    /**
     * getInstance
     *
     * @return DrivingStatusAppStartController
     */
    public static DrivingStatusAppStartController getInstance() {
        return INSTANCE;
    }

    /**
     * Always returns true; a resume only updates the notification, marked as a jump.
     */
    @Override
    public boolean activityResuming(String pkgName, int displayId) throws RemoteException {
        Logger.info("DrivingStatusAppStartController", "activityResuming begin!");
        if (pkgName != null) {
            Logger.info("DrivingStatusAppStartController", "pkgName : " + pkgName + " ,displayId =" + displayId);
            updateNotification(pkgName, true);
        }
        return true;
    }

    @Override
    public boolean activityStarting(Intent pIntent, String pkgName, int displayId) throws RemoteException {
        Logger.info("DrivingStatusAppStartController", "activityStarting begin! ");
        if (pkgName != null) {
            Logger.info("DrivingStatusAppStartController", "pkgName : " + pkgName + " ,displayId =" + displayId);
        }

        // Forwarding to the sink needs all three: optimized sink support, the thermal manager's
        // virtual display, and a package change. For example, with `mLastApp` "com.a" and
        // `pkgName` "com.b", and neither in `ALLOW_PACKAGE_LIST`, `diffPkg` is true.
        boolean support = CastUtil.getSinkSupportOptimized();
        boolean diffPkg = !ALLOW_PACKAGE_LIST.contains(mLastApp) && !mLastApp.equalsIgnoreCase(pkgName) &&
            !ALLOW_PACKAGE_LIST.contains(pkgName);
        if (support && displayId == ThermalCtrlManager.getInstance().getVirtualDisplayId() && diffPkg) {
            Logger.info("DrivingStatusAppStartController",
                "pIntent: " + pIntent + ", pkgName: " + pkgName + ", mLastApp: " + mLastApp);
            if (pIntent != null) {
                // Marks the forwarded intent as an in-app jump; this happens regardless of the
                // result returned below.
                pIntent.putExtra("isInAppJump", true);
                SourceCollaboration.getInstance().notifySinkToStartApp(pIntent);
            }
        }

        // Starts with no intent or package, and starts on the default display, are never blocked.
        // A named package still refreshes the notification, with jump false.
        if (pIntent == null || TextUtils.isEmpty(pkgName) || displayId == Display.DEFAULT_DISPLAY) {
            Logger.err("DrivingStatusAppStartController", "intent or pkgName is null!!");
            if (!TextUtils.isEmpty(pkgName)) {
                updateNotification(pkgName, false);
            }
            return true;
        }
        // The white-list checks run only while driving mode is on.
        return !mIsDriving || shouldOpenApp(pkgName, displayId);
    }

    /**
     * init
     *
     * @param deviceId deviceId
     */
    public void init(String deviceId) {
        Logger.info("DrivingStatusAppStartController", "init. deviceId = " + AnonymizeUtils.anonymize(deviceId));
        // The device id is stored before registration so `shouldOpenApp` and the notification
        // session lookup can use it. `mLastApp` is seeded with the running package, so the first
        // callback already has a package to compare against.
        mDeviceId = deviceId;
        mLastApp = AppListUtils.getRunningPkgName();
        initPolicy();
    }

    /**
     * initPolicy
     */
    public void initPolicy() {
        // Only the first call after a removal registers the controller and starts a fresh
        // background thread and handler.
        if (mIsRegisted.compareAndSet(false, true)) {
            Logger.info("DrivingStatusAppStartController", "initPolicy.");
            INSTANCE.setCustomActivityController(INSTANCE);
            mHandlerThread = new HandlerThread("CollaborationThread");
            mHandlerThread.start();
            mBgHandler = new Handler(mHandlerThread.getLooper());
        }
    }

    /**
     * removePolicy
     */
    public void removePolicy() {
        if (mIsRegisted.compareAndSet(true, false)) {
            Logger.info("DrivingStatusAppStartController", "removePolicy .");
            // Unregisters first, so no further callbacks arrive while the handler is torn down.
            INSTANCE.setCustomActivityController(null);
            if (mBgHandler != null) {
                // Drops pending and delayed notification work. Nulling the field makes later
                // `updateNotification` calls and delayed re-posts do nothing.
                mBgHandler.removeCallbacksAndMessages(null);
                mBgHandler = null;
            }
            if (mHandlerThread != null) {
                // Lets the message already running finish. This matters because
                // `cancelNotification` reaches this point from a task on this same thread.
                mHandlerThread.quitSafely();
            }
        }
    }

    /**
     * releaseResource
     */
    public void releaseResource() {
        Logger.info("DrivingStatusAppStartController", "releaseResource .");
        // Clears all per-connection state, then unregisters through `removePolicy`. It can be
        // called again later; `removePolicy` only acts when the policy is registered.
        setDrivingMode(false);
        if (mDynamicWhiteAppList != null) {
            mDynamicWhiteAppList.clear();
        }
        if (mWhiteAppList != null) {
            mWhiteAppList.clear();
        }
        mDeviceId = null;
        mLastApp = "";
        removePolicy();
    }

    /**
     * setDrivingMode
     *
     * @param isDriving isDriving
     */
    public void setDrivingMode(boolean isDriving) {
        Logger.info("DrivingStatusAppStartController", "setDrivingMode . isDriving = " + isDriving);
        mIsDriving = isDriving;
    }

    /**
     * setWhiteAppList
     *
     * @param whiteAppList whiteAppList
     */
    public void setWhiteAppList(List<String> whiteAppList) {
        // A null or empty list leaves the current white list unchanged.
        if (CollectionUtil.isListEmpty(whiteAppList)) {
            return;
        }
        Logger.info(
            "DrivingStatusAppStartController",
            String.format(Locale.ENGLISH, "setWhiteAppList size = %d", whiteAppList.size()));
        mWhiteAppList = whiteAppList;
    }

    /**
     * setDynamicWhiteApp
     *
     * @param whiteApp whiteApp
     */
    public void setDynamicWhiteApp(String whiteApp) {
        if (mDynamicWhiteAppList == null) {
            return;
        }
        Logger.info("DrivingStatusAppStartController", "setDynamicWhiteApp");
        // Repeated adds of the same package keep one entry.
        if (!mDynamicWhiteAppList.contains(whiteApp)) {
            mDynamicWhiteAppList.add(whiteApp);
        }
    }

    private void notifyUserToContinue(String pkgName, String deviceId) {
        Logger.info("DrivingStatusAppStartController", "notifyUserToContinue enter...");
        // If no sink client is returned for the device id, no dialog is requested and only an
        // error is logged. The result of the dialog request is only logged.
        Optional<ISinkCooperativeController> sinkCooperativeController =
            CooperativeClient.getSinkCooperativeClient(deviceId, 10000);
        if (!sinkCooperativeController.isPresent()) {
            Logger.err("DrivingStatusAppStartController", "notifyUserToContinue: getCooperativeClient failed");
            return;
        }
        sinkCooperativeController.get()
            .notifyUserDialog(pkgName, new ResultListener() {
                @Override
                public void onResult(Result result) {
                    Logger.info("DrivingStatusAppStartController", "notifyUserToContinue: " + result);
                }
            });
    }

    private boolean isPackageInWhiteAppList(String pkgName) {
        return mWhiteAppList.contains(pkgName);
    }

    private boolean isPackageInDynamicWhiteAppList(String pkgName) {
        return mDynamicWhiteAppList.contains(pkgName);
    }

    /**
     * Checks run in order, and the first match decides. Starts on displays `mMovedWindowDisplays`
     * does not report, allow-listed packages, and white-listed packages are allowed. So are starts
     * with no app context or device id, and apps already on top on that display. Otherwise desktop
     * apps and non-system apps are refused after the user is notified; other apps are allowed.
     */
    private boolean shouldOpenApp(String pkgName, int displayId) {
        // 判断displayId是否是超级桌面
        if (!mMovedWindowDisplays.isMovedWindowDisplayId(displayId)) {
            Logger.info("DrivingStatusAppStartController",
                " not super launcher display id. displayId = " + displayId);
            return true;
        }
        if (ALLOW_PACKAGE_LIST.contains(pkgName)) {
            return true;
        }
        // Reaching the inner checks requires the package to be missing from both white lists.
        if (!isPackageInDynamicWhiteAppList(pkgName) && !isPackageInWhiteAppList(pkgName)) {
            Logger.info("DrivingStatusAppStartController", "shouldOpenApp. app not in white app list : " + pkgName);
            Context context = SuperLauncherConfig.getAppContext();
            if (context == null) {
                Logger.info("DrivingStatusAppStartController", "shouldOpenApp. desktop app: " + pkgName);
                return true;
            }
            if (TextUtils.isEmpty(mDeviceId)) {
                Logger.info("DrivingStatusAppStartController", "shouldOpenApp. mDeviceId = " + mDeviceId);
                return true;
            }
            // An app already shown on this display is not blocked again, for example when it
            // restarts one of its own activities.
            if (isAppAlreadyOpen(displayId, pkgName)) {
                return true;
            }
            // A desktop app is refused even if it is a system app. A non-system app without a
            // desktop icon is refused too, so only system apps without a desktop icon get through
            // here.
            if (PackageUtils.isDesktopApp(context, pkgName)) {
                Logger.info("DrivingStatusAppStartController", "shouldOpenApp. has icon on desktop : " + pkgName);
                notifyUser(pkgName, mDeviceId);
                return false;
            } else if (!PackageUtils.isSystemAppOrSystemUidApp(context, pkgName)) {
                Logger.info("DrivingStatusAppStartController", "shouldOpenApp. app is not platform : " + pkgName);
                notifyUser(pkgName, mDeviceId);
                return false;
            }
        }
        return true;
    }

    private boolean isAppAlreadyOpen(int displayId, String pkgName) {
        try {
            // Only the two tasks returned here are checked. An empty or null result, or a
            // `SecurityException`, counts as not open.
            List<ActivityManager.RunningTaskInfo> taskInfos = ActivityManagerEx.getTasks(2);
            if (taskInfos == null || taskInfos.isEmpty()) {
                Logger.warn("DrivingStatusAppStartController", "getTopActivityInfo failed");
                return false;
            }
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfos) {
                if (taskInfo == null || taskInfo.topActivity == null) {
                    continue;
                }
                // On S_V2 and later, tasks that are not visible are skipped, so a hidden task on
                // the same display does not count.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2 && !taskInfo.isVisible()) {
                    continue;
                }
                // A match needs the task's display to equal the target display and its top
                // activity to belong to the package.
                int visionDisplayId = ActivityManagerWrapperEx.getTaskDisplayId(taskInfo);
                if (displayId == visionDisplayId && TextUtils.equals(pkgName,
                    taskInfo.topActivity.getPackageName())) {
                    Logger.info("DrivingStatusAppStartController", "already open");
                    return true;
                }
            }
        } catch (SecurityException ignore) {
            Logger.err("DrivingStatusAppStartController", "securityException");
        }
        return false;
    }

    private boolean isLauncherPackageCar(String packageName) {
        // Falls back to the `UNKNOWN_TYPE` ordinal when there is no launcher state, so the result
        // is then false.
        int deviceType = Optional.ofNullable(SuperLauncherStateManager.getInstance().getSuperLauncherState())
            .map(SuperLauncherState::getSinkDeviceType)
            .orElse(DeviceBasicInfo.DeviceType.UNKNOWN_TYPE.ordinal());
        Logger.info("DrivingStatusAppStartController",
            "isLauncherPackageCar packageName: " + packageName + ", deviceType:"
                + deviceType);
        // True only for the launcher package while the sink type is `CAR`. This lets that package
        // bypass both skip rules in `updateNotification`.
        return "com.huawei.android.launcher".equalsIgnoreCase(packageName)
            && deviceType == DeviceBasicInfo.DeviceType.CAR.ordinal();
    }

    private void updateNotification(String pkgName, boolean jump) {
        // The handler is read once into a local, so a concurrent `removePolicy` cannot null it
        // between the check and the post.
        Handler bgHandler = mBgHandler;
        if (bgHandler == null) {
            Logger.info("DrivingStatusAppStartController", "updateNotification mBgHandler is null, packageName: "
                    + pkgName);
            return;
        }
        // For a jump (a resume) to the same package as `mLastApp`, nothing changes. Example:
        // `mLastApp` "com.a" and a resume of "com.a" return here unless the package is the car
        // launcher.
        boolean isCar = isLauncherPackageCar(pkgName);

        // 非应用跳转，如果两个应用一样，跳过，冷启动car-launcher
        if (jump && pkgName.equals(mLastApp) && !isCar) {
            Logger.info("DrivingStatusAppStartController", "updateNotification two equal: " + mLastApp);
            return;
        }

        // 上一个包和当前包地球仪图标都不显示，跳过
        if (!AppListUtils.canTransfer(pkgName) && !AppListUtils.canTransfer(mLastApp) && !isCar) {
            // Reached when neither the new nor the previous package can be transferred; there is
            // no change to show.
            Logger.info("DrivingStatusAppStartController",
                    "updateNotification both not show: " + mLastApp + ", " + pkgName);
            return;
        }

        // `mLastApp` is updated on the calling thread before posting, so the next callback
        // compares against this package even if the posted work has not run yet.
        mLastApp = pkgName;
        Logger.info("DrivingStatusAppStartController", "updateNotification mLastApp set to: "
                + mLastApp);
        bgHandler.post(() -> {
            SuperLauncherState launcherState = SuperLauncherStateManager.getInstance().getSuperLauncherState();
            Context context = SuperLauncherConfig.getAppContext();
            // Missing state or context cancels both notifications and releases the whole policy.
            // That clears the device id and ends this thread after the current task.
            if (launcherState == null || context == null) {
                Logger.warn("DrivingStatusAppStartController", "updateNotification launcherState or context null");
                cancelNotification(context);
                return;
            }
            // Once disconnected, only the wrapper's notification for that sink type is cancelled;
            // the policy stays registered.
            if (!launcherState.isConnected()) {
                Logger.info("DrivingStatusAppStartController",
                        "updateNotification launcher already disconnected, just dismiss");
                SuperLauncherNotificationWrapper.getInstance()
                        .cancel(launcherState.getSinkDeviceType(), context);
                return;
            }
            SpLauncherSession mSpLauncherSession =
                SpLauncherSessionMap.getInstance().getSession(mDeviceId);
            // Without an active session for `mDeviceId`, the notification is cancelled and the
            // policy released, as above.
            if (mSpLauncherSession == null || !mSpLauncherSession.isActive()) {
                Logger.warn("DrivingStatusAppStartController",
                        "updateNotification session context null or not active: " + mSpLauncherSession);
                cancelNotification(context);
                return;
            }
            // `mBgHandler` is read again because `removePolicy` may have run since the first read.
            // Then the 200 ms delayed update is skipped.
            Handler delayHandler = mBgHandler;
            if (delayHandler != null) {
                delayHandler.postDelayed(() -> {
                    Logger.info("DrivingStatusAppStartController", "delay notifyUpdateNotification");
                    notifyUpdateNotification(launcherState, pkgName);
                }, 200); // 200ms
            }
        });
    }

    private void notifyUpdateNotification(SuperLauncherState launcherState, String pkgName) {
        Logger.info("DrivingStatusAppStartController",
                "activityStarting updateNotification, pkgName: " + pkgName);
        // Uses the state captured when the task was posted, not a fresh read, so sink type and ids
        // are those seen 200 ms earlier.
        SuperLauncherNotificationWrapper.getInstance()
                .notify(launcherState.getSinkDeviceType(), launcherState.getSinkDeviceId(),
                        launcherState.getSinkUniqueId());
        Logger.info("DrivingStatusAppStartController",
                "activityStarting updateNotification done, pkgName: " + pkgName);
    }

    private void cancelNotification(Context context) {
        SuperLauncherNotificationManager.getInstance().cancel(context);
        SmartScreenNotificationManager.getInstance().cancel(context);
        Logger.info("DrivingStatusAppStartController", "cancelNotification and releaseResource");
        // Cancelling the notifications also ends the driving policy: lists, device id and
        // registration are all reset.
        releaseResource();
    }

    private void notifyUser(String pkgName, String deviceId) {
        // A dialog is requested only when a device id is known; otherwise only a log line is
        // written.
        if (!TextUtils.isEmpty(deviceId)) {
            notifyUserToContinue(pkgName, deviceId);
        } else {
            Logger.info("DrivingStatusAppStartController", "notifyUser. deviceId = " + deviceId);
        }
    }
}
