/*
 * Drives horizontal paging scrolls, flings and spring-backs for a view, giving x and y positions
 * that a caller reads after each computeScrollOffset call. fling turns a touch velocity into a
 * whole number of pages inside the x limits and a decaying y distance. setInterpolator(int) must
 * then run to pick the duration, curve and mode and to clear the finished flag, which fling leaves
 * unchanged. Each computeScrollOffset call measures time since mStartTime and dispatches on mMode
 * to an offset helper. A fling that would overshoot a limit hands over to a spring animation on
 * the view's scroll x. All entry points share the start, final, duration and interpolator fields,
 * so the latest call decides the next frame.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.common.manager.distribute.dm.FeatureSupportStateChangeController;
import com.huawei.android.launcher.quickstep.TouchInterationManager;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.report.GestureReporter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.define.MinMaxPair;
import com.huawei.animation.physical.DynamicAnimation;
import com.huawei.animation.physical.HwSpringPixelAnimation;
import com.huawei.animation.physical.interpolator.FlingInterpolator;
import com.huawei.animation.physical.interpolator.PhysicalInterpolatorBase;
import com.huawei.animation.physical.interpolator.SpringInterpolator;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

public class FixFPSScroller {
    private static final String Tag = "FixFPSScroller ";

    /**
     * Input to viscousFluid is multiplied by this, so an input of 1 becomes 8 and lands in the
     * exponential-approach branch.
     */
    private static float sViscousFluidScale = 8.0f;

    private static float sViscousFluidNormalize;
    /**
     * About 2.73, since ln 0.75 is about -0.288 and ln 0.9 is about -0.105; fling uses it as the
     * exponent base for the y travel distance.
     */
    private static final float DECELERATION_RATE = (float) (Math.log(0.75d) / Math.log(0.9d));

    /**
     * Set from the public constructor to whether the app's target SDK is at least Honeycomb; when
     * true, a fling started before the last one finished inherits its velocity.
     */
    private final boolean mFlywheel;
    private float mVelocity;

    private Interpolator mInterpolator;
    private final Interpolator mDefaultInterpolator;

    // 0: scroll, 1: fling, 2: fling ending in a spring overscroll, 3: spring back
    private int mMode;

    /**
     * Origin of the current scroll, fling or spring-back; replaced with a fresh copy on every
     * fling so the caller's Point is not kept.
     */
    private Point mStartPoint = new Point();
    private int mCurrX;
    private int mCurrY;
    private long mStartTime;
    private int mDuration;
    private float mDurationReciprocal;
    private float mDeltaX;
    private float mDeltaY;
    private boolean mFinished;

    private int mFinalX;
    private int mFinalY;
    /**
     * Room in pixels from the fling start to the x limit in the fling's direction, compared with
     * mEndOffset to choose mode 2.
     */
    private int mMaxDistance;
    /**
     * Horizontal fling speed rescaled by getDensitySpeed; zero means no fling curve is built and
     * startSpringBack does nothing.
     */
    private float mSpeed;
    /**
     * Absolute page count chosen by the last fling; 0 makes setInterpolator use the cubic Bezier
     * path instead of the fling curve.
     */
    private int mPage;

    /**
     * Unclamped x travel predicted by the fling curve; mode 2 moves along this full offset rather
     * than toward mFinalX.
     */
    private float mEndOffset;

    private FlingInterpolator mFlingInterpolator;
    private HwSpringPixelAnimation mSpringAnimation;

    /**
     * Bounds that current and final positions are filtered through; replaced with copies of the
     * caller's pairs on each fling.
     */
    private MinMaxPair mLimitX = new MinMaxPair(0, 0);
    private MinMaxPair mLimitY = new MinMaxPair(0, 0);

    private final SplineOverScroller mScroller;
    /**
     * Screen pixels per inch times 386.0878 (standard gravity in inches per second squared) times
     * the scroll friction.
     */
    private final float mDeceleration;
    private final View mView;
    private final float mPpi;

    static {
        // The scale must be 1 while viscousFluid(1) runs so the call returns the raw value; its
        // reciprocal then makes viscousFluid(1) exactly 1.
        sViscousFluidNormalize = 1.0f;
        sViscousFluidNormalize = 1.0f / viscousFluid(1.0f);
    }

    /**
     * The SplineOverScroller is built here from the same context; mFinished starts true so
     * computeScrollOffset reports false until a scroll or fling is armed.
     */
    private FixFPSScroller(Context context, Interpolator interpolator, View view, boolean flywheel) {
        mFinished = true;
        mDefaultInterpolator = interpolator;
        mInterpolator = interpolator;
        mPpi = context.getResources().getDisplayMetrics().density * 160.0f;
        mDeceleration = computeDeceleration(ViewConfiguration.getScrollFriction());
        mFlywheel = flywheel;
        mView = view;
        mScroller = new SplineOverScroller(context);
    }

    public FixFPSScroller(Context context, Interpolator interpolator, View view) {
        this(context, interpolator, view, context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.HONEYCOMB);
    }

    /**
     * Normalizes a speed to a 480-dpi reference using the application's density rather than the
     * constructor context: density 3 leaves it unchanged, density 2 multiplies it by 1.5.
     */
    private float getDensitySpeed(float speed) {
        return 480.0f / (LauncherApplication.getActiveInstance().getResources().getDisplayMetrics().density
                * 160.0f) * speed;
    }

    public void setSpeed(float speed) {
        mSpeed = getDensitySpeed(speed);
    }

    private boolean isValidSpeed() {
        return Float.compare(mSpeed, 0.0f) != 0;
    }

    /**
     * Force the finished field to a particular value. Contrary to
     * {@link #abortAnimation()}, forcing the animation to finished does NOT cause the scroller to
     * move to the final x and y position.
     *
     * @param finished The new finished value.
     */
    public final void forceFinished(boolean finished) {
        mFinished = finished;
    }

    /**
     * Must follow fling, whose mPage, mFinalX, mEndOffset and mMaxDistance it reads. Without a
     * fling curve it forces the Bezier path.
     */
    public void setInterpolator(int pageWidth) {
        mFinished = false;
        if (mFlingInterpolator == null) {
            mPage = 0;
            Logger.warn(Tag, "setInterpolator mFlingInterpolator is null, reset mPage to 0");
        }
        if (mPage == 0) {
            mDuration = computeDuration(pageWidth);
            mInterpolator = computeInterpolator(mDuration);
            mMode = 1;
        } else {
            // The fling curve runs in half its own duration; getTransformTime doubles frame time
            // to read velocity on the curve's own timeline.
            mDuration = (int) (mFlingInterpolator.getDuration() * 0.5f);
            mInterpolator = mFlingInterpolator;

            // Mode 2 is chosen only when mFinalX sits exactly on a limit and the raw offset
            // exceeds the room to that limit, e.g. 900 px of room and a 1500 px offset.
            boolean isInBound = (mFinalX != mLimitX.getMin() && mFinalX != mLimitX.getMax());
            boolean beyondMax = (int) Math.abs(mEndOffset) > mMaxDistance;
            mMode = (isInBound || !beyondMax) ? 1 : 2;
        }
    }

    /**
     * Starts a spring on the view's scroll x toward position, beginning at currentPosition with
     * 30% of the given velocity capped at 40000 either way.
     */
    private void setSpringAnimation(float position, float currentPosition, float velocities) {
        float average = 0.3f * velocities;
        if (Math.abs(average) > 40000.0f) {
            average = average > 0.0f ? 40000.0f : -40000.0f;
        }

        // Caps the spring target at 95% of the view's maximum overscroll: no lower than its
        // negative at the min limit, no higher than max plus it at the max limit.
        int overScroll = (int) (RecentsAnimUtils.getMaxOverScroll(mView) * 0.95f);
        if (currentPosition == mLimitX.getMin()) {
            if (((int) position) < (-overScroll)) {
                position = -overScroll;
            }
        } else if (currentPosition == mLimitX.getMax()
                && (((int) position) - mLimitX.getMax()) > overScroll) {
            position = mLimitX.getMax() + overScroll;
        }

        mSpringAnimation = new HwSpringPixelAnimation(mView, DynamicAnimation.SCROLL_X, 500.0f, 80.0f, position);
        mSpringAnimation.setAnimParam(currentPosition, average);
        mSpringAnimation.start();
    }

    public final boolean isSpringRunning() {
        return mSpringAnimation != null && mSpringAnimation.isRunning();
    }

    /**
     * Returns the current velocity.
     *
     * @return The original velocity less the deceleration. Result may be negative.
     */
    public float getCurrVelocity() {
        // Elapsed milliseconds are divided by 2000, so after 1000 ms the loss is half of
        // mDeceleration.
        return this.mVelocity - ((this.mDeceleration * ((float) timePassed())) / 2000.0f);
    }

    /**
     * Returns true while a frame position was produced, including the frame on which time runs out
     * and abortAnimation snaps to the final point. Returns false once finished or while the
     * hand-off spring runs.
     */
    public boolean computeScrollOffset() {
        if (mFinished || isSpringRunning()) {
            return false;
        }
        int timePassed = timePassed();
        if (timePassed >= mDuration) {
            abortAnimation();
        } else {
            switch (mMode) {
                case 0:
                    computeScrollModeOffset(timePassed);
                    break;
                case 1:
                    computeFlingModeOffset(timePassed);
                    break;
                case 2:
                    // Mode 2 also samples the curve one display frame ahead, to detect overshoot
                    // before it is drawn.
                    float linearRatio = 0.0f;
                    if (mDuration != 0) {
                        linearRatio = (float) timePassed / mDuration;
                    }
                    Interpolator flingInterpoloter = mInterpolator;
                    float splineRatio = flingInterpoloter.getInterpolation(linearRatio);
                    int frameTime =
                            timePassed + DefaultDisplay.getSingleFrameMs(mView.getContext());
                    float frameRatio =
                            mDuration != 0 ? (frameTime / ((float) mDuration)) : 0.0f;
                    float frameSplineRatio = flingInterpoloter.getInterpolation(frameRatio);
                    // X follows the full unclamped mEndOffset and is not filtered through mLimitX,
                    // unlike y.
                    mCurrX = mStartPoint.x + Math.round(splineRatio * mEndOffset);
                    mCurrY = mStartPoint.y + Math.round((mFinalY - mStartPoint.y) * splineRatio);
                    mCurrY = mLimitY.filterValue(mCurrY);
                    int frameOffsetX = Math.round(frameSplineRatio * mEndOffset);
                    // The next frame would pass the target, so hand over to a spring animation
                    if (Math.abs(frameOffsetX) > Math.abs(mFinalX - mStartPoint.x)
                            && frameTime < mDuration) {
                        mFinished = true;
                        float velocity = 0.0f;
                        // Without a fling curve the spring starts from zero velocity.
                        if (mFlingInterpolator != null) {
                            velocity =
                                    mFlingInterpolator.getModel().getVelocity(getTransformTime(frameTime));
                        }
                        float currentX = mStartPoint.x + frameOffsetX;
                        setSpringAnimation(currentX, mFinalX, velocity);
                    }
                    break;
                case 3:
                    computeSpringBackModeOffset(timePassed);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * Uses viscousFluid when no interpolator is set; mDurationReciprocal turns elapsed time into a
     * 0..1 fraction.
     */
    private void computeScrollModeOffset(int timePassed) {
        float timeRatio = timePassed * mDurationReciprocal;
        float result;
        if (mInterpolator == null) {
            result = viscousFluid(timeRatio);
        } else {
            result = mInterpolator.getInterpolation(timeRatio);
        }
        mCurrX = mStartPoint.x + Math.round(mDeltaX * result);
        mCurrY = mStartPoint.y + Math.round(mDeltaY * result);
    }

    /**
     * Same interpolation as fling mode but without limit filtering, so positions follow the spring
     * curve unclamped.
     */
    private void computeSpringBackModeOffset(float timePassed) {
        float ratio = 0.0f;
        if (mDuration != 0) {
            ratio = timePassed / mDuration;
        }
        ratio = mInterpolator == null ? ratio : mInterpolator.getInterpolation(ratio);

        mCurrX = mStartPoint.x + Math.round((mFinalX - mStartPoint.x) * ratio);
        mCurrY = mStartPoint.y + Math.round((mFinalY - mStartPoint.y) * ratio);

        if (mCurrX == mFinalX && mCurrY == mFinalY) {
            mFinished = true;
        }
    }

    /**
     * Finishes as soon as both axes reach their finals, which can happen before mDuration if the
     * interpolator reaches 1 early.
     */
    private void computeFlingModeOffset(float timePassed) {
        float ratio = 0.0f;
        if (mDuration != 0) {
            ratio = timePassed / mDuration;
        }
        ratio = mInterpolator == null ? ratio : mInterpolator.getInterpolation(ratio);

        mCurrX = mStartPoint.x + Math.round((mFinalX - mStartPoint.x) * ratio);
        mCurrX = mLimitX.filterValue(mCurrX);
        mCurrY = mStartPoint.y + Math.round((mFinalY - mStartPoint.y) * ratio);
        mCurrY = mLimitY.filterValue(mCurrY);

        if (mCurrX == mFinalX && mCurrY == mFinalY) {
            mFinished = true;
        }
    }

    /**
     * Plain linear-target scroll in mode 0.
     */
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mMode = 0;
        mFinished = false;
        mDuration = duration;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mStartPoint.x = startX;
        mStartPoint.y = startY;
        mFinalX = startX + dx;
        mFinalY = startY + dy;
        mDeltaX = dx;
        mDeltaY = dy;
        // A zero duration gives infinity here, but computeScrollOffset then aborts on the first
        // call because elapsed time is always at least 0, so the reciprocal is never used.
        mDurationReciprocal = 1.0f / mDuration;
    }

    /**
     * Reuses mStartTime, mStartPoint and mFinalX from the current animation and only swaps the
     * curve, duration and mode. Duration is capped at 400 ms.
     */
    public void startSpringBack() {
        if (isValidSpeed()) {
            mMode = 3;
            PhysicalInterpolatorBase<SpringInterpolator> interpolator =
                    new SpringInterpolator(300.0f, 50.0f, mFinalX - mStartPoint.x, mSpeed, 2.0f);
            mDuration =
                    (int) DataProcessUtil.getMinValue(interpolator.getDuration() * 1.0f, 400.0f);
            mInterpolator = interpolator;
        }
    }

    /**
     * Null arguments are logged and ignored, leaving all state as it was.
     */
    public void fling(Point startPoint, Point velocity, MinMaxPair limitX, MinMaxPair limitY, int pageLength) {
        if (startPoint == null || limitX == null || limitY == null || velocity == null) {
            Logger.warn(Tag, "FixFPSScroller. fling. param is null.");
            return;
        }
        Point velocityOffset = modifyVelocityForFlywheel(velocity.x, velocity.y);
        int velX = velocityOffset.x;
        int velY = velocityOffset.y;
        // Magnitude of the possibly boosted velocity, used for y distance and getCurrVelocity.
        mVelocity = (float) Math.sqrt((velX * velX) + (velY * velY));
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mStartPoint = new Point(startPoint);
        mLimitX = new MinMaxPair(limitX);
        mLimitY = new MinMaxPair(limitY);

        setSpeed(velocityOffset.x);
        // A zero speed leaves mFlingInterpolator from any earlier fling in place and sets the
        // offset to 0, giving zero pages.
        mEndOffset = isValidSpeed() ? (mFlingInterpolator = new FlingInterpolator(mSpeed, 0.8f)).getEndOffset()
                : 0.0f;
        int pages = computePage(mEndOffset, pageLength);

        int maxDistance;
        // A zero x velocity takes the else branch and measures room toward the min limit.
        if (velocityOffset.x > 0) {
            maxDistance = limitX.getMax() - mStartPoint.x;
        } else {
            maxDistance = mStartPoint.x - limitX.getMin();
        }
        mMaxDistance = maxDistance;

        // Pages are capped at the pages needed to cover the room; e.g. start 0, max 2500, page
        // 1000 gives maxPage 3, so 5 pages becomes 3, final 3000, then filtered to 2500.
        int maxPage = (int) Math.ceil((float) mMaxDistance / pageLength);
        pages = (Math.abs(pages) <= maxPage) ? pages : (pages > 0 ? maxPage : -maxPage);
        mFinalX = mStartPoint.x + (pages * pageLength);
        mPage = Math.abs(pages);
        mFinalX = limitX.filterValue(mFinalX);

        // Direction cosine for y; with zero velocity the angle is 1, but distance below is then 0
        // because log 0 is negative infinity.
        float angle = Float.compare(mVelocity, 0.0f) == 0 ? 1f : velocityOffset.y / mVelocity;
        int floatVelocity = 800;
        float tmp = mVelocity * 0.4f / floatVelocity;
        // Computes 800 times (0.4v/800) raised to about 1.578: v of 2000 gives exactly 800 px, v
        // of 4000 about 2390 px.
        float distance =
                (float) Math.exp((DECELERATION_RATE / (DECELERATION_RATE - 1f)) * Math.log(tmp)) * floatVelocity;
        mFinalY = mStartPoint.y + Math.round(angle * distance);
        mFinalY = limitY.filterValue(mFinalY);
        // Reports the resolved fling, with the pre-clamp page count, to the gesture reporter.
        GestureReporter.RecentsSlideParam param = new GestureReporter.RecentsSlideParam();
        param.setVelocity(velocityOffset)
                .setFinalX(mFinalX)
                .setOffset(mEndOffset)
                .setPages(pages)
                .setStartPoint(startPoint);
        TouchInterationManager.getGestureReporter().reportRecentsSlide(param);
    }

    /**
     * Only when flywheel is on and the previous animation is still running. Adds the remaining
     * velocity along the old path if both axes keep their sign.
     */
    private Point modifyVelocityForFlywheel(int velocityX, int velocityY) {
        Point point = new Point(velocityX, velocityY);
        if (mFlywheel && !mFinished) {
            float velocity = getCurrVelocity();
            float xp = mFinalX - mStartPoint.x;
            float yp = mFinalY - mStartPoint.y;
            float point2 = (float) Math.sqrt((xp * xp) + (yp * yp));
            float dx = (xp / point2) * velocity;
            float dy = (yp / point2) * velocity;
            if (Math.signum(velocityX) == Math.signum(dx) && Math.signum(velocityY) == Math.signum(dy)) {
                point.x = (int) (point.x + dx);
                point.y = (int) (point.y + dy);
            }
        }
        return point;
    }

    /**
     * Both branches give 0.36787945 at x equal to 1, so the curve is continuous; output is
     * rescaled so an input of 1 maps to 1.
     */
    static float viscousFluid(float x) {
        x *= sViscousFluidScale;
        if (Float.compare(x, 1.0f) < 0) {
            x = x - (1.0f - ((float) Math.exp(((double) (-x)))));
        } else {
            x = 0.36787945f + ((1.0f - ((float) Math.exp(((double) (1.0f - x))))) * 0.63212055f);
        }
        return sViscousFluidNormalize * x;
    }

    /**
     * Stops the animation. Contrary to {@link #forceFinished(boolean)}, aborting the animation
     * causes the scroller to move to the final x and y position
     */
    public void abortAnimation() {
        mCurrX = mFinalX;
        mCurrY = mFinalY;
        mFinished = true;
        if (mSpringAnimation != null) {
            mSpringAnimation.cancel();
        }
        // Restores the constructor interpolator, discarding any fling, Bezier or spring curve
        // installed by setInterpolator or startSpringBack.
        mInterpolator = mDefaultInterpolator;
    }

    /**
     * Only called from setInterpolator when mPage is 0, so page is 1 and the base is 824 ms. Half
     * a page of travel gives 412, and no travel gives 0, which falls back to 250.
     */
    private int computeDuration(int pageWidth) {
        int page = mPage == 0 ? 1 : DataProcessUtil.getMinValue(mPage, 5);

        int speed = page * 216 - (page * 34 * page) + 642;
        if (mPage == 0) {
            speed = (int) (speed * ((float) Math.abs(mFinalX - mStartPoint.x) / pageWidth));
        }
        return speed <= 0 ? 250 : speed;
    }

    /**
     * With s equal to |mSpeed|/1000, length is 0.3 for s below 1, else 0.31 minus s/100 floored at
     * 0. In both branches accelerate/length equals s times duration over distance, so the start
     * slope matches s per ms.
     */
    private CubicBezierInterpolator computeInterpolator(int duration) {
        int distance = Math.abs(mFinalX - mStartPoint.x);
        float length;
        float avg = (Math.abs(mSpeed) / 1000.0f) * -0.01f;
        if (0.31f + avg > 0.3f) {
            length = 0.3f;
        } else {
            length = DataProcessUtil.getMaxValue(0.31f + avg, 0.0f);
        }
        float accelerate = 0.0f;
        if (distance != 0) {
            accelerate = ((Math.abs(mSpeed) / 1000.0f) * length) * duration / distance;
        }
        // When the first control point would rise above 1, it is pinned at 1 and the x control
        // point moves instead, keeping the same start slope.
        if (accelerate > 1.0f && Float.compare(Math.abs(mSpeed) / 1000.0f, 0.0f) != 0) {
            length = distance / ((Math.abs(mSpeed) / 1000.0f) * duration);
            accelerate = 1.0f;
        }
        return new CubicBezierInterpolator(length, accelerate, 0.3f, 1.0f);
    }

    /**
     * Rounds the offset to whole pages: 2500 px over 1000 px pages gives 3 with factor 1, but
     * 2500/1100 gives 2 with factor 1.1.
     */
    private int computePage(float targetLength, int pageLength) {
        int speed =
                Math.round(Math.abs(targetLength) / (computeScrollFactor() * ((float) pageLength)));
        return targetLength > 0 ? speed : -speed;
    }

    /**
     * Pages count as 10% longer when the feature controller reports the OSD switch enabled.
     */
    private float computeScrollFactor() {
        boolean isBlurEnabled =
                FeatureSupportStateChangeController.getInstance().isOsdSwitchEnabled();
        if (isBlurEnabled) {
            return 1.1f;
        }
        return 1.0f;
    }

    /**
     * Milliseconds since mStartTime on the animation clock, truncated to int.
     */
    public int timePassed() {
        return (int) (AnimationUtils.currentAnimationTimeMillis() - mStartTime);
    }

    /**
     * Keeps mStartPoint and mStartTime, so a running scroll bends toward the new target from its
     * original start.
     */
    public void setFinalX(int finalX) {
        this.mFinalX = finalX;
        mDeltaX = finalX - mStartPoint.x;
        mFinished = false;
    }

    private float computeDeceleration(float friction) {
        return mPpi * 386.0878f * friction;
    }

    /**
     * Doubles elapsed milliseconds and converts to seconds: 100 ms gives 0.2.
     */
    private float getTransformTime(int frameTime) {
        return (frameTime / 0.5f) / 1000.0f;
    }

    public final int getCurrX() {
        return mCurrX;
    }

    public final int getCurrY() {
        return mCurrY;
    }

    public final int getDuration() {
        return mDuration;
    }

    public final int getFinalX() {
        return mFinalX;
    }

    public final int getFinalY() {
        return mFinalY;
    }

    public final boolean isFinished() {
        return mFinished;
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /**
     * Holds fling friction, state and density-based coefficient per instance, plus shared position
     * and time tables filled once at class load.
     */
    static class SplineOverScroller {

        private static final float DEFAULT_END = 1.0f;
        private static final int NB_SAMPLES = 100;
        private static final float SPLINE_POSITION_DEFAULT = 0.84f;

        // Fling friction
        private float mFlingFriction;

        // State of the animation
        private int mState;

        // True if the fling is finished
        private boolean mFinished;

        // Physical coefficient derived from the screen density
        private final float mPhysicalCoeff;

        private static final float INFLEXION = 0.35f;
        private static final float START_TENSION = 0.5f;
        private static final float END_TENSION = 1.0f;
        /**
         * P1 is 0.175 and P2 is 0.35, the inner control points of the curve searched in the first
         * loop.
         */
        private static final float P1 = START_TENSION * INFLEXION;
        private static final float P2 = 1.0f - (END_TENSION * (1.0f - INFLEXION));
        private static final double DECELERATION_RATE = Math.log(0.78d) / Math.log(0.9d);

        /**
         * 101 entries each: one per sample i/100 plus a final entry pinned to 1.
         */
        private static final float[] SPLINE_TIME = new float[NB_SAMPLES + 1];
        private static final float[] SPLINE_POSITION = new float[NB_SAMPLES + 1];

        SplineOverScroller(Context context) {
            mFlingFriction = ViewConfiguration.getScrollFriction();
            mState = 0;
            mFinished = true;
            mPhysicalCoeff = context.getResources().getDisplayMetrics().density * 160.0f * 386.0878f
                    * SPLINE_POSITION_DEFAULT;
        }

        static {
            // The lower search bounds carry over from one sample to the next
            float init_x_min = 0.0f;
            float init_y_min = 0.0f;
            // For each sample, bisects the curve parameter until one cubic Bezier hits the sample
            // within 1e-5, then evaluates the other curve at that parameter. The first loop fills
            // SPLINE_POSITION, the second SPLINE_TIME.
            for (int i = 0; i < NB_SAMPLES; i++) {
                float init_x = i / ((float) NB_SAMPLES);
                float x_max = DEFAULT_END;
                float bezierX;
                // Samples rise and both curves increase, so each root lies above the previous one
                // and keeping the old lower bound stays valid.
                while (true) {
                    float time = init_x_min + ((x_max - init_x_min) / 2.0f);
                    float coef = 3.0f * time * (1.0f - time);
                    float total = coef * ((1.0f - time) * P1 + time * P2) + (time * time * time);
                    if (Math.abs(total - init_x) < 1.0E-5d) {
                        bezierX = coef * ((1.0f - time) * START_TENSION + time) + (time * time * time);
                        break;
                    } else if (total > init_x) {
                        x_max = time;
                    } else {
                        init_x_min = time;
                    }
                }

                SPLINE_POSITION[i] = bezierX;
                float y_max = DEFAULT_END;
                float bezierY;
                while (true) {
                    float dy = init_y_min + ((y_max - init_y_min) / 2.0f);
                    float coef = 3.0f * dy * (1.0f - dy);
                    float d_dy = coef * ((1.0f - dy) * START_TENSION + dy) + (dy * dy * dy);
                    if (Math.abs(d_dy - init_x) < 1.0E-5d) {
                        bezierY = coef * ((1.0f - dy) * P1 + dy * P2) + (dy * dy * dy);
                        break;
                    } else if (d_dy > init_x) {
                        y_max = dy;
                    } else {
                        init_y_min = dy;
                    }
                }

                SPLINE_TIME[i] = bezierY;
            }
            // Bisection stops at samples up to 0.99, so the endpoint 1 is set directly.
            SPLINE_POSITION[NB_SAMPLES] = 1.0f;
            SPLINE_TIME[NB_SAMPLES] = 1.0f;
        }
    }
}
