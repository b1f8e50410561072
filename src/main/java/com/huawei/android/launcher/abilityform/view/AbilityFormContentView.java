/*
 * FrameLayout that paints a rounded-rectangle blurred-wallpaper background behind its children,
 * aligned with where the view sits on screen. setNeedBlur fetches the blurred bitmap on a pool
 * thread and hands its BitmapShader to the main thread. dispatchDraw then finds the view's screen
 * location, maps the shader so the bitmap is enlarged 20 times and shifted by that location, and
 * draws the background before the children. A missing bitmap at draw time starts one asynchronous
 * reload followed by an invalidate. Edit mode adds a second shader, a scale factor and a mask, and
 * the dirty flag marks a blur redraw that is still owed.
 */
package com.huawei.android.launcher.abilityform.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherWallpaperManager;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.ability.blurability.BlurBitmapAndShader;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * 卡片内容view，用于显示卡片内容,并添加许多自定义设置
 *
 */
public class AbilityFormContentView extends FrameLayout implements BlurBackground {
    private static final String TAG = "AbilityFormContentView ";

    /**
     * Factor by which preparePaint enlarges the blur bitmap in each axis before offsetting it by
     * the view's location.
     */
    private static final float SMALL_BMP_SCALE_RATIO = 20.0f;

    /**
     * Background scale used in edit mode when real-time blur is on; drawBlurBackgroundOnCanvas
     * divides the canvas by it so the background still fills the view.
     */
    private static final float BLUR_EDIT_SCALE = 0.76f;

    private static final float BLUR_NORMAL_SCALE = 1.0f;

    // 用于作为卡片背景的bitmap的paint
    private final Paint mBackgroundPaint = new Paint();

    // Locations used for computing offsets.
    private final int[] mLocation = new int[2];

    // 图标起始坐标，用于指定定位图标位置
    private final int[] mRecordLocation = new int[2];

    /**
     * Created lazily in preparePaint and replaced whenever setNeedBlur installs a new shader; the
     * edit shader reuses the same matrix.
     */
    private Matrix mMatrix;

    // 图标在手机竖屏状态下的起始位置
    private int[] mPortraitLocation = new int[2];

    // 模糊背景的缩放系数，在编辑态及转换的动画过程中发生变化
    private float mBlurScale = 1.0f;

    // edit模式下图标的透明度
    private float mEditAlpha = 1.0f;

    // 模糊背景bitmap、shader
    private final BlurBitmapAndShader mBlurBitmapAndShader = new BlurBitmapAndShader();

    /**
     * Corner radius of the background round rect, zero until setBlurBitmapRadius is called.
     */
    private float mBlurBitmapRadius;

    // 编辑态的卡片背景paint
    private Paint mEditBlurBackgroundPaint = new Paint();

    // 是否需要开启模糊
    private boolean mIsNeedBlurBackground = false;

    // 是否在缩放动画的过程中
    private boolean mIsInScaleAnimation = false;

    // 模糊背景是否发生变化，false：未发生变化，不会重新绘制卡片内容，true：背景发生变化，重新绘制卡片内容
    private boolean mIsBlurBackgroundDirty = false;

    /**
     * Guards against overlapping loads: loadBackground clears it before starting and sets it again
     * on the main thread once the load finishes.
     */
    private boolean mIsNeedLoadBlurBackground = true;

