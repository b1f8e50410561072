/*
 * Stand-in for the phone flavour of Huawei's UI kit tab strip, com.huawei.uikit.phone.hwsubtab.widget.
 * HwSubTabWidget: a row of titled tabs, one selected, with a line under the selection that follows the
 * pager's scroll; a tap selects a tab and tells the tabs' listeners.
 */
package com.huawei.uikit.phone.hwsubtab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;

import java.util.ArrayList;
import java.util.List;

public class HwSubTabWidget extends LinearLayout {
    private static final int SELECTED_COLOR = 0xFF007DFF;
    private static final int UNSELECTED_COLOR = Color.GRAY;

    private final List<HwSubTab> mSubTabs = new ArrayList<>();
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mSelectedPosition = -1;
    private float mIndicatorPosition;

    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(SELECTED_COLOR);
    }

    public HwSubTab newSubTab(CharSequence text) {
        return new HwSubTab(text);
    }

    public void addSubTab(HwSubTab subTab, boolean isSelected) {
        subTab.setPosition(mSubTabs.size());
        mSubTabs.add(subTab);
        TextView tabView = new TextView(getContext());
        tabView.setText(subTab.getText());
        tabView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tabView.setPadding(padding, padding, padding, padding);
        tabView.setOnClickListener(view -> setSubTabSelected(subTab.getPosition()));
        addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        if (isSelected || mSelectedPosition < 0) {
            setSubTabSelected(subTab.getPosition());
        } else {
            tabView.setTextColor(UNSELECTED_COLOR);
        }
    }

    public void removeAllSubTabs() {
        mSubTabs.clear();
        removeAllViews();
        mSelectedPosition = -1;
    }

    public int getSelectedSubTabPostion() {
        return mSelectedPosition;
    }

    /**
     * Selects the tab at this position, telling the old tab it was left and the new one it was
     * selected, or selected again.
     */
    public void setSubTabSelected(int position) {
        if (position < 0 || position >= mSubTabs.size()) {
            return;
        }
        HwSubTab selected = mSubTabs.get(position);
        if (position == mSelectedPosition) {
            if (selected.getSubTabListener() != null) {
                selected.getSubTabListener().onSubTabReselected(selected, null);
            }
            return;
        }
        if (mSelectedPosition >= 0) {
            HwSubTab old = mSubTabs.get(mSelectedPosition);
            if (old.getSubTabListener() != null) {
                old.getSubTabListener().onSubTabUnselected(old, null);
            }
        }
        mSelectedPosition = position;
        mIndicatorPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        invalidate();
        HwSubTabListener listener = selected.getSubTabListener();
        if (listener != null) {
            listener.onSubTabSelected(selected, null);
        }
    }

    /** Moves the selection line with the pager, between this tab and the next. */
    public void setSubTabScrollingOffsets(int position, float positionOffset) {
        mIndicatorPosition = position + positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getChildCount() == 0 || mSelectedPosition < 0) {
            return;
        }
        float tabWidth = (float) getWidth() / getChildCount();
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        float left = mIndicatorPosition * tabWidth + tabWidth / 4;
        canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth / 2, getHeight(), mIndicatorPaint);
    }
}
