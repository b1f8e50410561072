/*
 * Draws an edit frame on the drag layer around a combination card while the card is in temporary
 * edit mode. The constructor registers the frame as the card's remove-self callback and hands the
 * card the stroke paint and scaled corner radius. snapToFormCombination places and sizes the frame
 * from the card's cell position when the launcher is not in edit mode, or from the card's visible
 * content rectangle when it is. Attaching turns the card's temporary edit mode on; detaching turns
 * it off, stops the shake animation and drops the card reference. isNeedClear tells callers when
 * the frame should be removed.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.BaseResizeFrame;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationDragParentView;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;

import java.util.Optional;

/**
 * 凑数小组件的编辑框 - 此类仅用于临时编辑模式
 *
 */
public class FormCombinationResizeFrame extends BaseResizeFrame implements
    FormCombinationGroupView.OnRemoveSelfCallBack {
    // 凑数小组件数据源
    private AbsFormCombinationDragParentView mFormCombinationView;

    /**
     * A 4 px stroke in the selected-frame colour, shared with the group view for its
     * temporary-mode drawing.
     */
    private final Paint mPaint;

    /**
     * The corner radius in pixels, multiplied by mEditScale so it matches the scaled card.
     */
    private final float mRadius;

    private TempEditModeAnimationController mAnimationController;

    /**
     * Set through setIsTouchIn, reset on detach, and read by isNeedClear.
     */
    private boolean mIsTouchIn = false;

    public FormCombinationResizeFrame(Context context, AbsFormCombinationDragParentView formCombinationView, CellLayout cellLayout, DragLayer dragLayer,
        TempEditModeAnimationController animationController) {
        super(context, cellLayout, dragLayer);
        mFormCombinationView = formCombinationView;
        mPaint = new Paint();
        mPaint.setColor(mSelectedFrame);
        mPaint.setStrokeWidth(4.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        mRadius = getResources().getDimensionPixelOffset(R.dimen.ability_form_corner_radius) * mEditScale;
        // Only a FormCombinationGroupView gets the callback and the drawing parameters; other drag
        // parent views are just referenced.
        if (mFormCombinationView instanceof FormCombinationGroupView) {
            FormCombinationGroupView groupView = (FormCombinationGroupView) mFormCombinationView;
            groupView.addOnRemoveSelfCallBack(this);
            groupView.initTempModeParams(mPaint, mRadius);
        }
        mAnimationController = animationController;
    }

    /**
     * 调整当前FrameLayout的放置
     *
     */
    public void snapToFormCombination() {
        // After detach the card reference is null, so a later snap does nothing.
        if (mFormCombinationView == null) {
            return;
        }
        // 先获取凑数小组件的可见内容区域
        Rect rect = new Rect();
        mFormCombinationView.getVisibleContentRect(rect);
        // 获取当前Frame的布局信息
        ViewGroup.LayoutParams lp = getLayoutParams();
        // 当前Frame的布局参数是DragLayer上的属性
        if (!(lp instanceof DragLayer.LayoutParams) || rect.isEmpty()) {
            return;
        }
        DragLayer.LayoutParams dragLayerLp = (DragLayer.LayoutParams) lp;
        // 非编辑模式
        if (!Launcher.getLauncher().isInEditMode()) {
            ItemInfo info = null;
            if (!(mFormCombinationView.getTag() instanceof FormCombinationInfo)) {
                return;
            }
            info = (FormCombinationInfo) mFormCombinationView.getTag();
            // 获取当前凑数Card的单元格坐标
            CellLayout.LayoutParams cellLayoutParams = new CellLayout.LayoutParams(info.getCellX(),
                info.getCellY(),
                info.getSpanX(), info.getSpanY());
            // 先获取当前位置所占用的单元格在DragLayer上的位置，然后获取外层包含凑数Card与Frame之间的偏移量
            int[] abilityFormCoord = mCellLayout.getCellCoordRelativeToDragLayer(cellLayoutParams, Launcher.getLauncher().isInEditMode());
            // Example: a cell at (40, 200) in drag-layer coordinates with a content offset of (12,
            // 8) puts the frame at (52, 208).
            int[] offset = AbilityFormCalculator.getContentOffset(Launcher.getLauncher(), info.getSpanX(), info.getSpanY());
            int targetX = abilityFormCoord[0] + offset[0];
            int targetY = abilityFormCoord[1] + offset[1];
            dragLayerLp.setX(targetX);
            dragLayerLp.setY(targetY);
        } else {
            // 获取DragLayer在窗口中的位置，用于换算为DragLayer上的坐标
            int[] durgLayerLoc = new int[2];
            // Subtracting the drag layer's window position treats rect as window coordinates and
            // converts it to drag-layer coordinates; for a drag layer at (0, 80), a rect top of
            // 500 becomes 420.
            mDragLayer.getLocationInWindow(durgLayerLoc);
            // 这里放到(x,y)计算
            dragLayerLp.setX(rect.left - durgLayerLoc[0]);
            dragLayerLp.setY(rect.top - durgLayerLoc[1]);
        }
        // 直接设置宽高
        dragLayerLp.setWidth(rect.width());
        dragLayerLp.setHeight(rect.height());
        // 重新对放置
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Relies on the card reference being set, which holds from construction until detach.
        mFormCombinationView.setTempEditMode(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Temporary mode is cleared and the shake stopped before the card reference is dropped,
        // since both calls need it.
        mFormCombinationView.setTempEditMode(false);
        mAnimationController.stopShakeAnimation();
        mFormCombinationView = null;
        mIsTouchIn = false;
    }

    @Override
    public boolean isNeedClear() {
        // 手指最后抬起的位置不在Frame内且浮板未显示时需要清除，滑屏时同样需要清除
        return (!mIsTouchIn && !PopupContainerWithArrow.isShowing(Launcher.getLauncher()))|| (Optional.of(Launcher.getLauncher())
            .map(Launcher::getWorkspace)
            .map(PagedView::isScrolling).orElse(false));
    }

    @Override
    public void onRemoveSelf() {
        // Called by the group view when it removes itself; the frame then leaves its parent if
        // that parent is a ViewGroup.
        ViewParent parentView = getParent();
        if (parentView instanceof ViewGroup) {
            ((ViewGroup) parentView).removeView(this);
        }
    }

    public AbsFormCombinationDragParentView getFormCombinationView() {
        return mFormCombinationView;
    }

    /**
     * Set whether the touch is inside this frame.
     * @param isTouchIn is it in FormCombinationResizeFrame.
     */
    @Override
    public void setIsTouchIn(boolean isTouchIn) {
        mIsTouchIn = isTouchIn;
    }
}
