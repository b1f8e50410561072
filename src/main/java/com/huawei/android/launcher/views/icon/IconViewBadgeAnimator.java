package com.huawei.android.launcher.views.icon;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.badge.BadgeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Grows an icon's marks in (or shrinks its badge out): the notification badge, the unread count
 * and the mark under the icon, from a fifth of their size to full size in 200 ms.
 */
public final class IconViewBadgeAnimator {
    private static final long DURATION = 200L;

    private static final float START_SCALE = 0.2f;

    private IconViewBadgeAnimator() {
    }

    public static void doBadgeScaleAnimation(BubbleTextView view, float newScale) {
        IconViewBadgeHelper helper = view.getBadgeHelper();
        float from = newScale > 0f ? START_SCALE : 1f;
        scale(from, newScale, helper::setBadgeScale).start();
    }

    static void doUnreadScaleAnimation(BubbleTextView view, float newScale) {
        scale(START_SCALE, newScale, view.getBadgeHelper()::setUnreadScale).start();
    }

    /**
     * Grows the badge (when there are notifications) and the bottom mark; false when there is
     * nothing to show.
     */
    public static boolean showBadgeAndBottomWithAnim(BubbleTextView view, BadgeInfo badgeInfo, ShortcutInfo info) {
        IconViewBadgeHelper helper = view.getBadgeHelper();
        List<Animator> animators = new ArrayList<>(2);
        if (badgeInfo != null && badgeInfo.getNotificationCount() > 0) {
            animators.add(scale(START_SCALE, 1f, helper::setBadgeScale));
        }
        addBottomMark(animators, helper, info);
        return play(animators);
    }

    /**
     * Grows the unread count (when there is one) and the bottom mark; false when there is nothing
     * to show.
     */
    public static boolean showUnreadAndBottomWithAnim(BubbleTextView view, ShortcutInfo info) {
        IconViewBadgeHelper helper = view.getBadgeHelper();
        List<Animator> animators = new ArrayList<>(2);
        if (info != null && info.mUnReadNumBitmap != null) {
            animators.add(scale(START_SCALE, 1f, helper::setUnreadScale));
        }
        addBottomMark(animators, helper, info);
        return play(animators);
    }

    private static void addBottomMark(List<Animator> animators, IconViewBadgeHelper helper, ShortcutInfo info) {
        if (info != null && info.mMarkContainerBitmap != null) {
            animators.add(scale(START_SCALE, 1f, helper::setBottomMarkScale));
        }
    }

    private static boolean play(List<Animator> animators) {
        if (animators.isEmpty()) {
            return false;
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.start();
        return true;
    }

    private static ValueAnimator scale(float from, float to, Consumer<Float> setter) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> setter.accept((Float) animation.getAnimatedValue()));
        return animator;
    }
}
