/*
 * Keeps the ordered set of icons picked in a multi-select gesture and moves them as one group.
 * addOrRemoveIcon builds a SelectedObject per icon, sets check labels and groups folder items in
 * mSelectedObjInFolder. gatherIconsWithAnimation detaches the icons and flies their float views
 * onto the drag point, registering entities that handleMoveEvent trails behind the finger. A drop
 * runs through dropAtWorkspace and changeViewsPosition, which fill vacant cells and send leftovers
 * to the floating panel or back to their old cells; animateToPosition then animates the float
 * views into place. revert, exit and replaceFolder restore icons and tidy folders, and
 * mIsAnimating, mIsGatherAnimationEnd and mIsNeedReAnimating order the animations.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.launcher.DragLayer.AnimatorEntity;
import com.huawei.android.launcher.DragView.DragParam;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderCellLayout;
import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.PackageUpdatedTask;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * As a package-update listener, onPreHandleUpdatedTask cancels a running drag or exits the
 * selection when an update task arrives while icons are selected or the floating panel still holds
 * icons.
 */
public class MutilSelectedIcons implements LauncherModel.PackageUpdatedListener {
    private static final String TAG = "MutilSelectedIcons";

    /**
     * Starting capacity for the lists and the map below; it is only a sizing hint, and they grow
     * past it.
     */
    private static final int INITIAL_CAPACITY = 8;

    /**
     * Delay step, in milliseconds via View.postDelayed, between drag views in handleMoveEvent:
     * view i (counted from 1) moves after i * 10 ms, so with three views the last one follows 30
     * ms behind and the group trails the finger.
     */
    private static final int DRAG_ITEM_INTERVAL_TIME = 10;

    /**
     * Duration handed to the DragLayer return and revert animations; the gather animation passes
     * the same value as a literal.
     */
    private static final int GATHER_ANIMATION_DURATION = 400;

    /**
     * Besides its name, this factor scales the unread-badge size in setDragView: a badge 30 px
     * wide gives (int) (0.33333334 * 30) = 10, so the X offset moves 5 px left.
     */
    private static final float GATHER_ANIMATIONS_INTERVAL = 0.33333334f;

    /**
     * Start scale of a float view animated back into a normal folder's preview background in
     * getAnimatorForShortcutInfo.
     */
    private static final float FOLDER_IN_FLOAT_PANEL_CONTENT_SCALE = 0.2f;

    /**
     * End scale for the same folder-preview animation; the view grows from 0.2 to 0.3 as it lands.
     */
    private static final float FOLDER_IN_FLOAT_PANEL_FINAL_SCALE = 0.3f;

    /**
     * Horizontal offset that centres the first selected icon's float view inside the top drag
     * view; added to every touch X in gatherIconsWithAnimation and handleMoveEvent.
     */
    private int mDragViewOffsetX;

    /**
     * Vertical counterpart of mDragViewOffsetX, also shifted down by half a scaled badge height
     * when the long-clicked icon has an unread badge.
     */
    private int mDragViewOffsetY;

    /**
     * Number of vacant cells found for the last drop. Icons at list indices below it go to those
     * cells and the rest are handled elsewhere; reset to 0 when the return animation ends.
     */
    private int mCanDropCnt;

    /**
     * Revert-list index at which the current run of items into one card folder started;
     * updataCardFolderBackRect subtracts it to find each item's slot. Reset to 0 at the start of
     * each revert.
     */
    private int mLastIndex;

    private Launcher mLauncher;

    /**
     * Whether a multi-select session is active. Set by addOrRemoveIcon, exit and the end of the
     * return animation; onPreHandleUpdatedTask does nothing when this is false and the panel is
     * empty.
     */
    private boolean mIsInMutilSelectMode;

    /**
     * True while the gather or the return animation runs. addOrRemoveIcon ignores taps then, and
     * exit(true) returns at once instead of exiting.
     */
    private boolean mIsAnimating;

    /**
     * False from the start of a gather until it ends, and also before any gather;
     * animateToPosition is deferred while it is false.
     */
    private boolean mIsGatherAnimationEnd;

    /**
     * Set when animateToPosition is called before the gather has ended; the gather's end callback
     * sees it and replays animateToPosition.
     */
    private boolean mIsNeedReAnimating;

    /**
     * Read through canStartDrawDragViews; becomes true only when a gather ends and is cleared by
     * clearDragViews and resetStatus.
     */
    private boolean mIsCanStartDrawDragViews;

    /**
     * Becomes true only when the last icon's return animation starts; cleared when a gather starts
     * and when the return set ends.
     */
    private boolean mIsCanShowShakeTip;

    /**
     * True with zero or one selected icon; selecting a second turns it off until the gather
     * animation ends.
     */
    private boolean mIsCanDragMove;

    /**
     * Drag view under the finger. Its scale is the gather target scale and its rect is the start
     * rect of the return and revert animations; cleared by exit.
     */
    private DragView mTopDragView;

    /**
     * Ordered selection. Index 0 drives the drag offsets; SelectedObject equality is by icon view,
     * so contains and remove match by view.
     */
    private List<SelectedObject> mSelectedIcons = new ArrayList<>(INITIAL_CAPACITY);

    /**
     * Receives every icon each time animateToPosition runs; nothing here clears it, so it keeps
     * growing over sessions and is read only through its getter.
     */
    private List<SelectedObject> mSelectedIconsForReporter = new ArrayList<>(INITIAL_CAPACITY);

    /**
     * One entity per gathered icon. handleMoveEvent updates their positions, removeAnimatorEntity
     * drops each as its return animation starts, and clearDragViews empties it.
     */
    private List<AnimatorEntity> mDragViews = new ArrayList<>(INITIAL_CAPACITY);

    /**
     * Selected icons grouped by the folder icon that holds them. A key is present only while at
     * least one of its items is selected; gatherIconsWithAnimation and replaceFolder use the keys
     * to keep and later clean up emptied folders.
     */
    private HashMap<FolderIcon, List<SelectedObject>> mSelectedObjInFolder =
            new HashMap<FolderIcon, List<SelectedObject>>(INITIAL_CAPACITY);

    /**
     * Card folder targeted by the previous revert item; when the next item targets a different
     * card folder, mLastIndex restarts at that item's index.
     */
    private CardFolder mLastCardFolder;

    /**
     * A new instance starts with no selection, outside the mode, and with drag movement allowed.
     */
    public MutilSelectedIcons(Launcher launcher) {
        mLauncher = launcher;
        mIsInMutilSelectMode = false;
        mIsAnimating = false;
        mIsGatherAnimationEnd = false;
        mIsCanStartDrawDragViews = false;
        mIsCanDragMove = true;
        mIsCanShowShakeTip = false;
        mLastIndex = 0;
    }

    /**
     * when multi select, add or remove selected obj
     *
     * @param view
     * @param isSelect if true, a selected icon is deselected and a new one is appended; otherwise the icon is moved
     *                 or inserted to the front
     * @param source mark dragSource
     */
    public void addOrRemoveIcon(View view, boolean isSelect, DragSource source) {
        // Only BubbleTextView icons can be picked; other views are ignored silently.
        if (!(view instanceof BubbleTextView)) {
            return;
        }

        // Taps during the gather or return animation are dropped so the lists do not change while
        // those animations run over them.
        if (mIsAnimating) {
            return;
        }

        // Icons laid out inside a card folder's cell layout (their grandparent) and icons inside a
        // CellViewContainer cannot be picked.
        if (view.getParent() != null && view.getParent().getParent() instanceof CardFolderCellLayout) {
            return;
        }

        if (view.getParent() instanceof CellViewContainer) {
            return;
        }

        BubbleTextView iconView = (BubbleTextView) view;
        // The SelectedObject is built before the remaining checks because isCloudAppShortcut needs
        // its parent folder icon; building it also makes a float view and, for folder items, a new
        // shortcut view.
        SelectedObject selectedObject = new SelectedObject(mLauncher, iconView, source);
        if (isCloudAppShortcut(selectedObject)) {
            return;
        }

        boolean isBatchUninstalling = mLauncher.getAppsBatchUninstaller().isBatchUninstalling();
        Logger.info(TAG, String.format(Locale.ENGLISH, "addOrRemoveIcon isBatchUninstalling = %b",
                isBatchUninstalling));
        // While a batch uninstall runs, only a toast is shown and the selection stays unchanged.
        if (isBatchUninstalling) {
            LauncherApplication.showToast(R.string.batch_uninstalling_toast, Toast.LENGTH_SHORT);
            return;
        }

        // These values are captured before isNeedRenewTip changes the list, so they describe the
        // state before this tap.
        boolean hasParentFolder = selectedObject.getParentFolderIcon() != null;
        boolean hasSelectedIcon = mSelectedIcons.contains(selectedObject);
        int oldSelectedSize = mSelectedIcons.size();
        // isNeedRenewTip is what actually adds, removes or reorders the icon; the code after it
        // only updates flags and tips.
        boolean isNeedRenewTip = isNeedRenewTip(isSelect, iconView, selectedObject, hasParentFolder, hasSelectedIcon);
        int newSize = size();
        mIsCanDragMove = newSize <= 1;
        // A select tap needs one icon to enter the mode, the other path needs two: a lone icon
        // added with isSelect false gives size 1 and leaves the mode off.
        mIsInMutilSelectMode = isSelect ? newSize >= 1 : newSize > 1;
        if (isNeedRenewTip) {
            if (newSize > 0) {
                // The first-time tip is shown only on the step from 0 to 1 selected icons; a later
                // count change only updates the count.
                boolean isShowFirstTip = oldSelectedSize == 0 && newSize == 1;
                mLauncher.showMultiSelectedIconTip(newSize, isShowFirstTip);
            } else {
                mLauncher.showCardHatTip();
            }
        }
    }

