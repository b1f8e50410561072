/*
 * Turns smart-layout user actions into analytics events. Each public method checks its inputs,
 * logs and returns on bad input, builds a JSONObject and passes it with a fixed event ID to
 * LauncherReporter.reportDataByJsonObject. reportApplyLayout does the most: it always sends a
 * per-screen policy-index event, and for whole-layout types it adds a second event chosen by type.
 * That event carries the backup age for the original layout, per-color item counts, or
 * per-category counts. The class keeps no state of its own and reads shared state only through the
 * WisdomLayoutManager, SingleSwitchManager and WisdomBackup singletons.
 */
package com.huawei.android.launcher.wisdomlayout;

import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.classify.CategoryLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.classify.ClassificationType;
import com.huawei.android.launcher.wisdomlayout.color.ColorScreenLayoutFactory;
import com.huawei.android.launcher.wisdomlayout.color.ColorType;
import com.huawei.android.launcher.wisdomlayout.layout.ItemInfoGroup;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;
import com.huawei.android.launcher.wisdomlayout.singleswitch.SingleSwitchManager;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智慧桌面上报数据类
 *
 */
public class WisdomLayoutReporter {
    /**
     * Event IDs passed to LauncherReporter, one per kind of report sent below.
     */
    private static final int WISDOM_LAYOUT_CLICK_ID = 1090;
    private static final int WISDOM_LAYOUT_EXIT_ID = 1091;
    private static final int WISDOM_LAYOUT_LONG_CLICK_ID = 1092;
    private static final int WISDOM_LAYOUT_SCROLL_ID = 1093;
    private static final int LAYOUT_APPLY_ID = 1094;
    private static final int APPLY_ORIGIN_LAYOUT_ID = 1095;
    private static final int APPLY_COLOR_LAYOUT_ID = 1096;
    private static final int APPLY_CATEGORY_ID = 1097;

    /**
     * Layout type codes. isWholeLayoutTypeValid accepts the inclusive range
     * LAYOUT_ORIGIN..LAYOUT_WHOLE_END (0 to 6), but reportApplyWholeLayout only sends extra data
     * for 0, 1 and 2.
     */
    private static final int LAYOUT_ORIGIN = 0;
    private static final int LAYOUT_COLOR = 1;
    private static final int LAYOUT_CLASSIFY = 2;
    private static final int LAYOUT_SINGLE = 3;
    private static final int LAYOUT_WHOLE_END = 6;

    /**
     * The only two exit codes isExitTypeValid accepts; any other value is logged and not reported.
     */
    private static final int ACTUAL_EXIT_WISDOM_LAYOUT = 0;
    private static final int SENCE_EXIT_WISDOM_LAYOUT = 1;

    /**
     * Fixed number of "screenN" keys in the apply-layout event; a layout list longer than this is
     * rejected, not truncated.
     */
    private static final int LAYOUT_PAGE_COUNT = 18;

    /**
     * Sentinel from getBackupLayoutTimeType meaning no backup time was stored; it stops the
     * origin-apply report.
     */
    private static final int BACKUP_LAYOUT_NONE = -1;

    /**
     * Interval thresholds in milliseconds: one hour, one day, and a 30-day month (2592000000 = 30
     * × 86400000); twelve such months make the 360-day "year" bucket.
     */
    private static final long TIME_IN_MILLIS_ONE_HOUR = 3600000L;
    private static final long TIME_IN_MILLIS_ONE_DAY = 86400000L;
    private static final long TIME_IN_MILLIS_ONE_MONTH = 2592000000L;
    private static final long DAYS_ONE_WEEK = 7L;
    private static final long BACK_UP_YEAR_NUM = 12L;

    /**
     * Backup-age buckets sent as "originApply", ordered from oldest (0) to newest (5).
     */
    private static final int APPLY_BACK_YEAR = 0;
    private static final int APPLY_BACK_MONTH = 1;
    private static final int APPLY_BACK_WEEK = 2;
    private static final int APPLY_BACK_DAY = 3;
    private static final int APPLY_BACK_HOUR = 4;
    private static final int APPLY_BACK_OTHER_TIME = 5;

