/*
 * Binds a paged list of recommended apps to a recycler view, with an optional loading row at the
 * end, and opens an app's detail through an API client when an item is tapped. Paging runs in a
 * loop. loadMore decides from the remaining item count whether to call refresh. refresh snapshots
 * the current list and asks the RefreshListener for page mAppPageNum + 1. The caller then delivers
 * the result through setAppList, which clears the loading flags. mIsLoading holds back a second
 * request until setAppList runs. Attach and detach of app rows are reported to the customize
 * container by layout position.
 */
package com.huawei.android.launcher.hifolder.recommendapplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.hifolder.GetAppIconTask;
import com.huawei.android.launcher.hifolder.HiFolderCustomizeContainer;
import com.huawei.android.launcher.hifolder.HiFolderTextView;
import com.huawei.android.launcher.hifolder.HiFolderTools;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.hifolder.api.HiFolderApiClient;
import com.huawei.hifolder.api.recommend.AppInfo;
import com.huawei.hifolder.api.ui.DisplayResult;
import com.huawei.hifolder.api.ui.HiFolderUiSkip;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.ResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView Adapter
 */
public class HiFolderRecyclerViewAdapter extends RecyclerView.Adapter {
    private static final String TAG = "HiFolderRecyclerViewAdapter";

    /**
     * Both view types differ from the default 0 returned by the superclass, so they cannot clash
     * with ordinary app rows.
     */
    private static final int VIEW_TYPE_LOADING_MORE = 1000001;

    private static final int VIEW_TYPE_ITEM_LAST = 1000002;

    /**
     * Current rows. setAppList stores the given list object directly, and row positions map
     * one-to-one onto it.
     */
    private List<AppInfo> mAppList = new ArrayList<>(16);

    /**
     * Snapshot taken by refresh before each page request; setNeedShowLoadingIcon compares it with
     * mAppList to choose between a full and a partial notify.
     */
    private List<AppInfo> mPreAppList = new ArrayList<>(16);

    private Context mContext;

    /**
     * Set only when the constructor's context is a Launcher; otherwise taps skip the folder-close
     * flag update.
     */
    private Launcher mLauncher;

    /**
     * Until a connected client is supplied, taps are ignored.
     */
    private HiFolderApiClient mApiClient = null;

    private RefreshListener mRefreshListener;

    private final HiFolderCustomizeContainer mHiFolderCustomizeContainer;

    /**
     * Last page loaded; refresh asks for the page after it.
     */
    private int mAppPageNum = 0;

    /**
     * Passed unchanged to clickAppItem with each tap.
     */
    private String mCat;

    /**
     * When false, loadMore does nothing, and the final app row gets an end margin.
     */
    private boolean mIsHasNextPage = false;

    /**
     * When true, getItemCount adds one row past the apps.
     */
    private boolean mIsShowLoadingIcon = false;

    /**
     * Set by refresh and cleared only by setAppList; it blocks repeat page requests in between.
     */
    private boolean mIsLoading = false;

    /**
     * Placeholder icon built on the first bind and shared by all later rows.
     */
    private Drawable mDefaultDrawable;

    /**
     * Latest loading-row holder, kept so setNeedShowLoadingIcon can toggle its visibility.
     */
    private LoadMoreHolder mLoadMoreHolder;

    /**
     * Opens detail only for TextView rows that setFolderItem tagged with an AppInfo; other views
     * are ignored.
     */
    private final View.OnClickListener mItemClickListener = view -> {
        if (!(view instanceof TextView)) {
            return;
        }
        AppInfo item = null;
        Object tag = view.getTag();
        if (tag instanceof AppInfo) {
            item = (AppInfo) tag;
        }
        if (item != null) {
            openAppDetail(view, item);
        }
    };

