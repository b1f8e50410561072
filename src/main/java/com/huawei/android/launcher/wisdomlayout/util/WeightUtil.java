/*
 * Ranks launcher items by a weight taken either from the system's app-launch counts or from where
 * the item sits on the home screens. refreshUsageWeight starts a background query at most once a
 * day and only with the usage-stats permission. When the query returns, it swaps in a new
 * package-to-count map. refreshOriginPositionWeight first picks the main, right and left screen
 * ids and then scores every item and folder child by screen and row. calculateItemWeight uses
 * usage counts whenever that map is valid and otherwise falls back to position scores. All state
 * lives in static fields shared by these calls.
 */
package com.huawei.android.launcher.wisdomlayout.util;

import android.Manifest;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.PermissionManager;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 1.get usage info from usage system 2.calculate item weight by usage or by original position
 * 3.dump the usage weight map
 */
public class WeightUtil {
    /**
     * Sorts larger weights first. For example, 5 is ordered before 3.
     */
    public static final Comparator<Long> WEIGHT_LONG_COMPARATOR = (a, b) -> {
        if (a == null || b == null) {
            return -1;
        }
        return b.compareTo(a);
    };
    private static final String[] USAGE_STATE_PERMISSION = new String[]{
        Manifest.permission.PACKAGE_USAGE_STATS
    };
    /**
     * Replaced as a whole by refreshUsageWeight rather than edited in place, so readers see either
     * the old map or the new one.
     */
    private static volatile ConcurrentHashMap<String, Long> sUsageWeight = new ConcurrentHashMap<>(128);
    /**
     * Keyed by the item objects themselves, and filled only by refreshOriginPositionWeight.
     */
    private static ConcurrentHashMap<ItemInfo, Long> sOriginPositionWeight = new ConcurrentHashMap<>(128);
    /**
     * Starts at 0, so the first refresh always passes the one-day check. It advances only after a
     * non-empty result.
     */
    private static long sLastRefreshTime = 0L;
    /**
     * -1 means no screen has been chosen yet. The three screen ids keep their values between calls
     * unless initWeightScreenInfo overwrites them.
     */
    private static long sMainScreenId = -1L;
    private static long sMainLeftScreenId = -1L;
    private static long sMainRightScreenId = -1L;

    public static void refreshUsageWeight() {
        if (!isNeedRefresh()) {
            return;
        }
        createRefreshTask().execute();
    }

    /**
     * The screen ids must be chosen before items are scored, because calculateWeightByPosition
     * compares against them.
     */
    public static void refreshOriginPositionWeight(List<ItemInfo> itemInfoList, List<Long> screenIds,
        int defaultIndex) {
        if (CollectionUtil.isListEmpty(itemInfoList) || CollectionUtil.isListEmpty(screenIds)) {
            Logger.warn("WeightUtil ", "refreshOriginPosition list empty");
            return;
        }
        initWeightScreenInfo(screenIds, defaultIndex);
        updateOriginPositionWeight(itemInfoList);
    }

    private static void updateOriginPositionWeight(List<ItemInfo> checkList) {
        if (CollectionUtil.isListEmpty(checkList)) {
            Logger.warn("WeightUtil ", "updateOriginPositionWeight checkList null");
            return;
        }
        // Old entries are cleared first, so items missing from the new list lose their position
        // weight.
        sOriginPositionWeight.clear();
        for (ItemInfo itemInfo : checkList) {
            updateOriginPositionWeight(itemInfo);
        }
    }

    private static void updateOriginPositionWeight(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        long weight = calculateWeightByPosition(itemInfo);
        sOriginPositionWeight.put(itemInfo, weight);
        // Children of a normal folder inherit the folder's position score. Live folders and
        // non-folder items store only their own score.
        if (!(itemInfo instanceof FolderInfo) || CloudFolderUtil.isLiveFolder(itemInfo)) {
            return;
        }
        FolderInfo folder = (FolderInfo) itemInfo;
        for (ShortcutInfo child : folder.getFolderShortcutList()) {
            sOriginPositionWeight.put(child, weight);
        }
    }

