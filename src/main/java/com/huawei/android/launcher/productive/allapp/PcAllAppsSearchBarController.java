package com.huawei.android.launcher.productive.allapp;

import com.huawei.launcher.iconloader.util.ComponentKey;

import java.util.List;

/**
 * This is an abstract class for classes which controlled the search bar UI and logic.
 */
public abstract class PcAllAppsSearchBarController {
    protected PcAlphabeticalAppsList mApps;
    protected Callbacks mCallbacks;

    /**
     * Initializes the search bar controller with the callbacks.
     */
    public final void initialize(PcAlphabeticalAppsList apps, Callbacks callbacks) {
        mApps = apps;
        mCallbacks = callbacks;
        onInitialize();
    }

    /**
     * Sets the focus on the search bar. Setting the focus to true will show the IME, while setting
     * it to false will hide it.
     */
    public abstract void focusSearchField(boolean focus);

    /**
     * Returns whether the search bar is focused.
     */
    public abstract boolean isSearchFieldFocused();

    /**
     * Initializes the search bar controller.
     */
    protected abstract void onInitialize();

    /**
     * Callbacks made from the search bar controller to the hosting container.
     */
    public interface Callbacks {

        /**
         * Clears all existing search results
         */
        void clearSearchResult();

        /**
         * Called when search results are updated/bound.
         *
         * @param apps a list of apps matching the search
         */
        void onSearchResult(String query, List<ComponentKey> apps);
    }
}
