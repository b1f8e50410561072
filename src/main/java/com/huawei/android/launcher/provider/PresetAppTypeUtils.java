/*
 * Keeps a process-wide map from package name to a local app-type number, and uses the types of
 * dragged and target icons to give a yes/no answer for opening a folder. The map is filled in two
 * ways. A lookup for a single shortcut runs on the shared thread pool and tries the map, then
 * SharedPreferences, then three zipped asset lists. A bulk refresh converts each remote category
 * number into a local type, caches and persists it, and then rewrites the type on every loaded
 * shortcut. The map is a ConcurrentHashMap because pool tasks write it while other callers read
 * it.
 */
package com.huawei.android.launcher.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.MutilSelectedIcons;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.appmarket.service.appclassification.AppInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Resolves and caches the classification type of apps.
 */
public class PresetAppTypeUtils {

    /**
     * App type of games
     */
    private static final int APP_TYPE_GAME = 18;

    private static final String TAG = "PresetAppTypeUtils";

    /**
     * Asset file names; queryAppTypeByPackage searches them in the order game, app-market, other.
     */
    private static final String GAME_APP_FILE_NAME = "game_app.zip";

    private static final String APP_MARKET_APP_FILE_NAME = "app_market_app.zip";

    private static final String OTHERS_APP_FILE_NAME = "other_app.zip";

    /**
     * SharedPreferences file that keeps types across restarts, keyed by package name.
     */
    private static final String APP_TYPE_PREFENCE_NAME = "app_type_prefence";

    /**
     * Maps package name to local type. A -1 is also stored when a lookup finds nothing, and later
     * calls then treat that package as known.
     */
    private final Map<String, Integer> mTypeMap = new ConcurrentHashMap<>();

    private PresetAppTypeUtils() {
    }

    /**
     * getInstance
     *
     * @return PresetAppTypeUtils instance
     */
    public static synchronized PresetAppTypeUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sets the app type of the shortcut, from the cache or by a background query.
     *
     * @param info ShortcutInfo
     */
    public void checkAndAddAppTypeAndDescription(ShortcutInfo info) {
        // A positive type already set on the shortcut is kept; zero or negative values are looked
        // up again.
        if (info == null || info.getAppType() > 0 || !LauncherConstants.IS_SUPPORT_APP_CLASSIFY) {
            return;
        }
        // 组合图标不处理，直接return
        if (info instanceof CombinationShortcutInfo) {
            return;
        }

        String packageName = "";
        // For a download placeholder the download's app id is the key. If that is empty, the
        // package comes from the launch intent's component, and without either there is nothing to
        // look up.
        if (info instanceof DownloadCutInfo) {
            packageName = ((DownloadCutInfo) info).getDownloadAppId();
        }

        if (TextUtils.isEmpty(packageName)) {
            Intent intent = info.mIntent;
            if (intent == null) {
                return;
            }
            ComponentName component = intent.getComponent();
            if (component == null) {
                return;
            }
            packageName = component.getPackageName();
        }

        String finalPackageName = packageName;

        // A cache hit is applied synchronously, even when it holds -1.
        if (mTypeMap.containsKey(finalPackageName)) {
            int type = getTypeByMap(finalPackageName);
            info.setAppType(type);
            return;
        }

        // On a miss the lookup runs on the thread pool, so getAppType() is still unchanged when
        // this method returns. The result, including -1, is cached before it is set on the
        // shortcut. Two calls for the same uncached package made before the first one finishes
        // each start their own lookup.
        Runnable runnable = () -> {
            int appType = queryAppTypeByPackage(Launcher.getLauncher(), finalPackageName);
            mTypeMap.put(finalPackageName, appType);
            info.setAppType(appType);
        };
        Executors.THREAD_POOL_EXECUTOR.execute(
                new TaskWrapper(runnable, "PresetAppTypeUtils.checkAndAddAppTypeAndDescription"));
    }

