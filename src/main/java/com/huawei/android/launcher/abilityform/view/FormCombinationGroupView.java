/*
 * Hosts a combination card on the workspace: a title view above a FormCombinationCellLayout grid
 * whose children are built by a child factory from ItemInfo records and placed by cell
 * coordinates. Loading goes through onItemLoaded, which generates a view, moves an invalid
 * location to a vacant cell, wires listeners and adds it. Removal runs the runnable from
 * getRemoveCallback, which deletes the child's data, trims the group's child list, then dissolves
 * the group when one child that is not a SystemSwitchInfo is left, removes the whole view when the
 * grid is empty, or shrinks the group to a smaller form layout with ring and move animations. The
 * group's own ItemInfo lives in the view tag and supplies the form layout used for sizing, so the
 * tag must be set before layout-dependent calls. At most one dismiss or resize Animator is kept in
 * mAnimation, and it is ended before another starts.
 */
package com.huawei.android.launcher.abilityform.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.OneShotPreDrawListener;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.RestrictedAppUtilities;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.WorkspaceCellLayout;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.formcombination.DropToFormCombinationAnimation;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationDismissAnimation;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationMoveAnimation;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormCombinationResizeRingAnimator;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormCombinationRingAnimator;
import com.huawei.android.launcher.abilityform.calculator.FormCombinationCalculator;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormCombinationInfoListener;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.multimode.AbilityFormGenericMotionFocusListener;
import com.huawei.android.launcher.abilityform.utils.FormCombFocusHelper;
import com.huawei.android.launcher.abilityform.utils.FormCombinationGroupViewDrawHelper;
import com.huawei.android.launcher.abilityform.utils.ShortcutListUtils;
import com.huawei.android.launcher.abilityform.view.builder.BaseCombinationChildFactory;
import com.huawei.android.launcher.abilityform.view.builder.IFormCombinationChildFactory;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationDragParentView;
import com.huawei.android.launcher.abilityformmanager.utils.CombinationCardUtils;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

/**
 * 以容器为title和卡片的组合布局
 */
