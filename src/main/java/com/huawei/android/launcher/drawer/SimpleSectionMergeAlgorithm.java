package com.huawei.android.launcher.drawer;

/**
 * A small section continues the row of the section before while the row still has room for at
 * least a few of its apps, up to a number of merges per row; otherwise it starts a new row.
 */
public class SimpleSectionMergeAlgorithm implements AlphabeticalAppsList.MergeAlgorithm {
    private final int mMinAppsPerRow;
    private final int mMinRowsInMergedSection;
    private final int mMaxAllowableMerges;

    /**
     * @param minAppsPerRow a row is filled by merging only while it holds fewer apps than this
     * @param minRowsInMergedSection sections of at least this many rows always start a new row
     * @param maxAllowableMerges sections merged into one row at most
     */
    public SimpleSectionMergeAlgorithm(int minAppsPerRow, int minRowsInMergedSection, int maxAllowableMerges) {
        mMinAppsPerRow = minAppsPerRow;
        mMinRowsInMergedSection = minRowsInMergedSection;
        mMaxAllowableMerges = maxAllowableMerges;
    }

    @Override
    public boolean continueMerging(int appsInRow, int sectionAppCount, int numAppsPerRow, int mergeCount) {
        int sectionRows = (int) Math.ceil((float) sectionAppCount / numAppsPerRow);
        return appsInRow < mMinAppsPerRow && sectionRows < mMinRowsInMergedSection
                && mergeCount < mMaxAllowableMerges;
    }
}
