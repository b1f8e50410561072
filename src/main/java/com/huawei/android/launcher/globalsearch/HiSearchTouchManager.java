/*
 * Process-wide singleton that holds the bound touch service, the last touch event and two settings
 * read from the manifest meta-data of the "com.huawei.search" package. HiSearchTouchService sets
 * and clears itself here on bind and destroy, and transferTouchEvent forwards touch data to it
 * only while one is set. updateMetaData fills the two volatile settings on a pool thread, so
 * getRevealDelayTime and isHiSearchSupportFollow return their defaults (250 and false) until that
 * task has run.
 */
package com.huawei.android.launcher.globalsearch;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

/**
 * Find the reveal delay time and status of hiSearch.
 *
 */
public class HiSearchTouchManager {
    /**
     * Guards only the lazy creation in getInstance.
     */
    private static final Object LOCK = new Object();

    /**
     * Volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile HiSearchTouchManager sInstance;

    private HiSearchTouchService mHiSearchTouchService;

    /**
     * Served to the remote side through getLastEvent and written only through setLastEv; it stays
     * null until that setter is called.
     */
    private TouchServiceEvent mLastEv;

    private volatile boolean mIsHiSearchSupportFollow;

    /**
     * Default used when the meta-data has no readable revealDelay value.
     */
    private volatile long mRevealDelayTime = 250L;

    private HiSearchTouchManager() {

    }

    /**
     * Get hiSearchTouchManager's singleton instance.
     *
     * @return hiSearchTouchManager's singleton instance.
     */
    public static HiSearchTouchManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check stops two racing threads from each creating one.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    sInstance = new HiSearchTouchManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Transfer touch events to hiSearch.
     *
     * @param event touch event
     */
    public void transferTouchEvent(MotionEvent event) {
        // Events are dropped while no service is bound; only x, y and the masked action cross to
        // the service.
        if (mHiSearchTouchService != null) {
            mHiSearchTouchService.transferTouchEvent(event.getX(), event.getY(), event.getActionMasked());
        }
    }

    /**
     * To get HiSearch's metaData relate to
     * {@link HiSearchTouchManager#mIsHiSearchSupportFollow} and {@link HiSearchTouchManager#mRevealDelayTime}.
     *
     * @param context context
     */
    public void updateMetaData(Context context) {
        // Runs on a pool thread, so the fields change some time after this call returns.
        ThreadPoolManager.executeRunnable(() -> {
            PackageManagerHelper.getPackageInfo(context.getPackageManager(), "com.huawei.search",
                    PackageManager.GET_META_DATA)
                .ifPresent(packageInfo -> {
                    Bundle metaData = packageInfo.applicationInfo.metaData;

                    // Without meta-data both settings keep their current values, and the log below
                    // still prints them.
                    if (metaData != null) {
                        mIsHiSearchSupportFollow = metaData.getBoolean("supportFollowHand", false);
                        updateRevealDelay(metaData);
                    }

                    Logger.info("HiSearchTouchManager",
                            "update mIsHiSearchSupportFollow: " + mIsHiSearchSupportFollow
                                    + " mRevealDelayTime: " + mRevealDelayTime);
                });
        }, "HiSearchTouchManager.updateMetaData");

    }

    private void updateRevealDelay(Bundle metaData) {
        if (metaData == null) {
            Logger.warn("updateRevealDelay failed, metaData is null");
            return;
        }
        try {
            // The value is a letter prefix plus a number; the first character is dropped and the
            // rest parsed, so "L300" gives 300 and an absent key gives "L250", which is 250.
            final String delayText = metaData.getString("revealDelay", "L250");
            // A one-character value such as "L" would leave nothing to parse, so it is rejected
            // here.
            if (TextUtils.isEmpty(delayText) || delayText.length() <= 1) {
                Logger.warn("parse revealDelay failed, delayText too short");
                return;
            }
            mRevealDelayTime = Long.parseLong(metaData.getString("revealDelay", "L250")
                    .substring(1));
        } catch (NumberFormatException e) {
            Logger.warn("parse revealDelay failed, wrong format");
        }
    }

    /**
     * Called when hiSearch's window shown.
     */
    public void onHiSearchShown() {
    }

    public void setHiSearchTouchService(HiSearchTouchService hiSearchTouchService) {
        mHiSearchTouchService = hiSearchTouchService;
    }

    public TouchServiceEvent getLastEv() {
        return mLastEv;
    }

    public void setLastEv(TouchServiceEvent lastEv) {
        mLastEv = lastEv;
    }

    public long getRevealDelayTime() {
        return mRevealDelayTime;
    }

    public boolean isHiSearchSupportFollow() {
        return mIsHiSearchSupportFollow;
    }
}
