package com.huawei.hwddmp;

import android.content.Context;
import android.util.Log;

import com.huawei.hwddmp.sessionservice.Session;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * Represents a real object. Remote creations and method calls are executed on the wrapped
 * object through onCreate(), onRCall() and onRCallStatic().
 */
public class RObjectStub implements RSerializable {
    private static final String TAG = "CtrlBus";
    /**
     * Shared by all stubs and starts at 1, so handle 0 never names a live object. Null-object
     * stubs and released stubs both report handle 0.
     */
    private static AtomicLong count = new AtomicLong(1);
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Context context;
    private CtrlBus bus;
    private Object object;
    private long handle;
    private String className;
    private Session session;

    /**
     * Constructor needed when unserializing this object.
     * There's no session associated with it.
     *
     * @param c context, used to create objects, etc.
     */
    public RObjectStub(Context c) {
        // The serialization path starts with no bus, session or object. Handle is 0 and className
        // is "" until unserialize() fills them in.
        this(c, null, null, null);
    }

    /**
     * Constructor for a RObjectStub which wraps a local object.
     *
     * @param c       context, used to create objects, etc.
     * @param to      typed object which is wrapped
     * @param session session associated with the object, may be null
     * @param b       bus which manages the stub
     */
    RObjectStub(Context c, CtrlBus b, Session session, TypedObject to) {
        if (to == null) {
            this.handle = 0;
            this.object = null;
            this.className = "";
        } else {
            // A null object gets handle 0 and does not use up a counter value.
            this.handle = to.obj != null ? count.getAndIncrement() : 0;
            // A null type leaves className null, whereas a null TypedObject gives "".
            // createProxy() would then look up "null$Proxy".
            this.className = to.type != null ? to.type.getName() : null;
            this.object = to.obj;
        }

        Log.v(TAG, "created objectstub");
        this.session = session;
        this.bus = b;
        context = c;
    }

