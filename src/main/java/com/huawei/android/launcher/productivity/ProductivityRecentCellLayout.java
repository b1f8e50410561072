/*
 * A hotseat cell layout that pins an optional masking image to its trailing edge and fades its
 * trailing side: the right side in left-to-right layouts and the left side in right-to-left ones.
 * Measuring is updated only for AT_MOST widths. The left padding comes from the parent class,
 * except while a drag or drop hotseat animation runs, when getShortcutsAndWidgetsLeft supplies it.
 */
package com.huawei.android.launcher.productivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.launcher.HotseatCellLayout;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.utils.system.RtlUtil;

/**
 * RecentCellLayout
 *
 */
public class ProductivityRecentCellLayout extends HotseatCellLayout {
    private ImageView mImageView = null;
    private int mImageViewWidth = 0;
    private boolean mIsRtl = false;

    public ProductivityRecentCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaskingImageView(ImageView imageView, int imageViewWidth) {
        mImageView = imageView;
        mImageViewWidth = imageViewWidth;
        // Direction is read once here and is not re-read on later layouts.
        mIsRtl = RtlUtil.isRtl(getContext().getResources());
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return mIsRtl ? 1f : 0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return mIsRtl ? 0f : 1f;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mImageView == null) {
            return;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // The image is positioned only if it is also a child of this layout.
            if (child instanceof ImageView && child == mImageView) {
                // For example, a width of 1000 and an image width of 120 place the image from 880
                // to 1000 left to right, or from 0 to 120 right to left; it spans the padded
                // height.
                int childLeft = (mIsRtl ? 0 : (r - l) - mImageViewWidth);
                int childRight = (mIsRtl ? mImageViewWidth : r - l);
                int childTop = getPaddingTop();
                int childButtom = b - t - getPaddingBottom();
                mImageView.layout(childLeft, childTop, childRight, childButtom);
            }
        }
    }

    @Override
    protected boolean isNeedUpdateMeasureSize(int widthMeasureMode) {
        if (widthMeasureMode == MeasureSpec.AT_MOST) {
            return true;
        }
        return false;
    }

    @Override
    protected int updatePaddingLeft(int paddingLeft) {
        if (!AnimationManager.isAnimationRunning("drag_to_hotseat_anim")
                && !AnimationManager.isAnimationRunning("drop_end_to_hotseat_anim")
                && !AnimationManager.isAnimationRunning("drag_to_hotseat_recent_anim")) {
            return super.updatePaddingLeft(paddingLeft);
        }
        return getShortcutsAndWidgetsLeft();
    }
}
