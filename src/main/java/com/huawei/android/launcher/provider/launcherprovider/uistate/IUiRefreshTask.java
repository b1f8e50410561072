package com.huawei.android.launcher.provider.launcherprovider.uistate;

/**
 * 只负责定义UI刷新的接口
 */
public interface IUiRefreshTask extends Runnable {

}
