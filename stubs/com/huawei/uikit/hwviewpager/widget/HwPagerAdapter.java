/*
 * Stand-in for Huawei's UI kit adapter com.huawei.uikit.hwviewpager.widget.HwPagerAdapter, on the
 * androidx PagerAdapter it mirrors.
 */
package com.huawei.uikit.hwviewpager.widget;

import androidx.viewpager.widget.PagerAdapter;

public abstract class HwPagerAdapter extends PagerAdapter {
}
