/*
 * A workspace page that extends CellLayout with edit-mode controls: a remove ("minus") button, an
 * add button on the plus screen, and a home marker. On multi-panel spreads it shifts these
 * controls by calButtonTrans onto the spread's leftmost page. Measuring, relayoutPadding and
 * onSizeChanged size the page from CellNumCalculator and reset its background rect and home view
 * for each panel. On ACTION_UP, onTouchEvent passes raw coordinates to clickButtonOfCellLayout,
 * which hit-tests the leftmost page's buttons and forwards hits to the Launcher or Workspace. In
 * edit mode, hover events set page-position descriptions and request accessibility focus, and the
 * flag set by setPlusScreen steers most of these paths.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.compat.AccessibilityManagerCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.EditModeUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;

import java.util.Locale;
import java.util.Optional;

/**
 * Cell layout used as a page of the workspace.
 */
public class WorkspaceCellLayout extends CellLayout {
    /**
     * Marks this page as the extra "add screen" page; the remove-button, accessibility, size and
     * isPlusScreen logic all read it.
     */
    private boolean mIsPlusScreen = false;

    public WorkspaceCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPlusScreen(boolean isPlusScreen) {
        // The same flag drives setAddButtonVisible: on a single panel a plus screen shows cell_add
        // and hides the home marker, and any other page does the reverse.
        mIsPlusScreen = isPlusScreen;
        setAddButtonVisible(isPlusScreen);
    }

    @Override
    protected void updateScreenRemoveBtnStatus() {
        // Returns silently when the launcher, workspace or cell_minus view is missing; the
        // accessibility mode is still refreshed before the button lookup.
        if (mLauncher == null) {
            return;
        }
        final Workspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            return;
        }
        setDescriptionEditMode(workspace);

