/*
 * Builds a 500 ms translationX animator for a view in the constructor. startAnimation runs it only
 * on the main thread, and getAnim exposes the same animator to callers.
 */
package com.huawei.android.launcher.castworkspace.component.folderanim;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Looper;
import android.view.View;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.huawei.android.launcher.castworkspace.utils.AnimUtils;
import com.huawei.android.launcher.castworkspace.utils.Logger;

/**
 * This class offer translation animation
 *
 */
public class TranslationAnimation {
    private static final String TAG = "TranslationAnimation";

    private View mTargetView;

    private ObjectAnimator mAnim = new ObjectAnimator();

    private static final int VIEW_TRANS_ANIM_DURATION = 500;

    public TranslationAnimation(View view, float offsetWidth) {
        if (view == null) {
            Logger.warn(TAG, "target view is null");
            return;
        }
        mTargetView = view;
        generateTransAnimations(offsetWidth);
    }

    /**
     * Starts the animation, only on the main thread.
     */
    public void startAnimation() {
        // When called from any other thread, this logs and returns without starting, so the view
        // stays where it is.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mAnim.start();
        } else {
            Logger.warn(TAG, "not in UI handler");
        }
    }

    /**
     * Returns the translation animator.
     *
     * @return ObjectAnimator
     */
    public ObjectAnimator getAnim() {
        return mAnim;
    }

    /*
     * For other views translation transition
     */
    private void generateTransAnimations(float offsetWidth) {
        // With a single value, the animator starts from the view's current translationX, so the
        // view moves to offsetWidth from wherever it is; an offset of 0 brings it back to its
        // layout position.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", offsetWidth);
        mAnim = ObjectAnimator.ofPropertyValuesHolder(mTargetView, translationX);
        // Positive offsets use the friction25 curve, while zero or negative offsets use
        // FastOutSlowInInterpolator.
        if (offsetWidth > 0) {
            mAnim.setInterpolator(
                    AnimUtils.loadInterpolator(mTargetView.getContext(), com.huawei.android.launcher.R.interpolator.friction25));
        } else {
            mAnim.setInterpolator(new FastOutSlowInInterpolator());
        }
        mAnim.setDuration(VIEW_TRANS_ANIM_DURATION);
    }
}
