package com.huawei.android.launcher.provider.itemoperationsprovider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.utils.Logger;

/**
 * provide atom api to operate apps or widgets, such as exist/replace
 */
public class ItemOperationsProvider extends BaseContentProvider {
    private static final String TAG = "ItemOperationsProvider ";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (uri == null) {
            Logger.err(TAG, "query uri is null.");
            return null;
        }
        Logger.info(TAG, "query uri is: " + uri.toString());

        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        switch (path) {
            case "/isWidgetReplaceSupport":
                return ItemOperationsManager.queryWidgetReplaceSupport(uri);
            default:
                return null;
        }
    }

    /**
     * call method
     *
     * @param method method name
     * @param arg the second arg for call method, only passed on for other methods
     * @param extras app param
     * @return the result
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.info(TAG, "call method = " + method);

        if (method == null) {
            return new Bundle();
        }

        switch (method) {
            case "replaceApp":
                return ItemOperationsManager.replaceApp(extras);
            case "isAppExist":
                return ItemOperationsManager.isAppExist(extras);
            case "replaceWidget":
                return ItemOperationsManager.replaceWidget(extras);
            default:
                return super.call(method, arg, extras);
        }
    }
}
