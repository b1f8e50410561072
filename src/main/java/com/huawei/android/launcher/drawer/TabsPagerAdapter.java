package com.huawei.android.launcher.drawer;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.huawei.android.launcher.R;

/**
 * The drawer's two tabs as pages: the pager's layout already holds the personal grid (page 0)
 * and the work grid (page 1), so the pages are those children.
 */
public class TabsPagerAdapter extends PagerAdapter {
    private final DrawerLauncher mLauncher;
    private AdapterHolder[] mAdapterHolders = new AdapterHolder[0];

    public TabsPagerAdapter(DrawerLauncher launcher) {
        mLauncher = launcher;
    }

    public void setAdapterHolders(AdapterHolder[] adapterHolders) {
        mAdapterHolders = adapterHolders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAdapterHolders.length;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return mAdapterHolders[position].mRecyclerView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The grids stay children of the pager for the drawer's whole life.
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mLauncher.getString(mAdapterHolders[position].mAppsList.isWork()
                ? R.string.all_apps_work_tab : R.string.all_apps_personal_tab);
    }
}
