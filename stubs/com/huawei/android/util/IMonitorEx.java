/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.util.IMonitorEx (events reported to
 * the system's monitor service, which uploads them), which no registry serves: an event collects its
 * parameters and, when sent, is written to the Android log; nothing leaves the device.
 */
package com.huawei.android.util;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class IMonitorEx {
    private static final String TAG = "IMonitor";

    public static EventStreamEx openEventStream(int eventId) {
        return new EventStreamEx(eventId);
    }

    /**
     * Writes the event with its parameters to the log. No monitor service runs here, so the event
     * is never sent: always false.
     */
    public static boolean sendEvent(EventStreamEx event) {
        if (event != null) {
            Log.i(TAG, event.toString());
        }
        return false;
    }

    public static void closeEventStream(EventStreamEx event) {
        if (event != null) {
            event.mParams.clear();
        }
    }

    /**
     * One event: its id and named parameters.
     */
    public static class EventStreamEx {
        private final int mEventId;

        private final Map<String, Object> mParams = new LinkedHashMap<>();

        EventStreamEx(int eventId) {
            mEventId = eventId;
        }

        /**
         * Sets a parameter of the given stream and answers that stream.
         */
        public EventStreamEx setParam(EventStreamEx stream, String key, Object value) {
            stream.mParams.put(key, value);
            return stream;
        }

        @Override
        public String toString() {
            return "event " + mEventId + " " + mParams;
        }
    }
}
