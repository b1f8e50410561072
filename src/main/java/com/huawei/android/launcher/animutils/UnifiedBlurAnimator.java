/*
 * Runs the launcher's blur transition with eight float animators, each owned for the life of the
 * instance. They drive the depth scale and alpha of the main launcher views, the alpha of the
 * original, small-blur and big-blur icon layers of a UnifiedBlurDrawable, the icon scale, and the
 * small and big blurred wallpaper alpha. Callers set the drawable and direction, call
 * createAnimator (or the two create methods) to attach listeners, then start the animators they
 * get from the getters. Every listener reads the outer instance's mDirection and mBlurDrawable at
 * callback time, and on an OUT end it restores scale, alpha and pivots to a resting state.
 */
package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.define.Location2D;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The animator fields are final and are never rebuilt, so the create methods swap the listeners on
 * them instead; anyone holding an animator from a getter keeps seeing the current listeners.
 */
public class UnifiedBlurAnimator {

    private static final String TAG = "UnifiedBlurAnimator";

    /**
     * The flag picks which animators get listeners: true wires the view depth animators, false
     * makes createViewAnimator and adjustPivot return early and makes createBitmapAnimator also
     * wire mIconAlphaAnimator with BlurFlag.NONE.
     */
    public UnifiedBlurAnimator(boolean isContainViewAnim) {
        mIsContainViewAnim = isContainViewAnim;
    }

    /**
     * A null launcher stops everything here, including the bitmap listeners that need no launcher;
     * otherwise view listeners are attached before bitmap listeners.
     */
    public void createAnimator(Launcher launcher) {
        if (launcher == null) {
            Logger.warn(TAG, "createAnimator launcher is null");
            return;
        }
        createViewAnimator(launcher);
        createBitmapAnimator();
    }

    public void createViewAnimator(Launcher launcher) {
        // Defaults isAlpha to true, so both the depth scale and depth alpha animators get
        // listeners.
        createViewAnimator(launcher, true);
    }

    /**
     * With isAlpha false, the alpha animator's listeners are left untouched, so a
     * DepthAlphaListener from an earlier call keeps driving the views it captured then.
     */
    public void createViewAnimator(Launcher launcher, boolean isAlpha) {
        if (!mIsContainViewAnim) {
            Logger.warn(TAG, "createViewAnimator mIsContainViewAnim is false, return");
            return;
        }
        if (launcher == null) {
            Logger.err(TAG, "createViewAnimator launcher is null, return");
            return;
        }
        // Holds at most four views: workspace, optional guide flipper, quick navigation view and
        // hotseat. Getters may return null; adjustPivot skips a null child and the listeners skip
        // null references each frame.
        List<View> views = new ArrayList<>(16);

        Workspace workspace = launcher.getWorkspace();
        // Returning here happens before any listener is removed, so listeners from a previous call
        // stay attached and active.
        if (workspace == null) {
            return;
        }
        views.add(workspace);
        // Only a DrawerLauncher contributes the guide flipper, so a plain Launcher animates three
        // views.
        if (launcher instanceof DrawerLauncher) {
            views.add(((DrawerLauncher) launcher).getUserGuideFlipper());
        }
        views.add(launcher.getQuickNaviView());
        views.add(launcher.getHotseat());
        // Every view gets its pivot at the drag layer's center, so all of them shrink toward one
        // shared screen point instead of each toward its own center.
        adjustPivot(views, launcher.getDragLayer());
        Logger.info(TAG, "createViewAnimator viewList: " + views.size());
        // Each call replaces the listeners a previous call attached to the same final animators.
        removeOwnListeners(mViewScaleAnimator, DepthScaleListener.class);
        // The listener constructor sets the pivots again, against the drag layer of
        // Launcher.getLauncher(), and then keeps only weak references to the views.
        DepthScaleListener depthScaleListener = new DepthScaleListener(this, views);
        mViewScaleAnimator.addUpdateListener(depthScaleListener);
        mViewScaleAnimator.addListener(depthScaleListener);

        if (isAlpha) {
            removeOwnListeners(mViewAlphaAnimator, DepthAlphaListener.class);
            DepthAlphaListener depthScaleListener2 = new DepthAlphaListener(this, views);
            mViewAlphaAnimator.addUpdateListener(depthScaleListener2);
            mViewAlphaAnimator.addListener(depthScaleListener2);
        }
    }

