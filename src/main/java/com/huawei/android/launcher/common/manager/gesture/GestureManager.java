/*
 * Shared registry for gesture handling: it holds location providers, swipe-up handlers, open-view
 * info, a touch exclusion rectangle and a list of callbacks to run on resume. getLocationInfo asks
 * the providers in registration order and returns the first non-empty answer.
 * getWindowSwipeUpHandler returns every handler that accepts a given task. A main-thread handler
 * turns SEND_HOME_KEY messages into a home key press. releaseResource empties the three lists but
 * leaves the open-view info and the rectangle unchanged.
 */
package com.huawei.android.launcher.common.manager.gesture;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.common.manager.gesture.param.LocationInfo;
import com.huawei.android.launcher.common.manager.gesture.param.OpenViewInfo;
import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;
import com.huawei.android.launcher.common.utils.KeyCodeUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class GestureManager implements ISingleton {
    public static final int SEND_HOME_KEY = 1;
    /**
     * Single-bit flags (1024 and 512) that can be OR-ed into one value and tested separately.
     */
    public static final int FLAG_HOME_KEY_TO_RECENTS = 1 << 10;
    public static final int FLAG_NO_GESTURES = 1 << 9;
    private static final String TAG = "GestureManager";
    private static final GestureManager INSTANCE = new GestureManager();

    /**
     * Copy-on-write, so a loop in getLocationInfo is not disturbed by a register or unregister
     * running at the same time.
     */
    private List<ILocationApp> mLocationApps = new CopyOnWriteArrayList<>();
    private List<AbsWindowSwipeUpHandler> mWindowSwipeUpHandlers = new CopyOnWriteArrayList<>();
    private OpenViewInfo mOpenViewInfo;
    /**
     * One rectangle shared by reference: the getter returns the same object that
     * setExcludeTouchRect overwrites.
     */
    private RectF mExcludeTouchRect = new RectF();
    /**
     * Callbacks collect here until runResumeCallBack runs them and clears the list.
     */
    private List<Runnable> mResumeCallbackLists = new ArrayList<>(8);

    // 主线程Handler
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other code are ignored.
            if (msg.what == SEND_HOME_KEY) {
                // 发送home键
                Logger.info(TAG, "send home key to home.");
                KeyCodeUtil.sendKeyCode(KeyEvent.KEYCODE_HOME,
                    AbsBaseLauncherApplication.getApplication());
            }
        }
    };

    private GestureManager() {
        SingletonsManager.getInstance().register(this);
    }

    public static synchronized GestureManager getInstance() {
        return INSTANCE;
    }

    /**
     * 注册位置应用
     *
     * @param locationApp locationApp
     */
    public void registerLocationApp(ILocationApp locationApp) {
        if (locationApp == null) {
            return;
        }
        // contains compares with equals, so a provider equal to one already registered is not
        // added again.
        if (!mLocationApps.contains(locationApp)) {
            mLocationApps.add(locationApp);
        }
    }

    /**
     * 取消注册位置应用
     *
     * @param locationApp locationApp
     */
    public void unRegisterLocationApp(ILocationApp locationApp) {
        mLocationApps.remove(locationApp);
    }

    /**
     * 注册手势上滑Handler
     *
     * @param swipeUpHandlerEx handlerEx
     */
    public void registerSwipeUpHandler(AbsWindowSwipeUpHandler swipeUpHandlerEx) {
        if (swipeUpHandlerEx == null) {
            return;
        }
        // Same duplicate rule as for location providers: an equal handler is not added twice.
        if (mWindowSwipeUpHandlers.contains(swipeUpHandlerEx)) {
            return;
        }
        mWindowSwipeUpHandlers.add(swipeUpHandlerEx);
    }

    /**
     * 取消注册手势上滑handler
     *
     * @param swipeUpHandlerEx handlerEx
     */
    public void unRegisterSwipeUpHandler(AbsWindowSwipeUpHandler swipeUpHandlerEx) {
        mWindowSwipeUpHandlers.remove(swipeUpHandlerEx);
    }

    /**
     * 根据task类型获取对应手势上滑handler
     *
     * @param taskInfo taskInfo
     * @return 手势上滑
     */
    public List<AbsWindowSwipeUpHandler> getWindowSwipeUpHandler(ActivityManager.RunningTaskInfo taskInfo) {
        // Keeps registration order; an empty list means that no handler accepts the task.
        return mWindowSwipeUpHandlers.stream().filter(swipeUpHandler -> {
            return swipeUpHandler.isAvailable(taskInfo);
        }).collect(Collectors.toList());
    }

    /**
     * 根据info获取LocationInfo
     *
     * @param focusTaskInfo focusTaskInfo
     * @param filterTaskInfo filterTaskInfo
     * @param velocity velocity
     * @return Optional
     */
    public Optional<LocationInfo> getLocationInfo(ActivityManager.RunningTaskInfo focusTaskInfo,
            List<ActivityManagerWrapperEx.RunningTaskInfo> filterTaskInfo, boolean velocity) {
        // The first match wins: if providers A then B are registered and A returns a location, B
        // is never asked. Each provider also gets the current open-view info, which is null until
        // setOpenViewInfo is called.
        for (ILocationApp locationApp : mLocationApps) {
            Optional<LocationInfo> result = locationApp.calculateLocation(
                    focusTaskInfo, filterTaskInfo, mOpenViewInfo, velocity);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /**
     * 设置OpenViewInfo
     *
     * @param openViewInfo openViewInfo
     */
    public void setOpenViewInfo(OpenViewInfo openViewInfo) {
        mOpenViewInfo = openViewInfo;
    }

    @Override
    public void releaseResource(Context context) {
        mLocationApps.clear();
        mWindowSwipeUpHandlers.clear();
        mResumeCallbackLists.clear();
    }

    /**
     * getHandler
     *
     * @return Handler
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 添加Resume生命周期的回调
     *
     * @param onResumeCallback onResumeCallback
     */
    public void addOnResumeCallback(Runnable onResumeCallback) {
        mResumeCallbackLists.add(onResumeCallback);
    }

    public List<Runnable> getResumeCallbackLists() {
        return mResumeCallbackLists;
    }

    /**
     * Returns the live RectF, so callers see later updates and can change it themselves.
     */
    public RectF getExcludeTouchRect() {
        return mExcludeTouchRect;
    }

    public void setExcludeTouchRect(Rect rect) {
        // Copies the int coordinates into the existing RectF as floats, so references handed out
        // earlier show the new bounds.
        mExcludeTouchRect.set(rect);
    }

    /**
     * 执行Resume生命周期回调
     */
    public void runResumeCallBack() {
        // Runs the callbacks in the order they were added, on the calling thread, then clears the
        // list so each runs only once.
        List<Runnable> resumeCallbackLists = getResumeCallbackLists();
        for (Runnable runnable : resumeCallbackLists) {
            runnable.run();
        }
        resumeCallbackLists.clear();
    }
}
