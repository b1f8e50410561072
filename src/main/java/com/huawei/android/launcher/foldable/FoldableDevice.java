package com.huawei.android.launcher.foldable;

/**
 * interface to distinguish outward fold and inward fold devices
 *
 */
public interface FoldableDevice {
    /**
     * get folding screen's full width
     * @param height the folding screen's current form height
     * @return the full screen width when folding screen is folded
     */
    int getFoldWidth(int height);

    /**
     * get folding screen's full height
     * @param height the folding screen's current form height
     * @return the full screen height when folding screen is folded
     */
    int getFoldHeight(int height);

    /**
     * get folding screen's logical width
     * @param height the folding screen form height
     * @return the full screen logical width.
     * When folding screen is folded, it may be divided into two logical regions to show two applications
     * But it still can be regarded as one region to show one full screen application
     */
    int getLogicalFoldWidth(int height);
}
