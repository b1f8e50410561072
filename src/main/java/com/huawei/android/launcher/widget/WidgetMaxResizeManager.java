/*
 * Works out how far a widget placed in a CellLayout could grow in each direction, and whether a
 * proposed span already reaches the widget's declared maximum size. The maximum comes from the
 * provider receiver's meta-data keys maxWidth and maxHeight. These hold dimension resource ids
 * that are resolved to pixels in the provider's own resources. Results are cached per provider
 * component in a process-wide singleton until clearCache is called. getExpandabilityArrayForView
 * first asks getToMaxSpanStates whether the current spans are already at the maximum, then scans
 * for free cells on both sides of each axis that is not capped.
 */
package com.huawei.android.launcher.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.gridlayout.GridAdapter;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridExpandableZoom;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * WIDGET最大化管理类,判断上下左右的空格大小
 */
public class WidgetMaxResizeManager {

    private static final String TAG = "WidgetMaxResize";

    /**
     * Keyed by provider component and holding negative results too, so a provider without the
     * meta-data is queried once until clearCache.
     */
    private Map<ComponentName, WidgetMaxResizeManager.MaxResize> mMapWidgets;

    private static WidgetMaxResizeManager sInstance;

    private WidgetMaxResizeManager() {
        mMapWidgets = new HashMap<>(8);
    }

    /**
     * Created on the first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized WidgetMaxResizeManager getInstance() {
        if (sInstance == null) {
            sInstance = new WidgetMaxResizeManager();
        }
        return sInstance;
    }

    /**
     * widget view上下左右扩大空间的数量
     *
     * @param layout 容器
     * @param view widget的view,AppWidgetHostView
     * @return 空格数量
     */
    public GridExpandableZoom getExpandabilityArrayForView(final CellLayout layout, final View view) {
        // An empty zoom means no growth in any direction; it is returned when inputs are null or
        // the view is not laid out by a CellLayout.
        final GridExpandableZoom result = new GridExpandableZoom();
        if (layout == null || view == null) {
            return result;
        }
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (!(layoutParams instanceof CellLayout.LayoutParams)) {
            return result;
        }
        final CellLayout.LayoutParams params = (CellLayout.LayoutParams) layoutParams;
        // Passing the current spans asks whether the widget is already at its maximum; index 0 is
        // width, index 1 is height.
        final boolean[] hasToMaxSpan = getToMaxSpanStates(view, params.cellHSpan, params.cellVSpan);
        final boolean hasWidthToMax = hasToMaxSpan[0];
        final boolean hasHeightToMax = hasToMaxSpan[1];

        // A capped width blocks only left and right growth; the vertical checks still run
        // independently.
        if (!hasWidthToMax) {
            checkLeftExpandable(layout, params, result);
            checkRightExpandable(layout, params, result);
        }

        if (!hasHeightToMax) {
            checkTopExpandable(layout, params, result);
            checkBottomExpandable(layout, params, result);
        }
        return result;
    }

    /**
     * Walks columns leftwards from the one beside the widget, counting a step for each column
     * whose cells across the widget's rows are all free, and stops at the first occupied cell.
     * E.g. cellX 3 with columns 2 and 1 free but column 0 occupied gives two left steps.
     */
    private void checkLeftExpandable(final CellLayout layout, final CellLayout.LayoutParams params,
            final GridExpandableZoom result) {
        for (int i = params.cellX - 1; i >= 0; i--) {
            for (int j = params.cellY; j < params.cellY + params.cellVSpan; j++) {
                if (layout.isOccupied(i, j)) {
                    return;
                }
            }
            result.expandLeft();
        }
    }

    /**
     * Same scan upward over rows; isOccupied takes x then y, hence the swapped (j, i) arguments.
     */
    private void checkTopExpandable(final CellLayout layout, final CellLayout.LayoutParams params,
            final GridExpandableZoom result) {
        for (int i = params.cellY - 1; i >= 0; i--) {
            for (int j = params.cellX; j < params.cellX + params.cellHSpan; j++) {
                if (layout.isOccupied(j, i)) {
                    return;
                }
            }
            result.expandTop();
        }
    }

    /**
     * Starts at the first column past the right edge and stops before getCountX, so a widget
     * touching the edge gains nothing.
     */
    private void checkRightExpandable(final CellLayout layout, final CellLayout.LayoutParams params,
            final GridExpandableZoom result) {
        for (int i = params.cellX + params.cellHSpan; i < layout.getCountX(); i++) {
            for (int j = params.cellY; j < params.cellY + params.cellVSpan; j++) {
                if (layout.isOccupied(i, j)) {
                    return;
                }
            }
            result.expandRight();
        }
    }

    /**
     * Mirror of the right scan for rows below the widget, bounded by getCountY.
     */
    private void checkBottomExpandable(final CellLayout layout, final CellLayout.LayoutParams params,
            final GridExpandableZoom result) {
        for (int i = params.cellY + params.cellVSpan; i < layout.getCountY(); i++) {
            for (int j = params.cellX; j < params.cellX + params.cellHSpan; j++) {
                if (layout.isOccupied(j, i)) {
                    return;
                }
            }
            result.expandBottom();
        }
    }

