/*
 * Static helpers for the desktop-mode home launcher: creating folders, converting between pixel
 * points and grid cells, building the layout configuration, and launching activities, shortcuts
 * and the uninstall or share screens. They also report display, window and hover state. The main
 * launch path is startActivitySafely. It checks the target, rewrites the intent for clone apps,
 * and builds ActivityOptions aimed at either the display stored by setPcDisplayId or a given task.
 * It then starts the activity for the current or another user and turns each failure into a toast.
 * Shared static state covers the display id, a list of packages whose launch is refused, the
 * LauncherApps service that the private startShortcut stores before the public overload can use
 * it, and a flag set once toggleHome has been called. On null arguments most helpers log, then
 * return early or return an empty or false value.
 */
package com.huawei.android.launcher.productive.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.LauncherApps;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.app.admin.DeviceRestrictionManager;
import com.huawei.android.content.ContextEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CameraUtils;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.compat.UserManagerCompat;
import com.huawei.android.launcher.download.DownloadAppWidgetHostView;
import com.huawei.android.launcher.download.DownloadAppWidgetInfo;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.download.DownloadCutManager;
import com.huawei.android.launcher.download.GooglePlayDownloadModel;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutConstant$Prop;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.productive.PcCellLayout;
import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.productive.PcDragLayer;
import com.huawei.android.launcher.productive.PcFolderIcon;
import com.huawei.android.launcher.productive.PcFolderInfo;
import com.huawei.android.launcher.productive.PcFolderManager;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLayoutConfig;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.productive.PcTrustSpaceAppManager;
import com.huawei.android.launcher.productive.PcWorkspace;
import com.huawei.android.launcher.productive.config.configs.PcHomeLauncherState;
import com.huawei.android.launcher.productive.dock.PcDockLayoutInfo;
import com.huawei.android.launcher.productive.pcbubbleimpl.PcAbilityFormRemindHelper;
import com.huawei.android.launcher.productive.pcbubbleimpl.PcCheckAnimationChecker;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherStateManager;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ReflectUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.define.Location2D;
import com.huawei.android.launcher.utils.interact.MdmManager;
import com.huawei.android.launcher.utils.system.LocaleUtil;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.LooperExecutor;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.pc.HwPCManagerEx;
import com.huawei.launcher.cust.LauncherShortcutManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Pc Utils
 *
 */
public class PcUtils {
    /**
     * Executor bound to a newly started foreground looper thread named PcUiThreadHelper. It is
     * created once when the class loads and is shared by every caller.
     */
    public static final LooperExecutor PC_UI_HELPER_EXECUTOR = new LooperExecutor(
        Executors.createAndStartNewForegroundLooper("PcUiThreadHelper"));

    /**
     * Read once at class load, so a change to the system property only takes effect in a new
     * process.
     */
    private static final boolean IS_PRODUCTIVE_DEBUG_ENABLE =
        SystemPropertiesEx.getBoolean("hw_mc.launcher.productive_desktop_test_debug_enable", false);

    /**
     * When true, isPcHomeLauncherCanLaunching returns true without its display, monkey, MMI-test
     * and factory-mode checks. Like the flag above, it is fixed at class load.
     */
    private static final boolean IS_PRODUCTIVE_AUTO_TEST_DEBUG_ENABLE =
        SystemPropertiesEx.getBoolean("hw_mc.launcher.productive_desktop_auto_test_debug_enable", false);

    /**
     * Display that launches go to when startActivitySafely gets task id -1. The value -1 means no
     * display has been set, and isTaskInPcDisplay then never matches.
     */
    private static int sDisplayId = -1;

    /**
     * Package names whose launch preCheckStartActivity refuses with a toast. The list is static,
     * shared by all callers and not synchronized.
     */
    private static List<String> sUpdatePackageList = new ArrayList<>(8);

    /**
     * Supplies the horizontal screen padding in readAllAppsCurrentConfig when no launcher is
     * running or the device profile is landscape.
     */
    private static volatile LayoutConfigFactory.Material sMaterial = new LayoutConfigFactory.Material();

    /**
     * Set by the private startShortcut from the caller's context. The public startShortcut does
     * nothing until this has been set at least once, so the private overload must run first.
     */
    private static LauncherApps launcherApps = null;

    /**
     * Set to true once setAppInvisible has called toggleHome, and logged there on later calls.
     */
    private static boolean isUseToggleHomeSetAppInvisible = false;

    /**
     * OOBE delete
     *
     * @param launcher PcHomeLauncher
     * @param info the target item info to delete
     */
    public static void deleteOobeWidget(PcHomeLauncher launcher, ShortcutInfo info) {
        // Acts only when IS_PAI_ENABLED or IS_OOBE_ENABLED is set and the item is a
        // DownloadCutInfo. A null launcher or any other item is ignored.
        if (launcher == null || !(DownloadCutManager.IS_PAI_ENABLED || DownloadCutManager.IS_OOBE_ENABLED)
            || !(info instanceof DownloadCutInfo)) {
            return;
        }
        DownloadCutInfo downloadCutInfo = (DownloadCutInfo) info;

        // Only download app type 1 has companion widgets removed. The workspace is asked to remove
        // the widget items for this item's download app id, and a missing workspace ends the call.
        if (downloadCutInfo.getDownloadAppType() == 1) {
            Logger.info("PcUtils delete oobe widget when delete oobe app: " + info.toString());
            PcWorkspace workspace = launcher.getWorkspace();
            if (workspace == null) {
                return;
            }
            workspace.removeWidgetItems(downloadCutInfo.getDownloadAppId());
        }
    }

    /**
     * click pending widget.
     *
     * @param launcher current context
     * @param view widget view
     * @param info app widget info
     */
    public static void onClickPendingWidget(PcHomeLauncher launcher, DownloadAppWidgetHostView view, LauncherAppWidgetInfo info) {
        // A null launcher or info is logged and the click is dropped.
        if (launcher == null || info == null) {
            Logger.err("PcUtils ", " onClickPendingWidget context or info is null, context : " + launcher);
            return;
        }

        // Read before the type checks below, so this line relies on the intent and its component
        // being present.
        String packageName = info.intent.getComponent().getPackageName();

        // Only item type 8 backed by a DownloadAppWidgetInfo counts as a preset widget. Every
        // other widget click ends here.
        if (info.getItemType() != 8 || !(info instanceof DownloadAppWidgetInfo)) {
            Logger.err("PcUtils it is not preset widget, skip the click event.");
            return;
        }

        int widgetType = ((DownloadAppWidgetInfo) info).downloadWidgetType;
        // Download widget types 1 and 5 are left alone. For any other type, a click opens the
        // market page only when IS_PAI_ENABLED is on and the package is not installed; otherwise
        // it does nothing.
        if (widgetType == 1 || widgetType == 5) {
            Logger.info("PcUtils click preset widget for OOBE feature, skip the click event.");
            return;
        }
        if (DownloadCutManager.IS_PAI_ENABLED && !PackageManagerHelper.isApkInstalled(launcher, packageName)) {
            GooglePlayDownloadModel.startMarketIntentForPackage(launcher, view, packageName);
        }
    }

