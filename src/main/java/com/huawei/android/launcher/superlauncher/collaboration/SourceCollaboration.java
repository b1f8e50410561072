/*
 * Keeps the source side of a cross-device link: it binds a collaboration service, holds a session
 * with one sink device and launches apps on that sink. connnectSource must run first, because it
 * starts the background HandlerThread, binds the service, waits for it and registers the init
 * callback that pushes the forbid-relaunch list. startRunnable posts most later work to that
 * thread and drops the work when no handler exists. startActivity needs both the bound service and
 * a session id from the sink, while the sink-notify methods and phoneStyleCastOperation go through
 * CooperativeClient. disconnnectSource and unbindCollaborationService undo the binding, and a
 * disconnect latch makes the next connnectSource wait for that teardown.
 */
package com.huawei.android.launcher.superlauncher.collaboration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.huawei.android.launcher.castproxy.CastProxyManagerHelper;
import com.huawei.android.launcher.castproxy.ICastProxyManager;
import com.huawei.android.launcher.castworkspace.manager.CastApplicationClickHandler;
import com.huawei.android.launcher.castworkspace.service.CastCollaborationManager;
import com.huawei.android.launcher.castworkspace.service.ICastCollaborationService;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.communication.entry.CastOperate;
import com.huawei.android.launcher.communication.entry.Operate;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.CooperativeClient;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.superlauncher.R;
import com.huawei.android.launcher.superlauncher.config.SuperLauncherConfig;
import com.huawei.android.launcher.superlauncher.manager.SpLauncherBuildManager;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherState;
import com.huawei.android.launcher.superlauncher.manager.SuperLauncherStateManager;
import com.huawei.android.launcher.superlauncher.notify.DisconnectActionBroadcast;
import com.huawei.android.launcher.superlauncher.util.SourceDeviceUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.ohos.collaboration.BusinessId;
import com.huawei.ohos.collaboration.CollaborationFeature;
import com.huawei.ohos.collaboration.ICollaborationListener;
import com.huawei.ohos.collaboration.ICollaborationNotification;
import com.huawei.ohos.collaboration.ICollaborationService;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cross-device collaboration to achieve communication with source and sink.
 */
public class SourceCollaboration implements ICastCollaborationService {
    private static final String TAG = "SourceCollaboration";
    /**
     * Timeout in seconds, used both for the bind wait in bind() and for the disconnect wait in
     * waitDisconnectEnd().
     */
    private static final int BIND_TIME_OUT = 3;
    /**
     * Timeout passed to CooperativeClient.getSinkCooperativeClient on every sink lookup; its unit
     * is whatever that call defines.
     */
    private static final int ACQUIRE_TIME_OUT = 10000;
    /**
     * Eager singleton; building it runs the private constructor, which registers it with
     * CastCollaborationManager.
     */
    private static final SourceCollaboration INSTANCE = new SourceCollaboration();

