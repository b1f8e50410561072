package com.huawei.android.launcher.superlauncher;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;

import com.huawei.android.launcher.communication.TaskManager;
import com.huawei.android.launcher.communication.channel.ChannelConfig;
import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.channel.session.SessionChannel;
import com.huawei.android.launcher.communication.channel.session.SessionManager;
import com.huawei.android.launcher.communication.entry.AppNameMap;
import com.huawei.android.launcher.communication.entry.Operate;
import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.communication.service.ISinkCooperativeController;
import com.huawei.android.launcher.communication.service.ISouceCooperativeController;
import com.huawei.android.launcher.communication.service.InvocationHandlerImpl;
import com.huawei.android.launcher.communication.service.ResultListener;
import com.huawei.android.launcher.communication.service.ServiceManager;
import com.huawei.android.app.HwMultiDisplayActivityControllerEx;
import com.huawei.hwddmp.sessionservice.ISessionListener;
import com.huawei.hwddmp.sessionservice.Session;
import com.huawei.hwddmp.sessionservice.SessionService;
import com.huawei.hwdevicemanager.DeviceManager;
import com.huawei.ohos.collaboration.ICollaborationListener;
import com.huawei.ohos.collaboration.ICollaborationNotification;
import com.huawei.ohos.collaboration.ICollaborationService;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test host: a car's screen near the phone, the other device of a super launcher session. It serves
 * the launcher's soft-bus session and plays the sink's program: it takes the phone's build request,
 * tells the phone what it supports (queryConnectingData: the car's own sound), starts the build on
 * the phone (notifySourceStartBuild, then notifySourceBuild, with its own model, dpi and language)
 * and sends the apps it shows (sendSourceList); it names its collaboration session (7) when asked;
 * every other call of the phone is noted and answered 0. The host also
 * plays the phone's collaboration centre (a system app), which notes each start asked of it and starts the
 * app on the sink when the system lets it (the phone's controller for other displays is asked first).
 */
final class SinkDevice implements ISessionListener {
    /** The phone's calls (to the car and to the collaboration centre), "method arg" each, in the order they came. */
    final List<String> mCalls = new CopyOnWriteArrayList<>();

    /** What the collaboration centre started on the sink. */
    final List<String> mStarted = new CopyOnWriteArrayList<>();

    /** The display the system made for this sink, on which the collaboration centre starts apps. */
    volatile int mDisplay = -1;

    /** The car whose session the current thread's bytes came on. */
    private static final ThreadLocal<SinkDevice> SERVING = new ThreadLocal<>();

    private final String mId;
    private final String mName;
    private final List<String> mVisibleApps;
    private final TaskManager mTasks = new TaskManager();
    /** The car's end of each open session, with its channel: it answers on the session a request came on. */
    private final Map<Session, ChannelContext> mSessions = new ConcurrentHashMap<>();
    private volatile ChannelContext mContext;
    private volatile ISouceCooperativeController mPhone;

    SinkDevice(String id, String name, List<String> visibleApps) {
        mId = id;
        mName = name;
        mVisibleApps = visibleApps;
        SessionService.createPeerSessionServer(id, SessionManager.SESSION_NAME, this);
        ServiceManager.getInstance().putService(ISinkCooperativeController.SERVICE_NAME, Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {ISinkCooperativeController.class}, (proxy, method, args) -> {
                SERVING.get().serve(method.getName(), args);
                return null;
            }));
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
            new ComponentName("com.huawei.ohos.collaborationcenter",
                "com.huawei.ohos.collaborationcenter.CollaborationService"), collaborationCentre());
        DeviceManager.appear(id, name, DeviceBasicInfo.DeviceType.CAR);
    }

    private void serve(String method, Object[] args) {
        ResultListener listener = null;
        StringBuilder call = new StringBuilder(method);
        for (Object arg : args == null ? new Object[0] : args) {
            if (arg instanceof ResultListener) {
                listener = (ResultListener) arg;
            } else {
                call.append(' ').append(arg instanceof RequestParameters
                    ? ((RequestParameters) arg).getSessionTag() : String.valueOf(arg));
            }
        }
        mCalls.add(call.toString());
        if (listener != null) {
            // the car's collaboration session, in which the phone starts apps on it
            listener.onResult(new Result(0, "requestCollaborationSessionId".equals(method) ? "7" : ""));
        }
        if ("notifySinkBuild".equals(method)) {
            build(((RequestParameters) args[0]).getSessionTag());
        }
    }

    private void build(String sessionTag) {
        RequestParameters me = new RequestParameters.Builder().setDeviceId(mId).setUniqueDeviceId("")
            .setDeviceName(mName).setDeviceType(DeviceBasicInfo.DeviceType.CAR.value()).setDeviceModel("CarScreen")
            .setDeviceVersion("3.0").setDeviceDpi(240).setDeviceLanguage("en").setSessionTag(sessionTag).build();
        ISouceCooperativeController phone = mPhone = (ISouceCooperativeController) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] {ISouceCooperativeController.class},
            new InvocationHandlerImpl(mContext, 5000, ISouceCooperativeController.SERVICE_NAME));
        Operate connecting = new Operate();
        connecting.setOptName("queryConnectingData");
        connecting.setData("{\"supportDefaultCarSound\":{\"localSupportDefaultCarSound\":1}}");
        AppNameMap apps = new AppNameMap();
        apps.putList(AppNameMap.VISIBLE_APP, mVisibleApps);
        phone.communicateFromSink(connecting, noted("connecting", () -> phone.notifySourceStartBuild(me,
            noted("started", () -> phone.notifySourceBuild(me,
                noted("built", () -> phone.sendSourceList(apps, noted("apps", () -> { }))))))));
    }

    /** The car starts or stops driving and tells the phone (noted "driving" with the phone's answer). */
    void drive(boolean driving) {
        mPhone.sendDriverState(driving ? 1 : 0, noted("driving", () -> { }));
    }

    /** Notes the phone's answer, then goes on. */
    private ResultListener noted(String what, Runnable next) {
        return new ResultListener() {
            @Override
            public void onResult(Result result) {
                mCalls.add(what + " " + result.getResultCode() + " " + result.getExtra());
                next.run();
            }
        };
    }

    private IBinder collaborationCentre() {
        return new ICollaborationService.Stub() {
            {
                attachInterface(this, ICollaborationService.DESCRIPTOR);
            }

            @Override
            public IBinder asBinder() {
                return this;
            }

            @Override
            public int startAppCollaboration(int sessionId, String packageName, Bundle params,
                    ICollaborationListener listener) throws android.os.RemoteException {
                mCalls.add("startAppCollaboration " + packageName);
                // the system asks the phone's controller before the app starts on the sink's display
                if (!HwMultiDisplayActivityControllerEx.activityStartingOnDisplay(params.getParcelable("intent"),
                        packageName, mDisplay)) {
                    return 0;
                }
                mStarted.add(packageName);
                listener.onSuccess(packageName);
                return 0;
            }

            @Override
            public int operate(int businessId, String cmd, Bundle params, ICollaborationNotification listener)
                    throws android.os.RemoteException {
                listener.notify(0, params);
                return 0;
            }

            @Override
            public int registerCallback(String cmd, String eventType, ICollaborationNotification notification) {
                return 0;
            }

            @Override
            public int unregisterCallback(String cmd, ICollaborationNotification notification) {
                return 0;
            }

            @Override
            public boolean inputJsonDataForCast(String data) {
                return true;
            }
        };
    }

    @Override
    public int onSessionOpened(Session session) {
        mSessions.put(session, new ChannelContext(mTasks, new SessionChannel(session),
            new ChannelConfig(session.getPeerDeviceId(), session.getRouteType())));
        return 0;
    }

    @Override
    public void onSessionClosed(Session session) {
        mSessions.remove(session);
        mCalls.add("closed");
    }

    @Override
    public void onMessageReceived(Session session, byte[] data) {
    }

    @Override
    public void onBytesReceived(Session session, byte[] data) {
        SERVING.set(this);
        mContext = mSessions.get(session);
        mContext.onBytesReceived(data);
    }

    @Override
    public boolean onDataAvailable(Session session, int dataLen) {
        return false;
    }
}
