/*
 * Drives a group of HwSpringAnimator instances, one per surface property keyed by the
 * SurfaceProperty ordinal, and reports a single end event to registered listeners once the whole
 * group has stopped. Callers record per-property from/to values and spring parameters in
 * mAnimatorArgsMaps through the set methods. refreshStagingAnimatorMaps moves those entries into
 * mStagingAnimatorMaps, which the parameter, reverse and target methods then edit. A subclass
 * builds the animators in composeAnimatorSet and registers each one through initAnimator into
 * mAnimatorsMaps and mSpringAnimatorSet; createSpringAnimatorSet clears every map and the
 * listeners before calling it. mAnimationListener counts started animators in mPlayingSet and,
 * when the last one ends, passes that end to mListeners.
 */
package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.SurfaceControl;

import com.huawei.android.animation.HwSpringAnimator;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.exitapp.ReturnHomeParallelManager;
import com.huawei.android.launcher.singleton.LauncherInstancePool;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Spring animation
 */
public abstract class HwSpringAnimation implements LauncherInstancePool.Instance {
    /**
     * Set of spring animator args map
     */
    protected final Map<Integer, SpringAnimationArgs> mAnimatorArgsMaps = new HashMap<>();
    /**
     * Set of temporary spring animator args map
     */
    protected final Map<Integer, SpringAnimationArgs> mStagingAnimatorMaps = new HashMap<>();
    /**
     * Spring animator args and spring animator map
     */
    protected final Map<Integer, HwSpringAnimator> mAnimatorsMaps = new HashMap<>();
    /**
     * Set of spring animator node
     */
    protected AnimatorSet mSpringAnimatorSet = new AnimatorSet();
    /**
     * Listener list
     */
    protected List<Animator.AnimatorListener> mListeners = new ArrayList<>();

    /**
     * Set of playing spring animation
     */
    protected final List<HwSpringAnimator> mPlayingSet = new ArrayList<>();
    /**
     * Spring animation listener
     */
    protected final AnimatorListenerAdapter mAnimationListener = new AnimatorListenerAdapter() {
        // Records each HwSpringAnimator at most once, so an animator that starts again while still
        // tracked does not need two ends to leave the set.
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            if (!mPlayingSet.contains(animation) && animation instanceof HwSpringAnimator) {
                mPlayingSet.add((HwSpringAnimator) animation);
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // An end from an animator that was never recorded is only logged, and it still
            // triggers the finish step if the set is already empty. For example, when three
            // animators start the set holds 3, and only the third end brings it to 0 and calls
            // onAnimationFinish once.
            if (!mPlayingSet.contains(animation)) {
                Logger.info("HwSpringAnimation",
                        "hwspringAnimation" + " Error: animation ended is not in the node map");
            }
            mPlayingSet.remove(animation);
            if (mPlayingSet.isEmpty()) {
                onAnimationFinish(animation);
            }
        }
    };

    /**
     * Registers the animator under prop, replacing any animator mapped to that key earlier, and
     * attaches mAnimationListener so its start and end are counted. The play call adds it to
     * mSpringAnimatorSet.
     */
    protected void initAnimator(int prop, HwSpringAnimator animator, Float value) {
        animator.setStartValue(value);
        animator.addListener(mAnimationListener);
        mAnimatorsMaps.put(prop, animator);
        mSpringAnimatorSet.play(animator);
    }

    private void onAnimationFinish(Animator animation) {
        // No end callbacks are sent once removeAllListeners has set the list to null, or if the
        // list is not an ArrayList, because the copy below relies on ArrayList.clone.
        if (mListeners == null || !(mListeners instanceof ArrayList)) {
            return;
        }

        // Iterates over a copy, so a listener can add or remove listeners inside onAnimationEnd
        // without disturbing this loop.
        ArrayList<Animator.AnimatorListener> listenersClone =
                (ArrayList<Animator.AnimatorListener>) ((ArrayList<Animator.AnimatorListener>) mListeners).clone();
        final int numListeners = listenersClone.size();
        Logger.info("HwSpringAnimation", "hwspringAnimation onAnimationFinish numListeners:" + numListeners);
        for (int i = 0; i < numListeners; i++) {
            listenersClone.get(i).onAnimationEnd(animation);
        }

        // Detaches the group listener only from animators that have stopped.
        // updateFinalValueWithAnimation attaches it again when an animator is driven once more.
        for (Map.Entry<Integer, HwSpringAnimator> entry : mAnimatorsMaps.entrySet()) {
            HwSpringAnimator animator = entry.getValue();

            if (!animator.isRunning()) {
                animator.removeListener(mAnimationListener);
            } else {
                Logger.info("HwSpringAnimation", "hwspringAnimation animator.isRunning()!!!");
            }
        }
    }