    /**
     * Adds a new user-created folder.
     *
     * @param gridCellIndex The screen grid cell index.
     */
    public static Optional<PcFolderIcon> addFolder(PcHomeLauncher launcher, PcCellLayout layout, GridCellIndex gridCellIndex) {
        // Returns an empty Optional for a null index or launcher. The layout itself is not checked
        // and goes straight into the icon inflation below.
        if (gridCellIndex == null || launcher == null) {
            return Optional.empty();
        }
        // Create the model object for folder
        PcFolderInfo folderInfo = new PcFolderInfo();
        // Picks the smallest positive index not used by a stored folder. If folders 1, 2 and 3
        // exist and folder 2 is deleted, the next new folder reuses 2.
        int defaultFolderNameIndex = getCurrentDefaultFolderIndex();
        // The title still has this folder_title=N form when the item is handed to
        // addItemToDatabase. Only after that call is it replaced by localized text and marked as
        // multi-language.
        folderInfo.setTitle("folder_title=" + defaultFolderNameIndex);
        folderInfo.setDefaultNameIndex(defaultFolderNameIndex);
        GridCell gridCell = new GridCell(gridCellIndex.getContainer(), gridCellIndex.getScreenId(),
            gridCellIndex.getCellX(), gridCellIndex.getCellY());
        PcModelWriter.addItemToDatabase(launcher, folderInfo, gridCell, false);

        folderInfo.setTitle(getDesktopTitle(launcher, defaultFolderNameIndex));
        folderInfo.setIsTitleSupportMutiLang(true);
        // The folder is bound in PcFolderManager before its icon is inflated and placed on the
        // screen.
        PcFolderManager.bindFolder(folderInfo);

        int layoutId = -2147090413;
        PcFolderIcon newFolder = PcFolderIcon.fromXml(layoutId, launcher, layout, folderInfo);
        // Marked as creating before it is added to the screen. A separate GridCellIndex copy is
        // handed to the workspace, so the caller's index object is not the one stored there.
        newFolder.setIsFolderCreating(true);
        GridCellIndex createIndex = new GridCellIndex(gridCellIndex.getContainer(), gridCellIndex.getScreenId(),
            gridCellIndex.getCellX(), gridCellIndex.getCellY());
        // Placement follows the workspace lock state, and getWorkspace is assumed non-null at this
        // point.
        launcher.getWorkspace().addSingleCellToScreen(newFolder, createIndex, launcher.isWorkspaceLocked());
        return Optional.of(newFolder);
    }

    /**
     * Joins the launcher text resource, a space, and the index formatted by LocaleUtil for the
     * current locale. Index 3 gives the text followed by the locale's digit for 3.
     */
    private static String getDesktopTitle(PcHomeLauncher launcher, int defaultFolderNameIndex) {
        return new StringBuilder(128).append(launcher.getText(2131755406))
            .append(" ").append(LocaleUtil.getLocaleNumber(defaultFolderNameIndex)).toString();
    }

    private static int getCurrentDefaultFolderIndex() {
        // Starts at 1 and counts up past each used index. With stored indexes [1, 2, 4] the loop
        // stops at 3; an empty list gives 1.
        List<Integer> defaultFolderNameIndexs = PcModelWriter.getDefaultFolderNameIndexs();
        int defaultFolderNameIndexCandidate = 1;
        if (!CollectionUtil.isListEmpty(defaultFolderNameIndexs)) {
            while (defaultFolderNameIndexs.contains(defaultFolderNameIndexCandidate)) {
                defaultFolderNameIndexCandidate++;
            }
        }
        return defaultFolderNameIndexCandidate;
    }

    /**
     * Grid To Screen Rect
     *
     * @param cell cell
     * @param isRtl if is Layout Direction Rtl
     * @return rect
     */
    public static Rect gridToRect(PcCellLayout layout, GridCell cell, boolean isRtl) {
        // A null layout or cell yields an empty Rect at the origin instead of an exception.
        if (layout == null || cell == null) {
            return new Rect();
        }
        // Width and height cover all spanned cells through CellLayoutInfo.getCustomSideLength,
        // which takes the span, the single cell size and the gap.
        int width = CellLayoutInfo.getCustomSideLength(cell.getSpanX(), layout.getCellWidth(), layout.getWidthGap());
        int height = CellLayoutInfo.getCustomSideLength(cell.getSpanY(), layout.getCellHeight(), layout.getHeightGap());
        // In right-to-left layouts the column is mirrored as countX - cellX - spanX. With 8
        // columns, cellX 1 and spanX 2, the item starts at column 5 and covers columns 5 and 6,
        // the mirror of columns 1 and 2. The layout must also be a ViewGroup for the padding cast.
        int left = ((ViewGroup) layout).getPaddingLeft()
            + (isRtl ? layout.getCountX() - cell.getCellX() - cell.getSpanX() : cell.getCellX())
            * layout.getLayoutInfo().getCellWidthWithGap();
        // Rows are never mirrored. The top edge is the padding plus cellY rows, each measured with
        // its gap.
        int top = ((ViewGroup) layout).getPaddingTop()
            + cell.getCellY() * layout.getLayoutInfo().getCellHeightWithGap();

        Logger.info("PcUtils ",
            String.format(Locale.ENGLISH, "Grid:%s To Rect[%d, %d, %d, %d]", cell, left, top, left + width, top + height));
        return new Rect(left, top, left + width, top + height);
    }

    /**
     * Point to Cell Index
     *
     * @param layout layout
     * @param x x
     * @param y y
     * @return cell
     */
    public static GridCellIndex pointToCellIndex(PcCellLayout layout, int x, int y) {
        // Subtracts the layout's own padding, so x and y must be in the layout's coordinates, not
        // the screen's.
        return pointToCellIndex(x, y, ((ViewGroup) layout).getPaddingLeft(), ((ViewGroup) layout).getPaddingTop(), layout.getLayoutInfo());
    }

    /**
     * Point To CellIndex
     * <br>
     * @param x x
     * @param y y
     * @param paddingLeft paddingLeft
     * @param paddingTop paddingTop
     * @param layoutInfo BasicCellLayoutInfo
     * @return Return
     */
    public static GridCellIndex pointToCellIndex(int x, int y, int paddingLeft, int paddingTop, CellLayoutInfo layoutInfo) {
        // Without layout info the result is cell (0, 0).
        if (layoutInfo == null) {
            Logger.warn("PcUtils ", "Null layout for point->cell.");
            return new GridCellIndex(0, 0);
        }

        // A zero cell size with gap leaves the index at 0 and only logs, which avoids division by
        // zero.
        int cellX = 0;
        if (layoutInfo.getCellWidthWithGap() == 0) {
            Logger.err("PcUtils ", "pointToCellIndex. illegal width. mLayoutInfo:" + layoutInfo);
        } else {
            // Integer division truncates toward zero. With padding 20 and a 100 px cell-plus-gap,
            // x 275 gives (275 - 20) / 100 = 2, while x 10 gives -10 / 100 = 0 rather than -1.
            cellX = (x - paddingLeft) / layoutInfo.getCellWidthWithGap();
        }
        int cellY = 0;
        if (layoutInfo.getCellHeightWithGap() == 0) {
            Logger.err("PcUtils ", "pointToCellIndex. illegal height. mLayoutInfo:" + layoutInfo);
        } else {
            cellY = (y - paddingTop) / layoutInfo.getCellHeightWithGap();
        }

        // Clamps into [0, cellNumX - 1], so a point past the last column maps to the last column.
        // This needs layoutInfo to be a BasicCellLayoutInfo, otherwise the cast throws
        // ClassCastException. An in-range value is kept unchanged and only logged.
        if (cellX < 0) {
            cellX = 0;
        } else if (((BasicCellLayoutInfo) layoutInfo).getCellNumX() <= cellX) {
            cellX = ((BasicCellLayoutInfo) layoutInfo).getCellNumX() - 1;
        } else {
            Logger.err("PcUtils ", "pointToCellIndex. illegal cellX. cellX:" + cellX);
        }
        // Applies the same clamping to rows, bounded by cellNumY.
        if (cellY < 0) {
            cellY = 0;
        } else if (((BasicCellLayoutInfo) layoutInfo).getCellNumY() <= cellY) {
            cellY = ((BasicCellLayoutInfo) layoutInfo).getCellNumY() - 1;
        } else {
            Logger.err("PcUtils ", "pointToCellIndex. illegal cellY. cellY:" + cellY);
        }

        GridCellIndex gridCellIndex = new GridCellIndex(cellX, cellY);
        Logger.info("PcUtils ", String.format(Locale.ENGLISH, "Point:(%d, %d) To CellIndex:%s", x, y,
            gridCellIndex.getSimpleCoordinate()));
        return gridCellIndex;
    }

