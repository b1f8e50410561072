package com.huawei.android.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An invisible view over the drag layer that tells its listener, once, when the floating view it
 * serves should close: at the next touch anywhere (the touch still reaches the views below) or when
 * the view leaves the window.
 */
public class ListenerView extends View {
    private Runnable mCloseListener;

    public ListenerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(Runnable listener) {
        mCloseListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            notifyClosed();
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        notifyClosed();
    }

    private void notifyClosed() {
        Runnable listener = mCloseListener;
        mCloseListener = null;
        if (listener != null) {
            listener.run();
        }
    }
}
