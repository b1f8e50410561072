/*
 * Shows a stack of form cards for editing. Each card is a child view built by a
 * FormStackPageAdapter. The cards are laid out top to bottom so that they overlap and each is
 * tilted, and FormStackEditSlideAnim moves them during a drag. Touch down, move and up events go
 * to that slide animation and not to the paged view's own scrolling. Each layout pass first works
 * out how many cards show and how much of each is exposed. It then places the children, moves each
 * swipe-delete button into place, and sets the drag controller's vertical limits from the stack's
 * screen bounds. A runnable given through setEnterEditRunnable runs once after the first layout
 * that completes.
 */
package com.huawei.android.launcher.abilityform.view.formstack;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.animation.slide.DeleteEditItemAnim;
import com.huawei.android.launcher.abilityform.animation.slide.FormStackEditSlideAnim;
import com.huawei.android.launcher.abilityform.animation.slide.LongSlideFormStackAnim;
import com.huawei.android.launcher.abilityform.animation.slide.StackEditConfig;
import com.huawei.android.launcher.abilityform.view.formstackguide.FormStackGuideManager;
import com.huawei.android.launcher.abilityform.view.pagedview.PagedOrientationHandler;
import com.huawei.android.launcher.abilityform.view.pagedview.SimplePagedView;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.define.Location2D;
import com.huawei.android.launcher.utils.system.RtlUtil;

