/*
 * Stand-in for com.huawei.hwddmp.sessionservice.SessionService of the distributed session SDK,
 * which no registry serves: the soft-bus session service. Session servers are registered here,
 * but no other device exists, so opening a session to a peer finds none and says so through
 * getErrorCode().
 */
package com.huawei.hwddmp.sessionservice;

import com.huawei.hwddmp.servicebus.SessionAttribute;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionService {
    public static final int SUCCESS = 0;
    /**
     * A server of that name is registered already, or none is to remove.
     */
    public static final int ERR_SERVER_STATE = -1;
    public static final int ERR_INVALID_PARAM = -2;
    /**
     * The peer device is not reachable.
     */
    public static final int ERR_NO_PEER = -3;

    private static final Map<String, ISessionListener> SERVERS = new ConcurrentHashMap<>();
    private static final ThreadLocal<Integer> LAST_ERROR = ThreadLocal.withInitial(() -> SUCCESS);

    private SessionService() {
    }

    public static int createSessionServer(String pkgName, String sessionName, ISessionListener listener) {
        if (pkgName == null || sessionName == null || listener == null) {
            return ERR_INVALID_PARAM;
        }
        return SERVERS.putIfAbsent(pkgName + '/' + sessionName, listener) == null
                ? SUCCESS : ERR_SERVER_STATE;
    }

    public static int removeSessionServer(String pkgName, String sessionName) {
        return SERVERS.remove(pkgName + '/' + sessionName) != null ? SUCCESS : ERR_SERVER_STATE;
    }

    public static Session openSession(String mySessionName, String peerSessionName, String peerDeviceId,
            String groupId, SessionAttribute attribute) {
        return openSession(mySessionName, peerSessionName, peerDeviceId, groupId);
    }

    public static Session openSession(String mySessionName, String peerSessionName, String peerDeviceId,
            String groupId, int flags) {
        return openSession(mySessionName, peerSessionName, peerDeviceId, groupId);
    }

    private static Session openSession(String mySessionName, String peerSessionName, String peerDeviceId,
            String groupId) {
        if (mySessionName == null || peerSessionName == null || peerDeviceId == null || peerDeviceId.isEmpty()) {
            LAST_ERROR.set(ERR_INVALID_PARAM);
            return null;
        }
        // No soft bus links this machine to any device.
        LAST_ERROR.set(ERR_NO_PEER);
        return null;
    }

    /**
     * The error of this thread's last openSession.
     */
    public static int getErrorCode() {
        return LAST_ERROR.get();
    }

    public static void closeSession(Session session) {
        if (session != null) {
            session.close();
        }
    }
}
