package com.huawei.android.launcher.productive.allapp;

import android.content.ComponentName;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.alphaindex.SectionLocaleUtils;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The apps of the PC desktop's app list, in A-Z order by title and grouped in sections by their
 * first letter, or only those a search found: the items of the grid, the sections that the fast
 * scroller jumps to, and the rows they take. A section continues the row of the one before while
 * the merge algorithm says so.
 */
public class PcAlphabeticalAppsList {
    /** An app's icon. */
    public static final int VIEW_TYPE_ICON = 2;

    private final PcHomeLauncher mLauncher;

    private final List<ShortcutInfo> mApps = new ArrayList<>();

    private final List<AdapterItem> mAdapterItems = new ArrayList<>();

    private final List<FastScrollSectionInfo> mFastScrollerSections = new ArrayList<>();

    private final MergeAlgorithm mMergeAlgorithm = new FullMergeAlgorithm();

    private List<ComponentKey> mSearchResults;

    private PcAllAppsGridAdapter mAdapter;

    private int mNumAppsPerRow = 1;

    /**
     * Decides whether a section continues the row of the section before it.
     */
    public interface MergeAlgorithm {
        boolean continueMerging(SectionInfo section, SectionInfo withSection, int sectionAppCount, int numAppsPerRow,
                int mergeCount);
    }

    /** The apps of one first letter. */
    public static class SectionInfo {
        public int numApps;

        public AdapterItem firstAppItem;
    }

    /** A section as the fast scroller shows it, with the item it jumps to. */
    public static class FastScrollSectionInfo {
        public final String sectionName;

        public AdapterItem fastScrollToItem;

        FastScrollSectionInfo(String sectionName) {
            this.sectionName = sectionName;
        }
    }

    /** One cell of the grid: an app, its section and its place. */
    public static class AdapterItem {
        public int position;

        public int viewType;

        public String sectionName;

        public int rowIndex;

        public int rowAppIndex;

        public ShortcutInfo appInfo;

        public int appIndex;
    }

    public PcAlphabeticalAppsList(PcHomeLauncher launcher, boolean isUsingTabs, boolean verticalScrollbar) {
        mLauncher = launcher;
    }

    public void setAdapter(PcAllAppsGridAdapter adapter) {
        mAdapter = adapter;
    }

    public void setNumAppsPerRow(int numAppsPerRow) {
        mNumAppsPerRow = Math.max(1, numAppsPerRow);
        updateAdapterItems();
    }

    /** Shows only the apps found, in their order; null shows all apps again. */
    public void setOrderedFilter(List<ComponentKey> searchResults) {
        mSearchResults = searchResults;
        updateAdapterItems();
    }

    public boolean hasFilter() {
        return mSearchResults != null;
    }

    public boolean hasNoFilteredResults() {
        return mSearchResults != null && mAdapterItems.isEmpty();
    }

    public List<ShortcutInfo> getApps() {
        return mApps;
    }

    public List<AdapterItem> getAdapterItems() {
        return mAdapterItems;
    }

    public List<FastScrollSectionInfo> getFastScrollerSections() {
        return mFastScrollerSections;
    }

    /**
     * The items before the first app, less the one its callers add back: an app's index is its
     * position less this count, less one. The list has no item before the apps.
     */
    public int getInValidViewCount() {
        int leading = 0;
        while (leading < mAdapterItems.size() && mAdapterItems.get(leading).viewType != VIEW_TYPE_ICON) {
            leading++;
        }
        return leading - 1;
    }

    /**
     * Takes the apps of the desktop's model again, in A-Z order, and rebuilds the grid.
     */
    public void onAppsUpdated() {
        mApps.clear();
        if (mLauncher != null && mLauncher.getModel() != null) {
            mApps.addAll(mLauncher.getModel().getAllAppData());
        }
        Collator collator = Collator.getInstance();
        mApps.sort((first, second) -> collator.compare(title(first), title(second)));
        updateAdapterItems();
    }

    private void updateAdapterItems() {
        mAdapterItems.clear();
        mFastScrollerSections.clear();
        List<ShortcutInfo> shown = getShownApps();
        SectionLocaleUtils sections = SectionLocaleUtils.getInstance();
        SectionInfo lastSection = null;
        int row = -1;
        int column = mNumAppsPerRow;
        int mergeCount = 0;
        int start = 0;
        while (start < shown.size()) {
            String name = hasFilter() ? "" : sections.getLabel(title(shown.get(start)));
            int end = start + 1;
            while (end < shown.size() && !hasFilter() && name.equals(sections.getLabel(title(shown.get(end))))) {
                end++;
            }
            SectionInfo section = new SectionInfo();
            section.numApps = end - start;
            FastScrollSectionInfo fastScrollSection = new FastScrollSectionInfo(name);
            for (int i = start; i < end; i++) {
                AdapterItem item = new AdapterItem();
                item.position = mAdapterItems.size();
                item.viewType = VIEW_TYPE_ICON;
                item.sectionName = name;
                item.appInfo = shown.get(i);
                item.appIndex = i;
                if (i == start) {
                    section.firstAppItem = item;
                    fastScrollSection.fastScrollToItem = item;
                    boolean isMerge = lastSection != null && column < mNumAppsPerRow
                            && mMergeAlgorithm.continueMerging(section, lastSection, section.numApps,
                            mNumAppsPerRow, mergeCount);
                    if (isMerge) {
                        mergeCount++;
                    } else {
                        column = mNumAppsPerRow;
                        mergeCount = 0;
                    }
                }
                if (column >= mNumAppsPerRow) {
                    row++;
                    column = 0;
                }
                item.rowIndex = row;
                item.rowAppIndex = column++;
                mAdapterItems.add(item);
            }
            mFastScrollerSections.add(fastScrollSection);
            lastSection = section;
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
            if (component != null && app.getUser() != null) {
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
