package com.huawei.android.launcher.animutils;

import android.view.View;

import com.huawei.animation.physical.DynamicAnimation;
import com.huawei.animation.physical.HwSpringPixelAnimation;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import java.util.Locale;

/**
 * Slides a paged view to its target page by spring: the view's scroll runs from where it is to
 * the target page's offset, starting with the fling's speed.
 */
public class PageSlideAnimation {
    private final HwSpringPixelAnimation mSpring;

    PageSlideAnimation(Config config, SpringSettings settings) {
        FloatPropertyCompat<View> property = config.mIsHorizontal
            ? DynamicAnimation.SCROLL_X : androidx.dynamicanimation.animation.DynamicAnimation.SCROLL_Y;
        // The softest slide uses the gentler overscroll spring.
        float stiffness = config.mIsSoftest ? settings.getSkbOverStiffness() : settings.getSkbStiffness();
        float damping = config.mIsSoftest ? settings.getSkbOverDamping() : settings.getSkbDampRatio();
        mSpring = new HwSpringPixelAnimation(config.mView, property, stiffness, damping, config.mTargetValue);
        // A finger moving left (negative velocity) scrolls the content toward larger offsets.
        mSpring.setAnimParam(config.mScrollValue, -config.mVelocity);
    }

    public void start() {
        mSpring.start();
    }

    public void cancel() {
        mSpring.cancel();
    }

    public boolean isRunning() {
        return mSpring.isRunning();
    }

    /**
     * What the slide starts from and goes to.
     */
    public static class Config {
        private View mView;

        private boolean mIsHorizontal = true;

        private int mScrollValue;

        private int mCurValue;

        private int mTargetValue;

        private float mVelocity;

        private int mDistance;

        private int mTargetPage;

        private int mPanelCount = 1;

        private boolean mIsSoftest;

        public void setView(View view) {
            mView = view;
        }

        public View getView() {
            return mView;
        }

        public void setHorizontal(boolean isHorizontal) {
            mIsHorizontal = isHorizontal;
        }

        /**
         * The view's scroll when the slide starts.
         */
        public void setScrollValue(int scrollValue) {
            mScrollValue = scrollValue;
        }

        public void setCurValue(int curValue) {
            mCurValue = curValue;
        }

        /**
         * The scroll offset of the target page.
         */
        public void setTargetValue(int targetValue) {
            mTargetValue = targetValue;
        }

        /**
         * The fling's speed in pixels per second, in the finger's direction.
         */
        public void setVelocity(float velocity) {
            mVelocity = velocity;
        }

        public void setDistance(int distance) {
            mDistance = distance;
        }

        public void setTargetPage(int targetPage) {
            mTargetPage = targetPage;
        }

        public void setPanelCount(int panelCount) {
            mPanelCount = panelCount;
        }

        public void setIsSoftest(boolean isSoftest) {
            mIsSoftest = isSoftest;
        }

        @Override
        public String toString() {
            return String.format(Locale.ENGLISH,
                "Config{horizontal=%b, scroll=%d, cur=%d, target=%d, velocity=%.1f, distance=%d, page=%d, panels=%d,"
                    + " softest=%b}", mIsHorizontal, mScrollValue, mCurValue, mTargetValue, mVelocity, mDistance,
                mTargetPage, mPanelCount, mIsSoftest);
        }
    }
}
