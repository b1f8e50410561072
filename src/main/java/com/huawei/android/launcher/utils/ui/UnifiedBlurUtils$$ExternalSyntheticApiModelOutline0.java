package com.huawei.android.launcher.utils.ui;

//desugar
