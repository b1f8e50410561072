/*
 * Drives one window transfer between two devices. The factories check the devices and the primary
 * task. startMoveWindow then turns away rapid repeat pulls, puts the session in the shared queue,
 * and on a serial background executor looks up both display ids before asking the distributed
 * window service to move the task. The service answers through MoveWindowListenerImpl, which maps
 * success, failure, business conflict and cancellation onto mState via setStateAndNotify. That
 * method lets cancelling lead only to canceled or -10001, posts each new state to the listener on
 * the main thread, and removes completed sessions from the queue. Cancellation runs on its own
 * serial executor and, while moving, asks the service to cancel using the display ids cached at
 * start.
 */
package com.huawei.android.launcher.superrecents.move;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.systemui.shared.recents.model.Task;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.LauncherDeviceManagerService;
import com.huawei.android.launcher.common.manager.distribute.dwms.IMoveWindowListener;
import com.huawei.android.launcher.common.manager.distribute.dwms.LauncherDistributeWindowManagerService;
import com.huawei.android.launcher.devices.DeviceUtils;
import com.huawei.android.launcher.quickstep.util.TaskUtils;
import com.huawei.android.launcher.report.FunctionProbe;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.report.ProbeInterface;
import com.huawei.android.launcher.superrecents.entity.HiWindowTask;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.utils.AnonymizeUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.SerialExecutor;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executor;

import ohos.superwindow.DistributedWindowManager;

public class MoveWindowSession {

    private static final String TAG = "MoveWindowSession";

    /**
     * A repeat pull arriving less than this many milliseconds after the running pull started is
     * dropped silently; see isPullWindowFrequently.
     */
    private static final long START_MIN_INTERVAL = 500;

    /**
     * Up to this many milliseconds, a moving session blocks repeat pulls with a toast and still
     * reports its tasks as temporarily removed; past it, the moving state counts as expired.
     */
    private static final long START_MAX_INTERVAL = 30 * 1000;

    /**
     * Minimum time in milliseconds between entering cancelling and delivering the canceled
     * notification; getDelayTime pads the gap up to this value.
     */
    private static final long CANCEL_DELAY_TIME = 2000;

    private final LauncherDistributeWindowManagerService mService;

    private final EnhancedDeviceBasicInfo mFromDevice;

    private final EnhancedDeviceBasicInfo mToDevice;

    private final Task mPrimaryTask;

    private final Task mSecondaryTask;

    /**
     * 1 for push sessions and 0 for pull sessions, fixed by the factory that created the session.
     */
    private final int mType;

    private final Handler mUiHandler;

    /**
     * Read on the main thread when delivering state changes and conflicts; if it is null, a
     * business conflict fails the session with 6.
     */
    private MoveWindowListener mMoveWindowListener;

    /**
     * Created in startMoveWindowAsync and passed again by cancelMoveTask, so the cancel result
     * reaches the same listener as the move.
     */
    private IMoveWindowListener mInternalMovewindowListener;

    /**
     * Runs the start work off the caller's thread; cancellation has its own executor,
     * mCancelTaskExecutor.
     */
    private final Executor mAsyncSerialExecutor = new SerialExecutor();

    private volatile int mMode = 0;

    /**
     * Starts at 0 and changes only through setStateAndNotify, which checks the allowed
     * transitions.
     */
    private volatile int mState = 0;

    private volatile long mChangeTimeMs;

    /**
     * Set when the state becomes moving (1); 0 means moving was never entered, and
     * isExpireMovingState then reports not expired.
     */
    private volatile long mMovingStartTimeMs;

    private volatile long mCancelStartTime;

    /**
     * Set in startMoveWindow before the async start; a later pull session's isPullWindowFrequently
     * measures from it.
     */
    private volatile long mStartMoveTime;

    /**
     * Set once the user confirms a business conflict, so the retried move carries the force flag.
     */
    private volatile boolean mIsForceMoveWindow;

    private ProbeInterface mProbePointer;

    /**
     * Cached only after both display-id lookups succeed; cancelMoveTask skips the service call
     * while they are null.
     */
    private String mSrcDisplayId;

    private String mDstDisplayId;

    private volatile int mErrorCode;
    /**
     * Defaults to true; the queue clears it on older sessions whenever a newer session is offered.
     */
    private volatile boolean mIsShowErrorToast = true;

