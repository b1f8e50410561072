package com.huawei.android.launcher.productive.allapp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.alphaindex.QuickAlphaIndexSessionAndScroll;
import com.huawei.android.launcher.drawer.DrawerLinearLayout;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcViewUtils;
import com.huawei.android.launcher.productivity.AllAppsListFocusHelper;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * Recycler view for the all-apps list. It snaps to alphabet sections in ten animation frames,
 * shows a background when a search has no results, and intercepts touches outside the hot area.
 * setApps must run before the other methods, because they read mApps and mIsUsingTab.
 */
public class PcAllAppsRecyclerView extends PcBaseRecyclerView implements QuickAlphaIndexSessionAndScroll {

    private int mNumAppsPerRow;
    private PcAlphabeticalAppsList mApps;
    private Drawable mEmptySearchBackground;
    private boolean mIsUsingTab;

    // hiai - enable the alpha bar fade in and out when user scroll the application list which like the alpha bar
    // scroll to the section.
    private boolean isAlpahItemEvent = false;

    // hiai, save the padding left of the content(application icon) draw area, all item (item poistion & item size) in
    // application list will calculate base on this value.
    // if mContentPaddingLeft set to error value, the item in apllication list will draw at wrong position
    private int mContentPaddingStart = 0;

    // hiai, save the icon cell width(the size of application item in application list), maybe only use to determine if
    // the application icon mouse hover in or out.
    private int mCellWidth = 0;

    // get view height of view holder by position
    private SparseIntArray mViewHeights = new SparseIntArray();

    // 手机版本据此缓存期望停留的位置
    private SparseIntArray mCachedScrollPositions = new SparseIntArray();

    // scroll Position state
    private ScrollPositionState mScrollPosState = new ScrollPositionState();

    // tab has space with Top
    private float mWorkTabHeight = 0;

    // smooth scroll to the view of position, the scroll distance is split into 10 frames.
    int mScrollFrameIndex;
    /**
     * The array length sets the number of snap frames, and each slot holds the pixel delta for one
     * frame.
     */
    final int[] mFastScrollFrames = new int[10];
    /**
     * onFastScrollCompleted resets this to -1, so the next section request always differs from it
     * and snaps again.
     */
    int mPrevFastScrollFocusedPosition;
    FastScrollFocusableView mLastScrollFocusedView;
    private String mCurrentSectionName;
    /**
     * Each run scrolls by one frame's delta and reposts itself on the next animation frame. After
     * the last frame it highlights the target item, but only if that item is laid out, is
     * focusable and is not already highlighted.
     */
    Runnable mSmoothSnapNextFrameRunnable = new Runnable() {
        @Override
        public void run() {
            int i = mScrollFrameIndex;
            int[] iArr = mFastScrollFrames;
            if (i < iArr.length) {
                PcAllAppsRecyclerView.this.scrollBy(0, iArr[i]);
                mScrollFrameIndex++;
                PcAllAppsRecyclerView.this.postOnAnimation(this);
                return;
            }
            // A null holder means the target row is not laid out, so nothing is highlighted.
            RecyclerView.ViewHolder viewHolder = findViewHolderForPosition(mPrevFastScrollFocusedPosition);
            if (viewHolder != null) {
                View view = viewHolder.itemView;
                if ((view instanceof FastScrollFocusableView) && mLastScrollFocusedView != view) {
                    // The '#' section also starts a smooth scroll to the very top.
                    if ("#".equals(mCurrentSectionName)) {
                        // when need to go to the section of '#', scroll to the top
                        PcAllAppsRecyclerView.this.scrollAtTop();
                    }
                    mLastScrollFocusedView = (FastScrollFocusableView) viewHolder.itemView;
                    mLastScrollFocusedView.setFastScrollFocused(true, true);
                }
            }
         }
    };
    /**
     * a view that can be highlighted as the target of a fast scroll
     */
    public interface FastScrollFocusableView {
        /**
         * when call this interface, it will change the style of focused or not focused items.
         */
        void setFastScrollFocused(boolean focused, boolean animated);
    }

