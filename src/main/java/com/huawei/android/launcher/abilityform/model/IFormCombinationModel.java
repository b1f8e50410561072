package com.huawei.android.launcher.abilityform.model;

import com.huawei.android.launcher.ItemInfo;

import java.util.List;

/**
 * 卡片组合模式<br>
 *
 */
public interface IFormCombinationModel {
    /**
     * 获取当前的layout方案
     *
     * @return int
     */
    int getCurrentFormLayout();

    /**
     * 获取之前layout
     *
     * @return FormCombinationInfo
     */
    FormCombinationInfo getOriginalInfo();

    /**
     * 设置当前的layout方案
     *
     * @param layout layout id
     */
    void setCurrentFormLayout(int layout);

    /**
     * 卡片移除多卡回调
     *
     * @param info 卡片
     */
    void onItemRemoved(ItemInfo info);

    /**
     * 获取多组合卡片数据
     *
     * @return FormCombinationInfo
     */
    FormCombinationInfo getCurrentInfo();

    /**
     * 确定回调
     */
    void onConfirm();

    /**
     * 编辑后是否需要扩展布局span
     *
     * @return boolean
     */
    boolean isSpanExpandAfterEdit();

    /**
     * 取消回调
     */
    void onCancel();

    /**
     * 删除无用卡片
     *
     * @param dirtyDataList List<ItemInfo>
     */
    void deleteDirtyData(List<ItemInfo> dirtyDataList);

    /**
     * 添加卡片
     *
     * @param info 元素
     */
    void onItemAdded(ItemInfo info);
}
