/*
 * Drives the open and close animation of a desktop folder through one shared instance.
 * initFolderAnim registers the folder and its view as listeners. animateIn builds a folder-alpha
 * animator, a blur animator and a depth animator into mAnimators and plays them together.
 * animateOut reuses those same animators, reversed to run from 1 to 0, so animateIn has to come
 * first. Each blur frame passes its value into calculateEffectRect, which scales the original rect
 * and moves it toward mCenter, and sends alpha and rect to every listener. When a closing run
 * ends, both lists are emptied.
 */
package com.huawei.android.launcher.productive;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.folder.FolderAnimationListener;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 2在1桌面文件夹动画辅助类
 *
 */
public class PcFolderAnimationHelper {
    /** 收起动画插值器 */
    public static final Interpolator OUT = new AccelerateDecelerateInterpolator();

    /** 展开动画插值器 */
    public static final TimeInterpolator IN = Curves.STANDARD;

    /** 起始位置缩放比例 */
    private float mStartScale = 1;

    /** 动画监听 */
    private AnimatorListener mListener;

    /** 动画集合 */
    private AnimatorSet mAnimatorSet;

    /**
     * Point that the rect's pivot is moved onto at progress 0; the shift shrinks linearly and is
     * gone at progress 1.
     */
    private final Point mCenter = new Point();

    /**
     * Rect.set copies the values, so later changes to the caller's rect don't reach this field;
     * the getter returns this live instance.
     */
    private final Rect mBackgroundPadding = new Rect();

    /**
     * Scale reached at progress 1, multiplied with mStartScale in getScaleX; mScaleY does the same
     * for getScaleY.
     */
    private float mScaleX = 1.0f;

    private float mScaleY = 1.0f;

    /**
     * Animators played together by mAnimatorSet: appended on opening, reversed in place on closing
     * and cleared when a closing run ends.
     */
    private List<Animator> mAnimators = new ArrayList<>(16);

    /**
     * Every update callback and every start/end callback loops over this list, so only listeners
     * present here see the animation.
     */
    private List<FolderAnimationListener> mListeners = new ArrayList<>(16);

    /**
     * Private so the only instance is the one built in SingletonHolder.
     */
    private PcFolderAnimationHelper() {
        // do nothing;
    }

    /**
     * 单例
     *
     * @return 单例对象
     */
    public static synchronized PcFolderAnimationHelper getInstance() {
        // The holder class loads on first access, so the instance is created on the first call.
        return SingletonHolder.FOLDER_ANIMATION_HELPER;
    }

    /**
     * Drops earlier listeners and stores these two; call this before animateIn, or the animators
     * have no one to update.
     */
    public void initFolderAnim(FolderAnimationListener pcFolder, FolderAnimationListener pcView) {
        mListeners.clear();

        mListeners.add(pcFolder);
        mListeners.add(pcView);
    }

    /**
     * Kept in its own field so animateOut can take it out of mAnimators when closing from the home
     * overview state.
     */
    private ValueAnimator mFolderAlphaAnimator;

    /**
     * Drives both the blur alpha and the folder rect on each frame.
     */
    private ValueAnimator mBlurAnimator;

    private PcDepthAnimator mDepthAnimator;

    /**
     * Drop layout captured when the depth animator was built; animateOut compares it with the
     * current one.
     */
    private PcCellLayout mCurrentCellLayout;

    /**
     * When true, calculateEffectRect pushes the rect down by progress times mEditModeTranslationY,
     * and the blur is clipped unless in home overview.
     */
    private boolean mIsInEditMode;

    /**
     * Used to raise the vertical pivot by half this height.
     */
    private int mFolderNameHeight;

    private int mEditModeTranslationY;

    public void setEditModeTranslationY(int translationY) {
        mEditModeTranslationY = translationY;
    }

    /**
     * 设置文件夹已进入编辑模式
     *
     * @param isInEditMode 是否进入编辑模式
     */
    public void setEditMode(boolean isInEditMode) {
        mIsInEditMode = isInEditMode;
    }

    public float getEditModeTranslationY() {
        return mEditModeTranslationY;
    }

    /**
     * 设置文件夹名称文字高度
     *
     * @param height 文件夹名称文字高度
     */
    public void setFolderNameHeight(int height) {
        mFolderNameHeight = height;
    }

    public void setCenter(int cX, int cY) {
        mCenter.set(cX, cY);
    }

    public Point getCenter() {
        return mCenter;
    }

