package com.huawei.android.launcher.quickstep;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityClientController;
import android.app.IActivityTaskManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.IRecentsAnimationController;
import android.view.IRecentsAnimationRunner;
import android.view.IRemoteAnimationFinishedCallback;
import android.view.IRemoteAnimationRunner;
import android.view.RemoteAnimationDefinition;
import android.view.MotionEvent;
import android.view.RemoteAnimationTarget;

import com.android.systemui.shared.recents.ISystemUiProxy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The system's side of a gesture, played by a test: the task manager starts the home behind an app
 * for a recents animation (its runner is kept, and answered with a controller that records how the
 * animation ends) and tells the lock-task mode; the system UI binds the overview service, hands its
 * proxy (which records the calls it gets) and sends each gesture's motion events through the binder.
 */
@Implements(ActivityTaskManager.class)
public class SystemUiSide extends HostTasks {
    static volatile IRecentsAnimationRunner runner;
    static volatile int lockTaskMode = ActivityManager.LOCK_TASK_MODE_NONE;
    /** While set, the system is busy: it answers a swipe's start of the recents animation only after the lift. */
    static volatile boolean answerAfterLift;
    /** While set, something else takes the screen: the system cancels a swipe's recents animation instead of answering it. */
    static volatile boolean cancelInstead;
    /** While set, something else takes the screen after the system answered: it cancels before the lift. */
    static volatile boolean cancelAnswered;
    private static volatile IRecentsAnimationRunner answered;
    /** While set, something else takes the screen right after the system answered, before the finger moves. */
    static volatile boolean cancelOnAnswer;
    /** While set, something else takes the screen after the system answered: it cancels as the lift's end runs. */
    static volatile boolean cancelAfterLift;
    /** While set, the system answers no swipe by itself: the test answers (answerRecentsAnimation). */
    static volatile boolean unanswered;
    /** "finish toHome=...", "front task ..." and the proxy's calls, in order. */
    public static final List<String> CALLS = new CopyOnWriteArrayList<>();
    /** The options of the last start from recents (its window animation). */
    public static volatile Bundle startOptions;
    /** The window transitions the home last asked to animate itself. */
    public static volatile RemoteAnimationDefinition remoteAnimations;

