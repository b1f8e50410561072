/*
 * Runs the transition that opens the form combination edit sheet from a group view. The
 * constructor finds the preview area, choose panel and arrow inside the sheet. preStart hides the
 * source view and fills mBackgroundSet with several parts: a title bar fade-in, a slide of the
 * panel, arrow and template up from half the sheet's height, a template fade-in and a blur fade,
 * and a one-time close of the shortcuts popup when the set starts. getTranslationView builds a
 * bitmap snapshot of the group placed over the original, and the overridden hooks set its target
 * position, alphas, scale and durations. end shows the source again, animates the remove icon back
 * in, and then clears every held view and both animator sets.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.AnimationUtils;
import com.huawei.android.launcher.abilityform.view.FormCombinationFloatingView;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.FormCombinationPreview;
import com.huawei.android.launcher.abilityform.view.FormCombinationWorkspace;
import com.huawei.android.launcher.abilityform.view.formcomb.workspace.FormCombinationTemplateView;
import com.huawei.android.launcher.abilityform.view.formcomb.workspace.FormCombinationTitleBar;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * FormCombinationEditTransAnimation
 */
public class FormCombinationEditTransAnimation extends AbsFormCombinationTransAnimation {
    private static final String TAG = "FormCombinationEditEnterAnimation";

    /**
     * The sheet's drag_view panel. It slides together with the arrow and the template.
     */
    private FrameLayout mChoosePanel;
    private FormCombinationParentEditSheet mSheet;
    private FormCombinationPreview mPreviewArea;
    private FrameLayout mArrow;

    /**
     * Found in buildBlurAlphaAnimation inside the top floating view. Its alpha carries the
     * non-global blur fade.
     */
    private FrameLayout mBackgroundView;

    /**
     * Ensures closeShortcutsBoard acts once per instance, because both the background set and the
     * blur animator call it when they start.
     */
    private boolean mIsShortCutBoardClosed = false;

    /**
     * FormCombinationEditTransAnimation
     *
     * @param parentView 当前view的父容器
     * @param targetView 传入的view
     * @param sheet 控件组编辑页面
     */
    public FormCombinationEditTransAnimation(ViewGroup parentView, FormCombinationGroupView targetView,
                                             FormCombinationParentEditSheet sheet) {
        // sheet must be non-null. The looked-up children may be null, and mPreviewArea is checked
        // before each use.
        super(parentView, targetView);
        this.mPreviewArea = sheet.findViewById(R.id.form_combination_preview_area);
        this.mSheet = sheet;
        this.mChoosePanel = sheet.findViewById(R.id.drag_view);
        this.mArrow = sheet.findViewById(R.id.sheet_indicate_container);
    }

    @Override
    protected void end() {
        // startRemoveIconShowAnimation must run before releaseObjects, because releaseObjects
        // nulls mPreviewArea and the icon would then not be shown again.
        mSourceView.setVisibility(View.VISIBLE);
        startRemoveIconShowAnimation();
        releaseObjects();
    }

