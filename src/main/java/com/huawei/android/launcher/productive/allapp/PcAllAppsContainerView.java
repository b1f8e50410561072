package com.huawei.android.launcher.productive.allapp;

import android.content.ComponentName;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcInvariantDeviceProfile;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app list of the PC desktop: a search field over the apps, laid out in pages of the
 * desktop's grid, with the page dots under them. Typing in the field shows only the apps whose
 * title holds the text, in A-Z order, over the desktop's pages; clearing it (or leaving the
 * search) hides the list again.
 */
public class PcAllAppsContainerView extends LinearLayout implements SearchView.OnQueryTextListener {
    private final SearchView mSearchView;

    private final PcAllAppsRecyclerView mRecyclerView;

    private final PcAdapterHolder mHolder;

    private final PagerGridPageIndicator mIndicator;

    /** What the search of the list shows: its field. */
    public interface SearchUiManager {
        SearchView getEditTextView();
    }

    public PcAllAppsContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(context);
        mSearchView = new SearchView(context);
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setQueryHint(context.getString(R.string.pc_search_hint));
        mSearchView.setOnQueryTextListener(this);
        addView(mSearchView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mRecyclerView = new PcAllAppsRecyclerView(context, null);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        PagerGridPageIndicator indicator = new PagerGridPageIndicator(context, null);
        mIndicator = indicator;
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        PcInvariantDeviceProfile profile = PcInvariantDeviceProfile.INSTANCE.get(context);
        PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(profile.getNumRows(),
                profile.getNumColumns());
        layoutManager.setPageListener(indicator);
        indicator.setLayoutManager(layoutManager);
        mRecyclerView.setLayoutManager(layoutManager);
        mHolder = new PcAdapterHolder(launcher, this, false, false);
        mHolder.setup(mRecyclerView);
        showList(false);
    }

    /**
     * The list and its dots show while a search has found its apps, in place of the desktop's pages
     * (hidden, so a tap on the list does not put the desktop away); the desktop shows else.
     */
    private void showList(boolean isShown) {
        mRecyclerView.setVisibility(isShown ? VISIBLE : GONE);
        mIndicator.setVisibility(isShown ? VISIBLE : GONE);
        setBackgroundColor(isShown ? 0xF0202020 : 0);
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(getContext());
        if (launcher != null && launcher.getWorkspace() != null) {
            launcher.getWorkspace().setVisibility(isShown ? INVISIBLE : VISIBLE);
        }
    }

    public SearchView getSearchBarView() {
        return mSearchView;
    }

    public SearchUiManager getSearchUiManager() {
        return () -> mSearchView;
    }

    /** Whether the list shows the result of a search. */
    public boolean isSearchingState() {
        return mHolder.mAppsList.hasFilter();
    }

    /**
     * Leaves the search: the field is cleared and all apps show again.
     *
     * @param isAnimate whether the list scrolls back to its start with an animation
     */
    public void exitSearching(boolean isAnimate) {
        mSearchView.setQuery("", false);
        mSearchView.clearFocus();
        mHolder.mAppsList.setOrderedFilter(null);
        showList(false);
        if (isAnimate) {
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            mRecyclerView.scrollToPosition(0);
        }
    }

    /** The title of a package's apps changed: the list takes the apps again. */
    public void updateTitle(String packageName) {
        mHolder.mAppsList.onAppsUpdated();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText == null || newText.trim().isEmpty()) {
            mHolder.mAppsList.setOrderedFilter(null);
        } else {
            String query = newText.trim().toLowerCase(Locale.getDefault());
            List<ComponentKey> found = new ArrayList<>();
            for (ShortcutInfo app : mHolder.mAppsList.getApps()) {
                ComponentName component = app.getTargetComponent();
                CharSequence title = app.getTitle();
                if (component != null && app.getUser() != null && title != null
                        && title.toString().toLowerCase(Locale.getDefault()).contains(query)) {
                    found.add(new ComponentKey(component, app.getUser().getUser()));
                }
            }
            mHolder.mAppsList.setOrderedFilter(found);
        }
        showList(mHolder.mAppsList.hasFilter());
        mRecyclerView.onSearchResultsChanged();
        return true;
    }
}
