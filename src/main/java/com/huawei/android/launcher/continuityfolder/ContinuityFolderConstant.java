package com.huawei.android.launcher.continuityfolder;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * this is constants class of continuity folder
 */
public class ContinuityFolderConstant {
    /**
     * Maps a folder app id to the folder type used as the intent when connecting to the folder
     * service. It changes at runtime through setFolderType and the remove methods.
     */
    private static final Map<String, String> FOLDER_TYPE = new HashMap<String, String>(8) {
        {
            put("0", "TopApps");
            put("2", "Games");
        }
    };

    /**
     * App ids registered through setFolderType, in insertion order and without duplicates.
     */
    private static final List<String> CONTINUITY_FOLDERS = new ArrayList<String>(8);

    /**
     * Fallback types for folder ids whose saved config is missing or still the default "title".
     */
    private static final Map<String, String> OLD_FOLDER_TYPE = new HashMap<String, String>(8) {
        {
            put("11", "Business");
            put("12", "Entertainment");
            put("13", "Communication");
            put("14", "Lifestyle");
            put("2", "Games");
            put("0", "TopApps");
        }
    };

    /**
     * get continuity folder appid list
     *
     * @return un modifiable continuity folder appid list
     */
    public static List<String> getContinuityFolderList() {
        // A read-only view of the live list, so later setFolderType or remove calls show through
        // it.
        return Collections.unmodifiableList(CONTINUITY_FOLDERS);
    }

    public static Map<String, String> getFolderType() {
        return Collections.unmodifiableMap(FOLDER_TYPE);
    }

    /**
     * set ContinuityFolder Type
     *
     * @param appId appId of the ContinuityFolder
     * @param type type of the ContinuityFolder
     */
    public static void setFolderType(String appId, String type) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(type)) {
            return;
        }
        // A repeated appId only replaces its type and is not added to the list again.
        if (!CONTINUITY_FOLDERS.contains(appId)) {
            CONTINUITY_FOLDERS.add(appId);
        }
        FOLDER_TYPE.put(appId, type);
    }

    /**
     * get the folder type name for the part of the title before "++++", eg. for 0++++111 it looks up "0_foldertype"
     *
     * @param title the string to split
     * @return folder type name, "title" if no such string resource, or "" for an empty title
     */
    public static String getStringByTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        // For "0++++111", end is 1 and the lookup is "0_foldertype". With no separator, or a
        // separator at index 0, the whole title is used; "++++5" looks up "++++5_foldertype".
        int end = title.indexOf("++++");
        if (end <= 0) {
            end = title.length();
        }
        if (end > title.length()) {
            return "";
        }
        String result = title.substring(0, end);
        // find the folder name of the string using the ID
        result += "_foldertype";
        Resources r = Launcher.getLauncher().getResources();
        String nameString;
        try {
            // getIdentifier returns 0 for an unknown name, and getString(0) throws
            // NotFoundException, which yields "title".
            int resId = r.getIdentifier(result, "string", "com.huawei.android.launcher");
            nameString = r.getString(resId);
        } catch (Resources.NotFoundException e) {
            // Can not find launcher name.
            nameString = "title";
        }

        return nameString;
    }

    /**
     * set ContinuityFolder type by shared preferences
     *
     * @param folderId folderId of the continuity folder
     */
    public static void readContinuityFolderConfig(String folderId) {
        if (!CloudFolderUtil.isContinuityFolder(folderId)) {
            return;
        }
        String key = "ContinutityFolder_" + folderId;
        // The default value is "title"
        SharedPreferences sharedPreferences = Launcher.getLauncher().getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
        String type = sharedPreferences.getString(key, "title");
        // A saved type other than "title" wins. The legacy map is consulted only when nothing was
        // saved or the saved value is "title".
        if ("title".equals(type) && OLD_FOLDER_TYPE.containsKey(folderId)) {
            type = OLD_FOLDER_TYPE.get(folderId);
        }
        // Registers the id even when its type stays "title" because it is not in the legacy map.
        setFolderType(folderId, type);
    }

    /**
     * save ContinuityFolder type by SharedPreferences
     *
     * @param appId appId of the continuity folder
     * @param title the title of the continuity folder
     */
    public static void setContinutityFolderConfig(String appId, String title) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(title)) {
            return;
        }
        Activity launcher = Launcher.getLauncher();
        if (launcher != null) {
            String key = "ContinutityFolder_" + appId;
            SharedPreferences sharedPreferences = launcher.getSharedPreferences("com.huawei.android.launcher.prefs",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stores the resolved type name rather than the raw title. readContinuityFolderConfig
            // reads it back under the same key.
            editor.putString(key, getStringByTitle(title));
            editor.commit();
        }
    }

    /**
     * remove the preset games folder type.
     */
    public static void removePresetFolderType() {
        // Removes only the type for "2". CONTINUITY_FOLDERS keeps that id if it was registered.
        FOLDER_TYPE.remove("2");
    }

    /**
     * remove folder Type from continuity Folder.{CONTINUITY_FOLDERS & FOLDER_TYPE}
     *
     * @param appId String
     */
    public static void removeContinuityFolderType(String appId) {
        if (!CloudFolderUtil.isContinuityFolder(appId)) {
            return;
        }
        CONTINUITY_FOLDERS.remove(appId);
        FOLDER_TYPE.remove(appId);
    }

    public static String getStringTagById(String id) {
        if (TextUtils.isEmpty(id)) {
            return "";
        }

        Resources resources = Launcher.getLauncher().getResources();
        String resultTag = "";
        try {
            int resId = resources.getIdentifier("continuity_folder_tag_" + id, "string",
                    "com.huawei.android.launcher");
            resultTag = resources.getString(resId);
        } catch (Resources.NotFoundException e) {
            // A missing tag resource yields "".
            Logger.warn("Can not find launcher tag.");
        }
        return resultTag;
    }
}
