package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list of the drawer that tells its container whether a gesture belongs to the
 * container (closing the drawer) or to the list (scrolling it).
 */
public class BaseRecyclerView extends RecyclerView {
    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The container may take the gesture only while the list shows its top, so a swipe down
     * closes the drawer instead of scrolling a list that is already at its start.
     */
    public boolean shouldContainerScroll(MotionEvent event) {
        return !canScrollVertically(-1);
    }
}
