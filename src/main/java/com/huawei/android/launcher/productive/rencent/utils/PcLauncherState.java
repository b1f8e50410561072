package com.huawei.android.launcher.productive.rencent.utils;

import android.view.View;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.utils.uioverrides.PcNormalState;
import com.huawei.android.launcher.productive.rencent.utils.uioverrides.PcOverviewState;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.util.LauncherState;

import java.util.Optional;

/**
 * A state of the PC desktop: the desktop (NORMAL) or the recents overview (OVERVIEW). The flags
 * say what the state shows; the two states' subclasses give their animations.
 */
public class PcLauncherState {
    /** The recents overview is shown: of the flags that the two states are given, only OVERVIEW's has it. */
    protected static final int FLAG_OVERVIEW_UI = 1 << 9;

    /** Leaving the state does not restore the one before it. */
    protected static final int FLAG_DISABLE_RESTORE = 1 << 10;

    public static final PcLauncherState NORMAL = new PcNormalState(0);

    public static final PcLauncherState OVERVIEW = new PcOverviewState(1);

    private final int mOrdinal;
    private final int mContainerType;
    private final int mTransitionDuration;
    private final int mFlags;
    private boolean mIsShouldDoAnimation;
    private boolean mIsFromThreeKeyNavigation;

    /**
     * @param containerType the container that the state reports (1 home, 12 recents)
     * @param transitionDuration the duration of the change to the state, in ms
     */
    public PcLauncherState(int id, int containerType, int transitionDuration, int flags) {
        mOrdinal = id;
        mContainerType = containerType;
        mTransitionDuration = transitionDuration;
        mFlags = flags;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    public int getTransitionDuration() {
        return mTransitionDuration;
    }

    public boolean isOverviewUi() {
        return (mFlags & FLAG_OVERVIEW_UI) != 0;
    }

    /** The state to go back to from this one: a state without restore goes to the desktop. */
    public PcLauncherState getHistoryForState(PcLauncherState previousState) {
        return (mFlags & FLAG_DISABLE_RESTORE) != 0 ? NORMAL : previousState;
    }

    /** The view that takes the focus once the state is reached; the desktop's state names none. */
    public Optional<View> getFinalFocus(PcHomeLauncher launcher) {
        return Optional.empty();
    }

    public float getOverviewFullscreenProgress() {
        return isOverviewUi() ? 0f : 1f;
    }

    /** Whether the next change into the state is animated. */
    public boolean isShouldDoAnimation() {
        return mIsShouldDoAnimation;
    }

    public void setDoAnimation(boolean isDoAnimation) {
        mIsShouldDoAnimation = isDoAnimation;
    }

    public boolean getFromThreeKeyNavigation() {
        return mIsFromThreeKeyNavigation;
    }

    public void setFromThreeKeyNavigation(boolean isFromThreeKey) {
        mIsFromThreeKeyNavigation = isFromThreeKey;
    }

    /** The state is reached: the animation request was for this entry only. */
    public void onStateEnabled(PcHomeLauncher launcher) {
        mIsShouldDoAnimation = false;
    }

    /** Hook of the start of the change into the state; a state that acts on it overrides it. */
    public void onStateStart() {
    }

    /** True when the state runs its own animation into the recents view; the caller then adds none. */
    public boolean processStateInRecentAnimation(AnimatorSetBuilder builder,
            PcLauncherStateManager.AnimationConfig config) {
        return false;
    }

    /** Brings the recents view to the state's look when the state is entered. */
    public void doAnimationForRecentsView(PcRecentsView recentsView) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mOrdinal + ", container " + mContainerType + ")";
    }

    /** The scale and translation of the recents view in a state. */
    public static class ScaleAndTranslation extends LauncherState.ScaleAndTranslation {
        public ScaleAndTranslation(float scale, float translationX, float translationY) {
            super(scale, translationX, translationY);
        }
    }
}
