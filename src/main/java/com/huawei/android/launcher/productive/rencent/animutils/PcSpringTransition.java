/*
 * Drives a chain of physics springs that give the recents pages a trailing, elastic horizontal
 * offset while they are dragged and flung in overview. Each chain model writes its value into
 * mTransMap for one child view, or for a pair of children in the two-per-page layout, and
 * invalidates the target view; getTrans(View) reads those offsets back. The expected order is
 * initSpringAnimation once children exist, startSpringTransition on touch down, updateValue on
 * each move and endToPosition on release, with abort cancelling and resetting between gestures.
 * Offsets are negative scroll positions, so page n of width w rests at -n*w.
 */
package com.huawei.android.launcher.productive.rencent.animutils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.huawei.android.launcher.PagedViewTouchTracker;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.animutils.DynamicAnimationHelper;
import com.huawei.android.launcher.animutils.SpringSettings;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.doublerecentsview.PcRecentsLayoutManager;
import com.huawei.android.launcher.productive.rencent.utils.PcRecentsAnimUtils;
import com.huawei.android.launcher.productive.rencent.views.PcRecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.views.BaseDragLayer;
import com.huawei.animation.physical.AbstractChainAdapter;
import com.huawei.animation.physical.ChainListener;
import com.huawei.animation.physical.DynamicAnimation;
import com.huawei.animation.physical.HWSpringAnimation;
import com.huawei.animation.physical.ProportionalTransferImpl;
import com.huawei.animation.physical.SpringChain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * PC模式overview场景下的弹性滑动动画类
 *
 */
public class PcSpringTransition {
    /**
     * DEBUG
     */
    public static final boolean IS_DEBUG = PagedViewTouchTracker.IS_TOUCH_DEBUG_ENABLED;
    private static final String TAG = "PcSpringTransition";
    /**
     * Scale the configured transfer coefficients in setConfig, so the damping and stiffness handed
     * from the control spring to its neighbours are 0.18 of the configured values.
     */
    private static final float DAMPING_TRANSFER_K = 0.18f;
    private static final float STIFFNESS_TRANSFER_K = 0.18f;
    /**
     * Linear and quadratic coefficients of the fling curve f(c) = 0.33c + 0.01c², where c is
     * velocity divided by 1000; used by getPageOffset and getK.
     */
    private static final float RATIO_TO = 0.33f;
    private static final float RATIO_TOO = 0.01f;

    /**
     * Built by initSpringAnimation and null until then; each method that drives springs returns
     * early while it is null.
     */
    private SpringChain mPcSpringChain;
    private PcRecentsView mTargetView;
    /**
     * Used only in the two-per-page layout: each entry is one chain item holding one or two child
     * views, ordered from the first child, and its position equals the chain model index.
     */
    private List<List<View>> mItems = new CopyOnWriteArrayList<>();
    /**
     * Offset of the control item captured at touch down; updateValue adds the gesture offset to
     * it.
     */
    private float mLastDownXlat;
    /**
     * Previous base-plus-gesture offset, compared on each move to tell a real move from a repeated
     * one.
     */
    private float mLastOffset;
    /**
     * Slop correction added on each move after the first non-zero one; zero until then and after
     * abort.
     */
    private float mStartDelta;
    private boolean mIsFirstMove;
    /**
     * Current offset per child view, written by chain listeners and resetTrans.
     */
    private Map<View, Float> mTransMap = new HashMap<>(40);
    private SpringSettings mConfig;
    /**
     * Gap between the platform scaled slop and the launcher's own slop setting; stays 0 with a
     * null target.
     */
    private float mTouchSlop;
    /**
     * Set only by abort(1) in overview state; isRunning reports it and it gates updateValue and
     * endToPosition.
     */
    private boolean mIsAniStarted;
    /**
     * Edge item spring and its listener armed by changeEndTarget, kept so abort can detach the
     * listener.
     */
    private HWSpringAnimation mEndTargetAnimation;
    private DynamicAnimation.OnAnimationUpdateListener mEndTargetListener;

