/*
 * Turns vertical drags on a stacked card edit page into a scroll offset, lays out every card from
 * that offset, and snaps the offset to whole pages with a spring animation when the finger lifts.
 * initSliding must run first. It reads the child count, the page's visible maximum and per-layout
 * rotation settings, then derives the page step, the scroll limit, each child's starting rotation
 * and end offset, and resets or restores every card. A drag runs slideBegin, then handleMoveAction
 * for each move event, which sets mCurrentSlideValue and places the children from the last index
 * down to 0, each lower card placed from the translation of the one above it. handleUpAction or
 * snapPageWithAnim then animates mCurrentSlideValue to a page-aligned target, and on end
 * recomputes the current page and which cards accept horizontal swipes.
 */
package com.huawei.android.launcher.abilityform.animation.slide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditPageView;
import com.huawei.android.launcher.anim.AnimationManager;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 上下滑动和接飞动画类
 *
 */
public class FormStackEditSlideAnim {
    private static final String TAG = "FormStackEditSlideAnim ";

    // 默认分页滑动大小为1
    private float mShowSizePerPage = 1;

    /**
     * Offset in pixels, 24dp from the constructor, by which a card just below the visible set
     * peeks out; hidden cards also fade from 0.7 to full alpha across this distance.
     */
    private float mPreShowSize;
    // 最末尾一个卡片的Y轴y值
    private float mLastChildEndTransValue = 0;

    // 用来存放每一个条目的X轴旋转的起始角度
    private List<Float> mChildInitRotationList = new ArrayList<>(16);

    /**
     * End translation per child, rebuilt by initRotationAndTrans in child order; past this value
     * updateChildAnimAttr damps a front card's overshoot.
     */
    private List<Float> mChildEndTransValue = new ArrayList<>(16);

    // 上下滑或者接飞动画时Y轴移动的值
    private float mCurrentSlideValue = 0;

    /**
     * Slide value at the start of the current drag or the end of the last snap;
     * calculateMoveDistance adds the finger's total movement to it.
     */
    private float mLastSlideValue = 0;
    // 初始第一个卡片X轴旋转角度
    private float mFormFirstRotationX = -10.0f;

    // 默认相邻卡片之间发生的X轴旋转角度为6度的梯度变化
    private float mDeltaRotation = -6;

    private boolean mIsSqueezeUp = true;

    // 左右滑动时Y轴发生的位置变化的值
    private float mDeltaTrans = 0;

    // 左右滑动的拖拽距离，即左右滑一次，item偏移的距离
    private int mDragDistance = 0;

    // 删除时拖动的最大距离
    private int mCloseLimit = 0;

    // 拖动比例，swipe距离转换为mDeltaTrans时使用
    private float mConvertRatio = 0.274553571f;

    // 当前上滑或下滑时正在显示的条目索引
    private int mCurrentShowPage;

    // 初始化时是否保持之前的上下滑动状态
    private boolean mIsKeepSlideState = false;

    // 上一次手指移动的Y坐标
    private float mLastMovePoint;

    private boolean mIsRtl = false;

    // 当前最大显示条目数
    private int mShowMaxCount = 6;

    // 是否正在滚动中
    private boolean mIsScrolling = false;

    // 上下滑或者接飞动画的属性动画
    private ValueAnimator mUpAnimation;

    // 左右滑删除动画
    private ValueAnimator mSwipeDeleteAnimation;

    /**
     * 编辑卡片堆叠图标少量卡片slide动效
     *
     * @param context 上下文对象
     */
    public FormStackEditSlideAnim(Context context) {
        // Converted to pixels once; every later alpha and trailing calculation uses this fixed
        // size.
        mPreShowSize = LayoutUtil.dpToPx(context, 24);
    }

