/*
 * Turns launcher events (icon and hotseat clicks, gestures, widget, folder and combination-card
 * actions, plus periodic layout snapshots) into numbered reporting events sent through
 * LauncherReporter.reportData as small JSON-like strings. Most methods guard against null input,
 * read item positions from the shared Launcher workspace and format one record per call. Screen
 * ids of desktop items are turned into workspace page indexes before reporting, while other
 * containers keep their stored id. A few static fields carry state between calls: gesture points,
 * side and event source are set first and read by the gesture reports, and the start position of a
 * combination drag must be recorded before the drag and adjust reports read it. Bulk reports for
 * widgets, folders and form combinations split their entries into fixed-size batches that share
 * one uptime-based serial number.
 */
package com.huawei.android.launcher.utils;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;
import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TwoPanelSettings;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationDragParentView;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.combinationshortcut.CombinationShortcutInfo;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.drawer.DrawerLinearLayout;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.homemoresettings.HomeMoreSettingsFragment;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.report.cardfolder.CardFolderReporterUtils;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.shortcuts.DeepShortcutView;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * the tool class for Launcher to report data
 */
public class LauncherReporterUtils {
    /**
     * Returned by getScreenId when no Launcher or workspace exists, so combination reports still
     * send a screen field instead of being dropped.
     */
    private static final Long SCREEN_ID_INVALID = -10L;

    /**
     * Last down position of a gesture; setDownPoint copies into this instance, and both
     * reportGestureInterval and reportSingleHandGesture read it.
     */
    private static Point sDownPoint = new Point();
    /**
     * Last up position of a gesture, written by setUpPoint and read only by reportGestureInterval
     * as the third and fourth values of its etc field.
     */
    private static Point sUpPoint = new Point();
    /**
     * Center of the single-hand mode view, written by setHoldPoint and sent as the last two values
     * of the single-hand gesture ext field.
     */
    private static Point sHolderPoint = new Point();
    // single hand swipe side, reported with the single hand gesture
    private static String sSingleHandSide;
    // single hand gesture execute time, reported with the single hand gesture
    private static long sExectTime;
    // source of the current gesture event, reported as device_type
    private static int sEventSource;
    /**
     * Only changed through setIsDragInCombination and read through getIsDragInCombination; no
     * report method in this class sets it.
     */
    private static boolean isDragInCombination = false;
    /**
     * Set to true by reportDragInFormCombination when a drag into a combination is accepted; only
     * setIsDropInCombination clears it again.
     */
    private static boolean isDropInCombination = false;
    /**
     * Start position of a combination drag, written by reportStartDragPosition; the drag and
     * adjust reports send these as the START values, so that call has to come first or stale or
     * default values (null, 0, 0) are reported.
     */
    private static String sStartScreenId;
    private static int sStartCellX;
    private static int sStartCellY;
    /**
     * Weak link to the combination a drag last targeted, set by setFormCombination; held weakly so
     * it does not keep the combination alive, and reportRegretDragInFormCombination skips
     * reporting once it has been collected.
     */
    private static WeakReference<FormCombinationInfo> sWeakCombinationInfo;

    /**
     * Report the click app
     *
     * @param context   the context of launcher
     * @param view      the view to click
     * @param intent    the intent
     * @param shortcut  the app information
     * @param hotseat   the hotseat view
     */
    public static void reportForClickToStartActivity(Context context, View view, Intent intent,
            ShortcutInfo shortcut, Hotseat hotseat) {
        // Runs up to four independent reports for one click: hotseat (only for icon views), recent
        // app in the apps view, the icon click itself, and the productivity report; each
        // sub-report applies its own guards and returns quietly when they fail.
        if (view instanceof BubbleTextView) {
            // Report hotseat click
            reportHotseatApp(context, (BubbleTextView) view, shortcut, hotseat);
        }

        // Click recent app
        reportRecentApp(context, view);

        // Click App icon
        reportClickIcon(context, view, intent);

        // Called without any guard here, so it runs even when the other reports bailed out.
        ProductivityReporter.reportClickApp(context, view);
    }

    /**
     * Report the icon click event.
     *
     * @param context context of launcher
     * @param click   the view to click
     * @param intent  the intent include component
     */
    private static void reportClickIcon(Context context, View click, Intent intent) {
        // Each of the three inputs is dereferenced below, so any null stops the report with a
        // warning instead of crashing the click path.
        if (context == null || click == null || intent == null) {
            Logger.warn("LauncherReporterUtils ", "reportClickIcon with invalid para");
            return;
        }
        // The screen index below is looked up through the workspace, so a missing launcher or
        // workspace skips the report without a log.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // Only views tagged with a ShortcutInfo carry the position and type data needed; other
        // tags are logged and ignored.
        Object tag = click.getTag();
        if (!(tag instanceof ShortcutInfo)) {
            Logger.warn("LauncherReporterUtils ", "reportClickIcon this "
                    + "view's tag is not ShortcutInfo, so no need to report.");
            return;
        }
        ShortcutInfo shortcutInfo = (ShortcutInfo) tag;

        ComponentName component = intent.getComponent();
        // Item type 7 gets the detailed event 1083 with a scene tag; any other type falls through
        // to the swipe report, and only when the view is a BubbleTextView.
        if (shortcutInfo.getItemType() == 7) {
            String shortTag;

            // gets the container type of the parent folder
            if (shortcutInfo.getContainerType() > 0) {
                shortTag = "cardFolderClose";
            } else {
                shortTag = "LAUNCHER";
            }

            // The deep-shortcut parent check runs after the container check, so a view inside a
            // DeepShortcutView is always tagged DEEPSHORTCUT whatever its container type.
            if (click.getParent() instanceof DeepShortcutView) {
                shortTag = "DEEPSHORTCUT";
            }

            // folderId is always sent as -1; the screen is a workspace page index when the
            // container is the desktop (-100), otherwise the raw stored screen id, e.g. a desktop
            // item on the screen with id 7 placed third reports 2.
            LauncherReporter.reportData(context, 1083,
                    "{\"component\":\"%s\", \"shortcutid\":\"%s\", \"scene\":\"%s\", "
                            + "\"folderId\":\"%s\", \"cellX\":\"%s\", \"cellY\":\"%s\", \"screenId\":\"%s\"}",
                    component,
                    IntentUtils.getIntentStringExtra(intent, "shortcut_id", ""),
                    shortTag,
                    -1L,
                    shortcutInfo.getCellX(),
                    shortcutInfo.getCellY(),
                    shortcutInfo.getContainer() == -100L
                            ? Launcher.getLauncher().getWorkspace()
                            .getScreenIndexById(shortcutInfo.getScreenId())
                            : shortcutInfo.getScreenId());
        } else if (click instanceof BubbleTextView) {
            // Non-type-7 icons only produce a report when the swipe-to-open ability form path
            // applies, decided in reportSwipeToClickApp.
            reportSwipeToClickApp(context, (BubbleTextView) click, shortcutInfo);
        }
    }

    /**
     * Report the swipe to click event.
     *
     * @param context the context of launcher
     * @param click   the view to click
     * @param shortcutInfo  the app information
     */
    public static void reportSwipeToClickApp(Context context, BubbleTextView click,
            ShortcutInfo shortcutInfo) {
        // Guards all three parameters because the support check and the detector call below use
        // each of them.
        if (context == null || click == null || shortcutInfo == null) {
            Logger.warn("LauncherReporterUtils ", "reportSwipeToClickApp "
                    + "with invalid para");
            return;
        }

        // Reporting needs both a detector on the view and ability-form swipe support for this
        // shortcut; the detector itself builds and sends the record.
        boolean isSupport = AbilityFormUtil.isSupportAbilityFormSwipe(shortcutInfo, click);
        if (click.getDetector() != null && isSupport) {
            click.getDetector().reportDataOfSwipeAbilityForm(context, 2,
                    null, click, true);
        }
    }

