package com.huawei.hifolder.support.api.client;

import android.content.Context;

/**
 * ApiClient
 * ApiClient可以接口可以获取hifolder相关信息的接口
 */
public interface ApiClient {
    /**
     * 获取appid
     *
     * @return 调用者appid
     */
    String getAppId();

    /**
     * 获取ApiClient的上下文
     *
     * @return ApiClient对应的上下文
     */
    Context getContext();

    /**
     * 获取ApiClient调用者的包名
     *
     * @return 调用者包名
     */
    String getPackageName();

    /**
     * 获取ApiClient调用者传递协议名称
     *
     * @return 返回当前使用的协议名称
     */
    String getTransportName();

    /**
     * 判断ApiClient内部是否有连接成功
     *
     * @return 返回连接状态
     */
    boolean isConnected();
}
