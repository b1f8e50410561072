/*
 * Builds the hotseat part of a fold animation. Each hotseat and recent-panel icon gets a bitmap
 * cover in the drag layer. Each cover slides in from the left on a spring curve that depends on
 * the icon's index. The real CellLayouts and the dock line are then driven each frame from the
 * covers' translations. Every animator is added to mFoldAnimSet, so that set must exist before
 * createHotSeatTransAnim runs, or nothing is built. releaseData removes leftover covers, unlinks
 * them from their icons and resets every recorded view property.
 */
package com.huawei.android.launcher.foldable.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimUtils;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * play fold animation base
 *
 */
public class BaseFoldAnim {
    private static final String TAG = "BaseFoldAnim";

    /**
     * return the wallpaper range of visibility animation start
     */
    protected RectF mWallpaperAnimFrom = new RectF();

    /**
     * return the wallpaper range of visibility animation end
     */
    protected RectF mWallpaperAnimTo = new RectF();

    /**
     * wallpaper offset compensation
     */
    protected boolean isWallpaperOffsetCompensate = false;

    /**
     * The animation of the fold being played, null while none is built.
     */
    protected AnimatorSet mFoldAnimSet;

    // The hotseat animation (covers of the icons, their background and the dock line) is shared by
    // the inward fold and the multi-fold animations on the outward one.
    protected int mDisplayWidth;

    /**
     * Picks a slide of 0.4 of the display width instead of the full width in addChildTransAnim. It
     * also turns on the CellLayout background animation in buildHotSeatAnim.
     */
    protected boolean mIsFullDisplayMode;

    /** Builds the hotseat background animation outside the full display mode too. */
    protected boolean mForceCreateCellLayoutBgAnim;

    /**
     * Duration in milliseconds given to every cover slide, background animation and dock-line
     * animation built here.
     */
    protected long mFoldAnimDuration = 720;

    /**
     * Covers and first and last icon centers for the hotseat row. Set by buildHotSeatAnim and
     * emptied by releaseData.
     */
    protected InwardAnimParam mHotSeatParam;

    /**
     * Same data for the recent panel. Stays null when the recent panel shows no icons, so
     * createDockLineAnim then returns early.
     */
    protected InwardAnimParam mHotSeatRecentParam;

    /** The views the properties of which the animation changed, put back to rest by releaseData. */
    private final Map<View, Set<AnimationProperty>> mChangedProperties = new HashMap<>();

    /**
     * Covers are stored in the order their icons were read. The two centers come from the helpers'
     * start positions. If the first or last icon gets no cover, its center keeps the default point
     * (0,0).
     */
    protected static class InwardAnimParam {

        // 参与动画执行的child list
        protected List<View> mAnimChildList = new ArrayList<>(8);

        // 保存cellLayout的第一个child的初始位置
        private PointF mFirstChildInitCenter = new PointF();

        // 保存cellLayout的最后一个child的初始位置
        private PointF mLastChildInitCenter = new PointF();
    }

    public void prepareFirstFrameForWallpaper(int wallpaperPosMultiplier) {
        Logger.info("BaseFoldAnim", "prepareFirstFrameForWallpaper");
    }

    /**
     * A negative duration becomes 500 ms. Zero is passed through unchanged to the "move" wallpaper
     * animation.
     */
    public void doWallpaperAnim(int duration) {
        if (duration < 0) {
            duration = 500;
        }
        HwWallpaperAnimation.startWallpaperAnimation("move", duration);
    }

    public void createFoldAnimation(int animJudge) {
        Logger.info("BaseFoldAnim", "createFoldAnimation");
    }

    public void playFoldAnimation(List<Runnable> endRunners) {
        Logger.info("BaseFoldAnim", "playFoldAnimation");
    }

    public RectF getWallpaperAnimFrom() {
        return mWallpaperAnimFrom;
    }

    public RectF getWallpaperAnimTo() {
        return mWallpaperAnimTo;
    }

    public boolean isWallpaperOffsetCompensate() {
        return isWallpaperOffsetCompensate;
    }

