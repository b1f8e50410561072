package com.huawei.android.launcher.quickstep.util;

import android.content.Context;
import android.graphics.Paint;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.quickstep.ClipImageInfo;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;

/**
 * Magic window: an app shown in two panes on a large screen (window mode 103). Its recents card
 * and exit window get the magic window's background colour behind the panes.
 */
public final class MagicWindowUtils {
    public static final boolean IS_MAGIC_WINDOW_ENABLE =
            SystemPropertiesEx.getBoolean("ro.config.hw_magic_window_enable", false);
    public static final boolean IS_FOLD_SCREEN_DEVICE =
            !SystemPropertiesEx.get("ro.config.hw_fold_disp", "").isEmpty();

    private MagicWindowUtils() {
    }

    /** The window turns with the screen only on a magic-window device that does not fold. */
    public static boolean isSupportMagicWindowOfRotation() {
        return IS_MAGIC_WINDOW_ENABLE && !IS_FOLD_SCREEN_DEVICE;
    }

    /** Paints the magic window's background when the window is one, at the given alpha. */
    public static void setMWRecentBgPaintInner(Context context, int windowingMode, Paint paint, float alpha,
            boolean isFadeIn) {
        if (!IS_MAGIC_WINDOW_ENABLE || windowingMode != MultiWindow.WINDOWING_MODE_MAGIC_WINDOW || paint == null) {
            return;
        }
        paint.setColor(context.getColor(R.color.magic_window_recent_bg));
        paint.setAlpha(Math.round(255 * (isFadeIn ? alpha : 1f - alpha)));
    }

    /** The same for the first picture of an exiting window, fading in with the animation's progress. */
    public static void setMWRecentBgPaintFadeIn(Context context, List<ClipImageInfo> infos, Paint paint,
            float progress, int drawCount) {
        if (infos == null || infos.isEmpty() || drawCount < 0) {
            return;
        }
        setMWRecentBgPaintInner(context, infos.get(0).getWindowMode(), paint, progress, true);
    }
}
