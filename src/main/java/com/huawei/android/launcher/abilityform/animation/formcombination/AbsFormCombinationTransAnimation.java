/*
 * Plays a two-phase scene transition that moves a view from outside the home screen onto a spot in
 * the layout. start() runs the subclass preparation, plays mBackgroundSet and calls the subclass
 * end() hook when that set finishes. Once the target view is laid out,
 * notifyTargetViewLayoutFinish asks the subclass for the view to move and runs
 * startTranslationAnimation. That method reparents the view under mParentView, measures both
 * screen positions and offsets the target onto the source, then plays translation, scale and alpha
 * animators for both views together. Subclasses supply durations, end scale, target position and
 * the moving view, and the navigation observer registered at construction is unregistered when the
 * translation set ends or is cancelled.
 */
package com.huawei.android.launcher.abilityform.animation.formcombination;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.util.Pair;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.AnimationUtils;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.ISceneTransitionAnimation;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.decouple.navigation.DefaultNavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 桌面外转换动画的抽象类
 * 实现从桌面外布局到桌面上的某个位置的移动动画
 */
abstract class AbsFormCombinationTransAnimation implements ISceneTransitionAnimation {
    /**
     * Prefix for every log line written by this class.
     */
    private static final String TAG = "AbsFormCombinationEnterAnimation ";
    /**
     * Created empty in the constructor and played by start() after preStart(), so whatever
     * animators a subclass adds in preStart() form the first phase; its end triggers end().
     */
    protected AnimatorSet mBackgroundSet;
    /**
     * 移动的动画组合
     */
    protected AnimatorSet mTranslationSet;
    /**
     * 承载动画的父布局
     */
    protected ViewGroup mParentView;
    /**
     * 动画的源view
     */
    protected View mSourceView;

    /**
     * 是否为从右到左语言顺序
     */
    protected boolean mIsRtl;

    /**
     * Taken from Launcher.getLauncher() at construction and used by init() to load the
     * interpolator resource.
     */
    protected Launcher mLauncher;
    /**
     * Loaded once in init() and shared by the source fade-out and the target fade-in, so both
     * alpha animators follow the same curve.
     */
    protected Interpolator mSharpCurveInterpolator;
    /**
     * 导航事件监听
     */
    private NavigationEventObserver mNavigationEventObserver;

    /**
     * 构造函数
     *
     * @param parentView 承载动画的父布局
     * @param sourceView 动画的源view
     */
    public AbsFormCombinationTransAnimation(ViewGroup parentView, View sourceView) {
        mParentView = parentView;
        mSourceView = sourceView;
        mBackgroundSet = new AnimatorSet();
        mLauncher = Launcher.getLauncher();
        // Runs last because it reads mLauncher to load the interpolator and mParentView to detect
        // RTL, so both must already be assigned.
        init();
    }