    /**
     * queryAppTypeByCache
     *
     * @param packageName packageName
     * @return cached app type, or -1 if unknown
     */
    public int queryAppTypeByCache(String packageName) {
        // Returns -1 for a null or empty name and for any package not yet in the map.
        if (TextUtils.isEmpty(packageName)) {
            return -1;
        }

        return getTypeByMap(packageName);
    }

    private int getTypeByMap(String packageName) {
        Integer integer = mTypeMap.get(packageName);
        if (integer == null) {
            return -1;
        }

        return integer;
    }

    /**
     * refreshAllAppCache
     *
     * @param context 上下文
     * @param pkg 包名
     */
    public void refreshAllAppCache(Context context, String pkg) {
        if (!LauncherConstants.IS_SUPPORT_APP_CLASSIFY) {
            return;
        }

        Logger.info(TAG, "refreshAllAppCache");
        // Without a launcher instance the whole refresh is skipped, before the remote query is
        // made.
        Runnable runnable = () -> {
            if (Launcher.getLauncher() == null) {
                return;
            }

            List<AppInfo> appInfos = getAppinfoFromAppMarket(context, pkg);
            if (CollectionUtil.isListEmpty(appInfos)) {
                return;
            }

            for (AppInfo info : appInfos) {
                if (info == null || TextUtils.isEmpty(info.getPackageName())) {
                    continue;
                }

                Logger.info(TAG, "appinfo = " + info.toString());
                // Every remote entry is reported, including unmapped ones whose type is -1. Only
                // types from 0 to APP_TYPE_GAME are then cached, written back into the AppInfo and
                // persisted in SharedPreferences, which queryAppTypeByPackage checks before the
                // asset files.
                int appType = transformMarketTypeToLocalType(info.getSecondTypeInt());
                String app = String.format(Locale.ENGLISH, "{\"packageName\":\"%s\", \"apptype\":%d}",
                        info.getPackageName(), appType);
                LauncherReporter.reportData(context, 985, app);

                if (appType < 0 || appType > APP_TYPE_GAME) {
                    continue;
                }

                mTypeMap.put(info.getPackageName(), appType);
                info.setSecondType(appType);
                addApptypeToSharedPrefence(Launcher.getLauncher(), info.getPackageName(), appType);
            }

            // Shortcuts are updated only after the loop, so each one sees a map that already holds
            // the whole batch.
            refreshAllLauncherShortcutInfo(appInfos);
        };
        Executors.THREAD_POOL_EXECUTOR.execute(
                new TaskWrapper(runnable, "PresetAppTypeUtils.refreshAllAppCache"));
    }

    /**
     * Maps the remote second-level category number to a local type. For example, 15, 16, 18, 20,
     * 21 and 22 all become APP_TYPE_GAME, 23 becomes 1, and any number not listed here falls
     * through to the second table.
     */
    private int transformMarketTypeToLocalType(int secondTypeInt) {
        int result;
        switch (secondTypeInt) {
            case 15:
            case 16:
            case 18:
            case 20:
            case 21:
            case 22:
                result = APP_TYPE_GAME;
                break;
            case 23:
                result = 1;
                break;
            case 24:
                result = 2;
                break;
            case 25:
                result = 13;
                break;
            case 26:
                result = 3;
                break;
            case 27:
                result = 15;
                break;
            case 28:
                result = 8;
                break;
            case 29:
                result = 17;
                break;
            case 30:
                result = 4;
                break;
            case 31:
                result = 14;
                break;
            default:
                result = transformMarketTypeToLocalTypeContinue(secondTypeInt);
                break;
        }

        return result;
    }

    /**
     * Second half of the mapping: for example, 345 becomes 5 and 363 becomes 12. Any other number
     * gives -1, which refreshAllAppCache leaves out of the cache.
     */
    private int transformMarketTypeToLocalTypeContinue(int secondTypeInt) {
        int appType;
        switch (secondTypeInt) {
            case 33:
                appType = 6;
                break;
            case 345:
                appType = 5;
                break;
            case 358:
                appType = 10;
                break;
            case 359:
                appType = 7;
                break;
            case 360:
                appType = 16;
                break;
            case 361:
                appType = 9;
                break;
            case 362:
                appType = 11;
                break;
            case 363:
                appType = 12;
                break;
            default:
                appType = -1;
                break;
        }

        return appType;
    }

