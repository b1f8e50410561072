package com.huawei.android.launcher.common.ui.component.fa.interaction.ohos;

import android.content.Intent;

/**
 * FormAbility变更: 新增、更新、删除
 *
 */
public interface IFormAbilityChangedListener {
    /**
     * FA新增
     *
     * @param intent intent
     */
    void onAbilityAdded(Intent intent);

    /**
     * FA删除
     *
     * @param intent intent
     */
    void onAbilityRemoved(Intent intent);

    /**
     * FA更新
     *
     * @param intent intent
     */
    void onAbilityUpdated(Intent intent);
}
