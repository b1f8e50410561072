/*
 * Turns a debug JSON layout string carried in a Bundle into launcher item objects. loadData checks
 * mainScreen and screenSize, parses the JSON array with Gson into DebugJsonItem entries and, for
 * each entry on a valid screen, creates an icon, widget or ability form info by item type. Each
 * created info is also keyed into one map for its colour and one for its app type, which layout
 * code queries with the same object. clear empties all lists and maps, and loadData calls it
 * first, so a model holds only its latest load.
 */
package com.huawei.android.launcher.wisdomlayout.debug;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.color.ColorType;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonIOException;
import com.huawei.gson.JsonSyntaxException;
import com.huawei.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * layout info model with Info-form after Json-form Parsed.
 */
public class DebugWisdomModel {
    private static final boolean IS_DEBUG = WisdomLayoutUtil.IS_WISDOM_LAYOUT_DEBUG;
    /**
     * Code 1 has no entry, so it and any other unlisted code become WHITE in convertColor.
     */
    private static final Map<Integer, ColorType> COLORS = new ConcurrentHashMap<>(16);

    static {
        COLORS.put(0, ColorType.BLACK);
        COLORS.put(2, ColorType.GRAY);
        COLORS.put(3, ColorType.WHITE);
        COLORS.put(4, ColorType.RED);
        COLORS.put(5, ColorType.ORANGE);
        COLORS.put(6, ColorType.YELLOW);
        COLORS.put(7, ColorType.GREEN);
        COLORS.put(8, ColorType.CYAN);
        COLORS.put(9, ColorType.BLUE);
        COLORS.put(10, ColorType.PURPLE);
    }

    private int mMainScreen;
    private int mScreenSize;
    /**
     * Icons are added both here and to mWorkspaceIcons, so the two lists hold the same objects in
     * the same order.
     */
    private List<ShortcutInfo> mAllWorkspaceExceptLiveIcons = new ArrayList<>();
    private List<LauncherAppWidgetInfo> mAppWidgets = new ArrayList<>();
    private List<LauncherAbilityFormInfo> mWorkspaceAbilityForms = new ArrayList<>();
    private List<ShortcutInfo> mWorkspaceIcons = new ArrayList<>();
    /**
     * The Integer in each pair is always set to 0 by createDebugItem.
     */
    private HashMap<ItemInfo, Pair<ColorType, Integer>> mInfoColors = new HashMap<>();
    private HashMap<ItemInfo, Integer> mInfoTypes = new HashMap<>();

    /**
     * Returns true once the JSON yields at least one entry, even if every entry is then skipped
     * for its screen or item type.
     */
    public boolean loadData(Bundle params) {
        if (params == null) {
            return false;
        }
        // Clearing before validation means a failed load leaves no items from an earlier load.
        clear();
        if (!checkParamValid(params)) {
            return false;
        }
        String layoutInfo = params.getString("layoutInfo", "");
        if (TextUtils.isEmpty(layoutInfo)) {
            Logger.info("DebugWisdomModel", "layoutInfo is invalid !" + layoutInfo);
            return false;
        }
        Logger.info("DebugWisdomModel", "start loadData");
        List<DebugJsonItem> items = fromJsonToList(layoutInfo);
        // The list is empty after a parse error or for empty input, and Gson can return null for a
        // JSON literal null.
        if (items == null || items.isEmpty()) {
            Logger.info("DebugWisdomModel", "DebugJsonItem is empty !");
            return false;
        }
        for (DebugJsonItem item : items) {
            if (item == null) {
                continue;
            }
            // Example: with screenSize 3, screens 0, 1 and 2 are kept, and screens 3 or -1 are
            // skipped.
            int screenID = item.getScreenId();
            if (screenID < 0 || screenID >= mScreenSize) {
                continue;
            }
            parseJsonItemToInfo(item);
        }
        if (IS_DEBUG) {
            dumpInfo();
        }
        return true;
    }

    private boolean checkParamValid(Bundle params) {
        if (params == null) {
            return false;
        }
        // A missing key defaults to -1, which fails the range checks below.
        mMainScreen = params.getInt("mainScreen", -1);
        mScreenSize = params.getInt("screenSize", -1);
        // screenSize must be between 1 and the workspace maximum, and mainScreen must be a valid
        // index into it. For example, screenSize 3 with mainScreen 3 is rejected.
        if (mScreenSize <= 0 || mScreenSize > GridPagedWorkspace.getMaxScreen()) {
            Logger.info("DebugWisdomModel", "mScreenSize is invalid !" + mScreenSize);
            return false;
        }
        if (mMainScreen < 0 || mMainScreen >= mScreenSize) {
            Logger.info("DebugWisdomModel", "mMainScreen is invalid !" + mMainScreen);
            return false;
        }
        return true;
    }

    public void clear() {
        mAllWorkspaceExceptLiveIcons.clear();
        mAppWidgets.clear();
        mWorkspaceAbilityForms.clear();
        mWorkspaceIcons.clear();
        mInfoTypes.clear();
        mInfoColors.clear();
    }

