/*
 * Sends a generic motion event to each GenericMotion observer in LauncherGenericSet, in
 * registration order. A failure in one observer does not affect the others.
 */
package com.huawei.android.launcher.lifecycle.generic;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * 手势事件分发类
 */
public class LauncherGenericController {

    /**
     * 循环遍历手势对象列表，执行手势事件
     *
     * @param event 手势事件对象
     * @param currentWorkspaceView 当前视图对象
     */
    public void dispatchGenericMotionEvent(MotionEvent event, View currentWorkspaceView) {
        // Iterates over a copy, so an observer registered during dispatch first receives the next
        // event.
        LauncherGenericSet.getInstance().getCustomizers().stream().forEach(customizer -> {
            try {
                customizer.dispatchGenericMotionEvent(event, currentWorkspaceView);
            } catch (Exception ex) {
                // A thrown Exception is logged with its class name only, and dispatch moves on to
                // the next observer.
                logException(customizer.getClass().getName(), "dispatchGenericMotionEvent");
            }
        });
    }

    private void logException(String className, String lifecycleMethodName) {
        Logger.err("LauncherGenericController ",
                String.format(Locale.ROOT, "class %s execute %s occurred exception", className, lifecycleMethodName));
    }

}
