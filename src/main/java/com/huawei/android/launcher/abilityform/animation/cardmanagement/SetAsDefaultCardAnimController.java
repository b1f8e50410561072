/*
 * Animates a card from the card management sheet onto its home-screen icon when it is set as the
 * default card, reported as scene type 2. init finds the icon and opens a hidden, non-clickable
 * card container on it. amendExtraAnimation puts a floating ImageView for the sheet's host view on
 * the drag layer, moves it and the container by the same screen offset, and pulses both views'
 * scale. It then fades the container in once its default content is gone. When the translation
 * ends or is cancelled, the sheet is removed, the navigation observer is unregistered and clicks
 * on the container are enabled again.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class SetAsDefaultCardAnimController extends AbsCardManagementAnimController {
    /**
     * Home-screen icon of the current card. When it is not found, mContainer also stays null and
     * amendExtraAnimation adds nothing.
     */
    private BubbleTextView mIcon;

    /**
     * Card container opened on mIcon. It stays invisible and click-disabled until the translation
     * listener changes it.
     */
    private AbilityFormContainer mContainer;

    /**
     * Real host view inside the sheet. It is stored by getTranslationSourceView and hidden when
     * the floating view starts moving.
     */
    private AbilityFormHostView mAbilityFormHostView;

    public SetAsDefaultCardAnimController(AbilityFormFullSheet cardManagementSheet) {
        super(cardManagementSheet);
    }

    @Override
    protected void init() {
        // The icon must be resolved before the container, because initContainer returns early
        // without it.
        super.init();
        initIcon();
        initContainer();
    }

    private void initIcon() {
        LauncherAbilityFormInfo currentInfo = mCardManagementSheet.getCurrentInfo();
        if (currentInfo == null) {
            Logger.err("SetAsDefaultCardAnimController", "initIcon, getCurrentInfo is null");
            return;
        }
        // When the sheet was opened from the recent layout, a match found there is kept and the
        // workspace search is skipped; otherwise the search falls through to the workspace.
        if (mCardManagementSheet.isShowFromItemFromRecentLayout()) {
            mIcon = mLauncher.getWorkspace()
                    .findTargetBubbleTextViewFromRecentLayout(currentInfo);
            if (mIcon != null) {
                Logger.err("SetAsDefaultCardAnimController", "Icon is null");
                return;
            }
        }
        mIcon = mLauncher.getWorkspace()
                .findTargetBubbleTextView(currentInfo);
        if (mIcon == null) {
            Logger.err("SetAsDefaultCardAnimController", "initIcon, get BubbleTextView null");
        }
    }

    private void initContainer() {
        if (mIcon == null) {
            return;
        }
        Logger.info("SetAsDefaultCardAnimController", String.format(Locale.ROOT,
                "createHiddenContainer PackageName %s", mIcon.getInfo().getInfoPackageName()));
        // The container is made transparent and unclickable straight away, so it only shows once
        // the translation ends or the alpha driver fades it in.
        mContainer = AbilityFormContainer.showForIcon(
                mIcon,
                0,
                new SetAsDefaultCardContainerAssistant());
        if (mContainer != null) {
            mContainer.setIsClickValidate(false);
            mContainer.setAlpha(0);
        } else {
            Logger.warn("SetAsDefaultCardAnimController", "initContainer mContainer is null");
        }
    }

    private View getTranslationSourceView() {
        final LauncherAbilityFormInfo currentInfo = mCardManagementSheet.getCurrentInfo();
        if (currentInfo == null) {
            Logger.err("SetAsDefaultCardAnimController", "getTranslationSourceView, getCurrentInfo is null");
            return null;
        }
        mAbilityFormHostView = currentInfo.getAbilityFormHostView();
        if (mAbilityFormHostView == null) {
            Logger.err("SetAsDefaultCardAnimController", "getTranslationSourceView, sourceView is null");
            return null;
        }
        return getFloatingAbilityFormHostView(mAbilityFormHostView);
    }

    /**
     * Places the floating view at the host view's screen Y on the drag layer and scales it from
     * its top edge (pivot Y 0) by the host view's base scale. X is left as
     * initFloatingAbilityFormHostView set it.
     */
    private ImageView getFloatingAbilityFormHostView(AbilityFormHostView formHostView) {
        ImageView floatingView = initFloatingAbilityFormHostView(formHostView);
        int[] locations = new int[2];
        formHostView.getLocationOnScreen(locations);
        if (floatingView != null) {
            floatingView.setY(locations[1]);
            mLauncher.getDragLayer().addView(floatingView);
            floatingView.setPivotY(0);
            float baseScale = formHostView.getBaseScale();
            floatingView.setScaleX(baseScale);
            floatingView.setScaleY(baseScale);
        }
        return floatingView;
    }

    //获取卡片起始位置
    private int[] getTranslationSourceLocation(View translationSourceView) {
        int[] sourceLocation = new int[2];
        translationSourceView.getLocationOnScreen(sourceLocation);
        return sourceLocation;
    }

    //获取卡片最终位置
    private int[] getTranslationTargetLocation() {
        // Reads where the container sits at the final scale: its pivot is centred and the scale
        // applied before getLocationOnScreen, which includes view transforms.
        // forcePushPinShow(false, false) here is undone with (true, true) when the translation
        // ends. Without a container, {0, 0} is returned.
        int[] targetLocation = new int[2];
        if (mContainer == null) {
            return targetLocation;
        }
        mContainer.setPivotInMiddle();
        float finalScale = getFinalScale();
        mContainer.setScaleX(finalScale);
        mContainer.setScaleY(finalScale);
        mContainer.getLocationOnScreen(targetLocation);
        mContainer.forcePushPinShow(false, false);
        return targetLocation;
    }

    private AnimatorSet buildViewTransAnimation(View view, int translationX, int translationY) {
        if (view == null) {
            return new AnimatorSet();
        }
        // Every translation runs 500 ms on the sharp curve, and each call attaches its own copy of
        // the end/cancel listener.
        TranslationAnimatorSetBuilder translationAnimatorSetBuilder = new TranslationAnimatorSetBuilder();
        translationAnimatorSetBuilder
                .setDuration(500)
                .setInterpolator(mSharpCurveInterpolator)
                .setTargetView(view)
                .setTranslationLenByX(translationX)
                .setTranslationLenByY(translationY)
                .setListener(getTranslationAnimatorListener());
        return translationAnimatorSetBuilder.buildTranslationAnimatorSet();
    }

    private AnimatorSet buildSourceViewTransAnimation(View translationSourceView, int translationX, int translationY) {
        if (translationSourceView == null) {
            return new AnimatorSet();
        }
        // The view's current X and Y are added to the offsets before they go to the builder; e.g.
        // an offset of 120 on a view at X 40 passes 160.
        AnimatorSet animatorSet = buildViewTransAnimation(translationSourceView,
                translationX + (int) translationSourceView.getX(),
                translationY + (int) translationSourceView.getY());
        if (animatorSet == null) {
            return new AnimatorSet();
        }
        // On start the real host view is hidden so only the floating view shows. On end the
        // floating view is taken back off the drag layer it was added to.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mAbilityFormHostView.setAlpha(0);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                mLauncher.getDragLayer().removeView(translationSourceView);
            }
        });
        return animatorSet;
    }

    /**
     * The container is first shifted back by the offset the floating view will travel, so both
     * start from the same place; e.g. offset 120 moves translationX from 0 to -120.
     */
    private AnimatorSet buildTargetViewTransAnimation(View targetView, int translationX, int translationY) {
        if (targetView == null) {
            return new AnimatorSet();
        }
        //恢复View初始位置
        targetView.setTranslationX(targetView.getTranslationX() - translationX);
        targetView.setTranslationY(targetView.getTranslationY() - translationY);
        return buildViewTransAnimation(targetView,
                translationX + (int) targetView.getX(),
                translationY + (int) targetView.getY());
    }

    private AnimatorListenerAdapter getTranslationAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // On end the container takes its extra scale, becomes visible and clickable and
                // gets forcePushPinShow(true, true). Only then is the sheet removed and the
                // observer unregistered.
                if (mContainer != null) {
                    mContainer.setScaleX(mContainer.getExtraScale());
                    mContainer.setScaleY(mContainer.getExtraScale());
                    mContainer.setAlpha(1);
                    mContainer.setIsClickValidate(true);
                    mContainer.forcePushPinShow(true, true);
                }
                mCardManagementSheet.removeViewAndReleaseResource();
                unRegistNavigationEventObserver();
            }
            // Cancel enables clicks again but leaves the container's alpha and scale as they are.
            @Override
            public void onAnimationCancel(Animator animation) {
                mCardManagementSheet.removeViewAndReleaseResource();
                unRegistNavigationEventObserver();
                if (mContainer != null) {
                    mContainer.setIsClickValidate(true);
                }
            }
        };
    }

    private ObjectAnimator buildScaleAnimation(View targetView, boolean continuousAcceleratedScaling) {
        ObjectAnimator scaleAnimation;
        // Two phases: the first (200 ms) scales from the current value up to 1.2, and the second
        // (300 ms) goes from 1.2 to the container's extra scale. The second phase reads
        // mContainer, so it needs a non-null container.
        long duration = continuousAcceleratedScaling ? 200 : 300;
        if (continuousAcceleratedScaling) {
            scaleAnimation = ObjectAnimator.ofFloat(targetView, LauncherAnimUtils.SCALE_PROPERTY, 1.2f);
        } else {
            scaleAnimation = ObjectAnimator.ofFloat(targetView, LauncherAnimUtils.SCALE_PROPERTY, 1.2f,
                    mContainer.getExtraScale());
        }
        scaleAnimation.addListener(
                new AnimStatusListenerAdapter("SetAsDefaultCardAnimController_buildScaleAnimation"));
        scaleAnimation.setInterpolator(mSharpCurveInterpolator);
        scaleAnimation.setDuration(duration);
        return scaleAnimation;
    }

    /**
     *构建缩放动画集合
     *
     */
    private ObjectAnimator buildScaleAnimatorSet(View targetView, boolean continuousAcceleratedScaling) {
        return buildScaleAnimation(targetView, continuousAcceleratedScaling);
    }

    /**
     *创建缩放动画，目标view为BlurBackground时同步其缩放状态
     *
     * @param targetView 目标view
     * @return animatorSet
     */
    private AnimatorSet executeCardScaleAnimation(View targetView) {
        // Plays the rise to 1.2 before the settle on the same view. A BlurBackground is flagged as
        // in scale animation from the start of the sequence until its end.
        ObjectAnimator continuousAcceleratedScaleAnimatorSet = buildScaleAnimatorSet(targetView, true);
        ObjectAnimator scaleAnimatorSet = buildScaleAnimatorSet(targetView, false);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(continuousAcceleratedScaleAnimatorSet).before(scaleAnimatorSet);
        if (targetView instanceof BlurBackground) {
            BlurBackground blurBackground = (BlurBackground) targetView;
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    blurBackground.setIsInScaleAnimation(false);
                    super.onAnimationEnd(animation);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    blurBackground.setIsInScaleAnimation(true);
                    super.onAnimationStart(animation);
                }
            });
        }
        return animatorSet;
    }

    private void setTargetViewAlphaAnim(View targetView, List<Animator> animatorList) {
        // A 250 ms driver counting from 1 to 0 that animates no property itself. On the first
        // frame where the default content is GONE, it starts a fade-in of the container lasting
        // the remaining fraction; e.g. GONE seen at value 0.4 gives a 100 ms fade.
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(250).setInterpolator(mSharpCurveInterpolator);
        animator.setFloatValues(1f, 0f);

        final View viewDefault = targetView.findViewById(R.id.ability_form_host_view_content_default);
        // Without the default content view no fade-in is scheduled, and the container stays at
        // alpha 0 until the translation end sets it to 1.
        if (viewDefault == null) {
            return;
        }
        // Keeps the fade from starting more than once, since the update listener fires on every
        // frame.
        AtomicBoolean started = new AtomicBoolean(false);
        animator.addUpdateListener((valueAnimator) -> {
            if (!started.get() && viewDefault.getVisibility() == View.GONE) {
                // 默认内容隐藏后，在剩余时长内淡入目标卡片
                started.set(true);
                ObjectAnimator alphaAnimator = new ObjectAnimator();
                alphaAnimator.setTarget(targetView);
                alphaAnimator.setInterpolator(mSharpCurveInterpolator);
                alphaAnimator.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
                float animatedValue = (float) valueAnimator.getAnimatedValue();
                alphaAnimator.setDuration((int)(250 * animatedValue));
                alphaAnimator.start();
            }
        });
        animatorList.add(animator);
    }

    @Override
    protected void amendExtraAnimation(List<Animator> defaultAnimatorList) {
        // Order matters: the floating view and mAbilityFormHostView must exist before their
        // location is read, and the target location is measured only after the container is set to
        // the final scale.
        View translationSourceView = getTranslationSourceView();
        if (translationSourceView == null || defaultAnimatorList == null) {
            Logger.warn("SetAsDefaultCardAnimController", "amendExtraAnimation Input Parameter is null");
            return;
        }
        if (mContainer == null) {
            Logger.warn("SetAsDefaultCardAnimController", "amendExtraAnimation Container is null");
            return;
        }
        int[] sourceLocation = getTranslationSourceLocation(translationSourceView);
        int[] targetLocation = getTranslationTargetLocation();
        if (sourceLocation.length < 2 || targetLocation.length < 2) {
            return;
        }
        AnimationUtils.logPosition("SetAsDefaultCardAnimController", "sourceLocation", sourceLocation);
        AnimationUtils.logPosition("SetAsDefaultCardAnimController", "targetLocation", targetLocation);
        // Offset both views travel; e.g. a source at (100, 900) and a target at (220, 400) give
        // (120, -500).
        int translationX = targetLocation[0] - sourceLocation[0];
        int translationY = targetLocation[1] - sourceLocation[1];
        // The translations, both scale sequences and finally the alpha driver are all appended to
        // the default animator list.
        defaultAnimatorList.add(buildSourceViewTransAnimation(translationSourceView, translationX, translationY));
        defaultAnimatorList.add(buildTargetViewTransAnimation(mContainer, translationX, translationY));
        // 执行缩放
        defaultAnimatorList.add(executeCardScaleAnimation(translationSourceView));
        defaultAnimatorList.add(executeCardScaleAnimation(mContainer));
        // 构建隐藏View的透明度,还原卡片View的透明度
        setTargetViewAlphaAnim(mContainer, defaultAnimatorList);
    }

    @Override
    protected int getSceneType() {
        return 2;
    }
}
