/*
 * Stand-in for the page transition library's helper com.huawei.hwtransition.TransitionUtil: after the
 * minus-one screen (HiBoard) is removed, the engine's edge effect of the home screen's pages goes
 * back to its default. The effect renderer is not rebuilt (see HwTransition): pages are drawn
 * plainly and have no edge effect to restore, so the call changes nothing here.
 */
package com.huawei.hwtransition;

import android.app.Activity;

public class TransitionUtil {
    private TransitionUtil() {
    }

    /**
     * @param launcher the launcher whose home screen pages use the transition engine
     */
    public static void restoreHwTranEdgeMode(Activity launcher) {
    }
}
