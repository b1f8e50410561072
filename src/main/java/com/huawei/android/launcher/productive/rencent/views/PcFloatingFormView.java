package com.huawei.android.launcher.productive.rencent.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CancellationSignal;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.InsettableFrameLayout;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.productive.PcDragLayer;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.quickstep.anim.FormLaunchAnimation;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.views.ListenerView;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Locale;

/**
 * Registered as a listener on its own animation, so the snapshot can appear at animation start and
 * teardown can happen at animation end.
 */
public class PcFloatingFormView extends View implements Animator.AnimatorListener {
    private static final String TAG = "PcFloatingAbilityFormView";

    private static final Bitmap.Config[] sConfigs = {
            Bitmap.Config.ARGB_8888,
            Bitmap.Config.RGB_565
    };

    /**
     * Holds a result stored by fetchForm; getFloatingAbilityFormView takes it when non-null and
     * then clears it, so a result is used by at most one view.
     */
    private static FormLoadResult sFormLoadResult;

    /**
     * True when the snapshot is padded above and below, false when padded left and right; recycle
     * resets it to true.
     */
    private boolean mIsVertical;
    /**
     * Pixels added on each side along the padded axis, before the host view's scale is applied.
     */
    private int mClampLength;
    private boolean mIsRtl;
    private Path mClipPath;

    private ListenerView mListenerView;
    /**
     * Teardown action; nulled after use so that teardown runs once even though both the animator
     * and the listener view can trigger it.
     */
    private Runnable mEndRunnable;
    private PcHomeLauncher mLauncher;
    private FormLoadResult mPcFormLoadResult;

    /**
     * Signal for a load callback still pending; cancelling it drops a late snapshot and, when
     * closing, makes the host visible again.
     */
    private CancellationSignal mPcLoadFormSignal;

    public PcFloatingFormView(Context context, AttributeSet attr) {
        super(context, attr);
        // Layout direction is read once here, so a cached instance keeps the direction it was
        // created with.
        mIsRtl = context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
        // Companion view added to the drag layer while the animation runs; its close listener
        // leads into the same end path as the animator.
        mListenerView = new ListenerView(context, attr);
    }

    /**
     * Puts a cached instance back to its default state; called before reuse and from finish.
     * Cancelling the signal stops a load callback still queued from the previous use.
     */
    private void recycle() {
        setTranslationY(0f);
        setTranslationX(0f);
        setScaleY(1f);
        setScaleX(1f);
        setAlpha(1f);
        setPivotY(0);
        setPivotX(0);
        setBackground(null);
        mIsVertical = true;
        mClampLength = 0;
        mListenerView.setListener(null);
        if (mPcLoadFormSignal != null) {
            mPcLoadFormSignal.cancel();
        }
        mEndRunnable = null;
        mPcFormLoadResult = null;
        mClipPath = null;
    }

    /**
     * Computes the position of the host view within the drag layer.
     * @param launcher The launcher.
     * @param v The form view whose extents we are trying to get.
     * @param ignoreScale Whether we should take scale into account when calculating the bounds.
     * @param recycle If not null, this receives the result.
     */

    public static void getLocationBoundsForView(PcHomeLauncher launcher, AbilityFormHostView v,
            boolean ignoreScale, RectF recycle) {
        if (v == null) {
            Logger.warn(TAG, "Can't getLocationBoundsForView, view is null!");
            return;
        }
        // Utilities receives the inverse flag, so scale is used in the mapping unless ignoreScale
        // is set.
        boolean fetchViaGetBoundsForView = !ignoreScale;
        Rect tmpRectF = new Rect();
        v.getContentBounds(tmpRectF);
        // All four corners go through one coordinate mapping; without a launcher they stay in the
        // host's own coordinates.
        float[] pos = new float[] {tmpRectF.left, tmpRectF.top, tmpRectF.right, tmpRectF.bottom};
        if (launcher != null) {
            Utilities.getDescendantCoordRelativeToAncestor(v, launcher.getDragLayer(), pos, false,
                    fetchViaGetBoundsForView);
        }
        if (recycle != null) {
            // min and max reorder the corners, so a mapping that flips an axis still yields left
            // <= right and top <= bottom.
            recycle.set(Math.min(pos[0], pos[2]), Math.min(pos[1], pos[3]),
                    Math.max(pos[0], pos[2]), Math.max(pos[1], pos[3]));
        }
    }

