/*
 * Plays the show and hide animations for the phone badge on a dock icon. The helper is one shared
 * instance, and setAppAnimatorView must supply the root and icon views first; until then, and
 * again after releaseResources, both public animation calls return without doing anything. Each
 * run fills the shared mAnimators list, plays its entries together in a fresh AnimatorSet, and
 * empties the list when that set finishes. Timing within a run comes only from the start delays of
 * the individual animators.
 */
package com.huawei.android.launcher.productive.dock.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.productive.PcHomeLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Dock Bar图标 操作安卓手机 的动画帮助类
 *
 */
public class PcPhoneAnimationHelper {
    private static final String TAG = PcPhoneAnimationHelper.class.getSimpleName();

    /**
     * Holds the animators for the run being built or played. The list is emptied before a new run
     * is built and again when the playing set ends or is cancelled.
     */
    private List<Animator> mAnimators = new ArrayList<>(16);

    /**
     * Holds the most recently started set, so that a new show run can end it before reusing
     * mAnimators.
     */
    private AnimatorSet mAnimatorSet;

    /**
     * Is scaled from zero during show, but only when the icon is not in a folder.
     */
    private View mRootView;

    // 桌面图标
    private BubbleTextView mAppView;

    private PcPhoneAnimationHelper() {
    }

    /**
     * The holder class creates the instance on first access, so every caller shares the same views
     * and animator list.
     */
    public static synchronized PcPhoneAnimationHelper getInstance() {
        return PcPhoneAnimationHelper.SingletonHolder.PHONE_ANIMATION_HELPER;
    }

    /**
     * Must be called before doShowPhoneAnimation or doHidePhoneAnimation, because both return
     * early while either view is null.
     */
    public void setAppAnimatorView(View rootView, BubbleTextView appView) {
        mRootView = rootView;
        mAppView = appView;
    }

    /**
     * 显示操作手机动画
     *
     * @param pcHomeLauncher pcHomeLauncher
     * @param isInFolder isInFolder
     */
    public void doShowPhoneAnimation(PcHomeLauncher pcHomeLauncher, boolean isInFolder) {
        if (pcHomeLauncher == null) {
            return;
        }
        // A detached icon has no parent to animate and search for the badge views, so the call
        // does nothing.
        if (mRootView == null || mAppView == null || mAppView.getParent() == null) {
            return;
        }

        // 清除之前的图标的动画
        mAppView.clearAnimation();
        // Listeners are removed before end() so the old set's end callback cannot clear mAnimators
        // after the new animators have been added to it.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.end();
        }

        if (mAnimators != null) {
            mAnimators.clear();
        }

        // 设置动画集合
        setPhoneShowAnimators(pcHomeLauncher, isInFolder);

