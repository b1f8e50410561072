/*
 * Sends usage events for the productivity dock to LauncherReporter, each as a numeric event id
 * with a JSON-style format string and its arguments. Almost every method first checks
 * isNeedReporter, which requires both the productivity dock and the desktop statistics setting to
 * be on, and then drops the call on null input. sEventSource is shared state: setSource changes
 * it, and the methods whose events include a source put it back to "hand" after a call, so a
 * custom source covers one such report. getComponentName picks a component for the payload from a
 * view's tag or from an ItemInfo.
 */
package com.huawei.android.launcher.productivity.report;

import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cockpitcontrol.CockpitControlManager;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.shortcuts.DeepShortcutTextView;

/**
 * Reporter for Productivity taskbar.
 */
public class ProductivityReporter {
    /**
     * Defaults to "hand". It is static, so a value from setSource is shared by all callers until
     * the next report that resets it.
     */
    private static String sEventSource = "hand";

    /**
     * Report launch apps from drawer/dock/blank area/widget.
     *
     * @param context context
     * @param view view
     */
    public static void reportClickApp(Context context, View view) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null && view != null) {
            int isProductivity = Settings.isProductivityDockEnable() ? 1 : 0;
            ComponentName componentName = getComponentName(view);
            // Order matters: a dock-recent BubbleTextView goes to the recent-app event, and a
            // DeepShortcutTextView goes to the menu event with its text as the shortcut id. Only
            // other views with a resolvable component produce event 3001.
            if ((view instanceof BubbleTextView) && ((BubbleTextView) view).isDockRecent()) {
                reportClickRecentApp(context, view);
            } else if (view instanceof DeepShortcutTextView) {
                BubbleTextView tv = (BubbleTextView) view;
                String title = tv.getText() == null ? "" : tv.getText().toString();
                reportClickAppMenu(context, view, title, false);
            } else if (componentName != null) {
                // When pad-car collaboration is supported, the payload gains isInCarMode, which is
                // 1 while collaborating with the car.
                if (ProductivityDockUtilities.isPadCarCollaborationSupported()) {
                    int isInCarMode = CockpitControlManager.getInstance().isCollaboratingWithCar() ? 1 : 0;
                    LauncherReporter.reportData(context, 3001,
                            "{\"source\":\"%s\", \"componentName\":\"%s\", \"isProductivity\":%d, \"isInCarMode\":%d}",
                            sEventSource, componentName, isProductivity, isInCarMode);
                } else {
                    LauncherReporter.reportData(context, 3001,
                            "{\"source\":\"%s\", \"componentName\":\"%s\", \"isProductivity\":%d}", sEventSource,
                            componentName, isProductivity);
                }
            }
            // Reset even when no branch above reported, for example a plain view with no
            // component.
            sEventSource = "hand";
        }
    }

    /**
     * Report Event drag apps removed from drawer/dock and drop into hotseat area.
     *
     * @param context context
     * @param dragObject dragObject
     * @param hotseat hotseat
     */
    public static void reportDragAppToOrOutHotseat(Context context, DropTarget.DragObject dragObject,
            Hotseat hotseat) {
        // Does not call isNeedReporter itself; the Launcher overload checks it before calling in.
        if (context == null || dragObject == null) {
            return;
        }

        // Only ShortcutInfo drags with a non-null hotseat are reported, and pinedNum is the
        // hotseat's child count at report time.
        if ((dragObject.dragInfo instanceof ShortcutInfo) && (hotseat != null)) {
            ComponentName componentName = ((ShortcutInfo) dragObject.dragInfo).componentName;
            int pinedNum = hotseat.getLayoutChildCount();
            int isProductivity = Settings.isProductivityDockEnable() ? 1 : 0;
            LauncherReporter.reportData(context, 3002,
                    "{\"pinedNum\":%d, \"componentName\":\"%s\", \"isProductivity\":%d}", pinedNum, componentName,
                    isProductivity);
        }
    }

    /**
     * Report Event drag apps removed from drawer/dock and drop into hotseat area.
     *
     * @param carrier carrier
     * @param dragObject dragObject
     * @param endContainer endContainer
     */
    public static void reportDragAppToOrOutHotseat(Launcher carrier, DropTarget.DragObject dragObject,
            long endContainer) {
        if (!isNeedReporter()) {
            return;
        }

        if (carrier == null || dragObject == null || carrier.getHotseat() == null) {
            return;
        }

        // Extending the hit rect down by the navigation bar height counts drops over the bar as
        // inside the hotseat. For example, a bottom of 2000 with a 120 px bar becomes 2120.
        Rect rect = new Rect();
        carrier.getHotseat().getHitRect(rect);

        int bottom = rect.bottom;
        rect.bottom = bottom + BaseActivity.getNavigationBarSize();
        // Reports in only two cases: the point is inside the area and endContainer is not -101, or
        // the point is outside and endContainer is -101. The other two combinations send nothing.
        if (rect.contains(dragObject.pointX, dragObject.pointY)) {
            if (endContainer != -101L) {
                reportDragAppToOrOutHotseat(carrier, dragObject, carrier.getHotseat());
            }
        } else {
            if (endContainer == -101L) {
                reportDragAppToOrOutHotseat(carrier, dragObject, carrier.getHotseat());
            }
        }
    }

    /**
     * Report Event launch recent apps in dock.
     *
     * @param context context
     * @param view view
     */
    public static void reportClickRecentApp(Context context, View view) {
        if (!isNeedReporter()) {
            return;
        }

        // Event 3003 carries the current source and the view's component, which may be null here.
        if (context != null && view != null) {
            ComponentName componentName = getComponentName(view);
            LauncherReporter.reportData(context, 3003,
                    "{\"source\":\"%s\", \"componentName\":\"%s\"}", sEventSource, componentName);
            sEventSource = "hand";
        }
    }

    /**
     * Report Event remove apps from recent.
     *
     * @param context context
     * @param componentName component name
     */
    public static void reportRecentAppRemove(Context context, ComponentName componentName) {
        if (!isNeedReporter()) {
            return;
        }

        // A null component, which getComponentName can return, means no report and no source
        // reset.
        if (context != null && componentName != null) {
            LauncherReporter.reportData(context, 3004,
                    "{\"source\":\"%s\", \"componentName\":\"%s\"}", sEventSource, componentName);
            sEventSource = "hand";
        }
    }

    /**
     * Report Event pressed alt+tab.
     *
     * @param context context
     */
    public static void reportMultiKeyboard(Context context) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null) {
            // Sends a fixed keycode string; no source is included or reset.
            LauncherReporter.reportData(context, 3005,
                    "{\"keycode\":\"%s\"}", "alt_tab");
        }
    }

    /**
     * Report Event right click apps in dock/drawer/widget/homescreen area.
     *
     * @param context context
     * @param view view
     * @param event event
     */
    public static void reportRightClick(Context context, View view, MotionEvent event) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null && view != null && event != null) {
            String eventType;
            // Checked in order: hotseat views, then widgets. With launcher type 4, any other view
            // is "drawer"; otherwise the Workspace itself is "blank" and everything else is
            // "stand".
            if (ProductivityUtilities.isHotseatView(view)) {
                eventType = "dock";
            } else if (view instanceof AppWidgetHostView) {
                eventType = "widget";
            } else {
                if (Settings.getLauncherType() == 4) {
                    eventType =  "drawer";
                } else {
                    if (view instanceof Workspace) {
                        eventType =  "blank";
                    } else {
                        eventType =  "stand";
                    }
                }

            }

            ComponentName componentName = getComponentName(view);

            // The title comes only from a ShortcutInfo tag and stays empty otherwise.
            String title = "";
            Object object = view.getTag();
            if ((object instanceof ShortcutInfo) && (((ShortcutInfo) object).getTitle() != null)) {
                title = ((ShortcutInfo) object).getTitle().toString();
            }
            LauncherReporter.reportData(context, 3006,
                    "{\"eventType\":\"%s\", \"componentName\":\"%s\", \"title\":\"%s\"}", eventType, componentName,
                    title);
        }
    }

    /**
     * Report Event click homescreen(blank area) menu.
     *
     * @param context context
     * @param title title
     */
    public static void reportClickBlankMenu(Context context, String title) {
        if (!isNeedReporter()) {
            return;
        }

        // A null title skips the report and leaves the source unchanged.
        if (context != null && title != null) {
            LauncherReporter.reportData(context, 3007,
                    "{\"source\":\"%s\", \"title\":\"%s\"}", sEventSource, title);
            sEventSource = "hand";
        }
    }

    /**
     * Report Event click app menu or recent menu(except delete)
     *
     * @param context context
     * @param view view
     * @param id shortcut id
     */
    public static void reportClickAppMenu(Context context, View view, String id, boolean isRecentDelete) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null && view != null) {
            // A recent delete is sent as the removal event 3004 instead, which checks the gate
            // again and resets the source itself. A view with no component sends nothing.
            if (isRecentDelete) {
                reportRecentAppRemove(context, getComponentName(view));
                return;
            }
            LauncherReporter.reportData(context, 3008,
                    "{\"source\":\"%s\", \"componentName\":\"%s\", \"shortcut_id\":\"%s\"}", sEventSource,
                    getComponentName(view), id);
            sEventSource = "hand";
        }
    }

    /**
     * Report Event click app menu or recent menu(except delete)
     *
     * @param context context
     * @param itemInfo item info
     * @param id shortcut id
     */
    public static void reportClickAppMenu(Context context, ItemInfo itemInfo, String id, boolean isRecentDelete) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null && itemInfo != null) {
            // Same rerouting as the View overload, with the component taken from the ItemInfo.
            if (isRecentDelete) {
                reportRecentAppRemove(context, getComponentName(itemInfo));
                return;
            }
            LauncherReporter.reportData(context, 3008,
                    "{\"source\":\"%s\", \"componentName\":\"%s\", \"shortcut_id\":\"%s\"}", sEventSource,
                    getComponentName(itemInfo), id);
            sEventSource = "hand";
        }
    }

    /**
     * Report Event hover dock apps.
     *
     * @param context context
     * @param view view
     */
    public static void reportHoverDockApp(Context context, View view, int hoverCount) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null && view != null) {
            // hoverCount is reported as given; the source is neither included nor reset.
            LauncherReporter.reportData(context, 3009,
                    "{\"componentName\":\"%s\", \"count\":%d}", getComponentName(view), hoverCount);
        }
    }

    /**
     * Report Event click app notification.
     *
     * @param context context
     * @param packageName packagename
     * @param id shortcut id
     */
    public static void reportClickNotification(Context context, String packageName, String id) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null) {
            // Shares event 3008 and its format with reportClickAppMenu, putting the package name
            // in the componentName field. Only context is checked before sending.
            LauncherReporter.reportData(context, 3008,
                    "{\"source\":\"%s\", \"componentName\":\"%s\", \"shortcut_id\":\"%s\"}", sEventSource, packageName,
                    id);
            sEventSource = "hand";
        }
    }

    /**
     * Report Event drag line to change pined num.
     *
     * @param context context
     * @param prePinedNum prePinedNum
     * @param preRecentDockNum preRecentDockNum
     * @param pinedNum pinedNum
     * @param recentDockNum recentDockNum
     */
    public static void reportDragLine(Context context, int prePinedNum, int preRecentDockNum, int pinedNum,
            int recentDockNum) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null) {
            // Orientation is read from Utilities.isLandscape at report time, as "land" or "port".
            LauncherReporter.reportData(context, 3010,
                    "{\"prePinedNum\":%d, \"preRecentDockNum\":%d, \"pinedNum\":%d, \"recentDockNum\":%d, "
                    + "\"orientation\":\"%s\"}", prePinedNum, preRecentDockNum, pinedNum, recentDockNum,
                    Utilities.isLandscape(context) ? "land" : "port");
        }
    }

    /**
     * Report Event drag line to close or open dock.
     *
     * @param context context
     * @param openDock openDock
     */
    public static void reportDockSwitch(Context context, int openDock) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null) {
            LauncherReporter.reportData(context, 3011,
                    "{\"openDock\":%d}", openDock);
        }
    }

    /**
     * Report Event change page.
     *
     * @param context context
     * @param action action
     */
    public static void reportChangePage(Context context, String action) {
        if (!isNeedReporter()) {
            return;
        }

        if (context != null) {
            // The action string is passed as given; no source is involved.
            LauncherReporter.reportData(context, 3012,
                    "{\"action\":\"%s\"}", action);
        }
    }
    /**
     * Returns null unless the view is a BubbleTextView tagged with a ShortcutInfo or an
     * AppWidgetHostView tagged with a LauncherAppWidgetInfo. A shortcut without componentName
     * falls back to its intent's component.
     */
    private static ComponentName getComponentName(View view) {
        ComponentName componentName = null;
        if (view instanceof BubbleTextView) {
            if (view.getTag() instanceof ShortcutInfo) {
                componentName = ((ShortcutInfo) view.getTag()).componentName;
                if (componentName == null && ((ShortcutInfo) view.getTag()).getIntent() != null) {
                    componentName = ((ShortcutInfo) view.getTag()).getIntent().getComponent();
                }
            }
        } else if (view instanceof AppWidgetHostView) {
            if (view.getTag() instanceof LauncherAppWidgetInfo) {
                componentName = ((LauncherAppWidgetInfo) view.getTag()).getTargetComponent();
            }
        }
        return componentName;
    }

    private static ComponentName getComponentName(ItemInfo itemInfo) {
        ComponentName componentName = null;
        if (itemInfo instanceof ShortcutInfo) {
            componentName = ((ShortcutInfo) itemInfo).componentName;
            if (componentName == null && itemInfo.getIntent() != null) {
                componentName = itemInfo.getIntent().getComponent();
            }
        } else if (itemInfo instanceof LauncherAppWidgetInfo) {
            // Widgets use providerName here, while the View overload uses getTargetComponent.
            componentName = ((LauncherAppWidgetInfo) itemInfo).providerName;
        }
        return componentName;
    }

    private static boolean isNeedReporter() {
        // Both settings are read on every call, so changing either one takes effect on the next
        // report.
        return Settings.isProductivityDockEnable() && Settings.isDesktopBigDataStatistics();
    }

    public static void setSource(String source) {
        // Lasts until the next report that resets the source. Reports without a source field, such
        // as right clicks, leave it in place.
        sEventSource = source;
    }
}
