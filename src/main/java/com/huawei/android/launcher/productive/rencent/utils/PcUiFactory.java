package com.huawei.android.launcher.productive.rencent.utils;


public final class PcUiFactory {
}