    @Override
    public void start() {
        // Runs before the listener is attached and the set is started, so a subclass can fill
        // mBackgroundSet here.
        preStart();
        mBackgroundSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, " background animation end");
                // Finishing the background phase hands control to the subclass end() hook.
                super.onAnimationEnd(animation);
                //结束动画
                AbsFormCombinationTransAnimation.this.end();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.info(TAG, "background animation start");
                super.onAnimationStart(animation);
            }
        });
        mBackgroundSet.start();
    }

    private void init() {
        //注册监听
        registerNavigationEventObserver();
        // 插值器资源id
        mSharpCurveInterpolator = LauncherAnimUtils.loadInterpolator(mLauncher, com.huawei.android.launcher.R.interpolator.sharp_curve);
        // With no parent view mIsRtl stays false, so every later position calculation takes the
        // left-to-right branch.
        if (mParentView != null) {
            mIsRtl = RtlUtil.isRtl(mParentView.getResources());
        }
    }

    /**
     * 注册导航栏的监听
     */
    protected void registerNavigationEventObserver() {
        // The instance is kept in the field so the unregister call removes the same object that
        // was registered.
        mNavigationEventObserver = new DefaultNavigationEventObserver();
        NavigationEventObserverManager.getInstance().regist(mNavigationEventObserver);
    }

    /**
     * 解除导航栏的监听
     */
    protected void unRegisterNavigationEventObserver() {
        NavigationEventObserverManager.getInstance().unRegist(mNavigationEventObserver);
    }

    /**
     * 结束动画
     */
    protected abstract void end();

    /**
     * 动画开始前的准备操作，由子类实现
     */
    protected abstract void preStart();

    /**
     * 执行移动动画
     *
     * @param sourceView 移动动画里需要移动的view
     * @param targetView 移动动画里的目标view或位置
     */
    public void startTranslationAnimation(View sourceView, View targetView) {
        // Either view missing aborts the whole transition before anything is reparented or
        // animated.
        if (sourceView == null) {
            Logger.info(TAG, " startTranslationAnimation fail, sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.info(TAG, " startTranslationAnimation fail, targetView is null");
            return;
        }
        //把source view移到父布局下再进行动画
        moveSourceViewIntoTargetViewParent(sourceView, targetView);

        // The source's screen position is read after it has been moved under mParentView.
        int[] sourceViewPosition = new int[2];
        sourceView.getLocationOnScreen(sourceViewPosition);

        AnimationUtils.logPosition(TAG, "executeCardTranslationAnimation sourceView",
                sourceViewPosition);

        // Copying the source's scale and then setting pivots happens before getTargetViewPosition,
        // so the target is measured at the source's scale.
        initTargetView(targetView, sourceView);

        initSourceView(targetView, sourceView);

        int[] targetViewPosition = getTargetViewPosition(targetView);

        AnimationUtils.logPosition(TAG, "executeCardTranslationAnimation targetView",
                targetViewPosition);

        // Worked example: source on screen at (100, 400) and target at (60, 900) give deltaWidth
        // -40 and deltaHeight 500.
        int deltaWidth = targetViewPosition[0] - sourceViewPosition[0];
        int deltaHeight = targetViewPosition[1] - sourceViewPosition[1];

        // Shifts the target back by the deltas so it starts over the source;
        // setTargetViewTransAnim later animates its translation back to 0.
        modifyTargetViewPosition(targetView, sourceView, deltaWidth, deltaHeight);

        // Capacity is only a hint; with both views present the six setters below, as written here,
        // add ten animators.
        ArrayList<Animator> animatorList = new ArrayList<>(8);

        setSourceViewTransAnim(sourceView, deltaWidth, deltaHeight, animatorList);

        setSourceViewAlphaAnim(sourceView, animatorList);

        setTargetViewScaleAnim(sourceView, targetView, animatorList);

        setSourceViewScaleAnim(sourceView, targetView, animatorList);

        setTargetViewAlphaAnim(targetView, animatorList);

        setTargetViewTransAnim(targetView, animatorList);

        // Every collected animator is played together in one set, so all phases share one start
        // time.
        startTranslation(sourceView, targetView, animatorList);
    }

    /**
     * 获取负责属性动画的view
     *
     * @param compareView 动画的源view
     * @return view可选值
     */
    protected abstract Optional<View> getTranslationView(View compareView);

    /**
     * 把source view移动到父布局mParentView下面
     *
     * @param sourceView 移动动画里需要移动的view
     * @param targetView 移动动画里的目标view或位置
     */
    private void moveSourceViewIntoTargetViewParent(View sourceView, View targetView) {
        if (sourceView == null) {
            Logger.warn(TAG, "moveSourceViewIntoTargetViewParent sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.warn(TAG, "moveSourceViewIntoTargetViewParent targetView is null");
            return;
        }
        //如果target view还没有addview，则不进行界面操作
        if (targetView.getParent() == null || !(targetView.getParent() instanceof ViewGroup)) {
            // A target with no ViewGroup parent is not attached yet, so the source is left where
            // it is.
            return;
        }
        //获取父布局在屏幕中的位置
        int[] containerPosition = new int[2];
        // Subtracting the parent's screen origin turns the source's x/y into mParentView
        // coordinates, e.g. x 300 with the parent at screen x 40 becomes 260.
        mParentView.getLocationOnScreen(containerPosition);
        //source view的x,y减去父布局在屏幕中的x,y
        sourceView.setX(sourceView.getX() - containerPosition[0]);
        sourceView.setY(sourceView.getY() - containerPosition[1]);

        //从原父布局中移除source view，再添加到mParentView中
        if (sourceView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sourceView.getParent()).removeView(sourceView);
        }
        // The view is detached from its old parent first, because Android refuses to add a view
        // that already has a parent.
        mParentView.addView(sourceView);
        // Requests a redraw of the parent from any thread once the source has been added.
        mParentView.postInvalidate();
    }

    /**
     * Matches the target's scale to the source's so both start at the same size; the scale
     * animators then run both from there to getEndScale().
     */
    protected void initTargetView(View targetView, View sourceView) {
        if (targetView == null) {
            Logger.warn(TAG, "initTargetView targetView is null");
            return;
        }
        if (sourceView == null) {
            Logger.warn(TAG, "initTargetView sourceView is null");
            return;
        }
        targetView.setScaleX(sourceView.getScaleX());
        targetView.setScaleY(sourceView.getScaleY());
    }

    protected void initSourceView(View targetView, View sourceView) {
        if (sourceView != null) {
            // A pivotY of 0 makes the source scale from its top edge rather than its centre.
            sourceView.setPivotY(0);
        }
        if (targetView != null && sourceView != null) {
            // The target takes the source's horizontal pivot so both views shrink or grow around
            // the same x.
            targetView.setPivotX(sourceView.getPivotX());
        }
    }

    /**
     * 获取target view的坐标
     *
     * @param targetView target
     * @return 返回target view的坐标
     */
    protected abstract int[] getTargetViewPosition(View targetView);

    /**
     * 改变target view坐标
     *
     * @param targetView 目标view
     * @param sourceView 移动的view
     * @param deltaX     x的变化量
     * @param deltaY     y的变化量
     */
    private void modifyTargetViewPosition(View targetView, View sourceView, int deltaX, int deltaY) {
        if (sourceView == null) {
            Logger.warn(TAG, "setTargetViewTranslation sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.warn(TAG, "setTargetViewTranslation targetView is null");
            return;
        }
        // In RTL the offset adds the delta plus twice the source x; in LTR it subtracts the delta.
        // For example, translationX 0 and deltaX -40 give 40, and deltaY 500 gives translationY
        // -500, which places the target over the source.
        if (mIsRtl) {
            targetView.setTranslationX(targetView.getTranslationX() + deltaX + 2 * sourceView.getX());
        } else {
            targetView.setTranslationX(targetView.getTranslationX() - deltaX);
        }
        targetView.setTranslationY(targetView.getTranslationY() - deltaY);
    }

    /**
     * 设置source view的平移动画
     *
     * @param sourceView           source view
     * @param deltaWidth           x的增加量
     * @param deltaHeight          y的增加量
     * @param translationAnimators 动画集保存到此集合中
     */
    protected void setSourceViewTransAnim(View sourceView, int deltaWidth, int deltaHeight, List<Animator> translationAnimators) {
        if (sourceView == null) {
            Logger.warn(TAG, "setSourceViewTransAnim sourceView is null");
            return;
        }
        if (translationAnimators == null) {
            Logger.warn(TAG, "setSourceViewTransAnim translationAnimatorList is null");
            return;
        }
        // End values are the source's current x/y plus the deltas, used as translation targets.
        // For example, x 260 and deltaWidth -40 give translationX 220, which becomes -220 in RTL.
        int mCurXIndex = (int) sourceView.getX();
        int mCurYIndex = (int) sourceView.getY();
        //在RTL模式下，x的目标值取负值
        int x = mCurXIndex + deltaWidth;
        if (mIsRtl) {
            x = -x;
        }
        int y = mCurYIndex + deltaHeight;
        addTranslationAnim(sourceView, translationAnimators, "translationX", x);
        addTranslationAnim(sourceView, translationAnimators, "translationY", y);
    }

    private void addTranslationAnim(View sourceView, List<Animator> translationAnimators, String name, float value) {
        // With a single value the animator starts from the property's current value; the property
        // is looked up by name on the view.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(sourceView, name, value);
        translationAnim.setDuration(getTranslationDuration());
        translationAnim.setInterpolator(Curves.STANDARD);
        translationAnimators.add(translationAnim);
    }

    /**
     * 设置sourceView的缩放动画
     *
     * @param sourceView          source view
     * @param targetView          target view
     * @param scaleAnimatorsArray 动画集保存到此集合中
     */
    protected void setSourceViewScaleAnim(View sourceView, View targetView, List<Animator> scaleAnimatorsArray) {
        if (sourceView == null) {
            Logger.warn(TAG, "setSourceViewScaleAnim sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.warn(TAG, "setSourceViewScaleAnim targetView is null");
            return;
        }
        // Both axes run from the source's current scale to the same subclass end scale, so the
        // aspect ratio ends uniform.
        float preTarget = getEndScale();
        buildScaleAnimForView(sourceView, scaleAnimatorsArray, sourceView.getScaleX(), preTarget, View.SCALE_X);
        buildScaleAnimForView(sourceView, scaleAnimatorsArray, sourceView.getScaleY(), preTarget, View.SCALE_Y);
    }

    /**
     * 取得目标缩放大小
     *
     * @return 目标缩放值
     */
    protected abstract float getEndScale();

    /**
     * 设置target view的平移动画
     *
     * @param targetView        需要执行动画的view
     * @param scaleAnimatorList 动画集保存到此集合中
     */
    protected void setTargetViewTransAnim(View targetView, List<Animator> scaleAnimatorList) {
        if (scaleAnimatorList == null) {
            return;
        }

        // Animates the offset set by modifyTargetViewPosition back to 0, so the target slides from
        // over the source into its own place.
        ObjectAnimator xAnimation = ObjectAnimator.ofFloat(targetView, "translationX", 0f);
        xAnimation.setDuration(getTranslationDuration());
        xAnimation.setInterpolator(Curves.STANDARD);
        scaleAnimatorList.add(xAnimation);
        xAnimation.addUpdateListener(animation -> {
            // Only the X animator refreshes the blur each frame, so a BlurBackground target
            // redraws its blurred backdrop while it moves.
            if (targetView instanceof BlurBackground) {
                ((BlurBackground) targetView).refreshBlurBackground();
            }
        });

        ObjectAnimator yAnimation = ObjectAnimator.ofFloat(targetView, "translationY", 0f);
        yAnimation.setDuration(getTranslationDuration());
        yAnimation.setInterpolator(Curves.STANDARD);
        scaleAnimatorList.add(yAnimation);
    }

    private void buildScaleAnimForView(final View view, List<Animator> scaleAnimatorsArray,
                                       float source, float target, Property<View, Float> property) {
        // A null view or list adds nothing and reports nothing.
        if (view != null && scaleAnimatorsArray != null) {
            // The listener marks a BlurBackground view as scaling for the animator's lifetime;
            // Android also calls onAnimationEnd after a cancel, so the flag is cleared either way.
            ObjectAnimator objectAnimator = new ObjectAnimator();
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    if (view instanceof BlurBackground) {
                        ((BlurBackground) view).setIsInScaleAnimation(true);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (view instanceof BlurBackground) {
                        ((BlurBackground) view).setIsInScaleAnimation(false);
                    }
                }
            });
            objectAnimator.setTarget(view);
            objectAnimator.setInterpolator(Curves.STANDARD);
            // Unlike the translation animators, both the start and end values are given explicitly
            // here.
            objectAnimator.setValues(PropertyValuesHolder.ofFloat(property, source, target));
            objectAnimator.setDuration(getScaleDuration());
            scaleAnimatorsArray.add(objectAnimator);
        }
    }

    /**
     * 取得缩放动画持续时间
     *
     * @return 持续时间
     */
    protected abstract int getScaleDuration();

    /**
     * 取得平移动画持续时间
     *
     * @return 持续时间
     */
    protected abstract int getTranslationDuration();

    /**
     * 动画属性build函数
     *
     * @param view              执行动画的view
     * @param animatorListArray 动画集合
     * @param sourceAlpha       前值、后值
     * @param interpolator      interpolator
     * @param startDelay        开始延迟时间
     */
    protected void buildAlphaAnimationForView(final View view, List<Animator> animatorListArray,
                                              Pair<Float, Float> sourceAlpha, TimeInterpolator interpolator,
                                              int startDelay) {
        // When the view and list are present, sourceAlpha must be non-null, since its fields are
        // read without a check.
        if (view != null && animatorListArray != null) {
            ObjectAnimator objectAnimator = new ObjectAnimator();
            objectAnimator.setTarget(view);
            objectAnimator.setInterpolator(interpolator);
            objectAnimator.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, sourceAlpha.first, sourceAlpha.second));
            objectAnimator.setDuration(getAlphaDuration());
            objectAnimator.setStartDelay(startDelay);
            animatorListArray.add(objectAnimator);
        }
    }

    protected abstract int getAlphaDuration();

    /**
     * 设置targetView的缩放动画
     *
     * @param sourceView          source view
     * @param targetView          target view
     * @param scaleAnimatorsArray 保存动画集合
     */
    protected void setTargetViewScaleAnim(View sourceView, View targetView, List<Animator> scaleAnimatorsArray) {
        if (sourceView == null) {
            Logger.warn(TAG, "setSourceViewScaleAnim sourceView is null");
            return;
        }
        if (targetView == null) {
            Logger.warn(TAG, "setSourceViewScaleAnim targetView is null");
            return;
        }
        float preTarget = getEndScale();
        buildScaleAnimForView(targetView, scaleAnimatorsArray, targetView.getScaleX(), preTarget, View.SCALE_X);
        buildScaleAnimForView(targetView, scaleAnimatorsArray, targetView.getScaleY(), preTarget, View.SCALE_Y);

    }

    /**
     * 设置target view的透明度动画
     *
     * @param targetView    target
     * @param alphaAnimators 保存动画集合
     */
    protected void setTargetViewAlphaAnim(View targetView, List<Animator> alphaAnimators) {
        if (targetView == null) {
            return;
        }
        // The target fades in from 0 to 1 with no delay while the source fades from 1 to 0, giving
        // a cross-fade over getAlphaDuration().
        buildAlphaAnimationForView(targetView, alphaAnimators, new Pair<>(0f, 1f), mSharpCurveInterpolator, 0);
    }

    /**
     * 设置source view的透明度动画
     *
     * @param sourceView     source view
     * @param alphaAnimators 保存动画集合
     */
    protected void setSourceViewAlphaAnim(View sourceView, List<Animator> alphaAnimators) {
        if (sourceView == null) {
            return;
        }
        buildAlphaAnimationForView(sourceView, alphaAnimators, new Pair<>(1f, 0f), mSharpCurveInterpolator, 0);
    }

    /**
     * 开始执行所有动画
     *
     * @param sourceView          source view
     * @param targetView          target view
     * @param translationAnimList 动画集合
     */
    protected void startTranslation(final View sourceView, final View targetView, List<Animator> translationAnimList) {
        // A new set is built for each call and replaces the previous reference.
        mTranslationSet = new AnimatorSet();
        mTranslationSet.playTogether(translationAnimList);
        mTranslationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The target ignores input while it is moving.
                targetView.setEnabled(false);
                Logger.info(TAG, "translation animation start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The source is hidden and then removed from the target's parent, which holds it
                // when that parent is mParentView.
                sourceView.setVisibility(View.GONE);
                if (targetView.getParent() != null) {
                    ViewParent viewParent = targetView.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(sourceView);
                    }
                }
                targetView.setEnabled(true);
                //解除导航监听
                unRegisterNavigationEventObserver();
                Logger.info(TAG, "translation animation end");
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Android follows a cancel with onAnimationEnd, so the view cleanup above also
                // runs when the set is cancelled.
                super.onAnimationCancel(animation);
                //解除导航监听
                unRegisterNavigationEventObserver();
                Logger.info(TAG, "translation animation cancel");
            }
        });
        mTranslationSet.start();
    }

    /**
     * 取消动画
     */
    @Override
    public void cancel() {
    }

    /**
     * Entry point for the second phase: the subclass picks the moving view from mSourceView, and
     * an empty Optional means no translation runs.
     */
    public void notifyTargetViewLayoutFinish(View targetView) {
        Logger.info(TAG, " notifyTargetViewLayoutFinish");
        Optional<View> viewOptional = getTranslationView(mSourceView);
        if (!viewOptional.isPresent()) {
            Logger.info(TAG, " optional view is null");
            return;
        }
        startTranslationAnimation(viewOptional.get(),targetView);
    }

    /**
     * Returns null if the view or either pair is null. In durationAndDelay, first is the duration
     * and second is the start delay. The animator is not added to any list, so the caller must
     * play it.
     */
    protected ObjectAnimator buildDelayAlphaAnimationForView(final View view, TimeInterpolator interpolator,
                                                             Pair<Float, Float> sourceAlpha, Pair<Integer, Integer> durationAndDelay) {
        if (view != null && sourceAlpha != null && durationAndDelay != null) {
            ObjectAnimator objectAnimator = new ObjectAnimator();
            objectAnimator.setTarget(view);
            objectAnimator.setInterpolator(interpolator);
            objectAnimator.setValues(PropertyValuesHolder.ofFloat(View.ALPHA, sourceAlpha.first, sourceAlpha.second));
            objectAnimator.setStartDelay(durationAndDelay.second);
            objectAnimator.setDuration(durationAndDelay.first);
            return objectAnimator;
        }
        return null;
    }

    /**
     * 动画属性build函数
     *
     * @param view        执行动画的view
     * @param interpolator      interpolator
     * @param sourceTargetTranslationY       前值、后值
     * @param duration 持续时间
     */
    protected ObjectAnimator buildTranslationAnimationForTarget(final View view, TimeInterpolator interpolator,
                                                             Pair<Integer, Integer> sourceTargetTranslationY, long duration) {
        // Returns null when the view or the pair is null. The integer pair gives the start and end
        // translationY, and the caller must play the returned animator.
        if (view != null && sourceTargetTranslationY != null) {
            ObjectAnimator objectAnimator = new ObjectAnimator();
            objectAnimator.setTarget(view);
            objectAnimator.setInterpolator(interpolator);
            objectAnimator.setValues(PropertyValuesHolder
                    .ofFloat(View.TRANSLATION_Y, sourceTargetTranslationY.first, sourceTargetTranslationY.second));
            objectAnimator.setDuration(duration);
            return objectAnimator;
        }
        return null;
    }
}
