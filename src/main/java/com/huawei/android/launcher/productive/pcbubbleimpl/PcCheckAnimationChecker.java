/*
 * Decides, for the PC launcher's bubble icons, whether an install or download animation may play
 * now. The animation framework calls the CheckAnimationInterface methods. isOtherStatus blocks
 * animation while the user drags, touches the workspace or locates an app. shouldAnimateByView
 * allows it only for items on the screen or folder page that is in view. All launcher state is
 * read from the Context passed to the constructor, so the checks only mean something when that
 * context is a PcHomeLauncher. The class also clears the new-install indicator in memory and in
 * the database, and picks the pointer icon shown on hover.
 */
package com.huawei.android.launcher.productive.pcbubbleimpl;

import android.content.ContentValues;
import android.content.Context;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.bubbleimpl.CheckAnimationInterface;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.productive.PcDragController;
import com.huawei.android.launcher.productive.PcFolder;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcModelWriter;
import com.huawei.android.launcher.productive.PcWorkspace;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * Check whether animation can be played.
 */
public class PcCheckAnimationChecker implements CheckAnimationInterface {
    /**
     * Used both to read launcher state and to write the database, so it must be a PcHomeLauncher
     * for the checks to work.
     */
    private final Context mContext;

    /**
     * Construction method.
     *
     * @param context context
     */
    public PcCheckAnimationChecker(Context context) {
        mContext = context;
    }

    /**
     * isMoving.
     *
     * @param context Context
     * @return isMoving
     */
    private boolean isMoving(Context context) {
        // A context that is not the PC launcher counts as moving, which keeps animations off
        // there. Otherwise any drag or active workspace touch counts as moving, whichever of the
        // two objects exists.
        if (!(context instanceof PcHomeLauncher)) {
            return true;
        }

        PcHomeLauncher launcher = (PcHomeLauncher) context;
        PcDragController dragController = launcher.getDragController();
        PcWorkspace workspace = null;
        if (launcher.getPcHomeDialog() != null) {
            workspace = launcher.getPcHomeDialog().getWorkspace();
        }
        if (dragController != null && workspace != null) {
            return dragController.isDragging() || workspace.isTouchActive();
        } else if (workspace != null) {
            return workspace.isTouchActive();
        } else if (dragController != null) {
            return dragController.isDragging();
        } else {
            Logger.info("PcCheckAnimationChecker ", "isMoving do nothing");
            return false;
        }
    }

    /**
     * isLocationApp.
     *
     * @param context Context
     * @return isLocationApp
     */
    public boolean isLocationApp(Context context) {
        // Only the PC launcher can be locating an app; any other context reports false.
        if (context instanceof PcHomeLauncher) {
            return ((PcHomeLauncher) context).isLocatingApp();
        } else {
            return false;
        }
    }

    /**
     * clearNewAppIndicateInDb.
     *
     * @param info ShortcutInfo
     */
    public void clearNewAppIndicateInDb(ShortcutInfo info) {
        if (info == null) {
            return;
        }
        // Resets the in-memory flag and the isNewInstalled column together, so the model and the
        // database stay in step.
        info.setIsNewInstalled(0);
        ContentValues values = new ContentValues();
        values.put("isNewInstalled", 0);
        PcModelWriter.updateItemInDatabaseHelper(mContext, values, info,
                "updateIsNewInstalled");
    }

    /**
     * Returns the page index in view. When the context is not the PC launcher or has no home
     * dialog, it returns -2, so the screen comparison in shouldAnimateByView then fails for
     * ordinary items.
     */
    private int getCurrentScreen(Context context) {
        if (context instanceof PcHomeLauncher) {
            PcHomeLauncher launcher = (PcHomeLauncher) context;
            if (launcher.getPcHomeDialog() != null) {
                return getCurrentFocusedWorkspaceScreen(launcher
                        .getPcHomeDialog().getWorkspace());
            }
        }
        return -2;
    }

    private int getCurrentFocusedWorkspaceScreen(PcWorkspace workspace) {
        if (workspace != null) {
            // An open folder takes priority, so items inside a folder are compared against the
            // folder's page rather than the workspace page.
            PcFolder openFolder = workspace.getOpenFolder();
            if (openFolder != null) {
                return openFolder.getCurrentPage();
            } else {
                return ((PagedView) workspace).getCurrentPage();
            }
        } else {
            // A missing workspace reports page 0.
            return 0;
        }
    }

    /**
     * Returns true when the item is in container -101 or -102, whatever page is shown. Otherwise
     * it returns true only when the item's page index equals the current page index. The view
     * argument is not read.
     */
    @Override
    public boolean shouldAnimateByView(ShortcutInfo shortcutIfo, View view) {
        if (shortcutIfo == null) {
            return false;
        }
        if (shortcutIfo.getContainer() == -101L
                || shortcutIfo.getContainer() == -102L) {
            return true;
        }
        int currentScreen = getCurrentScreen(mContext);
        int screenIndex;
        // Workspace items store a screen id that maps to an index in the screen order.
        if (shortcutIfo.getContainer() == -100L) {
            screenIndex = PcLauncherModel.getBgScreenOrder().indexOf(
                    shortcutIfo.getScreenId());
        } else {
            // For other containers, such as folders, the stored screen id is used directly as the
            // page index. It is compared with the folder page from
            // getCurrentFocusedWorkspaceScreen.
            screenIndex = (int) shortcutIfo.getScreenId();
        }
        // When the workspace screen id is absent from the order, indexOf gives -1, so the item
        // animates only if the current index is also -1.
        if (currentScreen != screenIndex) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isOtherStatus() {
        return isMoving(mContext) || isLocationApp(mContext);
    }

    @Override
    public boolean checkCurrentDownloadStatusByView(DownloadCutInfo downloadCutInfo, View view) {
        // Drag, touch or locating state suppresses download animation before the item itself is
        // looked at.
        if (isOtherStatus()) {
            return false;
        }
        if (downloadCutInfo == null) {
            Logger.warn("PcCheckAnimationChecker ",
                    "checkCurrentDownloadStatusByView input param downloadCutInfo is null.");
            return false;
        }
        int downloadStatus = downloadCutInfo.getDownloadStatus();
        // Download statuses 0 and 4 never animate; every other status goes on to the screen check.
        if (downloadStatus == 0
                || downloadStatus == 4) {
            return false;
        }

        return shouldAnimateByView(downloadCutInfo, null);
    }

    @Override
    public int getShortcutScreenIndex(long screenId) {
        // Gives -1 when the screen id is not in the background screen order.
        return PcLauncherModel.getBgScreenOrder().indexOf(screenId);
    }

    @Override
    public boolean isNeedReloadMark() {
        return false;
    }

    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex, View view) {
        // The arrow is the default. The hand is shown only while the launcher reports that this
        // view is being hovered.
        int type = PointerIcon.TYPE_ARROW;
        if (PcUtils.isLauncherHovering(view)) {
            type = PointerIcon.TYPE_HAND;
        }
        return PointerIcon.getSystemIcon(mContext, type);
    }
}
