package com.huawei.android.launcher.abilityformmanager.recommend.listener;

/**
 * 数据索引改变监听器
 */
public interface DataIndexChangeListener {
}