    /**
     * The drag layer is passed as both window and base, so each pivot targets the drag layer's own
     * center.
     */
    private void adjustPivot(List<View> views, DragLayer baseView) {
        if (!mIsContainViewAnim) {
            Logger.warn(TAG, "adjustPivot mIsContainViewAnim is false, return");
            return;
        }
        int size = views.size();
        for (int i = 0; i < size; i++) {
            adjustPivot(baseView, baseView, views.get(i));
        }
    }

    /**
     * Moves the child's pivot to the center of baseView, in baseWindow coordinates.
     */
    private void adjustPivot(DragLayer baseWindow, View baseView, View child) {
        if (baseWindow == null || baseView == null || child == null) {
            return;
        }
        // The base center is computed in window coordinates; integer division truncates, so a
        // measured width of 1081 gives an offset of 540. Views not measured yet report 0 and put
        // the center at the base origin.
        Location2D otherLocation = ViewUtils.getChildLocation(baseWindow, baseView);
        otherLocation.addX(baseView.getMeasuredWidth() / 2)
            .addY(baseView.getMeasuredHeight() / 2);

        Location2D childLocation = ViewUtils.getChildLocation(baseWindow, child);

        // Pivots are in the child's own coordinates, so subtracting the child's origin converts
        // them. Example: drag layer 1080x2340 with its center at (540, 1170) and a hotseat at (0,
        // 2000) gives a pivot of (540, -830), above the hotseat.
        child.setPivotX(otherLocation.getX() - childLocation.getX());
        child.setPivotY(otherLocation.getY() - childLocation.getY());
    }

    /**
     * Like createViewAnimator, this replaces its listeners on every call.
     */
    public void createBitmapAnimator() {
        // The original icon layer is animated only when view animation is off; otherwise any
        // listener already on mIconAlphaAnimator is left as it is.
        if (!mIsContainViewAnim) {
            removeOwnListeners(mIconAlphaAnimator, BokehListener.class);
            BokehListener iconBokehListener = new BokehListener(this, BlurFlag.NONE);
            mIconAlphaAnimator.addUpdateListener(iconBokehListener);
            mIconAlphaAnimator.addListener(iconBokehListener);
        }

        removeOwnListeners(mBlurIconAlphaAnimator, BokehListener.class);
        removeOwnListeners(mBigBlurIconAlphaAnimator, BokehListener.class);
        removeOwnListeners(mScaleAnimator, IconScaleListener.class);
        removeOwnListeners(mBlurWallPaperAnimator, WallPaperAlphaListener.class);
        removeOwnListeners(mBigBlurWallPaperAnimator, WallPaperAlphaListener.class);
        BokehListener blurIconBokehListener = new BokehListener(this, BlurFlag.SMALL);
        mBlurIconAlphaAnimator.addUpdateListener(blurIconBokehListener);
        mBlurIconAlphaAnimator.addListener(blurIconBokehListener);

        // BIG routes values to the big-blur icon layer, while the SMALL listener above feeds the
        // small-blur layer from its own animator.
        BokehListener bigBlurIconBokehListener = new BokehListener(this, BlurFlag.BIG);
        mBigBlurIconAlphaAnimator.addUpdateListener(bigBlurIconBokehListener);
        mBigBlurIconAlphaAnimator.addListener(bigBlurIconBokehListener);

        IconScaleListener iconScaleListener = new IconScaleListener(this);
        mScaleAnimator.addUpdateListener(iconScaleListener);
        mScaleAnimator.addListener(iconScaleListener);

        WallPaperAlphaListener wallPaperAlphaListener1 = new WallPaperAlphaListener(this, BlurFlag.SMALL);
        mBlurWallPaperAnimator.addUpdateListener(wallPaperAlphaListener1);
        mBlurWallPaperAnimator.addListener(wallPaperAlphaListener1);

        WallPaperAlphaListener wallPaperAlphaListener2 = new WallPaperAlphaListener(this, BlurFlag.BIG);
        mBigBlurWallPaperAnimator.addUpdateListener(wallPaperAlphaListener2);
        mBigBlurWallPaperAnimator.addListener(wallPaperAlphaListener2);

    }

