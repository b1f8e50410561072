/*
 * Draws one recents task card, either a single task or a split pair, by painting each thumbnail
 * bitmap through a BitmapShader whose matrix maps it into the card. setThumbnail routes tasks into
 * two ThumbnailView slots. In split mode the pair is laid out only once both slots are filled:
 * first the fold display-mode flag, then each slot's matrix, then the region scale, an order that
 * onSizeChanged repeats. onDraw reads that shared state, picks a placeholder, app-lock, freeform
 * or full/split path for each slot, and then draws the divider. Progress setters only store
 * clamped values, and renewMatrix applies them to a matrix copy on each draw.
 */
package com.huawei.android.launcher.productive.rencent.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.productive.PcDisplayRotationListener;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.PcFoldDeviceManager;
import com.huawei.android.launcher.productive.rencent.animutils.PcLauncherAnimUtils;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutManager;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtil;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcRecentsAnimUtils;
import com.huawei.android.launcher.productive.rencent.utils.PcUtilities;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.quickstep.AppLockedManager;
import com.huawei.android.launcher.quickstep.TaskOverlayFactory;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.MagicWindowUtils;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;

import java.util.ArrayList;
import java.util.List;

public class PcTaskThumbnailView extends View {
    /**
     * One lighting filter per dim level 0 to 255. getLightingColorFilter creates each one lazily,
     * and every instance of this view shares them.
     */
    private static final LightingColorFilter[] DIM_FILTER_CACHES = new LightingColorFilter[256];

    /**
     * Windowing-mode values compared against task keys and thumbnail data. The value 1 marks
     * full-screen tasks in isFullScreenMode, updateThumbnailMatrix and getInsets.
     */
    private static final int WINDOWING_MODE_FULLSCREEN = 1;

    /**
     * A task key with this mode makes ThumbnailView.isPrimary true. That drives the split rect
     * overrides and calculateDrawBoundsSize.
     */
    private static final int WINDOWING_MODE_MAIN_SUB_PARALLEL_LEFT = 100;

    /**
     * setMultiThumbnail stores a split task whose key carries this mode in the second slot; any
     * other split task goes to the primary slot.
     */
    private static final int WINDOWING_MODE_MAIN_SUB_PARALLEL = 101;

    /**
     * When the second split thumbnail carries this mode, the divider is not drawn. A task key with
     * this mode also lets renewMatrix apply its quick-switch handling.
     */
    private static final int WINDOWING_MODE_MAGIC_WINDOWS = 103;

    /**
     * Fold display modes as returned by PcFoldDeviceManager.getCurrentDisPlayMode. Each switch in
     * this class handles only these two values and keeps its default result for any other value.
     */
    private static final int MODE_FULL = 1;

    private static final int MODE_MAIN = 2;

    /**
     * Set on the canvas at the start of every onDraw, so anti-aliasing and bitmap filtering apply
     * to all drawing, including paints that do not set them.
     */
    private final PaintFlagsDrawFilter mPaintFlagsDrawFilter;

    /**
     * Shared paint for the task color and the divider. drawDivider overwrites its color on every
     * call, so its color is only meaningful right after it is set.
     */
    private final Paint mPaint = new Paint();

    /**
     * Paint for card backgrounds. Several draw helpers rewrite its color, alpha, shader and
     * filter, so each helper sets what it needs before drawing.
     */
    private final Paint mBackgroundPaint = new Paint();

    /**
     * Receives each slot's task, data and matrix from updateThumbnailMatrix. It is reset on bind,
     * on resource release and whenever a thumbnail is laid out rotated.
     */
    private final TaskOverlayFactory.TaskOverlay mOverlay;

    /**
     * Slot for a single task, or for the split task that does not carry mode 101;
     * releaseThumbnailOnDestroy sets it to null.
     */
    private ThumbnailView mPcPrimaryThumb;

    private ThumbnailView mPcSecondThumb;

    /**
     * Dim level in 0..1. updateThumbnailPaintFilter turns it into an overlay alpha of mDimAlpha *
     * 255, so 1 yields 255 and a lighting filter that leaves colors unchanged.
     */
    private float mDimAlpha = 1f;

    /**
     * Clamped to 0..1. Higher values shrink the status-bar offset removed from display heights and
     * the vertical translation that renewMatrix keeps.
     */
    private float mFullscreenProgress;

    /**
     * Scale of the task's own screen region inside the card after a fold display-mode change.
     * calculateScreenModeChangeScale sets it, and it is 1 otherwise.
     */
    private float mTaskDrawRegionScale = 1f;

    /**
     * Clamped to 0..1. renewMatrix blends the horizontal scale and translation of a corrected
     * thumbnail by this value, and resets it to 0 in recents or overview.
     */
    private float mQuickSwitchAnimFraction = 0f;

    /**
     * Corner radius, recomputed at the start of each onDraw and used by every rounded shape drawn
     * in that frame.
     */
    private float mG2Radius;

    /**
     * Set from isScreenDisplayModeChange. That check is true only in split mode on foldables, when
     * the task screen's aspect differs from the real screen's aspect by more than the notch ratio.
     */
    private boolean mIsScreenDisplayModeChanged = false;

    private Drawable mEmptyIcon;

    private int mEmptyMessagePadding;

    private CharSequence mEmptyMessage;

    private int mEmptyMessageGapIcon;

    private TextPaint mEmptyMessagePaint;

    /**
     * Set once both split slots are filled, from the windowing mode of the thumbnail data passed
     * in the latest call. When it is true, drawDivider draws nothing.
     */
    private boolean mIsMultiTaskMagicWindow = false;

    /**
     * True for a single task and false once both split slots are filled. While it is true, onDraw
     * draws only the primary slot.
     */
    private boolean mIsFullFreeformWindowMode = true;

    /**
     * Scratch matrix and rects, reused on each draw by renewMatrix, drawFreeForm,
     * drawFullOrMultiWindow and drawRoundRect.
     */
    private Matrix mTmpMatrix = new Matrix();

    private RectF mG2RectF = new RectF();

    private RectF mTmpRect = new RectF();

    /**
     * Real screen size, read at construction and again on every size change. It is the base for
     * the aspect, scale and correction checks.
     */
    private Point mScreenPoint;

    private int mDividerColor;

    private float mDividerDragWidth;

    private float mDividerDragHeight;

    /**
     * Slots that have received a split task, with no duplicates. Reaching two entries triggers the
     * split layout pass, and only releaseThumbnailResource empties the list.
     */
    private List<ThumbnailView> mThumbnailViews = new ArrayList<>(2);

