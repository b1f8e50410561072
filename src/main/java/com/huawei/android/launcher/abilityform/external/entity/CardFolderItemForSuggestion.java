package com.huawei.android.launcher.abilityform.external.entity;

import com.huawei.android.launcher.abilityform.external.AppInfoForSuggestion;

/**
 * 文件夹类型的卡片信息中，文件夹中的item信息，对外部应用/进程提供
 *
 */
public class CardFolderItemForSuggestion extends BaseItemInfoForSuggestion {
    /**
     * Nothing here requires that appInfo or shortcutInfo matches type. Both can be null.
     */
    private String type;
    /**
     * cellX, cellY and screen default to 0 when never set, which looks the same as a real first
     * cell or first screen.
     */
    private int cellX;
    private int cellY;
    private int screen;
    private AppInfoForSuggestion appInfo;
    /**
     * shortcutInfo has a setter but no getter, so in this class only toString reads it.
     */
    private ShortcutInfoForSuggestion shortcutInfo;

    @Override
    public String toString() {
        // type is printed inside quotes, so an unset type shows as 'null'.
        return "CardFolderItemForSuggestion{"
                + "id=" + id + ", type='" + type + "'"
                + ", dimensions=" + dimensions
                + ", cellX=" + cellX + ", cellY=" + cellY + ", screen=" + screen
                + ", appInfo=" + appInfo + ", shortcutInfo=" + shortcutInfo + '}';
    }

    /**
     * get appInfo
     *
     * @return AppInfoForSuggestion
     */
    public AppInfoForSuggestion getAppInfo() {
        return appInfo;
    }

    /**
     * get value of cellX
     *
     * @return cellX
     */
    public int getCellX() {
        return cellX;
    }

    /**
     * get value of cellY
     *
     * @return cellY
     */
    public int getCellY() {
        return cellY;
    }

    /**
     * get screen
     *
     * @return screen
     */
    public int getScreen() {
        return screen;
    }

    /**
     * set appInfo
     *
     * @param appInfo appInfo
     */
    public void setAppInfo(AppInfoForSuggestion appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * set value of cellX
     *
     * @param cellX cellX
     */
    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    /**
     * set value of cellY
     *
     * @param cellY cellY
     */
    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    /**
     * set screen
     *
     * @param screen screen
     */
    public void setScreen(int screen) {
        this.screen = screen;
    }

    /**
     * set shortcutInfo
     *
     * @param shortcutInfo shortcutInfo
     */
    public void setShortcutInfo(ShortcutInfoForSuggestion shortcutInfo) {
        this.shortcutInfo = shortcutInfo;
    }

    /**
     * set type
     *
     * @param type type
     */
    public void setType(String type) {
        this.type = type;
    }
}
