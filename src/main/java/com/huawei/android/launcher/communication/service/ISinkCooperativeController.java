package com.huawei.android.launcher.communication.service;

import android.content.ComponentName;
import android.os.Bundle;

import com.huawei.android.launcher.communication.entry.ActivityStateInfo;
import com.huawei.android.launcher.communication.entry.BatteryState;
import com.huawei.android.launcher.communication.entry.BatteryStatusInfo;
import com.huawei.android.launcher.communication.entry.CastOperate;
import com.huawei.android.launcher.communication.entry.DeviceState;
import com.huawei.android.launcher.communication.entry.HighThermalEntity;
import com.huawei.android.launcher.communication.entry.Operate;
import com.huawei.android.launcher.communication.entry.ParentControlState;
import com.huawei.android.launcher.communication.entry.RequestParameters;
import com.huawei.android.launcher.communication.entry.notification.NotificationPack;
import com.huawei.android.launcher.entity.SuperDeviceState;

/**
 * 控制端service
 *
 * <p>
 * 提供给源端操作的接口
 * <p>
 *
 */
public interface ISinkCooperativeController {
    /**
     * SinkCooperativeService
     */
    String SERVICE_NAME = "SinkCooperativeService";

    /**
     * 提供给源端App操作
     *
     * @param operate        操作参数
     * @param resultListener 操作结果回调
     */
    void communicateFromSource(Operate operate, ResultListener resultListener);

    /**
     * 提供给源端发送建联参数
     *
     * @param parameters     参数
     * @param resultListener 操作结果回调
     */
    void notifySinkBuild(RequestParameters parameters, ResultListener resultListener);

    /**
     * 提供给源端发送断连参数
     *
     * @param parameters     参数
     * @param resultListener 操作结果回调
     */
    void notifySinkDisconnect(RequestParameters parameters, ResultListener resultListener);

    /**
     * 通知设备状态
     *
     * @param value          参数
     * @param resultListener 操作结果回调
     */
    void notifyDeviceState(String value, ResultListener resultListener);

    /**
     * updateDeviceState
     *
     * @param value          参数
     * @param superDeviceState 设备状态
     * @param resultListener 操作结果回调
     */
    void updateDeviceState(String value, SuperDeviceState superDeviceState, ResultListener resultListener);

    /**
     * 端侧app发送通知至源端
     *
     * @param value          arg参数
     * @param resultListener 操作结果回调
     */
    void notifyUserDialog(String value, ResultListener resultListener);

    /**
     * 返回桌面
     *
     * @param value          arg参数
     * @param resultListener 操作结果回调
     */
    void returnHome(String value, ResultListener resultListener);

    /**
     * 端侧app发送高温通知至源端
     *
     * @param thermalEntity request
     */
    void notifyHighThermal(HighThermalEntity thermalEntity);

    /**
     * 端侧app发送低温报文至源端
     */
    void notifyThermalLow();

    /**
     * 投屏转换
     *
     * @param params {@link CastOperate}
     * @param resultListener 调用结果信息
     */
    void phoneStyleCastOperation(CastOperate params, ResultListener resultListener);

    /**
     * 通知设备状态
     *
     * @param info 设备状态 {@link DeviceState}
     * @param resultListener 调用结果信息
     */
    void notifyStateChange(DeviceState info, ResultListener resultListener);

    /**
     * 通知父母控制状态
     *
     * @param imei 设备标识
     * @param parentControlState 状态
     * @param resultListener 调用结果信息
     */
    void notifyParentControlState(String imei, ParentControlState parentControlState, ResultListener resultListener);

    /**
     * 发送电池状态
     *
     * @param arg status
     * @param listener 调用结果信息
     */
    void sendBatteryState(BatteryState arg, ResultListener listener);

    /**
     * 应用生命周期通知
     *
     * @param arg             应用状态
     * @param resultListener  调用结果信息
     */
    void sendActivityLifeState(ActivityStateInfo arg, ResultListener resultListener);

    /**
     * 端侧消息拉起应用通知
     *
     * @param componentName 应用组件
     * @param imei           设备标识
     * @param resultListener  调用结果信息
     */
    void sendLaunchedApp(ComponentName componentName, String imei, ResultListener resultListener);

    /**
     * 迁移通知
     *
     * @param componentName      应用名称:类名
     * @param bundleName         应用名称:包名
     * @param extra              应用
     * @param resultListener     调用结果信息
     */
    void startAppMigration(String componentName, String bundleName, String extra, ResultListener resultListener);

    /**
     * 向手机发送消息
     *
     * @param message 消息
     * @param resultListener 调用结果信息
     */
    void notifyNotificationChange(NotificationPack message, ResultListener resultListener);

    /**
     * 查询消息界面信息
     *
     * @param type 0 ： 通知栏 1 ：锁屏
     * @param extra 拓展 暂无用途
     * @param resultListener 调用结果信息
     */
    void queryNotificationInfo(String type, String extra, ResultListener resultListener);

    /**
     * 把系统状态回复端侧
     *
     * @param arg bundle参数
     * @param resultListener  调用结果信息
     */
    void sendSystemUiStateChanged(Bundle arg, ResultListener resultListener);

    /**
     * 将通知被点击的事件发送至手机手机上
     *
     * @param notification String
     * @param callback 回调
     */
    void sendNotificationClickResult(String notification, ResultListener callback);

    /**
     * 发送电池状态信息
     *
     * @param arg 电池状态信息
     * @param resultListener 回调
     */
    void sendBatteryStatusInfo(BatteryStatusInfo arg, ResultListener resultListener);

    /**
     * 请求端配置信息
     *
     * @param superDevice String
     * @param args       json String
     * @param result 回调
     */
    void updateShellConfig(String superDevice, String args, ResultListener result);

    /**
     * 请求协同id
     *
     * @param listener 回调
     */
    void requestCollaborationSessionId(ResultListener listener);
}
