package com.huawei.android.launcher.productive.rencent.views;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.PagedView;


public abstract class PcRecentsView<T extends BaseActivity> extends PagedView {
}