    private void refreshAllLauncherShortcutInfo(List<AppInfo> appInfos) {
        // Covers every item in the model's id map, plus the separate all-apps list only when
        // Settings.getLauncherType() returns 4; items that are not shortcuts are skipped.
        Map<Long, ItemInfo> map = LauncherModel.getItemsIdMap();
        for (Map.Entry<Long, ItemInfo> entry : map.entrySet()) {
            if (entry == null) {
                continue;
            }

            ItemInfo value = entry.getValue();
            if (!(value instanceof ShortcutInfo)) {
                continue;
            }

            ShortcutInfo info = (ShortcutInfo) value;
            updatePerItemType(info, appInfos);
        }

        if (Settings.getLauncherType() == 4) {
            for (ShortcutInfo shortcutInfo : Launcher.getLauncher().getModel().getAllAppData()) {
                if (shortcutInfo == null) {
                    continue;
                }

                updatePerItemType(shortcutInfo, appInfos);
            }
        }
    }

    private List<AppInfo> getAppinfoFromAppMarket(Context context, String pkg) {
        if (context == null) {
            return new ArrayList<>();
        }

        // An empty pkg sends a null argument to fetchKindOfApps; otherwise the package is passed
        // as the argument. A missing result Bundle gives an empty list.
        Uri commonUri = Uri.parse("content://com.huawei.appmarket.commondata");

        Optional<Bundle> optional;
        if (TextUtils.isEmpty(pkg)) {
            optional = ProviderCallUtils.providerCall(context, commonUri, "fetchKindOfApps", null, null);
        } else {
            optional = ProviderCallUtils.providerCall(context, commonUri, "fetchKindOfApps", pkg, null);
        }

        if (!optional.isPresent()) {
            return new ArrayList<>();
        }

        Bundle res = optional.get();
        // The class loader must be set before reading, or the Bundle cannot unparcel the AppInfo
        // objects. An ArrayIndexOutOfBoundsException while unparcelling becomes an empty list.
        res.setClassLoader(AppInfo.class.getClassLoader());
        List<AppInfo> appInfos;

        try {
            appInfos = res.getParcelableArrayList("RESULT_INFOS");
        } catch (ArrayIndexOutOfBoundsException exception) {
            return new ArrayList<>();
        }

        return appInfos;
    }

    /**
     * Applies the cached local type of the first entry whose package matches. An out-of-range value
     * ends the search and leaves info unchanged.
     */
    private void updatePerItemType(ShortcutInfo info, List<AppInfo> appInfos) {
        if (CollectionUtil.isListEmpty(appInfos)) {
            return;
        }

        for (AppInfo appInfo : appInfos) {
            String packageName = appInfo.getPackageName();
            if (TextUtils.isEmpty(packageName) || !packageName.equals(info.getInfoPackageName())) {
                continue;
            }

            // The type comes from the map rather than from the AppInfo, so only entries that
            // refreshAllAppCache cached within range are applied.
            int appType = getTypeByMap(packageName);
            if (appType < 0 || appType > APP_TYPE_GAME) {
                return;
            }

            info.setAppType(appType);
            break;
        }
    }