import huawei.android.widget.BaseSwipeAdapter;
import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FormStackEditPageView extends SimplePagedView {
    private static final String TAG = "FormStackEditPageView";

    private static final int BUTTON_CONTAINER_HEIGHT_DP = 24;

    private static final int BUTTON_CONTAINER_RADIUS_DP = 56;

    private static final int BUTTON_TO_FORM_DISTANCE_DP = 36;

    private static final int BUTTON_IMAGE_WIDTH_DP = 40;

    private static final int BUTTON_CONTAINER_MIN_MARGIN_DP = 64;

    private static final int BUTTON_IMAGE_TO_SCREEN_SIDE_MIN_DP = 12;

    /**
     * Largest fraction of a shown card's height that stays exposed;
     * calculateChildStartAndShowCount caps mShowRatio at this value.
     */
    private static final float DISPLAY_SHOW_RATIO = 0.8f;

    /**
     * Fraction tried first when the cards do not all fit; it sets the first guess at how many
     * cards can show.
     */
    private static final float LIMIT_SHOW_RATIO = 0.5f;

    private final PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.LANDSCAPE;

    private FormStackPageAdapter mAdapter;

    private FormStackEditSlideAnim mFormStackEditSlideAnim;

    /**
     * Key into the StackEditConfig rotation maps; layout types with no entry fall back to the
     * angles given in getRotationByIndex.
     */
    private int mLayoutType = 0;

    /**
     * Reset on each ACTION_DOWN and set by every move, so it tells whether the current gesture has
     * moved.
     */
    private boolean mIsSlidingOrSwiping = false;

    /**
     * Number of trailing children laid out with spacing; children before them share the stack's
     * start offset.
     */
    private int mShowMaxCount = 6;

    private float mShowRatio = LIMIT_SHOW_RATIO;

    private float mFormToScreenSideMax;

    private float mDeleteImageToForm;

    private float mFormToScreenSideMin;

    private float mDeleteImageToScreen;

    private float mDeleteImageWidth;

    private Runnable mEnterEditRunnable;

    private FormStackDataChangeObserver mDataChangeObserver;

    /**
     * On pad or full displays, a non-empty rect moves the page center to this rect's center x.
     */
    private Rect mStackViewLocationRect = new Rect();

    /**
     * Start offset of each child from the last layout, in child order; the list is cleared and
     * refilled on every layout.
     */
    private List<Integer> mChildStartList = new ArrayList<>(8);

    private boolean mIsHaveLayoutChildren;

    /**
     * Margin added above and below the stack when the drag controller's vertical limits are set.
     */
    private int mVerticalScrollZone;

    /**
     * Child count at the last layout; the slide animation is set up again only when this count
     * changes.
     */
    private int mLastLayoutCount;

    public FormStackEditPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormStackEditPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The dp limits below are turned into pixels once, here, for the delete-button placement
        // in transDeleteContainer.
        mFormStackEditSlideAnim = new FormStackEditSlideAnim(context);
        mFormToScreenSideMax =
            LayoutUtil.dpToPx(context, BUTTON_CONTAINER_RADIUS_DP * 2);
        mDeleteImageToForm = LayoutUtil.dpToPx(context, BUTTON_TO_FORM_DISTANCE_DP);
        mFormToScreenSideMin = LayoutUtil.dpToPx(context, BUTTON_CONTAINER_MIN_MARGIN_DP);
        mDeleteImageToScreen = LayoutUtil.dpToPx(context, BUTTON_IMAGE_TO_SCREEN_SIDE_MIN_DP);
        mDeleteImageWidth = LayoutUtil.dpToPx(context, BUTTON_IMAGE_WIDTH_DP);
        mVerticalScrollZone = getResources().getDimensionPixelSize(R.dimen.scroll_zone);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOrientationHandler(mOrientationHandler);
        setEnableFreeScroll(true);
        // Created here, so setAdapter must run after inflation or it would register a null
        // observer.
        mDataChangeObserver = new FormStackDataChangeObserver();
    }

    public void setAdapter(FormStackPageAdapter adapter) {
        mAdapter = adapter;
        // A null adapter leaves the current children in place.
        if (mAdapter == null) {
            return;
        }
        // set data set observer
        mAdapter.registerDataSetObserver(mDataChangeObserver);
        // add child view to edit page
        removeAllViews();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Views are always built fresh (null convertView), so each adapter position maps to
            // exactly one child.
            View child = mAdapter.getView(i, null, FormStackEditPageView.this);
            addView(child);
        }
    }

    @Override
    protected void onScrollInteractionBegin() {
        super.onScrollInteractionBegin();
        // close any opened swipe item before sliding
        ((BaseSwipeAdapter) mAdapter).closeAllItems();
        // The slide starts from the last motion point, so a drag picked up by scroll interception
        // resumes where the finger is.
        mFormStackEditSlideAnim.slideBegin(mLastMotion);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // getAction is compared without masking, so only a single-pointer down resets the flag.
        if (null != ev && MotionEvent.ACTION_DOWN == ev.getAction()) {
            mIsSlidingOrSwiping = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void handleDownAction(MotionEvent ev) {
        super.handleDownAction(ev);
        mFormStackEditSlideAnim.slideBegin(mLastMotion);
    }

    @Override
    protected void handleMoveAction(MotionEvent ev) {
        // super is not called, so the paged view never moves its content; the slide animation
        // moves the cards and is given this view to act on.
        mFormStackEditSlideAnim.handleMoveAction(ev, mLastMotion, FormStackEditPageView.this);
        mIsSlidingOrSwiping = true;
    }

    @Override
    protected void handleUpAction(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        float velocity = 0;
        // Velocity stays 0 if no tracker exists or the active pointer has left this event, and the
        // slide animation then settles with no fling.
        if (mVelocityTracker != null && pointerIndex != -1) {
            // Units of 1000 give pixels per second, capped at mMaximumVelocity.
            mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            velocity = mOrientationHandler.getPrimaryVelocity(mVelocityTracker, mActivePointerId);
        }
        mFormStackEditSlideAnim.handleUpAction(velocity, this);
        // After the slide animation has had the release, each card's item view also gets the up
        // event.
        handleChildActionUp();
    }

    private void handleChildActionUp() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }

            // Children are assumed to hold their form in a RelativeLayout with this id; the form
            // item view is its first child.
            final ViewGroup container = (RelativeLayout) child.findViewById(
                R.id.form_stack_edit_form_container);
            if (container == null) {
                continue;
            }

            View itemView = container.getChildAt(0);
            if (itemView instanceof FormStackEditItemView) {
                FormStackEditItemView localView = (FormStackEditItemView) itemView;
                localView.handleActionUp();
            }
        }
    }

    /**
     * Left empty so the paged view's scrolling never moves the content; card positions come only
     * from layout and FormStackEditSlideAnim.
     */
    @Override
    public void scrollTo(int x, int y) {
    }

    @Override
    protected boolean isNeedLayoutChildrenWhenGetScrolls() {
        return false;
    }

    @Override
    protected void updateCurrentPageScroll() {
        super.updateCurrentPageScroll();
    }

    /**
     * delete item, with or without animation
     *
     * @param deletedChild child view to delete
     * @param needAnim whether to delete with animation
     */
    public void deleteItemWithAnimation(View deletedChild, boolean needAnim) {
        if (deletedChild == null) {
            return;
        }
        if (!needAnim) {
            removeTargetView(deletedChild);
        } else {
            DeleteEditItemAnim.deleteItem(deletedChild, FormStackEditPageView.this);
        }
    }

    public void removeTargetView(View targetView) {
        if (targetView == null) {
            return;
        }
        // While a swipe-delete animation runs, the view is only hidden with alpha 0 and stays in
        // the list; getUnderPosition skips views at alpha 0.
        if (mFormStackEditSlideAnim.isSwipeDeleteAnimationRunning()) {
            Logger.info(TAG, "removeTargetView later as anim is running");
            targetView.setAlpha(0f);
            return;
        }
        removeView(targetView);
        // Removing a page moves every later card up one place, so the spoken position of each
        // remaining card is set again.
        if (TalkBackUtils.isTalkbackEnabled()) {
            for (int index = 0; index < getPageCount(); index++) {
                refreshContentDescription(getPageAt(index), index);
            }
        }
        Logger.info(TAG, "removeTargetView");
    }

    private void refreshContentDescription(View pageView, int pageIndex) {
        if (pageView == null) {
            return;
        }
        final View formViewContainer = pageView.findViewById(R.id.form_stack_edit_form_container);
        if (!(formViewContainer instanceof ViewGroup)) {
            return;
        }
        final View childAt = ((ViewGroup) formViewContainer).getChildAt(0);
        if (!(childAt instanceof FormStackEditItemView)) {
            return;
        }
        final Object tag = childAt.getTag();
        if (!(tag instanceof ItemInfo)) {
            return;
        }

        TalkBackHelper.setFormStackEditItemContentDescription(pageIndex, getPageCount(),
            (ItemInfo) tag, (FormStackEditItemView) childAt);
    }

    /**
     * Rebuilds the page each time the adapter reports a change.
     */
    public class FormStackDataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            Logger.info(TAG, "on data set change");
            onDataSetChange();
        }
    }

    // data set change
    protected void onDataSetChange() {
        // Every child is thrown away and rebuilt, so views added from outside are lost and any
        // swipe state is reset.
        removeAllViews();
        // add child view to edit page
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // Assumes the adapter is a BaseAdapter, like the BaseSwipeAdapter cast in
            // onScrollInteractionBegin.
            View child = ((BaseAdapter) mAdapter).getView(i, null, FormStackEditPageView.this);
            addView(child);
        }
        requestLayout();
    }

    @Override
    protected void layoutChildren(ComputePageScrollsLogic scrollLogic) {
        // skip layout while the edit page exit animation is running
        if (AnimationManager.isAnimationRunning("ability_exit_edit_page_anim")) {
            Logger.info(TAG, "edit page exit anim is doing.");
            return;
        }

        // The gap of BUTTON_CONTAINER_HEIGHT_DP is kept below the stack whenever some cards are
        // not shown.
        final float pageGap = LayoutUtil.dpToPx(getContext(), BUTTON_CONTAINER_HEIGHT_DP);
        // Every card is taken to be the size of the first page.
        int measuredSize = mOrientationHandler.getMeasuredSize(getPageAt(0));
        final int childCount = getChildCount();
        int childStart = calculateChildStartAndShowCount(measuredSize, pageGap, childCount);
        // The last argument is how far the card just before the shown group overlaps its next
        // card, so it advances only pageGap.
        layoutAllChildren(childCount, childStart, measuredSize, measuredSize - (int) pageGap);

        if (mLastLayoutCount != childCount) {
            mFormStackEditSlideAnim.initSliding(FormStackEditPageView.this, measuredSize);
            mLastLayoutCount = childCount;
        }
        mIsHaveLayoutChildren = true;
        // Runs after the first layout that completes and is then cleared, so it sees real child
        // positions and runs only once.
        if (mEnterEditRunnable != null) {
            mEnterEditRunnable.run();
            mEnterEditRunnable = null;
        }
    }

    private void layoutAllChildren(int childCount, int childStart, int measuredSize, int distance) {
        // The start list is rebuilt in step with the loop below, one entry per child.
        mChildStartList.clear();
        boolean rtl = RtlUtil.isRtl(getResources());
        final int myCenter = calculatePageCenter();
        printLayoutLog(childCount, childStart, myCenter);
        Launcher launcher = Launcher.getLauncher();

        Location2D loc = new Location2D();
        if (null != launcher && launcher.getDragLayer() != null) {
            // The page's position in the drag layer turns local starts into screen y values for
            // the drag limits.
            loc = ViewUtils.getChildLocation(launcher.getDragLayer(), this);
        }
        int bottom = 0;
        int curStart = childStart;
        for (int i = 0; i < childCount; i++) {
            final View child = getPageAt(i);

            // set pivot for child
            setChildPivot(child);

            // translate delete container
            transDeleteContainer(child, myCenter, rtl);

            // Each start is recorded before curStart advances, so entry i is where child i begins.
            mChildStartList.add(curStart);
            if (i == childCount - 1) {
                // Only the last card gives the stack's bottom: its start plus its visible height
                // plus the scroll zone.
                int height = calculateFormShowHeight(i, childCount, mShowMaxCount, measuredSize);
                bottom = loc.getY() + curStart + height + mVerticalScrollZone;
            }

            PagedOrientationHandler.ChildBounds build = mOrientationHandler.getChildBounds(
                    child, curStart, myCenter , true);

            // Children before index childCount - mShowMaxCount - 1 do not advance curStart, so
            // they all pile up at childStart under the shown cards.
            if (i >= childCount - mShowMaxCount - 1) {
                // The advance is the card size less its hidden part. For example, with size 200,
                // rotation -18 (factor 0.2) and ratio 0.5, the mask is 40 + 80 = 120, so the next
                // card starts 80 lower.
                int childSize = build.getPrimaryDimension() - getFormMaskSize(
                    i, childCount, mShowMaxCount, measuredSize, mShowRatio);
                // the child just before the shown ones is overlapped by distance
                if (i == childCount - mShowMaxCount - 1) {
                    childSize = build.getPrimaryDimension() - distance;
                }
                curStart += childSize;
            }
        }
        // The upper drag limit is the stack's top on screen less the scroll zone, which pairs with
        // the bottom found for the last card.
        int top = loc.getY() + childStart - mVerticalScrollZone;
        if (launcher != null && launcher.getDragController() != null) {
            launcher.getDragController().setVerticalThreshold(top, bottom);
        }
    }

    // visible height of the rotated form, scaled linearly by its rotation angle
    private int calculateFormShowHeight(int index, int childCount, int maxCount, int measuredSize) {
        // Example: size 200 at -22 degrees gives 200 * (1 - 22/90), about 151 px.
        float angle = Math.abs(getRotationByIndex(index, childCount, maxCount));
        return (int) Math.abs(measuredSize * (1 - angle / 90f));
    }

    private void printLayoutLog(int childCount, int childStart, int myCenter) {
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "layoutChildren childCount:%d, mLastLayoutCount:%d, "
                                + "childStart:%d, mShowMaxCount:%d, mShowRatio:%f, pageCenter:%d",
                        childCount, mLastLayoutCount, childStart, mShowMaxCount, mShowRatio, myCenter));
    }

    // set translationX for delete container
    private void transDeleteContainer(View child, int myCenter, boolean isRtl) {
        if (mAdapter == null || mAdapter.getFormSize() == null) {
            return;
        }

        // Gives up with no form size, no button width or no page center, since the placement below
        // divides by none of them but relies on all three.
        float formWidth = mAdapter.getFormSize().x;
        float buttonWidth = mAdapter.getDeleteContainerWidth();
        if (Float.compare(formWidth, 0f) <= 0 || myCenter <= 0
            || Float.compare(buttonWidth, 0f) <= 0) {
            return;
        }

        final View container = child.findViewById(R.id.swipe_delete_container);
        if (container == null) {
            return;
        }
        // Space on each side of the delete image inside its container, so the image, not the
        // container edge, lines up with the targets below.
        float containerOffset = (buttonWidth - mDeleteImageWidth) / 2f;
        float childWidth = child.getMeasuredWidth();
        // center view's distance to screen side
        float gap = isRtl ? (myCenter - formWidth / 2f) : (getMeasuredWidth() - (myCenter + formWidth / 2f));
        // distance from the child's side to the far edge of the form
        float spacing = (childWidth - formWidth) / 2f + formWidth;
        float transX = spacing + buttonWidth;
        // Three cases by free space beside the form: a wide gap puts the image a fixed distance
        // from the form, a medium gap centers the container in the gap, and a narrow gap ties it
        // to the screen side.
        if (gap > mFormToScreenSideMax) {
            transX += mDeleteImageToForm - containerOffset;
        } else if (gap > mFormToScreenSideMin) {
            // Example: a gap of 300 px and a button 100 px wide add 100 px, leaving 100 px on each
            // side of the container.
            transX += (gap - buttonWidth) / 2f;
        } else {
            int canvasWidth =
                    LayoutConfigFactory.getMaterial().getRoConfSideWidth();
            // Adds only the part of the minimum image margin that the container's own padding does
            // not already give.
            float imageToScreen =
                    containerOffset >= mDeleteImageToScreen ? 0f : mDeleteImageToScreen - containerOffset;
            transX = gap + spacing + buttonWidth - canvasWidth - imageToScreen - buttonWidth;
        }
        // transX so far is measured from the child's near side; it is turned into a translation
        // from the container's resting place, mirrored for right-to-left.
        if (isRtl) {
            transX = childWidth - transX;
        } else {
            transX -= childWidth;
        }
        container.setTranslationX(transX);
    }

    public int calculatePageCenter() {
        int pageCenter = mOrientationHandler.getCenterForPage(this, mInsets);
        if (Utilities.isPadOrFullDisplay() && mStackViewLocationRect != null
                && !mStackViewLocationRect.isEmpty()) {
            pageCenter = mStackViewLocationRect.centerX();
        }
        return pageCenter;
    }

    private void setChildPivot(View child) {
        final View formView = child.findViewById(R.id.swipe_surface_view);
        if (formView == null) {
            return;
        }
        // Pivot at top center, so tilting about X keeps each card's top edge fixed at its laid-out
        // start.
        formView.setPivotY(0);
        formView.setPivotX(child.getMeasuredWidth() / 2f);
    }

    public int calculateChildStartAndShowCount(float formHeight, float bottomContainer, int childCount) {
        // get show count by child size
        float totalHeight = getMeasuredHeight();
        // Ratio of each non-last card that could show if all cards fit. Example: height 1000, form
        // 200, 3 cards gives 800 / 400 = 2.0, so all 3 show at the cap of 0.8.
        float showRatio = (totalHeight - formHeight) / ((childCount - 1) * formHeight);
        mShowRatio = LIMIT_SHOW_RATIO;
        if (Float.compare(showRatio, LIMIT_SHOW_RATIO) >= 0) {
            mShowRatio = Math.min(showRatio, DISPLAY_SHOW_RATIO);
            mShowMaxCount = childCount;
        } else {
            // Example: height 1000, form 200 at ratio 0.5 gives (int)(800 / 100) + 1 = 9 cards.
            mShowMaxCount = (int) ((totalHeight - formHeight) / (mShowRatio * formHeight)) + 1;
            if (mShowMaxCount > 1) {
                // With more than one card shown, the ratio is stretched to fill the height less
                // the bottom gap, still capped at 0.8.
                mShowRatio = Math.min(
                    (totalHeight - formHeight - bottomContainer)
                        / ((mShowMaxCount - 1) * formHeight),
                    DISPLAY_SHOW_RATIO);
            }

            float remainHeight =
                totalHeight - calculateTotalShowSize(
                    childCount, mShowMaxCount, formHeight, mShowRatio);
            // If a full card's height is still left over, more cards are added, using the last
            // card's tilt factor, without going past childCount.
            if (Float.compare(remainHeight, formHeight) >= 0) {
                float factor =
                    1 - Math.abs(getRotationByIndex(childCount - 1, childCount, mShowMaxCount))
                        / 90f;
                mShowMaxCount += (int) ((remainHeight - formHeight * factor) / (mShowRatio * formHeight * factor)) + 1;
                mShowMaxCount = Math.min(childCount, mShowMaxCount);
            }
        }
        float remain =
            totalHeight - calculateTotalShowSize(
                childCount, mShowMaxCount, formHeight, mShowRatio);
        // Half the leftover height, so the stack is centered on the page. With the 3-card example
        // and the fallback angles the stack takes about 425 px, so it starts at 287.
        return (int) (remain / 2);
    }

    private float calculateTotalShowSize(
        int childCount, int changeCount, float measuredSize, float showRatio) {
        float totalSize = 0f;
        final int linkCount = 1;
        // The bottom button gap is counted only when some cards are not shown.
        if (childCount > changeCount) {
            totalSize = LayoutUtil.dpToPx(getContext(), BUTTON_CONTAINER_HEIGHT_DP);
        }

        // the last shown form counts with its full height
        for (int index = 0; index < changeCount; index++) {
            float factor =
                (1 - Math.abs(getRotationByIndex(index, changeCount, changeCount)) / 90f);
            // Each shown card adds its exposed fraction, shrunk by its tilt; the last card adds
            // its whole tilted height.
            float showSize = measuredSize * showRatio * factor;
            if (index == changeCount - linkCount) {
                showSize = measuredSize * factor;
            }
            totalSize += showSize;
        }
        return totalSize;
    }

    public int getFormMaskSize(int curIndex, int childCount, int changeCount, int measuredSize, float showRatio) {
        float factor = Math.abs(getRotationByIndex(curIndex, childCount, changeCount)) / 90f;
        // Hidden part of a card: the part lost to its tilt plus the covered part of what is left,
        // (1 - showRatio) of it.
        return (int) Math.abs(measuredSize * factor) + (int) (Math.abs(measuredSize * (1 - showRatio) * (1 - factor)));
    }

    public float getRotationByIndex(int index, int childCount, int changeCount) {
        float deltaRotateX = StackEditConfig.FORM_DELTA_ROTATION_X.getOrDefault(mLayoutType, -6f);
        float startRotateX = StackEditConfig.FORM_START_ROTATION_X.getOrDefault(mLayoutType, -10f);
        // When cards are left out, all earlier indices share the first angle. Example: 10 children
        // and 4 shown make index 7 real index 1, so with the fallback angles it gets -10 + -6 =
        // -16.
        int realIndex = childCount > changeCount
            ? Math.max(0, index - childCount + changeCount) : index;
        return startRotateX + deltaRotateX * realIndex;
    }

    /**
     * Finds the shown child whose visible form area contains the given point.
     *
     * @param x            x
     * @param y            y
     * @param currentIndex currentIndex
     * @return index of the child under the point, or -1 if there is none
     */
    public int getUnderPosition(float x, float y, int currentIndex) {
        final int count = getChildCount();
        Launcher launcher = Launcher.getLauncher();
        if (count < 1 || launcher == null || launcher.getDragLayer() == null) {
            return -1;
        }
        List<Rect> rcFormList = new ArrayList<>();
        // Screen rects of the cards in child order; a child with no rect is skipped.
        LongSlideFormStackAnim.getEditFormLocationAndRotationList(this, launcher.getDragLayer(), rcFormList, null);
        for (int index = 0; index < count; index++) {
            // Only the current card and the mShowMaxCount - 1 cards before it are checked; cards
            // after the current one are always checked.
            if (currentIndex - index > mShowMaxCount - 1) {
                continue;
            }
            final View child = getChildAt(index);
            if (child.getVisibility() != View.VISIBLE
                || Float.compare(child.getAlpha(), 0f) == 0 || index >= rcFormList.size()) {
                continue;
            }
            // The hit area is cut to the card's visible strip, so a touch on a covered part goes
            // to the card in front.
            int height = (int) (calculateFormShowSize(child));
            Rect localRect = rcFormList.get(index);
            Rect rect = new Rect(
                localRect.left, localRect.top, localRect.right, localRect.top + height);
            // The card's current slide offset is added so the hit test follows the animated
            // position.
            rect.offset(0, (int) child.getTranslationY());
            if (rect.contains((int) x, (int) y)) {
                // Children are checked from index 0 up, so where areas overlap the lower index
                // wins.
                return indexOfChild(child);
            }
        }
        return -1;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FormStackGuideManager.getInstance().setFormStackGuideShowed(true);
    }

    public float calculateFormShowSize(View child) {
        if (child == null) {
            return 0f;
        }
        int childIndex = indexOfChild(child);
        float childHeight = child.getMeasuredHeight();
        // Fallback when the child is not attached here or has no surface view: a flat ratio of its
        // height.
        float result = mShowRatio * childHeight;
        if (childIndex < 0) {
            return result;
        }
        final View formView = child.findViewById(R.id.swipe_surface_view);
        if (formView == null) {
            return result;
        }
        float factor = Math.abs(formView.getRotationX()) / 90f;
        // The live complement of getFormMaskSize, using the surface view's current rotation.
        // Example: height 200, rotation -18, ratio 0.5 gives 200 - 40 - 80 = 80.
        return childHeight - childHeight * factor - childHeight * (1 - mShowRatio) * (1 - factor);
    }

    public FormStackEditSlideAnim getFormStackEditSlideAnim() {
        return mFormStackEditSlideAnim;
    }

    public int getLayoutType() {
        return mLayoutType;
    }

    public void setLayoutType(int layoutType) {
        mLayoutType = layoutType;
    }

    public FormStackPageAdapter getAdapter() {
        return mAdapter;
    }

    public int getShowMaxCount() {
        return mShowMaxCount;
    }

    public float getShowRatio() {
        return mShowRatio;
    }

    public List<Integer> getChildStartList() {
        // Returns the live list, which the next layout clears and refills.
        return mChildStartList;
    }

    /**
     * Held until the next layout that completes, then run and cleared.
     */
    public void setEnterEditRunnable(Runnable runnable) {
        mEnterEditRunnable = runnable;
    }

    public boolean isHaveLayoutChildren() {
        return mIsHaveLayoutChildren;
    }

    public boolean isPageScrolling() {
        return mFormStackEditSlideAnim != null && mFormStackEditSlideAnim.isScrolling();
    }

    /**
     * Only direct children that are SwipeLayouts are affected.
     */
    public void disableChildSwipe() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof SwipeLayout) {
                SwipeLayout swipeLayout = (SwipeLayout) child;
                swipeLayout.setSwipeEnabled(false);
            }
        }
    }

    public void setStackViewLocationRect(Rect rect) {
        mStackViewLocationRect = rect;
    }

    public boolean isScrollingOrSwipeInTalkBack() {
        return mIsSlidingOrSwiping;
    }

    public void setVerticalScrollZone(int verticalScrollZone) {
        mVerticalScrollZone = verticalScrollZone;
    }
}