    /**
     * Process a shortcut creation request
     *
     * @param launcher launcher
     * @param intent intent
     */
    public static void processShortcut(PcHomeLauncher launcher, Intent intent) {
        if (launcher == null || intent == null) {
            Logger.err("PcUtils processShortcut input paras is null.");
            return;
        }

        // If the requested shortcut name equals this string resource, the user gets a picker
        // limited to launcher activities (ACTION_MAIN with CATEGORY_LAUNCHER) under request code
        // 6. Any other name forwards the original intent under request code 1.
        String sourceName = ((Activity) launcher).getString(2131755626);
        String targetName = IntentUtils.getIntentStringExtra(intent, Intent.EXTRA_SHORTCUT_NAME, "");
        if (sourceName != null && sourceName.equals(targetName)) {
            // Let the user pick a launcher activity.
            Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            pickIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
            pickIntent.putExtra(Intent.EXTRA_TITLE, ((Activity) launcher).getText(2131756009));

            startActivityForResultSafely(launcher, pickIntent, 6);
        } else {
            startActivityForResultSafely(launcher, intent, 1);
        }
    }

    /**
     * Start Activity For Result Safely
     *
     * @param launcher launcher
     * @param intent intent
     * @param requestCode requestCode
     */
    public static void startActivityForResultSafely(PcHomeLauncher launcher, Intent intent, int requestCode) {
        // Failures never propagate: a missing activity or a permission denial becomes a toast,
        // with a separate message when the target package is com.android.stk. Callers therefore
        // cannot tell whether the start worked.
        if (launcher == null) {return;}
        try {
            launcher.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (intent != null && intent.getComponent() != null
                && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
                LauncherApplication.showToast(2131755887, 0);
            } else {
                LauncherApplication.showToast(2131755166, 0);
            }
        } catch (SecurityException e) {
            if (intent != null && intent.getComponent() != null
                && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
                LauncherApplication.showToast(2131755887, 0);
            } else {
                LauncherApplication.showToast(2131755166, 0);
            }
            // Only the SecurityException path is logged; the ActivityNotFoundException path just
            // shows its toast.
            Logger.err("PcUtils Launcher does not have the permission to launch " + intent);
        }
    }

    /**
     * start Application Uninstall Activity
     *
     * @param launcher launcher
     * @param appInfo ShortcutInfo
     */
    public static void startApplicationUninstallActivity(PcHomeLauncher launcher, ShortcutInfo appInfo) {
        // Needs an item with a component; otherwise the call is logged and ignored.
        if (appInfo == null || launcher == null || appInfo.componentName == null) {
            Logger.err("PcUtils startApplicationUninstallActivity input paras is null or empty.");
            return;
        }

        final String packageName = appInfo.componentName.getPackageName();
        final String className = appInfo.componentName.getClassName();
        // Uri.fromParts gives package:<package>#<class>, with the class name as the fragment.
        // ACTION_DELETE with a package URI opens the system uninstall screen, here in a new task
        // kept out of recents.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.fromParts("package", packageName, className));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // The item's user is attached as EXTRA_USER, so an app in another profile is uninstalled
        // for that profile. Items without a user get no extra.
        UserHandleCompat user = appInfo.getUser();
        if (user != null) {
            user.addToIntent(intent, Intent.EXTRA_USER);
        }

        ActivityUtil.startActivitySafely(launcher, null, intent, null);
    }

