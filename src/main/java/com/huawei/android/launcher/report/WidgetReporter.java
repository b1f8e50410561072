/*
 * Sends widget events through LauncherReporter.reportData: the widgets shown expanded, a widget
 * removed and a widget resized. Each method builds its report strings from the items passed in. It
 * returns without reporting on a null context or missing input, and reportRemoveWidget also
 * returns when there is no Launcher or workspace.
 */
package com.huawei.android.launcher.report;

import android.content.ComponentName;
import android.content.Context;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PendingAddItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Widget埋点上报类
 *
 */
public class WidgetReporter {

    /**
     * 上报展开Widget信息
     *
     * @param context 上下文对象
     * @param widgetItemInfos 展开的Widget信息数组
     * @param force 是否展开
     */
    public static void reportExpandedWidgets(Context context, List<PendingAddItemInfo> widgetItemInfos, boolean force) {
        if (context == null) {
            return;
        }

        if (widgetItemInfos == null || widgetItemInfos.isEmpty()) {
            return;
        }

        // Items with no componentName are skipped, so the reported list can be shorter than the
        // input, and is "[]" when every item lacks one. 8 is only the initial capacity.
        List<String> shortStrings = new ArrayList<>(8);
        for (PendingAddItemInfo item : widgetItemInfos) {
            ComponentName name = item.componentName;
            if (name == null) {
                continue;
            }
            shortStrings.add(name.toShortString());
        }
        // expandWidgets is the list's bracketed, comma-separated toString text, while isExpand is
        // written with %b as an unquoted boolean.
        LauncherReporter.reportData(context,
            925,
            "{\"expandWidgets\":\"%s\",\"isExpand\":%b}",
            shortStrings.toString(), force
        );
    }

    /**
     * 上报删除Widget信息
     *
     * @param context 上下文对象
     * @param widgetItemInfo 删除的Widget信息对象
     * @param isRemovePackage 是否删除
     */
    public static void reportRemoveWidget(Context context, ItemInfo widgetItemInfo, boolean isRemovePackage) {
        // The Launcher and its workspace are required for every removal, even for items whose
        // container is not -100, where the workspace is not consulted.
        if (context == null || widgetItemInfo == null || Launcher.getLauncher() == null
            || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // Size is span width by span height, e.g. spans 4 and 2 give "4*2".
        String widgetSize = widgetItemInfo.getSpanX() + "*" + widgetItemInfo.getSpanY();
        String widgetInfo = widgetItemInfo.getInfoPackageName();
        int cellX = widgetItemInfo.getCellX();
        int cellY = widgetItemInfo.getCellY();
        // 桌面上的Widget上报屏幕序号，其余上报screenId
        long screenId = widgetItemInfo.getContainer() == -100L
            ? Launcher.getLauncher().getWorkspace().getScreenIndexById(widgetItemInfo.getScreenId())
            : widgetItemInfo.getScreenId();
        // cellX, cellY and screenId are quoted as strings, while isRemove is an unquoted boolean.
        LauncherReporter.reportData(context,
            927,
            "{\"widgetInfo\":\"%s\",\"widgetSize\":\"%s\",\"isRemove\":%b, \"cellX\":\"%s\", \"cellY\":\"%s\", \"screenId\":\"%s\"}",
            widgetInfo, widgetSize, isRemovePackage, cellX, cellY, screenId
        );
    }

    /**
     * 上报修改Widget尺寸信息
     *
     * @param context 上下文对象
     * @param widgetItemInfo 修改尺寸的Widget对象
     * @param currentCellX Widget修改完成后的宽
     * @param currentCellY Widget修改完成后的高
     */
    public static void reportResizeWidget(Context context, ItemInfo widgetItemInfo, int currentCellX, int currentCellY) {
        // Unlike reportRemoveWidget, this needs no Launcher instance.
        if (context == null || widgetItemInfo == null) {
            return;
        }
        // The before size comes from the item's current spans and the after size from the
        // arguments. If the item already holds the new spans, both come out the same. Example: a
        // 2*2 widget resized to 4 by 2 reports "2*2" and "4*2".
        String widgetBeforeSize = widgetItemInfo.getSpanX() + "*" + widgetItemInfo.getSpanY();
        String widgetAfterSize = currentCellX + "*" + currentCellY;
        String widgetInfo = widgetItemInfo.getInfoPackageName();
        LauncherReporter.reportData(context,
            928,
            "{\"widgetInfo\":\"%s\",\"widgetBeforeSize\":\"%s\",\"widgetAfterSize\":\"%s\"}",
            widgetInfo, widgetBeforeSize, widgetAfterSize
        );
    }
}
