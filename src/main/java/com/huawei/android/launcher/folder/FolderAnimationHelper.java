/*
 * Drives the launcher's folder open and close animation through one shared instance. animateIn
 * collects value animators into a shared list. These are folder alpha, blur alpha and scale, built
 * here or by the FolderIcon through createOwnAnimator, plus a depth animator for the current cell
 * layout. It plays them together in one AnimatorSet and passes each frame to the two
 * FolderAnimationListener objects given to initFolderAnim. animateOut reuses that list and
 * rebuilds the set when the home overview is shown or the current layout changed; it then makes
 * every animator run from 1 down to its closed value. When a close ends, both lists are emptied,
 * so initFolderAnim and animateIn must run again before the next animateOut.
 */
package com.huawei.android.launcher.folder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.DepthAnimator;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.anim.CardFolderAnimUtils;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.utils.AnimationFrameUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class FolderAnimationHelper {
    /**
     * Interpolator for the close; it and IN are applied only when the soft light animation is not
     * supported.
     */
    public static final Interpolator OUT = new AccelerateDecelerateInterpolator();

    public static final TimeInterpolator IN = Curves.STANDARD;

    // for add folder background animation
    private float mStartScale = 1f;

    /**
     * Point the folder rect is moved toward as progress falls to 0 in calculateEffectRect.
     */
    private final Point mCenter = new Point();

    /**
     * Only stored and returned here; getBackgroundPadding hands out this same Rect instance, so
     * changing the returned Rect changes the stored padding.
     */
    private final Rect mBackgroundPadding = new Rect();

    /**
     * Plays every animator in mAnimators together; built in animateIn and rebuilt by animateOut in
     * the overview or layout change cases.
     */
    private AnimatorSet mAnimatorSet;

    private int mFolderNameHeight;

    private boolean mIsInEditMode;

    private int mEditModeTranslationY;

    private float mScaleX = 1f;

    private float mScaleY = 1f;

    private int mFolderWorkspaceMargin;

    private DepthAnimator mDepthAnimator;

    /**
     * Cell layout that was current when the depth animator was made; held weakly so this singleton
     * does not keep the layout reachable.
     */
    private WeakReference<CellLayout> mCurrentCellLayoutRef;

    // folder alpha animator
    private ValueAnimator mFolderAlphaAnimator;

    // folder scale animator
    private ValueAnimator mScaleAnimator;

    /**
     * The direction-aware end listener now attached to mAnimatorSet; it is detached before a new
     * one is added, so one runs per set.
     */
    private FolderAnimationHelper.AnimatorListener mListener;

    /**
     * Blur drawable chosen on open under global blur, reused on close so both directions show the
     * same image, and cleared when a close ends.
     */
    private Drawable mBlurDrawable;

    /**
     * Animators shared by open and close; the create methods append to it and it is emptied only
     * at the end of a close.
     */
    private final List<Animator> mAnimators = new ArrayList<>(16);

    // save folder and background
    private final List<FolderAnimationListener> mListeners = new ArrayList<>(16);

    private FolderAnimationHelper() {
        // private constructor to avoid instantiation
    }

    /**
     * Returns the single instance that the holder class creates on first use.
     */
    public static synchronized FolderAnimationHelper getInstance() {
        return SingletonHolder.FOLDER_ANIMATION_HELPER;
    }

    /**
     * Replaces any previous pair, folder first then background; either may be null, since every
     * loop over mListeners skips nulls.
     */
    public void initFolderAnim(FolderAnimationListener folder, FolderAnimationListener background) {
        mListeners.clear();
        mListeners.add(folder);
        mListeners.add(background);
    }

    // close the folder
    public void animateOut(Launcher launcher, Drawable openBlurDrawable, float startScale, FolderIcon folderIcon) {
        // Picks the close duration: 300 for soft light, 250 on lite builds, otherwise the icon
        // translation of the card folder animation type, or 400 when no icon is given.
        if (LauncherAnimUtils.isSupportSoftLightAnim()) {
            animateOut(launcher, openBlurDrawable, 300, startScale); // softLightFolderAnim duration
        } else if (RoPropConstant.IS_EMUI_LITE) {
            animateOut(launcher, openBlurDrawable, 250, startScale);
        } else {
            int duration = (int) (folderIcon != null ? CardFolderAnimUtils.getFolderAnimType(folderIcon, false)
                    .getIconTranslation() : 400L);
            animateOut(launcher, openBlurDrawable, duration, startScale);
        }
    }

    /**
     * Close with no extra scale, so mStartScale becomes 1.
     */
    public void animateOut(Launcher launcher, Drawable openBlurDrawable, int duration) {
        animateOut(launcher, openBlurDrawable, duration, 1f);
    }

    public void animateOut(Launcher launcher, Drawable openBlurDrawable, int duration, float startScale) {
        // In the home overview the folder alpha animator is dropped from the shared list and the
        // set rebuilt from what remains, so folder alpha is not driven during this close.
        if (RecentsAnimUtils.isHomeOverviewState()) {
            // overview panel state closeFolderAnim no need folder alpha anim
            mAnimators.remove(mFolderAlphaAnimator);
            mAnimatorSet = LauncherAnimUtils.createAnimatorSetEndInterrupt();
            mAnimatorSet.playTogether(mAnimators);
            Logger.info("FolderAnimationHelper ", "animateOut from home overview no need folder alpha");
        }

        // When the current CellLayout changed since the folder was opened,
        // end the current depth animation and recreate it for the new layout.
        Workspace workspace = launcher == null ? null : launcher.getWorkspace();
        // If the workspace moved to another page while the folder was open, the depth animator
        // still targets the old layout.
        if (workspace != null && mCurrentCellLayoutRef != null
                && mCurrentCellLayoutRef.get() != workspace.getCurrentDropLayout()) {
            DepthAnimator depthAnimator = mDepthAnimator;
            if (depthAnimator != null) {
                ValueAnimator va = depthAnimator.getAnimator();
                if (va != null && mAnimators.contains(va)) {
                    Logger.info("FolderAnimationHelper ", "animateOut current cell layout changed");
                    // end() jumps the old depth animator to its end value 0, leaving the old
                    // layout in its closed depth state before the animator is dropped.
                    va.setFloatValues(1f, 0f);
                    va.end();
                    mAnimators.remove(va);
                    // A new depth animator for the current layout is appended to mAnimators, so
                    // the set must be rebuilt. The old end listener is detached from the old set
                    // first, and the start listener added in animateIn stays on that discarded
                    // set.
                    createDepthAnimator(launcher);
                    if (mListener != null) {
                        mAnimatorSet.removeListener(mListener);
                    }
                    mAnimatorSet = LauncherAnimUtils.createAnimatorSetEndInterrupt();
                    mAnimatorSet.playTogether(mAnimators);
                }
            }
        }

        AnimationManager.registerAnim("folder_close_anim", mAnimatorSet, 20,
                AnimationManager.InterruptType.END);

        // Direction 1 marks a close; createLightFolderAlphaAnim reads it to choose the close
        // curve.
        if (LauncherAnimUtils.isSupportSoftLightAnim()) {
            mDepthAnimator.setDirection(1);
        }
        // Prefers the blur drawable kept from the open so the close fades the same image.
        if (!mIsInEditMode && RoPropConstant.IS_SUPPORT_GLOBAL_BLUR && mBlurDrawable != null) {
            startAnimation(mBlurDrawable, false, duration, startScale);
        } else {
            startAnimation(openBlurDrawable, false, duration, startScale);
        }
    }

    // open the folder
    public void animateIn(Launcher launcher, Rect openFolderRect, Drawable openFolderBackground, FolderIcon fi,
            int persistentFolderWidth) {
        // A FolderIcon builds its own animators into this helper's list; without one, the default
        // folder alpha, blur alpha and scale animators are made from the rect.
        if (fi != null) {
            fi.createOwnAnimator(this, openFolderRect, persistentFolderWidth);
        } else {
            createOwnAnimator(openFolderRect);
        }
        // The depth animator has to be in mAnimators before playTogether so it plays with the
        // others.
        createDepthAnimator(launcher);
        mAnimatorSet = LauncherAnimUtils.createAnimatorSetEndInterrupt();
        AnimationManager.registerAnim(mAnimatorSet, 5,
                AnimationManager.InterruptType.END);

        mAnimatorSet.playTogether(mAnimators);
        if (LauncherAnimUtils.isSupportSoftLightAnim()) {
            mDepthAnimator.setDirection(0);
        }
        // The begin and end notices both pass this adapter's own hashCode, so each pair uses the
        // same key.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                ApsServiceHelper.notifyAnimationBegin("H_OCF", hashCode());
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                ApsServiceHelper.notifyAnimationEnd("H_OCF", hashCode());
                super.onAnimationEnd(animation);
            }
        });

        // Under global blur outside edit mode, a cached popup blur is preferred, then a newly
        // built one; the plain background is used if both are missing.
        if (!mIsInEditMode && RoPropConstant.IS_SUPPORT_GLOBAL_BLUR) {
            Drawable blur = PopupContainerWithArrow.getFolderBlurDrawable();
            if (blur == null) {
                blur = getBlurDrawable(launcher, openFolderBackground);
            }
            mBlurDrawable = blur;
            startAnimation(blur != null ? blur : openFolderBackground);
        } else {
            startAnimation(openFolderBackground);
        }
    }

    /**
     * Builds a two-layer drawable: the folder background underneath and a gray Gaussian blurred
     * copy of the icon views bitmap on top. Returns null when no bitmap is captured, which makes
     * animateIn fall back to the plain background.
     */
    private Drawable getBlurDrawable(Launcher launcher, Drawable background) {
        Optional<Bitmap> bgBitmap = UnifiedBlurUtils.getIconViewsBitmap(launcher, 1.1f);
        if (!bgBitmap.isPresent()) {
            return null;
        }
        Bitmap inoutBitmap = Bitmap.createBitmap(bgBitmap.get());
        Bitmap scaledBitmap = Utilities.blurImageGrayGaussian(launcher, bgBitmap.get(), inoutBitmap,
                UnifiedBlurUtils.BlurLevel.MEDIUM.getRadius(), 8);

        Drawable[] drawables = new Drawable[2];
        drawables[0] = background;
        drawables[1] = new BitmapDrawable(scaledBitmap);
        return new LayerDrawable(drawables);
    }

    /**
     * Puts every listener in the fully open state: progress 1 gives no translation toward mCenter
     * and a scale of just mScaleX or mScaleY times mStartScale.
     */
    public void resetFolderInfo(Rect openFolderRect) {
        for (FolderAnimationListener listener : mListeners) {
            if (listener != null) {
                listener.setViewRect(1.0f, calculateEffectRect(1.0f, openFolderRect));
            }
        }
    }

    /**
     * for cardFolder and DragSource need create own animator
     * @param rect open folder in workspace layout
     */
    public void createOwnAnimator(Rect rect) {
        // Both add to mAnimators, the folder alpha animator first.
        createFolderAlphaAnimator();
        createBlurAnimator(rect, true);
    }

    private void createFolderAlphaAnimator() {
        // Runs 0 to 1 on open; startAnimation retargets it to 1 to 0 on close.
        mFolderAlphaAnimator = LauncherAnimUtils.ofFloat(new float[] { 0, 1 });
        mFolderAlphaAnimator.addUpdateListener((ValueAnimator animation) -> {
            float value = (float) animation.getAnimatedValue();
            for (FolderAnimationListener listener : mListeners) {
                if (listener == null) {
                    continue;
                }
                // Under soft light the raw value is remapped so the folder fades over only part of
                // the run.
                if (LauncherAnimUtils.isSupportSoftLightAnim()) {
                    listener.setFolderAlpha(createLightFolderAlphaAnim(value));
                } else {
                    listener.setFolderAlpha(value);
                }
            }
        });
        mAnimators.add(mFolderAlphaAnimator);
    }

    /**
     * Maps progress to a clamped alpha using the depth direction. On close (1) it is 3v minus 2,
     * so v=0.8 gives 0.4 and the folder is gone once v falls to 2/3, within the first third of the
     * close. On open (0) it is 3v minus 0.5, so alpha stays 0 until v=1/6 and reaches 1 at v=0.5.
     * It reads mDepthAnimator, which must already exist.
     */
    private float createLightFolderAlphaAnim(float value) {
        float alpha;
        if (mDepthAnimator.getDirection() == 1) {
            alpha = 3.0f * value - 2.0f;
        } else {
            alpha = 3.0f * value - 0.5f;
        }
        return Math.min(1.0f, Math.max(0.0f, alpha));
    }

    /**
     * for cardFolder and DragSource need create own animator
     *
     * @param rect open folder in workspace layout
     * @param isCreateScaleAnimator create ScaleAnimator controls the display position of the folder view
     */
    public void createBlurAnimator(Rect rect, boolean isCreateScaleAnimator) {
        // Under soft light the scale runs 0.7 to 1 on open, and startAnimation returns it only to
        // 0.9 on close; otherwise the range is the full 0 to 1.
        float startValue = LauncherAnimUtils.isSupportSoftLightAnim() ? 0.7f : 0.0f;
        mScaleAnimator = LauncherAnimUtils.ofFloat(new float[] { startValue, 1.0f });
        ValueAnimator alphaAnim = LauncherAnimUtils.ofFloat(new float[] { 0, 1 });
        alphaAnim.addUpdateListener((ValueAnimator animator) -> {
            for (FolderAnimationListener listener : mListeners) {
                if (listener == null) {
                    continue;
                }
                Object value = animator.getAnimatedValue();
                // Non-Float values are skipped instead of cast.
                if (value instanceof Float) {
                    listener.setBlurAlpha((Float) value);
                }
            }
        });
        // Without the update listener the scale animator still plays in the set but moves no view.
        if (isCreateScaleAnimator) {
            mScaleAnimator.addUpdateListener(getScaleAnimUpdate(rect));
        }
        mAnimators.add(alphaAnim);
        mAnimators.add(mScaleAnimator);
    }

    /**
     * Under soft light each frame passes the raw value as workspace scale and sets the friction
     * curve on the scale animator. Otherwise it passes the progress with the matching rect from
     * calculateEffectRect.
     */
    private ValueAnimator.AnimatorUpdateListener getScaleAnimUpdate(Rect rect) {
        return (ValueAnimator animation) -> {
            Object value = animation.getAnimatedValue();
            if (!(value instanceof Float)) {
                return;
            }
            float v = (float) value;
            for (FolderAnimationListener listener : mListeners) {
                if (listener == null) {
                    continue;
                }
                if (LauncherAnimUtils.isSupportSoftLightAnim()) {
                    mScaleAnimator.setInterpolator(Curves.FRICTION_CURVES);
                    listener.setWorkspaceScale(v);
                } else {
                    listener.setViewRect(v, calculateEffectRect(v, rect));
                }
            }
        };
    }

    /**
     * Each call makes a fresh DepthAnimator and appends its animator to mAnimators. It records the
     * current drop layout so animateOut can detect a page change.
     */
    private void createDepthAnimator(Launcher launcher) {
        mDepthAnimator = new DepthAnimator();
        mDepthAnimator.createAnimator(launcher);
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            mDepthAnimator.setIsFolderScene(true);
        }

        Workspace workspace = launcher == null ? null : launcher.getWorkspace();
        if (workspace != null) {
            mCurrentCellLayoutRef = new WeakReference<>(workspace.getCurrentDropLayout());
        }
        mAnimators.add(mDepthAnimator.getAnimator());
    }

    /**
     * Open durations: 300 under soft light, else 250.
     */
    private void startAnimation(Drawable background) {
        if (LauncherAnimUtils.isSupportSoftLightAnim()) {
            // softLightFolderAnim open duration
            startAnimation(background, true, 300);
        } else {
            startAnimation(background, true, 250);
        }
    }

    private void startAnimation(Drawable background, boolean isMeaningful, int duration) {
        startAnimation(background, isMeaningful, duration, 1f);
    }

    /**
     * An open hides the background with alpha 0 before the first frame. A close rewrites every
     * value animator to run from 1 to its closed value, which is 0 for all but the soft light
     * scale animator; that one stops at 0.9. The shared animators thus run backward without being
     * rebuilt.
     */
    private void startAnimation(Drawable background, boolean isMeaningful, int duration, float startScale) {
        if (isMeaningful) { // open
            if (background != null) {
                background.setAlpha(0);
            }
        } else { // close
            for (Animator animator : mAnimators) {
                if (animator instanceof ValueAnimator) {
                    ValueAnimator va = ((ValueAnimator) animator);
                    float endValue = 0.0f;
                    if (va == mScaleAnimator && LauncherAnimUtils.isSupportSoftLightAnim()) {
                        endValue = 0.9f;
                    }
                    va.setFloatValues(1.0f, endValue);
                }
            }
        }

        // Set before start so every frame's scale uses it; reset returns it to 1 when the set
        // ends.
        mStartScale = startScale;

        // Without a set nothing plays and no end listener is attached, so the end-of-run cleanup
        // never happens.
        if (mAnimatorSet == null) {
            Logger.warn("FolderAnimationHelper ", "startAnimation() uninitialized animator set, isIn = " + isMeaningful);
            return;
        }

        mAnimatorSet.setDuration(duration);
        // Under soft light the set's interpolator is left unset here; the scale animator gets its
        // own curve per frame.
        if (!LauncherAnimUtils.isSupportSoftLightAnim()) {
            mAnimatorSet.setInterpolator(isMeaningful ? IN : OUT);
        }

        // Drops the previous direction's listener so an earlier end handler does not run again
        // with the wrong direction.
        if (mListener != null) {
            mAnimatorSet.removeListener(mListener);
        }

        AnimatorListener listener = new AnimatorListener(background, isMeaningful);
        mAnimatorSet.addListener(listener);
        mListener = listener;

        mAnimatorSet.start();
    }

    public void setCenter(int x, int y) {
        mCenter.set(x, y);
    }

    /**
     * Acts only when no folder is open and an end listener is still attached. Ending a running set
     * fires that listener's end work, including the close cleanup, before it is removed.
     */
    public void handleClear() {
        Folder currentFolder = Launcher.getLauncher() != null && Launcher.getLauncher().getWorkspace() != null
                ? Launcher.getLauncher().getWorkspace().getOpenFolder() : null;
        if (mListener != null && currentFolder == null) {
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.end();
            }
            mAnimatorSet.removeListener(mListener);
            mListener = null;
        }
    }

    public void setBackgroundPadding(Rect padding) {
        mBackgroundPadding.set(padding);
    }

    /**
     * Scales the item rect about its own center and moves it toward mCenter by (1 - progress). The
     * vertical center is raised by half the folder name height plus margin. With item
     * (100,200,300,400), mCenter (500,600), name height and margin 0, scale factors 1 and progress
     * 0.5, the scales are 0.589 and 0.573 and the centers (200,300). Translation is 150 each way,
     * giving (291,392,408,507).
     */
    public Rect calculateEffectRect(float progress, Rect item) {
        float scaleX = getScaleX(progress);
        float scaleY = getScaleY(progress);

        int centerX = (item.left + item.right) / 2;
        int centerY = (item.top - mFolderNameHeight - mFolderWorkspaceMargin + item.bottom) / 2;
        // progress = 1, folder is in end state, none move
        // progress = 0, folder is in open state, move to the center point
        float translationX = (1 - progress) * (mCenter.x - centerX);
        float translationY = (1 - progress) * (mCenter.y - centerY);

        float leftValue = calculatePoint(item.left, centerX, scaleX) + translationX;
        float topValue = calculatePoint(item.top, centerY, scaleY) + translationY;
        float rightValue = calculatePoint(item.right, centerX, scaleX) + translationX;
        float bottomValue = calculatePoint(item.bottom, centerY, scaleY) + translationY;

        if (mIsInEditMode) {
            // Edit mode adds a vertical offset that grows with progress: full at 1, none at 0.
            topValue += (mEditModeTranslationY * progress);
            bottomValue += (mEditModeTranslationY * progress);
        }

        // The int casts truncate toward zero, e.g. 291.1 becomes 291.
        return new Rect((int) leftValue, (int) topValue, (int) rightValue, (int) bottomValue);
    }

    public void endCurrentAnimation() {
        if (mAnimatorSet != null && mAnimatorSet.isStarted()) {
            mAnimatorSet.end();
        }
    }

    public boolean isFolderBackgroundAnimating() {
        return mAnimatorSet != null && mAnimatorSet.isRunning();
    }

    /**
     * Keeps the center fixed and multiplies a coordinate's distance from it by scale; 100 about
     * 200 at 0.589 gives 141.1.
     */
    private float calculatePoint(float child, float center, float scale) {
        return (child - center) * scale + center;
    }

    private void reset() {
        mStartScale = 1f;
    }

    public Rect getBackgroundPadding() {
        return mBackgroundPadding;
    }

    public Point getCenter() {
        return this.mCenter;
    }

    public float getEditModeTranslationY() {
        return mEditModeTranslationY;
    }

    /**
     * Linear in progress, from 0.178 at 0 to 1 at 1, before the mScaleX and mStartScale factors.
     */
    public float getScaleX(float progress) {
        return (progress * 0.822f + 0.178f) * mScaleX * mStartScale;
    }

    /**
     * Same shape as getScaleX, but it starts from 0.146 at progress 0.
     */
    public float getScaleY(float progress) {
        return (progress * 0.854f + 0.146f) * mScaleY * mStartScale;
    }

    public void setEditMode(boolean mIsInEditMode) {
        this.mIsInEditMode = mIsInEditMode;
    }

    public void setEditModeTranslationY(int mEditModeTranslationY) {
        this.mEditModeTranslationY = mEditModeTranslationY;
    }

    public void setFolderNameHeight(int mFolderNameHeight) {
        this.mFolderNameHeight = mFolderNameHeight;
    }

    public void setFolderWorkspaceMargin(int mFolderWorkspaceMargin) {
        this.mFolderWorkspaceMargin = mFolderWorkspaceMargin;
    }

    public void setScaleX(float mScaleX) {
        this.mScaleX = mScaleX;
    }

    public void setScaleY(float mScaleY) {
        this.mScaleY = mScaleY;
    }

    /**
     * Holder idiom: the JVM creates the instance when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final FolderAnimationHelper FOLDER_ANIMATION_HELPER = new FolderAnimationHelper();
    }

    /**
     * Per-run end listener carrying the direction (isIn true for open) and the drawable handed to
     * listeners at start.
     */
    private class AnimatorListener extends AnimatorListenerAdapter {

        private Drawable blur;

        private final boolean isIn;

        AnimatorListener(Drawable background, boolean isMeaningful) {
            blur = background;
            isIn = isMeaningful;
        }

        /**
         * At start, each listener gets the direction and the drawable as its blur effect, with
         * breathe false.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            setOpenAndCloseFolderJankStart();
            for (FolderAnimationListener listener : mListeners) {
                if (listener != null) {
                    listener.onFolderAnimationStart(isIn);
                    listener.setBlurEffect(blur, false);
                }
            }
        }

        /**
         * At the end of a close, each listener's blur is cleared and the stored blur drawables
         * released. Both lists are then emptied, so the next open needs initFolderAnim and
         * animateIn again. An open keeps both lists for the matching close.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            for (FolderAnimationListener listener : mListeners) {
                if (listener == null) {
                    continue;
                }
                listener.onFolderAnimationEnd(isIn);
                if (!isIn) { // when close reset the origin bitmap
                    listener.setBlurEffect(null, false);
                    blur = null;
                    mBlurDrawable = null;
                    PopupContainerWithArrow.releaseFolderBlurDrawable();
                }
            }

            if (!isIn) {
                mListeners.clear();
                mAnimators.clear();
            }
            reset();
            setOpenAndCloseFolderJankEnd();
        }

        /**
         * Starts one of four jank scenes, chosen by direction and by whether the folder was opened
         * from a card folder; the end method must pick the same one.
         */
        private void setOpenAndCloseFolderJankStart() {
            if (isIn) {
                if (FolderManager.getInstance().isOpenFromCardFolder()) {
                    AnimationFrameUtils.setJankSceneStart(65);
                } else {
                    AnimationFrameUtils.setJankSceneStart(63);
                }
            } else {
                if (FolderManager.getInstance().isOpenFromCardFolder()) {
                    AnimationFrameUtils.setJankSceneStart(66);
                } else {
                    AnimationFrameUtils.setJankSceneStart(64);
                }
            }
        }

        /**
         * Ends the scene begun at start. After a close it then clears the card folder flag;
         * clearing it last keeps the end scene matched to the start scene.
         */
        private void setOpenAndCloseFolderJankEnd() {
            if (isIn) {
                if (FolderManager.getInstance().isOpenFromCardFolder()) {
                    AnimationFrameUtils.setJankSceneEnd(65);
                } else {
                    AnimationFrameUtils.setJankSceneEnd(63);
                }
            } else {
                if (FolderManager.getInstance().isOpenFromCardFolder()) {
                    AnimationFrameUtils.setJankSceneEnd(66);
                } else {
                    AnimationFrameUtils.setJankSceneEnd(64);
                }
                FolderManager.getInstance().setIsOpenFromCardFolder(false);
            }
        }
    }
}
