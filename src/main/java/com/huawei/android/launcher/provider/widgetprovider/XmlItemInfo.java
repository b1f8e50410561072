package com.huawei.android.launcher.provider.widgetprovider;

/**
 * The place that a layout configuration file gives an item (matched by package, class and
 * container): its screen, cell and spans, as the file's text.
 */
public class XmlItemInfo {
    private final String mScreen;

    private final String mX;

    private final String mY;

    private final String mSpanX;

    private final String mSpanY;

    /**
     * The package, class and container identify the entry in its file; the place is what is kept.
     */
    public XmlItemInfo(String packageName, String className, String container, String screen, String x, String y,
            String spanX, String spanY) {
        mScreen = screen;
        mX = x;
        mY = y;
        mSpanX = spanX;
        mSpanY = spanY;
    }

    public String getScreen() {
        return mScreen;
    }

    public String getX() {
        return mX;
    }

    public String getY() {
        return mY;
    }

    public String getSpanX() {
        return mSpanX;
    }

    public String getSpanY() {
        return mSpanY;
    }
}
