/*
 * Paints a rounded-rectangle background behind this cell layout's children, filled from a blurred
 * wallpaper bitmap through a BitmapShader. The shader's matrix maps the view's screen position
 * into that bitmap. draw() runs drawBlurBackgroundIfNeeded before the children when blur is on.
 * That method finds the location, asks for the bitmap on a separate executor the first time it is
 * missing, sets up the paint in preparePaint, and in edit mode adds an edit shader and mask.
 * setNeedBlur sets the blur flag and builds the shader. The location array and the scale and alpha
 * fields set by callers are shared state read at draw time.
 */
package com.huawei.android.launcher.abilityform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.ability.blurability.BlurBitmapAndShader;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.view.celllayout.draganddrop.DraggableCellLayout;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * Implements BlurBackground so outside code can refresh, release and animate the blurred
 * background.
 */
class BlurBackgroundCellLayout extends DraggableCellLayout implements BlurBackground {
    private final Paint mBackgroundPaint = new Paint();

    /**
     * Screen position of the view as x then y, used as the shader offset; filled by
     * ViewUtils.getViewLocationIfNeedBlur or by setInEditSheetLocation.
     */
    private final int[] mLocation = new int[2];

    /**
     * Passed only to ViewUtils.getViewLocationIfNeedBlur together with mLocation.
     */
    private final int[] mRecordLocation = new int[2];

    private final BlurBitmapAndShader mBlurBitmapAndShader = new BlurBitmapAndShader();

    private Matrix mMatrix;

    /**
     * Corner radius from a dimension resource; the realtime path multiplies it by mBlurScale, the
     * other path uses it as is.
     */
    private final float mRoundCornerPx;

    private Paint mEditBlurBackgroundPaint = new Paint();

    private boolean mIsNeedBlurBackground = false;

    private boolean mIsInScaleAnimation = false;

    /**
     * Multiplied by the view alpha in preparePaint, so a view alpha of 0.5 gives a paint alpha of
     * 127.
     */
    private int mBackgroundAlpha = 255;

    /**
     * The realtime path divides the canvas scale by this value while drawing and multiplies it
     * back afterwards.
     */
    private float mBlurScale = 1.0f;

    private float mEditAlpha = 1.0f;

    /**
     * Used only on the realtime path when the parent is FormCombinationPreview, where it replaces
     * both the paint alpha and mEditAlpha.
     */
    private float mInEditSheetAlpha = 0.0f;

    private float mInEditSheetScale = 1.0f;

    // whether need to reload blur background
    private boolean mIsNeedLoadBlurBackground = true;

