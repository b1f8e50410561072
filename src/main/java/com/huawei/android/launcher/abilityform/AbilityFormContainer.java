/*
 * Pops a form card out of a desktop icon as a floating container, animates it growing from the
 * icon and shrinking back, and lets the user keep the form on the workspace with the push pin or
 * by long-press dragging. showForIcon checks the icon, inflates the container and gets default
 * form info, then populateAndShow runs populate (calculator, host view, pin, sizes and offsets)
 * and show (attach, position, floating icon copy, animateOpen). The open and close animator sets
 * drive setProcess and setTranslate through the "process" and "translate" property names.
 * mOpenCloseAnimator holds whichever set is current, so a close can reverse a partly finished
 * open. Touch interception, drag listener callbacks and the pin click either close the container
 * or hand the form to DragLayer and the drag controller; closeComplete then removes the mask, the
 * floating icon and the drag listener.
 */
package com.huawei.android.launcher.abilityform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.AnimationUtils;
import android.view.animation.BaseInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.animation.cardmanagement.SetAsDefaultCardContainerAssistant;
import com.huawei.android.launcher.abilityform.animation.createcard.CreatCardAnimUtils;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolderCellLayout;
import com.huawei.android.launcher.common.utils.AnimStatusListenerAdapter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.decouple.navigation.DefaultNavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserver;
import com.huawei.android.launcher.decouple.navigation.NavigationEventObserverManager;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.popup.AbstractPopupContainer;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.system.SystemTraceHelper;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

/**
 * handle ability form and ability form container.
 *
 */