    @Override
    protected void preStart() {
        this.mSourceView.setVisibility(View.INVISIBLE);
        ArrayList<Animator> animators = new ArrayList<>(8);
        // The title bar fades to full alpha, with 250 passed as its begin time.
        buildTitleBarAlphaAnim(animators, 1, 250);
        // The panel, arrow and template start shifted down by half the sheet's measured height and
        // slide to 0 over 500 ms.
        buildPanelTranslationAnimation(animators, mSheet.getMeasuredHeight() / 2, 0);
        buildTemplateAlphaAnim(animators, 0, 1, 200);
        // The blur background fades from 0 to 1 with no delay.
        buildBlurAlphaAnimation(animators, 0, 1, 0);
        mBackgroundSet.playTogether(animators);
        // The shortcuts popup is closed as soon as the background set starts.
        mBackgroundSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                closeShortcutsBoard();
            }
        });
        // The remove icon stays hidden during the transition; end shows it again with an
        // animation.
        hideRemoveIcon();
    }

    @Override
    protected Optional<View> getTranslationView(View targetView) {
        // Empty is returned when the target is not a group view, when the launcher, drag layer or
        // workspace is missing, or when no bitmap can be taken.
        if (!(targetView instanceof FormCombinationGroupView) || mLauncher == null) {
            Logger.info(TAG, " getTranslationView launcher is null");
            return Optional.empty();
        }
        if (mLauncher.getDragLayer() == null || mLauncher.getWorkspace() == null) {
            Logger.info(TAG, " getTranslationView draglayer is null");
            return Optional.empty();
        }
        // 截图前不绘制背景
        FormCombinationGroupView targetGroupView = (FormCombinationGroupView) targetView;
        // Background drawing is turned off before the snapshot so the bitmap holds only the
        // content.
        targetGroupView.setIsNeedDrawBackground(false);
        Optional<Bitmap> viewBitmap = targetGroupView.getViewBitmap();
        if (!viewBitmap.isPresent()) {
            Logger.info(TAG, " getTranslationView content bitmap is null");
            return Optional.empty();
        }
        Bitmap viewBitmapValue = viewBitmap.get();
        ImageView translationView = new ImageView(mLauncher);
        translationView.setImageBitmap(viewBitmap.get());
        int width = viewBitmapValue.getWidth();
        float height = viewBitmapValue.getHeight();
        int[] location = new int[2];
        // Fills location with the view's position in the drag layer and returns its accumulated
        // scale.
        float scale = mLauncher.getDragLayer().getLocationInDragLayer(targetView, location);
        // Centres the bitmap on the scaled view. For example, a location of 100, a bitmap width of
        // 300 and a view width of 300 at scale 0.9 give 100 - 15 = 85.
        int startX = Math.round(location[0] - (width - scale * targetView.getWidth()) / 2.0f);
        // Moves up by half of the height lost to scaling plus the scaled drag padding, then down
        // by the scaled top padding plus 2. For example, height 200, scale 0.9, padding 10 and top
        // padding 20 give y - 15 + 20.
        int startY = location[1] - Math.round((height - scale * height + scale * mLauncher.getWorkspace()
                .getDragBitmapPadding()) / 2.0f)
                + ((int) (scale * targetView.getPaddingTop()) + 2);
        // In RTL, x is shifted by the screen width less the bitmap width.
        if (mIsRtl) {
            translationView.setX(startX - LauncherLayoutManager.getInstance().getCurrentConfig(mLauncher, false)
                    .getDisplayInfo().getScreenWidth() + width);
        } else {
            translationView.setX(startX);
        }
        translationView.setY(startY);
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(width, (int) height);
        // The pivot is at the centre, so scaling shrinks and grows the snapshot about its middle.
        translationView.setPivotX(width / 2.0f);
        translationView.setPivotY(height / 2.0f);
        translationView.setLayoutParams(layoutParams);
        return Optional.of(translationView);
    }

    @Override
    protected int[] getTargetViewPosition(View targetView) {
        int[] positions = new int[2];
        // Starts from the screen location. x moves toward the start side by half the end margin (a
        // margin of 24 moves it by 12), and y moves down by the top margin. Without margin params
        // the raw screen location is used.
        targetView.getLocationOnScreen(positions);
        if (targetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            if (RtlUtil.isRtl(targetView.getResources())) {
                positions[0] += ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).getMarginEnd() / 2;
            } else {
                positions[0] -= ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).getMarginEnd() / 2;
            }
            positions[1] += ((ViewGroup.MarginLayoutParams) targetView.getLayoutParams()).topMargin;
            AnimationUtils.logPosition(TAG, "getTargetViewPosition targetView", positions);
        }
        return positions;
    }

    @Override
    protected void setSourceViewAlphaAnim(View targetView, List<Animator> animatorList) {
        if (targetView == null) {
            return;
        }
        // The source view fades from 1 to 0 over 500 ms.
        Pair<Float, Float> alpha = new Pair<>(1f, 0f);
        buildAlphaAnimationForView(targetView, animatorList, alpha, mSharpCurveInterpolator, 500);
    }

    /**
     * Left empty, so no alpha animation is added for the target view.
     */
    @Override
    protected void setTargetViewAlphaAnim(View targetView, List<Animator> animatorList) {

    }

    private void buildTitleBarAlphaAnim(List<Animator> animators, float alpha,
                                        int beginTime) {
        FormCombinationTitleBar titleBar = mParentView.findViewById(R.id.form_combination_title_bar);
        if (titleBar == null) {
            Logger.warn(TAG, " title bar is null");
            return;
        }
        // Alpha is forced to 0 first, so the title bar is not visible before its animation begins.
        titleBar.setAlpha(0);
        ObjectAnimator startAlpha = buildDelayAlphaAnimationForView(titleBar, mSharpCurveInterpolator,
                new Pair<>(0f, alpha), new Pair<>(250, beginTime));
        if (startAlpha != null) {
            animators.add(startAlpha);
        }
    }

    private void buildTemplateAlphaAnim(List<Animator> animators, float alpha, float endValue,
                                        int beginTime) {
        FormCombinationTemplateView templateView = mParentView.findViewById(R.id.form_combination_template);
        if (templateView == null) {
            Logger.warn(TAG, " title bar is null");
            return;
        }
        // The template is set to its start alpha before the animation is built, so it does not
        // flash at its old alpha.
        templateView.setAlpha(alpha);
        ObjectAnimator startAlpha = buildDelayAlphaAnimationForView(templateView, mSharpCurveInterpolator,
                new Pair<>(alpha, endValue), new Pair<>(300, beginTime));
        if (startAlpha != null) {
            animators.add(startAlpha);
        }
    }

    private void buildBlurAlphaAnimation(List<Animator> animators, float startValue,
                                         float endValue, int beginTime) {
        // Only a FormCombinationFloatingView on top proceeds; otherwise no blur animation is
        // added.
        View topFloatingView =
                AbstractFloatingView.getTopOpenViewWithType(mLauncher, 318);
        if (!(topFloatingView instanceof FormCombinationFloatingView)) {
            Logger.warn(TAG, " floating view is null");
            return;
        }
        mBackgroundView = topFloatingView.findViewById(R.id.wallpaper_blur_background);
        if (mBackgroundView == null) {
            Logger.warn(TAG, " mBackgroundView is null");
            return;
        }
        // With global blur, the local background is made transparent and a 250 ms blur change is
        // added to mBackgroundSet instead of to the list.
        if (UnifiedBlurUtils.isSupportGlobalBlur()) {
            mBackgroundView.setAlpha(0f);
            PopupContainerWithArrow.changeToBigBlur(mBackgroundSet, 250L);
            return;
        }
        // Without global blur, the background alpha goes from startValue to endValue over 250 ms.
        // The shortcuts popup is closed when this starts, and the popup blur is removed when it
        // ends.
        ValueAnimator backgroundAnimator = ValueAnimator.ofFloat(startValue, endValue);
        backgroundAnimator.setInterpolator(mSharpCurveInterpolator);
        backgroundAnimator.setDuration(250L);
        backgroundAnimator.addUpdateListener(
                animation -> mBackgroundView.setAlpha((float) animation.getAnimatedValue()));
        backgroundAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                closeShortcutsBoard();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                PopupContainerWithArrow.removeBlur();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animators.add(backgroundAnimator);
    }

    private void buildPanelTranslationAnimation(List<Animator> animatorList,
                                                int startTranslationY, int endTranslationY) {
        // Each of the three views gets its own 500 ms translation on the standard curve. A null
        // animator is skipped, so a missing view does not stop the others.
        ObjectAnimator chooseAnimator = buildTranslationAnimationForTarget(mChoosePanel,
                Curves.STANDARD, new Pair<>(startTranslationY, endTranslationY), 500L);
        if (chooseAnimator != null) {
            animatorList.add(chooseAnimator);
        }
        ObjectAnimator arrowAnimator = buildTranslationAnimationForTarget(mArrow,
                Curves.STANDARD, new Pair<>(startTranslationY, endTranslationY), 500L);
        if (arrowAnimator != null) {
            animatorList.add(arrowAnimator);
        }
        ObjectAnimator templateAnimator =
                buildTranslationAnimationForTarget(mParentView.findViewById(R.id.form_combination_template),
                        Curves.STANDARD, new Pair<>(startTranslationY, endTranslationY),
                        500L);
        if (templateAnimator != null) {
            animatorList.add(templateAnimator);
        }
    }

    /**
     * After this call the remove icon methods do nothing, and both animator sets are null.
     */
    private void releaseObjects() {
        mChoosePanel = null;
        mPreviewArea = null;
        mBackgroundView = null;
        mSheet = null;
        mArrow = null;
        mBackgroundSet = null;
        mTranslationSet = null;
    }

    private void startRemoveIconShowAnimation() {
        if (mPreviewArea == null) {
            return;
        }
        mPreviewArea.showOrHideRemoveIconWidthAnimation(true);
    }

    private void hideRemoveIcon() {
        if (mPreviewArea == null) {
            Logger.warn(TAG, " hide remove icon failed, preview area is null");
            return;
        }
        mPreviewArea.setRemoveIconVisibility(false);
    }

    @Override
    protected float getEndScale() {
        // The end scale is 1 unless the parent is a FormCombinationWorkspace, in which case the
        // preview area's expanded scale is used.
        if (!(mParentView instanceof FormCombinationWorkspace)) {
            return 1.0f;
        }
        return ((FormCombinationWorkspace) mParentView).getPreviewAreaExpandedScale();
    }

    protected void closeShortcutsBoard() {
        if (mIsShortCutBoardClosed) {
            Logger.info(TAG, "closeShortcutsBoard Shortcuts has closed");
            return;
        }
        // The flag is set before the launcher check, so a missing launcher still counts as closed.
        mIsShortCutBoardClosed = true;
        if (Launcher.getLauncher() == null) {
            return;
        }
        // The blur foreground is removed only while a shortcuts container is open. The blur is
        // then kept through the close.
        if (Launcher.getLauncher().getOpenShortcutsContainer() != null) {
            PopupContainerWithArrow.removeBlurViewForeground();
        }
        PopupContainerWithArrow.keepBlurWhenClose();
        Launcher.getLauncher().closeShortcutsContainer(true);
    }

    @Override
    protected int getAlphaDuration() {
        // The alpha phase lasts 250 ms, while the scale and translation phases below last 500 ms.
        return 250;
    }

    @Override
    protected int getScaleDuration() {
        return 500;
    }

    @Override
    protected int getTranslationDuration() {
        return 500;
    }
}