    /**
     * Only the four caught exception types are turned into an empty list; any other exception from
     * Gson reaches the caller.
     */
    private static List<DebugJsonItem> fromJsonToList(String params) {
        List<DebugJsonItem> itemList = new ArrayList<>();
        if (TextUtils.isEmpty(params)) {
            Logger.warn("DebugWisdomModel", "jsonString is null");
            return itemList;
        }
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // DebugJsonItem objects rather than generic maps.
            Type type = new TypeToken<List<DebugJsonItem>>() {
            }.getType();
            itemList = gson.fromJson(params, type);
        } catch (JsonSyntaxException jsonSyntaxException) {
            Logger.err("DebugWisdomModel", "fromJsonToList json syntax error");
        } catch (IllegalStateException illegalStateException) {
            Logger.err("DebugWisdomModel", "fromJsonToList illegal state error");
        } catch (JsonIOException jsonIOException) {
            Logger.err("DebugWisdomModel", "fromJsonToList json io error");
        } catch (ClassCastException classCastException) {
            Logger.err("DebugWisdomModel", "fromJsonToList class cast error");
        }
        return itemList;
    }

    private void parseJsonItemToInfo(DebugJsonItem item) {
        if (item == null) {
            return;
        }
        int screenID = item.getScreenId();
        if (screenID < 0 || screenID >= mScreenSize) {
            return;
        }
        createDebugItem(item);
    }

    private ItemInfo createDebugItem(DebugJsonItem item) {
        if (item == null) {
            return null;
        }
        // Unknown item types leave info null, so they get no list or map entry.
        ItemInfo info = null;
        // item types 0, 1, 7 and 14 are icons, 4 is an app widget, 9 an ability form
        switch (item.getItemType()) {
            // Types 0, 1, 7 and 14 all become the same ShortcutInfo form and go into both icon
            // lists.
            case 0:
            case 1:
            case 7:
            case 14:
                ShortcutInfo shortcutInfo = new ShortcutInfo();
                mAllWorkspaceExceptLiveIcons.add(shortcutInfo);
                mWorkspaceIcons.add(shortcutInfo);
                info = shortcutInfo;
                shortcutInfo.setTitle(item.getTitle());
                break;
            case 4:
                LauncherAppWidgetInfo launcherAppWidgetInfo =
                        new LauncherAppWidgetInfo(new ComponentName("", ""));
                mAppWidgets.add(launcherAppWidgetInfo);
                info = launcherAppWidgetInfo;
                launcherAppWidgetInfo.setAppName(item.getTitle());
                break;
            case 9:
                LauncherAbilityFormInfo formInfo = new LauncherAbilityFormInfo(
                        new Intent());
                mWorkspaceAbilityForms.add(formInfo);
                info = formInfo;
                formInfo.setTitle(item.getTitle());
                break;
            default:
                break;
        }
        if (info != null) {
            // The setters return the info, which allows the chain. The JSON item type is kept, so
            // for example 7 and 14 stay distinct.
            info.setItemType(item.getItemType())
                    .setScreenId(item.getScreenId())
                    .setCellX(item.getCellX())
                    .setCellY(item.getCellY())
                    .setSpanX(item.getSpanX())
                    .setSpanY(item.getSpanY());
            WisdomLayoutUtil.checkBackupOrRestoreOriginalInfo(info);
            // Example: colorType 4 gives (RED, 0), and colorType 1 gives (WHITE, 0).
            mInfoColors.put(info, new Pair<ColorType, Integer>(convertColor(item.getColorType()), 0));
            mInfoTypes.put(info, item.getAppType());
        }
        return info;
    }

    private ColorType convertColor(int colorType) {
        return COLORS.getOrDefault(colorType, ColorType.WHITE);
    }

    public Pair<ColorType, Integer> getDebugItemColor(ItemInfo info) {
        // An info from another source gets (WHITE, 0), the same as an unknown colour code.
        return mInfoColors.getOrDefault(info, new Pair<>(ColorType.WHITE, 0));
    }

    public int getDebugItemAppType(ItemInfo info) {
        // An info not built by this model gives -1.
        return mInfoTypes.getOrDefault(info, -1);
    }

    private void dumpInfo() {
        Logger.info("DebugWisdomModel", "mAppWidget size: " + mAppWidgets.size());
        for (LauncherAppWidgetInfo item : mAppWidgets) {
            Logger.info("DebugWisdomModel", "mAppWidgets: item " + item.toString());
        }
        Logger.info("DebugWisdomModel", "mWorkspaceIcons size: " + mWorkspaceIcons.size());
        for (ShortcutInfo item : mWorkspaceIcons) {
            Logger.info("DebugWisdomModel", "mWorkspaceIcons: item " + item.toString());
        }
        Logger.info("DebugWisdomModel", "mWorkspaceAbilityForms size: " + mWorkspaceAbilityForms.size());
        for (LauncherAbilityFormInfo item : mWorkspaceAbilityForms) {
            Logger.info("DebugWisdomModel", "mWorkspaceAbilityForms: item " + item.toString());
        }
    }

    /**
     * The getters return the model's own lists, so a later clear empties them for the holder too.
     */
    public List<ShortcutInfo> getAllWorkspaceExceptLiveIcons() {
        return mAllWorkspaceExceptLiveIcons;
    }

    public List<LauncherAppWidgetInfo> getAppWidgets() {
        return mAppWidgets;
    }

    public int getMainScreen() {
        return mMainScreen;
    }

    public int getScreenSize() {
        return mScreenSize;
    }

    public List<LauncherAbilityFormInfo> getWorkspaceAbilityForms() {
        return mWorkspaceAbilityForms;
    }

    public List<ShortcutInfo> getWorkspaceIcons() {
        return mWorkspaceIcons;
    }
}
