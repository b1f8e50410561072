/*
 * Builds the animation of a card folder's icon when an app launched from it returns to the home
 * screen. startAllCardFolderIconHomeAnim adds a nested set to the caller's animator set. That set
 * holds a 200 ms animator that moves and fades the icon and transforms the remote app windows on
 * every frame. Alongside it runs the first card-folder icon animation from CardFolderAnimation,
 * both starting after the given delay. The card folder is found by walking up from the exit
 * animation's view: three parents to a CardFolderWorkspace, then two more to the CardFolder.
 */
package com.huawei.android.launcher.cardfolder.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderWorkspace;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.exitapp.ExitAnimationInfo;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.ClipAnimationHelper;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 卡片文件夹退场动画
 *
 */
public class CardFolderIconHomeAnim {
    /**
     * Window transform state passed to the clip helper on every frame.
     */
    private ClipAnimationHelper.TransformParams mTransformParams;

    private ClipAnimationHelper mClipAnimationHelper;

    private RemoteAnimationTargetCompat[] mTarget = null;

    public CardFolderIconHomeAnim(ClipAnimationHelper.TransformParams transformParams,
            ClipAnimationHelper clipAnimationHelper, RemoteAnimationTargetCompat[] target) {
        this.mTransformParams = transformParams;
        this.mClipAnimationHelper = clipAnimationHelper;
        if (target != null) {
            // Kept as a cloned array, so later changes to the caller's array do not reach the
            // animation.
            mTarget = target.clone();
        }
    }

    private ValueAnimator getExitedCardFolderIconHomeAnimator(Launcher launcher, Point onExitEndSize, View view,
            RectF desRect, long duration) {
        ValueAnimator cardFolderIconHomeAnimator = ValueAnimator.ofFloat(0, 1);
        // The run time is fixed at 200 ms; the duration argument only delays the start.
        cardFolderIconHomeAnimator.setDuration(200L);
        cardFolderIconHomeAnimator.setStartDelay(duration);
        float dx = LayoutUtil.dpToPx(launcher, 9); // 图标位移9dp
        float dy = LayoutUtil.dpToPx(launcher, 6.5f); // 图标位移6.5dp
        PointF p1 = new PointF(dx, dy); // 图标的位移

        // Centers the icon in desRect: left 100, width 300 and icon width 120 give a start X of
        // 190.
        float fromTransX = desRect.left + (desRect.width() - onExitEndSize.x) / 2; // 初始X坐标
        float fromTransY = desRect.top + (desRect.height() - onExitEndSize.y) / 2; // 初始Y坐标
        PointF startPoint = new PointF(fromTransX, fromTransY);
        boolean isRtl = RtlUtil.isRtl(launcher.getResources());
        // 在开启弹簧动效的情况下，先通过透明把已有的图片隐藏掉
        if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
            view.setAlpha(0);
        }
        cardFolderIconHomeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The values are copied into listener fields for use on each update.
            float mFromTransX = fromTransX;

            float mFromTransY = fromTransY;

            float mDx = dx;

            float mDy = dy;

