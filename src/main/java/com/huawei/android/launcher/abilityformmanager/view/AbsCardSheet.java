/*
 * Provides a base RelativeLayout for card sheets that adds a blurred-wallpaper backdrop view to
 * the launcher's drag layer and animates the sheet in and out. On entry, if the drag layer already
 * has an open service card sheet, the new sheet starts offset by that sheet's width and is
 * translated in beside it; otherwise it scales in together with its blur view. Closing makes the
 * same choice, uses a flag so a second exit animation cannot start, and ends in the overridable
 * onCloseComplete hook. The animators find the blur view again by the id stored in setBlur, so
 * setBlur must run first. While mIsAnimating is set, the sheet intercepts touches meant for its
 * children.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.util.HwNotchSizeUtil;

import java.util.List;

/**
 * Service card sheet base class
 */
public class AbsCardSheet extends RelativeLayout {
    /**
     * Animation delay time
     */
    protected static final Long DELAY = 200L;
    /**
     * Reported by isOpen; nothing in this class sets it, so subclasses own its value.
     */
    protected boolean mIsOpen = false;
    /**
     * Exit animation has been started
     */
    protected boolean isExitAnimRunning = false;
    /**
     * When true, onInterceptTouchEvent claims every touch so children receive none; the enter and
     * exit animation listeners toggle it.
     */
    protected boolean mIsAnimating = false;
    protected Launcher mLauncher;
    /**
     * Id given to the blur view in setBlur and used by the animators to find that view again; it
     * stays 0 until setBlur runs.
     */
    private int mBlurId;

    /**
     * Caches the blurred bitmap
     */
    private BitmapDrawable mBlurViewBitmapCache;

