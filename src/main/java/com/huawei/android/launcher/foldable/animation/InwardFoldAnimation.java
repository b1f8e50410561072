/*
 * Builds and plays the launcher's fold animation that runs when the display width changes:
 * workspace icons, hotseat, the quick-navigation button and the drag layer slide or fade into
 * their new places. prepareFirstFrameForWallpaper records the new width, display mode and
 * duration. createFoldAnimation then rebuilds mFoldAnimSet and defers building the view animators
 * to the drag layer's next pre-draw. playFoldAnimation either starts that set or, when it cannot
 * play, resets the views and runs the end runners at once. The drag layer stays hidden from set-up
 * until the set starts, and releaseData clears the translations and visibility changes when the
 * set ends or is skipped.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;

import java.util.List;

/**
 * mAnimCurWorkspacePageIndex is the only mutable field of its own; width, display mode, duration
 * and the animator set are inherited fields shared with BaseFoldAnim's helpers.
 */
public class InwardFoldAnimation extends BaseFoldAnim {
    private static final String TAG = "InwardFoldAnimation";

    /**
     * Static, so one interpolator instance is shared by all instances; only the quick-navigation
     * slide uses it.
     */
    private final static HwSpringInterpolator TRANS_INTERPOLATOR = new HwSpringInterpolator(1.9f, 1.5f);

    // 动画默认在当前workspace上执行
    private int mAnimCurWorkspacePageIndex = -1;

    /**
     * Does nothing when the launcher is gone or the width is unchanged, so mDisplayWidth keeps its
     * previous value in that case; otherwise it stores the new width and mode and fixes the
     * duration at 720 ms, which createNavigationAnim later applies.
     */
    @Override
    public void prepareFirstFrameForWallpaper(int oldDisplayWidth) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        // Uses the same screen-size query, with all three flags off, as createFoldAnimation and
        // isNeedExecuteEndRunnerDelay, so their width comparisons agree.
        int displayWidth = LayoutUtil.getScreenSize(launcher, false, false, false).x;
        if (oldDisplayWidth == displayWidth) {
            return;
        }

        // 记录屏幕宽度
        mDisplayWidth = displayWidth;

        // 判断是否为全面屏
        mIsFullDisplayMode = FoldDeviceManager.isFullDisplayModeSafe();

