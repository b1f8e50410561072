/*
 * A header bar shown during launcher drags that holds a delete target and, when
 * VersionUtil.isOversea() is false, a share target, fading in and out as drags start and end.
 * After inflation it builds both targets into an inner LinearLayout, adjusting padding or adding
 * spacers for a screen notch, and prepares the fade animators. setup must follow so the bar and
 * its targets are registered with the drag controller. A drag start fades the bar in unless the
 * drag source or the uninstall state rules it out. A drag end fades it out unless another
 * component asked to defer that, in which case animateOutHatDropTarget closes it later.
 */
package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.widget.WidgetCustomizeContainer;

import java.util.Locale;

public class HatDropTargetBar extends FrameLayout implements DragController.DragListener {
    private DeleteDropTarget mDeleteDropTarget;
    private LinearLayout mDropTargetBar;
    private AnimatorSet mDropTargetBarFadeInAnim;
    private AnimatorSet mDropTargetBarFadeOutAnim;
    /**
     * One-shot flag: when set, the next drag start that would show the bar skips the fade-in and
     * clears the flag.
     */
    private boolean mIsCancelAnimOnDragStart;
    /**
     * While true, onDragEnd leaves the bar showing; animateOutHatDropTarget clears it and hides
     * the bar.
     */
    private boolean mIsDeferOnDragEnd;
    private Launcher mLauncher;
    private ShareDropTarget mShareDropTarget;