    private static boolean isNeedRefresh() {
        if (!hasUsageStatePermission()) {
            Logger.info("WeightUtil ", "refreshUsageWeight no permission");
            return false;
        }
        long time = System.currentTimeMillis();
        // Refreshes that are less than a day apart are skipped.
        if (time - sLastRefreshTime < DateUtils.DAY_IN_MILLIS) {
            Logger.info("WeightUtil ", "refreshUsageWeight in one day");
            return false;
        }
        return true;
    }

    private static void initWeightScreenInfo(List<Long> screenIds, int defaultIndex) {
        Logger.info("WeightUtil ", String.format(
                Locale.ENGLISH, "initWeightScreenInfo defaultScreenIndex:%d, screen:%s",
                defaultIndex, Arrays.toString(screenIds.toArray(new Long[0]))));
        int length = screenIds.size();
        // An out-of-range default index is logged and leaves every screen id unchanged.
        if (defaultIndex >= length || defaultIndex < 0) {
            Logger.err("WeightUtil ", "initWeightScreenInfo invalid default index:" + defaultIndex);
            return;
        }
        // With a single screen only the main id is set, and the right and left ids keep any
        // earlier values.
        if (length == 1) {
            sMainScreenId = screenIds.get(0);
            return;
        }
        if (length == 2) {
            initWeightScreenWhen2Screens(screenIds, defaultIndex);
            return;
        }
        initWeightScreenWhen3OrMoreScreens(screenIds, defaultIndex);
        String logInfo = String.format(
                Locale.ENGLISH, "initWeight, sMainScreenId:%d, sMainRightScreenId:%d, sMainLeftScreenId:%d",
                sMainScreenId, sMainRightScreenId, sMainLeftScreenId);
        Logger.info("WeightUtil ", logInfo);
    }

    private static void initWeightScreenWhen3OrMoreScreens(List<Long> screenIds, int defaultIndex) {
        if (CollectionUtil.isListEmpty(screenIds)) {
            return;
        }
        int length = screenIds.size();
        if (length < 3) {
            return;
        }
        // When the default screen is first, it becomes main and the next one becomes right. For
        // example, ids [10,20,30] with index 0 give main 10 and right 20, and left is not touched.
        if (defaultIndex == 0) {
            sMainScreenId = screenIds.get(defaultIndex);
            sMainRightScreenId = screenIds.get(defaultIndex + 1);
            return;
        }

        // When the default screen is last, the one before it becomes main and the default becomes
        // right. For example, [10,20,30] with index 2 give main 20 and right 30.
        if (defaultIndex == (length - 1)) {
            sMainScreenId = screenIds.get(defaultIndex - 1);
            sMainRightScreenId = screenIds.get(defaultIndex);
            return;
        }

        // When the default screen is in the middle, the screens map in order. For example,
        // [10,20,30,40] with index 2 give main 20, right 30 and left 40.
        sMainScreenId = screenIds.get(defaultIndex - 1);
        sMainRightScreenId = screenIds.get(defaultIndex);
        sMainLeftScreenId = screenIds.get(defaultIndex + 1);
    }

    private static void initWeightScreenWhen2Screens(List<Long> screenIds, int defaultIndex) {
        if (CollectionUtil.isListEmpty(screenIds)) {
            return;
        }
        int length = screenIds.size();
        if (length < 2) {
            return;
        }
        // With two screens, the default screen is main and the other screen becomes right.
        if (defaultIndex == 0) {
            sMainScreenId = screenIds.get(0);
            sMainRightScreenId = screenIds.get(1);
        } else {
            sMainScreenId = screenIds.get(1);
            sMainRightScreenId = screenIds.get(0);
        }
    }

