/*
 * Builds the launcher's unlock animation. When a remote AnimatorSet arrives, it fixes a pivot at
 * mid-width and 40% of screen height and measures the nearest and farthest cell distances from it.
 * Every icon of the current and neighbouring page, the hotseat, the productivity dock rows and the
 * navigation view is wrapped in an AnimationItem and grouped in a static map by its exact distance
 * to the pivot. Each group gets one ValueAnimator that springs its views up from 0.7 scale and
 * fades them in, later the farther it lies. Listeners on the set handle blur, restore the views
 * and clear the map.
 */
package com.huawei.android.launcher.unlock;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.QuickNavigationView;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.UnifiedBlurAnimationHelper;
import com.huawei.android.launcher.cardfolder.CardFolderGuideAnimationManager;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.foldable.animation.BaseFoldAnim;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.hotseat.PadHotseatImpl;
import com.huawei.android.launcher.layout.LauncherDisplayInfo;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.productivity.utilities.ProductivityBackgroundUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.animation.physical.interpolator.PhysicalInterpolatorBase;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * 解锁动画管理类,它用来处理解锁的动画流程
 */
public class NormalUnlockAnimationManager implements UnlockAnimationManager, DefaultDisplay.DisplayInfoChangeListener {
    /**
     * Read once at class load from a system property; when the property is absent it defaults to
     * true on every device except lite ones.
     */
    protected static final boolean IS_SUPPORT = SystemPropertiesEx.getBoolean(
            "hw_mc.launcher.unlock_animation", !Settings.isLiteDevice());
    private static final String TAG = "NormalUnlockAnimationManager ";
    /**
     * 用于设置view的alpha值
     */
    private static final TimeInterpolator ALPHA_INTERPOLATOR = input ->
            AnimationUtil.boundToRange(input, 0.0f, 0.99f);
    /**
     * Screen coordinates of the pivot every item scales around, stored as [x, y]. It is static, so
     * each playAnimation call overwrites the value for all instances. For a 1080x2400 screen it
     * becomes [540, 960].
     */
    private static int[] sUnlockPivot = new int[2];
    /**
     * The same point as the pivot. Each AnimationItem measures its distance, and so its group key
     * and its start delay, from this point.
     */
    private static final Point SCREEN_TOP_CENTER_POINT = new Point();
    /**
     * The screen's bottom-left corner. It is used to pick the workspace cell and hotseat icon that
     * lie farthest from the pivot.
     */
    private static final Point SCREEN_BOTTOM_LEFT_POINT = new Point();
    private static final Point NEAREST_TOP_CENTER_POINT = new Point();
    private static final Point FARTHEST_TOP_CENTER_POINT = new Point();
    /**
     * Half the screen diagonal, used as the divisor that turns pixel distances into the
     * coefficient calculateDistanceCoefficient returns.
     */
    private static float sHalfScreenDiagonalDistance = 0.0F;
    private static float sCenterDistanceCoefficient = 0.0F;
    /**
     * Distance from the pivot to the centre of the nearest cell on the current page. It is
     * subtracted in getStartDelay, so the closest icons get little or no delay.
     */
    private static float sNearestDistance = 0.0F;
    /**
     * Distance from the pivot to the farthest workspace or hotseat point. getStartDelay divides by
     * it to scale each item's distance.
     */
    private static float sFarthestDistance = 0.0F;
    /**
     * Groups items by their exact float distance to the pivot, so views at the same distance share
     * one animator. It is filled during playAnimation and emptied when the set ends or is
     * cancelled.
     */
    private static HashMap<Float, List<AnimationItem>> animationItemMap = new HashMap<>(8);

    protected Launcher mLauncher;
    /**
     * Only written, by setState, which logs each change.
     */
    private UnlockAnimationState mState = UnlockAnimationState.INITIAL;
    /**
     * Receives the centre of the cell nearest the pivot. If the current page is not a CellLayout,
     * the value left by an earlier call is used instead.
     */
    private int[] mNearestCenter = new int[2];
    private boolean mNeedPlayWallpaperAnimation = true;
    /**
     * Mirrors the last value actually passed to the dock's blur. It keeps the blur from being
     * re-enabled and the background from being refreshed on every animation frame.
     */
    private boolean mIsProductivityBlurEnabled = false;

    public NormalUnlockAnimationManager(Launcher launcher) {
        mLauncher = launcher;
    }

    @Override
    public void onCreate(Context context) {
        // Registers for display changes so that onDisplayStateChanged can leave edit mode when the
        // screen turns off. onDestroy removes the listener again.
        DefaultDisplay.INSTANCE.get(context).addChangeListener(this);
    }

    @Override
    public void onDestroy(Context context) {
        DefaultDisplay.INSTANCE.get(context).removeChangeListener(this);
        // Cleared so the listeners and posted tasks that still hold this manager stop touching the
        // launcher. Most methods check for null first.
        mLauncher = null;
    }