    /**
     * Get the local object wrapped by a RObjectStub.
     *
     * @return the real object
     */
    public Object getObject() {
        lock.readLock().lock();
        try {
            return object;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Create a RObject on the current device.
     * The RObject created here can access the object that this RObjectStub wraps.
     *
     * @param session session associated with these objects
     * @return a newly created RObject proxy, or empty if it cannot be created
     */
    Optional<RObject> createProxy(Session session) {
        // The proxy class is found by name, e.g. "a.B" becomes "a.B$Proxy". It needs a public
        // (Context, Session, long) constructor.
        String objName = className + "$Proxy";
        Log.v(TAG, "creating " + objName);
        RObject to = null;

        try {
            Class<?> objClass = Class.forName(objName);
            Object obj = objClass.getConstructor(Context.class, Session.class, long.class)
                    .newInstance(context, session, handle);
            // A class that is not an RObject gives an empty result, the same as a lookup or
            // construction failure.
            if (obj instanceof RObject) {
                to = (RObject) obj;
            }
        } catch (InstantiationException | InvocationTargetException
                | NoSuchMethodException | IllegalAccessException
                | ClassNotFoundException e) {
            Log.e(TAG, e.getClass().getSimpleName() + " " + e.getMessage());
        }

        return Optional.ofNullable(to);
    }

    /**
     * Be called when a real object is created from another host.
     * There's a session associated with the object.
     */
    TypedObject onCreate(String className, Class<?>[] params, Object[] values) {
        try {
            Class<?> objClass = Class.forName(className);
            Constructor<?> constructor = objClass.getConstructor(params);

            // checkApi must approve the constructor before it runs. If rejected, no instance is
            // created and a null value is returned.
            if (!bus.checkApi(objClass, constructor)) {
                return TypedObject.nullValue();
            } else {
                Object newObject = constructor.newInstance(values);
                TypedObject to = new TypedObject(newObject, objClass);
                Log.v(TAG, "created new object " + className);
                // The new object is converted with this stub's session, so it is tied to the same
                // peer.
                return bus.object2Serializable(session, to);
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException
                | InvocationTargetException | NoSuchMethodException e) {
            Log.v(TAG, e.getClass().getSimpleName() + " " + e.getMessage());
            return TypedObject.nullValue();
        }
    }

    /**
     * Helper function that is finally called.
     */
    private TypedObject onRCall(Class<?> objClass, String method, Class<?>[] params,
                                final Object[] values) {
        Log.v(TAG, "on call signature: " + method + Arrays.toString(params));

        if (objClass == null) {
            return TypedObject.nullValue();
        }

        try {
            Method m = objClass.getMethod(method, params);
            if (!bus.checkApi(objClass, m)) {
                return TypedObject.nullValue();
            }
            Class<?> ret = m.getReturnType();

            Log.v(TAG, "calling object is " + (object == null ? "null" : object.toString())
                    + " returns " + ret.getSimpleName());

            // For a static method, invoke ignores the receiver, so the null object from the static
            // path is accepted.
            Object retObject = m.invoke(object, values);
            // The declared return type is used, not the runtime class of the result.
            TypedObject retTypedObject = new TypedObject(retObject, ret);
            return bus.object2Serializable(session, retTypedObject);
        } catch (NoSuchMethodException | SecurityException | InvocationTargetException
                | IllegalAccessException | IllegalArgumentException | NullPointerException e) {
            Log.e(TAG, e.getClass().getSimpleName() + " " + e.getMessage());
            return TypedObject.nullValue();
        }
    }

    /**
     * Be called when a method on the real object is called from another host.
     * There's a session associated with the object.
     */
    TypedObject onRCall(String method, Class<?>[] params, Object[] values) {
        Log.v(TAG, "onRCall enter");
        // The read lock is held for the whole call, so onRelease() waits for in-flight calls and
        // cannot clear the object mid-call. Calls can still run concurrently with each other.
        lock.readLock().lock();
        try {
            if (object == null) {
                return TypedObject.nullValue();
            } else {
                return onRCall(object.getClass(), method, params, values);
            }
        } finally {
            lock.readLock().unlock();
            Log.v(TAG, "onRCall leave");
        }
    }

    /**
     * Be called when a Static method on the real object is called from another host.
     * There's a session associated with the object.
     */
    TypedObject onRCallStatic(String className, String method, Class<?>[] params,
                              Object[] values) {
        try {
            Class<?> objClass = Class.forName(className);
            // Takes no lock and does not require a wrapped object. Any loadable class is passed to
            // checkApi.
            return onRCall(objClass, method, params, values);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, e.getClass().getSimpleName() + " " + e.getMessage());
        }
        return TypedObject.nullValue();
    }

    /**
     * Called when a session is released. The real object as well as corresponding fields
     * is destroyed.
     */
    void onRelease() {
        Log.v(TAG, "put null in object " + handle);
        lock.writeLock().lock();
        try {
            // The manager's map stays keyed by the old handle, so removal there must use the key
            // it already holds.
            handle = 0;
            object = null;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Get class name of the object.
     */
    public String getType() {
        return className;
    }

    /**
     * Get the unique handle of the object.
     */
    long getHandle() {
        return handle;
    }

    /**
     * Tell if the object was created with the given session.
     */
    boolean belongsTo(Session session) {
        // Compares by identity, not equals().
        return this.session == session;
    }

    /**
     * Tell if the object has no session or its session's peer has the given deviceId.
     */
    boolean belongsTo(String devId) {
        // A stub with no session matches every device, so device-wide cleanup releases it too.
        return this.session == null || devId.equals(this.session.getPeerDeviceId());
    }

    /**
     * Serialize this {@link RObjectStub} object.
     *
     * @return String that Contains serialized data
     * @see #unserialize(String)
     */
    @Override
    public String serialize() {
        RSerializer<JSONObject> res = new JsonParser(context);
        // Only the handle and class name are sent; the wrapped object stays on this device.
        return res.serialize("handle", handle, "type", className);
    }

    /**
     * Unserialize an object.
     *
     * @param data seralized data
     * @return Denserialized object.
     * @see #serialize()
     */
    @Override
    public RSerializable unserialize(String data) {
        RSerializer<JSONObject> res = new JsonParser(context);
        JSONObject root = res.parse(data);
        String value = res.get(root, "handle");
        try {
            // Parsed as unsigned. If the value is unparsable, the previous handle is kept, which
            // is 0 for a fresh stub.
            handle = Long.parseUnsignedLong(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, "parseUnsignedLong:" + e.getMessage());
        }
        className = res.get(root, "type");

        return this;
    }
}
