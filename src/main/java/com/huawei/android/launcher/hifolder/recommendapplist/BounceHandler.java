/*
 * Gives a view an elastic overscroll. When the view reports it is at an edge, touch moves shift
 * its layout by half the finger movement. On release it springs back to the bounds recorded at
 * touch-down. The host must implement BounceView and forward its events here.
 * handleInterceptTouchEvent resets the previous coordinates and captures the rest bounds on
 * ACTION_DOWN. processOnTouchEvent moves the view on ACTION_MOVE, and on ACTION_UP or
 * ACTION_CANCEL it animates back and clears the bounds. The public constructor always sets
 * orientation 1 (horizontal).
 */
package com.huawei.android.launcher.hifolder.recommendapplist;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.utils.Logger;

public class BounceHandler {
    protected View mCurrentView;

    /**
     * Together with mUpTime, this sets the gesture length that animation() turns into the
     * spring-back duration.
     */
    protected long mDownTime = 0;

    protected long mUpTime = 0;

    // 1: horizontal, 0: vertical
    protected int mOrientation;

    /**
     * Rest bounds of the view, and the target of the spring-back. They are cleared on up or cancel
     * so the next ACTION_DOWN records them again.
     */
    protected Rect mRect = new Rect();

    /**
     * Last touch X, where 0 means no sample yet in this gesture. That is why the first move always
     * gives a delta of 0.
     */
    protected float mPreviousX = 0;

    protected float mPreviousY = 0;

    /**
     * Set by move() and cleared on release; the spring-back runs only when it was set.
     */
    protected boolean mIsMoving = false;

    @SuppressWarnings("unused")
    public BounceHandler(RecyclerView view) {
        init(view, 1);
    }

    private void init(View view, int orientation) {
        // Throws at once, so every later edge query has a BounceView to ask.
        if (!(view instanceof BounceView)) {
            throw new ClassCastException("View is not BounceView");
        }

        mCurrentView = view;
        mOrientation = orientation;
        // Turns off the platform overscroll effect so it does not draw alongside the bounce.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @SuppressWarnings("unused")
    public boolean handleInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.err("BounceHandler", "handleInterceptTouchEvent event is null");
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPreviousX = 0;
            mPreviousY = 0;
            mDownTime = System.currentTimeMillis();

            // Bounds are taken only when none are held, so the spring-back target is the position
            // before this gesture moved the view.
            if (mRect.isEmpty()) {
                mRect.set(getLeft(), getTop(), getRight(), getBottom());
            }
        }

