package com.huawei.android.launcher.quickstep;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.systemui.shared.capsule.CapsuleInfo;
import com.android.systemui.shared.recents.ISystemUiProxy;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.android.systemui.shared.system.InputConsumerController;
import com.android.systemui.shared.system.BackgroundExecutor;
import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.MainThreadExecutor;
import com.huawei.android.launcher.animutils.HwSpringAnimationManager;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.capsule.CapsuleInfoWrapper;
import com.huawei.android.launcher.capsule.CapsuleRootViewManager;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.quickstep.hwext.GestureRegionController;
import com.huawei.android.launcher.quickstep.singlehand.MotionSingleHandDetector;
import com.huawei.android.launcher.quickstep.hwext.TwiceSwipeHelper;
import com.huawei.android.launcher.quickstep.inputconsumers.FastLaunchInputConsumer;
import com.huawei.android.launcher.quickstep.inputconsumers.InputConsumer;
import com.huawei.android.launcher.quickstep.inputconsumers.LandScapeTwiceSwipeInputConsumer;
import com.huawei.android.launcher.quickstep.inputconsumers.OtherActivityInputConsumer;
import com.huawei.android.launcher.quickstep.inputconsumers.OverviewInputConsumer;
import com.huawei.android.launcher.quickstep.inputconsumers.ResetGestureInputConsumer;
import com.huawei.android.launcher.quickstep.inputconsumers.ScreenPinnedInputConsumer;
import com.huawei.android.launcher.quickstep.util.RecentsAnimationListenerSet;
import com.huawei.android.launcher.report.GestureReporter;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.Logger;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The binder of the overview service that the system UI binds to: it keeps the input consumer of
 * the current gesture, the region of the screen where swipes start, the floating views open above
 * the launcher, and the state that one gesture hands to the next. The system UI hands it its proxy
 * and each gesture's motion events; at each touch down it picks the consumer of the gesture (a pinned
 * screen, a landscape swipe to be repeated, the home in front, an app just fast-launched, another app).
 * The overview commands it sends (recents key, overview shown, quick swipe, next task) go to
 * OverviewCommandHelper; the capsules of ongoing activities go to ExitAppAnimationManager.
 */
public class TouchInterationManager extends Binder {
    private static final String TAG = "TouchInterationManager";
    private static final SwipeSharedState S_SWIPE_SHARED_STATE = new SwipeSharedState();
    private static final GestureReporter S_GESTURE_REPORTER = new GestureReporter();

    private final Context mContext;
    private final OverviewComponentObserver mOverviewComponentObserver;
    private final GestureRegionController mGestureRegionController;
    private final OverviewCommandHelper mOverviewCommandHelper;
    private final List<AbstractFloatingView> mFloatingViews = new CopyOnWriteArrayList<>();
    private final InputConsumerController mInputConsumerController = new InputConsumerController();
    private InputConsumer mConsumer = InputConsumer.NO_OP;
    private ISystemUiProxy mSystemUiProxy;

    public TouchInterationManager(Context context) {
        mContext = context;
        mOverviewComponentObserver = new OverviewComponentObserver(context);
        mGestureRegionController = new GestureRegionController(context, OverviewInteractionState.INSTANCE.get(context));
        mOverviewCommandHelper = new OverviewCommandHelper(context, mOverviewComponentObserver);
    }

