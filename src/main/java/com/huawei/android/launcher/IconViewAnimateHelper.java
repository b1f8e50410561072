package com.huawei.android.launcher;

import android.graphics.Canvas;
import android.view.View;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.uikit.animations.drawable.HwScaledRoundEclipseClipDrawable;

/**
 * The download progress over an icon: a mask of the given colour whose round window opens with the
 * download, drawn dimmer while the download is paused.
 */
public final class IconViewAnimateHelper {
    private static final float DOWNLOADING_RADIUS_RATIO = 0.7f;

    private static final int PAUSED_ALPHA = 0x99;

    private IconViewAnimateHelper() {
    }

    public static HwScaledRoundEclipseClipDrawable createEclipseDrawable(int iconSize, int color, int level) {
        HwScaledRoundEclipseClipDrawable drawable = new HwScaledRoundEclipseClipDrawable(color, DOWNLOADING_RADIUS_RATIO);
        drawable.setBounds(0, 0, iconSize, iconSize);
        drawable.setLevel(Math.max(level, 0));
        return drawable;
    }

    /**
     * Draws the mask over the icon square of the view (centred, below the top padding).
     */
    public static void drawEclipseAnimate(View view, Canvas canvas, HwScaledRoundEclipseClipDrawable drawable,
            boolean isDownloadPaused, int iconSize) {
        if (view == null || canvas == null || drawable == null) {
            return;
        }
        int left = view.getScrollX() + (view.getWidth() - iconSize) / 2;
        int top = view.getScrollY() + view.getPaddingTop();
        drawable.setBounds(left, top, left + iconSize, top + iconSize);
        drawable.setAlpha(isDownloadPaused ? PAUSED_ALPHA : 0xFF);
        drawable.draw(canvas);
    }

    /**
     * The pause between two steps of a download animation thread.
     */
    public static void downloadThreadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Logger.warn("IconViewAnimateHelper", "download animation interrupted");
            Thread.currentThread().interrupt();
        }
    }
}
