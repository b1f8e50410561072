package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimUtils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * After a display width change, slides the visible workspace pages, hotseat, recents and
 * navigation view in from the left inside one AnimatorSet and fades the drag layer in.
 */
public class InwardFoldAnimation extends BaseFoldAnim {
    private static final String TAG = "InwardFoldAnimation";

    private final static HwSpringInterpolator TRANS_INTERPOLATOR = new HwSpringInterpolator(1.9f, 1.5f);

    protected int mDisplayWidth;

    private boolean mIsFullDisplayMode;

    // 动画默认在当前workspace上执行
    private int mAnimCurWorkspacePageIndex = -1;

    private long mFoldAnimDuration = 720;

    protected InwardAnimParam mHotSeatParam;

    protected InwardAnimParam mHotSeatRecentParam;

    /** The views the properties of which the animation changed, put back to rest by releaseData. */
    private final Map<View, Set<AnimationProperty>> mChangedProperties = new HashMap<>();

    protected static class InwardAnimParam {

        // 参与动画执行的child list
        protected List<View> mAnimChildList = new ArrayList<>(8);

        // 保存cellLayout的第一个child的初始位置
        private PointF mFirstChildInitCenter = new PointF();

        // 保存cellLayout的最后一个child的初始位置
        private PointF mLastChildInitCenter = new PointF();
    }

    @Override
    public void prepareFirstFrameForWallpaper(int oldDisplayWidth) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        int displayWidth = LayoutUtil.getScreenSize(launcher, false, false, false).x;
        if (oldDisplayWidth == displayWidth) {
            return;
        }

        // 记录屏幕宽度
        mDisplayWidth = displayWidth;

        // 判断是否为全面屏
        mIsFullDisplayMode = FoldDeviceManager.isFullDisplayModeSafe();

