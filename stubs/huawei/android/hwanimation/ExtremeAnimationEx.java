/*
 * Stand-in for Huawei's huawei.android.hwanimation.ExtremeAnimationEx, the switch and entry points of
 * the vendor's "extreme animation" engine that runs launcher animations in the system compositor.
 * The engine is a renderer this host lacks: it reads as off, and the launcher keeps its own animations.
 */
package huawei.android.hwanimation;

import android.util.Log;
import android.view.SurfaceControl;
import android.view.View;
import android.view.animation.AnimationSet;

public class ExtremeAnimationEx {
    private static final String TAG = "ExtremeAnimationEx";

    public static boolean isEaOn() {
        return false;
    }

    public static void startEA(SurfaceControl surface, AnimationSet animation) {
        Log.i(TAG, "startEA: no extreme animation engine");
    }

    public static void notifySwipe(View target, int offsetX) {
        Log.i(TAG, "notifySwipe: no extreme animation engine");
    }
}
