package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A full-screen container of the drawer: its children stand one below the other, so the content
 * is laid out below the search bar (the first child, below the status bar by its top margin); it
 * hands the space its content leaves at the edges to the subclass to pad its views with.
 */
public abstract class BaseContainerView extends LinearLayout {
    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    /**
     * The content is placed below a search bar from now on: the search bar is the first child.
     */
    protected void setHasSearchBar() {
    }

    /**
     * Re-pads the views, with the alphabet index shown: the status bar and the search bar take no
     * space of the content (it stands below them).
     */
    protected void updateBackgroundAndPaddings() {
        onUpdateBackgroundAndPaddings(new Rect(), true);
    }

    /**
     * Lays the container out again after the launcher's margins changed.
     */
    public void updateLayout() {
        updateBackgroundAndPaddings();
        requestLayout();
    }

    /**
     * @param insets the space the content leaves free at each edge, or null for none
     * @param isLetterViewShow the alphabet index is shown beside the list
     */
    protected abstract void onUpdateBackgroundAndPaddings(Rect insets, boolean isLetterViewShow);
}
