/*
 * Holds the end listener, the list of item types and the folder for a folder-to-card-folder
 * change. All three are set in the constructor and read through getters.
 */
package com.huawei.android.launcher;

import java.util.List;

public class ChangeFolderToCardFolder {
    
    private CreateCardFolderEndListener mCreateCardFolderEndListener;
    
    /**
     * The caller's list is kept by reference, so later changes the caller makes show through
     * getmList.
     */
    private List<Integer> mList;
    
    private FolderAdd mFolderAdd;
    
    /**
     * CHANGE FOLDER TO CARD TASK
     * @param createCardFolderEndListener LISTENER 
     * @param list 文件夹ICON所在ITEM TYPE
     * @param folderAdd tobechanged folder
     * */
    public ChangeFolderToCardFolder(CreateCardFolderEndListener createCardFolderEndListener, 
            List<Integer> list, FolderAdd folderAdd) {
        mCreateCardFolderEndListener = createCardFolderEndListener;
        mList = list;
        mFolderAdd = folderAdd;
    }

    public CreateCardFolderEndListener getmCreateCardFolderEndListener() {
        return mCreateCardFolderEndListener;
    }

    public FolderAdd getmFolderAdd() {
        return mFolderAdd;
    }

    public List<Integer> getmList() {
        return mList;
    }
}
