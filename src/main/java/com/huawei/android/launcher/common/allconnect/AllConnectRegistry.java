package com.huawei.android.launcher.common.allconnect;

import java.util.List;

/**
 * Registry of device state callbacks, reached through one shared instance.
 */
public interface AllConnectRegistry {
    /***
     * 获取单例实例
     * @return registry
     */
    static AllConnectRegistry getInstance() {
        return AllConnectRegistry.InstanceHolder.INSTANCE;
    }

    /***
     * 断开当前多个连接设备
     * @param devices 需要断开的设备
     */
    void disconnectDevices(List<AllConnectInfo> devices);

    /***
     * 订阅设备状态回调
     */
    void subscribeStateCallback();

    /***
     * 添加状态监听回调
     * @param listener 监听器
     */
    void addOnStateChangeListener(AllConnectStateListener listener);

    /***
     * 移除状态监听回调监听器
     * @param listener 监听器
     */
    void removeOnStateChangeListener(AllConnectStateListener listener);

    /***
     * 注册状态回调
     * @param uniqueDeviceId 设备uniqueDeviceId
     * @param serviceType 服务类型
     * @param callback 回调
     * @return 是否注册成功
     */
    boolean registerStateCallback(String uniqueDeviceId, String serviceType,
            RequestDisconnectCallback callback);

    /***
     * 取消状态回调注册
     * @param uniqueDeviceId 设备uniqueDeviceId
     * @param serviceType 服务类型
     */
    void unregisterStateCallback(String uniqueDeviceId, String serviceType);

    /***
     * 发送状态消息
     * @param uniqueDeviceId uniqueDeviceId
     * @param serviceType serviceType
     * @param message message
     */
    void notifyConnectState(String uniqueDeviceId, String serviceType, AllConnectStateMessage message);

    /**
     * Nested classes of an interface are implicitly public static; INSTANCE is created once, on
     * the first getInstance call.
     */
    class InstanceHolder {
        private static final AllConnectRegistry INSTANCE = new AllConnectRegistryImpl();
    }
}
