package com.huawei.android.launcher.communication.service;

import com.huawei.android.launcher.communication.entry.AppInfo;
import com.huawei.android.launcher.communication.entry.AppNameMap;
import com.huawei.android.launcher.communication.entry.Operate;
import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.communication.entry.WhiteAppList;
import com.huawei.android.launcher.communication.entry.notification.NotificationEvent;

import java.util.List;

/**
 * 控制端service
 *
 * <p>
 * source端被端侧调用
 * <p>
 *
 */
public interface ISouceCooperativeController {
    /**
     * SourceCooperativeService
     */
    String SERVICE_NAME = "SourceCooperativeService";

    /**
     * 提供给端侧操作
     *
     * @param operate        操作参数
     * @param resultListener 操作结果回调
     */
    void communicateFromSink(Operate operate, ResultListener resultListener);

    /**
     * 提供给端侧发送建联参数
     *
     * @param parameters     参数
     * @param resultListener 操作结果回调
     */
    void notifySourceBuild(RequestParameters parameters, ResultListener resultListener);

    /**
     * 提供给端侧发送建联参数
     *
     * @param parameters     参数
     * @param resultListener 操作结果回调
     */
    void notifySourceStartBuild(RequestParameters parameters, ResultListener resultListener);

    /**
     * 提供给端侧发送断连参数
     *
     * @param parameters     参数
     * @param resultListener 操作结果回调
     */
    void notifySourceDisconnect(RequestParameters parameters, ResultListener resultListener);

    /**
     * 发送协同服务心跳
     *
     * @param arg argument
     * @param callback return result
     */
    void sendHeartbeatPacket(String arg, ResultListener callback);

    /**
     * sendCollaborationSessionId
     *
     * @param arg 协同id
     * @param resultListener 回调
     */
    void sendCollaborationSessionId(Integer arg, ResultListener resultListener);

    /**
     * 发送driver状态
     *
     * @param arg         状态
     * @param resultListener 回调
     */
    void sendDriverState(Integer arg, ResultListener resultListener);

    /**
     * 查询源端状态
     *
     * @param key 投屏设备key
     * @param resultListener 回调
     */
    void querySourceState(String key, ResultListener resultListener);

    /**
     * 向源端发送远程命令
     *
     * @param key 命令
     * @param resultListener 回调
     */
    void executeCommand(String key, ResultListener resultListener);

    /**
     * 查询源端增强投屏中的设备状态给sink端
     *
     * @param resultListener 回调
     */
    void querySourceLauncherAppState(ResultListener resultListener);

    /**
     * 查询设备状态信息
     *
     * @param key key
     * @param resultListener 回调
     */
    void queryDeviceState(String key, ResultListener resultListener);

    /**
     * 请求断开设备连接
     *
     * @param key key
     * @param resultListener 回调
     */
    void requestDisconnectDevice(RequestParameters key, ResultListener resultListener);

    /**
     * 向源端发送白名单应用列表
     *
     * @param key     app列表
     * @param resultListener 回调
     */
    void sendWhiteAppList(WhiteAppList key, ResultListener resultListener);

    /**
     * 向源端发送应用名称映射
     *
     * @param appNameMap sink端
     * @param resultListener 回调
     */
    void sendSourceList(AppNameMap appNameMap, ResultListener resultListener);

    /**
     * 从源端获取黑/白应用数据
     *
     * @param key     设备号
     * @param resultListener 回调
     */
    void sendDynamicWhiteApp(String key, ResultListener resultListener);

    /**
     * 查询应用类型
     *
     * @param arg 参数
     * @param resultListener 回调
     */
    void queryAppTypeForHiWindow(AppInfo arg, ResultListener resultListener);

    /**
     * 通知状态
     *
     * @param key 通知信息
     * @param resultListener 回调
     */
    void sendNotificationEvent(NotificationEvent key, ResultListener resultListener);

    /**
     * 向源端发送通知排序白名单
     *
     * @param key 白名单
     * @param resultListener 回调
     */
    void sendNotificationTopAppList(WhiteAppList key, ResultListener resultListener);

    /**
     * 远程功能能力
     *
     * @param deviceId 远程设备标识
     * @param listener 回调
     */
    void nofityRemoteFeatures(String deviceId, ResultListener listener);

    /**
     * 从源端获取设备型号
     *
     * @param key 远程设备标识
     * @param callback 结果回调
     */
    void queryDeviceModel(String key, ResultListener callback);

    /**
     * require cloud super launcher list
     *
     * @param str 请求
     * @param callback 数据返回回调
     */
    void queryCloudSuperLauncherList(String str, ResultListener callback);

    /**
     * phoneStyleCastOperation
     *
     * @param arg code
     * @param key device
     * @param callback 结果回调
     */
    void phoneStyleCastOperation(Integer arg, String key, ResultListener callback);

    /**
     * 发送隐藏应用列表。
     *
     * @param arg 隐藏应用列表
     * @param callback 回调
     */
    void sendHiddenIconList(List<String> arg, ResultListener callback);

    /**
     * 查询隐藏应用列表。
     *
     * @param callback 回调
     */
    void queryHiddenIcons(ResultListener callback);

    /**
     * 获取端侧uninstall应用变更。
     *
     * @param arg code
     * @param ext 扩展信息
     * @param callback 回调
     */
    void notifyRemoteAppManageConfirm(Integer arg, String ext, ResultListener callback);

    /**
     * 查询家长控制状态
     *
     * @param arg jsonString
     * @param callback 回调
     */
    void queryParentControlState(String arg, ResultListener callback);

    /**
     * sink上报autoBuild失败原因
     *
     * @param errorCode 错误码
     * @param callback 回调
     */
    void reportAutoBuildFailedReason(Integer errorCode, ResultListener callback);

    /**
     * sink上报不支持分屏原因
     *
     * @param errorCode 错误码
     * @param callback 回调
     */
    void reportUnavailableReason(Integer errorCode, ResultListener callback);

    /**
     *  sink请求pairing处理
     *
     * @param arg data
     * @param callback 回调
     */
    void requestPairing(RequestParameters arg, ResultListener callback);

    /**
     * 查询手机端SuperLauncher版本
     *
     * @param callback 回调
     */
    void queryPhoneSuperLauncherVersion(ResultListener callback);

    /**
     * 查询自动建联状态
     *
     * @param arg deviceId
     * @param callback 回调
     */
    void queryAutoConnectState(String arg, ResultListener callback);

    /**
     * 查询源端配对状态
     *
     * @param arg deviceId
     * @param callback 回调
     */
    void querySourcePairState(String arg, ResultListener callback);
}
