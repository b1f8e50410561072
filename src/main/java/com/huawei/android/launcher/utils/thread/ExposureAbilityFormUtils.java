package com.huawei.android.launcher.utils.thread;

import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Exposure statistics of the ability form (service card) on the home screen: counts the cards that
 * are added and removed, and restarts the exposure records of every visible card.
 */
public class ExposureAbilityFormUtils {
    private static final String TAG = "ExposureAbilityFormUtils";
    private static final ExposureAbilityFormUtils INSTANCE = new ExposureAbilityFormUtils();

    private final AtomicInteger mFaCardCount = new AtomicInteger();

    public static ExposureAbilityFormUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Records a card added to or removed from the home screen.
     *
     * @param isAdded true when a card was added, false when one was removed
     */
    public void recordFaCard(boolean isAdded) {
        int count = isAdded ? mFaCardCount.incrementAndGet()
                : mFaCardCount.updateAndGet(value -> Math.max(0, value - 1));
        Logger.info(TAG, "recordFaCard added:" + isAdded + " count:" + count);
    }

    /**
     * Ends the open exposure records and starts new ones for every visible card.
     */
    public void reportAllExposureAbilityForm() {
        Logger.info(TAG, "reportAllExposureAbilityForm count:" + mFaCardCount.get());
        EventDataRecorder.getInstance().recordExposeOnPage();
    }
}
