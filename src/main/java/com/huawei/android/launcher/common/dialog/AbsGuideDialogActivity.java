package com.huawei.android.launcher.common.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieCompositionFactory;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.utils.FontUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.phone.hwscrollbarview.widget.HwScrollbarView;

import java.util.Optional;

/**
 * This is common lauchGuideDialogActivity
 *
 */
public abstract class AbsGuideDialogActivity extends AbsDialogActivity {
    private static final String TAG = "AbsGuideDialogActivity";
    /**
     * Indicate whether to use animationView or imageView as animation
     */
    private boolean isAnimationView = true;

    /**
     * Indicate whether to use customized button besides negative button or
     * possitive button
     */
    private boolean isUseCustomizedButton = false;

    /**
     * Indicate whether to use negative button
     */
    private boolean isUseNegativeButton;

    /**
     * Indicate whether to use positive button
     */
    private boolean isUsePositiveButton;

    /**
     * The imageView resrouceId
     */
    private int mImageResourceId;

    /**
     * The string for description to be displayed
     */
    protected int mDescriptionStringId;

    /**
     * The string for title to be displayed
     */
    protected int mTitleStringId;

    /**
     * The button string for positive button of Dialog
     */
    private int mPositiveButtonStringId = -1;

    /**
     * The animationView description to be displayed
     */
    protected TextView mDescriptionTextView;

    /**
     * The title string for TextView of Dialog
     */
    protected TextView mTitleTextView;

    /**
     * The imageView to be displayed as an animation or a static image
     */
    protected ImageView mAnimationView;

    /**
     * The frameLayout to animationView or imageView
     */
    protected FrameLayout mAnimationViewContainer;

    /**
     * initBaseVariables.
     */
    @Override
    protected void initBaseVariables() {
        // super runs first so the base fields are set before the subclass getters are read.
        super.initBaseVariables();
        isAnimationView = getIsAnimationView();
        isUseCustomizedButton = getIsUseCustomizedButton();
        mTitleStringId = getTitleStringId();
        mDescriptionStringId = getDescriptionStringId();
        isUsePositiveButton = getIsUsePositiveButton();
        mPositiveButtonStringId = getPositiveButtonStringId();
        isUseNegativeButton = getIsUseNegativeButton();
        mImageResourceId = getImageResourceId();
    }

    /**
     * Callbacks to the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "onStart");
        // Called on every start, after onStop has cleared the previous dialog. startLottie must
        // follow it because mAnimationView is assigned during createDialog.
        createAndShowDialog();
        startLottie();
        setNavigationBarTransparent();
        doBusinessAfterOnStart();
    }

    /**
     * do businesses after onStart
     */
    protected void doBusinessAfterOnStart() {
        Logger.verbose(TAG + " doBusinessAfterOnStart");
    }

    /**
     * Callbacks to the activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // super.onStop dismisses the dialog, whose dismiss listener already cancels. This call
        // also covers a dialog that was never created.
        cancelLottie();
        doBusinessAfterOnStop();
    }

    /**
     * this function to do businesses after onStop()
     */
    protected void doBusinessAfterOnStop() {
        Logger.verbose(TAG + " doBusinessAfterOnStop");
    }

    /**
     * Call back to activity when destory
     */
    @Override
    protected void onDestroy() {
        Logger.dbg(TAG, "AbsGuideDialogActivity onDestroy");
        super.onDestroy();
        cancelLottie();
        if (mAnimationView instanceof LottieAnimationView) {
            // The composition cache is cleared only when a Lottie view was in use.
            LottieCompositionFactory.clearCache(this);
        }
    }

    /**
     * createDialog.
     */
    @Override
    protected void createDialog() {
        Optional<View> dialogViewOpt = initDialogView();
        if (!dialogViewOpt.isPresent()) {
            // Empty while finishing or while a dialog is already showing. Nothing is rebuilt, and
            // mDialogInstance is left as it was.
            return;
        }
        View dialogView = dialogViewOpt.get();

        ViewGroup layout = dialogView.findViewById(R.id.dialog_button_container);

        LayoutInflater inflater;
        int buttonLayoutId;
        // Only the button layout depends on font scale; the inflater is the same in both branches.
        if (FontUtils.isThreeBigScale(this)) {
            buttonLayoutId = R.layout.dialog_activity_anim_template_button_font_three_layout;
            inflater = LayoutInflater.from(this);
        } else {
            buttonLayoutId = R.layout.dialog_activity_anim_template_button_layout;
            inflater = LayoutInflater.from(this);
        }

        // Inflated without a root, so the root's XML layout params are not applied and addView
        // uses the container's defaults.
        layout.addView(inflater.inflate(buttonLayoutId, null));

        // Order matters: the container is sized before the animation is loaded, and the dialog
        // instance is built last from the finished view.
        setScrollBar(dialogView);

        initAnimationViewContainer(dialogView);
        initAnimationView(dialogView);

        initAllTextView(dialogView);
        createDialogInstance(dialogView);
    }

