/*
 * Shows a two-page chooser, cards first and shortcuts second, in a view pager kept in step with a
 * sub-tab strip in both directions. setParentView should come before initChoosePanel: the
 * containers only receive an edit-sheet parent if one is already set, and page callbacks call the
 * parent without a null check. Clicks and long clicks from item views are forwarded to the parent
 * only while its bottom sheet is EXPANDED. As a drag source, the panel plays a dismiss animation
 * when a drop fails.
 */
package com.huawei.android.launcher.abilityform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentTransaction;

import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.animation.formcombination.DefaultDropAnimation;
import com.huawei.android.launcher.abilityform.view.adapter.ChooseFunctionCenterPagerAdapter;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AbsContainerView;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AppCardsContainerView;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.ShortcutsContainerView;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.huawei.uikit.hwsubtab.widget.HwSubTab;
import com.huawei.uikit.hwsubtab.widget.HwSubTabListener;
import com.huawei.uikit.phone.hwsubtab.widget.HwSubTabWidget;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Serves as the click and long-click listener handed to both containers' recycler views, and as
 * the drag source for items dragged from them.
 */
public class FormCombinationChoosePanel extends FrameLayout implements DragSource, View.OnClickListener,
        View.OnLongClickListener {
    private static final String TAG = "FormCombinationChoosePanel ";

    private IFormCombinationParentView mParentView;

    private HwViewPager mViewPager;

    private HwSubTabWidget mHwSubTabWidget;

    private HwSubTabListener mHwSubTabListener;

    private ShortcutsContainerView mChooseShortcutsView;

    private AppCardsContainerView mChooseCardsView;

    public FormCombinationChoosePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        Logger.info(TAG, "onDropCompleted isSuccess:" + success);
        // A successful drop needs nothing more; a failed one animates the drag view away on the
        // drag layer.
        if (success) {
            return;
        }
        if (Launcher.getLauncher() != null && d != null) {
            final DefaultDropAnimation anim = new DefaultDropAnimation();
            anim.animateViewDismiss(Launcher.getLauncher().getDragLayer(), d.dragView, target, d, null);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored unless the sheet is fully expanded.
        if (mParentView != null && mParentView.getSheetState() == HwBottomSheet.SheetState.EXPANDED) {
            Logger.info(TAG, "onClick, view:" + view);
            mParentView.onItemViewClick(view);
        } else {
            Logger.info(TAG, "parent view state invalid, not respond click");
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view == null || mParentView == null
                || mParentView.getSheetState() != HwBottomSheet.SheetState.EXPANDED) {
            Logger.info(TAG, "parent view state invalid, not respond long click");
            // Returning true consumes the long click, so an ignored press triggers no other
            // handler.
            return true;
        }

        // Only views tagged with an ItemInfo can start a drag.
        if (!(view.getTag() instanceof ItemInfo)) {
            Logger.info(TAG, "view state valid, not respond long click");
            return true;
        }

        mParentView.onChoosePanelLongClick(view, this, (ItemInfo) view.getTag());
        // Returns false after forwarding, leaving the event unconsumed.
        return false;
    }

    Optional<AbsContainerView> getCurrentContainerView() {
        // Tab index 0 maps to cards and 1 to shortcuts, matching the page and tab order; any other
        // index yields empty. The tab widget must already exist.
        int currentIndex = mHwSubTabWidget.getSelectedSubTabPostion();
        switch (currentIndex) {
            case 0:
                return Optional.ofNullable(mChooseCardsView);
            case 1:
                return Optional.ofNullable(mChooseShortcutsView);
            default:
                return Optional.empty();
        }
    }

    /**
     * get the current container position
     *
     * @return container position
     */
    public int getCurrentContainerPosition() {
        // Returns -1 until initChoosePanel has created the tab widget.
        if (mHwSubTabWidget == null) {
            Logger.info(TAG, "the mHsSubTabWidget is not initialized");
            return -1;
        }

        return mHwSubTabWidget.getSelectedSubTabPostion();
    }

    /**
     * set the cellLayout info
     *
     * @param cellLayoutInfo layout info
     */
    public void initPreviewAreaCellLayoutInfo(CellLayoutInfo cellLayoutInfo) {
        // mChooseCardsView is created in initChoosePanel, so that call must come first.
        mChooseCardsView.initPreviewAreaCellLayoutInfo(cellLayoutInfo);
    }

    /**
     * init the views and subTabWidget
     *
     * @param marginR right margin
     */
    public void initChoosePanel(int marginR) {
        // The containers and pager are built before the tab strip that drives them.
        initViews(marginR);
        initSubTabWidget();
    }

    private void initViewPager() {
        mViewPager = (HwViewPager) findViewById(R.id.card_shortcut_chane_view_pager);
        final int defaultCapacity = 8;
        List<View> mViewList = new ArrayList<>(defaultCapacity);
        // The order of this list fixes the page positions that getCurrentContainerView relies on.
        mViewList.add(mChooseCardsView);
        mViewList.add(mChooseShortcutsView);

        ChooseFunctionCenterPagerAdapter adapter = new ChooseFunctionCenterPagerAdapter(mViewList);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(
                new com.huawei.uikit.hwviewpager.widget.HwViewPager.OnPageChangeListener() {
            // isScroll is set by scroll state 1 and cleared by state 0, so onPageSelected reports
            // 0 for a swipe and 1 otherwise, such as a tab tap.
            private boolean isScroll = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the tab indicator following the finger during a swipe.
                mHwSubTabWidget.setSubTabScrollingOffsets(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                mHwSubTabWidget.setSubTabSelected(position);
                mParentView.onPageSelected(position, isScroll ? 0 : 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 1) {
                    isScroll = true;
                } else if (state == 0) {
                    isScroll = false;
                } else {
                    Logger.info(TAG, "the scroll state is " + state);
                }
            }
        });
        mViewPager.setCurrentItem(0);
    }

    /**
     * init the views
     */
    private void initViews(int marginR) {
        initCardsCenter(marginR);

        initShortcutsCenter(marginR);
        initViewPager();
    }

    private void initShortcutsCenter(int marginR) {
        // init shortcuts center view
        mChooseShortcutsView = new ShortcutsContainerView(getContext());
        // The parent is passed to the recycler only when it is a FormCombinationParentEditSheet;
        // otherwise null is passed.
        if (mParentView instanceof FormCombinationParentEditSheet) {
            mChooseShortcutsView.initRecyclerView((FormCombinationParentEditSheet) (mParentView), this, this);
        } else {
            mChooseShortcutsView.initRecyclerView(null, this, this);
        }
        mChooseShortcutsView.setRightMargin(marginR);
    }

    private void initCardsCenter(int marginR) {
        // init app's cards center view
        mChooseCardsView = new AppCardsContainerView(getContext());

        if (mParentView instanceof FormCombinationParentEditSheet) {
            mChooseCardsView.initRecyclerView((FormCombinationParentEditSheet) (mParentView), this, this);
        } else {
            mChooseCardsView.initRecyclerView(null, this, this);
        }

        mChooseCardsView.setRightMargin(marginR);
    }

    private void initSubTabWidget() {
        mHwSubTabWidget = (HwSubTabWidget) findViewById(R.id.choose_componnet_tab_strip);
        initHwSubTabListener();
        mHwSubTabWidget.removeAllSubTabs();
        // The first tab is cards and the second shortcuts, the same order as the pager; passing
        // true to addSubTab selects the first tab.
        HwSubTab addSubTabOne = mHwSubTabWidget.newSubTab(getResources().getString(R.string.ability_form_manage));
        addSubTabOne.setSubTabListener(mHwSubTabListener);
        HwSubTab addSubTabTwo = mHwSubTabWidget
                .newSubTab(getResources().getString(R.string.form_combination_shortcuts));
        addSubTabTwo.setSubTabListener(mHwSubTabListener);
        mHwSubTabWidget.addSubTab(addSubTabOne, true);
        mHwSubTabWidget.addSubTab(addSubTabTwo, false);
    }

    private void initHwSubTabListener() {
        mHwSubTabListener = new HwSubTabListener() {
            @Override
            public void onSubTabSelected(HwSubTab tab, FragmentTransaction ft) {
                if ((tab != null) && (mViewPager != null)) {
                    // Selecting a tab moves the pager with animation; the pager's own callback
                    // then updates the parent.
                    mViewPager.setCurrentItem(tab.getPosition(), true);
                }
            }

            @Override
            public void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft) {
            }

            @Override
            public void onSubTabReselected(HwSubTab tab, FragmentTransaction ft) {
            }
        };
    }

    @Override
    public boolean supportsFlingToDelete() {
        // Lets items dragged from the panel be flung to delete.
        return true;
    }

    @Override
    public boolean isNeedHideSourceItem() {
        // The source item stays visible while it is being dragged.
        return false;
    }

    public void setParentView(IFormCombinationParentView parentView) {
        mParentView = parentView;
    }
}
