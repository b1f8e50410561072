package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.SmoothPagedView;


public abstract class PcWorkspace extends SmoothPagedView {
}
