package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.cardfolder.anim.CardFolderIconAnimation;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.folder.FolderPreviewItemParams;
import com.huawei.android.launcher.hotseat.HotseatManager;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The button is also the ChangeTitleListener of every dialog it creates, so changes to the checked
 * counts in the dialog come back through changeTitle.
 */
public class FolderAddButton extends BubbleTextView implements View.OnClickListener, ChangeTitleListener {
    /**
     * Static, so every instance shares it; onFinishInflate loads it, and updateFolderAddIcon and
     * getFolderAddIcon read it.
     */
    private static Drawable sFolderAddIcon;
    private Context mContext;
    /**
     * Set from the constructor's context when that context is a Launcher, otherwise from
     * Launcher.getLauncher(); many methods return early when it is null.
     */
    private Launcher mLauncher;
    /**
     * Set through setFolder; createDialog, initDialog and the update paths use it without a null
     * check, so setFolder must run first.
     */
    private Folder mFolder;
    /**
     * Re-read from mFolder on every createDialog call; the update methods add apps to this folder
     * and remove apps from it.
     */
    private FolderInfo mInfo;
    /**
     * Non-null while a dialog is showing; createDialog opens no second dialog until the dismiss
     * listener or dismissFolderAddDialog clears it.
     */
    private LauncherAlertDialog mAlertDialog;
    // whether the current item comes from the hotseat, so the dock needs a reset.
    private boolean mIsNeedResetDock = false;

    /**
     * Holds the list from LauncherModel.getWorkspaceItems(); deleteItemFromFolder puts each app it
     * moves to the desktop at the front of this list.
     */
    private List<ItemInfo> mItems = null;

    /**
     * Apps added and removed by the current normal-mode update; updateFolder clears both lists and
     * updateFolderFromAddDialog passes them to CardFolderReporter.reportReverseAdd.
     */
    private List<ShortcutInfo> mNewAddList = new ArrayList<>(8);
    private List<ShortcutInfo> mNewDelList = new ArrayList<>(8);

    /**
     * Checked counts of the first same-type group, the second same-type group and the other apps;
     * createDialog seeds them, changeTitle updates them and getDialogTitle sums them.
     */
    private int mFirstSameTypeExistCount = 0;
    private int mSecondSameTypeExistCount = 0;
    private int mExistCount = 0;
    /**
     * Number of apps scheduled for adding in the current same-type update; the next app's target
     * slot is folderCount plus this value, it staggers the fly-in curves, and the chosen-count
     * report reads it after the loop.
     */
    private int mAddedCount = 0;
    /**
     * Icon scale for the fly-in: the edit-mode shrink percentage divided by 100 while the launcher
     * is in edit mode, otherwise 1.
     */
    private float mEditScale = 1.0f;

    /**
     * Each updateFolder call creates a new handler for that call's dialog and checked indexes;
     * sendMessage posts to it.
     */
    private FolderAnimationHandler mFolderAnimationHandler;

    /**
     * Runs when a card-folder conversion started by message 1 finishes; it does the same-type add
     * into the new card folder, then reports how many apps were added, which is why mAddedCount is
     * reset before the update.
     */
    private CreateCardFolderEndListener mCreateCardFolderEndListener = new CreateCardFolderEndListener() {
        @Override
        public void createCardFolderEnd(List<Integer> sameTypeShortCutInfoIndexInAddDialogs, FolderAdd folderAdd,
                boolean fromWorkspace) {
            if (mLauncher == null || folderAdd == null || folderAdd.mInfo == null) {
                return;
            }
            mAddedCount = 0;
            // update the card folder with the checked same type apps.
            updateFolderBySameTypeDialog(folderAdd, mLauncher.mWorkspace, sameTypeShortCutInfoIndexInAddDialogs,
                    fromWorkspace);
            // The count reported here covers only the apps that passed the index and type checks
            // in updateFolderBySameTypeDialog.
            LauncherReporter
                    .reportData(getContext(), 921, "{\"chooseCount\":%d, \"folderId\":\"%s\"}", mAddedCount,
                            folderAdd.mInfo.getId());
        }
    };

    public FolderAddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Decides whether message 1 converts the folder to a card folder before the same-type apps are
     * added; with no launcher the answer is always no.
     */
    private boolean isCanCreateCardFolder() {
        if (mLauncher == null) {
            return false;
        }
        boolean cardFolderEnable = (Settings.getLauncherType() != 5
                // LauncherType mode
                && !mLauncher.isInEditMode() // not in edit mode
                && RoPropConstant.IS_CARD_FOLDER_ENABLE); // feature switch
        return cardFolderEnable;
    }

