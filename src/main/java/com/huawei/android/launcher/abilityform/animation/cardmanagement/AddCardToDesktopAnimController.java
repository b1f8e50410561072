/*
 * Moves the sheet's current card content, and an optional add card, out of the sheet into the
 * launcher's drag layer at their on-screen positions. It then closes the related sheets and asks
 * the drag layer to drop the views into an available area. The views are reparented in the
 * constructor, so start must follow construction. The navigation observer registered in the
 * constructor is released on each early return of start, or in the drop completion callback after
 * the floating views are removed.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.createcard.CreatCardAnimUtils;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.decouple.navigation.DefaultNavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

/**
 * Add to desktop animation
 */
public class AddCardToDesktopAnimController {

    /**
     * The primary card's content view after it has moved into the drag layer; null when the
     * primary item cannot be resolved.
     */
    private View mFrontAnimatedView;

    /**
     * Present only when the sheet has an add view tagged with form info, and it selects the
     * two-view drop in start.
     */
    private View mBackAnimatedView;

    private AbilityFormFullSheet mCardManagementSheet;

    private Launcher mLauncher;

    /**
     * Set together with mBackAnimatedView and used only in the two-view drop.
     */
    private LauncherAbilityFormInfo mAddFormInfo;

    /* Monitoring navigation function */
    private DefaultNavigationEventObserver mNavigationEventObserver;

    /**
     * Constructor
     *
     * @param sheet sheet to show
     */
    public AddCardToDesktopAnimController(AbilityFormFullSheet sheet) {
        // The observer is registered before any check, even when the sheet is null. It is removed
        // in the drop completion callback, or when start() returns early.
        registNavigationEventObserver();
        this.mCardManagementSheet = sheet;
        mLauncher = Launcher.getLauncher();
        // Builds and reparents the views right away, before start is called.
        getAnimatedView();
    }

    /**
     * Start animation
     */
    public void start() {
        if (mCardManagementSheet == null) {
            Logger.err("AddCardToDesktopAnimController", "start mCardManagementSheet is null");
            unRegistNavigationEventObserver();
            return;
        }

        if (mFrontAnimatedView == null) {
            Logger.err("AddCardToDesktopAnimController", "start mAnimatedView is null");
            unRegistNavigationEventObserver();
            return;
        }

        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            Logger.err("AddCardToDesktopAnimController", " launcher or draglayer is null");
            unRegistNavigationEventObserver();
            return;
        }

        // Closes the other card sheets with all flags false, then closes this sheet with true.
        mLauncher.closeServiceCardSheet(false, false, false);
        mLauncher.closeOtherCardSheet(false, false, false);
        mLauncher.closeServiceCardSearchSheet(false, false);
        mCardManagementSheet.close(true);

        AnimatorConfig animatorConfig = CreatCardAnimUtils.getCreateCardAnimConfig(() -> {
            // Removal is posted to the view's message queue, so it runs after the completion
            // callback returns rather than inside it.
            mFrontAnimatedView.post(() -> {
                mLauncher.getDragLayer().removeView(mFrontAnimatedView);
                if (mBackAnimatedView != null) {
                    mLauncher.getDragLayer().removeView(mBackAnimatedView);
                }
                // fullScreen(false, ...) is called only when the launcher is not in edit mode.
                if (!mLauncher.isInEditMode()) {
                    mLauncher.fullScreen(false, "AddCardToDesktop start");
                }
                unRegistNavigationEventObserver();
            });
        });

