/*
 * Supplies the view of a widget on the cast desktop. getItemView first reuses the view that
 * AppWidgetHostViewCache holds for the widget's id. Failing that, it asks AppWidgetManager for the
 * provider bound to the id, and the one process-wide CastAppWidgetHost creates the view, which
 * then goes into the cache. An id with no provider gives an empty View.
 */
package com.huawei.android.launcher.castworkspace.strategy;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.castworkspace.component.widget.AppWidgetHostViewCache;
import com.huawei.android.launcher.castworkspace.component.widget.CastAppWidgetHost;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.entity.CastMetaData;

/**
 * Loads a widget on the cast desktop: the host view cached for its widget id, else a new one from the
 * cast widget host, which then goes in the cache.
 */
public class CastWidgetLoadPolicy extends BaseItemLoadPolicy {
    private static final int CAST_WIDGET_HOST_ID = 1026;

    /**
     * Shared by all instances of the policy, and created only once, under the class lock in
     * getWidgetHost.
     */
    private static CastAppWidgetHost sWidgetHost;

    private final CastMetaData mCastMetaData;

    public CastWidgetLoadPolicy(Context context, CastMetaData castMetaData) {
        super(context);
        mCastMetaData = castMetaData;
    }

    @Override
    public View getItemView() {
        // Without metadata the id is -1, which skips the provider lookup below.
        int appWidgetId = mCastMetaData == null ? -1 : mCastMetaData.getAppWidgetId();
        AppWidgetHostView cached = AppWidgetHostViewCache.getInstance().getAppWidgetHostView(appWidgetId).orElse(null);
        if (cached != null) {
            // A view can have only one parent, so a cached view still sitting in an old cell is
            // removed from it before it is returned.
            if (cached.getParent() instanceof ViewGroup) {
                ((ViewGroup) cached.getParent()).removeView(cached);
            }
            return cached;
        }
        // Ids of zero or less are never looked up and go straight to the empty view.
        AppWidgetProviderInfo providerInfo = appWidgetId > 0
                ? AppWidgetManager.getInstance(mContext).getAppWidgetInfo(appWidgetId) : null;
        if (providerInfo == null) {
            Logger.warn("CastWidgetLoadPolicy", "no widget bound to id " + appWidgetId);
            return new View(mContext);
        }
        AppWidgetHostView hostView = getWidgetHost(mContext).createView(mContext, appWidgetId, providerInfo);
        AppWidgetHostViewCache.getInstance().addWidgetView(appWidgetId, hostView);
        return hostView;
    }

    private static synchronized CastAppWidgetHost getWidgetHost(Context context) {
        if (sWidgetHost == null) {
            sWidgetHost = new CastAppWidgetHost(context.getApplicationContext(), CAST_WIDGET_HOST_ID);
            // Listening lets the host receive the providers' updates for the views it creates.
            sWidgetHost.startListening();
        }
        return sWidgetHost;
    }
}
