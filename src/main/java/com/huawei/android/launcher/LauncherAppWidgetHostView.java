package com.huawei.android.launcher;

import android.appwidget.AppWidgetHostView;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A widget on the home screen. A long press on it starts the launcher's long-click (a drag) even
 * when the widget's own views take the touches.
 */
public class LauncherAppWidgetHostView extends AppWidgetHostView {
    private boolean mHasPerformedLongPress;

    private final Runnable mCheckForLongPress = () -> {
        if (getParent() != null && hasWindowFocus() && !mHasPerformedLongPress && performLongClick()) {
            mHasPerformedLongPress = true;
            // the view's own long press, pending from the same touch, would start a second drag
            super.cancelLongPress();
        }
    };

    public LauncherAppWidgetHostView(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mHasPerformedLongPress) {
            mHasPerformedLongPress = false;
            return true;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHasPerformedLongPress = false;
                postDelayed(mCheckForLongPress, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelLongPress();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void cancelLongPress() {
        super.cancelLongPress();
        mHasPerformedLongPress = false;
        removeCallbacks(mCheckForLongPress);
    }

    @Override
    public int getDescendantFocusability() {
        return FOCUS_BLOCK_DESCENDANTS;
    }
}
