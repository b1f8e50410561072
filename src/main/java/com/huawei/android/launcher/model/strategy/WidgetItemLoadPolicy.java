/*
 * Builds a LauncherAppWidgetInfo from the cursor row and the parsed intent, copying the id, the
 * widget id, the position and the spans. It rejects desktop rows whose spans are not positive
 * before deferring to the base availability checks. updateItemIfNeeded always returns false.
 */
package com.huawei.android.launcher.model.strategy;

import android.content.Context;

import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LoaderTask;
import com.huawei.android.launcher.model.BgDataModel;
import com.huawei.android.launcher.model.LoaderCursor;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.work.WorkUtilities;

import java.util.Locale;

/**
 * WidgetItemLoadPolicy.
 *
 */
public class WidgetItemLoadPolicy extends BaseWidgetItemLoadPolicy {
    private static final String TAG = "WidgetItemLoadPolicy";

    public WidgetItemLoadPolicy(Context context, LoaderCursor loaderCursor,
                                BgDataModel bgDataModel, LoaderTask loaderTask) {
        super(context, loaderCursor, bgDataModel, loaderTask);
    }

    @Override
    public LauncherAppWidgetInfo buildItemInfo() {
        // The widget's provider component is taken from mIntent, and the same intent object is
        // kept on the info.
        LauncherAppWidgetInfo launcherAppWidgetInfo = new LauncherAppWidgetInfo(mIntent.getComponent());
        launcherAppWidgetInfo.setId(mLoaderCursor.getId());
        launcherAppWidgetInfo.intent = mIntent;
        launcherAppWidgetInfo.appWidgetId = mLoaderCursor.getAppWidgetId();
        launcherAppWidgetInfo.setScreenId(mLoaderCursor.getScreenId()).setContainer(mLoaderCursor.getContainer());
        launcherAppWidgetInfo.setCellX(mLoaderCursor.getCellX()).setCellY(mLoaderCursor.getCellY())
            .setSpanX(mLoaderCursor.getSpanX()).setSpanY(mLoaderCursor.getSpanY());
        // The user is set only for a managed profile; for other users it is not set here.
        if (WorkUtilities.isManagedProfile(mUser)) {
            launcherAppWidgetInfo.setUser(mUser);
        }
        return launcherAppWidgetInfo;
    }

    @Override
    public boolean checkItemAvailability() {
        // a widget on the desktop needs a positive span
        if ((mLoaderCursor.getSpanX() <= 0 || mLoaderCursor.getSpanY() <= 0)
            && mLoaderCursor.getContainer() == -100L) {
            String warnMsg = String.format(Locale.ENGLISH, "checkItemAvailability false, spanX:%d, spanY:%d, intent:%s",
                    mLoaderCursor.getSpanX(), mLoaderCursor.getSpanY(), mIntent);
            Logger.warn(TAG, warnMsg);
            return false;
        }
        return super.checkItemAvailability();
    }

    @Override
    protected boolean updateItemIfNeeded() {
        // Always returns false, so no update is reported for widget rows.
        return false;
    }
}
