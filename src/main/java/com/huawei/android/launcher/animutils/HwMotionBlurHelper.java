/*
 * Applies and removes a vendor motion-blur effect on window surfaces and views around the
 * launcher's clicked-icon position, gated by the IS_MOTION_BLUR_ENABLE flag. setMotionBlurSc
 * derives a blur level from the icon's size relative to the window and records each blurred
 * surface in a static list of weak references. resetMotionBlurSc sets one surface back to level 0
 * and drops it from that list, while clearMotionBlurSc resets every surface still alive and
 * empties the list. doMotionBlurWhenBackHome fades in the floating background view, then blurs
 * each animation target's leash through setMotionBlurSc.
 */
package com.huawei.android.launcher.animutils;

import android.view.SurfaceControl;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.SurfaceControlCompat;
import com.huawei.android.animation.HwMotionBlurClient;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * motion blur helper
 */
public class HwMotionBlurHelper {
    /**
     * SurfaceControlCache
     */
    private static final List<WeakReference<SurfaceControl>> SURFACE_CONTROL_CACHE = new ArrayList<>();

    /**
     * Motion blur the SurfaceControl by sc level.
     *
     * @param sc the surface to motion blur
     */
    public static void setMotionBlurSc(SurfaceControl sc) {
        Launcher launcher = Launcher.getLauncher();
        if (!RoPropConstant.IS_MOTION_BLUR_ENABLE || launcher == null || sc == null) {
            return;
        }
        Logger.info("HwMotionBlurHelper", "setMotionBlurSc:" + sc);
        // Elements 2 and 3 of the click-icon location are passed as width and height to the level
        // calculation, and elements 0 and 1 go to the blur call as its coordinates. For example, a
        // 400 by 400 icon on a 1080 by 2340 window covers about 6.3% of it, which gives level 2.
        int level = computeBlurScLevel(launcher.getClickIconLocation()[2],
                launcher.getClickIconLocation()[3], launcher.getWindowWidth() * launcher.getWindowHeigth());
        try {
            HwMotionBlurClient.setMotionBlurSc(sc, level, launcher.getClickIconLocation()[0],
                    launcher.getClickIconLocation()[1]);
            // The surface is recorded only after the blur call returns without throwing, so a
            // surface that failed is not tracked for later clearing. The weak reference lets a
            // released surface be collected without being removed here.
            SURFACE_CONTROL_CACHE.add(new WeakReference<>(sc));
        } catch (Exception ex) {
            Logger.warn("HwMotionBlurHelper", "setMotionBlurSc fail");
        }
    }

    /**
     * Reset the SurfaceControl by sc level.
     *
     * @param sc the surface to reset
     */
    public static void resetMotionBlurSc(SurfaceControl sc) {
        if (!RoPropConstant.IS_MOTION_BLUR_ENABLE) {
            return;
        }
        Logger.info("HwMotionBlurHelper", "resetMotionBlurSc:" + sc);
        try {
            // Level 0 with zero coordinates is the reset call. It runs even when sc was never
            // blurred, and the cache is pruned only if the call does not throw.
            HwMotionBlurClient.setMotionBlurSc(sc, 0, 0, 0);
            SURFACE_CONTROL_CACHE.removeIf(o -> Objects.equals(o.get(), sc));
        } catch (Exception ex) {
            Logger.warn("HwMotionBlurHelper", "resetMotionBlurSc fail");
        }
    }

    /**
     * Clear all SurfaceControl motion blur by sc level.
     */
    public static void clearMotionBlurSc() {
        if (!RoPropConstant.IS_MOTION_BLUR_ENABLE) {
            return;
        }
        // References whose surface has been collected are skipped. A failure on one surface is
        // caught inside the loop, so the remaining surfaces are still reset.
        SURFACE_CONTROL_CACHE.stream().filter(Objects::nonNull).map(Reference::get).filter(Objects::nonNull).forEach(surfaceControl -> {
            try {
                Logger.info("HwMotionBlurHelper", "clearMotionBlurSc:" + surfaceControl);
                HwMotionBlurClient.setMotionBlurSc(surfaceControl, 0, 0, 0);
            } catch (Exception ex) {
                Logger.warn("HwMotionBlurHelper", "clearMotionBlurSc fail");
            }
        });
        SURFACE_CONTROL_CACHE.clear();
    }

    /**
     * Motion blur the view.
     *
     * @param view the view to motion blur
     */
    public static void setMotionBlurView(View view, boolean enable, float radius) {
        Launcher launcher = Launcher.getLauncher();
        if (!RoPropConstant.IS_MOTION_BLUR_ENABLE || launcher == null) {
            return;
        }
        Logger.info("HwMotionBlurHelper", "setMotionBlurView");
        try {
            HwMotionBlurClient.setMotionBlurEnabled(view, enable, radius, launcher.getClickIconLocation()[0],
                    launcher.getClickIconLocation()[1]);
        } catch (Exception ex) {
            Logger.warn("HwMotionBlurHelper", "setMotionBlurView fail");
        }
    }

    // Level 2 when the clicked icon covers at least 5% of the window, otherwise level 1.
    private static int computeBlurScLevel(int width, int height, float windowArea) {
        if (width <= 0 || height <= 0) {
            return 1;
        }
        float areaRatio = (float) (width * height) / windowArea;
        return areaRatio >= 0.05f ? 2 : 1;
    }

    /**
     * Fades the floating background to full opacity over 50 ms even when targets is null, then
     * blurs the leash of each target and skips null leashes. Because each leash goes through
     * setMotionBlurSc, it enters the cache and clearMotionBlurSc can later reset it.
     */
    public static void doMotionBlurWhenBackHome(RemoteAnimationTargetCompat[] targets) {
        if (RoPropConstant.IS_MOTION_BLUR_ENABLE && RtFloatViewManager.getInstance().getFloatViewBg() != null) {
            ((View) RtFloatViewManager.getInstance().getFloatViewBg()).animate().alpha(1).
                    setDuration(50).setInterpolator(new LinearInterpolator()).start();
        }

        if (targets == null) {
            return;
        }

        for (RemoteAnimationTargetCompat appAnimationTarget : targets) {
            SurfaceControlCompat sc = appAnimationTarget.leash;
            if (sc != null) {
                HwMotionBlurHelper.setMotionBlurSc(sc.getSurfaceControl());
            }
        }
    }
}
