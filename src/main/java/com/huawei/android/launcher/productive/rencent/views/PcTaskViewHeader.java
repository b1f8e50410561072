package com.huawei.android.launcher.productive.rencent.views;

import android.widget.FrameLayout;


public class PcTaskViewHeader extends FrameLayout {
}
