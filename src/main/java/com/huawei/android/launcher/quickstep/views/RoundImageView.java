/*
 * Draws the animated snapshot of an app window as it shrinks toward a launcher icon or the recents
 * view. The snapshot is one or two bitmap shaders clipped to a rounded rectangle, with a
 * background below it and, when returning to an icon, the icon beneath the fading snapshot.
 * Callers push per-frame state through the setters, then call setRoundRect or
 * setRoundRectBeginAndEnd, setRadius or setRadiusBeginAndEnd, and setSnapshotAlpha to derive
 * mRoundRect, mRadius and mAlpha, which onDraw reads. The static sDrawCount is reset by each
 * constructor and bumped by each onDraw, so shader matrices are computed only on the first frame.
 * The scene string decides whether the cut rect is used directly or interpolated, and whether
 * corners use plain round rects or drawG2Round.
 */
package com.huawei.android.launcher.quickstep.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.ClipImageInfo;
import com.huawei.android.launcher.quickstep.LowPerfAnimationHelper;
import com.huawei.android.launcher.quickstep.customize.RoundImageViewObserver;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.MagicWindowUtils;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RoundCornerProcessUtil;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * An ImageView whose onDraw never calls super, so its drawable is never drawn as is; it only gates
 * snapshot drawing and serves as the fallback source for a shader.
 */
public class RoundImageView extends ImageView {
    private static final String TAG = "RoundImageView ";

    /**
     * Returned by getDefaultRadius as is, without cloning, when low-performance gesture animation
     * is needed.
     */
    private static final float[] NO_RADIUS = {0, 0};

    /**
     * Used both as the entry count of a two-window split and as the factor 2 in the margin
     * formulas.
     */
    private static final int DOUBLE = 2;

    /**
     * Start value of every corner-radius interpolation; read at class load and replaceable through
     * refreshInitRaius.
     */
    private static float sInitRadius;

    /**
     * 1.39dp in pixels; setIconDesRectF shrinks the icon's vertical overhang by up to this amount,
     * easing to zero as progress reaches 1.
     */
    private static final float sDeviationCutIcon;

    /**
     * In a side-by-side split this is the drag line's vertical extent, and sDragLineHeight is its
     * horizontal extent; a stacked split swaps the two.
     */
    private static int sDragLineWidth;

    private static int sDragLineHeight;

    private static int sDragLineRadius;

    /**
     * Rewritten by every constructor from resources; its alpha byte is cached per instance in
     * mPaintDragLineAlpha.
     */
    private static int sDragLineColor;

    /**
     * Static frame counter shared by all instances; a value of 1 marks the first onDraw since the
     * latest construction, when shader local matrices are built.
     */
    private static int sDrawCount;

    /**
     * White from the constructor, black on every multi-window draw, or whatever
     * setBackGroundPaintColor sets; its alpha is replaced on each draw.
     */
    private final Paint mBackgroundPaint = new Paint();

    private final Paint mDragLinePaint = new Paint();

    /**
     * Clip rectangle of the snapshot in view coordinates; onMeasure fills it with the full view
     * size only while it is empty, and the setRoundRect methods return this same instance.
     */
    private final RectF mRoundRect = new RectF();

    /**
     * mRoundRect inset by one pixel on each side, rebuilt on every background draw.
     */
    private RectF mBackGroundRect = new RectF();

    /**
     * Drag line bounds, recomputed by setMultiRect each multi-window frame.
     */
    private RectF mDragLineRect = new RectF();

    /**
     * Clip rect of the first split window; mSecCutRoundRect holds the second.
     */
    private RectF mPriCutRoundRect = new RectF();

    private RectF mSecCutRoundRect = new RectF();

    /**
     * Scratch copy handed to MultiWindow.setOverrideRect, so the cut rects themselves are never
     * passed.
     */
    private RectF mTmpRect = new RectF();

    /**
     * Compared against the literals "gesture_up", "back_recent" and "return_home"; any other value
     * takes the icon-return and drawG2Round paths.
     */
    private String mSceneType;

    private Paint mIconPaint = new Paint();

    /**
     * Built from the adaptive icon layers by setAdaptiveIcon; while the foreground paint is null,
     * the icon is drawn as a plain bitmap.
     */
    private Paint mIconForegroundPaint;

    private Paint mIconBackgroundPaint;

    /**
     * Intrinsic width of the adaptive icon and the side of both square layer bitmaps; drawing of
     * either layer is skipped while it is zero or less.
     */
    private int mIconSize;

    /**
     * View width from onMeasure or setScreenSize; mScreenHeight is the matching height.
     */
    private int mScreenWidth;

    private int mScreenHeight;

    private Bitmap mIconBitmap;

    /**
     * Always the full bounds of mIconBitmap, reset whenever the bitmap changes.
     */
    private Rect mIconSrcRect = new Rect();

    private RectF mIconDesRectF = new RectF();

    /**
     * Drives only the foreground jump offset in drawIconForeground.
     */
    private float mRealProgress;

    // 这个变量用于控制速度匀速，透明度弹出可能不线性
    private float mProgress;

    /**
     * Icon scale for the frame; feeds getCutPercent and the target margins of the icon-return
     * rect.
     */
    private float mIconScale;

    /**
     * Snapshot opacity from 0 to 1, multiplied by 255 for the snapshot, background and drag line
     * paints.
     */
    private float mAlpha = 1.0f;

    /**
     * Largest vertical offset of the foreground jump, 2% of the height given to setAnimationAttrs;
     * mMaxWidth is the horizontal one.
     */
    private float mMaxHeight;

    private float mMaxWidth;

    private Interpolator mAwayInterpolator;

    private Interpolator mBackInterpolator;

    /**
     * In gesture_up or back_recent with a positive width, copied straight into mRoundRect.
     */
    private RectF mCutRect = new RectF();

    private boolean mIsReturnToIcon;

    /**
     * Top of the last cut rect; the icon-return interpolation starts the rect's top edge here.
     */
    private float mGestureCutHeight;

    /**
     * Zero icon size makes isValuesLegal false and makes the radius fall back to a fixed fraction
     * of the rect.
     */
    private float mIconWidth;

    private float mIconHeight;

    /**
     * Drag line color alpha from 0 to 255, rescaled each frame by mAlpha.
     */
    private int mPaintDragLineAlpha;

    /**
     * Only stored and returned here.
     */
    private boolean mIsFolder;

    /**
     * Running minimum of the raw cut percent; only lowered, by getCutPercent, so that the first
     * frame normalises to 0.
     */
    private float firstPercent = 1f;

    /**
     * Scale multiples at which the return-to-icon fade starts and ends, 3.4 and 1.8 unless set;
     * mAlphaStartValue also scales the jump threshold in getCutPercent.
     */
    private float mAlphaStartValue;

    private float mAlphaEndValue;

    /**
     * One entry for a single window, two for a split; replaced by setClipImageInfoList and set to
     * null by clearClipImageInfoList.
     */
    private volatile List<ClipImageInfo> mClipImageInfoList;

    private boolean mIsMultiWindows;

    /**
     * True until the first radius request outside gesture_up and back_recent, which returns the
     * unchanged starting radius.
     */
    private boolean isFirstSetRadius;

    /**
     * Transparent margin on each side of the icon bitmap, subtracted twice from the icon size when
     * mapping its opaque area.
     */
    private float mIconTransparentWidth;

