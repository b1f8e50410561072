/*
 * Keeps one process-wide folder controller for the PC home screen, holding the current launcher
 * activity, the id of the folder marked as open, and two flags: one for empty folders and one for
 * folder animation. The static helpers read and change the folder map owned by PcLauncherModel, so
 * that map is state shared with the model: bindFolder adds entries, removeFolderData removes them
 * and their database rows, and onDestroy clears the map. A click on a folder goes through
 * handleFolderClick, which picks openFolder or closeFolder from the folder's state and its
 * FolderInfo opened flag. All three need onCreate to have set the launcher first; without it they
 * log and return.
 */
package com.huawei.android.launcher.productive;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HwCustFolder;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.cust.HwCustUtils;

import java.util.Map;

public class PcFolderManager implements ActivityFollower {
    /**
     * Holds -1 when no folder is marked; markOpenedFolder sets it, and resetOpenedFolder (also
     * called from closeFolder) puts it back to -1.
     */
    private long mOpenFolderId = -1;
    /**
     * Starts true and is set back to true by both onCreate and openFolder, so a false value set by
     * a caller lasts only until the next open.
     */
    private boolean mIsNeedEmptyFolder = true;
    /**
     * Set true at the start of handleFolderClick and cleared there only on the paths that open
     * nothing; otherwise it stays true until setFolderAnimating changes it.
     */
    private boolean mIsFolderAnimating;
    private PcHomeLauncher mLauncher;
    /**
     * Built once in the constructor; closeFolder null-checks it before asking whether the swipe
     * tip is showing.
     */
    private HwCustFolder mHwCustFolder;

    private PcFolderManager() {
        mHwCustFolder = (HwCustFolder) HwCustUtils.createObj(HwCustFolder.class, new Object[0]);
    }

    /**
     * The holder class is initialized on the first call, so the single instance is built lazily,
     * exactly once, during class initialization.
     */
    public static synchronized PcFolderManager getInstance() {
        return FolderManagerHolder.sFolderManager;
    }

    /**
     * When the given context is not the launcher activity, falls back to the launcher returned by
     * the static getLauncher.
     */
    public void onCreate(Context context) {
        if (context instanceof PcHomeLauncher) {
            mLauncher = (PcHomeLauncher) context;
        } else {
            mLauncher = PcHomeLauncher.getLauncher();
        }
        setNeedEmptyFolder(true);
    }

    /**
     * Empties the shared folder map and drops the launcher, so later open, close and click calls
     * log an error and return until onCreate runs again.
     */
    public void onDestroy(Context context) {
        clearAllData();
        mLauncher = null;
    }

    private static void clearAllData() {
        PcLauncherModel.getFolders().clear();
    }

    private static class FolderManagerHolder {
        static PcFolderManager sFolderManager = new PcFolderManager();

        private FolderManagerHolder() {
        }
    }

    public static FolderInfo queryFolderInfo(Long id) {
        return PcLauncherModel.getFolders().get(id);
    }

    public static boolean isFolderInfoExist(Long itemId) {
        return PcLauncherModel.getFolders().containsKey(itemId);
    }

    public static Map<Long, FolderInfo> getFolderInfos() {
        return PcLauncherModel.getFolders();
    }

    /**
     * A null folder is logged and ignored; otherwise the entry leaves the in-memory map before its
     * contents are deleted from the database, and mustRemoveItems is passed on unchanged.
     */
    public static void removeFolderData(Context context, FolderInfo fi, boolean mustRemoveItems) {
        if (fi == null) {
            Logger.err("FolderManager ", " removeFolderData folder is null");
            return;
        }
        PcLauncherModel.getFolders().remove(((ItemInfo) fi).getId());
        PcModelWriter.deleteFolderContentsFromDatabase(context, fi, mustRemoveItems);
    }

    /**
     * A folder whose id is already in the map replaces the earlier entry, so each id maps to at
     * most one FolderInfo.
     */
    public static void bindFolder(FolderInfo folder) {
        if (folder == null) {
            Logger.err("FolderManager ", " bindFolder folder is null");
            return;
        }
        Map<Long, FolderInfo> folders = PcLauncherModel.getFolders();
        if (folders.containsKey(((ItemInfo) folder).getId())) {
            folders.remove(((ItemInfo) folder).getId());
        }
        folders.put(((ItemInfo) folder).getId(), folder);
    }

    public void markOpenedFolder(long folderId) {
        mOpenFolderId = folderId;
    }

