/*
 * Runs the workspace of a form-combination editor: a title bar, a preview grid whose scale follows
 * a bottom sheet, and a row of three template buttons. Sheet slide callbacks feed adjustMargins,
 * which blends the preview scale and template margins between collapsed and expanded values and
 * writes them through a ConstraintSet cloned at inflate time. Template clicks go through
 * onTemplateChanged, which updates mFormLayout and the scale factors and then hands off to the
 * parent view; getChangeTemplateAnimation slides the template row from the top saved by
 * changeTemplate. Adding, removing and dropping items end in template and confirm-button
 * refreshes, and a rounded ring can be drawn behind the children. Several paths use mParentView
 * without a null check, so setParentView must run first.
 */
package com.huawei.android.launcher.abilityform.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintSet;

import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.abilityform.view.formcomb.workspace.FormCombinationTemplateView;
import com.huawei.android.launcher.abilityform.view.formcomb.workspace.FormCombinationTitleBar;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationWorkspace;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;

/**
 * form combination , flow bar/top bar controller
 */
public class FormCombinationWorkspace extends AbsFormCombinationWorkspace
    implements HwBottomSheet.SheetSlideListener, View.OnLongClickListener {
    private static final String TAG = "FormCombinationWorkspace ";

    private FormCombinationTitleBar mTitleBarView;
    private FormCombinationTemplateView mTemplateView;
    private IFormCombinationParentView mParentView;
    private ConstraintSet mConstraintSet;
    /**
     * Preview scale at slideOffset 0 (collapsed) and 1 (expanded); both stay 1 until
     * refreshPreviewScaleFactor runs from initWorkspace or a template change.
     */
    private float mPreviewAreaCollapsedScale = 1f;
    private float mPreviewAreaExpandedScale = 1f;
    /**
     * The expanded value is loaded from resources but overwritten by every adjustMargins call; the
     * collapsed value changes only in loadTemplateMargins.
     */
    private int mTemplateExpandedMarginBottom = 0;
    private int mTemplateCollapsedMarginBottom = 0;
    /**
     * These three values are set only on a pad in landscape and stay 0 elsewhere; only the
     * pad-landscape branch of adjustMargins reads them.
     */
    private int mPadLandslideMarginEnd = 0;
    private int mPadLandButtonMarginTop = 0;
    private int mPadLandSlideWidth = 0;
    /**
     * Reused rect: updateRingRect copies coordinates into it and stopRingDrawing empties it, so no
     * caller's Rect is held.
     */
    private final Rect mRingDrawRect = new Rect();
    private Paint mPaint;
    /**
     * Stays null whenever realtime blur is on, so dispatchDraw then draws only the plain ring.
     */
    private Paint mBlurPaint;
    private float mRadius;
    /**
     * Current template value; the small, medium and large buttons map to 2, 3 and 4.
     */
    private int mFormLayout;
    /**
     * Template top saved by changeTemplate before the new layout moves it; it is the start point
     * of the change animation.
     */
    private int mLastTopForChooseTemplate;
    /**
     * True from building the change animator until it ends or is cancelled; template clicks are
     * ignored meanwhile.
     */
    private boolean mIsChangingTemplate = false;

    public FormCombinationWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormCombinationWorkspace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both loaders read resources and device state only, so they can run before inflation
        // finishes.
        loadTemplateMargins();
        initPadLandData();
    }

    private void initPadLandData() {
        if (AbilityFormUtil.isPadAndLandscape()) {
            mPadLandslideMarginEnd =
                getResources().getDimensionPixelSize(R.dimen.form_combination_landscape_drag_layout_margin);
            mPadLandButtonMarginTop =
                getResources().getDimensionPixelSize(R.dimen.form_combination_landscape_bottom_margin_top);
            mPadLandSlideWidth = AbilityFormUtil.getPadLandFormCombinationSlideWidth(getContext());
        }
    }

    private void loadTemplateMargins() {
        // Only a 5x5 grid on a non-pad device takes the 5_5 collapsed margin; a 4x6 grid, or any
        // grid on a pad, takes the default.
        if (getLayoutName().equals("5x5") && !Utilities.isPad()) {
            mTemplateCollapsedMarginBottom =
                    getResources().getDimensionPixelOffset(R.dimen.form_combination_template_margin_bottom_collapsed_5_5);
        } else {
            mTemplateCollapsedMarginBottom =
                    getResources().getDimensionPixelOffset(R.dimen.form_combination_template_margin_bottom_collapsed);
        }
        mTemplateExpandedMarginBottom =
                getResources().getDimensionPixelOffset(R.dimen.form_combination_template_margin_bottom_expand);
    }

    /**
     * Builds the name from the cell counts, e.g. {5, 5} gives "5x5", which loadTemplateMargins
     * compares.
     */
    private String getLayoutName() {
        int[] cellNumXY = CellNumCalculator.getInstance(LauncherProvider.getProviderContext())
                .getCellNumXY(Settings.getLauncherType());
        return cellNumXY[0] + "x" + cellNumXY[1];
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Cloned after super.onFinishInflate so the children's constraints exist; adjustMargins
        // edits this copy and reapplies it on every slide.
        mConstraintSet = new ConstraintSet();
        mConstraintSet.clone(this);
        initTitleBarView();
        initTemplateView();
        setOnClickListener(this::onWorkSpaceBlankAreaClick);
        // Starts from the expanded order; onSheetStateChanged redoes it whenever the sheet
        // settles.
        adjustAccessibilityTraversalOrder(HwBottomSheet.SheetState.EXPANDED);
    }

    /**
     * Does nothing unless TalkBack is on. The work is posted so it runs after the current
     * UI-thread message. Only COLLAPSED and EXPANDED change anything: collapsed puts the template
     * description between the preview area and the small button, while expanded leaves it out so
     * the preview area leads straight to the small button.
     */
    private void adjustAccessibilityTraversalOrder(HwBottomSheet.SheetState sheetState) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        post(() -> {
            View smallTemplateView = mTemplateView.getSmallTemplateImageButton();
            View confirmButton = mTitleBarView.getConfirmButton();
            View templateDescription = findViewById(R.id.form_combination_template_description);
            // 半开，模板选择器、预览区、标题栏的读取顺序
            if (sheetState == HwBottomSheet.SheetState.COLLAPSED) {
                templateDescription.setAccessibilityTraversalBefore(R.id.form_combination_template_small);
                templateDescription.setAccessibilityTraversalAfter(R.id.form_combination_preview_area);

                smallTemplateView.setAccessibilityTraversalBefore(R.id.form_combination_template_medium);
                smallTemplateView.setAccessibilityTraversalAfter(R.id.form_combination_template_description);

                confirmButton.setAccessibilityTraversalBefore(R.id.form_combination_preview_area);
                confirmButton.setAccessibilityTraversalAfter(R.id.form_combination_head);

                mPreviewArea.setAccessibilityTraversalBefore(R.id.form_combination_template_description);
                mPreviewArea.setAccessibilityTraversalAfter(R.id.form_combination_confirm);
            }
            if (sheetState == HwBottomSheet.SheetState.EXPANDED) {
                smallTemplateView.setAccessibilityTraversalBefore(R.id.form_combination_template_medium);
                smallTemplateView.setAccessibilityTraversalAfter(R.id.form_combination_preview_area);

                confirmButton.setAccessibilityTraversalBefore(R.id.form_combination_preview_area);
                confirmButton.setAccessibilityTraversalAfter(R.id.form_combination_head);

                mPreviewArea.setAccessibilityTraversalBefore(R.id.form_combination_template_small);
                mPreviewArea.setAccessibilityTraversalAfter(R.id.form_combination_confirm);
            }
        });
    }

    /**
     * A click on the workspace background only leaves title editing.
     */
    private void onWorkSpaceBlankAreaClick(View view) {
        exitTitleEditMode();
    }

    /**
     * Exit title editing mode
     */
    public void exitTitleEditMode() {
        if (mTitleBarView != null) {
            mTitleBarView.exitTitleEditMode();
        }
    }

    private void initTitleBarView() {
        mTitleBarView = findViewById(R.id.form_combination_title_bar);
        mTitleBarView.setParentView(this);
    }

    /**
     * Each lambda reads mFormLayout at click time, so the old layout passed on is always the one
     * currently shown.
     */
    private void initTemplateView() {
        mTemplateView = findViewById(R.id.form_combination_template);
        mTemplateView.getSmallTemplateImageButton()
            .setOnClickListener(view -> onTemplateChanged(view, mFormLayout, 2));
        mTemplateView.getMediumTemplateImageButton()
            .setOnClickListener(view -> onTemplateChanged(view, mFormLayout, 3));
        mTemplateView.getLargeTemplateImageButton()
            .setOnClickListener(view -> onTemplateChanged(view, mFormLayout, 4));
    }

    /**
     * The preview grid and scale factors are set before mFormLayout, and button size, margins and
     * tips follow the parent's current sheet state; mParentView must already be set.
     */
    public void initWorkspace(CellLayoutInfo cellInfo, int formLayout, FormCombinationInfo formCombinationInfo) {
        Logger.info(TAG, "initTemplate, cellLayoutInfo:" + cellInfo + " formLayout:" + formLayout);
        mPreviewArea.refreshGridSize(cellInfo, formLayout);
        refreshPreviewScaleFactor(formLayout);
        mFormLayout = formLayout;
        mTemplateView.changeTemplateButtonImageSrc(formLayout, true);
        mTemplateView.changeTemplateButtonSize(mParentView.getSheetState());
        mTemplateView.changeTemplateButtonMargin(mParentView.getSheetState());
        mTemplateView.changeTipsTextAndButtonMargin(mParentView.getSheetState());
        mTemplateView.setTipsTextViewVisibility(mParentView.getSheetState());
        mTitleBarView.initTitleBar(formCombinationInfo);
    }

    /**
     * Enables or disables template buttons from the area the current preview items occupy.
     */
    void initTemplate() {
        mTemplateView.onItemChanged(mPreviewArea.getPreviewOccupiedRect());
    }

    /**
     * The template top is read right after the preview changes template, before a new layout pass
     * moves the row, so it stays the animation's start.
     */
    void changeTemplate(CellLayoutInfo cellLayoutInfo, boolean pendingItemHasRemoved) {
        mPreviewArea.changeTemplate(cellLayoutInfo, pendingItemHasRemoved, mFormLayout);
        mLastTopForChooseTemplate = findViewById(R.id.form_combination_template).getTop();
    }

    /**
     * Get animation moving the template view from its last top to its current top
     * @param  duration animation duration
     * @return the animator of the template view move
     */
    public Animator getChangeTemplateAnimation(int duration) {
        // The flag is raised when the animator is built, not when it starts, and only end or
        // cancel clears it.
        mIsChangingTemplate = true;
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        View mTemplate = findViewById(R.id.form_combination_template);
        // The end top is read once here; later layout changes do not move the target.
        int templateTop = mTemplate.getTop();
        IntEvaluator intEvaluator = new IntEvaluator();
        animator.addUpdateListener(animation -> {
            float animFraction = animation.getAnimatedFraction();
            // E.g. last top 800, new top 600, fraction 0.25 gives 800 + 0.25 * (600 - 800) = 750.
            int animY = intEvaluator.evaluate(animFraction, mLastTopForChooseTemplate, templateTop);
            mTemplate.setY(animY);
            mTemplate.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsChangingTemplate = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsChangingTemplate = false;
            }
        });
        return animator;
    }

    /**
     * A null view or info is logged and ignored; otherwise the refresh runs as the preview's
     * callback, clearing the item's long-click listener and updating template and confirm state.
     */
    public void onItemRemoved(View view, ItemInfo itemInfo, boolean animate) {
        if (view == null || itemInfo == null) {
            Logger.warn(TAG, " onItemRemoved input params invalid");
            return;
        }
        mPreviewArea.onItemRemoved(view, itemInfo, animate, () -> onItemChanged(view, false));
    }

    /**
     * Returns false on null input or when the preview rejects the item; only a successful add
     * wires the long-click listener and refreshes state.
     */
    boolean addItemForPanelClick(View dropView, CellLayoutParams cellLayoutParams, boolean adjustPosition,
        View pendingView) {
        if (dropView == null || cellLayoutParams == null || pendingView == null) {
            Logger.warn(TAG, " onItemAdded input params invalid");
            return false;
        }
        if (!mPreviewArea.onItemAdd(dropView, cellLayoutParams, adjustPosition, pendingView)) {
            return false;
        }
        onItemChanged(dropView, true);
        return true;
    }

    /**
     * The listener goes on the inner content view, not the wrapper; a wrapper without that child
     * is left unchanged.
     */
    private void setLongClickListenerForPreviewItem(View previewView, OnLongClickListener longClickListener) {
        if (previewView == null) {
            return;
        }
        View content = previewView.findViewById(R.id.form_combination_preview_item_content);
        if (content != null) {
            content.setOnLongClickListener(longClickListener);
        }
    }

    public void onCancelClick() {
        if (mParentView == null) {
            return;
        }
        mParentView.onCancelClick();
    }

    public void onConfirmClick() {
        if (mParentView == null) {
            return;
        }
        mParentView.onConfirm();
    }

    /**
     * Null-safe: without a title bar or confirm button it does nothing.
     */
    public void setConfirmButtonState(boolean enable) {
        if (mTitleBarView == null || mTitleBarView.getConfirmButton() == null) {
            return;
        }
        mTitleBarView.getConfirmButton().setEnabled(enable);
    }

    /**
     * slideOffset runs from 0 (collapsed) to 1 (expanded), the range the interpolation in
     * adjustMargins assumes; margins are recomputed before the template buttons resize.
     */
    @Override
    public void onSheetSlide(View dragContent, float slideOffset) {
        if (dragContent == null) {
            return;
        }
        Logger.info(TAG, "onSheetSlide sheet:" + dragContent + " slideOffset:" + slideOffset);
        adjustMargins(dragContent.getTop(), slideOffset);
        mTemplateView.adjustTemplateButtonSize(slideOffset);
        mTemplateView.adjustTemplateButtonMargin(slideOffset);
        mTemplateView.adjustTipsTextAndButtonMargin(slideOffset);
        mTemplateView.adjustTipsTextViewVisibility(slideOffset);
    }

    @Override
    public void onSheetStateChanged(View view, HwBottomSheet.SheetState previousState, HwBottomSheet.SheetState state) {
        Logger.info(TAG, "onSheetStateChanged previous state:" + previousState + " new state:" + state);
        final HwBottomSheet.SheetState sheetState = state;
        mTemplateView.setTemplateClickable(
                sheetState == HwBottomSheet.SheetState.COLLAPSED || sheetState == HwBottomSheet.SheetState.EXPANDED);
        if (sheetState == HwBottomSheet.SheetState.EXPANDED || sheetState == HwBottomSheet.SheetState.COLLAPSED) {
            mTemplateView.changeTemplateButtonSize(sheetState);
            mTemplateView.changeTemplateButtonMargin(sheetState);
            mTemplateView.changeTipsTextAndButtonMargin(sheetState);
            mTemplateView.setTipsTextViewVisibility(sheetState);
            adjustAccessibilityTraversalOrder(sheetState);
            mParentView.onSheetStateChanged(sheetState.getStateValue());
        }
    }

    /**
     * Checks run in this order: an animation in flight, the same template (announced as checked
     * under TalkBack), no parent, a non-button view, and a disabled button. A disabled button
     * means the current items cannot be moved, so it shows a toast and reports the failed click
     * instead of changing.
     */
    private void onTemplateChanged(View view, int oldFormLayout, int newFormLayout) {
        Logger.info(TAG, "template click, old formLayout:" + oldFormLayout + " new formLayout:" + newFormLayout);
        if (mIsChangingTemplate) {
            Logger.warn(TAG, "ignore frequent template change");
            return;
        }
        if (oldFormLayout == newFormLayout) {
            Logger.info(TAG, " same template click, return");
            if (TalkBackUtils.isTalkbackEnabled() && getContext() != null) {
                Utilities.sendAccessibilityEvent(getContext().getString(R.string.application_state_checked));
            }
            return;
        }
        if (mParentView == null) {
            Logger.info(TAG, " onTemplateChanged, parent view is null, return");
            return;
        }
        if (!(view instanceof AppCompatImageButton)) {
            return;
        }
        boolean success = ((ImageButton) view).isEnabled();
        if (!success) {
            LauncherApplication.showToast(getContext().getString(R.string.form_comb_remove_sth_before_change_template),
                1);
            ItemInfo itemInfo = mParentView.getOriginalInfo();
            LauncherReporterUtils.reportClickTemplate(getContext(), itemInfo, newFormLayout,
                oldFormLayout, success ? 0 : 1);
            return;
        }
        // State is updated before startTemplateChange so the parent and later slide callbacks use
        // the new template's scales and margins; loadTemplateMargins also restores the expanded
        // margin that adjustMargins overwrote.
        refreshPreviewScaleFactor(newFormLayout);
        mFormLayout = newFormLayout;
        loadTemplateMargins();
        mTemplateView.changeTemplateButtonImageSrc(newFormLayout, false);
        mParentView.startTemplateChange(oldFormLayout, newFormLayout);
    }

    /**
     * The calculated PointF holds the collapsed scale in x and the expanded scale in y.
     */
    private void refreshPreviewScaleFactor(int formLayout) {
        PointF scale = FormCombinationLayoutUtils.calculatePreviewScale(formLayout);
        mPreviewAreaCollapsedScale = scale.x;
        mPreviewAreaExpandedScale = scale.y;
    }

    /**
     * Adjust preview area scale and template margins to the sheet slide
     * @param bottomTopY top of the sheet drag content
     * @param slideOffset sheet slide offset
     */
    void adjustMargins(int bottomTopY, float slideOffset) {
        float scale = mPreviewAreaCollapsedScale + (mPreviewAreaExpandedScale - mPreviewAreaCollapsedScale)
            * slideOffset;
        int previewMeasuredHeight = (int) (mPreviewArea.getPreviewAreaHeight() * scale);
        int difference =
            (int) (slideOffset * (mTemplateExpandedMarginBottom - mTemplateCollapsedMarginBottom))
                    + mTemplateCollapsedMarginBottom;
        int dragContentTop = bottomTopY;
        int templateHeight = mTemplateView.getTemplateHeight(slideOffset);
        int margin =
            (dragContentTop - templateHeight - previewMeasuredHeight - difference
                - mTitleBarView.getTitleBarFlow().getBottom()) / 2;
        // With the numbers above the preview bottom is 200 + 340 + 900 + 30 = 1470.
        int previewAreaBottom = mTitleBarView.getTitleBarFlow().getBottom() + margin + previewMeasuredHeight + 30;
        // The expanded margin centres the full-size template row between the preview bottom and
        // the sheet top; e.g. (2000 - 1470) / 2 - 160 / 2 = 185.
        mTemplateExpandedMarginBottom =
                (dragContentTop - previewAreaBottom) / 2 - mTemplateView.getTemplateHeight(1.0f) / 2;
        // Interpolated again with the fresh expanded value: (185 - 40) * 0.5 = 72.5, truncated to
        // 72, plus 40 gives 112.
        int templateMarginBottom =
            (int) ((mTemplateExpandedMarginBottom - mTemplateCollapsedMarginBottom) * slideOffset)
                    + mTemplateCollapsedMarginBottom;
        Logger.dbg(TAG, "dragContentTop:" + dragContentTop + " margin:" + margin
                + " previewMeasuredHeight:" + mPreviewArea.getMeasuredHeight() + " info height:"
                + mPreviewArea.getPreviewAreaHeight() + " templateMarginBottom:" + templateMarginBottom);
        // Pivot at the top centre, so scaling shrinks the preview toward its top edge and the top
        // margin still marks where it starts.
        mConstraintSet.setTransformPivotY(R.id.form_combination_preview_area, 0.0f);
        mConstraintSet.setTransformPivotX(R.id.form_combination_preview_area,
                0.5f * mPreviewArea.getPreviewAreaWidth());
        mConstraintSet.setScaleX(R.id.form_combination_preview_area, scale);
        mConstraintSet.setScaleY(R.id.form_combination_preview_area, scale);

        if (AbilityFormUtil.isPadAndLandscape()) {
            // On pad landscape the preview and template both keep clear of the slide panel width
            // plus its end margin.
            int adjustPadLandMargin = mPadLandSlideWidth + mPadLandslideMarginEnd;
            mConstraintSet.setMargin(R.id.form_combination_preview_area,
                ConstraintSet.TOP, margin + mTemplateView.getTemplateHeight(slideOffset));
            mConstraintSet.setMargin(R.id.form_combination_preview_area,
                ConstraintSet.END, adjustPadLandMargin);
            mConstraintSet.setMargin(R.id.form_combination_template,
                ConstraintSet.END, adjustPadLandMargin);
            mConstraintSet.setMargin(R.id.form_combination_template,
                ConstraintSet.BOTTOM,
                getMeasuredHeight() - previewAreaBottom
                    - mTemplateView.getTemplateHeight(slideOffset) * 2 - mPadLandButtonMarginTop);
        } else {
            // Elsewhere the bottom margin counts up from the view's bottom edge: the sheet's
            // hidden height plus the interpolated margin puts the template row that far above the
            // sheet top.
            mConstraintSet.setMargin(R.id.form_combination_preview_area, ConstraintSet.TOP, margin);
            mConstraintSet.setMargin(R.id.form_combination_template,
                ConstraintSet.BOTTOM, getMeasuredHeight() - dragContentTop + templateMarginBottom);
        }

        // Applies every constraint in the set, scale included, to the children in one pass.
        mConstraintSet.applyTo(this);
    }

    Point getVacantArea(Spans spans) {
        return mPreviewArea.getVacantArea(spans);
    }

    /**
     * The dragged cell is the item's parent view; it is tagged with the info and wrapped in a
     * GridCell with the item's position and spans. A view without a View parent is skipped.
     */
    void onPreviewItemLongClick(View view, DragSource dragSource, ItemInfo itemInfo) {
        if (!(view.getParent() instanceof View)) {
            Logger.info(TAG, " onItemViewLongClick, view's parent is null, return");
            return;
        }
        final GridCell gridCell = new GridCell()
            .setCell((View) view.getParent()).setCellX(itemInfo.getCellX())
                .setCellY(itemInfo.getCellY()).setSpanX(itemInfo.getSpanX())
                    .setSpanY(itemInfo.getSpanY());
        ((View) view.getParent()).setTag(itemInfo);
        startDrag(gridCell, dragSource);
        LauncherReporterUtils.reportStartDragPosition(itemInfo);
    }

    void onChoosePanelLongClick(View view, DragSource dragSource, ItemInfo itemInfo) {
        // clear the pending long press before starting the drag
        view.cancelLongPress();
        beginDragShared(view, dragSource);
    }

    @Override
    public boolean isCanAcceptDrop(DropTarget.DragObject dragObject) {
        // internal drag, we can accept
        if (dragObject.dragSource == this) {
            return true;
        }
        Object object = dragObject.dragInfo;
        // non-shortcut can accept directly
        if (!(object instanceof ShortcutInfo) || object instanceof SystemSwitchInfo) {
            return true;
        }

        // Only a ShortcutInfo that is not a SystemSwitchInfo reaches here; a duplicate shows a
        // toast naming its title, and mParentView must be set.
        boolean duplicate = mParentView.haveRepeatShortcut((ItemInfo) object);
        if (duplicate) {
            LauncherApplication
                .showToast(getContext()
                    .getString(R.string.shortcut_duplicate_toast, ((ShortcutInfo) object).getTitle()), 1);
        }
        // if it is duplicate, forbid accept
        return !duplicate;
    }

    /**
     * On title edit model is changed
     * @param isEdit isEdit
     */
    public void onTitleEditModeChange(boolean isEdit) {
        // Entering edit mode collapses the sheet except on pad landscape; remove icons show only
        // while editing.
        if (isEdit && !AbilityFormUtil.isPadAndLandscape()) {
            // collapse the sheet while editing the title
            mParentView.changeState(HwBottomSheet.SheetState.COLLAPSED);
        }
        mPreviewArea.setRemoveIconVisibility(isEdit);
    }

    @Override
    protected View onCreateView(FormCombinationCellLayout cellLayout, DropTarget.DragObject dragObject) {
        ItemInfo previewItemInfo = FormCombinationInfo.copyItemInfo((ItemInfo) dragObject.dragInfo);
        View view = mParentView.generateDropItem(previewItemInfo);
        if (view instanceof PreviewItemWrapperView) {
            PreviewItemWrapperView previewItemWrapperView = (PreviewItemWrapperView) view;
            previewItemWrapperView.setRemoveIconVisibility(View.INVISIBLE);
            View child = previewItemWrapperView.getChild();
            Resources res = getContext().getResources();
            float density = res.getDisplayMetrics().density;
            // 11 dp in pixels, e.g. 33 px at density 3, applied only when the wrapped child is an
            // ability form host.
            float radius = 11 * density;
            if (child instanceof AbilityFormHostView){
                ((AbilityFormHostView) child).setRoundCorners(radius);
            }
        }
        return view;
    }

    @Override
    public boolean onLongClick(View view) {
        Logger.info(TAG, " onLongClick view:" + view);
        // cancel the long press before handing the view over to drag
        view.cancelLongPress();
        if (mParentView == null) {
            Logger.info(TAG, "parent view state invalid, not respond long click");
            return true;
        }
        // Only views tagged with an ItemInfo start a preview drag through the parent.
        if (!(view.getTag() instanceof ItemInfo)) {
            Logger.info(TAG, "view state valid, not respond long click");
            return true;
        }
        mParentView.onPreviewItemLongClick(view, this, (ItemInfo) view.getTag());
        return true;
    }

    @Override
    public boolean addInScreen(FormCombinationCellLayout layout, GridCell gridCell) {
        boolean isAddSuccess = super.addInScreen(layout, gridCell);
        Logger.info(TAG, " addInScreen isAddSuccess:" + isAddSuccess + " cell not null:" + (gridCell.getCell() != null));
        if (isAddSuccess) {
            mParentView.onItemDropFromPanel(gridCell.getCell());
            onItemChanged(gridCell.getCell(), true);
        }
        return isAddSuccess;
    }

    @Override
    protected void onDropInternalSuccess(ItemInfo itemInfo) {
        mTemplateView.onItemChanged(mPreviewArea.getPreviewOccupiedRect());
        mParentView.onDropInternalSuccess(itemInfo);
    }

    /**
     * The confirm button is enabled exactly when the preview holds at least one child.
     */
    private void onItemChanged(View view, boolean isAdd) {
        if (isAdd) {
            setLongClickListenerForPreviewItem(view, this);
        } else {
            setLongClickListenerForPreviewItem(view, null);
        }
        mTemplateView.onItemChanged(mPreviewArea.getPreviewOccupiedRect());
        mTitleBarView.getConfirmButton().setEnabled(mPreviewArea.getChildCnt() > 0);
    }

    /**
     * form combination title bar is touched
     * @param event event
     * @return true if title bar is touched
     */
    public boolean isTouchInTitleBar(MotionEvent event) {
        return ViewUtils.isTouchInView(mTitleBarView, event);
    }

    /**
     * update ring paint
     * @param paint paint
     * @param blurPaint blurPaint
     */
    public void updateRingPaint(Paint paint, Paint blurPaint) {
        this.mPaint = paint;
        if (WallpaperUtil.isUseRealtimeBlur()) {
            mBlurPaint = null;
        } else {
            mBlurPaint = blurPaint;
        }
        invalidate();
    }

    /**
     * update ring rect
     * @param rect ring Rect
     * @param radius radius
     */
    public void updateRingRect(Rect rect, float radius) {
        mRingDrawRect.left = rect.left;
        mRingDrawRect.top = rect.top;
        mRingDrawRect.right = rect.right;
        mRingDrawRect.bottom = rect.bottom;
        mRadius = radius;
        invalidate();
    }

    /**
     * Does not invalidate, so the ring disappears on the next redraw.
     */
    public void stopRingDrawing() {
        mPaint = null;
        mBlurPaint = null;
        mRingDrawRect.setEmpty();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mBlurPaint != null) {
            canvas.drawRoundRect(mRingDrawRect.left,mRingDrawRect.top, mRingDrawRect.right,
                mRingDrawRect.bottom, mRadius, mRadius, mBlurPaint);
        }
        if (mPaint != null) {
            canvas.drawRoundRect(mRingDrawRect.left, mRingDrawRect.top, mRingDrawRect.right,
                mRingDrawRect.bottom, mRadius, mRadius, mPaint);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Get form combination name
     * @return form combination name, or empty if there is no title bar
     */
    public String getFormCombinationName() {
        if (mTitleBarView == null) {
            return "";
        }
        return mTitleBarView.getFormCombinationName();
    }

    ViewGroup getPreviewArea() {
        return mPreviewArea;
    }

    public float getPreviewAreaExpandedScale() {
        return mPreviewAreaExpandedScale;
    }

    /**
     * set parent view
     * @param parentView parentView
     */
    void setParentView(IFormCombinationParentView parentView) {
        this.mParentView = parentView;
    }
}
