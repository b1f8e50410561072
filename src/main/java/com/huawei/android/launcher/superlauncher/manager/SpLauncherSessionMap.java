package com.huawei.android.launcher.superlauncher.manager;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * SpLauncherSessionMap
 *
 */
public class SpLauncherSessionMap {
    private static final String TAG = SpLauncherSessionMap.class.getSimpleName();

    private static SpLauncherSessionMap sInstance;

    private Map<String, SpLauncherSession> mSpLauncherSessionMap;

    private SpLauncherSessionMap() {
        // A concurrent map lets getSession read without the instance lock that the writers hold.
        mSpLauncherSessionMap = new ConcurrentHashMap<>();
    }

    static {
        // Created eagerly, so getInstance never returns null and needs no locking.
        sInstance = new SpLauncherSessionMap();
    }

    /**
     * Save the SpLauncherSession in the map.
     *
     * @param deviceId the deviceId (it is used to as the key).
     * @param sp       the SpLauncherSession, that is the value in the map.
     */
    public synchronized void putSpLauncherSession(String deviceId, SpLauncherSession sp) {
        // Empty ids and null sessions are dropped without logging. A second put with the same id
        // replaces the earlier session without calling its destroyDelayTask.
        if (TextUtils.isEmpty(deviceId) || sp == null) {
            return;
        }
        mSpLauncherSessionMap.put(deviceId, sp);
        Logger.info(TAG, " putSpLauncherSession: " + sp);
    }

    /**
     * Remove the SpLauncherSession in the map.
     *
     * @param deviceId the deviceId (it is used to as the key).
     */
    public synchronized void removeSpLauncherSession(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            Logger.info(TAG, "removeSpLauncherSession deviceId is null");
            return;
        }
        if (!mSpLauncherSessionMap.containsKey(deviceId)) {
            return;
        }
        // Removal calls the session's destroyDelayTask. An unknown id returns before anything is
        // logged.
        SpLauncherSession spLauncherSession = mSpLauncherSessionMap.remove(deviceId);
        if (spLauncherSession != null) {
            spLauncherSession.destroyDelayTask();
        }
        Logger.info(TAG, "rmSpLauncherSession: " + spLauncherSession);
    }

    /**
     * Get the SpLauncherSession by the deviceId.
     *
     * @param deviceId the deviceId (it is used to as the key to get the SpLauncherSession).
     * @return the SpLauncherSession.
     */
    public SpLauncherSession getSession(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            Logger.info(TAG, "getSession deviceId is null");
            return null;
        }
        // Returns null both for an empty id and for an id with no session.
        return mSpLauncherSessionMap.getOrDefault(deviceId, null);
    }

    /**
     * getConnectedSession
     *
     * @return the Connected SpLauncherSession List.
     */
    public synchronized List<SpLauncherSession> getConnectedSession() {
        // Only state 1003 counts here, while getOpenSession also accepts 1004. Each call builds a
        // new list, so later state changes do not alter it.
        return mSpLauncherSessionMap.values().stream()
                .filter(item -> item.getState() == 1003)
                .collect(Collectors.toList());
    }

    /**
     * getOpenSession
     *
     * @return the opened SpLauncherSession List (state 1003/1004).
     */
    public synchronized List<SpLauncherSession> getOpenSession() {
        return mSpLauncherSessionMap.values().stream()
                .filter(item -> item.getState() == 1003 || item.getState() == 1004)
                .collect(Collectors.toList());
    }

    /**
     * getActiveSession
     *
     * @return the active SpLauncherSession List.
     */
    public synchronized List<SpLauncherSession> getActiveSession() {
        return mSpLauncherSessionMap.values().stream()
                .filter(SpLauncherSession::isActive)
                .collect(Collectors.toList());
    }

    /**
     * Get the SpLauncherSessionMap instance.
     *
     * @return the SpLauncherSessionMap instance.
     */
    public static SpLauncherSessionMap getInstance() {
        return sInstance;
    }
}