    /**
     * True after markOpenedFolder with any id other than -1, until resetOpenedFolder runs.
     */
    public boolean hasMarkedOpenFolder() {
        return mOpenFolderId != -1;
    }

    public void resetOpenedFolder() {
        mOpenFolderId = -1;
    }

    /**
     * Walks every folder and matches by id, calling itemsChanged on each match; for a PcFolderInfo
     * with an icon view, the view is also invalidated so it redraws.
     */
    public void updateFolder(long folderId) {
        for (FolderInfo folder : getFolderInfos().values()) {
            if (((ItemInfo) folder).getId() == folderId) {
                folder.itemsChanged();
                if (folder instanceof PcFolderInfo) {
                    PcFolderInfo pcFolderInfo = (PcFolderInfo) folder;
                    if (pcFolderInfo.getPcHomeFolderIcon() != null) {
                        ((LinearLayout) pcFolderInfo.getPcHomeFolderIcon()).invalidate();
                    }
                }
            }
        }
    }

    public void openFolder(PcFolderIcon pcFolderIcon) {
        // Does nothing unless the icon is attached to a parent view.
        if (pcFolderIcon != null && pcFolderIcon.getParent() != null) {
            PcHomeLauncher pcHomeLauncher = this.mLauncher;
            if (pcHomeLauncher == null || pcHomeLauncher.getPcHomeDialog() == null || this.mLauncher.getPcHomeDialog().getWorkspace() == null) {
                Logger.err("FolderManager ", "openFolder home dialog or workspace is null");
                return;
            }
            // The empty-folder flag is reset and drag-to-origin-folder is turned off before the
            // folder is marked opened and shown.
            setNeedEmptyFolder(true);
            this.mLauncher.getPcHomeDialog().getWorkspace().setDragToOriginFolder(false);
            PcFolder folder = pcFolderIcon.getFolder();
            folder.getInfo().setOpened(true);
            // The folder view is added only when it has no parent, because Android rejects adding
            // a view that is already attached.
            if (folder.getParent() == null) {
                if (folder.getChildCount() < 1) {
                    Logger.err("FolderManager folder 's child count < 1");
                }
                this.mLauncher.addFolderToView(folder);
            } else {
                Logger.info("FolderManager Opening folder (" + folder + ") which already has a parent (" + folder.getParent() + ").");
            }
            HiFolder hiFolder = pcFolderIcon.getHiFolder();
            boolean hasHiFolderToAdd = false;
            // The companion HiFolder goes into the drag layer only when it is unattached, the
            // folder is a live folder, the screen is not landscape and the HiFolder is not in hide
            // mode.
            if (hiFolder != null && hiFolder.getParent() == null) {
                hasHiFolderToAdd = true;
            }
            if (folder.isLiveFolder() && hasHiFolderToAdd && !Utilities.isLandscape(this.mLauncher) && !hiFolder.isHideMode()) {
                ((FrameLayout) this.mLauncher.getPcHomeDialog().getDragLayer()).addView(hiFolder);
            }
            // Both open animations start even if the HiFolder was not just added; a HiFolder that
            // is already attached still animates.
            folder.animateOpen();
            if (hiFolder != null) {
                hiFolder.animateOpen();
            }
            // Rearranging stays locked while a folder is open; closeFolder unlocks it.
            this.mLauncher.setLockRearrange(true);
            pcFolderIcon.setReturnHomeIsDoing(false);
        }
    }

