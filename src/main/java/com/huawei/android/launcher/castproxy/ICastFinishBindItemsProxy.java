package com.huawei.android.launcher.castproxy;

/**
 * 完成绑定items的回调
 */
public interface ICastFinishBindItemsProxy {
    /**
     * 完成绑定items的回调
     */
    void onFinishBindItems();
}
