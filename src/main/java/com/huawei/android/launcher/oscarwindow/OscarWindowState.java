/*
 * States for the multi-window button list and its cards, covering fly-in animation visibility and
 * hot-zone states.
 */
package com.huawei.android.launcher.oscarwindow;

/**
 * 智慧多窗按钮以及奇奥卡片相关状态
 * GONE：仅仅用于智慧多窗列表显隐
 * BG_VISIBLE：列表背景和标题显隐，用于飞入动画时控制
 * ICON_VISIBLE：列表图标显隐，用于飞入动画时控制
 *
 */
public enum OscarWindowState {
    GONE, VISIBLE, BG_VISIBLE, ICON_VISIBLE, IN_SPILT_HOT, IN_FLOAT_HOT, IN_MID_HOT
}
