/*
 * Centers one animation child as a square icon and scales the whole frame on touch. Each layout
 * pass sizes that child to the launcher icon size, capped by the frame's smaller side. Touch
 * handling keeps a single scale animator in a field and replaces it on press and on release.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.animutils.SpringAnimationHelper;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;

/**
 * xiaoyi scene switch button, keeps its icon centered and scales on touch
 *
 */
public class XiaoyiSwitchScenesBtn extends FrameLayout {
    private Animator mClickAnimator;

    public XiaoyiSwitchScenesBtn(Context context) {
        this(context, null);
    }

    public XiaoyiSwitchScenesBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XiaoyiSwitchScenesBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the animation child is placed here, and its position comes from this frame's own size
     * rather than from the bounds passed in.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        autoSizeIcon();
    }

    private void autoSizeIcon() {
        View child = findViewById(R.id.animation_view);
        if (child == null) {
            return;
        }

        final int childWidth = getWidth();
        final int childHeight = getHeight();

        // Before the first measure the size can be zero, so the child is left unplaced until a
        // later layout pass.
        if (childWidth <= 0 || childHeight <= 0) {
            return;
        }

        final int iconSize = findFitIconSize(childWidth, childHeight);
        // Halving the spare space centers the icon. For example, a 200x160 frame with a 144 icon
        // gives left 28 and top 8.
        final int left = (childWidth - iconSize) >> 1;
        final int top = (childHeight - iconSize) >> 1;

        child.layout(left, top, left + iconSize, top + iconSize);
    }

    /**
     * Returns the configured icon size, truncated to int, when it is strictly smaller than the
     * frame's smaller side, and otherwise returns that side. For example, a 120x160 frame with
     * icon 144 gives 120.
     */
    private int findFitIconSize(int maxIconWidth, int maxIconHeight) {
        float iconSize = CellNumCalculator.getInstance(getContext()).getIconSize(true);
        int minSize = Math.min(maxIconWidth, maxIconHeight);

        if (Float.compare(minSize, iconSize) > 0) {
            return (int) iconSize;
        }

        return minSize;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The running animator is cancelled, and the press animator is kept so that release
                // can cancel it part-way.
                if (mClickAnimator != null) {
                    mClickAnimator.cancel();
                }
                mClickAnimator = SpringAnimationHelper.clickForScaleAnim(this, 1.0f, 0.9f, 250);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                if (mClickAnimator != null) {
                    mClickAnimator.cancel();
                    mClickAnimator = null;
                }

                // The animation starts from the current scale, so a release during the press
                // animation springs back from wherever the cancelled press animation stopped.
                mClickAnimator = SpringAnimationHelper.clickForScaleAnim(this, getScaleX(), 1.0f, 250);
                break;

            default:
                break;
        }

        // Whether the event is consumed is still decided by the frame's normal touch handling.
        return super.onTouchEvent(event);
    }
}
