/*
 * Sorts the remaining apps and some folders by title when a system setting is on; the manager is a
 * single shared instance. getCustSortAppAndFolderPos finds the cell where the sorted items begin:
 * just after the last occupied cell. sortCustAppAndFolder returns the items in title order and
 * saves the ids of the folders it sorted in shared preferences, which isSortByAppNameFolder reads
 * later. The sorted list is held in mSortedItems until clear drops it, and every method that
 * touches it is synchronized on the instance.
 */
package com.huawei.launcher.cust;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.utils.Logger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The customisation that lays the remaining apps and the home-screen folders out by name
 * (system setting "hw_launcher_sort_by_app_name" = "true"), after the items already placed. The
 * folders it sorts keep their items sorted by name too; their ids are kept.
 */
public final class CustAppSortManager {
    private static final String TAG = "CustAppSortManager";

    private static final String SORT_BY_APP_NAME = "hw_launcher_sort_by_app_name";

    private static final String PREFS = "cust_app_sort";

    private static final String KEY_FOLDERS = "sorted_folder_ids";

    private static final CustAppSortManager INSTANCE = new CustAppSortManager();

    private final List<ItemInfo> mSortedItems = new ArrayList<>();

    private CustAppSortManager() {
    }

    public static CustAppSortManager getInstance() {
        return INSTANCE;
    }

    private static Context context() {
        return LauncherApplication.getActiveInstance();
    }

    /**
     * Only the exact value "true" turns the sort on; an unset setting, any other value, or no
     * active application leaves it off.
     */
    private static boolean isEnabled() {
        Context context = context();
        return context != null && Boolean.TRUE.toString().equals(
                Settings.System.getString(context.getContentResolver(), SORT_BY_APP_NAME));
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isSortByAppNameFolder(long folderId) {
        // isEnabled is checked first, so the preferences are only read when an active application
        // exists; ids are kept as strings because preference sets hold strings.
        return isEnabled() && prefs().getStringSet(KEY_FOLDERS, new HashSet<>()).contains(Long.toString(folderId));
    }

    /**
     * The place after the last occupied cell from the first screen on, as {cell index, screen};
     * false when the customisation is off.
     */
    public synchronized boolean getCustSortAppAndFolderPos(List<ShortcutInfo> apps, Map<Long, FolderInfo> folders,
            ItemInfo[][][] occupied, int beginScreen, int[] outPos) {
        if (!isEnabled() || apps == null || occupied == null || outPos == null || outPos.length < 2) {
            return false;
        }
        int lastScreen = -1;
        int lastIndex = -1;
        // Screens before beginScreen are skipped, and a negative beginScreen is raised to 0.
        for (int screen = Math.max(beginScreen, 0); screen < occupied.length; screen++) {
            int countX = occupied[screen].length;
            for (int x = 0; x < countX; x++) {
                for (int y = 0; y < occupied[screen][x].length; y++) {
                    // Cells are numbered row by row: with 4 columns, cell x=1, y=2 gets 2*4+1=9.
                    int index = y * countX + x;
                    // A cell on a later screen always wins, and on the same screen only a higher
                    // index wins. Example on a 4x4 grid: cells (0,0) and (3,1) on screen 0 have
                    // indexes 0 and 7, so 7 is kept and outPos becomes {8, 0}.
                    if (occupied[screen][x][y] != null && (screen > lastScreen || index > lastIndex)) {
                        lastScreen = screen;
                        lastIndex = index;
                    }
                }
            }
        }
        // When nothing is occupied, placement starts at cell 0 of the first screen scanned.
        if (lastScreen < 0) {
            outPos[0] = 0;
            outPos[1] = Math.max(beginScreen, 0);
        } else {
            // The cell count is the number of columns times the height of column 0.
            int cells = occupied[lastScreen].length * occupied[lastScreen][0].length;
            // When the last cell is taken, for example index 15 of 16, placement moves to cell 0
            // of the next screen, which may lie past the last screen in occupied.
            boolean isFull = lastIndex + 1 >= cells;
            outPos[0] = isFull ? 0 : lastIndex + 1;
            outPos[1] = isFull ? lastScreen + 1 : lastScreen;
        }
        return true;
    }

    /**
     * The apps and the home-screen folders, sorted by title; the folders are kept as sorted ones.
     */
    public synchronized List<ItemInfo> sortCustAppAndFolder(List<ShortcutInfo> apps, Map<Long, FolderInfo> folders,
            Map<Object, CharSequence> labelCache) {
        // The result of the previous sort is dropped, so repeated calls do not pile up items.
        mSortedItems.clear();
        if (apps != null) {
            mSortedItems.addAll(apps);
        }
        Set<String> folderIds = new HashSet<>();
        if (folders != null) {
            for (FolderInfo folder : folders.values()) {
                // Only folders whose container is -100 are sorted and recorded; any other folder
                // is neither.
                if (folder.getContainer() == -100L) {
                    mSortedItems.add(folder);
                    folderIds.add(Long.toString(folder.getId()));
                }
            }
        }
        // The Collator of the default locale orders titles by that language's rules, not by raw
        // character codes.
        Collator collator = Collator.getInstance();
        mSortedItems.sort((a, b) -> collator.compare(title(a, labelCache), title(b, labelCache)));
        // The new id set replaces the old one, so a folder left out of this sort no longer counts
        // as sorted.
        prefs().edit().putStringSet(KEY_FOLDERS, folderIds).apply();
        Logger.info(TAG, "sorted " + mSortedItems.size() + " items by name");
        // A copy is returned, so a later clear or sort does not change the caller's list.
        return new ArrayList<>(mSortedItems);
    }

    private static String title(ItemInfo info, Map<Object, CharSequence> labelCache) {
        CharSequence label = null;
        // An app's name comes first from the label cache, by its target component; its own title
        // is used only when the cache has no label.
        if (labelCache != null && info instanceof ShortcutInfo && ((ShortcutInfo) info).getTargetComponent() != null) {
            label = labelCache.get(((ShortcutInfo) info).getTargetComponent());
        }
        if (label == null) {
            label = info.getTitle();
        }
        // An item with no label at all sorts under the empty string, which puts it before every
        // titled item.
        return label == null ? "" : label.toString();
    }

    /**
     * Drops the items of the last sort once they are placed.
     */
    public synchronized void clear() {
        mSortedItems.clear();
    }
}
