/*
 * Lets items report a layout value, which defaults to 1 unless overridden.
 */
package com.huawei.android.launcher.abilityform.model;

/**
 * 卡片排列类型
 *
 */
public interface IFormLayout {
    /**
     * 返回多卡类型
     *
     * @return 卡片排列
     */
    default int getFormLayout() {
        return 1;
    }
}