    /**
     * Removes only listeners of the given class, so listeners other code added to the same
     * animator survive. The cast holds because every class passed in implements both listener
     * interfaces.
     */
    private static void removeOwnListeners(ValueAnimator animator, Class<?> type) {
        // Android's Animator.getListeners returns null when none were ever added, so a fresh
        // animator ends here.
        ArrayList<Animator.AnimatorListener> listeners = animator.getListeners();
        if (listeners == null) {
            return;
        }
        // Iterating a copy lets removeListener change the animator's list without a
        // ConcurrentModificationException.
        for (Animator.AnimatorListener listener : new ArrayList<>(listeners)) {
            if (type.isInstance(listener)) {
                animator.removeListener(listener);
                animator.removeUpdateListener((ValueAnimator.AnimatorUpdateListener) listener);
            }
        }
    }

    /**
     * Cancelling makes Android call onAnimationCancel and then onAnimationEnd, so end listeners
     * still run and, for Direction.OUT, still restore scale, alpha and pivots.
     */
    public void cancelAnim() {
        endAnimator(mViewAlphaAnimator);
        endAnimator(mViewScaleAnimator);
        endAnimator(mBlurIconAlphaAnimator);
        endAnimator(mBigBlurIconAlphaAnimator);
        endAnimator(mScaleAnimator);
        endAnimator(mBlurWallPaperAnimator);
        endAnimator(mBigBlurWallPaperAnimator);
        endAnimator(mIconAlphaAnimator);
    }

    private void endAnimator(Animator animator) {
        // Only running animators are cancelled; idle ones get no cancel or end callbacks.
        if (animator.isRunning()) {
            Logger.dbg(TAG, "endAnimator");
            animator.cancel();
        }
    }

    /**
     * INIT is the value until setDirection is called. The listeners test only for OUT, so INIT and
     * IN behave the same in their end and start handling.
     */
    enum Direction {
        INIT(-1),
        IN(0),
        OUT(1);
        public final int mDirection;

        Direction(int value) {
            mDirection = value;
        }
    }

    /**
     * Selects which drawable layer a listener writes: in BokehListener NONE means the original
     * icon layer, while WallPaperAlphaListener writes nothing for NONE.
     */
    private enum BlurFlag {
        NONE(0),
        SMALL(1),
        BIG(2);
        public final int mFlag;

        BlurFlag(int flag) {
            mFlag = flag;
        }
    }

    /**
     * Applies the animated value directly as a uniform X and Y scale to every captured view that
     * is still alive.
     */
    private static class DepthScaleListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        private final List<WeakReference<View>> mScaleViews = new ArrayList<WeakReference<View>>();
        private final UnifiedBlurAnimator mUnifiedBlurAnimator;

        DepthScaleListener(UnifiedBlurAnimator unifiedBlurAnimator, List<View> scaleViews) {
            mUnifiedBlurAnimator = unifiedBlurAnimator;
            setWeakRefListView(scaleViews);
        }

