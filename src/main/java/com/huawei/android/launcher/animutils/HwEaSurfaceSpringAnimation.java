/*
 * Animates a window surface through a single `EaSpringAnimator` instead of per-property animators,
 * using the args, staging maps and listener list kept by `HwSpringAnimation`.
 * `createSpringAnimatorSet` clears listeners and old maps, then `composeAnimatorSet` feeds each
 * args entry into a new animator, keeps every start value in `mOpenValue`, and writes them once to
 * the surface as a matrix and crop. Later calls change targets (`updateFinalValue`,
 * `updateFinalValueOnSizeChange`) or set a stage and start the animator
 * (`updateFinalValueWithAnimation`). When the animator ends, `mEndListener` forwards the event on
 * the main thread to `mListeners` and then removes itself. The object is kept in
 * `LauncherInstancePool` under `sInstanceId`.
 */
package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceControl;

import com.android.systemui.shared.system.SurfaceControlCompat;
import com.android.systemui.shared.system.TransactionCompat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.monitor.BaseMonitor;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.singleton.LauncherInstancePool;
import com.huawei.android.launcher.utils.Logger;

import huawei.android.hwanimation.EaSpringAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Surface extreme animation class
 *
 */
public class HwEaSurfaceSpringAnimation extends HwSpringAnimation {
    /**
     * Pool id of the current instance; -1 until the first instance is pushed.
     */
    private static int sInstanceId = -1;

    private EaSpringAnimator mEaSpringAnimator = new EaSpringAnimator();

    /**
     * Indexed by `SurfaceProperty` ordinal; holds the start values from the last compose until
     * `updateTransaction` applies and resets them.
     */
    private float[] mOpenValue = new float[HwSpringAnimation.SurfaceProperty.values().length];