        // The minus view is looked up once and cached in mCellRemoveButton.
        if (mCellRemoveButton == null) {
            mCellRemoveButton = (ImageView) findViewById(R.id.cell_minus);
            if (mCellRemoveButton == null) {
                return;
            }
        }
        final GridPagedWorkspace.State mode = workspace.getState();
        // Hidden in normal mode, on the plus screen, or when at most one normal screen is left, so
        // the only remaining screen never offers removal.
        if (mode == GridPagedWorkspace.State.NORMAL_MODE || mIsPlusScreen || workspace.getNormalScreenCount() <= 1) {
            mCellRemoveButton.setVisibility(View.INVISIBLE);
        } else {
            // Any state other than NORMAL_MODE and EDIT_MODE leaves the button's visibility as it
            // was.
            if (mode == GridPagedWorkspace.State.EDIT_MODE && !mIsPlusScreen) {
                boolean isDefault = isDefaultPage(this, workspace);
                if (isNeedShowRemoveButton(workspace, isDefault)) {
                    mCellRemoveButton.setVisibility(View.VISIBLE);
                    // With one panel calButtonTrans returns 0, so the shift only matters on
                    // multi-panel spreads.
                    mCellRemoveButton.setTranslationX(calButtonTrans(workspace));
                } else {
                    mCellRemoveButton.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * A page qualifies only when it is empty, sits directly in the Workspace and is not the
     * default page. With several panels and a neighbour from getNearPageViewByCurView, it must
     * also be the leftmost page of its spread, and the neighbour must be empty and not default.
     * Example: two panels, this page empty and leftmost, neighbour holds one icon, result false.
     * With no neighbour the empty page alone qualifies.
     */
    private boolean isNeedShowRemoveButton(Workspace workspace, boolean isDefault) {
        int childCount = getInnerChildCount();
        boolean isRemovableBlankScreen = childCount <= 0
            && getParent() instanceof Workspace && !isDefault;
        if (isRemovableBlankScreen && workspace.getPanelCount() > 1) {
            CellLayout previousParent = workspace.getNearPageViewByCurView(this).orElse(null);
            if (previousParent == null) {
                return true;
            }

            int screenId = workspace.indexOfChild(this);
            int firstVisiblePageId = workspace.getLeftmostVisiblePageForIndex(screenId);
            return screenId == firstVisiblePageId
                && previousParent.getInnerChildCount() <= 0
                && !isDefaultPage(previousParent, workspace);
        }
        return isRemovableBlankScreen;
    }

    private boolean isDefaultPage(CellLayout viewParent, Workspace workspace) {
        // Maps the default page index to the leftmost page of its spread and then through the
        // RTL-adapted screen id. The comparison is by identity, so only that one page compares
        // equal.
        CellLayout defaultPage = workspace.getScreenById(
            workspace.getScreenIdByIndexAdaptRtl(workspace.getLeftmostVisiblePageForIndex(
                workspace.getDefaultPageIndex())));
        return viewParent == defaultPage;
    }

    // visibility of cell_add on First Screen and default page
    private void setAddButtonVisible(boolean isRemovableBlankScreen) {
        // On a single panel the parameter alone decides it: true shows cell_add, false shows the
        // home marker.
        boolean isDefaultScreen = !isRemovableBlankScreen;
        if (mLauncher != null && mLauncher.getWorkspace() != null) {
            final int panelCount = mLauncher.getWorkspace().getPanelCount();
            if (panelCount > 1) {
                Workspace workspace = mLauncher.getWorkspace();
                final int screenIndex = workspace.indexOfChild(this);
                final int totalPageCount = workspace.getChildCount();
                // With several panels each control is kept only when this page is the leftmost of
                // its spread.
                boolean isAddBtnTrans = isRemovableBlankScreen
                    && screenIndex == workspace.getLeftmostVisiblePageForIndex(screenIndex);
                boolean isHomeBtnTrans = !isRemovableBlankScreen
                    && screenIndex == workspace.getLeftmostVisiblePageForIndex(screenIndex);
                // When the child count is not a multiple of the panel count, page 0 gets neither
                // control. Example: 5 pages on 2 panels gives 5 % 2 = 1, so both flags become
                // false.
                if (screenIndex == 0 && totalPageCount % panelCount != 0) {
                    isAddBtnTrans = false;
                    isHomeBtnTrans = false;
                }
                float homeTrans = calButtonTrans(workspace);
                if (isAddBtnTrans) {
                    getCellAdd().setTranslationX(homeTrans);
                }
                if (isHomeBtnTrans) {
                    getHomeImageView().setTranslationX(homeTrans);
                    getHomeImageViewBg().setTranslationX(homeTrans);
                }
                // Both flags are overwritten with the spread results, so a non-leftmost page hides
                // both controls.
                isDefaultScreen = isHomeBtnTrans;
                isRemovableBlankScreen = isAddBtnTrans;
            }
        }

        if (isRemovableBlankScreen) {
            getCellAdd().setVisibility(View.VISIBLE);
            // A new key listener is attached each time the add button becomes visible.
            getCellAdd().setOnKeyListener(new IconKeyEventListener());
        } else {
            getCellAdd().setVisibility(View.INVISIBLE);
        }
        if (isDefaultScreen) {
            // The marker is shown or hidden through alpha without animation; the override below
            // still forces alpha 0 on non-leftmost pages.
            updateHomeImageView(false, 1.0f);
        } else {
            updateHomeImageView(false, 0.0f);
        }
    }

    /* param is workspace */
    @Override
    public float calButtonTrans(Workspace workspace) {
        // Returns 0 for a null workspace or a single panel.
        float finalTransX = 0;
        if (workspace != null && workspace.getPanelCount() > 1) {
            final RectF cellLayoutRectF = CellNumCalculator.getInstance(mLauncher).getCellLayoutHorizonPaddingRectF();
            // Offset = (per-panel width minus left and right padding) / 2 + the smaller padding.
            // The width division is integer division. Example: 2000 px, 2 panels, padding 40/60
            // gives (1000 - 100) / 2 + 40 = 490.
            finalTransX = (workspace.getWidth() / workspace.getPanelCount()
                - (cellLayoutRectF.left + cellLayoutRectF.right)) / 2 + Math.min(cellLayoutRectF.left, cellLayoutRectF.right);
        }
        return finalTransX;
    }

    @Override
    public void cellToCenterPoint(int cellX, int cellY, final int[] result) {
        // Every cell is treated as a 1x1 region when finding its centre.
        regionToCenterPoint(cellX, cellY, 1, 1, result);
    }

    private Optional<String> getBaseContentDescription() {
        // Empty without a workspace or outside edit mode, which makes the hover handlers fall back
        // to default dispatch.
        Workspace workspace = Optional.ofNullable(mLauncher)
                .map(Launcher::getWorkspace).orElse(null);
        if (workspace == null) {
            return Optional.empty();
        }

        if (workspace.getState() != GridPagedWorkspace.State.EDIT_MODE) {
            return Optional.empty();
        }

        if (mIsPlusScreen) {
            return Optional.ofNullable(getResources().getString(R.string.add_new_screen_page));
        }

        // Outside wisdom layout mode the format gets the raw child index and childCount - 2. In
        // wisdom mode it gets the 1-based index and childCount. Example: 6 children, this at index
        // 2 gives (2, 4) normally and (3, 6) in wisdom mode.
        int totalPage = workspace.getChildCount();
        int defaultPage = totalPage - 2;
        int currPage = workspace.indexOfChild(this);

        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            currPage++;
        } else {
            totalPage = defaultPage;
        }

        return Optional.ofNullable(getResources().getString(R.string.default_scroll_format_accessibility,
                currPage, totalPage));
    }

    /**
     * @param event a hover enter event clears the content description.
     * @return false: this event is valid, and it will be dispatched to child of view. true: this view handled the event itself , and it will not be dispatched to the view's descendants.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        // A null event returns false; every other event returns true.
        if (event == null) {
            return false;
        }

        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_HOVER_ENTER) {
            setContentDescription(null);
        }
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Only with accessibility on, a workspace in edit mode, and not a folder layout does
        // hover-enter take focus and consume the event; otherwise default handling applies.
        if (AccessibilityManagerCompat.isAccessibilityEnabled(getContext())) {
            final Workspace workspace = Optional.ofNullable(mLauncher)
                    .map(Launcher::getWorkspace).orElse(null);
            if (workspace == null || workspace.getState() != GridPagedWorkspace.State.EDIT_MODE
                    || isInFolderCellLayout()) {
                return super.onGenericMotionEvent(event);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
                performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                return true;
            }
        }

        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        // Uses the same gate as onGenericMotionEvent, and then also needs a non-empty base
        // description.
        if (AccessibilityManagerCompat.isAccessibilityEnabled(getContext())) {
            final Workspace workspace = Optional.ofNullable(mLauncher)
                    .map(Launcher::getWorkspace).orElse(null);
            if (workspace == null || workspace.getState() != GridPagedWorkspace.State.EDIT_MODE
                    || isInFolderCellLayout()) {
                return super.dispatchGenericMotionEvent(event);
            }
            String contentDes = getBaseContentDescription().orElse(null);
            if (contentDes == null) {
                return super.dispatchGenericMotionEvent(event);
            }
            if (event.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER) {
                // The plus screen gets its description and requests accessibility focus itself
                // before normal dispatch.
                if (mIsPlusScreen) {
                    setContentDescription(contentDes);
                    performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
                    return super.dispatchGenericMotionEvent(event);
                }
                // In wisdom layout mode the plain description is used, without the move tip.
                if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                    setContentDescription(contentDes);
                    return super.dispatchGenericMotionEvent(event);
                }
                Rect mRect = new Rect();
                getGlobalVisibleRect(mRect);
                // The move tip is appended only when the whole scaled page is visible in both
                // axes. Example: a 1000 px wide page at scale 0.8 needs at least 800 px of visible
                // width.
                if (getMeasuredHeight() * getScaleY() <= mRect.height()
                        && getMeasuredWidth() * getScaleX() <= mRect.width()) {
                    setContentDescription(
                            String.format(Locale.ROOT,
                                    "%s,%s",
                                    contentDes,
                                    getResources().getString(R.string.long_move_page_tips)));
                } else {
                    setContentDescription(contentDes);
                }
            }
        }

        return super.dispatchGenericMotionEvent(event);
    }

    private void setDescriptionEditMode(Workspace workspace) {
        // Called on every updateScreenRemoveBtnStatus, but acts only while TalkBack is on.
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }

        TalkBackHelper.setCellLayoutAccessibilityMode(workspace);
    }

    private boolean isInFolderCellLayout() {
        return this instanceof FolderCellLayout;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Strips click and long-click from the node so accessibility services do not offer them on
        // the page.
        info.setClickable(false);
        info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
        info.setLongClickable(false);
        info.removeAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected int[] modifyMeasureWidthAndHeight(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        boolean isWorkspace = getParent() instanceof Workspace;
        // Under AT_MOST inside the workspace, height = vertical padding + layout height + the
        // edit-mode home icon height; otherwise the spec size is kept.
        if (mode == MeasureSpec.AT_MOST && isWorkspace) {
            height = getPaddingTop() + getPaddingBottom() + mLayoutInfo.getWholeHeight()
                    + DimensResource.getHomeIconHeightInEditMode();
        }
        width = updateWidth(width, mode, isWorkspace);
        return new int[]{width, height};
    }

    private int updateWidth(int width, int mode, boolean isWorkspace) {
        // Inside the workspace the result is always the calculator width, halved on two panels.
        // Example: a calculator width of 2200 gives 1100 per page.
        int defaultWidth = (int) CellNumCalculator.getInstance(getContext()).getLayoutWidthSepcSize();

        if (FoldDeviceManager.isTwoPanels() && isWorkspace) {
            return defaultWidth / 2;
        }

        if (mode == MeasureSpec.AT_MOST) {
            width = getPaddingLeft() + getPaddingRight() + mLayoutInfo.getWholeWidth();
        }
        // Outside the workspace, AT_MOST yields padding plus the layout's whole width; any other
        // mode keeps the spec size.
        return isWorkspace && defaultWidth != width ? defaultWidth : width;
    }

    @Override
    void relayoutPadding() {
        // On two panels the last panel mirrors the horizontal padding of the others.
        if (mLauncher == null || mLauncher.getWorkspace() == null || !FoldDeviceManager.isTwoPanels()) {
            super.relayoutPadding();
            return;
        }
        Workspace workspace = mLauncher.getWorkspace();
        int curViewIndex = workspace.indexOfChild(this);
        // A page not yet attached to the workspace (index -1) keeps the base padding.
        if (curViewIndex == -1) {
            super.relayoutPadding();
        } else {
            CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
            final RectF cellLayoutRectF = calculator.getCellLayoutHorizonPaddingRectF();
            int panelCount = workspace.getPanelCount();
            // Under RTL the position is mirrored as childCount - index. The last panel of a spread
            // swaps left and right padding. Example: 2 panels, LTR index 3 gives panelIndex 1 =
            // maxIndex, so left takes the right padding.
            int realPos = isRtl ? workspace.getChildCount() - curViewIndex : curViewIndex;
            int panelIndex = realPos % panelCount;
            int maxIndex = panelCount - 1;
            int left = (int) (panelIndex == maxIndex ? cellLayoutRectF.right : cellLayoutRectF.left);
            int right = (int) (panelIndex == maxIndex ? cellLayoutRectF.left : cellLayoutRectF.right);
            setPadding(left, (int) calculator.getCellLayoutVerticalPaddingTop(),
                    right, (int) calculator.getCellLayoutVerticalPaddingBottom());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super handles the touch first, and its result is returned unchanged.
        boolean result = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Raw screen coordinates are used because the buttons are hit-tested in workspace
            // space.
            clickButtonOfCellLayout(event.getRawX(), event.getRawY());
        }
        return result;
    }

    @Override
    public void updateRemoveWhenUpdateHomeView(boolean isDefaultPageCellLayout) {
        // This makes the same decision as updateScreenRemoveBtnStatus, but with a caller-supplied
        // default flag and no edit-mode check.
        if (mCellRemoveButton == null) {
            return;
        }
        if (!(getParent() instanceof Workspace)) {
            mCellRemoveButton.setVisibility(View.INVISIBLE);
            return;
        }
        Workspace workspace = (Workspace) getParent();
        if (isNeedShowRemoveButton(workspace, isDefaultPageCellLayout)) {
            mCellRemoveButton.setVisibility(View.VISIBLE);
            mCellRemoveButton.setTranslationX(calButtonTrans(workspace));
        } else {
            mCellRemoveButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Only pages inside a multi-panel workspace adjust their background and home view here.
        if (!(getParent() instanceof Workspace)) {
            return;
        }
        Workspace parent = (Workspace) getParent();
        final int panelCount = parent.getPanelCount();
        if (panelCount <= 1) {
            return;
        }

        if (mIsPlusScreen) {
            // The plus screen's background rect follows the add button's visibility instead of its
            // position.
            resetBackGroundRect(width, height, getCellAdd().getVisibility() == View.VISIBLE);
            return;
        }

        final int screenIndex = parent.indexOfChild(this);
        int plusPageCount = getPlusPageCount(panelCount, parent);
        // The index is reduced by the plus pages among the first panelCount children, clamped at
        // 0, then mirrored under RTL. Example: 2 panels, one plus page, this at index 3 gives
        // fixIndex 2.
        int fixIndex = Math.max(screenIndex - plusPageCount, 0);
        int realPageIndex = isRtl ? parent.getPageCount() - fixIndex : fixIndex;
        boolean isLeftmostPage = realPageIndex == parent.getLeftmostVisiblePageForIndex(realPageIndex);
        resetBackGroundRect(width, height, isLeftmostPage);
        updateHomeViewForTwoPanel(parent, realPageIndex);
    }

    private int getPlusPageCount(int panelCount, Workspace workspace) {
        int plusPageCount = 0;
        // Only the first panelCount children are scanned, and non-CellLayout children are skipped.
        for (int i = 0; i < panelCount; i++) {
            View curView = workspace.getChildAt(i);
            if (curView instanceof CellLayout) {
                CellLayout cellLayout = (CellLayout) curView;
                if (cellLayout.isPlusScreen()) {
                    plusPageCount++;
                }
            }
        }
        return plusPageCount;
    }

    @Override
    public void setRemovableBlankScreen(boolean isRemovableBlankScreen) {
        // Outside a Workspace only this page's flag changes; inside, the neighbouring page's flag
        // is recomputed from its own item count.
        mIsRemovableBlankScreen = isRemovableBlankScreen;
        if (!(getParent() instanceof Workspace)) {
            return;
        }
        ((Workspace) getParent()).getNearPageViewByCurView(this).ifPresent(x -> {
            int count = x.getInnerChildCount();
            x.mIsRemovableBlankScreen = count != 0;
        });
    }

    @Override
    public void hideRemoveBtWhenAddView() {
        // Hides the neighbouring page's minus button; this page's own button is left alone.
        if (!(getParent() instanceof Workspace)) {
            return;
        }
        ((Workspace) getParent()).getNearPageViewByCurView(this).ifPresent(previousParent -> {
            ImageView btn = previousParent.getCellMinus();
            btn.setVisibility(INVISIBLE);
        });
    }

    private void updateHomeViewForTwoPanel(Workspace workspace, int index) {
        // Non-leftmost pages are hidden via alpha 0. Leftmost pages only get their shift updated,
        // and their alpha stays as it was.
        if (index != workspace.getLeftmostVisiblePageForIndex(index)) {
            updateHomeImageView(false, 0f);
        } else {
            float transX = calButtonTrans(workspace);
            getHomeImageView().setTranslationX(transX);
            getHomeImageViewBg().setTranslationX(transX);
        }
    }

    /**
     * The mark at the panels and the pages' width of now, one a spread, on its leftmost page: at a fold onSizeChanged
     * placed it at the old width (unfolded) or not at all (one panel), and edit mode showed every page's mark.
     */
    @Override
    public void updateHomeImageView(boolean isAnimate, float alpha) {
        Workspace workspace = getParent() instanceof Workspace ? (Workspace) getParent() : null;
        int index = workspace == null ? 0 : workspace.indexOfChild(this);
        // Outside a workspace the page counts as leftmost, and calButtonTrans(null) gives 0, so
        // there is no shift.
        boolean isLeftmost = workspace == null || index == workspace.getLeftmostVisiblePageForIndex(index);
        float transX = isLeftmost ? calButtonTrans(workspace) : 0;
        getHomeImageView().setTranslationX(transX);
        getHomeImageViewBg().setTranslationX(transX);
        // Non-leftmost pages get translation 0 and alpha 0 whatever alpha was passed.
        super.updateHomeImageView(isAnimate, isLeftmost ? alpha : 0f);
    }

    private void resetBackGroundRect(int width, int height, boolean isLeftMost) {
        if (isLeftMost) {
            // On the leftmost page the rect is zero-width at the background top. Otherwise it
            // spans from -width to width, down to height plus the background bottom offset.
            mBackgroundRect.set(0, getFinalBackgroundTop(), 0, 0);
        } else {
            mBackgroundRect.set(-width, getFinalBackgroundTop(), width, height + getFinalBackgroundBottom());
        }
    }

    private void clickButtonOfCellLayout(float x, float y) {
        // Runs only after a click (mIsClick), in edit mode with a workspace, on two panels.
        if (!mIsClick || mLauncher == null || !mLauncher.isInEditMode() || mLauncher.getWorkspace() == null || !FoldDeviceManager.isTwoPanels()) {
            return;
        }
        Workspace workspace = mLauncher.getWorkspace();
        // The buttons are read from the leftmost page of the current spread, where calButtonTrans
        // places them.
        CellLayout button = workspace.getScreenByIndex(workspace.getLeftmostVisiblePageForIndex(workspace.getCurrentPage()));
        if (button == null || button.getCellAdd() == null) {
            return;
        }
        // Y is lifted by the edit-mode top offset, except for the add button in global full
        // display mode.
        float offset = EditModeUtil.offsetTopIfNeeded(getContext());
        float readyY = y - offset;
        if (FoldDeviceManager.isGlobalFullDisplayMode()) {
            readyY = y;
        }
        // The three hit tests run independently, so a point inside overlapping rects would trigger
        // each of them.
        clickCellLayoutAdd(button, workspace, x, readyY);
        clickCellLayoutMinus(button, workspace, x, y - offset);
        clickDefaultHomeView(button, workspace, x, y - offset);
    }

    private void clickDefaultHomeView(final CellLayout currentCellLayout, Workspace workspace, float x, float y) {
        // A hit sets the workspace's intercept flag before forwarding, which is the same pattern
        // as the minus and add handlers.
        RectF defaultHomeRect = calCellLayoutButtonRectF(currentCellLayout.getHomeImageViewBg(), workspace, currentCellLayout);
        if (defaultHomeRect.contains(x, y)) {
            workspace.setIsInterceptCellLayoutClick(true);
            workspace.clickDefaultHomeView(currentCellLayout);
        }
    }

    private void clickCellLayoutMinus(final CellLayout currentCellLayout, Workspace workspace, float x, float y) {
        ImageView minusView = currentCellLayout.getCellMinus();
        RectF minusButtonRect = calCellLayoutButtonRectF(minusView, workspace, currentCellLayout);
        if (minusButtonRect.contains(x, y)) {
            Logger.info("CellLayout", String.format(Locale.ROOT, "clickCellLayoutMinus RectF(%s,%s,%s,%s)",
                    minusButtonRect.left, minusButtonRect.top, minusButtonRect.right, minusButtonRect.bottom));
            workspace.setIsInterceptCellLayoutClick(true);
            // The action goes through the launcher, with the minus view of the leftmost page
            // passed along.
            mLauncher.onClickCellLayoutMinus(minusView);
        }
    }

    private void clickCellLayoutAdd(final CellLayout currentCellLayout, Workspace workspace, float x, float y) {
        ImageView addView = currentCellLayout.getCellAdd();
        RectF addButtonRect = calCellLayoutButtonRectF(addView, workspace, currentCellLayout);
        if (addButtonRect.contains(x, y)) {
            Logger.info("CellLayout", String.format(Locale.ROOT, "clickCellLayoutAdd RectF(%s,%s,%s,%s)",
                    addButtonRect.left, addButtonRect.top, addButtonRect.right, addButtonRect.bottom));
            workspace.setIsInterceptCellLayoutClick(true);
            // The launcher receives the leftmost page's add view, not this page's.
            mLauncher.onClickCellLayoutAdd(addView);
        }
    }

    private RectF calCellLayoutButtonRectF(View view, Workspace workspace, CellLayout cellLayout) {
        // An invisible, fully transparent or unparented view yields an empty RectF, which contains
        // no point.
        boolean isValid = view != null && Float.compare(view.getAlpha(), 0.0f) != 0
                && view.getVisibility() == VISIBLE && view.getParent() instanceof View;
        if (!isValid) {
            return new RectF();
        }
        View parent = (View) view.getParent();
        float scale = cellLayout.getScaleX();
        float width = view.getWidth() * scale;
        float height = view.getHeight() * scale;
        // Left centres the scaled width in the workspace width. Example: a 100 px view at scale
        // 0.5 in a 1000 px workspace gives 475 to 525.
        float left = (workspace.getWidth() - width) / 2;
        float top = cellLayout.getTop() + cellLayout.getTranslationY()
                + (parent.getTop() + view.getTop()) * scale;
        // For the add button, with the dynamic layout and display mode 1, the view's translationY
        // also enters the top.
        if (cellLayout.getCellAdd() == view && RoPropConstant.USE_DYNAMIC_LAYOUT
                && FoldDeviceManager.getCurrentDisPlayMode() == 1) {
            top = cellLayout.getTop() + cellLayout.getTranslationY()
                    + (parent.getTop() + view.getTop() + view.getTranslationY()) * scale;
            Logger.info("CellLayout", String.format(Locale.ROOT, "clickCellLayoutAdd RectF(%s,%s,%s,%s)",
                    left, top, left + width, top + height));
        }

        return new RectF(left, top, left + width, top + height);
    }

    @Override
    public boolean isPlusScreen() {
        // Returns the flag stored by setPlusScreen.
        return mIsPlusScreen;
    }
}
