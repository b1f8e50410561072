/*
 * Draws the thumbnail area of one recent-task card in one of three layouts: a single task (full
 * screen or floating), a two-task split pair with a divider, or a group of two or three
 * overlapping middle-ground windows. setThumbnail binds each task and its ThumbnailData to an
 * inner ThumbnailView. Each ThumbnailView owns a BitmapShader paint whose local matrix is built by
 * updateThumbnailMatrix or updateMidGridMatrix. onSizeChanged rebuilds those matrices, and onDraw
 * picks the layout from mIsFullFreeformWindowMode and mIsMiddleGroundMode. The screen size,
 * fullscreen progress, display-mode-change flag and region scale are shared by the matrix math and
 * the draw math, so matrices must be rebuilt after any of them changes. draw() wraps everything in
 * the optional clip path of the shrink-to-icon animation.
 */
package com.huawei.android.launcher.quickstep.views;

import android.animation.RectEvaluator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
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

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.ColorUtils;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.HwNotchUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.LayoutConfigFactory;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.middleground.MiddleGroundUtils;
import com.huawei.android.launcher.quickstep.AppLockedManager;
import com.huawei.android.launcher.quickstep.TaskOverlayFactory;
import com.huawei.android.launcher.quickstep.ThumbnailRotateState;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.doublerecentsview.DeviceStateInfo;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.util.AppMultiTask;
import com.huawei.android.launcher.common.manager.gesture.GestureState.GestureEndTarget;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.MagicWindowUtils;
import com.huawei.android.launcher.quickstep.util.MultiWindow;
import com.huawei.android.launcher.quickstep.util.ProjectingTaskUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.superrecents.ui.TaskConfig;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperResolver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Thumbnail View for a task item in recent task view.
 */
public class TaskThumbnailView extends View {
    private static final String TAG = "TaskThumbnailView";

    /**
     * Full 8-bit channel value. Alpha and brightness fractions are multiplied by it, and
     * DIM_FILTER_CACHES has one slot for each value from 0 to 255.
     */
    private static final int ALPHA_UNIT = 255;
    /**
     * Pixel tolerance between the layout task size and the measured size. The absolute difference
     * is truncated to int before the comparison, so any gap under 2 px keeps the layout value.
     */
    private static final int INCREMENT_PIXEL = 1;
    /**
     * Applied in getThumbnailScalexForFreeForm when the bitmap would exceed the display in both
     * height and width; it multiplies the smaller fit scale.
     */
    private static final float MAX_THUMBNAIL_SCALE_IN_SUPERPOWER = 0.9f;
    /**
     * Lower bound for the corner radius in getG2Radius, skipped when GraphicUtil reports G2
     * rendering disabled.
     */
    private static final float MIN_G2_RADIUS = 10.0f;
    /**
     * Tolerance used when comparing scale ratios and aspect ratios, for example width and height
     * fit scales within 0.01 of each other count as equal.
     */
    private static final float EPS = 1e-2f;
    /**
     * Middle-ground windows are drawn at 75% of the size their bounds map to. The fallback size
     * with no bounds is width × 0.75 / 2 by height × 0.75.
     */
    private static final float MIDDLE_GROUND_TASK_MAX_LENGTH = 0.75f;
    /**
     * Multiplier on mG2Radius for the rounded backgrounds drawn behind the thumbnails in
     * drawMultiWindowBackground and drawFullOrMultiWindow.
     */
    private static final float RADIUS_GAIN_VALUE = 1.04f;
    private static final int NUMBER_2 = 2;
    private static final int NUMBER_3 = 3;
    /**
     * Used both as the grey channel value of the dark background and as the full-opacity alpha of
     * the middle-ground shadow, which is scaled by the window alpha.
     */
    private static final int ALPHA_MIDPOINT = 38;
    /**
     * A left shift of half of this fraction of the content width is applied in
     * processThumbnailMatrixByRotate. The same 5% appears as the 1.05 factor in
     * getThumbnailScalexForFoldDevice.
     */
    private static final float ENLARGE_THUMBNAIL_PERCENT_TO_COVER_CORNER = 0.05f;
    private static final float DEFAULT_FLOAT = 0.0f;
    /**
     * Caps the floating-window scale when the bitmap exceeds the display in only one dimension.
     */
    private static final float MAX_FREEFORM_THUMBNAIL_SCALE = 0.9f;
    /**
     * Ratio used in getDividerScale when the display mode changed and the task is not on the first
     * screen.
     */
    private static final float THUMBNAIL_MAX_HEIGHT_SCALE = 0.52181816f;

    /**
     * Set on every canvas in onDraw. It clears no flags and adds anti-aliasing and bitmap
     * filtering.
     */
    private final PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    /**
     * Reset by bind, by releaseThumbnailResource and whenever a thumbnail ends up rotated.
     * Otherwise it receives the task, the data and the current thumbnail matrix.
     */
    private final TaskOverlayFactory.TaskOverlay mOverlay;
    /**
     * Float copy of mCurRect, used to build the clip path of the shrink-to-icon animation.
     */
    private final RectF mRectF = new RectF();
    /**
     * Current interpolated rect of the clip animation. draw() also uses it as the bounds of the
     * destination icon.
     */
    private final Rect mCurRect = new Rect();
    private final Rect mDstRect = new Rect();
    private final RectEvaluator mRectEvaluator = new RectEvaluator();
    private final Rect mStartRect = new Rect();
    /**
     * Empty unless the clip animation has run. draw() clips to it only when it is non-empty, and
     * resetView empties it.
     */
    private final Path mClipAnimPath = new Path();
    /**
     * Paint for the locked-app message. Its colour, size and typeface are set on each
     * drawAppLockIcon call.
     */
    private final TextPaint mEmptyMessagePaint;
    private CharSequence mEmptyMessage;
    /**
     * Lock icon drawn above the message. drawAppLockIcon reloads it when the launcher reports a UI
     * mode change.
     */
    private Drawable mEmptyIcon;
    private final int mEmptyMessagePadding;
    private final int mEmptyMessageGapIcon;

    // snapshot and icon backgound
    private final Paint mBackgroundPaint = new Paint();
    /**
     * May stay null. getTaskConfig then falls back to TaskConfig.DEFAULT.
     */
    private TaskConfig mTaskConfig;
    /**
     * Recomputed at the start of each onDraw. setClip2CircleAnimProgress reads whatever value the
     * last frame stored.
     */
    private float mG2Radius;
    /**
     * Fullscreen progress from 0 to 1. At 0 the scaled status-bar offset is subtracted in full
     * from display heights; at 1 nothing is subtracted.
     */
    private float mFullscreenProgress;

    /**
     * Translation of the secondary split thumbnail, recorded inside drawFullOrMultiWindow. onDraw
     * draws the primary first, so the primary's fold corner handling sees the value stored by the
     * previous frame.
     */
    private PointF mSecPointF;

    /**
     * Real screen size. It is refreshed in onSizeChanged and, on one fold device type, in
     * calcScaleInMainScreen.
     */
    private Point mScreenPoint;
    /**
     * True while a single task is shown. setThumbnail sets it back to true before every bind, and
     * it is cleared once a split pair or a complete middle-ground group has been bound.
     */
    private boolean mIsFullFreeformWindowMode = true;
    /**
     * Both slots become null after releaseThumbnailOnDestroy. setThumbnail and updateTipsLocation
     * check for null and return early.
     */
    private ThumbnailView mPrimaryThumb;
    private ThumbnailView mSecondThumb;
    /**
     * Quick-switch card animation fraction in 0..1. It blends the side-width correction in
     * renewMatrix and is forced to 0 there when heading to recents or in overview.
     */
    private float mQuickSwitchAnimFraction = DEFAULT_FLOAT;

    /**
     * Minimum gap from the view edges for the outer middle-ground windows.
     */
    private final int middleGroundSafeDistance;
    /**
     * Overlap that neighbouring middle-ground windows must have at least; windows overlapping less
     * are re-centred with exactly this overlap.
     */
    private final int middleGroundOverlapDistance;
    /**
     * Blur radius of the shadow layer drawn under each middle-ground window.
     */
    private final int mMiddleGroundShadowHeight;
    /**
     * Shared by all instances. Each filter is created lazily for its brightness level and reused
     * afterwards.
     */
    private static final LightingColorFilter[] DIM_FILTER_CACHES = new LightingColorFilter[256];
    /**
     * Brightness fraction for the dim filter. Multiplied by 255 in updateThumbnailPaintFilter, so
     * 1 gives an unchanged image.
     */
    private float mDimAlpha = 1f;
    private Drawable mDstIconDrawable;
    /**
     * Side of the centred square that the clip animation shrinks to.
     */
    private int mDstIconSize;
    /**
     * Taken from the task on every setThumbnail call. It selects the middle-ground path in
     * binding, drawing, releasing and size changes.
     */
    private boolean mIsMiddleGroundMode;
    /**
     * Task id to drawing rect, in insertion order. calculateMidGridTransX refills it on each
     * middle-ground onDraw and drawMiddleGroundWindow reads it.
     */
    private Map<Integer, Rect> mMidGridViewsRectMap;
    /**
     * List index to alpha. It is read only while mIsMidGridViewsFadeIn is set, and a missing index
     * counts as 0, which hides the window.
     */
    private Map<Integer, Float> mMidGridViewsAlphaMap;
    private boolean mIsMidGridViewsFadeIn = false;
    /**
     * Per-window draw sizes in the same order as mThumbnailViews. Width and height are swapped
     * when every window is rotated.
     */
    private List<PointF> mMidGridThumbSize;

    /**
     * Thumbnails of the combined tasks.
     */
    private List<ThumbnailView> mThumbnailViews;
    /**
     * True when the bound task's screen shape differs from the current screen. It changes task
     * sizes, translations, rotation decisions and the background drawing.
     */
    private boolean mIsScreenDisplayModeChanged = false;
    /**
     * Extra scale of the task region, set by calculateScreenModeChangeScale. It is 1 when the
     * display mode has not changed.
     */
    private float mTaskDrawRegionScale;
    /**
     * Takes the task colour in setPaintColor, then the fixed divider colour each time drawDivider
     * runs.
     */
    private final Paint mDividerPaint = new Paint();

    /**
     * Set once the clip progress reaches 1, so draw() paints the destination icon over the clipped
     * content.
     */
    private boolean mIsDrawIcon = false;
    /**
     * Set when the split pair or group completes with data windowing mode 103. It suppresses the
     * divider and excludes the top/bottom split checks.
     */
    private boolean mIsMultiTaskMagicWindow = false;
    private int mDividerColor;
    private float mDividerDragWidth;
    private float mDividerDragHeight;
    /**
     * Status-bar height cached at construction. Other paths call BaseActivity.getStatusBarHeight()
     * again.
     */
    private final int mStatusBarHeight;
    /**
     * Scratch matrix. renewMatrix writes it per frame, and drawRoundRect later reads its X scale
     * for mode-102 thumbnails.
     */
    private Matrix mTmpMatrix = new Matrix();
    private RectF mG2RectF = new RectF();
    /**
     * Scratch rect reused by the round-rect helpers, which avoids allocating during draw.
     */
    private RectF mTmpRect = new RectF();

    public TaskThumbnailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads dimensions, creates the overlay and both ThumbnailView slots, and loads the lock icon
     * and message once. Sizes that depend on layout are computed later in onSizeChanged.
     */
    public TaskThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMidGridViewsRectMap = new LinkedHashMap<>();
        mMidGridViewsAlphaMap = new LinkedHashMap<>();
        // Capacity 3 matches the largest group laid out by calculateMidGridTransX.
        mMidGridThumbSize = new ArrayList<>(NUMBER_3);
        mThumbnailViews = new ArrayList<>(NUMBER_3);
        mTaskDrawRegionScale = 1.0f;
        middleGroundSafeDistance = getResources().getDimensionPixelOffset(R.dimen
            .middle_ground_safe_distance);
        middleGroundOverlapDistance = getResources().getDimensionPixelOffset(R.dimen
            .middle_ground_overlap_distance);
        mMiddleGroundShadowHeight = getResources().getDimensionPixelOffset(R.dimen
            .middle_ground_shadow_height);
        mOverlay = TaskOverlayFactory.get(context).createOverlay(this);
        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setFilterBitmap(true);
        mStatusBarHeight = BaseActivity.getStatusBarHeight();
        mPrimaryThumb = new ThumbnailView();
        mSecondThumb = new ThumbnailView();
        // Zero clear flags, with anti-aliasing and bitmap filtering added to every paint drawn in
        // onDraw.
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mBackgroundPaint.setColor(Color.WHITE);

        mEmptyIcon = AppCompatResources.getDrawable(getContext(), R.drawable.ic_applock);
        mEmptyMessagePadding = getResources().getDimensionPixelSize(R.dimen.recents_empty_message_text_padding);
        mEmptyMessageGapIcon = getResources().getDimensionPixelSize(R.dimen.recents_empty_message_tiele_padding);
        mEmptyMessage = getContext().getText(R.string.application_lock_protection);
        mEmptyMessagePaint = new TextPaint();

