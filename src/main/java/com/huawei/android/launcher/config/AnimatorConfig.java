/*
 * Carries the settings for one drag-layer animation as a mutable bag of values that a caller fills
 * through setters. By default both points are zero, duration is 0, there is no interpolator and no
 * end action, alpha is 1.0 and every flag is false. The two points behave differently: the start
 * point is one fixed object overwritten in place, while the end point is a public field that each
 * setEndPoint replaces.
 */
package com.huawei.android.launcher.config;

import android.animation.TimeInterpolator;
import android.graphics.Point;

/**
 * What a drop or add animation in the drag layer does: where it starts and ends, how long it runs,
 * its curve and final alpha, what it runs at the end, and where the animated item comes from.
 */
public class AnimatorConfig {
    /**
     * Final, so getStartPoint always returns the same object, and a caller who changes that object
     * changes this config.
     */
    private final Point mStartPoint = new Point();
    /**
     * Where the animation ends; callers may set it directly.
     */
    public Point endP = new Point();

    private int mDuration;
    private TimeInterpolator mInterpolator;
    private Runnable mEndRunnable;
    /**
     * Starts at 1.0, so the default final alpha is fully opaque.
     */
    private float mAlpha = 1.0f;
    private boolean mIsHotSeatView;
    private boolean mIsCreateNewCard;
    private boolean mIsDragToDesktop;
    private boolean mIsFromAbilityFormContainer;
    private boolean mIsFromAbilityManager;
    private boolean mIsSrcDstDifferent;
    private boolean mIsUseOriginalPosition;
    private boolean mIsSkipScaleAnimation;

    public Point getStartPoint() {
        return mStartPoint;
    }

    /**
     * Copies the coordinates into the existing point, so later changes to the argument do not
     * reach the config; a null point throws NullPointerException.
     */
    public void setStartPoint(Point point) {
        mStartPoint.set(point.x, point.y);
    }

    public Point getEndPoint() {
        return endP;
    }

    public void setEndPoint(Point point) {
        // Makes a new Point, so a reference taken earlier from getEndPoint keeps the old
        // coordinates.
        endP = new Point(point);
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public TimeInterpolator getInterpolator() {
        return mInterpolator;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        mInterpolator = interpolator;
    }

    public Runnable getEndRunnable() {
        return mEndRunnable;
    }

    public void setEndRunnable(Runnable endRunnable) {
        mEndRunnable = endRunnable;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    public boolean isHotSeatView() {
        return mIsHotSeatView;
    }

    public void setIsHotSeatView(boolean isHotSeatView) {
        mIsHotSeatView = isHotSeatView;
    }

    public boolean isCreateNewCard() {
        return mIsCreateNewCard;
    }

    public void setIsCreateNewCard(boolean isCreateNewCard) {
        mIsCreateNewCard = isCreateNewCard;
    }

    public boolean isDragToDesktop() {
        return mIsDragToDesktop;
    }

    public void setIsDragToDesktop(boolean isDragToDesktop) {
        mIsDragToDesktop = isDragToDesktop;
    }

    public boolean isFromAbilityFormContainer() {
        return mIsFromAbilityFormContainer;
    }

    public void setIsFromAbilityFormContainer(boolean isFromAbilityFormContainer) {
        mIsFromAbilityFormContainer = isFromAbilityFormContainer;
    }

    public boolean isFromAbilityManager() {
        return mIsFromAbilityManager;
    }

    public void setIsFromAbilityManager(boolean isFromAbilityManager) {
        mIsFromAbilityManager = isFromAbilityManager;
    }

    public boolean isSrcDstDifferent() {
        return mIsSrcDstDifferent;
    }

    public void setIsSrcDstDifferent(boolean isSrcDstDifferent) {
        mIsSrcDstDifferent = isSrcDstDifferent;
    }

    public boolean isUseOriginalPosition() {
        return mIsUseOriginalPosition;
    }

    public void setIsUseOriginalPosition(boolean isUseOriginalPosition) {
        mIsUseOriginalPosition = isUseOriginalPosition;
    }

    public boolean isSkipScaleAnimation() {
        return mIsSkipScaleAnimation;
    }

    /**
     * Named without the Is used by the other flag setters; it still writes mIsSkipScaleAnimation.
     */
    public void setSkipScaleAnimation(boolean isSkipScaleAnimation) {
        mIsSkipScaleAnimation = isSkipScaleAnimation;
    }
}