    /**
     * Corner radii as x and y, read by onDraw; each instance starts from the sInitRadius value it
     * sees when constructed.
     */
    private float mRadius[] = {sInitRadius, sInitRadius};

    /**
     * When true, the icon is drawn as one bitmap instead of separate adaptive layers.
     */
    private boolean mIsNeedAnimIsolate;

    /**
     * Optional hook that can draw the icon itself and supply the icon corner radius; null disables
     * both.
     */
    private RoundImageViewObserver mViewObserver;

    /**
     * Background is skipped once this reaches 0.99; the default 0 lets it draw.
     */
    private float mWindowAlpha;

    /**
     * Target area for the single-window bitmap on the first frame; the caller's rect is kept by
     * reference and may be offset in place.
     */
    private RectF mDisplayRectF = new RectF();

    static {
        // Runs once at class load and needs an active application instance for resources.
        Resources resources = LauncherApplication.getActiveInstance().getResources();
        sDragLineWidth = resources.getDimensionPixelSize(R.dimen.hw_drag_line_width);
        sDragLineHeight = resources.getDimensionPixelSize(R.dimen.hw_drag_line_height);
        sDragLineRadius = resources.getDimensionPixelSize(R.dimen.hw_divider_bar_round_corner_Radius);
        sInitRadius = RoundCornerProcessUtil.getWindowCornerRadius(resources);
        sDeviationCutIcon = LayoutUtil.pxFromDp(1.39f, resources.getDisplayMetrics());
    }

    /**
     * iconTransparentWidth, iconWidth and iconHeight size the icon-return geometry; both
     * interpolators load through Launcher.getLauncher(), so a launcher must exist.
     */
    public RoundImageView(Context context, int iconTransparentWidth, int iconWidth, int iconHeight,
                          boolean isReturnToIcon) {
        super(context);
        sDragLineColor = getResources().getColor(R.color.hw_divider_bar_round_corner_color);
        mBackgroundPaint.setAntiAlias(true);
        mIconPaint.setAntiAlias(true);
        mDragLinePaint.setAntiAlias(true);
        mDragLinePaint.setFilterBitmap(true);
        mDragLinePaint.setColor(sDragLineColor);
        // The unsigned shift keeps the alpha byte in 0..255 even for colors that are negative
        // ints, e.g. 0xCC000000 gives 204.
        mPaintDragLineAlpha = (sDragLineColor >>> 24);
        mIconWidth = iconWidth;
        mIconHeight = iconHeight;
        mIconTransparentWidth = iconTransparentWidth;
        mIsReturnToIcon = isReturnToIcon;
        mBackgroundPaint.setColor(Color.WHITE);
        mAwayInterpolator =
                AnimationUtils.loadInterpolator(Launcher.getLauncher(), R.interpolator.cubic_bezier_interpolator_type_60_20);
        mBackInterpolator = AnimationUtils.loadInterpolator(Launcher.getLauncher(), com.huawei.android.launcher.R.interpolator.friction25);
        mIsNeedAnimIsolate = Settings.isLiteDevice() || RoPropConstant.LOW_PERF_ANIM || !RoPropConstant.ENABLE_APP_LAUNCH_ANIMATION;
        // Resets the shared counter so this view's first onDraw sees 1 and builds its shader
        // matrices.
        sDrawCount = 0;
        isFirstSetRadius = true;
        mAlphaStartValue = 3.4F;
        mAlphaEndValue = 1.8F;
    }

    /**
     * set AdaptiveIconDrawable
     */
    public void setAdaptiveIcon(AdaptiveIconDrawable adaptiveIconDrawable) {
        // An invalid drawable leaves any earlier layer paints in place.
        if (!IconBitmapUtils.checkAdaptiveIconValid(adaptiveIconDrawable)) {
            Logger.warn(TAG, "Set adaptiveIcon failed with adaptiveIconDrawable is not valid.");
            return;
        }
        Drawable background = adaptiveIconDrawable.getBackground();
        Drawable foreground = adaptiveIconDrawable.getForeground();
        // Both layers are rasterized into square bitmaps of this side, rotated for the recents
        // orientation and wrapped in CLAMP shaders.
        mIconSize = adaptiveIconDrawable.getIntrinsicWidth();
        mIconForegroundPaint = getPaint(foreground, mIconSize);
        mIconBackgroundPaint = getPaint(background, mIconSize);
        Logger.info(TAG, "Set adaptiveIcon success.");
    }

    /**
     * cutRect is kept by reference; a negative progress is ignored, so the previous mProgress
     * stays.
     */
    public void setValues(RectF cutRect, RectF pos, float progress, String sceneType) {
        mCutRect = cutRect;
        if (Float.compare(progress, 0) >= 0) {
            mProgress = progress;
        }
        mSceneType = sceneType;
        mDisplayRectF = pos;
        // offset(-left + side, 0) moves the rect so its left edge equals the side width, e.g. left
        // 100 and side 40 shift it by -60; the caller's RectF is changed too.
        if (FoldDeviceManager.isDoubleScreenMode()) {
            mDisplayRectF.offset((-mDisplayRectF.left) + LayoutConfigFactory.getMaterial().getRoConfSideWidth(), 0f);
        }
    }