    /**
     * reportClickLayoutType 点击整理按钮上报整理类型
     *
     * @param context Context
     * @param layoutType int
     */
    public static void reportClickLayoutType(Context context, int layoutType) {
        if (context == null) {
            Logger.err("WisdomLayoutReporter ", "reportClickLayoutType error context null");
            return;
        }
        // Accepts 0..6 inclusive; LAYOUT_SINGLE (3) already lies in that range.
        if (!isLayoutTypeValid(layoutType)) {
            Logger.err("WisdomLayoutReporter ", String.format(Locale.ENGLISH, "reportClickLayoutType error layout type:%d", layoutType));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("UserClick", layoutType);
            LauncherReporter.reportDataByJsonObject(context, WISDOM_LAYOUT_CLICK_ID, json);
        } catch (JSONException e) {
            Logger.err("WisdomLayoutReporter ", "reportClickLayoutType meet error");
        }
    }

    /**
     * True for any whole-layout type or LAYOUT_SINGLE.
     */
    private static boolean isLayoutTypeValid(int layoutType) {
        return isWholeLayoutTypeValid(layoutType) || (layoutType == LAYOUT_SINGLE);
    }

    /**
     * reportExitWisdomLayout 智能整理栏消失上报
     *
     * @param context Context
     * @param exitType int
     */
    public static void reportExitWisdomLayout(Context context, int exitType) {
        if (context == null) {
            Logger.err("WisdomLayoutReporter ", "reportExitWisdomLayout error context null");
            return;
        }
        // Only exit codes 0 and 1 are reported.
        if (!isExitTypeValid(exitType)) {
            Logger.err("WisdomLayoutReporter ", String.format(Locale.ENGLISH, "reportExitWisdomLayout error exit type:%d", exitType));
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("exit", exitType);
            LauncherReporter.reportDataByJsonObject(context, WISDOM_LAYOUT_EXIT_ID, json);
        } catch (JSONException e) {
            Logger.err("WisdomLayoutReporter ", "reportExitWisdomLayout meet error");
        }
    }

    /**
     * reportLongClick 长按上报
     *
     * @param context Context
     * @param view View
     */
    public static void reportLongClick(Context context, View view) {
        if (context == null || view == null) {
            Logger.err("WisdomLayoutReporter ", "reportLongClick error param null");
            return;
        }
        // Long press on a CellLayout is reported as 0; a press on any other view is reported as 1.
        int longClick = 1;
        if (view instanceof CellLayout) {
            longClick = 0;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("longClick", longClick);
            LauncherReporter.reportDataByJsonObject(context, WISDOM_LAYOUT_LONG_CLICK_ID, json);
        } catch (JSONException e) {
            Logger.err("WisdomLayoutReporter ", "reportLongClick meet error");
        }
    }

    /**
     * reportSnapScreen 滑动分页上报
     *
     * @param context Context
     * @param from int
     * @param to int
     */
    public static void reportSnapScreen(Context context, int from, int to) {
        if (context == null) {
            Logger.err("WisdomLayoutReporter ", "reportSnapScreen error context null");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // The layout type is read from WisdomLayoutManager at report time rather than passed
            // in; from and to are sent unchecked.
            json.put("layoutType", WisdomLayoutManager.getInstance().getCurrentLayoutType());
            json.put("fromPage", from);
            json.put("toPage", to);
            LauncherReporter.reportDataByJsonObject(context, WISDOM_LAYOUT_SCROLL_ID, json);
        } catch (JSONException e) {
            Logger.err("WisdomLayoutReporter ", "reportSnapScreen meet error");
        }
    }

    /**
     * reportApplyLayout 应用整理布局时上报
     *
     * @param context Context
     * @param layoutType int
     * @param factory IScreenLayoutFactory
     * @param layoutInfos List
     */
    public static void reportApplyLayout(Context context, int layoutType, IScreenLayoutFactory factory,
            List<ScreenLayoutInfo> layoutInfos) {
        if (context == null) {
            Logger.err("WisdomLayoutReporter ", "reportApplyLayout error context null");
            return;
        }
        // The per-screen event is sent for any layout type, including ones isWholeLayoutTypeValid
        // rejects, before the type check below decides whether a second event follows.
        reportApplyLayout(context, layoutType, layoutInfos);
        if (!isWholeLayoutTypeValid(layoutType)) {
            return;
        }
        reportApplyWholeLayout(context, layoutType, factory);
    }

