/*
 * Routes numbered cast events to handler callbacks held in one process-wide instance. The private
 * constructor creates a CastEventHandler, which fills the event map through registerHandler.
 * dispatch then looks up the event id and passes the input string and listener to the matching
 * callback.
 */
package com.huawei.android.launcher.castworkspace.manager;

import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.communication.service.ResultListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class CastEventDispatcher {

    private static final String TAG = "CastEventDispatcher";

    /**
     * The field initializer runs before the constructor body, so the map already exists when
     * CastEventHandler calls registerHandler during construction.
     */
    private final Map<Integer, BiConsumer<String, ResultListener>> mEventHandlerMap =
        new ConcurrentHashMap<Integer, BiConsumer<String, ResultListener>>();

    private CastEventHandler mHandler;

    private CastEventDispatcher() {
        if (mHandler == null) {
            // Passing this here makes CastEventHandler register all of its callbacks into
            // mEventHandlerMap before the singleton is published.
            mHandler = new CastEventHandler(CastEventDispatcher.this);
        }
    }

    public void registerHandler(int eventId, BiConsumer<String, ResultListener> handler) {
        if (handler == null) {
            Logger.warn(TAG, "registerHandler: handler is null. eventId: " + eventId);
            return;
        }
        // A second registration with the same id replaces the earlier handler.
        mEventHandlerMap.put(eventId, handler);
    }

    /**
     * Dispatch provider event.
     *
     * @param eventId eventId
     * @param input input param
     * @param resultListener resultListener
     */
    public void dispatch(Integer eventId, String input, ResultListener resultListener) {
        Logger.info(TAG, "dispatch: eventId: " + eventId + ", input: " + input);
        // Ids that are null or zero are rejected without touching the listener. An id with no
        // handler also falls through silently, so the caller gets no Result in either case.
        if (eventId == null || eventId == 0) {
            Logger.warn(TAG, "dispatch: eventId is invalid.");
            return;
        }
        if (mEventHandlerMap.containsKey(eventId) && mEventHandlerMap.get(eventId) != null) {
            mEventHandlerMap.get(eventId).accept(input, resultListener);
        }
    }

    public static CastEventDispatcher getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * guarantees a single instance.
     */
    private static class SingletonHolder {
        private static final CastEventDispatcher INSTANCE = new CastEventDispatcher();
    }
}
