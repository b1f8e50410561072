package com.huawei.android.launcher.productive;


public class PcRightTopMarkUpdaterManager {
}
