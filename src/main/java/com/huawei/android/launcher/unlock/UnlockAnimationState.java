/*
 * Represents an animation state by an integer id used only in toString, e.g. PREPARE prints
 * State(id:1).
 */
package com.huawei.android.launcher.unlock;

/**
 * UnlockAnimationState save the animation state
 *
 */
public class UnlockAnimationState {
    public static final UnlockAnimationState INITIAL = new UnlockAnimationState(0);

    public static final UnlockAnimationState PREPARE = new UnlockAnimationState(1);

    public static final UnlockAnimationState ON_RESUME = new UnlockAnimationState(2);

    private final int mId;

    /**
     * The constructor is public, so states beyond the three constants can be created with any id.
     */
    public UnlockAnimationState(final int id) {
        mId = id;
    }

    @Override
    public String toString() {
        return "State(id:" + mId + ")";
    }
}
