/*
 * Carries the inputs of a swipe-up animation on a view: the target view, start and end rectangles,
 * whether to return to the icon, and the remote animation targets. Each setter stores its value
 * and returns this, so a caller can fill the object in one chain. The getters hand back the stored
 * references unchanged, and any field not set stays null or false.
 */
package com.huawei.android.launcher.common.manager.gesture.param;

import android.graphics.RectF;
import android.view.View;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

/**
 * 控件上滑动画参数。
 *
 */
public class SwipeAnimParam {
    private View mTargetView;

    private RectF mFromRect;

    private RectF mToRect;

    private boolean mIsReturnToIcon;

    /**
     * Keeps the array that was passed in, not a copy, and stays null until setRemoteAnimTargets is
     * called.
     */
    private RemoteAnimationTargetCompat[] mRemoteAnimTargets;

    public SwipeAnimParam setTargetView(View view) {
        mTargetView = view;
        return this;
    }

    public SwipeAnimParam setFromRect(RectF fromRect) {
        mFromRect = fromRect;
        return this;
    }

    public SwipeAnimParam setToRect(RectF toRect) {
        mToRect = toRect;
        return this;
    }

    public SwipeAnimParam setIsReturnToIcon(boolean isReturnToIcon) {
        mIsReturnToIcon = isReturnToIcon;
        return this;
    }

    public SwipeAnimParam setRemoteAnimTargets(RemoteAnimationTargetCompat[] targetCompats) {
        this.mRemoteAnimTargets = targetCompats;
        return this;
    }

    public View getTargetView() {
        return mTargetView;
    }

    public RectF getFromRect() {
        return mFromRect;
    }

    public RectF getToRect() {
        return mToRect;
    }

    public boolean isReturnToIcon() {
        return mIsReturnToIcon;
    }

    public RemoteAnimationTargetCompat[] getRemoteAnimTargets() {
        return mRemoteAnimTargets;
    }

}
