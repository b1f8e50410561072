/*
 * Groups live proxies by the session they use, so that every proxy on a closed session or on a
 * given peer device can be cleaned at once. Each method holds the robjBySession monitor, and a
 * session key is removed as soon as its set is empty. delete(RObject) looks under the proxy's
 * current session, which may differ from the one it was added under if the session was reopened.
 */
package com.huawei.hwddmp;

import android.util.Log;

import com.huawei.hwddmp.sessionservice.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RObjectMgr {
    private static final String TAG = "CtrlBus";

    private final Map<Session, Set<RObject>> robjBySession = new HashMap<>();

    RObjectMgr() {
    }

    public void add(RObject robj) {
        Session session = robj.getSession();
        synchronized (robjBySession) {
            if (!robjBySession.containsKey(session)) {
                Set<RObject> set = new HashSet<>();
                set.add(robj);
                robjBySession.put(session, set);
            } else {
                robjBySession.get(session).add(robj);
            }
        }
    }

    public void delete(RObject robj) {
        Session session = robj.getSession();
        synchronized (robjBySession) {
            if (!robjBySession.containsKey(session)) {
                return;
            }
            robjBySession.get(session).remove(robj);
            if (robjBySession.get(session).isEmpty()) {
                robjBySession.remove(session);
            }
        }
    }

    /**
     * Calls clean(false), which runs death recipients and clears handles without sending RELEASE
     * and without calling back into this map, so the set can be iterated safely; the whole set is
     * dropped afterwards.
     */
    public void delete(Session session) {
        synchronized (robjBySession) {
            Log.v(TAG, "releasing proxy by session " + session.toString());
            // release related proxy
            if (robjBySession.containsKey(session)) {
                for (RObject r : robjBySession.get(session)) {
                    Log.v(TAG, "clean proxy: " + r.getHandle());
                    r.clean(false);
                }
                robjBySession.remove(session);
            }
        }
    }

    void deleteByDeviceId(String uuid) {
        synchronized (robjBySession) {
            Log.v(TAG, "releasing proxy by deviceId");
            // Matching sessions are collected first because delete removes map keys, and doing so
            // during keySet iteration would throw ConcurrentModificationException; the nested lock
            // is reentrant.
            List<Session> list = new ArrayList<>();
            for (Session session : robjBySession.keySet()) {
                if (session != null && uuid.equals(session.getPeerDeviceId())) {
                    list.add(session);
                }
            }
            for (Session session : list) {
                delete(session);
            }
        }
    }
}