    /** The overview commands, by transaction code; onQuickSwipe reads two ints (cancel, quick swipe). */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case FIRST_CALL_TRANSACTION:
                mOverviewCommandHelper.onOverviewToggle();
                return true;
            case FIRST_CALL_TRANSACTION + 1:
                mOverviewCommandHelper.onOverviewShown();
                return true;
            case FIRST_CALL_TRANSACTION + 2:
                boolean cancel = data.readInt() != 0;
                boolean quickSwipe = data.readInt() != 0;
                new MainThreadExecutor().execute(() -> mOverviewCommandHelper.onQuickSwipe(cancel, quickSwipe));
                return true;
            case FIRST_CALL_TRANSACTION + 3:
                mOverviewCommandHelper.launchTaskDelayed();
                return true;
            case FIRST_CALL_TRANSACTION + 4:
                return onBind(ISystemUiProxy.Stub.asInterface(data.readStrongBinder()));
            case FIRST_CALL_TRANSACTION + 5:
                // A parcelable follows its flag (0: none), as the code's other binders write it.
                MotionEvent event = data.readInt() != 0 ? MotionEvent.CREATOR.createFromParcel(data) : null;
                if (event == null) {
                    Logger.warn(TAG, "onMotionEvent without an event, refused");
                    return false;
                }
                new MainThreadExecutor().execute(() -> onMotionEvent(event));
                return true;
            case FIRST_CALL_TRANSACTION + 6:
                // An ongoing activity's capsule: its package, its data after a flag (0: the capsule ended)
                // and where the system UI draws it (width, height, x, y).
                String capsulePackage = data.readString();
                if (capsulePackage == null) {
                    Logger.warn(TAG, "capsule without a package, refused");
                    return false;
                }
                CapsuleInfo capsule = data.readInt() != 0 ? CapsuleInfo.CREATOR.createFromParcel(data) : null;
                CapsuleInfoWrapper.CapsuleParams params = capsule == null ? null : new CapsuleInfoWrapper
                        .CapsuleParams(data.readFloat(), data.readFloat(), data.readFloat(), data.readFloat());
                new MainThreadExecutor().execute(() -> onCapsuleChanged(capsulePackage, capsule, params));
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /** The system UI connected: its proxy goes to the parts that call it. */
    private boolean onBind(ISystemUiProxy proxy) {
        if (proxy == null) {
            Logger.warn(TAG, "onBind without a system UI proxy, refused");
            return false;
        }
        mSystemUiProxy = proxy;
        RecentsModel.INSTANCE.get(mContext).setSystemUiProxy(proxy);
        ExitAppAnimationManager.getInstance().setSystemUiProxy(proxy);
        return true;
    }

    /**
     * The capsule goes to the map that the return home reads, the newest on top; an ended one leaves it
     * once no capsule animation runs in the home (else when it ends).
     */
    private void onCapsuleChanged(String packageName, CapsuleInfo info, CapsuleInfoWrapper.CapsuleParams params) {
        ExitAppAnimationManager manager = ExitAppAnimationManager.getInstance();
        if (info == null) {
            CapsuleRootViewManager capsules = CapsuleRootViewManager.getInstance();
            capsules.getCancelCapsuleList().add(packageName);
            if (!capsules.getCapsuleAnimationInLauncherIsRunning()) {
                manager.removeCapsuleInfoInCancelCapsuleList(capsules.getCancelCapsuleList());
            }
            if (packageName.equals(manager.getTopCapsulePackageName())) {
                manager.setTopCapsuleInfo(null);
                manager.setTopCapsulePackageName(null);
            }
            return;
        }
        CapsuleInfoWrapper capsule = new CapsuleInfoWrapper(info);
        capsule.setPackageName(packageName);
        manager.getCapsuleInfoMap().put(packageName, capsule);
        manager.setTopCapsuleInfo(capsule);
        manager.setTopCapsulePackageName(packageName);
        if (!params.equals(CapsuleInfoWrapper.getCapsuleParams())) {
            CapsuleInfoWrapper.setsCapsuleParams(params);
            manager.getCapsuleInfoMap().values().forEach(CapsuleInfoWrapper::onCapsuleSizeChange);
        }
    }

