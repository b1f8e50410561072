package com.huawei.hifolder.api;

/**
 * 外部文件夹常量类
 */
public interface OutFolderConstant {
    /**
     * 默认产品版本
     */
    int OUT_PRODUCT_VERSION_DEFAULT = 0;

    /**
     * DROI产品版本
     */
    int OUT_PRODUCT_VERSION_DROI = 1;
}
