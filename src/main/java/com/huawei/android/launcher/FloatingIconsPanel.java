/*
 * Holds the icons lifted out of the workspace or folders during multi-select, in a single-page
 * scrolling panel whose only page is the cell layout taken in onFinishInflate; mSelectedObjects is
 * kept in the same order as that layout's icon children. Icons enter through addIcon, either
 * dropped onto the panel or passed in by callers, and leave through removeIcon. A click places one
 * icon into the open folder or a free workspace cell with a fly-in animation. A long press hands
 * every held icon to MutilSelectedIcons and drags them together. As a drop target the panel draws
 * a rounded outline while a drag is over it and moves an invisible placeholder to the hovered
 * slot. onExit reverts the icons and clears the list when that animation ends, with
 * mIsInvisibleAnimating refusing drops in the meantime.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.LayoutTransition;
import android.animation.LayoutTransition.TransitionListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.android.launcher.MutilSelectedIcons.SelectedObject;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * Floating panel holding the icons picked up in multi-select mode.
 */
public class FloatingIconsPanel extends PagedView
        implements View.OnClickListener, View.OnLongClickListener, DragSource, DropTarget {

    /**
     * Used both as the log tag and as the key for lockScreenOrientation and
     * unlockScreenOrientation, so the lock taken in addIcon is released under the same key in
     * removeIcon.
     */
    private static final String TAG = "FloatingIconsPanel";
    /**
     * it's the index of an error area, used when no area of the cell layout is entered.
     */
    private static final int INDEX_ERROR = -100;
    /**
     * Duration in milliseconds given to the add/remove LayoutTransition in setLayoutTransition.
     */
    private static final int DURATIOIN_LITTLE = 200;
    /**
     * outline drawn around the panel while a drag is over it.
     */
    protected RectF mOutlineRect;
    /**
     * the selected icons currently held by the panel.
     */
    private List<SelectedObject> mSelectedObjects = new ArrayList<SelectedObject>(32);
    /**
     * used in dispatchDraw() to draw the outline: its color, width, style.
     */
    private Paint mPaint = new Paint();
    /**
     * it represent the index of an entered area in the cell layout,
     * and if not in any formal area, it is INDEX_ERROR.
     */
    private int mIndexOfArea = INDEX_ERROR;
    /**
     * the layout holding the icon views of the panel.
     */
    private FloatingIconsCellLayout mCellLayout;
    /**
     * launcher object
     */
    protected Launcher mLauncher;

    /**
     * return back to this view when all icons animation end
     */
    private View mReturnBackView;
    /**
     * an invisible view that marks the insertion position of an entered icon.
     */
    private BubbleTextView mTmpIconView;
    /**
     *  indicator that mSelectedObjects is empty, but the "scrollable" icon panel is not become invisible yet.
     */
    private boolean mIsInvisibleAnimating;

    /**
     * Nothing that needs the child layout or the Launcher is set here, because the children are
     * only available once inflation finishes in onFinishInflate.
     */
    public FloatingIconsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a FloatingIconsCellLayout and the context must be a Launcher, or
        // these casts throw ClassCastException; every later method relies on both fields.
        mCellLayout = (FloatingIconsCellLayout) getChildAt(0);
        mLauncher = (Launcher) getContext();
        /**
         * the panel has no pages to load, so the empty implementation of
         * "loadAssociatedPages()" is used.
         */
        isDataReady = true;
        /**
         * do not fade adjacent screens, in order not to affect outline for dropping.
         */
        mFadeInAdjacentScreens = false;
        // Stroke-only anti-aliased paint, 5 px wide, used by dispatchDraw for the drag-over
        // outline.
        mPaint.setColor(mLauncher.getResources().getColor(R.color.bitmap_outline_color));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5.0f);
        // The placeholder carries the default icon so it measures like a real icon, but it stays
        // invisible and only reserves the slot where a dragged icon would land; onDragOver inserts
        // it, and onDrop and onDragExit take it out again.
        mTmpIconView = new BubbleTextView(mLauncher);
        BitmapDrawable iconDrawable = new BitmapDrawable(getResources(),
                IconCache.getInstace().getDefaultIcon(UserHandleCompat.myUserHandle()));
        mTmpIconView.setCompoundDrawables(null, iconDrawable, null, null);
        mTmpIconView.setLayoutParams(new CellLayout.LayoutParams(0, 0, 1, 1));
        mTmpIconView.setVisibility(INVISIBLE);
    }

    /**
     * prepare transition animation for adding or deleting an item when the user adjusts the position of an icon.
     */
    public void setLayoutTransition() {
        // An existing transition is reused, so only its duration and listeners change here.
        LayoutTransition lt = mCellLayout.getLayoutTransition();
        if (lt == null) {
            lt = new LayoutTransition();
        }
        lt.setDuration(DURATIOIN_LITTLE);
        mCellLayout.setLayoutTransition(lt);
        /**
         *  remove all transition listeners registered on the transition.
         */
        List<TransitionListener> listeners = lt.getTransitionListeners();
        // A null or empty listener list means there is nothing to remove.
        if (CollectionUtil.isListEmpty(listeners)) {
            return;
        }
        // Iterating over a copy means each removal does not change the list that the loop is
        // walking.
        for (TransitionListener l : new ArrayList<>(listeners)) {
            lt.removeTransitionListener(l);
        }
    }

    /**
     * set the transition to null, so no add and delete animation is played.
     */
    public void resetLayoutTransition() {
        // Without a transition, children are added and removed at once; onLongClick,
        // setupTransition and onExit use this before moves that must not animate.
        mCellLayout.setLayoutTransition(null);
    }

    @Override
    public void getVisiblePages(int[] range) {
        // Only page 0 is ever reported visible, because all icons live in the single cell layout
        // page.
        range[0] = 0;
        range[1] = 0;
    }

    @Override
    public int getRelativeChildOffset(int index) {
        return 0;
    }

    @Override
    public void syncPages() {
        // nothing need to do.
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
        // nothing need to do.
    }

    @Override
    protected void loadAssociatedPages(int page, boolean immediate) {
        // nothing need to do.
    }

    @Override
    public void scrollTo(int x, int y) {
        // Every scroll is routed to PagedView's three-argument scrollTo with its flag set to true.
        super.scrollTo(x, y, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /** {@inheritDoc} */
    @Override
    protected int getScaledMeasuredWidth(View child) {
        // Any child is treated as exactly as wide as the panel, whatever its own width or scale.
        return getMeasuredWidth();
    }

    /**
     * Return the icons count.
     *
     * @return The icons count
     */
    public int getIconsCnt() {
        // Counts selected objects; hasIcons counts layout children instead, which also include the
        // placeholder while it is inserted, so the two can differ during a drag.
        return mSelectedObjects.size();
    }

    /**
     *  check if has icons.
     *
     * @return true if has icons
     */
    public boolean hasIcons() {
        return mCellLayout.getChildCount() > 0;
    }

    /**
     * add a selected icon into this view group.
     *
     * @param so
     *            the icon wrapped into {@link SelectedObject}.
     * @param index
     *            the position to insert at, or a negative value to append.
     */
    public void addIcon(SelectedObject so, int index) {
        // Stops any running scroll so the icon is inserted against a settled page.
        mScroller.abortAnimation();
        // A folder icon is not moved itself; a new shortcut view is built from its ShortcutInfo
        // tag once, cached on the SelectedObject, and used as iconView from then on.
        if (so.getDragSource() instanceof Folder) {
            if (null == so.getNewIconView()) {
                View newIconView = mLauncher.createShortcut((ShortcutInfo) so.iconView.getTag());
                if (newIconView instanceof BubbleTextView) {
                    so.setNewIconView((BubbleTextView) newIconView);
                }
            }
            so.iconView = so.getNewIconView();
        }

        // From here on the panel is the icon's drag source and handles its clicks and long clicks.
        so.setDragSource(this);
        so.iconView.setOnClickListener(this);
        so.iconView.setOnLongClickListener(this);
        // Example: index 2 with four objects inserts at position 2, and the same index goes to the
        // cell layout below so list order and child order stay aligned; a negative index appends
        // to the list.
        if (index < 0) {
            mSelectedObjects.add(so);
        } else {
            mSelectedObjects.add(index, so);
        }
        // A view can have only one parent, and ViewGroup.addView throws IllegalStateException for
        // a view that is still attached, so it is detached from its old layout first.
        if (so.iconView.getParent() instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) so.iconView.getParent();
            if (null != vg) {
                vg.removeView(so.iconView);
            }
        }
        mCellLayout.addView(so.iconView, index);
        // On the first icon the cell layout is measured with EXACTLY specs, built by adding
        // MeasureSpec.EXACTLY to the drag layer width and to the widget customize container
        // height.
        if (1 == mSelectedObjects.size() && mLauncher.getWidgetCustomizeContainer() != null) {
            mCellLayout.measure(
                    mLauncher.getDragLayer().getMeasuredWidth() + MeasureSpec.EXACTLY,
                    mLauncher.getWidgetCustomizeContainer().getMeasuredHeight() + MeasureSpec.EXACTLY);
        }
        // only lock orientation when show floating panel.
        if (1 == mCellLayout.getChildCount()) {
            // Locks only when the first child arrives; removeIcon unlocks when the count returns
            // to 0.
            mLauncher.lockScreenOrientation(TAG);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // onDrop and onDragOver later read this view back through getLongClickedView.
        mLauncher.setLongClickedView(v);
        BubbleTextView btv = null;
        if (v instanceof BubbleTextView) {
            btv = (BubbleTextView) v;
            btv.cancelColorFilter();
        }
        MutilSelectedIcons mutilSelectedIcons = mLauncher.getMutilSelectedIcons();
        // While MutilSelectedIcons is animating, the long press is consumed but no drag starts.
        if (mutilSelectedIcons.isAnimating()) {
            return true;
        }
        if (null != btv) {
            SelectedObject selectedObj = null;
            // Finds the pressed icon's object by view equality and moves it to the front of the
            // list so it leads the group. A newly created object is never in the list, so remove
            // returns false and it is not added.
            for (SelectedObject so : mSelectedObjects) {
                if (so.iconView.equals(btv)) {
                    Logger.info(TAG, "onLongClick find current selected object in list");
                    selectedObj = so;
                    break;
                }
            }
            if (null == selectedObj) {
                selectedObj = new SelectedObject(mLauncher, btv, this);
            }
            if (mSelectedObjects.remove(selectedObj)) {
                mSelectedObjects.add(0, selectedObj);
            }
        }
        // References to every held object are appended to MutilSelectedIcons' list; the panel's
        // own list is not cleared here.
        mutilSelectedIcons.getSelectedObjects().addAll(mSelectedObjects);
        // The transition is dropped before the drag starts, so children that leave during the drag
        // move without add/remove animation.
        resetLayoutTransition();
        mLauncher.getWorkspace().beginDragShared(v, this);
        mLauncher.gatherPickedIcons();
        hideScrollingIndicatorWhenNeeded();
        mNextPage = -1;
        return true;
    }

    /**
     * remove {@link SelectedObject} according to icon view.
     *
     * @param iconView
     *            the view to remove.
     */
    private void removeSelectedObject(View iconView, int index) {
        // Fast path: the child index usually matches the list index. If the placeholder or another
        // child has shifted the layout, the object at that index holds a different view. Example:
        // the icon is child 3 but the placeholder sits at 1, so a full scan removes the first
        // object with the same view.
        if (index < mSelectedObjects.size() && mSelectedObjects.get(index).iconView == iconView) {
            mSelectedObjects.remove(index);
        } else {
            Iterator<SelectedObject> it = mSelectedObjects.iterator();
            while (it.hasNext()) {
                if (it.next().iconView == iconView) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * remove an icon from the view group which has been selected to float for good.
     *
     * @param iconView
     *            see #addIcon()
     */
    public void removeIcon(View iconView) {
        // Views that are not in the cell layout change nothing, but the orientation check below
        // still runs.
        int index = mCellLayout.indexOfChild(iconView);
        if (index >= 0) {
            removeSelectedObject(iconView, index);
            mCellLayout.removeView(iconView);
        }
        // when the child view count of the CellLayout is 0, unlock Screen Orientation.
        if (0 == mCellLayout.getChildCount()) {
            mLauncher.unlockScreenOrientation(TAG);
        }
    }

    /**
     * Return the position of the icon's float view relative to the drag layer.
     */
    public int[] getIconCoordRelativeToDragLayer(View child) {
        // Returns {0, 0} when the child is null or its child index falls outside the list.
        int[] loc = new int[2];
        if (null == child) {
            return loc;
        }
        int index = mCellLayout.indexOfChild(child);
        if (index >= mSelectedObjects.size() || index < 0) {
            Logger.err(TAG, " getIconCoordRelativeToDragLayer : index[" + index + "] is index crossing.");
            return loc;
        }

        int iconWith = mSelectedObjects.get(index).getFloatViewWidth();

        // Local offset of the float view inside the child: centred horizontally and just below the
        // top padding. Example: child width 120 and float view width 80 give x = 20, and y =
        // paddingTop.
        loc[0] += (child.getMeasuredWidth() - iconWith) / 2;
        loc[1] += child.getPaddingTop();
        // Converts the local point in place into drag layer coordinates.
        mLauncher.getDragLayer().getDescendantCoordRelativeToSelf(child, loc);
        return loc;
    }

    /**
     * put the icon to an apporiate cell and remove it from the FLoatingPanel when
     * it is clicked.
     *
     * @param v
     *            the {@link BubbleTextView} that is transfered.
     */
    @Override
    public void onClick(View v) {
        // Clicks are ignored in multi-choice mode, on views that are not BubbleTextView, and while
        // an uninstall is in progress.
        if (isOnclickStateNotVailed(v)) {
            return;
        }

        Workspace workspace = mLauncher.getWorkspace();
        // The target is the current workspace page unless a folder or the right-hand layout takes
        // over below.
        CellLayout cl = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        int index = mCellLayout.indexOfChild(v);
        if (index >= mSelectedObjects.size() || index < 0) {
            Logger.err(TAG, " onClick : index[" + index + "] is index crossing.");
            return;
        }
        SelectedObject so = mSelectedObjects.get(index);

        // check if there is free position
        boolean foundCellSpan = false;
        Folder openFolder = workspace.getOpenFolder();
        int[] cellXY = new int[2];
        // With an open folder in state 2, the icon goes there if the folder is not full. Otherwise
        // a free 1x1 cell is sought on the current page, then on the right-hand cell layout when
        // it exists and differs.
        if (null != openFolder && openFolder.getFolderState() == 2) {
            foundCellSpan = !openFolder.isFull();
        } else {
            foundCellSpan = cl.findCellForSpan(cellXY, 1, 1);
            Optional<CellLayout> rightCellLayout = workspace.getRightCellLayout();
            if (!foundCellSpan && rightCellLayout.isPresent() && rightCellLayout.get() != cl) {
                cl = rightCellLayout.get();
                foundCellSpan = cl.findCellForSpan(cellXY, 1, 1);
            }
        }
        // With no space, the icon stays in the panel and only a toast is shown.
        if (!foundCellSpan) {
            Logger.info(TAG, "can not find space,show outOfSpace Message");
            LauncherApplication.showToast(R.string.out_of_space_screen, Toast.LENGTH_SHORT);
            return;
        }

        // Read before removal, because removeIcon drops the SelectedObject and the index check in
        // getIconCoordRelativeToDragLayer would then return {0, 0}.
        int[] posInDragLayer = getIconCoordRelativeToDragLayer(v);
        // check the layout transiton.
        setupTransition();
        removeClickedView(v);
        View targetView = addViewToTargetPosition(v, openFolder, cl, cellXY).orElse(null);
        // An empty result ends the click here, after the icon has already left the panel.
        if (!(targetView instanceof View)) {
            return;
        }
        setupAnimator(so, posInDragLayer, (BubbleTextView) targetView);
        // Removing the last icon takes the launcher back to the view set through
        // setReturnBackView.
        if (0 == mSelectedObjects.size()) {
            returnBackToLastView();
        }
    }

    /**
     * The folder path returns the new shortcut view created inside the folder. The workspace path
     * adds the same view at cellXY of cl, with -100L as given, and returns it.
     */
    private Optional<BubbleTextView> addViewToTargetPosition(View targetView, Folder openFolder,
        CellLayout cl, int[] cellXY) {

        if (!(targetView instanceof BubbleTextView)) {
            return Optional.empty();
        }
        BubbleTextView btView = (BubbleTextView)targetView;
        // add the icon to an appoiprate cell
        if (null != openFolder && openFolder.getFolderState() == 2) {
            View newShortcut = addViewToCurrentFolder(btView, openFolder).orElse(null);
            if (null == newShortcut) {
                return Optional.empty();
            }
            btView = (BubbleTextView)newShortcut;
        } else {
            mLauncher.getMutilSelectedIcons().addSelectedIconToWorkspace(btView, -100L, cl,
                cellXY[0], cellXY[1]);
        }
        return Optional.of(btView);
    }

    private Optional<BubbleTextView> addViewToCurrentFolder(View targetView, Folder openFolder) {

        // Only views tagged with a ShortcutInfo can be put into the folder.
        Object targetTag = targetView.getTag();
        if (!(targetTag instanceof ShortcutInfo)) {
            return Optional.empty();
        }
        ShortcutInfo info = (ShortcutInfo)targetTag;

        // After the info is added, the folder shows the page given by its screen id and looks the
        // view up by that screen and cell. A null lookup is logged and reported as empty.
        openFolder.getInfo().add(info);
        openFolder.setCurrentPage((int) info.getScreenId());
        BubbleTextView newShortcut = openFolder
            .getIconAt((int) info.getScreenId(), info.getCellX(), info.getCellY());

        if (null == newShortcut) {
            Logger.warn(TAG,
                "onClick : add icon to folder failed.info = " + info + " " + info.getGridCell().getCellIndex());
            return Optional.empty();
        }
        return Optional.of(newShortcut);
    }

    private void setupAnimator(SelectedObject so, int[] posInDragLayer,
        BubbleTextView targetIcon) {
        // The animation starts from the float view's bounds at its panel position and runs 400 ms
        // onto the target icon.
        final Rect from = new Rect(posInDragLayer[0], posInDragLayer[1],
            posInDragLayer[0] + so.getFloatViewWidth(),
            posInDragLayer[1] + so.getFloatViewHeight());
        mLauncher.getMutilSelectedIcons().setCanShowShakeTip(false);
        mLauncher.getDragLayer().animateViewIntoPosition(so.getFloatView(),
            targetIcon, 400,
            null, null, from, true);
    }

    private void setupTransition() {
        // The size here is still the count before removal. Example: with 4 columns and 5 objects,
        // the click leaves exactly 4, so that change is made without a transition; any other count
        // animates.
        if (mSelectedObjects.size() == mCellLayout.getCountCellX() + 1) {
            resetLayoutTransition();
        } else {
            setLayoutTransition();
        }
    }

    private void removeClickedView(View v) {
        removeIcon(v);
        hideScrollingIndicatorWhenNeeded();
        // The clicked view is hidden once it has left the panel.
        v.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns true when the click must be ignored.
     */
    private boolean isOnclickStateNotVailed(View v) {
        if (mLauncher.isMultiChoiceMode()){
            return true;
        } else if (!(v instanceof BubbleTextView)) {
            Logger.warn(TAG, " onClick : the type of clicked view[" + v + "] is not be supported.");
            return true;
        }
        Logger.info(TAG, "onClick view = " + v + " mLauncher.isToUninstallApp() = " + mLauncher.isToUninstallApp()
            + " mLauncher.isUninstallFlag() = " + mLauncher.isUninstallFlag());
        return mLauncher.isToUninstallApp() || mLauncher.isUninstallFlag();
    }

    /**
     * Only acts in edit mode; mReturnBackView is whatever was last passed to setReturnBackView.
     */
    public void returnBackToLastView() {
        if (mLauncher.getWorkspace() != null
                && mLauncher.getWorkspace().getState() == GridPagedWorkspace.State.EDIT_MODE) {
            mLauncher.returnToView(mReturnBackView);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // On hiding, multi-select mode stays on only while icons remain in MutilSelectedIcons or
        // the panel, and the scroll is reset to the start.
        if (visibility != View.VISIBLE) {
            MutilSelectedIcons selIcons = mLauncher.getMutilSelectedIcons();
            selIcons.setMutilSelectMode(selIcons.hasSelectedIcons() || hasIcons());
            setScrollX(0);
        }
    }

    /**
     * return all icons to the appropriate position when floating panel invisible.
     *
     * @param animate if animate
     */
    public void onExit(boolean animate) {
        int count = getIconsCnt();
        boolean isPanelVisible = mLauncher.getFloatingPanelHostView().getVisibility() == View.VISIBLE;
        // An empty list with the panel shown needs no revert, only a return to the last view.
        boolean canResetFlow = (count <= 0 && isPanelVisible);
        if (canResetFlow) {
            returnBackToLastView();
            return;
        }

        // reset the transition before the revert animation.
        if (animate) {
            resetLayoutTransition();
        }
        MutilSelectedIcons mutilSelectedIcons = mLauncher.getMutilSelectedIcons();
        // revert yields an AnimatorSet. A null set, or one with no child animators, is handled at
        // once in the else branch by clearing the list.
        AnimatorSet AnimationSet = mLauncher.getMutilSelectedIcons().revert(this, animate);
        List<Animator> animariorList = AnimationSet == null ? null : AnimationSet.getChildAnimations();
        if (!CollectionUtil.isListEmpty(animariorList)) {
            // The listener goes on the last child animator so that, if the panel has emptied by
            // then, the launcher returns to the last view.
            if (isPanelVisible) {
                setSelectIconAnimationListener(animariorList);
            }
            // The whole set is bracketed by mIsInvisibleAnimating, which makes acceptDrop refuse
            // drops until it ends.
            AnimationSet.addListener(getAnimatorListener(mutilSelectedIcons));
            AnimationSet.start();
        } else {
            mSelectedObjects.clear();
            if (isPanelVisible) {
                returnBackToLastView();
            }
            mutilSelectedIcons.setMutilSelectMode(mutilSelectedIcons.hasSelectedIcons());
        }
    }

    private void setSelectIconAnimationListener(List<Animator> animariorList) {
        animariorList.get(animariorList.size() - 1).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (getIconsCnt() <= 0) {
                    returnBackToLastView();
                }
            }
        });
    }

    private AnimatorListenerAdapter getAnimatorListener(MutilSelectedIcons mutilSelectedIcons) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsInvisibleAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsInvisibleAnimating = false;
                // The list is cleared only at the end, so the objects stay available while the
                // revert animation runs.
                mSelectedObjects.clear();
                mutilSelectedIcons.setMutilSelectMode(mutilSelectedIcons.hasSelectedIcons());
            }
        };
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        // On a failed drop, the dragged group is placed on the workspace's current drop layout,
        // with -100L as given.
        if (!success) {
            CellLayout layout = mLauncher.getWorkspace().getCurrentDropLayout();
            mLauncher.getMutilSelectedIcons().dropAtWorkspace(layout, -100L);
        }
    }

    @Override
    public void removeViewFromLayoutNotRefreshCardFoldewrWorkspace(View view) {
        // Removing through removeIcon keeps the list, the children and the orientation lock in
        // step.
        removeIcon(view);
    }

    @Override
    public boolean isDropEnabled() {
        // Drops are enabled only while the host view exists and is visible.
        View floatingPanel = mLauncher.getFloatingPanelHostView();
        if (floatingPanel == null) {
            return false;
        }
        return floatingPanel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDrop(DragObject d) {
        // Resetting the area index makes the next drag over recompute the placeholder slot.
        resetIndexOfArea();
        Workspace workspace = mLauncher.getWorkspace();
        View curView = mLauncher.getLongClickedView();
        if (!(curView instanceof BubbleTextView)) {
            return;
        }
        MutilSelectedIcons mutilSelectedIcons = mLauncher.getMutilSelectedIcons();
        // During a group drag, MutilSelectedIcons holds the icons and drops them all on the
        // workspace. Otherwise the single long-pressed icon is inserted into the panel.
        if (mutilSelectedIcons.hasSelectedIcons()) {
            mutilSelectedIcons.dropAtWorkspace(null, 0L);
        } else {
            // Scroll offsets turn the drop point into the layout's content coordinates before the
            // area lookup.
            int index = mCellLayout.indexOfArea(d.pointX + getScrollX(), d.pointY + getScrollY());
            DragSource dragSource = d.dragSource;
            if (!(dragSource instanceof Workspace || dragSource instanceof Folder)) {
                return;
            }
            workspace.removeViewFromLayout(curView);
            // The placeholder comes out first so the icon can take the slot it reserved.
            if (mCellLayout.indexOfChild(mTmpIconView) >= 0) {
                mCellLayout.removeView(mTmpIconView);
            }
            setLayoutTransition();
            addIcon(new SelectedObject(mLauncher, (BubbleTextView) curView, d.dragSource),
                    index > mCellLayout.getChildCount() ? mCellLayout.getChildCount() : index);
            // The drag view animates for 250 ms onto the inserted icon.
            mLauncher.getDragLayer().animateViewIntoPosition(d.dragView, (BubbleTextView) curView,
                    250, null, null, null, true);
        }
    }

    @Override
    public void onDragEnter(DragObject d) {
        Rect r = new Rect();
        getDrawingRect(r);
        // The outline is the visible drawing rectangle, including scroll, inset by 5 px on each
        // side.
        r.inset(5, 5);
        mOutlineRect = new RectF(r);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn before the children so icons sit on top; skipped until the gather animation has
        // ended.
        if (mOutlineRect != null && mLauncher.getMutilSelectedIcons().isGatherAnimationEnd()) {
            canvas.drawRoundRect(mOutlineRect, 20f, 20f, mPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDragOver(DragObject d) {
        if (Utilities.alarmPending(d.dragSource, 1)) {
            return;
        }

        if (!(mLauncher.getLongClickedView() instanceof BubbleTextView)) {
            return;
        }
        if (mLauncher.getMutilSelectedIcons().isGatherAnimationEnd()) {
            invalidate();
        }
        int index = mCellLayout.indexOfArea(d.pointX + getScrollX(), d.pointY + getScrollY());
        // The placeholder moves only when the hovered area changes, not on every drag-over event.
        if (mIndexOfArea != index) {
            mIndexOfArea = index;
            setLayoutTransition();
            DragSource dragSource = d.dragSource;
            if (dragSource instanceof Workspace || dragSource instanceof Folder) {
                if (mCellLayout.indexOfChild(mTmpIconView) >= 0) {
                    mCellLayout.removeView(mTmpIconView);
                }
                // Example: with 2 children and area index 5, the placeholder is appended at 2.
                int insertIndex = index > mCellLayout.getChildCount() ? mCellLayout.getChildCount() : index;
                mCellLayout.addView(mTmpIconView, insertIndex);
            }
        }
    }

    @Override
    public void onDragExit(DragObject d) {
        // Clears the outline and placeholder. An empty panel is scrolled back to the start, and
        // the area index is reset for the next entry.
        mOutlineRect = null;
        invalidate();
        if (mCellLayout.indexOfChild(mTmpIconView) >= 0) {
            mCellLayout.removeView(mTmpIconView);
        }
        if (!hasIcons()) {
            setScrollX(0);
        }
        resetIndexOfArea();
    }

    @Override
    public Optional<DropTarget> getDropTargetDelegate(DragObject d) {
        // The panel is always its own drop target delegate.
        return Optional.of(this);
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        // Drops are refused while the exit animation is running.
        if (Utilities.alarmPending(d.dragSource, 0) || mIsInvisibleAnimating) {
            return false;
        }

        // dragInfo must be an ItemInfo; only item types 0, 1, 7 and 14 are accepted.
        int itemType = ((ItemInfo) d.dragInfo).mItemType;
        if (itemType != 1 && itemType != 7 && itemType != 0 && itemType != 14) {
            return false;
        }

        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
    }

    public boolean contains(ShortcutInfo si) {
        // Matches the same info instance, or a ShortcutInfo that is not item type 6 and has the
        // same component name.
        for (int i = 0, count = mSelectedObjects.size(); i < count; i++) {
            ItemInfo id = (ItemInfo) mSelectedObjects.get(i).iconView.getTag();
            if (si == id) {
                return true;
            } else if (id instanceof ShortcutInfo && id.mItemType != 6
                    && PackageManagerHelper.isSameComponentName(si.componentName, ((ShortcutInfo) id).componentName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ImageView getScrollingIndicator() {
        // The indicator is looked up in the parent only once; if it is missing,
        // mHasScrollIndicator turns false so no further lookups happen.
        if (mHasScrollIndicator && mScrollIndicator == null) {
            mScrollIndicator = (ImageView) ((ViewGroup) getParent()).findViewById(R.id.floating_page_indicator);
            mHasScrollIndicator = mScrollIndicator != null;
            if (mHasScrollIndicator) {
                mScrollIndicator.setVisibility(View.VISIBLE);
            }
        }
        return mScrollIndicator;
    }

    protected void flashScrollingIndicatorWhenNeeded() {
        int pages = getChildCount();
        // Flashes only when there is more than one page child.
        if (pages > 1) {
            flashScrollingIndicator(false);
        }
    }

    protected void hideScrollingIndicatorWhenNeeded() {
        int pages = getChildCount();
        // Hides a visible indicator when exactly one page child exists.
        if (pages == 1 && mScrollIndicator != null && mScrollIndicator.getVisibility() == VISIBLE) {
            mScrollIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isNeedHideScrollingIndicator() {
        return getChildCount() >= 1;
    }

    private void resetIndexOfArea() {
        mIndexOfArea = INDEX_ERROR;
    }

    public List<SelectedObject> getSelectedObjects() {
        // Returns the field itself, so callers read and change the panel's own list.
        return mSelectedObjects;
    }

    public boolean isInvisibleAnimating() {
        return mIsInvisibleAnimating;
    }

    public void setReturnBackView(View view) {
        mReturnBackView = view;
    }
}
