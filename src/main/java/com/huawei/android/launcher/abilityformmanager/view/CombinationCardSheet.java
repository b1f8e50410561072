/*
 * Shows a full-screen sheet over the launcher's drag layer. The sheet hosts a
 * CombinationCardItemView grid under a toolbar whose back button closes it and whose add icon
 * opens a floating editor for a new combination. showCombinationCardSheet inflates the sheet, sets
 * the blur, attaches it and starts the enter animation. onFinishInflate sets up the toolbar,
 * margins and grid. onAnimateEnd refreshes the hosted forms once, controlled by a data-model flag.
 * onCloseComplete restores the default layout info, removes the blur and action bar, lets the grid
 * prune its list and detaches, clearing mLauncher so that repeated closes do nothing.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationFloatingView;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityformmanager.combinationcard.model.CombinationCardDataModel;
import com.huawei.android.launcher.abilityformmanager.utils.ColumnSystemUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;
import huawei.android.widget.ScrollView;

/*
    This class is used to show the combination card sheet.
 */
public class CombinationCardSheet extends AbsCardSheet {
    /**
     * Found and initialised in onFinishInflate; the update, animation and save calls forward to it
     * and skip when it is null.
     */
    private CombinationCardItemView mCombinationCardView;

    /**
     * Handler for the toolbar's add icon; a quick double click is ignored, otherwise default
     * layout info is restored and a floating editor opens for a new, untitled combination.
     */
    private OnClickListener mAddOnClickListener = (View v) -> {
            if (ServiceCardUtils.isQuickDoubleClick()) {
                Logger.info("CombinationCardSheet", "add combinationCard onClick is quick double click");
                return;
            }

            FormCombinationLayoutUtils.calculateInfoMapDefault();
            // The new combination is constructed with argument 3 and then given an empty title.
            FormCombinationInfo combinationInfo = new FormCombinationInfo(3);
            combinationInfo.initTitle("");

            // Inflated with the drag layer as parent for layout params but not attached;
            // populateAndShow is responsible for showing it.
            View newView = LayoutInflater.from(mLauncher).inflate(
                R.layout.form_combination_floating_view, mLauncher.getDragLayer(), false);
            if (newView instanceof FormCombinationFloatingView) {
                // The add action is reported with event id 1127 and item type 7 before the editor
                // opens.
                LauncherReporter.reportData(mLauncher, 1127, "{\"ITEM_TYPE\":%d}", 7);
                // Accessibility for the add-combination view is adjusted before the floating view
                // is shown.
                TalkBackUtils.setNoAccessibilityForAddCombination();
                FormCombinationFloatingView floatingView = (FormCombinationFloatingView) newView;
                floatingView.populateAndShow(combinationInfo, true);
            }
    };

    public CombinationCardSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * show CombinationCardSheet
     *
     * @param launcher launcher
     */
    public static void showCombinationCardSheet(Launcher launcher) {
        // Inflated against the drag layer for layout params only; attachToContainer adds it to the
        // drag layer afterwards.
        View newView = launcher.getLayoutInflater().inflate(R.layout.combination_card_sheet, launcher.getDragLayer(),
                false);
        if (newView instanceof CombinationCardSheet) {
            CombinationCardSheet combinationCardSheet = (CombinationCardSheet)newView;
            combinationCardSheet.setBlur(launcher, false, R.id.combination_card_sheet_blur_view_id);
            // Attached before the enter animation starts, the reverse of the order used by
            // OtherCardSheet.
            combinationCardSheet.attachToContainer();
            enterSheetAnimator(launcher, combinationCardSheet);
            // Marked open only after the type check passes, so an inflation that yields another
            // view type leaves nothing open.
            combinationCardSheet.mIsOpen = true;
        }
    }