    /**
     * if device normal mode, recent view setting invisible
     *
     * @param launcher launcher
     */
    public static void setRecentViewInvisible(PcHomeLauncher launcher) {
        if (launcher == null) {
            return;
        }

        // Acts only in the NORMAL launcher state; a missing state manager counts as not normal.
        PcLauncherStateManager stateManager = launcher.getStateManager();
        if (stateManager == null || stateManager.getState() != PcLauncherState.NORMAL) {
            return;
        }

        PcRecentsView recentsView = (PcRecentsView) launcher.getRecentOverviewPanel();
        // Only a visible recents view is changed. It becomes INVISIBLE rather than GONE, so it
        // keeps its layout space.
        if (recentsView != null && ((ViewGroup) recentsView).getVisibility() == View.VISIBLE) {
            Logger.info("PcUtils ", "launcher is in normal status and recent view is visible.");
            recentsView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * draw restrict application icon
     *
     * @param list ShortcutInfo
     * @param workspace workspace
     */
    @SuppressLint({"PreferForInArrayList", "PreferForInList"})
    public static void drawRestrictAppIcon(List<ShortcutInfo> list, PcWorkspace workspace) {
        // A null or empty list, or a null workspace, is logged and ignored.
        if (list == null || workspace == null || list.isEmpty()) {
            Logger.warn("PcUtils ", "drawRestrictAppIcon parameter error.");
            return;
        }

        // Covers workspace screens and the hotseat. Each listed component is matched against every
        // page, so the cost grows with list size times page count times children per page.
        List<ShortcutAndWidgetContainer> childrenLayouts = workspace.getWorkspaceAndHotseatCellLayoutChildren();
        Logger.info("PcUtils ", String.format(Locale.ENGLISH, "drawRestrictAppIcon list.size=%d childrenLayouts.size=%d",
            list.size(), childrenLayouts.size()));

        for (ShortcutInfo info : list) {
            // Each list entry must be a ShortcutInfo, because of the cast. Entries without an
            // intent or component are skipped.
            Intent mInfoIntent = info.mIntent;
            if (mInfoIntent == null) {
                continue;
            }
            ComponentName targetComponent = mInfoIntent.getComponent();
            if (targetComponent == null) {
                continue;
            }
            // A component can sit on several pages and inside folders, so every page is scanned
            // with no early exit.
            for (ShortcutAndWidgetContainer screen : childrenLayouts) {
                drawRestrictAppIconInOnePage(screen, targetComponent);
            }
        }
    }

    private static void drawRestrictAppIconInOnePage(ShortcutAndWidgetContainer container,
        ComponentName componentName) {
        if (container == null || componentName == null) {
            return;
        }
        // Direct children are told apart by their tag. Folder contents are reached through the
        // folder's own workspace, not through this page.
        final int count = ((ViewGroup) container).getChildCount();
        for (int i = 0; i < count; i++) {
            View view = ((ViewGroup) container).getChildAt(i);
            if (view == null) {
                Logger.warn("PcUtils view is not exist in screen");
                continue;
            }

            Object tag = view.getTag();
            if (tag instanceof ShortcutInfo) {
                updateStudentModeIcon(componentName, view, (ShortcutInfo) tag);
            } else if (tag instanceof FolderInfo) {
                FolderIcon icon = ((FolderInfo) tag).getFolderIcon();
                // Folders without an icon, a folder, or a folder workspace are skipped.
                if (icon == null || icon.getFolder() == null) {
                    continue;
                }

                FolderWorkspace folderWs = icon.getFolder().getFolderWorkspace();
                if (folderWs == null) {
                    continue;
                }
                ArrayList<BubbleTextView> folderViews = folderWs.getAllFolderViews();
                for (BubbleTextView itemView : folderViews) {
                    updateStudentModeIcon(componentName, itemView, itemView.getInfo());
                }
            }
        }
    }

    private static void updateStudentModeIcon(ComponentName componentName, View view, ShortcutInfo info) {
        // Only a BubbleTextView whose item has an intent qualifies, and only for item types 0 and
        // 1. On a component match, the student-mode icon filter is turned on and the view is
        // redrawn. This method only ever turns the filter on.
        if (view instanceof BubbleTextView && componentName != null && info != null && info.mIntent != null) {
            int infoType = info.getItemType();
            if (infoType == 0 || infoType == 1) {
                ComponentName infoComponent = info.mIntent.getComponent();
                if (componentName.equals(infoComponent)) {
                    ((BubbleTextView) view).setStudentModeIconFilter(true);
                    view.invalidate();
                }
            }
        }
    }

    /**
     * get draged child location relative with draglayer
     *
     * @param dragLayer dragLayer
     * @param child dragged child
     * @return location relative with draglayer
     */
    public static Location2D getChildLocation(PcDragLayer dragLayer, View child) {
        // Null arguments, and the drag layer itself, get a default Location2D instead of a
        // measured position.
        if (dragLayer == null || child == null) {
            return new Location2D();
        }

        if (dragLayer.equals(child)) {
            return new Location2D();
        }
        int[] pos = new int[2];
        // The drag layer fills pos with the child's x and y relative to itself.
        dragLayer.getLocationInDragLayer(child, pos);
        return new Location2D(pos[0], pos[1]);
    }

    /**
    * read current all app config
    * @param context context
    * @return LayoutConfig
    */
    public static LayoutConfig readAllAppsCurrentConfig(Context context) {
        Logger.dbg("PcUtils Read current config.");
        // A null context returns a fresh PcLayoutConfig with no display, cell or icon data
        // applied.
        if (context == null) {
            Logger.warn("PcUtils Context is null when read layout config.");
            return new PcLayoutConfig();
        }

        // Screen size is read with both flags false and feeds the display info before the cell
        // counts are set.
        Point point = LayoutUtil.getScreenSize(context, false, false);
        Logger.info("PcUtils  current config screen size:" +  point);
        PcLayoutConfig config = new PcLayoutConfig();
        config.buildDisplayInfo(point.x, point.y);
        // Must run before buildCellNum. initCellXY writes the column count into Settings from the
        // display's x dpi, and the next line reads it back.
        initCellXY(context);
        config.buildCellNum(Settings.getPcCellX(), Settings.getPcCellY());
        // In portrait, the padding is the running launcher's display side width. With no launcher
        // or a landscape profile, the shared sMaterial value is used instead.
        if (PcHomeLauncher.getLauncher() != null && !((BaseActivity)PcHomeLauncher.getLauncher()).getDeviceProfile().isLandscape()) {
            config.setScreenHorizonPadding(((BaseActivity)PcHomeLauncher.getLauncher()).getDeviceProfile()
                    .getDisplaySideWidth());
        } else {
            config.setScreenHorizonPadding(sMaterial.getDisplaySideWidth());
        }
        // Icon and text settings are applied after the cell counts, and multi-window is always
        // false for this config.
        readIconConfig(config, context);
        readTextConfig(config);
        config.setIsMultiWindow(false);
        return config;
    }

    private static void readIconConfig(LayoutConfig config, Context context) {
        // The padding values come from dimension resources in pixels. The icon size uses the
        // big-icon constants for the normal, fold-inward and more-column cases.
        Resources res = context.getResources();
        config.getIconLayoutConfig().setTitle2IconPaddingNormal(res
                .getDimensionPixelSize(2131165347));
        config.getIconLayoutConfig().setTitle2IconPaddingMin(res
                .getDimensionPixelSize(2131166844));
        config.getIconLayoutConfig().setHorizontalPadding(res
                .getDimensionPixelSize(2131165352));
        config.buildIconSize(LayoutConstant$Prop.VALUE_CONFIG_APP_BIG_ICON_SIZE,
                LayoutConstant$Prop.VALUE_CONFIG_ICON_SIZE_FOLD_INWARD,
                LayoutConstant$Prop.VALUE_CONFIG_APP_BIG_ICON_SIZE_MORECOLUMN);
    }

    private static void readTextConfig(LayoutConfig config) {
        // The font size comes from Settings rather than from resources.
        Settings.refreshFontSize2LayoutConfig(config);
    }

    public static int getPcDisplayId() {
        return sDisplayId;
    }

    public static void setPcDisplayId(int displayId) {
        // No validation is done. Any int is stored and used for later launches, and -1 makes
        // isTaskInPcDisplay always false.
        sDisplayId = displayId;
    }

    /**
     * startActivitySafely
     *
     * @param context context
     * @param view view
     * @param intent intent
     * @param tag view tag
     * @param taskId the target task id, or -1 to launch on the pc display
     * @return boolean  true if start successfully, otherwise false.
     */
    public static boolean startActivitySafely(Context context, View view, Intent intent, Object tag, int taskId) {
        // Returns false with no side effects for a null context or intent. After this point the
        // caller's intent is changed in place.
        if (context == null || intent == null) {
            Logger.warn("PcUtils ", "startActivitySafely input param is null.");
            return false;
        }

        // Saved before the clone rewrite so the finally block can restore it.
        ComponentName componentName = intent.getComponent();

        // Check apk whether updating
        if (!preCheckStartActivity(context, componentName, tag)) {
            // A refused launch has already shown its own toast in preCheckStartActivity, so
            // nothing more is done.
            return false;
        }

        // check if is clone app
        boolean isCloneApp = checkIfCloneApp(componentName, intent);

        // add FLAG_ACTIVITY_NEW_TASK
        fixIntentForStartActivity(intent, componentName);

        // Clears the new-install mark even if the launch below then fails.
        updateNewInstallAppStatus(context, view, tag);

        UserHandleCompat user = getUserOfStartActivity(tag);

        // Every exception from the camera pre-launch, option building or the start itself is
        // caught. ActivityNotFoundException and SecurityException get specific toasts, anything
        // else gets a generic one, and each path returns false.
        try {
            // pre launch the camera if the target is the hw camera
            CameraUtils.preLaunchIfIsHwCamera(context, intent);

            // Options target the stored display when taskId is -1, otherwise the given task. Null
            // options start the activity without any.
            Bundle optsBundle = getStartOptions(context, view, taskId);

            Logger.err("PcUtils pc startActivitySafely tag=" + tag + " intent=" + intent + " appView:" + view);
            doStartActivity(context, intent, tag, optsBundle, user);
        } catch (ActivityNotFoundException anfe) {
            showStartFailedTipsForActivityNotFound(context, intent, user);
            Logger.err("PcUtils startActivitySafely. Unknown activity. tag=" + tag + " intent=" + intent);
            return false;
        } catch (SecurityException e) {
            showStartFailedTipsForSecurityReason(intent);
            Logger.err("PcUtils startActivitySafely. Unknown reason. " + intent);
            return false;
        } catch (Exception e) {
            showStartFailedTipsForUnknownReason(intent);
            Logger.err("PcUtils startActivitySafely. Unknown error. tag=" + tag + " intent=" + intent);
            return false;
        } finally {
            // If Launcher launches DoubleInstance app, reset the component of intent.
            if (isCloneApp) {
                // The finally block runs on success and on every caught failure, so a clone launch
                // never leaves the caller's intent pointing at the rewritten component.
                // FLAG_ACTIVITY_NEW_TASK, added above, stays on the intent.
                intent.setComponent(componentName);
            }
        }
        // True only means no exception reached this method. Deep-shortcut starts catch their own
        // errors, so a failed shortcut still returns true.
        return true;
    }

    private static boolean preCheckStartActivity(Context context, ComponentName componentName, Object tag) {
        // First check: a package in sUpdatePackageList is refused with a toast, whatever the tag.
        if (componentName != null && componentName.getPackageName() != null && sUpdatePackageList.contains(componentName.getPackageName())) {
            LauncherApplication.showToast(context.getResources().getString(2131756040), 0);
            return false;
        }

        // Non-shortcut tags, including null, pass.
        if (!(tag instanceof ShortcutInfo)) {
            return true;
        }

        ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
        // Blocks only when the item is disabled and some flag other than 4 or 8 is set. Flags 12
        // give 12 & ~4 & ~8 = 0 and pass; flags 16 remain 16 and block. The item's own disabled
        // message wins; otherwise a toast shows only when flag 0x10 is set, and other reasons
        // block silently.
        if (shortcutInfo.isDisabled() && !((shortcutInfo.getShortcutDisabled() & ~4 & ~8) == 0)) {
            // Disabled only by flags 4 and 8: launch the app anyway.
            if (!TextUtils.isEmpty(shortcutInfo.getDisabledMessage())) {
                LauncherApplication.showToast(shortcutInfo.getDisabledMessage(), 0);
            } else if ((shortcutInfo.getShortcutDisabled() & 0x10) != 0) {
                LauncherApplication.showToast(2131755945, 0);
            }
            return false;
        }
        return true;
    }

    private static boolean checkIfCloneApp(ComponentName componentName, Intent intent) {
        boolean isCloneApp = false;
        // An app counts as a clone if CloneAppManager knows its component, or if the intent
        // carries the clone flag and has action ACTION_MAIN.
        if (componentName != null
            && (CloneAppManager.getInstance().isCloneApp(componentName)
            || (CloneAppManager.isCloneFlag(intent) && Intent.ACTION_MAIN.equals(intent.getAction())))) {
            isCloneApp = true;
            Logger.info("PcUtils ", "clone intent : " + intent);
            String packageName = componentName.getPackageName();
            // Removes every _cloneapp in the class name, so com.example.Main_cloneapp becomes
            // com.example.Main in the same package, and the intent is retargeted to that
            // component.
            String launcherName = componentName.getClassName().replace("_cloneapp", "");
            ComponentName cloneName = new ComponentName(packageName, launcherName);
            intent.setComponent(cloneName);
        }
        return isCloneApp;
    }

    private static void fixIntentForStartActivity(Intent intent, ComponentName componentName) {
        // Always added because starting an activity from a non-activity context requires a new
        // task. The flag stays on the caller's intent after the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String hwCameraCls = "com.huawei.camera";
        // for camera, start activity as single top
        if (componentName != null && hwCameraCls.equals(componentName.getPackageName())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    private static void updateNewInstallAppStatus(Context context, View view, Object tag) {
        // when the app user clicked is new installed status, we should change it as old
        if ((tag instanceof ShortcutInfo) &&
            ((ShortcutInfo) tag).getIsNewInstalled() == 1) {
            ItemInfo info = (ShortcutInfo) tag;
            info.setIsNewInstalled(0);
            ContentValues updateItemValues = new ContentValues();
            // Only the isNewInstalled column is written.
            updateItemValues.put("isNewInstalled", info.getIsNewInstalled());
            PcModelWriter.updateItemInDatabaseHelper(context, updateItemValues, info, "updateIsNewInstalled");
            if (null != view) {
                view.invalidate();
            }
        }
    }

    private static UserHandleCompat getUserOfStartActivity(Object tag) {
        // Returns null for non-shortcut tags, which doStartActivity treats as the current user.
        if (tag instanceof ShortcutInfo) {
            ItemInfo itemInfo = (ShortcutInfo) tag;
            return itemInfo.getUser();
        }
        return null;
    }

    private static Bundle getStartOptions(Context context, View view, int taskId) {
        Logger.info("PcUtils ", "getStartOptions taskId = " + taskId);
        // With no view, makeBasic options are used. opts can only be null on the window-transition
        // path, if the launcher returns no options.
        ActivityOptions opts = getLaunchAnimationOptions(context, view);
        Bundle optsBundle = null;
        if (opts == null) {
            Logger.info("PcUtils ", "getStartOptions return by opts is null");
            return optsBundle;
        }
        // -1 sends the launch to the stored display id. Any other value asks ActivityManagerEx to
        // launch into that task and leaves the display unset.
        if (taskId == -1) {
            int pcDisplayId = PcUtils.getPcDisplayId();
            Logger.info("PcUtils ", "getStartOptions PcDisplayIddisplayId: " + pcDisplayId);
            opts.setLaunchDisplayId(pcDisplayId);
        } else {
            Logger.info("PcUtils ", "getStartOptions taskId: " + taskId);
            ActivityManagerEx.setLaunchTaskId(opts, taskId, context);
        }

        optsBundle = opts.toBundle();
        if (optsBundle != null) {
            Logger.info("PcUtils ", "getStartOptions optsBundle: " + optsBundle);
        } else {
            Logger.info("PcUtils ", "getStartOptions optsBundle: is null");
        }
        return optsBundle;
    }

    private static void doStartActivity(Context context, Intent intent, Object tag, Bundle optsBundle, UserHandleCompat user) {
        // A null user, or one equal to the current user, goes through the owner path. Only a
        // different user uses startActivityAsUser.
        if (user != null && !user.equals(UserHandleCompat.myUserHandle())) {
            Logger.err("PcUtils ", "doStartActivityForOtherUser");
            doStartActivityForOtherUser(context, intent, tag, optsBundle, user);
        } else {
            Logger.err("PcUtils ", "doStartActivityForOwner");
            doStartActivityForOwner(context, intent, tag, optsBundle);
        }
        // Reached only if the start did not throw, so failed launches are not reported to
        // PcTrustSpaceAppManager.
        if (tag instanceof ShortcutInfo) {
            ShortcutInfo targetInfo = (ShortcutInfo) tag;
            PcTrustSpaceAppManager.getInstance().notifyTrustSpaceAppStartUp(targetInfo);
        }
    }

    private static void showStartFailedTipsForUnknownReason(Intent intent) {
        // The device-manager restriction is checked first, then the com.android.stk package, then
        // the generic message is shown.
        if (intent.getComponent() != null && MdmManager.isDisallowRunningByDeviceManager(intent.getComponent().getPackageName())) {
            LauncherApplication.showToast(2131755954, 0);
        } else if (intent.getComponent() != null && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
            LauncherApplication.showToast(2131755887, 0);
        } else {
            LauncherApplication.showToast(2131755166, 0);
        }
    }

    private static void showStartFailedTipsForActivityNotFound(Context context, Intent intent, UserHandleCompat user) {
        // Wrapped so that a failure while choosing the message, for example in isUserUnlocked, is
        // only logged and does not replace the not-found handling.
        try {
            // Show toast promot for application not found
            if (intent.getComponent() != null && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
                LauncherApplication.showToast(2131755887, 0);
            } else if (intent.getComponent() != null && isApplicationDisabled(intent.getComponent().getPackageName())) {
                // disabled by device restriction, no tip
            } else if (!UserManagerCompat.getInstance(context).isUserUnlocked(user)) {
                // Reached when the user is still locked. An app disabled by device restriction
                // gets no toast at all, because that branch is empty.
                LauncherApplication.showToast(2131755955, 0);
            } else {
                LauncherApplication.showToast(2131755166, 0);
            }
        } catch (Exception e) {
            Logger.warn("PcUtils startActivitySafely. Activity not found. Show tips error.");
        }
    }

    private static ActivityOptions getLaunchAnimationOptions(Context context, View view) {
        ActivityOptions opts = null;
        // No source view means no animation origin, so basic options are returned. The caller
        // still applies the launch display or task.
        if (view == null) {
            opts = ActivityOptions.makeBasic();
            return opts;
        }
        // Scale-up is used when no forced-animation flag is set and either the device is lite or
        // low-performance or launch animation is disabled. It is also used for any context that is
        // not a Launcher. Otherwise the window transition applies.
        boolean useFoldingAnim = RoPropConstant.IS_FORCE_ENABLE_APP_LAUNCH_ANIMATION || RoPropConstant.IS_FORCE_FULL_ANIM_ENABLE;
        boolean useFullAnimation = Settings.isLiteDevice() || RoPropConstant.LOW_PERF_ANIM ? true : !RoPropConstant.ENABLE_APP_LAUNCH_ANIMATION;
        if ((!useFoldingAnim && useFullAnimation) || !(context instanceof Launcher)) {
            Logger.info("PcUtils ", " kws start activity with normal scale animation");
            DisplayMetrics dm = new DisplayMetrics();
            final WindowManager wm = context.getSystemService(WindowManager.class);
            if (wm != null) {
                // If no WindowManager is available, the metrics stay zero and the scaled size
                // becomes 0 by 0.
                wm.getDefaultDisplay().getRealMetrics(dm);
            }
            int[] location = new int[2];
            final float kwsScaleMotion = 0.7f;
            int scaleWidth = (int) (dm.widthPixels * kwsScaleMotion);
            int scaleHeight = (int) (dm.heightPixels * kwsScaleMotion);
            view.getLocationOnScreen(location);
            // mX and mY are the view's centre in screen coordinates.
            int mX = location[0] + view.getMeasuredWidth() / 2;
            int mY = location[1] + view.getMeasuredHeight() / 2;
            // Worked example on a 1000 x 2000 screen with a 100 x 100 view at (100, 200). The
            // centre is (150, 250) and the target size is 700 x 1400. startY = (1000 - 250) * 0.7
            // - 700 + 50 = -125 and startX = (500 - 150) * 0.7 - 350 + 50 = -55, both relative to
            // the view.
            int startY = (int) ((dm.heightPixels / 2.0f - mY) * kwsScaleMotion - scaleHeight / 2.0f + view.getMeasuredHeight() / 2.0f);
            int startX = (int) ((dm.widthPixels / 2.0f - mX) * kwsScaleMotion - scaleWidth / 2.0f + view.getMeasuredWidth() / 2.0f);
            opts = ActivityOptions.makeScaleUpAnimation(view, startX, startY, scaleWidth, scaleHeight);
        } else {
            Logger.info("PcUtils ", " kws start activity with window transition animation");
            // This branch is only taken for a Launcher context, which is cast to PcHomeLauncher to
            // get its window-transition options.
            opts = ((PcHomeLauncher) context).getActivityLaunchOptions(view);
        }
        return opts;
    }

    private static void showStartFailedTipsForSecurityReason(Intent intent) {
        // Show toast promot for app run with limits
        if (intent.getComponent() != null && "com.android.stk".equalsIgnoreCase(intent.getComponent().getPackageName())) {
            LauncherApplication.showToast(2131755887, 0);
        } else {
            LauncherApplication.showToast(2131755166, 0);
        }
    }

    private static void doStartActivityForOwner(Context context, Intent intent, Object tag, Bundle optsBundle) {
        Logger.info("PcUtils ", "startActivitySafely begin startActivity() for current user");
        // Item type 7 starts through LauncherApps as a deep shortcut, and launcher-own shortcuts
        // go to LauncherShortcutManager. Everything else is a plain startActivity with the options
        // bundle.
        if ((tag instanceof ShortcutInfo) && ((ItemInfo) tag).getItemType() == 7) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
            startShortcut(context, intent, shortcutInfo, optsBundle);
        } else if ((tag instanceof ShortcutInfo) && LauncherShortcutManager.isLauncherShortcut(intent)) {
            LauncherShortcutManager.launchLauncherShortcut(context, intent, (ShortcutInfo) tag);
        } else {
            try {
                context.startActivity(intent, optsBundle);
            } catch (ActivityNotFoundException anfe) {
                // Logged and rethrown so startActivitySafely can show the not-found toast.
                Logger.warn("PcUtils ", "doStartActivity, not found activity");
                throw anfe;
            }
        }
        Logger.info("PcUtils ", "startActivitySafely end startActivity() for current user");
    }

    private static void doStartActivityForOtherUser(Context context, Intent intent, Object tag, Bundle optsBundle, UserHandleCompat user) {
        Logger.info("PcUtils ", "startActivitySafely begin startActivity() for secondary user ,user =" + user);
        // Other users have no LauncherShortcutManager branch. Plain intents go through
        // ContextEx.startActivityAsUser with the underlying user handle.
        if ((tag instanceof ShortcutInfo) && ((ItemInfo) tag).getItemType() == 7) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) tag;
            startShortcut(context, intent, shortcutInfo, optsBundle);
        } else {
            ContextEx.startActivityAsUser(context, intent, optsBundle, user.getUser());
        }
        Logger.info("PcUtils ", "startActivitySafely end startActivity() for secondary user");
    }

    private static boolean isApplicationDisabled(String disabledPkName) {
        try {
            // Any exception, including a missing API, counts as not disabled.
            return new DeviceRestrictionManager().isApplicationDisabled(null, disabledPkName);
        } catch (Exception ex) {
            Logger.err("PcUtils MDM api not found", ex);
        }
        return false;
    }

    private static void startShortcut(Context context, Intent intent, ShortcutInfo shortcutInfo, Bundle optsBundle) {
        String shortcutId = shortcutInfo.getDeepShortcutId();
        String packageName = intent.getPackage();

        // Stored in the static field that the public overload reads, so this must happen before
        // the call below.
        launcherApps = context.getSystemService(LauncherApps.class);

        // The package comes from the intent's package, not its component, so an intent without one
        // is rejected by the overload and nothing starts.
        startShortcut(packageName, shortcutId, intent.getSourceBounds(), optsBundle, shortcutInfo.getUser());
    }

    /**
     * Starts a given shortcut for a package.
     */
    public static void startShortcut(String packageName, String shortcutId, Rect sourceBounds,
        Bundle startActivityOptions, UserHandleCompat user) {
        // A missing package, id or user is logged and nothing starts.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(shortcutId) || user == null) {
            Logger.info("PcUtils ", "packageName:" + packageName + " id:" + shortcutId + " user:" + user);
            return;
        }

        if (launcherApps == null) {
            Logger.info("PcUtils ", "launcherApps is null");
            return;
        }

        // LauncherApps.startShortcut exists from API 25, so on older releases this method silently
        // does nothing.
        if (VersionUtil.IS_AT_LEAST_NOUGAT_MR1) {
            try {
                launcherApps.startShortcut(packageName, shortcutId, sourceBounds, startActivityOptions, user.getUser());
            }  catch (SecurityException e) {
                Logger.err("PcUtils ", "Failed to start shortcut", e);
            } catch (IllegalStateException e) {
                LauncherApplication.showToast(2131756072, 0);
                Logger.err("PcUtils ", "AFW was closed,reject to start shortcut!", e);
            }
        }
    }

