/*
 * Recognises recent tasks that run on a display other than the default one and supplies what their
 * card needs: the app's activity icon, a dimmed copy of the thumbnail, and a centred white note
 * drawn over the card. The helpers keep no state and need no call order. addMask swaps the bitmap
 * inside the ThumbnailData it is given. The icon and the note read the application context from
 * AppGlobals and give nothing when it is absent.
 */
package com.huawei.android.launcher.quickstep.util;

import android.app.AppGlobals;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Display;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.huawei.android.launcher.R;

import java.util.Optional;

/**
 * A projecting task runs on another display than the phone's (cast or projected). Its card shows
 * the thumbnail dimmed, with a note that the app is projected.
 */
public final class ProjectingTaskUtils {
    private static final int MASK_COLOR = 0x99000000;
    private static final float TEXT_SIZE_RATIO = 0.05f;

    private ProjectingTaskUtils() {
    }

    public static boolean isProjectingTask(Task task) {
        // Both DEFAULT_DISPLAY and INVALID_DISPLAY count as not projecting, so a key whose display
        // id was never set is not shown as projected.
        return task != null && task.key != null && task.key.displayId != Display.DEFAULT_DISPLAY
                && task.key.displayId != Display.INVALID_DISPLAY;
    }

    /** The icon of the task's app. */
    public static Optional<Drawable> getProjectingTaskIcon(Task task) {
        Context context = AppGlobals.getInitialApplication();
        if (context == null || task == null || task.key == null || task.key.getComponent() == null) {
            return Optional.empty();
        }
        try {
            // getActivityIcon throws NameNotFoundException when the component is no longer
            // installed; that becomes an empty Optional rather than an error for the card.
            return Optional.of(context.getPackageManager().getActivityIcon(task.key.getComponent()));
        } catch (PackageManager.NameNotFoundException e) {
            return Optional.empty();
        }
    }

    /** Dims the thumbnail. */
    public static void addMask(ThumbnailData thumbnailData) {
        if (thumbnailData == null || thumbnailData.thumbnail == null) {
            return;
        }
        // The thumbnail bitmap may be immutable, so the dimming is drawn on a mutable ARGB_8888
        // copy, which then replaces it in thumbnailData.
        Bitmap masked = thumbnailData.thumbnail.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(masked).drawColor(MASK_COLOR);
        thumbnailData.thumbnail = masked;
    }

    /** Writes the projecting note in the middle of the card. */
    public static void drawIconAndText(Canvas canvas, int width, int height) {
        Context context = AppGlobals.getInitialApplication();
        if (context == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is a tenth of the card's shorter side (0.05 × 2), never below 1 px; a 400×600
        // card gets 400 × 0.05 × 2 = 40 px text.
        paint.setTextSize(Math.max(1f, Math.min(width, height) * TEXT_SIZE_RATIO * 2));
        // With centre alignment x is the text's middle, but y is its baseline, so the note sits
        // slightly above the card's centre.
        canvas.drawText(context.getString(R.string.recents_projecting_task), width / 2f, height / 2f, paint);
    }
}
