/*
 * Helpers for drawing on a view's window surface: getSurface finds the surface behind a view, and
 * getNextFrameNumber reads the number of the next frame that surface will present.
 */
package com.android.systemui.shared.recents.utilities;

import android.view.Surface;
import android.view.View;
import android.view.ViewRootImpl;

public class UtilitiesEx {

    private UtilitiesEx() {
    }

    public static Surface getSurface(View view) {
        ViewRootImpl viewRootImpl;
        if (view != null) {
            viewRootImpl = view.getViewRootImpl();
        } else {
            viewRootImpl = null;
        }
        // A null view and a view not attached to a window both give null, since a detached view
        // has no ViewRootImpl.
        return viewRootImpl == null ? null : viewRootImpl.mSurface;
    }

    public static long getNextFrameNumber(Surface surface) {
        if (surface == null || !surface.isValid()) {
            // The value -1 means no frame number is available, either because there is no surface
            // or because it has been released or not yet created.
            return -1;
        }
        return surface.getNextFrameNumber();
    }
}
