/*
 * An Activity that lets the user pick an app and returns that app's shortcut intent to the caller.
 * Without the SubTabWidget it shows a two-button layout over AddAppViewPager and reuses a root
 * view kept in AddApplicationViewCache across launches; with the widget it builds a
 * SubTabFragmentPagerAdapter with two fragment tabs. A tap on a view tagged with app info sets
 * RESULT_OK with that app's intent. Back and the menu return RESULT_CANCELED, and the activity
 * also finishes whenever it stops. The selected tab name is saved and restored under a bundle key.
 */
package com.huawei.android.launcher.simpleui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;

import huawei.android.widget.SubTabWidget;

public class AddApplication extends Activity implements View.OnClickListener {
    private ActionBar mActionBar;

    private AddAppViewPager mAddAppViewPager;

    private Button mBtnAllApps;
    private Button mBtnDownloadApps;

    private String mCurrentType;

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu item, not only up, is handled like back: the result is canceled and the
        // activity finishes.
        super.onBackPressed();
        this.setResult(RESULT_CANCELED);
        finish();
        return true;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActionBar = getActionBar();
        if (mActionBar != null) {
        mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The cached-view path runs only when the sub-tab widget is missing; the sub-tab path
        // inflates its layout fresh each time.
        if (!SimpleUILauncher.isHasHwSubtabWidget(this)) {
            initWhenNoSubTabWidget(savedInstanceState);
        } else {
            setContentView(R.layout.add_app_subtab);

            final AddAppSubtabViewPager addAppSubtabViewPager =
                    (AddAppSubtabViewPager) findViewById(R.id.view_pager_subtab);
            final SubTabWidget tabWidget = (SubTabWidget) findViewById(R.id.subTab_layout);
            final SubTabFragmentPagerAdapter pagerAdapter = new SubTabFragmentPagerAdapter(this,
                    addAppSubtabViewPager, tabWidget);

            SubTabWidget.SubTab allAppsTab = tabWidget.newSubTab(
                    getString(R.string.simple_add_app_all_apps));
            allAppsTab.setSubTabId(R.id.simple_all_apps_subtab);
            pagerAdapter.addSubTab(allAppsTab, new AllAppViewFragment(), null, true);

            SubTabWidget.SubTab downloadAppsTab = tabWidget.newSubTab(
                    getString(R.string.download_apps));
            downloadAppsTab.setSubTabId(R.id.download_apps_subtab);
            pagerAdapter.addSubTab(downloadAppsTab, new DownLoadViewFragment(), null, false);
        }
        ViewUtils.adjustLightStyle(getWindow());
    }

    private void initWhenNoSubTabWidget(Bundle savedInstanceState) {
        View rootView;
        boolean isCached = false;
        final AddApplicationViewCache addApplicationViewCache = AddApplicationViewCache.getInstance();
        // The cached root view outlives this activity, so it may still be attached to an earlier
        // activity's window.
        rootView = addApplicationViewCache.getAllAppsView();
        if (rootView == null) {
            Logger.info("AddApplication", "onCreate use inflate layout");
            final LayoutInflater inflater = getLayoutInflater();
            rootView = inflater.inflate(R.layout.add_app, null);
            AddApplicationViewCache.getInstance().setAllAppsView(rootView);
            isCached = false;
        } else {
            Logger.info("AddApplication", "onCreate use cached layout");
            isCached = true;
        }

        // A reused view must be removed from its old parent before setContentView, because a view
        // can have only one parent.
        final ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootView);
        }
        rootView.setVisibility(View.VISIBLE);
        setContentView(rootView);

        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mAddAppViewPager = (AddAppViewPager) rootView.findViewById(R.id.view_pager);
        // A reused pager was inflated under an earlier activity, so its children are pointed at
        // this one, recent apps are refreshed and old search text is cleared.
        if (isCached) {
            mAddAppViewPager.updateChildContext(this);
            mAddAppViewPager.updateRecentView();
            mAddAppViewPager.clearSearchText();
        }

        mBtnAllApps = (Button) findViewById(R.id.all_apps);
        mBtnDownloadApps = (Button) findViewById(R.id.downloaded_apps);
        setupClickListener();

        // The all-apps page is shown first; restoreState afterward sets the stored tab name and
        // button styles without calling onTabChanged.
        String type = "all apps";
        mCurrentType = type;
        onTabChanged(mCurrentType);
        restoreState(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here closes the picker whenever it stops being visible, so it never stays
        // alive in the background.
        this.finish();
    }

    private void setupClickListener() {
        // Each button stores its tab name, restyles both buttons, then switches the pager page.
        mBtnAllApps.setOnClickListener(v -> {
            mCurrentType = "all apps";
            updateSelectedView();
            onTabChanged(mCurrentType);
        });
        mBtnDownloadApps.setOnClickListener(v -> {
            mCurrentType = "download apps";
            updateSelectedView();
            onTabChanged(mCurrentType);
        });
    }

    private void updateSelectedView() {
        // Exactly one button gets the selected background with white text; any type other than
        // "all apps" selects the download button.
        if ("all apps".equals(mCurrentType)) {
            mBtnAllApps.setBackgroundResource(R.drawable.sub_tab_selected_left);
            mBtnAllApps.setTextColor(Color.WHITE);
            mBtnDownloadApps.setBackgroundResource(R.drawable.subtab_style_right);
            mBtnDownloadApps.setTextColor(Color.BLACK);
        } else {
            mBtnAllApps.setBackgroundResource(R.drawable.subtab_style_left);
            mBtnAllApps.setTextColor(Color.BLACK);
            mBtnDownloadApps.setBackgroundResource(R.drawable.sub_tab_selected_right);
            mBtnDownloadApps.setTextColor(Color.WHITE);
        }
    }

    private void setCurrentType(String currentType) {
        mCurrentType = currentType;
        updateSelectedView();
    }

    private void onTabChanged(final String type) {
        mAddAppViewPager.changePage(type);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(final View v) {
        Object tag = v.getTag();
        // Only views tagged with a SimpleApplicationInfo count as a pick; taps on any other view
        // are ignored.
        if (tag instanceof SimpleApplicationInfo) {
            SimpleItemInfo info = (SimpleItemInfo) tag;

            Intent intent = new Intent();
            // The chosen app's intent goes back to the caller under EXTRA_SHORTCUT_INTENT.
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, info.intent);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that restoreState reads; in the sub-tab path mCurrentType is
        // never set, so null is stored.
        outState.putString("SimpleFolder_customize_currentTab", mCurrentType);
        super.onSaveInstanceState(outState);
    }

    private void restoreState(Bundle bundle) {
        if (bundle == null) {
            setCurrentType("all apps");
            return;
        }
        // A missing key gives null, which falls back to "all apps" just as a missing bundle does.
        mCurrentType = bundle.getString("SimpleFolder_customize_currentTab", null);
        if (mCurrentType == null) {
            setCurrentType("all apps");
        } else {
            setCurrentType(mCurrentType);
        }
    }
}