    /**
     * release Data
     */
    public void releaseData() {
        Logger.dbg("BaseFoldAnim", "releaseData");
        // Covers are taken out of the drag layer and unlinked before the params are dropped;
        // nulling them first would leave the covers attached.
        clearAnimParam(mHotSeatParam);
        clearAnimParam(mHotSeatRecentParam);
        mHotSeatParam = null;
        mHotSeatRecentParam = null;
        // Applies each recorded property's reset to its view, then empties the map so a second
        // call does nothing.
        mChangedProperties.forEach((view, properties) -> properties.forEach(property -> property.reset(view)));
        mChangedProperties.clear();
    }

    /**
     * is need clip wallpaper
     * @return true/false
     */
    public boolean isNeedClipWallpaper() {
        return false;
    }

    /**
     * is need execute endrunner delay
     *
     * @param delay delay time
     * @return true/false
     */
    public boolean isNeedExecuteEndRunnerDelay(int delay) {
        return false;
    }

    public AnimatorSet getFoldAnimSet() {
        return mFoldAnimSet;
    }

    /**
     * Only drops the reference; a running set is not stopped, so call endAnimation first if it may
     * still run.
     */
    public void clearFoldAnimSet() {
        mFoldAnimSet = null;
    }

    /**
     * Ends a running fold animation at its final state.
     */
    public void endAnimation() {
        // end() jumps every child animator to its final value and fires end listeners. This is how
        // the background listeners restore the CellLayouts and remove covers.
        if (mFoldAnimSet != null && mFoldAnimSet.isRunning()) {
            mFoldAnimSet.end();
        }
    }

    /**
     * Default has no animation to hurry; the full-to-main animation overrides it.
     */
    public void speedUpAnimation() {
        Logger.info("BaseFoldAnim", "speedUpAnimation");
    }

    /**
     * Default reports no orientation change with the fold.
     */
    public boolean isOrientationChange() {
        return false;
    }

    /**
     * Default draws no navigation bar snapshot; animations that move the bar override it.
     */
    public void createNavigationBitmap() {
        Logger.info("BaseFoldAnim", "createNavigationBitmap");
    }

    /** Fades the hotseat icons in; by default they only slide. */
    protected void createHotSeatIconAlphaAnim(Launcher launcher) {
    }

    /** The view's properties are put back to rest by releaseData. */
    protected void recordAnimPropChange(View view, AnimationProperty... properties) {
        // One EnumSet per view, so recording the same property twice keeps it once. A null view is
        // ignored.
        if (view != null) {
            mChangedProperties.computeIfAbsent(view, key -> EnumSet.noneOf(AnimationProperty.class))
                    .addAll(Arrays.asList(properties));
        }
    }

    /**
     * Adds a slide from a negative x offset to 0 for one view. The spring is chosen from the
     * view's place among totalCount views.
     */
    protected void addChildTransAnim(View view, int curIndex, int totalCount) {
        if (view == null || mFoldAnimSet == null) {
            return;
        }

        // This and the flip below give curIndex/(totalCount-1): index 0 gets 0 and the last index
        // gets 1. For example, 5 views at index 2 give 0.5, so factor 1.95 and velocity 2.05. With
        // one view the ratio stays 0 and flips to 1, giving factor 1.6 and velocity 1.5.
        float delayRadio = 0F;
        if (totalCount > 1) {
            delayRadio = (float) (totalCount - 1 - curIndex) / (totalCount - 1);
        }

        delayRadio = 1.0f - delayRadio;
        HwSpringInterpolator transInterpolator = new HwSpringInterpolator(2.3f + (-0.6999999f) * delayRadio,
                2.6f + (-1.0999999f) * delayRadio);
        float transX;

        // With a display width of 2200 the cover starts at -880 px in full display mode, otherwise
        // at -2200 px.
        if (mIsFullDisplayMode) {
            transX = -0.4f * mDisplayWidth;
        } else {
            transX = -1.0f * mDisplayWidth;
        }

        // 安装动画
        ObjectAnimator rightInAnim = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, transX, 0);

