/*
 * Adds the home screen's edit mode to the launcher activity: entering and leaving it, building the
 * panels shown while editing, and running the hat tip strip at the top of the screen. Entry first
 * passes guard checks, then initPanelAndBindAnim builds the hat bar, hat tip, overview,
 * wisdom-layout and effect panels and the floating icons panel, and only after that does the
 * workspace switch to EDIT_MODE. Exit goes through fixed steps: workspace, hotseat, bottom panels,
 * then removal of wisdom-layout views and service-card data, with the announcement last. Panels
 * are created lazily, added to the drag layer and recorded in mBottomPanelViews and
 * mDynamicBindIconList, and clearEditModeViews empties those again. Hat tip texts come from a
 * table keyed by small integer ids that is filled in onCreate, so the table must be ready before
 * any tip is shown.
 */
package com.huawei.android.launcher;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityformmanager.combinationcard.model.CombinationCardDataModel;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.abilityformmanager.widget.model.WidgetCustomizeDataModel;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicBindIcon;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.policy.calculator.NaviBarCalculator;
import com.huawei.android.launcher.newsimpleui.NewSimpleLauncher;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.productivity.ProductiveCallback;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.launcher.widget.WidgetCustomizeContainer;
import com.huawei.android.launcher.widget.WidgetCustomizeHostView;
import com.huawei.android.launcher.widget.WidgetCustomizeManager;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutHatBar;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.launcher.wisdomlayout.WisdomOverviewPanel;
import com.huawei.android.launcher.wisdomlayout.original.WisdomBackup;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;
import com.huawei.decision.DecisionManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public abstract class EditableLauncher extends Launcher {
    /**
     * True while a hat tip shown by this class is up. dismissCardHatTip ignores unforced calls
     * while it is false, so an unforced dismiss only takes down a tip that was actually shown.
     */
    private boolean mHasShownCardHatTip = false;

    /**
     * Maps hat tip ids to their texts. initHatTipTable fills it once with eight entries, ids 1, 2,
     * 3 and 5 to 9. An id without an entry gives null text in setContentForHatTip.
     */
    private Map<Integer, String> mHatTipTable = new HashMap<>(8);

    /**
     * Slides the hat text down by the hat tip's current height and, unless TalkBack is on, resets
     * the text to tip 5. showMultiSelectedIconTip and dismissCardHatTip remove it from mHandler,
     * so a pending run cannot overwrite a newer tip.
     */
    private Runnable mHatTextRunnable = () -> {
        AnimationSet finalCopyAnimation = AnimationHelper.getTranslateDownAnimation(mHatTip.getHeight());
        mHatText.setAnimation(finalCopyAnimation);
        if (TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        setContentForHatTip(5);
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because getString needs the activity's resources. A tip shown
        // before this point would find the table empty.
        initHatTipTable();
    }

    @Override
    public void enterEditMode(String enterType) {
        // Entry is refused in three cases: an all-apps animation is running, a multi-window state
        // is pending, or a fold animation is about to start. Each case is logged and leaves the
        // workspace state unchanged. Any other call enters full edit with isToEdit true, unlike
        // spring-loaded entry, which passes false.
        if (animatingToAllApps()) {
            Logger.info("Launcher", " isTransposed true or is animating to all apps, enterEditMode return.");
            return;
        }

        if (MultiWindow.isInWaitingMultiWindowState()) {
            Logger.info("Launcher", " is in waiting multi window state, enterEditMode return.");
            return;
        }

        if (FoldableState.isFoldDevice2() && FoldAnimationManager.getInstance().isFoldAnimationReady()) {
            Logger.info("Launcher", "About to do fold animation, enterEditMode return.");
            return;
        }
        enterEditMode(enterType, true);
    }

    @Override
    public void exitSpringLoaded() {
        // Only a spring-loaded session is left here. It exits as not coming from edit with the
        // workspace shown, so the hotseat is not shown again, because that entry never hid it, and
        // the report with code 903 is sent.
        if (isSpringLoaded()) {
            exitEditMode(false, true);
        }
    }

    @Override
    public void exitEditMode() {
        // When recent-task blur is supported, the pre-exit check first runs with isFromEdit false,
        // which may clear leftover blur. The overload called next runs the same check again with
        // isFromEdit true before the real exit.
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            if (!doWorkBeforeExitMode(false)) {
                return;
            }
        }
        exitEditMode(true);
    }

    @Override
    public void exitEditMode(boolean isFromEdit) {
        // If the check returns false (overview state while home is not on top), the exit is
        // cancelled completely and edit mode stays in place.
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            if (!doWorkBeforeExitMode(isFromEdit)) {
                return;
            }
        }
        exitEditMode(true, isFromEdit);
    }

    /**
     * Returns whether the exit may go on. It returns false only when the active launcher is in
     * OVERVIEW and home is not on top; a null launcher counts as not in overview. In every other
     * case it returns true, after first clearing any blur as described below.
     */
    private boolean doWorkBeforeExitMode(boolean isFromEdit) {
        Logger.info("Launcher", "doWorkBeforeExitMode");
        if (Optional.ofNullable(Launcher.getLauncher())
                .map(launcher -> launcher.isInState(LauncherState.OVERVIEW))
                .orElse(false) && !isHomeOnTop()) {
            Logger.info("Launcher", "do not exit editmode when overview and not onHome");
            return false;
        }
        if (!UnifiedBlurUtils.isSupportRecentBlur()) {
            return true;
        }
        // Clear a remaining blur when not leaving from edit mode on non-foldable devices
        if (!isFromEdit && !FoldDeviceManager.isFoldable() && Float.compare(
                UnifiedBlurUtils.getCurrentBlurProgress(), 0) != 0) {
            UnifiedBlurUtils.cleanBlurAttr();
        }
        return true;
    }

    @Override
    public boolean isInEditMode() {
        // A missing workspace counts as not in edit mode instead of throwing, so callers early in
        // the lifecycle get false.
        if (mWorkspace == null) {
            Logger.warn("Launcher", "isInEditMode() mWorkspace = null.");
            return false;
        }
        return mWorkspace.getState() == GridPagedWorkspace.State.EDIT_MODE;
    }

    protected void enterSpringLoaded(boolean isFullScreen) {
        // Spring-loaded entry uses an empty enter type, so no enter announcement or kneading
        // vibration follows. The mark lets the drop leave it again, also for the drawer's drag from its list.
        mIsSpringLoaded = true;
        enterEditMode("", false, isFullScreen);
    }

    private void enterEditMode(String enterType, boolean isToEdit) {
        // isFullScreen is true exactly when the layout is not in split mode. initPanelAndBindAnim
        // later passes it to fullScreen.
        enterEditMode(enterType, isToEdit, !LayoutUtil.isSplitMode());
    }

    private void enterEditMode(String enterType, boolean isToEdit, boolean isFullScreen) {
        Logger.info("Launcher", "enterEditMode mIsToUninstallApp = " + mIsToUninstallApp);

        // The productivity dock listener is told here and again in exitEditMode, so it sees the
        // change in both directions.
        if (Settings.isProductivityDockEnable()) {
            LauncherGenericMotionListener.getInstance().notifyEditModeStateChanged();
        }

        if (ServiceCardUtils.isOpenServiceCard()) {
            ServiceCardUtils.setIsOpenServiceCard(false);
        }
        // The add-widget, add-shortcut and navigation-bar refresh flags are cleared before the
        // uninstall check, so they are reset even when the entry returns early.
        mIsAddWidgetToDesktop = false;
        mIsAddShortcutToDesktop = false;
        mNeedRefreshNavigationBar = false;
        // While an uninstall is in progress nothing more happens: no panels are built and the
        // workspace keeps its current state.
        if (mIsToUninstallApp) {
            return;
        }
        if (mWorkspace == null) {
            Logger.ii("Launcher", " enterEditMode: mWorkspace is null");
            return;
        }
        WeightUtil.refreshUsageWeight();

        // Panels and hat views are built first. Then come, in this order, closing of floating
        // views, the state change, the layout update and the per-page setOperationalViewsRes.
        initPanelAndBindAnim(enterType, isToEdit, isFullScreen);
        // Open floating views of type 2 are closed without animation before the workspace changes
        // state.
        AbstractFloatingView.closeOpenViews(Launcher.getLauncher(), false, 2);
        mWorkspace.changeState(GridPagedWorkspace.State.EDIT_MODE);
        updateWorkspaceLayout();
        int count = mWorkspace.getChildCount();
        // Only CellLayout children get setOperationalViewsRes; any other workspace child is
        // skipped.
        for (int i = 0; i < count; i++) {
            if (mWorkspace.getChildAt(i) instanceof CellLayout) {
                ((CellLayout) mWorkspace.getChildAt(i)).setOperationalViewsRes();
            }
        }
        showQuickNavigation();
        resetNaviState();

        // The wallpaper manager is told edit mode is on; exitEditMode sends false to balance this.
        if (mLauncherWallpaperManager != null) {
            mLauncherWallpaperManager.onEditModeChange(true);
        }
        if (mDragLayer != null) {
            mDragLayer.clearAllResizeFrames();
        }
        // Reports the enter type as a string and the launcher type from Settings as a number in a
        // JSON payload under code 1028. Spring-loaded entry reports an empty string.
        LauncherReporter.reportData(this, 1028, "{\"ENLEM\":\"%s\", \"TYPE\":%d}", enterType,
                Integer.valueOf(Settings.getLauncherType()));
        // The announcement comes after all the view work, so the page description it reads belongs
        // to the workspace already in edit mode.
        announceEnterEditMode(enterType);
        DecisionManager.getInstance().executeAction("com.huawei.launcher.intent.action.OhosLauncher");
        TalkBackHelper.setCellLayoutAccessibilityMode(false);
    }

    /**
     * Builds the edit-mode views and binds their icons. setupHatViews(true) runs even for
     * spring-loaded entry, so mEnterEditModeFlag is set and hat heights use their edit-mode
     * variants. Only full edit (isToEdit) shows the hat tip, hides the hotseat, reveals the
     * overview panel and inflates its stub. This is why hotseatExitEdit shows the hotseat again
     * only when exiting from edit.
     */
    private void initPanelAndBindAnim(String enterType, boolean isToEdit, boolean isFullScreen) {
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            HwSpringAnimationManager.finishReturnHomeAnim();
        }
        if ("KNEADING_ENLEM".equals(enterType)) {
            VibratorUtil.doVibrateExEnterEditMode();
        }
        // If the widget manager was lost, it is fetched again and handed to the application
        // object, so the widget panels built next have one.
        if (mAppWidgetManager == null) {
            Logger.info("Launcher", "enterEditMode mAppWidgetManager is null, reload");
            mAppWidgetManager = AppWidgetManager.getInstance(this);
            mApp.setAppWidgetManager(mAppWidgetManager);
        }
        setupHatViews(true);
        initEditModeViews();
        setupFloatingIconsPanel();
        if (isToEdit) {
            Logger.info("Launcher", "initPanelAndBindAnim isToEdit.");
            showCardHatTip();
            mHotseat.notifyVisibilityChange(false);
            ViewUtils.changeViewVisibilityWithAnimation(isLand(), mOverviewPanel, true);
            mOverviewPanel.inflateStub();
        }
        // Binding runs after initEditModeViews, which adds the overview panel and the effect pane
        // to mDynamicBindIconList. Views added to that list later are not bound by this loop.
        for (DynamicBindIcon view : mDynamicBindIconList) {
            view.bindItems();
        }
        fullScreen(isFullScreen, "EditableLauncher initPanelAndBindAnim");
    }

    private void announceEnterEditMode(String enterType) {
        if ("LONG_CLICK_ENLEM".equals(enterType) || "KNEADING_ENLEM".equals(enterType)) {
            String pageDescription = mWorkspace.getCurrentPageDescription();
            Utilities.sendAccessibilityEvent(getString(R.string.enter_edit_mode) + pageDescription);
        }
    }

    private void announceExitEditMode() {
        Utilities.sendAccessibilityEvent(getString(R.string.accessibility_exit_edit_mode));
    }

    /**
     * Takes down every edit-mode view this class adds to the drag layer and drops the references,
     * so the next entry rebuilds them from scratch. mFloatingIconsPanel is set to null but its
     * host view stays in the drag layer; setupFloatingIconsPanel removes that old host view when
     * it finds the panel null. mDragLayer and mWorkspace must be set.
     */
    @Override
    public void clearEditModeViews() {
        mBottomPanelViews.clear();
        mDynamicBindIconList.clear();
        if (mHatTip != null) {
            mDragLayer.removeView(mHatTip);
            mHatTip = null;
        }
        mFloatingIconsPanel = null;
        mHatNumTipText = null;
        mHatAddtionalText = null;

        if (mOverviewPanel != null) {
            mDragLayer.removeView(mOverviewPanel);
            mOverviewPanel = null;
        }

        if (mEffectCustomizePane != null) {
            mDragLayer.removeView(mEffectCustomizePane);
            mEffectCustomizePane = null;
        }

        if (mWisdomLayoutPanel != null) {
            mDragLayer.removeView(mWisdomLayoutPanel);
            mWisdomLayoutPanel = null;
        }

        if (mWidgetCustomizeContainer != null) {
            // Children are removed with removeAllViewsInLayout before the container leaves the
            // drag layer. The host view and the drop target bar below follow the same order.
            mWidgetCustomizeContainer.removeAllViewsInLayout();
            mDragLayer.removeView(mWidgetCustomizeContainer);
            mWidgetCustomizeContainer = null;
        }
        if (mWidgetCustomizeHostView != null) {
            mWidgetCustomizeHostView.removeAllViewsInLayout();
            mDragLayer.removeView(mWidgetCustomizeHostView);
            mWidgetCustomizeHostView = null;
        }

        if (mHatDropTargetBar != null) {
            mHatDropTargetBar.removeAllViewsInLayout();
            mDragLayer.removeView(mHatDropTargetBar);
            mHatDropTargetBar = null;
        }
        clearWisdomLayoutHatBar();
        mWorkspace.hideSingleScreenSwitch();
    }

    /**
     * Any alert dialog the hat bar is still showing is dismissed before the bar is removed, so no
     * dialog outlives its bar.
     */
    private void clearWisdomLayoutHatBar() {
        if (mWisdomLayoutHatBar != null) {
            mWisdomLayoutHatBar.removeAllViewsInLayout();
            Dialog dialog = mWisdomLayoutHatBar.getAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            mDragLayer.removeView(mWisdomLayoutHatBar);
            mWisdomLayoutHatBar = null;
        }
    }

    /**
     * Layout params are built only while the overview panel or the effect pane is still missing.
     * In landscape they form a right-side column as wide as overview_panel_height, with a right
     * margin for the navigation bar; otherwise they form a bottom strip of that height. The wisdom
     * panel and the effect pane share the same params object, and lp stays null when both panels
     * already exist.
     */
    private void initEditModeViews() {
        FrameLayout.LayoutParams lp = null;
        boolean needSetParam = mOverviewPanel == null || mEffectCustomizePane == null;
        if (needSetParam && isLand()) {
            int width = getResources().getDimensionPixelSize(R.dimen.overview_panel_height);
            lp = new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            lp.rightMargin = NaviBarCalculator.getRightMarginWhenLand(this);
        } else if (needSetParam) {
            int height = getResources().getDimensionPixelSize(R.dimen.overview_panel_height);
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        if (mWidgetCustomizeContainer != null) {
            // The widget container, if one exists, is registered with the drag controller as a
            // drop target again on every entry.
            mDragController.addDropTarget(mWidgetCustomizeContainer);
        }

        // Called for its side effect: it creates the overview panel and adds it to the drag layer
        // when it is missing.
        getOverviewPanel();
        if (mWisdomLayoutPanel == null) {
            setupWisdomLayoutPanel(lp);
        }
        if (mEffectCustomizePane == null) {
            setupEffectCustomizePane(lp);
        }

        checkAndUpdateNavigationBar();
        updateTransitionViewVisible();
    }

    private void updateTransitionViewVisible() {
        if (mOverviewPanel == null) {
            return;
        }
        // The transition button is looked up in the overview panel on every entry and forced
        // visible. A missing panel or button leaves everything as it is.
        View transitionButton = mOverviewPanel.findViewById(R.id.transition_button);
        if (transitionButton == null) {
            return;
        }
        transitionButton.setVisibility(View.VISIBLE);
    }

    private void setupWisdomLayoutPanel(FrameLayout.LayoutParams lp) {
        View wisdomLayoutPanel;
        // A vertical dock uses the landscape layout. The view is kept and added only when it
        // inflates to a WisdomOverviewPanel; otherwise mWisdomLayoutPanel stays null and the next
        // entry tries again.
        if (Utilities.isVerticalDock(this)) {
            wisdomLayoutPanel = mInflater.inflate(R.layout.wisdom_layout_overview_panel_land, mDragLayer, false);
        } else {
            wisdomLayoutPanel = mInflater.inflate(R.layout.wisdom_layout_overview_panel, mDragLayer, false);
        }
        if (wisdomLayoutPanel instanceof WisdomOverviewPanel) {
            mWisdomLayoutPanel = (WisdomOverviewPanel) wisdomLayoutPanel;
            mDragLayer.addView(mWisdomLayoutPanel, lp);
            mBottomPanelViews.add(mWisdomLayoutPanel);
        }
    }

    /**
     * The pane goes into the drag layer, the bottom panel list and the dynamic-icon list, and is
     * given the workspace. Being in the dynamic-icon list is what lets initPanelAndBindAnim bind
     * its items.
     */
    private void setupEffectCustomizePane(FrameLayout.LayoutParams lp) {
        mEffectCustomizePane = (EffectCustomizeContainer) mInflater.inflate(
                R.layout.effect_customize_viewpager, mDragLayer, false);
        mDragLayer.addView(mEffectCustomizePane, lp);
        mBottomPanelViews.add(mEffectCustomizePane);
        if (mEffectCustomizePane != null) {
            mDynamicBindIconList.add(mEffectCustomizePane);
            mEffectCustomizePane.setWorkspace(mWorkspace);
        }
    }

    /**
     * Receives isShowWorkspace from exitEditMode, despite the parameter's name, and passes it to
     * resetTouchState. The steps run in this order: add the pending plus screen and store item
     * positions, remove side screens, reset the scroller interpolator, cancel the delete-screen
     * animation and widget resizing, clear touch state and snapping, and only then switch to
     * NORMAL_MODE.
     */
    private void workspaceExitEdit(boolean isFromEdit) {
        // A screen queued to be added after scrolling is created now from the drop layout, and its
        // item locations are written to the database. The flag is then cleared so the screen is
        // not added twice.
        if (mWorkspace.isNeedAddScreenAfterScroll()) {
            CellLayout cellLayout = mWorkspace.getDropToLayout();
            mWorkspace.addNewScreenByPlusScreen(cellLayout);
            mQuickNavigation.invalidate();
            mWorkspace.updateItemLocationsInDatabase(cellLayout);
            mWorkspace.setNeedAddScreenAfterScroll(false);
        }
        if (mWorkspace.isScreenAdded()) {
            mWorkspace.removeSideScreens();
        }
        mWorkspace.mScroller.setInterpolator(mWorkspace.getDefaultInterpolator());
        // A running delete-screen animation is cancelled so it cannot keep changing pages after
        // the workspace leaves edit mode.
        if (mIsAnimating) {
            mWorkspace.cancelDeleteScreenAnimation();
        }

        if (getDragLayer().hasResizeFrames()) {
            mWorkspace.exitWidgetResizeMode();
        }
        mWorkspace.cancelLongPress();
        mWorkspace.resetTouchState(isFromEdit);
        mWorkspace.abortSnapToPageAnimation();
        mWorkspace.changeState(GridPagedWorkspace.State.NORMAL_MODE);
    }

    /**
     * Shows the hotseat again only for exits from full edit, since only that entry hid it.
     */
    private void hotseatExitEdit(boolean isFromEdit) {
        if (isFromEdit) {
            Logger.info("Launcher", "hotseatExitEdit isFromEdit true.");
            mHotseat.notifyVisibilityChange(true);
        }
    }

    private void editModelPanelExit(boolean isFromEdit, boolean isShowWorkspace) {
        // Resets the floating panel to its first page for the next entry; icons left in it go back to the pages.
        if (mFloatingIconsPanel != null) {
            mFloatingIconsPanel.snapToPage(0);
            mMutilSelectedIcons.exit(false);
        }
        // The bottom panel visible at exit is faded out with animation only when the exit comes
        // from edit; otherwise this method does not animate it.
        View showView = getVisiableBottomView();
        if (isFromEdit && showView != null) {
            ViewUtils.changeViewVisibilityWithAnimation(isLand(), showView, false);
        }
        // The effect pane is set back to the effect index stored in Settings and its running
        // animation is ended.
        if (mEffectCustomizePane != null) {
            int effecIndex = Settings.getEffectIdex();
            mEffectCustomizePane.setEffect(effecIndex);
            mEffectCustomizePane.endAnimation();
        }
        showWorkspace(isShowWorkspace);
        // A navigation bar refresh put off during edit mode is done once here, and the flag is
        // cleared so it does not repeat.
        if (mNeedRefreshNavigationBar) {
            refreshNavigationBar(true);
            mNeedRefreshNavigationBar = false;
        }
        // Unforced, so it only takes effect when mHasShownCardHatTip says a tip is up.
        dismissCardHatTip(false);

        if (mWidgetCustomizeContainer != null) {
            mWidgetCustomizeContainer.endAllAnimation();
            mWidgetCustomizeContainer.clearAllWidgetPages();
        }
        // Each step may come up empty: no active application, no model or no productive callback
        // simply skips the notification.
        Optional.ofNullable(LauncherApplication.getActiveInstance())
                .map(LauncherApplication::getModel)
                .flatMap(LauncherModel::getProductiveCallback)
                .ifPresent(ProductiveCallback::onEditModelChange);
    }

    /**
     * Clears the add flags and mEnterEditModeFlag, tells the productivity dock, and abandons the
     * current wisdom layout before the uninstall check, so these steps happen even when an
     * uninstall stops the rest. After that come workspace, hotseat and panels, then wallpaper,
     * long-press helper, folder, navigation, wisdom-layout and time views, the single-screen
     * switch and service-card data. The exit announcement always comes last.
     */
    private void exitEditMode(boolean isFromEdit, boolean isShowWorkspace) {
        mIsAddWidgetToDesktop = false;
        mIsAddShortcutToDesktop = false;
        mEnterEditModeFlag = false;
        Logger.info("Launcher", "exitEditMode mIsToUninstallApp = " + mIsToUninstallApp);

        if (Settings.isProductivityDockEnable()) {
            LauncherGenericMotionListener.getInstance().notifyEditModeStateChanged();
        }

        // Abandoned before the uninstall check, so a wisdom layout in progress is dropped even
        // when the rest of the exit is skipped.
        WisdomLayoutManager.getInstance().abandonCurrentLayout(this, mWorkspace);
        if (mIsToUninstallApp) {
            return;
        }

        workspaceExitEdit(isShowWorkspace);
        hotseatExitEdit(isFromEdit);
        editModelPanelExit(isFromEdit, isShowWorkspace);
        if (Settings.isProductivityDockEnable()) {
            // With the productivity dock on, a drag layer fade-out still running is cancelled once
            // the panels have been handled.
            mDragLayer.cancelFadeOutAnimation();
        }
        notifyChildrenAnimateForNewAppIfNeeded();

        if (mLauncherWallpaperManager != null) {
            mLauncherWallpaperManager.onEditModeChange(false);
        }
        CheckLongPressHelper.setInEditMode(false);
        mQuickNavigation.requestLayout();
        closeFolder();
        resetNaviState();
        clearWisdomLayoutHatBar();
        clearOriginalTimeView();
        mWorkspace.hideSingleScreenSwitch();
        clearServiceCardData();
        // The report with code 903 is sent only when the exit is not from edit, for example when
        // leaving spring-loaded mode. It carries the launcher policy's type.
        if (!isFromEdit) {
            LauncherReporter.reportData(this, 903, "{\"launcherType\":%d}",
                    Integer.valueOf(LauncherApplication.getLauncherPolicy().getLauncherType()));
        }
        announceExitEditMode();
    }

    private void clearServiceCardData() {
        // widget data clear
        if (mDragLayer.getOpenWidgetCustomizeSheet() == null) {
            WidgetCustomizeDataModel.getInstance().clearWidgetData();
        }
        // Widget infos are cleared only under card management, which isSupportCardManagement turns
        // off here.
        if (isSupportCardManagement()) {
            WidgetCustomizeManager.getInstance().clearWidgetInfos();
        }

        // widget combination data clear
        List<FormCombinationInfo> infoList = CombinationCardDataModel.getInstance().getCombinationCardList();
        // The combination list is read before the model is cleared, so the delete call still sees
        // the cards. The refresh flag is reset afterwards.
        getAbilityFormHost().deleteCombinationAbilityInSheet(infoList, null);
        CombinationCardDataModel.getInstance().clearCombinationCardData();
        CombinationCardDataModel.getInstance().setIsRefreshFormCombination(false);

        // widget sheet close
        closeSheet();
    }

    /**
     * Runs only while the service card flag is still set. Each sheet kind is closed without
     * animation, floating views of type 16 are closed if one is open, and the service card sheet
     * is closed last.
     */
    private void closeSheet() {
        if (!ServiceCardUtils.isOpenServiceCard()) {
            return;
        }
        Logger.info("Launcher", "The service card is not closed when editing mode is disabled.");
        closeWidgetCustomizeSheet(false, false, false);
        closeOtherCardSheet(false, false, false);
        closeServiceCardSearchSheet(false, false);
        closeCombinationCardSheet(false, false, true);
        closeAbilityFormFullSheet(false);
        if (AbstractFloatingView.getOpenView(this, 16) != null) {
            AbstractFloatingView.closeOpenViews(this, false, 16);
        }
        closeServiceCardSheet(false, true, false);
    }

    private void clearOriginalTimeView() {
        // The time view is emptied, removed and set to null, so the next setupOriginalTimeView
        // builds a new one with fresh margins.
        if (mOriginalTimeView != null) {
            mOriginalTimeView.removeAllViews();
            mDragLayer.removeView(mOriginalTimeView);
            mOriginalTimeView = null;
        }
    }

    @Override
    public void showWidgetList() {
        // With card management on, the widget list is not shown at all. The method here returns
        // false, so this path is taken unless a subclass overrides it.
        if (isSupportCardManagement()) {
            return;
        }

        // Clears the uninstall mark so a later enterEditMode is not cut short, and stops the drag
        // layer from animating views to a drop.
        mIsToUninstallApp = false;
        mDragLayer.setIsAnimateViewToDrop(false);
        // The widget panel is built on first use. setupCustomizeView inflates the host view and
        // wires up the container together.
        if (mWidgetCustomizeHostView == null) {
            setupCustomizeView();
        }
        mWidgetCustomizeHostView.setVisibility(View.VISIBLE);
        mWidgetCustomizeContainer.setVisibility(View.VISIBLE);

        boolean isNewSimpleUi = this instanceof NewSimpleLauncher;
        Animation animation = AnimationHelper.getZoomOutAnimation(mWidgetCustomizeHostView, isNewSimpleUi);
        // A hardware layer is kept on the host view only while the zoom animation runs. The scroll
        // indicator shown at the start is flashed off at the end.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mWidgetCustomizeHostView.enableAndBuildHardwareLayer();
                mWidgetCustomizeContainer.showScrollingIndicator(true);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mWidgetCustomizeHostView.disableHardwareLayer();
                mWidgetCustomizeContainer.flashScrollingIndicator(false);
            }
        });

        mWidgetCustomizeHostView.selectWidgetsTab();

        mWidgetCustomizeHostView.setAnimationCacheEnabled(true);
        AnimationSet alphaAni = AnimationHelper.getFadeOutAnimation(400L);
        // The overview panel fades out over 400 ms while the widget panel zooms in; focus then
        // moves to the widget panel.
        showAndInvisibleViews(mOverviewPanel, alphaAni, mWidgetCustomizeHostView, animation);
        mWidgetCustomizeHostView.requestFocus();
        mIsUserPresent = true;
        updateRunning();
        closeFolder();
        Utilities.sendAccessibilityEvent(String.format(Locale.ROOT,
                getString(R.string.add_widgets)));
    }

    /**
     * If home lock is set, only a toast appears and wisdom-layout mode is not entered. Otherwise
     * the mode is flagged, the wisdom panel replaces the overview panel, the hat bar and
     * original-time view are created if needed, the backup time is written into the time view, and
     * the workspace is trimmed. The accessibility order is set last because it needs the hat bar,
     * panel and time view to exist.
     */
    @Override
    public void showWisdomLayout() {
        if (Settings.isHomeLock()) {
            LauncherApplication.showToast(R.string.icon_lock_toast, 0);
            return;
        }
        WisdomLayoutManager.getInstance().setIsWisdomLayoutMode(true);
        mWisdomLayoutPanel.setVisibility(View.VISIBLE);
        AnimationSet alphaAni = AnimationHelper.getFadeOutAnimation(400L);
        Animation animation = AnimationHelper.getZoomOutAnimation(mWisdomLayoutPanel, false);

        showAndInvisibleViews(mOverviewPanel, alphaAni, mWisdomLayoutPanel, animation);
        mWisdomLayoutPanel.requestFocus();

        mWisdomLayoutPanel.setOriginSelected();
        setupWisdomLayoutHatBar();
        // The time view must exist before setOriBackUpTime, which does nothing without it.
        setupOriginalTimeView();
        setOriBackUpTime();
        mWisdomLayoutHatBar.setVisibility(View.VISIBLE);

        mWorkspace.showSingleScreenSwitch();
        resetEditModeEnterWisdomLayout();
        mWorkspace.hideDefaultHomeImage();

        Logger.ii("Launcher", "showWisdomLayout");

        changeDragLayerNodeList();
    }

    // Orders the accessibility nodes: hat bar, panel, current page, original time view
    private void changeDragLayerNodeList() {
        // If any of the four views is missing, the default accessibility order stays in place.
        if (mDragLayer == null || mOriginalTimeView == null || mWisdomLayoutHatBar == null
                || mWisdomLayoutPanel == null) {
            return;
        }

        mDragLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        mWisdomLayoutHatBar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        mWisdomLayoutPanel.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        mOriginalTimeView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        mWisdomLayoutHatBar.setAbandonLayoutTalkBack();
        // Each child is removed and added back, so the node lists them in this fixed order
        // whatever their drawing order. The current page is read on every call, so the order
        // follows scrolling.
        mDragLayer.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);

                if (info == null || mWorkspace == null) {
                    Logger.warn("Launcher", "onInitializeAccessibilityNodeInfo param is null");
                    return;
                }

                View workspaceView = mWorkspace.getChildAt(mWorkspace.getCurrentPage());
                if (mWisdomLayoutHatBar == null
                        || mWisdomLayoutPanel == null
                        || mOriginalTimeView == null
                        || workspaceView == null) {
                    return;
                }
                info.removeChild(mWisdomLayoutHatBar);
                info.removeChild(mWisdomLayoutPanel);
                info.removeChild(workspaceView);
                info.removeChild(mOriginalTimeView);
                info.addChild(mWisdomLayoutHatBar);
                info.addChild(mWisdomLayoutPanel);
                info.addChild(workspaceView);
                info.addChild(mOriginalTimeView);
            }
        });
    }

    /**
     * Before the wisdom layout is shown, multi-select is left, the launcher goes full screen,
     * folders are closed, and blank screens and then side screens are removed, in that order.
     */
    private void resetEditModeEnterWisdomLayout() {
        exitMultiChoiceMode();
        fullScreen(true, "EditableLauncher resetEditModeEnterWisdomLayout");
        closeFolder();
        mWorkspace.findAndRemoveBlankScreens(false);
        mWorkspace.removeSideScreens();
    }

    /**
     * Built only once; later calls return at once, so a change of navigation bar or orientation
     * after creation does not move the view until clearOriginalTimeView removes it.
     */
    private void setupOriginalTimeView() {
        if (mOriginalTimeView != null) {
            return;
        }
        View inflated = mInflater.inflate(R.layout.original_layout_time, mDragLayer, false);
        if (!(inflated instanceof LinearLayout)) {
            return;
        }
        mOriginalTimeView = (LinearLayout) inflated;

        // The global setting navigationbar_is_min, read with default 0, counts the navigation bar
        // as hidden when it is non-zero.
        int currentNaviState = android.provider.Settings.Global.getInt(getContentResolver(),
                "navigationbar_is_min", 0);
        boolean isNaviHide = currentNaviState != 0;
        Point point = LayoutUtil.getScreenSize(this, false, true);
        // Measured with unspecified size so its natural height can be subtracted below.
        mOriginalTimeView.measure(0, 0);
        int overPanelHeight = getResources().getDimensionPixelOffset(R.dimen.overview_panel_height);
        int marginBottom = getResources().getDimensionPixelOffset(R.dimen.wisdom_original_layout_time_margin_bottom);
        // Places the view just above the bottom panel. For example, screen height 2000, panel 300,
        // bottom margin 40 and view height 60 give 1600; a visible 100 px navigation bar then
        // brings it to 1500.
        int marginTop = point.y - overPanelHeight - marginBottom - mOriginalTimeView.getMeasuredHeight();
        if (!isNaviHide) {
            marginTop -= BaseActivity.getNavigationBarSize();
        }
        int mLandMarginRight = 0;
        // With a vertical dock the panel sits on the right, so the view gets a right margin of the
        // panel width instead. Otherwise 80% of a positive cell-layout bottom distance is
        // subtracted: a distance of 50 reduces marginTop by 40 (50 * 8 / 10 in integer
        // arithmetic).
        if (Utilities.isVerticalDock(this)) {
            mLandMarginRight = getResources().getDimensionPixelSize(R.dimen.overview_panel_height);
        } else {
            int diff = mWorkspace.getCellLayoutBottomDistanceInEdit();
            if (diff > 0) {
                marginTop -= diff * 8 / 10;
            }
        }
        TextView timeView = mOriginalTimeView.findViewById(R.id.original_layout_time);
        // On foldables, a smaller text size and an extra offset apply when the navigation bar is
        // shown, or else in full display mode in landscape. The first case that matches wins.
        if (FoldDeviceManager.isFoldable()) {
            if (DynamicLayoutUtil.isNavigationBarShown()) {
                timeView.setTextSize(getResources().getDimension(R.dimen.wisdom_layout_save_time_adjust_small_size));
                marginTop += (int) getResources()
                        .getDimension(R.dimen.wisdom_layout_save_time_adjust_offset_in_fold_landscape);
            } else if (FoldDeviceManager.isFullDisplayMode() && Utilities.isLandscape(getApplicationContext())) {
                timeView.setTextSize(getResources().getDimension(R.dimen.wisdom_layout_save_time_adjust_small_size));
                marginTop += (int) getResources()
                        .getDimension(R.dimen.wisdom_layout_save_time_adjust_offset_in_fold_three_key);
            }
        }
        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        lp.setMargins(0, marginTop, mLandMarginRight, 0);
        mDragLayer.addView(mOriginalTimeView, lp);
    }

    private void setOriBackUpTime() {
        if (mOriginalTimeView == null) {
            return;
        }
        long oriBackupTime = getOriBackUpTime();
        int currentType = WisdomLayoutUtil.getCurrentWisdomType();
        TextView timeView = mOriginalTimeView.findViewById(R.id.original_layout_time);
        Logger.info("Launcher", "setOriBackUpTime currentType:" + currentType + ", oriBackUpTime:" + oriBackupTime);
        // The text is cleared when there is no backup time (0) or the current wisdom type is 0 or
        // -1. Otherwise the formatted time is put into the wisdom_original_save_time string.
        if (oriBackupTime == 0 || currentType == 0 || currentType == -1) {
            timeView.setText(null);
        } else {
            String formatTime = formatConversion(oriBackupTime);
            String waitToShowText = String.format(
                    Locale.ROOT,
                    getString(R.string.wisdom_original_save_time),
                    formatTime);
            timeView.setText(waitToShowText);
        }
    }

    private long getOriBackUpTime() {
        int type = Settings.getLauncherType();
        // The backup info is looked up for the launcher type currently stored in Settings.
        return WisdomBackup.getInstance().getBackupInfo(type).getBackUpTime();
    }

    /**
     * Chooses the coarsest unit that differs from now. A different year shows date and year, a
     * different month only the date, another day of the same month date and time, and the same day
     * only the time. So a backup from earlier today shows just its time.
     */
    private String formatConversion(long time) {
        Calendar toAnalyticCalendar = Calendar.getInstance();
        toAnalyticCalendar.setTimeInMillis(time);
        int toAnalyticYear = toAnalyticCalendar.get(Calendar.YEAR);
        int toAnalyticMonth = toAnalyticCalendar.get(Calendar.MONTH);
        int toAnalyticDay = toAnalyticCalendar.get(Calendar.DAY_OF_MONTH);
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        int currentYear = currentCalendar.get(Calendar.YEAR);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int flags;
        if (currentYear != toAnalyticYear) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        } else if (currentMonth != toAnalyticMonth) {
            flags = DateUtils.FORMAT_SHOW_DATE;
        } else if (toAnalyticDay != currentDay) {
            flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME;
        } else {
            flags = DateUtils.FORMAT_SHOW_TIME;
        }
        return DateUtils.formatDateTime(this, time, flags);
    }

    @Override
    public void showTransitions() {
        // Expects the effect pane built by initEditModeViews. It jumps to the pane's first page
        // without smooth scrolling before the zoom animation.
        mEffectCustomizePane.setCurrentItem(0, false);
        Animation animation = AnimationHelper.getZoomOutAnimation(mEffectCustomizePane, false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mEffectCustomizePane.showScrollingIndicator(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mEffectCustomizePane.flashScrollingIndicator(false);
            }
        });

        AnimationSet alphaAni = AnimationHelper.getFadeOutAnimation(400L);
        // The current effect is marked selected, except when the productivity dock is on and the
        // request did not come from the keyboard; in that case it stays unselected.
        if (!Settings.isProductivityDockEnable() || ProductivityDeskFocusHelper.isKeyboardEvent()) {
            mEffectCustomizePane.setCurrentSelected();
        }
        showAndInvisibleViews(mOverviewPanel, alphaAni, mEffectCustomizePane, animation);
        closeFolder();
        Utilities.sendAccessibilityEvent(String.format(Locale.ROOT,
                getString(R.string.choose_transition)));
    }

    @Override
    public void showFloatingIconsPanel() {
        // Both uninstall marks are cleared before the guards, so they are reset even if the panel
        // is not shown.
        mIsToUninstallApp = false;
        mIsUninstallFlag = false;
        if (mFloatingPanelHostView == null) {
            return;
        }
        // Nothing happens when the panel is already visible or no bottom panel is visible to swap
        // it with.
        if (mFloatingPanelHostView.getVisibility() == View.VISIBLE) {
            return;
        }
        View visiableBottomView = getVisiableBottomView();
        if (visiableBottomView == null) {
            return;
        }
        AnimationSet alphaAni = AnimationHelper.getFadeOutAnimation(400L);
        Animation animation = AnimationHelper.getZoomOutAnimation(mFloatingPanelHostView, false);
        mFloatingIconsPanel.resetLayoutTransition();
        showAndInvisibleViews(visiableBottomView, alphaAni, mFloatingPanelHostView, animation);
        // The replaced bottom view is remembered so the floating panel can return to it later.
        mFloatingIconsPanel.setReturnBackView(visiableBottomView);
    }

    /**
     * The panel is built only when mFloatingIconsPanel is null, as after clearEditModeViews. In
     * that case any old host view is removed from the drag layer first so it is not added twice.
     */
    private void setupFloatingIconsPanel() {
        if (mFloatingIconsPanel == null) {
            if (mFloatingPanelHostView != null && mDragLayer != null) {
                mDragLayer.removeView(mFloatingPanelHostView);
            }
            // Inflated without a parent; its layout params come from the addView call below.
            mFloatingPanelHostView = (FrameLayout) mInflater.inflate(R.layout.floating_icons_panel, null);
            mFloatingIconsPanel = mFloatingPanelHostView.findViewById(R.id.floating_panel);
            int height = getResources().getDimensionPixelSize(R.dimen.floating_icons_panel_height);
            // Launcher type 5 gets a panel 1.2 times taller, so 200 px becomes 240. This height is
            // used only for the portrait params.
            if (Settings.getLauncherType() == 5) {
                height = (int) (height * 1.2f);
            }
            FrameLayout.LayoutParams lp;
            if (isLand()) {
                int width = (int) getDeviceProfile().getDeviceResource().getDockHeight();
                lp = new FrameLayout.LayoutParams(width,
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
            } else {
                lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
            }
            if (isLand() && BaseActivity.SYSTEMUI_HW_NAVI_BAR) {
                lp.rightMargin = NaviBarCalculator.getRightMarginWhenLand(this);
            }
            // On a pad, the inner panel receives the same params object that is later passed to
            // the host view.
            if (Utilities.isPad()) {
                mFloatingIconsPanel.setLayoutParams(lp);
            }

            ViewGroup.LayoutParams params = mFloatingIconsPanel.getLayoutParams();
            if (FoldableState.isFoldDevice2() && params instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
                mFloatingIconsPanel.setLayoutParams(params);
            }

            // Added hidden; showFloatingIconsPanel makes it visible later. It is recorded as a
            // bottom panel and its inner panel is registered as a drop target.
            mDragLayer.addView(mFloatingPanelHostView, lp);
            updateBottomMarginForBottomView(mFloatingPanelHostView);
            mBottomPanelViews.add(mFloatingPanelHostView);
            mDragController.addDropTarget(mFloatingIconsPanel);
            mFloatingPanelHostView.setVisibility(View.INVISIBLE);
        }

        /**
         *  修正FloatingIconsPanel的底部间隔
         */
        if (!FoldDeviceManager.isGlobalFullDisplayMode()) {
            return;
        }
        // This runs on every call, not only at creation: in global full display mode the bottom
        // margin is 0 in landscape and the port dimension otherwise.
        if (mFloatingPanelHostView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFloatingPanelHostView.getLayoutParams();
            lp.bottomMargin = Utilities.isLandscape(this) ? 0 : getResources()
                    .getDimensionPixelSize(R.dimen.fold_device2_g_port_floating_icons_area_bottom);
            mFloatingPanelHostView.setLayoutParams(lp);
        }
    }

    @Override
    public void showCardHatTip() {
        // Skipped when any floating view is on top or setupHatTip has not yet created the hat tip.
        // Otherwise it shows tip 5 with the slide animation.
        if (AbstractFloatingView.getTopOpenView(this) != null) {
            Logger.info("Launcher", " AbstractFloatingView is showing, do not show cardHatTip");
            return;
        }
        if (mHatTip == null) {
            Logger.warn("Launcher", "showCardHatTip : mHatTip is null");
            return;
        }
        mHasShownCardHatTip = true;
        setAnimationForHatTip(true);
        mHatTip.setVisibility(View.VISIBLE);
        setContentForHatTip(5);
    }

    /**
     * The background slide is chosen while the workspace is switching state, in normal mode, or in
     * edit mode while the delete target is marked uninstallable. The mark is then reset to false,
     * so it affects only one tip display.
     */
    private void setAnimationForHatTip(boolean needAnimate) {
        GridPagedWorkspace.State workspaceState = mWorkspace.getState();

        animateHatTipWithBgOrNot(needAnimate, mWorkspace.isSwitchingState()
                || workspaceState == GridPagedWorkspace.State.NORMAL_MODE
                || (workspaceState == GridPagedWorkspace.State.EDIT_MODE
                && getHatDropTargetBar().getDeleteDropTarget().getIsUninstallable()));

        getHatDropTargetBar().getDeleteDropTarget().setIsUninstallable(false);
    }

    private void initHatTipTable() {
        mHatTipTable.put(1, getString(R.string.pop_textview_folder));
        mHatTipTable.put(2, getString(R.string.pop_textview_shortcut));
        mHatTipTable.put(3, getString(R.string.pop_textview_uninstalled));
        mHatTipTable.put(5, getString(R.string.move_page_tips));
        mHatTipTable.put(6, getString(R.string.mutil_select_icon_tips));
        mHatTipTable.put(7, getString(R.string.pop_textview_download));
        mHatTipTable.put(8, getString(R.string.no_pop_textview_uninstalled));
        mHatTipTable.put(9, getString(R.string.afw_cannot_uninstall_aplication));
    }

    /**
     * Returns the hat tip id for a drag over the delete target. Downloading gives 7 whatever else
     * is true. A visible uninstall target gives 8 under a user restriction and 3 otherwise.
     * Without it, only a restricted, non-clone, uninstallable ShortcutInfo gives 9. Every other
     * case gives -1, meaning no tip.
     */
    private int determinDeleteHatTipId(boolean isDownloading, boolean isUninstalledVisible,
                                       Object object) {
        int tipsTextId = -1;
        if (isDownloading) {
            tipsTextId = 7;
        } else if (isUninstalledVisible) {
            if (Utilities.hasUserRestriction(this, object)) {
                tipsTextId = 8;
            } else {
                tipsTextId = 3;
            }
        } else {
            if (Utilities.hasUserRestriction(this, object) && object instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) object;
                if (!shortcutInfo.isCloneApp && shortcutInfo.isAppUninstallable()) {
                    tipsTextId = 9;
                }
            }
        }
        return tipsTextId;
    }

    private void hideHatDropTargetBar() {
        // Hides the drop target bar only when it exists and is visible.
        if (mHatDropTargetBar != null) {
            if (mHatDropTargetBar.getVisibility() == View.VISIBLE) {
                mHatDropTargetBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showDeleteHatTip(boolean isDownloading, boolean isUninstalledVisible, Object object) {
        if (AbstractFloatingView.getTopOpenView(this) != null) {
            Logger.info("Launcher", " AbstractFloatingView is showing, do not show cardHatTip");
            return;
        }

        // The notch branch applies only when the screen has a notch and the dock is not vertical.
        boolean hasNotchInScreen = HwNotchUtils.getInstance(this).hasNotchInScreen()
                && !Utilities.isVerticalDock(this);
        int tipId = determinDeleteHatTipId(isDownloading, isUninstalledVisible, object);

        // On a notched screen the tip text appears as a toast, and a -1 id hides the drop target
        // bar. Without a notch the hat tip itself shows the text, and a -1 id leaves everything
        // unchanged.
        if (hasNotchInScreen) {
            if (tipId != -1) {
                ViewUtils.showToastForHatTipWithContent(this, mHatTipTable.get(tipId));
            } else {
                hideHatDropTargetBar();
            }
        } else {
            if (tipId != -1) {
                setContentForHatTip(tipId);
                mHasShownCardHatTip = true;
                setAnimationForHatTip(true);
                mHatTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showMultiSelectedIconTip(int multiSelectedIconsNum, boolean animationStatus) {
        // A pending hat text reset is cancelled first so it cannot replace the count shown here.
        mHandler.removeCallbacks(mHatTextRunnable);

        mHatTip.setVisibility(View.VISIBLE);

        // The count and extra text views are looked up and sized once, on first use; later calls
        // reuse them.
        if (mHatNumTipText == null) {
            mHatNumTipText = mHatTip.findViewById(R.id.selected_num_tip);
            mHatAddtionalText = mHatTip.findViewById(R.id.selected_additional_text);
            int textSize = DeviceResourceManager.getDeviceResource(this).getHatTextSizeResId();
            mHatAddtionalText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(textSize));
            CellNumCalculator.getInstance(getApplicationContext())
                    .resetTextViewMaxSizeByUnit(mHatAddtionalText, textSize);
        }
        // The count is padded with a space on each side, so 3 shows as " 3 " between the tip text
        // and the extra text.
        mHatNumTipText.setText(String.format(" %s ", multiSelectedIconsNum));
        mHatNumTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                .getDimensionPixelSize(DeviceResourceManager.getDeviceResource(this).getHatTextSizeResId()));
        CellNumCalculator.getInstance(getApplicationContext()).resetTextViewMaxSizeByUnit(
                mHatNumTipText, DeviceResourceManager.getDeviceResource(this).getHatTextSizeResId());
        mHatAddtionalText.setText(R.string.mutil_select_icon_additional_text);

        setAnimationForHatTip(animationStatus);
        mHatNumTipText.setVisibility(View.VISIBLE);
        mHatAddtionalText.setVisibility(View.VISIBLE);
        mHasShownCardHatTip = true;
        setContentForHatTip(6);
    }

    /**
     * Gives the hat view one content description and hides the separate text views from
     * accessibility, so a screen reader reads the tip once. For tip 6 the description is the tip
     * text, the padded count and the extra text joined together; for any other id it is the tip
     * text alone. Nothing happens if no view with the hat id is found.
     */
    private void setMultiSelectDescription(int contentId) {
        View hatTip = findViewById(R.id.hat);
        if (hatTip == null) {
            return;
        }
        CharSequence tipText;
        if (contentId == 6) {
            mHatText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            mHatNumTipText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            mHatAddtionalText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            tipText = mHatText.getText().toString()
                    + mHatNumTipText.getText().toString()
                    + mHatAddtionalText.getText().toString();
        } else {
            mHatText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            tipText = mHatText.getText().toString();
        }
        hatTip.setContentDescription(tipText);
    }

    /**
     * The height is chosen as a resource id: the base id from the device resource, replaced by
     * delete_zone_height_plus on a long-screen phone in portrait edit mode, then by
     * notch_hat_tip_height on a notched screen in portrait edit mode, with the later check
     * winning. Only then is the id turned into pixels.
     */
    private void animateHatTipWithBgOrNot(boolean needAnimate, boolean hatTipBackgroud) {
        int theHatDropTargetBarHeight = getDeviceProfile().getDeviceResource().getDeleteZoneHeight();
        if (Utilities.isLongScreenPhone(this) && mEnterEditModeFlag && !isLand()) {
            theHatDropTargetBarHeight = R.dimen.delete_zone_height_plus;
        }
        if (HwNotchUtils.getInstance(this).hasNotchInScreen() && mEnterEditModeFlag && !isLand()) {
            theHatDropTargetBarHeight = R.dimen.notch_hat_tip_height;
        }

        theHatDropTargetBarHeight = getResources().getDimensionPixelSize(theHatDropTargetBarHeight);

        if (needAnimate) {
            // With a background the whole hat tip slides down, otherwise only its texts
            if (hatTipBackgroud) {
                Animation hatTipAnimation = AnimationHelper.getTranslateDownAnimation(theHatDropTargetBarHeight);
                mHatTip.setAnimation(hatTipAnimation);
            } else if (mMutilSelectedIcons != null && mMutilSelectedIcons.hasSelectedIcons()) {
                AnimationHelper.getSyncSlideDownAnimForViews(
                        theHatDropTargetBarHeight, mHatText, mHatNumTipText, mHatAddtionalText).start();
            } else {
                mHatText.setAnimation(AnimationHelper.getTranslateDownAnimation(theHatDropTargetBarHeight));
            }
        } else {
            // Without animation, any pending animation on the hat tip is cleared so it appears in
            // place.
            mHatTip.setAnimation(null);
        }
    }

    /**
     * Sets the tip text from the table and, for any id other than 6, hides the count and extra
     * texts if they exist. It then updates the accessibility description, the launcher-type-5 text
     * size and the colour. Returns the text, which is null for an id not in the table.
     */
    private String setContentForHatTip(int contentId) {
        String textCN = mHatTipTable.get(contentId);
        mHatText.setText(textCN);
        if (contentId != 6 && mHatNumTipText != null) {
            mHatNumTipText.setVisibility(View.GONE);
            mHatAddtionalText.setVisibility(View.GONE);
        }
        setMultiSelectDescription(contentId);
        handleNewSimpleHatTip();
        setContentColorForHatTip(contentId);
        return textCN;
    }

    /**
     * For launcher type 5 the newsimpleui text size is tried first. If the text wraps to more than
     * one line, it falls back to hat_text_size. The check is posted because the line count is
     * known only after layout.
     */
    private void handleNewSimpleHatTip() {
        if (Settings.getLauncherType() != 5) {
            return;
        }

        mHatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext()
                .getResources().getDimensionPixelSize(R.dimen.newsimpleui_hat_text_size));
        CellNumCalculator.getInstance(getApplicationContext())
                .resetTextViewMaxSizeByUnit(mHatText, R.dimen.newsimpleui_hat_text_size);
        mHatText.post(() -> {
            if (mHatText.getLineCount() > 1) {
                mHatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getApplicationContext()
                        .getResources()
                        .getDimensionPixelSize(R.dimen.hat_text_size));
                CellNumCalculator.getInstance(getApplicationContext()).resetTextViewMaxSizeByUnit(mHatText,
                        R.dimen.hat_text_size);
            }
        });
    }

    /**
     * Every id in the table gets the default text colour and loses its compound drawables. Any
     * other id keeps whatever colour and drawables the text already had.
     */
    private void setContentColorForHatTip(int contentId) {
        switch (contentId) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                ColorStateList colorBlack = getResources().getColorStateList(R.color.default_text_color);
                mHatText.setTextColor(colorBlack);
                mHatText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void dismissCardHatTip(boolean isForced) {
        // An unforced call does nothing unless a tip was shown; a forced call always goes on, as
        // long as the workspace exists.
        if (!isForced && !mHasShownCardHatTip) {
            return;
        }
        if (mWorkspace == null) {
            return;
        }
        mHasShownCardHatTip = false;
        if (mHatTip != null) {
            // The slide-up animation is attached only while the workspace is switching state;
            // otherwise the tip simply disappears.
            if (mWorkspace.isSwitchingState()) {
                int height = mHatTip.getHeight();
                AnimationSet translateUpAnimation = AnimationHelper.getTranslateUpAnimation(height);
                mHatTip.setAnimation(translateUpAnimation);
            }
            mHatTip.setVisibility(View.GONE);
        }
        mHandler.removeCallbacks(mHatTextRunnable);
    }

    @Override
    public void setupHatViews(boolean isToEdit) {
        // The flag is set before the bar and tip are set up, so their height calculations already
        // see edit mode.
        if (isToEdit) {
            mEnterEditModeFlag = true;
        }

        setupHatDropTargetBar();
        setupHatTip(isToEdit);

        View deleteDropTarget = mHatDropTargetBar.getDeleteDropTarget();
        View shareDropTarget = mHatDropTargetBar.getShareDropTarget();

        // 若实例化视图为空，返回
        if (deleteDropTarget == null) {
            return;
        }

        int padding = getResources().getDimensionPixelSize(R.dimen.share_padding_left);
        int dockHeight = (int) getDeviceProfile().getDeviceResource().getDockHeight();

        // In landscape, edit mode (current or about to start) moves the hat tip and target bar
        // content clear of the dock and navigation bar; otherwise the paddings go back to their
        // normal values.
        if (isLand()) {
            GridPagedWorkspace.State currentState = mWorkspace.getState();
            if (currentState == GridPagedWorkspace.State.EDIT_MODE || isToEdit) {
                int rightMargin = dockHeight + NaviBarCalculator.getRightMarginWhenLand(this);
                mHatTip.setPadding(0, 0, rightMargin ,0);
                mHatDropTargetBar.findViewById(R.id.drag_target_bar).setPadding(0, 0, rightMargin ,0);
                // Computes the inner padding for share and delete targets in landscape edit mode:
                // padding 80 with a dock of 100 gives (160 - 100) / 2 = 30 on each target.
                int delLand = (padding * 2 - dockHeight) / 2;
                if (shareDropTarget != null) {
                    shareDropTarget.setPadding(delLand, 0 , 0, 0);
                }
                deleteDropTarget.setPadding(0, 0, delLand, 0);
            } else {
                mHatTip.setPadding(0, 0, 0 ,0);
                mHatDropTargetBar.findViewById(R.id.drag_target_bar).setPadding(0, 0, 0, 0);
                if (shareDropTarget != null) {
                    shareDropTarget.setPadding(padding, 0 , 0, 0);
                }
                deleteDropTarget.setPadding(0, 0, padding, 0);
            }
        }
    }

    /**
     * The long-screen case goes through a resource id. In the notch case, the converted pixel
     * value is replaced with the notch height itself, and only when the notch display switch is
     * open and the dock is not vertical.
     */
    private int calculateHatDropTargetBarHeight() {
        int theHatDropTargetBarHeight = getDeviceProfile().getDeviceResource().getDeleteZoneHeight();
        if (Utilities.isLongScreenPhone(this) && mEnterEditModeFlag && !isLand()) {
            theHatDropTargetBarHeight = R.dimen.delete_zone_height_plus;
        }

        theHatDropTargetBarHeight = getResources().getDimensionPixelSize(theHatDropTargetBarHeight);
        if (HwNotchUtils.getInstance(this).hasNotchInScreen()
                && HwNotchUtils.getInstance(this).isDisplayNotchSwitchOpen()
                && !Utilities.isVerticalDock(this)) {
            theHatDropTargetBarHeight = HwNotchUtils.getInstance(this).getNotchHeight();
        }
        return theHatDropTargetBarHeight;
    }

    @Override
    public void setupHatDropTargetBar() {
        int theHatDropTargetBarHeight = calculateHatDropTargetBarHeight();

        // An existing bar only gets the new height and the normal background, and the method
        // returns; the bar is not inflated again.
        if (mHatDropTargetBar != null) {
            mHatDropTargetBar.getLayoutParams().height = theHatDropTargetBarHeight;
            mHatDropTargetBar.updateParams(theHatDropTargetBarHeight);
            mHatDropTargetBar.setNormalBackground();
            return;
        }

        // Inflated without a parent. If the view is not a HatDropTargetBar, mHatDropTargetBar
        // stays null.
        View inflated = mInflater.inflate(R.layout.hat_drop_target_bar, null);
        if (!(inflated instanceof HatDropTargetBar)) {
            return;
        }
        mHatDropTargetBar = (HatDropTargetBar) inflated;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                theHatDropTargetBarHeight, Gravity.TOP);
        mDragLayer.addView(mHatDropTargetBar, lp);
        // The bar is set up with the drag controller only after being added to the drag layer, and
        // its params are updated to the computed height.
        mHatDropTargetBar.setup(this, mDragController);
        mHatDropTargetBar.updateParams(theHatDropTargetBarHeight);
    }

    /**
     * Built once; later calls return at once. The height is the button-layout height on pads or
     * full display and the normal hat bar height elsewhere.
     */
    private void setupWisdomLayoutHatBar() {
        if (mWisdomLayoutHatBar != null) {
            return;
        }
        View inflated = mInflater.inflate(R.layout.wisdom_layout_hat_bar, mDragLayer, false);
        if (!(inflated instanceof WisdomLayoutHatBar)) {
            return;
        }
        mWisdomLayoutHatBar = (WisdomLayoutHatBar) inflated;

        int theHatDropTargetBarHeight;
        boolean isFullScreenPad = Utilities.isPadOrFullDisplay();
        theHatDropTargetBarHeight = getResources().getDimensionPixelSize(isFullScreenPad
                ? R.dimen.wisdom_hat_bar_button_layout_height
                : R.dimen.wisdom_layout_hat_bar_height);
        ViewGroup.MarginLayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                theHatDropTargetBarHeight,
                Gravity.TOP);
        // Falls back to the first page when there is no default-screen cell layout.
        View cellLayout = mWorkspace.getDefaultScreenCellLayout();
        if (cellLayout == null && mWorkspace.getChildAt(0) instanceof CellLayout) {
            cellLayout = (CellLayout) mWorkspace.getChildAt(0);
        }
        int cellLayoutY = (int) cellLayout.getY();
        int marginTop;
        if (isFullScreenPad) {
            // On pads or full display the bar is centred in the space above the cell layout: a
            // layout at y 300 with a 100 px bar gives a top margin of 100. Elsewhere it sits just
            // under the status bar.
            marginTop = (cellLayoutY - theHatDropTargetBarHeight) / 2;
        } else {
            marginTop = BaseActivity.getStatusBarHeight();
        }

        lp.setMargins(0, marginTop, 0, 0);
        mDragLayer.addView(mWisdomLayoutHatBar, lp);
    }

    /**
     * Same ids as in animateHatTipWithBgOrNot, except that on a notched screen a notch shorter
     * than notch_height_comparison gets the portrait global-full-display height or
     * notch_hat_tip_height, and a taller one gets notch_hat_tip_height_plus.
     */
    private int calculateHatTipHeight() {
        int theHatDropTargetBarHeight = getDeviceProfile().getDeviceResource().getDeleteZoneHeight();

        if (Utilities.isLongScreenPhone(this) && mEnterEditModeFlag && !isLand()) {
            theHatDropTargetBarHeight = R.dimen.delete_zone_height_plus;
        }

        if (HwNotchUtils.getInstance(this).hasNotchInScreen() && mEnterEditModeFlag
                && !isLand()) {
            if (HwNotchUtils.getInstance(this).getNotchHeight()
                    < getResources().getDimensionPixelSize(R.dimen.notch_height_comparison)) {
                theHatDropTargetBarHeight = FoldDeviceManager.isPortraitGlobalFullDisplay(this)
                        ? R.dimen.fold_device2_g_state_port_hat_tip_height : R.dimen.notch_hat_tip_height;
            } else {
                theHatDropTargetBarHeight = R.dimen.notch_hat_tip_height_plus;
            }
        }
        return getResources().getDimensionPixelSize(theHatDropTargetBarHeight);
    }

    private void setupHatTip(boolean isToEdit) {
        int theHatDropTargetBarHeight = calculateHatTipHeight();

        float scaleValue = mWorkspace.getEditModeShrinkFactor();
        View firstPage = mWorkspace.getChildAt(mWorkspace.getCurrentPage());
        if (firstPage instanceof CellLayout) {
            // Records where the shrunken current page ends below the tip: a page 2000 px high with
            // shrink factor 0.8 and a 150 px tip gives 1750. It is left unchanged when the current
            // child is not a CellLayout.
            mCellLayoutBottomY = (int) (((CellLayout) firstPage).getHeight() * scaleValue) + theHatDropTargetBarHeight;
        }

        // An existing hat tip only gets the new height; the text size, side padding and notch
        // offset set at creation are kept.
        if (mHatTip != null) {
            mHatTip.getLayoutParams().height = theHatDropTargetBarHeight;
            return;
        }

        mHatTip = mInflater.inflate(R.layout.hat, null);
        mHatTip.setBackgroundColor(Color.TRANSPARENT);
        mHatText = (TextView) mHatTip.findViewById(R.id.hat_text);
        int deviceTextSize = DeviceResourceManager.getDeviceResource(this).getHatTextSizeResId();
        mHatText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(deviceTextSize));
        CellNumCalculator.getInstance(getApplicationContext()).resetTextViewMaxSizeByUnit(mHatText, deviceTextSize);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                theHatDropTargetBarHeight, Gravity.TOP);

        // Side padding is added after the text view exists, and on a notched screen with a
        // horizontal dock the tip is padded down by the notch height.
        mDragLayer.addView(mHatTip, lp);
        fixHatTipText();
        if (HwNotchUtils.getInstance(this).hasNotchInScreen() && !Utilities.isVerticalDock(this)) {
            mHatTip.setPadding(0, HwNotchUtils.getInstance(this).getNotchHeight(), 0, 0);
        }
    }

    private void fixHatTipText() {
        // With a non-zero side width, that width is added to both the left and right padding of
        // the hat text: a width of 30 adds 30 on each side.
        if (LayoutConfigFactory.getMaterial().getRoConfSideWidth() == 0) {
            return;
        }
        mHatText.setPadding(
                mHatText.getPaddingLeft() + LayoutConfigFactory.getMaterial().getRoConfSideWidth(),
                mHatText.getPaddingTop(),
                mHatText.getPaddingRight() + LayoutConfigFactory.getMaterial().getRoConfSideWidth(),
                mHatText.getPaddingBottom());
    }

    @Override
    public HatDropTargetBar getHatDropTargetBar() {
        // Built on demand. It can still return null if the layout does not inflate to a
        // HatDropTargetBar.
        if (mHatDropTargetBar == null) {
            setupHatDropTargetBar();
        }
        return mHatDropTargetBar;
    }

    @Override
    public WisdomLayoutHatBar getWisdomLayoutHatBar() {
        if (mWisdomLayoutHatBar == null) {
            setupWisdomLayoutHatBar();
        }
        return mWisdomLayoutHatBar;
    }

    @Override
    public void setupCustomizeView() {
        // Nothing happens under card management or when the host view already exists, so the panel
        // is built at most once until clearEditModeViews.
        if (isSupportCardManagement() || mWidgetCustomizeHostView != null) {
            return;
        }
        FrameLayout.LayoutParams params;
        // While paused, the resources are switched for a moment to the last known orientation so
        // the params and inflated host view match it; the saved orientation is restored right
        // after.
        if (mIsPaused) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Configuration oldConfig = getResources().getConfiguration();
            int oldLayoutDirection = oldConfig.orientation;
            if (oldConfig.orientation != mLastOrientation) {
                oldConfig.orientation = mLastOrientation;
                getResources().updateConfiguration(oldConfig, metrics);
            }
            params = getParamsOfWidgetCustomizeHostView();
            if (oldLayoutDirection != oldConfig.orientation) {
                oldConfig.orientation = oldLayoutDirection;
                getResources().updateConfiguration(oldConfig, metrics);
            }
        } else {
            params = getParamsOfWidgetCustomizeHostView();
        }
        // The host view is set as a side effect of getParamsOfWidgetCustomizeHostView; without
        // one, nothing is added.
        if (mWidgetCustomizeHostView == null) {
            return;
        }
        mDragLayer.addView(mWidgetCustomizeHostView, params);
        mBottomPanelViews.add(mWidgetCustomizeHostView);

        // The container is found inside the host view and set up with the drag controller before
        // the bottom margin, pre-initialisation and package refresh run.
        mWidgetCustomizeContainer = mWidgetCustomizeHostView.findViewById(R.id.content_framelayout);
        mWidgetCustomizeContainer.setup(mDragController);

        setAppsCustomizeLayoutParams();

        mWidgetCustomizeHostView.preInit();
        mWidgetCustomizeContainer.onPackagesUpdated();
    }

    /**
     * Besides building the params, this inflates a new host view into mWidgetCustomizeHostView,
     * and setupCustomizeView relies on that. The params are a right column in landscape and a
     * bottom strip otherwise, both sized by overview_panel_height.
     */
    private FrameLayout.LayoutParams getParamsOfWidgetCustomizeHostView() {
        mWidgetCustomizeHostView = (WidgetCustomizeHostView) mInflater.inflate(R.layout.widget_customize_pane,
                mDragLayer, false);
        FrameLayout.LayoutParams lp;
        if (isLand()) {
            int width = getResources().getDimensionPixelSize(R.dimen.overview_panel_height);
            lp = new FrameLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            lp.rightMargin = NaviBarCalculator.getRightMarginWhenLand(this);
        } else {
            int height = getResources().getDimensionPixelSize(R.dimen.overview_panel_height);
            lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
        }
        return lp;
    }

    private void setAppsCustomizeLayoutParams() {
        updateBottomMarginForBottomView(mWidgetCustomizeHostView);
    }

    @Override
    public OverviewPanel getOverviewPanel() {
        // Created on first use, with the layout chosen by orientation at that moment, and recorded
        // in both the bottom panel and dynamic-icon lists.
        if (mOverviewPanel == null) {
            FrameLayout.LayoutParams lp = getParamsOfOverviewPanel();
            int layoutId = isLand() ? R.layout.overview_panel_land : R.layout.overview_panel;
            mOverviewPanel = (OverviewPanel) mInflater.inflate(layoutId, mDragLayer, false);
            mDragLayer.addView(mOverviewPanel, lp);
            mBottomPanelViews.add(mOverviewPanel);
            mDynamicBindIconList.add(mOverviewPanel);
        }
        return mOverviewPanel;
    }

    private FrameLayout.LayoutParams getParamsOfOverviewPanel() {
        FrameLayout.LayoutParams lp;
        if (isLand()) {
            int width = getResources().getDimensionPixelSize(R.dimen.overview_panel_height);
            lp = new FrameLayout.LayoutParams(width,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            lp.rightMargin = NaviBarCalculator.getRightMarginWhenLand(this);
        } else {
            int height = getResources().getDimensionPixelSize(R.dimen.overview_panel_height);
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        return lp;
    }

    @Override
    public EffectCustomizeContainer getEffectCustomizePanel() {
        // May be null before edit mode has built the pane or after clearEditModeViews.
        return mEffectCustomizePane;
    }

    @Override
    public WisdomOverviewPanel getWisdomOverviewPanel() {
        return mWisdomLayoutPanel;
    }

    /**
     * Returns false here, so widget-list entry, customize view setup and widget-info clearing take
     * the path without card management.
     */
    public boolean isSupportCardManagement() {
        return false;
    }
}
