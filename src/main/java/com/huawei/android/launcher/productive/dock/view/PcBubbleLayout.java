/*
 * Lays out one dock icon: its text icon, an optional phone badge, and a running-state dot that the
 * layout adds in code. After inflation, the layout finds the text view by trying several ids in
 * turn, then creates the dot, positioned under the icon. Sizes are read from PcDockLayoutInfo. The
 * badge's sizes are applied only while it is visible, either on attach or when it is shown. The
 * running flag and the caller's show request together decide whether the dot is visible.
 */
package com.huawei.android.launcher.productive.dock.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.productive.dock.PcDockLayoutInfo;
import com.huawei.android.launcher.productive.utils.PcReleaseUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * PcBubbleLayout
 * Dock栏图标布局，包含图标、手机标识和运行状态点
 *
 */
public class PcBubbleLayout extends RelativeLayout {
    /**
     * Created in onFinishInflate, so the running-status methods that use it without a null check
     * must not be called before inflation finishes.
     */
    private ImageView mIconDotView = null;

    /**
     * Remembers the last running state reported, so that showOrHideRunningStatus can restore the
     * dot after it has been hidden.
     */
    private boolean mIsIconRunning = false;

    private BubbleTextView mTextView;

    // Dock栏手机图标
    private LinearLayout mPhone;

    // Dock栏手机中间的图片
    private ImageView mPhoneImg;

    public PcBubbleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Tries the ids in a fixed order and keeps the first match, so a layout holding several of
        // them uses the earliest one.
        mTextView = (BubbleTextView) findViewById(R.id.bubble_text_view);
        if (mTextView == null) {
            mTextView = (BubbleTextView) findViewById(R.id.new_bubble_text_task_view);
        }
        if (mTextView == null) {
            // The dock's app icons (pc_application, pc_dynamic_application) go by their drag ids.
            View icon = findViewById(R.id.application_icon_drag);
            mTextView = (BubbleTextView) (icon != null ? icon : findViewById(R.id.application_dynamic_icon_drag));
        }

        mPhone = (LinearLayout) findViewById(R.id.ll_dock_phone);
        mPhoneImg = (ImageView) findViewById(R.id.img_dock_icon);

