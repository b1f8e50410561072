/*
 * Keeps one process-wide table from operate name to handler and runs the matching handler on the
 * caller's thread. Handlers are added with registerOperate and looked up by dispatch. When no
 * handler matches, dispatch itself answers the listener with code -1.
 */
package com.huawei.android.launcher.communication.service;

import com.huawei.android.launcher.communication.entry.Operate;
import com.huawei.android.launcher.communication.entry.Result;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/**
 * Routes an operate that the sink sends to the consumer registered under its name, which gets the
 * operate's data and the listener; an operate with no consumer is answered with a failure.
 */
public class OperateDispatcher {
    private static final String TAG = "OperateDispatcher";

    private static final int RESULT_FAIL_CODE = -1;

    private static final OperateDispatcher INSTANCE = new OperateDispatcher();

    /**
     * A concurrent map, so registration and dispatch may run on different threads without locking;
     * registering a name again replaces the earlier handler.
     */
    private final Map<String, BiConsumer<String, ResultListener>> mConsumers = new ConcurrentHashMap<>();

    private OperateDispatcher() {
    }

    public static OperateDispatcher getInstance() {
        return INSTANCE;
    }

    public void registerOperate(String optName, BiConsumer<String, ResultListener> consumer) {
        if (optName == null || consumer == null) {
            Logger.err(TAG, "registerOperate, name or consumer is null.");
            return;
        }
        mConsumers.put(optName, consumer);
    }

    /**
     * A null operate or a null name finds no handler and is answered as a failure, and a null
     * listener gets no answer at all. When a handler is found, dispatch sends no result itself, so
     * answering is left to the handler.
     */
    public void dispatch(Operate operate, ResultListener listener) {
        BiConsumer<String, ResultListener> consumer = operate == null || operate.getOptName() == null
                ? null : mConsumers.get(operate.getOptName());
        if (consumer != null) {
            consumer.accept(operate.getData(), listener);
            return;
        }
        Logger.err(TAG, "dispatch, no consumer for " + operate);
        if (listener != null) {
            listener.onResult(new Result(RESULT_FAIL_CODE, "no consumer is registered for this operate."));
        }
    }
}
