package com.huawei.android.launcher.wisdomlayout.color;

/**
 * The colours the colour layout sorts home-screen items by. The index is the colour's code in
 * the fill-form configuration (its colorType attribute); the enum order is the order the groups
 * are made, merged and chosen in.
 */
public enum ColorType {
    BLACK(0, "black"),
    GRAY(2, "gray"),
    WHITE(3, "white"),
    RED(4, "red"),
    ORANGE(5, "orange"),
    YELLOW(6, "yellow"),
    GREEN(7, "green"),
    CYAN(8, "cyan"),
    BLUE(9, "blue"),
    PURPLE(10, "purple");

    private final int mColorIndex;
    private final String mColorDescribe;

    ColorType(int colorIndex, String colorDescribe) {
        mColorIndex = colorIndex;
        mColorDescribe = colorDescribe;
    }

    public int getColorIndex() {
        return mColorIndex;
    }

    public String getColorDescribe() {
        return mColorDescribe;
    }
}
