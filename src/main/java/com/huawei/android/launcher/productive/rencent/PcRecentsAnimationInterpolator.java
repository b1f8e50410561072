package com.huawei.android.launcher.productive.rencent;


public class PcRecentsAnimationInterpolator {
}
