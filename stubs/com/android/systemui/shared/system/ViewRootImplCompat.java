/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.ViewRootImplCompat (not
 * served by any registry): the hidden calls of a view's ViewRootImpl that the launcher uses.
 */
package com.android.systemui.shared.system;

import android.view.View;
import android.view.ViewRootImpl;

import java.util.function.LongConsumer;

public class ViewRootImplCompat {
    private final ViewRootImpl mViewRoot;

    public ViewRootImplCompat(View view) {
        mViewRoot = view == null ? null : view.getViewRootImpl();
    }

    /** Calls callback with the frame number when the render thread draws the next frame. */
    public void registerRtFrameCallback(LongConsumer callback) {
        if (mViewRoot != null) {
            mViewRoot.registerRtFrameCallback(callback::accept);
        }
    }
}
