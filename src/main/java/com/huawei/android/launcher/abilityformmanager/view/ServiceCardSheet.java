/*
 * Builds the full-screen service card sheet and lays it over the launcher's drag layer. The static
 * show entry inflates the layout, and onFinishInflate wires the toolbar, card entries, app list,
 * widget button and service-center button. show then attaches the sheet to the drag layer and
 * plays an enter animation; when that animation ends, the app list and recommend cards are loaded.
 * Clicks go through onClick, which opens sub-sheets or external activities and reports an item
 * type. close, with or without animation, ends in onCloseComplete, which releases the blur,
 * recommend data and action bar and detaches the view.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.RecommendCardsDataPool;
import com.huawei.android.launcher.abilityformmanager.utils.AppInfo;
import com.huawei.android.launcher.abilityformmanager.utils.AppInfoUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ColumnSystemUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.abilityformmanager.utils.VariableCardItemUtils;
import com.huawei.android.launcher.abilityformmanager.widget.model.WidgetCustomizeDataModel;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import huawei.android.widget.ActionBarEx;
import huawei.android.widget.HwToolbar;
import huawei.android.widget.ScrollView;

import java.util.List;

/**
 * Card Server Sheet
 */
public class ServiceCardSheet extends AbsCardSheet implements View.OnClickListener {
    private static final String TAG = "ServiceCardSheet";

    /**
     * Static, so every instance shares it. The enter animation clears it when it hides the scroll
     * bar, and the scroll listener set in setScrollViewMargin turns the bar back on and sets the
     * flag again on the first scroll.
     */
    private static boolean mIsShowScrollBar = true;

    /**
     * Recycler view for the app list. initFormAPP finds it, onLayout measures from its top, and
     * onCloseComplete sets it to null.
     */
    private HwRecyclerView mAppCard;

    /**
     * Stays null until setAppCardDate gets a non-empty list. onLayout and refreshOnAnimationEnd
     * use null to tell whether the list still needs its first load.
     */
    private CardAppListAdapter mCardAppListAdapter = null;

    /**
     * Handler for the toolbar end icon. It ignores taps during animation or rapid repeats, then
     * reports item type 6 and opens the search sheet.
     */
    private View.OnClickListener mSearchOnClickListener = v -> {
        if (mIsAnimating) {
            Logger.info("ServiceCardSheetthe ServiceCardSheet is Animating, So no support click searchView.");
            return;
        }
        if (ServiceCardUtils.isQuickDoubleClick()) {
            Logger.info(TAG, "enter searchView onClick is quick double click");
            return;
        }
        LauncherReporter.reportData(mLauncher, 1127, "{\"ITEM_TYPE\":%d}", 6);
        ServiceCardSearchSheet.show(mLauncher);
    };

    /**
     * Recommend card area. Its grid is initialized on inflate, refreshed after the enter
     * animation, and its forms are deleted on close.
     */
    private CardItemView mRecommendView;

    /**
     * Item count for the first app list load. It stays 0 until onLayout computes it, and once it
     * is non-zero onLayout never computes it again.
     */
    private int mShowItemCount = 0;

    /**
     * Chosen once in setStartType during inflation. It decides both whether the service-center
     * button is visible and which activity onClick starts.
     */
    private StartType mStartType = StartType.TYPE_UNKNOWN;