    public AbilityFormContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.dbg(TAG, " content view onConfiguration changed");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Without blur, or on a device that does not support it, only the children are drawn and
        // no background is painted.
        if (!mIsNeedBlurBackground || !AbilityFormUtil.isSupportBackgroundBlur()) {
            Logger.dbg(TAG, " only dispatchDraw, no need blur background");
            super.dispatchDraw(canvas);
            return;
        }
        drawBlurBackgroundIfNeeded(canvas);
    }

    @Override
    public void refreshBlurBackground() {
        if (mIsNeedBlurBackground && getVisibility() == VISIBLE) {
            // Compares thread ids to detect the UI thread: invalidate may only be called there,
            // and postInvalidate queues the redraw from any other thread.
            if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
                invalidate();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    public void releaseBlurBackground() {
        mBlurBitmapAndShader.release();
        // Marks the background dirty so a later refreshBlurBackgroundIfNeeded posts a redraw.
        mIsBlurBackgroundDirty = true;
    }

    /**
     * 刷新模糊背景
     *
     * @param screen 模糊背景对应的场景
     */
    public void refreshBlurBackground(String screen) {
        if (mIsNeedBlurBackground) {
            refreshBlurBackground(screen, mBlurBitmapAndShader);
        }
    }

    /**
     * Each early return draws the children with no background and leaves the dirty flag as it was;
     * only the full path at the end clears it.
     */
    private void drawBlurBackgroundIfNeeded(Canvas canvas) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            super.dispatchDraw(canvas);
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (launcher.getDragLayer() == null || workspace == null || getChildCount() == 0) {
            super.dispatchDraw(canvas);
            return;
        }
        // Recomputed on every draw, so mLocation always starts from the current on-screen position
        // before any page wrapping.
        ViewUtils.getViewLocationIfNeedBlur(launcher, this, mLocation, mRecordLocation);
        Logger.dbg(TAG, " location onscreen x:" + mLocation[0] + " y:"
            + mLocation[1] + " screen width:" + launcher.getDragLayer().getWidth()
            + " workspace scroll:" + workspace.getScrollX());
        Bitmap blurBitmap = mBlurBitmapAndShader.getBlur();
        // Starts a reload only when none is pending; frames drawn meanwhile get no background if
        // no shader is available.
        if ((blurBitmap == null || blurBitmap.isRecycled()) && mIsNeedLoadBlurBackground) {
            Logger.dbg(TAG, "blur is empty or recycled");
            loadBackground();
        }
        // The shader is installed separately on the main thread by setNeedBlur, so a bitmap can
        // exist while the shader is still null.
        if (mBlurBitmapAndShader.getBlurShader() == null) {
            super.dispatchDraw(canvas);
            return;
        }
        // While the scale animation runs, the measured location is used as is, without wrapping it
        // into the current workspace page.
        if (!mIsInScaleAnimation) {
            // If card scale animation is not running, then need to update the blur parameter.
            modifyLocationIfNeeded(workspace);
        }
        // 填充paint的数据
        preparePaint();
        // When the edit shader is still missing, the method returns after drawing only the children,
        // and the dirty flag stays set.
        if (launcher.isInEditMode() || launcher.getWorkspace().getIsEditAniRun()) {
            Bitmap editBlurBitmap = mBlurBitmapAndShader.getEditBlur();
            if (editBlurBitmap == null || editBlurBitmap.isRecycled()) {
                // Requests the edit-mode blur synchronously on this draw call; the shader may
                // still be null right after it.
                refreshBlurBackground("EDIT_MODE");
            }
            Shader editBlurShader = mBlurBitmapAndShader.getEditShader();
            if (editBlurShader == null) {
                super.dispatchDraw(canvas);
                return;
            }
            editBlurShader.setLocalMatrix(mMatrix);
            mEditBlurBackgroundPaint.setShader(editBlurShader);
        }
        // The background goes down before the children so they render on top of it.
        drawBlurBackgroundOnCanvas(canvas, launcher);
        super.dispatchDraw(canvas);
        mIsBlurBackgroundDirty = false;
    }

    private void loadBackground() {
        // Cleared before the task is queued, so draws that happen before it completes do not queue
        // another load.
        mIsNeedLoadBlurBackground = false;
        CompletableFuture.runAsync(() -> {
            refreshBlurBackground("ABILITY_FORM");
        }, ExecutorsEx.GET_BLUR_WALLPAPER_EXECUTOR)
            .thenRunAsync(() -> {
                mIsNeedLoadBlurBackground = true;
                invalidate();
            }, Executors.MAIN_EXECUTOR);
    }

    private void preparePaint() {
        Shader blurShader = mBlurBitmapAndShader.getBlurShader();
        if (blurShader == null) {
            return;
        }
        // The portrait location is copied only while the orientation is portrait, so it keeps the
        // last portrait value after rotating.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mPortraitLocation[0] = mLocation[0];
            mPortraitLocation[1] = mLocation[1];
        }
        if (mMatrix == null) {
            mMatrix = new Matrix();
        }
        mMatrix.reset();
        mMatrix.setScale(SMALL_BMP_SCALE_RATIO, SMALL_BMP_SCALE_RATIO);
        // The matrix maps bitmap pixel (x, y) to view point (20x - locX, 20y - locY). A view at
        // screen position (300, 800) therefore shows bitmap pixel (15, 40) at its top-left corner.
        mMatrix.postTranslate(-mLocation[0], -mLocation[1]);
        blurShader.setLocalMatrix(mMatrix);
        mBackgroundPaint.setShader(blurShader);
    }

    private void drawBlurBackgroundOnCanvas(Canvas canvas, Launcher launcher) {
        if (WallpaperUtil.isUseRealtimeBlur()) {
            if (!launcher.getWorkspace().getIsEditAniRun()) {
                // While the edit animation runs, the scale keeps the value pushed through
                // setBlurBackgroundChange instead of snapping to 0.76 or 1.
                mBlurScale = launcher.isInEditMode() ? BLUR_EDIT_SCALE : BLUR_NORMAL_SCALE;
            }
            // Shrinking the drawn rect by the scale and enlarging the canvas by its inverse
            // cancels out. With scale 0.76 and a width of 500, the 380-wide rect covers all 500
            // pixels, and the corner radius grows by the same factor of about 1.32.
            canvas.scale(1 / mBlurScale, 1 / mBlurScale);
            // 绘制卡片的背景，需要区分是否开始模糊背景，两种情况都需要绘制背景
            canvas.drawRoundRect(0, 0, getMeasuredWidth() * mBlurScale, getMeasuredHeight() * mBlurScale,
                mBlurBitmapRadius, mBlurBitmapRadius, mBackgroundPaint);
            // The edit blur and mask are skipped while the full sheet is open, leaving only the
            // plain blurred background.
            if ((launcher.isInEditMode() || launcher.getWorkspace().getIsEditAniRun())
                && !launcher.isAbilityFormFullSheetOpen()) {
                WallpaperUtil.BlurParameter blurParams = new WallpaperUtil.BlurParameter(
                    getMeasuredWidth() * mBlurScale, getMeasuredHeight() * mBlurScale, 0);
                WallpaperUtil.drawEditModeBlurBackground(canvas, blurParams, mEditBlurBackgroundPaint, mEditAlpha);
                WallpaperUtil.drawEditMask(canvas, getMeasuredWidth() * mBlurScale,
                    getMeasuredHeight() * mBlurScale, 0, mEditAlpha);
            }
            // Undoes the scale so the children drawn afterwards use normal coordinates.
            canvas.scale(mBlurScale, mBlurScale);
        } else {
            // 绘制卡片的背景，需要区分是否开始模糊背景，两种情况都需要绘制背景
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(),
                mBlurBitmapRadius, mBlurBitmapRadius, mBackgroundPaint);
        }
    }

    private void modifyLocationIfNeeded(Workspace workspace) {
        // Only the non-real-time path wraps the location into the visible page; real-time blur
        // uses the raw on-screen location.
        if (!WallpaperUtil.isUseRealtimeBlur()) {
            modifyLocation(mLocation, workspace);
        }
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "after modify, mLocation=%s", Arrays.toString(mLocation)));
    }

    /**
     * Disabling clears the blur state at once on the calling thread. Enabling reuses any bitmap
     * already held, otherwise fetches one for the given screen on the pool thread, and always
     * builds a fresh shader that is handed to the main thread together with a new matrix.
     */
    public void setNeedBlur(boolean needBlur, String screen) {
        Launcher launcher = Launcher.getLauncher();
        if (!needBlur || launcher == null) {
            mIsNeedBlurBackground = false;
            mBlurBitmapAndShader.setBlur(null);
            mBlurBitmapAndShader.setBlurShader(null);
            return;
        }
        Runnable runnable = new TaskWrapper(() -> {
            mIsNeedBlurBackground = true;
            Bitmap blurBitmap = mBlurBitmapAndShader.getBlur();
            if (blurBitmap == null) {
                LauncherWallpaperManager launcherWallpaperManager = launcher.getLauncherWallpaperManager();
                if (launcherWallpaperManager == null) {
                    mIsNeedBlurBackground = false;
                    mBlurBitmapAndShader.setBlur(null);
                    mBlurBitmapAndShader.setBlurShader(null);
                    return;
                }
                blurBitmap = launcherWallpaperManager.getBlurWallpaper(screen);
                mBlurBitmapAndShader.setBlur(blurBitmap);
            }
            if (blurBitmap == null) { // blur still null, stop here
                return;
            }
            BitmapShader blurShader = new BitmapShader(blurBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Executors.MAIN_EXECUTOR.execute(() -> {
                mBlurBitmapAndShader.setBlurShader(blurShader);
                mMatrix = new Matrix();
            });
        }, "AbilityFormContentView.setNeedBlur");
        Executors.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    /**
     * Wraps the x position into one page width after adding the workspace scroll offset. With
     * width 1080 and scrollX 2260 the offset is 100, so x 50 becomes 150. An x of -1200 becomes
     * -1100, which the loop raises to -20 and then to 1060. In edit mode the left edge of the
     * second page replaces the width as the page stride.
     */
    private void modifyLocation(int[] location, Workspace workspace) {
        int width = workspace.getWidth();
        int scrollX = workspace.getScrollX();
        if (width <= 0) {
            return;
        }
        int offset = scrollX % width;
        if (workspace.getState() == GridPagedWorkspace.State.EDIT_MODE
            && workspace.getChildAt(1) != null) {
            width = workspace.getChildAt(1).getLeft();
            offset = scrollX % workspace.getChildAt(1).getLeft();
        }
        location[0] += offset;
        if (location[0] >= 0) {
            location[0] = location[0] % width;
        } else {
            while (location[0] < 0) {
                location[0] += width;
            }
        }
    }

    /**
     * Refresh the blur background.
     */
    public void refreshBlurBackgroundIfNeeded() {
        // The flag is cleared before posting, so repeated calls before the redraw post it only
        // once.
        if (mIsNeedBlurBackground && getVisibility() == VISIBLE && mIsBlurBackgroundDirty) {
            mIsBlurBackgroundDirty = false;
            postInvalidate();
        }
    }

    /**
     * 使用其他图标定位方式
     *
     * @param recordLocation 图标位置信息
     */
    public void setUseRecordLocation(int[] recordLocation) {
        // Any null or wrongly sized array resets the record location to (0, 0).
        if (recordLocation != null && recordLocation.length == 2) {
            mRecordLocation[0] = recordLocation[0];
            mRecordLocation[1] = recordLocation[1];
        } else {
            mRecordLocation[0] = 0;
            mRecordLocation[1] = 0;
        }
    }

    public Paint getBackgroundPaint() {
        return mBackgroundPaint;
    }

    public boolean isNeedBlurBackground() {
        return mIsNeedBlurBackground;
    }

    @Override
    public void setBackgroundDirty(boolean isDirty) {
        mIsBlurBackgroundDirty = isDirty;
    }

    @Override
    public void setBlurBackgroundChange(float scale, float alpha) {
        // In real-time blur the next draw overwrites this scale unless the edit animation is
        // running, while the alpha is always kept.
        mBlurScale = scale;
        mEditAlpha = alpha;
    }

    public void setBlurBitmapRadius(float radius) {
        mBlurBitmapRadius = radius;
    }

    @Override
    public void setIsInScaleAnimation(boolean isInScaleAnimation) {
        mIsInScaleAnimation = isInScaleAnimation;
    }
}
