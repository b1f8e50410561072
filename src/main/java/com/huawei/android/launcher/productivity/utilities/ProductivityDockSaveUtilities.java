/*
 * Persists the dock's recent icons to shared preferences and reads them back.
 * saveDockRecentIconInfo may drop the first entry when the list exceeds the configured count,
 * writes each remaining entry as intent, user and shortcut id joined by "#user_id#" and ended by
 * "#split#", then caches that string in memory and stores it. The two list readers split on
 * "#split#" and drop empty pieces, one reading preferences and one reading the memory cache, which
 * stays null until the first save. Every public method is synchronized on the class, so a save and
 * a read never interleave.
 */
package com.huawei.android.launcher.productivity.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 启停保存坞边最近应用图标信息工具类
 */
public class ProductivityDockSaveUtilities {
    private static final String LOG_TAG = "ProductivityDockSaveUtilities ";
    private static final int INITIAL_CAPACITY = 8;
    private static String sRecentInfoString;

    /**
     * 保存最近应用图标信息
     */
    public static synchronized void saveDockRecentIconInfo() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.info(LOG_TAG, "saveDockRecentIconInfo save fail because of launcher is null");
            return;
        }

        List<ShortcutInfo> recentLists = ProductivityDockRecentData.getRecentTrulyLists();
        // 判断是否超过数量
        if (!CollectionUtil.isListEmpty(recentLists)
                && recentLists.size() > Settings.getShowCountOfRecents()
                && launcher.isFinishBindItem()) {
            ProductivityDockRecentData.removeRecentInfo(recentLists.get(0));
            recentLists = ProductivityDockRecentData.getRecentTrulyLists();
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (ShortcutInfo shortcutInfo : recentLists) {
            // Entries without intent or user are skipped and leave no record, so they will not be
            // restored.
            if (shortcutInfo.getIntent() == null || shortcutInfo.getUser() == null) {
                continue;
            }
            // A missing shortcut id is written as the text null, which readers then see as part of
            // the record.
            String shortcutId = shortcutInfo.mIntent.getStringExtra("shortcut_id");
            stringBuilder.append(shortcutInfo.getIntent().toString());
            stringBuilder.append("#user_id#");
            stringBuilder.append(shortcutInfo.getUser().toString());
            stringBuilder.append("#user_id#");
            stringBuilder.append(shortcutId);
            stringBuilder.append("#split#");
        }

        sRecentInfoString = stringBuilder.toString();
        Logger.info(LOG_TAG, "saveDockRecentIconInfo save info is:" + stringBuilder.toString());
        SharedPreferences preference = launcher.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEditor = preference.edit();
        settingsEditor.putString("RECENT_ICON_INFO", stringBuilder.toString());
        // commit writes synchronously on the calling thread, so the value is stored before this
        // method returns.
        settingsEditor.commit();
    }

    /**
     * 读取最近应用图标信息
     *
     * @return 读取的信息
     */
    public static synchronized List<String> readDockRecentIconInfo() {
        List<String> recentIconInfos = new ArrayList<>(INITIAL_CAPACITY);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return recentIconInfos;
        }
        SharedPreferences preference = launcher.getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);
        String iconInfoString = preference.getString("RECENT_ICON_INFO", null);
        Logger.info(LOG_TAG, "readDockRecentIconInfo read info is:" + iconInfoString);
        // No stored value yet gives an empty list rather than null.
        if (iconInfoString == null) {
            return recentIconInfos;
        }
        // split drops trailing empty pieces and isEmpty drops any others, e.g.
        // "a#split##split#b#split#" gives [a, b].
        String[] datas = iconInfoString.split("#split#");
        for (String data : datas) {
            if (!data.isEmpty()) {
                recentIconInfos.add(data);
            }
        }
        return recentIconInfos;
    }

    /**
     * 获取最近应用图标信息
     *
     * @return 最近应用图标信息
     */
    public static synchronized String getDockRecentIconInfo() {
        // Null until saveDockRecentIconInfo first runs in this process; readDockRecentIconInfo
        // does not fill it.
        return sRecentInfoString;
    }

    /**
     * 获取最近应用图标信息数组
     *
     * @return 最近应用图标信息数组
     */
    public static synchronized List<String> getDockRecentIconInfoList() {
        List<String> recentIconInfos = new ArrayList<>(INITIAL_CAPACITY);
        if (sRecentInfoString == null) {
            return recentIconInfos;
        }
        // Same split rule as readDockRecentIconInfo, but on the cached string, so no preference
        // read takes place.
        String[] datas = sRecentInfoString.split("#split#");
        for (String data : datas) {
            if (!data.isEmpty()) {
                recentIconInfos.add(data);
            }
        }
        return recentIconInfos;
    }
}