    /**
     * PcSpringTransition 构造函数
     *
     * @param targetView 目标view
     */
    public PcSpringTransition(PcRecentsView targetView) {
        mTargetView = targetView;
        mConfig = DynamicAnimationHelper.getInstance().createConfig();
        if (mTargetView != null) {
            mTouchSlop = ViewConfiguration.get(mTargetView.getContext()).getScaledTouchSlop()
                    - Settings.getTouchSlop();
        }
    }

    /**
     * initSpringAnimation PC动画初始化
     */
    public void initSpringAnimation() {
        if (mTargetView == null) {
            Logger.warn(TAG, "initSpringAnimation input param mTargetView is null.");
            return;
        }
        // A non-cancel reset: stops any running chain, puts every child at the next page's offset
        // and clears the started flag before the chain is rebuilt.
        abort(4);
        int totalSize = mTargetView.getChildCount();
        if (totalSize <= 0) {
            Logger.warn(TAG, "initSpringAnimation warn, mTargetView count is invalid.");
            return;
        }
        // Two children share one spring here, so the chain has one model per pair, rounded up: 5
        // children give Math.round(2.5) = 3 models.
        if (PcRecentsLayoutManager.isSceneSupportDouble()) {
            totalSize = Math.round(totalSize / 2.0f);
        }
        mPcSpringChain = DynamicAnimationHelper.getInstance().createSpringChain(totalSize);
        if (mPcSpringChain == null) {
            Logger.warn(TAG, "initSpringAnimation warn, mSpringChain is null.");
            return;
        }
        mPcSpringChain.setValueThresHold(mConfig.getValueThresHold());
        mPcSpringChain.setUsePixelFix(true);
        setConfig(false);
        mPcSpringChain.setChainSize(totalSize);
        // The adapter caps how many models around the touched one are visible: 8 in the paired
        // layout, 3 otherwise.
        mPcSpringChain.setChainAdapter(new AbstractChainAdapter(totalSize, mPcSpringChain) {
            @Override
            protected int getMaxVisibleCount() {
                return PcRecentsLayoutManager.isSceneSupportDouble() ? 8 : 3;
            }
        });

        // The paired layout registers its listeners through initItemAndUpdate and skips the
        // per-child loop below.
        if (PcRecentsLayoutManager.isSceneSupportDouble()) {
            initItemAndUpdate();
            Logger.warn(TAG, "initSpringAnimation warn.");
            return;
        }

        // One listener per child in child order, so model m drives child m's offset.
        for (int m = 0; m < totalSize; m++) {
            final View view = mTargetView.getChildAt(m);
            if (IS_DEBUG) {
                Logger.info(TAG, " updateSpringAnimation " + m + ": " + view);
            }
            mPcSpringChain.addObject(new ChainListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    if (IS_DEBUG && (animation instanceof HWSpringAnimation)) {
                        Logger.info(TAG, " onAnimationUpdate " + view + animation + "-> " + value
                                + ", end = " + ((HWSpringAnimation) animation).getEndValue());
                    }
                    mTransMap.put(view, value);
                    mTargetView.invalidate();
                }
            });
        }
    }

    /**
     * 动画起始时，初始化参数
     *
     * @param event 点击动作
     */
    public void startSpringTransition(MotionEvent event) {
        // Marks the transition started when in overview; if it was already running, current
        // offsets are kept so a new touch catches the moving pages.
        abort(1);
        if (mPcSpringChain == null) {
            Logger.warn(TAG, "startSpringTransition warn, mSpringChain is null.");
            return;
        }
        int totalSize = mTargetView.getChildCount();
        if (totalSize == 0) {
            Logger.warn(TAG, "startSpringTransition warn, mTargetView count is invalid.");
            return;
        }
        if (!PcRecentsAnimUtils.isOverviewState() || !isRunning()) {
            Logger.dbg(TAG, " startFromPage not overview state or is not running ignore");
            return;
        }

        // Uses the child under the finger, or the scroll page when none is hit; an out-of-range
        // result falls back to child 0, then is mapped to its chain item.
        int startFromPage = getPageWhenDown(event);
        int index = changeTargetToItem(startFromPage < totalSize && startFromPage >= 0 ? startFromPage : 0);
        mPcSpringChain.setControlSpringIndex(index);
        // Base and last offset both start at the touched item's current offset, so a first
        // updateValue with zero gesture offset counts as no move.
        mLastDownXlat = getTrans(index);
        mLastOffset = mLastDownXlat;
        AbstractChainAdapter adapter = mPcSpringChain.getChainAdapter();
        // Only the touched item is in the adapter's visible range while the finger is down.
        adapter.setVisibleRange(index, index);
        adapter.setTouchDown(true);
        Logger.info(TAG,
                "startFromPage " + startFromPage + ", currentPage = "
                        + getCurrentPage() + ", currentScrollPage = "
                        + getCurrentScrollPage() + " , mLastDownXlat = " + mLastDownXlat);
    }

    /**
     * Runs while the finger rests: re-seeds every model with the offset it currently shows and
     * animates each other model, at zero velocity, to the control item's offset so the chain lines
     * up with the held page. An out-of-range control index changes nothing.
     */
    private void refreshTransToControl() {
        int controlModelIndex = mPcSpringChain.getControlModelIndex();
        int totalSize = mPcSpringChain.getModelList().size();
        if (controlModelIndex >= totalSize || controlModelIndex < 0) {
            return;
        }
        float trans = getTrans(controlModelIndex);
        Logger.info(TAG, " refreshTransToControl controlModelIndex " + controlModelIndex + ",trans = " + trans);
        mPcSpringChain.cancelAll();
        for (int i = 0; i < totalSize; i++) {
            HWSpringAnimation animation = mPcSpringChain.getModelList().get(i);
            float fromV = getTrans(i);
            if (IS_DEBUG) {
                Logger.info(TAG, " refreshTransToControl controlModelIndex " + i + " from " + fromV + " to " + trans);
            }
            animation.setAnimateValue(fromV);
            if (i != controlModelIndex && fromV != trans) {
                animation.endToPosition(trans, 0);
            }
        }
    }

    /**
     * Hit-tests each child against the event through the drag layer and returns the first hit;
     * without a launcher or a hit it returns the page derived from scrollX.
     */
    private int getPageWhenDown(MotionEvent event) {
        int result = getCurrentScrollPage();
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
        if (launcher == null) {
            return result;
        }

        for (int index = 0; index < mTargetView.getChildCount(); index++) {
            View target = mTargetView.getChildAt(index);
            if (((BaseDragLayer) launcher.getDragLayer()).isEventOverView(target, event)) {
                if (IS_DEBUG) {
                    Logger.info(TAG, " getPageWhenDown " + index);
                }
                return index;
            }
        }

        return result;
    }

    private int getCurrentPage() {
        return mTargetView.getCurrentPage();
    }

    /**
     * Integer division truncates: scrollX 2500 with page width 1000 gives page 2.
     */
    private int getCurrentScrollPage() {
        return mTargetView.getScrollX() / getPageWidth();
    }

    /**
     * 当手指滑动时更新控制弹簧位置
     *
     * @param value  手势移动偏移
     * @param scroll 未使用
     */
    public void updateValue(float value, float scroll) {
        if (mPcSpringChain == null || !isRunning()) {
            Logger.warn(TAG, " updateValue input param mSpringChain is null or it is not running status.");
            return;
        }
        DynamicAnimation animation = mPcSpringChain.getControlSpring();
        if (animation == null) {
            return;
        }

        // Position of the control spring before slop correction: base offset at touch down plus
        // gesture offset.
        float delta = mLastDownXlat + value;
        if (Float.compare(mLastOffset, delta) != 0) {
            // On the first non-zero offset the correction is fixed opposite in sign to the
            // movement and kept for the gesture: slop gap 8, offset -20 from base -1000 gives
            // -1020 + 8 = -1012.
            if (!mIsFirstMove && Math.abs(value) > 0) {
                mIsFirstMove = true;
                mStartDelta = value < 0 ? mTouchSlop : -mTouchSlop;
            }
            float startValue = mStartDelta + delta;
            if (IS_DEBUG) {
                Logger.info(TAG, " updateValue " + animation + " " + value + ", last = "
                        + mLastOffset + ",mLastDownXlat=" + mLastDownXlat + Float.compare(mLastOffset, value)
                        + ", final =" + startValue + mTargetView.isScrolling()
                        + mTouchSlop + ",mStartDelta=" + mStartDelta);
            }
            animation.setPropertyValue(startValue);
        } else {
            if (IS_DEBUG) {
                Logger.info(TAG, " updateValue no move delta " + animation + " " + value + ", last = "
                        + mLastOffset + ",mLastDownXlat=" + mLastDownXlat + Float.compare(mLastOffset, value)
                        + ", final =" + delta + mTargetView.isScrolling());
            }
            // A repeated offset while the view is not scrolling means the finger is held still, so
            // the other items are pulled to the control item.
            if (!mTargetView.isScrolling()) {
                refreshTransToControl();
            }
        }
        mLastOffset = delta;
    }

    /**
     * 手指抬起时，驱动动画滑动到目标位置
     *
     * @param trans 抬手速度
     * @param from  来源
     * @param to    目标
     * @param pv    滑动偏移
     */
    public void endToPosition(float trans, int from, int to, float pv) {
        if (mPcSpringChain == null || !isRunning()) {
            return;
        }

        // Targets and sources from 0 up to the minimum scroll page are raised to it, so earlier
        // pages are never a settling page.
        if (to <= mTargetView.getMinScrollPage() && to >= 0
                && to <= mTargetView.getChildCount()) {
            to = mTargetView.getMinScrollPage();
        }

        if (from <= mTargetView.getMinScrollPage() && from >= 0) {
            from = mTargetView.getMinScrollPage();
        }

        mPcSpringChain.cancelAll();
        // An out-of-range target falls back to the source page.
        if (to < 0 || to >= mTargetView.getChildCount()) {
            to = from;
        }
        // Rest offset of the target: target 3 in the single layout with page width 1000 gives
        // -3000.
        int endValue = -getNewNextPage(to) * getPageWidth();
        float finalValue = endValue;
        // Page that release velocity or drag distance alone would reach from the source; it may
        // lie past either end.
        int offLength = getOverPage(from, (int) trans, (int) pv);
        float baseTrans = getTrans(mTargetView.getChildAt(to));
        boolean isOver = false;
        // Same page: overscroll means the item was dragged past its rest at the first page (offset
        // above endValue) or the last page (offset below it). Different page: the projected page
        // lies before the first or after the last child.
        if (to == from) {
            isOver =
                    (to == 0
                            && baseTrans > endValue)
                            || (to == mTargetView.getChildCount() - 1
                            && baseTrans < endValue);
        } else {
            isOver = (to == 0 && offLength < to) || (to == mTargetView.getChildCount() - 1 && offLength > to);
        }
        // A page change past an end aims the chain at the projected page beyond the edge while
        // changeEndTarget watches the edge item; if that watcher cannot be armed, the chain aims
        // at the target with normal springs.
        boolean isChangeTarget = to != from && isOver;
        int visibleRight = to;
        if (isChangeTarget) {
            setConfig(false);
            isChangeTarget = changeEndTarget(to, finalValue);
            if (isChangeTarget) {
                finalValue = -getNewNextPage(offLength) * getPageWidth();
                visibleRight = offLength;
            }
        } else {
            // Without a page change, an overscroll uses the over damping and stiffness to bounce
            // back.
            setConfig(isOver);
        }

        // The paired layout swaps the value for the view's own scroll for that page, keeping only
        // the sign.
        if (PcRecentsLayoutManager.isSceneSupportDouble()) {
            finalValue = getFinalTransForDouble(finalValue, to);
        }
        AbstractChainAdapter adapter = mPcSpringChain.getChainAdapter();
        // Visible range spans the source item to the destination item, now with the touch
        // released.
        adapter.setVisibleRange(changeTargetToItem(from), changeTargetToItem(visibleRight));
        adapter.setTouchDown(false);
        adapter.recover();
        Logger.info(TAG,
                " endToPosition from " + from + "->" + to + ", isOver =" + isOver + ",overSize=" + offLength
                        + ",targetTrans=" + baseTrans + ",endValue=" + endValue + ",finalTrans=" + finalValue
                        + ",visibleRight=" + visibleRight);
        HWSpringAnimation animation = mPcSpringChain.getControlSpring();
        if (animation != null) {
            // The control spring is the one chosen at touch down and starts from the release
            // velocity.
            animation.endToPosition(finalValue, trans);
        }
    }

    /**
     * The sign of trans picks the direction, and zero yields a positive value. Moving past the
     * minimum scroll page clears the view's return flag; while it stays set with a minimum scroll
     * page of 4 or more, the return position replaces the page scroll.
     */
    private float getFinalTransForDouble(float trans, int to) {
        if (to > mTargetView.getMinScrollPage()) {
            mTargetView.setIsNeedReturn(false);
        }
        if (mTargetView.getIsNeedReturn() && mTargetView.getMinScrollPage() >= 4) {
            return trans < 0.0f ? -mTargetView.getReturnX() : mTargetView.getReturnX();
        }
        return trans < 0.0f ? -mTargetView.getScrollForPage(to) : mTargetView.getScrollForPage(to);
    }

    /**
     * Arms a one-shot listener on the edge item's spring and returns whether it did; a bad index,
     * missing spring or running spring returns false and leaves the stored end target unchanged.
     */
    private boolean changeEndTarget(int target, final float endValue) {
        if (target < 0 || target >= mTargetView.getChildCount()) {
            Logger.warn(TAG, " changeEndTargetSpring target index is error");
            return false;
        }
        final int itemIndex = changeTargetToItem(target);
        final HWSpringAnimation targetAnimation =
                mPcSpringChain.getModelList().valueAt(itemIndex);
        if (targetAnimation == null || targetAnimation.isRunning()) {
            Logger.warn(TAG,
                    " changeEndTargetSpring target is null or targetAnimation is running " + targetAnimation);
            return false;
        }
        mEndTargetListener = new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                // Item 0 is reached from below as offsets rise toward it; any other edge item is
                // reached from above.
                boolean isLeftpage = (itemIndex == 0);
                if (IS_DEBUG) {
                    Logger.info(TAG, " endToPosition onAnimationUpdate " + targetAnimation
                            + isLeftpage + ",value=" + value + ",endValue=" + endValue);
                }
                // Once crossed, the listener removes itself, makes the edge item the control
                // spring with overscroll settings and zero transfer, and drives it to its rest
                // with the current velocity.
                if ((isLeftpage
                        && Float.compare(value, endValue) >= 0)
                        || (!isLeftpage && Float.compare(value, endValue) <= 0)) {
                    targetAnimation.removeUpdateListener(this);
                    mPcSpringChain.cancelAll();
                    setConfig(true);
                    mPcSpringChain.setControlSpringIndex(itemIndex);
                    setTransferK(0, 0);
                    HWSpringAnimation animation1 = mPcSpringChain.getControlSpring();
                    if (animation1 != null) {
                        animation1.endToPosition(endValue, velocity);
                    }
                }
            }
        };
        mEndTargetAnimation = targetAnimation;
        targetAnimation.addUpdateListener(mEndTargetListener);
        return true;
    }

    /**
     * A fast release moves by getPageOffset pages, forward for negative velocity and back for
     * positive; a slow one moves one page only when the drag reaches the configured fraction of a
     * page width. A non-positive page width returns the page unchanged.
     */
    private int getOverPage(int page, int velocity, int position) {
        int pageWidth = getPageWidth();
        int overPage = page;
        if (pageWidth <= 0) {
            return overPage;
        }
        if (Math.abs(velocity) > mConfig.getSkbPageVelocity()) {
            int change = getPageOffset(velocity);
            if (velocity <= 0) {
                overPage = page + change;
            } else {
                overPage = page - change;
            }
        } else {
            if ((Double.valueOf(Math.abs(position)) / pageWidth) >= (double) mConfig
                    .getSkbPageThreshold()) {
                if (position > 0) {
                    overPage = page - 1;
                } else if (position < 0) {
                    overPage = page + 1;
                }
            }
        }
        return overPage;
    }

    private int getPageWidth() {
        return mTargetView.getScrollForOnePage();
    }

    /**
     * Maps speed to a page count via f(c) scaled by getK and capped at the configured page cap:
     * assuming max velocity 10000 and cap 8, K = 8 / round(4.3) = 2, and velocity 5000 gives
     * round(2 * 1.9) = 4 pages.
     */
    private int getPageOffset(int velocityX) {
        float change = Math.abs(velocityX) / 1000f;
        return (int) Math.min(Math.round(getK() * (change * RATIO_TO
                + RATIO_TOO * change * change)), mConfig.getSkbVpc());
    }

    /**
     * Scale that makes the maximum velocity map to roughly the page cap.
     */
    private float getK() {
        float skbMaxChange = mConfig.getSkbMaxVelocity() / 1000f;
        return mConfig.getSkbVpc() / Math.round(skbMaxChange * RATIO_TO
                + RATIO_TOO * skbMaxChange * skbMaxChange);
    }

    /**
     * 获取view当前的偏移量
     *
     * @param v view视图
     * @return 偏移量
     */
    public float getTrans(View v) {
        // Views never written, or removed by a reset, read as 0.
        return mTransMap.getOrDefault(v, 0.0f);
    }

    /**
     * 终止动画调用函数
     *
     * @param reset 重置标志
     */
    public void abort(int reset) {
        // Cancels the chain, restores normal springs, detaches any armed edge listener and clears
        // the per-gesture slop state. Only reset 1 in overview sets the started flag, resetting
        // offsets just when not yet started; each other call resets offsets and clears the flag.
        Logger.dbg(TAG, " abort "
                + reset + ", current page = " + getCurrentPage()
                + ", next page = " + mTargetView.getNextPage()
                + ", isOverviewState " + PcRecentsAnimUtils.isOverviewState() + ",lastStart=" + mIsAniStarted);
        if (mPcSpringChain != null) {
            mPcSpringChain.cancelAll();
            setConfig(false);
        }
        if (mEndTargetAnimation != null && mEndTargetListener != null) {
            mEndTargetAnimation.removeUpdateListener(mEndTargetListener);
        }
        mEndTargetAnimation = null;
        mEndTargetListener = null;
        mIsFirstMove = false;
        mStartDelta = 0;
        boolean isCancel = (reset == 1);
        boolean inOverview = PcRecentsAnimUtils.isOverviewState();
        if (isCancel && inOverview) {
            if (!mIsAniStarted) {
                resetTrans(reset);
            }
            mIsAniStarted = true;
        } else {
            resetTrans(reset);
            mIsAniStarted = false;
        }
    }

    /**
     * Puts every child and its matching model at one offset: the current scroll for reset 1,
     * otherwise the rest offset of the view's next page. Without a chain the map is only cleared;
     * with no children nothing changes.
     */
    private void resetTrans(int reset) {
        if (mPcSpringChain == null) {
            mTransMap.clear();
            return;
        }
        int totalSize = mTargetView.getChildCount();
        if (totalSize <= 0) {
            return;
        }
        float endValue = reset == 1
                ? -mTargetView.getScrollX() : -getNewNextPage(mTargetView.getNextPage()) * getPageWidth();
        Logger.dbg(TAG, " resetTrans for "
                + reset
                + " curPage=" + getCurrentPage()
                + ", scrollPage=" + getCurrentScrollPage()
                + ",scrollX=" + mTargetView.getScrollX()
                + ", getPageWidth =" + getPageWidth()
                + ",finalTrans=" + endValue);

        mTransMap.clear();
        int modeNumSize = mPcSpringChain.getModelList().size();
        for (int index = 0; index < totalSize; index++) {
            View v = mTargetView.getChildAt(index);
            mTransMap.put(v, endValue);
            // Models cover only the first modeNumSize indices; the paired layout has fewer models
            // than children.
            if (index >= 0 && index < modeNumSize) {
                HWSpringAnimation animation = mPcSpringChain.getModelList().get(index);
                if (animation != null) {
                    animation.setAnimateValue(endValue);
                }
            }
        }
    }

    /**
     * 设置动画配置，比如阻尼系数
     *
     * @param isOverAni 超出边界标志
     */
    private void setConfig(boolean isOverAni) {
        if (mPcSpringChain == null) {
            Logger.warn(TAG, "setConfig mSpringChain is null.");
            return;
        }
        mPcSpringChain.setControlDamping(isOverAni
                ? mConfig.getSkbOverDamping() : mConfig.getSkbDampRatio());
        mPcSpringChain.setControlStiffness(isOverAni
                ? mConfig.getSkbOverStiffness() : mConfig.getSkbStiffness());
        // Transfer coefficients are the same for normal and overscroll settings.
        setTransferK(DAMPING_TRANSFER_K * mConfig.getSkbTransferDampingK(),
                STIFFNESS_TRANSFER_K * mConfig.getSkbTransferStiffnessK());
    }

    /**
     * isRunning 动画是否正在运行
     *
     * @return isRunning 是否在运行动画
     */
    public boolean isRunning() {
        return mIsAniStarted;
    }

    /**
     * Installs fresh proportional transfers on each call; the edge handoff passes 0 for both.
     */
    private void setTransferK(float damk, float stik) {
        if (mPcSpringChain == null) {
            return;
        }
        ProportionalTransferImpl damping = new ProportionalTransferImpl();
        ProportionalTransferImpl stiffness = new ProportionalTransferImpl();
        damping.setK(damk);
        stiffness.setK(stik);
        mPcSpringChain.setDampingTransfer(damping);
        mPcSpringChain.setStiffnessTransfer(stiffness);
    }

    /**
     * Maps a child index to its item index in the paired layout, matching initItemAndUpdate's
     * grouping: with 5 children child 3 is in item 3/2 + 1 = 2; with 4 children, item 1.
     */
    private int getNewNextPage(int nextPage) {
        if (!PcRecentsLayoutManager.isSceneSupportDouble()) {
            return nextPage;
        }
        int page = nextPage / 2;
        if (mTargetView.getChildCount() % 2 != 0 && nextPage % 2 != 0) {
            page = nextPage / 2 + 1;
        }
        return page;
    }

    private void initItemAndUpdate() {
        mItems.clear();
        // Pairs form from the last child backwards, so with an odd count child 0 stands alone: 5
        // children give [[0], [2, 1], [4, 3]].
        int index = mTargetView.getChildCount() - 1;
        while (index >= 0) {
            List<View> viewList = new ArrayList<>(8);
            viewList.add(mTargetView.getChildAt(index));
            index--;
            if (index >= 0) {
                viewList.add(mTargetView.getChildAt(index));
            }
            index--;
            mItems.add(0, viewList);
        }
        for (final List viewList : mItems) {
            // indexOf finds each list by element equality, which is unique because each child view
            // appears in one list only.
            final int itemIndex = mItems.indexOf(viewList);
            mPcSpringChain.addObject(new ChainListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    if (IS_DEBUG && animation instanceof HWSpringAnimation) {
                        Logger.info(TAG, " onAnimationUpdate " + itemIndex + animation + "-> "
                                + value + ",end=" + ((HWSpringAnimation) animation).getEndValue());
                    }
                    if (viewList != null) {
                        for (Object object : viewList) {
                            if (IS_DEBUG) {
                                Logger.info(TAG, " updateSpringAnimation " + itemIndex + ":" + object);
                            }
                            // Both views of a pair receive the same offset.
                            mTransMap.put((View) object, value);
                        }
                    }
                    mTargetView.invalidate();
                }
            });
        }
    }

    /**
     * Returns the item holding the given child; a child in no item, including an out-of-range
     * index, maps to item 0.
     */
    private int changeTargetToItem(int target) {
        if (!PcRecentsLayoutManager.isSceneSupportDouble()) {
            return target;
        }
        View targetView = mTargetView.getChildAt(target);
        for (List viewList : mItems) {
            if (viewList == null) {
                continue;
            }
            for (Object object : viewList) {
                if (object != null && object.equals(targetView)) {
                    return mItems.indexOf(viewList);
                }
            }
        }
        return 0;
    }

    /**
     * In the paired layout the index is an item index and the first stored view's offset stands
     * for the pair, with out-of-range items reading 0; otherwise it is a child index.
     */
    private float getTrans(int target) {
        if (PcRecentsLayoutManager.isSceneSupportDouble()) {
            List viewList = null;
            if (target >= 0 && target < mItems.size()) {
                viewList = mItems.get(target);
            }
            return viewList != null ? getTrans((View) viewList.get(0)) : 0.0f;
        }
        return getTrans(mTargetView.getChildAt(target));
    }

    /**
     * clearItems方法
     */
    public void clearItems() {
        // The chain and mTransMap are untouched, so index mapping falls back to item 0 until
        // initItemAndUpdate runs again.
        mItems.clear();
    }
}
