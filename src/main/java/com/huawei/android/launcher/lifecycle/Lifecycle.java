package com.huawei.android.launcher.lifecycle;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.utils.Logger;

/**
 * 容器生命周期
 */
public interface Lifecycle {
    /**
     * 在Launcher onCreate前执行
     * @param context Launcher对象
     *
     * @param savedInstanceState Launcher保存的状态
     */
    default void onPreCreate(Context context, Bundle savedInstanceState) {
        // Each default only logs at verbose level, so implementers override just the hooks they
        // need. The controller wraps every call, so an exception here is logged and the other
        // observers still run.
        Logger.verbose("onPreCreate");
    }

    /**
     * 在Launcher onCreate后执行
     * @param context Launcher对象
     *
     * @param savedInstanceState Launcher保存的状态
     */
    default void onPostCreate(Context context, Bundle savedInstanceState) {
        Logger.verbose("onPostCreate");
    }

    /**
     * 在Launcher onStart前执行
     * @param context Launcher对象
     *
     */
    default void onPreStart(Context context) {
        // Only the create pair receives the saved state; the start, resume, pause and stop hooks
        // receive just the context.
        Logger.verbose("onPreStart");
    }

    /**
     * 在Launcher onStart后执行
     * @param context Launcher对象
     *
     */
    default void onPostStart(Context context) {
        Logger.verbose("onPostStart");
    }

    /**
     * 在Launcher onResume前执行
     * @param context Launcher对象
     *
     */
    default void onPreResume(Context context) {
        Logger.verbose("onPreResume");
    }

    /**
     * 在Launcher onResume后执行
     * @param context Launcher对象
     *
     */
    default void onPostResume(Context context) {
        Logger.verbose("onPostResume");
    }

    /**
     * 在Launcher onPause前执行
     * @param context Launcher对象
     *
     */
    default void onPrePause(Context context) {
        Logger.verbose("onPrePause");
    }

    /**
     * 在Launcher onPause后执行
     * @param context Launcher对象
     *
     */
    default void onPostPause(Context context) {
        Logger.verbose("onPostPause");
    }

    /**
     * 在Launcher onStop前执行
     * @param context Launcher对象
     *
     */
    default void onPreStop(Context context) {
        Logger.verbose("onPreStop");
    }

    /**
     * 在Launcher onStop后执行
     * @param context Launcher对象
     *
     */
    default void onPostStop(Context context) {
        Logger.verbose("onPostStop");
    }

    /**
     * 在Launcher onDestroy执行
     * @param context Launcher对象
     *
     */
    default void onDestroy(Context context) {
        // There is no pre/post pair for destroy. Right after this hook the controller clears all
        // dynamically added observers.
        Logger.verbose("onDestroy");
    }
}