    private static void reportApplyLayout(Context context, int layoutType, List<ScreenLayoutInfo> layoutInfos) {
        // A list of more than 18 screens sends nothing; an empty list still sends an event with
        // every screen set to -1.
        int size = layoutInfos.size();
        if (size > LAYOUT_PAGE_COUNT) {
            Logger.err("WisdomLayoutReporter ", "reportApplyLayout wrong size:" + layoutInfos.size());
            return;
        }
        // Slots past the end of the list stay -1, so the receiver can tell "no screen" apart from
        // index 0.
        int[] indexs = new int[LAYOUT_PAGE_COUNT];
        Arrays.fill(indexs, -1);
        SingleSwitchManager manager = SingleSwitchManager.getInstance();
        Map<ScreenLayoutInfo, Integer> indexMap = manager.getLayoutPolicyIndex();
        for (int i = 0; i < size; i++) {
            ScreenLayoutInfo layoutInfo = layoutInfos.get(i);
            // A screen missing from the SingleSwitchManager policy map is reported as index 0. For
            // example, 3 screens where only the second is mapped to 2 give screen0=0, screen1=2,
            // screen2=0, and screen3..screen17=-1.
            indexs[i] = indexMap.getOrDefault(layoutInfo, 0);
        }

        JSONObject json = new JSONObject();
        try {
            json.put("layoutType", layoutType);
            // All 18 keys are always written so every event has the same shape.
            for (int i = 0; i < LAYOUT_PAGE_COUNT; i++) {
                json.put("screen" + i, indexs[i]);
            }
            LauncherReporter.reportDataByJsonObject(context, LAYOUT_APPLY_ID, json);
        } catch (JSONException e) {
            Logger.err("WisdomLayoutReporter ", "reportApplyLayout meet error");
        }
    }

    /**
     * Dispatches the type-specific follow-up event; LAYOUT_SINGLE and types 4 to 6 reach the
     * default branch and send nothing more.
     */
    private static void reportApplyWholeLayout(Context context, int layoutType, IScreenLayoutFactory factory) {
        switch (layoutType) {
            case LAYOUT_ORIGIN:
                reportApplyOriginLayout(context);
                break;

            case LAYOUT_CLASSIFY:
                reportApplyCategoryLayout(context, factory);
                break;

            case LAYOUT_COLOR:
                reportApplyColorLayout(context, factory);
                break;

            default:
                break;
        }
    }

    private static void reportApplyOriginLayout(Context context) {
        if (context == null) {
            Logger.err("WisdomLayoutReporter ", "reportApplyOriginLayout error context null");
            return;
        }
        // Classifies the age of the stored backup for the current launcher type; without a backup
        // there is nothing to report.
        int resultId = getBackupLayoutTimeType();
        if (resultId == BACKUP_LAYOUT_NONE) {
            Logger.warn("WisdomLayoutReporter ", "reportApplyOriginLayout no backup layout");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("originApply", resultId);
            LauncherReporter.reportDataByJsonObject(context, APPLY_ORIGIN_LAYOUT_ID, json);
        } catch (JSONException e) {
            Logger.err("WisdomLayoutReporter ", "reportApplyOriginLayout meet error");
        }
    }

    private static int getBackupLayoutTimeType() {
        // The backup is looked up per launcher type from Settings, so each launcher mode has its
        // own backup time.
        long time = WisdomBackup.getInstance().getBackupInfo(Settings.getLauncherType())
                .getBackUpTime();
        // a backup time of 0 means no backup exists
        if (time == 0L) {
            return BACKUP_LAYOUT_NONE;
        }
        // Age in milliseconds is now minus the backup time. A backup time in the future gives a
        // negative value and falls through to APPLY_BACK_OTHER_TIME.
        long intervalTime = new Date().getTime() - time;
        int resultId;
        // Checks run from the longest threshold down, so the first match wins. For example, 2 days
        // = 172800000 ms fails the 360-day, 30-day and 7-day checks and passes the one-day check,
        // which gives APPLY_BACK_DAY (3).
        if (intervalTime >= TIME_IN_MILLIS_ONE_MONTH * BACK_UP_YEAR_NUM) {
            resultId = APPLY_BACK_YEAR;
        } else if (intervalTime >= TIME_IN_MILLIS_ONE_MONTH) {
            resultId = APPLY_BACK_MONTH;
        } else if (intervalTime >= TIME_IN_MILLIS_ONE_DAY * DAYS_ONE_WEEK) {
            resultId = APPLY_BACK_WEEK;
        } else if (intervalTime >= TIME_IN_MILLIS_ONE_DAY) {
            resultId = APPLY_BACK_DAY;
        } else if (intervalTime >= TIME_IN_MILLIS_ONE_HOUR) {
            resultId = APPLY_BACK_HOUR;
        } else {
            resultId = APPLY_BACK_OTHER_TIME;
        }
        return resultId;
    }

