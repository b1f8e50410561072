/*
 * Shows a list of nearby devices inside the recents screen. It syncs remote tasks while the list
 * is visible and stops when the list is hidden or detached. initDeviceRecycleView must run first:
 * it builds a fresh DeviceSyncRecord and the selection, name-state and task-change listeners.
 * setupStartSyncTask registers those listeners with LauncherDeviceManagerService and
 * SuperRecentsManager, and setupStopSyncTask removes them. Two atomic flags keep show/hide and
 * start/stop paired, so repeated calls only log. Device lists from the sync callback are applied
 * on the main executor, with the local device placed first.
 */
package com.huawei.android.launcher.devices;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.anim.Interpolators;
import com.huawei.android.launcher.animutils.OverviewAnimSceneHelper;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;
import com.huawei.android.launcher.common.manager.distribute.dm.LauncherDeviceManagerService;
import com.huawei.android.launcher.devices.animator.DeviceItemAnimator;
import com.huawei.android.launcher.quickstep.RecentsModel;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.uioverrides.GestureMotionUtil;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.report.FunctionProbe;
import com.huawei.android.launcher.report.MultiDevicesTaskCenterReporter;
import com.huawei.android.launcher.report.ProbeInterface;
import com.huawei.android.launcher.superrecents.manager.SuperRecentsManager;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.uikit.phone.hwrecyclerview.widget.HwRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceRecycleView extends HwRecyclerView {
    private static final String TAG = "DeviceRecycleView";

    /**
     * Told onShow when the list appears and onHide after its sync stops; may be null.
     */
    private IDeviceVisibleChangeListener mDeviceVisibleChangeListener;

    /**
     * Created once in init and reused by every initDeviceRecycleView call; detaching sets the
     * view's adapter to null, and the next init sets it back.
     */
    private DeviceRecycleViewAdapter mDeviceRecycleViewAdapter;

    /**
     * Null until initDeviceRecycleView runs and replaced on each call, which is why
     * selectLocalAndReload and getSelectDevice check it first.
     */
    private DeviceSelectedListenerImpl mDeviceSelectedListener;

    /**
     * Registered with LauncherDeviceManagerService only between a successful start and the
     * matching stop of a sync.
     */
    private DeviceNameStateChangeListenerImpl mDeviceNameStateChangeListener;

    /**
     * Handed to SuperRecentsManager when a sync starts; it gets the sync record through
     * setSyncRecord.
     */
    private TaskChangedListenerImpl mTaskChangedListener;

    // Made here too: a home destroyed before recents set the list up stops its (empty) sync on detach.
    private DeviceSyncRecord mDeviceSyncRecord = new DeviceSyncRecord();

    /**
     * True while the list counts as shown. addDevice, removeDevice and showOsdEnabledDevices drop
     * their work while it is false.
     */
    private AtomicBoolean mIsRecentsViewVisible = new AtomicBoolean(false);

    /**
     * True from a successful setupStartSyncTask until setupStopSyncTask; a second start without a
     * stop, or a stop without a start, only logs.
     */
    private AtomicBoolean mIsStartAllTask = new AtomicBoolean(false);

    /**
     * Kept for callers through the getter and setter; this class stores the two thresholds but
     * does not use them.
     */
    private int mAutoScrolMaxThreshold;

    private int mAutoScrollMinThreshold;

    /**
     * Running sum of horizontal scroll deltas, fed by the scroll listener added in
     * initDeviceRecycleView.
     */
    private int mDeviceListViewScrollX;

    private GestureMotionUtil mGestureMotionUtil;

    /**
     * Marked started in setupStartSyncTask and passed to the device-list report when the fade-in
     * ends.
     */
    private ProbeInterface mProbe = new FunctionProbe();

    public DeviceRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        Logger.info(TAG, "onAttachedToWindow isAttachedToWindow:" + isAttachedToWindow());
        // The attached state is already true here, so the super call always runs.
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The stop runs before the views and adapter are dropped, so listeners are unregistered
        // and the adapter is emptied while it is still attached.
        super.onDetachedFromWindow();
        setupStopSyncTask();
        removeAllViews();
        setAdapter(null);
    }

    private void init(Context context) {
        // The horizontal decoration added here is later removed by updateDeviceViewLayoutParams,
        // which clears all decorations before adding one for the current orientation.
        mDeviceRecycleViewAdapter = new DeviceRecycleViewAdapter(context);
        addItemDecoration(new HorizontalItemDecoration(DeviceLayoutConfig.getInstance().getItemViewDistance()));
        setItemAnimator(getDeviceItemAnimator(context));
        FixSnapHelper snapHelper = new FixSnapHelper(this);
        snapHelper.attachToRecyclerView(this);
    }

    private ItemAnimator getDeviceItemAnimator(Context context) {
        // Reports a device going online or offline whenever its item is animated in or out, then
        // leaves the animation itself to DeviceItemAnimator.
        ItemAnimator itemAnimator = new DeviceItemAnimator(context) {
            @Override
            public boolean animateRemove(ViewHolder viewHolder) {
                // Items whose tag is not an EnhancedDeviceBasicInfo skip the report but are still
                // animated.
                if (viewHolder.itemView.getTag() instanceof EnhancedDeviceBasicInfo) {
                    List<EnhancedDeviceBasicInfo> allDeviceInfo = mDeviceRecycleViewAdapter.getAllShowRemoteDevices();
                    EnhancedDeviceBasicInfo deviceInfo = (EnhancedDeviceBasicInfo) viewHolder.itemView.getTag();
                    MultiDevicesTaskCenterReporter.reportDeviceOffline(System.currentTimeMillis(),
                            allDeviceInfo, deviceInfo);
                }
                return super.animateRemove(viewHolder);
            }

            @Override
            public boolean animateAdd(ViewHolder holder) {
                if (holder.itemView.getTag() instanceof EnhancedDeviceBasicInfo) {
                    EnhancedDeviceBasicInfo deviceInfo = (EnhancedDeviceBasicInfo) holder.itemView.getTag();
                    List<EnhancedDeviceBasicInfo> allDevice = mDeviceRecycleViewAdapter.getAllShowRemoteDevices();
                    MultiDevicesTaskCenterReporter.reportDeviceOnline(System.currentTimeMillis(),
                            allDevice, deviceInfo);
                }
                return super.animateAdd(holder);
            }
        };
        // Add, remove and move animations all last 50 ms.
        itemAnimator.setAddDuration(50L);
        itemAnimator.setRemoveDuration(50L);
        itemAnimator.setMoveDuration(50L);
        return itemAnimator;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Runs on every visibility callback, before the early return below.
        MultiDevicesTaskCenterReporter.clearTime();
        // The callback also fires for ancestors, so this compares the changed view's visibility
        // with this view's own. For example, if a parent goes GONE while this list is VISIBLE, the
        // list is set GONE too; the nested callback that follows finds them equal and returns
        // here.
        if (visibility == getVisibility()) {
            return;
        }
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            // Without OSD support the view becomes visible but no sync starts and the flag stays
            // false. A later hide then skips onDismissDeviceListView but still calls
            // onDeviceListExit.
            if (!isSupportOsd()) {
                return;
            }
            // compareAndSet lets only a false-to-true change start the show path, so a repeated
            // VISIBLE does not start a second sync.
            if (mIsRecentsViewVisible.compareAndSet(false, true)) {
                onShowDeviceListView();
            }
        } else {
            if (mIsRecentsViewVisible.compareAndSet(true, false)) {
                onDismissDeviceListView();
            }
            // Runs on every change away from VISIBLE, whether or not the list had been shown.
            P2pBusinessConflict.getInstance().onDeviceListExit();
        }
    }

    private boolean isSupportOsd() {
        return RecentsView.isSupportOsd();
    }

    private void onShowDeviceListView() {
        // The sync starts before the fade-in, so data can arrive while the list is fading in.
        setupStartSyncTask();
        doFadeInAnimation(DeviceRecycleView.this);
        if (mDeviceVisibleChangeListener != null) {
            mDeviceVisibleChangeListener.onShow();
        }
    }

    private void onDismissDeviceListView() {
        setupStopSyncTask();
        if (mDeviceVisibleChangeListener != null) {
            mDeviceVisibleChangeListener.onHide();
        }
    }

    private void doFadeInAnimation(final View targetView) {
        if (targetView == null) {
            return;
        }
        targetView.setAlpha(0f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(targetView, ALPHA, 0f, 1f);
        // The scene helper gives the duration and is passed a supplier of 350 ms. The
        // fast-out-slow-in curve is set only on enhanced lite devices; other devices keep the
        // animator's default.
        alphaAnimator.setDuration(OverviewAnimSceneHelper.getDeviceRecycleViewAlphaDurationByScene(() -> 350L));
        if (Settings.isEnhancedLiteDevice()) {
            alphaAnimator.setInterpolator(Interpolators.FAST_OUT_SLOW_IN);
        }
        AnimatorListenerAdapter adapter = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once fully visible, reports the shown devices with the service's return value
                // and the probe. The guide step runs only when at least one device is listed.
                List<EnhancedDeviceBasicInfo> allDeviceInfo = mDeviceRecycleViewAdapter.getAllShowRemoteDevices();
                int returnValue = LauncherDeviceManagerService.getInstance().getDeviceReturnValue();
                MultiDevicesTaskCenterReporter.reportGetDevicesList(getContext(), allDeviceInfo,
                        mProbe, returnValue, 1);

                if (!CollectionUtil.isListEmpty(allDeviceInfo)) {
                    showGuideDialog();
                }
            }
        };
        alphaAnimator.addListener(adapter);

        alphaAnimator.start();
    }

    /**
     * 初始化列表
     *
     * @param recentsView  RecentsView
     * @param gestureMode gestureMode
     * @param taskViewSlideUp taskViewSlideUp
     */
    public void initDeviceRecycleView(RecentsView<? extends Activity> recentsView, View gestureMode, View taskViewSlideUp) {
        // Resets both flags so that a new init starts hidden and not syncing. This method must run
        // before any show or hide, because those use the listeners created here.
        mIsRecentsViewVisible.set(false);
        mIsStartAllTask.set(false);
        // One record is shared by the selection listener and the task listener; starting or
        // stopping a sync clears it.
        mDeviceSyncRecord = new DeviceSyncRecord();
        mDeviceSelectedListener = new DeviceSelectedListenerImpl(recentsView,
                gestureMode, taskViewSlideUp, mDeviceSyncRecord);
        mDeviceRecycleViewAdapter.setListener(mDeviceSelectedListener);
        setAdapter(mDeviceRecycleViewAdapter);
        // Starts GONE, so the show path runs only when the list later becomes visible.
        setVisibility(View.GONE);
        mDeviceNameStateChangeListener = new DeviceNameStateChangeListenerImpl(this);
        mTaskChangedListener =
                new TaskChangedListenerImpl(recentsView,
                        mDeviceNameStateChangeListener,
                        mDeviceSelectedListener);
        mTaskChangedListener.setSyncRecord(mDeviceSyncRecord);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mDeviceListViewScrollX += dx;
            }
        });
        updateDeviceViewLayoutParams();
    }

    public void updateDeviceViewLayoutParams() {
        // The orientation handler decides the list's layout and rotation; the adapter receives the
        // rotation in whole degrees.
        PagedOrientationHandler orientationHandler = RecentsAnimUtils.getRecentsOrientationHandler();
        orientationHandler.updateDeviceRecyclerView(this);
        // 旋转角度
        this.mDeviceRecycleViewAdapter.setRotation((int) orientationHandler.getDegreesRotated());
        while (this.getItemDecorationCount() > 0) {
            this.removeItemDecorationAt(0);
        }
        DeviceLayoutConfig deviceLayoutConfig = DeviceLayoutConfig.getInstance();
        // 添加分割线
        this.addItemDecoration(orientationHandler
                .getPrimaryValue(new HorizontalItemDecoration(deviceLayoutConfig.getItemViewDistance()),
                        new VerticalItemDecoration(deviceLayoutConfig.getItemViewDistance())));
        // Marks the view for layout on the next pass without requesting one itself.
        this.forceLayout();
    }

    private void setupStartSyncTask() {
        // The record is cleared on every call, even when a sync is already running and the rest is
        // skipped.
        mDeviceSyncRecord.clear();
        if (mIsStartAllTask.compareAndSet(false, true)) {
            mProbe.onInvokeStart();
            LauncherDeviceManagerService.getInstance().addDeviceNameStateChangeListener(mDeviceNameStateChangeListener);
            SuperRecentsManager.getInstance().setTaskChangedListener(mTaskChangedListener);

            // Each device list reported by the sync goes to showOsdEnabledDevices.
            SuperRecentsManager.getInstance().startSyncAllTasks(this::showOsdEnabledDevices);
        } else {
            Logger.info(TAG, "setUpStartSyncTask: status error.");
        }
    }

    /**
     * 更新设备，但仅限当前可见
     *
     * @param deviceList deviceList
     */
    private void showOsdEnabledDevices(List<EnhancedDeviceBasicInfo> deviceList) {
        // Checked before posting so no work is queued while the list is hidden.
        if (!mIsRecentsViewVisible.get()) {
            Logger.info(TAG, "showCachedOsdDevices: invisible.");
            return;
        }
        Executors.MAIN_EXECUTOR.execute(() -> {
            // Checked again on the main thread because a hide or stop can happen between posting
            // and running; a stale list is then dropped instead of refilling an emptied adapter.
            if (!mIsRecentsViewVisible.get() || !mIsStartAllTask.get()) {
                Logger.info(TAG, "showCachedOsdDevices: stopped.");
                return;
            }
            // An empty or null list clears the adapter; the local device is not shown alone.
            if (CollectionUtil.isListEmpty(deviceList)) {
                Logger.info(TAG, "showCachedOsdDevices: empty list.");
                mDeviceRecycleViewAdapter.setDevicesAndNotify(null);
            } else {
                // Sized for the remote devices plus the local one at index 0. For example, 3
                // remote devices give 4 items and the log "showOsdEnabledDevices 4".
                List<EnhancedDeviceBasicInfo> deviceInfoList = new ArrayList<>(deviceList.size() + 1);
                deviceInfoList.add(RecentsModel.getLocalDeviceInfo());
                deviceInfoList.addAll(deviceList);
                mDeviceRecycleViewAdapter.setDevicesAndNotify(deviceInfoList);
                Logger.info(TAG, String.format(Locale.ENGLISH, "showOsdEnabledDevices %d", deviceInfoList.size()));
            }
        });
    }

    public void selectLocalDevice() {
        if (mDeviceRecycleViewAdapter != null) {
            mDeviceRecycleViewAdapter.selectLocalDevice();
        }
    }

    /**
     * 选择本地设备并刷新内容
     */
    public void selectLocalAndReload() {
        if (mDeviceSelectedListener != null) {
            mDeviceSelectedListener.onDeviceSelectedChange(RecentsModel.getLocalDeviceInfo());
        }
    }

    public EnhancedDeviceBasicInfo getSelectDevice() {
        if (mDeviceSelectedListener != null) {
            return mDeviceSelectedListener.getSelectedDevice();
        } else {
            return null;
        }
    }

    /**
     * Public so owners can stop the sync directly. It clears the record every time; the teardown
     * runs only on a true-to-false change and empties the adapter before stopping the sync and
     * destroying the manager.
     */
    public void setupStopSyncTask() {
        mDeviceSyncRecord.clear();
        if (mIsStartAllTask.compareAndSet(true, false)) {
            mDeviceRecycleViewAdapter.setDevicesAndNotify(null);
            SuperRecentsManager.getInstance().stopSyncAllTasks();
            LauncherDeviceManagerService.getInstance().removeDeviceNameStateChangeListener(mDeviceNameStateChangeListener);
            SuperRecentsManager.getInstance().onDestroy();
        } else {
            Logger.info(TAG, "setUpStopSyncTask: status error.");
        }
    }

    /**
     * 添加设备，仅在列表可见时生效
     *
     * @param deviceInfo deviceInfo
     */
    public void addDevice(EnhancedDeviceBasicInfo deviceInfo) {
        // Ignored while the list is hidden.
        if (!mIsRecentsViewVisible.get()) {
            return;
        }
        mDeviceRecycleViewAdapter.addDevice(deviceInfo);
        // The gesture lottie animation is repositioned after the list changes, but only when a
        // GestureMotionUtil has been set.
        updateMoveWindowLottieAnimPosition();
    }

    public void removeDevice(EnhancedDeviceBasicInfo deviceInfo) {
        if (!mIsRecentsViewVisible.get()) {
            return;
        }
        mDeviceRecycleViewAdapter.removeDevice(deviceInfo);
        updateMoveWindowLottieAnimPosition();
    }

    private void showGuideDialog() {
        // Stops at once when no Launcher instance exists.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        final boolean isTaskViewShowing = (launcher.getRecentOverviewPanel() instanceof RecentsView);
    }

    private void updateMoveWindowLottieAnimPosition() {
        if (mGestureMotionUtil != null) {
            mGestureMotionUtil.updateLottieAnim();
        }
    }

    public int getAutoScrolMaxThreshold() {
        return mAutoScrolMaxThreshold;
    }

    public int getAutoScrollMinThreshold() {
        return mAutoScrollMinThreshold;
    }

    public void setAutoScrolMaxThreshold(int autoScrolMaxThreshold) {
        mAutoScrolMaxThreshold = autoScrolMaxThreshold;
    }

    public void setAutoScrollMinThreshold(int autoScrollMinThreshold) {
        mAutoScrollMinThreshold = autoScrollMinThreshold;
    }

    public void setDeviceVisibleChangeListener(IDeviceVisibleChangeListener deviceVisibleChangeListener) {
        mDeviceVisibleChangeListener = deviceVisibleChangeListener;
    }

    /**
     * Optional; without it, device changes skip the lottie update.
     */
    public void setGestureMotionUtil(GestureMotionUtil gestureMotionUtil) {
        mGestureMotionUtil = gestureMotionUtil;
    }

    /**
     * 监听设备是否显示/隐藏
     */
    public interface IDeviceVisibleChangeListener {
        void onShow();

        void onHide();
    }
}