        /**
         * Without a current Launcher the pivots stay as adjustPivot last set them; the weak
         * references are stored either way, in list order.
         */
        private void setWeakRefListView(List<View> views) {
            mScaleViews.clear();
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                DragLayer baseWindow = launcher.getDragLayer();
                views.forEach(child -> {
                    mUnifiedBlurAnimator.adjustPivot(baseWindow, baseWindow, child);
                });
            }
            views.forEach(view -> {
                mScaleViews.add(new WeakReference<View>(view));
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationStart(Animator animation) {
            Logger.info(TAG, "DepthScaleListener onAnimationStart duration: " + animation.getDuration());
            // For OUT, views snap to 0.94 before the first frame; each update then overwrites the
            // scale with the animator's value.
            if (mUnifiedBlurAnimator.mDirection == Direction.OUT) {
                mScaleViews.forEach(ref -> {
                    if (ref != null && ref.get() != null) {
                        View view = ref.get();
                        view.setScaleX(0.94f);
                        view.setScaleY(0.94f);
                    }
                });
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Logger.info(TAG, "onAnimationEnd mDirection = " + mUnifiedBlurAnimator.mDirection + "; mScaleViews: "
                + mScaleViews.size());
            // Only an OUT end resets scale to 1 and moves the pivot back to the view center (a
            // 1080x300 hotseat gets 540, 150). After IN, views keep their final scale and the
            // shifted pivot.
            if (mUnifiedBlurAnimator.mDirection == Direction.OUT) {
                mScaleViews.forEach(ref -> {
                    if (ref != null && ref.get() != null) {
                        View view = ref.get();
                        view.setScaleX(1.0f);
                        view.setScaleY(1.0f);
                        view.setPivotY(view.getMeasuredHeight() * 0.5f);
                        view.setPivotX(view.getMeasuredWidth() * 0.5f);
                    }
                });
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator view) {
            // getAnimatedValue returns an Object that is a Float for a float animator, so the
            // unboxing cast holds; the animator's value range is exactly the scale range.
            float value = (float) view.getAnimatedValue();
            Logger.dbg(TAG, "DepthScaleListener onAnimationUpdate value: " + value);
            mScaleViews.forEach(ref -> {
                if (ref != null && ref.get() != null) {
                    View viewNeedScale = ref.get();
                    viewNeedScale.setScaleX(value);
                    viewNeedScale.setScaleY(value);
                }
            });
        }
    }

    /**
     * Captures the same views as DepthScaleListener and applies the animated value as their alpha;
     * start only logs.
     */
    private static class DepthAlphaListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        private final List<WeakReference<View>> mAlphaViews = new ArrayList<WeakReference<View>>();
        private final UnifiedBlurAnimator mUnifiedBlurAnimator;

        DepthAlphaListener(UnifiedBlurAnimator unifiedBlurAnimator, List<View> scaleViews) {
            mUnifiedBlurAnimator = unifiedBlurAnimator;
            setWeakRefListView(scaleViews);
        }

        private void setWeakRefListView(List<View> views) {
            mAlphaViews.clear();
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                DragLayer baseWindow = launcher.getDragLayer();
                views.forEach(child -> {
                    mUnifiedBlurAnimator.adjustPivot(baseWindow, baseWindow, child);
                });
            }
            views.forEach(view -> {
                mAlphaViews.add(new WeakReference<View>(view));
            });
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationStart(Animator animation) {
            Logger.info(TAG, "DepthAlphaListener onAnimationStart duration: " + animation.getDuration());
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Logger.info(TAG, "DepthAlphaListener onAnimationEnd mDirection: " + mUnifiedBlurAnimator.mDirection);
            // After OUT, captured views become fully opaque whatever the last animated value was.
            if (mUnifiedBlurAnimator.mDirection == Direction.OUT) {
                mAlphaViews.forEach(ref -> {
                    if (ref != null && ref.get() != null) {
                        View view = ref.get();
                        view.setAlpha(1.0f);
                    }
                });
            }
        }

        @Override
        public void onAnimationUpdate(ValueAnimator view) {
            float value = (float) view.getAnimatedValue();
            Logger.dbg(TAG, "DepthAlphaListener onAnimationUpdate value: " + value);
            mAlphaViews.forEach(ref -> {
                if (ref != null && ref.get() != null) {
                    View viewNeedAlpha = ref.get();
                    viewNeedAlpha.setAlpha(value);
                }
            });
        }
    }

    /**
     * One instance per icon animator; the flag picks the drawable layer, and the drawable is read
     * on each callback because setBlurDrawable can swap or clear it between frames.
     */
    private static class BokehListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        private final BlurFlag mBlurFlag;
        private final UnifiedBlurAnimator mUnifiedBlurAnimator;

        BokehListener(UnifiedBlurAnimator unifiedBlurAnimator, BlurFlag flag) {
            mUnifiedBlurAnimator = unifiedBlurAnimator;
            mBlurFlag = flag;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationUpdate(ValueAnimator view) {
            // With no drawable, frames are dropped and the icon hiding check below is skipped as
            // well.
            if (mUnifiedBlurAnimator.mBlurDrawable == null) {
                Logger.warn(TAG, "BokehListener onAnimationUpdate mBlurDrawable is null");
                return;
            }
            float value = (float) view.getAnimatedValue();
            if (mBlurFlag == BlurFlag.SMALL) {
                mUnifiedBlurAnimator.mBlurDrawable.setIconAlpha(value);
            } else if (mBlurFlag == BlurFlag.BIG) {
                mUnifiedBlurAnimator.mBlurDrawable.setBigIconAlpha(value);
            } else {
                mUnifiedBlurAnimator.mBlurDrawable.setOriginalIconAlpha(value);
            }
            // All three conditions must hold each frame: gesture navigation, the hide-allowed
            // flag, and an icon open animation. The end and cancel callbacks clear the flag, so
            // hiding stops once any bokeh animator finishes.
            if (GestureUtil.isGestureNav() && UnifiedBlurUtils.isCanHideIcon()
                && HwSpringAnimationManager.getInstance().isIconOpenAnim()) {
                UnifiedBlurUtils.checkAndHideScreenIcon();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The flag is cleared before the drawable check, so it is reset even when no drawable
            // is set.
            UnifiedBlurUtils.setIsCanHideIcon(false);
            if (mUnifiedBlurAnimator.mBlurDrawable == null) {
                Logger.warn(TAG, "BokehListener onAnimationEnd mBlurDrawable is null");
                return;
            }
            Logger.info(TAG, "BokehListener onAnimationEnd mBlurFlag: " + mBlurFlag);
            // Whatever this listener's flag, an OUT end zeroes the small-blur icon layer through
            // setIconAlpha.
            if (mUnifiedBlurAnimator.mDirection == Direction.OUT) {
                mUnifiedBlurAnimator.mBlurDrawable.setIconAlpha(0f);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Android follows a cancel with onAnimationEnd, which clears the flag again and
            // applies the OUT handling.
            super.onAnimationCancel(animation);
            UnifiedBlurUtils.setIsCanHideIcon(false);
        }
    }

    /**
     * Passes the animated value to the drawable's icon scale on each frame; start only logs the
     * scale the drawable has before the first frame.
     */
    private static class IconScaleListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        private final UnifiedBlurAnimator mUnifiedBlurAnimator;

        IconScaleListener(UnifiedBlurAnimator unifiedBlurAnimator) {
            mUnifiedBlurAnimator = unifiedBlurAnimator;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            if (mUnifiedBlurAnimator.mBlurDrawable == null) {
                Logger.warn(TAG, "IconScaleListener onAnimationStart mBlurDrawable is null");
                return;
            }
            Logger.info(TAG, "IconScaleListener onAnimationStart value: "
                + mUnifiedBlurAnimator.mBlurDrawable.getIconScale());
        }

        @Override
        public void onAnimationUpdate(ValueAnimator view) {
            if (mUnifiedBlurAnimator.mBlurDrawable == null) {
                Logger.warn(TAG, "IconScaleListener onAnimationUpdate mBlurDrawable is null");
                return;
            }
            float value = (float) view.getAnimatedValue();
            Logger.info(TAG, "IconScaleListener onAnimationUpdate value: " + value);
            mUnifiedBlurAnimator.mBlurDrawable.setIconScale(value);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Only OUT with a drawable present restores icon scale to 1; after IN the last
            // animated scale stays.
            if (mUnifiedBlurAnimator.mBlurDrawable != null && mUnifiedBlurAnimator.mDirection == Direction.OUT) {
                Logger.info(TAG, "IconScaleListener onAnimationEnd value: 1f");
                mUnifiedBlurAnimator.mBlurDrawable.setIconScale(1f);
            }
            Logger.info(TAG, "IconScaleListener onAnimationEnd");
        }
    }

    /**
     * One instance per wallpaper animator, with SMALL or BIG choosing the blurred wallpaper layer;
     * the drawable is read on each callback.
     */
    private static class WallPaperAlphaListener extends AnimatorListenerAdapter
            implements ValueAnimator.AnimatorUpdateListener {
        private final BlurFlag mBlurFlag;
        private final UnifiedBlurAnimator mUnifiedBlurAnimator;

        WallPaperAlphaListener(UnifiedBlurAnimator unifiedBlurAnimator, BlurFlag flag) {
            mUnifiedBlurAnimator = unifiedBlurAnimator;
            mBlurFlag = flag;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationUpdate(ValueAnimator view) {
            if (mUnifiedBlurAnimator.mBlurDrawable == null) {
                Logger.warn(TAG, "WallPaperAlphaListener onAnimationUpdate mBlurDrawable is null");
                return;
            }
            float value = (float) view.getAnimatedValue();
            if (mBlurFlag == BlurFlag.SMALL) {
                mUnifiedBlurAnimator.mBlurDrawable.setWallPaperAlpha(value);
            } else if (mBlurFlag == BlurFlag.BIG) {
                mUnifiedBlurAnimator.mBlurDrawable.setBigWallPaperAlpha(value);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            // The %s placeholder prints the enum's name; Locale.ENGLISH keeps the formatting
            // independent of the device locale.
            Logger.info(TAG,
                String.format(Locale.ENGLISH, "WallPaperAlphaListener onAnimationEnd " + "mDirection=%s",
                    mUnifiedBlurAnimator.mDirection));
            super.onAnimationEnd(animation);
            if (mUnifiedBlurAnimator.mBlurDrawable == null) {
                return;
            }
            // Either wallpaper animator ending OUT zeroes both the small and big wallpaper layers,
            // not only its own.
            if (mUnifiedBlurAnimator.mDirection == Direction.OUT) {
                mUnifiedBlurAnimator.mBlurDrawable.setWallPaperAlpha(0f);
                mUnifiedBlurAnimator.mBlurDrawable.setBigWallPaperAlpha(0f);
            }
        }
    }

    /**
     * Listeners read this at callback time, not when they are created.
     */
    public Direction getDirection() {
        return mDirection;
    }

    /**
     * Set this before starting the animators: start and end callbacks branch on it, so changing it
     * mid-run changes how the run ends.
     */
    public void setDirection(Direction direction) {
        mDirection = direction;
    }

    /**
     * 是否包含视图动画
     */
    private final boolean mIsContainViewAnim;

    /**
     * 视图缩放动画
     */
    private final ValueAnimator mViewScaleAnimator = LauncherAnimUtils.ofFloat(1, 0f, 1f);

    /**
     * 视图透明度动画
     */
    private final ValueAnimator mViewAlphaAnimator = LauncherAnimUtils.ofFloat(1, 0f, 1f);

    /**
     * 原始图标透明度动画
     */
    private final ValueAnimator mIconAlphaAnimator = LauncherAnimUtils.ofFloat(1, 0f, 1f);

    /**
     * 模糊图标透明度动画
     */
    private final ValueAnimator mBlurIconAlphaAnimator = LauncherAnimUtils.ofFloat(1, 0f, 1f);

    /**
     * 大模糊图标透明度动画
     */
    private final ValueAnimator mBigBlurIconAlphaAnimator = LauncherAnimUtils.ofFloat(1, 0f, 1f);

    /**
     * 图标缩放动画
     */
    private final ValueAnimator mScaleAnimator = LauncherAnimUtils.ofFloat(1, 0f, 1f);

    /**
     * 模糊壁纸透明度动画
     */
    private final ValueAnimator mBlurWallPaperAnimator = LauncherAnimUtils.ofFloat(1, 0f, 1f);

    /**
     * 大图模糊壁纸透明度动画
     */
    private final ValueAnimator mBigBlurWallPaperAnimator = LauncherAnimUtils.ofFloat(1, 0f, 1f);

    /**
     * 当前方向
     */
    private Direction mDirection = Direction.INIT;

    /**
     * 当前模糊 Drawable
     */
    private UnifiedBlurDrawable mBlurDrawable = null;

    /**
     * Returns the live shared animator; callers set duration, interpolator or values and start it,
     * and the listeners from the create methods stay attached.
     */
    public ValueAnimator getViewScaleAnimator() {
        return mViewScaleAnimator;
    }

    public ValueAnimator getViewAlphaAnimator() {
        return mViewAlphaAnimator;
    }

    /**
     * This animator has listeners only on an instance built with isContainViewAnim false and after
     * createBitmapAnimator has run.
     */
    public ValueAnimator getIconAlphaAnimator() {
        return mIconAlphaAnimator;
    }

    public ValueAnimator getBlurIconAlphaAnimator() {
        return mBlurIconAlphaAnimator;
    }

    public ValueAnimator getBigBlurIconAlphaAnimator() {
        return mBigBlurIconAlphaAnimator;
    }

    public ValueAnimator getScaleAnimator() {
        return mScaleAnimator;
    }

    public ValueAnimator getBlurWallPaperAnimator() {
        return mBlurWallPaperAnimator;
    }

    public ValueAnimator getBigBlurWallPaperAnimator() {
        return mBigBlurWallPaperAnimator;
    }

    /**
     * May be null; every bokeh, icon scale and wallpaper listener checks it before use.
     */
    public UnifiedBlurDrawable getBlurDrawable() {
        return mBlurDrawable;
    }

    /**
     * Passing null makes the bitmap listeners skip their frames and OUT resets until a drawable is
     * set again.
     */
    public void setBlurDrawable(UnifiedBlurDrawable blurDrawable) {
        mBlurDrawable = blurDrawable;
    }
}
