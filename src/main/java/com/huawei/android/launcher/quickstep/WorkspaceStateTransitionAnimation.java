/*
 * Pushes launcher views toward the alpha and scale that a target LauncherState asks for, through a
 * PropertySetter supplied by the caller. The two-argument setWorkspaceProperty goes through
 * createAnimation, which may switch alpha to the no-animation setter, applies scale only under the
 * overview and gesture rules, and can start a realtime blur reset. The three-argument overload
 * uses one interpolator for both alpha and scale, forces the scale step past the overview-gesture
 * check and starts no blur. The static helpers build the view lists from Launcher.getLauncher(),
 * may contain null entries, and every loop here skips those.
 */
package com.huawei.android.launcher.quickstep;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.quickstep.anim.PropertySetter;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.define.Location2D;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class WorkspaceStateTransitionAnimation {
    private final Launcher mLauncher;
    /**
     * Taken once from the launcher at construction; setScale measures every view's pivot against
     * this layer.
     */
    private final DragLayer mDragLayer;

    public WorkspaceStateTransitionAnimation(Launcher launcher) {
        mLauncher = launcher;
        mDragLayer = mLauncher.getDragLayer();
    }

    /**
     * letting workspace move along with quiet switching launcher state.
     *
     * @param state states that launcher needed to controlled
     * @param setter properties that changed along with launcher state changing
     */
    public void setWorkspaceProperty(LauncherState state, PropertySetter setter) {
        // Passing false for ignoreOverviewGesture means that with gesture navigation in an
        // overview UI state, scale is applied only when the state is BACKGROUND_APP.
        createAnimation(state,
                setter, new DecelerateInterpolator(), Interpolators.ZOOM_OUT_FOR_WORKSPACE, false);
    }

    /**
     * Unlike the two-argument form, alpha is never forced to the no-animation setter, scale
     * ignores the overview-gesture check, and no blur animation is started.
     */
    public void setWorkspaceProperty(LauncherState state, PropertySetter propertySetter,
            TimeInterpolator interpolator) {
        // animate the alpha
        createAlphaAnim(state, propertySetter, interpolator, false);

        // animate the scale
        createScaleAnim(propertySetter, state, interpolator, true);
    }

    private void createAlphaAnim(LauncherState state, PropertySetter propertySetter,
            TimeInterpolator interpolator, boolean useNoAnimation) {

        // do not need to animate alpha when gesture back to home
        if (LauncherAnimUtils.getBackHomeAnimatioStatus()
                && state == LauncherState.NORMAL
                && LauncherAnimUtils.getGestureEndTarget() == GestureEndTarget.HOME) {
            Logger.info("WorkspaceStateTransitionAnimation ", "do not need to show when return home animating.");
            return;
        }

        if (state == LauncherState.HOME_OVERVIEW) { // when home overview is shown, ignore the alpha animation
            Logger.dbg("WorkspaceStateTransitionAnimation ", "ignore alpha animation " + state);
            return;
        }

        // when app launch animating, do not need do show animator
        if (LauncherVisibleUtils.isAppLaunching()) {
            Logger.info("WorkspaceStateTransitionAnimation ", "do not need to show when app launch animating");
            return;
        }

        List<View> viewList = getViewsForWorkspaceProperty(state);
        // One alpha value, taken from page 0 of the state's provider, is applied to every view in
        // the list.
        float alphaValue = state.getWorkspacePageAlphaProvider(mLauncher).getPageAlpha(0);
        PropertySetter setter = useNoAnimation ? PropertySetter.NO_ANIM_PROPERTY_SETTER : propertySetter;
        // The list can only be empty when there is no launcher, since otherwise the workspace
        // entry is always added, even when it is null.
        if (CollectionUtil.isListEmpty(viewList)) {
            return;
        }

        for (View view : viewList) {
            if (view == null) {
                continue;
            }
            setter.setFloat(view, View.ALPHA, alphaValue, interpolator);
        }
    }

    private void createScaleAnim(PropertySetter propertySetter, LauncherState finalState,
            TimeInterpolator interpolator, boolean ignoreOverviewGesture) {
        final boolean isGestureNav = GestureUtil.isGestureNav();
        // In overview with gesture navigation, the scale is skipped unless the state
        // is BACKGROUND_APP or ignoreOverviewGesture is set.
        boolean isOverviewAndGestureModeAndBackground = !finalState.isOverviewUi()
                || !isGestureNav
                || finalState == LauncherState.BACKGROUND_APP;
        // When recent blur is supported and a special view scale is present, no view is scaled,
        // whatever the other flags say.
        boolean notNeedScale = UnifiedBlurUtils.isSupportRecentBlur()
                && UnifiedBlurUtils.getSpecialViewScale().isPresent();
        if ((isOverviewAndGestureModeAndBackground || ignoreOverviewGesture) && !notNeedScale) {
            // List of views that require animating the workspace scale.
            // We need to make sure this view's pivot is adjusted.
            List<View> scaledWorkspaceViews = getViewsForWorkspaceScaleProperty(finalState);
            if (UnifiedBlurUtils.isSupportRecentBlur() && Objects.nonNull(mLauncher)) {
                // Hat texts, and in edit mode the open folder, are left at their current scale
                // when recent blur is supported.
                scaledWorkspaceViews.remove(mLauncher.getHatText());
                scaledWorkspaceViews.remove(mLauncher.getHatNumTipText());
                scaledWorkspaceViews.remove(mLauncher.getHatAddtionalText());
                if (Objects.nonNull(mLauncher.getWorkspace()) && mLauncher.isInEditMode()) {
                    scaledWorkspaceViews.remove(mLauncher.getWorkspace().getOpenFolder());
                }
            }

            // While the realtime scale animation is running, the blur views are removed from the
            // list so that only that animation drives their scale.
            boolean isRtScaleRunning = UnifiedBlurUtils.isSupportRecentBlur()
                    && AnimationManager.isAnimationRunning("rt_scale_anim");
            if (UnifiedBlurUtils.isSupportRecentBlur() && isRtScaleRunning) {
                scaledWorkspaceViews.removeAll(UnifiedBlurUtils.getBlurViewList());
                Logger.info("WorkspaceStateTransitionAnimation ",
                        "realtime scale is already running, not do all scale anim");
            }

            // A single value serves as the scale target for every remaining view.
            float toScaleAndOffset = finalState.getWorkspaceScaleAndTranslation(mLauncher);

            setScale(propertySetter, scaledWorkspaceViews, toScaleAndOffset, interpolator);
        }
    }

    /**
     * get views related with workspace from the final launcher state.
     *
     * @param finalState target state for launcher
     * @return list containing views which must be having workspace state related animation.
     */
    public static List<View> getViewsForWorkspaceProperty(LauncherState finalState) {
        // Entries are added without null checks, so the list may hold nulls; callers must skip
        // them.
        List<View> list = new ArrayList<>(11);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return list;
        }
        Workspace workspace = launcher.getWorkspace();
        list.add(workspace);
        list.add(launcher.getQuickNaviView());
        list.add(launcher.getHotseat());
        list.add(launcher.getOverviewPanel());
        list.add(launcher.getHatText());
        list.add(launcher.getHatNumTipText());
        list.add(launcher.getHatAddtionalText());
        if (null != launcher.getWidgetCustomizeHost()) {
            list.add(launcher.getWidgetCustomizeHost());
        }
        list.add(launcher.getEffectCustomizePanel());
        list.add(launcher.getOpenShortcutsContainer());
        list.add(launcher.getFloatingPanelHostView());
        // Folders and open sheets are added only when a workspace exists.
        if (workspace != null) {
            // opened folders are left out when going to NORMAL from
            // NORMAL_SCALE state or from edit mode
            if (isShouldIncludeFolder(finalState, launcher)) {
                list.add(workspace.getOpenFolder());
                list.add(workspace.getVisibleHiFolder());
            }
            addSheetToViews(launcher, list);
        }

        if (launcher instanceof DrawerLauncher) {
            DrawerLauncher drawerLauncher = (DrawerLauncher) launcher;
            list.add(drawerLauncher.getAppsView());
            list.add(drawerLauncher.getUserGuideFlipper());
            // When the drawer's apps view is visible and the window has focus, the hat texts are
            // taken out, and the navigation view too if the drawer asks for it. remove(Object)
            // drops only the first equal entry, and a null getter result drops one null entry.
            if (launcher.isAppsViewVisible() && launcher.hasWindowFocus()) {
                if (drawerLauncher.needHideNavgationView()) {
                    list.remove(launcher.getQuickNaviView());
                }
                list.remove(launcher.getHatText());
                list.remove(launcher.getHatNumTipText());
                list.remove(launcher.getHatAddtionalText());
            }
        }
        // With recent blur, hat texts and edit-mode folders are left out.
        if (UnifiedBlurUtils.isSupportRecentBlur()) {
            list.remove(launcher.getHatText());
            list.remove(launcher.getHatNumTipText());
            list.remove(launcher.getHatAddtionalText());
            if (launcher.isInEditMode() && workspace != null) {
                list.remove(workspace.getOpenFolder());
                list.remove(workspace.getVisibleHiFolder());
            }
        }

        return list;
    }

    /**
     * Each sheet is added only when its open flag is set and the drag layer exists.
     */
    private static void addSheetToViews(Launcher launcher, List<View> views) {
        if (launcher.isAbilityFormFullSheetOpen()
                && launcher.getDragLayer() != null) {
            views.add(launcher.getDragLayer().getOpenAbilityFormFullSheet());
        }
        if (launcher.isCombinationCardSheetOpen()
                && launcher.getDragLayer() != null) {
            views.add(launcher.getDragLayer().getOpenCombinationCardSheet());
        }
        if (launcher.isServiceCardSheetOpen()
                && launcher.getDragLayer() != null) {
            views.add(launcher.getDragLayer().getOpenServiceCardSheet());
        }
        if (launcher.isWidgetCustomizeSheetOpen()
                && launcher.getDragLayer() != null) {
            views.add(launcher.getDragLayer().getOpenWidgetCustomizeSheet());
        }
        if (launcher.isServiceCardSearchSheetOpen()
                && launcher.getDragLayer() != null) {
            views.add(launcher.getDragLayer().getOpenServiceCardSearchSheet());
        }

        if (launcher.isOtherCardSheetOpen()
                && launcher.getDragLayer() != null) {
            views.add(launcher.getDragLayer().getOpenOtherCardSheet());
        }
    }

    /**
     * get scale related views
     *
     * @param state current state
     * @return scale related views
     */
    public static List<View> getViewsForWorkspaceScaleProperty(LauncherState state) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return new ArrayList<>(11);
        }
        // A drawer launcher that intercepts state gets the reduced panel list instead of the full
        // workspace list.
        if (launcher instanceof DrawerLauncher
                && ((DrawerLauncher) launcher).isStateIntercept()) {
            Logger.info("workspace is overviewUI state or allAppsView shown ");
            return getViewsForDrawerLauncherProperty(launcher);
        }

        return getViewsForWorkspaceProperty(state);
    }

    /**
     * Holds the overview panel, the widget customize host if present, the effect customize panel
     * and the floating panel host, and no workspace, hotseat or folders.
     */
    private static List<View> getViewsForDrawerLauncherProperty(Launcher launcher) {
        List<View> list = new ArrayList<>(11);
        list.add(launcher.getOverviewPanel());
        if (null != launcher.getWidgetCustomizeHost()) {
            list.add(launcher.getWidgetCustomizeHost());
        }
        list.add(launcher.getEffectCustomizePanel());
        list.add(launcher.getFloatingPanelHostView());
        return list;
    }

    private void createAnimation(LauncherState finalState,
            PropertySetter propertySetter, TimeInterpolator defaultInterpolator,
            TimeInterpolator scaleInterpolator, boolean ignoreOverviewGesture) {
        Context context = LauncherApplication.getActiveInstance();
        // isFromApp is consulted only when there is an active instance with an application
        // context; otherwise fromApp is false.
        boolean fromApp = context != null && context.getApplicationContext() != null
                && RecentsModel.INSTANCE.get(context.getApplicationContext()).isFromApp();
        // True only on an enhanced lite device with button navigation when coming from an app; it
        // affects the alpha step alone, never scale or blur.
        boolean useNoAnimation = Settings.isEnhancedLiteDevice()
                && !GestureUtil.isGestureNav()
                && fromApp;

        // animate the alpha.
        createAlphaAnim(finalState, propertySetter, defaultInterpolator, useNoAnimation);

        // animate the scale.
        createScaleAnim(propertySetter, finalState, scaleInterpolator, ignoreOverviewGesture);

        createBlurAnim(finalState);
    }

    private void createBlurAnim(LauncherState finalState) {
        // The blur reset runs only with recent blur support, a NORMAL target and a gesture that
        // does not end on RECENTS; it drives realtime blur to 0 and scale to 1 over 300 ms.
        boolean isGoingToRecents = LauncherAnimUtils.getGestureEndTarget() == GestureEndTarget.RECENTS;
        if (!UnifiedBlurUtils.isSupportRecentBlur() || finalState != LauncherState.NORMAL || isGoingToRecents) {
            return;
        }
        UnifiedBlurAnimationHelper.startRtBlurAnim(0.0f, 300L);
        UnifiedBlurAnimationHelper.startRtScaleAnim(1.0f, 300L);
    }

    /**
     * opened folders are left out when launcher is in
     * normal_scale state and transiting to normal,
     * or is in edit mode and transiting to normal
     *
     * @param state target state for launcher
     * @param launcher the launcher
     * @return true if opened folders should be included, otherwise false
     */
    private static boolean isShouldIncludeFolder(LauncherState state, Launcher launcher) {
        // Example: a launcher in edit mode going to NORMAL gives false and folders are left out;
        // the same launcher going to any other state gives true.
        boolean isNormalScaleAndGoingNormal = launcher.isInState(LauncherState.NORMAL_SCALE)
                && state == LauncherState.NORMAL;
        boolean isEditModeAndGoingNormal = launcher.isInEditMode()
                && state == LauncherState.NORMAL;
        return !isNormalScaleAndGoingNormal && !isEditModeAndGoingNormal;
    }

    private void setScale(PropertySetter setter, List<View> views,
            float scale, TimeInterpolator interpolator) {
        if (CollectionUtil.isListEmpty(views)) {
            return;
        }

        for (View view : views) {
            if (view == null) {
                continue;
            }
            // Folders keep their own pivot. Every other view gets the drag-layer pivot minus its
            // own location in the drag layer, so all views scale about one shared point; a pivot
            // of (540,1200) with the view at (0,200) gives a pivot of (540,1000).
            if (!(view instanceof Folder)) {
                Location2D pivot = ViewUtils.getPivot(mDragLayer);
                Location2D childLocation = ViewUtils.getChildLocation(mDragLayer, view);
                view.setPivotX(pivot.getX() - childLocation.getX());
                view.setPivotY(pivot.getY() - childLocation.getY());
            }
            setter.setFloat(view, LauncherAnimUtils.SCALE_PROPERTY, scale, interpolator);
        }
    }

}
