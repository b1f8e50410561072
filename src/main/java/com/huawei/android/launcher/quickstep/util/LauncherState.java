package com.huawei.android.launcher.quickstep.util;

import android.animation.TimeInterpolator;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.quickstep.HomePendingState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.quickstep.util.uioverrides.BackgroundAppState;
import com.huawei.android.launcher.quickstep.util.uioverrides.HomeOverviewState;
import com.huawei.android.launcher.quickstep.util.uioverrides.OverviewState;
import com.huawei.android.launcher.quickstep.views.RecentsView;

import java.util.function.Consumer;

/**
 * A state of the launcher activity: the home screen, the recents overview and the states a gesture
 * passes through. The flags say what the state shows; subclasses give the workspace's look.
 */
public class LauncherState {
    /** The recents overview is shown. */
    protected static final int FLAG_OVERVIEW_UI = 1 << 3;
    /** The back button is hidden. */
    protected static final int FLAG_HIDE_BACK_BUTTON = 1 << 4;
    /** Leaving the state does not restore the one before it. */
    protected static final int FLAG_DISABLE_RESTORE = 1 << 10;
    private static final int DEFAULT_TRANSITION_DURATION = 300;
    private static final float NORMAL_SCALE_WORKSPACE = 0.9f;

    public static final LauncherState NORMAL = new LauncherState(0, 0, 1, 0);
    public static final LauncherState OVERVIEW = new OverviewState(1);
    public static final LauncherState QUICK_SWITCH = new LauncherState(2, 1, 12, FLAG_OVERVIEW_UI | FLAG_DISABLE_RESTORE) {
        /** The swipe brought the recents' last card to full screen: its task is launched, else home. */
        @Override
        public void onStateTransitionEnd(Launcher launcher) {
            View panel = launcher.getRecentOverviewPanel();
            com.huawei.android.launcher.quickstep.views.TaskView task =
                    panel instanceof RecentsView ? ((RecentsView<?>) panel).getLastChildView() : null;
            if (task == null) {
                launcher.getStateManager().goToState(NORMAL, false);
                return;
            }
            task.launchTask(false, isSuccess -> {
                if (!isSuccess) {
                    launcher.getStateManager().goToState(NORMAL, false);
                }
            }, launcher.getHandler());
        }
    };
    public static final LauncherState BACKGROUND_APP = new BackgroundAppState(3, 12);
    public static final LauncherState HOME_OVERVIEW = new HomeOverviewState(4);
    public static final LauncherState HOME_PENDING = new HomePendingState(5);
    public static final LauncherState NORMAL_SCALE = new LauncherState(6, 0, 1, 0) {
        @Override
        public float getWorkspaceScaleAndTranslation(Launcher launcher) {
            return NORMAL_SCALE_WORKSPACE;
        }
    };
    public static final LauncherState DISMISS_OVERVIEW = new LauncherState(7, 1, 1, FLAG_DISABLE_RESTORE);

    private final int mOrdinal;
    private final int mTransitionFactor;
    private final int mContainerType;
    private final int mFlags;
    private boolean mIsIgnoreRecentVisible;
    private boolean mIsShouldDoAnimation;
    private boolean mIsFromThreeKeyNavigation;

    /**
     * @param transitionFactor how many default transition durations the change to the state takes
     * @param containerType the container that the state reports (1 home, 12 recents, 13 app)
     */
    public LauncherState(int id, int transitionFactor, int containerType, int flags) {
        mOrdinal = id;
        mTransitionFactor = transitionFactor;
        mContainerType = containerType;
        mFlags = flags;
    }

    public int getOrdinal() {
        return mOrdinal;
    }

    public int getContainerType() {
        return mContainerType;
    }

    public int getTransitionDuration() {
        return mTransitionFactor * DEFAULT_TRANSITION_DURATION;
    }

    public boolean isOverviewUi() {
        return (mFlags & FLAG_OVERVIEW_UI) != 0;
    }

    public boolean isHideBackButton() {
        return (mFlags & FLAG_HIDE_BACK_BUTTON) != 0;
    }

    public boolean isDisableRestore() {
        return (mFlags & FLAG_DISABLE_RESTORE) != 0;
    }

    public boolean isIgnoreRecentVisible() {
        return mIsIgnoreRecentVisible;
    }

    public void setIgnoreRecentVisible(boolean isIgnoreRecentVisible) {
        mIsIgnoreRecentVisible = isIgnoreRecentVisible;
    }

