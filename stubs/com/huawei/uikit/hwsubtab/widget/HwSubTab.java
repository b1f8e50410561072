/*
 * Stand-in for Huawei's UI kit sub-tab, com.huawei.uikit.hwsubtab.widget.HwSubTab: one titled tab of a
 * tab strip, with its listener and its position in the strip.
 */
package com.huawei.uikit.hwsubtab.widget;

public class HwSubTab {
    private final CharSequence mText;

    private HwSubTabListener mSubTabListener;

    private int mPosition = -1;

    public HwSubTab(CharSequence text) {
        mText = text;
    }

    public CharSequence getText() {
        return mText;
    }

    public HwSubTab setSubTabListener(HwSubTabListener listener) {
        mSubTabListener = listener;
        return this;
    }

    public HwSubTabListener getSubTabListener() {
        return mSubTabListener;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
