/*
 * Keeps a registry of RObjectStubs keyed by their handle, with one private lock guarding the map
 * in every public method. Stubs are added once, looked up by handle or by wrapped object, and
 * released one at a time, by session or by peer device. Each release calls the stub's onRelease
 * before dropping it from the map, so the stub's handle becomes 0 and its object null.
 */
package com.huawei.hwddmp;

import android.util.Log;

import com.huawei.hwddmp.sessionservice.Session;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages RObjectStubs. CANNOT BE created by APP and SystemSvc.
 */

public class RObjectStubMgr {
    private static final String TAG = "CtrlBus";
    private final HashMap<Long, RObjectStub> stubs;
    private final Object lock;

    RObjectStubMgr() {
        stubs = new HashMap<>();
        lock = new Object();
    }

    /**
     * add a stub. The key is the stub's handle.
     */
    public boolean add(RObjectStub stub) {
        synchronized (lock) {
            // Duplicate handles are refused rather than replaced. A stub built without an object
            // has handle 0, so only the first such stub can be added.
            if (stubs.containsKey(stub.getHandle())) {
                return false;
            } else {
                stubs.put(stub.getHandle(), stub);
            }
        }
        Log.v(TAG, "RObjectStubMgr added: " + stub.getHandle());
        return true;
    }

    /**
     * Caller must hold lock. onRelease runs first and resets the stub's handle to 0, so the
     * removal uses the handle passed in, not stub.getHandle().
     */
    private void deleteNoLock(long handle) {
        RObjectStub stub = stubs.get(handle);
        if (stub != null) {
            stub.onRelease();
            stubs.remove(handle);
        }
    }

    /**
     * release stub by object handle.
     *
     * @param id object handle
     * @return if success
     */
    boolean delete(long id) {
        synchronized (lock) {
            if (stubs.containsKey(id)) {
                Log.v(TAG, "releasing stub by object " + id);
                deleteNoLock(id);
                Log.v(TAG, "deleted stub: " + id);
                return true;
            } else {
                Log.e(TAG, "object " + id + " not exist");
            }
        }
        return false;
    }

    /**
     * release stub by session.
     * Use session to release all RObjectStubs associated with it.
     */
    boolean delete(Session session) {
        synchronized (lock) {
            Log.v(TAG, "releasing stub by session " + session.toString());
            // Handles are gathered first and removed in a second pass, because removing from the
            // map while iterating its values would throw ConcurrentModificationException. Sessions
            // are matched by reference.
            List<Long> tbd = new ArrayList<>();

            for (RObjectStub s : stubs.values()) {
                if (s.belongsTo(session)) {
                    tbd.add(s.getHandle());
                }
            }

            for (Long id : tbd) {
                deleteNoLock(id);
            }
            Log.v(TAG, "deleted stub: " + tbd.size());
        }
        // Returns true even when no stub matched the session.
        return true;
    }

    /**
     * release stub by deviceId
     */
    void deleteByDeviceId(String deviceId) {
        synchronized (lock) {
            Log.v(TAG, "releasing stub by deviceId");
            List<Long> tbd = new ArrayList<>();
            // Stubs with no session match every device id, so they are released here as well.
            for (RObjectStub s : stubs.values()) {
                if (s.belongsTo(deviceId)) {
                    tbd.add(s.getHandle());
                }
            }

            for (Long id : tbd) {
                deleteNoLock(id);
            }
            Log.v(TAG, "deleted stub: " + tbd.size());
        }
    }

    /**
     * Get RobjectStub by handle.
     */
    public RObjectStub get(long handle) {
        synchronized (lock) {
            if (stubs.containsKey(handle)) {
                return stubs.get(handle);
            } else {
                Log.e(TAG, "object " + handle + " not exist");
            }
        }
        return null;
    }

    /**
     * Get RobjectStub by a local object.
     */
    public RObjectStub get(Object localObj) {
        synchronized (lock) {
            // This is a linear scan using localObj.equals. Released stubs report a null object and
            // never match, and a null localObj throws NullPointerException.
            for (RObjectStub stub: stubs.values()) {
                if (localObj.equals(stub.getObject())) {
                    return stub;
                }
            }
        }
        return null;
    }
}
