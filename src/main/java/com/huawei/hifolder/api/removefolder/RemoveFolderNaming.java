/*
 * API name that RemoveFolderImpl attaches to each remove-folder request.
 */
package com.huawei.hifolder.api.removefolder;

public class RemoveFolderNaming {
    public static final String REMOVE_FOLDER = "removeFolder.API";
}
