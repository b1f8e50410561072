package com.huawei.android.launcher.quickstep;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.BackgroundExecutor;
import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.MainThreadExecutor;
import com.huawei.android.launcher.quickstep.hwext.GestureRegionController;
import com.huawei.android.launcher.quickstep.inputconsumers.InputConsumer;
import com.huawei.android.launcher.quickstep.util.RecentsAnimationListenerSet;
import com.huawei.android.launcher.report.GestureReporter;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The binder of the overview service that the system UI binds to: it keeps the input consumer of
 * the current gesture, the region of the screen where swipes start, the floating views open above
 * the launcher, and the state that one gesture hands to the next. The system UI that feeds it the
 * gestures' input is not here, so no consumer is chosen and the consumer stays NO_OP. The overview
 * commands it sends (recents key, overview shown, quick swipe, next task) go to OverviewCommandHelper.
 */
public class TouchInterationManager extends Binder {
    private static final SwipeSharedState S_SWIPE_SHARED_STATE = new SwipeSharedState();
    private static final GestureReporter S_GESTURE_REPORTER = new GestureReporter();

    private final Context mContext;
    private final OverviewComponentObserver mOverviewComponentObserver;
    private final GestureRegionController mGestureRegionController;
    private final OverviewCommandHelper mOverviewCommandHelper;
    private final List<AbstractFloatingView> mFloatingViews = new CopyOnWriteArrayList<>();
    private InputConsumer mConsumer = InputConsumer.NO_OP;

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
            default:
                return super.onTransact(code, data, reply, flags);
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