    /**
     * Writes the bounds into both the layout params and the current frame, so the view sits in
     * place before the next layout pass.
     */
    private void updatePosition(RectF position, InsettableFrameLayout.LayoutParams boxParams) {
        boxParams.setIgnoreInsets(true);
        boxParams.leftMargin = Math.round(position.left);
        boxParams.topMargin = Math.round(position.top);
        Point screenSize = CellNumCalculator.getScreenSize(mLauncher);
        // In RTL the start margin is measured from the right screen edge: with screen width 1920
        // and right edge 1500 it is 420.
        boxParams.setMarginStart(
                (int) (mIsRtl ? screenSize.x - position.right : position.left));
        layout(
                (int) position.left,
                (int) position.top,
                (int) position.right,
                (int) position.bottom);
    }

    /**
     * Matches the position of the dragInfo so that fullscreen animations
     * run correctly.
     *
     * @param dragInfo drag view
     */
    private void matchPositionOf(
            PcHomeLauncher launcher, AbilityFormHostView dragInfo, boolean ignoreScale, RectF positionOut) {
        // positionOut receives the unpadded form bounds for the caller; the padded bounds exist
        // only in the local position.
        getLocationBoundsForView(launcher, dragInfo, ignoreScale, positionOut);
        // Extend the widget bounds by the clamp length along the clamp direction
        RectF position = new RectF();
        // Padding is scaled by the host's current scale so it matches the form on screen: clamp 40
        // at scale 0.5 adds 20 pixels on each side.
        if (mIsVertical) {
            float ellipsisValue =
                    mClampLength * ((LinearLayout) dragInfo).getScaleY();
            position.set(
                    positionOut.left,
                    positionOut.top - ellipsisValue,
                    positionOut.right,
                    positionOut.bottom + ellipsisValue);
        } else {
            float ellipsisValue =
                    mClampLength * ((LinearLayout) dragInfo).getScaleX();
            position.set(
                    positionOut.left - ellipsisValue,
                    positionOut.top,
                    positionOut.right + ellipsisValue,
                    positionOut.bottom);
        }

        // Width and height are rounded, so the box can differ from the float bounds by under a
        // pixel.
        InsettableFrameLayout.LayoutParams boxParams =
                new InsettableFrameLayout.LayoutParams(
                        Math.round(position.width()),
                        Math.round(position.height())
                );
        updatePosition(position, boxParams);

        Logger.info(TAG,
                String.format(Locale.ENGLISH, "positionOut : %s", position.toString()));

        setLayoutParams(boxParams);
    }

