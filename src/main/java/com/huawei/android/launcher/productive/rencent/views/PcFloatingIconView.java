package com.huawei.android.launcher.productive.rencent.views;

import android.view.View;


public class PcFloatingIconView extends View {
}