        mFoldAnimDuration = 720;
        Logger.info(TAG, "mDisplayWidth:" + mDisplayWidth + " mIsFullDisplayMode:" + mIsFullDisplayMode);
    }

    /**
     * Ending a running set first lets its end listener reset the views and null mFoldAnimSet
     * before a new set replaces it; an unchanged width then builds nothing.
     */
    @Override
    public void createFoldAnimation(int oldDisplayWidth) {
        if (mFoldAnimSet != null && mFoldAnimSet.isRunning()) {
            mFoldAnimSet.end();
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        Point displaySize = LayoutUtil.getScreenSize(launcher, false, false, false);
        if (oldDisplayWidth == displaySize.x) {
            Logger.warn(TAG, "display width no change:" + displaySize);
            return;
        }

        // 初始化mFoldAnimSet
        mFoldAnimSet = createAnimSet();

        // 构建workspace上的动画
        buildCurPageAnim(launcher, oldDisplayWidth);
    }

    /**
     * Protected so a subclass can supply another set; this one is registered with AnimationManager
     * under the "fold_animation" name with an END interrupt type.
     */
    protected AnimatorSet createAnimSet() {
        return AnimationManager.createInterruptAnimSet("fold_animation", 4624, AnimationManager.InterruptType.END);
    }

    /**
     * The label follows the display mode recorded in prepareFirstFrameForWallpaper and is read
     * when the set starts.
     */
    protected String getAnimTraceTag() {
        return mIsFullDisplayMode ? "inWordFolderAnim" : "outWordFolderAnim";
    }

    /**
     * The view animators are not built here but on the next pre-draw, which comes after layout and
     * before the frame is drawn; the set's listeners, by contrast, are attached at once.
     */
    private void buildCurPageAnim(final Launcher launcher, final int oldDisplayWidth) {
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        Logger.info(TAG, "buildCurPageAnim oldDisplayWidth " + oldDisplayWidth);

        // 提前设置隐藏
        dragLayer.setVisibility(View.INVISIBLE);

        final ViewTreeObserver observer = dragLayer.getViewTreeObserver();
        // One-shot listener: on its first call it removes itself from the observer current at that
        // moment, checking isAlive because the observer captured above may no longer be alive.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver currentObserver = dragLayer.getViewTreeObserver();
                if (currentObserver.isAlive()) {
                    currentObserver.removeOnPreDrawListener(this);
                }

                // 重置上次折叠动画对View的修改
                releaseData();

                // mDisplayWidth is the width stored by prepareFirstFrameForWallpaper; if it did
                // not change, the set stays empty. Returning true lets the frame draw either way.
                if (oldDisplayWidth == mDisplayWidth) {
                    Logger.warn(TAG, "oldDisplayWidth is same as mDisplayWidth, return." + oldDisplayWidth);
                    return true;
                }

                // 在画面真正显示之前更新界面位置及设置动画
                dragLayer.setVisibility(View.INVISIBLE);
                // Translation is cleared so the child animators start from the drag layer's
                // untranslated position.
                dragLayer.setTranslationX(0);
                dragLayer.setTranslationY(0);

                // 创建workspace上的动画
                createWorkspaceTransAnim(launcher);

                // 创建Hotseat上的动画
                createHotSeatTransAnim(launcher, oldDisplayWidth);
                createHotSeatIconAlphaAnim(launcher);

                // 创建Navigation的动画
                createNavigationAnim(launcher);

                // 增加dragLayer透明度动画
                createDragLayerAlphaAnim(launcher);
                return true;
            }
        });

        // Added before the listener in playFoldAnimation, this one keeps the drag layer hidden
        // until the first animated frame and nulls mFoldAnimSet afterwards, so createFoldAnimation
        // must run before playFoldAnimation.
        mFoldAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                launcher.setInwardFoldAnimating(false);

                // 清除动画对象
                mFoldAnimSet = null;

                // 重置修改过的View
                releaseData();
                AnimationFrameUtils.setJankSceneEnd(mIsFullDisplayMode ? 110 : 111);
                Logger.info(TAG, "mFoldAnimSet end.");
                PerfTestUtils.endTraceForBeta();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                PerfTestUtils.beginTraceForBeta(getAnimTraceTag());
                Logger.info(TAG, "mFoldAnimSet start." + mDisplayWidth);
                AnimationFrameUtils.setJankSceneStart(mIsFullDisplayMode ? 110 : 111);
                // The drag layer is shown only here; if the set never starts, resetDragLayer in
                // releaseData is what makes it visible again.
                dragLayer.setVisibility(View.VISIBLE);
                launcher.setInwardFoldAnimating(true);
            }
        });
    }

    /**
     * Gives each child a column index in a combined grid of totalCount columns: its own cellX plus
     * startIndex, the column offset of this page. Children whose tag is not an ItemInfo get no
     * animator.
     */
    private void addAnimForCellLayout(CellLayout celLayout, int totalCount, int startIndex) {
        if (celLayout == null || celLayout.getShortcutsAndWidgets() == null) {
            return;
        }

        ViewGroup shortcutAndWidgets = celLayout.getShortcutsAndWidgets();
        int childCount = shortcutAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = shortcutAndWidgets.getChildAt(i);
            if (childView == null || !(childView.getTag() instanceof ItemInfo)) {
                continue;
            }

            addChildTransAnim(childView, ((ItemInfo) childView.getTag()).getCellX() + startIndex, totalCount);
        }
    }

    /**
     * Animates the visible page pair, the leftmost visible page and the page from getNearPage, and
     * records the former for processChildLayerType and resetWorkspace. With 4 columns per page and
     * 2 panels, totalCount is 8: items on the first page get indexes 0 to 3 and those on the
     * neighbour 4 to 7.
     */
    private void createWorkspaceTransAnim(Launcher launcher) {
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null || mFoldAnimSet == null) {
            return;
        }

        int curPage = workspace.getCurrentPage();
        int showPage = workspace.getLeftmostVisiblePageForIndex(curPage);
        mAnimCurWorkspacePageIndex = showPage;
        CellLayout curCellLayout = workspace.getScreenByIndex(showPage);
        if (curCellLayout == null) {
            Logger.err(TAG, "fail to get start cell layout");
            return;
        }

        int cellNumX = curCellLayout.getLayoutInfo().getCellNumX();

        // 添加两个CellLayout上的动画
        int totalCount = cellNumX * workspace.getPanelCount();
        addAnimForCellLayout(curCellLayout, totalCount, 0);
        int nearbyPage = workspace.getNearPage(showPage);
        // -1 means there is no neighbouring page, so only the first page gets animators.
        if (nearbyPage != -1) {
            addAnimForCellLayout(workspace.getScreenByIndex(nearbyPage), totalCount, cellNumX);
        }
        Logger.info(TAG, "build workspace anim:" + mAnimCurWorkspacePageIndex);
    }

    /**
     * Slides the quick-navigation button in from the left to translation 0. It starts a full
     * display width off, or 0.4 of it in full display mode: with mDisplayWidth 2200 the start is
     * -2200 or -880. The start offset is applied immediately, so the button is already displaced
     * before the set starts.
     */
    protected void createNavigationAnim(Launcher launcher) {
        ImageView quickNaviView = launcher.getQuickNaviView();
        if (quickNaviView == null || mFoldAnimSet == null) {
            return;
        }

        float startX = -1.0f * mDisplayWidth;

        if (mIsFullDisplayMode) {
            startX = -0.4f * mDisplayWidth;
        }
        quickNaviView.setTranslationX(startX);

        // 构造动画
        Animator quickAnimator = ObjectAnimator.ofFloat(quickNaviView, View.TRANSLATION_X, startX, 0);
        quickAnimator.setDuration(mFoldAnimDuration);
        quickAnimator.setInterpolator(TRANS_INTERPOLATOR);
        mFoldAnimSet.play(quickAnimator);
    }

    /**
     * Fades the drag layer in from transparent over a fixed 200 ms with a linear curve,
     * independent of mFoldAnimDuration.
     */
    private void createDragLayerAlphaAnim(final Launcher launcher) {
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null || mFoldAnimSet == null) {
            return;
        }

        // 构造动画
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(dragLayer, View.ALPHA, 0F, 1F);
        alphaAnim.setDuration(200);
        alphaAnim.setInterpolator(Curves.LINEAR);
        mFoldAnimSet.play(alphaAnim);
    }

    /**
     * Either starts the prepared set and runs animEndRunner from its end callback, or runs
     * animEndRunner at once. When there is no set, or isNeedFoldAnim refuses, releaseData still
     * undoes any set-up createFoldAnimation has done.
     */
    @Override
    public void playFoldAnimation(final List<Runnable> animEndRunner) {
        if (mFoldAnimSet == null || !isNeedFoldAnim()) {
            // 默认mFoldAnimSet是null的场景不做处理
            releaseData();
            executeEndRunner(animEndRunner);
            return;
        }

        // Ending a running set fires the listeners it already has; this call starts nothing
        // new and runs its own end runners directly.
        if (mFoldAnimSet.isRunning()) {
            mFoldAnimSet.end();
            executeEndRunner(animEndRunner);
            return;
        }

        mFoldAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // hashCode() here is the listener's own, so the begin and end notifications share
                // the same key.
                ApsServiceHelper.notifyAnimationBegin("SCREEN_RORATION", hashCode());
                // 重置子容器的layerType
                processChildLayerType();
                PerfTestUtils.beginTraceForBeta("InwardFoldAnim");
                LauncherAnimUtils.setInwardFoldAnimDoing(true);
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                PerfTestUtils.endTraceForBeta();
                ApsServiceHelper.notifyAnimationEnd("SCREEN_RORATION", hashCode());
                LauncherAnimUtils.setInwardFoldAnimDoing(false);
                // End runners run only after the flags and traces are cleared; this listener was
                // added after the one in buildCurPageAnim.
                executeEndRunner(animEndRunner);
            }
        });
        mFoldAnimSet.start();
    }

    /**
     * Runs at set start and sets the icon containers of the recorded page and its neighbour to
     * LAYER_TYPE_NONE; with no recorded page (-1) it does nothing.
     */
    private void processChildLayerType() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }

        if (mAnimCurWorkspacePageIndex == -1) {
            return;
        }

        Workspace ws = launcher.getWorkspace();
        CellLayout curCellLayout = ws.getScreenByIndex(mAnimCurWorkspacePageIndex);
        setContainerLayerType(curCellLayout);

        int nearPage = ws.getNearPage(mAnimCurWorkspacePageIndex);
        CellLayout nearCellLayout = ws.getScreenByIndex(nearPage);
        setContainerLayerType(nearCellLayout);
    }

    /**
     * Calls setLayerType only when the container is not already LAYER_TYPE_NONE.
     */
    private void setContainerLayerType(CellLayout cellLayout) {
        if (cellLayout == null || cellLayout.getShortcutsAndWidgets() == null) {
            return;
        }

        ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
        if (container.getLayerType() != View.LAYER_TYPE_NONE) {
            container.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    /**
     * Called before the animators are built, when the set ends, and when playing is skipped, so
     * each step tolerates missing views and repeated calls. resetWorkspace reads
     * mAnimCurWorkspacePageIndex, so clearing it to -1 must stay last.
     */
    @Override
    public void releaseData() {
        Logger.info(TAG, "releaseData start");

        // hotSeat covers and the properties the animation changed
        super.releaseData();

        // 重置hotSeat
        resetHotSeat();

        // 重置workspace
        resetWorkspace();

        // 重置quickNavigation
        resetQuickNavigation();

        // 重置dragLayer view
        resetDragLayer();

        // 清除动画page数据
        mAnimCurWorkspacePageIndex = -1;
        Logger.info(TAG, "releaseData end");
    }

    /**
     * Shows the drag layer again, so a set that is skipped or never started does not leave the
     * launcher content hidden.
     */
    private void resetDragLayer() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getDragLayer() != null
                && launcher.getDragLayer().getVisibility() != View.VISIBLE) {
            launcher.getDragLayer().setVisibility(View.VISIBLE);
        }
    }

    private void resetQuickNavigation() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getQuickNaviView() == null) {
            return;
        }

        launcher.getQuickNaviView().setTranslationX(0);
    }

    /**
     * Resets an aligned pair of pages instead of calling getNearPage: the index is rounded down to
     * an even number, so index 3 resets pages 2 and 3, and index 2 resets the same pair.
     */
    private void resetWorkspace() {
        Launcher launcher = Launcher.getLauncher();
        if (mAnimCurWorkspacePageIndex == -1 || launcher == null || launcher.getWorkspace() == null) {
            return;
        }

        GridPagedWorkspace workspace = launcher.getWorkspace();
        int nearPage = mAnimCurWorkspacePageIndex / 2 * 2;
        CellLayout curCellLayout = workspace.getScreenByIndex(nearPage);
        resetCellLayout(curCellLayout);

        CellLayout nearLayout = workspace.getScreenByIndex(nearPage + 1);
        resetCellLayout(nearLayout);
        Logger.info(TAG, "resetWorkspace curPage:" + mAnimCurWorkspacePageIndex);
    }

    /**
     * Clears item translation in both the main and the recent hotseat layouts and resets the dock
     * line's translation as well.
     */
    private void resetHotSeat() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getHotseat() == null) {
            return;
        }

        Hotseat hotseat = launcher.getHotseat();
        CellLayout hotSeatLayout = hotseat.getLayout();
        resetCellLayout(hotSeatLayout);

        CellLayout hotRecentLayout = hotseat.getRecentLayout();
        resetCellLayout(hotRecentLayout);

        if (hotseat.getDockLine() != null) {
            hotseat.getDockLine().setTranslationX(0);
        }
    }

    /**
     * Skips layouts with no inner children; otherwise it makes the item container visible and sets
     * each item's horizontal translation to 0.
     */
    private void resetCellLayout(CellLayout cellLayout) {
        if (cellLayout == null || cellLayout.getInnerChildCount() <= 0 || cellLayout.getShortcutsAndWidgets() == null) {
            return;
        }

        ViewGroup hotSeatChild = cellLayout.getShortcutsAndWidgets();
        hotSeatChild.setVisibility(View.VISIBLE);
        int count = hotSeatChild.getChildCount();
        for (int i = 0; i < count; i++) {
            View item = hotSeatChild.getChildAt(i);
            if (item != null) {
                item.setTranslationX(0);
            }
        }
    }


    /**
     * Returns true only when the width really changed and the launcher is not loading the
     * workspace, changing orientation or in edit mode. Any of those, or a missing launcher, gives
     * false.
     */
    @Override
    public boolean isNeedExecuteEndRunnerDelay(int oldDisplayWidth) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }

        int displayWidth = LayoutUtil.getScreenSize(launcher, false, false, false).x;
        if (launcher.isWorkspaceLoading() || oldDisplayWidth == displayWidth || launcher.isOrientationChange()
                || launcher.isInEditMode()) {
            Logger.warn(TAG, "isWorkspaceLoading:" + launcher.isWorkspaceLoading() + " isOrientationChange:"
                    + launcher.isOrientationChange() + " displayWidth:" + displayWidth + " oldDisplayWidth:"
                    + oldDisplayWidth);
            return false;
        }
        return true;
    }

    /**
     * Checked by playFoldAnimation: a missing or stopped launcher, or the recents overview state,
     * means the set is not played and the views are reset instead.
     */
    public boolean isNeedFoldAnim() {
        BaseActivity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }

        if (launcher.isStoped()) {
            Logger.warn(TAG, "isNeedFoldAnim -> is stoped");
            return false;
        }

        if (RecentsAnimUtils.isOverviewState()) {
            Logger.warn(TAG, "isNeedFoldAnim -> is overview state");
            return false;
        }
        return true;
    }
}