    public HatDropTargetBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HatDropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mIsDeferOnDragEnd = false;
        this.mIsCancelAnimOnDragStart = false;
    }

    /**
     * Needs onFinishInflate to have run, since both targets are created there and dereferenced
     * here. With a null controller the targets still get the launcher but receive no drag events.
     * Only the delete target is set as the fling-to-delete target.
     */
    public void setup(Launcher launcher, DragController dragController) {
        this.mLauncher = launcher;
        if (dragController != null) {
            dragController.addDragListener(this);
            dragController.addDragListener(this.mDeleteDropTarget);
            dragController.addDropTarget(this.mDeleteDropTarget);
            dragController.setFlingToDeleteDropTarget(this.mDeleteDropTarget);
            dragController.addDragListener(this.mShareDropTarget);
            dragController.addDropTarget(this.mShareDropTarget);
        }
        this.mShareDropTarget.setLauncher(launcher);
        this.mDeleteDropTarget.setLauncher(launcher);
    }

    private LinearLayout.LayoutParams genLayoutParams() {
        int height = getResources().getDimensionPixelSize(DeviceResourceManager.getDeviceResource(getContext()).getDeleteZoneHeight());
        // Zero width with weight 1 makes the targets split the bar's width equally; the height
        // comes from the device-specific delete zone dimension.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 1.0f);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return params;
    }

    /**
     * Changes the height on each target's existing params object in place; a target without params
     * yet is left alone.
     */
    public void updateParams(int height) {
        if (this.mDeleteDropTarget != null) {
            ViewGroup.LayoutParams deleteParams = this.mDeleteDropTarget.getLayoutParams();
            if (deleteParams != null) {
                deleteParams.height = height;
            }
        }
        if (this.mShareDropTarget != null) {
            ViewGroup.LayoutParams shareParams = this.mShareDropTarget.getLayoutParams();
            if (shareParams != null) {
                shareParams.height = height;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mDropTargetBar = (LinearLayout) findViewById(R.id.drag_target_bar);
        createDeleteDropTarget();
        createShareDropTarget();
        setupAnimations();
    }

    private void createDeleteDropTarget() {
        // Inflated without a parent, so the view uses the weighted params from genLayoutParams
        // rather than any from its layout file.
        this.mDeleteDropTarget = (DeleteDropTarget) LayoutInflater.from(getContext()).inflate(R.layout.delete_drop_target, null);
        this.mDeleteDropTarget.setHatDropTargetBar(this);
        this.mDeleteDropTarget.setGravity(Gravity.CENTER);
        this.mDropTargetBar.addView(this.mDeleteDropTarget, genLayoutParams());
        HwNotchUtils notchUtils = HwNotchUtils.getInstance(getContext());
        // Notch handling is skipped when the dock is vertical. A runway notch gets left padding of
        // the notch width, a right notch gets right padding, and any other notch gets a spacer
        // view at index 0.
        if (notchUtils.hasNotchInScreen() && !Utilities.isVerticalDock(getContext())) {
            if (notchUtils.isRunwayNotch()) {
                this.mDropTargetBar.setPadding(notchUtils.getNotchWidth(), 0, 0, 0);
            } else if (notchUtils.isRightNotch()) {
                this.mDropTargetBar.setPadding(0, 0, notchUtils.getNotchWidth(), 0);
            } else {
                createDigView();
            }
        }
    }

    private void createDigView() {
        LinearLayout emptyView = new LinearLayout(getContext());
        // The spacer is notch-wide and zero tall, so it only pushes the targets sideways.
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(HwNotchUtils.getInstance(getContext()).getNotchWidth(), 0));
        this.mDropTargetBar.addView(emptyView, 0);
    }

    private void createShareDropTarget() {
        this.mShareDropTarget = new ShareDropTarget(getContext());
        this.mShareDropTarget.setId(R.id.share_target_text);
        this.mShareDropTarget.setHatDropTargetBar(this);
        this.mShareDropTarget.setGravity(Gravity.CENTER);
        if (!VersionUtil.isOversea()) {
            // Runs after createDeleteDropTarget and inserts at index 0, so the share target sits
            // first; with a notch spacer the order becomes share, spacer, delete.
            this.mDropTargetBar.addView(this.mShareDropTarget, 0, genLayoutParams());
        } else if (HwNotchUtils.getInstance(getContext()).hasNotchInScreen() && !Utilities.isVerticalDock(getContext())) {
            LinearLayout emptytView = new LinearLayout(getContext());
            emptytView.setVisibility(View.INVISIBLE);
            this.mDropTargetBar.addView(emptytView, 0, genLayoutParams());
        }
    }

    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        boolean isFromPanelOrContainer;
        DragSource source = dragObject.dragSource;
        AppsBatchUninstaller batchUninstaller = this.mLauncher.getAppsBatchUninstaller();
        boolean excludeUninstallApp = batchUninstaller.excludeDeleteApp();
        boolean isUnGranted = batchUninstaller.isUnGranted();
        Locale locale = Locale.ENGLISH;
        String formatString = "onDragStart excludeUninstallApp = %b, isUnGranted = %b";
        Object[] formatArgs = new Object[2];
        formatArgs[0] = Boolean.valueOf(excludeUninstallApp);
        formatArgs[1] = Boolean.valueOf(isUnGranted);
        Logger.info("HatDropTargetBar", String.format(locale, formatString, formatArgs));
        // Drags from these two sources never show the bar.
        if ((source instanceof FloatingIconsPanel) || (source instanceof WidgetCustomizeContainer)) {
            isFromPanelOrContainer = true;
        } else {
            isFromPanelOrContainer = false;
        }
        // Showing the bar also dismisses the card hat tip. A pending cancel flag is consumed here,
        // so it affects only the first drag start that passes these checks.
        if (!(excludeUninstallApp || isUnGranted || isFromPanelOrContainer)) {
            this.mLauncher.dismissCardHatTip(false);
            if (this.mIsCancelAnimOnDragStart) {
                this.mIsCancelAnimOnDragStart = false;
            } else {
                fadeInAnimations();
            }
        }
    }

    public void onDragEnd() {
        Logger.info("HatDropTargetBar", String.format(Locale.ENGLISH, "onDragEnd mDeferOnDragEnd = %b", new Object[]{Boolean.valueOf(this.mIsDeferOnDragEnd)}));
        // When deferred, the bar stays up after the drag and waits for animateOutHatDropTarget.
        if (!this.mIsDeferOnDragEnd) {
            fadeOutAnimations();
        }
    }

    private void setupAnimations() {
        // Starting hidden, and shifted up by bar_height when configured, matches the first frame
        // of the fade-in, so the first drag shows no jump.
        this.mDropTargetBar.setAlpha(0.0f);
        Animator dragTargetFade = ObjectAnimator.ofFloat(this.mDropTargetBar, "alpha", new float[]{0.0f, 1.0f});
        dragTargetFade.setInterpolator(new DecelerateInterpolator());
        this.mDropTargetBarFadeInAnim = new AnimatorSet();
        AnimatorSet.Builder builder = this.mDropTargetBarFadeInAnim.play(dragTargetFade);
        int transY = getResources().getDimensionPixelSize(R.dimen.bar_height);
        // For example, if bar_height resolves to 48 px, the bar slides from -48 to 0 while fading
        // in and back to -48 while fading out.
        boolean animateTransY = getResources().getBoolean(R.bool.config_useDropTargetDownTransition);
        if (animateTransY) {
            this.mDropTargetBar.setTranslationY((float) (-transY));
            ObjectAnimator transAnim = ObjectAnimator.ofFloat(this.mDropTargetBar, "translationY", new float[]{(float) (-transY), 0.0f});
            builder.with(transAnim);
        }
        Animator dragTargetFadeOut = ObjectAnimator.ofFloat(this.mDropTargetBar, "alpha", new float[]{1.0f, 0.0f});
        dragTargetFadeOut.setInterpolator(new AccelerateInterpolator());
        this.mDropTargetBarFadeOutAnim = new AnimatorSet();
        builder = this.mDropTargetBarFadeOutAnim.play(dragTargetFadeOut);
        if (animateTransY) {
            builder.with(ObjectAnimator.ofFloat(this.mDropTargetBar, "translationY", new float[]{0.0f, (float) (-transY)}));
        }
        this.mDropTargetBarFadeInAnim.setDuration(300);
        this.mDropTargetBarFadeInAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                // A hardware layer is kept while alpha animates; it is only dropped again when the
                // fade-out ends.
                HatDropTargetBar.this.mDropTargetBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                HatDropTargetBar.this.setVisibility(View.VISIBLE);
            }
        });
        this.mDropTargetBarFadeOutAnim.setDuration(500);
        this.mDropTargetBarFadeOutAnim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animation) {
                // AnimatorSet also calls onAnimationEnd when cancelled, so cancelling a running
                // fade-out still hides the bar and clears the rearrange flag.
                HatDropTargetBar.this.mDropTargetBar.setLayerType(View.LAYER_TYPE_NONE, null);
                HatDropTargetBar.this.setVisibility(View.GONE);
                HatDropTargetBar.this.mLauncher.setRearrangeAnimating(false);
            }
        });
    }

    private void fadeInAnimations() {
        // Cancelling first matters: a cancelled fade-out's end callback sets the bar GONE, and the
        // fade-in's start callback must run after it to make the bar VISIBLE again.
        this.mDropTargetBarFadeOutAnim.cancel();
        this.mDropTargetBarFadeInAnim.start();
    }

    private void fadeOutAnimations() {
        // Stops a fade-in still in progress so the two sets never drive alpha at the same time.
        this.mDropTargetBarFadeInAnim.cancel();
        this.mDropTargetBarFadeOutAnim.start();
    }

    public void animateOutHatDropTarget() {
        Logger.info("HatDropTargetBar", "animateOutHatDropTarget");
        // Clears the deferral before hiding so a later drag end is not held open again.
        this.mIsDeferOnDragEnd = false;
        fadeOutAnimations();
    }

    public void startSwingAnimation(boolean viewLarger) {
        this.mDeleteDropTarget.startSwing(viewLarger);
    }

    public void setNormalBackground() {
        HwNotchUtils notchUtils = HwNotchUtils.getInstance(getContext());
        // A notched screen with the notch display switch on gets a transparent bar whatever the
        // mode. Otherwise the holo background is used in edit mode or when the delete target
        // reports the undo-drag state, and transparency in every other case.
        if (notchUtils.hasNotchInScreen() && notchUtils.isDisplayNotchSwitchOpen() && !Utilities.isVerticalDock(getContext())) {
            this.mDropTargetBar.setBackgroundColor(0);
        } else if (this.mLauncher.isInEditMode()) {
            this.mDropTargetBar.setBackgroundResource(R.drawable.ic_launcher_clear_normal_holo_bg);
        } else if (this.mDeleteDropTarget.getIsUndoDragAbilityFormView()) {
            this.mDropTargetBar.setBackgroundResource(R.drawable.ic_launcher_clear_normal_holo_bg);
        } else {
            this.mDropTargetBar.setBackgroundColor(0);
        }
        // Target backgrounds are cleared so only the bar's background shows.
        if (this.mShareDropTarget != null) {
            this.mShareDropTarget.setBackground(null);
        }
        this.mDeleteDropTarget.setBackground(null);
    }

    /**
     * Brings the bar above the views added to the drag layer after it (an open folder, which fills the window): it is
     * drawn over them, and its targets are asked for a drop before theirs.
     */
    public void bringAboveOpenViews() {
        bringToFront();
        DragController dragController = this.mLauncher.getDragController();
        // bringToFront only changes drawing order; re-registering the targets is what changes
        // their drop order.
        for (DropTarget target : new DropTarget[] {this.mDeleteDropTarget, this.mShareDropTarget}) {
            dragController.removeDropTarget(target);
            dragController.addDropTarget(target);
        }
    }

    public DeleteDropTarget getDeleteDropTarget() {
        return this.mDeleteDropTarget;
    }

    /**
     * Returned as the ButtonDropTarget supertype; the share target exists even when it was not
     * added to the bar.
     */
    public ButtonDropTarget getShareDropTarget() {
        return this.mShareDropTarget;
    }

    public boolean isDeferOnDragEnd() {
        return this.mIsDeferOnDragEnd;
    }

    /**
     * Lets other code keep the bar hidden for the next drag start that would otherwise show it.
     */
    public void setCancelAnimOnDragStart(boolean isCancel) {
        this.mIsCancelAnimOnDragStart = isCancel;
    }

    /**
     * Set before a drag ends to keep the bar showing; animateOutHatDropTarget clears it when the
     * bar is finally hidden.
     */
    public void setDeferOnDragEnd(boolean isDefer) {
        this.mIsDeferOnDragEnd = isDefer;
    }
}