    /**
     * Runs at the end of every run, so rects computed between runs use a start scale of 1.
     */
    private void reset() {
        mStartScale = 1.0f;
    }

    public void setBackgroundPadding(Rect padding) {
        mBackgroundPadding.set(padding);
    }

    public void setScaleX(float scaleX) {
        mScaleX = scaleX;
    }

    public Rect getBackgroundPadding() {
        return mBackgroundPadding;
    }

    /**
     * Linear in progress: 0.178 of full width at progress 0 and full width at 1, times mScaleX and
     * mStartScale; e.g. progress 0.5 with both factors 1 gives 1 - 0.822 * 0.5 = 0.589.
     */
    public float getScaleX(float progress) {
        return (1 - 0.822f * (1 - progress)) * mScaleX * mStartScale;
    }

    /**
     * Same shape with 0.854, so height starts at 0.146; progress 0.5 gives 0.573.
     */
    public float getScaleY(float progress) {
        return (1 - 0.854f * (1 - progress)) * mScaleY * mStartScale;
    }

    public void setScaleY(float scaleY) {
        mScaleY = scaleY;
    }

    /**
     * Scales the rect about its pivot, then adds (1 - progress) times the distance from pivot to
     * mCenter; e.g. left 0, right 200, mCenter.x 500, progress 0.5, both factors 1: pivot 100, (0
     * - 100) * 0.589 + 100 = 41.1, plus 0.5 * 400 = 241 after truncation.
     */
    public Rect calculateEffectRect(final float progress, final Rect rect) {
        float scaleX = getScaleX(progress);
        float scaleY = getScaleY(progress);
        int left = rect.left;
        int cellCenterX = (left + rect.right) / 2;
        int centerY = rect.top;
        // Integer pivot, e.g. top 0, bottom 300, name height 40 gives (0 - 40 + 300) / 2 = 130.
        int cellCenterY = (centerY - mFolderNameHeight + rect.bottom) / 2;

        // Holds the horizontal shift toward mCenter.x, despite its name; it reaches 0 at progress
        // 1.
        float editModeTranslationY = (1 - progress) * (mCenter.x - cellCenterX);
        float ymove = (1 - progress) * (mCenter.y - cellCenterY);

        int newLeft = (int) (calculatePoint(left, cellCenterX, scaleX) + editModeTranslationY);
        // In edit mode top and bottom each grow by progress times mEditModeTranslationY, so the
        // full drop applies only at progress 1.
        int newTop = (int) (calculatePoint(centerY, cellCenterY, scaleY) + ymove
                + (mIsInEditMode ? progress * mEditModeTranslationY : 0.0f));
        int newRight = (int) (calculatePoint(rect.right, cellCenterX, scaleX) + editModeTranslationY);
        int newBottom = (int) (calculatePoint(rect.bottom, cellCenterY, scaleY) + ymove
                + (mIsInEditMode ? progress * mEditModeTranslationY : 0.0f));

        return new Rect(newLeft, newTop, newRight, newBottom);
    }

    /**
     * 收起
     *
     * @param launcher 桌面
     * @param blur     准备好的壁纸
     */
    public void animateOut(PcHomeLauncher launcher, Drawable blur, float startScale) {
        // Closes over 250 ms with the given start scale.
        animateOut(launcher, blur, 250, startScale);
    }

    /**
     * 收起
     *
     * @param launcher 桌面
     * @param blur     准备好的壁纸
     */
    public void animateOut(PcHomeLauncher launcher, Drawable blur, int duration) {
        // Closes with a start scale of 1.
        animateOut(launcher, blur, duration, 1f);
    }

