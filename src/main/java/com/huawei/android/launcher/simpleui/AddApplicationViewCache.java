package com.huawei.android.launcher.simpleui;

import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

/**
 * AddApplicationViewCache view cache
 */
public class AddApplicationViewCache {
    /**
     * Created on the first getInstance call and kept for the life of the process. The cached view,
     * and the context it holds, stay with it until clear().
     */
    private static AddApplicationViewCache mAddApplicationViewCache;
    private View mAllAppsView = null;

    /**
     * add application view cache getInstance
     *
     * @return AddApplicationViewCache
     */
    public static AddApplicationViewCache getInstance() {
        if (mAddApplicationViewCache == null) {
            mAddApplicationViewCache = new AddApplicationViewCache();
        }
        return mAddApplicationViewCache;
    }

    /**
     * set all apps view
     *
     * @param allAppsView view
     */
    public void setAllAppsView(View allAppsView) {
        Logger.info("AddApplicationViewCache ", "setup AllAppsView");
        mAllAppsView = allAppsView;
    }

    /**
     * get all apps view
     *
     * @return view
     */
    public View getAllAppsView() {
        return mAllAppsView;
    }

    /**
     * update all apps view
     *
     * @param recommendApplication recommendApplication
     * @param needUpdate needUpdate
     */
    public void updateAllAppsView(SimpleApplicationInfo recommendApplication,
            boolean needUpdate) {
        // Both update methods do nothing when no view is cached or the cached view has no
        // view_pager.
        if (mAllAppsView != null) {
            AddAppViewPager viewPager =
                    (AddAppViewPager) mAllAppsView.findViewById(R.id.view_pager);
            if (viewPager != null) {
                viewPager.updateCurrentPage(recommendApplication, needUpdate);
            }
        }
    }

    /**
     * update all apps view data
     */
    public void updateAllAppsViewData() {
        if (mAllAppsView != null) {
            AddAppViewPager viewPager =
                    (AddAppViewPager) mAllAppsView.findViewById(R.id.view_pager);
            if (viewPager != null) {
                viewPager.updateAllAppsViewData();
            }
        }
    }

    /**
     * clear
     */
    public void clear() {
        Logger.info("AddApplicationViewCache ", "clear()");
        // Dropping the reference makes the next AddApplication inflate a new layout.
        mAllAppsView = null;
    }
}
