/*
 * Drives the drag-a-task-to-a-device gesture in recents. A task thumbnail (the actor) is dragged
 * over a horizontal device list: in one direction it shrinks and travels toward the list, while
 * the nearest device item (the attract view) and its two neighbours lift, lean and grow. In the
 * other direction it only moves with damping. ready() records the start state, applyStatus() runs
 * on each move, and restore() on release springs the card back or flies it into the chosen device
 * and starts a window move. Per-view animation state lives in View tags so animators and later
 * callbacks can find it. Move-session state changes arrive through onStateChanged and drive the
 * success, failure and cancel animations.
 */
package com.huawei.android.launcher.quickstep.util.uioverrides;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.ArraySet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.devices.DeviceRecycleView;
import com.huawei.android.launcher.devices.DeviceRecycleViewAdapter;
import com.huawei.android.launcher.devices.DeviceViewHolder;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;
import com.huawei.android.launcher.quickstep.util.uioverrides.LottieResource.LottieStatus;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskThumbnailView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.superrecents.move.MoveTaskViewWindowListener;
import com.huawei.android.launcher.superrecents.move.MoveWindowSession;
import com.huawei.android.launcher.superrecents.move.MoveWindowSessionQueue;
import com.huawei.android.launcher.superrecents.move.MoveWindowState;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.VibratorUtil;
import com.huawei.animation.physical.interpolator.SpringInterpolator;

import java.util.Optional;

/**
 * 设备视图的动效效果
 */