    /**
     * 编辑比例初始化
     *
     * @param editPageView 图标堆叠编辑页控件FormStackEditPageView
     * @param iconSize     图标尺寸
     */
    public void initSliding(FormStackEditPageView editPageView, int iconSize) {
        if (editPageView == null) {
            return;
        }

        final int childCount = editPageView.getChildCount();
        if (childCount <= 0) {
            return;
        }
        // 获取堆叠展示的最大个数
        this.mShowMaxCount = editPageView.getShowMaxCount();
        // Without a kept state the page is the last child index, which matches the end listener's
        // formula childCount - 1 - round(slide / step) at slide 0.
        updateCurrentShowPage(mIsKeepSlideState ? mCurrentShowPage : childCount - 1, editPageView);
        // Both lists are appended to by initRotationAndTrans, so they must be emptied before each
        // rebuild.
        mChildInitRotationList.clear();
        mChildEndTransValue.clear();

        // Page step is iconSize times the page's ratio, floored at 1 so the many divisions by
        // mShowSizePerPage never divide by zero; e.g. iconSize 200 and ratio 0.5 give 100.
        mShowSizePerPage = Math.max(1f, iconSize * editPageView.getShowRatio());

        final int layoutType = editPageView.getLayoutType();
        // Layouts without an entry fall back to -6 degrees per card and -10 degrees for the first
        // card.
        mDeltaRotation = StackEditConfig.FORM_DELTA_ROTATION_X.getOrDefault(layoutType, -6f);
        mFormFirstRotationX = StackEditConfig.FORM_START_ROTATION_X.getOrDefault(layoutType, -10f);
        // Must follow the assignments of mShowMaxCount and mShowSizePerPage, which it reads; e.g.
        // 8 children, maximum 6, step 100 give a scroll limit of 200.
        initLastChildEndTrans(childCount);
        Logger.info(TAG, String.format(Locale.ENGLISH,
            "initSliding mShowSizePerPage:%f, mLastChildEndTransValue:%f, childCount:%d",
            mShowSizePerPage, mLastChildEndTransValue, childCount));
        // 恢复可能经过上下滑编辑的条目至初始状态
        initRotationAndTrans(editPageView);
        initEditFormAlphaAndScale(editPageView);

        // 需要保持滑动状态时，上下滑动的参数不重置，以之前界面上的状态进行恢复。
        if (mIsKeepSlideState) {
            // Re-lays every card at the retained mCurrentSlideValue instead of zeroing it.
            keepSlideState(editPageView);
        } else {
            mLastSlideValue = 0;
            mCurrentSlideValue = 0;
        }
        // The horizontal swipe conversion uses one page step as its translation delta.
        initTransParamsForSwipe(editPageView, mShowSizePerPage);
    }

    /**
     * 初始化编辑卡片透明度和缩放比例
     *
     * @param editPageView 图标堆叠编辑页控件FormStackEditPageView
     */
    private void initEditFormAlphaAndScale(FormStackEditPageView editPageView) {
        if (editPageView == null) {
            return;
        }
        final int childCount = editPageView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View view = editPageView.getChildAt(i);
            if (view == null) {
                continue;
            }
            float scale = 1f;
            float alpha = 1f;
            // Indexes below childCount minus the visible maximum sit behind the visible set; e.g.
            // 8 children with maximum 6 shrink and dim indexes 0 and 1.
            if (i < childCount - editPageView.getShowMaxCount()) {
                scale = 0.9f;
                alpha = 0.7f;
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(alpha);
        }
    }

    /**
     * 上下滑编辑开始时，记录初始滑动值
     *
     * @param moveY Y轴滚动值
     */
    public void slideBegin(float moveY) {
        // Stops a running snap so its update listener no longer overwrites mCurrentSlideValue;
        // cancelling also fires the end listener, which updates the page and runs any callback.
        if (mUpAnimation != null && mUpAnimation.isRunning()) {
            mUpAnimation.cancel();
        }
        // The new drag starts from wherever the cards stand now, including mid-snap.
        mLastSlideValue = mCurrentSlideValue;
        // Seeds the per-event delta that calculateMoveDistance uses while the drag is out of
        // range.
        mLastMovePoint = moveY;
    }

