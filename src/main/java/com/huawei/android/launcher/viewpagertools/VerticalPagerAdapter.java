/*
 * Defines an adapter for a vertical pager that mirrors the pager adapter contract. Each ViewGroup
 * overload casts its container to View and calls the matching View overload, so a subclass only
 * has to implement the View forms and the abstract methods. The update and primary-item hooks and
 * restoreState only log, and saveState keeps nothing. Data-set observers live in one shared
 * observable, which only classes in this package can reach.
 */
package com.huawei.android.launcher.viewpagertools;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.utils.Logger;

/**
 * VerticalCellLayout PagerAdapter
 *
 */
public abstract class VerticalPagerAdapter {
    /**
     * Holds every observer added through the package-private register and unregister methods at
     * the end of the class.
     */
    private DataSetObservable mObservable = new DataSetObservable();

    /**
     * The five ViewGroup overloads from here on do nothing but cast and forward, so overriding the
     * View overload is enough to change either path.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public void startUpdate(View container) {
        Logger.verbose("startUpdate");
    }

    /**
     * The returned object is the page's key; isViewFromObject must later match it back to the view
     * created here.
     */
    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    public void setPrimaryItem(View container, int position, Object object) {
        Logger.verbose("setPrimaryItem");
    }

    public void finishUpdate(View container) {
        Logger.verbose("finishUpdate");
    }

    public abstract int getCount();

    /**
     * Check viewObject
     *
     * @param view Current view
     * @param object Current viewObject
     * @return True if check is successful
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Returning null means there is no adapter state for the pager to keep; restoreState therefore
     * has nothing to read.
     */
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
        Logger.verbose("restoreState");
    }

    /**
     * Gets position of item in adapter based on the object returned from
     * instantiateItem for that item. Returns -1 by default.
     */
    public int getItemPosition(Object object) {
        return -1;
    }

    /**
     * Package-private, so only pager code in this package can subscribe to data-set changes.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }
}
