/*
 * Animates the launcher's wisdom-layout transitions. It handles a whole-workspace fade and scale
 * when a layout is applied, a two-stage replacement of every workspace page, a per-page swap of
 * one page's shortcut container, and the fade of a page's single-screen switch view. Four static
 * flags record which transition is running; setters change them and isInWisdomLayoutAnimation
 * reads them. Most steps are chained through animator listeners. For example,
 * showWisdomLayoutWithAnimation fades the home icons, scales the pages out, then calls
 * changeScreens, which builds the new pages and plays their scale-in followed by the home-icon
 * fade-in. startApplyLayoutWithAnimation plays only when the load flag has already been set
 * through setIsLoadWisdomLayout(true).
 */
package com.huawei.android.launcher.wisdomlayout.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.util.Pair;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.WorkspaceCellLayout;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.productivity.data.ProductivityDockRecentData;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.launcher.wisdomlayout.layout.LayoutScreenCreator;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.singleswitch.SingleSwitchUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * wisdom layout animation util
 *
 */
public class WisdomLayoutAnimationUtil {
    /**
     * Set while a single-screen switch runs on the current cell layout. It is cleared when the new
     * container's fade-in ends or is cancelled, or when no replacement container is found.
     */
    private static boolean sIsInSwitchAnimation = false;

    /**
     * Counterpart of sIsInSwitchAnimation, chosen whenever the isCurrentCellLayout argument is
     * false.
     */
    private static boolean sIsInSwitchAnimationForNear = false;

    /**
     * True from the start of showWisdomLayoutWithAnimation until the new pages' scale-in ends or
     * is cancelled, or until changeScreens exits early.
     */
    private static boolean sIsInShowScreenAnimation = false;

    /**
     * Gates startApplyLayoutWithAnimation. This class clears it on a null launcher or missing
     * views, on cancel of the drag-layer fade, and at the end of a completed fade-in.
     */
    private static boolean sIsLoadWisdomLayout = false;