    private static AsyncTask<Void, Void, Map<String, UsageStats>> createRefreshTask() {
        return new AsyncTask<Void, Void, Map<String, UsageStats>>() {
            @Override
            protected Map<String, UsageStats> doInBackground(Void... params) {
                Context context = LauncherApplication.getActiveInstance();
                if (context == null) {
                    Logger.warn("WeightUtil ", "refreshUsageWeight application null");
                    return Collections.emptyMap();
                }
                UsageStatsManager stateManager = context.getSystemService(UsageStatsManager.class);
                if (stateManager == null) {
                    Logger.warn("WeightUtil ", "refreshUsageWeight can't get usage manager");
                    return Collections.emptyMap();
                }
                Logger.info("WeightUtil ", "refreshUsageWeight begin");
                long endTime = System.currentTimeMillis();
                // Aggregates usage over the last 360 days, giving one UsageStats entry per
                // package.
                long beginTime = endTime - 360 * DateUtils.DAY_IN_MILLIS;
                return stateManager.queryAndAggregateUsageStats(beginTime, endTime);
            }

            @Override
            protected void onPostExecute(Map<String, UsageStats> stats) {
                // This runs after the background query finishes, so the map swap happens outside
                // doInBackground.
                refreshUsageWeight(stats);
                Logger.info("WeightUtil ", "refreshUsageWeight end");
            }
        };
    }

    private static void refreshUsageWeight(Map<String, UsageStats> state) {
        if (state == null || state.isEmpty()) {
            return;
        }
        // The full map is built before it is published, so a reader never sees it half filled.
        ConcurrentHashMap<String, Long> temp = new ConcurrentHashMap<>(state.size());
        for (Map.Entry<String, UsageStats> entry : state.entrySet()) {
            temp.put(entry.getKey(), getAppLaunchCount(entry.getValue()));
        }
        sUsageWeight = temp;
        // The timestamp advances only here, after non-empty stats. An empty or failed query lets
        // the next call try again without waiting a day.
        sLastRefreshTime = System.currentTimeMillis();
    }

    private static long getAppLaunchCount(UsageStats stat) {
        try {
            // The launch count is read through reflection by method name. Its int result is
            // widened to long, and any of the caught failures yields 0.
            Method method = stat.getClass().getDeclaredMethod("getAppLaunchCount");
            int weightValue = (int) method.invoke(stat);
            return weightValue;
        } catch (InvocationTargetException e) {
            Logger.err("WeightUtil ", "Invocation getAppLaunchCount Exception");
        } catch (NoSuchMethodException e) {
            Logger.err("WeightUtil ", "No getAppLaunchCount Method");
        } catch (IllegalAccessException e) {
            Logger.err("WeightUtil ", "getAppLaunchCount: IllegalAccessException");
        } catch (SecurityException e) {
            Logger.err("WeightUtil ", "getAppLaunchCount SecurityException");
        }
        return 0L;
    }

    public static boolean isUsageWeightValid() {
        // Usage weights count only while the permission still holds and at least one package has
        // been recorded.
        return hasUsageStatePermission() && sUsageWeight != null && !sUsageWeight.isEmpty();
    }

    private static boolean hasUsageStatePermission() {
        return PermissionManager.checkPermission(LauncherApplication.getActiveInstance(), USAGE_STATE_PERMISSION);
    }

