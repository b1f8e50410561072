/*
 * Keeps form card views stacked inside a paged view and uses each child's Z value as its place in
 * the stack. Z runs from 0 at the bottom to childCount-1 at the top, and the index of the top
 * child is the current page. Adding, removing and switching cards rearrange these Z values;
 * resetFormAttribute then gives the top card full opacity and no mask, and gives the cards below a
 * mask, a smaller scale and an upward offset. Drawing follows mDisplayChildList, which is rebuilt
 * on each page set and lists views in ascending Z. Drags go to the shared SlidingStackAnim
 * instance, and animated add, toggle and remove set flags that make onInterceptTouchEvent take
 * every touch until the animation's end callback clears them.
 */
package com.huawei.android.launcher.abilityform.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.android.launcher.HwLauncher;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.slide.SlidingAnimConfig;
import com.huawei.android.launcher.abilityform.animation.slide.SlidingStackAnim;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.IFormStackInfoListener;
import com.huawei.android.launcher.abilityform.model.IFormStackRemoveAnimaListener;
import com.huawei.android.launcher.abilityform.multimode.AbilityFormGenericMotionFocusListener;
import com.huawei.android.launcher.abilityform.utils.FormStackAnimationUtils;
import com.huawei.android.launcher.abilityform.utils.FormStackFocusHelper;
import com.huawei.android.launcher.abilityform.utils.FormStackToggleAnimator;
import com.huawei.android.launcher.abilityform.view.formstackguide.FormStackGuideManager;
import com.huawei.android.launcher.abilityform.view.pagedview.PagedOrientationHandler;
import com.huawei.android.launcher.abilityform.view.pagedview.SimplePagedView;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.report.FormStackEventReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class AbilityFormStackView extends SimplePagedView implements IFormStackInfoListener,
        IFormStackRemoveAnimaListener {
    private static final String TAG = "AbilityFormStackView";

    /**
     * Reads the position and velocity along the primary axis from touch events; onFinishInflate
     * installs it in the base class.
     */
    private PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.LANDSCAPE;
    private FormStackInfo mAbilityFormStackInfo;
    /**
     * Views that dispatchDraw paints, in ascending Z order. If the list is empty, dispatchDraw
     * falls back to the default drawing of all children.
     */
    private List<View> mDisplayChildList = new ArrayList<>(3);
    /**
     * True from onScrollInteractionBegin until the next up or cancel. handleUpAction does nothing
     * unless it is set, and while it is set, canSnapToPageByAnimation refuses animated switches.
     */
    private boolean mIsHaveBegin = false;
    /**
     * Scale of the cards under the top one. onLayout computes it, so it stays 0 until the first
     * layout.
     */
    private float mSecondFormInitScale;
    /**
     * Set when resetFormAttribute had to use the fallback scale, so that onLayout runs it again
     * once the real scale is known.
     */
    private boolean isNeedResetFormView = false;
    /**
     * Wall-clock milliseconds of the last page switch notification that reached the stack info;
     * Long.MAX_VALUE until the first one.
     */
    private long mLastSwitchTime = Long.MAX_VALUE;
    /**
     * Toggle, add and remove animation flags. While any of them is true, onInterceptTouchEvent
     * returns true and children get no touches.
     */
    private boolean mIsBeginToggleAnimation = false;
    private boolean mIsBeginAddAnimation = false;
    private boolean mIsBeginRemoveAnimation = false;

    public AbilityFormStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The base class must use the same handler that handleMoveAction and handleUpAction use,
        // so both read coordinates along the same axis.
        setOrientationHandler(mOrientationHandler);
    }

    /**
     * 添加新的卡片到当前显示的卡堆中
     *
     * @param child       卡片视图
     * @param addViewZ    z轴高度
     */
    public void addViewToIndexZ(View child, int addViewZ) {
        Logger.info(TAG, "addViewToIndexZ:" + addViewZ);
        // A null child is logged and ignored, and nothing in the stack changes.
        if (child == null) {
            Logger.warn(TAG, "addViewToIndexZ child view is null");
            return;
        }
        // The stack holds at most 10 children; a further card is logged and dropped, and the
        // caller gets no signal.
        if (getChildCount() >= 10) {
            Logger.warn(TAG, "addViewToIndexZ child count:" + getChildCount() + " limit:" + 10);
            return;
        }

        // The view always goes to the end of the child list, so its child index is
        // getChildCount()-1 from now on. Its stack position comes only from the Z set next.
        super.addView(child);
        // Makes room at addViewZ so that no two cards share a Z.
        resetIndexZ(child, addViewZ);
        int page = mCurrentPage;
        // Only a card placed at the new top Z becomes the current page, and its page is its child
        // index. Otherwise the current card stays current, because resetIndexZ moved it up one as
        // well.
        if (addViewZ == getChildCount() - 1) {
            page = getChildCount() - 1;
            setCurrentPage(page);
        }
        // Gives the new card the same mask paint that updateChildFormAttribute gives the others.
        if (child instanceof IAbilityFormContainer) {
            ((IAbilityFormContainer) child).setMaskPaint(getMaskPaint());
        }
        resetFormAttribute(page);

        // Haptics are turned off, keys go to FormStackFocusHelper, and a single listener instance
        // handles both generic motion and focus changes.
        child.setHapticFeedbackEnabled(false);
        child.setOnKeyListener(new FormStackKeyEventListener());
        AbilityFormGenericMotionFocusListener listener = new AbilityFormGenericMotionFocusListener();
        child.setOnGenericMotionListener(listener);
        child.setOnFocusChangeListener(listener);
    }

    private void resetIndexZ(View child, int addViewZ) {
        // Every other child with Z at or above addViewZ moves up by one, and then the new child
        // takes addViewZ. Example: Z values 0,1,2 and addViewZ 1 become 0,2,3, with the new child
        // at 1.
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View childView = getChildAt(index);
            float childViewZ = childView.getZ();
            if (Float.compare(childViewZ, addViewZ) >= 0 && (childView != child)) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "resetIndexZ childViewZ:%f", childViewZ + 1));
                childView.setZ(childViewZ + 1);
            }
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "resetIndexZ addViewZ:%d", addViewZ));
        child.setZ(addViewZ);
    }

    @Override
    public void onViewAdded(View child) {
        Logger.info(TAG, "onViewAdded");
        super.onViewAdded(child);
    }

    @Override
    public void onViewRemoved(View child) {
        Logger.info(TAG, "onViewRemoved");
        super.onViewRemoved(child);
        // Views above the removed card's Z drop by one, and the child with the highest Z other
        // than the removed one becomes the current page; the page is then shown and attributes are
        // reapplied.
        int currentPage = resetCurrentPageAndIndexZ(child);
        setCurrentPage(currentPage);
        resetFormAttribute(currentPage);
    }

    /**
     * 重置当前底图与内容遮罩属性
     *
     * @param currentPage 当前页
     */
    public void resetFormAttribute(int currentPage) {
        int childCount = getChildCount();
        // With fewer than two cards, or a page outside the child range, attributes stay as they
        // are. A single card therefore keeps whatever alpha, scale and translation it had.
        if (childCount <= 1 || currentPage >= childCount || currentPage < 0) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "no need to resetForm by childCount:%d, currentPage:%d",
                    childCount, currentPage));
            return;
        }

        // May correct broken Z values or a current page that is not on top, and returns the page
        // to style as the top card.
        int page = fixFormAttributeIfNeed(childCount, currentPage);
        float topBarHeight = getTopBarHeight();
        float nextFormInitScale = mSecondFormInitScale;

        // Scale not measured yet: use a default and reset again after layout
        if (Float.compare(nextFormInitScale, 0.0f) <= 0) {
            isNeedResetFormView = true;
            nextFormInitScale = 0.9f;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH,
                "resetFormAlpha childCount:%d, topBarHeight:%f, nextFormInitScale:%f, currentPage:%d", childCount,
                topBarHeight, nextFormInitScale, page));

        // Styles every card for its stack position, then records an exposure for the stack's page
        // change.
        updateChildFormAttribute(childCount, page, topBarHeight, nextFormInitScale);
        EventDataRecorder.getInstance().recordExposeOnStackPageChange(mAbilityFormStackInfo);
    }

    private void updateChildFormAttribute(int childCount, int currentPage, float topBarHeight, float nextFormInitScale) {
        for (int index = 0; index < childCount; index++) {
            View childView = getChildAt(index);
            if (!(childView instanceof IAbilityFormContainer)) {
                Logger.err(TAG, String.format(Locale.ENGLISH, "child not IAbilityFormContainer: index = %d", index));
                continue;
            }

            IAbilityFormContainer iFormContainer = (IAbilityFormContainer) childView;
            iFormContainer.setMaskPaint(getMaskPaint());

            // Defaults for a card under the top: invisible, lifted by the top bar height and
            // scaled down.
            float alpha = 0.0f;
            float translationY = -topBarHeight;
            float scale = 1.0f;
            // The current card is fully shown, unscaled, in place and without mask; its Z should
            // be childCount-1, and if it is not, that is only logged.
            if (index == currentPage) {
                Logger.info(TAG, String.format(Locale.ENGLISH, "resetFormAlpha index:%d", index));
                alpha = 1.0f;
                translationY = 0.0f;
                scale = 1.0f;
                iFormContainer.drawMaskOverlay(0);

                if (Float.compare(childView.getZ(), childCount - 1) != 0) {
                    Logger.err(TAG, String.format(Locale.ENGLISH, "currentPage: not on top most, z=%f", childView.getZ()));
                }
            } else {
                // Every card other than the current one gets the mask overlay with the value 229.
                iFormContainer.drawMaskOverlay(229);

                // Of the lower cards, only the one right under the top (Z childCount-2) stays
                // visible. Example with three cards at Z 0,1,2: Z 1 gets alpha 1 and Z 0 gets
                // alpha 0.
                if (Float.compare(childView.getZ(), childCount - 2) == 0) {
                    alpha = 1.0f;
                }
                scale = nextFormInitScale;
            }

            loggerChildInfo(iFormContainer, alpha);
            // Scale goes on both axes around the pivot that onLayout sets at the top center.
            childView.setAlpha(alpha);
            childView.setTranslationY(translationY);
            childView.setScaleX(scale);
            childView.setScaleY(scale);
            resetForegroundAlpha(childView);
        }
    }

    private void resetForegroundAlpha(View childView) {
        // initAnimationTargetView sets a host view's foreground alpha to 0 for animations; this
        // brings any foreground below 0.99 back up to 0.99.
        if (!(childView instanceof AbilityFormHostView)) {
            return;
        }

        AbilityFormHostView formHostView = (AbilityFormHostView) childView;
        View foregroundView = formHostView.getForegroundView();
        if (foregroundView == null) {
            return;
        }

        if (Float.compare(foregroundView.getAlpha(), 0.99f) < 0) {
            Logger.info(TAG, "resetForegroundAlpha while foregroundView alpha is error!");
            foregroundView.setAlpha(0.99f);
        }
    }

    private void loggerChildInfo(IAbilityFormContainer iFormContainer, float alpha) {
        // Logs only. Cards that are not host views, or that lack a content, form or foreground
        // view, get a shorter message, and no attribute changes here.
        if (!(iFormContainer instanceof AbilityFormHostView)) {
            float viewZ = -1.0f;
            if (iFormContainer instanceof View) {
                viewZ = ((View) iFormContainer).getZ();
            }

            Logger.warn(TAG, String.format(Locale.ENGLISH,
                    "resetFormAttribute child not AbilityFormHostView: alpha=%f, formViewZ=%f", alpha, viewZ));
            return;
        }

        AbilityFormHostView formHostView = (AbilityFormHostView) iFormContainer;
        View contentView = formHostView.getContentView();
        if (contentView == null) {
            Logger.warn(TAG, "resetFormAttribute contentView == null");
            return;
        }
        View hostFormView = formHostView.getHostFormView();
        if (hostFormView == null) {
            Logger.warn(TAG, "resetFormAttribute hostFormView == null");
            return;
        }

        View foregroundView = formHostView.getForegroundView();
        if (foregroundView == null) {
            Logger.warn(TAG, "resetFormAttribute foregroundView == null");
            return;
        }

        long formId = -1;
        Object tag = formHostView.getTag();
        if (tag instanceof LauncherAbilityFormInfo) {
            formId = ((LauncherAbilityFormInfo) tag).getFormId();
        }
        String title = iFormContainer.getTitleView() != null
                ? iFormContainer.getTitleView().getText().toString() : "null";
        Logger.info(TAG,
                String.format(Locale.ENGLISH,
                        "resetFormAttribute : formId = %d, title=%s, "
                                + "alpha=%f, contentViewAlpha=%f, foregroundViewAlpha=%f, formViewAlpha=%f, "
                                + "formViewZ=%f",
                        formId, title, alpha, contentView.getAlpha(), foregroundView.getAlpha(),
                        hostFormView.getAlpha(), formHostView.getZ()));
    }

    public int getTopBarHeight() {
        // SlidingAnimConfig.TOP_BAR_HEIGHT in dp is converted to pixels and truncated to an int.
        return (int) LayoutUtil.dpToPx(getContext(), SlidingAnimConfig.TOP_BAR_HEIGHT);
    }

    @Override
    protected void handleDownAction(MotionEvent ev) {
        super.handleDownAction(ev);
    }

    @Override
    public void doActionInterceptDown(MotionEvent ev) {
        // Primes the shared sliding animation with this stack, the lower cards' scale and the down
        // event before a drag can begin.
        SlidingStackAnim.getInstance().initValue(this, mSecondFormInitScale, ev);
    }

    @Override
    public void doActionInterceptUp() {
        Logger.info(TAG, "doActionInterceptUp");
        // After an intercepted gesture ends, each card goes back to the attributes for its stack
        // position.
        resetFormAttribute(mCurrentPage);
    }

    @Override
    protected void onScrollInteractionBegin(float positionX, MotionEvent ev) {
        // handleUpAction acts only once this flag is set.
        mIsHaveBegin = true;
        // Later move and up deltas are computed as position minus mLastMotion, so lowering it by
        // positionX adds the distance already covered when the scroll began.
        mLastMotion -= positionX;

        // While the stack guide is shown, no drag animation is created, but the flag above is
        // already set.
        if (FormStackGuideManager.getInstance().isShowFormStackGuide(this)) {
            return;
        }
        SlidingStackAnim.getInstance().createTouchMoveFormAnim(this);
        SlidingStackAnim.getInstance().handleMove(positionX, this, ev);
    }

    @Override
    protected void handleMoveAction(MotionEvent ev) {
        int pointerIndex = ev.findPointerIndex(mActivePointerId);
        // Returns early if the active pointer is no longer in the event.
        if (pointerIndex == -1) {
            return;
        }
        // deltaX is the total offset from the adjusted origin set in onScrollInteractionBegin, not
        // the step since the last move.
        float x = mOrientationHandler.getPrimaryDirection(ev, pointerIndex);
        float deltaX = x - mLastMotion;
        SlidingStackAnim.getInstance().handleMove(deltaX, this, ev);
    }

    @Override
    protected void handleUpAction(MotionEvent ev) {
        // Ignores ups without a begun scroll and null events, so a tap never reaches
        // SlidingStackAnim.handleUp.
        if (ev == null || !mIsHaveBegin) {
            Logger.warn(TAG, "handleUpAction return, ev:" + ev + " mIsHaveBegin:" + mIsHaveBegin);
            return;
        }

        float velocity = getVelocity(ev);

        // If the active pointer is missing, the release is passed on as zero movement.
        float delta = 0f;
        int pointerIndex = ev.findPointerIndex(mActivePointerId);
        if (pointerIndex != -1) {
            float pos = mOrientationHandler.getPrimaryDirection(ev, pointerIndex);
            delta = pos - mLastMotion;
        }

        SlidingStackAnim.getInstance().handleUp(delta, velocity, this, null);
        // Cleared after handleUp, so animated switches are allowed again.
        mIsHaveBegin = false;
    }

    private float getVelocity(MotionEvent ev) {
        final int pointerIndex = ev.findPointerIndex(mActivePointerId);
        float velocity = 0f;
        if (mVelocityTracker != null && pointerIndex != -1) {
            // Units of 1000 give pixels per second, capped at the base class's maximum velocity.
            // Without a tracker or the pointer, the velocity is 0.
            mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
            velocity = mOrientationHandler.getPrimaryVelocity(mVelocityTracker, mActivePointerId);
        }
        return velocity;
    }

    @Override
    protected void handleCancelAction(MotionEvent ev) {
        // Currently same as the up action
        handleUpAction(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // An IllegalArgumentException from the base handling is logged and reported as an
        // unhandled event instead of propagating.
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.info(TAG, "onTouchEvent illegalArgumentException");
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while an animation runs keeps the whole gesture in this view, so no card
        // gets touches mid-animation.
        if (mIsBeginToggleAnimation || mIsBeginAddAnimation || mIsBeginRemoveAnimation) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                    "mIsBeginToggleAnimation:%b, mIsBeginAddAnimation:%b, mIsBeginRemoveAnimation:%b",
                    mIsBeginToggleAnimation, mIsBeginAddAnimation, mIsBeginRemoveAnimation));
            return true;
        }

        // On each down, a launcher context of type HwLauncher is told that the motion is inside a
        // form.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN && getContext() instanceof HwLauncher) {
            ((HwLauncher) getContext()).setMotionEventInAbilityForm(true);
        }

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Logger.info(TAG, "onInterceptTouchEvent illegalArgumentException");
            return false;
        }
    }

    @Override
    public void setCurrentPage(int currentPage) {
        setCurrentPage(currentPage, true);
    }

    /**
     * 设置当前页
     *
     * @param currentPage           当前页
     * @param isNeedNotifyPageChanged 是否需要通知页面改变的listener
     */
    public void setCurrentPage(int currentPage, boolean isNeedNotifyPageChanged) {
        // mCurrentPage is a child index; the drawing list is rebuilt from the current Z values in
        // the same step.
        mCurrentPage = currentPage;
        mDisplayChildList = getChild4Display();

        if (isNeedNotifyPageChanged) {
            notifyPageSwitchListener(mCurrentPage);
        }
        invalidate();
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "setCurrentPage page:%d, mDisplayChildList size:%d, isNeedNotify:%b",
                        mCurrentPage, mDisplayChildList.size(), isNeedNotifyPageChanged));
    }

    private void setCurrentPageByAnimation(int currentPage, boolean isNeedNotifyPageChanged) {
        mCurrentPage = currentPage;
        // During animations every child is drawn, so cards below the top three that move into view
        // are painted too.
        mDisplayChildList = getAllChildDisplay();

        if (isNeedNotifyPageChanged) {
            notifyPageSwitchListener(mCurrentPage);
        }
        invalidate();
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "setCurrentPageByAnimation page:%d, mDisplayChildList size:%d, isNeedNotify:%b",
                        mCurrentPage, mDisplayChildList.size(), isNeedNotifyPageChanged));
    }

    @Override
    public boolean snapToPage(int whichPage) {
        // An empty stack, or an index with no child, fails without change; getChildAt returns null
        // for indices out of range.
        int count = getChildCount();
        if (count <= 0) {
            return false;
        }
        View targetView = getChildAt(whichPage);
        if (targetView == null) {
            Logger.warn(TAG, String.format(Locale.ENGLISH, "snapToPage fail, invalid page:%d", whichPage));
            return false;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "snapToPage page:%d, target:%s", whichPage, targetView));
        // Snapping to the page already shown only reapplies attributes, and the listener is not
        // notified.
        if (mCurrentPage == whichPage) {
            Logger.warn(TAG, "mCurrentPage == whichPage");
            resetFormAttribute(whichPage);
            return true;
        }

        // Two rotations. For a target above the bottom, every card below it moves up one, the old
        // top goes to Z 0 and the target goes on top: Z 0,1,2,3 with the target at 2 gives old
        // 0→1, 1→2, top→0, target→3. For the bottom card, every card above drops one: 1→0, 2→1,
        // 3→2, target→3.
        boolean isNeedSwapZIndex = Float.compare(targetView.getZ(), 0.0f) != 0;
        float topViewZ = targetView.getZ();
        Logger.info(TAG, String.format(Locale.ENGLISH, "snapToPage targetViewZ:%f", topViewZ));
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child == null) {
                continue;
            }
            float childViewZ = child.getZ();

            if (isNeedSwapZIndex && Float.compare(childViewZ, topViewZ) < 0) {
                child.setZ(childViewZ + 1);
            }

            if (!isNeedSwapZIndex && Float.compare(childViewZ, topViewZ) > 0) {
                float lowTargetIndex = childViewZ - 1;
                if (lowTargetIndex < 0) {
                    lowTargetIndex = 0.0f;
                }
                child.setZ(lowTargetIndex);
            }
        }
        // mCurrentPage still names the old top here, since setCurrentPage runs only afterwards.
        View currentView = getChildAt(mCurrentPage);
        if (isNeedSwapZIndex && currentView != null) {
            currentView.setZ(0.0f);
        }
        // Whichever branch ran, the target always ends on top.
        targetView.setZ(count - 1);

        setCurrentPage(whichPage);
        resetFormAttribute(whichPage);
        return true;
    }

    public boolean canSnapToPageByAnimation() {
        // Animated switches are refused during a drag and while the stack edit sheet is open.
        if (mIsHaveBegin) {
            Logger.info(TAG, "is begin moving");
            return false;
        }
        if (isFormEditOpened()) {
            Logger.info(TAG, "is form edit opened");
            return false;
        }
        return true;
    }

    /**
     * 使用动画添加卡片
     *
     * @param child 卡片视图
     */
    public void addViewByAnimation(View child) {
        // Needs at least one existing card, because the animation moves the current card and the
        // card below it.
        int count = getChildCount();
        if (count <= 0) {
            return;
        }

        View currentView = getChildAt(mCurrentPage);
        if (child == null || currentView == null) {
            Logger.info(TAG, "addByAnimation fail");
            return;
        }

        // Finds the card at Z count-2, right under the top. With only one card no child has Z -1,
        // so nothing is added.
        int secondIndex = getPageIndexByPosition(count, 2.0f);
        if (secondIndex <= -1) {
            return;
        }
        View targetView = getChildAt(secondIndex);
        if (targetView == null) {
            return;
        }

        Logger.info(TAG, String.format(Locale.ENGLISH, "addByAnimation mIsBeginAddAnimation:%b", mIsBeginAddAnimation));
        // Set before the view is added, so touches are taken from the start.
        mIsBeginAddAnimation = true;
        // Stops any running drag animation so that it cannot fight the add animation.
        SlidingStackAnim.getInstance().endSlidAnim();
        initAnimationTargetView(child);
        // count is the size before adding, so Z count is the top of the grown stack and
        // addViewToIndexZ makes the new card current.
        addViewToIndexZ(child, count);
        // The add flag is cleared only in the end callback; if the callback never runs, touches
        // stay blocked.
        FormStackToggleAnimator.startAnimation(this, currentView, targetView, child, () -> {
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "addByAnimation endAnimation mIsBeginAddAnimation:%b", mIsBeginAddAnimation));
            mIsBeginAddAnimation = false;
        });

        Logger.info(TAG, String.format(Locale.ENGLISH, "addByAnimation target:%s", child));
    }

    private boolean snapToPageByAnimation(int whichPage) {
        int count = getChildCount();
        // Fails on an empty stack, during a drag or with the edit sheet open, and in those cases
        // no Z changes.
        if (count <= 0 || !canSnapToPageByAnimation()) {
            return false;
        }

        // The shown page only gets its attributes reapplied, without animation.
        if (mCurrentPage == whichPage) {
            resetFormAttribute(whichPage);
            return true;
        }

        View targetView = getChildAt(whichPage);
        View currentView = getChildAt(mCurrentPage);
        // The animation needs the card under the top; without it the switch fails before any Z is
        // touched.
        int secondIndex = getPageIndexByPosition(count, 2.0f);
        if (targetView == null || currentView == null || secondIndex <= -1 || getChildAt(secondIndex) == null) {
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "snapToPageByAnimation fail, page:%d", whichPage));
            return false;
        }
        View secondIndexView = getChildAt(secondIndex);
        // If the target is the card right under the top and there are more than two cards, the
        // cards at Z count-2 and count-3 swap. The third card then plays the second card's part in
        // the animation while the target drops to count-3.
        View secondView = whichPage == secondIndex && count > 2 ? swapsSecondIndex(secondIndexView) : secondIndexView;

        Logger.info(TAG, "snapToPageByAnimation mIsBeginToggleAnimation:" + mIsBeginToggleAnimation);
        mIsBeginToggleAnimation = true;
        // Rotates every Z so that the target comes to the top.
        refreshFormCardIndex(targetView.getZ(), count);
        initAnimationTargetView(targetView);
        int oldPage = mCurrentPage;
        // The page and the full drawing list change before the animation, but the listener is not
        // told here.
        setCurrentPageByAnimation(whichPage, false);
        // The end callback marks the target as auto-switched, reports the switch from oldPage and
        // reapplies attributes. The second-card case also needs resetSecondViewIndexZ and a
        // notified page set.
        FormStackToggleAnimator.startAnimation(this, currentView, secondView, targetView, () -> {
            updateTargetViewFlagAndReport(oldPage, currentView, targetView);
            // Example with four cards A0 B1 C2 D3 and target C: the swap gives B2 C1, the rotation
            // gives B0 D1 A2 C3, and resetSecondViewIndexZ then gives D0 A1 B2 C3.
            if (whichPage == secondIndex && count > 2) {
                resetSecondViewIndexZ(secondView, count);
                setCurrentPageByAnimation(whichPage, true);
            }
            resetFormAttribute(whichPage);
            if (getChildCount() <= 1) {
                // case clear all form, not cache form when resetting
                AbilityFormUtil.resetFormView(currentView);
                AbilityFormUtil.resetFormView(secondView);
                AbilityFormUtil.resetFormView(targetView);
            }

            Logger.info(TAG,
                    "snapToPageByAnimation endAnimation mIsBeginToggleAnimation:" + mIsBeginToggleAnimation);
            mIsBeginToggleAnimation = false;
        });

        Logger.info(TAG,
                String.format(Locale.ENGLISH, "snapToPageByAnimation page:%d, target:%s", whichPage, targetView));
        return true;
    }

    private int fixFormAttributeIfNeed(int childCount, int currentPage) {
        // 检测z是否出现重叠，如果有，重新刷新z
        if (checkIsNeedResetZ(childCount)) {
            return fixAllViewsZ(childCount);
        }

        // 检测current是否指向非顶层
        return fixCurrentPageIfNeed(currentPage);
    }

    private boolean checkIsNeedResetZ(int childCount) {
        // Z values are truncated to int, so 1.0 and 1.5 count as a duplicate. A Z outside
        // 0..childCount-1 also forces a reset.
        boolean isNeedReset = false;
        Set<Integer> zList = new HashSet<>();
        for (int index = 0; index < childCount; index++) {
            View zView = getChildAt(index);
            if (zView == null) {
                continue;
            }

            int z = Float.valueOf(zView.getZ()).intValue();
            if (zList.contains(z) || z > childCount - 1 || z < 0) {
                return true;
            }

            zList.add(z);
        }
        return isNeedReset;
    }

    private int fixAllViewsZ(int childCount) {
        Logger.warn(TAG, "fixAllViewsZ");
        for (int index = 0; index < childCount; index++) {
            View zView = getChildAt(index);
            if (zView != null) {
                // The fallback order is the child order itself: Z equals the child index, so the
                // last child goes on top. Example: 0,2,2 become 0,1,2.
                zView.setZ(index);
            }
        }
        // The last child becomes the current page and the listener is notified.
        int currentPage = childCount - 1;
        setCurrentPage(currentPage);
        return currentPage;
    }

    private int fixCurrentPageIfNeed(int currentPage) {
        // The current page is kept only if its view has Z exactly childCount-1; otherwise the
        // child with the highest Z becomes current.
        if (checkPageIsTop(currentPage)) {
            return currentPage;
        }

        Logger.warn(TAG, "fixCurrentPageIfNeed");
        int newPage = getTopPage();
        setCurrentPage(newPage);
        return newPage;
    }

    private boolean checkPageIsTop(int currentPage) {
        boolean isTop = false;
        int count = getChildCount();
        if (currentPage >= count) {
            Logger.warn(TAG, "checkPageIsTop page is invalid");
            return false;
        }

        View currentView = getChildAt(currentPage);
        if (currentView == null) {
            Logger.warn(TAG, "checkPageIsTop child is null");
            return false;
        }

        // Exact float comparison, so this relies on Z values being whole numbers.
        isTop = Float.compare(currentView.getZ(), (count - 1)) == 0;

        return isTop;
    }

    private int getTopPage() {
        int count = getChildCount();
        // Starts below any valid Z, so the first child always counts. On ties the lower child
        // index wins, and an empty stack gives 0.
        float biggestZ = -1;
        int topCardIndex = 0;

        for (int index = 0; index < count; index++) {
            float indexZ = getChildAt(index).getZ();
            if (Float.compare(indexZ, biggestZ) > 0) {
                biggestZ = indexZ;
                topCardIndex = index;
            }
        }
        return topCardIndex;
    }

    private View swapsSecondIndex(View secondPageView) {
        int count = getChildCount();
        // The card at Z count-3. With fewer cards getChildAt(-1) returns null, and the second card
        // is returned unchanged.
        int thirdIndex = getPageIndexByPosition(count, 3.0f);
        View thirdView = getChildAt(thirdIndex);
        if (thirdView == null) {
            return secondPageView;
        }
        float tempZ = thirdView.getZ();
        if (secondPageView != null) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "swapsSecondIndex secondPageViewZ:%f", secondPageView.getZ()));
            thirdView.setZ(secondPageView.getZ());
            // The third card had alpha 0 as a card not adjacent to the top, so it is made visible
            // to take the second card's place.
            thirdView.setAlpha(1.0f);
            secondPageView.setZ(tempZ);
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "swapsSecondIndex tempZ:%f", tempZ));
        return thirdView;
    }

    private void resetSecondViewIndexZ(View secondIndexView, int count) {
        if (secondIndexView == null) {
            return;
        }

        // Every card at or below Z count-2 drops one, which briefly leaves the lowest at -1. The
        // given view then takes count-2, so the gap closes and Z is 0..count-1 again.
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child == null) {
                continue;
            }
            float childViewZ = child.getZ();
            if (Float.compare(childViewZ, (count - 2)) <= 0) {
                child.setZ(childViewZ - 1);
            }
        }
        Logger.info(TAG, "resetSecondViewIndexZ");
        // Places the view that played the second card back right under the top.
        secondIndexView.setZ(count - 2f);
    }

    private void refreshFormCardIndex(float targetViewZ, int count) {
        Logger.info(TAG, String.format(Locale.ENGLISH, "refreshFormCardIndex targetViewZ:%f, childCount:%d", targetViewZ, count));

        // Rotation by count-targetZ-1. Cards at or under the target move up, cards above it wrap
        // to the bottom in order. Example with count 4 and target Z 1: 0→2, 1→3, 2→0, 3→1.
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child == null) {
                Logger.warn(TAG, "refreshFormCardIndex child is null");
                continue;
            }
            float indexZ = child.getZ();
            if (Float.compare(indexZ, targetViewZ) <= 0) {
                child.setZ(count - targetViewZ - 1.0f + indexZ);
            } else {
                child.setZ(indexZ - targetViewZ - 1.0f);
            }
        }
    }

    private void initAnimationTargetView(View targetView) {
        if (targetView == null) {
            return;
        }
        // Prepares the card that comes to the top: in place, slightly enlarged to 1.05, unmasked,
        // foreground hidden and fully opaque.
        targetView.setTranslationY(0.0f);
        targetView.setScaleY(1.05f);
        targetView.setScaleX(1.05f);
        if (targetView instanceof IAbilityFormContainer) {
            ((IAbilityFormContainer) targetView).drawMaskOverlay(0);
        }
        AbilityFormCardView contentView = targetView.findViewById(R.id.ability_form_host_view_content);
        if (contentView != null) {
            // A new, fully transparent stack-colored layer is inserted as the lowest child of the
            // card's content view.
            contentView.addView(getPocketCardView(), 0);
        }
        View foregroundView = targetView.findViewById(R.id.ability_form_host_view_foreground);
        if (foregroundView != null) {
            // resetForegroundAlpha restores this later through resetFormAttribute.
            foregroundView.setAlpha(0.0f);
        }

        targetView.setAlpha(1.0f);
    }

    private FrameLayout getPocketCardView() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        frameLayout.setBackgroundResource(R.color.form_stack_color_stack);
        // The layer starts invisible; it is tagged "pocketCardView".
        frameLayout.setAlpha(0.0f);
        frameLayout.setTag("pocketCardView");
        return frameLayout;
    }

    private int getPageIndexByPosition(int count, float index) {
        // Position 1 means the top card, 2 the card right under it, 3 the next (Z count-position).
        // Only form containers count, the first match wins, and -1 means none.
        int pageIndex = -1;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof IAbilityFormContainer)) {
                continue;
            }
            float childZ = child.getZ();
            if (Float.compare(childZ, count - index) == 0) {
                pageIndex = i;
                Logger.info(TAG, String.format(Locale.ENGLISH, "pageIndex:%d", pageIndex));
                break;
            }
        }
        return pageIndex;
    }

    private void updateTargetViewFlagAndReport(int currentPage, View currentView, View targetView) {
        // The card that came to the top is marked as auto-switched; notifyPageSwitchListener
        // clears that mark on the current view.
        if (targetView != null && targetView.getTag() instanceof LauncherAbilityFormInfo) {
            Logger.info(TAG, "update auto switch flag");
            ((LauncherAbilityFormInfo) targetView.getTag()).setAutoSwitch(true);
        }

        if (currentView != null && currentView.getTag() instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) currentView.getTag();
            FormStackEventReporter formStackEventReporter = new FormStackEventReporter();
            // Reports a switch with type 2, the old page and the old top card's item.
            formStackEventReporter.reportSpecificSwitch(mAbilityFormStackInfo,
                    2, currentPage, itemInfo);
        }
    }

    private boolean isFormEditOpened() {
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher instance the edit sheet counts as closed.
        if (launcher == null) {
            return false;
        }
        return launcher.isFormStackEditSheetOpen();
    }

    /**
     * 寻找指定ID的卡片并切换
     *
     * @param itemInfo 卡片信息
     * @param isPlayAnimation 是否使用动画切换
     */
    public void findAndSnapToPage(ItemInfo itemInfo, boolean isPlayAnimation) {
        if (itemInfo == null) {
            Logger.warn(TAG, "findAndSnapToPage itemInfo is null");
            return;
        }
        long infoId = itemInfo.getId();
        int count = getChildCount();
        int page = mCurrentPage;
        // Items match by id. If several children match, the last one wins; if none matches, the
        // page stays current, so the snap only reapplies attributes.
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child == null) {
                continue;
            }

            if (child.getTag() instanceof ItemInfo && ((ItemInfo) child.getTag()).getId() == infoId) {
                page = index;
            }
        }

        // The animated path's result is ignored, so a refused animated snap is silent.
        if (isPlayAnimation) {
            snapToPageByAnimation(page);
        } else {
            snapToPage(page);
        }
    }

    /**
     * Shows the next card of the stack; after the last comes the first.
     */
    public void snapToNext() {
        int count = getChildCount();
        if (count > 1) {
            // Steps by child index, not by Z: with three children and current page 2, the next is
            // 0.
            snapToPage((mCurrentPage + 1) % count);
        }
    }

    public void findAndSnapToPage(ItemInfo itemInfo) {
        findAndSnapToPage(itemInfo, false);
    }

    /**
     * 卡堆切换
     *
     * @param isToTop boolean值
     */
    public void snapPage(boolean isToTop) {
        // Needs a child at mCurrentPage, because its Z is read directly.
        View currentView = getChildAt(mCurrentPage);
        int count = getChildCount();
        float maxZ = currentView.getZ();
        float minZ = -1;
        int targetMaxZIndex = 0;
        int targetMinZIndex = 0;

        // Despite their names, minZ/targetMinZIndex end as the highest Z other than the current
        // card, which is the card right under the top. maxZ/targetMaxZIndex end as the lowest Z,
        // the bottom card.
        for (int index = 0; index < count; index++) {
            View targetView = getChildAt(index);
            if (targetView == currentView) {
                continue;
            }
            float targetViewZ = targetView.getZ();
            if (Float.compare(targetViewZ, minZ) > 0) {
                minZ = targetViewZ;
                targetMinZIndex = index;
            }
            if (Float.compare(targetViewZ, maxZ) < 0) {
                maxZ = targetViewZ;
                targetMaxZIndex = index;
            }
        }

        // Toward the top means the card right under the top card; otherwise the bottom card.
        // snapToPage then rotates the stack as traced there.
        if (isToTop) {
            snapToPage(targetMinZIndex);
        } else {
            snapToPage(targetMaxZIndex);
        }
    }

    @Override
    public void notifyPageSwitchListener(int newPage) {
        super.notifyPageSwitchListener(newPage);

        // Runs only if the page is within the stack info's form list; it then clears the
        // auto-switch mark, stamps the time and forwards the page. mAbilityFormStackInfo must
        // already be set.
        if (mCurrentPage >= 0 && mCurrentPage < mAbilityFormStackInfo.getFormList().size()) {
            resetCurrentViewFlag();
            mLastSwitchTime = System.currentTimeMillis();
            Logger.info(TAG, "notifyPageSwitchListener mLastSwitchTime " + mLastSwitchTime);
            mAbilityFormStackInfo.onCurrentPageChange(mCurrentPage);
        }
    }

    private void resetCurrentViewFlag() {
        View currentView = getChildAt(mCurrentPage);
        // Resets the auto-switch mark set by updateTargetViewFlagAndReport once the card is
        // current through a notified switch.
        if (currentView != null && currentView.getTag() instanceof LauncherAbilityFormInfo) {
            Logger.info(TAG, "reset auto switch flag");
            ((LauncherAbilityFormInfo) currentView.getTag()).setAutoSwitch(false);
        }
    }

    /**
     * 设置栈里的卡片屏幕阅读为不可访问
     */
    public void setFromStackNoAccessibility() {
        // Acts only when TalkBack is on and stack info exists.
        if (!TalkBackUtils.isTalkbackEnabled() || getContentInfo() == null) {
            return;
        }

        // Every card is first hidden from accessibility, then the current info's card is made
        // available again, so a screen reader reaches only one card.
        for (ItemInfo info : getContentInfo().getFormList()) {
            Optional<View> view = getViewFromInfo(info);
            view.ifPresent(view1 -> view1.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO));
        }

        Optional<View> topView = getViewFromInfo(getContentInfo().getCurrentInfo());
        topView.ifPresent(view -> view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES));
    }

    /**
     * 添加了一个页面后
     *
     * @param itemInfo ItemInfo实例
     * @param isAnim   是否有动画
     */
    @Override
    public void onPageAdd(ItemInfo itemInfo, boolean isAnim) {
        if (itemInfo == null) {
            return;
        }

        // The added item's cell Y is used as the child index of the new current page.
        Logger.info(TAG, "onPageAdd " + itemInfo.getCellY());

        // 添加or删除后，需要刷新current index
        setCurrentPage(itemInfo.getCellY());
    }

    /**
     * 删除一个页面后
     *
     * @param itemInfo ItemInfo实例
     * @param isAnim   是否包含动画
     */
    @Override
    public void onPageRemove(ItemInfo itemInfo, boolean isAnim) {
        Logger.info(TAG, "onPageRemove");
        // The removal is reported before the view goes, while it can still be found.
        new FormStackEventReporter().reportRemove(mAbilityFormStackInfo, itemInfo);
        // removeView triggers onViewRemoved, which closes the Z gap and picks the new top.
        getViewFromInfo(itemInfo).ifPresent(view -> {
            view.clearAnimation();
            removeView(view);
        });

        checkToUpdateSceneType(itemInfo);
    }

    /**
     * 检查是否需要更新卡片场景，如果是主卡，且其它可与之关联场景状态为关联中的卡片，更新其场景类型
     *
     * @param info 卡片的iteminfo
     */
    public void checkToUpdateSceneType(ItemInfo info) {
        // Only form infos that pass isCeliaSuggestionAbilityFormInfo are handled; their scene type
        // becomes -1 and is written to the database if it was not -1.
        if (!(info instanceof LauncherAbilityFormInfo)) {
            return;
        }

        LauncherAbilityFormInfo infoTemp = (LauncherAbilityFormInfo) info;
        if (!AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(info)) {
            return;
        }
        updateRestSceneCardsIfNeed(infoTemp);
        if (infoTemp.getSceneType() != -1) {
            infoTemp.setSceneType(-1);
            ModelWriter.updateItemInDatabase(Launcher.getLauncher(), infoTemp);
        }
    }

    private void updateRestSceneCardsIfNeed(LauncherAbilityFormInfo info) {
        String portfolioId = info.getPortfolioId();
        int sceneType = info.getSceneType();

        // Other cards are updated only for an item with an empty portfolio id and a scene type
        // other than 1.
        if (!TextUtils.isEmpty(portfolioId) || sceneType == 1) {
            Logger.info(TAG, "it's not a main card, not need to update");
            return;
        }

        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child != null && child.getTag() instanceof LauncherAbilityFormInfo) {
                LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) child.getTag();
                // Each card here that passes the same check, has a portfolio id and has a scene
                // type other than -1 gets -1 and is written to the database.
                if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(formInfo)
                        && !TextUtils.isEmpty(formInfo.getPortfolioId())
                        && formInfo.getSceneType() != -1) {
                    formInfo.setSceneType(-1);
                    ModelWriter.updateItemInDatabase(Launcher.getLauncher(), formInfo);
                }
            }
        }
    }

    /**
     * 删除页面的动画
     *
     * @param dataRefresh 刷新数据的接口
     * @param info       要删除的ItemInfo实例
     * @param isAnim     是否需要动画
     */
    @Override
    public void onPageRemoveWithAnim(Runnable dataRefresh, ItemInfo info, boolean isAnim) {
        // Without a refresh callback nothing happens.
        if (dataRefresh == null) {
            return;
        }
        Optional<View> toRemoveViewOptional = getViewFromInfo(info);
        // With animation, dataRefresh runs only from the removal animation's end, so it runs only
        // when a view matches the info and is a form container with a content view.
        if (isAnim) {
            if (toRemoveViewOptional.isPresent()) {
                View toRemoveView = toRemoveViewOptional.get();
                if (toRemoveView instanceof IAbilityFormContainer) {
                    removeFirstCardAnimation(dataRefresh, ((IAbilityFormContainer) toRemoveView).getContentView());
                }
                showSecondCardAnimation(toRemoveView);
            }
        } else {
            // Without animation the data is refreshed at once and no view animates.
            dataRefresh.run();
        }
    }

    private void removeFirstCardAnimation(Runnable dataRefresh, View toRemoveView) {
        if (toRemoveView == null || dataRefresh == null) {
            return;
        }
        // Touches stay blocked from now until the end callback below.
        mIsBeginRemoveAnimation = true;
        // The content shrinks from scale 1 to 0.4 while it fades from alpha 1 to 0.
        FormStackAnimationUtils.startReMoveAnim(toRemoveView, FormStackAnimationUtils.getScales(1.0f, 0.4f),
                FormStackAnimationUtils.getAlphas(1.0f, 0.0f), new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The data refresh runs first, and then the flag is cleared.
                        dataRefresh.run();
                        mIsBeginRemoveAnimation = false;
                    }
                });
    }

    private void showSecondCardAnimation(View toRemoveView) {
        // Called while the removed view is still attached. Cards above it drop one Z, and the
        // index returned is the card that becomes the top.
        int toRemoveIndex = resetCurrentPageAndIndexZ(toRemoveView);
        View toPlayView = getChildAt(toRemoveIndex);
        // After that shift, Z count-3 is the card that will sit right under the new top.
        View secondView = getChildAt(getPageIndexByPosition(getChildCount(), 3.0f));
        if (toPlayView != null) {
            // The new top animates from its masked stack attributes back to full scale, full
            // opacity and no offset.
            float[] transYValues = new float[] {toPlayView.getTranslationY(), 0.0f};
            FormStackAnimationUtils.startRestoreAnim(toPlayView,
                    FormStackAnimationUtils.getScales(toPlayView.getScaleX(), 1.0f),
                    FormStackAnimationUtils.getAlphas(toPlayView.getAlpha(), 1.0f),
                    transYValues, secondView);
        }
    }

    @Override
    public void onStackInfoChange() {
        Logger.info(TAG, "onStackInfoChange");
    }

    @Override
    public void onCurrentPageChange(int newCurrentPage) {
        Logger.info(TAG, "onCurrentPageChange");
    }

    /**
     * 根据carditem获取其View
     *
     * @param info carditem
     * @return Optional
     */
    public Optional<View> getViewFromInfo(ItemInfo info) {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child == null) {
                continue;
            }

            Object tag = child.getTag();
            // Matches by identity of the tag object, not by equals or id; a null info never
            // matches.
            if (tag == null || tag != info) {
                continue;
            }

            return Optional.of(child);
        }

        Logger.warn(TAG, "getViewFromInfo empty");
        return Optional.empty();
    }

    /**
     * 判断指定carditem是否在栈顶层
     *
     * @param info carditem
     * @return boolean值
     */
    public boolean isShowOnTop(ItemInfo info) {
        // A missing view counts as not on top.
        return getViewFromInfo(info).map(view -> Float.compare(view.getZ(), getChildCount() - 1.0f) == 0).orElse(false);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int count = getChildCount();
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Every child fills the whole view at the same origin, so cards lie on top of each
            // other instead of in a row.
            child.layout(0, 0, width, height);
            child.setPivotX(width / 2f);
            // The pivot is the top center, so scaled-down cards shrink toward the top edge.
            child.setPivotY(0.0f);
        }

        float cardSpace = LayoutUtil.dpToPx(getContext(), 12.0f) * 2.0f;
        // Leaves a 12dp margin on each side. Example: width 1000px at density 3 gives 72px, so the
        // scale is 928/1000 = 0.928.
        mSecondFormInitScale = (width - cardSpace) / width;

        // Runs the attribute pass that the fallback scale postponed, now with the measured scale.
        if (isNeedResetFormView) {
            Logger.info(TAG, "onLayout");
            resetFormAttribute(mCurrentPage);
        }
        isNeedResetFormView = false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With an empty list, for example a single card, the children are drawn in the default
        // way.
        if (CollectionUtil.isListEmpty(mDisplayChildList)) {
            super.dispatchDraw(canvas);
            return;
        }

        final long drawingTime = getDrawingTime();
        // Views are drawn in list order, which is ascending Z, so the top card is painted last and
        // lies over the others.
        for (View view : mDisplayChildList) {
            if (view == null) {
                continue;
            }
            drawChild(canvas, view, drawingTime);
        }
    }

    @Override
    public void computeScroll() {
        // no-op
    }

    /**
     * 获取当前栈的卡片列表
     *
     * @return carditemlist
     */
    public List<ItemInfo> getStackInfoList() {
        List<ItemInfo> itemInfoList = new ArrayList<>(8);
        int count = getChildCount();
        // With one card or none, the list is empty.
        if (count <= 1) {
            return itemInfoList;
        }
        // The TreeMap orders items from the lowest Z to the highest; if two cards share a Z, only
        // the later child's item is kept.
        TreeMap<Float, ItemInfo> zIndexMap = new TreeMap<>();
        for (int index = 0; index < count; index++) {
            View view = getChildAt(index);
            if (view == null) {
                continue;
            }
            Object infoObj = view.getTag();
            if (!(infoObj instanceof ItemInfo)) {
                continue;
            }
            zIndexMap.put(view.getZ(), (ItemInfo) infoObj);
        }
        itemInfoList.addAll(zIndexMap.values());
        return itemInfoList;
    }

    /**
     * 重置pageview当前页和每张卡片的高度
     *
     * @param removeChild 被移除的卡片视图
     * @return 返回重置后的当前页位置
     */
    private int resetCurrentPageAndIndexZ(View removeChild) {
        int count = getChildCount();
        // Returns page 0 when at most one child is left.
        if (count <= 1) {
            return 0;
        }
        int newPage = 0;
        float topZIndex = -1.0f;
        float removeIndex;

        if (removeChild == null) {
            Logger.warn(TAG, "resetCurrentPageAndIndexZ removeChild is null");
            // A null view counts as having Z 0.
            removeIndex = 0;
        } else {
            removeIndex = removeChild.getZ();
        }

        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            float indexZ = child.getZ();

            // The new page is the child with the highest original Z other than the removed card's,
            // since Z is read before the decrement below.
            if (Float.compare(indexZ, topZIndex) > 0 && Float.compare(indexZ, removeIndex) != 0) {
                topZIndex = indexZ;
                newPage = index;
            }
            // Example: Z 0,1,2,3 with the card at 1 removed gives 2→1 and 3→2, and the new page is
            // the child that had Z 3.
            if (Float.compare(indexZ, removeIndex) > 0) {
                Logger.info(TAG,
                        String.format(Locale.ENGLISH,
                                "child.setZ childZ:%f;removeZ:%f", indexZ, removeIndex));
                child.setZ(indexZ - 1);
            }
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "resetCurrentPageAndIndexZ newPage:%d", newPage));
        return newPage;
    }

    private List<View> getChild4Display() {
        int count = getChildCount();
        List<View> displayList = new ArrayList<>(4);
        // One card or none leaves the list empty, so dispatchDraw draws in the default way.
        if (count <= 1) {
            return displayList;
        }

        // 转换为map,方便使用
        Map<Float, Integer> zIndexMap = new HashMap<>(count);
        List<Float> zIndexList = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            float key = getChildAt(index).getZ();
            zIndexMap.put(key, index);
            zIndexList.add(key);
        }
        // Ascending Z, which is also the drawing order.
        List<Float> wantedList = zIndexList.stream().sorted().collect(Collectors.toList());

        int listLen = wantedList.size();
        // The bottom card comes first, then the three highest. Example with Z 0..4: 0,2,3,4. With
        // three cards the start index 0 repeats Z 0, and the contains check skips it.
        setChildListForDraw(0, zIndexMap, wantedList, displayList);
        // With two cards the start is -1, which setChildListForDraw ignores.
        int startIndex = listLen - 3;
        for (int index = startIndex; index < listLen; index++) {
            setChildListForDraw(index, zIndexMap, wantedList, displayList);
        }
        return displayList;
    }

    private List<View> getAllChildDisplay() {
        int count = getChildCount();
        List<View> displayList = new ArrayList<>(4);
        if (count <= 1) {
            return displayList;
        }

        Map<Float, Integer> zIndexMap = new HashMap<>(count);
        List<Float> zIndexList = new ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child == null) {
                continue;
            }
            float childZ = child.getZ();
            zIndexMap.put(childZ, index);
            zIndexList.add(childZ);
        }
        // Every child is drawn, in ascending Z.
        List<Float> wantedList = zIndexList.stream().sorted().collect(Collectors.toList());

        int listLen = wantedList.size();
        for (int index = 0; index < listLen; index++) {
            setChildListForDraw(index, zIndexMap, wantedList, displayList);
        }
        return displayList;
    }

    private void setChildListForDraw(int index, Map<Float, Integer> zIndexMap, List<Float> wantedList,
                                     List<View> displayList) {
        // Indices outside the sorted list are ignored, and a view is never added twice.
        if (index < 0 || index >= wantedList.size()) {
            return;
        }

        float zkey = wantedList.get(index);
        View childAtIndex = getChildAt(zIndexMap.get(zkey) != null ? zIndexMap.get(zkey) : 0);
        // A view appears only once even if several Z keys lead to it.
        if (childAtIndex != null && !displayList.contains(childAtIndex)) {
            displayList.add(childAtIndex);
        }
    }

    /**
     * 卡堆容器内部控件重新布局
     *
     * @param isFormForeground 是否重新布局遮罩
     * @param isFormContent    是否重新布局内容区域
     */
    public void relayoutChild(boolean isFormForeground, boolean isFormContent) {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            // Only form containers are laid out again; a new mask paint goes with a foreground
            // relayout.
            if (!(child instanceof IAbilityFormContainer)) {
                continue;
            }

            IAbilityFormContainer abilityForm = (IAbilityFormContainer) child;
            abilityForm.relayoutContainerView(isFormForeground, isFormContent);
            // Only a foreground change updates the paint, and after it the attributes are
            // reapplied.
            if (isFormForeground) {
                abilityForm.setMaskPaint(getMaskPaint());
            }
        }

        // 遮罩更改需要刷新
        if (isFormForeground) {
            Logger.info(TAG, "relayoutChild");
            resetFormAttribute(mCurrentPage);
        }
    }

    /**
     * 根据formID获取hostview
     *
     * @param formId 卡片id
     * @return hostview的Optional
     */
    public Optional<AbilityFormHostView> getHostViewById(long formId) {
        int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (!(child instanceof IAbilityFormContainer)) {
                continue;
            }

            // Each container is asked in child order, and the first host view found is returned.
            Optional<AbilityFormHostView> optionalFormHost = ((IAbilityFormContainer) child).getHostViewById(formId);
            if (optionalFormHost.isPresent()) {
                return optionalFormHost;
            }
        }
        return Optional.empty();
    }

    /**
     * 遮罩绘制画笔
     *
     * @return 画笔
     */
    public Paint getMaskPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // SRC_ATOP paints the mask color only over pixels already drawn, so the tint stays inside
        // the card's content; each call builds a new Paint.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        paint.setColor(getResources().getColor(R.color.form_stack_mask_color, getContext().getTheme()));
        return paint;
    }

    public FormStackInfo getContentInfo() {
        return mAbilityFormStackInfo;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public List<View> getDisplayChildList() {
        // Returns the list itself; setCurrentPage replaces it with a new list rather than changing
        // it.
        return mDisplayChildList;
    }

    public long getLastSwitchTime() {
        return mLastSwitchTime;
    }

    public PagedOrientationHandler getOrientationHandler() {
        return mOrientationHandler;
    }

    public float getSecondFormInitScale() {
        return mSecondFormInitScale;
    }

    public void setInfo(FormStackInfo formStackInfo) {
        // Must be called before any page switch notification, which reads the form list from this
        // info.
        mAbilityFormStackInfo = formStackInfo;
    }

    /**
     * Empty override, so the base class's page scroll update does not run for this view.
     */
    @Override
    public void updateCurrentPageScroll() {
    }

    /**
     * Empty override, so the base class's drag-state update on touch down does not run for this
     * view.
     */
    @Override
    protected void updateIsBeingDraggedOnTouchDown() {
    }

    private static class FormStackKeyEventListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // FormStackFocusHelper decides whether the key event is consumed; the result is
            // returned unchanged.
            return FormStackFocusHelper.handleIconKeyEvent(view, keyCode, event);
        }
    }
}