    public static void fullScreen(boolean enable) {
        // With no running launcher, nothing changes.
        Activity activity = PcHomeLauncher.getLauncher();
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The attributes must be set back on the window for the flag change to take effect.
        if (enable) {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(lp);
        } else {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * set app invisible by simulate home click
     */
    public static void setAppInvisible() {
        try {
            // Counts visible tasks on any non-default display whose base activity is not the
            // launcher package. Tasks without a base activity count too.
            int otherTasksNum = 0;
            List<ActivityManager.RunningTaskInfo> visibleTasks = ActivityManagerEx.getVisibleTasks();
            for (ActivityManager.RunningTaskInfo taskInfo : visibleTasks) {
                // displayId is read reflectively as a public field. If it is absent or
                // inaccessible, the whole method logs and does nothing.
                Field field = taskInfo.getClass().getField("displayId");
                int displayId = field.getInt(taskInfo);
                String pkgName = null;
                if (taskInfo.baseActivity != null) {
                    pkgName = taskInfo.baseActivity.getPackageName();
                }
                if (displayId != Display.DEFAULT_DISPLAY && !"com.huawei.android.launcher".equals(pkgName)) {
                    otherTasksNum++;
                }
            }
            // One such task is enough to call toggleHome, and it is called once per invocation.
            if (otherTasksNum > 0) {
                Logger.info("PcUtils ", "setAppInvisible toggleHome,isUseToggleHome=" + isUseToggleHomeSetAppInvisible);
                HwPCManagerEx.toggleHome();
                isUseToggleHomeSetAppInvisible = true;
            }
        } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodError | RemoteException e) {
            Logger.err("PcUtils ", "setAppInvisible error!  " + e);
        }
    }

    /**
     * scale theme drawable
     *
     * @param context context
     * @param originalDrawable original Drawable
     * @return target Drawable
     */
    public static Drawable scaleThemeDrawable(Context context, Drawable originalDrawable) {
        // Null inputs return the drawable as given, which may be null.
        if (context == null || originalDrawable == null) {
            return originalDrawable;
        }

        Resources res = context.getResources();
        int fileDrawableWidth = originalDrawable.getIntrinsicWidth();
        // The target width is the calculator's icon size truncated to int. A drawable already that
        // wide is returned unchanged.
        int frameworkDrawableWidth = (int) PcCellNumCalculator.getInstance(context).getIconSize(false);
        if (fileDrawableWidth == frameworkDrawableWidth) {
            // It's already scaled to a fixed width.
            return originalDrawable;
        }

        // Only a BitmapDrawable is scaled, to a square of the target width. Other drawables, and a
        // null scaling result, fall back to the original.
        if (originalDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) originalDrawable).getBitmap();
            Bitmap returnBitmap = Utilities.createScaledIconBitmap(bitmap,
                frameworkDrawableWidth, frameworkDrawableWidth);
            if (returnBitmap != null) {
                // Tagged with the display density so its pixel size is taken as-is on this
                // display.
                returnBitmap.setDensity(res.getDisplayMetrics().densityDpi);
                return new BitmapDrawable(res, returnBitmap);
            } else {
                return originalDrawable;
            }
        } else {
            return originalDrawable;
        }
    }

    /**
     * get Running Task Freedom Num
     *
     * @param runningTasks runningTasks
     * @return freedom windows num
     */
    public static int getRunningTaskFreedomNum(List<ActivityManagerWrapperEx.RunningTaskInfo> runningTasks) {
        int freedomNum = 0;
        // A null or empty list gives 0.
        if (runningTasks == null || runningTasks.size() == 0) {
            Logger.warn("PcUtils ", "getRunningTaskFreedomNum param task is null or empty.");
            return freedomNum;
        }
        final int windowModeSplitScreen = 2;
        // Counts only the leading run of freeform tasks: split-screen mode 2 is skipped, and the
        // first other mode ends the count. For modes [105, 2, 109, 1, 105] the result is 2.
        for (ActivityManagerWrapperEx.RunningTaskInfo runningTaskInfo : runningTasks) {
            int windowMode = runningTaskInfo.windowMode;
            if (windowMode == windowModeSplitScreen) {
                continue;
            }
            if (!isPcFreedomWindowMode(windowMode)) {
                break;
            }
            ++freedomNum;
        }

        return freedomNum;
    }

    /**
     * return true if it is pc cast mode
     *
     * @return true or false
     */
    public static boolean isNewPcCastMode() {
        try {
            // Looked up by reflection; if the method is not found, the result is false.
            Class<?> cls = ReflectUtils.getClass("com.huawei.android.app.HwActivityTaskManager");
            Method method = ReflectUtils.getMethod(cls, "isProductivePCModeEnable", new Class<?>[0]);
            if (method == null) {
                return false;
            }
            // Invoked as a static method with a null receiver. A non-Boolean result gives false.
            Object result = method.invoke(null);

            if (result instanceof Boolean) {
                return (boolean) result;
            }
        } catch (IllegalAccessException e) {
            Logger.info("PcUtils ", "isNewPcCastMode IllegalAccessException");
        } catch (InvocationTargetException e) {
            Logger.info("PcUtils ", "isNewPcCastMode InvocationTargetException");
        }

        return false;
    }

    /**
     * isMonkeyRunning
     *
     * @return boolean
     */
    public static boolean isMonkeyRunning() {
        return ActivityManager.isUserAMonkey();
    }

    /**
     * isMMITest
     *
     * @return boolean
     */
    public static boolean isMMITest() {
        final String mmiTestKeyWord =  "runtime.mmitest.isrunning";
        // Only the exact string true counts; an unset property reads as false.
        return "true".equals(SystemPropertiesEx.get(mmiTestKeyWord, "false"));
    }

    /**
     * isFactoryMode
     *
     * @return boolean
     */
    public static boolean isFactoryMode() {
        final String key = "ro.runmode";
        // An unset property reads as normal, so only an explicit factory value matches.
        return "factory".equals(SystemPropertiesEx.get(key, "normal"));
    }

    /**
     * isRunningOnExternalScreen
     *
     * @param context context
     * @return boolean
     */
    public static boolean isRunningOnExternalScreen(Context context) {
        if (context == null) {
            return false;
        }
        // Compares the display of this context's WindowManager with id 0; any other display counts
        // as external.
        final WindowManager wm = context.getSystemService(WindowManager.class);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        final int defaultDisplayId = 0;
        Logger.info("PcUtils ", "Pc Home Launcher Will Running on Display Id:" + display.getDisplayId());
        return display.getDisplayId() != defaultDisplayId;
    }

    /**
     * if can show
     *
     * @param context context
     * @return boolean
     */
    public static boolean isPcHomeLauncherCanLaunching(Context context) {
        if (context == null) {
            return false;
        }
        // The auto-test property bypasses every check below.
        if (IS_PRODUCTIVE_AUTO_TEST_DEBUG_ENABLE) {
            return true;
        }
        // All conditions must hold. The reflective cast-mode check runs first and short-circuits
        // the rest.
        return isNewPcCastMode() && isRunningOnExternalScreen(context) && !isMonkeyRunning()
            && !isMMITest() && !isFactoryMode();
    }

    /**
     * start share activity
     * @param context context
     * @param file file
     * @param shareTitle shareTitle
     * @param targetPackageName apk packageName
     * @return whether start share activity successfully or not
     */
    public static boolean share(Context context, File file, String shareTitle, String targetPackageName) {
        // Null or empty input, or an empty target package, returns false before any intent is
        // built.
        if (context == null || file == null || TextUtils.isEmpty(shareTitle)) {
            Logger.warn("PcUtils ", "Failed to share.the input parameters is null!");
            return false;
        }
        if (TextUtils.isEmpty(targetPackageName)) {
            Logger.warn("PcUtils ", "Failed to share.the input parameters packageName is null!");
            return false;
        }

        // Sharing is always refused when VersionUtil reports an oversea build.
        if (VersionUtil.isOversea()) {
            Logger.warn("PcUtils ", "it is oversea, Failed to share.");
            return false;
        }

        Logger.info("PcUtils ", String.format(Locale.ROOT, "share packageName:%s", targetPackageName));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 兼容android N的版本控制策略
            uri = FileProvider.getUriForFile(context, "com.huawei.internal.app.fileprovider", file);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        shareIntent.setType("application/vnd.android.package-archive");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The target package travels as an extra beside the APK stream, and the chooser lets the
        // user pick the receiver.
        shareIntent.putExtra("hwreslover_apkshare_pkg_name", targetPackageName);
        try {
            // Only a missing chooser activity is caught, and it turns into false.
            context.startActivity(Intent.createChooser(shareIntent, shareTitle));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.err("PcUtils ", "ActivityNotFoundException appears.", e);
        }
        return false;
    }

    /**
     * initPcBubbleTextView
     *
     * @param launcher launcher
     * @param appView BubbleTextView
     */
    public static void initPcBubbleTextView(PcHomeLauncher launcher, BubbleTextView appView) {
        if (appView == null || launcher == null) {
            return;
        }

        // The default size comes from the cell calculator. Dock icons use the dock icon size and
        // keep their detector; all other icons get their detector cleared.
        int iconSize = (int) PcCellNumCalculator.getInstance(launcher).getIconSize(false);
        if (PcDockUtils.isViewInDock(appView)) {
            iconSize = PcDockLayoutInfo.getDockIconSize();
        } else {
            appView.setDetector(null);
        }

        // Each view gets fresh helper instances, and the icon size change is requested only after
        // they are set.
        appView.setAbilityFormRemindHelper(new PcAbilityFormRemindHelper());
        appView.setCheckAnimationInterface(new PcCheckAnimationChecker(launcher));
        appView.requestIconSizeChange(iconSize);
    }

    /**
     * setLauncherHoverState
     *
     * @param view view
     * @param isHovering hover
     */
    public static void setLauncherHoverState(View view, boolean isHovering) {
        if (view == null) {
            return;
        }

        boolean isState = false;
        // Without a running launcher or its pc config, the call is ignored.
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher != null && launcher.getPcConfig() != null) {
            isState = true;
        }

        if (!isState) {
            return;
        }

        // Hover state is stored per view in the launcher state object.
        PcHomeLauncherState state = launcher.getPcConfig().getLauncherState();
        if (state != null) {
            state.setIconHovering(view, isHovering);
        }
    }

    /**
     * is launcher hovering
     *
     * @param view view
     * @return is hovering or not; true means hovering
     */
    public static boolean isLauncherHovering(View view) {
        if (view == null) {
            return false;
        }

        boolean isState = false;
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher != null && launcher.getPcConfig() != null) {
            isState = true;
        }

        if (!isState) {
            return false;
        }

        PcHomeLauncherState state = launcher.getPcConfig().getLauncherState();
        if (state == null) {
            return false;
        }

        // While the dock is being dragged, no icon reports hovering, whatever its stored state.
        if (state.isDockDragging()) {
            return false;
        }

        return state.isIconHovering(view);
    }

    /**
     * get Pc Recent Bg Color by NightMode
     *
     * @param context context
     * @return color
     */
    public static int getPcRecentBgColor(Context context) {
        // Returns opaque black in night mode, otherwise the opaque light value. A null context
        // counts as day.
        final int colorRecentDark = 0xFF000000;
        final int colorRecentLight = 0xFFF1F3F5;
        return isNightMode(context) ? colorRecentDark : colorRecentLight;
    }

    private static boolean isNightMode(Context context) {
        // A null context or null resources lead to a null configuration without an exception.
        Configuration configuration = Optional.ofNullable(context)
            .map(Context::getResources)
            .map(Resources::getConfiguration)
            .orElse(null);
        if (configuration == null) {
            return false;
        }
        // Only the night bits of uiMode are compared, so an undefined night mode counts as day.
        return (configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private static void initCellXY(Context context) {
        // A null context, null resources or null metrics leave Settings unchanged.
        if (context == null || context.getResources() == null) {
            return;
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (metrics == null) {
            return;
        }

        // xdpi: display x dpi
        // 2.54: 1inch to cm
        // update cell x count if the result is available
        final float widthCm = 40.0f;
        final float cmPerInch = 2.54f;
        final int dpMin = 390;
        // Pixels across 40 cm, divided by 390 and rounded. At 160 xdpi, 40 * 160 / 2.54 = 2519.7,
        // and 2519.7 / 390 = 6.46, giving 6 columns. A result of 0 is ignored, so Settings keeps
        // its previous value.
        int x = Math.round(widthCm * metrics.xdpi / cmPerInch / dpMin);
        if (x > 0) {
            Settings.setPcCellX(x);
        }
    }

    /**
     * Check whether the pcApps have been pined in dock
     *
     * @param context current context
     * @param pcApps pc apps
     * @return true if pined in dock
     */
    public static boolean checkInDock(Context context, String[] pcApps) {
        // Only a PcHomeLauncher context with a non-empty app list can match.
        if (!(context instanceof PcHomeLauncher) || pcApps == null || pcApps.length == 0) {
            return false;
        }

        SharedPreferences sharedPrefs = ((PcHomeLauncher) context).
            getSharedPreferences("LAUNCHER_SETTINGS", Context.MODE_PRIVATE);

        // Stored as one string of entries separated by #split#. An absent key means nothing is
        // pinned.
        String appInfo = sharedPrefs.getString("PC_DOCK_PINED_ICON_INFO", null);
        Logger.info("PcUtils ", "getAppPinedInfoFromSp read info is:" + appInfo);
        if (appInfo == null) {
            return false;
        }

        String[] shortcuts = appInfo.split("#split#");
        if (shortcuts == null || shortcuts.length == 0) {
            return false;
        }

        for (String packageName : shortcuts) {
            if (packageName == null) {
                continue;
            }
            for (String pcApp : pcApps) {
                if (pcApp == null) {
                    continue;
                }
                // Matching is by substring, and the first hit returns true. With stored
                // com.a.mail#split#com.b.notes and pcApps [notes], the second entry contains
                // notes, so the result is true.
                if (packageName.contains(pcApp)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * is task in pc display
     * @param taskId task id
     * @return is in pc or not. true means in pc.
     */
    public static boolean isTaskInPcDisplay(int taskId) {
        // Null task info for the id means false.
        HwRecentTaskInfoEx currentTaskInfo = PcManagerExUtilities.getRecentTaskInfo(taskId);
        if (currentTaskInfo == null) {
            Logger.warn("PcUtils ", "isTaskInPcDisplay currentTaskInfo is null");
            return false;
        }
        int displayId = currentTaskInfo.getDisplayId();
        int pcDisplayId = getPcDisplayId();
        // Needs a display id set by setPcDisplayId. While it is -1, no task matches, even one
        // whose display id is also -1.
        return displayId == pcDisplayId && pcDisplayId != -1;
    }

    /**
     * is PC free form windows
     * @param windowingModeFreeForm windowingMode;
     * @return is or not. true means free form window mode.
     */
    public static boolean isPcFreedomWindowMode(int windowingModeFreeForm) {
        // Only modes 105 and 109 count as freeform here.
        final int windowModeFreeformNoLimit = 105;
        return windowingModeFreeForm == windowModeFreeformNoLimit
                || windowingModeFreeForm == 109;
    }
}
