/*
 * Runs the connect and disconnect side effects for one SpLauncherSession. If notifyBuildSuccess
 * gets past the collaboration bind, it registers the full-screen and activity life-state
 * notifiers, the battery receiver, the broadcast receivers and the notification listeners. It then
 * fills the BundleAdapter white list, publishes a connected SuperLauncherState and shows a toast.
 * notifyDisconnect reverses these steps and publishes a disconnected state. mAllAppList is shared
 * state: checkAllAppAbility fills it, the package-added receiver grows it between the two calls,
 * and notifyDisconnect empties it.
 */
package com.huawei.android.launcher.superlauncher.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.launcher.castworkspace.manager.CastActivityManager;
import com.huawei.android.launcher.castworkspace.manager.CastWhiteListManager;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.superlauncher.activitycontroller.DrivingStatusAppStartController;
import com.huawei.android.launcher.superlauncher.audio.DisconnectAudioController;
import com.huawei.android.launcher.superlauncher.cloud.PeriodUpdateCloudList;
import com.huawei.android.launcher.superlauncher.collaboration.SourceCollaboration;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.fsm.SuperLauncherFoldScreenMgr;
import com.huawei.android.launcher.superlauncher.lifecycle.listener.ActivityLifeStateNotifier;
import com.huawei.android.launcher.superlauncher.lifecycle.listener.ActivityStateChangeLietenerImpl;
import com.huawei.android.launcher.superlauncher.lifecycle.listener.FullScreenChangeNotifier;
import com.huawei.android.launcher.superlauncher.notification.SpNotificationListener;
import com.huawei.android.launcher.superlauncher.notify.SuperLauncherNotificationWrapper;
import com.huawei.android.launcher.superlauncher.util.AppListUtils;
import com.huawei.android.launcher.superlauncher.util.SuperLauncherOrientationAdjustment;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.BroadcastReceiverUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.SuperLauncherUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.ohos.localability.BundleAdapter;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SpLauncherState: the state of the SpLauncher SpLauncherBuilder
 *
 */
public class SpLauncherState {
    private static final String TAG = SpLauncherState.class.getSimpleName();

    /**
     * Created in notifyBuildSuccess only after the collaboration bind succeeds, so it stays null
     * if the build fails earlier; notifyDisconnect checks for that before unregistering.
     */
    private FullScreenChangeNotifier mFullScreenChangeNotifier;

    /**
     * Same lifecycle as mFullScreenChangeNotifier: set after a successful bind and null-checked on
     * disconnect.
     */
    private ActivityLifeStateNotifier mActivityLifeStateNotifier;

    /**
     * Package names sent to BundleAdapter's white list and AppListUtils. It is copy-on-write, so
     * the receiver's appends and the clear-and-refill steps never disturb an iteration or a
     * toArray call that is already running.
     */
    private List<String> mAllAppList = new CopyOnWriteArrayList<>();

    /**
     * Kept in a field so notifyDisconnect can unregister the battery receiver registered for this
     * device; null if the build never reached that step.
     */
    private BatteryChangeManager mBatteryChangeManager;

    /**
     * The session whose request parameters and device id drive every registration and teardown
     * here; set once by the constructor.
     */
    private SpLauncherSession mSpLauncherBuilder;

    public SpLauncherState(SpLauncherSession spConstruct) {
        this.mSpLauncherBuilder = spConstruct;
    }

