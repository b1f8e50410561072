/*
 * Watches one display and the app configuration for a change in font scale, density or display
 * size, and passes the callback to the main executor when one is seen. The constructor registers
 * this object both as a receiver for configuration-change broadcasts and as a DefaultDisplay
 * listener. notifyChange, reached from either path, removes both registrations, so the callback
 * runs at most once.
 */
package com.huawei.android.launcher.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Point;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;
import java.util.function.Consumer;

/**
 * Snapshots font scale, density and display sizes at construction. Then it runs the callback once,
 * on the first difference from that snapshot, and stops listening.
 */
public class ConfigMonitor extends BroadcastReceiver implements DefaultDisplay.DisplayInfoChangeListener {

    private final Context mContext;
    private final float mFontScale;
    private final int mDensity;
    private final Point mRealSize;
    private final Point mSmallestSize;
    private final Point mLargestSize;
    private final int mDisplayId;
    /**
     * Scratch points refilled on every display event, so the comparison allocates nothing.
     */
    private final Point mTmpDisplaySize = new Point();
    private final Point mTmpLargestDisplaySize = new Point();
    /**
     * Non-null until the first change; notifyChange clears it to mark the monitor as finished.
     */
    private Consumer<Context> mCallback;

    public ConfigMonitor(Context context, Consumer<Context> callback) {
        // A null context falls back to Launcher.getLauncher(); that same context is used later to
        // unregister.
        if (context == null) {
            mContext = Launcher.getLauncher();

        } else {
            mContext = context;
        }

        Configuration configuration = mContext.getResources().getConfiguration();
        mFontScale = configuration.fontScale;
        mDensity = configuration.densityDpi;

        DefaultDisplay defaultDisplay = DefaultDisplay.INSTANCE.get(mContext);
        defaultDisplay.addChangeListener(this);

        DefaultDisplay.Info displayInfo = defaultDisplay.getInfo();
        mDisplayId = displayInfo.getId();
        mRealSize = new Point();
        displayInfo.getRealSize(mRealSize);
        mSmallestSize = new Point();
        displayInfo.getSmallestSize(mSmallestSize);
        mLargestSize = new Point();
        displayInfo.getLargestSize(mLargestSize);

        mCallback = callback;
        mContext.registerReceiver(this, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            Logger.warn("ConfigMonitor ", "onReceive. Null context.");
            return;
        }

        Configuration configuration = context.getResources().getConfiguration();
        // Only font scale and density are compared; other configuration changes, such as
        // orientation or locale, do not trigger here.
        if (mFontScale != configuration.fontScale || mDensity != configuration.densityDpi) {
            Logger.dbg("ConfigMonitor ", "Configuration changed.");
            notifyChange();
        }
    }

    @Override
    public void onDisplayInfoChanged(DefaultDisplay.Info info, int flags) {
        if (info == null) {
            return;
        }

        if (info.getId() != mDisplayId) {
            return;
        }

        info.getRealSize(mTmpDisplaySize);
        // A swapped width and height counts as the same size, so rotation alone does not trigger:
        // a 1080x2340 snapshot matches a 2340x1080 report.
        if (!mRealSize.equals(mTmpDisplaySize) && !mRealSize.equals(mTmpDisplaySize.y, mTmpDisplaySize.x)) {
            Logger.info("ConfigMonitor ", String.format(Locale.ENGLISH, "Display size changed from %s to %s", mRealSize, mTmpDisplaySize));
            notifyChange();
            return;
        }

        // Smallest and largest sizes must match exactly, with no swap allowed; mTmpDisplaySize is
        // reused here for the smallest size.
        info.getSmallestSize(mTmpDisplaySize);
        info.getLargestSize(mTmpLargestDisplaySize);
        if (!mSmallestSize.equals(mTmpDisplaySize) || !mLargestSize.equals(mTmpLargestDisplaySize)) {
            Logger.info("ConfigMonitor ", String.format(Locale.ENGLISH, "Available size changed from [%s, %s] to [%s, %s]", mSmallestSize, mLargestSize, mTmpDisplaySize,
                    mTmpLargestDisplaySize));
            notifyChange();
        }
    }

    /**
     * Synchronized, with the callback read into a local and the field cleared first, so of several
     * triggers only the first runs it; both registrations are removed before the callback is
     * posted with mContext.
     */
    private synchronized void notifyChange() {
        Consumer<Context> callback = mCallback;
        if (callback != null) {
            mCallback = null;
            mContext.unregisterReceiver(this);
            DefaultDisplay.INSTANCE.get(mContext).removeChangeListener(this);
            Executors.MAIN_EXECUTOR.execute(() -> callback.accept(mContext));
        }
    }
}
