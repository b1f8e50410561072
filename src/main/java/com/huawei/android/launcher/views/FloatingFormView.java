/*
 * Shows a temporary snapshot of a form host view above the drag layer while the form launch
 * animation runs, then restores the host view and returns itself to the view cache.
 * getFloatingAbilityFormView takes an instance from the cache, sizes it to the host's bounds
 * widened by a clamp length, and attaches it with a ListenerView. The snapshot comes either from a
 * preload made by loadOriginalFormDrawable or from a render posted to the helper executor;
 * FormLoadResult and LOCK hand it to the main thread. BitmapClampHelper widens the snapshot by
 * repeating its edge rows or columns, and update() scales, translates and clips the view on each
 * animation step.
 */
package com.huawei.android.launcher.views;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.composite.core.animation.LauncherFormChildAnimationProxyUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.anim.FormLaunchAnimation;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * Floating view that draws a snapshot of a form host view, with its edges
 * clamped, while the form launch animation runs.
 */
public class FloatingFormView extends View implements Animator.AnimatorListener {
    private static final String TAG = "FloatingAbilityFormView";
    /**
     * Runs on the helper executor's handler two seconds after a preload, so an unused preloaded
     * snapshot is dropped; getFloatingAbilityFormView removes it when it consumes the preload.
     */
    private static final Runnable CLEAR_FORM_LOAD_RESULT_RUNNABLE = () -> {
        sFormLoadResult = null;
    };
    /**
     * Guards isFormLoaded, formDrawable and onFormLoaded of a FormLoadResult between the loader
     * thread and the main thread.
     */
    private static final Object LOCK = new Object();
    /**
     * Holds at most one pending snapshot, set by a preload or by fetchForm, and read once by the
     * next getFloatingAbilityFormView call.
     */
    private static FormLoadResult sFormLoadResult;

    private Launcher mLauncher;
    private ListenerView mListenerView;
    /**
     * Clip applied in draw(); null means no clipping, and update() sets a new rounded rect on each
     * call.
     */
    private Path mClipPath = new Path();
    private FormLoadResult mFormLoadResult;
    /**
     * Cancelled at animation end or on recycle, which stops a deferred onFormLoaded callback and,
     * when the host was hidden by checkFormResult, makes it visible again.
     */
    private CancellationSignal mLoadFormSignal;
    /**
     * Restores the host view and detaches this view; runs once, from onAnimationEnd or when the
     * ListenerView closes.
     */
    private Runnable mEndRunnable;
    /**
     * True when the snapshot is extended at top and bottom, false when it is extended at left and
     * right.
     */
    private boolean mIsVertical = true;
    /**
     * Pixels added to each end of the snapshot along the clamp direction, before view scaling.
     */
    private int mClampLength;
    private boolean mIsRtl;

