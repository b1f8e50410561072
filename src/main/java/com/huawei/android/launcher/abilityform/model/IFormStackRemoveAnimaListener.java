package com.huawei.android.launcher.abilityform.model;

import com.huawei.android.launcher.ItemInfo;

/**
 * form 栈listener
 *
 */
public interface IFormStackRemoveAnimaListener {
    /**
     * 移除有动画
     *
     * @param endCallBack        回调
     * @param item               item
     * @param isNeedRemoveAnimal 是否需要动画
     */
    void onPageRemoveWithAnim(Runnable endCallBack, ItemInfo item, boolean isNeedRemoveAnimal);
}
