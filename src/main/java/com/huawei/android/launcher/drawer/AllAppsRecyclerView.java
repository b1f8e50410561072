/*
 * Shows one app list's grid and serves the alphabet index through QuickAlphaIndexSessionAndScroll.
 * It reports the section names and the section at a position, and scrolls a chosen section's first
 * app to the top. That app is highlighted only while the index flags an alpha-item event, and the
 * highlight is cleared when the index's scroll completes. The empty-search picture's bounds are
 * recomputed after any change to paddings, cell width, size or results, and it is drawn only while
 * the list's filter matches nothing.
 */
package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.alphaindex.QuickAlphaIndexSessionAndScroll;

import java.util.List;

/**
 * The drawer's grid of apps, driven by the alphabet index: a letter scrolls to its section and
 * highlights the section's first app while the letter is held. While a search finds nothing it
 * draws the empty-search picture in the middle of its content area.
 */
public class AllAppsRecyclerView extends BaseRecyclerView implements QuickAlphaIndexSessionAndScroll {
    private final Rect mBackgroundPadding = new Rect();
    private AlphabeticalAppsList mApps;
    private int mContentPaddingLeft;
    private int mCellWidth;
    private Drawable mEmptySearchBackground;
    /**
     * Set by the index, and gates whether scrolling to a section highlights its first app.
     */
    private boolean mIsAlphaItemEvent;
    /**
     * At most one view is highlighted at a time; setFastScrollFocus clears the old one before
     * setting a new one.
     */
    private FastScrollFocusableView mFastScrollFocusedView;

    /**
     * A child of the grid that shows itself focused while the fast scroller points at it.
     */
    public interface FastScrollFocusableView {
        void setFastScrollFocused(boolean focused, boolean animateFocusChange);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param isUsingTabs the drawer shows personal and work tabs (this list is one of them)
     */
    public void setApps(AlphabeticalAppsList apps, boolean isUsingTabs) {
        mApps = apps;
    }

    /**
     * Keeps enough recycled icons for a screen of rows at the new width.
     */
    public void setNumAppsPerRow(int numAppsPerRow) {
        // Example: a 2000 px tall screen with 200 px rows holds 10 rows, so 4 apps per row keeps 4
        // × 11 = 44 icons; the extra row covers a partly visible one. The max(1, …) prevents
        // division by zero.
        int rowsPerScreen = getResources().getDisplayMetrics().heightPixels
                / Math.max(1, getResources().getDimensionPixelSize(R.dimen.all_apps_icon_height));
        getRecycledViewPool().setMaxRecycledViews(AllAppsGridAdapter.VIEW_TYPE_ICON,
                numAppsPerRow * (rowsPerScreen + 1));
    }

    public void updateBackgroundPadding(Rect padding) {
        mBackgroundPadding.set(padding);
        updateEmptySearchBackgroundBounds();
    }

    public void setContentPaddingLeft(int contentPaddingLeft) {
        mContentPaddingLeft = contentPaddingLeft;
        updateEmptySearchBackgroundBounds();
    }

    public void setCellWidth(int cellWidth) {
        mCellWidth = cellWidth;
        updateEmptySearchBackgroundBounds();
    }

    @Override
    public void scrollToTop() {
        scrollToPosition(0);
    }

    @Override
    public void scrollToBottom() {
        // Without an adapter or with no rows there is nothing to scroll to.
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }

    @Override
    public Object[] getAllSections() {
        // Stays empty until setApps has given a list.
        return mApps == null ? new Object[0] : mApps.getSectionNames().toArray();
    }

    @Override
    public String getSectionNameByPosition(int position) {
        AlphabeticalAppsList.AdapterItem item = getAppItemAt(position);
        // Title and empty-search rows give an empty name, which
        // isValidSectionNameForVisiblePosition reads as invalid.
        return item == null ? "" : item.sectionName;
    }

    @Override
    public boolean isValidSectionNameForVisiblePosition(int position) {
        return !getSectionNameByPosition(position).isEmpty();
    }

