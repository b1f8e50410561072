/*
 * Exit-app animation controller for ability forms that special-cases a tapped app icon inside a
 * form card. When LauncherFormChildAnimationProxyUtils reports a child-icon click, it copies that
 * icon's bitmap into the animating window image and sizes the target rectangle to the icon; in
 * other cases it defers to the parent controller. Scaling takes the parent's path only when the
 * manager's current exit animation view is a BubbleTextView, and the foldable variant otherwise.
 */
package com.huawei.android.launcher.abilityform.composite.core.animation;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.BubbleTextViewWrapper;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.abilityform.animation.exitapp.AbilityFormGesturesAnimController;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.quickstep.views.RoundImageView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewScale;

import java.util.Optional;

/**
 * 组合能力动画控制类
 */
public class CeliaAbilityAnimController extends AbilityFormGesturesAnimController {
    /**
     * Reads the current animation from the ExitAppAnimationManager singleton. For a BubbleTextView
     * the full parent computation runs; otherwise only fv and fromView4Duration reach
     * getScaleAndFasterValue4Foldable, and the other arguments are not used.
     */
    @Override
    protected Optional<ViewScale> getScaleAndFasterValue(ViewScale fv, float win4Duration,
        float fromView4Duration, ViewScale dstViewOldScale, ViewScale winNewScale) {
        ExitAnimationInfo currentExitAnimationInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (currentExitAnimationInfo != null && currentExitAnimationInfo.getView() instanceof BubbleTextView) {
            return super.getScaleAndFasterValue(fv, win4Duration,
                fromView4Duration, dstViewOldScale, winNewScale);
        }

        return getScaleAndFasterValue4Foldable(fv, fromView4Duration);
    }

    /**
     * 设置退出的应用的view的icon
     *
     * @param tempLauncherFormChild 窗口
     * @param animationInfo 动画需要信息
     * @return 设置之后的视图
     */
    @Override
    public Optional<View> setWinImageViewIconBitmap(View tempLauncherFormChild, ExitAnimationInfo animationInfo) {
        // When the tap was not on a child icon in a form, the parent behaviour applies unchanged.
        if (!LauncherFormChildAnimationProxyUtils.isClickChildIconInForm(animationInfo)) {
            return super.setWinImageViewIconBitmap(tempLauncherFormChild, animationInfo);
        }

        // The bitmap must go into a RoundImageView, so any other view type, or null info, yields
        // an empty result and nothing is modified.
        if (!(tempLauncherFormChild instanceof RoundImageView) || animationInfo == null) {
            Logger.warn("CeliaAbilityAnimController", "findChildFormInfoByForm params invalid");
            return Optional.empty();
        }

        View view = animationInfo.getView();
        // The bitmap is copied only when the icon is a FastBitmapDrawable, but the observer is
        // cleared for any BubbleTextView. A view of another type is returned present but
        // untouched.
        if (view instanceof BubbleTextView) {
            Drawable drawable = ((BubbleTextView) view).getIcon();
            if (drawable instanceof FastBitmapDrawable) {
                ((RoundImageView) tempLauncherFormChild).setIconBitmap(((FastBitmapDrawable) drawable).getBitmap());
            }
            ((RoundImageView) tempLauncherFormChild).setRoundImageViewObserver(null);
        }

        return Optional.of(tempLauncherFormChild);
    }

    /**
     * 获取ViewInfo对应的View坐标
     *
     * @param animationInfo view需要的信息
     * @return view的位置
     */
    @Override
    public RectF getToRectF(ExitAnimationInfo animationInfo, int maxLength, boolean needMargin, boolean needOverview) {
        // Null info, a null view, or a tap that was not on a child icon keeps the caller's
        // maxLength.
        if (animationInfo == null || animationInfo.getView() == null ||
                !LauncherFormChildAnimationProxyUtils.isClickChildIconInForm(animationInfo)) {
            return super.getToRectF(animationInfo, maxLength, needMargin, needOverview);
        }

        View view = animationInfo.getView();
        if (!(view instanceof BubbleTextViewWrapper)) {
            return super.getToRectF(animationInfo, maxLength, needMargin, needOverview);
        }
        // For a BubbleTextViewWrapper the caller's maxLength is replaced by the wrapper's icon
        // size, so the target rectangle follows the icon's size rather than the length the caller
        // passed.
        return super.getToRectF(animationInfo, ((BubbleTextViewWrapper) view).getIconSize(), needMargin, needOverview);
    }
}
