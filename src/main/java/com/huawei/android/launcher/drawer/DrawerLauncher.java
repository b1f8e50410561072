/*
 * Keeps an app drawer in step with the launcher model's list of all apps, on top of the base
 * launcher's pages and dock. The add, update, remove and shortcut-change callbacks edit that list
 * and then rebuild the drawer through initAllApps, which filters some download entries and
 * unavailable clone apps before handing the list to the drawer view. Moves between pages and
 * drawer go through one LauncherStateTransitionAnimation, and onStateAnimationTransitionEnd
 * settles search, accessibility, dynamic icons and the intercept flag after each move. A user
 * guide flipper is shown until the user has opened the drawer five times, a count kept in
 * settings. In a horizontal dock the flipper takes the quick navigation view's place and hides it
 * until the flipper is removed.
 */
package com.huawei.android.launcher.drawer;

import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.huawei.android.launcher.BaseQuickNavigationView;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.alphaindex.PopupWindowManager;
import com.huawei.android.launcher.animutils.LauncherStateTransitionAnimation;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.lowfrequencyapp.LowFrequencyAppManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.productivity.AllAppsListFocusHelper;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.PendingAnimation;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.work.WorkUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * drawer launcher to instead of HwLauncher
 */
public class DrawerLauncher extends HwLauncher {
    /**
     * Set by onClick when the clicked tag is a ShortcutInfo with id -1 and item type 0. onResume
     * then rebuilds the drawer once and clears the flag.
     */
    private boolean mIsShouldInitAllApps = false;
    /**
     * One animation object per activity. It holds the drawer in and out animator state that
     * animatingToAllApps, animatingToWorkspace, isAllAppsOutAnimationExecuted and
     * showWorkspaceFromAllApps query.
     */
    private final LauncherStateTransitionAnimation mStateTransitionAnimation =
            new LauncherStateTransitionAnimation(this);
    /**
     * updateViewsState sets this on every call. Only setOrientationChanged clears it.
     */
    private boolean mIsOrientationChanged;

    /**
     * Null until setupDrawerViews first runs, and replaced by a new view on each later call.
     * isAppsViewVisible treats null as hidden.
     */
    private AllAppsContainerView mAppsView;
    /**
     * Stays null when the drawer has been opened five or more times, and is set back to null by
     * removeUserGuideFlipper, so every user of it checks for null.
     */
    private DrawerUserGuideFlipper mUserGuideFlipper;
    /**
     * Holds the animation last built by getAnimation until the next transition end clears it.
     */
    private PendingAnimation mPendingAnimation;

    /**
     * Loaded from the "drawer_used_times" setting in setUpUserGuideFlipper. checkUserGuideFlipper
     * raises it by one for each user-triggered drawer open and writes it back.
     */
    private int mDrawerUsedTimes = 0;

    /**
     * True after a transition that ends with the drawer shown, false after one that ends with the
     * pages shown.
     */
    private boolean mIsStateIntercept = false;

