/*
 * Runs the widget's periodic refresh loop on the main looper. Listeners are held weakly, and each
 * refresh message notifies the first live listener that wants notification, then schedules the
 * next refresh after mRefreshTime as long as the listener list is not empty. The interval starts
 * at 1 second and switches to 15 seconds either 15 seconds after a listener is added or at once
 * when uptime is already past three minutes. A refresh carries either a memory percentage pushed
 * by MemoryManager's worker or none, in which case the listener supplies its own.
 */
package com.huawei.android.launcher.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OneKeyCleanHandler {
    /** widget refresh message. */
    private static final int WIDGET_REFRESH_MSG = 1;

    /**
     * A message code, not a delay: it triggers the switch to the slower refresh interval.
     */
    private static final int BOARDCAST_DELAY_SEND_TIME = 3;

    /**
     * the default scan time
     */
    private static final int DEFAULT_DELAY_SCAN_TIME = 1000;

    private static final int FULL_UPDATE_DELAY_TIME = 15000;

    /**
     * 180,000 ms of uptime, compared against SystemClock.elapsedRealtime.
     */
    private static final long THREE_MINUTES_TIMEOUT = 3 * 60 * 1000;

    private static final OneKeyCleanHandler INSTANCE = new OneKeyCleanHandler();

    /** refresh time for scan */
    private long mRefreshTime = DEFAULT_DELAY_SCAN_TIME;

    /**
     * Weak references keep this singleton from holding widget views alive. Cleared entries are
     * pruned in addListener.
     */
    private final List<WeakReference<UpdateListener>> mlisteners = new ArrayList<>(8);

    /**
     * On the main looper: the listeners are the widget's views, and the class may first be loaded
     * on MemoryManager's worker thread, which has no looper.
     */
    private final MyHandler mHandler = new MyHandler();

    private class MyHandler extends Handler {
        MyHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WIDGET_REFRESH_MSG:
                    requestUpdate(msg);
                    break;

                case BOARDCAST_DELAY_SEND_TIME:
                    // switch from the fast startup refresh to the normal refresh time
                    mRefreshTime = FULL_UPDATE_DELAY_TIME;
                    break;

                    default:
                        break;
            }
        }
    }

    private OneKeyCleanHandler() {
    }

    public static synchronized OneKeyCleanHandler getInstance() {
        return INSTANCE;
    }

    public void sendUpdateMessageWithMemory(long delay, int memoryPercent) {
        // Dropping any queued refresh first keeps at most one refresh pending; the new message
        // replaces it.
        mHandler.removeMessages(WIDGET_REFRESH_MSG);
        Message msg = mHandler.obtainMessage(WIDGET_REFRESH_MSG);
        final Bundle bundle = new Bundle();
        bundle.putInt("memory", memoryPercent);
        msg.setData(bundle);
        mHandler.sendMessageDelayed(msg, delay);
    }

    private void sendUpdateMessage(long delay) {
        mHandler.removeMessages(WIDGET_REFRESH_MSG);
        mHandler.sendEmptyMessageDelayed(WIDGET_REFRESH_MSG, delay);
    }

    private boolean checkAliveListener() {
        // Only an empty list stops the loop; cleared references still count until addListener
        // prunes them.
        if (mlisteners.isEmpty()) {
            // Clears both pending refreshes and a pending interval switch.
            mHandler.removeCallbacksAndMessages(null);
            return false;
        }
        return true;
    }

    public void addListener(UpdateListener listener) {
        final Iterator<WeakReference<UpdateListener>> it = mlisteners.iterator();
        boolean isAdded = false;
        // Prunes cleared references while scanning, but stops at the first match, so entries after
        // it are not pruned.
        while (it.hasNext()) {
            UpdateListener aliveListener = it.next().get();
            if (aliveListener == null) {
                it.remove();
            } else if (aliveListener == listener) {
                isAdded = true;
                break;
            }
        }

        if (!isAdded) {
            mlisteners.add(new WeakReference<>(listener));
        }
        checkRefreshTime();
        // An immediate refresh, which also restarts the periodic loop.
        interruptRefresh();
    }

    public void removeListener(UpdateListener listener) {
        final Iterator<WeakReference<UpdateListener>> it = mlisteners.iterator();
        while (it.hasNext()) {
            UpdateListener alive = it.next().get();
            if (alive == null) {
                continue;
            }
            if (alive == listener) {
                it.remove();
            }
        }
        checkAliveListener();
    }

    public void interruptRefresh() {
        sendUpdateMessage(0);
    }

    private void checkRefreshTime() {
        if (mRefreshTime == FULL_UPDATE_DELAY_TIME) {
            return;
        }
        // At 2 minutes of uptime a switch is scheduled 15 seconds later. If one is already
        // pending, it is not scheduled again.
        if (SystemClock.elapsedRealtime() > THREE_MINUTES_TIMEOUT) {
            mRefreshTime = FULL_UPDATE_DELAY_TIME;
        } else {
            if (mHandler.hasMessages(BOARDCAST_DELAY_SEND_TIME)) {
                return;
            }
            mHandler.sendEmptyMessageDelayed(BOARDCAST_DELAY_SEND_TIME, FULL_UPDATE_DELAY_TIME);
        }
    }

    private void requestUpdate(Message msg) {
        Bundle bundle = msg.getData();
        int memoryPercent = 0;
        boolean shouldRefresh = true;
        // Only sendUpdateMessageWithMemory puts "memory" in the data. Plain refresh messages carry
        // none, so the listener's own current percentage is used.
        if (bundle != null && bundle.containsKey("memory")) {
            memoryPercent = bundle.getInt("memory", 0);
            shouldRefresh = false;
        }
        // Only one listener is refreshed per tick: the first live one whose shouldNotify returns
        // true.
        for (WeakReference<UpdateListener> ref : mlisteners) {
            UpdateListener aliveListener = ref.get();
            if (aliveListener != null && aliveListener.shouldNotify()) {
                aliveListener.refreshWidgetView(shouldRefresh ? aliveListener.getCurrentMemPercent() : memoryPercent);
                break;
            }

        }
        // Reschedules after every refresh, including those that carried a pushed percentage, which
        // keeps the loop running.
        if (checkAliveListener()) {
            sendUpdateMessage(mRefreshTime);
        }
    }

}
