/*
 * Keeps the launcher's folder state and drives opening, closing and conversion between a plain
 * folder icon and a larger card folder. Folder data lives in the map returned by
 * LauncherModel.getFolders(); the static helpers read, replace and remove entries there, and
 * removal also deletes the folder's contents through ModelWriter. The single instance binds to the
 * launcher in onCreate and drops it in onDestroy, and its flags (opened, animating, need-empty,
 * opened-from-card) are set on the open and click paths and read through getters.
 * handleFolderClick chooses between openFolder and closeFolder; createCardFolder finds a place,
 * builds the view in createCardFolderCore and reports the outcome, while
 * changeCardFolderToFolderIcon goes the other way. onCreate has to run before the view methods,
 * because they dereference mLauncher without a null check.
 */
package com.huawei.android.launcher.folder;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.ChangeFolderToCardFolder;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.HwCustFolder;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.ActivityFollower;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimation;
import com.huawei.android.launcher.cardfolder.anim.CardFolderIconAnimation;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.continuityfolder.ContinuityFolderExchangeEventUtil;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.iconhelper.IconHelperManager;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.report.cardfolder.CardFolderOpResult;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.cust.HwCustUtils;

import java.util.Locale;
import java.util.Map;

/**
 * There is one instance, reached through getInstance; as an ActivityFollower it follows the
 * launcher activity's create and destroy calls.
 */
public class FolderManager implements ActivityFollower {
    /**
     * markOpenedFolder stores an id here, and resetOpenedFolder sets it back to -1; closeFolder
     * calls the reset while closing.
     */
    private long mOpenFolderId = -1; // -1 表示当前没有记录打开的文件夹

    /**
     * Built reflectively in the constructor; closeFolder checks it for null before asking about
     * the swipe tip, so without it that step is skipped.
     */
    private HwCustFolder mHwCustFolder;

    /**
     * onCreate and every openFolder call that passes its first null check reset this to true;
     * elsewhere it changes only through setNeedEmptyFolder.
     */
    private boolean mIsNeedEmptyFolder = true;

    /**
     * handleFolderClick sets this true on entry and clears it only on the paths that do nothing;
     * when it opens or closes a folder, the flag stays true until setFolderAnimating(false) is
     * called.
     */
    private boolean mIsFolderAnimating;

    // 是否从卡片文件夹打开
    private boolean mIsOpenFromCardFolder = false;

    private Launcher mLauncher;

    /**
     * Set true once openFolder passes its first null check, even if the icon then has no Folder,
     * and set false at the very start of closeFolder, before any early return.
     */
    private boolean mIsFolderOpened = false;

    /**
     * Private so the only instance is the one held by FolderManagerHolder.
     */
    private FolderManager() {
        mHwCustFolder = (HwCustFolder) HwCustUtils.createObj(HwCustFolder.class, new Object[] {});
    }

    /**
     * The instance is created when FolderManagerHolder is first loaded, which happens on the first
     * call here.
     */
    public static synchronized FolderManager getInstance() {
        return FolderManagerHolder.sFolderManager;
    }