        // Blur backgrounds sample what is behind them, so they are refreshed on every frame while
        // they move.
        rightInAnim.addUpdateListener(animation -> {
            if (view instanceof BlurBackground) {
                ((BlurBackground) view).refreshBlurBackground();
            }
        });
        rightInAnim.setDuration(mFoldAnimDuration);
        rightInAnim.setInterpolator(transInterpolator);
        // Places the view at its start offset at once, so it is not drawn at rest before the set
        // starts.
        view.setTranslationX(transX);
        // play() without before/after links makes this run alongside all other animators in the
        // set.
        mFoldAnimSet.play(rightInAnim);
    }

    /**
     * Returns without building anything when there is no hotseat layout or no fold set yet.
     */
    protected void createHotSeatTransAnim(Launcher launcher, int oldDisplayWidth) {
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
        // Recent icons count only when the recent layout is attached, and are capped by the number
        // of recents shown.
        int hotSeatCellNumX = hotSeatLayout.getInnerChildCount();
        int recentCellNumX = 0;
        if (recentLayout != null && recentLayout.getParent() != null) {
            recentCellNumX = Math.min(Settings.getShowCountOfRecents(), recentLayout.getInnerChildCount());
        }

        // One shared total makes hotseat and recent icons one spring ramp. With 4 hotseat and 3
        // recent icons the total is 7, and recent icons take indices 4 to 6.
        int totalChildCount = hotSeatCellNumX + recentCellNumX;
        Logger.info(TAG, "build hotSeat anim, hotSeatCellNumX:" + hotSeatCellNumX + " recentCellNumX:" + recentCellNumX);

        List<View> hotSeatChildList = new ArrayList<>(hotSeatCellNumX);
        for (int i = 0; i < hotSeatCellNumX; i++) {
            // Reads row 0 cell by cell. An empty cell yields no helper and therefore no cover.
            hotSeatChildList.add(hotSeatLayout.getChildAt(i, 0));
        }

        mHotSeatParam = createHotSeatChildAnim(hotSeatChildList, oldDisplayWidth, 0, totalChildCount);

        // 动画开始前，全面屏下需要给真正的CellLayout设置假的背景
        if (mIsFullDisplayMode || mForceCreateCellLayoutBgAnim) {
            // 若hotseat加号模式，直接添加加号的动画
            if (hotSeatCellNumX <= 0) {
                // With no hotseat icons the whole layout slides as a single item at index 0.
                addChildTransAnim(hotSeatLayout, 0, totalChildCount);
            } else {
                createCellLayoutBgAnim(hotSeatLayout, mHotSeatParam);
            }
        }

        // 最近面板为空的场景下，要把hotSeat上的图标隐藏
        if (recentCellNumX <= 0) {
            // With no recent icons the real hotseat icons are hidden and the method stops. No
            // recent background or dock line is built in that case.
            if (hotSeatLayout.getShortcutsAndWidgets() != null) {
                hotSeatLayout.getShortcutsAndWidgets().setVisibility(View.INVISIBLE);
            }
            return;
        }

        List<View> recentChildList = new ArrayList<>(recentCellNumX);
        int childCount = recentLayout.getInnerChildCount();
        // Takes the last recentCellNumX cells from the highest index down. List element 0 is
        // therefore the cell at index childCount-1.
        for (int i = childCount - 1; i >= (childCount - recentCellNumX); i--) {
            recentChildList.add(recentLayout.getChildAt(i, 0));
        }

        // startIndex hotSeatCellNumX continues the spring ramp after the hotseat covers.
        mHotSeatRecentParam = createHotSeatChildAnim(recentChildList, oldDisplayWidth, hotSeatCellNumX,
                totalChildCount);

        // 创建Recent背景动画
        createCellLayoutBgAnim(recentLayout, mHotSeatRecentParam);

        // 创建dockLine动画
        createDockLineAnim(mHotSeatParam, mHotSeatRecentParam);
    }

    /**
     * Keeps the dock line midway between the last hotseat cover and the first recent cover on each
     * frame. Needs at least one cover on each side.
     */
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

        // For example, with a hotseat last center of 800 and a recent first center of 1000,
        // initCenterOffset is 900. If a frame has translations -300 and -200, the centers become
        // 500 and 800. Their midpoint is 650, so the line moves to -250.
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
                // Puts the line back at rest once the covers have settled.
                dockLine.setTranslationX(0);
            }
        });

        animator.setDuration(mFoldAnimDuration);
        // The animator only supplies ticks; positions come from the covers, so a linear curve is
        // enough.
        animator.setInterpolator(Curves.LINEAR);
        mFoldAnimSet.play(animator);
    }

    /**
     * Hides the real icons and, each frame, moves and stretches the CellLayout. Its center follows
     * the midpoint of the first and last covers, and its width grows with their spread.
     */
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

        // For example, with first center 100, last center 700 and a layout width of 1000: content
        // width is 600, center 400, spare space 400. If a frame has first translation -500 and
        // last translation -200, the centers are -400 and 500. The layout then moves by 50-400 =
        // -350 and scales to (900+400)/1000 = 1.3.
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

            // A single cover has no spread, so the layout only follows that cover.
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
            // This sum always equals the layout width, so the guard below only applies to a layout
            // of width 0 or less.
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

    /**
     * On end, the layout gets its rest scale and translation back. Its covers leave the drag layer
     * and the real icons are shown again.
     */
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
                    Launcher.getLauncher().getDragLayer().removeView(view);
                }

                cellLayout.getShortcutsAndWidgets().setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Makes one cover per child that has a helper and a snapshot. Each cover is placed at the
     * icon's pre-fold rectangle and its slide is added.
     */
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

            // The snapshot is the child drawn into a bitmap with corner radius 0.
            Drawable drawable = helper.getAnimationDrawable(childView, 0);
            if (drawable == null) {
                continue;
            }

            float xCenter = helper.mxCenterPosition.start;
            float yCenter = helper.myCenterPosition.start;

            // 保存第一个和最后一个childView的初始center
            if (i == 0) {
                // The first and last centers are set only when those children produce a cover, or
                // they keep the default point.
                animParam.mFirstChildInitCenter = new PointF(xCenter, yCenter);
            }

            if (i == size - 1) {
                animParam.mLastChildInitCenter = new PointF(xCenter, yCenter);
            }

            ImageView imgView = new ImageView(launcher);
            // The cover and its icon name each other, so an animation can match them either way.
            imgView.setTag(childView);
            childView.setTag(R.id.cover, imgView);
            animParam.mAnimChildList.add(imgView);
            imgView.setBackground(drawable);
            float width = helper.mWidth.start;
            float height = helper.mHeight.start;
            // For example, center (300, 1900) and size 200x240 give the rectangle (200, 1780, 400,
            // 2020).
            float left = xCenter - width / 2;
            float top = yCenter - height / 2;
            float right = xCenter + width / 2;
            float bottom = yCenter + height / 2;

            // 根据图标动画数据，创建图标对应的背景
            CardFolderAnimUtils.addItemViewToGroup(new RectF(left, top, right, bottom), imgView, dragLayer);
            addChildTransAnim(imgView, i + startIndex, totalCount);
        }
        return animParam;
    }

    /**
     * BubbleTextView gets an IconAnimationHelper and FolderIcon gets a FolderIconAnimationHelper.
     * Other views, including null, get no helper. initTransformValue records start size and center
     * without starting any helper animation.
     */
    private BasicAnimationHelper getAnimHelperByChild(View child, int oldDisplayWidth) {
        BasicAnimationHelper helper = null;
        if (child instanceof BubbleTextView) {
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

    /**
     * Runs the runners in list order on the calling thread, skipping null entries. A null list
     * does nothing.
     */
    protected void executeEndRunner(List<Runnable> animEndRunner) {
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

    /**
     * Removes each cover from the drag layer and clears its icon's cover link, then empties the
     * list. Without a drag layer only the list is emptied.
     */
    private void clearAnimParam(InwardAnimParam param) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || param == null || CollectionUtil.isListEmpty(param.mAnimChildList)) {
            return;
        }

        if (launcher.getDragLayer() != null) {
            for (View view : param.mAnimChildList) {
                launcher.getDragLayer().removeView(view);
                if (view.getTag() instanceof View) {
                    ((View) view.getTag()).setTag(R.id.cover, null);
                }
            }
        }
        Logger.info(TAG, "clear hotSeat " + param.mAnimChildList.size());
        param.mAnimChildList.clear();
    }
}
