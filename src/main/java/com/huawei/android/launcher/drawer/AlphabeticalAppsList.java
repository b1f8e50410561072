package com.huawei.android.launcher.drawer;

import android.content.ComponentName;
import android.content.Context;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.utils.comparator.AppNameComparator;
import com.huawei.android.launcher.alphaindex.SectionLocaleUtils;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drawer's apps in A-Z order (by their index letters, then by name), grouped into sections by their first letter, and the grid rows
 * they make: a section starts a new row unless the merge algorithm lets it continue the row of
 * the section before. A search filter shows only the matching apps, in the search's order.
 */
public class AlphabeticalAppsList {
    private final Context mContext;
    private final boolean mIsUsingTabs;
    private final boolean mIsWork;
    private final List<ShortcutInfo> mApps = new ArrayList<>();
    private final List<AdapterItem> mAdapterItems = new ArrayList<>();
    private final List<String> mSectionNames = new ArrayList<>();
    private List<ComponentKey> mSearchResults;
    private AllAppsGridAdapter mAdapter;
    private MergeAlgorithm mMergeAlgorithm = new FullMergeAlgorithm();
    private int mNumAppsPerRow = 1;

    /**
     * Decides whether a section continues the row of the section before it.
     */
    public interface MergeAlgorithm {
        /**
         * @param appsInRow apps already in the row where the section would continue
         * @param sectionAppCount apps of the section to merge
         * @param mergeCount sections merged into this row so far
         */
        boolean continueMerging(int appsInRow, int sectionAppCount, int numAppsPerRow, int mergeCount);
    }

    /**
     * One cell of the grid: an app and its place.
     */
    public static class AdapterItem {
        public final ShortcutInfo appInfo;
        public final String sectionName;
        public final int rowIndex;
        public final int rowAppIndex;

        /**
         * Whether the row ends after this app (the next section starts a new row).
         */
        public boolean isLastInRow;

        AdapterItem(ShortcutInfo appInfo, String sectionName, int rowIndex, int rowAppIndex) {
            this.appInfo = appInfo;
            this.sectionName = sectionName;
            this.rowIndex = rowIndex;
            this.rowAppIndex = rowAppIndex;
        }
    }

    public AlphabeticalAppsList(Context context, boolean isUsingTabs, boolean isWork) {
        mContext = context;
        mIsUsingTabs = isUsingTabs;
        mIsWork = isWork;
    }

    public void setAdapter(AllAppsGridAdapter adapter) {
        mAdapter = adapter;
    }

    public void setNumAppsPerRow(int numAppsPerRow, MergeAlgorithm mergeAlgorithm) {
        mNumAppsPerRow = Math.max(1, numAppsPerRow);
        mMergeAlgorithm = mergeAlgorithm;
        onAppsUpdated();
    }

    public void setApps(List<ShortcutInfo> apps) {
        mApps.clear();
        mApps.addAll(apps);
        AppNameComparator byLetter = new AppNameComparator();
        Collections.sort(mApps, (first, second) -> byLetter.compare(title(first), title(second)));
        onAppsUpdated();
    }

    /**
     * Shows only the given apps, in the given order; null shows all apps again.
     */
    public void setOrderedFilter(List<ComponentKey> searchResults) {
        mSearchResults = searchResults;
        onAppsUpdated();
    }

    public boolean hasFilter() {
        return mSearchResults != null;
    }

    public boolean hasNoFilteredResults() {
        return mSearchResults != null && mAdapterItems.isEmpty();
    }

    /**
     * All apps of this list, in A-Z order, whatever the filter.
     */
    public List<ShortcutInfo> getApps() {
        return mApps;
    }

    public List<AdapterItem> getAdapterItems() {
        return mAdapterItems;
    }

    /**
     * The section names in order, one per section that has apps.
     */
    public List<String> getSectionNames() {
        return mSectionNames;
    }

    public boolean isWork() {
        return mIsWork;
    }

    /**
     * Rebuilds the grid cells from the apps, the filter and the row width.
     */
    public void onAppsUpdated() {
        mAdapterItems.clear();
        mSectionNames.clear();
        List<ShortcutInfo> shown = getShownApps();
        SectionLocaleUtils sections = SectionLocaleUtils.getInstance();
        int row = -1;
        int column = mNumAppsPerRow;
        int mergeCount = 0;
        int start = 0;
        while (start < shown.size()) {
            String section = hasFilter() ? "" : sections.getLabel(title(shown.get(start)));
            int end = start + 1;
            while (end < shown.size() && !hasFilter() && section.equals(sections.getLabel(title(shown.get(end))))) {
                end++;
            }
            mSectionNames.add(section);
            boolean merge = column < mNumAppsPerRow
                    && mMergeAlgorithm.continueMerging(column, end - start, mNumAppsPerRow, mergeCount);
            if (!merge) {
                if (!mAdapterItems.isEmpty()) {
                    mAdapterItems.get(mAdapterItems.size() - 1).isLastInRow = true;
                }
                column = mNumAppsPerRow;
                mergeCount = 0;
            } else {
                mergeCount++;
            }
            for (int i = start; i < end; i++) {
                if (column >= mNumAppsPerRow) {
                    row++;
                    column = 0;
                }
                mAdapterItems.add(new AdapterItem(shown.get(i), section, row, column++));
            }
            start = end;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private List<ShortcutInfo> getShownApps() {
        if (mSearchResults == null) {
            return mApps;
        }
        Map<ComponentKey, ShortcutInfo> appsByKey = new HashMap<>();
        for (ShortcutInfo app : mApps) {
            ComponentName component = app.getTargetComponent();
            if (component != null) {
                appsByKey.put(new ComponentKey(component, app.getUser().getUser()), app);
            }
        }
        List<ShortcutInfo> shown = new ArrayList<>(mSearchResults.size());
        for (ComponentKey key : mSearchResults) {
            ShortcutInfo app = appsByKey.get(key);
            if (app != null) {
                shown.add(app);
            }
        }
        return shown;
    }

    private static String title(ShortcutInfo app) {
        return app.getTitle() == null ? "" : app.getTitle().toString();
    }
}
