package com.huawei.android.launcher.dynamicicon;

/**
 * dynamic icon
 */
public interface DynamicBindIcon {
    /**
     * clear items
     */
    void clearItems();

    /**
     * bind items
     */
    void bindItems();
}