    public PcAllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PcAllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)  {
        this(context, attrs, defStyleAttr, 0);
    }
    public PcAllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Also stores the tab height that is subtracted from every snap target. Call this before
     * setNumAppsPerRow, which reads mIsUsingTab.
     */
    public void setApps(PcAlphabeticalAppsList apps, boolean usingTabs) {
        mApps = apps;
        mIsUsingTab = usingTabs;
        mWorkTabHeight = usingTabs ? getContext().getResources().getDimension(2131165314)
                : 0;
    }

    /**
     * get the data source(PcAlphabeticalAppsList), which it is a list of app item info
     */
    public PcAlphabeticalAppsList getApps() {
        return mApps;
    }

    /**
     * Row-based view types may keep one screen's worth of views. For example, a screen 2000 tall
     * with icon size 200 gives rowCount 10, and with 5 apps per row each pool holds 50. The cached
     * heights are cleared because row sizes depend on the column count.
     */
    public void setNumAppsPerRow(int numAppsPerRow) {
        mNumAppsPerRow = numAppsPerRow;
        RecyclerView.RecycledViewPool pool = getRecycledViewPool();
        Point screenSize = CellNumCalculator.getScreenSize(getContext());
        PcCellNumCalculator cellNumCalculator = PcCellNumCalculator.getInstance(getContext());
        // number of icon rows that fit into the screen height
        int rowCount = (int) (screenSize.y / cellNumCalculator.getIconSize(false));

        // set maximum recycled views
        pool.setMaxRecycledViews(4, 1);
        pool.setMaxRecycledViews(8, 1);
        pool.setMaxRecycledViews(16, 1);
        pool.setMaxRecycledViews(2, mNumAppsPerRow * rowCount);
        pool.setMaxRecycledViews(32, mNumAppsPerRow * rowCount);
        pool.setMaxRecycledViews(256, mNumAppsPerRow * rowCount);
        pool.setMaxRecycledViews(1, rowCount);
        if (mIsUsingTab) {
            pool.setMaxRecycledViews(1024, 1);
        }
        if (mViewHeights != null) {
            mViewHeights.clear();
        }
    }

    /**
     * scroll the listview to the top, this function is just the smoothScrollToPosition
     */
    public void scrollAtTop() {
        smoothScrollToPosition(0);
    }

    /**
     * scroll the listview to the bottom, this function is just the smoothScrollToPosition
     */
    public void scrollAtBottom() {
        smoothScrollToPosition((getAdapter() == null ? getChildCount() : getAdapter().getItemCount()) - 1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (canvas == null) {
            Logger.warn("PcAllAppsRecyclerView ", "dispatchDraw input param is null.");
            return;
        }
        // Children are clipped out of the left, top and bottom background padding. The right edge
        // is not clipped here.
        canvas.clipRect(mBackgroundPadding.left, mBackgroundPadding.top, getWidth(), getHeight()
                - mBackgroundPadding.bottom);
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draw the background
        if (canvas == null) {
            Logger.warn("PcAllAppsRecyclerView ", "onDraw input param is null.");
            return;
        }
        // The empty-search background is kept once created and hidden with alpha 0, so it is drawn
        // only while its alpha is above 0.
        if (mEmptySearchBackground != null && mEmptySearchBackground.getAlpha() > 0) {
            canvas.clipRect(mBackgroundPadding.left, mBackgroundPadding.top, getWidth() - mBackgroundPadding.right,
                    getHeight() - mBackgroundPadding.bottom);
            mEmptySearchBackground.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this the drawable's invalidations, routed here by setCallback, would not redraw
        // the view.
        return (who == mEmptySearchBackground) || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Bounds depend on the measured width, so they are recomputed whenever the size changes.
        updateEmptySearchBackgroundBounds();
    }

    /**
     * Requires setApps first. The drawable is created on the first empty result only, and later
     * changes just toggle its alpha between 128 and 0.
     */
    public void onSearchResultsChanged() {
        scrollAtTop();
        // Show the empty results background if there are no filtered results
        if (mApps.hasNoFilteredResults()) {
            Resources res = getContext().getResources();
            if (res != null && mEmptySearchBackground == null) {
                mEmptySearchBackground = res.getDrawable(2131230979);

                mEmptySearchBackground.setCallback(this);
                updateEmptySearchBackgroundBounds();
            }
            if (mEmptySearchBackground != null) {
                mEmptySearchBackground.setAlpha(128);
            }
        } else if (mEmptySearchBackground != null) {
            mEmptySearchBackground.setAlpha(0);
        }
    }

    /**
     * find the section whose name is equal to the input parameter and scroll to it
     * <p>
     * if not found, nothing is scrolled
     */
    public void scrollToPositionAtSectionName(String targetSectionName) {
        List<PcAlphabeticalAppsList.FastScrollSectionInfo> fastScrollerSections = mApps.getFastScrollerSections();
        PcAlphabeticalAppsList.FastScrollSectionInfo fastScrollSectionInfo = null;
        // The name is stored even when no section matches, because the snap runnable later checks
        // it for '#'.
        mCurrentSectionName = targetSectionName;
        for (PcAlphabeticalAppsList.FastScrollSectionInfo info : fastScrollerSections) {
            String text = info.sectionName;
            // A null name never matches, so the method returns without scrolling.
            if (text != null && targetSectionName != null && text.equals(targetSectionName)) {
                fastScrollSectionInfo = info;
                break;
            }
        }
        if (fastScrollSectionInfo == null) {
            Logger.warn("PcAllAppsRecyclerView ", "scrollToPositionAtSectionName param fastScrollSectionInfo is null.");
            return;
        }
        executeScrollFocused(fastScrollSectionInfo);
    }

    /**
     * Snaps only when the target position differs from the last focused one. Repeated requests for
     * the same section do not restart the animation.
     */
    private void executeScrollFocused(PcAlphabeticalAppsList.FastScrollSectionInfo fastScrollSectionInfo) {
        if (fastScrollSectionInfo == null) {
            return;
        }
        // get the current rowIndex and rowTopOffset and rowHeight
        getCurScrollState(mScrollPosState);
        if (mPrevFastScrollFocusedPosition != fastScrollSectionInfo.fastScrollToItem.position) {
            mPrevFastScrollFocusedPosition = fastScrollSectionInfo.fastScrollToItem.position;

            // Update the fast scroll item
            if (mLastScrollFocusedView != null) {
                // The old highlight is cleared before the new snap, so at most one item is
                // highlighted.
                mLastScrollFocusedView.setFastScrollFocused(false, true);
                mLastScrollFocusedView = null;
            }

            // Scroll fast
            smoothSnapToPosition(mPrevFastScrollFocusedPosition, mScrollPosState);
        }
    }

    @Override
    public void onFastScrollCompleted() {
        super.onFastScrollCompleted();
        if (mLastScrollFocusedView != null) {
            mLastScrollFocusedView.setFastScrollFocused(false, true);
            mLastScrollFocusedView = null;
        }
        // Reset the last scrolled fast scroll
        mPrevFastScrollFocusedPosition = -1;
    }

    /**
     * smoothly scroll the list to the input position, one frame at a time through mSmoothSnapNextFrameRunnable
     */
    private void smoothSnapToPosition(int pos, ScrollPositionState scrollPosState) {
        if (scrollPosState == null) {
            Logger.warn("PcAllAppsRecyclerView ", "smoothSnapToPosition input param scrollPosState is null.");
            return;
        }
        // cancel any pending snap frames
        removeCallbacks(mSmoothSnapNextFrameRunnable);

        // calculate the current scroll offset
        final int firstRowScroll = getPaddingTop() + scrollPosState.rowIndex * scrollPosState.rowHeight
                - scrollPosState.rowTopOffset;

        // Worked example: paddingTop 20, rowIndex 3, rowHeight 100 and rowTopOffset -40 give
        // firstRowScroll 360. A target in row 8 with no tab gives scrollY 820, so diff is 460.
        final int scrollY = (int) (getScrollAtPosition(pos, scrollPosState.rowHeight) - mWorkTabHeight);
        final int scrollDiff = scrollY - firstRowScroll;
        // Integer division gives 46 px per frame for a diff of 460. The sign follows the diff, so
        // scrolling up uses negative deltas.
        int q = scrollDiff / (mFastScrollFrames.length);

        // split the scroll distance evenly over the frames
        for (int i = 0; i < mFastScrollFrames.length; i++) {
            mFastScrollFrames[i] = q;
        }
        // The index is reset before posting. Together with the removeCallbacks above, only one
        // frame chain runs at a time.
        mScrollFrameIndex = 0;
        postOnAnimation(mSmoothSnapNextFrameRunnable);
    }

    /**
     * calculate the scroll position and store it to the structure
     */
    protected void getCurScrollState(ScrollPositionState stateOut) {
        if (stateOut == null) {
            Logger.warn("PcAllAppsRecyclerView ", "getCurScrollState input param stateOut is null.");
            return;
        }

        // -1 in all three fields means no row was found. This happens for an empty list, zero apps
        // per row, or no visible row-type child.
        stateOut.rowIndex = -1;
        stateOut.rowTopOffset = -1;
        stateOut.rowHeight = -1;
        List<PcAlphabeticalAppsList.AdapterItem> items = mApps.getAdapterItems();
        if (items.isEmpty() || mNumAppsPerRow == 0) {
            return;
        }
        // Otherwise, find the index of the first item position that is visible
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Children without an adapter position, such as those being removed, are skipped.
            int position = getChildPosition(child);
            if (position != NO_POSITION) {
                PcAlphabeticalAppsList.AdapterItem item = items.get(position);
                // Only view types 2 and 32 carry a rowIndex. The first such child in layout order
                // is taken as the top visible row.
                if (item.viewType == 2
                        || item.viewType == 32) {
                    stateOut.rowIndex = item.rowIndex;
                    stateOut.rowTopOffset = getLayoutManager().getDecoratedTop(child);
                    stateOut.rowHeight = child.getHeight();
                    break;
                }
            }
        }
    }

    /**
     * get the scroll offset of the row holding the item at the position
     */
    private int getScrollAtPosition(int pos, final int rowHeight) {
        // initialize the return value
        int y = 0;
        // An out-of-range position yields 0, so the snap goes toward the top.
        if (pos >= mApps.getAdapterItems().size() || pos < 0) {
            Logger.err("PcAllAppsRecyclerView getScrollAtPosition : position[" + pos + "] is index crossing.");
            return 0;
        }
        PcAlphabeticalAppsList.AdapterItem item = mApps.getAdapterItems().get(pos);
        if (item.viewType == 2
                || item.viewType == 32) {
            // Row 0 starts at 0, without padding. For example, row 4 with height 100 and
            // paddingTop 20 gives 420. Any other view type yields 0.
            int rowTopFromRecyclerViewTop = (item.rowIndex > 0 ? getPaddingTop() : 0) + item.rowIndex * rowHeight;
            return rowTopFromRecyclerViewTop;
        }
        return y;
    }

    /**
     * set the bounds of the empty search background
     */
    public void updateEmptySearchBackgroundBounds() {
        if (mEmptySearchBackground == null) {
            Logger.warn("PcAllAppsRecyclerView ", "mEmptySearchBackground is null.");
            return;
        }

        // Center horizontally, top vertically
        int availableWidth = getMeasuredWidth();
        // For example, width 1000 and an intrinsic width of 400 give 300 on each side. A drawable
        // wider than the view gives a negative value.
        int sidePadding = (availableWidth - mEmptySearchBackground.getIntrinsicWidth()) / 2;
        int top = getSearchNoAppHeight(getContext());
        mEmptySearchBackground.setBounds(sidePadding, top, sidePadding + mEmptySearchBackground.getIntrinsicWidth(),
                top + mEmptySearchBackground.getIntrinsicHeight());
    }

    @Override
    protected boolean isPaddingOffsetRequired() {
        // Enables the padding offsets below, so the view's top-padding offset extends 1 paddingTop
        // above the content.
        return true;
    }

    @Override
    protected int getTopPaddingOffset() {
        return -getPaddingTop();
    }

    /**
     * A null context gives 0. Otherwise the result is 0.3 of the screen height minus the search
     * bar offset, e.g. 720 minus the offset on a screen 2400 tall.
     */
    public int getSearchNoAppHeight(Context context) {
        if (context == null) {
            Logger.warn("PcAllAppsRecyclerView ", "getSearchNoAppHeight input param context is null.");
            return 0;
        }

        Point allAppsRec = CellNumCalculator.getScreenSize(context);

        int searchBarHeightOffset = context.getResources()
                .getDimensionPixelSize(2131165722);
        // top of the empty search image is 0.3f * allAppsRec.y minus the offset
        return (int) (0.3f * allAppsRec.y) - searchBarHeightOffset;
    }

    /**
     * get the section name by the position, the key is get the index of app
     */
    public String getSectionNameByPosition(int position) {
        // The position is shifted by the invalid-view count plus one to match appIndex. For
        // example, position 5 with 2 invalid views matches appIndex 2. If nothing matches, an
        // empty string is returned.
        int appPos = position - mApps.getInValidViewCount() - 1;
        List<PcAlphabeticalAppsList.AdapterItem> adapterItems = mApps.getAdapterItems();
        int len = adapterItems.size();
        for (int i = 0; i < len; i++) {
            if ((adapterItems.get(i).viewType == 2
                        || adapterItems.get(i).viewType == 32)
                    && adapterItems.get(i).sectionName != null && (appPos == adapterItems.get(i).appIndex)) {
                return adapterItems.get(i).sectionName;
            }
        }
        return "";
    }

    public Object[] getAllSections() {
        List<PcAlphabeticalAppsList.FastScrollSectionInfo> fastScrollerSections = mApps.getFastScrollerSections();
        String[] scrollerSections = new String[fastScrollerSections.size()];
        for (int i = 0; i < fastScrollerSections.size(); i++) {
            scrollerSections[i] = fastScrollerSections.get(i).sectionName;
        }
        return scrollerSections;
    }

    public void onScrollStarted() {
        hideSoftInput();
    }

    public void scrollToBottom() {
        scrollAtBottom();
    }

    public void scrollToTop() {
        scrollAtTop();
    }

    public void onScrollCompleted() {
        // The highlight clears 500 ms after scrolling ends, not immediately.
        postOnAnimationDelayed(() -> onFastScrollCompleted(), 500L);
    }

    public boolean isValidSectionNameForVisiblePosition(int position) {
        // Positions that are not laid out count as valid.
        RecyclerView.ViewHolder viewHolder = findViewHolderForPosition(position);
        if (viewHolder == null) {
            return true;
        }
        int type = viewHolder.getItemViewType();
        return type == 2 ||  type == 32;
    }

    public boolean isDigitLast() {
        return false;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 0f;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e == null) {
            Logger.warn("PcAllAppsRecyclerView ", "onInterceptTouchEvent input param is null.");
            return false;
        }
        // Each new touch resets the alpha-item flag. A down event outside the hot area is
        // intercepted, so no child receives it.
        if (MotionEvent.ACTION_DOWN == e.getAction()) {
            setIsAlphaItemEvent(false);
            boolean pointOutsideOfHotArea = pointOutsideOfHotArea(e);
            if (pointOutsideOfHotArea) {
                return true;
            }
        }
        // For mouse input in productivity mode, the event is intercepted unless the focus helper
        // reported a hot-area hover. That flag is cleared on every such event.
        if (Settings.isProductivityDockEnable() && e.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
            boolean isHoverDeviceInHotArea = AllAppsListFocusHelper.isInInHotArea();
            AllAppsListFocusHelper.setInHotArea(false);
            return !isHoverDeviceInHotArea;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * return is the position of (x, y) outside of the hot Area(st bar or Launcher)
     */
    public boolean pointOutsideOfHotArea(MotionEvent motionEvent) {
        if (motionEvent == null) {
            Logger.warn("PcAllAppsRecyclerView ", "pointOutsideOfHotArea input motionEvent is null.");
            return false;
        }
        int childCount = getChildCount();
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        Rect frame = new Rect();
        int scrollX = getScrollX();
        int scrollY = getScrollY();
        int tmpX = x + scrollX;
        int tmpY = y + scrollY;

        // Children are walked from last to first, so the topmost drawer row wins.
        for (int i = childCount - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            if ((child.getVisibility() == View.VISIBLE || child.getAnimation() != null)
                    && (child instanceof DrawerLinearLayout)) {
                child.getHitRect(frame);

                // Make sure the child is directly under the touch point before animating it
                float scale = child.getScaleX();
                frame = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
                frame.offset(getPaddingLeft(), getPaddingTop());
                // The rect is shrunk for the child's scale. For example, width 200 at scale 0.9 is
                // inset by 10 on each side.
                frame.inset((int) (frame.width() * (1f - scale))
                        / 2, (int) (frame.height() * (1f - scale)) / 2);
                if (frame.contains(tmpX, tmpY)) {
                    // The hit test uses the scroll-adjusted point, but the unadjusted x and y are
                    // passed on.
                    return pointOutsideOfHotArea(((DrawerLinearLayout) child).getChildAt(0), x, y, (ViewGroup) child, motionEvent);
                }
            }
        }
        // Points that fall on no drawer row are not treated as outside, so they are not
        // intercepted.
        return false;
    }

    /**
     * return is point(x, y) outside of the hot area
     */
    private boolean pointOutsideOfHotArea(View v, float x, float y, ViewGroup parent, MotionEvent motionEvent) {
        float[] localXY = new float[]{x, y};
        boolean pointInHotArea = PcViewUtils.isPointInHotArea(v, localXY, 0, parent, motionEvent);
        return !pointInHotArea;
    }

    /**
     * get content Padding Left
     */
    public int getContentPaddingStart() {
        return mContentPaddingStart;
    }

    public boolean getIsAlphaItemEvent() {
        return isAlpahItemEvent;
    }

    /**
     * get cell width, the cell width means that the width of one application item style. it is based on the width.
     */
    public int getCellWidth() {
        return mCellWidth;
    }

    public void setIsAlphaItemEvent(boolean value) {
        isAlpahItemEvent = value;
    }

    /**
     * save the param and it will use to get the padding left of the application list.
     */
    public void setContentPaddingLeft(int paddingLeft) {
        mContentPaddingStart = paddingLeft;
    }

    /**
     * set the cell width, the width of one application item in the application list.
     */
    public void setCellWidth(int cellWidth) {
        mCellWidth = cellWidth;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // The cached positions are keyed by adapter position, so any full data change drops
            // them.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    if (mCachedScrollPositions != null) {
                        mCachedScrollPositions.clear();
                    }
                }
            });
        }
    }

    /**
     * Dismiss the hover of the right click menu on mouse wheel
     *
     * @param event Motion events, example is mouse wheel event in the drawer view
     * @return false for a null event, otherwise the result of the super class
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (event == null) {
            Logger.warn("PcAllAppsRecyclerView ", "onGenericMotionEvent input event is null.");
            return false;
        }
        // A wheel scroll removes the right-click menu hover before normal scrolling.
        if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            PcRightMenuListener.getInstance().dismissHover();
        }
        return super.onGenericMotionEvent(event);
    }
}
