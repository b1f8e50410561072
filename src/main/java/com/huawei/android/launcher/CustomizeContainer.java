/*
 * Base FrameLayout for containers whose pager holds several page views, driving a scroll indicator
 * image that tracks the pager's position. Subclasses supply the indicator's view id, and the
 * indicator is looked up in the parent view. Showing or hiding first recomputes the indicator's
 * size and offset, vertically in landscape and horizontally otherwise, then cancels any running
 * fade before applying a new alpha. flashScrollingIndicator shows the indicator and schedules a
 * slow fade-out two seconds later, restarting the timer on each call.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.utils.DataProcessUtil;

import java.util.List;

/**
 * customize container is the view that has multi pager view
 *
 */
public abstract class CustomizeContainer extends FrameLayout {
    /**
     * mPager and mPagerList are not set here; subclasses must set them before the indicator is
     * shown or hidden, since the position math reads the page count and scroll offset from them.
     */
    @SuppressLint("HwViewID")
    protected ViewGroup mPager;
    protected List<View> mPagerList;
    protected Launcher mLauncher;

    /**
     * Found lazily in the parent by the id from getViewIndicator; stays null if no such view
     * exists.
     */
    private ImageView mScrollIndicator = null;

    private boolean mIsScrollIndicator = true;

    private ValueAnimator mScrollIndicatorAnimator;

    /**
     * Posted by flashScrollingIndicator to start the animated fade-out.
     */
    private Runnable hideScrollingIndicatorRunnable = () -> hideScrollingIndicator(false);

    protected abstract int getViewIndicator();

