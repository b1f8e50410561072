/*
 * Keeps one shared manager between the launcher and the minus-one screen client, forwarding
 * lifecycle calls, overlay commands and touch events to a NegativeScreenClient. That client is a
 * NegativeScreenClientDummy until onCreate or refreshUi builds a HiBoardClient, and clear puts a
 * dummy back after destruction. Whether "com.huawei.intelligent" is installed and enabled is read
 * at construction and updated by the package callbacks, which feed isEnableHiboard and the switch
 * listener. Touch forwarding only runs while mIsMovingOutEnable is set through setMovingOutEnable,
 * and an up or cancel clears that flag and ends the client's scroll.
 */
package com.huawei.android.launcher.hiboard;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.hwtransition.TransitionUtil;

import java.util.Locale;

/**
 * provide tools to manage the client
 *
 */
public class HiBoardClientManager implements IntelligentManager.CallBack,
    HomeMoreSettingsUtils.HiboardSwitchChangeCallback {
    private static final String TAG = "HiBoardClientManager ";

    /**
     * Assigned only inside the LOCK block of getInstance, so at most one instance is created.
     */
    private static volatile HiBoardClientManager sInstance = null;

    /**
     * Cache for getVassistantPackageName; an empty value means not resolved yet, and nothing here
     * resets it.
     */
    private static String sVassistantPackage = "";

    /**
     * Starting with a dummy lets every forwarding method call the client without a null check,
     * even before onCreate or after onDestroy.
     */
    private NegativeScreenClient mNegativeScreenClient = new NegativeScreenClientDummy();

    /**
     * Static and shared, written by checkApkStatus and by updatePackageInstalledFlag; isApkExisted
     * and isHiboardApkInstalled both return it.
     */
    private static boolean sIsHiboardApkInstalled = false;

    private boolean mIsHiboardApkEnabled = false;

    /**
     * True between the startScroll and endScroll sent to the client, so a second down in the same
     * gesture does not start another scroll.
     */
    private boolean mIsStartScroll = false;

    /**
     * Copy made with MotionEvent.obtain, owned by this class and recycled before it is replaced or
     * dropped.
     */
    private MotionEvent mDownEvent = null;

    /**
     * While true, move events are not passed to the client's onScroll; set by a pointer-down and
     * cleared when the gesture ends.
     */
    private boolean isInterceptScroll = false;

    private static final Object LOCK = new Object();

    private IntelligentManager.SwitchChangeListener mSwitchChangeListener;

    /**
     * Gate for all touch forwarding, set from outside through setMovingOutEnable and cleared on up
     * or cancel.
     */
    private boolean mIsMovingOutEnable;

    private HiBoardClientManager() {
        // Reads package state at once, so isApkExisted and isApkEnabled give real values before
        // onCreate runs.
        checkApkStatus();
    }

    public static HiBoardClientManager getInstance() {
        // The null check and the creation both run under LOCK, so every call takes the lock, not
        // only the first one.
        synchronized (LOCK) {
            if (sInstance == null) {
                sInstance = new HiBoardClientManager();
                // Removing before adding under the same key keeps a single registration of this
                // instance with IntelligentManager.
                IntelligentManager.removeListener("HiboardManager");
                IntelligentManager.addListener("HiboardManager", sInstance);
            }
            return sInstance;
        }
    }

    /**
     * add the hiboard package to the privacy app blacklist.
     * 
     * @param context
     *            The context.
     */
    public static void removeHiboardFromPrivacyAppsList(final Context context) {
        final String hiboardPackageName = "com.huawei.intelligent";
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "removeHiboardFromPrivacyAppsList be called : HIBOARD_PAKEAGE_NAME = %s", hiboardPackageName));
        // Work runs on the thread pool, so the settings read and write happen off the caller's
        // thread and the method returns at once. The package is appended to the
        // semicolon-separated "privacy_app_blacklist" value: null or blank becomes just the
        // package, "a;b" becomes "a;b;com.huawei.intelligent", and "a;" becomes
        // "a;com.huawei.intelligent".
        ThreadPoolManager.executeRunnable(() -> {
            ContentResolver cr = context.getContentResolver();
            String privacyApps = Settings.Secure.getString(cr, "privacy_app_blacklist");
            Logger.ii(TAG, String.format(Locale.ENGLISH,
                "removeHiboardFromPrivacyAppsList : read from db privacyApps = %s", privacyApps));
            // Trimming makes a whitespace-only value count as empty, and it makes the trailing-';'
            // check below look at the last real character.
            privacyApps = (privacyApps == null) ? "" : privacyApps.trim();
            if ("".equals(privacyApps)) {
                privacyApps = hiboardPackageName;
            } else {
                // A substring match, so any entry that contains the package name counts as
                // present, and then nothing is written.
                if (privacyApps.indexOf(hiboardPackageName) >= 0) {
                    return;
                }
                // privacyApps is not empty and not contains HIBOARD_PAKEAGE_NAME
                StringBuilder strBuf = new StringBuilder(privacyApps);
                if (privacyApps.charAt(privacyApps.length() - 1) == ';') {
                    strBuf.append(hiboardPackageName);
                } else {
                    strBuf.append(";").append(hiboardPackageName);
                }
                privacyApps = strBuf.toString();
            }
            Logger.ii(TAG, String.format(Locale.ENGLISH,
                "removeHiboardFromPrivacyAppsList : insert into db privacyApps=%s",
                privacyApps));
            Settings.Secure.putString(cr, "privacy_app_blacklist", privacyApps);
        }, "HiBoardClientManager.removeHwReadFromPrivacyAppsList");
    }

    public static String getVassistantPackageName() {
        // The first call decides and later calls return the cached name, so an assistant installed
        // or removed afterwards does not change the result.
        if (!TextUtils.isEmpty(sVassistantPackage)) {
            return sVassistantPackage;
        }
        LauncherApplication context = LauncherApplication.getActiveInstance();
        // The overseas package is chosen only on an overseas build where it is installed; every
        // other case falls back to "com.huawei.vassistant".
        if (VersionUtil.isOversea() && PackageManagerHelper.isApkInstalled(context, "com.huawei.hiassistantoversea")) {
            sVassistantPackage = "com.huawei.hiassistantoversea";
        } else {
            sVassistantPackage = "com.huawei.vassistant";
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "getVassistantPackageName VASSISTANT PACKAGE : %s", sVassistantPackage));
        return sVassistantPackage;
    }

    private void checkApkStatus() {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        ApplicationInfo appInfo =
                PackageManagerHelper.getApplicationInfo(app.getPackageManager(), "com.huawei.intelligent", 0);
        // A null ApplicationInfo means the package is missing, so both flags go false; otherwise
        // the enabled flag comes from ApplicationInfo.enabled.
        if (appInfo == null) {
            sIsHiboardApkInstalled = false;
            mIsHiboardApkEnabled = false;
        } else {
            sIsHiboardApkInstalled = true;
            mIsHiboardApkEnabled = appInfo.enabled;
        }
    }

    /**
     * create
     */
    @Override
    public void onCreate() {
        // Without the package the hiboard state and the news switch are turned off and the client
        // stays a dummy, so forwarded calls reach the dummy.
        if (!sIsHiboardApkInstalled) {
            Logger.info(TAG, " No apk");
            com.huawei.android.launcher.Settings.setHiboardState(false, "onCreate");
            LauncherApplication.getActiveInstance().getSettings().saveKey("PIFLOW_NEWS_SWITCH", false);
            return;
        }
        // The HiBoardClient and its callback are built from Launcher.getLauncher(), so no client
        // is built without a launcher.
        if(Launcher.getLauncher() == null){
            Logger.info(TAG,"Launcher is null");
            return;
        }
        initNegativeScreenClient();
        Logger.info(TAG, "onCreate, mNegativeScreenClient=" + mNegativeScreenClient);
        // The bind code is set only on a real HiBoardClient; the dummy has no such method.
        if (mNegativeScreenClient instanceof HiBoardClient) {
            ((HiBoardClient)mNegativeScreenClient).setBindCode(10001);
        }
        // Registers for switch changes under a fixed key; onDestroy unregisters the same key.
        HomeMoreSettingsUtils.registerListener("HI_BOARD_CLIENT_MANAGER_KEY", this);
    }

    public void recreate() {
        Logger.info(TAG, "recreate");
        // Order matters: release destroys and detaches the old client, onCreate builds a new one,
        // and the attach and resume calls bring it to the resumed state.
        release();
        onCreate();
        onAttachedToWindow();
        onResume();
    }

    public void reconnect(boolean isContinue) {
        mNegativeScreenClient.reconnect(isContinue);
    }

    @Override
    public void reconnect() {
        // Goes through the singleton with isContinue false.
        getInstance().reconnect(false);
    }

    @Override
    public void onAttachedToWindow() {
        mNegativeScreenClient.windowAttached();
    }

    @Override
    public void onStart() {
        mNegativeScreenClient.onStart();
    }

    @Override
    public void onResume() {
        mNegativeScreenClient.onResume();
    }

    /**
     * hiboard onConfigurationChanged
     */
    @Override
    public void onConfigurationChanged() {
        mNegativeScreenClient.onConfigurationChanged();
    }

    private boolean checkHiboardApk(String pkgName) {
        return "com.huawei.intelligent".equals(pkgName);
    }

    @Override
    public void onPackageAddedOrRemove(String pkgName, boolean isPakInstalled) {
        if (!checkHiboardApk(pkgName)) {
            return;
        }
        // Reads the cached install flag, which updatePackageInstalledFlag sets before this
        // callback is used.
        boolean isApkExist = HiBoardClientManager.getInstance().isApkExisted();
        Logger.ii(TAG, " onPackageAddedOrRemove HwRead APK existed is " + isApkExist +
            ",is install hwread " + isPakInstalled);
        Launcher localLauncher = Launcher.getLauncher();
        if (localLauncher == null) {
            Logger.ii(TAG, " onPackageAddedOrRemove launcher is null!");
            return;
        }
        com.huawei.android.launcher.Settings settings = LauncherApplication.getActiveInstance().getSettings();
        if (isPakInstalled) {
            if (isApkExist) {
                // On install, when cycle scroll is on and hiboard is not opened, the state and
                // news switch are turned off. Otherwise they are turned on and the client is
                // rebuilt by releasing and recreating. When getLauncherType returns 5, the
                // SIMPLE_PIFLOW_NEWS_SWITCH key is written instead of PIFLOW_NEWS_SWITCH.
                if (com.huawei.android.launcher.Settings.getCycleScrollState() && !com.huawei.android.launcher.Settings.isHiboardOpened()) {
                    com.huawei.android.launcher.Settings.setHiboardState(false, "onPackageAddedOrRemove1");
                    if (com.huawei.android.launcher.Settings.getLauncherType() == 5) {
                        settings.saveKey("SIMPLE_PIFLOW_NEWS_SWITCH", false);
                    }
                    else {
                        settings.saveKey("PIFLOW_NEWS_SWITCH", false);
                    }
                } else {
                    com.huawei.android.launcher.Settings.setHiboardState(true, "onPackageAddedOrRemove");
                    if (com.huawei.android.launcher.Settings.getLauncherType() == 5) {
                        settings.saveKey("SIMPLE_PIFLOW_NEWS_SWITCH", true);
                    }
                    else {
                        settings.saveKey("PIFLOW_NEWS_SWITCH", true);
                    }

                    localLauncher.releaseHiboard();
                    getInstance().recreate();
                }
            }
        } else {
            // On removal the hiboard is released and the transition edge mode restored, whatever
            // isApkExist says.
            localLauncher.releaseHiboard();
            TransitionUtil.restoreHwTranEdgeMode(localLauncher);
        }
    }

    @Override
    public void onPackageUpdated(String pkgName) {
        if (!checkHiboardApk(pkgName)) {
            return;
        }
        boolean isApkExist = HiBoardClientManager.getInstance().isApkExisted();
        Logger.ii(TAG, String.format(Locale.ENGLISH, "bindHwReadUpdate HwRead APK exist is %b", isApkExist));
        // An update only matters if the flag now says the package is gone; then hiboard is
        // released and the quick navigation view redrawn.
        if (!isApkExist) {
            final Launcher localLauncher = Launcher.getLauncher();
            if (localLauncher == null) {
                Logger.ii(TAG, " onPackageUpdated launcher is null!");
                return;
            }
            localLauncher.releaseHiboard();
            localLauncher.getQuickNaviView().invalidate();
            TransitionUtil.restoreHwTranEdgeMode(localLauncher);
        }
    }

    @Override
    public void updatePackageInstalledFlag(String pkgName, boolean isInstalled) {
        Logger.info(TAG, String.format(Locale.ROOT, "packageName=%s isPakInstalled=%b", pkgName, isInstalled));
        if ("com.huawei.intelligent".equals(pkgName)) {
            sIsHiboardApkInstalled = isInstalled;
            // Both flags take the install value here, unlike checkApkStatus, which reads the real
            // enabled flag from the package manager.
            mIsHiboardApkEnabled = isInstalled;
            updateClientAndSwitch();
        }
    }

    @Override
    public void updatePackageInstalledFlag(String pkgName) {
        Logger.info(TAG, String.format(Locale.ROOT, "packageName=%s mSwitchChangeListener=%s", pkgName, mSwitchChangeListener));
        if ("com.huawei.intelligent".equals(pkgName)) {
            // Re-reads install and enabled state from the package manager before notifying the
            // listener.
            checkApkStatus();
            updateClientAndSwitch();
        }
    }

    private void updateClientAndSwitch() {
        // No launcher means no notification, even though the flags have already changed.
        if(Launcher.getLauncher() == null){
            Logger.warn(TAG,"Launcher is null");
            return;
        }
        if (mSwitchChangeListener != null) {
            mSwitchChangeListener.onHiboardSwitchChanged();
        }
    }

    @Override
    public void onPause() {
        mNegativeScreenClient.onPause();
    }

    @Override
    public void onStop() {
        mNegativeScreenClient.onStop();
    }

    @Override
    public void onDetachedFromWindow() {
        mNegativeScreenClient.onDetachedFromWindow();
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        // The client is destroyed first, then clear swaps in a dummy, so calls made after
        // onDestroy reach the dummy.
        mNegativeScreenClient.onDestroy();
        clear();
        HomeMoreSettingsUtils.unregister("HI_BOARD_CLIENT_MANAGER_KEY");
    }

    private void release() {
        // onDestroy has already replaced the client with a dummy, so the detach call that follows
        // goes to the dummy and not to the destroyed client.
        onDestroy();
        onDetachedFromWindow();
    }

    private void clear() {
        // The stored down event is recycled before the client is swapped, so the copy is not
        // leaked.
        recycleDownEvent();
        mNegativeScreenClient = new NegativeScreenClientDummy();
        Logger.info(TAG, "clear, mNegativeScreenClient=" + mNegativeScreenClient);
    }

    /**
     * if Hiboard enable
     *
     * @return if Hiboard enable
     */
    public boolean isEnableHiboard() {
        // All three must hold: package present, hiboard switched on in settings, and package
        // enabled.
        return isApkExisted() && com.huawei.android.launcher.Settings.isHiboardOpened() && isApkEnabled();
    }

    /**
     * hiboard onInterceptTouchEvent
     *
     * @param event
     *            event
     * @param from
     *            from
     * @return boolean
     */
    public boolean onInterceptTouchEvent(MotionEvent event, int from) {
        // `from` is compared with MotionEvent action constants, so callers pass the action. Each
        // down keeps its own copy because the caller's event object may be reused, and moves go to
        // onTouchEvent. The return value is the gate flag, so interception follows
        // setMovingOutEnable.
        switch (from) {
            case MotionEvent.ACTION_CANCEL:
                recycleDownEvent();
                break;

            case MotionEvent.ACTION_DOWN:
                recycleDownEvent();
                mDownEvent = MotionEvent.obtain(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchEvent(event, MotionEvent.ACTION_MOVE);
                break;

            case MotionEvent.ACTION_UP:
                recycleDownEvent();
                break;
            default:
                break;
        }
        return mIsMovingOutEnable;
    }

    private void recycleDownEvent() {
        if (mDownEvent != null) {
            mDownEvent.recycle();
            mDownEvent = null;
        }
    }

    /**
     * hiboard onTouchEvent
     *
     * @param event
     *            event
     * @param from
     *            from
     * @return boolean
     */
    public boolean onTouchEvent(MotionEvent event, int from) {
        // With the gate closed nothing is forwarded; only down and up are logged, so moves do not
        // flood the log.
        if (!mIsMovingOutEnable) {
            if (from == MotionEvent.ACTION_DOWN || from == MotionEvent.ACTION_UP) {
                Logger.info(TAG, "onTouchEvent(), mIsMovingOutEnable is false");
            }
            return false;
        }
        // only handle the event while scrolling to hiboard
        if(!HwSpringAnimationManager.getInstance().isScrollToHiBoard()){
            return false;
        }
        // Masking drops the pointer index bits; for example a second finger down arrives as
        // 0x0105, and 0x0105 & 0xff is 5, which is ACTION_POINTER_DOWN.
        switch (from & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger stops move forwarding until the gesture ends.
                setBoardScroling(true);
                break;
            case MotionEvent.ACTION_DOWN:
                if (!mIsStartScroll) {
                    mNegativeScreenClient.startScroll(event);
                    mIsStartScroll = true;
                    Logger.info(TAG, "hiboard down action, mNegativeScreenClient=" + mNegativeScreenClient);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Logger.info(TAG, String.format(Locale.ENGLISH, "hiboard end action:%s", MotionEvent.actionToString(event.getAction())));
                // Closing the gate here means later events return false until
                // setMovingOutEnable(true) is called again.
                mIsMovingOutEnable = false;
                setBoardScroling(false);
                if (mIsStartScroll) {
                    mNegativeScreenClient.endScroll(event);
                    mIsStartScroll = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsStartScroll && !isInterceptScroll) {
                    mNegativeScreenClient.onScroll(event);
                }
                break;
            default:
                break;
        }
        // Once past both checks, every action is reported as consumed, including those the switch
        // ignores.
        return true;
    }

    @Override
    public void resetTouchEvent(MotionEvent event) {
        // ends a pending scroll when the gesture is released or cancelled
        int action = event.getAction();
        // Repeats the end steps of onTouchEvent for up or cancel events that do not pass through
        // it. The raw getAction value is compared, so only exact up or cancel codes match.
        if (mIsMovingOutEnable && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            Logger.info(TAG, "resetTouchEvent");
            if (mIsStartScroll) {
                mNegativeScreenClient.endScroll(event);
                mIsStartScroll = false;
            }
            mIsMovingOutEnable = false;
            setBoardScroling(false);
        }
    }

    public void removeOpenOverlayMessage() {
        mNegativeScreenClient.removeOpenOverlayMessage();
    }

    public void openOverlay(boolean isOpenKeyboard, Bundle bundle) {
        mNegativeScreenClient.openOverlay(isOpenKeyboard, bundle);
    }

    /**
     * close hiboard
     *
     * @param closeHiboardReason
     *            reason to close hiboard
     * @param isKeyboardOpen
     *            if keyboard is open
     */
    public void closeOverlay(int closeHiboardReason, boolean isKeyboardOpen) {
        mNegativeScreenClient.closeOverlay(closeHiboardReason, isKeyboardOpen);
    }

    /**
     * invoke the function defined by Hiboard
     *
     * @param type
     *            type
     * @param bundle
     *            bundle
     */
    public void invoke(int type, Bundle bundle) {
        mNegativeScreenClient.invoke(type, bundle);
    }

    public boolean isHiboardConnected() {
        // A dummy client reports connected, so callers do not try to reconnect it.
        if (mNegativeScreenClient instanceof HiBoardClient) {
            return ((HiBoardClient)mNegativeScreenClient).isConnected();
        }
        return true;
    }

    public void reconnectIfNeed(boolean isReConnect){
        // Reconnection is done only by a real HiBoardClient; for the dummy it only logs.
        if (!(mNegativeScreenClient instanceof HiBoardClient)) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "reconnectIfNeed NegativeScreenClient=%s", mNegativeScreenClient));
            return;
        }
        ((HiBoardClient)mNegativeScreenClient).reconnectIfNeed(isReConnect);
    }

    public void resetIsResidentMemory(boolean isResidentMemory){
        if (mNegativeScreenClient instanceof HiBoardClient) {
            ((HiBoardClient)mNegativeScreenClient).resetIsResidentMemory(isResidentMemory);
        }
    }

    public void updateLastTimeOfUseHiBoard(){
        if (mNegativeScreenClient instanceof HiBoardClient) {
            ((HiBoardClient)mNegativeScreenClient).updateLastTimeOfUseHiBoard();
        }
    }

    @Override
    public void refreshUi(boolean reBind) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "refreshUi=%b", reBind));
        final Handler handler = IntelligentManager.getInteractionHandler();
        // The client is always built on the interaction handler's thread: inline when already on
        // that looper, otherwise posted to it.
        if (Looper.myLooper() == handler.getLooper()) {
            initNegativeScreenClient();
        } else {
            handler.post(() -> initNegativeScreenClient());
        }
    }

    private void initNegativeScreenClient() {
        // A real client is destroyed before it is replaced; a dummy needs no teardown.
        if (!(mNegativeScreenClient instanceof NegativeScreenClientDummy)) {
            mNegativeScreenClient.onDestroy();
        }
        HiBoardClientCallBack callBack = new HiBoardClientCallBack(Launcher.getLauncher(), true);
        mNegativeScreenClient = new HiBoardClient(Launcher.getLauncher(), callBack);
    }

    /**
     * The user chose another minus-one screen in the settings: the current client is dropped and
     * a new one is built on the interaction thread.
     */
    public void onPreferenceChanged(int negativeScreenType) {
        if (negativeScreenType == com.huawei.android.launcher.Settings.getNegativeScreenType()) {
            return;
        }
        Logger.info(TAG, "onPreferenceChanged, negative screen type=" + negativeScreenType);
        // release runs at once on the caller's thread, while the new client is built later when
        // refreshUi posts.
        release();
        refreshUi(true);
    }

    public void resetDragLayerState(String pkgName) {
        mNegativeScreenClient.resetDragLayerState(pkgName);
    }

    public static boolean isHiboardApkInstalled() {
        return sIsHiboardApkInstalled;
    }

    @Override
    public void addSwitchChangeListener(IntelligentManager.SwitchChangeListener listener) {
        // Only one listener is kept; each call replaces the previous one.
        this.mSwitchChangeListener = listener;
    }

    public NegativeScreenClient getClient() {
        return mNegativeScreenClient;
    }

    /**
     * isApkEnabled
     *
     * @return true if enabled, otherwise return false.
     */
    public boolean isApkEnabled() {
        return mIsHiboardApkEnabled;
    }

    /**
     * isApkExisted
     *
     * @return true if existed, otherwise return false.
     */
    public boolean isApkExisted() {
        return sIsHiboardApkInstalled;
    }

    /**
     * Set by a pointer-down in onTouchEvent and cleared when the gesture ends in onTouchEvent or
     * resetTouchEvent.
     */
    public void setBoardScroling(boolean inScroll) {
        isInterceptScroll = inScroll;
    }

    public boolean setMovingOutEnable(boolean enabled) {
        // Returns the value it was given, so a caller can use the call in a condition.
        mIsMovingOutEnable = enabled;
        return enabled;
    }
}