    /**
     * Adds the sheet to the current launcher's drag layer; with no launcher, the sheet stays
     * detached.
     */
    private void attachToContainer() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.getDragLayer().addView(this);
        }
    }

    /**
     * Set up screen layout, title and combination card grid.
     */
    @Override
    protected void onFinishInflate() {
        // The toolbar and margin setup use mLauncher from the base sheet, and initGridLayout loads
        // card data, so all of this runs once, while inflating.
        super.onFinishInflate();
        setNotchFlag();
        useHwToolBar();
        setScrollViewMargin();
        initCombinationView();
        // Announces the sheet's title through accessibility once it has been built.
        Utilities.sendAccessibilityEvent(mLauncher.getString(R.string.composite_card));
    }

    private void initCombinationView() {
        mCombinationCardView = (CombinationCardItemView) findViewById(R.id.combination_card_item);
        // The grid is built from the data model's current list at inflation time.
        mCombinationCardView.initGridLayout();
    }

    @Override
    protected void onAnimateEnd() {
        // Called after the sheet animation; the hosted forms are refreshed only while the data
        // model's refresh flag is false.
        if (mCombinationCardView == null) {
            return;
        }
        if (!CombinationCardDataModel.getInstance().isRefreshFormCombination()) {
            mCombinationCardView.refreshGridLayout();
            // Setting the flag to true makes later animation ends skip the refresh until the flag
            // is cleared again.
            CombinationCardDataModel.getInstance().setIsRefreshFormCombination(true);
        }
    }

    /**
     * Set the hwtoolbar state.
     */
    private void useHwToolBar() {
        HwToolbar hwToolbar = findViewById(R.id.hwtoolbar);
        // With no toolbar or no launcher, the action bar is left unchanged and only a warning is
        // logged.
        if (hwToolbar == null || mLauncher == null) {
            Logger.warn("CombinationCardSheet", "useHwToolBar hwToolbar is null");
            return;
        }

        // The toolbar becomes the launcher's action bar; onCloseComplete sets it back to null.
        mLauncher.setActionBar(hwToolbar);
        mLauncher.getActionBar().setDisplayHomeAsUpEnabled(true);
        // Puts the platform's add icon at the end of the toolbar and wires it to
        // mAddOnClickListener.
        ActionBarEx.setEndIcon(mLauncher.getActionBar(), hwToolbar, true,
                getContext().getDrawable(android.R.drawable.ic_menu_add), mAddOnClickListener);

        mLauncher.getActionBar().setTitle(R.string.composite_card);
        // The navigation button closes the sheet with fixed arguments (true, false, true, true).
        hwToolbar.setNavigationOnClickListener(view -> close(true, false, true, true));

        ViewGroup.LayoutParams layoutParams = hwToolbar.getLayoutParams();
        if (!(layoutParams instanceof MarginLayoutParams)) {
            return;
        }
        MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
        // The toolbar is pushed below the status bar by setting its top margin to the status bar
        // height, truncated to an int.
        marginLayoutParams.topMargin = (int) CellNumCalculator.getInstance(mLauncher).getStatusBarHeight();
        // setContentDescription to make it can be find by Talkback
        hwToolbar.setEndContentDescription(mLauncher.getString(R.string.accessibility_add_combination_card));
    }

    private void setScrollViewMargin() {
        ScrollView scrollView = findViewById(R.id.combination_card_scroll_view);
        // Grows the scroll view's existing bottom margin by the navigation bar size unless the
        // launcher uses the minimal navigation bar; for example, a margin of 24 with a 120-pixel
        // bar becomes 144.
        ViewGroup.LayoutParams scrollViewLayoutParams = scrollView.getLayoutParams();
        if (scrollViewLayoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams recycleViewMarginParam = (MarginLayoutParams) scrollViewLayoutParams;
            final boolean mode = mLauncher.getMinNavigationBar();
            int navigationBarSize = BaseActivity.getNavigationBarSize();
            recycleViewMarginParam.bottomMargin +=  (mode ? 0 : navigationBarSize);
        }

        RelativeLayout relativeLayout = findViewById(R.id.combination_card_relative_layout);
        ViewGroup.LayoutParams relativeLayoutParams = relativeLayout.getLayoutParams();
        if (relativeLayoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) relativeLayoutParams;
            // Left and right margins of the content are both set to the column-system margin for
            // scroll lists.
            marginLayoutParams.leftMargin =
                    ColumnSystemUtils.getScrollListColumnMargin(getContext());
            marginLayoutParams.rightMargin =
                    marginLayoutParams.leftMargin;
        }
    }

    /**
     * update service card span
     */
    public void updateCardViewSpan() {
        // Forwards to the grid, which resets the spans of the last chosen card; no-op before
        // inflation finishes.
        if (mCombinationCardView != null) {
            mCombinationCardView.updateCurrentInfoSpanToDesktop();
        }
    }

    @Override
    public void onCloseComplete(boolean shouldRemove) {
        // detachToContainer nulls mLauncher, so a second close returns here without repeating the
        // cleanup.
        if (mLauncher == null) {
            return;
        }
        // Restores the default layout info that initGridLayout replaced with the card-manager
        // values.
        FormCombinationLayoutUtils.calculateInfoMapDefault();
        removeBlur(R.id.combination_card_sheet_blur_view_id);

        if (mCombinationCardView != null) {
            // The grid removes the last chosen card from its list only when shouldRemove is false.
            mCombinationCardView.saveCombinationForm(shouldRemove);
        }
        if (mLauncher.getActionBar() != null) {
            // Removes the toolbar that useHwToolBar installed as the action bar.
            mLauncher.setActionBar(null);
        }
        detachToContainer();
    }

    /**
     * Removes the sheet from the drag layer, then clears mLauncher and mIsOpen, which makes later
     * onCloseComplete calls no-ops.
     */
    private void detachToContainer() {
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().removeView(this);
        }
        mLauncher = null;
        mIsOpen = false;
    }

    /**
     * start add combinationCard to desktop by click from api.
     */
    public void startCombinationCardAddToDesktopAnim() {
        // Replays the add-to-desktop animation on the card last long-pressed in the grid, if there
        // is one.
        if (mCombinationCardView != null) {
            mCombinationCardView.startAddToDesktopAnim();
        }
    }
}
