package com.huawei.android.launcher.drawer;

import android.graphics.Rect;

/**
 * One tab of the drawer in tab mode (personal or work): its app list, grid adapter and grid.
 */
class AdapterHolder {
    final Rect mPadding = new Rect();
    final AlphabeticalAppsList mAppsList;
    final AllAppsGridAdapter mAdapter;
    AllAppsRecyclerView mRecyclerView;
    int mPaddingTopForTabs;
    private final boolean mIsUsingTabs;

    AdapterHolder(DrawerLauncher launcher, AllAppsContainerView container, boolean isWork, boolean isUsingTabs) {
        mAppsList = new AlphabeticalAppsList(launcher, isUsingTabs, isWork);
        mAdapter = new AllAppsGridAdapter(launcher, mAppsList, container, launcher, container, isUsingTabs);
        mAppsList.setAdapter(mAdapter);
        mIsUsingTabs = isUsingTabs;
    }

    void setup(AllAppsRecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mRecyclerView.setApps(mAppsList, mIsUsingTabs);
        mRecyclerView.setLayoutManager(mAdapter.getLayoutManager());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);
        applyPadding();
    }

    /**
     * In tab mode the top padding leaves room for the floating header above the grid.
     */
    void applyPadding() {
        if (mRecyclerView != null) {
            int paddingTop = mIsUsingTabs ? mPaddingTopForTabs : mPadding.top;
            mRecyclerView.setPadding(mPadding.left, paddingTop, mPadding.right, mPadding.bottom);
        }
    }
}
