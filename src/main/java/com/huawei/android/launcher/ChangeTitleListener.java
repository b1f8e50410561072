package com.huawei.android.launcher;

/**
 * new style title
 */
public interface ChangeTitleListener {
    /**
     * Change  tile in  folder
     *
     * @param newTitle the new title
     * @param currentPage changed  title of view
     * @param needScroll whether need change title
     */
    void changeTitle(int newTitle, int currentPage, boolean needScroll);
}
