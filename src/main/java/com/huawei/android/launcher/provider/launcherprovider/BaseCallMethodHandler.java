/*
 * Forms one link in a chain of handlers for provider call methods. A handler whose business map
 * contains the method name runs the mapped task after its own permission check. Any other name is
 * forwarded to the next linked handler, and the tail of the chain returns null. Subclasses supply
 * the map and the permission rule.
 */
package com.huawei.android.launcher.provider.launcherprovider;

import android.os.Bundle;

import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;
import java.util.Objects;

/**
 * base handler of call method
 *
 */
public abstract class BaseCallMethodHandler implements ICallMethodHandler {
    private static final String TAG = "BaseCallMethodHandler ";

    protected ICallMethodHandler mNextCallHandler;

    @Override
    public void setNextHandler(ICallMethodHandler nextHandler) {
        this.mNextCallHandler = nextHandler;
    }

    /**
     * A null map means this handler claims no method, so every call passes on down the chain.
     */
    protected boolean canHandleMethod(String methodName) {
        if (getBusinessMap() == null) {
            return false;
        }
        return getBusinessMap().containsKey(methodName);
    }

    @Override
    public Bundle handleCallMethod(BaseCallMethodInvoker.CallMethodParams methodParams) {
        if (methodParams == null) {
            return null;
        }

        if (!canHandleMethod(methodParams.getMethodName())) {
            if (mNextCallHandler != null) {
                return mNextCallHandler.handleCallMethod(methodParams);
            }
            return null;
        }

        // handle current method
        if (!isPermissionSatisfy(methodParams)) {
            Logger.info(TAG, "call method permission not satisfy:" + methodParams);
            return null;
        }
        ICallMethodTask task = getBusinessMap().get(methodParams.getMethodName());
        // Throws if the map holds the key but maps it to null, instead of quietly returning null.
        Objects.requireNonNull(task);
        return task.doBusiness(LauncherProvider.getProviderContext(), methodParams);
    }

    protected abstract Map<String, ICallMethodTask> getBusinessMap();
}
