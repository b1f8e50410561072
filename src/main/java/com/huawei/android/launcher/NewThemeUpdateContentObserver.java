/*
 * Reads the theme manager's badge count by querying its config table for the row whose name is
 * red_point_num and taking that row's value column. It performs one query per call and registers
 * no observer. A null context, no provider client, an empty result or any exception all give 0.
 * The cursor and client are closed in the finally block whichever path is taken.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;

import com.huawei.android.launcher.utils.Logger;

public class NewThemeUpdateContentObserver {
    public static final ComponentName THEME_COMPONENTNAME = new ComponentName("com.huawei.android.thememanager",
            "com.huawei.android.thememanager.PageActivity");

    public static int queryNotifyNumDirectly(Context context){
        if (context == null) {
            return 0;
        } else {
            return getNewThemeCount(context);
        }
    }
    
    private static int getNewThemeCount(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        int newThemeCount = 0;
        Cursor cursor = null;
        ContentProviderClient contentProviderClient = null;
        try {
            Uri uri = Uri.parse("content://com.huawei.android.thememanager.ContentProvider/config");
            String[] projection = new String[] {"value"};
            String selection = "name = ?";
            // The selection argument binds to the ? placeholder, so only rows with exactly that
            // name match.
            String[] selectionArgs = new String[] {"red_point_num"};
            contentProviderClient = contentResolver.acquireUnstableContentProviderClient(uri);
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(uri, projection, selection, selectionArgs, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                newThemeCount = cursor.getInt(cursor.getColumnIndex("value"));
            }
        } catch (DeadObjectException e) {
            // DeadObjectException is caught before the broader handlers so a dead provider gets
            // its own log line; RuntimeException and then any other Exception follow, and all
            // three leave the count at 0.
            Logger.err("NewThemeUpdateContentObserver ", "getNewThemeCount theme has died");
        } catch (RuntimeException e2) {
            Logger.err("NewThemeUpdateContentObserver ", "getNewThemeCount unexpected error.");
        } catch (Exception e3) {
            Logger.err("NewThemeUpdateContentObserver ", "getNewThemeCount unknown exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        Logger.info("NewThemeUpdateContentObserver ", "newThemeCount: " + newThemeCount);
        return newThemeCount;
    }
}
