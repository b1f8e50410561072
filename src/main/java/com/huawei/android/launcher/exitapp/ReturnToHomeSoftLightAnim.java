/*
 * Builds the "soft light" return-to-home animation for an icon view. The view shrinks to 0.6 of
 * its scale and moves by 0.2 of the display rectangle's size, using a spring interpolator whose
 * distance and start speed come from the gesture. The spring's estimated duration becomes the
 * length of all four movement animators, while the icon fades out in 50 ms. When the floating
 * window is GONE, it adds a launcher entry animation: the drag layer scales from 1.5 to 1 over 300
 * ms and fades in over 100 ms, both after a delay set by the swipe's horizontal velocity.
 */
package com.huawei.android.launcher.exitapp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.Property;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.oscarwindow.OscarWindowMgr;
import com.huawei.android.launcher.oscarwindow.OscarWindowState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * 返回桌面的柔光动画
 */
public class ReturnToHomeSoftLightAnim extends ReturnToHomeAnim {
    // Y方向初始速度
    private final float mTransSpeedY;

    /**
     * 缩放、平移动画执行时长，为弹性动画执行时长
     */
    private long mAnimDuring;

    /**
     * 缩放、平移动画的弹性插值器
     */
    private SpringInterpolator mSpringInterpolator;

    /**
     * Launcher层缩放动画和透明度动画的延时时长
     */
    private long mDelayTime;

    /**
     * Only the speed of velocityY is kept. The delay is 80 ms, or 150 ms when velocityX is exactly
     * zero, as in a purely vertical swipe.
     */
    public ReturnToHomeSoftLightAnim(float velocityY, float velocityX) {
        Context context = LauncherApplication.getActiveInstance();
        // Falls back to the provider context when no application instance is active, so the screen
        // size can still be read.
        context = (context == null) ? LauncherProvider.getProviderContext() : context;
        mScreenSize = LayoutUtil.getCacheScreenSize(context);
        mTransSpeedY = Math.abs(velocityY);
        mDelayTime = 80L;

        if (Float.compare(velocityX, 0) == 0) {
            mDelayTime = 150L;
        }
    }

    /**
     * 创建返回桌面的柔光动画
     *
     * @param view view
     * @param displayRect displayRect
     * @return AnimatorSet
     */
    public AnimatorSet createSoftLightAnimationToHome(View view, RectF displayRect) {
        // 每个图标的动画都叠加到此Set中
        AnimatorSet animatorSet = new AnimatorSet();
        // Null input gives an empty set, so callers can still start it without effect.
        if ((view == null) || (displayRect == null)) {
            Logger.warn("ReturnToHomeSoftLightAnim", "createSoftLightAnimationToHome para is null");
            return animatorSet;
        }

        // 视图view的初始X及Y坐标
        float translationX = view.getTranslationX();
        float translationY = view.getTranslationY();

        // 计算最终动画执行的坐标,图标尺寸变小到原图标尺寸0.6,移动距离为图标尺寸的0.2
        float endTransX = translationX;
        float endTransY = translationY;
        // In landscape the rectangle's height drives the X shift and its width the Y shift, and X
        // moves left. In portrait, a 200 by 300 rectangle moves the view about 40 right and 60
        // down.
        if (DisplayRotationListener.isLandscape()) {
            endTransX = translationX - (displayRect.height() * 0.19999999f);
            endTransY = translationY + (displayRect.width() * 0.19999999f);
        } else {
            endTransY = translationY + (displayRect.height() * 0.19999999f);
            endTransX = translationX + (displayRect.width() * 0.19999999f);
        }

        // 设置弹性插值器数值
        setSpringInterpolator(Math.abs(endTransY - translationY));

        // 记录初始缩放值
        float startScaleX = view.getScaleX();
        float startScaleY = view.getScaleY();

        // 创建缩放动画，最终变换为0.6
        ObjectAnimator animScaleX = getObjectAnim(view, View.SCALE_X, startScaleX, startScaleX * 0.6f);
        // getObjectAnim reads mAnimDuring and mSpringInterpolator, so these animators use the
        // spring set just above for this call's Y distance.
        ObjectAnimator animScaleY = getObjectAnim(view, View.SCALE_Y, startScaleY, startScaleY * 0.6f);

        // 创建平移动画
        ObjectAnimator animXTrans = getObjectAnim(view, View.TRANSLATION_X, translationX, endTransX);
        // With start scale 1.0 the view ends at 0.6. All four animators share one spring and
        // duration, so scale and movement finish together.
        ObjectAnimator animYTrans = getObjectAnim(view, View.TRANSLATION_Y, translationY, endTransY);

        // 此处将所有视图的动画都叠加到animatorSet中
        animatorSet.playTogether(animScaleX, animScaleY, animXTrans, animYTrans, getAlphaAnim(view));

        // OscarWindow状态为GONE时才播放Launcher侧动画
        if (OscarWindowMgr.getInstance().getState() == OscarWindowState.GONE) {
            // Built only when played, since building it hides the drag layer until the fade-in.
            List<Animator> listOfLauncher = createLauncherEnterSoftLightAnim();
            animatorSet.playTogether(listOfLauncher);
        }

        return animatorSet;
    }