    private final Executor mCancelTaskExecutor = new SerialExecutor();

    /**
     * Uses the shared window service, and a main-looper Handler so listener notifications are
     * posted to the main thread.
     */
    private MoveWindowSession(EnhancedDeviceBasicInfo fromDevice, EnhancedDeviceBasicInfo toDevice,
            Task primaryTask, Task secondaryTask, int type) {
        this.mService = LauncherDistributeWindowManagerService.getInstance();
        this.mFromDevice = fromDevice;
        this.mToDevice = toDevice;
        this.mPrimaryTask = primaryTask;
        this.mSecondaryTask = secondaryTask;
        this.mType = type;
        this.mUiHandler = new Handler(Looper.getMainLooper());
    }

    public static Optional<MoveWindowSession> createPushSession(EnhancedDeviceBasicInfo fromDevice,
            EnhancedDeviceBasicInfo toDevice, Task primaryTask, Task secondaryTask) {
        return create(fromDevice, toDevice, primaryTask, secondaryTask, 1);
    }

    public static Optional<MoveWindowSession> createPullSession(EnhancedDeviceBasicInfo fromDevice,
            EnhancedDeviceBasicInfo toDevice, Task primaryTask, Task secondaryTask) {
        return create(fromDevice, toDevice, primaryTask, secondaryTask, 0);
    }

    /**
     * Returns empty when either device is null or the primary task fails TaskUtils.isValidTaskKey;
     * the secondary task may be null, which later selects full-screen transfer.
     */
    private static Optional<MoveWindowSession> create(EnhancedDeviceBasicInfo fromDevice,
            EnhancedDeviceBasicInfo toDevice, Task primaryTask, Task secondaryTask, int type) {
        if (fromDevice == null || toDevice == null) {
            Logger.warn(TAG, "create: device is null");
            return Optional.empty();
        }

        if (!TaskUtils.isValidTaskKey(primaryTask)) {
            Logger.warn(TAG, "create: primary task is not valid");
            return Optional.empty();
        }

        return Optional.ofNullable(new MoveWindowSession(fromDevice, toDevice, primaryTask,
            secondaryTask, type));
    }

    /**
     * The frequency check must run before this session is offered; otherwise getTopSession(0)
     * would return this new, not yet moving session instead of the earlier one.
     */
    public void startMoveWindow() {
        if (isPullWindowFrequently()) {
            Logger.info(TAG, "startMoveWindow: pull window frequently");
            return;
        }

        MoveWindowSessionQueue.getInstance().offerSession(this);
        mStartMoveTime = currentTime();
        mAsyncSerialExecutor.execute(this::startMoveWindowAsync);
    }

    /**
     * Has an effect only while the session is moving or not yet completed; see cancelMoveTask.
     */
    public void cancelMoveWindow() {
        mCancelTaskExecutor.execute(this::cancelMoveTask);
    }

    /**
     * Runs on mAsyncSerialExecutor. A local device is first replaced by the realtime local device
     * record; if either display id is then missing, the result is reported and the session ends
     * with -10001, a failed state.
     */
    private void startMoveWindowAsync() {
        logi("startMoveWindow: ");
        EnhancedDeviceBasicInfo checkFromDevice = checkLocalDeviceId(mFromDevice);
        EnhancedDeviceBasicInfo checkToDevice = checkLocalDeviceId(mToDevice);

        Optional<String> fromDeviceDisplayId = mService.getRemoteDeviceDisplayId(
            checkFromDevice.getDeviceId());

        // The probe starts here, so the report covers the lookup failures below as well as the
        // final result.
        mProbePointer = new FunctionProbe();
        mProbePointer.onInvokeStart();

        if (!fromDeviceDisplayId.isPresent()) {
            logi("startMoveWindow: fromDeviceDisplayId is null");
            MultiDevicesTaskCenterReporter.reportMoveWindowTasks(this, checkFromDevice, checkToDevice,
                    mProbePointer, -10001);
            setStateAndNotify(-10001);
            return;
        }

        Optional<String> toDeviceDisplayId = mService.getRemoteDeviceDisplayId(
            checkToDevice.getDeviceId());

        if (!toDeviceDisplayId.isPresent()) {
            logi("startMoveWindow: toDeviceDisplayId is null");
            MultiDevicesTaskCenterReporter.reportMoveWindowTasks(this, checkFromDevice, checkToDevice,
                    mProbePointer, -10001);
            setStateAndNotify(-10001);
            return;
        }

        mSrcDisplayId = fromDeviceDisplayId.get();
        mDstDisplayId = toDeviceDisplayId.get();

        // Kept in a field so cancelMoveTask can pass the same listener to the service.
        mInternalMovewindowListener = new MoveWindowListenerImpl(mProbePointer);
        startMoveWindowUnchecked(fromDeviceDisplayId.get(), toDeviceDisplayId.get(),
            mInternalMovewindowListener);
    }