    /**
     * Three cases: a selected icon tapped again is deselected (tip renewed); a selected icon
     * reached with isSelect false is moved to the front (no tip); an unselected icon is added (tip
     * renewed).
     */
    private boolean isNeedRenewTip(boolean isSelect, BubbleTextView iconView, SelectedObject selectedObject,
                                   boolean hasParentFolder, boolean hasSelectedIcon) {
        if (iconView == null || selectedObject == null) {
            return false;
        }

        if (hasSelectedIcon && isSelect) {
            hasContainsAndClickSelectedObject(iconView, selectedObject, hasParentFolder);
            return true;
        }

        if (hasSelectedIcon) {
            // Re-insert only after a successful removal, so the list never holds the same view
            // twice.
            if (mSelectedIcons.remove(selectedObject)) {
                mSelectedIcons.add(0, selectedObject);
            }

            return false;
        }

        excludeSelectedObject(isSelect, iconView, selectedObject, hasParentFolder);
        return true;
    }

    /**
     * Marks an icon as picked: builds the themed checked drawable, puts it on the selected object,
     * adds the object to the list and, for folder items, records it under its folder icon.
     */
    private void excludeSelectedObject(boolean isSelect, BubbleTextView iconView, SelectedObject selectedObject,
                                       boolean hasParentFolder) {
        if (iconView == null || selectedObject == null) {
            return;
        }
        Drawable d = mLauncher.getCommonResource().getDrawable(R.drawable.folder_add_checkbox_on,
                false);
        final Drawable drawable = Utilities.getColorfulThemeDrawable(mLauncher, d, true);
        selectedObject.setSelectedStatus(drawable);
        // The view gets the checked label directly only in multi-choice mode and only if it has no
        // selected label yet.
        if (mLauncher.isMultiChoiceMode() && !iconView.hasSelectedLabel()) {
            iconView.setSelectedLabel(drawable);
            iconView.invalidate();
        }

        // isSelect false puts the icon at index 0, where setDragView and the gather read their
        // offsets; a select tap appends, so the list follows tap order.
        if (!isSelect) {
            mSelectedIcons.add(0, selectedObject);
        } else {
            mSelectedIcons.add(selectedObject);
        }

        iconView.setCheckBoxStatus(true);

        if (hasParentFolder) {
            // The first picked item of a folder creates its list and marks the folder icon as
            // selected; later items from the same folder only join the list.
            if (mSelectedObjInFolder.get(selectedObject.getParentFolderIcon()) == null) {
                List<SelectedObject> selectedObjects = new ArrayList<>();
                mSelectedObjInFolder.put(selectedObject.getParentFolderIcon(), selectedObjects);

                selectedObject.getParentFolderIcon().setSelectedStatus(drawable);
                if (mLauncher.isMultiChoiceMode()) {
                    iconView.setSelectedLabel(drawable);
                    iconView.invalidate();
                }
            }
            mSelectedObjInFolder.get(selectedObject.getParentFolderIcon()).add(selectedObject);
        }
    }

    /**
     * Undoes excludeSelectedObject for a tapped, already selected icon: clears its label and check
     * box and takes it out of the list and its folder group.
     */
    private void hasContainsAndClickSelectedObject(BubbleTextView iconView, SelectedObject selectedObject,
                                                   boolean hasParentFolder) {
        if (iconView == null || selectedObject == null) {
            return;
        }
        selectedObject.setSelectedStatus(null);
        setIconUnselectedLabel(iconView);
        mSelectedIcons.remove(selectedObject);
        iconView.setCheckBoxStatus(false);

        if (hasParentFolder) {
            // Relies on the group entry created when the icon was selected. When the group
            // empties, the folder icon loses its selected label and the key is removed, so
            // replaceFolder and the gather no longer see that folder.
            List<SelectedObject> selectedObjects = mSelectedObjInFolder.get(selectedObject.getParentFolderIcon());
            selectedObjects.remove(selectedObject);
            if (selectedObjects.size() == 0) {
                selectedObject.getParentFolderIcon().setSelectedStatus(null);
                setIconUnselectedLabel(iconView);
                mSelectedObjInFolder.remove(selectedObject.getParentFolderIcon());
            }
        }
    }

    /**
     * Only in multi-choice mode does a deselected icon show the themed unchecked box; otherwise
     * its label is left as it was.
     */
    private void setIconUnselectedLabel(BubbleTextView iconView) {
        if (mLauncher.isMultiChoiceMode()) {
            Drawable d = mLauncher.getCommonResource().getDrawable(R.drawable.ic_home_checkbox_off, false);
            iconView.setUnSelectedLabel(Utilities.getColorfulThemeDrawable(mLauncher, d, true));
            iconView.invalidate();
        }
    }

    /**
     * Returns false at the first failed step: the icon must sit in a folder icon whose tag is a
     * FolderInfo that CloudFolderUtil counts as live, and its tag must be a ShortcutInfo with an
     * intent.
     */
    private boolean isCloudAppShortcut(SelectedObject selectedObject) {
        if (selectedObject.getParentFolderIcon() == null || !(selectedObject.getParentFolderIcon()
                .getTag() instanceof FolderInfo)) {
            return false;
        }

        if (!CloudFolderUtil.isLiveFolder((FolderInfo) selectedObject.getParentFolderIcon().getTag())) {
            return false;
        }

        if (selectedObject.iconView == null || !(selectedObject.iconView.getTag() instanceof ShortcutInfo)) {
            return false;
        }

        ShortcutInfo info = (ShortcutInfo) selectedObject.iconView.getTag();
        if (info.mIntent == null) {
            return false;
        }

        boolean noComponent = info.mIntent.getComponent() == null;
        boolean actionLaunch = info.mIntent.getIntExtra("action", 0) == 2;
        boolean appShortcutType = info.mItemType == 10000;
        // && binds tighter than ||, so this is (no component and "action" extra equal to 2) or an
        // item type of 10000; the item-type test holds even when the intent has a component.
        return noComponent && actionLaunch || appShortcutType;
    }

    /**
     * Clears check boxes and labels on every selected icon and every grouped folder icon, then
     * empties the list, the folder map and the drag views. The mode flag and the reporter list are
     * left as they are.
     */
    public void resetStatus() {
        int SelectedCnt = mSelectedIcons.size();
        for (int i = 0; i < SelectedCnt; i++) {
            mSelectedIcons.get(i).iconView.setCheckBoxStatus(false);
            mSelectedIcons.get(i).iconView.setSelectedLabel(null);
            mSelectedIcons.get(i).iconView.invalidate();
        }

        mIsCanDragMove = true;
        mIsCanStartDrawDragViews = false;
        for (FolderIcon f : mSelectedObjInFolder.keySet()) {
            f.setSelectedStatus(null);
            f.invalidate();
        }
        mSelectedObjInFolder.clear();
        mSelectedIcons.clear();
        mDragViews.clear();
    }

    /**
     * get multi selected icon numbers
     *
     * @return numbers
     */
    public int size() {
        return mSelectedIcons.size();
    }

    /**
     * set topDragView and get drag view offset
     *
     * @param topDragView the top dragView
     */
    public void setDragView(DragView topDragView) {
        // The offsets centre the first selected icon's float view in the top drag view: a drag
        // view 120 px wide with a 100 px float view gives mDragViewOffsetX = 10. With nothing
        // selected the old offsets stay.
        mTopDragView = topDragView;

        if (size() > 0) {
            mDragViewOffsetX = (topDragView.getMeasuredWidth() - mSelectedIcons.get(0).getFloatViewWidth()) / 2;
            mDragViewOffsetY = (topDragView.getMeasuredHeight() - mSelectedIcons.get(0).getFloatViewHeight()) / 2;

            // adjust the offset for the unread number badge
            View view = mLauncher.getLongClickedView();
            if (view instanceof TextView) {
                Bitmap bitmap = Utilities.getUnReadNumBitmapFromView((TextView) view);
                if (bitmap != null) {
                    // A third of the badge size, halved below: a 30 x 30 badge moves the point 5
                    // px left and 5 px down.
                    int xOffset = (int) (GATHER_ANIMATIONS_INTERVAL * bitmap.getWidth());
                    int yOffset = (int) (GATHER_ANIMATIONS_INTERVAL * bitmap.getHeight());
                    mDragViewOffsetX -= xOffset / 2;
                    mDragViewOffsetY += yOffset / 2;
                }
            }
        }
    }

    /**
     * Stops drag-view drawing and forgets all entities; the float views themselves are left
     * untouched.
     */
    public void clearDragViews() {
        mIsCanStartDrawDragViews = false;
        mDragViews.clear();
    }

