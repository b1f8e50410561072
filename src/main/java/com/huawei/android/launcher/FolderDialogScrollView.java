/*
 * Provides a ScrollView that intercepts a move only when that step is more vertical than
 * horizontal. Horizontal or equal moves reach the children, such as the slide selection of
 * FolderDialogGridView. Down, up and cancel still pass through the normal interception.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FolderDialogScrollView extends ScrollView {
    private int mDownX;
    private int mDownY;

    public FolderDialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDownX = 0;
                mDownY = 0;
                break;
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getX();
                int currentY = (int) event.getY();
                // The reference point is replaced on every move, so each step is compared with the
                // previous one, and a tie counts as horizontal. Example: dx 5 and dy 3 returns
                // false; dx 2 and dy 6 returns true.
                if ((Math.abs(mDownX - currentX)) >= (Math.abs(mDownY - currentY))) {
                    mDownX = currentX;
                    mDownY = currentY;
                    return false;
                } else {
                    mDownX = currentX;
                    mDownY = currentY;
                    return true;
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}
