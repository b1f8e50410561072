/*
 * Static helpers for the card-creation animation. getCreateCardAnimConfig supplies a 580 ms move
 * config that runs the caller's runnable at the end. getOriginTotalRotation picks a tilt angle
 * from the card's span, getMoveTotalRotation scales an angle by the card's travel against the
 * screen diagonal, and the two rotation builders turn an angle plus a translation into tilt
 * animators through AnimationHelper. getStackViewAnimation returns a deferred runnable that
 * restyles and animates up to three cards of a stack view, picked by their Z order.
 */
package com.huawei.android.launcher.abilityform.animation.createcard;

import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.view.animation.PathInterpolator;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Optional;

public class CreatCardAnimUtils {
    public static final PathInterpolator MOVE_POSITION_ANIMATION_INTERPOLATOR = new PathInterpolator(
        0.4f, 0, 0.2f, 1f);

    public static final PathInterpolator ENLARGE_ANIMATION_INTERPOLATOR = new PathInterpolator(
        0.57f, 0, 0.71f, 1f);

    public static final PathInterpolator REDUCE_ANIMATION_INTERPOLATOR = new PathInterpolator(
        0.33f, 0f, 0.38f, 1f);
    private static final PathInterpolator ORIGIN_POSITION_ROTATION_LIMIT_INTERPOLATOR = new PathInterpolator(
        0.49f, 0, 0.77f, 0.54f);

    private static final PathInterpolator ORIGIN_POSITION_ROTATION_ZERO_INTERPOLATOR = new PathInterpolator(
        0.34f, 0.53f, 0.63f, 1f);

    private static final PathInterpolator MOVE_POSITION_ROTATION_LIMIT_INTERPOLATOR = new PathInterpolator(
        0.42f, 0, 0.7f, 0.45f);

    private static final PathInterpolator MOVE_POSITION_ROTATION_ZERO_INTERPOLATOR = new PathInterpolator(
        0.21f, 0.44f, 0.45f, 1f);

    /**
     * Each call builds a fresh config, so the end runnable belongs to that one animation only.
     */
    public static AnimatorConfig getCreateCardAnimConfig(Runnable runnable) {
        AnimatorConfig config = new AnimatorConfig();
        config.setInterpolator(MOVE_POSITION_ANIMATION_INTERPOLATOR);
        config.setDuration(580);
        config.setEndRunnable(runnable);
        config.setIsCreateNewCard(true);
        return config;
    }

    /**
     * Returns the total rotation for a card of the given size; larger cards tilt less.
     *
     * @param itemInfo the card item
     * @return rotation
     */
    public static float getOriginTotalRotation(ItemInfo itemInfo) {
        if (itemInfo == null) {
            Logger.warn("CreateCardAnimationUtils", "getOriginTotalRotation itemInfo is null");
            return 8.0f;
        }

        int spanX = itemInfo.getSpanX();
        int spanY = itemInfo.getSpanY();
        // Only spanY decides, except for two-row cards: spanY 1 gives 8 whatever spanX is, 2x2
        // gives 6, other two-row widths give 4, and any other spanY, including 3 or more, gives 2.
        // A null item also gets 8.
        if (spanY == 1) {
            return 8.0f;
        } else if (spanY == 2) {
            if (spanX == 2) {
                return 6.0f;
            }
            return 4.0f;
        }
        return 2.0f;
    }

    /**
     * Scales the rotation by the moved distance relative to the screen diagonal.
     *
     * @param context the context
     * @param rotation the base rotation
     * @param translationX the x translation
     * @param translationY the y translation
     * @return rotation
     */
    public static float getMoveTotalRotation(Context context, float rotation, int translationX, int translationY) {
        if (context == null) {
            Logger.warn("CreateCardAnimationUtils", "getMoveTotalRotation context is null");
            return rotation;
        }
        float distance = (float) LauncherLayoutManager.getInstance().getCurrentConfig(context, false)
                .getDisplayInfo().getScreenDiagonalDistance();
        // Example: base rotation 8 and translation (300, 400) give a travel of 500; on a 2500 px
        // diagonal the result is 6 * 8 * 500 / 2500 = 9.6. A diagonal of zero or less leaves the
        // rotation unchanged.
        float transDistance = (float) Math.sqrt(translationX * translationX + translationY * translationY);
        if (distance > 0) {
            rotation = 6.0f * rotation * transDistance / distance;
        }
        return rotation;
    }