    /**
     * halfOpen is passed to both the HiFolder and the folder close animations.
     */
    public void closeFolder(PcFolder folder, boolean halfOpen) {
        PcHomeLauncher pcHomeLauncher = this.mLauncher;
        if (pcHomeLauncher == null || pcHomeLauncher.getPcHomeDialog() == null || this.mLauncher.getPcHomeDialog().getWorkspace() == null) {
            Logger.err("FolderManager ", "closeFolder home dialog or workspace is null");
            return;
        }
        this.mLauncher.closeShortcutsContainer(true);
        if (this.mLauncher.getAppsView() != null) {
            this.mLauncher.getAppsView().getSearchBarView().setVisibility(View.VISIBLE);
        }
        HwCustFolder hwCustFolder = this.mHwCustFolder;
        // While the custom swipe tip is showing, a close call only dismisses the tip, and the
        // folder stays open.
        if (hwCustFolder != null && hwCustFolder.isFolderSwipeTipShowing(this.mLauncher.getClingController())) {
            this.mHwCustFolder.dismissFolderSwipeTip(this.mLauncher.getClingController());
        } else if (folder == null) {
            Logger.warn(" folder is null, close folder finished.");
        } else {
            // The open animation is ended before the state check, so a folder still opening can
            // reach STATE_OPEN first.
            folder.endOpenAnimation();
            // Only a folder in STATE_OPEN, with no app being located, goes on to close; anything
            // else is logged and left alone.
            if (this.mLauncher.isLocatingApp() || folder.getFolderState() != PcFolder.STATE_OPEN) {
                Logger.warn("FolderManager  folder ID:" + ((ItemInfo) folder.getInfo()).getId() + " isLocatingApp " + this.mLauncher.isLocatingApp() + " folder state:" + folder.getFolderState());
                return;
            }
            this.mLauncher.setNeedCloseFloderOnSaveState(true);
            folder.closeFolderAdd();
            folder.dismissDialog();
            // Clears the marked open-folder id as part of every real close.
            getInstance().resetOpenedFolder();
            // The HiFolder to close is the workspace's visible one, not one taken from the
            // folder's icon.
            HiFolder hiFolder = this.mLauncher.getPcHomeDialog().getWorkspace().getVisibleHiFolder();
            if (hiFolder != null) {
                hiFolder.animateClose(halfOpen);
            }
            folder.animateClosed(halfOpen);
            this.mLauncher.setLockRearrange(false);
        }
    }

    /**
     * Example: with nothing open, a click on a closed folder calls openFolder; if another folder
     * is open, that click only half-closes the other folder; a second click on an open folder
     * closes it.
     */
    public void handleFolderClick(PcFolderIcon pcFolderIcon) {
        if (pcFolderIcon == null) {
            Logger.err("FolderManager ", " handleFolderClick folderIcon is null");
            return;
        }
        PcHomeLauncher pcHomeLauncher = this.mLauncher;
        if (pcHomeLauncher == null || pcHomeLauncher.getPcHomeDialog() == null || this.mLauncher.getPcHomeDialog().getWorkspace() == null) {
            Logger.err("FolderManager ", "handleFolderClick home dialog or workspace is null");
            return;
        }
        PcWorkspace workspace = this.mLauncher.getPcHomeDialog().getWorkspace();
        this.mIsFolderAnimating = true;
        FolderInfo info = pcFolderIcon.getInfo();
        PcFolder folderForTag = workspace.getFolderForTag(info);
        PcFolder openedFolder = pcFolderIcon.getFolder();
        // Any state numerically above STATE_CLOSED counts as already opening or open, so a
        // repeated click opens nothing and clears the animating flag.
        if (openedFolder != null && openedFolder.getFolderState() > PcFolder.STATE_CLOSED) {
            this.mIsFolderAnimating = false;
            Logger.info("FolderManager clicked folder state is " + openedFolder.getFolderState() + " not repeat open");
            return;
        }
        // Repairs a stale flag: the info says opened but the workspace has no folder view for it,
        // so it is treated as closed below.
        if (info.isOpened() && folderForTag == null) {
            Logger.info("FolderManager Folder info marked as open, but associated folder is not open. Screen: " + ((ItemInfo) info).getScreenId() + " (" + ((ItemInfo) info).getCellX() + ", " + ((ItemInfo) info).getCellY() + ")");
            info.setOpened(false);
        }
        // A closed folder opens only when the workspace has no other open folder; otherwise this
        // click just closes that folder.
        if (!info.isOpened()) {
            if (workspace.getOpenFolder() != null) {
                closeFolder(workspace.getOpenFolder(), true);
            } else {
                openFolder(pcFolderIcon);
            }
        } else if (folderForTag != null) {
            // The page is read before closing; if the folder is on a page other than the current
            // one, the workspace's current open folder is also closed and this icon's folder is
            // opened.
            int folderScreen = ((PagedView) workspace).getPageForView(folderForTag);
            closeFolder(folderForTag, true);
            if (folderScreen != ((PagedView) workspace).getCurrentPage()) {
                closeFolder(workspace.getOpenFolder(), true);
                openFolder(pcFolderIcon);
            }
        } else {
            this.mIsFolderAnimating = false;
        }
    }

    public boolean isNeedEmptyFolder() {
        return this.mIsNeedEmptyFolder;
    }

    public boolean isFolderAnimating() {
        return this.mIsFolderAnimating;
    }

    public void setFolderAnimating(boolean animating) {
        this.mIsFolderAnimating = animating;
    }

    public void setNeedEmptyFolder(boolean isNeedEmptyFolder) {
        this.mIsNeedEmptyFolder = isNeedEmptyFolder;
    }
}
