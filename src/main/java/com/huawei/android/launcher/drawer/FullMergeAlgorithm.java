package com.huawei.android.launcher.drawer;

/**
 * Every section continues the row of the one before: the apps fill the grid without gaps.
 */
public class FullMergeAlgorithm implements AlphabeticalAppsList.MergeAlgorithm {
    @Override
    public boolean continueMerging(int appsInRow, int sectionAppCount, int numAppsPerRow, int mergeCount) {
        return true;
    }
}
