/*
 * Base class for broadcast receivers that also implement IBroadcastReceiver. Subclasses supply the
 * action and their own register and unregister logic, and the default filter matches that single
 * action.
 */
package com.huawei.android.launcher.common.broadcast;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 广播接收器的基类
 */
public abstract class AbsBaseBroadcastReceiver extends BroadcastReceiver implements IBroadcastReceiver {
    /**
     * 应用是否已经注册广播的标识
     */
    private AtomicBoolean mIsRegistered = new AtomicBoolean(false);

    public AbsBaseBroadcastReceiver() {}

    /**
     * 注册广播
     */
    public abstract void register();

    /**
     * 创建广播的intent filter
     * @return intent Filter
     */
    public IntentFilter createIntentFilter() {
        // Builds a filter for exactly one action, the one from getIntentAction; receivers that
        // need more actions must override this.
        return new IntentFilter(getIntentAction());
    }

    /**
     * 注销广播
     */
    public abstract void unRegister();
}