        // Never intercepts; this path only records the start state of a gesture.
        return false;
    }

    @SuppressWarnings("unused")
    public boolean handleTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.err("BounceHandler", "handleTouchEvent event is null");
            return false;
        }

        return processOnTouchEvent(event);
    }

    protected boolean processOnTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        // ACTION_DOWN is handled by the intercept path, so only move, up and cancel are processed
        // here.
        if (event.getAction() != MotionEvent.ACTION_MOVE
            && event.getAction() != MotionEvent.ACTION_UP
            && event.getAction() != MotionEvent.ACTION_CANCEL) {
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (mIsMoving) {
                mIsMoving = false;
                mUpTime = System.currentTimeMillis();
                animation();
            }

            // Clearing the bounds here lets the next ACTION_DOWN capture fresh ones.
            mRect.setEmpty();
            return false;
        }

        boolean isMoving = false;
        if (mOrientation == 1) {
            isMoving = processHorizontalTouchEvent(event);
        } else if (mOrientation == 0) {
            isMoving = processVerticalTouchEvent(event);
        }

        return isMoving;
    }

    private boolean processVerticalTouchEvent(MotionEvent event) {
        if (!isTop() && !isBottom()) {
            return false;
        }

        float originalY = event.getY();
        float deltaY = originalY - mPreviousY;
        if (mPreviousY == 0) {
            deltaY = 0;
        }
        mPreviousY = originalY;

        // Moves only while the new top stays below the rest top. Example: rest top 0, current top
        // 10, deltaY -30 gives 10 - 15 = -5, which is not above 0, so no move is made and the view
        // cannot pass its rest position upward.
        if (isTop() && getTop() + (int) (deltaY * 0.5f) > mRect.top) {
            move(0, deltaY);
        }

        if (isBottom() && getBottom() + (int) (deltaY * 0.5f) < mRect.bottom) {
            move(0, deltaY);
        }
        return mIsMoving;
    }

    protected boolean processHorizontalTouchEvent(MotionEvent event) {
        if (event == null) {
            Logger.err("BounceHandler", "handleTouchEvent event is null");
            return false;
        }

        // Calls from processOnTouchEvent carry only ACTION_MOVE, so this early return is not taken
        // for them, and the edge tests below decide whether the view moves.
        if (!isLeft() && !isRight() && event.getAction() != MotionEvent.ACTION_MOVE) {
            return false;
        }

        float originalX = event.getX();
        float deltaX = originalX - mPreviousX;
        if (mPreviousX == 0) {
            deltaX = 0;
        }
        // X is recorded even when no move follows, so the next delta is measured from this sample.
        mPreviousX = originalX;

        // Example: rest left 0, view at 0, finger moves 20 px right, so deltaX is 20 and 0 + 10 >
        // 0, and the view shifts 10 px right.
        if (isLeft() && getLeft() + (int) (deltaX * 0.5f) > mRect.left) {
            move(deltaX, 0);
        }

        if (isRight() && getRight() + (int) (deltaX * 0.5f) < mRect.right) {
            move(deltaX, 0);
        }

        // Stays true from an earlier move in the same gesture even if this event moved nothing.
        return mIsMoving;
    }

    protected void move(float dx, float dy) {
        mIsMoving = true;

        // Halving damps the drag. The int cast truncates, so a 7 px finger move shifts the view 3
        // px, while a 1 px move shifts it 0 but still sets mIsMoving.
        int deltaX = (int) (dx * 0.5f);
        int deltaY = (int) (dy * 0.5f);
        int left = getLeft();
        int top = getTop();
        int right = getRight();
        int bottom = getBottom();

        left += deltaX;
        right += deltaX;
        top += deltaY;
        bottom += deltaY;

        if (mCurrentView != null) {
            mCurrentView.layout(left, top, right, bottom);
        }
    }

    protected void animation() {
        TranslateAnimation animation = null;
        // Takes 30% of the gesture length, kept within 100 to 350 ms. Example: an 800 ms gesture
        // gives 240 ms, a 2000 ms gesture gives 600, cut to 350, and a 200 ms gesture gives 60,
        // raised to 100.
        long duration = (long) ((mUpTime - mDownTime) * 0.3f);
        if (duration > 350) {
            duration = 350;
        } else if (duration < 100) {
            duration = 100;
        }

        if (mOrientation == 1) {
            // The animation starts at the current offset from rest and ends at 0. Because the
            // layout is reset to rest below, the view is drawn sliding back from where the finger
            // left it.
            animation = new TranslateAnimation(getLeft() - mRect.left, 0, 0, 0);
            animation.setInterpolator(new LinearOutSlowInInterpolator());
        } else if (mOrientation == 0) {
            animation = new TranslateAnimation(0, 0, getTop() - mRect.top, 0);
        }

        if (mCurrentView != null) {
            if (animation != null) {
                animation.setDuration(duration);
                mCurrentView.startAnimation(animation);
            }

            // The layout is put back to rest bounds even when no animation was created.
            mCurrentView.layout(mRect.left, mRect.top, mRect.right, mRect.bottom);
        }
    }

    protected boolean isLeft() {
        if (mCurrentView instanceof BounceView) {
            return ((BounceView) mCurrentView).isLeft();
        } else {
            return false;
        }
    }

    protected boolean isRight() {
        if (mCurrentView instanceof BounceView) {
            return ((BounceView) mCurrentView).isRight();
        } else {
            return false;
        }
    }

    protected boolean isTop() {
        if (mCurrentView instanceof BounceView) {
            return ((BounceView) mCurrentView).isTop();
        } else {
            return false;
        }
    }

    protected boolean isBottom() {
        if (mCurrentView instanceof BounceView) {
            return ((BounceView) mCurrentView).isBottom();
        } else {
            return false;
        }
    }

    /**
     * With no view each bound reads 0, so move() would lay out around the origin.
     */
    protected int getLeft() {
        if (mCurrentView != null) {
            return mCurrentView.getLeft();
        } else {
            return 0;
        }
    }

    protected int getRight() {
        if (mCurrentView != null) {
            return mCurrentView.getRight();
        } else {
            return 0;
        }
    }

    protected int getTop() {
        if (mCurrentView != null) {
            return mCurrentView.getTop();
        } else {
            return 0;
        }
    }

    protected int getBottom() {
        if (mCurrentView != null) {
            return mCurrentView.getBottom();
        } else {
            return 0;
        }
    }

    /**
     * Implemented by the host view. Each method tells whether the view is at that edge, and that
     * is the condition for bouncing in that direction.
     */
    public interface BounceView {
        @SuppressWarnings("unused")
        boolean isLeft();

        @SuppressWarnings("unused")
        boolean isRight();

        @SuppressWarnings("unused")
        boolean isTop();

        @SuppressWarnings("unused")
        boolean isBottom();
    }
}
