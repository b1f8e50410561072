/*
 * Holds the suggestion-card strings received from the assistant: combined data, a general
 * composed-abilities string, menu info, and separate landscape and folded-state variants. Values
 * are stored and returned as given, with no parsing or checks here.
 */
package com.huawei.android.launcher.abilityform.external.entity;

/**
 * 小艺 简版代码 用于接收建议卡片组合
 *
 */
public class CeliaSuggestionCardData {
    /**
     * Stays null until setComposedData is called, as do the other fields until their setters run.
     */
    private String composedData;
    private String composedAbilities;   // 简版
    private String menuInfo;    // 简版
    /**
     * Kept apart from composedAbilities so each orientation or fold state can carry its own layout
     * string.
     */
    private String composedAbilitiesLand;   // 当前屏横屏使用
    private String composedAbilitiesFold;   // 当前屏折叠态使用

    public String getComposedAbilities() {
        return composedAbilities;
    }

    public String getComposedAbilitiesFold() {
        return composedAbilitiesFold;
    }

    public String getComposedAbilitiesLand() {
        return composedAbilitiesLand;
    }

    public String getComposedData() {
        return composedData;
    }

    public String getMenuInfo() {
        return menuInfo;
    }

    /**
     * 设置建议卡组合能力数据
     *
     * @param composedAbilities composedAbilities
     */
    public void setComposedAbilities(String composedAbilities) {
        // The string is stored as is; empty or null values are kept and come back from the getter.
        this.composedAbilities = composedAbilities;
    }

    /**
     * 设置折叠态建议卡数据
     *
     * @param composedAbilitiesFold 组合卡片
     */
    public void setComposedAbilitiesFold(String composedAbilitiesFold) {
        this.composedAbilitiesFold = composedAbilitiesFold;
    }

    /**
     * 设置横屏态建议卡数据
     *
     * @param composedAbilitiesLand 组合卡片
     */
    public void setComposedAbilitiesLand(String composedAbilitiesLand) {
        this.composedAbilitiesLand = composedAbilitiesLand;
    }

    /**
     * 设置建议卡数据
     *
     * @param composedData composedData
     */
    public void setComposedData(String composedData) {
        this.composedData = composedData;
    }

    /**
     * 设置菜单信息
     *
     * @param menuInfo 菜单信息
     */
    public void setMenuInfo(String menuInfo) {
        this.menuInfo = menuInfo;
    }
}
