/*
 * Turns calls on a dynamic proxy into request messages for a remote service. invoke rejects
 * non-void methods, then builds a RequestBody from the method name and the service name given at
 * construction. When there are arguments, it also adds the declared parameter type names, the
 * arguments and any ResultListener among them. The body is wrapped in a Message with a generated
 * id and submitted through the channel context with the stored timeout; invoke itself always
 * returns null.
 */
package com.huawei.android.launcher.communication.service;

import com.huawei.android.launcher.communication.IdGenerator;
import com.huawei.android.launcher.communication.channel.ChannelContext;
import com.huawei.android.launcher.communication.entry.Message;
import com.huawei.android.launcher.communication.entry.RequestBody;
import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Invoker rpc invocation handler
 *
 */
public class InvocationHandlerImpl implements InvocationHandler {
    private static final String TAG = InvocationHandlerImpl.class.getSimpleName();
    private ChannelContext mChannelContext;
    private int mTimeout;
    private String mServiceName;

    public InvocationHandlerImpl(ChannelContext mChannelContext, int mTimeout, String mServiceName) {
        this.mChannelContext = mChannelContext;
        this.mTimeout = mTimeout;
        this.mServiceName = mServiceName;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method == null) {
            Logger.err(TAG, "method is null");
            return null;
        }
        Logger.info(TAG, String.format(Locale.ROOT, "invoke method %s", method.getName()));
        // invoke always returns null, so only void methods are served; for a primitive return
        // type, the proxy unboxing that null would throw NullPointerException.
        if (method.getReturnType() != void.class) {
            Logger.err(TAG, "only support function return void");
            return null;
        }

        String methodName = method.getName();
        RequestBody requestBody;

        // With no arguments, the body carries no class names, params or listener.
        if (args == null || args.length == 0) {
            requestBody = new RequestBody.Builder()
                .setMethodName(methodName)
                .setServiceName(mServiceName)
                .build();
        } else {
            ResultListener listener = findResultListener(args);
            // Names come from the declared parameter types, so index i lines up with args[i]; a
            // String parameter gives "java.lang.String" and an int gives "int".
            String[] paramTypeNames = getParameterTypeNames(method);
            requestBody = new RequestBody.Builder()
                .setMethodName(methodName)
                .setClassName(paramTypeNames)
                .setSerializableParams(args)
                .setResultListener(listener)
                .setServiceName(mServiceName)
                .build();
        }
        Message message = new Message(IdGenerator.generatorId(), requestBody);
        // Submission hands the message off, and nothing is awaited here.
        mChannelContext.submitMsg(message, mTimeout);
        return null;
    }

    /**
     * Returns an empty array, not null, for a method with no parameters.
     */
    private String[] getParameterTypeNames(Method method) {
        Class[] types = method.getParameterTypes();
        if (types == null || types.length == 0) {
            return new String[0];
        }
        int len = types.length;
        String[] paramTypeName = new String[len];
        for (int i = 0; i < len; i++) {
            paramTypeName[i] = types[i].getName();
        }
        return paramTypeName;
    }

    private ResultListener findResultListener(Object[] args) {
        ResultListener listener = null;
        if (args == null || args.length == 0) {
            return null;
        }
        // The loop does not stop at the first match, so with arguments (a, l1, l2) the last
        // listener, l2, is used; subclass instances match too.
        for (Object arg : args) {
            if (arg instanceof ResultListener) {
                listener = (ResultListener)arg;
            }
        }
        return listener;
    }
}
