package com.huawei.android.launcher.abilityform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Animation of ability form refreshed
 *
 */
public class AbilityFormHostViewRefreshController {
    /**
     * Milliseconds, as the Android animator API expects. The acquired animation waits
     * ANIMATOR_START_TIME, then fades for ANIMATOR_DURATION, so the form is fully opaque about 500
     * ms after start().
     */
    private final static long ANIMATOR_DURATION = 300L;
    private final static long ANIMATOR_START_TIME = 200L;

    /**
     * Initialize and start the animation of ability form refreshed after acquired
     *
     * @param abilityFormHostview ability form host view
     */
    public void initAndStartAcquiredRefreshAnimation(AbilityFormHostView abilityFormHostview) {
        if (abilityFormHostview == null) {
            return;
        }

        ViewGroup defaultView = abilityFormHostview.getHostDefaultView();
        View formView = abilityFormHostview.getHostFormView();
        AbilityFormContainer abilityFormContainer = null;

        // The container is the grandparent of the host view. It stays null when the host sits
        // elsewhere, and the container branches below then fall through.
        if (abilityFormHostview.getParent() != null
               && abilityFormHostview.getParent().getParent() instanceof  AbilityFormContainer) {
            abilityFormContainer = (AbilityFormContainer) abilityFormHostview.getParent().getParent();
        }

        // With either view missing there is nothing to cross-fade, so the method returns without
        // touching container state.
        if (defaultView == null || formView == null) {
            return;
        }
        // If the cardView is Already visible, it means that the form refresh has ended
        if (formView.getVisibility() == View.VISIBLE) {
            return;
        }

        // Check if the current hostView needs the animation of acquired refresh
        if (!needAnimation(abilityFormHostview)) {
            // If the container is ready to open and has not started animation, interrupt open
            if (abilityFormContainer != null && abilityFormContainer.isReadyOpenAnimation()) {
                // Store the current status and interrupt the open animation
                abilityFormContainer.setAbilityFormRefreshStatus(1);
            } else {
                // Without animation the swap is immediate: the form is shown and the loading view
                // is taken out of layout.
                formView.setVisibility(View.VISIBLE);
                defaultView.setVisibility(View.GONE);
            }
            return;
        }

        // If the loading view has been removed, there is no child view to animate
        if (defaultView.getChildCount() == 0) {
            // Child 0 is the view that fades out, so an empty layout would leave the fade with no
            // target.
            return;
        }

        // Only status 0 is overwritten here. If the container is ready but its status is already
        // non-zero, the animation below still runs.
        if (abilityFormContainer != null && abilityFormContainer.isReadyOpenAnimation()
                && abilityFormContainer.getAbilityFormRefreshStatus() == 0) {
            // If the open animation does not start, interrupt it and store the current status
            abilityFormContainer.setAbilityFormRefreshStatus(2);
            return;
        }

        // Initialize an animator set
        AnimatorSet mRefreshAnimatorSet = new AnimatorSet();
        // The delay applies to the whole set. The form stays non-visible until the listener's
        // onAnimationStart makes it visible.
        mRefreshAnimatorSet.setStartDelay(ANIMATOR_START_TIME);
        mRefreshAnimatorSet.setDuration(ANIMATOR_DURATION)
                .setInterpolator(new LinearInterpolator());

        // Initialize the default view, form view opacity animation
        formView.setAlpha(0.0f);
        Animator formAnim = ObjectAnimator.ofFloat(formView, View.ALPHA, 0.0f, 1.0f);
        formAnim.setDuration(ANIMATOR_DURATION).setInterpolator(new LinearInterpolator());
        // The listener sits only on the form fade. Both fades share one duration and start
        // together, so its end is also the end of the loading fade.
        formAnim.addListener(getAnimatorListener(defaultView, formView));

        // Initialize Default View all sub View transparency animation, remove all loading view
        Animator loadingAnim = ObjectAnimator.ofFloat(defaultView.getChildAt(0), View.ALPHA, 1.0f, 0.0f);
        loadingAnim.setDuration(ANIMATOR_DURATION).setInterpolator(new LinearInterpolator());

        // After binding form and loading, start the animation together
        mRefreshAnimatorSet.play(formAnim).with(loadingAnim);
        mRefreshAnimatorSet.start();
    }

    /**
     * Initialize the Animation of the ability form refresh
     *
     * @param abilityFormHostview ability form host view
     * @return the refresh animator set, or empty if no animation is needed
     */
    public Optional<AnimatorSet> initAbilityRefreshAnimation(AbilityFormHostView abilityFormHostview) {
        // Returns the set unstarted, and the caller decides when to start it. Unlike
        // initAndStartAcquiredRefreshAnimation, there is no start delay, no needAnimation check
        // and no container status handling.
        if (abilityFormHostview == null) {
            return Optional.empty();
        }
        ViewGroup loadingView = abilityFormHostview.getHostDefaultView();
        View contentView = abilityFormHostview.getHostFormView();
        if (loadingView == null || contentView == null) {
            return Optional.empty();
        }
        // If the cardView is Already visible, it means that the form refresh has ended
        if (contentView.getVisibility() == View.VISIBLE) {
            return Optional.empty();
        }

        AnimatorSet mRefreshAnimatorSet = new AnimatorSet();
        mRefreshAnimatorSet.setDuration(ANIMATOR_DURATION).setInterpolator(new LinearInterpolator());

        // Initialize the default view, form view opacity animation
        Animator formAnim = ObjectAnimator.ofFloat(contentView, View.ALPHA, 0.0f, 1.0f);
        formAnim.setDuration(ANIMATOR_DURATION).setInterpolator(new LinearInterpolator());
        formAnim.addListener(getAnimatorListener(loadingView, contentView));

        // Initialize Default View all sub View transparency animation, remove all loading view
        Animator loadingAnim = ObjectAnimator.ofFloat(loadingView.getChildAt(0), View.ALPHA, 1.0f, 0.0f);
        loadingAnim.setDuration(ANIMATOR_DURATION).setInterpolator(new LinearInterpolator());

        // After binding form and loading, start the animation together
        mRefreshAnimatorSet.play(formAnim).with(loadingAnim);

        return Optional.of(mRefreshAnimatorSet);
    }