        // Reset each time, since every animator copies this duration when it is built.
        mFoldAnimDuration = 720;
        Logger.info(TAG, "mDisplayWidth:" + mDisplayWidth + " mIsFullDisplayMode:" + mIsFullDisplayMode);
    }

    @Override
    public void createFoldAnimation(int oldDisplayWidth) {
        // Ending a running set fires its end listeners (releaseData, end runners) before a new set
        // replaces it.
        if (mFoldAnimSet != null && mFoldAnimSet.isRunning()) {
            mFoldAnimSet.end();
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        Point displaySize = LayoutUtil.getScreenSize(launcher, false, false, false);
        // No set is built for an unchanged width.
        if (oldDisplayWidth == displaySize.x) {
            Logger.warn(TAG, "display width no change:" + displaySize);
            return;
        }

        // 初始化mFoldAnimSet
        mFoldAnimSet = createAnimSet();

        // 构建workspace上的动画
        buildCurPageAnim(launcher, oldDisplayWidth);
    }

    protected AnimatorSet createAnimSet() {
        return AnimationManager.createInterruptAnimSet("fold_animation", 4624, AnimationManager.InterruptType.END);
    }

    /** Fades the hotseat icons in; the inward fold only slides them. */
    protected void createHotSeatIconAlphaAnim(Launcher launcher) {
    }

    protected String getAnimTraceTag() {
        return mIsFullDisplayMode ? "inWordFolderAnim" : "outWordFolderAnim";
    }

    /** The view's properties are put back to rest by releaseData. */
    protected void recordAnimPropChange(View view, AnimationProperty... properties) {
        if (view != null) {
            mChangedProperties.computeIfAbsent(view, key -> EnumSet.noneOf(AnimationProperty.class))
                    .addAll(Arrays.asList(properties));
        }
    }

    private void buildCurPageAnim(final Launcher launcher, final int oldDisplayWidth) {
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        Logger.info(TAG, "buildCurPageAnim oldDisplayWidth " + oldDisplayWidth);

        // 提前设置隐藏
        dragLayer.setVisibility(View.INVISIBLE);

        final ViewTreeObserver observer = dragLayer.getViewTreeObserver();
        // Builds the animation on the first pre-draw after the width change, when layout has the
        // new size. The listener removes itself so it runs once, and it returns true so the frame
        // still draws.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (observer.isAlive()) {
                    observer.removeOnPreDrawListener(this);
                }

                // 重置上次折叠动画对View的修改
                releaseData();

                // mDisplayWidth is written by prepareFirstFrameForWallpaper, which keeps the old
                // value when the width did not change.
                if (oldDisplayWidth == mDisplayWidth) {
                    Logger.warn(TAG, "oldDisplayWidth is same as mDisplayWidth, return." + oldDisplayWidth);
                    return true;
                }

                // 在画面真正显示之前更新界面位置及设置动画
                dragLayer.setVisibility(View.INVISIBLE);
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

        mFoldAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                launcher.setInwardFoldAnimating(false);

                // 清除动画对象
                mFoldAnimSet = null;

                // 重置修改过的View
                releaseData();
                // The same scene id is passed at start and end, picked by display mode.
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
                dragLayer.setVisibility(View.VISIBLE);
                launcher.setInwardFoldAnimating(true);
            }
        });
    }

    private void addAnimForCellLayout(CellLayout celLayout, int totalCount, int startIndex) {
        if (celLayout == null || celLayout.getShortcutsAndWidgets() == null) {
            return;
        }

        ViewGroup shortcutAndWidgets = celLayout.getShortcutsAndWidgets();
        int childCount = shortcutAndWidgets.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = shortcutAndWidgets.getChildAt(i);
            // Only children tagged with an ItemInfo animate, since their cellX gives the stagger
            // index.
            if (childView == null || !(childView.getTag() instanceof ItemInfo)) {
                continue;
            }

            // The second page's cells are offset by cellNumX so the stagger runs across both
            // panels. With 4 columns and 2 panels, totalCount is 8 and cellX 1 on the near page
            // gets index 5.
            addChildTransAnim(childView, ((ItemInfo) childView.getTag()).getCellX() + startIndex, totalCount);
        }
    }

    protected void addChildTransAnim(View view, int curIndex, int totalCount) {
        if (view == null || mFoldAnimSet == null) {
            return;
        }

        float delayRadio = 0F;
        if (totalCount > 1) {
            // The staggered spring reduces to curIndex / (totalCount - 1) after the flip on the
            // next line. Index 0 gets (2.3, 2.6) and the last index gets (1.6, 1.5). For
            // totalCount 5 and curIndex 2: 2/4 = 0.5 flips to 0.5, giving (1.95, 2.05). With
            // totalCount 0 or 1 the ratio becomes 1, so a lone item gets (1.6, 1.5).
            delayRadio = (float) (totalCount - 1 - curIndex) / (totalCount - 1);
        }

        delayRadio = 1.0f - delayRadio;
        HwSpringInterpolator transInterpolator = new HwSpringInterpolator(2.3f + (-0.6999999f) * delayRadio,
                2.6f + (-1.0999999f) * delayRadio);
        float transX;

        if (mIsFullDisplayMode) {
            // In full display mode items start 40% of the width to the left; otherwise they start
            // a full width away. For width 2000 that is -800 versus -2000.
            transX = -0.4f * mDisplayWidth;
        } else {
            transX = -1.0f * mDisplayWidth;
        }

        // 安装动画
        ObjectAnimator rightInAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, transX, 0);

        rightInAnim.addUpdateListener(animation -> {
            // Blur-backed views redraw their blur each frame as they move.
            if (view instanceof BlurBackground) {
                ((BlurBackground) view).refreshBlurBackground();
            }
        });
        rightInAnim.setDuration(mFoldAnimDuration);
        rightInAnim.setInterpolator(transInterpolator);
        // The start offset is applied now because the drag layer becomes visible at set start and
        // must not show the items at rest for a frame.
        view.setTranslationX(transX);
        mFoldAnimSet.play(rightInAnim);
    }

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
        // -1 means there is no neighbouring page.
        if (nearbyPage != -1) {
            addAnimForCellLayout(workspace.getScreenByIndex(nearbyPage), totalCount, cellNumX);
        }
        Logger.info(TAG, "build workspace anim:" + mAnimCurWorkspacePageIndex);
    }

    private void createHotSeatTransAnim(Launcher launcher, int oldDisplayWidth) {
        Hotseat hotSeat = launcher.getHotseat();
        if (hotSeat == null || hotSeat.getLayout() == null) {
            return;
        }

        // 安装动画
        if (mFoldAnimSet == null) {
            return;
        }

        buildHotSeatAnim(hotSeat.getLayout(), hotSeat.getRecentLayout(), oldDisplayWidth);
    }

    private void buildHotSeatAnim(final CellLayout hotSeatLayout, CellLayout recentLayout, int oldDisplayWidth) {
        int hotSeatCellNumX = hotSeatLayout.getInnerChildCount();
        int recentCellNumX = 0;
        // Recent items count only while the recent layout is attached, capped by the configured
        // number of shown recents.
        if (recentLayout != null && recentLayout.getParent() != null) {
            recentCellNumX = Math.min(Settings.getShowCountOfRecents(), recentLayout.getInnerChildCount());
        }

        // Hotseat items take stagger indices 0..h-1 and recent items continue from h.
        int totalChildCount = hotSeatCellNumX + recentCellNumX;
        Logger.info(TAG, "build hotSeat anim, hotSeatCellNumX:" + hotSeatCellNumX + " recentCellNumX:" + recentCellNumX);

        List<View> hotSeatChildList = new ArrayList<>(hotSeatCellNumX);
        for (int i = 0; i < hotSeatCellNumX; i++) {
            hotSeatChildList.add(hotSeatLayout.getChildAt(i, 0));
        }

        mHotSeatParam = createHotSeatChildAnim(hotSeatChildList, oldDisplayWidth, 0, totalChildCount);

        // 动画开始前，全面屏下需要给真正的CellLayout设置假的背景
        if (mIsFullDisplayMode) {
            // 若hotseat加号模式，直接添加加号的动画
            if (hotSeatCellNumX <= 0) {
                addChildTransAnim(hotSeatLayout, 0, totalChildCount);
            } else {
                createCellLayoutBgAnim(hotSeatLayout, mHotSeatParam);
            }
        }

        // 最近面板为空的场景下，要把hotSeat上的图标隐藏
        if (recentCellNumX <= 0) {
            if (hotSeatLayout.getShortcutsAndWidgets() != null) {
                hotSeatLayout.getShortcutsAndWidgets().setVisibility(View.INVISIBLE);
            }
            return;
        }

        List<View> recentChildList = new ArrayList<>(recentCellNumX);
        int childCount = recentLayout.getInnerChildCount();
        // Takes the last recentCellNumX cells from the highest index down. With 6 children and 4
        // shown, the list order is cells 5, 4, 3, 2, so element 0 is cell 5.
        for (int i = childCount - 1; i >= (childCount - recentCellNumX); i--) {
            recentChildList.add(recentLayout.getChildAt(i, 0));
        }

        mHotSeatRecentParam = createHotSeatChildAnim(recentChildList, oldDisplayWidth, hotSeatCellNumX,
                totalChildCount);

        // 创建Recent背景动画
        createCellLayoutBgAnim(recentLayout, mHotSeatRecentParam);

        // 创建dockLine动画
        createDockLineAnim(mHotSeatParam, mHotSeatRecentParam);
    }

    private void createDockLineAnim(InwardAnimParam hotSeat, InwardAnimParam recent) {

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getHotseat() == null || mFoldAnimSet == null || hotSeat == null
                || CollectionUtil.isListEmpty(hotSeat.mAnimChildList) || recent == null
                || CollectionUtil.isListEmpty(recent.mAnimChildList)) {
            return;
        }

        View dockLine = launcher.getHotseat().getDockLine();
        if (dockLine == null || dockLine.getParent() == null) {
            return;
        }

        float initSpace = recent.mFirstChildInitCenter.x - hotSeat.mLastChildInitCenter.x;
        final float initCenterOffset = hotSeat.mLastChildInitCenter.x + initSpace / 2;
        final View lastChild = hotSeat.mAnimChildList.get(hotSeat.mAnimChildList.size() - 1);
        final View firstChild = recent.mAnimChildList.get(0);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(animation -> {
            float lastTransX = lastChild.getTranslationX();
            float firstTranslateX = firstChild.getTranslationX();
            float lastCenter = hotSeat.mLastChildInitCenter.x + lastTransX;
            float firstCenter = recent.mFirstChildInitCenter.x + firstTranslateX;
            float center = lastCenter + (firstCenter - lastCenter) / 2;
            float transX = center - initCenterOffset;
            dockLine.setTranslationX(transX);
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dockLine.setTranslationX(0);
            }
        });

        animator.setDuration(mFoldAnimDuration);
        animator.setInterpolator(Curves.LINEAR);
        mFoldAnimSet.play(animator);
    }

    private void createCellLayoutBgAnim(final CellLayout cellLayout, final InwardAnimParam animParam) {
        if (cellLayout == null || cellLayout.getShortcutsAndWidgets() == null || animParam == null
                || CollectionUtil.isListEmpty(animParam.mAnimChildList)) {
            return;
        }

        if (mFoldAnimSet == null) {
            return;
        }

        cellLayout.getShortcutsAndWidgets().setVisibility(View.INVISIBLE);
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(Curves.LINEAR);

        final float initContentWidth = animParam.mLastChildInitCenter.x - animParam.mFirstChildInitCenter.x;
        final float initCenterOffset = animParam.mFirstChildInitCenter.x + initContentWidth / 2;
        final float initSpace = cellLayout.getWidth() - initContentWidth;
        final View firstChild = animParam.mAnimChildList.get(0);
        final View lastChild = animParam.mAnimChildList.get(animParam.mAnimChildList.size() - 1);
        animator.setDuration(mFoldAnimDuration);
        animator.addUpdateListener(animation -> {
            if (firstChild == null || lastChild == null) {
                return;
            }

            if (firstChild == lastChild) {
                cellLayout.setTranslationX(firstChild.getTranslationX());
                return;
            }

            float lastTransX = lastChild.getTranslationX();
            float firstTranslateX = firstChild.getTranslationX();
            float lastCenter = animParam.mLastChildInitCenter.x + lastTransX;
            float firstCenter = animParam.mFirstChildInitCenter.x + firstTranslateX;
            float center = firstCenter + (lastCenter - firstCenter) / 2;
            float transX = center - initCenterOffset;

            float contentWidth = lastTransX - firstTranslateX + initContentWidth;
            float totalWidth = initContentWidth + initSpace;
            float scale;
            // 保证除数不为0
            if (Float.compare(totalWidth, 0) > 0) {
                scale = (contentWidth + initSpace) / totalWidth;
            } else {
                scale = 1;
            }
            cellLayout.setTranslationX(transX);
            cellLayout.setScaleX(scale);
        });

        addEndListenerForCellLayoutBgAnim(animator, cellLayout, animParam);
        mFoldAnimSet.play(animator);
    }

    private void addEndListenerForCellLayoutBgAnim(ValueAnimator animator, final CellLayout cellLayout,
            final InwardAnimParam animParam) {
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // 重置CellLayout的状态
                cellLayout.setScaleX(1);
                cellLayout.setTranslationX(0);

                // 移除创建出来的背景
                for (View view : animParam.mAnimChildList) {
                    // Same removal as in clearAnimParam; the list is emptied only there.
                    Launcher.getLauncher().getDragLayer().removeView(view);
                }

                cellLayout.getShortcutsAndWidgets().setVisibility(View.VISIBLE);
            }
        });
    }

    private InwardAnimParam createHotSeatChildAnim(List<View> childList, int oldDisplayWidth, int startIndex,
            int totalCount) {
        InwardAnimParam animParam = new InwardAnimParam();
        if (CollectionUtil.isListEmpty(childList)) {
            Logger.warn(TAG, "child list is empty.");
            return animParam;
        }

        Launcher launcher = Launcher.getLauncher();
        DragLayer dragLayer = launcher.getDragLayer();
        int size = childList.size();
        for (int i = 0; i < size; i++) {
            View childView = childList.get(i);
            BasicAnimationHelper helper = getAnimHelperByChild(childView, oldDisplayWidth);
            if (helper == null) {
                continue;
            }

            Drawable drawable = helper.getAnimationDrawable(childView, 0);
            if (drawable == null) {
                continue;
            }

            float xCenter = helper.mxCenterPosition.start;
            float yCenter = helper.myCenterPosition.start;

            // 保存第一个和最后一个childView的初始center
            if (i == 0) {
                // If the first or last child is skipped (no helper or no drawable), the matching
                // center keeps its default (0, 0) while the list still holds other views.
                animParam.mFirstChildInitCenter = new PointF(xCenter, yCenter);
            }

            if (i == size - 1) {
                animParam.mLastChildInitCenter = new PointF(xCenter, yCenter);
            }

            ImageView imgView = new ImageView(launcher);
            animParam.mAnimChildList.add(imgView);
            imgView.setBackground(drawable);
            float width = helper.mWidth.start;
            float height = helper.mHeight.start;
            float left = xCenter - width / 2;
            float top = yCenter - height / 2;
            float right = xCenter + width / 2;
            float bottom = yCenter + height / 2;

            // 根据图标动画数据，创建图标对应的背景
            CardFolderAnimUtils.addItemViewToGroup(new RectF(left, top, right, bottom), imgView, dragLayer);
            // The stagger index comes from the position in childList, not in mAnimChildList, so
            // skipped children leave gaps.
            addChildTransAnim(imgView, i + startIndex, totalCount);
        }
        return animParam;
    }

    private BasicAnimationHelper getAnimHelperByChild(View child, int oldDisplayWidth) {
        BasicAnimationHelper helper = null;
        if (child instanceof BubbleTextView) {
            // Children that are neither icons nor folder icons get no helper and are skipped by
            // the caller.
            helper = new IconAnimationHelper(child, oldDisplayWidth, mDisplayWidth);
        }

        if (child instanceof FolderIcon) {
            helper = new FolderIconAnimationHelper(child, oldDisplayWidth, mDisplayWidth);
        }

        if (helper != null) {
            helper.initTransformValue();
        }
        return helper;
    }

    protected void createNavigationAnim(Launcher launcher) {
        ImageView quickNaviView = launcher.getQuickNaviView();
        if (quickNaviView == null || mFoldAnimSet == null) {
            return;
        }

        // Uses the same start offsets as the items, but with the fixed TRANS_INTERPOLATOR and no
        // stagger.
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

    private void createDragLayerAlphaAnim(final Launcher launcher) {
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null || mFoldAnimSet == null) {
            return;
        }

        // 构造动画
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(dragLayer, View.ALPHA, 0F, 1F);
        // The fade lasts 200 ms of the 720 ms set, so the drag layer is fully opaque early in the
        // slide.
        alphaAnim.setDuration(200);
        alphaAnim.setInterpolator(Curves.LINEAR);
        mFoldAnimSet.play(alphaAnim);
    }

    @Override
    public void playFoldAnimation(final List<Runnable> animEndRunner) {
        // Even without an animation, views are reset and the end runners still run.
        if (mFoldAnimSet == null || !isNeedFoldAnim()) {
            // 默认mFoldAnimSet是null的场景不做处理
            releaseData();
            executeEndRunner(animEndRunner);
            return;
        }

        // Ending a running set only fires the listeners it already has; this call starts nothing
        // new.
        if (mFoldAnimSet.isRunning()) {
            mFoldAnimSet.end();
            return;
        }

        mFoldAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // hashCode pairs this begin notice with the end notice below.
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
                executeEndRunner(animEndRunner);
            }
        });
        mFoldAnimSet.start();
    }

    private void processChildLayerType() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWorkspace() == null) {
            return;
        }

        // -1 means no workspace page was animated.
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

    private void setContainerLayerType(CellLayout cellLayout) {
        if (cellLayout == null || cellLayout.getShortcutsAndWidgets() == null) {
            return;
        }

        ShortcutAndWidgetContainer container = cellLayout.getShortcutsAndWidgets();
        if (container.getLayerType() != View.LAYER_TYPE_NONE) {
            container.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }

    private void executeEndRunner(List<Runnable> animEndRunner) {
        if (animEndRunner == null) {
            return;
        }

        for (Runnable runnable : animEndRunner) {
            if (runnable == null) {
                continue;
            }

            runnable.run();
        }
    }

    @Override
    public void releaseData() {
        Logger.info(TAG, "releaseData start");

        // 清楚hotSeat的数据
        clearAnimParam(mHotSeatParam);

        // 清楚hotSeat最近面板上的数据
        clearAnimParam(mHotSeatRecentParam);

        mHotSeatParam = null;

        mHotSeatRecentParam = null;

        // 重置hotSeat
        resetHotSeat();

        // 重置workspace
        resetWorkspace();

        // 重置quickNavigation
        resetQuickNavigation();

        // 重置dragLayer view
        resetDragLayer();

        mChangedProperties.forEach((view, properties) -> properties.forEach(property -> property.reset(view)));
        mChangedProperties.clear();

        // 清除动画page数据
        mAnimCurWorkspacePageIndex = -1;
        Logger.info(TAG, "releaseData end");
    }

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

    private void resetWorkspace() {
        Launcher launcher = Launcher.getLauncher();
        if (mAnimCurWorkspacePageIndex == -1 || launcher == null || launcher.getWorkspace() == null) {
            return;
        }

        GridPagedWorkspace workspace = launcher.getWorkspace();
        // Rounds down to an even index and resets that page and the next. For example, page 5
        // resets pages 4 and 5.
        int nearPage = mAnimCurWorkspacePageIndex / 2 * 2;
        CellLayout curCellLayout = workspace.getScreenByIndex(nearPage);
        resetCellLayout(curCellLayout);

        CellLayout nearLayout = workspace.getScreenByIndex(nearPage + 1);
        resetCellLayout(nearLayout);
        Logger.info(TAG, "resetWorkspace curPage:" + mAnimCurWorkspacePageIndex);
    }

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

    private void resetCellLayout(CellLayout cellLayout) {
        // Layouts without inner children are left untouched, including their container visibility.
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

    private void clearAnimParam(InwardAnimParam param) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || param == null || CollectionUtil.isListEmpty(param.mAnimChildList)) {
            return;
        }

        if (launcher.getDragLayer() != null) {
            for (View view : param.mAnimChildList) {
                launcher.getDragLayer().removeView(view);
            }
        }
        Logger.info(TAG, "clear hotSeat " + param.mAnimChildList.size());
        // Emptied so a repeated releaseData does not remove the views again.
        param.mAnimChildList.clear();
    }

    @Override
    public boolean isNeedExecuteEndRunnerDelay(int oldDisplayWidth) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }

        int displayWidth = LayoutUtil.getScreenSize(launcher, false, false, false).x;
        // No delay is needed while the workspace loads, when the width is unchanged, during
        // orientation change or in edit mode.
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
     * The fold is skipped while the launcher is stopped or overview is showing.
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
