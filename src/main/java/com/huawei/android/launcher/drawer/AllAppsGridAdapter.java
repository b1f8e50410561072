/*
 * Maps adapter positions onto the cells of an AlphabeticalAppsList. While a filter finds nothing
 * there is a single empty-search row. Otherwise an optional title sits at position 0, followed by
 * one position per list cell, shifted by the title count. The span lookup and the item decoration
 * rebuild the list's rows inside a GridLayoutManager whose span count is the row width. The
 * suggestion row is refilled from the list's unfiltered apps whenever the row width, its
 * container, its cell width or the grid attachment changes.
 */
package com.huawei.android.launcher.drawer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.alphaindex.AlphaIndexViewGroup;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Binds the drawer's grid: an optional title row, then the apps of the list, row by row, or a
 * message when a search finds nothing. In tab mode the main list also fills the row of suggested
 * (most recently installed or updated) apps above the tabs.
 */
public class AllAppsGridAdapter extends RecyclerView.Adapter<AllAppsGridAdapter.ViewHolder> {
    /**
     * Public because AllAppsRecyclerView sizes its recycled-view pool for this type.
     */
    public static final int VIEW_TYPE_ICON = 1;
    private static final int VIEW_TYPE_TITLE = 2;
    private static final int VIEW_TYPE_EMPTY_SEARCH = 3;

    private final DrawerLauncher mLauncher;
    private final AlphabeticalAppsList mApps;
    private final View.OnTouchListener mTouchListener;
    private final View.OnClickListener mIconClickListener;
    private final View.OnLongClickListener mIconLongClickListener;
    private final LayoutInflater mLayoutInflater;
    private final AppsGridLayoutManager mGridLayoutManager;
    private final RecyclerView.ItemDecoration mItemDecoration;
    private final Rect mBackgroundPadding = new Rect();
    /**
     * This is both the grid's span count and the cap on suggested apps, and setNumAppsPerRow keeps
     * it at 1 or more.
     */
    private int mNumAppsPerRow = 1;
    private boolean mIsRtl;
    private String mTitle;
    private String mLastSearchQuery;
    private LinearLayout mSuggestAppsList;
    private int mSuggestAppWidth;
    private AlphaIndexViewGroup mLetterView;

    /**
     * The grid's layout manager; the work tab's grid stops scrolling when its apps fit.
     */
    public class AppsGridLayoutManager extends GridLayoutManager {
        /**
         * Scrolling needs both this flag and the base class to allow it, so clearing the flag
         * freezes the grid whatever its content.
         */
        private boolean mCanScroll = true;

        AppsGridLayoutManager(Context context) {
            super(context, 1);
        }

        public void setCanScroll(boolean canScroll) {
            mCanScroll = canScroll;
        }