    /**
     * setSpringInterpolator
     * 设置弹性参数
     *
     * @param distance 距离
     */
    private void setSpringInterpolator(float distance) {
        // The spring's distance is the Y travel and its start velocity is the speed of the
        // gesture's Y velocity. Its estimated duration, cut to whole milliseconds, is reused as
        // the animators' length.
        mSpringInterpolator = new SpringInterpolator(228, 30, distance, mTransSpeedY, 1.0f);
        mAnimDuring = (long) mSpringInterpolator.getModel().getEstimatedDuration();
    }

    /**
     * getAlphaAnim
     * 获取图标的透明度动画
     *
     * @param view view
     * @return ObjectAnimator
     */
    private ObjectAnimator getAlphaAnim(View view) {
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f);
        // Fixed at 50 ms, so the icon is gone long before the spring movement ends.
        animAlpha.setDuration(50L);
        return animAlpha;
    }

    /**
     * getObjectAnim 创建具体动画，所有图标动画均为弹性动画
     *
     * @param view view
     * @param property property
     * @param from from
     * @param to to
     * @return ObjectAnimator
     */
    private ObjectAnimator getObjectAnim(View view, Property<View, Float> property, float from, float to) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);
        animator.setDuration(mAnimDuring);
        animator.setInterpolator(mSpringInterpolator);
        return animator;
    }

    // 布局缩放动画-创建Launcher端动画缩放值及Alpha值
    private List<Animator> createLauncherEnterSoftLightAnim() {
        Launcher launcher = Launcher.getLauncher();
        List<Animator> listOfLauncher = new ArrayList<Animator>();
        // In edit mode or without a launcher, no launcher-side animators are added and the drag
        // layer keeps its alpha.
        if (launcher == null || launcher.isInEditMode()) {
            Logger.warn("ReturnToHomeSoftLightAnim",
                    "createLauncherEnterSoftLightAnimation launcher is null or in edit mode.");
            return listOfLauncher;
        }

        // 设置缩放中心为屏幕中心
        float pivotX = launcher.getWindowWidth() / 2.0f;
        float pivotY = launcher.getWindowHeigth() / 2.0f;

        // 获取Launcher的DragLayer
        DragLayer scaleObject = launcher.getDragLayer();
        if (scaleObject != null) {
            scaleObject.setPivotX(pivotX);
            scaleObject.setPivotY(pivotY);
            scaleObject.setAlpha(0.0f);
        }
        // 创建缩放动画
        ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(scaleObject, LauncherAnimUtils.SCALE_PROPERTY, 1.5F, 1.0F);
        scaleAnim.setInterpolator(AnimationUtils.loadInterpolator(launcher, com.huawei.android.launcher.R.interpolator.friction25));
        scaleAnim.setDuration(300L);
        // Both launcher animators wait mDelayTime. With the 80 ms delay, the fade runs from 80 to
        // 180 ms and the scale from 80 to 380 ms.
        scaleAnim.setStartDelay(mDelayTime);
        scaleAnim.addListener(new AnimStatusListenerAdapter("ReturnToHomeSoftLightAnim_createLauncherEnterSoftLightAnim") {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Pins the drag layer at 1.5, the scale animation's first value, when the animator
                // starts.
                if (scaleObject == null) {
                    Logger.warn("ReturnToHomeSoftLightAnim", "homeAnim scaleAnim para is null");
                    return;
                }

                // 将起始缩放值设置为1.5
                scaleObject.setScaleX(1.5f);
                scaleObject.setScaleY(1.5f);
            }
        });
        listOfLauncher.add(scaleAnim);

        // Alpha值变化
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(scaleObject, View.ALPHA, 0.0F, 1.0F);
        // The fade-in is a third of the scale's 300 ms, so the layer is fully opaque while it is
        // still shrinking.
        alphaAnim.setDuration(100L);
        alphaAnim.setStartDelay(mDelayTime);

        listOfLauncher.add(alphaAnim);

        return listOfLauncher;
    }
}
