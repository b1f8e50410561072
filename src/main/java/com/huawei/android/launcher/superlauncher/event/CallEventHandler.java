package com.huawei.android.launcher.superlauncher.event;

import android.content.Context;
import android.os.Bundle;

/**
 * call event handler.
 *
 */
public interface CallEventHandler {
    /**
     * onCallEvent
     *
     * @param context this context
     * @param method call method
     * @param arg call arg
     * @param extras call extras
     * @return the call result
     */
    Bundle onCallEvent(Context context, String method, String arg, Bundle extras);

    /**
     * onInterceptCallEvent
     *
     * @param context this context
     * @param method call method
     * @param arg call arg
     * @param extras call extras
     * @return true means intercept
     */
    boolean onInterceptCallEvent(Context context, String method, String arg, Bundle extras);
}