public class FormCombinationGroupView extends AbsFormCombinationDragParentView
    implements IAbilityFormContainer, IFormCombinationInfoListener, BlurBackground {
    private static final String TAG = "FormCombinationGroupView";

    /**
     * Passed to the draw helper on the next drawView call; drawView sets it back to true
     * afterwards, so setIsNeedDrawBackground(false) suppresses the background for one draw only.
     */
    private boolean isNeedDrawBackground = true;
    /**
     * Together with mRadius, outlines the content in temporary edit mode; initTempModeParams
     * replaces both, and they are also handed to ring animators so the animated outline uses the
     * same paint and radius.
     */
    private Paint mTempModePaint = new Paint();
    /**
     * When true, dispatchDraw leaves out the edit-mode outline even in temporary edit mode;
     * changed only through setSkipTempEditDrawing.
     */
    private boolean mSkipTempEditDrawing = false;

    /**
     * Callbacks fired by notifyRemoveSelf, which empties the list before running them, so each
     * registration runs at most once.
     */
    private final List<OnRemoveSelfCallBack> mCallBackList = new ArrayList<>();

    private BubbleTextView mTitleView;
    private FormCombinationCellLayout mContentView;
    /**
     * Created in onFinishInflate over the grid's cell container; generateChildView delegates to
     * it.
     */
    private IFormCombinationChildFactory mChildFactory;
    /**
     * The dismiss or resize animator currently running, or null; endAnimation finishes it, and end
     * listeners or end tasks clear it when it completes.
     */
    private Animator mAnimation;
    private Paint mMaskPaint;
    private float mRadius;
    /**
     * Corner radius of the mask overlay, resolved once in onFinishInflate.
     */
    private float mOutlineRadius;
    private int mMaskPaintAlpha;
    /**
     * Subtracted from the requested top padding in setPadding; refreshed from the calculator by
     * both size-update methods and 0 until one of them runs.
     */
    private int mPaddingTopOffset;
    /**
     * Recorded on each ACTION_DOWN as whether the touch falls inside the content grid; read
     * through isTouchInHotArea().
     */
    private boolean isTouchInHotArea;

    /**
     * Inflation constructor; mTitleView, mContentView and mChildFactory stay null until
     * onFinishInflate, so methods that touch them need the inflated view.
     */
    public FormCombinationGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fills viewBound with the content grid's visible on-screen rectangle; when there is no
     * content view the rect is left as passed in.
     */
    @Override
    public void getVisibleContentRect(Rect viewBound) {
        View contentView = getContentView();
        if (contentView == null) {
            return;
        }
        contentView.getGlobalVisibleRect(viewBound);
    }

    /**
     * Finds the title and grid children, builds the child factory over the grid's cell container,
     * and resolves the mask corner radius.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.mTitleView = (BubbleTextView)findViewById(R.id.form_combination_group_title);
        this.mContentView = (FormCombinationCellLayout)findViewById(R.id.form_combination_celllayout);
        this.mChildFactory =
            new BaseCombinationChildFactory(this.mContentView.getCellViewContainer(), 5);
        this.mTitleView.setNeedScaleAnim(false);
        this.setHapticFeedbackEnabled(false);
        adaptForMultiMode();
        final Resources resources = getContext().getResources();
        float contentCornerRadius = AbilityFormUtil.getFaRadius(getContext());
        // A zero radius from AbilityFormUtil falls back to 16dp; for example at density 3.0 the
        // outline radius becomes 48 pixels.
        if (Float.compare(contentCornerRadius, 0f) == 0) {
            contentCornerRadius = resources.getDisplayMetrics().density * 16;
        }
        this.mOutlineRadius = contentCornerRadius;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerDragParams();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.unRegisterDragParams();
    }

    /**
     * Installs a generic-motion listener that turns a secondary-button press on this view into the
     * launcher's long-click handling.
     */
    private void adaptForMultiMode() {
        this.setOnGenericMotionListener((view, event) -> {
            if (view == null || event == null) {
                Logger.warn(TAG, "onGenericMotion params null");
                return false;
            }
            // Events arriving for views that do not match this class are left unconsumed.
            if (!Utilities.isMatchAnyClassType(view, FormCombinationGroupView.class)) {
                return false;
            }
            return handleEvent(view, event);
        });
    }

    private boolean handleEvent(View view, MotionEvent event) {
        // Only a button state equal to 2 (the value of MotionEvent.BUTTON_SECONDARY) is handled;
        // any other state, including a combination such as primary plus secondary, returns false.
        if (event.getButtonState() != 2) {
            return false;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "launcher status error!");
            return false;
        } else if (launcher.isInEditMode()) {
            Logger.warn(TAG, "launcher is in edit mode ignore confirm!");
            return false;
        } else {
            launcher.onLongClick(view);
            return true;
        }
    }

    /**
     * Delegates to the grid; the cell coordinates and spans in params decide where the child sits.
     */
    public void addView(View child, CellLayoutParams params) {
        this.mContentView.addViewToCellLayout(child, 0, -1, params, true);
    }

    /**
     * Hands the grid a removal callback built with isNeedClean false, so when it runs it also
     * deletes the child's database row, unlike removeDraggedOutItem. A null item is logged and
     * ignored.
     */
    public void removeItemFromFormCombination(ItemInfo itemInfo, boolean isDraggedOutside) {
        if (itemInfo == null) {
            Logger.warn(TAG, "itemInfo is null, return");
            return;
        }
        this.mContentView.onItemRemoved(itemInfo, isDraggedOutside,
            this.getRemoveCallback(
                itemInfo, this.getFormCombinationInfo(), isDraggedOutside, false));
    }

    /**
     * A child dragged out onto the pages leaves the combination as a drag out of it does
     * (onDragExit): its view and its place in the combination go, its row and its form stay.
     */
    public void removeDraggedOutItem(ItemInfo itemInfo) {
        this.mContentView.onItemRemoved(itemInfo, true,
            this.getRemoveCallback(itemInfo, this.getFormCombinationInfo(), true, true));
    }

    /**
     * Applies the calculator's content size and top-padding offset, rebuilds the grid's cell
     * geometry and refreshes the accessibility description. The grid geometry comes from
     * getFormLayout (read from the tag), not from the calculator, so callers that change the
     * layout must update the tag first, as resizeFormCombination does. Does nothing when the grid
     * or calculator is null.
     */
    public void updatePaddingAndSize(FormCombinationCalculator calculator) {
        if (this.mContentView == null || calculator == null) {
            return;
        }
        int[] contentSize = calculator.getSize();
        this.mContentView.getLayoutParams().width = contentSize[0];
        this.mContentView.getLayoutParams().height = contentSize[1];
        // Takes effect on the next setPadding call, not immediately.
        this.mPaddingTopOffset = calculator.getPaddingTopOffset();
        this.mContentView.refreshGridSize(
            FormCombinationLayoutUtils.calculateCellLayoutInfo(this.getFormLayout()));
        mFormTypeDescription = AbilityFormUtil.getAppFormTypeDescription(getContext(), calculator);
        setAnnounceContentDescription();
    }

    /**
     * Unlike updatePaddingAndSize, it calls setCellDimension instead of refreshGridSize and leaves
     * the form type description unchanged.
     */
    private void updatePaddingAndSizeWithNoGridChange(FormCombinationInfo info) {
        // 当卡片的Layout大小和cellLayout不变，仅尺寸和padding改变时，如使用卡片未铺满当Layout时，仅重新计算大小即可。
        FormCombinationCalculator calculator = new FormCombinationCalculator(getContext(), info);
        int[] contentSize = calculator.getSize();
        this.mContentView.getLayoutParams().width = contentSize[0];
        this.mContentView.getLayoutParams().height = contentSize[1];
        this.mPaddingTopOffset = calculator.getPaddingTopOffset();
        this.mContentView.setCellDimension(
            FormCombinationLayoutUtils.calculateCellLayoutInfo(this.getFormLayout()));
    }

    /**
     * Top padding is reduced by mPaddingTopOffset and clamped at 0; for example a requested top of
     * 100 with offset 60 gives 40, and a top of 40 gives 0.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // 由于组合卡片原来是按照中心点展示，最顶部的标题是出屏幕的，所以设置padding将最顶部的那块区域移到最下面
        super.setPadding(left, DataProcessUtil.getMaxValue(0, top - this.mPaddingTopOffset), right, bottom);
    }

    /**
     * 为内容区域设置精简态堆叠卡片背景
     */
    public void setLiteFormStackBackground() {
        if (this.mContentView != null) {
            this.mContentView.setLiteFormStackBackground();
        }
    }

    /**
     * Renders the drag preview into a bitmap the size of the content grid rather than the whole
     * view, with the title hidden; returns empty when this view has no size yet or the bitmap
     * cannot be created.
     */
    @Override
    public Optional<Bitmap> getViewBitmap() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            Logger.err(TAG, "getBlurBitmap failed.");
            return Optional.empty();
        }
        Bitmap bitmap = this.createDragBitmap(0, 0);
        if (bitmap == null) {
            return Optional.empty();
        }
        final Canvas canvas = new Canvas(bitmap);
        drawDragPreview(canvas, 0, 0, false);
        return Optional.of(bitmap);
    }

    /**
     * Shifts cellRect's top-left by where the content starts inside this view and returns a width
     * by height rectangle there; e.g. cellRect at (10,20), content starting at (30,50), size
     * 100x80 gives (40,70,140,150). A null rect yields an empty Rect.
     */
    @Override
    public Rect getViewArea(Rect cellRect, int width, int height) {
        if (cellRect == null) {
            Logger.warn(TAG, "getViewArea rect is null");
            return new Rect();
        }
        int leftPix = cellRect.left;
        int topPix = cellRect.top;
        Rect contentRect = new Rect();
        getContentBounds(contentRect);
        leftPix += contentRect.left;
        topPix += contentRect.top;
        return new Rect(leftPix, topPix, leftPix + width, topPix + height);
    }

    /**
     * The title follows isDragInFc only while drawing and is made visible again afterwards, so a
     * preview drawn with false omits the title without leaving it hidden on screen.
     */
    @Override
    public void drawDragPreview(Canvas canvas, int left, int top, boolean isDragInFc) {
        if (canvas == null) {
            return;
        }
        showTitle(isDragInFc);
        canvas.translate(left, top);
        drawView(canvas);
        showTitle(true);
    }

    /**
     * 组合卡片子view移除回调
     *
     * @param itemInfo child iteminfo
     * @param isDrag 是否拖拽移除了子view
     */
    @Override
    public void onItemRemove(ItemInfo itemInfo, boolean isDrag) {
        this.mContentView.onItemRemoved(itemInfo, isDrag,
            this.getRemoveCallback(itemInfo,this.getFormCombinationInfo(), isDrag, false));
        // After the grid has handled the removal, checks whether it is now empty and, if so,
        // removes the whole group.
        removeSelfIfNeeded();
    }

    /**
     * Returns null when the tag is not a FormCombinationInfo; the remove callback then looks the
     * combination up by the child's container.
     */
    private FormCombinationInfo getFormCombinationInfo() {
        Optional<ItemInfo> optional = this.getItemInfo();
        return optional.isPresent() && optional.get() instanceof FormCombinationInfo
                ? (FormCombinationInfo)optional.get()
                : null;
    }

    @Override
    public void onItemAdd(ItemInfo itemInfo) {
    }

    /**
     * 组合卡片加载子view回调
     *
     * @param itemInfo 子view iteminfo
     * @param isFromDb 子view是否来自外部添加到组合卡片
     */
    @Override
    public void onItemLoaded(final ItemInfo itemInfo, boolean isFromDb) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onItemLoaded(), info:%s", itemInfo));
        // Layout params are computed even when no view is produced, and that call may already
        // rewrite the item's cell to a vacant spot.
        Optional<View> optional = this.generateChildView(itemInfo, isFromDb);
        final CellLayoutParams params = this.generateLayoutParams(itemInfo);
        optional.ifPresent(view -> {
            this.setupChildView(itemInfo, view);
            this.addView(view, params);
        });
    }

    /**
     * Wires a child for this group: launcher click handling and restriction state for items of
     * type 7, 11dp corners for form host views, focus, generic-motion and key listeners, and
     * centering in its cell by the group's form layout. Null item or view does nothing.
     */
    private void setupChildView(ItemInfo itemInfo, View child) {
        if (itemInfo == null || child == null) {
            return;
        }
        // 针对不同的Type，做不同的处理
        if (itemInfo.getItemType() == 7) {
            child.setOnLongClickListener(Launcher.getLauncher());
            child.setOnClickListener(Launcher.getLauncher());

            if(itemInfo instanceof ShortcutInfo && child instanceof BubbleTextView){
                RestrictedAppUtilities.setShortcutRetrictedIfNeed((ShortcutInfo)itemInfo, (BubbleTextView)child);
            }
        }

        // 将AbilityFormHostView的圆角交给其内部统一处理
        if (child instanceof AbilityFormHostView) {
            // For example at density 2.75 the host view's corner radius becomes 30.25 pixels.
            final Resources resources = this.getContext().getResources();
            ((AbilityFormHostView)child).setRoundCorners(
                resources.getDisplayMetrics().density * 11);
        }
        child.setHapticFeedbackEnabled(false);
        // One listener instance serves both the child's generic-motion and focus-change events.
        AbilityFormGenericMotionFocusListener listener = new AbilityFormGenericMotionFocusListener();
        child.setOnGenericMotionListener(listener);
        child.setOnFocusChangeListener(listener);
        // 键盘切换
        child.setOnKeyListener(new FormCombKeyEventListener());

        // Centering is skipped when the group's tag is not a FormCombinationInfo, since the form
        // layout comes from it.
        Optional<ItemInfo> optional = this.getItemInfo();
        if (optional.isPresent()) {
            ItemInfo item = optional.get();
            if (item instanceof FormCombinationInfo) {
                FormCombinationLayoutUtils.setViewCenterInParentCell(getContext(),
                    ((FormCombinationInfo)item).getFormLayout(), itemInfo, child);
            }
        }
    }

    /**
     * Stateless key listener; every key event on a child goes to
     * FormCombFocusHelper.handleIconKeyEvent, whose result decides whether the event is consumed.
     */
    static class FormCombKeyEventListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View child, int keyCode, KeyEvent event) {
            return FormCombFocusHelper.handleIconKeyEvent(child, keyCode, event);
        }
    }

    /**
     * For combination manager cards the group takes every touch, so its children never receive
     * touch events; other groups use the default interception.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (CombinationCardUtils.isCombinationManagerCard(this)) {
            // 管理类组合卡片拦截子view的触摸事件
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Walks the grid's cell container in child order, offering each child tagged with an ItemInfo
     * to the operator, and stops at the first one it accepts; untagged children are skipped.
     * Returns false for a null operator or when no child is accepted.
     */
    public boolean refreshItemIfNeeded(Workspace.ItemOperator action) {
        if (action == null) {
            return false;
        }
        ViewGroup container = this.mContentView.getCellViewContainer();
        int count = container.getChildCount();
        View view;
        int index = 0;
        while (index < count) {
            view = container.getChildAt(index);
            if (view.getTag() instanceof ItemInfo) {
                if (action.evaluate((ItemInfo)view.getTag(), view)) {
                    return true;
                }
            }
            ++index;
        }
        return false;
    }

    /**
     * The content is centered horizontally and starts at the top padding; e.g. a 400-wide group,
     * 360-wide content and top padding 20 give left 20 and bounds (20, 20, 380, 20 + content
     * height). A null rect is ignored.
     */
    public void getContentBounds(Rect bounds) {
        if (bounds == null) {
            return;
        }
        int top = getPaddingTop();
        int left = (this.getWidth() - this.mContentView.getWidth()) / 2;
        bounds.set(left, top, left + this.mContentView.getWidth(),
            top + this.mContentView.getHeight());
    }

    /**
     * ARGB_8888 bitmap of the content grid's size plus the given padding; null when
     * IconBitmapUtils cannot create it.
     */
    @Override
    public Bitmap createDragBitmap(int paddingX, int paddingY) {
        return IconBitmapUtils.createBitmap(
            this.mContentView.getWidth() + paddingX, this.mContentView.getHeight() + paddingY,
            Bitmap.Config.ARGB_8888)
                .orElse(null);
    }

    @Override
    public Optional<AbilityFormHostView> getHostViewById(long id) {
        return this.mContentView.getAbilityFormHostView(id);
    }

    @Override
    public Optional<View> generateChildView(ItemInfo itemInfo, boolean isFromDb) {
        return this.mChildFactory.generateChildView(itemInfo, isFromDb);
    }

    /**
     * When the stored cell and span do not fit the grid, the item is moved to the grid's vacant
     * area for its span and its ItemInfo is rewritten in place, so the item itself carries the new
     * cell; the error log records the replacement.
     */
    private CellLayoutParams generateLayoutParams(ItemInfo itemInfo) {
        if (!this.mContentView.isItemLocationValid(itemInfo.getCellX(),
            itemInfo.getCellY(), itemInfo.getSpanX(), itemInfo.getSpanY())) {
            Point point = this.mContentView.getVacantArea(
                new Spans(itemInfo.getSpanX(), itemInfo.getSpanY()));
            Logger.err(TAG,
                "cellXy:" + point.x + ", " + point.y + ", info:" + itemInfo);
            itemInfo.setCellX(point.x).setCellY(point.y);
        }
        return new CellLayoutParams(itemInfo.getCellX(), itemInfo.getCellY(), itemInfo.getSpanX(),
            itemInfo.getSpanY());
    }

    /**
     * A fresh draw helper is used per draw; the flag is reset afterwards so one
     * setIsNeedDrawBackground(false) affects one draw.
     */
    private void drawView(Canvas canvas) {
        new FormCombinationGroupViewDrawHelper(this, isNeedDrawBackground).drawContent(canvas);
        isNeedDrawBackground = true;
    }

    public void setTitle(CharSequence text) {
        this.mTitleView.setText(text);
    }

    public CharSequence getTitle() {
        return this.mTitleView.getText();
    }

    /**
     * The hot-area flag is decided only on ACTION_DOWN; later events of the same gesture keep that
     * value.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            isTouchInHotArea = !this.isTouchOutOfContentView(event);
        }
        return super.onTouchEvent(event);
    }
    /**
     * Compares event coordinates, relative to this view, with the grid's left/top plus its
     * measured size; a point exactly on an edge counts as inside.
     */
    private boolean isTouchOutOfContentView(MotionEvent motionEvent) {
        return motionEvent.getY() > this.mContentView.getTop()
                + this.mContentView.getMeasuredHeight()
                || motionEvent.getY() < this.mContentView.getTop()
                || motionEvent.getX() < this.mContentView.getLeft()
                || motionEvent.getX()
                > this.mContentView.getLeft()
                + this.mContentView.getMeasuredWidth();
    }

    @Override
    public boolean isTouchInHotArea() {
        return this.isTouchInHotArea;
    }

    @Override
    public boolean isNeedShowForIcon() {
        return true;
    }

    @Override
    public boolean canPopupShortcut() {
        return true;
    }

    /**
     * Tears the group down only when the grid has no cell children and the launcher and workspace
     * exist: remove-self callbacks first, then removal from the workspace cell layout, pruning of
     * blank screens, and deletion of the group's own row when the tag is an ItemInfo.
     */
    private void removeSelfIfNeeded() {
        // 组合卡片子view为空需要整个移除组合卡片
        if (this.mContentView == null || this.mContentView.getCellChildCnt() != 0
                || Launcher.getLauncher() == null
                || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        notifyRemoveSelf();
        Launcher.getLauncher().getWorkspace().removeViewFromCellLayout(this);
        Launcher.getLauncher().getWorkspace().findAndRemoveBlankScreens();

        if(getTag() instanceof ItemInfo){
            ModelWriter.deleteItemFromDatabase(getContext(), (ItemInfo)getTag());
        }
    }

    /**
     * Builds the runnable run after a child leaves the grid. Unless isNeedClean is set it first
     * deletes the child's data; it then resolves the group info (falling back to a model lookup by
     * the child's container), ignores groups whose view is no longer this one, drops the child
     * from the list and container types, and picks a follow-up by the count that remains.
     */
    @Override
    protected Runnable getRemoveCallback(
            final ItemInfo itemInfo,
            final FormCombinationInfo groupInfo,
            final boolean isDraggedOutside,
            final boolean isNeedClean) {
        return () -> {
            FormCombinationInfo info = groupInfo;
            if (!isNeedClean) {
                this.removeData(itemInfo, false);
            }
            if (info == null) {
                info = LauncherModel.findOrMakeFormCombination(LauncherModel.getFormCombinations(),
                    itemInfo.getContainer());
            }
            // 组合卡片对应的视图已不是当前视图时不处理
            if (this != info.getGroupView()) {
                Logger.warn(TAG, "getGroupView is not current FormCombinationGroupView");
                return;
            }

            List<ItemInfo> itemInfoList = info.getChildList();
            if (itemInfoList.isEmpty()) {
                Logger.warn(TAG, "itemInfoList is empty, return");
                return;
            }
            // Example: children [A, B, C] minus B leaves size 2 and goes to the resize path; [A,
            // B] minus A leaves size 1 and dissolves the group.
            itemInfoList.remove(itemInfo);
            info.removeItemContainerType(itemInfo);
            int size = itemInfoList.size();
            // Exactly one child left: a SystemSwitchInfo keeps the group as it is; any other
            // survivor dissolves it, animated only for a drag out while this screen is shown and
            // the workspace is not paging, otherwise at once through handleLastItemDrop.
            if (size == 1) {
                ItemInfo lastItemInfo = itemInfoList.get(0);
                if (lastItemInfo instanceof SystemSwitchInfo) {
                    Logger.info(TAG, "lastItemInfo is SystemSwitchInfo, return");
                    return;
                }
                // 容器内子view移除：重置容器为拖到组合卡片外的状态
                LauncherReporterUtils.setIsDragInCombination(false);
                FormCombinationDismissAnimation instance =
                        FormCombinationDismissAnimation.getInstance();
                if (isDraggedOutside && isInCurrentScreen() && !workspacePageMoving()) {
                    // Any running animation is finished first so only the dismiss animator is held
                    // in mAnimation.
                    endAnimation();
                    mAnimation = instance.getFormCombinationDismissAnimation(info);
                    mAnimation.addListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mAnimation = null;
                            }
                        });
                    mAnimation.start();
                } else {
                    instance.handleLastItemDrop(info);
                }
            } else {
                // Zero or two or more children remain: an empty grid removes the group, otherwise
                // the group may shrink; the drag flag also decides whether the resize is animated.
                this.removeSelfIfNeeded();
                this.resizeIfNeedAfterChildRemoved(info, isDraggedOutside);
                Logger.info(TAG, "itemInfoList size is not equals 1, return");
            }
        };
    }

    /**
     * True while the workspace reports page movement, or while getNextPage() is not -1 and differs
     * from the current page; false when there is no workspace.
     */
    private boolean workspacePageMoving() {
        Boolean result = false;
        Workspace workspace =
                        Optional.ofNullable(Launcher.getLauncher())
                                .map(Launcher::getWorkspace)
                                .orElse(null);
        if (workspace == null) {
            return result;
        }
        return workspace.getPageMovingState()
                || (workspace.getNextPage() != -1
                        && workspace.getCurrentPage() != workspace.getNextPage());
    }

    /** 结束正在进行的组合卡片动画 */
    public void endAnimation() {
        // Animator.end jumps to the final values and notifies end listeners before the field is
        // cleared.
        if (this.mAnimation != null) {
            this.mAnimation.end();
            this.mAnimation = null;
            Logger.info(TAG, "endAnimation");
        }
    }

    /**
     * Deletes the child's row and releases host-view resources for form children; with
     * isDraggedOutside it also reports a drag to the remove button using the span recorded before
     * resize and announces the removal with the child's title. The remove callback always passes
     * false here.
     */
    public void removeData(ItemInfo itemInfo, boolean isDraggedOutside) {
        ModelWriter.deleteItemFromDatabase(getContext(), itemInfo);
        releaseViewResource(itemInfo);
        if (isDraggedOutside) {
            LauncherReporterUtils.reportDragFromFormCombinationToRemoveButton(getContext(),
                getItemInfo().orElse(null),
                itemInfo,
                this.mFormCombSpanBeforeResize);
            announceForAccessibility(String.format(getContext()
                .getString(R.string.accessibility_comb_card_element_removed),
                itemInfo.getTitle()));
        }
    }

    /**
     * Shrinks the group to the form layout that wraps the area still occupied in the drop layout.
     * Skips groups with fewer than two children and stack groups. isRemoving is cleared when the
     * layout id is unchanged, when no target rect can be computed, or after an immediate resize;
     * on the animated path the animation's end task clears it.
     */
    @Override
    protected void resizeIfNeedAfterChildRemoved(FormCombinationInfo groupInfo, boolean needAnim) {
        if (groupInfo.getChildList().size() < 2
                || AbilityFormUtil.isInAbilityStackGroup(groupInfo)) {
            return;
        }
        Rect previewOccupiedRect = getDropLayout().getPreviewOccupiedRect();
        int id =
            AbilityFormCalculator.getWrapFormLayout(
                previewOccupiedRect.width(), previewOccupiedRect.height(), true);
        // The rect is clamped so the new layout's cells fit inside the current one before any
        // geometry is computed.
        if (id != groupInfo.getFormLayout()) {
            Rect targetRect =
                    this.calculateLocationInFormCombination(
                            id, groupInfo.getFormLayout(), previewOccupiedRect);
            if (targetRect == null) {
                this.isRemoving = false;
                return;
            }
            Logger.info(
                TAG,
                "resizeIfNeedAfterChildRemoved: targetRect=" + targetRect);
            // 以下三句保证卡片不会跑到格子外面去，负的cellXY
            int[] desSize = DeviceResourceManager.getDeviceResource(this.getContext()).getAbilityFormSize(id);
            int[] containerSize = DeviceResourceManager.getDeviceResource(this.getContext()).getAbilityFormSize(groupInfo.getFormLayout());
            int containerWidth = containerSize[0];
            int containerHeight = containerSize[1];
            // The new card is pulled back when it would run past the current container's size;
            // e.g. container width 4, target left 1, new width 2: 1 + 2 <= 4, so no offset and
            // cellX becomes the group's cellX + 1.
            int offsetWidth = targetRect.left + desSize[0] > containerWidth ? containerWidth - desSize[0] : 0;
            int offsetHeight = targetRect.top + desSize[1] > containerHeight ? containerHeight - desSize[1] : 0;
            CellAndSpan targetCellAndSpan =
                new CellAndSpan(
                    groupInfo.getCellX() + targetRect.left - offsetWidth,
                    groupInfo.getCellY() + targetRect.top - offsetHeight,
                    desSize[0], desSize[1]);
            CellAndSpan originCellAndSpan =
                new CellAndSpan(
                    groupInfo.getCellX(), groupInfo.getCellY(), groupInfo.getSpanX(), groupInfo.getSpanY());
            // Off-screen groups, or removals that are not drags out, resize immediately without
            // animation.
            if (!this.isInCurrentScreen() || !needAnim) {
                this.resizeFormCombination(groupInfo, targetRect, targetCellAndSpan, id);
                this.isRemoving = false;
                return;
            }
            startFormCombinationResizeAnimation(originCellAndSpan, targetCellAndSpan, groupInfo, targetRect, id);
        } else {
            this.isRemoving = false;
        }
    }

    /**
     * Order matters: the ring animator and the child snapshots capture the old geometry before
     * resizeFormCombination changes it, and the animation starts in a one-shot pre-draw callback
     * once the content has been laid out at its new size, so target positions can be read. The
     * title is hidden during the animation and shown again by the end task.
     */
    private void startFormCombinationResizeAnimation(CellAndSpan originCellAndSpan, CellAndSpan targetCellAndSpan,
        FormCombinationInfo groupInfo, Rect targetRect, int id) {
        final FormCombinationResizeRingAnimator ringAnimator =
                new FormCombinationResizeRingAnimator(this, originCellAndSpan, targetCellAndSpan)
                        .appendTempModeParams(mTempModePaint, this.mRadius);
        final Map<ItemInfo, View> childViews = this.getChildrenAnimateViews();
        this.resizeFormCombination(groupInfo, targetRect, targetCellAndSpan, id);
        OneShotPreDrawListener.add(
            this.getContentView(),
            () -> {
                this.showTitle(false);
                endAnimation();
                mAnimation =
                    ringAnimator.startAnimate(
                        getChildrenAnimation(
                            childViews,
                            () -> {
                                this.showTitle(true);
                                this.isRemoving = false;
                                this.mAnimation = null;
                            }));
            });
    }

    /**
     * Anchors the target layout to the right or bottom edge when it would overflow the current
     * layout, changing the rect in place; e.g. current 4 columns, target 2, left 3, right 4: 3 + 2
     * > 4 so left becomes 4 - 2 = 2. Returns null when either layout has no cell info.
     */
    private static Rect calculateLocationInFormCombination(
            int targetLayout, int currentLayout, Rect targetRect) {
        BasicCellLayoutInfo cellLayoutInfo =
            FormCombinationLayoutUtils.calculateCellLayoutInfo(currentLayout);
        BasicCellLayoutInfo targetLayoutInfo =
            FormCombinationLayoutUtils.calculateCellLayoutInfo(targetLayout);
        if (cellLayoutInfo == null || targetLayoutInfo == null) {
            Logger.err(TAG, "resizeIfNeedAfterChildRemoved: cellLayoutInfo is null");
            return null;
        }
        if (targetRect.left + targetLayoutInfo.getCellNumX()
                > cellLayoutInfo.getCellNumX()) {
            targetRect.left = targetRect.right - targetLayoutInfo.getCellNumX();
        }
        if (targetRect.top + targetLayoutInfo.getCellNumY()
                > cellLayoutInfo.getCellNumY()) {
            targetRect.top = targetRect.bottom - targetLayoutInfo.getCellNumY();
        }
        return targetRect;
    }

    /**
     * The form layout is set on the group first because updatePaddingAndSize rebuilds the grid
     * from getFormLayout. Then children are shifted and re-marked, type 7 children recentered,
     * child cells saved, the group moved to its new cell and placed on the workspace, its row
     * updated, and the edit frame refreshed.
     */
    private void resizeFormCombination(
            FormCombinationInfo groupInfo, Rect targetRect, CellAndSpan cellAndSpan, int id) {
        groupInfo.setFormLayout(id);
        this.updatePaddingAndSize(new FormCombinationCalculator(getContext(), id));
        this.refreshCellOccupidedState(targetRect);
        this.getAllChildren()
            .forEach(
                (info, child) -> {
                    int type = info.getItemType();
                    if (type == 7) {
                        FormCombinationLayoutUtils.setViewCenterInParentCell(
                            getContext(), id, info, child);
                    }
                });
        groupInfo.updateChildInfoToDb();
        groupInfo.setCellX(cellAndSpan.getCellX()).setCellY(cellAndSpan.getCellY());
        this.updateCombinationItemToView(groupInfo);

        ModelWriter.updateItemInDatabase(getContext(), groupInfo);
        this.updateResizeFrame();
    }

    /**
     * Shifts every cell child by the rect's left and top in both its params and its ItemInfo, then
     * marks it occupied in the drop layout; e.g. a child at (3,1) with offset (2,1) moves to
     * (1,0). Children without CellLayoutParams are skipped.
     */
    private void refreshCellOccupidedState(final Rect offset) {
        this.getAllChildren()
                .forEach(
                        (info, child) -> {
                            if (!(child.getLayoutParams() instanceof CellLayoutParams)) {
                                return;
                            }
                            CellLayoutParams layoutParams =
                                    (CellLayoutParams) child.getLayoutParams();
                            layoutParams.setCellX(layoutParams.getCellX() - offset.left);
                            layoutParams.setCellY(layoutParams.getCellY() - offset.top);
                            info.setCellX(layoutParams.getCellX())
                                    .setCellY(layoutParams.getCellY());
                            this.getDropLayout().markCellsAsOccupiedForView(child);
                        });
    }

    /**
     * Pairs each snapshot view with the current child of the same ItemInfo and animates from the
     * snapshot's rectangle to the child's target rectangle, all together. Snapshots without a
     * matching child or without CellLayoutParams are skipped, and every move animator receives the
     * same endTask.
     */
    private Animator getChildrenAnimation(Map<ItemInfo, View> sourceViews, Runnable endTask) {
        Map<ItemInfo, View> targetViews = this.getAllChildren();
        CellViewContainer cellViewContainer =
                this.getDropLayout().getCellViewContainer();
        List<Animator> animators = new ArrayList<>(sourceViews.size());
        for (Map.Entry<ItemInfo, View> entry : sourceViews.entrySet()) {
            ItemInfo itemInfo = entry.getKey();
            View sourceView = entry.getValue();
            View targetView = targetViews.get(itemInfo);
            if (targetView == null) {
                continue;
            }

            ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
            if (!(layoutParams instanceof CellLayoutParams)) {
                continue;
            }

            Rect fromRect =
                    new Rect(
                            (int) (sourceView.getX()),
                            (int) (sourceView.getY()),
                            (int) (sourceView.getX() + sourceView.getMeasuredWidth()),
                            (int) (sourceView.getY() + sourceView.getMeasuredHeight()));
            Rect toRect =
                    this.getTargetRect(
                            cellViewContainer,
                            sourceView,
                            targetView,
                            (CellLayoutParams) layoutParams);
            Logger.info(
                    TAG,
                    "moveAnimation: fromRect=" + fromRect + ", toRect=" + toRect + ", item=" + itemInfo);
            animators.add(
                    FormCombinationMoveAnimation.getMoveAnimator(sourceView, targetView,
                        new Pair<>(fromRect, toRect), endTask));
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        return animatorSet;
    }

    /**
     * Starts from the target's scale-adjusted position, converts it into drag-layer coordinates,
     * and lets DropToFormCombinationAnimation compute the final cell position. A BubbleTextView
     * target keeps the snapshot's measured size; other targets use their own measured size.
     */
    private Rect getTargetRect(
            CellViewContainer cellViewContainer,
            View sourceView,
            View targetView,
            CellLayoutParams layoutParams) {
        final int[] coordinates =
                this.getCoordinates(targetView, layoutParams, targetView.getScaleX());
        this.mDragLayer.getDescendantCoordRelativeToSelf(cellViewContainer, coordinates);
        final boolean isAppWidget = targetView instanceof BubbleTextView;
        int[] cellXy =
                DropToFormCombinationAnimation.calculateTargetPosition(isAppWidget, coordinates,
                        this.getFormLayout(), false);
        int width =
                isAppWidget ? sourceView.getMeasuredWidth() : targetView.getMeasuredWidth();
        int height =
                isAppWidget ? sourceView.getMeasuredHeight() : targetView.getMeasuredHeight();
        return new Rect(cellXy[0], cellXy[1], cellXy[0] + width, cellXy[1] + height);
    }

    /**
     * Adds half the size lost to scaling to the params position; e.g. width 200 at scale 0.9 adds
     * (int)(200 * 0.1 / 2) = 10.
     */
    private int[] getCoordinates(View child, CellLayoutParams params, float scale) {
        final int[] coordinates = new int[2];
        coordinates[0] =
                params.getX() + (int) (child.getMeasuredWidth() * (1 - scale) / 2);
        coordinates[1] =
                params.getY() + (int) (child.getMeasuredHeight() * (1 - scale) / 2);
        return coordinates;
    }

    /**
     * The drag layer's resize frame is refreshed only in temporary edit mode.
     */
    private void updateResizeFrame() {
        if (this.isTempEditMode()) {
            this.mDragLayer.updateResizeFrame();
        }
    }

    public Map<ItemInfo, View> getAllChildren() {
        return this.mContentView.getAllChildren();
    }

    /**
     * Hands the current outline paint and radius to a ring animator so its drawing matches
     * dispatchDraw.
     */
    public void fillTempEditDrawParam(FormCombinationRingAnimator animator) {
        animator.appendTempModeParams(this.mTempModePaint, this.mRadius);
    }

    public View getChildAt(int cellX, int cellY) {
        return this.mContentView.getChildAt(cellX, cellY);
    }

    @Override
    public Optional<ItemInfo> getItemInfo() {
        if (this.getTag() instanceof ItemInfo) {
            return Optional.of((ItemInfo)this.getTag());
        }
        return Optional.empty();
    }

    /**
     * Builds a snapshot view per child for animation; children for which no animate view can be
     * made are left out and so are not animated by getChildrenAnimation.
     */
    public Map<ItemInfo, View> getChildrenAnimateViews() {
        final Map<ItemInfo, View> children = this.getAllChildren();
        Map<ItemInfo, View> animateViews = new HashMap<>(children.size());
        children.forEach(
                (info, child) ->
                        FormCombinationMoveAnimation.createChildAnimateView(getContext(), child, this.getFormLayout())
                                .ifPresent(animateView -> animateViews.put(info, animateView)));
        return animateViews;
    }

    /**
     * Frees the group's old cells before rewriting its root layout params (cell and temporary cell
     * alike) from the info, or creates new params; then locks it to the grid, recomputes the view
     * id from container, screen and cell, marks the new cells occupied, and measures and lays it
     * out at once when its parent is a ShortcutAndWidgetContainer.
     */
    private void updateCombinationItemToView(FormCombinationInfo itemInfo) {
        Optional<WorkspaceCellLayout> optional = this.getWorkspaceCellLayout();
        optional.ifPresent(layout -> layout.markCellsAsUnoccupiedForView(this));
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        CellLayout.LayoutParams rootLayoutParams;
        if (layoutParams instanceof CellLayout.LayoutParams) {
            rootLayoutParams = (CellLayout.LayoutParams) layoutParams;
            rootLayoutParams.cellX = rootLayoutParams.tmpCellX = itemInfo.getCellX();
            rootLayoutParams.cellY = rootLayoutParams.tmpCellY = itemInfo.getCellY();
            rootLayoutParams.cellHSpan = itemInfo.getSpanX();
            rootLayoutParams.cellVSpan = itemInfo.getSpanY();
        } else {
            rootLayoutParams =
                    new CellLayout.LayoutParams(
                            itemInfo.getCellX(),
                            itemInfo.getCellY(),
                            itemInfo.getSpanX(),
                            itemInfo.getSpanY());
            this.setLayoutParams(rootLayoutParams);
        }
        rootLayoutParams.isLockedToGrid = true;
        rootLayoutParams.useTmpCoords = false;
        this.setId(
                ViewUtils.getCellLayoutChildId(
                        itemInfo.getContainer(),
                        itemInfo.getScreenId(),
                        itemInfo.getCellX(),
                        itemInfo.getCellY()));
        optional.ifPresent(layout -> layout.markCellsAsOccupiedForView(this));
        this.requestLayout();
        if (this.getParent() instanceof ShortcutAndWidgetContainer) {
            ShortcutAndWidgetContainer widgetContainer =
                    (ShortcutAndWidgetContainer) (this.getParent());
            widgetContainer.measureChild(this);
            widgetContainer.layoutChildInWorkspace(this);
        }
    }

    /**
     * The workspace cell layout is expected as this view's grandparent; any other hierarchy yields
     * empty.
     */
    private Optional<WorkspaceCellLayout> getWorkspaceCellLayout() {
        if (this.getParent() == null
                || this.getParent().getParent() == null
                || !(this.getParent().getParent() instanceof WorkspaceCellLayout)) {
            return Optional.empty();
        }
        return Optional.of((WorkspaceCellLayout)this.getParent().getParent());
    }

    /**
     * Only LauncherAbilityFormInfo children hold host resources; nothing happens without a
     * launcher or form host.
     */
    private static void releaseViewResource(ItemInfo itemInfo) {
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return;
        }
        if (Launcher.getLauncher() == null
            || Launcher.getLauncher().getAbilityFormHost() == null) {
            return;
        }
        Launcher.getLauncher()
            .getAbilityFormHost()
            .onAbilityHostViewRemoved((LauncherAbilityFormInfo)itemInfo, true);
    }

    /**
     * Adds a long-click accessibility action so assistive services can start the same long-press
     * handling.
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info == null) {
            return;
        }
        info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
    }

    /**
     * This and the following blur hooks forward to the content grid, which owns the blurred
     * background.
     */
    @Override
    public void refreshBlurBackground() {
        this.mContentView.refreshBlurBackground();
    }

    @Override
    public void setIsInScaleAnimation(boolean isInScaleAnimation) {
        this.mContentView.setIsInScaleAnimation(isInScaleAnimation);
    }

    @Override
    public void setBackgroundDirty(boolean isDirty) {
        this.mContentView.setBackgroundDirty(isDirty);
    }

    @Override
    public void setBlurBackgroundChange(float scaleX, float scaleY) {
        this.mContentView.setBlurBackgroundChange(scaleX, scaleY);
    }

    /**
     * Stored for drawMaskIfNeeded; nothing is drawn until drawMaskOverlay sets a positive alpha.
     */
    @Override
    public void setMaskPaint(Paint maskPaint) {
        this.mMaskPaint = maskPaint;
    }

    /**
     * Stores the alpha and redraws; an alpha of 0 hides the mask on the next draw.
     */
    @Override
    public void drawMaskOverlay(int alpha) {
        this.mMaskPaintAlpha = alpha;
        this.invalidate();
    }

    /**
     * The mask is drawn over the children, then the edit outline over both.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        this.drawMaskIfNeeded(canvas);
        // In the temporary edit mode the content is outlined with its frame's paint and radius.
        if (this.isTempEditMode() && !this.mSkipTempEditDrawing) {
            Rect bounds = new Rect();
            getContentBounds(bounds);
            canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, this.mRadius, this.mRadius,
                this.mTempModePaint);
        }
    }

    /**
     * Covers the whole measured view, not only the content, with the outline radius; the shared
     * paint's alpha is overwritten on each draw.
     */
    private void drawMaskIfNeeded(Canvas canvas) {
        if (this.mMaskPaint != null && this.mMaskPaintAlpha > 0) {
            this.mMaskPaint.setAlpha(this.mMaskPaintAlpha);
            float right = this.getMeasuredWidth();
            float bottom = this.getMeasuredHeight();
            canvas.drawRoundRect(
                0,
                0,
                right,
                bottom,
                this.mOutlineRadius,
                this.mOutlineRadius,
                this.mMaskPaint);
        }
    }

    /**
     * Always true, so removeTransparentBackground always clears the grid's background and blur.
     */
    @Override
    public boolean isBackgroundTransparent() {
        return true;
    }

    @Override
    public void removeTransparentBackground() {
        if (!this.isBackgroundTransparent()) {
            return;
        }
        this.mContentView.setBackground(null);
        this.mContentView.setNeedBlur(false, null);
    }

    /**
     * With isUpdateBackgound the background is reapplied (lite stack style only on lite builds for
     * container type -105), and the method stops if the calculated size equals the grid's current
     * params. Otherwise the cached cell layout info is cleared, sizes are recomputed without
     * rebuilding the grid, and shortcut children are relaid out. A tag that is not a
     * FormCombinationInfo does nothing.
     */
    @Override
    public void relayoutContainerView(boolean isUpdateBackgound, boolean forceResetGridSize) {
        Object tag = getTag();
        if (!(tag instanceof FormCombinationInfo) || this.mContentView == null) {
            return;
        }
        FormCombinationInfo groupInfo = (FormCombinationInfo)tag;
        AbilityFormCalculator calculator =
                new FormCombinationCalculator(getContext(), groupInfo);
        if (isUpdateBackgound) {
            if (RoPropConstant.IS_EMUI_LITE
                    && groupInfo.getContainerType() == -105) {
                this.mContentView.setLiteFormStackBackground();
            } else {
                this.mContentView.setRoundRectBackground();
            }
            int[] size = calculator.getSize();
            // 背景区域大小一致直接返回，尺寸变化走下面流程
            if (size[0] == this.mContentView.getLayoutParams().width
                    && size[1] == this.mContentView.getLayoutParams().height) {
                return;
            }
        }
        FormCombinationLayoutUtils.clearFormLayoutCellLayoutInfoMap();
        this.updatePaddingAndSizeWithNoGridChange(groupInfo);
        this.relayoutCombChild(groupInfo);
    }

    /**
     * Looks up each listed child's view by its cell; for BubbleTextView children it sets the top
     * padding to the centering value, grows the height by that padding and applies the corrected
     * icon size. Example: padding 12 on a 100-pixel view gives height 112.
     */
    private void relayoutCombChild(FormCombinationInfo groupInfo) {
        //刷新图标文案高度
        int iconSize = ShortcutListUtils.getCorrectedIconSize(getContext());
        for (ItemInfo itemInfo : groupInfo.getChildList()) {
            View child = this.getChildAt(itemInfo.getCellX(), itemInfo.getCellY());
            if (child instanceof BubbleTextView) {
                BubbleTextView shortcutView = (BubbleTextView) child;
                int verPadding = FormCombinationLayoutUtils.calcShortcutViewPaddingForCenter(
                        getContext(), this.getFormLayout());
                shortcutView.setPadding(shortcutView.getPaddingStart(), verPadding,
                        shortcutView.getPaddingEnd(), shortcutView.getPaddingBottom());
                shortcutView.setHeight(verPadding + shortcutView.getHeight());
                shortcutView.requestIconSizeChange(iconSize);
            }
        }
    }

    /**
     * The tag is compared by identity, so a different view at that cell, or an equal but distinct
     * ItemInfo, yields empty.
     */
    @Override
    public Optional<View> getChildByItemInfo(ItemInfo itemInfo) {
        if (itemInfo == null) {
            return Optional.empty();
        }
        View child = this.getChildAt(itemInfo.getCellX(), itemInfo.getCellY());
        if (child == null) {
            return Optional.empty();
        }
        if (child.getTag() != itemInfo) {
            return Optional.empty();
        }
        return Optional.of(child);
    }

    /**
     * After the base class accepts the drop, the dropped view is wired, takes the target's cell,
     * and is added to the group info whose child records are then saved. Returns true even when
     * the target cell has no ItemInfo tag.
     */
    @Override
    public boolean addIntoFormCombinationGroup(FormCombinationCellLayout dropLayout, GridCell target) {
        if (!super.addIntoFormCombinationGroup(dropLayout, target)) {
            return false;
        }
        View innerImage = target.getCell();
        if (innerImage != null && innerImage.getTag() instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) innerImage.getTag();
            this.setupChildView(itemInfo, innerImage);
            itemInfo.setCellX(target.getCellX()).setCellY(target.getCellY());
            this.getItemInfo()
                .ifPresent(
                        info -> {
                            if (!(info instanceof FormCombinationInfo)) {
                                return;
                            }
                            FormCombinationInfo groupInfo = (FormCombinationInfo) info;
                            groupInfo.onItemAdded(itemInfo);
                            groupInfo.updateChildInfoToDb();
                        });
        }
        return true;
    }

    /**
     * Children release their blur first, then the grid releases its own.
     */
    @Override
    public void releaseBlurBackground() {
        final ViewGroup container = this.mContentView.getCellViewContainer();
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = container.getChildAt(i);
            if (child instanceof BlurBackground) {
                ((BlurBackground) child).releaseBlurBackground();
            }
        }
        mContentView.releaseBlurBackground();
    }

    /**
     * The outline is redrawn only in temporary edit mode. Skipping drops the grid's blur and
     * background; restoring re-enables blur where supported and reapplies the rounded background.
     */
    public void setSkipTempEditDrawing(boolean skipTempEditDrawing) {
        this.mSkipTempEditDrawing = skipTempEditDrawing;
        if (this.isTempEditMode()) {
            invalidate();
        }
        if (skipTempEditDrawing) {
            //跳过编辑态绘制时移除背景模糊
            this.removeTransparentBackground();
        } else {
            //组合卡片恢复正常状态时需添加背景模糊
            this.mContentView.setNeedBlur(AbilityFormUtil.isSupportBackgroundBlur(),
                "ABILITY_FORM");
            this.mContentView.setRoundRectBackground();
            this.mContentView.invalidate();
        }
        Logger.info(TAG, "setSkipTempEditDrawing:" + skipTempEditDrawing);
    }

    /**
     * Duplicates are kept, and each registration fires once.
     */
    public void addOnRemoveSelfCallBack(OnRemoveSelfCallBack callBack) {
        this.mCallBackList.add(callBack);
    }

    /**
     * The list is copied and cleared before callbacks run, so a callback that registers again is
     * kept for a later notification instead of running now or altering the list being iterated.
     */
    public void notifyRemoveSelf() {
        if (this.mCallBackList.isEmpty()) {
            return;
        }
        final List<OnRemoveSelfCallBack> copyList = new ArrayList<>(this.mCallBackList);
        mCallBackList.clear();
        copyList.forEach(
                callBack -> {
                    callBack.onRemoveSelf();
                });
        copyList.clear();
    }

    /**
     * INVISIBLE keeps the title's layout space, so hiding it does not move the content.
     */
    public void showTitle(boolean visibility) {
        this.mTitleView.setVisibility(visibility ? VISIBLE : INVISIBLE);
    }

    @Override
    public BubbleTextView getTitleView() {
        return this.mTitleView;
    }

    /**
     * Releases each form host child and removes every child from the grid's cell container, then
     * releases the blur background.
     */
    public void release() {
        this.getAllChildren()
            .values()
            .forEach(
                child -> {
                    if (child instanceof AbilityFormHostView) {
                        ((AbilityFormHostView) child).release();
                    }
                    if (this.mContentView != null) {
                        this.mContentView.getCellViewContainer().removeView(child);
                    }
                });
        this.releaseBlurBackground();
    }

    /**
     * Run by notifyRemoveSelf; removeSelfIfNeeded calls that before removing the group from the
     * workspace.
     */
    public interface OnRemoveSelfCallBack {
        void onRemoveSelf();
    }

    /**
     * The current title text is formatted into the resource string with Locale.ROOT.
     */
    public String getEnterTempEditDescription() {
        return String.format(
            Locale.ROOT,
            this.getResources().getString(R.string.accessibility_enter_editable_state),
            this.mTitleView.getText());
    }

    public String getExitTempEditDescription() {
        return String.format(
            Locale.ROOT,
            this.getResources().getString(R.string.accessibility_exit_editable_state),
            this.mTitleView.getText());
    }

    @Override
    public View getContentView() {
        return this.mContentView;
    }

    /**
     * Returns 0 when the tag is missing or does not implement IFormLayout.
     */
    @Override
    public int getFormLayout() {
        ItemInfo itemInfo = this.getItemInfo().orElse(null);
        if (itemInfo instanceof IFormLayout) {
            return ((IFormLayout)itemInfo).getFormLayout();
        }
        return 0;
    }

    public String getFormTypeDescription() {
        return mFormTypeDescription;
    }

    /**
     * Stores the given paint object itself, so later changes to that paint show up in the outline
     * and in ring animators that read it afterwards.
     */
    public void initTempModeParams(Paint tempModePaint, float radius) {
        mTempModePaint = tempModePaint;
        mRadius = radius;
    }

    /**
     * Affects only the next drawView call, which resets the flag to true.
     */
    public void setIsNeedDrawBackground(boolean isNeedDrawBackground) {
        this.isNeedDrawBackground = isNeedDrawBackground;
    }
}
