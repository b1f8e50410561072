/*
 * Keeps one bus object per bus name, which registers a session server and exchanges request and
 * response packets over sessions so that objects can be created, called and released on a peer
 * device. Outgoing calls go through transact and sendPacket, which frame a UTF-8 JSON payload
 * behind a 32-byte text header of length, sequence and response flag. Incoming data arrives either
 * as whole packets through onBytesReceived or as a byte stream through onDataAvailable. In both
 * cases processData splits off the header and hands responses to the waiter manager and requests
 * to a thread pool. Local objects travel as stubs and remote ones as proxies, converted by
 * object2Serializable and serializable2Object. A static allowlist of constructors and methods per
 * bus name, guarded by a read/write lock, is consulted by checkApi only for bus names switched on
 * through enableCheckApi.
 */
package com.huawei.hwddmp;

import android.content.Context;
import android.os.ConditionVariable;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hwddmp.servicebus.SessionAttribute;
import com.huawei.hwddmp.sessionservice.ISessionListener;
import com.huawei.hwddmp.sessionservice.Session;
import com.huawei.hwddmp.sessionservice.SessionService;
import com.huawei.hwddmp.utils.StringUtils;

import java.lang.reflect.Executable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class CtrlBus implements ISessionListener {
    /**
     * Registry of live instances keyed by the bus name given to getInstance; every access
     * synchronizes on the map itself.
     */
    private static final Map<String, CtrlBus> BUS_MAP = new HashMap<>();
    /**
     * Bus name to class to the constructors and methods registered for it; read and written only
     * under API_MAP_LOCK, together with SECURE_SET.
     */
    private static final Map<String, Map<Class<?>, Set<Executable>>> API_MAP = new HashMap<>();
    /**
     * Bus names whose API checks are enforced; checkApi lets every call through for names not in
     * this set.
     */
    private static final Set<String> SECURE_SET = new HashSet<>();
    private static final ReadWriteLock API_MAP_LOCK = new ReentrantReadWriteLock();

    private static final String TAG = "CtrlBus";
    private static final String BUS_SVC_BIND_PERMISSION =
            "com.huawei.hwddmp.servicebus.BIND_SERVICE";
    private static final String SPE_BUS_NAME = "SPE";

    /**
     * Set once createSessionServer returns 0 and reset by clean, so init registers again only when
     * it is false.
     */
    private final AtomicBoolean registeredToBus = new AtomicBoolean(false);
    /**
     * Stays true after the package suffix is added, so a retried init or one after clean does not
     * append the suffix a second time.
     */
    private final AtomicBoolean isMyBusNameUpdated = new AtomicBoolean(false);

    private final String pkgName;
    /**
     * Name of the peer side; used as the target of openSession and as the prefix a peer session
     * name must start with.
     */
    private final String busName;
    private final boolean asServer;

    /**
     * Local session name; it starts equal to busName and gets the package suffix on the client
     * side.
     */
    private String myBusName;
    private RObjectStubMgr objectMgr;
    private RObjectMgr proxyMgr;
    private ResponseWaiterMgr taskMgr;


    private final Object initLock;
    private final Object openLock;
    private final Context context;
    private ThreadPoolExecutor threadPool;

    /**
     * Largest payload in bytes (65536); the stream buffer holds this plus one header, 65568 bytes.
     */
    private static final int MAX_DATA_LEN = 1024 * 64;
    /**
     * Every packet starts with exactly this many header bytes, with the payload right after them.
     */
    private static final int PACKET_HEADER_LEN = 32;
    /**
     * Header fields: length, sequence and response flag, separated by commas.
     */
    private static final int PACKET_HEADER_FIELD = 3;
    private static final int OLD_BUS_VERSION = 1;
    private static final int NEW_BUS_VERSION = 2;

    private static final int CORE_THREAD_NUM = 2;
    private static final int MAX_THREAD_NUM = 32;
    private static final int KEEP_ALIVE_SEC = 10;
    /**
     * Milliseconds a watcher waits for traffic on an SPE route-type-4 session before closing it.
     */
    private static final int BINDING_TIMEOUT = 30_000;

    /**
     * Channel id to the inactivity watcher currently running for that channel; ConcurrentHashMap
     * because pool threads and session callbacks touch it at the same time.
     */
    private final Map<Long, CtrlbusPendingSession> ctrlbusPendingSessions =
            new ConcurrentHashMap<>();

    /**
     * Managers and pool start as null and are built by init; no method here sets them outside init
     * and clean.
     */
    private CtrlBus(Context context, String busName, boolean asServer) {
        this.pkgName = context.getPackageName();
        this.busName = busName;
        this.myBusName = busName;
        this.asServer = asServer;
        this.objectMgr = null;
        this.proxyMgr = null;
        this.taskMgr = null;
        this.threadPool = null;
        this.initLock = new Object();
        this.openLock = new Object();
        this.context = context;
        this.registeredToBus.set(false);
        Log.i(TAG, "Build CtrlBus: PkgName:" + pkgName + ", SessionName:"
                + StringUtils.toSecureSessionName(myBusName) + ", Server:" + asServer);
    }

    /**
     * Under initLock, creates any missing manager and the pool, then registers the session server
     * if that has not yet happened. It returns true when registration already existed or succeeds
     * now, and false when createSessionServer returns non-zero.
     */
    private boolean init() {
        synchronized (initLock) {
            if (objectMgr == null) {
                Log.v(TAG, "new RObjectStubMgr");
                objectMgr = new RObjectStubMgr();
            }

            if (proxyMgr == null) {
                Log.v(TAG, "new RObjectMgr");
                proxyMgr = new RObjectMgr();
            }

            if (taskMgr == null) {
                Log.v(TAG, "new ResponseWaiterMgr");
                taskMgr = new ResponseWaiterMgr();
            }

            if (threadPool == null) {
                Log.v(TAG, "new ThreadPoolExecutor");
                //core=2(min), max=32, 10sec, sync
                threadPool = new ThreadPoolExecutor(CORE_THREAD_NUM, MAX_THREAD_NUM,
                        KEEP_ALIVE_SEC, TimeUnit.SECONDS, new SynchronousQueue<>());
                threadPool.setKeepAliveTime(KEEP_ALIVE_SEC, TimeUnit.SECONDS);
                // Lets even the 2 core threads exit after 10 idle seconds, so an idle bus keeps no
                // threads.
                threadPool.allowCoreThreadTimeOut(true);
            }

            boolean isRegisterBus = registeredToBus.get();
            Log.v(TAG, "init, registeredToBus=" + isRegisterBus);
            //not yet registered to the bus
            if (!isRegisterBus) {
                //the client appends the package name to the bus name
                if (!asServer && !isMyBusNameUpdated.get()) {
                    // A client with bus name "X" in package "p.q" registers as "X.p.q"; a server
                    // named "X" still accepts it because isValidSessionName only checks the
                    // prefix.
                    myBusName += "." + pkgName;
                    isMyBusNameUpdated.set(true);
                }

                int rc = SessionService.createSessionServer(pkgName, myBusName, this);
                if (rc == 0) {
                    Log.i(TAG, "init, createSessionService SUCC, mySessionName: "
                            + StringUtils.toSecureSessionName(myBusName));
                    registeredToBus.set(true);
                } else {
                    Log.e(TAG, "init, createSessionService FAILED, mySessionName: "
                            + StringUtils.toSecureSessionName(myBusName));
                    // Only reached when isRegisterBus was false, so this returns false and
                    // getInstance reports the failure.
                    return isRegisterBus;
                }
            }
        }
        return true;
    }

    /**
     * Drops the managers, stops the pool with shutdownNow, which interrupts running tasks, and
     * removes the session server. Methods that find a null manager then return early, and a later
     * init rebuilds everything.
     */
    private void clean() {
        Log.i(TAG, "clean, pkgName=" + pkgName + ", mySessionName="
                + StringUtils.toSecureSessionName(myBusName));
        synchronized (initLock) {
            objectMgr = null;
            proxyMgr = null;
            taskMgr = null;
            if (threadPool != null) {
                threadPool.shutdownNow();
                threadPool = null;
            }
            if (myBusName != null) {
                SessionService.removeSessionServer(pkgName, myBusName);
                Log.i(TAG, "clean, removeSessionServer, mySessionName: "
                        + StringUtils.toSecureSessionName(myBusName));
                registeredToBus.set(false);
            }
        }
    }

    /**
     * getInstance calls this while already holding the BUS_MAP monitor; Java monitors are
     * reentrant, so this does not block.
     */
    static CtrlBus findInstance(String busName) {
        synchronized (BUS_MAP) {
            return BUS_MAP.get(busName);
        }
    }

    /**
     * Returns the existing instance for busName if any, so context and asServer of later calls are
     * ignored. init runs on every call, which retries a failed registration. On failure it returns
     * null, but the instance stays in BUS_MAP.
     */
    public static CtrlBus getInstance(Context context, String busName, boolean asServer) {
        synchronized (BUS_MAP) {
            CtrlBus bus = findInstance(busName);
            if (bus == null) {
                bus = new CtrlBus(context, busName, asServer);
                BUS_MAP.put(busName, bus);
            }
            if (bus.init()) {
                return bus;
            } else {
                Log.e(TAG, "CtrlBus.init fail");
                return null;
            }
        }
    }

    static void removeInstance(String busName) {
        synchronized (BUS_MAP) {
            //no bus for this service name
            if (!BUS_MAP.containsKey(busName)) {
                Log.w(TAG, "service not exist: " + busName);
                return;
            }
            CtrlBus bus = findInstance(busName);
            if (bus != null) {
                // Tearing down before removal means no other getInstance call, which also needs
                // BUS_MAP, can pick up a half-cleaned instance.
                bus.clean();
                BUS_MAP.remove(busName);
            }
        }
    }

    /**
     * Drops stubs, proxies and waiting calls tied to a device across all buses; sessions
     * themselves are not closed here.
     */
    static void clearCtrlBusByDeviceId(String deviceId) {
        synchronized (BUS_MAP) {
            Log.i(TAG, "clearCtrlBusByDeviceId BUS_MAP size=" + BUS_MAP.size());
            for (CtrlBus bus : BUS_MAP.values()) {
                bus.clearByDeviceId(deviceId);
            }
        }
    }

    /**
     * openLock serializes opens on one instance. It returns the opened session, or null when
     * SessionService returns none.
     */
    Session openSession(String newDevId, String newGrpId) {
        synchronized (openLock) {
            Log.i(TAG, "openSession, mySessionName:"
                    + StringUtils.toSecureSessionName(myBusName) + ", peerSessionName:"
                    + StringUtils.toSecureSessionName(busName));
            Session sessObj;
            // Only when both local and peer names are exactly "SPE" is an explicit attribute with
            // a route type list passed.
            if (SPE_BUS_NAME.equals(myBusName) && SPE_BUS_NAME.equals(busName)) {
                //SPE to SPE sessions pass an explicit route type list
                int[] routeTypeList = new int[] {1, 2, 8, 7, 4};
                SessionAttribute sessAttr = new SessionAttribute(2);
                sessAttr.setAttribute(1, routeTypeList);
                sessObj = SessionService.openSession(myBusName, busName,
                        newDevId, newGrpId, sessAttr);
            } else {
                sessObj = SessionService.openSession(myBusName, busName,
                        newDevId, newGrpId, 2);
            }

            if (sessObj != null) {
                Log.i(TAG, "openSession SUCC, session:" + sessObj.toString());
                return sessObj;
            } else {
                Log.e(TAG, "open session failed");
            }
        }
        return null;
    }

    /**
     * Sends jsonData as a request and, when timeoutMs is zero or more, blocks until the reply or
     * the waiter ends. A negative timeout makes the call one-way, reporting SUCC as soon as the
     * packet is sent. Null data gives INTERNALERR and a failed send gives TRANSFERERR.
     */
    RStatus transact(Session session, String jsonData, long timeoutMs) {
        if (jsonData == null) {
            return new RStatus(RStatus.Status.INTERNALERR);
        }
        ResponseWaiter task = new ResponseWaiter(session, timeoutMs);
        long seq = task.getSequence();
        boolean needResponse = timeoutMs >= 0;

        if (needResponse) {
            // Registered before the packet goes out, so a reply that arrives at once can already
            // be matched by its sequence number.
            taskMgr.addTask(task);
        }

        synchronized (task.getLock()) {
            if (sendPacket(seq, session, jsonData, false)) {
                if (needResponse) {
                    //wait 4 response
                    task.block();
                    // The status comes from whatever unblocked the waiter, such as processResponse
                    // with the reply text.
                    RStatus status = task.getStatus();
                    Log.v(TAG, "received reply");
                    return status;
                } else {
                    Log.v(TAG, "one-way transact succ");
                    return new RStatus(RStatus.Status.SUCC);
                }
            }
        }

        Log.e(TAG, "send packet fail");
        if (needResponse) {
            // Send failed, so no reply will come; the waiter registered above is removed by its
            // sequence.
            taskMgr.removeTask(seq);
        }
        return new RStatus(RStatus.Status.TRANSFERERR);
    }

    /**
     * No-op after clean, when proxyMgr is null.
     */
    void addProxy(RObject proxy) {
        if (proxyMgr == null) {
            return;
        }

        proxyMgr.add(proxy);
    }

    /**
     * Same null guard as addProxy, so it does nothing after clean.
     */
    void deleteProxy(RObject proxy) {
        if (proxyMgr == null) {
            return;
        }

        proxyMgr.delete(proxy);
    }

    /**
     * Tears down everything bound to one session: stubs, proxies and pending waiters. It then
     * signals failure to the channel's inactivity watcher and closes the session.
     */
    private void clear(Session session) {
        if (session == null) {
            Log.e(TAG, "clear, invalid session");
            return;
        }
        Log.i(TAG, "ready to clear, sessionName="
                + StringUtils.toSecureSessionName(session.getMySessionName()));

        if (objectMgr != null) {
            objectMgr.delete(session);
        }

        if (proxyMgr != null) {
            proxyMgr.delete(session);
        }

        if (taskMgr != null) {
            taskMgr.killTasks(session);
        }

        // Wakes any watcher blocked in getSucc with false; that watcher then calls clear itself,
        // but by then the entry is gone, so the chain stops there.
        removePendingConnection(session.getChannelId(), false);
        Log.i(TAG, "clear leave");

        SessionService.closeSession(session);
    }

    /**
     * Drops objects and waiters for a device on this bus; sessions and pending watchers are left
     * alone.
     */
    private void clearByDeviceId(String deviceId) {
        if (deviceId == null) {
            Log.e(TAG, "deviceId is null");
            return;
        }

        Log.i(TAG, "clear CtrlBus, myBusName=" + StringUtils.toSecureSessionName(myBusName));

        if (objectMgr != null) {
            objectMgr.deleteByDeviceId(deviceId);
        }

        if (proxyMgr != null) {
            proxyMgr.deleteByDeviceId(deviceId);
        }

        if (taskMgr != null) {
            taskMgr.killTasksByDeviceId(deviceId);
        }
    }

    /**
     * Converts each argument in order with object2Serializable; the result has the same length as
     * the input.
     */
    TypedObject[] objectArray2Serializable(Session session, TypedObject[] tobjs) {
        TypedObject[] ret = new TypedObject[tobjs.length];
        for (int i = 0; i < tobjs.length; i++) {
            ret[i] = object2Serializable(session,tobjs[i]);
        }
        return ret;
    }

    /**
     * Void values, and any value after clean, become the null value. Basic types, String, enums
     * and RSerializable types pass through unchanged. Any other object is wrapped in an
     * RObjectStub, and an existing stub is reused when objectMgr already has one for the same
     * object. For example, an Integer goes out as is, while a listener object goes out as a stub
     * the peer can call back into.
     */
    TypedObject object2Serializable(Session session, TypedObject tobj) {
        if (isVoid(tobj.type) || objectMgr == null
            || isBasicType(tobj.type) || isSerializable(tobj.type)) {
            // Inside this branch the value is either null, for void or no manager, or the original
            // for basic and serializable types.
            return isVoid(tobj.type) || objectMgr == null ? TypedObject.nullValue() : tobj;
        }
        //wrap the object in a stub that can be sent to the peer
        RObjectStub stub = objectMgr.get(tobj.obj);
        if (stub == null) {
            stub = new RObjectStub(context, this, session, tobj);
            objectMgr.add(stub);
        }
        return new TypedObject(stub, stub.getClass());
    }

    /**
     * Mirror of objectArray2Serializable for incoming arguments, one element at a time.
     */
    private TypedObject[] serializable2ObjectArray(Session session, TypedObject[] robjs) {
        TypedObject[] ret = new TypedObject[robjs.length];
        for (int i = 0; i < robjs.length; i++) {
            ret[i] = serializable2Object(session,robjs[i]);
        }
        return ret;
    }

    /**
     * An incoming RObject whose handle names a local stub turns back into the stub's original
     * object. An incoming RObjectStub turns into a new local proxy through createProxy. Any other
     * value is returned unchanged. An RObject with an unknown handle, a missing proxy or an
     * unloadable type name yields a null obj and type.
     */
    TypedObject serializable2Object(Session session, TypedObject obj) {
        TypedObject ret = TypedObject.nullValue();
        if (obj == null || objectMgr == null) {
            return ret;
        }

        if (obj.obj instanceof RObject) {
            RObject proxy = (RObject)obj.obj;
            RObjectStub stub = objectMgr.get(proxy.getHandle());
            if (stub != null) {
                String typeName = proxy.getType();
                ret.obj = stub.getObject();
                try {
                    ret.type = Class.forName(typeName);
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "ClassNotFoundException " + typeName);
                    ret.type = null;
                    ret.obj = null;
                }
            }
            Log.v(TAG, "convert RObject to Object: type "
                    + (ret.type == null ? "null" : ret.type.getName()));
        } else if (obj.obj instanceof RObjectStub) {
            RObjectStub stub = (RObjectStub)obj.obj;
            String typeName = stub.getType();
            Optional<RObject> proxy = stub.createProxy(session);
            if (proxy.isPresent()) {
                try {
                    ret.obj = proxy.get();
                    ret.type = Class.forName(typeName);
                } catch (ClassNotFoundException e) {
                    Log.e(TAG, "ClassNotFoundException " + typeName);
                    ret.type = null;
                    ret.obj = null;
                }
            }
            Log.v(TAG, "convert RObjectStub to RObject: type "
                    + (ret.type == null ? "null" : ret.type.getName()));
        } else {
            return obj;
        }
        return ret;
    }

    /**
     * Reuses the cache stored on the session; bufSize only matters on the first call, which
     * creates and attaches a new DataCache.
     */
    private DataCache getSessionCache(Session session, int bufSize) {
        Session.IDataCache cache = session.getDataCache();
        if (cache instanceof DataCache) {
            return (DataCache)cache;
        }
        DataCache ret = new DataCache(bufSize);
        session.setDataCache(ret);
        return ret;
    }

    /**
     * Returns null when the channel already has a watcher, so only one watcher per channel waits
     * at a time.
     */
    private CtrlbusPendingSession createPendingPacket(long channelId) {
        CtrlbusPendingSession tempConnection = ctrlbusPendingSessions.get(channelId);
        if (tempConnection != null) {
            return null;
        }
        tempConnection = new CtrlbusPendingSession(channelId);
        ctrlbusPendingSessions.put(channelId, tempConnection);
        return tempConnection;
    }

    private CtrlbusPendingSession getPendingConnection(long channelId) {
        return ctrlbusPendingSessions.get(channelId);
    }

    /**
     * Signals the outcome to a waiting watcher and removes its entry; channels without a watcher
     * are ignored.
     */
    private void removePendingConnection(long channelId, boolean isSuccess) {
        CtrlbusPendingSession connection = ctrlbusPendingSessions.get(channelId);
        if (connection == null) {
            return;
        }
        connection.setSucc(isSuccess);
        ctrlbusPendingSessions.remove(channelId);
        Log.i(TAG, "removePendingConnection channelId = " + channelId
                  + ", isSucc = " + isSuccess);
    }

    /**
     * One-shot latch telling a watcher whether the channel saw traffic (true) or was torn down
     * (false) before the timeout.
     */
    private class CtrlbusPendingSession {
        private long channelId;
        private boolean isSucc;
        private ConditionVariable dataCV;

        public CtrlbusPendingSession(long channelId) {
            this.channelId = channelId;
            this.isSucc = false;
            this.dataCV = new ConditionVariable(false);
        }

        public void setSucc(boolean isSucc) {
            this.isSucc = isSucc;
            this.dataCV.open();
            Log.d(TAG, "open cv, isSucc = " + isSucc);
        }

        /**
         * Returns isSucc whether the wait ended by signal or by timeout; after a 30000 ms timeout
         * with no setSucc call it is still false.
         */
        public boolean getSucc(long timeout) {
            Log.d(TAG, "block cv in " + timeout + "ms");
            return this.dataCV.block(timeout) ? isSucc : isSucc;
        }
    }

    /**
     * Only for sessions where both names are "SPE" and the route type is 4, this starts a pool
     * task that waits up to BINDING_TIMEOUT and clears the session unless traffic is signalled
     * first. Every send and receive first removes the channel's watcher with success and then
     * calls this again, so the 30 s window restarts after each packet. For other sessions the task
     * returns at once.
     */
    private void refreshSessionTimestamp(Session session) {
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (SPE_BUS_NAME.equals(myBusName) && SPE_BUS_NAME.equals(busName)
                            && session.getRouteType() == 4) {
                        Log.d(TAG, "CtrlbusPendingSession: " + session.toString());
                        CtrlbusPendingSession tempConnection = createPendingPacket(session.getChannelId());
                        if (tempConnection != null) {
                            //close the session if no data arrives within the timeout
                            if (!tempConnection.getSucc(BINDING_TIMEOUT)) {
                                Log.i(TAG, "no data in " + BINDING_TIMEOUT
                                          + "ms, close session = " + session.toString());
                                clear(session);
                            }
                        }
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "refreshSessionTimestamp, threadPool error");
        }
    }

    @Override
    public int onSessionOpened(Session session) {
        // Returning -1 rejects the session; 0 accepts it.
        if (session == null) {
            Log.e(TAG, "onSessionOpened null session");
            return -1;
        }

        Log.i(TAG, "onSessionOpened " + session.toString());

        if (!isValidSessionName(session)) {
            Log.e(TAG, "invalid session name myBusName="
                    + StringUtils.toSecureSessionName(myBusName)
                    + " mySessionName="
                    + StringUtils.toSecureSessionName(session.getMySessionName())
                    + " busName=" + StringUtils.toSecureSessionName(busName)
                    + " peerSessionName="
                    + StringUtils.toSecureSessionName(session.getPeerSessionName()));
            return -1;
        }
        //refresh session timestamp for time out disconnection
        refreshSessionTimestamp(session);
        return 0;
    }

    /**
     * The local session name must equal myBusName exactly. An empty peer name is accepted only on
     * bus version 1. Otherwise the peer name must start with busName, so "X.p.q" passes for a bus
     * named "X".
     */
    private boolean isValidSessionName(Session session) {
        if (!myBusName.equals(session.getMySessionName())) {
            return false;
        }

        if (TextUtils.isEmpty(session.getPeerSessionName())) {
            return (session.getBusVersion() == OLD_BUS_VERSION);
        } else {
            return session.getPeerSessionName().startsWith(busName);
        }
    }

    /**
     * Clearing runs on a pool thread, so the session callback returns without waiting for manager
     * cleanup and closeSession.
     */
    @Override
    public void onSessionClosed(Session session) {
        Log.i(TAG, "onSessionClosed, session: " + session.toString());
        // After clean the pool is null, so a late close callback is only logged.
        if (threadPool == null || threadPool.isShutdown()) {
            Log.e(TAG, "onSessionClosed, threadPool is not available");
            return;
        }
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    clear(session);
                }
            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "onSessionClosed failed");
        }
    }

    /**
     * Message-type data is only logged; nothing is parsed or dispatched from it.
     */
    @Override
    public void onMessageReceived(Session session, byte[] data) {
        Log.i(TAG, "onMessageReceived, sessionName: "
                  + StringUtils.toSecureSessionName(session.getMySessionName())
                  + " MsgLen: " + data.length);
    }

    /**
     * Whole-packet path: data holds one packet whose payload is passed on without decryption.
     * Input shorter than one header closes the session. Only the first packet in data is
     * processed.
     */
    @Override
    public void onBytesReceived(Session session, byte[] data) {
        if (session == null || data == null) {
            return;
        }
        Log.i(TAG, "onBytesReceived, session:" + session.toString());
        // Any arriving data counts as traffic for the inactivity watcher.
        removePendingConnection(session.getChannelId(), true);
        if (data.length < PACKET_HEADER_LEN) {
            Log.e(TAG, "onBytesReceived failed, dataLen: " + data.length);
            clear(session);
            return;
        }
        refreshSessionTimestamp(session);
        processData(session, data);
    }


    /**
     * Stream path: appends what the session has ready to the session's cache, processes every
     * complete packet and keeps any partial tail. It returns false after a failed recv, which also
     * clears the session, or after a malformed header.
     */
    @Override
    public boolean onDataAvailable(Session session, int dataLen) {
        if (session == null) {
            return false;
        }
        Log.v(TAG, "onDataAvailable, session:" + session.toString());
        removePendingConnection(session.getChannelId(), true);
        int bufferSize = MAX_DATA_LEN + PACKET_HEADER_LEN;
        DataCache cache = getSessionCache(session, bufferSize);

        // Reads into the free space after the bytes already held, that is from offset to the end
        // of the buffer.
        int rc = session.recv(cache.buffer, cache.offset, cache.buffer.length-cache.offset);
        if (rc <= 0) {
            Log.e(TAG, "recv failed, rc=" + rc);
            clear(session);
            return false;
        }

        cache.offset += rc;
        Log.v(TAG, "received=" + rc + ", used=" + cache.offset);
        //refresh session timestamp for time out disconnection
        refreshSessionTimestamp(session);
        int dataProcessed = processData(session, cache);
        if (dataProcessed < 0) {
            return false;
        } else if (dataProcessed > 0) {
            // Moves the unprocessed tail to the front; with 100 bytes held and 80 processed, bytes
            // 80..99 move to 0..19 and offset becomes 20.
            cache.offset -= dataProcessed;
            if (cache.offset != 0) {
                System.arraycopy(cache.buffer, dataProcessed, cache.buffer, 0, cache.offset);
            }
        }
        return true;
    }

    /**
     * Parses one packet from a byte array and dispatches it; a bad header, or a length that is 0,
     * over 65536 or beyond the array, drops the packet.
     */
    private void processData(Session session, byte[] data) {
        // The header is space-padded on the left by the sender, so each field is trimmed before
        // parsing.
        String header = new String(data, 0, PACKET_HEADER_LEN, StandardCharsets.UTF_8);
        String[] items = header.split(",");

        if (items.length < PACKET_HEADER_FIELD) {
            Log.e(TAG, "recv header wrong format " + Arrays.toString(items));
            return;
        }

        int dataLen = 0;
        long seq = 0;
        boolean isResponse = false;
        try {
            // parseUnsignedInt rejects a minus sign, but "4294967295" parses to -1, which the
            // dataLen <= 0 check below then refuses.
            dataLen = Integer.parseUnsignedInt(items[0].trim());
            seq = Long.parseUnsignedLong(items[1].trim());
            isResponse = Boolean.parseBoolean(items[2].trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "processData, parse header failed");
            return;
        }

        if (dataLen <= 0 || dataLen > MAX_DATA_LEN
                || dataLen + PACKET_HEADER_LEN > data.length) {
            int bigLen = dataLen + PACKET_HEADER_LEN;
            Log.e(TAG, "big packet:" + bigLen + " bytes");
            return;
        }
        byte[] dataBuff = new byte[dataLen];
        System.arraycopy(data, PACKET_HEADER_LEN, dataBuff, 0, dataLen);
        if (isResponse) {
            processResponse(dataBuff, seq, session);
        } else {
            processRequest(dataBuff, seq, session);
        }

        // Computed only for the log; this variant returns nothing to its caller.
        int packetLen = PACKET_HEADER_LEN + dataLen;
        Log.v(TAG, "processed=" + packetLen);
    }

    /**
     * Walks complete packets from the cache start, decrypts each payload and dispatches it. It
     * returns the bytes consumed, or -1 for a malformed header or oversized packet. A packet whose
     * decryption fails is skipped as a whole, and the loop goes on to the next.
     */
    private int processData(Session session, DataCache cache) {
        int packetLen;
        String header;
        int processed = 0;

        // Strict less-than means the loop needs at least one byte beyond a header before it parses
        // one.
        while (processed + PACKET_HEADER_LEN < cache.offset) {
            header = new String(cache.buffer, processed, PACKET_HEADER_LEN, StandardCharsets.UTF_8);
            String[] items = header.split(",");
            if (items.length < PACKET_HEADER_FIELD) {
                Log.e(TAG, "recv header wrong format " + Arrays.toString(items));
                return -1;
            }

            int dataLen = 0;
            long seq = 0;
            boolean isResponse = false;

            try {
                dataLen = Integer.parseUnsignedInt(items[0].trim());
                seq = Long.parseUnsignedLong(items[1].trim());
                isResponse = Boolean.parseBoolean(items[2].trim());
            } catch (NumberFormatException e) {
                Log.e(TAG, "processData, parse header failed");
                return -1;
            }

            packetLen = dataLen + PACKET_HEADER_LEN;
            if (packetLen > cache.buffer.length) {
                Log.e(TAG, "big packet:" + packetLen + " bytes");
                return -1;
            }

            // Incomplete packet: for example, with 50 bytes held and dataLen 40 the packet needs
            // 72, so 22 more bytes must arrive. Returning the count so far keeps this packet in
            // the cache.
            if (processed + packetLen > cache.offset) {
                int wilRecvLen = processed + packetLen - cache.offset;
                Log.e(TAG, "wait data, need " + wilRecvLen + " bytes");
                return processed;
            }

            int encryptOverhead = session.getEncryptOverhead();
            // Ciphertext must be longer than the overhead, or there would be no plaintext left.
            if (encryptOverhead == -1 || dataLen <= encryptOverhead) {
                Log.e(TAG, "getEncryptOverhead failed");
                processed += packetLen;
                continue;
            }
            // Plaintext size is the ciphertext length minus the session's overhead; 100 bytes with
            // an overhead of 28 leave 72.
            int plainDataLen = dataLen - encryptOverhead;
            byte[] dataBuff = new byte[plainDataLen];
            int offset = processed + PACKET_HEADER_LEN;
            int decryptLen = session.decrypt(cache.buffer, offset, dataLen, dataBuff, 0);
            if (decryptLen == -1) {
                Log.e(TAG, "decrypt data failed");
                processed += packetLen;
                continue;
            }

            if (isResponse) {
                processResponse(dataBuff, seq, session);
            } else {
                processRequest(dataBuff, seq, session);
            }
            processed += packetLen;
            Log.v(TAG, "processed=" + processed);
        }
        return processed;
    }

    /**
     * Wraps the UTF-8 payload as a SUCC status and lets the waiter manager match it by session and
     * sequence; it does nothing after clean.
     */
    private void processResponse(byte[] data, long seq, Session session) {
        if (taskMgr == null) {
            return;
        }

        RStatus status = new RStatus(RStatus.Status.SUCC, new String(data, StandardCharsets.UTF_8));
        Log.i(TAG, "handle response seq=" + seq);
        taskMgr.unlockTask(session, seq, status);
    }

    /**
     * Parses and runs the request on a pool thread, then replies with the same sequence and the
     * response flag set. Unknown commands still reply with a null value. A request without "cmd"
     * returns before any reply is sent.
     */
    private void processRequest(byte[] data, long seq, Session session) {
        //process request
        if (threadPool == null || threadPool.isShutdown()) {
            Log.e(TAG, "threadPool is not available");
            return;
        }

        // Decoded here, on the receiving thread, so the pool task only needs the string.
        String jsonData = new String(data, StandardCharsets.UTF_8);
        try {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "handle request seq=" + seq);
                    RSerializer<JSONObject> parser = new JsonParser(context);
                    JSONObject reqObj = parser.parse(jsonData);
                    String cmd = parser.get(reqObj, "cmd");
                    if (cmd == null) {
                        Log.e(TAG, "get parser data failed");
                        return;
                    }
                    TypedObject res = TypedObject.nullValue();

                    switch (cmd) {
                        case "CREATE": {
                            res = handleCreateRequest(session, reqObj);
                            break;
                        }
                        case "RCALL": {
                            res = handleRCallRequest(session, reqObj);
                            break;
                        }
                        case "RCALLSTATIC": {
                            res = handleRCallStaticRequest(session, reqObj);
                            break;
                        }
                        case "RELEASE": {
                            boolean retVal = handleReleaseRequest(reqObj, session);
                            Log.v(TAG, "delete return: " + retVal);
                            res = new TypedObject(retVal, boolean.class);
                            break;
                        }
                        default:
                            Log.e(TAG, "unknown cmd");
                    }

                    // The reply reuses the request's seq, which is what the peer's waiter matches
                    // on.
                    String result = parser.serializeObject(res);
                    //send result
                    sendPacket(seq, session, result, true);
                }
            });
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "schedule failed:" + e.getMessage());
        }
    }

    /**
     * Builds a stub with no object yet; onCreate receives the type name plus the converted
     * argument types and values and creates the object.
     */
    private TypedObject handleCreateRequest(Session session, JSONObject reqObj) {
        RSerializer<JSONObject> parser = new JsonParser(context);
        String typeName = parser.get(reqObj, "name");
        String argsList = parser.get(reqObj, "params");

        RObjectStub stub = new RObjectStub(context, this, session, null);
        TypedObject[] argArray = serializable2ObjectArray(session, parser.parseObjectArray(argsList));
        Class<?>[] argTypes = TypedObject.typedObjectArray2Type(argArray);
        Object[] argValues = TypedObject.typedObjectArray2Object(argArray);

        Log.v(TAG, "calling ctor: " + typeName + "(" + Arrays.toString(argTypes) + ")");
        return stub.onCreate(typeName, argTypes, argValues);
    }

    /**
     * The target stub is found by the handle inside the "robject" string; an unknown handle, or a
     * request after clean, yields the null value.
     */
    private TypedObject handleRCallRequest(Session session, JSONObject reqObj) {
        if (objectMgr == null) {
            return TypedObject.nullValue();
        }

        RSerializer<JSONObject> parser = new JsonParser(context);
        String rObj = parser.get(reqObj, "robject");
        String methodName = parser.get(reqObj, "method");
        String argsList = parser.get(reqObj, "params");

        long handle = RObject.getHandle(rObj);
        RObjectStub stub = objectMgr.get(handle);
        if (stub == null) {
            Log.e(TAG, "object stub not found " + handle);
            return TypedObject.nullValue();
        }

        TypedObject[] argArray = serializable2ObjectArray(session, parser.parseObjectArray(argsList));
        Class<?>[] argTypes = TypedObject.typedObjectArray2Type(argArray);
        Object[] argValues = TypedObject.typedObjectArray2Object(argArray);

        Log.v(TAG, "calling method: " + methodName + "(" + Arrays.toString(argTypes) + ")");
        return stub.onRCall(methodName, argTypes, argValues);
    }

    /**
     * Passes only when this app holds the bind permission; 0 is the Android PackageManager value
     * for a granted permission.
     */
    boolean checkPermission() {
        if (context == null) {
            Log.e(TAG, "context required for permission check");
            return false;
        }
        if (context.checkSelfPermission(BUS_SVC_BIND_PERMISSION) != 0) {
            Log.e(TAG, "permission denied BUS_SVC_BIND_PERMISSION");
            return false;
        }
        return true;
    }

    /**
     * Static calls are refused with a null value unless checkPermission passes; otherwise a fresh
     * stub with no object runs onRCallStatic.
     */
    private TypedObject handleRCallStaticRequest(Session session, JSONObject reqObj) {
        if (!checkPermission()) {
            return TypedObject.nullValue();
        }
        RSerializer<JSONObject> parser = new JsonParser(context);
        String typeName = parser.get(reqObj, "name");
        String methodName = parser.get(reqObj, "method");
        String argsList = parser.get(reqObj, "params");

        RObjectStub stub = new RObjectStub(context, this, session, null);
        TypedObject[] argArray = serializable2ObjectArray(session, parser.parseObjectArray(argsList));
        Class<?>[] argTypes = TypedObject.typedObjectArray2Type(argArray);
        Object[] argValues = TypedObject.typedObjectArray2Object(argArray);

        Log.v(TAG, "calling method: " + typeName + ":" + methodName + "("
                    + Arrays.toString(argTypes) + ")");
        return stub.onRCallStatic(typeName, methodName, argTypes, argValues);
    }

    /**
     * "device,group" drops every stub tied to this session, and "object" drops the one handle
     * named in "robject". Other ranges return false; after clean it returns true.
     */
    private boolean handleReleaseRequest(JSONObject reqObj, Session session) {
        if (objectMgr == null) {
            return true;
        }
        boolean success = true;

        RSerializer<JSONObject> parser = new JsonParser(context);
        String range = parser.get(reqObj, "range");

        switch (range) {
            case "device,group":
                success = objectMgr.delete(session);
                break;
            case "object": {
                String rObjRaw = parser.get(reqObj, "robject");
                long handle = RObject.getHandle(rObjRaw);
                success = objectMgr.delete(handle);
                break;
            }
            default:
                Log.e(TAG, "unknown delete range: " + range);
                success = false;
        }

        return success;
    }

    /**
     * Version-2 framing sends the plaintext payload with sendBytes. The size check still adds the
     * session's encryption overhead to the payload length against 65536.
     */
    private boolean sendPacketByNewBus(long seq, Session session, String data,
                                       boolean isResponse) {
        Log.v(TAG, "sendPacketByNewBus, session: " + session.toString());
        byte[] dataBuff = data.getBytes(StandardCharsets.UTF_8);
        int dataLen = dataBuff.length;
        if (dataLen + session.getEncryptOverhead() > MAX_DATA_LEN) {
            Log.e(TAG, "dataLen=" + dataLen + ", MAX_DATA_LEN reached, send fail");
            return false;
        }

        // %32s pads on the left; "120,7,false" (11 chars) gets 21 leading spaces. The longest
        // possible header, 5 digits, a 20-char negative sequence, "false" and two commas, is
        // exactly 32.
        String header = String.format(Locale.ROOT, "%" + PACKET_HEADER_LEN + "s",
                dataLen + "," + seq + "," + isResponse);
        byte[] headerBuff = header.getBytes(StandardCharsets.UTF_8);
        // copyOf extends the header to the full packet length with zero bytes, and the payload
        // then overwrites everything after byte 32.
        byte[] sendBuff = Arrays.copyOf(headerBuff, PACKET_HEADER_LEN + dataLen);
        System.arraycopy(dataBuff, 0, sendBuff, PACKET_HEADER_LEN, dataBuff.length);

        if (session.sendBytes(sendBuff) != 0) {
            Log.e(TAG, "sendPacketByNewBus failed, sendLen=" + sendBuff.length + " sequence="
                    + seq + " sessionName: "
                    + StringUtils.toSecureSessionName(session.getMySessionName())
                    + ", isResponse=" + isResponse);
            // Only client-side sessions are torn down after a failed send; server-side ones just
            // report false.
            if (session.isServerSide()) {
                return false;
            }

            Log.i(TAG, "client side clear");

            if (threadPool == null || threadPool.isShutdown()) {
                Log.e(TAG, "sendPacketByNewBus, threadPool is not available");
                return false;
            }

            //clear asynchronously so the calling thread is not blocked
            try {
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        clear(session);
                    }
                });
            } catch (RejectedExecutionException e) {
                Log.e(TAG, "sendPacketByNewBus, threadPool error");
            }

            return false;
        }

        Log.i(TAG, "sendPacketByNewBus SUCC, sendLen=" + sendBuff.length + " sequence=" + seq
                + " sessionName: " + StringUtils.toSecureSessionName(session.getMySessionName())
                + ", isResponse=" + isResponse);
        refreshSessionTimestamp(session);
        return true;
    }

    /**
     * Version-1 framing encrypts the payload here and puts the ciphertext length in the header. It
     * succeeds only when send reports the whole buffer written.
     */
    private boolean sendPacketByOldBus(long seq, Session session, String data,
                                       boolean isResponse) {
        Log.i(TAG, "sendPacketByOldBus, session: " + session.toString());
        byte[] rawData = data.getBytes(StandardCharsets.UTF_8);
        int rawBytes = rawData.length;
        int cipherLen = rawBytes + session.getEncryptOverhead();
        if (cipherLen > MAX_DATA_LEN) {
            Log.e(TAG, "cipherLen=" + cipherLen + ", MAX_DATA_LEN reached, send fail");
            return false;
        }
        byte[] cipherData = new byte[cipherLen];
        // A result of 0 or less is treated as a failed encryption and nothing is sent.
        int encryptedBytes = session.encrypt(rawData, 0, rawData.length, cipherData, 0);
        if (encryptedBytes <= 0) {
            Log.e(TAG, "sendPacket, encrypt failed, cipherLen=" + encryptedBytes);
            return false;
        }

        String header =
                String.format(Locale.ROOT, "%" + PACKET_HEADER_LEN + "s",
                        encryptedBytes + "," + seq + "," + isResponse);
        byte[] headerBuff = header.getBytes(StandardCharsets.UTF_8);
        byte[] sendBuff = Arrays.copyOf(headerBuff, PACKET_HEADER_LEN + encryptedBytes);
        System.arraycopy(cipherData, 0, sendBuff, PACKET_HEADER_LEN, encryptedBytes);

        long rc = session.send(sendBuff, 0, sendBuff.length);
        Log.v(TAG, "sent sentLen=" + rc + " buffLen=" + sendBuff.length + " sequence=" + seq);

        //refresh session timestamp for time out disconnection
        refreshSessionTimestamp(session);

        return (rc == sendBuff.length);
    }

    /**
     * Rejects null input and sessions with channel id -1, marks the channel as active for its
     * watcher, then picks the framing by bus version; any other version returns false.
     */
    private boolean sendPacket(long seq, Session session, String data, boolean isResponse) {
        if (session == null || data == null) {
            Log.e(TAG, "sendPacket, invalid params" + seq);
            return false;
        }
        Log.i(TAG, "sendPacket, BusVersion: " + session.getBusVersion() + ", sessionName: "
                + StringUtils.toSecureSessionName(session.getMySessionName())
                + ", seq=" + seq + ", isResponse=" + isResponse);
        if (session.getChannelId() == -1L) {
            Log.e(TAG, "session is unable, seq=" + seq);
            return false;
        }

        removePendingConnection(session.getChannelId(), true);

        if (session.getBusVersion() == NEW_BUS_VERSION) {
            return sendPacketByNewBus(seq, session, data, isResponse);
        } else if (session.getBusVersion() == OLD_BUS_VERSION) {
            return sendPacketByOldBus(seq, session, data, isResponse);
        } else {
            Log.e(TAG, "BusVersion is undefined, seq=" + seq
                  + ", session:" + session.toString());
        }

        return false;
    }

    /**
     * Covers both the Void wrapper class and the primitive void type.
     */
    static boolean isVoid(Class<?> type) {
        return (Void.class.equals(type) || void.class.equals(type));
    }

    /**
     * Primitives, their wrappers, String and any enum type count as basic and travel by value;
     * null is not basic.
     */
    static boolean isBasicType(Class<?> type) {
        if (type == null) {
            return false;
        }

        return  (type.equals(Byte.class) || type.equals(byte.class) ||
                 type.equals(Short.class) || type.equals(short.class) ||
                 type.equals(Integer.class) || type.equals(int.class) ||
                 type.equals(Long.class) || type.equals(long.class) ||
                 type.equals(Float.class) || type.equals(float.class) ||
                 type.equals(Double.class) || type.equals(double.class) ||
                 type.equals(Character.class) || type.equals(char.class) ||
                 type.equals(Boolean.class) || type.equals(boolean.class) ||
                 type.equals(String.class) || type.isEnum());
    }

    /**
     * True for RSerializable and every subtype; null gives false.
     */
    static boolean isSerializable(Class<?> type) {
        if (type == null) {
            return false;
        }

        return RSerializable.class.isAssignableFrom(type);
    }

    /**
     * Switches allowlist enforcement on or off for one bus name; it takes the write lock so
     * checkApi never sees a half-updated set.
     */
    static void enableCheckApi(String busName, boolean isSecure) {
        Log.d(TAG, "enable check api " + busName + " " + isSecure);
        API_MAP_LOCK.writeLock().lock();
        try {
            if (isSecure) {
                SECURE_SET.add(busName);
            } else {
                SECURE_SET.remove(busName);
            }
        } finally {
            API_MAP_LOCK.writeLock().unlock();
        }
    }

    /**
     * An empty apiName selects a constructor, any other name a method. getConstructor and
     * getMethod only find public members. An unresolved class or member is logged, and addApi then
     * refuses the null values, so nothing is registered.
     */
    static void registerApi(String busName, String typeName, String apiName, Class<?>[] argTypes) {
        Log.d(TAG, "register api " + busName + ":" + typeName
                       + "." + apiName + "(" + Arrays.toString(argTypes) + ")");
        Class<?> cz = null;
        Executable api = null;

        if (TextUtils.isEmpty(busName) || typeName == null || apiName == null || argTypes == null) {
            Log.e(TAG, "register api null input parameter");
            return;
        }
        try {
            cz = Class.forName(typeName);
            if (apiName.isEmpty()) {
                api = cz.getConstructor(argTypes);
            } else {
                api = cz.getMethod(apiName, argTypes);
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.e(TAG, e.getClass().getSimpleName() + " " + e.getMessage());
        }

        addApi(busName, cz, api);
    }

    /**
     * Creates the nested map and set on first use under the write lock; registering the same
     * member twice leaves one entry because the set removes duplicates.
     */
    private static void addApi(String busName, Class<?> cz, Executable api) {
        if (cz == null || api == null) {
            Log.e(TAG, "add api fail null input");
            return;
        }

        Map<Class<?>, Set<Executable>> busApi;
        API_MAP_LOCK.writeLock().lock();
        try {
            busApi = API_MAP.get(busName);
            if (busApi == null) {
                busApi = new HashMap<Class<?>, Set<Executable>>();
                API_MAP.put(busName, busApi);
            }

            Set<Executable> apis = busApi.get(cz);
            if (apis == null) {
                apis = new HashSet<Executable>();
                busApi.put(cz, apis);
            }

            apis.add(api);
        } finally {
            API_MAP_LOCK.writeLock().unlock();
        }
        Log.d(TAG, "added api " + cz + "." + api);
    }

    /**
     * Allows everything when this bus is not in SECURE_SET. Otherwise it needs a registered class
     * that is cz or a supertype of it, holding a member with the same name and parameter types.
     * For example, a method registered under List matches the same call on an ArrayList.
     */
    boolean checkApi(Class<?> cz, Executable api) {
        String secureBusName = StringUtils.toSecureSessionName(busName);
        Log.d(TAG, "check api " + secureBusName + ":" + cz + "." + api);
        if (api == null || cz == null) {
            Log.e(TAG, "check api null input parameter");
            return false;
        }

        API_MAP_LOCK.readLock().lock();
        try {
            if (!SECURE_SET.contains(busName)) {
                Log.i(TAG, "check api not enabled");
                return true;
            }

            Map<Class<?>, Set<Executable>> busApi = API_MAP.get(busName);
            if (busApi == null) {
                // Enforcement is on but nothing is registered for this bus, so every call is
                // refused.
                Log.w(TAG, "check api service not exist " + secureBusName);
                return false;
            }

            for (Map.Entry<Class<?>, Set<Executable>> entry : busApi.entrySet()) {
                if (entry.getKey().isAssignableFrom(cz)) {
                    for (Executable regapi : entry.getValue()) {
                        if (regapi.getName().equals(api.getName())
                                && Arrays.equals(regapi.getParameterTypes(),
                                        api.getParameterTypes())) {
                            Log.i(TAG, "check api succ " + secureBusName + ":" + cz + "." + api);
                            return true;
                        }
                    }
                }
            }
        } finally {
            API_MAP_LOCK.readLock().unlock();
        }

        Log.e(TAG, "check api fail " + secureBusName + ":" + cz + "." + api);
        return false;
    }

    /**
     * Per-session receive buffer: bytes from index 0 up to offset are received and not yet
     * processed.
     */
    private static class DataCache implements Session.IDataCache {
        byte[] buffer;
        int offset;

        DataCache(int size) {
            buffer = new byte[size];
            offset = 0;
        }
    }
}