    /**
     * start wisdom layout animation
     *
     * @param launcher launcher
     * @param isFadeIn if is fade in
     * @param addNewScreens whether the cell layout scale is relative to the workspace's final scale factor
     * @param isSetAlpha whether the CellLayout background alpha is animated too
     */
    public static void startApplyLayoutWithAnimation(Launcher launcher, boolean isFadeIn, boolean addNewScreens,
        boolean isSetAlpha) {
        // Each early exit clears the load flag, so isInWisdomLayoutAnimation stops reporting a
        // load in progress.
        if (launcher == null) {
            setIsLoadWisdomLayout(false);
            Logger.err("WisdomLayoutAnimationUtil ", "getApplyLayoutAnimation error");
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        Workspace workspace = launcher.getWorkspace();
        if (dragLayer == null || workspace == null) {
            setIsLoadWisdomLayout(false);
            Logger.warn("WisdomLayoutAnimationUtil ", "getApplyLayoutAnimation null view");
            return;
        }
        // The dock refresh runs before the load-flag check, so it happens even when no animation
        // is played afterwards.
        if (Settings.isProductivityDockEnable()) {
            ProductivityDockRecentData.refreshDockRecentInfoAfterWisdom();
        }
        if (!isLoadWisdomLayout()) {
            Logger.info("WisdomLayoutAnimationUtil ", "getApplyLayoutAnimation not apply wisdom layout");
            return;
        }
        // The drag-layer fade (400 ms) and every page's scale and alpha animator (300 ms) play
        // together. Only the fade carries the listener that finishes the apply flow, so that work
        // runs when the longer animation is over. The page list is appended to directly, which is
        // why getWorkspaceScaleAndAlphaAnimation returns a mutable ArrayList.
        Animator fadeAnim = getDragLayerAlphaAnimation(launcher, dragLayer, isFadeIn);
        List<Animator> taskList = getWorkspaceScaleAndAlphaAnimation(workspace, isFadeIn, addNewScreens, isSetAlpha);
        taskList.add(fadeAnim);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(taskList);
        set.start();
    }

    /**
     * Fades the whole drag layer between 0 and 1. The attached listener reapplies alphaEnd on end
     * and on cancel, so the layer always lands on the exact target even if interrupted.
     */
    private static Animator getDragLayerAlphaAnimation(Launcher launcher, DragLayer dragLayer, boolean isFadeIn) {
        final float alphaStart = isFadeIn ? 0 : 1;
        final float alphaEnd = isFadeIn ? 1 : 0;
        float[] alpha = {alphaStart, alphaEnd};
        ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(dragLayer, "alpha", alpha);
        fadeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        setApplyAnimationListener(fadeAnim, launcher, dragLayer, alphaEnd, isFadeIn);
        fadeAnim.setDuration(400);
        return fadeAnim;
    }

    private static List<Animator> getWorkspaceScaleAndAlphaAnimation(Workspace workspace, boolean isFadeIn, boolean addNewScreens,
        boolean isSetAlpha) {
        // Builds one animator per page, in the order the workspace returns its cell layouts. An
        // empty workspace yields an empty list.
        List<CellLayout> views = workspace.getWorkspaceCellLayouts();
        List<Animator> taskList = new ArrayList<>(views.size());
        for (CellLayout cellLayout : views) {
            taskList.add(getScaleAndAlphaAnimation(workspace, cellLayout, isFadeIn, addNewScreens, isSetAlpha));
        }
        return taskList;
    }

    /**
     * Drives a plain 0 to 1 animator. Its update listener maps the eased progress onto scale,
     * alpha and translationY of one page in the same frame, so the three properties stay in step.
     */
    private static Animator getScaleAndAlphaAnimation(Workspace workspace, CellLayout cellLayout, boolean isFadeIn,
        boolean addNewScreens, boolean isSetAlpha) {
        // Fading in grows the page from 0.85 to 1; fading out shrinks it from 1 to 0.85.
        final float scaleStart = isFadeIn ? 0.85f : 1;
        final float scaleEnd = isFadeIn ? 1 : 0.85f;

        // With addNewScreens, both ends are multiplied by the workspace's final scale factor. For
        // example, a factor of 0.9 while fading in gives 0.765 to 0.9. Without it, the raw 0.85
        // and 1 are used.
        final float finalScaleStart = workspace.getFinalScaleFactor() * scaleStart;
        final float finalScaleEnd = workspace.getFinalScaleFactor() * scaleEnd;
        final float fadeOutScaleStart = !addNewScreens ? scaleStart : finalScaleStart;
        final float fadeOutScaleEnd = !addNewScreens ? scaleEnd : finalScaleEnd;
        final float alphaStart = isFadeIn ? 0 : 1;
        final float alphaEnd = isFadeIn ? 1 : 0;
        // The translation matching the shrunken state is derived from the smaller scale of the
        // pair: the start scale when fading in, the end scale when fading out.
        final Pair<Float, Float> translateY = getTranslationY(workspace, cellLayout, isFadeIn, addNewScreens,
            getScaleTranslationY(cellLayout, isFadeIn ? fadeOutScaleStart : fadeOutScaleEnd));
        Interpolator interpolator = new AccelerateDecelerateInterpolator();
        // Each property is computed as start + (end - start) * p from the eased progress p. For
        // example, fading out without addNewScreens at p = 0.5 gives scale 0.925 and alpha 0.5.
        ValueAnimator.AnimatorUpdateListener listener = animation -> {
            float progress = animation.getAnimatedFraction();
            float animProgress = interpolator.getInterpolation(progress);
            float scale = fadeOutScaleStart + (fadeOutScaleEnd - fadeOutScaleStart) * animProgress;
            cellLayout.setScaleX(scale);
            cellLayout.setScaleY(scale);
            float alpha = alphaStart + (alphaEnd - alphaStart) * animProgress;
            // The background alpha follows only when isSetAlpha is true; the view's own alpha
            // always follows.
            if (isSetAlpha) {
                cellLayout.setBackgroundAlpha(alpha);
            }
            cellLayout.setAlpha(alpha);
            cellLayout.setTranslationY(translateY.first + (translateY.second - translateY.first) * animProgress);
            cellLayout.invalidate();
        };
        ValueAnimator animator = LauncherAnimUtils.ofFloat(new float[]{0f, 1f});
        animator.addUpdateListener(listener);
        // The end and cancel listener pins only the final scale and alpha; translationY keeps
        // whatever the last frame set.
        setScaleAndAlphaAnimatorListener(animator, cellLayout, fadeOutScaleEnd, alphaEnd, isSetAlpha);
        animator.setDuration(300);
        return animator;
    }

    /**
     * With addNewScreens, fading in moves from the scaled translation to the workspace's edit-mode
     * translation, and fading out moves from the current translation to the scaled one. Without
     * it, both directions move from the current translation to 0.
     */
    private static Pair<Float, Float> getTranslationY(Workspace workspace, CellLayout cellLayout, boolean isFadeIn,
        boolean addNewScreens, float fadeOutTranslateY) {
        float translateYStart;
        float translateYEnd;
        if (addNewScreens) {
            translateYStart = isFadeIn ? fadeOutTranslateY : cellLayout.getTranslationY();
            translateYEnd = isFadeIn ? workspace.getEditModeTranslateY() : fadeOutTranslateY;
        } else {
            translateYStart = cellLayout.getTranslationY();
            translateYEnd = 0;
        }
        return new Pair<>(translateYStart, translateYEnd);
    }

    /**
     * Scales the page's current translation by how far the target scale is from 1, relative to how
     * far the current scale is from 1. Example: translation 100, current scale 0.9, target 0.85
     * gives 0.15 * 100 / 0.1 = 150.
     */
    private static float getScaleTranslationY(CellLayout cellLayout, float scale) {
        float originScale = cellLayout.getScaleY();
        float cellLayoutTransY = cellLayout.getTranslationY();
        return (1 - scale) * cellLayoutTransY / (1 - originScale);
    }

    private static void setScaleAndAlphaAnimatorListener(ValueAnimator animator, CellLayout cellLayout, float scale,
        float alpha, boolean isSetAlpha) {
        // Cancel and end apply the same final values, so a page stopped midway is not left partly
        // scaled or faded.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                WisdomLayoutAnimationUtil.setFinalScaleAndAlpha(cellLayout, scale, alpha, isSetAlpha);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                WisdomLayoutAnimationUtil.setFinalScaleAndAlpha(cellLayout, scale, alpha, isSetAlpha);
            }
        });
    }

    private static void setFinalScaleAndAlpha(CellLayout cellLayout, float scale, float alpha, boolean isSetAlpha) {
        cellLayout.setScaleX(scale);
        cellLayout.setScaleY(scale);
        if (isSetAlpha) {
            cellLayout.setBackgroundAlpha(alpha);
        }
        cellLayout.setAlpha(alpha);
    }

    private static void setApplyAnimationListener(Animator animator, Launcher launcher, DragLayer dragLayer,
        float alpha, boolean isFadeIn) {
        // Finishes the apply flow once the drag-layer fade completes.
        animator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel. This per-listener flag lets
            // onAnimationEnd skip the completion handlers after a cancel.
            private boolean mIsCancelled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info("WisdomLayoutAnimationUtil ", "getApplyLayoutAnimation start isFadeIn: " + isFadeIn);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A completed fade-in dismisses the loader dialog and may show the wisdom dialog.
                // A completed fade-out leaves edit mode and restarts the loader.
                if (!mIsCancelled && isFadeIn) {
                    WisdomLayoutAnimationUtil.onApplyAnimationFadeInEnd(launcher);
                } else if (!mIsCancelled) {
                    WisdomLayoutAnimationUtil.onApplyAnimationFadeOutEnd(launcher);
                }
                // Both the normal and the cancelled path reach this line, so the drag layer always
                // ends at its target alpha.
                dragLayer.setAlpha(alpha);
                Logger.info("WisdomLayoutAnimationUtil ", "getApplyLayoutAnimation end");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.info("WisdomLayoutAnimationUtil ", "getApplyLayoutAnimation cancel: " + isFadeIn);
                mIsCancelled = true;
                // A cancel clears the load flag here, because the end handlers that would
                // otherwise clear it are skipped.
                WisdomLayoutAnimationUtil.setIsLoadWisdomLayout(false);
                dragLayer.setAlpha(alpha);
            }
        });
    }

    private static void onApplyAnimationFadeInEnd(Launcher launcher) {
        // Runs only after an uncancelled fade-in.
        if (launcher == null) {
            return;
        }
        Dialog dialog = WisdomLayoutManager.getInstance().getLoaderDialog();
        // The dialog follow-up happens only while the loader dialog is still showing. Clearing the
        // dialog reference and the load flag at the bottom happens in every case.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            int wisdomType = WisdomLayoutUtil.getCurrentWisdomType();
            Boolean isSilence = SpHelper.getBoolean("com.huawei.android.launcher.prefs",
                WisdomLayoutUtil.getKeyOfWisdomDialogIsSilenceRemind(), false);
            // Besides the type check noted below, the wisdom dialog also needs the silence-remind
            // preference to be unset and the original layout to have been saved when applying.
            boolean originLayoutSavedWhenApply = WisdomLayoutManager.getInstance().isOriginLayoutSavedWhenApply();
            // wisdom type 0 does not show the dialog
            if (wisdomType != 0 && !isSilence && originLayoutSavedWhenApply) {
                WisdomLayoutUtil.showWisdomLayoutDialog(launcher);
                // The show count is read, increased by one and stored; for example, 2 becomes 3.
                // The report then reads the count again from Settings.
                int count = Settings.getShowWisdomLayoutDialogCount();
                Settings.setShowWisdomLayoutDialogCount(launcher, count + 1);
                LauncherReporter.reportData(launcher, 1116,
                    "{\"showCount\":%d}", Settings.getShowWisdomLayoutDialogCount());
            }
        }
        // Runs even when no dialog was showing, so a stale loader dialog reference and the load
        // flag never outlive the apply.
        WisdomLayoutManager.getInstance().clearLoaderDialog();
        setIsLoadWisdomLayout(false);
    }

    private static void onApplyAnimationFadeOutEnd(Launcher launcher) {
        // The launcher is used without a null check. This method runs only from the fade listener,
        // which startApplyLayoutWithAnimation creates after checking that launcher is not null.
        launcher.exitEditMode();
        WisdomLayoutUtil.reStartLoader();
    }

    /**
     * bundle animation for remove screens
     *
     * @param workspace workspace
     * @param addScreens add screen list
     */
    public static void showWisdomLayoutWithAnimation(Workspace workspace, List<ScreenLayoutInfo> addScreens) {
        // Invalid input returns before the show-screen flag is set, so the flag keeps its previous
        // value.
        if (workspace == null || CollectionUtil.isListEmpty(addScreens)) {
            Logger.err("WisdomLayoutAnimationUtil ", "showWisdomLayoutWithAnimation error invalid param");
            return;
        }
        // The flag stays set through the whole listener chain until the new pages' scale-in ends
        // or is cancelled, or until changeScreens exits early.
        setIsInShowScreenAnimation(true);
        // 1 : scale animation
        List<Animator> changeScaleList = getWorkspaceScaleAndAlphaAnimation(workspace, false, true, true);
        AnimatorSet changeScaleSet = new AnimatorSet();
        changeScaleSet.playTogether(changeScaleList);
        // Both cancel and end call changeScreens, so the new pages are built even when the
        // fade-out is interrupted.
        changeScaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.info("WisdomLayoutAnimationUtil ", "removeScreensWithAnimation cancel");
                WisdomLayoutAnimationUtil.changeScreens(workspace, addScreens);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                WisdomLayoutAnimationUtil.changeScreens(workspace, addScreens);
                Logger.info("WisdomLayoutAnimationUtil ", "removeScreensWithAnimation end");
            }

            @Override
            public void onAnimationStart(Animator animator) {
                Logger.info("WisdomLayoutAnimationUtil ", "removeScreensWithAnimation start");
                // The home images are hidden only when the scale-out starts, which is after their
                // alpha fade to 0 has already played.
                WisdomLayoutAnimationUtil.hideOrShowHomeIcon(workspace, true);
            }
        });

        // 2 : home icon alpha animation
        AnimatorSet hideIconAlpha = new AnimatorSet();
        // Fades both home images of every page from 1 to 0.
        hideIconAlpha.playTogether(getHomeIconAlpha(workspace, false));

        AnimatorSet set = new AnimatorSet();
        // The icons fade first (100 ms), then the pages scale out (300 ms).
        set.playSequentially(hideIconAlpha, changeScaleSet);
        set.start();
    }

    /**
     * get home icon alpha animation
     *
     * @param workspace workspace
     * @param isFadeIn fade in
     * @return list of home icons animation
     */
    private static List<Animator> getHomeIconAlpha(Workspace workspace, boolean isFadeIn) {
        // For example, isFadeIn true gives 0 to 1, and false gives 1 to 0.
        int fadeOutAlpha = isFadeIn ? 0 : 1;
        int fadeInAlpha = 1 - fadeOutAlpha;
        List<CellLayout> views = workspace.getWorkspaceCellLayouts();
        List<Animator> taskList = new ArrayList<>(views.size());
        for (CellLayout cellLayout : views) {
            // Adds two 100 ms alpha animators per page, one for the background image and one for
            // the icon image, so the list holds twice as many entries as there are pages.
            ImageView bgImageView = cellLayout.getHomeImageViewBg();
            Animator alpha1 = ObjectAnimator.ofFloat(bgImageView, "alpha", fadeOutAlpha, fadeInAlpha);
            ImageView imageView1 = cellLayout.getHomeImageView();
            Animator alpha2 = ObjectAnimator.ofFloat(imageView1, "alpha", fadeOutAlpha, fadeInAlpha);
            alpha1.setDuration(100);
            alpha2.setDuration(100);
            taskList.add(alpha1);
            taskList.add(alpha2);
        }
        return taskList;
    }

    private static void hideOrShowHomeIcon(Workspace workspace, boolean isHide) {
        // Applies the same visibility to both home images of every page. INVISIBLE is used rather
        // than GONE.
        int state = isHide ? View.INVISIBLE : View.VISIBLE;
        List<CellLayout> layouts = workspace.getWorkspaceCellLayouts();
        for (CellLayout cellLayout : layouts) {
            ImageView bgImageView = cellLayout.getHomeImageViewBg();
            ImageView imageView1 = cellLayout.getHomeImageView();
            bgImageView.setVisibility(state);
            imageView1.setVisibility(state);
        }
    }

    /**
     * add screen after anim
     *
     * @param workspace workspace
     * @param wisdomScreenList new wisdom screen list
     */
    public static void changeScreens(Workspace workspace, List<ScreenLayoutInfo> wisdomScreenList) {
        // Both early exits clear the show-screen flag, which ends the chain begun by
        // showWisdomLayoutWithAnimation.
        if (CollectionUtil.isListEmpty(wisdomScreenList) || workspace == null) {
            Logger.warn("WisdomLayoutAnimationUtil ", "changeScreens fail for invalid param");
            setIsInShowScreenAnimation(false);
            return;
        }
        // The new pages are built before the old ones are removed, so an empty result leaves the
        // current workspace untouched.
        List<CellLayout> views = LayoutScreenCreator.getInstance().createLayoutScreen(wisdomScreenList, workspace);
        if (CollectionUtil.isListEmpty(views)) {
            Logger.err("WisdomLayoutAnimationUtil ", "changeScreens empty wisdom screens");
            setIsInShowScreenAnimation(false);
            return;
        }
        // Every existing page is dropped before the new pages are inserted from index 0.
        workspace.removeAllViews();
        addViews2WorkspaceWithAnimation(workspace, views);
    }

    private static void addViews2WorkspaceWithAnimation(Workspace workspace, List<CellLayout> views) {
        // New pages start at alpha 0 so they do not appear at full opacity before the scale-in's
        // first frame.
        for (CellLayout cellLayout : views) {
            cellLayout.setAlpha(0);
        }
        addViews2WorkspaceWithNoAnimation(workspace, views);
        int childCount = workspace.getChildCount();
        if (childCount > 0) {
            // Snaps to the first page in left-to-right layouts and to the last in right-to-left
            // ones; for example, three pages in RTL give page 2. The accessibility event then
            // announces that page.
            int snapPage = RtlUtil.isRtl(workspace.getResources()) ? childCount - 1 : 0;
            workspace.setCurrentPage(snapPage);
            Utilities.sendAccessibilityEvent(workspace.getCurrentPageDescription());
        }
        // 1 : scale animation
        ArrayList<Animator> changeScaleList = new ArrayList<>();
        AnimatorSet changeScaleSet = new AnimatorSet();
        // Clears the show-screen flag on end or cancel, and makes the home images visible again on
        // end.
        changeScaleSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.info("WisdomLayoutAnimationUtil ", "addViews2WorkspaceWithAnimation cancel");
                WisdomLayoutAnimationUtil.setIsInShowScreenAnimation(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                WisdomLayoutAnimationUtil.setIsInShowScreenAnimation(false);
                Logger.info("WisdomLayoutAnimationUtil ", "addViews2WorkspaceWithAnimation end");
                WisdomLayoutAnimationUtil.hideOrShowHomeIcon(workspace, false);
            }

            // At start the RTL snap is repeated and the quick navigation view is redrawn. The home
            // images stay hidden until their own fade-in runs.
            @Override
            public void onAnimationStart(Animator animator) {
                Logger.info("WisdomLayoutAnimationUtil ", "addViews2WorkspaceWithAnimation start");
                if (RtlUtil.isRtl(workspace.getResources()) && workspace.getChildCount() > 0) {
                    workspace.snapToPage(workspace.getChildCount() - 1);
                }
                Launcher launcher = Launcher.getLauncher();
                if (launcher != null) {
                    launcher.getQuickNaviView().invalidate();
                }
                WisdomLayoutAnimationUtil.hideOrShowHomeIcon(workspace, true);
            }
        });
        // Scales in with addNewScreens true, so the pages finish at the workspace's final scale
        // and edit-mode translation, with their backgrounds faded in as well.
        changeScaleList.addAll(getWorkspaceScaleAndAlphaAnimation(workspace, true, true, true));
        changeScaleSet.playTogether(changeScaleList);

        // 2 : home icon alpha animation
        List<Animator> homeIconList = getHomeIconAlpha(workspace, true);
        // Fades both home images of every new page from 0 to 1.
        AnimatorSet showIconAlphaSet = new AnimatorSet();
        showIconAlphaSet.playTogether(homeIconList);

        AnimatorSet set = new AnimatorSet();
        // This reverses the earlier order: pages scale in first, then the icons fade in.
        set.playSequentially(changeScaleSet, showIconAlphaSet);
        set.start();
    }

    /**
     * add view to workspace without animation
     *
     * @param workspace workspace
     * @param viewList view
     */
    public static void addViews2WorkspaceWithNoAnimation(Workspace workspace, List<? extends CellLayout> viewList) {
        int size;
        // A null workspace or an empty list returns without adding anything.
        if (workspace == null || CollectionUtil.isListEmpty(viewList)) {
            Logger.err("WisdomLayoutAnimationUtil ", "addViews2WorkspaceWithNoAnimation error");
            return;
        }
        size = viewList.size();
        for (int i = 0; i < size; i++) {
            // Each view is inserted at index i, so the list order becomes the page order. Home
            // icon parameters are set on each page right after it is added.
            workspace.addView(viewList.get(i), i);
            workspace.setHomeIconParams(viewList.get(i));
        }
    }

    /**
     * handle single screen switch with animation
     *
     * @param cellLayout cell layout
     * @param layoutInfo layout info
     * @param isCurrentCellLayout if is the current cell layout
     */
    public static void handleSingeSwitchWithAnimation(CellLayout cellLayout, ScreenLayoutInfo layoutInfo,
        boolean isCurrentCellLayout) {
        // The switch flag is set in onAnimationStart rather than here, so a missing argument never
        // touches it.
        if (cellLayout == null || layoutInfo == null) {
            Logger.warn("WisdomLayoutAnimationUtil ", "handleSingeSwitchWithAnimation invalid param");
            return;
        }
        // Fades the page's current container out, from its current scale down to 95 percent of it.
        Animator animator = getSwitchScaleAndAlphaAnimation(cellLayout.getShortcutsAndWidgets(), false);
        // Both end and cancel go on to swap in the new container, so the switch completes even if
        // the fade-out is interrupted.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.info("WisdomLayoutAnimationUtil ", "handleSingeSwitchWithAnimation fade out animation cancel");
                WisdomLayoutAnimationUtil.replaceContainerWithAnimation(cellLayout, layoutInfo, isCurrentCellLayout);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info("WisdomLayoutAnimationUtil ", "handleSingeSwitchWithAnimation fade out animation end");
                WisdomLayoutAnimationUtil.replaceContainerWithAnimation(cellLayout, layoutInfo, isCurrentCellLayout);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                Logger.info("WisdomLayoutAnimationUtil ", "handleSingeSwitchWithAnimation fade out animation start");
                WisdomLayoutAnimationUtil.setIsSwitchAnimation(true, isCurrentCellLayout);
            }
        });
        animator.start();
    }

    private static void replaceContainerWithAnimation(CellLayout cellLayout, ScreenLayoutInfo layoutInfo,
        boolean isCurrentCellLayout) {
        // Asks SingleSwitchUtil for the replacement container. If none is returned, the switch
        // flag is cleared and the page keeps its existing container.
        Optional<ShortcutAndWidgetContainer> containerOptional = SingleSwitchUtil.getScreenByShortcutLayout(cellLayout,
            layoutInfo);
        if (!containerOptional.isPresent()) {
            Logger.err("WisdomLayoutAnimationUtil ", "replaceContainerWithAnimation no container");
            setIsSwitchAnimation(false, isCurrentCellLayout);
            return;
        }
        ShortcutAndWidgetContainer container = containerOptional.get();
        // The replacement starts at alpha 0 so it is not visible before its fade-in begins.
        container.setAlpha(0);
        cellLayout.replaceShortcutsAndWidgets(container);
        // Fades the new container in, from 95 percent of its own current scale up to that scale.
        Animator animator = getSwitchScaleAndAlphaAnimation(container, true);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                Logger.info("WisdomLayoutAnimationUtil ", "replaceContainerWithAnimation cancel");
                WisdomLayoutAnimationUtil.setIsSwitchAnimation(false, isCurrentCellLayout);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                WisdomLayoutAnimationUtil.setIsSwitchAnimation(false, isCurrentCellLayout);
                Logger.info("WisdomLayoutAnimationUtil ", "handleSingeSwitchWithAnimation end");
            }

            @Override
            public void onAnimationStart(Animator animator) {
                Logger.info("WisdomLayoutAnimationUtil ", "handleSingeSwitchWithAnimation start");
            }
        });
        animator.start();
    }

    private static Animator getSwitchScaleAndAlphaAnimation(ShortcutAndWidgetContainer container, boolean isFadeIn) {
        // Scale is relative to the container's existing scale. For example, scaleX 1.0 animates
        // between 0.95 and 1.0, and scaleX 0.9 animates between 0.855 and 0.9. Only scaleX is
        // read, but both axes are set.
        final float scaleConst = 0.95f;
        final float scaleOrigin = container.getScaleX();
        final float scaleStart = scaleOrigin * scaleConst;
        final float scaleEnd = scaleOrigin;
        final float fadeOutScaleStart = isFadeIn ? scaleStart : scaleEnd;
        final float fadeOutScaleEnd = isFadeIn ? scaleEnd : scaleStart;
        final float alphaStart = isFadeIn ? 0 : 1;
        final float alphaEnd = isFadeIn ? 1 : 0;
        Interpolator interpolator = Interpolators.FAST_OUT_SLOW_IN;
        // Uses the same start + (end - start) * p mapping as the page animation, eased with
        // FAST_OUT_SLOW_IN. It changes only the container's scale and alpha, not its translation.
        ValueAnimator.AnimatorUpdateListener listener = animation -> {
            float progress = animation.getAnimatedFraction();
            float animProgress = interpolator.getInterpolation(progress);
            float scale = fadeOutScaleStart + (fadeOutScaleEnd - fadeOutScaleStart) * animProgress;
            container.setScaleX(scale);
            container.setScaleY(scale);
            float alpha = alphaStart + (alphaEnd - alphaStart) * animProgress;
            container.setAlpha(alpha);
            container.invalidate();
        };
        ValueAnimator animator = LauncherAnimUtils.ofFloat(new float[]{0f, 1f});
        animator.addUpdateListener(listener);
        animator.setDuration(300);
        return animator;
    }

    /**
     * handle single screen switch with animation
     *
     * @param screenCellLayout cell layout
     * @param isShow if is show
     */
    public static void handleSingleSwitchWithAnimation(View screenCellLayout, boolean isShow) {
        // Only workspace cell layouts are handled; any other view is ignored.
        if (!(screenCellLayout instanceof WorkspaceCellLayout)) {
            return;
        }
        final CellLayout cellLayout = (WorkspaceCellLayout) screenCellLayout;
        // A page with no children is skipped, except on two-panel devices.
        if (cellLayout.getInnerChildCount() == 0 && !FoldDeviceManager.isTwoPanels()) {
            return;
        }
        // The view stub is inflated first, so the switch layout can be looked up afterwards.
        cellLayout.inflateViewStub();
        final FrameLayout switchLayout = cellLayout.getSingleScreenSwitchLayout();
        if (switchLayout == null) {
            return;
        }
        // Showing fades the switch layout from 0 to 1; hiding fades it from 1 to 0.
        float[] alpha = {isShow ? 0 : 1, isShow ? 1 : 0};
        ObjectAnimator animator = LauncherAnimUtils.ofFloat(switchLayout, "alpha", alpha);
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info("WisdomLayoutAnimationUtil ",
                    "handleSingleSwitchWithAnimation onAnimationStart isShow: " + isShow);
                // The layout is made visible at start so either fade is actually seen.
                switchLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info("WisdomLayoutAnimationUtil ",
                    "handleSingleSwitchWithAnimation onAnimationEnd isShow: " + isShow);
                // outside wisdom layout mode the switch view is always hidden
                if (!WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                    switchLayout.setVisibility(View.GONE);
                } else {
                    // Inside wisdom layout mode, the final visibility follows isShow: a show
                    // leaves the layout VISIBLE and a hide makes it GONE.
                    switchLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });
        animator.start();
    }

    public static boolean isInShowScreenAnimation() {
        return sIsInShowScreenAnimation;
    }

    /**
     * check if in wisdom layout
     */
    public static boolean isInWisdomLayoutAnimation(boolean isCurrentCellLayout) {
        // Each side checks its own switch flag. The show-screen and load flags count for both the
        // current and the other cell layout.
        if (isCurrentCellLayout) {
            return sIsInSwitchAnimation || sIsInShowScreenAnimation || sIsLoadWisdomLayout;
        } else {
            return sIsInSwitchAnimationForNear || sIsInShowScreenAnimation || sIsLoadWisdomLayout;
        }
    }

    public static boolean isLoadWisdomLayout() {
        return sIsLoadWisdomLayout;
    }

    public static void setIsInShowScreenAnimation(boolean isInShowScreenAnimation) {
        WisdomLayoutAnimationUtil.sIsInShowScreenAnimation = isInShowScreenAnimation;
    }

    public static void setIsLoadWisdomLayout(boolean isLoadWisdomLayout) {
        WisdomLayoutAnimationUtil.sIsLoadWisdomLayout = isLoadWisdomLayout;
    }

    public static void setIsSwitchAnimation(boolean isSwitchAnimation, boolean isCurrentCellLayout) {
        // The isCurrentCellLayout argument routes the value to the matching switch flag, the same
        // one isInWisdomLayoutAnimation reads for that side.
        if (isCurrentCellLayout) {
            WisdomLayoutAnimationUtil.sIsInSwitchAnimation = isSwitchAnimation;
        } else {
            WisdomLayoutAnimationUtil.sIsInSwitchAnimationForNear = isSwitchAnimation;
        }
    }
}
