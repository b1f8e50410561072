/*
 * Shows the form combination edit screen as a floating view on the launcher's drag layer.
 * populateAndShow attaches the view, registers the edit workspace as a drop target and this view
 * as the drag scroller, binds the info to the edit sheet, and can slide the view in alongside the
 * open combination card sheet. Closing goes through handleClose, which runs either the sheet
 * translate animation or a FormCombinationExitAnimation before exit undoes the attach steps and
 * restores accessibility. mIsClose blocks repeated exits and swallows touches, while
 * mIsNeedTransAnim picks the slide or the default path.
 */
package com.huawei.android.launcher.abilityform.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragScroller;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationExitAnimation;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardSheet;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.foldable.animation.FoldAnimationManager;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;

import java.util.List;
import java.util.Locale;

/**
 * As a DragScroller it claims the scroll area but both scroll methods do nothing, so edge-scroll
 * requests taken while this view is the scroller move nothing.
 */
public class FormCombinationFloatingView extends AbstractFloatingView implements DragController.DragListener,
        DragScroller {

    private FormCombinationParentEditSheet mEditSheet;

    private FormCombinationWorkspace mEditWorkspace;

    private Launcher mLauncher;

    /**
     * Read once in onFinishInflate and not refreshed afterwards.
     */
    private boolean mIsGestureNav = false;

    /**
     * 编辑界面是否有平移动画
     */
    private boolean mIsNeedTransAnim = false;

    /**
     * 编辑界面是否已关闭，避免重复退出
     */
    private boolean mIsClose = false;

    /**
     * TalkBack下延时置拖拽层不可访问的任务，exit()时移除
     */
    private final Runnable mDragLayerNoAccessibilityTask = TalkBackUtils::setDragLayerNoAccessibility;

    public FormCombinationFloatingView(Context context,
                                       AttributeSet attrs) {
        super(context, attrs);
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEditWorkspace = findViewById(R.id.form_combination_workspace);
        mEditSheet = findViewById(R.id.form_combination_edit_sheet);
        // The sheet gets the drag controller and layer here, before populateAndShow binds any info
        // to it.
        mEditSheet.init(mLauncher.getDragController(), mLauncher.getDragLayer());
        mIsGestureNav = GestureUtil.isGestureNav();
    }

    @Override
    public void handleClose(boolean animate) {
        // Once the flag is set, by an animated close or by exit, further close requests return at
        // once, so the exit runs at most once.
        if (mIsClose) {
            return;
        }
        // The announcement comes before the animate check, so both the immediate and the animated
        // close announce it.
        if (TalkBackUtils.isTalkbackEnabled()) {
            Utilities.sendAccessibilityEvent(String.format(Locale.ROOT, "%s %s",
                    mEditWorkspace.getFormCombinationName(),
                    getResources().getString(R.string.accessibility_exit_edit_mode)));
        }
        // The immediate path relies on exit itself to set mIsClose.
        if (!animate) {
            exit();
            return;
        }
        // Set before the animation starts, so touches during it are consumed and a second close
        // returns early.
        mIsClose = true;

        if (mIsNeedTransAnim) {
            startExitSheetAnimation();
        } else {
            // The default path animates the edit sheet and passes exit as the callback for its
            // end.
            FormCombinationExitAnimation animation = new FormCombinationExitAnimation(mEditSheet, null, true,
                    this::exit);
            animation.start();
        }
    }

    /**
     * 关闭Sheet页的 BlurLayer Translate动画实现
     */
    private void startExitSheetAnimation() {
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }
        View combinationCardSheet = mLauncher.getDragLayer().getOpenCombinationCardSheet();
        // With no card sheet open there is nothing to slide along with, so the view exits
        // immediately.
        if (combinationCardSheet == null) {
            exit();
            return;
        }
        View markingLayer = combinationCardSheet.findViewById(R.id.marking_layer);
        //SheetBlurLayer动画
        List<Animator> sheetAnimatorList = ServiceCardAnimUtil.getExitSheetTranslateAnimator(this,
                combinationCardSheet, mLauncher.getDragLayer().findViewById(R.id.combination_card_sheet_blur_view_id),
                markingLayer);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sheetAnimatorList);
        // Only the end callback does work; onAnimationStart just calls super.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                exitOnAnimationEnd();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        animatorSet.start();
    }

    /**
     * Title editing ends before exit, and the card manager's info map is recalculated only if the
     * combination card sheet is still open afterwards.
     */
    private void exitOnAnimationEnd() {
        if (mEditWorkspace != null) {
            mEditWorkspace.exitTitleEditMode();
        }
        exit();
        if (mLauncher != null && mLauncher.getDragLayer().getOpenCombinationCardSheet() != null) {
            FormCombinationLayoutUtils.reCalculateInfoMapForCardManager();
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        // While open, touches dispatch normally; after mIsClose is set every event returns true
        // without reaching children, blocking input during the exit animation.
        if (!mIsClose) {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    private void exit() {
        // Removed while still attached, so a quick close leaves no pending task to undo the
        // accessibility restored below.
        removeCallbacks(mDragLayerNoAccessibilityTask);
        mEditSheet.onClose();
        FoldAnimationManager.getInstance().updateExtFlagWhenPageChange(false);
        // These steps reverse attachToContainer: the view leaves the drag layer, the workspace
        // stops being a drop target and the launcher workspace becomes the drag scroller again.
        getPopupContainer().removeView(this);
        mLauncher.getDragController().removeDropTarget(mEditWorkspace);
        mLauncher.getDragController().setDragScoller(mLauncher.getWorkspace());
        mIsOpen = false;
        mIsClose = true;
        // With the slide path the card sheet stays open and gets the TalkBack setting; otherwise
        // drag layer accessibility is restored, undoing the task populateAndShow may have run.
        if (mIsNeedTransAnim) {
            CombinationCardSheet combinationCardSheet = mLauncher.getDragLayer().getOpenCombinationCardSheet();
            if (combinationCardSheet != null) {
                TalkBackUtils.setServiceCardNoAccessibility(combinationCardSheet);
            }
        } else {
            TalkBackUtils.setDragLayerAccessibility();
        }
        PopupContainerWithArrow.removeBlur();
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // 手势导航状态下，按下事件带有边缘标记0x100时，关闭卡片面板并退出编辑界面
        if (mIsGestureNav && ev != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && (ev.getEdgeFlags() & 0x100) != 0) {
            // Clearing the flag makes the close below take the default exit animation rather than
            // the sheet slide, after both sheets are closed without animation.
            mIsNeedTransAnim = false;
            mLauncher.closeCombinationCardSheet(false, false, false, true);
            mLauncher.closeServiceCardSheet(false, true, false);
            close(true);
            // Marked closed after requesting the close, so dispatchTouchEvent consumes the rest of
            // the gesture.
            mIsClose = true;
        }
        // Always false, so the controller never intercepts, even when the edge case closed the
        // screen.
        return false;
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        Logger.info("FormCombinationFloatingView ", "onDragStart");
    }

    @Override
    public void onDragEnd() {
        Logger.info("FormCombinationFloatingView ", "onDragEnd");
    }

    public void populateAndShow(final FormCombinationInfo info, final boolean isNeedTranAnim) {
        // Stored first because startEnterSheetTranslateAnimation, handleClose and exit all read
        // it.
        mIsNeedTransAnim = isNeedTranAnim;
        attachToContainer();
        onFormCombinationInfoBound(info);
        FoldAnimationManager.getInstance().updateExtFlagWhenPageChange(true);
        if (mIsNeedTransAnim) {
            startEnterSheetTranslateAnimation();
        }

        // An empty child list disables the confirm button; a non-empty list leaves the button
        // state unchanged here.
        if (mEditWorkspace != null && info.getChildList().isEmpty()) {
            mEditWorkspace.setConfirmButtonState(false);
        }
        if (TalkBackUtils.isTalkbackEnabled()) {
            // The delay is the blur close duration plus 200 ms, e.g. a 300 ms blur gives 500 ms;
            // exit removes the task if it closes sooner.
            final int delayMs = 200;
            int blurDuration = getResources().getInteger(R.integer.config_blurViewCloseDuration);
            postDelayed(mDragLayerNoAccessibilityTask, (blurDuration + (long) delayMs));
            Utilities.sendAccessibilityEvent(String.format(Locale.ROOT, "%s %s", mEditWorkspace.getFormCombinationName(),
                    getResources().getString(R.string.enter_edit_mode)));
        }
    }

    /**
     * 打开Sheet界面的 BlurLayer translate动画实现
     */
    private void startEnterSheetTranslateAnimation() {
        Logger.info("FormCombinationFloatingView ", "startEnterSheetTranslateAnimation");
        View combinationCardSheet = mLauncher.getDragLayer().getOpenCombinationCardSheet();
        View blurView = mLauncher.getDragLayer().findViewById(R.id.combination_card_sheet_blur_view_id);
        // Unlike the exit path there is no null check, so the translate animation must only be
        // requested while a combination card sheet is open.
        View markingLayer = combinationCardSheet.findViewById(R.id.marking_layer);
        // The view starts shifted right by the card sheet's full width, e.g. 1080 px, before the
        // sheet animators from ServiceCardAnimUtil run together.
        this.setTranslationX(combinationCardSheet.getWidth());
        List<Animator> sheetAnimatorList = ServiceCardAnimUtil.getEnterSheetTranslateAnimator(this,
                combinationCardSheet, blurView, markingLayer);
        //build AnimatorSet
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(sheetAnimatorList);
        animatorSet.start();
    }

    /**
     * Adds the view, registers the drop target and takes over drag scrolling, the three steps exit
     * reverses.
     */
    private void attachToContainer() {
        getPopupContainer().addView(this);
        mLauncher.getDragController().addDropTarget(mEditWorkspace);
        mLauncher.getDragController().setDragScoller(this);
        mIsOpen = true;
    }

    private DragLayer getPopupContainer() {
        return mLauncher.getDragLayer();
    }

    private void onFormCombinationInfoBound(FormCombinationInfo info) {
        mEditSheet.onFormCombinationInfoBound(info);
    }

    @Override
    public boolean isOfType(final int type) {
        // Matches any type mask with bit 0x10 set, e.g. 0x10 and 0x11 give true, 0x01 gives false.
        return (type & 0x10) != 0;
    }

    @Override
    public boolean onEnterScrollArea(int x, int y, int direction) {
        // Returning true claims the scroll area even though scrollLeft and scrollRight do nothing.
        return true;
    }

    @Override
    public boolean onExitScrollArea() {
        return false;
    }

    @Override
    public void scrollLeft() {
        // Do nothing
    }

    @Override
    public void scrollRight() {
        // Do nothing
    }

    public boolean isNeedTransAnim() {
        return mIsNeedTransAnim;
    }

    /**
     * 设置编辑界面出现默认的translateX动画
     *
     * @param isNeedTransAnim 打开编辑页面是否播放平移的动画
     */
    public void setIsNeedTransAnim(boolean isNeedTransAnim) {
        // populateAndShow overwrites this flag with its own argument, so a value set before
        // showing is replaced; after showing it decides the exit path in handleClose and the
        // accessibility branch in exit.
        this.mIsNeedTransAnim = isNeedTransAnim;
    }
}
