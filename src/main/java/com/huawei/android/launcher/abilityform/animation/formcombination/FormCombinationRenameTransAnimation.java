/*
 * Runs the transition for renaming a combination card: the card is hidden, a title bar and a
 * blurred backdrop fade in together, and the base animation gets a bitmap copy of the clicked card
 * that moves to the screen centre at full scale. When the backdrop fade starts, any open shortcuts
 * popup is closed once while its blur is kept; when that fade ends normally, the blur is removed.
 * The hooks supply the target position, scale and durations. end makes the card visible again and
 * drops both animator sets.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 该类为组合卡片「重命名」动作的转场动画
 *
 */
public class FormCombinationRenameTransAnimation extends AbsFormCombinationTransAnimation {
    // Shortcuts是否已经关闭
    private boolean mIsShortCutBoardClosed = false;

    /**
     * 构造函数
     *
     * @param fromView 来源View
     * @param clickView 点击View
     */
    public FormCombinationRenameTransAnimation(ViewGroup fromView, FormCombinationGroupView clickView) {
        super(fromView, clickView);
    }

    @Override
    protected void preStart() {
        // 控制原图的消失
        mSourceView.setVisibility(View.INVISIBLE);
        // Collects the title bar fade and the backdrop fade; either is skipped if its view is
        // missing, so the list may hold zero, one or two animators.
        ArrayList<Animator> alphaAnimators = new ArrayList<>(8);
        buildTitleBarAlphaAnim(alphaAnimators);

        // The order of adding does not matter, because playTogether starts every animator in the
        // list at once.
        buildBlurAlphaAnimation(alphaAnimators);

        // 执行标题栏与遮罩层的透明度动画
        mBackgroundSet.playTogether(alphaAnimators);
    }

    @Override
    protected void end() {
        // Undoes the hiding done in preStart before the animator sets are released.
        mSourceView.setVisibility(View.VISIBLE);
        releaseObjects();
    }

    @Override
    protected void setTargetViewAlphaAnim(View targetView, List<Animator> alphaAnimators) {
        // 目标View的透明度动画不需要
    }

    @Override
    protected float getEndScale() {
        // Rename keeps the card at its original size, so the end scale is 1.0 instead of a shrink
        // or zoom factor.
        return 1.0f;
    }

    @Override
    protected int[] getTargetViewPosition(View clickView) {
        // Stays {0, 0} when the source is not a group view and clickView is null.
        int[] targetViewPosition = new int[2];
        if (mSourceView instanceof FormCombinationGroupView) {
            // 目标位置为屏幕（除去状态栏）居中
            Point screenInfo = LayoutUtil.getScreenSize(mLauncher, false, false, false);
            int screenWidth = screenInfo.x;
            int screenHeight = screenInfo.y;
            int statusBarHeight = BaseActivity.getStatusBarHeight();
            View contentView = ((FormCombinationGroupView) mSourceView).getContentView();
            int formCardWidth = contentView.getLayoutParams().width;
            // Only the height comes from the calculator (index 1 of its size array); the width is
            // the content view's layout width.
            AbilityFormCalculator formMetrics = new AbilityFormCalculator(mLauncher, 4);
            int[] cardSizes = formMetrics.getSize();
            int formCardHeight = cardSizes[1];
            // Example: a 1080 x 2340 screen, a 100 px status bar and a 1000 x 460 card give xDiff
            // = 40 and yDiff = (2340 - 100 - 460) / 2 = 890, with integer division truncating odd
            // remainders.
            int xDiff = (screenWidth - formCardWidth) / 2;
            int yDiff = (screenHeight - statusBarHeight - formCardHeight) / 2;
            targetViewPosition[0] = xDiff;
            targetViewPosition[1] = yDiff;
        } else {
            if (clickView != null) {
                clickView.getLocationOnScreen(targetViewPosition);
            }
        }
        return targetViewPosition;
    }

    @Override
    protected void setSourceViewAlphaAnim(final View sourceView, List<Animator> alphaAnimators) {
        // sourceView动画 透明度变化
        if (sourceView == null) {
            return;
        }
        // Fades the source from opaque to transparent over 500 ms using the sharp curve.
        buildAlphaAnimationForView(sourceView, alphaAnimators, new Pair<>(1f, 0f), mSharpCurveInterpolator, 500);
    }

