/*
 * Bundles the apps list, its grid adapter and the recycler view that shows them. The list is
 * linked to the adapter at construction, and the view is linked to both in setup. Padding values
 * are set from outside and pushed to the view by applyPadding, which does nothing until setup has
 * supplied a view.
 */
package com.huawei.android.launcher.productive.allapp;

import android.graphics.Rect;

import com.huawei.android.launcher.productive.PcHomeLauncher;

public class PcAdapterHolder {

    final Rect mPadding = new Rect();
    /**
     * The whole all apps list.
     */
    final PcAlphabeticalAppsList mAppsList;
    // for recycle view
    PcAllAppsRecyclerView mRecyclerView;
    // for recycle view
    final PcAllAppsGridAdapter mAdapter;
    /**
     * Used as the top padding instead of mPadding.top when tabs are shown.
     */
    int mPaddingTopForTabs;
    boolean mIsUsingTabs;
    PcAdapterHolder(PcHomeLauncher main, PcAllAppsContainerView container,
                    boolean verticalScrollbar, boolean isUsingTabs) {
        mAppsList = new PcAlphabeticalAppsList(main, isUsingTabs, verticalScrollbar);
        mAdapter = new PcAllAppsGridAdapter(main, mAppsList, container, main, isUsingTabs);
        mAppsList.setAdapter(mAdapter);
        mIsUsingTabs = isUsingTabs;
    }

    void setup(PcAllAppsRecyclerView recyclerView) {
        // Refreshes the list before the view receives it.
        mAppsList.onAppsUpdated();
        mRecyclerView = recyclerView;
        mRecyclerView.setApps(mAppsList, mIsUsingTabs);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        // No animations will occur when changes occur to the items in this RecyclerView.
        mRecyclerView.setItemAnimator(null);
        applyPadding();
    }

    void applyPadding() {
        // Before setup there is no view, so the padding stays stored until setup calls this again.
        if (mRecyclerView != null) {
            int paddingTop = mIsUsingTabs ? mPaddingTopForTabs : mPadding.top;
            mRecyclerView.setPadding(mPadding.left, paddingTop, mPadding.right, mPadding.bottom);
        }
    }
}
