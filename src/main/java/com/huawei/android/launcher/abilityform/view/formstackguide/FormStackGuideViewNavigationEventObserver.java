/*
 * Hides the form stack guide on any navigation event. Back, home, recent and gesture events all
 * lead to the same handler, and every availability check returns true. The guide view registers
 * one instance while it is attached and unregisters it on detach.
 */
package com.huawei.android.launcher.abilityform.view.formstackguide;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.launcher.decouple.navigation.NavigationEventObserver;
import com.huawei.android.launcher.utils.Logger;

/**
 * Description：Create a navigation monitoring type for capturing Home, Back, and Recent navigation events.
 * FormStackGuideView.class need to rigister and unrigister when View attach and detach.
 */
public class FormStackGuideViewNavigationEventObserver implements NavigationEventObserver {

    /**
     * Bound to the main looper, so the view is removed from the WindowManager on the main thread
     * whichever thread delivers the event.
     */
    private Handler mHandler;

    public FormStackGuideViewNavigationEventObserver() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void handleBackEvent() {
        handleNav();
    }

    @Override
    public void handleHomeEvent(Context context, Intent intent) {
        handleNav();
    }

    @Override
    public void handleRecentEvent() {
        handleNav();
    }

    @Override
    public void handleGestureEvent() {
        handleNav();
    }

    private void handleNav() {
        mHandler.post(() -> {
            Logger.info("FormStackGuideViewNavigationEventObserver", "handleNav guide view disappear");
            // Repeated events do nothing extra, because the manager hides only while its view is
            // attached.
            FormStackGuideManager.getInstance().hideFormStackGuide();
        });
    }

    @Override
    public boolean isAvailableForRecentEvent() {
        return true;
    }

    @Override
    public boolean isAvailableForHomeEvent(Context context, Intent intent) {
        return true;
    }

    @Override
    public boolean isAvailableForBackEvent(Context context) {
        return true;
    }

    @Override
    public boolean isAvailableForGestureEvent() {
        return true;
    }

    @Override
    public boolean isContinueToExecuteBackLogic() {
        return true;
    }
}
