/*
 * Static helpers turn launcher model objects, views and the context into the report value objects
 * FolderContentInfo, PositionInfo and DeviceInfo, or into plain strings. Each helper checks its
 * inputs for null and then returns a default-built object, false, an empty string or an empty
 * Optional instead of failing. Position helpers differ in where page data come from: the launcher
 * workspace for desktop and dock items, and the folder's own workspace for items inside a folder
 * or card folder. getOpenFolderByView climbs a fixed chain of parents to find the open folder
 * around a view.
 */
package com.huawei.android.launcher.report.cardfolder;

import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderCellLayout;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;

import java.util.Locale;
import java.util.Optional;

public class CardFolderReporterUtils {

    /**
     * Null yields 0 pages and 0 shortcuts; otherwise the result holds the folder's page count and
     * the size of its shortcut list.
     */
    public static FolderContentInfo getFolderContentInfo(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return new FolderContentInfo();
        }

        return new FolderContentInfo(folderInfo.getPageNum(),
                folderInfo.getFolderShortcutList().size());
    }

    public static boolean isInDock(ItemInfo info) {
        if (info == null) {
            return false;
        }

        // -101 is the dock container
        return info.getContainer() == -101L;
    }

    /**
     * Screen count always comes from the workspace page count, while the screen index depends on
     * the item's container.
     */
    public static PositionInfo getPositionInfo(Launcher launcher, ItemInfo info) {
        // A missing item, launcher or workspace yields a position with every number at -1.
        if (info == null || launcher == null || launcher.getWorkspace() == null) {
            return new PositionInfo();
        }
        // -100 is the desktop container, whose screen id maps to a page index
        int screenIndex =
                info.getContainer() == -100L
                        ? launcher.getWorkspace().getScreenIndexById(info.getScreenId())
                        : (int) info.getScreenId();

        // The dock flag is recomputed from the container, so a dock item, whose screen id is cast
        // directly above, is marked as in dock.
        return new PositionInfo(launcher.getWorkspace().getPageCount(), screenIndex,
                info.getCellX(), info.getCellY(), isInDock(info));
    }

    /**
     * The screen index is the card folder's current page when this runs, not a page read from the
     * item, and the dock flag stays false.
     */
    public static PositionInfo getPositionInfoInCardFolder(CardFolder cardFolder, ItemInfo info) {
        if (cardFolder == null || info == null) {
            return new PositionInfo();
        }

        return new PositionInfo(cardFolder.getCardFolderWorkspace().getPageCount(),
                cardFolder.getCardFolderWorkspace().getCurrentPage(), info.getCellX(),
                info.getCellY());
    }

    /**
     * As with card folders, the index is the folder workspace's page showing at call time.
     */
    public static PositionInfo getPositionInfoInFolder(Folder folder, ItemInfo info) {
        if (folder == null || info == null) {
            return new PositionInfo();
        }

        return new PositionInfo(folder.getFolderWorkspace().getPageCount(),
                folder.getFolderWorkspace().getCurrentPage(), info.getCellX(), info.getCellY());
    }

    public static boolean isHiFolder(ItemInfo info) {
        if (info == null) {
            return false;
        }

        return CloudFolderUtil.isLiveFolder(info);
    }

    /**
     * A null context yields a DeviceInfo with every number at -1 and an empty grid string.
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        if (context == null) {
            return new DeviceInfo();
        }

        // Only the first three entries are read: device type, rotation mode and launcher type, in
        // that order.
        int[] info = AbilityFormReporterUtil.getDeviceAndLauncherInfo();
        CellNumCalculator calculator = CellNumCalculator.getInstance(context);
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so a grid of 4 columns
        // and 6 rows is written "4*6".
        String gridNum = String.format(Locale.ENGLISH, "%d*%d",
                calculator.getCellNumX(),
                calculator.getCellNumY());
        // The foldable state is not set here and stays at -1.
        return new DeviceInfo(info[0], info[1], info[2], gridNum);
    }

    /**
     * A package "a.b" and class "a.b.C" give "a.b/a.b.C"; a null component gives "".
     */
    public static String getPkgAndClassName(ComponentName componentName) {
        if (componentName == null) {
            return "";
        }

        return componentName.getPackageName() + "/" + componentName.getClassName();
    }

    /**
     * 根据view获取遵循约定层级关系的文件夹view
     * ShortcutAndWidgetContainer->FolderCellLayout->FolderWorkspace->FrameLayout->Folder
     *
     * @param view ShortcutAndWidgetContainer->FolderCellLayout->FolderWorkspace->FrameLayout->Folder结构内的view
     * @return Folder view
     */
    public static Optional<Folder> getOpenFolderByView(View view) {
        Optional<Folder> result = Optional.empty();

        if (view == null) {
            return result;
        }

        // Each step requires the exact type named in the documented chain; the first mismatch
        // returns an empty Optional, so a view nested any other way finds no folder.
        ViewParent viewParent = view.getParent();
        if (!(viewParent instanceof ShortcutAndWidgetContainer)) {
            return result;
        }

        viewParent = ((ShortcutAndWidgetContainer) viewParent).getParent();
        if (!(viewParent instanceof FolderCellLayout)) {
            return result;
        }

        viewParent = ((FolderCellLayout) viewParent).getParent();
        if (!(viewParent instanceof FolderWorkspace)) {
            return result;
        }

        viewParent = ((FolderWorkspace) viewParent).getParent();
        if (!(viewParent instanceof FrameLayout)) {
            return result;
        }

        viewParent = ((FrameLayout) viewParent).getParent();
        if (!(viewParent instanceof Folder)) {
            return result;
        }

        return Optional.ofNullable((Folder) viewParent);
    }

}