    /**
     * initAllTextView
     *
     * @param dialogView the view to be displayed
     */
    protected void initAllTextView(View dialogView) {
        if (dialogView == null) {
            return;
        }
        mTitleTextView = dialogView.findViewById(R.id.dialog_title);
        mTitleTextView.setText(mTitleStringId);
        mDescriptionTextView = dialogView.findViewById(R.id.dialog_description);
        mDescriptionTextView.setText(mDescriptionStringId);
    }

    /**
     * createDialogInstance.
     *
     * @param dialogView the dialog view to be showed
     */
    protected void createDialogInstance(View dialogView) {
        if (dialogView == null) {
            return;
        }

        // The customized button area stays hidden unless a subclass opts in.
        if (!isUseCustomizedButton) {
            View view = dialogView.findViewById(R.id.customize_button_component);
            view.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        initButtonsForDialogInstance(dialogView, builder);
        mDialogInstance = builder.create();

        mDialogInstance.setOnDismissListener(getDialogDismissListener());
        // Touching outside does not cancel, but the back key does, and that finishes the activity
        // through the cancel listener.
        mDialogInstance.setCanceledOnTouchOutside(false);
        mDialogInstance.setCancelable(true);
        mDialogInstance.setOnCancelListener(getDialogCancelListener());
    }

    /**
     * initButtonsForDialogInstance.
     *
     * @param dialogView the dialob view
     * @param builder the alert diaglog builder
     */
    protected void initButtonsForDialogInstance(View dialogView, AlertDialog.Builder builder) {
        // Builder buttons are used when either flag is set. Otherwise the view-based hook runs,
        // which by default only logs.
        if (isUseNegativeButton || isUsePositiveButton) {
            initButtonsForDialogInstanceCore(builder);
        } else {
            initButtonsForDialogInstanceCore(dialogView);
        }
    }

    /**
     * initButtonsForDialogInstanceCore.
     *
     * @param dialogView the dialob view
     */
    protected void initButtonsForDialogInstanceCore(View dialogView) {
        Logger.verbose(TAG + " initButtonsForDialogInstanceCore");
    }

    /**
     * initButtonsForDialogInstanceCore.
     *
     * @param builder the alert diaglog builder
     */
    protected void initButtonsForDialogInstanceCore(AlertDialog.Builder builder) {
        if (builder == null) {
            return;
        }
        if (isUseNegativeButton) {
            builder.setNegativeButton(mNegativeButtonStringId, getDialogNegativeButtonClickListener());
        }
        if (isUsePositiveButton) {
            builder.setPositiveButton(mPositiveButtonStringId, getDialogPositiveButtonClickListener());
        }

    }

    /**
     * Initialize AnimationView
     *
     * @param dialogView the dialob view
     */
    protected void initAnimationView(View dialogView) {
        // True expects a LottieAnimationView at animation_view; false shows the static image
        // mImageResourceId.
        if (isAnimationView) {
            initTrueAminationView(dialogView);
        } else {
            initFalseAnimationView(dialogView);
        }
    }

    /**
     * Initialize a ImageView as animationView
     *
     * @param dialogView the dialob view
     */
    private void initFalseAnimationView(View dialogView) {
        mAnimationView = dialogView.findViewById(R.id.animation_view);
        if (mAnimationView == null) {
            return;
        }
        mAnimationView.setImageResource(mImageResourceId);
    }

    /**
     * Initialize a LottieAnimationView as animationView with its animation
     * file and, if used, its image assets folder
     *
     * @param dialogView the dialob view
     */
    private void initTrueAminationView(View dialogView) {
        mAnimationView = dialogView.findViewById(R.id.animation_view);
        // Also false when the view is absent, in which case no animation is loaded.
        if (!(mAnimationView instanceof LottieAnimationView)) {
            return;
        }

        String outputFileName = getAnimJsonFilePath();
        ((LottieAnimationView) mAnimationView).setAnimation(outputFileName);
        // The assets folder is read only when enabled; otherwise mImageAssetsFolder stays unset.
        if (mIsUseImageAssetsFolder) {

            mImageAssetsFolder = getImageAssetsFolder();
            ((LottieAnimationView) mAnimationView).setImageAssetsFolder(mImageAssetsFolder);
        }
    }

    /**
     * Initialize AnimationViewContainer
     *
     * @param dialogView the dialob view
     */
    protected void initAnimationViewContainer(View dialogView) {
        // Without a calculator the container is not looked up, and mAnimationViewContainer stays
        // null.
        if (dialogView == null || mAnimViewSizeCalculator == null) {
            return;
        }
        mAnimationViewContainer = dialogView.findViewById(R.id.animation_view_container_layout);
        mAnimViewSizeCalculator.calcAnimViewSize(this, mAnimationViewContainer);
    }

    /**
     * Initialize DialogView
     *
     * @return An optional View representing the dialog view
     */
    protected Optional<View> initDialogView() {
        // no dialog view while the activity is finishing or the dialog is already showing
        if (isFinishing() || DialogActivityHelper.isDialogInstanceShowing(mDialogInstance)) {
            return Optional.empty();
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_activity_anim_template_layout, null);
        return Optional.ofNullable(dialogView);
    }

    /**
     * setScrollBar
     *
     * @param dialogView the dialog view
     */
    protected void setScrollBar(View dialogView) {
        if (dialogView == null) {
            return;
        }
        ScrollView scrollView = dialogView.findViewById(R.id.dialog_scroll_view);
        HwScrollbarView scrollbar = dialogView.findViewById(R.id.dialog_scrollbar);
        if (scrollView == null || scrollbar == null) {
            Logger.info(TAG, "setScrollBar scrollView or scrollbar is null");
            return;
        }

        HwScrollbarHelper.bindScrollView(scrollView, scrollbar);

        // Posted so it runs after layout, once the scroll view's height is known. The scrollbar is
        // then sized to match.
        scrollView.post(() -> {
            if (scrollbar.getLayoutParams() == null) {
                return;
            }
            scrollbar.getLayoutParams().height = scrollView.getHeight();
            scrollbar.requestLayout();
        });
    }

    /**
     * Set the navigation bar transparent
     */
    protected void setNavigationBarTransparent() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // Applied on every start.
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * This function is to cancel lottie
     */
    @Override
    protected void cancelLottie() {
        if (!(mAnimationView instanceof LottieAnimationView)) {
            return;
        }
        ((LottieAnimationView) mAnimationView).cancelAnimation();
    }

    /**
     * This function is to start lottie
     */
    protected void startLottie() {
        if (!(mAnimationView instanceof LottieAnimationView)) {
            return;
        }
        // Guarded so that repeated starts do not restart a running animation.
        if (!((LottieAnimationView) mAnimationView).isAnimating()) {
            ((LottieAnimationView) mAnimationView).playAnimation();
        }
    }

    /**
     * getter method
     *
     * @return animJsonFilePath
     */
    protected String getAnimJsonFilePath() {
        return "";
    }

    /**
     * getter method
     *
     * @return descriptionStringId
     */
    protected abstract int getDescriptionStringId();

    /**
     * getter method
     *
     * @return positiveButtonClickListener
     */
    protected DialogInterface.OnClickListener getDialogPositiveButtonClickListener() {
        return null;
    }

    /**
     * getter method
     *
     * @return ImageResourceId
     */
    protected abstract int getImageResourceId();

    /**
     * getter method
     *
     * @return isAnimationView
     */
    protected boolean getIsAnimationView() {
        return true;
    }

    /**
     * getter method
     *
     * @return isUseCustomizedButton
     */
    protected boolean getIsUseCustomizedButton() {
        return false;
    }

    /**
     * getter method
     *
     * @return isUseNegativeButton
     */
    protected boolean getIsUseNegativeButton() {
        return false;
    }

    /**
     * getter method
     *
     * @return isUsePositiveButton
     */
    protected boolean getIsUsePositiveButton() {
        // By default only the positive button is shown.
        return true;
    }

    /**
     * getter method
     *
     * @return positiveButtonStringId
     */
    protected abstract int getPositiveButtonStringId();

    /**
     * getter method
     *
     * @return titleStringId
     */
    protected abstract int getTitleStringId();
}
