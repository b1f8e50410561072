package com.huawei.android.launcher.productive.allapp;

/**
 * Where the app list is scrolled to: the first visible row, its height and how far its top is
 * scrolled above the list's top.
 */
public class ScrollPositionState {
    public int rowIndex;
    public int rowTopOffset;
    public int rowHeight;
}
