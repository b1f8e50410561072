/*
 * Lays out the second child of this RelativeLayout over the top-start corner of the icon drawn by
 * a BubbleTextView first child, after the normal RelativeLayout pass has placed everything. The
 * icon size, bounds and top compound padding of the first child, plus two dimension offsets, fix
 * the child's square bounds. In right-to-left layouts the horizontal offset is measured from the
 * right edge instead.
 */
package com.huawei.android.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.system.RtlUtil;

public class BubbleTextWithStartTopView extends RelativeLayout {
    public BubbleTextWithStartTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextWithStartTopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int localLeft, int localTop, int localRight, int localBottom) {
        super.onLayout(changed, localLeft, localTop, localRight, localBottom);
        // Without a second child there is nothing to place, and without a BubbleTextView first
        // child there is no icon to anchor to, so the default layout is kept.
        if (getChildCount() <= 1) {
            return;
        }
        View childView = getChildAt(1);
        if (childView == null) {
            return;
        }
        View firstChildAt = getChildAt(0);
        if (!(firstChildAt instanceof BubbleTextView)) {
            return;
        }
        BubbleTextView bubbleTextView = (BubbleTextView) firstChildAt;
        int iconSize = bubbleTextView.getIconSize();
        // Horizontal inset of the icon centred in the view: a view 100 px wide with a 60 px icon
        // gives (100 - 60) / 2 = 20.
        int leftTopOffset = (bubbleTextView.getRight() - bubbleTextView.getLeft() - iconSize) / 2;
        int addOffSetY = getResources().getDimensionPixelSize(R.dimen.folder_add_app_checkbox_offset_y);
        int addOffSetX = getResources().getDimensionPixelSize(R.dimen.folder_add_app_checkbox_offset_x);
        int measuredWidth = childView.getWidth();
        // Half the child's width is subtracted on both axes so that the child's centre, rather
        // than its corner, lands on the icon's corner.
        int offsetX = leftTopOffset + addOffSetX - (measuredWidth / 2);
        int offsetY = (bubbleTextView.getCompoundPaddingTop() - iconSize) - (measuredWidth / 2) + addOffSetY;
        int left;
        if (RtlUtil.isRtl(getResources())) {
            left = bubbleTextView.getRight() - offsetX - measuredWidth;
        } else {
            left = bubbleTextView.getLeft() + offsetX;
        }
        int top = bubbleTextView.getTop() + offsetY;
        // The width is used for both sides, so the child is always laid out as a square whatever
        // its height.
        childView.layout(left, top, left + measuredWidth, measuredWidth + top);
    }
}
