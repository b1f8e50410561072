/*
 * A two-page ViewPager for choosing an app. Page 0 is inflated from the all-apps layout and page 1
 * from the downloaded-apps layout; both are built up front in init and served by an inner adapter.
 * findScrollView finds and caches the all-apps scroll view and the download view, and the update
 * methods send data refreshes and context changes to whichever of them was found. Scrolling is
 * gated by a flag: changePage sets it so setCurrentItem can move, and each intercepted touch
 * clears it, so scrollTo calls after a touch are dropped until the next changePage.
 */
package com.huawei.android.launcher.simpleui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * add app view pager
 */
public class AddAppViewPager extends ViewPager {
    private Context mContext;
    private List<View> mPagerList;

    /**
     * Order matters: findScrollView reads index 0 as the all-apps page and index 1 as the download
     * page.
     */
    private int[] mLayouts = {R.layout.all_apps, R.layout.download_apps};

    private LayoutInflater mInflater;

    private AllAppScrollView mAllAppScrollView;

    private DownLoadAppView mDownLoadAppView;

    private boolean canScroll;

    public AddAppViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        Logger.info("AddAppViewPager", "init");
        mInflater = mContext.getSystemService(LayoutInflater.class);
        mPagerList = new ArrayList<>();
        View mPageView;
        for (int i = 0; i < mLayouts.length; i++) {
            // Pages are inflated with no parent; the adapter attaches them to the pager when they
            // are instantiated.
            mPageView = mInflater.inflate(mLayouts[i], null);
            mPagerList.add(mPageView);
        }
        setAdapter(new AddAppPagerAdapter());
        // Both cached fields are still null here, so findScrollView searches the inflated pages
        // and stores what it finds; the map keeps the result only if it has the expected type.
        Optional<View> opt = findScrollView("all apps");
        mAllAppScrollView = opt.map(view -> view instanceof AllAppScrollView ? (AllAppScrollView) view : null)
                .orElse(null);
        opt = findScrollView("download apps");
        mDownLoadAppView = opt.map(view -> view instanceof DownLoadAppView ? (DownLoadAppView) view : null)
                .orElse(null);
    }

    /**
     * update child context
     *
     * @param context context
     */
    public void updateChildContext(Context context) {
        // Retries the lookup when init found nothing, then points the view at the new context.
        if (mAllAppScrollView == null) {
            Optional<View> opt = findScrollView("all apps");
            mAllAppScrollView = opt.map(view -> view instanceof AllAppScrollView ? (AllAppScrollView) view : null)
                    .orElse(null);
        }
        if (mAllAppScrollView != null) {
            mAllAppScrollView.setContext(context);
        }
        if (mDownLoadAppView == null) {
            Optional<View> optional = findScrollView("download apps");
            mDownLoadAppView = optional.map(view -> view instanceof DownLoadAppView ? (DownLoadAppView) view : null)
                    .orElse(null);
        }
        if (mDownLoadAppView != null) {
            mDownLoadAppView.setContext(context);
        }
    }

    /**
     * update current page
     *
     * @param recommendApplication recommendApplication
     * @param needUpdate needUpdate
     */
    public void updateCurrentPage(final SimpleApplicationInfo recommendApplication,
            final boolean needUpdate) {
        // Posts to a Handler on the calling thread's looper, so both views update one second later
        // using the fields as they are at that time.
        new Handler().postDelayed(() -> {
            if (mAllAppScrollView != null) {
                mAllAppScrollView.updateCurrentView(recommendApplication, needUpdate);
            }
            if (mDownLoadAppView != null) {
                mDownLoadAppView.updateDownLoadApp(recommendApplication, needUpdate);
            }
        }, 1000);
    }

    /**
     * update all apps view data
     */
    public void updateAllAppsViewData() {
        if (mAllAppScrollView != null) {
            mAllAppScrollView.updateAllAppsViewData();
        }
    }

    /**
     * update recent view
     */
    public void updateRecentView() {
        if (mAllAppScrollView != null) {
            mAllAppScrollView.updateRecentApps();
        }
    }

    /**
     * clear search txt
     */
    public void clearSearchText() {
        mAllAppScrollView.clearSearchViewFocus();
    }

    @Override
    protected void onPageScrolled(int position, float offset,
            int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
    }

    /**
     * change page
     *
     * @param type page type
     */
    public void changePage(String type) {
        // Enables scrolling so the scrollTo override does not block the setCurrentItem below.
        canScroll = true;
        // Any other value, including null, selects the download page.
        if (type != null && "all apps".equals(type)) {
            setCurrentItem(0, false);
        } else {
            setCurrentItem(1, false);
            if (mAllAppScrollView != null) {
                // Hides the keyboard from the all-apps page, then checks the download page for
                // emptiness using the empty-state text view found in the pager's own hierarchy.
                mAllAppScrollView.hideIme();
            }
            if (mDownLoadAppView != null) {
                TextView noDownloadApps = (TextView) findViewById(
                        R.id.no_download_apps);
                mDownLoadAppView.checkIsEmpty(noDownloadApps);
            }
        }
    }

    @Override
    public void scrollTo(final int x, final int y) {
        // Scroll requests are dropped while the flag is off, that is, after any touch intercept
        // until changePage runs again.
        if (canScroll) {
            super.scrollTo(x, y);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        canScroll = false;
        return super.onInterceptTouchEvent(event);

    }

    /**
     * find scroll view
     *
     * @param type view type
     * @return view
     */
    public Optional<View> findScrollView(String type) {
        if (type == null) {
            return Optional.empty();
        }
        // Cached views are returned first, so the page search below runs only until each view has
        // been found once.
        if (mAllAppScrollView != null && "all apps".equals(type)) {
            return Optional.of(mAllAppScrollView);
        } else if (mDownLoadAppView != null && "download apps".equals(type)) {
            return Optional.of(mDownLoadAppView);
        }
        if (mPagerList == null) {
            Logger.err("AddAppViewPager", "findScrollView mPagerList is null");
            return Optional.empty();
        }
        // The all-apps scroll view is found by id inside page 0, while the download view must be
        // page 1's root view itself.
        if ("all apps".equals(type)) {
            LinearLayout allAppsView = (LinearLayout) mPagerList.get(0);
            if (allAppsView != null) {
                mAllAppScrollView = (AllAppScrollView) allAppsView.findViewById(R.id.all_apps_scroll_view);
                return Optional.of(mAllAppScrollView);
            }
        } else if ("download apps".equals(type) && mPagerList.size() > 1) {
            LinearLayout downLoadAppsView = (LinearLayout) mPagerList.get(1);
            // If page 1's root is not a DownLoadAppView, nothing is cached and an empty result is
            // returned.
            if (downLoadAppsView instanceof DownLoadAppView) {
                mDownLoadAppView = (DownLoadAppView) downLoadAppsView;
                return Optional.of(mDownLoadAppView);
            }
        } else {
            // Reached for unknown types, and for "download apps" when there is only one page.
            Logger.info("AddAppViewPager",
                    String.format(Locale.ENGLISH,
                            "findScrollView type not match.type: %s, pager size: %d", type,
                            mPagerList.size()));
        }
        return Optional.empty();
    }

    /**
     * add app viewpage adapter
     */
    class AddAppPagerAdapter extends PagerAdapter {
        /**
         * Pages are the prebuilt views in mPagerList; the adapter only attaches and detaches them,
         * so each page keeps its own views between visits.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            // Out-of-range positions log an error and return null instead of throwing.
            if (position >= mPagerList.size() || position < 0) {
                Logger.err("AddAppViewPager",
                        String.format(Locale.ENGLISH,
                                "instantiateItem : position[ %d ] is index crossing.", position));
                return null;
            } else {
                // The page is attached only when the container is a ViewPager, but the view is
                // returned in either case as the page key.
                if (container instanceof ViewPager) {
                    ((ViewPager) container).addView(mPagerList.get(position));
                }
                return mPagerList.get(position);
            }
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (position >= mPagerList.size() || position < 0) {
                Logger.err("AddAppViewPager",
                        String.format(Locale.ENGLISH,
                                "destroyItem : position[ %d ] is index crossing.", position));

            } else {
                if (container instanceof ViewPager) {
                    ((ViewPager) container).removeView(mPagerList.get(position));
                }
            }
        }

        @Override
        public int getCount() {
            return mPagerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page's key is the view itself, because instantiateItem returns the view.
            return view == object;
        }
    }
}