    /**
     * Builds the tilt animation played at the card's original position.
     *
     * @param context the context
     * @param view the card view
     * @param rotation the total rotation
     * @param translationX the x translation
     * @param translationY the y translation
     * @return AnimatorSet
     */
    public static AnimatorSet getOriginRotationAnimation(Context context, View view, float rotation,
            int translationX, int translationY) {
        if (context == null || view == null) {
            Logger.warn("CreateCardAnimationUtils", "getOriginRotationAnimation context or view is null");
            return new AnimatorSet();
        }
        // With no translation the rotation is split evenly. Otherwise each axis gets the share of
        // the other axis's travel: rotation 6 with translation (100, -200) gives an X bound of 6 *
        // 200 / 300 = 4 and a Y bound of 6 * 100 / 300 = 2; absolute values keep both bounds
        // non-negative.
        float rotationBoundX = rotation / 2f;
        float rotationBoundY = rotation / 2f;
        int absTranslationX = Math.abs(translationX);
        int absTranslationY = Math.abs(translationY);
        int transSum = absTranslationX + absTranslationY;
        if (transSum > 0) {
            rotationBoundX = rotation * (absTranslationY / (transSum * 1.0f));
            rotationBoundY = rotation * (absTranslationX / (transSum * 1.0f));
        }
        // The tilt starts from the view's current rotation, with 216 ms for the limit phase and
        // 108 ms for the zero phase, and the Y limit is negated in right-to-left layouts to mirror
        // it.
        return AnimationHelper.getRotationAnimation(view,
            new AnimationHelper.RotationAnimationParam()
                .setRotationOriginX(view.getRotationX())
                .setRotationOriginY(view.getRotationY())
                .setRotationLimitX(1.0f * rotationBoundX)
                .setRotationLimitY(1.0f * rotationBoundY
                        * (RtlUtil.isRtl(context.getResources()) ? -1 : 1))
                .setRotationLimitDuration(216)
                .setRotationZeroDuration(108)
                .setRotationLimitInterpolator(ORIGIN_POSITION_ROTATION_LIMIT_INTERPOLATOR)
                .setRotationZeroInterpolator(ORIGIN_POSITION_ROTATION_ZERO_INTERPOLATOR));
    }

    /**
     * Builds the tilt animation played while the card moves.
     *
     * @param view the card view
     * @param rotation the total rotation
     * @param translationX the x translation
     * @param translationY the y translation
     * @return AnimatorSet
     */
    public static AnimatorSet getMoveRotationAnimation(View view, float rotation,
            int translationX, int translationY) {
        if (view == null) {
            Logger.warn("CreateCardAnimationUtils", "getMoveRotationAnimation view is null");
            return new AnimatorSet();
        }

        // Unlike the origin tilt, both bounds default to the full rotation when there is no
        // translation, and they keep the sign of the movement.
        float rotationBoundX = rotation;
        float rotationBoundY = rotation;
        int transSum = Math.abs(translationX) + Math.abs(translationY);
        if (transSum > 0) {
            // Example: rotation 9.6 and translation (300, 400) give a sum of 700, so
            // rotationBoundX is -300 / 700 * 9.6, about -4.11, and rotationBoundY is 400 / 700 *
            // 9.6, about 5.49.
            rotationBoundX = -translationX / (transSum * 1.0f) * rotation;
            rotationBoundY = translationY / (transSum * 1.0f) * rotation;
        }
        // The bounds are crossed over: the X-axis limit takes the value from vertical travel and
        // the Y-axis limit the one from horizontal travel. This tilt always starts from zero
        // rotation, with 180 ms for the limit phase and 400 ms for the zero phase.
        return AnimationHelper.getRotationAnimation(view,
            new AnimationHelper.RotationAnimationParam()
                .setRotationOriginX(0.0f)
                .setRotationOriginY(0.0f)
                .setRotationLimitX(rotationBoundY)
                .setRotationLimitY(rotationBoundX)
                .setRotationLimitDuration(180)
                .setRotationZeroDuration(400)
                .setRotationLimitInterpolator(MOVE_POSITION_ROTATION_LIMIT_INTERPOLATOR)
                .setRotationZeroInterpolator(MOVE_POSITION_ROTATION_ZERO_INTERPOLATOR));
    }

    /**
     * A stack with one card or none has nothing to restyle, so no runnable is returned; otherwise
     * the work waits until the caller runs it.
     */
    public static Optional<Runnable> getStackViewAnimation(AbilityFormStackView stackView, float stackViewScale) {
        if (stackView == null || stackView.getChildCount() <= 1) {
            return Optional.empty();
        }
        return Optional.of(() -> foreachView(stackView, stackViewScale));
    }

