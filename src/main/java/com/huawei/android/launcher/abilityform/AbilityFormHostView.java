/*
 * Hosts one ability form on the launcher: it wraps the form's content card, a default placeholder,
 * a foreground border and a title, and it turns touch, hover and accessibility events into
 * launcher behaviour. A press runs through onInterceptTouchEvent or onTouchEvent into
 * onTouchEventInternal. From there actionDown starts a spring click-down scale, and actionUp sets
 * up the launch animation, reports the click and chains the click-up scale. Form content arrives
 * through onAbilityFormViewRefreshed, which moves the form's view into the content form container
 * and notifies RefreshListeners on a background thread. The tag must hold the form's
 * LauncherAbilityFormInfo for most behaviour to apply, and the child views are expected to be
 * bound by onFinishInflate before other calls.
 */
package com.huawei.android.launcher.abilityform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CheckLongPressHelper;
import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityform.composite.core.AbilityFormViewEnableUtils;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.DataCheckUtils;
import com.huawei.android.launcher.abilityform.composite.core.DataConverter;
import com.huawei.android.launcher.abilityform.composite.core.DrawComposedAbilityFormViewController;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityLauncherStatusChangeController;
import com.huawei.android.launcher.abilityform.composite.core.ParentAbilityRefreshManager;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.abilityform.external.entity.CeliaSuggestionCardData;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.FormWrapper;
import com.huawei.android.launcher.abilityform.multimode.AbilityFormChildrenLoseFocusListener;
import com.huawei.android.launcher.abilityform.utils.helper.ChoosePanelFormSizeFixer;
import com.huawei.android.launcher.abilityform.view.AbilityFormCardView;
import com.huawei.android.launcher.abilityform.view.AbilityFormContentView;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.FormCombinationParentEditSheet;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.observer.ITemplateChangeObserver;
import com.huawei.android.launcher.abilityformmanager.utils.CardItemViewUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardReporterUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.AnimationUtil;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.animutils.LauncherAnimatorListenerAdapter;
import com.huawei.android.launcher.animutils.RtFloatViewManager;
import com.huawei.android.launcher.animutils.SpringAnimationHelper;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.foldable.FoldableState;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.lifecycle.generic.LauncherGenericController;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.utilities.ProductivityAnimationUtilities;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.LogCollectHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.external.AwarenessNotifier;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.android.launcher.utils.ui.UiUtil;
import com.huawei.android.launcher.views.FloatingFormView;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.ohos.localability.Form;
import com.huawei.ohos.localability.FormAnimation;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Host view of a single ability form.
 */