    /**
     * Also the re-entry point after a confirmed business conflict, which passes back the display
     * ids from the conflict callback.
     */
    private void startMoveWindowUnchecked(String fromDeviceDisplayId,
            String toDeviceDisplayId, IMoveWindowListener listener) {
        DistributedWindowManager.DeviceInfo fromDevice = createDeviceInfo(mFromDevice, fromDeviceDisplayId);
        DistributedWindowManager.DeviceInfo toDevice = createDeviceInfo(mToDevice, toDeviceDisplayId);

        if (mSecondaryTask == null) {
            // 没有小窗, 则走全屏流转
            startMoveFullScreenUnchecked(fromDevice, toDevice, listener);
        } else {
            // 有小窗, 则走分屏流转
            startMoveSplitScreenUnchecked(fromDevice, toDevice, listener);
        }
    }

    private void startMoveFullScreenUnchecked(DistributedWindowManager.DeviceInfo fromDevice,
            DistributedWindowManager.DeviceInfo toDevice, IMoveWindowListener listener) {
        // The state moves to 1 (moving) before the service call, so mMovingStartTimeMs is set and
        // a cancel arriving now takes the service-cancel path.
        mMode = 0;
        // Example: after a confirmed conflict, mode 0 becomes 0 | 0x100 = 0x100.
        int moveWindowMode = buildMoveWindowMode(mMode, mIsForceMoveWindow);

        setStateAndNotify(1);
        moveWindowOrCancel(mPrimaryTask, fromDevice, toDevice, moveWindowMode, listener);
    }

    private void moveWindowOrCancel(Task task, DistributedWindowManager.DeviceInfo formDevice,
            DistributedWindowManager.DeviceInfo toDevice, int moveWindowMode, IMoveWindowListener moveWindowListener) {
        // setStateAndNotify(1) just before this is refused while cancelling, so mState is still 7
        // here and the session ends as canceled without calling the service.
        if (mState == 7) {
            // 流转前已在取消中, 不再流转, 按已取消处理
            setStateAndNotify(8);
            return;
        }

        if (task == null || task.key == null) {
            Logger.err(TAG, "moveWindowOrCancel: task is null");
            return;
        }

        // hiWindow任务流转回源设备时，不等待回调，直接按成功处理
        if (isHiWindowMoveToSourceDevice(task)) {
            mService.moveWindow(task.key.id, formDevice, toDevice, moveWindowMode,
                new IMoveWindowListener() {});
            // Success is set before the report; because it completes the session,
            // setStateAndNotify also removes it from the queue.
            setStateAndNotify(-10000);
            MultiDevicesTaskCenterReporter.reportMoveWindowTasks(this, mFromDevice,
                mToDevice, mProbePointer, -10000);
            Logger.info("moveWindowOrCancel: HiWindow task move success");
            return;
        }

        mService.moveWindow(task.key.id, formDevice, toDevice, moveWindowMode, moveWindowListener);
    }

    /**
     * True only for a HiWindow task whose recorded source device is the destination; a failed read
     * counts as false.
     */
    private boolean isHiWindowMoveToSourceDevice(Task task) {
        if (HiWindowUtils.isHiWindowTask(task)) {
            HiWindowTaskReader hiWindowTaskReader = new HiWindowTaskReader();
            Optional<HiWindowTask> hiWindowTask = hiWindowTaskReader.getHiWindowTask(
                LauncherApplication.getActiveInstance(), task);
            if (!hiWindowTask.isPresent()) {
                return false;
            }
            return Objects.equals(hiWindowTask.get().getSourceDeviceId(), mToDevice.getDeviceId());
        }
        return false;
    }

    private void startMoveSplitScreenUnchecked(DistributedWindowManager.DeviceInfo fromDevice,
            DistributedWindowManager.DeviceInfo toDevice, IMoveWindowListener listener) {
        // 分屏流转暂不支持, 按失败处理
        setStateAndNotify(-10002);
    }

