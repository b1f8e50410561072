package com.huawei.android.launcher.productive.allapp;

import android.widget.FrameLayout;


public class PcAllAppsContainerView extends FrameLayout {
}