    public PcTaskThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcTaskThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The overlay is bound to this view once; later calls only reset it or pass it task info.
        mOverlay = TaskOverlayFactory.get(context).createOverlay(this);
        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPcPrimaryThumb = new ThumbnailView();
        mPcSecondThumb = new ThumbnailView();
        // The first argument clears no flags; the second sets anti-aliasing and bitmap filtering.
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mBackgroundPaint.setColor(Color.WHITE);
        // The empty-state icon, text and spacing are loaded once here and reused by
        // drawAppLockIcon, which reloads the icon only after a UI mode change.
        mEmptyIcon = getContext().getDrawable(R.drawable.ic_pc_empty_recents);
        mEmptyMessagePadding = getResources().getDimensionPixelSize(R.dimen.pc_empty_message_padding);
        mEmptyMessageGapIcon = getResources().getDimensionPixelSize(R.dimen.pc_empty_message_gap_icon);
        mEmptyMessage = getContext().getText(R.string.huawei_pc_empty);
        mEmptyMessagePaint = new TextPaint();
        mScreenPoint = PcLayoutUtil.getScreenRealSize(context);
        mDividerColor = getResources().getColor(R.color.pc_task_custom_line_color);
        mDividerDragWidth = getResources().getDimension(R.dimen.pc_dividerbar_width);
        mDividerDragHeight = getResources().getDimension(R.dimen.pc_dividerbar_height);
    }

    /**
     * binding method
     */
    public void bind() {
        // Clears whatever task info the overlay holds before the view shows another task.
        mOverlay.reset();
    }

    /**
     * set the animation fraction of quick switch
     *
     * @param fraction the animation fraction of quick switch
     */
    public void setQuickSwitchAnimFraction(float fraction) {
        // The stored value only takes effect in renewMatrix on the next draw, hence the
        // invalidate.
        mQuickSwitchAnimFraction = AnimationUtil.boundToRange(fraction, 0f, 1f);
        invalidate();
    }

    /**
     * Sets the progress [0, 1] towards the full screen task thumbnail view progress
     * <p>
     *
     * @param fullscreenProgress Value between progress
     */
    public void setFullScreenProgress(float fullscreenProgress) {
        // No matrix is rebuilt here; getDisplayHeight, renewMatrix and drawFullOrMultiWindow read
        // the new value during the redraw.
        mFullscreenProgress = AnimationUtil.boundToRange(fullscreenProgress, 0f, 1f);
        invalidate();
    }

    /**
     * Release the thumbnail and destroy at the same time
     *
     */
    public void releaseThumbnailOnDestroy() {
        // Each slot recycles its bitmap before its references are cleared and the slot is set to
        // null. After this call, setThumbnail logs and returns without storing anything.
        if (mPcPrimaryThumb != null) {
            releaseThumbnail(mPcPrimaryThumb);
            mPcPrimaryThumb.setTask(null).setThumbnailData(null);
            mPcPrimaryThumb = null;
        }
        if (mPcSecondThumb != null) {
            releaseThumbnail(mPcSecondThumb);
            mPcSecondThumb.setTask(null).setThumbnailData(null);
            mPcSecondThumb = null;
        }
    }

    /**
     * Release the thumbnail resources and reset the paints
     *
     */
    public void releaseThumbnailResource() {
        // Clears both slots' task and data. setThumbnailData(null) also drops the shader, so the
        // next draw takes the background-only path.
        mPcPrimaryThumb.setTask(null).setThumbnailData(null);
        mPcSecondThumb.setTask(null).setThumbnailData(null);
        // Emptying the list lets the next split pair trigger the split layout pass in
        // setMultiThumbnail again.
        mThumbnailViews.clear();
        // With no task, the slot paints return to black, and the background paint to the dark gray
        // used when wallpaper text is not black.
        setThumbnailPaintColor(mPcPrimaryThumb);
        setThumbnailPaintColor(mPcSecondThumb);
        setPaintColor(Color.BLACK, null);
        mOverlay.reset();
        updateThumbnailPaintFilter();
    }

    /**
     * Recycles the slot's bitmap once. A null slot, null data, null bitmap or an already recycled
     * bitmap is skipped.
     */
    private void releaseThumbnail(ThumbnailView thumb) {
        if (thumb != null && thumb.thumbnailData != null) {
            Bitmap thumbnailBitmap = thumb.thumbnailData.thumbnail;
            if (thumbnailBitmap != null && !thumbnailBitmap.isRecycled()) {
                thumbnailBitmap.recycle();
            }
        }
    }

    private void setPaintColor(int parentColor, Task task) {
        // OR-ing with 0xff000000 forces full opacity, so a task color 0x00336699 becomes
        // 0xFF336699. Without a task the parent color is used.
        int backgroundColor = (task != null) ? (0xff000000 | task.colorBackground) : parentColor;
        mPaint.setColor(backgroundColor);
        mBackgroundPaint.setColor(backgroundColor);
        // The background paint keeps the same RGB at alpha 125, about half opacity.
        mBackgroundPaint.setAlpha(125);
    }

    /**
     * Sets both paints to the given color as is, with its own alpha, which replaces the alpha 125
     * that setPaintColor applied.
     */
    private void setPaintColorNoAlpha(int backgroundColor) {
        mPaint.setColor(backgroundColor);
        mBackgroundPaint.setColor(backgroundColor);
    }

    /**
     * Set the task and thumbnailData
     *
     * @param task the task
     *
     * @param thumbnailData the data of thumbnail
     */
    public void setThumbnail(Task task, ThumbnailData thumbnailData) {
        boolean emptyTask = task == null;
        // This runs before the slot null check, so the shared paints follow the task color even
        // after the slots were released.
        setPaintColor(Color.BLACK, task);

        if (mPcPrimaryThumb == null || mPcSecondThumb == null) {
            Logger.warn("PcTaskThumbnailView ", "setThumbnail mPrimaryThumb or mSecondThumb is null");
            return;
        }
        if (!emptyTask && thumbnailData != null) {
            // Every thumbnail is forced to scale 1, so the insets and bounds used later are in
            // bitmap pixels.
            if (Float.compare(thumbnailData.scale, 1.0f) != 0) {
                thumbnailData.scale = 1.0f;
            }
            // Each new task starts as single; setMultiThumbnail clears this flag once both split
            // slots hold data.
            mIsFullFreeformWindowMode = true;
            mIsMultiTaskMagicWindow = false;
            if (isMultiWindow()) {
                setMultiThumbnail(task, thumbnailData);
            } else {
                mPcPrimaryThumb.setTask(task).setThumbnailData(thumbnailData);
                setThumbnailPaintColor(mPcPrimaryThumb);
                // On the single-task path the primary matrix is rebuilt at once; the split path
                // waits until both slots are filled.
                mPcPrimaryThumb.updateThumbnailMatrix();
                invalidate();
            }
            // Both branches reapply the dim filter and redraw. For an empty task or missing data
            // nothing else changes, so the previous thumbnail stays in place.
            updateThumbnailPaintFilter();
        } else {
            updateThumbnailPaintFilter();
        }
    }

    /**
     * Routes a split task into a slot by its key's windowing mode, and lays the pair out only when
     * the second distinct slot arrives. For example, a primary task arrives first, then a mode 101
     * task.
     */
    private void setMultiThumbnail(Task task, ThumbnailData thumbnailData) {
        if (task.key.windowingMode == WINDOWING_MODE_MAIN_SUB_PARALLEL) {
            mPcSecondThumb.setTask(task).setThumbnailData(thumbnailData);
            if (!mThumbnailViews.contains(mPcSecondThumb)) {
                mThumbnailViews.add(mPcSecondThumb);
            }
            setThumbnailPaintColor(mPcSecondThumb);
        } else {
            mPcPrimaryThumb.setTask(task).setThumbnailData(thumbnailData);
            if (!mThumbnailViews.contains(mPcPrimaryThumb)) {
                mThumbnailViews.add(mPcPrimaryThumb);
            }
            setThumbnailPaintColor(mPcPrimaryThumb);
        }
        if (mThumbnailViews.size() == 2) {
            // Order matters here. The display-mode flag must be set before the matrices, because
            // getTaskDisplayWidth and getTaskDisplayHeight read it, and the region scale depends
            // on both.
            mIsMultiTaskMagicWindow = thumbnailData.windowingMode == WINDOWING_MODE_MAGIC_WINDOWS;
            mIsFullFreeformWindowMode = false;
            mIsScreenDisplayModeChanged = isScreenDisplayModeChange();
            mPcPrimaryThumb.updateThumbnailMatrix();
            mPcSecondThumb.updateThumbnailMatrix();
            calculateScreenModeChangeScale();
        }
    }

    /**
     * The thumbnail paint takes the opaque task color, or black when there is no task. Only the
     * background paint switches black to argb(242, 38, 38, 38), and only when wallpaper text is
     * not black.
     */
    private void setThumbnailPaintColor(ThumbnailView thumbnailView) {
        int backgroundColor = (thumbnailView.thumbnailTask == null) ? Color.BLACK
                : (0xff000000 | thumbnailView.thumbnailTask.colorBackground);
        thumbnailView.thumbnailPaint.setColor(backgroundColor);
        if (!WallpaperResolver.isTextBlack() && backgroundColor == Color.BLACK) {
            backgroundColor = Color.argb(242, 38, 38, 38);
        }
        thumbnailView.thumbnailBackgroundPaint.setColor(backgroundColor);
    }

    /**
     * Returns the primary slot's insets as stored in its data, which the inner getInsets rewrites
     * on each matrix update; otherwise returns a new empty Rect.
     */
    public Rect getInsets() {
        if (mPcPrimaryThumb != null && mPcPrimaryThumb.thumbnailData != null) {
            return mPcPrimaryThumb.thumbnailData.insets;
        }
        return new Rect();
    }

    /**
     * Centers the empty icon and the message below it as one block. Example: height 400, text 40,
     * gap 16 and icon 64 give top = (400 - 120) >> 1 = 140, with the text starting at 140 + 64 +
     * 16 = 220.
     */
    private void drawAppLockIcon(Canvas canvas, int width, int height) {
        if (canvas == null) {
            return;
        }

        Resources resources = getResources();
        mEmptyMessagePaint.setColor(resources.getColor(com.huawei.android.launcher.R.color.task_empty_message));
        mEmptyMessagePaint.setTextSize(resources.getDimension(R.dimen.pc_empty_message_txt));
        // The font is looked up by name on every call; when none is returned, the paint keeps its
        // current typeface.
        Typeface typeface = Typeface.create("HwChinese-medium", Typeface.NORMAL);
        if (typeface != null) {
            mEmptyMessagePaint.setTypeface(typeface);
        }
        // Text wraps within the width minus the padding on both sides. A zero or negative width
        // draws nothing, not even the icon.
        int availableWidth = width - 2 * mEmptyMessagePadding;
        if (availableWidth <= 0) {
            Logger.warn("PcTaskThumbnailView ", " drawAppLockIcon width :" + width
                    + " availableWidth :" + availableWidth);
            return;
        }
        StaticLayout staticlayout = StaticLayout.Builder
                .obtain(mEmptyMessage, 0, mEmptyMessage.length(), mEmptyMessagePaint, availableWidth)
                .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        int top = (height - (staticlayout.getHeight() + mEmptyMessageGapIcon + mEmptyIcon.getIntrinsicHeight())) >> 1;

        int left = (width - mEmptyIcon.getIntrinsicWidth()) >> 1;
        if (PcHomeLauncher.getLauncher() != null && PcHomeLauncher.getLauncher().isUiModeChanged()) {
            mEmptyIcon = resources.getDrawable(R.drawable.ic_pc_empty_recents);
        }
        mEmptyIcon.setBounds(left, top, left + mEmptyIcon.getIntrinsicWidth(), top + mEmptyIcon.getIntrinsicHeight());
        mEmptyIcon.draw(canvas);

        // The translation is wrapped in save and restore so the caller's canvas transform is left
        // as it was.
        canvas.save();
        float textOffsetX = (width - staticlayout.getWidth()) / 2f;
        float textOffsetY = top + mEmptyIcon.getIntrinsicHeight() + mEmptyMessageGapIcon;
        canvas.translate(textOffsetX, textOffsetY);
        staticlayout.draw(canvas);
        canvas.restore();
    }

    /**
     * Height comes from getDisplayHeight rather than the measured height, so it follows the
     * full-screen progress.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null) {
            Logger.warn("PcTaskThumbnailView ", "onDraw input param is null.");
            return;
        }
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        int width = getMeasuredWidth();
        int height = getDisplayHeight();
        mG2Radius = getG2Radius();
        // For a single task only the primary slot is drawn, with no split background and no
        // divider.
        if (mIsFullFreeformWindowMode) {
            drawThumbnailView(canvas, mPcPrimaryThumb);
            return;
        }
        // Split order: background first, then the primary and second thumbnails over it, then the
        // divider on top. A display-mode background leaves its transform on the canvas for the
        // rest of this draw.
        drawMultiWindowBackground(canvas, width, height);
        drawThumbnailView(canvas, mPcPrimaryThumb);
        drawThumbnailView(canvas, mPcSecondThumb);
        drawDivider(canvas);
    }

    /**
     * Divides the recents radius by the overview panel's scale when that scale is strictly between
     * 0 and 1. For example, 24 / 0.8 = 30, so the radius shown after the panel's scaling stays 24.
     * When double scenes are supported, the division uses this view's own scale instead.
     */
    private float getG2Radius() {
        float recentRadius = PcRecentsAnimUtils.getRecentRadius();
        float pcRecentScalex = 0f;
        if (PcHomeLauncher.getLauncher() != null && PcHomeLauncher
                .getLauncher().getRecentOverviewPanel() != null) {
            pcRecentScalex = PcHomeLauncher.getLauncher().getRecentOverviewPanel().getScaleX();
        }
        float radius = recentRadius;
        if (Float.compare(pcRecentScalex, 1f) < 0 && Float.compare(pcRecentScalex, 0f) > 0) {
            radius = recentRadius / pcRecentScalex;
        }
        if (PcRecentsLayoutManager.isSceneSupportDouble()) {
            radius = recentRadius / getScaleX();
        }
        // Unless G2 corners are disabled, the radius is at least 10.
        if (GraphicUtil.isG2Disable()) {
            return radius;
        } else {
            return Math.max(radius, 10f);
        }
    }

    /**
     * The outer background radius is 1.04 times the thumbnail radius.
     */
    private void drawMultiWindowBackground(Canvas canvas, int width, int height) {
        float outerRoundRectRadius = mG2Radius * 1.04f;
        if (mIsScreenDisplayModeChanged) {
            drawDisplayModeChangeBackground(canvas, width, height);
        } else {
            mBackgroundPaint.setColor(Color.BLACK);
            GraphicUtil.drawG2Round(canvas, mBackgroundPaint, width, height, outerRoundRectRadius);
        }
    }

    /*
     * Whether a transparent background is drawn while the thumbnail is still loading during animations
     */
    private boolean isNeedTransparentBackground() {
        if (getParent() instanceof PcTaskView) {
            boolean isAnimRunning = (PcRecentsAnimUtils.isNeedQuickSwitch() || TouchInteractionService.isThirdHome())
                    && !PcRecentsAnimUtils.isOverviewState();
            boolean isRecentViewRelatedAnimRunning = isAnimRunning
                    && (PcLauncherAnimUtils.isGestureMoving() || PcLauncherAnimUtils.getGestureEndTarget() == GestureEndTarget.NEW_TASK);
            return ((PcTaskView)getParent()).isThumbnailLoadRunning()
                    && (isRecentViewRelatedAnimRunning || PcRecentsAnimUtils.isRecentsEnterRunning());
        }
        return false;
    }

    /**
     * When the primary slot has a bitmap, the paint gets a shader of the launcher's blur bitmap
     * stretched to the measured size, darkened by multiplying each channel with the gray
     * 0xFF888888. Otherwise the paint becomes white at alpha 97. The shader and filter stay on the
     * paint afterwards.
     */
    private void drawTransparentBackground(Paint painter) {
        if (mPcPrimaryThumb.thumbnailData != null && mPcPrimaryThumb.thumbnailData.thumbnail != null) {
            Bitmap blurBitmap = PcUtilities.getBlurDrawableCache(PcHomeLauncher.getLauncher()).getBitmap();
            int imageWidth = blurBitmap.getWidth();
            int imageHeight = blurBitmap.getHeight();
            // Separate x and y scales stretch the blur bitmap to the view without keeping its
            // aspect ratio.
            float scaleX = (float) getMeasuredWidth() / imageWidth;
            float scaleY = (float) getMeasuredHeight() / imageHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            Bitmap 新图片 = Bitmap.createBitmap(blurBitmap, 0, 0, blurBitmap.getWidth(), blurBitmap.getHeight(), matrix,
                    false);
            新图片.prepareToDraw();
            painter.setShader(new BitmapShader(新图片, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            painter.setColorFilter(new PorterDuffColorFilter(0xFF888888, PorterDuff.Mode.MULTIPLY));
        } else {
            painter.setColor(Color.WHITE);
            painter.setAlpha(97);
        }
    }

    /**
     * Fills the whole card with the blur or white background, then centers the task's scaled
     * screen region along one axis and fills that region black. The translate and scale are not
     * undone, so the thumbnails and divider drawn afterwards in onDraw land in that scaled region.
     */
    private void drawDisplayModeChangeBackground(Canvas canvas, int width, int height) {
        drawTransparentBackground(mBackgroundPaint);

        canvas.drawRoundRect(0, 0, width, height, mG2Radius, mG2Radius, mBackgroundPaint);
        int orientation = getTahitiTaskScreenOrientation();
        float offsetWidth = 0f;
        float offsetHeight = 0f;
        switch (PcFoldDeviceManager.getCurrentDisPlayMode()) {
            case MODE_MAIN:
                // Centering offset along each axis; for example, width 1000, task width 800 and
                // scale 1 give 100. Only one of the two offsets is kept, chosen by the task
                // orientation and whether the thumbnail is rotated, and the other becomes 0.
                offsetWidth = (width - mPcPrimaryThumb.getTaskDisplayWidth() * mTaskDrawRegionScale) / 2f;
                offsetHeight = (height - mPcPrimaryThumb.getTaskDisplayHeight() * mTaskDrawRegionScale) / 2f;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    offsetWidth = mPcPrimaryThumb.isThumbnailRotated ? 0 : offsetWidth;
                    offsetHeight = mPcPrimaryThumb.isThumbnailRotated ? offsetHeight : 0;
                } else {
                    offsetWidth = mPcPrimaryThumb.isThumbnailRotated ? offsetWidth : 0;
                    offsetHeight = mPcPrimaryThumb.isThumbnailRotated ? 0 : offsetHeight;
                }
                break;
            case MODE_FULL:
                // For the same orientation and rotation, full mode keeps the opposite axis to main
                // mode.
                offsetWidth = (width - mPcPrimaryThumb.getTaskDisplayWidth() * mTaskDrawRegionScale) / 2f;
                offsetHeight = (height - mPcPrimaryThumb.getTaskDisplayHeight() * mTaskDrawRegionScale) / 2f;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    offsetWidth = mPcPrimaryThumb.isThumbnailRotated ? offsetWidth : 0;
                    offsetHeight = mPcPrimaryThumb.isThumbnailRotated ? 0 : offsetHeight;
                } else {
                    offsetWidth = mPcPrimaryThumb.isThumbnailRotated ? 0 : offsetWidth;
                    offsetHeight = mPcPrimaryThumb.isThumbnailRotated ? offsetHeight : 0;
                }
                break;
            default:
                break;
        }
        canvas.translate(offsetWidth, offsetHeight);
        canvas.scale(mTaskDrawRegionScale, mTaskDrawRegionScale);
        mBackgroundPaint.setColor(Color.BLACK);
        GraphicUtil.drawG2Round(canvas, mBackgroundPaint, mPcPrimaryThumb.getTaskDisplayWidth(),
                mPcPrimaryThumb.getTaskDisplayHeight(), mG2Radius);

    }

    /**
     * True only when data exists but its bitmap is null or recycled. Null data counts as valid
     * here and is caught by isDrawBackgroundOnly instead.
     */
    private boolean isInvalidShader(ThumbnailView thumbnailView) {
        return (thumbnailView.thumbnailData != null) && (thumbnailView.thumbnailData.thumbnail == null
                || thumbnailView.thumbnailData.thumbnail.isRecycled());
    }

    private boolean isDrawBackgroundOnly(ThumbnailView thumbnailView) {
        boolean isInvalidShader = isInvalidShader(thumbnailView);
        if (isInvalidShader) {
            Logger.warn("PcTaskThumbnailView " + "bitmap with BitmapShader is Invalid");
        }
        // A missing task, shader or data, or an unusable bitmap, means no thumbnail can be drawn
        // for this slot.
        return (thumbnailView.thumbnailTask == null) || (thumbnailView.thumbnailBitmapShader == null)
                || (thumbnailView.thumbnailData == null) || isInvalidShader;
    }

    /**
     * Fills the slot area with a placeholder: the empty-task color, the blur during a loading
     * animation, or the recents background color. It is drawn at the slot's split offset, and the
     * canvas is shifted back afterwards.
     */
    private void drawBackgroundOnly(Canvas canvas, ThumbnailView thumbnailView, int width, int height) {
        PointF translatePointF = thumbnailView.calculateTranslatePointF();
        canvas.translate(translatePointF.x, translatePointF.y);
        if (PcAppMultiTask.isEmptyTask(mPcPrimaryThumb.thumbnailTask)) {
            drawEmptyTaskBackground(mBackgroundPaint);
        } else if (isNeedTransparentBackground()) {
            drawTransparentBackground(mBackgroundPaint);
        } else {
            // This also sets mPaint, and gives the background paint the color's own alpha.
            setPaintColorNoAlpha(PcUtils.getPcRecentBgColor(PcHomeLauncher.getLauncher()));
        }
        drawRoundRect(canvas, thumbnailView, mBackgroundPaint, width, height);
        canvas.translate(-translatePointF.x, -translatePointF.y);
    }

    /**
     * Reads the primary slot's task. No task paints black, a transparent task color switches to
     * the blur background, and any other color is used as is, including its alpha.
     */
    private void drawEmptyTaskBackground(Paint thumbnailBackgroundPaint) {
        Task task = mPcPrimaryThumb.thumbnailTask;
        if (task == null) {
            thumbnailBackgroundPaint.setColor(Color.BLACK);
            return;
        }
        int colorBackground = task.colorBackground;
        if (colorBackground == Color.TRANSPARENT) {
            drawTransparentBackground(thumbnailBackgroundPaint);
            return;
        }
        thumbnailBackgroundPaint.setColor(colorBackground);
    }

    /**
     * Applies the animation fractions to a copy of the slot's matrix on each draw, so
     * thumbnailMatrix keeps the layout result. Rotated thumbnails, and modes other than full
     * screen, split or magic window, leave the shader matrix untouched.
     */
    private void renewMatrix(ThumbnailView thumbnailView) {
        boolean needQuickSwitch = thumbnailView.isFullScreenMode()
                || isMultiWindow() || thumbnailView.isMagicWinMode();

        if (!thumbnailView.isThumbnailRotated && needQuickSwitch) {
            float[] matrixValues = new float[9];
            thumbnailView.thumbnailMatrix.getValues(matrixValues);
            // The vertical offset fades with full-screen progress: a translate of -40 becomes -20
            // at 0.5 and 0 at 1.
            matrixValues[Matrix.MTRANS_Y] *= (1 - mFullscreenProgress);

            float scalex = matrixValues[Matrix.MSCALE_X];
            float skewx = matrixValues[Matrix.MTRANS_X];
            int mRoconfSideWidth = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
            // Horizontal blending applies only in portrait, to thumbnails that need correction,
            // and only when a positive side width is configured.
            if (!PcDisplayRotationListener.isPortrait()
                    || !thumbnailView.isNeedCorrectThumbnail(thumbnailView.isThumbnailRotated)
                    || mRoconfSideWidth <= 0) {
                mTmpMatrix.setValues(matrixValues);
                thumbnailView.thumbnailBitmapShader.setLocalMatrix(mTmpMatrix);
                return;
            }
            // Target scale that fits the screen x size minus both side widths, times the recents
            // scale, onto the bitmap width.
            float screenCalculateScale = (mScreenPoint.x - 2f * mRoconfSideWidth) * getRecentScale()
                    / thumbnailView.thumbnailData.thumbnail.getWidth();
            // Going to recents, or being in overview, pins the fraction at 0 so the thumbnail
            // shows its uncorrected layout. The stored fraction stays 0 until the setter is called
            // again.
            if (PcLauncherAnimUtils.getGestureEndTarget() == GestureEndTarget.RECENTS
                    || PcRecentsAnimUtils.isOverviewState()) {
                mQuickSwitchAnimFraction = 0f;
            }
            float resultScaleX = scalex - screenCalculateScale;
            float startTranslateX = skewx + mRoconfSideWidth * mQuickSwitchAnimFraction * getRecentScale();
            // Linear blend from the layout scale toward the target. Example: scale 0.5, target
            // 0.45 and fraction 0.4 give 0.5 - 0.05 * 0.4 = 0.48. The x translation grows by side
            // width * fraction * recents scale.
            matrixValues[Matrix.MSCALE_X] = scalex - resultScaleX * mQuickSwitchAnimFraction;
            matrixValues[Matrix.MTRANS_X] = startTranslateX;
            mTmpMatrix.setValues(matrixValues);
            thumbnailView.thumbnailBitmapShader.setLocalMatrix(mTmpMatrix);
        }
    }

    /**
     * Draws the lock placeholder at the slot's split offset: a rounded rect in the lock background
     * color, with the empty icon and message centered within the slot size.
     */
    private void drawAppLock(Canvas canvas, ThumbnailView thumbnailView, int width, int height) {
        PointF translatePointF = thumbnailView.calculateTranslatePointF();
        canvas.translate(translatePointF.x, translatePointF.y);
        mBackgroundPaint.setColor(getResources().getColor(R.color.pc_contents_preview_lock_view_bg_color));
        drawRoundRect(canvas, thumbnailView, mBackgroundPaint, width, height);
        drawAppLockIcon(canvas, width, height);
        canvas.translate(-translatePointF.x, -translatePointF.y);
    }

    /**
     * In split mode the shape is clipped to the slot size, and its rect is passed to
     * MultiWindow.setOverrideRect with orientation, side and radius before drawing. Save and
     * restore keep the clip local.
     */
    private void drawRoundRect(Canvas canvas, ThumbnailView thumbnailView, Paint thumbnailBackgroundPaint, int width,
            int height) {
        if (isMultiWindow()) {
            canvas.save();
            mTmpRect.set(0, 0, width, height);
            canvas.clipRect(mTmpRect);
            MultiWindow.setOverrideRect(!isOriLandscape(), thumbnailView.isPrimary(), mTmpRect, mG2Radius);
            GraphicUtil.drawG2Round(canvas, thumbnailBackgroundPaint, mTmpRect, mG2Radius);
            canvas.restore();
        } else {
            GraphicUtil.drawG2Round(canvas, thumbnailBackgroundPaint, width, height, mG2Radius);
        }
    }

    /**
     * For a single window this first paints an outer rounded background over the whole card, set
     * up by MagicWindowUtils for the windowing mode. The thumbnail is then drawn at the slot
     * offset, clipped to its scaled content height when that height is known.
     */
    private void drawFullOrMultiWindow(Canvas canvas, ThumbnailView thumbnailView, int width, int height) {
        PointF translatePointF = thumbnailView.calculateTranslatePointF();
        if (!isMultiWindow()) {
            MagicWindowUtils.setMWRecentBgPaintInner(getContext(), thumbnailView.thumbnailData.windowingMode, thumbnailView.thumbnailBackgroundPaint, 1.0F, true);
            int outerRoundRectWidth = getMeasuredWidth();
            int outerRoundRectHeight = getDisplayHeight();
            // Without rotation support for magic windows, the outer rect is inset by 1 pixel on
            // every side.
            RectF rectF = MagicWindowUtils.isSupportMagicWindowOfRotation()
                    ? new RectF(0f, 0f, outerRoundRectWidth, outerRoundRectHeight)
                    : new RectF(1f, 1f, outerRoundRectWidth - 1, outerRoundRectHeight - 1);
            GraphicUtil.drawG2Round(canvas, thumbnailView.thumbnailBackgroundPaint, rectF, mG2Radius
                    * 1.04f);
        }
        // thumbnailClipBottom is -1 until a matrix is built, and 0 or more afterwards; a positive
        // value clips the thumbnail to the scaled visible bitmap height.
        if (thumbnailView.thumbnailClipBottom > 0f) {
            canvas.save();
            canvas.translate(translatePointF.x, translatePointF.y);
            int insetTop = thumbnailView.thumbnailData.bounds != null ? thumbnailView.thumbnailData.bounds.top : 0;
            // For a single window whose bounds are missing or start at top 0, the clip grows with
            // progress. Example: clip 500, offset 30 and progress 0.5 give 515.
            float clipBottom = thumbnailView.thumbnailClipBottom
                    + (mIsFullFreeformWindowMode && insetTop == 0 ? getOffset() * mFullscreenProgress : 0);
            mG2RectF.set(0, 0, thumbnailView.getTaskDisplayWidth(), clipBottom);
            canvas.clipRect(mG2RectF);
            drawRoundRect(canvas, thumbnailView, thumbnailView.thumbnailPaint, width, height);
            canvas.translate(-translatePointF.x, -translatePointF.y);
            canvas.restore();
        } else {
            canvas.translate(translatePointF.x, translatePointF.y);
            drawRoundRect(canvas, thumbnailView, thumbnailView.thumbnailPaint, width, height);
            canvas.translate(-translatePointF.x, -translatePointF.y);
        }
    }

    /**
     * Picks one drawing path per slot, in a fixed order: placeholder, app lock, freeform, then
     * full or split. renewMatrix runs only once a shader is known to exist, and before the lock
     * check.
     */
    private void drawThumbnailView(Canvas canvas, ThumbnailView thumbnailView) {
        PointF drawSize = thumbnailView.calculateDrawThumbSize();
        // The slot size is rounded to whole pixels for every path.
        int width = Math.round(drawSize.x);
        int height = Math.round(drawSize.y);
        if (isDrawBackgroundOnly(thumbnailView)) {
            drawBackgroundOnly(canvas, thumbnailView, width, height);
            return;
        }
        renewMatrix(thumbnailView);
        if (AppLockedManager.getAppLockedState(thumbnailView.thumbnailTask)) {
            drawAppLock(canvas, thumbnailView, width, height);
            return;
        }
        if (thumbnailView.isPcFreeForm()) {
            drawFreeForm(canvas, getMeasuredWidth(), getDisplayHeight(), thumbnailView);
            return;
        }
        drawFullOrMultiWindow(canvas, thumbnailView, width, height);
    }

    /**
     * Paints the blur background across the card, then the thumbnail in a centered column as wide
     * as the scaled bitmap and as tall as the display height at progress 0. Example: width 1000, a
     * bitmap 600 wide and scale 1.2 give 720, so the column runs from 140 to 860.
     */
    private void drawFreeForm(Canvas canvas, int width, int height, ThumbnailView thumbnailView) {
        drawTransparentBackground(thumbnailView.thumbnailBackgroundPaint);
        float outerFreeformRadius = mG2Radius;
        GraphicUtil.drawG2Round(canvas, thumbnailView.thumbnailBackgroundPaint, width, height, outerFreeformRadius);
        canvas.save();

        float imageHeight = thumbnailView.thumbnailData.thumbnail.getHeight();
        float imageWidth = thumbnailView.thumbnailData.thumbnail.getWidth();
        float scale = thumbnailView.getThumbnailScaleX(false, imageWidth, imageHeight);
        float scaleWidth = imageWidth * scale;
        float offset = (width - scaleWidth) / 2f;
        int maxHeight = getDisplayHeightByProgress(0);
        mG2RectF.set(offset, 0, getMeasuredWidth() - offset, maxHeight);
        canvas.clipRect(mG2RectF);
        float innerFreeformRadius = mG2Radius;
        GraphicUtil.drawG2Round(canvas, thumbnailView.thumbnailPaint, mG2RectF, innerFreeformRadius);
        canvas.restore();
    }

    /**
     * On foldables away from the first screen, the divider's direction follows the primary
     * thumbnail's rotation; otherwise it follows the view orientation.
     */
    private void drawDivider(Canvas canvas) {
        if (mIsMultiTaskMagicWindow) {
            return;
        }
        if (PcFoldDeviceManager.isFoldable() && !isTahitiFirstScreen()) {
            drawDivider(canvas, mPcPrimaryThumb, mPcSecondThumb, !mPcPrimaryThumb.isThumbnailRotated);
        } else {
            drawDivider(canvas, mPcPrimaryThumb, mPcSecondThumb, isOriLandscape());
        }
    }

    /**
     * Needs a task and a shader in both slots. The handle is centered in the gap between the two
     * panes. Landscape example: task width 1000 and panes of 490 and 490 leave a gap of 20, so a
     * handle 8 wide starts at 490 + (20 - 8) / 2 = 496 and is centered vertically.
     */
    private void drawDivider(Canvas canvas, ThumbnailView primaryThumbnailView, ThumbnailView secondThumbnailView,
            boolean isDisplayLandscape) {
        if (primaryThumbnailView == null || primaryThumbnailView.thumbnailTask == null
                || primaryThumbnailView.thumbnailBitmapShader == null) {
            Logger.warn("PcTaskThumbnailView ", "drawDivider, primaryThumb thumbnailView is invalid!");
            return;
        }
        if (secondThumbnailView == null || secondThumbnailView.thumbnailTask == null
                || secondThumbnailView.thumbnailBitmapShader == null) {
            Logger.warn("PcTaskThumbnailView ", "drawDivider, secondThumb thumbnailView is invalid!");
            return;
        }

        float dividerRatio = getDividerScale(primaryThumbnailView);
        // Landscape swaps the handle dimensions, and both are then scaled by getDividerScale.
        float rectWidth = isDisplayLandscape ? mDividerDragHeight : mDividerDragWidth;
        float rectHeight = isDisplayLandscape ? mDividerDragWidth : mDividerDragHeight;
        rectWidth = rectWidth * dividerRatio;
        rectHeight = rectHeight * dividerRatio;

        float taskDisplayWidth = mPcPrimaryThumb.getTaskDisplayWidth();
        int taskDisplayHeight = mPcPrimaryThumb.getTaskDisplayHeight();
        // The primary extent uses calculateDrawBoundsSize, which measures a primary pane up to its
        // right edge; the second pane uses its thumbnail size.
        PointF primaryThumbDrawPoint = primaryThumbnailView.calculateDrawBoundsSize();
        PointF secondThumbDrawPoint = secondThumbnailView.calculateDrawThumbSize();
        float denominatorW = isDisplayLandscape ? taskDisplayWidth - primaryThumbDrawPoint.x - secondThumbDrawPoint.x
                : taskDisplayWidth;
        float denominatorH = isDisplayLandscape ? taskDisplayHeight : taskDisplayHeight - primaryThumbDrawPoint.y - secondThumbDrawPoint.y;
        float left = isDisplayLandscape ? primaryThumbDrawPoint.x + (denominatorW - rectWidth) / 2f : (denominatorW - rectWidth) / 2f;
        float top = isDisplayLandscape ? (denominatorH - rectHeight) / 2f : (denominatorH - rectHeight) / 2f + primaryThumbDrawPoint.y;
        // The corner radius equals the handle's width in landscape and its height otherwise.
        float rx = isDisplayLandscape ? rectWidth : rectHeight;

        canvas.translate(left, top);
        mPaint.setColor(mDividerColor);
        canvas.drawRoundRect(0f, 0f, rectWidth, rectHeight, rx, rx, mPaint);
        canvas.translate(-left, -top);
    }

    /**
     * Without a display-mode change the divider uses the recents scale. Away from the first screen
     * it uses the recents scale times 0.52181816, divided by the region scale. On the first screen
     * the checks below decide.
     */
    private float getDividerScale(ThumbnailView thumbnailView) {
        float navBarHeightScale = getRecentScale();
        if (thumbnailView == null || !mIsScreenDisplayModeChanged) {
            return navBarHeightScale;
        }
        float orientationScale = thumbnailView.thumbnailData == null ? 1f : thumbnailView.thumbnailData.scale;
        Point taskPoint = getTaskScreenPoint();
        if (!isTahitiFirstScreen()) {
            return navBarHeightScale / (mTaskDrawRegionScale / 0.52181816f);
        }
        // Keep the recent scale when a side of the task screen matches a side of the real screen
        boolean primaryThumbNeedScale = taskPoint.x == mScreenPoint.x || taskPoint.x == mScreenPoint.y;
        boolean secondThumbNeedScale = taskPoint.y == mScreenPoint.x || taskPoint.y == mScreenPoint.y;
        if (primaryThumbNeedScale || secondThumbNeedScale) {
            return navBarHeightScale;
        } else {
            // Otherwise the scale is the data scale times the slot's thumbnail scale, divided by
            // the region scale.
            return (orientationScale * thumbnailView.thumbnailScale) / mTaskDrawRegionScale;
        }
    }

    /**
     * Stores and returns the region scale. It is 1 without a display-mode change, and also 1 for
     * any display mode other than main or full.
     */
    private float calculateScreenModeChangeScale() {
        if (!mIsScreenDisplayModeChanged) {
            mTaskDrawRegionScale = 1f;
            return 1f;
        }
        int screenOrientation = PcDisplayRotationListener.getCurrentOrientation();
        Point taskPoint = getFoldTaskScreenPoint();
        int orientation = getTahitiTaskScreenOrientation();
        float regionScale = 1f;
        switch (PcFoldDeviceManager.getCurrentDisPlayMode()) {
            case MODE_MAIN:
                regionScale = calcScaleInMainScreen(screenOrientation, taskPoint, orientation);
                break;
            case MODE_FULL:
                regionScale = calcScaleInFullScreen(screenOrientation, taskPoint, orientation);
                break;
            default:
                break;
        }
        mTaskDrawRegionScale = regionScale;
        return regionScale;
    }

    /**
     * Ratio of a real screen side to a task side. For a portrait task it is screen x over task x,
     * e.g. 2200 / 1100 = 2, or screen y over task x when the current screen orientation differs.
     * Landscape tasks divide screen y, or screen x when orientations differ, by task y.
     */
    private float calcScaleInMainScreen(int screenOrientation, Point taskPoint, int orientation) {
        float regionScale;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            regionScale = (float) mScreenPoint.x / taskPoint.x;
            if (orientation != screenOrientation) {
                regionScale = (float) mScreenPoint.y / taskPoint.x;
            }
        } else {
            regionScale = (float) mScreenPoint.y / taskPoint.y;
            if (orientation != screenOrientation) {
                regionScale = (float) mScreenPoint.x / taskPoint.y;
            }
        }
        return regionScale;
    }

    /**
     * Like the main-screen case, but the status bar height is removed from both sides when the two
     * sides differ. Example: screen y 2480, task x 1240 and status bar 80 give 2400 / 1160, about
     * 2.07.
     */
    private float calcScaleInFullScreen(int screenOrientation, Point taskPoint, int orientation) {
        float regionScale;
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            regionScale = (float) mScreenPoint.x / taskPoint.x;
            if (orientation != screenOrientation) {
                regionScale = (float) mScreenPoint.y / taskPoint.x;
                if (mScreenPoint.y != taskPoint.x) {
                    float cutoutHeight = BaseActivity.getStatusBarHeight();
                    regionScale = (mScreenPoint.y - cutoutHeight) / (taskPoint.x - cutoutHeight);
                }
            }
        } else {
            regionScale = (float) mScreenPoint.y / taskPoint.y;
            if (mScreenPoint.y != taskPoint.y) {
                float cutoutHeight = BaseActivity.getStatusBarHeight();
                regionScale = (mScreenPoint.y - cutoutHeight) / (taskPoint.y - cutoutHeight);
            }
            // When the orientation differs, this ratio replaces the status-bar-adjusted one.
            if (orientation != screenOrientation) {
                regionScale = (float) mScreenPoint.x / taskPoint.y;
            }
        }
        return regionScale;
    }

    /**
     * Only split tasks on foldables use the task's own screen size; every other case uses the real
     * screen size.
     */
    private Point getFoldTaskScreenPoint() {
        if (!mIsFullFreeformWindowMode && PcFoldDeviceManager.isFoldable()) {
            return getTaskScreenPoint();
        }
        return mScreenPoint;
    }

    /**
     * Orders the task screen sides by the current rotation, long side first in landscape:
     * 1080x2400 becomes 2400x1080.
     */
    private Point getTaskShowScreenSize() {
        Point screenSize = getTaskScreenPoint();

        int shortSide = DataProcessUtil.getMinValue(screenSize.x, screenSize.y);
        int longSide = DataProcessUtil.getMaxValue(screenSize.x, screenSize.y);

        return (PcDisplayRotationListener.isLandscape() ? new Point(longSide, shortSide) : new Point(shortSide,
                longSide));
    }

    /**
     * In split mode, the right and bottom edges of the second slot's bounds are taken as the task
     * screen's width and height. A zero edge or missing bounds logs a warning and falls back to
     * the real screen size.
     */
    private Point getTaskScreenPoint() {
        if (mIsFullFreeformWindowMode) {
            return mScreenPoint;
        }
        Rect bounds = (mPcSecondThumb.thumbnailData == null || mPcSecondThumb.thumbnailData.bounds == null)
                ? new Rect()
                : mPcSecondThumb.thumbnailData.bounds;
        if (bounds.right == 0 || bounds.bottom == 0) {
            Logger.warn("PcTaskThumbnailView ", "getTaskScreenPoint,second thumb bounds is invalid!");
            return mScreenPoint;
        }
        return new Point(bounds.right, bounds.bottom);
    }

    /**
     * Compares aspect ratios in long-over-short form. Example: task 2200x2480 gives 1.127 and
     * screen 1080x2400 gives 2.222. The difference of 1.095 exceeds a notch of 100 over 2200,
     * about 0.045, so the mode counts as changed. Any zero side returns false.
     */
    private boolean isScreenDisplayModeChange() {
        if (mIsFullFreeformWindowMode || !PcFoldDeviceManager.isFoldable()) {
            return false;
        }
        Point taskPoint = getFoldTaskScreenPoint();
        if (taskPoint.x == 0 || mScreenPoint.x == 0 || taskPoint.y == 0 || mScreenPoint.y == 0) {
            Logger.warn("PcTaskThumbnailView ", "size not valid, task screen:" + taskPoint + " mScreen:"
                    + mScreenPoint);
            return false;
        }
        float taskAspect = DataProcessUtil.getMaxValue((float) taskPoint.x / taskPoint.y,
                (float) taskPoint.y / taskPoint.x);
        float screenAspect = DataProcessUtil.getMaxValue((float) mScreenPoint.x / mScreenPoint.y,
                (float) mScreenPoint.y / mScreenPoint.x);
        float cutoutHeightScale = (float) HwNotchUtils.getInstance(getContext()).getNotchHeight()
                / DataProcessUtil.getMinValue(taskPoint.x, taskPoint.y);
        return Float.compare(Math.abs(taskAspect - screenAspect), cutoutHeightScale) > 0;
    }

    private boolean isOriLandscape() {
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * False off foldables. After a display-mode change, isMainDisplayMode gives false and
     * isFullDisplayMode gives true. Otherwise the result is whether the current mode equals
     * MODE_MAIN.
     */
    private boolean isTahitiFirstScreen() {
        if (!PcFoldDeviceManager.isFoldable()) {
            return false;
        }
        if (mIsScreenDisplayModeChanged) {
            if (PcFoldDeviceManager.isMainDisplayMode()) {
                return false;
            }
            if (PcFoldDeviceManager.isFullDisplayMode()) {
                return true;
            }
        }
        return PcFoldDeviceManager.getCurrentDisPlayMode() == MODE_MAIN;
    }

    /**
     * Recents scale for the current view orientation, used to convert screen pixels into card
     * pixels.
     */
    private float getRecentScale() {
        return isOriLandscape() ? PcLayoutUtils.getLandScale() : PcLayoutUtils.getPortraitScale();
    }

    /**
     * The status bar height is removed only when the view is not landscape; getOffset converts it
     * into card pixels.
     */
    private float getOriginalOffset() {
        return isOriLandscape() ? 0f : (BaseActivity.getStatusBarHeight());
    }

    private float getOffset() {
        return (getOriginalOffset() * getRecentScale());
    }

    /**
     * Starts from the layout task height, but uses the measured height when the two differ by more
     * than 1 pixel after truncation. It then removes the offset times (1 - fraction). Example: 800
     * against 801.5 keeps 800; offset 30 gives 770 at fraction 0 and 800 at fraction 1.
     */
    private int getDisplayHeightByProgress(float fraction) {
        float finalHeight = PcLayoutUtils.getTaskHeight();
        float nodifyLandViewHeight = getMeasuredHeight();
        if ((int) Math.abs(finalHeight - nodifyLandViewHeight) > 1) {
            finalHeight = nodifyLandViewHeight;
        }
        return Math.round(finalHeight - getOffset() * (1 - fraction));
    }

    /**
     * reset view transforms
     *
     */
    public void resetViewTransforms() {
        // Restores scale, alpha, vertical translation, x rotation and pivot. Horizontal
        // translation and the other rotations are left as they are.
        setScaleY(1f);
        setScaleX(1f);
        setAlpha(1f);
        setTranslationY(0f);
        setRotationX(0f);
        resetPivot();
    }

    /**
     * Reapplies the dim filter to both slots and redraws.
     */
    private void updateThumbnailPaintFilter() {
        updateThumbnailPaintFilter(mPcPrimaryThumb);
        updateThumbnailPaintFilter(mPcSecondThumb);
        invalidate();
    }

    /**
     * get the height of thumbnail display
     *
     * @return int
     */
    public int getDisplayHeight() {
        return getDisplayHeightByProgress(mFullscreenProgress);
    }

    /**
     * With a shader, both paints get the cached lighting filter, which multiplies each color
     * channel by overlayAlpha / 255, so 128 about halves it. Without a shader, the thumbnail
     * paint's filter is cleared and the paint becomes an opaque gray at that level.
     */
    private void updateThumbnailPaintFilter(ThumbnailView thumbnailView) {
        int overlayAlpha = (int) (mDimAlpha * 255);
        ColorFilter colorFilter = null;
        // Initialize the paint with the full white color
        if (thumbnailView.thumbnailBitmapShader != null) {
            // Ensure we reapply the color filter
            colorFilter = getLightingColorFilter(overlayAlpha);
            thumbnailView.thumbnailPaint.setColorFilter(colorFilter);
            thumbnailView.thumbnailBackgroundPaint.setColorFilter(colorFilter);
        } else {
            thumbnailView.thumbnailPaint.setColorFilter(colorFilter);
            thumbnailView.thumbnailPaint.setColor(Color.argb(0xFF, overlayAlpha, overlayAlpha, overlayAlpha));
        }
    }

    /**
     * Without a display-mode change this is the current screen orientation. Otherwise the task
     * screen's shape decides, and a square counts as landscape.
     */
    private int getTahitiTaskScreenOrientation() {
        int currentOrientation = PcDisplayRotationListener.getCurrentOrientation();
        if (!mIsScreenDisplayModeChanged) {
            return currentOrientation;
        }
        Point taskPoint = getFoldTaskScreenPoint();
        return taskPoint.x < taskPoint.y ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * A new size changes every derived display size, so the screen size is reread and the slot
     * matrices rebuilt. In split mode this follows the same order as setMultiThumbnail.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mScreenPoint = PcLayoutUtil.getScreenRealSize(getContext());
        if (!mIsFullFreeformWindowMode) {
            mIsScreenDisplayModeChanged = isScreenDisplayModeChange();
            mPcPrimaryThumb.updateThumbnailMatrix();
            mPcSecondThumb.updateThumbnailMatrix();
            calculateScreenModeChangeScale();
        } else {
            mPcPrimaryThumb.updateThumbnailMatrix();
        }
        invalidate();
    }

    /**
     * Clamps to 0..255 so the value is a valid cache index: 300 becomes 255 and -5 becomes 0. The
     * filter for that level is then built once.
     */
    private static LightingColorFilter getLightingColorFilter(int overlayAlpha) {
        if (overlayAlpha < 0) {
            overlayAlpha = 0;
        } else if (overlayAlpha > 255) {
            overlayAlpha = 255;
        }
        if (DIM_FILTER_CACHES[overlayAlpha] == null) {
            DIM_FILTER_CACHES[overlayAlpha] = new LightingColorFilter(Color.argb(0xFF, overlayAlpha, overlayAlpha,
                    overlayAlpha), 0);
        }
        return DIM_FILTER_CACHES[overlayAlpha];
    }

    /**
     * True only when the launcher exists and is in the overview state.
     */
    private boolean isOverviewState() {
        return PcHomeLauncher.getLauncher() != null && PcHomeLauncher.getLauncher().isInState(
                PcLauncherState.OVERVIEW);
    }

    /**
     * The parent decides split mode; any parent other than PcTaskView means single window.
     */
    private boolean isMultiWindow() {
        if (!(getParent() instanceof PcTaskView) || !(getParent() instanceof PcTaskView)) {
            return false;
        }
        return ((PcTaskView) getParent()).isMultiWindows();
    }

    private int getOrientation() {
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Per-slot state for one task: its data, the shader built from its bitmap, the matrix mapping
     * the bitmap into the card, whether it is drawn rotated by 90 degrees, its scale and its clip
     * height.
     */
    private class ThumbnailView {
        Task thumbnailTask;

        ThumbnailData thumbnailData;

        BitmapShader thumbnailBitmapShader;

        final Paint thumbnailPaint = new Paint();

        final Matrix thumbnailMatrix = new Matrix();

        final Paint thumbnailBackgroundPaint = new Paint();

        boolean isThumbnailRotated;

        /**
         * Last horizontal scale from updateThumbnailMatrix or getMultiThumbnailScaleX;
         * getDividerScale reads it.
         */
        float thumbnailScale = 1.0f;

        /**
         * -1 until updateThumbnailMatrix computes a height; drawFullOrMultiWindow clips only when
         * the value is positive.
         */
        float thumbnailClipBottom = -1f;

        private ThumbnailView() {
            thumbnailPaint.setAntiAlias(true);
            thumbnailPaint.setFilterBitmap(true);
            thumbnailBackgroundPaint.setColor(Color.WHITE);
            thumbnailPaint.setShader(null);
        }

        /**
         * Builds a fresh CLAMP-tiled shader for a usable bitmap, and clears the shader for a null,
         * missing or recycled bitmap. The matrix is not updated here, so updateThumbnailMatrix
         * must follow before the shader is positioned.
         */
        public ThumbnailView setThumbnailData(ThumbnailData thumbnailData) {
            this.thumbnailData = thumbnailData;
            Bitmap thumbnailBitmap = null;
            if (thumbnailData != null && thumbnailData.thumbnail != null && !thumbnailData.thumbnail.isRecycled()) {
                thumbnailBitmap = thumbnailData.thumbnail;
            }
            if (thumbnailBitmap != null) {
                thumbnailBitmap.prepareToDraw();
                thumbnailBitmapShader = new BitmapShader(thumbnailBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                thumbnailPaint.setShader(thumbnailBitmapShader);
            } else {
                thumbnailBitmapShader = null;
                thumbnailPaint.setShader(null);
            }
            return this;
        }

        /**
         * Returns this slot so the call can be chained with setThumbnailData.
         */
        public ThumbnailView setTask(Task task) {
            this.thumbnailTask = task;
            return this;
        }

        /**
         * Returns the measured width, except in split mode after a display-mode change. There, the
         * task screen width is scaled by the recents scale that matches the task orientation
         * combined with rotation. Example: task width 1100 and scale 0.5 give 550; rotated slots
         * use the task height instead.
         */
        public int getTaskDisplayWidth() {
            int lastWidth = getMeasuredWidth();
            if (!mIsScreenDisplayModeChanged || mIsFullFreeformWindowMode) {
                return lastWidth;
            }
            Point taskPoint = getFoldTaskScreenPoint();
            float destScale = 1;
            if (getTahitiTaskScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                destScale = isThumbnailRotated ? PcLayoutUtils.getLandScale() : PcLayoutUtils.getPortraitScale();
            } else {
                destScale = isThumbnailRotated ? PcLayoutUtils.getPortraitScale() : PcLayoutUtils.getLandScale();
            }
            int scaleWidth = Math.round(taskPoint.x * destScale);
            return isThumbnailRotated ? Math.round(taskPoint.y * destScale) : scaleWidth;
        }

        private int getTaskDisplayHeightByProgress(float fraction) {
            return Math.round(getTaskDisplayFloatHeightByProgress(fraction));
        }

        /**
         * Follows the same rule as getDisplayHeightByProgress. After a display-mode change in
         * split mode, though, the base is the task screen height, or its width when rotated, times
         * the matching scale.
         */
        private float getTaskDisplayFloatHeightByProgress(float fraction) {
            float finalHeight = PcLayoutUtils.getTaskHeight();
            float nodifyLandViewHeight = getMeasuredHeight();
            // A measured height under half the screen height is only logged, not corrected.
            if (mScreenPoint != null && Float.compare(nodifyLandViewHeight, (float) mScreenPoint.y / 2) < 0) {
                Logger.warn("PcTaskThumbnailView "
                        + " measureHeight maybe exception:" + nodifyLandViewHeight + " mScreenPoint:" + mScreenPoint);
            }
            if (mIsScreenDisplayModeChanged && !mIsFullFreeformWindowMode) {
                Point taskPoint = getFoldTaskScreenPoint();
                float destScale = 1;
                if (getTahitiTaskScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    destScale = isThumbnailRotated ? PcLayoutUtils.getLandScale() : PcLayoutUtils.getPortraitScale();
                } else {
                    destScale = isThumbnailRotated ? PcLayoutUtils.getPortraitScale() : PcLayoutUtils.getLandScale();
                }
                float singleLongSide = taskPoint.y * destScale;
                nodifyLandViewHeight = isThumbnailRotated ? taskPoint.x * destScale : singleLongSide;
            }
            return ((int) Math.abs(finalHeight - nodifyLandViewHeight) > 1 ? nodifyLandViewHeight : finalHeight)
                    - getOffset() * (1 - fraction);
        }

        /**
         * Requires a valid task key; only the mode 100 value counts as primary.
         */
        private boolean isPrimary() {
            if (!TaskUtils.isValidTaskKey(thumbnailTask)) {
                return false;
            }
            return thumbnailTask.key.windowingMode == WINDOWING_MODE_MAIN_SUB_PARALLEL_LEFT;
        }

        public int getTaskDisplayHeight() {
            return getTaskDisplayHeightByProgress(mFullscreenProgress);
        }

        public PointF calculateDrawThumbSize() {
            return calculateDrawSize(true);
        }

        /**
         * Maps the pane's bounds from task-screen pixels into card pixels. Unrotated example: card
         * 1000x600, task screen 2000x1200, zero status offset and bounds 990 wide by 1200 high
         * give 1000 * 990 / 2000 = 495 by 600 * 1200 / 1200 = 600. Without bounds, or outside
         * split mode, the whole card size is returned.
         */
        private PointF calculateDrawSize(boolean isShowThumb) {
            float taskWidth = getTaskDisplayWidth();
            float taskHeight = getTaskDisplayHeight();
            if (!isValidBounds() || !isMultiWindow()) {
                return new PointF(taskWidth, taskHeight);
            }
            float insecLen = PcTaskThumbnailView.this.getOriginalOffset();
            Point taskPoint = getTaskScreenSizeWithRotate();
            float destLongSide = isThumbnailRotated ? taskPoint.y : taskPoint.x;
            float destShortSide = isThumbnailRotated ? taskPoint.x : taskPoint.y - insecLen;
            Rect bounds = thumbnailData.bounds;
            // destShortSide above already subtracted the original offset. Here the strip is kept
            // for the pane's own height only when the pane is unrotated, starts at top 0 and fails
            // isSecondaryOfTopAndBottom.
            insecLen = isThumbnailRotated || PcLayoutUtils.isSecondaryOfTopAndBottom(bounds, isMultiWindow())
                    || bounds.top != 0 ? 0 : insecLen;
            // Width and height are swapped here and swapped back on return, so the ratios work in
            // task-screen axes.
            if (isThumbnailRotated) {
                float temp = taskWidth;
                taskWidth = taskHeight;
                taskHeight = temp;
            }
            // When measuring bounds (isShowThumb false) for a primary pane, the width runs from
            // the screen's left edge to bounds.right. In the unrotated case the inner ternary
            // binds before the addition, so the height stays bounds.height() minus the strip.
            float destWidth = (isShowThumb || !isPrimary()) ? bounds.width() : bounds.right;
            float destHeight = (isShowThumb || !isPrimary()) ? (bounds.height() - insecLen) : (isThumbnailRotated ? bounds.bottom : 0 + bounds.height() - insecLen);
            float drawWidth = taskWidth * destWidth / destLongSide;
            float drawHeight = taskHeight * destHeight / destShortSide;
            return isThumbnailRotated ? new PointF(drawHeight, drawWidth) : new PointF(drawWidth, drawHeight);
        }

        /**
         * Offset of this pane inside the card; it is zero for single windows or when bounds are
         * missing.
         */
        public PointF calculateTranslatePointF() {
            if (!isValidBounds() || !isMultiWindow()) {
                return new PointF(0, 0);
            }
            Point taskPoint = getTaskScreenSizeWithRotate();
            if (PcFoldDeviceManager.isFoldable() && !isTahitiFirstScreen()) {
                return calculateTahitiTranslate(taskPoint);
            }
            return calculateNormalTranslate(taskPoint);
        }

        public PointF calculateDrawBoundsSize() {
            return isPrimary() ? calculateDrawSize(false) : calculateDrawThumbSize();
        }

        /**
         * In landscape, the pane's left edge (its top edge when rotated) is scaled into card
         * pixels, e.g. 1000 * 1010 / 2000 = 505. In portrait, a pane passing
         * isSecondaryOfTopAndBottom gets its top edge minus the status strip, scaled against the
         * task height minus the strip. Other unrotated panes get 0, because their inset equals
         * their top edge.
         */
        private PointF calculateNormalTranslate(Point taskPoint) {
            float taskWidth = getTaskDisplayWidth();
            float taskHeight = getTaskDisplayHeight();
            Rect bounds = thumbnailData.bounds;
            float translateX = 0;
            float translateY = 0;
            int orientation = getOrientation();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                translateX = isThumbnailRotated
                        ? taskWidth * ((float) bounds.top / taskPoint.x)
                        : taskWidth * ((float) bounds.left / taskPoint.x);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                float insetLen = PcLayoutUtils.isSecondaryOfTopAndBottom(bounds, isMultiWindow())
                        ? PcTaskThumbnailView.this.getOriginalOffset()
                        : bounds.top;
                translateY = isThumbnailRotated
                        ? taskHeight * ((float) bounds.left / taskPoint.y)
                        : taskHeight * ((bounds.top - insetLen) / (taskPoint.y - insetLen));
            }
            return new PointF(translateX, translateY);
        }

        /**
         * Used on foldables away from the first screen. Unrotated panes use their left and top
         * edges; rotated panes take edges measured from the far side, depending on orientation.
         * Both values are then scaled into card pixels. The status strip is removed from the
         * height only when isSecondaryOfTopAndBottom holds.
         */
        private PointF calculateTahitiTranslate(Point taskPoint) {
            float taskWidth = getTaskDisplayWidth();
            float taskHeight = getTaskDisplayHeight();
            Rect bounds = thumbnailData.bounds;
            float insetLen = PcLayoutUtils.isSecondaryOfTopAndBottom(bounds, isMultiWindow())
                    ? PcTaskThumbnailView.this.getOriginalOffset()
                    : 0;
            float translateX = isThumbnailRotated
                    ? PcTaskThumbnailView.this.isOriLandscape() ? 0 : taskPoint.x - bounds.bottom
                    : bounds.left;
            float translateY = isThumbnailRotated
                    ? PcTaskThumbnailView.this.isOriLandscape() ? taskPoint.y - bounds.right : bounds.left
                    : bounds.top - insetLen;
            translateX = taskWidth * translateX / (float) (taskPoint.x);
            translateY = taskHeight * translateY / (taskPoint.y - insetLen);
            return new PointF(translateX, translateY);
        }

        /**
         * After a display-mode change, full and main are swapped; any other mode is logged and
         * returned unchanged.
         */
        private int getTaskDisplayMode() {
            int displayMode = PcFoldDeviceManager.getCurrentDisPlayMode();
            if (!mIsScreenDisplayModeChanged) {
                return displayMode;
            }
            if (displayMode == MODE_FULL) {
                displayMode = MODE_MAIN;
            } else if (displayMode == MODE_MAIN) {
                displayMode = MODE_FULL;
            } else {
                Logger.warn("PcTaskThumbnailView ", "getTaskDisplayMode, mode is wrong!");
            }
            return displayMode;
        }

        /**
         * Swaps the sides for rotated panes, but only after a display-mode change.
         */
        private Point getTaskScreenSizeWithRotate() {
            Point taskPoint = getTaskScreenSize();
            if (mIsScreenDisplayModeChanged && isThumbnailRotated) {
                taskPoint = new Point(taskPoint.y, taskPoint.x);
            }
            return taskPoint;
        }

        private Point getTaskScreenSize() {
            return mIsScreenDisplayModeChanged ? getFoldTaskScreenPoint() : getTaskShowScreenSize();
        }

        /**
         * Full-screen data gets zero insets. Anything else gets a top inset of the bitmap height
         * times 0.04612756 (1000 gives 46), or 36 dp when there is no bitmap of positive height.
         * The result is written back to the data, where getThumbnailScaleX and the outer getInsets
         * read it.
         */
        private Rect getInsets() {
            Rect insets = new Rect();
            if (thumbnailData.windowingMode == WINDOWING_MODE_FULLSCREEN) {
                insets.set(0, 0, 0, 0);
            } else {
                float multiBarScale =
                        thumbnailData.thumbnail != null && (thumbnailData.thumbnail.getHeight() > 0)
                        ? thumbnailData.thumbnail.getHeight() * 0.04612756f
                        : PcLayoutUtil.dpToPx(getContext(), 36.0f);
                int multiBarHeight = Math.round(multiBarScale);
                insets.set(0, multiBarHeight, 0, 0);
            }
            thumbnailData.insets = insets;
            return insets;
        }

        /**
         * Builds this slot's bitmap-to-card matrix, scale and clip height, then passes unrotated
         * results to the overlay. Without a usable bitmap it only reports the data to the overlay
         * and marks the slot unrotated.
         */
        public void updateThumbnailMatrix() {
            thumbnailClipBottom = -1f;
            boolean rotate = false;
            if (thumbnailBitmapShader == null || thumbnailData == null || thumbnailData.thumbnail == null
                    || thumbnailData.thumbnail.isRecycled()) {
                if (rotate) {
                    PcTaskThumbnailView.this.mOverlay.reset();
                } else {
                    PcTaskThumbnailView.this.mOverlay.setTaskInfo(thumbnailTask, thumbnailData, thumbnailMatrix);
                }
                isThumbnailRotated = rotate;
                return;
            }
            float scale = thumbnailData.scale;
            Rect insets = getInsets();
            // The visible bitmap size excludes the insets, scaled by the data scale.
            float thumbWidth =
                    thumbnailData.thumbnail.getWidth() - (insets.left + insets.right) * scale;
            float thumbHeight = thumbnailData.thumbnail.getHeight() - insets.top * scale;

            float taskWidth = getTaskDisplayWidth();
            // current screen orientation; -1 falls back to the resource configuration below
            int screenOrientation = PcDisplayRotationListener.getCurrentOrientation();

            float scaleX;
            float scaleY;
            // A zero task display width gives zero scale instead of dividing by it.
            if (taskWidth == 0) {
                scaleY = scaleX = 0;
            } else if (isMultiWindow()) {
                rotate = isMultiTaskNeedRotate();
                // The rotation is stored before the scale is computed, because
                // calculateDrawThumbSize reads isThumbnailRotated.
                isThumbnailRotated = rotate;
                scaleX = getMultiThumbnailScaleX(rotate, insets);
                Rect bounds = thumbnailData.bounds;
                // In split mode the visible size comes from the pane bounds minus the insets.
                if (bounds != null) {
                    thumbWidth = (bounds.right - bounds.left) - (insets.left + insets.right) * scale;
                    thumbHeight = (bounds.bottom - bounds.top) - insets.top * scale;
                }
                scaleY = scaleX;
            } else {
                if (screenOrientation == -1) {
                    screenOrientation = getContext().getResources().getConfiguration().orientation;
                }
                // Pads judge the task's orientation from the bitmap's shape; other devices use the
                // orientation stored with the data.
                int scaleOrientation =
                        PcUtilities.isPad() ? (thumbnailData.thumbnail.getWidth() > thumbnailData.thumbnail.getHeight()
                                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT) : thumbnailData.orientation;

                // compare device orientation with task orientation
                if (screenOrientation != scaleOrientation && thumbnailData.windowingMode == WINDOWING_MODE_FULLSCREEN) {
                    rotate = true;
                }
                // On non-fold devices with magic windows enabled, a magic-window thumbnail rotates
                // exactly when the screen is portrait, overriding the check above.
                if (MagicWindowUtils.IS_MAGIC_WINDOW_ENABLE && !MagicWindowUtils.IS_FOLD_SCREEN_DEVICE && thumbnailData.windowingMode == WINDOWING_MODE_MAGIC_WINDOWS) {
                    rotate = screenOrientation == Configuration.ORIENTATION_PORTRAIT;
                    Logger.info("PcTaskThumbnailView ", "HW_WINDOWING_MODE_MAGIC_WINDOWS thumbnailData's rotate is " + rotate);
                }
                scaleX = getThumbnailScaleX(rotate, thumbWidth, thumbHeight);
                // A corrected thumbnail fills the target height exactly on the vertical axis, so
                // the x and y scales can differ. For example, height 770 over a visible height of
                // 1400 (its width when rotated) gives 0.55.
                if (isNeedCorrectThumbnail(rotate)) {
                    float originalWidth = rotate ? thumbWidth : thumbHeight;
                    float targetHeight = isOverviewState() ? getTaskDisplayHeight() : getTaskDisplayHeightByProgress(0f);
                    scaleY = targetHeight / originalWidth;
                } else {
                    scaleY = scaleX;
                }
            }

            thumbnailScale = scaleX;
            processThumbnailMatrixByRotate(rotate, insets, thumbWidth, scaleX, scaleY);
            thumbnailBitmapShader.setLocalMatrix(thumbnailMatrix);

            // The clip height is the scaled visible extent along the card's vertical axis, which
            // is the bitmap width when rotated; negative values become 0.
            float clipBottomY = scaleY * (rotate ? thumbWidth : thumbHeight);
            thumbnailClipBottom = Float.compare(clipBottomY, 0f) < 0 ? 0 : clipBottomY;
            thumbnailPaint.setShader(thumbnailBitmapShader);

            // Only unrotated results reach the overlay; rotated ones reset it.
            if (rotate) {
                PcTaskThumbnailView.this.mOverlay.reset();
            } else {
                PcTaskThumbnailView.this.mOverlay.setTaskInfo(thumbnailTask, thumbnailData, thumbnailMatrix);
            }
            isThumbnailRotated = rotate;
        }

        /**
         * Freeform bitmaps are centered in the card and scaled around the card's center.
         */
        private void processThumbnailMatrixByRotate(boolean rotate, Rect insets, float thumbWidth, float scaleX,
                float scaleY) {
            float scale = thumbnailData.scale;
            if (isPcFreeForm()) {
                float scaledHeight = thumbnailData.thumbnail.getHeight();
                thumbnailMatrix.setTranslate(-insets.left * scale + (PcTaskThumbnailView.this.getMeasuredWidth()
                        - thumbWidth) / 2,
                        (-insets.top * scale + PcTaskThumbnailView.this.getDisplayHeightByProgress(0) - scaledHeight)
                        / 2);
                thumbnailMatrix.postScale(scaleX, scaleY, PcTaskThumbnailView.this.getMeasuredWidth() / 2f,
                        PcTaskThumbnailView.this.getDisplayHeightByProgress(0) / 2f);
                return;
            }
            // When the 1.05 enlargement in getThumbnailScaleX applies, the rotated image is
            // shifted by half of that extra 5 percent of its width.
            float erasureValue = 0f;
            if (isNeedEnlargeToCoverBlackCorner()) {
                erasureValue = 0.05f * thumbWidth / 2f;
            }
            // Rotates by -90 degrees in landscape and +90 otherwise. After +90 the bitmap spans x
            // in [-height, 0], and after -90 it spans y in [-width, 0]. The later post-translate
            // by the height or width brings it back to positive coordinates before scaling.
            if (rotate) {
                int rotateAngle = PcDisplayRotationListener.isLandscape() ? -1 : 1;
                thumbnailMatrix.setRotate(rotateAngle * 90);
                int transY = rotateAngle == 1 ? insets.bottom : insets.top;
                int transX = rotateAngle == 1 ? insets.left : insets.right;
                // Away from the first screen in split mode, a +90 rotation with a bottom inset
                // drops the inset shift.
                transY = !PcTaskThumbnailView.this.isTahitiFirstScreen() && PcTaskThumbnailView.this.isMultiWindow()
                        && rotateAngle == 1 && insets.bottom > 0 ? 0 : transY;
                thumbnailMatrix.postTranslate(-transY * scale - erasureValue, -transX * scale);
                if (rotateAngle == 1) {
                    thumbnailMatrix.postTranslate(thumbnailData.thumbnail.getHeight(), 0);
                } else {
                    thumbnailMatrix.postTranslate(0, thumbnailData.thumbnail.getWidth());
                }
                thumbnailMatrix.postScale(scaleX, scaleY);
                // For -90 the scaled image is shifted up by getExcessHeight.
                if (rotateAngle == -1) {
                    float offsetY = getExcessHeight(thumbWidth, scaleX);
                    thumbnailMatrix.postTranslate(0, -offsetY);
                }
            } else {
                float scaledWidth = thumbnailData.thumbnail.getHeight();
                // For card width W, the x translation works out to (W - W / scaleX) / 2. After
                // scaling about W / 2, the bitmap's left edge therefore lands at x = 0 for any
                // scale. The erasure value set above is replaced here.
                erasureValue = thumbWidth - PcTaskThumbnailView.this.getMeasuredWidth() / scaleX;
                thumbnailMatrix.setTranslate((erasureValue + PcTaskThumbnailView.this.getMeasuredWidth() - thumbWidth) / 2,
                        (-insets.top * scale + PcTaskThumbnailView.this.getDisplayHeightByProgress(0) - scaledWidth) / 2);
                thumbnailMatrix.postScale(scaleX, scaleY, PcTaskThumbnailView.this.getMeasuredWidth() / 2f,
                        PcTaskThumbnailView.this.getDisplayHeightByProgress(0) / 2f);
            }
        }

        private boolean isValidBounds() {
            return thumbnailData != null && thumbnailData.bounds != null;
        }

        private boolean isValidThumbnail() {
            return thumbnailData != null && thumbnailData.thumbnail != null && !thumbnailData.thumbnail.isRecycled();
        }

        private boolean isValidThumbnailData() {
            return isValidBounds() && isValidThumbnail();
        }

        /**
         * The default fits the card width to the visible width, or to the visible height when
         * rotated. Freeform fits inside using the smaller axis scale, and non-foldables cover
         * using the larger. Example: card 1000x600 and bitmap 2000x1250 with top inset 50 give 0.5
         * on both axes.
         */
        private float getThumbnailScaleX(boolean rotate, float thumbWidth, float thumbHeight) {
            float viewWidth = getMeasuredWidth();
            float scaleValue = rotate ? (viewWidth / thumbHeight) : (viewWidth / thumbWidth);

            // Reads thumbnailData.insets, so getInsets must already have run for this data, as it
            // does in updateThumbnailMatrix.
            float scaleX = getMeasuredWidth() / (float) thumbnailData.thumbnail.getWidth();
            float scaleY = getMeasuredHeight() / ((float) thumbnailData.thumbnail.getHeight()
                    - thumbnailData.insets.top);

            boolean sameScale = Float.compare(Math.abs(scaleX - scaleY), 0.01f) <= 0;

            if (isPcFreeForm()) {
                scaleValue = getThumbnailScalexForFreeForm(scaleX, scaleY);
            } else if (!PcFoldDeviceManager.isFoldable()) {
                scaleValue = DataProcessUtil.getMaxValue(scaleX, scaleY);
            } else {
                // On foldables the cover scale replaces the default, unless the two axis scales
                // agree within 0.01 and there is a positive bottom inset.
                if (!sameScale || (sameScale && thumbnailData.insets.bottom <= 0)) {
                    float viewHeight = getMeasuredHeight();
                    scaleValue = rotate ? DataProcessUtil.getMaxValue(getMeasuredWidth() / (float) thumbnailData.thumbnail.getHeight(),
                            viewHeight / (float) thumbnailData.thumbnail.getWidth())
                            : DataProcessUtil.getMaxValue(viewHeight / (float) thumbnailData.thumbnail.getHeight(),
                                    getMeasuredWidth() / (float) thumbnailData.thumbnail.getWidth());
                    if (isNeedEnlargeToCoverBlackCorner()) {
                        scaleValue *= 1.05f;
                    }
                }
            }
            return scaleValue;
        }

        /**
         * Applies on foldables to single-window cards whose data is in a primary or secondary
         * window mode according to MultiWindow.
         */
        private boolean isNeedEnlargeToCoverBlackCorner() {
            return PcFoldDeviceManager.isFoldable() && !isMultiWindow() && MultiWindow.isPriOrSecWindowMode(thumbnailData.windowingMode);
        }

        /**
         * Cover-fits the visible bitmap into the pane's draw size. Unrotated example: pane 495x600
         * and bitmap 990x1250 with inset 50 give max(600 / 1200, 495 / 990) = 0.5. Rotated panes
         * compare against swapped sides, and with a top inset the x term shrinks by the inset's
         * share of the height. Returns 1 without valid bounds and bitmap.
         */
        private float getMultiThumbnailScaleX(boolean rotate, Rect sourceInsets) {
            float scaleValue = 1f;
            if (!isValidThumbnailData()) {
                return scaleValue;
            }
            float width = thumbnailData.thumbnail.getWidth();
            float insetsScale = sourceInsets.top * thumbnailData.scale;
            float height = thumbnailData.thumbnail.getHeight() - insetsScale;

            PointF drawPointF = calculateDrawThumbSize();
            scaleValue = rotate ? ((Float.compare(insetsScale, 0f) > 0)
                    ? Math.max(drawPointF.y / width, drawPointF.x * (1 - insetsScale / height) / height)
                    : Math.max(drawPointF.y / width, drawPointF.x / height))
                    : Math.max(drawPointF.y / height, drawPointF.x / width);
            thumbnailScale = scaleValue;
            return scaleValue;
        }

        private float getThumbnailScalexForFreeForm(float scaleX, float scaleY) {
            return ((DataProcessUtil.getMinValue(scaleX, scaleY) * 1f));
        }

        /**
         * Off foldables, a pane spanning a full screen side in width rotates unless the
         * orientation is portrait. A pane spanning one in height rotates unless the orientation is
         * landscape, and any other pane is not rotated.
         */
        private boolean isMultiTaskNeedRotate() {
            if (!isValidBounds()) {
                return false;
            }
            Rect bounds = thumbnailData.bounds;
            int boundsWidth = bounds.right - bounds.left;
            int boundsHeight = bounds.bottom - bounds.top;
            int orientation = getOrientation();
            if (PcFoldDeviceManager.isFoldable()) {
                return isTahitiMultiTaskNeedRotate();
            }
            Point screenSize = getTaskShowScreenSize();
            if (boundsWidth == screenSize.x || boundsWidth == screenSize.y) {
                return orientation != Configuration.ORIENTATION_PORTRAIT;
            }
            if (boundsHeight == screenSize.x || boundsHeight == screenSize.y) {
                return orientation != Configuration.ORIENTATION_LANDSCAPE;
            }
            return false;
        }

        /**
         * In full mode, a pane spanning the full height or width rotates only when the display
         * mode changed and the task orientation differs; any other pane rotates. Main mode follows
         * the same rules as non-foldables.
         */
        private boolean isTahitiMultiTaskNeedRotate() {
            if (!isValidBounds()) {
                return false;
            }
            Rect bounds = thumbnailData.bounds;
            int boundsWidth = bounds.right - bounds.left;
            int boundsHeight = bounds.bottom - bounds.top;
            int displayMode = getTaskDisplayMode();
            Point screenSize = getTaskScreenSize();
            int currentOrientation = PcTaskThumbnailView.this.getTahitiTaskScreenOrientation();
            int orientation = getOrientation();
            switch (displayMode) {
                case MODE_FULL:
                    if (boundsHeight == screenSize.y || boundsWidth == screenSize.x) {
                        return mIsScreenDisplayModeChanged && currentOrientation != orientation;
                    }
                    return true;
                case MODE_MAIN:
                    if (boundsWidth == screenSize.x || boundsWidth == screenSize.y) {
                        return orientation != Configuration.ORIENTATION_PORTRAIT;
                    }
                    if (boundsHeight == screenSize.x || boundsHeight == screenSize.y) {
                        return orientation != Configuration.ORIENTATION_LANDSCAPE;
                    }
                    return false;
                default:
                    break;
            }
            return false;
        }

        /**
         * Converts the bitmap sides back to task pixels with the data scale, then looks for either
         * of two matches within 1 pixel. The first, in landscape with the notch switch open, is
         * notch height plus long side equal to the screen long side. The second, with a positive
         * side width, is short side plus two side widths equal to the screen short side, e.g. 1000
         * + 2 * 40 = 1080.
         */
        private boolean isNeedCorrectThumbnail(boolean needRotate) {
            if (thumbnailData == null || thumbnailData.thumbnail == null || mScreenPoint == null || Float
                    .compare(thumbnailData.scale, 0f) <= 0) {
                return false;
            }
            int bitmapWidth = thumbnailData.thumbnail.getWidth();
            int bitmapHeight = thumbnailData.thumbnail.getHeight();
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                return false;
            }
            float bitmapLongSide = DataProcessUtil.getMaxValue((float) bitmapWidth, (float) bitmapHeight)
                    / thumbnailData.scale;
            float bitmapShortSide = DataProcessUtil.getMinValue((float) bitmapWidth, (float) bitmapHeight)
                    / thumbnailData.scale;
            float screenShortSide = DataProcessUtil.getMinValue((float) mScreenPoint.x, (float) mScreenPoint.y);
            float screenLongSide = DataProcessUtil.getMaxValue((float) mScreenPoint.x, (float) mScreenPoint.y);

            boolean needOpenNavBar = false;
            if (PcHomeLauncher.getLauncher() != null
                    && HwNotchUtils.getInstance(PcHomeLauncher.getLauncher()).isDisplayNotchSwitchOpen()
                    && PcDisplayRotationListener.isLandscape()) {
                int notchHeight = HwNotchUtils.getInstance(PcHomeLauncher.getLauncher()).getNotchHeight();
                needOpenNavBar = Float.compare(Math.abs(notchHeight + bitmapLongSide - screenLongSide), 1f) <= 0;
            }

            boolean fixThumbnailRotate = false;
            int mRoconfSideWidth = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
            if (mRoconfSideWidth > 0) {
                fixThumbnailRotate = Float.compare(Math.abs((bitmapShortSide + 2f * mRoconfSideWidth
                        - screenShortSide)), 1f) <= 0;
            }

            return needOpenNavBar || fixThumbnailRotate;
        }

        /**
         * Vertical shift for a -90 rotation. On foldables in landscape it is the bitmap width
         * minus the available height over scaleX outside full mode, and 0 in full mode. Otherwise
         * it is how far the scaled image exceeds the available height, e.g. 1200 * 0.5 - 560 = 40.
         */
        private float getExcessHeight(float thumbWidth, float scaleX) {
            int foldDisplayMode = PcFoldDeviceManager.getCurrentDisPlayMode();
            float excessHeight = PcTaskThumbnailView.this.getMeasuredHeight();
            // After a display-mode change the fold mode is swapped, and in split mode the
            // available height becomes a task screen side times the matching scale.
            if (mIsScreenDisplayModeChanged) {
                if (foldDisplayMode == MODE_MAIN) {
                    foldDisplayMode = MODE_FULL;
                } else if (foldDisplayMode == MODE_FULL) {
                    foldDisplayMode = MODE_MAIN;
                } else {
                    Logger.warn("PcTaskThumbnailView ", "getExcessHeight, foldDisplayMode is wrong!");
                }
                if (!mIsFullFreeformWindowMode) {
                    Point taskPoint = getFoldTaskScreenPoint();
                    float destScale = 1;
                    if (getTahitiTaskScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        destScale =
                                isThumbnailRotated ? PcLayoutUtils.getLandScale() : PcLayoutUtils.getPortraitScale();
                    } else {
                        destScale =
                                isThumbnailRotated ? PcLayoutUtils.getPortraitScale() : PcLayoutUtils.getLandScale();
                    }
                    excessHeight = taskPoint.y * destScale;
                    excessHeight = isThumbnailRotated ? taskPoint.x * destScale : excessHeight;
                }
            }
            return (PcFoldDeviceManager.isFoldable() && foldDisplayMode != MODE_FULL)
                    && PcDisplayRotationListener.isLandscape() ? thumbnailData.thumbnail.getWidth()
                    - excessHeight / scaleX
                    : (PcFoldDeviceManager.isFoldable() && foldDisplayMode == MODE_FULL)
                    && PcDisplayRotationListener.isLandscape() ? 0 :
                            (thumbWidth * scaleX) - excessHeight;
        }

        /**
         * Bitmap shape alone decides: width over height below 1.3 counts as freeform. For example,
         * 1200x1000 gives 1.2 and counts, while 1920x1080 gives about 1.78 and does not.
         */
        private boolean isPcFreeForm() {
            if (thumbnailData != null && thumbnailData.thumbnail != null) {
                float maxNotCheckScale = 1.3f;
                return thumbnailData.thumbnail.getWidth() / (float) (thumbnailData.thumbnail.getHeight())
                        < maxNotCheckScale;
            }
            return false;
        }

        /**
         * True only for a task whose key has the full-screen mode value 1; the magic-window check
         * below works the same way with 103.
         */
        public boolean isFullScreenMode() {
            return (thumbnailTask != null) && (thumbnailTask.key != null)
                    && thumbnailTask.key.windowingMode == WINDOWING_MODE_FULLSCREEN;
        }

        private boolean isMagicWinMode() {
            return (thumbnailTask != null) && (thumbnailTask.key != null)
                    && thumbnailTask.key.windowingMode == WINDOWING_MODE_MAGIC_WINDOWS;
        }
    }

}