    @Override
    protected boolean doConfigChange(LauncherState state, Configuration newConfig, boolean wallpaperChanged,
            DeviceInfo filterDeviceInfo, boolean needDismissPopupWindow) {
        // The flipper goes first because setupDrawerViews calls setUpUserGuideFlipper, which
        // inflates and adds a new one. Without this step a second flipper would stack in the drag
        // layer.
        removeUserGuideFlipper();

        // When the base class reports true, the drawer is not rebuilt and true is passed back to
        // the caller.
        if (super.doConfigChange(state, newConfig, wallpaperChanged, null, needDismissPopupWindow)) {
            return true;
        }

        // Rebuilds with reassign set, so the new drawer is filled from the model and the new
        // flipper is measured.
        setupDrawerViews(true);

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mUserGuideFlipper != null) {
            // Flipping restarts only when the guide is visible and the drawer is closed. Otherwise
            // it would cycle behind the drawer.
            if (mUserGuideFlipper.getVisibility() == View.VISIBLE && !isAppsViewVisible()) {
                mUserGuideFlipper.startFlipping();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * For each changed item, every entry with the same component and an equal user is removed from
     * the model's all-app list. If the list holds two entries for one component and user, both go.
     * Null items and items without a component are skipped.
     */
    @SuppressLint("PreferForInArrayList")
    private void removeFromAllApps(List<ShortcutInfo> change) {
        for (ShortcutInfo shortcutInfo : change) {
            if (shortcutInfo == null) {
                continue;
            }

            ComponentName componentName = shortcutInfo.getComponent();
            if (componentName == null) {
                continue;
            }
            // The model list is copied for each changed item so the match loop never iterates the
            // list it removes from. Users are compared by equals.
            List<ShortcutInfo> allAppData = new ArrayList<>(getModel().getAllAppData().size());
            allAppData.addAll(getModel().getAllAppData());
            // Matches are gathered first and dropped with a single removeAll after the scan.
            List<ShortcutInfo> removeList = new ArrayList<>(8);
            for (ShortcutInfo app : allAppData) {
                if (componentName.equals(app.getComponent()) && Objects.equals(shortcutInfo.getUser(), app.getUser())) {
                    removeList.add(app);
                }
            }
            getModel().getAllAppData().removeAll(removeList);
        }
    }

    @Override
    public void bindAppsAdded(List<ShortcutInfo> apps, boolean needOptimize) {
        // A null list is ignored. Null elements are skipped both here and in removeFromAllApps.
        if (apps == null) {
            return;
        }
        // Old entries are removed before new ones are appended, so adding an app that is already
        // listed replaces it rather than duplicating it.
        removeFromAllApps(apps);
        for (ShortcutInfo sa : apps) {
            if (sa == null) {
                continue;
            }
            // Each drawer entry added here gets container -1. bindAppsAddedOrUpdated uses the same
            // value.
            sa.setContainer(-1L);
            getModel().getAllAppData().add(sa);
        }
        // Rebuilds the drawer view from the new list, if the drawer exists.
        bindDrawerAppBadgeUpdated();
    }

    @Override
    @SuppressLint("PreferForInArrayList")
    public void bindAppsAddedOrUpdated(List<ShortcutInfo> apps) {
        if (apps == null) {
            return;
        }
        // The base class sees the full list before any drawer entries are touched.
        super.bindAppsAddedOrUpdated(apps);
        removeFromAllApps(apps);

        for (ShortcutInfo appinfo : apps) {
            // A managed-profile item of type 1 whose intent is not an app icon is removed above
            // and never re-added, so it drops out of the drawer list.
            if (!Utilities.isAppIcon(appinfo.mIntent) && appinfo.getItemType() == 1
                    && WorkUtilities.isManagedProfile(appinfo.getUser())) {
                Logger.info("do not add work profile shortcuts to data ,info is :" + appinfo.toString());
                continue;
            }
            appinfo.setContainer(-1L);
            // The entry's compare string is reset to empty before it joins the list again.
            appinfo.mCompareStr = "";
            getModel().getAllAppData().add(appinfo);
            // An entry without componentName is still added to the list, but the low-frequency
            // mark check is skipped for it.
            if (appinfo.componentName == null) {
                continue;
            }

            Logger.info("DrawerLauncher ", "bindAppsAddedOrUpdated: modify low frequency app's shortcut in drawer launcher");

            if (LowFrequencyAppManager.getInstance().isLowFrequencyApp(appinfo.componentName.getPackageName())  //低频应用
                    || LowFrequencyAppManager.getInstance().isCloudStubApp(appinfo.componentName.getPackageName())) { //卡片
                boolean isAutoInstalled;
                // The mark is added when the package counts as a stub or cloud stub for this
                // component, and removed otherwise.
                if (LowFrequencyAppManager.getInstance().isStubApp(this, appinfo.componentName)
                    || LowFrequencyAppManager.getInstance().isCloudStubApp(this, appinfo.componentName)) {  //是否被安装了
                    isAutoInstalled = true;
                } else {
                    isAutoInstalled = false;
                }
                changeLowFrequencyMark(appinfo.componentName.getPackageName(), isAutoInstalled);
            }
        }
        // the app's copies on the pages, in the dock and in folders (type 1) take its disabled state, as a new copy does
        List<ShortcutInfo> copies = new ArrayList<>();
        // Iterates a copy of the item map's values. An item is collected once for each entry in
        // apps that matches it on type 1, component and user.
        for (ItemInfo item : new ArrayList<>(LauncherModel.getItemsIdMap().values())) {
            for (ShortcutInfo app : apps) {
                if (item.getItemType() == 1 && item instanceof ShortcutInfo && app.componentName != null
                        && app.componentName.equals(((ShortcutInfo) item).componentName)
                        && app.getUser().equals(item.getUser())) {
                    ((ShortcutInfo) item).setShortcutDisabled(app.getShortcutDisabled());
                    copies.add((ShortcutInfo) item);
                }
            }
        }
        // Sends only the matched page, dock and folder copies back through the base class so their
        // views show the new disabled state.
        super.bindAppsAddedOrUpdated(copies);
        bindDrawerAppBadgeUpdated();
    }

    @Override
    public void bindShortcutsChanged(
            List<ShortcutInfo> ready, List<ShortcutInfo> removed,
            UserHandleCompat user, boolean needOptimize, boolean changeShortcutIcon) {
        super.bindShortcutsChanged(ready, removed, user, needOptimize, changeShortcutIcon);
        // When needOptimize is true, the drawer is not rebuilt here.
        if (!needOptimize) {
            bindDrawerAppBadgeUpdated();
        }
    }

    /**
     * 修改指定的包名的app图标的低频应用角标
     *
     * @param pkgName 要修改低频标记的为包名
     * @param isAdd 是否为添加标记时为true, 为删除标记时为false
     */
    public void changeLowFrequencyMark(String pkgName, boolean isAdd) {
        // A null or empty package name changes nothing.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }

        for (ItemInfo itemInfo : LauncherModel.getWorkspaceItems()) {
            if ((itemInfo instanceof ShortcutInfo)) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
                ComponentName componentName = shortcutInfo.componentName;
                // Falls back to the intent's component when the shortcut has no componentName.
                // Items with neither are skipped.
                if (componentName == null && shortcutInfo.mIntent != null) {
                    componentName = shortcutInfo.mIntent.getComponent();
                }
                if (componentName == null) {
                    continue;
                }
                if (pkgName.equals(componentName.getPackageName())) {
                    // The flag is set before the mark helper runs, since the helper gets only the
                    // item and a flag name and must read the new state from the item.
                    shortcutInfo.setIsFrequencyApp(isAdd);
                    MarkBitmapUtils.addOrRemoveMarkIconInContainer(shortcutInfo, "add_low_frequency_mark_flag");
                }
            }
        }

    }

    @Override
    @SuppressLint("PreferForInArrayList")
    public void bindAppsRemoved(List<ShortcutInfo> apps, boolean permanent, int appChangeType) {
        if (apps == null) {
            return;
        }
        // The base class removes its own views first. Then the drawer list drops every entry with
        // the same component and user.
        super.bindAppsRemoved(apps, permanent, appChangeType);

        removeFromAllApps(apps);
        for (ShortcutInfo app : apps) {
            if (app.getComponent() != null) {
                getModel().getAllAppData().remove(app.getComponent());
            }
        }
        bindDrawerAppBadgeUpdated();
    }

    /**
     * Rebuilds the whole drawer list through initAllApps, not just badges, and only when the
     * drawer view exists.
     */
    @Override
    public void bindDrawerAppBadgeUpdated() {
        if (getAppsView() != null) {
            initAllApps();
        }
    }

    @Override
    public void updateMarkBitmapForApps(String pkg, String flag) {
        // When the drawer is hidden, the base class handles the mark.
        if (!isAppsViewVisible()) {
            super.updateMarkBitmapForApps(pkg, flag);
            return;
        }
        if (getModel() == null) {
            return;
        }
        // When the drawer is visible, the drawer gets the model's list as it stands, without the
        // filtering initAllApps applies.
        mAppsView.setApps(getModel().getAllAppData());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Application, launcher application and model are assigned before super.onCreate runs.
        application = getApplication();
        mApp = (LauncherApplication) application;
        mModel = ((LauncherApplication) application).setLauncher(this);

        // The drawer policy is installed only when the current one is not already a
        // DrawerLauncherPolicy, so a recreated activity keeps the existing instance.
        if (!(ModelWriter.getLauncherPolicy() instanceof DrawerLauncherPolicy)) {
            ModelWriter.setLauncherPolicy(new DrawerLauncherPolicy());
        }
        Intent intentConfig = getIntent();
        if (intentConfig != null) {
            String launcherName = this.getClass().getName();
            // The extra is keyed by this class's full name. When it is true, the extra is removed
            // so the same intent does not reassign cells again, and the cell counts are
            // reassigned.
            boolean isSimpleUiLauncher = IntentUtils.getIntentBooleanExtra(intentConfig, launcherName, false);
            Logger.info(String.format(Locale.ENGLISH, "DrawerLauncher isFromSimpleUiLauncher=%b", isSimpleUiLauncher));
            if (isSimpleUiLauncher) {
                intentConfig.removeExtra(launcherName);
                CellNumCalculator.getInstance(this).reassignedCellIfNeeded(true);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void updateTitleInDrawerLauncher(String s) {
        // A title update that arrives before the drawer exists is dropped.
        if (mAppsView == null) {
            return;
        }
        mAppsView.updateTitle(s);
    }

    @Override
    public boolean isAppsViewVisible() {
        return mAppsView != null && mAppsView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setupViews() {
        super.setupViews();
        // Builds the drawer without filling it. The list is filled later, when finishBindingItems
        // calls initAllApps.
        setupDrawerViews(false);
    }

    /**
     * Stop the out animation in advance.
     */
    public void abortAllAppsViewToWorkspaceAnim() {
        AnimatorSet animatorSet = mStateTransitionAnimation.getOutAnimation();
        if (animatorSet != null && animatorSet.isRunning()) {
            // end() jumps the running out animation to its final state instead of leaving it
            // partway.
            animatorSet.end();
        }
    }

    private void setupDrawerViews(boolean isReassign) {

        Logger.info("DrawerLauncher ", "Setup drawer views.");

        ViewGroup dragLayer = getDragLayer();

        // A first drawer starts invisible. A replacement keeps the old view's visibility, so a
        // drawer that was open stays open across a config change.
        int visibility = View.INVISIBLE;
        if (mAppsView != null) {
            // Keep the visibility of the previous apps view.
            visibility = mAppsView.getVisibility();
            // The old view is dropped along with its app list, which is why the reassign path
            // refills the new view.
            dragLayer.removeView(mAppsView);
            mAppsView = null;
        }

        // The tabbed layout is used only when a managed user exists. DrawerUtils gets the tab flag
        // and work user before the view is inflated.
        UserHandleCompat workUser = DrawerUtils.getManagedUser(this);
        boolean usingTabs = workUser != null;
        DrawerUtils.setIsUsingTabs(usingTabs);
        DrawerUtils.setWorkUser(workUser);

        int layoutRes = usingTabs ? R.layout.all_apps_drawer_with_worksub
                : R.layout.all_apps_drawer;
        mAppsView = (AllAppsContainerView) LayoutInflater.from(this)
                .inflate(layoutRes, dragLayer, false);
        mAppsView.setVisibility(visibility);
        mAppsView.setSearchBarController(mAppsView.newDefaultAppSearchController());
        dragLayer.addView(mAppsView);

        if (Settings.isProductivityDockEnable()) {
            mAppsView.setOnClickListener(AllAppsListFocusHelper.ALL_APPS_SHADOW_CLICK_LISTENER);
            mAppsView.setDefaultFocusHighlightEnabled(false);
        }

        setUpUserGuideFlipper();

        // On first setup the drawer is filled later by binding. On a config change nothing else
        // refills it, so reSetupViews does it now.
        if (isReassign) {
            reSetupViews();
        }
    }

    private void reSetupViews() {
        initAllApps();

        Logger.info("DrawerLauncher ", String.format(Locale.ENGLISH, "Setup drawer views. AppsViewVisible=%b",
                isAppsViewVisible()));

        if (mUserGuideFlipper == null) {
            return;
        }

        if (!Utilities.isVerticalDock(this)) {
            ViewGroup.LayoutParams layoutParams = mUserGuideFlipper.getLayoutParams();
            // Measuring with spec 0, which is UNSPECIFIED, gives the flipper's natural height, and
            // that height is then fixed in its params.
            mUserGuideFlipper.measure(0, 0);
            layoutParams.height = mUserGuideFlipper.getMeasuredHeight();
            mUserGuideFlipper.setLayoutParams(layoutParams);
            Rect marginRect = new Rect(0, -1, 0, -1);
            updateMarginLayoutParamsForView(mUserGuideFlipper, marginRect);
        }

        // With the drawer open, the guide is made invisible rather than left flipping behind it.
        if (!isAppsViewVisible()) {
            mUserGuideFlipper.startFlipping();
        } else {
            mUserGuideFlipper.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public void enterSpringLoadedDragMode(boolean isFromMultiSelect) {
        // A drag from the drawer moves to edit mode, enters spring-loaded mode and announces that
        // the drawer was left.
        if (isAppsViewVisible()) {
            mStateTransitionAnimation.animateToSpringLoaded(GridPagedWorkspace.State.EDIT_MODE);
            enterSpringLoaded(isFromMultiSelect);
            announceExitDrawList();
        } else {
            // a drag on the pages closes the app's menu, as edit mode's entry does (with a menu open the bar's
            // Remove takes no drag)
            com.huawei.android.launcher.AbstractFloatingView.closeOpenViews(this, false, 2);
        }
    }

    private void announceExitDrawList() {
        String announceStr = getString(R.string.move_out_drawer_list);
        // The announcement names the page the user lands on by appending the current page
        // description.
        announceStr += mWorkspace.getCurrentPageDescription();
        Utilities.sendAccessibilityEvent(announceStr);
    }

    @Override
    public boolean animatingToAllApps() {
        return mStateTransitionAnimation.isAnimateToAllApps();
    }

    @Override
    public boolean animatingToWorkspace() {
        return mStateTransitionAnimation.isAnimateToWorkSpace();
    }

    /**
     * Shows the Workspace from AllApps with an optional animation.
     */
    public void showWorkspaceFromAllApps(boolean animated) {
        // While an out animation has started, further calls do nothing, so repeated presses do not
        // restart the move to the pages.
        if (mStateTransitionAnimation.isOutAnimStarted()) {
            Logger.warn("DrawerLauncher ", "showWorkspaceFromAllApps() Out animation is running, return.");
            return;
        }
        mStateTransitionAnimation.startAnimationToWorkspace(GridPagedWorkspace.State.NORMAL_MODE, animated);
        mIsUserPresent = true;

        // The window-state event lets accessibility services notice that the screen changed.
        getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        String announceStr = getString(R.string.move_out_drawer_list);

        Utilities.sendAccessibilityEvent(announceStr);
    }

    /**
     * Builds the list the drawer shows. A DownloadCutInfo is kept only when it has a component
     * whose package is a stub app. A DownloadCutInfo with a null componentName is dropped. Any
     * other non-null entry is kept unless it is a clone app that the model reports as illegal. For
     * example, a plain ShortcutInfo with isCloneApp false always passes.
     */
    public void initAllApps() {
        List<ShortcutInfo> allApps = new ArrayList<>(getModel().getAllAppData().size());
        allApps.addAll(getModel().getAllAppData()); // avoid ConcurrentModificationException
        List<ShortcutInfo> filterApps = new ArrayList<>(8);
        LauncherModel model = getModel();
        for (ShortcutInfo app : allApps) {
            if (app != null && !(app instanceof DownloadCutInfo && (null == app.componentName
                || !LowFrequencyAppManager.getInstance().isStubApp(this, app.componentName.getPackageName())))) {
                // The clone check is skipped when the model is null, and the clone is then kept.
                if (app.isCloneApp && model != null
                        && model.findIllegalCloneApp(app.getComponent(), LauncherAppsCompat.getInstance(this))) {
                    Logger.info("DrawerLauncher ",
                            "clone app is not available under primary user, so hide icon., info =" + app);
                } else {
                    filterApps.add(app);
                }
            }
        }

        // With no drawer view, the filtered list is built and thrown away.
        if (mAppsView != null) {
            mAppsView.setApps(filterApps);
        }
    }

    @Override
    public void finishBindingItems() {
        // The drawer is filled before the base class finishes binding.
        initAllApps();

        // The guide starts flipping here whether or not the drawer is open.
        if (mUserGuideFlipper != null) {
            mUserGuideFlipper.startFlipping();
        }
        super.finishBindingItems();
    }

    @Override
    public void updateViewsState() {
        super.updateViewsState();

        mIsOrientationChanged = true;

        // When the drawer is showing and orientation changes are enabled, it is shown again at
        // once so it matches the new layout. Otherwise it is left as it is.
        if (mStateTransitionAnimation.isShowing()) {
            if (!Settings.getOrientationEnabled()) {
                return;
            }
            showAppsViewWithoutAnimation();
        }
    }

    @Override
    public void shouldShowDrawerWorkSpace(boolean animated) {
        // The popup is dismissed and the search is reset even when the drawer is already hidden.
        PopupWindowManager.getInstance().callDissmissImmediately();
        resetSearchBarStatus();

        if (isAppsViewVisible()) {
            showWorkspaceFromAllApps(animated);
        }
    }

    @Override
    public void updateMarginsForViews() {
        super.updateMarginsForViews();
        if (mAppsView != null) {
            // The drawer's background, paddings and layout are recomputed along with the base
            // margins, and so are the empty-search background bounds.
            mAppsView.onUpdateBackgroundAndPaddings(null, true);
            mAppsView.updateLayout();
            AllAppsRecyclerView alv = mAppsView.getRecyclerView();
            if (alv != null) {
                alv.updateEmptySearchBackgroundBounds();
            }
        }
        updateMarginForUserGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the drawer once after a click that flagged it, then clears the flag so later
        // resumes skip the rebuild.
        if (mAppsView != null && mIsShouldInitAllApps) {
            mIsShouldInitAllApps = false;
            initAllApps();
        }
        if (isAppsViewVisible()) {
            DynamicIconManager.resumeUpdateSecondHandAllApps(this);

            // When the drawer is open and the drag layer has lost its blur, the blur is put back.
            if (getDragLayer().getBlurEffect() == null) {
                Logger.info("DrawerLauncher ", "restore blur effect of drawerLauncher");
                getDragLayer().setBlurEffect(Utilities.getBlurDrawable(this), false);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Losing window focus clears the drawer search, so the query does not survive a switch
        // away.
        if (!hasFocus) {
            resetSearchBarStatus();
        }
    }

    @Override
    public void onClick(View view) {
        // The flag is cleared before the base click handling. It is set again only when this
        // click's tag is a ShortcutInfo with id -1 and type 0.
        mIsShouldInitAllApps = false;
        super.onClick(view);

        Object tag = view.getTag();
        if (tag instanceof ShortcutInfo) {
            ItemInfo info = (ShortcutInfo) tag;
            if (info.getId() == -1 && info.getItemType() == 0) {
                mIsShouldInitAllApps = true;
            }
        }
    }

    @Override
    public void updateDrawerIconBadges(Set<PackageUserKey> updatedBadges) {
        if (mAppsView != null) {
            mAppsView.updateIconBadges(updatedBadges);
        }
    }

    /**
     * Fills the drawer, jumps straight to the drawer state and runs end handling with
     * isUserTriggered false, so the guide counter is not raised for a rotation.
     */
    private void showAppsViewWithoutAnimation() {
        Logger.info("DrawerLauncher ", "show Apps view for orientation change");
        initAllApps();
        mStateTransitionAnimation.goToAllAppsWithoutAnimation(getAppsView());
        onStateAnimationTransitionEnd(false);
    }

    public void setUserControlledAnimation(LauncherStateTransitionAnimation.UserControlledAnimationConfig toAllAppsAnimator) {
        mStateTransitionAnimation.setCurrentUserControlledAnimation(toAllAppsAnimator);
    }

    private void resetSearchBarStatus() {
        if (mAppsView != null) {
            SearchView searchView = mAppsView.getSearchBarView();
            if (searchView != null) {
                Logger.info("DrawerLauncher ", "clear searchView focus");
                // The search view is made unfocusable before focus is cleared, and the query is
                // emptied without submitting it.
                searchView.setFocusable(false);
                searchView.clearFocus();
                searchView.setQuery("", false);
            }
        }
    }

    public PendingAnimation getAnimation(boolean isAnimateToAllApps, long duration) {
        // The built animation is kept until the next transition end clears it.
        mPendingAnimation = mStateTransitionAnimation.getAppAnimation(isAnimateToAllApps, duration);
        return mPendingAnimation;
    }

    private void setUpUserGuideFlipper() {
        mDrawerUsedTimes = LauncherApplication.getActiveInstance().getSettings().getIntValueFromSettingsSp(
                "drawer_used_times", 0);
        // When the stored count is 5 or more, no guide is created. For example, a stored 5 returns
        // here and leaves the flipper as it was.
        if (mDrawerUsedTimes >= 5) {
            return;
        }

        // Inflated against the drag layer only for layout params. It is attached by the addView
        // further down.
        mUserGuideFlipper = (DrawerUserGuideFlipper)getLayoutInflater()
                .inflate(R.layout.drawer_user_guide, mDragLayer, false);

        if (mUserGuideFlipper == null) {
            return;
        }

        if (!Utilities.isVerticalDock(this)) {
            // In a horizontal dock the flipper takes a copy of the quick nav view's layout params
            // and stands in for it. The real quick nav view is hidden until
            // removeUserGuideFlipper shows it again.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getQuickNaviView().getLayoutParams();
            mUserGuideFlipper.setLayoutParams(new FrameLayout.LayoutParams(lp));
            BaseQuickNavigationView quickNavigationView = mUserGuideFlipper.findViewById(R.id.bqnv_user_guide_tips);
            quickNavigationView.setLauncher(this);
            mUserGuideFlipper.setQuickNavView(quickNavigationView);
            getQuickNaviView().setVisibility(View.GONE);
        } else {
            TextView guideText = mUserGuideFlipper.findViewById(R.id.tv_user_guide_tips);
            mUserGuideFlipper.removeView(guideText);

            BaseQuickNavigationView quickView = mUserGuideFlipper.findViewById(R.id.bqnv_user_guide_tips);
            mUserGuideFlipper.removeView(quickView);

            updateMarginForUserGuide();

            ViewGroup.LayoutParams layoutParams = mUserGuideFlipper.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.LEFT;
            }
        }

        // Flipping is not started here. reSetupViews, onStart or finishBindingItems start it.
        getDragLayer().addView(mUserGuideFlipper);
        // The flipper shows each child for 2000 ms before moving to the next.
        mUserGuideFlipper.setFlipInterval(2000);
        mUserGuideFlipper.setInAnimation(this, R.anim.drawer_user_guide_in);
        mUserGuideFlipper.setOutAnimation(this, R.anim.drawer_user_guide_out);
    }

    public void onStateAnimationTransitionEnd() {
        // The call without an argument counts as user-triggered, so it raises the guide counter.
        onStateAnimationTransitionEnd(true);
    }

    public void onStateAnimationTransitionEnd(boolean isUserTriggered) {
        // The branch depends on where the animation left the drawer, not on which way it was asked
        // to go.
        if (isAppsViewVisible()) {
            initHanziToPinyinIfNeeded();
            mIsUserPresent = false;

            setIsStateIntercept(true);


            ExitAppAnimationManager.getInstance().setIsHomePressed(false);

            // Counts this drawer open toward the guide limit.
            checkUserGuideFlipper(isUserTriggered);

            DynamicIconManager.resumeUpdateSecondHandAllApps(this);

            Logger.info("DrawerLauncher ", "onStateAnimationEnd appView visible");
            LauncherReporter.reportData(this, 872);
        } else {
            Logger.info("DrawerLauncher ", "onStateAnimationEnd appView not visible");
            // Back on the pages, the search is cleared, the intercept is released, dynamic icons
            // on the pages resume and the exit is announced.
            resetSearchBarStatus();
            setIsStateIntercept(false);

            DynamicIconManager.resumeUpdateDynamicIcon(this);

            String announceStr = getString(R.string.move_out_drawer_list);
            Utilities.sendAccessibilityEvent(announceStr);
        }

        // Runs on both branches, so accessibility sees every state change.
        getWindow().getDecorView().sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);

        mPendingAnimation = null;
    }

    private void checkUserGuideFlipper(boolean userPressHome) {
        // A drawer open is counted only while the guide exists and only when the user triggered
        // it. Each count is saved at once. For example, a stored 4 becomes 5, is saved, and the
        // guide is removed. The next setup then reads 5 and creates no guide.
        if (mUserGuideFlipper != null && userPressHome) {
            mDrawerUsedTimes++;
            Logger.info("DrawerLauncher ", String.format(Locale.ENGLISH, "stateAnimationEnd mDrawerUserTimes=%d",
                    mDrawerUsedTimes));
            LauncherApplication.getActiveInstance().getSettings().saveIntValueToSettingsSp(
                    "drawer_used_times", mDrawerUsedTimes);
            if (mDrawerUsedTimes >= 5) {
                Logger.info("DrawerLauncher ",
                        "stateAnimationEnd mDrawerUserTimes > 5, do not show user guide anymore");
                removeUserGuideFlipper();
            }
        }
    }

    public void refreshNavAfterAppShowStatusChanged(boolean isAppViewShowing) {
        boolean hideNavigationView = false;

        // The navigation view is hidden (INVISIBLE) when the drawer is showing or when the flipper
        // is standing in for it.
        if (needHideNavgationView() || isAppViewShowing) {
            hideNavigationView = true;
        }

        if (getQuickNaviView() != null) {
            getQuickNaviView().setVisibility(hideNavigationView ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void workspaceStateChange(boolean isNormal) {
        if (mUserGuideFlipper == null) {
            return;
        }

        Logger.info("DrawerLauncher ", String.format(Locale.ENGLISH, "workspace state change, isNormalMode=%b",
                isNormal));

        // The guide is shown only in normal mode and is GONE in any other workspace state.
        if (isNormal) {
            mUserGuideFlipper.setVisibility(View.VISIBLE);
        } else {
            mUserGuideFlipper.setVisibility(View.GONE);
        }
    }

    private void removeUserGuideFlipper() {
        if (mUserGuideFlipper != null) {
            mUserGuideFlipper.stopFlipping();
            // Flipping stops and the children are cleared before the flipper leaves the drag
            // layer.
            mUserGuideFlipper.removeAllViews();

            if (getDragLayer() != null) {
                getDragLayer().removeView(mUserGuideFlipper);
            }

            // The flipper is given a copy of its params, so it shares no params object with the
            // quick nav view.
            mUserGuideFlipper.setLayoutParams(new FrameLayout.LayoutParams(mUserGuideFlipper.getLayoutParams()));
            // With the field cleared, the null checks in the callers turn every guide operation
            // into a no-op.
            mUserGuideFlipper = null;

            if (getQuickNaviView() != null) {
                // The real quick navigation view, hidden in setUpUserGuideFlipper, is shown again.
                getQuickNaviView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void refreshQuickNavView(int dx) {
        super.refreshQuickNavView(dx);
        if (mUserGuideFlipper != null) {
            // The scroll offset is forwarded so the flipper's navigation copy moves with the real
            // one.
            mUserGuideFlipper.refreshQuickNavView(dx);
        }
    }

    @Override
    public void refreshQuickNavView(float offSet) {
        super.refreshQuickNavView(offSet);
        if (mUserGuideFlipper != null) {
            mUserGuideFlipper.refreshQuickNavView(offSet);
        }
    }

    @Override
    public void setScrollNaviDirectly(boolean direct) {
        super.setScrollNaviDirectly(direct);
        if (mUserGuideFlipper != null) {
            // The flipper takes the direct-scroll setting through its animated variant.
            mUserGuideFlipper.setScrollNaviDirectlyWithAnim(direct);
        }
    }

    @Override
    public void setIsNavMouseScroll(boolean isMouseScrolling) {
        super.setIsNavMouseScroll(isMouseScrolling);

        if (mUserGuideFlipper != null) {
            mUserGuideFlipper.setIsNavMouseScroll(isMouseScrolling);
        }
    }

    private void updateMarginForUserGuide() {
        if (mUserGuideFlipper == null) {
            return;
        }

        // Picks the margin rule that matches the dock orientation.
        if (Utilities.isVerticalDock(this)) {
            updateUserGuideMarginVerticalDock();
        } else {
            updateUserGuideMarginHorizontalDock();
        }
    }

    private void updateUserGuideMarginHorizontalDock() {
        if (getQuickNaviView() == null) {
            return;
        }

        // Does nothing on a pad, or when the navigation view's params are not FrameLayout params.
        if (Utilities.isPad() || getQuickNaviView().getLayoutParams() == null || !(
            getQuickNaviView().getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }

        int offset = getResources().getDimensionPixelSize(R.dimen.user_guide_flipper_bottom_offset);

        ViewGroup.LayoutParams params = getQuickNaviView().getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            // The flipper copies width and gravity from the navigation view and sits offset pixels
            // lower than it. Its inner navigation copy gets bottom margin offset, so the two
            // margins add back to the original. For example, with a bottom margin of 48 and an
            // offset of 16, the flipper sits at 32 and the inner view at 48.
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            flp.width = lp.width;
            flp.gravity = lp.gravity;
            flp.bottomMargin = lp.bottomMargin - offset;
            mUserGuideFlipper.setLayoutParams(flp);
        }

        View view = mUserGuideFlipper.findViewById(R.id.bqnv_user_guide_tips);
        if (view != null && (view.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                frameLayoutParams.bottomMargin = offset;
                view.setLayoutParams(frameLayoutParams);
            }
        }
    }

    private void updateUserGuideMarginVerticalDock() {
        if (LauncherLayoutManager.getInstance().getCurrentLayoutModel() == null) {
            return;
        }

        BasicCellLayoutInfo cellLayout = LauncherLayoutManager.getInstance().getCurrentLayoutModel().getWorkspace();
        if (cellLayout != null) {
            // The left margin equals the horizontal padding plus the width of all cell columns,
            // truncated to int. For example, padding 40 and 4 cells of 200 give a margin of 840.
            float deviceWidth = cellLayout.getHorizonPadding() + cellLayout.getCellNumX() * cellLayout.getCellWidth();
            Rect marginRect = new Rect((int)deviceWidth, 0, 0, 0);
            updateMarginLayoutParamsForView(mUserGuideFlipper, marginRect);

            mUserGuideFlipper.refreshArrowViewMarginInVerticalDock();
        }
    }

    public boolean needHideNavgationView() {
        // True only in a horizontal dock while the guide is visible, because that is when the
        // guide stands in for the navigation view.
        boolean hideNaviView = !Utilities.isVerticalDock(this) && mUserGuideFlipper != null && mUserGuideFlipper.getVisibility() == View.VISIBLE;
        Logger.info("DrawerLauncher ", String.format(Locale.ENGLISH, "needHideNavgationView: %b", hideNaviView));
        return hideNaviView;
    }

    public boolean isAllAppsOutAnimationExecuted() {
        // Uses the same check as the early return in showWorkspaceFromAllApps.
        return mStateTransitionAnimation.isOutAnimStarted();
    }

    @Override
    public void updateAppViewsForStudentMode(List<ShortcutInfo> restrictedApps, Workspace workspace) {
        super.updateAppViewsForStudentMode(restrictedApps, workspace);
        updateIconInDrawerForStudentMode(restrictedApps);
    }

    /**
     * Copies the restricted flag onto every drawer entry whose target component compares equal to
     * a restricted app's. The drawer then gets the model's whole list, not the filtered one. Null
     * entries and entries without a target component are skipped.
     */
    private void updateIconInDrawerForStudentMode(List<ShortcutInfo> restrictedApps) {
        if (mAppsView == null || mModel == null || restrictedApps == null) {
            return;
        }
        List<ShortcutInfo> shortcutInfos = mModel.getAllAppData();
        if (shortcutInfos == null) {
            return;
        }
        for (ShortcutInfo shortcutInfo : shortcutInfos) {
            if (shortcutInfo != null && shortcutInfo.getTargetComponent() != null) {
                for (ShortcutInfo restrictInfo : restrictedApps) {
                    if (restrictInfo != null && restrictInfo.getTargetComponent() != null
                            && restrictInfo.getTargetComponent().compareTo(shortcutInfo.getTargetComponent()) == 0) {
                        shortcutInfo.setIsRestrictedApp(restrictInfo.isRestrictedApp()); //设置是否为限制应用
                    }
                }
            }
        }
        mAppsView.setApps(shortcutInfos);
    }

    @Override
    public Optional<BaseQuickNavigationView> getUserGuideNaviView() {
        // Empty unless setQuickNavView was called, which happens only on the horizontal-dock setup
        // path.
        if (mUserGuideFlipper != null && mUserGuideFlipper.getQuickNavView() != null) {
            return Optional.of(mUserGuideFlipper.getQuickNavView());
        } else {
            return Optional.empty();
        }
    }

    @Override
    public boolean isSupportCardManagement() {
        return RoPropConstant.IS_ABILITY_FORM_ENABLE;
    }

    @Override
    public int getAppWidgetHostId() {
        // Returns a fixed host id for this launcher's widgets.
        return 1027;
    }

    public AllAppsContainerView getAppsView() {
        return mAppsView;
    }

    public View getUserGuideFlipper() {
        return mUserGuideFlipper;
    }

    public boolean isOrientationChanged() {
        return mIsOrientationChanged;
    }

    public boolean isStateIntercept() {
        return mIsStateIntercept;
    }

    public void setIsStateIntercept(boolean isStateIntercept) {
        mIsStateIntercept = isStateIntercept;
    }

    public void setOrientationChanged(boolean isOrientationChanged) {
        mIsOrientationChanged = isOrientationChanged;
    }
}