    /**
     * Bridges the animator's end event to this object's own listeners.
     */
    private final AnimatorListenerAdapter mEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            Logger.info("SurfaceExtremeAnimation", "Call the end listener");
            // Posts through the workspace view when the launcher and workspace exist, otherwise
            // through a main-looper `Handler`, so the listeners always run on the main thread.
            Consumer<Runnable> uiThreadPost = (Launcher.getLauncher() != null
                && Launcher.getLauncher().getWorkspace() != null) ?
                Launcher.getLauncher().getWorkspace()::post : (new Handler(Looper.getMainLooper()))::post;
            uiThreadPost.accept(() -> {
                List<Animator.AnimatorListener> animatorListeners = mListeners;
                if (animatorListeners != null && (animatorListeners instanceof ArrayList)) {
                    // Iterates over a copy so a listener that changes `mListeners` during its
                    // callback does not disturb the loop.
                    ArrayList<Animator.AnimatorListener> tmpListeners = new ArrayList<>(mListeners);
                    int numListeners = tmpListeners.size();
                    Logger.info("SurfaceExtremeAnimation", "Animation Finish, numListeners:" + numListeners);
                    for (int i = 0; i < numListeners; ++i) {
                        tmpListeners.get(i).onAnimationEnd(animation);
                    }
                }
                // Removes itself after each end; `composeAnimatorSet` and
                // `updateFinalValueWithAnimation` add it back, which keeps it to one callback per
                // run.
                mEaSpringAnimator.removeListener(mEndListener);
            });
        }
    };

    /**
     * Get instance
     *
     * @return Instance of HwEaSurfaceSpringAnimation
     */
    public static HwEaSurfaceSpringAnimation getInstance() {
        // Looks up the pooled instance by id; if none is found, for example on the first call, it
        // creates one and records the new id.
        HwEaSurfaceSpringAnimation surfaceSpringAnimation = LauncherInstancePool.getInstance(HwEaSurfaceSpringAnimation.class, sInstanceId);
        if (surfaceSpringAnimation == null) {
            surfaceSpringAnimation = new HwEaSurfaceSpringAnimation();
            sInstanceId = LauncherInstancePool.pushInstance(surfaceSpringAnimation);
        }
        return surfaceSpringAnimation;
    }

    @Override
    public void release() {
    }

    @Override
    public void updateSurface(SurfaceControl sc, int hasBlur) {
        // Puts the given surface on the current animator and starts its fast-open path; `hasBlur`
        // is not used.
        mEaSpringAnimator.setSurfaceControl(sc);
        mEaSpringAnimator.startFastOpenAnimation();
        Logger.info("SurfaceExtremeAnimation",
            "use startFastOpenAnimation, will sync buffer from rtview to ea surface animation");
    }

    @Override
    protected void composeAnimatorSet() {
        // A new animator per compose, so properties and listeners from the previous run do not
        // carry over.
        mEaSpringAnimator = new EaSpringAnimator();
        StringBuilder sb = new StringBuilder();
        SurfaceControl lastSc = null;
        for (Map.Entry<Integer, SpringAnimationArgs> animationArgsEntry : mAnimatorArgsMaps.entrySet()) {
            SpringAnimationArgs animationArgs = animationArgsEntry.getValue();
            // A null entry aborts the whole compose before the stage, end listener and surface
            // transaction are set.
            if (animationArgs == null) {
                Logger.err("SurfaceExtremeAnimation",
                    "composeAnimatorSet failed to get animator or surfaceControl is null");
                return;
            }
            if (animationArgs.getTarget() instanceof SurfaceControl) {
                mEaSpringAnimator.setSurfaceControl((SurfaceControl) animationArgs.getTarget());
                // Motion blur is retargeted only when the surface differs from the previous
                // entry's; the first surface always differs from null.
                if (!((SurfaceControl) animationArgs.getTarget()).equals(lastSc)) {
                    HwMotionBlurHelper.setMotionBlurSc((SurfaceControl) animationArgs.getTarget());
                }
            }
            int prop = animationArgsEntry.getKey();
            mEaSpringAnimator.updateProperty(prop, animationArgs.getValue().getFrom(), animationArgs.getValue().getTo(),
                animationArgs.getResponse(), animationArgs.getDampingRatio());
            mEaSpringAnimator.setSurfaceControl((SurfaceControl) animationArgs.getTarget());
            // The map key is used directly as an array index, so every key must be a
            // `SurfaceProperty` ordinal.
            mOpenValue[prop] = animationArgs.getValue().getFrom();
            lastSc = (SurfaceControl) animationArgs.getTarget();
            sb.append("EaSurfaceAnimation prop: ")
                .append(SurfaceProperty.values()[animationArgsEntry.getKey()])
                .append(" object:")
                .append(mEaSpringAnimator)
                .append(" from:")
                .append(animationArgs.getValue().getFrom())
                .append(" to:")
                .append(animationArgs.getValue().getTo())
                .append(BaseMonitor.LINE_SEPARATOR);
        }
        if (!sb.toString().isEmpty()) {
            Logger.info("SurfaceExtremeAnimation", sb.toString());
        }
        // Stage 0 marks the freshly composed state; `updateFinalValueWithAnimation` moves it to
        // other stages.
        mEaSpringAnimator.updateAppStage(0);
        mEaSpringAnimator.addListener(mEndListener);
        // Applies the start values to the surface of the last entry visited, so the surface shows
        // its start state immediately.
        updateTransaction(lastSc);
    }

    private void updateTransaction(SurfaceControl sc) {
        if (sc != null) {
            SurfaceControlCompat sc1 = new SurfaceControlCompat(sc);
            TransactionCompat t = new TransactionCompat();
            Matrix matrix = new Matrix();
            // Scale is applied before translation; for example, scale 0.5 and translation (100,
            // 200) map point (40, 60) to (20, 30), then to (120, 230).
            matrix.preScale(mOpenValue[SurfaceProperty.SURFACE_SCALE_X.ordinal()],
                mOpenValue[SurfaceProperty.SURFACE_SCALE_Y.ordinal()]);
            matrix.postTranslate(mOpenValue[SurfaceProperty.SURFACE_TRANSLATION_X.ordinal()],
                mOpenValue[SurfaceProperty.SURFACE_TRANSLATION_Y.ordinal()]);
            t.setMatrix(sc1, matrix);
            // The four inset values are used as the left, top, right and bottom coordinates of the
            // crop rectangle, truncated to int.
            Rect bound = new Rect((int) mOpenValue[SurfaceProperty.SURFACE_WINDOW_CROP_INSETL.ordinal()],
                (int) mOpenValue[SurfaceProperty.SURFACE_WINDOW_CROP_INSETT.ordinal()],
                (int) mOpenValue[SurfaceProperty.SURFACE_WINDOW_CROP_INSETR.ordinal()],
                (int) mOpenValue[SurfaceProperty.SURFACE_WINDOW_CROP_INSETB.ordinal()]);
            t.setWindowCrop(sc1, bound);
            t.apply();
        }
        // Reset even when no surface was found, so start values never leak into the next compose.
        mOpenValue = new float[SurfaceProperty.values().length];
    }

    /**
     * reset all property back to initial status
     */
    public void resetProperty() {
        if (mEaSpringAnimator == null || Launcher.getLauncher() == null
            || Launcher.getLauncher().getRootView() == null) {
            Logger.err("SurfaceExtremeAnimation", "resetProperty Failed");
            return;
        }

        for (Map.Entry<Integer, SpringAnimationArgs> animationArgsEntry : mAnimatorArgsMaps.entrySet()) {
            if (animationArgsEntry == null) {
                continue;
            }

            // Writes -1 into from, to, response and damping for every key; `mAnimatorArgsMaps`
            // itself is untouched, so a later update can push the real values again.
            mEaSpringAnimator.updateProperty(animationArgsEntry.getKey(), -1.0f, -1.0f, -1.0f, -1.0f);
            Logger.info("SurfaceExtremeAnimation", "resetProperty " + animationArgsEntry.getKey() + " -1");
        }
    }

    @Override
    public void updateFinalValueWithAnimation(int stage) {
        for (Map.Entry<Integer, SpringAnimationArgs> animationArgsEntry : mAnimatorArgsMaps.entrySet()) {
            SpringAnimationArgs animationArgs = animationArgsEntry.getValue();

            if (Launcher.getLauncher() != null
                && Launcher.getLauncher().getRootView() != null) {
                mEaSpringAnimator.updateProperty(animationArgsEntry.getKey(),
                    animationArgs.getValue().getFrom(), animationArgs.getValue().getTo(),
                    animationArgs.getResponse(), animationArgs.getDampingRatio());
                // In stage 1 the corner radius is pushed a second time with from and to both equal
                // to the target; for example, 40→0 becomes 0→0.
                if (stage == 1 && SurfaceProperty.values()[animationArgsEntry.getKey()]
                    == SurfaceProperty.SURFACE_ROUND_CORNER_RADIUS) {
                    mEaSpringAnimator.updateProperty(animationArgsEntry.getKey(),
                        animationArgs.getValue().getTo(), animationArgs.getValue().getTo(),
                        animationArgs.getResponse(), animationArgs.getDampingRatio());
                }
                if (animationArgs.getTarget() instanceof SurfaceControl) {
                    mEaSpringAnimator.setSurfaceControl((SurfaceControl) animationArgs.getTarget());
                }
            } else {
                // Entries already pushed keep their new values, but the stage is not updated and
                // the animator does not start.
                Logger.err("SurfaceExtremeAnimation", "updateFinalValueWithAnimation return");
                return;
            }
            if (stage != 1) {
                Logger.info("SurfaceExtremeAnimation", "updateValue, properties: "
                    + SurfaceProperty.values()[animationArgsEntry.getKey()]
                    + " from:" + animationArgs.getValue().getFrom()
                    + " to:" + animationArgs.getValue().getTo()
                    + " response:" + animationArgs.getResponse());
            }
        }
        mEaSpringAnimator.updateAppStage(stage);
        // `mEndListener` removes itself after each end, so it is re-added here only if it is
        // absent, which avoids duplicate end callbacks.
        if (mEaSpringAnimator.getListeners() == null || !mEaSpringAnimator.getListeners().contains(mEndListener)) {
            Logger.info("SurfaceExtremeAnimation", "updateFinalValueWithAnimation addListener mEaListener");
            mEaSpringAnimator.addListener(mEndListener);
        }

        // In stage 2 with a floating, split or middle window hot area, properties and stage are
        // updated but the animator is not started.
        if (stage == 2 && (OscarWindowMgr.getInstance().isInFloatOrSplitWindowHot()
            || OscarWindowMgr.getInstance().isInMiddleWindowHot())) {
            Logger.info("SurfaceExtremeAnimation", "skip the unsupported scene");
            return;
        }
        mEaSpringAnimator.start();
    }

    @Override
    public void updateFinalValue() {
        for (Map.Entry<Integer, SpringAnimationArgs> animationArgsEntry : mAnimatorArgsMaps.entrySet()) {
            SpringAnimationArgs animationArgs = animationArgsEntry.getValue();
            if (animationArgs == null) {
                Logger.err("SurfaceExtremeAnimation", "updateFinalValue failed to get args");
                return;
            }
            // Sets both from and to to the start value, holding each property at its start.
            mEaSpringAnimator.updateProperty(animationArgsEntry.getKey(), animationArgs.getValue().getFrom(),
                animationArgs.getValue().getFrom(), animationArgs.getResponse(), animationArgs.getDampingRatio());
            Logger.dbg("SurfaceExtremeAnimation", "EaSpringAnimation object:" + mEaSpringAnimator
                + " from:" + animationArgs.getValue().getFrom());
        }
    }

    @Override
    public void updateFinalValue(int property, float finalValue) {
        SpringAnimationArgs animationArgs = mAnimatorArgsMaps.get(property);
        if (animationArgs == null) {
            Logger.err("SurfaceExtremeAnimation", "updateFinalValue failed to get args");
            return;
        }
        // Only the active args map is consulted; from, response and damping are kept and only the
        // target changes.
        mEaSpringAnimator.updateProperty(property, animationArgs.getValue().getFrom(), finalValue,
            animationArgs.getResponse(), animationArgs.getDampingRatio());
    }

    @Override
    public void updateFinalValueOnSizeChange(int property, float finalValue) {
        SpringAnimationArgs animationArgs = mAnimatorArgsMaps.get(property);
        // Falls back to the staging map when the property is not in the active map; for the active
        // map, the second lookup returns the same entry.
        Map<Integer, SpringAnimationArgs> argsMap = (animationArgs == null ? mStagingAnimatorMaps : mAnimatorArgsMaps);
        animationArgs = argsMap.get(property);
        if (animationArgs == null) {
            Logger.warn("SurfaceExtremeAnimation", "updateFinalValueOnSizeChange args null");
            return;
        }
        // Exact float comparison, so an identical target changes nothing.
        if (Float.compare(animationArgs.getValue().getTo(), finalValue) == 0) {
            Logger.info("SurfaceExtremeAnimation", "updateFinalValueOnSizeChange, not need update");
            return;
        }
        Logger.info("SurfaceExtremeAnimation", String.format(Locale.ENGLISH,
            "updateFinalValueOnSizeChange prop:%d oldValue:%f finalValue:%f", property, animationArgs.getValue().getTo(), finalValue));
        // The stored target is changed in place, so later compose or update calls use it; the
        // running animator is told only while it runs.
        animationArgs.getValue().setTo(finalValue);
        if (mEaSpringAnimator.isRunning()) {
            mEaSpringAnimator.updateProperty(property, animationArgs.getValue().getFrom(), finalValue,
                    animationArgs.getResponse(), animationArgs.getDampingRatio());
        }
    }

    @Override
    public void createSpringAnimatorSet() {
        Logger.info("SurfaceExtremeAnimation", "EaSpringAnimation createSpringAnimatorSet start");
        // Listeners go first, then the old maps are emptied; `mAnimatorArgsMaps` is kept because
        // `composeAnimatorSet` reads it.
        removeAllListeners();
        mAnimatorsMaps.clear();
        mStagingAnimatorMaps.clear();
        composeAnimatorSet();
    }

    @Override
    public void startAllAnimation() {
        Logger.info("SurfaceExtremeAnimation", "startAllAnimation");
        mEaSpringAnimator.start();
    }

    @Override
    public void stopAllAnimation() {
        Logger.info("SurfaceExtremeAnimation", "stopAllAnimation");
        mEaSpringAnimator.end();
    }

    @Override
    public boolean isRunning() {
        return mEaSpringAnimator.isRunning();
    }

    @Override
    public void removeAllListeners() {
        // Acts only while `mListeners` exists; the animator's own listeners, `mEndListener`
        // included, are dropped, and setting the list to null makes any pending end dispatch skip.
        if (mListeners != null) {
            mEaSpringAnimator.removeAllListeners();
            mListeners.clear();
            mListeners = null;
        }
    }
}