    @Override
    public void onCreate(Context context) {
        // Uses the passed context when it is the launcher activity; any other context falls back
        // to Launcher.getLauncher().
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        } else {
            mLauncher = Launcher.getLauncher();
        }
        setNeedEmptyFolder(true);
    }

    @Override
    public void onDestroy(Context context) {
        // The shared folder map is emptied before the launcher reference is dropped, so
        // queryFolderInfo returns null for every id until folders are bound again.
        clearAllData();
        mLauncher = null;
    }

    /**
     * Static and working on LauncherModel's map, so it empties the folder data for every caller,
     * not just this instance.
     */
    private static void clearAllData() {
        LauncherModel.getFolders().clear();
    }

    /**
     * Returns null when no folder with that id is bound.
     */
    public static FolderInfo queryFolderInfo(Long fodlerId) {
        return LauncherModel.getFolders().get(fodlerId);
    }

    public static boolean isFolderInfoExist(Long fodlerId) {
        return LauncherModel.getFolders().containsKey(fodlerId);
    }

    public static Map<Long, FolderInfo> getFolderInfos() {
        return LauncherModel.getFolders();
    }

    /**
     * The in-memory entry is removed first, then the folder's contents are deleted through
     * ModelWriter; oneScreenFolder is only forwarded to that call. A null folder is logged and
     * ignored.
     */
    public static void removeFolderData(Context context, FolderInfo folder, boolean oneScreenFolder) {
        if (folder == null) {
            Logger.err("FolderManager", " removeFolderData folder is null");
            return;
        }
        LauncherModel.getFolders().remove(folder.getId());
        ModelWriter.deleteFolderContentsFromDatabase(context, folder, oneScreenFolder);
    }

    /**
     * 重新放一个文件夹数据
     * 
     * @param folder folder
     */
    public static void bindFolder(FolderInfo folder) {
        if (folder == null) {
            Logger.err("FolderManager", " bindFolder folder is null");
            return;
        }
        // A FolderInfo whose id is already bound replaces the old object, so later lookups by that
        // id return the one passed here.
        Map<Long, FolderInfo> folders = LauncherModel.getFolders();
        folders.remove(folder.getId()); // 避免data出现重复。
        folders.put(folder.getId(), folder);
    }

    /**
     * Walks every bound folder instead of looking the id up, skipping null entries; for the match
     * it marks items changed and redraws the icon, and for a card folder it also redraws the inner
     * card folder icon when one is present.
     */
    public void updateFolder(long folderId) {
        for (FolderInfo folderInfo : getFolderInfos().values()) {
            if (folderInfo == null || (folderInfo.getId() != folderId)) {
                continue;
            }
            folderInfo.itemsChanged();
            if (folderInfo.getFolderIcon() == null) {
                continue;
            }
            folderInfo.getFolderIcon().invalidate();
            if (folderInfo.getFolderIcon() instanceof CardFolder) {
                ((CardFolder) folderInfo.getFolderIcon()).getCardFolderIcon().ifPresent(View::invalidate);
            }
        }
    }

    public void openFolder(FolderIcon folderIcon) {
        if (folderIcon == null || folderIcon.getParent() == null) {
            return;
        }
        // This is set before the Folder null check below, so an icon without a Folder still leaves
        // the opened flag true.
        mIsFolderOpened = true;
        setNeedEmptyFolder(true);
        // 开启文件夹的时候将桌面点击位置还原为不是在原始的fastfolder打开
        mLauncher.getWorkspace().setDragToOriginFolder(false);
        CloudFolderExposureEventDispatcher.dispatcherExposureEvent(11, true);
        Folder folder = folderIcon.getFolder();
        if (folder == null) {
            return;
        }
        // Ends any close animation still running before the info is marked opened and the open
        // animation starts.
        folder.endCloseAnimation();
        folder.getInfo().setOpened(true);
        // 这里把文件夹打开信息通知给DS
        FolderUtils.notifyCardFolderTriggerToDs();

        // A Folder with no parent is added to the launcher's view; one already attached is only
        // logged and opened where it is. The child-count check only logs and does not stop the
        // open.
        if (folder.getParent() == null) { // 把文件夹加到Launcher view里面
            if (folder.getChildCount() < 1) {
                Logger.err("FolderManager", "folder 's child count < 1");
            }
            mLauncher.addFolderToView(folder);
        } else {
            Logger.info("FolderManager", String.format(Locale.ENGLISH, "Opening folder ( %s ) which already has a parent ( %s )",
                folder, folder.getParent()));
        }
        HiFolder hiFolder = folderIcon.getHiFolder();
        // The HiFolder goes into the drag layer only when the folder is a live folder, the
        // HiFolder exists with no parent, the launcher is not landscape and the HiFolder is not in
        // hide mode; the time the add takes is logged.
        boolean isHiFolderNeedRemoveFromParent = (hiFolder != null && hiFolder.getParent() == null);
        if (folder.isLiveFolder() && isHiFolderNeedRemoveFromParent && !Utilities.isLandscape(mLauncher)
            && !hiFolder.isHideMode()) {
            PerfTestUtils.beginTraceForBeta("openFolder->addView(hifolder)");
            long startTime = SystemClock.uptimeMillis();
            mLauncher.getDragLayer().addView(hiFolder);
            Logger.info("FolderManager", "add hifolder cost " + (SystemClock.uptimeMillis() - startTime) + " ms");
            PerfTestUtils.endTraceForBeta();
        }
        // for card folder icon anim
        if (folderIcon instanceof CardFolder) {
            // The card folder icon animation data is set up before animateOpen is called.
            CardFolderIconAnimation.getInstance().initCardFolderIconAnimData(mLauncher, (CardFolder) folderIcon);
        }
        // The open animation starts at the card folder workspace's current page when there is one,
        // otherwise at page 0.
        if (folderIcon.getCardFolderWorkspace() != null) {
            folder.animateOpen(folderIcon.getCardFolderWorkspace().getCurrentPage());
        } else {
            folder.animateOpen(0);
        }

        // The HiFolder opens after the folder; the rearrange lock taken next is released only at
        // the end of closeFolder.
        if (hiFolder != null) {
            hiFolder.animateOpen();
        }
        // 避免文件夹打开的时候，又做桌面的恢复/重新排列
        mLauncher.setLockRearrange(true);

        // 打开文件夹时重置ReturnHome状态
        folderIcon.setReturnHomeIsDoing(false);

        closeResizeFrameInTalkBack(mLauncher, folderIcon);
    }

    /**
     * Acts only while TalkBack is on and only for card folders or card folder icons; it then
     * clears every resize frame in the drag layer.
     */
    private void closeResizeFrameInTalkBack(Launcher launcher, FolderIcon folderIcon) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (!(folderIcon instanceof CardFolder || folderIcon instanceof CardFolderIcon)) {
            return;
        }
        if (mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().clearAllResizeFrames();
        }
    }

    public void closeFolder(Folder folder, boolean isAnimated) {
        // The opened flag is cleared and the shortcuts container closed before any check, so even
        // a call that returns early has done both.
        mIsFolderOpened = false;
        mLauncher.closeShortcutsContainer(true);
        // 关闭文件夹多桌面切换引导
        if (mHwCustFolder != null && mHwCustFolder.isFolderSwipeTipShowing(mLauncher.getClingController())) {
            mHwCustFolder.dismissFolderSwipeTip(mLauncher.getClingController());
            return;
        } else if (folder == null) {
            Logger.warn(" folder is null, close folder finished.");
            return;
        }

        folder.endOpenAnimation();
        // Closing goes on only when the folder state is 2 and the launcher is not locating an app;
        // any other case is logged with id, flag and state and the folder is left as it is.
        if (mLauncher.isLocatingApp() || folder.getFolderState() != 2) {
            Logger.warn("FolderManager", String.format(Locale.ENGLISH, " folder ID:%d isLocatingApp %b folder state:%d",
                folder.getInfo().getId(), mLauncher.isLocatingApp(), folder.getFolderState()));
            return;
        }

        AbilityFormContainer openAbilityFormContainer = AbilityFormContainer.getOpen(mLauncher);
        // An open ability form container is closed without animation unless it is still creating a
        // persisted form.
        if (openAbilityFormContainer != null && !openAbilityFormContainer.isCreatingPersistedAbilityForm()) {
            openAbilityFormContainer.close(false);
        }

        mLauncher.setNeedCloseFloderOnSaveState(true);
        folder.closeFolderAdd();
        // getInstance returns this same object, so this resets this instance's open folder id to
        // -1.
        FolderManager.getInstance().resetOpenedFolder();

        // The HiFolder to close is the workspace's visible one; in landscape with none visible,
        // the folder icon's own HiFolder is used.
        HiFolder hifolder = mLauncher.getWorkspace().getVisibleHiFolder();
        if (hifolder == null && DisplayRotationListener.isLandscape() && folder.getFolderIcon() != null) {
            Logger.info("FolderManager", " get screenLandscape hifolder object");
            hifolder = folder.getFolderIcon().getHiFolder();
        }

        // Closing from the overview state forces isAnimated to false for both the folder and the
        // HiFolder animations below.
        if (mLauncher.getStateManager().getState() == LauncherState.OVERVIEW) {
            Logger.info("FolderManager", "close hifolder from overview, set needAnim to false");
            isAnimated = false;
        }

        // Mirrors openFolder: the close animation uses the card folder workspace's current page if
        // there is one, else page 0.
        if (folder.getFolderIcon() != null && folder.getFolderIcon().getCardFolderWorkspace() != null) {
            folder.animateClosed(isAnimated, folder.getFolderIcon().getCardFolderWorkspace().getCurrentPage());
        } else {
            folder.animateClosed(isAnimated, 0);
        }

        if (hifolder != null) {
            hifolder.animateClose(isAnimated);
        }

        // Releases the rearrange lock taken in openFolder; this is reached only when the close
        // actually ran.
        mLauncher.setLockRearrange(false);
    }

    public void handleFolderClick(FolderIcon folderIcon) {
        if (folderIcon == null) {
            Logger.err("FolderManager", " handleFolderClick folderIcon is null");
            return;
        }

        // With global blur supported, a blur left by a popup is cleared before the folder is
        // opened or closed.
        if (UnifiedBlurUtils.isSupportGlobalBlur() && PopupContainerWithArrow.getBlurView() != null) {
            PopupContainerWithArrow.clearBlur(false);
        }

        mIsFolderAnimating = true;
        FolderInfo info = folderIcon.getInfo();
        // The workspace's Folder for this info; a null result with the info marked opened shows a
        // stale flag, handled below.
        Folder openFolder = mLauncher.getWorkspace().getFolderForTag(info);

        Folder clickedFolder = folderIcon.getFolder();
        if (clickedFolder != null && clickedFolder.getFolderState() > 0) {
            // 被点击的文件夹不处于关闭状态，不重复打开
            mIsFolderAnimating = false;
            Logger.info("FolderManager", String.format(Locale.ENGLISH, "clicked folder state is %d not repeat open",
                clickedFolder.getFolderState()));
            return;
        }

        // info标记为已打开，但对应的文件夹并未打开时，修正打开标记
        if (info.isOpened() && openFolder == null) {
            // Clearing the stale flag lets the branch below treat this click as a fresh open.
            String msg = String.format(Locale.ENGLISH,
                "Folder info marked as open, but associated folder is not open. Screen: %d ( %d, %d)",
                info.getScreenId(), info.getCellX(), info.getCellY());
            Logger.info("FolderManager", msg);
            info.setOpened(false);
        }

        // Example: if another folder is open, this click only closes it, so a second tap is needed
        // to open the clicked one; with no folder open, the clicked one opens.
        if (!info.isOpened()) {
            // Close any open folder, otherwise open the clicked one.
            if (mLauncher.getWorkspace().getOpenFolder() != null) {
                closeFolder(mLauncher.getWorkspace().getOpenFolder(), true);
            } else {
                openFolder(folderIcon);
            }
        } else if (openFolder != null) {
            int folderScreen = mLauncher.getWorkspace().getPageForView(openFolder);
            closeFolder(openFolder, true);
            if (folderScreen != mLauncher.getWorkspace().getCurrentPage()) {
                closeFolder(mLauncher.getWorkspace().getOpenFolder(), true);
                openFolder(folderIcon);
            }
        } else {
            mIsFolderAnimating = false;
        }
    }

    /**
     * 文件夹切换为卡片文件夹
     *
     * @param folder 文件夹数据
     */
    public void changeFolderToCardFolder(FolderInfo folder, ChangeFolderToCardFolder changeFolderToCardFolder) {
        if (folder == null) {
            return;
        }
        // The info gets item type 10 and a 2 by 2 span and minimum span before createCardFolder,
        // which rejects any other type; no icon is passed, so the source view is looked up by
        // cell. The exchange event is sent whatever the creation outcome.
        folder.setItemType(10);
        folder.setSpanX(2);
        folder.setSpanY(2);
        folder.setMinSpanX(2);
        folder.setMinSpanY(2);
        FolderManager.getInstance().createCardFolder(folder, changeFolderToCardFolder, null);
        ContinuityFolderExchangeEventUtil.folderIcon2CardFolderEvent(folder);
    }

    /**
     * 创建卡片文件夹核心类
     *
     * @param item 数据
     * @param srcTarget srcTarget
     * @param animateInPlace animateInPlace
     * @param gridCell gridCell
     * @param changeFolderToCardFolder changeFolderToCardFolder
     * @return CardFolder
     */
    private CardFolder createCardFolderCore(ItemInfo item, View srcTarget, boolean animateInPlace, GridCell gridCell,
                                            ChangeFolderToCardFolder changeFolderToCardFolder) {
        // The original container is read before it is overwritten with -100, because the move
        // animation config needs to know whether it was -101.
        boolean isFromHotseat = item.getContainer() == -101L;
        item.setContainer(-100L);
        Workspace workspace = mLauncher.getWorkspace();
        // The card folder view is inflated against the current page's layout and placed at the
        // item's own grid cell; the database is updated only when addInScreen succeeds.
        CardFolder newCardFolder = CardFolder.fromXml(R.layout.card_folder, mLauncher,
            (ViewGroup) workspace.getChildAt(workspace.getCurrentPage()), (FolderInfo) item);

        if (workspace.addInScreen(newCardFolder, item.getGridCell())) {
            ModelWriter.updateItemInDatabase(mLauncher, item);
        }

        // 动画
        if (srcTarget instanceof FolderIcon) {
            FolderIcon srcFolerIcon = (FolderIcon) srcTarget;

            AnimatorConfig config = CardFolderAnimation.getInstance().getMoveAnimationConfig(srcTarget, animateInPlace,
                gridCell, isFromHotseat, newCardFolder);

            CardFolderAnimation.getInstance().getCardFolderFindAreaAnimation(newCardFolder, srcFolerIcon, item, config,
                changeFolderToCardFolder).start();
        }
        return newCardFolder;
    }

    /**
     * FolderIcon 切换为 卡片文件夹
     *
     * @param folder 文件夹数据
     * @param folderIcon 文件夹
     * @param changeFolderToCardFolder changeFolderToCardFolder
     */
    public void createCardFolder(ItemInfo folder, ChangeFolderToCardFolder changeFolderToCardFolder,
                                 FolderIcon folderIcon) {
        // 传参校验
        if (mLauncher == null || mLauncher.getWorkspace() == null || mLauncher.getHotseat() == null) {
            // Failure reasons reported by this method: 0 for missing launcher parts, 1 for a wrong
            // info type, and 2, through createCardFolderFailure, when no usable cell is found and
            // no listener was given.
            reportCardFolderFailure(0);
            return;
        }
        if (!(folder instanceof FolderInfo) || folder.getItemType() != 10) {
            reportCardFolderFailure(1);
            return;
        }

        Workspace wsp = mLauncher.getWorkspace();
        CreateCardInitParams initParams = new CreateCardInitParams();
        // The page count is recorded before the vacant-area search, so reporterCardFolderInScreen
        // can tell whether the count changed during it.
        initParams.mInitPageCount = wsp.getPageCount();
        // 若是hotseat上的卡片文件夹，直接在当前页面进行动画
        initParams.mInitScreenId = folder.getContainer() == -101L
            ? wsp.getCurrentPage() : wsp.getScreenIndexById(folder.getScreenId());
        // If that index does not hold a CellLayout, the method returns without any report.
        if (!(wsp.getChildAt(initParams.mInitScreenId) instanceof CellLayout)) {
            return;
        }
        CellLayout celLayout = (CellLayout) wsp.getChildAt(initParams.mInitScreenId);
        View srcTarget = null;
        boolean animateInPlace = false;
        // For container -100 the source view is the given icon or the view at the item's cell, and
        // animateInPlace is whatever findCellForSpanInPlace returns for the item.
        if (folder.getContainer() == -100L) {
            srcTarget = getViewInDesktop(folderIcon, folder, celLayout);
            animateInPlace = celLayout.findCellForSpanInPlace(folder);
        }
        // For -101 the source view comes from the hotseat layout at the item's cell;
        // animateInPlace stays false, so a vacant area is always searched.
        if (folder.getContainer() == -101L) {
            srcTarget = mLauncher.getHotseat().getLayout().getChildAt(folder.getCellX(), folder.getCellY());
        }
        CardFolderReporter.prepareReportShowCardFolder(mLauncher, folder);
        GridCell gridCell = new GridCell();
        // The vacant-area search runs only when in-place placement failed; otherwise the default
        // GridCell is kept.
        if (!animateInPlace) {
            gridCell = IconHelperManager.get().getIconHelper(null, folder)
                .findVacantArea(celLayout, folder, initParams.mInitScreenId, srcTarget);
        }
        // The placement report is sent before the item's cell is updated, using the found cell and
        // the values recorded at the start.
        reporterCardFolderInScreen(gridCell, animateInPlace, folder, changeFolderToCardFolder, initParams);
        // A valid result moves the item to the found cell and screen before the view is created.
        if (gridCell.isSpanValueValid()) {
            folder.setCellX(gridCell.getCellX()).setCellY(gridCell.getCellY());
            folder.getGridCell().setScreenId(gridCell.getScreenId());
        }

        // 创建卡片文件夹核心
        if (!gridCell.isSpanValueValid() && !animateInPlace) {
            createCardFolderFailure(changeFolderToCardFolder);
        } else {
            celLayout.markCellsAsUnoccupiedForView(srcTarget);
            FolderIcon cardFolder = createCardFolderCore(folder, srcTarget, animateInPlace, gridCell,
                changeFolderToCardFolder);
            // 上报桌面创建卡片文件夹成功
            CardFolderOpResult opResult = new CardFolderOpResult(0);
            if (changeFolderToCardFolder == null) { // 这里是立即创建的时候才上报。
                CardFolderReporter.reportShowCardFolder(mLauncher, opResult, cardFolder.getInfo());
            }
        }
    }

    /**
     * Returns null for a null folder or layout; otherwise the given icon wins over the view found
     * at the item's cell.
     */
    private View getViewInDesktop(FolderIcon folderIcon, ItemInfo folder, CellLayout celLayout) {
        View srcTarget;
        if (folder == null || celLayout == null) {
            return null;
        }
        if (folderIcon != null) {
            srcTarget = folderIcon;
        } else {
            srcTarget = celLayout.getChildAt(folder.getCellX(), folder.getCellY());
        }
        return srcTarget;
    }

    /**
     * With a listener, its end callback gets the listener's list and folder-add values and false;
     * without one, failure reason 2 is reported.
     */
    private void createCardFolderFailure(ChangeFolderToCardFolder changeFolderToCardFolder) {
        Logger.info("FolderManager", "create card folder failure");
        if (changeFolderToCardFolder != null) {
            changeFolderToCardFolder.getmCreateCardFolderEndListener()
                .createCardFolderEnd(changeFolderToCardFolder.getmList(),
                    changeFolderToCardFolder.getmFolderAdd(), false);
        } else {
            reportCardFolderFailure(2);
        }
    }

    private void reportCardFolderFailure(int reason) {
        // Failure results carry status 1 and the given reason, and are reported with no folder
        // info.
        CardFolderOpResult opResult = new CardFolderOpResult(1, reason);
        CardFolderReporter.reportShowCardFolder(mLauncher, opResult, null);
    }

    /**
     * Example: in-place creation reports screenType 0; otherwise a found screen whose index equals
     * the starting one gives 0, a different screen after the page count changed gives 2, and a
     * different screen with the same page count gives 1.
     */
    private void reporterCardFolderInScreen(GridCell gridCell, boolean isPlace, ItemInfo folder,
                                            ChangeFolderToCardFolder listener, CreateCardInitParams init) {
        if (mLauncher == null || init == null) {
            return;
        }
        Workspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            return;
        }
        if (gridCell == null || folder == null) {
            return;
        }

        // The type field is true whenever a ChangeFolderToCardFolder listener was passed.
        boolean isAccessibClick = (listener != null);
        int initIndex = init.mInitScreenId;
        if (isPlace) { // 原位创建
            LauncherReporter.reportData(mLauncher, 938,
                "{\"screenType\":%d, \"folderId\":\"%s\", \"type\":%b}", 0, folder.getId(), isAccessibClick);
            return;
        }
        if (initIndex == workspace.getScreenIndexById(gridCell.getScreenId())) {
            LauncherReporter.reportData(mLauncher, 938,
                "{\"screenType\":%d, \"folderId\":\"%s\", \"type\":%b}", 0, folder.getId(), isAccessibClick);
        } else if (workspace.getPageCount() != init.mInitPageCount) {
            LauncherReporter.reportData(mLauncher, 938,
                "{\"screenType\":%d, \"folderId\":\"%s\", \"type\":%b}", 2, folder.getId(), isAccessibClick);
        } else {
            LauncherReporter.reportData(mLauncher, 938,
                "{\"screenType\":%d, \"folderId\":\"%s\", \"type\":%b}", 1, folder.getId(), isAccessibClick);
        }
    }

    /**
     * 卡片文件夹切换成FolderIcon入口
     *
     * @param folder 文件夹数据
     * @param cardFolder 卡片文件夹
     */
    public void changeCardFolderToFolderIcon(ItemInfo folder, CardFolder cardFolder) {
        if (folder == null || cardFolder == null) {
            Logger.warn("FolderManager", "changeCardFolderToFolderIcon param is null");
            return;
        }
        // Without a launcher or workspace, failure (1, 0) is reported with the folder info and the
        // method returns.
        if (mLauncher == null || mLauncher.getWorkspace() == null) {
            CardFolderOpResult opResult = new CardFolderOpResult(1, 0);
            CardFolderReporter.reportShowFolderIcon(mLauncher, (FolderInfo) folder, opResult);
            Logger.warn("FolderManager", "changeCardFolderToFolderIcon -> launcher or workspace is null");
            return;
        }
        // An info that is not a folder-icon type reports failure (1, 1) and returns.
        if (!(folder instanceof FolderInfo) || !CloudFolderUtil.isFolderIconType(folder)) {
            CardFolderOpResult opResult = new CardFolderOpResult(1, 1);
            CardFolderReporter.reportShowFolderIcon(mLauncher, (FolderInfo) folder, opResult);
            Logger.warn("FolderManager", "changeCardFolderToFolderIcon -> is not folder");
            return;
        }
        Workspace workspace = mLauncher.getWorkspace();
        // The new folder icon is inflated against the current page's layout for the same info.
        FolderIcon folderIcon = FolderIcon.fromXml(R.layout.folder_icon, mLauncher,
            (ViewGroup) workspace.getChildAt(workspace.getCurrentPage()), (FolderInfo) folder);
        // 动画支持，先把FolderIcon隐藏
        folderIcon.setAlpha(0);
        // The icon and its name start fully transparent, as does the card folder's name, so the
        // conversion animation can show them.
        folderIcon.mFolderName.setAlpha(0);
        // 创建时把cardfolder的name也隐藏，防止创建动画开始前显示
        cardFolder.mFolderName.setAlpha(0);

        // Dynamic icons are removed, the database updated and resize frames cleared only when the
        // icon is placed; the animation and the success report run even after a failed add.
        if (workspace.addSingleCellToScreen(folderIcon, folder.getGridCell().getCellIndex(), false)) {
            removeDynamicInfo(cardFolder);
            ModelWriter.updateItemInDatabase(mLauncher, folder);
            closeResizeFrameInTalkBack(mLauncher, cardFolder);
        } else {
            Logger.warn("FolderManager", "changeCardFolderToFolderIcon -> add fail");
        }
        // The show-folder-icon report is prepared from the card folder's info before the animation
        // starts.
        CardFolderReporter.prepareReportShowFolderIcon(mLauncher, cardFolder.getInfo());
        CardFolderAnimation.getInstance().changeCardFolderToFolderIconAnim(folderIcon, cardFolder, folder);
        CardFolderReporter.reportShowFolderIcon(mLauncher, (FolderInfo) folder,
            new CardFolderOpResult(0));
    }

    /**
     * 移除动态卡片
     *
     * @param cardFolder 卡片文件夹
     */
    private void removeDynamicInfo(CardFolder cardFolder) {
        // Scans the children of the card folder's current edit content and removes, by host info,
        // every DynamicIcon that has one; a null content or child container ends the method early.
        if (cardFolder.getCurrentEditContent() == null) {
            return;
        }
        ViewGroup shortcutsAndWidgets = cardFolder.getCurrentEditContent().getShortcutsAndWidgets();
        if (shortcutsAndWidgets == null) {
            return;
        }
        int childCount = shortcutsAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = shortcutsAndWidgets.getChildAt(i);
            if (view instanceof DynamicIcon && ((DynamicIcon) view).getHostInfo() != null) {
                DynamicIconManager.removeById(((DynamicIcon) view).getHostInfo());
                Logger.info("FolderManager", String.format(Locale.ENGLISH, "removeDynamicInfo key:%s dynamicIcon:%s",
                    ((DynamicIcon) view).getHostInfo().updaterKey, view));
            }
        }
    }

    /**
     * Read by other code to see whether a folder open or close begun in handleFolderClick is still
     * in progress.
     */
    public boolean isFolderAnimating() {
        return mIsFolderAnimating;
    }

    public boolean isFolderOpened() {
        return mIsFolderOpened;
    }

    public boolean isNeedEmptyFolder() {
        return mIsNeedEmptyFolder;
    }

    public boolean isOpenFromCardFolder() {
        return mIsOpenFromCardFolder;
    }

    /**
     * Stores the open folder's id; resetOpenedFolder sets it back to -1.
     */
    public void markOpenedFolder(long id) {
        mOpenFolderId = id;
    }

    public void resetOpenedFolder() {
        mOpenFolderId = -1;
    }

    /**
     * 设置文件夹是否正在做动画
     *
     * @param isFolderAnimating isFolderAnimating
     */
    public void setFolderAnimating(boolean isFolderAnimating) {
        mIsFolderAnimating = isFolderAnimating;
    }

    public void setIsOpenFromCardFolder(boolean isOpenFromCardFolder) {
        mIsOpenFromCardFolder = isOpenFromCardFolder;
    }

    public void setNeedEmptyFolder(boolean isNeedEmptyFolder) {
        mIsNeedEmptyFolder = isNeedEmptyFolder;
    }

    /**
     * holder 用于维护单例对象
     */
    private static class FolderManagerHolder {
        /**
         * The JVM initialises this field once when the holder class is loaded, so concurrent first
         * calls to getInstance still get the same object.
         */
        static FolderManager sFolderManager = new FolderManager();
    }

    private static class CreateCardInitParams {
        /**
         * Page count recorded at the start of createCardFolder and compared with the current count
         * in reporterCardFolderInScreen.
         */
        private int mInitPageCount; // 初始页数记录
        /**
         * Screen index of the page that holds the source cell layout, compared with the found
         * cell's screen when reporting.
         */
        private int mInitScreenId; // 开始动画的屏幕索引
    }
}
