package com.huawei.android.launcher;


public class InstallWidgetReceiver {
}
