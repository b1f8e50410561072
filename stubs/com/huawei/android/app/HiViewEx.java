/*
 * Stand-in for Huawei's com.huawei.android.app.HiViewEx, the client of the vendor's HiView statistics
 * service. The service (which uploads to the maker's servers) is not rebuilt: events are built for real
 * and only written to the log.
 */
package com.huawei.android.app;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class HiViewEx {
    private static final String TAG = "HiViewEx";

    public static HiEventEx byJson(int id, String json) {
        if (json == null) {
            return new HiEventEx(id);
        }
        try {
            return new HiEventEx(id, new JSONObject(json));
        } catch (JSONException e) {
            // Not an object: the text is kept whole, as one field.
            return new HiEventEx(id).putString("raw", json);
        }
    }

    public static HiEventEx byJson(int id, JSONObject json) {
        return new HiEventEx(id, json == null ? new JSONObject() : json);
    }

    public static void report(HiEventEx event) {
        if (event != null) {
            Log.i(TAG, "no statistics service, event " + event);
        }
    }
}
