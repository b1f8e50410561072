package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.R;

/**
 * A full-screen container of the drawer: it works out the space its content leaves for the status
 * bar and the search bar, and hands it to the subclass to pad its views with.
 */
public abstract class BaseContainerView extends FrameLayout {
    private boolean mHasSearchBar;

    public BaseContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The content is placed below a search bar from now on.
     */
    protected void setHasSearchBar() {
        mHasSearchBar = true;
    }

    /**
     * Recomputes the content's insets and re-pads the views, with the alphabet index shown.
     */
    protected void updateBackgroundAndPaddings() {
        Rect insets = new Rect(0, BaseActivity.getStatusBarHeight(), 0, 0);
        if (mHasSearchBar) {
            insets.top += getResources().getDimensionPixelSize(R.dimen.all_app_search_bar_height);
        }
        onUpdateBackgroundAndPaddings(insets, true);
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