    /**
     * Tries the sources in a fixed order and stops at the first positive result:
     * SharedPreferences, then game_app.zip, app_market_app.zip and other_app.zip. A stored 0
     * counts as not found, so the assets are read as well. If all four miss, the result from
     * other_app.zip is returned as it is, which is -1 when the package is absent.
     */
    private int queryAppTypeByPackage(Context context, String packageName) {
        if (context == null) {
            return -1;
        }

        int appType = getAppTypeFromSharedPrefence(context, packageName);
        if (appType > 0) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "getAppTypeFromSharedPrefence appType=%d", appType));
            return appType;
        }

        appType = getAppTypeByInputStream(context, packageName, GAME_APP_FILE_NAME);
        if (appType > 0) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "getAppTypeFromGame appType=%d", appType));
            return appType;
        }

        appType = getAppTypeByInputStream(context, packageName, APP_MARKET_APP_FILE_NAME);
        if (appType > 0) {
            return appType;
        }

        appType = getAppTypeByInputStream(context, packageName, OTHERS_APP_FILE_NAME);
        if (appType > 0) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "getAppTypeFromOtherApp appType=%d", appType));
        }

        return appType;
    }

    /**
     * Writes with apply(), so the value reaches disk asynchronously; the key is the package name
     * itself.
     */
    private void addApptypeToSharedPrefence(Context context, String packageName, int appType) {
        if (context == null) {
            Logger.err(TAG, "saveCloudBackupData context is null");
            return;
        }
        SharedPreferences preference = context.getSharedPreferences(APP_TYPE_PREFENCE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(packageName, appType);
        editor.apply();
    }

    /**
     * Returns -1 both for a missing context and for a package that was never stored.
     */
    private int getAppTypeFromSharedPrefence(Context context, String packageName) {
        if (context == null) {
            Logger.err(TAG, "saveCloudBackupData context is null");
            return -1;
        }

        SharedPreferences preference = context.getSharedPreferences(APP_TYPE_PREFENCE_NAME, Context.MODE_PRIVATE);
        return preference.getInt(packageName, -1);
    }

    /**
     * checkIsNeedOpenFolder
     *
     * @param launcher Launcher
     * @param dragObject DragObject
     * @param srcInfo ShortcutInfo
     * @param destInfo ShortcutInfo
     * @param typeList typeList
     * @return boolean
     */
    public boolean checkIsNeedOpenFolder(Launcher launcher, DropTarget.DragObject dragObject, ShortcutInfo srcInfo,
            ShortcutInfo destInfo, List<Integer> typeList) {
        // typeList belongs to the caller and is filled here with the distinct types found, so it
        // should start empty. Its final contents decide the result.
        if (typeList == null) {
            Logger.warn(TAG, "checkIsNeedOpenFolder typeList is null");
            return false;
        }

        // In a multi-icon drag, each selected icon is paired with srcInfo and destInfo is ignored.
        // If srcInfo or any selected icon is a combination icon, the list is cleared, which makes
        // the answer false.
        if (launcher != null && dragObject != null && dragObject.getIsDragMultiIcons()) {
            MutilSelectedIcons mutilSelectedIcons = launcher.getMutilSelectedIcons();
            List<MutilSelectedIcons.SelectedObject> selectedObjects = mutilSelectedIcons.getSelectedObjects();
            boolean hasCombinationIcon = srcInfo instanceof CombinationShortcutInfo;

            for (MutilSelectedIcons.SelectedObject object : selectedObjects) {
                ShortcutInfo selectedInfo = object.getShortcutInfo();
                if (selectedInfo instanceof CombinationShortcutInfo) {
                    hasCombinationIcon = true;
                }

                checkShortCutIsNeedOpenFolder(srcInfo, selectedInfo, typeList);
            }

            if (hasCombinationIcon) {
                typeList.clear();
            }
        } else {
            checkShortCutIsNeedOpenFolder(srcInfo, destInfo, typeList);
        }

        // True when the only collected type is APP_TYPE_GAME, or when there are one or two
        // distinct types and none of them is a game. For example, [18] gives true, [3, 5] true,
        // [3, 18] false, [3, 5, 7] false and [] false.
        if (typeList.size() == 1 && typeList.get(0) == APP_TYPE_GAME) {
            Logger.info(TAG, "checkIsNeedOpenFolder appType is game");
            return true;
        }

        return typeList.size() > 0 && typeList.size() <= 2 && !typeList.contains(APP_TYPE_GAME);
    }

    private void checkShortCutIsNeedOpenFolder(ShortcutInfo srcInfo, ShortcutInfo destInfo,
            List<Integer> typeList) {
        if (srcInfo == null || destInfo == null || typeList == null) {
            return;
        }

        // On a cache miss these calls return before the type is set, so the values read below may
        // still be the shortcuts' earlier types.
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(srcInfo);
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(destInfo);

        String appType = String.format(Locale.ENGLISH,
                "src type= %d, des type= %d", srcInfo.getAppType(), destInfo.getAppType());
        Logger.info(TAG, appType);
        // A negative type on either side, or a combination icon, adds nothing and leaves the list
        // as it was. Otherwise both types are added without duplicates.
        if (srcInfo.getAppType() < 0 || destInfo.getAppType() < 0
                || srcInfo instanceof CombinationShortcutInfo
                || destInfo instanceof CombinationShortcutInfo) {
            return;
        }

        if (!typeList.contains(srcInfo.getAppType())) {
            typeList.add(srcInfo.getAppType());
        }
        if (!typeList.contains(destInfo.getAppType())) {
            typeList.add(destInfo.getAppType());
        }
    }

    /**
     * Opens the named asset as a zip and reads each entry as UTF-8 text, one record per line. A
     * lone package name means APP_TYPE_GAME; a name followed by a space and a number gives that
     * number. A match stops only the current entry, and reading goes on with the next entry. A
     * second field that is not a number is caught by the general handler, and the value held so
     * far is returned.
     */
    private int getAppTypeByInputStream(Context context, String packageName, String fileName) {
        int appType = -1;
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = context.getAssets().open(fileName);
            zipInputStream = new ZipInputStream(inputStream);

            ZipEntry entry = zipInputStream.getNextEntry();
            // The reader is created once and reused for every entry; the inner loop ends when the
            // current entry has no more lines.
            inputStreamReader = new InputStreamReader(zipInputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            while (entry != null) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    String[] lines = line.split(" ");
                    if (lines.length < 1) {
                        appType = -1;
                        continue;
                    }

                    // a line with only a package name marks a game
                    if (lines.length == 1) {
                        if (lines[0].equals(packageName)) {
                            appType = APP_TYPE_GAME;
                            break;
                        }
                    } else {
                        if (lines[0].equals(packageName)) {
                            appType = Integer.parseInt(lines[1]);
                            break;
                        }
                    }
                }

                entry = zipInputStream.getNextEntry();
            }
        } catch (IOException exception) {
            Logger.err(TAG, "query app type io exception");
        } catch (Exception exception) {
            Logger.err(TAG, "query other app exception");
        } finally {
            closeAllStream(inputStream, zipInputStream, bufferedReader, inputStreamReader);
        }

        return appType;
    }

    /**
     * Closes whichever streams were opened. Failures are only logged, so nothing is thrown to the
     * caller.
     */
    private void closeAllStream(InputStream inputStream, ZipInputStream zipInputStream,
            BufferedReader bufferedReader, InputStreamReader inputStreamReader) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (bufferedReader != null) {
                bufferedReader.close();
            }
            if (zipInputStream != null) {
                zipInputStream.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
        } catch (IOException e) {
            Logger.err(TAG, "query app type io exception");
        } catch (Exception e) {
            Logger.err(TAG, "query other app exception");
        }
    }

    /**
     * The prefix appears only on the header line. Each cached pair follows as package:type, in the
     * map's iteration order.
     */
    public void dump(String prefix, PrintWriter writer) {
        if (prefix == null || writer == null) {
            return;
        }

        final String tag = "PresetAppTypeUtils dump:";
        writer.println(prefix + tag);
        for (Map.Entry<String, Integer> entry : mTypeMap.entrySet()) {
            writer.println(entry.getKey() + ":" + entry.getValue());
        }
    }

    /**
     * Holder class: the instance is created when getInstance first touches it, and class
     * initialisation makes that creation thread safe.
     */
    private static class SingletonHolder {
        private static final PresetAppTypeUtils INSTANCE = new PresetAppTypeUtils();
    }
}