    /**
     * constructed method
     * 
     * @param context
     *            the context of activity
     * @param attrs
     *            the AttributeSet of view
     * @param defStyle
     *            def style
     */
    public BlurBackgroundCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // setNeedBlur is final, so no subclass override can run here before this constructor
        // finishes; if no Launcher exists yet, blur stays off.
        setNeedBlur(AbilityFormUtil.isSupportBackgroundBlur(), "ABILITY_FORM");
        mRoundCornerPx = context.getResources().getDimensionPixelOffset(R.dimen.form_combination_background_radius);
    }

    @Override
    public void draw(Canvas canvas) {
        // Both branches call super.draw, so the only difference is that the blurred background is
        // painted first and the children draw over it.
        if (mIsNeedBlurBackground && AbilityFormUtil.isSupportBackgroundBlur()) {
            drawBlurBackgroundIfNeeded(canvas);
            super.draw(canvas);
        } else {
            Logger.dbg("BlurBackgroundCellLayout ", " only dispatchDraw, no need blur background");
            super.draw(canvas);
        }

    }

    @Override
    public void refreshBlurBackground() {
        if (!mIsNeedBlurBackground || getVisibility() != View.VISIBLE) {
            return;
        }

        // invalidate may only be called on the UI thread, so other threads use postInvalidate
        // instead.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * refresh blur background
     *
     * @param type form type
     */
    public void refreshBlurBackground(final String type) {
        if (!mIsNeedBlurBackground) {
            return;
        }
        // Delegates to the overload that takes a holder, passing this view's own bitmap and shader
        // holder.
        refreshBlurBackground(type, mBlurBitmapAndShader);
    }

    @Override
    public void releaseBlurBackground() {
        mBlurBitmapAndShader.release();
    }

    /**
     * draw blur background when current CellLayout need blur
     *
     * @param canvas current layout canvas
     */
    public void drawBlurBackgroundIfNeeded(Canvas canvas) {
        if (!mIsNeedBlurBackground) {
            return;
        }
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null || canvas == null || launcher.getDragLayer() == null || launcher.getWorkspace() == null) {
            return;
        }

        // An empty layout gets no background at all.
        if (getChildCount() == 0) {
            return;
        }

        // With realtime blur inside a FormCombinationPreview the location is not looked up here;
        // it comes from setInEditSheetLocation.
        if (!WallpaperUtil.isUseRealtimeBlur() || !(getParent() instanceof FormCombinationPreview)) {
            ViewUtils.getViewLocationIfNeedBlur(launcher, this, mLocation, mRecordLocation);
        }
        Logger.dbg("BlurBackgroundCellLayout ", String.format(Locale.ENGLISH,
            "location onscreen:" + "%s screen width:%d workspace scroll:%d,recordDelta:%d", Arrays.toString(mLocation),
            launcher.getDragLayer().getWidth(), launcher.getWorkspace().getScrollX(),
            launcher.getWorkspace().getRecordDeltaX()));

        // The flag is false while a load is pending, so repeated draws do not queue more refresh
        // tasks.
        if (mBlurBitmapAndShader.getBlur() == null && mIsNeedLoadBlurBackground) {
            loadBackground();
        }
        // With no shader yet the background is skipped for this frame; the load's completion
        // invalidates the view to try again.
        if (mBlurBitmapAndShader.getBlurShader() == null) {
            return;
        }
        preparePaint(mLocation);
        // Edit mode uses a separate edit bitmap but reuses mMatrix, which preparePaint has just
        // set, so both shaders line up on the same offset.
        if (launcher.isInEditMode() || launcher.getWorkspace().getIsEditAniRun()) {
            Bitmap editBlur = mBlurBitmapAndShader.getEditBlur();
            if (editBlur == null || editBlur.isRecycled()) {
                refreshBlurBackground("EDIT_MODE");
            }

            Shader editShader = mBlurBitmapAndShader.getEditShader();
            if (editShader == null) {
                return;
            }
            editShader.setLocalMatrix(mMatrix);
            mEditBlurBackgroundPaint.setShader(editShader);
        }

        drawBlurBackgroundOnCanvas(canvas, launcher);

    }

    private void loadBackground() {
        // The flag is cleared before submitting; the main-executor step sets it again and
        // invalidates the view, so the next draw picks up the new bitmap.
        mIsNeedLoadBlurBackground = false;
        CompletableFuture.runAsync(() -> refreshBlurBackground("ABILITY_FORM"),
                ExecutorsEx.GET_BLUR_WALLPAPER_EXECUTOR).thenRunAsync(() -> {
                    mIsNeedLoadBlurBackground = true;
                    invalidate();
                }, Executors.MAIN_EXECUTOR);
    }

    private void drawBlurBackgroundOnCanvas(Canvas canvas, final Launcher launcher) {
        if (WallpaperUtil.isUseRealtimeBlur()) {
            if (!launcher.getWorkspace().getIsEditAniRun()) {
                // While the edit animation runs, the scale is left alone so values from
                // setBlurBackgroundChange are not overwritten mid-animation.
                mBlurScale = launcher.isInEditMode() ? 0.76f : 1.0f;
            }

            // Inside the preview the edit-sheet values win; for example, an alpha of 0.5 gives
            // paint alpha 127 and edit alpha 0.5.
            if (getParent() instanceof FormCombinationPreview) {
                mBlurScale = mInEditSheetScale;
                mBackgroundPaint.setAlpha((int) (mInEditSheetAlpha * 255.0f));
                mEditAlpha = mInEditSheetAlpha;
            }

            // Scaling the canvas by 1/s and drawing a rect of size W*s keeps the on-screen size at
            // W, while the shader pattern is enlarged by 1/s. For example, s = 0.76 and W = 100
            // draws 76 units that appear as 100 pixels.
            canvas.scale(1.0f / mBlurScale, 1.0f / mBlurScale);
            RectF rectF = new RectF(0.0f, 0.0f, getMeasuredWidth() * mBlurScale, getMeasuredHeight() * mBlurScale);
            canvas.drawRoundRect(rectF, mRoundCornerPx * mBlurScale, mRoundCornerPx * mBlurScale, mBackgroundPaint);
            if (launcher.isInEditMode() || launcher.getWorkspace().getIsEditAniRun()) {
                WallpaperUtil.drawEditModeBlurBackground(canvas,
                        new WallpaperUtil.BlurParameter(getMeasuredWidth() * mBlurScale,
                                getMeasuredHeight() * mBlurScale, mRoundCornerPx * mBlurScale),
                        mEditBlurBackgroundPaint, mEditAlpha);
                WallpaperUtil.drawEditMask(canvas, getMeasuredWidth() * mBlurScale, getMeasuredHeight() * mBlurScale,
                        mRoundCornerPx * mBlurScale, mEditAlpha);
            }
            // Undoes the earlier scale so super.draw renders the children at normal size.
            canvas.scale(mBlurScale, mBlurScale);
        } else {
            // Without realtime blur, mBlurScale and the edit overlays are not applied.
            RectF rectF = new RectF(0.0f, 0.0f, getMeasuredWidth(), getMeasuredHeight());
            canvas.drawRoundRect(rectF, mRoundCornerPx, mRoundCornerPx, mBackgroundPaint);
        }
    }

    private void preparePaint(int[] location) {
        if (!mIsNeedBlurBackground) {
            return;
        }
        Bitmap bitmap = mBlurBitmapAndShader.getBlur();
        // A missing or recycled bitmap triggers a refresh; the shader is then read again whatever
        // the refresh produced.
        if (bitmap == null || bitmap.isRecycled()) {
            refreshBlurBackground("ABILITY_FORM");
        }
        Shader shader = mBlurBitmapAndShader.getBlurShader();
        if (shader == null) {
            return;
        }
        // During a scale animation the location is used exactly as given, with no page wrapping.
        if (!mIsInScaleAnimation) {
            if (Launcher.getLauncher() == null) {
                return;
            }
            // Without realtime blur the x coordinate is folded into the range of one workspace
            // page before use.
            if (!WallpaperUtil.isUseRealtimeBlur()) {
                modifyLocation(location, Launcher.getLauncher().getWorkspace());
            }
        }
        Logger.info("BlurBackgroundCellLayout ", String.format(Locale.ENGLISH,
            "after modify, mLocation=%s", Arrays.toString(location)));

        if (mMatrix == null) {
            mMatrix = new Matrix();
        }

        mMatrix.reset();
        // The bitmap is drawn at twenty times its size and shifted by minus the location. For
        // location (200, 40), the view's top-left samples bitmap pixel (10, 2).
        mMatrix.setScale(20.0f, 20.0f);
        mMatrix.postTranslate(-location[0], -location[1]);

        shader.setLocalMatrix(mMatrix);
        mBackgroundPaint.setShader(shader);
        mBackgroundPaint.setAlpha((int) (getAlpha() * mBackgroundAlpha));

    }

    /**
     * set if need to refresh blur background of current layout
     *
     * @param needBlur need or not
     * @param scene blur scene
     */
    public final void setNeedBlur(boolean needBlur, String scene) {
        // if we needn't to blur the background
        Launcher launcher = Launcher.getLauncher();
        // Clearing both the bitmap and the shader makes a later enable fetch the bitmap again from
        // the wallpaper manager.
        if (!needBlur || launcher == null) {
            mIsNeedBlurBackground = false;
            mBlurBitmapAndShader.setBlur(null);
            mBlurBitmapAndShader.setBlurShader(null);

            return;
        }
        mIsNeedBlurBackground = true;
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        Bitmap blur = mBlurBitmapAndShader.getBlur();
        // An existing bitmap is kept, but the shader is always rebuilt; CLAMP repeats edge pixels
        // outside the bitmap.
        if (blur == null) {
            blur = launcher.getLauncherWallpaperManager().getBlurWallpaper(scene);
            mBlurBitmapAndShader.setBlur(blur);
        }
        if (blur == null) {
            return;
        }
        mBlurBitmapAndShader.setBlurShader(new BitmapShader(blur, tileMode, tileMode));
        mMatrix = new Matrix();
    }

    private void modifyLocation(int[] location, Workspace parent) {
        // shift the location by the workspace scroll within the current page
        int width = parent.getWidth();
        int currentScreenX = parent.getScrollX();
        // Width is not positive before layout, and returning here avoids a modulo by zero.
        if (width <= 0) {
            return;
        }
        int screenX = currentScreenX % width;
        // In edit mode the page stride is taken as the left edge of child 1 instead of the
        // workspace width.
        if (parent.getState() == GridPagedWorkspace.State.EDIT_MODE && parent.getChildAt(1) != null) {
            screenX = currentScreenX % (parent.getChildAt(1).getLeft());
            width = parent.getChildAt(1).getLeft();
        }
        // Example: scroll 2500 and width 1080 give screenX 340, so x = 100 becomes 440, which
        // stays 440 after the modulo.
        location[0] += screenX;

        if (location[0] >= 0 && width != 0) {
            location[0] %= width;
        } else {
            // Negative x is raised by whole page widths; for example, -300 with width 1080 becomes
            // 780.
            while (location[0] < 0) {
                location[0] += width; // move painter to right move
            }
        }
    }

    /**
     * set the blur background location
     *
     * @param blurBgX the view x position
     * @param blurBgY the view y position
     */
    public void setInEditSheetLocation(int blurBgX, int blurBgY) {
        // Feeds the realtime preview path, which skips the location lookup in
        // drawBlurBackgroundIfNeeded.
        mLocation[0] = blurBgX;
        mLocation[1] = blurBgY;
    }

    /**
     * Recompute the blur background for the given location and return the background Paint.
     *
     * @param location the viewGroup position
     * @return the recomputed background Paint
     */
    public Paint getBackgroundPaint(int[] location) {
        // Anything other than a two-element array returns null. preparePaint may rewrite the
        // passed array in place when it wraps pages.
        if (location != null && location.length == 2) {
            preparePaint(location);
            return mBackgroundPaint;
        } else {
            return null;
        }
    }

    @Override
    public void setBlurBackgroundChange(float blurScale, float editAlpha) {
        // drawBlurBackgroundOnCanvas reads these values; it overwrites mBlurScale unless the edit
        // animation is running.
        mBlurScale = blurScale;
        mEditAlpha = editAlpha;
    }

    public void setInEditSheetAlpha(float alpha) {
        mInEditSheetAlpha = alpha;
    }

    public void setInEditSheetScale(float scale) {
        mInEditSheetScale = scale;
    }

    @Override
    public void setIsInScaleAnimation(boolean isInScaleAnimation) {
        // While true, preparePaint uses the location without page wrapping.
        mIsInScaleAnimation = isInScaleAnimation;
    }
}
