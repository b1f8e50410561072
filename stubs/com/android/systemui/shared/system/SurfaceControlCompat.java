/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.SurfaceControlCompat (not
 * served by any registry): holds a window surface's control handle.
 */
package com.android.systemui.shared.system;

import android.view.SurfaceControl;

public class SurfaceControlCompat {
    final SurfaceControl mSurfaceControl;

    public SurfaceControlCompat(SurfaceControl surfaceControl) {
        mSurfaceControl = surfaceControl;
    }

    public SurfaceControl getSurfaceControl() {
        return mSurfaceControl;
    }
}
