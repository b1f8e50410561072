package com.huawei.android.launcher.productive;

import android.widget.LinearLayout;


public class PcFolder extends LinearLayout {
}
