/*
 * Shows the launcher's app picker as one scrolling view that holds a recently used grid, an
 * all-apps grid and a search result grid under a search box. The all-apps list is copied from
 * SimpleLauncherModel's shared other and download lists. The recent list is rebuilt from the
 * system's recent tasks. Each grid is backed by an AppsAdapter over its list and sized by hand
 * from the item count. Typing in the search box filters the all-apps list by title and swaps which
 * sections are visible. Views are looked up in onFinishInflate, so the update and search methods
 * need inflation to have finished first.
 */
package com.huawei.android.launcher.simpleui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.unlock.LauncherPackageManager;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllAppScrollView extends ScrollView {
    private static final String TAG = "AllAppScrollView ";

    private static final String SEARCH_INPUT_TEXT_ID = "search_src_text";

    /**
     * Cap on entries in the recent grid; loadRecentApps stops scanning tasks once this many
     * distinct apps are collected.
     */
    private static final int MAX_RECENT_APP_NUM = 8;

    // number of recent tasks requested from the system
    private static final int RECENT_TASKS_QUERY_NUM = 21;

    private TextView mEmptyResultText;

    private TextView mRecentTextView;

    private TextView mAllTextView;

    private GridView mSearchResultGridView;

    private GridView mRecentlyUsedGridView;

    private GridView mAllAppsGridView;

    private SearchView mSearchView;

    private AppsAdapter mRecentAppsAdapter;

    private AppsAdapter mAllAppsAdapter;

    private AppsAdapter mSearchResultAppsAdapter;

    /**
     * Backs the recent adapter directly and is cleared and refilled in place by loadRecentApps, so
     * the grid only shows the new contents after a new adapter is built.
     */
    private ArrayList<SimpleApplicationInfo> mRecentApps = new ArrayList<>();

    /**
     * Copy of the model's apps plus any added through updateAllApps; it is also the list that
     * queryTextChange searches.
     */
    private ArrayList<SimpleApplicationInfo> mAllApps = new ArrayList<>();

    /**
     * Filtered subset of mAllApps for the current query; it is emptied when the query becomes
     * empty.
     */
    private ArrayList<SimpleApplicationInfo> mSearchResultApps = new ArrayList<>();

    private LauncherApplication mLauncherApp;

    /**
     * Cell width in pixels, scaled by the DPI adapter's factor; multiplied by the column count to
     * give each grid's width.
     */
    private int mCellWidth;

    /**
     * Cell height in pixels, not scaled; multiplied by the row count to give each grid's height.
     */
    private int mCellHeight;

    private Context mContext;

    /**
     * Created in init on the constructing thread's looper; updateAllAppsViewData posts layout work
     * through it.
     */
    private Handler mHandler = null;

    /**
     * May be null if the lookup returns nothing; showIme and hideIme fetch it again before use.
     */
    private InputMethodManager mInputMethodManager;

    public AllAppScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInputMethodManager = context.getSystemService(InputMethodManager.class);
        init(context);
    }

    public AllAppScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads cell sizes and fills mAllApps before any child view exists; the views themselves are
     * looked up later in onFinishInflate.
     */
    private void init(Context context) {
        mContext = context;
        mLauncherApp = LauncherApplication.getActiveInstance();
        Resources res = context.getResources();
        mCellWidth = (int) (res.getDimensionPixelSize(R.dimen.add_app_cell_width)
                * MoreDpiAdapter.getInstance().getSrctoRealDpiScale());
        mCellHeight = res.getDimensionPixelSize(R.dimen.add_app_cell_height);
        setContentApps();
        mHandler = new Handler();
    }

    /**
     * Rebuilds mAllApps from the model's shared static lists, other apps first and then downloads,
     * reading by index rather than by iterator.
     */
    @SuppressLint("PreferForInArrayList")
    private void setContentApps() {
        mAllApps.clear();
        int sOtherSize = SimpleLauncherModel.sOtherApps.size();
        for (int index = 0; index < sOtherSize; index++) {
            try {
                SimpleApplicationInfo allAppsItem = SimpleLauncherModel.sOtherApps.get(index);
                mAllApps.add(allAppsItem);
            } catch (IndexOutOfBoundsException e) {
                Logger.warn(TAG, "setContentApps() the clearItems() in simplelunchermodel.java has been called ");
                break;
            }
        }
        int sDownloadSize = SimpleLauncherModel.sDownloadApps.size();
        for (int index = 0; index < sDownloadSize; index++) {
            try {
                SimpleApplicationInfo allAppsItem = SimpleLauncherModel.sDownloadApps.get(index);
                mAllApps.add(allAppsItem);
            } catch (IndexOutOfBoundsException e) {
                Logger.warn(TAG, "setContentApps() the clearItems() in simplelunchermodel.java has been called ");
                break;
            }
        }
        // add normal launcher to the first position
        for (SimpleApplicationInfo info : mAllApps) {
            if (info.isNormalHome) {
                mAllApps.remove(info);
                mAllApps.add(0, info);
                break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Replaces the context used for the package and activity managers, the IME lookup and the
     * click-listener cast in AppsAdapter.
     */
    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Sends each text change to queryTextChange and returns false from both callbacks, so the
     * SearchView keeps its default handling; a submit does nothing extra.
     */
    private class SearchViewQueryListener implements SearchView.OnQueryTextListener {
        @Override
        public boolean onQueryTextChange(String newText) {
            queryTextChange(newText);
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Recent apps are loaded before their adapter is built, so the first layout and the header
        // visibility already reflect them.
        loadRecentApps();
        mRecentTextView = findViewById(R.id.recent_apps_text);
        mAllTextView = findViewById(R.id.all_apps_text);
        mRecentlyUsedGridView = findViewById(R.id.recently_used);
        mRecentAppsAdapter = new AppsAdapter(getContext(), mRecentApps);
        // The adapter wraps mRecentApps itself; with notify-on-change off, later changes are shown
        // by building a new adapter in updateRecentLayout.
        mRecentAppsAdapter.setNotifyOnChange(false);
        mRecentlyUsedGridView.setAdapter(mRecentAppsAdapter);
        if (mRecentApps.size() == 0) {
            mRecentTextView.setVisibility(View.GONE);
        }
        mAllAppsGridView = findViewById(R.id.all_grid);
        // The cast requires the grid's layout params to be LinearLayout params in the inflated
        // layout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mAllAppsGridView.getLayoutParams();
        Resources res = getContext().getResources();
        int addTextPadding = (int) (res.getDimensionPixelSize(R.dimen.add_app_grid_padding)
                * MoreDpiAdapter.getInstance().getSrctoRealDpiScale());
        lp.leftMargin = addTextPadding;
        lp.rightMargin = addTextPadding;
        mAllAppsGridView.setLayoutParams(lp);
        mAllAppsAdapter = new AppsAdapter(getContext(), mAllApps);
        mAllAppsAdapter.setNotifyOnChange(false);
        mAllAppsGridView.setAdapter(mAllAppsAdapter);
        mSearchResultGridView = findViewById(R.id.all_result_app_grid);
        mSearchResultGridView.setVisibility(View.GONE);
        // Blocks children from taking focus so the search box does not grab focus and raise the
        // keyboard when the view appears; the touch listener below lifts this block.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        updateLayoutHeight();
        mSearchView = findViewById(R.id.simple_search_view);
        mSearchView.setSubmitButtonEnabled(false);
        mSearchView.setOnQueryTextListener(new SearchViewQueryListener());
        mEmptyResultText = findViewById(R.id.search_no_result);
        setId(R.id.all_apps_scroll_view);
        // Looks up the SearchView's internal text field by its framework id name; getIdentifier
        // returns 0 when the name is absent, so the listener is attached only when the id is
        // found.
        int id = getContext().getResources().getIdentifier(SEARCH_INPUT_TEXT_ID, "id", "android");
        if (id != 0) {
            AutoCompleteTextView findView = (AutoCompleteTextView) findViewById(id);
            findView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets the text field still handle the touch itself once focus
                    // is allowed and the keyboard has been requested.
                    setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
                    mSearchView.requestFocus();
                    showIme();
                    return false;
                }
            });
        }
    }

    /**
     * Sizes both grids explicitly, with height as rows for the item count times mCellHeight and
     * width as columns times mCellWidth, so each whole grid is laid out inside the ScrollView; the
     * view then scrolls back to the top.
     */
    private void updateLayoutHeight() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mRecentlyUsedGridView.getLayoutParams();
        param.height = Utilities.getValidRows(mRecentApps.size()) * mCellHeight;
        param.width = LauncherApplication.getAddAppNumColumns() * mCellWidth;
        mRecentlyUsedGridView.setLayoutParams(param);
        LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) mAllAppsGridView.getLayoutParams();
        param2.height = Utilities.getValidRows(mAllApps.size()) * mCellHeight;
        param2.width = LauncherApplication.getAddAppNumColumns() * mCellWidth;
        mAllAppsGridView.setLayoutParams(param2);
        scrollTo(0, 0);
    }

    /**
     * Refreshes recent apps from the system, then applies a single add or removal to mAllApps
     * without reloading the model.
     */
    public void updateCurrentView(SimpleApplicationInfo simpleAppInfo, boolean delete) {
        updateRecentApps();
        updateAllApps(simpleAppInfo, delete);
    }

    /**
     * Reloads mAllApps from the model at once but defers the grid resize and adapter swap by
     * posting to mHandler, so the layout work runs on the thread whose looper mHandler was created
     * with.
     */
    public void updateAllAppsViewData() {
        setContentApps();
        mHandler.post(this::updateAllAppsLayout);
    }

    public void updateRecentApps() {
        loadRecentApps();
        updateRecentLayout();
    }

    /**
     * Removal relies on equals. An add is skipped when an equal entry is already present, so
     * repeated adds do not duplicate an app, and new apps go to the end.
     */
    private void updateAllApps(SimpleApplicationInfo simpleAppInfo, boolean delete) {
        if (delete) {
            mAllApps.remove(simpleAppInfo);
        } else {
            if (!mAllApps.contains(simpleAppInfo)) {
                mAllApps.add(simpleAppInfo);
            }
        }
        updateAllAppsLayout();
    }

    /**
     * A new adapter is built over mAllApps because notify-on-change is off and the list may have
     * changed under the old one.
     */
    private void updateAllAppsLayout() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mAllAppsGridView.getLayoutParams();
        param.height = Utilities.getValidRows(mAllApps.size()) * mCellHeight;
        param.width = LauncherApplication.getAddAppNumColumns() * mCellWidth;
        mAllAppsGridView.setLayoutParams(param);
        mAllAppsAdapter = new AppsAdapter(getContext(), mAllApps);
        mAllAppsAdapter.setNotifyOnChange(false);
        mAllAppsGridView.setAdapter(mAllAppsAdapter);
        scrollTo(0, 0);
    }

    private void updateRecentLayout() {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mRecentlyUsedGridView.getLayoutParams();
        int recentRows = Utilities.getValidRows(mRecentApps.size());
        Logger.info(TAG, "recentRows = " + recentRows);
        param.height = recentRows * mCellHeight;
        param.width = LauncherApplication.getAddAppNumColumns() * mCellWidth;
        mRecentlyUsedGridView.setLayoutParams(param);
        mRecentAppsAdapter = new AppsAdapter(getContext(), mRecentApps);
        mRecentAppsAdapter.setNotifyOnChange(false);
        mRecentlyUsedGridView.setAdapter(mRecentAppsAdapter);
        // The header is hidden when there are no recent apps. Otherwise it is shown only while the
        // search result grid is missing or gone, so a refresh during a search does not bring it
        // back over the results.
        if (mRecentApps.size() == 0) {
            mRecentTextView.setVisibility(View.GONE);
        } else if (mSearchResultGridView == null || mSearchResultGridView.getVisibility() == View.GONE) {
            mRecentTextView.setVisibility(View.VISIBLE);
        }
        scrollTo(0, 0);
    }

    /**
     * Rebuilds mRecentApps from up to RECENT_TASKS_QUERY_NUM recent tasks, skipping unavailable
     * ones, in the order the system returns them. Each task becomes an intent, is resolved to an
     * activity and is mapped to the model's SimpleApplicationInfo. It is kept only if its
     * component is not already listed.
     */
    public void loadRecentApps() {
        mRecentApps.clear();
        final PackageManager pm = mContext.getPackageManager();
        ActivityManager am = mContext.getSystemService(ActivityManager.class);
        List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(
                RECENT_TASKS_QUERY_NUM, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
        // A null task list leaves mRecentApps empty.
        if (recentTasks == null) {
            return;
        }
        int taskCount = recentTasks.size();
        for (int i = 0; i < taskCount; i++) {
            ActivityManager.RecentTaskInfo recentInfo = recentTasks.get(i);
            Intent intent = new Intent(recentInfo.baseIntent);
            // When the task's original activity is known, it replaces the component of the base
            // intent, so resolution targets that activity.
            if (recentInfo.origActivity != null) {
                intent.setComponent(recentInfo.origActivity);
            }
            // Rewrites the flags as for a relaunch from history: reset-if-needed is cleared,
            // new-task and launched-from-history are set, and all other flags are kept.
            intent.setFlags((intent.getFlags() & ~Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
            final ResolveInfo resolveInfo = LauncherPackageManager.resolveActivity(intent, pm,
                    PackageManager.MATCH_DEFAULT_ONLY);
            // Tasks that do not resolve, or that the model has no entry for, give null and are
            // skipped.
            SimpleApplicationInfo simpleAppInfo = (resolveInfo != null) ? (SimpleApplicationInfo) SimpleLauncherModel
                    .getRecentShortcutInfo(resolveInfo).orElse(null) : null;
            if (simpleAppInfo != null && !isSimpleApplicationInfoInList(simpleAppInfo, mRecentApps)) {
                mRecentApps.add(simpleAppInfo);
                // With the cap of 8, the loop ends as soon as the eighth distinct app is added,
                // even if tasks remain.
                if (mRecentApps.size() >= MAX_RECENT_APP_NUM) {
                    break;
                }
            }
        }
    }

    /**
     * Matches on component name only, so two infos for the same activity count as one. List
     * entries with a null component never match, and null arguments give false.
     */
    @SuppressLint("PreferForInArrayList")
    private boolean isSimpleApplicationInfoInList(SimpleApplicationInfo simpleAppInfo,
            ArrayList<SimpleApplicationInfo> list) {
        if (simpleAppInfo != null && list != null) {
            for (SimpleApplicationInfo applicationInfo : list) {
                if (applicationInfo != null && applicationInfo.getComponentName() != null
                        && applicationInfo.getComponentName().equals(simpleAppInfo.getComponentName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adapter for all three grids. It inflates one cell layout, reuses recycled views, and fills
     * only cells that are SimpleBubbleTextView with the app's data and the application's simple
     * icon cache.
     */
    public class AppsAdapter extends ArrayAdapter<SimpleApplicationInfo> {
        private final LayoutInflater mInflater;

        public AppsAdapter(Context context, ArrayList<SimpleApplicationInfo> apps) {
            super(context, 0, apps);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.simple_add_activity_application, parent, false);
            }
            SimpleApplicationInfo info = getItem(position);
            if (convertView instanceof SimpleBubbleTextView) {
                ((SimpleBubbleTextView) convertView).applyFolderIconFromBubbleTextView(info,
                        mLauncherApp.getSimpleIconCache(), true);
            }
            // The hosting context must be an AddApplication, which receives every cell click; the
            // cast throws for any other context.
            convertView.setOnClickListener((AddApplication) mContext);
            return convertView;
        }
    }

    /**
     * Allows focus on the search view, requests it both normally and in touch mode, then asks for
     * the soft keyboard on it.
     */
    private void showIme() {
        if (mInputMethodManager == null) {
            mInputMethodManager = mContext.getSystemService(InputMethodManager.class);
        }
        mSearchView.setFocusable(true);
        mSearchView.requestFocus();
        mSearchView.requestFocusFromTouch();

        mInputMethodManager.showSoftInput(mSearchView, 0);
    }

    /**
     * Clears search focus first, then hides the keyboard using this view's window token.
     */
    public void hideIme() {
        mSearchView.clearFocus();
        if (mInputMethodManager == null) {
            mInputMethodManager = mContext.getSystemService(InputMethodManager.class);
        }
        mInputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
    }

    /**
     * Returns true for every input. A null query changes nothing. An empty one clears results and
     * restores the recent and all-apps sections. Any other text is matched, case-insensitively in
     * the default locale, as a substring of each title in mAllApps order.
     */
    public boolean queryTextChange(String newText) {
        if (newText == null) {
            return true;
        } else if (TextUtils.isEmpty(newText) || "".equals(newText)) {
            if (mSearchResultApps != null) {
                mSearchResultApps.clear();
            }
            // The recent section comes back only when it has apps, matching the header rule in
            // updateRecentLayout.
            if (mRecentApps.size() != 0) {
                mRecentlyUsedGridView.setVisibility(View.VISIBLE);
                mRecentTextView.setVisibility(View.VISIBLE);
            }
            mAllAppsGridView.setVisibility(View.VISIBLE);
            mAllTextView.setVisibility(View.VISIBLE);
            mSearchResultGridView.setVisibility(View.GONE);
            mEmptyResultText.setVisibility(View.GONE);
        } else {
            if (mSearchResultApps != null) {
                mSearchResultApps.clear();
            } else {
                mSearchResultApps = new ArrayList<>();
            }
            Locale theLocale = Locale.getDefault();
            // For example, the query "Cam" becomes "cam" and matches the titles "Camera" and
            // "WebCam", since indexOf finds it at any position.
            String str = newText.toLowerCase(theLocale);
            for (int i = 0, len = mAllApps.size(); i < len; i++) {
                SimpleApplicationInfo info = mAllApps.get(i);
                if (info.title != null && info.title.toString().toLowerCase(theLocale).indexOf(str) >= 0) {
                    if (mSearchResultApps != null) {
                        mSearchResultApps.add(info);
                    }
                }
            }
            // With matches, the results grid replaces both sections; with none, every grid is
            // hidden and only the no-result text shows.
            if (mSearchResultApps.size() > 0) {
                refreshScreen();
            } else {
                mRecentlyUsedGridView.setVisibility(View.GONE);
                mAllAppsGridView.setVisibility(View.GONE);
                mRecentTextView.setVisibility(View.GONE);
                mAllTextView.setVisibility(View.GONE);
                mSearchResultGridView.setVisibility(View.GONE);
                mEmptyResultText.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    /**
     * Shows only the search results grid, builds a fresh adapter over mSearchResultApps and sizes
     * the grid from its count; it relies on queryTextChange having filled that list.
     */
    public void refreshScreen() {
        mEmptyResultText.setVisibility(View.GONE);
        mRecentlyUsedGridView.setVisibility(View.GONE);
        mAllAppsGridView.setVisibility(View.GONE);
        mRecentTextView.setVisibility(View.GONE);
        mAllTextView.setVisibility(View.GONE);
        mSearchResultGridView.setVisibility(View.VISIBLE);
        mSearchResultAppsAdapter = new AppsAdapter(getContext(), mSearchResultApps);
        mSearchResultGridView.setAdapter(mSearchResultAppsAdapter);
        LinearLayout.LayoutParams param;
        param = (LinearLayout.LayoutParams) mSearchResultGridView.getLayoutParams();
        param.height = Utilities.getValidRows(mSearchResultApps.size()) * mCellHeight;
        param.width = LauncherApplication.getAddAppNumColumns() * mCellWidth;
        mSearchResultGridView.setLayoutParams(param);
    }

    public void clearSearchViewFocus() {
        mSearchView.clearFocus();
    }
}
