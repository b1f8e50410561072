package com.huawei.android.launcher.abilityform.model;

import com.huawei.android.launcher.ItemInfo;

/**
 * form 栈listener
 *
 */
public interface IFormStackInfoListener {
    /**
     * 当新卡片添加回调
     *
     * @param item              item
     * @param isNeedStartAnimal notify 是否需要播放动画 true需要
     */
    void onPageAdd(ItemInfo item, boolean isNeedStartAnimal);

    /**
     * 移除卡片回调
     *
     * @param item          item
     * @param isNeedAnimate 是否需要动画
     */
    void onPageRemove(ItemInfo item, boolean isNeedAnimate);

    /**
     * 卡片栈信息变化回调
     */
    void onStackInfoChange();

    /**
     * 滑动切换卡片时，切换到另一张卡时回调
     *
     * @param currentPage 当前下标
     */
    void onCurrentPageChange(int currentPage);
}
