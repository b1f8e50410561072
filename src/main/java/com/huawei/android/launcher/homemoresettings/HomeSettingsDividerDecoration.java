/*
 * Draws a divider home_settings_divider_height pixels tall along the bottom edge of each laid-out
 * row except the last, inset by home_settings_divider_inset on both sides.
 */
package com.huawei.android.launcher.homemoresettings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.R;

/**
 * The thin line between two rows of the home settings list, inset from the sides.
 */
public class HomeSettingsDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();

    private final int mHeight;

    private final int mInset;

    public HomeSettingsDividerDecoration(Context context) {
        mPaint.setColor(context.getColor(R.color.home_settings_divider));
        mHeight = context.getResources().getDimensionPixelSize(R.dimen.home_settings_divider_height);
        mInset = context.getResources().getDimensionPixelSize(R.dimen.home_settings_divider_inset);
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // Stops one short, so no line is drawn under the last attached child.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            int bottom = child.getBottom();
            // The line is drawn over the child's own bottom pixels, so no item offsets are needed.
            // For example, a row spanning x 0 to 1080 with an inset of 48 gets a line from 48 to
            // 1032.
            canvas.drawRect(child.getLeft() + mInset, bottom - mHeight, child.getRight() - mInset, bottom, mPaint);
        }
    }
}
