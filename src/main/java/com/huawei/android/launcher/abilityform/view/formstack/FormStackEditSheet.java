/*
 * Shows a full-screen floating sheet over the launcher's drag layer that lists the forms of a
 * stacked widget view, so the user can reorder, delete, promote or drag them out. The static
 * factory inflates the sheet, binds the stack's item list to a paged adapter and registers the
 * sheet with the drag controller as drop target, drag listener and scroller. It then builds a
 * blurred backdrop on a worker thread and attaches backdrop and sheet on the main thread. A long
 * press snapshots a card and hands it to the drag controller; onDragOver moves the card one slot
 * at a time through exchange animations that swap row views and adapter data. Edge scrolls either
 * page the list or drag the card out and close the sheet, onDrop animates the card back into its
 * row, and closing undoes registrations, blur and drag state before removing the sheet.
 */
package com.huawei.android.launcher.abilityform.view.formstack;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DimensResource;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragScroller;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DragUtils;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.slide.ExitEditPageAnim;
import com.huawei.android.launcher.abilityform.animation.slide.FormStackEditSlideAnim;
import com.huawei.android.launcher.abilityform.animation.slide.LongSlideFormStackAnim;
import com.huawei.android.launcher.abilityform.composite.core.CommandConsumer;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.builder.FormCombinationGroupBuilder;
import com.huawei.android.launcher.abilityform.view.pagedview.FormContainerDragHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.model.iconhelper.IconHelperManager;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.AnimationSuccessListener;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.FormStackEventReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import huawei.android.widget.SwipeDismissCallback;
import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * Acts as drag source and drop target for its own cards at once, and is the scroller the drag
 * controller calls when a dragged card reaches an edge; its touch hooks decide when a tap outside
 * the cards closes it.
 */