    /**
     * INVISIBLE keeps the form's layout slot, so nearby items do not shift while the snapshot
     * covers it. A form inside a container is shown or hidden through its grandparent view.
     */
    private static void showOrHideView(AbilityFormHostView v, boolean isShow, PcHomeLauncher launcher) {
        if (v == null || launcher == null) {
            Logger.warn(TAG, " showOrHideView view is null");
            return;
        }

        Logger.info(TAG,
                String.format(Locale.ENGLISH, "showOrHideView : %s, isShow : %s", v, isShow));
        if (v.isInContainer()) {
            ((View) ((LinearLayout) v).getParent().getParent()).setVisibility((isShow
                    ? View.VISIBLE : View.INVISIBLE));
        } else {
            ((LinearLayout) v).setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Views are removed only when the drag layer has a ViewGroup parent, but the instance is
     * recycled and returned to the cache either way.
     */
    private void finish(PcDragLayer dragLayer) {
        if (dragLayer != null && dragLayer.getParent() instanceof ViewGroup) {
            ((ViewGroup) dragLayer.getParent()).removeView(this);
            dragLayer.removeView(mListenerView);
        }
        recycle();
        ((BaseActivity) mLauncher).getViewCache().recycleView(R.layout.pc_floating_form_layout, this);
    }

    /**
     * Same end path as onAnimationEnd; nulling the runnable keeps teardown from running twice.
     */
    public void onListenerViewClosed() {
        Logger.info(TAG, "onListenerViewClosed");
        if (mEndRunnable != null) {
            mEndRunnable.run();
            mEndRunnable = null;
        }
    }

    /**
     * The snapshot is drawn as the view's background; the trace section marks that cost in system
     * traces.
     */
    private void setForm(Drawable formDrawable) {
        Trace.beginSection("FloatingAbilityFormView.setForm");
        setBackground(formDrawable);
        Trace.endSection();
        invalidate();
    }

    /**
     * When closing, the real form is hidden at once, and the cancel listener undoes that if the
     * load is cancelled before the snapshot arrives.
     */
    private void checkFormResult(AbilityFormHostView dragInfo, boolean isOpening) {
        CancellationSignal cancellationSignal = new CancellationSignal();

        if (!isOpening) {
            ((LinearLayout) dragInfo).setVisibility(INVISIBLE);
            cancellationSignal.setOnCancelListener(() -> makeViewVisible(dragInfo));
        }

        if (mPcFormLoadResult == null) {
            Logger.warn(TAG, "No form load result found in checkFormResult");
            return;
        }

        // Locking pairs with getFormResult: either the helper has already stored the drawable and
        // set isFormLoaded, or this callback is registered before the helper checks for one, so
        // the snapshot is not missed.
        synchronized (mPcFormLoadResult) {
            if (mPcFormLoadResult.isFormLoaded) {
                Logger.info(TAG, "formResult is loaded");
                setForm(mPcFormLoadResult.formDrawable);
                // When opening, the real form is hidden only once the snapshot can take its place.
                if (isOpening) {
                    showOrHideView(dragInfo, false, mLauncher);
                }
            } else {
                Logger.info(TAG, "formResult onLoaded");
                mPcFormLoadResult.onFormLoaded = () ->
                        onFormLoadedOnSubThread(cancellationSignal, dragInfo);
                // Stored so that recycle or onAnimationEnd can cancel a callback that has not run
                // yet.
                mPcLoadFormSignal = cancellationSignal;
            }
        }
    }

    static void makeViewVisible(AbilityFormHostView dragInfo) {
        ((LinearLayout) dragInfo).setVisibility(VISIBLE);
    }

    /**
     * Posted by getFormResult through the launcher's main executor. After cancellation it does
     * nothing, so a snapshot arriving after the animation ended is not applied to a recycled view;
     * otherwise it shows this view and hides the real form.
     */
    private void onFormLoadedOnSubThread(
            CancellationSignal cancellationSignal, AbilityFormHostView dragInfo) {
        if (cancellationSignal.isCanceled()) {
            Logger.info(TAG, "formResult onLoaded and cancellationSignal is cancel");
            return;
        }
        Logger.info(TAG, "formResult onLoaded and setForm in sub-thread");
        setForm(mPcFormLoadResult.formDrawable);
        this.setVisibility(View.VISIBLE);
        showOrHideView(dragInfo, false, mLauncher);
    }

    /**
     * Order matters: recycle clears the cached instance, direction and length are set before
     * fetchForm and matchPositionOf read them, and the view is added invisible so nothing shows
     * until onAnimationStart or the load callback.
     */
    public static PcFloatingFormView getFloatingAbilityFormView(
            PcHomeLauncher launcher, AbilityFormHostView dragInfo,
            RectF positionOut, boolean isOpening) {
        PcDragLayer dragLayer = launcher.getDragLayer();

        ViewGroup root = (ViewGroup) dragLayer.getParent();

        PcFloatingFormView view = (PcFloatingFormView) ((BaseActivity) launcher).getViewCache()
                .getView(R.layout.pc_floating_form_layout, launcher, root);
        view.recycle();

        view.mIsVertical = view.getClampDirection(launcher, dragInfo);
        view.mClampLength = view.getClampLength(launcher, dragInfo);

        if (sFormLoadResult != null) {
            view.mPcFormLoadResult = sFormLoadResult;
        } else {
            view.mPcFormLoadResult = view.fetchForm(launcher, dragInfo, view.mClampLength, view.mIsVertical);
        }

        // Cleared unconditionally, including a result fetchForm has just stored, so no later call
        // picks it up.
        sFormLoadResult = null;

        // isOpening is passed as ignoreScale.
        view.matchPositionOf(launcher, dragInfo, isOpening, positionOut);

        view.checkFormResult(dragInfo, isOpening);

        view.setVisibility(INVISIBLE);
        root.addView(view);
        dragLayer.addView(view.mListenerView);

        view.mListenerView.setListener(view::onListenerViewClosed);

        // The runnable keeps dragLayer and dragInfo, so teardown can restore the form without the
        // caller holding them.
        view.mEndRunnable = () -> onFormAnimationEnd(view, isOpening, dragInfo, dragLayer);

        return view;
    }

    /**
     * The real form is made visible before the overlay is detached.
     */
    static void onFormAnimationEnd(PcFloatingFormView view, boolean isOpening,
            AbilityFormHostView dragInfo, PcDragLayer dragLayer) {
        view.mEndRunnable = null;
        showOrHideView(dragInfo, true, PcHomeLauncher.getLauncher());
        view.finish(dragLayer);
    }

    /**
     * Posts the capture at the front of the helper handler's queue and returns the result at once;
     * the caller checks it under its monitor.
     */
    private FormLoadResult fetchForm(PcHomeLauncher launcher, AbilityFormHostView dragInfo,
            int clampLength, boolean isVertical) {
        FormLoadResult loadFormResult = new FormLoadResult();
        Executors.FA_HELPER_EXECUTOR.getHandler().postAtFrontOfQueue(
                () -> loadFormResult(launcher, dragInfo, clampLength, isVertical, loadFormResult));
        sFormLoadResult = loadFormResult;
        return loadFormResult;
    }

    private void loadFormResult(PcHomeLauncher launcher, AbilityFormHostView dragInfo,
            int clampLength, boolean isVertical, FormLoadResult formResult) {
        getFormResult(launcher, dragInfo, clampLength, isVertical, formResult);
    }

    /**
     * Runs on the helper thread. The callback is dispatched and cleared, and isFormLoaded set,
     * inside one lock, so checkFormResult never sees the flag without the drawable and a callback
     * is dispatched at most once.
     */
    private void getFormResult(PcHomeLauncher launcher, AbilityFormHostView dragInfo,
            int clampLength, boolean isVertical, FormLoadResult formResult) {
        Bitmap bitmap = getAnimateBitmap(dragInfo, clampLength, isVertical);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(
                ((LinearLayout) dragInfo).getResources(), bitmap);
        synchronized (formResult) {
            formResult.formDrawable = bitmapDrawable;
            if (formResult.onFormLoaded != null) {
                ((Activity) launcher)
                        .getMainExecutor().execute(formResult.onFormLoaded);
                formResult.onFormLoaded = null;
            }
            formResult.isFormLoaded = true;
        }
    }

    /**
     * Calculate ability form view's expand direction
     *
     * @param view AbilityFormHostView
     * @return Return true if expand direction is vertical.
     */
    private boolean getClampDirection(PcHomeLauncher launcher, View view) {
        View contentView = ((AbilityFormHostView) view).getContentView();
        int windowWidth = launcher.getWindowWidth();
        int windowHeight = launcher.getWindowHeigth();

        // Compares aspect ratios by cross-multiplying instead of dividing: content 400x200 in a
        // 1920x1080 window gives 432000 > 384000, so it is wider than the window and is padded
        // vertically.
        return contentView.getWidth() * windowHeight
                > contentView.getHeight() * windowWidth;
    }

    /**
     * 计算需要外延的像素值
     *
     * @param view AbilityFormHostView
     * @return expand pixel
     */
    private int getClampLength(PcHomeLauncher launcher, View view) {

        int clampPixel;

        // The curve's value at 0.2 of its progress; the padding moves the view's aspect that
        // fraction of the way toward the window's.
        float interFloat = FormLaunchAnimation.FORM_INTERPOLATOR.getInterpolation(0.2f);

        int windowHeight = launcher.getWindowHeigth();
        int windowWidth = launcher.getWindowWidth();

        int viewHeight = view.getHeight();
        int viewWidth = view.getWidth();

        // Same test as getClampDirection, but on the host view's size rather than its content
        // view.
        boolean clampDirection = viewWidth * windowHeight > viewHeight * windowWidth;

        //外延像素为整数，原始的矩形窗口长度最终使用Math.round，导致短片浮窗与原始窗口长度略有差异，但可以接受。
        if (!clampDirection) {
            // For a 200x400 view in a 1920x1080 window with fraction t: destWindowHeight =
            // 1080*200/400 = 540, the width matching the window aspect is 400*1920/1080 ≈ 711, and
            // the padding per side is t*(711-200)/2 ≈ 255*t, truncated to int.
            float destWindowHeight = windowHeight * viewWidth / (float) viewHeight;
            clampPixel = (int) ((viewHeight *
                    (destWindowHeight + (windowWidth - destWindowHeight) * interFloat)
                    / windowHeight - viewWidth) / 2);
        } else {
            // Mirror case for wide views, moving the height toward
            // viewWidth*windowHeight/windowWidth.
            float destWindowWidth = windowWidth * viewHeight / (float) viewWidth;
            clampPixel = (int) ((viewWidth *
                    (destWindowWidth + (windowHeight - destWindowWidth) * interFloat)
                    / windowWidth - viewHeight) / 2);
        }
        return clampPixel;
    }

    /**
     * Get ability form view's bitmap
     *
     * @param inputView AbilityFormHostView
     * @param clampLength clamp pixel
     * @param isVertical whether the bitmap is extended vertically
     * @return the bitmap, extended by the clamp length, or null if it can't be created
     */
    public static Bitmap getAnimateBitmap(AbilityFormHostView inputView, int clampLength,
            boolean isVertical) {
        if (inputView == null) {
            Logger.warn(TAG, "Can't get animate bitmap, inputView is null!");
            return null;
        }
        View contentView = inputView.getContentView();
        // The drawing cache is turned on only long enough to build it and take a bitmap from it.
        contentView.setDrawingCacheEnabled(true);
        contentView.buildDrawingCache();
        Bitmap resultBitmap = Bitmap.createBitmap(contentView.getDrawingCache());
        contentView.setDrawingCacheEnabled(false);
        if (resultBitmap == null) {
            Logger.warn(TAG, "Can not aligned, bitmap is null!");
            return null;
        }
        // A clamp of zero or less returns the snapshot unpadded.
        if (clampLength <= 0) {
            Logger.warn(TAG, "Can not aligned, clamp length is less than 0!");
            return resultBitmap;
        }
        return clampBitmapByPixel(resultBitmap, clampLength, isVertical);
    }

    private static Bitmap clampBitmapByPixel(Bitmap sourceBitmap, int clampValue, boolean isVertical) {
        // Construction copies the pixels, build writes the padded layout and getClampedBitmap
        // turns it into a bitmap; they must run in that order.
        BitmapClampHelper helper = new BitmapClampHelper(sourceBitmap, clampValue, isVertical);
        helper.build();
        return helper.getClampedBitmap();
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // If the snapshot is not ready yet, the view stays invisible and the load callback shows
        // it instead.
        if (mPcFormLoadResult != null && mPcFormLoadResult.isFormLoaded) {
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Cancelling first drops a snapshot still on its way, then the end runnable tears
        // everything down.
        if (mPcLoadFormSignal != null) {
            mPcLoadFormSignal.cancel();
        }

        if (mEndRunnable != null) {
            mEndRunnable.run();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas == null) {
            Logger.warn(TAG, "draw input param is null.");
            return;
        }
        // The clip is applied before super.draw so the background snapshot is clipped as well.
        if (mClipPath != null) {
            canvas.clipPath(mClipPath);
        }
        super.draw(canvas);
    }

    /**
     * Shared between the main thread and the helper thread; getFormResult writes these fields
     * under the object's monitor, and checkFormResult reads them under it.
     */
    private static class FormLoadResult {
        Runnable onFormLoaded;
        Drawable formDrawable;
        boolean isFormLoaded;
    }

    /**
     * Pads a bitmap by repeating its edge pixels outward: whole top and bottom rows when vertical,
     * the first and last pixel of each row otherwise. It works on raw pixel bytes, so its layout
     * depends on the config's bytes per pixel.
     */
    private static class BitmapClampHelper {
        Bitmap mBitmap;
        ByteBuffer mByteBuffer;
        /**
         * Bytes per pixel from the bitmap config; configs not listed give 0, which makes every
         * strip empty.
         */
        int mPixelTakesByte;
        /**
         * A full row when vertical; one pixel per row, height pixels in all, when horizontal.
         */
        int mStripValueByByte; // Number of bytes per bar graph
        /**
         * When horizontal, mTopBytes holds the first pixel of every row and mBottomBytes the last.
         */
        byte[] mTopBytes; // Value of Bar Graph
        byte[] mBottomBytes; // Pixel value of the bottom bar graph
        /**
         * Copy of the original pixels, needed because the buffer is overwritten from its start
         * when the padded layout is written.
         */
        byte[] mOriginBytes;
        Boolean mIsVertical;
        /**
         * Allocation size of the source, used as the length of the original pixel data.
         */
        int mBitmapBytes;
        int mClampLength;

        BitmapClampHelper(Bitmap sourceBitmap, int clampValue, boolean isVertical) {
            mIsVertical = isVertical;
            mClampLength = clampValue;
            mBitmap = sourceBitmap;
            mBitmapBytes = sourceBitmap.getAllocationByteCount();

            switch (sourceBitmap.getConfig()) {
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
                    break;
            }
            // Example: a 100x50 ARGB_8888 bitmap padded horizontally has a strip of 4*50 = 200
            // bytes.
            int stripBitmapValueLenth = isVertical ? sourceBitmap.getWidth() : sourceBitmap.getHeight();
            mStripValueByByte = mPixelTakesByte * stripBitmapValueLenth;
            // The strip length must be known first, because the buffer is sized from it.
            convertBitmapToBytes();
            initBytesArr();
            writeBitmapToOriginBytes();
        }

        private void initBytesArr() {
            //create a n byte byte array of Bitmap size.
            mOriginBytes = new byte[mBitmapBytes];
            //Generate the value of bitmap a bar graph
            mTopBytes = new byte[mStripValueByByte];
            //Value of Bar Graph
            mBottomBytes = new byte[mStripValueByByte];
        }

        /**
         * Room for the original pixels plus clamp strips on each side: 100x50 ARGB_8888 with clamp
         * 3, horizontal, gives 20000 + 200*3*2 = 21200 bytes, exactly 106x50x4.
         */
        private void convertBitmapToBytes() {
            // An extended byte buffer
            mByteBuffer = ByteBuffer.allocate(mBitmapBytes + mStripValueByByte * mClampLength * 2);
            // copy the bitmap pixels into the buffer
            mBitmap.copyPixelsToBuffer(mByteBuffer);
        }

        /**
         * Execute splitting
         */
        public void build() {
            writeTopBottomBytes();
            writeByteToByteBuffer();
        }

        /**
         * copyPixelsToBuffer leaves the position after the pixels, so it is reset to read them
         * back from the start.
         */
        private void writeBitmapToOriginBytes() {
            ((Buffer) mByteBuffer).position(0);
            //read bitmap byte array to originBytes
            mByteBuffer.get(mOriginBytes, 0, mBitmapBytes);
        }

        /**
         * Horizontal reads use absolute gets and ignore position; vertical reads take the first
         * row and the final strip of the allocation as the bottom row.
         */
        private void writeTopBottomBytes() {
            if (!mIsVertical) {
                ((Buffer) mByteBuffer).position(0);
                // Here column counts rows; each pass copies one pixel from each end of that row.
                for (int column = 0; column < mBitmap.getHeight(); column++) {
                    // With width 100 and 4 bytes per pixel, row 2 starts at byte 800 and its last
                    // pixel at 800+400-4 = 1196.
                    int topPos =
                            column * mBitmap.getWidth() * mPixelTakesByte;
                    int bottomPos =
                            column * mBitmap.getWidth() * mPixelTakesByte
                                    + mBitmap.getWidth() * mPixelTakesByte - mPixelTakesByte;
                    for (int i = 0; i < mPixelTakesByte; i++) {
                        // top
                        mTopBytes[column * mPixelTakesByte + i] =
                                mByteBuffer.get(topPos + i);
                        // bottom
                        mBottomBytes[column * mPixelTakesByte + i] =
                                mByteBuffer.get(bottomPos + i);
                    }
                }
            } else {
                ((Buffer) mByteBuffer).position(0);
                //read bitmap top byte array to topBytes
                mByteBuffer.get(mTopBytes, 0, mStripValueByByte);
                ((Buffer) mByteBuffer).position(mBitmapBytes - mStripValueByByte);
                //read bitmap bottom byte array to bottomBytes
                mByteBuffer.get(mBottomBytes, 0, mStripValueByByte);
            }
        }

        // The top and bottom pixels are written into the original pixel, separated by bands
        private void writeByteToByteBuffer() {
            ((Buffer) mByteBuffer).clear();
            // clear resets position to 0 and limit to capacity, so the puts overwrite the buffer
            // from its start; original pixels are read from mOriginBytes.
            if (!mIsVertical) {
                // Each row is sequentially written to top + originpixel + bottom
                for (int column = 0; column < mBitmap.getHeight(); column++) {
                    // Fill top
                    for (int number = 0; number < mClampLength; number++) {
                        for (int i = 0; i < mPixelTakesByte; i++) {
                            mByteBuffer.put(
                                    mTopBytes[column * mPixelTakesByte + i]);
                        }
                    }
                    // Fill origin pixel
                    int originPos = column * mBitmap.getWidth() * mPixelTakesByte;
                    int originEndPos =
                            column * mBitmap.getWidth() * mPixelTakesByte
                                    + mBitmap.getWidth() * mPixelTakesByte;
                    // Each output row is width + 2*clamp pixels, matching the width of the bitmap
                    // made in getClampedBitmap.
                    mByteBuffer.put(Arrays.copyOfRange(mOriginBytes, originPos, originEndPos));
                    // fill bottom
                    for (int number = 0; number < mClampLength; number++) {
                        for (int i = 0; i < mPixelTakesByte; i++) {
                            mByteBuffer.put(mBottomBytes[column * mPixelTakesByte + i]);
                        }
                    }
                }
            } else {
                // Vertical output is clamp copies of the first row, the whole original, then clamp
                // copies of the last row.
                for (int number = 0; number < mClampLength; number++) {
                    mByteBuffer.put(mTopBytes);
                }
                mByteBuffer.put(mOriginBytes);
                for (int number = 0; number < mClampLength; number++) {
                    mByteBuffer.put(mBottomBytes);
                }
            }
        }

        /**
         * Allocates a bitmap in the source config sized to the padded layout, growing only the
         * padded axis by twice the clamp.
         */
        public Bitmap getClampedBitmap() {
            Bitmap destBitmap;
            if (mIsVertical) {
                destBitmap = Bitmap.createBitmap(
                        mBitmap.getWidth(),
                        mBitmap.getHeight() + mClampLength * 2,
                        mBitmap.getConfig());
            } else {
                destBitmap = Bitmap.createBitmap(
                        mBitmap.getWidth() + mClampLength * 2,
                        mBitmap.getHeight(),
                        mBitmap.getConfig());
            }
            ((Buffer) mByteBuffer).position(0);
            // copyPixelsFromBuffer reads from the current position, which the writes left at the
            // end, so it was reset just before.
            destBitmap.copyPixelsFromBuffer(mByteBuffer);
            ((Buffer) mByteBuffer).clear();
            return destBitmap;
        }
    }
}
