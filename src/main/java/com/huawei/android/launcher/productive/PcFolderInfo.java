package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.FolderInfo;


public class PcFolderInfo extends FolderInfo {
}
