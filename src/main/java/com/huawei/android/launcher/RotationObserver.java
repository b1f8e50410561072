/*
 * Keeps the launcher's activity orientation in step with two settings: the system
 * accelerometer-rotation switch and the global "launcher_rotation" value. registerObserver
 * subscribes this observer to both setting URIs. onChange drops null URIs and drops every change
 * while RotationLockUtil reports no rotation lock is needed. Otherwise it posts one message per
 * recognised URI to RotationHandler, which looks up the current Launcher and calls
 * setLastActivityOrientation. Both handlers use the Looper of the thread that constructs the
 * observer, so that thread must have one.
 */
package com.huawei.android.launcher;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.launcher.graphics.RotationHelper;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.DeviceUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ui.RotationLockUtil;

import java.util.Locale;

/**
 * 监听系统旋转锁配置的控制类, 每次变化进行切换Launcher方向操作
 */
public class RotationObserver extends ContentObserver {

    /**
     * Created with the constructing thread's Looper. Posting to it moves the orientation work out
     * of onChange and runs it one message at a time in arrival order.
     */
    private RotationHandler mHandler = new RotationHandler();

    private static class RotationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Each case fetches the Launcher again when it runs and quietly does nothing if there
            // is none, so a change that arrives with no Launcher is not kept for later.
            switch (msg.what) {
                case MSG_ACCELEROMETER_CHANGED:
                    Logger.info(TAG, "MSG_ACCELEROMETER_CHANGED");
                    Launcher launcher = Launcher.getLauncher();
                    if (launcher == null) {
                        return;
                    }
                    //系统旋转按钮未打开
                    if (!Settings.getOrientationEnabled()) {
                        // This Settings is the launcher package's own class, not
                        // android.provider.Settings, which the file always writes out in full.
                        // With that option off, portrait is forced no matter what the system
                        // switch says.
                        launcher.setLastActivityOrientation(Configuration.ORIENTATION_PORTRAIT);
                    } else {
                        //手机解锁状态才允许旋转
                        if (RoPropConstant.IS_TABLET
                                && DeviceUtils.isKeyguardLocked(launcher.getBaseContext())) {
                            Logger.info(TAG, "isKeyguardLocked = true");
                            // On a tablet behind the keyguard the orientation is left as it was.
                            // Nothing here retries it, so it is updated only when one of the
                            // observed settings changes again.
                            break;
                        }
                        if (RotationHelper.isSystemAutoRotatable(launcher.getContentResolver())) {
                            // Unspecified hands the choice back to the system while auto-rotate is
                            // on.
                            launcher.setLastActivityOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        } else {
                            // With auto-rotate off, the orientation shown now is kept as the
                            // launcher's orientation and also saved through RotationHelper.
                            int currOrientation = DisplayRotationListener.getCurrentActivityInfoOrientation();
                            Logger.info(TAG, String.format(Locale.ENGLISH,
                                    "getCurrentActivityInfoOrientation:%d", currOrientation));
                            launcher.setLastActivityOrientation(currOrientation);
                            RotationHelper.saveLauncherOrientation(launcher, currOrientation);
                        }
                    }
                    break;
                case MSG_LAUNCHER_CHANGED:
                    Launcher launcher2 = Launcher.getLauncher();
                    if (launcher2 == null) {
                        return;
                    }
                    // -1 is the default when the global key is absent. Any negative value is
                    // treated as "no launcher rotation set".
                    int launcherRotation = android.provider.Settings.Global.getInt(launcher2
                            .getContentResolver(), "launcher_rotation", -1);

                    if (launcherRotation >= 0) {
                        // Turns the stored rotation value into an ActivityInfo orientation
                        // constant. Only values of zero or above get here.
                        int launcherOrientation = RotationHelper
                                .rotationToActivityOrientation(launcherRotation);
                        launcher2.setLastActivityOrientation(launcherOrientation);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public RotationObserver() {
        // onChange callbacks are delivered on this Handler's Looper. new Handler() throws if the
        // constructing thread has no Looper.
        super(new Handler());
    }

    /**
     * regist a ContentObserver for system rotation
     */
    public void registerObserver(final boolean notifyForDescendents) {
        Logger.dbg(TAG, "registerObserver");
        final ContentResolver contentResolver = LauncherApplication.getActiveInstance().getContentResolver();
        // Both URIs are registered on this one observer with the same notifyForDescendents flag,
        // and onChange tells them apart by comparing URIs.
        ContentObserverUtil.registerContentObserver(contentResolver,
                android.provider.Settings.System.getUriFor(android.provider.Settings.System.ACCELEROMETER_ROTATION),
                notifyForDescendents, this);
        ContentObserverUtil.registerContentObserver(contentResolver,
                android.provider.Settings.Global.getUriFor("launcher_rotation"), notifyForDescendents, this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // The two-argument onChange can be called with a null URI, and then the observer cannot
        // tell which setting changed.
        if (uri == null) {
            Logger.err(TAG, "onChange, uri is null.");
            return;
        }
        // While this check is true, every change to either setting is ignored and the current
        // orientation stays as it is.
        if (RotationLockUtil.isNoNeedRotationLock()) {
            Logger.dbg(TAG, "no Need Rotation Lock.");
            return;
        }
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "onChange, uri: %s", uri));
        // system rotation
        if (uri.compareTo(android.provider.Settings.System.getUriFor(
                android.provider.Settings.System.ACCELEROMETER_ROTATION)) == 0) {
            mHandler.sendEmptyMessage(RotationObserver.MSG_ACCELEROMETER_CHANGED);
        // Launcher rotation
        } else if (uri.compareTo(android.provider.Settings.Global.getUriFor("launcher_rotation")) == 0) {
            mHandler.sendEmptyMessage(RotationObserver.MSG_LAUNCHER_CHANGED);
        // unknown
        } else {
            // Only reachable if this observer is registered for some other URI, or if descendant
            // URIs are delivered.
            Logger.err(TAG, String.format(Locale.ENGLISH, "onChange, unknown uri: %s", uri));
        }
    }

    // message for rotating screen
    private static final int MSG_ACCELEROMETER_CHANGED = 100;

    // message for rotating Launcher
    private static final int MSG_LAUNCHER_CHANGED = 101;

    private static final String TAG = "RotationObserver";

}
