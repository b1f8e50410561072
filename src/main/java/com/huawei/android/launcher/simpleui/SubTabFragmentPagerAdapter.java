/*
 * Keeps a SubTabWidget strip and a ViewPager in step over one list of fragments, so either control
 * can drive the other. addSubTab appends a fragment holder, tags the sub tab with it and adds the
 * tab to the widget. The pager's page callbacks move the widget's selection and scroll indicator.
 * A sub-tab selection finds its holder's index and moves the pager to that page. Pages are indexed
 * in the order their tabs were added.
 */
package com.huawei.android.launcher.simpleui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.utils.Logger;

import huawei.android.widget.SubTabWidget;

import java.util.ArrayList;
import java.util.List;

public class SubTabFragmentPagerAdapter extends FragmentPagerAdapter implements SubTabWidget.SubTabListener,
        ViewPager.OnPageChangeListener {
    /**
     * Holders in insertion order; a holder's index here is both its page position and its tab
     * position.
     */
    private final List<SubTabInfo> mSubTabs = new ArrayList<SubTabInfo>(1);

    private final SubTabWidget mSubTabWidget;

    private final ViewPager mViewPager;
    /**
     * Fetched at construction from the active application; it may be null, which hideSoftInput
     * checks.
     */
    private InputMethodManager mInputMethodManager = LauncherApplication.getActiveInstance().getSystemService(
            InputMethodManager.class);

    /**
     * The adapter and listener are installed on the pager here, so page callbacks reach this
     * object from the start.
     */
    public SubTabFragmentPagerAdapter(Activity activity, ViewPager pager, SubTabWidget widget) {
        super(activity.getFragmentManager());
        mSubTabWidget = widget;
        mViewPager = pager;
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
    }

    public void addSubTab(SubTabWidget.SubTab subTab, Fragment fragment, Bundle args, boolean isChecked) {
        if ((subTab == null) || (fragment == null)) {
            Logger.warn("SubTabFragmentPagerAdapter", "addSubTab. Null param.");
            return;
        }

        // Arguments are set only on a fragment that is not yet added, since a fragment already in
        // place rejects new arguments.
        if ((args != null) && !fragment.isAdded()) {
            fragment.setArguments(args);
        }

        // The holder becomes the tag that lets onSubTabSelected map the tab back to its page
        // index.
        SubTabInfo td = new SubTabInfo(fragment, args);
        subTab.setTag(td);
        subTab.setSubTabListener(this);
        mSubTabs.add(td);
        mSubTabWidget.addSubTab(subTab, isChecked);
        // Notifying after the add keeps the pager's view of getCount in step with the new list
        // size.
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Out-of-range positions are logged and give null instead of throwing.
        if ((position < mSubTabs.size()) && (position >= 0)) {
            return mSubTabs.get(position).fragment;
        }
        Logger.err("SubTabFragmentPagerAdapter", "getItem : position[" + position + "] is index crossing.");
        return null;
    }

    @Override
    public int getCount() {
        return mSubTabs.size();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a swipe settles on an AddAppSubtabViewPager, the soft keyboard is hidden.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            if (mViewPager instanceof AddAppSubtabViewPager) {
                hideSoftInput();
            }
        }
    }

    private void hideSoftInput() {
        if (mInputMethodManager != null && mViewPager != null) {
            mInputMethodManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwards the scroll fraction so the widget's indicator follows the swipe.
        mSubTabWidget.setSubTabScrollingOffsets(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        mSubTabWidget.setSubTabSelected(position);
    }

    @Override
    public void onSubTabSelected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
        // Holders are matched by identity, and a tab whose tag is not a SubTabInfo is ignored.
        if ((subTab != null) && (subTab.getTag() instanceof SubTabInfo)) {
            SubTabInfo subTabInfo = (SubTabInfo)subTab.getTag();
            for (int i = 0, size = mSubTabs.size(); i < size; i++) {
                if (mSubTabs.get(i) == subTabInfo) {
                    mViewPager.setCurrentItem(i);
                }
            }
        }
    }

    @Override
    public void onSubTabReselected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
    }

    @Override
    public void onSubTabUnselected(SubTabWidget.SubTab subTab, FragmentTransaction ft) {
    }

    /**
     * Holds the fragment shown for one sub tab.
     */
    static final class SubTabInfo {
        private Fragment fragment;

        SubTabInfo(Fragment _fragment, Bundle args) {
            fragment = _fragment;
        }
    }
}
