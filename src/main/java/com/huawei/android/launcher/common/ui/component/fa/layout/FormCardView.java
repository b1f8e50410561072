/*
 * Card view that lets an outside listener take over touch interception and, once attached, turns
 * on window blur on devices that support it. When the round-offset flag is set, the blur corner
 * radius is derived from the card's own corner radius.
 */
package com.huawei.android.launcher.common.ui.component.fa.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.launcher.common.ui.component.common.event.IOnInterceptTouchEventListener;
import com.huawei.android.launcher.common.utils.DesktopUtil;
import com.huawei.android.view.ViewEx;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

/**
 * Form card view class.
 */
public class FormCardView extends HwAdvancedCardView {
    private IOnInterceptTouchEventListener mOnInterceptTouchEventListener;
    private boolean mNeedRoundOffset;

    public FormCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnInterceptTouchEventListener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        // When a listener is present, its answer alone decides interception and the card's default
        // handling is skipped.
        return mOnInterceptTouchEventListener.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (DesktopUtil.isWindowBlurSupported()) {
            ViewEx.setBlurEnabled(this, true);
            if (mNeedRoundOffset) {
                // The radius is cast to int before halving, so a radius of 25.6 gives 25 / 2 + 3 =
                // 15 for both corner values.
                ViewEx.setBlurCornerRadius(this, (int) getRadius() / 2 + 3, (int) getRadius() / 2 + 3);
            }
        }
    }
}