    /**
     * 收起
     *
     * @param launcher 桌面
     * @param blur     准备好的壁纸
     */
    public void animateOut(PcHomeLauncher launcher, Drawable blur, int duration, float startScale) {
        // In home overview the folder alpha animator is removed and the set is rebuilt from the
        // rest, so folder alpha isn't reversed or played.
        if (RecentsAnimUtils.isHomeOverviewState()) {
            mAnimators.remove(mFolderAlphaAnimator);

            mAnimatorSet = LauncherAnimUtils.createAnimatorSet();
            mAnimatorSet.playTogether(mAnimators);

            Logger.info("PcFolderAnimationHelper ", "animateOut from home overview no need folder alpha");
        }

        // 收起时若当前显示的CellLayout已变化，重新创建景深动画
        PcWorkspace workspace = launcher == null ? null : launcher.getPcHomeDialog().getWorkspace();
        if (workspace != null && mCurrentCellLayout != workspace.getCurrentDropLayout()) {
            // The old depth animator is pointed at 1 to 0 and ended at once, so it settles on 0
            // before it is replaced.
            ValueAnimator depthAnimator = mDepthAnimator == null ? null : mDepthAnimator.getAnimator();
            if (depthAnimator != null && mAnimators.contains(depthAnimator)) {
                Logger.info("PcFolderAnimationHelper ", "animateOut current cell layout changed");

                depthAnimator.setFloatValues(1.0f, 0.0f);
                depthAnimator.end();

                mAnimators.remove(depthAnimator);

                // Creates the depth animator for the current layout and appends it; startAnimation
                // reverses it along with the others.
                createDepthAnimator(launcher);

                // The old set's listener is detached before the set is replaced; startAnimation
                // attaches a fresh one.
                if (mListener != null) {
                    mAnimatorSet.removeListener(mListener);
                }

                mAnimatorSet = LauncherAnimUtils.createAnimatorSet();
                mAnimatorSet.playTogether(mAnimators);
            }
        }

        // Reversal of every animator in mAnimators happens inside startAnimation.
        startAnimation(blur, false, duration, startScale);
    }

    /**
     * 展开
     *
     * @param launcher 桌面
     * @param rect     文件夹原始位置
     * @param blur     准备好的壁纸
     */
    public void animateIn(PcHomeLauncher launcher, final Rect rect, Drawable blur) {
        // mAnimators isn't cleared here; only the end of a closing run empties it.
        createOwnAnimator(rect);
        createDepthAnimator(launcher);

        mAnimatorSet = LauncherAnimUtils.createAnimatorSet();
        mAnimatorSet.playTogether(mAnimators);

        // Runs for 250 ms at start scale 1 with the IN curve.
        startAnimation(blur, true);
    }

    private void createOwnAnimator(final Rect rect) {
        createFolderAlphaAnimator(rect);
        createBlurAnimator(rect);
    }

