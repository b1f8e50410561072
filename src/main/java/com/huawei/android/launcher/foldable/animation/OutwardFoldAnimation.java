/*
 * Handles a display width change on an outward-folding device: it builds one animation helper per
 * child of the current workspace page and of the hotseat, plus one for the quick navigation bar,
 * and plays them together with an optional wallpaper slide. prepareFirstFrameForWallpaper decides
 * whether the static wallpaper moves and sets its start rect. createFoldAnimation cancels earlier
 * helpers, builds the new set and rescales their delay rates. playFoldAnimation then starts the
 * wallpaper and each helper, unless the launcher is in edit mode, stopped or in overview. Each
 * helper registers this object as its RemoveCallBack and is dropped from the list through
 * remove().
 */
package com.huawei.android.launcher.foldable.animation;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.QuickNavigationView;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 外折动画客户端
 */
public class OutwardFoldAnimation extends BaseFoldAnim implements RemoveCallBack {
    private static final String TAG = "OutwardFoldAnimation";

    /**
     * Total move time passed to the base wallpaper animation at play time.
     */
    private static final int WALLPAPER_ANIMATION_TIME = 500;

    /**
     * Duration passed to HwWallpaperAnimation when the wallpaper move is prepared.
     */
    private static final int FOLD_ANIMATION_TIME = 2000;

    /**
     * Copy-on-write list, so each loop over it works on a snapshot and is not disturbed by
     * remove() calls from helpers or by the clear in createFoldAnimation.
     */
    protected List<BasicAnimationHelper> mAnimatorList = new CopyOnWriteArrayList<>();

    /**
     * Set by prepareFirstFrameForWallpaper and cleared by doWallpaperAnim, so one preparation
     * yields at most one wallpaper move.
     */
    private boolean isWallpaperAnimation;

    /** The display width before the fold; mDisplayWidth holds the width after it. */
    protected int mOldDisPlayWidth;

    /** The hotseat's last icon (or its empty layout), whose move stands in for views with no start. */
    protected View mRightMostHotSeatIcon;

    @Override
    public boolean isNeedClipWallpaper() {
        // Always asks for the wallpaper to be clipped.
        return true;
    }