    /**
     * Serializes registerInitCallback and unregisterInitCallback so that the callback field and
     * the remote register/unregister calls cannot interleave.
     */
    private final Object mInitCallbackLock = new Object();
    /**
     * True from the moment bindService is issued, not from when the connection arrives; bind() and
     * unbind() both gate on it.
     */
    private AtomicBoolean hasBound = new AtomicBoolean(false);
    /**
     * Set only by onServiceConnected, so it reports a live binder; cleared on disconnect or
     * unbind.
     */
    private AtomicBoolean mIsServiceConnected = new AtomicBoolean(false);
    /**
     * Blocks a second startActivity while one launch is pending; it is cleared by the listener, by
     * a failed start or by the delayed reset keyed on mAppOpenCount.
     */
    private AtomicBoolean mIsAppOpening = new AtomicBoolean(false);
    /**
     * Generation counter for launches, so that a delayed reset from an old launch can tell that a
     * newer one has started.
     */
    private final AtomicInteger mAppOpenCount = new AtomicInteger(0);
    /**
     * Volatile because it is written on binder callback threads and read on the handler thread and
     * on callers' threads.
     */
    private volatile ICollaborationService mCollaborationService;
    /**
     * Null until the sink supplies an id; it is reset to null whenever the binder is dropped, so a
     * new session must be requested after reconnecting.
     */
    private Integer mSessionId;
    private String mSinkDeviceId;
    private Handler mBgHandler;
    /**
     * Released by onServiceConnected so that bind() can stop waiting; it is null outside a bind
     * attempt, once unbind has run.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * Created by disconnnectSource and counted down when unbinding finishes; connnectSource waits
     * on it before it binds again.
     */
    private CountDownLatch mDisconnectLatch;
    private HandlerThread mHanderThread;
    private ICollaborationNotification mInitSourceSuccessCallback;
    private CastApplicationClickHandler.ICastAppTransferCallback mAppTransferCallback;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.info(TAG, "onServiceConnected");
            // Only a transition from not-connected stores the binder; a repeated connect while the
            // flag is already set keeps the earlier interface.
            if (mIsServiceConnected.compareAndSet(false, true)) {
                mCollaborationService = ICollaborationService.Stub.asInterface(service);
            }
            // The latch may already be nulled by unbindCollaborationService, in which case nobody
            // is waiting.
            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.info(TAG, "onServiceDisconnected");
            // Acts only if a connection was recorded, so a drop after an explicit unbind does not
            // clear state twice.
            if (mIsServiceConnected.compareAndSet(true, false)) {
                mCollaborationService = null;
                mSessionId = null;
                ICastProxyManager castProxyManager = CastProxyManagerHelper.getCastProxyManager();
                // When a phone-style cast is active, the sink is told through a cast event that
                // the service link was lost.
                if (castProxyManager != null && castProxyManager.isPhoneStyleCastExist()) {
                    CastOperate castOperate = new CastOperate.Builder()
                            .setEventId(1007)
                            .addIntParam("trigger_mode", 2206)
                            .create();
                    phoneStyleCastOperation(castOperate, null);
                }
            }
        }
    };

    /**
     * Result listener passed to startAppCollaboration; its callbacks arrive on a binder thread.
     */
    private final ICollaborationListener mCollaborationListener = new ICollaborationListener.Stub() {
        @Override
        public void onSuccess(String packageName) {
            Logger.info(TAG, "onSuccess: " + packageName);
            // Clearing the flag here lets the next startActivity go ahead without waiting for the
            // delayed reset.
            mIsAppOpening.set(false);
            showSuccessToast();
            if (mAppTransferCallback != null) {
                // An error code of 0 tells the transfer callback that the launch succeeded.
                mAppTransferCallback.onAppTransfer(packageName, 0);
            }
        }

        @Override
        public void onFailure(String packageName, int feature, int errorCode) {
            Logger.info(TAG, "onFailure: packageName " + packageName + "; feature "
                    + CollaborationFeature.fromInt(feature).name() + "; errCode " + errorCode);
            mIsAppOpening.set(false);
            // Toast type 3 is the same failure notice that startActivity and
            // UnifyStartAppResultListener send to the sink.
            notifyToastToSink(3);
            showToast(R.string.transfer_fail_retry);
            if (mAppTransferCallback != null) {
                mAppTransferCallback.onAppTransfer(packageName, errorCode);
            }
        }

        @Override
        public void onEvent(String packageName, int event) {
            Logger.info(TAG, "onEvent: " + packageName + "; " + packageName + "; event " + event);
        }

        @Override
        public void onTransitData(Bundle arg0) throws RemoteException {
        }
    };

    /**
     * Private, so INSTANCE is the only object; it hands itself to CastCollaborationManager as the
     * service implementation.
     */
    private SourceCollaboration() {
        CastCollaborationManager.getInstance().setCastCollaborationService(this);
    }

    /**
     * Bind this service when connection sink device.
     *
     * @param sinkDeviceId id of sink device to connect.
     * @return connect collaboration service result.
     */
    public boolean connnectSource(String sinkDeviceId) {
        // Runs on the caller's thread and may block it: up to 3 s in waitDisconnectEnd plus up to
        // 3 s for each of two binds, so a worst case of about 9 s.
        Logger.info(TAG, String.format(Locale.ROOT,
                "connectSource start, hasBound: %b,mIsServiceConnected: %b", hasBound.get(),
                mIsServiceConnected.get()));
        waitDisconnectEnd();
        // A bind left over from an earlier session is torn down first, which also quits the old
        // handler thread.
        if (hasBound.get()) {
            Logger.err(TAG, "service not unbind");
            unbindCollaborationService();
        }
        // A fresh thread each time, since unbindCollaborationService quits the previous one and
        // nulls the handler.
        mHanderThread = new HandlerThread("CollaborationThread");
        mHanderThread.start();
        mBgHandler = new Handler(mHanderThread.getLooper());
        mSinkDeviceId = sinkDeviceId;
        bind();
        // bind() is a no-op while hasBound is true, so the flag is reset to force a second
        // bindService when the first wait timed out.
        if (!mIsServiceConnected.get()) {
            hasBound.set(false);
            bind();
        }
        // Succeeds only if the service connected within the waits; otherwise it logs and no init
        // callback is registered.
        registerInitCallback();
        Logger.info(TAG, "bindCollaborationService end");
        return mIsServiceConnected.get();
    }

    /**
     * Lets a connect that follows disconnnectSource wait for the asynchronous unbind to finish,
     * for up to BIND_TIME_OUT seconds.
     */
    private void waitDisconnectEnd() {
        if (mDisconnectLatch != null) {
            try {
                long startTime = System.currentTimeMillis();
                mDisconnectLatch.await(BIND_TIME_OUT, TimeUnit.SECONDS);
                // After a timeout the count is forced from 1 to 0, so later waits return at once
                // and a late notify in disconnnectSource skips its unbind.
                mDisconnectLatch.countDown();
                Logger.info(TAG, String.format(Locale.ROOT, "wait disconnectLatch %d milliseconds",
                        System.currentTimeMillis() - startTime));
            } catch (InterruptedException e) {
                Logger.err(TAG, "wait disconnect", e);
            }
        }
    }

    /**
     * Disconnect source and unbind the collaboration service.
     */
    public void disconnnectSource() {
        Logger.info(TAG, "disconnnectSource start");
        // The latch is published before any remote call so that a connnectSource racing this
        // method waits for the teardown.
        final CountDownLatch disconnectLatch = new CountDownLatch(1);
        mDisconnectLatch = disconnectLatch;

        boolean sinkSupportOptimized = CastUtil.getSinkSupportOptimized();
        Bundle dataType = new Bundle();
        dataType.putString("businessId", BusinessId.SUPER_LAUNCHER.name());
        // The remote disconnect happens only when a binder exists and the sink lacks the optimized
        // mode; in every other case it unbinds straight away.
        if (mCollaborationService != null && !sinkSupportOptimized) {
            try {
                int result = mCollaborationService.operate(0, "disconnectSource", dataType,
                        new ICollaborationNotification.Stub() {
                    @Override
                    public void notify(int optCode, Bundle data) throws RemoteException {
                        Logger.info(TAG, "disconnnectSource notify");
                        // A count of 0 means the unbind already ran or the wait timed out and the
                        // next connect went on, so unbinding again would tear down the new
                        // session.
                        if (disconnectLatch.getCount() > 0) {
                            unbindCollaborationService();
                        }
                    }
                });
                // A nonzero return counts as failure, and no notify is relied on; the method
                // unbinds immediately.
                if (result != 0) {
                    Logger.info(TAG, "disconnnectSource result: " + result);
                    unbindCollaborationService();
                }
            } catch (RemoteException e) {
                Logger.err(TAG, "disconnnectSource: RemoteException");
                unbindCollaborationService();
            }
        } else {
            Logger.info(TAG,
                    "disconnnectSource mCollaborationService is null , isSinkSupportOptimized: "
                            + sinkSupportOptimized);
            unbindCollaborationService();
        }
    }

    /**
     * Unbind collaboration service when disconnect source.
     */
    public void unbindCollaborationService() {
        // Unregistering must come first, because unbind() nulls mCollaborationService, which
        // unregisterInitCallback needs.
        unregisterInitCallback();
        unbind();
        mSinkDeviceId = null;
        // Dropping the latch means a late onServiceConnected finds nothing to release.
        mCountDownLatch = null;
        if (mBgHandler != null) {
            // Pending work is discarded, and with the handler nulled every later startRunnable
            // call becomes a no-op until the next connnectSource.
            mBgHandler.removeCallbacksAndMessages(null);
            mBgHandler = null;
        }
        if (mHanderThread != null) {
            mHanderThread.quitSafely();
        }
        if (mDisconnectLatch != null) {
            // Releases a connnectSource blocked in waitDisconnectEnd.
            mDisconnectLatch.countDown();
        }
    }

    /**
     * Set collaboration sessionId.
     *
     * @param sessionId sessionId from sink
     */
    public void setCollaborationSessionId(Integer sessionId) {
        // Written on the handler thread so it is ordered with the reads in startActivity; it is
        // lost when no handler exists.
        startRunnable(() -> mSessionId = sessionId);
    }

    /**
     * Returns 0 for apps in the build manager's visible list and 1 for any other package.
     */
    private int showMode(String packageName) {
        List<String> visibleApps = SpLauncherBuildManager.getInstance().getVisibleAppList();
        if (visibleApps.contains(packageName)) {
            Logger.info(TAG, "showMode is high quality app");
            return 0;
        }
        Logger.info(TAG, "showMode is long tail app");
        return 1;
    }

    @Override
    public void startActivity(Intent intent, String packageName, int uid) {
        // Runs on the handler thread, so the blocking bind() and the remote call below never run
        // on the caller's thread.
        startRunnable(() -> {
            if (mCollaborationService == null) {
                Logger.info(TAG, "startActivity service not bind");
                // This launch is dropped, not retried, after binding; the user has to trigger it
                // again.
                bind();
                return;
            }
            if (mSessionId == null) {
                Logger.info(TAG, "startActivity has not session id");
                // Asks the sink for a session id asynchronously and drops this launch; the id
                // arrives later through setCollaborationSessionId.
                startRunnable(this::requestSessionIdFromSink);
                return;
            }
            Optional<String> dstDisplayId = SourceDeviceUtils.getDeviceDisplayId(mSinkDeviceId);
            Optional<String> srcDisplayId = SourceDeviceUtils.getDeviceDisplayId(
                    SourceDeviceUtils.getSourceDeviceId());
            // Only one launch may be pending; a second tap sends toast type 4 to the sink instead.
            if (mIsAppOpening.get()) {
                notifyToastToSink(4);
                return;
            }
            int result = -1;
            try {
                // If the sink cannot show all apps, the mode is always 0, whatever the package.
                int showMode = CastUtil.getSinkAllAppAbility().get()
                        ? showMode(packageName) : 0;
                Logger.info(TAG, "showMode: " + showMode);
                mIsAppOpening.set(true);
                // Example: launch A gets openId 1 and succeeds at 1 s; launch B at 2 s gets openId
                // 2; A's reset at the 3000L delay sees 2 != 1 and leaves B's flag set.
                int openId = mAppOpenCount.incrementAndGet();
                Executors.OFFLOAD_EXECUTOR.execute(() -> {
                    if (mAppOpenCount.get() == openId) {
                        mIsAppOpening.set(false);
                    }
                }, 3000L);
                // Display ids fall back to an empty string when SourceDeviceUtils cannot resolve
                // them.
                result = mCollaborationService.startAppCollaboration(mSessionId, packageName,
                        createBundle(intent, uid, srcDisplayId.orElse(""), dstDisplayId.orElse(""),
                                showMode), mCollaborationListener);
                Logger.info(TAG, "startActivity result is： " + result);
            } catch (RemoteException e) {
                Logger.err(TAG, "startActivity remote err");
            }

            // result stays -1 after a RemoteException, so that case takes this failure path as
            // well.
            if (result != 0) {
                mIsAppOpening.set(false);
                notifyToastToSink(3);
                showToast(R.string.transfer_fail_retry);
            }
        });
    }

    /**
     * Notify deviceInfo of phone to sink.
     *
     * @param deviceInfo deviceInfo of phone.
     */
    public void notifyPhoneDeviceInfoToSink(String deviceInfo) {
        // Runs on the handler thread; if no sink controller is obtained, the device info is not
        // sent and nothing is reported.
        startRunnable(() -> {
            Optional<ISinkCooperativeController> controller = CooperativeClient
                    .getSinkCooperativeClient(mSinkDeviceId, ACQUIRE_TIME_OUT);
            controller.ifPresent(value -> {
                Operate operate = new Operate();
                operate.setOptName("updatePhoneDeviceInfoToSink");
                operate.setData(deviceInfo);
                Logger.info(TAG, "notifyPhoneDeviceInfoToSink info:" + deviceInfo);
                value.communicateFromSource(operate, null);
            });
        });
    }

    @Override
    public void notifySinkToStartApp(Intent intent) {
        startRunnable(() -> {
            // Created first so that the early failures below report through the same path as a
            // sink result, with code 1.
            UnifyStartAppResultListener unifyStartAppResultListener = new UnifyStartAppResultListener();
            Optional<ISinkCooperativeController> controller = CooperativeClient
                    .getSinkCooperativeClient(mSinkDeviceId, ACQUIRE_TIME_OUT);
            if (!controller.isPresent()) {
                Logger.err(TAG, "doStartAppToSink client is null");
                unifyStartAppResultListener.onResult(new Result(1, null));
                return;
            }

            // The package is taken from the explicit component; an intent that is null or has no
            // component fails here.
            final String pkgName = Optional.ofNullable(intent).map(Intent::getComponent)
                    .map(ComponentName::getPackageName).orElse(null);
            if (TextUtils.isEmpty(pkgName)) {
                Logger.err(TAG, "doStartAppToSink intent is invalid");
                unifyStartAppResultListener.onResult(new Result(1, null));
                return;
            }

            // The package is filled in so that the URI sent to the sink carries it and the
            // listener can report it.
            if (TextUtils.isEmpty(intent.getPackage())) {
                intent.setPackage(pkgName);
            }
            unifyStartAppResultListener.setPkgName(intent.getPackage());
            // URI_ANDROID_APP_SCHEME gives the android-app: form.
            String uri = intent.toUri(Intent.URI_ANDROID_APP_SCHEME);
            Logger.info(TAG, "doStartAppToSink intentUri:" + uri);
            Operate operate = new Operate();
            operate.setOptName("doStartAppToSink");
            operate.setData(uri);
            // The sink's reply reaches UnifyStartAppResultListener, which handles toasts and the
            // transfer callback.
            controller.get().communicateFromSource(operate, unifyStartAppResultListener);
        });
    }

    /**
     * This file uses toast type 3 for a failed transfer and 4 for a launch already in progress.
     */
    private void notifyToastToSink(int toastType) {
        CastOperate castOperate = new CastOperate.Builder()
                .setEventId(1009)
                .addIntParam("toast_type", toastType)
                .create();
        phoneStyleCastOperation(castOperate, null);
    }

    /**
     * Perform operations following cast.
     *
     * @param castOperate Operate to phone style cast.
     * @param resultListener listener of the operation result
     */
    @Override
    public void phoneStyleCastOperation(CastOperate castOperate, ResultListener resultListener) {
        // Unlike the other sink calls, it runs on the caller's thread; with no controller the
        // operation is silently skipped and resultListener is never called.
        Optional<ISinkCooperativeController> controller = CooperativeClient
                .getSinkCooperativeClient(mSinkDeviceId, ACQUIRE_TIME_OUT);
        controller.ifPresent(value -> {
            if (castOperate != null) {
                Logger.info(TAG, "phoneStyleCastOperation: " + castOperate.getEventId());
            }
            value.phoneStyleCastOperation(castOperate, resultListener);
        });
    }

    private void requestSessionIdFromSink() {
        // A local copy, so that a concurrent unbind nulling the field cannot switch ids between
        // the check and the lookup.
        String sinkDeviceId = mSinkDeviceId;
        if (sinkDeviceId == null) {
            return;
        }
        CooperativeClient.getSinkCooperativeClient(sinkDeviceId, ACQUIRE_TIME_OUT).ifPresent(
                controller -> controller.requestCollaborationSessionId(new ResultListener() {
                    @Override
                    public void onResult(Result result) {
                        if (result == null || result.getResultCode() != 0) {
                            Logger.err(TAG, "requestSessionIdFromSink fail");
                            return;
                        }
                        try {
                            // The sink returns the id as a decimal string in the extra; it is then
                            // stored through the handler thread.
                            int sessionId = Integer.parseInt(result.getExtra());
                            setCollaborationSessionId(sessionId);
                        } catch (NumberFormatException e) {
                            Logger.err(TAG, "requestSessionIdFromSink exception");
                        }
                    }
                }));
    }

    /**
     * Blocks the calling thread for up to BIND_TIME_OUT seconds and returns on timeout even if no
     * connection arrived; callers check mIsServiceConnected.
     */
    private void bind() {
        if (hasBound.compareAndSet(false, true)) {
            Logger.info(TAG, "bindCollaborationService start");
            // A new latch is installed before bindService so that the connection callback releases
            // this wait and no stale one.
            mCountDownLatch = new CountDownLatch(1);
            Context context = SuperLauncherConfig.getAppContext();
            Intent intent = new Intent();
            intent.setClassName("com.huawei.ohos.collaborationcenter",
                    "com.huawei.ohos.collaborationcenter.CollaborationService");
            context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            try {
                mCountDownLatch.await(BIND_TIME_OUT, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.err(TAG, "bindCollaborationService: InterruptedException");
            }
        } else {
            Logger.err(TAG, "CollaborationService already bind");
        }
    }

    private void unbind() {
        Logger.info(TAG, "unbindCollaborationService start");
        // unbindService is called only for a registered binding; Android throws
        // IllegalArgumentException when unbinding a connection that is not registered.
        if (hasBound.compareAndSet(true, false)) {
            Context context = SuperLauncherConfig.getAppContext();
            context.unbindService(mServiceConnection);
            mCollaborationService = null;
            mSessionId = null;
        } else {
            Logger.err(TAG, "CollaborationService not bind");
        }
        // Reset here because Android does not deliver onServiceDisconnected for an unbind the
        // client starts itself.
        mIsServiceConnected.compareAndSet(true, false);
        Logger.info(TAG, "unbindCollaborationService end");
    }

    /**
     * Builds the options for startAppCollaboration; orientation is always landscape and
     * notificationBar is always 0.
     */
    private Bundle createBundle(Intent intent, int uid, String srcDisplayId, String dstDisplayId,
                                int showMode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        bundle.putInt("uid", uid);
        bundle.putString("src_display_id", srcDisplayId);
        bundle.putString("dst_display_id", dstDisplayId);
        bundle.putString("hiwindow_orientation", "landscape");
        bundle.putInt("notificationBar", 0);
        bundle.putInt("showMode", showMode);
        return bundle;
    }

    private void startRunnable(Runnable runnable) {
        // The handler is snapshotted once, so an unbind nulling the field between the check and
        // the post cannot cause a NullPointerException.
        Handler handler = mBgHandler;
        if (handler == null) {
            return;
        }
        handler.post(runnable);
    }

    private void showToast(int stringId) {
        Context context = SuperLauncherConfig.getAppContext();
        // The string is resolved on the caller's thread; an empty string skips the toast, and with
        // no handler the post is dropped.
        String result = context.getString(stringId);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        startRunnable(() -> Toast.makeText(context, result, Toast.LENGTH_SHORT).show());
    }

    private void showSuccessToast() {
        SuperLauncherState state = SuperLauncherStateManager.getInstance().getSuperLauncherState();
        if (state == null) {
            Logger.warn(TAG, "showSuccessToast state null");
            return;
        }
        // Sink type is stored as an int and compared with the ordinal of TELEVISION.
        if (state.getSinkDeviceType() == DeviceBasicInfo.DeviceType.TELEVISION.ordinal()) {
            Logger.info(TAG, "showSuccessToast on tv");
            showToast(R.string.transfer_success_smart_screen);
            String sinkDeviceId = mSinkDeviceId;
            if (sinkDeviceId != null) {
                // On a TV sink, a success also starts the remote-control handling for that device.
                DisconnectActionBroadcast.handleTransStartRemoteControl(sinkDeviceId);
            }
        } else {
            showToast(R.string.transfer_success);
        }
    }

    private void registerInitCallback() {
        synchronized (mInitCallbackLock) {
            // The init callback can be registered only with a live binder; when connnectSource did
            // not connect, this just logs.
            ICollaborationService service = mCollaborationService;
            if (service != null) {
                mInitSourceSuccessCallback = new InitSourceSuccessCallback();
                try {
                    int result = service.registerCallback(
                            BusinessId.SUPER_LAUNCHER.name(), "initSourceSuccess",
                            mInitSourceSuccessCallback);
                    if (result != 0) {
                        Logger.err(TAG, "registerOnInitCallback: failed " + result);
                    }
                } catch (RemoteException e) {
                    Logger.err(TAG, "registerOnInitCallback: failed");
                }
                return;
            }
            Logger.warn(TAG, "registerOnInitCallback: service is null");
        }
    }

    private void unregisterInitCallback() {
        synchronized (mInitCallbackLock) {
            ICollaborationService service = mCollaborationService;
            if (service != null) {
                ICollaborationNotification callback = mInitSourceSuccessCallback;
                // The field is cleared before the remote call, so a repeated unregister returns
                // early instead of unregistering twice.
                mInitSourceSuccessCallback = null;
                if (callback == null) {
                    return;
                }
                try {
                    int result = service
                            .unregisterCallback(BusinessId.SUPER_LAUNCHER.name(), callback);
                    if (result != 0) {
                        Logger.err(TAG, "unregisterCallback: failed " + result);
                    }
                } catch (RemoteException e) {
                    Logger.err(TAG, "unregisterOnInitCallback: failed");
                }
                return;
            }
            Logger.warn(TAG, "unregisterInitCallback: service is null");
        }
    }

    /**
     * Called from InitSourceSuccessCallback on a binder thread; it echoes the service's optCode
     * back with the list of packages that must not be relaunched.
     */
    private void setForbidRelaunchList(int optCode) {
        List<String> forbiddenList = SpLauncherBuildManager.getInstance().getForbidRelaunchList();
        if (forbiddenList == null) {
            Logger.warn(TAG, "setForbidRelaunchList: null");
            return;
        }
        Bundle bundle = new Bundle();
        // Copied into an ArrayList because Bundle.putStringArrayList requires one.
        bundle.putStringArrayList("forbidRelaunchList", new ArrayList<>(forbiddenList));
        try {
            int result = mCollaborationService.operate(optCode, "setForbidRelaunchList", bundle, null);
            Logger.info(TAG, "onInitSuccess: result " + result + " forbidden " + forbiddenList);
        } catch (RemoteException e) {
            Logger.err(TAG, "setForbidRelaunchList: failed");
        }
    }

    /**
     * Passes the JSON straight to the service; it returns false when no binder is held or the
     * remote call fails.
     */
    public boolean inputJsonDataForCast(String data) {
        Logger.info(TAG, "inputJsonDataForCast in. jsonData: " + data);
        if (mCollaborationService == null) {
            Logger.warn(TAG, "mCollaborationService is null.");
            return false;
        }
        try {
            return mCollaborationService.inputJsonDataForCast(data);
        } catch (RemoteException e) {
            Logger.warn(TAG, "inputJsonDataForCast: RemoteException occur.");
        }
        return false;
    }

    /**
     * Getting the Collaborative Instance.
     *
     * @return SourceCollaboration
     */
    public static SourceCollaboration getInstance() {
        return INSTANCE;
    }

    /**
     * Register Callback to get app transfer result.
     *
     * @param callback callback of the app transfer result
     */
    @Override
    public void setCastAppTransferCallback(CastApplicationClickHandler.ICastAppTransferCallback callback) {
        // Holds a single callback, so a later call replaces the earlier one; it is used by both
        // the collaboration listener and UnifyStartAppResultListener.
        mAppTransferCallback = callback;
    }

    /**
     * Registered under "initSourceSuccess"; each notification pushes the forbid-relaunch list
     * again.
     */
    private class InitSourceSuccessCallback extends ICollaborationNotification.Stub {
        @Override
        public void notify(int optCode, Bundle arg1) throws RemoteException {
            setForbidRelaunchList(optCode);
        }
    }

    /**
     * Turns a sink's doStartAppToSink reply, or a local failure, into toasts and a transfer
     * callback.
     */
    private class UnifyStartAppResultListener extends ResultListener {
        private String mPkgName;

        @Override
        public void onResult(Result result) {
            if (result == null || result.getResultCode() != 0) {
                // Code 5002 is ignored entirely: no toast and no transfer callback.
                if (result != null && result.getResultCode() == 5002) {
                    return;
                }
                notifyToastToSink(3);
                showToast(R.string.transfer_fail_retry);
            }
            if (mAppTransferCallback != null) {
                // A null result is reported to the callback as code 1.
                mAppTransferCallback.onAppTransfer(mPkgName, result != null ? result.getResultCode() : 1);
            }
        }

        /**
         * Set before the operation is sent, so mPkgName is ready when the result arrives.
         */
        public void setPkgName(String pkgName) {
            mPkgName = pkgName;
        }
    }
}