        @Override
        public boolean canScrollVertically() {
            return mCanScroll && super.canScrollVertically();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public AllAppsGridAdapter(DrawerLauncher launcher, AlphabeticalAppsList apps, View.OnTouchListener touchListener,
            View.OnClickListener iconClickListener, View.OnLongClickListener iconLongClickListener,
            boolean isUsingTabs) {
        mLauncher = launcher;
        mApps = apps;
        mTouchListener = touchListener;
        mIconClickListener = iconClickListener;
        mIconLongClickListener = iconLongClickListener;
        mLayoutInflater = LayoutInflater.from(launcher);
        mGridLayoutManager = new AppsGridLayoutManager(launcher);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title and empty-search rows take the whole row.
                if (getItemViewType(position) != VIEW_TYPE_ICON) {
                    return mNumAppsPerRow;
                }
                // The last app of a section that does not continue fills the rest of its row.
                AlphabeticalAppsList.AdapterItem item = getAppItem(position);
                // With 4 apps per row, a section whose last app sits at rowAppIndex 1 gets span 4
                // - 1 = 3, so the next section begins on a fresh row; a last app at rowAppIndex 3
                // keeps span 1.
                return item.isLastInRow ? mNumAppsPerRow - item.rowAppIndex : 1;
            }
        });
        mItemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                    @NonNull RecyclerView.State state) {
                // Returns -1 for a view that is not bound to a position, which the checks below
                // skip.
                int position = parent.getChildAdapterPosition(view);
                // the gap stands above the whole row: each app of the row asks about its row's first app
                if (position >= 0 && getItemViewType(position) == VIEW_TYPE_ICON) {
                    // Moves to the row's first app, so every app in the row gets the same top
                    // offset and the row stays level.
                    position -= getAppItem(position).rowAppIndex;
                }
                // A gap is added only above a row that does not start the grid and whose first app
                // belongs to a different section from the app before it. With a title shown,
                // position 1 is the first app and gets no gap. A row that continues a long section
                // also gets none.
                if (position >= 0 && getItemViewType(position) == VIEW_TYPE_ICON && position > getTitleCount()
                        && getAppItem(position).rowIndex != getAppItem(position - 1).rowIndex
                        && !getAppItem(position).sectionName.equals(getAppItem(position - 1).sectionName)) {
                    outRect.top = view.getResources().getDimensionPixelSize(R.dimen.all_apps_section_gap);
                }
            }
        };
    }

    public AppsGridLayoutManager getLayoutManager() {
        return mGridLayoutManager;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return mItemDecoration;
    }

    public void setNumAppsPerRow(int numAppsPerRow) {
        // Clamped because a GridLayoutManager rejects a span count below 1. The suggestion row
        // shows one row's worth of apps, so it is refilled too.
        mNumAppsPerRow = Math.max(1, numAppsPerRow);
        mGridLayoutManager.setSpanCount(mNumAppsPerRow);
        updateSuggestApps();
    }

    public void setRtl(boolean isRtl) {
        mIsRtl = isRtl;
    }

    public void updateTitle(String title) {
        mTitle = title;
        // Showing or hiding the title shifts every app position by one, so the whole grid is
        // rebound.
        notifyDataSetChanged();
    }

    public void setLastSearchQuery(String query) {
        // The query is only read when the empty-search row binds, so the message changes once that
        // row is rebound.
        mLastSearchQuery = query;
    }

    /**
     * Keeps the alphabet index's letters those of the shown sections.
     */
    public void setLetterView(AlphaIndexViewGroup letterView) {
        // The observer is registered only on the first call. Later calls just swap mLetterView,
        // which the observer reads, so one observer serves them all.
        if (mLetterView == null) {
            registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // onChanged fires on notifyDataSetChanged, which
                    // AlphabeticalAppsList.onAppsUpdated calls after rebuilding its sections.
                    mLetterView.setSections(mApps.getSectionNames().toArray());
                }
            });
        }
        mLetterView = letterView;
        // Set at once, because the observer only reacts to the next change.
        letterView.setSections(mApps.getSectionNames().toArray());
    }

    public void updateBackgroundPadding(Rect padding) {
        // Read when the empty-search row binds, where it becomes that row's padding.
        mBackgroundPadding.set(padding);
    }

    public void setSuggestAppsList(LinearLayout suggestAppsList) {
        mSuggestAppsList = suggestAppsList;
        updateSuggestApps();
    }

    public void setSuggestAppWidth(int width) {
        mSuggestAppWidth = width;
        updateSuggestApps();
    }

    public int getWorkAppSize() {
        return mApps.getApps().size();
    }

    /**
     * Height of a row of icons: the icon, its text and their paddings.
     */
    public int getAppIconHeight() {
        return mLauncher.getResources().getDimensionPixelSize(R.dimen.all_apps_icon_height);
    }

    private int getTitleCount() {
        // 0 or 1. The title is hidden when it is null or empty, and under any filter, so search
        // results start at position 0.
        return mTitle == null || mTitle.isEmpty() || mApps.hasFilter() ? 0 : 1;
    }

    private AlphabeticalAppsList.AdapterItem getAppItem(int position) {
        // Removes the title offset. Callers must pass an icon position, because the title's
        // position 0 would index -1.
        return mApps.getAdapterItems().get(position - getTitleCount());
    }

    /**
     * The app shown at the adapter position, or null for the title and empty-search rows.
     */
    public AlphabeticalAppsList.AdapterItem getAppItemAt(int position) {
        // Bounds and type are checked first, so stray positions give null rather than an
        // exception.
        return position >= 0 && position < getItemCount() && getItemViewType(position) == VIEW_TYPE_ICON
                ? getAppItem(position) : null;
    }

    /**
     * The adapter position of the app at the given index of the list's cells.
     */
    public int getItemPositionOfApp(int appIndex) {
        // Inverse of getAppItem's offset: with a title shown, app index 0 is position 1.
        return appIndex + getTitleCount();
    }

    @Override
    public int getItemCount() {
        // Exactly one row for an empty search, whatever the title.
        return mApps.hasNoFilteredResults() ? 1 : getTitleCount() + mApps.getAdapterItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first so that the single empty row is never read as a title.
        if (mApps.hasNoFilteredResults()) {
            return VIEW_TYPE_EMPTY_SEARCH;
        }
        return position < getTitleCount() ? VIEW_TYPE_TITLE : VIEW_TYPE_ICON;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ICON) {
            return new ViewHolder(createIcon(parent));
        }
        return new ViewHolder(mLayoutInflater.inflate(viewType == VIEW_TYPE_TITLE
                ? R.layout.all_apps_title : R.layout.all_apps_empty_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_ICON:
                ((BubbleTextView) holder.itemView).applyFromShortcutInfo(getAppItem(position).appInfo);
                ((BubbleTextView) holder.itemView).setInfo(getAppItem(position).appInfo);
                break;
            case VIEW_TYPE_TITLE:
                ((TextView) holder.itemView).setText(mTitle);
                break;
            default:
                // Padded by the background padding so that the message sits inside the content
                // area.
                holder.itemView.setPadding(mBackgroundPadding.left, mBackgroundPadding.top,
                        mBackgroundPadding.right, mBackgroundPadding.bottom);
                ((TextView) holder.itemView).setText(mLauncher.getString(R.string.all_apps_no_search_results,
                        mLastSearchQuery == null ? "" : mLastSearchQuery));
                break;
        }
    }

    private BubbleTextView createIcon(ViewGroup parent) {
        BubbleTextView icon = (BubbleTextView) mLayoutInflater.inflate(R.layout.all_apps_icon, parent, false);
        icon.setOnTouchListener(mTouchListener);
        icon.setOnClickListener(mIconClickListener);
        icon.setOnLongClickListener(mIconLongClickListener);
        // Direction is fixed when an icon is created, so setRtl only affects icons inflated later.
        icon.setLayoutDirection(mIsRtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        return icon;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Attachment is another point where the row is refreshed, after any width or container set
        // earlier.
        updateSuggestApps();
    }

    /**
     * Fills the suggestion row with the most recently installed or updated apps, one row wide.
     */
    private void updateSuggestApps() {
        // Nothing is shown until a container is given.
        if (mSuggestAppsList == null) {
            return;
        }
        // Cleared first, so repeated refreshes rebuild the row instead of adding to it.
        mSuggestAppsList.removeAllViews();
        PackageManager packageManager = mLauncher.getPackageManager();
        // Sorted on a copy so that the list's A-Z order, which getApps exposes directly, is left
        // unchanged.
        List<ShortcutInfo> apps = new ArrayList<>(mApps.getApps());
        // Newest first. List.sort is stable, so apps with equal times keep their A-Z order, and
        // apps whose time is unknown (0) go last.
        apps.sort(Comparator.comparingLong((ShortcutInfo app) -> lastUpdateTime(packageManager, app)).reversed());
        // Without a set width, each suggestion is one icon size wide.
        int width = mSuggestAppWidth > 0 ? mSuggestAppWidth
                : (int) CellNumCalculator.getInstance(mLauncher).getIconSize(true);
        // At most one row: 3 apps with 5 per row give 3 icons, and 8 apps give 5.
        for (int i = 0; i < apps.size() && i < mNumAppsPerRow; i++) {
            // Made through createIcon, so suggestions get the same touch, click and long-click
            // listeners as grid icons.
            BubbleTextView icon = createIcon(mSuggestAppsList);
            icon.applyFromShortcutInfo(apps.get(i));
            mSuggestAppsList.addView(icon, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private static long lastUpdateTime(PackageManager packageManager, ShortcutInfo app) {
        String packageName = app.getInfoPackageName();
        try {
            // An empty package name counts as time 0 without asking the package manager.
            return packageName.isEmpty() ? 0L : packageManager.getPackageInfo(packageName, 0).lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            // A package the system does not know also counts as 0.
            return 0L;
        }
    }
}