    public AbsCardSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsCardSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The launcher comes from the static accessor, not from the context argument; later
        // methods return early when it is null.
        mLauncher = Launcher.getLauncher();
    }

    /**
     * Set blur layer background
     *
     * @param launcher launcher
     * @param isStartBlur whether the blur view starts fully transparent
     * @param blurId blur view id
     */
    public void setBlur(Launcher launcher, boolean isStartBlur, int blurId) {
        if (launcher == null || launcher.getDragLayer() == null) {
            Logger.warn("AbsCardSheet", "setBlur launcher or drag layer is null");
            return;
        }
        View blurView = new View(launcher);
        // The wallpaper bitmap is fetched only on the first call and reused afterwards, so
        // repeated setBlur calls add new views that share one drawable.
        if (mBlurViewBitmapCache == null) {
            Bitmap blurWallpaper = launcher.getLauncherWallpaperManager().getBlurWallpaper("FORM_MANAGEMENT");
            mBlurViewBitmapCache = new BitmapDrawable(launcher.getResources(), blurWallpaper);
        }

        // DST_OVER with black paints black behind the bitmap, so transparent parts of the blurred
        // wallpaper show black instead of what lies beneath.
        mBlurViewBitmapCache.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.DST_OVER));
        blurView.setBackground(mBlurViewBitmapCache);
        // Starting at zero alpha lets the enter animator fade the blur in.
        if (isStartBlur) {
            blurView.setAlpha(0f);
        }
        mBlurId = blurId;
        blurView.setId(blurId);
        // Appended as the drag layer's last child, so it draws above the children already there.
        launcher.getDragLayer().addView(blurView);
    }

    /**
     * Delete blur layer
     *
     * @param blurId blur view id
     */
    public void removeBlur(int blurId) {
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }
        // Looks up the given id rather than mBlurId, and a missing view is ignored.
        View blur = mLauncher.getDragLayer().findViewById(blurId);
        if (blur != null) {
            Logger.info("AbsCardSheet", "removeBlur");
            mLauncher.getDragLayer().removeView(blur);
        }
    }

    /**
     * Set notch screen flag, only set notch flag in fullDisplay and pad
     */
    public void setNotchFlag() {
        // Only on notched screens that are pads or full-display, where the window is set to lay
        // out into the short-edge cutout.
        if (HwNotchSizeUtil.hasNotchInScreen() && Utilities.isPadOrFullDisplay()) {
            Window window = mLauncher.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
            Logger.info("AbsCardSheet", " setNotchFlag set notch flag just in pad ");
        }
    }

    /**
     * Enter sheet animation
     *
     * @param launcher launcher
     * @param sheet sheet
     */
    protected static void enterSheetAnimator(Launcher launcher, AbsCardSheet sheet) {
        if (launcher == null) {
            return;
        }

        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return;
        }

        // With a service card sheet already open, the new sheet translates in beside it; otherwise
        // it scales in alone.
        ServiceCardSheet openCard = dragLayer.getOpenServiceCardSheet();
        if (openCard != null) {
            startEnterTranslateAnimator(launcher, sheet, openCard);
        } else {
            startEnterScaleAnimator(launcher, sheet);
        }
    }

    /**
     * Start sheet enter scale animator
     *
     * @param launcher launcher
     * @param sheet sheet
     */
    private static void startEnterScaleAnimator(Launcher launcher, AbsCardSheet sheet) {
        // The lookup depends on mBlurId having been set by setBlur for this sheet.
        View blurView = launcher.getDragLayer().findViewById(sheet.mBlurId);
        List<Animator> enterSheetScaleAnimator = ServiceCardAnimUtil.getEnterSheetScaleAnimator(sheet, blurView);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(enterSheetScaleAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimateEnd is the subclass hook; unlike the translate path, this path never
                // sets mIsAnimating.
                sheet.onAnimateEnd();
            }
        });
        animatorSet.start();
    }


    /**
     * Start sheet enter translate animator
     *
     * @param launcher launcher
     * @param sheet sheet
     * @param serviceCardSheet service Card sheet
     */
    private static void startEnterTranslateAnimator(
        Launcher launcher,
        AbsCardSheet sheet,
        ServiceCardSheet serviceCardSheet) {
        View sheetBlurView = launcher.getDragLayer().findViewById(sheet.mBlurId);
        View serviceCardBlurView = launcher.getDragLayer().findViewById(R.id.service_card_sheet_blur_view_id);
        View markingView = serviceCardSheet.findViewById(R.id.marking_layer);
        // set view invisible
        sheet.setAlpha(0);
        sheetBlurView.setAlpha(0);
        // Sheet and blur start offset by the open sheet's width, e.g. a 1080 px wide open sheet
        // places them 1080 px to the right before the animator moves them.
        sheet.setTranslationX(serviceCardSheet.getWidth());
        sheetBlurView.setTranslationX(serviceCardSheet.getWidth());
        List<Animator> enterSheetTranslateAnimator = ServiceCardAnimUtil.getEnterSheetTranslateAnimator(sheet,
            sheetBlurView, serviceCardSheet, serviceCardBlurView, markingView);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(enterSheetTranslateAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // set view visible
                sheet.setAlpha(1);
                sheetBlurView.setAlpha(1);
                // Both sheets block touches for the whole transition.
                serviceCardSheet.setIsAnimating(true);
                sheet.setIsAnimating(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                serviceCardSheet.setIsAnimating(false);
                sheet.setIsAnimating(false);
                // After the animator has moved them, the open sheet and its blur are put back at
                // zero offset and the marking layer is hidden.
                serviceCardSheet.setTranslationX(0);
                serviceCardBlurView.setTranslationX(0);
                markingView.setAlpha(0);
                sheet.onAnimateEnd();
                TalkBackUtils.setServiceCardNoAccessibility(sheet);
            }
        });
        animatorSet.start();
    }

    /**
     * Called at the end of animation
     */
    protected void onAnimateEnd() {
        Logger.info("AbsCardSheet", "onAnimateEnd");
    }

    /**
     * Close sheet
     *
     * @param isCompleteClosed isCompleteClosed
     */
    public void onCloseComplete(boolean isCompleteClosed) {
        // Only a complete close reaches the no-argument hook; otherwise nothing happens here.
        if (isCompleteClosed) {
            onCloseComplete();
        }
    }

    /**
     * Call closeComplete
     */
    public void onCloseComplete() {
        Logger.info("AbsCardSheet", "onCloseComplete");
    }

    /**
     * Close sheet
     *
     * @param shouldAnimate whether to play the closing animation
     * @param forceScale Whether to force a zoom animation
     * @param isExitEditMode Whether to exit edit mode
     * @param isCompleteClosed isCompleteClosed
     */
    public void close(
        boolean shouldAnimate, boolean forceScale,
        boolean isExitEditMode, boolean isCompleteClosed) {
        if (mLauncher == null) {
            return;
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        ServiceCardSheet openCard = dragLayer.getOpenServiceCardSheet();
        if (shouldAnimate) {
            // A second animated close is dropped while the first one runs; nothing in this class
            // resets the flag, so it also blocks any later animated close unless a subclass clears
            // it.
            if (isExitAnimRunning) {
                return;
            }
            isExitAnimRunning = true;
            // forceScale picks the scale exit even when a service card sheet is open.
            if (openCard != null && !forceScale) {
                startExitSheetTranslateAnimator(mLauncher, this, openCard, isCompleteClosed);
            } else {
                // run sheet exit animation
                startExitSheetScaleAnimator(dragLayer, isExitEditMode, isCompleteClosed);
            }
        } else {
            // Without animation the close completes at once and the exit flag is left untouched.
            onCloseComplete(isCompleteClosed);
        }
    }

    /**
     * Start sheet scale animator
     *
     * @param dragLayer dragLayer
     * @param isExitEditMode Whether to exit edit mode
     * @param isCompleteClosed isCompleteClosed
     */
    protected void startExitSheetScaleAnimator(DragLayer dragLayer, boolean isExitEditMode, boolean isCompleteClosed) {
        if (dragLayer == null) {
            return;
        }
        View blurView = dragLayer.findViewById(mBlurId);
        List<Animator> exitSheetScaleAnimator = ServiceCardAnimUtil.getExitSheetScaleAnimator(this, blurView);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(exitSheetScaleAnimator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Edit mode is left when the animation starts, not when it ends, and only if the
                // caller asked for it and the launcher is in edit mode.
                if (mLauncher != null && mLauncher.isInEditMode() && isExitEditMode) {
                    mLauncher.exitEditMode(false);
                }
                setIsAnimating(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onCloseComplete runs before mIsAnimating is cleared, so touches stay intercepted
                // while the hook runs.
                onCloseComplete(isCompleteClosed);
                setIsAnimating(false);
            }
        });
        animatorSet.start();
    }

    /**
     * Start sheet translate animator
     *
     * @param launcher Instance of launcher
     * @param sheet Instance of the current sheet
     * @param serviceCardSheet Instance of the current service card sheet
     * @param isCompleteClosed isCompleteClosed
     */
    private void startExitSheetTranslateAnimator(
        Launcher launcher,
        AbsCardSheet sheet,
        ServiceCardSheet serviceCardSheet,
        boolean isCompleteClosed) {
        // Uses this sheet's mBlurId even though a sheet is passed in; close passes this, so the
        // two agree.
        View sheetBlurView = launcher.getDragLayer().findViewById(mBlurId);
        View serviceCardBlurView = launcher.getDragLayer().findViewById(R.id.service_card_sheet_blur_view_id);
        View markingView = serviceCardSheet.findViewById(R.id.marking_layer);
        List<Animator> exitSheetTranslateAnimator = ServiceCardAnimUtil.getExitSheetTranslateAnimator(sheet,
            sheetBlurView, serviceCardSheet, serviceCardBlurView, markingView);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(exitSheetTranslateAnimator);
        // The fixed 250 ms duration replaces the duration of every child animator in the set.
        animatorSet.setDuration(250L);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                sheet.setIsAnimating(true);
                serviceCardSheet.setIsAnimating(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                sheet.setIsAnimating(false);
                serviceCardSheet.setIsAnimating(false);
                onCloseComplete(isCompleteClosed);
                // Here the TalkBack call targets the service card sheet that stays on screen,
                // whereas the enter path passes the new sheet.
                TalkBackUtils.setServiceCardNoAccessibility(serviceCardSheet);
            }
        });
        animatorSet.start();
    }

    public int getBlurId() {
        return mBlurId;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true while animating takes the touch stream away from children, and the
        // sheet's own onTouchEvent receives it instead.
        return mIsAnimating;
    }

    public void setIsAnimating(boolean isAnimating) {
        mIsAnimating = isAnimating;
    }
}
