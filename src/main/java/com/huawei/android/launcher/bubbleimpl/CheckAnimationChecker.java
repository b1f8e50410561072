/*
 * Decides whether a shortcut's bubble or download animation should play. It checks the launcher's
 * state (dragging or touching, edit mode, locating an app) and whether the icon's page is the one
 * on screen. The state checks need the stored context to be a Launcher; with any other context,
 * isMoving and isEditMode report true, which blocks animation. Page matching converts screen ids
 * into positions in the background screen order. That position is mirrored in right-to-left
 * layouts, and the neighbouring page also counts when two panels are shown.
 */
package com.huawei.android.launcher.bubbleimpl;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;

import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Optional;

public class CheckAnimationChecker implements CheckAnimationInterface {
    /**
     * Stored on construction but not read by any method here.
     */
    final View mView;
    private Context mContext;

    public CheckAnimationChecker(Context context, View parent) {
        mView = parent;
        mContext = context;
    }

    /**
     * When only one of the drag controller and workspace exists, only that one is asked. When both
     * are missing, the answer is false.
     */
    private boolean isMoving(Context context) {
        if (context instanceof Launcher) {
            Launcher launcher = (Launcher) context;
            DragController dragController = launcher.getDragController();
            Workspace workspace = launcher.getWorkspace();
            if (dragController == null || workspace == null) {
                if (workspace != null) {
                    return workspace.isTouchActive();
                } else if (dragController != null) {
                    return dragController.isDragging();
                } else {
                    Logger.info("isMoving do nothing");
                    return false;
                }
            } else {
                return dragController.isDragging() || workspace.isTouchActive();
            }
        } else {
            // A non-Launcher context counts as moving, so isOtherStatus is true and download
            // animation is suppressed.
            return true;
        }
    }

    private boolean isEditMode(Context context) {
        if (context instanceof Launcher) {
            GridPagedWorkspace workspace = ((Launcher) context).getWorkspace();
            if (workspace != null) {
                return workspace.getState() == GridPagedWorkspace.State.EDIT_MODE;
            } else {
                return false;
            }
        } else {
            // A non-Launcher context counts as edit mode, which makes shouldAnimateByView return
            // false.
            return true;
        }
    }

    @Override
    public boolean isLocationApp(Context context) {
        if (context instanceof Launcher) {
            return ((Launcher)context).isLocatingApp();
        } else {
            return false;
        }
    }

    private int getCurrentScreen(Context context) {
        if (context instanceof Launcher) {
            return ViewUtils.getCurrentFocusedWorkspaceScreen(((Launcher) context).getWorkspace());
        } else {
            // -2 differs from any page index and from the -1 that indexOf returns, so it can never
            // match a screen below.
            return -2;
        }
    }

    /**
     * Returns -1 when no workspace is reachable, which never equals a valid page index.
     */
    private int getNearScreen(Context context, int scrrenIndex) {
        if (context instanceof Launcher) {
            PagedView workspace = ((Launcher)context).getWorkspace();
            if (workspace == null) {
                return -1;
            } else {
                return workspace.getNearPage(scrrenIndex);
            }
        } else {
            return -1;
        }
    }

    @Override
    public void clearNewAppIndicateInDb(ShortcutInfo ic) {
        ContentValues values = new ContentValues();
        if (ic != null) {
            ic.setIsNewInstalled(0);
            values.put("isNewInstalled",
                    ic.getIsNewInstalled());
            ModelWriter.updateItemInDatabaseHelper(mContext, values, ic,
                    "updateIsNewInstalled");
        }
    }

    @Override
    public boolean shouldAnimateByView(ShortcutInfo info, View view) {
        if (info == null) {
            return false;
        }
        if (isEditMode(mContext)) {
            return false;
        }
        // Items in containers -101 and -102 animate without any page comparison.
        if (info.getContainer() == -101L ||
                info.getContainer() == -102L) {
            return true;
        }

        int currentScreen = getCurrentScreen(mContext);
        int screen = (int) info.getScreenId();
        if (info.getContainer() == -100L) {
            // For container -100 the raw screen id becomes its position in the screen order. Other
            // containers keep the cast screen id as is.
            screen = LauncherModel.getBgScreenOrder().indexOf(info.getScreenId());
        }

        if (CardFolderUtils.isInCardFolder(view)) {
            // An icon inside a card folder takes the folder's page instead of its own.
            Optional<CardFolder> folderOptional = CardFolderUtils.getCardFolderByTextView(view);
            if (folderOptional.isPresent()) {
                CardFolder cardFolder = folderOptional.get();
                screen = LauncherModel.getBgScreenOrder().indexOf(cardFolder.getInfo().getScreenId());
            }
        }

        // Icons in an ordinary folder are kept out of right-to-left mirroring below, while
        // card-folder icons are still mirrored.
        boolean isFolderApp = ViewUtils.isIconInFolder(view) && !CardFolderUtils.isInCardFolder(view);
        Launcher launcher = Launcher.getLauncher();
        PagedView workspace = null;

        if (null != launcher) {
            workspace = launcher.getWorkspace();
        }

        // Page indices are mirrored in right-to-left layouts
        if (mContext != null && RtlUtil.isRtl(mContext.getResources()) && workspace != null && !isFolderApp) {
            // With 5 pages, index 1 becomes 5 - 1 - 1 = 3.
            screen = workspace.getPageCount() - 1 - screen;
        }

        if (currentScreen == screen) {
            return true;
        }

        // On two-panel layouts both visible pages qualify, so the neighbour of the current page
        // also matches.
        if (FoldDeviceManager.isTwoPanels()) {
            if (getNearScreen(mContext, currentScreen) == screen) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOtherStatus() {
        return isMoving(mContext) || isEditMode(mContext) || isLocationApp(mContext);
    }

    @Override
    public boolean checkCurrentDownloadStatusByView(DownloadCutInfo info, View view) {
        // State is checked first, so a drag, edit mode or app locating blocks animation before the
        // item is inspected.
        if (isOtherStatus()) {
            return false;
        }

        if (info == null) {
            return false;
        }

        // Statuses 0 and 4 never animate.
        if (info.getDownloadStatus() == 0
                || info.getDownloadStatus() == 4) {
            return false;
        }

        if (!shouldAnimateByView(info, view)) {
            return false;
        }
        return true;
    }

    @Override
    public int getShortcutScreenIndex(long screenId) {
        // Returns -1 when the id is not in the screen order.
        return LauncherModel.getBgScreenOrder().indexOf(screenId);
    }

    @Override
    public boolean isNeedReloadMark() {
        // Always reports that marks need reloading.
        return true;
    }
}
