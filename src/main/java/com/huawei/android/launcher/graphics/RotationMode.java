package com.huawei.android.launcher.graphics;

/**
 * How a surface is rotated against the natural (portrait) orientation of the display.
 */
public final class RotationMode {
    public static final RotationMode NORMAL = new RotationMode(false, 0f);

    public static final RotationMode ROTATION_LANDSCAPE = new RotationMode(true, 90f);

    /**
     * Whether width and height are swapped.
     */
    public final boolean isTransposed;

    /**
     * Degrees (clockwise) that content drawn for the natural orientation is turned by in this mode.
     */
    public final float surfaceRotation;

    private RotationMode(boolean isTransposed, float surfaceRotation) {
        this.isTransposed = isTransposed;
        this.surfaceRotation = surfaceRotation;
    }
}