    /**
     * On start the content is set to alpha 0 and made visible, so the fade begins from
     * transparent. On end the loading view is hidden and emptied, so a later acquired-refresh call
     * finds no child and returns early.
     */
    private AnimatorListenerAdapter getAnimatorListener(final ViewGroup loadingView, final View contentView) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                if (contentView != null) {
                    contentView.setAlpha(0.0f);
                    contentView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                if (loadingView != null) {
                    contentView.setAlpha(1.0f);
                    loadingView.setVisibility(View.GONE);
                    loadingView.removeAllViews();
                }
            }
        };
    }

    /**
     * Rules in order: a form in the full sheet never animates, and provenance 1 or 2 always does.
     * Inside a container, animation needs needAnimationOpen() plus either a closed container or a
     * slow acquisition. Outside a container, any tag animates except a LauncherAbilityFormInfo
     * with info type 2.
     */
    private boolean needAnimation(AbilityFormHostView abilityFormHostView) {
        if (abilityFormHostView == null || abilityFormHostView.isInFullSheet()) {
            return false;
        }
        if (abilityFormHostView != null && abilityFormHostView.getTag() instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) abilityFormHostView.getTag();
            if (formInfo.getAbilityProvenance() == 1
                    || formInfo.getAbilityProvenance() == 2) {
                return true;
            }
        }

        if (abilityFormHostView != null && abilityFormHostView.isInContainer()) {
            ViewParent container = abilityFormHostView.getParent().getParent();
            if (!(container instanceof AbilityFormContainer)) {
                return false;
            }
            AbilityFormContainer abilityFormContainer = (AbilityFormContainer) container;

            if (!abilityFormContainer.needAnimationOpen()) {
                return false;
            }
            // Example: start 1000, acquired 1060 gives a gap of 60, which is over 50, so the
            // acquisition counts as slow.
            boolean isFormAcquiredTimeSlow = abilityFormContainer.getAcquiredTime()
                    - abilityFormContainer.getAcquiredFormStartTime() > 50L;
            // An open container with a fast acquisition falls through to false.
            if (!abilityFormContainer.isOpen() || isFormAcquiredTimeSlow) {
                return true;
            }
        } else {
            // Forms outside a container animate unless their info type is 2
            Object view = abilityFormHostView.getTag();
            return !(view instanceof LauncherAbilityFormInfo)
                    || ((LauncherAbilityFormInfo) view).getInfoType() != 2;
        }
        return false;
    }

    /**
     * Update the loading view's image and background
     *
     * @param hostView the hostView need update loadView's image
     */
    public void updateLoadingViewBackground(AbilityFormHostView hostView) {
        if (hostView == null) {
            Logger.err("AbilityFormHostViewRefreshController", "updateLoadingViewBackground hostView is null");
            return;
        }

        if (!(hostView.getTag() instanceof LauncherAbilityFormInfo)) {
            Logger.err("AbilityFormHostViewRefreshController",
                "updateLoadingViewBackground get tag is not LauncherAbilityFormInfo");
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getAbilityFormHost() == null) {
            Logger.err("AbilityFormHostViewRefreshController",
                "updateLoadingViewBackground get Launcher is null or get formHost is null");
            return;
        }

        // update the style of loadingView only while it is visible
        if (hostView.getHostDefaultView().getVisibility() == View.VISIBLE) {
            updateImageResourceAndBackground(hostView.getHostDefaultView(), R.drawable.ic_fa_loading);
        }
    }

    private void updateImageResourceAndBackground(FrameLayout layout, int resouceId) {
        if (layout == null) {
            return;
        }
        if (layout.getChildCount() <= 0) {
            Logger.err("AbilityFormHostViewRefreshController",
                "updateImageResourceAndBackground hostView layout has no child elements");
            return;
        }

        // Only child 0 is restyled, and only when it is an ImageView. The image and the background
        // change together or not at all.
        View view = layout.getChildAt(0);
        if (!(view instanceof ImageView)) {
            Logger.err("AbilityFormHostViewRefreshController",
                "updateImageResourceAndBackground layout child view is not imageView");
            return;
        }
        ((ImageView) view).setImageResource(resouceId);
        // The color is resolved through the layout's own context, so it follows that context's
        // theme.
        layout.setBackgroundColor(layout.getContext().getColor(R.color.ability_form_default_view_color));
    }
}
