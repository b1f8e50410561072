package com.huawei.android.launcher.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the launcher's running animations by name and by type. The type is a bit mask: interrupt(type)
 * stops every running animation that shares a bit with it, by ending or cancelling it as it was
 * registered. Main thread only.
 */
public final class AnimationManager {
    /**
     * How an interrupted animation stops: jumps to its end, or stops where it is.
     */
    public enum InterruptType {
        END,
        CANCEL
    }

    private static final List<Entry> RUNNING = new ArrayList<>();

    private static final List<Runnable> PENDING_ACTIONS = new ArrayList<>();

    private AnimationManager() {
    }

    private static final class Entry {
        final String name;
        final Animator animator;
        final int type;
        final InterruptType interruptType;

        Entry(String name, Animator animator, int type, InterruptType interruptType) {
            this.name = name;
            this.animator = animator;
            this.type = type;
            this.interruptType = interruptType;
        }
    }

    public static void registerAnim(Animator animator, int type, InterruptType interruptType) {
        registerAnim(null, animator, type, interruptType);
    }

    /**
     * The animator counts as running from its start to its end or cancel.
     */
    public static void registerAnim(String name, Animator animator, int type, InterruptType interruptType) {
        if (animator == null) {
            return;
        }
        final Entry entry = new Entry(name, animator, type, interruptType);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                RUNNING.add(entry);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                RUNNING.remove(entry);
                animation.removeListener(this);
                runPendingActions();
            }
        });
    }

    public static AnimatorSet createInterruptAnimSet(int type, InterruptType interruptType) {
        return createInterruptAnimSet(null, type, interruptType);
    }

    public static AnimatorSet createInterruptAnimSet(String name, int type, InterruptType interruptType) {
        AnimatorSet set = new AnimatorSet();
        registerAnim(name, set, type, interruptType);
        return set;
    }

    public static boolean isAnimationRunning(String name) {
        for (Entry entry : RUNNING) {
            if (entry.name != null && entry.name.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels the running animations registered under this name.
     */
    public static void cancelAnimation(String name) {
        for (Entry entry : new ArrayList<>(RUNNING)) {
            if (entry.name != null && entry.name.equals(name)) {
                entry.animator.cancel();
            }
        }
    }

    /**
     * Stops each running animation whose type shares a bit with this one.
     */
    public static void interrupt(int type) {
        for (Entry entry : new ArrayList<>(RUNNING)) {
            if ((entry.type & type) != 0) {
                if (entry.interruptType == InterruptType.CANCEL) {
                    entry.animator.cancel();
                } else {
                    entry.animator.end();
                }
            }
        }
    }

    /**
     * Runs the action now, or, with animation enabled and an animation running, once the last one ends.
     */
    public static void executeWhenAnimEnd(Runnable action, boolean animateEnabled) {
        if (action == null) {
            return;
        }
        if (animateEnabled && !RUNNING.isEmpty()) {
            PENDING_ACTIONS.add(action);
        } else {
            action.run();
        }
    }

    private static void runPendingActions() {
        if (!RUNNING.isEmpty() || PENDING_ACTIONS.isEmpty()) {
            return;
        }
        List<Runnable> actions = new ArrayList<>(PENDING_ACTIONS);
        PENDING_ACTIONS.clear();
        for (Runnable action : actions) {
            action.run();
        }
    }
}
