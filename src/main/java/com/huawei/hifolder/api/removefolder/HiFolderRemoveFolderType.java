/*
 * Holds the one shared remove-folder instance, typed as RemoveFolderImpl rather than
 * IRemoveFolder, and the private constructor keeps this holder from being instantiated.
 */
package com.huawei.hifolder.api.removefolder;

import com.huawei.hifolder.api.removefolder.impl.RemoveFolderImpl;

public class HiFolderRemoveFolderType {

    public static final RemoveFolderImpl REMOVE_FOLDER_API = new RemoveFolderImpl();

    /**
     * 私有化 sdk类的默认构造函数
     */
    private HiFolderRemoveFolderType() {
    }
}