        // 开始动画
        startPhoneShowAnimation();
    }

    /**
     * 设置显示手机动画的动画集合
     *
     * @param pcHomeLauncher pcHomeLauncher
     * @param isInFolder isInFolder
     */
    private void setPhoneShowAnimators(PcHomeLauncher pcHomeLauncher, boolean isInFolder) {
        if (pcHomeLauncher == null) {
            return;
        }
        if (mRootView == null || mAppView == null || mAnimators == null) {
            return;
        }

        // 通用动画
        PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f);
        PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f);

        // The badge views are looked up under the icon's parent rather than under the icon itself.
        View parentView = (View) ((TextView) mAppView).getParent();
        ObjectAnimator iconAnimator = ObjectAnimator.ofPropertyValuesHolder(parentView,
                alphaValuesHolder, scaleXValuesHolder, scaleYValuesHolder);
        Interpolator loadInterpolator = LauncherAnimUtils.loadInterpolator(pcHomeLauncher, com.huawei.android.launcher.R.interpolator.friction25);
        iconAnimator.setDuration(500);
        iconAnimator.setInterpolator(loadInterpolator);

        ObjectAnimator rootViewAnimator = ObjectAnimator.ofPropertyValuesHolder(mRootView,
                scaleXValuesHolder, scaleYValuesHolder);
        rootViewAnimator.setDuration(500);
        rootViewAnimator.setInterpolator(new LinearOutSlowInInterpolator());

        // Inside a folder, only the badge animates; the icon and root view are left at their
        // current scale and alpha.
        if (!isInFolder) {
            mAnimators.add(iconAnimator);
            mAnimators.add(rootViewAnimator);
        }

        // 安卓手机的动画
        View phoneLl = parentView.findViewById(R.id.ll_dock_phone);
        View phoneImg = parentView.findViewById(R.id.img_dock_icon);
        if (phoneLl != null && phoneImg != null) {
            // With four evenly spaced keyframes, the value stays 0 for the first two thirds of the
            // interpolated progress and then reaches 1, so the badge appears only after the icon
            // has mostly grown in.
            float[] zeroZeroZeroOne = new float[]{0.0f, 0.0f, 0.0f, 1.0f};
            PropertyValuesHolder alphaValuesHolder1 = PropertyValuesHolder.ofFloat("alpha", zeroZeroZeroOne);
            PropertyValuesHolder scaleXValuesHolder1 = PropertyValuesHolder.ofFloat("scaleX", zeroZeroZeroOne);
            PropertyValuesHolder scaleYValuesHolder1 = PropertyValuesHolder.ofFloat("scaleY", zeroZeroZeroOne);
            ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(phoneLl,
                    alphaValuesHolder1, scaleXValuesHolder1, scaleYValuesHolder1);
            objectAnimator1.setDuration(500);
            objectAnimator1.setInterpolator(loadInterpolator);
            mAnimators.add(objectAnimator1);

            // The image ends at 0.8, not 1, because the pulse in doPhoneScale starts from 0.8 and
            // would otherwise jump.
            float[] zeroZeroZeroEightZero = new float[]{0.0f, 0.0f, 0.0f, 0.8f};
            PropertyValuesHolder scaleXValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", zeroZeroZeroEightZero);
            PropertyValuesHolder scaleYValuesHolder2 = PropertyValuesHolder.ofFloat("scaleY", zeroZeroZeroEightZero);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(phoneImg,
                    alphaValuesHolder1, scaleXValuesHolder2, scaleYValuesHolder2);
            objectAnimator2.setDuration(500);
            objectAnimator2.setInterpolator(loadInterpolator);
            mAnimators.add(objectAnimator2);

            doPhoneScale(phoneImg, pcHomeLauncher);
        }
    }

    /**
     * 开始显示手机动画
     */
    private void startPhoneShowAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mAnimators != null) {
                    mAnimators.clear();
                }
            }
        });

        mAnimatorSet = animatorSet;
        // All entries start together; the sequence of the pulse steps comes from their start
        // delays.
        animatorSet.playTogether(mAnimators);
        animatorSet.start();
    }

    /**
     * 手机抖动的动画
     *
     * @param phoneImg 显示在DockBar的手机图片
     * @param pcHomeLauncher Launcher
     */
    private void doPhoneScale(View phoneImg, PcHomeLauncher pcHomeLauncher) {
        // Builds three pulses, each a grow from 0.8 to 1.2 over 250 ms and then a shrink back to
        // 0.8 over 350 ms, followed by a 300 ms settle to 1.0. Starting at 500 ms, the grows begin
        // at 500, 1100 and 1700 ms and the shrinks at 750, 1350 and 1950 ms. The settle starts at
        // 2300 ms and finishes at 2600 ms.
        Interpolator loadInterpolator = LauncherAnimUtils.loadInterpolator(pcHomeLauncher, com.huawei.android.launcher.R.interpolator.friction25);

        // Starts when the 500 ms appear animation in setPhoneShowAnimators ends.
        long offset = 500;
        for (int i = 0; i < 3; i++) {

            // 放大时间250ms
            PropertyValuesHolder scaleXValuesHolder1 = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.2f);
            PropertyValuesHolder scaleYValuesHolder1 = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.2f);

            ObjectAnimator objectAnimator1 = ObjectAnimator.ofPropertyValuesHolder(phoneImg, scaleXValuesHolder1, scaleYValuesHolder1);
            objectAnimator1.setDuration(250);
            objectAnimator1.setStartDelay(offset);
            objectAnimator1.setInterpolator(loadInterpolator);
            mAnimators.add(objectAnimator1);

            offset += 250;

            // 缩小时间350ms
            PropertyValuesHolder scaleXValuesHolder2 = PropertyValuesHolder.ofFloat("scaleX", 1.2f, 0.8f);
            PropertyValuesHolder scaleYValuesHolder2 = PropertyValuesHolder.ofFloat("scaleY", 1.2f, 0.8f);

            ObjectAnimator objectAnimator2 = ObjectAnimator.ofPropertyValuesHolder(phoneImg, scaleXValuesHolder2, scaleYValuesHolder2);
            objectAnimator2.setDuration(350);
            objectAnimator2.setStartDelay(offset);
            objectAnimator2.setInterpolator(loadInterpolator);
            mAnimators.add(objectAnimator2);

            offset += 350;
        }

        // 最后从0.8f恢复到1.0f
        PropertyValuesHolder scaleXValuesHolder3 = PropertyValuesHolder.ofFloat("scaleX", 0.8f, 1.0f);
        PropertyValuesHolder scaleYValuesHolder3 = PropertyValuesHolder.ofFloat("scaleY", 0.8f, 1.0f);

        ObjectAnimator objectAnimator3 = ObjectAnimator.ofPropertyValuesHolder(phoneImg, scaleXValuesHolder3, scaleYValuesHolder3);
        objectAnimator3.setDuration(300);
        objectAnimator3.setStartDelay(offset);
        objectAnimator3.setInterpolator(loadInterpolator);
        mAnimators.add(objectAnimator3);
    }

    /**
     * 隐藏手机的动画
     *
     * @param pcHomeLauncher Launcher
     */
    public void doHidePhoneAnimation(PcHomeLauncher pcHomeLauncher) {
        if (pcHomeLauncher == null) {
            return;
        }

        if (mRootView == null || mAppView == null || mAppView.getParent() == null) {
            return;
        }

        // 清除图标动画
        mAppView.clearAnimation();

        // The list is created when the field is declared and is never set to null in this class,
        // so no null check is needed here.
        mAnimators.clear();

        // The icon's parent dips to 0.8 and returns to 1.0 over 400 ms, while the badge image dips
        // further, to 0.5, during the same 400 ms.
        PropertyValuesHolder scale1RViewHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f, 1.0f);
        PropertyValuesHolder scale1YViewHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f, 1.0f);
        Interpolator loadInterpolator = LauncherAnimUtils.loadInterpolator(pcHomeLauncher, com.huawei.android.launcher.R.interpolator.sharp_curve);
        View parentView = (View) ((TextView) mAppView).getParent();

        // 图标缩放动画
        Animator rootLayoutAnim = ObjectAnimator.ofPropertyValuesHolder(parentView, scale1RViewHolder, scale1YViewHolder);
        rootLayoutAnim.setDuration(400);
        rootLayoutAnim.setInterpolator(loadInterpolator);
        mAnimators.add(rootLayoutAnim);

        // 安卓手机的缩放动画
        View phoneImg = parentView.findViewById(R.id.img_dock_icon);
        if (phoneImg != null) {
            PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.5f, 1.0f);
            PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.5f, 1.0f);

            Animator animator = ObjectAnimator.ofPropertyValuesHolder(phoneImg, scaleXValuesHolder, scaleYValuesHolder);
            animator.setDuration(400);
            animator.setInterpolator(loadInterpolator);
            mAnimators.add(animator);

            // 旋转动画
            Animator rotationAnimator = LauncherAnimUtils.ofFloat(phoneImg, "rotation",
                    new float[]{0.0f, 90.0f, 180.0f});
            rotationAnimator.setInterpolator(loadInterpolator);
            rotationAnimator.setDuration(400);
            rotationAnimator.addListener(new AnimStatusListenerAdapter(TAG + "_rotateAnim"));
            mAnimators.add(rotationAnimator);
        }

        View phoneLl = parentView.findViewById(R.id.ll_dock_phone);
        if (phoneLl != null) {
            PropertyValuesHolder alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f);
            PropertyValuesHolder scaleXValuesHolder = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.0f);
            PropertyValuesHolder scaleYValuesHolder = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.0f);

            Animator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(phoneLl, alphaValuesHolder, scaleXValuesHolder, scaleYValuesHolder);
            objectAnimator.setDuration(250);
            // The badge container fades and shrinks only after the 400 ms dip and turn finish, so
            // the whole hide run lasts 650 ms.
            objectAnimator.setStartDelay(400);
            mAnimators.add(objectAnimator);
        }

        startPhoneHideAniamtion(pcHomeLauncher, phoneLl);
    }

    /**
     * 开始隐藏手机的动画
     *
     * @param pcHomeLauncher PcHomeLauncher
     * @param phoneLl LinearLayout
     */
    private void startPhoneHideAniamtion(PcHomeLauncher pcHomeLauncher, View phoneLl) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 不做处理
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the badge to GONE after it has faded removes it from layout; alpha 0
                // alone would still reserve its space.
                if (phoneLl != null) {
                    phoneLl.setVisibility(View.GONE);
                }

                // Restores the icon's scale animation and badge drawing once the phone badge is
                // gone.
                if (mAppView != null && pcHomeLauncher != null) {
                    mAppView.setNeedScaleAnim(true);
                    mAppView.setNeedHideBadge(false);
                    mAppView.invalidate();
                }

                mAnimators.clear();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mAnimators.clear();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // 不做处理
            }
        });

        mAnimatorSet = animatorSet;
        animatorSet.playTogether(mAnimators);
        animatorSet.start();
    }

    /**
     * Dropping the view references stops the shared instance from keeping the views alive.
     * Afterwards, both animation calls return early until setAppAnimatorView is called again.
     */
    public void releaseResources() {
        if (mAnimators != null) {
            mAnimators.clear();
        }
        mAppView = null;
        mRootView = null;
    }

    private static class SingletonHolder {
        private static final PcPhoneAnimationHelper PHONE_ANIMATION_HELPER = new PcPhoneAnimationHelper();
    }
}
