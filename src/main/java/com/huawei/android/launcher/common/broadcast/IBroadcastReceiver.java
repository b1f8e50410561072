package com.huawei.android.launcher.common.broadcast;

/**
 * 广播的接口类，要求所有的广播实现类都要实现此接口
 */
public interface IBroadcastReceiver {
    /**
     * 定义广播的action
     * @return 返回广播的Action
     */
    String getIntentAction();
}