    /**
     * Registered during notifyBuildSuccess. On a full bundle sync request it pushes bundles to the
     * device id carried in the intent extra, and it ignores an empty or missing id.
     */
    private BroadcastReceiver mBundleSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.err(TAG, "intent==null");
                return;
            }
            Logger.info(TAG, "onReceive, Action: " + intent.getAction());
            if ("common.event.TRIGGER_FULL_BUNDLE_SYNC".equals(intent.getAction())) {
                String deviceId = intent.getStringExtra("deviceId");
                Logger.info(TAG, "deviceId: " + deviceId);
                if (!TextUtils.isEmpty(deviceId)) {
                    BundleAdapter.pushBundles(deviceId);
                }
            }
        }
    };

    /**
     * Keeps the white list current while connected: each newly installed package is appended to
     * mAllAppList at most once and then sent to BundleAdapter's white list.
     */
    private BroadcastReceiver mPackageInstalledReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.err(TAG, "mPackageInstalledReceiver intent==null");
                return;
            }
            Logger.info(TAG, "mPackageInstalledReceiver onReceive, Action: " + intent.getAction());
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                String packageNameString = intent.getDataString();
                if (TextUtils.isEmpty(packageNameString)) {
                    Logger.warn(TAG, "packageNameString is empty");
                    return;
                }
                // The data string of ACTION_PACKAGE_ADDED is a package URI. For example,
                // "package:com.example.app" splits into ["package", "com.example.app"]. Any string
                // that does not give exactly this two-part shape is dropped.
                String[] packageNames = packageNameString.split(":");
                if (packageNames.length != 2 || !"package".equals(packageNames[0])) {
                    Logger.warn(TAG, "packageNameString is inValid");
                    return;
                }
                Logger.info(TAG, "added packageName: " + packageNames[1]);
                // The contains check keeps duplicates out of the list, but updateWhiteList still
                // runs for a package that is already listed.
                if (!mAllAppList.contains(packageNames[1])) {
                    mAllAppList.add(packageNames[1]);
                    AppListUtils.setAllAppList(mAllAppList);
                }
                BundleAdapter.updateWhiteList(new String[] {packageNames[1]});
            }
        }
    };

    /**
     * notifyBuildSuccess
     *
     * @return build is success.
     */
    public boolean notifyBuildSuccess() {
        // The request parameters provide the device id and type. If they are null, nothing is
        // registered and false is returned.
        RequestParameters parameters = mSpLauncherBuilder.getRequestParameters();
        if (parameters == null) {
            Logger.err(TAG, "notifyBuildSuccess. parameters == null)");
            return false;
        }
        String deviceId = parameters.getDeviceId();
        Logger.info(TAG, String.format(Locale.ROOT, "notifyBuildSuccess, deiceId: %s", AnonymizeUtils.anonymize(deviceId)));

        // The device joins the P2P white list before the collaboration bind. If the bind fails,
        // the branch below removes the entry and disconnects the source before returning false.
        CooperativeClient.addUseP2pWhiteDevice(deviceId);
        if (!SourceCollaboration.getInstance().connnectSource(deviceId)) {
            Logger.err(TAG, "bindCollaborationService fail");
            CooperativeClient.rmUseP2pWhiteDevice(deviceId);
            SourceCollaboration.getInstance().disconnnectSource();
            return false;
        }

        // Each notifier gets its own listener instance built from the same deviceId and is
        // registered under its own event name.
        mFullScreenChangeNotifier = new FullScreenChangeNotifier();
        mFullScreenChangeNotifier.setStateChangeListener(new ActivityStateChangeLietenerImpl(deviceId));
        mFullScreenChangeNotifier.register("fullScreenStateChange");

        mActivityLifeStateNotifier = new ActivityLifeStateNotifier();
        mActivityLifeStateNotifier.setStateChangeListener(new ActivityStateChangeLietenerImpl(deviceId));
        mActivityLifeStateNotifier.register("activityLifeState");

        mBatteryChangeManager = BatteryChangeManager.getInstance();
        mBatteryChangeManager.registerBatteryReceiver(SuperLauncherConfig.getAppContext(), deviceId);

        // Fills the white list. When the sink supports all apps, it also registers the
        // package-added receiver.
        checkAllAppAbility();
        BundleAdapter.setSyncInfo(deviceId, 0, 1);
        // The stored orientation-adjustment list is the local SuperLauncherOrientationAdjustment
        // list with the cloud-updated entries appended.
        AppListUtils.setOrientationAdjustmentList(SuperLauncherOrientationAdjustment.getInstance(
                SuperLauncherConfig.getAppContext()).appendCloudList(
                PeriodUpdateCloudList.getInstance().getOrientationAdjustments()));
        registerBundleSyncReceiver();
        SuperLauncherUtils.setSuperLauncherConnected();
        // updateState notifies its listeners synchronously, so they run on this thread before the
        // registrations below take place.
        SuperLauncherStateManager.getInstance().updateState(
                new SuperLauncherState(true, parameters));
        DrivingStatusAppStartController.getInstance().init(deviceId);
        String uniqueDeviceId = parameters.getUniqueDeviceId();
        int deviceType = parameters.getDeviceType();

        // register notification listeners
        SpNotificationListener.getInstance().register(SuperLauncherConfig.getAppContext(), deviceId, deviceType);
        SmartScreenNotificationBroadcastManager.getInstance().registerReceiver(
                    SuperLauncherConfig.getAppContext(), deviceId, uniqueDeviceId, deviceType);
        SuperLauncherNotificationWrapper.getInstance().notify(deviceType, deviceId, uniqueDeviceId);

        // register fold Listener
        SuperLauncherFoldScreenMgr.getInstance().registerFoldDisplayModeChange();
        // Returns true only after every registration. The toast is posted to the main executor, so
        // it may appear after this method has returned.
        showToast();
        return true;
    }

    /**
     * When the sink lacks the all-app ability, only the visible app list is whitelisted,
     * mAllAppList is left as is and the package receiver is not registered. Otherwise mAllAppList
     * becomes the visible apps followed by every other installed package. For example, visible [a,
     * b] and installed [b, c] give [a, b, c].
     */
    private void checkAllAppAbility() {
        if (!CastUtil.getSinkAllAppAbility().get()) {
            Logger.info(TAG, "not support allAppList");
            BundleAdapter.updateWhiteList(SpLauncherBuildManager.getInstance().getVisibleAppList().toArray(new String[0]));
            return;
        }
        // Cleared first so a repeated connect does not stack duplicate entries.
        mAllAppList.clear();
        final List<String> visibleAppList = SpLauncherBuildManager.getInstance().getVisibleAppList();
        mAllAppList.addAll(visibleAppList);
        List<PackageInfo> packageInfoList;
        // API 33 (TIRAMISU) and later take PackageInfoFlags, and older releases take the int
        // overload. MATCH_UNINSTALLED_PACKAGES also returns packages that were uninstalled but
        // kept their data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageInfoList = SuperLauncherConfig.getAppContext().getPackageManager().getInstalledPackages(
                PackageManager.PackageInfoFlags.of(PackageManager.MATCH_UNINSTALLED_PACKAGES));
        } else {
            packageInfoList = SuperLauncherConfig.getAppContext().getPackageManager().getInstalledPackages(
                PackageManager.MATCH_UNINSTALLED_PACKAGES);
        }
        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo == null) {
                Logger.warn(TAG, "packageInfo is null");
                continue;
            }
            // Visible apps were already added above, so skipping them here keeps each name once.
            if (!visibleAppList.contains(packageInfo.packageName)) {
                mAllAppList.add(packageInfo.packageName);
            }
        }
        Logger.info(TAG, "mAllAppList size: " + mAllAppList.size());
        BundleAdapter.updateWhiteList(mAllAppList.toArray(new String[0]));
        AppListUtils.setAllAppList(mAllAppList);
        // Registered only on the all-app path, so later installs extend the list only when the
        // sink supports all apps.
        registerPackagesReceiver();
    }

    /**
     * Posted to MAIN_EXECUTOR because a Toast must be shown from a thread with a Looper. A null
     * app context skips the toast.
     */
    private void showToast() {
        Executors.MAIN_EXECUTOR.execute(() -> {
            Context context = SuperLauncherConfig.getAppContext();
            if (context == null) {
                return;
            }
            Toast.makeText(context, context.getText(R.string.super_launcher_connection_successful),
                Toast.LENGTH_SHORT).show();
        });
    }

    private void registerBundleSyncReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("common.event.TRIGGER_FULL_BUNDLE_SYNC");
        BroadcastReceiverUtil.registerReceiverSafely(SuperLauncherConfig.getAppContext(),
                mBundleSyncReceiver, filter, "ohos.permission.GET_BUNDLE_INFO_PRIVILEGED");
    }

    /**
     * The data scheme is required: ACTION_PACKAGE_ADDED broadcasts carry a package: URI, and a
     * filter with no scheme would not match them.
     */
    private void registerPackagesReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        BroadcastReceiverUtil.registerReceiverSafely(SuperLauncherConfig.getAppContext(),
                mPackageInstalledReceiver, filter, null);
    }

    /**
     * Both unregister helpers are called from notifyDisconnect unconditionally, including when
     * checkAllAppAbility took the path that never registered the package receiver.
     */
    private void unregisterBundleSyncReceiver() {
        BroadcastReceiverUtil.unregisterReceiverSafely(SuperLauncherConfig.getAppContext(), mBundleSyncReceiver);
    }

    private void unregisterPackagesReceiver() {
        BroadcastReceiverUtil.unregisterReceiverSafely(SuperLauncherConfig.getAppContext(), mPackageInstalledReceiver);
    }

    /**
     * notifyDisconnect source
     */
    public void notifyDisconnect() {
        // The device id comes straight from the session, so teardown continues even when the
        // request parameters are null. Only the notification cleanup below needs them.
        String deviceId = this.mSpLauncherBuilder.getDeviceId();
        Logger.info(TAG, String.format(Locale.ROOT, "disconnect super-launcher, deiceId: %s", AnonymizeUtils.anonymize(deviceId)));

        CooperativeClient.rmUseP2pWhiteDevice(deviceId);
        DisconnectAudioController.getInstance().onDisconnected(SuperLauncherConfig.getAppContext(), deviceId);

        RequestParameters parameters = this.mSpLauncherBuilder.getRequestParameters();
        if (parameters != null) {
            int deviceType = parameters.getDeviceType();
            SpNotificationListener.getInstance().unregister(deviceType);
            SuperLauncherNotificationWrapper.getInstance().cancel(deviceType, SuperLauncherConfig.getAppContext());
            SmartScreenNotificationBroadcastManager.getInstance().unRegisterReceiver(SuperLauncherConfig.getAppContext(),
                    deviceType);
        }
        CastWhiteListManager.getInstance().releaseResource();
        DrivingStatusAppStartController.getInstance().releaseResource();
        if (mAllAppList != null) {
            mAllAppList.clear();
        }
        // Clears the local list, AppListUtils' list and the cached all-app ability, so the next
        // connect evaluates checkAllAppAbility again.
        AppListUtils.clearAllAppList();
        CastUtil.clearSinkAllAppAbility();
        // The in-scene flag is reset only when the sink was in optimized mode. The optimized flag
        // itself is cleared further down, after the collaboration source disconnects.
        if (CastUtil.getSinkSupportOptimized()) {
            CastActivityManager.getInstance().updateInSuperLauncherScene(false);
        }

        CastUtil.setSinkSupportWallpaperBlur(false);
        CastUtil.setWallPaperBitmap(null);
        if (mFullScreenChangeNotifier != null) {
            mFullScreenChangeNotifier.unregister();
        }
        if (mActivityLifeStateNotifier != null) {
            mActivityLifeStateNotifier.unregister();
        }
        unregisterPackagesReceiver();
        unregisterBundleSyncReceiver();
        SourceCollaboration.getInstance().disconnnectSource();
        CastUtil.setSinkSupportOptimized(false);
        if (mBatteryChangeManager != null) {
            mBatteryChangeManager.unRegisterBatterReceiver(SuperLauncherConfig.getAppContext());
        }
        // A disconnected state with null parameters makes every SuperLauncherState getter return
        // an empty string or 0 to listeners.
        SuperLauncherStateManager.getInstance().updateState(
                new SuperLauncherState(false, null));
        SuperLauncherFoldScreenMgr.getInstance().unregisterFoldDisplayModeChange();
    }
}
