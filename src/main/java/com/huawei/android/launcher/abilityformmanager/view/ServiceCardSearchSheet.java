/*
 * Shows a full-screen sheet on the launcher's drag layer whose search box filters the installed
 * apps by name. show inflates the sheet, and onFinishInflate then runs initView, which builds the
 * app list, the divider decoration, the adapter and the search listeners. Each query change
 * filters the list by substring, records the match range on each hit and hands the hits to the
 * adapter. Closing runs through onCloseComplete, which removes the blur, clears the action bar,
 * detaches the sheet and drops the launcher reference.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityformmanager.utils.AppInfo;
import com.huawei.android.launcher.abilityformmanager.utils.AppInfoUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ColumnSystemUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: ServiceCardSearchSheet
 */

public class ServiceCardSearchSheet extends AbsCardSheet {
    private static final String TAG = "ServiceCardSearchSheet";

    /**
     * Static, so every sheet instance shares it, and each initView replaces it. getResultAppList
     * writes match indices onto these same shared items.
     */
    private static List<AllAppItem> mAppInfoList;

    private CardSearchAppListAdapter mCardSearchAppListAdapter;

    private SearchView mSearchView;

    public ServiceCardSearchSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServiceCardSearchSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both submit and each text change re-filter the list. Returning false leaves SearchView's
     * default handling in place.
     */
    private SearchView.OnQueryTextListener mOnQueryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            refreshResultAppList(query);
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            refreshResultAppList(newText);
            return false;
        }
    };

    /**
     * Outside touch mode, as with key navigation, gaining focus sends an Enter key code. Every
     * focus gain reports event 1129.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (mSearchView != null && !mSearchView.isInTouchMode()) {
                    Utilities.sendKeyCode(KeyEvent.KEYCODE_ENTER);
                }
                // report that the search box got focus
                LauncherReporter.reportData(getContext(), 1129);
            }
        }
    };

    /**
     * Returns without showing anything for a null launcher, or when the layout root is not this
     * class. Inflating with attachToRoot false only borrows the drag layer for layout params.
     * attachToContainer adds the view, and the sheet is marked open only after the enter animation
     * starts.
     */
    public static void show(Launcher launcher) {
        if (launcher == null) {
            return;
        }

        View view = launcher.getLayoutInflater()
            .inflate(R.layout.service_card_search_view, launcher.getDragLayer(), false);
        if (!(view instanceof ServiceCardSearchSheet)) {
            return;
        }

        ServiceCardSearchSheet sheet = (ServiceCardSearchSheet) view;
        sheet.setBlur(launcher, false, R.id.service_card_search_sheet_blur_view_id);
        sheet.attachToContainer();
        AbsCardSheet.enterSheetAnimator(launcher, sheet);

        sheet.mIsOpen = true;
    }

    /**
     * After adding the sheet, it expands the SearchView and requests focus so the field is ready
     * for input. This focus gain fires mOnFocusChangeListener.
     */
    void attachToContainer() {
        mLauncher.getDragLayer().addView(this);
        if (mSearchView != null) {
            mSearchView.setFocusable(true);
            mSearchView.setIconified(false);
            mSearchView.requestFocus();
        }
    }

    /**
     * Clears the search focus before the view is removed. Nulling mLauncher makes a later
     * onCloseComplete return early and makes removeBlur do nothing.
     */
    protected void detachToContainer() {
        closeEdits();
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().removeView(this);
        }
        mIsOpen = false;
        mLauncher = null;
    }

    /**
     * Looks for the blur view by the same id that show passes to setBlur.
     */
    private void removeBlur() {
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            View blurView = mLauncher.getDragLayer().findViewById(R.id.service_card_search_sheet_blur_view_id);
            if (blurView != null) {
                Logger.info(TAG, "removeBlur");
                mLauncher.getDragLayer().removeView(blurView);
            }
        }
    }

    /**
     * removeBlur must run before detachToContainer, because detaching nulls mLauncher and
     * removeBlur needs it.
     */
    @Override
    public void onCloseComplete() {
        if (mLauncher == null) {
            return;
        }
        removeBlur();

        if (mLauncher.getActionBar() != null) {
            mLauncher.setActionBar(null);
        }

        detachToContainer();
    }

    /**
     * Gives the search row the column-system side margins and a top margin equal to the status bar
     * height. The margin params are changed in place.
     */
    private void setScrollViewMargin() {
        LinearLayout searchLinearLayout = findViewById(R.id.search_linear_layout);
        ViewGroup.LayoutParams param = searchLinearLayout.getLayoutParams();
        if (param instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) param;
            int columnMargin = ColumnSystemUtils.getScrollListColumnMargin(getContext());
            layoutParams.leftMargin = columnMargin;
            layoutParams.rightMargin = columnMargin;
            layoutParams.topMargin = BaseActivity.getStatusBarHeight();
        }

        LinearLayout rvParentLinearLayout = findViewById(R.id.linearlayout_search_list);
        ViewGroup.LayoutParams layoutParams = rvParentLinearLayout.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            // When getMinNavigationBar is false, the navigation bar height is added to the
            // existing bottom margin. For example, 16 + 48 gives 64.
            boolean showLauncherBar = mLauncher.getMinNavigationBar();
            int navigationBarSize = BaseActivity.getNavigationBarSize();
            ViewGroup.MarginLayoutParams rvLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            rvLayoutParams.bottomMargin = !showLauncherBar
                ? rvLayoutParams.bottomMargin + navigationBarSize
                : rvLayoutParams.bottomMargin;
        }
    }

    private void initView() {
        mSearchView = (SearchView) findViewById(R.id.search_bar_view);
        // Resolves the platform's internal id for SearchView's text field by name, so
        // CellNumCalculator can cap that TextView's text size.
        int searchPlateId = getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView textView = mSearchView.findViewById(searchPlateId);
        CellNumCalculator.getInstance(getContext()).resetTextViewMaxSize(textView);
        setScrollViewMargin();
        HwRecyclerView hwRecyclerView = (HwRecyclerView) findViewById(R.id.service_card_search_applist);
        hwRecyclerView.setLayoutManager(new LinearLayoutManager(mLauncher, RecyclerView.VERTICAL, false));
        // Each AppInfo returned is copied into a new AllAppItem with only its name and package,
        // and both match indices start at -1.
        mAppInfoList = new ArrayList<>();
        for (AppInfo appInfo : AppInfoUtils.getAppListResource(mLauncher, 0, false)) {
            AllAppItem item = new AllAppItem(appInfo.getAppName(), appInfo.getPackageName());
            mAppInfoList.add(item);
        }
        hwRecyclerView.addItemDecoration(new ServiceCardAppListDividerDecoration(mLauncher));
        // The adapter gets a context wrapped in the light device-default theme. setSheet gives the
        // adapter a reference back to this sheet.
        Context wrapper = new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light);
        mCardSearchAppListAdapter = new CardSearchAppListAdapter(wrapper, null);
        mCardSearchAppListAdapter.setSheet(this);
        hwRecyclerView.setAdapter(mCardSearchAppListAdapter);
        mSearchView.setOnQueryTextListener(mOnQueryTextListener);
        mSearchView.setOnQueryTextFocusChangeListener(mOnFocusChangeListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView();
        Utilities.sendAccessibilityEvent(mLauncher.getString(R.string.sc_search_view_input_text));
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. Either one passes null to the adapter instead of
     * running a filter.
     */
    private void refreshResultAppList(String query) {
        if (!TextUtils.isEmpty(query)) {
            mCardSearchAppListAdapter.refreshAppList(getResultAppList(query));
        } else {
            mCardSearchAppListAdapter.refreshAppList(null);
        }
    }

    /**
     * Matching is a case-sensitive substring test that records only the first occurrence, with an
     * exclusive end. For example, the name "Calendar" with the query "len" gets start 2 and end 5.
     * Null items are skipped. The result count is announced through accessibility on every call,
     * including when it is zero.
     */
    private List<AllAppItem> getResultAppList(String query) {
        List<AllAppItem> resultApp = new ArrayList<>();
        if (!CollectionUtil.isListEmpty(mAppInfoList)) {
            int queryLength = query.length();
            for (AllAppItem item : mAppInfoList) {
                if (item == null) {
                    continue;
                }
                String appName = item.getAppName();
                if (appName.contains(query)) {
                    int startIndex = appName.indexOf(query);
                    int endIndex = startIndex + queryLength;
                    item.setStartIndex(startIndex);
                    item.setEndIndex(endIndex);
                    resultApp.add(item);
                }
            }
        }
        Utilities.sendAccessibilityEvent(mLauncher.getResources()
            .getQuantityString(R.plurals.accessibility_drawer_search_apps, resultApp.size(), resultApp.size()));
        return resultApp;
    }

    public void closeEdits() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
        }
    }

    /**
     * An AppInfo that also carries the query match range within its name, [mStartIndex,
     * mEndIndex). The value -1 means no range has been set yet.
     */
    static class AllAppItem extends AppInfo {
        int mStartIndex = -1;

        int mEndIndex = -1;

        AllAppItem(String appName, String packageName) {
            super(appName, packageName);
        }

        public void setEndIndex(int endIndex) {
            mEndIndex = endIndex;
        }

        public void setStartIndex(int startIndex) {
            mStartIndex = startIndex;
        }
    }
}
