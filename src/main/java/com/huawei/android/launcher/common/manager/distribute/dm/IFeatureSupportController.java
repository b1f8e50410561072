package com.huawei.android.launcher.common.manager.distribute.dm;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * 功能特性支持管理类，控制接入设备管理服务时，功能特性是否可以正常使用
 *
 */
@Keep
public interface IFeatureSupportController {
    /**
     * featureControllerInit 对设备管理底座初始化，连接设备管理底座获取设备管理api对象，添加底座
     * 回调监听，检查功能特性底座支持是否可用的职责
     *
     */
    void featureControllerInit(Context context);

    /**
     * releaseResources 对设备管理底座反初始化，释放注册底座监听职责<br/>
     *
     */
    void releaseResources();

    /**
     * isSupportFeature 检查功能特性底座支持是否可用的职责
     *
     * @return ture表示支持 false 表示不支持
     */
    boolean isSupportFeature();

    /**
     * addFeatureListener 注册功能特性支持状态回调
     *
     */
    void addFeatureListener(IFeatureSupportStateChangeListener listener);

    /**
     * removeFeatureListener 取消功能特性状态回调
     *
     */
    void removeFeatureListener(IFeatureSupportStateChangeListener listener);
}