    /**
     * Only views tagged with LauncherAppWidgetInfo have a provider to look up; the null returned
     * otherwise is treated by getToMaxSpanStates as no limit.
     */
    private MaxResize getMaxResize(final View view) {
        Object tag = view.getTag();
        if (!(tag instanceof LauncherAppWidgetInfo)) {
            return null;
        }
        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) tag;
        ComponentName componentName = info.providerName;
        Logger.dbg(TAG, String.format(Locale.ENGLISH,
                "getMaxResize componentName : %s", componentName));
        WidgetMaxResizeManager.MaxResize provider = mMapWidgets.get(componentName);
        if (provider != null) {
            return provider;
        }
        // On a cache miss the limit is computed and stored, including an unsupported result, so
        // the package query is not repeated.
        provider = createNewMaxResize(view.getContext(), info);
        mMapWidgets.put(componentName, provider);
        return provider;
    }

    /**
     * Takes the limit from the first receiver whose meta-data has both keys with positive ids and
     * whose dimensions load; every other receiver is skipped.
     */
    private WidgetMaxResizeManager.MaxResize createNewMaxResize(
            final Context context, LauncherAppWidgetInfo info) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveList = LauncherPackageManager.queryBroadcastReceivers(
                info.intent, pm, PackageManager.GET_META_DATA);
        if (resolveList.size() > 1) {
            Logger.warn(TAG, "getMaxResize more than one ResolveInfo.");
        }
        for (ResolveInfo ri : resolveList) {
            if (ri.activityInfo == null) {
                continue;
            }
            Bundle metaData = ri.activityInfo.metaData;
            if (metaData == null) {
                Logger.warn(TAG, "getMaxResize the matadata is null.");
                continue;
            }
            if (!metaData.containsKey("maxWidth") || !metaData.containsKey("maxHeight")) {
                continue;
            }
            try {
                int maxWidthResId = metaData.getInt("maxWidth");
                int maxHeightResId = metaData.getInt("maxHeight");
                // The values must be resource ids, not raw sizes; zero or negative counts as
                // absent.
                if (maxWidthResId <= 0 || maxHeightResId <= 0) {
                    continue;
                }
                // Ids are resolved against the provider application's resources; any failure here
                // falls to the catch and the next receiver is tried.
                Resources res = pm.getResourcesForApplication(ri.activityInfo.applicationInfo);
                int maxWidth = res.getDimensionPixelSize(maxWidthResId);
                int maxHeight = res.getDimensionPixelSize(maxHeightResId);
                Logger.warn(TAG, String.format(Locale.ENGLISH,
                        "getMaxResize providerName=%s,maxWidths=%d,maxHeight=%d",
                        info.providerName, maxWidth, maxHeight));
                return new WidgetMaxResizeManager.MaxResize(true, maxWidth, maxHeight);
            } catch (Exception e) {
                Logger.warn(TAG, "getMaxResize Exception.");
            }
        }
        // Fallback when no receiver qualifies, including an empty list; isSupportMaxSize false
        // turns the cap off.
        return new WidgetMaxResizeManager.MaxResize(false, -1, -1);
    }

    /**
     * 检测此Widget是否达到最大尺寸
     *
     * @param view               Widget对象
     * @param futureNewSpanCellX 如果要调整的尺寸横向跨度值
     * @param futureNewSpanCellY 如果要调整的尺寸纵向跨度值
     * @return 横向与纵向是否已达到最大跨度
     */
    public boolean[] getToMaxSpanStates(final View view, final int futureNewSpanCellX,
            final int futureNewSpanCellY) {
        // Both flags start false, so a null view or a widget without a declared maximum is never
        // reported as capped.
        boolean[] hasToMaxSpan = new boolean[2];
        if (view == null) {
            return hasToMaxSpan;
        }
        final WidgetMaxResizeManager.MaxResize maxResize = getMaxResize(view);
        if (maxResize != null && maxResize.isSupportMaxSize) {
            // Pixel limits are turned into grid spans; an axis counts as maxed when the future
            // span reaches or exceeds that span, e.g. a max span of 3 with a future span of 3 or 4
            // sets the flag.
            final Spans maxSpans = GridAdapter.rectToGridSpans(maxResize.maxWidthPx, maxResize
                    .maxHeightPx);
            if (futureNewSpanCellX >= maxSpans.getSpanX()) {
                hasToMaxSpan[0] = true;
            }
            if (futureNewSpanCellY >= maxSpans.getSpanY()) {
                hasToMaxSpan[1] = true;
            }
            Logger.dbg(TAG, "getToMaxSpanStates hasToMaxSpan[0] = " + hasToMaxSpan[0]
                    + "   hasToMaxSpan[1] = " + hasToMaxSpan[1]);
        }
        return hasToMaxSpan;
    }

    /**
     * Drops every cached limit so the next lookup re-reads the meta-data.
     */
    public void clearCache() {
        mMapWidgets.clear();
    }

    /**
     * Per-provider limit that cannot change after construction; the pixel fields only matter when
     * isSupportMaxSize is true.
     */
    static class MaxResize {
        final int maxWidthPx;

        final int maxHeightPx;

        final boolean isSupportMaxSize;

        MaxResize(boolean isSupportMaxSize, int maxWidthPx, int maxHeightPx) {
            this.isSupportMaxSize = isSupportMaxSize;
            this.maxWidthPx = maxWidthPx;
            this.maxHeightPx = maxHeightPx;
        }
    }
}