    private static void reportApplyColorLayout(Context context, IScreenLayoutFactory factory) {
        // The factory must be the color factory, because the counts come from its original color
        // split map.
        if (context == null || !(factory instanceof ColorScreenLayoutFactory)) {
            Logger.err("WisdomLayoutReporter ", "reportApplyColorLayout error invalid param");
            return;
        }
        Map<ColorType, ItemInfoGroup> colorItemsMap = ((ColorScreenLayoutFactory) factory).getOriginalColorSplitMap();
        if (colorItemsMap == null || colorItemsMap.isEmpty()) {
            Logger.err("WisdomLayoutReporter ", "reportApplyColorLayout error no color items");
            return;
        }
        JSONObject json = new JSONObject();
        // Nothing is sent if the JSON could not be fully built.
        if (!putColorItems2Json(json, colorItemsMap)) {
            return;
        }
        LauncherReporter.reportDataByJsonObject(context, APPLY_COLOR_LAYOUT_ID, json);
    }

    private static boolean putColorItems2Json(JSONObject json, Map<ColorType, ItemInfoGroup> colorItemsMap) {
        // Also covers callers that skip the empty check done in reportApplyColorLayout.
        if (colorItemsMap.isEmpty()) {
            Logger.warn("WisdomLayoutReporter ", "putColorItems2Json no item");
            return false;
        }
        try {
            for (Map.Entry<ColorType, ItemInfoGroup> entry : colorItemsMap.entrySet()) {
                ColorType colorType = entry.getKey();
                ItemInfoGroup group = entry.getValue();
                // Each key is the color's description and each value is the number of layout items
                // in that color group. Two colors with the same description would share a key, and
                // the later put replaces the earlier value.
                json.put(colorType.getColorDescribe(), group.getAllLayoutItems().size());
            }
            return true;
        } catch (JSONException e) {
            Logger.err("WisdomLayoutReporter ", "putColorItems2Json meet error");
        }
        return false;
    }

    private static void reportApplyCategoryLayout(Context context, IScreenLayoutFactory factory) {
        if (context == null || !(factory instanceof CategoryLayoutFactory)) {
            Logger.err("WisdomLayoutReporter ", "reportApplyCategoryLayout error invalid param");
            return;
        }
        Map<ClassificationType, Integer> splitMap = ((CategoryLayoutFactory) factory)
                .getOriginalSplitMap();
        if (splitMap == null || splitMap.isEmpty()) {
            Logger.err("WisdomLayoutReporter ", "reportApplyCategoryLayout error no items");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<ClassificationType, Integer> entry : splitMap.entrySet()) {
                ClassificationType type = entry.getKey();
                Integer count = entry.getValue();
                // One key per category description, holding that category's item count from the
                // factory's original split map; on a JSONException no event is sent.
                json.put(type.getTypeDescribe(), count);
            }
            LauncherReporter.reportDataByJsonObject(context, APPLY_CATEGORY_ID, json);
        } catch (JSONException e) {
            Logger.err("WisdomLayoutReporter ", "reportApplyCategoryLayout meet error");
        }
    }

    /**
     * True only for ACTUAL_EXIT_WISDOM_LAYOUT (0) and SENCE_EXIT_WISDOM_LAYOUT (1).
     */
    private static boolean isExitTypeValid(int type) {
        return (type == ACTUAL_EXIT_WISDOM_LAYOUT) || (type == SENCE_EXIT_WISDOM_LAYOUT);
    }

    /**
     * Inclusive range check from 0 to 6; negative values and anything above 6 fail.
     */
    private static boolean isWholeLayoutTypeValid(int layoutType) {
        return (layoutType >= LAYOUT_ORIGIN) && (layoutType <= LAYOUT_WHOLE_END);
    }
}
