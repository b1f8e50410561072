package com.huawei.android.launcher.graphics;

/**
 * How a surface is rotated against the natural (portrait) orientation of the display.
 */
public final class RotationMode {
    public static final RotationMode NORMAL = new RotationMode(false);

    public static final RotationMode ROTATION_LANDSCAPE = new RotationMode(true);

    /**
     * Whether width and height are swapped.
     */
    public final boolean isTransposed;

    private RotationMode(boolean isTransposed) {
        this.isTransposed = isTransposed;
    }
}
