/*
 * Vertical list of apps with widgets that backs an alphabetic quick index. The section of each
 * entry in the list passed to setResourceData gives the index labels and the target of a section
 * jump. A touch-down resets the flag that tells whether the current gesture came from the index.
 * Scrolling to the top, the bottom or a section is smooth.
 */
package com.huawei.android.launcher.abilityformmanager.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityformmanager.widget.model.AppWidgetInfo;
import com.huawei.android.launcher.alphaindex.QuickAlphaIndexSessionAndScroll;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.List;

public class WidgetVerticalRecycleView extends HwRecyclerView implements QuickAlphaIndexSessionAndScroll {
    /**
     * Must be set through setResourceData first, because the section-name and jump methods read it
     * without a null check.
     */
    private List<AppWidgetInfo> mData;
    private boolean isAlphaItemEvent = false;

    public WidgetVerticalRecycleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetVerticalRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getSectionNameByPosition(int firstVisibleItem) {
        // Positions outside the list return an empty section name.
        if (firstVisibleItem >= 0 && firstVisibleItem < mData.size()) {
            return mData.get(firstVisibleItem).getSection();
        }
        return "";
    }

    @Override
    public Object[] getAllSections() {
        if (CollectionUtil.isListEmpty(mData)) {
            return new String[0];
        }
        // The array has one entry per item, not per distinct section, so a repeated section
        // appears more than once.
        String[] inArray = new String[mData.size()];
        for (int i = 0; i < mData.size(); i++) {
            inArray[i] = mData.get(i).getSection();
        }
        return inArray;
    }

    @Override
    public void scrollToPositionAtSectionName(String sectionName) {
        // Jumps to the first item whose section equals sectionName; nothing scrolls when there is
        // no match.
        int position = -1;
        for (int i = 0; i < mData.size(); i++) {
            if (sectionName.equals(mData.get(i).getSection())) {
                position = i;
                break;
            }
        }
        if (position == -1) {
            return;
        }
        // sectionName对应ListView的滚动位置
        this.smoothScrollToPosition(position);
    }

    @Override
    public int getCellWidth() {
        // The popup height dimension scaled by the current icon scale, with the fraction
        // truncated: 40 px at scale 1.5 gives 60 px.
        return (int) (getResources().getDimensionPixelSize(R.dimen.alphaindexer_popup_height)
                * CellNumCalculator.getInstance(getContext()).getIconScale());
    }

    @Override
    public int getContentPaddingStart() {
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 每次down都初始化状态
            setIsAlphaItemEvent(false);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean getIsAlphaItemEvent() {
        return isAlphaItemEvent;
    }

    @Override
    public void setIsAlphaItemEvent(boolean value) {
        isAlphaItemEvent = value;
    }

    @Override
    public void onScrollStarted(){

    }

    @Override
    public void onScrollCompleted() {

    }

    @Override
    public void scrollToBottom() {
        // Targets the last adapter position, count minus one, so 12 items scroll to 11; without an
        // adapter the child count is used instead.
        this.smoothScrollToPosition((getAdapter() == null ? getChildCount() : getAdapter().getItemCount()) - 1);
    }

    @Override
    public void scrollToTop() {
        this.smoothScrollToPosition(0);
    }

    @Override
    public boolean isDigitLast() {
        return false;
    }

    @Override
    public boolean isValidSectionNameForVisiblePosition(int position) {
        return true;
    }

    public void setResourceData(List<AppWidgetInfo> data) {
        mData = data;
    }
}
