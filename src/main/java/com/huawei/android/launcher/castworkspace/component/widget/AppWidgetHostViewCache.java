/*
 * Keeps one process-wide map from a positive widget id to the host view shown for it. Callers add
 * a view after creating it, look it up later by id, and drop it when its widget item is deleted,
 * or empty the whole map with clear. The map is a ConcurrentHashMap behind a lazily created
 * singleton, so any thread can use it without further locking.
 */
package com.huawei.android.launcher.castworkspace.component.widget;

import android.appwidget.AppWidgetHostView;

import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.entity.CastMetaData;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Widget view caching
 */
public class AppWidgetHostViewCache {
    private static final String TAG = "AppWidgetHostViewCache";

    /**
     * Volatile is needed for the double-checked locking below, so that another thread never sees a
     * reference to a half-built instance.
     */
    private static volatile AppWidgetHostViewCache sInstance;

    /**
     * Widget hostview
     */
    private final ConcurrentHashMap<Long, AppWidgetHostView> mWidgetViews = new ConcurrentHashMap<>(8);

    private AppWidgetHostViewCache() {
    }

    /**
     * Get AppWidgetHostViewCache instance
     *
     * @return AppWidgetHostViewCache instance
     */
    public static AppWidgetHostViewCache getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops a second
        // instance when two threads pass the outer check together.
        if (sInstance == null) {
            synchronized (AppWidgetHostViewCache.class) {
                if (sInstance == null) {
                    sInstance = new AppWidgetHostViewCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * Add AppWidgetHostView
     *
     * @param appWidgetId Widget id
     * @param view Widget hostview
     */
    public void addWidgetView(long appWidgetId, AppWidgetHostView view) {
        // Ids of zero or below and null views are never stored. Adding an id that is already
        // present replaces its earlier view.
        if (appWidgetId <= 0 || view == null) {
            Logger.warn(TAG, "addWidgetView with invalid appWidgetId or appWidgetHostView");
            return;
        }
        mWidgetViews.put(appWidgetId, view);
    }

    /**
     * Get AppWidgetHostView
     *
     * @param appWidgetId Widget id
     * @return Optional<AppWidgetHostView>
     */
    public Optional<AppWidgetHostView> getAppWidgetHostView(long appWidgetId) {
        // Another thread may remove the entry between containsKey and get, so the null check below
        // still matters.
        if (appWidgetId > 0 && mWidgetViews.containsKey(appWidgetId)) {
            AppWidgetHostView appWidgetHostView = mWidgetViews.get(appWidgetId);
            if (appWidgetHostView == null) {
                return Optional.empty();
            }
            return Optional.of(appWidgetHostView);
        }
        return Optional.empty();
    }

    /**
     * Delete widget and clear cache
     *
     * @param itemInfo Infodata
     */
    public void deleteWidget(BaseItemInfo itemInfo) {
        if (itemInfo == null) {
            return;
        }
        // Item type 4 is a widget
        if (itemInfo.getMetaData() instanceof CastMetaData
                && itemInfo.getMetaData().getItemType() == 4) {
            // Only metadata that is a CastMetaData with item type 4 reaches here. An id of zero or
            // below cannot be in the map, because addWidgetView rejects it.
            long appWidgetId = ((CastMetaData) itemInfo.getMetaData()).getAppWidgetId();
            if (appWidgetId <= 0) {
                return;
            }
            // Only the cache's reference is dropped. The view object itself is left as it is.
            mWidgetViews.remove(appWidgetId);
            Logger.info(TAG, String.format(Locale.ENGLISH, "deleteWidget: appWidgetId= %s", appWidgetId));
        }
    }

    /**
     * Clear cache
     */
    public void clear() {
        mWidgetViews.clear();
    }
}