            boolean mIsRTL = isRtl;

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                if (animator == null) {
                    return;
                }
                float fraction = animator.getAnimatedFraction();
                // Both offsets follow the friction curve over the whole 200 ms.
                float interpolation = Curves.FRICTION_CURVES.getInterpolation(fraction);
                // In right-to-left layouts the icon drifts right, otherwise left; either way it
                // rises by dy.
                if (mIsRTL) {
                    view.setTranslationX(mFromTransX + mDx * interpolation);
                } else {
                    view.setTranslationX(mFromTransX - mDx * interpolation);
                }
                view.setTranslationY(mFromTransY - (interpolation * mDy));
                // With the spring switch on, the icon fades only when the animation started from a
                // temporary card; without it the icon always fades.
                if (HwSpringAnimationManager.getSpringAnimationSwitch()) {
                    if (HwSpringAnimationManager.getInstance().isStartFromTempCard()) {
                        float alphaProgress =
                                CardFolderAnimation.getInstance().getIosCurve().getInterpolation(fraction);
                        view.setAlpha(1.0f - alphaProgress);
                    }
                } else {
                    float alphaProgress = CardFolderAnimation.getInstance().getIosCurve().getInterpolation(fraction);
                    view.setAlpha(1.0f - alphaProgress);
                }
                // Each frame also reapplies the return-home transform to the remote app windows.
                mClipAnimationHelper.applyTransformReturnHome(mTarget, mTransformParams,
                        true, true, false);
            }
        });
        cardFolderIconHomeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Clears the app window exit info as soon as the animation starts.
                WindowManagerEx.setAppWindowExitInfo(null, null);
            }
        });
        return cardFolderIconHomeAnimator;
    }


    private AnimatorSet getCardFolderReturn2HomeAnimatorSet (
        Point onExitEndSize, View view, RectF desRect, long duration, View view1) {

            Launcher launcher = Launcher.getLauncher();

            if (view1 == null ||  launcher == null) {
                return new AnimatorSet();
            }

            // The exit view must sit three levels below a CardFolderWorkspace, or an empty set is
            // returned.
            ViewParent parent1 = view1.getParent();
            ViewParent parent2 = parent1 == null ? null : parent1.getParent();
            ViewParent parent3 = parent2 == null ? null : parent2.getParent();
            CardFolderWorkspace temp = parent3 instanceof CardFolderWorkspace
                ? (CardFolderWorkspace) parent3
                : null;

            AnimatorSet animatorSet = new AnimatorSet();
            if (temp == null || desRect == null) {
                return animatorSet;
            }

            CardFolder cardFolder = null;

            // Two levels above the workspace must be the CardFolder itself.
            if (temp.getParent().getParent() instanceof CardFolder) {
                cardFolder = (CardFolder) temp.getParent().getParent();
            }

            if (cardFolder == null || cardFolder.getCardFolderCalculator() == null) {
                return new AnimatorSet();
            }

            int[] onDragLayer = ViewUtils.claPositionCardFolderWorkspaceOfDragLayer(cardFolder);

            // Shifts left by half the gap between two cell widths and the card folder width: cells
            // of 150 and a folder 260 wide move X by 20.
            float desX = onDragLayer[0] - (CellNumCalculator.getInstance(launcher).getCellWidth() * 2
                    - cardFolder.getCardFolderCalculator().getCardFolderWidth()) / 2;
            float desY = onDragLayer[1];
            AnimatorConfig config = new AnimatorConfig();
            config.endP = new Point((int) desX,  (int) desY);
            // Only the first animator that CardFolderAnimation adds to this list is used.
            List<Animator> list = new ArrayList<>(16);
            CardFolderAnimation.getInstance().addCardFolderIconAnimation(launcher, cardFolder, config, list);

            // Without an exit size, a view, window targets or a clip helper, the set is returned
            // empty.
            if (onExitEndSize == null || view == null || mTarget == null || mClipAnimationHelper == null) {
                return animatorSet;
            }
            ValueAnimator valueAnimator =
                    getExitedCardFolderIconHomeAnimator(launcher, onExitEndSize, view, desRect, duration);
            if (list.isEmpty()) {
                animatorSet.play(valueAnimator);
            } else {
                // The card-folder animation gets the same delay, so both parts start together.
                list.get(0).setStartDelay(duration);
                animatorSet.playTogether(valueAnimator, list.get(0));
            }

            return animatorSet;
    }

    /**
     * 卡片文件夹退场的动画逻辑
     *
     * @param onExitEndSize 图标尺寸
     * @param view 卡片文件夹View
     * @param desRect 百分比卡片的区域
     * @param duration 卡片文件夹退场移动的delay
     * @param rectAnimatorSet 退场动画集合
     */
    public void startAllCardFolderIconHomeAnim(Point onExitEndSize, View view, RectF desRect,
            long duration, AnimatorSet rectAnimatorSet) {
        if (onExitEndSize == null || view == null || desRect == null || rectAnimatorSet == null) {
            return;
        }
        ExitAnimationInfo exitAnimationInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();

        // Nothing is added unless ExitAppAnimationManager has current exit info; its view is where
        // the parent walk starts.
        if (exitAnimationInfo != null) {
            rectAnimatorSet.playTogether(getCardFolderReturn2HomeAnimatorSet(onExitEndSize,
                    view, desRect, duration, exitAnimationInfo.getView()));
        }
    }
}
