package com.huawei.android.launcher.castworkspace.service;

import android.content.Intent;

import com.huawei.android.launcher.castworkspace.manager.CastApplicationClickHandler;
import com.huawei.android.launcher.communication.entry.CastOperate;
import com.huawei.android.launcher.communication.service.ResultListener;

/**
 * 跨端协同业务Service的接口
 *
 */
public interface ICastCollaborationService {

    /**
     * SinkLauncher 拉起App的方法
     *
     * @param intent app的intent
     * @param taskId app的taskId
     * @param userId userId
     */
    void startActivity(Intent intent, String taskId, int userId);

    /**
     * 注册监听拉起app
     */
    void setCastAppTransferCallback(CastApplicationClickHandler.ICastAppTransferCallback appTransferCallback);

    /**
     * 发送手机风格协同命令
     *
     * @param info 手机风格命令
     * @param listener 回调
     */
    void phoneStyleCastOperation(CastOperate info, ResultListener listener);

    /**
     * 通知Sink拉起应用
     *
     * @param intent 应用对应的intent
     */
    void notifySinkToStartApp(Intent intent);
}
