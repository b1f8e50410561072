/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.QuickStepContract (not
 * served by any registry): values the launcher's gestures share with the system UI.
 */
package com.android.systemui.shared.system;

import android.content.res.Resources;
import android.util.TypedValue;

public class QuickStepContract {
    /** Distance a finger moves before a quick-step drag starts: 10dp. */
    private static final float QUICKSTEP_DRAG_SLOP_DP = 10f;

    public static int getQuickStepDragSlopPx() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, QUICKSTEP_DRAG_SLOP_DP,
                Resources.getSystem().getDisplayMetrics());
    }
}
