package com.huawei.android.launcher.drawer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Moves the drawer's header (suggested apps, title, tabs) up with the active tab's list as it
 * scrolls, until only the tab strip is left, and back down as the list returns to its top.
 */
public class FloatingHeaderHandler extends RecyclerView.OnScrollListener {
    private final View mHeader;
    private final RecyclerView mMainRecyclerView;
    private final RecyclerView mWorkRecyclerView;
    private final int mMaxTranslation;
    private final int mMarginTop;
    private boolean mIsMainActive = true;

    /**
     * @param maxTranslation how far the header moves up at most
     * @param marginTop the gap above the tab strip, which stays in view
     */
    public FloatingHeaderHandler(View header, RecyclerView mainRecyclerView, RecyclerView workRecyclerView,
            int maxTranslation, int marginTop) {
        mHeader = header;
        mMainRecyclerView = mainRecyclerView;
        mWorkRecyclerView = workRecyclerView;
        mMaxTranslation = maxTranslation;
        mMarginTop = marginTop;
        mainRecyclerView.addOnScrollListener(this);
        if (workRecyclerView != null) {
            workRecyclerView.addOnScrollListener(this);
        }
    }

    public void setMainActive(boolean isMainActive) {
        mIsMainActive = isMainActive;
        apply(activeRecyclerView());
    }

    public void reset() {
        mHeader.setTranslationY(0f);
    }

    private RecyclerView activeRecyclerView() {
        return mIsMainActive || mWorkRecyclerView == null ? mMainRecyclerView : mWorkRecyclerView;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (recyclerView == activeRecyclerView()) {
            apply(recyclerView);
        }
    }

    private void apply(RecyclerView recyclerView) {
        int scrolled = recyclerView.computeVerticalScrollOffset();
        mHeader.setTranslationY(-Math.min(scrolled, Math.max(0, mMaxTranslation - mMarginTop)));
    }
}