public class GestureMotionUtil implements MoveTaskViewWindowListener,
    SimpleLottieValueCallback<Integer>, DeviceRecycleView.IDeviceVisibleChangeListener {
    /**
     * 缩放到选中状态的比例
     */
    public static final float MIN_SCALE = 0.4F;

    private static final String TAG = "GestureMotionUtil";

    /**
     * 卡片拖动最大限制
     */
    public static final float MAX_ATTRACT_YDELTA = 100.0F;

    /**
     * Secondary-axis lift in pixels for the two neighbours of the attract view, smaller than the
     * 100 px used for the attract view itself.
     */
    private static final float MAX_ATTRACT_LRYDELTA = 60.0F;

    /**
     * Scale the attract view reaches at full progress. obtainAttractInfo and getMaxBottom also use
     * it to work out how far a fully grown item reaches.
     */
    private static final float MAX_ATTRACT_SCALE = 1.3F;

    /**
     * Neighbour scale at full progress, so the neighbours grow less than the centre item.
     */
    private static final float MAX_ATTRACT_LRSCALE = 1.1F;

    /**
     * Raw drag distance in the non-select direction that maps to progress 1 on
     * mDynamicActorRateDownY.
     */
    private static final float MAX_ACTOR_DOWNDELTA = 600.0F;

    /**
     * Actor translation at full progress in the non-select direction; applyStatus2Actor
     * interpolates from the start translation toward it.
     */
    private static final float MAX_ACTOR_DOWNYDELTA = 150.0F;

    /**
     * Release velocities are clamped to plus or minus this value before they seed the spring
     * interpolators.
     */
    private static final float MAX_VELOCITY = 15000.0F;

    /**
     * Minimum magnitude of the spring start delta: getFixedDelta turns 120 into 500 and -30 into
     * -500, while 0 stays 0 because signum(0) is 0.
     */
    private static final float MIN_DELTA = 500.0F;

    /**
     * the actor's StickY
     */
    private static final float DEFAULT_DAMPING = 30.0F;

    /**
     * the actor's speed
     */
    private static final float DEFAULT_STIFFNESS = 228.0F;

    /**
     * Shared by auto scroll, the adsorb animations and the return in restoreActorView; its
     * getDuration also sets the auto scroll duration.
     */
    private static final SpringInterpolator DEFAULT_SPRING_INTERPOLATOR =
            new SpringInterpolator(DEFAULT_STIFFNESS, DEFAULT_DAMPING);

    /**
     * Curve rate for the actor's progress in the select direction; the result is mCurrentRateY,
     * which drives both the actor translation and the selection test.
     */
    private static final float DYNAMIC_RATE_ACTORY = 0.4F;

    /**
     * Curve rate for the actor's shrink toward MIN_SCALE, kept separate so scale and translation
     * can progress at different speeds.
     */
    private static final float DYNAMIC_RATE_ACTORSCALE = 0.93F;

    /**
     * Rate for mapping the finger's offset from the attract item's centre to a lean; it also
     * scales the lean distance in applyStatus2Attract.
     */
    private static final float DYNAMIC_RATE_ATTRACTX = 0.6F;

    /**
     * Curve rate for the damped move in the non-select direction.
     */
    private static final float DYNAMIC_RATE_ACTORDOWNY = 0.5F;

    /**
     * Multiplier on mCurrentRateY for the attract lift, capped at 1, so the lift completes once
     * progress reaches about 0.45 (1 / 2.2).
     */
    private static final float RATE_Y_FACTOR = 2.2F;

    /**
     * Multiplier on scale progress before it is capped at 1; at 1.0 the progress passes through
     * unchanged.
     */
    private static final float RATE_Y_ACTORFACTOR = 1.0F;

    /**
     * the duration down time
     */
    private static final int DURATION_MIN = 200;

    /**
     * the duration up time
     */
    private static final int DURATION_MAX = 800;

    /**
     * 自动滚动的延时
     */
    private static final int AUTO_SCROLL_WAITTIME = 1500;

    /**
     * Duration in ms of each adsorb animation and of the thumbnail return in restoreActorView.
     */
    private static final int ATTRACT_ADSORB_ANIMDURATION = 400;

    /**
     * Fallback for mMaxDelta until ready() replaces it with the orientation handler's value.
     */
    private static final int DEFAULT_MAX_DELTA = 1500;

    /**
     * Fallback item pitch until obtainAttractInfo or setAttractWidth measures the real one.
     */
    private static final int DEFAULT_DECOR_WIDTH = 250;

    /**
     * Sentinel for no attract item: seekAttractView ignores it, and getIndexByDeviceInfo returns
     * it when nothing matches.
     */
    private static final int DEFAULT_ATTRACT_INDEX = -1;

    /**
     * Progress above which the attract device counts as selected; the test is strict, so exactly
     * 0.15 is not selected.
     */
    private static final float SELECT_THRESHOLD = 0.15F;

    /**
     * A release velocityY above this sends the card back even when a device is selected.
     */
    private static final float UNSELECT_VELOCITY_THRESHOLD = 2000.0F;

    private static final int MSG_AUTO_SCROLL = 99;

    /** iconPadding */
    private static final float LOTTIE_VIEW_PADDING = 20F;

    /** alpha image value */
    private static final int ALPHA_IMG_VALUE = 255;

    /**
     * Touch state: UP when no drag is active, READY after ready(), MOVE after the first
     * applyStatus. While the state is not UP, list scrolls re-run seesaw and motionAttractView
     * leaves views with a running adsorb animator alone.
     */
    private static final int TOUCH_STATUS_UP = 0;

    private static final int TOUCH_STATUS_READY = 1;

    private static final int TOUCH_STATUS_MOVE = 3;

    /**
     * 自动滚动对方向
     */
    private static final int AUTO_SCROLL_NONE = 0;

    /**
     * The sign matches canScrollHorizontally's convention, so these constants are passed to it
     * directly in autoScroll.
     */
    private static final int AUTO_SCROLL_RIGHT = 1;

    private static final int AUTO_SCROLL_LEFT = -1;

    /**
     * 设备滚动方向
     */
    private static final int SCROLL_DIRECTION = -1;

    /**
     * 多屏协同图标和设备视图的比例
     */
    private static final float DEVICE_ICON_RATIO = 0.75F;

    /**
     * The Y spring value is divided by this to give the circle-clip progress, so the clip reaches
     * 1 when the value reaches 0.7; for example, 0.35 gives 0.5.
     */
    private static final float ACTOR_SCALE_DURATIONRATIO = 0.7F;

    /**
     * Shortens the release duration when the card goes into a device: a 500 ms spring becomes 400
     * ms.
     */
    private static final float ACTOR_TODEVICE_DURATIONRATIO = 0.8F;

    private static final int LOC_NUM = 2;

    /**
     * Task being dragged; setActorView replaces it, and restore and its listeners copy it first so
     * a later swap does not redirect a running animation.
     */
    private TaskView mTaskView;

    /**
     * Thumbnail that is moved and scaled during the drag.
     */
    private TaskThumbnailView mActorView;

    /**
     * Device item whose centre is nearest the actor along the list axis; it stays null until
     * seekAttractView finds one.
     */
    private View mAttractView;

    /**
     * 左设备view，用于抖动时相关处理
     */
    private View mAttractLeftView;

    /**
     * 右设备view，用于抖动时相关处理
     */
    private View mAttractRightView;

    /**
     * 进行多屏协同的RecentView
     */
    private final RecentsView mRecentsView;

    /**
     * 设备视图列表
     */
    private final DeviceRecycleView mAttractGroup;

    /**
     * Actor translation and scale captured at ready() and again at restore(); used as the
     * interpolation start.
     */
    private ViewStatus mSrcActorStatus;

    /**
     * Actor end state for the release: DEFAULT_STATUS to spring back, or a computed position over
     * the device when the card goes into it.
     */
    private ViewStatus mDstActorStatus;

    /**
     * Attract view's state when it was picked, used as the source in motionAttractView.
     */
    private ViewStatus mSrcAttractStatus;

    /**
     * Scratch status rewritten by motionAttractView and applied to the attract view. It also
     * serves as the end status for items that scroll into place. It starts as a copy because
     * DEFAULT_STATUS ignores translation setters.
     */
    private final ViewStatus mCurrentAttractStatus;

    /**
     * Scratch status shared by both neighbours, which therefore always receive identical values.
     */
    private final ViewStatus mCurrentAttractLRStatus;

    /**
     * Captured from the first non-null of the two neighbours.
     */
    private ViewStatus mSrcAttractLrStatus;

    /**
     * Animator for the release spring or for the return after a failed or cancelled move; ready()
     * ends it if it is still running.
     */
    private ValueAnimator mRestoreAnimator;

    /**
     * End status of the attract view; applyStatus2Attract rewrites its list-axis component with
     * the current lean.
     */
    private ViewStatus mDstAttractStatus;

    private ViewStatus mDstAttractLrStatus;

    /**
     * Lottie plays requested for adapter positions that had no attached view, keyed by position;
     * updateLottieAnim replays and removes them once a view appears.
     */
    private final SparseArray<LottieAnimValue> mLottieAnimValues = new SparseArray<>();

    private final Rect mTempRect = new Rect();

    private final int[] mLoc = new int[LOC_NUM];

    /**
     * Shapes the linear drag ratio into the actor's translation progress.
     */
    private final DynamicCurveUtil mDynamicActorRateY;

    /**
     * Shapes the same ratio into the actor's scale progress.
     */
    private final DynamicCurveUtil mDynamicActorRateScale;

    /**
     * Maps the finger's relative offset inside the attract item to a lean rate.
     */
    private final DynamicRateUtil mDynamicAttractRateX;

    /**
     * Subtracted from the grown background's bottom in getMaxBottom, signed by layout direction.
     */
    private final float mDeviceItemIconPadding;

    /**
     * 向下拖动时卡片位移的曲线
     */
    private final DynamicCurveUtil mDynamicActorRateDownY;

    /**
     * Global secondary-axis coordinate of the actor's centre at touch down, measured with the task
     * view unscaled.
     */
    private int mTouchDownGlobalY;

    /**
     * Secondary-axis centre of the first device item's icon; with mTouchDownGlobalY it gives the
     * travel needed to reach the device.
     */
    private int mDeviceViewCenterY;

    /**
     * Actor translation at touch down; added back in calcGotoDeviceAnimParams because the target
     * is computed from untranslated centres.
     */
    private float mTouchDownTranslationX;

    private float mTouchDownTranslationY;

    /**
     * Limit that the scaled actor's top may not cross; computed at ready() from the first item
     * grown to full size.
     */
    private int mMaxBottom;

    /**
     * Finger offset inside the attract item: distance from its centre plus half the pitch, so it
     * is 0 to mAttractWidth while inside. For example, a half pitch of 125 and a finger 40 px left
     * of centre give 85.
     */
    private int mAttractOffset;

    private float mTouchDownX;

    private float mTouchDownY;

    /**
     * Edge of a fully grown device icon on the secondary axis, handed to the orientation handler
     * to bound the actor's travel.
     */
    private int mAttractBottom;

    /**
     * The thresholds are screen X values; a finger beyond either one arms auto scroll in that
     * direction.
     */
    private int mAutoScrollMinThreshold;             // 自动滚动的最小阀值

    private int mAutoScrollMaxThreshold;             // 自动滚动的最大阀值

    /**
     * Raw X of the previous move; the difference shifts mRawX.
     */
    private float mLastRawX;

    /**
     * 允许滚动的最大进度delta
     */
    private float mMaxDelta = DEFAULT_MAX_DELTA;

    /**
     * Progress in the select direction from mDynamicActorRateY; it is 0 while dragging the other
     * way and is compared with SELECT_THRESHOLD.
     */
    private float mCurrentRateY = 0.0F;

    /**
     * mCurrentRateY of the previous move, used to detect a crossing of the selection threshold.
     */
    private float mLastRateY = 0.0F;

    /**
     * Actor centre on the list axis in screen coordinates: set at ready(), then shifted by each
     * move's raw X delta. seekAttractIndex compares item centres against it.
     */
    private float mRawX = 0.0F;

    /**
     * Adapter position of the attract item, or -1.
     */
    private int mAttractIndex = DEFAULT_ATTRACT_INDEX;

    private int mTouchStatus = TOUCH_STATUS_UP;

    /**
     * Pending auto scroll direction, set by isNeedAutoScroll and read by autoScroll.
     */
    private int mAutoScrollFlag = AUTO_SCROLL_NONE;

    /**
     * Item pitch: child width plus spacing and start and end margins. Half of it bounds the
     * capture zone around each item's centre.
     */
    private int mAttractWidth = DEFAULT_DECOR_WIDTH;

    private int mAttractHalfWidth = mAttractWidth >> 1;

    /**
     * True from queuing an auto scroll message until autoScroll handles it.
     */
    private boolean mIsTobeAutoScroll = false;

    /**
     * Makes ready() record state only once per drag; resetStatus clears it.
     */
    private boolean mIsHasReady = false;

    /**
     * Travel limit for the actor in the select direction, from the orientation handler.
     */
    private float mMaxActorYdelta;

    /**
     * Cleared when the last loaded Lottie composition was L_ON_SELECT; while false,
     * resetAttractIcon leaves the icon alone so the selected look stays.
     */
    private boolean mIsNeedResetIcon = true;

    private GestureMotionListener mGestureMotionListener;

    /**
     * Main-looper handler that runs autoScroll when MSG_AUTO_SCROLL arrives.
     */
    private final Handler mHandler;

    /**
     * Binds to the launcher's recent device list, registers itself as its gesture helper and
     * visibility listener, and adds a scroll listener. Fails if the launcher's list is not a
     * DeviceRecycleView.
     */
    public GestureMotionUtil(TaskView taskView, RecentsView recentsView) {
        mTaskView = taskView;
        mActorView = mTaskView.getThumbnail();
        mRecentsView = recentsView;

        // 多屏协同，设置设备视图列表的监听
        mAttractGroup = (DeviceRecycleView) Launcher.getLauncher().getRecentDeviceListView();
        mDeviceItemIconPadding = LayoutUtil.getDimenInPixel(R.dimen.device_icon_padding, 0);
        final ViewStatus defaultStatus = ViewStatus.DEFAULT_STATUS;
        mCurrentAttractStatus = defaultStatus.copy();
        mCurrentAttractLRStatus = defaultStatus.copy();
        mDynamicActorRateY = DynamicCurveUtil.createWithRate(DYNAMIC_RATE_ACTORY);
        mDynamicActorRateScale = DynamicCurveUtil.createWithRate(DYNAMIC_RATE_ACTORSCALE);
        mDynamicAttractRateX = new DynamicRateUtil(DYNAMIC_RATE_ATTRACTX);
        mDynamicActorRateDownY = DynamicCurveUtil.createWithRate(DYNAMIC_RATE_ACTORDOWNY);

        mAttractGroup.setGestureMotionUtil(this);
        mAttractGroup.setDeviceVisibleChangeListener(this);

        setDeviceScroll();

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what == MSG_AUTO_SCROLL) {
                    autoScroll();
                }
            }
        };
    }

    /**
     * On every device list scroll it re-picks the attract item if a drag is active, then retries
     * queued Lottie plays, since scrolling can attach views for positions that were off screen.
     */
    private void setDeviceScroll() {
        mAttractGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int deltaX, int deltaY) {
                if (mTouchStatus != TOUCH_STATUS_UP) {
                    seesaw();
                }

                updateLottieAnim();
            }
        });
    }

    /**
     * Plays each queued request whose position now has a view. Removing at i and stepping i back
     * keeps the loop from skipping the entry that shifts into slot i.
     */
    public void updateLottieAnim() {
        for (int i = 0; i < mLottieAnimValues.size(); i++) {
            int index = mLottieAnimValues.keyAt(i);
            View view = mAttractGroup.getLayoutManager().findViewByPosition(index);
            if (view != null) {
                LottieAnimValue lottieAnimValue = mLottieAnimValues.valueAt(i);
                playLottieAnimInternal(
                        index,
                        lottieAnimValue.mLottieStatus,
                        lottieAnimValue.mIsRepeat,
                        lottieAnimValue.animatorListener);
                mLottieAnimValues.removeAt(i);
                i--;
            }
        }
    }

    /**
     * Captures the start state on touch down. The order matters: obtainAttractInfo sets
     * mAttractBottom before calculateMaxActorDeltaY reads it, mRawX is set before seekAttractView
     * uses it, and resetAttract restores every item before the attract view's source status is
     * read.
     */
    public void ready(float touchDownX, float touchDownY) {
        if (mIsHasReady) {
            return;
        }
        mIsHasReady = true;
        // The local device entry is disabled for the drag and re-enabled at the end of the release
        // animation.
        setLocalDeviceEnable(false);
        // Ending the running restore applies its final frame, so the positions read below are
        // settled.
        if (mRestoreAnimator != null && mRestoreAnimator.isRunning()) {
            mRestoreAnimator.end();
        }
        mTouchDownX = touchDownX;
        mTouchDownY = touchDownY;
        mTouchDownTranslationX = mRecentsView.getOrientationHandler().getTranslationX(mActorView);
        mTouchDownTranslationY = mRecentsView.getOrientationHandler().getTranslationY(mActorView);
        mLastRawX = touchDownX;
        mMaxDelta = mRecentsView.getOrientationHandler().calculateMaxDelta(touchDownY, mRecentsView.getContext());
        obtainAttractInfo();
        mSrcActorStatus = ViewStatus.obtain(mActorView);
        getViewLocation(mActorView, mLoc);
        mMaxActorYdelta = mRecentsView.getOrientationHandler().calculateMaxActorDeltaY(
            mAttractBottom,
            mActorView,
            touchDownY,
            mLoc);
        // Actor centre on the list axis: screen location plus half its primary size.
        mRawX =
                mLoc[mRecentsView.getOrientationHandler().getLocationIndexX()] + (
                        mRecentsView.getOrientationHandler().getPrimarySize(mActorView) >> 1);
        mTouchDownGlobalY =
                mLoc[mRecentsView.getOrientationHandler().getLocationIndexY()] + (mRecentsView.getOrientationHandler()
                        .getSecondarySize(mActorView) >> 1);
        resetAttract();
        seekAttractView();
        mSrcAttractStatus = ViewStatus.obtain(mAttractView);
        mSrcAttractLrStatus = ViewStatus.obtain(new View[]{ mAttractLeftView, mAttractRightView });
        // The attract view lifts 100 px on the secondary axis and grows to 1.3; its list-axis
        // component is replaced with the lean in applyStatus2Attract.
        mDstAttractStatus = new ViewStatus(
            mRecentsView.getOrientationHandler().getPrimaryValue(0.0F, MAX_ATTRACT_YDELTA),
            mRecentsView.getOrientationHandler().getSecondaryValue(0.0F, MAX_ATTRACT_YDELTA),
            MAX_ATTRACT_SCALE);
        mDstAttractLrStatus = new ViewStatus(
            mRecentsView.getOrientationHandler().getPrimaryValue(0.0F, MAX_ATTRACT_LRYDELTA),
            mRecentsView.getOrientationHandler().getSecondaryValue(0.0F, MAX_ATTRACT_LRYDELTA),
            MAX_ATTRACT_LRSCALE);
        mTouchStatus = TOUCH_STATUS_READY;
        mMaxBottom = getMaxBottom();
    }

    /**
     * Measures the first attached child. With no children or a non-device holder it returns early
     * and keeps the previous values.
     */
    private void obtainAttractInfo() {
        if (mAttractGroup.getChildCount() == 0) {
            return;
        }

        View child = mAttractGroup.getChildAt(0);
        RecyclerView.ViewHolder viewHolder = mAttractGroup.getChildViewHolder(child);
        if (!(viewHolder instanceof DeviceViewHolder)) {
            return;
        }

        DeviceViewHolder holder = (DeviceViewHolder) viewHolder;

        View animateView = holder.getAnimateView();
        animateView.getLocationOnScreen(mLoc);
        // Secondary-axis edge of a fully grown icon: screen position plus height, plus the extra
        // half height added at scale 1.3, minus the Lottie padding, signed by layout direction.
        // For example, a height of 100 gives 100 + 50 * 0.3 - 20 = 95.
        mAttractBottom =
                mLoc[mRecentsView.getOrientationHandler().getLocationIndexY()]
                        + (int) (mRecentsView.getOrientationHandler().getTaskLayoutDirection(true)
                        * (animateView.getHeight() + (animateView.getHeight() >> 1) * (MAX_ATTRACT_SCALE - 1.0F)
                        - LOTTIE_VIEW_PADDING));

        mDeviceViewCenterY = mLoc[mRecentsView.getOrientationHandler().getLocationIndexY()]
                + mRecentsView.getOrientationHandler().getTaskLayoutDirection(true) * (animateView.getHeight() >> 1);
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        int marStart = 0;
        int marEnd = 0;
        if (layoutParams instanceof RecyclerView.LayoutParams) {
            marStart = ((RecyclerView.LayoutParams) layoutParams).getMarginStart();
            marEnd = ((RecyclerView.LayoutParams) layoutParams).getMarginEnd();
        }

        int distance = (int) mAttractGroup.getResources().getDimension(R.dimen.device_item_distance);
        // Pitch includes spacing and margins, so a one-item scroll in autoScroll lands on the next
        // item.
        mAttractWidth = child.getWidth() + distance + marStart + marEnd;
        mAttractHalfWidth = mAttractWidth >> 1;
    }

    /**
     * Runs from the handler after the delay. It scrolls the list by one pitch in the pending
     * direction if the list can still scroll that way; otherwise it logs and does nothing.
     * mIsTobeAutoScroll is cleared first so the next move can queue another step.
     */
    private void autoScroll() {
        mIsTobeAutoScroll = false;
        if (mAutoScrollFlag == AUTO_SCROLL_NONE) {
            return;
        }

        int delta = 0;
        if (mAutoScrollFlag > AUTO_SCROLL_NONE && mAttractGroup.canScrollHorizontally(AUTO_SCROLL_RIGHT)) {
            delta = mAttractWidth;
        } else if (mAutoScrollFlag < AUTO_SCROLL_NONE && mAttractGroup.canScrollHorizontally(AUTO_SCROLL_LEFT)) {
            delta = -mAttractWidth;
        } else {
            Logger.info(TAG, "status error");
        }

        if (delta != 0) {
            Logger.info(TAG, "auto scroll: " + delta);
            mAttractGroup.smoothScrollBy(
                delta,
                0,
                DEFAULT_SPRING_INTERPOLATOR,
                (int) DEFAULT_SPRING_INTERPOLATOR.getDuration());
        }
    }

    /**
     * Forgets the current attract item and restores every attached child: clears its tags, resets
     * its icon and puts it back at zero translation and scale 1.
     */
    private void resetAttract() {
        mAttractView = null;
        mAttractLeftView = null;
        mAttractRightView = null;
        mAttractIndex = DEFAULT_ATTRACT_INDEX;
        int count = mAttractGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mAttractGroup.getChildAt(i);
            clearViewTags(child);
            resetAttractIcon(child);
            ViewStatus.DEFAULT_STATUS.apply2View(child);
        }
    }

    /**
     * Re-picks the attract item and reapplies its state when the list scrolls under a finger that
     * is not moving.
     */
    private void seesaw() {
        seekAttractView();
        applyStatus2Attract();
    }

    /**
     * Handles a move. rawDelta is the drag along the secondary axis, signed by layout direction; a
     * negative sign is the select direction. In that direction the attract item is tracked, auto
     * scroll is armed or cancelled, and crossing the threshold plays select or unselect. A zero
     * delta takes the non-select branch in applyStatus2Actor.
     */
    public void applyStatus(float rawX, float rawY) {
        if (!mIsHasReady) {
            return;
        }
        float rawDelta = mRecentsView.getOrientationHandler().getTaskLayoutDirection(true) * (rawY - mTouchDownY);
        float degree = Math.signum(rawDelta);
        applyStatus2Actor(degree, rawDelta);
        // Shifts the actor centre by the raw X change since the last move, keeping mRawX in screen
        // coordinates.
        mRawX += rawX - mLastRawX;
        if (Float.compare(degree, 0.0F) < 0) {
            seekAttractView();
            applyStatus2Attract();
            if (isNeedAutoScroll(rawX)) {
                sendAutoScrollMsg(AUTO_SCROLL_WAITTIME);
            } else {
                cancelAutoScrollMsg();
            }

            // Compares this move's progress with the last one, so a crossing in either direction
            // plays select or unselect once.
            boolean isCurrentSelect = isSelected(mCurrentRateY);
            boolean isLastSelect = isSelected(mLastRateY);
            if (isCurrentSelect != isLastSelect) {
                playLottieAnimInternal(isCurrentSelect);
            }
        }

        // The actor follows the finger on the list axis in both directions.
        mRecentsView.getOrientationHandler().setTranslationX(mActorView, rawX - mTouchDownX);

        mLastRawX = rawX;
        // Saved only after seekAttractView, which reads the previous value.
        mLastRateY = mCurrentRateY;
        mTouchStatus = TOUCH_STATUS_MOVE;
    }

    /**
     * Select plays L_ON_SELECT on a remote device and vibrates, even for the local device.
     * Unselect plays L_UN_SELECT on a remote device and resets its icon at the end. The index is
     * copied so the listener resets the item that was unselected even after mAttractIndex changes.
     */
    private void playLottieAnimInternal(boolean isCurrentSelected) {
        boolean isLocal = isAttractLocalDevice(mAttractIndex);
        if (isCurrentSelected && !isLocal) {
            playLottieAnimInternal(mAttractIndex, LottieStatus.L_ON_SELECT, false, null);
        }

        if (isCurrentSelected) {
            VibratorUtil.doVibrateExLongPress();
        }

        if (!isCurrentSelected && !isLocal) {
            final int finalAttractIndex = mAttractIndex;
            playLottieAnimInternal(mAttractIndex, LottieStatus.L_UN_SELECT, false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetAttractIcon(finalAttractIndex);
                }
            });
        }
    }

    /**
     * View for an adapter position if it is attached; empty when there is no layout manager or the
     * position has no view.
     */
    private Optional<View> getAttractView(int index) {
        RecyclerView.LayoutManager layoutManager = mAttractGroup.getLayoutManager();

        if (layoutManager == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(layoutManager.findViewByPosition(index));
    }

    /**
     * True only for positions inside the adapter's current item count; false without an adapter.
     */
    private boolean isAttractIndexValid(int index) {
        RecyclerView.Adapter adapter = mAttractGroup.getAdapter();

        if (adapter == null) {
            return false;
        }

        return index >= 0 && index < adapter.getItemCount();
    }

    /**
     * Freezes a remote device's Lottie icon on its current frame and shows the cancel label. It is
     * posted to the list and does nothing if the item is not attached by then.
     */
    private void pauseLottieAnim(int index) {
        if (isAttractLocalDevice(index)) {
            return;
        }
        mAttractGroup.post(() -> {
            Optional<View> attractView = getAttractView(index);
            if (!attractView.isPresent()) {
                return;
            }
            RecyclerView.ViewHolder viewHolder = mAttractGroup.getChildViewHolder(attractView.get());
            if (!(viewHolder instanceof DeviceViewHolder)) {
                return;
            }
            DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
            ImageView imageView = holder.getAnimateView();
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof LottieDrawable) {
                LottieDrawable lottieDrawable = ((LottieDrawable) drawable);
                lottieDrawable.setFrame(lottieDrawable.getFrame());
                lottieDrawable.pauseAnimation();
            }
            holder.getDeviceNameView().setText(R.string.cancel_move_task);
        });
    }

    /**
     * Plays a Lottie state on the device at index; local devices are skipped. The work is posted
     * to the list. If the view is not attached but the position is valid, the request is queued,
     * replacing any earlier one for that position. Otherwise any queued request is dropped, the
     * holder status and label are set, and the composition is loaded asynchronously from assets.
     */
    private void playLottieAnimInternal(int index, LottieStatus lottieStatus,
        boolean isRepeat, AnimatorListenerAdapter animatorListenerAdapter) {
        if (isAttractLocalDevice(index)) {
            return;
        }

        mAttractGroup.post(() -> {
            Optional<View> attractView = getAttractView(index);
            if (!attractView.isPresent()) {
                if (isAttractIndexValid(index)) {
                    mLottieAnimValues.put(index, new LottieAnimValue(
                        lottieStatus,
                        isRepeat,
                        animatorListenerAdapter));
                }
                return;
            }

            mLottieAnimValues.remove(index);
            RecyclerView.ViewHolder viewHolder = mAttractGroup.getChildViewHolder(attractView.get());
            if (!(viewHolder instanceof DeviceViewHolder)) {
                return;
            }
            DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
            holder.setStatus(lottieStatus.getStatus());

            ImageView backgroundImageView = holder.getDeviceIconView();
            // A name id of -1 means the device's own name is shown instead of a status label.
            if (lottieStatus.getNameId() == -1) {
                holder.getDeviceNameView().setText(holder.getDeviceNameStr());
            } else {
                holder.getDeviceNameView().setText(lottieStatus.getNameId());
            }

            final LottieDrawable drawable = new LottieDrawable();
            LottieCompositionFactory
                    .fromAsset(mAttractGroup.getContext(), lottieStatus.getJsonPath())
                    .addListener(composition -> {
                        // Runs when the composition has loaded, so the icon swap happens only once
                        // there is something to show.
                        holder.resetIcon(false);

                        drawable.setComposition(composition);
                        if (lottieStatus.getKeyPaths() != null) {
                            for (KeyPath keyPath : lottieStatus.getKeyPaths()) {
                                // Each listed key path takes its colour from getValue, which is
                                // the theme accent.
                                drawable.addValueCallback(keyPath, LottieProperty.COLOR, this);
                            }
                        }

                        holder.getAnimateView().setImageDrawable(drawable);

                        // The background icon is hidden when the animation draws on top; otherwise
                        // it is fully opaque.
                        backgroundImageView.setImageAlpha(lottieStatus.isPlayOnTop() ? 0 : ALPHA_IMG_VALUE);

                        if (isRepeat) {
                            drawable.setRepeatCount(ValueAnimator.INFINITE);
                        }

                        if (animatorListenerAdapter != null) {
                            drawable.addAnimatorListener(animatorListenerAdapter);
                        }

                        // Set when the composition loads, not when the play is requested, so the
                        // last loaded animation decides whether a later icon reset is allowed.
                        mIsNeedResetIcon = lottieStatus.getStatus() != LottieStatus.L_ON_SELECT.getStatus();
                        Logger.info(TAG, "playLottieAnimInternal mIsNeedResetIcon:" + mIsNeedResetIcon);
                        drawable.playAnimation();
                    });
        });
    }

    /**
     * Posted so the lookup runs after Lottie work already queued on the list; it does nothing if
     * the item is not attached.
     */
    private void resetAttractIcon(int index) {
        mAttractGroup.post(() -> getAttractView(index).ifPresent(this::resetAttractIcon));
    }

    private String getString(Context context) {
        if (context == null) {
            return "";
        }
        return context.getString(R.string.cancel_move_task);
    }

    /**
     * Restores the static icon and device name unless the last loaded animation was L_ON_SELECT.
     */
    private void resetAttractIcon(View attractView) {
        if (attractView == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = mAttractGroup.getChildViewHolder(attractView);
        if (!(viewHolder instanceof DeviceViewHolder)) {
            return;
        }

        if (!mIsNeedResetIcon) {
            Logger.info(TAG, "resetAttractIcon mIsNeedResetIcon:" + mIsNeedResetIcon);
            return;
        }
        DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
        holder.resetIcon(false);
        holder.getDeviceNameView().setText(holder.getDeviceNameStr());
    }

    /**
     * Clamps the magnitude to MAX_VELOCITY and keeps the sign: -20000 becomes -15000.
     */
    private float getFixedVelocity(float velocity) {
        return Math.signum(velocity) * Math.min(Math.abs(velocity), MAX_VELOCITY);
    }

    private float getFixedDelta(float delta) {
        return Math.signum(delta) * Math.max(Math.abs(delta), MIN_DELTA);
    }

    /**
     * Release handler. It resets touch state and pending auto scroll, takes the current positions
     * as sources with DEFAULT_STATUS as targets, and drops queued Lottie plays. force starts the
     * animator at its end value. The card goes into the device only when the attract view is a
     * non-empty group, progress is above the threshold, device info exists, velocityY is at most
     * 2000 and the device is not local.
     */
    public void restore(float velocityX, float velocityY, boolean force) {
        resetStatus();
        cancelAutoScrollMsg();
        mRestoreAnimator = ValueAnimator.ofFloat(force ? 1.0F : 0.0F, 1.0F);
        mSrcActorStatus = ViewStatus.obtain(mActorView);
        mSrcAttractStatus = ViewStatus.obtain(mAttractView);
        mSrcAttractLrStatus = ViewStatus.obtain(new View[]{mAttractLeftView, mAttractRightView});
        mDstActorStatus = ViewStatus.DEFAULT_STATUS;
        mDstAttractStatus = ViewStatus.DEFAULT_STATUS;
        mDstAttractLrStatus = ViewStatus.DEFAULT_STATUS;
        mLottieAnimValues.clear();

        Optional<EnhancedDeviceBasicInfo> deviceInfo = getTargetDeviceInfo();
        boolean isSelected =
                (mAttractView != null
                        && (mAttractView instanceof ViewGroup)
                        && (((ViewGroup) mAttractView).getChildCount() != 0)
                        && isSelected(mCurrentRateY))
                        & deviceInfo.isPresent();
        // A fast fling in velocityY, or no device at the index, sends the card back.
        boolean gotoRestore = velocityY > UNSELECT_VELOCITY_THRESHOLD || !deviceInfo.isPresent();
        boolean isGotoDevice = isSelected && !gotoRestore && !isAttractLocalDevice(mAttractIndex);
        // Copied so the listeners keep this drag's views even if setActorView swaps them later.
        TaskThumbnailView actorView = mActorView;
        TaskView taskView = mTaskView;
        // Must run before setRestoreAnimatorListener, which builds its springs from the
        // mDstActorStatus that this call may replace.
        calcGotoDeviceAnimParams(actorView, isGotoDevice);
        setRestoreAnimatorListener(velocityX, velocityY, actorView, isGotoDevice);
        makeRestoreAnimator(isSelected, gotoRestore, isGotoDevice, deviceInfo.orElse(null));
        // Progress is reset only after the animators have taken the selection flags computed
        // above.
        mCurrentRateY = 0.0F;
        mLastRateY = 0.0F;
        if (mGestureMotionListener != null) {
            mGestureMotionListener.onTaskViewRelease(taskView, isGotoDevice);
        }
    }

    /**
     * Device at mAttractIndex; empty if the adapter is not a device adapter or has no device for
     * that index.
     */
    private Optional<EnhancedDeviceBasicInfo> getTargetDeviceInfo() {
        RecyclerView recyclerView = mAttractGroup;

        if (recyclerView == null) {
            return Optional.empty();
        }

        RecyclerView.Adapter adapter = recyclerView.getAdapter();

        if (!(adapter instanceof DeviceRecycleViewAdapter)) {
            return Optional.empty();
        }
        DeviceRecycleViewAdapter recycleViewAdapter = (DeviceRecycleViewAdapter) adapter;

        return Optional.ofNullable(recycleViewAdapter.getDeviceInfoByIndex(mAttractIndex));
    }

    /**
     * Falls back to the linear input when the interpolator returns NaN.
     */
    private float getInterpolatorValue(float value, TimeInterpolator interpolator) {
        float result = interpolator.getInterpolation(value);

        return !Float.isNaN(result) ? result : value;
    }

    /**
     * Adds start and end actions, then starts the animator. On start, when selected, a device
     * target installs an exit callback that hides the thumbnail; when not forced back, the task
     * icon becomes the thumbnail's target icon, otherwise the device plays unselect. On end the
     * fix-screen button shows and the exit callback is removed; a device target then stores its
     * index, starts the connecting loop and pushes the window with this object as the state
     * listener.
     */
    private void makeRestoreAnimator(boolean isSelected, boolean isGoRestore,
        boolean isGotoDevice, EnhancedDeviceBasicInfo deviceInfo) {
        TaskView taskView = mTaskView;
        TaskThumbnailView actorView = mActorView;
        mRestoreAnimator.addListener(new AnimatorListenerAdapter() {
            private Runnable mOnExitCallback = () -> {
                taskView.getThumbnail().setAlpha(0.0F);
            };

            @Override
            public void onAnimationStart(Animator animation) {
                if (!isSelected) {
                    return;
                }

                if (isGotoDevice) {
                    mRecentsView.setOnExitListener(mOnExitCallback);
                }

                if (!isGoRestore) {
                    taskView.getPrimaryIcon().ifPresent(actorView::setDstIconDrawable);
                } else {
                    final int finalAttractIndex = mAttractIndex;
                    playLottieAnimInternal(mAttractIndex, LottieStatus.L_UN_SELECT, false,
                            new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resetAttractIcon(finalAttractIndex);
                        }
                    });
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                TaskViewUtils.showFixScreenButton(taskView);
                if (isSelected) {
                    if (isGotoDevice) {
                        mRecentsView.setOnExitListener(null);
                    }
                }

                if (isGotoDevice) {
                    // Stored on the task view so onMoveFailed and onCancelMoveSuccess can return
                    // the card to this item through popAnimInfo.
                    addAnimInfo(taskView, new AnimInfo(mAttractIndex));
                    playLottieAnimInternal(mAttractIndex, LottieStatus.L_ON_CONNECT, true, null);
                    taskView.pushWindow(deviceInfo, GestureMotionUtil.this);
                }

                if (mGestureMotionListener != null) {
                    mGestureMotionListener.onTaskWindowMoveAnimationStart(taskView, isGotoDevice);
                }
                // Ends the drag-time disable of the local device started in ready().
                setLocalDeviceEnable(true);
            }
        });
        mRestoreAnimator.start();
    }

    /**
     * Builds one spring per axis from the clamped distance and release velocity. The duration is
     * the longer spring clamped to 200 to 800 ms, times 0.8 for a device target; springs of 950
     * and 600 ms give 800, or 640 into a device. Each frame interpolates the actor between copies
     * of source and target and moves the attract views by the Y value.
     */
    private void setRestoreAnimatorListener(float velocityX, float velocityY, TaskThumbnailView animView, final boolean isGotoDevice) {
        final SpringInterpolator springInterpolatorX = new SpringInterpolator(
                DEFAULT_STIFFNESS,
                DEFAULT_DAMPING,
                getFixedDelta(mDstActorStatus.mDeltaX - mSrcActorStatus.mDeltaX),
                getFixedVelocity(velocityX),
                1.0F);
        final SpringInterpolator springInterpolatorY = new SpringInterpolator(
                DEFAULT_STIFFNESS,
                DEFAULT_DAMPING,
                getFixedDelta(mDstActorStatus.mDeltaY - mSrcActorStatus.mDeltaY),
                getFixedVelocity(velocityY),
                1.0F);
        final long springEndTime = Math.max(DURATION_MIN, Math.min((long) (Math.max(
            springInterpolatorX.getDuration(),
            springInterpolatorY.getDuration())), DURATION_MAX));
        long finalSpringDuration = isGotoDevice
            ? (long) (springEndTime * ACTOR_TODEVICE_DURATIONRATIO)
            : springEndTime;
        mRestoreAnimator.setDuration(finalSpringDuration);
        // For a device target, the destination X is shifted by RecentsView's scroll since release,
        // so the card keeps tracking the device if the recents view scrolls.
        final int startLeft = mRecentsView.getScrollX();
        mRestoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Copies are taken so later writes to the fields do not change this running animation.
            final ViewStatus mSrcClone = mSrcActorStatus.copy();
            final ViewStatus mDstClone = mDstActorStatus.copy();
            // Base destination X before that scroll compensation.
            final float mStartDeltaX = mDstActorStatus.mDeltaX;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object value = animation.getAnimatedValue();
                if (!(value instanceof Float)) {
                    return;
                }

                float animatedValueX = getInterpolatorValue((Float) value, springInterpolatorX);
                float animatedValueY = getInterpolatorValue((Float) value, springInterpolatorY);
                if (isGotoDevice) {
                    mDstClone.setDeltaX(mStartDeltaX + (mRecentsView.getScrollX() - startLeft));
                    animView.setClip2CircleAnimProgress(animatedValueY / ACTOR_SCALE_DURATIONRATIO);
                }

                motionView(animView, animatedValueX, animatedValueY, mSrcClone, mDstClone);
                // Both fractions come from the Y spring, so the attract views settle together with
                // the actor's vertical motion.
                motionAttractView(animatedValueY, animatedValueY);
            }
        });
    }

    /**
     * Computes where the actor must move to sit over the chosen device, after stopping list
     * scrolling so the target stays put. deltaX is the device background's centre minus the
     * attract view's translation, minus the actor's untranslated centre, plus the touch-down
     * translation. deltaY is the device centre minus the actor's touch-down centre plus its
     * touch-down translation.
     */
    private void calcGotoDeviceAnimParams(TaskThumbnailView view, boolean isGotoDevice) {
        if (!isGotoDevice) {
            return;
        }

        // 获取吸附的目标设备view
        RecyclerView.ViewHolder viewHolder = mAttractGroup.getChildViewHolder(mAttractView);
        if (!(viewHolder instanceof DeviceViewHolder)) {
            return;
        }

        mAttractGroup.stopScroll();

        DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
        View backgroundView = holder.getBackgroundView();
        int[] loc = new int[LOC_NUM];
        backgroundView.getLocationOnScreen(loc);

        float attractScale = mAttractView.getScaleX();
        float deltaX =
                loc[mRecentsView.getOrientationHandler().getLocationIndexX()]
                        + mRecentsView.getOrientationHandler().getTaskLayoutDirection(false)
                        * ((int) (backgroundView.getWidth() * attractScale) >> 1)
                        - mRecentsView.getOrientationHandler().getTranslationX(mAttractView);
        getViewLocation(view, mLoc);
        deltaX =
                deltaX
                        - (mLoc[mRecentsView.getOrientationHandler().getLocationIndexX()]
                                + view.getScaleX() * (mRecentsView.getOrientationHandler().getPrimarySize(
                                    view) >> 1)
                                - mRecentsView.getOrientationHandler().getTranslationX(
                                    view))
                        + mTouchDownTranslationX;
        float deltaY = mDeviceViewCenterY - mTouchDownGlobalY + mTouchDownTranslationY;
        mDstActorStatus = new ViewStatus(
            mRecentsView.getOrientationHandler().getPrimaryValue(deltaX, deltaY),
            mRecentsView.getOrientationHandler().getSecondaryValue(deltaX, deltaY),
            1.0F);
        // The icon shown in the shrunken card is 0.75 of the device background width.
        view.setDstIconSize((int) (backgroundView.getWidth() * DEVICE_ICON_RATIO));
    }

    /**
     * Reads the screen location with the task view temporarily at scale 1 so the drag scaling does
     * not skew it, then puts the scale back. outLoc is left untouched unless it has exactly two
     * elements.
     */
    private void getViewLocation(TaskThumbnailView view, int[] outLoc) {
        if (outLoc == null || outLoc.length != LOC_NUM) {
            return;
        }
        float scaleX = mTaskView.getScaleX();
        float scaleY = mTaskView.getScaleY();
        mTaskView.setScaleX(1.0F);
        mTaskView.setScaleY(1.0F);
        view.getLocationOnScreen(outLoc);
        mTaskView.setScaleX(scaleX);
        mTaskView.setScaleY(scaleY);
    }

    /**
     * Plays the connect-success animation on the target item, then the normal success state, which
     * resets the icon when it ends, and reports success to the listener.
     */
    private void onMoveSuccess(EnhancedDeviceBasicInfo toDevice, TaskView taskView) {
        final int finalAttractIndex = getIndexByDeviceInfo(toDevice);
        playLottieAnimInternal(
                finalAttractIndex,
                LottieStatus.L_CONNECT_SUCCESS,
                false,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        playLottieAnimInternal(finalAttractIndex, LottieStatus.L_SUCCESS_NORMAL);
                    }
                });

        if (mGestureMotionListener != null) {
            mGestureMotionListener.onMoveResult(taskView, toDevice, true);
        }
    }

    /**
     * Looks up the top session from the queue. The failure animation plays unless that session
     * targets the same device with a different task. Only on the local device does it then report
     * failure and bring the thumbnail back toward the item, using the index stored at release when
     * the device is not attached.
     */
    private void onMoveFailed(EnhancedDeviceBasicInfo toDevice, TaskView taskView, AnimInfo animInfo) {
        if (toDevice == null || taskView == null) {
            return;
        }

        Optional<MoveWindowSession> sessionOptional =
                MoveWindowSessionQueue.getInstance().getTopSession(1);
        boolean isMoveToEqDevice = false;
        boolean isSameTask = false;
        if (sessionOptional.isPresent()) {
            isMoveToEqDevice = toDevice.equals(sessionOptional.get().getToDevice());
            isSameTask = isSameTask(taskView.getTask(), sessionOptional.get().getPrimaryTask());
        }
        final int finalAttractIndex = getIndexByDeviceInfo(toDevice);
        AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                playLottieAnimInternal(finalAttractIndex, LottieStatus.L_FAIL_NORMAL);
            }
        };
        if (!sessionOptional.isPresent() || !isMoveToEqDevice || isSameTask) {
            playLottieAnimInternal(
                    finalAttractIndex,
                    LottieStatus.L_CONNECT_FAIL,
                    false,
                    animatorListenerAdapter);
        }

        if (!mRecentsView.getDeviceInfo().isLocalDevice()) {
            return;
        }

        TaskThumbnailView actorView = taskView.getThumbnail();
        ViewStatus viewStatus = ViewStatus.obtain(actorView);
        mGestureMotionListener.onMoveResult(taskView, toDevice, false);
        restoreActorView(
                finalAttractIndex == DEFAULT_ATTRACT_INDEX ? animInfo.mAttractIndex : finalAttractIndex,
                actorView,
                animInfo,
                viewStatus);
    }

    /**
     * True for the same instance, or when both keys are present and their ids are equal.
     */
    private boolean isSameTask(Task topPrimaryTask, Task primaryTask) {
        if (topPrimaryTask == primaryTask) {
            return true;
        }
        if (topPrimaryTask == null) {
            return false;
        }
        if (topPrimaryTask.key != null && primaryTask.key != null) {
            return topPrimaryTask.key.id == primaryTask.key.id;
        }

        return false;
    }

    /**
     * Pauses the device's animation and shows the cancel label while the cancel is pending.
     */
    private void onCancelMove(EnhancedDeviceBasicInfo toDevice) {
        pauseLottieAnim(getIndexByDeviceInfo(toDevice));
    }

    /**
     * Plays the device's cancel animation. On the local device it then reports the move as not
     * done and returns the thumbnail just as after a failure.
     */
    private void onCancelMoveSuccess(EnhancedDeviceBasicInfo toDevice, TaskView taskView, AnimInfo animInfo) {
        final int finalAttractIndex = getIndexByDeviceInfo(toDevice);
        playLottieAnimInternal(
                finalAttractIndex,
                LottieResource.getCancelMoveLottieResource(toDevice));
        if (!mRecentsView.getDeviceInfo().isLocalDevice()) {
            return;
        }

        TaskThumbnailView actorView = taskView.getThumbnail();
        ViewStatus srcViewStatus = ViewStatus.obtain(actorView);
        mGestureMotionListener.onMoveResult(taskView, toDevice, false);
        restoreActorView(
            finalAttractIndex == DEFAULT_ATTRACT_INDEX ? animInfo.mAttractIndex : finalAttractIndex,
            actorView,
            animInfo,
            srcViewStatus);
    }

    /**
     * Plays once and resets the item's icon when the animation ends.
     */
    private void playLottieAnimInternal(final int finalAttractIndex, LottieStatus lottieStatus) {
        playLottieAnimInternal(
                finalAttractIndex,
                lottieStatus,
                false,
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        resetAttractIcon(finalAttractIndex);
                    }
                });
    }

    /**
     * Animates the thumbnail back out of a device. The start X is the item's centre if it is
     * attached; otherwise one pitch past the last attached child or before the first, or the
     * actor's own centre when the index lies between them. It returns early with no attached
     * children.
     */
    private void restoreActorView(int finalAttractIndex, TaskThumbnailView actorView,
            AnimInfo animInfo, ViewStatus srcViewStatus) {
        if (mAttractGroup == null) {
            return;
        }

        float distX;
        View attractView = getAttractView(finalAttractIndex).orElse(null);
        if (attractView != null) {
            distX = getCenterX(attractView);
        } else {
            float actorViewCenterX;
            View first = mAttractGroup.getChildAt(0);
            View last = mAttractGroup.getChildAt(mAttractGroup.getChildCount() - 1);
            if (first == null || last == null) {
                return;
            }

            int firstLeftIndex = mAttractGroup.getChildAdapterPosition(first);
            if (finalAttractIndex > mAttractGroup.getChildAdapterPosition(last)) {
                actorViewCenterX = mAttractWidth + getCenterX(last);
            } else if (finalAttractIndex < firstLeftIndex) {
                actorViewCenterX = getCenterX(first) - mAttractWidth;
            } else {
                actorViewCenterX = getCenterX(actorView);
            }
            distX = actorViewCenterX;
        }

        mRestoreAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
        mRestoreAnimator.setInterpolator(DEFAULT_SPRING_INTERPOLATOR);
        mRestoreAnimator.setDuration(ATTRACT_ADSORB_ANIMDURATION);
        int centerActorX = getCenterX(actorView);

        // Turned into a translation relative to the actor's current centre; a target centre of
        // 900, an actor centre of 400 and zero translation give 500.
        distX =
                distX
                        + mRecentsView.getOrientationHandler().getTranslationX(actorView)
                        - centerActorX;
        int scroll;
        // On layouts not natural to the launcher, the list-axis offset and the scroll are applied
        // on Y instead of X.
        if (mRecentsView.getOrientationHandler().isLayoutNaturalToLauncher()) {
            srcViewStatus.setDeltaX(distX);
            scroll = mRecentsView.getScrollX();
        } else {
            srcViewStatus.setDeltaY(distX);
            scroll = mRecentsView.getScrollY();
        }
        // Kept hidden until the animator's start callback shows it at the offset position.
        actorView.setAlpha(0.0F);
        addListenerForRestoreAnimator(actorView, srcViewStatus, distX, scroll);
        mRestoreAnimator.start();
    }

    /**
     * On each frame the start offset follows RecentsView's scroll since the return began, and the
     * actor moves to DEFAULT_STATUS. The circle clip stays full for the first 30%, then opens
     * linearly: a value of 0.65 gives clip progress 0.5.
     */
    private void addListenerForRestoreAnimator(TaskThumbnailView actorView, ViewStatus srcViewStatus, float distX,
        int scroll) {
        mRestoreAnimator.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();

                    if (mRecentsView.getOrientationHandler().isLayoutNaturalToLauncher()) {
                        srcViewStatus.setDeltaX(distX + (mRecentsView.getScrollX() - scroll));
                    } else {
                        srcViewStatus.setDeltaY(distX + (mRecentsView.getScrollY() - scroll));
                    }
                    motionView(actorView, value, value, srcViewStatus, ViewStatus.DEFAULT_STATUS);
                    float clipValue =
                            Float.compare(value, 0.3F) < 0
                                    ? 0.0F
                                    : (value - 0.3F) / 0.7F;
                    actorView.setClip2CircleAnimProgress(1.0F - clipValue);
                }
            });
        mRestoreAnimator.addListener(
            new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    actorView.resetView();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    actorView.setAlpha(1.0F);
                }
            });
    }

    /**
     * Centre on the list axis: location plus half the scaled primary size, signed by layout
     * direction.
     */
    private int getCenterX(View view) {
        view.getLocationOnScreen(mLoc);

        return mLoc[mRecentsView.getOrientationHandler().getLocationIndexX()]
                + mRecentsView.getOrientationHandler().getTaskLayoutDirection(false)
                * ((int) (mRecentsView.getOrientationHandler().getPrimarySize(view) * view.getScaleX()) >> 1);
    }

    /**
     * Thumbnail variant: measured with the task view unscaled, and half the size is always added
     * whatever the layout direction.
     */
    private int getCenterX(TaskThumbnailView view) {
        getViewLocation(view, mLoc);

        return mLoc[mRecentsView.getOrientationHandler().getLocationIndexX()]
                + ((int) (mRecentsView.getOrientationHandler().getPrimarySize(view) * view.getScaleX()) >> 1);
    }

    private boolean isSelected(float scrollDelta) {
        return Float.compare(scrollDelta, SELECT_THRESHOLD) > 0;
    }

    /**
     * Sets the direction when the finger is beyond either threshold. Between them it stops the
     * scroll and clears the direction, doing so only once per exit from an edge.
     */
    private boolean isNeedAutoScroll(float rawX) {
        if (Float.compare(rawX, mAutoScrollMaxThreshold) > 0) {
            mAutoScrollFlag = AUTO_SCROLL_RIGHT;
            return true;
        } else if (Float.compare(rawX, mAutoScrollMinThreshold) < 0) {
            mAutoScrollFlag = AUTO_SCROLL_LEFT;
            return true;
        } else {
            if (mAutoScrollFlag != AUTO_SCROLL_NONE) {
                mAttractGroup.stopScroll();
                mAutoScrollFlag = AUTO_SCROLL_NONE;
            }
            return false;
        }
    }

    /**
     * Only one message is queued at a time, so holding the finger at an edge scrolls one step
     * every 1500 ms while moves keep arriving.
     */
    private void sendAutoScrollMsg(int delay) {
        if (!mHandler.hasMessages(MSG_AUTO_SCROLL)) {
            mHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, delay);
            mIsTobeAutoScroll = true;
        }
    }

    private void cancelAutoScrollMsg() {
        if (mIsTobeAutoScroll || mHandler.hasMessages(MSG_AUTO_SCROLL)) {
            mHandler.removeMessages(MSG_AUTO_SCROLL);
        }
    }

    /**
     * Select direction: the ratio |rawDelta| / mMaxDelta (1 if mMaxDelta is 0; -300 over 1500
     * gives 0.2) is shaped by two curves; the actor moves toward mMaxActorYdelta and shrinks
     * toward 0.4. If its top then lies past mMaxBottom, the previous translation and scale are
     * restored so the card stops at the list. Other direction: unselect if selected, reset
     * progress, and make a damped move toward 150 px over 600 px of drag.
     */
    private void applyStatus2Actor(float degree, float rawDelta) {
        if (Float.compare(degree, 0.0F) < 0) {
            float rate = Float.compare(mMaxDelta, 0.0F) == 0 ? 1.0F : Math.abs(rawDelta) / mMaxDelta;
            mCurrentRateY = mDynamicActorRateY.getProgress(rate);
            float scaleRate = mDynamicActorRateScale.getProgress(rate);
            float translationY = mRecentsView.getOrientationHandler().getTranslationY(mActorView);
            mRecentsView.getOrientationHandler().setTranslationY(
                mActorView,
                mRecentsView.getOrientationHandler().getTaskLayoutDirection(true)
                    * (mSrcActorStatus.mDeltaY + mCurrentRateY * (mMaxActorYdelta - mSrcActorStatus.mDeltaY) * degree));

            float translationScaleX = mActorView.getScaleX();
            float translationScaleY = mActorView.getScaleY();
            float scale = mSrcActorStatus.mScale
                + (MIN_SCALE - mSrcActorStatus.mScale) * Math.min(scaleRate * RATE_Y_ACTORFACTOR, 1.0F);
            mActorView.setScaleX(scale);
            mActorView.setScaleY(scale);
            mActorView.getGlobalVisibleRect(mTempRect);
            int top = mRecentsView.getOrientationHandler().getRectTop(mTempRect);
            int bottom = mMaxBottom;
            if (mRecentsView.getOrientationHandler().getTaskLayoutDirection(true) * top
                    < mRecentsView.getOrientationHandler().getTaskLayoutDirection(true) * bottom) {
                mRecentsView.getOrientationHandler().setTranslationY(mActorView, translationY);
                mActorView.setScaleX(translationScaleX);
                mActorView.setScaleY(translationScaleY);
            }
        } else {
            // 向下拖动时卡片只做阻尼位移
            if (isSelected(mCurrentRateY)) {
                playLottieAnimInternal(false);
            }
            mCurrentRateY = 0.0F;
            float downRate = Math.abs(rawDelta) / MAX_ACTOR_DOWNDELTA;
            float downScale = mDynamicActorRateDownY.getProgress(downRate);
            mRecentsView.getOrientationHandler().setTranslationY(
                mActorView,
                mRecentsView.getOrientationHandler().getTaskLayoutDirection(true)
                    * (mSrcActorStatus.mDeltaY + (MAX_ACTOR_DOWNYDELTA - mSrcActorStatus.mDeltaY) * downScale));
        }
    }

    private void applyStatus2Attract() {
        // value is the finger's offset from the item centre, and its ratio to half the pitch
        // drives the lean. The lean target is 0.6 of half the pitch in the offset's direction, for
        // example 75 px for a half pitch of 125. Below the threshold the lean fades in with
        // progress, so at progress 0.075 it is halved. The lift is progress times 2.2, capped at
        // 1.
        float value = (float) (mAttractOffset - mAttractHalfWidth);
        float rateX = mDynamicAttractRateX.getRate(Math.abs(value / mAttractHalfWidth));
        float deltaX = mAttractHalfWidth * DYNAMIC_RATE_ATTRACTX * Math.signum(value);
        if (mCurrentRateY <= SELECT_THRESHOLD) {
            rateX *= mCurrentRateY / SELECT_THRESHOLD;
        }
        float oldDeltaY =
                mRecentsView.getOrientationHandler().getSecondaryValue(
                    mDstAttractStatus.mDeltaX,
                    mDstAttractStatus.mDeltaY);
        mDstAttractStatus.setDeltaX(mRecentsView.getOrientationHandler().getPrimaryValue(deltaX, oldDeltaY));
        mDstAttractStatus.setDeltaY(mRecentsView.getOrientationHandler().getSecondaryValue(deltaX, oldDeltaY));

        float showRateX = rateX;
        float showRateY = Math.min(mCurrentRateY * RATE_Y_FACTOR, 1.0F);
        motionAttractView(
            mRecentsView.getOrientationHandler().getTaskLayoutDirection(true) * mRecentsView.getOrientationHandler()
                .getPrimaryValue(showRateX, showRateY),
            mRecentsView.getOrientationHandler().getSecondaryValue(showRateX, showRateY));
    }

    /**
     * Interpolates the attract view and its neighbours between their source and target states;
     * scale follows the secondary-axis fraction. During a drag, a view with a running adsorb
     * animator is left to that animator; once released, all views are written.
     */
    private void motionAttractView(float fractionX, float fractionY) {
        mCurrentAttractStatus
                .setDeltaX(
                        mSrcAttractStatus.mDeltaX
                                + (mDstAttractStatus.mDeltaX - mSrcAttractStatus.mDeltaX)
                                * fractionX)
                .setDeltaY(
                        mSrcAttractStatus.mDeltaY
                                + (mDstAttractStatus.mDeltaY - mSrcAttractStatus.mDeltaY)
                                * fractionY)
                .setScale(
                        mSrcAttractStatus.mScale
                                + (mDstAttractStatus.mScale - mSrcAttractStatus.mScale)
                                * Math.abs(
                                        mRecentsView.getOrientationHandler().getSecondaryValue(fractionX, fractionY)));
        mCurrentAttractLRStatus
                .setDeltaX(
                        mSrcAttractLrStatus.mDeltaX
                                + (mDstAttractLrStatus.mDeltaX - mSrcAttractLrStatus.mDeltaX)
                                * fractionX)
                .setDeltaY(
                        mSrcAttractLrStatus.mDeltaY
                                + (mDstAttractLrStatus.mDeltaY - mSrcAttractLrStatus.mDeltaY)
                                * fractionY)
                .setScale(
                        mSrcAttractLrStatus.mScale
                                + (mDstAttractLrStatus.mScale - mSrcAttractLrStatus.mScale)
                                * Math.abs(
                                        mRecentsView.getOrientationHandler().getSecondaryValue(fractionX, fractionY)));
        Optional<Animator> attractAdsorbAnimator = obtainAdsorbAnimator(mAttractView);
        if (mTouchStatus == TOUCH_STATUS_UP
                || !attractAdsorbAnimator.isPresent()
                || !attractAdsorbAnimator.get().isRunning()) {
            mCurrentAttractStatus.apply2View(mAttractView);
        }

        Optional<Animator> attractLeftAdsorbAnimator = obtainAdsorbAnimator(mAttractLeftView);
        Optional<Animator> attractRightAdsorbAnimator = obtainAdsorbAnimator(mAttractRightView);
        if (mTouchStatus == TOUCH_STATUS_UP
                || !attractLeftAdsorbAnimator.isPresent()
                || !attractLeftAdsorbAnimator.get().isRunning()) {
            mCurrentAttractLRStatus.apply2View(mAttractLeftView);
        }

        if (mTouchStatus == TOUCH_STATUS_UP
                || !attractRightAdsorbAnimator.isPresent()
                || !attractRightAdsorbAnimator.get().isRunning()) {
            mCurrentAttractLRStatus.apply2View(mAttractRightView);
        }
    }

    /**
     * Linear interpolation of translation on each axis, with scale following the Y fraction. An
     * IllegalArgumentException from the setters is logged and ignored.
     */
    private void motionView(View attractView, final float fractionX, final float fractionY, ViewStatus srcStatus,
        ViewStatus dstStatus) {
        if (attractView == null) {
            return;
        }
        try {
            attractView.setTranslationX(srcStatus.mDeltaX + (dstStatus.mDeltaX - srcStatus.mDeltaX) * fractionX);
            attractView.setTranslationY(srcStatus.mDeltaY + (dstStatus.mDeltaY - srcStatus.mDeltaY) * fractionY);
            attractView.setScaleX(srcStatus.mScale + (dstStatus.mScale - srcStatus.mScale) * fractionY);
            attractView.setScaleY(srcStatus.mScale + (dstStatus.mScale - srcStatus.mScale) * fractionY);
        } catch (IllegalArgumentException e) {
            Logger.warn("motionView illegal argument");
        }
    }

    /**
     * Finds the attached item whose centre is nearest mRawX. Rotation is zeroed while the location
     * is read, then set to the handler's rotation. An item within half a pitch returns at once;
     * otherwise the nearest item is kept. mAttractOffset is set for the chosen item. Returns -1
     * when there are no children.
     */
    private int seekAttractIndex() {
        float minDelta = Float.MAX_VALUE;
        int currentCenterViewPosition = DEFAULT_ATTRACT_INDEX;
        for (int i = 0; i < mAttractGroup.getChildCount(); i++) {
            View view = mAttractGroup.getChildAt(i);
            if (view == null) {
                continue;
            }
            view.setRotation(0.0F);
            view.getLocationOnScreen(mLoc);

            view.setRotation(mRecentsView.getOrientationHandler().getDegreesRotated());
            int centerX = mLoc[mRecentsView.getOrientationHandler().getLocationIndexX()] + (view.getWidth() >> 1);
            float distance = mRawX - centerX;
            float absDistance = Math.abs(distance);
            if (Float.compare(absDistance, mAttractHalfWidth) < 0) {
                mAttractOffset = (int) (distance + mAttractHalfWidth);
                return mAttractGroup.getChildAdapterPosition(view);
            } else if (Float.compare(absDistance, minDelta) < 0) {
                minDelta = absDistance;
                mAttractOffset = (int) (distance + mAttractHalfWidth);
                currentCenterViewPosition = mAttractGroup.getChildAdapterPosition(view);
            }
        }

        return currentCenterViewPosition;
    }

    /**
     * Switches the attract item when the nearest position changes; a negative mRawX or a result of
     * -1 is ignored. When selected, it vibrates, plays select on the new item and unselect on the
     * old one; if only the previous move was selected, it unselects the old one. The old three
     * views are tagged to animate back to rest and the new ones to the current status.
     */
    private void seekAttractView() {
        if (Float.compare(mRawX, 0.0F) < 0) {
            return;
        }
        int beforeAttractIndex = mAttractIndex;
        int afterAttractIndex = seekAttractIndex();
        if (afterAttractIndex == beforeAttractIndex || afterAttractIndex == DEFAULT_ATTRACT_INDEX) {
            return;
        }
        View beforeAttractView = mAttractView;
        View beforeAttractLeftView = mAttractLeftView;
        View beforeAttractRightView = mAttractRightView;
        mAttractView = getAttractView(afterAttractIndex).orElse(null);
        mAttractLeftView = getAttractView(afterAttractIndex - 1).orElse(null);
        mAttractRightView = getAttractView(afterAttractIndex + 1).orElse(null);
        boolean isAfterSelected = isSelected(mCurrentRateY);
        if (isAfterSelected) {
            VibratorUtil.doVibrateExLongPress();
            playLottieAnimInternal(afterAttractIndex, LottieStatus.L_ON_SELECT, false, null);
            final int finalAttractIndex = mAttractIndex;
            playLottieAnimInternal(mAttractIndex, LottieStatus.L_UN_SELECT, false, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetAttractIcon(finalAttractIndex);
                }
            });
        }

        boolean isBeforeSelected = isSelected(mLastRateY);
        if (!isAfterSelected && isBeforeSelected) {
            playLottieAnimInternal(mAttractIndex, LottieStatus.L_UN_SELECT);
        }
        mAttractIndex = afterAttractIndex;
        addRestoreStatus(beforeAttractView);
        addRestoreStatus(beforeAttractLeftView);
        addRestoreStatus(beforeAttractRightView);
        // ArraySet drops duplicates, so a view that was a neighbour and is now the centre animates
        // once, with the target that packAnimValues writes last.
        ArraySet<View> animViewStartStatus = new ArraySet<>();
        animViewStartStatus.add(beforeAttractView);
        animViewStartStatus.add(beforeAttractLeftView);
        animViewStartStatus.add(beforeAttractRightView);
        // New positions without an attached view are animated by key and pick up their view once
        // it appears.
        SparseArray<ViewStatus> animViewEndStatus = new SparseArray<>();
        packAnimValues(animViewStartStatus, animViewEndStatus);
        anim2ViewStatus(animViewStartStatus);
        anim2ViewStatus(animViewEndStatus);
    }

    private void packAnimValues(ArraySet<View> animViewStartStatus, SparseArray<ViewStatus> animViewEndStatus) {
        packAnimValuesForView(animViewStartStatus, animViewEndStatus, mAttractView, mAttractIndex,
                mCurrentAttractStatus);
        packAnimValuesForView(animViewStartStatus, animViewEndStatus, mAttractLeftView, mAttractIndex - 1,
                mCurrentAttractLRStatus);
        packAnimValuesForView(animViewStartStatus, animViewEndStatus, mAttractRightView, mAttractIndex + 1,
                mCurrentAttractLRStatus);
    }

    /**
     * An attached view animates from its present state to currentStatus; an unattached position is
     * queued by index with currentStatus as its end.
     */
    private void packAnimValuesForView(ArraySet<View> animViewStartStatus, SparseArray<ViewStatus> animViewEndStatus,
            View view, int index, ViewStatus currentStatus) {
        if (view == null) {
            animViewEndStatus.put(index, currentStatus);
        } else {
            addViewStatus(view, ViewStatus.obtain(view), currentStatus);
            animViewStartStatus.add(view);
        }
    }

    /**
     * A missing device adapter or an unknown index counts as local, so Lottie plays and going into
     * a device are skipped for it.
     */
    private boolean isAttractLocalDevice(int index) {
        RecyclerView.Adapter adapter = mAttractGroup.getAdapter();
        if (!(adapter instanceof DeviceRecycleViewAdapter)) {
            return true;
        }
        DeviceRecycleViewAdapter recycleViewAdapter = ((DeviceRecycleViewAdapter) adapter);
        EnhancedDeviceBasicInfo deviceInfo = recycleViewAdapter.getDeviceInfoByIndex(index);

        if (deviceInfo == null) {
            return true;
        }

        return deviceInfo.isLocalDevice();
    }

    private void anim2ViewStatus(ArraySet<View> animViewStartStatus) {
        for (View view : animViewStartStatus) {
            if (view == null) {
                continue;
            }
            doAdsorbAnim(view);
        }
    }

    /**
     * For positions with no view yet, animates from DEFAULT_STATUS to the target and looks the
     * view up each frame until it is found. The animator is tagged on the view only if the view
     * exists when it starts.
     */
    private void anim2ViewStatus(SparseArray<ViewStatus> animMap) {
        for (int j = 0; j < animMap.size(); j++) {
            final int key = animMap.keyAt(j);
            final ViewStatus dstViewStatus = animMap.valueAt(j);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            valueAnimator.setDuration(ATTRACT_ADSORB_ANIMDURATION);
            valueAnimator.setInterpolator(DEFAULT_SPRING_INTERPOLATOR);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                View view;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = animation.getAnimatedFraction();
                    if (view == null) {
                        getAttractView(key).ifPresent(v -> {
                            view = v;
                        });
                    }

                    motionView(view, fraction, fraction, ViewStatus.DEFAULT_STATUS, dstViewStatus);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    getAttractView(key).ifPresent(view -> {
                        clearViewTags(view);
                    });
                }
            });
            getAttractView(key).ifPresent(view -> {
                addAdsorbAnimator(view, valueAnimator);
            });
            valueAnimator.start();
        }
    }

    /**
     * Cancels the view's running adsorb animator, then animates from the tagged source to the
     * tagged target; missing tags fall back to DEFAULT_STATUS. The tags are cleared when the
     * animation ends.
     */
    private void doAdsorbAnim(View view) {
        ViewStatus srcStatus = obtainSrcViewStatus(view);
        ViewStatus dstStatus = obtainDstViewStatus(view);
        if (srcStatus == null || dstStatus == null) {
            return;
        }

        obtainAdsorbAnimator(view).ifPresent(animator -> {
            if (animator.isRunning()) {
                animator.cancel();
            }
        });

        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(ATTRACT_ADSORB_ANIMDURATION);
        animator.setInterpolator(DEFAULT_SPRING_INTERPOLATOR);
        animator.addUpdateListener(animation -> {
            float fraction = animation.getAnimatedFraction();
            motionView(view, fraction, fraction, srcStatus, dstStatus);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clearViewTags(view);
            }
        });
        addAdsorbAnimator(view, animator);
        animator.start();
    }

    /**
     * Tags the view to animate from where it is now back to rest.
     */
    private void addRestoreStatus(View view) {
        addViewStatus(view, ViewStatus.obtain(view), ViewStatus.DEFAULT_STATUS);
    }

    private void addViewStatus(View view, ViewStatus srcViewStatus, ViewStatus dstViewStatus) {
        if (view != null) {
            view.setTag(R.id.src_view_status, srcViewStatus);
            view.setTag(R.id.dst_view_status, dstViewStatus);
        }
    }

    private void addAnimInfo(View view, AnimInfo animInfo) {
        if (view != null) {
            view.setTag(R.id.anim_info, animInfo);
        }
    }

    private void addAdsorbAnimator(View animView, Animator animator) {
        if (animView != null) {
            animView.setTag(R.id.adsorb_animator, animator);
        }
    }

    /**
     * Empty for a null view or a tag that is not an Animator.
     */
    private Optional<Animator> obtainAdsorbAnimator(View view) {
        if (view == null) {
            return Optional.empty();
        }

        Object object = view.getTag(R.id.adsorb_animator);

        if (!(object instanceof Animator)) {
            return Optional.empty();
        }

        return Optional.of((Animator) object);
    }

    private ViewStatus obtainSrcViewStatus(View view) {
        return obtainViewStatus(view, R.id.src_view_status);
    }

    private ViewStatus obtainDstViewStatus(View view) {
        return obtainViewStatus(view, R.id.dst_view_status);
    }

    private void clearViewTags(View view) {
        if (view != null) {
            view.setTag(R.id.src_view_status, null);
            view.setTag(R.id.dst_view_status, null);
            view.setTag(R.id.adsorb_animator, null);
        }
    }

    /**
     * Falls back to DEFAULT_STATUS for a null view or a missing tag, so callers never get null.
     */
    private ViewStatus obtainViewStatus(View view, int viewStatusTag) {
        if (view == null) {
            return ViewStatus.DEFAULT_STATUS;
        }

        Object viewStatus = view.getTag(viewStatusTag);
        if (!(viewStatus instanceof ViewStatus)) {
            return ViewStatus.DEFAULT_STATUS;
        }

        return (ViewStatus) viewStatus;
    }

    /**
     * Reads and removes the move info, so each release's index is used once.
     */
    private Optional<AnimInfo> popAnimInfo(View view) {
        if (view == null) {
            return Optional.empty();
        }

        Object value = view.getTag(R.id.anim_info);
        if (!(value instanceof AnimInfo)) {
            return Optional.empty();
        }

        view.setTag(R.id.anim_info, null);

        return Optional.of((AnimInfo) value);
    }

    /**
     * Routes this task's session states: -10000 to success; 3, -10001, -10002 and 6 to failure; 7
     * to cancel start; 8 to cancel success; any other state is only logged. Failure and cancel
     * success fall back to index -1 when no info was stored.
     */
    @Override
    public void onStateChanged(MoveWindowSession session, TaskView taskView, int state) {
        if (session == null || taskView == null) {
            return;
        }

        EnhancedDeviceBasicInfo toDevice = session.getToDevice();
        Task primaryTask = session.getPrimaryTask();
        if (toDevice == null || primaryTask == null) {
            return;
        }
        Logger.info(TAG, "onStateChanged: " + MoveWindowState.getStateString(state));

        if (state == -10000) {
            popAnimInfo(taskView);
            onMoveSuccess(toDevice, taskView);
        } else if (state == 3
                || state == -10001
                || state == -10002
                || state == 6) {
            onMoveFailed(toDevice, taskView, popAnimInfo(taskView).orElse(new AnimInfo(DEFAULT_ATTRACT_INDEX)));
        } else if (state == 7) {
            onCancelMove(toDevice);
        } else if (state == 8) {
            onCancelMoveSuccess(
                toDevice,
                taskView,
                popAnimInfo(taskView).orElse(new AnimInfo(DEFAULT_ATTRACT_INDEX)));
        } else {
            Logger.info("onStateChanged do nothing.");
        }
    }

    /**
     * Searches only attached children, so it returns -1 once the device has scrolled off screen.
     */
    private int getIndexByDeviceInfo(EnhancedDeviceBasicInfo deviceInfo) {
        RecyclerView.Adapter adapter = mAttractGroup.getAdapter();
        if (!(adapter instanceof DeviceRecycleViewAdapter)) {
            return DEFAULT_ATTRACT_INDEX;
        }

        DeviceRecycleViewAdapter recycleViewAdapter = (DeviceRecycleViewAdapter) adapter;
        for (int i = 0; i < mAttractGroup.getChildCount(); i++) {
            View view = mAttractGroup.getChildAt(i);
            if (view == null) {
                continue;
            }

            int index = mAttractGroup.getChildAdapterPosition(view);
            EnhancedDeviceBasicInfo target = recycleViewAdapter.getDeviceInfoByIndex(index);

            if (deviceInfo.equals(target)) {
                return index;
            }
        }

        return DEFAULT_ATTRACT_INDEX;
    }

    /**
     * Lottie colour callback: returns the theme accent, or blue if it is unset, reading the
     * attribute on every call.
     */
    @Override
    public Integer getValue(LottieFrameInfo<Integer> frameInfo) {
        int[] attrs = new int[]{android.R.attr.colorAccent};

        TypedArray typedArray = mRecentsView.getContext().obtainStyledAttributes(attrs);
        int colorAccent = typedArray.getColor(0, Color.BLUE);

        typedArray.recycle();
        return colorAccent;
    }

    /**
     * Showing or hiding the device list drops any attract state and ends the current drag state.
     */
    @Override
    public void onShow() {
        resetAttract();
        resetStatus();
    }

    @Override
    public void onHide() {
        resetAttract();
        resetStatus();
    }

    /**
     * Switches the dragged task; a null task is ignored and the current one is kept.
     */
    public GestureMotionUtil setActorView(TaskView taskView) {
        if (taskView == null) {
            return this;
        }
        mTaskView = taskView;
        mActorView = taskView.getThumbnail();

        return this;
    }

    public void applyDragStartStatus() {
        setAutoScrollThreshold();
    }

    private void setLocalDeviceEnable(boolean isEnable) {
        RecyclerView.Adapter adapter = mAttractGroup.getAdapter();

        if (adapter instanceof DeviceRecycleViewAdapter) {
            ((DeviceRecycleViewAdapter) adapter).setLocalDeviceEnable(isEnable);
        }
    }

    /**
     * Reads the auto scroll thresholds from the launcher's device list; if the launcher or the
     * list is missing, the previous values stay.
     */
    private void setAutoScrollThreshold() {
        if (Launcher.getLauncher() == null) {
            return;
        }

        DeviceRecycleView deviceRecycleView = (DeviceRecycleView) Launcher.getLauncher().getRecentDeviceListView();
        if (deviceRecycleView != null) {
            mAutoScrollMinThreshold = deviceRecycleView.getAutoScrollMinThreshold();
            mAutoScrollMaxThreshold = deviceRecycleView.getAutoScrolMaxThreshold();
        } else {
            Logger.err(TAG, "deviceRecycleView == null");
        }
    }

    /**
     * Measures the first item's background as if fully grown: scale 1.3 and translation 100 are
     * set, the visible rect is read, then both are restored. The icon padding is subtracted in the
     * layout direction. Returns 0 when there is no suitable child.
     */
    private int getMaxBottom() {
        int result = 0;
        if (mAttractGroup.getChildCount() > 0) {
            View view = mAttractGroup.getChildAt(0);
            RecyclerView.ViewHolder viewHolder = mAttractGroup.getChildViewHolder(view);
            if (!(viewHolder instanceof DeviceViewHolder)) {
                return result;
            }

            DeviceViewHolder holder = (DeviceViewHolder) viewHolder;
            if (holder.getBackgroundView() == null) {
                return result;
            }
            View backgroundView = holder.getBackgroundView();
            backgroundView.getGlobalVisibleRect(mTempRect);
            float scale = backgroundView.getScaleY();
            float translationY = backgroundView.getTranslationY();
            backgroundView.setScaleY(MAX_ATTRACT_SCALE);
            backgroundView.setTranslationY(MAX_ATTRACT_YDELTA);
            backgroundView.getGlobalVisibleRect(mTempRect);
            backgroundView.setScaleY(scale);
            backgroundView.setTranslationY(translationY);

            result =
                    (int) (mRecentsView.getOrientationHandler().getRectBottom(mTempRect)
                            - mRecentsView.getOrientationHandler().getTaskLayoutDirection(
                                true)
                            * mDeviceItemIconPadding);
        }
        return result;
    }

    /**
     * Ends the drag state so the next ready() records again and list scrolls stop re-picking the
     * attract item.
     */
    private void resetStatus() {
        mIsHasReady = false;
        mTouchStatus = TOUCH_STATUS_UP;
    }

    public GestureMotionListener getListener() {
        return mGestureMotionListener;
    }

    /**
     * The pitch is halved with a shift, so an odd width of 251 gives a half pitch of 125.
     */
    public GestureMotionUtil setAttractWidth(int attractWidth) {
        mAttractWidth = attractWidth;
        mAttractHalfWidth = attractWidth >> 1;

        return this;
    }

    public GestureMotionUtil setListener(GestureMotionListener listener) {
        mGestureMotionListener = listener;
        return this;
    }

    /**
     * Translation pair and uniform scale for a view, used as the start and end points of every
     * interpolation here.
     */
    private static class ViewStatus {
        /**
         * Shared rest state at zero translation and scale 1. Its translation setters return it
         * unchanged, so code handed DEFAULT_STATUS cannot move it; copy() gives a mutable
         * instance.
         */
        static final ViewStatus DEFAULT_STATUS = new ViewStatus(0.0f, 0.0f, 1.0f) {
            @Override
            public ViewStatus setDeltaX(float deltaX) {
                return DEFAULT_STATUS;
            }

            @Override
            public ViewStatus setDeltaY(float deltaY) {
                return DEFAULT_STATUS;
            }
        };

        float mDeltaX;

        float mDeltaY;

        float mScale;

        ViewStatus(float deltaX, float deltaY, float scale) {
            mDeltaX = deltaX;
            mDeltaY = deltaY;
            mScale = scale;
        }

        protected ViewStatus copy() {
            return new ViewStatus(mDeltaX, mDeltaY, mScale);
        }

        /**
         * Skips a null view or any NaN or infinite value, leaving the view unchanged.
         */
        public void apply2View(View view) {
            Boolean isScaleValid = !Float.isNaN(mScale) && !Float.isInfinite(mScale);
            Boolean isDeltaXValid = !Float.isNaN(mDeltaX) && !Float.isInfinite(mDeltaX);
            Boolean isDeltaYValid = !Float.isNaN(mDeltaY) && !Float.isInfinite(mDeltaY);
            if (view != null && isScaleValid && isDeltaXValid && isDeltaYValid) {
                view.setScaleX(mScale);
                view.setScaleY(mScale);
                view.setTranslationX(mDeltaX);
                view.setTranslationY(mDeltaY);
            }
        }

        /**
         * Euclidean distance between the two translations; scale is not included.
         */
        public float distance(ViewStatus curViewStatus) {
            float xDis = mDeltaX - curViewStatus.mDeltaX;
            float yDis = mDeltaY - curViewStatus.mDeltaY;

            return (float) Math.sqrt(xDis * xDis + yDis * yDis);
        }

        /**
         * Scale is read from X only; a null view yields DEFAULT_STATUS.
         */
        public static ViewStatus obtain(View view) {
            if (view == null) {
                return DEFAULT_STATUS;
            }

            return new ViewStatus(view.getTranslationX(), view.getTranslationY(), view.getScaleX());
        }

        /**
         * Uses the first non-null view, so one neighbour stands for both; with none it returns
         * DEFAULT_STATUS.
         */
        public static ViewStatus obtain(View[] views) {
            if (views == null) {
                return DEFAULT_STATUS;
            }

            for (View view : views) {
                if (view != null) {
                    return new ViewStatus(view.getTranslationX(), view.getTranslationY(), view.getScaleX());
                }
            }

            return DEFAULT_STATUS;
        }

        public ViewStatus setDeltaX(float deltaX) {
            mDeltaX = deltaX;
            return this;
        }

        public ViewStatus setDeltaY(float deltaY) {
            mDeltaY = deltaY;
            return this;
        }

        public ViewStatus setScale(float scale) {
            mScale = scale;
            return this;
        }
    }

    /**
     * Attract index saved at release, so a failed or cancelled move can return the card to that
     * item.
     */
    private static class AnimInfo {
        int mAttractIndex;

        AnimInfo(int attractIndex) {
            mAttractIndex = attractIndex;
        }
    }

    /**
     * Arguments of a Lottie play that was deferred until its item's view is attached.
     */
    private static class LottieAnimValue {
        LottieStatus mLottieStatus;

        boolean mIsRepeat;

        AnimatorListenerAdapter animatorListener;

        LottieAnimValue(LottieStatus lottieStatus, boolean isRepeat,
                AnimatorListenerAdapter animatorListenerAdapter) {
            mLottieStatus = lottieStatus;
            mIsRepeat = isRepeat;
            animatorListener = animatorListenerAdapter;
        }
    }
}
