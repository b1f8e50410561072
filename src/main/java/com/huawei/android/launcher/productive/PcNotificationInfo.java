/*
 * Wraps one status-bar notification for the PC-mode launcher popup, copying its package, key,
 * title, text, content intent and flag bits once, when it is built. The constructor picks the
 * large icon, or else the small icon with the notification colour, and falls back to the default
 * app icon. onClick fires the content intent on the PC display with a clip-reveal animation. It
 * then schedules cancelling of auto-cancel notifications and closes the shortcuts popup and the
 * home dialog. getIconForBackground recolours only small icons, and shouldShowIconInBadge pairs
 * the chosen icon size with the badge icon type.
 */
package com.huawei.android.launcher.productive;

import android.app.ActivityOptions;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.view.View;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.graphics.IconPalette;
import com.huawei.android.launcher.notification.NotificationInfo;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.Logger;

public class PcNotificationInfo extends NotificationInfo {
    private final PendingIntent mIntent;

    /**
     * True when the notification had FLAG_AUTO_CANCEL; onClick then asks the popup data provider
     * to cancel it.
     */
    private final boolean mIsAutoCancel;

    /**
     * False for ongoing notifications (FLAG_ONGOING_EVENT set); callers read it through
     * getDismissable.
     */
    private final boolean mIsDismissable;

    private final String mNotificationKey;

    private final String mPkg;

    private final CharSequence mText;

    private final CharSequence mTitle;

    private int mBadgeIcon;

    private Drawable mIconDrawable;

    /**
     * Set from the notification colour only on the small-icon path, so it stays 0 for large icons;
     * getIconForBackground replaces it with a contrast-adjusted colour.
     */
    private int mIconColor;

    private boolean mIsIconLarge;

    public PcNotificationInfo(Context context, StatusBarNotification sbn) {
        super(context, sbn);
        this.mPkg = sbn.getPackageName();
        this.mNotificationKey = sbn.getKey();
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        // Without extras both strings become empty; with extras, Bundle.getCharSequence returns
        // null for a missing key, so title or text can still be null.
        if (extras != null) {
            this.mTitle = extras.getCharSequence(android.app.Notification.EXTRA_TITLE);
            this.mText = extras.getCharSequence(android.app.Notification.EXTRA_TEXT);
        } else {
            this.mTitle = "";
            this.mText = "";
            Logger.warn("PcNotificationInfo", " NotificationInfo get bundle is null!");
        }

        this.mBadgeIcon = notification.getBadgeIconType();
        // A small badge icon type means the large icon is not used.
        Icon largeIcon = null;
        if (this.mBadgeIcon != 1) {
            largeIcon = notification.getLargeIcon();
        }
        // Large icons keep their own colours, so mIconColor is not read here.
        if (largeIcon != null) {
            this.mIconDrawable = largeIcon.loadDrawable(context);
            this.mIsIconLarge = true;
        } else {
            this.mIconDrawable = notification.getSmallIcon().loadDrawable(context);
            this.mIconColor = sbn.getNotification().color;
            this.mIsIconLarge = false;
        }
        // When neither icon loads, the default app icon for the notification's user is used. The
        // badge type is reset to 0 (BADGE_ICON_NONE), so shouldShowIconInBadge returns false.
        if (this.mIconDrawable == null) {
            this.mIconDrawable =
                new BitmapDrawable(context.getResources(), LauncherApplication.getActiveInstance()
                    .getIconCache().getDefaultIcon(UserHandleCompat.fromUser(sbn.getUser())));
            this.mBadgeIcon = 0;
        }
        this.mIntent = notification.contentIntent;
        int flags = notification.flags;
        // Example: flags 0x12 has both FLAG_AUTO_CANCEL (0x10) and FLAG_ONGOING_EVENT (0x2),
        // giving auto-cancel true and dismissable false.
        this.mIsAutoCancel = (flags & Notification.FLAG_AUTO_CANCEL) != 0;
        this.mIsDismissable = (flags & Notification.FLAG_ONGOING_EVENT) == 0;
    }

    public PendingIntent getPendingIntent() {
        return this.mIntent;
    }

    public boolean getDismissable() {
        return this.mIsDismissable;
    }

    public CharSequence getTitle() {
        return this.mTitle;
    }