    @Override
    protected Optional<View> getTranslationView(View clickView) {
        if (!(clickView instanceof FormCombinationGroupView)) {
            Logger.info("FormCombinationRenameTransAnimation ", " getTranslationView launcher is null");
            return Optional.empty();
        }
        FormCombinationGroupView combinationGroupView = (FormCombinationGroupView) clickView;
        if (mLauncher == null) {
            Logger.info("FormCombinationRenameTransAnimation ", " getTranslationView launcher is null");
            return Optional.empty();
        }
        DragLayer dragLayer = mLauncher.getDragLayer();
        if (dragLayer == null || mLauncher.getWorkspace() == null) {
            Logger.info("FormCombinationRenameTransAnimation ", " getTranslationView draglayer is null");
            return Optional.empty();
        }
        // 先将自身背景屏蔽，在获取背景
        combinationGroupView.setIsNeedDrawBackground(false);
        Optional<Bitmap> bitmapOpt = combinationGroupView.getViewBitmap();
        // 如果 bitmap 获取失败，返回空
        if (!bitmapOpt.isPresent()) {
            Logger.info("FormCombinationRenameTransAnimation ", " getTranslationView content bitmap is null");
            return Optional.empty();
        }
        Bitmap bitmap = bitmapOpt.get();
        ImageView translationView = new ImageView(mLauncher);
        translationView.setImageBitmap(bitmapOpt.get());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int[] fromRect = new int[2];
        // Fills fromRect with the click view's position in the drag layer and returns the scale of
        // that view, which the offsets below use.
        float scaleX = dragLayer.getLocationInDragLayer(clickView, fromRect);

        // 计算平移View在DragLayer上的位置
        int translateTranslationViewX = Math.round(
                fromRect[0] - (width - scaleX * clickView.getWidth()) / 2);
        // The vertical offset uses half the gap between the bitmap height and its scaled height
        // plus the scaled drag padding, then adds the scaled top padding and 2 px.
        int translateTranslationViewY = Math.round(
                fromRect[1] - (height - scaleX * height
                        - scaleX * mLauncher.getWorkspace().getDragBitmapPadding()) / 2)
                + ((int) (clickView.getPaddingTop() * scaleX) + 2);
        // In right-to-left layouts x is shifted by the bitmap width minus the current screen
        // width.
        if (mIsRtl) {
            LauncherLayoutManager layoutManager = LauncherLayoutManager.getInstance();
            // 当前屏幕宽度
            int screenWidth = layoutManager.getCurrentConfig(mLauncher, false).getDisplayInfo().getScreenWidth();
            translateTranslationViewX = translateTranslationViewX - screenWidth + width;
        }
        translationView.setX(translateTranslationViewX);
        translationView.setY(translateTranslationViewY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // Centre pivots make any scaling by the base animation happen around the middle of the
        // copy.
        translationView.setPivotX(width / 2.0f);
        translationView.setPivotY(height / 2.0f);
        translationView.setLayoutParams(params);
        return Optional.of(translationView);
    }

    @Override
    protected int getAlphaDuration() {
        // Fades built from getAlphaDuration take 250 ms, half the 500 ms used for translation and
        // scale.
        return 250;
    }

    @Override
    protected int getTranslationDuration() {
        return 500;
    }

    @Override
    protected int getScaleDuration() {
        return 500;
    }

    /**
     * 构造添加标题栏透明度动画的数据
     *
     * @param alphaAnimators 动画列表
     */
    private void buildTitleBarAlphaAnim(List<Animator> alphaAnimators) {
        FrameLayout titleBar = mParentView.findViewById(R.id.combination_header);
        if (titleBar == null) {
            Logger.warn("FormCombinationRenameTransAnimation ", " title bar is null");
            return;
        }
        // Alpha is set to 0 now so the header is not seen at full opacity before its animator
        // starts.
        titleBar.setAlpha(0);
        // Both values in the timing pair are 250 ms.
        ObjectAnimator titleBarAlphaAnimator = buildDelayAlphaAnimationForView(titleBar, mSharpCurveInterpolator, new Pair<>(0f, 1f),
            new Pair<>(250, 250));
        if (titleBarAlphaAnimator != null) {
            alphaAnimators.add(titleBarAlphaAnimator);
        }


    }
    /**
     * 构造遮罩层动画数据
     *
     * @param animatorList   动画列表
     */
    private void buildBlurAlphaAnimation(List<Animator> animatorList) {
        FrameLayout blurBackgroundView = mParentView.findViewById(R.id.blur_background);
        if (blurBackgroundView == null) {
            Logger.warn("FormCombinationRenameTransAnimation ", " mBackgroundView is null");
            return;
        }
        // A ValueAnimator drives the alpha through an update listener so each frame writes the
        // current value into the blur view.
        ValueAnimator alpha = ValueAnimator.ofFloat(0.0f, 1.0f);
        alpha.setInterpolator(mSharpCurveInterpolator);
        alpha.setDuration(250L);
        alpha.addUpdateListener(animation -> {
            Float alphaValue = (Float) animation.getAnimatedValue();
            blurBackgroundView.setAlpha(alphaValue);
        });
        alpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The popup is closed at the moment the backdrop starts to appear.
                closeShortcutsBoard();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cancel and repeat do nothing, so removeBlur is reached only when the fade ends
                // normally.
                PopupContainerWithArrow.removeBlur();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorList.add(alpha);
    }
    /**
     * 退出Shortcuts浮板
     */
    protected void closeShortcutsBoard() {
        // The flag makes the close run at most once per animation; it is set before the launcher
        // null check, so a missing launcher also counts as closed.
        if (mIsShortCutBoardClosed) {
            Logger.info("FormCombinationRenameTransAnimation ", "closeShortcutsBoard Shortcuts has closed");
            return;
        }
        mIsShortCutBoardClosed = true;
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // The blur foreground is removed only while a shortcuts popup is open, but
        // keepBlurWhenClose and the close call run either way.
        if (Launcher.getLauncher().getOpenShortcutsContainer() != null) {
            // 存在打开的Shortcuts浮板时移除模糊前景
            PopupContainerWithArrow.removeBlurViewForeground();
        }
        // 关闭浮板时保留模糊背景
        PopupContainerWithArrow.keepBlurWhenClose();
        Launcher.getLauncher().closeShortcutsContainer(true);
    }

    /**
     * 释放动画相关对象
     */
    private void releaseObjects() {
        // After end, both sets are null, so this instance holds no references to the animators.
        mBackgroundSet = null;
        mTranslationSet = null;
    }
}
