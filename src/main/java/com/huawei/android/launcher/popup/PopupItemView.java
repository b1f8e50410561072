package com.huawei.android.launcher.popup;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.animutils.Curves;

/**
 * A row of the long-press popup (its header, the shortcuts, the notifications). It grows out of
 * the side that faces the icon when the popup opens and shrinks back into it when it closes.
 */
public class PopupItemView extends FrameLayout {
    private static final long OPEN_DURATION = 250L;

    public PopupItemView(Context context) {
        this(context, null, 0);
    }

    public PopupItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param isContainerBelowIcon the popup hangs below the icon, so the row grows downwards
     * @param isContainerVerticallyCentered the popup is centred on the icon, so the row grows from its middle
     */
    public Animator createOpenAnimation(boolean isContainerBelowIcon, boolean isContainerVerticallyCentered) {
        setPivot(isContainerBelowIcon, isContainerVerticallyCentered);
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        anim.setDuration(OPEN_DURATION);
        anim.setInterpolator(Curves.FRICTION_CURVES);
        return anim;
    }

    public Animator createCloseAnimation(boolean isContainerBelowIcon, boolean isContainerVerticallyCentered,
            long duration) {
        setPivot(isContainerBelowIcon, isContainerVerticallyCentered);
        Animator anim = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat(View.SCALE_Y, getScaleY(), 0f),
                PropertyValuesHolder.ofFloat(View.ALPHA, getAlpha(), 0f));
        anim.setDuration(duration);
        anim.setInterpolator(Curves.SHARP);
        return anim;
    }

    private void setPivot(boolean isContainerBelowIcon, boolean isContainerVerticallyCentered) {
        setPivotX(getMeasuredWidth() / 2f);
        if (isContainerVerticallyCentered) {
            setPivotY(getMeasuredHeight() / 2f);
        } else {
            setPivotY(isContainerBelowIcon ? 0f : getMeasuredHeight());
        }
    }
}
