package com.huawei.android.launcher.productive;

import android.widget.FrameLayout;


public class PcCellLayout extends FrameLayout {
}
