/*
 * Shows two grids for picking an app: recommended apps and all apps, both copied from the power
 * save model. While a query is typed, a search-result grid replaces both. Tapping an app finishes
 * the activity with RESULT_OK and returns that app's launch intent together with the
 * "click_position" extra the caller sent. A local REFRESH_ADD_UI broadcast reloads both lists
 * while the activity is alive. mIsInAddUi, set at the end of onCreate and cleared in onDestroy,
 * guards that reload. Each grid's width is the column count times a dpi-scaled cell width.
 */
package com.huawei.android.launcher.powersavemode;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.compat.AccessibilityManagerCompat;
import com.huawei.android.launcher.compat.DeviceProfileCompat;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Lets the user pick an installed app to add to the power save home screen.
 */
public class PowerSaveModeAdd extends Activity
    implements View.OnClickListener, SearchView.OnQueryTextListener {
    /**
     * Action of the local broadcast that makes an open instance reload its lists. The receiver is
     * registered in onCreate and unregistered in onDestroy.
     */
    public static final String REFRESH_ADD_UI
        = "com.huawei.android.launcher.powersavemode.REFRESH_ADD_UI";

    private static final String TAG = "PowerSaveModeAdd";

    private PowerSaveAddGridView mRecommendationsAppGridView;

    private PowerSaveAddGridView mAllAppsGridView;

    private PowerSaveAddGridView mSearchResultGridView;

    private TextView mRecommendationsTextView;

    private TextView mAllTextView;

    private AppsAdapter mSearchResultAppsAdapter;

    private AppsAdapter mRecommendationsAppsAdapter;

    private AppsAdapter mAllAppsAdapter;

    private ActionBar mActionBar;

    private LauncherApplication mLauncherApp;

    private TextView mEmptyResultText;

    private Context mContext;

    private SearchView mSearchView;

    private int mCellWidth;

    /**
     * True from the end of onCreate until onDestroy. refreshUi returns early while it is false, so
     * a refresh broadcast that arrives before setUpViews has created the views is ignored.
     */
    private boolean mIsInAddUi = false;

    private ScrollView mScrollView;

    /**
     * Replaced by the list the model returns on each non-empty query; it is not refilled in place.
     */
    private List<PowerSaveItemInfo> mSearchResultApps = new ArrayList<>(8);

    /**
     * Backs mAllAppsAdapter directly, so the clear-and-refill in setContentApps changes what that
     * grid shows. The copy-on-write list lets an iteration continue over a snapshot while the list
     * is modified.
     */
    private List<PowerSaveItemInfo> mAllAppsList = new CopyOnWriteArrayList<>();

    /**
     * Backs mRecommendationsAppsAdapter the same way, so it must be refilled in place, not
     * reassigned.
     */
    private List<PowerSaveItemInfo> mRecommendationsAppsList = new ArrayList<>(8);
    private BroadcastReceiver mLocalIntentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // Only the REFRESH_ADD_UI action triggers a reload; a null intent, a null action
                // or any other action is ignored.
                if (data != null && data.getAction() != null && data.getAction()
                    .equals(PowerSaveModeAdd.REFRESH_ADD_UI)) {
                    Logger.info(TAG,
                        "mLocalIntentReceiver onReceive:com.huawei.android.launcher.powersavemode.REFRESH_ADD_UI");
                    PowerSaveModeAdd.this.refreshUi();
                }
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceProfileCompat.getInstance().setDisplaySideModeAlways(getWindow().getAttributes());
        mActionBar = getActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.power_add_app);
        mActionBar.setTitle(R.string.add_apps);
        mContext = this;
        // The order matters: init computes mCellWidth before setUpViews uses it in
        // updateLayoutHeight. setContentApps fills the lists before the adapters and header
        // visibility are built from them.
        registerLocalReceiver();
        init(mContext);
        setContentApps();
        setUpViews();
        mIsInAddUi = true;
        actionBarRequestFocus();
    }

    private void registerLocalReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(REFRESH_ADD_UI);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        if (localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(mLocalIntentReceiver, filter);
            Logger.info(TAG, "registerLocalReceiver.");
        }
    }

    private void unregisterLocalReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(mLocalIntentReceiver);
            Logger.info(TAG, "unregisterLocalReceiver.");
        }
    }

    private void actionBarRequestFocus() {
        // Only when accessibility is enabled, the content view is made focusable in touch mode and
        // takes focus.
        if (AccessibilityManagerCompat.isAccessibilityEnabled(this)) {
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView == null) {
                return;
            }
            contentView.setFocusableInTouchMode(true);
            contentView.requestFocusFromTouch();
        }
    }

    /**
     * Clears and refills the existing list objects instead of replacing them, because the adapters
     * built in setUpViews hold these references. notifyDataSetChanged in refreshUi then shows the
     * new data.
     */
    private void setContentApps() {
        mAllAppsList.clear();
        mAllAppsList.addAll(PowerSaveLauncherModel.getUnmodifiableSortedAllAppList());

        mRecommendationsAppsList.clear();
        mRecommendationsAppsList.addAll(PowerSaveLauncherModel.getRecommendationsAppList());
    }

    private void init(Context context) {
        FoldDeviceManager.updateDisplayMode(context);
        mLauncherApp = LauncherApplication.getActiveInstance();
        // The device-specific cell-width dimension in pixels is multiplied by the dpi scale and
        // truncated. For example, 80 px × 1.25 gives 100.
        mCellWidth = (int) (context.getResources()
            .getDimensionPixelSize(DeviceResourceManager.getDeviceResource(context)
                .getCellWidthResIdForPowerSaveModeAddView())
            * MoreDpiAdapter.getInstance().getSrctoRealDpiScale());
    }

    private void setUpViews() {
        mScrollView = findViewById(R.id.all_apps_scroll_view);

        mSearchView = findViewById(R.id.power_action_bar_search_view);
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setOnQueryTextListener(this);

        mRecommendationsTextView = findViewById(R.id.recommendations_apps_text);
        mAllTextView = findViewById(R.id.all_apps_text);

        mRecommendationsAppGridView = findViewById(R.id.recommendations_grid);
        mRecommendationsAppsAdapter = new AppsAdapter(this, mRecommendationsAppsList);
        mRecommendationsAppGridView.setAdapter(mRecommendationsAppsAdapter);

        mAllAppsGridView = findViewById(R.id.all_grid);
        // The side margins are applied only when the grid sits in a LinearLayout. The padding is
        // scaled the same way as mCellWidth.
        if (mAllAppsGridView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams mAllAppsGridViewParams = (LinearLayout.LayoutParams)mAllAppsGridView.getLayoutParams();
            int gridViewPadding = (int) (mContext.getResources()
                .getDimensionPixelSize(R.dimen.add_app_grid_padding)
                * MoreDpiAdapter.getInstance().getSrctoRealDpiScale());
            mAllAppsGridViewParams.leftMargin = gridViewPadding;
            mAllAppsGridViewParams.rightMargin = gridViewPadding;
        }
        mAllAppsAdapter = new AppsAdapter(this, mAllAppsList);
        mAllAppsGridView.setAdapter(mAllAppsAdapter);

        mSearchResultGridView = findViewById(R.id.all_result_app_grid);
        // The search grid starts hidden and is shown only by refreshScreen.
        mSearchResultGridView.setVisibility(View.GONE);
        mEmptyResultText = findViewById(R.id.search_no_result);

        updateLayoutView();
        updateLayoutHeight();
    }

    private void updateLayoutView() {
        // Each section header is visible only while its list has at least one item.
        if (mRecommendationsAppsList != null && mRecommendationsAppsList.size() > 0) {
            mRecommendationsTextView.setVisibility(View.VISIBLE);
        } else {
            mRecommendationsTextView.setVisibility(View.GONE);
        }
        if (mAllAppsList != null && mAllAppsList.size() > 0) {
            mAllTextView.setVisibility(View.VISIBLE);
        } else {
            mAllTextView.setVisibility(View.GONE);
        }
    }

    private void updateLayoutHeight() {
        // Both grids must have LinearLayout parameters for this cast. Each grid's width is the
        // column count times mCellWidth, for example 4 × 100 = 400 px. The scroll view is then
        // reset to the top.
        LinearLayout.LayoutParams params =
            (LinearLayout.LayoutParams) mRecommendationsAppGridView.getLayoutParams();
        params.width = LauncherApplication.getAddAppNumColumns() * mCellWidth;
        mRecommendationsAppGridView.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) mAllAppsGridView.getLayoutParams();
        params.width = LauncherApplication.getAddAppNumColumns() * mCellWidth;
        mAllAppsGridView.setLayoutParams(params);

        mScrollView.scrollTo(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Calls Activity's onBackPressed directly, bypassing the override in this class.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView's default behaviour; results are
        // already updated as the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        onQueryTextChanges(newText);
        // Always returns false, whatever onQueryTextChanges returns.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mIsInAddUi = false;
        unregisterLocalReceiver();
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        // Clicks on views whose tag is not a PowerSaveItemInfo are ignored.
        if (tag instanceof PowerSaveItemInfo) {
            PowerSaveItemInfo powerSaveAppInfo = (PowerSaveItemInfo) tag;
            Intent intent = getIntent();
            if (intent == null) {
                Logger.err(TAG, "onClick: the intent from the last activity is null");
                return;
            }
            // The caller must send "click_position". If it is missing, the value is -1 and the
            // method returns without setting a result, so the activity stays open.
            int clickPosition = IntentUtils.getIntentIntExtra(intent, "click_position", -1);
            if (clickPosition == -1) {
                Logger.err(TAG, "onClick: the click position is illegal");
                return;
            }
            Intent intentExtra = new Intent();
            // The result carries the app's launch intent under EXTRA_SHORTCUT_INTENT and sends the
            // caller's position back unchanged.
            intentExtra.putExtra(Intent.EXTRA_SHORTCUT_INTENT, powerSaveAppInfo.mIntent);
            intentExtra.putExtra("click_position", clickPosition);
            setResult(RESULT_OK, intentExtra);
            Logger.info(TAG, "app added to main page: " + powerSaveAppInfo.toString());
            finish();
        }
    }

    /**
     * Handles four cases. A null query does nothing. An empty query restores the default grids. A
     * query with matches shows only the search grid. A query with no matches shows only the
     * no-result text.
     */
    private boolean onQueryTextChanges(String query) {
        if (query == null) {
            return true;
        }
        if (TextUtils.isEmpty(query) || "".equals(query)) {
            if (mSearchResultApps != null) {
                mSearchResultApps.clear();
            }
            mRecommendationsAppGridView.setVisibility(View.VISIBLE);
            mAllAppsGridView.setVisibility(View.VISIBLE);
            // Header visibility is worked out again from the list sizes instead of both headers
            // being shown, so an empty section keeps its header hidden.
            updateLayoutView();
            mSearchResultGridView.setVisibility(View.GONE);
            mEmptyResultText.setVisibility(View.GONE);
        } else {
            if (mSearchResultApps != null) {
                mSearchResultApps.clear();
            }
            mSearchResultApps =
                PowerSaveLauncherModel.getAllAppListMatchTitle(query.toLowerCase(Locale.getDefault()));
            if (mSearchResultApps.size() > 0) {
                refreshScreen();
            } else {
                mRecommendationsAppGridView.setVisibility(View.GONE);
                mAllAppsGridView.setVisibility(View.GONE);
                mRecommendationsTextView.setVisibility(View.GONE);
                mAllTextView.setVisibility(View.GONE);
                mSearchResultGridView.setVisibility(View.GONE);
                mEmptyResultText.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Hides the default grids, their headers and the no-result text. It builds a new adapter each
     * time because mSearchResultApps is a new list object per query. The width rule matches the
     * other grids.
     */
    private void refreshScreen() {
        mEmptyResultText.setVisibility(View.GONE);
        mRecommendationsAppGridView.setVisibility(View.GONE);
        mAllAppsGridView.setVisibility(View.GONE);
        mRecommendationsTextView.setVisibility(View.GONE);
        mAllTextView.setVisibility(View.GONE);
        mSearchResultGridView.setVisibility(View.VISIBLE);

        mSearchResultAppsAdapter = new AppsAdapter(mContext, mSearchResultApps);
        mSearchResultGridView.setAdapter(mSearchResultAppsAdapter);
        LinearLayout.LayoutParams paramsSearch =
            (LinearLayout.LayoutParams) mSearchResultGridView.getLayoutParams();
        paramsSearch.width = LauncherApplication.getAddAppNumColumns() * mCellWidth;
        mSearchResultGridView.setLayoutParams(paramsSearch);
    }

    private void refreshUi() {
        if (!mIsInAddUi) {
            return;
        }
        setContentApps();
        // While a query is present, the header visibility set by the search is kept. The search
        // results themselves are not recomputed here.
        if (TextUtils.isEmpty(mSearchView.getQuery())) {
            updateLayoutView();
        }
        updateLayoutHeight();
        if (mAllAppsAdapter != null) {
            mAllAppsAdapter.notifyDataSetChanged();
        }
        if (mRecommendationsAppsAdapter != null) {
            mRecommendationsAppsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter showing the apps that can be added.
     */
    public class AppsAdapter extends ArrayAdapter<PowerSaveItemInfo> {
        private final LayoutInflater mInflater;

        AppsAdapter(Context context, List<PowerSaveItemInfo> apps) {
            // Resource id 0 is never inflated by ArrayAdapter, because getView is overridden. The
            // adapter wraps the given list, so changes to that list show after a notify.
            super(context, 0, apps);
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Sets the view properties
         *
         * @return View
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // New views are inflated and sized once. Recycled views keep the width they were
            // given.
            if (view == null) {
                view = mInflater.inflate(R.layout.power_save_add_activity_application, parent, false);
                updateWidth(view);
            }
            // getItem can throw when the position is past the end of the list, for example after a
            // refresh shrank it. The exception is logged, and the view keeps whatever it last
            // showed.
            try {
                if (mLauncherApp.getPowerSaveIconCache() != null) {
                    PowerSaveItemInfo info = getItem(position);
                    ((PowerSaveBubbleTextView) view).applyFolderIconFromBubbleTextView(info,
                        mLauncherApp.getPowerSaveIconCache());
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.info(TAG, "getview IndexOutOfBoundsException");
            }

            // The cast relies on the adapter's context being this activity. All three adapters are
            // created with this activity as their context.
            view.setOnClickListener((PowerSaveModeAdd) mContext);
            return view;
        }

        private void updateWidth(View view) {
            if (view == null) {
                return;
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params instanceof AbsListView.LayoutParams) {
                AbsListView.LayoutParams powerSaveAddAppLayoutParams = (AbsListView.LayoutParams) params;
                // Uses the same dimension resource as mCellWidth but without the dpi scale factor.
                powerSaveAddAppLayoutParams.width = mContext.getResources()
                    .getDimensionPixelSize(DeviceResourceManager.getDeviceResource(mContext)
                        .getCellWidthResIdForPowerSaveModeAddView());
                view.setLayoutParams(powerSaveAddAppLayoutParams);
            }
        }
    }

}