    private static void foreachView(AbilityFormStackView stackView, float stackViewScale) {
        int childCount = stackView.getChildCount();
        int childZ;
        // Cards are matched by their Z truncated to int, with childCount - 1 as the top slot;
        // children lower than the third slot, or not form containers, are left untouched.
        int topZ = stackView.getChildCount() - 1;
        float secondFormInitSize = stackView.getSecondFormInitScale();
        // A second-card scale of zero or less counts as unset and becomes 0.9.
        if (Float.compare(secondFormInitSize, 0.0f) <= 0) {
            secondFormInitSize = 0.9f;
        }

        for (int i = 0; i < childCount; i++) {
            View child = stackView.getChildAt(i);
            if (!(child instanceof IAbilityFormContainer)) {
                continue;
            }
            childZ = (int) child.getZ();
            // The top card loses its mask and is reset at once to full scale and no offset, but
            // made fully transparent; nothing is animated for it.
            if (childZ == topZ) {
                ((IAbilityFormContainer) child).drawMaskOverlay(0);
                startTopCardAnim(child, 0.0f, 1.0f);
            } else if (childZ == topZ - 1) {
                float alpha = 0.0f;
                // The second card fades to alpha 1 only if its Z is exactly childCount - 2; a
                // fractional Z that truncates to the same slot animates to alpha 0 instead.
                if (Float.compare(child.getZ(), childCount - 2.0f) == 0) {
                    alpha = 1.0f;
                }
                startSecondCardAnim(stackView, child, stackViewScale, secondFormInitSize, alpha);
            } else if (childZ == topZ - 2) {
                startThirdCardAnim(stackView, child, stackViewScale);
            } else {
                Logger.dbg("no need handle");
            }
        }
    }

    private static void startTopCardAnim(View topView, float to, float scale) {
        topView.setTranslationY(0);
        topView.setAlpha(to); 
        topView.setScaleX(scale);
        topView.setScaleY(scale);
    }

    private static void startSecondCardAnim(AbilityFormStackView stackView, View view, float stackViewScale,
        float secondFormInitSize, float start) {
        if (!(view instanceof IAbilityFormContainer)) {
            return;
        }
        // Dividing by the stack's scale makes the card's on-screen scale equal stackViewScale: 0.9
        // on a stack at scale 1.2 gives 0.75, and a 400 px tall card then gets translationY 400 *
        // 0.25 / 2 = 50.
        float viewScale = stackViewScale / stackView.getScaleX();
        view.setScaleX(viewScale);
        view.setScaleY(viewScale);
        float translationY = view.getMeasuredHeight() * (1 - viewScale) / 2;
        view.setTranslationY(translationY);
        // translationYBy removes that 50 and lifts the card by the top bar height, so with a 40 px
        // bar it ends at -40, while the mask darkens with the animated fraction from 0 to 229.
        view.animate().setDuration(700L)
                .setInterpolator(new HwSpringInterpolator(1.2f, 1.2f))
                .translationYBy(- stackView.getTopBarHeight() - translationY)
                .alpha(start)
                .scaleX(secondFormInitSize)
                .scaleY(secondFormInitSize)
                .setUpdateListener(valueAni -> ((IAbilityFormContainer) view)
                        .drawMaskOverlay((int) (valueAni.getAnimatedFraction() * 229))).start(); // 229:90%*255

    }

    private static void startThirdCardAnim(AbilityFormStackView stackView, View view, float stackViewScale) {
        if (!(view instanceof IAbilityFormContainer)) {
            return;
        }
        // The third card is shown fully opaque with full mask, shifted up by the scaled top bar
        // height, then springs back to zero offset while its alpha returns to the value it had
        // before this call.
        float translationY = stackView.getTopBarHeight() * stackViewScale;
        view.setTranslationY(-translationY);
        float startAlphaValue = view.getAlpha();
        view.setAlpha(1.0f);
        ((IAbilityFormContainer) view).drawMaskOverlay(229);
        view.animate().setDuration(700L)
                .setInterpolator(new HwSpringInterpolator(1.2f, 1.2f))
                .translationYBy(translationY)
                .alpha(startAlphaValue)
                .setUpdateListener(valueAni -> ((IAbilityFormContainer) view).drawMaskOverlay(229))
                .start(); // 229:90%*255
    }
}
