/*
 * Client-side proxy for an object on a remote device, reached through a CtrlBus session. A proxy
 * built from device, group, class name and constructor arguments sends a CREATE request on its
 * first invoke and keeps the returned handle; a proxy built from an existing session and handle is
 * usable at once. invoke and invokeStatic send RCALL and RCALLSTATIC requests whose parameters are
 * typed values serialized by JsonParser, and they convert the reply back into a Java object. The
 * handle is the proxy's identity and, together with className, its serialized form. clean, guarded
 * by releaseLock, tells registered death recipients that the proxy is gone and can also send a
 * RELEASE request. The static helpers start and stop a named bus and pass settings on to CtrlBus.
 */
package com.huawei.hwddmp;

import android.content.Context;
import android.util.Log;

import com.huawei.hwddmp.sessionservice.Session;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class RObject implements RSerializable {
    private static final String TAG = "CtrlBus";
    private static final long DEFAULT_TIMEOUT = 10000L;
    private final String serviceName;
    private final Context context;
    private final String deviceId;
    private final String groupId;
    private Session session;
    /**
     * Zero means the remote object has not been created yet or has been released; initHandle and
     * releaseRemote both test for it.
     */
    private long handle;
    private String className;
    /**
     * Constructor argument types and values sent with CREATE; they are unused once a handle
     * exists.
     */
    private final Class<?>[] paramTypes;
    private final Object[] params;
    private final Object releaseLock = new Object();
    private final Set<DeathRecipient> recipientSet = new HashSet<>();
    /**
     * Set once by clean under releaseLock; after that initHandle refuses to create a new remote
     * object.
     */
    private boolean released = false;
    private static final String VERSION = "1.3";

    public interface DeathRecipient {
        void robjectDied();
    }

    public RObject(Context ctx, String deviceId, String groupId, String name,
                   String className, Class<?>[] paramTypes, Object[] params) {
        this.context = ctx;
        this.handle = 0;
        this.deviceId = deviceId;
        this.groupId = groupId;
        this.session = null;
        this.serviceName = name;
        this.className = className;
        this.paramTypes = paramTypes;
        this.params = params;
    }

    public RObject(Context ctx, String deviceId, String groupId, String name, Class<?> clazz,
                   Class<?>[] paramTypes, Object[] params) {
        this(ctx, deviceId, groupId, name, clazz.getName(), paramTypes, params);
    }

    /**
     * Wraps an object that already exists remotely, so it registers with the bus right away;
     * className is empty, so initHandle cannot recreate it if the handle is ever zero.
     */
    public RObject(Context ctx, Session session, String name, long handle) {
        this(ctx, session != null ? session.getPeerDeviceId() : null,
            session != null ? session.getGroupId() : null, name, "", null, null);
        this.handle = handle;
        this.session = session;
        CtrlBus bus = CtrlBus.getInstance(ctx, name, false);
        if (bus != null) {
            bus.addProxy(this);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RObject)) {
            return false;
        }
        // Identity is the handle alone, so two proxies that are not yet created (both handle 0)
        // compare equal, and hashCode changes when initHandle sets the handle or clean clears it.
        return ((RObject) obj).getHandle() == handle;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(handle).hashCode();
    }

    /**
     * Reads the "handle" field as an unsigned decimal; a missing field gives null, and
     * Long.parseUnsignedLong then throws NumberFormatException.
     */
    static long getHandle(String string) {
        RSerializer<JSONObject> serializer = new JsonParser(null);
        String h = serializer.get(serializer.parse(string), "handle");
        return Long.parseUnsignedLong(h);
    }

    @Override
    public String serialize() {
        RSerializer<JSONObject> serializer = new JsonParser(context);
        // This is the form placed in "robject" fields of requests, e.g.
        // {"handle":42,"className":"..."}.
        return serializer.serialize("handle", handle,
                "className", className);
    }

    @Override
    public RObject unserialize(String str) {
        RSerializer<JSONObject> serializer = new JsonParser(context);
        JSONObject jobj = serializer.parse(str);
        String handleStr = serializer.get(jobj, "handle");
        try {
            // On a bad or missing handle the previous handle is kept and only className is
            // replaced.
            handle = Long.parseUnsignedLong(handleStr);
        } catch (NumberFormatException ex) {
            Log.e(TAG, "parseUnsignedLong:" + ex.getMessage());
        }
        className = serializer.get(jobj, "className");
        return this;
    }

    /**
     * Lazily creates the remote object. The handle test comes first so later calls cost nothing,
     * and released is tested next because clean resets the handle to 0. The CREATE reply must
     * parse to an RObjectStub, whose handle becomes this proxy's; only then is the proxy
     * registered with the bus.
     */
    private boolean initHandle() {
        if (handle != 0) {
            return true;
        }
        if (released) {
            Log.e(TAG, "initHandle, RObject already released");
            return false;
        }
        if (deviceId == null || groupId == null || deviceId.isEmpty()) {
            Log.e(TAG, "null input deviceId or groupId");
            return false;
        }
        if (className == null || className.isEmpty()) {
            Log.e(TAG, "null or empty input class name");
            return false;
        }

        TypedObject[] params = TypedObject.objectArray2TypedObject(paramTypes, this.params);

        CtrlBus bus = CtrlBus.getInstance(context, serviceName, false);
        if (bus == null) {
            return false;
        }
        // A session whose channel id is -1 is treated as closed and reopened for the same device
        // and group.
        if (session == null || session.getChannelId() == -1L) {
            session = bus.openSession(deviceId, groupId);
            if (session == null) {
                return false;
            }
        }
        // Arguments are converted for this particular session, so this must come after the session
        // is known.
        params = bus.objectArray2Serializable(session, params);
        RSerializer<JSONObject> serializer = new JsonParser(context);
        String req = serializer.serialize("cmd", "CREATE",
                "name", className,
                "params", serializer.serializeObjectArray(params));
        RStatus rsp = bus.transact(session, req, DEFAULT_TIMEOUT);
        if (rsp.status != RStatus.Status.SUCC) { // error handle
            Log.e(TAG, "transact fail rc=" + rsp.status.name());
            return false;
        }

        // parseObject builds the RObjectStub from the reply's type and value, using the context
        // held by the serializer.
        Object instance = serializer.parseObject(rsp.data).obj;
        if (instance instanceof RObjectStub) {
            handle = ((RObjectStub) instance).getHandle();
            bus.addProxy(this);
        } else {
            return false;
        }
        return true;
    }

    protected Object invoke(String method, Class<?>[] paramTypes, Object[] params) {
        return invoke(method, paramTypes, params, DEFAULT_TIMEOUT);
    }

    protected Object invoke(String method, Class<?>[] paramTypes, Object[] params, long timeout) {
        // Creates the remote object first if needed, and this may also open the session checked
        // below.
        if (!initHandle()) {
            Log.e(TAG, "initHandle failed");
            return null;
        }

        TypedObject[] tobjs = TypedObject.objectArray2TypedObject(paramTypes, params);

        CtrlBus bus = CtrlBus.getInstance(context, serviceName, false);
        if (bus == null) {
            Log.e(TAG, "bus is null");
            return null;
        }
        if (session == null || session.getChannelId() == -1L) {
            session = bus.openSession(deviceId, groupId);
            if (session == null) {
                Log.e(TAG, "session is null");
                return null;
            }
        }
        tobjs = bus.objectArray2Serializable(session, tobjs);
        RSerializer<JSONObject> serializer = new JsonParser(context);
        // The request names the target by embedding this proxy's own serialized form, so the
        // handle must already be set.
        String req = serializer.serialize("cmd", "RCALL",
                "robject", serialize(),
                "method", method,
                "params", serializer.serializeObjectArray(tobjs));

        RStatus rsp = bus.transact(session, req, timeout);
        if (rsp.status != RStatus.Status.SUCC) {
            Log.e(TAG, "transact fail rc=" + rsp.status.name());
            return null;
        }
        TypedObject result = serializer.parseObject(rsp.data);
        // The reply is passed through the bus for this session before its obj is returned; any
        // failure before that returns null.
        result = bus.serializable2Object(session, result);
        return result.obj;
    }

    protected Object invokeStatic(String className, String method,
                                  Class<?>[] paramTypes, Object[] params) {
        return invokeStatic(className, method, paramTypes, params, DEFAULT_TIMEOUT);
    }

    /**
     * Does not need a handle, so no CREATE is sent; it only checks bus permission and reuses or
     * reopens this proxy's session.
     */
    protected Object invokeStatic(String className, String method,
                                Class<?>[] paramTypes, Object[] params, long timeout) {
        CtrlBus bus = CtrlBus.getInstance(context, serviceName, false);
        if (bus == null || !bus.checkPermission()) {
            return null;
        }
        TypedObject[] tobjs = TypedObject.objectArray2TypedObject(paramTypes, params);
        if (session == null || session.getChannelId() == -1L) {
            session = bus.openSession(deviceId, groupId);
            if (session == null) {
                Log.e(TAG, "reopen session fail");
                return null;
            }
        }
        tobjs = bus.objectArray2Serializable(session, tobjs);
        RSerializer<JSONObject> serializer = new JsonParser(context);
        String req = serializer.serialize("cmd", "RCALLSTATIC",
                "name", className,
                "method", method,
                "params", serializer.serializeObjectArray(tobjs));
        RStatus rsp = bus.transact(session, req, timeout);
        if (rsp.status != RStatus.Status.SUCC) {
            Log.e(TAG, "transact fail rc=" + rsp.status.name());
            return null;
        }
        TypedObject result = serializer.parseObject(rsp.data);
        result = bus.serializable2Object(session, result);
        return result.obj;
    }

    /**
     * Removes this proxy from the bus's proxy tracking; it is done while the handle is still set,
     * since equals and hashCode depend on it.
     */
    private void releaseLocal() {
        Log.i(TAG, "releaseLocal: " + serviceName + ", handle: " + handle);
        CtrlBus bus = CtrlBus.findInstance(serviceName);
        if (bus == null) {
            Log.e(TAG, "CtrlBus not found " + serviceName);
            return;
        }
        bus.deleteProxy(this);
    }

    private void releaseRemote() {
        Log.i(TAG, "releaseRemote, handle: " + handle);
        // A proxy that was never created, or whose session is closed, cannot be released remotely
        // and is skipped.
        if (handle == 0 || session == null || session.getChannelId() == -1L) {
            Log.e(TAG, "release remote, proxy not initialized or session error");
            return;
        }

        CtrlBus bus = CtrlBus.findInstance(serviceName);
        if (bus == null) {
            Log.e(TAG, "CtrlBus not found " + serviceName);
            return;
        }
        RSerializer<JSONObject> serializer = new JsonParser(context);
        String req = serializer.serialize("cmd", "RELEASE",
                "range", "object",
                "robject", serialize());
        RStatus rsp = bus.transact(session, req, DEFAULT_TIMEOUT);
        if (rsp.status != RStatus.Status.SUCC) {
            Log.e(TAG, "transact fail rc=" + rsp.status.name());
            return;
        }
        Object result = serializer.parseObject(rsp.data).obj;
        // The reply is expected to parse to a Boolean, and true means the remote side released the
        // object.
        if (result != null && (boolean) result) {
            Log.i(TAG, "release remote object succ");
        } else {
            Log.e(TAG, "release remote object fail");
        }
    }

    /**
     * notify true (from release) unregisters locally, runs recipients, then sends RELEASE; notify
     * false (used by RObjectMgr when a session is dropped) only runs recipients and marks the
     * proxy released. The released check makes any second call a no-op, so recipients fire at most
     * once.
     */
    void clean(boolean notify) {
        Log.i(TAG, "clean, extra: " + notify);
        synchronized (releaseLock) {
            if (released) {
                Log.i(TAG, "already released");
                return;
            }
            if (notify) {
                releaseLocal();
            }
            // Recipients run while releaseLock is held, and the handle is still readable during
            // their callbacks.
            for (DeathRecipient recipient : recipientSet) {
                recipient.robjectDied();
            }
            if (notify) {
                releaseRemote();
            }
            released = true;
            // Cleared last so that releaseLocal and releaseRemote above still see the old handle.
            handle = 0;
        }
    }

    public static void release(Object target) {
        if (target instanceof RObject) {
            ((RObject) target).clean(true);
        } else {
            Log.e(TAG, "release target should be RObject");
        }
    }

    /**
     * Recipients are kept in a set, so adding the same one twice registers it once.
     */
    public void linkToDeath(DeathRecipient recipient, int flags) {
        if (recipient == null) {
            Log.e(TAG, "linkToDeath null " + handle);
            return;
        }
        synchronized (releaseLock) {
            recipientSet.add(recipient);
            Log.i(TAG, "linkToDeath " + handle);
        }
    }

    /**
     * Returns true for any non-null recipient, whether or not it was registered.
     */
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        if (recipient == null) {
            Log.e(TAG, "linkToDeath null " + handle);
            return false;
        }
        synchronized (releaseLock) {
            recipientSet.remove(recipient);
            Log.i(TAG, "unlinkToDeath" + handle);
        }
        return true;
    }

    /**
     * Asks the named service on the given device and group to release everything under the
     * "device,group" range, using a newly opened session instead of any proxy's; it returns the
     * Boolean reply, or false on any failure.
     */
    public static boolean release(Context ctx, String deviceId, String groupId, String name) {
        if (deviceId == null || groupId == null || deviceId.isEmpty() || name == null || name.isEmpty()) {
            Log.e(TAG, "null input deviceId or groupId");
            return false;
        }
        RSerializer<JSONObject> serializer = new JsonParser(ctx);
        String req = serializer.serialize("cmd", "RELEASE",
                "range", "device,group");
        CtrlBus bus = CtrlBus.getInstance(ctx, name, false);
        if (bus == null) {
            return false;
        }
        Session session = bus.openSession(deviceId, groupId);
        if (session == null || session.getChannelId() == -1L) {
            return false;
        }
        RStatus rsp = bus.transact(session, req, DEFAULT_TIMEOUT);
        if (rsp.status != RStatus.Status.SUCC) {
            Log.e(TAG, "transact fail rc=" + rsp.status.name());
            return false;
        }
        Object ret = serializer.parseObject(rsp.data).obj;
        return ret != null && (boolean) ret;
    }

    public static boolean startServer(Context ctx, String name) {
        // Passing true to getInstance is what sets this bus up as a server, unlike the client
        // calls elsewhere, which pass false.
        CtrlBus bus = CtrlBus.getInstance(ctx, name, true);
        boolean rc = bus != null;
        Log.d(TAG, "startServer name=" + name +
                ", rc=" + rc + ", ver=" + VERSION);
        return rc;
    }

    public static void stopServer(String name) {
        CtrlBus.removeInstance(name);
        Log.d(TAG, "stopServer name=" + name + ", ver=" + VERSION);
    }

    public static void clearCtrlBusByDeviceId(String uuid) {
        CtrlBus.clearCtrlBusByDeviceId(uuid);
    }

    public static void enableCheckApi(String name, boolean enable) {
        CtrlBus.enableCheckApi(name, enable);
    }

    public static void registerApi(String name, String clazz, String method, Class<?>[] parameterTypes) {
        CtrlBus.registerApi(name, clazz, method, parameterTypes);
    }

    public String getDeviceId() {
        return deviceId;
    }

    long getHandle() {
        return handle;
    }

    public Session getSession() {
        return session;
    }

    public String getType() {
        return className;
    }
}
