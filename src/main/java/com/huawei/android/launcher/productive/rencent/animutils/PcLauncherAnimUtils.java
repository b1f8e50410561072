/*
 * Holds static animation state and helpers shared by the PC launcher's animations. Animators made
 * by createAnimatorSet or ofPropertyValuesHolder, or passed to cancelOnViewRefreshed, get a
 * listener that records them in a weak map while they run. onViewRefreshed then stops every
 * recorded animator that is still running, ending or cancelling it by its stored mode. Other
 * helpers hide and restore icons around an animation, measure the transparent left margin of an
 * icon bitmap, reset system UI flags and remove snapshot image views from the launcher's root
 * view. Static flags expose gesture and back-to-home status to callers.
 */
package com.huawei.android.launcher.productive.rencent.animutils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatProperty;
import android.util.Property;
import android.view.View;
import android.widget.FrameLayout;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.animutils.FirstFrameAnimatorHelper;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class PcLauncherAnimUtils {
    /**
     * Animates uniform scale: set writes the same value to scaleX and scaleY, and get reads only
     * scaleX, returning 0 for a null view.
     */
    public static final Property<View, Float> SCALE_PROPERTY = new Property<View, Float>(Float.class, "scale") {
        public void set(View view, Float value) {
            if (view != null) {
                view.setScaleX(value);
                view.setScaleY(value);
            }
        }

        public Float get(View view) {
            return view == null ? 0.0F : view.getScaleX();
        }
    };

    /**
     * Uses the platform's TRANSLATION_X when it is a FloatProperty; otherwise the static block
     * builds an equivalent that ignores a null view on set and returns null for one on get.
     */
    private static final Property<View, Float> TRANSLATE_PROPERTY;

    private static final String TAG = "PcLauncherAnimUtils ";

    /**
     * Maps each running animator to its stop mode for onViewRefreshed: 1 means end it, any other
     * value means cancel it; weak keys let an animator that nothing else references drop out.
     */
    private static WeakHashMap<Animator, Integer> sAnimators;
    /**
     * Adds an animator with mode 0 when it starts and removes it when it ends or is cancelled, so
     * the map holds only animators started since they were registered.
     */
    private static AnimatorListenerAdapter sCancelAnimListener;
    private static boolean sIsDisplayIndicator;
    private static GestureEndTarget sGestureEndTarget;
    private static boolean sIsProgressInternalAnimDoing;
    private static boolean sIsGestureMoving;
    private static boolean sIsLandscapeBackHomeAnimDoing;
    private static boolean sIsFromThreeKey;
    private static boolean sBackAnimationDoing;

    public PcLauncherAnimUtils() {
    }

    public static boolean isLandscapeBackHomeAnimDoing() {
        return sIsLandscapeBackHomeAnimDoing;
    }

    public static boolean isFromThreeKey() {
        return sIsFromThreeKey;
    }

    public static boolean isGestureMoving() {
        return sIsGestureMoving;
    }

    public static void setBackHomeAnimationStatus(boolean backAnimationDoing) {
        sBackAnimationDoing = backAnimationDoing;
        Logger.info(TAG, "setBackHomeAnimationStatus " + sBackAnimationDoing);
    }

    public static boolean getBackHomeAnimatioStatus() {
        return sBackAnimationDoing;
    }

    /**
     * Busy means a gesture is moving or the back-to-home animation status is set; either flag
     * alone is enough.
     */
    public static boolean isUiThreadBusy() {
        return isGestureMoving() || getBackHomeAnimatioStatus();
    }

    public static boolean isProgressInternalAnimDoing() {
        return sIsProgressInternalAnimDoing;
    }

    public static GestureEndTarget getGestureEndTarget() {
        return sGestureEndTarget;
    }

    public static boolean isDisplayIndicator() {
        return sIsDisplayIndicator;
    }

    public static void setIsDragViewAnimStart(boolean isDragViewAnimStart) {
    }

    /**
     * Only animators registered here are tracked; since entry happens on start, an animator that
     * never starts is never stopped by onViewRefreshed.
     */
    public static void cancelOnViewRefreshed(Animator animator) {
        if (animator == null) {
            Logger.warn(TAG, "cancelOnViewRefreshed warn. animator is null.");
            return;
        }

        animator.addListener(sCancelAnimListener);
    }

    /**
     * Stops all tracked animators that are still running and clears their entries.
     */
    public static void onViewRefreshed() {
        // Iterating a copy is needed because end() and cancel() fire the listener, which removes
        // the animator from sAnimators during the loop.
        Map<Animator, Integer> animatorCopy = new HashMap<>(sAnimators.size());
        animatorCopy.putAll(sAnimators);

        Set<Map.Entry<Animator, Integer>> entrySet = animatorCopy.entrySet();
        for (Map.Entry<Animator, Integer> entry : entrySet) {
            Animator animator = entry.getKey();
            if (animator != null && animator.isRunning()) {
                int actionMode = entry.getValue();
                // Mode 1 jumps the animator to its final values; every other mode, including the 0
                // written by sCancelAnimListener, stops it where it is.
                if (actionMode == 1) {
                    animator.end();
                } else {
                    animator.cancel();
                }
            }
            // Entries are removed even for animators that are no longer running.
            sAnimators.remove(animator);
        }
    }

    public static AnimatorSet createAnimatorSet() {
        AnimatorSet animatorSet = new AnimatorSet();
        cancelOnViewRefreshed(animatorSet);
        return animatorSet;
    }

    /**
     * The target view is also the view passed to FirstFrameAnimatorHelper.
     */
    public static ObjectAnimator ofPropertyValuesHolder(View target, PropertyValuesHolder... values) {
        return ofPropertyValuesHolder(target, target, values);
    }

    private static ObjectAnimator ofPropertyValuesHolder(Object target, View view, PropertyValuesHolder... values) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target, values);
        cancelOnViewRefreshed(objectAnimator);
        new FirstFrameAnimatorHelper(objectAnimator, view);
        return objectAnimator;
    }

    /**
     * Scans the middle row from the left and counts fully transparent pixels up to the first
     * visible one; for a 100-pixel-wide icon whose middle row starts with 8 clear pixels it
     * returns 8, and a fully clear row returns the full width.
     */
    public static int getIconHyalineWidth(Bitmap iconBitmap) {
        int width = 0;
        if (iconBitmap == null) {
            Logger.warn(TAG, "getIconHyalineWidth param bitmap is null!");
            return width;
        }

        int height = iconBitmap.getHeight() / 2;
        while (width < iconBitmap.getWidth() && Color.alpha(iconBitmap.getPixel(width, height)) == 0) {
            width++;
        }
        Logger.info(TAG, "icon hyaline width:" + width);
        return width;
    }

    public static void hideIcon(PcHomeLauncher pcHomeLauncher, View view) {
        if (pcHomeLauncher == null) {
            Logger.warn(TAG, "hideIcon input param pcHomeLauncher is null.");
            return;
        }

        // Hides the icon but keeps its space: a blank drawable of the configured icon size
        // replaces the top drawable of a BubbleTextView, while a FolderIcon only gets its
        // return-home flag set.
        if (view instanceof BubbleTextView) {
            // hide icon by this method.
            int iconSize = (int) PcCellNumCalculator.getInstance(pcHomeLauncher).getIconSize(true);
            // An ARGB_8888 bitmap from createBitmap starts fully transparent, so the drawable
            // draws nothing at the icon's size.
            Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            Drawable drawable = new BitmapDrawable(bitmap);
            drawable.setBounds(0, 0, iconSize, iconSize);
            ((BubbleTextView) view).setNeedHideBadge(true);

            // Dynamic icon updates are suspended only when the view is also a BubbleTextView,
            // since this check sits inside that branch.
            if (view instanceof DynamicIcon) {
                ((DynamicIcon) view).setDynamicIconSuspendUpdate(true);
            }

            ((BubbleTextView) view).setCompoundDrawables(null, drawable, null, null);
        } else if (view instanceof FolderIcon) {
            ((FolderIcon) view).setReturnHomeIsDoing(true);
        } else {
            Logger.info(TAG + " do nothing");
        }
    }

    public static void showIcon(View view, Drawable icon) {
        // Undoes hideIcon with the given drawable: the badge stays hidden while the drawable is
        // swapped, is then allowed again, and dynamic updates resume; a null view falls through to
        // the log.
        if (view instanceof BubbleTextView) {
            ((BubbleTextView) view).setNeedHideBadge(true);
            ((BubbleTextView) view).setCompoundDrawables(null, icon, null, null);
            ((BubbleTextView) view).setNeedHideBadge(false);

            if (view instanceof DynamicIcon) {
                ((DynamicIcon) view).setDynamicIconSuspendUpdate(false);
            }

            ((BubbleTextView) view).showBubbleTextAllMark();
        } else if (view instanceof FolderIcon) {
            ((FolderIcon) view).setReturnHomeIsDoing(false);
        } else {
            Logger.info(TAG + " do nothing");
        }
    }

    /**
     * Passes the flag to the system UI controller with 0 as the second argument, but does nothing
     * while the display notch switch is open or no launcher exists.
     */
    public static void resetSysUiState(int flag) {
        BaseActivity pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher == null) {
            Logger.warn(TAG, "resetSysUiState fail, pcHomeLauncher is null.");
            return;
        }

        if (HwNotchUtils.getInstance(pcHomeLauncher).isDisplayNotchSwitchOpen()) {
            return;
        }

        pcHomeLauncher.getSystemUiController().updateUiState(flag, 0);
    }

    public static void setIsLaunchingTask(boolean isLaunching) {
    }

    public static void setIsFromRecentToSettings(boolean isFromRecentToSettings) {
    }

    public static void setIsRecentsToNewWorkspaceAnimEnd(boolean isRecentsToNewWorkspaceAnimEnd) {
    }

    public static void setIsFromBottomSuccess(boolean isFromBottomSuccess) {
    }

    /**
     * Removes every RoundImageView that is a direct child of the launcher's root view.
     */
    public static void cleanAllWindowSnapshot() {
        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        if (pcHomeLauncher == null || pcHomeLauncher.getRootView() == null) {
            Logger.warn(TAG, "cleanAllWindowSnapshot fail, pcHomeLauncher or it getRootView is null.");
            return;
        }

        // The root view is cast to FrameLayout, so it must be one.
        int childCount = ((FrameLayout) pcHomeLauncher.getRootView()).getChildCount();
        List<View> childViewList = new ArrayList<>(childCount);
        for (int position = 0; position < childCount; position++) {
            View childView = ((FrameLayout) pcHomeLauncher.getRootView()).getChildAt(position);

            if (childView instanceof RoundImageView) {
                childViewList.add(childView);
            }
        }

        // Children are collected first and removed later in a task on the main executor, so
        // removal never shifts indices of the scan; the root view is looked up again inside that
        // task.
        if (childViewList.size() > 0) {
            Executors.MAIN_EXECUTOR.execute(() -> {
                for (View child : childViewList) {
                    ((FrameLayout) pcHomeLauncher.getRootView()).removeView(child);
                    Logger.info(TAG, "removeSnapshotImage child view:" + child);
                }
            });
        }
    }

    static {
        // Runs once at class load; it must fill sAnimators and sCancelAnimListener before any
        // register or refresh call uses them.
        if (View.TRANSLATION_X instanceof FloatProperty) {
            TRANSLATE_PROPERTY = (FloatProperty<View>) View.TRANSLATION_X;
        } else {
            TRANSLATE_PROPERTY = new FloatProperty<View>("translateX") {
                @Override
                public void setValue(View view, float value) {
                    if (view == null) {
                        Logger.warn(TAG, "setValue input param is null.");
                        return;
                    }
                    view.setTranslationX(value);
                }

                @Override
                public Float get(View view) {
                    if (view == null) {
                        Logger.warn(TAG, "get input param is null.");
                        return null;
                    }
                    return view.getTranslationX();
                }
            };
        }
        sAnimators = new WeakHashMap<>(8);
        sCancelAnimListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                PcLauncherAnimUtils.sAnimators.put(animator, 0);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                PcLauncherAnimUtils.sAnimators.remove(animator);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                PcLauncherAnimUtils.sAnimators.remove(animator);
            }
        };
        AnimatorListenerAdapter commitAnimAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                PcLauncherAnimUtils.sAnimators.remove(animator);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                PcLauncherAnimUtils.sAnimators.put(animator, 1);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                PcLauncherAnimUtils.sAnimators.remove(animator);
            }
        };
        // Clears the animation and gesture status flags at class load.
        sIsProgressInternalAnimDoing = false;
        sIsGestureMoving = false;
        sIsLandscapeBackHomeAnimDoing = false;
        sBackAnimationDoing = false;
    }
}