    public CustomizeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The context must be the Launcher activity; any other context throws ClassCastException
        // here.
        mLauncher = (Launcher) context;
    }

    private void updateScrollingIndicatorPosLand() {
        if (mScrollIndicator == null) {
            return;
        }
        // Indicator height is the container height divided by the page count, and its offset is
        // the scroll fraction of the remaining track: with 3 pages, height 900 and activeIndex 2,
        // the indicator is 300 tall, the range is 1800, and scrollY 900 gives offset 0.5 and
        // translationY 300.
        int numPages = mPagerList.size();
        int activeIndex = DataProcessUtil.getMaxValue(0, numPages - 1);
        int containerHeight = getMeasuredHeight();
        // Clamping to 0..1 keeps the indicator inside its track when the pager overscrolls.
        float offset = Math.max(0f, Math.min(1f,
                mPager.getScrollY() / (float) (activeIndex * containerHeight)));
        int indicatorHeight = (numPages == 0 ? containerHeight : (int) (containerHeight / numPages));
        int scrollPos =
                (int) (offset * (containerHeight - indicatorHeight));
        // Layout is requested only when a layout param actually changes, not on every scroll
        // update.
        if (mScrollIndicator.getLayoutParams().width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            mScrollIndicator.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            mScrollIndicator.requestLayout();
        }
        if (mScrollIndicator.getMeasuredHeight() != indicatorHeight) {
            mScrollIndicator.getLayoutParams().height = indicatorHeight;
            mScrollIndicator.requestLayout();
        }
        // Set the scroll indicator folder scroll amount.
        mScrollIndicator.setTranslationY(scrollPos);
        mScrollIndicator.invalidate();
    }

    private void updateScrollingIndicatorPosPort() {
        if (mScrollIndicator == null) {
            return;
        }
        int numPages = mPagerList.size();
        // activeIndex is the last page index, so scrollRange is the total horizontal scroll
        // distance.
        int activeIndex = Math.max(0, numPages - 1);
        int layoutWidth = getMeasuredWidth();
        int scrollRange = activeIndex * layoutWidth;
        // With zero or one page, or before measurement, there is nothing to scroll and the
        // indicator is left as it is.
        if (scrollRange == 0) {
            return;
        }
        float offset = Math.max(0f, Math.min(1f,
                mPager.getScrollX() / (float) scrollRange));
        // Example: 4 pages at width 1080 give an indicator 270 wide and a range of 3240; scrollX
        // 1620 gives offset 0.5 and translationX 405.
        int indicatorWidth = (numPages == 0 ? layoutWidth : (int) (layoutWidth / numPages));
        int scrollPos =
                (int) (offset * (layoutWidth - indicatorWidth));
        // getLayoutOffset returns 0, so the width and translation below use indicatorWidth and
        // scrollPos unchanged.
        int offset_isoHub = getLayoutOffset();
        if (mScrollIndicator.getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            mScrollIndicator.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mScrollIndicator.requestLayout();
        }
        // Compares against the measured width, so a new width takes effect only after the
        // requested layout pass.
        if (mScrollIndicator.getMeasuredWidth() != indicatorWidth) {
            mScrollIndicator.getLayoutParams().width = indicatorWidth - offset_isoHub * 2;
            mScrollIndicator.requestLayout();
        }
        // Set the scroll indicator folder scroll amount.
        mScrollIndicator.setTranslationX(scrollPos + offset_isoHub);
        mScrollIndicator.invalidate();
    }

    protected void hideScrollingIndicator(boolean immediately) {
        // Looks the indicator up first so it is found on the first call.
        getScrollingIndicator();
        if (mScrollIndicator == null) {
            return;
        }

        updateScrollingIndicatorPosition();

        // A running fade-in is cancelled before fading out so the two alpha animations do not
        // overlap.
        cancelScrollingIndicatorAnimations();
        if (immediately) {
            mScrollIndicator.setVisibility(View.INVISIBLE);
            mScrollIndicator.setAlpha(0f);
        } else {
            // Fades alpha to 0 over 5000 ms, starting from its current value.
            mScrollIndicatorAnimator = ObjectAnimator.ofFloat(mScrollIndicator, "alpha", 0f);
            mScrollIndicatorAnimator.setDuration(5000);
            mScrollIndicatorAnimator.addListener(new AnimatorListenerAdapter() {
                // Set on cancel so a fade interrupted by showScrollingIndicator does not hide the
                // indicator, because onAnimationEnd still fires after a cancel.
                private boolean isCancelled = false;

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!isCancelled) {
                        mScrollIndicator.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isCancelled = true;
                }
            });
            mScrollIndicatorAnimator.start();
        }
    }

    protected void flashScrollingIndicator(boolean animated) {
        // Removing the pending hide first keeps the indicator visible during repeated flashes and
        // restarts the two-second countdown.
        removeCallbacks(hideScrollingIndicatorRunnable);
        // animated true shows the indicator with a 150 ms fade-in; false sets full alpha at once.
        showScrollingIndicator(!animated);
        postDelayed(hideScrollingIndicatorRunnable, 2000);
    }

    protected ImageView getScrollingIndicator() {
        // We use mIsScrollIndicator in addition to the ScrollIndicator as a time-saving measure,
        // so that we can know that we've already tried to inflate the ScrollIndicator and it
        // didn't exist.
        // With this technique, all subsequent calls to getScrollingIndicator will be ~free
        if (mIsScrollIndicator && mScrollIndicator == null) {
            ViewParent parent = getParent();
            // With no ViewGroup parent yet, the flag stays true so the lookup is retried on a
            // later call.
            if (parent instanceof ViewGroup) {
                mScrollIndicator = (ImageView) ((ViewGroup) parent).findViewById(getViewIndicator());
                mIsScrollIndicator = (mScrollIndicator != null);
                if (mIsScrollIndicator) {
                    mScrollIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
        return mScrollIndicator;
    }

    private void updateScrollingIndicatorPosition() {
        // In landscape the pager scrolls vertically, otherwise horizontally.
        if (mLauncher.isLand()) {
            updateScrollingIndicatorPosLand();
        } else {
            updateScrollingIndicatorPosPort();
        }
    }

    protected void cancelScrollingIndicatorAnimations() {
        if (mScrollIndicatorAnimator != null) {
            mScrollIndicatorAnimator.cancel();
        }
    }

    protected void showScrollingIndicator(boolean immediately) {
        getScrollingIndicator();
        if (mScrollIndicator == null) {
            return;
        }

        updateScrollingIndicatorPosition();

        // Visibility is set before the fade-in so the alpha animation can be seen.
        mScrollIndicator.setVisibility(View.VISIBLE);

        cancelScrollingIndicatorAnimations();
        if (immediately) {
            mScrollIndicator.setAlpha(1f);
        } else {
            mScrollIndicatorAnimator = ObjectAnimator.ofFloat(mScrollIndicator, "alpha", 1f);
            mScrollIndicatorAnimator.setDuration(150);
            mScrollIndicatorAnimator.start();
        }
    }

    private int getLayoutOffset() {
        return 0;
    }
}
