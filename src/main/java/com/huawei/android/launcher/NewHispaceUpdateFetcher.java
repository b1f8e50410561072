/*
 * Reads the app market's pending update count from its content provider in a single query on each
 * call. It returns 0 when the context is null, no provider client is obtained, the cursor is
 * empty, or any exception occurs. The cursor and the provider client are closed on every path.
 */
package com.huawei.android.launcher;

import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.DeadObjectException;

import com.huawei.android.launcher.utils.Logger;

public class NewHispaceUpdateFetcher {
    public static final ComponentName HISPACE_COMPONENT_NAME = new ComponentName("com.huawei.appmarket", "com.huawei.appmarket.MainActivity");
    
    public static int queryNotifyNumDirectly(Context context) {
        return getNewHispaceCount(context);
    }
    
    private static int getNewHispaceCount(Context context) {
        if (context == null) {
            return 0;
        }
        int newHispaceCount = 0;
        Cursor cursor = null;
        ContentProviderClient contentProviderClient = null;
        String colName = "appUpdateNum";
        try {
            Uri uri = Uri.parse("content://com.huawei.appmarket.appinfos/item/17");
            // An unstable client lets a crash of the provider process surface here as
            // DeadObjectException instead of ending this process.
            contentProviderClient = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            if (contentProviderClient != null) {
                cursor = contentProviderClient.query(uri, null, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; the count stays 0 when the query returns no rows.
                newHispaceCount = cursor.getInt(cursor.getColumnIndex(colName));
            }
        } catch (DeadObjectException e) {
            Logger.err("NewHispaceUpdateFetcher ", "getNewHispaceCount appmarket has died");
        } catch (Exception e2) {
            Logger.err("NewHispaceUpdateFetcher ", "getNewHispaceCount throw Exception");
        } finally {
            // Runs on success and after each caught failure, so both handles are released even
            // when the query throws.
            if (cursor != null) {
                cursor.close();
            }
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
        }
        Logger.info("NewHispaceUpdateFetcher ", "newHispaceCount: " + newHispaceCount);
        return newHispaceCount;
    }
}
