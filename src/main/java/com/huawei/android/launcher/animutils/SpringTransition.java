/*
 * Moves the task views of a recents list with a chain of physics springs while the user drags and
 * flings it. Each child view, or each pair of children in the two-row layout, gets one spring, and
 * each spring update writes its value into mTransMap, which getTrans reads, then invalidates the
 * list. A touch runs abort(1) and startSpringTransition to pick the control spring under the
 * finger, updateValue to move it during the drag, and endToPosition to send it to the settle
 * position with velocity. initSpringAnimation must run first, because the public entry points
 * return early while mSpringChain is null.
 */
package com.huawei.android.launcher.animutils;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PagedViewTouchTracker;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.quickstep.doublerecentsview.RecentsLayoutManager;
import com.huawei.android.launcher.quickstep.doublerecentsview.RemoteSingleRowCal;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;
import com.huawei.animation.physical.AbstractChainAdapter;
import com.huawei.animation.physical.ChainListener;
import com.huawei.animation.physical.DynamicAnimation;
import com.huawei.animation.physical.HWSpringAnimation;
import com.huawei.animation.physical.ProportionalTransferImpl;
import com.huawei.animation.physical.SpringChain;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * use for HwSpringAnimation in recentsview
 */
public class SpringTransition {
    /**
     * Turns on the per-frame logging in the update callbacks and drag handling.
     */
    public static final boolean IS_DEBUG = PagedViewTouchTracker.IS_TOUCH_DEBUG_ENABLED;

    private final RecentsView mTargetView;

    private final SpringSettings mConfig;

    /**
     * Used only in the two-row layout: groups of up to two children that share one spring, where
     * the list index equals the spring index. For 5 children the list is [[0],[2,1],[4,3]].
     */
    private final List<List<View>> mItems = new CopyOnWriteArrayList<>();

    /**
     * Latest offset of each child view, written by the spring callbacks and by resetTrans; a view
     * with no entry reads as 0.
     */
    private Map<View, Float> mTransMap = new ConcurrentHashMap<View, Float>(40);

    private SpringChain mSpringChain;

    /**
     * Velocity from the last single-row spring update; the two-row listeners never set it.
     */
    private float mCurrentVelocity;

    /**
     * Platform touch slop minus the Settings offset. It stays 0 when the view is null.
     */
    private float mTouchSlop;

    /**
     * Unshifted offset from the previous updateValue call, used to spot drag events that did not
     * move.
     */
    private float mLastOffset;

    /**
     * Set on the first non-zero drag delta after an abort, so mStartDelta is chosen once per
     * gesture.
     */
    private boolean mIsFirstMove;

    /**
     * Added to every drag offset. It is +mTouchSlop when the first delta is negative and
     * -mTouchSlop otherwise; with slop 8 and a first delta of -12, the control gets down + (-12) +
     * 8.
     */
    private float mStartDelta;

    /**
     * Offset of the touched view at touch down; drag deltas are added to it.
     */
    private float mLastDownXlat;

    /**
     * Set by abort(1) in overview state and cleared by any other abort, or by isRunning when the
     * productivity dock is on. updateValue and endToPosition do nothing while it is false.
     */
    private boolean mIsStarted;

    /**
     * The spring watched by mEndTargetListener, kept so the listener can be detached before a new
     * one is attached or on abort.
     */
    private HWSpringAnimation mEndTargetAnimation;

    private DynamicAnimation.OnAnimationUpdateListener mEndTargetListener;

    public SpringTransition(RecentsView recentsView) {
        mTargetView = recentsView;
        mConfig = DynamicAnimationHelper.createConfig();
        if (mTargetView != null) {
            float baseTouchSlop = ViewConfiguration.get(mTargetView.getContext()).getScaledTouchSlop();
            // Only set when there is a view; abort and the other methods dereference mTargetView
            // without a check.
            mTouchSlop = baseTouchSlop - Settings.getTouchSlop();
        }
    }

