/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.WindowCallbacksCompat (not
 * served by any registry): hears the drawing of a view's window; a subclass overrides onPostDraw.
 */
package com.android.systemui.shared.system;

import android.graphics.Canvas;
import android.graphics.RecordingCanvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowCallbacks;

public class WindowCallbacksCompat {
    private final View mView;

    private final WindowCallbacks mWindowCallbacks = new WindowCallbacks() {
        @Override
        public void onWindowSizeIsChanging(Rect newBounds, boolean isFullscreen, Rect systemInsets,
                Rect stableInsets) {
        }

        @Override
        public void onWindowDragResizeStart(Rect initialBounds, boolean isFullscreen, Rect systemInsets,
                Rect stableInsets) {
        }

        @Override
        public void onWindowDragResizeEnd() {
        }

        @Override
        public boolean onContentDrawn(int offsetX, int offsetY, int sizeX, int sizeY) {
            return false;
        }

        @Override
        public void onRequestDraw(boolean reportNextDraw) {
        }

        @Override
        public void onPostDraw(RecordingCanvas canvas) {
            WindowCallbacksCompat.this.onPostDraw(canvas);
        }
    };

    public WindowCallbacksCompat(View view) {
        mView = view;
    }

    /** Called after each draw of the window while attached. */
    public void onPostDraw(Canvas canvas) {
    }

    /** Starts hearing the window's draws; false when the view is in no window. */
    public boolean attach() {
        ViewRootImpl root = mView.getViewRootImpl();
        if (root == null) {
            return false;
        }
        root.addWindowCallbacks(mWindowCallbacks);
        root.requestInvalidateRootRenderNode();
        return true;
    }

    public void detach() {
        ViewRootImpl root = mView.getViewRootImpl();
        if (root != null) {
            root.removeWindowCallbacks(mWindowCallbacks);
        }
    }
}
