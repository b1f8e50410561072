package com.huawei.android.launcher.folder;

import com.huawei.android.launcher.ShortcutInfo;

import java.util.List;

/**
 * when folder info change will trigger
 */
public interface FolderInfoListener {

    /**
     * when add a new app in folder
     * @param info added app
     */
    void onAdd(ShortcutInfo info);

    /**
     * when remove app from folder
     * @param info removed app
     */
    void onRemove(ShortcutInfo info);

    /**
     * when add a new app in folder without refreshing cardFolder workspace
     * @param item added app
     */
    void onAddNotRefreshCardFolderWorkspace(ShortcutInfo item);

    /**
     * when removing app out of folder without refreshing cardFolder workspace
     * @param item removed app
     */
    void onRemoveNotRefreshCardFolderWorkspace(ShortcutInfo item);

    /**
     * when some apps re-order
     *
     * @param item added app or null
     */
    void onAddToOriPosition(ShortcutInfo item);

    /**
     * when some apps location change
     */
    void onItemsChanged();

    /**
     * when title changed
     * @param title folder title
     */
    void onTitleChanged(CharSequence title);

    /**
     * when remove sdCard app, the folder item will change
     *
     * @param list old folder items
     */
    void onRemoveSdCardApps(List<ShortcutInfo> list);

}