    public static long calculateItemWeight(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return 0L;
        }
        // Usage counts take priority over position scores whenever they are valid.
        if (isUsageWeightValid()) {
            return getUsageTime(itemInfo);
        }
        return getPositionWeight(itemInfo);
    }

    private static long getPositionWeight(ItemInfo item) {
        // A stored score wins. A folder with no stored score takes the highest score among its
        // children, and any other unknown item scores 0.
        if (sOriginPositionWeight.containsKey(item)) {
            Long weight = sOriginPositionWeight.get(item);
            if (weight != null) {
                return weight;
            }
        }
        if (item instanceof FolderInfo) {
            long folderWeight = 0L;
            FolderInfo folder = (FolderInfo) item;
            List<ShortcutInfo> list = folder.getFolderShortcutList();
            for (ShortcutInfo shortcutInfo : list) {
                Long weight = sOriginPositionWeight.getOrDefault(shortcutInfo, 0L);
                if (weight != null) {
                    folderWeight = Math.max(folderWeight, weight);
                }
            }
            return folderWeight;
        }
        Logger.info("WeightUtil ", "getPositionWeight itemInfo:" + item);
        return 0;
    }

    private static long calculateWeightByPosition(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return 0L;
        }
        long screenId = itemInfo.getScreenId();
        long cellY = itemInfo.getCellY();
        int cellCountY = ModelWriter.getCellCountY();

        GridCell origin = itemInfo.getOriginGridCell();
        if (origin != null) {
            screenId = origin.getScreenId();
            cellY = origin.getCellY();
        }
        // The origin grid cell, if present, overrides the current position. For example, with 6
        // rows a main-screen item in row 5 or lower scores 2, a right-screen item in row 3 or
        // lower scores 2, any other spot on the three chosen screens scores 1, and everything else
        // scores 0.
        if (screenId == sMainScreenId && cellY >= (cellCountY - 1)) {
            return 2;
        }
        if (screenId == sMainRightScreenId && cellY >= (cellCountY / 2)) {
            return 2;
        }
        if (screenId == sMainScreenId || screenId == sMainRightScreenId || screenId == sMainLeftScreenId) {
            return 1;
        }
        return 0;
    }

    private static long getUsageTime(ItemInfo itemInfo) {
        if (itemInfo == null || sUsageWeight == null) {
            return 0L;
        }
        // A form stack is weighted by the form it currently shows.
        if (itemInfo instanceof FormStackInfo) {
            FormStackInfo form = (FormStackInfo) itemInfo;
            return getUsageTime(form.getCurrentInfo());
        }
        if (itemInfo instanceof FormCombinationInfo) {
            return getCombinationUsageTime((FormCombinationInfo) itemInfo);
        }
        if (itemInfo instanceof FolderInfo) {
            // A folder takes the largest usage among its shortcuts.
            return getFolderUsageTime((FolderInfo) itemInfo);
        }
        String packageName = itemInfo.getInfoPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return 0L;
        }
        // A plain item is looked up by package name, and packages without an entry count as 0.
        return sUsageWeight.getOrDefault(packageName, 0L);
    }

    private static long getFolderUsageTime(FolderInfo folder) {
        long folderWeight = 0L;
        for (ShortcutInfo shortcutInfo : folder.getFolderShortcutList()) {
            long weight = getUsageTime(shortcutInfo);
            folderWeight = Math.max(folderWeight, weight);
        }
        return folderWeight;
    }

    private static long getCombinationUsageTime(FormCombinationInfo combine) {
        List<ItemInfo> childList = combine.getChildList();
        if (CollectionUtil.isListEmpty(childList)) {
            return 0L;
        }
        long combineWeight = 0L;
        for (final ItemInfo child : childList) {
            combineWeight += getUsageTime(child);
        }
        // The combination weight is the integer mean of its children. For example, children with 7
        // and 4 give 11 / 2 = 5.
        return combineWeight / childList.size();
    }

    public static void clearOriginPositionWeight() {
        if (sOriginPositionWeight != null) {
            sOriginPositionWeight.clear();
        }
    }

    public static void dump(String preffix, PrintWriter writer) {
        if (preffix == null || writer == null) {
            Logger.err("WeightUtil ", "dump param invalid");
            return;
        }
        if (sUsageWeight == null || sUsageWeight.isEmpty()) {
            Logger.err("WeightUtil ", "dump sUsageWeight invalid");
            return;
        }

        // Entries are ordered by value, largest first.
        final Comparator<Entry<String, Long>> valueComparator = (a, b) -> {
            if (a == null || b == null) {
                return -1;
            }
            return WEIGHT_LONG_COMPARATOR.compare(a.getValue(), b.getValue());
        };
        // The map is copied before sorting, and only the top 50 packages are printed.
        Map<String, Long> map = new HashMap<>(sUsageWeight);
        List<Entry<String, Long>> list = new ArrayList<>(map.entrySet());
        Collections.sort(list, valueComparator);

        int size = Math.min(50, list.size());
        writer.println(preffix + "itemWeight");
        for (int i = 0; i < size; i++) {
            Entry<String, Long> entry = list.get(i);
            writer.println(preffix + "package:" + entry.getKey() + ", usage:" + entry.getValue());
        }
    }

    /**
     * Returns the current map object itself, so a later refresh replaces it rather than updating
     * what the caller holds.
     */
    public static ConcurrentHashMap<String, Long> getUsageWeight() {
        return sUsageWeight;
    }
}