    private void createFolderAlphaAnimator(final Rect rect) {
        mFolderAlphaAnimator = LauncherAnimUtils.ofFloat(new float[] { 0.0f, 1.0f });
        mFolderAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (valueAnimator == null) {
                    Logger.warn("PcFolderAnimationHelper ", "onAnimationUpdate input param is null.");
                    return;
                }

                // Runs from 0 to 1 when opening and from 1 to 0 when closing, and is used as the
                // alpha unchanged.
                final float alpha = (float) valueAnimator.getAnimatedValue();

                int size = mListeners.size();
                for (int index = 0; index < size; index++) {
                    mListeners.get(index).setFolderAlpha(alpha);
                }
            }
        });

        if (mAnimators != null) {
            mAnimators.add(mFolderAlphaAnimator);
        }
    }

    private void createBlurAnimator(final Rect rect) {
        mBlurAnimator = LauncherAnimUtils.ofFloat(new float[] { 0.0f, 1.0f });
        mBlurAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (valueAnimator == null) {
                    Logger.warn("PcFolderAnimationHelper ", "onAnimationUpdate input param is null.");
                    return;
                }

                float alpha = (float) valueAnimator.getAnimatedValue();

                int size = mListeners.size();
                for (int index = 0; index < size; index++) {
                    mListeners.get(index).setBlurAlpha(alpha);
                    // The same value is the blur alpha and the progress for calculateEffectRect,
                    // so fading and moving stay in step.
                    mListeners.get(index).setViewRect(alpha, calculateEffectRect(alpha, rect));
                }
            }
        });

        if (mAnimators != null) {
            mAnimators.add(mBlurAnimator);
        }
    }

    private void createDepthAnimator(PcHomeLauncher launcher) {
        // With no launcher, mDepthAnimator and mCurrentCellLayout keep their previous values and
        // nothing is added.
        if (launcher == null) {
            Logger.warn("PcFolderAnimationHelper ", "createDepthAnimator input param is null.");
            return;
        }

        mDepthAnimator = new PcDepthAnimator();

        mDepthAnimator.createAnimator(launcher);

        PcWorkspace workspace = launcher.getPcHomeDialog() == null ? null
                : launcher.getPcHomeDialog().getWorkspace();
        if (workspace != null) {
            mCurrentCellLayout = workspace.getCurrentDropLayout();
        }

        // Added even when no workspace is found, in which case mCurrentCellLayout keeps its old
        // value.
        mAnimators.add(mDepthAnimator.getAnimator());
    }

    /**
     * 开始动画
     *
     * @param blur 准备好的壁纸
     * @param isIn 是否是展开动画
     */
    private void startAnimation(final Drawable blur, boolean isIn) {
        // All three overloads return without starting anything when blur is null.
        if (blur == null) {
            Logger.warn("PcFolderAnimationHelper ", "startAnimation input param is null.");
            return;
        }

        startAnimation(blur, isIn, 250);
    }

    /**
     * 开始动画
     *
     * @param blur 准备好的壁纸
     * @param isIn 是否是展开动画
     */
    private void startAnimation(final Drawable blur, boolean isIn, int duration) {
        if (blur == null) {
            Logger.warn("PcFolderAnimationHelper ", "startAnimation input param is null.");
            return;
        }

        startAnimation(blur, isIn, duration, 1f);
    }

    /**
     * 开始动画
     *
     * @param blur 准备好的壁纸
     * @param isIn 是否是展开动画
     */
    private void startAnimation(final Drawable blur, boolean isIn, int duration, float startScale) {
        if (blur == null) {
            Logger.warn("PcFolderAnimationHelper ", "startAnimation input param is null.");
            return;
        }

        // 收起时所有动画反向执行
        if (!isIn) {
            // Reverses the shared animators in place; each entry is cast to ValueAnimator.
            int size = mAnimators.size();
            for (int index = 0; index < size; index++) {
                ((ValueAnimator) mAnimators.get(index)).setFloatValues(1.0f, 0.0f);
            }
        }

        // Stored before the set starts, so the first frame's getScaleX and getScaleY already use
        // it.
        mStartScale = startScale;

        if (mAnimatorSet == null) {
            Logger.warn("PcFolderAnimationHelper ", "startAnimation() uninitialized animator set, isIn = " + isIn);
            return;
        }

        mAnimatorSet.setDuration(duration);

        // IN for opening, the accelerate-decelerate OUT for closing.
        mAnimatorSet.setInterpolator(isIn ? IN : OUT);

        // Keeps a single AnimatorListener on the set, so the start and end callbacks fire once per
        // run.
        if (mListener != null) {
            mAnimatorSet.removeListener(mListener);
        }

        mListener = new AnimatorListener(blur, isIn);
        mAnimatorSet.addListener(mListener);

        mAnimatorSet.start();
    }

    /**
     * Scales a coordinate about a pivot: value 0, pivot 100, scale 0.5 gives 50.
     */
    private float calculatePoint(float value, float centerValue, float scaleValue) {
        return (value - centerValue) * scaleValue + centerValue;
    }

    /**
     * 结束当前动画
     */
    public void endCurrentAnimation() {
        // AnimatorSet.end jumps the children to their final values and fires the end callback, so
        // the listeners finish in the end state.
        if (mAnimatorSet != null && mAnimatorSet.isStarted()) {
            mAnimatorSet.end();
        }
    }

    /**
     * 展开收起监听器
     *
     */
    private class AnimatorListener extends AnimatorListenerAdapter {
        private final Drawable blur;

        private final boolean isIn;

        /**
         * 构造方法
         *
         * @param blur 壁纸
         * @param isIn 是否是展开动画
         */
        AnimatorListener(final Drawable blur, boolean isIn) {
            this.blur = blur;
            this.isIn = isIn;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            int size = mListeners.size();
            for (int index = 0; index < size; index++) {
                mListeners.get(index).onFolderAnimationStart(isIn);
                mListeners.get(index).setBlurEffect(blur, isNeedClip());
            }
        }

        private boolean isNeedClip() {
            if (RecentsAnimUtils.isHomeOverviewState()) {
                return false;
            }

            return mIsInEditMode;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            int size = mListeners.size();
            for (int index = 0; index < size; index++) {
                mListeners.get(index).onFolderAnimationEnd(isIn);

                if (!isIn) {
                    mListeners.get(index).setBlurEffect(null, false);
                }
            }

            if (!isIn) {
                mListeners.clear();
                mAnimators.clear();
            }

            reset();
        }
    }

    /**
     * Loaded on the first getInstance call, which builds the single instance.
     */
    private static class SingletonHolder {
        private static final PcFolderAnimationHelper FOLDER_ANIMATION_HELPER = new PcFolderAnimationHelper();
    }
}
