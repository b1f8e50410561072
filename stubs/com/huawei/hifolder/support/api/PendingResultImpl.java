// Stand-in for the HMS client's pending result: sends one request entity through IPCTransport and turns
// the reply into R with onComplete. A failed send (no service bound, a remote error) yields an R holding
// only a Status with the transport's code.
package com.huawei.hifolder.support.api;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hifolder.api.common.CommonCode;
import com.huawei.hifolder.api.internal.ipc.IPCTransport;
import com.huawei.hifolder.core.service.aidl.IMessageEntity;
import com.huawei.hifolder.support.api.client.ApiClient;
import com.huawei.hifolder.support.api.client.PendingResult;
import com.huawei.hifolder.support.api.client.Result;
import com.huawei.hifolder.support.api.client.ResultCallback;
import com.huawei.hifolder.support.api.client.Status;
import com.huawei.hifolder.support.api.log.HiFolderLog;
import com.huawei.hifolder.support.api.transport.DatagramTransport;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Resolves the concrete R and T from the subclass's generic superclasses, builds an IPCTransport
 * for the request, and turns each reply into an R: onComplete for an OK reply of type T, otherwise
 * an R made by its no-argument constructor holding only a Status with the code. await blocks on a
 * latch, the timed form giving EXECUTE_TIMEOUT, while setResultCallback posts the result to a
 * Handler on the given looper, the current one, or else the main one.
 */
public abstract class PendingResultImpl<R extends Result, T extends IMessageEntity> extends PendingResult<R> {
    private static final String TAG = "PendingResultImpl";

    private final ApiClient client;

    private final DatagramTransport transport;

    private final Class<?> resultClass;

    private final Class<?> responseClass;

    public PendingResultImpl(ApiClient client, String apiName, IMessageEntity request) {
        this.client = client;
        Map<TypeVariable<?>, Type> bound = new HashMap<>();
        Class<?> type = getClass();
        // Walks up from the concrete class and records each type argument; a variable handed up
        // from a lower level takes the type already bound to it, so R and T end as classes, or
        // Object where unresolved.
        while (type.getSuperclass() != PendingResultImpl.class) {
            bind(type.getGenericSuperclass(), bound);
            type = type.getSuperclass();
        }
        bind(type.getGenericSuperclass(), bound);
        TypeVariable<?>[] params = PendingResultImpl.class.getTypeParameters();
        resultClass = rawClass(bound.get(params[0]));
        responseClass = rawClass(bound.get(params[1]));
        @SuppressWarnings("unchecked")
        Class<? extends IMessageEntity> entityClass = (Class<? extends IMessageEntity>) responseClass;
        transport = new IPCTransport(apiName, request, entityClass);
    }

    /**
     * Maps the reply entity to the result; called only for a reply with code OK.
     */
    public abstract R onComplete(T response);

    @Override
    public R await() {
        final Object[] holder = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        transport.send(client, (code, data) -> {
            holder[0] = toResult(code, data);
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return failure(CommonCode.ErrorCode.INTERNAL_ERROR);
        }
        return cast(holder[0]);
    }

    @Override
    public R await(long time, TimeUnit timeUnit) {
        final Object[] holder = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        transport.send(client, (code, data) -> {
            holder[0] = toResult(code, data);
            latch.countDown();
        });
        try {
            if (!latch.await(time, timeUnit)) {
                return failure(CommonCode.ErrorCode.EXECUTE_TIMEOUT);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return failure(CommonCode.ErrorCode.INTERNAL_ERROR);
        }
        return cast(holder[0]);
    }

    @Override
    public void setResultCallback(ResultCallback<R> resultCallback) {
        Looper looper = Looper.myLooper();
        setResultCallback(looper != null ? looper : Looper.getMainLooper(), resultCallback);
    }

    @Override
    public void setResultCallback(Looper looper, final ResultCallback<R> resultCallback) {
        final Handler handler = new Handler(looper);
        transport.post(client, (code, data) -> {
            final R result = toResult(code, data);
            handler.post(() -> resultCallback.onResult(result));
        });
    }

    private R toResult(int code, IMessageEntity data) {
        if (code == CommonCode.OK && responseClass.isInstance(data)) {
            @SuppressWarnings("unchecked")
            T response = (T) data;
            return onComplete(response);
        }
        HiFolderLog.w(TAG, "request failed, code: " + code);
        // An OK code whose entity is missing or of another class still counts as INTERNAL_ERROR.
        return failure(code == CommonCode.OK ? CommonCode.ErrorCode.INTERNAL_ERROR : code);
    }

    private R failure(int code) {
        try {
            R result = cast(resultClass.getDeclaredConstructor().newInstance());
            result.setStatus(new Status(code));
            return result;
        } catch (ReflectiveOperationException e) {
            HiFolderLog.e(TAG, "cannot create result " + resultClass);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private R cast(Object value) {
        return (R) value;
    }

    private static void bind(Type superType, Map<TypeVariable<?>, Type> bound) {
        if (!(superType instanceof ParameterizedType)) {
            return;
        }
        ParameterizedType parameterized = (ParameterizedType) superType;
        TypeVariable<?>[] vars = ((Class<?>) parameterized.getRawType()).getTypeParameters();
        Type[] args = parameterized.getActualTypeArguments();
        for (int i = 0; i < vars.length; i++) {
            Type arg = args[i];
            bound.put(vars[i], arg instanceof TypeVariable && bound.containsKey(arg) ? bound.get(arg) : arg);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }
}
