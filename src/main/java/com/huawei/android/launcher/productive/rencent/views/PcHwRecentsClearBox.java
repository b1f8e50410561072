/*
 * Shows a clear-all button and a free/total memory line over the PC recents view, and clears
 * recent tasks when the button is tapped. A tap starts two things at once: a RemoveTaskThread that
 * removes the chosen task ids and then shows a toast with the memory it released, and an
 * AnimatorSet that animates the visible task views out and then resets the recents view. The
 * memory line is rebuilt on a private HandlerThread whenever a REFRESH_MEMORY message arrives. The
 * last free size it reads is kept as the "before" value for the toast. A process-wide in-remove
 * flag in HwRecentsTaskUtils, set in startRemoveTask and cleared in releaseRemoveTask, keeps a
 * second removal from starting while one runs.
 */
package com.huawei.android.launcher.productive.rencent.views;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.systemui.shared.recents.hwutil.HwRecentsTaskUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.Insettable;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.Curves;
import com.huawei.android.launcher.folder.FolderAnimationHelper;
import com.huawei.android.launcher.productive.PcDisplayRotationListener;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rencent.utils.PcAppMultiTask;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherState;
import com.huawei.android.launcher.productive.rencent.utils.PcLauncherStateManager;
import com.huawei.android.launcher.productive.rencent.utils.PcRecentsAnimUtils;
import com.huawei.android.launcher.productive.wallpaper.PcLauncherWallpaperManager;
import com.huawei.android.launcher.quickstep.inputconsumers.OtherActivityInputConsumer;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.inputconsumers.InputConsumer;
import com.huawei.android.launcher.quickstep.util.HwRecentTaskCustomUtils;
import com.huawei.android.launcher.utils.IntentUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.define.Location2D;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.interact.ToastUtil;
import com.huawei.android.launcher.utils.system.RunningState;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.views.BaseDragLayer;
import com.huawei.android.launcher.widget.MemoryManager;
import com.huawei.launcher.cust.CustUtils;
import com.huawei.systemmanager.power.HwBatteryStatsManager;
import com.huawei.systemmanager.power.IHwPGSdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PcHwRecentsClearBox<T extends PcRecentsView> extends RelativeLayout
    implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, Insettable {
    private static final String TAG = "PcHwRecentsClearBox ";
    private static final String MEM_THREAD_NAME = "HwRecentsClear_Handler";
    /**
     * Message code for SubThreadHandler; removeMessages before each send keeps at most one refresh
     * queued.
     */
    private static final int REFRESH_MEMORY = 8;
    private static final int EMPTY_VIEW_COUNT = 0;
    /**
     * Durations and delays below are in milliseconds and feed the timing sums in
     * dismissTaskAnimation.
     */
    private static final int TASK_DISMISS_ANIMATION_DURATION = 350;
    private static final int UNLOCKED_TASK_ANIMATION_STAGGER_DELAY = 20;
    private static final int LOCKED_TASK_ANIMATION_DURATION = 450;
    private static final int UNLOCKED_TASK_ANIMATION_DELAY = 250;
    private static final int HOME_ENTER_ANIMATION_DURATION = 300;
    private static final int HOME_ENTER_ANIMATION_START_DELAY = 20;
    private static final int BLUR_START_DELAY = 150;
    private static final long BLUR_DURATION = 150L;
    /**
     * Theme set on the removal thread's context before the result toast text is built.
     */
    private static final int RES_TO_SHOW_TOAST = android.R.style.Theme_DeviceDefault_Light;

    /**
     * Animator property that maps a float to this view's alpha; a null target is logged and
     * ignored on set, and reads as 0 on get.
     */
    private static final FloatProperty<PcHwRecentsClearBox> CLEAR_VIEW_ALPHA =
        new FloatProperty<PcHwRecentsClearBox>("clearViewAlpha") {
            @Override
            public void setValue(PcHwRecentsClearBox clearViewAlpha, float value) {
                if (clearViewAlpha == null) {
                    Logger.warn(TAG, "setValue input param is null.");
                    return;
                }
                clearViewAlpha.setAlpha(value);
            }

            @Override
            public Float get(PcHwRecentsClearBox clearViewAlpha) {
                if (clearViewAlpha == null) {
                    Logger.warn(TAG, "get input param is null.");
                    return 0.0f;
                }
                return clearViewAlpha.getAlpha();
            }
        };

    private static final String IS_GET_MORE_CACHE = "hw_launcher_enable_getmorecached";
    private static String sIsGetMoreCached = null;
    /**
     * Counted down by sRemoveTaskOverReceiver; removeTaskProcess replaces it before each
     * remove-all request and sets it to null afterwards, so the receiver checks for null.
     */
    private static CountDownLatch sPcCountDownLatch = new CountDownLatch(1);

    // releases the waiting remove-all thread once the trim reply arrives
    private static final BroadcastReceiver sRemoveTaskOverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                Logger.err(TAG + "in sRemoveTaskOverReceiver intent is null");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                Logger.err(TAG + "in sRemoveTaskOverReceiver action is null");
            } else if ("com.huawei.systemmanager.action.REPLY_TRIM_ALL".equals(action)) {
                Logger.info(TAG, " get a remove task finish rsp, rspId:"
                    + IntentUtils.getIntentLongExtra(intent, "request_id", 0L));
                if (sPcCountDownLatch != null) {
                    sPcCountDownLatch.countDown();
                }
            } else {
                Logger.info(TAG, "unKnow action in sRemoveTaskOverReceiver:" + action);
            }
        }
    };

    private Animator mClearBoxAnimator;

    private T mPcRecentsView;
    private ImageView mPcClearAll;
    private TextView mMemInfo;
    /**
     * Free bytes from the last memory refresh on the handler thread; RemoveTaskThread uses it as
     * the free size before removal.
     */
    private long mCachedFreeSize = 0L;
    private long mTotalMemSize = 0L;
    private HandlerThread mHandlerThread;
    private Handler mSubThreadHandler;
    private boolean mIsDelayShowToast;
    private Animator mLockedTaskAnimator;
    private Animator mLockButtonAnimator;
    private LongClickEvent mLongClickEvent;
    private Toast mRemoveToast;
    /**
     * Set by startRemoveTask and cleared by releaseRemoveTask when the thread finishes its clear.
     */
    private PcHwRecentsClearBox<T>.RemoveTaskThread mRemoveTaskThread;

    public PcHwRecentsClearBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PcHwRecentsClearBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAlwaysDrawnWithCacheEnabled(false);
    }

    @Override
    public void bringToFront() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).bringToFront();
        } else {
            super.bringToFront();
        }
    }

    public void setRecentsView(T recentsView) {
        mPcRecentsView = recentsView;
    }

    @Override
    public void setVisibility(int visibility) {
        // Returning early when nothing changes keeps the fade-in and memory refresh from
        // restarting on repeated VISIBLE calls.
        if (visibility == getVisibility()) {
            return;
        }
        // With customized home, gesture navigation and custom default home all true, the view is
        // shown or hidden directly, with no refresh and no fade.
        if (CustUtils.isCustAppInfo() && GestureUtil.isGestureNav()
            && CustUtils.isCustHomeDefault(getContext())) {
            super.setVisibility(visibility);
            return;
        }
        if (visibility == VISIBLE) {
            mSubThreadHandler.removeMessages(REFRESH_MEMORY);
            mSubThreadHandler.sendEmptyMessage(REFRESH_MEMORY);
            // Alpha is set to 0 before the view becomes visible, so the 300 ms fade to 1 starts
            // from invisible and does not flash at full opacity.
            setAlpha(0.0f);
            ValueAnimator alphaAnim = ValueAnimator.ofFloat(0.0f, 1.0f);
            alphaAnim.setDuration(300);
            if (Settings.isEnhancedLiteDevice()) {
                alphaAnim.setInterpolator(Interpolators.FAST_OUT_SLOW_IN);
            }
            alphaAnim.addUpdateListener((ValueAnimator animation) -> {
                setAlpha((float) animation.getAnimatedValue());
            });
            alphaAnim.start();
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPcClearAll = findViewById(R.id.pc_clear_all);
        mPcClearAll.setOnClickListener(this);
        mPcClearAll.setOnTouchListener(this);
        mPcClearAll.setOnLongClickListener(this);
        mMemInfo = findViewById(R.id.pc_memory_info);
        // The memory thread is created by whichever of onFinishInflate or onAttachedToWindow runs
        // first; the null check stops a second thread from being made.
        if (mHandlerThread == null) {
            Logger.info(MEM_THREAD_NAME + " Create");
            mHandlerThread = new HandlerThread(MEM_THREAD_NAME);
            mHandlerThread.start();
            mSubThreadHandler = new SubThreadHandler(mHandlerThread.getLooper());
        }
        mSubThreadHandler.removeMessages(REFRESH_MEMORY);
        mSubThreadHandler.sendEmptyMessage(REFRESH_MEMORY);
        // When memory info is hidden the text view is removed, and refreshMemInfo(long, long)
        // returns early under the same flag, so the removed view is never written.
        if (RoPropConstant.HIDE_MEMORY_INFO) {
            removeView(mMemInfo);
        }
        inflateAnimator();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mHandlerThread == null) {
            Logger.info(MEM_THREAD_NAME + " Create");
            mHandlerThread = new HandlerThread(MEM_THREAD_NAME);
            mHandlerThread.start();
            mSubThreadHandler = new SubThreadHandler(mHandlerThread.getLooper());
            mSubThreadHandler.sendEmptyMessage(REFRESH_MEMORY);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.info("onDetachedFromWindow is running");
        if (mHandlerThread != null) {
            Logger.info("HwRecentsClear Handler Destroy");
            // Quitting and nulling the thread lets a later attach create a fresh one.
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    @Override
    public void onClick(View v) {
        // While the dismiss animation runs, further taps are ignored; the flag is set in the
        // dismiss listener's start and cleared in resetAfterDismiss.
        if (mPcRecentsView == null || mPcRecentsView.getTaskDissmissAniming()) {
            Logger.info(TAG, "recent view is null or task dissmiss is animing");
            return;
        }
        // Task ids are read from the child views here, before the animation marks them as removing
        // and resetAfterDismiss removes them.
        startRemoveTask();
        dismissTaskAnimation();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so click and long-click handling still run.
        return false;
    }

    /**
     * Callbacks are attached to the timer from addTotalAnimation, so start and end follow that
     * timer's duration: start disables the button and marks the recents view as animating, and end
     * restores both through resetAfterDismiss.
     */
    private AnimatorListenerAdapter getDismissListener() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                resetAfterDismiss();
                Logger.info(TAG, "DismissTask animation end");
            }

            @Override
            public void onAnimationStart(Animator animation) {
                mPcClearAll.setEnabled(false);
                mPcRecentsView.setTaskDismissAniming(true);
                mPcRecentsView.invalidate();
                Logger.info(TAG, "DismissTask animation start");
            }
        };
    }

    /**
     * The lock-related animators are templates cloned for each task view, since one Animator
     * drives one target; the clear-box animator targets this view and is replayed on every
     * dismiss.
     */
    private void inflateAnimator() {
        mLockedTaskAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.pc_locked_task_animator);
        mLockButtonAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.pc_lock_button_animator);

        mClearBoxAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.pc_dismiss_recents);
        mClearBoxAnimator.setTarget(this);
    }

    /**
     * Children are removed first, then scroll and visuals are reset and the launcher recents view
     * reloads. Only after that is the animating flag cleared and the button re-enabled, so a tap
     * cannot land on a half-reset view.
     */
    private void resetAfterDismiss() {
        mPcRecentsView.removeAllViews();
        mPcRecentsView.onAllTasksRemoved(false);
        mPcRecentsView.setScrollX(0);
        mPcRecentsView.resetTaskVisuals();
        if (mPcRecentsView instanceof PcLauncherRecentsView) {
            mPcRecentsView.reloadIfNeeded();
        }
        mPcRecentsView.setTaskDismissAniming(false);
        mPcClearAll.setEnabled(true);
        mPcRecentsView.handleClear();
        RunningState.recycleMemory(true, TAG);
    }

    private void addTotalAnimation(int duration, AnimatorSet animatorSet) {
        // A 0-to-1 animator with no update listener works only as a timer whose length sets when
        // the dismiss callbacks fire.
        ValueAnimator dismissAnimator = new ValueAnimator().ofFloat(0, 1).setDuration(duration);
        dismissAnimator.addListener(getDismissListener());
        animatorSet.play(dismissAnimator);
    }

    private void setTaskViewPivot(PcTaskView taskView) {
        // Rebases the pivot onto the drag layer's pivot point. For example, a pivot of (960, 540)
        // with the task view at (200, 100) in the drag layer gives a pivot of (760, 440), so the
        // view scales toward that shared point.
        BaseDragLayer dragLayer = BaseActivity.fromContext(getContext()).getDragLayer();
        if (dragLayer == null) {
            Logger.warn(TAG + "setTaskViewPivot dragLayer is null");
            return;
        }
        Location2D location = ViewUtils.getPivot(dragLayer);
        int dragLayerPos[] = new int[2];
        dragLayer.getDescendantCoordRelativeToSelf(taskView, dragLayerPos);
        taskView.setPivotX(location.getX() - dragLayerPos[0]);
        taskView.setPivotY(location.getY() - dragLayerPos[1]);
    }

    private void addLockedTaskAnimation(PcTaskView taskView, AnimatorSet animatorSet, boolean isHomeEnterAnimAvailable) {
        // add lock button animation for locked task view
        Animator lockButtonAnimator = mLockButtonAnimator.clone();
        lockButtonAnimator.setTarget(taskView.getViewHeader().getLockButton());
        animatorSet.play(lockButtonAnimator);
        if (!isHomeEnterAnimAvailable) {
            return;
        }
        // add locked task animation
        Animator lockedTaskAnimator = mLockedTaskAnimator.clone();
        lockedTaskAnimator.setTarget(taskView);
        lockedTaskAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The pivot is set at animation start so it uses the task view's position at that
                // moment.
                setTaskViewPivot(taskView);
            }
        });
        animatorSet.play(lockedTaskAnimator);

        // fade out the action button of the locked task view
        Resources res = getResources();
        long duration = res.getInteger(R.integer.extra_long_duration);
        View shadowView = taskView.getActionButton();
        // The action button fades only when visible, starting after the 450 ms locked-task
        // animation.
        if (shadowView.getVisibility() == View.VISIBLE) {
            Animator shadowAnimator =
                ObjectAnimator.ofFloat(shadowView, View.ALPHA, 1.0f, 0.0f);
            shadowAnimator.setDuration(duration).setInterpolator(Curves.STANDARD);
            // start delay after lockedTaskAnimator
            shadowAnimator.setStartDelay(LOCKED_TASK_ANIMATION_DURATION);
            animatorSet.play(shadowAnimator);
        }
    }

    private void addUnlockedTaskAnimation(PcTaskView taskView, int delay, AnimatorSet animatorSet) {
        // Each unlocked view runs for 350 ms after its own stagger delay.
        Animator dismissUnlocked = mPcRecentsView
            .getAllTaskDismissAnimator(taskView, TASK_DISMISS_ANIMATION_DURATION);
        dismissUnlocked.setStartDelay(delay);
        animatorSet.play(dismissUnlocked);
    }

    private void addHomeEnterAnimation(int unLockedDuration, AnimatorSet animatorSet) {
    }

    private void doBlurAnimation(int delay) {
        // Runs the 150 ms linear blur-out on the main thread after the given delay.
        Executors.MAIN_EXECUTOR.getHandler().postDelayed(() -> {
            mPcRecentsView.doBlurOutAnim(BLUR_DURATION, Curves.LINEAR);
        }, delay);
    }

    private void dismissTaskAnimation() {
        int count = mPcRecentsView.getChildCount();
        // With no task views there is nothing to animate, but onClick has already started the
        // removal thread.
        if (count == 0) {
            return;
        }

        int page;
        // While the pager is still scrolling, the target page is the next page, not the current
        // one.
        if (mPcRecentsView.getScroller() != null && !mPcRecentsView.getScroller().isFinished()) {
            page = mPcRecentsView.getNextPage();
        } else {
            page = mPcRecentsView.getCurrentPage();
        }
        // The animated range is the page plus one neighbour on each side, clamped to the children:
        // with 5 children, page 0 gives {0, 1} and page 4 gives {3, 4}.
        int[] currentPages = {Math.max(page - 1, 0), Math.min(count - 1, page + 1)};
        // The array is passed by reference, and the loop below reads currentPages afterwards, so
        // any change made there decides which pages animate.
        mPcRecentsView.getRecentsShowPages(currentPages, page);

        // make dismiss animation
        AnimatorSet dismissAnimator = new AnimatorSet();
        int lockedCount = 0;
        int unlockedCount = 0;
        int unlockedDuration = 0;
        boolean isHomeEnterAnimAvailable =
            PcLauncherStateManager.isHomeEnterAnimAvailable() && (mPcRecentsView instanceof PcLauncherRecentsView);
        // Walks from the highest index down; the extra bounds checks keep getPageAt inside
        // 0..count-1 whatever range the array holds.
        for (int index = currentPages[1]; index >= currentPages[0] && index >= 0 && index < count; --index) {
            PcTaskView childView = mPcRecentsView.getPageAt(index);
            if (childView == null || childView.getTask() == null) {
                continue;
            }
            if (childView.isLocked()) {
                lockedCount++;
                addLockedTaskAnimation(childView, dismissAnimator, isHomeEnterAnimAvailable);
            } else {
                unlockedCount++;
                // Stagger grows by 20 ms per unlocked view in loop order: 0, 20, 40; after the
                // loop it holds the last view's delay.
                unlockedDuration = (unlockedCount - 1) * UNLOCKED_TASK_ANIMATION_STAGGER_DELAY;
                addUnlockedTaskAnimation(childView, unlockedDuration, dismissAnimator);
            }
            // Each animated view is flagged as removing, whether locked or unlocked.
            childView.setIsRemoving(true);
        }

        dismissAnimator.play(mClearBoxAnimator);

        int duration;
        int blurDelay;
        // With home-enter, the delay is 450 ms if any view is locked, otherwise 250 ms. Total time
        // is then 750 or 550 ms, and blur starts at 300 ms or 80 ms (250 − 150 − 20).
        if (isHomeEnterAnimAvailable) {
            int unlockedDelay = (lockedCount > 0)
                ? LOCKED_TASK_ANIMATION_DURATION : UNLOCKED_TASK_ANIMATION_DELAY;
            addHomeEnterAnimation(unlockedDelay, dismissAnimator);
            duration = unlockedDelay + HOME_ENTER_ANIMATION_DURATION;
            blurDelay = unlockedDelay - BLUR_START_DELAY;
            if (lockedCount <= 0) {
                blurDelay -= HOME_ENTER_ANIMATION_START_DELAY;
            }
        } else {
            // Without home-enter, any locked view fixes the total at 450 ms (blur at 300 ms);
            // otherwise three unlocked views give 40 + 350 = 390 ms, with blur at 240 ms.
            duration = (lockedCount > 0)
                ? LOCKED_TASK_ANIMATION_DURATION
                : unlockedDuration + TASK_DISMISS_ANIMATION_DURATION;
            blurDelay = duration - BLUR_START_DELAY;
        }
        addTotalAnimation(duration, dismissAnimator);
        startTaskAnimation(dismissAnimator, blurDelay);
    }

    private void startTaskAnimation(AnimatorSet dismissAnimator, int blurDelay) {
        dismissAnimator.start();
        doBlurAnimation(blurDelay);
    }

    /**
     * Opens the system app-management screen in a new task, and only logs if it is missing. Then
     * it runs the registered callback and leaves overview for the normal state with animation.
     * Returning false leaves the long press unconsumed, so a click may still follow when the
     * finger lifts.
     */
    @Override
    public boolean onLongClick(View v) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.info(TAG, "onLongClick ActivityNotFoundException :" + e.getMessage());
        }

        if (mLongClickEvent != null) {
            mLongClickEvent.doEvent();
        }
        if (PcRecentsAnimUtils.isOverviewState()) {
            Logger.info(TAG, " onTaskStackChanged, will exit overview to normal state");
            PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
            if (launcher != null && launcher.getStateManager() != null) {
                launcher.getStateManager().goToState(PcLauncherState.NORMAL, true);
            }
        }
        return false;
    }

    private MemoryManager.HsmMemoryInfo getFixedMemoryInfo(Context context) {
        // Without a context, a zero free and total is returned, which calcMemoryRelease treats as
        // nothing released.
        if (context == null) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            mi.availMem = 0L;
            mi.totalMem = 0L;
            return new MemoryManager.HsmMemoryInfo(mi);
        }
        MemoryManager.HsmMemoryInfo memoryInfo = MemoryManager.getMemoryInfo(context);
        fixMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    private void fixMemoryInfo(MemoryManager.HsmMemoryInfo memoryInfo) {
        try {
            // Reads kernel memory figures through the hidden MemInfoReader class by reflection;
            // any reflection failure is logged and leaves the free value MemoryManager gave.
            Class memInfoReaderClazz = Class.forName("com.android.internal.util.MemInfoReader");
            Object memInfoReader = memInfoReaderClazz.newInstance();
            Method readMemInfo = memInfoReaderClazz.getMethod("readMemInfo");
            readMemInfo.invoke(memInfoReader);
            Method getFreeSize = memInfoReaderClazz.getMethod("getFreeSize");
            long free = (long) getFreeSize.invoke(memInfoReader);
            Method getCachedSize;
            if (TextUtils.isEmpty(sIsGetMoreCached)) {
                Context context = getContext();
                android.content.ContentResolver resolver = context.getContentResolver();
                sIsGetMoreCached = android.provider.Settings.System.getString(resolver, IS_GET_MORE_CACHE);
            }
            // Chooses getCachedSizeMore only when the system setting is exactly "true".
            if ("true".equals(sIsGetMoreCached)) {
                getCachedSize = memInfoReaderClazz.getMethod("getCachedSizeMore");
            } else {
                sIsGetMoreCached = "false";
                getCachedSize = memInfoReaderClazz.getMethod("getCachedSize");
            }
            long cached = (long) getCachedSize.invoke(memInfoReader);
            RunningState runningState = new RunningState();
            ActivityManager am = getContext().getSystemService(ActivityManager.class);
            runningState.update(getContext(), am);

            Logger.dbg(TAG + "free" + free + " cached:" + cached + " bg-cached:" + runningState
                .getBackgroundProcessMemory());

            // Reported free is free + cached + background process memory. For example, 500 MB +
            // 1200 MB + 300 MB reports 2000 MB; callers treat these values as bytes and shift them
            // by 20.
            free = free + cached + runningState.getBackgroundProcessMemory();
            memoryInfo.setFree(free);
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException
            | InvocationTargetException | InstantiationException e) {
            Logger.warn(TAG + "Fix memory exception:" + e.getMessage());
        }
    }

    /**
     * Runs memory refreshes on the HandlerThread's looper, so reflection and process scans stay
     * off the UI thread.
     */
    private class SubThreadHandler extends Handler {
        SubThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_MEMORY:
                    refreshMemInfo();
                    break;
                default:
                    break;
            }
        }
    }

    private synchronized void startRemoveTask() {
        long currentTime = SystemClock.elapsedRealtime();
        // Timestamps are recorded before the in-remove check, so a repeated tap during a removal
        // still updates them.
        HwRecentsTaskUtils.setRemoveTaskSystemTime(System.currentTimeMillis());
        HwRecentsTaskUtils.setRemoveTaskClockTime(currentTime);
        if (HwRecentsTaskUtils.isInRemoveTask()) {
            Logger.info(TAG, "already in remove task!");
            return;
        }
        // The flag stays set until the thread's afterClear calls releaseRemoveTask; both methods
        // synchronize on this view.
        HwRecentsTaskUtils.setInRemoveTask(true);
        HwRecentTaskCustomUtils.setRemoveTaskTime(currentTime);
        mRemoveTaskThread = new RemoveTaskThread(getContext());
        // Ids are collected on the calling thread because they come from child views.
        mRemoveTaskThread.setTaskIds(getRemoveTaskIds());
        mRemoveTaskThread.start();
    }

    private int[] getRemoveTaskIds() {
        // Each early return yields an empty array; clearAppTasks then removes nothing but still
        // runs afterClear, so the in-remove flag is cleared.
        if (PcAppMultiTask.getInstance().isAppMultiHwLocked()) {
            Logger.info(TAG, " startRemoveTask app multi is locked ignore");
            return new int[0];
        }
        if (mPcRecentsView == null) {
            return new int[0];
        }
        final int childCount = mPcRecentsView.getChildCount();
        if (childCount == EMPTY_VIEW_COUNT) {
            return new int[0];
        }
        List<Integer> taskIds = new ArrayList<>();
        IHwPGSdk iPGSdk = HwBatteryStatsManager.getIHwPGSdk();
        for (int i = 0; i < childCount; i++) {
            View childView = mPcRecentsView.getChildAt(i);
            if (!(childView instanceof PcTaskView)) {
                continue;
            }
            PcTaskView taskChildView = (PcTaskView) childView;
            Task task = taskChildView.getTask();
            if (PcAppMultiTask.isEmptyTask(task)) {
                Logger.info(TAG, "is task empty,task:" + task);
                continue;
            }
            // A task counts as locked through its package name plus a fixed suffix; locked tasks,
            // empty tasks and tasks playing audio are kept.
            if (HwRecentsTaskUtils.isHwTaskLocked(task.packageName + "_hw_pcxxx", false)) {
                Logger.info(TAG, "is task lock,pkg:" + task.packageName);
                continue;
            }
            if (checkMusicPlay(getContext(), iPGSdk, task.packageName)) {
                Logger.info(TAG, "is music play,pkg:" + task.packageName);
                continue;
            }
            // One view can stand for several tasks, so every task it holds is added.
            List<Task> appTask = taskChildView.getAllTask();
            for (Task clear : appTask) {
                taskIds.add(clear.key.id);
            }
        }
        return taskIds.stream().mapToInt(Integer::intValue).toArray();
    }

    private void refreshMemInfo() {
        MemoryManager.HsmMemoryInfo memInfo = getFixedMemoryInfo(getContext());
        // Stored so RemoveTaskThread can compare free memory before and after the clear.
        mCachedFreeSize = memInfo.getFree();
        mTotalMemSize = memInfo.getTotal();
        refreshMemInfo(mCachedFreeSize, mTotalMemSize);
    }

    private boolean checkMusicPlay(Context context, IHwPGSdk iPGSdk, String pkg) {
        // A missing SDK or an IPC failure counts as not playing, so that task is cleared.
        if (iPGSdk == null) {
            Logger.warn(TAG, "checkMusicPlay: PGSdk is null");
            return false;
        }
        boolean isAudioOn = false;
        try {
            isAudioOn = iPGSdk.checkStateIsAudio(context, pkg);
        } catch (RemoteException e) {
            Logger.err(TAG, "checkMusicPlay: IPC RemoteException");
        }
        return isAudioOn;
    }

    /**
     * Removes tasks, computes released memory and posts the result toast. Fields are written on
     * this thread and read in the lambda posted to the UI thread.
     */
    private class RemoveTaskThread extends Thread {
        int[] mTaskIds;
        Context mContextInThread;
        int mReleasedMemorySize;
        int mFreeMemorySize;
        int mMemoryToastId;

        RemoveTaskThread(Context context) {
            super("RemoveTaskThread_" + new SimpleDateFormat("HH:mm:ss SSS", Locale.getDefault())
                .format(new Date()));
            mContextInThread = context;
        }

        public void setTaskIds(int[] taskIds) {
            mTaskIds = taskIds;
        }

        @Override
        public void run() {
            // Only the total from this reading is used; the "before" free size is mCachedFreeSize
            // from the last refresh.
            MemoryManager.HsmMemoryInfo memoryInfo = MemoryManager.getMemoryInfo(mContextInThread);
            Logger.info(TAG, "before memoryInfo.getFree():" + memoryInfo.getFree()
                + " memoryInfo.getTotal():" + memoryInfo.getTotal());
            // A null id array asks the system to remove all tasks and waits for the reply; an
            // array removes just those ids.
            if (mTaskIds == null) {
                removeTaskProcess();
            } else {
                clearAppTasks(mTaskIds);
            }
            calcMemoryRelease(mCachedFreeSize, memoryInfo.getTotal());
            HwRecentTaskCustomUtils.setRemoveTaskTime(0);
            HwRecentTaskCustomUtils.setIsRemovingTask(false);
            showToastResultForRemoveTask();
        }

        void showToastResultForRemoveTask() {
            if (RoPropConstant.IS_FACTORY_MODE) {
                return;
            }
            // The toast is built on the UI thread through the view's post; any earlier result
            // toast is cancelled first.
            post(() -> {
                cancelRemoveToast();
                // Zero released memory shows the failure text, not a size.
                if (mReleasedMemorySize == 0) {
                    mRemoveToast = ToastUtil.makeToast(mContextInThread, R.string.remove_message_fail,
                        Toast.LENGTH_LONG);
                } else {
                    String toastText = mContextInThread.getString(mMemoryToastId,
                        MemoryManager.getMemoryString(mReleasedMemorySize),
                        MemoryManager.getMemoryString(mFreeMemorySize));
                    mRemoveToast = ToastUtil.makeToast(mContextInThread, toastText,
                        Toast.LENGTH_LONG);
                }
                if (mRemoveToast != null) {
                    // The toast is shown at once only in landscape or with launcher rotation on;
                    // otherwise it is built but not shown here, and the delay flag records that.
                    mIsDelayShowToast = !(PcDisplayRotationListener.isLandscape()
                        || Settings.getLauncherRotate());
                    if (!mIsDelayShowToast) {
                        mRemoveToast.show();
                    }
                }
            });
        }

        private void clearAppTasks(int[] taskIds) {
            if (taskIds.length <= 0) {
                Logger.info(TAG, "clearTasks removeTaskProcess no need to remove ");
                afterClear();
                return;
            }
            Logger.info(TAG, "removeTaskProcess app multi task " + Arrays.toString(taskIds));
            try {
                // Removes all ids in one call; if that method is missing at runtime, each id is
                // removed singly.
                ActivityManagerWrapperEx.getInstance().removeTasks(taskIds);
            } catch (NoSuchMethodError e) {
                Logger.warn(TAG + "removeTaskProcess removeTasks error remove one by one "
                    + taskIds.length);
                for (int id : taskIds) {
                    ActivityManagerWrapper.getInstance().removeTask(id);
                }
            }
            afterClear();
        }

        private void removeTaskProcess() {
            // A fresh latch is made before the request, so a reply can only release this wait.
            sPcCountDownLatch = new CountDownLatch(1);
            long preTime = System.currentTimeMillis();
            ActivityManagerWrapperEx.getInstance().removeHwAllTask();
            try {
                // Waits up to 20 s for the reply broadcast; a timeout or interrupt is only logged,
                // and cleanup still runs.
                if (!sPcCountDownLatch.await(20000, TimeUnit.MILLISECONDS)) {
                    Logger.err(TAG + "wait for remove task timeout!!"
                        + " time:" + 20000 + "ms");
                }
            } catch (InterruptedException e) {
                Logger.info(TAG, "removeTaskProcess is interrupted.");
            }
            sPcCountDownLatch = null;
            afterClear();
            Logger.info(TAG, "after remove all task, useTime:" + (System.currentTimeMillis() - preTime)
                + "ms");
        }

        private void handleClear() {
            // Drops references held by the input consumer, the portrait wallpaper, the folder
            // animation helper and the folder blur drawable after tasks are gone.
            InputConsumer inputConsumer = TouchInteractionService.getConsumer();
            Logger.info(TAG, "Clear unused refs. inputConsumer:" + inputConsumer);
            if (inputConsumer instanceof OtherActivityInputConsumer) {
                ((OtherActivityInputConsumer) inputConsumer).handleClear();
            }
            PcHomeLauncher launcher = PcHomeLauncher.getLauncher();
            if (launcher != null) {
                PcLauncherWallpaperManager wallpaperManager = launcher.getLauncherWallpaperManager();
                if (wallpaperManager != null && PcDisplayRotationListener.isPortrait()) {
                    wallpaperManager.clearWallpaperForRotation(true);
                }
            }
            FolderAnimationHelper.getInstance().handleClear();
            Folder.resetDrawableForBlur();
        }

        private void afterClear() {
            handleClear();
            // Clears the in-remove flag so the next tap can start a new removal.
            releaseRemoveTask();
            Logger.info(TAG, "clear finish");
        }

        boolean calcMemoryRelease(long beforeMemorySize, long totalMemorySize) {
            mContextInThread.setTheme(RES_TO_SHOW_TOAST);
            // With no before and no total figure, nothing counts as released and the fail toast
            // follows.
            if ((beforeMemorySize <= 0) && (totalMemorySize <= 0)) {
                mReleasedMemorySize = 0;
                return true;
            }
            MemoryManager.HsmMemoryInfo newMemory = getFixedMemoryInfo(mContextInThread);
            long newTotalMemorySize = newMemory.getTotal(); // byte
            long newFreeMemorySize = newMemory.getFree(); // byte
            Logger.info(TAG, "calcMemoryRelease newTotalMemorySize=" + newTotalMemorySize
                + " newFreeMemorySize=" + newFreeMemorySize);
            // The fixed free size adds cached and background memory, so it can exceed the total;
            // that case is reported as zero released.
            if (newFreeMemorySize > newTotalMemorySize) {
                Logger.info(TAG, "showMemoryToast:: available memory less than total memory exception!");
                mReleasedMemorySize = 0;
                return true;
            }
            long beforeFreeMemorySize = beforeMemorySize;
            // Released MiB is (new free − before) / 1 MiB, floored at 0. For example,
            // 2,147,483,648 → 3,221,225,472 bytes gives 1024 released and 3072 free, and the toast
            // uses release_toast_memory.
            mReleasedMemorySize = (int) ((newFreeMemorySize - beforeFreeMemorySize) / (1024 * 1024));
            if (mReleasedMemorySize <= 0) {
                mReleasedMemorySize = 0;
            }
            mFreeMemorySize = (int) (newFreeMemorySize / (1024 * 1024)); // MB
            mMemoryToastId = getReleasedMemoryId(mReleasedMemorySize, mFreeMemorySize);
            return true;
        }
    }

    /**
     * Picks the memory-line format by a 1024 MB threshold. For example, free 800 and total 8192
     * gives g_memory_message_few_g, both at least 1024 gives g_memory_message, and both under 1024
     * gives memory_message_few_g.
     */
    private int getMemoryId(double free, double total) {
        int memoryToastId;
        int freeInt = (int) free;
        int totalInt = (int) total;
        if ((freeInt < 1024) && (totalInt >= 1024)) {
            memoryToastId = R.string.g_memory_message_few_g;
        } else if ((freeInt >= 1024) && (totalInt >= 1024)) {
            memoryToastId = R.string.g_memory_message;
        } else if ((freeInt < 1024) && (totalInt < 1024)) {
            memoryToastId = R.string.memory_message_few_g;
        } else {
            memoryToastId = R.string.g_memory_message;
        }
        return memoryToastId;
    }

    /**
     * Under 1024 MB released, the text choice depends on whether free is under 1024 MB; 1024 MB or
     * more released always uses release_toast_memory.
     */
    private static int getReleasedMemoryId(int releasedMemorySize, int freeMemorySize) {
        int memoryToastId;
        if ((releasedMemorySize < 1024) && (freeMemorySize < 1024)) {
            memoryToastId = R.string.release_toast_memory_few_g;
        } else if ((releasedMemorySize < 1024) && (freeMemorySize >= 1024)) {
            memoryToastId = R.string.release_toast_memory_few_g_second;
        } else {
            memoryToastId = R.string.release_toast_memory;
        }
        return memoryToastId;
    }

    /**
     * Set insets
     *
     * @param insets insets
     */
    public void setInsets(Rect insets) {
        // Insets are only logged; the layout does not change.
        Logger.info(TAG, "setInsets:" + insets);
    }

    /**
     * cancel remove toast
     */
    public void cancelRemoveToast() {
        if (mRemoveToast != null) {
            mRemoveToast.cancel();
            // Nulling after cancel makes repeated calls no-ops.
            mRemoveToast = null;
        }
    }

    /**
     * inner interface
     */
    public interface LongClickEvent {
        /**
         * do interface event
         */
        void doEvent();
    }

    public void refreshMemInfo(long cached, long total) {
        if (RoPropConstant.HIDE_MEMORY_INFO) {
            return;
        }

        // Shifting by 20 is integer division by 1 MiB, so 3,500,000,000 bytes becomes 3337 MB
        // before formatting.
        double availableMemInMB = cached >> 20;
        double totalMemInMB = total >> 20;
        int memoryToastId = getMemoryId(availableMemInMB, totalMemInMB);
        String freeString = MemoryManager.getMemoryString(availableMemInMB);
        String totalString = MemoryManager.getMemoryString(totalMemInMB);
        Context context = getContext();
        String memoryInfo = context.getString(memoryToastId, freeString, totalString);
        // The text is built on the calling thread and set on the UI thread through post.
        post(() -> mMemInfo.setText(memoryInfo));
    }

    public void setLongClickDoEvent(LongClickEvent longClickEvent) {
        this.mLongClickEvent = longClickEvent;
    }

    private synchronized void releaseRemoveTask() {
        // Resets the timestamps and flag set in startRemoveTask, under the same lock so setting
        // and clearing cannot interleave.
        HwRecentsTaskUtils.setRemoveTaskSystemTime(0);
        HwRecentsTaskUtils.setRemoveTaskClockTime(0);
        HwRecentsTaskUtils.setInRemoveTask(false);
        mRemoveTaskThread = null;
    }
}