    /**
     * remove AnimatorEntity after the drop view end animation.
     *
     * @param dragView
     */
    public void removeAnimatorEntity(DragView dragView) {
        // Compares by identity and removes through the iterator, so every entity for this view
        // goes without a ConcurrentModificationException.
        for (Iterator<AnimatorEntity> i = mDragViews.iterator(); i.hasNext(); ) {
            AnimatorEntity entity = i.next();
            if (entity.mDropView == dragView) {
                i.remove();
            }
        }
    }

    /**
     * gather multi selected icons into one with animation
     *
     * @param x gather center x
     * @param y gather center y
     */
    @SuppressLint("PreferForInList")
    public void gatherIconsWithAnimation(int x, int y) {
        // Emptied folders are kept while their items are removed for the gather. replaceFolder
        // turns this off again once the drop is known (a drop on Uninstall waits for the dialog).
        if (mSelectedObjInFolder.size() > 0) {
            FolderManager.getInstance().setNeedEmptyFolder(true);
        }

        // Every icon gets the same target rect, anchored at the touch point plus the centring
        // offsets, so all float views converge on one spot.
        int initX = x + mDragViewOffsetX;
        int initY = y + mDragViewOffsetY;

        DragLayer dragLayer = mLauncher.getDragLayer();
        AnimatorSet animSet = new AnimatorSet();

        for (SelectedObject selectedObject : mSelectedIcons) {
            int originalWidth = selectedObject.getFloatViewWidth();
            int originalHeight = selectedObject.getFloatViewHeight();

            GatherIconParam gatherIconParam = getFromRectForGatherIcons(selectedObject, dragLayer);
            float dropViewScale = gatherIconParam.mDropViewScale;
            int locX = gatherIconParam.mLocationX;
            int locY = gatherIconParam.mLocationY;
            Rect from = new Rect(locX, locY, locX + originalWidth, locY + originalHeight);
            Rect to = new Rect(initX, initY, originalWidth + initX, originalHeight + initY);

            // add an AnimationEntity to call the animator
            AnimatorEntity entity = new AnimatorEntity();
            entity.mDropView = selectedObject.getFloatView();
            // The entity is added even for the long-clicked icon, which is not animated, so
            // mDragViews holds exactly one entity per selected icon for handleMoveEvent.
            mDragViews.add(entity);

            entity.mDropViewScale = dropViewScale;
            // remove the icon from its drag source
            if (selectedObject.getDragSource() != null) {
                // Detaches the icon from the layout it was dragged from; the method name is used
                // as it stands.
                selectedObject.getDragSource().removeViewFromLayoutNotRefreshCardFoldewrWorkspace(
                        selectedObject.iconView);
            }

            selectedObject.iconView.setSelectedLabel(null);

            if (selectedObject.getParentFolderIcon() != null) {
                // Clearing the folder icon's label for each of its items is harmless on repeats
                // and leaves no folder marked once the group is in flight.
                selectedObject.getParentFolderIcon().setSelectedStatus(null);
            }

            // the long-clicked icon is not animated
            if (mLauncher.getLongClickedView() != selectedObject.iconView) {
                // Each animator flies the float view from where the icon sat to the target rect,
                // from scale 1 to the top drag view's scale (1 when there is none); all of them
                // start together with the set.
                animSet.playTogether(
                        dragLayer.animateView(entity, from, to, 1.0f, mTopDragView == null ? 1.0f
                                : mTopDragView.getScaleFactor(), 400, null, null, null, null, false, false, false));
            }
        }
        // Runs once, after every icon has been detached through the removal call above, which is
        // the variant named for not refreshing card folders.
        CardFolderUtils.checkRefreshCardFolder(Launcher.getLauncher(), true);
        startGatherIconsAnimation(animSet);
    }

    /**
     * Picks where an icon's flight starts. An item of a closed folder dragged from a Folder starts
     * at its folder: centred in a card folder's workspace, or at a normal folder's preview
     * background. Any other icon starts at its own view, centred horizontally and at its top
     * padding.
     */
    private GatherIconParam getFromRectForGatherIcons(SelectedObject selectedObject, DragLayer dragLayer) {
        int[] loc = new int[2];
        int originalWidth = selectedObject.getFloatViewWidth();
        int originalHeight = selectedObject.getFloatViewHeight();
        float dropViewScale;
        int locX;
        int locY;
        if (selectedObject.getParentFolderIcon() != null && mLauncher.getWorkspace().getOpenFolder() == null
                && selectedObject.getDragSource() instanceof Folder) {
            if (selectedObject.getParentFolderIcon() instanceof CardFolder) {
                CardFolder cardFolder = (CardFolder) selectedObject.getParentFolderIcon();
                View cardFolderWorkspace = cardFolder.getCardFolderWorkspace();
                dropViewScale = dragLayer.getDescendantCoordRelativeToSelf(cardFolderWorkspace, loc);
                // Centres the float view in the scaled workspace: 200 px wide at scale 1.0 with a
                // 100 px float view gives loc[0] + 50.
                locX = loc[0] + ((int) (cardFolderWorkspace.getWidth() * dropViewScale) - originalWidth) / 2;
                locY = loc[1] + ((int) (cardFolderWorkspace.getHeight() * dropViewScale) - originalHeight) / 2;
            } else {
                dropViewScale = dragLayer.getDescendantCoordRelativeToSelf(
                        selectedObject.getParentFolderIcon().getPreviewBackground(), loc);
                locX = loc[0];
                locY = loc[1];
            }
        } else {
            dropViewScale = dragLayer.getDescendantCoordRelativeToSelf(selectedObject.iconView, loc);
            locX = loc[0] + (selectedObject.iconView.getWidth() - originalWidth) / 2;
            locY = loc[1] + selectedObject.iconView.getPaddingTop();
        }
        return new GatherIconParam().setDropViewScale(dropViewScale).setLocationX(locX).setLocationY(locY);
    }

