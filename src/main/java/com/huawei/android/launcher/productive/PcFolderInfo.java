package com.huawei.android.launcher.productive;

import android.content.Context;

import com.huawei.android.launcher.FolderInfo;

/**
 * A folder of the PC desktop: the folder's data, with the icon that shows it on the desktop.
 */
public class PcFolderInfo extends FolderInfo {
    private PcFolderIcon mPcHomeFolderIcon;

    public PcFolderInfo() {
        super();
    }

    public PcFolderInfo(Context context, int itemType) {
        super(context, itemType);
    }

    /** The icon of the folder on the desktop; null until the folder is bound. */
    public PcFolderIcon getPcHomeFolderIcon() {
        return mPcHomeFolderIcon;
    }

    public void setPcHomeFolderIcon(PcFolderIcon icon) {
        mPcHomeFolderIcon = icon;
    }
}