    public CharSequence getText() {
        return this.mText;
    }

    public String getPackage() {
        return this.mPkg;
    }

    public String getNotificationKey() {
        return this.mNotificationKey;
    }

    public void onClick(View view) {
        if (this.mIntent == null || view == null) {
            Logger.warn("PcNotificationInfo", "mIntent or view is null.");
            return;
        }
        // A click that is not in touch mode, such as a mouse click, is ignored unless the
        // productivity dock setting is on.
        if (!view.isInTouchMode() && !Settings.isProductivityDockEnable()) {
            Logger.warn("PcNotificationInfo",
                "!view.isInTouchMode() && !Settings.IS_PAD_PRODUCTIVITY_DOCK_ENABLE");
            return;
        }
        final PcHomeLauncher launcher = PcHomeLauncher.getLauncher(view.getContext());
        // Clicks are dropped while dragging is disabled or a drag is in progress, so a drag
        // gesture does not also launch the notification.
        if (!launcher.isDraggingEnabled()) {
            Logger.warn("PcNotificationInfo", "!launcher.isDraggingEnabled()");
            return;
        }
        if (launcher.getDragController().isDragging()) {
            Logger.warn("PcNotificationInfo", "launcher.getDragController().isDragging()");
            return;
        }
        // The reveal starts from the full bounds of the clicked view, and the launch is sent to
        // the PC display id.
        ActivityOptions opts =
            ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.getWidth(), view.getHeight());
        int displayId = PcUtils.getPcDisplayId();
        Logger.info("PcNotificationInfo", "get pc displayId: " + displayId);
        opts.setLaunchDisplayId(displayId);
        Bundle optsBundle = opts.toBundle();
        try {
            // Only the options bundle is passed; there is no fill-in intent, no callback and
            // result code 0.
            this.mIntent.send(null, 0, null, null, null, null, optsBundle);
        } catch (PendingIntent.CanceledException e) {
            Logger.warn("PcNotificationInfo", "onClick PendingIntent.CanceledException e = " + e.getMessage());
        }
        // Runs even when send threw CanceledException. The 500 ms delay on the helper executor
        // lets the launch start before the notification is removed by its key.
        if (this.mIsAutoCancel) {
            PcUtils.PC_UI_HELPER_EXECUTOR.getHandler()
                .postDelayed(new TaskWrapper(new Runnable() {
                    @Override
                    public void run() {
                        launcher.getPopupDataProvider().cancelNotification(mNotificationKey);
                    }
                }, "PcNotificationInfo.onClick"), 500L);
        }
        // The popup and any open home dialog close whatever the send result was.
        launcher.closeShortcutsContainer();
        PcHomeDialog pcHomeDialog = launcher.getPcHomeDialog();
        if (pcHomeDialog != null && pcHomeDialog.isShowing()) {
            pcHomeDialog.setShortCutToDismiss(false);
            pcHomeDialog.dismiss();
        }
    }

    public boolean isIconLarge() {
        return this.mIsIconLarge;
    }

    /**
     * Large icons are returned untouched. Small icons are tinted with a colour contrasted against
     * the given background colour.
     */
    public Drawable getIconForBackground(Context context, int background) {
        if (this.mIsIconLarge || context == null) {
            Logger.warn("PcNotificationInfo", "getIconForBackground, mIsIconLarge is null or context is null");
            return this.mIconDrawable;
        }
        this.mIconColor = IconPalette.resolveContrastColor(context, this.mIconColor, background);
        // mutate() keeps the tint from spreading to other drawables that share this drawable's
        // constant state; clearing the tint list first lets setTint take effect.
        Drawable mutateIconDrawable = this.mIconDrawable.mutate();
        mutateIconDrawable.setTintList(null);
        mutateIconDrawable.setTint(this.mIconColor);
        return mutateIconDrawable;
    }

    /**
     * Example: a small icon with badge type BADGE_ICON_SMALL gives true. A large icon is only
     * loaded when the type is not small, so it gives true only for BADGE_ICON_LARGE.
     */
    public boolean shouldShowIconInBadge() {
        return (!this.mIsIconLarge && this.mBadgeIcon == Notification.BADGE_ICON_SMALL)
                || (this.mIsIconLarge && this.mBadgeIcon == Notification.BADGE_ICON_LARGE);
    }
}