        // Screen size at construction. onSizeChanged reads it again before rebuilding matrices.
        mScreenPoint = LayoutUtil.getScreenRealSize(context);
        initDivider();
    }

    private void initDivider() {
        // Colour and bar dimensions of the split divider. The dimensions are multiplied by
        // getDividerScale when drawn.
        mDividerColor = getResources().getColor(R.color.hw_divider_bar_round_corner_color,
                null);
        mDividerDragWidth = getResources().getDimension(R.dimen.hw_drag_line_width);
        mDividerDragHeight = getResources().getDimension(R.dimen.hw_drag_line_height);
    }

    /**
     * Set the task overview progress.
     * @param progress currentValue
     * @param isInvalidate whether to redraw immediately
     */
    public void setFullScreenProgress(float progress, boolean isInvalidate) {
        // Values outside 0..1 are clamped, so 1.3 becomes 1.0. Matrices are not rebuilt here;
        // renewMatrix and the height helpers read the new value on the next draw.
        mFullscreenProgress = AnimationUtil.boundToRange(progress, 0.0f, 1.0f);
        if (isInvalidate) {
            invalidate();
        }
    }

    /**
     * Used with quickstep card animation.
     * @param fraction the degree of animation
     */
    public void setQuickSwitchAnimFraction(float fraction) {
        // Clamped like the fullscreen progress, then a redraw is requested so renewMatrix applies
        // the new blend.
        mQuickSwitchAnimFraction = AnimationUtil.boundToRange(fraction, 0.0f, 1.0f);
        invalidate();
    }

    public void bind() {
        // Clears overlay state only. Thumbnail bindings stay untouched.
        mOverlay.reset();
    }

    /**
     * Releases the thumbnails and recycles their bitmaps.
     */
    public void releaseThumbnailOnDestroy() {
        // Unlike releaseThumbnailResource, this recycles the bitmaps and drops both slot objects,
        // so the view cannot be rebound afterwards.
        if (mPrimaryThumb != null) {
            releaseThumbnail(mPrimaryThumb);
            mPrimaryThumb.setTask(null).setThumbnailData(null);
            mPrimaryThumb = null;
        }
        if (mSecondThumb != null) {
            releaseThumbnail(mSecondThumb);
            mSecondThumb.setTask(null).setThumbnailData(null);
            mSecondThumb = null;
        }

        // Middle-ground windows are recycled here only in middle-ground mode. In split mode the
        // list holds the same two slot objects already handled above.
        if (mThumbnailViews != null && mIsMiddleGroundMode) {
            for (ThumbnailView midThumbnailView : mThumbnailViews) {
                releaseThumbnail(midThumbnailView);
                midThumbnailView.setTask(null).setThumbnailData(null);
            }
            mThumbnailViews.clear();
        }
    }

    private void releaseThumbnail(ThumbnailView thumbnailView) {
        // A null view is ignored. An already recycled bitmap is not recycled a second time.
        if (thumbnailView == null) {
            return;
        }
        if (thumbnailView.thumbnailData != null && thumbnailView.thumbnailData.thumbnail != null
                && !thumbnailView.thumbnailData.thumbnail.isRecycled()) {
            thumbnailView.thumbnailData.thumbnail.recycle();
        }
    }

    /**
     * Clears the thumbnails without recycling their bitmaps.
     */
    public void releaseThumbnailResource() {
        // Unbinds without recycling, so the bitmaps stay usable by whoever else holds them. The
        // slots themselves are kept for the next bind.
        mPrimaryThumb.setTask(null).setThumbnailData(null);
        mSecondThumb.setTask(null).setThumbnailData(null);
        if (mIsMiddleGroundMode) {
            for (ThumbnailView thumbnailView : mThumbnailViews) {
                thumbnailView.setTask(null).setThumbnailData(null);
            }
        }
        // Cleared in every mode, so the next split or middle-ground bind starts from an empty
        // list.
        mThumbnailViews.clear();
        setThumbnailPaintColor(mPrimaryThumb);
        setThumbnailPaintColor(mSecondThumb);

        // With no task, setPaintColor leaves the background black (or dark grey) at alpha 125 out
        // of 255.
        setPaintColor(Color.BLACK, null);
        mOverlay.reset();
        // With the shaders gone, each thumbnail paint gets a solid grey of the dim brightness,
        // which is white at full brightness.
        updateThumbnailPaintFilter();
    }

    private void setPaintColor(int color, Task task) {
        if (task != null) {
            // With a task, the passed colour is ignored and the task colour is forced opaque, for
            // example 0x00336699 becomes 0xFF336699.
            color = (0xFF << 24) | task.colorBackground;
        }
        // The divider paint takes the same colour. drawDivider replaces it with the divider colour
        // before drawing.
        mDividerPaint.setColor(color);

        // If text is not black, a dark grey background replaces pure black.
        if (!WallpaperResolver.isTextBlack() && color == Color.BLACK) {
            mBackgroundPaint.setColor(Color.argb(242, ALPHA_MIDPOINT, ALPHA_MIDPOINT, ALPHA_MIDPOINT));
        } else {
            mBackgroundPaint.setColor(color);
        }
        // Marks the card as empty: whichever colour was chosen above keeps its RGB but drops to
        // alpha 125.
        if (task == null) {
            // If there is no task, we use a partially transparent color to indicate the item is empty.
            mBackgroundPaint.setAlpha(125);
        }
    }

    /**
     * Binds the task and its thumbnail data.
     */
    public void setThumbnail(Task task, ThumbnailData thumbnailData) {
        // Called once per task, including once for each task of a split pair or middle-ground
        // group. The layout flags are recomputed as the set fills up.
        boolean shouldThumbnailBeNull = task == null;
        mIsMiddleGroundMode = MiddleGroundUtils.isMiddleGroundTask(task);
        MiddleGroundUtils.printMiddleGroundLog(task, TAG);

        // The background colour follows the task even when thumbnailData is null, so an unloaded
        // card still shows its app colour.
        setPaintColor(Color.BLACK, task);
        // Both slots are null only after releaseThumbnailOnDestroy.
        if (mPrimaryThumb == null || mSecondThumb == null) {
            Logger.warn(TAG, "setThumbnail mPrimaryThumb or mSecondThumb is null");
            return;
        }
        // A null task or null data refreshes the paint filters but keeps the previous bindings.
        if (shouldThumbnailBeNull || thumbnailData == null) {
            updateThumbnailPaintFilter();
            return;
        }

        // Reset before each bind. setMultiThumbnail clears them again once the pair or group is
        // complete, so between the first and second split bind onDraw uses the single-thumbnail
        // path.
        mIsFullFreeformWindowMode = true;
        mIsMultiTaskMagicWindow = false;
        // Decided by the parent TaskView. Outside a TaskView this is false.
        if (isMultiWindow()) {
            setMultiThumbnail(task, thumbnailData);
        } else {
            // The mask is added to the data before setThumbnailData builds the shader from its
            // bitmap.
            if (ProjectingTaskUtils.isProjectingTask(task)) {
                ProjectingTaskUtils.addMask(thumbnailData);
            }
            // The task is set before the data because setThumbnailData reads the task's source
            // tips.
            mPrimaryThumb.setTask(task).setThumbnailData(thumbnailData);
            setThumbnailPaintColor(mPrimaryThumb);
            // The matrix needs the shader and bitmap created by setThumbnailData, so it must run
            // after it.
            mPrimaryThumb.updateThumbnailMatrix();
            invalidate();
        }

        updateThumbnailPaintFilter();
    }

    public void updateTipsLocation() {
        if (mPrimaryThumb != null) {
            mPrimaryThumb.updateTipsLocation();
            invalidate();
        }
    }

    /**
     * Routes the task to a slot by windowing mode values. Data mode 101, or data mode 103 or 110
     * with task key mode 101, goes to the second slot. The same pattern with 100 goes to the
     * primary. Any other combination binds nothing but still reaches the pair check below.
     */
    private void setMultiThumbnail(Task task, ThumbnailData thumbnailData) {
        if (mIsMiddleGroundMode) {
            dealWithMidGridViews(task, thumbnailData);
            return;
        }

        if (thumbnailData.windowingMode == 101
                || (thumbnailData.windowingMode == 103
                && task.key.windowingMode == 101)
                || (thumbnailData.windowingMode == 110
                && task.key.windowingMode == 101)) {
            mSecondThumb.setTask(task).setThumbnailData(thumbnailData);
            // Each slot is added to the list once. Before adding, a leftover middle-ground entry
            // for the same task id is removed so the task is not listed twice.
            if (!mThumbnailViews.contains(mSecondThumb)) {
                removeInvalidMiddleThumbnail(task.key.id);
                mThumbnailViews.add(mSecondThumb);
            }
            setThumbnailPaintColor(mSecondThumb);
        } else if (thumbnailData.windowingMode == 100
                || (thumbnailData.windowingMode == 103
                && task.key.windowingMode == 100)
                || (thumbnailData.windowingMode == 110
                && task.key.windowingMode == 100)) {
            mPrimaryThumb.setTask(task).setThumbnailData(thumbnailData);
            if (!mThumbnailViews.contains(mPrimaryThumb)) {
                removeInvalidMiddleThumbnail(task.key.id);
                mThumbnailViews.add(mPrimaryThumb);
            }
            setThumbnailPaintColor(mPrimaryThumb);
        }

        // Both slots are rebuilt once both are present, because each matrix reads the other slot.
        // getTaskBounds reads the second slot's bounds, and isTopBottomSplitScreen compares both
        // left edges.
        if (mThumbnailViews.size() == NUMBER_2) {
            mIsMultiTaskMagicWindow = thumbnailData.windowingMode == 103;
            mIsFullFreeformWindowMode = false;
            // Computed before the matrices because getTaskDisplayWidth and the task screen size
            // depend on it. The region scale that follows depends on it too.
            mIsScreenDisplayModeChanged = isScreenDisplayModeChange();
            mPrimaryThumb.updateThumbnailMatrix();
            mSecondThumb.updateThumbnailMatrix();
            calculateScreenModeChangeScale();
        }
    }

    private void removeInvalidMiddleThumbnail(int id) {
        // Stops at the first match, so the list is not iterated further after the removal and at
        // most one entry is removed per call.
        for (ThumbnailView thumbnailView : mThumbnailViews) {
            if (isValidThumbnailView(thumbnailView) && thumbnailView.thumbnailTask.key.id == id
                    && MiddleGroundUtils.isMiddleGroundMode(thumbnailView.thumbnailData.windowingMode)) {
                Logger.info(TAG, "removeInvalidMiddleThumbnail taskId: " + id);
                mThumbnailViews.remove(thumbnailView);
                break;
            }
        }
    }

    private boolean isValidThumbnailView(ThumbnailView thumbnailView) {
        return thumbnailView != null && thumbnailView.thumbnailTask != null && thumbnailView.thumbnailTask.key != null
                && thumbnailView.thumbnailData != null;
    }

    private void dealWithMidGridViews(Task task, ThumbnailData thumbnailData) {
        // Grouping needs the parent's combined task list, so without a TaskView parent nothing is
        // bound.
        if (!(getParent() instanceof TaskView)) {
            return;
        }

        if (!mIsMiddleGroundMode) {
            return;
        }
        // In middle-ground mode the display counts as changed whenever the fold device is not in
        // full display mode.
        mIsScreenDisplayModeChanged = FoldDeviceManager.isFullDisplayMode() ? false : true;
        TaskView taskView = (TaskView) getParent();
        updateMidGridTasks(task, thumbnailData);

        // The layout is computed only when the list holds every combined task plus this one. For
        // example, 2 combined tasks need 3 views. Until then the single-thumbnail flag stays set.
        if ((taskView.getCombindedTasks().size() + 1) == mThumbnailViews.size()) {
            // Stale task ids are dropped here; onDraw refills the map.
            if (mMidGridViewsRectMap != null && mMidGridViewsRectMap.size() != 0) {
                mMidGridViewsRectMap.clear();
            }

            // Sorted before the matrices and before drawing, because alpha and position are later
            // looked up by list index.
            sortMidGridTasks(task);

            // Each window gets a uniform-scale matrix from its own bounds. The layout flags are
            // set on every pass with the same values.
            for (ThumbnailView midThumbnailView : mThumbnailViews) {
                mIsMultiTaskMagicWindow = thumbnailData.windowingMode == 103;
                mIsFullFreeformWindowMode = false;
                midThumbnailView.updateMidGridMatrix();
                calculateScreenModeChangeScale();
            }
        }
    }

    private void sortMidGridTasks(Task task) {
        int[] combinedTaskIds = task.key.combinedTaskIds;
        // Subtracting right from left gives descending position in combinedTaskIds. With ids [7,
        // 8, 9], the view of task 9 comes first and task 7 last, so task 7 is drawn on top.
        mThumbnailViews.sort((thumbnailViewO1, thumbnailViewO2) -> {
            int leftIndex = MiddleGroundUtils.findArrayIndex(combinedTaskIds, thumbnailViewO1.thumbnailTask.key.id);
            int rightIndex = MiddleGroundUtils.findArrayIndex(combinedTaskIds, thumbnailViewO2.thumbnailTask.key.id);
            return rightIndex - leftIndex;
        });
    }

    private void updateMidGridTasks(Task task, ThumbnailData thumbnailData) {
        // Prepared up front but added to the list only when no view with this task id exists yet.
        ThumbnailView midThumbnailView = new ThumbnailView();
        midThumbnailView.setTask(task).setThumbnailData(thumbnailData);

        for (ThumbnailView thumbnailView : mThumbnailViews) {
            if (thumbnailView != null && thumbnailView.thumbnailTask.key.id == task.key.id) {
                // An existing entry is rebound only when its bitmap is missing or recycled or its
                // bounds changed. Otherwise the old data stays.
                if (needUpdateShaderForMidTask(thumbnailView, thumbnailData)) {
                    thumbnailView.setTask(task).setThumbnailData(thumbnailData);
                }
                return;
            }
        }

        mThumbnailViews.add(midThumbnailView);
        setThumbnailPaintColor(midThumbnailView);
    }

    private void setThumbnailPaintColor(ThumbnailView thumbnailView) {
        // The thumbnail paint takes the opaque task colour, or black without a task. Its colour
        // shows through where no shader is drawn.
        int color = thumbnailView.thumbnailTask == null ?
                Color.BLACK : (0xFF << 24) | thumbnailView.thumbnailTask.colorBackground;
        thumbnailView.thumbnailPaint.setColor(color);

        // Pure black becomes dark grey argb(242, 38, 38, 38) when wallpaper text is not black. The
        // thumbnail paint itself keeps black.
        int backgroundColor = !WallpaperResolver.isTextBlack()
                && color == Color.BLACK ? Color.argb(242,
                ALPHA_MIDPOINT, ALPHA_MIDPOINT, ALPHA_MIDPOINT) : color;
        thumbnailView.thumbnailBackgroundPaint.setColor(backgroundColor);

        // Data with windowing mode 102 gets a half-transparent background, alpha 125 out of 255.
        if (thumbnailView.thumbnailData != null
                && thumbnailView.thumbnailData.windowingMode == 102) {
            thumbnailView.thumbnailBackgroundPaint.setAlpha(125);
        }
    }

    /**
     * Clips the thumbnail from its full bounds to a centered circle of the icon size.
     */
    public void setClip2CircleAnimProgress(float progress) {
        // The rect interpolation stops at progress 1, and the icon appears from 1 on.
        float curProgress = Math.min(1f, progress);
        mIsDrawIcon = Float.compare(progress, 1f) >= 0;
        mStartRect.set(0, 0, getWidth(), getHeight());
        // Destination square centred in the view, with shifts halving the sums. A 1080×2000 view
        // and a 200 px icon give (440, 900, 640, 1100).
        mDstRect.set((getWidth() - mDstIconSize) >> 1,
            (getHeight() - mDstIconSize) >> 1,
            (getWidth() + mDstIconSize) >> 1,
            (getHeight() + mDstIconSize) >> 1);
        mCurRect.set(mRectEvaluator.evaluate(curProgress, mStartRect, mDstRect));
        mRectF.set(mCurRect);
        // Radius moves from mG2Radius toward half the icon size, so at progress 1 the rounded rect
        // becomes a circle. With radius 40 and icon 200, progress 0.5 gives 70.
        float cornerRadius = mG2Radius + ((mDstIconSize >> 1) - mG2Radius) * progress;
        mClipAnimPath.reset();
        // Eight values give the x and y radius of each of the four corners.
        mClipAnimPath.addRoundRect(mRectF, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius,
            cornerRadius, cornerRadius, cornerRadius, cornerRadius}, Path.Direction.CCW);
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The save brackets the clip and the icon, so nothing outside this view's draw is clipped.
        // Canvas transforms left by onDraw are undone here too.
        canvas.save();
        // An empty path means the clip animation has not started or was reset.
        if (!mClipAnimPath.isEmpty()) {
            canvas.clipPath(mClipAnimPath);
        }
        super.draw(canvas);
        // The icon is drawn inside the clip at the current rect, so it shrinks together with the
        // thumbnail.
        if (mIsDrawIcon && mDstIconDrawable != null) {
            mDstIconDrawable.setBounds(mCurRect);
            mDstIconDrawable.draw(canvas);
        }
        canvas.restore();
    }

    public void resetView() {
        // Undoes the animation transforms and the clip path, returning the view to an unclipped,
        // unscaled, opaque state.
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setAlpha(1);
        mClipAnimPath.reset();
        mIsDrawIcon = false;
        invalidate();
    }

    /**
     * Returns the insets of the primary thumbnail.
     */
    public Rect getInsets() {
        // Returns the data's own insets Rect when present, or a new empty Rect without data.
        return mPrimaryThumb != null && mPrimaryThumb.thumbnailData != null
                ? mPrimaryThumb.thumbnailData.insets
                : new Rect();
    }

    private void drawAppLockIcon(Canvas canvas, int width, int height) {
        if (canvas == null) {
            return;
        }
        Resources resources = getResources();
        // Text colour and size are read from resources on every draw, so theme changes take effect
        // without rebinding.
        mEmptyMessagePaint.setColor(resources.getColor(com.huawei.android.launcher.R.color.task_empty_message));
        mEmptyMessagePaint.setTextSize(resources.getDimension(R.dimen.recents_empty_message_tiele_text_size));
        Typeface typeface = Typeface.create("HwChinese-medium", Typeface.NORMAL);
        if (typeface != null) {
            mEmptyMessagePaint.setTypeface(typeface);
        }
        // Horizontal padding on both sides. A view narrower than twice the padding draws nothing
        // and logs.
        int availableWidth = width - mEmptyMessagePadding - mEmptyMessagePadding;
        if (availableWidth <= 0) {
            Logger.warn(TAG, " drawAppLockIcon width :" + width + " availableWidth :" + availableWidth);
            return;
        }
        Layout messageLayout = StaticLayout.Builder.obtain(mEmptyMessage, 0, mEmptyMessage.length(),
                mEmptyMessagePaint, availableWidth).setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        // Centres the icon, gap and text block vertically. With height 1000, text 60, gap 20 and
        // icon 120, the icon top is 400 and the text starts at 540.
        int iconTop = (height - (messageLayout.getHeight() + mEmptyMessageGapIcon
                + mEmptyIcon.getIntrinsicHeight())) >> 1;
        int iconLeft = (width - mEmptyIcon.getIntrinsicWidth()) >> 1;
        // The icon is reloaded from resources when the launcher reports a UI mode change.
        if (Launcher.getLauncher() != null && Launcher.getLauncher().isUiModeChanged()) {
            mEmptyIcon = resources.getDrawable(R.drawable.ic_applock);
        }
        mEmptyIcon.setBounds(iconLeft, iconTop, mEmptyIcon.getIntrinsicWidth() + iconLeft,
                mEmptyIcon.getIntrinsicHeight() + iconTop);
        mEmptyIcon.draw(canvas);
        canvas.save();
        // The text is centred horizontally from the layout width and placed below the icon and
        // gap.
        canvas.translate((width - messageLayout.getWidth()) / 2.0f,
                iconTop + mEmptyIcon.getIntrinsicHeight() + mEmptyMessageGapIcon);
        messageLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Set on each frame because the filter belongs to the canvas, not to the view.
        canvas.setDrawFilter(mPaintFlagsDrawFilter);
        int measuredWidth = getMeasuredWidth();
        // Uses the fullscreen progress, so the background height shrinks by the scaled status-bar
        // offset at progress 0.
        int displayHeight = getDisplayHeight();
        // Recomputed each frame because the overview panel scale changes during animations.
        mG2Radius = getG2Radius();
        if (mIsFullFreeformWindowMode) {
            drawThumbnailView(canvas, mPrimaryThumb);
        } else if (mIsMiddleGroundMode) {
            calculateMidGridTransX();
            drawMultiWindowBackground(canvas, measuredWidth, displayHeight, false);
            for (int i = 0; i < mThumbnailViews.size(); i++) {
                drawMidGridThumbnailView(canvas, mThumbnailViews.get(i), i);
            }
        } else {
            // The divider direction is decided once and shared by the background inset and the
            // divider.
            boolean isPortDivider = isPortDivider();
            drawMultiWindowBackground(canvas, measuredWidth, displayHeight, isPortDivider);
            drawThumbnailView(canvas, mPrimaryThumb);
            drawThumbnailView(canvas, mSecondThumb);
            // The divider is skipped for a pair completed with windowing mode 103.
            if (!mIsMultiTaskMagicWindow) {
                drawDivider(canvas, mPrimaryThumb, mSecondThumb, isPortDivider);
            }
        }
        // The projecting-task icon and text are drawn last, over every layout.
        if (mPrimaryThumb != null && ProjectingTaskUtils.isProjectingTask(mPrimaryThumb.thumbnailTask)) {
            ProjectingTaskUtils.drawIconAndText(canvas, getWidth(), getHeight());
        }
    }

    private float getG2Radius() {
        // The base radius comes from middle-ground or recents settings. Division by the panel
        // scale enlarges it so the radius looks the same after the panel shrinks. For example, 24
        // at panel scale 0.8 becomes 30.
        float recentRadius = mIsMiddleGroundMode ? MiddleGroundUtils.getMiddleGroundRecentRadius()
                : RecentsAnimUtils.getRecentRadius();
        float panelScale;
        if (Launcher.getLauncher() != null && Launcher.getLauncher().getRecentOverviewPanel() != null) {
            panelScale = Launcher.getLauncher().getRecentOverviewPanel().getScaleX();
        } else {
            // Without a launcher the scale is 0, which fails the 0..1 range check, so no division
            // happens.
            panelScale = DEFAULT_FLOAT;
        }
        float radius = recentRadius;
        if (Float.compare(panelScale, 1.0f) < 0 && Float.compare(panelScale, 0.0f) > 0
                && !HwSpringAnimationManager.isHomeOverviewAnimSwitchOpen()) {
            radius = recentRadius / panelScale;
        }
        // The double-recents scene recomputes from the base radius and this view's own scaleX,
        // discarding the panel division.
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            radius = recentRadius / getScaleX();
        }
        if (GraphicUtil.isG2Disable()) {
            return radius;
        }
        return Math.max(radius, MIN_G2_RADIUS);
    }

    private void drawMultiWindowBackground(Canvas canvas, int width, int height, boolean isPortDivider) {
        // With a changed display mode the background letterboxes the task region instead of
        // filling the card.
        if (mIsScreenDisplayModeChanged) {
            drawDisplayModeChangeBackground(canvas, width, height);
        } else {
            mBackgroundPaint.setColor(Color.BLACK);
            if (mIsMiddleGroundMode) {
                mBackgroundPaint.setColor(getResources()
                        .getColor(R.color.middle_ground_task_view_background_color, getContext().getTheme()));
            }
            float radius = mG2Radius * RADIUS_GAIN_VALUE;
            // When the divider is not in the side-by-side layout, the rect is inset 1 px at the
            // top and bottom. A height of 1000 gives y from 1 to 999.
            RectF backgroundRect = new RectF(0.0f, isPortDivider ? 0.0f : 1.0f, width,
                    !isPortDivider ? height - 1 : height);
            GraphicUtil.drawG2Round(canvas, mBackgroundPaint, backgroundRect, radius);
        }
    }

    private boolean isNeedTransparentBackground() {
        if (!(getParent() instanceof TaskView)) {
            return false;
        }
        // Negated form of: quick switch needed or third-party home, and not overview, and the
        // gesture is moving or ends at a new task.
        boolean isQuickSwitching = !((!RecentsAnimUtils.isNeedQuickSwitch() && !TouchInteractionService.isThirdHome())
                || RecentsAnimUtils.isOverviewState()
                || (!LauncherAnimUtils.isGestureMoving()
                && LauncherAnimUtils.getGestureEndTarget() != GestureEndTarget.NEW_TASK));
        // A translucent background is used only while the thumbnail is still loading during a
        // quick switch or the recents enter animation.
        return ((TaskView) getParent()).isThumbnailLoadRunning()
                && (isQuickSwitching || RecentsAnimUtils.isRecentsEnterRunning());
    }

    private void drawTransparentBackground(Paint paint) {
        // Only sets the paint to white at alpha 97; the caller does the drawing.
        paint.setColor(Color.WHITE);
        paint.setAlpha(97);
    }

    /**
     * Leaves the canvas translated and scaled, because onDraw calls it without save and restore.
     * The thumbnails and divider drawn next therefore land inside the scaled task region, and
     * draw() restores the canvas at the end.
     */
    private void drawDisplayModeChangeBackground(Canvas canvas, int width, int height) {
        drawTransparentBackground(mBackgroundPaint);
        canvas.drawRoundRect(0.0f, 0.0f, width, height, mG2Radius, mG2Radius, mBackgroundPaint);
        int taskOrientation = getTahitiTaskScreenOrientation();
        int curMode = FoldDeviceManager.getCurrentDisPlayMode();
        float translateX = DEFAULT_FLOAT;
        float translateY = DEFAULT_FLOAT;
        // For display mode values 1, 2 and 7, the task region is centred along one axis; other
        // modes leave it at the origin.
        if (curMode == 1 || curMode == 2 || curMode == 7) {
            // Centring offset of the scaled region. Width 1000, task width 800 and scale 0.9 give
            // (1000 − 720) / 2 = 140.
            float centerX = (width - mPrimaryThumb.getTaskDisplayWidth() * mTaskDrawRegionScale) / 2.0f;
            float centerY = (height - mPrimaryThumb.getTaskDisplayHeight() * mTaskDrawRegionScale) / 2.0f;
            boolean isPortrait = taskOrientation == Configuration.ORIENTATION_PORTRAIT;
            boolean isRotated = mPrimaryThumb.isThumbnailRotated;
            // Mode 2 centers horizontally when orientation and rotation agree, the other modes when they differ.
            boolean isCenterHorizontally = curMode == 2 ? isPortrait == isRotated : isPortrait != isRotated;
            if (isCenterHorizontally) {
                translateX = centerX;
            } else {
                translateY = centerY;
            }
        }
        canvas.translate(translateX, translateY);
        canvas.scale(mTaskDrawRegionScale, mTaskDrawRegionScale);
        mBackgroundPaint.setColor(Color.BLACK);
        // The task region is painted black at unscaled task size, and the current canvas scale
        // shrinks it.
        GraphicUtil.drawG2Round(canvas, mBackgroundPaint, mPrimaryThumb.getTaskDisplayWidth(),
                mPrimaryThumb.getTaskDisplayHeight(), mG2Radius);
    }

    private boolean needUpdateShaderForMidTask(ThumbnailView thumbnailView, ThumbnailData thumbnailData) {
        // The && binds tighter than ||, so a missing or recycled bitmap always asks for a rebind.
        // With a valid bitmap, only new non-null data with different bounds asks for one.
        return isInvalidShader(thumbnailView) || thumbnailData != null
                && !Objects.equals(thumbnailView.thumbnailData.bounds, thumbnailData.bounds);
    }

    private boolean isInvalidShader(ThumbnailView thumbnailView) {
        return thumbnailView.thumbnailData == null || thumbnailView.thumbnailData.thumbnail == null
                || thumbnailView.thumbnailData.thumbnail.isRecycled();
    }

    private boolean isDrawBackgroundOnly(ThumbnailView thumbnailView) {
        boolean isInvalidShader = isInvalidShader(thumbnailView);
        // With no task, no shader or no usable bitmap, the card falls back to a coloured rounded
        // rect.
        return thumbnailView.thumbnailTask == null || thumbnailView.thumbnailBitmapShader == null || isInvalidShader;
    }

    private void drawBackgroundOnly(Canvas canvas, ThumbnailView thumbnailView, int width, int height) {
        // The translate is non-zero only in multi-window, so split placeholders sit where their
        // thumbnail would be.
        PointF translate = thumbnailView.calculateTranslatePointF();
        canvas.translate(translate.x, translate.y);
        // The first match sets the colour: an empty task (checked on the primary slot), then a
        // remote task, then a loading transition, then the task colour. With no task the last
        // branch gives grey at alpha 125.
        if (AppMultiTask.isEmptyTask(mPrimaryThumb.thumbnailTask)) {
            drawEmptyTaskBackground(mBackgroundPaint);
        } else if (getTaskConfig().isRemoteTask()) {
            mBackgroundPaint.setColor(getResources().getColor(R.color.remote_task_background_color));
        } else if (isNeedTransparentBackground()) {
            drawTransparentBackground(mBackgroundPaint);
        } else {
            setPaintColor(Color.GRAY, thumbnailView.thumbnailTask);
        }
        // Drawn with isAppLock false, so data mode 102 still gets the centred, clamped shape.
        drawRoundRect(canvas, thumbnailView, mBackgroundPaint, new Point(width, height), false);
        canvas.translate(-translate.x, -translate.y);
    }

    private void drawEmptyTaskBackground(Paint paint) {
        // A colour of 0 becomes translucent white. Any other colour is used as stored, including
        // its own alpha, unlike setPaintColor, which forces it opaque.
        Task task = mPrimaryThumb.thumbnailTask;
        if (task == null) {
            paint.setColor(Color.BLACK);
            return;
        }
        int colorBackground = task.colorBackground;
        if (colorBackground == 0) {
            drawTransparentBackground(paint);
            return;
        }
        paint.setColor(colorBackground);
    }

    /**
     * Changes a copy of the thumbnail matrix each frame and sets the copy on the shader, so
     * thumbnailMatrix keeps the base values from updateThumbnailMatrix.
     */
    private void renewMatrix(ThumbnailView thumbnailView) {
        boolean isNeedRenew = thumbnailView.isFullScreenMode() || isMultiWindow() || thumbnailView.isMagicWinMode();
        // Rotated thumbnails, and tasks that are neither full screen, multi-window nor
        // magic-window, keep the shader matrix already set.
        if (thumbnailView.isThumbnailRotated || !isNeedRenew) {
            return;
        }
        float[] values = new float[9];
        thumbnailView.thumbnailMatrix.getValues(values);
        // The vertical shift fades out as fullscreen progress rises. MTRANS_Y −60 at progress 0.25
        // becomes −45.
        values[Matrix.MTRANS_Y] *= 1.0f - mFullscreenProgress;
        float scaleX = values[Matrix.MSCALE_X];
        float translateX = values[Matrix.MTRANS_X];
        int roConfSideWidth = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
        boolean isPortrait = TouchInteractionService.isThirdHome()
                ? getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                : DisplayRotationListener.isPortrait();
        // Side-width correction applies only in portrait, with a positive side width and a
        // thumbnail that isNeedCorrectThumbnail matches.
        if (isPortrait && thumbnailView.isNeedCorrectThumbnail() && roConfSideWidth > 0) {
            // Target X scale that maps the screen width minus both side strips, at recents scale,
            // onto the bitmap width.
            float correctScale = (mScreenPoint.x - 2.0f * roConfSideWidth) * getRecentScale()
                    / thumbnailView.thumbnailData.thumbnail.getWidth();
            // Forcing the fraction to 0 turns the blend into a no-op in overview, or when heading
            // to recents.
            if (LauncherAnimUtils.getGestureEndTarget() == GestureEndTarget.RECENTS
                    || RecentsAnimUtils.isOverviewState()) {
                mQuickSwitchAnimFraction = 0.0f;
            }
            float correctTranslateX = translateX + roConfSideWidth * mQuickSwitchAnimFraction * getRecentScale();
            // Linear blend by the quick-switch fraction. Scale 0.4 toward 0.36 at fraction 0.5
            // gives 0.38, and the X translate grows by side × 0.5 × recents scale.
            values[Matrix.MSCALE_X] = scaleX - (scaleX - correctScale) * mQuickSwitchAnimFraction;
            values[Matrix.MTRANS_X] = correctTranslateX;
        }
        mTmpMatrix.setValues(values);
        thumbnailView.thumbnailBitmapShader.setLocalMatrix(mTmpMatrix);
    }

    private void drawAppLock(Canvas canvas, ThumbnailView thumbnailView, int width, int height) {
        PointF translate = thumbnailView.calculateTranslatePointF();
        canvas.translate(translate.x, translate.y);
        // The card gets the task-view background colour. isAppLock true then skips the mode-102
        // shape so the lock card fills the thumbnail size.
        mBackgroundPaint.setColor(getResources().getColor(R.color.taskview_background_color));
        drawRoundRect(canvas, thumbnailView, mBackgroundPaint, new Point(width, height), true);
        drawAppLockIcon(canvas, width, height);
        canvas.translate(-translate.x, -translate.y);
    }

    private void drawMidGridRoundRect(Canvas canvas, ThumbnailView thumbnailView, Paint paint, Point size) {
        // The caller has already drawn the shadow, so a window with an unusable bitmap shows the
        // shadow alone.
        if (thumbnailView == null || isInvalidShader(thumbnailView)) {
            Logger.err(TAG, "thumbnailView is null or thumbnail isRecycled");
            return;
        }
        canvas.save();
        // The clip keeps the G2 curve from spilling outside the thumbnail size.
        mTmpRect.set(0.0f, 0.0f, size.x, size.y);
        canvas.clipRect(mTmpRect);
        GraphicUtil.drawG2Round(canvas, paint, mTmpRect, mG2Radius);
        canvas.restore();
    }

    private void drawRoundRect(Canvas canvas, ThumbnailView thumbnailView, Paint paint, Point size,
            boolean isAppLock) {
        // Three cases: a clipped multi-window shape, a centred and clamped shape for data mode
        // 102, and a plain rounded rect of the full size.
        if (isMultiWindow()) {
            canvas.save();
            mTmpRect.set(0.0f, 0.0f, size.x, size.y);
            canvas.clipRect(mTmpRect);
            boolean isPortrait = getOrientation() != Configuration.ORIENTATION_LANDSCAPE;
            float radius = mG2Radius;
            boolean isPrimary = thumbnailView.isPrimary();
            // Primary and secondary are swapped when the status bar sits on the right in
            // landscape, which mirrors which corners MultiWindow rounds.
            if (RecentsAnimUtils.getRecentsOrientationHandler().isStatusRightWhenLand()) {
                isPrimary = !isPrimary;
            }
            // Folded full-display portrait splits extend the inner edge before MultiWindow adjusts
            // the rect.
            if (FoldDeviceManager.isFullDisplayMode() && !isOriLandscape()) {
                setOverrideRectForFold(isPrimary, radius);
            }
            MultiWindow.setOverrideRect(isPortrait, isPrimary, mTmpRect, radius);
            GraphicUtil.drawG2Round(canvas, paint, mTmpRect, mG2Radius);
            canvas.restore();
            return;
        }
        if (!isAppLock && thumbnailView.thumbnailData != null && thumbnailView.thumbnailData.windowingMode == 102) {
            // Takes the X scale last written to mTmpMatrix by renewMatrix to size the bitmap on
            // screen.
            float[] values = new float[9];
            mTmpMatrix.getValues(values);
            int drawWidth = (int) (thumbnailView.thumbnailData.thumbnail.getWidth() * values[Matrix.MSCALE_X]);
            int drawHeight = (int) (thumbnailView.thumbnailData.thumbnail.getHeight() * values[Matrix.MSCALE_X]);
            // Centres on one axis only. A 500×800 bitmap at scale 0.5 is 250×400; in a 400×600
            // slot offsetX is 75 and offsetY is 100. Because 75 < 100 the shape moves down by 100
            // only.
            int offsetX = (size.x - drawWidth) / 2;
            int offsetY = (size.y - drawHeight) / 2;
            int translateX = 0;
            if (offsetX >= offsetY) {
                offsetY = 0;
                translateX = offsetX;
            }
            canvas.translate(translateX, offsetY);
            // Clamped so the shape never exceeds the slot, even when the scaled bitmap is larger.
            GraphicUtil.drawG2Round(canvas, paint, DataProcessUtil.getMinValue(drawWidth, size.x),
                    DataProcessUtil.getMinValue(drawHeight, size.y), mG2Radius);
            canvas.translate(-translateX, -offsetY);
            return;
        }
        GraphicUtil.drawG2Round(canvas, paint, size.x, size.y, mG2Radius);
    }

    private void setOverrideRectForFold(boolean isPrimary, float radius) {
        // A secondary placed to the right (translate x > 0) means a side-by-side split. The rect
        // grows past the clip on the shared edge, so those corners are clipped off and that edge
        // stays square.
        float secondTranslateX = mSecPointF != null ? mSecPointF.x : 0.0f;
        if (Float.compare(secondTranslateX, 0.0f) > 0) {
            if (isPrimary) {
                mTmpRect.right += radius;
            } else {
                mTmpRect.left -= radius;
            }
        }
    }

    private void drawFullOrMultiWindow(Canvas canvas, ThumbnailView thumbnailView, Point size) {
        PointF translate = thumbnailView.calculateTranslatePointF();
        // A single task gets a full-card background inset by 1 px with the enlarged radius, styled
        // by MagicWindowUtils for its windowing mode.
        if (!isMultiWindow()) {
            MagicWindowUtils.setMWRecentBgPaintInner(getContext(), thumbnailView.thumbnailData.windowingMode,
                    thumbnailView.thumbnailBackgroundPaint, 1.0f, true);
            int measuredWidth = getMeasuredWidth();
            int displayHeight = getDisplayHeight();
            GraphicUtil.drawG2Round(canvas, thumbnailView.thumbnailBackgroundPaint,
                    new RectF(1.0f, 1.0f, measuredWidth - 1, displayHeight - 1), mG2Radius * RADIUS_GAIN_VALUE);
        } else if (!thumbnailView.isPrimary()) {
            // Recorded for setOverrideRectForFold on the next primary draw.
            mSecPointF = translate;
        }
        // A positive clip bottom means the scaled content is shorter than the view, so drawing
        // stops at the content edge. Data mode 102 is excluded.
        if (thumbnailView.thumbnailClipBottom > 0.0f && thumbnailView.thumbnailData != null
                && thumbnailView.thumbnailData.windowingMode != 102) {
            canvas.save();
            canvas.translate(translate.x, translate.y);
            Rect bounds = thumbnailView.thumbnailData.bounds;
            int boundsTop = bounds != null ? bounds.top : 0;
            // The offset is added only when bounds start at the top or the split is stacked
            // top/bottom. For example, clip 900, offset 30 and progress 0.5 give 915.
            float clipBottom = thumbnailView.thumbnailClipBottom
                    + (boundsTop != 0 && !thumbnailView.isTopBottomSplitScreen()
                    ? 0.0f : getOffset() * mFullscreenProgress);
            mG2RectF.set(0.0f, 0.0f, thumbnailView.getTaskDisplayWidth(), clipBottom);
            canvas.clipRect(mG2RectF);
            drawRoundRect(canvas, thumbnailView, thumbnailView.thumbnailPaint, size, false);
            if (thumbnailView.isNeedDrawTips()) {
                thumbnailView.drawTips(canvas);
            }
            canvas.translate(-translate.x, -translate.y);
            canvas.restore();
            return;
        }
        // Unclipped path: the shape is drawn at full slot size in the translated position.
        canvas.translate(translate.x, translate.y);
        drawRoundRect(canvas, thumbnailView, thumbnailView.thumbnailPaint, size, false);
        if (thumbnailView.isNeedDrawTips()) {
            thumbnailView.drawTips(canvas);
        }
        canvas.translate(-translate.x, -translate.y);
    }

    private void drawMiddleGroundWindow(Canvas canvas, ThumbnailView thumbnailView, Point size, int index) {
        int taskId = thumbnailView.thumbnailTask.key.id;
        // A task missing from the rect map is drawn at the origin with its own size.
        Rect rect = mMidGridViewsRectMap.getOrDefault(taskId, new Rect());
        int top = rect.top;
        int left = rect.left;
        canvas.translate(left, top);
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(getResources().getColor(R.color.middle_ground_shadow_background_color,
                getContext().getTheme()));
        shadowPaint.setStyle(Paint.Style.FILL);
        float alpha;
        // Outside the fade-in, windows are fully opaque. During it, the alpha comes from the index
        // map.
        if (mIsMidGridViewsFadeIn) {
            alpha = mMidGridViewsAlphaMap.getOrDefault(index, 0.0f);
        } else {
            alpha = 1.0f;
        }
        // Shadow alpha is round(38 × alpha) and the image alpha is round(255 × alpha). At 0.5
        // these are 19 and 128.
        shadowPaint.setShadowLayer(mMiddleGroundShadowHeight, 0.0f, 0.0f,
                ColorUtils.setAlphaComponent(getResources().getColor(R.color.middle_ground_shadow_color,
                getContext().getTheme()), Math.round(ALPHA_MIDPOINT * alpha)));
        canvas.drawRect(0.0f, 0.0f, size.x, size.y, shadowPaint);
        thumbnailView.thumbnailPaint.setAlpha(Math.round(alpha * ALPHA_UNIT));
        drawMidGridRoundRect(canvas, thumbnailView, thumbnailView.thumbnailPaint, size);
        canvas.translate(-left, -top);
    }

    private void calculateMidGridTransX() {
        // When every window is rotated, the layout runs in swapped axes, and
        // updateMidGridViewsRectMap swaps the rects back.
        boolean isRotate = getIsRotate();
        int width = getMeasuredWidth();
        int height = getDisplayHeight();
        if (isRotate) {
            int temp = height;
            height = width;
            width = temp;
        }
        mMidGridThumbSize.clear();
        for (int i = 0; i < mThumbnailViews.size(); i++) {
            PointF size = mThumbnailViews.get(i).calMidGridDrawSize();
            if (isRotate) {
                float temp = size.x;
                size.x = size.y;
                size.y = temp;
            }
            mMidGridThumbSize.add(size);
        }
        // Only groups of 2 or 3 are laid out. Other counts add nothing to the rect map.
        if (mThumbnailViews.size() == NUMBER_2) {
            calMidGridTranslateForTwoWindow(isRotate, width, height);
        }
        if (mThumbnailViews.size() == NUMBER_3) {
            calMidGridTranslateForThreeWindow(isRotate, width, height);
        }
    }

    private void calMidGridTranslateForTwoWindow(boolean isRotate, int width, int height) {
        PointF firstSize = mMidGridThumbSize.get(0);
        PointF secondSize = mMidGridThumbSize.get(1);
        // The first window is right-aligned at the safe distance and the second left-aligned.
        int firstTranslate = width - middleGroundSafeDistance - Math.round(firstSize.x);
        int secondTranslate = middleGroundSafeDistance;
        // Required overlap not met, so the pair is centred with exactly that overlap. Width 1000,
        // safe 40, overlap 60 and two 400 px windows start at 560 and 40, with overlap −120; they
        // end at 470 and 130, overlapping by 60.
        if (secondTranslate + secondSize.x - firstTranslate < middleGroundOverlapDistance) {
            // Windows overlap too little, center the pair with the overlap distance.
            secondTranslate = Math.round((width - (firstSize.x + secondSize.x - middleGroundOverlapDistance))
                    / 2.0f);
            firstTranslate = Math.round(secondTranslate + (secondSize.x - middleGroundOverlapDistance));
        }
        updateMidGridViewsRectMap(isRotate, width, height, new float[]{firstTranslate, secondTranslate});
    }

    private void calMidGridTranslateForThreeWindow(boolean isRotate, int width, int height) {
        PointF firstSize = mMidGridThumbSize.get(0);
        PointF secondSize = mMidGridThumbSize.get(1);
        PointF thirdSize = mMidGridThumbSize.get(2);
        // The first window is right-aligned and the third left-aligned at the safe distance. The
        // second is placed from the free width left after the third.
        int firstTranslate = Math.round(width - middleGroundSafeDistance - firstSize.x);
        int thirdTranslate = middleGroundSafeDistance;
        int secondTranslate = width - ((int) secondSize.x
                + (int) ((width - thirdTranslate * 2 - thirdSize.x) / 2.0f) + thirdTranslate);
        int thirdOverlap = Math.round(thirdTranslate + thirdSize.x - (float) secondTranslate);
        int firstOverlap = Math.round((float) secondTranslate + secondSize.x - firstTranslate);
        // If both neighbours overlap too little, all three are centred with the minimum overlap.
        // Width 1000, safe 40, overlap 60 and three 300 px windows give 590, 350 and 110.
        if (thirdOverlap < middleGroundOverlapDistance && firstOverlap < middleGroundOverlapDistance) {
            thirdTranslate = Math.round((width - (firstSize.x + secondSize.x + thirdSize.x
                    - middleGroundOverlapDistance * 2)) / 2.0f);
            secondTranslate = Math.round(thirdTranslate + thirdSize.x - middleGroundOverlapDistance);
            firstTranslate = Math.round(width - thirdTranslate - firstSize.x);
        }
        updateMidGridViewsRectMap(isRotate, width, height,
                new float[]{firstTranslate, secondTranslate < middleGroundSafeDistance
                ? middleGroundSafeDistance : secondTranslate, thirdTranslate});
    }

    private boolean getIsRotate() {
        // True only when every window is rotated, and also for an empty list.
        for (ThumbnailView thumbnailView : mThumbnailViews) {
            if (!thumbnailView.isRotate4MidGridThumbnail()) {
                return false;
            }
        }
        return true;
    }

    private void updateMidGridViewsRectMap(boolean isRotate, float width, int height, float[] translates) {
        for (int i = 0; i < mMidGridThumbSize.size(); i++) {
            // Vertically centred, with left taken from the translates. Height 800 and a 400×500
            // window at 470 give (470, 150, 870, 650). Rotated rects swap their axes.
            int top = Math.round((height - mMidGridThumbSize.get(i).y) / 2.0f);
            int left = Math.round(translates[i]);
            int right = (int) mMidGridThumbSize.get(i).x + left;
            int bottom = (int) mMidGridThumbSize.get(i).y + top;
            int taskId = mThumbnailViews.get(i).thumbnailTask.key.id;
            if (!isRotate) {
                mMidGridViewsRectMap.put(taskId, new Rect(left, top, right, bottom));
            } else {
                mMidGridViewsRectMap.put(taskId, new Rect(top, left, bottom, right));
            }
        }
    }

    /**
     * Calculates the rects of the middle ground thumbnails keyed by task id.
     */
    public Map<Integer, Rect> getThumbnailViewRectMap() {
        // Recomputes the same layout into a new map using the measured height, leaving
        // mMidGridViewsRectMap unchanged. Width and height are not swapped for rotation here.
        boolean isRotate = getIsRotate();
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        List<PointF> sizes = new ArrayList<>(NUMBER_3);
        for (int i = 0; i < mThumbnailViews.size(); i++) {
            PointF size = mThumbnailViews.get(i).calMidGridDrawSize();
            if (isRotate) {
                float temp = size.x;
                size.x = size.y;
                size.y = temp;
            }
            sizes.add(size);
        }
        float[] translates;
        if (mThumbnailViews.size() == NUMBER_2) {
            translates = getMidGridTranslateForTwoWindow(measuredWidth, sizes);
        } else if (mThumbnailViews.size() == NUMBER_3) {
            translates = getMidGridTranslateForThreeWindow(measuredWidth, sizes);
        } else {
            Logger.err(TAG, "getThumbnailViewRectMap, size is incorrect :" + mThumbnailViews.size());
            // A count other than 2 or 3 yields null translates, and getMidGridViewsRectMap then
            // returns an empty map.
            translates = null;
        }
        return getMidGridViewsRectMap(isRotate, measuredHeight, sizes, translates);
    }

    /**
     * Same arithmetic as calMidGridTranslateForTwoWindow, returned instead of stored.
     */
    private float[] getMidGridTranslateForTwoWindow(int width, List<PointF> sizes) {
        PointF firstSize = sizes.get(0);
        PointF secondSize = sizes.get(1);
        int firstTranslate = width - middleGroundSafeDistance - Math.round(firstSize.x);
        int secondTranslate = middleGroundSafeDistance;
        if (secondTranslate + secondSize.x - firstTranslate < middleGroundOverlapDistance) {
            secondTranslate = Math.round((width - (firstSize.x + secondSize.x - middleGroundOverlapDistance))
                    / 2.0f);
            firstTranslate = Math.round(secondTranslate + (secondSize.x - middleGroundOverlapDistance));
        }
        return new float[]{firstTranslate, secondTranslate};
    }

    /**
     * Same arithmetic as calMidGridTranslateForThreeWindow, including the clamp of the middle
     * window.
     */
    private float[] getMidGridTranslateForThreeWindow(int width, List<PointF> sizes) {
        PointF firstSize = sizes.get(0);
        PointF secondSize = sizes.get(1);
        PointF thirdSize = sizes.get(2);
        int firstTranslate = Math.round(width - middleGroundSafeDistance - firstSize.x);
        int thirdTranslate = middleGroundSafeDistance;
        int secondTranslate = width - ((int) secondSize.x
                + (int) ((width - thirdTranslate * 2 - thirdSize.x) / 2.0f) + thirdTranslate);
        int thirdOverlap = Math.round(thirdTranslate + thirdSize.x - (float) secondTranslate);
        int firstOverlap = Math.round((float) secondTranslate + secondSize.x - firstTranslate);
        if (thirdOverlap < middleGroundOverlapDistance && firstOverlap < middleGroundOverlapDistance) {
            thirdTranslate = Math.round((width - (firstSize.x + secondSize.x + thirdSize.x
                    - middleGroundOverlapDistance * 2)) / 2.0f);
            secondTranslate = Math.round(thirdTranslate + thirdSize.x - middleGroundOverlapDistance);
            firstTranslate = Math.round(width - thirdTranslate - firstSize.x);
        }
        return new float[]{firstTranslate, secondTranslate < middleGroundSafeDistance
                ? middleGroundSafeDistance : secondTranslate, thirdTranslate};
    }

    /**
     * Returns an empty map when sizes or translates are null. Rotated rects are built with swapped
     * axes, like the stored map.
     */
    private Map<Integer, Rect> getMidGridViewsRectMap(boolean isRotate, float height, List<PointF> sizes,
            float[] translates) {
        Map<Integer, Rect> rectMap = new LinkedHashMap<>();
        if (sizes == null || translates == null) {
            Logger.warn(TAG, "getMidGridViewsRectMap midGridViewsRectMap or translateX is null ");
            return rectMap;
        }
        for (int i = 0; i < sizes.size(); i++) {
            int top = Math.round((height - sizes.get(i).y) / 2.0f);
            int left = Math.round(translates[i]);
            int right = (int) sizes.get(i).x + left;
            int bottom = (int) sizes.get(i).y + top;
            int taskId = mThumbnailViews.get(i).thumbnailTask.key.id;
            if (!isRotate) {
                rectMap.put(taskId, new Rect(left, top, right, bottom));
            } else {
                rectMap.put(taskId, new Rect(top, left, bottom, right));
            }
        }
        return rectMap;
    }

    private void drawThumbnailView(Canvas canvas, ThumbnailView thumbnailView) {
        // The slot size follows the bounds in multi-window and the task display size otherwise.
        PointF size = thumbnailView.calculateDrawThumbSize();
        int width = Math.round(size.x);
        int height = Math.round(size.y);
        if (isDrawBackgroundOnly(thumbnailView)) {
            drawBackgroundOnly(canvas, thumbnailView, width, height);
            return;
        }
        // The per-frame matrix must be set before any branch draws with the shader.
        renewMatrix(thumbnailView);
        // The lock screen takes precedence, then a floating task, then the regular single or split
        // drawing.
        if (getTaskConfig().isSupportAppLock() && AppLockedManager.getAppLockedState(thumbnailView.thumbnailTask)) {
            drawAppLock(canvas, thumbnailView, width, height);
        } else if (thumbnailView.isFreeForm()) {
            drawFreeForm(canvas, getMeasuredWidth(), getDisplayHeight(), thumbnailView);
        } else {
            drawFullOrMultiWindow(canvas, thumbnailView, new Point(width, height));
        }
    }

    private void drawMidGridThumbnailView(Canvas canvas, ThumbnailView thumbnailView, int index) {
        PointF size = thumbnailView.calMidGridDrawSize();
        int width = Math.round(size.x);
        int height = Math.round(size.y);
        drawMiddleGroundWindow(canvas, thumbnailView, new Point(width, height), index);
    }

    private void drawFreeForm(Canvas canvas, int width, int height, ThumbnailView thumbnailView) {
        // A translucent full-card background, with the bitmap clipped inside it at its own scaled
        // size.
        drawTransparentBackground(thumbnailView.thumbnailBackgroundPaint);
        GraphicUtil.drawG2Round(canvas, thumbnailView.thumbnailBackgroundPaint, width, height, mG2Radius);
        canvas.save();
        float thumbnailHeight = thumbnailView.thumbnailData.thumbnail.getHeight();
        float thumbnailWidth = thumbnailView.thumbnailData.thumbnail.getWidth();
        float scale = thumbnailView.getThumbnailScaleX(false, thumbnailWidth, thumbnailHeight);
        // Centred horizontally, and the clip is symmetric. Width 1000 and a 720 px scaled bitmap
        // give left 140 and right 860.
        float left = (width - thumbnailWidth * scale) / 2.0f;
        // Vertical centring uses the display height at progress 0, matching the matrix built in
        // processThumbnailMatrixByRotate.
        float top = (getDisplayHeightByProgress(0.0f) - thumbnailHeight * scale) / 2.0f;
        mG2RectF.set(left, top, getMeasuredWidth() - left, thumbnailView.thumbnailClipBottom + top);
        canvas.clipRect(mG2RectF);
        GraphicUtil.drawG2Round(canvas, thumbnailView.thumbnailPaint, mG2RectF, mG2Radius);
        canvas.restore();
        // The tips are drawn at the split translate, which is zero outside multi-window.
        if (thumbnailView.isNeedDrawTips()) {
            canvas.save();
            PointF translate = thumbnailView.calculateTranslatePointF();
            canvas.translate(translate.x, translate.y);
            thumbnailView.drawTips(canvas);
            canvas.restore();
        }
    }

    /**
     * Inner class holding one task binding: shader paint, background paint and matrix, plus the
     * rotation, scale and clip state derived from them. It reads the outer view's size and mode
     * flags in all its calculations.
     */
    private class ThumbnailView {
        final Paint thumbnailPaint = new Paint();
        final Paint thumbnailBackgroundPaint = new Paint();
        final Matrix thumbnailMatrix = new Matrix();

        BitmapShader thumbnailBitmapShader;
        Task thumbnailTask;
        ThumbnailData thumbnailData;

        /**
         * Stored at the end of the matrix updates. getScaleX4UpdateThumbnail and
         * getScaleX4MidGridThumbnail set it early because the size helpers they call read it.
         */
        boolean isThumbnailRotated;
        float thumbnailScale = 1.0f;
        /**
         * −1 means no clip. It is set only when the scaled content is shorter than the display
         * height.
         */
        float thumbnailClipBottom = -1.0f;

        /**
         * Draws the task source tips.
         */
        private final TipsDrawer mTipsDrawer;

        /**
         * Thumbnail view constructor for initializing thumbnail view.
         */
        private ThumbnailView() {
            thumbnailPaint.setAntiAlias(true);
            thumbnailPaint.setFilterBitmap(true);
            thumbnailBackgroundPaint.setColor(Color.WHITE);
            thumbnailPaint.setShader(null);
            // Created at the current task size with empty tips. setThumbnailData fills in the
            // task's tips.
            mTipsDrawer = new TipsDrawer(getContext(), LayoutUtils.getTaskWidth(), LayoutUtils.getTaskHeight(), "");
        }

        public ThumbnailView setThumbnailData(ThumbnailData thumbnailData) {
            this.thumbnailData = thumbnailData;
            // A missing or recycled bitmap clears the shader, so drawThumbnailView takes the
            // background-only path.
            if (thumbnailData != null && thumbnailData.thumbnail != null
                    && !thumbnailData.thumbnail.isRecycled()) {
                thumbnailData.thumbnail.prepareToDraw();
                // CLAMP repeats the edge pixels wherever the matrix leaves the bitmap short of the
                // slot. A new shader starts with an identity matrix until one of the matrix
                // updates runs.
                thumbnailBitmapShader = new BitmapShader(thumbnailData.thumbnail,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                thumbnailPaint.setShader(thumbnailBitmapShader);
                if (thumbnailTask != null && mTipsDrawer != null) {
                    mTipsDrawer.setTips(thumbnailTask.taskSourceTips);
                }
            } else {
                thumbnailBitmapShader = null;
                thumbnailPaint.setShader(null);
            }
            return this;
        }

        private void updateTipsLocation() {
            // Resized to the current task size, for example after a layout change.
            if (mTipsDrawer != null) {
                mTipsDrawer.setSize(LayoutUtils.getTaskWidth(), LayoutUtils.getTaskHeight());
            }
        }

        public ThumbnailView setTask(Task task) {
            this.thumbnailTask = task;
            return this;
        }

        public int getTaskDisplayWidth() {
            // Measured width unless the display mode changed in a split or group. Then it is the
            // task screen width times the recents scale of the matching orientation; a 1000 px
            // screen width at scale 0.4 gives 400.
            int drawWidth = getMeasuredWidth();
            if (mIsScreenDisplayModeChanged && !mIsFullFreeformWindowMode) {
                Point point = getFoldTaskScreenPoint();
                float scale;
                if (getTahitiTaskScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    scale = isThumbnailRotated ? LayoutUtils.getLandScale() : LayoutUtils.getPortraitScale();
                } else {
                    scale = isThumbnailRotated ? LayoutUtils.getPortraitScale() : LayoutUtils.getLandScale();
                }
                drawWidth = Math.round(point.x * scale);
                // Rotated thumbnails take the task screen height instead of the width.
                if (isThumbnailRotated) {
                    drawWidth = Math.round(point.y * scale);
                }
            }
            return drawWidth;
        }

        private float getTaskDisplayFloatHeightByProgress(float progress) {
            float measureHeight = getMeasuredHeight();
            // Only logs a measured height below half the screen height; it does not change the
            // result.
            if (mScreenPoint != null && Float.compare(measureHeight, mScreenPoint.y / 2.0f) < 0) {
                Logger.dbg(TAG, " measureHeight maybe exception:" + measureHeight
                        + " mScreenPoint:" + mScreenPoint);
            }
            if (mIsScreenDisplayModeChanged && !mIsFullFreeformWindowMode) {
                Point point = getFoldTaskScreenPoint();
                float scale;
                int orientation = getTahitiTaskScreenOrientation();
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    scale = isThumbnailRotated ? LayoutUtils.getLandScale() : LayoutUtils.getPortraitScale();
                } else {
                    scale = isThumbnailRotated ? LayoutUtils.getPortraitScale() : LayoutUtils.getLandScale();
                }
                measureHeight = point.y * scale;
                if (isThumbnailRotated) {
                    measureHeight = point.x * scale;
                }
            }
            float taskHeight = LayoutUtils.getTaskHeight();
            float height = measureHeight;
            // The layout task height is kept unless the other height differs by 2 px or more.
            if ((int) Math.abs(taskHeight - height) > INCREMENT_PIXEL) {
                taskHeight = height;
            }
            // The status-bar offset fades out with progress. Height 1500 and offset 30 give 1470
            // at 0 and 1500 at 1.
            return taskHeight - getOffset() * (1 - progress);
        }

        private int getTaskDisplayHeightByProgress(float progress) {
            return Math.round(getTaskDisplayFloatHeightByProgress(progress));
        }

        public int getTaskDisplayHeight() {
            return getTaskDisplayHeightByProgress(mFullscreenProgress);
        }

        private boolean isPrimary() {
            // Tasks without a valid key are never primary.
            if (!TaskUtils.isValidTaskKey(thumbnailTask)) {
                return false;
            }

            return thumbnailTask.key.windowingMode == 100;
        }

        /**
         * Calculates the drawn size of this thumbnail inside the task view.
         */
        private PointF calculateDrawSize(boolean isThumbnailSize, boolean isOriginalSize) {
            // isThumbnailSize false lets the primary use bounds.right, so it spans from the screen
            // edge to its right side. isOriginalSize uses the progress-0 height so the result does
            // not follow the animation.
            float targetWidth = getTaskDisplayWidth();
            float targetHeight = isOriginalSize ? getTaskDisplayFloatHeightByProgress(DEFAULT_FLOAT)
                    : getTaskDisplayHeight();
            if (isValidBounds() && isMultiWindow()) {
                float offset = DEFAULT_FLOAT;
                float originalOffset = getOriginalOffset();
                Rect bounds = thumbnailData.bounds;

                // The status-bar offset is removed only from an unrotated window at the top that
                // is not the lower half of a top/bottom split.
                boolean notTopBottom = !isThumbnailRotated
                        && !LayoutUtils.isSecondaryOfTopAndBottom(bounds, isMultiWindow()) && bounds.top == 0;

                if (notTopBottom) {
                    offset = originalOffset;
                }
                if (isThumbnailRotated) {
                    float temp = targetWidth;
                    targetWidth = targetHeight;
                    targetHeight = temp;
                }
                int boundWidth;
                if (!isThumbnailSize && isPrimary()) {
                    boundWidth = bounds.right;
                } else {
                    boundWidth = bounds.width();
                }
                float boundHeight;
                if (!isThumbnailSize && isPrimary() && isThumbnailRotated) {
                    boundHeight = bounds.bottom;
                } else {
                    boundHeight = bounds.height() - offset;
                }
                Point taskScreenPoint = getTaskScreenSizeWithRotate();
                float primaryWidth = isThumbnailRotated ? taskScreenPoint.y : taskScreenPoint.x;
                float primaryHeight = isThumbnailRotated ? taskScreenPoint.x
                        : taskScreenPoint.y - originalOffset;
                // Scales the bounds from screen pixels into slot pixels. Target 500 with bounds
                // width 540 on a 1080 screen gives 250. Height 1000 with bounds 1170 − 80 on 2340
                // − 80 gives about 482.
                float scaleWidth = (targetWidth * boundWidth) / primaryWidth;
                float scaleHeight = (targetHeight * boundHeight) / primaryHeight;
                // Axes were swapped for rotation above, so the result is swapped back.
                if (isThumbnailRotated) {
                    return new PointF(scaleHeight, scaleWidth);
                }
                return new PointF(scaleWidth, scaleHeight);
            }
            return new PointF(targetWidth, targetHeight);
        }

        private PointF calMidGridDrawSize() {
            float measureWidth = TaskThumbnailView.this.getMeasuredWidth();
            float measureHeight = TaskThumbnailView.this.getMeasuredHeight();
            if (!isValidBounds()) {
                Logger.warn(TAG, "thumbnail is null, return default width and height");
                // Without bounds, a 1000×2000 view gives a 375×1500 window.
                return new PointF(measureWidth * MIDDLE_GROUND_TASK_MAX_LENGTH / NUMBER_2,
                        measureHeight * MIDDLE_GROUND_TASK_MAX_LENGTH);
            }

            Rect boundsRect = thumbnailData.bounds;
            float targetWidth = measureWidth;
            float targetHeight = measureHeight;
            if (isThumbnailRotated) {
                targetWidth = measureHeight;
                targetHeight = measureWidth;
            }

            float boundWidth = boundsRect.width();
            float boundHeight = boundsRect.height();
            Point taskScreenPoint = getTaskScreenSizeWithRotate();
            float primaryWidth = isThumbnailRotated ? taskScreenPoint.y : taskScreenPoint.x;
            float primaryHeight = isThumbnailRotated ? taskScreenPoint.x : taskScreenPoint.y;
            // Bounds share of the screen times the view, at 75%. A 1000×2000 view with 540×1200
            // bounds on a 1080×2400 screen gives 375×750.
            float needDrawWidth = (targetWidth * boundWidth) / primaryWidth * MIDDLE_GROUND_TASK_MAX_LENGTH;
            float needDrawHeight = (targetHeight * boundHeight) / primaryHeight
                    * MIDDLE_GROUND_TASK_MAX_LENGTH;
            if (isThumbnailRotated) {
                return new PointF(needDrawHeight, needDrawWidth);
            }
            return new PointF(needDrawWidth, needDrawHeight);
        }

        public PointF calculateDrawThumbSize() {
            return calculateDrawSize(true, false);
        }

        private PointF calculateOriginDrawThumbSize() {
            return calculateDrawSize(true, true);
        }

        /**
         * Used with CASE below: Draw divider.
         */
        public PointF calculateDrawBoundsSize() {
            // The primary uses the bounds.right width so the divider starts just past its right
            // edge.
            return isPrimary() ? calculateDrawSize(false, false) : calculateDrawThumbSize();
        }

        /**
         * Used with CASE below: drawThumbnail.
         */
        public PointF calculateTranslatePointF() {
            // Single tasks and windows without bounds sit at the origin.
            if (!isValidBounds() || !isMultiWindow()) {
                return new PointF(DEFAULT_FLOAT, DEFAULT_FLOAT);
            }

            Point taskScreenPoint = getTaskScreenSizeWithRotate();
            // A foldable device outside the first-screen state uses bounds arithmetic; otherwise
            // the RecentsView orientation handler computes the translate.
            boolean isTahitiScreen = FoldDeviceManager.isFoldable() && !isTahitiFirstScreen();
            return isTahitiScreen ? calculateTahitiTranslate(taskScreenPoint)
                    : calculateNormalTranslate(taskScreenPoint);
        }

        private PointF calculateNormalTranslate(Point taskScreenPoint) {
            // Without a RecentsView the window stays at the origin.
            RecentsView recentsView = getRecentsView().orElse(null);
            PointF pointF = new PointF(DEFAULT_FLOAT, DEFAULT_FLOAT);
            if (recentsView != null) {
                Point point = new Point(getTaskDisplayWidth(), getTaskDisplayHeight());
                pointF = recentsView.getOrientationHandler().calculateTranslateForMultiWindow(point,
                        thumbnailData.bounds, taskScreenPoint, getOrientation(), isThumbnailRotated);
            }
            return pointF;
        }

        private PointF calculateTahitiTranslate(Point point) {
            float translateX = 0.0f;
            float translateY = 0.0f;
            Rect bounds = thumbnailData.bounds;

            float offset = 0.0f;
            // The status-bar height is subtracted in portrait full-land splits and in
            // unadapted-divider cases. The secondary of a top/bottom split loses the original
            // offset instead.
            if ((isTopBottomFullLandSplitScreen() && !isOriLandscape())
                    || (isNeedAdaptDivider() && !isThumbnailRotated)) {
                offset = mStatusBarHeight;
            } else if (LayoutUtils.isSecondaryOfTopAndBottom(bounds, isMultiWindow())) {
                offset = getOriginalOffset();
            }

            // For rotated thumbnails the two screen axes are exchanged, so the rotated bounds land
            // on the thumbnail's unrotated axes.
            if (isThumbnailRotated) {
                if (!isTopBottomFullLandSplitScreen() || isPrimary() || !isOriLandscape()) {
                    if (isOriLandscape()) {
                        if (!isTopBottomSplitScreen()) {
                            translateY = getOrientationX(bounds, point);
                        }
                    } else {
                        translateY = (float) point.x - bounds.bottom;
                    }
                    float translateT;
                    if (!isOriLandscape() || !isTopBottomSplitScreen()) {
                        translateT = bounds.left;
                    } else {
                        translateT = (float) point.y - bounds.right;
                    }
                    translateX = translateY;
                    translateY = translateT;
                } else {
                    translateX = bounds.top - mStatusBarHeight;
                }
            } else {
                // Unrotated case: the bounds origin minus the vertical offset.
                translateX = bounds.left;
                translateY = bounds.top - offset;
            }
            float taskDisplayWidth = getTaskDisplayWidth();
            float taskDisplayHeight = getTaskDisplayHeight();
            // Screen position scaled by display size over screen size. Bounds left 540 on a 1080
            // screen with display width 500 gives 250.
            float appX = translateX * taskDisplayWidth / point.x;
            float appY = translateY * taskDisplayHeight / (point.y - offset);
            return new PointF(appX, appY);
        }

        private float getOrientationX(Rect rect, Point point) {
            // Half the screen length left over by the bounds height. 2340 minus a 1200 tall rect
            // gives 570.
            return ((float) point.x - rect.bottom + rect.top) / NUMBER_2;
        }

        private int getTaskDisplayMode() {
            // When the display mode changed, the current mode value is swapped to the task's
            // original one. Unexpected values are logged and passed through.
            int foldDisplayMode = FoldDeviceManager.getCurrentDisPlayMode();
            if (mIsScreenDisplayModeChanged) {
                if (FoldDeviceManager.isMainDisplayMode()) {
                    foldDisplayMode = 1;
                } else if (foldDisplayMode == 1) {
                    foldDisplayMode = 2;
                } else {
                    Logger.warn(TAG, "getTaskDisplayMode, mode is wrong!");
                }
            }
            return foldDisplayMode;
        }

        private Point getTaskScreenSizeWithRotate() {
            Point taskScreenPoint = getTaskScreenSize();
            // With a changed mode and a rotated thumbnail, the task screen axes are swapped.
            if (mIsScreenDisplayModeChanged && isThumbnailRotated) {
                taskScreenPoint = new Point(taskScreenPoint.y, taskScreenPoint.x);
            }
            return taskScreenPoint;
        }

        private Point getTaskScreenSize() {
            return mIsScreenDisplayModeChanged ? getFoldTaskScreenPoint() : getTaskShowScreenSize();
        }

        private Rect getInsets() {
            boolean isTaskMultiWindow = isMultiWindow();
            int orientation = getOrientation();
            Rect bounds = thumbnailData.bounds;
            Rect thumbnailInsets = thumbnailData.insets;
            // Task height over screen height, using the task bounds from getTaskBounds. Bounds
            // bottom 2340 on a 2340 screen gives 1.
            float scale = (float) getTaskBounds().height() / mScreenPoint.y;
            boolean isNotSecondary = false;
            if (isTaskMultiWindow) {
                isNotSecondary = !LayoutUtils.isSecondaryOfTopAndBottom(bounds, true);
            }

            // The last-but-one flag is false outside multi-window, because isNotSecondary stays
            // false there.
            return LayoutUtils.getNormalizedInsets(thumbnailInsets, orientation, scale,
                    !isTopBottomFullLandSplitScreen() && !isNeedAdaptDivider()
                            && !isTopBottomSplitScreen() && isNotSecondary, isTaskMultiWindow);
        }

        private boolean isTopBottomSplitScreen() {
            boolean hasPrimaryThumbnailData = mPrimaryThumb != null && mPrimaryThumb.thumbnailData != null
                    && mPrimaryThumb.thumbnailData.bounds != null;
            boolean hasSecondThumbnailData = mSecondThumb != null && mSecondThumb.thumbnailData != null
                    && mSecondThumb.thumbnailData.bounds != null;

            // Stacked splits share a left edge. Mode-103 pairs and single tasks are excluded.
            return !mIsMultiTaskMagicWindow && !mIsFullFreeformWindowMode && hasPrimaryThumbnailData
                    && hasSecondThumbnailData && mPrimaryThumb.thumbnailData.bounds.left
                    == mSecondThumb.thumbnailData.bounds.left;
        }

        private void updateThumbnailMatrix() {
            // Rotation is decided first because the scales and translations below depend on it.
            boolean isRotate = isRotate4UpdateThumbnail();
            // Reset so a stale clip is not reused when no shader can be built.
            thumbnailClipBottom = -1;
            if (thumbnailBitmapShader != null && isValidThumbnail()) {
                final float scale = thumbnailData.scale;
                Rect insets = getInsets();
                // Insets are in screen pixels and are multiplied by the data scale into bitmap
                // pixels. Left and right insets are removed from the width, and only the top inset
                // from the height.
                float contentWidth = thumbnailData.thumbnail.getWidth()
                        - (insets.left + insets.right) * scale;
                float contentHeight = thumbnailData.thumbnail.getHeight()
                        - insets.top * scale;
                // Scale from the bitmap to the slot. It is used on X, and on Y too unless the
                // correction case below replaces it.
                float scaleXLocal = getScaleX4UpdateThumbnail(isRotate, contentWidth, contentHeight, insets, true);
                float scaleX = DEFAULT_FLOAT;
                if (getTaskDisplayWidth() != 0) {
                    // Multi-window content is measured from the bounds minus insets, while Y keeps
                    // the bitmap scale.
                    if (isMultiWindow()) {
                        Rect bounds = thumbnailData.bounds;
                        if (bounds != null) {
                            float taskWidth = bounds.right - bounds.left - (insets.left + insets.right) * scale;
                            float taskHeight = bounds.bottom - bounds.top - insets.top * scale;
                            contentWidth = taskWidth;
                            contentHeight = taskHeight;
                        }
                        scaleX = scaleXLocal;
                    } else if (isNeedCorrectThumbnail()) {
                        // Corrected thumbnails get a Y scale that makes the content fill the
                        // display height; overview uses the current progress.
                        float targetSize = isRotate ? contentWidth : contentHeight;
                        float displayHeight = isOverviewState() ? getTaskDisplayHeight()
                                : getTaskDisplayHeightByProgress(0);
                        scaleX = displayHeight / targetSize;
                    } else {
                        scaleX = scaleXLocal;
                    }
                }
                thumbnailScale = scaleXLocal;

                // The shader receives the matrix immediately, and the clip bottom is derived from
                // the same scales.
                processThumbnailMatrixByRotate(isRotate, insets, contentWidth, scaleXLocal, scaleX);
                thumbnailBitmapShader.setLocalMatrix(thumbnailMatrix);
                updateThumbnailClipBottom(isRotate, contentWidth, contentHeight, scaleX);
                thumbnailPaint.setShader(thumbnailBitmapShader);
            }
            // Rotated thumbnails reset the overlay; others pass it the new matrix.
            if (isRotate) {
                mOverlay.reset();
            } else {
                mOverlay.setTaskInfo(thumbnailTask, thumbnailData, thumbnailMatrix);
            }

            // Stored last, so the size helpers called above saw the previous value unless a scale
            // helper had already set it.
            isThumbnailRotated = isRotate;
        }

        /**
         * Update thumbnail matrix in middle ground.
         */
        private void updateMidGridMatrix() {
            // Fit-inside uniform scale without insets, using the middle-ground rotation test.
            boolean isRotate = isRotate4MidGridThumbnail();
            if (thumbnailBitmapShader != null && isValidThumbnail()) {
                thumbnailScale = getScaleX4MidGridThumbnail(isRotate);
                processMidGridMatrixByRotate(isRotate, thumbnailScale);
                thumbnailBitmapShader.setLocalMatrix(thumbnailMatrix);
                thumbnailPaint.setShader(thumbnailBitmapShader);
            }
            if (isRotate) {
                mOverlay.reset();
            } else {
                mOverlay.setTaskInfo(thumbnailTask, thumbnailData, thumbnailMatrix);
            }
            isThumbnailRotated = isRotate;
        }

        /**
         * Whether bounds is rotate or not in middle ground.
         */
        private boolean isRotate4MidGridThumbnail() {
            // Without bounds the window is treated as unrotated.
            boolean isValidBounds = isValidBounds();
            if (!isValidBounds) {
                Logger.warn(TAG, "thumbnail is null, return rotate false");
                return false;
            }
            Rect boundsRect = thumbnailData.bounds;
            final float gapBoundSize = boundsRect.bottom - boundsRect.top;
            // Rotated when (screen height − bounds height) / screen width reaches 0.01. A
            // 1080×2340 screen with full-height bounds gives 0; bounds 1080 tall give about 1.17.
            return Float.compare(Math.abs((float) mScreenPoint.y / mScreenPoint.x
                    - gapBoundSize / mScreenPoint.x), EPS) >= 0;
        }

        private void updateThumbnailClipBottom(boolean isRotate, float contentWidth, float contentHeight, float scaleX) {
            // Content extent along the display height after scaling, floored at 0.
            float thumbnailClipBottomLocal = isRotate ? contentWidth * scaleX : contentHeight * scaleX;
            if (Float.compare(thumbnailClipBottomLocal, 0.0f) < 0) {
                thumbnailClipBottomLocal = 0.0f;
            }
            // Kept only when the rounded gap below it is positive. Content 1130 at scale 0.8 gives
            // 904, which is kept in a 1000 px display; 1300 would leave the clip at −1.
            if (Math.round(
                getTaskDisplayFloatHeightByProgress(mFullscreenProgress) - thumbnailClipBottomLocal) > 0) {
                thumbnailClipBottom = thumbnailClipBottomLocal;
            }
        }

        private float getScaleX4UpdateThumbnail(boolean isNeedRotate, float contentWidth,
                                                float contentHeight, Rect insets, boolean checkBounds) {
            // A zero display width gives scale 0.
            if (getTaskDisplayWidth() == 0) {
                return 0.0f;
            }

            if (isMultiWindow()) {
                // Set before the size calculation because calculateDrawSize swaps axes based on
                // it.
                this.isThumbnailRotated = isNeedRotate;
                return getMultiThumbnailScaleX(isNeedRotate, insets, checkBounds);
            }
            return getThumbnailScaleX(isNeedRotate, contentWidth, contentHeight);
        }

        private float getScaleX4MidGridThumbnail(boolean isNeedRotate) {
            if (getTaskDisplayWidth() == 0) {
                return 0.0f;
            }
            this.isThumbnailRotated = isNeedRotate;
            // Without bounds or a usable bitmap the scale falls back to 1.
            if (!isValidThumbnailData()) {
                return 1.0f;
            }

            float thumbnailWidth = thumbnailData.thumbnail.getWidth();
            float thumbnailHeight = thumbnailData.thumbnail.getHeight();
            float scale;
            final PointF size = calMidGridDrawSize();

            if (isNeedRotate) {
                // Fits the bitmap inside the window (minimum of the two ratios). A 375×750 window
                // and a 540×1170 bitmap give min(0.641, 0.694) = 0.641.
                scale = DataProcessUtil.getMinValue(size.y / thumbnailWidth, size.x
                        / thumbnailHeight);
            } else {
                scale = DataProcessUtil.getMinValue(size.y / thumbnailHeight, size.x
                        / thumbnailWidth);
            }
            thumbnailScale = scale;
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "MiddleGround  thumbnailWidth:%f, thumbnailHeight:%f, isRotate:%b, scale:%f",
                    thumbnailWidth, thumbnailHeight, isNeedRotate, scale));
            return scale;
        }

        private boolean isRotate4UpdateThumbnail() {
            // A missing shader, bitmap or width means no rotation.
            if (thumbnailBitmapShader == null || !isValidThumbnail()) {
                return false;
            }
            if (getTaskDisplayWidth() == 0) {
                return false;
            }
            if (isMultiWindow()) {
                return isMultiTaskNeedRotate();
            } else {
                // Floating remote tasks are never rotated.
                if (isThumbnailDataFreeForm() && getTaskConfig().isRemoteTask()) {
                    return false;
                }
                RecentsView recentsView = getRecentsView().orElse(null);
                RecentsOrientedState state = recentsView != null ? recentsView.getOrientedState()
                        : null;
                return new ThumbnailRotateState().isThumbnailNeedRotate(getContext(), thumbnailData, state);
            }
        }

        private void processThumbnailMatrixByRotate(boolean isRotate,
                            Rect insets, float contentWidth, float scaleXLocal, float scaleXLocal2) {
            float scale = thumbnailData.scale;
            // Floating tasks are centred in the view with the progress-0 display height, then
            // scaled about the view centre.
            if (isFreeForm()) {
                float contentHeight = thumbnailData.thumbnail.getHeight();
                thumbnailMatrix.setTranslate(-insets.left * scale
                                + (TaskThumbnailView.this.getMeasuredWidth() - contentWidth) / 2.0f,
                        -insets.top * scale
                                + (TaskThumbnailView.this.getDisplayHeightByProgress(DEFAULT_FLOAT)
                                - contentHeight) / 2.0f);
                thumbnailMatrix.postScale(scaleXLocal, scaleXLocal2,
                        TaskThumbnailView.this.getMeasuredWidth() / 2.0f,
                        TaskThumbnailView.this.getDisplayHeightByProgress(DEFAULT_FLOAT) / 2.0f);
            } else {
                float dragCompensationAble = DEFAULT_FLOAT;
                // Shifts left by half of 5% of the content width to match the 1.05 enlargement in
                // getThumbnailScalexForFoldDevice.
                if (isNeedEnlargeToCoverBlackCorner()) {
                    dragCompensationAble = ENLARGE_THUMBNAIL_PERCENT_TO_COVER_CORNER * contentWidth / NUMBER_2;
                }
                if (isRotate) {
                    ThumbnailRotateState rotateState = new ThumbnailRotateState();
                    RecentsView recentsView = getRecentsView().orElse(null);
                    int rotateDir = rotateState.getRotationDir(getContext(), thumbnailData,
                            recentsView != null ? recentsView.getOrientationHandler() : null);
                    // A ±90° turn about the origin moves the image to negative x (for +1) or
                    // negative y (for −1). The translations below move it back by the bitmap
                    // height or width.
                    thumbnailMatrix.setRotate(rotateDir * 90);
                    // The inset to crop is taken from whichever bitmap edge becomes the new top or
                    // left after the turn.
                    int top = rotateDir == 1 ? insets.bottom : insets.top;
                    int left = rotateDir == -1 ? insets.left : insets.right;
                    // Foldable multi-window windows not on the first screen turned by +1 keep
                    // their bottom inset uncropped.
                    if (!isTahitiFirstScreen()
                            && isMultiWindow() && rotateDir == 1 && insets.bottom > 0) {
                        top = 0;
                    }
                    thumbnailMatrix.postTranslate(-top * scale - dragCompensationAble,
                            -left * scale);
                    if (rotateDir == 1) {
                        thumbnailMatrix.postTranslate(thumbnailData.thumbnail.getHeight(), 0);
                    } else {
                        thumbnailMatrix.postTranslate(0, thumbnailData.thumbnail.getWidth());
                    }
                    thumbnailMatrix.postScale(scaleXLocal, scaleXLocal2);
                    boolean isThirdHomeInLand = TouchInteractionService.isThirdHome()
                            || recentsView == null ? false : recentsView.getOrientedState().isLandscape();
                    boolean needAdapterExcessHeight = rotateDir == -1 && !isThirdHomeInLand;
                    if (needAdapterExcessHeight) {
                        // Shifts the image up by the amount the scaled content overflows the view.
                        float excessHeight = getExcessHeight(contentWidth, scaleXLocal);
                        thumbnailMatrix.postTranslate(0, -excessHeight);
                    }
                } else {
                    thumbnailMatrix.setTranslate(-insets.left * scale - dragCompensationAble,
                            -insets.top * scale);
                    thumbnailMatrix.postScale(scaleXLocal, scaleXLocal2);
                }
            }
        }

        private boolean isValidBounds() {
            return thumbnailData != null && thumbnailData.bounds != null;
        }

        private boolean isValidThumbnail() {
            return thumbnailData != null && thumbnailData.thumbnail != null
                    && !thumbnailData.thumbnail.isRecycled();
        }

        private boolean isValidThumbnailData() {
            return isValidBounds() && isValidThumbnail();
        }

        private Rect getTaskBounds() {
            // The bottom-right of the second slot's bounds, else the primary's, else the whole
            // screen. Second bounds (0, 1200, 1080, 2340) give (0, 0, 1080, 2340).
            if (mSecondThumb != null && mSecondThumb.isValidBounds()) {
                Rect rect = mSecondThumb.thumbnailData.bounds;
                return new Rect(0, 0, rect.right, rect.bottom);
            }
            if (mPrimaryThumb != null && mPrimaryThumb.isValidBounds()) {
                Rect rect = mPrimaryThumb.thumbnailData.bounds;
                return new Rect(0, 0, rect.right, rect.bottom);
            }
            return new Rect(0, 0, mScreenPoint.x, mScreenPoint.y);
        }

        private float getThumbnailScaleX(boolean isRotate, float contentWidth, float contentHeight) {
            // Ratios of the view to the bitmap, handed to the floating or the regular scale rule.
            final float widthScale = (float) TaskThumbnailView.this.getMeasuredWidth()
                    / thumbnailData.thumbnail.getWidth();
            final float heightScale = (float) TaskThumbnailView.this.getMeasuredHeight()
                    / thumbnailData.thumbnail.getHeight();
            if (isFreeForm()) {
                return getThumbnailScalexForFreeForm(widthScale, heightScale);
            } else {
                return getThumbnailScalexForNotFreeForm(isRotate, contentWidth, contentHeight, widthScale,
                        heightScale);
            }
        }

        private void processMidGridMatrixByRotate(boolean isRotate, float scale) {
            // Same rotation and translation as processThumbnailMatrixByRotate without inset
            // cropping, with a uniform scale.
            if (isRotate) {
                ThumbnailRotateState rotateState = new ThumbnailRotateState();
                RecentsView recentsView = getRecentsView().orElse(null);
                int rotateDir = rotateState.getRotationDir(getContext(), thumbnailData,
                        recentsView != null ? recentsView.getOrientationHandler() : null);
                thumbnailMatrix.setRotate(rotateDir * 90);
                if (rotateDir == 1) {
                    thumbnailMatrix.postTranslate(thumbnailData.thumbnail.getHeight(), 0);
                } else {
                    thumbnailMatrix.postTranslate(0, thumbnailData.thumbnail.getWidth());
                }
                thumbnailMatrix.postScale(scale, scale);
            } else {
                thumbnailMatrix.setTranslate(0, 0);
                thumbnailMatrix.postScale(scale, scale);
            }
        }

        private float getThumbnailScalexForNotFreeForm(boolean isRotate, float contentWidth,
                        float contentHeight, float widthScale, float heightScale) {
            float lastScale;
            float measuredWidth = (float) getMeasuredWidth();
            float measuredHeight = (float) getMeasuredHeight();
            float scaleX = measuredWidth / contentWidth;
            float scaleY = measuredHeight / contentHeight;
            RecentsView recentsView = getRecentsView().orElse(null);
            boolean isLand = false;
            if (recentsView != null) {
                // The orientation handler picks the X or Y content ratio as the default scale.
                // Without a RecentsView, X is used.
                lastScale = recentsView.getOrientationHandler().getPrimaryValue(scaleX, scaleY);
                isLand = recentsView.getOrientedState().isLandscape();
            } else {
                lastScale = scaleX;
            }
            if (isRotate) {
                lastScale = measuredWidth / contentHeight;
            }

            if (isRotate) {
                scaleX = measuredWidth / contentHeight;
            }

            scaleY = isRotate ? measuredHeight / contentWidth : measuredHeight / contentHeight;

            // Within 0.01, the bitmap and the view have the same shape.
            boolean isWidthEqualHeight = Float.compare(Math.abs(widthScale - heightScale), EPS)
                    <= 0;
            // Non-foldable local devices with unrotated thumbnails: a same-shape portrait
            // thumbnail fills the view (max ratio), or fits it for mode 102. Mode 102 always fits
            // (min of the content ratios).
            if (!FoldDeviceManager.isFoldable() && RecentsLayoutManager.getDisplayDevice().isLocalDevice()
                    && !isRotate) {
                if (isWidthEqualHeight && !isRotate && !isLand) {
                    boolean isFreeFormThumbnail = thumbnailData.windowingMode == 102;
                    lastScale = isFreeFormThumbnail
                            ? DataProcessUtil.getMinValue(widthScale, heightScale)
                            : DataProcessUtil.getMaxValue(widthScale, heightScale);
                }
                return thumbnailData.windowingMode == 102
                        ? DataProcessUtil.getMinValue(scaleX, scaleY) : lastScale;
            }
            // Foldable devices, remote devices and rotated thumbnails use the fold rule with the
            // default scale.
            return getThumbnailScalexForFoldDevice(isRotate, isWidthEqualHeight, lastScale);
        }

        private float getThumbnailScalexForFoldDevice(boolean isRotate, boolean isWidthEqualHeight,
                        float scale) {
            // Unless the shapes match and the bitmap has a bottom inset, the scale is recomputed
            // from the raw bitmap. Mode 102 fits and the others fill.
            if (!isWidthEqualHeight || thumbnailData.insets.bottom <= 0) {
                float height = TaskThumbnailView.this.getMeasuredHeight();
                if (isRotate) {
                    scale = (thumbnailData.windowingMode == 102)
                            ? DataProcessUtil.getMinValue(
                            (float) TaskThumbnailView.this.getMeasuredWidth()
                                    / thumbnailData.thumbnail.getHeight(),
                            height / thumbnailData.thumbnail.getWidth())
                            :
                            DataProcessUtil.getMaxValue(
                                    (float) TaskThumbnailView.this.getMeasuredWidth()
                                            / thumbnailData.thumbnail.getHeight(),
                                    height / thumbnailData.thumbnail.getWidth());
                } else {
                    scale = (thumbnailData.windowingMode == 102)
                            ? DataProcessUtil.getMinValue(height / thumbnailData.thumbnail.getHeight(),
                            (float) TaskThumbnailView.this.getMeasuredWidth()
                                    / thumbnailData.thumbnail.getWidth())
                            :
                            DataProcessUtil.getMaxValue(height / thumbnailData.thumbnail.getHeight(),
                                    (float) TaskThumbnailView.this.getMeasuredWidth()
                                            / thumbnailData.thumbnail.getWidth());
                }
                // Enlarged by 5% when the foldable single-task rule applies.
                return isNeedEnlargeToCoverBlackCorner() ? scale * 1.05f : scale;
            }
            return scale;
        }

        private boolean isNeedEnlargeToCoverBlackCorner() {
            return FoldDeviceManager.isFoldable() && !isMultiWindow()
                    && MultiWindow.isPriOrSecWindowMode(thumbnailData.windowingMode);
        }

        private float getMultiThumbnailScaleX(boolean isNeedRotate, Rect insets, boolean checkBounds) {
            if (!isValidThumbnailData()) {
                return 1.0f;
            }
            // The top inset is converted to bitmap pixels and removed from the visible height.
            float top = insets.top * thumbnailData.scale;
            float thumbnailWidth = thumbnailData.thumbnail.getWidth();
            float visibleHeight = thumbnailData.thumbnail.getHeight() - top;
            // updateThumbnailMatrix passes true, so the scale uses the progress-0 size and does
            // not vary during the fullscreen animation.
            final PointF thumbnailSize = checkBounds ? calculateOriginDrawThumbSize()
                    : calculateDrawThumbSize();

            float scale;
            if (isNeedRotate) {
                if (Float.compare(top, 0.0f) > 0) {
                    // For rotated windows, the slot width is reduced by the inset's share of the
                    // visible height.
                    thumbnailSize.x *= 1.0f - top / visibleHeight;
                }
                // Fills the slot (maximum ratio). A 250×482 slot with a 540 px wide bitmap and
                // 1090 visible height gives max(0.442, 0.463) = 0.463.
                scale = DataProcessUtil.getMaxValue(thumbnailSize.y / thumbnailWidth,
                        thumbnailSize.x / visibleHeight);
            } else {
                scale = DataProcessUtil.getMaxValue(thumbnailSize.y / visibleHeight,
                        thumbnailSize.x / thumbnailWidth);
            }
            thumbnailScale = scale;
            return scale;
        }

        private float getThumbnailScalexForFreeForm(float widthScale, float heightScale) {
            float lastScale;
            // Bitmap size divided by the data scale gives screen pixels, which are then shown at
            // the recents scale and compared with the display.
            boolean heightExceedsScreen = thumbnailData.thumbnail.getHeight()
                    * TaskThumbnailView.this.getRecentScale() / thumbnailData.scale
                    > TaskThumbnailView.this.getDisplayHeightByProgress(DEFAULT_FLOAT);
            boolean widthExceedsScreen = thumbnailData.thumbnail.getWidth()
                    * TaskThumbnailView.this.getRecentScale() / thumbnailData.scale
                    > getTaskDisplayWidth();
            if (heightExceedsScreen && widthExceedsScreen) {
                lastScale = DataProcessUtil.getMinValue(widthScale, heightScale)
                        * MAX_THUMBNAIL_SCALE_IN_SUPERPOWER;
            } else if (heightExceedsScreen) {
                lastScale = heightScale * MAX_FREEFORM_THUMBNAIL_SCALE;
            } else {
                lastScale = widthExceedsScreen
                        ? widthScale * MAX_FREEFORM_THUMBNAIL_SCALE
                        : TaskThumbnailView.this.getRecentScale() / thumbnailData.scale;
            }
            return lastScale;
        }

        /**
         * Whether the multi window thumbnail needs to be rotated to match the current orientation.
         */
        private boolean isMultiTaskNeedRotate() {
            // Bounds spanning the full screen width mean a stacked split, rotated unless portrait.
            // Bounds spanning the full height mean side by side, rotated unless landscape.
            // Anything else is not rotated.
            if (!isValidBounds()) {
                return false;
            }
            Rect bounds = thumbnailData.bounds;
            int boundsWidth = bounds.right - bounds.left;
            int boundsHeight = bounds.bottom - bounds.top;
            int orientation = getOrientation();
            if (FoldDeviceManager.isFoldable()) {
                return isTahitiMultiTaskNeedRotate();
            }

            Point taskShowScreenPoint = getTaskShowScreenSize();
            if (boundsWidth == taskShowScreenPoint.x || boundsWidth == taskShowScreenPoint.y) {
                return orientation != Configuration.ORIENTATION_PORTRAIT;
            }
            if (boundsHeight == taskShowScreenPoint.x || boundsHeight == taskShowScreenPoint.y) {
                return orientation != Configuration.ORIENTATION_LANDSCAPE;
            }
            return false;
        }

        /**
         * Same idea per display mode value. It uses the fold-aware task screen size and the task's
         * own orientation instead of the device screen.
         */
        private boolean isTahitiMultiTaskNeedRotate() {
            if (!isValidBounds()) {
                return false;
            }
            Rect bounds = thumbnailData.bounds;
            int boundsWidth = bounds.right - bounds.left;
            int boundsHeight = bounds.bottom - bounds.top;
            int curMode = getTaskDisplayMode();
            Point taskScreenPoint = getTaskScreenSize();
            int taskScreenOrientation = getTahitiTaskScreenOrientation();
            int orientation = getOrientation();
            switch (curMode) {
                case 1:
                    if (boundsHeight != taskScreenPoint.y && boundsWidth != taskScreenPoint.x) {
                        return true;
                    }
                    return mIsScreenDisplayModeChanged && taskScreenOrientation != orientation;
                case 2:
                    if (boundsWidth == taskScreenPoint.x || boundsWidth == taskScreenPoint.y) {
                        return orientation != Configuration.ORIENTATION_PORTRAIT;
                    }
                    if (boundsHeight == taskScreenPoint.x || boundsHeight == taskScreenPoint.y) {
                        return orientation != Configuration.ORIENTATION_LANDSCAPE;
                    }
                    return false;
                case 7:
                    if (boundsWidth == taskScreenPoint.x
                            || (boundsHeight == taskScreenPoint.y && taskScreenPoint.x > taskScreenPoint.y)) {
                        return taskScreenOrientation != orientation;
                    }
                    return taskScreenOrientation == orientation;
                default:
                    return false;
            }
        }

        private boolean isNeedCorrectThumbnail() {
            // Invalid data, a zero scale or an empty bitmap never needs correction.
            if (thumbnailData == null || thumbnailData.thumbnail == null || mScreenPoint == null
                    || Float.compare(thumbnailData.scale, 0.0f) <= 0
                    || thumbnailData.thumbnail.getWidth() <= 0 || thumbnailData.thumbnail.getHeight() <= 0) {
                return false;
            }
            // Bitmap sides are divided by the data scale to compare them with screen pixels.
            float shortSide = DataProcessUtil.getMinValue((float) thumbnailData.thumbnail.getWidth(),
                    (float) thumbnailData.thumbnail.getHeight()) / thumbnailData.scale;
            float longSide = DataProcessUtil.getMaxValue((float) thumbnailData.thumbnail.getWidth(),
                    (float) thumbnailData.thumbnail.getHeight())
                    / thumbnailData.scale;
            float screenShortSide = DataProcessUtil.getMinValue((float) mScreenPoint.x, (float) mScreenPoint.y);
            float screenLongSide = DataProcessUtil.getMaxValue((float) mScreenPoint.x, (float) mScreenPoint.y);

            boolean hasNotchSession = Launcher.getLauncher() != null
                    && HwNotchUtils.getInstance(Launcher.getLauncher()).isDisplayNotchSwitchOpen();
            int roConfSideWidth = LayoutConfigFactory.getMaterial().getRoConfSideWidth();
            boolean heightCompensation = hasNotchSession
                    && (TouchInteractionService.isThirdHome()
                    ? Utilities.isLandscape(getContext()) : DisplayRotationListener.isLandscape())
                    && Float.compare(Math.abs(HwNotchUtils.getInstance(
                    Launcher.getLauncher()).getNotchHeight() + longSide - screenLongSide), 1) <= 0;
            // True when the short side plus both side strips is within 1 px of the screen short
            // side. Short side 1000 plus 2 × 40 matches 1080.
            boolean needCorrectWidthScale = roConfSideWidth > 0
                    && Float.compare(Math.abs(shortSide + roConfSideWidth * 2.0f
                    - screenShortSide), 1) <= 0;
            return heightCompensation || needCorrectWidthScale;
        }

        private float getExcessHeight(float contentWidth, float scaleX) {
            // Amount by which the scaled content exceeds the view height. The mode-changed case
            // uses the task region height.
            int foldDisplayMode = FoldDeviceManager.getCurrentDisPlayMode();
            float height = TaskThumbnailView.this.getMeasuredHeight();
            if (mIsScreenDisplayModeChanged) {
                if (FoldDeviceManager.isMainDisplayMode()) {
                    foldDisplayMode = 1;
                } else if (FoldDeviceManager.isFullDisplayMode()) {
                    foldDisplayMode = 2;
                } else {
                    Logger.warn(TAG, "getExcessHeight, foldDisplayMode is wrong!");
                }
                if (!mIsFullFreeformWindowMode) {
                    Point point = getFoldTaskScreenPoint();
                    float scale;
                    if (getTahitiTaskScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                        scale = isThumbnailRotated ? LayoutUtils.getLandScale()
                                : LayoutUtils.getPortraitScale();
                    } else {
                        scale = isThumbnailRotated ? LayoutUtils.getPortraitScale()
                                : LayoutUtils.getLandScale();
                    }
                    height = point.y * scale;
                    if (isThumbnailRotated) {
                        height = point.x * scale;
                    }
                }
            }

            if (FoldDeviceManager.isFoldable() && foldDisplayMode != 1
                    && DisplayRotationListener.isLandscape()) {
                // Foldable landscape outside mode 1 measures the overflow in bitmap pixels. Mode 1
                // in landscape never shifts.
                return thumbnailData.thumbnail.getWidth() - height / scaleX;
            } else if (FoldDeviceManager.isFoldable()
                    && foldDisplayMode == 1
                    && DisplayRotationListener.isLandscape()) {
                return 0;
            }
            // Content 1000 at scale 0.5 in a 450 px view gives a 50 px upward shift.
            return contentWidth * scaleX - height;
        }

        public boolean isFreeForm() {
            // Requires multi-window support and key mode 102; isThumbnailDataFreeForm checks the
            // data mode without that support check.
            return thumbnailTask != null && thumbnailTask.key != null && MultiWindow.isSupport()
                    && thumbnailTask.key.windowingMode == 102;
        }

        public boolean isFullScreenMode() {
            if (thumbnailTask != null && thumbnailTask.key != null) {
                // Key windowing modes 0 and 1 both count as full screen.
                return thumbnailTask.key.windowingMode == 1
                        || thumbnailTask.key.windowingMode == 0;
            }
            return false;
        }

        private boolean isMagicWinMode() {
            return thumbnailTask != null && thumbnailTask.key != null
                    && thumbnailTask.key.windowingMode == 103;
        }

        private void drawTips(Canvas canvas) {
            if (canvas == null) {
                return;
            }
            if (mTipsDrawer != null) {
                mTipsDrawer.drawTips(canvas);
            }
        }

        private boolean isNeedDrawTips() {
            return mTipsDrawer != null && mTipsDrawer.isNeedDrawTips();
        }

        private boolean isThumbnailDataFreeForm() {
            if (thumbnailData == null) {
                return false;
            }
            return thumbnailData.windowingMode == 102;
        }
    }

    private boolean isNeedAdaptDivider() {
        // Portrait main display with the second window wide and at the left edge.
        return !isOriLandscape() && FoldDeviceManager.isMainDisplayMode()
                && isSecondThumbOnLandScapeBottom();
    }

    /**
     * Return true when second thumb is on land bottom.
     */
    private boolean isSecondThumbOnLandScapeBottom() {
        // Wider-than-tall bounds starting at x 0 mark the second window as the bottom half of a
        // landscape split.
        if (mSecondThumb != null && mSecondThumb.thumbnailData != null
                && mSecondThumb.thumbnailData.bounds != null) {
            final boolean isLandShotBounds =
                    mSecondThumb.thumbnailData.bounds.width() > mSecondThumb.thumbnailData.bounds
                            .height();
            if (isLandShotBounds && mSecondThumb.thumbnailData.bounds.left == 0) {
                return true;
            }

        }
        return false;
    }

    /**
     * Used with CASE below:draw divider.
     */
    private boolean isPortDivider() {
        // True lays the pair out side by side and draws the bar between them; false stacks them.
        // The full-land and adapted cases follow the primary's rotation.
        if (isTopBottomFullLandSplitScreen() || isNeedAdaptDivider()) {
            return mPrimaryThumb.isThumbnailRotated;
        }
        if (FoldDeviceManager.isFoldable() && !isTahitiFirstScreen()) {
            return !mPrimaryThumb.isThumbnailRotated;
        } else {
            return getOrientation() == Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    private void drawDivider(
            Canvas canvas,
            ThumbnailView primary,
            ThumbnailView second,
            boolean isPortDivider) {

        // A missing task or shader on either side skips the divider.
        if (primary == null || primary.thumbnailTask == null
                || primary.thumbnailBitmapShader == null) {
            Logger.warn(TAG, "drawDivider, primaryThumb thumbnailView is invalid!");
            return;
        }

        if (second == null || second.thumbnailTask == null
                || second.thumbnailBitmapShader == null) {
            Logger.warn(TAG, "drawDivider, secondThumb thumbnailView is invalid!");
            return;
        }

        int adaptInsetsX = 0;
        int adaptInsetsY;
        // The status-bar height is added to the divider position where the thumbnails were shifted
        // by it.
        if (isTopBottomFullLandSplitScreen()) {
            adaptInsetsY = (isOriLandscape() && !mPrimaryThumb.isThumbnailRotated)
                    ? mStatusBarHeight : 0;
            if (mPrimaryThumb.isThumbnailRotated) {
                adaptInsetsX = mStatusBarHeight;
            }
        } else {
            if (isNeedAdaptDivider() && mPrimaryThumb.isThumbnailRotated) {
                adaptInsetsX = mStatusBarHeight;
            }
            adaptInsetsY = adaptInsetsX;
        }

        final PointF primarySize = primary.calculateDrawBoundsSize();
        final PointF secondSize = second.calculateDrawThumbSize();
        float canvasHeight = mPrimaryThumb.getTaskDisplayHeight();
        float canvasWidth = mPrimaryThumb.getTaskDisplayWidth();
        // The gap left by both thumbnails along the split axis. Width 1000 with two 495 px slots
        // leaves 10.
        canvasWidth = isPortDivider ? canvasWidth - primarySize.x - secondSize.x : canvasWidth;
        canvasHeight = isPortDivider ? canvasHeight : canvasHeight - primarySize.y - secondSize.y;

        float dragRatio = isPortDivider ? mDividerDragHeight : mDividerDragWidth;

        float dragLength = dragRatio;

        float scale = getDividerScale(primary);
        dragLength *= scale;
        // The bar is centred in the gap. A drag height of 60 at scale 0.4 gives 24, so translateX
        // is 495 + (10 − 24) / 2 = 488.
        float translateX = isPortDivider ? (primarySize.x - adaptInsetsX * scale)
                + (canvasWidth - dragLength) / NUMBER_2 : (canvasWidth - dragLength) / NUMBER_2;
        float translateY;
        float w = isPortDivider ? mDividerDragWidth : mDividerDragHeight;
        float whr = w * scale;

        translateY = isPortDivider ? (canvasHeight - whr) / NUMBER_2
                : ((canvasHeight - whr) + adaptInsetsY * scale) / NUMBER_2 + primarySize.y;

        // A radius equal to the bar's long side gives fully rounded ends.
        float r = isPortDivider ? dragLength : whr;
        canvas.translate(translateX, translateY);
        mDividerPaint.setColor(mDividerColor);
        canvas.drawRoundRect(0, 0, dragLength, whr, r, r, mDividerPaint);
        canvas.translate(-translateX, -translateY);
    }

    private float getDividerScale(ThumbnailView primary) {
        // The recents scale, unless the display mode changed.
        float scale = getRecentScale();
        if (primary != null && (mIsScreenDisplayModeChanged)) {
            float thumbnailScale = primary.thumbnailData != null ? primary.thumbnailData.scale : 1;
            Point taskScreenSize = getTaskScreenPoint();
            if (!isTahitiFirstScreen()) {
                // On the second screen the scale is corrected by the region scale.
                return scale / (mTaskDrawRegionScale / THUMBNAIL_MAX_HEIGHT_SCALE);
            }

            boolean xSizeRight = taskScreenSize.x == mScreenPoint.x || taskScreenSize.x == mScreenPoint.y;
            boolean ySizeRight = taskScreenSize.y == mScreenPoint.x || taskScreenSize.y == mScreenPoint.y;
            // When neither task side matches a screen side, the primary's own scale times the data
            // scale is used, over the region scale.
            if (!xSizeRight && !ySizeRight) {
                return primary.thumbnailScale * thumbnailScale / mTaskDrawRegionScale;
            }
        }
        return scale;
    }

    private float calculateScreenModeChangeScale() {
        // No mode change means a region scale of 1.
        if (!mIsScreenDisplayModeChanged) {
            mTaskDrawRegionScale = 1;
            return 1;
        }

        float scale = 1;
        int orientation = (TouchInteractionService.isThirdHome())
                ? getContext().getResources().getConfiguration().orientation
                : DisplayRotationListener.getCurrentOrientation();

        Point taskScreenPoint = getFoldTaskScreenPoint();
        int taskOrientation = getTahitiTaskScreenOrientation();
        int curMode = FoldDeviceManager.getCurrentDisPlayMode();
        // Display mode values 1 and 7 share the full-screen rule; 2 uses the main-screen rule.
        if (curMode == 1) {
            scale = calcScaleInFullScreen(orientation, taskScreenPoint, taskOrientation);
        } else if (curMode == 2) {
            scale = calcScaleInMainScreen(orientation, taskScreenPoint, taskOrientation);
        } else if (curMode == 7) {
            scale = calcScaleInFullScreen(orientation, taskScreenPoint, taskOrientation);
        }

        mTaskDrawRegionScale = scale;
        return scale;
    }

    private float calcScaleInMainScreen(int orientation, Point taskScreenPoint, int taskOrientation) {
        float scale;
        // refresh the real screen size when the stored one is landscape
        if (FoldableState.isFoldDevice2() && mScreenPoint.x > mScreenPoint.y) {
            mScreenPoint = LayoutUtil.getScreenRealSize(getContext());
        }

        // Ratio of the screen to the task along the matching side, switching sides when
        // orientations differ. Screen 1080 over task width 2200 gives 0.49.
        if (taskOrientation == Configuration.ORIENTATION_PORTRAIT) {
            scale = (float) mScreenPoint.x / taskScreenPoint.x;
            if (taskOrientation != orientation) {
                scale = (float) mScreenPoint.y / taskScreenPoint.x;
            }
        } else {
            scale = (float) mScreenPoint.y / taskScreenPoint.y;
            if (taskOrientation != orientation) {
                scale = (float) mScreenPoint.x / taskScreenPoint.y;
            }
        }
        return scale;
    }

    private float calcScaleInFullScreen(int orientation, Point taskScreenPoint, int taskOrientation) {
        float scale;
        if (taskOrientation == Configuration.ORIENTATION_PORTRAIT) {
            scale = (float) mScreenPoint.y / taskScreenPoint.y;
            // When the heights differ, the status bar is left out of both. Screen 2480 and task
            // 2340 with a 100 px bar give 2380 / 2240 ≈ 1.06.
            if (mScreenPoint.y != taskScreenPoint.y) {
                float statusBarHeight = BaseActivity.getStatusBarHeight();
                scale = (mScreenPoint.y - statusBarHeight)
                        / (taskScreenPoint.y - statusBarHeight);
            }
            if (taskOrientation != orientation) {
                scale = (float) mScreenPoint.x / taskScreenPoint.y;
            }
        } else {
            scale = (float) mScreenPoint.x / taskScreenPoint.x;
            if (taskOrientation != orientation) {
                scale = (float) mScreenPoint.y / taskScreenPoint.x;
                if (mScreenPoint.y != taskScreenPoint.x) {
                    float statusBarHeight = BaseActivity.getStatusBarHeight();
                    scale = (mScreenPoint.y - statusBarHeight)
                            / (taskScreenPoint.x - statusBarHeight);
                }
            }
        }
        return scale;
    }

    private Point getFoldTaskScreenPoint() {
        // Split tasks on foldables use the size derived from the bounds; everything else uses the
        // screen.
        return !mIsFullFreeformWindowMode && FoldDeviceManager.isFoldable() ? getTaskScreenPoint()
                : mScreenPoint;
    }

    private Point getTaskScreenPoint() {
        if (mIsFullFreeformWindowMode || mIsMiddleGroundMode) {
            return mScreenPoint;
        }
        Rect rect = mSecondThumb.thumbnailData != null && mSecondThumb.thumbnailData.bounds != null
                ? mSecondThumb.thumbnailData.bounds : new Rect();
        RecentsView recentsView = getRecentsView().orElse(null);
        boolean isLandInSplit = recentsView != null && recentsView.getOrientedState().isLandscape();

        // Empty second bounds, or recents in landscape, fall back to the real screen size.
        if (rect.right == 0 || rect.bottom == 0 || isLandInSplit) {
            Logger.info(TAG, "getTaskScreenPoint: use mScreenPoint direct, secondThumbBounds:"
                    + rect + " mScreenPoint:" + mScreenPoint);
            return mScreenPoint;
        }
        return new Point(rect.right, rect.bottom);
    }

    private Point getTaskShowScreenSize() {
        Point taskScreenPoint = getTaskScreenPoint();
        // Sorted into short and long sides, then oriented to match the current orientation.
        int width = DataProcessUtil.getMinValue(taskScreenPoint.x, taskScreenPoint.y);
        int height = DataProcessUtil.getMaxValue(taskScreenPoint.x, taskScreenPoint.y);
        if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            return new Point(height, width);
        }
        return new Point(width, height);
    }

    private boolean isScreenDisplayModeChange() {
        // Only foldable split or group tasks can change display mode.
        if (mIsFullFreeformWindowMode || !FoldDeviceManager.isFoldable()) {
            return false;
        }
        Point taskScreenPoint = getFoldTaskScreenPoint();
        boolean isSizeNotValid = taskScreenPoint.x == 0 || taskScreenPoint.y == 0
                                || mScreenPoint.x == 0 || mScreenPoint.y == 0;
        if (isSizeNotValid) {
            Logger.warn(TAG, "size not valid, task screen:"
                            + taskScreenPoint + " mScreen:" + mScreenPoint);
            return false;
        }
        // Long-over-short aspect ratios. A 1080×2340 task gives 2.17 and a 2200×2480 screen gives
        // 1.13.
        float taskHWR = DataProcessUtil.getMaxValue((float) taskScreenPoint.x / taskScreenPoint.y,
                (float)taskScreenPoint.y / taskScreenPoint.x);
        float screenHWR = DataProcessUtil.getMaxValue((float) mScreenPoint.x / mScreenPoint.y,
                (float)mScreenPoint.y / mScreenPoint.x);
        float notchDiff = (float) HwNotchUtils.getInstance(getContext()).getNotchHeight()
                        / DataProcessUtil.getMinValue(taskScreenPoint.x, taskScreenPoint.y);
        float hWRDiff = Math.abs(taskHWR - screenHWR);
        // Changed when the aspect gap exceeds notch height over the task short side. A gap of 1.04
        // against 80 / 1080 ≈ 0.074 counts as changed.
        return Float.compare(hWRDiff, notchDiff) > 0;
    }

    private int getOrientation() {
        // A third-party home, an unknown rotation (−1) or a landscape RecentsView use the resource
        // configuration.
        if (TouchInteractionService.isThirdHome()) {
            return getContext().getResources().getConfiguration().orientation;
        }
        int orientation = DisplayRotationListener.getCurrentOrientation();
        RecentsView recentsView = getRecentsView().orElse(null);
        if (orientation == -1
                || (recentsView != null && recentsView.getOrientedState().isLandscape())) {
            return getContext().getResources().getConfiguration().orientation;
        }
        return orientation;
    }

    private boolean isOriLandscape() {
        if (TouchInteractionService.isThirdHome()) {
            return Utilities.isLandscape(getContext());
        }

        RecentsView recentsView = getRecentsView().orElse(null);
        return getOrientation() == Configuration.ORIENTATION_LANDSCAPE
                || (recentsView != null && recentsView.getOrientedState().isLandscape());
    }

    private boolean isTahitiFirstScreen() {
        if (!FoldDeviceManager.isFoldable()) {
            return false;
        }
        // After a mode change the task's screen is the opposite one: main display reports false
        // and full display reports true.
        if (mIsScreenDisplayModeChanged) {
            if (FoldDeviceManager.isMainDisplayMode()) {
                return false;
            } else if (FoldDeviceManager.isFullDisplayMode()) {
                return true;
            }
        }
        return FoldDeviceManager.isMainDisplayMode();
    }

    private boolean isTopBottomFullLandSplitScreen() {
        return FoldDeviceManager.isDisplayLikePad() && !mIsMultiTaskMagicWindow
                && !mIsFullFreeformWindowMode && mPrimaryThumb != null
                && isSecondThumbOnLandScapeBottom();
    }

    private float getRecentScale() {
        if (isTopBottomFullLandSplitScreen()) {
            // Fixed scale for full landscape top/bottom splits.
            return 0.3f;
        }
        return isOriLandscape() ? LayoutUtils.getLandScale() : LayoutUtils.getPortraitScale();
    }

    private float getOriginalOffset() {
        // Status-bar height in portrait and 0 in landscape.
        return isOriLandscape() ? 0.f
                : BaseActivity.getStatusBarHeight();
    }

    private float getOffset() {
        DeviceStateInfo deviceStateInfo = RecentsLayoutManager.getDeviceStateInfo();
        // Remote pad and remote foldable devices use no offset.
        if (deviceStateInfo != null
                && (deviceStateInfo.isRemoteDevicePad() || deviceStateInfo.isRemoteDeviceFlod())) {
            return DEFAULT_FLOAT;
        }
        // Status-bar height at recents scale, for example 100 × 0.4 = 40.
        return getOriginalOffset() * getRecentScale();
    }

    private int getDisplayHeightByProgress(float progress) {
        float curDisplayHeight = LayoutUtils.getTaskHeight();
        float measureHeight = (float) getMeasuredHeight();
        float displayHeight;
        // Measured height wins only when it differs from the layout height by 2 px or more.
        if ((int) Math.abs(curDisplayHeight - measureHeight) > INCREMENT_PIXEL) {
            displayHeight = measureHeight;
        } else {
            displayHeight = curDisplayHeight;
        }
        return Math.round(displayHeight - getOffset() * (1 - progress));
    }

    private int getDisplayWidthByProgress(float progress) {
        float curDisplayWidth = LayoutUtils.getTaskWidth();
        float measureWidth = getMeasuredWidth();
        float displayWidth;
        // Same selection for the width; the vertical status-bar offset is subtracted here too.
        if ((int) Math.abs(curDisplayWidth - measureWidth) > INCREMENT_PIXEL) {
            displayWidth = measureWidth;
        } else {
            displayWidth = curDisplayWidth;
        }
        return Math.round(displayWidth - getOffset() * (1 - progress));
    }

    public int getDisplayHeight() {
        return getDisplayHeightByProgress(mFullscreenProgress);
    }

    public int getDisplayWidth() {
        return getDisplayWidthByProgress(mFullscreenProgress);
    }

    /**
     * Reset scale,rotation,alpha,pivot about ViewTransforms.
     */
    public void resetViewTransforms() {
        // Skipped during the dismiss animation. translationX is left unchanged.
        RecentsView recentsView = getRecentsView().orElse(null);
        if (recentsView != null && recentsView.getTaskDissmissAniming()) {
            return;
        }

        setScaleX(1.0f);
        setScaleY(1.0f);
        setTranslationY(0.0F);
        setRotationX(0.0F);
        setAlpha(1.0f);
        resetPivot();
    }

    private void updateThumbnailPaintFilter() {
        // Middle-ground groups filter every window; otherwise both slots are filtered.
        if (mIsMiddleGroundMode) {
            for (ThumbnailView thumbnailView : mThumbnailViews) {
                updateThumbnailPaintFilter(thumbnailView);
            }
            invalidate();
            return;
        }
        updateThumbnailPaintFilter(mPrimaryThumb);
        updateThumbnailPaintFilter(mSecondThumb);
        invalidate();
    }

    private void updateThumbnailPaintFilter(ThumbnailView thumbnailView) {
        final int dimAlpha = (int) (mDimAlpha * ALPHA_UNIT);
        // With a shader, both paints get the cached multiply filter. Without one, the thumbnail
        // paint becomes a solid grey of the same brightness.
        if (thumbnailView.thumbnailBitmapShader != null) {
            LightingColorFilter lightingColorFilter = getLightingColorFilter(dimAlpha);
            thumbnailView.thumbnailPaint.setColorFilter(lightingColorFilter);
            thumbnailView.thumbnailBackgroundPaint.setColorFilter(lightingColorFilter);
        } else {
            thumbnailView.thumbnailPaint.setColorFilter(null);
            thumbnailView.thumbnailPaint.setColor(Color.argb(ALPHA_UNIT, dimAlpha, dimAlpha, dimAlpha));
        }
    }

    private int getTahitiTaskScreenOrientation() {
        // Unchanged display: the current rotation. Otherwise portrait or landscape from the task
        // screen shape.
        int orientation = DisplayRotationListener.getCurrentOrientation();
        if (!mIsScreenDisplayModeChanged) {
            return orientation;
        }

        Point taskScreenPoint = getFoldTaskScreenPoint();
        return taskScreenPoint.x < taskScreenPoint.y ? Configuration.ORIENTATION_PORTRAIT
                : Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Refreshed first because the matrix updates read the screen size.
        mScreenPoint = LayoutUtil.getScreenRealSize(getContext());
        if (mIsFullFreeformWindowMode) {
            mPrimaryThumb.updateThumbnailMatrix();
        } else if (mIsMiddleGroundMode) {
            for (ThumbnailView midThumbnail : mThumbnailViews) {
                midThumbnail.updateMidGridMatrix();
            }
            calculateScreenModeChangeScale();
        } else {
            // Split pairs re-evaluate the mode change before their matrices, as in
            // setMultiThumbnail.
            mIsScreenDisplayModeChanged = isScreenDisplayModeChange();
            mPrimaryThumb.updateThumbnailMatrix();
            mSecondThumb.updateThumbnailMatrix();
            calculateScreenModeChangeScale();
        }
        invalidate();
    }

    private static LightingColorFilter getLightingColorFilter(int brightness) {
        int clampedBrightness;
        // Clamped into 0..255, so 300 becomes 255 and −5 becomes 0. Each RGB channel is then
        // multiplied by brightness / 255 and nothing is added.
        if (brightness < 0) {
            clampedBrightness = 0;
        } else {
            clampedBrightness = DataProcessUtil.getMinValue(brightness, ALPHA_UNIT);
        }
        if (DIM_FILTER_CACHES[clampedBrightness] == null) {
            DIM_FILTER_CACHES[clampedBrightness] = new LightingColorFilter(
                    Color.argb(ALPHA_UNIT, clampedBrightness, clampedBrightness, clampedBrightness),
                    0);
        }
        return DIM_FILTER_CACHES[clampedBrightness];
    }

    /**
     * Returns the system ui flags derived from the appearance of the primary thumbnail.
     */
    public int getSysUiStatusNavFlags() {
        // Returns 0 without primary data.
        if (mPrimaryThumb != null && mPrimaryThumb.thumbnailData != null) {
            final int appearance = mPrimaryThumb.thumbnailData.appearance;
            return convertAppearanceToNavFlags(appearance);
        }
        return 0;
    }

    private int convertAppearanceToNavFlags(int appearance) {
        // Each of the two appearance bits picks one of two flags: 0x10 gives 1 or 2, and 0x2000
        // gives 4 or 8. Both set yields 5 and neither yields 10.
        int sysuiFlags = 0;
        if ((appearance & 0x10) != 0) {
            sysuiFlags |= 1;
        } else {
            sysuiFlags |= 2;
        }
        if ((appearance & 0x2000) != 0) {
            sysuiFlags |= 4;
        } else {
            sysuiFlags |= 8;
        }
        return sysuiFlags;
    }

    private boolean isOverviewState() {
        return Launcher.getLauncher() != null
            && Launcher.getLauncher().isInState(LauncherState.OVERVIEW);
    }

    private ThumbnailData getThumbData(ThumbnailView thumbnailView) {
        // Null unless the slot exists and holds an unrecycled bitmap.
        return thumbnailView != null && thumbnailView.isValidThumbnail() ? thumbnailView.thumbnailData : null;
    }

    private boolean isMultiWindow() {
        // Multi-window state belongs to the parent TaskView.
        if ((getParent() instanceof TaskView)) {
            TaskView taskView = (TaskView) getParent();
            return taskView.isMultiWindows();
        }
        return false;
    }

    /**
     * interface for {@link RecentsView} to get primary thumbnail data.
     */
    public ThumbnailData getPrimaryThumbData() {
        return getThumbData(mPrimaryThumb);
    }

    private TaskConfig getTaskConfig() {
        // Substitutes TaskConfig.DEFAULT for an unset config.
        return Optional.ofNullable(mTaskConfig).orElse(TaskConfig.DEFAULT);
    }

    /**
     * Update the alpha of midGrid drawed.
     * @param midGridIndex the index of task within list
     * @param midGridAlpha alpha in animation
     */
    public void updateMidGridAlpha(int midGridIndex, float midGridAlpha) {
        // Keyed by list index, which follows the order set by sortMidGridTasks.
        mMidGridViewsAlphaMap.put(midGridIndex, midGridAlpha);
        invalidate();
    }

    /**
     * Reset alpha of midGrid in recentView.
     */
    public void resetMidGridAlpha() {
        // While fade-in is on, an empty map hides every window until alphas arrive.
        mMidGridViewsAlphaMap.clear();
    }

    /**
     * Show all midGridThumbnails in recentView.
     */
    public void showMidGridAlpha() {
        // Marks each current index fully visible.
        int tasksCount = mThumbnailViews.size();
        for (int i = 0; i < tasksCount; i++) {
            mMidGridViewsAlphaMap.put(i, 1f);
        }
    }

    private Optional<RecentsView> getRecentsView() {
        // Empty when the parent is not a TaskView or has no RecentsView.
        if (!(getParent() instanceof TaskView)) {
            return Optional.empty();
        }
        return Optional.ofNullable(((TaskView) getParent()).getRecentsView());
    }

    /**
     * Returns the current background color.
     */
    public int getBackGroundColor() {
        return mBackgroundPaint.getColor();
    }

    /**
     * Returns the rects of the middle ground thumbnails keyed by task id.
     */
    public Map<Integer, Rect> getMidGridViewsRectMap() {
        // Returns the live map, which the next middle-ground draw rebuilds.
        return mMidGridViewsRectMap;
    }

    /**
     * Init icon.
     * @param drawable Drawable
     */
    public void setDstIconDrawable(Drawable drawable) {
        mDstIconDrawable = drawable;
    }

    /**
     * Init icon size.
     * @param size int
     */
    public void setDstIconSize(int size) {
        mDstIconSize = size;
    }

    /**
     * set midGridViews alpha fade in status.
     * @param fadeIn boolean
     */
    public void setIsMidGridViewsFadeIn(boolean fadeIn) {
        mIsMidGridViewsFadeIn = fadeIn;
    }

    /**
     * init TaskConfig.
     * @param taskConfig TaskConfig
     */
    public void setTaskConfig(TaskConfig taskConfig) {
        mTaskConfig = taskConfig;
    }
}