    /**
     * Only pull sessions (type 0) are throttled, and only against the newest queued pull session
     * while it is moving. Example: an earlier pull started at 10,000 ms elapsed. A new request at
     * 10,300 ms gives 300 < 500 and is dropped silently. One at 15,000 ms gives 5,000 < 30,000 and
     * is dropped with a toast. One at 41,000 ms gives 31,000 and goes ahead.
     */
    private boolean isPullWindowFrequently() {
        if (mType != 0) {
            return false;
        }

        Optional<MoveWindowSession> session =
                MoveWindowSessionQueue.getInstance().getTopSession(0);
        if (!session.isPresent()) {
            return false;
        }

        if (!session.get().isMoving()) {
            return false;
        }

        long duration = currentTime() - session.get().getStartMoveTime();
        if (duration < START_MIN_INTERVAL) {
            // 会话持续流转时间<500ms时, 直接忽略这个流转请求, 不提示
            return true;
        }

        if (duration < START_MAX_INTERVAL) {
            // 会话持续流转时间<30s时, 忽略这个流转请求, 并toast提示
            SuperRecentsManager.getInstance().showShortToast(R.string.click_repeatedly_toast);
            return true;
        }

        // 会话持续流转时间>30s时, 继续处理这个流转请求
        return false;
    }

    /**
     * Elapsed realtime is monotonic, so the intervals here are not affected by wall-clock changes.
     */
    private long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * For the local device, returns the realtime local record when one is available, so the
     * current device id is used; any other device is returned unchanged.
     */
    private EnhancedDeviceBasicInfo checkLocalDeviceId(EnhancedDeviceBasicInfo device) {
        if (device.isLocalDevice()) {
            Optional<EnhancedDeviceBasicInfo> realtimeLocal = LauncherDeviceManagerService
                .getInstance().getRealtimeLocalDevice();
            if (realtimeLocal.isPresent()) {
                logi("checkDeviceId: " + AnonymizeUtils.anonymize(device.getDeviceId()) + " -> "
                    + AnonymizeUtils.anonymize(realtimeLocal.get().getDeviceId()));
                return realtimeLocal.get();
            }
        }

        return device;
    }

    /**
     * Picks whichever end is not local: the source if it is remote, otherwise the destination.
     */
    private String getRemoteDeviceId() {
        if (!mFromDevice.isLocalDevice()) {
            return mFromDevice.getDeviceId();
        }

        return mToDevice.getDeviceId();
    }

    /**
     * Maps service callbacks onto session states and reports each result with the probe started in
     * startMoveWindowAsync.
     */
    private class MoveWindowListenerImpl implements IMoveWindowListener {

        private ProbeInterface mProbe;

        private MoveWindowListenerImpl(ProbeInterface probe) {
            mProbe = probe;
        }

        @Override
        public void onMoveWindowSuccess(int task, String fromDeviceDisplayId, String toDeviceDisplayId) {
            logi("Session: onMoveWindowSuccess");
            setStateAndNotify(-10000);
            MultiDevicesTaskCenterReporter.reportMoveWindowTasks(MoveWindowSession.this, mFromDevice,
                mToDevice, mProbe, -10000);
        }

        @Override
        public void onMoveWindowFailure(int task, String fromDeviceDisplayId,
                                        String toDeviceDisplayId, int innerResultCode) {
            logi("Session: onMoveWindowFailure errorCode = " + innerResultCode);
            mErrorCode = innerResultCode;
            setStateAndNotify(3);
            MultiDevicesTaskCenterReporter.reportMoveWindowTasks(MoveWindowSession.this, mFromDevice,
                mToDevice, mProbe, innerResultCode);
        }

