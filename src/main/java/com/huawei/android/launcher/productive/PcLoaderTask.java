package com.huawei.android.launcher.productive;


public class PcLoaderTask implements Runnable {
}
