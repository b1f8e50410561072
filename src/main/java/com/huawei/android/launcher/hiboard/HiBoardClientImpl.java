/*
 * Keeps a binding from the launcher activity to a remote overlay service in another package. It
 * forwards scroll gestures, window attach and detach, show, hide and generic invoke calls to that
 * service through ILauncherOverlayService. The constructor loads usage data and calls
 * reconnect(true), which unbinds, marks the state connecting and posts bindService to the
 * interaction handler thread. OverlayServiceConnection then stores the binder, links a death
 * recipient, attaches the window and replays any queued open request. Each forwarding method first
 * checks for a binder and the connected state and returns silently otherwise. Service callbacks
 * reach OverlayCallbacks, which moves them to the main thread and hands scroll progress and status
 * to the INegativeScreenClientCallBack given by the caller.
 */
package com.huawei.android.launcher.hiboard;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.common.utils.DateFormatUtils;
import com.huawei.android.launcher.quickstep.util.ReportToIawareUtil;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;
import com.huawei.intelligent.remoteservice.ILauncherOverlayCallback;
import com.huawei.intelligent.remoteservice.ILauncherOverlayService;

import java.util.Locale;

/**
 * HiBoard服务客户端实现类
 *
 */
public class HiBoardClientImpl {
    // 开屏打开三屏的超时时间上限(轻量设备2s, 其他1s)
    private static final int OPEN_OVERLAY_THRESHOLD = Settings.isLiteDevice() ? 2000 : 1000;

    // 服务未连接
    private static final int STATE_UNCONNECTED = 0;

    // 服务已连接
    private static final int STATE_CONNECTED = 1;

    // 服务连接中
    private static final int STATE_CONNECTING = 2;

    // 顶层Activity
    private final Activity mActivity;

    // 远程hiboard三屏服务接口
    private ILauncherOverlayService mOverlay;

    // launcher窗口属性
    private WindowManager.LayoutParams mWindowAttrs;

    // 手势滑动的敏感度
    private final int mTouchSlop;

    // 作为启动ILauncherOverlay服务的intent, 通过component绑定组件的服务，这种组件使用固定的服务名LauncherOverlayService
    private final Intent mServiceIntent;

    // 当前正在进行服务中的回调引用
    private OverlayCallbacks mCurrentCallbacks;

    // 服务连接
    private final OverlayServiceConnection mServiceConnection;
    // 通知launcher三屏滑动和服务状态变化的回调接口
    private final INegativeScreenClientCallBack mHiBoardClientCallbacks;

    // 服务的连接状态
    private volatile int mState;

    // 客户端是否已销毁
    private volatile boolean mIsDestroyed = false;

    // 服务当前状态
    private volatile int mServiceStatus = -1;

    // hiboard进程的pid
    private volatile int mHiBoardPid;