public class AbilityFormHostView extends LinearLayout
    implements IAbilityFormContainer, FormAnimation, BlurBackground, ITemplateChangeObserver {
    private static final String TAG = "AbilityFormHostView ";

    /**
     * Listeners are called from an AsyncTask worker in notifyAbilityRefreshed while add and remove
     * may run on other threads; the copy-on-write list lets that iteration proceed without locking
     * or concurrent-modification failures.
     */
    private final List<RefreshListener> mRefreshListeners = new CopyOnWriteArrayList<>();
    private String mFormTypeDescription;
    private HwAdvancedCardView mHostViewContent;
    private AbilityFormContentView mHostViewContentForm;
    private FrameLayout mHostViewContentDefault;
    private AbilityFormChildrenLoseFocusListener mAbilityFormChildrenLoseFocusListener = null;
    private ImageView mHostViewContentDefaultImage;
    private BubbleTextView mHostViewTitle;
    private String mPackageName;
    /**
     * Set by setContainerType; values 3, 4, 7 and 8 make isInterceptTouchEvent take every touch,
     * and values 3, 4 and 5 select accessibility announcements. The default 0 selects none of
     * these.
     */
    private int mContainerType = 0;
    /**
     * Negative means unset. onAbilityFormViewRefreshed applies it to the new form view only once
     * it is 0 or more.
     */
    private float mFormWrapperViewInitAlpha = -1.0f;
    /**
     * Starts true; setDefaultAbilityForm clears it when it registers this form as the default for
     * its package.
     */
    private boolean isDeleteFormInContainer = true;
    private FrameLayout mHostViewForeground;
    private Paint mMaskPaint;
    /**
     * Alpha of the rounded mask drawn over the children in dispatchDraw; 0 or less draws nothing.
     */
    private int mMaskPaintAlpha;
    /**
     * True after a down inside the content card, false when the down lands outside it; read
     * through isTouchInHotArea.
     */
    private boolean mIsTouchInHotArea;

    /**
     * Set by actionUp and doClickAnimWithoutTouchEvent and cleared by actionDown; the click-down
     * end handler uses it to decide whether to chain the click-up animation.
     */
    private boolean mIsActionUp;

    /**
     * Recorded by the click-down listener's cancel callback; a cancelled down animation snaps the
     * target back to the base scale instead of chaining the up animation.
     */
    private boolean mIsAnimCanceled;

    private AnimatorSet mClickDownAnim;
    private AnimatorSet mClickUpAnim;

    /**
     * Cached view that the click animations scale: the enclosing container when there is one, else
     * this view. It is chosen once per gesture and cleared when the click-up animation ends.
     */
    private View mClickAnimTargetView;
    private CheckLongPressHelper mLongPressHelper;
    /**
     * Lets a hover exit reach the generic controller only when the matching hover enter did.
     */
    private boolean mIsHoverEnterDispatched;
    private ParentAbilityLauncherStatusChangeController mStatusChangeController;
    private final LauncherGenericController mGenericController;

    /**
     * Screen position of the content form recorded in onGetAnimation, later handed to the card
     * view by getRectBitmapFormHostView.
     */
    private final int[] mAbilityFormLocation = new int[2];

    private AbilityFormHostViewRefreshController mRefreshController;
    /**
     * Position of the last down, in view coordinates, against which up and move distances are
     * measured.
     */
    private final PointF mActionDownPoint = new PointF();
    /**
     * Placeholder image side lengths in pixels, chosen in updatePaddingAndSize by whether the form
     * is tiny.
     */
    private final int mSmallSize;
    private final int mNormalSize;
    private float mOutlineRadius;
    /**
     * System scaled touch slop, used as a margin for leaving the view and as the slide threshold
     * for stack forms.
     */
    private final int mTouchSlop;

    /**
     * Construct the AbilityFormHostView
     * @param context context
     * @param attrs attribute
     * @param defStyle defStyle
     */
    public AbilityFormHostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources res = context.getResources();
        mSmallSize = res.getDimensionPixelSize(R.dimen.ability_form_default_view_small_size);
        mNormalSize = res.getDimensionPixelSize(R.dimen.ability_form_default_view_normal_size);

        // A zero radius from AbilityFormUtil falls back to 16 dp; at density 3.0 that is 48
        // pixels.
        mOutlineRadius = AbilityFormUtil.getFaRadius(context);
        if (Float.compare(mOutlineRadius, 0.0f) == 0) {
            mOutlineRadius = 16.0f * res.getDisplayMetrics().density;
        }
        mRefreshController = new AbilityFormHostViewRefreshController();
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGenericController = new LauncherGenericController();
    }

    /**
     * Construct the AbilityFormHostView
     * @param context context
     * @param attrs attribute
     */
    public AbilityFormHostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Hover exit goes to the hover listeners before any tag checks. For info type 1 the event is
     * swallowed while the workspace page is moving; for info type 2 it goes to the children
     * without notifying listeners.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        if (ev != null && ev.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            dispatchHoverEventToListeners(ev);
            return super.dispatchGenericMotionEvent(ev);
        }
        Object tag = getTag();
        if (tag instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
            if (info.getInfoType() == 1) {
                // A missing launcher or workspace counts as not moving.
                boolean isPageMoving = Optional.ofNullable(Launcher.getLauncher())
                    .map(Launcher::getWorkspace)
                    .map(PagedView::isPageMoving)
                    .orElse(false);
                if (isPageMoving) {
                    // Consumes the event without passing it to children or listeners so a moving
                    // page does not trigger hover effects.
                    return true;
                }
                // Only pass the event on when it lands on the content view
                if (ev != null && ViewUtils.isPointInView(getContentView(), ev.getRawX(), ev.getRawY())) {
                    return super.dispatchGenericMotionEvent(ev);
                }
            } else if (info.getInfoType() == 2) {
                return super.dispatchGenericMotionEvent(ev);
            } else {
                Logger.info(TAG, "dispatch motion event on Fa card");
            }
        }

        // Reached for other info types, for type 1 events outside the content view, and when the
        // tag is not a LauncherAbilityFormInfo.
        dispatchHoverEventToListeners(ev);

        return super.dispatchGenericMotionEvent(ev);
    }

    /**
     * A hover enter resets the dispatched flag. An event is forwarded when it is the exit for an
     * enter that was forwarded, or when the view is outside a full sheet and a container and no
     * productivity animation runs. An enter that passes sets the flag so its exit is forwarded
     * even if those conditions change in between.
     */
    private void dispatchHoverEventToListeners(MotionEvent ev) {
        if (ev == null) {
            return;
        }
        boolean isActionHoverEnter = (ev.getAction() == MotionEvent.ACTION_HOVER_ENTER);
        boolean isActionHoverExit = (ev.getAction() == MotionEvent.ACTION_HOVER_EXIT);
        if (isActionHoverEnter) {
            mIsHoverEnterDispatched = false;
        }
        if ((isActionHoverExit && mIsHoverEnterDispatched)
            || (!isInFullSheet() && !isInContainer() && !ProductivityAnimationUtilities.isInAnimating())) {
            mGenericController.dispatchGenericMotionEvent(ev, this);
            if (isActionHoverEnter) {
                mIsHoverEnterDispatched = true;
            }
        }
    }

    /**
     * View Default View
     */
    public void hideDefaultView() {
        if (mHostViewContentDefault != null) {
            mHostViewContentDefault.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Binds the child views and the long-press helper. Most methods read these fields without
        // null checks, so they rely on inflation having completed.
        super.onFinishInflate();
        mLongPressHelper = new CheckLongPressHelper(this);

        mHostViewContent = findViewById(R.id.ability_form_host_view_content);

        mHostViewContentForm = findViewById(R.id.ability_form_host_view_content_form);

        mHostViewContentDefault = findViewById(R.id.ability_form_host_view_content_default);

        mHostViewContentDefaultImage = findViewById(R.id.ability_form_host_view_content_default_image);

        mHostViewTitle = findViewById(R.id.ability_form_host_view_title);

        mHostViewForeground = findViewById(R.id.ability_form_host_view_foreground);

        mHostViewTitle.setNeedScaleAnim(false);

        // Applies the launcher border drawable to the foreground; onConfigurationChanged repeats
        // this so the border follows configuration changes.
        updateFaBorder();

        mHostViewContent.setRadius(AbilityFormUtil.getFaRadius(Launcher.getLauncher()));

        mHostViewContentForm.setBlurBitmapRadius(AbilityFormUtil.getFaRadius(Launcher.getLauncher()));
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHostViewContentForm != null) {
            mHostViewContentForm.refreshBlurBackgroundIfNeeded();
        }
        drawMaskIfNeeded(canvas);
    }

    private void drawMaskIfNeeded(Canvas canvas) {
        if (mMaskPaintAlpha > 0 && mMaskPaint != null) {
            mMaskPaint.setAlpha(mMaskPaintAlpha);
            // The mask covers the measured bounds with the same corner radius as the card, so it
            // matches the rounded outline.
            canvas.drawRoundRect(0, 0, getMeasuredWidth(), getMeasuredHeight(),
                mOutlineRadius, mOutlineRadius, mMaskPaint);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Refreshes the border and the loading view background so both follow the new
        // configuration.
        updateFaBorder();
        mRefreshController.updateLoadingViewBackground(this);
    }

    /**
     * Keeps an already chosen target so the click-down and click-up halves of one gesture scale
     * the same view.
     */
    private void setActionTargetForClick() {
        if (mClickAnimTargetView == null) {
            LinearLayout layout = getAbilityContainerView().orElse(null);
            mClickAnimTargetView = layout == null ? this : layout;
        }
    }

    /**
     * 获取父容器
     *
     * @return 父容器
     */
    public Optional<AbilityFormContainer> getAbilityContainerView() {
        // The container is looked for two levels up, at the grandparent, and only when
        // isInContainer agrees.
        if (isInContainer()) {
            ViewParent containerView = getParent();
            if (containerView == null) {
                return Optional.empty();
            }
            ViewParent grandParent = containerView.getParent();
            if (grandParent instanceof AbilityFormContainer) {
                return Optional.of((AbilityFormContainer) grandParent);
            }
        }
        return Optional.empty();
    }

    /**
     * True only for form layouts 4 and 7; such forms use the smaller 0.985 press scale and
     * large-size spring settings.
     */
    private boolean isLargeSizeAbilityForm() {
        if (getTag() instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) getTag();
            return abilityFormInfo != null
                    && (abilityFormInfo.getFormLayout() == 4
                    || abilityFormInfo.getFormLayout() == 7);
        }
        return false;
    }

    /**
     * Cancel click up
     */
    @Override
    public void cancelClickUpAnim() {
        // In performance-preferred mode click animations are not started, so there is nothing to
        // cancel.
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }

        if (mClickUpAnim != null) {
            mClickUpAnim.cancel();
        }
    }

    private void startClickUpAnim() {
        startClickUpAnim(null);
    }

    /**
     * Returns true when the click-up animation must not start: no target, performance mode, an up
     * animation already running, a reverse start taken over by the launcher, or a stack form.
     * Otherwise it cancels a running click-down so the up spring starts from the current scale.
     */
    private boolean doStartClickUpAnima() {
        if (mClickAnimTargetView == null) {
            Logger.warn(TAG, "ClickAnimTargetView is null!");
            return true;
        }
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return true;
        }
        if (mClickUpAnim != null && mClickUpAnim.isRunning()) {
            Logger.warn(TAG, "startClickUpAnim already running.");
            return true;
        }
        if (isAbilityFormHostViewAnimationReverse()) {
            return true;
        }
        if (isStackForm()) {
            Logger.info(TAG, "mIsSlidingStack is true.");
            return true;
        }
        if (mClickDownAnim != null && mClickDownAnim.isRunning()) {
            mClickDownAnim.cancel();
        }
        return false;
    }

    /**
     * Springs the target from its current scale back to the base scale. While it runs the
     * launcher's launching-task flag is set. At its end the flag is cleared, the optional callback
     * runs and the animation and target are cleared so the next gesture picks a target again.
     */
    private void startClickUpAnim(Runnable callback) {
        if (doStartClickUpAnima()) {
            return;
        }
        LauncherAnimatorListenerAdapter.AnimationCompleteCallBack afterScalingCallback =
                () -> {
                    LauncherAnimUtils.setIsLaunchingTask(false);
                    Logger.info(TAG, "set isLaunchingTask false by callback.");
                };
        LauncherAnimatorListenerAdapter listener = new LauncherAnimatorListenerAdapter(afterScalingCallback) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                LauncherAnimUtils.setIsLaunchingTask(false);
                if (callback != null) {
                    callback.run();
                }
                Logger.info(TAG, " startClickUpAnim end.");
                mClickUpAnim = null;
                mClickAnimTargetView = null;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                LauncherAnimUtils.setIsLaunchingTask(true);
                Logger.info(TAG, " startClickUpAnim start.");
            }
        };
        mClickUpAnim = SpringAnimationHelper.startCardClickAnim(mClickAnimTargetView, mClickAnimTargetView.getScaleX(),
                getBaseScale(), listener, isLargeSizeAbilityForm());
        Logger.info(TAG, "startClickUpAnim.");
    }

    /**
     * Start click down anim
     *
     * @param callback run after the following click up animation ends
     */
    private void startClickDownAnim(Runnable callback) {
        if (mClickAnimTargetView == null) {
            Logger.warn(TAG, "ClickAnimTargetView is null!");
            return;
        }
        // Stack forms get no press feedback, matching the skip in doStartClickUpAnima.
        if (isStackForm()) {
            Logger.info(TAG, "intercept click down for stack form view.");
            return;
        }
        // 编辑态,不播放点击动画
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getDragController() != null) {
            if (launcher.getDragController().canNotEnterEditState()) {
                return;
            }
        }

        // Also skipped while a popup arrow container is animating or performance mode is
        // preferred.
        if (RecentsAnimUtils.isPerformancePrefer() || PopupContainerWithArrow.isInAnimating()) {
            return;
        }
        if (mClickDownAnim != null && mClickDownAnim.isRunning()) {
            Logger.info(TAG, "mClickDownAnim.isRunning");
            return;
        }
        // A new press starts uncancelled; only this animation's cancel callback sets the flag
        // again.
        mIsAnimCanceled = false;
        final float baseScale = getBaseScale();
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator upAnimation) {
                if (mIsActionUp && !mIsAnimCanceled) {
                    startClickUpAnim(callback);
                } else if (mIsAnimCanceled && mContainerType != 4) {
                    mClickAnimTargetView.setScaleX(baseScale);
                    mClickAnimTargetView.setScaleY(baseScale);
                } else {
                    Logger.info(TAG, "ClickDownAnim end do nothing");
                }
                mClickDownAnim = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Inside a full sheet a cancel is not recorded, so a cancelled down can still
                // chain the up animation once the finger has lifted.
                mIsAnimCanceled = !isInFullSheet();
            }
        };
        // Press scale relative to the base scale: with base 1.0 a normal form shrinks to 0.95 and
        // a layout 4 or 7 form to 0.985; with a container extra scale of 0.9 a normal form goes to
        // 0.855.
        float scale = (isLargeSizeAbilityForm() ? 0.985f : 0.95f) * baseScale;
        mClickDownAnim = SpringAnimationHelper
            .startCardClickAnim(mClickAnimTargetView, baseScale, scale, listener, isLargeSizeAbilityForm());
        Logger.info(TAG, "startClickDownAnim.");
    }

    /**
     * Only after the finger is up does the launcher get the chance to take over the target with a
     * reverse start; when it does, the click-up animation is skipped.
     */
    private boolean isAbilityFormHostViewAnimationReverse() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && mIsActionUp && launcher.checkAndDoReverseStart(mClickAnimTargetView)) {
            Logger.info(TAG, "HwSpringAnimation ability card with reverse start");
            return true;
        }
        return false;
    }

    /**
     * Begins press feedback: marks the finger as down and stops any click-up still running from
     * the previous gesture so the two springs do not fight over the scale.
     */
    private void actionDown(Runnable callback) {
        mIsActionUp = false;
        cancelClickUpAnim();
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.isInEditMode() && !ServiceCardUtils.isOpenServiceCard()) {
            // In edit mode, don't do any touch feedback. Only do scaling when open service card.
            return;
        }
        setActionTargetForClick();
        startClickDownAnim(callback);
    }

    /**
     * Plays a full press without touch input. Because the up flag is set right after the down
     * animation starts, that animation's end handler chains the click-up animation, which runs the
     * callback when it ends.
     */
    @Override
    public void doClickAnimWithoutTouchEvent(Runnable callback) {
        actionDown(callback);
        mIsActionUp = true;
    }

    /**
     * Cancels a pending press and always asks for the click-up animation, which returns early in
     * the cases doStartClickUpAnima lists.
     */
    private void cancelClickDownAnim() {
        if (RecentsAnimUtils.isPerformancePrefer()) {
            return;
        }

        if (mClickDownAnim != null) {
            mClickDownAnim.cancel();
        }
        startClickUpAnim();
    }

    /**
     * A view without item info is treated as a stack form, so click animations stay off for it;
     * otherwise the item's container type is compared with -105.
     */
    private boolean isStackForm() {
        ItemInfo info = getItemInfo().orElse(null);
        if (info == null) {
            return true;
        }
        return info.getContainerType() == -105;
    }

    /**
     * Order matters: the launch animation is set on the form before the click is handled, the up
     * flag is set before startClickUpAnim so its reverse-start check sees the lifted finger, and
     * cancelClickDownAnim calls startClickUpAnim a second time, which returns early once the first
     * has started.
     */
    private void actionUp(boolean isClick) {
        AwarenessNotifier.sendMessage(getContext(), 1);
        applyAbilityFormAnim();
        resetFocus();
        reportClickAbilityForm(isClick);
        mIsActionUp = true;
        startClickUpAnim();
        mLongPressHelper.cancelLongPress();
        cancelClickDownAnim();
        Logger.info(TAG, " action up in ability form host view");
    }

    /**
     * Registers this form as its package's default form in the data provider, but only for a host
     * inside a container whose tag is an editable container form. It also marks the form so it is
     * not deleted from the container.
     */
    private void setDefaultAbilityForm() {
        Logger.info(TAG, "setDefaultAbilityForm");
        if (!isInContainer()) {
            Logger.warn(TAG, "this view is not in container");
            return;
        }
        Object tag = getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            Logger.warn(TAG, "tag is not LauncherAbilityFormInfo");
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "launcher is null");
            return;
        }
        LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) tag;
        if (isNeedSetDefaultAbility(formInfo, launcher)) {
            setDeleteFormInContainer(false);
            launcher.getModel().getAbilityFormDataProvider().setDefaultAbilityFormMapBySlipUp(
                    formInfo.getOriginIconComponentName().getPackageName(),
                    new Intent(formInfo.getIntent()));
        }
    }

    /**
     * Requires an editable ability form container and a non-null model, data provider and origin
     * component name, so the registration call cannot dereference null.
     */
    private boolean isNeedSetDefaultAbility(LauncherAbilityFormInfo abilityFormInfo, Launcher launcher) {
        boolean isSupportEdit =
                abilityFormInfo.isAbilityFormContainer()
                        && AbilityFormUtil.isSupportEditAbilityForm(abilityFormInfo);
        boolean isModelNotNull = launcher.getModel() != null
                && launcher.getModel().getAbilityFormDataProvider() != null
                && abilityFormInfo.getOriginIconComponentName()
                != null;
        return isSupportEdit && isModelNotNull;
    }

    /**
     * Judge is or not in full sheet
     *
     * @return true is in full sheet
     */
    public boolean isInFullSheet() {
        // Identified by the direct parent's id, not by type.
        return getParent() instanceof ViewGroup
            && ((ViewGroup) getParent()).getId() == R.id.ability_form_full_sheet_container;
    }

    /**
     * True only when a full sheet exists and its current info is the same form as this view's tag;
     * onTouchEvent lets other hosts in the sheet skip the custom touch handling.
     */
    private boolean isFullSheetCurrentHostView() {
        if (!(getTag() instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) getTag();
        AbilityFormFullSheet sheet = getAbilityFormFullSheet().orElse(null);
        if (sheet == null) {
            return false;
        }
        return info.equalsForm(sheet.getCurrentInfo());
    }

    /**
     * Get the ability form full sheet
     *
     * @return {@link AbilityFormFullSheet}
     */
    private Optional<AbilityFormFullSheet> getAbilityFormFullSheet() {
        if (!isInFullSheet()) {
            return Optional.empty();
        }
        // Walks up the parent chain from this view until it reaches the AbilityFormFullSheet; the
        // isInFullSheet check comes first so the walk starts only for views whose parent is the
        // full-sheet container.
        ViewParent parent = this;
        while (!(parent instanceof AbilityFormFullSheet)) {
            parent = parent.getParent();
        }
        return Optional.of((AbilityFormFullSheet) parent);
    }

    /**
     * Get the ability Form Stack Group
     *
     * @return {@link AbilityFormStackGroup}
     */
    public Optional<AbilityFormStackGroup> getAbilityFormStackGroup() {
        // getParentStackGroup returns this view when there is no group, and this view is not an
        // AbilityFormStackGroup, so that case gives empty.
        View stackGroup = getParentStackGroup();
        if (!(stackGroup instanceof AbilityFormStackGroup)) {
            return Optional.empty();
        }
        return Optional.of((AbilityFormStackGroup) stackGroup);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Events that DataCheckUtils says need no handling go straight to the default
        // interception.
        if (!DataCheckUtils.isNeedHandleInterceptTouchEvent(this, event)) {
            return super.onInterceptTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new gesture clears any long press left from the previous one before the
            // performed-long-press check below.
            mLongPressHelper.cancelLongPress();
        }
        if (mLongPressHelper.hasPerformedLongPress()) {
            // Consume the event
            mLongPressHelper.cancelLongPress();
            cancelClickDownAnim();
            printLogIfChildFormIntercepted("hasPerformedLongPress", event);
            return true;
        }

        // Container types 3, 4, 7 and 8 take every touch from the form's children.
        if (isInterceptTouchEvent()) {
            printLogIfChildFormIntercepted("isFromManage", event);
            return true;
        }

        // Inside a full sheet the children never receive touches; the host handles them.
        if (isInFullSheet()) {
            printLogIfChildFormIntercepted("isInFullSheet", event);
            return true;
        }

        // Running the internal handler here means press feedback and the long-press check start on
        // the down even when a child goes on to consume the gesture; a true result (touch outside
        // the content, edit mode, stack slide) steals the rest of the gesture.
        if (onTouchEventInternal(event)) {
            printLogIfChildFormIntercepted("onTouchEventInternal", event);
            return true;
        }
        // Intercept events with the secondary button pressed
        if (event.getButtonState() == MotionEvent.BUTTON_SECONDARY) {
            return true;
        }

        return super.onInterceptTouchEvent(event);
    }


    /**
     * Logs only for info type 2 hosts.
     */
    private void printLogIfChildFormIntercepted(String scene, MotionEvent event) {
        boolean condition = getTag() instanceof LauncherAbilityFormInfo
            && ((LauncherAbilityFormInfo) getTag()).getInfoType() == 2;
        if (condition) {
            Logger.info(TAG, "interceptTouchEvent: scene=" + scene + ", action="
                + MotionEvent.actionToString(event.getAction()));
        }
    }

    /**
     * Apply AbilityForm startup animation property setting
     */
    public void applyAbilityFormAnim() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Object tag = getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return;
        }
        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            Logger.warn(TAG, "applyAbilityFormAnim abilityFormHost is null");
            return;
        }
        FormWrapper wrapper = abilityFormHost.getViews().get(info);
        if (wrapper == null) {
            return;
        }
        Form form = wrapper.getForm();
        if (form == null) {
            return;
        }
        if (!AnimationUtil.shouldDoLaunchingAnim()) {
            form.setAnimation(null);
            Logger.info(TAG, "In lite version or performance mode is on, no animation.");
            ExitAppAnimationManager.getInstance().set2CenterOfScreenPackageName(info.getInfoPackageName());
            setDefaultAbilityForm();
            return;
        }
        Logger.info(TAG, "Get Form successfully, set animation.");
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The launcher's click location holds centre x, centre y, width and height; a view at
        // screen (100, 200) sized 300 by 150 stores 250, 275, 300 and 150.
        Launcher.getLauncher().getClickIconLocation()[0] = location[0] + getWidth() / 2;
        Launcher.getLauncher().getClickIconLocation()[1] = location[1] + getHeight() / 2;
        Launcher.getLauncher().getClickIconLocation()[2] = getWidth();
        Launcher.getLauncher().getClickIconLocation()[3] = getHeight();
        form.setAnimation(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isInFullSheet() && !isFullSheetCurrentHostView()) {
            return super.onTouchEvent(event);
        }
        onTouchEventInternal(event);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN
            || event.getActionMasked() == MotionEvent.ACTION_UP) {
            printLogIfChildFormIntercepted("onTouchEvent", event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Returns true when the event should be consumed by this host: touches blocked by
     * AbilityFormViewEnableUtils, a down outside the content card, an up or cancel in edit mode,
     * or a slide on a stack form.
     */
    private boolean onTouchEventInternal(MotionEvent event) {
        if (AbilityFormViewEnableUtils.isNeedInterceptTouchEventOnView(this)) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "onTouchEventInternal view isEnabled %s", isEnabled()));
            return true;
        }
        Launcher launcher = Launcher.getLauncher();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActionDownPoint.set(event.getX(), event.getY());
                if (handleActionDown(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A click means the finger moved no more than the touch slop on either axis: with
                // a slop of 24, a down at (100, 100) and an up at (110, 130) give dy 30, so it is
                // not a click and no child click event is reported.
                float dx = Math.abs(event.getX() - mActionDownPoint.x);
                float dy = Math.abs(event.getY() - mActionDownPoint.y);
                float touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                boolean isClick = Float.compare(dx, touchSlop) <= 0 && Float.compare(dy, touchSlop) <= 0;
                RtFloatViewManager.getInstance().forceClearExitInfo();
                actionUp(isClick);
                if (launcher != null && launcher.isInEditMode()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving outside the view by more than the touch slop cancels the pending long
                // press.
                checkMotionEventInView(event);
                // On a stack form a slide past the slop is claimed, taking the gesture from the
                // children.
                if (isStackForm() && isSlide(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mLongPressHelper.cancelLongPress();
                cancelClickDownAnim();
                Logger.info(TAG, " action cancel in ability form host view");
                if (launcher != null && launcher.isInEditMode()) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger of several ends the press feedback while the gesture
                // continues.
                checkMotionEventInView(event);
                startClickUpAnim();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * True when the pointer has moved further than mTouchSlop from the recorded down point on
     * either axis.
     */
    private boolean isSlide(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        float absDeltaX = Math.abs(ev.getX() - mActionDownPoint.x);
        float absDeltaY = Math.abs(ev.getY() - mActionDownPoint.y);
        return Float.compare(absDeltaX, mTouchSlop) > 0 || Float.compare(absDeltaY, mTouchSlop) > 0;
    }

    /**
     * Returns true, consumed with no feedback, when the down falls outside the content card.
     * Otherwise it posts the long-press check (not in a full sheet or for a recommend card in a
     * card item view), flags the launcher when the touch is on a scrollable form or a non-form
     * tag, and starts press feedback.
     */
    private boolean handleActionDown(MotionEvent ev) {
        // Clears a long press still pending from an earlier gesture before the new one is posted.
        cancelLongPress();
        mIsTouchInHotArea = true;
        if (isTouchOutOfContentView(ev)) {
            Logger.info(TAG, "isTouchOutOfContentView ev:" + ev + " mHostViewContent:" + mHostViewContent);
            mIsTouchInHotArea = false;
            return true;
        }
        if (!isInFullSheet() && !CardItemViewUtils.isRecommendCardInCardItemView(this)) {
            mLongPressHelper.postCheckForLongPress(getPressTimeout());
        }

        if (getContext() instanceof HwLauncher
                && ViewUtils.isPointInView(mHostViewContent, ev.getRawX(), ev.getRawY())) {
            Object tag = getTag();
            if (!(tag instanceof LauncherAbilityFormInfo) || ((LauncherAbilityFormInfo) tag).isScrollable()) {
                Logger.info(TAG, "handleActionDown, not in AbilityForm or AbilityForm is scrollable.");
                ((HwLauncher) getContext()).setMotionEventInAbilityForm(true);
            }
        }
        Logger.info(TAG, " action down in ability form host view");
        actionDown(null);
        return false;
    }

    /**
     * Temp edit mode of a form combination uses a fixed 240 ms long-press timeout; elsewhere the
     * shared launcher long-press timeout applies.
     */
    private int getPressTimeout() {
        if (isInFormCombinationTempEdit()) {
            return 240;
        }
        return UiUtil.getLongPressTimeout();
    }

    private boolean isInFormCombinationTempEdit() {
        // The combination group sits three levels above this view; a missing ancestor yields null
        // and so false.
        ViewParent combination = Optional.of(this)
                .map(View::getParent)
                .map(ViewParent::getParent)
                .map(ViewParent::getParent)
                .orElse(null);
        return combination instanceof FormCombinationGroupView
                && ((FormCombinationGroupView) combination).isTempEditMode();
    }

    /**
     * Taking focus on every up gives focus-based handling this host as the current item;
     * requestFocus below may still refuse.
     */
    private void resetFocus() {
        if (!isFocused()) {
            requestFocus();
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            // The launcher can veto focus for ability forms, in which case focus is refused
            // without asking the superclass.
            if (launcher.shouldInterceptRequestFocus("AbilityForm")) {
                return false;
            }
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /**
     * Only cancels while a long press is still pending; the point test allows a touch-slop margin
     * around the view.
     */
    private void checkMotionEventInView(MotionEvent event) {
        if (mLongPressHelper != null && !mLongPressHelper.isLongPressCanceled()) {
            if (!ViewUtils.isPointInView(this, event.getRawX(), event.getRawY(), mTouchSlop)) {
                mLongPressHelper.cancelLongPress();
            }
        }
    }

    /**
     * Compares view-relative event coordinates with the content card's top, left and measured
     * size; a point on an edge still counts as inside.
     */
    private boolean isTouchOutOfContentView(MotionEvent ev) {
        return ev.getY() > mHostViewContent.getTop() + mHostViewContent.getMeasuredHeight()
                || ev.getY() < mHostViewContent.getTop() || ev.getX() < mHostViewContent.getLeft()
                || ev.getX() > mHostViewContent.getLeft() + mHostViewContent.getMeasuredWidth();
    }

    /**
     * Apply abilityForm information
     * Add long press listener & touch listener
     *
     * @param androidView abilityForm view
     * @param info {@link LauncherAbilityFormInfo}
     */
    public void applyAbilityFormInfo(AbilityFormContainer androidView, LauncherAbilityFormInfo info) {
        // The container becomes both the long-click and the touch listener so it sees gestures on
        // this host.
        setTag(info);
        if (androidView != null) {
            setOnLongClickListener(androidView);
            setOnTouchListener(androidView);
        }
    }

    /**
     * Sizes the host from an AbilityFormCalculator and writes the same size into the info's intent
     * so the form provider renders at that size. The app label is looked up on a worker thread and
     * set on the info from the main executor; an empty label leaves the title unchanged.
     */
    public void applyFromWorkspaceItem(Context context, LauncherAbilityFormInfo info) {
        if (info == null) {
            Logger.warn(TAG, "applyFromWorkspaceItem LauncherAbilityFormInfo is null !");
            return;
        }
        AbilityFormCalculator calculator = new AbilityFormCalculator(context, info);

        updatePaddingAndSize(calculator);

        AbilityFormUtil.fillFormSizeParams(info.getIntent(), calculator.getSize());
        setTag(info);

        if (mHostViewTitle != null) {
            String infoBundleName = info.getOriginalBundleName();
            String infoPackageName = info.getInfoPackageName();
            // One specific original bundle name is used for the label lookup; every other form
            // uses its info package name.
            String bundleName = "com.huawei.ohos.parentcontrol".equals(infoBundleName) ? infoBundleName
                : infoPackageName;
            Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
                CharSequence label = AppNameCache.getSupportAbilityFormAppName(bundleName);
                if (TextUtils.isEmpty(label)) {
                    return;
                }
                Executors.MAIN_EXECUTOR.execute(() -> info.setTitle(label));
            }, "AbilityFormHostView.applyFromWorkspaceItem"));
        }
        setAbilityFormInfoNeedBlur(info, "ABILITY_FORM");
    }

    /**
     * Set init needBlur attribute for FA.
     * @param abilityFormInfo LauncherAbilityFormInfo
     * @param formName String
     */
    public void setAbilityFormInfoNeedBlur(LauncherAbilityFormInfo abilityFormInfo, String formName) {
        if (mHostViewContentForm != null && abilityFormInfo != null) {
            mHostViewContentForm.setNeedBlur(abilityFormInfo.isNeedBlurBackground(), formName);
        }
    }

    /**
     * update CeliaSuggestionAbilityFormInfo NeedBlur
     */
    public void updateSuggestionAbilityFormInfoNeedBlur() {
        // Applies only to suggestion forms; other tags return without changing blur.
        final Object tag = getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return;
        }
        ItemInfo info = (LauncherAbilityFormInfo) tag;
        if (!AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(info)) {
            return;
        }
        // With realtime blur always blur; otherwise blur only inside a form stack
        if (WallpaperUtil.isUseRealtimeBlur()) {
            mHostViewContentForm.setNeedBlur(true, "ABILITY_FORM");
        } else {
            boolean needBlur = info.getContainerType() == -105;
            mHostViewContentForm.setNeedBlur(needBlur, "ABILITY_FORM");
        }
    }

    /**
     * update CeliaSuggestionAbilityFormInfo NeedRealTimeBlur
     */
    public void updateSuggestionAbilityFormInfoNeedRealTimeBlur() {
        // Applies only to suggestion forms, switching blur with the realtime-blur setting.
        final Object tag = getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return;
        }
        ItemInfo info = (LauncherAbilityFormInfo) tag;
        if (!AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(info)) {
            return;
        }
        // Follow the realtime blur setting and redraw
        mHostViewContentForm.setNeedBlur(WallpaperUtil.isUseRealtimeBlur(), "ABILITY_FORM");
        mHostViewContentForm.postInvalidate();
    }

    @Override
    public void releaseBlurBackground() {
        if (mHostViewContentForm == null) {
            return;
        }
        mHostViewContentForm.releaseBlurBackground();
    }

    @Override
    public boolean isNeedShowForIcon() {
        // False without a launcher or while the ability form full sheet is open.
        return Launcher.getLauncher() != null && !Launcher.getLauncher().isAbilityFormFullSheetOpen();
    }

    public boolean isHostViewContentFormShow() {
        if (mHostViewContent == null) {
            return false;
        }
        return mHostViewContentForm.getVisibility() == VISIBLE;
    }

    /**
     * Keeps the card outline, the blurred background and later drag previews and masks on the same
     * radius.
     */
    public void setRoundCorners(float radius) {
        mOutlineRadius = radius;
        mHostViewContent.setRadius(radius);
        mHostViewContentForm.setBlurBitmapRadius(mOutlineRadius);
    }

    public boolean isTextVisible() {
        return mHostViewTitle.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides with INVISIBLE, which keeps the title's space in the layout so the card does not
     * shift.
     */
    public void setTextVisible(boolean shouldBeVisible) {
        if (shouldBeVisible) {
            mHostViewTitle.setVisibility(View.VISIBLE);
        } else {
            mHostViewTitle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Bitmap createDragBitmap(int widthPadding, int heightPadding) {
        Bitmap dragBitmap = IconBitmapUtils.createBitmap(mHostViewContent.getWidth() + widthPadding,
                mHostViewContent.getHeight() + heightPadding, Bitmap.Config.ARGB_8888).orElse(null);
        return dragBitmap;
    }

    /**
     * get host view
     *
     * @param formId form id
     * @return findView
     */
    @Override
    public Optional<AbilityFormHostView> getHostViewById(long formId) {
        if (!(getTag() instanceof LauncherAbilityFormInfo)) {
            return Optional.empty();
        }
        // Matches only when the tag's form id equals the requested id.
        return ((LauncherAbilityFormInfo) getTag()).getFormId() == formId ? Optional.of(this) : Optional.empty();
    }

    public void drawDragPreview(Canvas canvas) {
        drawDragPreview(canvas, 1.0f);
    }

    /**
     * draw drag Preview
     *
     * @param canvas {@link Canvas}
     * @param scale scale
     */
    public void drawDragPreview(Canvas canvas, float scale) {
        if (canvas == null) {
            return;
        }
        RectF rectF = new RectF(0, 0, mHostViewContent.getMeasuredWidth(), mHostViewContent.getMeasuredHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawRoundRect(rectF, mOutlineRadius * scale, mOutlineRadius * scale, paint);
        // A host that has not been measured gets only the rounded rectangle, because a zero-sized
        // bitmap cannot be created.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            Bitmap bitmapTmp = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas blurCanvas = new Canvas(bitmapTmp);
            drawDragAbilityFormContentView(blurCanvas);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmapTmp, 0, 0, paint);
            paint.setXfermode(null);
        } else {
            Logger.err(TAG, "create bitmap width or height illegal");
        }
    }

    /**
     * For info type 1 the child forms are drawn by DrawComposedAbilityFormViewController and the
     * border drawn on top; other forms are drawn directly from the content card.
     */
    private void drawDragAbilityFormContentView(Canvas blurCanvas) {
        if (mHostViewContentForm == null) {
            Logger.err(TAG, "drawChildAbilityFormView, contentView is null");
            return;
        }
        Object tag = getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            Logger.err(TAG, "drawChildAbilityFormView, abilityFormInfo is null");
            return;
        }
        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
        if (info.getInfoType() == 1) {
            DrawComposedAbilityFormViewController viewController =
                    new DrawComposedAbilityFormViewController(this, info);
            viewController.drawChildAbilityFormView(blurCanvas);
            drawParentAbilityFaBorder(blurCanvas);
        } else {
            mHostViewContent.draw(blurCanvas);
        }
    }

    /**
     * Draws the foreground border as a bitmap offset by the foreground's padding, and skips it
     * when the bitmap is not usable.
     */
    private void drawParentAbilityFaBorder(Canvas canvas) {
        if (mHostViewForeground == null) {
            return;
        }
        Bitmap borderBitmap = AbilityFormUtil.drawableToBitmap(mHostViewForeground);
        if (!GraphicUtil.isBitmapLegal(borderBitmap)) {
            return;
        }
        canvas.drawBitmap(borderBitmap, mHostViewForeground.getPaddingLeft(),
            mHostViewForeground.getPaddingTop(), new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    public void setTextSize(float sizePixels) {
        mHostViewTitle.setTextSize(sizePixels);
    }

    /**
     * Content bounds inside this view: horizontally centred and starting at the top padding. A
     * 400-pixel host with a 360-pixel card gives offset 20 and a rect from 20 to 380.
     */
    public void getContentBounds(Rect rect) {
        if (rect == null) {
            return;
        }
        int offset = (getWidth() - mHostViewContent.getWidth()) / 2;
        int top = getPaddingTop();
        int loffset = offset;
        int roffset = offset + mHostViewContent.getWidth();
        int toffset = top;
        int boffset = top + mHostViewContent.getHeight();
        rect.set(loffset, toffset, roffset, boffset);
    }

    @Override
    public Optional<ItemInfo> getItemInfo() {
        if (getTag() instanceof ItemInfo) {
            return Optional.of((ItemInfo) getTag());
        }
        return Optional.empty();
    }

    /**
     * onAbilityFormViewRefreshed
     *
     * @param formWrapper FormWrapper
     * @param abilityFormInfo LauncherAbilityFormInfo
     * @param isAsyncRefresh boolean
     */
    public void onAbilityFormViewRefreshed(
        FormWrapper formWrapper, LauncherAbilityFormInfo abilityFormInfo, boolean isAsyncRefresh) {
        if (formWrapper == null || formWrapper.getView() == null) {
            Logger.err(TAG, " form view is null, can not add to container");
            return;
        }

        if (formWrapper.getView().getParent() instanceof ViewGroup) {
            ((ViewGroup) formWrapper.getView().getParent()).removeView(formWrapper.getView());
        }

        LogCollectHelper.getInstance().writeTypeLogAndPrintLog("INFO",
            TAG,
            String.format(Locale.ENGLISH,
                "onAbilityFormViewRefreshed: launcherAbilityFormInfo=%s, isPreview=%b",
                abilityFormInfo,
                isAsyncRefresh));
        View componentView = formWrapper.getView();
        componentView.setAnimation(null);
        if (componentView.getParent() != null && componentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) componentView.getParent()).removeAllViews();
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        formWrapper.getView().setLayoutParams(layoutParams);
        // The bundle name is kept from the wrapper, not from the tag info.
        mPackageName = formWrapper.getBundleName();
        if (!isInFullSheet() && !isInContainer()) {
            setVisibility(View.VISIBLE);
        }
        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(abilityFormInfo)) {
            refreshCeliaCard(isAsyncRefresh, abilityFormInfo, formWrapper);
        } else {
            refreshCard(isAsyncRefresh, formWrapper);
        }
        // Only a set alpha of 0 or more is applied; any value other than 1.0 is logged because it
        // leaves the form partly or fully transparent.
        if (Float.compare(mFormWrapperViewInitAlpha, 0.0f) >= 0) {
            formWrapper.getView().setAlpha(mFormWrapperViewInitAlpha);
            if (Float.compare(mFormWrapperViewInitAlpha, 1.0f) != 0) {
                Logger.warn(TAG, String.format(Locale.ENGLISH,"onAbilityFormViewRefreshed mFormWrapperViewInitAlpha is %f !",
                        mFormWrapperViewInitAlpha));
            }
        }
    }

    /**
     * Picks one of three sources. A temp composed info marked for the stack adds the view and
     * links its portrait and fold or landscape children to this form id before a refresh command.
     * A composed info with abilities refreshes asynchronously from memory. Otherwise cached JSON
     * card data is used when present and non-empty, with the plain refresh and an update request
     * as fallback.
     */
    private void refreshCeliaCard(boolean isAsyncRefresh, LauncherAbilityFormInfo abilityFormInfo,
        FormWrapper formWrapper) {
        ComposedAbilitiesInfo info = abilityFormInfo.getTempComposedInfo();
        long formId = formWrapper.getFormId();
        if (info != null && info.isAddCardToStack()) {
            Logger.info(TAG, "refreshCeliaCard refresh formstack add view formId = " + formId);
            mHostViewContentForm.addView(formWrapper.getView());
            Optional.ofNullable(info.getPortraitInfo()).ifPresent(card -> card.setParentAbilityFormId(formId));
            Optional.ofNullable(info.getFoldOrLandScapeInfo()).ifPresent(card -> card.setParentAbilityFormId(formId));
            ParentAbilityRefreshManager.getInstance().deliverRefreshCmdFromCall(info, true);
        } else if (info != null && info.getComposedAbilities() != null) {
            Logger.info(TAG, "refreshCeliaCard refresh view by memory cache formId = " + formId);
            // On this path and the non-empty cache path below, this method adds no view to the
            // content form container itself; the refresh manager is left to draw the content.
            ParentAbilityRefreshManager.getInstance().deliverRefreshCmdAsyncFromCall(info,true, true);
        } else {
            // Use the cached card data if there is any
            CeliaSuggestionCardData celiaData =
                    DataConverter.fromJson(ParentAbilityRefreshManager.getInstance()
                            .getCacheCardData(formId), CeliaSuggestionCardData.class).orElse(null);
            if (celiaData == null) {
                refreshCard(isAsyncRefresh, formWrapper);
                requestUpdateXiaoYiCard(formWrapper, abilityFormInfo);
            } else {
                if (CollectionUtil.isListEmpty(new DataConverter().convertData(celiaData))) {
                    // Cached data is empty: drop it and refresh the card
                    ParentAbilityRefreshManager.getInstance().deleteCacheCardData(formId);
                    refreshCard(isAsyncRefresh, formWrapper);
                    requestUpdateXiaoYiCard(formWrapper, abilityFormInfo);
                } else {
                    ParentAbilityRefreshManager.getInstance().refreshCeliaSuggestion(celiaData);
                }
            }
        }
    }

    /**
     * Without a launcher no update is requested and the card keeps what refreshCard showed.
     */
    private void requestUpdateXiaoYiCard(FormWrapper formWrapper, LauncherAbilityFormInfo abilityFormInfo) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        ParentAbilityRefreshManager.getInstance().requestUpdateXiaoyiAbilityForm(
                launcher.getAbilityFormHost(), formWrapper.getFormId(), abilityFormInfo);
    }

    /**
     * An async refresh appends the form view to whatever the container holds; a sync refresh
     * clears it first. Both start the acquired refresh animation and notify listeners with the
     * second flag equal to isAsyncRefresh.
     */
    private void refreshCard(boolean isAsyncRefresh, FormWrapper formWrapper) {
        if (isAsyncRefresh) {
            mHostViewContentForm.addView(formWrapper.getView());
            mRefreshController.initAndStartAcquiredRefreshAnimation(AbilityFormHostView.this);
            notifyAbilityRefreshed(true, true);
        } else {
            mHostViewContentForm.removeAllViews();
            mHostViewContentForm.addView(formWrapper.getView());
            mRefreshController.initAndStartAcquiredRefreshAnimation(AbilityFormHostView.this);
            notifyAbilityRefreshed(true, false);
        }
    }

    /**
     * The controller is created on demand, and the animation starts only when the controller
     * returns one.
     */
    public void doAbilityRefreshAnimation() {
        if (mRefreshController == null) {
            mRefreshController = new AbilityFormHostViewRefreshController();
        }
        mRefreshController.initAbilityRefreshAnimation(this).ifPresent((animatorSet) -> animatorSet.start());
    }

    /**
     * Show the form view and hide the default view without animation.
     */
    public void setFormViewRefreshedNoAnimation() {
        mHostViewContentDefault.setVisibility(View.GONE);
        mHostViewContentForm.setVisibility(View.VISIBLE);
    }

    /**
     * Reports a click on this form. Nothing is reported in a full sheet. Recommended forms
     * (provenance 1) use the service card reporter; others pass 1 when outside a container and 0
     * inside. The child click event is sent only for a real click, while the combination and stack
     * sub-item reports are always sent.
     */
    private void reportClickAbilityForm(boolean notifyServer) {
        Object tag = getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return;
        }
        if (isInFullSheet()) {
            return;
        }

        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
        if (info.getAbilityProvenance() == 1) {
            ServiceCardReporterUtils.reportRecommendAbilityFormClick(getContext(), info);
        } else {
            boolean isNotInContainer = !isInContainer();
            AbilityFormReporterUtil.reportAbilityFormClick(getContext(), info, isNotInContainer ? 1 : 0);
        }
        if (notifyServer) {
            EventDataRecorder.getInstance().reportChildFormClickEvent(info);
        }
        LauncherReporterUtils.reportClickFormCombinationSubItem(getContext(), info, this);
        AbilityFormReporterUtil.reportClickFormStackSubItem(getContext(), info, this);
    }

    /**
     * Update ability form size params for appWidgetHost
     *
     * @param calculator {@link AbilityFormCalculator}
     */
    public void updatePaddingAndSize(AbilityFormCalculator calculator) {
        if (mHostViewContent == null || mHostViewContentDefaultImage == null || calculator == null) {
            return;
        }
        int[] dimens = calculator.getSize();
        setPadding(0, 0, 0, 0);

        mHostViewContent.getLayoutParams().width = dimens[0];
        mHostViewContent.getLayoutParams().height = dimens[1];

        boolean smallestForm = calculator.isTinySizeForm();
        mFormTypeDescription = AbilityFormUtil.getAppFormTypeDescription(getContext(), calculator);
        mHostViewContentDefaultImage.getLayoutParams().width = smallestForm ? mSmallSize : mNormalSize;
        mHostViewContentDefaultImage.getLayoutParams().height = smallestForm ? mSmallSize : mNormalSize;
        setFocusable(true);
    }

    /**
     * Set ability form description for accessibility.
     *
     * @param calculator form size calculator.
     */
    public void setFormHostViewDescription(AbilityFormCalculator calculator) {
        if (getContext() == null || calculator == null) {
            return;
        }
        mFormTypeDescription = AbilityFormUtil.getAppFormTypeDescription(getContext(), calculator);
    }

    /**
     * Override method
     *
     * @param info {@link AccessibilityNodeInfo}
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(android.view.accessibility.AccessibilityNodeInfo info) {
        // In a full sheet long click is removed so accessibility services cannot start a drag from
        // there; addClickAnnounce then fills in the description and actions.
        super.onInitializeAccessibilityNodeInfo(info);
        if (info == null) {
            return;
        }
        if (isInFullSheet()) {
            info.setLongClickable(false);
            info.removeAction(android.view.accessibility.AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
        }
        addClickAnnounce(info);
    }

    public Optional<Bitmap> getHostViewContentBitmap() {
        return getHostViewContentBitmap(1.0f);
    }

    /**
     * scale bitmap
     *
     * @param scale float
     * @return {@link Bitmap}
     */
    public Optional<Bitmap> getHostViewContentBitmap(float scale) {
        // Unlike getViewBitmap, no check is made that the host has a non-zero size before drawing.
        Bitmap bitmap = createDragBitmap(0, 0);
        if (bitmap == null) {
            return Optional.empty();
        }
        Canvas canvas = new Canvas(bitmap);
        drawDragPreview(canvas, scale);
        return Optional.of(bitmap);
    }

    /**
     * Get a rectangular, non-rounded bitmap of the form content.
     *
     * @param forceFullBitmap Whether to enable whole bitmap.
     * @return {@link Bitmap}
     */
    public Optional<Bitmap> getRectBitmapFormHostView(boolean forceFullBitmap) {
        HwAdvancedCardView view = getContentView();
        if (!(view instanceof AbilityFormCardView)) {
            return Optional.empty();
        }
        AbilityFormCardView formView = (AbilityFormCardView) view;
        if (!forceFullBitmap) {
            formView.useRecordLocation(mAbilityFormLocation);
            mHostViewContent.setRadius(0f);
            mHostViewContentForm.setBlurBitmapRadius(0f);
        }
        Bitmap bitmap = IconBitmapUtils
                .createBitmap(formView.getWidth(), formView.getHeight(), Bitmap.Config.ARGB_8888)
                .orElse(null);
        if (bitmap == null) {
            if (!forceFullBitmap) {
                mHostViewContent.setRadius(mOutlineRadius);
                mHostViewContentForm.setBlurBitmapRadius(mOutlineRadius);
            }
            return Optional.empty();
        }
        Canvas canvas = new Canvas(bitmap);
        formView.draw(canvas);
        if (!forceFullBitmap) {
            mHostViewContent.setRadius(mOutlineRadius);
            mHostViewContentForm.setBlurBitmapRadius(mOutlineRadius);
        }
        return Optional.of(bitmap);
    }

    /**
     * When rebuilt,need use scale bitmap to avoid OOM.
     *
     * @return {@link Bitmap}
     */
    public Optional<Bitmap> getHostViewContentScaleBitmap() {
        if (mHostViewContent == null) {
            return Optional.empty();
        }
        Bitmap sourceBmp = getViewBitmap().orElse(null);
        if (sourceBmp == null || sourceBmp.isRecycled()) {
            return Optional.empty();
        }

        // getAllocationByteCount gives bytes, so this bound is compared with the bitmap's bytes
        // rather than its pixels.
        float maxSize = 972800.0f;  // (640*1520),maxSize aim to avoid OutOfMemoryError
        float bmpSize = sourceBmp.getAllocationByteCount();
        if (Float.compare(bmpSize, maxSize) < 0) {
            return Optional.of(sourceBmp);
        }

        // The scale is the square root of the ratio so the area, and with it the bytes, drops to
        // about the bound: 3,891,200 bytes gives scale 0.5, halving each side and quartering the
        // size to 972,800.
        float scale = (float) Math.sqrt((double) maxSize / bmpSize);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Optional<Bitmap> result = IconBitmapUtils
            .createBitmap(sourceBmp, 0, 0, sourceBmp.getWidth(), sourceBmp.getHeight(), matrix, true);
        return result;
    }

    /**
     * set return home is doing
     *
     * @param isDoing boolean
     */
    public void setReturnHomeIsDoing(boolean isDoing) {
        if (mHostViewContent == null) {
            return;
        }
        // INVISIBLE keeps the card's space in the layout while it is hidden.
        mHostViewContent.setVisibility(isDoing ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean isInContainer() {
        if (getParent() == null) {
            return false;
        }
        // True when the grandparent is an AbilityFormContainer, the same level
        // getAbilityContainerView returns.
        return getParent().getParent() instanceof AbilityFormContainer;
    }

    @Override
    public boolean canPopupShortcut() {
        return true;
    }

    @Override
    public void cancelLongPress() {
        // Cancels both the framework's pending long press and the helper's, since the helper posts
        // its own check in handleActionDown.
        super.cancelLongPress();
        mLongPressHelper.cancelLongPress();
    }

    @Override
    public ActivityOptions onGetAnimation() {
        Logger.info(TAG, "onGetAnimation start");
        if (getTag() instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) getTag();
            if (!abilityFormInfo.isSupportEnterAnimation()) {
                Logger.info(TAG, "onGetAnimation form not support enter animation, return.");
                if (!isInContainer()) {
                    ExitAppAnimationManager.getInstance().
                            set2CenterOfScreenPackageName(abilityFormInfo.getInfoPackageName());
                }
                return null;
            } else if (abilityFormInfo.isNewTotemWeatherWidgetForm() && !GestureUtil.isGestureNav()) {
                ExitAppAnimationManager.getInstance().
                        set2CenterOfScreenPackageName(abilityFormInfo.getInfoPackageName());
                return null;
            }
        }
        ExitAppAnimationManager.getInstance().setHostView(true);
        if (mHostViewContentForm != null) {
            mHostViewContentForm.getLocationOnScreen(mAbilityFormLocation);
            Logger.dbg(TAG, "record location onScreen x:"
                + mAbilityFormLocation[0] + " y:" + mAbilityFormLocation[1]);
        }
        // 提前准备缩小动画资源
        ThreadPoolManager.executeRunnable(() -> FloatingFormView.loadOriginalFormDrawable(Launcher.getLauncher(),
            this));
        return Launcher.getLauncher().getActivityLaunchOptions(this);
    }

    /**
     * Get animation by package name.
     *
     * @param packageName string.
     * @return ActivityOptions
     */
    @Override
    public ActivityOptions onGetAnimation(String packageName) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "onGetAnimation packageName ：%s，start", packageName));
        // Registers the default form first, then shares the no-argument path.
        setDefaultAbilityForm();
        return onGetAnimation();
    }

    @Override
    public Rect getViewArea(Rect previewRect, int bitmapWidth, int bitmapHeight) {
        if (previewRect == null) {
            Logger.warn(TAG, "getViewArea rect is null");
            return new Rect();
        }
        Rect blurBoundRect = new Rect();
        getContentBounds(blurBoundRect);
        blurBoundRect.left += previewRect.left;
        blurBoundRect.top += previewRect.top;
        blurBoundRect.right = blurBoundRect.left + bitmapWidth;
        blurBoundRect.bottom = blurBoundRect.top + bitmapHeight;
        return blurBoundRect;
    }

    /**
     * get blur bitmap
     *
     * @return {@link Bitmap}
     */
    @Override
    public Optional<Bitmap> getViewBitmap() {
        // Fails for an unmeasured host because the drag bitmap would have no size.
        if (getWidth() <= 0 || getHeight() <= 0) {
            Logger.err(TAG, "getBlurBitmap failed");
            return Optional.empty();
        }

        Bitmap dragBitmap = createDragBitmap(0, 0);
        if (dragBitmap == null) {
            return Optional.empty();
        }

        Canvas canvas = new Canvas(dragBitmap);
        drawDragPreview(canvas);
        return Optional.of(dragBitmap);
    }

    /**
     * In a full sheet the info's sheet scale is used; elsewhere the container's extra scale, or
     * 1.0 with no container. Click animations scale from and back to this value.
     */
    public float getBaseScale() {
        if (isInFullSheet()) {
            Object tag = getTag();
            if (tag instanceof LauncherAbilityFormInfo) {
                return ((LauncherAbilityFormInfo) tag).getScaleInFullSheet();
            }
        }
        AbilityFormContainer container = getAbilityContainerView().orElse(null);
        return container == null ? 1.0f : container.getExtraScale();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the placeholder background only while the placeholder is showing.
        if (mHostViewContentDefault != null && mHostViewContentDefault.getVisibility() == VISIBLE) {
            mHostViewContentDefault.setBackground(null);
        }
        super.onDetachedFromWindow();
    }

    public void deleteFaBorder() {
        if (mHostViewForeground == null) {
            return;
        }
        mHostViewForeground.setForeground(null);
    }

    /**
     * Set the textView gone.
     */
    public void setTitleGone() {
        mHostViewTitle.setVisibility(View.GONE);
    }

    /**
     * Add view refresh listener.
     *
     * @param refreshLister RefreshLister
     */
    public void addRefreshListener(RefreshListener refreshLister) {
        // Null and duplicate listeners are ignored, so each listener is notified once per refresh.
        if (refreshLister == null || mRefreshListeners.contains(refreshLister)) {
            return;
        }
        mRefreshListeners.add(refreshLister);
    }

    /**
     * Remove view refresh listener.
     *
     * @param refreshLister RefreshLister
     */
    public void removeRefreshListener(RefreshListener refreshLister) {
        if (refreshLister == null || !mRefreshListeners.contains(refreshLister)) {
            return;
        }
        mRefreshListeners.remove(refreshLister);
    }

    /**
     * No task is started when there are no listeners. Listeners run on the AsyncTask thread pool,
     * not the main thread, so any view work inside them has to be posted back to the main thread.
     */
    public void notifyAbilityRefreshed(final boolean isRefreshSuccess, final boolean isPreinstallForm) {
        if (mRefreshListeners.isEmpty()) {
            return;
        }
        // Notify the listeners off the main thread
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                mRefreshListeners.forEach(
                    listener -> listener.onAbilityRefreshed(AbilityFormHostView.this,
                        isRefreshSuccess, isPreinstallForm));
                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void updateFaBorder() {
        if (mHostViewForeground == null) {
            return;
        }
        // A null border leaves the current foreground as it is.
        Drawable border = AbilityFormUtil.getFaBorder(Launcher.getLauncher());
        if (border == null) {
            return;
        }
        mHostViewForeground.setForeground(border);
    }

    /**
     * Resize the content view to the whole size of the form's spans in the cell layout.
     *
     * @param info CellLayoutInfo
     */
    @Override
    public void resetWidthAndHeight(CellLayoutInfo info) {
        if (!(getTag() instanceof LauncherAbilityFormInfo) || info == null) {
            return;
        }
        LauncherAbilityFormInfo itemInfo = (LauncherAbilityFormInfo) getTag();
        // Uses the cell layout's whole size for the info's span counts, so a 2 by 2 form takes the
        // width and height of two cells including the gaps between them as the cell layout
        // computes it.
        int newDragWidth = info.getWholeWidth(itemInfo.getSpanX());
        getContentView().getLayoutParams().width = newDragWidth;
        int newDragHeight = info.getWholeHeight(itemInfo.getSpanY());
        getContentView().getLayoutParams().height = newDragHeight;
        requestLayout();
    }

    @Override
    public void fixWidthAndHeight(FormCombinationParentEditSheet combinationParentEditSheet) {
        ChoosePanelFormSizeFixer.ensureFormsNotOutsideWhileTemplateChanged(combinationParentEditSheet, this);
    }

    /**
     * Notify the listener, if any, that the children lost focus.
     */
    public void notifyChildrenLoseFocus() {
        if (mAbilityFormChildrenLoseFocusListener != null) {
            mAbilityFormChildrenLoseFocusListener.onChildrenLoseFocus(this);
        }
    }

    @Override
    public void refreshBlurBackground() {
        if (mHostViewContentForm != null && mHostViewContentForm.getVisibility() == View.VISIBLE
                && mHostViewContentForm.isNeedBlurBackground()) {
            // Invalidates directly on the main thread and posts otherwise, because invalidate must
            // run on the UI thread; nothing happens unless the form content is visible and needs a
            // blurred background.
            long threadId = Looper.getMainLooper().getThread().getId();
            if (threadId == Thread.currentThread().getId()) {
                mHostViewContentForm.invalidate();
            } else {
                mHostViewContentForm.postInvalidate();
            }
        }
    }

    /**
     * These three calls reach the content card only when it implements BlurBackground; otherwise
     * they do nothing.
     */
    @Override
    public void setBackgroundDirty(boolean backgroundDirty) {
        if (mHostViewContent instanceof BlurBackground) {
            ((BlurBackground) mHostViewContent).setBackgroundDirty(backgroundDirty);
        }
    }

    @Override
    public void setIsInScaleAnimation(boolean isInScaleAnimation) {
        if (mHostViewContent instanceof BlurBackground) {
            ((BlurBackground) mHostViewContent).setIsInScaleAnimation(isInScaleAnimation);
        }
    }

    @Override
    public void setBlurBackgroundChange(float blurIndex, float alphaIndex) {
        if (mHostViewContent instanceof BlurBackground) {
            ((BlurBackground) mHostViewContent).setBlurBackgroundChange(blurIndex, alphaIndex);
        }
    }

    /**
     * Set the ability title
     *
     * @param label CharSequence
     */
    public void setTitle(CharSequence label) {
        if (mHostViewTitle != null) {
            mHostViewTitle.setText(label);
            // Oversea builds on one fold device type clear the title padding.
            if (VersionUtil.isOversea() && FoldableState.isFoldDevice2()) {
                mHostViewTitle.setPadding(0, 0, 0, 0);
            }
            setFullSheetAbilityTitle(label);
        }
        // Runs even without a title view so a stack group's title can still follow.
        updateCeliaTitleIfNeed();
    }

    /**
     * set full sheet view title
     *
     * @param label CharSequence
     */
    private void setFullSheetAbilityTitle(CharSequence label) {
        Optional<AbilityFormFullSheet> parent = getAbilityFormFullSheet();
        parent.ifPresent((sheet) -> sheet.setAbilityFormTitle(label));
    }

    /**
     * Update the title of a suggestion form, and the stack group's title when it is shown on top.
     */
    public void updateCeliaTitleIfNeed() {
        // For a suggestion form the host title shows Utils.getTitle, and the stack group's title
        // is updated only when its stack view shows this form on top.
        getItemInfo().filter(AbilityFormUtil::isCeliaSuggestionAbilityFormInfo).ifPresent((info) -> {
            Optional.ofNullable(mHostViewTitle).ifPresent((view) -> view.setText(Utils.getTitle(info)));
            getAbilityFormStackGroup().ifPresent((group) -> {
                AbilityFormStackView stackView = group.getFormStackView();
                if (stackView == null) {
                    Logger.warn(TAG, "updateCeliaTitleIfNeed -> parent is invalid");
                    return;
                }
                if (!stackView.isShowOnTop(info)) {
                    return;
                }
                group.updateTitle(info);
            });
        });
    }

    @Override
    public boolean isRecentAppInDock() {
        return false;
    }

    @Override
    public boolean isBackgroundTransparent() {
        // With a form tag, transparency follows info type 1; without one, container type 3.
        if (getTag() instanceof LauncherAbilityFormInfo) {
            return ((LauncherAbilityFormInfo) getTag()).getInfoType() == 1;
        }
        return mContainerType == 3;
    }

    /**
     * 实现托拽预览绘制功能.
     *
     * @param canvas 托拽预览画布
     * @param x 托拽预览绘制x轴坐标
     * @param y 托拽预览绘制y轴坐标
     * @param mTextVisible 绘制后是否显示标题
     */
    @Override
    public void drawDragPreview(Canvas canvas, int x, int y, boolean mTextVisible) {
        if (isTextVisible()) {
            setTextVisible(false);
            mTextVisible = true;
        }
        if (canvas == null) {
            return;
        }
        canvas.translate(x, y);
        drawDragPreview(canvas);
        if (mTextVisible) {
            setTextVisible(true);
        }
    }

    /**
     * get parent view of {@link FormCombinationGroupView} or self
     *
     * @param isStackGroup Boolean
     * @return {@link View}
     */
    public View getParentCombinationGroup(boolean isStackGroup) {
        // Returns this view unless it is in a combination group and carries a form tag; the
        // combination is looked up by the info's container id.
        if (!AbilityFormUtil.isInAbilityCombinationGroup(this)) {
            return this;
        }
        Object tag = getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return this;
        }
        LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
        FormCombinationInfo combinationInfo =
                LauncherModel.getFormCombinations().get(info.getContainer());
        return getParentCombinationGroup(isStackGroup, combinationInfo, this);
    }

    /**
     * 传入FormCombinationInfo和self，返回堆栈/混排容器或self
     *
     * @param isStackGroup Boolean
     * @param combinationInfo FormCombinationInfo
     * @param self View
     * @return View
     */
    public static View getParentCombinationGroup(
            boolean isStackGroup, FormCombinationInfo combinationInfo, View self) {
        if (combinationInfo == null) {
            return self;
        }
        FormCombinationGroupView combinationGroup = combinationInfo.getGroupView();
        if (isStackGroup && AbilityFormUtil.isInAbilityStackGroup(combinationGroup)) {
            FormStackInfo stackInfo =
                    LauncherModel.getAbilityFormStacks().get(combinationInfo.getContainer());
            AbilityFormStackGroup stackGroup = stackInfo == null ? null : stackInfo.getStackGroup();
            return stackGroup == null ? self : stackGroup;
        }
        return combinationGroup == null ? self :  combinationGroup;
    }

    /**
     * Obtain the AbilityFormStackGroup
     *
     * @return {@link View}
     */
    public View getParentStackGroup() {
        // The stack group is expected two levels up; any other ancestor gives back this view.
        if (!AbilityFormUtil.isInAbilityStackGroup(this)) {
            return this;
        }
        if (getParent() == null) {
            return this;
        }
        ViewParent parent = getParent().getParent();
        return parent instanceof AbilityFormStackGroup ? (AbilityFormStackGroup) parent : this;
    }

    /**
     * The node's description is the form description followed by the type description. Wisdom
     * layout mode removes long click. Container type 5 delegates to the combination, and types 3
     * and 4 add a long-click action with the panel label, type 4 also adding click. Info type 2
     * removes click, and every other case adds long click and marks the view important for
     * accessibility.
     */
    private void addClickAnnounce(AccessibilityNodeInfo info) {
        Object tag = getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return;
        }
        LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) tag;
        CharSequence formDescription = ((LauncherAbilityFormInfo) tag).getAbilityFormDescription();
        // An unset type description becomes an empty string so the text does not end with "null".
        CharSequence formTypeDescription = TextUtils.isEmpty(mFormTypeDescription) ? "" : mFormTypeDescription;
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "addClickAnnounce formDescription %s, formTypeDescription %s, containerType %s ",
            formDescription, formTypeDescription, getContainerType()));
        StringBuilder addClickAnnounceSB = new StringBuilder();
        addClickAnnounceSB.append(formDescription);

        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            info.setLongClickable(false);
            info.removeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_LONG_CLICK);
            info.setContentDescription(addClickAnnounceSB.append(
                formTypeDescription));
        } else if (getContainerType() == 5) {
            announceInFormCombination(info, abilityFormInfo);
        } else if (getContainerType() == 3) {
            info.setLongClickable(true);
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_LONG_CLICK,
                    getResources().getString(R.string.accessibility_panel_item_long_click_action)));
            info.setContentDescription(addClickAnnounceSB.append(
                formTypeDescription));
        } else if (getContainerType() == 4) {
            info.setClickable(true);
            info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
            info.setLongClickable(true);
            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_LONG_CLICK,
                    getResources().getString(R.string.accessibility_panel_item_long_click_action)));
            info.setContentDescription(addClickAnnounceSB.append(
                formTypeDescription));
        } else if (abilityFormInfo.getInfoType() == 2) {
            info.removeAction(AccessibilityNodeInfo.ACTION_CLICK);
            info.setContentDescription(addClickAnnounceSB.append(formTypeDescription));
        } else {
            info.setLongClickable(true);
            info.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
            info.setContentDescription(addClickAnnounceSB.append(formTypeDescription));
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    private void announceInFormCombination(AccessibilityNodeInfo info, LauncherAbilityFormInfo abilityFormInfo) {
        info.setClickable(true);
        info.addAction(AccessibilityNodeInfo.ACTION_CLICK);
        info.setLongClickable(true);
        info.addAction(AccessibilityNodeInfo.ACTION_LONG_CLICK);
        ViewParent combination = Optional.of(this)
            .map(View::getParent)
            .map(ViewParent::getParent)
            .map(ViewParent::getParent)
            .orElse(null);
        if (combination instanceof FormCombinationGroupView) {
            FormCombinationGroupView combinationView = (FormCombinationGroupView) combination;
            // Sets this view's content description from the combination rather than the node's, so
            // the combination's wording applies to this host.
            setContentDescription(combinationView.getAbilityFormContentDescription(this, abilityFormInfo));
        }
    }

    /**
     * Stores the alpha and redraws; dispatchDraw paints the mask with the paint from setMaskPaint,
     * and 0 removes it.
     */
    @Override
    public void drawMaskOverlay(int maskPaintAlpha) {
        mMaskPaintAlpha = maskPaintAlpha;
        invalidate();
    }

    @Override
    public void relayoutContainerView(boolean force, boolean animated) {
        // 重新进行布局内赋值操作
        Object tag = getTag();
        if (!(tag instanceof LauncherAbilityFormInfo)) {
            return;
        }
        LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) tag;
        applyFromWorkspaceItem(getContext(), abilityFormInfo);
        if (abilityFormInfo.getInfoType() != 1 || !isNeedStatusChangeCmd()) {
            return;
        }
        Logger.info(TAG, "relayoutOneChild on parentAbilityFormInfo");
        ParentAbilityRefreshManager.getInstance().deliverLauncherStatusChangeCmd(abilityFormInfo);
    }

    private boolean isNeedStatusChangeCmd() {
        ParentAbilityLauncherStatusChangeController controller = getStatusChangeController();
        if (controller == null) {
            return true;
        }
        return controller.isLauncherStatusChanged();
    }

    /**
     * With TalkBack on in wisdom layout mode, hover events are kept from the children so the form
     * is explored as one node; without TalkBack the default handling applies.
     */
    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            Logger.info(TAG, "onInterceptHoverEvent TalkBack is disabled");
            return super.onInterceptHoverEvent(event);
        }
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            return true;
        }
        return super.onInterceptHoverEvent(event);
    }

    /**
     * Release all resources related to this view
     */
    public void release() {
        // Releases the blurred background and removes the content card's children, including a
        // hosted form view.
        releaseBlurBackground();
        mHostViewContent.removeAllViews();
    }

    private boolean isInterceptTouchEvent() {
        return mContainerType == 4 || mContainerType == 3
            || mContainerType == 7 || mContainerType == 8;
    }

    public int getContainerType() {
        return mContainerType;
    }

    @Override
    public HwAdvancedCardView getContentView() {
        return mHostViewContent;
    }

    public FrameLayout getForegroundView() {
        return mHostViewForeground;
    }

    public String getFormHostViewDescription() {
        return mFormTypeDescription;
    }

    public FrameLayout getHostDefaultView() {
        return mHostViewContentDefault;
    }

    public AbilityFormContentView getHostFormView() {
        return mHostViewContentForm;
    }

    public float getOutlineRadius() {
        return mOutlineRadius;
    }

    public ParentAbilityLauncherStatusChangeController getStatusChangeController() {
        return mStatusChangeController;
    }

    @Override
    public BubbleTextView getTitleView() {
        return mHostViewTitle;
    }

    public boolean isDeleteFormInContainer() {
        return isDeleteFormInContainer;
    }

    @Override
    public boolean isTouchInHotArea() {
        return mIsTouchInHotArea;
    }

    public void setAbilityFormChildrenLoseFocusListener(
            AbilityFormChildrenLoseFocusListener abilityFormChildrenLoseFocusListener) {
        mAbilityFormChildrenLoseFocusListener = abilityFormChildrenLoseFocusListener;
    }

    public void setContainerType(int containerType) {
        mContainerType = containerType;
    }

    public void setDeleteFormInContainer(boolean deleteFormInContainer) {
        isDeleteFormInContainer = deleteFormInContainer;
    }

    public void setFormWrapperViewInitAlpha(float initAlpha) {
        mFormWrapperViewInitAlpha = initAlpha;
    }

    public void setIsTouchInHotArea(boolean isTouchInHotArea) {
        mIsTouchInHotArea = isTouchInHotArea;
    }

    @Override
    public void setMaskPaint(Paint maskPaint) {
        mMaskPaint = maskPaint;
    }

    public void setStatusChangeController(ParentAbilityLauncherStatusChangeController controller) {
        mStatusChangeController = controller;
    }

    /**
     * 卡片加载状态监听器
     */
    public interface RefreshListener {
        void onAbilityRefreshed(AbilityFormHostView hostView, boolean isRefreshSuccess, boolean isPreview);
    }
}
