/*
 * Builds and retargets spring animators for properties keyed by SurfaceProperty ordinals, where
 * each target may be a SurfaceControl or absent, all tied to the launcher's root view. One shared
 * instance is kept in LauncherInstancePool and reached through getInstance. composeAnimatorSet
 * turns each entry of the inherited mAnimatorArgsMaps into an HwSpringAnimator and registers it
 * through initAnimator. updateFinalValueWithAnimation and updateSurface later look those animators
 * up in mAnimatorsMaps by the same key, so composeAnimatorSet must run first. Each pass also logs
 * one line per property.
 */
package com.huawei.android.launcher.animutils;

import android.view.SurfaceControl;

import com.huawei.android.animation.HwSpringAnimator;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.monitor.BaseMonitor;
import com.huawei.android.launcher.singleton.LauncherInstancePool;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;

public class HwSurfaceSpringAnimation extends HwSpringAnimation {
    /**
     * Pool id of the shared instance. It is -1 until the first getInstance call stores one, and it
     * is rewritten whenever the pool returns nothing for it.
     */
    private static int sInstanceId = -1;

    /**
     * getInstance
     *
     * @return HwSurfaceSpringAnimation
     */
    public static HwSurfaceSpringAnimation getInstance() {
        HwSurfaceSpringAnimation animation = (HwSurfaceSpringAnimation) LauncherInstancePool
            .getInstance(HwSurfaceSpringAnimation.class, sInstanceId);
        // When the pool has nothing for the stored id, a new instance is created and its new id
        // replaces the old one, so later calls get the same object.
        if (animation == null) {
            animation = new HwSurfaceSpringAnimation();
            sInstanceId = LauncherInstancePool.pushInstance(animation);
        }
        return animation;
    }

    @Override
    protected void composeAnimatorSet() {
        StringBuilder dumpMessage = new StringBuilder();
        SurfaceControl baseSurfaceControl = null;
        // Keys are SurfaceProperty ordinals. They serve as the animator's property id and also
        // index SurfaceProperty.values() for the log, so each key must be a valid ordinal.
        for (Map.Entry<Integer, SpringAnimationArgs> map : mAnimatorArgsMaps.entrySet()) {
            SpringAnimationArgs springAnimationArgs = map.getValue();
            Launcher launcher = Launcher.getLauncher();
            // A null entry or a missing launcher ends the whole loop with break, so entries after
            // it get no animator, while the ones already built stay registered.
            if (springAnimationArgs == null || launcher == null) {
                Logger.err("HwSpringAnimation-Surface",
                    "composeAnimatorSet failed to get animator or surface control or launcher");
                break;
            }
            HwSpringAnimator animator;
            int key = map.getKey();
            if (springAnimationArgs.getTarget() instanceof SurfaceControl) {
                SurfaceControl sc = (SurfaceControl) springAnimationArgs.getTarget();
                animator = new HwSpringAnimator(sc, launcher.getRootView(), key,
                    springAnimationArgs.getValue().getTo(), springAnimationArgs.getResponse(),
                    springAnimationArgs.getDampingRatio());
                // baseSurfaceControl holds the previous entry's surface, so motion blur is set
                // only when the surface changes between consecutive entries: for targets A, A, B
                // it is set for A and then B, twice rather than three times.
                if (!sc.equals(baseSurfaceControl)) {
                    HwMotionBlurHelper.setMotionBlurSc(sc);
                }
                baseSurfaceControl = sc;
            } else {
                // A target that is not a SurfaceControl still gets an animator, built with a null
                // surface.
                animator = new HwSpringAnimator(null, launcher.getRootView(), key,
                    springAnimationArgs.getValue().getTo(), springAnimationArgs.getResponse(),
                    springAnimationArgs.getDampingRatio());
            }
            animator.setStartDelay(springAnimationArgs.getStartDelayTime());
            // The start delay is set before initAnimator registers the animator with its from
            // value under this key.
            initAnimator(key, animator, springAnimationArgs.getValue().getFrom());
            dumpMessage.append("surfaceAnimation prop: ");
            dumpMessage.append(SurfaceProperty.values()[map.getKey()]);
            dumpMessage.append(" from:");
            dumpMessage.append(springAnimationArgs.getValue().getFrom());
            dumpMessage.append(" to:");
            dumpMessage.append(springAnimationArgs.getValue().getTo());
            dumpMessage.append(" response:");
            dumpMessage.append(springAnimationArgs.getResponse());
            dumpMessage.append(" damp:");
            dumpMessage.append(springAnimationArgs.getDampingRatio());
            dumpMessage.append(BaseMonitor.LINE_SEPARATOR);
        }
        // The log is written only when at least one entry reached the append steps.
        if (!dumpMessage.toString().isEmpty()) {
            Logger.info("HwSpringAnimation-Surface", dumpMessage.toString());
        }
    }