    /**
     * The start callback closes any open folder (folders are replaced at the drop). The end callback
     * enables drawing of the drag views and runs any animateToPosition call that was deferred
     * during the gather.
     */
    private void startGatherIconsAnimation(AnimatorSet animSet) {
        // The start callback raises mIsAnimating and resets mIsGatherAnimationEnd and the
        // shake-tip flag before closing the folder.
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
                mIsGatherAnimationEnd = false;
                mIsCanShowShakeTip = false;

                Folder currentFolder = mLauncher.getWorkspace().getOpenFolder();
                if (currentFolder != null) {
                    mLauncher.closeFolder(currentFolder);
                    mLauncher.getWorkspace().showFolderPreviewAnim(1);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsGatherAnimationEnd = true;
                View panel = mLauncher.getFloatingIconsPanel();
                View hostView = mLauncher.getFloatingPanelHostView();
                // The panel is redrawn only when its host view is visible.
                if (panel != null && hostView.getVisibility() == View.VISIBLE) {
                    panel.invalidate();
                }
                mIsCanDragMove = true;
                mIsCanStartDrawDragViews = true;
                mIsAnimating = false;
                // Replays an animateToPosition that arrived during the gather; it runs only after
                // mIsGatherAnimationEnd is set above, otherwise it would defer itself again.
                if (mIsNeedReAnimating) {
                    animateToPosition();
                }
            }
        });
        animSet.start();
        // The effect and the report are started together with the set, not when it ends.
        Utilities.playIvtEffect(1000);
        LauncherReporter.reportData(mLauncher, 1033);
    }

    // replace folders left with one item by that item, and remove emptied folders (DragController.drop,
    // HwLauncher.handleBatDismissUninstallDialog)
    public void replaceFolder() {
        if (mSelectedObjInFolder.size() > 0) {
            // Emptied-folder retention is turned off before the folders are processed; with an
            // empty map this method does nothing at all.
            FolderManager.getInstance().setNeedEmptyFolder(false);
            for (FolderIcon folderIcon : mSelectedObjInFolder.keySet()) {
                // nor the folder that the drop under way goes into (as the pages' onDragExit armed it): it takes them
                Workspace pages = mLauncher.getWorkspace();
                // Folders no longer registered with the launcher are skipped too.
                if (mLauncher.getFolder(folderIcon.mInfo.mId) == null || mLauncher.getDragController().isDragging()
                        && pages.mIsAddToExistingFolderOnDrop && pages.mDropToLayout != null
                        && pages.mDropToLayout.getChildAt(pages.mTargetCell[0], pages.mTargetCell[1]) == folderIcon) {
                    continue;
                }

                // A folder left with one item is swapped for that item, an empty folder's icon is
                // removed, and larger folders stay as they are.
                int itemCnt = folderIcon.mFolder.getItemCount();
                if (itemCnt == 1) {
                    folderIcon.mFolder.replaceFolderWithFinalItem();
                } else if (itemCnt == 0) {
                    mLauncher.removeEmptyFolderIcon(folderIcon);
                } else {
                    Logger.info(TAG, "replaceFolder unknown itemCnt");
                }
            }
            // Clearing the map makes a second call a no-op until new folder items are selected.
            mSelectedObjInFolder.clear();
        }
    }

    /**
     * move these multi-selected icons to their original position with animation.
     */
    public void animateToPosition() {
        animateToPosition(false);
    }

    /**
     * move these multi-selected icons to their original position.
     *
     * @param instant if true, views are placed without duration and start delay.
     */
    public void animateToPosition(boolean instant) {
        // Deferred, not dropped: the flag makes the gather's end callback call back here. Before
        // any gather has run the flag is false too, so the call waits for the next gather end.
        if (!mIsGatherAnimationEnd) {
            mIsNeedReAnimating = true;
            return;
        }
        mIsNeedReAnimating = false;
        if (size() <= 0) {
            return;
        }

        // Works on a snapshot and empties the live list at once; the animators and their listeners
        // use the snapshot.
        List<SelectedObject> currentSelectedObjs = new ArrayList<>(INITIAL_CAPACITY);
        currentSelectedObjs.addAll(mSelectedIcons);
        mSelectedIconsForReporter.addAll(mSelectedIcons);
        mSelectedIcons.clear();
        int newSize = currentSelectedObjs.size();
        DragLayer dragLayer = mLauncher.getDragLayer();
        Rect finalRect = null;
        // The return starts from the top drag view's rect when there is one; otherwise a null rect
        // goes to DragLayer.
        if (mTopDragView != null) {
            finalRect = new Rect();
            dragLayer.getDescendantRectRelativeToSelf(mTopDragView, finalRect);
        }

        AnimatorSet a = new AnimatorSet();

        for (int i = 0; i < newSize; i++) {
            SelectedObject obj = currentSelectedObjs.get(i);
            BubbleTextView iconView = obj.iconView;
            final DragView dragView = obj.getFloatView();
            // Each float view is animated to its icon view, with duration 0 when instant and a
            // layout position of -1.
            Animator aniView = dragLayer.animateViewIntoPosition(dragView, iconView, instant ? 0
                    : GATHER_ANIMATION_DURATION, null, null, finalRect, false, -1, false);

            if (aniView != null) {
                // Only the last icon's start raises the shake-tip flag, so it turns true as the
                // final icon begins to move.
                final boolean isLastOne = i == newSize - 1;
                aniView.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Removing the entity at start stops handleMoveEvent from repositioning a
                        // float view that is already flying home.
                        removeAnimatorEntity(dragView);
                        mIsCanShowShakeTip = isLastOne;
                        Utilities.playIvtEffect(900);
                    }
                });
                // Staggered by 80 per index unless instant: the fourth icon (index 3) starts 240
                // after the first.
                aniView.setStartDelay(instant ? 0 : i * 80L);
                a.playTogether(aniView);
            }
        }
        animateToPosition(a);
    }

    /**
     * Runs the return set: its start shows the floating panel when it has icons, its end clears
     * the selection state and recomputes the mode.
     */
    private void animateToPosition(AnimatorSet a) {
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsAnimating = true;
                showFloatingIconsPanel();

                FloatingIconsPanel iconsPanel = mLauncher.getFloatingIconsPanel();
                View panelHostView = mLauncher.getFloatingPanelHostView();
                if (iconsPanel != null && panelHostView != null && panelHostView.getVisibility() == View.VISIBLE) {
                    // A visible but empty panel goes back to its previous view; one that still has
                    // icons flashes its scrolling indicator where needed.
                    if (iconsPanel.getIconsCnt() <= 0) {
                        iconsPanel.returnBackToLastView();
                    } else {
                        iconsPanel.flashScrollingIndicatorWhenNeeded();
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared again here, since the list could only change during the animation
                // through callers other than addOrRemoveIcon, which is blocked by mIsAnimating.
                mSelectedIcons.clear();
                mCanDropCnt = 0;

                clearDragViews();
                mIsCanShowShakeTip = false;
                if (!mLauncher.isMultiChoiceMode()) {
                    FloatingIconsPanel iconsPanel = mLauncher.getFloatingIconsPanel();
                    // Outside multi-choice mode the session stays active only while the floating
                    // panel still holds leftover icons.
                    mIsInMutilSelectMode = iconsPanel == null ? false : iconsPanel.hasIcons();
                }
                mIsAnimating = false;
            }
        });
        a.start();
    }

    public void dropAtWorkspace(CellLayout cellLayout, long screenId) {
        dropAtWorkspace(cellLayout, screenId, null);
    }

    /**
     * drop the selected icons at the workspace: icons that fit into vacant cells of the cellLayout are added there,
     * the rest are handled by changeViewsPosition. Afterwards animateToPosition is called, which clears the selected
     * icons.
     *
     * @param cellLayout
     * @param screenId
     * @param spanXY
     */
    public void dropAtWorkspace(CellLayout cellLayout, long screenId, int[] spanXY) {
        // Nothing selected means nothing to place and no tip change.
        if (size() <= 0) {
            return;
        }

        boolean isHotseat = mLauncher.isHotseatLayout(cellLayout);
        List<GridCell> vacantCells = null;
        if (cellLayout != null) {
            // The hotseat grid is resized before searching, so the cells for the new icons already
            // exist when vacancies are looked up.
            resetDockIfNeeded(isHotseat, cellLayout);
            vacantCells = cellLayout.findVacantCellsLp(size(), spanXY);
        }

        // A null cellLayout leaves vacantCells null, which changeViewsPosition treats as zero free
        // cells.
        changeViewsPosition(vacantCells, screenId, cellLayout);

        // place instantly when dropped on the hotseat
        animateToPosition(isHotseat);
        // nothing is picked any more: the hat's count tip gives way to the edit mode's tip
        mLauncher.showCardHatTip();
    }

    // resize the dock grid to hold the existing and the dropped icons, up to its maximum
    private void resetDockIfNeeded(boolean isHotseat, CellLayout cellLayout) {
        if (isHotseat) {
            Hotseat hotSeat = mLauncher.getHotseat();
            int hotseatItemCnt = hotSeat.getLayoutChildCount();
            int mMaxHotseatICons = LauncherApplication.getDockMaxIconNum();
            boolean isLandModeEnabled = false;
            if (Settings.getOrientationEnabled()) {
                isLandModeEnabled = mLauncher.isLand();
            }
            // Existing plus selected icons, capped at the dock maximum: 3 icons on the dock plus 4
            // selected with a maximum of 5 gives 5.
            int mNewHotseatSize = hotseatItemCnt + mLauncher.getMutilSelectedIcons().size();
            mNewHotseatSize = mNewHotseatSize < mMaxHotseatICons ? mNewHotseatSize : mMaxHotseatICons;
            // One row of n cells unless the orientation setting is on and the launcher is in
            // landscape, where it is one column of n cells.
            if (!isLandModeEnabled) {
                cellLayout.setGridSize(mNewHotseatSize, 1, true);
            } else {
                cellLayout.setGridSize(1, mNewHotseatSize, true);
            }
        }
    }

    /**
     * Shows the panel only when it exists and already holds icons.
     */
    public void showFloatingIconsPanel() {
        FloatingIconsPanel panel = mLauncher.getFloatingIconsPanel();
        if (panel != null && panel.hasIcons()) {
            mLauncher.showFloatingIconsPanel();
        }
    }

    public boolean hasSelectedIcons() {
        return mSelectedIcons.size() > 0;
    }

    public boolean hasSelectedMoreIcons() {
        return mSelectedIcons.size() > 1;
    }

    /**
     * change the position of gatherIcon's contained views.
     *
     * @param vacantCells
     * @param screenId current select screenId
     * @param cellLayout can drop cell layout, if null, don't drop icon int workspace
     */
    public void changeViewsPosition(List<GridCell> vacantCells, long screenId, CellLayout cellLayout) {
        // List order decides placement: with 5 selected and 3 vacant cells, indices 0 to 2 go to
        // cells 0 to 2 in order and indices 3 and 4 are handled after the loop.
        mCanDropCnt = vacantCells == null ? 0 : vacantCells.size();

        // can't drop
        if (mCanDropCnt > size()) {
            // With more vacant cells than icons the method returns here, before any announcement
            // or placement.
            return;
        }

        // Announces the partial or the full drop, with screen id 0 when there is no target layout.
        sendAccessibilityEvent(size() - mCanDropCnt, cellLayout == null
                ? 0L : mLauncher.getWorkspace().getScreenIdByCellLayout(cellLayout));

        for (int i = 0; i < mCanDropCnt; i++) {
            SelectedObject selectedObject = mSelectedIcons.get(i);
            if (selectedObject == null || selectedObject.iconView == null) {
                continue;
            }

            if (selectedObject.iconView.getVisibility() == View.VISIBLE) {
                // The original view is hidden before it is re-added in the cell.
                selectedObject.iconView.setVisibility(View.INVISIBLE);
            }

            GridCell vacantCell = vacantCells.get(i);
            Logger.info(TAG, String.format(Locale.ENGLISH, " changeViewsPosition add icon to workspace title "
                    + ": %s, vacantCell : %s", selectedObject.iconView.getText(), vacantCell));
            if (cellLayout != null) {
                addSelectedIconToWorkspace(selectedObject, screenId, cellLayout, vacantCell.getCellX(),
                        vacantCell.getCellY());
            }
        }

        // In multi-choice mode leftovers are sent back; otherwise indices mCanDropCnt up to size
        // are moved into the floating panel.
        if (mLauncher.isMultiChoiceMode()) {
            revertCanNotDropIcons(vacantCells);
        } else {
            addIconsToFloatingPanel(mCanDropCnt, size());
        }
    }

    /**
     * A partial drop announces the placed count, the screen and the leftover count; a full drop
     * uses the plural string for the whole selection.
     */
    private void sendAccessibilityEvent(int canNotDropCnt, long screenId) {
        if (canNotDropCnt > 0) {
            Utilities.sendAccessibilityEvent(
                    String.format(Locale.ROOT, mLauncher.getString(R.string.accessibility_multi_drop_on_screen_float),
                            mCanDropCnt, screenId, canNotDropCnt));
        } else {
            Utilities.sendAccessibilityEvent(mLauncher.getResources().getQuantityString(R.plurals.dropped_on_screen,
                    size(), size()));
        }
    }

    /**
     * Each leftover icon returns to its own cell when that cell was not taken by this drop; the
     * ones that cannot go back are handed to the workspace as one batch. When nothing fit at all,
     * the out-of-space message is shown.
     */
    private void revertCanNotDropIcons(List<GridCell> vacantCells) {
        int size = size();
        if (mCanDropCnt < size && mCanDropCnt >= 0) {
            List<ShortcutInfo> notDropedShortcuts = new ArrayList<ShortcutInfo>(16);
            for (int i = mCanDropCnt; i < size; ++i) {
                SelectedObject obj = mSelectedIcons.get(i);

                CellLayout targetCellLayout = mLauncher.getWorkspace()
                        .getParentCellLayoutForView(obj.getShortcutInfo());
                if (targetCellLayout != null) {
                    if (checkCellAndAddSelectedIcon(vacantCells, obj, targetCellLayout)) {
                        continue;
                    }
                } else {
                    Logger.info(TAG, String.format(Locale.ENGLISH, "revertCanNotDropIcons targetCellLayout == null, "
                            + "obj = %s", obj.getShortcutInfo()));
                }
                notDropedShortcuts.add(obj.getShortcutInfo());
            }
            if (!notDropedShortcuts.isEmpty()) {
                mLauncher.getWorkspace().addedAppsShortcutInfoOnWorkSpace(notDropedShortcuts, false);
            }
            if (mCanDropCnt == 0) {
                mLauncher.showOutOfSpaceMessage();
            }
        }
    }

    /**
     * Puts an icon back at its recorded cell, passing its container as the screen id, unless that
     * cell is one of the vacant cells just filled; returns true only when the add succeeds.
     */
    private boolean checkCellAndAddSelectedIcon(List<GridCell> vacantCells, SelectedObject obj,
            CellLayout targetCellLayout) {
        ItemInfo itemInfo = obj.getShortcutInfo();
        boolean checkCellExist = checkCellExist(vacantCells, itemInfo.getCellX(), itemInfo.getCellY());
        if (!checkCellExist) {
            if (addSelectedIconToWorkspace(obj, itemInfo.getContainer(), targetCellLayout,
                    itemInfo.getCellX(), itemInfo.getCellY())) {
                return true;
            } else {
                Logger.info(TAG, String.format(Locale.ENGLISH,
                        "checkCellAndAddSelectedIcon failed, obj = %s", itemInfo));
            }
        } else {
            Logger.info(TAG, String.format(Locale.ENGLISH, "checkCellAndAddSelectedIcon checkCellExist false, "
                    + "cellX = %d, cellY = %d, obj = %s", itemInfo.getCellX(), itemInfo.getCellY(), itemInfo));
        }
        return false;
    }



    /**
     * A null list counts as a match, so with no vacancies every leftover icon goes to the batch
     * list in revertCanNotDropIcons.
     */
    private boolean checkCellExist(List<GridCell> vacantCells, int cellX, int cellY) {
        if (vacantCells == null) {
            Logger.warn(TAG, "checkCellExist vacantCells is null");
            return true;
        }

        int size = vacantCells.size();
        for (int i = 0; i < size; ++i) {
            GridCell vacantCell = vacantCells.get(i);
            if (cellX == vacantCell.getCellX() && cellY == vacantCell.getCellY()) {
                return true;
            }
        }
        return false;
    }

    public void addIconsToFloatingPanel(int from, int to) {
        int size = size();
        // Requires 0 <= from < to <= size: from 3 to 5 with 5 selected adds indices 3 and 4; an
        // empty range or out-of-range bounds does nothing.
        if (from >= to || from < 0 || from >= size || to < 0 || to > size) {
            return;
        }

        FloatingIconsPanel iconsPanel = mLauncher.getFloatingIconsPanel();
        if (iconsPanel == null) {
            return;
        }
        // Layout transitions are reset for the batch of additions and set again once all icons are
        // in.
        iconsPanel.resetLayoutTransition();
        int iconsCnt = iconsPanel.getIconsCnt();
        int index = 0;
        // An empty panel is turned to page 0 and addIcon gets index -1; a panel that already holds
        // icons gets index 0.
        if (iconsCnt <= 0) {
            iconsPanel.setCurrentPage(0);
            index = -1;
        }
        for (int i = from; i < to; ++i) {
            iconsPanel.addIcon(mSelectedIcons.get(i), index);
        }
        iconsPanel.setLayoutTransition();
    }

    /**
     * add the view to the given cell of the workspace and update its position in the database.
     *
     * @param view the icon view
     * @param screenId
     * @param cellLayout
     * @param cellX
     * @param cellY
     * @return whether add success
     */
    public boolean addSelectedIconToWorkspace(View view, long screenId, CellLayout cellLayout, int cellX, int cellY) {
        // A null view returns false before anything is changed.
        if (view == null) {
            return false;
        }

        Workspace workspace = mLauncher.getWorkspace();
        // The launcher becomes the click and long-click listener again, as the view may come from
        // a folder or the panel.
        view.setOnClickListener(mLauncher);
        view.setOnLongClickListener(mLauncher);

        // Dropping on the plus screen creates a real screen now, or, while the pages scroll, marks
        // the layout so the screen is added after the scroll.
        if (cellLayout instanceof WorkspaceCellLayout && ((WorkspaceCellLayout) cellLayout).isPlusScreen()) {
            if (!workspace.isPageMoving()) {
                workspace.addNewScreenByPlusScreen(cellLayout);
                mLauncher.getQuickNaviView().invalidate();
            } else {
                // add the screen once the page scroll has finished
                workspace.setDropToLayout(cellLayout);
                workspace.setNeedAddScreenAfterScroll(true);
            }
        }

        // The real screen id is read after any plus-screen conversion, so it reflects the layout
        // the view joins.
        long realScreenId = workspace.getScreenIdByCellLayout(cellLayout);

        boolean success = workspace.addSingleCellToScreen(view, new GridCellIndex(screenId, realScreenId, cellX, cellY),
                false);
        if (success) {
            CellLayout.LayoutParams lp = null;
            if (view.getLayoutParams() instanceof CellLayout.LayoutParams) {
                lp = (CellLayout.LayoutParams) view.getLayoutParams();
            }

            if (lp != null) {
                // The temporary cell coordinates are synced to the final cell and marked unused.
                lp.useTmpCoords = false;
                lp.tmpCellX = lp.cellX;
                lp.tmpCellY = lp.cellY;
            }
            // The view id is derived from the screen ids and the cell, and the item's new cell is
            // written to the database.
            view.setId(ViewUtils.getCellLayoutChildId(screenId, realScreenId, cellX, cellY));

            if (view.getTag() instanceof ItemInfo) {
                ItemInfo itemInfo = (ItemInfo) view.getTag();
                ModelWriter.updateItemInDatabase(mLauncher, itemInfo, new GridCell(screenId, realScreenId, cellX,
                        cellY));
            }
        }
        return success;
    }

    public boolean addSelectedIconToWorkspace(SelectedObject obj, long screenId, CellLayout cellLayout,
            int cellX, int cellY) {
        // items from a folder are added through a newly created shortcut view
        if (obj.getDragSource() instanceof Folder) {
            // Folder items reuse the view made in initViewAndInfo, or get one created now. If none
            // can be made, iconView becomes null and the View overload returns false.
            if (obj.getNewIconView() == null &&
                    obj.iconView.getTag() instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) obj.iconView.getTag();
                View iconView = mLauncher.createShortcut(info);

                if (iconView instanceof BubbleTextView) {
                    obj.setNewIconView((BubbleTextView) iconView);
                }
            }
            obj.iconView = obj.getNewIconView();
        }

        // the icon now belongs to the workspace
        obj.setDragSource(mLauncher.getWorkspace());
        return addSelectedIconToWorkspace(obj.iconView, screenId, cellLayout, cellX, cellY);
    }

    /**
     * Returns whether the floating panel still had icons. While an animation runs and animate is
     * true it returns true at once without exiting.
     */
    public boolean exit(boolean animate) {
        if (mIsAnimating && animate) {
            Logger.warn(TAG, "wait exit floatingIconsPanle state after end");
            return true;
        }

        onExit(animate);
        FloatingIconsPanel panel = mLauncher.getFloatingIconsPanel();
        boolean result = false;
        if (panel != null) {
            result = panel.hasIcons();
            // The panel's exit and indicator hiding are posted to the UI thread, so they run after
            // this method returns.
            mLauncher.runOnUiThread(() -> {
                    panel.onExit(animate);
                    panel.hideScrollingIndicatorWhenNeeded();
            });
        }

        if (!animate) {
            // Only an instant exit recomputes the mode right away; an animated one leaves that to
            // the return set's end callback.
            mIsInMutilSelectMode = (panel != null && panel.hasIcons()) || hasSelectedIcons();
        }
        mTopDragView = null;
        return result;
    }

    private void onExit(boolean animate) {
        // During a drag the selected icons are reverted and the state is reset after the revert
        // animation, or at once when not animating; outside a drag, the state is reset only when
        // the workspace is not in edit mode.
        if (mLauncher.getDragController().isDragging()) {
            AnimatorSet animatorSet = revert(this, animate);
            if (animatorSet != null && animate) {
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resetStatus();
                    }
                });
                animatorSet.start();
            } else {
                resetStatus();
            }
        } else if (mLauncher.getWorkspace().getState() != GridPagedWorkspace.State.EDIT_MODE) {
            resetStatus();
        }
    }

    public void handleMoveEvent(int x, int y) {
        // One shared Point is handed to every task, so all drag views end on the same spot and
        // differ only in when they get there.
        Point point = new Point(x + mDragViewOffsetX, y + mDragViewOffsetY);
        int size = mDragViews.size();
        View workspace = mLauncher.getWorkspace();
        // each drag view follows the point with a growing delay
        for (int i = 1; i <= size; i++) {
            AnimatorEntity entity = mDragViews.get(i - 1);
            workspace.postDelayed(new DrawDragViewTask(entity, point, mLauncher), i * (long) DRAG_ITEM_INTERVAL_TIME);
        }
    }

    /**
     * SelectInfo Object.
     */
    public static class SelectedObject {
        /**
         * Public and mutable: replaced by a new shortcut view when a folder item is placed, and by
         * the re-read view when an icon is reverted to the desktop.
         */
        public BubbleTextView iconView;

        /**
         * Drag item type from DeleteDropTarget; stays 0 when the tag is not a ShortcutInfo.
         */
        private int mDragItemType;

        private ShortcutInfo mShortcutInfo;

        /**
         * Folder icon holding this item, found by looking at the folder's cell on its screen; null
         * for non-folder items or when that lookup fails.
         */
        private FolderIcon mParentFolderIcon;

        /**
         * Separate view for a folder item, created up front so it can be added to the workspace in
         * place of the folder's own view.
         */
        private BubbleTextView mNewIconView;

        private DragSource mDragSource;

        private FloatingView mFloatView;

        /**
         * Float view size, measured once at construction and used for every from and to rect.
         */
        private int mFloatViewWidth;

        private int mFloatViewHeight;

        public SelectedObject(Launcher launcher, BubbleTextView iconView, DragSource source) {
            this.iconView = iconView;
            mDragSource = source;

            // Index 1 of TextView's compound drawables is the top one. Its bitmap is used directly
            // when it is a BitmapDrawable, otherwise the drawable is drawn into a bitmap of the
            // icon size.
            Drawable drawable = iconView.getCompoundDrawables()[1];
            Bitmap bitmap = null;
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }

            if (bitmap == null) {
                bitmap = Utilities.drawableToBitmap(drawable, launcher, this.iconView.getIconSize(),
                        this.iconView.getIconSize());
            }

            DragParam param = new DragParam();
            // The float view gets registration and layout origin 0 and initial scale 1, so its
            // measured size matches the bitmap.
            param.setBitmap(bitmap).setRegistrationX(0).setRegistrationY(0).setLayoutLeft(0).setLayoutTop(0)
                    .setInitScale(1.0f);
            mFloatView = new FloatingView(launcher, param);
            mFloatViewWidth = mFloatView.getMeasuredWidth();
            mFloatViewHeight = mFloatView.getMeasuredHeight();
            initViewAndInfo(launcher, iconView);
        }

        /**
         * Fills the ShortcutInfo and drag type; items with a negative container stop there, so
         * they have no parent folder icon and no new view.
         */
        private void initViewAndInfo(Launcher launcher, BubbleTextView iconView) {
            if (launcher == null || iconView == null) {
                return;
            }

            Object tag = iconView.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                if (info instanceof ShortcutInfo) {
                    mShortcutInfo = (ShortcutInfo) info;
                    mDragItemType = DeleteDropTarget.getDragItemType(mShortcutInfo);
                }

                long containerId = info.getContainer();

                if (containerId < 0) {
                    return;
                }

                // A missing folder info stops the search and only logs, so the object stays
                // without a parent folder icon.
                ItemInfo folder = launcher.getFolder(containerId);
                if (folder == null) {
                    Logger.warn(TAG, String.format(Locale.ENGLISH,
                            "SelectedObject init. the icon's parent folder info is null,the icon is %s",
                            iconView.getText()));
                    return;
                }

                if (launcher.getWorkspace() != null) {
                    CellLayout layout = launcher.getWorkspace().getScreenById(folder.getScreenId());
                    if (layout != null) {
                        View v = layout.getChildAt(folder.getCellX(), folder.getCellY());
                        if (v instanceof FolderIcon) {
                            mParentFolderIcon = (FolderIcon) v;
                        }
                    }
                }

                if (info instanceof ShortcutInfo) {
                    View itemView = launcher.createShortcut((ShortcutInfo) info);
                    if (itemView instanceof BubbleTextView) {
                        setNewIconView((BubbleTextView) itemView);
                    }
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            // Two objects are equal when they share the same icon view; otherwise Object's
            // identity equality applies.
            if (this == o) {
                return true;
            }

            if (!(o instanceof SelectedObject)) {
                return false;
            }

            if (((SelectedObject) o).iconView == iconView) {
                return true;
            }

            return super.equals(o);
        }

        @Override
        public int hashCode() {
            // The hash comes from the icon view's string form, so objects equal through a shared
            // view hash alike.
            String codeStr = "" + iconView;
            return codeStr.hashCode();
        }

        /**
         * A null drawable clears the icon's selected label.
         */
        public void setSelectedStatus(Drawable drawable) {
            iconView.setSelectedLabel(drawable);
            iconView.invalidate();
        }

        public int getDragItemType() {
            return mDragItemType;
        }

        public DragSource getDragSource() {
            return mDragSource;
        }

        public FloatingView getFloatView() {
            return mFloatView;
        }

        public int getFloatViewHeight() {
            return mFloatViewHeight;
        }

        public int getFloatViewWidth() {
            return mFloatViewWidth;
        }

        public BubbleTextView getNewIconView() {
            return mNewIconView;
        }

        public FolderIcon getParentFolderIcon() {
            return mParentFolderIcon;
        }

        public ShortcutInfo getShortcutInfo() {
            return mShortcutInfo;
        }

        public void setDragSource(DragSource dragSource) {
            this.mDragSource = dragSource;
        }

        public void setNewIconView(BubbleTextView view) {
            mNewIconView = view;
        }
    }

    /**
     * Result of getFromRectForGatherIcons: start scale and start location, set through chained
     * setters.
     */
    private static class GatherIconParam {
        private float mDropViewScale;

        private int mLocationX;

        private int mLocationY;

        private GatherIconParam setDropViewScale(float dropViewScale) {
            mDropViewScale = dropViewScale;
            return this;
        }

        private GatherIconParam setLocationX(int locationX) {
            mLocationX = locationX;
            return this;
        }

        private GatherIconParam setLocationY(int locationY) {
            mLocationY = locationY;
            return this;
        }
    }

    /**
     * DragView that always reports that it has been drawn.
     */
    public static class FloatingView extends DragView {
        /**
         * Besides the constructor, it only forces hasDrawn to report true.
         */
        public FloatingView(Launcher launcher, DragParam param) {
            super(launcher, param);
        }

        @Override
        public boolean hasDrawn() {
            return true;
        }
    }

    /**
     * Posted with a delay by handleMoveEvent; stores the new position on an entity and invalidates
     * the drag layer so it redraws there.
     */
    static class DrawDragViewTask implements Runnable {
        AnimatorEntity mEntity;

        Point mPoint;

        Launcher mLauncher;

        DrawDragViewTask(AnimatorEntity entity, Point point, Launcher launcher) {
            mEntity = entity;
            mPoint = point;
            mLauncher = launcher;
        }

        @Override
        public void run() {
            mEntity.mDropViewPos = mPoint;
            mLauncher.getDragLayer().invalidate();
        }
    }

    /**
     * revert mutil selected icons.
     *
     * @param object the caller; if it is a FloatingIconsPanel, the panel's icons are reverted, otherwise the selected
     *               icons
     * @param animate if true, there will be animation effect.
     * @return AnimatorSet if animate.
     */
    public AnimatorSet revert(Object object, boolean animate) {
        // A FloatingIconsPanel caller reverts the panel's objects; any other caller reverts
        // mSelectedIcons.
        boolean isCalledByPanel = object instanceof FloatingIconsPanel;
        FloatingIconsPanel panel = isCalledByPanel ? mLauncher.getFloatingIconsPanel() : null;
        // The copy lets the source list be cleared at the end while the loop works through all
        // items.
        List<SelectedObject> selectedObjList = new ArrayList<>(INITIAL_CAPACITY);
        List<SelectedObject> selectedObjects = isCalledByPanel
                ? panel != null ? panel.getSelectedObjects() : null : mSelectedIcons;
        if (selectedObjects != null) {
            selectedObjList.addAll(selectedObjects);
        }

        Workspace workspace = mLauncher.getWorkspace();
        DragLayer dragLayer = mLauncher.getDragLayer();
        AnimatorSet animSet = animate ? new AnimatorSet() : null;
        int size = selectedObjList.size();
        mLastIndex = 0;
        for (int i = 0; i < size; ++i) {
            AnimationItem item = new AnimationItem(animate, selectedObjList, workspace, dragLayer, i);
            item.setIsCalledByPanel(isCalledByPanel);
            item.setPanel(panel);
            Rect finalRect = getRect(item);

            Animator animator = null;
            // A negative container means a desktop or dock item, handled by
            // getNoContainerAnimator; a folder item with its folder icon goes back toward that
            // folder; a folder item without one only logs and gets no animator.
            if (item.mInfo.getContainer() < 0) {
                animator = getNoContainerAnimator(item, finalRect, panel);
                // A skipped item gets no panel listener and no visibility change; it was already
                // placed elsewhere or got no animator.
                if (item.mIsContinue) {
                    continue;
                }
            } else if (item.mSelectObj.getParentFolderIcon() != null) {
                animator = getAnimatorWithParentFolder(item, finalRect, panel);
                if (item.mIsContinue) {
                    continue;
                }
            } else {
                Logger.warn(TAG, String.format(Locale.ENGLISH, "revert : the icon was from Folder but the parent "
                        + "FolderIcon is null,the icon is %s", item.mSelectObj.iconView.getText()));
            }

            // The panel loses each icon when that icon's animation starts.
            addPanelListener(animator, panel, item);

            if (animate && animSet != null) {
                animSet.playTogether(animator);
            } else {
                // Without animation the icon view is simply made visible at once.
                item.mSelectObj.iconView.setVisibility(View.VISIBLE);
            }
        }

        // The source list is emptied whether it was the panel's list or mSelectedIcons.
        if (selectedObjects != null) {
            selectedObjects.clear();
        }
        return animSet;
    }

    /**
     * Does nothing for a null animator; otherwise removes the icon from the panel as its animation
     * starts.
     */
    private void addPanelListener(Animator animator, final FloatingIconsPanel panel,
            final AnimationItem animationItem) {
        if (animator == null || animationItem == null) {
            return;
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (panel != null && animationItem.mSelectObj != null && animationItem.mSelectObj.iconView != null) {
                    panel.removeIcon(animationItem.mSelectObj.iconView);
                }
            }
        });
    }

    /**
     * The start rect is the icon's spot in the panel for a panel caller, else the top drag view's
     * rect; null when not animating or when neither source exists.
     */
    private Rect getRect(AnimationItem item) {
        if (!item.mIsAnimate) {
            return null;
        }
        Rect finalRect = null;
        if (item.mIsCalledByPanel && item.mPanel != null) {
            int[] loc = item.mPanel.getIconCoordRelativeToDragLayer(item.mSelectObj.iconView);
            finalRect = new Rect(loc[0], loc[1], loc[0] + item.mSelectObj.getFloatViewWidth(),
                    loc[1] + item.mSelectObj.getFloatViewHeight());
        } else if (mTopDragView != null) {
            finalRect = new Rect();
            item.mDragLayer.getDescendantRectRelativeToSelf(mTopDragView, finalRect);
        }
        return finalRect;
    }

    private Animator getNoContainerAnimator(AnimationItem item, Rect finalRect, FloatingIconsPanel panel) {

        // Uses the screen id captured when the AnimationItem was built.
        CellLayout cellLayout = item.mWorkspace.getScreenById(item.mScreenId);
        int layoutPosition = 0;
        boolean isAdded = false;

        if (cellLayout == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "revert : layout is null screen = %d, pageCnt = %d", item.mScreenId,
                    item.mWorkspace.getNormalScreenCount()));
        } else if (cellLayout.getChildAt(item.mInfo.getCellX(), item.mInfo.getCellY()) == null) {
            // the original cell is free, put the icon back there
            isAdded = addSelectedIconToWorkspace(item.mSelectObj.iconView, item.mInfo.getContainer(), cellLayout,
                    item.mInfo.getCellX(), item.mInfo.getCellY());
        }

        // When the original cell is taken or missing, the icon leaves the panel and goes wherever
        // addAppToDesktop puts it. If that fails too, its screen id becomes -1, a shortcut is put
        // into or made into a folder, and the item is skipped.
        if (!isAdded) {
            checkToRemoveIcon(panel, item);
            if (!item.mWorkspace.addAppToDesktop(item.mInfo, false, "getNoContainerAnimator")) {
                item.mInfo.setScreenId(-1);
                if (item.mInfo instanceof ShortcutInfo) {
                    item.mWorkspace.addToOrCreateFolder((ShortcutInfo) item.mInfo);
                }
                item.setIsContinue(true);
                return null;
            }
            // get new View with refresh position
            View view = item.mWorkspace.getScreenById(item.mInfo.getScreenId()).getChildAt(item.mInfo.getCellX(),
                    item.mInfo.getCellY());
            if (view instanceof BubbleTextView) {
                item.mSelectObj.iconView = (BubbleTextView) view;
            }
            // Layout position 0 is passed for an icon put back in its own cell and 1 for one
            // placed by addAppToDesktop.
            layoutPosition = 1;
        }
        if (item.mIsAnimate) {
            Animator animator = getAnimator(item, finalRect, layoutPosition);
            if (animator == null) {
                item.setIsContinue(true);
                return null;
            }
            // Staggered like the return animation: 80 per revert index.
            animator.setStartDelay(item.mIndex * 80L);
            return animator;
        }
        return null;
    }

    private void checkToRemoveIcon(FloatingIconsPanel panel, AnimationItem item) {
        if (panel != null && item != null && item.mSelectObj != null && item.mSelectObj.iconView != null) {
            panel.removeIcon(item.mSelectObj.iconView);
        }
    }

    private Animator getAnimator(AnimationItem item, Rect finalRect, int layoutPosition) {
        // Alpha is reset to 1 so the float view is fully visible for the flight.
        item.mSelectObj.getFloatView().setAlpha(1.0f);

        return item.mDragLayer.animateViewIntoPosition(item.mSelectObj.getFloatView(), item.mSelectObj.iconView,
                GATHER_ANIMATION_DURATION, null, null, finalRect, false, layoutPosition, false);

    }

    private Animator getAnimatorWithParentFolder(AnimationItem item, Rect finalRect, FloatingIconsPanel panel) {
        Animator animator = null;
        // A folder icon whose tag is not a FolderInfo gives a null animator without marking the
        // item skipped.
        if (!(item.mSelectObj.getParentFolderIcon().getTag() instanceof FolderInfo)) {
            return null;
        }
        FolderInfo folderInfo = (FolderInfo) item.mSelectObj.getParentFolderIcon().getTag();

        // the folder is gone or full, put the icon on the desktop
        if (mLauncher.getFolder(folderInfo.mId) == null || item.mSelectObj.getParentFolderIcon().mFolder
                .isFull()) {
            checkToRemoveIcon(panel, item);
            if (!item.mWorkspace.addAppToDesktop(item.mInfo, false, "getAnimatorWithParentFolder")) {
                item.mInfo.setScreenId(-1);
                if (item.mInfo instanceof ShortcutInfo) {
                    item.mWorkspace.addToOrCreateFolder((ShortcutInfo) item.mInfo);
                }
                item.setIsContinue(true);
                return null;
            }
            // get new View with refresh position
            View view = item.mWorkspace.getScreenById(item.mInfo.getScreenId()).getChildAt(item.mInfo.getCellX(),
                    item.mInfo.getCellY());
            if (view instanceof BubbleTextView) {
                item.mSelectObj.iconView = (BubbleTextView) view;
            }
            if (item.mIsAnimate) {
                animator = item.mDragLayer.animateViewIntoPosition(item.mSelectObj.getFloatView(),
                        item.mSelectObj.iconView, GATHER_ANIMATION_DURATION, null, null, finalRect, false, (-1),
                        false);
                if (animator == null) {
                    item.setIsContinue(true);
                    return animator;
                }
                animator.setStartDelay(item.mIndex * 80L);
            }
        } else if (item.mInfo instanceof ShortcutInfo) {
            // Otherwise a shortcut flies back into the folder and is added to the folder info.
            animator = getAnimatorForShortcutInfo(item, finalRect, null);
            updateFolderInfo(animator, item, folderInfo);
        }
        return animator;
    }

    private void updateFolderInfo(Animator animator, final AnimationItem item, final FolderInfo folderInfo) {
        if (item == null || folderInfo == null || !(item.mInfo instanceof ShortcutInfo)) {
            return;
        }
        final ShortcutInfo shortcutInfo = (ShortcutInfo) item.mInfo;
        // A card folder gets the item only when the animation ends; a normal folder, or a card
        // folder with no animator, gets it at once.
        if (animator != null && item.mSelectObj.getParentFolderIcon() instanceof CardFolder) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // for card folders the item is added once the animation has ended
                    folderInfo.add(shortcutInfo);
                }
            });
        } else {
            folderInfo.add(shortcutInfo);
        }
    }

    private Animator getAnimatorForShortcutInfo(AnimationItem item, Rect finalRect, Animator animator) {
        Animator result = animator;
        if (item.mIsAnimate) {
            AnimatorEntity entity = new AnimatorEntity();
            entity.mDropView = item.mSelectObj.getFloatView();
            entity.mDropView.setAlpha(1.0f);
            // The entity starts at the float view's current X scale.
            entity.mDropViewScale = item.mSelectObj.getFloatView().getScaleX();
            Rect toRect = new Rect();

            if (item.mSelectObj.getParentFolderIcon() instanceof CardFolder) {
                CardFolder cardFolder = (CardFolder) item.mSelectObj.getParentFolderIcon();
                if (cardFolder.getCardFolderCalculator() == null) {
                    // Without a calculator the passed animator, here always null, is returned and
                    // the item has no flight.
                    return result;
                }

                // Scale from the float view to a card-folder icon: an icon size of 96 at an edit
                // scale of 1.0 over a preview size of 128 gives 0.75.
                Float iconScale = (float) ((int) (cardFolder.getCardFolderCalculator().getCardFolderIconSizeNotEdge()
                        * CardFolderUtils.getScaleIfEdit(mLauncher)))
                        / (float) FolderIcon.calculatePreviewSizeNotEdge(mLauncher);

                updataCardFolderBackRect(cardFolder, iconScale, entity, toRect, item);
                result = item.mDragLayer.animateView(entity, finalRect, toRect, 1.0F, iconScale,
                        GATHER_ANIMATION_DURATION, null, null, null, null, false, false, false);

            } else { // folderInfo
                // A normal folder's target is its preview background, and the view shrinks from
                // 0.2 to 0.3 of its size on the way.
                item.mDragLayer.getDescendantRectRelativeToSelf(item.mSelectObj.getParentFolderIcon()
                        .getPreviewBackground(), toRect, 0);
                result = item.mDragLayer.animateView(entity, finalRect, toRect, FOLDER_IN_FLOAT_PANEL_CONTENT_SCALE,
                        FOLDER_IN_FLOAT_PANEL_FINAL_SCALE, GATHER_ANIMATION_DURATION, null, null, null, null,
                        false, false, false);
            }
            // Staggered by 80 per revert index.
            result.setStartDelay(item.mIndex * 80L);
        }
        return result;
    }

    /**
     * Places toRect on the card-folder slot this item will take: it starts at the first child
     * cell's screen location, then moves by whole cells across and down.
     */
    private void updataCardFolderBackRect(CardFolder cardFolder, float iconScale, AnimatorEntity entity,
            Rect toRect, AnimationItem item) {
        if (cardFolder.getCurrentEditContent() == null ||
                cardFolder.getCurrentEditContent().getShortcutsAndWidgets() == null) {
            return;
        }

        // update the BackRect
        ShortcutAndWidgetContainer container = cardFolder.getCurrentEditContent().getShortcutsAndWidgets();
        if (!(container.getChildAt(0, 0) instanceof BubbleTextView)) {
            return;
        }

        BubbleTextView first = (BubbleTextView) container.getChildAt(0, 0);
        int[] pos = new int[2];
        first.getLocationOnScreen(pos);

        if (entity.mDropView == null) {
            return;
        }
        // Half the size lost to scaling: a 100 px drop view at scale 0.75 gives 12.5, so the rect
        // moves up and left by that before the padding is added.
        float marginTB = entity.mDropView.getMeasuredHeight() * (1.0F - iconScale) / 2.0F;
        pos[0] = (int) (pos[0] - marginTB + first.getPaddingLeft());
        pos[1] = (int) (pos[1] - marginTB + first.getPaddingTop());
        toRect.set(pos[0], pos[1], pos[0] + first.getWidth(), pos[1] + first.getHeight());

        if (cardFolder.getFolderInfo() == null ||
                cardFolder.getCardFolderCalculator() == null) {
            return;
        }

        List<ShortcutInfo> list = cardFolder.getFolderInfo().getFolderShortcutList();
        // A new card folder starts a new run, so the first item of each run counts from 0 within
        // it.
        if (this.mLastCardFolder != cardFolder) {
            mLastIndex = item.mIndex;
        }

        // target cell index after the folder's current items
        int folderListNum = list.size() + item.mIndex + 1 - mLastIndex;
        int folderCount = cardFolder.getCardFolderItemCount();
        int addY = (int) (cardFolder.getCardFolderCalculator().getCardFolderCellHeight()
                * CardFolderUtils.getScaleIfEdit(mLauncher));
        int addX = (int) (cardFolder.getCardFolderCalculator().getCardFolderCellWidth()
                * CardFolderUtils.getScaleIfEdit(mLauncher));
        int maxCountX = cardFolder.getCardFolderCalculator().getCardFolderMaxCountX();
        if (folderListNum <= folderCount) {
            folderCount = folderListNum - 1;
        }
        // Right-to-left layouts move the column offset left, others right; the row offset below is
        // the same in both.
        if (RtlUtil.isRtl(mLauncher.getResources())) {
            toRect.set(toRect.left - (folderCount % maxCountX) * addX, toRect.top, toRect.right - (folderCount
                    % maxCountX) * addX, toRect.bottom);
        } else {
            toRect.set(toRect.left + (folderCount % maxCountX) * addX, toRect.top, toRect.right + (folderCount
                    % maxCountX) * addX, toRect.bottom);
        }

        toRect.set(toRect.left, toRect.top + (folderCount / maxCountX) * addY, toRect.right, toRect.bottom
                + (folderCount / maxCountX) * addY);
        mLastCardFolder = cardFolder;
    }

    @Override
    public void onPreHandleUpdatedTask(PackageUpdatedTask task) {
        FloatingIconsPanel panel = mLauncher.getFloatingIconsPanel();
        boolean isHasHandleInvisiblePanel = panel != null ? panel.hasIcons() : false;

        Logger.info(TAG, String.format(Locale.ROOT, "onPreHandleUpdatedTask : mIsInMutilSelectMode = %s, "
                        + "task =%s, isHasHandleInvisiblePanel =%s",
                mIsInMutilSelectMode, task.toString(), isHasHandleInvisiblePanel));

        // Nothing happens unless a session is active or the floating panel holds icons.
        if (!mIsInMutilSelectMode && !isHasHandleInvisiblePanel) {
            return;
        }

        // A running drag is cancelled; otherwise the selection exits without animation. The hat
        // status is reset in both cases.
        if (mLauncher.getDragController().isDragging()) {
            mLauncher.getDragController().cancelDrag();
        } else {
            exit(false);
        }
        mLauncher.resetHatStatus();
    }

    public boolean canDragMoveIcon() {
        return mIsCanDragMove;
    }

    public boolean canShowShakeTip() {
        return mIsCanShowShakeTip;
    }

    public boolean canStartDrawDragViews() {
        return mIsCanStartDrawDragViews;
    }

    public int getDragViewOffsetX() {
        return mDragViewOffsetX;
    }

    public int getDragViewOffsetY() {
        return mDragViewOffsetY;
    }

    /**
     * Returns the live list, not a copy, so a caller sees later additions and removals.
     */
    public List<AnimatorEntity> getDragViews() {
        return mDragViews;
    }

    public List<SelectedObject> getSelectedIconsForReporter() {
        return mSelectedIconsForReporter;
    }

    /**
     * Returns the live selection list, which animateToPosition and resetStatus clear.
     */
    public List<SelectedObject> getSelectedObjects() {
        return mSelectedIcons;
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public boolean isGatherAnimationEnd() {
        return mIsGatherAnimationEnd;
    }

    public boolean isInMutilSelectMode() {
        return mIsInMutilSelectMode;
    }

    public void setAnimating(boolean animating) {
        mIsAnimating = animating;
    }

    public void setCanShowShakeTip(boolean canShowShakeTip) {
        mIsCanShowShakeTip = canShowShakeTip;
    }

    public void setMutilSelectMode(boolean isInMutilSelectMode) {
        mIsInMutilSelectMode = isInMutilSelectMode;
    }

    /**
     * Per-item state for one revert step. mIsContinue tells the revert loop to skip the item after
     * a helper has placed it or found no animator.
     */
    private static class AnimationItem {
        private boolean mIsAnimate;

        private Workspace mWorkspace;

        private int mIndex;

        private DragLayer mDragLayer;

        private SelectedObject mSelectObj;

        private ItemInfo mInfo;

        /**
         * Snapshot of the item's screen id at construction, read by getNoContainerAnimator to find
         * the original layout.
         */
        private long mScreenId;

        private FloatingIconsPanel mPanel;

        private boolean mIsCalledByPanel;

        private boolean mIsContinue;

        AnimationItem(boolean animate, List<SelectedObject> selectedObjects, Workspace workspace,
                DragLayer dragLayer, int index) {
            mIsAnimate = animate;
            mWorkspace = workspace;
            mDragLayer = dragLayer;
            mIndex = index;
            // An out-of-range index leaves mSelectObj null; mInfo and mScreenId are filled only
            // when the view's tag is an ItemInfo.
            if (selectedObjects != null && index < selectedObjects.size()) {
                mSelectObj = selectedObjects.get(index);
            }
            if (mSelectObj != null && mSelectObj.iconView != null && mSelectObj.iconView.getTag() instanceof ItemInfo) {
                mInfo = (ItemInfo) mSelectObj.iconView.getTag();
                mScreenId = mInfo.getScreenId();
            }
        }

        public void setIsCalledByPanel(boolean isCalledByPanel) {
            mIsCalledByPanel = isCalledByPanel;
        }

        public void setIsContinue(boolean isContinue) {
            mIsContinue = isContinue;
        }

        public void setPanel(FloatingIconsPanel panel) {
            mPanel = panel;
        }
    }
}