    /**
     * Scrolls the first app of the section to the top, and highlights it once it is laid out.
     */
    @Override
    public void scrollToPositionAtSectionName(String sectionName) {
        // Needs a list, this grid's adapter and a linear layout manager (GridLayoutManager is
        // one); otherwise the call does nothing.
        if (mApps == null || !(getAdapter() instanceof AllAppsGridAdapter)
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        List<AlphabeticalAppsList.AdapterItem> items = mApps.getAdapterItems();
        // The first cell with the name is the section's first app. An unknown name scrolls
        // nowhere, and under a filter every section is named "".
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).sectionName.equals(sectionName)) {
                int position = ((AllAppsGridAdapter) getAdapter()).getItemPositionOfApp(i);
                ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, 0);
                // Posted so the holder is looked up after the scroll's layout pass. A holder still
                // missing then leaves nothing highlighted.
                post(() -> setFastScrollFocus(findViewHolderForAdapterPosition(position)));
                return;
            }
        }
    }

    private AlphabeticalAppsList.AdapterItem getAppItemAt(int position) {
        return getAdapter() instanceof AllAppsGridAdapter
                ? ((AllAppsGridAdapter) getAdapter()).getAppItemAt(position) : null;
    }

    private void setFastScrollFocus(ViewHolder holder) {
        clearFastScrollFocus();
        View view = holder == null ? null : holder.itemView;
        // Highlights only during an index event, and only views that can show fast-scroll focus.
        if (mIsAlphaItemEvent && view instanceof FastScrollFocusableView) {
            mFastScrollFocusedView = (FastScrollFocusableView) view;
            mFastScrollFocusedView.setFastScrollFocused(true, true);
        }
    }

    private void clearFastScrollFocus() {
        if (mFastScrollFocusedView != null) {
            mFastScrollFocusedView.setFastScrollFocused(false, true);
            mFastScrollFocusedView = null;
        }
    }

    @Override
    public boolean isDigitLast() {
        return false;
    }

    @Override
    public int getCellWidth() {
        return mCellWidth;
    }

    @Override
    public int getContentPaddingStart() {
        return mContentPaddingLeft;
    }

    @Override
    public boolean getIsAlphaItemEvent() {
        return mIsAlphaItemEvent;
    }

    @Override
    public void setIsAlphaItemEvent(boolean isAlphaItemEvent) {
        mIsAlphaItemEvent = isAlphaItemEvent;
    }

    @Override
    public void onScrollStarted() {
        // Stops any fling so that it does not fight the index's jumps.
        stopScroll();
    }

    @Override
    public void onScrollCompleted() {
        // The highlight lasts only while the index session lasts.
        clearFastScrollFocus();
    }

    public void onSearchResultsChanged() {
        // New results are shown from their first row.
        scrollToTop();
        updateEmptySearchBackgroundBounds();
        invalidate();
    }

    /**
     * Centres the empty-search picture, a cell wide, between the paddings.
     */
    public void updateEmptySearchBackgroundBounds() {
        if (mEmptySearchBackground == null) {
            // Loaded on first use, because the size callbacks can arrive before the first draw.
            mEmptySearchBackground = getContext().getDrawable(R.drawable.all_apps_search_empty);
        }
        // One cell wide, or the picture's own width before a cell width is known.
        int size = mCellWidth > 0 ? mCellWidth : mEmptySearchBackground.getIntrinsicWidth();
        // Example: width 1000, content padding 40, side background paddings 20 and 20, size 200
        // gives left = 60 + (1000 − 80 − 200) / 2 = 420.
        int left = mContentPaddingLeft + mBackgroundPadding.left
                + (getWidth() - mContentPaddingLeft - mBackgroundPadding.left - mBackgroundPadding.right - size) / 2;
        // Vertical centring uses only the background padding.
        int top = mBackgroundPadding.top + (getHeight() - mBackgroundPadding.top - mBackgroundPadding.bottom - size) / 2;
        mEmptySearchBackground.setBounds(left, top, left + size, top + size);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        updateEmptySearchBackgroundBounds();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Drawn before super.onDraw, so the picture lies under the rows.
        if (mApps != null && mApps.hasNoFilteredResults() && mEmptySearchBackground != null) {
            mEmptySearchBackground.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