    @Override
    public void updateSurface(SurfaceControl surfaceControl, int propertyFlags) {
        // Only the staging map's keys are used. The matching animator comes from mAnimatorsMaps,
        // and every one is pointed at the same surfaceControl with the same flags.
        for (Map.Entry<Integer, SpringAnimationArgs> pair : mStagingAnimatorMaps.entrySet()) {
            HwSpringAnimator animator = mAnimatorsMaps.get(pair.getKey());
            // The first key with no built animator, or a missing launcher or root view, ends the
            // loop, so later animators stay on their old surface.
            if (animator == null || Launcher.getLauncher() == null
                || Launcher.getLauncher().getRootView() == null) {
                Logger.err("HwSpringAnimation-Surface", "updateSUrface failed");
                break;
            }
            animator.updateSurface(Launcher.getLauncher().getRootView(), surfaceControl,
                propertyFlags);
            Logger.info("HwSpringAnimation-Surface",
                "updateSurface properties: " + SurfaceProperty.values()[pair.getKey()] + " sc:"
                    + surfaceControl);
        }
    }

    @Override
    public void updateFinalValueWithAnimation(int propertyFlags) {
        // Retargets each composed animator to the to value, response and damping of its current
        // arguments, blending from the running motion over the blending duration.
        for (Map.Entry<Integer, SpringAnimationArgs> pair : mAnimatorArgsMaps.entrySet()) {
            HwSpringAnimator animator = mAnimatorsMaps.get(pair.getKey());
            // This uses return: a key without an animator means composeAnimatorSet has not built
            // it, and every later key is skipped too.
            if (animator == null) {
                Logger.err("HwSpringAnimation-Surface",
                    "composeAnimatorSet failed to get animator");
                return;
            }
            // The listener is attached only if it is absent, so repeated retargets register it
            // once. A null listener list counts as absent.
            if (animator.getListeners() == null
                || !animator.getListeners().contains(mAnimationListener)) {
                Logger.info("HwSpringAnimation-Surface",
                    "updateFinalValueWithAnimation addListener mAnimationListener");
                animator.addListener(mAnimationListener);
            }
            // This check runs after the listener is attached, so the current animator keeps the
            // listener even when the update stops here.
            if (Launcher.getLauncher() == null || Launcher.getLauncher().getRootView() == null) {
                Logger.err("HwSpringAnimation-Surface",
                    "failed to updateFinalValueWithAnimation for surface");
                break;
            }
            SpringAnimationArgs springAnimationArgs = pair.getValue();
            if (springAnimationArgs.getTarget() instanceof SurfaceControl) {
                animator.updateSurfaceAndFinalValue(Launcher.getLauncher().getRootView(),
                    (SurfaceControl) springAnimationArgs.getTarget(), propertyFlags,
                    springAnimationArgs.getValue().getTo(), springAnimationArgs.getResponse(),
                    springAnimationArgs.getDampingRatio(),
                    springAnimationArgs.getBlendingDuration());
            } else {
                animator.updateSurfaceAndFinalValue(Launcher.getLauncher().getRootView(), null,
                    propertyFlags, springAnimationArgs.getValue().getTo(),
                    springAnimationArgs.getResponse(), springAnimationArgs.getDampingRatio(),
                    springAnimationArgs.getBlendingDuration());
            }
            Logger.dbg("HwSpringAnimation-Surface",
                "SurfaceAnimation properties: " + SurfaceProperty.values()[pair.getKey()]
                    + " object:" + animator + " from:" + springAnimationArgs.getValue().getFrom()
                    + " to:" + springAnimationArgs.getValue().getTo() + " response:"
                    + springAnimationArgs.getResponse() + " damp:"
                    + springAnimationArgs.getDampingRatio() + " blending:"
                    + springAnimationArgs.getBlendingDuration() + " sc:"
                    + springAnimationArgs.getTarget());
        }
    }

    @Override
    public void release() {
    }
}
