/*
 * Shows a horizontally scrolling list of recommended apps, or an inflated placeholder when there
 * is no data, and measures how long and how much of each item was on screen. New lists enter
 * through setAppData, which refills mAppList and goes through refreshViews either to the adapter
 * or to the placeholder, whose content depends on the last stored response code. Scroll-state
 * changes, item attach and detach callbacks and the resetExposureParam/recordExposureData pair
 * stamp a begin time and a visible area on each AppInfo. collectExposureData turns these into
 * ExposureItemDetail entries in a shared list, which startExposureTaskImmediately hands to a
 * TopAppsExposureTask. Area sampling runs in CalculateExposureAreaTask, and its future is kept so
 * that later steps can cancel it.
 */
package com.huawei.android.launcher.hifolder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.CustomizeContainer;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.FolderRefreshButton;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.continuityfolder.exposure.CloudFolderExposureEventDispatcher;
import com.huawei.android.launcher.continuityfolder.exposure.ExposureItemDetail;
import com.huawei.android.launcher.continuityfolder.exposure.ICloudFolderExposure;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.hifolder.exposure.AbsExposureAreaTask;
import com.huawei.android.launcher.hifolder.exposure.TopAppsExposureTask;
import com.huawei.android.launcher.hifolder.recommendapplist.GravitySnapHelper;
import com.huawei.android.launcher.hifolder.recommendapplist.HiFolderRecyclerView;
import com.huawei.android.launcher.hifolder.recommendapplist.HiFolderRecyclerViewAdapter;
import com.huawei.android.launcher.hifolder.recommendapplist.HiFolderViewUtil;
import com.huawei.android.launcher.hifolder.recommendapplist.WrapperLinearLayoutManager;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.recommend.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;

/*
 * Basic carrier for folder.
 */