public class AbilityFormContainer extends AbstractPopupContainer implements DragSource,
        DragController.DragListener, View.OnLongClickListener, View.OnTouchListener,
        AbilityFormPushpin.PinViewClickListener, View.OnGenericMotionListener,
        BlurBackground {
    /**
     * ABILITY_FORM_READY_TO_REFRESH
     */
    public static final int ABILITY_FORM_READY_TO_REFRESH = 0;
    /**
     * ABILITY_FORM_REFRESH_ADVANCE
     */
    public static final int ABILITY_FORM_REFRESH_ADVANCE = 1;
    /**
     * ABILITY_FORM_REFRESH_DELAYED
     */
    public static final int ABILITY_FORM_REFRESH_DELAYED = 2;
    /**
     * ABILITY_FORM_REFRESH_FINISHED
     */
    public static final int ABILITY_FORM_REFRESH_FINISHED = 3;
    // Duration for animate process
    private static final long CLOSE_ANIMATE_DURATION = 400L;
    /**
     * Base open length, multiplied in show by the layout's duration scale: layout 4 gives 1.05 *
     * 400 = 420 ms and layouts 1 or the default give 0.8 * 400 = 320 ms. The container and icon
     * keyframe builders receive the unscaled value.
     */
    private static final long OPEN_ANIMATE_DURATION = 400L;
    // Duration for open alpha
    private static final long OPEN_ALPHA_DURATION_COMMON = 200L;
    /**
     * initFloatingIconView picks the adaptive or common value by isAdaptiveIcon and multiplies it
     * by the duration scale. Its ratio to mOpenAnimateDuration is the process at which
     * getOutlineRadius switches from the icon radius curve to the blend toward the form radius.
     */
    private static final long OPEN_ALPHA_DURATION_ADAPTIVE = 250L;
    // Duration for close alpha
    private static final long CLOSE_ALPHA_DURATION = 100L;
    /**
     * During a full 400 ms close the container alpha holds at 1 for this delay and then fades over
     * CLOSE_ALPHA_DURATION. With the common value the fade runs from 250 ms to 350 ms; with the
     * adaptive value it runs from 200 ms to 300 ms.
     */
    private static final long CLOSE_ALPHA_DELAY_COMMON = 250L;
    private static final long CLOSE_ALPHA_DELAY_ADAPTIVE = 200L;
    /**
     * The pin shrinks to zero within the last part of the close; createClosePinAnimator compares
     * the close length with 400 - 100 = 300 ms to decide whether the pin starts visible.
     */
    private static final long CLOSE_PIN_SCALE_DURATION = 100L;
    // process of pin scale animation finished after previous one
    private static final float OPEN_PIN_SCALE_DELAY = 300L;
    /**
     * Used as 350 / 400 = 0.875 of the open animation: the container reaches full alpha there and
     * the floating icon starts fading there.
     */
    private static final long OPEN_CONTAINER_INTERVAL_DURATION = 350L;
    private static final long OPEN_ABILITY_CONTENT_DURATION = 300L;
    /**
     * The container stays fully transparent for this delay at the start of the open animation. The
     * same delay posts the check that decides whether the form content cross-fades in early.
     */
    private static final long OPEN_CONTAINER_ALPHA_DELAY = 50L;
    // Radius definition for ability form view
    private static final int VIEW_RADIUS_DP = 16;
    /**
     * Starting corner radius in dp of the growing shape; the constructor converts it to pixels
     * into mIconRadius.
     */
    private static final int ICON_RADIUS_DP_ADVICE = 20;
    private static final long CLOSE_CONTAINER_BACKGROUND_MASK_DURATION = 250L;
    private static final long OPEN_CONTAINER_BACKGROUND_MASK_DURATION = 250L;
    // Duration for spring animation
    private static final long SPRING_ANIMATION_DURATION = 700L;
    // Min aspect ratio need zoom process
    private static final float MIN_ASPECT_RATIO_NEED_ZOOM = 2.5F;
    /**
     * Delay before TalkBack hover focus is moved into the container when the set-as-default
     * assistant shows it.
     */
    private static final long TALKBACK_HOVER_EVENT_DELAYED = 800L;

    private static final String TAG = "AbilityFormContainer";

    // For radius coefficient of open form.
    private static final float SMALL_SIZE_OPEN_ICON_RADIUS_COEFFICIENT = 0.5F;
    private static final float MEDIUM_SIZE_OPEN_ICON_RADIUS_COEFFICIENT = 0.8F;
    private static final float LARGE_SIZE_OPEN_ICON_RADIUS_COEFFICIENT = 0.8F;
    private static final float TINY_SIZE_OPEN_ICON_RADIUS_COEFFICIENT = -0.5F;

    // For radius coefficient of close form.
    private static final float SMALL_SIZE_CLOSE_ICON_RADIUS_COEFFICIENT = 2.3F;
    private static final float MEDIUM_SIZE_CLOSE_ICON_RADIUS_COEFFICIENT = 3.3F;
    private static final float LARGE_SIZE_CLOSE_ICON_RADIUS_COEFFICIENT = 4.0F;
    private static final float TINY_SIZE_CLOSE_ICON_RADIUS_COEFFICIENT = -0.55F;

    // Margin top for push pin under end drag mode
    private static final float PIN_MARGIN_TOP_END_DP = -14F;

    private static final String PROCESS_PROPERTY = "process";
    /**
     * Per-layout multipliers for the open length, chosen in setOpenAnimationDurationScale from the
     * form layout value.
     */
    private static final float SMALL_SIZE_OPEN_ANIMATION_DURATION_SCALE = 0.8F;
    private static final float MEDIUM_SIZE_OPEN_ANIMATION_DURATION_SCALE = 1F;
    private static final float LARGE_SIZE_OPEN_ANIMATION_DURATION_SCALE = 1.05F;
    private static final float TINY_SIZE_OPEN_ANIMATION_DURATION_SCALE = 0.8F;
    /**
     * Horizontal fraction of the container width where the pin's press tilt is centred;
     * initGravityPoint uses 0.7 of the height for the vertical part.
     */
    private static final float PRESS_GRAVITY_LOCATION = 0.3F;
    private static final int PIN_FADEOUT_ANIMATE_DURATION = 100;
    private static final int COORDINATE_ARRAY_SIZE = 2;
    /**
     * The mirrored lottie file is chosen when the launcher resources are right-to-left, matching
     * the mirrored static pin image.
     */
    private static final String PIN_LOTTIE_JSON_PATH = "create_card_pin_lottie" + File.separator
            + "create_card_ability_form_pushpin.json";
    private static final String PIN_LOTTIE_JSON_PATH_RTL = "create_card_pin_lottie" + File.separator
            + "create_card_ability_form_pushpin_mirror.json";
    /**
     * Form being shown. populate sets it, and the TalkBack description, the close report and the
     * pin click all read it afterwards.
     */
    private LauncherAbilityFormInfo mLauncherAbilityFormInfo;
    /**
     * Only stored and returned through setAcquiredTime and getAcquiredTime; reportAbilityFormStay
     * resets it to 0.
     */
    private long mAcquiredTime = 0;
    /**
     * Bitmap copy of the original icon. It shrinks or fades over the container during open and
     * close and is hidden once the open finishes.
     */
    private AbilityFormFloatingView mFloatingIcon;
    private AbilityFormHostView mAbilityFormHostView;
    private AbilityFormPushpin mAbilityFormPushpin;
    private LottieAnimationView mAbilityFormPushpinLottie;
    private AbilityFormCalculator mAbilityFormCalculator;
    private final Point mIconLastTouchPos = new Point();
    /**
     * Icon size divided by container width and height. These are the container's scale factors at
     * process 0, so the container starts exactly icon-sized.
     */
    private float[] mScales;
    private float mOutlineRadius;
    /**
     * Each of these arrays holds an {x, y} or {width, height} pair from AbilityFormCalculator.
     * setScalePivot requires length 2 before it uses them.
     */
    private int[] mIconLocation;
    private int[] mContainerLocation;
    private int[] mContainerSize;
    /**
     * Absolute swipe speed. It drives the spring overshoot, and a value of 0 skips the swipe
     * response report.
     */
    private float mSwipeVelocity;
    private Interpolator mFrictionCurve;
    private float mIconRadiusCoefficient;
    private float mOpenAnimationDurationScale = 1.0f;
    private int mIconSize;
    /**
     * Uptime stamps: form request start, sync acquire return, open start and open end.
     * reportSwipeAbilityForm turns them into three intervals, and reportAbilityFormStay clears
     * them.
     */
    private long mOpenAnimationTime = 0;
    private long mEndAnimationTime = 0;
    private long mStartAbilityFormTime = 0;
    private long mResponseAbilityFormTime = 0;
    private long mCloseAlphaDelay = CLOSE_ALPHA_DELAY_COMMON;
    private long mOpenAlphaDuration = OPEN_ALPHA_DURATION_COMMON;
    private long mOpenAnimateDuration = OPEN_ANIMATE_DURATION;
    /**
     * Set when the last ACTION_DOWN landed inside the visible container. Later ACTION_MOVE events
     * are intercepted only when it is false.
     */
    private boolean mIsDownInView = false;
    private boolean mIsRightButtonPressed = false;
    private float mTranslate;
    private float mIconRadius;
    /**
     * mIsClosing blocks long-press and pin actions and makes the open end handler return early.
     * mIsOpening selects open or close formulas in setProcess, getOutlineRadius and
     * setIconRadiusCoefficient.
     */
    private boolean mIsClosing = false;
    private boolean mIsOpening = false;
    /**
     * True from the pin click until closeComplete. Touches are refused while it is set, and the
     * mask is removed without fading.
     */
    private boolean mIsOnDropping = false;
    private boolean mIsClickValidate = true;
    private boolean mIsCloseOnIntercept = false;
    private boolean mIsShowFromIconInRecentLayout = false;
    /**
     * Moves through READY (set in populateAndShow), then ADVANCE or DELAYED (set from outside
     * through setAbilityFormRefreshStatus), then FINISHED. ADVANCE cross-fades content 50 ms into
     * the open; DELAYED runs the host view's refresh animation at the end of the open.
     */
    private int mAbilityFormRefreshStatus = ABILITY_FORM_READY_TO_REFRESH;
    /**
     * True from show until the 50 ms post, the open end, the close end or an assistant's postShow
     * clears it; callers read it through isReadyOpenAnimation.
     */
    private boolean mIsReadyOpenAnimation = false;
    /**
     * Extra scale and offsets used only with dynamic layout; they widen the container by 2 *
     * mTransitionOffsetX pixels. With the defaults the scale is 1 and the offsets are 0.
     */
    private float mExtraScale = 1.0f;
    private int mTransitionOffsetX = 0;
    private int mTransitionOffsetY = 0;
    private AbilityFormContainerExtension mAssistant;
    private HwAdvancedCardView mContentView;
    private AbilityFormContainerBackground mBackgroundMask;
    /**
     * Focuses the container for TalkBack and makes the drag layer inaccessible so focus stays
     * inside. handleClose restores drag layer accessibility.
     */
    private Runnable mHoveredRunnable = () -> {
        setFirstPopupViewHovered();
        TalkBackUtils.setDragLayerNoAccessibility();
    };

    /**
     * Creates the container.
     *
     * @param context The application's context.
     */
    public AbilityFormContainer(Context context) {
        // Delegates to the three-argument constructor with no attributes and no default style.
        this(context, null);
    }

    public AbilityFormContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbilityFormContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // A zero radius from AbilityFormUtil.getFaRadius falls back to 16 dp. For example, at
        // density 3 the outline radius becomes 48 px and the icon radius 60 px.
        float faRadius = AbilityFormUtil.getFaRadius(context);
        mOutlineRadius = (Float.compare(faRadius, 0.0f) == 0
                ) ? VIEW_RADIUS_DP * density : faRadius;
        mIconRadius = ICON_RADIUS_DP_ADVICE * density;

        // The same friction interpolator drives every animator added to the open and close sets,
        // because a set's interpolator is applied to its children.
        mFrictionCurve = AnimationUtils.loadInterpolator(context, com.huawei.android.launcher.R.interpolator.friction25);
    }

    /**
     * Set swipe icon of desktop to pop up.
     * @param icon clicked icon, initialization failed when null.
     * @param velocity the swipe speed of icon
     */
    public static AbilityFormContainer showForIcon(BubbleTextView icon, float velocity) {
        // Uses no assistant, so the default open animation and validity checks apply.
        return showForIcon(icon, velocity, null);
    }

    public static AbilityFormContainer showForIcon(BubbleTextView icon, float velocity,
            AbilityFormContainerExtension assistant) {
        // Returns null, with nothing shown, for card folder icons, for any check that fails in
        // createContainerAndFormInfo, and for form info whose layout value is 6.
        SystemTraceHelper.traceBegin("AbilityFormContainer.showForIcon");
        if (isIconInCardFolder(icon)) {
            return null;
        }
        Pair<AbilityFormContainer, LauncherAbilityFormInfo> tuple =
                createContainerAndFormInfo(icon, velocity, assistant);
        if (tuple == null || (tuple.second != null && tuple.second.getFormLayout() == 6)) {
            return null;
        }
        AbilityFormContainer container = tuple.first;
        // The flag and the assistant must be set before populateAndShow: show reads mAssistant
        // through needAnimationOpen and postShow, and calcExtraOffsetX and calcExtraOffsetY also
        // consult it.
        container.setIsShowFromIconInRecentLayout(isIconInRecentLayout(icon));
        container.setAssistant(assistant);
        if (assistant != null) {
            assistant.setContainerAndFormInfo(container, tuple.second);
        }
        container.populateAndShow(icon, tuple.second, Math.abs(velocity));
        SystemTraceHelper.traceEnd();
        // Runs after populateAndShow because setContentDescription needs mLauncherAbilityFormInfo,
        // which populate assigns.
        container.handleFormShowTalkBack(icon, assistant);
        // Right-mouse handling is registered last, so secondary clicks are handled only once the
        // container has been shown.
        container.setOnGenericMotionListener(container);
        return container;
    }

    private void handleFormShowTalkBack(BubbleTextView icon, AbilityFormContainerExtension assistant) {
        if (icon == null) {
            Logger.warn(TAG, "handleAbilityFormContainerShow bubbleTextView is null");
            return;
        }
        // The content description is set even when TalkBack is off. Only the spoken announcement
        // and hover focus depend on TalkBack.
        setContentDescription();
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "handleAbilityFormContainerShow launcher is null");
            return;
        }
        // The set-as-default assistant announces even when the full form sheet is open, and its
        // hover focus is posted 800 ms later instead of being run at once.
        boolean isSetAsDefault = (assistant instanceof SetAsDefaultCardContainerAssistant);
        if (launcher.isAbilityFormFullSheetOpen() && !isSetAsDefault) {
            Logger.warn(TAG, "handleAbilityFormContainerShow is AbilityFormFullSheetOpen");
            return;
        }
        announceAppExpanded(isSetAsDefault);
        if (isSetAsDefault) {
            postDelayed(mHoveredRunnable, TALKBACK_HOVER_EVENT_DELAYED);
        } else {
            mHoveredRunnable.run();
        }
    }

    private void setContentDescription() {
        // Both fields come from onFinishInflate and populate; if either is missing, no description
        // is set.
        if (mLauncherAbilityFormInfo == null || mAbilityFormHostView == null) {
            Logger.warn(TAG, String.format(Locale.ROOT,
                    "setContentDescription mLauncherAbilityFormInfo:%s ,mAbilityFormHostView : %s",
                    mLauncherAbilityFormInfo, mAbilityFormHostView));
            return;
        }
        // The form description and the host view description are concatenated with no separator.
        setContentDescription(
                mLauncherAbilityFormInfo.getAbilityFormDescription() + mAbilityFormHostView
                        .getFormHostViewDescription());
    }

    private void setFirstPopupViewHovered() {
        // Marking the container hovered before sending the hover event gives TalkBack a focused
        // view to announce.
        setHovered(true);
        TalkBackUtils.handleAccessibilityHoverEvent(this);
    }

    private void announceAppExpanded(boolean isSetAsDefault) {
        // The set-as-default flow announces the application name; every other flow announces the
        // expanded-app string.
        String message = isSetAsDefault ? getContext().getString(R.string.app_name)
                : getContext().getString(R.string.app_expanded);
        Utilities.sendAccessibilityEvent(message);
    }

    /**
     * Create container and get the ability form info of the icon
     *
     * @param icon BubbleTextView
     * @param assistant AbilityFormContainerExtension
     * @return AbilityFormContainer and LauncherAbilityFormInfo
     */
    private static Pair<AbilityFormContainer, LauncherAbilityFormInfo> createContainerAndFormInfo(
            BubbleTextView icon, float velocity, AbilityFormContainerExtension assistant) {
        // Each rejection returns null and leaves the icon unchanged, except the two unsupported
        // cases below, which spring the icon as feedback.
        if (icon == null) {
            Logger.warn(TAG, "Icon is null!");
            return null;
        }
        Launcher launcher = Launcher.getLauncher(icon.getContext());
        if (launcher == null) {
            return null;
        }

        // Only one container may be open. A second swipe while one is open clears the icon's focus
        // and shows nothing.
        if (getOpen(launcher) != null) {
            icon.clearFocus();
            return null;
        }
        if (launcher.isInEditMode() || launcher.isMultiChoiceMode()) {
            return null; // If edit state or multiChoice, forbidden ability form.
        }
        if (!(icon.getTag() instanceof ItemInfo)) {
            return null;
        }
        ItemInfo info = (ItemInfo) icon.getTag();
        // The assistant bypass comes before the ShortcutInfo cast further down, so the item is not
        // checked here when the container is only reused for an animation.
        if (!isItemInfoValid(assistant, info)) {
            return null;
        }
        Logger.info(TAG, "showForIcon");

        // Unsupported icons report with value 3 and get the spring bounce from animateIcon instead
        // of a container.
        if (!isSupportAbilityFormSwipe(assistant, icon)) {
            if (icon.getDetector() != null) {
                icon.getDetector().reportDataOfSwipeAbilityForm(launcher, 3, null, icon, false);
            }
            Logger.info(TAG, "showForIcon -> not Support ability form, return and start spring animator.");
            animateIcon(icon, Math.abs(velocity));
            return null;
        }

        // Asks the model's form data provider for the icon's default form. An empty Optional also
        // ends in the spring bounce.
        Optional<LauncherAbilityFormInfo> formInfoOptional =
                launcher.getModel().getAbilityFormDataProvider().generateDefaultAbilityFormInfo((ShortcutInfo) info);
        if (!formInfoOptional.isPresent()) {
            Logger.info(TAG, "showForIcon -> no fa information is found, return and start spring animator.");
            animateIcon(icon, Math.abs(velocity));
            return null;
        }

        // Inflating with the drag layer as parent but without attaching gives DragLayer layout
        // params; show later adds the container to the popup container itself.
        View container = launcher.getLayoutInflater().inflate(R.layout.ability_form_container,
                launcher.getDragLayer(), false);
        if (!(container instanceof AbilityFormContainer)) {
            return null;
        }
        AbilityFormContainer abilityFormContainer = (AbilityFormContainer) container;
        return new Pair<>(abilityFormContainer, formInfoOptional.get());
    }

    private static boolean isItemInfoValid(AbilityFormContainerExtension assistant, ItemInfo info) {
        // An assistant that only reuses the container for animation skips the item checks
        // entirely.
        if (assistant != null && assistant.isJustReuseAbilityContainerForAnimation()) {
            return true;
        }
        // Only ShortcutInfo items whose item type is 0 can open a form.
        return (info instanceof ShortcutInfo) && (info.getItemType() == 0);
    }

    private static boolean isSupportAbilityFormSwipe(AbilityFormContainerExtension assistant, BubbleTextView icon) {
        if (assistant != null && assistant.isJustReuseAbilityContainerForAnimation()) {
            return true;
        }
        /**
         * true: need check the device level
         */
        return AbilityFormUtil.isSupportAbilityFormSwipe(icon.getInfo(), icon, true);
    }

    /**
     * animateIcon
     *
     * @param icon BubbleTextView the icon to animate
     * @param velocity float the swipe velocity when handle ability form container show
     */
    private static void animateIcon(BubbleTextView icon, float velocity) {
        // The interpolator's output becomes the animated value because the range is 0 to 1. For
        // velocity 1 at fraction 0.175, SpringInterpolator returns about -5.44, so the icon moves
        // about 5 px upward and then swings back to 0.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(icon,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0.0f, 1.0f));
        animator.setDuration(SPRING_ANIMATION_DURATION);
        animator.setInterpolator(new SpringInterpolator(velocity));
        animator.start();
    }

    /**
     * Get current container.
     *
     * @param launcher launcher
     * @return this
     */
    public static AbilityFormContainer getOpen(Launcher launcher) {
        // Looks up the open floating view of type 4, which matches isOfType below.
        return (AbilityFormContainer) AbstractFloatingView.getOpenView(launcher, 4);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The host view is hidden from accessibility because the container itself carries the
        // combined form and host description.
        mAbilityFormHostView = (AbilityFormHostView) findViewById(R.id.ability_form_view);
        mAbilityFormHostView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // mContentView is the card view whose shadow is disabled during the open, enabled at its
        // end, and disabled again on close or pin.
        mContentView = mAbilityFormHostView.getContentView();

        initAbilityFormPushPin();
        mAbilityFormPushpinLottie = (LottieAnimationView) findViewById(R.id.ability_form_pushpin_lottie);

        // The mask created here is reused by getBackgroundMask, added to the drag layer when the
        // open starts, and cleared to null when it is removed.
        mBackgroundMask = new AbilityFormContainerBackground(this.getContext());
    }

    /**
     * Show push pin animation while dragging ability form into workspace.
     */
    public void showPushPinLottieAnim() {
        if (mAbilityFormPushpinLottie == null) {
            return;
        }
        // A running lottie is paused before its file is replaced, so the new animation restarts
        // from progress 0.
        if (mAbilityFormPushpinLottie.isAnimating()) {
            mAbilityFormPushpinLottie.pauseAnimation();
        }
        if (mAbilityFormPushpinLottie.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) mAbilityFormPushpinLottie.getLayoutParams();
            // Uses the same negative top and end margin as the static pin, so the lottie overlays
            // it exactly.
            params.topMargin = (int) LayoutUtil.dpToPx(getContext(), PIN_MARGIN_TOP_END_DP);
            params.setMarginEnd(params.topMargin);
            mAbilityFormPushpinLottie.setLayoutParams(params);
        }
        String lottiePath = PIN_LOTTIE_JSON_PATH;
        if (Launcher.getLauncher() != null
                && RtlUtil.isRtl(Launcher.getLauncher().getResources())) {
            lottiePath = PIN_LOTTIE_JSON_PATH_RTL;
        }
        mAbilityFormPushpinLottie.setAnimation(lottiePath);
        mAbilityFormPushpinLottie.setProgress(0F);
        mAbilityFormPushpinLottie.setVisibility(VISIBLE);
        // Old listeners are removed first; repeated calls would otherwise stack one start listener
        // per call.
        mAbilityFormPushpinLottie.removeAllAnimatorListeners();
        mAbilityFormPushpinLottie.addAnimatorListener(pushPinLottieAnimatorListener());
        mAbilityFormPushpinLottie.playAnimation();
    }

    private AnimatorListenerAdapter pushPinLottieAnimatorListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The static pin disappears when the lottie starts, leaving only the animated pin
                // visible.
                if (mAbilityFormPushpin != null) {
                    mAbilityFormPushpin.setVisibility(GONE);
                }
                Logger.info(TAG, "push pin lottie animation start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Logger.info(TAG, "push pin lottie animation end");
            }
        };
    }

    private void cancelPushPinLottieAnim() {
        if (mAbilityFormPushpinLottie == null) {
            return;
        }
        // Pauses and hides the lottie; the static pin is not made visible again here.
        if (mAbilityFormPushpinLottie.isAnimating()) {
            mAbilityFormPushpinLottie.pauseAnimation();
        }
        mAbilityFormPushpinLottie.setVisibility(GONE);
    }

    private void initAbilityFormPushPin() {
        mAbilityFormPushpin = (AbilityFormPushpin) findViewById(R.id.ability_form_pushpin);
        // Without a launcher, the pin gets neither an image nor a click listener. The field is
        // still set, so later calls on it still have a view.
        if (Launcher.getLauncher() == null) {
            return;
        }
        if (RtlUtil.isRtl(Launcher.getLauncher().getResources())) {
            mAbilityFormPushpin.setImageResource(R.drawable.ic_ability_form_pin_mirror);
        } else {
            mAbilityFormPushpin.setImageResource(R.drawable.ic_ability_form_pin);
        }
        // Both this click listener and the PinViewClickListener registered in createPushPinButton
        // lead to onPinClick.
        mAbilityFormPushpin.setOnClickListener(this::onPinClick);
    }

    private void populateAndShow(BubbleTextView bubbleTextView, LauncherAbilityFormInfo abilityFormInfo,
            float swipeVelocity) {
        mSwipeVelocity = swipeVelocity;

        // The call report is sent before any layout work, using the absolute swipe speed.
        if (bubbleTextView.getDetector() != null) {
            bubbleTextView.getDetector().reportDataOfCallAbilityForm(mLauncher, mSwipeVelocity, abilityFormInfo);
        }

        mAbilityFormHostView.setTag(abilityFormInfo);
        mAbilityFormHostView.setHapticFeedbackEnabled(false);
        // A form id of 0 marks the host view so the form is deleted when the container closes.
        mAbilityFormHostView.setDeleteFormInContainer(abilityFormInfo.getFormId() == 0L);
        mAbilityFormHostView.setAbilityFormInfoNeedBlur(abilityFormInfo, "ABILITY_FORM");

        mContentView.setShadowEnabled(true);
        // Shadow size 0 during the open; doAnimationEndOnShowForm raises it to 1 once the card is
        // full size.
        mContentView.setShadowSize(0);

        // mOriginalIcon is needed by the floating icon copy, setTranslate and the close reports.
        mOriginalIcon = bubbleTextView;
        mOriginalIcon.cancelColorFilter();

        abilityFormInfo.setAbilityFormHostView(mAbilityFormHostView);
        abilityFormInfo.setAbilityFormContainer(true);

        if (null != mOriginalIcon.getInfo()) {
            abilityFormInfo.setOriginIconComponentName(mOriginalIcon.getInfo().getTargetComponent());
        }
        // Uptime stamps around the synchronous acquire measure how long getting the form took, for
        // reportSwipeAbilityForm.
        mStartAbilityFormTime = SystemClock.uptimeMillis();
        mAbilityFormRefreshStatus = ABILITY_FORM_READY_TO_REFRESH;
        populate(mOriginalIcon, abilityFormInfo);
        // Must follow populate, because mContainerSize is filled only in initSizeAndLocations.
        AbilityFormUtil.fillFormSizeParams(abilityFormInfo.getIntent(), mContainerSize);
        mLauncher.getAbilityFormHost().acquiredFormInfoSync(abilityFormInfo);
        mResponseAbilityFormTime = SystemClock.uptimeMillis();
        show(bubbleTextView, abilityFormInfo);
    }

    /**
     * Cancel the press animation when the container view is opened.
     */
    public void cancelPushpinAnim() {
        if (mAbilityFormPushpin != null) {
            mAbilityFormPushpin.cancelPressTiltAnim();
        }
    }

    private void initFloatingIconView(BubbleTextView originalIcon) {
        Context context = getContext();
        // The floating bitmap is drawn at the inverse of the container scales, since the floating
        // view's process property scales it. For scales 0.25 and 0.5 the factors are 4 and 2.
        int bitmapSize = mAbilityFormCalculator.getIconSize();
        float[] scalesForDrawable = new float[2];
        scalesForDrawable[0] = 1.0f / mScales[0];
        scalesForDrawable[1] = 1.0f / mScales[1];
        boolean isNeedCutHyalineForBitmap = true;
        mFloatingIcon = new AbilityFormFloatingView(context, originalIcon, bitmapSize, scalesForDrawable,
                isNeedCutHyalineForBitmap);

        // set floating view size.
        LinearLayout.LayoutParams floatingLp = new LinearLayout.LayoutParams(mIconSize, mIconSize);
        // The floating view is icon-sized without its transparent margin and sits at the icon's
        // location on the popup container.
        mFloatingIcon.setLayoutParams(floatingLp);
        getPopupContainer().addView(mFloatingIcon);
        mFloatingIcon.setX(mIconLocation[0]);
        mFloatingIcon.setY(mIconLocation[1]);
        // Adaptive icons get a longer open alpha and a shorter close delay. The open value is
        // multiplied by mOpenAnimationDurationScale, which show sets before calling this method;
        // for example 0.8 * 250 = 200 ms.
        if (mFloatingIcon.isAdaptiveIcon()) {
            mOpenAlphaDuration = (long) (mOpenAnimationDurationScale * OPEN_ALPHA_DURATION_ADAPTIVE);
            mCloseAlphaDelay = CLOSE_ALPHA_DELAY_ADAPTIVE;
        } else {
            mOpenAlphaDuration = (long) (mOpenAnimationDurationScale * OPEN_ALPHA_DURATION_COMMON);
            mCloseAlphaDelay = CLOSE_ALPHA_DELAY_COMMON;
        }
        Logger.info(TAG, "initFloatingIconView -> scales:" + Arrays.toString(mScales)
                + ", iconSizeWithoutHyaline:" + mIconSize + ", locations:" + Arrays.toString(mIconLocation));
    }

    /**
     * Calculate animation parameters.
     *
     * @param icon              the icon the form is shown for.
     * @param launcherAbilityFormInfo the ability form info.
     */
    private void populate(BubbleTextView icon, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // The calculator derives sizes and locations from the icon and form layout. The host view,
        // pin and size fields read it, so it must be created first.
        mAbilityFormCalculator = new AbilityFormCalculator(getContext(),
                icon, launcherAbilityFormInfo.getFormLayout());
        // provide launcherAbilityFormInfo to AbilityFormCalculator.
        mAbilityFormCalculator.updateInfo(launcherAbilityFormInfo);
        mLauncherAbilityFormInfo = launcherAbilityFormInfo;
        // apply ability form information to AbilityFormHostView
        updateAbilityFormHostView(mLauncherAbilityFormInfo);

        // create push pin button
        createPushPinButton();

        initSizeAndLocations();
    }

    /**
     * Init params needed by animation.
     */
    private void initSizeAndLocations() {
        // Caches the calculator's icon position, container position, container size and icon size
        // without transparency; setScalePivot, orientAboutObject and setProcess all read these
        // fields.
        mIconLocation = mAbilityFormCalculator.getIconLocation();
        mContainerLocation = mAbilityFormCalculator.getLocation();
        mContainerSize = mAbilityFormCalculator.getSize();
        mIconSize = mAbilityFormCalculator.getIconSizeWithoutHyaline();
        mScales = getContainerScales();
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(getContext());
            // Dynamic layout only: the icon's transparent margin, less the form's width
            // compensation, becomes the horizontal offset. If the compensation covers the margin,
            // there is no offset and mExtraScale stays 1.
            mTransitionOffsetX = cellNumCalculator.getFixedIconHyalineSize();
            int transparentWidth = cellNumCalculator.getFormWidthCompValue();
            if (mTransitionOffsetX <= transparentWidth) {
                mTransitionOffsetX = 0;
                return;
            }
            if (transparentWidth > 0) {
                mTransitionOffsetX = mTransitionOffsetX - transparentWidth;
            }
            int width = mContainerSize[0];
            int height = mContainerSize[1];
            // Example: margin 10, compensation 4 gives an offset of 6. A 400x100 container (ratio
            // 4) adds 2 to give 8, so mExtraScale = 416 / 400 = 1.04 and mTransitionOffsetY =
            // round(0.04 * 100 / 2) = 2.
            if (width / (float) height > MIN_ASPECT_RATIO_NEED_ZOOM) {
                mTransitionOffsetX += 2;
            }
            mExtraScale = (width + (2 * mTransitionOffsetX)) / (float) width;
            mTransitionOffsetY = Math.round((mExtraScale - 1) * height / 2);
            // The sign is flipped for right-to-left, so calcExtraOffsetX shifts toward the other
            // side.
            if (mIsRtl) {
                mTransitionOffsetX = -1 * mTransitionOffsetX;
            }
        }
    }

    /**
     * Perform the animation and display the container.
     *
     * @param icon BubbleTextView
     * @param launcherAbilityFormInfo LauncherAbilityFormInfo
     */
    private void show(BubbleTextView icon, LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // mIsOpen and the ready flag are set before the view is added, so other code that checks
        // them during attachment sees an opening container.
        mIsOpen = true;
        mIsReadyOpenAnimation = true;
        // The duration scale must be set before initFloatingIconView, which multiplies the open
        // alpha duration by it.
        setOpenAnimationDurationScale();
        mOpenAnimateDuration = (long) (mOpenAnimationDurationScale * OPEN_ANIMATE_DURATION);
        // The container is added before orientAboutObject, which measures and positions it in the
        // popup container.
        getPopupContainer().addView(this);
        orientAboutObject();

        // Drag listening lets onDragStart and onDragEnd hide and finish the container during a
        // drag; closeComplete removes the listener.
        mLauncher.getDragController().addDragListener(this);

        // obtain floating bitmap from the original view.
        initFloatingIconView(icon);
        // When an assistant declines the open animation, no animator runs here and the assistant's
        // postShow is responsible for the visuals.
        if (needAnimationOpen()) {
            // animation open.
            animateOpen(launcherAbilityFormInfo);
            // change layout transition to Default
            setLayoutTransition(new LayoutTransition());
        }

        if (mAssistant != null) {
            // With an assistant, the ready flag is cleared at once instead of waiting for the 50
            // ms post.
            mIsReadyOpenAnimation = false;
            mAssistant.postShow();
        }
    }

    /**
     * need Animation Open
     *
     * @return boolean
     */
    public boolean needAnimationOpen() {
        // True when there is no assistant or the assistant asks for the default open animation.
        return mAssistant == null || mAssistant.isNeedExecuteAnimateOpen();
    }

    private void updateAbilityFormHostView(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // Text is hidden and sized 0, so the host view shows only the form content inside the
        // container.
        mAbilityFormHostView.setTextVisible(false);
        mAbilityFormHostView.setTextSize(0.0f);
        // update paddingTop and paddingBottom in AbilityFormHostView.
        mAbilityFormHostView.updatePaddingAndSize(mAbilityFormCalculator);
        // This is where the ability form view really populates its content.
        mAbilityFormHostView.applyAbilityFormInfo(this, launcherAbilityFormInfo);
    }

    private void createPushPinButton() {
        if (!(mAbilityFormPushpin.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            Logger.err(TAG, "createPushPinButton layout params is wrong");
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAbilityFormPushpin.getLayoutParams();
        // The same dp value is used for top margin and end margin, placing the pin diagonally
        // outside the top-end corner.
        params.topMargin = (int) LayoutUtil.dpToPx(getContext(), PIN_MARGIN_TOP_END_DP);
        params.setMarginEnd(params.topMargin);

        // init the press animation and click action for the pin button.
        mAbilityFormPushpin.initPressAnimation(this, mAbilityFormCalculator.getMaxDegree());
        mAbilityFormPushpin.setClickListener(this);
    }

    protected void orientAboutObject() {
        // MeasureSpec value 0 means unspecified, so the container measures to the size it wants
        // before being positioned.
        measure(0, 0);
        Logger.info(TAG, "orientAboutObject -> iconLocatesation:"
                + Arrays.toString(mContainerLocation));
        int transX = calcExtraOffsetX();
        int transY = (int) calcExtraOffsetY();
        Logger.info(TAG, "orientAboutObject transX:" + transX + " transY:" + transY);
        // The container is placed at the calculator's location, less the dynamic layout offsets;
        // both offsets are 0 when dynamic layout is off.
        setX(mContainerLocation[0] - transX);
        setY(mContainerLocation[1] - transY);
    }

    private int calcExtraOffsetX() {
        if (!DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            return 0;
        }
        if (!needAnimationOpen()) {
            return 0;
        }
        // No horizontal shift is applied when the container's horizontal middle lies over the
        // icon.
        int windowMiddle = mContainerLocation[0] + mContainerSize[0] / 2;
        if (windowMiddle < (mIconLocation[0] + mIconSize) && windowMiddle > mIconLocation[0]) {
            return 0;
        }
        // Panel width is the workspace width divided by its panel count, or 0 with no workspace.
        // For an icon in the right half of a 1080 px panel (x = 700) and a container at x = 100
        // that is 400 wide, |700 - 100| = 600 > 200, so the offset is negated.
        int panelWidth = mLauncher.getWorkspace() != null
                ? mLauncher.getWorkspace().getWidth() / mLauncher.getWorkspace().getPanelCount() : 0;
        int absIconLeft = Math.abs(mIconLocation[0]);
        int absContainerLeft = Math.abs(mContainerLocation[0]);
        if (absIconLeft > panelWidth / 2) {
            return Math.abs(absIconLeft - absContainerLeft) > (mContainerSize[0] / 2)
                    ? (-1 * mTransitionOffsetX) : mTransitionOffsetX;
        } else {
            return mTransitionOffsetX;
        }
    }

    private float calcExtraOffsetY() {
        if (!DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            return 0;
        }
        if (!needAnimationOpen()) {
            // Without the open animation the full vertical offset is used without a direction
            // check.
            return mTransitionOffsetY;
        }
        // A container no taller than the icon gets no vertical shift.
        if (mContainerSize[1] <= mIconSize) {
            return 0;
        }
        // An icon in the container's upper half gives -1, and orientAboutObject subtracts the
        // result, so the container moves down; an icon in the lower half moves it up.
        float directionMultiple = mIconLocation[1] - mContainerLocation[1] < (mContainerSize[1] / 2) ? -1 : 1;
        return mTransitionOffsetY * directionMultiple;
    }

    /**
     * Process the drawing changes under the animation.
     *
     * @param process process
     */
    public void setProcess(float process) {
        if (mAbilityFormHostView == null || mAbilityFormHostView.getContentView() == null) {
            Logger.err(TAG, "setProcess -> yhe view is not initialized.");
            return;
        }

        // With the system animation scale at 0, the container is set to scale 1 (without
        // mExtraScale) and no other property is touched.
        if (LauncherAnimUtils.getAnimDurationSettingScale() == 0.0f) {
            setScaleX(1.0f);
            setScaleY(1.0f);
            return;
        }

        float newProcess = process;
        // The close animator runs process from 1 - initProcess to 1, so it is flipped here and the
        // same formulas shrink the container back toward icon size.
        if (!mIsOpening) {
            newProcess = 1.0f - newProcess;
        }
        // Linear blend from icon scale to 1. With scales 0.25 and 0.5 at process 0.5, scaleX =
        // 0.625 and scaleY = 0.75.
        float scaleX = mScales[0] * (1.0f - newProcess) + newProcess;
        float scaleY = mScales[1] * (1.0f - newProcess) + newProcess;
        // the height ratio can be changed based on the ratio of X and H.
        if (Float.compare(scaleX, scaleY) < 0 && Float.compare(scaleX, 0.0f) != 0) {
            mAbilityFormHostView.getHostFormView().setScaleX(scaleY / scaleX);
        } else if (Float.compare(scaleY, 0.0f) != 0) {
            mAbilityFormHostView.getHostFormView().setScaleY(scaleX / scaleY);
        }
        mAbilityFormHostView.setRoundCorners(getOutlineRadius(newProcess));
        // mExtraScale multiplies the final scale, so at process 1 the container ends at
        // mExtraScale and not at 1.
        setScaleX(scaleX * mExtraScale);
        setScaleY(scaleY * mExtraScale);
    }

    private float getOutlineRadius(float process) {
        // get the switch point from the process.
        float alpha;
        // Switch point for opening: alpha duration over open duration. For the small layout, 0.8 *
        // 200 / (0.8 * 400) = 0.5.
        if (mIsOpening) {
            alpha = mOpenAlphaDuration / (float) mOpenAnimateDuration;
        } else {
            // Switch point for closing: 1 - (250 + 100) / 400 = 0.125 for common icons, or 1 -
            // (200 + 100) / 400 = 0.25 for adaptive ones.
            alpha = 1.0f - (mCloseAlphaDelay + CLOSE_ALPHA_DURATION) / (float) CLOSE_ANIMATE_DURATION;
        }
        // Before the switch, the radius follows the icon curve. With icon radius 60 px, k = 0.5
        // and process 0.4, the result is 60 * 1.2 = 72 px.
        if (Float.compare(process, alpha) < 0) {
            return mIconRadius * (1.0f + (process * mIconRadiusCoefficient));
        } else {
            // iconRadius * (1+alpha*k)(1-process)/(1-alpha) + viewRadius * (process-alpha)/(1-alpha) ;
            return mIconRadius * ((1.0f + alpha * mIconRadiusCoefficient) * (1.0f - process)
                    / (1.0f - alpha)) + (process - alpha) / (1.0f - alpha) * mOutlineRadius;
        }
    }

    private void setIconRadiusCoefficient() {
        // Reads mIsOpening, so it must run after that flag changes: at open start, and again in
        // animateClose once the opening has ended or been cancelled.
        int formLayoutType = mLauncherAbilityFormInfo.getFormLayout();
        // Layouts 1, 3 and 4 have their own pairs; every other layout value uses the small pair.
        switch (formLayoutType) {
            case 1:
                mIconRadiusCoefficient = mIsOpening
                        ? TINY_SIZE_OPEN_ICON_RADIUS_COEFFICIENT
                        : TINY_SIZE_CLOSE_ICON_RADIUS_COEFFICIENT;
                break;
            case 3:
                mIconRadiusCoefficient = !mIsOpening
                        ? MEDIUM_SIZE_CLOSE_ICON_RADIUS_COEFFICIENT
                        : MEDIUM_SIZE_OPEN_ICON_RADIUS_COEFFICIENT;
                break;
            case 4:
                mIconRadiusCoefficient = !mIsOpening
                        ? LARGE_SIZE_CLOSE_ICON_RADIUS_COEFFICIENT
                        : LARGE_SIZE_OPEN_ICON_RADIUS_COEFFICIENT;
                break;
            default:
                mIconRadiusCoefficient = mIsOpening
                        ? SMALL_SIZE_OPEN_ICON_RADIUS_COEFFICIENT
                        : SMALL_SIZE_CLOSE_ICON_RADIUS_COEFFICIENT;
                break;
        }
    }

    private void setOpenAnimationDurationScale() {
        // Same mapping as the radius coefficients: layouts 1, 3 and 4 are explicit, and any other
        // value uses the small-layout scale of 0.8.
        int formLayoutType = mLauncherAbilityFormInfo.getFormLayout();
        switch (formLayoutType) {
            case 1:
                mOpenAnimationDurationScale = TINY_SIZE_OPEN_ANIMATION_DURATION_SCALE;
                break;
            case 3:
                mOpenAnimationDurationScale = MEDIUM_SIZE_OPEN_ANIMATION_DURATION_SCALE;
                break;
            case 4:
                mOpenAnimationDurationScale = LARGE_SIZE_OPEN_ANIMATION_DURATION_SCALE;
                break;
            default:
                mOpenAnimationDurationScale = SMALL_SIZE_OPEN_ANIMATION_DURATION_SCALE;
                break;
        }
    }

    /**
     * Set translate for spring animation.
     *
     * @param translate translate for the container
     */
    public void setTranslate(float translate) {
        if (mFloatingIcon == null || mOriginalIcon == null) {
            Logger.err(TAG, "setProcess -> yhe view is not initialized.");
            return;
        }
        // mTranslate keeps the last spring offset, so the close animator can run it back from
        // there to 0.
        mTranslate = translate;
        float valueY = calcExtraOffsetY();
        // Container, floating copy and original icon all move by the same spring offset. The
        // container adds its own vertical dynamic layout offset and the floating copy its base
        // location.
        setTranslationY(mContainerLocation[1] + translate + valueY);
        mFloatingIcon.setTranslationY(mIconLocation[1] + translate);
        mOriginalIcon.setTranslationY(translate);
    }

    /**
     * Animate the view when opening.
     */
    private void animateOpen(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        AnimatorSet animatorSetOpen = new AnimatorSet();
        // AnimatorSet applies this duration and interpolator to every child. The four animators
        // below therefore run over mOpenAnimateDuration, and their keyframe fractions are
        // fractions of that.
        animatorSetOpen.setDuration(mOpenAnimateDuration).setInterpolator(mFrictionCurve);
        setScalePivot();

        // The spring translate is started on its own with a 700 ms duration and its own
        // interpolator, so it is not limited by the set's duration.
        ObjectAnimator springAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("translate", 0.0f, 1.0f));
        springAnimator.setInterpolator(new SpringInterpolator(mSwipeVelocity));
        springAnimator.setDuration(SPRING_ANIMATION_DURATION);

        ObjectAnimator animContainer = createOpenContainerAnimator(OPEN_ANIMATE_DURATION);
        // The blur behind the card is refreshed on every frame while the container changes size.
        animContainer.addUpdateListener(animation -> refreshBlurBackground());

        ObjectAnimator animIcon = createOpenIconAnimator(OPEN_ANIMATE_DURATION)
                .setDuration(SPRING_ANIMATION_DURATION);

        if (launcherAbilityFormInfo.getAbilityFormHostView() != null) {
            ViewGroup loadingView = launcherAbilityFormInfo.getAbilityFormHostView().getHostDefaultView();
            View formView = launcherAbilityFormInfo.getAbilityFormHostView().getHostFormView();
            // 50 ms into the open, the ready flag is cleared. If the form was refreshed early
            // (ADVANCE), the real content cross-fades over the loading view.
            postDelayed(() -> {
                mIsReadyOpenAnimation = false;
                if (mAbilityFormRefreshStatus == ABILITY_FORM_REFRESH_ADVANCE) {
                    startAlphaAnimation(formView, loadingView);
                }
            }, OPEN_CONTAINER_ALPHA_DELAY);
        }

        Animator.AnimatorListener listener = getOpenContainerListener(launcherAbilityFormInfo, animContainer,
                springAnimator);

        animatorSetOpen.addListener(listener);
        // Stored before start, so a close requested during the open finds it running and reverses
        // it.
        mOpenCloseAnimator = animatorSetOpen;

        // For the small layout the pin waits 0.8 * 300 = 240 ms and grows over 320 ms.
        ObjectAnimator animPushPinIn = createOpenPinAnimator((long) (OPEN_PIN_SCALE_DELAY * mOpenAnimationDurationScale),
                (long) (OPEN_ANIMATE_DURATION * mOpenAnimationDurationScale));
        ObjectAnimator backgroundShadow = createOpenBackgroundMaskAnimator();
        animatorSetOpen.play(animContainer).with(animIcon).with(animPushPinIn).with(backgroundShadow);
        animatorSetOpen.start();
        springAnimator.start();
    }

    private Animator.AnimatorListener getOpenContainerListener(LauncherAbilityFormInfo launcherAbilityFormInfo,
            ObjectAnimator animContainer, ObjectAnimator springAnimator) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsOpening = true;
                // The dimming mask joins the drag layer only when the open actually starts; the
                // close end and closeComplete remove it.
                mLauncher.getDragLayer().addView(mBackgroundMask);
                setIconRadiusCoefficient();
                super.onAnimationStart(animation);
                mOpenAnimationTime = SystemClock.uptimeMillis();
                // The launcher is marked as animating until the open ends or is cancelled.
                mLauncher.setIsAnimating(true);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                doAnimationEndOnShowForm(launcherAbilityFormInfo);
                // A refresh deferred during the open (DELAYED) is played now that the card is full
                // size.
                if (launcherAbilityFormInfo.getAbilityFormHostView() != null
                        && mAbilityFormRefreshStatus == ABILITY_FORM_REFRESH_DELAYED) {
                    launcherAbilityFormInfo.getAbilityFormHostView().doAbilityRefreshAnimation();
                }
                mAbilityFormRefreshStatus = ABILITY_FORM_REFRESH_FINISHED;
                mIsReadyOpenAnimation = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Cancelling the set (from animateClose) plays the close from the same point. For
                // fraction 0.6, animateClose(0.6) runs 240 ms, with process going from 0.4 to 1,
                // which setProcess turns into 0.6 down to 0.
                mIsOpening = false;
                float initProcess = animContainer.getAnimatedFraction();
                Logger.info(TAG, "onAnimationCancel -> openAnim is canceled, process:"
                        + initProcess);
                mLauncher.setIsAnimating(false);
                // The spring is stopped, so setTranslate no longer fights the close animator's
                // translate values.
                springAnimator.cancel();
                animateClose(initProcess);
            }
        };
    }

    private void startAlphaAnimation(View formView, ViewGroup loadingView) {
        if (formView != null && loadingView != null) {
            // Fades the real form in over 300 ms. The loading view's first child is hidden at
            // start, and the loading view is emptied and hidden at the end.
            Animator toLevelAnimator = ObjectAnimator.ofFloat(formView, View.ALPHA, 0.0f, 1.0f);
            toLevelAnimator.setDuration(OPEN_ABILITY_CONTENT_DURATION);
            toLevelAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    formView.setAlpha(0.0f);
                    formView.setVisibility(VISIBLE);
                    if (loadingView.getChildAt(0) != null) {
                        loadingView.getChildAt(0).setVisibility(GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    formView.setAlpha(1.0f);
                    loadingView.setVisibility(GONE);
                    loadingView.removeAllViews();
                    // The refresh cycle ends when the cross-fade completes.
                    mAbilityFormRefreshStatus = ABILITY_FORM_REFRESH_FINISHED;
                }
            });
            toLevelAnimator.start();
        } else {
            Logger.warn(TAG, "the open container animation without transition animation");
        }
    }

    private void doAnimationEndOnShowForm(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        mIsOpening = false;
        mLauncher.setIsAnimating(false);
        // Cancelling an animator set also delivers onAnimationEnd after onAnimationCancel. By then
        // animateClose has set mIsClosing, so returning here keeps the close set in
        // mOpenCloseAnimator and the floating copy visible.
        if (mIsClosing) {
            Logger.info(TAG, "onAnimationEnd -> is closing, return");
            return;
        }
        mEndAnimationTime = SystemClock.uptimeMillis();
        Logger.info(TAG, "onAnimationEnd -> openAnim is end");
        // At the end of the open the copy is hidden, because the full-size card now covers the
        // icon's place.
        mFloatingIcon.setVisibility(View.GONE);
        // clear open animator
        mOpenCloseAnimator = null;
        // init pin button view.
        initGravityPoint();
        // report only after the open animation is complete.
        reportSwipeAbilityForm(launcherAbilityFormInfo);
        mContentView.setShadowSize(1);
    }

    private void reportSwipeAbilityForm(LauncherAbilityFormInfo launcherAbilityFormInfo) {
        // Example: start 1000, acquire return 1040, open start 1060, open end 1380 give "[40, 20,
        // 320]".
        long allResponseTime = mResponseAbilityFormTime - mStartAbilityFormTime;
        long processResponseTime = mOpenAnimationTime - mResponseAbilityFormTime;
        long animResponseTime = mEndAnimationTime - mOpenAnimationTime;
        // A zero swipe speed sends neither report.
        if (Float.compare(mSwipeVelocity, 0.0f) == 0) {
            return;
        }

        final String timeInfo = String.format(Locale.ENGLISH, "[%d, %d, %d]",
                allResponseTime, processResponseTime, animResponseTime);
        if (mOriginalIcon.getDetector() != null) {
            int methodFrom = 0;
            boolean screen = true;
            mOriginalIcon.getDetector()
                    .reportDataOfSwipeAbilityForm(mLauncher, methodFrom, timeInfo, mOriginalIcon, screen);
        }

        // report fastSwipe
        AbilityFormReporterUtil.reportAbilityFormResponseTime(allResponseTime, processResponseTime,
                animResponseTime, mSwipeVelocity, launcherAbilityFormInfo);
    }

    @Override
    protected void animateClose() {
        // A running open is cancelled, and its listener starts the close from the current
        // fraction; otherwise the full close runs from fraction 1.
        if (mOpenCloseAnimator != null && mOpenCloseAnimator.isRunning()) {
            // if the open animation is still in progress, reverse it.
            mOpenCloseAnimator.cancel();
        } else {
            animateClose(1.0f);
        }
    }

    /**
     * Animate the view when closing.
     *
     * @param initProcess initial values for animation
     */
    private void animateClose(float initProcess) {
        mIsClosing = true;
        // The copy is refreshed from the current icon and flagged closed before it reappears over
        // the shrinking card.
        mFloatingIcon.updateBubbleTextIcon();
        mFloatingIcon.setIsOpen(false);
        // reset iconRadiusCoefficient for close animation
        setIconRadiusCoefficient();
        // Close length is proportional to how far the open got: 400 ms from full size, 200 ms from
        // half.
        long duration = (long) (CLOSE_ANIMATE_DURATION * initProcess);
        AnimatorSet closeSet = new AnimatorSet();
        closeSet.setDuration(duration);
        closeSet.setInterpolator(mFrictionCurve);
        Logger.info(TAG, String.format(Locale.ENGLISH,
                "onAnimateClose -> initProcess:%f, duration:%d", initProcess, duration));
        setScalePivot();
        // add a listener for set values of the original icon view after closing.
        closeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Logger.info(TAG, "onAnimationStart -> closeAnimator is start");
                mFloatingIcon.setAlpha(1.0f);
                mFloatingIcon.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                Logger.info(TAG, "onAnimationEnd -> closeAnimator is end");
                // The mask is removed and cleared here, so the later closeComplete call finds it
                // null and skips its own fade.
                mLauncher.getDragLayer().removeView(mBackgroundMask);
                mBackgroundMask = null;
                // During a drag the container is only hidden; onDragEnd or onDropCompleted
                // finishes or restores it.
                if (mDeferContainerRemoval) {
                    setVisibility(INVISIBLE);
                } else {
                    closeComplete();
                }
                mFloatingIcon.setVisibility(View.GONE);
                // clear close-animation-related components.
                mOpenCloseAnimator = null;
                mIsOpen = false;
                mAbilityFormRefreshStatus = ABILITY_FORM_REFRESH_FINISHED;
                mIsReadyOpenAnimation = false;
                mIsClosing = false;
            }
        });
        // Stored so that touches during the close can end it at once, and animateClose can cancel
        // it.
        mOpenCloseAnimator = closeSet;
        // ObjectAnimator (1-initProcess)->(1f)
        PropertyValuesHolder processHolder = PropertyValuesHolder.ofFloat(PROCESS_PROPERTY,
                1.0f - initProcess, 1.0f);
        ObjectAnimator animOriginIcon = ObjectAnimator.ofPropertyValuesHolder(mFloatingIcon, processHolder);
        ObjectAnimator animContainer = createCloseContainerAnimator(initProcess, duration);
        ObjectAnimator animPushPinIn = createClosePinAnimator(duration);
        ObjectAnimator animAbilityFormBackgroundMask = createCloseBackgroundMaskAnimator(initProcess);

        closeSet.play(animContainer).with(animOriginIcon).with(animPushPinIn).with(animAbilityFormBackgroundMask);
        closeSet.start();
    }

    /**
     * Create the animator for pin view.
     *
     * @param animationDelay   animation Delay
     * @param animationDuration animation Duration
     */
    public ObjectAnimator createOpenPinAnimator(long animationDelay, long animationDuration) {
        PropertyValuesHolder scaleXHolder;
        PropertyValuesHolder scaleYHolder;
        // the view shall be hidden at the start position of fade-in.
        Keyframe pinKeyframe0 = Keyframe.ofFloat(0, 0f);
        // the view shall scale for (delayPercent) percents of time on (0f) in holder.
        float delayPercent = 1F * animationDelay / (animationDuration + animationDelay);
        Keyframe pinKeyframe1;
        // With no delay the middle keyframe would sit at fraction 0 alongside the first, so only
        // two keyframes are used, as with forcePushPinShow's delay of 0.
        if (animationDuration == 0 || animationDelay == 0) {
            pinKeyframe1 = null;
        } else {
            pinKeyframe1 = Keyframe.ofFloat(delayPercent, 0f);
        }
        // the view shall be full-sized at the end position of fade-in.
        Keyframe pinKeyframe2 = Keyframe.ofFloat(1.0f, 1.0f / mExtraScale);
        if (pinKeyframe1 == null) {
            Logger.info(TAG, "createOpenPinAnimator animationDuration is zero, so pinKeyframe2 is null");
            scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, pinKeyframe0, pinKeyframe2);
            scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, pinKeyframe0, pinKeyframe2);
        } else {
            scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, pinKeyframe0, pinKeyframe1, pinKeyframe2);
            scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, pinKeyframe0, pinKeyframe1, pinKeyframe2);
        }
        // The duration covers delay plus growth, because the delay is built into the keyframes
        // rather than set as a start delay.
        return ObjectAnimator.ofPropertyValuesHolder(mAbilityFormPushpin, scaleXHolder, scaleYHolder)
                .setDuration(animationDelay + animationDuration);
    }

    /**
     * OpenIconAnimator
     *
     * @param animateOpenDuration long animateOpenDuration
     * @return ObjectAnimator ObjectAnimator
     */
    public ObjectAnimator createOpenIconAnimator(long animateOpenDuration) {
        // ObjectAnimator (0f, 1f)->(1f, 0f)
        PropertyValuesHolder alphaHolder;
        // icon's alpha shall be constantly the same (1f) during the time of (displayPercent).
        Keyframe keyframe0 = Keyframe.ofFloat(0f, 1f);

        // With the 400 ms value passed by animateOpen this is 0.875: the icon copy stays opaque
        // until then and fades out in the last eighth.
        float displayPercent = 1F * OPEN_CONTAINER_INTERVAL_DURATION / animateOpenDuration;

        Keyframe keyframe1;
        // A zero duration would make the ratio infinite, so that keyframe is dropped and the copy
        // fades linearly.
        if (animateOpenDuration != 0) {
            keyframe1 = Keyframe.ofFloat(displayPercent, 1f);
        } else {
            keyframe1 = null;
        }
        Keyframe keyframe2 = Keyframe.ofFloat(1f, 0f);

        if (keyframe1 == null) {
            Logger.info(TAG, "createOpenIconAnimator animationDuration is zero, so keyframe2 is null");
            alphaHolder = PropertyValuesHolder.ofKeyframe(View.ALPHA, keyframe0, keyframe2);
        } else {
            alphaHolder = PropertyValuesHolder.ofKeyframe(View.ALPHA, keyframe0, keyframe1, keyframe2);
        }
        // Process runs 0 to 1 on the floating copy, matching the container's process so both scale
        // together.
        PropertyValuesHolder processHolder = PropertyValuesHolder.ofFloat(PROCESS_PROPERTY, 0f, 1.0f);
        return ObjectAnimator.ofPropertyValuesHolder(mFloatingIcon, processHolder, alphaHolder);
    }

    /**
     * Create the animator for whole container window.
     *
     * @param animateOpenDuration long animateOpenDuration
     * @return ObjectAnimator ObjectAnimator
     */
    public ObjectAnimator createOpenContainerAnimator(long animateOpenDuration) {
        // ObjectAnimator (0f, 1f)->(0f, 0f, 0f, 1f, 1f)
        // these key frames show that the container is totaly invisible at the
        // first delay period (about 50ms),
        // and fades in until 350ms, then keeps stable at
        // the rest period.
        PropertyValuesHolder alphaHolder;
        Keyframe keyframe0 = Keyframe.ofFloat(0f, 0f);
        Keyframe keyframe1;
        Keyframe keyframe2;
        if (animateOpenDuration != 0) {
            // these times means percents of the total animation duration.
            float delay = OPEN_CONTAINER_ALPHA_DELAY * mOpenAnimationDurationScale;
            float displayTime = OPEN_CONTAINER_INTERVAL_DURATION;
            float displayPercent1 = delay / animateOpenDuration;
            float displayPercent2 = displayTime / animateOpenDuration;
            keyframe1 = Keyframe.ofFloat(displayPercent1, 0f);
            keyframe2 = Keyframe.ofFloat(displayPercent2, 1f);
        } else {
            keyframe1 = null;
            keyframe2 = null;
        }
        Keyframe keyframe3 = Keyframe.ofFloat(1f, 1f);
        if (keyframe1 == null || keyframe2 == null) {
            Logger.info(TAG, "createOpenContainerAnimator animationDuration is zero, "
                    + "so keyframe2 keyframe3 is null");
            alphaHolder = PropertyValuesHolder.ofKeyframe(View.ALPHA, keyframe0, keyframe3);
        } else {
            alphaHolder = PropertyValuesHolder.ofKeyframe(View.ALPHA, keyframe0,
                    keyframe1, keyframe2, keyframe3);
        }
        // The same animator drives alpha and process, so setProcess is called on every frame of
        // the open.
        return ObjectAnimator.ofPropertyValuesHolder(this, alphaHolder,
                PropertyValuesHolder.ofFloat(PROCESS_PROPERTY, 0f, 1.0f));
    }

    /**
     * Create the animator for pin view.
     *
     * @param animateCloseDuration close animator duration
     */
    private ObjectAnimator createClosePinAnimator(long animateCloseDuration) {
        PropertyValuesHolder scaleXHolder;
        PropertyValuesHolder scaleYHolder;
        // the view shall be fading at the end of animation, and shall be
        // full-sized on (initProcess) in holder.
        if (animateCloseDuration <= CLOSE_ANIMATE_DURATION - CLOSE_PIN_SCALE_DURATION) {
            Keyframe pinKeyframe0 = Keyframe.ofFloat(0f, 0f);
            Keyframe pinKeyframe1 = Keyframe.ofFloat(1f, 0f);

            scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, pinKeyframe0, pinKeyframe1);
            scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, pinKeyframe0, pinKeyframe1);
        } else {
            // The starting scale depends on how much of the 100 ms pin shrink remains. For a 350
            // ms close, the pin starts at 0.5 and reaches 0 at 50 / 350 ≈ 0.14 of the close; a
            // full 400 ms close starts at 1 and reaches 0 at 0.25.
            float pinDelayPercent = (animateCloseDuration - CLOSE_ANIMATE_DURATION + CLOSE_PIN_SCALE_DURATION)
                    / (float) CLOSE_PIN_SCALE_DURATION;
            Keyframe pinKeyframe0 = Keyframe.ofFloat(0f, pinDelayPercent);

            // the view shall be fading on (pinPercent) point of the whole
            // animation with initProcess, and stay fading at the end of animation.
            float pinPercent = (animateCloseDuration - CLOSE_ANIMATE_DURATION + CLOSE_PIN_SCALE_DURATION)
                    / (float) animateCloseDuration;
            Keyframe pinKeyframe1 = Keyframe.ofFloat(pinPercent, 0f);
            Keyframe pinKeyframe2 = Keyframe.ofFloat(1f, 0f);

            scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X, pinKeyframe0,
                    pinKeyframe1, pinKeyframe2);
            scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, pinKeyframe0,
                    pinKeyframe1, pinKeyframe2);
        }
        return ObjectAnimator.ofPropertyValuesHolder(mAbilityFormPushpin, scaleXHolder, scaleYHolder);
    }

    /**
     * Create the animator for whole container window.
     *
     * @param initProcess         initial values for animation
     * @param animateCloseDuration the close animation duration
     * @return ObjectAnimator
     */
    public ObjectAnimator createCloseContainerAnimator(float initProcess, long animateCloseDuration) {
        ObjectAnimator containerAnimator;
        // ObjectAnimator (1-initProcess)->(1f)
        PropertyValuesHolder processHolder = PropertyValuesHolder.ofFloat(PROCESS_PROPERTY,
                1.0f - initProcess, 1.0f);
        // translate transX->0f
        PropertyValuesHolder translateHolder = PropertyValuesHolder.ofFloat("translate",
                mTranslate, 0f);
        // the view shall be fading at the end of animation, and shall be
        // full-sized on (initProcess) in holder.
        if (animateCloseDuration > CLOSE_ANIMATE_DURATION - mCloseAlphaDelay) {
            float alphaDelay = animateCloseDuration - CLOSE_ANIMATE_DURATION;
            float containerDuration = (float) animateCloseDuration;
            Keyframe keyframe0 = Keyframe.ofFloat(0f, 1f);
            Keyframe keyframe1 = Keyframe.ofFloat((alphaDelay + mCloseAlphaDelay) / containerDuration, 1f);
            float fadePercent = (alphaDelay + mCloseAlphaDelay + CLOSE_ALPHA_DURATION) / containerDuration;
            Keyframe keyframe2 = Keyframe.ofFloat(fadePercent, 0f);
            Keyframe keyframe3 = Keyframe.ofFloat(1f, 0f);

            containerAnimator = ObjectAnimator.ofPropertyValuesHolder(this, processHolder,
                    PropertyValuesHolder.ofKeyframe(View.ALPHA, keyframe0, keyframe1, keyframe2, keyframe3),
                    translateHolder);
        } else if (animateCloseDuration > CLOSE_ANIMATE_DURATION - mCloseAlphaDelay - CLOSE_ALPHA_DURATION) {
            float containerDuration = (float) animateCloseDuration;
            Keyframe keyframe0 = Keyframe.ofFloat(0f, (animateCloseDuration - CLOSE_ANIMATE_DURATION
                    + mCloseAlphaDelay + CLOSE_ALPHA_DURATION) / (float) CLOSE_ALPHA_DURATION);
            float fadePercent = (animateCloseDuration - CLOSE_ANIMATE_DURATION + mCloseAlphaDelay
                    + CLOSE_ALPHA_DURATION) / containerDuration;
            Keyframe keyframe1 = Keyframe.ofFloat(fadePercent, 0f);
            Keyframe keyframe2 = Keyframe.ofFloat(1f, 0f);

            containerAnimator = ObjectAnimator.ofPropertyValuesHolder(this, processHolder,
                    PropertyValuesHolder.ofKeyframe(View.ALPHA, keyframe0, keyframe1, keyframe2),
                    translateHolder);
        } else {
            // Closes of 50 ms or less with the common delay get no alpha animation; only process
            // and translate are animated.
            containerAnimator = ObjectAnimator.ofPropertyValuesHolder(this, processHolder, translateHolder);
        }
        return containerAnimator;
    }

    private ObjectAnimator createOpenBackgroundMaskAnimator() {
        // The mask fades from transparent to opaque alongside the container.
        mBackgroundMask = getBackgroundMask();
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA,
                0.0f, 1.0f);
        ObjectAnimator shadowAnimator = ObjectAnimator.ofPropertyValuesHolder(mBackgroundMask, alphaHolder);
        shadowAnimator.setDuration(OPEN_CONTAINER_BACKGROUND_MASK_DURATION);
        return shadowAnimator;
    }

    /**
     * The alpha animator for container
     *
     * @param initProcess initial values for animation
     * @return ObjectAnimator alphaAnimator
     */
    private ObjectAnimator createCloseBackgroundMaskAnimator(float initProcess) {
        mBackgroundMask = getBackgroundMask();
        // Any older view animation on the mask is cleared, and the fade starts from initProcess,
        // so a half-finished open fades from 0.5.
        mBackgroundMask.clearAnimation();
        PropertyValuesHolder alphaHolder = PropertyValuesHolder.ofFloat(View.ALPHA,
                initProcess, 0);
        ObjectAnimator shadowAnimator = ObjectAnimator.ofPropertyValuesHolder(mBackgroundMask, alphaHolder);
        shadowAnimator.setDuration(CLOSE_CONTAINER_BACKGROUND_MASK_DURATION);
        return shadowAnimator;
    }

    private AbilityFormContainerBackground getBackgroundMask() {
        if (mBackgroundMask != null) {
            return mBackgroundMask;
        } else {
            // Returns a new mask without storing it; callers assign the result to mBackgroundMask
            // themselves.
            return new AbilityFormContainerBackground(getContext());
        }
    }

    /**
     * Set up the press point for animation of the push pin button.
     */
    public void initGravityPoint() {
        int[] containerLocation = new int[COORDINATE_ARRAY_SIZE];
        getLocationOnScreen(containerLocation);
        int startX = containerLocation[0];
        int startY = containerLocation[1];
        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        // The press point is at 30% of the width and 70% of the height in screen coordinates. A
        // 400x200 container at (100, 200) gives (220, 340).
        int screenX = (int) (startX + viewWidth * PRESS_GRAVITY_LOCATION);
        int screenY = (int) (startY + viewHeight * 0.7f);
        mAbilityFormPushpin.setPressGravityLocation(screenX, screenY);

        if (!DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            // resetPivot is called only without dynamic layout; with it, the pivot from
            // setScalePivot stays.
            resetPivot();
        }
    }

    /**
     * Process the pivot of view and icon for animation.
     */
    public void setScalePivot() {
        // init pivot for container
        if (!isCoordinateValid(mContainerSize) || !isCoordinateValid(mContainerLocation)
                || !isCoordinateValid(mIconLocation)) {
            return;
        }
        if (mFloatingIcon == null) { // prevent mFloatingIcon is null
            return;
        }
        float containerWidth = mContainerSize[0];
        float containerHeight = mContainerSize[1];
        Logger.info(TAG, "setScalePivot -> iconLocation:" + Arrays.toString(mIconLocation)
                + ", containerLocation:" + Arrays.toString(mContainerLocation));
        float containerPivotX;
        float containerPivotY;
        // the icon and the container fade at the same time, so that locations of the pivot of them
        // shall be proportionally fixed.
        if (Float.compare(containerWidth, mIconSize) == 0) {
            containerPivotX = containerWidth;
        } else { // the original icon does not exceed the containerWidth.
            // The pivot is the point that stays fixed while scaling from icon size to full size.
            // Width 400, icon 100 and icon offset 150 give 400 * 150 / 300 = 200, and the icon
            // region stays put.
            containerPivotX = containerWidth * Math.abs(mIconLocation[0] - mContainerLocation[0])
                    / (containerWidth - mIconSize);
        }
        if (Float.compare(containerHeight, mIconSize) == 0) {
            containerPivotY = containerHeight;
        } else {
            // Unlike the horizontal case, the vertical offset keeps its sign.
            containerPivotY = containerHeight * (mIconLocation[1] - mContainerLocation[1])
                    / (containerHeight - mIconSize);
        }
        float ratioX;
        float ratioY;
        // calculate ratio of widths/height of Container/Icon.
        if (Float.compare(containerWidth, 0f) == 0) {
            ratioX = containerPivotX;
        } else {
            // The icon copy's pivot sits at the same proportion of its own size: 200 * 100 / 400 =
            // 50, so both views shrink toward the same screen point.
            ratioX = containerPivotX * mIconSize / containerWidth;
        }
        // Right-to-left mirrors both pivots about their widths.
        if (mIsRtl) {
            containerPivotX = containerWidth - containerPivotX;
            ratioX = mIconSize - ratioX;
        }
        setPivotX(containerPivotX);
        setPivotY(containerPivotY);
        // set icon's pivot on the same proportion of the container's.
        mFloatingIcon.setPivotX(ratioX);
        if (Float.compare(containerHeight, 0f) == 0) {
            ratioY = containerPivotY;
        } else {
            ratioY = containerPivotY * mIconSize / containerHeight;
        }
        mFloatingIcon.setPivotY(ratioY);
        Logger.info(TAG, "setScalePivot -> containerPivotX = " + containerPivotX
                + ", containerPivotY = " + containerPivotY
                + ", containerWidth = " + containerWidth
                + ", containerHeight = " + containerHeight
                + ", iconPivotX = " + ratioX
                + ", iconPivotY = " + ratioY);
    }

    private boolean isCoordinateValid(final int[] coordinate) {
        // Rejects null arrays and arrays that are not exactly an {x, y} pair.
        return coordinate != null && coordinate.length == COORDINATE_ARRAY_SIZE;
    }

    private float[] getContainerScales() {
        float iconSize = mAbilityFormCalculator.getIconSizeWithoutHyaline();
        int[] containerSize = mAbilityFormCalculator.getSize();
        float[] scales = new float[2];
        // Icon size divided by container size per axis. An icon 100 px wide in a 400x200 container
        // gives {0.25, 0.5}.
        scales[0] = iconSize / containerSize[0];
        scales[1] = iconSize / containerSize[1];
        return scales;
    }

    /**
     * check Creating Persisted Ability Form
     *
     * @return true if creating, false if finished.
     */
    public boolean isCreatingPersistedAbilityForm() {
        // True while any drag is running or the pin is touched. closeComplete then keeps the form,
        // because it is becoming a workspace form.
        return mLauncher != null && mLauncher.getDragController() != null
                && (mLauncher.getDragController().isDragging() || mAbilityFormPushpin.isTouchInPinView());
    }

    @Override
    protected void closeComplete() {
        Logger.dbg(TAG, " container close complete");
        super.closeComplete();
        if (mLauncher.getDragController() != null) {
            // The host is told to remove the form only when it is not being turned into a
            // workspace form; the delete flag set in populateAndShow is passed along.
            if (!isCreatingPersistedAbilityForm() && mLauncher.getAbilityFormHost() != null) {
                // Do not handle mDeleteFormInContainer is false scene.
                mLauncher.getAbilityFormHost().onAbilityHostViewRemoved(mLauncherAbilityFormInfo,
                        mAbilityFormHostView.isDeleteFormInContainer(), true);
            }

            // see onDragStart
            mLauncher.getDragController().removeDragListener(this);
        }

        // Animation close
        animateCloseBackgroundMask();

        // Set mIsOnDropping.
        mIsOnDropping = false;

        // The floating copy's resources are released and it is detached from the popup container.
        mFloatingIcon.releaseResource();
        getPopupContainer().removeView(mFloatingIcon);
    }

    private void animateCloseBackgroundMask() {
        if (mBackgroundMask == null) {
            Logger.info("Background mask is null!");
            return;
        }
        // After a pin click the mask is removed at once; otherwise it fades from full opacity and
        // is removed when the fade ends.
        if (mIsOnDropping) {
            // Directly remove without animateBackgroundMask.
            mLauncher.getDragLayer().removeView(mBackgroundMask);
            mBackgroundMask = null;
        } else {
            Animator backgroundMaskCloseAnimator = createCloseBackgroundMaskAnimator(1.0f);
            backgroundMaskCloseAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mLauncher.getDragLayer().removeView(mBackgroundMask);
                    mBackgroundMask = null;
                }
            });
            backgroundMaskCloseAnimator.start();
        }
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // While clicks are disabled or a popup is animating, the down event is consumed so
            // nothing underneath reacts.
            if (!mIsClickValidate || PopupContainerWithArrow.isInAnimating()) {
                return true;
            }
            // A down during the close jumps the close to its end and lets the touch go through.
            if (mOpenCloseAnimator != null && mIsClosing) {
                mOpenCloseAnimator.end();
                return false;
            }
            // If it is on dropping, cannot accept touch event.
            if (mIsOnDropping) {
                Logger.info(TAG, "onControllerInterceptTouchEvent -> Doing pin animation, can not intercept!");
                return false;
            }
            mIsDownInView = false;

            // get the active view of the down touch event.
            if (getPopupContainer().isEventOverView(this, event) && getVisibility() == VISIBLE) {
                // the touch is inside the visible container.
                Logger.info(TAG, "onControllerInterceptTouchEvent -> action down in container");
                mIsDownInView = true;
            } else {
                // if the touch area is out of the visible container, close it.
                if (!GestureUtil.isGestureNav()
                        && event.getY() > mLauncher.getWindowHeigth() - BaseActivity.getNavigationBarSize() / 2.0f
                        && mLauncher.getWorkspace().getOpenFolder() == null) {
                    mIsCloseOnIntercept = true;
                    close(false);
                } else {
                    Logger.info(TAG, "onControllerInterceptTouchEvent -> action down out of pin and container");
                    mIsCloseOnIntercept = true;
                    close(true);
                }
                return true;
            }
        }
        // A gesture that started outside the container keeps being intercepted, so its moves never
        // reach the views below.
        if (!mIsDownInView && event.getAction() == MotionEvent.ACTION_MOVE) {
            Logger.info(TAG, "onControllerInterceptTouchEvent -> action down out of container,"
                    + " intercept move event");
            return true;
        }
        return false;
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        Logger.info(TAG, "onDragStart");
        // Defer removing the container until after the drop animation.
        mDeferContainerRemoval = true;
        setVisibility(INVISIBLE);
    }

    @Override
    public void onDragEnd() {
        Logger.info(TAG, "onDragEnd: mIsOpen:" + mIsOpen
                + ", mRemove:" + mDeferContainerRemoval);

        // If a close animator exists, its end handler will finish, so the deferral is dropped.
        // Otherwise a deferred container is completed now.
        if (mOpenCloseAnimator != null) {
            // close() is already in progress
            mDeferContainerRemoval = false;
        } else if (mDeferContainerRemoval) {
            // Close the container immediately.
            closeComplete();
        }
    }

    @Override
    public boolean onLongClick(View iconView) {
        Logger.info(TAG, " onLongClick view = " + iconView);
        mIsRightButtonPressed = false;
        // A long press is refused when dragging is disabled, another drag is running, or the
        // container is closing.
        if (!mLauncher.isDraggingEnabled()) {
            return false;
        }
        if ((mLauncher.getDragController() != null && mLauncher.getDragController().isDragging())) {
            return false;
        }
        if (mIsClosing) {
            return false;
        }

        // Exceed the mxaximum
        if (AbilityFormUtil.isAbilityFormExceedLimits(1) && iconView instanceof Popupable) {
            if (PopupContainerWithArrow.showForIcon((Popupable) iconView) == null) {
                Logger.info(TAG, "show container failed");
            }
            LauncherApplication.showToast(R.string.ability_form_reached_limit,
                    Toast.LENGTH_SHORT);
            return true;
        }

        // The container jumps to its fully open scale, in case the open animation is still running
        // when the drag begins.
        setScaleX(mExtraScale);
        setScaleY(mExtraScale);
        Point iconShift = new Point();
        // The pressed view's top-left offset inside its parent is passed to the workspace drag as
        // the shift.
        iconShift.x = iconView.getLeft();
        iconShift.y = iconView.getTop();
        Logger.info(TAG, "iconShift.x = " + iconShift.x + ",iconShift.y = " + iconShift.y);
        mLauncher.setupHatViews(false);
        mLauncher.getWorkspace().onDragStartedWithItem(iconView);
        mLauncher.getWorkspace().beginDragShared(iconView, this, iconView.getTag(),
                new DragOptions(), iconShift);
        mLauncher.fullScreen(false, "AbilityForm onLongClick");
        View containerView = findViewById(R.id.ability_form_container);
        if (TalkBackUtils.isTalkbackEnabled() && containerView != null) {
            mLauncher.setLongClickedView(containerView);
        }
        // on LongClick state
        forcePushPinShow(false, false);
        return true;
    }

    /**
     * the method is called when clicking on the pushpin button
     *
     * @param view pushpin button
     */
    @Override
    public void onPinClick(View view) {
        if (mIsClosing) {
            return;
        }
        Logger.info(TAG, "onPinClick -> drop child view to vacant area");
        // Exceed the mxaximum
        if (AbilityFormUtil.isAbilityFormExceedLimits(1)) {
            mAbilityFormPushpin.setIsTouchInPinView(false);
            LauncherApplication.showToast(R.string.ability_form_reached_limit,
                    Toast.LENGTH_SHORT);
            return;
        }

        NavigationEventObserver observer = new DefaultNavigationEventObserver();
        // The form is marked as no longer belonging to the container before the navigation
        // observer is registered.
        mLauncherAbilityFormInfo.setAppType(1);
        mLauncherAbilityFormInfo.setAbilityFormContainer(false);
        NavigationEventObserverManager.getInstance().regist(observer);
        if (!(getPopupContainer() instanceof DragLayer)) {
            return;
        }
        // Set before the drop starts, so touches are refused and closeComplete removes the mask
        // without fading.
        mIsOnDropping = true;
        AnimatorSet pinAnimatorSet = new AnimatorSet();
        ObjectAnimator backgroundShadow = createCloseBackgroundMaskAnimator(1.0f);
        mContentView.setShadowEnabled(false);
        backgroundShadow.setDuration(CLOSE_CONTAINER_BACKGROUND_MASK_DURATION);
        pinAnimatorSet.play(backgroundShadow);
        // When the card creation animation ends, the callback unregisters the observer, stops the
        // lottie and posts close(false) to the next loop pass.
        AnimatorConfig animatorConfig =
                CreatCardAnimUtils.getCreateCardAnimConfig(() -> {
                    NavigationEventObserverManager.getInstance().unRegist(observer);
                    cancelPushPinLottieAnim();
                    postDelayed(() -> close(false), 0);
                });
        animatorConfig.setIsFromAbilityFormContainer(true);
        if (TalkBackUtils.isTalkbackEnabled()) {
            // With TalkBack on, the pin is marked touched so isCreatingPersistedAbilityForm keeps
            // the form during close.
            mAbilityFormPushpin.setIsTouchInPinView(true);
        }
        ((DragLayer) getPopupContainer())
                .dropChildViewToAvailableArea(this, animatorConfig, mLauncherAbilityFormInfo, pinAnimatorSet);
    }

    private AnimatorSet getPushPinFadeoutAnimator() {
        AnimatorSet pinAnimatorSetOut = new AnimatorSet();
        // fade out
        ValueAnimator alphaAnim = LauncherAnimUtils.ofFloat(mAbilityFormPushpin,
                View.ALPHA, 1.0f, 0f);
        // The pin's alpha and scale fall from 1 to 0 over 100 ms linearly, run together by the
        // set.
        alphaAnim.setDuration(PIN_FADEOUT_ANIMATE_DURATION).setInterpolator(Interpolators.LINEAR);
        // scale down
        ObjectAnimator scaleAnim = LauncherAnimUtils.ofFloat(mAbilityFormPushpin, LauncherAnimUtils.SCALE_PROPERTY,
                1.0f, 0f);
        scaleAnim.setDuration(PIN_FADEOUT_ANIMATE_DURATION).setInterpolator(Interpolators.LINEAR);
        scaleAnim.addListener(new AnimStatusListenerAdapter("AbilityFormContainer_PinFadeoutScale"));
        pinAnimatorSetOut.play(alphaAnim).with(scaleAnim);
        return pinAnimatorSetOut;
    }

    /**
     * Show or hide push pin button.
     *
     * @param isShow true to show, false to hidden.
     * @param isAnimate true to animate, false force show or hide.
     */
    public void forcePushPinShow(boolean isShow, boolean isAnimate) {
        Logger.info(TAG, String.format(Locale.ROOT, "forcePushPinShow, isShow = %s, isAnimate = %s",
                isShow, isAnimate));
        // Showing without animation only restores alpha 1 and leaves any scale left by a fade-out
        // or close.
        if (isShow) {
            mAbilityFormPushpin.setVisibility(VISIBLE);
            if (isAnimate) {
                // The animated show reuses the open pin animator with no delay, growing the pin
                // over the scaled open duration.
                createOpenPinAnimator(0, (long) (OPEN_ANIMATE_DURATION * mOpenAnimationDurationScale)).start();
            } else {
                mAbilityFormPushpin.setAlpha(1f);
            }
        } else {
            if (isAnimate) {
                getPushPinFadeoutAnimator().start();
            } else {
                mAbilityFormPushpin.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // Records the last down or move point; returning false leaves the event to other
            // handlers.
            mIconLastTouchPos.set((int) event.getX(), (int) event.getY());
        }
        return false;
    }

    /**
     * this method is called when the drag of the form ends
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject,
                                boolean success, boolean isFlying) {
        // A completed drop that was neither cancelled nor flung is handled as a failed drop: the
        // container comes back and the form flies to a free area. super is not called on this
        // path.
        if (dragObject != null && !dragObject.getIsCancelled() && !isFlying) {
            // The drop failed, move the form to an available area.
            handleDropFailed();
            AnimatorConfig animatorConfig =
                    AbilityFormUtil.getPinAnimatorConfig(mLauncher, () -> {
                        if (mLauncher != null && mLauncher.getDragController() != null) {
                            mLauncher.getDragController().removeDragView(dragObject);
                        }
                    });
            animatorConfig.setIsFromAbilityFormContainer(true);
            AbilityFormUtil.animateDropToAvailableArea(dragObject, mLauncher, animatorConfig);
            return;
        }

        // A cancelled or null drag restores the container. If it already closed, the form is
        // removed from the host.
        if (dragObject == null || (dragObject.getIsCancelled() && !isFlying)) {
            if (!mIsOpen && mLauncher != null && mLauncher.getAbilityFormHost() != null) {
                mLauncher.getAbilityFormHost().onAbilityHostViewRemoved(mLauncherAbilityFormInfo, true);
            }
            setVisibility(VISIBLE);
            mDeferContainerRemoval = false;
        }

        // After a fling the default form id is reset and the drag view removed, unless the
        // workspace is creating or adding a form group.
        if (isFlying && mLauncher != null && mLauncher.getDragController() != null) {
            if (mLauncher.getModel() != null && mLauncher.getModel().getAbilityFormDataProvider() != null) {
                mLauncher.getModel().getAbilityFormDataProvider().resetDefaultAbilityFormId(
                        mLauncherAbilityFormInfo.getInfoPackageName());
            }
            if (mLauncher.getWorkspace() != null && !mLauncher.getWorkspace().isCreatingOrAddingFormGroup()) {
                mLauncher.getDragController().removeDragView(dragObject);
            }
        }

        super.onDropCompleted(target, dragObject, success, isFlying);
    }

    /**
     * this method is called when push pin and floating icon was dragged to
     * workspace but it is failed to drop
     */
    private void handleDropFailed() {
        // show the container again.
        setVisibility(View.VISIBLE);
        // Clearing the deferral keeps closeComplete from running in onDragEnd, so the container
        // stays open.
        mDeferContainerRemoval = false;
        if (mLauncher != null) {
            // Leaves spring-loaded mode at once when it is active; otherwise the exit is scheduled
            // after 500 ms.
            if (mLauncher.isSpringLoaded()) {
                mLauncher.exitSpringLoaded();
            } else {
                long delay = 500L;
                mLauncher.exitSpringLoadedDelayed(delay);
            }
        }
    }

    private void reportAbilityFormStay() {
        Context context = getContext();
        // Reports the stay time measured from the end of the open animation.
        AbilityFormReporterUtil.reportTempAbilityFormStayTime(context, mLauncherAbilityFormInfo, mEndAnimationTime);
        if (mAbilityFormPushpin != null && mOriginalIcon != null && mOriginalIcon.getDetector() != null) {
            AbilityFormSwipeDetector detector = mOriginalIcon.getDetector();
            // report swipe ability form stay time and close type
            if (mIsCloseOnIntercept) {
                detector.reportDataOfCloseTempAbilityForm(mLauncher, 1,
                        mEndAnimationTime, mOriginalIcon);
            } else if (mAbilityFormPushpin.getIsTouchInPinView()) {
                detector.reportDataOfCloseTempAbilityForm(mLauncher, 0,
                        mEndAnimationTime, mOriginalIcon);
            } else {
                detector.reportDataOfCloseTempAbilityForm(mLauncher, 2,
                        mEndAnimationTime, mOriginalIcon);
            }
        }
        // reset field
        mEndAnimationTime = 0;
        mStartAbilityFormTime = 0;
        mAcquiredTime = 0;
        mOpenAnimationTime = 0;
        mResponseAbilityFormTime = 0;
        mIsCloseOnIntercept = false;
    }

    @Override
    protected void handleClose(boolean animate) {
        super.handleClose(animate);
        mContentView.setShadowEnabled(false);
        reportAbilityFormStay();
        // With TalkBack on, the drag layer becomes accessible again after mHoveredRunnable
        // disabled it, and the original icon's scale reset is scheduled.
        if (TalkBackUtils.isTalkbackEnabled()) {
            TalkBackUtils.setDragLayerAccessibility();
            if (mOriginalIcon != null) {
                mOriginalIcon.resetScaleDelay();
            }
        }
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // Handle the right mouse button
        if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            mIsRightButtonPressed = true;
            return true;
        }
        // Right mouse button is released, the button state value is 0 when mouse is not operated.
        boolean releaseSecondary = event.getAction() == MotionEvent.ACTION_BUTTON_RELEASE;
        // Releasing after a recorded right press shows the form's popup menu when allowed and
        // hides the pin.
        if (mIsRightButtonPressed && releaseSecondary) {
            // show the popup menu for the form.
            if (PopupContainerWithArrow.canShow(mAbilityFormHostView)) {
                PopupContainerWithArrow.showForIcon(mAbilityFormHostView);
                forcePushPinShow(false, false);
            }
            mIsRightButtonPressed = false;
            return true;
        }
        return false;
    }

    public int[] getContainerLocation() {
        // Returns a copy, so callers cannot change the location the pivot and offset code uses.
        return mContainerLocation.clone();
    }

    private static boolean isIconInRecentLayout(BubbleTextView icon) {
        // Compares the icon item's id with -2; showForIcon stores the result on the container.
        return icon.getInfo().getId() == -2L;
    }

    /**
     * Set the pivot to the top middle of the container.
     */
    public void setPivotInMiddle() {
        // Top-centre pivot: x is half the container width and y is 0.
        setPivotX(mContainerSize[0] / 2.0f);
        setPivotY(0.0f);
    }

    private static boolean isIconInCardFolder(BubbleTextView icon) {
        if (icon == null || icon.getParent() == null) {
            return false;
        }
        // Only the grandparent is checked; an icon whose parent is missing counts as not in a card
        // folder.
        return icon.getParent().getParent() instanceof CardFolderCellLayout;
    }

    @Override
    public void refreshBlurBackground() {
        // Delegates to the host view, which is where the blur is drawn.
        if (mAbilityFormHostView != null) {
            mAbilityFormHostView.refreshBlurBackground();
        }
    }

    @Override
    public void setIsInScaleAnimation(boolean isInScaleAnimation) {
        if (mAbilityFormHostView != null) {
            mAbilityFormHostView.setIsInScaleAnimation(isInScaleAnimation);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info == null) {
            return;
        }
        // Exposes the long-click action, so accessibility services can start the long-press drag.
        info.setLongClickable(true);
        info.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
    }

    @Override
    public boolean isOfType(int type) {
        // Tests bit 4, the same type getOpen asks AbstractFloatingView for.
        return (type & 4) != 0;
    }

    @Override
    public boolean isRemoveDragViewOnDragEnd() {
        // Drag views are not removed automatically; onDropCompleted removes them itself on the
        // fling and failed-drop paths.
        return false;
    }

    public boolean isReadyOpenAnimation() {
        return mIsReadyOpenAnimation;
    }

    /**
     * Getting extraScale
     *
     * @return extraScale
     */
    public float getExtraScale() {
        // Returns 1 without dynamic layout, so callers never see a stale scale in that mode.
        return DynamicLayoutUtil.isDynamicLayoutEnabled() ? mExtraScale : 1.0f;
    }

    public AbilityFormCalculator getAbilityFormCalculator() {
        return mAbilityFormCalculator;
    }

    /**
     * set Ability Form refresh staus
     *
     * @param refreshStatus refresh staus
     */
    public void setAbilityFormRefreshStatus(int refreshStatus) {
        // ADVANCE set before the 50 ms post causes the early cross-fade; DELAYED set before the
        // open ends causes doAbilityRefreshAnimation.
        mAbilityFormRefreshStatus = refreshStatus;
    }

    public int getAbilityFormRefreshStatus() {
        return mAbilityFormRefreshStatus;
    }

    public long getAcquiredFormStartTime() {
        return mStartAbilityFormTime;
    }

    public long getAcquiredTime() {
        return mAcquiredTime;
    }

    /**
     * Set the startAbilityFormTimeMillis of AbilityFormContainer.
     *
     * @param acquiredTime acquiredTime in millis seconds.
     */
    public void setAcquiredTime(long acquiredTime) {
        mAcquiredTime = acquiredTime;
    }

    public void setAssistant(AbilityFormContainerExtension assistant) {
        mAssistant = assistant;
    }

    public void setIsClickValidate(boolean isClickValidate) {
        mIsClickValidate = isClickValidate;
    }

    public AbilityFormFloatingView getFloatingIcon() {
        return mFloatingIcon;
    }

    public boolean isShowFromIconInRecentLayout() {
        return mIsShowFromIconInRecentLayout;
    }

    public void setIsShowFromIconInRecentLayout(boolean isShowFromIconInRecentLayout) {
        this.mIsShowFromIconInRecentLayout = isShowFromIconInRecentLayout;
    }

    /**
     * Spring effect.
     *
     */
    public static class SpringInterpolator extends BaseInterpolator {
        /**
         * The default amplitude is 15. The output is multiplied by amplitude and velocity, so it
         * is a pixel offset and not a 0 to 1 fraction.
         */
        private final float mAmplitude;
        private final float mVelocity;

        SpringInterpolator(float velocity) {
            this(15.0f, velocity);
        }

        SpringInterpolator(float factor, float velocity) {
            mAmplitude = factor;
            // A negative velocity becomes 0, which makes every output 0; other values go through
            // DataProcessUtil.getMinValue with 15.
            if (velocity < 0) {
                mVelocity = 0;
            } else {
                mVelocity = DataProcessUtil.getMinValue(velocity, 15.0f);
            }
        }

        /**
         * float
         *
         * @param input input
         * @return float
         */
        @Override
        public float getInterpolation(float input) {
            // Input is stretched so the oscillation covers the first 70% of the time; after that
            // newInput stays 0 and sin(π) makes the output about 0. At input 0.175, newInput is
            // 0.25, the sine is 1 and 1.5^-2.5 ≈ 0.363, so velocity 1 gives about -5.44.
            int mulValue = 10;
            float factor = 0.7f;
            float inputFloat = 0.5f;
            int mulFactor = -1;
            float newInput = 0f;
            if (input <= factor) {
                newInput = input / factor;
            }
            double cos = Math.sin(2 * Math.PI * mulFactor * (newInput - inputFloat));
            double pow = Math.pow(1.5, mulFactor * mulValue * newInput);
            return (float) ((-1) * pow * cos * mAmplitude * mVelocity);
        }
    }
}
