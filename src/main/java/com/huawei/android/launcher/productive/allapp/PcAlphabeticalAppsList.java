package com.huawei.android.launcher.productive.allapp;


public class PcAlphabeticalAppsList {
}