        /**
         * Handled on the main thread. The session fails with 6 if no listener is set, if the
         * listener returns false, or if the user cancels. On confirm, the move is retried with the
         * force flag through this same listener.
         */
        @Override
        public void onBusinessConflict(int task, String fromDeviceDisplayId,
                String toDeviceDisplayId, List<String> conflictTasks) {
            mUiHandler.post(() -> {
                if (mMoveWindowListener == null) {
                    setStateAndNotify(6);
                    return;
                }

                ConflictCallback conflictCallback = new ConflictCallback() {
                    @Override
                    public void onConfirm() {
                        // Must be set before the retry so that buildMoveWindowMode adds the 0x100
                        // flag.
                        mIsForceMoveWindow = true;
                        startMoveWindowUnchecked(fromDeviceDisplayId,
                                toDeviceDisplayId, MoveWindowListenerImpl.this);
                    }

                    @Override
                    public void onCancel() {
                        setStateAndNotify(6);
                    }
                };

                if (!mMoveWindowListener.onBusinessConflict(MoveWindowSession.this,
                        getRemoteDeviceId(), conflictTasks, conflictCallback)) {
                    setStateAndNotify(6);
                }
            });
        }


        @Override
        public void onCancelMoved(int taskId, String srcDisplayId,
                String dstDisplayId, int resultCode) {
            Logger.info(TAG, String.format(Locale.ENGLISH,
                "onCancelMoved: taskId::%d, srcDisplayId:%s, dstDisplayId:%s, resultCode: %d",
                taskId, srcDisplayId, dstDisplayId, resultCode));
            // setStateAndNotify accepts 8 from cancelling and delays its notification until at
            // least 2 s after cancelling began.
            setStateAndNotify(8);
        }
    }

    public void setMoveWindowListener(MoveWindowListener listener) {
        mMoveWindowListener = listener;
    }

    public void setShowErrorToast(boolean isShowToast) {
        mIsShowErrorToast = isShowToast;
    }

    /**
     * The display id comes from the earlier service lookup rather than from the device record; the
     * type is the numeric code from getDeviceType.
     */
    private DistributedWindowManager.DeviceInfo createDeviceInfo(EnhancedDeviceBasicInfo deviceInfo,
        String displayDeviceId) {
        DistributedWindowManager.DeviceInfo result = new DistributedWindowManager.DeviceInfo();
        result.mDisplayId = displayDeviceId;
        result.mDeviceName = deviceInfo.getDeviceName();
        result.mDeviceType = getDeviceType(deviceInfo);
        result.mAspectRatio = deviceInfo.getAspectRatio();
        return result;
    }

    /**
     * Foldables are checked first, so a foldable phone yields 2 rather than the phone code 0;
     * unlisted types yield -1.
     */
    private int getDeviceType(EnhancedDeviceBasicInfo deviceInfo) {
        if (deviceInfo.isFoldDevice()) {
            return 2;
        }

        DeviceBasicInfo.DeviceType deviceType = deviceInfo.getDeviceType();
        if (deviceType == DeviceBasicInfo.DeviceType.PAD) {
            return 1;
        }

        if (deviceType == DeviceBasicInfo.DeviceType.PHONE) {
            return 0;
        }

        if (deviceType == DeviceBasicInfo.DeviceType.CAR) {
            return 3;
        }

        if (deviceType == DeviceBasicInfo.DeviceType.WATCH) {
            return 6;
        }

        if (deviceType == DeviceBasicInfo.DeviceType.TELEVISION) {
            return 5;
        }

        return -1;
    }


    /**
     * Returns this session's tasks only while it is moving, its source matches the given device,
     * and moving began no more than 30 s ago; otherwise empty.
     */
    public Optional<List<Task>> getTemporaryRemovedTaskGroup(EnhancedDeviceBasicInfo destDevice) {
        if (destDevice == null) {
            return Optional.empty();
        }

        if (!isMoving()) {
            return Optional.empty();
        }

        if (!DeviceUtils.isSameDevice(destDevice, mFromDevice)) {
            return Optional.empty();
        }

        if (isExpireMovingState()) {
            return Optional.empty();
        }

        return Optional.ofNullable(getTasks());
    }

    private List<Task> getTasks() {
        // Primary task first, then the secondary task if there is one.
        List<Task> taskGroup = new ArrayList<>(1);
        taskGroup.add(mPrimaryTask);
        if (mSecondaryTask != null) {
            taskGroup.add(mSecondaryTask);
        }

        return taskGroup;
    }

    private boolean isExpireMovingState() {
        // Example: moving was entered at 5,000 ms elapsed; at 35,001 ms the gap of 30,001 exceeds
        // 30,000, so the state counts as expired.
        return isMoving() && (currentTime() - mMovingStartTimeMs) > START_MAX_INTERVAL
                && mMovingStartTimeMs != 0;
    }