    /**
     * 上下滑编辑正在进行时
     *
     * @param moveEvent            手指滑动
     * @param downY                手指滑动的起始值
     * @param formStackEditPageView 图标堆叠编辑页控件FormStackEditPageView
     */
    public void handleMoveAction(final MotionEvent moveEvent, float downY, FormStackEditPageView formStackEditPageView) {
        if (moveEvent == null || formStackEditPageView == null) {
            return;
        }
        if (AnimationManager.isAnimationRunning("ability_exit_edit_page_anim")) {
            return;
        }
        // Stays true until a snap animation ends, because only the end listener clears it.
        mIsScrolling = true;
        mCurrentSlideValue = calculateMoveDistance(moveEvent, downY);
        mLastMovePoint = moveEvent.getY();

        // 近似值为0时
        if (Float.compare(mCurrentSlideValue, 0.0f) == 0) {
            return;
        }

        final int childCount = formStackEditPageView.getChildCount();
        final float moveTrans = mCurrentSlideValue;
        float lastTransValue = 0;

        // 遍历子视图，逐个缩放和移动卡片
        for (int childIndex = childCount - 1; childIndex >= 0; childIndex--) {
            final View child = formStackEditPageView.getChildAt(childIndex);
            if (child == null) {
                continue;
            }
            lastTransValue = updateChildAnimAttr(child, childIndex, childCount, moveTrans, lastTransValue);
        }
    }

    /**
     * 上下滑编辑接飞动画
     *
     * @param velocity             传入的参数为ACTION_UP抬起时手指的速度
     * @param formStackEditPageView 图标堆叠编辑页控件FormStackEditPageView
     */
    public void handleUpAction(float velocity, FormStackEditPageView formStackEditPageView) {
        // The fling velocity becomes a signed, fractional page count, which the target calculation
        // then rounds to a page boundary.
        snapPageWithAnim(calculatePages(velocity), formStackEditPageView, null, null);
    }

    /**
     * 用接飞动画来分页抬手滑动卡片
     *
     * @param snapPage             上下滑过程中分多少页上下滑动
     * @param formStackEditPageView 图标堆叠编辑页控件FormStackEditPageView
     * @param songAndDanceOffsets  舞台动画对应的偏移量
     * @param runnable             接飞动画结束时执行的代码
     */
    public void snapPageWithAnim(final float snapPage, final FormStackEditPageView formStackEditPageView,
                                 final List<Float> songAndDanceOffsets, final Runnable runnable) {
        if (formStackEditPageView == null) {
            return;
        }
        if (AnimationManager.isAnimationRunning("ability_exit_edit_page_anim")) {
            return;
        }

        // Page-aligned and clamped to the range from 0 to mLastChildEndTransValue.
        float finalTransValue = calculateUpTargetTransValue(snapPage);
        // When already on target nothing animates, and the end callback is not run on this path or
        // on the early returns above.
        if (Float.compare(mCurrentSlideValue, finalTransValue) == 0) {
            Logger.info(TAG, "mCurrentSlideValue is same as finalTransValue, return.");
            return;
        }

        // Animates the slide value itself; the update listener places the cards on each frame.
        mUpAnimation = ValueAnimator.ofFloat(mCurrentSlideValue, finalTransValue);

        HwSpringInterpolator interpolator = new HwSpringInterpolator(1.5f, 1.5f);
        mUpAnimation.setInterpolator(interpolator);
        int childCount = formStackEditPageView.getChildCount();
        // Listeners are attached before start so the first frame already updates the children.
        addUpdateListenerForUpAnim(formStackEditPageView, songAndDanceOffsets, childCount);
        mUpAnimation.addListener(getStartAndEndListener4UpAnim(childCount, formStackEditPageView, runnable));
        // E.g. a 2-page snap lasts 600 ms and a 0.5-page snap lasts 450 ms.
        long duration = calculateDuration4UpAnim(snapPage);
        mUpAnimation.setDuration(duration);
        Logger.info(TAG,
            String.format(Locale.ENGLISH, "snapPageWithAnim mCurrentSlideValue:%f, finalTransValue:%f, " +
                    "snapPage:%f, duration:%d", mCurrentSlideValue, finalTransValue, snapPage, duration));
        // Registered under a name so the animation manager can interrupt it by ending it.
        AnimationManager.registerAnim("stack_edit_snap_page_anim", mUpAnimation,
            260, AnimationManager.InterruptType.END);
        mUpAnimation.start();
    }

