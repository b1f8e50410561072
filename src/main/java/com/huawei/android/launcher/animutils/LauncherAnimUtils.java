/*
 * Provides shared launcher animation helpers. Factory methods build animators and register them so
 * that onViewRefreshed can end or cancel whichever of them are still running. A set of static
 * flags records which gesture and animation phases are under way, and isUiThreadBusy combines them
 * into one answer. Other helpers measure the transparent border of square icon bitmaps, blank and
 * restore icons, clear window snapshot views, and look up spring interpolator parameters from
 * small 3x3 tables. All state is static and shared by every caller.
 */
package com.huawei.android.launcher.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatProperty;
import android.util.Property;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.huawei.android.hwaps.ApsServiceHelper;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.perf.PerfUtil;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

/**
 * Launcher animation util.
 *
 */
public class LauncherAnimUtils {
    private static final String TAG = "LauncherAnimUtils ";

    /**
     * Animates uniform scale by writing the same value to scaleX and scaleY. A null view is
     * ignored on set and reads as 0. The getter reports only scaleX, so a view whose X and Y
     * scales differ starts from its X scale.
     */
    public static final Property<View, Float> SCALE_PROPERTY = new Property<View, Float>(Float.class, "scale") {
        @Override
        public void set(View view, Float value) {
            if (view == null) {
                return;
            }
            view.setScaleX(value.floatValue());
            view.setScaleY(value.floatValue());
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(view == null ? 0.0f : view.getScaleX());
        }
    };
    // Reuse the framework property when it already is a FloatProperty.
    public static final FloatProperty<View> VIEW_TRANSLATE_X = View.TRANSLATION_X instanceof FloatProperty
            ? (FloatProperty<View>) View.TRANSLATION_X
            : new FloatProperty<View>("translateX") {
        @Override
        public void setValue(View view, float translationX) {
            if (view == null) {
                return;
            }
            view.setTranslationX(translationX);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(view != null ? view.getTranslationX() : 0.0f);
        }
    };
    /**
     * Same pattern as VIEW_TRANSLATE_X, applied to translationY.
     */
    public static final FloatProperty<View> VIEW_TRANSLATE_Y = View.TRANSLATION_Y instanceof FloatProperty
            ? (FloatProperty<View>) View.TRANSLATION_Y
            : new FloatProperty<View>("translateY") {
        @Override
        public void setValue(View view, float translationY) {
            if (view == null) {
                return;
            }
            view.setTranslationY(translationY);
        }

        @Override
        public Float get(View view) {
            return Float.valueOf(view != null ? view.getTranslationY() : 0.0f);
        }
    };
    /**
     * Spring factors for viewType 0 in portrait, indexed [row][column]. Every spring table here is
     * 3x3, so a row and column that pass the bounds check in getSpringInterpolator index each of
     * them.
     */
    private static final float[][] FACTOR_ARR_FOR_APP = {new float[]{1.45f, 1.45f, 1.45f}, new float[]{1.45f, 1.45f, 1.45f},
            new float[]{1.45f, 1.45f, 1.45f}};
    /**
     * Landscape factors that replace FACTOR_ARR_FOR_APP when DisplayRotationListener reports
     * landscape. They apply only while the home overview switch is off.
     */
    private static final float[][] FACTOR_ARR_FOR_APP_HORIZON = {new float[]{1.75f,
            1.75f,
            1.75f}, new float[]{2.0f, 2.0f, 2.0f}, new float[]{2.0f, 2.0f, 2.0f}};
    /**
     * Factor used instead of either orientation table whenever
     * HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen() is true.
     */
    private static final float[][] FACTOR_ARR_FOR_HOME_SLIDE_UP = {new float[]{1.3f, 1.3f, 1.3f},
            new float[]{1.3f, 1.3f, 1.3f}, new float[]{1.3f, 1.3f, 1.3f}};
    /**
     * Velocity paired with the app factors when the home overview switch is off. For example, row
     * 2 column 0 gives 2.2.
     */
    private static final float[][] VELOCITY_ARR_FOR_APP = {new float[]{1.5f, 1.5f, 1.5f}, new float[]{1.8f, 1.8f, 1.8f},
            new float[]{2.2f, 2.1f, 2.1f}};
    private static final float[][] VELOCITY_ARR_FOR_HOME_SLIDE_UP = {new float[]{1.3f,
            1.3f, 1.3f}, new float[]{2.2f, 2.2f, 2.2f}, new float[]{2.2f, 2.1f, 2.1f}};
    /**
     * Header icon factor and velocity are indexed by viewType (0..2). Index 2, for example, yields
     * factor 0.8 with velocity 1.6.
     */
    private static final float[] FACTOR_ARR_FOR_TASK_HEADER_ICON = {0.8f, 0.8f, 0.8f};
    private static final float[] VELOCITY_ARR_FOR_TASK_HEADER_ICON = {1.0f, 1.3f, 1.6f};
    /**
     * Holds the animators currently running, each mapped to 1 if onViewRefreshed should end it or
     * 0 if it should cancel it. Entries are added in onAnimationStart and removed on end or
     * cancel. Weak keys let an animator that is dropped without either callback be collected.
     */
    private static WeakHashMap<Animator, Integer> sAnimators = new WeakHashMap<>(8);
    private static boolean sIsBlockBackHomeAnim = false;
    private static boolean sIsDragViewAnimStart = false;
    private static boolean sIsFromBottomSuccess = false;
    private static boolean sIsAttachAnimDoing = false;
    private static Animator sFolderRingNeutralAnimator;
    /**
     * One listener instance is shared by every animator passed to endOnViewRefreshed. It tags them
     * with 1, so onViewRefreshed jumps them to their final values instead of cancelling.
     */
    private static AnimatorListenerAdapter sEndAnimListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            LauncherAnimUtils.sAnimators.remove(animation);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            LauncherAnimUtils.sAnimators.remove(animation);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            LauncherAnimUtils.sAnimators.put(animation, 1);
        }
    };
    private static boolean sIsProgressInternalAnimDoing = false;
    private static boolean sIsGestureMoving = false;
    private static boolean sIsHaveVibrated = false;
    private static boolean sIsFirstDisplayTask = false;
    private static boolean sIsLaunchingTask = false;
    private static int sLastNewTaskId;
    private static GestureEndTarget sGestureEndTarget;
    private static boolean sIsLastGestureEffective = true;
    private static boolean sIsFromThreeKey;
    private static boolean sIsNewTaskChanging = false;
    private static boolean sIsHaveDragEnded = false;
    /**
     * Returned unchanged by getAnimDurationSettingScale. Only setAnimDurationSettingScale writes
     * it, so it stays 1.0 until that is called.
     */
    private static float sAnimDurationSettingScale = 1.0f;
    private static boolean sIsLandscapeBackHomeAnimDoing = false;
    private static boolean sIsHideTaskAnimDoing = false;
    private static boolean sIsBackAnimationDoing = false;
    private static boolean sIsFromRecentToSettings = false;
    private static boolean sIsOverviewScrolling = false;
    private static boolean sIsSingleHandGestureDoing = false;
    private static boolean sIsJustProcessedSingleHand = false;
    private static boolean sIsUnlockAnimationRunning = false;
    private static boolean sIsAllAppsAnimDoing;
    private static boolean sIsDisplayIndicator;
    private static boolean sIsSingleHandAnimDoing = false;
    private static boolean sIsRecentsToNewWorkspaceAnimEnd = true;
    /**
     * Despite the m prefix this is a static flag like the others, shared across all callers.
     */
    private static boolean mIsTouchInProgress = false;
    private static boolean sIsQuickSwitchAnimDoing = false;
    private static boolean sIsAppLaunchAnimDoing = false;
    private static boolean sIsInwardFoldAnimDoing = false;
    private static boolean sIsGlobalSearchEnterAnimDoing = false;

    /**
     * Logs the new value before storing it, so the log shows every transition of the all-apps
     * flag.
     */
    public static void setIsAllAppsAnimDoing(boolean isAllAppsAnimDoing) {
        StringBuilder data = new StringBuilder();
        data.append("setIsAllAppsAnimDoing : ");
        data.append(isAllAppsAnimDoing);
        Logger.info(TAG, data.toString());
        sIsAllAppsAnimDoing = isAllAppsAnimDoing;
    }

    public static void setInwardFoldAnimDoing(boolean isInwardFoldAnimDoing) {
        Logger.info(TAG, "setInwardFoldAnimDoing : " + isInwardFoldAnimDoing);
        sIsInwardFoldAnimDoing = isInwardFoldAnimDoing;
    }

    /**
     * The flag feeds isUiThreadBusy. PerfUtil.delayGcTask is called only when the animation
     * starts, never when it stops.
     */
    public static void setAppLaunchAnimDoing(boolean isDoing) {
        Logger.info(TAG, "setAppLaunchAnimDoing:" + isDoing);
        sIsAppLaunchAnimDoing = isDoing;
        if (isDoing) {
            PerfUtil.delayGcTask(8);
        }
    }

    public static void setAttachAnimDoing(boolean isAttachAnimDoing) {
        sIsAttachAnimDoing = isAttachAnimDoing;
    }

    /**
     * Like setAppLaunchAnimDoing, this stores a flag read by isUiThreadBusy and calls
     * PerfUtil.delayGcTask only on the true transition, with a different argument.
     */
    public static void setIsUnlockAnimationRunning(boolean isDoing) {
        Logger.info(TAG, "setIsUnlockAnimationRunning:" + isDoing);
        sIsUnlockAnimationRunning = isDoing;
        if (isDoing) {
            PerfUtil.delayGcTask(1);
        }
    }

    public static void setIsLandscapeBackHomeAnimDoing(boolean isLandscapeBackHomeAnimDoing) {
        Logger.info(TAG, "setIsLandscapeBackHomeAnimDoing:" + isLandscapeBackHomeAnimDoing);
        sIsLandscapeBackHomeAnimDoing = isLandscapeBackHomeAnimDoing;
    }

    /**
     * The stored flag is read by both getBackHomeAnimatioStatus and isUiThreadBusy. The GC delay
     * is requested only when the animation begins.
     */
    public static void setBackHomeAnimationStatus(boolean isDoing) {
        sIsBackAnimationDoing = isDoing;
        StringBuilder data = new StringBuilder();
        data.append("setBackHomeAnimationStatus ");
        data.append(isDoing);
        Logger.info(TAG, data.toString());
        if (isDoing) {
            PerfUtil.delayGcTask(7);
        }
    }

    public static void setOverViewScrollStatus(boolean isDoing) {
        sIsOverviewScrolling = isDoing;
        StringBuilder data = new StringBuilder();
        data.append("setOverViewScrollStatus ");
        data.append(isDoing);
        Logger.info(TAG, data.toString());
    }

    /**
     * Returns true if any of seven flags is set or the workspace is scrolling. The checks are
     * split into two groups only so that each log line stays readable; both branches give the same
     * result. It logs only when it returns true.
     */
    public static boolean isUiThreadBusy() {
        boolean isWorkspaceScrolling = isWorkspacePageMoving();
        if (sIsGestureMoving || sIsQuickSwitchAnimDoing || isWorkspaceScrolling) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "isUiThreadBusy gesture = %b quickSwitch = %b workSpaceMove = %b",
                    Boolean.valueOf(sIsGestureMoving), Boolean.valueOf(sIsQuickSwitchAnimDoing),
                    Boolean.valueOf(isWorkspaceScrolling)));
            return true;
        } else if (sIsBackAnimationDoing || sIsUnlockAnimationRunning || sIsAppLaunchAnimDoing
                || sIsInwardFoldAnimDoing) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "isUiThreadBusy backAnim = %b unlockAnim = %b appAnim = %b inwardFoldAnim = %b",
                    Boolean.valueOf(sIsBackAnimationDoing), Boolean.valueOf(sIsUnlockAnimationRunning),
                    Boolean.valueOf(sIsAppLaunchAnimDoing), Boolean.valueOf(sIsInwardFoldAnimDoing)));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tracking starts only when the animator actually starts, so an animator that is built but
     * never started is never seen by onViewRefreshed. A fresh listener is added per call, which
     * tags the animator with 0 (cancel on refresh).
     */
    public static void cancelOnViewRefreshed(Animator animator) {
        if (animator == null) {
            Logger.warn(TAG, "cancelOnViewRefreshed. animator is null.");
        } else {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LauncherAnimUtils.sAnimators.remove(animation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    LauncherAnimUtils.sAnimators.remove(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    LauncherAnimUtils.sAnimators.put(animation, 0);
                }
            });
        }
    }

    /**
     * Unlike cancelOnViewRefreshed this reuses the shared sEndAnimListener, which tags the
     * animator with 1 (end on refresh).
     */
    public static void endOnViewRefreshed(Animator animator) {
        if (animator == null) {
            Logger.warn(TAG, "endOnViewRefreshed. animator is null.");
        } else {
            animator.addListener(sEndAnimListener);
        }
    }

    /**
     * The loop walks a snapshot of sAnimators because end() and cancel() fire listeners that
     * remove entries from sAnimators. Iterating the live map while that happens could throw
     * ConcurrentModificationException. Each entry is also removed after handling, even when it was
     * not running.
     */
    public static void onViewRefreshed() {
        Map<Animator, Integer> animators = new HashMap<>(sAnimators.size());
        animators.putAll(sAnimators);
        for (Map.Entry<Animator, Integer> entry : animators.entrySet()) {
            Animator animator = entry.getKey();
            // Weak keys can be cleared between the copy and this check, so a null key is possible.
            // It is skipped, and passing it to remove is harmless.
            if (animator != null && animator.isRunning()) {
                if (entry.getValue().intValue() == 1) {
                    animator.end();
                } else {
                    animator.cancel();
                }
            }
            sAnimators.remove(animator);
        }
    }

    /**
     * Builds a set that onViewRefreshed cancels, leaving its children wherever they stopped.
     */
    public static AnimatorSet createAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        cancelOnViewRefreshed(animatorSet);
        return animatorSet;
    }

    /**
     * Builds a set that onViewRefreshed ends instead, so its children snap to their final values.
     */
    public static AnimatorSet createAnimatorSetEndInterrupt() {
        AnimatorSet animatorSet = new AnimatorSet();
        endOnViewRefreshed(animatorSet);
        return animatorSet;
    }

    public static ValueAnimator ofFloat(float... values) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(values);
        cancelOnViewRefreshed(valueAnimator);
        return valueAnimator;
    }

    /**
     * Only interrupt == 1 selects end-on-refresh. Any other value, including 0 or negative
     * numbers, falls back to cancel-on-refresh.
     */
    public static ValueAnimator ofFloat(int interrupt, float... values) {
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setFloatValues(values);
        if (interrupt == 1) {
            endOnViewRefreshed(valueAnimator);
        } else {
            cancelOnViewRefreshed(valueAnimator);
        }
        return valueAnimator;
    }

    /**
     * Target, property name and values are set separately on an empty ObjectAnimator. The
     * FirstFrameAnimatorHelper instance is constructed with the animator and view and not kept
     * here.
     */
    public static ObjectAnimator ofFloat(View target, String propertyName, float... values) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(target);
        animator.setPropertyName(propertyName);
        animator.setFloatValues(values);
        cancelOnViewRefreshed(animator);
        new FirstFrameAnimatorHelper(animator, target);
        return animator;
    }

    public static ObjectAnimator ofFloat(View target, Property<View, Float> property, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, property, values);
        cancelOnViewRefreshed(animator);
        new FirstFrameAnimatorHelper(animator, target);
        return animator;
    }

    public static ObjectAnimator ofInt(View target, String propertyName, int... values) {
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(target);
        animator.setPropertyName(propertyName);
        animator.setIntValues(values);
        cancelOnViewRefreshed(animator);
        new FirstFrameAnimatorHelper(animator, target);
        return animator;
    }

    /**
     * Delegates with the view as both the animated object and the view given to
     * FirstFrameAnimatorHelper.
     */
    public static ObjectAnimator ofPropertyValuesHolder(View target, PropertyValuesHolder... values) {
        return ofPropertyValuesHolder(target, target, values);
    }

    /**
     * Keeps the animated object separate from the view given to FirstFrameAnimatorHelper, although
     * the only caller passes the same view for both.
     */
    private static ObjectAnimator ofPropertyValuesHolder(Object target, View targetView, PropertyValuesHolder... values) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, values);
        cancelOnViewRefreshed(animator);
        new FirstFrameAnimatorHelper(animator, targetView);
        return animator;
    }

    /**
     * Halves the absolute velocity and passes it to AnimationUtil.boundToRange with bounds 2 and
     * 6, then truncates the result to int. For example, velocity -9 gives 4.5 before the bound is
     * applied.
     */
    public static int blockedFlingDurationFactor(float velocity) {
        return (int) AnimationUtil.boundToRange(Math.abs(velocity) / 2.0f, 2.0f, 6.0f);
    }

    /**
     * Counts how many fully transparent square rings surround the icon. Each pass i sums the alpha
     * of column i, row i, column w-1-i and row w-1-i across the whole side. The first i whose sum
     * is nonzero is returned. Example: a 4x4 bitmap with only the centre 2x2 opaque has a zero sum
     * at i=0 and a nonzero one at i=1, so it returns 1.
     */
    public static int getIconHyalineWidth(Bitmap iconBitmap) {
        if (!GraphicUtil.isBitmapLegal(iconBitmap)) {
            Logger.warn(TAG, "Bitmap is null or is Recycled");
            return 0;
        } else if (iconBitmap.getWidth() != iconBitmap.getHeight()) {
            Logger.warn(TAG, "Bitmap is incorrect!");
            return 0;
        } else {
            for (int iconHyalineWidth = 0; iconHyalineWidth < iconBitmap.getWidth(); iconHyalineWidth++) {
                int totalVerticalAlpha = 0;
                for (int iconVerticalHyalineWidth = 0; iconVerticalHyalineWidth < iconBitmap.getHeight(); iconVerticalHyalineWidth++) {
                    totalVerticalAlpha += Color.alpha(iconBitmap.getPixel(iconHyalineWidth, iconVerticalHyalineWidth))
                            + Color.alpha(iconBitmap.getPixel(iconVerticalHyalineWidth, iconHyalineWidth))
                            + Color.alpha(
                            iconBitmap.getPixel((iconBitmap.getWidth() - iconHyalineWidth) - 1, iconVerticalHyalineWidth))
                            + Color.alpha(
                            iconBitmap.getPixel(iconVerticalHyalineWidth, (iconBitmap.getWidth() - iconHyalineWidth) - 1));
                }
                if (totalVerticalAlpha != 0) {
                    Logger.info(TAG, "icon hyaline width:" + (iconHyalineWidth + 1));
                    return iconHyalineWidth;
                }
            }
            // Reached when every ring is transparent, so a fully transparent icon reports 0, the
            // same as an icon that is opaque at its edge.
            Logger.info(TAG, "icon hyaline width:0");
            return 0;
        }
    }

    /**
     * Caches the scanned width on the ShortcutInfo. Because 0 means not cached, an icon whose real
     * width is 0 is rescanned on every call.
     */
    public static int getIconHyalineWidth(ShortcutInfo info) {
        if (info == null) {
            return 0;
        }
        Bitmap iconBitmap = info.getIcon();
        if (!GraphicUtil.isBitmapLegal(iconBitmap)) {
            return 0;
        }
        int anInt = info.getIconHyalineWidth();
        if (anInt != 0) {
            return anInt;
        }
        int iconHyalineWidth = getIconHyalineWidth(iconBitmap);
        info.setIconHyalineWidth(iconHyalineWidth);
        return iconHyalineWidth;
    }

    /**
     * Uses a fixed share of the side instead of scanning pixels. For example, a 192-pixel side
     * gives 192 × 0.052083332 ≈ 9.99999, which rounds to 10. Non-square or illegal bitmaps return
     * 0.
     */
    public static int getFixedIconHyalineWidth(Bitmap iconBitmap) {
        if (!GraphicUtil.isBitmapLegal(iconBitmap)) {
            Logger.warn(TAG, "Bitmap is null or is Recycled");
            return 0;
        } else if (iconBitmap.getWidth() != iconBitmap.getHeight()) {
            Logger.warn(TAG, "Bitmap is incorrect!");
            return 0;
        } else {
            return Math.round(iconBitmap.getWidth() * 0.052083332f);
        }
    }

    /**
     * True only when closeType is not 7 and WallpaperUtil reports the official theme.
     */
    public static boolean isIconHyalineWidthFixedRatio(int closeType) {
        return closeType != 7 && WallpaperUtil.isOfficialTheme();
    }

    /**
     * For a BubbleTextView, the top compound drawable is swapped for a new blank ARGB_8888 bitmap
     * sized to the icon. The bounds match the icon, so the view keeps its layout while showing
     * nothing. Badges are hidden, and dynamic updates are suspended so they cannot redraw the real
     * icon. A FolderIcon only gets its return-home flag set. Other view types and a null launcher
     * are ignored.
     */
    public static void hideIcon(Launcher launcher, View view) {
        if (launcher == null) {
            return;
        }
        if (view instanceof BubbleTextView) {
            int iconSize = (int) CellNumCalculator.getInstance(launcher).getIconSize(true);
            Bitmap transBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Drawable bitmapDrawable = new BitmapDrawable(launcher.getResources(), transBitmap);
            bitmapDrawable.setBounds(0, 0, iconSize, iconSize);
            BubbleTextView bubbleTextView = (BubbleTextView) view;
            bubbleTextView.setNeedHideBadge(true);
            bubbleTextView.setShowState(false);
            if (view instanceof DynamicIcon) {
                ((DynamicIcon) view).setDynamicIconSuspendUpdate(true);
            }
            bubbleTextView.setCompoundDrawables(null, bitmapDrawable, null, null);
            Logger.info(TAG, String.format(Locale.ENGLISH, "hideIcon icon=%s scale=%f", view, Float.valueOf(view.getScaleX())));
        } else if (view instanceof FolderIcon) {
            ((FolderIcon) view).setReturnHomeIsDoing(true);
        }
    }

    /**
     * Reverses hideIcon. It restores the show state and the given drawable, re-shows badges only
     * if hideIcon had hidden them, and resumes dynamic icon updates. The early return keeps a
     * BubbleTextView from reaching the FolderIcon branch.
     */
    public static void showIcon(View icon, Drawable drawable) {
        if (icon instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) icon;
            bubbleTextView.setShowState(true);
            bubbleTextView.setIcon(drawable);
            if (bubbleTextView.isBadgeNeedHide()) {
                bubbleTextView.setNeedHideBadge(false);
                bubbleTextView.showBubbleTextAllMark();
            } else {
                Logger.info(TAG, "showIcon no need show Badge animation");
            }
            if (icon instanceof DynamicIcon) {
                ((DynamicIcon) icon).setDynamicIconSuspendUpdate(false);
            }
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "showIcon icon=%s alpha=%f vis=%d drawable alpha=%f size=%s BubbleTextView size=%d", icon,
                    Float.valueOf(icon.getAlpha()), Integer.valueOf(icon.getVisibility()),
                    Float.valueOf(drawable == null ? 0.0f : drawable.getAlpha()),
                    drawable == null ? Integer.valueOf(0) : drawable.getIntrinsicWidth() + "/" + drawable.getBounds(),
                    Integer.valueOf(bubbleTextView.getIconSize())));
            return;
        }
        if (icon instanceof FolderIcon) {
            ((FolderIcon) icon).setReturnHomeIsDoing(false);
        }
    }

    /**
     * Does nothing when no launcher exists or the notch display switch is open. Otherwise it
     * passes resetFlag with 0 to updateUiState.
     */
    public static void resetSysUiState(int resetFlag) {
        BaseActivity launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (HwNotchUtils.getInstance(launcher).isDisplayNotchSwitchOpen()) {
            return;
        }
        launcher.getSystemUiController().updateUiState(resetFlag, 0);
    }

    /**
     * Finds every RoundImageView directly under the launcher root view and removes them. The list
     * is fixed at call time, so snapshots added later are not included.
     */
    public static void cleanAllWindowSnapshot() {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getRootView() == null) {
            return;
        }
        int childCount = launcher.getRootView().getChildCount();
        final List<View> imageViews = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            View child = launcher.getRootView().getChildAt(i);
            if (child instanceof RoundImageView) {
                imageViews.add(child);
            }
        }
        if (imageViews.size() <= 0) {
            return;
        }
        // On lite devices the views are removed on the main executor right away.
        if (Settings.isLiteDevice()) {
            Executors.MAIN_EXECUTOR.execute(() -> {
                for (View view : imageViews) {
                    launcher.getRootView().removeView(view);
                    Logger.info(TAG, "lite removeSnapshotImage child view:" + view);
                }
            });
            return;
        }
        // On other devices removal waits until the launcher next resumes or stops. Both callbacks
        // are registered from the main thread, and each runs the same removal over the same list.
        Executors.MAIN_EXECUTOR.post(() -> {
            Runnable r = () -> {
                for (View view : imageViews) {
                    launcher.getRootView().removeView(view);
                    Logger.info(TAG, "removeSnapshotImage child view:" + view);
                }
            };
            launcher.addOnResumeCallback(r::run);
            launcher.addOnStopCallback(r::run);
        });
    }

    /**
     * A missing interpolator resource is logged and replaced with a LinearInterpolator, so callers
     * never get an exception from this call.
     */
    public static Interpolator loadInterpolator(Context context, int id) {
        try {
            return AnimationUtils.loadInterpolator(context, id);
        } catch (Resources.NotFoundException e) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "loadInterpolator NotFoundException id=%d", Integer.valueOf(id)));
            return new LinearInterpolator();
        }
    }

    public static boolean isSupportSoftLightAnim() {
        return RoPropConstant.IS_USE_SOFTLIGHT_ANIM && RoPropConstant.IS_EMUI_LITE;
    }

    /**
     * Evaluates to false when there is no launcher or no workspace, instead of throwing.
     */
    public static boolean isWorkspacePageMoving() {
        return Optional.ofNullable(Launcher.getLauncher())
                .map(Launcher::getWorkspace)
                .map(PagedView::isScrollingOrSliding)
                .orElse(false);
    }

    /**
     * Maps the three named targets to scene strings; every other target shares the default string.
     * A null target would throw in the switch, so callers must check for null first, as
     * notifyGestureAnimationState does.
     */
    private static String getGestureScene(GestureEndTarget target) {
        switch (target) {
            case NEW_TASK:
                return "H_QS";
            case RECENTS:
                return "MULTI_TASKING";
            case LAST_TASK:
                return "H_LT";
            default:
                return "APP_BACK_ANIMATION";
        }
    }

    /**
     * Does nothing when no end target has been set through setGestureEndTarget. The target's
     * hashCode is sent as the id with both begin and end, so within one process the two calls for
     * the same target carry the same id.
     */
    public static void notifyGestureAnimationState(boolean startAnimList) {
        GestureEndTarget gestureEndTarget = getGestureEndTarget();
        if (gestureEndTarget == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "notifyGestureAnimationState: endTarget is null, starting=%b", Boolean.valueOf(startAnimList)));
            return;
        }
        String state = getGestureScene(gestureEndTarget);
        if (startAnimList) {
            ApsServiceHelper.notifyAnimationBegin(state, gestureEndTarget.hashCode());
        } else {
            ApsServiceHelper.notifyAnimationEnd(state, gestureEndTarget.hashCode());
        }
    }

    /**
     * Only viewType 0 is supported. Any other type logs a warning and gets an interpolator with
     * factor and velocity 0. A row or column outside 0..2 also returns (0, 0). Example: row 2,
     * column 0, portrait, switch off gives factor 1.45 and velocity 2.2. With the switch on it
     * gives 1.3 and 2.2 in either orientation.
     */
    public static HwSpringInterpolator getSpringInterpolator(int row, int column, int viewType) {
        float factor = 0.0f;
        float velocity = 0.0f;
        if (viewType == 0) {
            if (row < 0 || row >= FACTOR_ARR_FOR_APP.length || column < 0 || column >= FACTOR_ARR_FOR_APP[row].length) {
                return new HwSpringInterpolator(0.0f, 0.0f);
            }
            factor = DisplayRotationListener.isLandscape() ? FACTOR_ARR_FOR_APP_HORIZON[row][column] : FACTOR_ARR_FOR_APP[row][column];
            if (HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
                factor = FACTOR_ARR_FOR_HOME_SLIDE_UP[row][column];
                velocity = VELOCITY_ARR_FOR_HOME_SLIDE_UP[row][column];
            } else {
                velocity = VELOCITY_ARR_FOR_APP[row][column];
            }
        } else {
            Logger.warn(TAG, "getSpringInterpolator viewType is invalid");
        }
        return new HwSpringInterpolator(factor, velocity);
    }

    /**
     * A viewType outside 0..2 returns a (0, 0) interpolator instead of indexing past the arrays.
     */
    public static HwSpringInterpolator getTaskViewHeaderSpringInterpolator(int viewType) {
        if (viewType < 0 || viewType >= FACTOR_ARR_FOR_TASK_HEADER_ICON.length) {
            return new HwSpringInterpolator(0.0f, 0.0f);
        }
        return new HwSpringInterpolator(FACTOR_ARR_FOR_TASK_HEADER_ICON[viewType], VELOCITY_ARR_FOR_TASK_HEADER_ICON[viewType]);
    }

    /**
     * Cancels the last animator stored by setFolderRingNeutralAnimator. The reference is kept
     * afterwards, so later calls cancel the same animator again.
     */
    public static void interruptFolderRingAnimator() {
        if (sFolderRingNeutralAnimator == null) {
            return;
        }
        sFolderRingNeutralAnimator.cancel();
    }

    /**
     * The accessors from here on read or write the static flags directly, with no logging and no
     * side effects.
     */
    public static float getAnimDurationSettingScale() {
        return sAnimDurationSettingScale;
    }

    public static boolean getBackHomeAnimatioStatus() {
        return sIsBackAnimationDoing;
    }

    public static GestureEndTarget getGestureEndTarget() {
        return sGestureEndTarget;
    }

    public static boolean getHideTaskAnimStatus() {
        return sIsHideTaskAnimDoing;
    }

    public static boolean getIsBlockBackHomeAnim() {
        return sIsBlockBackHomeAnim;
    }

    public static boolean getIsDragViewAnimStart() {
        return sIsDragViewAnimStart;
    }

    public static boolean getIsFromBottomSuccess() {
        return sIsFromBottomSuccess;
    }

    public static boolean getIsFromRecentToSettings() {
        return sIsFromRecentToSettings;
    }

    public static int getLastNewTaskId() {
        return sLastNewTaskId;
    }

    public static boolean isAllAppsAnimDoing() {
        return sIsAllAppsAnimDoing;
    }

    public static boolean isAppLaunchAnimDoing() {
        return sIsAppLaunchAnimDoing;
    }

    public static boolean isDisplayIndicator() {
        return sIsDisplayIndicator;
    }

    public static boolean isFirstDisplayTask() {
        return sIsFirstDisplayTask;
    }

    public static boolean isFromThreeKey() {
        return sIsFromThreeKey;
    }

    public static boolean isGestureMoving() {
        return sIsGestureMoving;
    }

    public static boolean isGlobalSearchEnterAnimDoing() {
        return sIsGlobalSearchEnterAnimDoing;
    }

    public static boolean isHaveDragEnded() {
        return sIsHaveDragEnded;
    }

    public static boolean isHaveVibrated() {
        return sIsHaveVibrated;
    }

    public static boolean isJustProcessedSingleHand() {
        return sIsJustProcessedSingleHand;
    }

    public static boolean isLandscapeBackHomeAnimDoing() {
        return sIsLandscapeBackHomeAnimDoing;
    }

    public static boolean isLastGestureEffective() {
        return sIsLastGestureEffective;
    }

    public static boolean isLaunchingTask() {
        return sIsLaunchingTask;
    }

    public static boolean isNewTaskChanging() {
        return sIsNewTaskChanging;
    }

    public static boolean isOverViewScrolling() {
        return sIsOverviewScrolling;
    }

    public static boolean isProgressInternalAnimDoing() {
        return sIsProgressInternalAnimDoing;
    }

    public static boolean isRecentsToNewWorkspaceAnimEnd() {
        return sIsRecentsToNewWorkspaceAnimEnd;
    }

    public static boolean isSingleHandAnimDoing() {
        return sIsSingleHandAnimDoing;
    }

    public static boolean isSingleHandGestureDoing() {
        return sIsSingleHandGestureDoing;
    }

    public static boolean isTouchInProgress() {
        return mIsTouchInProgress;
    }

    public static boolean isUnlockAnimationRunning() {
        return sIsUnlockAnimationRunning;
    }

    public static void setAnimDurationSettingScale(float animDurationSettingScale) {
        sAnimDurationSettingScale = animDurationSettingScale;
    }

    /**
     * Only the latest animator is kept, and a later call replaces it. Passing null makes
     * interruptFolderRingAnimator a no-op.
     */
    public static void setFolderRingNeutralAnimator(Animator folderRingNeutralAnimator) {
        sFolderRingNeutralAnimator = folderRingNeutralAnimator;
    }

    /**
     * The value stored here is what notifyGestureAnimationState reports. Until it is set, that
     * method logs a warning and returns.
     */
    public static void setGestureEndTarget(GestureEndTarget gestureEndTarget) {
        sGestureEndTarget = gestureEndTarget;
    }

    public static void setGlobalSearchEnterAnimDoing(boolean isDoing) {
        sIsGlobalSearchEnterAnimDoing = isDoing;
    }

    public static void setHideTaskAnimStatus(boolean isHideTaskAnimDoing) {
        sIsHideTaskAnimDoing = isHideTaskAnimDoing;
    }

    public static void setIsBlockBackHomeAnim(boolean isBlockBackHomeAnim) {
        sIsBlockBackHomeAnim = isBlockBackHomeAnim;
    }

    public static void setIsDisplayIndicator(boolean isDisplayIndicator) {
        sIsDisplayIndicator = isDisplayIndicator;
    }

    public static void setIsDragViewAnimStart(boolean isDragViewAnimStart) {
        sIsDragViewAnimStart = isDragViewAnimStart;
    }

    public static void setIsFirstDisplayTask(boolean isFirstDisplayTask) {
        sIsFirstDisplayTask = isFirstDisplayTask;
    }

    public static void setIsFromBottomSuccess(boolean isFromBottomSuccess) {
        sIsFromBottomSuccess = isFromBottomSuccess;
    }

    public static void setIsFromRecentToSettings(boolean isFromRecentToSettings) {
        sIsFromRecentToSettings = isFromRecentToSettings;
    }

    public static void setIsFromThreeKey(boolean isFromThreeKey) {
        sIsFromThreeKey = isFromThreeKey;
    }

    /**
     * Setting this true makes isUiThreadBusy return true on its own.
     */
    public static void setIsGestureMoving(boolean isGestureMoving) {
        sIsGestureMoving = isGestureMoving;
    }

    public static void setIsHaveDragEnded(boolean isHaveDragEnded) {
        sIsHaveDragEnded = isHaveDragEnded;
    }

    public static void setIsHaveVibrated(boolean isHaveVibrated) {
        sIsHaveVibrated = isHaveVibrated;
    }

    public static void setIsJustProcessedSingleHand(boolean isJustProcessedSingleHand) {
        sIsJustProcessedSingleHand = isJustProcessedSingleHand;
    }

    public static void setIsLastGestureEffective(boolean isLastGestureEffective) {
        sIsLastGestureEffective = isLastGestureEffective;
    }

    public static void setIsLaunchingTask(boolean isLaunchingTask) {
        sIsLaunchingTask = isLaunchingTask;
    }

    public static void setIsNewTaskChanging(boolean isNewTaskChanging) {
        sIsNewTaskChanging = isNewTaskChanging;
    }

    /**
     * The quick-switch flag can be true only while the progress animation flag is true. Clearing
     * progress therefore also clears quick switch, whatever isQuickSwitchAnim says.
     */
    public static void setIsProgressInternalAnimDoing(boolean isProgressInternalAnimDoing, boolean isQuickSwitchAnim) {
        sIsProgressInternalAnimDoing = isProgressInternalAnimDoing;
        sIsQuickSwitchAnimDoing = isProgressInternalAnimDoing && isQuickSwitchAnim;
    }

    public static void setIsRecentsToNewWorkspaceAnimEnd(boolean isRecentsToNewWorkspaceAnimEnd) {
        sIsRecentsToNewWorkspaceAnimEnd = isRecentsToNewWorkspaceAnimEnd;
    }

    public static void setIsSingleHandAnimDoing(boolean isSingleHandAnimDoing) {
        sIsSingleHandAnimDoing = isSingleHandAnimDoing;
    }

    public static void setIsSingleHandGestureDoing(boolean isSingleHandGestureDoing) {
        sIsSingleHandGestureDoing = isSingleHandGestureDoing;
    }

    /**
     * Stored in the static mIsTouchInProgress and read back by isTouchInProgress.
     */
    public static void setIsTouchInProgress(boolean isTouchInProgress) {
        mIsTouchInProgress = isTouchInProgress;
    }

    /**
     * Stored as given. getLastNewTaskId returns 0 until this is first called.
     */
    public static void setLastNewTaskId(int lastNewTaskId) {
        sLastNewTaskId = lastNewTaskId;
    }
}