    /**
     * create spring animator set
     */
    public void createSpringAnimatorSet() {
        Logger.info("HwSpringAnimation", "hwspringAnimation" + " createSpringAnimatorSet start");
        // This call must come before mAnimatorsMaps is cleared, because it strips listeners from
        // the old animators through that map. It also sets mListeners to null, so end listeners
        // must be added after this call.
        removeAllListeners();
        mAnimatorsMaps.clear();
        // Staged args are dropped here too, so refreshStagingAnimatorMaps has to be called
        // afterwards before the staging-based methods see any entries.
        mStagingAnimatorMaps.clear();
        mPlayingSet.clear();
        mSpringAnimatorSet = new AnimatorSet();
        composeAnimatorSet();
    }

    /**
     * Stop animation
     */
    public void stopAllAnimation() {
        for (HwSpringAnimator animator : mAnimatorsMaps.values()) {
            if (animator != null && animator.isRunning()) {
                animator.end();
            }
        }
    }

    /**
     * Set spring parameters
     */
    public void setSpringParam(float response, float dampingRatio, float blendingDuration) {
        // Overwrites the spring parameters of each staged entry in iteration order. A null value
        // stops the loop, and the entries after it keep their old parameters. mAnimatorArgsMaps is
        // not touched.
        for (Map.Entry<Integer, SpringAnimationArgs> entry : mStagingAnimatorMaps.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                Logger.err("HwSpringAnimation",
                        "hwpsringAnimation " + "setSpringParam argsMap is null or getValue is null");
                break;
            }
            entry.getValue().response = response;
            entry.getValue().dampingRatio = dampingRatio;
            entry.getValue().blendingDuration = blendingDuration;
        }
    }

    /**
     * Reverse running animation
     */
    public void reverseAnimation() {
        // A null entry returns before anything is copied or announced, although entries already
        // visited stay swapped. For example, alpha staged from 0 to 1 becomes 1 to 0.
        for (Map.Entry<Integer, SpringAnimationArgs> entry : mStagingAnimatorMaps.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                Logger.err("HwSpringAnimation",
                        "hwpsringAnimation reverseAnimation argsMap is null " + "or getValue is null");
                return;
            }
            entry.getValue().reverse();
        }
        // The args map is refilled with the staged objects themselves, not copies, so later edits
        // through either map reach the same objects.
        mAnimatorArgsMaps.clear();
        mAnimatorArgsMaps.putAll(mStagingAnimatorMaps);
        ExitAppAnimationManager.getInstance().onReverseAnimation();
    }

    /**
     * Refresh the ingredients for submitting animation
     */
    public void refreshStagingAnimatorMaps() {
        // This moves entries rather than copying them: the staged map takes the same args objects
        // and the args map is emptied. As a result, getValue returns a 0 to 0 pair until
        // reverseAnimation or a set method fills the args map again.
        mStagingAnimatorMaps.clear();
        mStagingAnimatorMaps.putAll(mAnimatorArgsMaps);
        clearMaps();
    }

    /**
     * Clear animation information
     */
    public void clearMaps() {
        mAnimatorArgsMaps.clear();
    }

    /**
     * Whether animator is running
     *
     * @return isRunning
     */
    public boolean isRunning() {
        // Returns true as soon as any registered animator is running; an empty map yields false.
        for (HwSpringAnimator animator : mAnimatorsMaps.values()) {
            if (animator != null && animator.isRunning()) {
                return true;
            }
        }
        return false;
    }

    protected void setAnimation(Integer key, SpringAnimationArgs args) {
        // Snapshots the caller's args into a new object, copying the from and to values field by
        // field. The caller can therefore reuse or change its args afterwards without affecting
        // what was recorded, and a later call with the same key replaces the entry.
        SpringAnimationArgs argsNew =
                new SpringAnimationArgs(args.response, args.dampingRatio, args.blendingDuration, args.target);
        argsNew.setStartDelayTime(args.getStartDelayTime());
        argsNew.value.setFrom(args.value.getFrom());
        argsNew.value.setTo(args.value.getTo());
        mAnimatorArgsMaps.put(key, argsNew);
    }

    /**
     * Set alpha animation parameters
     */
    public void setAlpha(SpringAnimationArgs args) {
        // Each setter keys its entry by a SurfaceProperty ordinal, so reordering that enum changes
        // which animator an int prop refers to.
        setAnimation(SurfaceProperty.SURFACE_ALPHA.ordinal(), args);
    }

    /**
     * Set round corner radius animation parameters
     */
    public void setRoundCornerRadius(SpringAnimationArgs args) {
        setAnimation(SurfaceProperty.SURFACE_ROUND_CORNER_RADIUS.ordinal(), args);
    }

    /**
     * Set translationY animation parameters
     */
    public void setTranslationY(SpringAnimationArgs args) {
        setAnimation(SurfaceProperty.SURFACE_TRANSLATION_Y.ordinal(), args);
    }

    /**
     * Set translationX animation parameters
     */
    public void setTranslationX(SpringAnimationArgs args) {
        setAnimation(SurfaceProperty.SURFACE_TRANSLATION_X.ordinal(), args);
    }

    /**
     * Set scaleX animation parameters
     */
    public void setScaleX(SpringAnimationArgs args) {
        setAnimation(SurfaceProperty.SURFACE_SCALE_X.ordinal(), args);
    }

    /**
     * Set scaleY animation parameters
     */
    public void setScaleY(SpringAnimationArgs args) {
        setAnimation(SurfaceProperty.SURFACE_SCALE_Y.ordinal(), args);
    }

    /**
     * Set window crop animation parameters
     */
    public void setWindowCropL(SpringAnimationArgs args) {
        setAnimation(SurfaceProperty.SURFACE_WINDOW_CROP_INSETL.ordinal(), args);
    }

    /**
     * Set window crop animation parameters
     */
    public void setWindowCropT(SpringAnimationArgs args) {
        setAnimation(SurfaceProperty.SURFACE_WINDOW_CROP_INSETT.ordinal(), args);
    }

    /**
     * Set window crop animation parameters
     */
    public void setWindowCropR(SpringAnimationArgs args) {
        setAnimation(SurfaceProperty.SURFACE_WINDOW_CROP_INSETR.ordinal(), args);
    }

    /**
     * Set window crop animation parameters
     */
    public void setWindowCropB(SpringAnimationArgs args) {
        setAnimation(SurfaceProperty.SURFACE_WINDOW_CROP_INSETB.ordinal(), args);
    }

    /**
     * Set translation and scale animation parameters
     */
    public HwSpringAnimation setTranslationAndScale(Matrix initialMatrix, Matrix finalMatrix,
            SpringAnimationArgs springAnimationArgs) {
        // An Android matrix exposes nine values, and the cells at MTRANS_X, MTRANS_Y, MSCALE_X and
        // MSCALE_Y become the four from/to pairs. For example, an initial scale of 0.5 and a final
        // scale of 1 record scaleX and scaleY from 0.5 to 1.
        float[] initialValues = new float[9];
        float[] finalValues = new float[9];
        initialMatrix.getValues(initialValues);
        finalMatrix.getValues(finalValues);

        // One args object is reused for all four properties. Each set call snapshots it, so
        // overwriting value before the next call is what keeps the properties apart. On return,
        // the caller's args still holds the scaleY pair.
        SpringAnimationArgs argsTranslationX = springAnimationArgs;
        argsTranslationX.value = new ValueState<>(initialValues[Matrix.MTRANS_X], finalValues[Matrix.MTRANS_X]);
        setTranslationX(argsTranslationX);

        SpringAnimationArgs argsTranslationY = springAnimationArgs;
        argsTranslationY.value = new ValueState<>(initialValues[Matrix.MTRANS_Y], finalValues[Matrix.MTRANS_Y]);
        setTranslationY(argsTranslationY);

        SpringAnimationArgs argsScaleX = springAnimationArgs;
        argsScaleX.value = new ValueState<>(initialValues[Matrix.MSCALE_X], finalValues[Matrix.MSCALE_X]);
        setScaleX(argsScaleX);

        SpringAnimationArgs argsScaleY = springAnimationArgs;
        argsScaleY.value = new ValueState<>(initialValues[Matrix.MSCALE_Y], finalValues[Matrix.MSCALE_Y]);
        setScaleY(argsScaleY);

        return this;
    }

    /**
     * Set scale animation parameters
     */
    public HwSpringAnimation setScale(Matrix initialMatrix, Matrix finalMatrix, SpringAnimationArgs springAnimationArgs) {
        // Uses the same reuse pattern as setTranslationAndScale but covers only the two scale
        // cells, so any recorded translation is left unchanged.
        float[] initialValues = new float[9];
        float[] finalValues = new float[9];
        initialMatrix.getValues(initialValues);
        finalMatrix.getValues(finalValues);

        SpringAnimationArgs argsScaleX = springAnimationArgs;
        argsScaleX.value = new ValueState<>(initialValues[Matrix.MSCALE_X], finalValues[Matrix.MSCALE_X]);
        setScaleX(argsScaleX);

        SpringAnimationArgs argsScaleY = springAnimationArgs;
        argsScaleY.value = new ValueState<>(initialValues[Matrix.MSCALE_Y], finalValues[Matrix.MSCALE_Y]);
        setScaleY(argsScaleY);

        return this;
    }

    /**
     * Set window crop animation
     */
    public HwSpringAnimation setWindowCrop(RectF initialCrop, RectF finalCrop, SpringAnimationArgs springAnimationArgs) {
        // Each crop edge gets its own from/to pair taken from the two rectangles, and all four
        // share the spring parameters and target of the given args. On return, the caller's args
        // holds the bottom pair.
        SpringAnimationArgs argsWindowCropL = springAnimationArgs;
        argsWindowCropL.value = new ValueState<>(initialCrop.left, finalCrop.left);
        setWindowCropL(argsWindowCropL);

        SpringAnimationArgs argsWindowCropT = springAnimationArgs;
        argsWindowCropT.value = new ValueState<>(initialCrop.top, finalCrop.top);
        setWindowCropT(argsWindowCropT);

        SpringAnimationArgs argsWindowCropR = springAnimationArgs;
        argsWindowCropR.value = new ValueState<>(initialCrop.right, finalCrop.right);
        setWindowCropR(argsWindowCropR);

        SpringAnimationArgs argsWindowCropB = springAnimationArgs;
        argsWindowCropB.value = new ValueState<>(initialCrop.bottom, finalCrop.bottom);
        setWindowCropB(argsWindowCropB);

        return this;
    }

    /**
     * update final value and keep on running animation
     */
    public void updateFinalValueWithAnimation(int useless) {
        // This method only logs in this class, as do the no-argument overload and updateSurface
        // below.
        Logger.info("HwSpringAnimation", "hwspringAnimation updateFinalValueWithAnimation state");
    }

    /**
     * update final value and keep on running animation
     */
    public void updateFinalValueWithAnimation() {
        Logger.info("HwSpringAnimation", "hwspringAnimation updateFinalValueWithAnimation");
    }

    public void updateSurface(SurfaceControl surfaceControl, int state) {
        Logger.info("HwSpringAnimation", "hwspringAnimation updateFinalValueWithAnimation state");
    }

    /**
     * update final value without animation
     */
    public void updateFinalValue() {
        // Snaps each animator to the from value of its recorded args without animating. The first
        // property missing an animator or args stops the loop, so the properties after it keep
        // their current values.
        for (Map.Entry<Integer, SpringAnimationArgs> argsEntry : mAnimatorArgsMaps.entrySet()) {
            HwSpringAnimator animator = mAnimatorsMaps.get(argsEntry.getKey());
            SpringAnimationArgs args = argsEntry.getValue();
            if (animator == null || args == null) {
                Logger.info("HwSpringAnimation", "hwspringAnimation updateFinalValue failed to get animator or args");
                break;
            }
            animator.updateFinalValueWithoutAnimation(args.getValue().getFrom());
            Logger.dbg("HwSpringAnimation", "hwspringAnimation object:" + animator + " from:"
                    + args.getValue().getFrom() + " to:" + args.getValue().getTo() + " response:" + args.getResponse()
                    + " damp:" + args.getDampingRatio());
        }
    }

    /**
     * update final value without animation
     */
    public void updateFinalValue(int prop, float value) {
        // The staged entry, if there is one, records value as its target and resets from to 0. It
        // is updated even when no animator exists for prop.
        SpringAnimationArgs argsValue = mStagingAnimatorMaps.get(prop);
        if (argsValue != null) {
            argsValue.setValue(0, value);
        }
        HwSpringAnimator animator = mAnimatorsMaps.get(prop);
        if (animator == null) {
            Logger.err("failed to updateFinalValue, animator is null, prop:" + prop);
            return;
        }
        animator.updateFinalValueWithoutAnimation(value);
    }

    /**
     * update final value with animation
     */
    public void updateFinalValueWithAnimation(int prop, float finalValue, float response, float dampingRatio,
            float blendingDuration) {
        SpringAnimationArgs argsValue = mStagingAnimatorMaps.get(prop);
        if (argsValue != null) {
            argsValue.setValue(0, finalValue);
        }

        HwSpringAnimator animator = mAnimatorsMaps.get(prop);
        if (animator == null) {
            Logger.err("failed to updateFinalValueWithAnimation, animator is null, prop:" + prop);
            return;
        }
        // onAnimationFinish detaches the group listener from animators that had stopped, so it is
        // restored here. Without this, the start and end of this run would not reach
        // mAnimationListener.
        if (animator.getListeners() == null || !animator.getListeners().contains(mAnimationListener)) {
            Logger.info("HwSpringAnimation", "updateFinalValueWithAnimation addListener mAnimationListener");
            animator.addListener(mAnimationListener);
        }
        animator.updateFinalValue(finalValue, response, dampingRatio, blendingDuration);
    }

    /**
     * update final value on size change
     */
    public void updateFinalValueOnSizeChange(int prop, float value) {
        Logger.info("HwSpringAnimation", "updateFinalValueOnSizeChange");
        // Behaves the same as updateFinalValue(prop, value) apart from the extra log line.
        updateFinalValue(prop, value);
    }

    /**
     * update the x offset of the first running animator
     */
    public void updateOffsetValueX(float offsetXValue) {
        // Only the first running animator in HashMap iteration order receives the offset, and that
        // order is not tied to property order. Nothing happens if no animator is running.
        for (Map.Entry<Integer, HwSpringAnimator> entry : mAnimatorsMaps.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (!entry.getValue().isRunning()) {
                continue;
            }
            // Catches Error, not Exception. The parallel-return flag is set only when setOffsetX
            // succeeds, and the loop ends after this animator either way.
            try {
                entry.getValue().setOffsetX(offsetXValue);
                ReturnHomeParallelManager.getInstance().setIsAnimating(true);
            } catch (Error err) {
                Logger.err("HwSpringAnimation", "updateOffsetValueX,catch Error");
            }
            break;
        }
    }

    /**
     * Get property value
     */
    public ValueState<Float> getValue(int prop) {
        // Returns the live ValueState of the recorded args, so changes to it alter that entry. A
        // missing property yields a new 0 to 0 pair.
        SpringAnimationArgs argsValue = mAnimatorArgsMaps.get(prop);
        if (argsValue != null) {
            return argsValue.getValue();
        }
        return new ValueState<>(0f, 0f);
    }

    /**
     * Animation listener
     */
    public void addAnimationEndListener(Animator.AnimatorListener listener) {
        // Recreates the list that removeAllListeners sets to null, so listeners can still be added
        // after createSpringAnimatorSet.
        if (mListeners == null) {
            mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
    }

    protected void isBackgroundAnimation(boolean isBackground) {
        Logger.info("HwSpringAnimation", "is background animation");
    }

    /**
     * Remove animation listener
     */
    public void removeAllListeners() {
        // Does nothing, not even to the animators, when the list is already null. Otherwise every
        // listener on each registered animator is removed, including mAnimationListener, before
        // the list is dropped.
        if (mListeners != null) {
            for (Map.Entry<Integer, HwSpringAnimator> entry : mAnimatorsMaps.entrySet()) {
                HwSpringAnimator animator = entry.getValue();
                animator.removeAllListeners();
            }
            mListeners.clear();
            mListeners = null;
        }
    }

    public void removeListener(Animator.AnimatorListener listener) {
        if (mListeners != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Compose animator set
     */
    protected abstract void composeAnimatorSet();

    /**
     * Get AnimatorsMaps
     *
     * @return AnimatorsMaps
     */
    public Map<Integer, HwSpringAnimator> getAnimatorsMaps() {
        // Returns the internal map itself, so changes a caller makes alter this animation's state.
        return mAnimatorsMaps;
    }

    /**
     * Get Listeners
     *
     * @return Listeners
     */
    public List<Animator.AnimatorListener> getListeners() {
        // May be null after removeAllListeners.
        return mListeners;
    }

    public void startAllAnimation() {
        // Starts the registered animators one at a time rather than through mSpringAnimatorSet,
        // skipping any that are already running.
        for (HwSpringAnimator animator : mAnimatorsMaps.values()) {
            if (animator == null || animator.isRunning()) {
                continue;
            }
            animator.start();
        }
    }

    /**
     * Get the target of the staged translationX animation
     *
     * @return target, or null if none
     */
    public Object getAnimTarget() {
        // Reads only the staged translationX entry, so the result is null before
        // refreshStagingAnimatorMaps or after createSpringAnimatorSet.
        SpringAnimationArgs args = mStagingAnimatorMaps.get(SurfaceProperty.SURFACE_TRANSLATION_X.ordinal());
        return args != null ? args.getTarget() : null;
    }

    /**
     * Set the target surface of all staged animations
     */
    public void updateSurfaceTarget(SurfaceControl surfaceControl) {
        // Retargets staged entries only; entries held only in mAnimatorArgsMaps keep their target.
        for (SpringAnimationArgs args : mStagingAnimatorMaps.values()) {
            args.setTarget(surfaceControl);
        }
    }

    /**
     * surface item value class
     */
    public static class ValueState<T> {
        /**
         * A mutable from/to pair. SpringAnimationArgs.reverse swaps the two fields directly.
         */
        private T from;

        private T to;

        public ValueState() {
        }

        public ValueState(T from, T to) {
            this.from = from;
            this.to = to;
        }

        public T getFrom() {
            return from;
        }

        public T getTo() {
            return to;
        }

        public void setFrom(T from) {
            this.from = from;
        }

        public void setTo(T to) {
            this.to = to;
        }
    }

    /**
     * Spring animation arg class
     */
    public static class SpringAnimationArgs {
        /**
         * Starts as a 0 to 0 pair with no delay, so args made without setValue describe a move
         * from 0 to 0.
         */
        private ValueState<Float> value = new ValueState<>(0f, 0f);

        private long startDelayTime = 0;

        private float response;

        private float dampingRatio;

        /**
         * The three-argument constructor leaves this at 0.
         */
        private float blendingDuration;

        private Object target;

        public SpringAnimationArgs() {

        }

        public SpringAnimationArgs(float response, float dampingRatio, float blendingDuration, Object target) {
            this.response = response;
            this.dampingRatio = dampingRatio;
            this.blendingDuration = blendingDuration;
            this.target = target;
        }

        public SpringAnimationArgs(float response, float dampingRatio, Object target) {
            this.response = response;
            this.dampingRatio = dampingRatio;
            this.target = target;
        }

        /**
         * Changes the existing ValueState in place, so a pair obtained earlier from getValue sees
         * the new numbers. The outer set methods instead assign a new ValueState.
         */
        public void setValue(float from, float to) {
            value.setFrom(from);
            value.setTo(to);
        }

        /**
         * Reverse animator parameter
         */
        public void reverse() {
            // Swaps from and to in place; calling it twice restores the original direction.
            float from = value.getFrom();
            value.from = value.to;
            value.to = from;
        }

        /**
         * Get BlendingDuration
         *
         * @return BlendingDuration
         */
        public float getBlendingDuration() {
            return blendingDuration;
        }

        /**
         * Get DampingRatio
         *
         * @return DampingRatio
         */
        public float getDampingRatio() {
            return dampingRatio;
        }

        /**
         * Get Response
         *
         * @return Response
         */
        public float getResponse() {
            return response;
        }

        /**
         * Get StartDelayTime
         *
         * @return StartDelayTime
         */
        public long getStartDelayTime() {
            return startDelayTime;
        }

        /**
         * Get Target
         *
         * @return Target
         */
        public Object getTarget() {
            return target;
        }

        /**
         * Get Value
         *
         * @return Value
         */
        public ValueState<Float> getValue() {
            return value;
        }

        /**
         * Set DampingRatio
         */
        public void setDampingRatio(float dampingRatio) {
            this.dampingRatio = dampingRatio;
        }

        /**
         * Set Response
         */
        public void setResponse(float response) {
            this.response = response;
        }

        /**
         * Set StartDelayTime
         */
        public void setStartDelayTime(long startDelayTime) {
            this.startDelayTime = startDelayTime;
        }

        /**
         * Set Target
         */
        public void setTarget(Object target) {
            this.target = target;
        }
    }

    /**
     * Enum for surface animation property.
     */
    public enum SurfaceProperty {
        /**
         * Translation x
         */
        SURFACE_TRANSLATION_X,
        /**
         * Translation y
         */
        SURFACE_TRANSLATION_Y,
        /**
         * Scale x
         */
        SURFACE_SCALE_X,
        /**
         * Scale y
         */
        SURFACE_SCALE_Y,
        /**
         * Alpha
         */
        SURFACE_ALPHA,
        /**
         * Window crop inset l
         */
        SURFACE_WINDOW_CROP_INSETL,
        /**
         * Window crop inset t
         */
        SURFACE_WINDOW_CROP_INSETT,
        /**
         * Window crop inset r
         */
        SURFACE_WINDOW_CROP_INSETR,
        /**
         * Window crop inset b
         */
        SURFACE_WINDOW_CROP_INSETB,
        /**
         * Corner radius
         */
        SURFACE_ROUND_CORNER_RADIUS
    }

    /**
     * Enum for general animation property.
     */
    public enum ViewProperty {
        /**
         * Left
         */
        TRANSLATION_X,
        /**
         * Top
         */
        TRANSLATION_Y,
        /**
         * Z value
         */
        TRANSLATION_Z,
        /**
         * Scale x
         */
        SCALE_X,
        /**
         * Scale y
         */
        SCALE_Y,
        /**
         * Rotation around Z axis
         */
        ROTATION,
        /**
         * Rotation around X axis
         */
        ROTATION_X,
        /**
         * Rotation around Y axis
         */
        ROTATION_Y,
        /**
         * Value from left
         */
        ABSOLUTE_X,
        /**
         * Value from top
         */
        ABSOLUTE_Y,
        /**
         * Absolute z value
         */
        ABSOLUTE_Z,
        /**
         * Alpha value
         */
        ALPHA,
        /**
         * Crop inset left
         */
        CROP_INSET_LEFT,
        /**
         * Crop inset top
         */
        CROP_INSET_TOP,
        /**
         * Crop inset right
         */
        CROP_INSET_RIGHT,
        /**
         * Crop inset bottom
         */
        CROP_INSET_BOTTOM,
        /**
         * Round corner radius
         */
        ROUND_CORNER_RADIUS
    }
}
