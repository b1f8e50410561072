/*
 * Shows a full-screen sheet listing the apps returned by AppInfoUtils.getOtherCardListResource in
 * a vertical recycler with dividers, under a toolbar whose back button closes it.
 * showOtherCardSheet inflates the sheet, sets the blur and starts the enter animation before
 * attaching. onFinishInflate binds the child views first, because the toolbar and list setup read
 * those fields. onCloseComplete removes the blur and action bar and detaches the sheet, clearing
 * mLauncher so that later calls are ignored.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import huawei.android.widget.HwToolbar;

import java.util.List;

/**
 * Launcher Ability Manage view
 */
public class OtherCardSheet extends AbsCardSheet {
    /**
     * Bound in initView; useHwToolBar skips all toolbar setup if this is null.
     */
    private HwToolbar mHwToolbar;
    /**
     * Container whose margins are adjusted for the navigation bar and column system.
     */
    private LinearLayout mOtherCardLinearLayout;
    /**
     * Vertical list of app entries, set up once by initOtherRecycleView.
     */
    private HwRecyclerView mOtherCardRecycleView;

    public OtherCardSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void attachToContainer() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.getDragLayer().addView(this);
        }
    }

    /**
     * show other card sheet
     *
     * @param launcher launcher
     */
    public static void showOtherCardSheet(Launcher launcher) {
        // Inflated against the drag layer for layout params only; attachToContainer adds it
        // afterwards.
        View newView = launcher.getLayoutInflater().inflate(R.layout.other_card_sheet, launcher.getDragLayer(), false);
        if (newView instanceof OtherCardSheet) {
            OtherCardSheet otherCardSheet = (OtherCardSheet)newView;
            otherCardSheet.setBlur(launcher, false, R.id.other_card_sheet_blur_view_id);
            // The enter animation is started before the sheet is added to the drag layer.
            enterSheetAnimator(launcher, otherCardSheet);
            otherCardSheet.attachToContainer();
            otherCardSheet.mIsOpen = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setNotchFlag();
        // initView must run first, because useHwToolBar and initOtherRecycleView dereference the
        // bound fields.
        initView();
        useHwToolBar();
        initOtherRecycleView();
        // Announces the sheet's title through accessibility.
        Utilities.sendAccessibilityEvent(mLauncher.getString(R.string.other_card));
    }

    private void initOtherRecycleView() {
        setRecycleViewMargin();
        mOtherCardRecycleView.setLayoutManager(new LinearLayoutManager(mLauncher,
                RecyclerView.VERTICAL, false));
        // Margins are set first, then a vertical, non-reversed linear layout manager is attached
        // before the adapter.
        List<AppInfo> dataList = AppInfoUtils.getOtherCardListResource(mLauncher);
        // An empty or null list leaves the recycler with no background; otherwise the item
        // background is applied at alpha 20 out of 255.
        if (CollectionUtil.isListEmpty(dataList)) {
            mOtherCardRecycleView.setBackground(null);
        } else {
            mOtherCardRecycleView.setBackgroundResource(R.drawable.bg_service_card_item);
            mOtherCardRecycleView.getBackground().setAlpha(20);
        }
        // Dividers and adapter both use a light device-default theme wrapped around this context,
        // independent of the sheet's own theme.
        ContextThemeWrapper contextThemeWrap = new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light);
        ServiceCardAppListDividerDecoration decoration = new ServiceCardAppListDividerDecoration(contextThemeWrap);
        mOtherCardRecycleView.addItemDecoration(decoration);
        // The adapter gets the app list and the fixed argument 1.
        CardAppListAdapter appListAdapter = new CardAppListAdapter(
                contextThemeWrap, dataList, 1);
        mOtherCardRecycleView.setAdapter(appListAdapter);
    }

    private void setRecycleViewMargin() {
        ViewGroup.LayoutParams otherRecycleViewLayoutParams = mOtherCardLinearLayout.getLayoutParams();
        // Bottom margin grows by the navigation bar size unless the launcher uses the minimal
        // navigation bar; left and right margins are then set to the column-system scroll-list
        // margin.
        final boolean mode = mLauncher.getMinNavigationBar();
        int navigationBarSize = BaseActivity.getNavigationBarSize();
        ViewGroup.MarginLayoutParams recycleViewMarginParam = (ViewGroup.MarginLayoutParams) otherRecycleViewLayoutParams;
        recycleViewMarginParam.bottomMargin += (mode ? 0 : navigationBarSize);
        if (otherRecycleViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) otherRecycleViewLayoutParams;
            marginLayoutParams.bottomMargin = recycleViewMarginParam.bottomMargin;
            marginLayoutParams.leftMargin =
                    ColumnSystemUtils.getScrollListColumnMargin(getContext());
            marginLayoutParams.rightMargin =
                    marginLayoutParams.leftMargin;
        }
    }

    /**
     * Binds the toolbar, container and recycler by id; later setup assumes these ids exist in the
     * layout.
     */
    private void initView() {
        mHwToolbar = findViewById(R.id.hwtoolbar);
        mOtherCardLinearLayout = findViewById(R.id.linearlayout_other_card);
        mOtherCardRecycleView = findViewById(R.id.recycler_view_other_card);
    }

    /**
     * Set the hwtoolbar state.
     */
    private void useHwToolBar() {
        if (mHwToolbar == null || mLauncher == null) {
            // With no toolbar or no launcher, the action bar stays unchanged and only a warning is
            // logged.
            Logger.warn("OtherCardSheet ", "useHwToolBar mHwToolbar is null");
            return;
        }

        // The toolbar becomes the launcher's action bar until onCloseComplete sets it to null.
        mLauncher.setActionBar(mHwToolbar);
        mLauncher.getActionBar().setDisplayHomeAsUpEnabled(true);

        mLauncher.getActionBar().setTitle(R.string.other_card);
        // The navigation button closes the sheet with fixed arguments (true, false, true, true).
        mHwToolbar.setNavigationOnClickListener(view -> close(true, false, true, true));
        ViewGroup.LayoutParams layoutParams = mHwToolbar.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        // The top margin equals the status bar height, truncated to an int, so the toolbar sits
        // below the status bar.
        marginLayoutParams.topMargin = (int) CellNumCalculator.getInstance(mLauncher)
                                                              .getStatusBarHeight();
    }

    /**
     * Removes the sheet from the drag layer, then clears mLauncher and mIsOpen, so a repeated
     * onCloseComplete returns early.
     */
    private void detachToContainer() {
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().removeView(this);
        }
        mLauncher = null;
        mIsOpen = false;
    }

    @Override
    public void onCloseComplete() {
        // A second close finds mLauncher already null and does nothing.
        if (mLauncher == null) {
            return;
        }

        removeBlur(R.id.other_card_sheet_blur_view_id);
        if (mLauncher.getActionBar() != null) {
            mLauncher.setActionBar(null);
        }
        detachToContainer();
    }
}