    public HiFolderRecyclerViewAdapter(Context context, HiFolderCustomizeContainer hiFolderCustomizeContainer) {
        // Resources come from the application context; the original context is kept only if it is
        // the Launcher.
        mContext = context.getApplicationContext();
        mHiFolderCustomizeContainer = hiFolderCustomizeContainer;
        if (context instanceof Launcher) {
            mLauncher = (Launcher) context;
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof AppItemViewHolder && mHiFolderCustomizeContainer != null) {
            // Layout position is reported, which can differ from adapter position while updates
            // are pending.
            int position = holder.getLayoutPosition();
            mHiFolderCustomizeContainer.onViewAttachedToWindow(position);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof AppItemViewHolder && mHiFolderCustomizeContainer != null) {
            int position = holder.getLayoutPosition();
            mHiFolderCustomizeContainer.onViewDetachedFromWindow(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING_MORE) {
            // Every request of this view type gets a new holder. mLoadMoreHolder keeps the latest.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hifolder_loading_more, null);
            mLoadMoreHolder = new LoadMoreHolder(view);
            // The row starts visible; setNeedShowLoadingIcon later shows or hides whichever holder
            // was created last.
            mLoadMoreHolder.setLoadMoreViewVisible(true);
            // Width is the window space left after the fully shown items and their gaps, so the
            // centered spinner sits in the leftover gap.
            int loadingIconWidth = HiFolderViewUtil.calculateLoadingIconWidth();
            int height = HiFolderViewUtil.getLoadHeight(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(loadingIconWidth, height);
            params.gravity = Gravity.CENTER;
            view.setLayoutParams(params);
            return mLoadMoreHolder;
        }

        // 每个 transition_hifolder_item 的前面距离
        int left = HiFolderViewUtil.calculateAppItemSpaceWidth();
        // 每个 transition_hifolder_item 的宽
        int appItemWidth = mContext.getResources().getDimensionPixelSize(R.dimen.hifolder_app_item_width);
        int appItemHeight = mContext.getResources().getDimensionPixelSize(R.dimen.hifolder_app_item_height);
        // FrameLayout params are set by hand because the row is inflated with no parent.
        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(appItemWidth, appItemHeight);
        params.setMarginStart(left);
        // Only the last row, and only when no further page exists, also gets an end margin, so the
        // list ends with the same gap it starts with.
        if (viewType == VIEW_TYPE_ITEM_LAST) {
            params.setMarginEnd(left);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transition_hifolder_item, null);
        HiFolderTextView hiFolderTextView = (HiFolderTextView) view;
        hiFolderTextView.setLayoutParams(params);
        return new AppItemViewHolder(hiFolderTextView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The loading row has no data; returning here keeps mAppList from being indexed at its
        // position, which equals the app count.
        if (getItemViewType(position) == VIEW_TYPE_LOADING_MORE) {
            return;
        }
        if (mAppList != null) {
            // Other positions are always below getAppCount, so they index mAppList directly.
            AppInfo appInfo = mAppList.get(position);
            if (holder instanceof AppItemViewHolder) {
                AppItemViewHolder appItemViewHolder = (AppItemViewHolder) holder;
                setFolderItem(appItemViewHolder.mHiFolderTextView, appInfo);
            }
        }
    }

    private void setFolderItem(TextView hiFolderTextView, AppInfo item) {
        // The icon fetch starts on a background executor, while the placeholder below is set at
        // once.
        GetAppIconTask iconTask = new GetAppIconTask(mContext, hiFolderTextView, item.getIconUrl());
        try {
            iconTask.executeOnExecutor(ExecutorsEx.EXTERNAL_HELPER_EXECUTOR, new Void[0]);
        } catch (IllegalStateException ex) {
            // IllegalStateException thrown if task has already been executed
            Logger.err(TAG, "execute task exception");
        }
        int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.hifolder_app_icon_size);
        if (mDefaultDrawable == null) {
            mDefaultDrawable = HiFolderTools.getHiFolderScaleDefaultIcon(mContext, iconSize);
        }
        hiFolderTextView.setCompoundDrawables(null, mDefaultDrawable, null, null);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.app_icon_drawable_padding);
        hiFolderTextView.setCompoundDrawablePadding(padding);
        // The tag carries the AppInfo that the click listener reads back.
        hiFolderTextView.setTag(item);
        hiFolderTextView.setOnClickListener(mItemClickListener);
        hiFolderTextView.setText(item.getAppName());
        // Text size comes from the launcher settings in raw pixels.
        hiFolderTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Settings.getIconTitleSize(true));
    }

    private void openAppDetail(View view, AppInfo item) {
        if (view == null || item == null) {
            return;
        }
        if (mApiClient == null || !mApiClient.isConnected()) {
            return;
        }
        PendingResult pendingResult = HiFolderUiSkip.UI_SKIP_API.clickAppItem(mApiClient, mCat,
            item.getAppId(), 0);
        // Clicks on this view are disabled until the result callback runs, so repeat taps cannot
        // issue more requests.
        view.setClickable(false);
        if (mLauncher != null) {
            mLauncher.setNeedCloseFloderOnSaveState(false);
        }
        pendingResult.setResultCallback((ResultCallback<DisplayResult>) result -> {
            view.setClickable(true);
        });
    }