    /**
     * init SpringAnimation in Recentsview
     */
    public void initSpringAnimation() {
        if (mTargetView == null) {
            return;
        }
        // Any type other than 1 cancels the springs, resets every offset and clears the started
        // flag before the chain is rebuilt.
        abort(4);
        int size = mTargetView.getChildCount();
        if (size <= 0) {
            return;
        }
        // One spring per pair of children: 5 children round 2.5 up to 3 springs, and 4 children
        // give 2.
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            size = Math.round(size / 2f);
        }
        // Replaces any earlier chain. When creation fails, mSpringChain stays null and later calls
        // do nothing.
        mSpringChain = DynamicAnimationHelper.getInstance().createSpringChain(size);
        if (mSpringChain == null) {
            return;
        }
        mSpringChain.setUsePixelFix(true);
        mSpringChain.setValueThresHold(mConfig.getValueThresHold());
        // Uses the normal, non-overscroll damping and stiffness. In the two-row layout,
        // initItemAndUpdate then replaces the transfers with identity ones.
        setConfig(false);
        mSpringChain.setChainSize(size);
        // Limits the visible spring count to the layout's max count, or 0 when there is no layout
        // calculator.
        mSpringChain.setChainAdapter(new AbstractChainAdapter(size, mSpringChain) {
            @Override
            protected int getMaxVisibleCount() {
                if (mTargetView.getRecentsViewCalInterface() == null) {
                    return 0;
                }
                return mTargetView.getRecentsViewCalInterface().getMaxCount();
            }
        });
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            initItemAndUpdate();
        } else {
            initSingleRowItem(size);
        }
    }

    /**
     * init single row item need animation
     */
    private void initSingleRowItem(int size) {
        if (mSpringChain == null) {
            return;
        }
        // Listeners are added in child order, and each captures its own child and index, so spring
        // i drives child i.
        for (int i = 0; i < size; i++) {
            final View view = mTargetView.getChildAt(i);
            if (IS_DEBUG) {
                Logger.info("SpringTransition",
                        String.format(Locale.ENGLISH, " updateSpringAnimation %d:%s", i, view));
            }
            final int curIndex = i;
            mSpringChain.addObject(new ChainListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    if (IS_DEBUG && animation instanceof HWSpringAnimation) {
                        Logger.info("SpringTransition",
                                String.format(Locale.ENGLISH, " onAnimationUpdate %s %s-> %f,end=%f", view, animation,
                                        value, ((HWSpringAnimation) animation).getEndValue()));
                    }
                    // After recents finishes, the offsets are pinned relative to the control
                    // spring instead of following each spring.
                    if (HwSpringAnimationManager.getInstance().isRecentFinish()) {
                        setRecentsFinishTransValues(size, curIndex, view, value);
                    } else {
                        mTransMap.put(view, value);
                    }
                    mCurrentVelocity = velocity;
                    mTargetView.invalidate();
                }
            });
        }
    }

    /**
     * the final Values need to set trans
     */
    private void setRecentsFinishTransValues(int size, int curIndex, View view, float value) {
        // Later children copy the value stored by the control spring. The control spring stores
        // its own value and writes it to itself and every later child, while earlier children keep
        // their own value. For example, with control 2 and size 5, a value of -300 moves children
        // 2, 3 and 4 to -300.
        if (curIndex > mSpringChain.getControlModelIndex()) {
            mTransMap.put(view, HwSpringAnimationManager.getInstance().getCurrentViewTrans());
        } else if (curIndex == mSpringChain.getControlModelIndex()) {
            HwSpringAnimationManager.getInstance().setCurrentViewTrans(value);
            for (int index = curIndex; index < size; index++) {
                View tempView = mTargetView.getChildAt(index);
                mTransMap.put(tempView, value);
            }
        } else {
            mTransMap.put(view, value);
        }
    }

    /**
     * start spring transition
     *
     * @param event motion event
     */
    public void startSpringTransition(MotionEvent event) {
        // Type 1 keeps the offsets of a transition that is already started, so a touch during a
        // fling continues from the current positions.
        abort(1);
        if (mSpringChain == null) {
            return;
        }

        int size = mTargetView.getChildCount();
        if (size == 0) {
            return;
        }
        // After abort(1), the started flag is true exactly when the state was overview, so this
        // rejects touches outside overview.
        if (!RecentsAnimUtils.isOverviewState() || !isHaveStarted()) {
            Logger.dbg("SpringTransition", " startFromPage not overview state or is not running ignore");
            return;
        }
        int page = getPageWhenDown(event);
        // fall back to the first item when the page is out of range
        int pageIndex = changeTargetToItem(page >= size || page < 0 ? 0 : page);
        mSpringChain.setControlSpringIndex(pageIndex);
        // Uses the raw page: for an index out of range, getChildAt returns null and getTrans gives
        // 0.
        mLastDownXlat = getTrans(mTargetView.getChildAt(page));
        mLastOffset = mLastDownXlat;
        // While the finger is down, only the control spring is in the visible range.
        mSpringChain.getChainAdapter().setVisibleRange(pageIndex, pageIndex).setTouchDown(true);
        Logger.info("SpringTransition",
                String.format(Locale.ENGLISH, " startFromPage %d,currentPage =%d,currentScrollPage=%d, mLastDownXlat=%f",
                        page, getCurrentPage(), getCurrentScrollPage(), mLastDownXlat));
    }

    /**
     * Drops the cached offset of a removed view, matching the key by identity after an
     * equals-based containsKey check.
     */
    public void removeMapView(View view) {
        if (view == null) {
            return;
        }
        if (!mTransMap.containsKey(view)) {
            return;
        }
        Set<Map.Entry<View, Float>> mEntrySet = mTransMap.entrySet();
        Iterator<Map.Entry<View, Float>> iter = mEntrySet.iterator();
        while (iter.hasNext()) {
            Map.Entry<View, Float> entry = iter.next();
            if (entry.getKey() == view) {
                iter.remove();
            }
        }
    }

    /**
     * Gathers the chain at the finger: it cancels all springs, seeds each spring with its view's
     * current offset, and sends every other spring that is not already there toward the control's
     * offset with zero velocity.
     */
    private void refreshTransToControl() {
        if (mSpringChain == null) {
            return;
        }
        final int control = mSpringChain.getControlModelIndex();
        final int size = mSpringChain.getModelList().size();
        // Leaves the springs untouched when the control index has no spring.
        if (control >= size || control < 0) {
            return;
        }
        float endTrans = getTrans(control);
        Logger.info("SpringTransition",
                String.format(Locale.ENGLISH, " refreshTransToControl index %d,trans = %f", control, endTrans));
        mSpringChain.cancelAll();
        for (int i = 0; i < size; i++) {
            HWSpringAnimation animation = (HWSpringAnimation) mSpringChain.getModelList().get(i);
            float srsTrans = getTrans(i);
            if (IS_DEBUG) {
                Logger.info("SpringTransition", String.format(Locale.ENGLISH,
                        " refreshTransToControl index %d from %f to %f", i, srsTrans, endTrans));
            }
            animation.setAnimateValue(srsTrans);
            if (i == control || Float.compare(srsTrans, endTrans) == 0) {
                continue;
            }
            animation.endToPosition(endTrans, 0.0f);
        }
    }

    /**
     * get the page under the touch down event
     */
    private int getPageWhenDown(MotionEvent event) {
        // Starts from the scroll page and takes the lowest-index child under the event. Without a
        // Launcher, the scroll page is returned.
        int page = getCurrentScrollPage();
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return page;
        }
        for (int i = 0; i < mTargetView.getChildCount(); i++) {
            final View view = mTargetView.getChildAt(i);
            boolean isOverView = launcher.getDragLayer().isEventOverView(view, event);
            if (isOverView) {
                page = i;
                if (IS_DEBUG) {
                    Logger.info("SpringTransition",
                            String.format(Locale.ENGLISH, " getPageWhenDown %d", page));
                }
                break;
            }
        }
        return page;
    }

    private int getCurrentScrollPage() {
        // Integer division floors to a whole page, so a scroll of 2400 with width 800 gives page
        // 3. It needs a non-zero page width.
        return mTargetView.getOrientationHandler().getPrimaryScroll(mTargetView) / getPageWidth();
    }

    private int getCurrentPage() {
        return mTargetView.getCurrentPage();
    }

    /**
     * update value
     * @param rotationXDelta delta x
     * @param mLastMotionX   last motion x move
     */
    public void updateValue(float rotationXDelta, float mLastMotionX) {
        if (mSpringChain == null || !isHaveStarted()) {
            return;
        }
        DynamicAnimation controlSpring = mSpringChain.getControlSpring();
        if (controlSpring == null) {
            return;
        }
        // The target is the touch-down offset plus the total drag delta, not an increment from the
        // last event.
        float offset = rotationXDelta + mLastDownXlat;
        // Only a changed offset moves the control spring; a repeated event may instead gather the
        // chain.
        if (Float.compare(mLastOffset, offset) != 0) {
            if (!mIsFirstMove && Math.abs(rotationXDelta) > 0) {
                mIsFirstMove = true;
                mStartDelta = rotationXDelta < 0 ? mTouchSlop : -mTouchSlop;
            }
            float finalOffset = offset + mStartDelta;
            if (IS_DEBUG) {
                Logger.info("SpringTransition", String.format(Locale.ENGLISH,
                        " updateValue %s %f, last = %f,mLastDownXlat=%f %d, final =%f %b %f,mStartDelta=%f",
                        controlSpring, rotationXDelta, mLastOffset, mLastDownXlat,
                        Float.compare(mLastOffset, rotationXDelta), finalOffset, mTargetView.isScrolling(),
                        mTouchSlop, mStartDelta));
            }
            // The chain's delayed flag, set after each fling by endToPosition, is cleared while
            // dragging.
            if (RecentsLayoutManager.isSceneSupportDouble()) {
                setIsDelay(false);
            }
            controlSpring.setPropertyValue(finalOffset);
        } else {
            if (IS_DEBUG) {
                Logger.info("SpringTransition",
                        String.format(Locale.ENGLISH, " updateValue no move delta %s %f, last = %f"
                                + ",mLastDownXlat=%f %d, final =%f %b",
                                controlSpring, rotationXDelta, mLastOffset,
                                mLastDownXlat, Float.compare(mLastOffset, rotationXDelta), offset,
                                mTargetView.isScrolling()));
            }
            // When a drag event has no movement and the list is not scrolling, all springs are
            // pulled to the control's offset.
            if (!mTargetView.isScrolling()) {
                refreshTransToControl();
            }
        }
        // Stores the offset without mStartDelta so the next comparison uses the same base.
        mLastOffset = offset;
    }

    /**
     * end use adapter velocity
     * @param adapterVelocityX adapted velocity
     * @param startPage    start page index
     * @param page    end page index
     * @param velocityX10        velocity used for the page threshold check
     */
    public void endToPosition(float adapterVelocityX, int startPage, int page, float velocityX10) {
        if (mSpringChain == null || !isHaveStarted()) {
            return;
        }
        int endPage =  page;
        // An end page at or below the minimum scroll page, and within [0, childCount], is raised
        // to that page. With a minimum of 2, page 1 becomes 2.
        if (endPage <= mTargetView.getMinScrollPage() && endPage >= 0 && endPage <= mTargetView.getChildCount()) {
            endPage = mTargetView.getMinScrollPage();
        }
        int startWithoutMinPage = startPage;
        if (startPage <= mTargetView.getMinScrollPage() && startPage >= 0) {
            startWithoutMinPage = mTargetView.getMinScrollPage();
        } else {
            startWithoutMinPage = startPage;
        }
        mSpringChain.cancelAll();

        // An end page outside the children falls back to the start page.
        endPage = endPage < 0 || endPage >= mTargetView.getChildCount() ? startWithoutMinPage : endPage;
        // Target position of the spring for the end page. In one row, page 3 with width 800 gives
        // -2400; with 5 children in two rows, page 3 maps to spring 2 and gives -1600.
        int endValue = -getNewNextPage(endPage) * getPageWidth();
        // The start page shifted by however many pages the fling velocity covers, possibly past
        // either edge.
        int overSize = getOverPage(startWithoutMinPage, (int) adapterVelocityX, (int) velocityX10);
        float maybeEndValue = getTrans(mTargetView.getChildAt(endPage));
        float finalTrans = endValue;
        boolean isOver = isOver(startWithoutMinPage, endPage, finalTrans, overSize, maybeEndValue);
        // The end target can only switch when the gesture changes page and runs past the first or
        // last page.
        boolean changeAble = !(endPage == startWithoutMinPage || !isOver);
        int visibleRight = endPage;
        if (changeAble) {
            setConfig(false);
            // get next animation anim to control end
            boolean isNextAnim = isChangeEndTarget(endPage, finalTrans);
            // move the end target to the over page
            if (isNextAnim) {
                finalTrans = -getNewNextPage(overSize) * getPageWidth();
            }
            visibleRight = isNextAnim ? overSize : endPage;
        } else {
            // On the same page, the overscroll damping and stiffness are used only when the list
            // is pulled past an edge.
            setConfig(isOver);
        }
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            // In the two-row layout, only the sign of the computed target is kept; the magnitude
            // comes from getFinalTransForDouble.
            finalTrans = getFinalTransForDouble(finalTrans, endPage);
            setIsDelay(false);
        }
        int[] visible = getVisibleRange(startWithoutMinPage, visibleRight);
        // Widens the visible range from the start spring to the target spring and releases the
        // touch-down state before the fling.
        mSpringChain.getChainAdapter().setVisibleRange(visible[0], visible[1]).setTouchDown(false).recover();
        Logger.info("SpringTransition",
                String.format(Locale.ENGLISH, "endPosition %d->%d,isOver=%b,overSize=%d," +
                                "targetTrans=%f,endValue=%d,finalTrans=%f,visibleRight=%d",
                        startWithoutMinPage, endPage, isOver, overSize, maybeEndValue, endValue, finalTrans,
                        visibleRight));
        HWSpringAnimation controlSpring = mSpringChain.getControlSpring();
        if (controlSpring != null) {
            // The fling starts from the adapted velocity, and the chain is then marked as delayed.
            controlSpring.endToPosition(finalTrans, adapterVelocityX);
            setIsDelay(true);
        }
    }

    private boolean isOver(int startPage, int endpage, float endValue, int overSize, float maybeEndValue) {
        if (endpage == startPage) {
            // Same page: the first page is over its edge when its offset is above the target, and
            // the last page when its offset is below it.
            return (endpage == 0 && maybeEndValue > endValue) || (endpage == mTargetView.getChildCount() - 1 && maybeEndValue < endValue);
        } else {
            // Page change: the edge is passed when the fling page falls below 0 from the first
            // page or beyond the last page from the last page.
            return (endpage == 0 && overSize < endpage) || (endpage == mTargetView.getChildCount() - 1 && overSize > endpage);
        }
    }

    private int[] getVisibleRange(int startWithoutMinPage, int page) {
        // request a range big for control animation
        int startVisible = changeTargetToItem(startWithoutMinPage);
        int endVisible = changeTargetToItem(page);
        if (mTargetView != null && mTargetView.getRecentsViewCalInterface() instanceof RemoteSingleRowCal) {
            // For the remote single-row layout, the lower end of the range is pushed one spring
            // lower unless it is already 0. Start 3 and end 1 give [3, 0].
            if (endVisible < startVisible && endVisible > 0) {
                endVisible = endVisible - 1;
            }
            if (startVisible < endVisible && startVisible > 0) {
                startVisible = startVisible - 1;
            }
        }
        return new int[]{startVisible, endVisible};
    }

    private float getFinalTransForDouble(float value, int page) {
        // reset return flag
        if (page > mTargetView.getMinScrollPage()) {
            mTargetView.setIsNeedReturn(false);
        }
        float limitTrans = 0;
        // With the return flag set and a minimum scroll page of at least 4, the target is the
        // return offset, signed like the input value.
        if (mTargetView.getIsNeedReturn() && mTargetView.getMinScrollPage() >= 4) {
            float returnX = mTargetView.getReturnX();
            if (value < 0) {
                returnX = -returnX;
            }
            limitTrans = returnX;
        } else {
            // overtrans the item view position in scroll view
            if (value < 0) {
                limitTrans = -mTargetView.getScrollForPage(page);
            } else {
                limitTrans = mTargetView.getScrollForPage(page);
            }
        }
        return limitTrans;
    }

    private boolean isChangeEndTarget(int endPage, float endValue) {
        if (endPage < 0 || endPage >= mTargetView.getChildCount()) {
            Logger.info("SpringTransition", " changeEndTarget Spring target index is error");
            return false;
        }
        if (mSpringChain == null) {
            return false;
        }
        // Looks up the spring for the end page; the page is checked to be a valid child index
        // first.
        final int itemIndex = changeTargetToItem(endPage);
        final HWSpringAnimation targetAnimation =
                (HWSpringAnimation) mSpringChain.getModelList().valueAt(itemIndex);
        // A missing or already moving spring cannot become the new end target.
        if (targetAnimation == null || targetAnimation.isRunning()) {
            Logger.info("SpringTransition",
                    String.format(Locale.ENGLISH, " changeEndTarget Spring target is null or is running %s",
                            targetAnimation));
            return false;
        }
        // Only one end-target listener exists at a time; the previous one is detached first.
        removeEndTargetListener();
        mEndTargetAnimation = targetAnimation;
        mEndTargetListener = new DynamicAnimation.OnAnimationUpdateListener() {
            @Override
            public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                if (mSpringChain == null) {
                    return;
                }
                boolean isLeftBound = itemIndex == 0;
                if (IS_DEBUG) {
                    Logger.info("SpringTransition",
                            String.format(Locale.ENGLISH, " endToPosition onAnimationUpdate %s %b,value=%f,endValue=%f",
                                    targetAnimation, isLeftBound, value, endValue));
                }
                // Fires once the spring reaches endValue from the side set by the bound: the first
                // spring must rise to it and any other must fall to it.
                if ((isLeftBound && Float.compare(value, endValue) >= 0) || (!isLeftBound
                        && Float.compare(value, endValue) <= 0)) {
                    // The listener removes itself, then makes this spring the control with
                    // overscroll settings and zero transfer coefficients, and sends it to endValue
                    // with its current velocity.
                    targetAnimation.removeUpdateListener(this);
                    mSpringChain.cancelAll();
                    setConfig(true);
                    mSpringChain.setControlSpringIndex(itemIndex);
                    setTransferK(0f, 0f);
                    HWSpringAnimation controlSpring = mSpringChain.getControlSpring();
                    if (controlSpring != null) {
                        controlSpring.endToPosition(endValue, velocity);
                    }
                }
            }
        };
        targetAnimation.addUpdateListener(mEndTargetListener);
        return true;
    }

    /**
     * Detaches the pending end-target listener, if any, and forgets both references.
     */
    private void removeEndTargetListener() {
        if (mEndTargetAnimation != null && mEndTargetListener != null) {
            mEndTargetAnimation.removeUpdateListener(mEndTargetListener);
        }
        mEndTargetAnimation = null;
        mEndTargetListener = null;
    }

    private int getOverPage(int endPage, int finalVelocity, int velocityX) {
        int pageWidth = getPageWidth();
        // A non-positive width leaves the page unchanged.
        if (pageWidth <= 0) {
            return endPage;
        }
        // 条件不符，不修正；符合，则修正页位移
        int page = 0;
        // A fast fling moves by getPageOffset pages, and the sign is reversed: a positive velocity
        // lowers the page.
        if (Math.abs(finalVelocity) > mConfig.getSkbPageVelocity()) {
            page = getPageOffset(finalVelocity);
            if (finalVelocity > 0) {
                endPage -= page;
            } else {
                endPage += page;
            }
        } else if (Math.abs(velocityX) / Double.valueOf(pageWidth) >= mConfig.getSkbPageThreshold()) {
            page = (int) Math.signum(velocityX);
            endPage -= page;
        }
        return endPage;
    }

    private int getPageWidth() {
        int pageWidth = mTargetView.getScrollForOnePage();
        return pageWidth;
    }

    /**
     * get the next page offset
     * @return offset page
     */
    private int getPageOffset(int initVelocityX) {
        // Velocity is scaled down by 1000 before the quadratic gives a distance, so 5000 gives
        // 0.33*5 + 0.01*25 = 1.9. The result is rounded after scaling by getK and capped at skbVpc
        // pages.
        float v1 = Math.abs(initVelocityX) / 1000f;
        // distance for the velocity
        float lv0 = 0.33f * v1 + 0.01f * v1 * v1;
        return (int) Math.min(Math.round(getK() * lv0), mConfig.getSkbVpc());
    }

    private float getK() {
        // Scales the page count so that a fling at the configured max velocity maps to skbVpc
        // pages.
        float v1 = mConfig.getSkbMaxVelocity() / 1000f;
        float max = 0.33f * v1 + 0.01f * v1 * v1;
        return mConfig.getSkbVpc() / Math.round(max);
    }

    /**
     * get view current trans
     */
    public float getTrans(View view) {
        if (view == null) {
            return 0;
        }
        // Missing views read as 0.
        Float value = mTransMap.getOrDefault(view, 0.0f);
        if (value != null) {
            return value;
        }
        return 0;
    }

    private float getTrans(int index) {
        if (RecentsLayoutManager.isSceneSupportDouble()) {
            // The index is a spring index; in two rows, the first view of the group stands for the
            // group, and any index out of range gives 0.
            List<View> item = (index >= 0 && index < mItems.size()) ? mItems.get(index) : null;
            return item != null ? getTrans(item.get(0)) : 0;
        } else {
            return getTrans(mTargetView.getChildAt(index));
        }
    }

    /**
     * cancel Animation
     */
    public void abort(int type) {
        // Types 1 and 4 are used here; only type 1 in overview state can keep the started state.
        Logger.dbg("SpringTransition", String.format(Locale.ENGLISH,
                " abort %d, curpage=%d,nextpage=%d,isOverviewState %b,lastStart=%b", type,
                getCurrentPage(), mTargetView.getNextPage(), RecentsAnimUtils.isOverviewState(), mIsStarted));
        if (mSpringChain != null) {
            mSpringChain.cancelAll();
            setConfig(false);
        }
        removeEndTargetListener();
        mIsFirstMove = false;
        mStartDelta = 0;
        // type 1 is the abort issued when a touch starts from a page
        boolean isStartFromPageIndex = type == 1;
        boolean overviewState = RecentsAnimUtils.isOverviewState();
        // In overview state, a touch start resets offsets only if no transition is already
        // started.
        if (isStartFromPageIndex && overviewState) {
            if (!mIsStarted) {
                resetTrans(type);
            }
            mIsStarted = true;
        } else {
            // Any other abort resets offsets to the next page and ends the transition.
            resetTrans(type);
            mIsStarted = false;
        }
    }

    /**
     * reset all trans to curpage
     */
    private void resetTrans(int type) {
        // Without a chain or children, the cached offsets are just dropped.
        if (mSpringChain == null) {
            mTransMap.clear();
            return;
        }
        final int size = mTargetView.getChildCount();
        if (size <= 0) {
            mTransMap.clear();
            return;
        }
        float finalTrans = 0f;
        // Type 1 snaps to the live scroll position; other types snap to the spring position of the
        // next page.
        if (type == 1) {
            finalTrans = -mTargetView.getOrientationHandler().getPrimaryScroll(mTargetView);
        } else {
            finalTrans = -getNewNextPage(mTargetView.getNextPage()) * getPageWidth();
        }
        Logger.dbg("SpringTransition", String.format(Locale.ENGLISH,
                " resetTrans for %d curPage=%d, scrollPage=%d,scrollX=%d, getPageWidth =%d,finalTrans=%f", type,
                getCurrentPage(), getCurrentScrollPage(), mTargetView.getScrollX(), getPageWidth(), finalTrans));
        mTransMap.clear();
        float trans = finalTrans;
        int animSize = mSpringChain.getModelList().size();
        // Every child gets the same offset, and springs are seeded only for indices that have one,
        // since two rows have fewer springs than children.
        for (int i = 0; i < size; i++) {
            final View view = mTargetView.getChildAt(i);
            mTransMap.put(view, trans);
            if (i < animSize) {
                HWSpringAnimation anim = (HWSpringAnimation) mSpringChain.getModelList().get(i);
                if (anim != null) {
                    anim.setAnimateValue(trans);
                }
            }
        }
    }

    public boolean isRunning() {
        if (mSpringChain == null) {
            return false;
        }
        // True when any spring in the chain is still moving.
        SparseArray<HWSpringAnimation> modelList = mSpringChain.getAllSpringAnimation();
        if (modelList == null || modelList.size() <= 0) {
            return false;
        }
        boolean isRunning = false;
        final int size = modelList.size();
        for (int i = 0; i < size; i++) {
            if (modelList.valueAt(i) != null && modelList.valueAt(i).isRunning()) {
                isRunning = true;
                break;
            }
        }
        // With the productivity dock on, an idle chain also ends the started state.
        if (Settings.isProductivityDockEnable()) {
            if (!isRunning) {
                // no spring is running any more, so the transition is no longer started
                mIsStarted = false;
            }
        }
        return isRunning;
    }

    /**
     * set a config to animation
     *
     * @param isOverScroll in over scroll or not
     */
    private void setConfig(boolean isOverScroll) {
        if (mSpringChain == null) {
            return;
        }
        // Overscroll uses its own damping and stiffness for the control spring.
        mSpringChain.setControlDamping(
                isOverScroll ? mConfig.getSkbOverDamping()
                        : mConfig.getSkbDampRatio());
        mSpringChain.setControlStiffness(
                isOverScroll ? mConfig.getSkbOverStiffness()
                        : mConfig.getSkbStiffness());
        // Transfer coefficients are 0.18 times the configured values. Each call replaces the
        // chain's transfers, including the identity ones set by initItemAndUpdate.
        setTransferK(mConfig.getSkbTransferDampingK() * 0.18f,
                mConfig.getSkbTransferStiffnessK() * 0.18f);
    }

    private void setTransferK(float transferDampingK, float transferStiffnessK) {
        if (mSpringChain == null) {
            return;
        }
        // New transfer objects are built on every call rather than updated in place.
        ProportionalTransferImpl dampingTransfer = new ProportionalTransferImpl();
        ProportionalTransferImpl stiffnessTransfer = new ProportionalTransferImpl();
        dampingTransfer.setK(transferDampingK);
        stiffnessTransfer.setK(transferStiffnessK);
        mSpringChain.setDampingTransfer(dampingTransfer);
        mSpringChain.setStiffnessTransfer(stiffnessTransfer);
    }

    /**
     * dump something
     *
     * @param prefix inner
     * @param writer print writer
     */
    public void dump(String prefix, PrintWriter writer) {
        if (prefix == null || writer == null) {
            Logger.warn("SpringTransition", "dump prefix or writer is null");
            return;
        }
        // Prints the cached offsets, then the start and end value of each spring, then the config
        // fields through reflection.
        writer.println("SpringAnimation: ");
        for (Map.Entry<View, Float> entry : mTransMap.entrySet()) {
            writer.println("animation: " + entry.getKey() + "->" + entry.getValue());
        }
        if (mSpringChain != null) {
            SparseArray<?> list = mSpringChain.getModelList();
            for (int i = 0; i < list.size(); i++) {
                writer.println("HWSpringAnimation: " + list.valueAt(i)
                        + ", startValue=" + ((HWSpringAnimation) list.valueAt(i)).getStartValue()
                        + ", endValue=" + ((HWSpringAnimation) list.valueAt(i)).getEndValue());
            }
        }
        ReflectUtils.dump(mConfig, writer);
    }

    /**
     * Maps a child page to its spring index in the two-row layout. With 5 children grouped
     * [0],[1,2],[3,4], page 1 becomes 0+1=1 and page 3 becomes 1+1=2; with 4 children, page 3
     * becomes 1.
     */
    private int getNewNextPage(int nextPage) {
        if (!RecentsLayoutManager.isSceneSupportDouble()) {
            return nextPage;
        }
        int newPage = nextPage / 2;
        newPage = (mTargetView.getChildCount() % 2 != 0 && nextPage % 2 != 0) ? newPage + 1 : newPage;
        return newPage;
    }

    private void initItemAndUpdate() {
        if (mSpringChain == null) {
            return;
        }
        mItems.clear();
        // Pairs children from the last index backward, so only the first group can hold a single
        // view when the count is odd.
        int i = mTargetView.getChildCount() - 1;
        while (i >= 0) {
            List<View> views = new ArrayList<View>(8);
            views.add(mTargetView.getChildAt(i));
            if (i - 1 >= 0) {
                final int index = i - 1;
                views.add(mTargetView.getChildAt(index));
            }
            i -= 2;
            mItems.add(0, views);
        }
        for (final List<View> views : mItems) {
            // The group's list index becomes its spring index, matching the order the listeners
            // are added.
            final int index = mItems.indexOf(views);
            mSpringChain.addObject(new ChainListener() {
                @Override
                public void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
                    if (IS_DEBUG && animation instanceof HWSpringAnimation) {
                        Logger.info("SpringTransition",
                                String.format(Locale.ENGLISH, "onAnimationUpdate %d %s-> %f,end=%f", index, animation,
                                        value, ((HWSpringAnimation) animation).getEndValue()));
                    }
                    if (views != null) {
                        for (final View view : views) {
                            if (IS_DEBUG) {
                                Logger.info("SpringTransition",
                                        String.format(Locale.ENGLISH, "updateSpringAnimation %d" + ":%s", index, view));
                            }
                            // Both views of a group always receive the same offset.
                            mTransMap.put(view, value);
                        }
                    }
                    mTargetView.invalidate();
                }
            });
        }
        // pass stiffness and damping unchanged along the chain
        mSpringChain.setStiffnessTransfer((value, position) -> value);
        mSpringChain.setDampingTransfer((value, position) -> value);
    }

    private int changeTargetToItem(int endPage) {
        if (!RecentsLayoutManager.isSceneSupportDouble()) {
            return endPage;
        }
        // A linear search for the group that holds the child. A page with no matching group,
        // including a null child, maps to spring 0.
        View targetView = mTargetView.getChildAt(endPage);
        for (List<View> item : mItems) {
            if (item == null) {
                continue;
            }
            for (View view : item) {
                if (view != null && view.equals(targetView)) {
                    return mItems.indexOf(item);
                }
            }
        }
        return 0;
    }

    /**
     * After this, mSpringChain is null and most entry points return early until
     * initSpringAnimation runs again.
     */
    public void clear() {
        mItems.clear();
        mTransMap.clear();
        clearSpringChain();
    }

    private void clearSpringChain() {
        if (mSpringChain == null) {
            return;
        }
        int count = mSpringChain.getModelList().size();
        // A chain with no models is kept rather than dropped.
        if (count <= 0) {
            return;
        }
        // Springs are removed from the highest index down, then the chain is released.
        for (int i = count - 1; i >= 0; i--) {
            mSpringChain.removeObject(i);
        }
        mSpringChain = null;
    }

    /**
     * set is delay to next group
     *
     * @param delay is delay
     */
    public void setIsDelay(boolean delay) {
        // Set true after each fling in endToPosition and cleared during two-row drags.
        if (mSpringChain != null) {
            mSpringChain.setDelayed(delay);
        }
    }

    /**
     * Stays at its last value after the springs stop, and is never updated in the two-row layout.
     */
    public float getCurrentVelocity() {
        return mCurrentVelocity;
    }

    public boolean isHaveStarted() {
        return mIsStarted;
    }
}
