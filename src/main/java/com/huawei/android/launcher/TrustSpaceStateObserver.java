/*
 * Watches several settings keys and turns each change into a message on its own handler, which
 * calls the matching TrustSpaceAppManager or DandelionPatternManager method.
 * registerUpdaterObserver must be called with true for onChange to fire, and with false to stop
 * it; the satellite key is watched only when dandelion support is on. Pending duplicate messages
 * are removed before each send, so a burst of changes leads to one update per kind.
 */
package com.huawei.android.launcher;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * TrustSpaceStateObserver.
 */
public class TrustSpaceStateObserver extends ContentObserver {
    /**
     * Built without a looper argument, so it runs messages on the looper of the thread that
     * creates the observer.
     */
    private static final class TsHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each code calls one singleton manager method; unknown codes are ignored.
            switch (msg.what) {
                case TRUST_SPACE_STATUS_CHANGE:
                    TrustSpaceAppManager.getInstance().setTrustSpaceStatus();
                    break;
                case TRUSTSPACE_BADGE_STATUS_CHANGE:
                    TrustSpaceAppManager.getInstance().setTrustSpaceBadgeStatus();
                    break;
                case TRUST_SPACE_UNPROTECED_APPS_CHANGE:
                    TrustSpaceAppManager.getInstance().loadSupportedApps();
                    break;
                case SATELLITE_MODE:
                    DandelionPatternManager.getInstance().updateSatelliteModeSwitch();
                    break;
                case TRUST_SPACE_SWITCH:
                    TrustSpaceAppManager.getInstance().closeTrustSpace();
                    break;
                default:
                    break;
            }
        }
    }

    private static final String TAG = "TrustSpaceStateObserver";

    /**
     * Message codes 100 to 104, one per watched key; the switch code is the only one sent with a
     * delay.
     */
    private static final int TRUST_SPACE_SWITCH = 100;

    private static final int TRUST_SPACE_STATUS_CHANGE = 101;

    private static final int TRUSTSPACE_BADGE_STATUS_CHANGE = 102;

    private static final int TRUST_SPACE_UNPROTECED_APPS_CHANGE = 103;

    private static final int SATELLITE_MODE = 104;

    private static final String KEY_TRUST_SPACE_SWITCH = "trust_space_switch";

    private static final String KEY_TRUST_SPACE_STATUS = "is_trustspace_enabled";

    private static final String VALUE_SATELLITE_MODE_SWITCH = "satellite_mode_switch";

    private static final String KEY_TRUST_SPACE_UNPROTECED_APPS = "trust_space_supported_apps";

    private static final String KEY_TRUSTSPACE_BADGE_STATUS = "trust_secure_hint_enable";

    /**
     * Separate from the handler passed to super, which only decides the thread where onChange is
     * delivered.
     */
    private final TsHandler mUpdate = new TsHandler();

    public TrustSpaceStateObserver() {
        super(new Handler());
    }

    public void registerUpdaterObserver(boolean register) {
        // The one register flag is passed for every key, so the same call both subscribes and
        // unsubscribes the whole set.
        ContentResolver contentResolver = LauncherApplication.getActiveInstance().getContentResolver();
        ContentObserverUtil.registerContentObserver(contentResolver,
                Settings.System.getUriFor(KEY_TRUST_SPACE_SWITCH), register, this);
        ContentObserverUtil.registerContentObserver(contentResolver,
                Settings.Secure.getUriFor(KEY_TRUST_SPACE_STATUS), register, this);
        ContentObserverUtil.registerContentObserver(contentResolver,
                Settings.Secure.getUriFor(KEY_TRUSTSPACE_BADGE_STATUS), register, this);
        ContentObserverUtil.registerContentObserver(contentResolver,
                Settings.Secure.getUriFor(KEY_TRUST_SPACE_UNPROTECED_APPS), register, this);
        if (DandelionPatternManager.IS_SUPPORT_DANDELION) {
            ContentObserverUtil.registerContentObserver(contentResolver,
                    Settings.Global.getUriFor(VALUE_SATELLITE_MODE_SWITCH), register, this);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        // A change dispatched without a uri cannot be matched to a key, so it is logged and
        // dropped.
        if (uri == null) {
            Logger.err(TAG, "uri is null");
            return;
        }

        if (uri.compareTo(Settings.System.getUriFor(KEY_TRUST_SPACE_SWITCH)) == 0) {
            Logger.info(TAG, "KEY_TRUST_SPACE_SWITCH status is change");
            int trustSpaceSwitch =
                    Settings.System.getInt(LauncherApplication.getActiveInstance().getContentResolver(),
                            KEY_TRUST_SPACE_SWITCH, 0);
            // Only a switch turned off (0, also the default when unset) schedules closing; turning
            // it on does nothing here. The 200 ms delay, with any pending close removed first,
            // means rapid toggles to 0 close the trust space once.
            if (trustSpaceSwitch == 0) {
                mUpdate.removeMessages(TRUST_SPACE_SWITCH);
                mUpdate.sendEmptyMessageDelayed(TRUST_SPACE_SWITCH, 200);
                Logger.dbg(TAG, "Observer: Close TrustSpace.");
            }
        } else if (uri.compareTo(Settings.Secure.getUriFor(KEY_TRUST_SPACE_STATUS)) == 0) {
            Logger.info(TAG, "KEY_TRUST_SPACE_STATUS status is change");
            // Removing any queued message of this kind first keeps at most one pending update per
            // key.
            mUpdate.removeMessages(TRUST_SPACE_STATUS_CHANGE);
            mUpdate.sendEmptyMessage(TRUST_SPACE_STATUS_CHANGE);
        } else if (uri.compareTo(Settings.Secure.getUriFor(KEY_TRUSTSPACE_BADGE_STATUS)) == 0) {
            Logger.info(TAG, "TRUSTSPACE_BADGE_STATUS_CHANGE status is changed");
            mUpdate.removeMessages(TRUSTSPACE_BADGE_STATUS_CHANGE);
            mUpdate.sendEmptyMessage(TRUSTSPACE_BADGE_STATUS_CHANGE);
        } else if (uri.compareTo(Settings.Secure.getUriFor(KEY_TRUST_SPACE_UNPROTECED_APPS)) == 0) {
            Logger.info(TAG, "KEY_TRUST_SPACE_UNPROTECED_APPS status is changed");
            mUpdate.removeMessages(TRUST_SPACE_UNPROTECED_APPS_CHANGE);
            mUpdate.sendEmptyMessage(TRUST_SPACE_UNPROTECED_APPS_CHANGE);
        } else if (uri.compareTo(Settings.Global.getUriFor(VALUE_SATELLITE_MODE_SWITCH)) == 0) {
            Logger.info(TAG, "KEY_TRUST_SPACE_UNPROTECED_APPS status is changed");
            mUpdate.removeMessages(SATELLITE_MODE);
            mUpdate.sendEmptyMessage(SATELLITE_MODE);
        } else {
            // Any other uri is logged as an error and ignored.
            Logger.err(TAG, "uri is error");
        }
    }
}