    private void addUpdateListenerForUpAnim(FormStackEditPageView formStackEditPageView,
        List<Float> songAndDanceOffsets, int childCount) {

        // Extra offsets are applied only when there is exactly one per child; otherwise every
        // child gets 0.
        boolean hasOffsets = songAndDanceOffsets != null && songAndDanceOffsets.size() == childCount;

        // One parameter holder is reused across every child and frame; each field is reset before
        // use.
        SlideParam slideParam = new SlideParam();
        slideParam.setChildCount(childCount);

        mUpAnimation.addUpdateListener(animation -> {
            float trans = (float) animation.getAnimatedValue();
            float lastTransValue = 0;

            for (int childIndex = childCount - 1; childIndex >= 0; childIndex--) {
                final View child = formStackEditPageView.getChildAt(childIndex);
                if (child == null) {
                    continue;
                }
                float dancePartOffset = 0f;
                if (hasOffsets) {
                    dancePartOffset = songAndDanceOffsets.get(childIndex);
                }

                slideParam.setChildIndex(childIndex).setTransValue(trans)
                    .setLastTransValue(lastTransValue).setExtraOffset(dancePartOffset);

                // The returned, undamped translation becomes the reference for the next lower
                // child.
                lastTransValue = updateChildAnimAttr(child, slideParam);
            }
            // Saved after layout so a new drag or the end listener reads the latest frame's value.
            mCurrentSlideValue = trans;
        });
    }

