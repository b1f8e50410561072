/*
 * Connects the drawer's search bar to the app list. onInitialize registers this controller as the
 * bar's query listener, so it must run before any query can arrive. Each text change filters mApps
 * with DefaultAppSearchAlgorithm and passes the matching component keys to mCb, and empty text
 * makes mCb clear the result. focusSearchField and isSearchFieldFocused read the same search view
 * from the container on every call.
 */
package com.huawei.android.launcher.drawer;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the drawer's apps as the query in its search bar changes: the matching apps are shown
 * in A-Z order; an empty query shows all apps again.
 */
public class DefaultAppSearchController extends AllAppsSearchBarController
        implements SearchView.OnQueryTextListener {
    private final Context mContext;
    private final AllAppsContainerView mContainerView;
    private final AllAppsRecyclerView mAppsRecyclerView;

    public DefaultAppSearchController(Context context, AllAppsContainerView containerView,
            AllAppsRecyclerView appsRecyclerView) {
        mContext = context;
        mContainerView = containerView;
        mAppsRecyclerView = appsRecyclerView;
    }

    @Override
    protected void onInitialize() {
        // With no search bar, no listener is set, so this controller never hears a query.
        SearchView searchView = mContainerView.getSearchBarView();
        if (searchView != null) {
            searchView.setOnQueryTextListener(this);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Without this branch, empty text would report an empty result list instead of restoring
        // the full list, since matches returns false for an empty query.
        if (TextUtils.isEmpty(query)) {
            mCb.clearSearchResult();
            return true;
        }
        // Results keep the order of mApps.getApps(). The raw query goes to matches, which trims it
        // itself, so " ma" and "ma" match the same apps.
        List<ComponentKey> results = new ArrayList<>();
        for (ShortcutInfo app : mApps.getApps()) {
            ComponentName component = app.getTargetComponent();
            // Apps without a target component are skipped, because a ComponentKey is built from
            // the component.
            if (component != null && DefaultAppSearchAlgorithm.matches(app, query)) {
                // The key pairs the component with the app's user, so the same app in the personal
                // and work profiles gives two keys.
                results.add(new ComponentKey(component, app.getUser().getUser()));
            }
        }
        mCb.onSearchResult(query, results);
        return true;
    }

    /**
     * Submitting only hides the keyboard: the results are already shown.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        mContext.getSystemService(InputMethodManager.class).hideSoftInputFromWindow(
                mAppsRecyclerView.getWindowToken(), 0);
        return true;
    }

    /**
     * @param isAutofill the user started typing outside the field, so the keyboard opens with it
     */
    @Override
    public void focusSearchField(boolean isAutofill) {
        SearchView searchView = mContainerView.getSearchBarView();
        if (searchView == null) {
            return;
        }
        // Making the view focusable and expanding it must come before requestFocus, or the focus
        // request has nothing to land on.
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.requestFocus();
        if (isAutofill) {
            // findFocus gives the focused descendant (the inner text field) rather than the
            // SearchView itself, and the keyboard attaches to that field.
            mContext.getSystemService(InputMethodManager.class).showSoftInput(searchView.findFocus(), 0);
        }
    }

    @Override
    public boolean isSearchFieldFocused() {
        SearchView searchView = mContainerView.getSearchBarView();
        // hasFocus is also true when a child of the view, such as its text field, holds focus.
        return searchView != null && searchView.hasFocus();
    }
}
