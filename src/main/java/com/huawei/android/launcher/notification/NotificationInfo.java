/*
 * Snapshot of a status-bar notification taken when it is built. The key, title, text, icon
 * drawable, content intent and auto-cancel flag are copied into final fields, and the notification
 * itself is not kept. A click sends the content intent with a clip-reveal animation from the
 * clicked view, removes an auto-cancel notification by its key, and closes the popup.
 */
package com.huawei.android.launcher.notification;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;

/**
 * A posted notification as the long-press popup shows it: title, text, icon, and the intent its
 * click sends.
 */
public class NotificationInfo implements View.OnClickListener {
    private static final String TAG = "NotificationInfo";

    private final String mNotificationKey;
    private final CharSequence mTitle;
    private final CharSequence mText;
    private final Drawable mIconDrawable;
    private final PendingIntent mIntent;
    private final boolean mIsAutoCancel;

    public NotificationInfo(Context context, StatusBarNotification sbn) {
        mNotificationKey = sbn.getKey();
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        // Both are empty when there are no extras. With extras but no title or text,
        // getCharSequence yields null.
        mTitle = extras == null ? "" : extras.getCharSequence(Notification.EXTRA_TITLE);
        mText = extras == null ? "" : extras.getCharSequence(Notification.EXTRA_TEXT);
        // The large icon is preferred, and the drawable is loaded here once, so the popup needs no
        // context later.
        Icon icon = notification.getLargeIcon() != null ? notification.getLargeIcon() : notification.getSmallIcon();
        mIconDrawable = icon == null ? null : icon.loadDrawable(context);
        mIntent = notification.contentIntent;
        mIsAutoCancel = (notification.flags & Notification.FLAG_AUTO_CANCEL) != 0;
    }

    public String getNotificationKey() {
        return mNotificationKey;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getText() {
        return mText;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    /**
     * Sends the notification's intent from the clicked view, cancels an auto-cancel notification
     * and closes the popup.
     */
    @Override
    public void onClick(View view) {
        if (mIntent == null || view == null) {
            return;
        }
        // The new window grows from the clicked view's own bounds, 0,0 to its width and height.
        Bundle options = ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getWidth(), view.getHeight())
                .toBundle();
        try {
            mIntent.send(null, 0, null, null, null, null, options);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled intent is only logged; the popup still closes below.
            Logger.warn(TAG, "onClick, the notification's intent was cancelled");
        }
        Launcher launcher = Launcher.getLauncher(view.getContext());
        // Only notifications flagged auto-cancel are removed; others stay posted after the click.
        if (mIsAutoCancel) {
            launcher.getPopupDataProvider().cancelNotification(mNotificationKey);
        }
        launcher.closeShortcutsContainer();
    }
}
