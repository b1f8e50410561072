/*
 * Callback attachable per animation key. Its single start hook logs a verbose message unless
 * overridden.
 */
package com.huawei.android.launcher.common.ui.animation;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;

/**
 * 外部动画回调接口
 * 动画注册到管理中心时，可以通过该接口附加外部回调
 *
 */
public interface IExternalAnimationCallback {
    /**
     * 启动动画时触发的回调
     *
     * @param cxt 启动的上下文
     */
    default void doBusinessOnStart(Context cxt) {
        Logger.verbose("doBusinessOnStart");
    }
}