    public ServiceCardSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ServiceCardSheet(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns at once when the shared open flag is set, so a second call while a sheet is open
     * adds nothing.
     */
    public static void show(final Launcher launcher) {
        if (ServiceCardUtils.isOpenServiceCard()) {
            Logger.warn(TAG, "service card is opening");
            return;
        }
        // Inflated without attaching, so blur and setup happen before attachToContainer adds the
        // sheet to the drag layer.
        LayoutInflater inflater = launcher.getLayoutInflater();
        View view = inflater.inflate(R.layout.service_card_sheet, launcher.getDragLayer(), false);

        // The open flag is set only when inflation yields this class, and close clears it again.
        // The widget data load starts asynchronously while the enter animation is already running.
        if (view instanceof ServiceCardSheet) {
            ServiceCardUtils.setIsOpenServiceCard(true);
            ServiceCardSheet serviceCardSheet = (ServiceCardSheet) view;
            serviceCardSheet.setBlur(launcher, false, R.id.service_card_sheet_blur_view_id);
            serviceCardSheet.attachToContainer();
            startEnterAnimation(launcher, serviceCardSheet);
            // Asynchronous loading widget page data
            WidgetCustomizeDataModel.getInstance().asynLoadWidgetData();
            serviceCardSheet.mIsOpen = true;
            TalkBackUtils.setServiceCardNoAccessibility(serviceCardSheet);
        }
    }

    /**
     * Sheet and blur start at alpha 0, so they stay invisible until the animators from
     * ServiceCardAnimUtil change them.
     */
    private static void startEnterAnimation(final Launcher launcher, final ServiceCardSheet serviceCardSheet) {
        final View blurView = launcher.getDragLayer().findViewById(R.id.service_card_sheet_blur_view_id);
        serviceCardSheet.setAlpha(0.0f);
        blurView.setAlpha(0.0f);
        final ScrollView scrollView = serviceCardSheet.findViewById(R.id.service_card_scroll_view);
        List<Animator> animators = ServiceCardAnimUtil.getEnterSheetScaleAnimator(serviceCardSheet, blurView);

        // The set comes from AnimationManager with interrupt type END. Its listener hides the
        // scroll bar and leaves full screen at start, and triggers the data refresh only when the
        // animation ends.
        AnimatorSet animatorSet =
            AnimationManager.createInterruptAnimSet(4, AnimationManager.InterruptType.END);
        animatorSet.playTogether(animators);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                scrollView.setVerticalScrollBarEnabled(false);
                mIsShowScrollBar = false;
                launcher.fullScreen(false, "startEnterAnimation onAnimationStart");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.info(TAG, "onAnimationEnd");
                refreshOnAnimationEnd(launcher, serviceCardSheet);
            }
        });
        animatorSet.start();
    }

    /**
     * Runs after the enter animation. When onLayout has already created the adapter, the list is
     * fetched again with count 0 on a pool thread and handed back to the UI thread, because the
     * adapter must be updated there. Otherwise setAppCardDate(0) builds the list directly on the
     * UI thread.
     */
    private static void refreshOnAnimationEnd(Launcher launcher, ServiceCardSheet serviceCardSheet) {
        if (serviceCardSheet.mCardAppListAdapter != null) {
            // Load APP list
            ThreadPoolManager.executeRunnable(() -> {
                final List<AppInfo> listData = AppInfoUtils.getAppListResource(launcher, 0, true);
                launcher.runOnUiThread(() -> {
                    // Android's light theme, in the place of the vendor framework's (not on Android)
                    serviceCardSheet.mCardAppListAdapter.refreshAppList(
                        new ContextThemeWrapper(launcher, android.R.style.Theme_DeviceDefault_Light), listData);
                });
            }, "ServiceCardSheet.refreshOnAnimationEnd");
        } else {
            serviceCardSheet.setAppCardDate(0);
        }

        // This check does not depend on the app list branch: the recommend grid is refreshed
        // whenever its view was found.
        if (serviceCardSheet.mRecommendView != null) {
            // To load recommend card.
            serviceCardSheet.mRecommendView.refreshGridLayout();
        }
    }

    /**
     * Adds the sheet as the last child of the drag layer; detachToContainer reverses this.
     */
    private void attachToContainer() {
        DragLayer dragLayer = mLauncher.getDragLayer();
        dragLayer.addView(this);
    }

    @Override
    protected void onFinishInflate() {
        // Each init step below looks up views by id, and most call mLauncher without a null check,
        // so mLauncher must already be set when inflation finishes. initServiceCenter fills
        // mStartType, which onClick depends on.
        super.onFinishInflate();

        setNotchFlag();

        useHwToolBar();
        // Set margin for ScrollView
        setScrollViewMargin();

        initCombimationCardItem();

        initVariableCardItem();

        initOtherCardItem();

        initFormAPP();

        initWidget();

        initServiceCenter();

        initRecommendView();

        // Announces the sheet title for accessibility once all views are wired.
        Utilities.sendAccessibilityEvent(mLauncher.getString(R.string.card_server_sheet));
    }

    /**
     * Clears mLauncher last. After that, the null checks in close and onCloseComplete make later
     * calls do nothing.
     */
    protected void detachToContainer() {
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().removeView(this);
        }
        mIsOpen = false;
        mLauncher = null;
    }

    private void initRecommendView() {
        mRecommendView = findViewById(R.id.recommend_card_item);
        mRecommendView.initGridLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // A top of 0 means the recycler has no position yet, so sizing waits for a later layout
        // pass.
        int resourceTop = mAppCard.getTop();
        if (resourceTop == 0) {
            // The app list has not been laid out yet
            return;
        }

        // Example: a screen height of 2400 px, a list top of 1000 px and an item height of 140 px
        // give 1400 / 140 = 10 by integer division, plus one, so 11 items are requested, and the
        // extra item fills the partly visible row. If setAppCardDate finds no data, the adapter
        // stays null but the count is now non-zero, so this block does not run again.
        if (mShowItemCount == 0) {
            // Ensure that data is loaded only once
            if (mCardAppListAdapter == null) {
                Point size = CellNumCalculator.getScreenSize(getContext());
                // Number of app items that fit into the remaining screen height, plus one
                int height = size.y - resourceTop;
                int cardHeight = mLauncher.getResources().getDimensionPixelSize(R.dimen.service_card_item_height);
                mShowItemCount = height / cardHeight + 1;
                Logger.info(TAG, "mShowItemCount:" + mShowItemCount);
                setAppCardDate(mShowItemCount);
            }
        }
    }

    private void initServiceCenter() {
        Button serviceCenterButton = findViewById(R.id.go_to_service_center);
        serviceCenterButton.setOnClickListener(this);
        // Bounds the button width with the column-system helpers, each called with 1.
        serviceCenterButton.setMaxWidth(ColumnSystemUtils.getRequireWidgetMaxWidth(mLauncher, 1));
        serviceCenterButton.setMinWidth(ColumnSystemUtils.getRequireWidgetMinWidth(mLauncher, 1));
        setStartType();

        // The button is hidden when no launch target was found.
        if (mStartType == StartType.TYPE_UNKNOWN) {
            serviceCenterButton.setVisibility(View.GONE);
        } else {
            serviceCenterButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks run in priority order and the first supported target wins. The second target is
     * considered only when VersionUtil.isOversea is false.
     */
    private void setStartType() {
        if (ServiceCardUtils.isSupportHiBoard(getContext())) {
            mStartType = StartType.TYPE_HI_BOARD;
        } else if (!VersionUtil.isOversea() && ServiceCardUtils.isSupportAbilityGallery(getContext())) {
            mStartType = StartType.TYPE_ABILITY_GALLERY;
        } else {
            mStartType = StartType.TYPE_UNKNOWN;
        }
    }

    private void initWidget() {
        LinearLayout widgetButtonLayout = findViewById(R.id.widget_button);
        // Clicks anywhere on the layout reach onClick under the widget_button id.
        widgetButtonLayout.setOnClickListener(this);
    }

    private void setScrollViewMargin() {
        ScrollView scrollView = findViewById(R.id.service_card_scroll_view);
        // Turns the scroll bar back on at the first scroll after the enter animation disabled it.
        scrollView.setOnScrollChangeListener((View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) -> {
            if (!mIsShowScrollBar) {
                scrollView.setVerticalScrollBarEnabled(true);
                mIsShowScrollBar = true;
            }
        });

        ViewGroup.LayoutParams objScroll = scrollView.getLayoutParams();
        // Example: a bottom margin of 24 px with a 126 px navigation bar becomes 150 px when
        // getMinNavigationBar is false, and stays 24 px when it is true. The result is written
        // back into the same params object.
        if (objScroll instanceof ViewGroup.MarginLayoutParams) {
            // Keep the content above the navigation bar unless it is minimized
            int navigationHeight = BaseActivity.getNavigationBarSize();
            boolean supportNav = mLauncher.getMinNavigationBar();
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) objScroll;
            int margin = supportNav ? marginLayoutParams.bottomMargin : marginLayoutParams.bottomMargin + navigationHeight;
            ((ViewGroup.MarginLayoutParams) objScroll).bottomMargin = margin;
        }

        ViewGroup.LayoutParams object = findViewById(R.id.service_card_relative_layout).getLayoutParams();
        // Left and right margins are set to the same value, so the content sits symmetrically in
        // the column grid.
        if (object instanceof ViewGroup.MarginLayoutParams) {
            // Column margins by specifying calculations
            int margin = ColumnSystemUtils.getScrollListColumnMargin(getContext());
            ((ViewGroup.MarginLayoutParams) object).leftMargin = margin;
            ((ViewGroup.MarginLayoutParams) object).rightMargin = margin;
        }
    }

    private void initCombimationCardItem() {
        // Set the combinedCard background
        View combinedAndVariableCardLayout = findViewById(R.id.combimation_and_variable_card);
        // Alpha 20 on the 0 to 255 scale leaves this shared background about 8% opaque.
        Drawable backgroundCombine = combinedAndVariableCardLayout.getBackground();
        backgroundCombine.setAlpha(20);

        // Show combinedCardItem
        View combinedCardItem = findViewById(R.id.combimation_card_item);

        TextView combimationTitle = combinedCardItem.findViewById(R.id.service_card_item_title);
        ImageView combinedCardIcon = combinedCardItem.findViewById(R.id.service_card_item_icon);

        combimationTitle.setText(mLauncher.getString(R.string.composite_card));
        combinedCardIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        combinedCardIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.composite_card_icon));

        combinedCardItem.setOnClickListener(this);

        // The entry is wired for clicks before its visibility is decided, so only the system
        // property check controls whether it shows.
        if (!RoPropConstant.isSupportFormCombination()) {
            combinedCardItem.setVisibility(View.GONE);
        } else {
            combinedCardItem.setVisibility(View.VISIBLE);
        }
    }

    private void initVariableCardItem() {
        // Show variableCardItem
        View variableCardItem = findViewById(R.id.variable_card_item);

        TextView variableTitle = variableCardItem.findViewById(R.id.service_card_item_title);
        ImageView variableCardIcon = variableCardItem.findViewById(R.id.service_card_item_icon);

        variableTitle.setText(mLauncher.getString(R.string.variable_card));
        variableCardIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        variableCardIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.variable_card_icon));

        variableCardItem.setOnClickListener(this);

        // Same pattern as the combined entry, but visibility depends on VariableCardItemUtils
        // instead.
        if (!VariableCardItemUtils.isSupportVariableCard(getContext())) {
            variableCardItem.setVisibility(View.GONE);
        } else {
            variableCardItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the other two entries, this one never has its visibility changed here, and its icon
     * is centred rather than stretched.
     */
    private void initOtherCardItem() {
        // Set the other background
        View otherCardLayout = findViewById(R.id.other_card_item_layout);
        otherCardLayout.getBackground().setAlpha(20);

        // Show otherCardItem
        View otherCardItem = findViewById(R.id.other_card_item);
        TextView otherTitle = otherCardItem.findViewById(R.id.service_card_item_title);
        ImageView otherCardIcon = otherCardItem.findViewById(R.id.service_card_item_icon);
        otherTitle.setText(mLauncher.getString(R.string.other_card));
        otherCardIcon.setScaleType(ImageView.ScaleType.CENTER);
        otherCardIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.other_service_card_icon));
        otherCardItem.setOnClickListener(this);
    }

    /**
     * Only finds the list and dims its background; setAppCardDate attaches the data later.
     */
    private void initFormAPP() {
        mAppCard = findViewById(R.id.app_card);
        Drawable background = mAppCard.getBackground();
        background.setAlpha(20);
    }

    /**
     * Called only while mCardAppListAdapter is null, and a non-empty result sets it, so the layout
     * manager and divider decoration are added once. An empty result leaves the recycler with no
     * adapter.
     */
    private void setAppCardDate(int showItemCount) {
        final List<AppInfo> listData = AppInfoUtils.getAppListResource(mLauncher, showItemCount, true);
        if (listData.size() == 0) {
            return;
        }

        LinearLayoutManager layout = new LinearLayoutManager(mLauncher, LinearLayoutManager.VERTICAL, false);
        mAppCard.setLayoutManager(layout);
        // Android's light theme, in the place of the vendor framework's (not on Android)
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light);
        ServiceCardAppListDividerDecoration decoration = new ServiceCardAppListDividerDecoration(themeWrapper);
        mAppCard.addItemDecoration(decoration);
        // The divider and the adapter share one themed wrapper, so both resolve resources from the
        // same light theme.
        mCardAppListAdapter = new CardAppListAdapter(themeWrapper, listData, 0);
        mAppCard.setAdapter(mCardAppListAdapter);
    }

    /**
     * Installs the toolbar as the launcher's action bar with up navigation, a search end icon and
     * the sheet title. The up arrow closes with animation and leaves edit mode.
     */
    private void useHwToolBar() {
        // Get HwToolbar
        final HwToolbar hwToolbar = findViewById(R.id.hwtoolbar);
        if (mLauncher != null && hwToolbar != null) {
            mLauncher.setActionBar(hwToolbar);
            mLauncher.getActionBar().setDisplayHomeAsUpEnabled(true);
            // The system search icon drawable
            ActionBarEx.setEndIcon(mLauncher.getActionBar(), hwToolbar, true, getContext().getDrawable(android.R.drawable.ic_menu_search), mSearchOnClickListener);
            mLauncher.getActionBar().setTitle(R.string.card_server_sheet);
            hwToolbar.setNavigationOnClickListener(v -> {
                close(true, true, false);
            });
            // Set toolbar margin top
            ViewGroup.LayoutParams layoutParams = hwToolbar.getLayoutParams();
            // The top margin equals the status bar height. If the params carry no margins, the
            // method returns before setting the search icon's content description.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = (int) CellNumCalculator.getInstance(mLauncher).getStatusBarHeight();
            } else {
                return;
            }
            // Set search icon properties
            hwToolbar.setEndContentDescription(mLauncher.getString(R.string.sc_search_search_go_text));
        } else {
            Logger.warn(TAG, "useHwToolBar hwToolbar is null");
        }
    }

    /**
     * Shared by both exit animators. At start it leaves edit mode when that was requested and the
     * launcher is in it; at end it runs onCloseComplete to tear the sheet down.
     */
    private void addListenerForAnimatorSet(final AnimatorSet animatorSet, final boolean isExitEditMode) {
        if (animatorSet == null) {
            return;
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationEnd(animation);
                if (mLauncher != null && mLauncher.isInEditMode() && isExitEditMode) {
                    mLauncher.exitEditMode(false);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                onCloseComplete();
            }
        });
    }

    /**
     * Clears the shared open flag before any animation, so show can build a new sheet while this
     * one is still exiting. isExitAnimRunning keeps a repeated animated close from starting a
     * second exit animation, and isAlphaExit chooses a fade instead of a scale. Without animation,
     * teardown runs at once.
     */
    public void close(boolean animate, boolean isExitEditMode, boolean isAlphaExit) {
        if (mLauncher == null) {
            return;
        }
        if (mLauncher.getDragLayer() == null) {
            return;
        }
        ServiceCardUtils.setIsOpenServiceCard(false);
        if (animate) {
            if (isExitAnimRunning) {
                return;
            }
            isExitAnimRunning = true;
            if (isAlphaExit) {
                startExitSheetAlphaAnimator(mLauncher, isExitEditMode);
            } else {
                startExitSheetScaleAnimator(mLauncher.getDragLayer(), isExitEditMode);
            }
        } else {
            if (isExitEditMode && mLauncher.isInEditMode()) {
                mLauncher.exitEditMode(false);
            }
            onCloseComplete();
        }
    }

    /**
     * Both exit animators find the blur by getBlurId and differ only in which ServiceCardAnimUtil
     * list they play.
     */
    protected void startExitSheetScaleAnimator(final DragLayer dragLayer, final boolean isExitEditMode) {
        View blurView = dragLayer.findViewById(getBlurId());
        List<Animator> animators = ServiceCardAnimUtil.getExitSheetScaleAnimator(this, blurView);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        addListenerForAnimatorSet(animatorSet, isExitEditMode);
        animatorSet.start();
    }

    protected void startExitSheetAlphaAnimator(final Launcher launcher, final boolean isExitEditMode) {
        View blurView = launcher.getDragLayer().findViewById(getBlurId());
        List<Animator> animators = ServiceCardAnimUtil.getExitSheetAlphaAnimator(this, blurView);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        addListenerForAnimatorSet(animatorSet, isExitEditMode);
        animatorSet.start();
    }

    @Override
    public void onCloseComplete() {
        // Once detachToContainer has set mLauncher to null, this returns early, so later calls do
        // nothing.
        if (mLauncher == null) {
            return;
        }

        // Restore full screen in edit mode unless the notch display switch is on
        if (mLauncher.isInEditMode() && !HwNotchUtils.getInstance(mLauncher).isDisplayNotchSwitchOpen()) {
            mLauncher.fullScreen(true, "AbilityForm onCloseComplete");
        }
        // Blur, recommend forms, the data pool and the action bar are released while mLauncher is
        // still set. detachToContainer then clears it, and accessibility is restored last.
        removeBlur(R.id.service_card_sheet_blur_view_id);

        if (mRecommendView != null) {
            mRecommendView.deleteAbilityForm();
            RecommendCardsDataPool.getInstance().clear();
        }
        if (mLauncher.getActionBar() != null) {
            mLauncher.setActionBar(null);
        }
        mAppCard = null;
        // Resets the two flags that the variable card branch of onClick sets.
        ExitAppAnimationManager.getInstance().setIsThemeFromAbilityManger(false);
        ExitAppAnimationManager.getInstance().setIsForbiddenSnapAnim(false);
        detachToContainer();
        TalkBackUtils.setServiceCardAccessibility();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        // Taps are ignored during animation, after teardown, or as a rapid repeat.
        if (mIsAnimating || mLauncher == null) {
            Logger.info(TAG, "onClick is animating or launcher is null");
            return;
        }
        if (ServiceCardUtils.isQuickDoubleClick()) {
            Logger.info(TAG, "service card item onClick is quick double click");
            return;
        }
        // calcType records which entry was used and is reported for every accepted click: 0
        // combined, 1 variable, 2 other, 3 widget, 4 and 5 for the two service-center targets, and
        // -1 when nothing matched.
        int calcType = -1;
        switch (v.getId()) {
            case R.id.combimation_card_item:
                CombinationCardSheet.showCombinationCardSheet(mLauncher);
                Logger.info(TAG, "combimation_card_item");
                calcType = 0;
                break;
            case R.id.variable_card_item:
                Logger.info(TAG, "variable_card_item");
                // These flags stay on until onCloseComplete resets them.
                ExitAppAnimationManager.getInstance().setIsThemeFromAbilityManger(true);
                ExitAppAnimationManager.getInstance().setIsForbiddenSnapAnim(true);
                VariableCardItemUtils.startVariableCard(mLauncher, true);
                calcType = 1;
                break;
            case R.id.other_card_item:
                OtherCardSheet.showOtherCardSheet(mLauncher);
                calcType = 2;
                break;
            case R.id.widget_button:
                WidgetCustomizeSheet.showWidgetCustomizeSheet(mLauncher);
                calcType = 3;
                break;
            case R.id.go_to_service_center:
                // Uses the target fixed during inflation; an unknown type is logged and reported
                // as -1.
                if (mStartType == StartType.TYPE_HI_BOARD) {
                    startHiBoard();
                    calcType = 4;
                } else if (mStartType == StartType.TYPE_ABILITY_GALLERY) {
                    startAbilityGallery();
                    calcType = 5;
                } else {
                    Logger.warn(TAG, "unknown start type");
                }
                Logger.info(TAG, "go_to_service_center");
                break;
            default:
                break;
        }
        LauncherReporter.reportData(mLauncher, 1127, "{\"ITEM_TYPE\":%d}", calcType);
    }

    /**
     * Opens a view intent for a fixed URI. A missing handler is only logged, and the click is
     * still reported as 4.
     */
    private void startHiBoard() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(
            Uri.parse("com.huawei.intelligent://multilevel.page/mainPage?moduleId=DISCOVER&sourcePage=Desk_02"));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "startHiBoard ActivityNotFoundException");
        }
    }

    /**
     * Starts an explicit component. If it is missing, the failure is only logged, with no feedback
     * shown.
     */
    private void startAbilityGallery() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.ohos.famanager", "com.huawei.abilitygallery.ui.AbilityGalleryActivity"));
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "startAbilityGallery ActivityNotFoundException");
        }
    }

    /**
     * The possible service-center targets; TYPE_UNKNOWN hides the button in initServiceCenter.
     */
    enum StartType {
        TYPE_HI_BOARD,
        TYPE_ABILITY_GALLERY,
        TYPE_UNKNOWN
    }
}
