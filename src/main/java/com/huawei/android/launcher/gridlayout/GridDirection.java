/*
 * Names the eight neighbouring directions plus the origin, each mapped to a unit offset where x
 * grows to the right and y grows downward.
 */
package com.huawei.android.launcher.gridlayout;

import com.huawei.android.launcher.layout.model.Spans;

import java.util.Locale;

public enum GridDirection {
    TOP,
    LEFT,
    BOTTOM,
    RIGHT,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    ORIGIN;

    /**
     * TOP is (0, -1), so a negative y offset means upward.
     */
    public Spans getDirSpans() {
        switch (this) {
            case TOP:
                return new Spans(0, -1);
            case LEFT:
                return new Spans(-1, 0);
            case BOTTOM:
                return new Spans(0, 1);
            case RIGHT:
                return new Spans(1, 0);
            case TOP_LEFT:
                return new Spans(-1, -1);
            case TOP_RIGHT:
                return new Spans(1, -1);
            case BOTTOM_LEFT:
                return new Spans(-1, 1);
            case BOTTOM_RIGHT:
                return new Spans(1, 1);
            case ORIGIN:
                return new Spans(0, 0);
            default: return new Spans();
        }
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "Dir:%s", getDirSpans());
    }

    /**
     * Only the signs matter, which makes this the inverse of getDirSpans for any offset: (3, -2)
     * gives TOP_RIGHT and (0, 0) gives ORIGIN.
     */
    public static GridDirection fromSpans(int spanX, int spanY) {
        if (spanX == 0) {
            if (spanY > 0) return BOTTOM;
            if (spanY < 0) return TOP;
            return ORIGIN;
        }
        if (spanX > 0) {
            if (spanY > 0) return BOTTOM_RIGHT;
            if (spanY < 0) return TOP_RIGHT;
            return RIGHT;
        }
        if (spanY > 0) return BOTTOM_LEFT;
        if (spanY < 0) return TOP_LEFT;
        return LEFT;
    }
}