    public boolean isShouldDoAnimation() {
        return mIsShouldDoAnimation;
    }

    public void setDoAnimation(boolean isShouldDoAnimation) {
        mIsShouldDoAnimation = isShouldDoAnimation;
    }

    public boolean getFromThreeKeyNavigation() {
        return mIsFromThreeKeyNavigation;
    }

    public void setFromThreeKeyNavigation(boolean isFromThreeKeyNavigation) {
        mIsFromThreeKeyNavigation = isFromThreeKeyNavigation;
    }

    /** The state to go back to from this one: a state without restore goes home. */
    public LauncherState getHistoryForState(LauncherState previousState) {
        return isDisableRestore() ? NORMAL : previousState;
    }

    /** The view that takes the focus once the state is reached. */
    public View getFinalFocus(Launcher launcher) {
        return isOverviewUi() ? (View) launcher.getRecentOverviewPanel() : (View) launcher.getWorkspace();
    }

    /** The launcher keeps the orientation the activity asked for; an overview state may turn with the screen. */
    public void setRequestedOrientation(Launcher launcher) {
        ((BaseActivity) launcher).setRequestedOrientation(isOverviewUi()
                ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : DisplayRotationListener.getCurrentActivityInfoOrientation());
    }

    public float getWorkspaceScaleAndTranslation(Launcher launcher) {
        return 1f;
    }

    public ScaleAndTranslation getOverviewScaleAndTranslation(Launcher launcher) {
        return new ScaleAndTranslation(isOverviewUi() ? 1f : LayoutUtils.getRecentScale(), 0f, 0f);
    }

    public float getOverviewFullscreenProgress() {
        return isOverviewUi() ? 0f : 1f;
    }

    public float getVerticalProgress(Launcher launcher) {
        return isOverviewUi() ? 0f : 1f;
    }

    public PageAlphaProvider getWorkspacePageAlphaProvider(Launcher launcher) {
        return getDefaultAlphaProvider(isOverviewUi() ? 0f : 1f);
    }

    protected PageAlphaProvider getDefaultAlphaProvider(float alpha) {
        return new PageAlphaProvider(Interpolators.LINEAR) {
            @Override
            public float getPageAlpha(int pageIndex) {
                return alpha;
            }
        };
    }

    /** Hooks of the state's life; a subclass that animates on them overrides them. */
    public void onStateEnabled(Launcher launcher) {
        mIsShouldDoAnimation = false;
    }

    public void onStateDisabled(Launcher launcher) {
        mIsIgnoreRecentVisible = false;
    }

    public void onStateStart() {
    }

    public void onStateTransitionEnd(Launcher launcher) {
    }

    public void onExtraHandleTouchEvent(MotionEvent ev) {
    }

    public void resetInternalAnimation() {
    }

    /** True when the state runs its own animation into the recents view; the caller then adds none. */
    public boolean processStateInRecentAnimation(AnimatorSetBuilder builder, LauncherStateManager.AnimationConfig config) {
        return false;
    }

    /** True when the state runs its own animation out of the recents view and calls finishCallback. */
    public boolean processStateOutRecentAnimation(float transitionLength, LauncherState nextState,
            Consumer<Boolean> finishCallback) {
        return false;
    }

    /** Brings the recents view to the state's look when the state is entered from home. */
    public void doAnimationForRecentsView(RecentsView recentsView) {
        if (recentsView != null && isOverviewUi()) {
            recentsView.setFullscreenProgress(getOverviewFullscreenProgress());
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + mOrdinal + ")";
    }

    /** The alpha of each workspace page in the state. */
    public abstract static class PageAlphaProvider {
        public final TimeInterpolator interpolator;

        public PageAlphaProvider(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
        }

        public abstract float getPageAlpha(int pageIndex);
    }

    /** The scale and offset of the overview panel in a state. */
    public static class ScaleAndTranslation {
        private final float mScale;
        private final float mTranslationX;
        private final float mTranslationY;

        public ScaleAndTranslation(float scale, float translationX, float translationY) {
            mScale = scale;
            mTranslationX = translationX;
            mTranslationY = translationY;
        }

        public float getScale() {
            return mScale;
        }

        public float getTranslationX() {
            return mTranslationX;
        }

        public float getTranslationY() {
            return mTranslationY;
        }

        @Override
        public String toString() {
            return "scale=" + mScale + " translation=" + mTranslationX + "," + mTranslationY;
        }
    }
}
