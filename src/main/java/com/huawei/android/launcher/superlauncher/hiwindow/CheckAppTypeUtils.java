/*
 * Resolves a numeric app type for a package name and caches it in memory. queryAppType returns
 * early on an empty name and runs the callback right away on a cache hit. Otherwise it does the
 * lookup on the thread pool, stores the result and runs the callback on that worker thread. The
 * lookup tries a private SharedPreferences file, then three zipped asset lists in a fixed order,
 * and takes the first positive type. checkAppTypeFromMapByPkgName only reads the cache, so callers
 * see -1 until the query's callback has run.
 */
package com.huawei.android.launcher.superlauncher.hiwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CheckAppTypeUtils {
    private static final String TAG = "CheckAppTypeUtils";
    private static final String SHARED_PREFRENCE_NAME = "app_type_prefence";
    private static final String MARKET_FILENAME = "app_market_app.zip";
    private static final String GAME_FILENAME = "game_app.zip";
    private static final String OTHER_FILENAME = "other_app.zip";
    private static final String LINE_DATA_SPLIT_STR = " ";

    /**
     * Type returned for a list line that holds the package name alone, with no type column.
     */
    private static final int NO_APP_FILTER = 18;

    /**
     * A concurrent map, because worker threads write it while callers read it from other threads.
     */
    private Map<String, Integer> mTypeMap = new ConcurrentHashMap<>();

    private CheckAppTypeUtils() {
    }

    public static synchronized CheckAppTypeUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 查询应用类型并缓存，完成后执行回调
     *
     * @param packageName 搜索包名
     */
    public void queryAppType(String packageName, Runnable callBackRunner, Context context) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        // A cached -1 also counts as a hit, so a package that resolved to no type is not looked up
        // again.
        if (mTypeMap.containsKey(packageName)) {
            if (callBackRunner != null) {
                callBackRunner.run();
            }
            return;
        }

        Logger.info(TAG, " queryAppType start ");
        Runnable task = new Runnable() {
            @Override
            public void run() {
                int appType = queryAppTypeByPackage(context, packageName);
                Logger.info(TAG, " queryAppType finish  " + packageName + "  result " + appType);
                mTypeMap.put(packageName, appType);
                if (callBackRunner != null) {
                    callBackRunner.run();
                }
            }
        };

        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(task, "CheckAppTypeUtils.queryAppType"));
    }

    /**
     * Returns the cached type, or -1 for an empty name or a package not yet resolved; it never
     * starts a lookup.
     */
    public int checkAppTypeFromMapByPkgName(String pgkName) {
        if (!TextUtils.isEmpty(pgkName) && mTypeMap != null && mTypeMap.containsKey(pgkName)) {
            return mTypeMap.get(pgkName);
        }
        return -1;
    }

    private int queryAppTypeByPackage(Context context, String packageName) {
        if (context == null) {
            return -1;
        }

        Logger.info(TAG, " queryAppTypeByPackage " + packageName);
        // Stored values of 0 or below, including the -1 default for a missing key, fall through to
        // the asset lists.
        int appType = getAppTypeFromSharedPrefence(context, packageName);
        if (appType > 0) {
            return appType;
        }

        appType = getAppTypeByPath(context, packageName, MARKET_FILENAME);
        if (appType > 0) {
            return appType;
        }

        appType = getAppTypeByPath(context, packageName, GAME_FILENAME);
        if (appType > 0) {
            return appType;
        }

        // The last list's result is returned as is, so -1, or any non-positive parsed value, means
        // the package was found nowhere.
        return getAppTypeByPath(context, packageName, OTHER_FILENAME);
    }

    private int getAppTypeFromSharedPrefence(Context context, String packageName) {
        if (context == null) {
            Logger.err(TAG, "saveCloudBackupData context is null");
            return -1;
        }
        SharedPreferences sharedPrefences =
                context.getSharedPreferences(SHARED_PREFRENCE_NAME, Context.MODE_PRIVATE);
        int appType = sharedPrefences.getInt(packageName, -1);
        return appType;
    }

    /**
     * Opens the asset as a zip and scans each entry in turn through one reader over the zip
     * stream, returning the first type that is not -1. Any exception is logged and -1 is returned.
     * The streams are closed in every case.
     */
    private int getAppTypeByPath(Context context, String packageName, String filename) {
        int appType = -1;
        InputStream inputStream = null;
        ZipInputStream zipInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStream = context.getAssets().open(filename);
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry = zipInputStream.getNextEntry();
            inputStreamReader = new InputStreamReader(zipInputStream, StandardCharsets.UTF_8);
            reader = new BufferedReader(inputStreamReader);
            while (zipEntry != null) {
                appType = readAppType(reader, packageName);
                if (appType != -1) {
                    return appType;
                }
                zipEntry = zipInputStream.getNextEntry();
            }
        } catch (IOException e) {
            Logger.err(TAG, "query app type io exception");
        } catch (Exception e) {
            Logger.err(TAG, "query other app exception");
        } finally {
            closeAllStream(inputStream, inputStreamReader, reader, zipInputStream);
        }
        return appType;
    }

    private int readAppType(BufferedReader reader, String packageName) throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line holds a package name and an optional type, separated by a space: "com.a.b
            // 7" gives 7, and "com.a.b" alone gives 18.
            String[] str = line.split(LINE_DATA_SPLIT_STR);
            // A line made only of spaces splits to an empty array and is skipped.
            if (str.length < 1) {
                continue;
            }
            if (str.length == 1 && str[0].equals(packageName)) {
                return NO_APP_FILTER;
            }

            if (str[0].equals(packageName)) {
                try {
                    return Integer.parseInt(str[1]);
                } catch (NumberFormatException e) {
                    // A non-numeric type is logged and the scan goes on to the next line.
                    Logger.warn(TAG, "readAppType NumberFormatException");
                }
            }
        }
        return -1;
    }

    private void closeAllStream(InputStream inputStream, InputStreamReader inputStreamReader,
                                BufferedReader reader, ZipInputStream zipInputStream) {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (reader != null) {
                reader.close();
            }
            if (zipInputStream != null) {
                zipInputStream.close();
            }
        } catch (IOException e) {
            Logger.err(TAG, "query app type io exception");
        } catch (Exception e) {
            Logger.err(TAG, "query other app exception");
        }
    }

    private static class SingletonHolder {
        private static final CheckAppTypeUtils INSTANCE = new CheckAppTypeUtils();
    }
}
