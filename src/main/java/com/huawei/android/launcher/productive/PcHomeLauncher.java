package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.BaseDraggingActivity;
import com.huawei.android.launcher.LauncherModel;


public abstract class PcHomeLauncher extends BaseDraggingActivity implements LauncherModel.Callbacks {
}