    /** A touch down picks the gesture's consumer; each event goes to it. */
    private void onMotionEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            boolean isContinued = mConsumer.useSharedSwipeState();
            mConsumer.onConsumerAboutToBeSwitched();
            S_SWIPE_SHARED_STATE.setIsGestureBeContinued(isContinued);
            mConsumer = newConsumer(event);
            LauncherAnimUtils.setIsGestureMoving(true);
            LauncherAnimUtils.setIsHaveDragEnded(false);
            Logger.info(TAG, "onMotionEvent down, consumer=" + mConsumer.getName());
        }
        mConsumer.onMotionEvent(event);
        // A pause near the bottom corner asks the consumer's pause listener for one-handed mode.
        MotionSingleHandDetector.getInstance().onMotionEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            LauncherAnimUtils.setIsGestureMoving(false);
        }
        event.recycle();
    }

    private InputConsumer newConsumer(MotionEvent down) {
        ActivityManagerWrapper activityManager = ActivityManagerWrapper.getInstance();
        if (activityManager.isScreenPinningActive()) {
            return new ScreenPinnedInputConsumer(mContext, mSystemUiProxy);
        }
        TwiceSwipeHelper twiceSwipe = TwiceSwipeHelper.getInstance();
        if (twiceSwipe.needCheckTwice() && DefaultDisplay.INSTANCE.get(mContext).isLandscape()
                && (!twiceSwipe.getIsFirstTrigger() || twiceSwipe.isTriggerTimeOut())) {
            twiceSwipe.setIsFirstTrigger(false);
            return new LandScapeTwiceSwipeInputConsumer(mContext);
        }
        ActivityManager.RunningTaskInfo runningTask = activityManager.getRunningTask();
        Launcher launcher = Launcher.getLauncher();
        if (runningTask == null || mOverviewComponentObserver.isHome(runningTask.topActivity)) {
            return launcher == null ? new ResetGestureInputConsumer(S_SWIPE_SHARED_STATE)
                    : new OverviewInputConsumer<>(launcher, null,
                            !isInSwipeTouchRegion((int) down.getX(), (int) down.getY()), mFloatingViews);
        }
        List<ActivityManagerWrapperEx.RunningTaskInfo> visibleTasks =
                ActivityManagerWrapperEx.getInstance().getVisibleTasks();
        RecentsModel recentsModel = RecentsModel.INSTANCE.get(mContext);
        OtherActivityInputConsumer consumer;
        if (HwSpringAnimationManager.isFastLaunchSwitchOpen()
                && HwSpringAnimationManager.getInstance().isStartWithFastLaunch()) {
            consumer = new FastLaunchInputConsumer(mContext, visibleTasks, runningTask, recentsModel,
                    mOverviewComponentObserver);
        } else {
            consumer = new OtherActivityInputConsumer(mContext, visibleTasks, runningTask, recentsModel,
                    mOverviewComponentObserver);
        }
        consumer.setParams(mInputConsumerController, this::onConsumerInactive, S_SWIPE_SHARED_STATE, null,
                false);
        return consumer;
    }

    /** A finished app gesture leaves only the reset of the shared state to the next one. */
    private void onConsumerInactive(OtherActivityInputConsumer consumer) {
        if (mConsumer == consumer) {
            mConsumer = new ResetGestureInputConsumer(S_SWIPE_SHARED_STATE);
        }
    }

    public static GestureReporter getGestureReporter() {
        return S_GESTURE_REPORTER;
    }

    public static SwipeSharedState getSwipeSharedState() {
        return S_SWIPE_SHARED_STATE;
    }

    /** Starts the overview (home) activity behind the app; the set's listeners drive the window animation. */
    public static void startRecentsActivityAsync(Intent intent, RecentsAnimationListenerSet listenerSet) {
        BackgroundExecutor.get().submit(() -> ActivityManagerWrapper.getInstance()
                .startRecentsActivity(intent, SystemClock.uptimeMillis(), listenerSet));
    }

    public InputConsumer getConsumer() {
        return mConsumer;
    }

    public boolean isConsumerAvailable() {
        return mConsumer != InputConsumer.NO_OP && !S_SWIPE_SHARED_STATE.isLastInputConsumerDisabled();
    }

    /** The home activity went away: its gesture's consumer is dropped. */
    public void restoreConsumerOnDestroy() {
        mConsumer.onConsumerAboutToBeSwitched();
        mConsumer = InputConsumer.NO_OP;
    }

    public OverviewComponentObserver getOverviewComponentObserver() {
        return mOverviewComponentObserver;
    }

    public boolean isInSwipeTouchRegion(int x, int y) {
        return mGestureRegionController.isInSwipeTouchRegion(x, y);
    }

    /** The swipe region along the bottom edge, for the navigation mode in use. */
    public void enableBottom() {
        mGestureRegionController.initTouchBounds(SysUiNavigationMode.getMode(mContext));
    }

    public void registerAbsFloatingView(AbstractFloatingView view) {
        if (view != null && !mFloatingViews.contains(view)) {
            mFloatingViews.add(view);
        }
    }

    public void unRegisterAbsFloatingView(AbstractFloatingView view) {
        mFloatingViews.remove(view);
    }

    public void onDestroy() {
        restoreConsumerOnDestroy();
        mFloatingViews.clear();
        mGestureRegionController.onDestroy();
        S_SWIPE_SHARED_STATE.clearAllState(false);
    }

    public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.println("TouchInterationManager: consumer=" + mConsumer.getName()
                + " thirdHome=" + mOverviewComponentObserver.isThirdHome()
                + " floatingViews=" + mFloatingViews.size()
                + " gestureContinued=" + S_SWIPE_SHARED_STATE.isGestureBeContinued());
    }
}