    public FloatingFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLauncher = Launcher.getLauncher(context);
        mListenerView = new ListenerView(context, attrs);
        mIsRtl = RtlUtil.isRtl(mLauncher.getResources());
    }

    /**
     * Resets every transform and per-use field because instances are reused from the view cache;
     * without this a reused view would keep the previous scale, translation and snapshot.
     */
    private void recycle() {
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);
        setPivotX(0);
        setPivotY(0);
        setBackground(null);
        mClampLength = 0;
        mIsVertical = true;
        mListenerView.setListener(null);
        // Cancelling here makes any onFormLoaded callback left by the previous use return without
        // setting its drawable on this view.
        if (mLoadFormSignal != null) {
            mLoadFormSignal.cancel();
        }
        mFormLoadResult = null;
        mEndRunnable = null;
        mClipPath = null;
    }

    /**
     * Computes the bounds of the content of the given view, relative to the
     * drag layer.
     *
     * @param launcher the launcher whose drag layer is the reference
     * @param view the form host view
     * @param removeOvershoot passed on, negated, to the coordinate conversion
     * @param outRect receives the bounds
     */
    public static void getLocationBoundsForView(Launcher launcher, AbilityFormHostView view,
            boolean removeOvershoot, RectF outRect) {
        if (view == null) {
            Logger.warn(TAG, "Can't getLocationBoundsForView, view is null!");
            return;
        }
        // Find the view top, left, right & bottom relative to the DragLayer
        boolean usingTight = !removeOvershoot;
        Rect tempRect = new Rect();
        view.getContentBounds(tempRect);
        // The two corners are packed as x0, y0, x1, y1 so the helper maps them in one call;
        // without a launcher they stay in the host view's own coordinates.
        float[] points = new float[4];
        points[0] = tempRect.left;
        points[1] = tempRect.top;
        points[2] = tempRect.right;
        points[3] = tempRect.bottom;
        if (launcher != null) {
            Utilities.getDescendantCoordRelativeToAncestor(view, launcher.getDragLayer(), points,
                    false, usingTight);
        }
        // Min and max keep outRect ordered even if the mapped corners come back swapped.
        if (outRect != null) {
            outRect.set(Math.min(points[0], points[2]), Math.min(points[1], points[3]),
                    Math.max(points[0], points[2]), Math.max(points[1], points[3]));
        }
    }

    /**
     * Margins place the view inside InsettableFrameLayout while ignoring insets; layout() applies
     * the bounds at once so update() can read left, top, width and height before the next layout
     * pass.
     */
    private void updatePosition(RectF rectF, InsettableFrameLayout.LayoutParams params) {
        params.setIgnoreInsets(true);
        params.leftMargin = Math.round(rectF.left);
        params.topMargin = Math.round(rectF.top);
        Point size = CellNumCalculator.getScreenSize(mLauncher);
        // In RTL the start margin is measured from the right screen edge, e.g. screen width 1080
        // and right 900 give 180.
        int marginStart = (int) (mIsRtl ? size.x - rectF.right : rectF.left);
        params.setMarginStart(marginStart);
        layout((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /**
     * Note that the caller passes shouldHide as removeOvershoot, so a hidden host is measured with
     * usingTight false.
     */
    private void matchPositionOf(Launcher launcher, AbilityFormHostView view,
            boolean removeOvershoot, RectF windowPosOut) {
        getLocationBoundsForView(launcher, view, removeOvershoot, windowPosOut);
        RectF position = new RectF();
        // The clamp length is scaled by the host's current scale so the added strips match the
        // host's on-screen size; e.g. clamp 50 at scale 0.8 adds 40 px above and below.
        if (mIsVertical) {
            float clampHeight = mClampLength * view.getScaleY();
            position.set(windowPosOut.left, windowPosOut.top - clampHeight,
                    windowPosOut.right, windowPosOut.bottom + clampHeight);
        } else {
            float clampWidth = mClampLength * view.getScaleX();
            position.set(windowPosOut.left - clampWidth, windowPosOut.top,
                    windowPosOut.right + clampWidth, windowPosOut.bottom);
        }
        InsettableFrameLayout.LayoutParams lp = new InsettableFrameLayout.LayoutParams(
                Math.round(position.width()), Math.round(position.height()));
        updatePosition(position, lp);
        Logger.info(TAG, String.format(Locale.ENGLISH, "positionOut : %s", position.toString()));
        setLayoutParams(lp);
    }

    /**
     * When listenerView close, the FloatingFormView need resume to end view state
     */
    public void onListenerViewClosed() {
        Logger.info(TAG, "onListenerViewClosed");
        if (mEndRunnable != null) {
            mEndRunnable.run();
            mEndRunnable = null;
        }
    }

    private static void showOrHideView(AbilityFormHostView view, boolean isShow, Launcher launcher) {
        // show or hide the form host view.
        if (view == null || launcher == null) {
            Logger.warn(TAG, " showOrHideView view is null");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "showOrHideView : %s, isShow : %s", view, isShow));
        // A form inside a container is hidden through its grandparent view rather than itself.
        if (view.isInContainer()) {
            View parent = (View) view.getParent().getParent();
            parent.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        } else {
            view.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
        // For these forms getAnimateBitmap yields a transparent snapshot, so the real host stays
        // on screen in place of the floating copy.
        if (LauncherFormChildAnimationProxyUtils.isDeepLinkDirectService(view)) {
            // Deep link direct services always stay visible.
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setForm(Drawable drawable) {
        // Trace sections mark the background swap in systrace; invalidate() follows so the new
        // drawable is drawn.
        Trace.beginSection("FloatingAbilityFormView.setForm");
        setBackground(drawable);
        Trace.endSection();
        invalidate();
    }

    /**
     * Removes this view from the drag layer's parent and the ListenerView from the drag layer, the
     * same two parents getFloatingAbilityFormView added them to, before handing the view back to
     * the cache.
     */
    private void finish(DragLayer dragLayer) {
        if (dragLayer != null && (dragLayer.getParent() instanceof ViewGroup)) {
            ((ViewGroup) dragLayer.getParent()).removeView(FloatingFormView.this);
            dragLayer.removeView(mListenerView);
        }
        recycle();
        mLauncher.getViewCache().recycleView(R.layout.floating_form_view, this);
    }

    /**
     * Applies the form drawable if it is already loaded; otherwise defers it
     * until loading finishes, unless the load signal is cancelled first.
     * If shouldHide is false, the host view stays invisible until the signal is cancelled.
     */
    private void checkFormResult(AbilityFormHostView view, boolean shouldHide) {
        // A fresh signal per use ties any deferred callback to this use only.
        CancellationSignal cancellationSignal = new CancellationSignal();
        this.mLoadFormSignal = cancellationSignal;
        // With shouldHide false the host is made invisible here and only the cancel listener
        // brings it back, which happens at animation end or on recycle.
        if (!shouldHide) {
            view.setVisibility(View.INVISIBLE);
            cancellationSignal.setOnCancelListener(() -> view.setVisibility(View.VISIBLE));
        }
        if (mFormLoadResult == null) {
            Logger.warn(TAG, "No form load result found in checkFormResult");
        } else {
            // Checking isFormLoaded and registering the callback under the same lock as
            // getFormResult means the loader either has already stored the drawable or will find
            // and post the callback, so the snapshot cannot be missed.
            synchronized (LOCK) {
                if (mFormLoadResult.isFormLoaded) {
                    Logger.info(TAG, "formResult is loaded");
                    setForm(mFormLoadResult.formDrawable);
                    if (shouldHide) {
                        // hide the host view now that the snapshot is shown
                        showOrHideView(view, false, mLauncher);
                    }
                } else {
                    Logger.info(TAG, "formResult onLoaded");
                    onFormLoaded(view, cancellationSignal);
                    this.mLoadFormSignal = cancellationSignal;
                }
            }
        }
    }

    /**
     * Registers the callback that getFormResult posts to the main executor once the snapshot is
     * ready; it sets the drawable, shows this view and hides the host unless the signal was
     * cancelled first.
     */
    private void onFormLoaded(AbilityFormHostView view, CancellationSignal cancellationSignal) {
        mFormLoadResult.onFormLoaded = () -> {
            if (cancellationSignal.isCanceled()) {
                Logger.info(TAG, "formResult onLoaded and cancellationSignal is cancel");
            } else {
                Logger.info(TAG, "formResult onLoaded and setForm in sub-thread");
                setForm(mFormLoadResult.formDrawable);
                setVisibility(View.VISIBLE);
                showOrHideView(view, false, mLauncher);
            }
        };
    }

    /**
     * Gets a FloatingFormView from the view cache and adds it to the parent of the drag layer.
     *
     * @param launcher
     * @param view the form host view
     * @param windowPosOut receives the bounds of the form host view
     * @param shouldHide whether the host view is hidden while floating and restored at the end
     *
     * @return a FloatingFormView instance, or null if the drag layer has no parent group
     */
    public static FloatingFormView getFloatingAbilityFormView(Launcher launcher,
            AbilityFormHostView view, RectF windowPosOut, boolean shouldHide) {
        // Removing the pending clear keeps a preloaded snapshot alive until it is consumed just
        // below.
        if (Executors.FA_HELPER_EXECUTOR.getHandler().hasCallbacks(CLEAR_FORM_LOAD_RESULT_RUNNABLE)) {
            Executors.FA_HELPER_EXECUTOR.getHandler().removeCallbacks(CLEAR_FORM_LOAD_RESULT_RUNNABLE);
        }

        DragLayer dragLayer = launcher.getDragLayer();
        ViewParent parent = dragLayer.getParent();
        if (!(parent instanceof ViewGroup)) {
            return null;
        } else {
            ViewGroup mainFrame = (ViewGroup) dragLayer.getParent();
            FloatingFormView floatingAbilityFormView = (FloatingFormView) launcher.getViewCache()
                    .getView(R.layout.floating_form_view, launcher, mainFrame);
            // Cached instances may carry state from an earlier animation, so they are reset before
            // use.
            floatingAbilityFormView.recycle();
            // Direction and length must be set before fetchForm and matchPositionOf, which both
            // read them.
            floatingAbilityFormView.mIsVertical = getClampDirection(launcher, view);
            floatingAbilityFormView.mClampLength = getClampLength(launcher, view);
            floatingAbilityFormView.mFormLoadResult = sFormLoadResult;

            if (floatingAbilityFormView.mFormLoadResult == null) {
                floatingAbilityFormView.mFormLoadResult = floatingAbilityFormView.fetchForm(
                        launcher, view, floatingAbilityFormView.mClampLength, floatingAbilityFormView.mIsVertical);
            }
            // The static slot is cleared right after being read so a later animation never reuses
            // this snapshot.
            sFormLoadResult = null;
            floatingAbilityFormView.matchPositionOf(launcher, view, shouldHide, windowPosOut);
            floatingAbilityFormView.checkFormResult(view, shouldHide);
            // Stays invisible until onAnimationStart or the deferred load callback finds the
            // snapshot ready.
            floatingAbilityFormView.setVisibility(View.INVISIBLE);
            // Add the FloatingFormView view directly on mainFrame
            mainFrame.addView(floatingAbilityFormView);
            // Add the ListenerView to the drag layer
            dragLayer.addView(floatingAbilityFormView.mListenerView);
            // Closing the ListenerView ends the float early through the same end runnable as the
            // animation.
            floatingAbilityFormView.mListenerView.setListener(() -> {
                floatingAbilityFormView.onListenerViewClosed();
            });
            // Only when shouldHide is true does this runnable restore the host and detach the
            // view; otherwise it only clears itself.
            floatingAbilityFormView.mEndRunnable = () -> {
                floatingAbilityFormView.mEndRunnable = null;
                // Show host view when FloatingFormView is finished
                if (shouldHide) {
                    showOrHideView(view, true, Launcher.getLauncher());
                    floatingAbilityFormView.finish(dragLayer);
                }
            };
            return floatingAbilityFormView;
        }
    }

    /**
     * Posts rendering at the front of the helper queue so it runs before other queued work, and
     * also publishes the result object in the static slot; the caller clears that slot right
     * after.
     */
    private FormLoadResult fetchForm(Launcher launcher, AbilityFormHostView view,
            int clampLength, boolean isVertical) {
        Handler handler = Executors.FA_HELPER_EXECUTOR.getHandler();
        FormLoadResult formLoadResult = new FormLoadResult();
        handler.postAtFrontOfQueue(() -> {
            getFormResult(launcher, view, clampLength, isVertical, formLoadResult);
        });
        sFormLoadResult = formLoadResult;
        return sFormLoadResult;
    }

    /**
     * Runs on the helper thread; the snapshot is rendered outside the lock so the main thread only
     * waits for the short handoff.
     */
    private void getFormResult(Launcher launcher, AbilityFormHostView view,
            int clampLength, boolean isVertical, FormLoadResult formLoadResult) {
        Drawable drawable = getOriginalFormDrawable(view, clampLength, isVertical);
        synchronized (LOCK) {
            formLoadResult.formDrawable = drawable;
            if (formLoadResult.onFormLoaded != null) {
                // The callback runs on the main executor because it touches views; clearing it
                // keeps it from being posted twice.
                launcher.getMainExecutor().execute(formLoadResult.onFormLoaded);
                formLoadResult.onFormLoaded = null;
            }
            formLoadResult.isFormLoaded = true;
        }
    }

    /**
     * The drawable wraps the clamped snapshot; if getAnimateBitmap returns null the drawable has
     * no bitmap.
     */
    private static Drawable getOriginalFormDrawable(
            AbilityFormHostView view, int clampLength, boolean isVertical) {
        Bitmap bitmap = getAnimateBitmap(view, clampLength, isVertical, true);
        return new BitmapDrawable(view.getResources(), bitmap);
    }

    /**
     * Handoff record between the loader and the floating view; all three fields are read and
     * written under LOCK.
     */
    private static class FormLoadResult {
        boolean isFormLoaded;
        Drawable formDrawable;
        Runnable onFormLoaded;
    }

    /**
     * Renders the snapshot synchronously on the caller's thread ahead of the animation, so
     * getFloatingAbilityFormView can show it without waiting; an existing preload is kept.
     */
    public static void loadOriginalFormDrawable(Launcher launcher, AbilityFormHostView view) {
        if (launcher == null) {
            return;
        }

        int clampLength = getClampLength(launcher, view);
        boolean isVertical = getClampDirection(launcher, view);
        if (sFormLoadResult == null) {
            sFormLoadResult = new FormLoadResult();
            sFormLoadResult.formDrawable = getOriginalFormDrawable(view, clampLength, isVertical);
            sFormLoadResult.isFormLoaded = true;
        }

        // Discard the preloaded drawable if it is not used within two seconds.
        Executors.FA_HELPER_EXECUTOR.getHandler().postDelayed(
                CLEAR_FORM_LOAD_RESULT_RUNNABLE, 2 * 1000);
    }

    /**
     * Returns true when the content is wider than the window in aspect ratio, compared by
     * cross-multiplying to avoid division; e.g. content 200x100 in a 1000x2000 window gives 400000
     * > 100000, so the snapshot is extended vertically.
     */
    private static boolean getClampDirection(Launcher launcher, View view) {
        // Get the current window bounds.
        int windowWidth = launcher.getWindowWidth();
        int windowHeight = launcher.getWindowHeigth();

        // Compare the aspect ratio of the form content with that of the window.
        View contentView = ((AbilityFormHostView) view).getContentView();
        return contentView.getWidth() * windowHeight > contentView.getHeight() * windowWidth;
    }

    /**
     * calculate size and translation.
     */
    public void update(RectF aimBounds, float cornerRadius) {
        // Called on each animation step with the target bounds, which the view reaches by scale
        // and translation around its centre.
        if (aimBounds == null) {
            Logger.warn(TAG, "Rect is null, can not calculate current window!");
            return;
        }

        // Set pivot point of scaling.
        int width = getWidth();
        int height = getHeight();
        setPivotX(width * 0.5f);
        setPivotY(height * 0.5f);

        // Calculating should clip path.
        Path rectPath = new Path();
        // heightScale is the target aspect ratio; the clip keeps only the middle of the view that
        // has this ratio, so the clamped strips show only where the target is taller or wider.
        float heightScale = aimBounds.height() / aimBounds.width();
        if (mIsVertical) {
            // Example: a 400x500 view aimed at 800x600 gives heightScale 0.75, visible height 300
            // and gap 100, so the clip runs from y 101 to 399; the 1 px inset trims edge pixels.
            int gap = Math.round((height - (width * heightScale)) / 2);
            rectPath.addRoundRect(0, gap + 1, width, height - gap - 1,
                    cornerRadius, cornerRadius, Path.Direction.CW);
        } else {
            int gap = Math.round((width - (height / heightScale)) / 2);
            rectPath.addRoundRect(gap + 1, 0, width - gap - 1, height,
                    cornerRadius, cornerRadius, Path.Direction.CW);
        }
        setClipPath(rectPath);

        // Calculate final scale of FloatingFormView.
        float scale = mIsVertical ? (aimBounds.width() / width) : (aimBounds.height() / height);
        setScaleX(scale);
        setScaleY(scale);

        // Get center to center translation of aimBounds base on
        // current bounds center.
        float currentCenterX = getLeft() + getWidth() / 2f;
        float currentCenterY = getTop() + getHeight() / 2f;
        float translationX = aimBounds.centerX() - currentCenterX;
        float translationY = aimBounds.centerY() - currentCenterY;
        setTranslationX(translationX);
        setTranslationY(translationY);

        // Set view settings complete and notify update.
        invalidate();
        invalidateOutline();
    }

    /**
     * Estimates how far the form must grow along its clamp direction at 20 percent of the launch
     * interpolator, split between both ends.
     */
    private static int getClampLength(Launcher launcher, View view) {
        float progress = FormLaunchAnimation.FORM_INTERPOLATOR.getInterpolation(0.2f);
        float windowWidth = launcher.getWindowWidth();
        float windowHeigth = launcher.getWindowHeigth();
        float formWidth = view.getWidth();
        float formHeigth = view.getHeight();
        int length;
        // The form is wider than the window in aspect ratio, so height is extended; this matches
        // the vertical case of getClampDirection when content and host share a ratio.
        if (windowHeigth * formWidth > windowWidth * formHeigth) {
            float sX = windowWidth * formHeigth / formWidth;
            // Example: window 1000x2000 and form 400x200 give sX 500; with an interpolated
            // progress p the length is (400 * (500 + 1500p) / 1000 - 200) / 2 = 300p, i.e. 150 px
            // if p were 0.5.
            length = (int) ((formWidth * (sX + ((windowHeigth - sX) * progress)) / windowWidth - formHeigth) / 2);
        } else {
            float sY = windowHeigth * formWidth / formHeigth;
            length = (int) ((formHeigth * (sY + ((windowWidth - sY) * progress)) / windowHeigth - formWidth) / 2);
        }
        return length;
    }

    /**
     * Returns the host's snapshot, widened by clampLength pixels at both ends when the length is
     * positive, or null when no snapshot is available.
     */
    public static Bitmap getAnimateBitmap(
            AbilityFormHostView inputView, int clampLength, boolean isVertical, boolean isRectBitmap) {
        if (inputView == null) {
            Logger.warn(TAG, "Can't get animate bitmap, inputView is null!");
            return null;
        }
        Bitmap bitmap = inputView.getRectBitmapFormHostView(isRectBitmap).orElse(null);
        // Deep link direct services get a transparent bitmap of the same size, matching
        // showOrHideView keeping their host visible.
        if (bitmap != null && isRectBitmap && LauncherFormChildAnimationProxyUtils.isDeepLinkDirectService(inputView)) {
            bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.TRANSPARENT);
        }

        if (bitmap == null) {
            Logger.warn(TAG, "Can not aligned, bitmap is null!");
            return null;
        }
        if (clampLength <= 0) {
            Logger.warn(TAG, "Can not aligned, clamp length is less than 0!");
            return bitmap;
        }
        return clampBitmapByPixel(bitmap, clampLength, isVertical);
    }

    /**
     * Builds the helper, which copies the pixels in its constructor, then writes the clamped
     * layout and turns it into a new bitmap.
     */
    public static Bitmap clampBitmapByPixel(Bitmap bitmap, int clampLength, boolean isVertical) {
        BitmapClampHelper bitmapClampHelper = new BitmapClampHelper(bitmap, clampLength, isVertical);
        bitmapClampHelper.build();
        return bitmapClampHelper.getClampedBitmap();
    }

    /**
     * Works on raw pixel bytes: the original pixels, plus one edge strip per side, are rewritten
     * into a buffer sized for the larger bitmap.
     */
    private static class BitmapClampHelper {
        Bitmap mBitmap;
        Boolean mIsVertical;
        int mClampLength;

        ByteBuffer mByteBuffer;
        byte[] mOriginBytes;
        /**
         * In the vertical case these hold the first and last pixel rows; otherwise they hold the
         * leftmost and rightmost pixel of each row.
         */
        byte[] mTopBytes;
        byte[] mBottomBytes;
        int mBitmapBytes;
        /**
         * Bytes in one edge strip: a row's width times the pixel size for vertical, the column
         * height times the pixel size otherwise.
         */
        int mStripValueByByte;
        int mPixelTakesByte;

        BitmapClampHelper(Bitmap sourceBitmap, int clampLength, boolean isVertical) {
            mBitmap = sourceBitmap;
            mBitmapBytes = mBitmap.getAllocationByteCount();
            mIsVertical = isVertical;
            mClampLength = clampLength;
            // Bytes per pixel by config; the copy and offset arithmetic below assume this matches
            // the bitmap's packing.
            switch (mBitmap.getConfig()) {
                case ALPHA_8:
                    mPixelTakesByte = 1;
                    break;
                case ARGB_4444:
                case RGB_565:
                    mPixelTakesByte = 2;
                    break;
                case ARGB_8888:
                    mPixelTakesByte = 4;
                    break;
                case RGBA_F16:
                    mPixelTakesByte = 8;
                    break;
                default:
                    mPixelTakesByte = 0;
            }
            mStripValueByByte = (isVertical ? mBitmap.getWidth() : mBitmap.getHeight()) * mPixelTakesByte;

            // The order matters: the buffer must hold the pixels before mOriginBytes is read from
            // it, and both must exist before build() overwrites the buffer.
            convertBitmapToBytes();
            initBytesArr();
            writeBitmapToOriginBytes();
        }

        private void convertBitmapToBytes() {
            // Allocate buffer to contain original image and clamped image
            mByteBuffer = ByteBuffer.allocate(mBitmapBytes + (mStripValueByByte * mClampLength * 2));
            mBitmap.copyPixelsToBuffer(mByteBuffer);
        }

        private void initBytesArr() {
            mOriginBytes = new byte[mBitmapBytes];
            mTopBytes = new byte[mStripValueByByte];
            mBottomBytes = new byte[mStripValueByByte];
        }

        /**
         * The original pixels are saved before build(), because writeByteToByteBuffer overwrites
         * the buffer from position 0.
         */
        private void writeBitmapToOriginBytes() {
            mByteBuffer.position(0);
            mByteBuffer.get(mOriginBytes, 0, mBitmapBytes);
        }

        public void build() {
            writeTopBottomBytes();
            writeByteToByteBuffer();
        }

        private void writeTopBottomBytes() {
            if (mIsVertical) {
                // Get top line
                mByteBuffer.position(0);
                mByteBuffer.get(mTopBytes, 0, mStripValueByByte);
                // Get bottom line
                mByteBuffer.position(mBitmapBytes - mStripValueByByte);
                mByteBuffer.get(mBottomBytes, 0, mStripValueByByte);
            } else {
                mByteBuffer.position(0);
                for (int i = 0; i < mBitmap.getHeight(); i++) {
                    // Row i starts at width * i * bpp; its last pixel starts one pixel before the
                    // row's end.
                    int currentTopPixelPoint = mBitmap.getWidth() * i * mPixelTakesByte;
                    int currentBottomPixelPoint = mBitmap.getWidth() * i * mPixelTakesByte +
                            mBitmap.getWidth() * mPixelTakesByte - mPixelTakesByte;
                    for (int j = 0; j < mPixelTakesByte; j++) {
                        // Absolute get ignores the buffer position, so rows can be read in any
                        // order.
                        mTopBytes[i * mPixelTakesByte + j] = mByteBuffer.get(currentTopPixelPoint + j);
                        mBottomBytes[i * mPixelTakesByte + j] = mByteBuffer.get(currentBottomPixelPoint + j);
                    }
                }
            }
        }

        private void writeByteToByteBuffer() {
            // clear() resets position to 0 and limit to capacity, so the relative puts below
            // rewrite the buffer from the start.
            mByteBuffer.clear();
            if (mIsVertical) {
                // Write top line
                for (int i = 0; i < mClampLength; i++) {
                    mByteBuffer.put(mTopBytes);
                }
                // Write original bitmap bytes
                mByteBuffer.put(mOriginBytes);
                // Write bottom line
                for (int i = 0; i < mClampLength; i++) {
                    mByteBuffer.put(mBottomBytes);
                }
            } else {
                writeByteToBufferNoVertical();
            }
        }

        /**
         * Each output row is clampLength copies of its left pixel, the original row, then
         * clampLength copies of its right pixel; with 100x50 and clamp 10 this gives 120x50, 24000
         * bytes, the buffer's full size.
         */
        private void writeByteToBufferNoVertical() {
            for (int i = 0; i < mBitmap.getHeight(); i++) {
                for (int j = 0; j < mClampLength; j++) {
                    // write left line
                    for (int k = 0; k < mPixelTakesByte; k++) {
                        mByteBuffer.put(mTopBytes[i * mPixelTakesByte + k]);
                    }
                }
                int originStartPixelPoint = mBitmap.getWidth() * i * mPixelTakesByte;
                int originEndPixelPoint = mBitmap.getWidth() * (i + 1) * mPixelTakesByte;
                // write original bitmap bytes
                mByteBuffer.put(Arrays.copyOfRange(
                        mOriginBytes, originStartPixelPoint, originEndPixelPoint));
                // write right line
                for (int j = 0; j < mClampLength; j++) {
                    for (int k = 0; k < mPixelTakesByte; k++) {
                        mByteBuffer.put(mBottomBytes[i * mPixelTakesByte + k]);
                    }
                }
            }
        }

        /**
         * The new bitmap is taller or wider by two clamp lengths and keeps the source config, so
         * its byte size matches the buffer written by build().
         */
        public Bitmap getClampedBitmap() {
            Bitmap bitmap;
            if (mIsVertical) {
                bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight() +
                        (mClampLength * 2), mBitmap.getConfig());
            } else {
                bitmap = Bitmap.createBitmap(mBitmap.getWidth() +
                        (mClampLength * 2), mBitmap.getHeight(), mBitmap.getConfig());
            }

            // copyPixelsFromBuffer reads from the current position, so it is rewound after the
            // writes; clearing afterwards leaves the buffer ready for reuse.
            mByteBuffer.position(0);
            bitmap.copyPixelsFromBuffer(mByteBuffer);
            mByteBuffer.clear();
            return bitmap;
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Cancel load form signal after animation completed.
        if (mLoadFormSignal != null) {
            mLoadFormSignal.cancel();
        }
        if (mEndRunnable != null) {
            mEndRunnable.run();
        }
        // Drops any snapshot fetched or preloaded during this animation.
        sFormLoadResult = null;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // If the snapshot is not ready yet, the view stays invisible until the onFormLoaded
        // callback shows it.
        if (mFormLoadResult != null && mFormLoadResult.isFormLoaded) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        sFormLoadResult = null;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void draw(Canvas canvas) {
        if (mClipPath != null) {
            canvas.clipPath(mClipPath);
        }
        super.draw(canvas);
    }

    public void setClipPath(Path clipPath) {
        this.mClipPath = clipPath;
    }
}