    /**
     * 设置显示区域
     */
    public void setDisplayRectF(RectF displayRectF) {
        // Same in-place double-screen shift as setValues.
        mDisplayRectF = displayRectF;
        if (FoldDeviceManager.isDoubleScreenMode()) {
            mDisplayRectF.offset((-mDisplayRectF.left) + LayoutConfigFactory.getMaterial().getRoConfSideWidth(), 0f);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        Logger.info(() -> "RoundImageView  setImageBitmap bm:" + bm);
        super.setImageBitmap(bm);
    }

    /**
     * check whether mClipImageInfoList is valid
     */
    public boolean isClipImageInfoListValid() {
        // False for null, empty or any null entry; this is the gate both onDraw and isShouldShow
        // use.
        if (mClipImageInfoList == null || mClipImageInfoList.isEmpty()) {
            return false;
        }
        for (ClipImageInfo bitmapInfo : mClipImageInfoList) {
            if (bitmapInfo == null) {
                return false;
            }
        }
        return true;
    }

    private void sortClipImageInfo() {
        // With two entries whose thumbnail data is present, puts the lower windowingMode at index
        // 0 so it becomes the primary cut; otherwise the order is kept.
        if (mIsMultiWindows && mClipImageInfoList.size() == 2) {
            if (mClipImageInfoList.get(0).getThumbnailData() != null && mClipImageInfoList.get(1).getThumbnailData() != null
                && mClipImageInfoList.get(0).getThumbnailData().windowingMode > mClipImageInfoList.get(1).getThumbnailData().windowingMode) {
                ClipImageInfo first = mClipImageInfoList.get(0);
                ClipImageInfo second = mClipImageInfoList.get(1);
                mClipImageInfoList.set(0, second);
                mClipImageInfoList.set(1, first);
            }
        }
    }

    /**
     * set ClipImageInfo list
     */
    public void setClipImageInfoList(List<ClipImageInfo> clipImageInfoList) {
        // setIsMultiWindows must already be called, since the branch below depends on it; an
        // invalid list is stored but gets no shaders, so onDraw skips the snapshot.
        mClipImageInfoList = clipImageInfoList;
        if (isClipImageInfoListValid()) {
            if (!mIsMultiWindows) {
                // Setting the drawable first gives onDraw's drawable check and
                // createBitmapShader's fallback the same source.
                setImageBitmap(mClipImageInfoList.get(0).getBitmap());
                createBitmapShader(mClipImageInfoList.get(0));
            } else {
                // Sorting before building shaders keeps each shader tied to its entry, whose
                // position later picks the primary or secondary cut.
                sortClipImageInfo();
                for (ClipImageInfo bitmapInfo : mClipImageInfoList) {
                    createBitmapShader(bitmapInfo);
                }
            }
        }
    }

    /**
     * clear mClipImageInfoList
     */
    public void clearClipImageInfoList() {
        // Each entry is cleared before the list is dropped; afterwards onDraw draws only the
        // background and the icon.
        if (mClipImageInfoList != null) {
            for (ClipImageInfo bitmapInfo : mClipImageInfoList) {
                if (bitmapInfo != null) {
                    bitmapInfo.clearClipImageInfo();
                }
            }
        }
        mClipImageInfoList = null;
    }

    private void createBitmapShader(ClipImageInfo bitmapInfo) {
        // Cleared first, so a rebuild that finds no usable source leaves null, which onDraw treats
        // as a failed frame.
        bitmapInfo.setBitmapShader(null);
        Bitmap bitmap = bitmapInfo.getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmapInfo.setBitmapShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            bitmapInfo.setPaint(new Paint());
        } else {
            Logger.warn(TAG, " createBitmapShader bitmap is null.");
            // Fallback: renders the current drawable into a view-sized ARGB bitmap; it needs a
            // measured size and reuses whatever paint the entry already holds.
            Drawable snapShot = getDrawable();
            boolean isScreenSizeValid = (mScreenWidth > 0) && (mScreenHeight > 0);
            if (snapShot != null && isScreenSizeValid) {
                Bitmap tmpBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tmpBitmap);
                snapShot.setBounds(0, 0, mScreenWidth, mScreenHeight);
                snapShot.draw(canvas);
                bitmapInfo.setBitmapShader(new BitmapShader(tmpBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
        }
    }

    private void drawSingleWindow(Canvas canvas, float[] radius) {
        ClipImageInfo info = mClipImageInfoList.get(0);
        Paint paint = info.getPaint();
        int bitmapWidth = info.getBitmapWidth();
        int bitmapHeight = info.getBitmapHeight();
        // Only the first frame rebuilds the local matrix; later frames reuse it, so changes to the
        // display rect after that have no effect here.
        if (sDrawCount == 1) {
            // 首帧时按显示区域计算位图的缩放和平移矩阵
            if (bitmapWidth > 0 && bitmapHeight > 0) {
                // Starts from the ImageView image matrix so entries that processBitmapScale leaves
                // alone, such as a translation at the origin, carry over.
                float[] values = new float[9];
                Matrix imageMatrix = getImageMatrix();
                imageMatrix.getValues(values);
                processBitmapScale(bitmapWidth, bitmapHeight, values);
                Matrix matrix = new Matrix();
                matrix.setValues(values);
                info.getBitmapShader().setLocalMatrix(matrix);
                Logger.info(TAG, "bitmap is smaller, use getImageMatrix() for mBitmapShader:" + getImageMatrix() + " imageMatrix:"
                                + matrix + " mDisplayRectF:" + mDisplayRectF);
            }
        }
        paint.setShader(info.getBitmapShader());
        // e.g. mAlpha 0.5 gives paint alpha 127.
        paint.setAlpha((int) (mAlpha * 255));
        drawRoundView(false, radius, canvas, paint);
    }

    /**
     * Scales the bitmap to fill the display rect, or the view when that rect is empty, e.g. a
     * 1080x2400 bitmap into 540x1200 gives 0.5 and 0.5; translation is overwritten only for a
     * positive left or top.
     */
    private void processBitmapScale(int bitmapWidth, int bitmapHeight, float[] values) {
        float widthSc = mDisplayRectF.width() > 0 ? mDisplayRectF.width() : mScreenWidth;
        float heightSc = mDisplayRectF.height() > 0 ? mDisplayRectF.height() : mScreenHeight;
        values[Matrix.MSCALE_X] = widthSc / bitmapWidth;
        values[Matrix.MSCALE_Y] = heightSc / bitmapHeight;
        if (mDisplayRectF.left > 0) {
            values[Matrix.MTRANS_X] = mDisplayRectF.left;
        }
        if (mDisplayRectF.top > 0) {
            values[Matrix.MTRANS_Y] = mDisplayRectF.top;
        }
    }

    /**
     * On the first frame, maps each bitmap onto its bounds: translate to the top-left, then scale
     * about that point, e.g. a 540x600 bitmap into bounds 1080x1200 at (0,1200) scales by 2 about
     * (0,1200); a zero size keeps scale 1.
     */
    private void calculateTranslate() {
        float scaleX;
        float scaleY;
        Matrix matrix;
        for (ClipImageInfo bitmapInfo : mClipImageInfoList) {
            if (sDrawCount == 1) {
                if (bitmapInfo.getBitmapWidth() != 0 && bitmapInfo.getBitmapHeight() != 0) {
                    scaleX = bitmapInfo.getBounds().width() / (float) bitmapInfo.getBitmapWidth();
                    scaleY = bitmapInfo.getBounds().height() / (float) bitmapInfo.getBitmapHeight();
                } else {
                    scaleX = 1;
                    scaleY = 1;
                }

                matrix = new Matrix();

                matrix.setTranslate(bitmapInfo.getBounds().left, bitmapInfo.getBounds().top);
                matrix.postScale(scaleX, scaleY, bitmapInfo.getBounds().left, bitmapInfo.getBounds().top);

                bitmapInfo.getBitmapShader().setLocalMatrix(matrix);
            }
            // Runs every frame, so alpha follows mAlpha even after the matrix is fixed.
            bitmapInfo.getPaint().setShader(bitmapInfo.getBitmapShader());
            bitmapInfo.getPaint().setAlpha((int) (mAlpha * 255));
        }
    }

    private boolean isTopBottom(Rect bounds1, Rect bounds2) {
        // Equal left edges are taken as windows stacked one above the other.
        return bounds1.left == bounds2.left;
    }

    /**
     * Side by side by default: the first cut runs from the round rect's left edge to
     * bounds1.right, the second from bounds2.left to its right edge, and the drag line is centred
     * in the gap, e.g. bounds1.right 530, bounds2.left 550 and height 8 give 536 to 544.
     */
    private void setMultiRect(Rect bounds1, Rect bounds2) {
        if (bounds1 == null || bounds2 == null) {
            return;
        }
        // 底部 还是左右
        float dragLineLeft = (bounds2.left + bounds1.right - sDragLineHeight) * 0.5f;
        // Vertically the drag line is centred on mRoundRect, not on the window bounds.
        float dragLineTop = (mRoundRect.bottom + mRoundRect.top - sDragLineWidth) * 0.5f;
        float dragLineRight = (bounds2.left + bounds1.right + sDragLineHeight) * 0.5f;
        float dragLineBottom = (mRoundRect.bottom + mRoundRect.top + sDragLineWidth) * 0.5f;

        mPriCutRoundRect.set(mRoundRect.left, mRoundRect.top, bounds1.right, mRoundRect.bottom);
        mSecCutRoundRect.set(bounds2.left, mRoundRect.top, mRoundRect.right, mRoundRect.bottom);

        // 上下两个
        if (bounds2.left == 0) {
            // bounds2 starting at x=0 switches to a stacked layout: the line is centred
            // horizontally and placed in the vertical gap, and the cuts split at bounds1.bottom
            // and bounds2.top.
            dragLineLeft = (mRoundRect.right + mRoundRect.left - sDragLineWidth) * 0.5f;
            dragLineTop = (bounds2.top + bounds1.bottom - sDragLineHeight) * 0.5f;
            dragLineRight = (mRoundRect.right + mRoundRect.left + sDragLineWidth) * 0.5f;
            dragLineBottom = (bounds2.top + bounds1.bottom + sDragLineHeight) * 0.5f;
            mPriCutRoundRect.set(mRoundRect.left, mRoundRect.top, mRoundRect.right, bounds1.bottom);
            mSecCutRoundRect.set(mRoundRect.left, bounds2.top, mRoundRect.right, mRoundRect.bottom);
        }
        mDragLineRect.set(dragLineLeft, dragLineTop, dragLineRight, dragLineBottom);
        // In return_home the cuts stay on the round rect's outer edges.
        if ("return_home".equals(mSceneType)) {
            // do nothing
        } else {
            if (bounds1.top > 0 || bounds1.left > 0) {
                // 第一个窗口的bounds有偏移时，左上角以bounds为准
                mPriCutRoundRect.left = bounds1.left;
                mPriCutRoundRect.top = bounds1.top;
            }
            // Only applies when the second window stops short of the view's right edge.
            if (bounds2.right < mScreenWidth && DisplayRotationListener.getCurrentActivityInfoOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                // 反向横屏时第二个窗口的右边界以bounds为准
                mSecCutRoundRect.right = bounds2.right;
            }
        }
    }

    private void drawDragLine(Canvas canvas) {
        // Drawn only for a two-entry list and skipped when both entries report window mode 103.
        if (mClipImageInfoList != null && mClipImageInfoList.size() == DOUBLE) {
            if (mClipImageInfoList.get(0).getWindowMode() == 103
                && mClipImageInfoList.get(1).getWindowMode() == 103) {
                return;
            }
            // e.g. color alpha 204 with mAlpha 0.5 gives 102.
            mDragLinePaint.setAlpha((int) (mAlpha * mPaintDragLineAlpha));
            canvas.drawRoundRect(mDragLineRect, sDragLineRadius, sDragLineRadius, mDragLinePaint);
        }
    }

    /**
     * Draws one split half: clip to its cut rect, then pass a copy with its position and the
     * radius for the split axis (radius[1] stacked, radius[0] side by side) to
     * MultiWindow.setOverrideRect.
     */
    private void drawRoundRect(Canvas canvas, float[] radius, boolean isTopBottom, RectF rectf,
                               int pos) {
        canvas.save();
        canvas.clipRect(rectf);
        mTmpRect.set(rectf);
        MultiWindow.setOverrideRect(isTopBottom, pos == 0, mTmpRect, isTopBottom ? radius[1] : radius[0]);
        Paint paint = mClipImageInfoList.get(pos).getPaint();
        if ("return_home".equals(mSceneType)) {
            canvas.drawRoundRect(mTmpRect, radius[0], radius[1], paint);
        } else {
            GraphicUtil.drawG2Round(canvas, paint, mTmpRect, radius[0]);
        }
        // Restoring here keeps the first half's clip from hiding the second half.
        canvas.restore();
    }

    private void drawMultiWindow(Canvas canvas, float[] radius) {
        // Needs exactly two entries, each with bounds; otherwise nothing is drawn for the snapshot
        // this frame.
        if (mClipImageInfoList.size() != DOUBLE) {
            return;
        }
        for (ClipImageInfo bitmapInfo : mClipImageInfoList) {
            if (bitmapInfo.getBounds() == null) {
                return;
            }
        }
        Rect bounds1 = mClipImageInfoList.get(0).getBounds();
        Rect bounds2 = mClipImageInfoList.get(1).getBounds();

        // Must run before the halves are drawn, since it fills the cut rects and the drag line
        // rect they use.
        setMultiRect(bounds1, bounds2);
        mDragLinePaint.setAlpha((int) (mAlpha * mPaintDragLineAlpha));

        calculateTranslate();

        if ("return_home".equals(mSceneType)) {
            // 使整个圆角矩形区域的区域 周边和最后一张只剩下一张图一样为圆角矩形
            canvas.clipRect(mRoundRect);
        }

        boolean isTopBottom = isTopBottom(bounds1, bounds2);

        drawRoundRect(canvas, radius, isTopBottom, mPriCutRoundRect, 0);
        drawRoundRect(canvas, radius, isTopBottom, mSecCutRoundRect, 1);

        // Drawn last so the line sits above both halves.
        drawDragLine(canvas);
    }

    /**
     * Paints the fill under the snapshot; skipped while the window is nearly opaque, and while
     * returning to an icon with a fading snapshot, when the icon shows instead.
     */
    private void drawBackground(Canvas canvas, float[] radius) {
        if (Float.compare(mWindowAlpha, 0.99f) >= 0) {
            return;
        }

        // 返回图标且快照半透明时不绘制背景
        if (mIsReturnToIcon && Float.compare(mAlpha, 1.0f) < 0) {
            return;
        }

        mBackGroundRect.set(mRoundRect.left + 1, mRoundRect.top + 1, mRoundRect.right - 1, mRoundRect.bottom - 1);

        if (mIsMultiWindows) {
            mBackgroundPaint.setColor(Color.BLACK);
        }
        // Replaces any alpha from setBackGroundPaintColor; the paint, progress and frame count
        // then go to MagicWindowUtils before drawing.
        mBackgroundPaint.setAlpha((int) (mAlpha * 255));
        MagicWindowUtils.setMWRecentBgPaintFadeIn(getContext(), mClipImageInfoList, mBackgroundPaint, mProgress, sDrawCount);
        drawRoundView(true, radius, canvas, mBackgroundPaint);
    }

    /**
     * Draws only while returning to an icon with the snapshot partly transparent and an icon
     * bitmap set; an observer may draw first and stop the built-in drawing.
     */
    private void drawIcon(Canvas canvas) {
        boolean isNeedDrawIcon = false;

        if (mIsReturnToIcon && Float.compare(mAlpha, 1.0f) < 0) {
            isNeedDrawIcon = true;
        }

        if (mIconBitmap != null && isNeedDrawIcon) {
            if (mViewObserver != null) {
                mViewObserver.drawIcon(canvas);
                if (!mViewObserver.isContinueToDrawIcon()) {
                    return;
                }
            }

            // draw icon
            setIconDesRectF(mIconDesRectF);
            // A plain stretched bitmap is used in isolated animation mode or when no adaptive
            // layers exist; otherwise the background and foreground layers are drawn separately.
            if (mIsNeedAnimIsolate || mIconForegroundPaint == null) {
                canvas.drawBitmap(mIconBitmap, mIconSrcRect, mIconDesRectF, mIconPaint);
            } else {
                drawIconBackground(canvas);
                drawIconForeground(canvas);
            }
            Logger.dbg(TAG,
                    String.format(Locale.ENGLISH, "drawIcon, mIconSrcRect=%s mIconDesRectF=%s", mIconSrcRect, mIconDesRectF));
        }
    }

    private void drawIconBackground(Canvas canvas) {
        if (mIconSize <= 0 || mIconBackgroundPaint == null) {
            return;
        }
        // The background layer is stretched on each axis to the destination, e.g. side 192 into
        // 240x288 scales 1.25 by 1.5.
        float scale = this.mIconDesRectF.width() / mIconSize;
        float scaleHeight = this.mIconDesRectF.height() / mIconSize;
        Matrix matrix = new Matrix();
        matrix.preScale(scale, scaleHeight);
        matrix.postTranslate(this.mIconDesRectF.left, this.mIconDesRectF.top);

        Shader iconBgShader = mIconBackgroundPaint.getShader();
        if (iconBgShader != null) {
            iconBgShader.setLocalMatrix(matrix);
        }
        canvas.drawRect(this.mIconDesRectF, mIconBackgroundPaint);
    }

    private void drawIconForeground(Canvas canvas) {
        if (this.mIconSize <= 0 || mIconForegroundPaint == null) {
            return;
        }

        // The foreground stays square, sized by the shorter side, centred horizontally and aligned
        // to the top of the destination.
        float scaleLength = Math.min(this.mIconDesRectF.width(), this.mIconDesRectF.height());

        Matrix matrix = new Matrix();
        matrix.preScale(scaleLength / this.mIconSize, scaleLength / this.mIconSize);

        Rect rect = new Rect();
        // Below 0.1 the away curve runs on progress/0.1; above, one minus the back curve on
        // (progress-0.1)/0.9, e.g. 0.05 uses away(0.5) and 0.55 uses 1-back(0.5).
        float jumpFlag = mRealProgress < 0.1f
            ? mAwayInterpolator.getInterpolation(mRealProgress / 0.1f) : (1f - mBackInterpolator.getInterpolation((mRealProgress - 0.1f) / 0.9f));
        // 计算当前动画的坐标
        int left = (int) (this.mIconDesRectF.centerX() - 0.5f * scaleLength + mMaxWidth * jumpFlag);
        // The same jump factor offsets both axes; the int casts truncate toward zero.
        int top = (int) (this.mIconDesRectF.top + mMaxHeight * jumpFlag);
        int right = (int) (this.mIconDesRectF.centerX() + 0.5f * scaleLength + mMaxWidth * jumpFlag);
        int bottom = (int) (this.mIconDesRectF.top + scaleLength + mMaxHeight * jumpFlag);

        rect.set(left, top, right, bottom);
        matrix.postTranslate(rect.left, rect.top);

        Shader iconFgShader = mIconForegroundPaint.getShader();
        if (iconFgShader != null) {
            iconFgShader.setLocalMatrix(matrix);
        }
        canvas.drawRect(rect, mIconForegroundPaint);
    }

    /**
     * Returns the input unchanged without a launcher or recents panel; otherwise a filtered copy
     * rotated by the negated orientation degrees.
     */
    private Bitmap rotateBitMap(Bitmap bitmap) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getRecentOverviewPanel() == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // 竖屏模式返回0，横屏模式为-90或90
        matrix.setRotate(-RecentsAnimUtils.getRecentsOrientationHandler().getDegreesRotated());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 获取绘制的画笔
     *
     * @param drawable 绘制对象
     * @param size 图片大小
     * @return 画笔
     */
    private Paint getPaint(Drawable drawable, int size) {
        Bitmap backgroundIcon = getAdaptiveIconBitmap(drawable, size);
        BitmapShader shader = new BitmapShader(backgroundIcon, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        return paint;
    }

    /**
     * 获取AdaptiveIcon的bitmap
     *
     * @param drawable 绘制对象
     * @param size 图片大小
     * @return Bitmap
     */
    private Bitmap getAdaptiveIconBitmap(Drawable drawable, int size) {
        // Square ARGB bitmap of the given side, with the drawable stretched across it before
        // rotation.
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        drawable.setBounds(0, 0, size, size);
        canvas.setBitmap(bitmap);
        drawable.draw(canvas);
        return rotateBitMap(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Spec sizes are used as given whatever the measure mode, and they also become the
            // fallback size for shaders and geometry.
            mScreenWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            mScreenHeight = View.MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(mScreenWidth, mScreenHeight);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A rect already set by setRoundRect is not overwritten by remeasuring.
            if (mRoundRect.isEmpty()) {
                mRoundRect.set(0, 0, mScreenWidth, mScreenHeight);
            }
            Logger.info(TAG, "onMeasure execute :" + widthMeasureSpec + " heightMeasureSpec :"
                + heightMeasureSpec + " mRoundRect=" + mRoundRect);
        } catch (IllegalStateException e) {
            // An IllegalStateException is only logged, so the old sizes may stay.
            Logger.err(TAG, " onMeasure :" + e.getMessage());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();

        // Counted before any drawing, so the first frame after construction sees 1.
        sDrawCount += 1;
        // Order sets the stacking: background, then the icon, then the snapshot above them.
        drawBackground(canvas, mRadius);
        drawIcon(canvas);

        canvas.save();
        // A missing drawable blocks single-window drawing, but multi-window drawing needs only a
        // valid list.
        if ((mIsMultiWindows || drawable != null) && isClipImageInfoListValid()) {
            // 任一BitmapShader为空时不绘制快照
            boolean drawFailure = false;
            for (ClipImageInfo info : mClipImageInfoList) {
                if (info.getBitmapShader() == null) {
                    drawFailure = true;
                    break;
                }
            }
            if (drawFailure) {
                canvas.restore();
                return;
            }
            if (!mIsMultiWindows) {
                drawSingleWindow(canvas, mRadius);
            } else {
                drawMultiWindow(canvas, mRadius);
            }
        }
        canvas.restore();
    }

    /**
     * Background uses mBackGroundRect and content uses mRoundRect; return_home draws standard
     * round rects with separate x and y radii, other scenes use drawG2Round with radius[0] only.
     */
    private void drawRoundView(boolean isDrawBackGround, float[] radius, Canvas canvas, Paint paint) {
        if (isDrawBackGround) {
            if ("return_home".equals(mSceneType)) {
                canvas.drawRoundRect(mBackGroundRect, radius[0], radius[1], paint);
            } else {
                // 背景的G2圆角略微放大
                GraphicUtil.drawG2Round(canvas, paint, mBackGroundRect, 1.04f * radius[0]);
            }
        } else {
            if ("return_home".equals(mSceneType)) {
                // 使背景区域区域为圆角矩形
                canvas.clipRect(mRoundRect);
                canvas.drawRoundRect(mRoundRect, radius[0], radius[1], paint);
            } else {
                GraphicUtil.drawG2Round(canvas, paint, mRoundRect, radius[0]);
            }
        }
    }

    private void setIconDesRectF(RectF rect) {
        float originHeight = mRoundRect.height();
        float originWidth = mRoundRect.width();

        // minChange is d·(1-10^(4p-4)) for progress p: near d at p=0, 0.99d at p=0.5 and 0 at p=1.
        float minChange = sDeviationCutIcon - (float) Math.pow(10000, mProgress) * sDeviationCutIcon / 10000;
        editIconCutHeight(rect, originHeight, originWidth, minChange);
    }

    private void editIconCutHeight(RectF rect, float originHeight, float originWidth, float minChange) {
        // Grows the rect so the icon's opaque part matches it: full size = W·orig/(W-2t), e.g. W
        // 192, t 16 and width 160 give 192, so 16 per side; height also loses minChange.
        float iconCutHeight = (mIconHeight * originHeight / (mIconHeight - mIconTransparentWidth * DOUBLE) - originHeight) / DOUBLE - minChange;
        float transparentWidth = (mIconWidth * originWidth / (mIconWidth - mIconTransparentWidth * DOUBLE) - originWidth) / DOUBLE;

        rect.set(mRoundRect.left - transparentWidth, mRoundRect.top - iconCutHeight,
            mRoundRect.right + transparentWidth, mRoundRect.bottom + iconCutHeight);
    }

    /**
     * setRadius
     */
    public float[] setRadius() {
        // Uses the observer's icon radius when present, else 0, which selects the fixed-fraction
        // fallback.
        if (mViewObserver != null) {
            Optional<Float> opt = mViewObserver.setRadius();
            Float radius = opt.orElse(null);
            if (radius != null) {
                return setRadius(radius.floatValue());
            }
        }
        return setRadius(0f);
    }

    /**
     * setRadiusBeginAndEnd
     */
    public float[] setRadiusBeginAndEnd(float progress, RectF cutRect) {
        // Same radius choice as setRadius, but the result is not stored in mRadius.
        if (mViewObserver != null) {
            Optional<Float> opt = mViewObserver.setRadius();
            Float radius = opt.orElse(null);
            if (radius != null) {
                Logger.info(" radius is not null, radius = " + radius);
                return setRadius(radius.floatValue(), progress, cutRect);
            }
        }
        return setRadius(0f, progress, cutRect);
    }

    /**
     * setRadiusRoundView小矩形圆角设置
     */
    public float[] setRadius(float radius) {
        // This local shadows the field; the field is replaced only at the end through
        // this.mRadius.
        float[] mRadius = new float[DOUBLE];
        float radiusWidth;
        float radiusHeight;

        // 当手势上滑或者后台时不需要有初始值而直接跳变到目标值
        if ("gesture_up".equalsIgnoreCase(mSceneType) || "back_recent".equalsIgnoreCase(mSceneType)) {
            mRadius = getRadiusForGestureUpOrBackRecent();
        } else if (isFirstSetRadius) {
            mRadius = getDefaultRadius();
        } else {
            // 计算有效窗口的圆角
            if (Float.compare(radius, 0) == 0 || Float.compare(mIconWidth, 0) == 0 || Float.compare(mIconHeight, 0) == 0) {
                // Fallback when no icon radius or icon size is known.
                radiusWidth = mRoundRect.width() * 0.2173913f;
                radiusHeight = mRoundRect.height() * 0.2173913f;
            } else {
                // Scales the icon corner to the rect, e.g. width 480, icon 192 and radius 40 give
                // 100.
                radiusWidth = mRoundRect.width() / mIconWidth * radius;
                radiusHeight = mRoundRect.height() / mIconHeight * radius;
            }
            // 获取线性值
            float lineValue = getCutPercent();
            // 3、平滑变化半径
            if (Float.compare(lineValue, 1) <= 0) {
                // Blends from sInitRadius by the cut percent, e.g. 60 toward 100 at 0.5 gives 80.
                mRadius[0] = sInitRadius + (radiusWidth - sInitRadius) * lineValue;
                mRadius[1] = sInitRadius + (radiusHeight - sInitRadius) * lineValue;
            } else {
                mRadius[0] = radiusWidth;
                mRadius[1] = radiusHeight;
            }
        }
        this.mRadius = mRadius;
        // Stores the array and returns a copy, so callers cannot change the drawn radii.
        return mRadius.clone();
    }

    /**
     * Works like setRadius(float), but sizes come from cutRect and the blend factor is the given
     * progress; the field is never assigned.
     */
    private float[] setRadius(float radius, float progress, RectF cutRect) {
        float[] mRadius = new float[DOUBLE];
        float radiusWidth;
        float radiusHeight;

        // 当手势上滑或者后台时不需要有初始值而直接跳变到目标值
        if ("gesture_up".equalsIgnoreCase(mSceneType) || "back_recent".equalsIgnoreCase(mSceneType)) {
            return getRadiusForGestureUpOrBackRecent();
        }

        if (isFirstSetRadius) {
            return getDefaultRadius();
        } else {
            // 计算有效窗口的圆角
            if (Float.compare(radius, 0) == 0 || Float.compare(mIconWidth, 0) == 0 || Float.compare(mIconHeight, 0) == 0) {
                radiusWidth = cutRect.width() * 0.2173913f;
                radiusHeight = cutRect.height() * 0.2173913f;
            } else {
                radiusWidth = cutRect.width() / mIconWidth * radius;
                radiusHeight = cutRect.height() / mIconHeight * radius;
            }
            // 获取线性值
            float lineValue = progress;
            // 3、平滑变化半径
            if (Float.compare(lineValue, 1) <= 0) {
                mRadius[0] = sInitRadius + (radiusWidth - sInitRadius) * lineValue;
                mRadius[1] = sInitRadius + (radiusHeight - sInitRadius) * lineValue;
            } else {
                mRadius[0] = radiusWidth;
                mRadius[1] = radiusHeight;
            }
        }
        return mRadius;
    }

    private float[] getDefaultRadius() {
        // Cleared here, so only the first call returns the starting radius.
        isFirstSetRadius = false;
        if (!LowPerfAnimationHelper.isNeedLowPerfGestureAnimation()) {
            return mRadius.clone();
        } else {
            return NO_RADIUS;
        }
    }

    /**
     * If the view is scaled below the recents scale, the radius is enlarged so that after scaling
     * it matches the recents corner, e.g. 40, recents scale 0.6 and scaleY 0.3 give 80, seen as
     * 24.
     */
    private float[] getRadiusForGestureUpOrBackRecent() {
        // 手势上滑或者后台时不需要有初始值而直接跳变到目标值
        float mInitRadius = sInitRadius;
        float scaleY = getScaleY();
        float recentScale = LayoutUtils.getRecentScale();
        if (Float.compare(scaleY, recentScale) < 0 && Float.compare(scaleY, 0) > 0) {
            mInitRadius = sInitRadius * recentScale / scaleY;
        }

        // The scaled value passes through RoundCornerProcessUtil.getMinCornerRadius before use as
        // both radii.
        float cutRadius = RoundCornerProcessUtil.getMinCornerRadius(mInitRadius);
        return new float[]{cutRadius, cutRadius};
    }

    public float[] getRadius() {
        return mRadius.clone();
    }

    private void setReturnIconRoundRectF() {
        // 矩形区域。先是范围缩小到目标大小 再计算为屏幕大小 getScaleY这个大小代表缩小到目标大小
        mRoundRect.set(0, mGestureCutHeight, mScreenWidth, mScreenHeight);
        if (mIsReturnToIcon && isValuesLegal()) {
            // 竖屏时的上下边距
            float marginHeight = mIconTransparentWidth * mScreenHeight / mIconHeight;
            // 左右边距
            float radiusWidth;
            // Landscape keeps the unscaled vertical margin and derives the horizontal margin from
            // the icon scale against scaleX.
            if (DisplayRotationListener.isLandscape()) {
                // 横屏带有side区域的计算
                radiusWidth =
                    (mScreenWidth - (mScreenWidth - 2.0f * mIconTransparentWidth * (mScreenWidth / mIconWidth)) * mIconScale / getScaleX()) / 2;
            } else {
                // Portrait example: height 2400, icon 192 and margin 16 give a raw 200, and equal
                // icon scale and scaleY give (2400-2000)/2=200; width 1080 gives 90.
                marginHeight = (mScreenHeight - (mScreenHeight - 2.0f * marginHeight) * mIconScale / getScaleY()) / 2;
                radiusWidth = mIconTransparentWidth * mScreenWidth / mIconWidth;
            }

            // 获取线性值
            float lineValue = getCutPercent();
            // The horizontal margin grows from 0 and the top from mGestureCutHeight to their
            // targets, reaching them at a cut percent of 1 or more.
            if (Float.compare(lineValue, 1) <= 0) {
                // 3、平滑变化半径
                float tempWidth = (radiusWidth) * lineValue;
                float todoHeight = mGestureCutHeight + (marginHeight - mGestureCutHeight) * lineValue;

                // 矩形区域拖拽到图标位置
                mRoundRect.set(tempWidth, todoHeight, mScreenWidth - tempWidth, mScreenHeight - todoHeight);
            } else {
                mRoundRect.set(radiusWidth, marginHeight, mScreenWidth - radiusWidth, mScreenHeight - marginHeight);
            }
        }
    }

    /**
     * Like setReturnIconRoundRectF, but it does not check mIsReturnToIcon, blends by progress and
     * takes target sizes from the cached screen size instead of the view size.
     */
    private void setReturnIconRoundRectFBeginAndEnd(float progress) {
        float scale = progress;
        mRoundRect.set(0, mGestureCutHeight, mScreenWidth, mScreenHeight);
        if (isValuesLegal()) {
            int mScreenWidth1;
            int mScreenHeight1;
            // 左右边距
            float radiusWidth;
            // 上下边距
            float marginHeight;
            if (DisplayRotationListener.isLandscape()) {
                Point screenSize = LayoutUtil.getCacheScreenSize(LauncherApplication.getActiveInstance());
                mScreenWidth1 = screenSize.x;
                mScreenHeight1 = screenSize.y;
                // mScreenWidth1 / mIconWidth is float division because mIconWidth is a float.
                radiusWidth = (mScreenWidth1 - (mScreenWidth1 - 2.0f * mIconTransparentWidth * (mScreenWidth1 / mIconWidth)) * mIconScale / getScaleX())
                    / 2;
                marginHeight = mIconTransparentWidth * (mScreenHeight1 / mIconHeight);
            } else {
                Point screenSize = LayoutUtil.getCacheScreenSize(LauncherApplication.getActiveInstance());
                mScreenWidth1 = screenSize.x;
                mScreenHeight1 = screenSize.y;
                radiusWidth = mIconTransparentWidth * (mScreenWidth1 / mIconWidth);
                marginHeight = (mScreenHeight1 - (mScreenHeight1 - 2.0f * mIconTransparentWidth * (mScreenHeight1 / mIconHeight)) * mIconScale / getScaleY())
                    / 2;
            }

            // 获取线性值
            float lineValue = scale;
            float tempWidth;
            float todoHeight;
            // 矩形区域。先是范围缩小到目标大小 再计算为屏幕大小 getScaleY这个大小代表缩小到目标大小
            if (Float.compare(lineValue, 1) <= 0) {
                // 3、平滑变化半径
                tempWidth = radiusWidth * lineValue;
                todoHeight = mGestureCutHeight + (marginHeight - mGestureCutHeight) * lineValue;

                // 矩形区域拖拽到图标位置
                mRoundRect.set(tempWidth, todoHeight, mScreenWidth1 - tempWidth, mScreenHeight1 - todoHeight);
            } else {
                mRoundRect.set(radiusWidth, marginHeight, mScreenWidth1 - radiusWidth, mScreenHeight1 - marginHeight);
            }
        }
    }

    /**
     * setRoundRectBeginAndEnd
     */
    public RectF setRoundRectBeginAndEnd(float progress) {
        // 手势上滑场景
        boolean isTouchUpScene = "gesture_up".equals(mSceneType);
        // 后台场景
        boolean isRecentScene = "back_recent".equals(mSceneType);
        // With a usable cut rect, these scenes copy it directly and remember its top for later
        // interpolation.
        if ((isTouchUpScene || isRecentScene) && Float.compare(mCutRect.width(), 0f) > 0) {
            mRoundRect.set(mCutRect);
            mGestureCutHeight = mCutRect.top;
        } else {
            // 按返回图标的过程计算矩形区域
            setReturnIconRoundRectFBeginAndEnd(progress);
        }
        Logger.dbg(TAG, "setRoundRect, mRoundRect = " + mRoundRect);
        // The field itself is returned, so later frames change what the caller holds.
        return mRoundRect;
    }

    /**
     * setRoundRect
     */
    public RectF setRoundRect() {
        // 手势上滑场景
        boolean isTouchUpScene = "gesture_up".equals(mSceneType);
        // 后台场景
        boolean isRecentScene = "back_recent".equals(mSceneType);
        // Same scene choice as setRoundRectBeginAndEnd, but the fallback uses the cut percent
        // instead of a given progress.
        if ((isTouchUpScene || isRecentScene) && Float.compare(mCutRect.width(), 0) > 0) {
            mRoundRect.set(mCutRect);
            mGestureCutHeight = mCutRect.top;
        } else {
            // 按返回图标的过程计算矩形区域
            setReturnIconRoundRectF();
        }
        Logger.dbg(TAG, "setRoundRect, mRoundRect = " + mRoundRect);
        return mRoundRect;
    }

    /**
     * Maps icon scale to a 0..1 factor, e.g. 3.4·192/2400=0.272, scale 0.5 gives 0.687, which
     * becomes firstPercent and yields 0; scale 0.3 later gives 0.962, then
     * (0.962-0.687)/0.313≈0.878, and finally the acceleration curve is applied.
     */
    private float getCutPercent() {
        // y轴是否需要缩放
        float jumpPer = mAlphaStartValue * mIconHeight / mScreenHeight;

        if (DisplayRotationListener.isLandscape()) {
            // 横屏带有side区域的计算
            jumpPer = mAlphaStartValue * mIconWidth / mScreenWidth;
        }

        // 如果最大的缩放比为1，也即不需要骗帧
        if (Float.compare(1, jumpPer) == 0) {
            jumpPer = 1;
        } else {
            jumpPer = (1 - mIconScale) / (1 - jumpPer);
        }
        // 首帧缩放百分比取历次最小值
        firstPercent = getMinValue(firstPercent, jumpPer);
        if (Float.compare(firstPercent, 1) < 0) {
            // Normalising by the smallest value seen makes the first frame start at 0 and clamps
            // the factor at 1.
            jumpPer = (jumpPer - firstPercent) / (1 - firstPercent);
            jumpPer = DataProcessUtil.getMinValue(jumpPer, 1);
        } else {
            jumpPer = 1;
        }
        // 加速曲线插值
        return Curves.ACCELERATION.getInterpolation(jumpPer);
    }

    private boolean isValuesLegal() {
        // Guards the divisions by icon size and view scale in the margin formulas.
        return mIconWidth > 0 && mIconHeight > 0 && Float.compare(getScaleY(), 0f) != 0;
    }

    /**
     * 设置图标的bitmap
     *
     * @param iconBitmap 图标的bitmap
     */
    public void setIconBitmap(Bitmap iconBitmap) {
        // Null or recycled input keeps the previous icon.
        if (iconBitmap == null || iconBitmap.isRecycled()) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getRecentOverviewPanel() == null) {
            mIconBitmap = iconBitmap;
        } else {
            // Rotated like rotateBitMap so the icon matches the recents orientation.
            Matrix matrix = new Matrix();
            // 竖屏模式返回0，横屏模式为-90或90
            matrix.setRotate(-RecentsAnimUtils.getRecentsOrientationHandler().getDegreesRotated());
            mIconBitmap =
                    Bitmap.createBitmap(iconBitmap, 0, 0, iconBitmap.getWidth(), iconBitmap.getHeight(), matrix, true);
        }
        mIconSrcRect.set(0, 0, mIconBitmap.getWidth(), mIconBitmap.getHeight());
    }

    public void setBackGroundPaintColor(int color) {
        // The alpha set here is replaced by mAlpha on each draw, and multi-window draws switch the
        // paint to black.
        mBackgroundPaint.setColor(color);
    }

    public static void refreshInitRaius(Context ctx) {
        // Later interpolations start from the new value, but the mRadius already held by each
        // instance is unchanged.
        sInitRadius = RoundCornerProcessUtil.getWindowCornerRadius(ctx);
    }

    public float setSnapshotAlpha() {
        Logger.dbg(TAG,
                "setSnapshotAlpha, mAlpha = " + mAlpha + ",mSceneType = " + mSceneType + ",mIsReturnToIcon = "
                    + mIsReturnToIcon);
        // 后台时不需要过渡效果
        if ("back_recent".equalsIgnoreCase(mSceneType) || "gesture_up".equalsIgnoreCase(mSceneType)) {
            mAlpha = 1.0f;
            return mAlpha;
        } else if (!mIsReturnToIcon) {
            // 不返回图标时随进度淡出
            mAlpha = getMinValue(mAlpha, 1 - mProgress);
        } else {
            float scaleMultiple;
            if (DisplayRotationListener.isLandscape()) {
                // 横屏带有side区域的计算
                Logger.dbg(TAG,
                        "Landscape, mRoundRect = " + mRoundRect + ",getScaleX = " + getScaleX() + ",mIconWidth = "
                            + mIconWidth);
                // Compares the rect's on-screen size with the icon, e.g. height 800, scaleY 0.6
                // and icon 192 give 2.5.
                scaleMultiple = mRoundRect.width() * getScaleX() / mIconWidth;
            } else {
                Logger.dbg(TAG,
                        "Portrait, mRoundRect = " + mRoundRect + ",getScaleY = " + getScaleY() + ",mIconHeight = "
                            + mIconHeight);
                scaleMultiple = mRoundRect.height() * getScaleY() / mIconHeight;
            }
            Logger.dbg(TAG, "scaleMultiple = " + scaleMultiple);
            if (Float.compare(scaleMultiple, mAlphaStartValue) > 0) {
                // 当前缩放是中间增大部分，即scaleMultiple > mAlphaStartValue部分，保持不透明
                mAlpha = getMinValue(mAlpha, 1.0f);
            } else if (Float.compare(scaleMultiple, mAlphaStartValue) <= 0 && Float.compare(scaleMultiple, mAlphaEndValue) >= 0) {
                // 渐变部分，初始透明过渡
                mAlpha = getMinValue(mAlpha, (scaleMultiple - mAlphaEndValue) / (mAlphaStartValue - mAlphaEndValue));
            } else {
                // 当scaleMultiple<mAlphaEndValue时，透明
                mAlpha = 0f;
            }
        }
        return mAlpha;
    }

    private float getMinValue(float first, float second) {
        return DataProcessUtil.getMinValue(first, second);
    }

    public boolean isShouldShow() {
        // True only when every entry is present.
        return isClipImageInfoListValid();
    }

    @Override
    public String toString() {
        // Debug text only; getMatrix adds the view transform to the output.
        return super.toString() + " ,matrix = " + getMatrix() + " ,visibility = " + getVisibility()
            + ", view alpha = " + getAlpha() + ", isAttachedToWindow =" + isAttachedToWindow() + ", parent = "
            + getParent() + ", mProgress = " + mProgress + ", mIconScale = " + mIconScale + ", mAlpha = " + mAlpha;
    }

    public void setRoundImageViewObserver(RoundImageViewObserver observer) {
        // Consulted by drawIcon and both radius setters.
        Logger.info(TAG, "setRoundImageViewObserver");
        mViewObserver = observer;
    }

    public static float getInitRadius() {
        return sInitRadius;
    }

    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    public float getIconHeight() {
        return mIconHeight;
    }

    public Paint getIconPaint() {
        return mIconPaint;
    }

    public float getIconWidth() {
        return mIconWidth;
    }

    public RectF getRoundRect() {
        // Live rect, not a copy.
        return mRoundRect;
    }

    public boolean isFolder() {
        return mIsFolder;
    }

    public boolean isMultiWindows() {
        return mIsMultiWindows;
    }

    public boolean isReturnToIcon() {
        return mIsReturnToIcon;
    }

    public void setAlphaEndValue(float alphaEndValue) {
        mAlphaEndValue = alphaEndValue;
    }

    public void setAlphaStartValue(float alphaStartValue) {
        mAlphaStartValue = alphaStartValue;
    }

    public void setAnimationAttrs(float width, float height) {
        // e.g. width 1080 gives a maximum horizontal jump of 21.6 pixels.
        mMaxHeight = height * 0.02f;
        mMaxWidth = width * 0.02f;
    }

    public void setIconPaint(Paint iconPaint) {
        // Null is ignored, so the previous paint stays.
        if (iconPaint != null) {
            mIconPaint = iconPaint;
        }
    }

    public void setIsFolder(boolean isFolder) {
        mIsFolder = isFolder;
    }

    public void setIsMultiWindows(boolean isMultiWindows) {
        // Must be set before setClipImageInfoList, which branches on it.
        mIsMultiWindows = isMultiWindows;
    }

    public void setIsReturnToIcon(boolean isReturnToIcon) {
        mIsReturnToIcon = isReturnToIcon;
    }

    public void setProgressAndIconSy(float progress, float realProgress, float iconScale) {
        // progress drives the fade, icon cut and background; realProgress drives the foreground
        // jump; iconScale drives the cut percent and target margins.
        mProgress = progress;
        mRealProgress = realProgress;
        mIconScale = iconScale;
    }

    public void setSceneType(String sceneType) {
        mSceneType = sceneType;
    }

    public void setScreenSize(int screenWidth, int screenHeight) {
        // Overwritten by the next onMeasure.
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    public void setSnapshotAlpha(float alpha) {
        // Apart from the gesture_up and back_recent branches of setSnapshotAlpha(), this is the
        // only way to raise mAlpha again.
        mAlpha = alpha;
    }

    public void setValues(int iconTransparentWidth, int iconWidth, int iconHeight, boolean isReturnToIcon) {
        // Zero icon sizes disable the icon-return geometry through isValuesLegal and switch radii
        // to the fallback fraction.
        mIconTransparentWidth = iconTransparentWidth;
        mIconWidth = iconWidth;
        mIconHeight = iconHeight;
        mIsReturnToIcon = isReturnToIcon;
    }

    public void setWindowAlpha(float alpha) {
        // A value of 0.99 or more suppresses the background fill.
        mWindowAlpha = alpha;
    }
}