        if (mBackAnimatedView == null) {
            LauncherAbilityFormInfo formInfo = mCardManagementSheet.getCurrentInfo();
            // App type 2 is set on the info before it goes to the drag layer.
            formInfo.setAppType(2);
            mLauncher.getDragLayer()
                    .dropChildViewToAvailableArea(mFrontAnimatedView, animatorConfig, formInfo, null);
        } else {
            LauncherAbilityFormInfo addFormInfo = mAddFormInfo;
            addFormInfo.setAppType(2);
            // Both views are dropped together, described by the add card's info rather than the
            // sheet's current info.
            mLauncher.getDragLayer()
                    .dropAddViewToAvailableArea(mFrontAnimatedView, mBackAnimatedView, animatorConfig, addFormInfo,
                            null);
        }
    }

    /**
     * Get the AbilityFormHostView view
     */
    private void getAnimatedView() {
        if (mCardManagementSheet == null) {
            Logger.err("AddCardToDesktopAnimController", "getAnimatedView mCardManagementSheet is null");
            return;
        }

        if (mCardManagementSheet.getAdapter() == null) {
            Logger.err("AddCardToDesktopAnimController", "getAnimatedView adapter is null");
            return;
        }

        // The primary item must be a ViewGroup whose first child is an AbilityFormHostView, or
        // mFrontAnimatedView stays null and start will unregister and return.
        if (!(mCardManagementSheet.getAdapter().getPrimaryItem() instanceof ViewGroup)) {
            Logger.err("AddCardToDesktopAnimController", "getAnimatedView primary item is not a ViewGroup");
            return;
        }

        ViewGroup primaryLayout = (ViewGroup) mCardManagementSheet.getAdapter().getPrimaryItem();
        if (primaryLayout == null) {
            Logger.warn("AddCardToDesktopAnimController", "getAnimatedView layout is null");
            return;
        }

        View cardView = primaryLayout.getChildAt(0);
        if (!(cardView instanceof AbilityFormHostView)) {
            Logger.warn("AddCardToDesktopAnimController", "getAnimatedView child is not AbilityFormHostView");
            return;
        }

        AbilityFormHostView abilityFormHostView = (AbilityFormHostView) primaryLayout.getChildAt(0);
        if (abilityFormHostView == null) {
            Logger.warn("AddCardToDesktopAnimController", "getAnimatedView AbilityFormHostView is null");
            return;
        }

        getAnimatedViewInner(abilityFormHostView);
    }

    /**
     * Get the AbilityFormHostView view
     *
     * @param abilityFormHostView card host view
     */
    private void getAnimatedViewInner(AbilityFormHostView abilityFormHostView) {
        if (abilityFormHostView == null) {
            return;
        }
        // The front view must be built first, because buildAnimatedView copies its scale and
        // position.
        mFrontAnimatedView = buildFrontAnimatedView(abilityFormHostView);
        AbilityFormHostView addHostView = mCardManagementSheet.getAddView();
        if (addHostView != null && addHostView.getTag() instanceof LauncherAbilityFormInfo) {
            mBackAnimatedView = buildAnimatedView(addHostView);
            mAddFormInfo = (LauncherAbilityFormInfo) addHostView.getTag();
        }
    }

    private View buildFrontAnimatedView(AbilityFormHostView abilityFormHostView) {
        View animatedView = abilityFormHostView.getContentView();
        // Hide default host
        View defaultHostView = abilityFormHostView.findViewById(R.id.ability_form_host_view_content_default);
        if (defaultHostView != null) {
            defaultHostView.setVisibility(View.GONE);
        }
        // Position Id
        animatedView.setId(R.id.ability_form_host_view_in_full_sheet);
        // Obtain the location
        int[] location = new int[2];
        // The location is read while the view is still in its original parent, before it is scaled
        // and removed.
        animatedView.getLocationOnScreen(location);
        float scale = abilityFormHostView.getBaseScale();
        animatedView.setScaleX(scale);
        animatedView.setScaleY(scale);
        // Remove from the original location
        abilityFormHostView.removeView(animatedView);
        // Put in Draglayout
        Launcher.getLauncher().getDragLayer().addView(animatedView, animatedView.getLayoutParams());
        // Adapt to RTL
        if (mLauncher != null && RtlUtil.isRtl(mLauncher.getResources())) {
            int screenWidth =
                LauncherLayoutManager.getInstance().getCurrentConfig(mLauncher, false).getDisplayInfo().getScreenWidth();
            // In RTL the view is laid out against the right edge. For example, screen width 1080
            // and view width 600 put it at left 480.
            animatedView.layout(screenWidth - animatedView.getWidth(), 0, screenWidth, animatedView.getHeight());
        }

        // Set the animation initial position
        animatedView.setX(location[0] + (animatedView.getWidth() * (scale - 1.0f)) / 2);
        animatedView.setY(location[1] + (animatedView.getHeight() * (scale - 1.0f)) / 2);
        Launcher.getLauncher().getDragLayer().requestLayout();
        return animatedView;
    }

    private View buildAnimatedView(AbilityFormHostView abilityFormHostView) {
        View animatedView = abilityFormHostView.getContentView();
        // Hide default host
        View defaultHostView = abilityFormHostView.findViewById(R.id.ability_form_host_view_content_default);
        if (defaultHostView != null) {
            defaultHostView.setVisibility(View.GONE);
        }
        // Position Id
        animatedView.setId(R.id.ability_form_host_view_in_full_sheet);
        // Obtain the location
        int[] location = new int[2];
        animatedView.getLocationOnScreen(location);
        // Matches the front view's scale and, below, its position, so both views start stacked at
        // the same spot.
        animatedView.setScaleX(mFrontAnimatedView.getScaleX());
        animatedView.setScaleY(mFrontAnimatedView.getScaleY());
        // Remove from the original location
        abilityFormHostView.removeView(animatedView);
        // Put in Draglayer
        Launcher.getLauncher().getDragLayer().addView(animatedView, animatedView.getLayoutParams());
        // Adapt to RTL
        if (mLauncher != null && RtlUtil.isRtl(mLauncher.getResources())) {
            int screenWidth =
                    LauncherLayoutManager.getInstance().getCurrentConfig(mLauncher, false).getDisplayInfo().getScreenWidth();
            animatedView.layout(screenWidth - animatedView.getWidth(), 0, screenWidth, animatedView.getHeight());
        }

        // Set the animation initial position
        animatedView.setX(mFrontAnimatedView.getX());
        animatedView.setY(mFrontAnimatedView.getY());
        Launcher.getLauncher().getDragLayer().requestLayout();
        return animatedView;
    }

    /* Monitoring navigation function */
    private void registNavigationEventObserver() {
        mNavigationEventObserver = new DefaultNavigationEventObserver();
        NavigationEventObserverManager.getInstance().regist(mNavigationEventObserver);
    }

    /* Unmonitor navigation function */
    private void unRegistNavigationEventObserver() {
        // Unregisters the observer created in the constructor.
        NavigationEventObserverManager.getInstance().unRegist(mNavigationEventObserver);
    }
}
