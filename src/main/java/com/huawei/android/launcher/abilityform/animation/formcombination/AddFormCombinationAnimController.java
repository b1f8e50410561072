/*
 * Moves the edit sheet's preview into the launcher drag layer at its current screen spot, then
 * drops it into a free area of the home screen. Construction registers a navigation observer and
 * reparents the preview at once. start() deletes the original combination's record when it holds
 * one non-switch child, hands the view and an animator config to the drag layer, hides the
 * preview's remove icon and, for an edit sheet parent, plays the exit animation. When the drop
 * ends, the config's end runnable removes the view, leaves full screen outside edit mode,
 * unregisters the observer and closes open floating views.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormCombinationModel;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.FormCombinationPreview;
import com.huawei.android.launcher.abilityform.view.IFormCombinationParentView;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.decouple.navigation.DefaultNavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.views.BaseDragLayer;

import java.util.List;

/**
 * 把FormCombinationPreview放置到桌面可用区域的动画控制器
 */
public class AddFormCombinationAnimController {
    private IFormCombinationModel mModel;
    private IFormCombinationParentView mParentView;
    private View mAnimatedView;
    private DefaultNavigationEventObserver mNavigationEventObserver;
    private Launcher mLauncher;

    public AddFormCombinationAnimController(IFormCombinationParentView parentView, IFormCombinationModel model) {
        registerNavigationEventObserver();
        mParentView = parentView;
        mModel = model;
        // The reparenting happens here in the constructor, so it needs mParentView set first;
        // mLauncher is not assigned yet, which is why getAnimatedView calls Launcher.getLauncher()
        // directly.
        mAnimatedView = getAnimatedView();
        mLauncher = Launcher.getLauncher();
    }

    private View getAnimatedView() {
        View animatedView = mParentView.getPreviewArea();
        int[] anchorDragPosition = new int[2];
        // The screen position is read before removal, while the view is still attached and laid
        // out.
        animatedView.getLocationOnScreen(anchorDragPosition);
        ViewParent previousParent = animatedView.getParent();
        // A top-left pivot keeps that corner fixed if the view is scaled during the drop.
        animatedView.setPivotY(0f);
        animatedView.setPivotX(0f);
        if (previousParent instanceof ViewGroup) {
            ((ViewGroup) previousParent).removeView(animatedView);
        }
        // Layout params copy the view's current size and place it at the recorded screen position,
        // so it appears where it was on the sheet.
        BaseDragLayer.LayoutParams lp = new DragLayer.LayoutParams(animatedView.getWidth(), animatedView.getHeight());
        lp.setX(anchorDragPosition[0]);
        lp.setY(anchorDragPosition[1]);
        Launcher.getLauncher().getDragLayer().addView(animatedView, lp);
        // x/y are also set on the view itself so it sits at that spot before the next layout pass.
        animatedView.setX(anchorDragPosition[0]);
        animatedView.setY(anchorDragPosition[1]);
        return animatedView;
    }

    private AnimatorConfig buildAnimatorConfig() {
        AnimatorConfig animatorConfig = new AnimatorConfig();
        // The drop starts from the view's current position and lasts 500 ms with the standard
        // curve.
        animatorConfig.setIsUseOriginalPosition(true);
        animatorConfig.setInterpolator(Curves.STANDARD);
        animatorConfig.setDuration(500);
        // The cleanup is posted to the view's queue, so it runs after the animation's end callback
        // returns.
        animatorConfig.setEndRunnable(() -> mAnimatedView.post(() -> {
            mLauncher.getDragLayer().removeView(mAnimatedView);
            if (!mLauncher.isInEditMode()) {
                mLauncher.fullScreen(false, "AddFormComb buildAnimatorConfig");
            }
            unRegisterNavigationEventObserver();
            AbstractFloatingView.closeOpenViews(Launcher.getLauncher(), false, 16);
        }));
        return animatorConfig;
    }

    private void registerNavigationEventObserver() {
        mNavigationEventObserver = new DefaultNavigationEventObserver();
        NavigationEventObserverManager.getInstance().regist(mNavigationEventObserver);
    }

    private void unRegisterNavigationEventObserver() {
        NavigationEventObserverManager.getInstance().unRegist(mNavigationEventObserver);
    }

    private void deleteFormCombFromDatabase(FormCombinationInfo formCombinationInfo) {
        if (formCombinationInfo == null) {
            Logger.warn("AddFormCombinationAnimController", "formCombinationInfo is null");
            return;
        }

        List<ItemInfo> itemInfoList = formCombinationInfo.getChildList();
        if (itemInfoList == null) {
            Logger.warn("AddFormCombinationAnimController", "itemInfoList is null");
            return;
        }

        /**
         * 只有一个子项时才从数据库删除，且该子项为SystemSwitchInfo时无需删除
         */
        if (itemInfoList.size() == 1) {
            // A combination with two or more children is never deleted here; only a lone child
            // that is not a SystemSwitchInfo leads to deletion.
            ItemInfo itemInfo = itemInfoList.get(0);
            if (itemInfo instanceof SystemSwitchInfo) {
                Logger.info("AddFormCombinationAnimController", "only one SystemSwitchInfo in FormCombinationInfo, return");
                return;
            }
            Launcher launcher = Launcher.getLauncher();
            // Guards the model write below, which needs a launcher context.
            if (launcher == null) {
                Logger.warn("AddFormCombinationAnimController", "launcher or workspace is null");
                return;
            }
            // Remove the item from db.
            ModelWriter.deleteItemFromDatabase(Launcher.getLauncher(), formCombinationInfo);
        }
    }

    public void start() {
        if (mParentView == null) {
            Logger.err("AddFormCombinationAnimController", "start mCardManagementSheet is null");
            return;
        }

        if (mAnimatedView == null) {
            Logger.err("AddFormCombinationAnimController", "start mAnimatedView is null");
            return;
        }

        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            Logger.err("AddFormCombinationAnimController", " launcher or draglayer is null");
            return;
        }

        AnimatorConfig animatorConfig = buildAnimatorConfig();
        FormCombinationInfo formCombinationInfo = mModel.getOriginalInfo();
        // The original record is removed before the drop is requested, with the combination info
        // then passed to the drag layer.
        deleteFormCombFromDatabase(formCombinationInfo);
        mLauncher.getDragLayer().dropChildViewToAvailableArea(mAnimatedView, animatorConfig, formCombinationInfo, null);

        // hide the delete icon
        if (mAnimatedView instanceof FormCombinationPreview) {
            ((FormCombinationPreview) mAnimatedView).showOrHideRemoveIconWidthAnimation(false);
        }

        // The exit animation runs only when the parent is an edit sheet, with the preview as its
        // source view.
        if (mParentView instanceof FormCombinationParentEditSheet) {
            FormCombinationExitAnimation formCombinationExitAnimation = new FormCombinationExitAnimation
                    ((FormCombinationParentEditSheet) mParentView, mAnimatedView, false, null);
            formCombinationExitAnimation.start();
        }
    }
}