public class HiFolderCustomizeContainer extends CustomizeContainer implements ICloudFolderExposure {
    private static final String TAG = "HiFolderCustomizeContainer ";
    /**
     * Id set on the inflated placeholder; every lookup and removal of the placeholder, including
     * getRefreshButton, finds it through this id.
     */
    private static final int NO_RECOMMEND_VIEW_ID = 1;
    /**
     * The list the adapter is given, indexed by adapter position in getAppInfo. It is cleared and
     * refilled in place, so the object returned by getAppList stays the live list.
     */
    private List<AppInfo> mAppList = new ArrayList<>(8);
    private LinearLayoutManager mLayoutManager;
    /**
     * First visible position as this class tracks it: updated when scrolling goes idle and by
     * scrollToPosition, and used as the base for next-page jumps and the range check in
     * setCurrentItemPosition.
     */
    private int mCurrentFirstPosition = 0;
    private HiFolderRecyclerView mHiFolderRecyclerView;
    private HiFolderRecyclerViewAdapter mRecyclerViewAdapter;
    private View.OnClickListener mClickListener = null;
    /**
     * details respone error code.
     */
    private int mHiFolderDetailResponseCode = 0;
    /**
     * Scroll target waiting for data, set by refreshWithPageAndscrollToPosition and applied once
     * in handleAppListHasData. -1 means none; because the check there is > 0, a target of 0 is
     * never applied either.
     */
    private int mScrollPosition = -1;
    /**
     * Also the last fallback begin time in getExposureBeginTimeIfNeedRedress; it is restamped on
     * first show, on reset and when a scroll settles.
     */
    private long mContainerBeginShowTime; // 记录容器开始曝光的时间
    private FolderInfo mFolderInfo;
    /**
     * Only the latest sampling task is held, so cancelAreaTask can stop only that one.
     */
    private ScheduledFuture mScheduledFuture;
    /**
     * When false, resetExposureParam and recordExposureData return without doing anything.
     */
    private boolean mIsRecommendSwitchOpen = false;
    /**
     * Lets only the first item attached after an open or a switch-on start the container timer and
     * a sampling run.
     */
    private boolean mIsFirstShow = true;
    /**
     * True from the first drag state until the scroll goes idle, so a gesture starts
     * fixed-interval sampling only once.
     */
    private volatile boolean mSliding = false;
    /**
     * Time of the last idle that was handled; idles less than 300 ms after it are ignored.
     */
    private long lastScrollTime;
    /**
     * Filled by collectExposureData and drained by startExposureTaskImmediately.
     */
    private final List<ExposureItemDetail> mExposureDataList = new CopyOnWriteArrayList<>();
    private String mCat;
    /**
     * Previous list, captured by the four-argument setAppData before mAppList is replaced; read by
     * position to recover a lost begin time.
     */
    private List<AppInfo> mLastAppInfoDataList = new CopyOnWriteArrayList<>();
    /**
     * Whether the container counts as visible for exposure. Open, switch-on and reset set it, and
     * recordExposureData clears it after recording.
     */
    private boolean mIsShowing;
    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The context is cast to Launcher, so the view must be inflated with a Launcher context.
     * addPager builds the list before refreshViews(false); with the list still empty, that call
     * clears the adapter without showing the placeholder.
     */
    public HiFolderCustomizeContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = (Launcher) context;
        mContext = context.getApplicationContext();
        mInflater = context.getSystemService(LayoutInflater.class);
        // getPagerCount and handleAppListEmpty read mPagerList, so it is created here if it is
        // still null.
        if (mPagerList == null) {
            mPagerList = new ArrayList<>(8);
        }
        addPager(context);
        refreshViews(false);
    }

    public HiFolderCustomizeContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * set refresh listener
     *
     * @param listener refreshListener
     */
    public void setRefreshListener(HiFolderRecyclerViewAdapter.RefreshListener listener) {
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setRefreshListener(listener);
        }
    }

    /**
     * refresh views with the first page and no more data
     */
    private void refreshViews(boolean refreshRecommend) {
        // Defaults to page 1 with no further pages.
        refreshViews(refreshRecommend, 1, false);
    }

    private void refreshViews(boolean refreshRecommend, int appPageNum, boolean hasMore) {
        if (!mAppList.isEmpty()) {
            handleAppListHasData(refreshRecommend, appPageNum, hasMore);
        } else {
            handleAppListEmpty(refreshRecommend, appPageNum, hasMore);
        }
    }

    /**
     * The placeholder is removed first in every case. When refreshRecommend is false, nothing else
     * happens and the adapter keeps its old data.
     */
    private void handleAppListHasData(boolean refreshRecommend, int appPageNum, boolean hasMore) {
        View tipView = findViewById(NO_RECOMMEND_VIEW_ID);
        if (tipView != null) {
            removeView(tipView);
        }
        if (!refreshRecommend) {
            // first request
            return;
        }

        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setAppList(mAppList, appPageNum, hasMore);
            // data has been returned and no need to show loading
            mRecyclerViewAdapter.setNeedShowLoadingIcon(false);
            int wholeShowCount = HiFolderViewUtil.getDeviceWholeShowCount();
            // Example: with 5 items per screen, a 4-item list with more pages triggers a refresh,
            // because no scroll would ever reach the load-more trigger.
            if (mAppList.size() <= wholeShowCount && hasMore) {
                // to avoid the situation that last data can not auto refresh when no scroll event
                mRecyclerViewAdapter.refresh();
            }
            if (mScrollPosition > 0) {
                // The target is cleared after use so later data arrivals do not scroll again.
                scrollToPosition(mScrollPosition);
                mScrollPosition = -1;
            }
        }
    }

    /**
     * Clears the list, hands the empty list to the adapter, removes the recycler's child views and
     * resets the first position. The placeholder appears only when refreshRecommend is true.
     */
    private void handleAppListEmpty(boolean refreshRecommend, int pageNum, boolean hasMore) {
        if (mPagerList != null) {
            mAppList.clear();
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.setAppList(mAppList, pageNum, hasMore);
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
            if (mPager != null) {
                mPager.removeAllViews();
            }
            mCurrentFirstPosition = 0;
        }
        if (refreshRecommend) {
            showNoRecommend();
        }
    }

    private void showNoRecommend() {
        // Clearing first keeps at most one view with the placeholder id in this container.
        clearNoRecommendView();
        View noRecommendView = mInflater.inflate(R.layout.hifolder_no_recommend, null, false);
        noRecommendView.setId(NO_RECOMMEND_VIEW_ID);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        handleNoDataViewByCode(noRecommendView, mHiFolderDetailResponseCode);
        addView(noRecommendView, params);
        // With one pager or none, this hides the indicator directly by visibility and alpha.
        hideScrollingIndicator(true);
    }

    /**
     * Code 3 shows the network prompt and code 1002 the no-recommendation text. Any other code,
     * including the default 0, hides that text and shows the refresh layout. The layout is wired
     * to mClickListener as it is at inflate time, and only when both the layout and the refresh
     * button are found.
     */
    private void handleNoDataViewByCode(View noRecommendView, int hiFolderDetailResponseCode) {
        TextView noRecommendText = noRecommendView.findViewById(R.id.no_recommend_text);
        if (noRecommendText == null) {
            return;
        }
        CellNumCalculator.getInstance(mLauncher).resetTextViewMaxSize(noRecommendText);
        if (hiFolderDetailResponseCode == 3) {
            // no net work pleas check
            noRecommendText.setText(R.string.no_available_network_prompt_title_v2);
        } else if (hiFolderDetailResponseCode == 1002) {
            // no recommend app
            noRecommendText.setText(R.string.no_recommend_cloud_app);
        } else {
            noRecommendText.setVisibility(View.GONE);
            LinearLayout refreshLayout = noRecommendView.findViewById(R.id.connect_server_fail_layout);
            FolderRefreshButton refreshButton = noRecommendView.findViewById(R.id.recommend_button_refresh);
            TextView connectServerFailText = noRecommendView.findViewById(R.id.connect_server_fail_text);
            CellNumCalculator.getInstance(mLauncher).resetTextViewMaxSize(connectServerFailText);
            if (refreshLayout != null && refreshButton != null) {
                refreshLayout.setVisibility(View.VISIBLE);
                refreshLayout.setOnClickListener(mClickListener);
            }
        }
    }

    /**
     * Returns null while no placeholder is attached; the search is limited to the placeholder.
     */
    public View getRefreshButton() {
        View tipView = findViewById(NO_RECOMMEND_VIEW_ID);
        if (tipView == null) {
            return null;
        }
        return tipView.findViewById(R.id.recommend_button_refresh);
    }

    /**
     * item count
     */
    public int getItemCount() {
        // Counts mAppList, not the adapter's items.
        return mAppList.size();
    }

    /**
     * getPagerCount.
     *
     * @return count
     */
    public int getPagerCount() {
        return mPagerList == null ? 0 : mPagerList.size();
    }

    /**
     * removeAllViews leaves the new recycler as the only child. The adapter, snap helper, load
     * listener and scroll listener are attached before mPager is set, and setAppData ignores calls
     * until mPager is non-null.
     */
    private void addPager(Context context) {
        removeAllViews();
        mHiFolderRecyclerView = new HiFolderRecyclerView(context);
        mLayoutManager = new WrapperLinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHiFolderRecyclerView.setLayoutManager(mLayoutManager);
        mHiFolderRecyclerView.setId(R.id.hifolder_recycler_view);
        ViewGroup.LayoutParams pagerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                context.getResources().getDimensionPixelSize(R.dimen.hifolder_app_item_height));
        addView(mHiFolderRecyclerView, pagerLayoutParams);
        mRecyclerViewAdapter = new HiFolderRecyclerViewAdapter(context, this);
        mHiFolderRecyclerView.setAdapter(mRecyclerViewAdapter);
        new GravitySnapHelper(mContext).attachToRecyclerView(mHiFolderRecyclerView);
        // Add the onLoadListener control load more when scrolling.
        mHiFolderRecyclerView.setOnLoadListener(position -> {
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.loadMore(position);
            }
            return true;
        });
        handleScrollListener();
        mPager = mHiFolderRecyclerView;
    }

    /**
     * On idle, the first visible position is stored and mSliding is cleared before the 300 ms
     * throttle, so even a throttled idle re-arms drag sampling. Example: idles at 1000 ms and 1200
     * ms are handled once, and a third idle at 1400 ms is handled again. A handled idle restarts
     * sampling and schedules a report. lastScrollTime starts at 0, so the first idle is always
     * handled.
     */
    private void handleScrollListener() {
        mHiFolderRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (null != mLayoutManager) {
                        mSliding = false;
                        int newCurrentFirstPosition = mLayoutManager.findFirstVisibleItemPosition();
                        if (mCurrentFirstPosition != newCurrentFirstPosition) {
                            mCurrentFirstPosition = newCurrentFirstPosition;
                        }
                        long scrollTime = System.currentTimeMillis(); // hasten滑动时避免重复计算
                        if (scrollTime - lastScrollTime < 300) {
                            return;
                        }
                        lastScrollTime = scrollTime;
                        handleOptWhenSideFinish();
                    }
                }
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (!mSliding) {
                        Logger.ii(TAG, "calculate exposure area during sliding");
                        calcultExposureAreaSliding(); // 开启固定时间滑动计算曝光任务
                    }
                    mSliding = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * setAppData
     *
     * @param appList appList
     */
    public void setAppData(List<AppInfo> appList, boolean refreshRecommend) {
        if (mPager == null) {
            return;
        }
        // The incoming list is copied, so later changes to the caller's list do not reach the
        // view. This overload does not snapshot the previous list.
        mAppList.clear();
        if (appList != null) {
            mAppList.addAll(appList);
        }
        // The flag is passed negated: true removes the placeholder, or clears the list when it is
        // empty, without feeding the adapter or showing the placeholder.
        refreshViews(!refreshRecommend);
    }

    /**
     * setAppData
     *
     * @param newAppList newAppList
     * @param isPrepare isPrepare
     * @param appPageNum appPageNum
     * @param hasMore hasMore
     */
    public void setAppData(List<AppInfo> newAppList, boolean isPrepare, int appPageNum, boolean hasMore) {
        Logger.ii(TAG, String.format(Locale.ENGLISH, "setAppData: appList size : %d; pageNum : %d; hasNextPage : %b",
                newAppList == null ? 0 : newAppList.size(), appPageNum, hasMore));
        if (mPager == null) {
            return;
        }
        // The snapshot holds the same AppInfo objects, so begin times stamped on them stay
        // readable by position after the list is replaced.
        mLastAppInfoDataList = new ArrayList<>(mAppList);
        mAppList.clear();
        if (newAppList != null) {
            mAppList.addAll(newAppList);
        }
        // With isPrepare true, the adapter is not fed and no placeholder is shown.
        refreshViews(!isPrepare, appPageNum, hasMore);
    }

    /**
     * set the current display item position
     *
     * @param position  move to change current item position
     */
    public void setCurrentItemPosition(int position) {
        int wholeShowCount = HiFolderViewUtil.getDeviceWholeShowCount();
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "setCurrentItemPosition position = %d", position));
        // Scrolls only when the position falls outside [first, first + wholeShowCount]. Example:
        // first 3 and 5 per screen leave positions 3 to 8 alone, while 9 or 2 scroll.
        if (position > wholeShowCount + mCurrentFirstPosition || position < mCurrentFirstPosition) {
            scrollToPosition(position);
            if (mLayoutManager != null) {
                // Counts the items after the target. Example: 20 items and position 9 give 10.
                int loadPosition = mLayoutManager.getItemCount() - position - 1;
                mRecyclerViewAdapter.loadMore(loadPosition);
            }
        }
    }

    /**
     *  refresh with page number and scroll to position.
     *
     * @param scrollToPosition scrollToPosition
     * @param pageNum pageNum
     */
    public void refreshWithPageAndscrollToPosition(int scrollToPosition, int pageNum) {
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.loadWithPage(pageNum);
        }
        // Stored rather than applied, because the requested page has not arrived yet. It is
        // consumed in handleAppListHasData.
        mScrollPosition = scrollToPosition;
    }

    private void scrollToPosition(int position) {
        if (mPager instanceof HiFolderRecyclerView) {
            // scrollToPosition only makes the item visible. The offset call then aligns it to the
            // start edge, so it becomes the first item that mCurrentFirstPosition now names.
            mCurrentFirstPosition = position;
            ((HiFolderRecyclerView) mPager).scrollToPosition(mCurrentFirstPosition);
            if (mLayoutManager != null) {
                mLayoutManager.scrollToPositionWithOffset(mCurrentFirstPosition, 0);
            }
            // Any programmatic jump restarts sampling and schedules a report, just as a settled
            // scroll does.
            handleOptWhenSideFinish();
        }
    }

    /**
     * show next page
     */
    public void setDisplayNextPage() {
        if (mRecyclerViewAdapter == null) {
            Logger.err(TAG, "setDisplayNextPage adapter is null");
            return;
        }
        if (mRecyclerViewAdapter.getAppCount() > 0) {
            int wholeShowCount = HiFolderViewUtil.getDeviceWholeShowCount();
            // Jumps by one screen. Example: first 0 with 5 per screen scrolls to 5.
            scrollToPosition(mCurrentFirstPosition + wholeShowCount);
            if (mLayoutManager != null) {
                int lastVisItemPosition = mLayoutManager.findLastVisibleItemPosition();
                // Counts from the last visible item. Example: 20 items with position 9 last
                // visible give 11, one more than setCurrentItemPosition's formula would give.
                int loadPosition = mLayoutManager.getItemCount() - lastVisItemPosition;
                mRecyclerViewAdapter.loadMore(loadPosition);
            }
        } else {
            Logger.info(TAG, "setDisplayNextPage no data refresh");
            // With no apps, paging restarts from page 0 and a fresh request is made instead of a
            // scroll.
            mCurrentFirstPosition = 0;
            mRecyclerViewAdapter.setAppPageNum(0);
            mRecyclerViewAdapter.refresh();
        }
    }

    /**
     * clear no recommend view
     */
    public void clearNoRecommendView() {
        // Removes one matching view per call.
        if (findViewById(NO_RECOMMEND_VIEW_ID) != null) {
            removeView(findViewById(NO_RECOMMEND_VIEW_ID));
        }
    }

    @Override
    protected void showScrollingIndicator(boolean force) {
        // A single pager has nothing to page through, so the indicator is never shown for it.
        if (getPagerCount() <= 1) {
            return;
        }
        super.showScrollingIndicator(force);
    }

    @Override
    protected void hideScrollingIndicator(boolean immediate) {
        // For one pager or none, the base behaviour is bypassed and the indicator is hidden at
        // once, both by visibility and by alpha.
        if (getPagerCount() <= 1) {
            View indicator = getScrollingIndicator();
            if (indicator == null) {
                return;
            }
            indicator.setVisibility(View.INVISIBLE);
            indicator.setAlpha(0f);
        } else {
            super.hideScrollingIndicator(immediate);
        }
    }

    @Override
    protected int getViewIndicator() {
        return R.id.cloudfolder_view_indicator;
    }

    /**
     * set moreRecommend switch status.
     */
    public void setMoreRecommendSwitch(boolean isSwitchOpen) {
        // Switching on marks the container as showing and lets the next attached item restart
        // container timing. Switching off empties the list and turns the exposure reset and record
        // calls into no-ops.
        mIsRecommendSwitchOpen = isSwitchOpen;
        mIsShowing = isSwitchOpen;
        if (isSwitchOpen) {
            mIsFirstShow = true;
        } else {
            mAppList.clear();
            if (mRecyclerViewAdapter != null) {
                mRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * setHiFolderDetailResponseCode
     *
     * @param hiFolderDetailResponseCode errorCode
     */
    public void setHiFolderDetailResponseCode(int hiFolderDetailResponseCode) {
        // Read only when the placeholder is inflated, so it must be set before the empty-data
        // refresh; an attached placeholder is not updated.
        mHiFolderDetailResponseCode = hiFolderDetailResponseCode;
    }

    /**
     * getContentView
     *
     * @return the no recommend view when there is no data, otherwise this container
     */
    public View getContentView() {
        // With no apps this returns the placeholder, which is null if none has been shown.
        return CollectionUtil.isListEmpty(mAppList) ? findViewById(NO_RECOMMEND_VIEW_ID) : this;
    }

    /**
     * setApiClient
     *
     * @param apiClient apiClient
     */
    public void setApiClient(HiFolderApiClient apiClient) {
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setApiClient(apiClient);
        }
    }

    /**
     * set cat
     *
     * @param cat category
     */
    private void setCat(String cat) {
        // Kept for the exposure tasks and forwarded to the adapter.
        this.mCat = cat;
        if (mRecyclerViewAdapter != null) {
            mRecyclerViewAdapter.setCat(cat);
        }
    }

    /**
     * set FolderInfo
     *
     * @param folderInfo folderInfo
     */
    public void setFolderInfo(FolderInfo folderInfo) {
        // A null folder is ignored; the category is taken from the folder's app id.
        if (folderInfo != null) {
            mFolderInfo = folderInfo;
            setCat(mFolderInfo.getAppId());
        }
    }

    private void startExposureTaskImmediately() {
        // Nothing is reported when no entries are pending.
        if (mExposureDataList == null || mExposureDataList.size() == 0) {
            Logger.ii(TAG, "calculateExposure mExposureDataList null no need exposure");
            return;
        }
        // Hand the task a fixed copy so the reported items can then be removed from the shared
        // list. The list is copy-on-write because this also runs on the delayed timer thread.
        List<ExposureItemDetail> itemList = new ArrayList<>(mExposureDataList);
        TopAppsExposureTask task = new TopAppsExposureTask(mFolderInfo, mCat, itemList);
        task.startExposureTask();
        // Only the entries handed to the task are removed, so entries added meanwhile wait for the
        // next report.
        mExposureDataList.removeAll(itemList);
    }

    private void startExposureTaskDelay() {
        // Each call creates its own Timer. The task cancels it after its single run, so the timer
        // thread ends.
        Timer timer = new Timer("Timer-StartExposureTask");
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                startExposureTaskImmediately();
                timer.cancel();
            }
        }, 300); // 延迟300毫秒开启任务
    }

    public void animateClose(boolean isCloseImmediately) {
        // Skipped in landscape; otherwise event 3 is dispatched with this container as its source.
        if (DisplayRotationListener.isLandscape()) {
            return;
        }
        CloudFolderExposureEventDispatcher.dispatcherExposureEvent(3, this, isCloseImmediately);
    }

    public void animateOpen() {
        if (DisplayRotationListener.isLandscape()) {
            return;
        }
        // In landscape neither flag changes, so exposure stays in its previous state.
        mIsFirstShow = true;
        mIsShowing = true;
    }

    /**
     * Positions past the list end are ignored. The first attach after an open or a switch-on
     * stamps the container begin time and starts a one-shot sampling run. Every attached item gets
     * the current time as its begin time.
     */
    public void onViewAttachedToWindow(int position) {
        AppInfo appInfo = getAppInfo(position);
        if (appInfo == null) {
            return;
        }
        long showTime = System.currentTimeMillis();
        if (mIsFirstShow) {
            setContainerBeginShowTime(showTime);
            calcultExposureAreaNoSlide(showTime);
            mIsFirstShow = false;
        }
        appInfo.setExposureBeginTime(showTime);
    }

    public void onViewDetachedFromWindow(int position) {
        AppInfo appInfo = getAppInfo(position);
        // An area of exactly 0 is skipped, and so is an item already recorded (area -1 with a
        // begin time of 0) while the container is hidden after recordExposureData. While it
        // shows, an item just swapped in has the same values and still takes its begin time from
        // getExposureBeginTimeIfNeedRedress. The -1 written by a reset does not stop a later record.
        if (appInfo == null || appInfo.getExposureArea() == 0 || (!mIsShowing
                && appInfo.getExposureArea() == -1 && appInfo.getExposureBeginTime() == 0)) {
            return;
        }
        // Example: an item whose begin time was lost to view reuse takes 12000 from the previous
        // list at the same position. If that is 0 as well, it takes the container begin time.
        long beginTime = getExposureBeginTimeIfNeedRedress(appInfo, position);
        long stayTime = System.currentTimeMillis() - beginTime;
        if (stayTime < 100) {
            return; // 停留时间低于100ms不作统计
        }
        collectExposureData(appInfo, stayTime);
    }

    @Override
    public void resetExposureParam() {
        if (!mIsRecommendSwitchOpen) {
            Logger.ii(TAG, "resetExposureParam moreRecommend switch is not open ");
            return;
        }
        long curTime = System.currentTimeMillis();
        mIsShowing = true; // 容器显示
        setContainerBeginShowTime(curTime);
        calcultExposureAreaNoSlide(curTime);
        handleVisibleItemExposure(false);
    }

    @Override
    public void recordExposureData() {
        if (!mIsRecommendSwitchOpen) {
            Logger.ii(TAG, "recordExposureData moreRecommend switch is not open");
            return;
        }
        if (!mIsShowing) {
            Logger.ii(TAG, "recordExposureData container is not showing ");
            return;
        }
        cancelAreaTask(); // 停止计算任务
        handleVisibleItemExposure(true); // 记录数据
        startExposureTaskImmediately(); // 上报数据
        mIsShowing = false; // 表明容器不再显示
    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        super.onWindowFocusChanged(focus);
        // Event 1 is dispatched with true when focus is lost and false when it is gained.
        CloudFolderExposureEventDispatcher.dispatcherExposureEvent(1, this, !focus);
    }

    private void collectExposureData(AppInfo appInfo, long stayTime) {
        ExposureItemDetail item = new ExposureItemDetail();
        item.setAppId(appInfo.getAppId());
        item.setTime(stayTime);
        // Stays shorter than one second are reported with area -1 instead of the measured area.
        // Afterwards the begin time is reset to 0 and the area to -1, so a detach while the
        // container is hidden skips the item until it is attached or reset again.
        if (stayTime < 1000) {
            // Example: an 800 ms stay is reported with -1, while a 2500 ms stay with a sampled
            // area of 75 is reported as 75.
            item.setArea(-1);
        } else {
            item.setArea(appInfo.getExposureArea());
        }
        mExposureDataList.add(item);
        appInfo.setExposureBeginTime(0);
        appInfo.setExposureArea(-1);
    }

    /**
     * item在重用机制下曝光开始时间丢失时，从上一份列表或容器开始显示时间中取开始时间.
     */
    private long getExposureBeginTimeIfNeedRedress(AppInfo appInfo, int position) {
        // Fallbacks run in order: the item's own time, then the previous list's item at the same
        // position, then the container begin time. Example: 0, then 0, then a container start of
        // 5000 gives 5000.
        long beginTime = appInfo.getExposureBeginTime();
        if (beginTime == 0 && position < mLastAppInfoDataList.size()) {
            beginTime = mLastAppInfoDataList.get(position).getExposureBeginTime();
        }

        if (beginTime == 0) { // 使用容器显示的开始时间作为保底
            beginTime = getContainerBeginShowTime();
        }
        return beginTime;
    }

    private void calcultExposureAreaNoSlide(long startTime) {
        // Replaces the held future without cancelling the previous one; only
        // handleOptWhenSideFinish cancels first.
        mScheduledFuture = (new CalculateExposureAreaTask(startTime, this)).startMonitor();
    }

    /**
     * 开启固定时间的定时任务
     */
    private void calcultExposureAreaSliding() {
        // Begin time 0 is passed for sampling during a drag.
        mScheduledFuture = (new CalculateExposureAreaTask(0, this)).startMonitorFixInterval();
    }

    /**
     * 计算可见item曝光面积的任务.
     */
    private static class CalculateExposureAreaTask extends AbsExposureAreaTask {
        long mBeginTime;
        /**
         * A weak reference, so a pending task does not keep the container from being collected;
         * run does nothing once it is cleared.
         */
        private final WeakReference<HiFolderCustomizeContainer> mWeakReference;

        private CalculateExposureAreaTask(long startTime, HiFolderCustomizeContainer hiFolderContainer) {
            mBeginTime = startTime;
            mWeakReference = new WeakReference<>(hiFolderContainer);
        }

        @Override
        protected long getBeginTime() {
            return mBeginTime;
        }

        @Override
        public void run() {
            // The interval check belongs to the base task; when it fails, no area is sampled.
            if (!inTimeInterval()) {
                Logger.ii(TAG, "CalculateExposureAreaPercentTask time interval less than 1 min");
                return;
            }
            if (mWeakReference.get() != null) {
                mWeakReference.get().calculateEachItemCardArea();
            }
        }
    }

    /**
     * Only the head and tail items are measured. Their stored areas can only grow, through
     * setItemExposureArea. The inner items are set to 100 directly, which overwrites any earlier
     * value.
     */
    private void calculateEachItemCardArea() {
        int[] visiblePosition = findVisiblePosition();
        int headPos = visiblePosition[0];
        if (headPos < 0) {
            return;
        }
        int tailPos = visiblePosition[1];
        if (tailPos < 0) {
            return;
        }
        View headView = mLayoutManager.findViewByPosition(headPos);
        View tailView = mLayoutManager.findViewByPosition(tailPos);

        int headArea = HiFolderViewUtil.getHorizonVisibilityPercents(headView);
        int tailArea = HiFolderViewUtil.getHorizonVisibilityPercents(tailView);
        setItemExposureArea(headPos, headArea);
        setItemExposureArea(tailPos, tailArea);
        // 首尾之间的item完全可见，直接设置曝光面积为100%
        for (int i = headPos + 1; i < tailPos; i++) {
            AppInfo info = getAppInfo(i);
            if (info != null) {
                info.setExposureArea(100);
            }
        }
    }

    private AppInfo getAppInfo(int position) {
        // Only the upper bound is checked; positions past the end of mAppList give null.
        if (position >= mAppList.size()) {
            return null;
        }
        return mAppList.get(position);
    }

    private void setItemExposureArea(int position, int area) {
        AppInfo info = getAppInfo(position);
        if (info == null) {
            return;
        }
        // Keeps the largest area seen. Example: stored 30 and new 55 give 55, while stored 80 and
        // new 55 stay 80. The -1 reset is replaced by any non-negative sample.
        int exposureArea = Math.max(info.getExposureArea(), area);
        info.setExposureArea(exposureArea);
    }

    /**
     * Covers head to tail inclusive. Recording uses a fresh time per item; resetting stamps every
     * visible item with the same end time and area -1.
     */
    private void handleVisibleItemExposure(boolean needRecord) {
        long endTime = System.currentTimeMillis();
        int[] visiblePosition = findVisiblePosition();
        int headPos = visiblePosition[0];
        if (headPos < 0) {
            return;
        }
        int tailPos = visiblePosition[1];
        if (tailPos < 0) {
            return;
        }
        for (int pos = headPos; pos <= tailPos; pos++) {
            AppInfo info = getAppInfo(pos);
            if (info == null) {
                continue;
            }
            if (needRecord) {
                long stayTime = System.currentTimeMillis() - getExposureBeginTimeIfNeedRedress(info, pos);
                collectExposureData(info, stayTime);
            } else {
                info.setExposureBeginTime(endTime);
                info.setExposureArea(-1);
            }
        }
    }

    private int[] findVisiblePosition() {
        int headPos = -1;
        int tailPos = -1;
        int[] visiblePos = {headPos, tailPos};
        if (mLayoutManager == null) {
            return visiblePos;
        }
        int itemCount = mLayoutManager.getItemCount();
        headPos = mLayoutManager.findFirstVisibleItemPosition();
        tailPos = mLayoutManager.findLastVisibleItemPosition();
        // Both positions must lie in [0, itemCount), otherwise {-1, -1} is returned.
        // LinearLayoutManager reports -1 when nothing is visible, and callers stop on a negative
        // head or tail.
        if (headPos >= 0 && tailPos >= 0 && headPos < itemCount && tailPos < itemCount) {
            visiblePos[0] = headPos;
            visiblePos[1] = tailPos;
        }
        return visiblePos;
    }

    private void cancelAreaTask() {
        if (mScheduledFuture != null) {
            // false lets a sample already running finish but stops any later runs.
            mScheduledFuture.cancel(false);
        }
    }
    
    private long getContainerBeginShowTime() {
        return mContainerBeginShowTime;
    }

    private void setContainerBeginShowTime(long containerBeginShowTime) {
        mContainerBeginShowTime = containerBeginShowTime;
    }

    public List<AppInfo> getAppList() {
        return mAppList;
    }

    public void setRefreshButtonOnClickListener(View.OnClickListener clickListener) {
        // A null listener is ignored, so it cannot be cleared. It must be set before the
        // placeholder is inflated, because handleNoDataViewByCode reads it then.
        if (clickListener == null) {
            return;
        }
        mClickListener = clickListener;
    }

    /**
     * Cancels the old sampling, restarts container timing and one-shot sampling from now, and
     * schedules a delayed report of the collected entries.
     */
    private void handleOptWhenSideFinish() {
        cancelAreaTask();
        long currentTime = System.currentTimeMillis();
        setContainerBeginShowTime(currentTime);
        calcultExposureAreaNoSlide(currentTime);
        startExposureTaskDelay();
    }
}
