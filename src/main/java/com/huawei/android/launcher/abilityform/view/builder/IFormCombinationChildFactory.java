package com.huawei.android.launcher.abilityform.view.builder;

import android.view.View;

import com.huawei.android.launcher.ItemInfo;

import java.util.Optional;

/**
 * 生成formComb 子view
 */
public interface IFormCombinationChildFactory {
    /**
     * originInfo 转为 view
     *
     * @param originInfo   需要转为 view 的数据
     * @param isNeedRefresh 是否需要刷新数据
     * @return view
     */
    Optional<View> generateChildView(ItemInfo originInfo, boolean isNeedRefresh);
}
