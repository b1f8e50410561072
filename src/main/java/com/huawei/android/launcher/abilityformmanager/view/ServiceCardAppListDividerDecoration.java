/*
 * Draws the divider drawable under each visible child of a RecyclerView except the last one. The
 * constructor loads the drawable, its intrinsic height and two side insets once. onDrawOver then
 * sets the bounds for each child before drawing, and swaps the insets when the layout is
 * right-to-left.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.system.RtlUtil;

/**
 * Desc: ServiceCardAppListDividerDecoration
 */

public class ServiceCardAppListDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    private int mDividerLeft;

    private int mDividerRight;

    private int mDividerHeight;

    /**
     * With a null context no field is set and mDivider stays null, so onDrawOver draws nothing.
     */
    public ServiceCardAppListDividerDecoration(Context context) {
        if (context == null) {
            return;
        }
        mDivider = context.getResources().getDrawable(R.drawable.service_card_list_divider, context.getTheme());
        mDividerHeight = mDivider.getIntrinsicHeight();
        mDividerLeft = context.getResources().getDimensionPixelSize(R.dimen.service_card_item_divider_left_margin);
        mDividerRight = context.getResources().getDimensionPixelSize(R.dimen.service_card_item_divider_right_margin);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        int childCount = parent.getChildCount();
        View view;
        for (int i = 0; i < childCount; i++) {
            view = parent.getChildAt(i);
            // Skips the last child currently attached, so no line is drawn under the bottom
            // visible row.
            if (i != childCount - 1) {
                // getY includes any translation, so the line follows animated rows. For example,
                // with y 120 and height 60, the divider spans 180 to 180 + mDividerHeight.
                int top = (int) ViewCompat.getY(view) + view.getHeight();
                // In right-to-left layouts the right-margin value becomes the leading inset, which
                // mirrors the divider.
                if (RtlUtil.isRtl(parent.getResources())) {
                    mDivider.setBounds(mDividerRight, top, view.getWidth() - mDividerLeft, top + mDividerHeight);
                } else {
                    mDivider.setBounds(mDividerLeft, top, view.getWidth() - mDividerRight, top + mDividerHeight);
                }
                mDivider.draw(c);
            }
        }
    }
}
