/*
 * Listens for package removal, replacement, data-clear and restart broadcasts and makes the held
 * search bar view visible again when the affected package is the search package it checks for.
 * registerReceiver and unregisterReceiver take the receiver to act on as an argument. Both share
 * mRegisterFlag, so each runs only from the opposite state: a second register without an
 * unregister is rejected and logged. The view is supplied once in the constructor and is only ever
 * made visible here, never hidden.
 */
package com.huawei.android.launcher.productive.hisearch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.productive.hisearch.PcSearchBarView;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Broadcast receiver for receiving pc search app change message
 *
 */
public class PcSearchPkgChangeReceiver extends BroadcastReceiver {
    /**
     * View shown again on a matching broadcast; may be null, which onReceive tolerates through
     * Optional.
     */
    private PcSearchBarView mPcSearchBarView;
    /**
     * True only between a successful registerReceiver and the next unregisterReceiver; blocks
     * double registration and unregistering when nothing was registered.
     */
    private boolean mRegisterFlag = false;

    public PcSearchPkgChangeReceiver(PcSearchBarView searchBarView) {
        mPcSearchBarView = searchBarView;
    }

    public void registerReceiver(Context context, PcSearchPkgChangeReceiver searchBarViewReceiver) {
        if (context == null || searchBarViewReceiver == null || mRegisterFlag) {
            Logger.err("PcSearchCloseReceiver", "registerReceiver parameter exception");
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED);
        filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
        // match none of the actions above.
        filter.addDataScheme("package");
        // A null permission accepts any sender, and a null scheduler delivers onReceive on the
        // main thread.
        context.registerReceiver(searchBarViewReceiver, filter, null, null);
        mRegisterFlag = true;
    }

    public void unregisterReceiver(Context context, PcSearchPkgChangeReceiver searchBarViewReceiver) {
        if (context == null || searchBarViewReceiver == null || !mRegisterFlag) {
            Logger.err("PcSearchCloseReceiver", "unregister parameter exception");
            return;
        }
        try {
            context.unregisterReceiver(searchBarViewReceiver);
        } catch (IllegalArgumentException e) {
            Logger.err("PcSearchCloseReceiver", "unregisterReceiver IllegalArgumentException");
        }
        // Cleared even when the platform reported the receiver as not registered, so the flag
        // always ends in the unregistered state.
        mRegisterFlag = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null || intent.getData() == null) {
            Logger.err("PcSearchCloseReceiver", "onReceive parameter exception");
            return;
        }
        // For a "package:" URI the scheme-specific part is the bare package name, e.g.
        // "package:a.b" yields "a.b".
        if (TextUtils.equals(intent.getData().getSchemeSpecificPart(), "com.huawei.search")) {
            if (TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, intent.getAction())
                    || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, intent.getAction())
                    || TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, intent.getAction())
                    || TextUtils.equals(Intent.ACTION_PACKAGE_RESTARTED, intent.getAction())) {
                Logger.info("PcSearchCloseReceiver", "onReceive: PcHomeActivity is finished and show PcSearchBarView");
                Optional.ofNullable(mPcSearchBarView).ifPresent(searchBarView -> searchBarView.setVisibility(View.VISIBLE));
            }
        }
    }
}
