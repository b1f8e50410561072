/*
 * Stand-in for com.huawei.hwddmp.sessionservice.SessionService of the distributed session SDK,
 * which no registry serves: the soft-bus session service. Session servers are registered here.
 * The other devices are played by the host: a nearby device (one that hwdevicemanager.DeviceManager
 * has made appear) on which the host has registered a session server (createPeerSessionServer)
 * can be reached: openSession links this device's end to an end on that device, whose server
 * hears the session open, the bytes sent and the close. Any other peer is not found, and
 * getErrorCode() says so. A device going away closes its sessions.
 */
package com.huawei.hwddmp.sessionservice;

import com.huawei.hwddmp.servicebus.SessionAttribute;

import com.huawei.hwdevicemanager.DeviceManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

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

    /** The session servers of the nearby devices, by device id and session name. */
    private static final Map<String, ISessionListener> PEER_SERVERS = new ConcurrentHashMap<>();

    /** This device's ends of the open sessions. */
    private static final List<Session> OPEN = new CopyOnWriteArrayList<>();

    private static final AtomicLong CHANNEL_IDS = new AtomicLong();

    /** The bus: what a session carries reaches the other end in order, off the sender's thread. */
    private static final ExecutorService BUS = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "soft-bus");
        thread.setDaemon(true);
        return thread;
    });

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

    /**
     * The host, playing the nearby device deviceId, serves sessions named sessionName there.
     */
    public static void createPeerSessionServer(String deviceId, String sessionName, ISessionListener listener) {
        PEER_SERVERS.put(deviceId + '/' + sessionName, listener);
    }

    public static Session openSession(String mySessionName, String peerSessionName, String peerDeviceId,
            String groupId, SessionAttribute attribute) {
        // attribute 1 names the links to take: 3 alone is Wi-Fi P2P (route 2), else the LAN (route 3)
        int[] links = attribute == null ? null : attribute.getAttribute(1);
        boolean isP2p = links != null && links.length == 1 && links[0] == 3;
        return link(mySessionName, peerSessionName, peerDeviceId, groupId, isP2p ? 2 : 3);
    }

    public static Session openSession(String mySessionName, String peerSessionName, String peerDeviceId,
            String groupId, int flags) {
        return link(mySessionName, peerSessionName, peerDeviceId, groupId, 3);
    }

    private static Session link(String mySessionName, String peerSessionName, String peerDeviceId,
            String groupId, int routeType) {
        if (mySessionName == null || peerSessionName == null || peerDeviceId == null || peerDeviceId.isEmpty()) {
            LAST_ERROR.set(ERR_INVALID_PARAM);
            return null;
        }
        ISessionListener mine = null;
        for (Map.Entry<String, ISessionListener> server : SERVERS.entrySet()) {
            if (server.getKey().endsWith('/' + mySessionName)) {
                mine = server.getValue();
            }
        }
        ISessionListener peerServer = PEER_SERVERS.get(peerDeviceId + '/' + peerSessionName);
        if (mine == null) {
            LAST_ERROR.set(ERR_SERVER_STATE);
            return null;
        }
        if (peerServer == null || !DeviceManager.isNear(peerDeviceId)) {
            LAST_ERROR.set(ERR_NO_PEER);
            return null;
        }
        Session local = new Session(mySessionName, peerSessionName, peerDeviceId, groupId, routeType, false, 1);
        Session remote = new Session(peerSessionName, mySessionName, DeviceManager.LOCAL_DEVICE_ID, groupId,
                routeType, true, 1);
        long channelId = CHANNEL_IDS.incrementAndGet();
        local.link(channelId, remote, mine);
        remote.link(channelId, local, peerServer);
        OPEN.add(local);
        peerServer.onSessionOpened(remote);
        mine.onSessionOpened(local);
        LAST_ERROR.set(SUCCESS);
        return local;
    }

    /**
     * The nearby device went away: its sessions end, and this device's servers hear so.
     */
    public static void onDeviceGone(String deviceId) {
        for (Session session : OPEN) {
            if (deviceId.equals(session.getPeerDeviceId()) && session.isAlive()) {
                closeSession(session);
                deliver(() -> session.getListener().onSessionClosed(session));
            }
        }
    }

    static void deliver(Runnable task) {
        BUS.execute(task);
    }

    /**
     * The error of this thread's last openSession.
     */
    public static int getErrorCode() {
        return LAST_ERROR.get();
    }

    /**
     * Closes this end; the other end closes too and its server hears so.
     */
    public static void closeSession(Session session) {
        if (session == null) {
            return;
        }
        session.close();
        OPEN.remove(session);
        Session peer = session.getPeer();
        if (peer != null && peer.isAlive()) {
            peer.close();
            deliver(() -> peer.getListener().onSessionClosed(peer));
        }
    }
}