    private AnimatorListenerAdapter getStartAndEndListener4UpAnim(final int childCount,
        final FormStackEditPageView editPageView, final Runnable endCallBack) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // E.g. 8 children, slide 200 and step 100 give page 8 - 1 - 2 = 5; this also
                // resets which cards can be swiped.
                updateCurrentShowPage(
                    childCount - 1 - Math.round(mCurrentSlideValue / mShowSizePerPage), editPageView);
                mLastSlideValue = mCurrentSlideValue;
                mIsScrolling = false;
                // Runs after all state is updated so the callback sees the final page and slide
                // value.
                if (endCallBack != null) {
                    endCallBack.run();
                }
                Logger.info(TAG,
                    String.format(Locale.ENGLISH, "onAnimationEnd mCurrentShowPage %s, mLastSlideValue %s",
                        mCurrentShowPage, mLastSlideValue));
            }
        };
    }

    private long calculateDuration4UpAnim(float snapPage) {
        return (long) (400 + 100 * Math.abs(snapPage));
    }

    private float calculatePages(float velocity) {
        // Zero velocity counts as positive, so a release without speed still yields 0.93 pages
        // forward.
        float velocitySign = Float.compare(velocity, 0) < 0 ? -1 : 1;
        // Velocity is divided by 1000 and capped at 30; e.g. 2000 gives 2, then 0.93 + 0.1 +
        // 0.01132 = 1.04132 pages, and the cap gives about 4.98 pages.
        velocity = Math.min(30, Math.abs(velocity / 1000f));

        // 速度按1000换算后最大限制为30，以免速度过大
        return velocitySign * (0.930f + 0.050f * velocity + 0.00283f * velocity * velocity);
    }

    private float calculateUpTargetTransValue(float snapPage) {
        float deltaTrans = snapPage * mShowSizePerPage;
        float adjustPageTargetValue = mCurrentSlideValue;
        // With no scroll range (few cards) every snap returns to 0.
        if (Float.compare(mLastChildEndTransValue, 0) > 0) {
            // E.g. current 130, snap 1.04 pages, step 100: 234 is capped to 200, rounded to 2
            // pages, and the target is 200.
            adjustPageTargetValue = Math.max(
                Math.round(Math.min(adjustPageTargetValue + deltaTrans, mLastChildEndTransValue) / mShowSizePerPage) *
                    mShowSizePerPage, 0);
        } else {
            adjustPageTargetValue = 0;
        }
        return adjustPageTargetValue;
    }

    private float calculateMoveDistance(MotionEvent moveEvent, float downY) {
        // Total finger travel since the drag began, used while the result stays inside the scroll
        // range.
        float moveDelta = moveEvent.getY() - downY;

        float rawMoveDelta = 0;
        rawMoveDelta = moveEvent.getY() - mLastMovePoint;
        // A last point of exactly 0 is treated as unset, so the first out-of-range event adds
        // nothing.
        if (Float.compare(mLastMovePoint, 0.0f) == 0) {
            rawMoveDelta = 0;
        }

        float finalMoveDelta = mLastSlideValue + moveDelta;
        float slowRate = 1;

        // 滑动超出可滑动范围时，减慢滚动速度。
        if (finalMoveDelta > mLastChildEndTransValue || finalMoveDelta < 0) {
            float overSlideDelta = finalMoveDelta > mLastChildEndTransValue ? (finalMoveDelta - mLastChildEndTransValue) : -finalMoveDelta;
            // Resistance reaches full stop at two pages past the edge; e.g. step 100, limit 200,
            // raw 250 gives an overshoot of 50 and a rate of 0.75.
            slowRate = Math.max(0, 1 - Math.abs(overSlideDelta) / (mShowSizePerPage * 2));
            return mCurrentSlideValue + rawMoveDelta * slowRate;
        }
        // 结果为正，表示滑动方向朝下；结果为负，表示滑动方向朝上
        return mLastSlideValue + moveDelta;
    }

    /**
     * Applies the computed translation, rotation and scale to one card and returns the undamped
     * translation for the next card's calculation.
     */
    private float updateChildAnimAttr(View child, SlideParam slideParam) {
        final int childIndex = slideParam.mChildIndex;
        final int childCount = slideParam.mChildCount;
        float[] attr = calculateChildAnimAttr(childIndex, childCount, slideParam.mTransValue,
            slideParam.mLastTransValue);

        float childTrans = attr[0];
        float childRotation = attr[1];
        float childScale = attr[2];

        // 靠前的卡片超过终点位置后，超出部分按索引逐级衰减
        float childPreEndOffset = mChildEndTransValue.get(childIndex);
        // Only the first min(childCount, mShowMaxCount) indexes are damped, so the factor 1 - 0.1
        // * index stays at 0.5 or more for the default maximum.
        int adjustCount = Math.min(childCount, mShowMaxCount);
        float adjustTrans = childTrans;
        if (Float.compare(childTrans, childPreEndOffset) > 0 && childIndex < adjustCount) {
            // E.g. index 2, end 200, raw 260: 200 + 60 * 0.8 = 248.
            adjustTrans = childPreEndOffset + (childTrans - childPreEndOffset) * (1.0f - childIndex * 0.1f);
        }
        // The extra offset is added after damping and is not part of the returned value.
        child.setTranslationY(adjustTrans + slideParam.mExtraOffset);
        // Rotation goes on the inner swipe surface, not the card itself; cards without one keep
        // their rotation.
        if (child.findViewById(R.id.swipe_surface_view) != null) {
            child.findViewById(R.id.swipe_surface_view).setRotationX(childRotation);
        }
        child.setScaleX(childScale);
        child.setScaleY(childScale);
        // Alpha is taken from the raw translation, before damping and extra offset.
        float childAlpha = calculateChildAlpha(childIndex, childCount, childTrans);
        child.setAlpha(childAlpha);
        return childTrans;
    }

    /**
     * Convenience form that builds a fresh holder with no extra offset, used by drags and state
     * restore.
     */
    private float updateChildAnimAttr(View child, int childIndex, int childCount, float moveTrans,
        float lastTransValue) {
        SlideParam slideParam = new SlideParam();
        slideParam.setChildIndex(childIndex).setChildCount(childCount).setTransValue(moveTrans)
            .setLastTransValue(lastTransValue);
        return updateChildAnimAttr(child, slideParam);
    }

    private float calculateChildAlpha(int childIndex, int childCount, float childTrans) {
        float childAlpha = 0.0f;
        float adjustRate = 0.30f;
        float adjustBase = 0.70f;

        // 未完全露出的卡片，在预露出区域内按位移渐变透明度
        if (childIndex < (childCount - mShowMaxCount) && Float.compare(childTrans, mPreShowSize) < 0) {
            childAlpha = adjustBase + (childTrans / mPreShowSize) * adjustRate;
        } else {
            childAlpha = 1.0f;
        }
        // 索引不小于最大显示数的卡片，超过目标位置后在一页内由不透明渐变至完全透明
        if (childIndex >= mShowMaxCount) {
            childAlpha = 1.0f;

            int maxVisibleIconCount = mShowMaxCount - 1;
            // E.g. 8 children, maximum 6, step 100, index 6: min(5, 1) * 100 = 100; index 6 is not
            // hidden, so no peek offset is added.
            float targetTrans = Math.min(maxVisibleIconCount, (childCount - childIndex - 1)) * mShowSizePerPage;
            if (childIndex < (childCount - mShowMaxCount)) {
                targetTrans += mPreShowSize;
            }
            // Past the target the card fades over one step; in the example an offset of 150 gives
            // 0.5, and anything past 200 gives 0.
            if (Float.compare(childTrans, targetTrans) > 0) {
                if (Float.compare(childTrans, targetTrans + mShowSizePerPage) <= 0) {
                    childAlpha = 1.0f - (childTrans - targetTrans) / mShowSizePerPage;
                } else {
                    childAlpha = 0.0f;
                }
            }
        }
        return childAlpha;
    }

    private float[] calculateChildAnimAttr(int childIndex, final int childCount, float moveTrans,
        float lastTransValue) {
        float initRotationX = 0.0f;
        // Children with no stored rotation start from 0 degrees.
        if (childIndex >= 0 && childIndex < mChildInitRotationList.size()) {
            initRotationX = mChildInitRotationList.get(childIndex);
        }
        float childTrans;
        float childRotation;
        float childScale = 1.0f;
        // The visible set moves with the slide and turns by mDeltaRotation per page; e.g. start
        // -10, delta -6, offset 100, step 100 give -16. With childCount no larger than
        // mShowMaxCount every child takes this branch.
        if (childIndex >= (childCount - mShowMaxCount)) {
            childTrans = moveTrans;
            float baseRadian = childTrans / mShowSizePerPage;
            childRotation = initRotationX + (baseRadian * mDeltaRotation);
        } else if (childIndex == (childCount - mShowMaxCount - 1)) {
            if (Float.compare(lastTransValue, mShowSizePerPage) <= 0) {
                // While the card above moves less than one step, this one slides out to the peek
                // offset and grows from 0.9 to 1; e.g. 50 of 100 with a 24-pixel strip gives
                // offset 12 and scale 0.95.
                float progressSwipe = lastTransValue / mShowSizePerPage;
                childTrans = progressSwipe * mPreShowSize;
                childScale = 0.9f + progressSwipe * (1.0f - 0.9f);
                childRotation = mFormFirstRotationX;
            } else {
                // Past one step it trails the card above by one step, plus the peek offset.
                childTrans = (lastTransValue - mShowSizePerPage) + mPreShowSize;
                float baseRadian = (childTrans - mPreShowSize) / mShowSizePerPage;
                childRotation = initRotationX + (baseRadian * mDeltaRotation);
            }
        } else {
            // Deeper hidden cards stay at the first-card angle until they start trailing.
            childTrans = lastTransValue;
            childRotation = mFormFirstRotationX;
            if (Float.compare(lastTransValue, 0) < 0) {
                childTrans = lastTransValue;
                // A negative reference during an upward overshoot is passed through at the hidden
                // scale.
                childScale = 0.9f;
            } else if (Float.compare(lastTransValue, mPreShowSize) > 0) {
                // Once the card above is past the peek strip, this card grows over the next step
                // as the one above did.
                if (Float.compare(lastTransValue, mPreShowSize + mShowSizePerPage) <= 0) {
                    childTrans = (lastTransValue - mPreShowSize) / mShowSizePerPage * mPreShowSize;
                    childScale = 0.9f + (lastTransValue - mPreShowSize) / mShowSizePerPage * (1.0f - 0.9f);
                } else {
                    // Past that step it trails the card above by one step and starts rotating.
                    childTrans = lastTransValue - mShowSizePerPage;
                    float baseRadian = (childTrans - mPreShowSize) / mShowSizePerPage;
                    childRotation = initRotationX + (baseRadian * mDeltaRotation);
                }
            } else {
                // While the card above is still inside the peek strip, this card stays parked at
                // 0.
                childTrans = 0;
                childScale = 0.9f;
            }
        }
        return new float[]{childTrans, childRotation, childScale};
    }

    private void initLastChildEndTrans(int childCount) {
        // The scroll range is one step per card beyond the visible maximum and 0 when all cards
        // fit.
        if (childCount <= mShowMaxCount) {
            mLastChildEndTransValue = 0;
        } else {
            mLastChildEndTransValue = mShowSizePerPage * (childCount - mShowMaxCount);
        }
    }

    /**
     * Starts each card over: rotation and end offset are appended to the lists, translation is
     * zeroed and the surface rotation restored; cards without a swipe surface are skipped.
     */
    private void initRotationAndTrans(FormStackEditPageView editPageView) {
        int childCount = editPageView.getChildCount();
        float childInitRotation;

        for (int i = 0; i < childCount; ++i) {
            View view = editPageView.getChildAt(i);
            if (view == null) {
                continue;
            }
            View swipeView = view.findViewById(R.id.swipe_surface_view);
            if (swipeView == null) {
                continue;
            }

            float childEndTrans;
            if (childCount <= mShowMaxCount) {

                // 恢复至第一次进入堆叠时的相对位置
                childInitRotation = mFormFirstRotationX + i * mDeltaRotation;

                childEndTrans = 0;
            } else {
                // Hidden cards get 0 and visible ones count from the first visible index; e.g. 8
                // children with maximum 6 give index 7 a value of 5, so -40 degrees.
                int maxN = Math.max(0, (i - (childCount - mShowMaxCount)));

                // 恢复至每次进入时最后一个卡片的圆弧起始位置
                childInitRotation = mFormFirstRotationX + maxN * mDeltaRotation;

                if (i >= (childCount - mShowMaxCount)) {
                    // Visible cards end at the full scroll range; hidden ones at the peek offset
                    // plus one step per index.
                    childEndTrans = (childCount - mShowMaxCount) * mShowSizePerPage;
                } else {
                    childEndTrans = mPreShowSize + i * mShowSizePerPage;
                }
            }
            mChildInitRotationList.add(childInitRotation);
            mChildEndTransValue.add(childEndTrans);

            // 重置Y轴偏移
            view.setTranslationY(0);

            // 恢复至初始位置
            swipeView.setRotationX(childInitRotation);
        }
    }

    /**
     * Derives horizontal swipe parameters from the first child's measured width.
     */
    private void initTransParamsForSwipe(FormStackEditPageView editPageView, float deltaTranValue) {
        if (editPageView == null) {
            return;
        }
        Context context = editPageView.getContext();
        if (context == null) {
            return;
        }
        mIsRtl = RtlUtil.isRtl(context.getResources());
        mDeltaTrans = deltaTranValue;
        View swipeLayout = editPageView.getChildAt(0);
        if (swipeLayout instanceof SwipeLayout) {
            int viewWidth = swipeLayout.getMeasuredWidth();
            // Before measurement this returns early and keeps the previous drag distance, close
            // limit and ratio, while the direction flag and delta are already updated.
            if (viewWidth <= 0) {
                return;
            }
            mDragDistance = ((SwipeLayout) swipeLayout).getDragDistance();
            mCloseLimit = viewWidth;
            // E.g. step 100 and width 800 give 0.125.
            mConvertRatio = deltaTranValue / viewWidth;
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "initTransParamsForSwipe deltaTrans %s, mCloseLimit %s, mConvertRatio %s, mDragDistance %s",
                deltaTranValue, mCloseLimit, mConvertRatio, mDragDistance));
        }
    }

    public int getCurrentShowPage() {
        return mCurrentShowPage;
    }

    /**
     * Sets the page only; swipe enablement is recomputed only by updateCurrentShowPage.
     */
    public void setCurrentShowPage(int currentShowPage) {
        mCurrentShowPage = currentShowPage;
    }

    /**
     * Only cards in a window of showMaxCount indexes ending at the current page accept horizontal
     * swipes; e.g. page 7 with maximum 6 enables indexes 2 to 7.
     */
    private void updateCurrentShowPage(int currentShowPage, FormStackEditPageView editPageView) {
        mCurrentShowPage = currentShowPage;
        if (editPageView == null) {
            return;
        }
        int childCount = editPageView.getChildCount();
        int showMaxCount = editPageView.getShowMaxCount();
        for (int i = 0; i < childCount; i++) {
            View view = editPageView.getChildAt(i);
            // Stops at the first child that is not a SwipeLayout, so later children keep their
            // previous swipe setting.
            if (!(view instanceof SwipeLayout)) {
                return;
            }
            boolean isSwipeEnabled = i > mCurrentShowPage - showMaxCount && i <= mCurrentShowPage;
            ((SwipeLayout) view).setSwipeEnabled(isSwipeEnabled);
        }
    }

    public float getDeltaRotation() {
        return mDeltaRotation;
    }

    /**
     * Lets a caller set the slide offset that the next initSliding restores when the keep flag is
     * set.
     */
    public void setCurrentSlideValue(float currentSlideValue) {
        this.mCurrentSlideValue = currentSlideValue;
    }

    /**
     * Read by the next initSliding; keepSlideState clears it, so it applies to one initialization
     * only.
     */
    public void setIsKeepSlideState(boolean isKeepSlideState) {
        this.mIsKeepSlideState = isKeepSlideState;
    }

    /**
     * Lays out the cards at the retained slide value and makes it the new drag base.
     */
    private void keepSlideState(FormStackEditPageView editPageView) {
        if (editPageView == null) {
            return;
        }
        final int childCount = editPageView.getChildCount();
        float lastTransValue = 0;
        for (int i = childCount - 1; i >= 0; --i) {
            final View view = editPageView.getChildAt(i);
            if (view != null) {
                lastTransValue = updateChildAnimAttr(view, i, childCount, mCurrentSlideValue, lastTransValue);
            }
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "keepSlideState mLastSlideValue %s, mCurrentSlideValue %s",
            mLastSlideValue, mCurrentSlideValue));
        mLastSlideValue = mCurrentSlideValue;
        updateCurrentShowPage(mCurrentShowPage, editPageView);
        // Cleared so later initializations reset the slide again.
        mIsKeepSlideState = false;
    }

    public boolean isSwipeDeleteAnimationRunning() {
        return mSwipeDeleteAnimation != null && mSwipeDeleteAnimation.isRunning();
    }

    public float getShowSizePerPage() {
        return mShowSizePerPage;
    }

    /**
     * True from the first move event until a snap animation ends.
     */
    public boolean isScrolling() {
        return mIsScrolling;
    }

    public float getPreShowSize() {
        return mPreShowSize;
    }

    /**
     * Mutable holder of one card's layout inputs; its setters return the holder so calls can be
     * chained.
     */
    private static class SlideParam {
        // 子View的数量
        private int mChildCount;

        // 当前对应第N个View，0<=N<=(mChildCount-1)
        private int mChildIndex;

        // 不使用弹簧动画时，表示滑动距离；使用动画时，表示滑动的绝对位置。
        private float mTransValue;

        // View偏移量补充值
        private float mExtraOffset = 0.0F;

        // 表示上一个View的TransValue值
        private float mLastTransValue;

        private SlideParam setChildCount(int childCount) {
            this.mChildCount = childCount;
            return this;
        }

        private SlideParam setChildIndex(int childIndex) {
            this.mChildIndex = childIndex;
            return this;
        }

        private SlideParam setExtraOffset(float extraOffset) {
            this.mExtraOffset = extraOffset;
            return this;
        }

        private SlideParam setLastTransValue(float lastTransValue) {
            this.mLastTransValue = lastTransValue;
            return this;
        }

        private SlideParam setTransValue(float transValue) {
            this.mTransValue = transValue;
            return this;
        }
    }
}