    /**
     * 获取动画执行第一帧时壁纸的绘制参数
     *
     * @param oldDisplayWidth 屏幕变化前的宽度
     */
    @Override
    public void prepareFirstFrameForWallpaper(int oldDisplayWidth) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Screen width after the change; an unchanged width means there is nothing to animate, and
        // the wallpaper flag is left as it was.
        Point size = LayoutUtil.getScreenSize(launcher, false, false, false);
        int widthPixels = size.x;
        // 添加内层屏幕的静态壁纸平移动画
        if (oldDisplayWidth == widthPixels) {
            return;
        }
        isWallpaperAnimation = needDoStaticWallpaperAnimation(oldDisplayWidth, widthPixels);
        if (isWallpaperAnimation) {
            calcWallpaperMoveDeltaWidth(oldDisplayWidth, widthPixels, size);
        }
    }

    /**
     * 外折展开模式动画
     *
     * @param oldDisplayWidth 屏幕变化前的宽度
     */
    @Override
    public void createFoldAnimation(int oldDisplayWidth) {
        Launcher launcher = Launcher.getLauncher();
        // A zero old width means there is no earlier layout to animate from.
        if (oldDisplayWidth == 0 || launcher == null) {
            return;
        }
        int widthPixels = LayoutUtil.getScreenSize(launcher, false, false, false).x;
        if (oldDisplayWidth == widthPixels) {
            return;
        }
        mOldDisPlayWidth = oldDisplayWidth;
        mDisplayWidth = widthPixels;
        mIsFullDisplayMode = FoldDeviceManager.isFullDisplayModeSafe();
        // Helpers from an earlier call are cancelled and dropped first, so a repeated fold does
        // not leave two sets running.
        if (!mAnimatorList.isEmpty()) {
            for (BasicAnimationHelper animator : mAnimatorList) {
                animator.cancelAnimation();
            }
            mAnimatorList.clear();
        }
        // Creation order sets list order; updateDelayRate must run after all three, because it
        // normalizes across the whole list.
        createWorkSpaceAnimation(launcher, oldDisplayWidth, widthPixels);
        createHotSeatAnimation(launcher, oldDisplayWidth, widthPixels);
        createNavigationAnimation(launcher, oldDisplayWidth, widthPixels);
        updateDelayRate();
    }

    /**
     * 直接执行动画
     */
    @Override
    public void playFoldAnimation(List<Runnable> runnables) {
        // Edit mode, a stopped launcher or overview skips everything, the wallpaper move included.
        if (!isNeedFoldAnim()) {
            Logger.warn(TAG, "playFoldAnimation -> do not execute fold anim");
            return;
        }
        // The wallpaper move starts before any icon or widget helper.
        doWallpaperAnim(WALLPAPER_ANIMATION_TIME);
        for (BasicAnimationHelper animator : mAnimatorList) {
            animator.startAnimation();
        }
    }

    /**
     * 壁纸动画
     *
     * @param totalMoveTime 壁纸平移的总时间
     */
    @Override
    public void doWallpaperAnim(int totalMoveTime) {
        if (!isWallpaperAnimation) {
            return;
        }
        // The flag is cleared first, so a second call does nothing; the target left is then reset
        // to 0, so the wallpaper slides from the offset set in calcWallpaperMoveDeltaWidth back to
        // 0, with offset compensation off.
        isWallpaperAnimation = false;
        mWallpaperAnimTo.left = 0;
        isWallpaperOffsetCompensate = false;
        super.doWallpaperAnim(totalMoveTime);
    }

    protected void createWorkSpaceAnimation(Launcher launcher, int oldDisplayWidth, int widthPixels) {
        Workspace workSpace = launcher.getWorkspace();
        if (workSpace == null) {
            return;
        }
        // Only the page on screen is animated; other pages get no helpers.
        CellLayout cellLayout = workSpace.getScreenByIndex(workSpace.getCurrentPage());
        if (cellLayout == null) {
            return;
        }
        addAnimatorList(
                cellLayout.getShortcutsAndWidgets(), oldDisplayWidth, widthPixels);
    }

    protected void createHotSeatAnimation(Launcher launcher, int oldDisplayWidth, int widthPixels) {
        Hotseat hotSeat = launcher.getHotseat();
        if (hotSeat == null || hotSeat.getLayout() == null) {
            return;
        }
        addAnimatorList(hotSeat.getLayout().getShortcutsAndWidgets(),
                oldDisplayWidth, widthPixels);
    }

    protected void createNavigationAnimation(Launcher launcher, int oldDisplayWidth,
                                           int widthPixels) {
        QuickNavigationView navigationBar = launcher.getQuickNaviView();
        if (navigationBar == null) {
            return;
        }
        // The navigation bar always gets the plain base helper.
        BasicAnimationHelper animationHelper =
                new BasicAnimationHelper(navigationBar, oldDisplayWidth, widthPixels);
        animationHelper.createAnimation();
        animationHelper.register(this);
        mAnimatorList.add(animationHelper);
    }

    private void updateDelayRate() {
        // The minimum starts at 1 and the maximum at 0, and both then track the extremes of the
        // helpers' delay rates.
        float minDelayRate = 1.0f;
        float maxDelayRate = 0.0f;
        for (BasicAnimationHelper animator : mAnimatorList) {
            if (animator.mDelayRate < minDelayRate) {
                minDelayRate = animator.mDelayRate;
            }
            if (animator.mDelayRate > maxDelayRate) {
                maxDelayRate = animator.mDelayRate;
            }
        }
        for (BasicAnimationHelper animator : mAnimatorList) {
            // Equal extremes, as with a single helper or identical rates, give every helper zero
            // delay and avoid a division by zero.
            if (Float.compare(minDelayRate, maxDelayRate) == 0) {
                animator.updateInterpolator(0);
                continue;
            }
            // Rescales so the smallest rate maps to 0 and the largest keeps its value. Example:
            // rates 0.2, 0.5 and 0.8 with factor 0.8 / 0.6 become 0, 0.4 and 0.8.
            float delayRate = animator.mDelayRate - minDelayRate;
            delayRate = delayRate * (maxDelayRate / (maxDelayRate - minDelayRate));
            animator.updateInterpolator(delayRate);
        }
    }

    /**
     * 添加对应WorkSpace上以个HotseatView滚动Item的动画播放列表
     *
     * @param container 一屏Workspace或者一屏HotseatView中的容器
     */
    protected void addAnimatorList(ViewGroup container, int oldDisplayWidth, int widthPixels) {
        if (container == null) {
            return;
        }
        // One helper per child; the first matching type wins, and any unmatched child gets the
        // base helper.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);

            BasicAnimationHelper animationHelper;
            if (child instanceof LauncherAppWidgetHostView) {
                animationHelper = new LauncherWidgetAnimationHelper(child, oldDisplayWidth,
                        widthPixels);
            } else if (child instanceof AbilityFormHostView
                    || child instanceof AbilityFormStackGroup
                    || child instanceof FormCombinationGroupView) {
                animationHelper = new CardAbilityAnimationHelper(child, oldDisplayWidth,
                        widthPixels);
            } else if (child instanceof CardFolder) {
                animationHelper = new CardFolderAnimationHelper(child, oldDisplayWidth,
                        widthPixels);
            } else if (child instanceof BubbleTextView) {
                animationHelper = new IconAnimationHelper(child, oldDisplayWidth,
                        widthPixels);
            } else if (child instanceof FolderIcon) {
                animationHelper = new FolderIconAnimationHelper(child, oldDisplayWidth,
                        widthPixels);
            } else {
                animationHelper = new BasicAnimationHelper(child, oldDisplayWidth,
                        widthPixels);
            }
            // Each helper builds its animation at once, then registers this object so it can later
            // take itself out of the list through remove().
            animationHelper.createAnimation();
            animationHelper.register(this);
            mAnimatorList.add(animationHelper);
        }
    }

    /**
     * 计算壁纸的Move动画的宽度差值和对应的总时间片
     *
     * @param oldDisplayWidth 屏幕变化前的宽度
     * @param dispWidth       屏幕变化后的宽度
     */
    private void calcWallpaperMoveDeltaWidth(int oldDisplayWidth, int dispWidth, Point size) {
        // The wallpaper starts offset by half the width change, and from and to match until
        // doWallpaperAnim resets the target. Example: going from 2200 px to 1100 px gives a left
        // of -550.
        mWallpaperAnimFrom.set((dispWidth - oldDisplayWidth) / 2.0f, 0, size.x, size.y);
        mWallpaperAnimTo.set(mWallpaperAnimFrom);
        isWallpaperOffsetCompensate = true;
        HwWallpaperAnimation
                .startWallpaperAnimation("move", FOLD_ANIMATION_TIME);
    }

    /**
     * 获取是否需要壁纸Move动画
     *
     * @param oldDisplayWidth 屏幕变化前的宽度
     * @param dispWidth       屏幕变化后的宽度
     * @return true代表需要壁纸Move动画，false代表不需要壁纸Move动画
     */
    protected boolean needDoStaticWallpaperAnimation(int oldDisplayWidth, int dispWidth) {
        // Only a fixed, non-live wallpaper with an available wallpaper manager qualifies.
        if (!WallpaperUtil.isFixedWallpaper()) {
            return false;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        if (launcher.getLauncherWallpaperManager() == null) {
            return false;
        }

        if (WallpaperUtil.isLiveWallpaper()) {
            return false;
        }
        int wallpaperWidth = launcher.getLauncherWallpaperManager().getWallpaperWidth();
        // Shrinking is refused when the wallpaper is narrower than the old width. Example: 2200 to
        // 1100 with an 1800 px wallpaper returns false, while a 2400 px wallpaper returns true;
        // widening passes this check.
        if (dispWidth < oldDisplayWidth && wallpaperWidth < oldDisplayWidth) {
            Logger.info(TAG, "wallpaperWidth = " + wallpaperWidth + " DispWidth = " + dispWidth
                    + " oldDisplayWidth =" + oldDisplayWidth);
            return false;
        }
        return true;
    }

    @Override
    public void remove(BasicAnimationHelper animationHelper) {
        // Called by helpers through RemoveCallBack; the copy-on-write list allows this even while
        // another loop is iterating it.
        if (mAnimatorList != null) {
            mAnimatorList.remove(animationHelper);
        }
    }

    /**
     * 是否需要执行外折动画
     *
     * @return 可以执行外折动画，返回true；否则，返回false
     */
    public boolean isNeedFoldAnim() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        if (launcher.isInEditMode()) {
            Logger.warn(TAG, "isNeedFoldAnim isInEditMode, return false");
            return false;
        }
        if (launcher.isStoped()) {
            Logger.warn(TAG, "isNeedFoldAnim isStoped, return false");
            return false;
        }
        if (RecentsAnimUtils.isOverviewState()) {
            Logger.warn(TAG, "isNeedFoldAnim isOverview state, return false");
            return false;
        }
        return true;
    }
}