    @Implementation
    protected static IActivityTaskManager getService() {
        IActivityTaskManager system = ReflectionHelpers.createDeepProxy(IActivityTaskManager.class);
        return (IActivityTaskManager) Proxy.newProxyInstance(IActivityTaskManager.class.getClassLoader(),
                new Class<?>[] {IActivityTaskManager.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "startRecentsActivity":
                            runner = (IRecentsAnimationRunner) args[2];
                            return null;
                        case "startActivityFromRecents":
                            CALLS.add("start task " + args[0]);
                            startOptions = (Bundle) args[1];
                            int mode = args[1] == null ? 0
                                    : android.app.ActivityOptions.fromBundle((Bundle) args[1]).getLaunchWindowingMode();
                            if (mode != 0) {
                                CALLS.add("task " + args[0] + " in windowing mode " + mode);
                            }
                            return ActivityManager.START_SUCCESS;
                        case "getActivityClientController":
                            return activityClient();
                        case "getLockTaskModeState":
                            return lockTaskMode;
                        case "moveTaskToFront":
                            CALLS.add("front task " + args[2]);
                            return null;
                        default:
                            return method.invoke(system, args);
                    }
                });
    }

    /** The system's side of an activity: it keeps the transitions that the activity animates itself. */
    private static IActivityClientController activityClient() {
        IActivityClientController system = ReflectionHelpers.createDeepProxy(IActivityClientController.class);
        return (IActivityClientController) Proxy.newProxyInstance(IActivityClientController.class.getClassLoader(),
                new Class<?>[] {IActivityClientController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("registerRemoteAnimations")) {
                        remoteAnimations = (RemoteAnimationDefinition) args[1];
                        return null;
                    }
                    return method.invoke(system, args);
                });
    }

    /**
     * The system runs a remote window animation: the windows go to the runner, which answers when
     * its animation is over (true) or not within the time.
     */
    public static boolean runRemoteAnimation(IRemoteAnimationRunner runner, int transit,
            RemoteAnimationTarget... windows) throws Exception {
        return runRemoteAnimation(runner, transit, () -> { }, windows);
    }

    /** As above; onFirstFrame runs once the runner has made its animation. */
    public static boolean runRemoteAnimation(IRemoteAnimationRunner runner, int transit, Runnable onFirstFrame,
            RemoteAnimationTarget... windows) throws Exception {
        boolean[] finished = new boolean[1];
        IRemoteAnimationFinishedCallback callback = new IRemoteAnimationFinishedCallback.Stub() {
            @Override
            public void onAnimationFinished() {
                finished[0] = true;
            }
        };
        runner.onAnimationStart(transit, windows, new RemoteAnimationTarget[0], new RemoteAnimationTarget[0],
                callback);
        shadowOf(Looper.getMainLooper()).runOneTask();
        onFirstFrame.run();
        HostTasks.settleUntil(() -> finished[0]);
        return finished[0];
    }

    /**
     * The system brings the home to the front for the start the home asked (its overview intent): the
     * home is started again (its lifecycle listeners hear it) and gets the window focus, then the
     * start's remote animation runs, the app's window (task appTask) closing and the home's opening.
     */
    public static boolean bringHomeToFront(android.app.Activity home, int appTask, android.content.ComponentName app)
            throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(home.getApplication()).getNextStartedActivityForResult();
        if (started == null || !home.getComponentName().equals(started.intent.getComponent())) {
            return false;
        }
        ReflectionHelpers.callInstanceMethod(android.app.Application.class, home.getApplication(),
                "dispatchActivityStarted", ReflectionHelpers.ClassParameter.from(android.app.Activity.class, home));
        ((org.robolectric.shadows.ShadowViewRootImpl) org.robolectric.shadow.api.Shadow.extract(
                home.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        return runRemoteAnimation(android.app.ActivityOptions.fromBundle(started.options).getRemoteAnimationAdapter()
                .getRunner(), 0, window(appTask, 1, 1, app), window(home.getTaskId(), 0, 2, home.getComponentName()));
    }

    /** A whole-screen window of a task (mode 0 opening, 1 closing; activity type 1 app, 2 home). */
    public static RemoteAnimationTarget window(int taskId, int mode, int activityType, android.content.ComponentName top) {
        Rect screen = new Rect(0, 0, 720, 1560);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.taskId = taskId;
        task.topActivity = top;
        task.baseActivity = top;
        android.app.WindowConfiguration config = new android.app.WindowConfiguration();
        config.setActivityType(activityType);
        task.configuration.windowConfiguration.setActivityType(activityType);
        return new RemoteAnimationTarget(taskId, mode, new android.view.SurfaceControl.Builder().setName("window " + taskId).build(), false, screen, new Rect(), 0,
                new android.graphics.Point(), screen, screen, config, false, null, screen, task, false);
    }

    /** The system UI's proxy: each call is recorded. */
    public static final ISystemUiProxy.Stub PROXY = new ISystemUiProxy.Stub() {
        @Override
        public Rect getNonMinimizedSplitScreenSecondaryBounds() {
            return null;
        }

        @Override
        public void setBackoffAnimationParams(Bundle params, boolean isEnable) {
            CALLS.add("backoff");
        }

        @Override
        public void notifyCapsuleAnimationInLauncherEnd() {
            CALLS.add("capsuleEnd");
        }

        @Override
        public void notifyCapsuleAnimationReverse() {
            CALLS.add("capsuleReverse");
        }

        @Override
        public void updateFullScreenButton(boolean isDarkTheme) {
            CALLS.add("fullScreenButton");
        }

        @Override
        public void startScreenPinning(int taskId) {
            CALLS.add("startPinning " + taskId);
        }

        @Override
        public void stopScreenPinning() {
            CALLS.add("stopPinning");
        }
    };

    /**
     * The system UI, another app holding STATUS_BAR_SERVICE, binds the recents package's quickstep
     * service by its action; the system refuses a service that is not exported or asks another permission.
     */
    public static TouchInteractionService connect() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("android.intent.action.QUICKSTEP_SERVICE").setPackage(context.getPackageName());
        android.content.pm.ResolveInfo found = context.getPackageManager().resolveService(intent, 0);
        if (found == null || !found.serviceInfo.exported
                || !"android.permission.STATUS_BAR_SERVICE".equals(found.serviceInfo.permission)) {
            throw new SecurityException("the system UI may not bind " + intent);
        }
        return (TouchInteractionService) Robolectric.buildService(
                Class.forName(found.serviceInfo.name).asSubclass(android.app.Service.class), intent).create().get();
    }

    /**
     * Gallery runs in front (task 2), Music was used before it (task 1), with gesture navigation on; the
     * system UI binds the overview service and hands it the proxy (null: refused).
     */
    public static IBinder overGallery(android.app.Activity home) throws Exception {
        android.provider.Settings.Secure.putInt(home.getContentResolver(), "secure_gesture_navigation", 1);
        // An activity's context is tied to its display on a device (Robolectric makes a plain one).
        ReflectionHelpers.setField(home.getBaseContext(), "mContextType", 1);
        String[] gallery = com.huawei.android.launcher.StartRunner.DEVICE_APPS[1];
        give(new android.content.ComponentName(gallery[0], gallery[1]), com.huawei.android.launcher.StartRunner.DEVICE_APPS[6], gallery);
        ActivityManager activityManager = home.getSystemService(ActivityManager.class);
        ActivityManager.RunningTaskInfo running = activityManager.getRunningTasks(1).get(0);
        running.taskId = 2;
        shadowOf(activityManager).setTasks(List.of(running));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        IBinder service = connect().onBind(new Intent());
        return bind(service, PROXY) ? service : null;
    }

    /** Binds the overview service as the system UI does and hands it the proxy; the answer of the call. */
    public static boolean bind(IBinder service, IBinder proxy) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeStrongBinder(proxy);
        return service.transact(IBinder.FIRST_CALL_TRANSACTION + 4, data, Parcel.obtain(), 0);
    }

    /**
     * The system UI shows an ongoing activity's capsule (a CapsuleInfo as it parcels: no icon, white text;
     * the timer's base and shown time from now) drawn at bound {width, height, x, y}, or (type < 0) ends it.
     */
    public static boolean capsule(IBinder service, String packageName, int type, int color, String title,
            String content, int progress, float... bound) throws Exception {
        return capsule(service, packageName, type, color, title, content, progress, 100, false, bound);
    }

    /** The same with the progress's maximum, and whether the progress shows as a percentage. */
    public static boolean capsule(IBinder service, String packageName, int type, int color, String title,
            String content, int progress, int max, boolean percent, float... bound) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeString(packageName);
        data.writeInt(type < 0 ? 0 : 1);
        if (type >= 0) {
            data.writeInt(1);
            data.writeTypedObject(null, 0);
            data.writeInt(color);
            data.writeInt(0xffffffff);
            data.writeInt(type);
            data.writeString(title);
            data.writeString(content);
            data.writeInt(progress);
            data.writeInt(max);
            data.writeBoolean(percent);
            data.writeBoolean(false);
            data.writeBoolean(false);
            data.writeLong(SystemClock.elapsedRealtime() - progress * 1000L);
            data.writeLong(progress * 1000L);
            for (float value : bound) {
                data.writeFloat(value);
            }
        }
        data.setDataPosition(0);
        boolean taken = service.transact(IBinder.FIRST_CALL_TRANSACTION + 6, data, Parcel.obtain(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    /** Sends one motion event (null: the flag of none) and lets a frame pass. */
    static boolean send(IBinder service, MotionEvent event) throws Exception {
        boolean handled = transact(service, event);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        return handled;
    }

    /** Sends one motion event, no frame passing. */
    private static boolean transact(IBinder service, MotionEvent event) throws Exception {
        Parcel data = Parcel.obtain();
        data.writeInt(event == null ? 0 : 1);
        if (event != null) {
            event.writeToParcel(data, 0);
        }
        data.setDataPosition(0);
        Parcel reply = Parcel.obtain();
        boolean handled = service.transact(IBinder.FIRST_CALL_TRANSACTION + 5, data, reply, 0);
        if (handled) {
            reply.setDataPosition(0);
            reply.readException();
        }
        return handled;
    }

    /**
     * A finger from (x0, y0) to (x1, y1) in the given steps of 16 ms, held there for holdMs before it
     * lifts. Once the finger is down (or lifted, answerAfterLift), the system starts the recents animation,
     * which is answered.
     */
    public static void swipe(IBinder service, float x0, float y0, float x1, float y1, int steps, long holdMs)
            throws Exception {
        long down = SystemClock.uptimeMillis();
        send(service, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Only a gesture over an app starts the home behind it.
        boolean overApp = (TouchInteractionService.getConsumer().getType() & 4) != 0;
        if (overApp && !answerAfterLift && !unanswered) {
            answerOrCancel();
        }
        long time = down;
        for (int i = 1; i <= steps; i++) {
            time += 16;
            send(service, MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps, 0));
        }
        for (long held = 0; held < holdMs; held += 16) {
            time += 16;
            send(service, MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x1, y1, 0));
        }
        if (overApp && cancelAnswered && answered != null) {
            answered.onAnimationCanceled(null, null);
            // The home hears the cancel before the lift, whose event a device posts behind it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        transact(service, MotionEvent.obtain(down, time + 16, MotionEvent.ACTION_UP, x1, y1, 0));
        if (overApp && cancelAfterLift && answered != null) {
            // The cancel comes while the lift's end animation runs: before its first frame (a device's runs 300 ms).
            answered.onAnimationCanceled(null, null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        if (overApp && answerAfterLift && !unanswered) {
            answerOrCancel();
        }
    }

    private static void answerOrCancel() throws Exception {
        if (!cancelInstead) {
            answerRecentsAnimation();
            if (cancelOnAnswer && answered != null) {
                answered.onAnimationCanceled(null, null);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            return;
        }
        IRecentsAnimationRunner started = startedRunner();
        if (started != null) {
            started.onAnimationCanceled(null, null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The system has started the home behind the app: it hands the runner a controller of its own. */
    static void answerRecentsAnimation() throws Exception {
        IRecentsAnimationRunner started = startedRunner();
        answered = started;
        if (started != null) {
            started.onAnimationStart(controller(), new RemoteAnimationTarget[] {appWindow()},
                    new RemoteAnimationTarget[0],
                    new Rect(), new Rect(), new Bundle());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The runner of the recents animation that the home started (waited for a while; null: none started). */
    private static IRecentsAnimationRunner startedRunner() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (runner == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        IRecentsAnimationRunner started = runner;
        runner = null;
        return started;
    }

    /** The window of the running app (task 100, the whole screen), which the recents animation moves. */
    private static RemoteAnimationTarget appWindow() {
        android.graphics.Point size = new android.graphics.Point();
        RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class).getDefaultDisplay()
                .getRealSize(size);
        Rect screen = new Rect(0, 0, size.x, size.y);
        android.app.ActivityManager.RunningTaskInfo task =
                ActivityManager_tasks().get(0);
        return new RemoteAnimationTarget(task.taskId, RemoteAnimationTarget.MODE_CLOSING,
                new android.view.SurfaceControl(), false, screen, new Rect(), 0, new android.graphics.Point(),
                screen, screen, new android.app.WindowConfiguration(), false, null, screen, task, false);
    }

    private static java.util.List<ActivityManager.RunningTaskInfo> ActivityManager_tasks() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)
                .getRunningTasks(1);
    }

    private static IRecentsAnimationController controller() {
        IBinder binder = new Binder();
        return (IRecentsAnimationController) Proxy.newProxyInstance(
                IRecentsAnimationController.class.getClassLoader(),
                new Class<?>[] {IRecentsAnimationController.class}, (proxy, method, args) -> {
                    if (method.getName().equals("finish")) {
                        CALLS.add("finish toHome=" + args[0]);
                    } else if (method.getName().equals("asBinder")) {
                        return binder;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
    }

    /** The compositor: the names of the surfaces that a window animation has moved (a matrix not the identity). */
    @Implements(android.view.SurfaceControl.Transaction.class)
    public static class Compositor {
        public static final java.util.Set<String> MOVED = java.util.concurrent.ConcurrentHashMap.newKeySet();
        @org.robolectric.annotation.RealObject
        private android.view.SurfaceControl.Transaction mReal;

        @Implementation
        protected android.view.SurfaceControl.Transaction setMatrix(android.view.SurfaceControl surface,
                android.graphics.Matrix matrix, float[] float9) {
            if (!matrix.isIdentity()) {
                MOVED.add(surface.toString().split("[()]")[1]);
            }
            return mReal;
        }
    }
}