public class FormStackEditSheet extends AbstractFloatingView implements DropTarget, DragSource,
        DragScroller, DragController.DragListener, View.OnClickListener, View.OnLongClickListener,
        SwipeDismissCallback {
    private static final String TAG = "FormStackEditSheet";
    /**
     * Durations below are in milliseconds; the pre-drag value is also reused for the translation
     * reset of other rows on drop and for turning a dragged-out card flat.
     */
    private static final int PRE_DRAG_ANIM_DURATION = 200;
    private static final int DROP_ANIM_DURATION = 200;
    private static final long UPDATE_FORM_POSITION_DELAY = 200L;
    private static final int CHANGE_POSITION_ANIM_DURATION = 200;
    private static final float ITEM_NORMAL_SCALE = 1.0F;
    /**
     * Divides a row's rotation to get the folded fraction: a row tilted 45 degrees shows 1 - 45/90
     * = 0.5 of its height.
     */
    private static final float RIGHT_ANGLE = 90.0F;
    private static final float OPEN_ANGLE = 0F;
    /**
     * In the small layout, onDrop shifts the landing x left by width * 0.3 / 2, which equals the
     * width * (1 - 0.7) / 2 shift beginDrag applies, so a 1000 px card lands 150 px left in both
     * cases.
     */
    private static final float HORIZONTAL_THRESHOLD = 0.3F;
    private static final float TOTAL_FRACTION = 1.0F;
    /**
     * Spring interpolator parameters: the drop animation uses this ratio, the exchange animation
     * uses TRANSLATION_RATIO, and both share the landing steepness.
     */
    private static final float DROP_TRANSLATION_RATIO = 1.5F;
    private static final float TRANSLATION_RATIO = 1.6F;
    private static final float TRANSLATION_LANDING_STEEPNESS = 2.0F;
    /**
     * The exchanged row dips to 0.9 of its scale up to fraction 0.4 of the exchange animation,
     * then returns to its original scale.
     */
    private static final float EXCHANGE_MIN_SCALE = 0.9F;
    private static final float SCALE_TURNING_FRACTION = 0.4F;
    private static final int START_SCALE_TIME = 0;
    private static final int END_SCALE_TIME = 1;
    /**
     * Layout type reported by the page view for the small stack size; in that layout drag
     * snapshots are scaled to 0.7 and the pre-drag grow target is divided by 0.7.
     */
    private static final int SMALL_LAYOUT_TYPE = 4;
    private static final float SMALL_SCALE = 0.7F;
    /**
     * Key under which the pre-drag set is created as interruptible; onDrop interrupts this key so
     * a pre-drag still running is cancelled.
     */
    private static final int PAGE_SNAP_ANIM_TYPE = 256;
    /**
     * Names looked up with AnimationManager.isAnimationRunning to refuse clicks, long presses,
     * closes, hits and edge scrolls while those animations play.
     */
    private static final String ANIM_FORM_DELETE = "edit_form_delete_anim";
    private static final String ANIM_EXIT_EDIT_PAGE = "ability_exit_edit_page_anim";
    private static final String ANIM_STACK_EDIT_SNAP_PAGE = "stack_edit_snap_page_anim";

    /**
     * Subtracted from the available width in onLayout when centering the content container
     * horizontally.
     */
    private final Rect mInsets = new Rect();

    private Launcher mLauncher;

    private FormStackInfo mStackInfo;

    /**
     * Item list taken from the stack view; the same reference feeds the adapter and is later
     * passed to refreshInfoList so the stack order follows the adapter's swaps.
     */
    private List<ItemInfo> mItemInfos;

    private FormStackEditPageView mPageView;

    private FormStackPageAdapter mPageViewAdapter;

    private DragController mDragController;

    /**
     * Card view under the long press; its scale and translation are animated during pre-drag and
     * reset on drop.
     */
    private FormStackEditItemView mDragView;

    private AbilityFormStackView mStackView;

    /**
     * Set once preDragItem succeeds and cleared when the drop animation ends; while set, further
     * long presses are refused.
     */
    private boolean mIsDrag;

    private ItemInfo mDragInfo;

    /**
     * Current row index of the dragged card, advanced after each exchange starts; -1 after the
     * drag state is released.
     */
    private int mFromPosition;

    /**
     * SwipeLayout row that holds the dragged card; it is hidden while the floating drag view is
     * shown and revealed again when the drop animation ends.
     */
    private View mDragItem;

    /**
     * Row index at the start of the drag, reported together with the final index when the drop
     * animation ends.
     */
    private int mBeginDragPosition;

    /**
     * Measured height of the dragged row, the basis of the long-click move offset.
     */
    private float mFormHeight;

    /**
     * Extra translationY applied to rows after the dragged one so they close the gap it leaves;
     * computed once per drag in startPreDragAnimator.
     */
    private float mMoveOffsetForLongClick;

    /**
     * Floating view owned by the drag controller; its rotationX follows the pointer between the
     * top and bottom visible rows.
     */
    private DragView mDragObjectView;

    private ValueAnimator mExchangeAnim;

    /**
     * Scale reached during the first exchange phase, used as the starting value of the second
     * phase.
     */
    private float mLastExchangeScaleValue;

    /**
     * Static because the factory computes it before inflation; onMeasure and onLayout use it as
     * top and bottom margin of the content.
     */
    private static int mTopOffset;

    /**
     * Blurred wallpaper used as backdrop when global blur is not supported; dropped in removeBlur.
     */
    private Drawable mBlurViewBitmapCache = null;

    /**
     * Show centers and rotations of the top and bottom visible rows, captured when a drag starts
     * and used to interpolate the drag view's tilt.
     */
    private float mTopViewShowCenterY;

    private float mBottomViewShowCenterY;

    private float mTopViewRotationX;

    private float mBottomViewRotationX;

    /**
     * Rotation the drag view lands at: starts as the dragged row's tilt and becomes the target
     * row's tilt on each exchange.
     */
    private float mLastToPositionRotationX;

    /**
     * Half of the hidden part of the dragged row, subtracted from the visual center so hit tests
     * use the center of the visible slice.
     */
    private float mDragViewCenterOffset;

    private float[] mDragViewVisualCenter = new float[2];

    /**
     * Visual center of the drag view captured at drag start.
     */
    private final float[] mDragViewBeginCenter = new float[2];

    private int mToPosition;

    private float mDragViewBeginRotationX;

    private float mDeviationRotation;

    /**
     * Stack view bounds in drag-layer coordinates, shared with the page view and the exit
     * animation; replaced by an empty rect on close so stale bounds are not reused.
     */
    private Rect mStackViewLocationRect = new Rect();

    /**
     * Screen position where the target row's card will sit; onDrop uses it only when its x is
     * above zero, otherwise it measures the card again.
     */
    private int[] mDragViewToLocationArray = new int[2];

    /**
     * Dragged card width and its left and right gaps on screen, read by updateScrollZone.
     */
    private int mItemWidth;

    private int mleft;

    private int mRight;

    private int mMoveCenterY;

    private int mMoveCenterX;

    /**
     * Index of the lowest visible row; visible rows span from this index minus the show count up
     * to it.
     */
    private int mLastShowPage;

    /**
     * translationY of each row recorded at drag start and rebased after every edge snap; drop
     * animates rows back to these values and exchanges read them.
     */
    private final List<Float> mChildInitTransList = new ArrayList<>(8);

    /**
     * Guards the one-time rotation deviation computation of a drag; reset in onDropCompleted.
     */
    private boolean isFirstDragOver = true;

    /**
     * Set by onItemDragOut and consumed by resetFormStackIfNeeded, which puts the card back into
     * the stack when a dragged-out drop fails.
     */
    private boolean isDragOut;

    private View mContentView;

    private UnifiedBlurDrawable mBlurDrawable;

    /**
     * Tolerance added around views when hit-testing raw touch points.
     */
    private int mTouchSlop;

    public FormStackEditSheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormStackEditSheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Both lookups must succeed before the first measure and layout, which dereference them
        // without checks.
        super.onFinishInflate();
        mPageView = findViewById(R.id.form_stack_page_view);
        mContentView = findViewById(R.id.form_stack_edit_container);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centers the content horizontally: with a 1080 px parent, 1000 px content and no insets,
        // left = (1080 - 1000) / 2 = 40; vertically it spans mTopOffset to height - mTopOffset.
        int height = b - t;
        int width = mContentView.getMeasuredWidth();
        int widthSize = (r - l - width - mInsets.left - mInsets.right) / 2 + mInsets.left;
        mContentView.layout(widthSize, mTopOffset, widthSize + width, height - mTopOffset);
        // The page view is placed in the content's own coordinates and fills its height; with
        // height 2400 and offset 200 it is 2000 px tall.
        mPageView.layout(0, 0, width, height - mTopOffset * 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Mirrors onLayout: the page view gets the height minus twice the top offset, keeping the
        // parent's height mode.
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - mTopOffset * 2;
        mPageView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, heightMode));
    }

    /**
     * 显示编辑界面
     *
     * @param stackView stackView
     * @param isNoBlur  isNoBlur
     * @return FormStackEditSheet
     */
    public static Optional<FormStackEditSheet> showFormStackEditSheet(AbilityFormStackView stackView,
            boolean isNoBlur) {
        // Returns empty when there is no launcher, the stack has no content info or the inflated
        // root is not this class.
        Launcher launcher = Launcher.getLauncher();
        FormStackInfo info = stackView.getContentInfo();
        if (launcher == null || info == null) {
            return Optional.empty();
        }
        // Computed before inflation because the static offset is read by onMeasure and onLayout of
        // the new sheet.
        mTopOffset = calculateTopOffset();
        Logger.info(TAG, "showFormStackEditSheet mTopOffset:" + mTopOffset);
        // Inflated without attaching; the sheet joins the drag layer only in setBlur's main-thread
        // step, after its backdrop view.
        View view = launcher.getLayoutInflater().inflate(R.layout.form_stack_edit_sheet, launcher.getDragLayer(), false);
        if (!(view instanceof FormStackEditSheet)) {
            return Optional.empty();
        }
        FormStackEditSheet formStackEditSheet = (FormStackEditSheet) view;
        // Order matters: initParams sets the fields initData and registerDragCondition read, and
        // open status must be true before setBlur because its main-thread step bails out when the
        // sheet is not open.
        formStackEditSheet.initParams(launcher, info, stackView);
        formStackEditSheet.initData();
        formStackEditSheet.registerDragCondition();
        formStackEditSheet.setOpenStatus(true);
        formStackEditSheet.setBlur(isNoBlur);
        // The sheet starts invisible; this class does not make it visible itself.
        formStackEditSheet.setVisibility(INVISIBLE);
        // Paired with the false call at the end of onCloseComplete.
        FoldAnimationManager.getInstance().updateExtFlagWhenPageChange(true);
        return Optional.of(formStackEditSheet);
    }

    private static int calculateTopOffset() {
        // Falls back to the status bar height when the launcher, workspace, a first screen, the
        // drag layer or its shortcut container is missing.
        Launcher launcher = Launcher.getLauncher();
        int statusHeight = BaseActivity.getStatusBarHeight();
        if (launcher == null || launcher.getWorkspace() == null || launcher.getWorkspace().getChildCount() <= 0) {
            return statusHeight;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            return statusHeight;
        }

        View screen = launcher.getWorkspace().getChildAt(0);
        if (!(screen instanceof CellLayout) || ((CellLayout) screen).getShortcutsAndWidgets() == null) {
            return statusHeight;
        }
        // Otherwise the offset is the first screen's shortcut container Y in the drag layer plus
        // the home icon height in edit mode, for example 150 + 120 = 270.
        return ViewUtils.getChildLocation(dragLayer, ((CellLayout) screen).getShortcutsAndWidgets()).getY()
                + DimensResource.getHomeIconHeightInEditMode();
    }

    private void initData() {
        Logger.info(TAG, "initData");
        // Stack view must already be set by initParams.
        mItemInfos = mStackView.getStackInfoList();

        // reset click child view of composed ability forms
        clearXiaoYiItemClickView(mItemInfos);
        mPageViewAdapter = new FormStackPageAdapter(mLauncher, mItemInfos, this, mPageView);
        mPageViewAdapter.setDismissCallback(this);
        mPageView.setAdapter(mPageViewAdapter);
        // Starts on the last row index, for example 3 with four items.
        mPageView.setCurrentPage(mPageViewAdapter.getCount() - 1);
        // Layout type comes from the stack view's first child and later decides the small-layout
        // scaling.
        mPageView.setLayoutType(AbilityFormCalculator.getLayoutTypeByView(mStackView.getChildAt(0)));
        mTouchSlop = ViewConfiguration.get(mLauncher).getScaledTouchSlop();
    }

    private void clearXiaoYiItemClickView(List<ItemInfo> itemInfos) {
        // Only infos that are LauncherAbilityFormInfo of info type 1 with a composed info get
        // their click child view cleared; every other entry is skipped.
        if (CollectionUtil.isListEmpty(itemInfos)) {
            return;
        }
        for (ItemInfo info : itemInfos) {
            if (!(info instanceof LauncherAbilityFormInfo)) {
                continue;
            }
            LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) info;
            if (launcherAbilityFormInfo.getInfoType() == 1) {
                ComposedAbilitiesInfo composedAbilitiesInfo = launcherAbilityFormInfo.getComposedInfo();
                if (composedAbilitiesInfo == null) {
                    continue;
                }
                composedAbilitiesInfo.setClickChildView(null);
            }
        }
    }

    private void initParams(Launcher launcher, FormStackInfo stackInfo, AbilityFormStackView stackView) {
        // Holds the launcher, stack info and view for the sheet's lifetime; every later method
        // relies on these being set.
        mLauncher = launcher;
        mStackInfo = stackInfo;
        mStackView = stackView;
        mDragController = launcher.getDragController();
    }

    private void registerDragCondition() {
        // Each registration here is undone in unRegisterDragCondition when the sheet closes.
        mDragController.addDropTarget(this);
        mDragController.addDragListener(this);
        mDragController.setDragScoller(this);
    }

    private void unRegisterDragCondition() {
        mDragController.removeDropTarget(this);
        mDragController.removeDragListener(this);
        // Hands edge scrolling back to the workspace and resets the vertical threshold to zero.
        mDragController.setDragScoller(Launcher.getLauncher().getWorkspace());
        mDragController.setVerticalThreshold(0, 0); // 复原
    }

    private void setBlur(boolean isNoBlur) {
        // Runs in two steps: the worker-thread part prepares the wallpaper fallback, then the
        // main-thread part builds the backdrop and attaches the views.
        TaskWrapper wrapper = new TaskWrapper(() -> {
            if (mLauncher == null || mLauncher.getDragLayer() == null) {
                Logger.warn(TAG, "setBlur launcher or drag layer is null");
                return;
            }
            if (!UnifiedBlurUtils.isSupportGlobalBlur()) {
                // The wallpaper blur is loaded once per sheet; the black DST_OVER filter draws
                // black behind its transparent parts.
                if (mBlurViewBitmapCache == null) {
                    Optional<Drawable> blurDrawable = ViewUtils.getBlurWallpaper();
                    mBlurViewBitmapCache = blurDrawable.orElse(null);
                }

                if (mBlurViewBitmapCache != null) {
                    mBlurViewBitmapCache.setColorFilter(new PorterDuffColorFilter(Color.BLACK,
                            PorterDuff.Mode.DST_OVER));
                }
            }

            Executors.MAIN_EXECUTOR.execute(() -> {
                // The sheet may have closed while the worker ran; nothing is attached in that
                // case.
                if (!mIsOpen) {
                    return;
                }
                View backgroundView = new View(mLauncher);
                if (UnifiedBlurUtils.isSupportGlobalBlur()) {
                    if (!isNoBlur) {
                        // The stack view is hidden while the blur drawable is requested and its
                        // alpha restored right after.
                        float tmpAlpha = mStackView.getAlpha();
                        mStackView.setAlpha(0f);
                        mBlurDrawable = UnifiedBlurUtils.getBlurDrawableAsync(
                                UnifiedBlurUtils.BlurLevel.SMALL, false);
                        Logger.info(TAG, String.format(Locale.ENGLISH, "setBlur CurrentLayerType = %d",
                                UnifiedBlurUtils.getCurrentLayerType()));
                        mStackView.setAlpha(tmpAlpha);
                        backgroundView.setBackground(mBlurDrawable);
                    } else {
                        backgroundView.setBackground(new ColorDrawable(Color.TRANSPARENT));
                    }
                } else {
                    backgroundView.setBackground(mBlurViewBitmapCache);
                }
                // Backdrop starts transparent; it is added before the sheet so it sits below it in
                // the drag layer.
                backgroundView.setAlpha(0f);
                backgroundView.setId(R.id.form_stack_edit_blur_view_id);

                mLauncher.getDragLayer().addView(backgroundView);
                mLauncher.getDragLayer().addView(this);
                // Bounds are measured only after attaching, then shared with the page view for its
                // animations.
                calculateStackViewLocation();
                if (mPageView != null) {
                    mPageView.setStackViewLocationRect(mStackViewLocationRect);
                }
                TouchInteractionService.registerAbsFloatingView(this);
            });
        }, "FormStackEditSheet.setBlur");
        Executors.THREAD_POOL_EXECUTOR.execute(wrapper);
    }

    private void calculateStackViewLocation() {
        // Leaves the previous rect untouched when the stack view, launcher or drag layer is
        // missing.
        if (mStackView == null) {
            return;
        }
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        // 桌面父layout 上的当前 点 位置
        dragLayer.getViewRectRelativeToSelf(mStackView, mStackViewLocationRect);
    }

    /**
     * 关闭编辑界面
     *
     * @param isNeedAnimation isNeedAnimation
     * @param currentIndex    currentIndex
     */
    public void closeEditSheet(boolean isNeedAnimation, int currentIndex) {
        // Refuses to close while a delete animation runs or while the exit animation is already
        // playing; without animation, or when already closed, it completes at once.
        Logger.info(TAG, "closeEditSheet isNeedAnimation " + isNeedAnimation
                + " currentIndex:" + currentIndex);
        if (AnimationManager.isAnimationRunning(ANIM_FORM_DELETE)) {
            Logger.warn(TAG, "edit form delete form is running.");
            return;
        }
        if (!isNeedAnimation || !mIsOpen) {
            onCloseComplete();
            return;
        }
        // 有exit动画,判断是否正在执行中,执行中不响应
        if (AnimationManager.isAnimationRunning(ANIM_EXIT_EDIT_PAGE)) {
            Logger.warn(TAG, "exit EditPage Animator is running, return");
            return;
        }

        // If no exit animation can be built, the sheet still closes immediately.
        AnimatorSet set = ExitEditPageAnim.exitEditPage(mPageView, currentIndex, mStackView, mStackViewLocationRect)
                .orElse(null);
        if (set == null) {
            onCloseComplete();
            return;
        }
        // The blur fade-out and the popup blur close join the same set so they run in step with
        // the exit.
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            ExitEditPageAnim.addCloseUnifiedBlurAnim(set, mBlurDrawable);
        }
        PopupContainerWithArrow.closeBlurBg(set, false);

        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                SystemTraceHelper.traceOnce("exitStackFormEditStart");
                super.onAnimationStart(animation);
                // During the exit the real stack view stays hidden and all swipe rows close; its
                // alpha returns to 1 at the end, right before cleanup.
                if (mStackView != null) {
                    mStackView.setAlpha(0f);
                }
                if (mPageViewAdapter != null) {
                    mPageViewAdapter.closeAllItems();
                }
                UnifiedBlurUtils.setScreenIconAlpha(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mStackView != null) {
                    mStackView.setAlpha(1f);
                }
                onCloseComplete();
                SystemTraceHelper.traceOnce("exitStackFormEditEnd");
            }
        });
        set.start();
        // 动画执行过程中禁止子项滑动
        mPageView.disableChildSwipe();
    }

    /**
     * 拖拽到边缘时,移除拖动中的卡片并关闭编辑面板
     */
    private void dragToCloseSheet() {
        // Drags the card out only when the adapter item at the current drag position is the
        // dragged info, compared by id; otherwise nothing happens.
        Object obj = mPageViewAdapter.getItem(mFromPosition);
        if (!(obj instanceof ItemInfo) || mDragInfo == null) {
            Logger.info(TAG, "item is invalid, item:" + obj + " mFromPosition " + mFromPosition);
            return;
        }
        ItemInfo removeItem = (ItemInfo) obj;
        if (removeItem.getId() != mDragInfo.getId()) {
            Logger.info(TAG, "removeItem is not same as mDragInfo, removeItem:" + removeItem + " mDragInfo:"
                    + mDragInfo);
            return;
        }
        // 主动删除不需要动画
        mPageViewAdapter.removeItem(mFromPosition, mDragItem, false, false);
        // Marks the drag as out so a failed drop can put the card back, and gives the workspace an
        // outline of the card for placement.
        onItemDragOut(mDragInfo);
        setDragOutline(mDragInfo);

        close(true);
        // 拖拽视图恢复为无旋转状态
        if (mDragObjectView != null) {
            // The floating card turns flat over 200 ms since it now lands on the workspace instead
            // of a tilted row.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mDragObjectView, "rotationX", OPEN_ANGLE);
            objectAnimator.setDuration(PRE_DRAG_ANIM_DURATION);
            objectAnimator.start();
        }

        // 上报编辑面板中点击拖动的首位置
        AbilityFormReporterUtil.reportStartDragPosition(mStackInfo);
        new FormStackEventReporter().reportDragCardToLauncher(mStackInfo, mDragInfo);
    }

    private void setDragOutline(ItemInfo itemInfo) {
        // Only form infos and combinations get an outline; for other types the workspace outline
        // is left unchanged.
        LinearLayout groupView;
        int padding = mLauncher.getWorkspace().getDragBitmapPadding();
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            groupView = ((LauncherAbilityFormInfo) itemInfo).getAbilityFormHostView();
        } else if (itemInfo instanceof FormCombinationInfo) {
            groupView = ((FormCombinationInfo) itemInfo).getGroupView();
        } else {
            return;
        }
        Bitmap dragOutLine = FormContainerDragHelper.createDragOutline(groupView, new Canvas(), padding)
                .orElse(null);
        mLauncher.getWorkspace().setDragOutline(dragOutLine);
    }

    @Override
    protected void handleClose(boolean animate) {
        // Closes toward the last row index, for example 3 with four rows, or -1 without a page
        // view.
        int currentIndex = mPageView != null ? mPageView.getChildCount() - 1 : -1;
        closeEditSheet(animate, currentIndex);
    }

    private void removeBlur() {
        // launcher or drag layer may be null
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }
        // The backdrop is found by the id set in setBlur; the blur drawable is released and both
        // references cleared so a reopen builds new ones.
        View backgroundView = mLauncher.getDragLayer().findViewById(R.id.form_stack_edit_blur_view_id);
        if (backgroundView != null) {
            mLauncher.getDragLayer().removeView(backgroundView);
        }

        if (mBlurDrawable != null) {
            mBlurDrawable.release();
            mBlurDrawable = null;
        }

        mBlurViewBitmapCache = null;
    }

    private void onCloseComplete() {
        // Unregistered before the null checks so the touch service drops the sheet even when the
        // launcher pieces are gone.
        TouchInteractionService.unRegisterAbsFloatingView(this);

        // launcher, drag layer or workspace may be null
        if (mLauncher == null || mLauncher.getDragLayer() == null || mLauncher.getWorkspace() == null) {
            return;
        }
        if (mPageViewAdapter != null) {
            mPageViewAdapter.closeAllItems();
        }
        AbilityFormReporterUtil.reportExpandOrCloseFormStack(getContext(), mStackInfo, 0);
        // Order: drag registrations undone, drag fields cleared and blur removed before the open
        // flag drops and the sheet leaves the drag layer.
        unRegisterDragCondition();

        // 置null
        releaseDragResource();

        // 移除blur
        removeBlur();
        UnifiedBlurUtils.setScreenIconAlpha(true);
        PopupContainerWithArrow.removeBlur();

        setOpenStatus(false);

        mLauncher.getDragLayer().removeView(this);
        // 退出时将位置信息置为空,避免缓存数据,导致数据错误
        mStackViewLocationRect = new Rect();
        // 删除空白页
        if (mStackInfo.getFormList().size() <= 0) {
            mLauncher.getWorkspace().findAndRemoveBlankScreens();
        }

        // 关闭马赫带效果
        mPageView.setVerticalScrollZone(getResources().getDimensionPixelSize(R.dimen.scroll_zone));

        if (TalkBackUtils.isTalkbackEnabled()) {
            TalkBackHelper.announceFormStackEditItemDragOut();
            // edit sheet关闭后，重新设置DragLayer为有效节点
            TalkBackUtils.setDragLayerAccessibility();
        }
        // Calls consume on the shared command consumer once the sheet is gone.
        CommandConsumer.getInstance().consume();
        FoldAnimationManager.getInstance().updateExtFlagWhenPageChange(false);
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onDropCompleted isSuccess:%b, target:%s, isDragOut:%b",
                success, target, isDragOut));
        // Lets the next drag compute a fresh rotation deviation.
        isFirstDragOver = true;
        if (!success) {
            // A null target means the drop landed nowhere: the card returns to the stack if it was
            // dragged out, is animated back to its row, and the drag view is removed.
            if (target == null) {
                // 拖拽至删除按钮等情况
                resetFormStackIfNeeded(d);
                onDrop(d);
                mDragController.removeDragView(d);
            } else {
                // 将卡片落至有效区域
                animateDropToAvailableArea(d, true);
            }
            return;
        }

        if (mLauncher == null || mLauncher.getWorkspace() == null) {
            return;
        }
        isDragOut = false;
        Workspace workspace = mLauncher.getWorkspace();
        // While the workspace is building or adding a form group this method leaves the rest to
        // that flow.
        if (workspace.isCreatingOrAddingFormGroup()) {
            return;
        }
        // When the sheet itself is the target, the drop animation's end listener removes the drag
        // view instead.
        if (target != this) {
            mDragController.removeDragView(d);
        }

        workspace.findAndRemoveBlankScreens();
    }

    private void resetFormStackIfNeeded(DragObject dragObject) {
        // Runs only once per drag-out, since the flag is cleared before anything else.
        if (isDragOut == false) {
            return;
        }

        isDragOut = false;

        if (mStackInfo == null || mStackView == null) {
            return;
        }

        Object obj = dragObject.dragInfo;
        if (!(obj instanceof ItemInfo)) {
            return;
        }
        ItemInfo itemInfo = (ItemInfo) obj;
        int stackInfoSize = mStackInfo.getFormList().size();
        Logger.info(TAG, String.format(Locale.ENGLISH, "resetFormStackIfNeeded stackInfoSize:%d, itemInfo:%s",
                stackInfoSize, itemInfo));
        // With more than one form left, a new view for the card goes on top of the stack's z order
        // and its info is re-added; with exactly one, the card goes to a free area instead, with
        // no further pop-back.
        if (stackInfoSize > 1) {
            mStackView.addViewToIndexZ(generateItemInfoView(itemInfo), mStackView.getChildCount());
            mStackInfo.addInfo(itemInfo, false, false);
        } else if (stackInfoSize == 1) {
            animateDropToAvailableArea(dragObject, false);
        } else {
            Logger.warn(TAG, "resetFormStackIfNeeded stackInfoSize is zero");
        }
    }

    /**
     * updateScrollZone
     *
     * @param x x
     * @return scrollZone
     */
    @Override
    public int[] updateScrollZone(int x) {
        // Returns {left, right} scroll zone widths, with -1 meaning no zone on that side; the side
        // is chosen by whether x passes the card's center.
        Context context = getContext();
        int appWidget = (int) LayoutUtil.dpToPx(context, 96.0F);
        int scrollZone = mLauncher.getResources().getDimensionPixelSize(R.dimen.form_stack_scroll_zone);
        // Example: left 40, width 1000, x 600 gives 600 > 540, the right side.
        boolean isAppRightSide = x > mItemWidth / 2 + mleft;
        int[] zones = new int[]{-1, -1};
        if (isAppRightSide) {
            // A side gap no wider than 96 dp gets the plain scroll zone width; a wider gap gets
            // the gap minus that width.
            if (mRight <= appWidget) {
                zones[1] = scrollZone;
            } else {
                zones[1] = mRight - scrollZone;
            }
        } else {
            if (mleft <= appWidget) {
                zones[0] = scrollZone;
            } else {
                zones[0] = mleft - scrollZone;
            }
        }
        return zones;
    }

    private View generateItemInfoView(ItemInfo item) {
        // Builds a host view for a form info, binding it to its grid cell, or a group view for a
        // combination; any other info yields null.
        LinearLayout view = null;
        if (item instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo enterpriseInfo = (LauncherAbilityFormInfo) item;
            view = Launcher.getLauncher().createAbilityFormHostView(mStackView, enterpriseInfo);
            enterpriseInfo.getGridCell().setCell(view);
            enterpriseInfo.setBindOnWorkspace(true);
        }
        if (item instanceof FormCombinationInfo) {
            FormCombinationInfo combinationInfo = (FormCombinationInfo) item;
            view = new FormCombinationGroupBuilder(Launcher.getLauncher(), mStackView, combinationInfo)
                    .calculateSize()
                    .initViews()
                    .setOnLongClickListener(Launcher.getLauncher())
                    .build();
        }
        return view;
    }

    private void animateDropToAvailableArea(DropTarget.DragObject d, boolean isNeedPopUp) {
        // Needs a launcher, drag layer and an ItemInfo payload; otherwise the card is left where
        // it is.
        if (mLauncher == null || mLauncher.getDragLayer() == null || d == null
                || !(d.dragInfo instanceof ItemInfo)) {
            return;
        }
        View view = getAnimateView(d).orElse(null);
        // The pin animation config removes the animated view from the drag layer through its
        // callback.
        AnimatorConfig animatorConfig = AbilityFormUtil.getPinAnimatorConfig(
                mLauncher, () -> mLauncher.getDragLayer().removeView(view));
        ItemInfo itemInfo = (ItemInfo) d.dragInfo;
        boolean isDropToAvailableArea = mLauncher.getDragLayer().dropChildViewToAvailableArea(view, animatorConfig,
                itemInfo, null, true);
        // When no free area is found, a popping drop goes back into the stack; the non-popping
        // call from resetFormStackIfNeeded removes the form or combination from the launcher
        // instead, and cannot loop back because isDragOut is already false.
        if (!isDropToAvailableArea) {
            if (isNeedPopUp) {
                resetFormStackIfNeeded(d);
            } else {
                if (itemInfo instanceof LauncherAbilityFormInfo) {
                    mLauncher.removeAbilityFormView((LauncherAbilityFormInfo) itemInfo);
                }
                if (itemInfo instanceof FormCombinationInfo) {
                    FormCombinationInfo combinationInfo = (FormCombinationInfo) itemInfo;
                    mLauncher.removeAbilityFormCombination(combinationInfo);
                }
            }
        }
    }

    private Optional<View> getAnimateView(DropTarget.DragObject dragObject) {
        // Non-combination cards animate the drag view itself.
        Object obj = dragObject.dragInfo;
        if (!(obj instanceof FormCombinationInfo)) {
            return Optional.ofNullable(dragObject.dragView);
        }
        View dragView = dragObject.dragView;
        if (dragView == null) {
            return Optional.empty();
        }
        // A combination is rebuilt as a real group view with its title hidden, placed at the drag
        // view's drag-layer position, and the drag view is removed so the new view takes its
        // place.
        FormCombinationGroupView cellView = new FormCombinationGroupBuilder(mLauncher, null, (FormCombinationInfo) obj)
                .calculateSize()
                .initViews()
                .setOnLongClickListener(null)
                .build();
        cellView.getTitleView().setVisibility(View.INVISIBLE);

        mLauncher.getDragLayer().addView(cellView);
        ViewGroup.LayoutParams layoutParams = dragView.getLayoutParams();
        if (layoutParams instanceof DragLayer.LayoutParams) {
            DragLayer.LayoutParams dragLp = (DragLayer.LayoutParams) layoutParams;
            cellView.setX(dragLp.getX());
            cellView.setY(dragLp.getY());
        }
        mDragController.removeDragView(dragObject);

        return Optional.of(cellView);
    }

    private boolean isTouchInDeleteBlankArea(MotionEvent event) {
        // True when the raw touch lands inside a row's delete container but outside its delete
        // button, on a row that is not closed.
        if (mPageViewAdapter == null || mPageViewAdapter.mSwipePosition == null) {
            return false;
        }
        Map<SwipeLayout, Integer> positionMap = mPageViewAdapter.mSwipePosition;
        for (Map.Entry<SwipeLayout, Integer> entry : positionMap.entrySet()) {
            SwipeLayout swipeLayout = entry.getKey();
            if (swipeLayout == null) {
                Logger.warn(TAG, "isTouchInDeleteBlankArea swipeLayout is null.");
                continue;
            }
            View deleteRootView = swipeLayout.findViewById(R.id.swipe_delete_container);
            View deleteButtonView = swipeLayout.findViewById(R.id.img_delete);
            if (ViewUtils.isPointInView(deleteRootView, event.getRawX(), event.getRawY(), mTouchSlop)
                    && !ViewUtils.isPointInView(deleteButtonView, event.getRawX(), event.getRawY(), mTouchSlop)) {
                if (!isSwipeLayoutClosed(swipeLayout)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 点击删除按钮的时候不关闭列表
     *
     * @param event event
     * @return bool
     */
    private boolean isTouchInDeleteView(MotionEvent event) {
        // The first row whose delete button contains the point decides: true only when that row is
        // open.
        if (mPageViewAdapter == null || mPageViewAdapter.mSwipePosition == null) {
            return false;
        }
        Map<SwipeLayout, Integer> positionMap = mPageViewAdapter.mSwipePosition;
        for (Map.Entry<SwipeLayout, Integer> entry : positionMap.entrySet()) {
            SwipeLayout swipeLayout = entry.getKey();
            if (swipeLayout == null) {
                Logger.warn(TAG, "isTouchInDeleteView swipeLayout is null.");
                continue;
            }
            View deleteButtonView = swipeLayout.findViewById(R.id.img_delete);
            if (ViewUtils.isPointInView(deleteButtonView, event.getRawX(), event.getRawY(), mTouchSlop)) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "isTouchInDeleteView index:%d, status:%s",
                        entry.getValue(), swipeLayout.getOpenStatus()));
                return !isSwipeLayoutClosed(swipeLayout);
            }
        }
        return false;
    }

    private boolean isSwipeLayoutClosed(SwipeLayout swipeLayout) {
        return swipeLayout.getOpenStatus() == SwipeLayout.Status.Close;
    }

    /**
     * 触摸区域为卡片
     *
     * @param event event
     * @return bool
     */
    private boolean isTouchInEditItemView(MotionEvent event) {
        // True when the point hits the surface of an open row, or the card view inside any row's
        // form container.
        if (mPageViewAdapter == null || mPageViewAdapter.mSwipePosition == null) {
            return false;
        }
        Map<SwipeLayout, Integer> positionMap = mPageViewAdapter.mSwipePosition;
        for (Map.Entry<SwipeLayout, Integer> entry : positionMap.entrySet()) {
            SwipeLayout swipeLayout = entry.getKey();
            if (swipeLayout == null) {
                Logger.warn(TAG, "isTouchInEditItemView swipeLayout is null.");
                continue;
            }
            boolean isOpen = !isSwipeLayoutClosed(swipeLayout);
            Logger.info(TAG, String.format(Locale.ENGLISH, "isTouchInEditItemView index:%d, isOpen:%b",
                    entry.getValue(), isOpen));
            if (isOpen) {
                SwipeSurfaceView surfaceView = swipeLayout.findViewById(R.id.swipe_surface_view);
                if (ViewUtils.isPointInView(surfaceView, event.getRawX(), event.getRawY(), mTouchSlop)) {
                    return true;
                }
            }
            View swipeContainer = swipeLayout.findViewById(R.id.form_stack_edit_form_container);
            if (!(swipeContainer instanceof ViewGroup)) {
                Logger.warn(TAG, "isTouchInEditItemView swipeContainer can not cast to ViewGroup");
                continue;
            }
            View swipeContainerChildView = ((ViewGroup) swipeContainer).getChildAt(0);
            if (!(swipeContainerChildView instanceof FormStackEditItemView)) {
                Logger.warn(TAG, "isTouchInEditItemView swipeContainerChildView"
                        + " can not cast to FormStackEditItemView");
                continue;
            }

            if (ViewUtils.isPointInView((FormStackEditItemView) swipeContainerChildView,
                    event.getRawX(), event.getRawY(), mTouchSlop)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent event) {
        // Reacts only to ACTION_UP; every path returns false so the event is never consumed.
        if (event == null || event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        boolean isTouchInDeleteView = isTouchInDeleteView(event);
        boolean isTouchInDeleteBlankArea = isTouchInDeleteBlankArea(event);
        boolean isTouchInEditItemView = isTouchInEditItemView(event);
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "isTouchInDeleteView:%b, isTouchInDeleteBlankArea:%b, isTouchInEditItemView:%b",
                isTouchInDeleteView, isTouchInDeleteBlankArea, isTouchInEditItemView));
        // Taps on delete buttons, delete blanks or cards are left to their own handlers.
        if (isTouchInDeleteView || isTouchInDeleteBlankArea || isTouchInEditItemView) {
            return false;
        }

        // Any other tap closes the sheet with its exit animation.
        handleClose(true);
        return false;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        // Mouse generic events are consumed here instead of reaching the superclass.
        if (ev != null && ev.getSource() == InputDevice.SOURCE_MOUSE) {
            return true;
        }
        return super.onGenericMotionEvent(ev);
    }

    /**
     * onClick
     *
     * @param view view
     */
    public void onClick(View view) {
        // Card taps promote the card; taps on other views only close an open swipe row.
        Logger.info(TAG, String.format(Locale.ENGLISH, "onClick view:%s", view));
        if (AnimationManager.isAnimationRunning(ANIM_EXIT_EDIT_PAGE)) {
            Logger.info(TAG, "exit animation is doing, onClick return.");
            return;
        }
        Object tag = view.getTag();
        if (view instanceof FormStackEditItemView && tag instanceof ItemInfo) {
            // A tap on a card whose row is open only closes that row.
            View swipeLayout = coverViewToSwipeLayout(view).orElse(null);
            if (swipeLayout == null) {
                return;
            }
            if (isCloseSwipeLayoutSuccess(swipeLayout)) {
                return;
            }
            ItemInfo itemInfo = (ItemInfo) tag;
            // Snaps the stack view to the tapped item, then closes from the tapped row's index,
            // defaulting to 0 if the row is not found.
            mStackView.findAndSnapToPage(itemInfo);
            // 获取当前点击的child position
            int childCount = mPageView.getChildCount();
            int currentIndex = 0;
            for (int i = 0; i < childCount; i++) {
                View childView = mPageView.getChildAt(i);
                if (childView == swipeLayout) {
                    currentIndex = i;
                    break;
                }
            }
            closeEditSheet(true, currentIndex);
            new FormStackEventReporter().reportClickCardOnEditState(itemInfo, getStackInfo());
            AbilityFormReporterUtil.reportClickTopFormStack(getContext(), itemInfo, mStackInfo);
            Utilities.sendAccessibilityEvent(itemInfo.getTitle().toString() + getContext().getResources()
                    .getString(R.string.accessibility_announce_top_changed));
        } else {
            isCloseSwipeLayoutSuccess(view);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Refuses to drag when only one row exists, dragging is disabled, a drag is already
        // running, the view is not a card with an ItemInfo, or the exit animation plays.
        Logger.info(TAG, "onLongClick.");
        view.cancelLongPress();

        if (shouldNotHandleTalkBackLongClick(view)) {
            Logger.info(TAG, "not respond long click for view which has no talkback focus or sliding");
            return false;
        }

        if (mPageView == null || mPageView.getChildCount() <= 1) {
            // 当当前栈中只有一个元素的时,不处理长按拖动
            return false;
        }

        if (mLauncher == null || !mLauncher.isDraggingEnabled() || mIsDrag) {
            return false;
        }
        if (!(view instanceof FormStackEditItemView)) {
            return false;
        }

        Object tag = view.getTag();
        if (!(tag instanceof ItemInfo)) {
            return false;
        }
        // 有exit动画,判断是否正在执行中,执行中不响应
        if (AnimationManager.isAnimationRunning(ANIM_EXIT_EDIT_PAGE)) {
            Logger.info(TAG, "exit animation is doing, onLongClick return.");
            return false;
        }

        ItemInfo itemInfo = (ItemInfo) tag;
        FormStackEditItemView dragView = (FormStackEditItemView) view;
        // 点击的view在屏幕上的位置
        int[] location = new int[2];
        dragView.getLocationOnScreen(location);
        // Left gap from the card's screen x; right gap is sheet width minus card width minus left,
        // for example 1080 - 1000 - 40 = 40.
        mleft = location[0];
        mRight = getMeasuredWidth() - dragView.getMeasuredWidth() - mleft;
        mItemWidth = dragView.getMeasuredWidth();
        // 初始化马赫带，当手指在内圈区域时，不上下滑动
        mPageView.setVerticalScrollZone(getResources().getDimensionPixelSize(R.dimen.form_stack_scroll_zone));

        // 关闭震动反馈
        view.setHapticFeedbackEnabled(false);
        return beginDragItem(dragView, itemInfo);
    }

    private boolean isCloseSwipeLayoutSuccess(View view) {
        // Closes a row only when it is a SwipeLayout tracked by the adapter whose position the
        // adapter reports as open; returns whether it did.
        if (mPageViewAdapter == null || mPageViewAdapter.mSwipePosition == null) {
            return false;
        }
        if (view instanceof SwipeLayout && mPageViewAdapter.mSwipePosition.containsKey(view) &&
                mPageViewAdapter.isOpenedSwipeLayout(mPageViewAdapter.mSwipePosition.get(view))) {
            Logger.info(TAG, "swipeLayout close success");
            ((SwipeLayout) view).close(true);
            return true;
        }
        return false;
    }

    private boolean shouldNotHandleTalkBackLongClick(View view) {
        // Without TalkBack every long press is handled; with it, only on the focused view while
        // nothing scrolls.
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return false;
        }

        if (!view.isAccessibilityFocused()) {
            return true;
        }

        if (mPageView != null && mPageView.isPageScrolling()) {
            return true;
        }

        if (mPageView != null && mPageView.isScrollingOrSwipeInTalkBack()) {
            return true;
        }

        return false;
    }

    private boolean beginDragItem(FormStackEditItemView view, ItemInfo itemInfo) {
        // preDragItem must succeed first because the show centers read mLastShowPage set there.
        boolean isPreDragSuccess = preDragItem(view, itemInfo);
        if (!isPreDragSuccess) {
            return false;
        }
        calculateTopAndBottomShowCenter();
        startPreDragAnimator(view, itemInfo);
        return true;
    }

    private boolean preDragItem(FormStackEditItemView view, ItemInfo itemInfo) {
        Logger.info(TAG, "preDragItem.");
        // The card's ancestor row; without one no drag starts.
        mDragItem = coverViewToSwipeLayout(view).orElse(null);
        if (mDragItem == null) {
            return false;
        }

        mLastShowPage = mPageView.getFormStackEditSlideAnim().getCurrentShowPage();
        mBeginDragPosition = mPageView.indexOfChild(mDragItem);
        // Only visible rows can be dragged: with last shown 5 and show count 3, rows 3 to 5
        // qualify and row 2 is refused.
        if (mBeginDragPosition > mLastShowPage
                || mBeginDragPosition <= (mLastShowPage - mPageView.getShowMaxCount())) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "index %d is hidden.", mBeginDragPosition));
            return false;
        }
        float showSize = mPageView.calculateFormShowSize(mDragItem);
        // With row height 600 and show size 200 the offset is (600 - 200) / 2 = 200.
        mDragViewCenterOffset = (mDragItem.getMeasuredHeight() - showSize) / 2f;
        mIsDrag = true;
        mDragInfo = itemInfo;
        mDragView = view;

        mFromPosition = mBeginDragPosition;
        mFormHeight = mDragItem.getMeasuredHeight();
        return true;
    }

    private void calculateTopAndBottomShowCenter() {
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }
        int showMaxCount = mPageView.getShowMaxCount();
        // Top visible row is last shown + 1 - show count, for example 5 + 1 - 3 = 3; both rows
        // must exist or the old values stay.
        int topViewIndex = mLastShowPage + 1 - showMaxCount;
        int bottomViewIndex = mLastShowPage;
        View topView = mPageView.getChildAt(topViewIndex);
        View bottomView = mPageView.getChildAt(bottomViewIndex);
        if (topView == null || bottomView == null) {
            return;
        }
        Rect pageViewLocationRect = new Rect();
        mLauncher.getDragLayer().getViewRectRelativeToSelf(mPageView, pageViewLocationRect);
        View topSwipeSurfaceView = topView.findViewById(R.id.swipe_surface_view);
        mTopViewShowCenterY = calculateShowCenterY(topView, pageViewLocationRect, topSwipeSurfaceView);
        // Rows without a surface view count as untilted.
        mTopViewRotationX = topSwipeSurfaceView != null ? topSwipeSurfaceView.getRotationX() : 0f;
        View bottomSwipeSurfaceView = bottomView.findViewById(R.id.swipe_surface_view);
        mBottomViewShowCenterY = calculateShowCenterY(bottomView, pageViewLocationRect, bottomSwipeSurfaceView);
        mBottomViewRotationX = bottomSwipeSurfaceView != null ? bottomSwipeSurfaceView.getRotationX() : 0f;
    }

    private float calculateShowCenterY(View topView, Rect newPageViewLocationRect, View swipeSurfaceView) {
        // Returns 0 when the container or surface view is missing, which disables the rotation
        // follow in updateDragViewRotation.
        View editFormView = topView.findViewById(R.id.form_stack_edit_form_container);
        if (editFormView == null || swipeSurfaceView == null) {
            return 0f;
        }
        Point point = LongSlideFormStackAnim.getLeftAndTopOfEditForm(editFormView,
                newPageViewLocationRect, swipeSurfaceView);
        float showSize = mPageView.calculateFormShowSize(topView);
        // Center of the visible slice: its top Y plus half the show size.
        return point.y + showSize / 2f;
    }

    private void startPreDragAnimator(FormStackEditItemView view, ItemInfo itemInfo) {
        Logger.info(TAG, "startPreDragAnimator.");
        // The offset and recorded translations must exist before onPreDragAnimator starts the real
        // drag.
        mMoveOffsetForLongClick = calculateMoveOffsetForLongClick();
        recordChildInitTransList();
        onPreDragAnimator(view, itemInfo);
        ValueAnimator preDragAnimator = LauncherAnimUtils.ofFloat(new float[]{START_SCALE_TIME, END_SCALE_TIME});
        preDragAnimator.setDuration(PRE_DRAG_ANIM_DURATION);
        preDragAnimator.addListener(getListenerForPreDragAnim(view));
        float startScale = view.getScaleX();
        float dragScale = ITEM_NORMAL_SCALE;
        if (mDragObjectView != null) {
            dragScale = mDragObjectView.getScaleFactor();
        }
        // Grows toward the drag view's scale; in the small layout the target is divided by 0.7, so
        // scale 1 becomes about 1.43.
        float endScale = mPageView.getLayoutType() == SMALL_LAYOUT_TYPE ? dragScale / SMALL_SCALE : dragScale;
        float startTranY = view.getTranslationY();
        int childCount = mPageView.getChildCount();
        // Rows below the card move from their recorded translations only when every row was
        // recorded; otherwise they move from 0.
        boolean isContainsAllPageOffset = mChildInitTransList.size() == childCount;
        preDragAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            float scale = startScale + (endScale - startScale) * value;
            view.setScaleX(scale);
            view.setScaleY(scale);
            // The card's own translation fades to zero while rows below it shift by the full
            // offset at the end.
            view.setTranslationY(startTranY * (TOTAL_FRACTION - value));
            for (int i = mFromPosition + 1; i < childCount; i++) {
                View child = mPageView.getChildAt(i);
                float currentValue = isContainsAllPageOffset ? mChildInitTransList.get(i) : 0;
                child.setTranslationY(currentValue + mMoveOffsetForLongClick * value);
            }
        });
        // Other rows enter drag state in the same interruptible set, so onDrop can cancel all of
        // it through PAGE_SNAP_ANIM_TYPE.
        AnimatorSet set = AnimationManager.createInterruptAnimSet(PAGE_SNAP_ANIM_TYPE,
                AnimationManager.InterruptType.CANCEL);
        for (int i = 0; i < childCount; i++) {
            View child = mPageView.getChildAt(i);
            if (child instanceof FormStackSwipeLayout && i != mFromPosition) {
                FormStackSwipeLayout swipeLayout = (FormStackSwipeLayout) child;
                Optional<Animator> optionalAnimator = swipeLayout.animateDragState(true);
                optionalAnimator.ifPresent(set::play);
            }
        }
        set.play(preDragAnimator);
        set.start();
    }

    private AnimationSuccessListener getListenerForPreDragAnim(FormStackEditItemView editItemView) {
        return new AnimationSuccessListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Scaling pivots on the card's top edge.
                editItemView.setPivotY(0f);
            }

            @Override
            public void onAnimationSuccess(Animator animation) {
                // Only a completed pre-drag swaps the row for the floating drag view.
                showDragView();
                editItemView.resetInfo();
            }
        };
    }

    private void showDragView() {
        // The row is hidden only when a drag view exists, so a failed drag start leaves the row
        // visible.
        if (mDragController != null && mDragController.getDragObject() != null
                && mDragController.getDragObject().dragView != null) {
            mDragController.getDragObject().dragView.setVisibility(VISIBLE);
            if (mDragItem != null) {
                mDragItem.setVisibility(INVISIBLE);
            }
        }
    }

    private float calculateMoveOffsetForLongClick() {
        if (!(mPageView.getChildAt(mFromPosition) instanceof FormStackSwipeLayout)) {
            return 0f;
        }
        FormStackSwipeLayout fromSwipeLayout = (FormStackSwipeLayout) mPageView.getChildAt(mFromPosition);
        int childCount = mPageView.getChildCount();
        // Measures against the next row, or the previous one when the card is last.
        int toPosition = mFromPosition >= childCount - 1 ? mFromPosition - 1 : mFromPosition + 1;
        float sizeOffset = calculateMoveSize(mFromPosition, toPosition);
        float rotationX = fromSwipeLayout.findViewById(R.id.swipe_surface_view).getRotationX();
        // Example: height 600 and tilt 45 give 300 visible px; minus a 100 px gap the offset is
        // 200.
        return mFormHeight * (TOTAL_FRACTION - Math.abs(rotationX) / RIGHT_ANGLE) - sizeOffset;
    }

    private void recordChildInitTransList() {
        // Snapshot restored by the drop animation; cleared first so counts match the current rows.
        mChildInitTransList.clear();
        int childCount = mPageView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mPageView.getChildAt(i);
            mChildInitTransList.add(child.getTranslationY());
        }
    }

    private void onPreDragAnimator(FormStackEditItemView dragView, ItemInfo info) {
        // Starts the drag controller's drag before the floating view is read below.
        enterDraggingState(dragView, info);

        // Cleared so onDrop measures the card again unless an exchange records a target location.
        mDragViewToLocationArray = new int[2];
        closeOpenSwipeLayout();
        View swipeSurfaceView = mDragItem.findViewById(R.id.swipe_surface_view);
        if (swipeSurfaceView == null) {
            return;
        }
        if (mDragController == null || mDragController.getDragObject() == null) {
            return;
        }
        DragObject dragObject = mDragController.getDragObject();
        mDragObjectView = dragObject.dragView;
        if (mDragObjectView != null) {
            // The floating card copies the row's tilt, pivots on its top edge at the stack's
            // horizontal center, and stays hidden until the pre-drag animation succeeds.
            mDragViewBeginRotationX = swipeSurfaceView.getRotationX();
            mDragObjectView.setPivotY(0f);
            if (mPageViewAdapter != null && mPageViewAdapter.getFormSize() != null) {
                mDragObjectView.setPivotX(mStackViewLocationRect.width() / 2f);
            }
            mDragObjectView.setRotationX(mDragViewBeginRotationX);
            mLastToPositionRotationX = mDragViewBeginRotationX;
            mDragObjectView.setVisibility(INVISIBLE);
        }

        DragUtils.getDragViewVisualCenter(getContext(), dragObject, mDragViewBeginCenter);
    }

    private void enterDraggingState(FormStackEditItemView editItemView, ItemInfo itemInfo) {
        Workspace workspace = mLauncher.getWorkspace();
        if (workspace == null) {
            return;
        }

        // 取消click 动画
        editItemView.cancelClickAnim();
        Bitmap bitmap = getStackBitmapByItemInfo(itemInfo, editItemView).orElse(null);
        beginDrag(editItemView, itemInfo, bitmap);
    }

    private void beginDrag(View dragView, Object itemInfo, Bitmap bitmap) {
        // Without a snapshot no drag is started.
        if (bitmap == null) {
            Logger.warn(TAG, "beginDrag bitmap is null.");
            return;
        }
        Workspace workspace = mLauncher.getWorkspace();

        // 记录拖拽的源view
        workspace.setOriginalDragView(dragView);

        int width = bitmap.getWidth();
        int[] touchXY = new int[2];
        ViewUtils.getSelfLocationInScreen(dragView, true, touchXY);

        // 对于普通卡片，拖拽时缩放大小为1，如果是栈窗口，那么大小为0.7
        float scaleFactor = mPageView.getLayoutType() == SMALL_LAYOUT_TYPE ? SMALL_SCALE : 1.0f;
        // Shifts x by the width lost to scaling: a 1000 px bitmap at 0.7 moves right by 150 px.
        float bitmapInitXOnScreen = touchXY[0] - (width * (1.0f - scaleFactor)) / 2.0f;

        // 获取整个卡片的左上角坐标
        int dragViewLeft = Math.round(bitmapInitXOnScreen);
        int dragViewTop = touchXY[1];
        int dragBitmapPadding = workspace.getDragBitmapPadding();

        Point dragOffset = IconHelperManager.get().getIconHelper(dragView, mDragInfo)
                .getOffsetForDragShared(dragBitmapPadding, new Point(0, 0));
        Rect dragRect = IconHelperManager.get().getIconHelper(dragView, mDragInfo)
                .getDragRectForDragShared(dragBitmapPadding, width);

        DragView.DragParam param = new DragView.DragParam();
        // Initial drag scale combines the layout factor with the card's current scale.
        float initScale = scaleFactor * dragView.getScaleX();
        param.setBitmap(bitmap).setDragLayerX(dragViewLeft).setDragLayerY(dragViewTop)
                .setDragSource(this).setDragInfo(itemInfo)
                .setDragOffset(dragOffset).setDragRegion(dragRect).setInitScale(initScale)
                .setDragOptions(new DragOptions()).setIsNeedAnimation(false);
        mDragController.startDrag(param);
        // The bitmap is recycled right after startDrag returns.
        bitmap.recycle();
        workspace.showScrollingIndicator(false);
    }

    private Optional<Bitmap> getStackBitmapByItemInfo(ItemInfo itemInfo, FormStackEditItemView editItemView) {
        Bitmap bitmap = null;
        if (itemInfo == null) {
            Logger.warn(TAG, "getStackBitmapByItemInfo itemInfo is null");
            return Optional.empty();
        }

        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(itemInfo)) {
            // 建议卡片直接从编辑界面的 view 截图，小尺寸布局时按比例放大
            Optional<Bitmap> optional = IconBitmapUtils.getBitmapFromView(editItemView);
            // Small-layout snapshots are enlarged by 1/0.7, so 700 px becomes 1000 px.
            if (mPageView.getLayoutType() == SMALL_LAYOUT_TYPE && optional.isPresent()) {
                bitmap = optional.get();
                return Optional.ofNullable(Bitmap.createScaledBitmap(bitmap,
                        (int) (bitmap.getWidth() / SMALL_SCALE),
                        (int) (bitmap.getHeight() / SMALL_SCALE),
                        true));
            }
            return optional;
        }

        // 从 stackView 上获取对应卡片的 bitmap
        long id = itemInfo.getId();
        // Uses the snapshot of the stack child whose tag has the same id; empty when no such
        // container exists.
        int count = mStackView.getChildCount();
        IAbilityFormContainer containerInfo = null;
        for (int i = 0; i < count; i++) {
            View view = mStackView.getChildAt(i);
            if (!(view instanceof IAbilityFormContainer)) {
                continue;
            }
            Object tag = view.getTag();
            if (!(tag instanceof ItemInfo)) {
                continue;
            }

            ItemInfo tmpItemInfo = (ItemInfo) tag;
            if (tmpItemInfo.getId() == id) {
                containerInfo = (IAbilityFormContainer) view;
                break;
            }
        }
        if (containerInfo != null) {
            return containerInfo.getViewBitmap();
        }
        return Optional.empty();
    }

    private void closeOpenSwipeLayout() {
        // Every row except the dragged one closes so no delete pane shows during the drag.
        int count = mPageView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mPageView.getChildAt(i);
            if (view instanceof SwipeLayout && view != mDragItem) {
                ((SwipeLayout) view).close(true);
            }
        }
    }

    /**
     * coverViewToSwipeLayout
     *
     * @param view view
     * @return swipeLayout
     */
    public Optional<View> coverViewToSwipeLayout(View view) {
        // Walks up the parents until one is a SwipeLayout; the given view itself is not tested,
        // and the walk ends empty at a non-View parent.
        if (view == null) {
            return Optional.empty();
        }
        if (view.getParent() instanceof SwipeLayout) {
            return Optional.of((View) view.getParent());
        }
        return coverViewToSwipeLayout(view.getParent() instanceof View ? (View) view.getParent() : null);
    }

    /**
     * onItemPositionChange
     *
     * @param fromPosition fromPosition
     * @param toPosition   toPosition
     */
    public void onItemPositionChange(int fromPosition, int toPosition) {
        // Reports every change; when the index moved, the item at the new page is read from the
        // stack info before it is refreshed from the adapter's list.
        AbilityFormReporterUtil.reportItemPositionChange(getContext(), fromPosition, toPosition,
                mDragInfo, mStackInfo);
        Logger.info(TAG, "onItemPositionChange(), fromPosition:" + fromPosition + ", toPosition:"
                + toPosition);
        if (fromPosition != toPosition) {
            ItemInfo itemInfo = mStackInfo.getInfoFromPage(toPosition);
            mStackInfo.refreshInfoList(mItemInfos);
            new FormStackEventReporter().reportSpecificSwitch(mStackInfo, 1, toPosition, itemInfo);

        }
        TalkBackHelper.announceFormStackEditItemPositionChanged(mDragInfo, toPosition);
    }

    private void onItemDragOut(ItemInfo itemInfo) {
        Logger.info(TAG, "onItemDragOut , itemInfo:" + itemInfo);
        // Consumed by resetFormStackIfNeeded when the drop fails.
        isDragOut = true;
        TalkBackHelper.announceFormStackEditItemDragOut();
    }

    public void onDelete(ItemInfo itemInfo, boolean isDeleteFromDatabase) {
        Logger.info(TAG, "on item delete, itemInfo:" + itemInfo + " isDeleteFromDatabase:" + isDeleteFromDatabase);
        // Database deletes remove the form entirely; otherwise it only leaves the stack's list.
        if (isDeleteFromDatabase) {
            mStackInfo.removeAbilityForm(itemInfo, false);
        } else {
            mStackInfo.removeInfo(itemInfo, false, false);
        }
    }

    public void onDismiss(int position) {
        Logger.info(TAG, "on item dismiss, position:" + position);
    }

    @Override
    public void onDragStart(DragObject dragObject, DragOptions options) {
        Logger.info(TAG, "onDragStart()");
    }

    @Override
    public void onDragEnd() {
        Logger.info(TAG, "onDragEnd()");
    }

    @Override
    public void scrollLeft() {
        // Horizontal edge scrolls drag the card out of the sheet.
        Logger.info(TAG, "scrollLeft，close edit sheet");
        dragToCloseSheet();
    }

    @Override
    public void scrollRight() {
        Logger.info(TAG, "scrollRight, close edit sheet");
        dragToCloseSheet();
    }

    @Override
    public void scrollTop() {
        if (mPageView == null) {
            return;
        }
        // Ignored while a page snap or an exchange animation is running.
        if (AnimationManager.isAnimationRunning(ANIM_STACK_EDIT_SNAP_PAGE)) {
            return;
        }
        if (mExchangeAnim != null && mExchangeAnim.isRunning()) {
            return;
        }
        FormStackEditSlideAnim slideAnim = mPageView.getFormStackEditSlideAnim();

        int currentPage = slideAnim.getCurrentShowPage();
        int showMaxCount = mPageView.getShowMaxCount();
        int topIndex = currentPage + 1 - showMaxCount;
        // With no row above the visible ones, reaching the top drags the card out; for example
        // current 2 and show count 3 give top index 0.
        if (topIndex <= 0) {
            dragToCloseSheet();
            return;
        }
        List<Float> extraOffsetList = getFormExtraOffsetList();
        // After the snap the last shown page is re-read, recorded translations are rebased and the
        // card moves toward the new top visible row.
        slideAnim.snapPageWithAnim(ITEM_NORMAL_SCALE, mPageView, extraOffsetList, () -> {
            mLastShowPage = slideAnim.getCurrentShowPage();
            resetChildInitTransList(extraOffsetList);
            updateItemPosition(mLastShowPage + 1 - showMaxCount);
        });
    }

    @Override
    public void scrollBottom() {
        if (mPageView == null) {
            return;
        }
        if (AnimationManager.isAnimationRunning(ANIM_STACK_EDIT_SNAP_PAGE)) {
            return;
        }
        if (mExchangeAnim != null && mExchangeAnim.isRunning()) {
            return;
        }
        FormStackEditSlideAnim slideAnim = mPageView.getFormStackEditSlideAnim();
        int currentPage = slideAnim.getCurrentShowPage();
        int childCount = mPageView.getChildCount();
        // When the last row is already shown, reaching the bottom drags the card out.
        if (currentPage >= childCount - 1) {
            dragToCloseSheet();
            return;
        }
        List<Float> extraOffsetList = getFormExtraOffsetList();
        // Snaps one page the other way, then moves the card toward the new lowest visible row.
        slideAnim.snapPageWithAnim(-ITEM_NORMAL_SCALE, mPageView, extraOffsetList, () -> {
            mLastShowPage = slideAnim.getCurrentShowPage();
            resetChildInitTransList(extraOffsetList);
            updateItemPosition(mLastShowPage);
        });
    }

    private List<Float> getFormExtraOffsetList() {
        // Rows after the dragged one carry the long-click offset: from 2, five rows and offset 200
        // give [0, 0, 0, 200, 200].
        int childCount = mPageView.getChildCount();
        List<Float> extraOffsetList = new ArrayList<>(childCount);
        for (int i = 0; i < childCount; i++) {
            if (i <= mFromPosition) {
                extraOffsetList.add(0f);
            } else {
                extraOffsetList.add(mMoveOffsetForLongClick);
            }
        }
        return extraOffsetList;
    }

    /*
     * 拖动卡片时发生 scrollTop/scrollBottom 切页后，重置每个子控件的初始偏移量
     * 传入的是各子控件的额外偏移量,为空或数量不一致时不扣除额外偏移
     */
    private void resetChildInitTransList(List<Float> formExtraOffsetList) {
        // Stores each row's translation minus its extra offset, so the recorded values exclude the
        // gap shift.
        if (mPageView == null) {
            return;
        }
        mChildInitTransList.clear();
        int childCount = mPageView.getChildCount();
        boolean isNeedAppendOffset = formExtraOffsetList != null
                && formExtraOffsetList.size() == childCount;
        for (int i = 0; i < childCount; i++) {
            View child = mPageView.getChildAt(i);
            float extraOffset = isNeedAppendOffset ? formExtraOffsetList.get(i) : 0;
            mChildInitTransList.add(child.getTranslationY() - extraOffset);
        }
    }

    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        Logger.info(TAG, "onEnterScrollArea(), pointX:" + x + ", pointY:" + y + ", direction:"
                + direction);
        // Returns true after announcing the border for TalkBack.
        TalkBackHelper.announceFormStackEditItemDragClosingToBoarder(direction);
        return true;
    }

    @Override
    public boolean onExitScrollArea() {
        return false;
    }

    @Override
    public void onDrop(DropTarget.DragObject dragObject) {
        // Animates the floating card back into its row and resets every other row in one set.
        Logger.info(TAG, "onDrop");
        if (dragObject == null || dragObject.dragView == null) {
            return;
        }
        View dragView = dragObject.dragView;
        // Positions are driven through DragLayer layout params, so any other params skip the
        // animation.
        if (!(dragView.getLayoutParams() instanceof DragLayer.LayoutParams)) {
            return;
        }
        // Cancels a running pre-drag or snap set and finishes any exchange so views are in final
        // places before the target is read.
        AnimationManager.interrupt(Integer.valueOf(PAGE_SNAP_ANIM_TYPE));
        endExchangeAnim();
        ValueAnimator dropAnim = ValueAnimator.ofFloat(START_SCALE_TIME, END_SCALE_TIME);
        dropAnim.setDuration(DROP_ANIM_DURATION);
        dropAnim.setInterpolator(new HwSpringInterpolator(DROP_TRANSLATION_RATIO, TRANSLATION_LANDING_STEEPNESS));

        int[] endLocation = new int[2];
        // Uses the location recorded by the last exchange when set, otherwise the card's current
        // screen position.
        if (mDragViewToLocationArray[0] > 0) {
            endLocation = mDragViewToLocationArray;
        } else {
            ViewUtils.getSelfLocationInScreen(mDragView, true, endLocation);
        }

        DragLayer.LayoutParams dragLp = (DragLayer.LayoutParams) dragView.getLayoutParams();
        Point startLp = new Point(dragLp.getX(), dragLp.getY());
        Point endLp = new Point(endLocation[0], endLocation[1]);
        if (mPageView.getLayoutType() == SMALL_LAYOUT_TYPE) {
            endLp.offset(-(int) (dragView.getWidth() * HORIZONTAL_THRESHOLD / 2f), 0);
        }
        float startRotationX = dragView.getRotationX();
        float startScale = dragView.getScaleX();
        float endScale = mPageView.getLayoutType() == SMALL_LAYOUT_TYPE
                ? SMALL_SCALE : ITEM_NORMAL_SCALE;
        // Interpolates position, tilt toward the last target row's tilt, and scale toward 0.7 or
        // 1, relaying out each frame.
        dropAnim.addUpdateListener(animation -> {
            float percent = (float) animation.getAnimatedValue();
            dragLp.setX((int) (startLp.x + (endLp.x - startLp.x) * percent));
            dragLp.setY((int) (startLp.y + (endLp.y - startLp.y) * percent));
            dragView.setRotationX(startRotationX + (mLastToPositionRotationX - startRotationX) * percent);
            float scale = startScale + (endScale - startScale) * percent;
            dragView.setScaleX(scale);
            dragView.setScaleY(scale);
            dragView.requestLayout();
        });
        addEndListenerForDropAnim(dropAnim, dragObject);
        AnimatorSet set = new AnimatorSet();
        set.play(dropAnim);

        resetOtherFormAnim(set);
        resetDragItemFormAnim(set);
        set.start();
    }

    private void resetOtherFormAnim(AnimatorSet set) {
        // Skipped when the recorded translations do not match the row count.
        int childCount = mPageView.getChildCount();
        if (mChildInitTransList.size() != childCount) {
            return;
        }
        for (int index = 0; index < childCount; index++) {
            View child = mPageView.getChildAt(index);
            if (!(child instanceof FormStackSwipeLayout)) {
                continue;
            }
            float initTranslationY = mChildInitTransList.get(index);
            if (Float.compare(child.getTranslationY(), initTranslationY) != 0) {
                ObjectAnimator translationAnim = LauncherAnimUtils.ofFloat(child,
                        LauncherAnimUtils.VIEW_TRANSLATE_Y, initTranslationY);
                // Rows return to their recorded translations after a 200 ms delay and leave drag
                // state.
                translationAnim.setStartDelay(UPDATE_FORM_POSITION_DELAY);
                translationAnim.setDuration(PRE_DRAG_ANIM_DURATION);
                set.play(translationAnim);
            }
            FormStackSwipeLayout swipeLayout = (FormStackSwipeLayout) child;
            if (swipeLayout.isInDragState()) {
                Optional<Animator> optionalAnimator = swipeLayout.animateDragState(false);
                optionalAnimator.ifPresent(set::play);
            }
        }
    }

    private void resetDragItemFormAnim(AnimatorSet set) {
        // Only runs when the row is still visible, meaning the pre-drag animation never swapped it
        // for the drag view.
        if (mDragView == null || mDragItem == null || mDragItem.getVisibility() != VISIBLE) {
            return;
        }
        float scaleX = mDragView.getScaleX();
        if (Float.compare(scaleX, ITEM_NORMAL_SCALE) != 0) {
            ObjectAnimator scaleXAnim = LauncherAnimUtils.ofFloat(mDragView,
                    LauncherAnimUtils.SCALE_PROPERTY, scaleX, ITEM_NORMAL_SCALE);
            scaleXAnim.setDuration(DROP_ANIM_DURATION);
            scaleXAnim.addListener(new AnimStatusListenerAdapter("FormStackEditSheet_dragViewScale"));
            set.play(scaleXAnim);
        }
        float translationY = mDragView.getTranslationY();
        if (Float.compare(translationY, 0) != 0) {
            ObjectAnimator translationAnim = LauncherAnimUtils.ofFloat(mDragView, View.TRANSLATION_Y,
                    translationY, 0);
            translationAnim.setDuration(DROP_ANIM_DURATION);
            set.play(translationAnim);
        }
    }

    private void addEndListenerForDropAnim(ValueAnimator anim, DragObject dragObject) {
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes the floating card, gives the row the landing tilt, shows it and reports
                // the move from the start index to its current index.
                mDragController.removeDragView(dragObject);
                if (mDragItem == null) {
                    return;
                }
                View swipeSurfaceView = mDragItem.findViewById(R.id.swipe_surface_view);
                if (swipeSurfaceView != null) {
                    swipeSurfaceView.setRotationX(mLastToPositionRotationX);
                }
                mDragItem.setVisibility(VISIBLE);
                onItemPositionChange(mBeginDragPosition, mPageView.indexOfChild(mDragItem));
                // Clears the drag flag last, allowing the next long press.
                mIsDrag = false;
                super.onAnimationEnd(animation);
            }
        });
    }

    @Override
    public void getHitRect(Rect outRect) {
        if (outRect == null) {
            return;
        }
        // During the exit animation the hit rect is empty so the sheet receives no drags.
        if (AnimationManager.isAnimationRunning(ANIM_EXIT_EDIT_PAGE)) {
            outRect.set(new Rect());
            return;
        }
        // Otherwise it covers the whole drag layer, or itself without one.
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            outRect.set(0, 0, mLauncher.getDragLayer().getMeasuredWidth(),
                    mLauncher.getDragLayer().getMeasuredHeight());
        } else {
            outRect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        Logger.dbg(TAG, "getHitRect:" + outRect);
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        Logger.info(TAG, "onDragEnter");
    }

    @Override
    public void onDragOver(DropTarget.DragObject dragObject) {
        // Y uses the center of the visible slice so row detection matches what the user sees.
        mDragViewVisualCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject,
                mDragViewVisualCenter);
        mMoveCenterX = (int) mDragViewVisualCenter[0];
        mMoveCenterY = (int) (mDragViewVisualCenter[1] - mDragViewCenterOffset);
        updateDragViewRotation(dragObject);

        int position = mPageView.getUnderPosition(mMoveCenterX, mMoveCenterY, mLastShowPage);
        Logger.dbg(TAG, "onDragOver(), current position is :" + position);
        // Positions outside [last shown - show count, last shown] are ignored.
        if (position < mLastShowPage - mPageView.getShowMaxCount() || position > mLastShowPage) {
            Logger.info(TAG, "underPosition is " + position);
            return;
        }
        updateItemPosition(position);
    }

    private void updateDragViewRotation(DropTarget.DragObject dragObject) {
        // Needs valid captured values: a nonzero bottom center and tilt, a bottom center below the
        // top one and a larger bottom tilt.
        if (mDragObjectView == null || Float.compare(mBottomViewShowCenterY, 0) == 0
                || Float.compare(mBottomViewRotationX, 0) == 0
                || Float.compare(mBottomViewShowCenterY, mTopViewShowCenterY) <= 0
                || Float.compare(Math.abs(mBottomViewRotationX), Math.abs(mTopViewRotationX)) <= 0
                || dragObject == null) {
            return;
        }
        View dragView = dragObject.dragView;
        // A flat drag view, as after a drag-out, keeps its angle.
        if (dragView == null || Float.compare(dragView.getRotationX(), OPEN_ANGLE) == 0) {
            return;
        }
        float currentDragViewRotationX = 0f;
        if (Float.compare(mMoveCenterY, mTopViewShowCenterY) <= 0) {
            currentDragViewRotationX = mTopViewRotationX;
        } else if (Float.compare(mMoveCenterY, mBottomViewShowCenterY) >= 0) {
            currentDragViewRotationX = mBottomViewRotationX;
        } else {
            // Example: centers 300 and 900, tilts 10 and 40, Y 600 gives 0.5 and a tilt of 25.
            float currentValue = (mMoveCenterY - mTopViewShowCenterY)
                    / (mBottomViewShowCenterY - mTopViewShowCenterY);
            currentDragViewRotationX =
                    mTopViewRotationX + currentValue * (mBottomViewRotationX - mTopViewRotationX);
        }
        if (isFirstDragOver) {
            // 第一次拖动卡片，计算两个卡片旋转角度的偏差
            mDeviationRotation = currentDragViewRotationX - mDragViewBeginRotationX;
            isFirstDragOver = false;
        }
        mDragObjectView.setRotationX(currentDragViewRotationX - mDeviationRotation);
    }

    /**
     * 将拖动中的卡片向 toPosition 方向移动一个位置
     *
     * @param toPosition toPosition
     */
    private void updateItemPosition(int toPosition) {
        // Ignores -1 and the current position.
        if (toPosition == -1) {
            return;
        }
        Logger.dbg(TAG, "updateItemPosition from :" + mFromPosition + ", position:" + toPosition);
        if (mFromPosition == toPosition) {
            return;
        }
        mToPosition = toPosition;

        // 两个元素交换时，需要慢慢滑动，不能直接跳转到指定位置
        if (Math.abs(mFromPosition - mToPosition) > 1) {
            // Steps one row at a time: a target of 5 from 2 becomes 3, and later onDragOver calls
            // continue the walk.
            mToPosition = mToPosition > mFromPosition ? mFromPosition + 1 : mFromPosition - 1;
        }
        if (exchangeItemPosition(mFromPosition, mToPosition)) {
            // Data swaps and the index advances as soon as the animation starts; the row view
            // moves when it ends.
            mPageViewAdapter.swapData(mFromPosition, mToPosition);
            // 数据交换完毕之后 更新 mFromPosition
            mFromPosition = mToPosition;
        }
    }

    /**
     * 切换拖动一个卡片位置。
     *
     * @param editItemView editItemView
     * @param direction    direction
     */
    public void accessibilityMoveToPosition(FormStackEditItemView editItemView, int direction) {
        // Only under TalkBack: direction 0 moves to the next index, 1 to the previous, 2 to the
        // last and 3 to the first.
        if (!TalkBackUtils.isTalkbackEnabled() || mPageView == null) {
            return;
        }

        View view = coverViewToSwipeLayout(editItemView).orElse(null);
        final int from = mPageView.indexOfChild(view);
        int to = from;
        switch (direction) {
            case 0:
                to = from + 1;
                break;
            case 1:
                to = from - 1;
                break;
            case 2:
                to = mPageView.getPageCount() - 1;
                break;
            case 3:
                to = 0;
                break;
            default:
                break;
        }

        if (from < 0 || from > mPageView.getPageCount() - 1 || from == to) {
            return;
        }
        // Moves past either end announce the boundary string for that end instead of moving.
        if (to < 0) {
            if (getContext() != null) {
                Utilities.sendAccessibilityEvent(getContext().getString(
                        R.string.accessibility_form_stack_do_move_to_bottom));
            }
            return;
        }
        if (to > mPageView.getPageCount() - 1) {
            if (getContext() != null) {
                Utilities.sendAccessibilityEvent(getContext().getString(
                        R.string.accessibility_form_stack_do_move_to_top));
            }
            return;
        }

        // 位置有变化时才播报位置
        accessibilityChangePosition(editItemView, from, to);
    }

    private void accessibilityChangePosition(FormStackEditItemView editItemView, final int from, int to) {
        // 页面之间交换
        View pageFrom = mPageView.getPageAt(from);
        View pageTo = mPageView.getPageAt(to);
        if (pageFrom != null && pageTo != null) {
            mPageView.removeView(pageFrom);
            mPageView.addView(pageFrom, to);
            mPageView.removeView(pageTo);
            mPageView.addView(pageTo, from);
            View swipeSurfaceViewTo = pageTo.findViewById(R.id.swipe_surface_view);
            View swipeSurfaceViewFrom = pageFrom.findViewById(R.id.swipe_surface_view);
            // Tilts are read before the swap and exchanged so each index keeps its tilt.
            float rotationTo = swipeSurfaceViewTo.getRotationX();
            float rotationFrom = swipeSurfaceViewFrom.getRotationX();
            refreshContentDescription(pageFrom, to);
            refreshContentDescription(pageTo, from);
            setMoveViewTranslationY(pageFrom, pageTo, from, to);
            swipeSurfaceViewFrom.setRotationX(rotationTo);
            swipeSurfaceViewTo.setRotationX(rotationFrom);
            // The item is read before the adapter swap, then the stack list is refreshed from the
            // adapter's order.
            ItemInfo itemInfo = mStackInfo.getInfoFromPage(to);
            mPageViewAdapter.swapData(from, to);
            // 上报位置发生变化的日志
            AbilityFormReporterUtil.reportItemPositionChange(getContext(), from, to,
                    editItemView.getItemInfo().orElse(null), mStackInfo);
            mStackInfo.refreshInfoList(mItemInfos);
            new FormStackEventReporter().reportSpecificSwitch(mStackInfo, 1, to, itemInfo);
            Object tag = editItemView.getTag();
            if (tag instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) tag;
                TalkBackHelper.announceFormStackEditItemPositionChanged(info, to);
            }
        }
    }

    private void setMoveViewTranslationY(View pageFrom, View pageTo, int from, int to) {
        // The moved page takes the recorded translation at to; the other takes the one at from,
        // plus the long-click offset when moving up; both get 0 when an index is beyond the
        // record.
        float fromTranslationY = 0f;
        float toTranslationY = 0f;
        if (from < mChildInitTransList.size() && to < mChildInitTransList.size()) {
            toTranslationY = from > to ? mChildInitTransList.get(from) + mMoveOffsetForLongClick
                    : mChildInitTransList.get(from);
            fromTranslationY = mChildInitTransList.get(to);
        }
        pageFrom.setTranslationY(fromTranslationY);
        pageTo.setTranslationY(toTranslationY);
    }

    private boolean exchangeItemPosition(int from, int to) {
        Logger.info(TAG, "exchangeItemPosition from:" + from + " to:" + to);
        // A running exchange is finished first so its end listener reorders views before the next
        // one starts.
        endExchangeAnim();
        View toPage = mPageView.getPageAt(to);
        View currentPage = mPageView.getPageAt(from);
        if (toPage == null || currentPage == null) {
            return false;
        }
        View toSurfaceView = toPage.findViewById(R.id.swipe_surface_view);
        View currentSurfaceView = currentPage.findViewById(R.id.swipe_surface_view);
        if (toSurfaceView == null || currentSurfaceView == null) {
            return false;
        }
        // Records where the card will land and labels the target row with the position it moves
        // to.
        getDragViewToLocation(toPage, toSurfaceView);
        refreshContentDescription(toPage, from);
        mLastToPositionRotationX = toSurfaceView.getRotationX();
        mExchangeAnim = ValueAnimator.ofFloat(START_SCALE_TIME, END_SCALE_TIME);
        // Shift is the row gap plus the long-click offset; moving down (from < to) makes it
        // negative, and the rotation delta flips the same way.
        float offset = calculateMoveSize(from, to) + mMoveOffsetForLongClick;
        offset = from < to ? -offset : offset;
        float rotationAngle = mPageView.getFormStackEditSlideAnim().getDeltaRotation();
        rotationAngle = from < to ? -rotationAngle : rotationAngle;

        mExchangeAnim.addUpdateListener(
                getUpdateListenerForExchange(toPage, toSurfaceView, offset, rotationAngle));
        mExchangeAnim.setDuration(CHANGE_POSITION_ANIM_DURATION);
        mExchangeAnim.addListener(getChangePositionAnimatorListener(new Point(from, to),
                currentPage, toPage, currentSurfaceView, toSurfaceView));
        // Linear timing because the listener applies its own spring and scale curves.
        mExchangeAnim.setInterpolator(Curves.LINEAR);
        mExchangeAnim.start();
        return true;
    }

    private ValueAnimator.AnimatorUpdateListener getUpdateListenerForExchange(View pageTo, View toSurfaceView,
            float offset, float rotationAngle) {
        // Translation and tilt follow the spring curve from the row's starting values.
        TimeInterpolator ratioInterpolator = new HwSpringInterpolator(TRANSLATION_RATIO, TRANSLATION_LANDING_STEEPNESS);
        float originScale = pageTo.getScaleX();
        TimeInterpolator scaleInterpolator = Curves.IOS_INTERPOLATOR;
        float startScaleTime = scaleInterpolator.getInterpolation(SCALE_TURNING_FRACTION);

        final float startTrans = pageTo.getTranslationY();
        final float startRotation = toSurfaceView.getRotationX();
        return animation -> {
            float value = (float) animation.getAnimatedValue();
            float ratio = ratioInterpolator.getInterpolation(value);
            float translationY = startTrans + offset * ratio;
            pageTo.setTranslationY(translationY);
            float estimateScaleInterpolation = scaleInterpolator.getInterpolation(value);
            float scale =
                    getScaleForExchangeAnim(value, startScaleTime, estimateScaleInterpolation, originScale);
            pageTo.setScaleX(scale);
            pageTo.setScaleY(scale);
            float rotation = startRotation + rotationAngle * ratio;
            toSurfaceView.setRotationX(rotation);
        };
    }

    private float getScaleForExchangeAnim(float value, float startScaleTime, float estimateScaleInterpolation,
                                          float originScale) {
        float scale;
        // Up to 0.4 the scale falls to 0.9 of the original, since the interpolation equals
        // startScaleTime there; after that it rises linearly in the interpolation back to the
        // original scale at 1.
        if (Float.compare(value, SCALE_TURNING_FRACTION) <= 0) {
            scale = originScale * ((EXCHANGE_MIN_SCALE - ITEM_NORMAL_SCALE) * estimateScaleInterpolation
                    / startScaleTime + ITEM_NORMAL_SCALE);
            mLastExchangeScaleValue = scale;
        } else {
            scale = mLastExchangeScaleValue + (originScale - mLastExchangeScaleValue)
                    * (estimateScaleInterpolation - startScaleTime) / (ITEM_NORMAL_SCALE - startScaleTime);
        }
        return scale;
    }

    private int calculateMoveSize(int from, int to) {
        // Returns 0 for negative or out-of-range indices or an empty start list.
        List<Integer> childStartList = mPageView.getChildStartList();
        if (from < 0 || to < 0 || CollectionUtil.isListEmpty(childStartList)
                || from >= childStartList.size() || to >= childStartList.size()) {
            return 0;
        }
        int startIndex = Math.min(from, to);
        int endIndex = Math.max(from, to);
        int fromTranslationY = (int) calculateEndTrans(Math.min(from, to));
        int toTranslationY = (int) calculateEndTrans(Math.max(from, to));
        int fromY = childStartList.get(startIndex) + fromTranslationY;
        // Distance between the rows' settled tops: starts 0 and 600 with translations 0 and 400
        // give 1000.
        return Math.abs(childStartList.get(endIndex) + toTranslationY - fromY);
    }

    private float calculateEndTrans(int target) {
        FormStackEditSlideAnim slideAnim = mPageView.getFormStackEditSlideAnim();
        int childCount = mPageView.getChildCount();
        int bottomIndex = childCount - 1;
        // Counts pages scrolled up from the bottom, for example 5 - 4 = 1 with six rows showing
        // row 4.
        int currentPage = bottomIndex - slideAnim.getCurrentShowPage();
        float preShowSize = slideAnim.getPreShowSize();
        float showSize = slideAnim.getShowSizePerPage();
        int topIndex = mPageView.getChildCount() - mPageView.getShowMaxCount();
        float endTrans = currentPage * showSize;
        // Rows above the top index keep the pre-show size once their distance is within the
        // scrolled pages, plus one show size per remaining page, or 0 when negative.
        if (target < topIndex) {
            int diffPage = currentPage - (topIndex - target);
            endTrans = preShowSize * (diffPage < 0 ? 0 : 1) + showSize * Math.max(diffPage, 0);
        }
        return endTrans;
    }

    private void getDragViewToLocation(View pageTo, View currentSurfaceView) {
        if (pageTo == null || currentSurfaceView == null) {
            return;
        }
        // Needs a recorded translation for the target index.
        if (CollectionUtil.isArrayIndexOutOfBounds(mChildInitTransList, mToPosition)) {
            return;
        }
        View container = currentSurfaceView.findViewById(R.id.form_stack_edit_form_container);
        if (!(container instanceof ViewGroup)) {
            return;
        }
        ViewGroup swipeContainer = (ViewGroup) container;
        if (swipeContainer.getChildCount() <= 0) {
            return;
        }
        View childView = swipeContainer.getChildAt(0);
        ViewUtils.getSelfLocationInScreen(childView,true, mDragViewToLocationArray);
        // 计算Y轴的偏移量:当前页面偏移量 - 初始偏移量
        float offsetY = pageTo.getTranslationY() - mChildInitTransList.get(mToPosition);
        mDragViewToLocationArray[1] = (int) (mDragViewToLocationArray[1] - offsetY);

    }

    private void endExchangeAnim() {
        // end() jumps to final values and runs end listeners synchronously.
        if (mExchangeAnim != null && mExchangeAnim.isRunning()) {
            mExchangeAnim.end();
        }
    }

    private AnimatorListenerAdapter getChangePositionAnimatorListener(Point point, View current, View to,
            View currentSurfaceView, View toSurfaceView) {
        final int from = point.x;
        final int toPos = point.y;
        // Tilts are captured before the animation starts changing the target row's tilt.
        final float rotationTo = toSurfaceView.getRotationX();
        final float rotationFrom = currentSurfaceView.getRotationX();
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (mDragItem == null) {
                    return;
                }
                // Moves the dragged row to the target index and applies recorded translations and
                // swapped tilts.
                mPageView.removeView(mDragItem);
                mPageView.addView(mDragItem, toPos);
                refreshContentDescription(mDragItem, toPos);
                setMoveViewTranslationY(current, to, from, toPos);

                // 交换两者的旋转角度
                currentSurfaceView.setRotationX(rotationTo);
                toSurfaceView.setRotationX(rotationFrom);
                TalkBackHelper.announceFormStackEditItemPositionChanging(toPos);
            }
        };
    }

    /**
     * refreshContentDescription
     *
     * @param page        page
     * @param newPosition newPosition
     */
    private void refreshContentDescription(View page, int newPosition) {
        // TalkBack description uses the new position and the adapter's item count.
        if (page == null) {
            return;
        }

        View container = page.findViewById(R.id.form_stack_edit_form_container);
        if (!(container instanceof ViewGroup)) {
            return;
        }

        View containerChildView = ((ViewGroup) container).getChildAt(0);
        if (!(containerChildView instanceof FormStackEditItemView)) {
            return;
        }

        Object tag = containerChildView.getTag();
        if (!(tag instanceof ItemInfo)) {
            return;
        }

        if (mPageViewAdapter == null) {
            return;
        }

        TalkBackHelper.setFormStackEditItemContentDescription(newPosition, mPageViewAdapter.getCount(),
                (ItemInfo) tag, (FormStackEditItemView) containerChildView);
    }

    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        Logger.info(TAG, "onDragExit");
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        // Every drop is accepted.
        return true;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        DragLayer dragLayer = mLauncher.getDragLayer();
        dragLayer.getLocationInDragLayer(this, loc);
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public boolean isOfType(int type) {
        // Matches any type value with bit 0x20 set.
        return (type & 0x20) != 0;
    }

    @Override
    public boolean isRemoveDragViewOnDragEnd() {
        // The sheet removes drag views itself in its drop paths.
        return false;
    }

    private void releaseDragResource() {
        // Positions reset to -1; mIsDrag is not cleared here.
        mDragInfo = null;
        mDragView = null;
        mBeginDragPosition = -1;
        mFromPosition = -1;
        mDragItem = null;
        mDragObjectView = null;
        mExchangeAnim = null;
    }

    public FormStackEditPageView getPageView() {
        return mPageView;
    }

    public FormStackInfo getStackInfo() {
        return mStackInfo;
    }

    /**
     * setOpenStatus
     *
     * @param open open
     */
    public void setOpenStatus(boolean open) {
        // Checked by setBlur's main-thread step and by closeEditSheet to choose between animated
        // and immediate closing.
        mIsOpen = open;
    }

}