    @Override
    public void onDisplayStateChanged(int displayState) {
        // When the screen turns off, exit the editing mode.
        if (displayState == Display.STATE_OFF) {
            // Posted to the main thread because it changes launcher UI. mLauncher is checked again
            // inside, since onDestroy may have cleared it before the task runs.
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (mLauncher != null && mLauncher.isInEditMode()) {
                    mLauncher.exitEditMode(false);
                }
            });
        }
    }

    @Override
    public void onCreateRemoteAnimation(final AnimatorSet set) {
        if (set != null) {
            // Added before playAnimation adds its own listeners, so this one is notified first at
            // start and at end.
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    // 解锁动画开始运行
                    LauncherAnimUtils.setIsUnlockAnimationRunning(true);
                }

                @Override
                public void onAnimationEnd(Animator unlockAnimator, boolean isReverse) {
                    // 解锁动画结束运行
                    LauncherAnimUtils.setIsUnlockAnimationRunning(false);
                    // After the unlock ends, the card-folder guide animation is offered for the
                    // page now showing.
                    if (mLauncher != null && mLauncher.getWorkspace() != null) {
                        CardFolderGuideAnimationManager.getInstance()
                                .checkToshowAnimation(mLauncher, mLauncher.getWorkspace().getCurrentPage());
                    }
                }
            });
            // Fills the set with the per-group animators. If the set is null, nothing is played
            // and only a warning is logged.
            playAnimation(set, "remoteAnimation");
        } else {
            Logger.warn(TAG, "AnimatorSet is null");
        }
    }

    /**
     * Lets callers skip the 600 ms wallpaper animation that playAnimation would otherwise start.
     * The flag stays set until it is changed again.
     */
    public void setNeedPlayWallpaperAnimation(boolean needPlayWallpaperAnimation) {
        Logger.info(TAG, "setNeedPlayWallpaperAnimation: " + needPlayWallpaperAnimation);
        mNeedPlayWallpaperAnimation = needPlayWallpaperAnimation;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    protected void setState(UnlockAnimationState newState, String reason) {
        Logger.info(TAG, "setState from " + mState + " to " + newState + " reason:" + reason);
        mState = newState;
    }

    /**
     * Returns the icons-and-widgets container of the page now showing. It returns null when the
     * launcher is gone or that child is not a CellLayout.
     */
    private ShortcutAndWidgetContainer getCurrentWorkSpaceContainer() {
        if (mLauncher == null) {
            return null;
        }
        ViewGroup workspace = mLauncher.getWorkspace();
        int index = mLauncher.getCurrentWorkspaceScreen();
        if (workspace != null && workspace.getChildAt(index) instanceof CellLayout) {
            return ((CellLayout) workspace.getChildAt(index)).getShortcutsAndWidgets();
        }
        return null;
    }

    /**
     * Same as the current-page lookup, but for the page index that getNearPage gives for the
     * current screen. The neighbour therefore animates as well.
     */
    private ShortcutAndWidgetContainer getNextWorkSpaceContainer() {
        if (mLauncher == null) {
            return null;
        }
        Workspace workspace = mLauncher.getWorkspace();
        if (workspace != null) {
            // 获取相邻的屏幕
            int index = workspace.getNearPage(mLauncher.getCurrentWorkspaceScreen());
            if (workspace.getChildAt(index) instanceof CellLayout) {
                return ((CellLayout) workspace.getChildAt(index)).getShortcutsAndWidgets();
            }
        }
        return null;
    }

    private ShortcutAndWidgetContainer getHotSeatContainer() {
        if (mLauncher == null) {
            return null;
        }
        Hotseat hotseat = mLauncher.getHotseat();
        if (hotseat != null && hotseat.getLayout() != null) {
            return hotseat.getLayout().getShortcutsAndWidgets();
        }
        return null;
    }

    /**
     * Returns the dock's recent-apps row only when the productivity dock is on and the row is
     * attached to a parent. A detached row is left out of the animation.
     */
    private ShortcutAndWidgetContainer getHotseatRecentContainer() {
        if (mLauncher == null) {
            return null;
        }
        Hotseat hotseat = mLauncher.getHotseat();
        if (Settings.isProductivityDockEnable() && hotseat != null && hotseat.getRecentLayout() != null
                && hotseat.getRecentLayout().getParent() != null) {
            return hotseat.getRecentLayout().getShortcutsAndWidgets();
        }
        return null;
    }

    private ShortcutAndWidgetContainer getHotseatMobileContainer() {
        if (mLauncher == null) {
            return null;
        }
        Hotseat hotseat = mLauncher.getHotseat();
        if (Settings.isProductivityDockEnable() && hotseat != null && hotseat.getMobileLayout() != null
                && hotseat.getMobileLayout().getParent() != null) {
            return hotseat.getMobileLayout().getShortcutsAndWidgets();
        }
        return null;
    }

    private ShortcutAndWidgetContainer getCockpitControlContainer() {
        if (mLauncher == null) {
            return null;
        }
        Hotseat hotseat = mLauncher.getHotseat();
        if (Settings.isProductivityDockEnable() && hotseat != null && hotseat.getCockpitControlLayout() != null
                && hotseat.getCockpitControlLayout().getParent() != null) {
            return hotseat.getCockpitControlLayout().getShortcutsAndWidgets();
        }
        return null;
    }

    /**
     * Wraps each child of the container in an AnimationItem and adds it to the static map. A null
     * container, launcher or drag layer adds nothing. With filterRequired set, views hidden in the
     * recent row (when isRecentLayout) or in the mobile row (otherwise) are skipped. Each item
     * records the view's screen position at this moment.
     */
    private void addContainerAnimation(ShortcutAndWidgetContainer container, boolean filterRequired,
            boolean isRecentLayout) {
        if (container == null || mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }
        int length = container.getChildCount();
        // 1. 遍历所有图标准备动画数据
        for (int i = 0; i < length; i++) {
            View view = container.getChildAt(i);
            if (filterRequired) {
                // 根据最近任务栏和文件流筛选
                if ((isRecentLayout && ProductivityDockUtilities.isHideInRecentLayout(view))
                        || (!isRecentLayout && ProductivityDockUtilities.isHideInMobileLayout(view))) {
                    continue;
                }
            }
            new AnimationItem(view).addAnimationItemToMap();
        }
    }

    /**
     * Finds the cell nearest the pivot on the current page and returns the distance from that
     * cell's centre to the pivot, divided by half the diagonal. The result is stored in
     * sCenterDistanceCoefficient.
     */
    private float getCenterDistanceCoefficient() {
        if (mLauncher == null) {
            return 0.0F;
        }
        ViewGroup workspace = mLauncher.getWorkspace();
        int index = mLauncher.getCurrentWorkspaceScreen();
        if (workspace != null && workspace.getChildAt(index) instanceof CellLayout) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(index);
            // 将轴点坐标转换成单元格位置, 占用 1x1 的单元格
            int[] nearestArea = cellLayout.findNearestArea(sUnlockPivot[0], sUnlockPivot[1], 1, 1);
            // 中心点坐标
            cellLayout.regionToCenterPoint(nearestArea[0], nearestArea[1], 1, 1, mNearestCenter);
        }
        // 计算中心点到轴点的距离,并将距离除以屏幕对角线距离的一半,得到距离系数ki
        return calculateDistanceCoefficient(mNearestCenter);
    }

    /**
     * Snaps the pivot to the centre of its nearest 1x1 cell on the current page and returns the
     * pixel distance between the two. If no CellLayout is found, the point from the previous call
     * is used.
     */
    private float getNearestCenterDistance() {
        if (mLauncher == null) {
            return 0.0F;
        }
        ViewGroup workspace = mLauncher.getWorkspace();
        int index = mLauncher.getCurrentWorkspaceScreen();
        if (workspace != null && workspace.getChildAt(index) instanceof CellLayout) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(index);
            // 将轴点坐标转换成单元格位置, 占用 1x1 的单元格
            int[] nearestArea = cellLayout
                    .findNearestArea(SCREEN_TOP_CENTER_POINT.x, SCREEN_TOP_CENTER_POINT.y, 1, 1);
            int[] nearestPoint = new int[2];
            // 中心点坐标
            cellLayout.regionToCenterPoint(nearestArea[0], nearestArea[1], 1, 1, nearestPoint);
            Logger.info(TAG, "nearestCell is " + Arrays.toString(nearestArea) +
                    ", nearestPoint is " + Arrays.toString(nearestPoint));
            NEAREST_TOP_CENTER_POINT.set(nearestPoint[0], nearestPoint[1]);
        }
        return calculateTwoPointDistance(SCREEN_TOP_CENTER_POINT, NEAREST_TOP_CENTER_POINT);
    }

    /**
     * Both candidates start at the pivot itself, so a missing workspace page and a missing hotseat
     * give a distance of 0.
     */
    private float getFarthestCenterDistance() {
        if (mLauncher == null) {
            return 0.0F;
        }
        ViewGroup workspace = mLauncher.getWorkspace();
        // hotSeat的最远点
        int[] hotSeatLocationOnScreen = new int[]{SCREEN_TOP_CENTER_POINT.x, SCREEN_TOP_CENTER_POINT.y};
        // workSpace的最远点
        int[] farthestCenter = new int[]{SCREEN_TOP_CENTER_POINT.x, SCREEN_TOP_CENTER_POINT.y};
        // 当前所处的页面
        int index = mLauncher.getCurrentWorkspaceScreen();
        if (workspace != null && workspace.getChildAt(index) instanceof CellLayout) {
            CellLayout cellLayout = (CellLayout) workspace.getChildAt(index);
            // 将屏幕左下角坐标转换成单元格位置, 占用 1x1 的单元格
            int[] nearestArea = cellLayout
                    .findNearestArea(SCREEN_BOTTOM_LEFT_POINT.x, SCREEN_BOTTOM_LEFT_POINT.y, 1, 1);
            // 中心点坐标
            cellLayout.regionToCenterPoint(nearestArea[0], nearestArea[1], 1, 1, farthestCenter);
            Logger.info(TAG, "farthest work space Cell is " + Arrays.toString(nearestArea) +
                    ", farthest work space point is " + Arrays.toString(farthestCenter));
        }
        // For the hotseat icon nearest the bottom-left corner, its screen y plus its icon pivot y
        // gives the height used. The x is taken from the farthest workspace cell, so only the
        // vertical reach of the hotseat matters.
        Hotseat hotseat = mLauncher.getHotseat();
        if (hotseat != null && hotseat.getLayout() != null && hotseat.getHotSeatCellCount() > 0) {
            // 获取最远处的hotSeat图标
            CellLayout cellLayout = hotseat.getLayout();
            int[] nearestArea = cellLayout
                    .findNearestArea(SCREEN_BOTTOM_LEFT_POINT.x, SCREEN_BOTTOM_LEFT_POINT.y, 1, 1);
            View celLView = cellLayout.getChildAt(nearestArea[0], nearestArea[1]);
            if (celLView != null) {
                celLView.getLocationOnScreen(hotSeatLocationOnScreen);
                // 获取轴点坐标值
                int[] pivot = getPivot(celLView);
                hotSeatLocationOnScreen[0] = farthestCenter[0];
                hotSeatLocationOnScreen[1] += pivot[1];
            }
        }
        // 当hotSeat没有图标时特殊处理
        if (hotseat != null && hotseat.getLayout() != null && hotseat.getHotSeatCellCount() == 0) {
            hotSeatLocationOnScreen[0] = farthestCenter[0];
            int hotSeatTop = hotseat.getTop();
            hotSeatLocationOnScreen[1] = (hotseat.getBottom() - hotSeatTop) / 2 + hotSeatTop;
        }
        Logger.info(TAG, "farthest hot seat point is " + Arrays.toString(hotSeatLocationOnScreen));
        FARTHEST_TOP_CENTER_POINT.set(hotSeatLocationOnScreen[0], hotSeatLocationOnScreen[1]);
        return calculateTwoPointDistance(SCREEN_TOP_CENTER_POINT, FARTHEST_TOP_CENTER_POINT);
    }

    /**
     * Passes true so that resetViewTransforms keeps the navigation view hidden while a workspace
     * folder is open.
     */
    private void addNavViewAnimation() {
        // navi bar
        QuickNavigationView navigationView = mLauncher.getQuickNaviView();
        new AnimationItem(navigationView, true).addAnimationItemToMap();
    }

    /**
     * 执行解锁动画
     *
     * @param set AnimatorSet
     * @param reason 播放原因
     */
    protected void playAnimation(AnimatorSet set, String reason) {
        // 1、记录轴点（横向居中，纵向位于屏幕高度 0.4 处）；
        LauncherDisplayInfo displayInfo = LauncherLayoutManager.getInstance()
                .getCurrentConfig(mLauncher, false).getDisplayInfo();
        // The pivot and reference points must be set first, because the distance helpers below and
        // every AnimationItem constructor read them.
        sUnlockPivot[0] = Math.round(0.5F * displayInfo.getScreenWidth());
        sUnlockPivot[1] = Math.round(0.4F * displayInfo.getScreenHeight());
        SCREEN_TOP_CENTER_POINT.set(displayInfo.getScreenWidth() / 2, sUnlockPivot[1]);
        SCREEN_BOTTOM_LEFT_POINT.set(0, displayInfo.getScreenHeight());
        sHalfScreenDiagonalDistance = (float) displayInfo.getScreenDiagonalDistance() / 2.0F;
        // The reference distances have to exist before getUnlockAnimator calls getStartDelay. They
        // are computed here, before any item is collected.
        sCenterDistanceCoefficient = getCenterDistanceCoefficient();
        sNearestDistance = getNearestCenterDistance();
        sFarthestDistance = getFarthestCenterDistance();
        // 2、准备动画参考数据;
        addContainerAnimation(getCurrentWorkSpaceContainer(), false, false);
        addContainerAnimation(getNextWorkSpaceContainer(), false, false);
        addContainerAnimation(getHotSeatContainer(), false, false);
        addContainerAnimation(getHotseatRecentContainer(), true, true);
        addContainerAnimation(getHotseatMobileContainer(), true, false);
        addContainerAnimation(getCockpitControlContainer(), true, false);
        addNavViewAnimation();
        // 添加生产力HotseatView的动画数据
        addHotseatViewAnimation(set);
        // 3、 给AnimatorSet添加监听器
        addUnlockAnimationListener(set);
        // 根据ki整合图标
        HashMap<Float, List<AnimationItem>> unlockAnimMap = NormalUnlockAnimationManager.animationItemMap;
        Collection<Animator> animators = new ArrayList<>(unlockAnimMap.size());
        // 添加解锁动画
        unlockAnimMap.values().forEach(list -> animators.add(getUnlockAnimator(list)));
        set.playTogether(animators);
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            addUnlockBlurListener(set);
        }
        Logger.info(TAG, "start play playAnimation:" + reason + ",wallpaperAnim:" + mNeedPlayWallpaperAnimation);
        if (mNeedPlayWallpaperAnimation) {
            // The wallpaper animation is started here, separate from the set, with a fixed 600 ms
            // length.
            HwWallpaperAnimation.startWallpaperAnimation("unlock", 600);
        }
        // 4、将 AnimatorSet 的播放时间置为 0；
        set.setCurrentPlayTime(0L);
        setState(UnlockAnimationState.INITIAL, reason);
    }

    /**
     * On start, the drag layer is blurred at 0.2 and a spring animation runs the blur from 0.2
     * down to 0.0. On end or cancel the blur is cleared, so it is never left on.
     */
    private void addUnlockBlurListener(AnimatorSet set) {
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // 清除模糊
                UnifiedBlurUtils.clearDragLayerBlur();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 清除模糊
                UnifiedBlurUtils.clearDragLayerBlur();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 设置模糊
                UnifiedBlurUtils.blurDragLayer(0.2F);
                // 启动弹性动画
                UnifiedBlurAnimationHelper.startUnlockBlurSpringAnim(0.2F, 0.0F);
            }
        });
    }

    /**
     * One animator for a group of items at the same distance. Its progress runs 0 to 1 and drives
     * the scale and alpha of every view in the group. The duration and start delay are taken from
     * the group's first item.
     */
    private ValueAnimator getUnlockAnimator(List<AnimationItem> animationItems) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        valueAnimator.addListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        for (AnimationItem animationItem : animationItems) {
                            if (animationItem != null && animationItem.mTargetView != null) {
                                // At the start each view is made visible but fully transparent.
                                // The pivot is placed at the global pivot, relative to the view,
                                // so scaling pulls every view toward the same screen point. For
                                // the pivot [540, 960], a view at (100, 300) gets pivot (440,
                                // 660).
                                animationItem.mTargetView.setVisibility(View.VISIBLE);
                                animationItem.setAlphaOfAnimationItem(0.0F);
                                // 设置轴心点
                                animationItem.mTargetView.setPivotX(sUnlockPivot[0]
                                        - animationItem.targetViewCoorOnScreen[0]);
                                animationItem.mTargetView.setPivotY(sUnlockPivot[1]
                                        - animationItem.targetViewCoorOnScreen[1]);
                                // Views at or below the hotseat top then take their pivot y from
                                // 1.5 times the global pivot height instead.
                                animationItem.setPivotOfHotSeatItem();
                            }
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Both end and cancel restore the views. resetViewTransforms clears its
                        // view reference, so a second call after cancel does nothing.
                        resetViews(animationItems);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        resetViews(animationItems);
                    }
                });
        AnimationItem animationItem0 = animationItems.get(0);
        // getInterpolator must be called before duration is read below, because it is what sets
        // the item's duration from the spring.
        TimeInterpolator interpolator = animationItem0.getInterpolator();
        valueAnimator.addUpdateListener(
                animation -> {
                    float fraction = animation.getAnimatedFraction();
                    // 根据插值计算缩放值
                    float scaleFactor = interpolator.getInterpolation(fraction);
                    // 根据动画进度计算 alpha 值（200ms 内完成渐显）
                    float alpha = ALPHA_INTERPOLATOR.getInterpolation(fraction * animationItem0.duration / 200.0F);
                    // Tiny positive alphas are pushed down to 0.01. For example 0.03 becomes 0.01,
                    // while 0 stays 0 and values from 0.05 up are kept.
                    if (alpha > 0.0F && alpha < 0.05F) {
                        alpha = 0.01F;
                    }
                    for (AnimationItem animationItem : animationItems) {
                        unlockAnimItemUpdate(scaleFactor, alpha, animationItem);
                    }
                });
        valueAnimator.setDuration(animationItem0.duration);
        // The delay grows with the first item's distance; all items in a group share that
        // distance.
        valueAnimator.setStartDelay(animationItem0.getStartDelay());
        return valueAnimator;
    }

    private void unlockAnimItemUpdate(float scaleFactor, float alpha, AnimationItem animationItem) {
        if (animationItem == null || animationItem.mTargetView == null) {
            return;
        }
        View target = animationItem.mTargetView;
        // This works out to 0.7 + 0.3 × scaleFactor, so a factor of 0 gives 0.7 and a factor of 1
        // gives 1.0. Above 1, where the spring overshoots, the factor itself is used as the scale.
        float finalScale = 0.7F - scaleFactor * -0.3F;
        // 当scale大于1时，直接使用scaleFactor缩放
        boolean isAddScale = Float.compare(scaleFactor, 1.0F) > 0;
        if (isAddScale) {
            target.setScaleX(scaleFactor);
            target.setScaleY(scaleFactor);
        } else {
            target.setScaleX(finalScale);
            target.setScaleY(finalScale);
        }
        // 更新透明度
        animationItem.setAlphaOfAnimationItem(alpha);
        // 如果发现是CellLayout,则设置生产力模糊背景渐变效果
        if (animationItem.mTargetView instanceof CellLayout && !mIsProductivityBlurEnabled
                && Float.compare(alpha, 0.99F) >= 0) {
            setProductivityBlurEnable(true);
            if (!ProductivityBackgroundUtilities.isUseSystemBlur() && Settings.isPadProductivityDockEnable()
                    && Settings.isProductivityBlurEnable()) {
                ProductivityBackgroundUtilities.refreshDockViewBackground();
            }
        }
    }

    private static void resetViews(List<AnimationItem> animationItems) {
        for (final AnimationItem animationItem : animationItems) {
            if (animationItem != null) {
                animationItem.resetViewTransforms();
            }
        }
    }

    /**
     * Cancelling the fold animation and switching the dock blur off happen at start. On end or
     * cancel the launcher views are restored, and the static map is cleared so the next unlock
     * starts with no stale items.
     */
    private void addUnlockAnimationListener(AnimatorSet set) {
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                Logger.info(TAG, "unlock animation start");
                // 取消fold动画
                cancelFoldAnima();
                // 隐藏时取消生产力效果
                setProductivityBlurEnable(false);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                super.onAnimationCancel(animator);
                Logger.info(TAG, "unlock animation cancel");
                resetLauncher();
                animationItemMap.clear();
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                Logger.info(TAG, "unlock animation end");
                resetLauncher();
                animationItemMap.clear();
            }
        });
    }

    private void cancelFoldAnima() {
        BaseFoldAnim baseFoldAnim = FoldAnimationManager.getInstance().getBaseFoldAnim();
        if (baseFoldAnim == null) {
            return;
        }
        AnimatorSet foldAnimators = baseFoldAnim.getFoldAnimSet();
        if (foldAnimators != null && foldAnimators.isRunning()) {
            foldAnimators.cancel();
        }
    }

    /**
     * Skipped while in the overview state; that case is not handled here. It also returns early,
     * leaving the workspace, drag layer and hotseat as they are, when the all-apps view is visible
     * with nonzero alpha or a workspace folder is open.
     */
    private void resetLauncher() {
        // 概览动画的动画管理器中会有resetLauncher的处理，所以解锁里面不处理
        if (mLauncher != null && !RecentsAnimUtils.isOverviewState()) {
            if (mLauncher instanceof DrawerLauncher) {
                Launcher launcher = mLauncher;
                View allAppsContainerView = ((DrawerLauncher) launcher).getAppsView();
                if (allAppsContainerView != null && allAppsContainerView.getVisibility() == View.VISIBLE
                        && allAppsContainerView.getAlpha() != 0.0F) {
                    // 全部应用可见，不重置桌面显示
                    Logger.info(TAG, "resetLauncher, unlock animation end reset return for AllAppsContainerView");
                    return;
                }
            }
            Workspace workspace = mLauncher.getWorkspace();
            if (workspace != null) {
                if (workspace.getOpenFolder() != null) {
                    Logger.info(TAG, "resetLauncher, unlock animation end reset return for openFolder");
                    return;
                }
                Logger.info(TAG, "unlock animation end reset workspace");
                workspace.setAlpha(1.0F);
                workspace.setVisibility(View.VISIBLE);
                // Every workspace page is made opaque and visible, not only the pages that were
                // animated.
                for (int i = 0; i < workspace.getChildCount(); i++) {
                    View child = workspace.getChildAt(i);
                    child.setAlpha(1.0F);
                    child.setVisibility(View.VISIBLE);
                }
            }
            View dragLayer = mLauncher.getDragLayer();
            if (dragLayer != null) {
                Logger.info(TAG, "unlock animation end reset dragLayer");
                dragLayer.setAlpha(1.0F);
                dragLayer.setVisibility(View.VISIBLE);
            }
            resetHotseat();
        }
    }

    /**
     * Called only after resetLauncher has checked mLauncher. In edit mode the hotseat is left as
     * it is; otherwise it and its layouts are made visible and opaque, and the dock blur is turned
     * back on.
     */
    private void resetHotseat() {
        if (mLauncher.isInEditMode()) {
            Logger.info(TAG, "unlock animation end no need reset hotseat");
        } else {
            Hotseat hotseat = mLauncher.getHotseat();
            if (hotseat != null) {
                Logger.info(TAG, "unlock animation end reset hotseat");
                hotseat.setAlpha(1.0F);
                hotseat.setVisibility(View.VISIBLE);
                setProductivityBlurEnable(true);
                View hotSeatChild = hotseat.getLayout();
                if (hotSeatChild != null) {
                    hotSeatChild.setAlpha(1.0F);
                    hotSeatChild.setVisibility(View.VISIBLE);
                }
                View recentChild = hotseat.getRecentLayout();
                if (Settings.isProductivityDockEnable() && recentChild != null) {
                    recentChild.setAlpha(1.0F);
                    recentChild.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Has effect only for a PadHotseatImpl dock with productivity blur enabled in settings.
     * Otherwise neither the blur nor mIsProductivityBlurEnabled changes.
     */
    private void setProductivityBlurEnable(boolean isEnabled) {
        Hotseat hotseat = mLauncher == null ? null : mLauncher.getHotseat();
        if (hotseat != null && (hotseat.getHotseatImpl() instanceof PadHotseatImpl)
                && Settings.isProductivityBlurEnable()) {
            PadHotseatImpl hotseatImpl = (PadHotseatImpl) hotseat.getHotseatImpl();
            hotseatImpl.setBlurEnabled(isEnabled);
            mIsProductivityBlurEnabled = isEnabled;
        }
    }

    /**
     * The dock implementation supplies its own list of views to animate for this set. Each view
     * goes into the distance map like any icon.
     */
    private void addHotseatViewAnimation(AnimatorSet set) {
        // 不开启生产力不需要处理
        if (!Settings.isProductivityDockEnable() || mLauncher == null || mLauncher.getHotseat() == null
                || mLauncher.getHotseat().getHotseatImpl() == null) {
            return;
        }
        for (View view : mLauncher.getHotseat().getHotseatImpl().getHotseatViewListForUnlockAnim(set)) {
            new AnimationItem(view).addAnimationItemToMap();
        }
    }

    /**
     * Reports that the unlock animation is unavailable when the launcher is gone, the Hiboard or
     * the apps view is showing, or split mode is on.
     */
    @Override
    public boolean isEnable() {
        if (mLauncher == null) {
            return false;
        }
        return !mLauncher.isHiboardShowing() && !mLauncher.isAppsViewVisible() && !LayoutUtil.isSplitMode();
    }

    /**
     * x is always the view's own pivot x. For an icon view, y is the top padding plus the vertical
     * centre of the icon bounds, so padding 20 and a centre at 60 give 80. For a folder icon, y
     * comes from its preview background's top padding and pivot. Any other view keeps its pivot y.
     */
    private static int[] getPivot(View target) {
        int[] pivots = new int[]{Math.round(target.getPivotX()), Math.round(target.getPivotY())};
        if (target instanceof BubbleTextView) {
            Drawable icon = ((BubbleTextView) target).getIcon();
            if (icon != null) {
                pivots[1] = target.getPaddingTop() + icon.getBounds().centerY();
            }
        } else if (target instanceof FolderIcon) {
            View previewBg = ((FolderIcon) target).getPreviewBackground();
            if (previewBg != null) {
                pivots[1] = previewBg.getPaddingTop() + Math.round(previewBg.getPivotY());
            }
        } else {
            pivots[1] = Math.round(target.getPivotY());
        }
        return pivots;
    }

    /**
     * Returns the pixel distance from the point to the global pivot, divided by half the screen
     * diagonal. A point 300 px right of and 400 px below the pivot is 500 px away, which gives
     * about 0.38 for a diagonal of 2633.
     */
    private static float calculateDistanceCoefficient(int[] centerXY) {
        int deltaX = centerXY[0] - sUnlockPivot[0];
        int deltaY = centerXY[1] - sUnlockPivot[1];
        // 根据勾股定理计算距离,并除以屏幕对角线长度的一半
        float sqrSum = DataProcessUtil.squaredHypot(deltaX, deltaY);
        return (float) Math.sqrt(sqrSum) / sHalfScreenDiagonalDistance;
    }

    /**
     * Plain distance between two points, returned as 0 when either point is null. For points 3 and
     * 4 px apart on each axis it returns 5.
     */
    private static float calculateTwoPointDistance(Point point1, Point point2) {
        if (point1 == null || point2 == null) {
            return 0.0F;
        }
        float sqrSum = DataProcessUtil.squaredHypot(point1.x - point2.x, point1.y - point2.y);
        return (float) Math.sqrt(sqrSum);
    }

    public static boolean isSupport() {
        return IS_SUPPORT;
    }

    /**
     * 返回生产力模糊是否开启
     *
     * @return boolean
     */
    public boolean isProductivityBlurEnabled() {
        return mIsProductivityBlurEnabled;
    }

    /**
     * One animated view. It stores the view's screen position, and its pivot point's screen
     * position, both taken when the item is created. It also stores the distance that decides its
     * group and start delay.
     */
    private static class AnimationItem {
        private final boolean mShouldCheckOpenedFolder;
        private final float mDistanceCoefficientOld;
        private final float mDistanceCoefficient;
        /**
         * Stays 0 until getInterpolator is called, which sets it from the spring's computed
         * length.
         */
        private int duration;
        private int[] mSelfPivotOnScreen = new int[2];
        private int[] targetViewCoorOnScreen = new int[2];
        private View mTargetView;

        AnimationItem(View targetView) {
            this(targetView, false);
        }

        AnimationItem(View targetView, boolean shouldCheckOpenedFolder) {
            mTargetView = targetView;
            mShouldCheckOpenedFolder = shouldCheckOpenedFolder;
            // Needs a non-null view: the pivot lookup and the screen-position reads both call into
            // it.
            int[] pivot = getPivot(targetView);
            // 图标在屏幕上的位置
            mTargetView.getLocationOnScreen(targetViewCoorOnScreen);
            // 轴点在屏幕上的位置
            mTargetView.getLocationOnScreen(mSelfPivotOnScreen);
            mSelfPivotOnScreen[0] = mSelfPivotOnScreen[0] + pivot[0];
            mSelfPivotOnScreen[1] = mSelfPivotOnScreen[1] + pivot[1];
            // 先保留原来的计算
            mDistanceCoefficientOld = calculateDistanceCoefficient(this.mSelfPivotOnScreen);

            // This distance to the pivot is the map key. Only items whose float distances are
            // exactly equal share an animator.
            mDistanceCoefficient = calculateTwoPointDistance(
                    new Point(mSelfPivotOnScreen[0], mSelfPivotOnScreen[1]), SCREEN_TOP_CENTER_POINT);
        }

        private TimeInterpolator getInterpolator() {
            // The spring computes its own duration, so the animation length depends on these
            // spring parameters rather than on a fixed time.
            PhysicalInterpolatorBase interpolator = new SpringInterpolator(280.0F, 28.0F, 1.0F);
            duration = (int) interpolator.getDuration();
            return interpolator;
        }

        private long getStartDelay() {
            // Scales the item's distance into a fraction ki between the nearest and farthest
            // reference distances.
            double ki = (mDistanceCoefficient - NormalUnlockAnimationManager.sNearestDistance)
                    / NormalUnlockAnimationManager.sFarthestDistance;
            // The delay follows the curve 160 × (1.8ki − 0.8ki²), clamped to 0..160 ms. For ki =
            // 0.5 that is 160 × (0.9 − 0.2) = 112 ms.
            float delay = AnimationUtil.boundToRange((float) ((1.8 * ki - 0.8 * ki * ki) * 160.0), 0.0F, 160.0F);
            // Delays under 5 ms become 0. ki = 0.01 gives about 2.9 ms, so 0; ki = 0.02 gives
            // about 5.7 ms, rounded to 6.
            return Math.round(Float.compare(delay, 5.0F) >= 0 ? delay : 0.0F);
        }

        // CellLayout 只改变背景透明度，其他视图改变自身透明度
        private void setAlphaOfAnimationItem(float alpha) {
            if (mTargetView instanceof CellLayout) {
                if (mTargetView.getBackground() != null) {
                    mTargetView.getBackground().setAlpha((int) (alpha * 255.0F));
                }
            } else {
                mTargetView.setAlpha(alpha);
            }
        }

        private void setPivotOfHotSeatItem() {
            // Reads the hotseat through the static launcher accessor rather than the manager's
            // field, because this nested class is static.
            Hotseat hotseat = Launcher.getLauncher().getHotseat();
            if (hotseat != null && hotseat.getLayout() != null) {
                // hotSeat上面的图标重置pivot
                if (targetViewCoorOnScreen[1] >= hotseat.getTop()) {
                    // The pivot y is set 1.5 times the global pivot height below the screen top,
                    // relative to the view. With a pivot y of 960 and a view at y 2200, it is 1440
                    // − 2200 = −760.
                    mTargetView.setPivotY((int) (sUnlockPivot[1] * 1.5) - targetViewCoorOnScreen[1]);
                }
            }
        }

        /**
         * Items go into the static map, so this must happen during playAnimation, before the
         * animators are built and before the map is cleared at the end.
         */
        private void addAnimationItemToMap() {
            if (animationItemMap.containsKey(mDistanceCoefficient)) {
                animationItemMap.get(mDistanceCoefficient).add(this);
            } else {
                List<AnimationItem> list = new ArrayList<>(8);
                list.add(this);
                animationItemMap.put(mDistanceCoefficient, list);
            }
        }

        private void resetViewTransforms() {
            if (mTargetView != null) {
                mTargetView.setScaleX(1.0F);
                mTargetView.setScaleY(1.0F);
                mTargetView.setTranslationX(0.0F);
                mTargetView.setTranslationY(0.0F);
                setAlphaOfAnimationItem(1.0F);
                mTargetView.resetPivot();
                if (mShouldCheckOpenedFolder && hasOpenedFolder()) {
                    Logger.info(TAG, "resetView: has opened folder. Not reset visibility for " + mTargetView);
                } else {
                    mTargetView.setVisibility(View.VISIBLE);
                }
                // The reference is dropped so a second reset does nothing and the item no longer
                // holds the view once the map is cleared.
                mTargetView = null;
            }
        }

        /**
         * True only when the launcher, its workspace and an open folder all exist and that
         * folder's state equals 2. Any missing link gives false.
         */
        private boolean hasOpenedFolder() {
            Launcher launcher = Launcher.getLauncher();
            return Optional.ofNullable(launcher).map(Launcher::getWorkspace).map(Workspace::getOpenFolder)
                    .map(Folder::getFolderState).map(folderState -> folderState == 2).orElse(false);
        }
    }
}
