/*
 * A merge rule for the all-apps list that keeps merging sections based only on the view type of
 * the section's first app item.
 */
package com.huawei.android.launcher.productive.allapp;

/**
 * Keeps merging while the section's first item has view type 2, 32 or 256.
 */
final class FullMergeAlgorithm implements PcAlphabeticalAppsList.MergeAlgorithm {
    @Override
    public boolean continueMerging(PcAlphabeticalAppsList.SectionInfo section, PcAlphabeticalAppsList.SectionInfo withSection,
            int sectionAppCount, int numAppsPerRow, int mergeCount) {
        // withSection, sectionAppCount, numAppsPerRow and mergeCount are ignored. For example,
        // viewType 32 gives true, while viewType 4 gives false.
        int sectionAppType =  section.firstAppItem.viewType;
        if (sectionAppType == 2 || sectionAppType == 32
                || sectionAppType ==  256) {
            return true;
        }
        return false;
    }
}