    /**
     * report the recent app click
     *
     * @param context   the context of launcher
     * @param view      the app icon
     */
    private static void reportRecentApp(Context context, View view) {
        // Both parameters are needed: the view for its tag and the context for reportData.
        if (context == null || view == null) {
            Logger.warn("LauncherReporterUtils ", "reportRecentApp with invalid para");
            return;
        }
        Object tag = view.getTag();
        if (!(tag instanceof ShortcutInfo)) {
            Logger.warn("LauncherReporterUtils ", "reportRecentApp this view's "
                    + "tag is not ShortcutInfo, so no need to reportRecentApp.");
            return;
        }
        ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
        ComponentName componentName = shortcutInfo.componentName;
        // The package name is the only reported field, so a missing component or package ends the
        // report early.
        if (componentName == null || componentName.getPackageName() == null) {
            Logger.warn("LauncherReporterUtils ", "reportRecentApp "
                    + "shortcutInfo.componentName or shortcutInfo.componentName.getPackageName null");
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        // Only counts as a recent-app click while the apps view is showing; clicks on the desktop
        // or hotseat send nothing from here.
        if (launcher != null && launcher.isAppsViewVisible()) {
            LauncherReporter.reportData(context, 1056,
                    "{\"packageName\":\"%s\", \"type\":%d}",
                    shortcutInfo.componentName.getPackageName(),
                    Settings.getLauncherType());
        }
    }

    /**
     * get container,such as "HOTSEAT","DESKTOP" or other folder
     *
     * @param view the icon view
     * @return the container as string
     */
    public static String getContainerStr(View view) {
        // Returns an empty string for null views or views not tagged with a ShortcutInfo, which
        // callers then send as an empty scene.
        if (view == null || !(view.getTag() instanceof ShortcutInfo)) {
            return "";
        }
        long containerID = ((ShortcutInfo) view.getTag()).getContainer();
        // Starts with the numeric container id, so a container that matches none of the branches,
        // such as -5, is reported as the string "-5".
        String containName = String.valueOf(containerID);
        // container is desktop
        if (containerID == -100L) {
            // Positive container ids are folders; the folder kind is told apart by asking
            // CardFolderUtils whether the view sits in a closed or an opened card folder, and
            // plain folders become "folderIcon".
            containName = "desktop";
        } else if (containerID > 0L) {
            // container is folder
            if (CardFolderUtils.isInCardFolder(view)) {
                containName = "cardFolderClose";
            } else if (CardFolderUtils.isViewInOpenedCardFolder(view)) {
                containName = "cardFolderOpen";
            } else {
                containName = "folderIcon";
            }
        } else if (containerID == -101L) {
            // container is hotseat
            containName = "hotseat";
        }

        // icons inside the drawer are reported as in drawer
        if (view.getParent() instanceof DrawerLinearLayout) {
            containName = "inDrawer";
        }
        // The drawer check above runs last, so a drawer icon reports "inDrawer" even if its
        // container was a folder or the desktop.
        return containName;
    }

    /**
     * 报导Hotseat的点击事件
     *
     * @param context  the context of launcher
     * @param click    the view click
     * @param shortcut the shortcut info
     * @param hotseat  the hotseat view
     */
    private static void reportHotseatApp(Context context, BubbleTextView click,
            ShortcutInfo shortcut, Hotseat hotseat) {
        // The shortcut itself is checked later together with the layout test, so only context and
        // view are required up front.
        if (context == null || click == null) {
            Logger.warn("LauncherReporterUtils ", "reportHotseatApp with invalid para");
            return;
        }
        // The icon sits inside a child container of the CellLayout, so the logical hotseat
        // container is the view's grandparent; either level missing ends the report.
        ViewParent parentContainer = click.getParent();
        if (parentContainer == null) {
            return;
        }
        ViewParent hotseatLogicContainer = parentContainer.getParent();
        if (hotseatLogicContainer == null) {
            return;
        }

        // Reports only when the grandparent is a CellLayout that ViewUtils identifies as the given
        // hotseat's layout and the shortcut is known; other CellLayouts such as desktop pages are
        // ignored.
        if (hotseatLogicContainer instanceof CellLayout
                && ViewUtils.isHotseatLayout(hotseat, (CellLayout) hotseatLogicContainer)
                && shortcut != null) {
            // A shortcut with a null title is sent with an empty CIID rather than the text "null".
            LauncherReporter.reportData(context, 1023, "{\"CIID\":\"%s\"}",
                    shortcut.getTitle() != null ? shortcut.getTitle().toString() : "");
        }
    }

    /**
     * report add a combination shortcut
     *
     * @param context  the context
     * @param itemInfo the combination info
     */
    public static void reportAddCombinationShortcut(Context context, CombinationShortcutInfo itemInfo) {
        // A combination shortcut needs both of its primary and secondary parts to be reported;
        // missing either one drops the event.
        if (context == null || itemInfo == null) {
            return;
        }
        ShortcutInfo primShortCutInfo = itemInfo.getPrimShortcut();
        ShortcutInfo secShortCutInfo = itemInfo.getSecShortcut();
        if (primShortCutInfo == null || secShortCutInfo == null) {
            return;
        }

        // COUNT is the number of combination shortcuts the model holds at report time, 0 when the
        // model returns no list.
        List<CombinationShortcutInfo> list = LauncherModel.getCombinationShortcuts();
        int size = 0;
        if (list != null) {
            size = list.size();
        }

        LauncherReporter.reportData(context, 1152,
                "{\"PRIMPACKAGENAME\":\"%s\", \"SECPACKAGENAME\":\"%s\", \"PRIMUSERID\":%d, "
                        + "\"SECUSERID\":%d, \"COUNT\":%d, \"type\":%d}",
                primShortCutInfo.getInfoPackageName(), secShortCutInfo.getInfoPackageName(),
                primShortCutInfo.getUserId(), secShortCutInfo.getUserId(), size,
                Settings.getLauncherType());
    }

    /**
     * report click a combination shortcut
     *
     * @param context      the context
     * @param itemInfo     the combination info
     * @param createdByHot the clicked view
     */
    public static void reportStartCombinationShortcut(Context context, CombinationShortcutInfo itemInfo,
            View createdByHot) {
        // Same guard as the add report: both sub-shortcuts must exist.
        if (context == null || itemInfo == null) {
            return;
        }
        ShortcutInfo primShortCutInfo = itemInfo.getPrimShortcut();
        ShortcutInfo secShortCutInfo = itemInfo.getSecShortcut();
        if (primShortCutInfo == null || secShortCutInfo == null) {
            return;
        }

        // The scene comes from the clicked view, so a null or untagged view yields an empty scene
        // string rather than stopping the report.
        String pageTag = getContainerStr(createdByHot);
        // Either a workspace page index, the raw screen id, or -10 when no launcher is available.
        Long screenId = getScreenId(itemInfo);
        LauncherReporter.reportData(context, 1153,
                "{\"primPackageName\":\"%s\", \"secPackageName\":\"%s\"," +
                        "  \"primUserid\":%d, \"secUserid\":%d, \"cellX\":%d, " +
                        "\"cellY\":%d, \"SCREENID\":%d, \"scene\":\"%s\"}",
                primShortCutInfo.getInfoPackageName(),
                secShortCutInfo.getInfoPackageName(),
                primShortCutInfo.getUserId(),
                secShortCutInfo.getUserId(),
                itemInfo.getCellX(),
                itemInfo.getCellY(),
                screenId,
                pageTag);
    }

    /**
     * Desktop items (container -100) are mapped to their page position in the workspace, all other
     * containers keep their stored screen id, and -10 stands in only when the launcher or its
     * workspace is missing.
     */
    private static Long getScreenId(CombinationShortcutInfo itemInfo) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return SCREEN_ID_INVALID;
        }
        return itemInfo.getContainer() == -100L
                ? (long) launcher.getWorkspace().getScreenIndexById(itemInfo.getScreenId())
                : itemInfo.getScreenId();
    }

    /**
     * report remove a combination shortcut
     *
     * @param context  the context
     * @param itemInfo the combination info
     */
    public static void reportRemoveCombination(Context context, CombinationShortcutInfo itemInfo) {
        // Same two-part guard as the other combination reports.
        if (context == null || itemInfo == null) {
            return;
        }
        ShortcutInfo primShortCutInfo = itemInfo.getPrimShortcut();
        ShortcutInfo secShortCutInfo = itemInfo.getSecShortcut();
        if (primShortCutInfo == null || secShortCutInfo == null) {
            return;
        }
        long screenId = getScreenId(itemInfo);
        // The title is converted with toString without a null check, unlike the hotseat report
        // which substitutes an empty string.
        LauncherReporter.reportData(context, 1154,
                "{\"primPackageName\":\"%s\", \"secPackageName\":\"%s\", \"title\":\"%s\", "
                        + "\"primUserid\":%d, \"secUserid\":%d, \"cellX\":%d, "
                        + "\"cellY\":%d, \"screenId\":%d, \"type\":%d}",
                primShortCutInfo.getInfoPackageName(), secShortCutInfo.getInfoPackageName(),
                itemInfo.getTitle().toString(), primShortCutInfo.getUserId(), secShortCutInfo.getUserId(),
                itemInfo.getCellX(), itemInfo.getCellY(), screenId, Settings.getLauncherType());
    }

    /**
     * report gesture information from current view to next view
     *
     * @param context    current context
     * @param direction  gesture direction
     * @param currentTask current task view
     * @param nextTask   next task view
     * @param pageIdx    task view page index
     */
    public static void reportGestureInterval(Context context, GestureEndTarget direction,
            TaskView currentTask, TaskView nextTask, int pageIdx) {
        // Tasks that fail the TaskViewUtils validity check are reported as the text "null" instead
        // of a package name.
        final String valIDtaskMissing = "null";
        String curTaskPkg = TaskViewUtils.isValidTaskView(currentTask)
                ? currentTask.getTask().key.getPackageName() : valIDtaskMissing;
        String nextTaskPkg = TaskViewUtils.isValidTaskView(nextTask)
                ? nextTask.getTask().key.getPackageName() : valIDtaskMissing;
        // Space-separated values in a fixed order: down x and y, up x and y, indicator flag,
        // display mode and orientation; e.g. down (120, 2200) and up (118, 900) start the field
        // with "120 2200 118 900".
        String extFieldContent =
                sDownPoint.x + " " + sDownPoint.y + " "
                        + sUpPoint.x + " " + sUpPoint.y + " "
                        + LauncherAnimUtils.isDisplayIndicator() + " "
                        + FoldDeviceManager.getCurrentDisPlayMode() + " "
                        + DisplayRotationListener.getCurrentOrientation();
        // A null direction is sent as -1 in "to"; device_type is whatever setEventSource last
        // stored, 0 if it was never called.
        LauncherReporter.reportData(context, 871,
                "{\"from\":%d, \"to\":%d, \"cur\":\"%s\", \"next\":\"%s\", \"etc\":\"%s\", "
                        + "\"device_type\":%d}",
                pageIdx,
                direction != null ? direction.getTypeGestureToReport() : -1,
                curTaskPkg,
                nextTaskPkg,
                extFieldContent,
                sEventSource);
    }

    /**
     * report single hand slide gesture
     *
     * @param context current context
     * @param pageIdx current page index
     * @param appPackageName current app package name
     */
    public static void reportSingleHandGesture(Context context, int pageIdx, String appPackageName) {
        // Only the context is checked; the package name may be null and is then formatted as the
        // text "null".
        if (context == null) {
            Logger.err("LauncherReporterUtils ", "reportSingleHandGesture context is null");
            return;
        }
        // Holds the down point and the single-hand view center, both copied earlier by
        // setDownPoint and setHoldPoint.
        String extFieldContent =
                sDownPoint.x + " " + sDownPoint.y + " " + sHolderPoint.x + " " + sHolderPoint.y;
        // dir and exectime come from setSingleHandSide; if it was never called, dir formats as
        // null and exectime as 0.
        LauncherReporter.reportData(context, 3013,
                "{\"flag\":%d, \"from\":%d, \"dir\":%s, \"cur\":\"%s\", \"exectime\":%d, \"ext\":\"%s\"}",
                RecentsAnimUtils.getFlagOfQuickSwitch(), pageIdx, sSingleHandSide, appPackageName, sExectTime,
                extFieldContent);
    }

    /**
     * set single hand gesture down position
     *
     * @param p down position
     */
    public static void setDownPoint(Point p) {
        // A null point leaves the previous value in place rather than resetting it.
        if (p == null) {
            return;
        }
        // Copies the coordinates, so later changes to the caller's Point do not alter what is
        // reported.
        sDownPoint.set(p.x, p.y);
    }

    /**
     * set single hand gesture up motion position
     *
     * @param p up motion position
     */
    public static void setUpPoint(Point p) {
        if (p == null) {
            return;
        }
        sUpPoint.set(p.x, p.y);
    }

    /**
     * set the center position of single hand mode view
     *
     * @param p the target position
     */
    public static void setHoldPoint(Point p) {
        if (p == null) {
            return;
        }
        sHolderPoint.set(p.x, p.y);
    }

    /**
     * set single hand mode side which will be used to report bigdata
     *
     * @param side single hand mode side
     * @param time single hand slide gesture execute time
     */
    public static void setSingleHandSide(String side, long time) {
        // An empty or null side is ignored, and then the time is not stored either, so the two
        // values always change together.
        if (TextUtils.isEmpty(side)) {
            return;
        }
        sSingleHandSide = side;
        sExectTime = time;
    }

    /**
     * report add widget
     *
     * @param context context
     * @param addDetails details of adding widget
     * @param widgetCount the total count of widgets
     * @param pComponent the component name of widget need to add
     */
    public static void reportDataOfWidgetAdd(Context context, Launcher.PendingAddArguments addDetails,
            int widgetCount, ComponentName pComponent) {
        // The component, the pending arguments and the context are all dereferenced, so any null
        // stops the report with a warning.
        if (context == null || pComponent == null || addDetails == null) {
            Logger.warn("LauncherReporterUtils ", "reportDataOfWidgetAdd with "
                    + "invalid para");
            return;
        }
        // Without a workspace the desktop screen index cannot be computed, so the event is
        // silently skipped.
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null) {
            LauncherReporter.reportData(context, 873,
                    "{\"screenId\":%d, \"screenNum\":%d, \"packageName\":\"%s\", "
                            + "\"cellX\":\"%s\", \"cellY\":\"%s\"}",
                    addDetails.getContainer() == -100L
                            ? Launcher.getLauncher().getWorkspace().getScreenIndexById(
                            addDetails.getScreenId()) : addDetails.getScreenId(),
                    widgetCount, pComponent.toShortString(),
                    addDetails.getCellX(), addDetails.getCellY());
        }
    }

    /**
     * whether called "OneKey Lock" icon or "Contacts" icon
     *
     * @param item the item view
     * @return the result of the judgement, true is "OneKey Lock"/"Contacts", else not.
     */
    public static boolean isOneKeyLockOrContacts(ItemInfo item) {
        // Returns true only when the item is not a main-launch intent (null intent or an action
        // other than ACTION_MAIN), its item type is 1 and its target package is one of the two
        // fixed package names.
        boolean isOneKeyType = false;
        if (item != null && (item.getIntent() == null || !Intent.ACTION_MAIN.equals(
                item.getIntent().getAction()))) {
            // Items without a target component cannot be matched by package and return false at
            // once.
            if (item.getTargetComponent() == null) {
                return false;
            }
            String pkgName = item.getTargetComponent().getPackageName();
            if (item.getItemType() == 1
                    && ("com.android.systemui".equals(pkgName)
                    || "com.huawei.contacts".equals(pkgName))) {
                isOneKeyType = true;
            }
        }
        return isOneKeyType;
    }

    /**
     * Report launcher's data information
     *
     * @param resolver the content resolver
     * @param context the context
     */
    public static void reportDataOfLauncherInfo(final ContentResolver resolver, final Context context) {
        // Runs the snapshot on the shared thread pool, wrapped with a name, so counting model
        // items and reading the theme file happen off the calling thread.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(
                () -> reportLauncherInfoInSubThread(resolver, context),
                "LauncherReporterUtils.reportDataOfLauncherInfo"));
    }

    /**
     * Builds event 878, a one-shot snapshot of the home screen: counts of screens, icons,
     * shortcuts, folders, widgets and forms, grid size, several settings and theme details; any
     * invalid count or layout aborts without sending.
     */
    private static void reportLauncherInfoInSubThread(ContentResolver resolver, Context context) {
        if (resolver == null || context == null || Launcher.getLauncher() == null) {
            Logger.warn("LauncherReporterUtils ", "reportDataOfLauncherInfo with invalid para");
            return;
        }
        // the screen order holds two more pages in launcher edit mode
        int screenNum = LauncherModel.getBgScreenOrder().size();
        // Edit mode adds two extra pages to the screen order; e.g. 5 entries in edit mode report 3
        // screens.
        if (Launcher.getLauncher().isInEditMode()) {
            screenNum -= 2;
        }
        // Zero or fewer screens after the adjustment means the model is not in a usable state, so
        // nothing is sent.
        if (screenNum <= 0) {
            Logger.warn("LauncherReporterUtils ", "reportDataOfLauncherInfo with invalid screenNum");
            return;
        }

        int numOfShortcut = LauncherModel.getItemCount();
        int deepshortcutNum = LauncherModel.getDeepShortcutCount();
        int folderNum = LauncherModel.getFolderCount();
        // Guards the subtraction below from going negative; e.g. 40 items with 5 deep shortcuts
        // and 3 folders give 32 icons.
        if (numOfShortcut < deepshortcutNum + folderNum) {
            Logger.warn("LauncherReporterUtils ", "reportDataOfLauncherInfo with invalid itemNum");
            return;
        }

        // number of items without deep shortcuts and folders
        int itemNum = numOfShortcut - deepshortcutNum - folderNum;
        // Holds, in order, shortcuts inside folders, type-7 items inside folders and the number of
        // folders wider than one cell.
        int[] allNumInFolder = getNumInFolder();
        if (allNumInFolder.length < 2) {
            return;
        }

        CellNumCalculator calculator = CellNumCalculator.getInstance(context);
        int countX = calculator.getCellNumX();
        int countY = calculator.getCellNumY();
        // The grid must have positive columns and rows; the LAYOUT field is sent as
        // "columns*rows", e.g. "4*6".
        if (countX <= 0 || countY <= 0) {
            Logger.warn("LauncherReporterUtils ", "reportDataOfLauncherInfo with invalid layout info");
            return;
        }

        // Icons everywhere is desktop icons plus icons inside folders, e.g. 32 + 10 = 42; all
        // shortcuts is deep shortcuts plus type-7 items in folders.
        int allItemNum = itemNum + allNumInFolder[0];
        int allShortcutNum = deepshortcutNum + allNumInFolder[1];

        int formCombinationSize = LauncherModel.getFormCombinations().size();
        int formStackSize = LauncherModel.getAbilityFormStacks().size();

        // 获取桌面设置项（自动排列）
        boolean isHomeAlign = HomeMoreSettingsFragment.getCheckStatus("auto_align", false);
        int widgetNum = LauncherModel.getWidgetCount();

        // FA counts the ability-form description strings returned for the current launcher.
        List<String> info = AbilityFormReporterUtil.getAllAblityFormInfoStrings(Launcher.getLauncher());
        int abilityFormNum = info.size();

        // add theme information
        ThemeDescription themeDescription = getThemeDescription();

        // Values are passed in the same order as the keys in the format string; when adding a
        // field, both lists must change together or every later value shifts to the wrong key.
        LauncherReporter.reportData(context, 878, "{\"TYPE\":%d, \"SCREEN\":%d, "
                        + "\"ICON\":%d, \"SHORTCUT\":%d, "
                        + "\"FOLDER\":%d, \"WIDGET\":%d, \"FA\":%d, \"CHANGETYPE\":%d, "
                        + "\"LAYOUT\":\"%s\", \"ISLAYOUTLOCK\":%b, \"ISAUTOALIGN\":%b, \"ISASSISTANT\":%b, "
                        + "\"ALLICON\":%d, \"ALLSHORTCUT\":%d, \"LAYOUTTYPE\":%d , "
                        + " \"FORMCOMBINATION\":%d, \"FORMSTACK\":%d, \"BIGFOLDER\":%d, \"DUALSTATUS\":%d, "
                        + "\"THEME_TITLE\":\"%s\", \"THEME_AUTHOR\":\"%s\","
                        + "\"THEME_DESIGNER\":\"%s\",\"WALLPAPER_NAME\":\"%s\","
                        + "\"THEME_VERSION\":\"%s\"}",
                Settings.getLauncherType(), screenNum, itemNum,
                deepshortcutNum, folderNum, widgetNum, abilityFormNum,
                Settings.getEffectIdex(),
                countX + "*" + countY, Settings.isHomeLock(), isHomeAlign,
                Settings.isHiboardOpened(), allItemNum, allShortcutNum, WisdomLayoutUtil.getCurrentWisdomType(),
                formCombinationSize, formStackSize, allNumInFolder[2], TwoPanelSettings.getDualSwitchStatus(),
                themeDescription.title, themeDescription.author,
                themeDescription.designer, getWallpaperName(context),
                themeDescription.version);
    }

    /**
     * WallpaperManager only returns WallpaperInfo for a live wallpaper, so a static wallpaper
     * yields null and is reported as "null".
     */
    private static String getWallpaperName(Context context) {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();
        return wallpaperInfo != null ? wallpaperInfo.getServiceName() : null;
    }

    /**
     * Reads title, author, designer and version from the theme description file; every failure,
     * including a missing file, is logged and answered with an empty description.
     */
    private static ThemeDescription getThemeDescription() {
        final String path = "data/skin/description.xml";
        // The stream is closed by try-with-resources whether parsing succeeds or throws.
        try (FileInputStream inputStream = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            if (parser == null) {
                return new ThemeDescription();
            }
            // Input is decoded as UTF-8 before the pull parser walks the elements.
            parser.setInput(inputStream, StandardCharsets.UTF_8.name());
            return handleThemeDescriptionXml(parser);
        } catch (FileNotFoundException e) {
            Logger.err("LauncherReporterUtils ", "getThemeDescription FileNotFoundException");
        } catch (XmlPullParserException e) {
            Logger.err("LauncherReporterUtils ", "getThemeDescription XmlPullParserException");
        } catch (IOException e) {
            Logger.err("LauncherReporterUtils ", "getThemeDescription IOException");
        } catch (Exception e) {
            Logger.err("LauncherReporterUtils ", "getThemeDescription exception");
        }
        return new ThemeDescription();
    }

    /**
     * Walks the whole document and copies the text of any element named title, author, designer or
     * version, wherever it is nested; a later element with the same name overwrites the earlier
     * value.
     */
    private static ThemeDescription handleThemeDescriptionXml(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        Logger.info("LauncherReporterUtils ", "handleThemeDescriptionXml.");
        ThemeDescription themeDescription = new ThemeDescription();
        // The depth is taken before the first event, so the loop only stops at an end tag
        // shallower than the start point or at the end of the document.
        int outerDepth = parser.getDepth();
        while (true) {
            int type = parser.next();
            if (type == XmlPullParser.END_DOCUMENT || (type == XmlPullParser.END_TAG
                    && parser.getDepth() <= outerDepth)) {
                break;
            }

            // Only start tags carry a name worth checking; end tags and text between elements are
            // skipped.
            if (type == XmlPullParser.END_TAG || type == XmlPullParser.TEXT) {
                continue;
            }
            // nextText moves the parser past the element's end tag; if the element holds child
            // elements it throws, and the caller turns that into an empty description.
            if ("title".equals(parser.getName())) {
                themeDescription.title = parser.nextText();
            }
            if ("author".equals(parser.getName())) {
                themeDescription.author = parser.nextText();
            }
            if ("designer".equals(parser.getName())) {
                themeDescription.designer = parser.nextText();
            }
            if ("version".equals(parser.getName())) {
                themeDescription.version = parser.nextText();
            }
        }
        return themeDescription;
    }

    /**
     * Counts over every folder in the model: shortcut items inside folders, type-7 items inside
     * folders, and folders whose span is wider than one column; e.g. a 2-column folder with three
     * apps adds 1 wide folder and 3 shortcuts.
     */
    private static int[] getNumInFolder() {
        int numOfShortcut = 0;
        int numOfCardfolder = 0;
        int numOfHifolder = 0;
        for (Map.Entry<Long, FolderInfo> entry : LauncherModel.getFolders().entrySet()) {
            FolderInfo folderInfo = entry.getValue();
            numOfHifolder += (folderInfo.getSpanX() > 1) ? 1 : 0;

            List<ShortcutInfo> shortcutInfos = folderInfo.getFolderShortcutList();
            for (ShortcutInfo shortcutInfo : shortcutInfos) {
                // Every folder entry lands in exactly one of the first two counters, so their sum
                // equals the total number of items held by folders.
                if (shortcutInfo.getItemType() == 7) {
                    numOfCardfolder++;
                } else {
                    numOfShortcut++;
                }
            }
        }
        return new int[]{numOfShortcut, numOfCardfolder, numOfHifolder};
    }

    /**
     * Report widget information
     *
     * @param resolver the content resolver
     * @param context the context
     */
    public static void reportWidgetInfo(ContentResolver resolver, Context context) {
        // The launcher is required because its workspace later maps widget screens to page order.
        if (resolver == null || context == null || Launcher.getLauncher() == null) {
            Logger.warn("LauncherReporterUtils ", "reportWidgetInfo with invalid para");
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        // One uptime value serves as SERIALNUM for every batch of this run, linking the batches of
        // one snapshot together.
        long launcherLoadWidgetTime = SystemClock.uptimeMillis();
        int widgetNum = LauncherModel.getWidgetCount();
        // With no widgets a single record with WIDGETNUM 0 and WIDGETINFO "null" is sent; the
        // batching loop below then runs zero times.
        if (widgetNum == 0) {
            // report the empty widget list
            LauncherReporter.reportData(launcher, 879,
                    "{\"SERIALNUM\":\"%s\", \"WIDGETNUM\":%d, \"WIDGETINFO\":\"%s\"}",
                    String.valueOf(launcherLoadWidgetTime),
                    0, "null");
        }
        reportStringWidgetsInfo(launcher, context, widgetNum, launcherLoadWidgetTime);
    }

    /**
     * Emits widget entries in batches of up to four per event 879; unlike the folder report,
     * WIDGETNUM holds the size of each batch, not the total.
     */
    private static void reportStringWidgetsInfo(Launcher launcher,
                                                Context context, int widgetNum,
                                                long launcherLoadWidgetTime) {
        // Num of same data widget
        Map<String, Integer> reportCity = new HashMap<>(8);

        // Collects the entries of the current batch and is cleared after each send.
        List<String> widgetInfoList = new ArrayList<>(32);
        if (launcher.getWorkspace() == null) {
            Logger.warn("LauncherReporterUtils ", "reportStringWidgetsInfo with invalid workspace");
            return;
        }

        for (int i = 0; i < widgetNum; i++) {
            // Widgets are read from the model list by index, up to the count taken earlier, and
            // cast to LauncherAppWidgetInfo.
            LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) LauncherModel.getAppWidget().get(i);
            // A widget without a target component ends the whole report, so batches already sent
            // stay sent and the rest are dropped.
            if (widgetInfo.getTargetComponent() == null) {
                Logger.warn("LauncherReporterUtils ", "reportStringWidgetsInfo with invalid para");
                return;
            }
            String widgetPkg = widgetInfo.getTargetComponent().toShortString();
            int spanX = widgetInfo.getSpanX();
            int spanY = widgetInfo.getSpanY();
            long screenId = widgetInfo.getScreenId();
            // SCREENID is the index of the screen's view among the workspace children, which
            // differs from the stored screen id.
            int screenOrder = launcher.getWorkspace()
                    .indexOfChild((View) LauncherModel.getBgWorkspaceScreens().get(screenId));
            // ID numbers repeated widgets of the same component: the first gets 0, the second 1,
            // the third 2, since each stores its number for the next one.
            int isSameWidget = 0;
            if (reportCity.containsKey(widgetPkg)) {
                isSameWidget = reportCity.get(widgetPkg) + 1;
            }
            widgetInfoList.add(String.format(Locale.ROOT,
                    "[\\NAME\\:\\%s\\, \\ID\\:%d, \\X\\:%d, \\Y\\:%d, "
                            + "\\SCREENID\\:%d]",
                    widgetPkg, isSameWidget, spanX, spanY, screenOrder));
            // report the widget info in batches of four
            reportCity.put(widgetPkg, isSameWidget);
            // Sends after every fourth entry and after the last one; e.g. 6 widgets send a batch
            // of 4 at the fourth and a batch of 2 at the sixth.
            if ((i + 1) % 4 != 0 && widgetNum != i + 1) {
                continue;
            }
            // A full batch reports 4; the final partial batch reports the remainder, e.g. (5 + 1)
            // % 4 = 2.
            int widgetNumSplit = 4;
            if (((i + 1) % 4) != 0) {
                widgetNumSplit = (i + 1) % 4;
            }
            LauncherReporter.reportData(context, 879,
                    "{\"SERIALNUM\":\"%s\", \"WIDGETNUM\":%d, \"WIDGETINFO\":\"%s\"}",
                    String.valueOf(launcherLoadWidgetTime),
                    widgetNumSplit, widgetInfoList.toString());
            widgetInfoList.clear();
        }
        reportCity.clear();
    }

    /**
     * Reporter package download animation time
     *
     * @param context  the context
     * @param visibleTimeMs visibleTimeMs
     */

    public static void reportDownloadAnimTime(Context context, long visibleTimeMs) {
        // Negative durations and a missing context are dropped; a duration of 0 is still reported.
        if (visibleTimeMs < 0 || context == null) {
            return;
        }

        LauncherReporter.reportData(context, 894,
                "{\"VISIBLETIMEMS\":%d}", visibleTimeMs);
    }

    /**
     * Report create folder.
     *
     * @param context the context
     * @param isApp   whether the folder is created in the hotseat
     * @param fi      the created folder
     */
    public static void reportCreateFolder(Context context, boolean isApp, FolderInfo fi) {
        // The workspace is required for the desktop screen index, so without it nothing is sent.
        if (context == null || fi == null || Launcher.getLauncher() == null
                || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // target is "hotseat" when isApp is true and "desktop" otherwise; folderId is the new
        // folder's id.
        LauncherReporter.reportData(context, 1048,
                "{\"target\":\"%s\",\"folderId\":\"%s\", \"cellX\":\"%s\", "
                        + "\"cellY\":\"%s\", \"screenId\":\"%s\"}",
                isApp ? "hotseat" : "desktop", fi.getId(),
                fi.getCellX(), fi.getCellY(),
                fi.getContainer() == -100L
                        ? Launcher.getLauncher().getWorkspace().getScreenIndexById(fi.getScreenId()) : fi.getScreenId());
    }

    /**
     * Report delete view multiple times
     *
     * @param context context
     * @param launchType launch type
     */
    public static void reportMultiDelete(Context context, int launchType) {
        // Only the given launch type is sent; no launcher state is read.
        if (context == null) {
            return;
        }
        LauncherReporter.reportData(context, 1041, "{\"launcherType\":%d}", launchType);
    }

    /**
     * report data of long click.
     *
     * @param context context
     * @param view    the view
     * @param isDrag  the flag if the view is dragging
     */
    public static void reportLongClick(Context context, View view, boolean isDrag) {
        // Long presses that turned into drags are not reported here.
        if (isDrag) {
            return;
        }
        if (context == null || view == null) {
            return;
        }
        if (!(view instanceof BubbleTextView)) {
            return;
        }
        ShortcutInfo shortcutInfo = ((BubbleTextView) view).getInfo();
        // Only item type 0 shortcuts with a component in their intent are reported; the package
        // comes from that component.
        if (shortcutInfo == null || shortcutInfo.getItemType() != 0
                || shortcutInfo.getIntent() == null
                || shortcutInfo.getIntent().getComponent() == null) {
            return;
        }

        // Negative containers (desktop, hotseat and the like) collapse to -1, while positive
        // folder ids pass through, so the field is a folder id or -1.
        long folderID = shortcutInfo.getContainer();
        if (folderID < 0) {
            folderID = -1;
        }
        LauncherReporter.reportData(context, 1029,
                "{\"scene\":\"%s\",\"packagename\":\"%s\", \"folderId\":\"%s\"}",
                getContainerStr(view), shortcutInfo.getIntent().getComponent().getPackageName(), folderID);
    }

    /**
     * report data of recents slide to first page and last page
     *
     * @param context current context
     * @param toFirstPage slide to first page
     */
    public static void reportRecentsSlideToEnd(Context context, boolean toFirstPage) {
        // toFirstPage selects between the two fixed values "firstPage" and "lastPage".
        if (context == null) {
            return;
        }
        LauncherReporter.reportData(context, 854,
                "{\"slideTo\":\"%s\"}", toFirstPage ? "firstPage" : "lastPage");
    }

    /**
     * report move icons data to hotseat.
     *
     * @param context     context.
     * @param toContainer end container, only the hotseat is reported.
     * @param from        start grid index.
     * @param to          end grid index.
     * @param packageName the package name.
     */
    public static void reportMoveToHotseat(Context context, long toContainer, GridCellIndex from,
            GridCellIndex to, String packageName) {
        // Moves to any container other than -101, which getContainerStr names the hotseat, are
        // ignored before any other check.
        if (toContainer != -101L) {
            return;
        }
        if (context == null
                || from == null
                || to == null
                || Launcher.getLauncher() == null
                || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }

        // The source keeps container, screen and cell, with desktop screens turned into page
        // indexes, e.g. "[container:-100,screenId:2,cellX:1,cellY:3]".
        String fromLocation = String.format(Locale.ENGLISH, "[container:%d,screenId:%d,cellX:%d,cellY:%d]",
                from.getContainer(), from.getContainer() == -100L
                        ? Launcher.getLauncher().getWorkspace().getScreenIndexById(from.getScreenId())
                        : from.getScreenId(),
                from.getCellX(), from.getCellY());
        // The target has no screen field, since every move reported here ends in the hotseat
        // container.
        String toLocation = String.format(Locale.ENGLISH, "[container:%d,cellX:%d,cellY:%d]",
                toContainer, to.getCellX(), to.getCellY());
        LauncherReporter.reportData(context, 905,
                "{\"fromPosition\":\"%s\",\"toPosition\":\"%s\",\"packageName\":\"%s\","
                        + "\"dualStatus\":%d}", fromLocation, toLocation, packageName,
                TwoPanelSettings.getDualSwitchStatus());
    }

    /**
     * get folder scene type
     *
     * @param folderInfo the folderinfo
     * @return the folder scene type
     */
    public static String getFolderScene(FolderInfo folderInfo) {
        // Card folders are reported as "cardFolderOpen" and every other folder as "FOLDER".
        String scene;
        if (CardFolderUtils.getIsCardFolder(folderInfo)) {
            scene = "cardFolderOpen";
        } else {
            scene = "FOLDER";
        }
        return scene;
    }

    /**
     * report the multi folder animation
     *
     * @param beforeState beforeState
     * @param afterState afterState
     * @param newPageExist newPageExist
     */
    public static void reportMultiFoldAnimation(int beforeState, int afterState, int newPageExist) {
        // The launcher itself serves as the reporting context, so nothing is sent before it
        // exists.
        if (Launcher.getLauncher() == null) {
            return;
        }
        LauncherReporter.reportData(Launcher.getLauncher(), 1159,
                "{\"preState\":%d, \"curState\":%d, \"scndPageExst\":%d}",
                beforeState, afterState, newPageExist);
    }

    /**
     * report the state of all folders
     *
     * @param context the context
     */
    public static void reportFolderStateInfo(Context context) {
        // Builds one entry per folder, skipping type-10 items, and sends them in batches of four
        // as event 916.
        if (context == null) {
            Logger.warn("LauncherReporterUtils ", "reportFolderStateInfo with invalid para");
            return;
        }
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // All batches of one run share this uptime string as SERIALNUM.
        String timeTotal = String.valueOf(SystemClock.uptimeMillis());
        List<String> folderList = new ArrayList<>(16);

        for (Map.Entry<Long, FolderInfo> entry : LauncherModel.getFolders().entrySet()) {
            FolderInfo folderInfo = entry.getValue();
            if (folderInfo == null) {
                continue;
            }
            // Cardfolder types are not counted
            if (folderInfo.getItemType() == 10) {
                continue;
            }
            // Each entry records page index (for desktop folders), cell, page count, icon count
            // and whether the item type is 3, sent as isHifolder.
            folderList.add(String.format(Locale.ENGLISH,
                    "folder:{screenId:%d,cellX:%d,cellY:%d,pageNum:%d,"
                            + "iconNum:%d,isHifolder:%b,folderId:%s}",
                    folderInfo.getContainer() == -100L
                            ? Launcher.getLauncher().getWorkspace().getScreenIndexById(folderInfo.getScreenId())
                            : folderInfo.getScreenId(),
                    folderInfo.getCellX(),
                    folderInfo.getCellY(),
                    folderInfo.getPageNum(),
                    folderInfo.getFolderShortcutCount(),
                    folderInfo.getItemType() == 3,
                    folderInfo.getId()));
        }

        int folderNum = folderList.size();
        List<String> foldersInfo = new ArrayList<>(8);
        int numOfDataBatch = 4;

        // Device information is fetched once and repeated in every batch.
        DeviceInfo deviceInfo = CardFolderReporterUtils.getDeviceInfo(context);
        // With no folders one record carries FOLDERNUM 0 and the text "null"; the loop below then
        // sends nothing.
        if (folderNum == 0) {
            reportFoldersState(context, timeTotal, folderNum, deviceInfo, "null");
        }

        for (int i = 0; i < folderNum; i++) {
            foldersInfo.add(folderList.get(i));
            // Sends after every fourth entry and after the last; unlike the widget report, each
            // batch carries the total folder count, e.g. 5 folders give batches of 4 and 1, both
            // with FOLDERNUM 5.
            if ((i + 1) % numOfDataBatch != 0 && folderNum != i + 1) {
                continue;
            }
            // All data is reported in batches.
            reportFoldersState(context, timeTotal, folderNum, deviceInfo, foldersInfo.toString());
            foldersInfo.clear();
        }
    }

    /**
     * Shared sender for every folder batch; the device type, rotation, launcher type and grid type
     * come from the DeviceInfo passed in.
     */
    private static void reportFoldersState(Context context, String timeTotal,
                                           int folderNum, DeviceInfo deviceInfo, String foldersInfo) {
        LauncherReporter.reportData(context, 916,
                "{\"SERIALNUM\":\"%s\", \"FOLDERNUM\":%d, \"FOLDERSINFO\":\"%s\","
                        + "\"DEVICETYPE\":%d,\"ROTATIONMODE\":%d,\"LAUNCHERTYPE\":%d, "
                        + "\"LAUNCHERGRIDTYPE\":\"%s\"}",
                timeTotal, folderNum, foldersInfo,
                deviceInfo.getDeviceType(),
                deviceInfo.getRotationMode(),
                deviceInfo.getLauncherType(),
                deviceInfo.getLauncherGridType());
    }

    /**
     * report the creation of a form combination
     *
     * @param context        the context
     * @param dragItemInfo   the drag item information
     * @param overItemInfo   the drop item information
     * @param formCombinationInfo formCombinationInfo.
     */
    public static void reportCreatFormCombination(Context context, ItemInfo dragItemInfo, ItemInfo overItemInfo,
            FormCombinationInfo formCombinationInfo) {
        // All four inputs feed the record, so any null cancels it.
        if (context == null || dragItemInfo == null || overItemInfo == null || formCombinationInfo == null) {
            return;
        }
        // Sizes are formatted now, as "columns*rows" such as "2*2", while other fields are read
        // only when the delayed task runs.
        String dragSize = String.format(Locale.ENGLISH, "%d*%d", dragItemInfo.getSpanX(), dragItemInfo.getSpanY());
        String overSize = String.format(Locale.ENGLISH, "%d*%d", overItemInfo.getSpanX(), overItemInfo.getSpanY());
        String cardSize = String.format(Locale.ENGLISH, "%d*%d", formCombinationInfo.getSpanX(),
                formCombinationInfo.getSpanY());

        // Posted 1500 ms later on the calling thread's Handler; screen and cell of the combination
        // are read at that moment, after the combination has been placed.
        new Handler().postDelayed(new TaskWrapper(() -> {
            Logger.info("LauncherReporterUtils ", "reportCreatFormCombination");
            LauncherReporter.reportData(context, 972,
                    "{\"DRAG_INFO\":\"%s\",\"DRAG_SIZE\":\"%s\",\"OVER_INFO\":\"%s\",\"OVER_SIZE\":\"%s\","
                            + "\"CARD_SIZE\":\"%s\",\"CARD_ID\":\"%s\",\"SCREEN_ID\":\"%s\",\"CELL_X\":\"%s\",\""
                            + "CELL_Y\":\"%s\"}",
                    dragItemInfo.getComponentName(), dragSize, overItemInfo.getComponentName(), overSize, cardSize,
                    formCombinationInfo.getId(), formCombinationInfo.getContainer() == -100L
                            ? Launcher.getLauncher().getWorkspace().getScreenIndexById(
                            formCombinationInfo.getScreenId()) : formCombinationInfo.getScreenId(),
                    formCombinationInfo.getCellX(), formCombinationInfo.getCellY());
        }, "LauncherReporterUtils.reportCreatFormCombination"), 1500);
    }

    /**
     * report the long click on a form combination
     *
     * @param context        the context
     * @param formCombinationInfo formCombinationInfo.
     * @param cell cell
     * @param cellCount cellCount
     */
    public static void reportLongClickFormCombination(Context context, ItemInfo formCombinationInfo, int cell,
            int cellCount) {
        // cell and cellCount are sent as TYPE and LOCATION unchanged.
        if (context == null || formCombinationInfo == null) {
            return;
        }
        // Card size is "columns*rows", e.g. "4*2".
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        LauncherReporter.reportData(context, 973,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"TYPE\":\"%s\",\"LOCATION\":\"%s\"}",
                formCombinationInfo.getId(), cardSize, cell, cellCount);
    }

    /**
     * report the drag of a form combination
     *
     * @param context        the context
     * @param formCombinationInfo formCombinationInfo.
     */
    public static void reportDragFormCombination(Context context, FormCombinationInfo formCombinationInfo) {
        // Sends the start position stored by reportStartDragPosition together with the
        // combination's current position as the end.
        if (context == null || formCombinationInfo == null) {
            return;
        }

        // The end screen uses the same rule as the start: page index for desktop combinations,
        // stored id otherwise.
        long screenId = formCombinationInfo.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(formCombinationInfo.getScreenId())
                : formCombinationInfo.getScreenId();
        String currentScreenId = String.valueOf(screenId);
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        LauncherReporter.reportData(context, 974,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"START_SCREEN_ID\":\"%s\",\"START_CELL_X\":\"%s\","
                        + "\"START_CELL_Y\":\"%s\",\"END_SCREEN_ID\":\"%s\",\"END_CELL_X\":\"%s\","
                        + "\"END_CELL_Y\":\"%s\"}",
                formCombinationInfo.getId(), cardSize, sStartScreenId, sStartCellX,
                sStartCellY, currentScreenId, formCombinationInfo.getCellX(),
                formCombinationInfo.getCellY());
    }

    /**
     * record the start drag position
     *
     * @param item the item drag to form combination panel
     */
    public static void reportStartDragPosition(ItemInfo item) {
        // Stores the pre-drag position in static fields for the drag and adjust-position reports;
        // a null item leaves the previous values in place.
        if (item == null) {
            return;
        }

        // Screen is kept as a string, as a desktop page index or the stored screen id.
        sStartScreenId = String.valueOf(item.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(item.getScreenId())
                : item.getScreenId());
        sStartCellX = item.getCellX();
        sStartCellY = item.getCellY();
    }

    /**
     * report adding an item to a form combination
     *
     * @param context        the context
     * @param item           the item added to form combination panel
     * @param formCombinationInfo  formCombinationInfo.
     * @param isDrag what operate added item to panel
     * @param reason why failed to add item
     */
    public static void reportAddItemForFormCombination(Context context, ItemInfo item,
            FormCombinationInfo formCombinationInfo, boolean isDrag, int reason) {
        // reason is passed through as RESULT_TYPE and isDrag as a boolean IS_DRAG.
        if (context == null || item == null || formCombinationInfo == null) {
            return;
        }
        // TYPE is 0 for ability forms, 2 for system switches, 1 for shortcuts and -1 for anything
        // else.
        int type = getItemType(item);
        String size = item.getSpanX() + "*" + item.getSpanY();
        // Component name followed directly by the switch type for system switches, or by nothing
        // for other items.
        String pkgInfo = item.getComponentName() + getSystemSwitchType(item);
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        LauncherReporter.reportData(context, 975,
                "{\"TYPE\":\"%s\",\"SIZE\":\"%s\",\"PKG_INFO\":\"%s\",\"IS_DRAG\":%b,"
                        + "\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"RESULT_TYPE\":\"%s\"}",
                type, size, pkgInfo, isDrag, formCombinationInfo.getId(), cardSize, reason);
    }

    /**
     * report the click on a form combination tab
     *
     * @param context        the context
     * @param formCombinationInfo  formCombinationInfo.
     * @param editTab edit tab.
     * @param operateType operation type.
     */
    public static void reportClickTabForFormCombination(Context context, ItemInfo formCombinationInfo, int editTab,
            int operateType) {
        // editTab and operateType are sent unchanged as EDIT_TAB and OPERATION.
        if (context == null || formCombinationInfo == null) {
            return;
        }
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        LauncherReporter.reportData(context, 976,
                "{\"EDIT_TAB\":%d,\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\", \"OPERATION\":%d}",
                editTab, formCombinationInfo.getId(), cardSize, operateType);
    }

    /**
     * report removing an item from a form combination
     *
     * @param context             the context
     * @param formCombinationInfo formCombinationInfo.
     * @param item            item
     */
    public static void reportRemoveItemForFormCombination(Context context, FormCombinationInfo formCombinationInfo,
            ItemInfo item) {
        // Reports the same item fields as the add report, keyed by COMBINATION_ID instead of
        // CARD_ID and with no result code.
        if (context == null || formCombinationInfo == null || item == null) {
            return;
        }
        int type = getItemType(item);
        String size = item.getSpanX() + "*" + item.getSpanY();
        String pkgInfo = item.getComponentName() + getSystemSwitchType(item);
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        LauncherReporter.reportData(context, 977,
                "{\"TYPE\":\"%s\",\"SIZE\":\"%s\",\"PKG_INFO\":\"%s\",\"COMBINATION_ID\":\"%s\",\"CARD_SIZE\":\"%s\""
                        + "}",
                type, size, pkgInfo, formCombinationInfo.getId(), cardSize);
    }

    /**
     * report adjusting an item position in a form combination
     *
     * @param context        the context
     * @param item           the move item
     * @param formCombinationInfo  formCombinationInfo.
     */
    public static void reportAdjustItemPosition(Context context, ItemInfo item, FormCombinationInfo formCombinationInfo) {
        // START cells come from the static drag start recorded by reportStartDragPosition and END
        // cells from the item's current position.
        if (context == null || item == null || formCombinationInfo == null) {
            return;
        }
        int type = getItemType(item);
        String size = item.getSpanX() + "*" + item.getSpanY();
        String pkgInfo = item.getComponentName() + getSystemSwitchType(item);
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        LauncherReporter.reportData(context, 978,
                "{\"TYPE\":\"%s\",\"SIZE\":\"%s\",\"PKG_INFO\":\"%s\",\"START_CELL_X\":\"%s\",\"START_CELL_Y\":\"%s\","
                        + "\"END_CELL_X\":\"%s\",\"END_CELL_Y\":\"%s\",\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\"}",
                type, size, pkgInfo, sStartCellX, sStartCellY,
                item.getCellX(), item.getCellY(), formCombinationInfo.getId(), cardSize);
    }

    /**
     * report the click on a form combination template
     *
     * @param context        the context
     * @param formCombinationInfo  formCombinationInfo.
     * @param oldType oldType.
     * @param newType newType.
     * @param type type.
     */
    public static void reportClickTemplate(Context context, ItemInfo formCombinationInfo, int oldType, int newType,
            int type) {
        // The layout codes are turned into size text; CARD_SIZE gets the text for newType and
        // CHANGE_SIZE the text for oldType.
        if (context == null || formCombinationInfo == null) {
            return;
        }

        LauncherReporter.reportData(context, 979,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"CHANGE_SIZE\":\"%s\", \"RESULT_TYPE\":\"%s\"}",
                formCombinationInfo.getId(), changeFormLayoutToString(newType),
                changeFormLayoutToString(oldType), type);
    }

    /**
     * report the confirm click
     *
     * @param context        the context
     * @param formCombinationInfo  formCombinationInfo.
     */
    public static void reportConfirmClick(Context context, FormCombinationInfo formCombinationInfo) {
        // Sends the combination's contents at confirm time together with its position and size.
        if (context == null || formCombinationInfo == null) {
            return;
        }
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        long screenId = formCombinationInfo.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(formCombinationInfo.getScreenId())
                : formCombinationInfo.getScreenId();
        String currentScreenId = String.valueOf(screenId);
        // The map keys line up with the record as 3 card count, 0 card info, 4 app count, 1 app
        // info, 5 system count and 2 system info; missing keys format as "null".
        Map<Integer, String> pairList = formCombinationInfo.calcContentPkg();
        LauncherReporter.reportData(context, 980,
                "{\"ALL_NUM\":\"%s\",\"CARD_NUM\":\"%s\",\"CARD_INFO\":\"%s\",\"APP_NUM\":\"%s\","
                        + "\"APP_INFO\":\"%s\",\"SYSTEM_NUM\":\"%s\",\"SYSTEM_INFO\":\"%s\",\"CARD_ID\":\"%s\","
                        + "\"CARD_SIZE\":\"%s\",\"SCREEN_ID\":\"%s\",\"CELL_X\":\"%s\",\"CELL_Y\":\"%s\"}",
                formCombinationInfo.getChildList().size(), pairList.get(3), pairList.get(0),
                pairList.get(4), pairList.get(1), pairList.get(5), pairList.get(2),
                formCombinationInfo.getId(), cardSize, currentScreenId, formCombinationInfo.getCellX(),
                formCombinationInfo.getCellY());
    }

    /**
     * report the cancel click
     *
     * @param context        the context
     * @param formCombinationInfo  formCombinationInfo.
     */
    public static void reportCancelClick(Context context, FormCombinationInfo formCombinationInfo) {
        // Only id and size are sent for a cancel.
        if (context == null || formCombinationInfo == null) {
            return;
        }

        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        LauncherReporter.reportData(context, 981,
                "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\"}", formCombinationInfo.getId(), cardSize);
    }

    /**
     * report a button of the form combination stack guide dialog
     *
     * @param context the context
     * @param clickType 0 for confirm, 1 for learn more
     */
    public static void reportFormCombinationStackGuide(Context context, int clickType) {
        // clickType is passed through unchanged: 0 for confirm, 1 for learn more.
        if (context == null) {
            return;
        }
        LauncherReporter.reportData(context, 925, "{\"CLICK_TYPE\":%d}", clickType);
    }

    /**
     * report removing a form combination
     *
     * @param context        the context
     * @param formCombinationInfo  formCombinationInfo.
     * @param isRemoveSuccess is Remove Success.
     */
    public static void reportRemoveFormCombination(Context context, FormCombinationInfo formCombinationInfo,
            boolean isRemoveSuccess) {
        // Both outcomes send event 982 with the same position fields; only the content part
        // differs.
        if (context == null || formCombinationInfo == null) {
            return;
        }
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        long screenId = formCombinationInfo.getContainer() == -100L
                ? Launcher.getLauncher().getWorkspace().getScreenIndexById(formCombinationInfo.getScreenId())
                : formCombinationInfo.getScreenId();
        String currentScreenId = String.valueOf(screenId);
        // A failed removal reports REMOVE_STATE 0 and -1 for every count and info field, without
        // computing the contents.
        if (!isRemoveSuccess) {
            LauncherReporter.reportData(context, 982,
                    "{\"REMOVE_STATE\":\"%s\",\"ALL_NUM\":\"%s\",\"CARD_NUM\":\"%s\",\"CARD_INFO\":\"%s\","
                            + "\"APP_NUM\":\"%s\",\"APP_INFO\":\"%s\",\"SYSTEM_NUM\":\"%s\",\"SYSTEM_INFO\":\"%s\","
                            + "\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"SCREEN_ID\":\"%s\",\"CELL_X\":\"%s\",\""
                            + "CELL_Y\":\"%s\"}",
                    0, -1, -1, -1, -1, -1, -1, -1,
                    formCombinationInfo.getId(), cardSize, currentScreenId, formCombinationInfo.getCellX(),
                    formCombinationInfo.getCellY());
            return;
        }
        // A successful removal reports REMOVE_STATE 1 with the same content breakdown as the
        // confirm report.
        Map<Integer, String> pairList = formCombinationInfo.calcContentPkg();
        LauncherReporter.reportData(context, 982,
                "{\"REMOVE_STATE\":\"%s\",\"ALL_NUM\":\"%s\",\"CARD_NUM\":\"%s\",\"CARD_INFO\":\"%s\","
                        + "\"APP_NUM\":\"%s\",\"APP_INFO\":\"%s\",\"SYSTEM_NUM\":\"%s\",\"SYSTEM_INFO\":\"%s\","
                        + "\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"SCREEN_ID\":\"%s\",\"CELL_X\":\"%s\",\""
                        + "CELL_Y\":\"%s\"}",
                1, formCombinationInfo.getChildList().size(), pairList.get(3), pairList.get(0),
                pairList.get(4), pairList.get(1), pairList.get(5), pairList.get(2),
                formCombinationInfo.getId(), cardSize, currentScreenId, formCombinationInfo.getCellX(),
                formCombinationInfo.getCellY());
    }

    /**
     * report renaming a form combination
     *
     * @param context        the context
     * @param formCombinationInfo  formCombinationInfo.
     * @param isClick is  entry code is quick or not
     * @param isSuccess is  rename success or not
     */
    public static void reportRenameForFormCombination(Context context, FormCombinationInfo formCombinationInfo,
            boolean isClick, boolean isSuccess) {
        // ENTRY is 1 when isClick is false and 0 when it is true.
        if (context == null || formCombinationInfo == null) {
            return;
        }
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        LauncherReporter.reportData(context, 983,
                "{\"ENTRY\":\"%s\",\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"RESULT\":%b}", !isClick ? 1 : 0,
                formCombinationInfo.getId(), cardSize, isSuccess);
    }

    /**
     * report editing a sub item of a form combination
     *
     * @param context        the context
     * @param editInfo  editInfo
     * @param editOperateType edit operatetype
     */
    public static void reportEditFormCombinationSubItem(Context context, ItemInfo editInfo, int editOperateType) {
        // Finds the group view that holds the edited item; the record is sent only if one is found
        // and its tag is a FormCombinationInfo.
        if (context == null || editInfo == null) {
            return;
        }

        Optional<FormCombinationGroupView> combinationGroupViewOptional;
        // Ability forms are located through their host view's parent chain; other items through
        // the combination whose id matches their container.
        if (editInfo instanceof LauncherAbilityFormInfo) {
            combinationGroupViewOptional = FormCombinationLayoutUtils.findParentFormCombinationGroupView(
                    ((LauncherAbilityFormInfo) editInfo).getAbilityFormHostView());
        } else {
            // The combination is fetched or made by id in the model map, and a null group view
            // leaves the Optional empty, so nothing is sent.
            FormCombinationInfo combinationInfo = LauncherModel.findOrMakeFormCombination(
                    LauncherModel.getFormCombinations(), editInfo.getContainer());
            combinationGroupViewOptional = Optional.ofNullable(combinationInfo.getGroupView());
        }

        // Card id and size come from the group view's tag rather than from the edited item.
        combinationGroupViewOptional.ifPresent(groupView -> {
            if (!(groupView.getTag() instanceof FormCombinationInfo)) {
                return;
            }

            FormCombinationInfo groupInfo = (FormCombinationInfo) groupView.getTag();
            String cardSize = groupInfo.getSpanX() + "*" + groupInfo.getSpanY();
            LauncherReporter.reportData(context, 986,
                    "{\"EDIT_INFO\":\"%s\",\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"CARD_TYPE\":\"%s\", "
                            + "\"OPERATION\":\"%s\"}",
                    editInfo.getComponentName(), groupInfo.getId(), cardSize, getItemType(editInfo),
                    editOperateType);
        });
    }

    /**
     * report the click on a form combination sub item
     *
     * @param context       the context
     * @param clickItem 被点击卡片
     * @param clickView 点击View
     */
    public static void reportClickFormCombinationSubItem(Context context, ItemInfo clickItem, View clickView) {
        // The clicked view, not the item, is used to find the enclosing combination.
        if (context == null || clickView == null || clickItem == null) {
            return;
        }

        FormCombinationLayoutUtils.findParentFormCombinationGroupView(clickView).ifPresent(groupView -> {
            if (!(groupView.getTag() instanceof FormCombinationInfo)) {
                return;
            }

            FormCombinationInfo groupInfo = (FormCombinationInfo) groupView.getTag();
            String cardSize = groupInfo.getSpanX() + "*" + groupInfo.getSpanY();
            // TYPE is 0 for ability forms and 1 for every other item; SYSTEM_STATE is always -1
            // here.
            int type = (clickItem instanceof LauncherAbilityFormInfo) ? 0 : 1;
            String clickCardSize = clickItem.getSpanX() + "*" + clickItem.getSpanY();
            LauncherReporter.reportData(context, 987,
                    "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"TYPE\":\"%s\",\"INFO\":\"%s\",\"SIZE\":\"%s\","
                            + "\"SYSTEM_STATE\":\"%s\"}",
                    groupInfo.getId(), cardSize, type, clickItem.getComponentName(), clickCardSize, -1);
        });
    }

    /**
     * report the click on a system shortcut in a form combination
     *
     * @param context       the context
     * @param clickView the view
     * @param type the reported info value
     * @param switchIndex is switch index
     */
    public static void reportClickSystemShortcut(Context context, View clickView, int type, int switchIndex) {
        // Uses the same event 987 as sub-item clicks, with TYPE 2, a fixed size of "1*1" and
        // switchIndex as SYSTEM_STATE.
        if (context == null || clickView == null) {
            return;
        }

        FormCombinationLayoutUtils.findParentFormCombinationGroupView(clickView).ifPresent(groupView -> {
            if (!(groupView.getTag() instanceof FormCombinationInfo)) {
                return;
            }

            FormCombinationInfo formCombinationInfo = (FormCombinationInfo) groupView.getTag();
            String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
            String clickCardSize = "1*1";
            LauncherReporter.reportData(context, 987,
                    "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"TYPE\":\"%s\",\"INFO\":\"%s\",\"SIZE\":\"%s\","
                            + "\"SYSTEM_STATE\":\"%s\"}",
                    formCombinationInfo.getId(), cardSize, 2, type, clickCardSize, switchIndex);
        });
    }

    /**
     * report the state of all form combinations
     *
     * @param context the context
     */
    public static void reportFormCombinationInfo(Context context) {
        // Builds one entry per form combination and sends them in batches of two as event 988.
        if (context == null) {
            Logger.warn("LauncherReporterUtils ", "reporFormCombinationInfo with invalid para");
            return;
        }
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // One uptime string serves as SERIALNUM for every batch of this run.
        String timeTotal = String.valueOf(SystemClock.uptimeMillis());
        List<String> formCombinationList = new ArrayList<>(16);

        for (Map.Entry<Long, FormCombinationInfo> entry : LauncherModel.getFormCombinations().entrySet()) {
            FormCombinationInfo formCombinationInfo = entry.getValue();
            if (formCombinationInfo == null) {
                continue;
            }
            // Each combination's contents are computed once and placed in the entry below.
            Map<Integer, String> pairList = formCombinationInfo.calcContentPkg();
            // Entry fields are pipe-separated: id, size, screen, cellX|cellY, then the card, app
            // and system counts followed by their info strings.
            formCombinationList.add(String.format(Locale.ENGLISH,
                    "{%d|%s|%d|%s|%s|%s|%s|subCardInfo:%s|appInfo:%s|systemInfo:%s}",
                    formCombinationInfo.getId(),
                    formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY(),
                    formCombinationInfo.getContainer() == -100L
                            ? Launcher.getLauncher().getWorkspace()
                            .getScreenIndexById(formCombinationInfo.getScreenId())
                            : formCombinationInfo.getScreenId(),
                    formCombinationInfo.getCellX() + "|" + formCombinationInfo.getCellY(),
                    pairList.get(3), pairList.get(4), pairList.get(5),
                    pairList.get(0), pairList.get(1),
                    pairList.get(2)));
        }
        int formCombinationNum = formCombinationList.size();
        List<String> formCombinationsInfo = new ArrayList<>(8);
        // Entries here are long, so batches hold two entries instead of four.
        int numOfDataBatch = 2;
        // With no combinations one record carries NUMBER 0 and INFO "null".
        if (formCombinationNum == 0) {
            // report the empty form combination list
            reportFormCombinationsState(context, timeTotal, formCombinationNum, "null");
        }
        // Sends after every second entry and after the last; e.g. 3 combinations give batches of 2
        // and 1, each with NUMBER 3.
        for (int i = 0; i < formCombinationNum; i++) {
            formCombinationsInfo.add(formCombinationList.get(i));
            if ((i + 1) % numOfDataBatch != 0 && formCombinationNum != i + 1) {
                continue;
            }
            // All data is reported in batches.
            reportFormCombinationsState(context, timeTotal, formCombinationNum, formCombinationsInfo.toString());
            formCombinationsInfo.clear();
        }
    }

    /**
     * NUMBER always holds the total count, not the batch size.
     */
    private static void reportFormCombinationsState(Context context, String timeTotal, int formCombinationNum,
            String formCombinationsInfo) {
        LauncherReporter.reportData(context, 988,
                "{\"SERIALNUM\":\"%s\",\"NUMBER\":\"%s\",\"INFO\":\"%s\"}", timeTotal, formCombinationNum,
                formCombinationsInfo);
    }

    /**
     * Get the item type
     *
     * @param item item
     * @return item type
     */
    private static int getItemType(ItemInfo item) {
        // Checked in this order, so the first matching type decides the code: 0 ability form, 2
        // system switch, 1 shortcut, and -1 for anything else.
        if (item instanceof LauncherAbilityFormInfo) {
            return 0;
        }
        if (item instanceof SystemSwitchInfo) {
            return 2;
        }
        if (item instanceof ShortcutInfo) {
            return 1;
        }
        Logger.info("LauncherReporterUtils ", "getItemType");
        return -1;
    }

    /**
     * Returns the switch type as text for system switches and an empty string otherwise, so it can
     * be appended to a component name without a separator.
     */
    private static String getSystemSwitchType(ItemInfo item) {
        if (item instanceof SystemSwitchInfo) {
            return String.valueOf(((SystemSwitchInfo) item).getSystemSwitchType());
        }
        return "";
    }

    /**
     * report dragging an item into a form combination
     *
     * @param dragItem       dragInfo
     * @param combination    combination
     * @param dragShortcutSpan dragShortcutSpan
     * @param isFrontEnd     isFrontEnd
     * @param previewReason   previewReason
     */
    public static void reportDragInFormCombination(ItemInfo dragItem, FormCombinationInfo combination,
            Spans dragShortcutSpan, boolean isFrontEnd, int previewReason) {
        // dragShortcutSpan is read without a null check, so callers must pass one.
        if (dragItem == null || combination == null) {
            return;
        }
        String dragSize = dragItem.getSpanX() + "*" + dragItem.getSpanY();
        String cardSize = combination.getSpanX() + "*" + combination.getSpanY();
        // A span width of 0 means no original span, so the combination's own size is reported as
        // the original size.
        String originCardSize = dragShortcutSpan.getSpanX() == 0 ? cardSize :
            (dragShortcutSpan.getSpanX() + "*" + dragShortcutSpan.getSpanY());
        LauncherReporter.reportData(Launcher.getLauncher(), 1119,
                "{\"DRAG_INFO\":\"%s\",\"DRAG_SIZE\":\"%s\",\"DRAG_RESULT\":\"%s\",\"CARD_ID\":\"%s\","
                        + "\"CARD_SIZE\":\"%s\",\"CARD_REMAIN_CELL\":\"%s\",\"DRAG_TYPE\":\"%s\","
                        + "\"ORIGIN_CARD_SIZE\":\"%s\",\"REASON_CODE\":\"%s\"}",
                dragItem.getComponentName(), dragSize, isFrontEnd ? 1 : 0, combination.getId(), cardSize,
                combination.getRemainCells(), getItemType(dragItem), originCardSize, previewReason);
        // Marks that a drop into a combination was accepted; the flag stays set until
        // setIsDropInCombination clears it.
        if (isFrontEnd) {
            isDropInCombination = true;
        }
    }

    /**
     * report taking back a drag into the last form combination
     *
     * @param context       the context
     * @param dragItem drag object
     */
    public static void reportRegretDragInFormCombination(Context context, ItemInfo dragItem) {
        // Sends event 1120 for the combination last stored by setFormCombination, if it still
        // exists.
        if (context == null || dragItem == null) {
            Logger.warn("LauncherReporterUtils ",
                "reportRegretDragInFormCombination -> get null input");
            return;
        }
        // Null when setFormCombination was never called or the combination has been garbage
        // collected; both cases skip the report.
        FormCombinationInfo combinationInfo = sWeakCombinationInfo == null ? null : sWeakCombinationInfo.get();
        if (combinationInfo == null) {
            Logger.info("LauncherReporterUtils ",
                "reportRegretDragInFormCombination -> the combinationInfo is recycled");
            return;
        }

        String dragSize = dragItem.getSpanX() + "*" + dragItem.getSpanY();
        String cardSize = combinationInfo.getSpanX() + "*" + combinationInfo.getSpanY();
        LauncherReporter.reportData(context, 1120,
            "{\"DRAG_INFO\":\"%s\",\"DRAG_SIZE\":\"%s\",\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\","
                    + "\"CARD_REMAIN_CELL\":\"%s\"}",
            dragItem.getComponentName(), dragSize, combinationInfo.getId(), cardSize,
            combinationInfo.getRemainCells());
    }

    /**
     * make error when drop drag into combinationInfo
     *
     * @param context       the context
     * @param dragItem       dragInfo
     * @param itemFormCombinationInfo    combination
     */
    public static void reportNotSupportDragInFormCombination(Context context, ItemInfo dragItem,
            FormCombinationInfo itemFormCombinationInfo) {
        // DRAG_TYPE here is the raw item type, not the code from getItemType used elsewhere.
        if (context == null || dragItem == null || itemFormCombinationInfo == null) {
            return;
        }
        String dragSize = dragItem.getSpanX() + "*" + dragItem.getSpanY();
        String cardSize = itemFormCombinationInfo.getSpanX() + "*" + itemFormCombinationInfo.getSpanY();
        // CARD_REMAIN_CELL tells how many cells the combination still has free at the time of the
        // rejected drop.
        LauncherReporter.reportData(context, 1121,
                "{\"DRAG_TYPE\":\"%s\",\"DRAG_SIZE\":\"%s\",\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\","
                        + "\"CARD_REMAIN_CELL\":\"%s\"}",
                dragItem.getItemType(), dragSize, itemFormCombinationInfo.getId(), cardSize,
                itemFormCombinationInfo.getRemainCells());
    }

    /**
     * report the status of expand and close
     *
     * @param context context
     * @param formCombinationInfo formCombinationInfo
     * @param isExpand isExpand
     * @param isFromDelete isFromDelete
     */
    public static void reportExpandAndCollapseFormCombinationPanel(Context context,
            ItemInfo formCombinationInfo, int isExpand, int isFromDelete) {
        // isFromDelete is sent as EDIT_TAB and isExpand as STATUS.
        if (context == null || formCombinationInfo == null) {
            Logger.warn("LauncherReporterUtils ",
                    "reportExpandAndCollapseFormCombinationPanel with invalid parameter");
            return;
        }
        String cardSize = formCombinationInfo.getSpanX() + "*" + formCombinationInfo.getSpanY();
        LauncherReporter.reportData(context, 1124,
                "{\"EDIT_TAB\":%d,\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\", \"STATUS\":%d}",
                isFromDelete, formCombinationInfo.getId(), cardSize, isExpand);
    }

    /**
     * report edit times on entering edit mode
     *
     * @param context context
     * @param view view
     */
    public static void reportFormCombinationEnterTempEdit(Context context, AbsFormCombinationDragParentView view) {
        // Sends only when the view is tagged with a FormCombinationInfo; the count is read from
        // the view at call time.
        if (view.getTag() instanceof FormCombinationInfo) {
            FormCombinationInfo combinationInfo = (FormCombinationInfo) view.getTag();
            String cardSize = combinationInfo.getSpanX() + "*" + combinationInfo.getSpanY();
            LauncherReporter.reportData(context, 1134,
                    "{\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\",\"OPERATION_COUNT\":%d}", String.valueOf(
                    combinationInfo.getId()), cardSize, view.getEnterTempEditCount());
        }
    }

    /**
     * report the drag trace from cardCombination to deleteIcon
     *
     * @param context       the context
     * @param combinationInfo    combination
     * @param dragInfo       dragInfo
     * @param cellSpan       cellSpan
     */
    public static void reportDragFromFormCombinationToRemoveButton(Context context, ItemInfo combinationInfo,
            ItemInfo dragInfo, Spans cellSpan) {
        // All four inputs are used to build the record, so any null cancels it.
        if (context == null || combinationInfo == null || dragInfo == null || cellSpan == null) {
            return;
        }
        String dragSize = dragInfo.getSpanX() + "*" + dragInfo.getSpanY();
        String cardSize = combinationInfo.getSpanX() + "*" + combinationInfo.getSpanY();
        String originCardSize = cellSpan.getSpanX() + "*" + cellSpan.getSpanY();
        LauncherReporter.reportData(context, 1135,
                "{\"TYPE\":\"%s\",\"SIZE\":\"%s\",\"DRAG_INFO\":\"%s\",\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\","
                        + "\"ORIGIN_CARD_SIZE\":\"%s\"}",
                getItemType(dragInfo), dragSize, dragInfo.getComponentName(), combinationInfo.getId(), cardSize,
                originCardSize);
    }

    /**
     * report the position when drag icon to new point
     *
     * @param context       the context
     * @param itemFormCombinationInfo    combination
     * @param dragInfo       dragInfo
     * @param oldPoint       oldPoint
     * @param cellSpan       cellSpan
     */
    public static void reportDragReorderInTempEditMode(Context context, FormCombinationInfo itemFormCombinationInfo,
            ItemInfo dragInfo, Pair<Integer, Integer> oldPoint, Spans cellSpan) {
        // A drag that ends in its starting cell is not reported as a reorder.
        if (dragInfo.getCellX() == oldPoint.first && dragInfo.getCellY() == oldPoint.second) {
            return;
        }
        String dragSize = dragInfo.getSpanX() + "*" + dragInfo.getSpanY();
        String cardSize = itemFormCombinationInfo.getSpanX() + "*" + itemFormCombinationInfo.getSpanY();
        String originCardSize = cellSpan.getSpanX() + "*" + cellSpan.getSpanY();
        LauncherReporter.reportData(context, 1136,
                "{\"TYPE\":\"%s\",\"SIZE\":\"%s\",\"DRAG_INFO\":\"%s\",\"START_CELL_X\":\"%s\",\"START_CELL_Y\":\"%s\","
                        + "\"END_CELL_X\":\"%s\",\"END_CELL_Y\":\"%s\",\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\","
                        + "\"ORIGIN_CARD_SIZE\":\"%s\"}",
                getItemType(dragInfo), dragSize, dragInfo.getComponentName(), oldPoint.first, oldPoint.second,
                dragInfo.getCellX(), dragInfo.getCellY(),
                String.valueOf(itemFormCombinationInfo.getId()), cardSize, originCardSize);
    }

    /**
     * report the drag trace from cardCombination to outside
     *
     * @param isFrontEnd    the drag is accept
     * @param dragItem       dragInfo
     * @param dragCombination    combination
     * @param cellSpan       cellSpan
     * @param cause       the type cause failure
     */
    public static void reportDragOutFromFormCombination(boolean isFrontEnd, ItemInfo dragItem,
            FormCombinationInfo dragCombination, Spans cellSpan, int cause) {
        // Uses the launcher as reporting context; RESULT is 1 when the drag was accepted and 0
        // otherwise, with cause as REASON_CODE.
        String dragSize = dragItem.getSpanX() + "*" + dragItem.getSpanY();
        String cardSize = dragCombination.getSpanX() + "*" + dragCombination.getSpanY();
        String originCardSize = cellSpan.getSpanX() + "*" + cellSpan.getSpanY();
        LauncherReporter.reportData(Launcher.getLauncher(), 1137,
                "{\"TYPE\":\"%s\",\"SIZE\":\"%s\",\"DRAG_INFO\":\"%s\",\"CARD_ID\":\"%s\",\"CARD_SIZE\":\"%s\","
                        + "\"ORIGIN_CARD_SIZE\":\"%s\",\"RESULT\":\"%s\", \"REASON_CODE\":\"%s\"}",
                getItemType(dragItem), dragSize, dragItem.getComponentName(), dragCombination.getId(),
                cardSize, originCardSize, isFrontEnd ? 1 : 0, cause);
    }

    /**
     * report the long click on an ability form
     *
     * @param formInfo the form info
     * @param launcher the launcher
     */
    public static void reportAbilityFormLongClicked(ItemInfo formInfo, Launcher launcher) {
        // Only ability forms are reported; any other item or a missing launcher returns at once.
        if (!(formInfo instanceof LauncherAbilityFormInfo) || launcher == null) {
            return;
        }
        LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) formInfo;
        AbilityFormHostView hostView = abilityFormInfo.getAbilityFormHostView();
        // 0 when the form is inside a container, otherwise 1
        int formSource = 1;
        // A form inside a container reports source 0, and a form with no host view or outside a
        // container reports 1.
        if (hostView != null && hostView.isInContainer()) {
            formSource = 0;
        }

        // Two reports follow in order: the shortcut-menu entry, then the child event for the same
        // form.
        AbilityFormReporterUtil.reportAbilityFormEnterShortcutMenu(launcher, abilityFormInfo, false,
                0, formSource);
        AbilityFormReporterUtil.reportChildEvent(abilityFormInfo, 0, false);
    }

    // report the dropped widget
    public static void reportDropWidget(Launcher launcher, LauncherAppWidgetInfo widgetInfo) {
        // The workspace is needed to turn the widget's desktop screen into a page index.
        if (launcher == null || launcher.getWorkspace() == null || widgetInfo == null) {
            Logger.info("LauncherReporterUtils ", "the widgetInfo is null");
            return;
        }
        // Size is "columns*rows"; screen is the page index for desktop widgets and the stored
        // screen id otherwise.
        LauncherReporter.reportData(launcher, 2033,
                "{\"component\":\"%s\", \"size\":\"%d*%d\", \"cellX\":\"%s\", "
                        + "\"cellY\":\"%s\", \"screenId\":\"%s\"}",
                widgetInfo.providerName, widgetInfo.getSpanX(), widgetInfo.getSpanY(),
                widgetInfo.getCellX(), widgetInfo.getCellY(),
                widgetInfo.getContainer() == -100L
                        ? launcher.getWorkspace().getScreenIndexById(widgetInfo.getScreenId()) :
                        widgetInfo.getScreenId());
    }

    /**
     * set the weakly held combination info
     *
     * @param combinationInfo    combination
     */
    public static void setFormCombination(FormCombinationInfo combinationInfo) {
        // Replaces any earlier reference, so only the latest combination can be reported by the
        // regret report.
        sWeakCombinationInfo = new WeakReference<>(combinationInfo);
    }

    /**
     * Maps layout codes to size text: 2 gives "2*2", 3 gives "4*2", 4 gives "4*4", and any other
     * code gives a single space.
     */
    private static String changeFormLayoutToString(int oldLayout) {
        switch (oldLayout) {
            case 2:
                return "2*2";
            case 3:
                return "4*2";
            case 4:
                return "4*4";
            default:
                return " ";
        }
    }

    /**
     * Returns the value last set through setIsDragInCombination, false by default.
     */
    public static boolean getIsDragInCombination() {
        return isDragInCombination;
    }

    /**
     * True after an accepted drop was reported by reportDragInFormCombination, until cleared by
     * the setter.
     */
    public static boolean getIsDropInCombination() {
        return isDropInCombination;
    }

    /**
     * Stores the value reported as device_type by later reportGestureInterval calls.
     */
    public static void setEventSource(int eventSource) {
        sEventSource = eventSource;
    }

    public static void setIsDragInCombination(boolean bool) {
        isDragInCombination = bool;
    }

    public static void setIsDropInCombination(boolean bool) {
        isDropInCombination = bool;
    }

    /**
     * Plain holder for the four theme values parsed from the description file; fields stay null
     * when the file or the element is missing.
     */
    private static class ThemeDescription {
        private String title;
        private String author;
        private String designer;
        private String version;

        private ThemeDescription() {
        }
    }
}
