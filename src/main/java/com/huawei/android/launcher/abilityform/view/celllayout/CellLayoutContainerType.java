package com.huawei.android.launcher.abilityform.view.celllayout;

/**
 * 视图容器类型
 */
public enum CellLayoutContainerType {
    /**
     * 工作区域视图容器
     */
    WORKSPACE(0),

    /**
     * 热座区域视图容器
     */
    HOTSEAT(1),

    /**
     * 文件夹区域视图容器
     */
    FOLDER(2),

    /**
     * 快捷组合区域视图容器
     */
    FORM_COMBINATION(3);

    /**
     * Numeric code per constant: WORKSPACE 0, HOTSEAT 1, FOLDER 2, FORM_COMBINATION 3.
     */
    private final int mType;

    /**
     * 私有的构造方法
     *
     * @param type 当前enum的类型
     */
    CellLayoutContainerType(int type) {
        mType = type;
    }
}
