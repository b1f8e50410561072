/*
 * Routes back, home, recent and gesture events to a card folder guide view, and reports itself
 * available for all four. Each handler records the event time, then posts a task to the main
 * looper. That task starts the view's removal animation unless the view is null, is animating, or
 * was operated within 500 ms. Back events always let the caller's own logic continue. Home, recent
 * and gesture events stop it while the launcher's drag layer holds a guide view, checked right
 * after posting rather than after the task runs.
 */
package com.huawei.android.launcher.decouple.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.cardfolder.CardFolderGuideView;

/**
 * Navigation event observer which owned by CardFolderGuideView
 */
public class CardFolderGuideViewNavigationEventObserver implements NavigationEventObserver {
    private CardFolderGuideView mCardFolderGuideView;
    private Handler mHandler;

    public CardFolderGuideViewNavigationEventObserver(CardFolderGuideView cardFolderGuideView) {
        mCardFolderGuideView = cardFolderGuideView;
        // Bound to the main looper so the posted tasks touch the view on the UI thread, whatever
        // thread delivers the event.
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void handleBackEvent() {
        // the view is operated on the main thread
        final long currentTime = System.currentTimeMillis();
        // The time is taken before posting, so the 500 ms window counts from when the event
        // arrived. Example: a last operate time of 1000 and an event at 1400 gives 400, so the
        // event is ignored; an event at 1600 gives 600, so 1600 is stored and the animation
        // starts.
        mHandler.post(() -> {
            if (mCardFolderGuideView == null
                    || mCardFolderGuideView.isInAnimation()
                    || currentTime - mCardFolderGuideView.getLastOperateTime() <= 500) {
                return;
            }

            // The time is stored before the animation starts, so a repeat event within 500 ms of
            // this one is dropped.
            mCardFolderGuideView.setLastOperateTime(currentTime);
            mCardFolderGuideView.startAllViewExceptFolderIconRemoveAnimation();
        });
    }

    @Override
    public void handleHomeEvent(Context context, Intent intent) {
        // the view is operated on the main thread
        final long currentTime = System.currentTimeMillis();
        // Same debounced removal as the back handler, keyed on the time of this home event.
        mHandler.post(() -> {
            if (mCardFolderGuideView == null
                    || mCardFolderGuideView.isInAnimation()
                    || currentTime - mCardFolderGuideView.getLastOperateTime() <= 500) {
                return;
            }

            mCardFolderGuideView.setLastOperateTime(currentTime);
            mCardFolderGuideView.startAllViewExceptFolderIconRemoveAnimation();
        });
    }

    @Override
    public boolean isAvailableForHomeEvent(Context context, Intent intent) {
        return true;
    }

    @Override
    public boolean isContinueToExecuteHomeLogic() {
        Launcher launcher = Launcher.getLauncher();
        // Returns false, so the dispatcher reports the event consumed, only while the launcher,
        // its drag layer and the drag layer's guide view are all non-null.
        return launcher == null
                || launcher.getDragLayer() == null
                || launcher.getDragLayer().getCardFolderGuideView() == null;
    }

    @Override
    public void handleRecentEvent() {
        // the view is operated on the main thread
        final long currentTime = System.currentTimeMillis();
        // Same debounced removal as the back handler, keyed on the time of this recent event.
        mHandler.post(() -> {
            if (mCardFolderGuideView == null
                    || mCardFolderGuideView.isInAnimation()
                    || currentTime - mCardFolderGuideView.getLastOperateTime() <= 500) {
                return;
            }

            mCardFolderGuideView.setLastOperateTime(currentTime);
            mCardFolderGuideView.startAllViewExceptFolderIconRemoveAnimation();
        });
    }

    @Override
    public boolean isContinueToExecuteRecentLogic() {
        Launcher launcher = Launcher.getLauncher();
        return launcher == null
                || launcher.getDragLayer() == null
                || launcher.getDragLayer().getCardFolderGuideView() == null;
    }

    @Override
    public boolean isAvailableForRecentEvent() {
        return true;
    }

    @Override
    public void handleGestureEvent() {
        // the view is operated on the main thread
        final long currentTime = System.currentTimeMillis();
        // Same debounced removal as the back handler, keyed on the time of this gesture event.
        mHandler.post(() -> {
            if (mCardFolderGuideView == null
                    || mCardFolderGuideView.isInAnimation()
                    || currentTime - mCardFolderGuideView.getLastOperateTime() <= 500) {
                return;
            }

            mCardFolderGuideView.setLastOperateTime(currentTime);
            mCardFolderGuideView.startAllViewExceptFolderIconRemoveAnimation();
        });
    }

    @Override
    public boolean isContinueToExecuteGestureLogic() {
        Launcher launcher = Launcher.getLauncher();
        return launcher == null
                || launcher.getDragLayer() == null
                || launcher.getDragLayer().getCardFolderGuideView() == null;
    }

    @Override
    public boolean isAvailableForGestureEvent() {
        return true;
    }

    @Override
    public boolean isAvailableForBackEvent(Context context) {
        return true;
    }

    @Override
    public boolean isContinueToExecuteBackLogic() {
        // Always true, so dispatchBackEvent returns 0 and the caller's back logic still runs after
        // the animation task is posted.
        return true;
    }
}