    /**
     * Uses the view's own context as the launcher when it is one, and falls back to
     * Launcher.getLauncher() when the view was inflated with another context.
     */
    private void init(Context context) {
        mContext = context;
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        } else {
            mLauncher = Launcher.getLauncher();
        }
        mItems = LauncherModel.getWorkspaceItems();
    }

    // update folder when apps are selected in the add dialog.
    private void updateFolder(FolderAdd folderAdd, boolean fromWorkspace) {
        // Runs when the dialog's positive button is pressed, and the boolean it gets is the
        // dialog's onlySameType flag: true takes the delayed same-type path, false edits the
        // folder directly.
        if (mLauncher == null) {
            return;
        }
        Workspace workspace = mLauncher.getWorkspace();
        if (workspace == null || folderAdd == null) {
            return;
        }

        // The per-update lists and count start empty, so the reverse-add report and the
        // chosen-count report describe only this confirmation; the FolderManager empty-folder flag
        // is also cleared before any item moves.
        mNewAddList.clear();
        mNewDelList.clear();
        mAddedCount = 0;
        FolderManager.getInstance().setNeedEmptyFolder(false);

        // Same-type indexes are shifted into one index space over the dialog's items, ordered
        // first group, second group, other apps. With three first-group apps, second-group index 1
        // becomes 4.
        ArrayList<Integer> firstSameTypeApps = folderAdd.getFirstSameTypeExistShortcutIndexs();
        List<Integer> secondSameTypeApps = folderAdd.getSecondSameTypeExistShortcutIndexs();
        List<Integer> sameTypeShortCutInfoIndexInAddDialogs = new ArrayList<>(firstSameTypeApps);
        for (Integer index : secondSameTypeApps) {
            sameTypeShortCutInfoIndexInAddDialogs.add(index + folderAdd.getFirstSameTypeApps().size());
        }
        // The handler keeps the same-type indexes. In same-type mode message 1 is posted 150 ms
        // later, and the method returns without touching the folder here.
        mFolderAnimationHandler = new FolderAnimationHandler(new WeakReference<>(this),
                folderAdd, workspace, sameTypeShortCutInfoIndexInAddDialogs);
        // when check apps from dialog end, will start animation.
        if (fromWorkspace) {
            // only update same type card folder.
            sendMessage(1, 150L);
            return;
        }

        // indexes of all checked apps in the dialog's item list.
        List<Integer> existShortcutInfoIndexs = new ArrayList<>(32);
        // all items shown in the dialog, in dialog order.
        ArrayList<ItemInfo> tempAllNewItems = new ArrayList<>(32);
        // tempAllNewItems is the list that all the flattened indexes point into, in dialog order.
        addAllAppsToNewList(folderAdd, tempAllNewItems);

        existShortcutInfoIndexs.addAll(sameTypeShortCutInfoIndexInAddDialogs);
        // Other-app indexes are offset by the sizes of both same-type groups: with three and two
        // same-type apps, other-app index 0 becomes 5.
        List<Integer> existShortcutIndexs = folderAdd.getmExistShortcutIndexs();
        for (Integer index : existShortcutIndexs) {
            existShortcutInfoIndexs.add(index + folderAdd.getFirstSameTypeApps().size()
                    + folderAdd.getSecondSameTypeApps().size());
        }

        // work on a copy of the folder's items, the folder contents change while updating.
        // if no app is checked, remove all items from the folder.
        int existCount = existShortcutInfoIndexs.size();
        List<ShortcutInfo> infosList = mInfo.getFolderShortcutList();
        List<ShortcutInfo> tempInfosList = new ArrayList<>(infosList);
        // size is the folder's item count before any change; the add and delete passes walk this
        // copy by index while mInfo changes under them.
        int size = tempInfosList.size();
        // With at least one app checked, the folder is rebuilt to match the checks. With none
        // checked, the unchecked former members are moved out and zero added and deleted counts
        // are reported.
        if (existCount != 0) {
            updateFolderFromAddDialog(folderAdd, existShortcutInfoIndexs, existCount, tempInfosList, size,
                    tempAllNewItems);
        } else {
            removeAllItemsFromFolder(workspace, existShortcutInfoIndexs, tempInfosList, size, tempAllNewItems);
            LauncherReporter.reportData(getContext(), 1014,
                    "{\"addedCount\":%d, \"deleteCount\":%d, \"folderId\":\"%s\"}", 0, 0, mInfo.getId());
        }
        // Message 2 refreshes card folders on the handler's next pass, after the edits above.
        sendMessage(2, 0L);
    }

    /**
     * Drops a pending message with the same code from the current handler before posting, so
     * repeated calls within the delay leave only the latest one queued there.
     */
    private void sendMessage(int message, long delayMillis) {
        if (mFolderAnimationHandler.hasMessages(message)) {
            mFolderAnimationHandler.removeMessages(message);
        }
        mFolderAnimationHandler.sendEmptyMessageDelayed(message, delayMillis);
    }

    /**
     * Fills the list in dialog order (first same-type group, second same-type group, then other
     * apps), which matches the offsets updateFolder adds to the checked indexes.
     */
    private void addAllAppsToNewList(FolderAdd folderAdd, ArrayList<ItemInfo> tempAllNewItems) {
        if (folderAdd == null) {
            return;
        }
        if (folderAdd.getFirstSameTypeApps() != null) {
            tempAllNewItems.addAll(folderAdd.getFirstSameTypeApps());
        }
        if (folderAdd.getSecondSameTypeApps() != null) {
            tempAllNewItems.addAll(folderAdd.getSecondSameTypeApps());
        }
        if (folderAdd.getmApps() != null) {
            tempAllNewItems.addAll(folderAdd.getmApps());
        }
    }

    /**
     * Same-type add path. For each checked same-type index it removes the app's current icon,
     * builds a fly-in animator toward the folder preview and schedules the model add 500 ms later.
     * When fromWorkspace is true, the delayed adds, the card-folder refresh and the fly-ins are
     * ended at once and so complete before the method returns.
     */
    private void updateFolderBySameTypeDialog(FolderAdd folderAdd, Workspace workspace,
            List<Integer> sameTypeShortCutInfoIndexInAddDialogs, boolean fromWorkspace) {
        if (folderAdd == null || workspace == null || sameTypeShortCutInfoIndexInAddDialogs == null) {
            return;
        }

        // Only the two same-type groups are loaded, so any index beyond them, including other-app
        // indexes, fails the range check below.
        List<ItemInfo> tempAllNewItems = new ArrayList<>(32);
        tempAllNewItems.addAll(folderAdd.getFirstSameTypeApps());
        tempAllNewItems.addAll(folderAdd.getSecondSameTypeApps());
        int size = tempAllNewItems.size();
        // current item count of the folder.
        int folderCount = mInfo.getFolderShortcutCount();
        // folderCount is read before any add, so the first added app targets preview slot
        // folderCount, the next one folderCount + 1, and so on.
        FolderIcon folderIcon = mFolder.getFolderIcon();
        folderIcon = checkToSetTitle(folderCount, folderIcon);

        // set the edit scale of each item.
        mEditScale = mLauncher != null && mLauncher.isInEditMode()
                ? getResources().getInteger(R.integer.config_workspaceEditModeShrinkPercentage) / 100.0f : 1.0f;
        // renameAnimatorSet gathers every fly-in animator so they play together; the card-folder
        // icon animation may be added beside it in playAnimators.
        AnimatorSet renameAnimatorSet = AnimationManager.createInterruptAnimSet(14,
                AnimationManager.InterruptType.END);
        List<Animator> animators = new ArrayList<>(8);
        List<Animator> updateAnimators = new ArrayList<>(8); // add move animator

        // Out-of-range indexes and non-shortcut items are skipped and do not raise mAddedCount.
        for (Integer index : sameTypeShortCutInfoIndexInAddDialogs) {
            if (index < 0 || index >= size) {
                continue;
            }
            ItemInfo item = tempAllNewItems.get(index);
            if (!(item instanceof ShortcutInfo)) {
                continue;
            }
            ShortcutInfo shortcutInfo = (ShortcutInfo) item;
            // Takes the app out of its old place and sets mIsNeedResetDock for it; the flag is
            // passed by value into the delayed add because the next iteration overwrites the
            // field.
            CellLayout cellLayout = initCellLayoutAndFolderInfo(shortcutInfo, workspace);
            // init all item's move to folder animator
            initAllMoveAnimator(folderIcon, folderCount, shortcutInfo, updateAnimators);
            // update card folder list delay, start move animator
            addToFolderDelayImmediately(shortcutInfo, cellLayout, mIsNeedResetDock, fromWorkspace);
        }
        // One card-folder refresh follows all the adds, with the same delay.
        refreshAllCardWorkspaceDelayImmediately(fromWorkspace);
        renameAnimatorSet.playTogether(updateAnimators);
        animators.add(renameAnimatorSet);

        // When the folder's total after this update exceeds the card folder's visible item count,
        // the card-folder icon animation joins the set. For example, 3 existing apps plus 2 added
        // in a card folder showing 4 items gives 5 > 4.
        if (folderIcon instanceof CardFolder && (folderCount + mAddedCount > ((CardFolder) folderIcon)
                .getCardFolderItemCount())) {
            animators.add(CardFolderIconAnimation.getInstance()
                    .startCardFolderIconAnimation(mLauncher, (CardFolder) folderIcon, true, fromWorkspace, null));
        }

        AnimatorSet playAnimators = AnimationManager.createInterruptAnimSet(14, AnimationManager.InterruptType.END);
        playAnimators.playTogether(animators);
        playAnimators.start();
        // Calling end right after start moves every animator to its final state and runs its end
        // listeners synchronously.
        if (fromWorkspace) {
            playAnimators.end();
        }

        tempAllNewItems.clear();
    }

    /**
     * Chooses what shows for the app that will take slot mAddedCount + folderCount. While that
     * slot is inside the preview or the card folder's visible items, a fly-in is built. For the
     * next three slots after a full card folder, an entry goes into the card-folder icon map. Any
     * other slot only logs. With a card folder showing 4 items, slots 4, 5 and 6 go to the map and
     * slot 7 is only logged.
     */
    private void initAllMoveAnimator(FolderIcon folderIcon, int folderCount, ShortcutInfo shortcutInfo,
            List<Animator> animators) {
        if (animators == null) {
            return;
        }
        // limitCount is the card folder's visible item count, or the preview item count for a
        // plain folder, or 0 when there is no icon.
        int limitCount = folderIcon instanceof CardFolder ? ((CardFolder) folderIcon).getCardFolderItemCount()
                : (folderIcon == null ? 0 : folderIcon.sNumItemsInPreview);
        // if the folder preview or the shown card folder items are not full, move the icon in.
        if (folderIcon != null && mAddedCount + folderCount < limitCount) {
            animators.addAll(startAllItemMoveAnimation(folderIcon, shortcutInfo, folderCount));
        } else if (folderIcon instanceof CardFolder && (mAddedCount + folderCount >= ((CardFolder) folderIcon)
                .getCardFolderItemCount()) && (mAddedCount + folderCount < (((CardFolder) folderIcon)
                .getCardFolderItemCount() + 3))) {
            // card folder used to show add item animation
            CardFolderIconAnimation.getInstance()
                    .getCardFolderIconMap()
                    .put((mAddedCount + folderCount), shortcutInfo);
        } else { // drag do not show animator
            Logger.info("FolderAddButton ", "initAllMoveAnimator position not in first page");
        }
    }

    /**
     * When the folder is not empty and its first item's container type is positive, this returns
     * the icon of the folder found by that item's container id and sets that folder's title from
     * the icon's displayed name; if the lookup fails, the given icon is kept.
     */
    private FolderIcon checkToSetTitle(int folderCount, FolderIcon folderIcon) {
        if (folderCount > 0) {
            ItemInfo item = mInfo.mContents.get(0);
            // if the first item sits in another folder, use that folder's icon and refresh its title.
            FolderInfo parentFolderInfo;
            if (mLauncher != null && item.getContainerType() > 0) {
                parentFolderInfo = mLauncher.getModel().getFolderById(mLauncher, item.getContainer());
                if (parentFolderInfo == null) {
                    return folderIcon;
                }
                folderIcon = parentFolderInfo.getFolderIcon();
                parentFolderInfo.setTitle(folderIcon.mFolderName.getText());
            }
        }
        return folderIcon;
    }

    /**
     * Finds where the app sits now: the hotseat when its container is -101, another folder when
     * its container type is positive, otherwise the workspace screen with the app's screen id. For
     * hotseat and screen apps the icon view is shrunk away. For folder apps the returned layout is
     * null and the app is removed from its parent folder. The returned layout and the
     * mIsNeedResetDock value set here feed the delayed add.
     */
    private CellLayout initCellLayoutAndFolderInfo(ShortcutInfo shortcutInfo, Workspace workspace) {
        CellLayout cellLayout = null;
        FolderInfo parentFolderInfo = null;
        if (mLauncher != null && shortcutInfo.getContainer() == -101L) {
            mIsNeedResetDock = true;
            cellLayout = mLauncher.getHotseat().getLayout();
        } else if (mLauncher != null && shortcutInfo.getContainerType() > 0) {
            parentFolderInfo = mLauncher.getModel().getFolderById(mLauncher, shortcutInfo.getContainer());
            mIsNeedResetDock = false;
        } else {
            cellLayout = workspace.getScreenById(shortcutInfo.getScreenId());
            mIsNeedResetDock = false;
        }
        if (cellLayout != null) {
            View iconView = null;
            if (mLauncher != null && mIsNeedResetDock) {
                Hotseat hotseat = mLauncher.getHotseat();
                // A hotseat app's screen id is used as its hotseat index, which the hotseat turns
                // into a cell x and y.
                iconView = cellLayout.getChildAt(hotseat.indexToCellX((int) shortcutInfo.getScreenId()),
                        hotseat.indexToCellY((int) shortcutInfo.getScreenId()));
            } else {
                iconView = cellLayout.getChildAt(shortcutInfo.getCellX(), shortcutInfo.getCellY());
            }
            startViewRemoveAnimation(cellLayout, iconView, parentFolderInfo, shortcutInfo);
        }

        // if the shortcutInfo come from card folder need remove the notRefreshCard
        if (parentFolderInfo != null) {
            // Only folder apps set parentFolderInfo, so hotseat and screen apps skip this removal.
            parentFolderInfo.removeNotRefreshCardfolderWorkspace(shortcutInfo);
        }
        return cellLayout;
    }

    /**
     * A zero-length animator with a 500 ms start delay serves as a timer. The refresh runs on end
     * and on cancel alike, so it still happens if the animator is interrupted, and ending the
     * animator at once when fromWorkspace is true runs the refresh synchronously.
     */
    private void refreshAllCardWorkspaceDelayImmediately(boolean fromWorkspace) {
        ValueAnimator refreshCardAnimator = ValueAnimator.ofFloat(0f, 1f);
        refreshCardAnimator.setDuration(0);
        refreshCardAnimator.setStartDelay(500); // should match add animation duration
        refreshCardAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                CardFolderUtils.checkRefreshCardFolder(Launcher.getLauncher(), true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                CardFolderUtils.checkRefreshCardFolder(Launcher.getLauncher(), true);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        refreshCardAnimator.start();
        if (fromWorkspace) {
            refreshCardAnimator.end();
        }
    }

    /**
     * Schedules addViewToFolder for one app with the same timer pattern, so the model add lands
     * when the 500 ms fly-in finishes. mAddedCount rises right away, so the next app targets the
     * next slot.
     */
    private void addToFolderDelayImmediately(final ShortcutInfo shortcutInfo, final CellLayout cellLayout,
            final boolean isNeedResetDock, boolean fromWorkspace) {
        ValueAnimator addToFolderAnimator = ValueAnimator.ofFloat(0f, 1f);
        addToFolderAnimator.setDuration(0);
        addToFolderAnimator.setStartDelay(500); // should match add animation duration
        addToFolderAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                addViewToFolder(FolderAddButton.this, shortcutInfo, cellLayout, isNeedResetDock);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                addViewToFolder(FolderAddButton.this, shortcutInfo, cellLayout, isNeedResetDock);
            }

            @Override
            public void onAnimationStart(Animator animation) {

            }
        });
        addToFolderAnimator.start();
        if (fromWorkspace) {
            addToFolderAnimator.end();
        }
        mAddedCount++;
    }

    /**
     * Builds the fly-in for one app. A floating ImageView of the app icon is added over the
     * window. It starts about 2.86 times (1 / 0.35) as far from the preview centre as its target
     * slot, and 1.5 times larger. It then shrinks, fades in and slides onto the slot the preview
     * computes for position mAddedCount + folderCount. The returned list is empty when the
     * launcher or a parameter is missing.
     */
    private List<Animator> startAllItemMoveAnimation(FolderIcon folderIcon, ShortcutInfo shortcutInfo, int folderCount) {
        List<Animator> animators = new ArrayList<>(32);
        if (mLauncher == null || folderIcon == null || shortcutInfo == null) {
            return animators;
        }

        FolderPreviewItemParams mParams = folderIcon.mParams;
        // moveParams carries the target slot's scale and its x and y translation inside the
        // preview.
        FolderPreviewItemParams moveParams = folderIcon.computeAllPreviewItemDrawingParams(
                (mAddedCount + folderCount), mParams, folderIcon.sNumItemsInPreview);
        // compute start and end x y.
        int folderIconWidth = initWorkSpaceWidth(folderIcon);
        int[] titleLocation = new int[2];
        folderIcon.getLocationInWindow(titleLocation);

        // compute imageview width height
        ImageView animImageView = initImageView(mLauncher, shortcutInfo);
        // The floating icon's side is the app bitmap's width times the slot's scale, so it matches
        // the drawn preview item.
        float iconLength = shortcutInfo.mIcon.getWidth() * moveParams.getScale();
        // for launcher type 5 the icon length follows the folder width
        if (Settings.getLauncherType() == 5) {
            iconLength = folderIconWidth * moveParams.getScale();
        }
        // The view is first laid out at the final scaled size; the update listener resizes it from
        // the first frame on.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Math.round(iconLength * mEditScale),
                Math.round(iconLength * mEditScale));
        mLauncher.getWindow().addContentView(animImageView, params);
        // x title location + align center offset, y title location + offset
        float startX = titleLocation[0] + (folderIcon.getMeasuredWidth() - folderIconWidth) * 1.0f
                / 2.0f * mEditScale;
        float startY = titleLocation[1] + folderIcon.getPaddingTop() * mEditScale;
        // The end point is the slot's translated corner; adding half the scaled icon side just
        // below turns it into the slot's centre.
        float endX = startX + (moveParams.getTransX() * mEditScale);
        float endY = startY + (moveParams.getTransY() * mEditScale);

        // compute center x y.
        float endOffset = iconLength * mEditScale / 2.0f;
        endX = endX + endOffset;
        endY = endY + endOffset;
        // shiftStartX is the preview's horizontal centre and is the origin that the start point is
        // pushed away from.
        float shiftStartX = (startX + folderIconWidth / 2.0f * mEditScale);
        // RTL mode need symmetry computed end x !!
        if (RtlUtil.isRtl(getResources()) && !(folderIcon instanceof CardFolder)) {
            // Mirrors the target around the preview centre, so endX becomes 2 * shiftStartX -
            // endX: with centre 100 and endX 130, the target moves to 70.
            endX = endX - 2 * (endX - shiftStartX);
        }
        // start scale of the moving icon.
        float progressX = 1.5F;
        float progressY = 1.5F;
        float shiftScaleX = mEditScale * progressX;
        float shiftScaleY = mEditScale * progressY;
        // The start centre lies on the line from the preview centre through the target, at that
        // distance divided by sShiftFactor: with centre x 100 and target x 120 it is 100 + 20 /
        // 0.35 ≈ 157. Subtracting half the enlarged icon side gives the left edge, and y is built
        // the same way from the preview's vertical centre.
        float currentStartXPosition = shiftStartX + ((endX - shiftStartX) / MoveAnimationUpdateListener.sShiftFactor)
                - iconLength * shiftScaleX / 2.0f;
        float currentStartYPosition = startY + folderIconWidth / 2.0f * mEditScale - ((startY
                + folderIconWidth / 2.0f * mEditScale - endY) / MoveAnimationUpdateListener.sShiftFactor)
                - iconLength * shiftScaleY / 2.0f;

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        // callback listener to change scale alpha and xy
        MoveAnimationUpdateListener updateListener = new MoveAnimationUpdateListener(animImageView, shiftScaleX,
                mEditScale, (int) iconLength);
        // Targets are passed as top-left corners (the end centre minus half the final icon side)
        // because the listener places the view with setX and setY.
        updateListener.setStartEndDistance(currentStartXPosition,
                currentStartYPosition, endX - iconLength * mEditScale / 2.0f, endY - iconLength * mEditScale / 2.0f);
        valueAnimator.addUpdateListener(updateListener);
        valueAnimator.addListener(new MoveAnimationListener(animImageView));
        // animators will add to updateAnimators later.
        createAndStartMoveAnimation(valueAnimator, folderIcon, animators);
        return animators;
    }

    /**
     * In student mode, a restricted package's icon is tinted with the color_40_black resource
     * using SRC_ATOP, so only its drawn pixels darken.
     */
    private ImageView initImageView(Context context, ShortcutInfo shortcutInfo) {
        ImageView animImageView = new ImageView(context);
        if (context == null || shortcutInfo == null) { // avoid valueAnimator crash
            return animImageView;
        }
        animImageView.setImageBitmap(shortcutInfo.mIcon);
        String packageName = shortcutInfo.getInfoPackageName();
        if (RestrictedAppUtilities.getStudentMode() && RestrictedAppUtilities.checkIsRestricted(packageName)) { // student mode
            int filterColor = getResources().getColor(R.color.color_40_black);
            animImageView.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }
        return animImageView;
    }

    /**
     * Width of the drawn preview: the card-folder workspace for a card folder, otherwise the
     * preview background; 0 when there is no icon.
     */
    private int initWorkSpaceWidth(FolderIcon folderIcon) {
        int folderIconWidth = 0;
        if (folderIcon == null) {
            return 0;
        }
        folderIconWidth = folderIcon instanceof CardFolder ? folderIcon.getCardFolderWorkspace().getMeasuredWidth()
                : folderIcon.getPreviewBackground().getMeasuredWidth();
        return folderIconWidth;
    }

    /**
     * Configures one fly-in and adds it to the list; updateFolderBySameTypeDialog plays the list.
     * The duration is 500 ms to match the delayed add. Both x control points of the cubic Bezier
     * are 0.2 + mAddedCount * 0.4 / (itemCount - 3), so each later app gets a later control point.
     * With 9 preview items and mAddedCount 3 that is 0.2 + 1.2 / 6 = 0.4.
     */
    private void createAndStartMoveAnimation(ValueAnimator valueAnimator, FolderIcon folderIcon,
            List<Animator> animators) {
        if (valueAnimator == null) {
            return;
        }
        float xindex = 0.2f;
        float dataBase = 0.4f;
        int currentNodeCount = folderIcon instanceof CardFolder ? ((CardFolder) folderIcon).getCardFolderItemCount()
                : (folderIcon == null ? 0 : folderIcon.sNumItemsInPreview);
        float stepTemp = (mAddedCount * dataBase) / (currentNodeCount - 3);
        float mStartTimeFraction = xindex + stepTemp;
        valueAnimator.setInterpolator(new CubicBezierInterpolator(mStartTimeFraction, 0, mStartTimeFraction, 1));
        valueAnimator.setDuration(500L);
        animators.add(valueAnimator);
    }

    /**
     * Runs from the delayed add listeners with the button passed in. It adds the app to the folder
     * and, when the app came from the hotseat, rebuilds the hotseat and stores its cell count. It
     * ends by removing workspace screens left blank.
     */
    private static void addViewToFolder(FolderAddButton folderAddButton,
            ShortcutInfo shortcutInfo, CellLayout cellLayout, boolean isNeedResetDock) {
        if (folderAddButton == null || folderAddButton.mLauncher == null) {
            return;
        }
        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(shortcutInfo);
        folderAddButton.mInfo.addNotRefreshCardfolderWorkspace(shortcutInfo);
        if (isNeedResetDock && cellLayout != null) {
            // can reset hotseat layout
            Hotseat hotseat = folderAddButton.mLauncher.getHotseat();
            // The child count read before resetHotseatLayout is the value stored as the hotseat's
            // cell count.
            int hotseatLableCountX = hotseat.getLayoutChildCount();
            folderAddButton.mLauncher.resetHotseatLayout(Settings.getOrientationEnabled());
            // hotseat will not reset now
            folderAddButton.mLauncher.getHotseat().setResetDockLayout(false);
            Settings.setHotseatCellcountX(hotseatLableCountX);
            LauncherApplication.getActiveInstance().getSettings().save();
            // constant height of hotseat
            HotseatManager.getInstance().changeDockIconSize(cellLayout);
        }
        Workspace workspace = folderAddButton.mLauncher.getWorkspace();
        workspace.findAndRemoveBlankScreens();
    }

    /**
     * Shrinks the icon from scale 1 to 0 over 300 ms on an accelerating curve, registered with
     * AnimationManager. The view leaves its layout only on end or cancel, and the app is removed
     * from the given folder when one is passed. Does nothing without a layout or a view.
     */
    private void startViewRemoveAnimation(final CellLayout cellLayout, final View view, final FolderInfo info,
            final ShortcutInfo shortcutInfo) {
        if (cellLayout == null || view == null) {
            return;
        }
        ValueAnimator updateRemoveAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        AnimationManager.registerAnim(updateRemoveAnimator, 6, AnimationManager.InterruptType.END);
        updateRemoveAnimator.setDuration(300L);
        updateRemoveAnimator.setInterpolator(Curves.ACCELERATION);
        updateRemoveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float value = (Float) animation.getAnimatedValue();
                view.setScaleX(value);
                view.setScaleY(value);
            }
        });
        updateRemoveAnimator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // delete view after animation end to make sure the drag icon's order right
                if (cellLayout != null) {
                    cellLayout.removeView(view);
                }
                if (info != null) {
                    info.removeNotRefreshCardfolderWorkspace(shortcutInfo);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (cellLayout != null) {
                    cellLayout.removeView(view);
                }
                if (info != null) {
                    info.removeNotRefreshCardfolderWorkspace(shortcutInfo);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        updateRemoveAnimator.start();
    }

    /**
     * Normal-mode edit with at least one app checked. i walks the checked indexes and adds each
     * app while the folder is below its maximum. j walks the folder's former items and moves
     * unchecked ones to the desktop whenever the folder is full or the last checked index is
     * reached, so on the last pass every remaining unchecked former item is swept out.
     */
    private void updateFolderFromAddDialog(FolderAdd folderAdd, List<Integer> existShortcutInfoIndexs, int existCount,
            List<ShortcutInfo> tempInfo, int size, ArrayList<ItemInfo> tempAllNewItems) {
        if (mLauncher == null) {
            return;
        }
        // maximum item count of the folder.
        int folderItemsCount = folderAdd.getFolderMaxItems();
        Workspace workspace = mLauncher.getWorkspace();

        int i = 0;
        int j = 0;
        outer:
        while (i < existCount) {
            // When the folder is full, i is stepped back so the i++ at the end retries the same
            // checked app once a deletion frees room.
            if (folderItemsCount > mInfo.getFolderShortcutCount()) {
                addItemToFolder(existShortcutInfoIndexs, tempAllNewItems, tempInfo, workspace, i);
            } else {
                i--; // avoid i's value increment.
            }
            // i is -1 only when the folder was full on the first pass; with no former items left
            // to examine, nothing can free room.
            if (size == j && i == -1) {
                break;
            }

            // Example with a maximum of 9, a full folder and two new checked apps: the first pass
            // deletes unchecked former items until a slot frees, then the first app is added; at
            // the last checked index this loop keeps running until every former item has been
            // examined.
            while (folderItemsCount == mInfo.getFolderShortcutCount() || i == existCount - 1) {
                if (size == j) { // all former folder items checked.
                    break;
                }
                j = deleteItemFromFolder(existShortcutInfoIndexs, tempAllNewItems, tempInfo, workspace, j);
                // -1 means a move to the desktop failed and a toast was shown, so the whole update
                // stops there.
                if (j == -1) {
                    break outer;
                }
                // All former items have been examined and the folder is still full, so no later
                // checked app can fit.
                if (size == j && folderItemsCount == mInfo.getFolderShortcutCount()) {
                    break outer;
                }
            }
            i++;
        }
        // Moving apps out of workspace screens can leave pages empty, and those are removed before
        // the report.
        workspace.findAndRemoveBlankScreens();
        setCurrentCellLayoutInvisible(workspace);
        // Reports the apps added and removed in this update and records the dismiss reason for the
        // folder.
        CardFolderReporter.reportReverseAdd(getContext(), mLauncher, folderAdd.mInfo, mNewAddList, mNewDelList);
        CardFolderReporter.setDismissReason("reverseAdd");
    }

    /**
     * Hides the current drop layout by setting its alpha to 0, but only while the workspace has an
     * open folder.
     */
    private void setCurrentCellLayoutInvisible(Workspace workspace) {
        CellLayout currentCellLayout = workspace.getCurrentDropLayout();
        if (workspace.getOpenFolder() != null) {
            LauncherVisibleUtils.setViewAlpha(currentCellLayout, "setCurrentCellLayoutInvisible", 0.0f);
        }
    }

    // select app from add dialog with none items, delete all items from folder.
    private void removeAllItemsFromFolder(Workspace workspace, List<Integer> existShortcutInfoIndexs,
            List<ShortcutInfo> tempInfo, int size, ArrayList<ItemInfo> tempAllNewItems) {
        // Walks the former items in order and moves each unchecked one to the desktop; it stops
        // early once the folder holds one item or a move fails.
        int j = 0;
        for (int i = 0; i < size; i++) {
            j = deleteItemFromFolder(existShortcutInfoIndexs, tempAllNewItems, tempInfo, workspace, j);
            if (mInfo.getFolderShortcutCount() == 1 || j == -1) {
                break;
            }
        }
    }

    // Delete one app from folder by moving it to the desktop; returns the next index, or -1 on failure.
    private int deleteItemFromFolder(List<Integer> existShortcutInfoIndexs, List<ItemInfo> tempAllNewItems,
            List<ShortcutInfo> tempInfo, Workspace workspace, int deleteToIndex) {
        // An index outside the copy is logged and answered with 0, which callers do not read as a
        // failure.
        if (deleteToIndex >= tempInfo.size() || deleteToIndex < 0) {
            Logger.err("FolderAddButton ",
                    "deleteItemFromFolder : deleteToIndex[" + deleteToIndex + "] is index crossing.");
            return 0;
        }
        ShortcutInfo item = tempInfo.get(deleteToIndex);
        // items of type 10000 stay in the folder.
        if (item.mItemType == 10000) {
            return deleteToIndex + 1;
        }
        // not in selected exist list and selected not contain.
        boolean shouldRemoveIt = !(existShortcutInfoIndexs.contains(tempAllNewItems.indexOf(item))
                || FolderAdd.isCouldFolderUninstalledInfo(item, mInfo));
        if (shouldRemoveIt) {
            // A false result from addAppToDesktop shows a toast and returns -1 so callers stop.
            boolean isDeleteFail = !workspace.addAppToDesktop(item, false, "deleteItemFromFolder");
            if (isDeleteFail) {
                LauncherApplication.showToast(R.string.cannot_add_to_other_folder_toast, 0);
                return -1;
            }
            Logger.info("FolderAddButton ", "deleteItemFromFolder() Add app to Desktop successfully.");
            mInfo.removeNotRefreshCardfolderWorkspace(item);
            mNewDelList.add(item);
            // An app that is now on the desktop goes to the front of the workspace item list
            // unless it is already there.
            if (!mItems.contains(item)) {
                mItems.add(0, item);
            }
            FolderManager.getInstance().setNeedEmptyFolder(false);
        }
        // Kept and moved items both advance the index by one.
        deleteToIndex++;
        return deleteToIndex;
    }

    /**
     * True when the i-th checked app must not be added: i is past the checked list, its index
     * falls outside the dialog's list, the item is not a shortcut, or it is a download entry whose
     * app is already installed for its user.
     */
    private boolean isIgnoreAdd(List<Integer> existShortcutInfoIndexs, List<ItemInfo> tempAllNewItems, int i) {
        if (i >= existShortcutInfoIndexs.size()) {
            return true;
        }
        int addIndex = existShortcutInfoIndexs.get(i);
        if (addIndex >= tempAllNewItems.size() || addIndex < 0) {
            Logger.err("FolderAddButton ",
                    "addItemToFolder : existShortcutInfoIndexs.get(i)[" + addIndex + "] is index crossing.");
            return true;
        }
        ItemInfo item = tempAllNewItems.get(addIndex);
        if (!(item instanceof ShortcutInfo)) {
            return true;
        }
        ShortcutInfo mItem = (ShortcutInfo) item;
        return mItem instanceof DownloadCutInfo && PackageManagerHelper.isAppInstalled(mContext,
                new UserAppPackage(((DownloadCutInfo) mItem).getDownloadAppId(), mItem.mUser));
    }

    // Add one checked app to the folder.
    private void addItemToFolder(List<Integer> existShortcutInfoIndexs, List<ItemInfo> tempAllNewItems,
            List<ShortcutInfo> tempInfo, Workspace workspace, int i) {
        // Adds the i-th checked app, skipping it when isIgnoreAdd says so or when the folder
        // already held it before this update.
        if (isIgnoreAdd(existShortcutInfoIndexs, tempAllNewItems, i)) {
            return;
        }

        ItemInfo item = tempAllNewItems.get(existShortcutInfoIndexs.get(i));
        if (!(item instanceof ShortcutInfo)) {
            return;
        }
        ShortcutInfo mItem = (ShortcutInfo) item;
        // if shortcutInfo aready in folder will not add again
        if (tempInfo.contains(mItem)) {
            return;
        }
        // get the view to remove from its current place, the hotseat or a workspace screen
        CellLayout cellLayout = null;
        FolderInfo parentFolderInfo = null;
        // The origin lookup matches initCellLayoutAndFolderInfo, but here the icon view is removed
        // at once without animation; mIsNeedResetDock must be set here before
        // removeViewFromCellLayout reads it.
        if (mLauncher != null && mItem.getContainer() == -101L) {
            mIsNeedResetDock = true;
            cellLayout = mLauncher.getHotseat().getLayout();
        } else if (mLauncher != null && mItem.getContainerType() > 0) {
            parentFolderInfo = mLauncher.getModel().getFolderById(mLauncher, mItem.getContainer());
            mIsNeedResetDock = false;
        } else {
            cellLayout = workspace.getScreenById(mItem.getScreenId());
            mIsNeedResetDock = false;
        }

        if (cellLayout != null) {
            removeViewFromCellLayout(mItem, cellLayout);
        }
        // if the item come from frolder will remove from old folder
        if (parentFolderInfo != null) {
            parentFolderInfo.removeNotRefreshCardfolderWorkspace(mItem);
        }

        PresetAppTypeUtils.getInstance().checkAndAddAppTypeAndDescription(mItem);
        // The app joins the folder only after it has left its old container.
        mInfo.addNotRefreshCardfolderWorkspace(mItem);

        // add to reverse add.
        mNewAddList.add(mItem);
        // A hotseat origin rebuilds the hotseat the same way addViewToFolder does; a folder origin
        // leaves cellLayout null and skips this.
        if (mLauncher != null && mIsNeedResetDock && cellLayout != null) {
            // can reset hotseat layout
            Hotseat hotseat = mLauncher.getHotseat();
            int hotseatLableCountX = hotseat.getLayoutChildCount();
            mLauncher.resetHotseatLayout(Settings.getOrientationEnabled());
            // hotseat will not reset now
            mLauncher.getHotseat().setResetDockLayout(false);
            Settings.setHotseatCellcountX(hotseatLableCountX);
            LauncherApplication.getActiveInstance().getSettings().save();
            // constant height of hotseat
            HotseatManager.getInstance().changeDockIconSize(cellLayout);
        }
    }

    /**
     * Reads mIsNeedResetDock, so the caller must set it for this app first; hotseat apps are
     * looked up by their hotseat index, others by cell x and y.
     */
    private void removeViewFromCellLayout(ShortcutInfo mItem, CellLayout cellLayout) {
        View iconView = null;
        if (mLauncher != null && mIsNeedResetDock) {
            Hotseat hotseat = mLauncher.getHotseat();
            iconView = cellLayout.getChildAt(hotseat.indexToCellX((int) mItem.getScreenId()),
                    hotseat.indexToCellY((int) mItem.getScreenId()));
        } else {
            iconView = cellLayout.getChildAt(mItem.getCellX(), mItem.getCellY());
        }
        cellLayout.removeView(iconView);
    }

    /**
     * Registers the view as its own click listener and loads the add icon into the static field:
     * the theme's folder_add_icon.png first, the bundled drawable when the theme has none. Bounds
     * are set to the intrinsic size.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
        if (mLauncher != null) {
            sFolderAddIcon = ResourcesEx.getThemeDrawableByName(mLauncher.getResources(), "folder_add_icon.png");
            if (sFolderAddIcon == null) {
                sFolderAddIcon = mLauncher.getResources().getDrawable(R.drawable.folder_add_icon, null);
            }
        }
        if (sFolderAddIcon != null) {
            sFolderAddIcon.setBounds(0, 0, sFolderAddIcon.getIntrinsicWidth(), sFolderAddIcon.getIntrinsicHeight());
        }
        updateFolderAddIcon();
    }

    /**
     * Sets the theme-scaled icon as the top compound drawable, above the label.
     */
    public void updateFolderAddIcon() {
        Drawable drawable = Utilities.scaleThemeDrawable(getContext(), sFolderAddIcon);
        setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    /**
     * Blocked with a toast while the home screen is locked. Otherwise it clears any held
     * multi-selection, leaves multi-choice mode and opens the normal dialog, unless the workspace
     * is still loading.
     */
    @Override
    public void onClick(View v) {
        if (mLauncher == null) {
            return;
        }

        if (Settings.isHomeLock()) {
            Logger.info("FolderAddButton ", "onClick(). isHomeLock = true");
            LauncherApplication.showToast(R.string.icon_lock_toast, 0);
            // return to ensure all the rest operations won't be executed
            return;
        }

        // When hold an app and click FolderAddButton, hold app drop directly. So app holding status
        // needs to be reset.
        MutilSelectedIcons mutilIcons = mLauncher.getMutilSelectedIcons();
        if (mutilIcons.hasSelectedIcons()) {
            // After the reset, select mode stays on only outside multi-choice mode and only while
            // the floating panel still holds icons.
            mutilIcons.resetStatus();
            mLauncher.showCardHatTip();
            if (!mLauncher.isMultiChoiceMode()) {
                final FloatingIconsPanel panel = mLauncher.getFloatingIconsPanel();
                boolean isHasIcon = panel == null ? false : panel.hasIcons();
                mutilIcons.setMutilSelectMode(isHasIcon); // has icon panel can drag
            }
        }
        // leave multi choice mode
        if (mLauncher.isMultiChoiceMode()) {
            mLauncher.exitMultiChoiceMode();
        }
        if (!mLauncher.getModel().isLoadingWorkspace()) {
            createDialog(false);
        }
    }

    /**
     * Pads and full displays get the folder_style theme; other devices use the default dialog
     * style.
     */
    private LauncherAlertDialog resetStyleForDialog() {
        LauncherAlertDialog dialog;
        if (Utilities.isPadOrFullDisplay()) {
            dialog = new LauncherAlertDialog(mLauncher, R.style.folder_style);
        } else {
            dialog = new LauncherAlertDialog(mLauncher);
        }
        return dialog;
    }

    /**
     * Opens the add dialog unless one is already showing. With onlySameType true it loads only
     * same-type candidates and opens nothing when there are none; with false it loads every app.
     * The checked counts are stored before the dialog is built, so its title can show them.
     */
    public void createDialog(boolean onlySameType) {
        mInfo = mFolder.getInfo();
        if (mLauncher != null && mAlertDialog == null) {
            // do not show the soft keyboard on focus
            setShowSoftInputOnFocus(false);
            // No dialog is created when FolderAdd.fromXml yields nothing.
            Optional<FolderAdd> fromXmlOptional = FolderAdd.fromXml(mLauncher);
            if (!fromXmlOptional.isPresent()) {
                return;
            }
            FolderAdd folderAdd = fromXmlOptional.get();
            folderAdd.setLauncher(mLauncher);
            folderAdd.setChangeTitleListener(this);
            boolean hasSameTypeApps = true;
            if (onlySameType) {
                // if no same type apps return back.
                hasSameTypeApps = folderAdd.loadSameTypeApps(mInfo);
            } else {
                folderAdd.loadApps(mInfo);
            }
            LauncherReporter.reportData(mLauncher, 940, "{\"folderAppCount\":%d, \"folderId\":\"%s\"}",
                    mInfo.getFolderShortcutCount(), mInfo.getId());
            // The opening report above is sent even when this check then stops the dialog.
            if (!hasSameTypeApps) {
                return;
            }
            mFirstSameTypeExistCount = folderAdd.getFirstSameTypeExistShortcutIndexs().size();
            mSecondSameTypeExistCount = folderAdd.getSecondSameTypeExistShortcutIndexs().size();
            // Same-type mode leaves mExistCount unchanged and reports the dialog's app count
            // instead.
            if (!onlySameType) {
                mExistCount = folderAdd.getmExistShortcutIndexs().size();
            } else {
                LauncherReporter.reportData(getContext(), 920,
                        "{\"dialogAppCount\":%d, \"folderId\":\"%s\"}", folderAdd.getFirstSameTypeApps().size()
                                + folderAdd.getSecondSameTypeApps().size(), mInfo.getId());
            }
            initDialog(onlySameType, folderAdd);
        }
    }

    /**
     * The positive button, labelled with the rename string, is the only path to updateFolder, and
     * cancel just closes the dialog. The folder is flagged while the dialog shows, and the dismiss
     * listener clears that flag and mAlertDialog so the next createDialog can open a new dialog.
     */
    private void initDialog(boolean onlySameType, FolderAdd folderAdd) {
        String title = getDialogTitle(onlySameType);
        mAlertDialog = resetStyleForDialog();
        mAlertDialog.setTitle(title);
        mAlertDialog.setView(folderAdd);

        String cancel = getResources().getString(R.string.cancel_action);
        mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // only dismiss the dialog
                    }
                });
        String rename = getResources().getString(R.string.rename_action);
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.info("FolderAddButton ", "onClick() Positive button of folder add dialog is pressed.");
                updateFolder(folderAdd, onlySameType);
            }
        });
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mFolder.setSameTypeDialogShow(false);
                mAlertDialog = null;
            }
        });
        mFolder.setSameTypeDialogShow(true);
        mAlertDialog.show();
    }

    /**
     * Closes the dialog from outside and also clears the field directly.
     */
    public void dismissFolderAddDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Same-type mode uses a fixed title. Otherwise the folder's title, or the default name when it
     * is empty, is ellipsized and formatted with the sum of the three checked counts, for example
     * 2 + 1 + 4 = 7.
     */
    private String getDialogTitle(boolean sameType) {
        if (sameType) {
            return getResources().getString(R.string.same_type_dialog_title);
        }
        CharSequence targetTitle = TextUtils.isEmpty(mInfo.mTitle)
                ? getResources().getString(R.string.default_add_folder_name) : mInfo.mTitle.toString();
        String checkedCountAndFolderTitle = formatDialogTitle(targetTitle.toString());
        int checkedCount = mFirstSameTypeExistCount + mSecondSameTypeExistCount + mExistCount;
        return getResources().getString(R.string.folder_add_dialog_title_new, checkedCountAndFolderTitle, checkedCount);
    }

    /**
     * Cuts the name at the end to fit the width given by the folder_add_dailog_title_avail
     * integer, measured with a default TextPaint.
     */
    private String formatDialogTitle(String folderName) {
        TextPaint paint = new TextPaint();
        CharSequence ellipsizeTitle = TextUtils.ellipsize(folderName, paint,
                mContext.getResources().getInteger(R.integer.folder_add_dailog_title_avail),
                TextUtils.TruncateAt.valueOf("END_SMALL"));
        return ellipsizeTitle.toString();
    }

    /**
     * The button shows no context menu while the productivity dock is enabled.
     */
    @Override
    public boolean showContextMenu(float x, float y) {
        if (Settings.isProductivityDockEnable()) {
            return false;
        }
        return super.showContextMenu(x, y);
    }

    /**
     * Returns a theme-scaled copy with bounds set to its intrinsic size, or the shared drawable
     * when scaling gives nothing new.
     */
    public Drawable getFolderAddIcon() {
        Drawable drawable = Utilities.scaleThemeDrawable(getContext(), sFolderAddIcon);
        if (drawable == null || drawable == sFolderAddIcon) {
            return sFolderAddIcon;
        }
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Called by the dialog when a group's checked count changes: index 0 is the other apps, 1 the
     * first same-type group and 2 the second, and any other value changes nothing. Only a
     * normal-mode dialog gets its title refreshed.
     */
    @Override
    public void changeTitle(int index, int existCount, boolean onlySameType) {
        switch (index) {
        case 0:
            mExistCount = existCount;
            break;
        case 1:
            mFirstSameTypeExistCount = existCount;
            break;
        case 2:
            mSecondSameTypeExistCount = existCount;
            break;
        default:
            break;
        }
        String title = getDialogTitle(onlySameType);
        if (mAlertDialog != null && !onlySameType) {
            mAlertDialog.setTitle(title);
        }
    }

    /**
     * Must be called before createDialog, which reads the folder's info.
     */
    public void setFolder(Folder folder) {
        mFolder = folder;
    }

    /**
     * Removes the floating icon from its parent when its fly-in ends or is cancelled, so no copy
     * stays on screen.
     */
    private static class MoveAnimationListener extends AnimatorListenerAdapter {
        private ImageView imageView;

        MoveAnimationListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            ViewParent parent = imageView.getParent();
            // remove the moving image from its parent
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(imageView);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            ViewParent parent = imageView.getParent();
            // remove the moving image from its parent
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(imageView);
            }
        }
    }

    /**
     * Moves the floating icon on each frame, driven by the animator's value from 0 to 1.
     */
    private static class MoveAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private float startX;
        private float startY;
        private ImageView imageView;
        private float startScale;
        private float endScale;
        private int width;
        private float mEndX;
        private float mEndY;
        // default 0.35f
        private static final float sShiftFactor = 0.35f;

        MoveAnimationUpdateListener(ImageView imageView, float startScale, float endScale, int width) {
            this.imageView = imageView;
            this.startScale = startScale;
            this.endScale = endScale;
            this.width = width;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation == null || !(animation.getAnimatedValue() instanceof Float)) {
                return;
            }
            float aniPercent = (Float) animation.getAnimatedValue();
            // Scale, alpha and position are all linear in the interpolated value: with start scale
            // 1.5, end scale 1 and value 0.5, the scale is 1.25, so a 100 px icon becomes 125 px
            // wide, half transparent and halfway along its path.
            float scale = startScale - (startScale - endScale) * aniPercent;
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = Math.round(width * scale);
            params.height = Math.round(width * scale);
            imageView.setLayoutParams(params);

            float alpha = aniPercent;
            imageView.setAlpha(alpha);
            float currentX = startX - aniPercent * (startX - mEndX);
            float currentY = startY - aniPercent * (startY - mEndY);
            imageView.setX(currentX);
            imageView.setY(currentY);
        }

        /**
         * Must be called before the animator runs; until then all four fields are 0 and every
         * frame would move the icon toward 0, 0.
         */
        private void setStartEndDistance(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.mEndX = endX;
            this.mEndY = endY;
        }
    }

    // holds the button weakly to avoid leaking it.
    private static class FolderAnimationHandler extends Handler {
        /**
         * Holds the dialog, workspace and checked same-type indexes from updateFolder for the
         * delayed messages; since it is built with the no-argument Handler constructor, it runs on
         * the looper of the thread that created it.
         */
        private WeakReference<FolderAddButton> mFolderAddButtonWeakReference;
        private FolderAdd mFolderAdd;
        private Workspace mWorkSpace;
        private List<Integer> mSameTypeShortCutInfoIndexInAddDialogs;

        private FolderAnimationHandler(WeakReference<FolderAddButton> reference, FolderAdd folderAdd,
                Workspace workspace, List<Integer> sameTypeShortCutInfoIndexInAddDialogs) {
            mFolderAddButtonWeakReference = reference;
            mFolderAdd = folderAdd;
            mWorkSpace = workspace;
            mSameTypeShortCutInfoIndexInAddDialogs = sameTypeShortCutInfoIndexInAddDialogs;
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            FolderAddButton folderAddButton = mFolderAddButtonWeakReference.get();
            // the WeakReference is null or the instance has been recycled by JVM
            if (folderAddButton == null) {
                return;
            }
            switch (msg.what) {
            // update folder by the same type dialog
            case 1:
                // if a card folder can be created and same type apps are checked, change to card folder
                boolean canCreateCardFolder = folderAddButton.isCanCreateCardFolder()
                        && mSameTypeShortCutInfoIndexInAddDialogs != null
                        && mSameTypeShortCutInfoIndexInAddDialogs.size() > 0;
                // When conversion is possible, the work goes to FolderManager with
                // mCreateCardFolderEndListener, which does the same-type add once the card folder
                // exists; otherwise the add runs here at once with fromWorkspace false.
                if (canCreateCardFolder) {
                    FolderManager.getInstance()
                            .changeFolderToCardFolder(folderAddButton.mFolder.getInfo(),
                                    new ChangeFolderToCardFolder(folderAddButton.mCreateCardFolderEndListener,
                                            mSameTypeShortCutInfoIndexInAddDialogs, mFolderAdd));
                    return;
                }
                // mAddedCount restarts at zero so the report below counts only this update.
                folderAddButton.mAddedCount = 0;
                folderAddButton.updateFolderBySameTypeDialog(mFolderAdd, mWorkSpace,
                        mSameTypeShortCutInfoIndexInAddDialogs, false);
                LauncherReporter.reportData(folderAddButton.getContext(), 921,
                        "{\"chooseCount\":%d, \"folderId\":\"%s\"}", folderAddButton.mAddedCount,
                        folderAddButton.mInfo.getId());
                break;
            // update folder item array
            case 2:
                // Message 2 refreshes card folders after a normal-mode edit.
                CardFolderUtils.checkRefreshCardFolder(Launcher.getLauncher(), true);
                break;
            default:
                break;
            }
        }
    }
}