    // 主线程handler，执行服务连接后延迟的打开三屏消息，超过超时时间就不再显示hiboard
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Replays an open request deferred by showOverlay while the service was not yet connected.
        @Override
        public void handleMessage(Message msg) {
            // Any other message is ignored, and so is a deferred open whose connection has been
            // lost again before the message ran.
            if (msg.what != 1 || mState != STATE_CONNECTED) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            Bundle data = msg.getData();
            // The request's age is checked against OPEN_OVERLAY_THRESHOLD. With 1000 ms, a request
            // stamped at t=5000 and run at t=6200 is dropped, while one run at t=5800 still opens.
            if (data != null && (currentTime - data.getLong("startTime")
                > OPEN_OVERLAY_THRESHOLD)) {
                Logger.info("HiBoardClientImpl ",
                    " out time return. input time is " + data.getLong("startTime") + " current time is "
                        + currentTime);
                return;
            }

            // arg1 of 0 means animate=true; the only message queued here, built in showOverlay,
            // always sets 0.
            showOverlay(msg.arg1 == 0, (Bundle) msg.obj);
        }
    };

    // 服务未连接时保存的打开三屏消息，服务连接后执行
    private Message mOpenOverlayMessage;

    // 服务死亡监听，内部通知callback回落滑动状态，回到默认状态
    private final IBinder.DeathRecipient mLauncherOverlayServiceDeathRcpt = this::cleanupAfterDeath;

    // 判定未使用hiboard的天数阈值
    private int mUnusedTimeThreshold = 14;

    // 上次使用hiboard的时间点
    private long mLastTimeOfUseHiBoard = 0;

    // Bind服务时传给hiboard服务的code
    private int mBindCode = 10005;

    /**
     * Order matters: the last-use time and bind code are loaded before reconnect(true), because
     * reconnect checks isActiveHiBoard and connectSafely sends mBindCode. The connection object
     * must also exist before the bind is posted.
     */
    HiBoardClientImpl(Activity activity, INegativeScreenClientCallBack callback) {
        mActivity = activity;
        // The slop sent to the service is the system scaled slop minus the launcher setting, for
        // example 24 - 8 = 16 pixels.
        mTouchSlop = ViewConfiguration.get(mActivity).getScaledTouchSlop() - Settings.getTouchSlop();
        mServiceIntent = getServiceIntent(mActivity, "com.huawei.intelligent");
        mHiBoardClientCallbacks = callback;
        mState = STATE_UNCONNECTED;
        initUnusedHiBoardTime(mActivity);
        mServiceConnection = new OverlayServiceConnection();
        reconnect(true);
    }

    /**
     * 获取绑定hiboard服务的intent
     *
     * @param context context
     * @param packageName 包名
     * @return 服务的intent
     */
    private static Intent getServiceIntent(Context context, String packageName) {
        // Names both component and package, so the bind can only reach that one service class.
        // connectSafely later adds bindCode to this same intent object on every bind.
        final Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, "com.huawei.intelligent.remoteservice.LauncherOverlayService"));
        intent.setPackage(packageName);
        intent.putExtra("foregroundCapability", 1);
        return intent;
    }

    /**
     * Same test as the public isConnected(), but logs the caller's label on failure so each
     * forwarding method can bail out with one call.
     */
    private boolean isConnected(String methodName) {
        if (mOverlay != null && mState == STATE_CONNECTED) {
            return true;
        } else {
            Logger.err("HiBoardClientImpl ", " isConnected mOverlay is null or mState is not connected. "
                + methodName + " ,mState = " + mState);
            return false;
        }
    }

    /**
     * 检测hiboard是否准备就绪
     *
     * @return true 已经准备就绪
     */
    public boolean canDrawFirstFrame() {
        // Ready only means a binder is held and the state is connected; no remote call is made.
        return isConnected("canDrawFirstFrame");
    }

    /**
     * invoke方法，并附加参数来通知服务，用于服务处理相应的逻辑
     *
     * @param what fix参数，用以标记不同的动作
     * @param args 其他扩展的参数
     */
    public void invoke(final int what, Bundle args) {
        // Remote and unexpected failures are logged and swallowed, so callers never see an
        // exception and cannot tell whether the action reached the service.
        if (!isConnected("invoke action = " + what)) {
            return;
        }
        try {
            mOverlay.invoke(what, args);
            Logger.info("HiBoardClientImpl ", " invoke hiboard, action id:" + what);
        } catch (RemoteException e) {
            Logger.err("HiBoardClientImpl ", "invoke error action =" + what);
        } catch (Exception e) {
            Logger.err("HiBoardClientImpl ", " invoke meet some unknown error action =" + what);
        }
    }

    /**
     * 开始滑动
     *
     * @param event event
     */
    public void startScroll(MotionEvent event) {
        // A gesture runs startScroll, then updateMove per move, then endMove. Each step checks the
        // connection on its own, so a disconnect mid-gesture just drops the remaining steps.
        if (!isConnected("startScroll")) {
            return;
        }
        try {
            Logger.info("HiBoardClientImpl ", "startScroll start");
            mOverlay.startScroll(event);
            Logger.info("HiBoardClientImpl ", "startScroll end");
        } catch (RemoteException e) {
            Logger.err("HiBoardClientImpl ", "startScroll error event =" + event);
        } catch (Exception e) {
            Logger.err("HiBoardClientImpl ", " startScroll meet some unknown error event =" + event);
        }
    }

    /**
     * 更新滑动位移
     *
     * @param event 触摸事件
     * @param diffDistance 偏移量
     */
    public void updateMove(MotionEvent event, float diffDistance) {
        if (!isConnected("updateMove progress = " + diffDistance)) {
            return;
        }
        try {
            // The resulting progress comes back asynchronously through
            // OverlayCallbacks.overlayScrollChanged, not as a return value.
            mOverlay.onScroll(event, diffDistance);
        } catch (RemoteException e) {
            Logger.err("HiBoardClientImpl ", "updateMove error event =" + event + "  progress =" + diffDistance);
        } catch (Exception e) {
            Logger.err("HiBoardClientImpl ",
                " updateMove meet some unknown error event =" + event + "  progress =" + diffDistance);
        }
    }

    /**
     * 结束滑动
     *
     * @param event 触摸事件
     */
    public void endMove(MotionEvent event) {
        if (!isConnected("endMove")) {
            return;
        }
        try {
            mOverlay.endScroll(event);
        } catch (RemoteException e) {
            Logger.err("HiBoardClientImpl ", "endMove error event =" + event);
        } catch (Exception e) {
            Logger.err("HiBoardClientImpl ", " endMove meet some unknown error event =" + event);
        }
    }

    /**
     * 更新launcher window，这里指activity
     */
    public final void onAttachedToWindow() {
        // After onDestroy nothing is re-attached. Otherwise the activity's current window params
        // are stored and, when connected, sent to the service.
        if (mIsDestroyed) {
            return;
        }
        setWindowAttrs(mActivity.getWindow().getAttributes());
    }

    /**
     * 移除window
     */
    public final void onDetachedFromWindow() {
        // Null makes setWindowAttrs tell the service the window is gone and drop the binder
        // reference.
        if (mIsDestroyed) {
            return;
        }
        setWindowAttrs(null);
    }

    /**
     * 客户端销毁
     */
    public void onDestroy() {
        removeClient();
    }

    /**
     * 断开连接并将状态重置为未连接
     */
    public void disconnect() {
        // Unlike onDestroy this leaves the client usable, so reconnect can bind again. Setting
        // mServiceStatus to 0 without a callback means a later notifyStatusChanged(0) is a no-op,
        // while a later status 1 still fires.
        unbindService();
        mServiceStatus = 0;
    }

    /**
     * 销毁客户端：解绑服务并清理回调
     */
    private void removeClient() {
        // The flag is set first so reconnect and the window hooks stop acting for this client.
        mIsDestroyed = true;
        unbindService();
        // With the callback's client reference cleared, late service callbacks are dropped in
        // handleMessage instead of reaching this client.
        if (mCurrentCallbacks != null) {
            mCurrentCallbacks.clear();
            mCurrentCallbacks = null;
        }
    }

    /**
     * 清除回调中尚未处理的滑动消息
     */
    public void removeDelayedMessage() {
        // Only pending scroll progress messages (what 1) are removed; pending status messages
        // still run.
        if (mCurrentCallbacks != null) {
            mCurrentCallbacks.clearScrollMessage();
        }
    }

    private void unbindService() {
        try {
            Logger.info("HiBoardClientImpl ",
                " do unbind service, mState is " + mState + " mServiceStatus is " + mServiceStatus);
            // The activity is only unbound while bound or binding, since the platform throws
            // IllegalArgumentException for a connection it does not know.
            if (mState == STATE_CONNECTED || mState == STATE_CONNECTING) {
                mActivity.unbindService(mServiceConnection);
            }
            if (mOverlay != null) {
                // The death recipient is unlinked before the reference is dropped, so a later
                // death of the old process does not call cleanupAfterDeath.
                mOverlay.asBinder().unlinkToDeath(mLauncherOverlayServiceDeathRcpt, 0);
                mOverlay = null;
                mHiBoardPid = -1;
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            Logger.err("HiBoardClientImpl ", " unbind service failed. mState is :" + mState);
        } catch (Exception e) {
            Logger.err("HiBoardClientImpl ", " unbind service error. mState is :" + mState);
        } finally {
            // Runs even when unbinding threw, so after this method the state is unconnected and a
            // drag layer left shifted by a cut-off scroll is restored.
            if (mState == STATE_CONNECTED || mState == STATE_CONNECTING) {
                mState = STATE_UNCONNECTED;
                resetDragLayerOffset();
            }
        }
    }

    /**
     * Gets the launcher's drag layer and, when its translationX is not exactly 0, moves it back to
     * 0 and makes it opaque. The change is posted through runOnUiThread so the view is touched on
     * the main thread whatever thread unbinding ran on.
     */
    private void resetDragLayerOffset() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err("HiBoardClientImpl ", "launcher is null");
            return;
        }
        final View dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            Logger.err("HiBoardClientImpl ", "dragLayer is null");
            return;
        }
        if (Float.compare(dragLayer.getTranslationX(), 0f) != 0) {
            Logger.err("HiBoardClientImpl ",
                "After the unbindService command is executed, the draglayer offset progress is not 0.");
            launcher.runOnUiThread(() -> {
                dragLayer.setTranslationX(0f);
                if (Float.compare(dragLayer.getAlpha(), 1f) != 0) {
                    dragLayer.setAlpha(1f);
                }
            });
        }
    }

    /**
     * 重新连接
     *
     * @param rebind 是否强制重新绑定
     */
    public final void reconnect(boolean rebind) {
        // Checks run in order: a switched-off setting unbinds and stops, a destroyed client stops,
        // a live connection stops, and a user idle past the threshold stops without unbinding.
        if (!Settings.isHiboardOpened()) {
            disconnect();
            return;
        }
        if (mIsDestroyed) {
            Logger.info("HiBoardClientImpl ", "reconnect destroyed");
            return;
        }
        if (isConnected()) {
            Logger.info("HiBoardClientImpl ", "reconnect isConnected no need to continue");
            return;
        }
        // 检查用户没有使用hiboard的时间，超过阈值天数没有使用hiboard，就不再绑定hiboard的binder服务
        if (!isActiveHiBoard()) {
            return;
        }
        // A half-open or stale binding is released before binding again.
        unbindService();
        if (rebind || mState == STATE_UNCONNECTED) {
            // The state becomes connecting before the post, so an unbindService that runs before
            // the bind finishes still unbinds the pending connection.
            mState = STATE_CONNECTING;
            // The bind runs on the interaction handler's thread, not the caller's; connectSafely
            // adds further flags to 192.
            IntelligentManager.getInteractionHandler()
                .post(() -> connectSafely(mActivity, mServiceConnection, 192));
        }
    }

    /**
     * Binder death is reported on a binder thread, so the scroll reset to 0 is posted to the
     * main-thread handler. mState and mOverlay are left unchanged here.
     */
    private void cleanupAfterDeath() {
        Logger.info("HiBoardClientImpl ", "LauncherOverlayService binder died, and then reset launcher");
        mHandler.post(() -> mHiBoardClientCallbacks.handleOverlayScrollChanged(0.0F, "reset for binderDeath"));
    }

    /**
     * Copies the current bind code into the shared intent just before binding, so setBindCode only
     * affects binds made after it. Any exception counts as a failed bind.
     */
    private boolean connectSafely(Context context, ServiceConnection conn, int flags) {
        boolean bindResult = false;
        try {
            // 绑定时把绑定码传给hiboard服务
            Logger.info("HiBoardClientImpl ", String.format(Locale.ENGLISH, "connectSafely mBindCode=%d", mBindCode));
            mServiceIntent.putExtra("bindCode", mBindCode);
            bindResult = context.bindService(mServiceIntent, conn, flags | 0x1001);
        } catch (SecurityException e) {
            Logger.err("HiBoardClientImpl ", " Unable to connect to overlay service");
        } catch (Exception e) {
            Logger.err("HiBoardClientImpl ", " connectSafely meet unknown error");
        }
        // The state follows bindService's return value at once. A successful bind is marked
        // connected before onServiceConnected delivers the binder, so isConnected() stays false
        // until then because mOverlay is still null.
        onConnectSafely(bindResult);
        return bindResult;
    }

    /**
     * On failure status 0 is reported on the UI thread, which reaches the callback only if the
     * last reported status was different.
     */
    private void onConnectSafely(boolean bindResult) {
        if (!bindResult) {
            Logger.info("HiBoardClientImpl ", "connectSafely FAIL ");
            mState = STATE_UNCONNECTED;
            mActivity.runOnUiThread(() -> notifyStatusChanged(0));
        } else {
            mState = STATE_CONNECTED;
            Logger.info("HiBoardClientImpl ", "connectSafely SUCCESS ");
        }
    }

    /**
     * Attaching has effect only when connected. Detaching tells the service, then drops the binder
     * reference and pid without unbinding, so isConnected() is false until a new binder arrives.
     */
    private void setWindowAttrs(WindowManager.LayoutParams attrs) {
        mWindowAttrs = attrs;
        if (attrs != null) {
            applyWindowToken();
        } else if (isConnected("windowDetached")) {
            try {
                mOverlay.windowDetached();
            } catch (RemoteException e) {
                Logger.err("HiBoardClientImpl ", "setWindowAttrs error e =" + e);
            } catch (Exception e) {
                Logger.err("HiBoardClientImpl ", " setWindowAttrs meet some unknown error");
            }
            mOverlay = null;
            mHiBoardPid = -1;
        }
    }

    /**
     * One OverlayCallbacks is created lazily and reused for every attach, and setClient re-links
     * it in case clear() ran. The service receives it with the window params and the adjusted
     * touch slop.
     */
    private void applyWindowToken() {
        if (!isConnected("windowAttached")) {
            return;
        }
        if (mCurrentCallbacks == null) {
            mCurrentCallbacks = new OverlayCallbacks();
        }
        mCurrentCallbacks.setClient(this);
        try {
            mOverlay.windowAttached(mWindowAttrs, mCurrentCallbacks, mTouchSlop);
        } catch (RemoteException e) {
            Logger.err("HiBoardClientImpl ", "applyWindowToken error e =" + e);
        } catch (Exception e) {
            Logger.err("HiBoardClientImpl ", " applyWindowToken meet some unknown error");
        }
    }

    /**
     * 隐藏三屏
     *
     * @param duration 动画持续时间
     */
    public void hideOverlay(final int duration) {
        // Unlike an open request, a close request made while disconnected is not queued; it is
        // dropped.
        if (!isConnected("closeOverlay duration = " + duration)) {
            return;
        }
        try {
            mOverlay.closeOverlay(duration);
        } catch (RemoteException e) {
            Logger.err("HiBoardClientImpl ", "closeOverlay error duration = " + duration + " e =" + e);
        } catch (Exception e) {
            Logger.err("HiBoardClientImpl ", " closeOverlay meet some unknown error duration = " + duration);
        }
    }

    /**
     * 显示hiboard三屏
     *
     * @param animate 是否显示
     * @param args 扩展参数
     */
    public void showOverlay(boolean animate, Bundle args) {
        // 如果当前是未连接状态，且是需要打开，则保存打开消息，待服务连接后执行
        if (!isConnected("showOverlay") && animate) {
            Logger.info("HiBoardClientImpl ", "openOverlay visible = " + animate);
            // Only the newest pending open is kept: earlier messages on mHandler are removed and
            // mOpenOverlayMessage is overwritten.
            mHandler.removeCallbacksAndMessages(null);
            Message message = Message.obtain();
            message.what = 1;
            message.obj = args;
            // mHandler reads arg1 of 0 back as animate=true.
            message.arg1 = 0;
            Bundle data = new Bundle();
            // 记录打开三屏请求的时刻，超过超时时间还未连接上服务，就不再显示
            data.putLong("startTime", System.currentTimeMillis());
            message.setData(data);
            mOpenOverlayMessage = message;
            return;
        }
        // Copied so the background report uses the pid seen now, even if a disconnect sets the
        // field to -1 before the task runs.
        int finalHiBoardPid = mHiBoardPid;

        // 向iAware上报进入hiboard事件
        ThreadPoolManager.executeRunnable(() -> {
            // No report is made when the pid is -1 or still the default 0.
            if (finalHiBoardPid > 0) {
                ReportToIawareUtil.reportData(finalHiBoardPid, "com.huawei.intelligent", 4);
            }
        }, "HiBoardClientImpl.showOverlay");

        // 通知HiBoard三屏服务进行显示
        try {
            Logger.info("HiBoardClientImpl ", "openOverlay: visible=" + animate + "; pid=" + finalHiBoardPid);
            mOverlay.openOverlay(animate ? 1 : 0, args);
        } catch (DeadObjectException e) {
            Logger.err("HiBoardClientImpl ", "showOverlay error visiable = " + animate + " e =" + e);
            disconnect();
        } catch (RemoteException e) {
            Logger.err("HiBoardClientImpl ", "showOverlay error visiable = " + animate + " e =" + e);
        } catch (Exception e) {
            Logger.err("HiBoardClientImpl ", "showOverlay meet some unknown errorvisiable = " + animate);
        }
    }

    /**
     * 移除开屏时存放的hiboard打开消息
     */
    public void removeOpenOverlayMessage() {
        // Acts only while a request still waits for the connection; once onServiceConnected has
        // posted it, the field is null and this does nothing.
        if (mOpenOverlayMessage != null) {
            Logger.info("HiBoardClientImpl ", "removeOpenOverlayMessage");
            mHandler.removeCallbacksAndMessages(null);
            mOpenOverlayMessage = null;
        }
    }

    // OverlayCallback for listening to the service state
    private static class OverlayCallbacks extends ILauncherOverlayCallback.Stub implements Handler.Callback {
        /**
         * Main-looper handler with this object as its callback. Binder calls arrive on binder
         * threads and become messages here: what 1 carries scroll progress and what 2 carries a
         * status in arg1.
         */
        private final Handler mUIHandler;

        /**
         * The static class holds no implicit outer reference, so this field is its only link to
         * the client. It is set on each window attach and nulled by clear(), and while it is null,
         * messages are consumed and dropped.
         */
        private HiBoardClientImpl mClient;

        OverlayCallbacks() {
            mUIHandler = new Handler(Looper.getMainLooper(), this);
        }

        /**
         * 给UIHandler发送服务状态变化消息
         *
         * @param status 服务状态
         */
        public void sendOverlayStatusChangedMessage(final int status) {
            // Lets the client post a status as if the service had sent it; onServiceConnected uses
            // this to report 1.
            Message.obtain(mUIHandler, 2, status, 0).sendToTarget();
        }

        public void clearScrollMessage() {
            if (mUIHandler.hasMessages(1)) {
                mUIHandler.removeMessages(1);
            }
        }

        /**
         * 通知三屏滑动偏移量
         *
         * @param progress 滑动进度
         * @throws RemoteException 服务不可达
         */
        @Override
        public void overlayScrollChanged(final float progress) throws RemoteException {
            // Marked asynchronous so a main-looper sync barrier does not hold the progress back.
            // The "calling" tag reaches onOverlayScrollChanged as the source of the change.
            Message message = Message.obtain(mUIHandler, 1,
                Float.valueOf(progress));
            message.getData().putString("calling", "overlay");
            message.setAsynchronous(true);
            message.sendToTarget();
        }

        @Override
        public void invokeLauncher(final int what, Bundle args) {
        }

        @Override
        public void overlayStatusChanged(final int status) throws RemoteException {
            Message.obtain(mUIHandler, 2, status, 0).sendToTarget();
        }

        @Override
        public boolean handleMessage(final Message msg) {
            // 在主线程处理服务回调发来的消息
            if (mClient == null) {
                Logger.warn("HiBoardClientImpl ", "handleMessage mClient is null what = " + msg.what);
                return true;
            }

            switch (msg.what) {
                case 2:
                    mClient.notifyStatusChanged(msg.arg1);
                    return true;
                case 1:
                    Object progress = msg.obj;
                    // Progress is forwarded only while bit 0 of the last reported status is set.
                    // For example, status 1 or 3 forwards, while 0 or 2 drops late values.
                    if ((mClient.mServiceStatus & 1) != 0 && progress instanceof Float) {
                        mClient.mHiBoardClientCallbacks
                            .onOverlayScrollChanged(((Float) progress).floatValue(), msg.getData().getString("calling"));
                    }
                    return true;
                default:
                    return false;
            }
        }

        public void clear() {
            mClient = null;
        }

        public void setClient(HiBoardClientImpl client) {
            mClient = client;
        }
    }

    /**
     * 定义连接Hiboard的服务connection
     */
    private class OverlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // 监听服务死亡，服务死亡时通知launcher复位
                service.linkToDeath(mLauncherOverlayServiceDeathRcpt, 0);
            } catch (RemoteException e) {
                // Linking fails when the binder is already dead; the connection is then released
                // and status 0 reported instead of keeping a dead reference.
                Logger.err("HiBoardClientImpl ", "Lost connection to LauncherOverlayService");
                unbindService();
                notifyStatusChanged(0);
                return;
            }
            // State and binder are set before the window attach below, because applyWindowToken
            // needs isConnected to pass.
            mState = STATE_CONNECTED;
            mOverlay = ILauncherOverlayService.Stub.asInterface(service);
            // 记录hiboard的pid，用于上报iAware
            mHiBoardPid = ActivityUtil.getPidForPackageName(LauncherApplication.getActiveInstance(),
                "com.huawei.intelligent").orElse(-1);
            Logger.info("HiBoardClientImpl ", "onServiceConnected: pid=" + mHiBoardPid);

            // With window params already known the service is attached at once; otherwise
            // onAttachedToWindow reads them from the activity, and does nothing after destruction.
            if (mWindowAttrs != null) {
                applyWindowToken();
            } else {
                onAttachedToWindow();
            }
            if (mCurrentCallbacks != null) {
                // Reporting status 1 through the callback's handler turns on scroll forwarding in
                // handleMessage.
                mCurrentCallbacks.sendOverlayStatusChangedMessage(1);
            }
            if (mOpenOverlayMessage != null) {
                Logger.info("HiBoardClientImpl ", " open overlay will execute");
                // The queued open goes to the front of mHandler's queue and the field is cleared
                // so it runs once. mHandler still drops it if it is older than the threshold.
                mHandler.sendMessageAtFrontOfQueue(mOpenOverlayMessage);
                mOpenOverlayMessage = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // launcher未停止时只通知状态变化，否则断开连接
            boolean isReConnect = mActivity instanceof Launcher && !((Launcher) mActivity).isStoped();
            Logger.info("HiBoardClientImpl ",
                String.format(Locale.ENGLISH, "onServiceDisconnected isReConnect=%b", isReConnect));
            mOverlay = null;
            mHiBoardPid = -1;
            if (isReConnect) {
                notifyStatusChanged(0);
            } else {
                disconnect();
            }

            mState = STATE_UNCONNECTED;
        }
    }

    // 通知launcher三屏服务当前的状态
    private void notifyStatusChanged(int status) {
        // The callback fires only when the status value changes, and receives whether bit 0 is
        // set.
        if (mServiceStatus != status) {
            mServiceStatus = status;
            mHiBoardClientCallbacks
                .onServiceStateChanged((mServiceStatus & 1) != 0, false);
        }
    }

    /**
     * 计算自上次使用hiboard，到现在的天数
     *
     * @return 自上次使用hiboard至今的天数
     */
    private int timeRequired() {
        // Whole days, truncated. For example, 47 hours since last use gives 1 and 23 hours gives
        // 0; a clock set back before the stored time gives 0 or a negative count.
        return (int) ((System.currentTimeMillis() - mLastTimeOfUseHiBoard) / 86400000L);
    }

    /**
     * 判断当前hiboard是否是正常使用的用户
     *
     * @return true 是可以使用hiboard的用户
     */
    public boolean isActiveHiBoard() {
        // With the default threshold of 14, a last use 14 days and 23 hours ago still counts as
        // active, while 15 full days does not.
        return timeRequired() <= mUnusedTimeThreshold;
    }

    /**
     * 加载未使用hiboard的天数阈值和上次使用hiboard的时间
     *
     * @param context 程序上下文
     */
    private void initUnusedHiBoardTime(Context context) {
        if (context != null) {
            // 获取用于判断用户没有使用hiboard的时间天数阈值
            if (mUnusedTimeThreshold == 14) {
                mUnusedTimeThreshold = android.provider.Settings.Global.getInt(context.getContentResolver(),
                    "hw_intelligent_active_user_days_limit", 14);
            }
            if (mUnusedTimeThreshold < 14) {
                mUnusedTimeThreshold = 14;
            }

            // 获取上次使用hiboard的时间
            SharedPreferences prefs = context.getSharedPreferences("com.huawei.android.launcher.prefs",
                Context.MODE_PRIVATE);
            mLastTimeOfUseHiBoard = prefs.getLong("last_time_of_use_hiboard", 0);
            // 尚未记录过使用时间，以当前时间作为初始值
            if (mLastTimeOfUseHiBoard == 0) {
                Logger.info("HiBoardClientImpl ", "mLastTimeOfUseHiBoard is 0");
                mLastTimeOfUseHiBoard = System.currentTimeMillis();
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("last_time_of_use_hiboard", mLastTimeOfUseHiBoard);
                editor.apply();
                // First run with no stored time uses bind code 10000 and later runs use 10001;
                // setBindCode can replace either before a bind.
                mBindCode = 10000;
            } else {
                mBindCode = 10001;
            }
        }

        Logger.info("HiBoardClientImpl ", String.format(Locale.ENGLISH,
            "initUnusedHiBoardTime unusedTimeThreshold=%d lastTimeOfUseHiBoard=%s", mUnusedTimeThreshold,
            DateFormatUtils.getDate(mLastTimeOfUseHiBoard)));
    }

    /**
     * 更新上次使用Hiboard的时间
     *
     */
    public void updateLastTimeOfUseHiBoard() {
        long newTime = System.currentTimeMillis();
        Context context = Launcher.getLauncher();
        // Preferences are written only when the in-memory time is at least one full day old. The
        // in-memory time moves only with them.
        if (timeRequired() >= 1 && context != null) {
            // Example: with a last use 30 hours ago the new time is saved and the field moves;
            // with 10 hours nothing is written or changed.
            final SharedPreferences.Editor editor = context.getSharedPreferences("com.huawei.android.launcher.prefs",
                    Context.MODE_PRIVATE).edit();
            editor.putLong("last_time_of_use_hiboard", newTime);
            editor.apply();
            mLastTimeOfUseHiBoard = newTime;
        }
        // newTime is logged even when nothing was saved.
        Logger.info("HiBoardClientImpl ",
                String.format(Locale.ENGLISH, "updateLastTimeOfUseHiBoard new time=%s",
                        DateFormatUtils.getDate(newTime)));
    }

    /**
     * 设置绑定的标识符
     *
     * @param code 设置绑定标识
     */
    public void setBindCode(int code) {
        // Takes effect at the next connectSafely, which copies it into the service intent.
        Logger.info("HiBoardClientImpl ", String.format(Locale.ENGLISH, "setBindCode bindCode=%d", code));
        mBindCode = code;
    }

    public boolean isConnected() {
        // A bind still in progress, or a connected state whose binder has not arrived or was
        // dropped on detach, counts as not connected.
        return mOverlay != null && mState == STATE_CONNECTED;
    }
}
