package com.huawei.android.launcher.continuityfolder;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.gson.Gson;
import com.huawei.gson.JsonSyntaxException;
import com.huawei.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * continuity folder SharedPreference info management
 *
 */
public class ContinuityFolderSpUtil {
    /**
     * Caches the screen-off refresh time in memory. A value of 0 or less means not loaded yet.
     */
    private static long mLastScreenOffRefreshTime;

    /**
     * Persisting exposure data
     *
     * @param context Context
     * @param exposureItemInfo The exposure info
     */
    public static void saveFolderBiData(Context context, ContinuityFolderExchangeEventInfo exposureItemInfo) {
        if (context == null) {
            return;
        }
        // All keys in this class share the launcher_cloud_folder_flag preference file.
        SharedPreferences sp = context
            .getSharedPreferences("launcher_cloud_folder_flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // Appends to a JSON list stored as one string: read, add, then write back. apply()
        // persists asynchronously.
        String biDatas = sp.getString("folderExchangeEventData", "");
        List<ContinuityFolderExchangeEventInfo> datas = new ArrayList<>();
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(biDatas)) {
            try {
                // deserialization json string to list<ContinuityFolderExchangeEventInfo>
                datas = gson.fromJson(biDatas, new TypeToken<List<ContinuityFolderExchangeEventInfo>>() {
                }.getType());
            } catch (JsonSyntaxException jsonException) {
                // On malformed JSON the old entries are dropped, and the stored list is replaced
                // by one holding only the new entry.
                Logger.warn("ContinuityFolderSpUtil", "saveFolderBiData JsonSyntaxException");
            }
        }
        datas.add(exposureItemInfo);
        edit.putString("folderExchangeEventData", gson.toJson(datas));
        edit.apply();
    }

    /**
     * Obtain exposure data
     *
     * @param context Context
     * @return List<ContinuityFolderExchangeEventInfo> The list of exposureItemInfo
     */
    public static List<ContinuityFolderExchangeEventInfo> getFolderBiData(Context context) {
        List<ContinuityFolderExchangeEventInfo> datas = new ArrayList<>();
        if (context == null) {
            return datas;
        }
        String biDatas = context
            .getSharedPreferences("launcher_cloud_folder_flag", Context.MODE_PRIVATE)
            .getString("folderExchangeEventData", "");
        // An empty string, as written by clearFolderBiData, means no data. Malformed JSON also
        // yields an empty list.
        if (!TextUtils.isEmpty(biDatas)) {
            Gson gson = new Gson();
            try {
                // deserialization json string to list<ContinuityFolderExchangeEventInfo>
                datas = gson.fromJson(biDatas, new TypeToken<List<ContinuityFolderExchangeEventInfo>>() {
                }.getType());
            } catch (JsonSyntaxException jsonException) {
                Logger.warn("ContinuityFolderSpUtil", "getFolderBiData JsonSyntaxException");
            }
        }
        return datas;
    }

    /**
     * Clear exposure data
     *
     * @param context Context
     */
    public static void clearFolderBiData(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context
            .getSharedPreferences("launcher_cloud_folder_flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // The key is cleared by storing an empty string rather than removing it, and both readers
        // treat that as empty.
        edit.putString("folderExchangeEventData", "");
        edit.apply();
    }

    /**
     * Save flag for creating a continuity folder
     *
     * @param context Context
     * @param value The flag for creating a continuity folder
     */
    public static void saveCreateContinuityFolderFlag(Context context, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context
            .getSharedPreferences("launcher_cloud_folder_flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("IsCreateContinuityFolderSuccess", value);
        edit.apply();
    }

    /**
     * Save exposure refresh time for screen off event
     *
     * @param context Context
     * @param value The refresh of time
     */
    public static void saveScreenOffRefreshTime(Context context, long value) {
        if (context == null) {
            return;
        }
        // The cache is updated before the write is persisted, so reads in this process see the new
        // value at once.
        mLastScreenOffRefreshTime = value;
        SharedPreferences sp = context
            .getSharedPreferences("launcher_cloud_folder_flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("ScreenOffRefreshTime", value);
        edit.apply();
    }

    /**
     * Get exposure refresh time for screen off event
     *
     * @param context context
     * @return long The refresh time
     */
    public static long getScreenOffRefreshTime(Context context) {
        if (context == null) {
            // A null context returns the current time, and that value is not cached.
            return System.currentTimeMillis();
        }
        if (mLastScreenOffRefreshTime > 0L) {
            return mLastScreenOffRefreshTime;
        }
        // When the key is missing, the current time is returned and cached in memory but not
        // persisted.
        mLastScreenOffRefreshTime = context
            .getSharedPreferences("launcher_cloud_folder_flag", Context.MODE_PRIVATE)
            .getLong("ScreenOffRefreshTime", System.currentTimeMillis());
        return mLastScreenOffRefreshTime;
    }

    /**
     * Get the flag for creating a continuity folder
     *
     * @param context context
     * @return boolean The flag
     */
    public static boolean isCreatedContinuityFolder(Context context) {
        if (context == null) {
            // A null context or a missing key both read as false.
            return false;
        }
        boolean flag = context
            .getSharedPreferences("launcher_cloud_folder_flag", Context.MODE_PRIVATE)
            .getBoolean("IsCreateContinuityFolderSuccess", false);
        return flag;
    }

    /**
     * Save the exposure time of the continuity folder
     *
     * @param context Context
     * @param value The exposure time
     */
    public static void saveContinuityFolderExposureUploadTime(Context context, long value) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context
            .getSharedPreferences("launcher_cloud_folder_flag", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putLong("continuityFolderExposureUploadTime", value);
        edit.apply();
    }

    /**
     * Get the exposure time of the continuity folder
     *
     * @param context Context
     * @return long  The exposure time
     */
    public static long getContinuityFolderExposureUploadTime(Context context) {
        if (context == null) {
            // A return of 0 means no upload time was saved, or the context is null.
            return 0L;
        }
        long lastUploadTime = context
            .getSharedPreferences("launcher_cloud_folder_flag", Context.MODE_PRIVATE)
            .getLong("continuityFolderExposureUploadTime", 0L);
        return lastUploadTime;
    }
}
