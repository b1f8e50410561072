/*
 * Serves a single content-provider query path, /isShowGuidePage, whose cursor comes from
 * NewHomeScreenManager for the calling package; any other path, or a null or empty one, yields
 * null. Before that cursor is returned, notifyConvertThemes checks whether the caller matches one
 * fixed package name and whether the platform version is past the version stored in global
 * settings. If both hold and the first row's is_update column is not 1, it schedules a
 * theme-conversion notice on the shared thread pool.
 */
package com.huawei.android.launcher.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.newhomescreen.NewHomeScreenManager;
import com.huawei.android.launcher.newhomescreen.util.NewHomeScreenUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.os.SystemPropertiesEx;

public class UnifiedHmosExperienceGuideProvider extends BaseContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            Logger.err("UnifiedHmosExperienceGuideProvider ", "query uri is null.");
            return null;
        }

        Logger.info("UnifiedHmosExperienceGuideProvider ", "query uri is: " + uri);

        // Only the URI path selects the action; projection, selection, selection arguments and
        // sort order are ignored.
        String methodName = uri.getPath();
        if (TextUtils.isEmpty(methodName)) {
            return null;
        }

        switch (methodName) {
            case "/isShowGuidePage":
                // The calling package is used twice: it feeds the guide-page check and gates the
                // theme notice.
                String packageName = getCallingPackage();
                Logger.info("UnifiedHmosExperienceGuideProvider ", "query packageName:" + packageName);
                NewHomeScreenManager newHomeScreenManager = new NewHomeScreenManager();
                MatrixCursor cursor = newHomeScreenManager.isShowGuidePage(uri, packageName);
                // Runs synchronously before the cursor is returned; only the notice itself runs
                // off this thread.
                notifyConvertThemes(getContext(), cursor, packageName);
                return cursor;
            default:
                return null;
        }
    }


    /**
     * 根据升级引导查询的返回结果，选择是否通知主题切换
     *
     * @param context 上下文
     * @param cursor cursor
     * @param packageName 调用包名
     */
    private static void notifyConvertThemes(Context context, MatrixCursor cursor, String packageName) {
        if (context == null) {
            return;
        }

        // Any caller other than this one package name returns early, so the version check never
        // runs for it.
        if (!TextUtils.equals("com.huawei.android.hwupgradeguide", packageName)) {
            Logger.info("UnifiedHmosExperienceGuideProvider ",
                    "notifyConvertThemes not upgrade:" + packageName);
            return;
        }

        if (!isVersionNeedCovertTheme(context)) {
            return;
        }

        // Only the first row is read; a null or empty cursor, or is_update equal to 1, falls
        // through to the final log line without notifying.
        if (cursor != null && cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("is_update");
            int type = cursor.getInt(index);
            if (type != 1) {
                // Posted to ThreadPoolManager so that the query returns without waiting for the
                // theme notice.
                ThreadPoolManager.executeRunnable(() -> {
                    Logger.info("UnifiedHmosExperienceGuideProvider ", "notifyConvertTheme");
                    NewHomeScreenUtil.notifyConvertTheme(context);
                }, "UnifiedHmosExperienceGuideProvider.notifyConvertThemes");
                return;
            }
        }

        Logger.info("UnifiedHmosExperienceGuideProvider ", "notifyConvertThemes show new home");
    }


    /**
     * 判断当前版本是否是需要通知主题切换的版本
     *
     * @param context 上下文
     * @return 当前版本是否需要通知主题切换
     */
    private static boolean isVersionNeedCovertTheme(Context context) {
        // An empty or missing setting means every version qualifies. An empty platform property
        // means none does, as does a version that does not split into exactly three dot-separated
        // parts.
        String convertVersion = Settings.Global.getString(context.getContentResolver(),
                "hm_version_for_convert");
        Logger.info("UnifiedHmosExperienceGuideProvider ",
                "notifyConvertThemes convertVersion:" + convertVersion);
        if (TextUtils.isEmpty(convertVersion)) {
            return true;
        }

        String systemVersion = SystemPropertiesEx.get("hw_sc.build.platform.version", "");
        Logger.info("UnifiedHmosExperienceGuideProvider ",
                "notifyConvertThemes systemVersion:" + systemVersion);
        if (TextUtils.isEmpty(systemVersion)) {
            return false;
        }

        // The dot is escaped because split takes a regex, where an unescaped dot would match every
        // character.
        String[] convertSplits = convertVersion.split("\\.");
        String[] osSplits = systemVersion.split("\\.");
        if (convertSplits.length != 3 || osSplits.length != 3) {
            /*版本号不是三段式，则返回false*/
            return false;
        }

        // 获取主版本号
        int majorConvertVersion = getVersion(convertSplits[0]);
        int majorOsVersion = getVersion(osSplits[0]);
        // 获取子版本号
        int minorConvertVersion = getVersion(convertSplits[1]);
        int minorOsVersion = getVersion(osSplits[1]);

        // Only the first two parts are compared. For example, setting 3.1.0 against platform 4.0.0
        // is true by major alone, platform 3.2.5 is true because majors match and 2 > 1, and
        // platform 3.1.9 is false.
        if (majorOsVersion > majorConvertVersion) {
            return true;
        }

        // 主版本相同时，当前系统子版本号大于主题切换版本的子版本号
        return majorOsVersion == majorConvertVersion && minorOsVersion > minorConvertVersion;
    }

    /**
     * Major and minor parts of both versions pass through this one conversion, so they are parsed
     * the same way.
     */
    private static int getVersion(String content) {
        return DataProcessUtil.string2Int(content, -1);
    }
}
