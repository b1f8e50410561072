package com.huawei.android.launcher.provider.gridoptionsprovider;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.LauncherAppState;
import com.huawei.android.launcher.provider.widgetprovider.QueryAddWidgetManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * The grid options provider (authority com.huawei.launcher.provider.gridoptionsprovider.GridOptionsProvider),
 * which other apps and the restore ask: whether a widget is on the home (query
 * queryIsWidgetExist/package/class: is_update 0 when it is), to add one (call addWidget) or where the preset puts
 * it (call getLocation), and for the home's preview (call getPreview: the bitmap under "preview", drawn for the
 * extras "mode", "displayMode" and "rotation").
 */
public class GridOptionsProvider extends BaseContentProvider {
    private static final String TAG = "GridOptionsProvider ";

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() == 3 && "queryIsWidgetExist".equals(path.get(0))) {
            return QueryAddWidgetManager.queryIsWidgetExist(uri);
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Logger.info(TAG, "call method = " + method);
        if ("addWidget".equals(method)) {
            // the add reads the pages the model's worker writes (a restore's, just before): it waits for what is queued there
            FutureTask<Void> queued = new FutureTask<>(() -> { }, null);
            ExecutorsEx.runOnWorkerThread(queued);
            try {
                queued.get();
            } catch (InterruptedException | ExecutionException e) {
                Logger.warn(TAG, "addWidget wait for the worker " + e.getClass());
            }
            return QueryAddWidgetManager.addWidget(extras);
        } else if ("getLocation".equals(method)) {
            return QueryAddWidgetManager.getLocation(extras);
        } else if ("getPreview".equals(method)) {
            Bundle options = extras == null ? new Bundle() : extras;
            int rotation = options.getInt("rotation", -1);
            FakeLayoutUtil.setPreviewDispalyMode(options.getInt("displayMode", -100));
            FakeLayoutUtil.setPreviewRotation(rotation);
            Bundle result = new Bundle();
            result.putParcelable("preview", new LauncherPreviewRenderer(getContext(),
                    LauncherAppState.getInstance(getContext()).getInvariantDeviceProfile(),
                    options.getString("mode", ""), rotation).call());
            return result;
        }
        return super.call(method, arg, extras);
    }
}
