/*
 * Static helpers for the memory-clean widget. They wire its two clickable views to broadcasts,
 * read the current used-memory percent, and test whether a widget view overlaps the visible
 * horizontal range of its page container. OneKeyCleanWidget calls setPendingIntent once per widget
 * id, and the other two methods are called on demand. The class keeps no state of its own.
 */
package com.huawei.android.launcher.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.huawei.android.launcher.R;

public class WidgetCleanManager {
    /**
     * Set the click pending intents of the widget clean views
     * @param rv widget RemoteViews
     * @param context use to get PendingIntent.getBroadcast
     * @param widgetId get widget id
     */
    public static void setPendingIntent(RemoteViews rv, Context context, int widgetId) {
        // A null RemoteViews or context leaves the views without click handling instead of
        // throwing.
        if (rv == null || context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction("com.huawei.android.launcher.action.WIDGET_REQUEST_CLEAN");
        intent.putExtra("extra_widget_id", widgetId);
        intent.setClass(context, OneKeyCleanReceiver.class);
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("request_type", "systemlauncher");
        // The widget id is the request code, so each widget gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one that matches.
        rv.setOnClickPendingIntent(R.id.widget_progressview,
                PendingIntent.getBroadcast(context, widgetId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent intentExtra = new Intent();
        intentExtra.setAction("com.huawei.android.launcher.action.WIDGET_REQUEST_CLEAN_EXTRA");
        intentExtra.putExtra("extra_widget_id", widgetId);
        intentExtra.setClass(context, OneKeyCleanReceiver.class);
        intentExtra.putExtra("appWidgetId", widgetId);
        intentExtra.putExtra("request_type", "otherlauncher");
        // This uses the same request code as the first intent, but the different action keeps the
        // two PendingIntents distinct. Only the action and the request_type extra differ.
        rv.setOnClickPendingIntent(R.id.widget_progressviewextra,
                PendingIntent.getBroadcast(context, widgetId, intentExtra,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * get current memory percentage int.
     * @param context use to check whether is system launcher.
     * @return int
     */
    public static int getCurrentMemPercent(Context context) {
        // only system launcher will use self percent calculate rule,
        if (OneKeyCleanConst.checkIsSystemLauncher(context)) {
            return MemoryManager.calculatorAndGetMemory(context, true);
        } else {
            return MemoryManager.getMemoryInfo(context).getUsedPercent();
        }
    }

    /**
     * check view is visible
     * @param v View
     * @return boolean
     */
    public static boolean isVisible(View v) {
        View cellLayoutChildren = null;
        View cellLayout = null;
        View view = v;
        // Walks up the parents to the first view whose class name ends in CellLayout. Its parent
        // becomes cellLayout, and that CellLayout itself becomes cellLayoutChildren.
        while (view != null) {
            if (view.getClass().getName().endsWith("CellLayout")) {
                cellLayout = (View) view.getParent();
                break;
            } else if (view.getParent() instanceof View) {
                view = (View) view.getParent();
            } else {
                break;
            }
        }
        cellLayoutChildren = view;

        // With no CellLayout ancestor, or on a detached view, the method reports visible.
        if (cellLayout != null && cellLayoutChildren != null) {
            int screenLeft = cellLayout.getScrollX() + cellLayout.getLeft();
            int screenRight = cellLayout.getScrollX() + cellLayout.getRight();

            int widgetLeft = cellLayoutChildren.getLeft();
            int widgetRight = cellLayoutChildren.getRight();
            // The view is hidden only when the ranges do not overlap. Example: container left 0,
            // right 1080, scrollX 1080 gives 1080..2160, so a child spanning 0..1080 is hidden
            // because 1080 >= 1080.
            if (screenLeft >= widgetRight || screenRight <= widgetLeft) {
                return false;
            }
        }

        return true;
    }
}
