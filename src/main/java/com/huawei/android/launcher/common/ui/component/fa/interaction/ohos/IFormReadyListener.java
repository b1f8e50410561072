package com.huawei.android.launcher.common.ui.component.fa.interaction.ohos;

/**
 * FormAbility就绪监听
 *
 */
public interface IFormReadyListener {
    /**
     * 卡片服务就绪后，执行相应业务
     */
    void doFormReadyBusiness();
}
