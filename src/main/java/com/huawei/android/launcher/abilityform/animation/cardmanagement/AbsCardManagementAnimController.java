/*
 * Builds and runs the fade animation for the card management sheet. Scene type 0 fades views in;
 * any other scene type fades them out. The fade covers the title, description, page indicator,
 * buttons, blur view, back arrow icon and background, plus the cards when fading out. Subclasses
 * supply getSceneType and can hook preStart, amendExtraAnimation, getAlphaAnimationDelay and the
 * end and cancel callbacks. init registers a navigation event observer, which subclasses release
 * through unRegistNavigationEventObserver. Subclasses can also place a floating ImageView
 * screenshot of a card over its drag-layer position, and its height is kept in
 * mSourceBitmapHeight.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.ScaleTransformer;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.decouple.navigation.DefaultNavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public abstract class AbsCardManagementAnimController implements ISceneTransitionAnimation {
    /**
     * Duration in milliseconds shared by every view and drawable fade built here.
     */
    protected static final int ALPHA_ANIM_DURATION = 250;

    private static final String TAG = "AbsCardManagementAnimController";

    /* Navigation function monitoring interface */
    private NavigationEventObserver mNavigationEventObserver;

    /**
     * Loaded in init, so it stays null when the constructor returns early because no Launcher
     * exists.
     */
    protected Interpolator mSharpCurveInterpolator;

    protected Launcher mLauncher;

    /* Flag bit of RTL (Right To Left) mode */
    protected boolean mIsRtl;

    protected AbilityFormFullSheet mCardManagementSheet;

    /* Scale transformer of the card pages */
    protected ScaleTransformer mScaleTransformer;

    /**
     * Holds the most recent set built by executeCardManagementAnimation and is replaced on each
     * run.
     */
    protected AnimatorSet mAlphaAnimatorSet;

    /**
     * Height of the last floating screenshot built by initFloatingAbilityFormHostView, or 0 when
     * no bitmap was produced.
     */
    protected int mSourceBitmapHeight = 0;

    /**
     * Constructor
     *
     * @param sheet sheet to show
     */
    public AbsCardManagementAnimController(AbilityFormFullSheet sheet) {
        // Without a Launcher every field stays unset and init never runs, so start later logs an
        // error and returns.
        if (Launcher.getLauncher() == null) {
            return;
        }
        mLauncher = Launcher.getLauncher();
        mCardManagementSheet = sheet;
        mScaleTransformer = mCardManagementSheet.getScaleTransformer();
        init();
    }

    protected void init() {
        // Monitoring navigation function
        registNavigationEventObserver();
        mSharpCurveInterpolator = LauncherAnimUtils.loadInterpolator(mLauncher, com.huawei.android.launcher.R.interpolator.sharp_curve);
        if (mCardManagementSheet != null) {
            // mIsRtl stays false when the sheet is null.
            mIsRtl = RtlUtil.isRtl(mCardManagementSheet.getResources());
        }
    }

    private void executeCardManagementAnimation() {
        // The capacity of 8 is only an initial size; the list grows as the builders and
        // amendExtraAnimation add to it.
        List<Animator> animatorList = new ArrayList<>(8);
        buildAlphaAnimationForView(R.id.ability_form_title, animatorList);
        buildAlphaAnimationForView(R.id.ability_form_description, animatorList);
        buildAlphaAnimationForView(R.id.ability_form_full_sheet_HwDotsPageIndicator, animatorList);
        buildAlphaAnimationForView(R.id.button_set_default, animatorList);
        buildAlphaAnimationForView(R.id.button_add_to_screen, animatorList);
        buildAlphaAnimationForView(R.id.button_add_to_hi_board, animatorList);
        buildAlphaAnimationForBlurView(animatorList);
        // back arrow
        buildAlphaAnimationForBackArrow(animatorList);
        buildAlphaAnimationForBackGround(animatorList);
        // Add transparency animation to the cards
        if (mScaleTransformer != null && isNeedDecreaseTransparency()) {
            // Cards only get an animation when fading out, so an enter scene (type 0) leaves card
            // alpha to the transformer's own state.
            mScaleTransformer.buildAnimForCards(animatorList, false);
        }
        // Alpha animation supplement
        amendExtraAnimation(animatorList);
        mAlphaAnimatorSet = new AnimatorSet();
        mAlphaAnimatorSet.playTogether(animatorList);
        // The delay applies to the whole set, on top of each animator's own start delay, which is
        // 0 for the fades built here.
        setAlphaAnimationDelayTime(mAlphaAnimatorSet);
        // The listener is attached before start so the end and cancel hooks always get the
        // callbacks.
        addAlphaAnimationListener(mAlphaAnimatorSet);
        mAlphaAnimatorSet.start();
    }

    /**
     * Additional supplementary animation
     *
     * @param animatorList Animation list
     */
    protected void amendExtraAnimation(List<Animator> animatorList) {
        Logger.verbose(TAG + " amendExtraAnimation");
    }

    /**
     * Set the delayTime of the opacity change animation
     */
    private void setAlphaAnimationDelayTime(AnimatorSet alphaAnimatorSet) {
        if (alphaAnimatorSet == null) {
            return;
        }
        long delayTime = getAlphaAnimationDelay();
        // A delay of 0 or less leaves the set's start delay untouched.
        if (delayTime > 0) {
            alphaAnimatorSet.setStartDelay(delayTime);
        }
    }

    protected void buildAlphaAnimationForView(int id, List<Animator> listAnimator) {
        // An id missing from the sheet gives a null view, which the next overload skips without
        // adding an animator.
        View view = mCardManagementSheet.findViewById(id);
        buildAlphaAnimationForView(view, listAnimator);
    }

    protected void buildAlphaAnimationForView(View view, List<Animator> listAnimator) {
        if (view == null || listAnimator == null) {
            return;
        }

        boolean needDecreaseTransparency = isNeedDecreaseTransparency();
        // Fade direction follows the scene type: 1 to 0 when decreasing, 0 to 1 otherwise.
        float startValue = needDecreaseTransparency ? 1.0f : 0.0f;
        float endValue = needDecreaseTransparency ? 0.0f : 1.0f;
        buildAlphaAnimationForView(view, listAnimator, startValue, endValue);
    }

    protected void buildAlphaAnimationForView(View view, List<Animator> listAnimator, float startValue, float endValue) {
        buildAlphaAnimationForView(view, listAnimator, startValue, endValue, 0);
    }

    protected void buildAlphaAnimationForView(View view, List<Animator> listAnimator, float startValue,
            float endValue, long delayTime) {
        if (view == null || listAnimator == null) {
            return;
        }

        ObjectAnimator objectAnimator = new ObjectAnimator();
        objectAnimator.setTarget(view);
        // Uses the shared interpolator, which is null if init never ran.
        objectAnimator.setInterpolator(mSharpCurveInterpolator);
        PropertyValuesHolder alphaHolder =
                PropertyValuesHolder.ofFloat(View.ALPHA, startValue, endValue);
        objectAnimator.setValues(alphaHolder);
        objectAnimator.setStartDelay(delayTime);
        objectAnimator.setDuration(ALPHA_ANIM_DURATION);
        listAnimator.add(objectAnimator);
    }

    /**
     * Do you need to gradually reduce the transparency animation
     *
     * @return need true
     */
    protected boolean isNeedDecreaseTransparency() {
        // Any scene type other than 0 counts as a fade-out.
        return getSceneType() != 0;
    }

    private void buildAlphaAnimationForBlurView(List<Animator> listAnimator) {
        if (mLauncher == null || mLauncher.getDragLayer() == null) {
            return;
        }

        // The blur view is looked up in the launcher's drag layer, not in the sheet.
        buildAlphaAnimationForView(mLauncher.getDragLayer().findViewById(R.id.full_sheet_blur_view_id),
                listAnimator);
    }

    private void buildAlphaAnimationForBackArrow(List<Animator> listAnimator) {
        HwToolbar backArrow = mCardManagementSheet.findViewById(R.id.full_sheet_tool_bar);
        // A toolbar without a navigation icon gives a null drawable, which
        // buildAlphaAnimationForDrawable skips.
        Drawable drawable = backArrow.getNavigationIcon();
        buildAlphaAnimationForDrawable(drawable, listAnimator);
    }

    private void buildAlphaAnimationForBackGround(List<Animator> listAnimator) {
        Drawable backgroundDrawable = mCardManagementSheet.getBackground();
        buildAlphaAnimationForDrawable(backgroundDrawable, listAnimator);
    }

    private void buildAlphaAnimationForDrawable(Drawable drawable, List<Animator> listAnimator) {
        if (drawable == null) {
            return;
        }

        boolean needDecreaseTransparency = isNeedDecreaseTransparency();
        // Drawables take integer alpha from 0 to 255, unlike the 0 to 1 float range used for
        // views.
        int startValue = needDecreaseTransparency ? 255 : 0;
        int endValue = needDecreaseTransparency ? 0 : 255;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startValue, endValue);
        valueAnimator.setInterpolator(mSharpCurveInterpolator);
        valueAnimator.setDuration(ALPHA_ANIM_DURATION);
        valueAnimator.addUpdateListener((ValueAnimator variationValueAnimator) -> {
            // ofInt yields Integer values; invalidateSelf makes each new alpha repaint.
            drawable.setAlpha((Integer) variationValueAnimator.getAnimatedValue());
            drawable.invalidateSelf();
        });
        listAnimator.add(valueAnimator);
    }

    /**
     * Animation Listener
     */
    private void addAlphaAnimationListener(AnimatorSet alphaAnimatorSet) {
        alphaAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both callbacks only forward to overridable hooks, which only log by default.
                onAlphaAnimationEnd(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                onAlphaAnimationCancel(animation);
            }
        });
    }

    protected void onAlphaAnimationEnd(Animator animation) {
        Logger.verbose(TAG + " onAlphaAnimationEnd");
    }

    protected void onAlphaAnimationCancel(Animator animation) {
        Logger.verbose(TAG + " onAlphaAnimationCancel");
    }

    protected void preStart() {
        Logger.verbose(TAG + " preStart");
    }

    /**
     * Start animation
     */
    @Override
    public void start() {
        if (mCardManagementSheet == null) {
            Logger.err("AbsCardManagementAnimController", "start mCardManagementSheet is null");
            return;
        }
        // preStart runs on every start that gets past the null check, even when the alpha
        // animation is then skipped.
        preStart();

        // The enter scene with a translate animation skips the alpha animation
        if (!mCardManagementSheet.isTranslateAnim() || getSceneType() != 0) {
            executeCardManagementAnimation();
        }
    }

    /**
     * Cancel animation
     */
    @Override
    public void cancel() {
        Logger.verbose(TAG + " cancel");
    }

    /* Monitoring navigation function */
    protected void registNavigationEventObserver() {
        mNavigationEventObserver = new DefaultNavigationEventObserver();
        // Each call creates a new observer and overwrites the field, so only the newest one can
        // later be unregistered through it.
        NavigationEventObserverManager.getInstance().regist(mNavigationEventObserver);
    }

    /* Unmonitor navigation function */
    protected void unRegistNavigationEventObserver() {
        // Unregisters whatever the field holds now, which may be an observer installed by
        // setNavigationEventObserver.
        NavigationEventObserverManager.getInstance().unRegist(mNavigationEventObserver);
    }

    /**
     * Get animation type
     *
     * @return animation type
     */
    protected abstract int getSceneType();

    /**
     * Gets the final scaling ratio of the animation
     *
     * @return scale
     */
    protected float getFinalScale() {
        // Reads the scale stored on the sheet's current form info.
        return mCardManagementSheet.getCurrentInfo().getScaleInFullSheet();
    }

    /**
     * Create a floating ability card hostview
     *
     * @param hostView current cardhostview
     * @return host imageView
     */
    protected ImageView initFloatingAbilityFormHostView(AbilityFormHostView hostView) {
        // Passing no scaled view makes the corner radius fix ratio 1.
        return initFloatingAbilityFormHostView(hostView, null);
    }

    /**
     * Create a floating ability card hostview
     *
     * @param hostView one card
     * @param scaledView Scaled View
     * @return host imageView
     */
    protected ImageView initFloatingAbilityFormHostView(AbilityFormHostView hostView, View scaledView) {
        // Returns null when the host or any launcher container is missing, so callers must handle
        // a null result.
        if (hostView == null || mLauncher == null || mLauncher.getDragLayer() == null
                || mLauncher.getWorkspace() == null) {
            return null;
        }

        // Calculate floating copy screenshot size, location.
        int[] hostViewLocation = new int[2];
        float radiusFixRatio = getRadiusFixRatio(hostView, scaledView);
        Optional<Bitmap> contentBitmapOpt = hostView.getHostViewContentBitmap(radiusFixRatio);
        // A missing bitmap gives an empty ImageView whose size works out to 0 by 0.
        Bitmap bitmap = contentBitmapOpt.orElse(null);
        ImageView bitmapHostView = new ImageView(mLauncher);
        bitmapHostView.setImageBitmap(bitmap);
        int[] bitmapSize = getBitmapSize(bitmap);
        int bmpWidth = bitmapSize[0];
        int bmpHeight = bitmapSize[1];
        mSourceBitmapHeight = bmpHeight;
        Logger.info(TAG, String.format(Locale.ENGLISH, "initFloatingAbilityFormHostView bmpWidth=%d bmpHeight=%d",
                bmpWidth, bmpHeight));

        // Dragging the card reduces the screenshot by a certain ratio, so scale it back
        int[] pos = new int[2];
        // Fills pos with the host's drag-layer position and returns the scale applied along the
        // path.
        float hostScale = mLauncher.getDragLayer().getLocationInDragLayer(hostView, pos);
        AnimationUtils.logPosition(TAG, "long pressed form position", pos);
        // Centres the bitmap horizontally on the scaled host. For example, pos 100, bitmap width
        // 300, host width 280 and scale 1 give 100 - (300 - 280) / 2 = 90.
        hostViewLocation[0] = Math.round(pos[0] - (((float) bmpWidth) - hostView.getWidth() * hostScale) / 2);
        // With scale 1 the height term is 0, so for pos 200 and a drag bitmap padding of 20 the
        // result is 200 - 0 - 10 = 190.
        hostViewLocation[1] = Math.round(pos[1] - (bmpHeight - bmpHeight * hostScale) / 2
                - hostScale * mLauncher.getWorkspace().getDragBitmapPadding() / 2);

        // Contain the distance occupied by the field
        float mShiftForPadding = 2f;
        // Shifts down by the scaled top padding plus 2. For example, 190 with padding 12 and scale
        // 1 gives 190 + 12 + 2 = 204.
        int hostViewPaddingTop = hostViewLocation[1] + (int) (hostView.getPaddingTop() * hostScale) + (int)
                mShiftForPadding;
        hostViewLocation[1] = hostViewPaddingTop;

        AnimationUtils.logPosition(TAG, "new floating host view", hostViewLocation);

        // Configure the initial position of the newly created host view
        if (mIsRtl) {
            // In RTL the x becomes location minus screen width plus bitmap width. For example, 90
            // - 1080 + 300 = -690.
            bitmapHostView.setX(hostViewLocation[0]
                    - LauncherLayoutManager.getInstance().getCurrentConfig(mLauncher, false)
                    .getDisplayInfo().getScreenWidth() + bmpWidth);
        } else {
            bitmapHostView.setX(hostViewLocation[0]);
        }
        bitmapHostView.setY(hostViewLocation[1]);
        LinearLayout.LayoutParams hostViewLayoutParam = new LinearLayout.LayoutParams(bmpWidth, bmpHeight);
        // The pivot sits at the bitmap centre, so later scaling keeps the screenshot centred on
        // its position.
        bitmapHostView.setPivotX((float) bmpWidth / 2.0f);
        bitmapHostView.setPivotY((float) bmpHeight / 2.0f);
        bitmapHostView.setLayoutParams(hostViewLayoutParam);
        return bitmapHostView;
    }

    /**
     * Ratio used to fix the corner radius of the content bitmap
     *
     * @param hostView ability card
     * @param scaledView Shrinked View
     * @return radius fix ratio
     */
    private float getRadiusFixRatio(AbilityFormHostView hostView, View scaledView) {
        View contentView = hostView.getContentView();
        if (contentView == null || scaledView == null || contentView.getHeight() <= 0 || scaledView.getHeight() <= 0) {
            // Falls back to 1 when either view is missing or has not been measured with a positive
            // height.
            return 1f;
        }
        // Content height over scaled-view height, times the scaled view's Y scale. For example,
        // 400 / 200 * 0.5 = 1.0.
        float contentViewScale = (float) contentView.getHeight() / scaledView.getHeight() * scaledView.getScaleY();
        return contentViewScale;
    }

    private int[] getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return new int[]{0, 0};
        }
        return new int[]{bitmap.getWidth(), bitmap.getHeight()};
    }

    /**
     * Obtain the start delayTime of the alpha fade animation
     */
    protected long getAlphaAnimationDelay() {
        // The default of 0 means setAlphaAnimationDelayTime sets no delay.
        return 0;
    }

    @Override
    public void setNavigationEventObserver(NavigationEventObserver observer) {
        // The current observer is removed from the manager before the field that
        // unRegistNavigationEventObserver later passes to the manager is replaced; the new observer
        // is not registered here.
        if (mNavigationEventObserver != null) {
            NavigationEventObserverManager.getInstance().unRegist(mNavigationEventObserver);
        }
        mNavigationEventObserver = observer;
    }
}