        initIconDotView();
    }

    private void initIconDotView() {
        mIconDotView = new ImageView(getContext());
        mIconDotView.setVisibility(View.GONE);
        addView(mIconDotView);
        ViewGroup.LayoutParams params = mIconDotView.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) params;
            int dotSize = resetIconDotDrawable();
            layoutParams.width = dotSize;
            layoutParams.height = dotSize;

            // The bottom margin is the vertical padding minus the dot size, and it goes negative
            // when the dot is larger than the padding.
            layoutParams.bottomMargin = PcDockLayoutInfo.getDockIconVerPadding() - dotSize;
            layoutParams.addRule(RelativeLayout.ABOVE, mTextView.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            mIconDotView.setLayoutParams(layoutParams);
        }
    }

    private int resetIconDotDrawable() {
        final int iconRegionWidth = PcDockLayoutInfo.getDockIconHorPadding();
        final int oldDotSize = PcDockLayoutInfo.getRemakeValue(getContext().getResources()
            .getDimensionPixelSize(-2147352569));
        // The dot size is the smaller of the horizontal padding minus 4 and the scaled dimension;
        // for example, with a padding of 20 and a dimension of 12, the result is min(16, 12) = 12.
        int dotSize = (iconRegionWidth - 4) < oldDotSize ? (iconRegionWidth - 4) : oldDotSize;
        // The offset is about 5.2% of the icon size, truncated to an int.
        int dotMarginBottom = (int)(0.052083332f * PcDockLayoutInfo.getDockIconSize());
        Drawable dock_icon_run_dot = getContext().getResources().getDrawable(-2147287030);
        // Centres the dot vertically within a square as wide as the padding, then shifts it down
        // by the offset; with a padding of 20, a dot of 12 and an offset of 5, the bounds run from
        // top 9 to bottom 21.
        dock_icon_run_dot.setBounds(0,
            (iconRegionWidth - dotSize) / 2 + dotMarginBottom,
            dotSize,
            (iconRegionWidth - dotSize) / 2 + dotSize + dotMarginBottom);
        mIconDotView.setImageDrawable(dock_icon_run_dot);
        return dotSize;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sizes are applied here if the phone badge is already visible when the view attaches.
        updateView();
    }

    private void updateView() {
        // A hidden badge is not resized; showOrHidePhone(true) calls this again once the badge
        // becomes visible.
        if (mPhone == null || mPhoneImg == null || mPhone.getVisibility() != View.VISIBLE) {
            return;
        }

        if (mPhone.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPhone.getLayoutParams();
            // The badge is square, with both sides taken from the same dimension. Its end margin
            // uses the same 5.2% icon-size fraction as the dot offset.
            layoutParams.width = PcDockLayoutInfo.getRemakeValue(getResources().getDimensionPixelSize(
                    -2147352565));
            layoutParams.height = PcDockLayoutInfo.getRemakeValue(getResources().getDimensionPixelSize(
                    -2147352565));
            layoutParams.topMargin = PcDockLayoutInfo.getDockIconVerPadding() / 2;
            layoutParams.setMarginEnd((int) (PcDockLayoutInfo.getDockIconSize() * 0.052083332F));
            mPhone.setLayoutParams(layoutParams);
        }

        if (mPhoneImg.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mPhoneImg.getLayoutParams();
            layoutParams.width = PcDockLayoutInfo.getRemakeValue(getResources().getDimensionPixelSize(
                    -2147352562));
            layoutParams.height = PcDockLayoutInfo.getRemakeValue(getResources().getDimensionPixelSize(
                    -2147352564));
            mPhoneImg.setLayoutParams(layoutParams);
        }
    }

    /**
     * 刷新应用的运行状态
     *
     * @param isRunning  boolean
     */
    public void changeIconRunningStatus(boolean isRunning) {
        Logger.info("PcBubbleLayout "
            , "changeIconRunningStatus old mIsIconRunning:" + mIsIconRunning + " new isRunning:" + isRunning);

        mIsIconRunning = isRunning;
        if (mIsIconRunning) {
            // Recomputes the drawable so that a dot being shown uses the current dock sizes.
            resetIconDotDrawable();
        }
        int dotVisibility = mIsIconRunning ? View.VISIBLE : View.GONE;
        mIconDotView.setVisibility(dotVisibility);
    }

    public void showOrHideRunningStatus(boolean isVisible) {
        Logger.info("PcBubbleLayout "
            , "showOrHideRunningStatus isShow:" + isVisible + " mIsIconRunning:" + mIsIconRunning);

        // Changes only visibility and leaves mIsIconRunning untouched, so the dot can return only
        // if the last reported state was running.
        int dotVisibility = mIsIconRunning && isVisible ? View.VISIBLE : View.GONE;
        mIconDotView.setVisibility(dotVisibility);
    }

    /**
     * 获取BubbleTextView
     *
     * @return BubbleTextView
     */
    public BubbleTextView getBubbleTextView() {
        return mTextView;
    }

    public void showOrHidePhone(boolean isShow) {
        if (mPhone == null) {
            return;
        }

        if (isShow) {
            mPhone.setVisibility(View.VISIBLE);
            updateView();
        } else {
            mPhone.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the drawables of the badge image and the dot.
     */
    public void releaseResourcesOnDestroy() {
        // 释放mTextView资源
        if (mTextView != null) {
            PcReleaseUtils.releaseBubbleTextViewResources(mTextView);
        }

        // 释放手机的图片
        if (mPhoneImg != null) {
            mPhoneImg.setImageDrawable(null);
        }

        // 释放运行状态中间点的图片
        if (mIconDotView != null) {
            mIconDotView.setImageDrawable(null);
        }
    }
}
