/*
 * Runs as an Android Service that owns a TouchInterationManager and makes it reachable both as the
 * bound binder and through static helpers for the rest of the launcher. onCreate builds the
 * manager and then stores the service in a static field. onBind enables the bottom area and hands
 * the same manager to the client. Each static helper checks both the stored service and its
 * manager first, and returns false or null or does nothing when either is missing. As a result,
 * helpers only report real state between onCreate and onDestroy; onDestroy tears the manager down
 * and sets it to null.
 */
package com.huawei.android.launcher.quickstep;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.quickstep.hwext.TwiceSwipeHelper;
import com.huawei.android.launcher.quickstep.inputconsumers.InputConsumer;
import com.huawei.android.launcher.utils.Logger;

import java.io.FileDescriptor;
import java.io.PrintWriter;

@TargetApi(26)
public class TouchInteractionService extends Service {
    /**
     * True from onCreate until onDestroy; isConnected reports it without touching the service
     * instance.
     */
    private static boolean sIsConnected = false;
    /**
     * Set at the end of onCreate and never cleared here, so after onDestroy static callers still
     * see the instance but find a null mMyBinder and take their fallback path.
     */
    private static TouchInteractionService sTouchInteractionService;
    /**
     * Created in onCreate, returned from onBind as the IBinder, and set to null in onDestroy after
     * its own onDestroy has run.
     */
    private TouchInterationManager mMyBinder;

    /**
     * Reports false when there is no consumer, because either the service or its manager is absent
     * or the manager returned none; otherwise the consumer's own overview flag decides.
     */
    public static boolean isGoToOverView() {
        InputConsumer inputConsumer = getConsumer();
        if (inputConsumer == null) {
            Logger.warn("TouchInteractionService ", "isGoToOverView inputConsumer is null");
            return false;
        }
        return inputConsumer.isGoToOverviewState();
    }

    public static InputConsumer getConsumer() {
        if (sTouchInteractionService == null || sTouchInteractionService.mMyBinder == null) {
            Logger.warn("TouchInteractionService ", "getConsumer sTouchInteractionService :" + sTouchInteractionService);
            return null;
        }
        return sTouchInteractionService.mMyBinder.getConsumer();
    }

    /**
     * Reads the shared swipe state statically from TouchInterationManager, so unlike the other
     * helpers it does not depend on the service having been created.
     */
    public static SwipeSharedState getSwipeSharedState() {
        return TouchInterationManager.getSwipeSharedState();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMyBinder = new TouchInterationManager(getApplicationContext());
        sIsConnected = true;
        Logger.info("TouchInteractionService ", "onCreate.");
        // The instance is published only after mMyBinder exists, so a static helper running on
        // this thread that finds the instance also finds a manager.
        sTouchInteractionService = this;
    }

    /**
     * determine if third party Launcher is being used
     *
     * @return if third party Launcher is being used
     */
    public static boolean isThirdHome() {
        if (sTouchInteractionService == null) {
            return false;
        }
        TouchInterationManager touchInterationManager = sTouchInteractionService.mMyBinder;
        if (touchInterationManager == null) {
            return false;
        }
        OverviewComponentObserver observer = touchInterationManager.getOverviewComponentObserver();
        return observer != null && observer.isThirdHome();
    }

    /**
     * restore InputConsumer when HomeLauncher destroy
     */
    public static void restoreConsumerOnDestroy() {
        if (sTouchInteractionService == null) {
            return;
        }
        TouchInterationManager touchInterationManager = sTouchInteractionService.mMyBinder;
        if (touchInterationManager == null) {
            return;
        }
        touchInterationManager.restoreConsumerOnDestroy();
    }

    /**
     * check is in swipe touch region
     * @param x x position
     * @param y y position
     * @return whether the given position in swipe touch region
     */
    public static boolean isInSwipeTouchRegion(int x, int y) {
        if (sTouchInteractionService == null || sTouchInteractionService.mMyBinder == null) {
            Logger.info("TouchInteractionService ", "isInSwipeTouchRegion: service is null");
            return false;
        }
        return sTouchInteractionService.mMyBinder.isInSwipeTouchRegion(x, y);
    }

    /**
     * check is InputConsumer available
     * @return is InputConsumer available
     */
    public static boolean isConsumerAvailable() {
        if (sTouchInteractionService == null) {
            return false;
        }
        TouchInterationManager touchInterationManager = sTouchInteractionService.mMyBinder;
        if (touchInterationManager == null) {
            return false;
        }
        return touchInterationManager.isConsumerAvailable();
    }

    @Override
    public void onDestroy() {
        // No null check here: this relies on onCreate having created the manager before the
        // service is destroyed.
        mMyBinder.onDestroy();
        mMyBinder = null;
        sIsConnected = false;
        super.onDestroy();
        Logger.info("TouchInteractionService ", "onDestroy.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info("TouchInteractionService ", "onBind.");
        if (mMyBinder != null) {
            // bottom is enabled on every bind; if the manager is missing, onBind returns null and
            // the client gets no binder.
            mMyBinder.enableBottom();
        }
        return mMyBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.info("TouchInteractionService ", "onUnbind.");
        // The default Service.onUnbind returns false, so onRebind will not be called on later
        // binds.
        return super.onUnbind(intent);
    }

    @Override
    protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
        if (mMyBinder == null) {
            return;
        }
        mMyBinder.dump(fd, writer, args);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mMyBinder == null) {
            return;
        }
        // The swipe helper's configuration is refreshed only while the manager exists; the new
        // Configuration object itself is not passed on.
        TwiceSwipeHelper.getInstance().refreshConfig(this);
    }

    public static void registerAbsFloatingView(AbstractFloatingView absFloatingView) {
        if (sTouchInteractionService != null && sTouchInteractionService.mMyBinder != null) {
            sTouchInteractionService.mMyBinder.registerAbsFloatingView(absFloatingView);
        }
    }

    public static void unRegisterAbsFloatingView(AbstractFloatingView absFloatingView) {
        if (sTouchInteractionService != null && sTouchInteractionService.mMyBinder != null) {
            sTouchInteractionService.mMyBinder.unRegisterAbsFloatingView(absFloatingView);
        }
    }

    public static void updateOverviewTargetsWhenUIHomeLauncherCreate() {
        if (sTouchInteractionService == null) {
            return;
        }
        // The observer is fetched twice, once to test it for null and once below to use it.
        if (sTouchInteractionService.mMyBinder == null || sTouchInteractionService.mMyBinder.getOverviewComponentObserver() == null) {
            return;
        }
        sTouchInteractionService.mMyBinder.getOverviewComponentObserver().updateOverviewTargetsWhenUIHomeLauncherCreate();
    }

    public static boolean isConnected() {
        return sIsConnected;
    }
}