    private static int buildMoveWindowMode(int mode, boolean isForceMoveWindow) {
        if (isForceMoveWindow) {
            // 强制流转标志位
            return mode | 0x100;
        }

        return mode;
    }

    /**
     * Covers success, every failed state and canceled; moving (1) and cancelling (7) are not
     * completed.
     */
    public boolean isCompleted() {
        return isSuccess() || isFailed() || isCanceled();
    }

    /**
     * Synchronized because callers run on both executors and on the main thread. Setting the
     * current state again does nothing.
     */
    private synchronized void setStateAndNotify(int state) {
        if (state == mState) {
            return;
        }

        if (mState == state) {
            return;
        }

        int taskId = -1;
        if (mPrimaryTask != null && mPrimaryTask.key != null) {
            taskId = mPrimaryTask.key.id;
        }

        logi("setStateAndNotify: from " + MoveWindowState.getStateString(mState)
            + " to " + MoveWindowState.getStateString(state) + " taskId: " + taskId);

        // 取消中(7)只能切换到已取消(8)或失败(-10001)
        if (mState == 7) {
            if (state == 8 || state == -10001) {
                mState = state;
            } else {
                Logger.info(TAG, "set status error");
                return;
            }
        } else {
            mState = state;
        }

        // Timestamps change only after a transition is accepted, so a refused transition leaves
        // them untouched.
        mChangeTimeMs = currentTime();

        if (mState == 1) {
            mMovingStartTimeMs = mChangeTimeMs;
        }

        if (mState == 7) {
            mCancelStartTime = mChangeTimeMs;
        }

        // Canceled is delivered at least 2 s after cancelling began; all other states are posted
        // at once.
        if (mState == 8) {
            notifyStateChange(getDelayTime());
        } else {
            notifyStateChange(0);
        }

        // Completed sessions leave the queue, so they stop counting for throttling and moving-task
        // lookups.
        if (isCompleted()) {
            MoveWindowSessionQueue.getInstance().removeSession(this);
        }
    }

    private void notifyStateChange(long duration) {
        // mState is read when the runnable runs, not when it is posted, so a delayed notice
        // reports the state as it is by then.
        mUiHandler.postDelayed(() -> {
            if (mMoveWindowListener != null) {
                mMoveWindowListener.onStateChanged(this, mState);
            }
        }, duration);
    }

    public long getStartMoveTime() {
        return mStartMoveTime;
    }

    public EnhancedDeviceBasicInfo getToDevice() {
        return mToDevice;
    }

    private void logi(String msg) {
        Logger.info(TAG + " " + hashCode(), msg);
    }

    public boolean isType(int type) {
        return mType == type;
    }

    public boolean isSuccess() {
        return mState == -10000;
    }

    public boolean isCanceled() {
        return mState == 8;
    }

    public boolean isFailed() {
        return mState == 3
            || mState == -10001
            || mState == -10002
            || mState == 6;
    }

    public boolean isShowErrorToast() {
        return mIsShowErrorToast;
    }

    private boolean isMoving() {
        return mState == 1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public Task getPrimaryTask() {
        return mPrimaryTask;
    }

    /**
     * While moving, enters cancelling and asks the service to cancel with the cached display ids;
     * the outcome arrives through onCancelMoved. Before moving starts, it only marks cancelling,
     * which moveWindowOrCancel later turns into canceled. Completed sessions are left alone.
     */
    private void cancelMoveTask() {
        if (isMoving()) {
            setStateAndNotify(7);

            if (mSrcDisplayId == null || mDstDisplayId == null || mPrimaryTask == null
                    || mPrimaryTask.key == null) {
                Logger.err(TAG, "cancelMoveWindow: parameters is null");
                return;
            }

            mService.cancelMoveWindow(mPrimaryTask.key.id, mSrcDisplayId, mDstDisplayId,
                    mInternalMovewindowListener);
        } else if (!isCompleted()) {
            setStateAndNotify(7);
        }
    }

    private long getDelayTime() {
        // Example: cancelling began at 1,000 ms and canceled arrives at 1,600 ms; the gap of 600
        // is below 2,000, so the delay is 1,400 ms. A gap of 2,000 ms or more gives 0.
        return (mChangeTimeMs - mCancelStartTime) >= CANCEL_DELAY_TIME ? 0
            : CANCEL_DELAY_TIME - (mChangeTimeMs - mCancelStartTime);
    }
}
