package com.huawei.android.launcher.capsule.data;

/**
 * Capsule screw data of passing progress type
 *
 */
public class CapsuleProgressData extends CapsuleBaseData {
    /**
     * Progress int
     */
    private int mProgress;

    /**
     * Max int
     */
    private int mMax;

    /**
     * Indeterminate boolean
     */
    private boolean mIndeterminate;

    /**
     * Progress Data Constructor
     *
     * @param baseData Capsule basic data
     * @param progress Current progress value
     * @param max Max Value
     * @param indeterminate Loop display
     */
    public CapsuleProgressData(CapsuleBaseData baseData, int progress, int max,
        boolean indeterminate) {
        super(baseData);
        // Progress is capped at max, so progress 120 with max 100 stores 100. There is no lower
        // bound, and negative values pass through.
        this.mProgress = Math.min(progress, max);
        this.mMax = max;
        this.mIndeterminate = indeterminate;
    }

    /**
     * Gets the maximum value of the progress bar.
     *
     * @return Maximum
     */
    public int getMax() {
        return mMax;
    }

    /**
     * Gets the current progress.
     *
     * @return Progress value
     */
    public int getProgress() {
        return mProgress;
    }

    /**
     * Get whether to display as a loop progress.
     *
     * @return boolean Whether it is a cycle
     */
    public boolean isIndeterminate() {
        return mIndeterminate;
    }
}
