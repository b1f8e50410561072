package com.huawei.android.launcher.abilityform.model;

import com.huawei.android.launcher.ItemInfo;

/**
 * 卡片组合监听
 *
 */
public interface IFormCombinationInfoListener {
    /**
     * 卡片组合显示回调
     *
     * @param info      卡片组合数据
     * @param reCompute 是否需要重新计算
     */
    void onItemLoaded(ItemInfo info, boolean reCompute);

    /**
     * 卡片添加到组合回调
     *
     * @param item 卡片组合数据
     */
    void onItemAdd(ItemInfo item);

    /**
     * 卡片从组合移除回调
     *
     * @param info          卡片组合数据
     * @param isResetLayout 是否需要还原layout
     */
    void onItemRemove(ItemInfo info, boolean isResetLayout);
}
