/*
 * Watches four trust space settings and turns each change into a message for a private handler,
 * which calls the matching PcTrustSpaceAppManager method. registerUpdaterObserver must run with
 * true before any change is delivered, and its flag is passed unchanged to ContentObserverUtil for
 * every URI. Three keys post their message at once. The switch key posts a delayed close only when
 * the switch reads as off. Each post first drops any pending message with the same code, so a
 * burst of changes is handled once.
 */
package com.huawei.android.launcher.productive;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.utils.ContentObserverUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * Observes the trust space settings and forwards changes to PcTrustSpaceAppManager.
 */
public class PcTrustSpaceStateObserver extends ContentObserver {
    /**
     * Message codes are 100 for close, 101 for status, 102 for badge status and 103 for the
     * supported apps list; any other code is ignored.
     */
    private final TsHandler mUpdate = new TsHandler();

    /**
     * construction
     */
    public PcTrustSpaceStateObserver() {
        // The no-argument Handler binds to the looper of the constructing thread, so onChange runs
        // on that thread.
        super(new Handler());
    }

    /**
     * register Observer
     *
     * @param bRegister boolean
     */
    public void registerUpdaterObserver(boolean bRegister) {
        // All four registrations share one content resolver and one flag, so they are always added
        // or removed together.
        ContentResolver cr = ((Application) LauncherApplication.
            getActiveInstance()).getContentResolver();

        ContentObserverUtil.registerContentObserver(cr, Settings.System.getUriFor("trust_space_switch"),
            bRegister, this);
        ContentObserverUtil.registerContentObserver(cr, Settings.Secure.getUriFor("is_trustspace_enabled"),
            bRegister, this);
        ContentObserverUtil.registerContentObserver(cr, Settings.Secure.getUriFor("trust_secure_hint_enable"),
            bRegister, this);
        ContentObserverUtil.registerContentObserver(cr, Settings.Secure.getUriFor("trust_space_supported_apps"),
            bRegister, this);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        if (uri == null) {
            Logger.err("PcTrustSpaceStateObserver", "uri is null");
            return;
        }
        // The incoming URI is matched exactly against each watched URI; a URI that matches none of
        // them is only logged.
        if (uri.compareTo(Settings.System.getUriFor("trust_space_switch")) == 0) {
            Logger.info("PcTrustSpaceStateObserver", "KEY_TRUST_SPACE_SWITCH status is change");
            // Unlike the other keys, the switch key reads the current value before deciding
            // whether to post anything.
            uriKeyTrustSpaceSwitchCase();
        } else if (uri.compareTo(Settings.Secure.getUriFor("is_trustspace_enabled")) == 0) {
            Logger.info("PcTrustSpaceStateObserver", "KEY_TRUST_SPACE_STATUS status is change");
            uriSendMsg(101);
        } else if (uri.compareTo(Settings.Secure.getUriFor("trust_secure_hint_enable")) == 0) {
            Logger.info("PcTrustSpaceStateObserver", "TRUSTSPACE_BADGE_STATUS_CHANGE status is changed");
            uriSendMsg(102);
        } else if (uri.compareTo(Settings.Secure.getUriFor("trust_space_supported_apps")) == 0) {
            Logger.info("PcTrustSpaceStateObserver", "KEY_TRUST_SPACE_UNPROTECED_APPS status is changed");
            uriSendMsg(103);
        } else {
            Logger.err("PcTrustSpaceStateObserver", "uri is error");
        }
    }

    private void uriSendMsg(int state) {
        // Dropping a pending message before sending means several quick changes of one key lead to
        // a single manager call.
        mUpdate.removeMessages(state);
        mUpdate.sendEmptyMessage(state);
    }

    private void uriKeyTrustSpaceSwitchCase() {
        // The resolver comes from the launcher activity's application context, so PcHomeLauncher
        // must already be set when the switch changes.
        Context context = ((Activity) PcHomeLauncher.getLauncher()).getApplicationContext();
        final ContentResolver cr = context.getContentResolver();
        // A missing setting defaults to 0 and counts as off. For example, a change to 1 posts
        // nothing, while a change to 0 posts code 100.
        if (Settings.System.getInt(cr, "trust_space_switch", 0) == 0) {
            mUpdate.removeMessages(100);
            // Removing the pending close restarts the 200 ms delay, so switching off twice within
            // 200 ms closes the trust space once.
            mUpdate.sendEmptyMessageDelayed(100, 200L);
            Logger.dbg("PcTrustSpaceStateObserver", "Observer: Close TrustSpace.");
        }
    }

    private static class TsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    PcTrustSpaceAppManager.getInstance().closeTrustSpace();
                    break;
                case 101:
                    PcTrustSpaceAppManager.getInstance().setTrustSpaceStatus();
                    break;
                case 102:
                    PcTrustSpaceAppManager.getInstance().setTrustSpaceBadgeStatus();
                    break;
                case 103:
                    PcTrustSpaceAppManager.getInstance().loadSupportedApps();
                    break;
                default:
                    break;
            }
        };
    }
}
