/*
 * Base for the all-apps search bar. A caller passes the app list and result callbacks to
 * initialize, which stores them before calling the subclass hook.
 */
package com.huawei.android.launcher.drawer;

import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.List;

public abstract class AllAppsSearchBarController {
    protected AlphabeticalAppsList mApps;
    protected Callbacks mCb;

    public abstract void focusSearchField(boolean isAutofill);

    public abstract boolean isSearchFieldFocused();

    protected abstract void onInitialize();

    /**
     * Receives search outcomes, either a cleared state or a query with its matching component
     * keys.
     */
    public interface Callbacks {
        void clearSearchResult();

        void onSearchResult(String query, List<ComponentKey> list);
    }

    public final void initialize(AlphabeticalAppsList apps, Callbacks callbacks) {
        this.mApps = apps;
        this.mCb = callbacks;
        // Runs after both fields are set, so subclasses can use them here.
        onInitialize();
    }
}