    @Override
    public int getItemCount() {
        if (!mIsShowLoadingIcon) {
            return getAppCount();
        }
        // The extra row is the loading indicator at the end.
        return getAppCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 10 apps: with no loading row and no next page, position 9 is
        // VIEW_TYPE_ITEM_LAST; with the loading row, position 10 is VIEW_TYPE_LOADING_MORE and 9
        // stays ordinary.
        if (!mIsShowLoadingIcon) {
            if (!mIsHasNextPage) {
                if (position == getItemCount() - 1) {
                    return VIEW_TYPE_ITEM_LAST;
                }
            }
            return super.getItemViewType(position);
        }
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_LOADING_MORE;
        }
        return super.getItemViewType(position);
    }

    public int getAppCount() {
        if (mAppList != null) {
            return mAppList.size();
        }
        return 0;
    }

    /**
     * refresh cache data
     *
     * @param cacheCount cacheCount
     */
    public void loadMore(int cacheCount) {
        // Returning here when there is no next page or no listener also keeps refresh from calling
        // a null listener.
        if (!mIsHasNextPage || mRefreshListener == null) {
            return;
        }
        Logger.ii(TAG, String.format(Locale.ENGLISH, "refresh cacheCount = %d", cacheCount));
        int wholeShowCount = HiFolderViewUtil.getDeviceWholeShowCount();
        int realShowCount = HiFolderViewUtil.getPurePadAndFoldDeviceRealShowCount();
        int threshold = 2;
        // Three bands by cacheCount. For example, with a whole count of 4 and a real count of 5,
        // values 5 to 8 fetch quietly, values below 5 show the loading row first, and values above
        // 8 do nothing.
        if (cacheCount <= wholeShowCount * threshold && cacheCount >= realShowCount) {
            refresh();
        } else if (cacheCount < realShowCount) {
            // The loading row is added only once; the refresh inside is still skipped if a request
            // is pending.
            if (!mIsShowLoadingIcon) {
                setNeedShowLoadingIcon(true);
                refresh();
            }
        } else {
            Logger.info(TAG, "not need refresh");
        }
    }

    /**
     * refresh cache data
     */
    public void refresh() {
        // The page number comes from mAppPageNum, so a response must update it through setAppList
        // or setAppPageNum before the next page is requested.
        if (!mIsLoading) {
            savePreAppList();
            // Reached from loadMore only after the listener was checked for null.
            mRefreshListener.onRefresh(mAppPageNum + 1);
            mIsLoading = true;
        }
    }

    /**
     * load data with page number
     *
     * @param page page number
     */
    public void loadWithPage(int page) {
        if (mRefreshListener != null) {
            // Requests the given page directly, bypassing the snapshot and the mIsLoading guard.
            mRefreshListener.onRefresh(page);
        }
    }

    private void savePreAppList() {
        if (mPreAppList != null) {
            mPreAppList.clear();
        } else {
            mPreAppList = new ArrayList<>(16);
        }
        // Copies the items, so later changes to mAppList leave the snapshot as it was.
        mPreAppList.addAll(mAppList);
    }

    /**
     * set need show loading icon or not
     *
     * @param isShow isShow
     */
    public void setNeedShowLoadingIcon(boolean isShow) {
        mIsShowLoadingIcon = isShow;
        // With no snapshot, or when the current list lacks any snapshot item, everything is
        // rebound. Otherwise the shown loading row is inserted, or its position updated.
        if (mPreAppList.size() == 0 || !mAppList.containsAll(mPreAppList)) {
            // A full rebind is used whenever a positional notify could not match the list change.
            notifyDataSetChanged();
        } else if (isShow) {
            // The loading row sits at index getAppCount(), right after the last app.
            notifyItemInserted(getLoadMoreViewPosition());
        } else {
            notifyItemChanged(getLoadMoreViewPosition());
        }
        if (mLoadMoreHolder == null) {
            return;
        }
        // Only the most recently created loading holder is toggled.
        mLoadMoreHolder.setLoadMoreViewVisible(isShow);
    }

    private int getLoadMoreViewPosition() {
        return getAppCount();
    }

    public void setApiClient(HiFolderApiClient hiFolderApiClient) {
        this.mApiClient = hiFolderApiClient;
    }

    /**
     * set app list
     *
     * @param appList appList
     * @param page page
     * @param nextPage nextPage
     */
    public void setAppList(List<AppInfo> appList, int page, boolean nextPage) {
        // Both flags are cleared but nothing is notified here, so the loading row disappears only
        // at the caller's next notify.
        this.mIsShowLoadingIcon = false;
        this.mIsLoading = false;
        this.mAppList = appList;
        this.mAppPageNum = page;
        this.mIsHasNextPage = nextPage;
    }

    public void setAppPageNum(int count) {
        this.mAppPageNum = count;
    }

    public void setCat(String cat) {
        this.mCat = cat;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.mRefreshListener = listener;
    }

    /**
     * Listener for loading the next page
     */
    public interface RefreshListener {
        /**
         * get data from next page
         *
         * @param page page number
         */
        void onRefresh(int page);
    }

    /**
     * The inflated row is itself the text view, so the holder keeps it directly.
     */
    static class AppItemViewHolder extends RecyclerView.ViewHolder {
        TextView mHiFolderTextView;
        AppItemViewHolder(TextView hiFolderTextView) {
            super(hiFolderTextView);
            this.mHiFolderTextView = hiFolderTextView;
        }
    }

    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        LoadMoreHolder(View view) {
            super(view);
        }

        private void setLoadMoreViewVisible(boolean isVisible) {
            // GONE removes the row's space as well as hiding it.
            itemView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
}
