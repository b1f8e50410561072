/*
 * Turns a platform Notification into a serializable snapshot and later rebuilds an equivalent
 * Notification from that snapshot. The four-argument constructor copies channel, grouping, flags,
 * timing, color and text extras. It encodes an app icon only for posted notifications and reduces
 * pending intents to booleans. getNotification reverses this through Notification.Builder. It then
 * puts the fields the builder does not set into extras, together with custom marker keys.
 * hasTitleOrContent and isAutoCancel answer questions from the snapshot alone.
 */
package com.huawei.android.launcher.communication.entry.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.android.launcher.utils.IconUtils;
import com.huawei.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * NotificationHop
 */
public class NotificationHop {
    /**
     * These custom extras keys are written by getNotification. The heads-up sticky and ringtone
     * keys are also read in the constructor, so their strings must match on both sides.
     */
    private static final String EXTRA_CONTENT_INTENT = "has_content_intent";
    private static final String EXTRA_FULL_SCREEN_INTENT = "has_full_screen_intent";
    private static final String EXTRA_HEADS_UP_STICKY = "hw_keep_headsup_sticky";
    private static final String EXTRA_SUPER_LAUNCHER = "from_super_launcher";
    private static final String EXTRA_SHOULD_RINGTONE = "notification_should_ringtone";
    private static final String EXTRA_SHOW_HEADS_UP = "super_launcher_show_headsup";

    /**
     * Heads-up display is allowed only for these three package names, and only when the
     * notification category is CATEGORY_CALL.
     */
    private static final String[] SUPER_LAUNCHER_ALLOW_HEADS_UP_PKGS = new String[]{
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.huawei.ohos.hms.pushdemo"
    };

    @SerializedName("channelId")
    private String mChannelId;

    @SerializedName("category")
    private String mCategory;

    @SerializedName("groupKey")
    private String mGroupKey;

    @SerializedName("sortKey")
    private String mSortKey;

    @SerializedName("groupAlertBehavior")
    private int mGroupAlertBehavior;

    /**
     * Raw notification flags. They are read by isAutoCancel and hasTitleOrContent, and they
     * overwrite the rebuilt notification's flags.
     */
    @SerializedName("flags")
    private int mFlags;

    @SerializedName("when")
    private long mWhen;

    /**
     * Base64 text of the app icon. It is set only for posted notifications, so for other kinds it
     * stays null and getNotification uses the icon passed in.
     */
    @SerializedName("smallIcon")
    private String mSmallIcon;

    @SerializedName("color")
    private int mColor;

    /**
     * The pending intents themselves are not carried, only whether they existed. The rebuilt
     * notification exposes this through the EXTRA_CONTENT_INTENT extra.
     */
    @SerializedName("hasContentIntent")
    private boolean hasContentIntent;

    @SerializedName("hasFullScreenIntent")
    private boolean hasFullScreenIntent;

    @SerializedName("isShowHeadsUp")
    private boolean isShowHeadsUp;

    @SerializedName("extraTitle")
    private String mExtraTitle;

    @SerializedName("extraText")
    private String mExtraText;

    @SerializedName("extraTitleBig")
    private String mExtraTitleBig;

    @SerializedName("extraSummaryText")
    private String mExtraSummaryText;

    @SerializedName("extraSubText")
    private String mExtraSubText;

    @SerializedName("extraInfoText")
    private String mExtraInfoText;

    @SerializedName("showWhen")
    private boolean isShowWhen;

    @SerializedName("extraProgress")
    private int mExtraProgress;

    @SerializedName("extraProgressMax")
    private int mExtraProgressMax;

    @SerializedName("extraProgressIndeterminate")
    private boolean isExtraProgressIndeterminate;

    @SerializedName("keepHeadsUpSticky")
    private boolean isKeepHeadsUpSticky;

    @SerializedName("shouldRingtone")
    private boolean shouldRingtone;

    public NotificationHop() {
    }

    /**
     * n is dereferenced at once and must not be null. pkg is used both to look up the icon and to
     * check the heads-up allow list.
     */
    public NotificationHop(int nfType, Notification n, Context context, String pkg) {
        mChannelId = n.getChannelId();
        mCategory = n.category;
        mGroupKey = n.getGroup();
        mSortKey = n.getSortKey();
        mGroupAlertBehavior = n.getGroupAlertBehavior();
        mFlags = n.flags;
        mWhen = n.when;
        // Icon encoding is skipped for remove and ranking-update kinds. When the encoding yields
        // no value, mSmallIcon stays null.
        if (nfType == NfType.TYPE_POST_NOTIFICATION) {
            mSmallIcon = IconUtils.bitmap2Base64(IconUtils.getAdaptiveAppIcon(pkg, context).orElse(null))
                    .orElse(null);
        }
        mColor = n.color;
        // A full-screen intent alone also counts. For example, contentIntent null with
        // fullScreenIntent set makes both this flag and hasFullScreenIntent true.
        hasContentIntent = (n.contentIntent != null) || (n.fullScreenIntent != null);
        hasFullScreenIntent = n.fullScreenIntent != null;
        // Both conditions must hold. For example, an allowed package with a category other than
        // CATEGORY_CALL gives false.
        isShowHeadsUp = Arrays.asList(SUPER_LAUNCHER_ALLOW_HEADS_UP_PKGS).contains(pkg)
                && Notification.CATEGORY_CALL.equals(mCategory);

        // When extras is null, all text fields stay null, the ints stay 0 and the booleans stay
        // false.
        if (n.extras != null) {
            mExtraTitle = n.extras.getString(Notification.EXTRA_TITLE);
            mExtraText = n.extras.getString(Notification.EXTRA_TEXT);
            mExtraTitleBig = n.extras.getString(Notification.EXTRA_TITLE_BIG);
            mExtraSummaryText = n.extras.getString(Notification.EXTRA_SUMMARY_TEXT);
            mExtraSubText = n.extras.getString(Notification.EXTRA_SUB_TEXT);
            mExtraInfoText = n.extras.getString(Notification.EXTRA_INFO_TEXT);
            isShowWhen = n.extras.getBoolean(Notification.EXTRA_SHOW_WHEN);
            mExtraProgress = n.extras.getInt(Notification.EXTRA_PROGRESS);
            mExtraProgressMax = n.extras.getInt(Notification.EXTRA_PROGRESS_MAX);
            isExtraProgressIndeterminate = n.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE);
            // A missing key reads as false for these two custom flags.
            isKeepHeadsUpSticky = n.extras.getBoolean(EXTRA_HEADS_UP_STICKY, false);
            shouldRingtone = n.extras.getBoolean(EXTRA_SHOULD_RINGTONE, false);
        }
    }

    /**
     * return Notification
     * <p>
     *
     * @param context remote service context
     * @param icon icon
     * @return Notification
     */
    public Notification getNotification(Context context, Icon icon) {
        // When the stored icon cannot be turned into an Icon, for example because it was never
        // encoded, the caller's icon is used.
        Icon smallIcon = IconUtils.base64ToIcon(mSmallIcon).orElse(icon);
        // The channel id comes from the source notification. The big title, summary, sub, info and
        // progress values are not builder calls and are written into extras below.
        Notification n = new Notification.Builder(context, mChannelId)
                .setContentTitle(mExtraTitle)
                .setContentText(mExtraText)
                .setCategory(mCategory)
                .setGroup(mGroupKey)
                .setSortKey(mSortKey)
                .setGroupAlertBehavior(mGroupAlertBehavior)
                .setWhen(mWhen)
                .setShowWhen(isShowWhen)
                .setSmallIcon(smallIcon)
                .setColor(mColor)
                .build();
        // Set after build so the source flags replace whatever flags the builder derived. This
        // brings back bits such as FLAG_AUTO_CANCEL that isAutoCancel checks.
        n.flags = mFlags;
        // Guards the puts below in case build left extras unset.
        if (n.extras == null) {
            n.extras = new Bundle();
        }
        n.extras.putString(Notification.EXTRA_TITLE_BIG, mExtraTitleBig);
        n.extras.putString(Notification.EXTRA_SUMMARY_TEXT, mExtraSummaryText);
        n.extras.putString(Notification.EXTRA_SUB_TEXT, mExtraSubText);
        n.extras.putString(Notification.EXTRA_INFO_TEXT, mExtraInfoText);
        n.extras.putInt(Notification.EXTRA_PROGRESS, mExtraProgress);
        n.extras.putInt(Notification.EXTRA_PROGRESS_MAX, mExtraProgressMax);
        n.extras.putBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE, isExtraProgressIndeterminate);
        // Marks every rebuilt notification as coming from this path, so the receiving side can
        // tell it apart from local notifications.
        n.extras.putBoolean(EXTRA_SUPER_LAUNCHER, true);
        n.extras.putBoolean(EXTRA_CONTENT_INTENT, hasContentIntent);
        n.extras.putBoolean(EXTRA_FULL_SCREEN_INTENT, hasFullScreenIntent);
        n.extras.putBoolean(EXTRA_HEADS_UP_STICKY, isKeepHeadsUpSticky);
        n.extras.putBoolean(EXTRA_SHOW_HEADS_UP, isShowHeadsUp);
        n.extras.putBoolean(EXTRA_SHOULD_RINGTONE, shouldRingtone);
        return n;
    }

    /**
     * has title or content
     * <p>
     *
     * @return has title or content
     */
    public boolean hasTitleOrContent() {
        // notifications carrying flag 0x200 always count as having content
        if ((mFlags & 0x200) != 0) {
            return true;
        }
        // Only these four fields are checked. A notification with only a big title or summary text
        // counts as empty. For example, mExtraSubText "x" with everything else empty gives true.
        return !TextUtils.isEmpty(mExtraText)
                || !TextUtils.isEmpty(mExtraTitle)
                || !TextUtils.isEmpty(mExtraSubText)
                || !TextUtils.isEmpty(mExtraInfoText);
    }

    /**
     * has contentIntent
     * <p>
     *
     * @return has contentIntent
     */
    public boolean hasContentIntent() {
        return hasContentIntent;
    }

    public boolean isAutoCancel() {
        // Needs the auto-cancel bit set and the foreground-service bit clear. For example, flags
        // holding both bits give false.
        return (mFlags & Notification.FLAG_AUTO_CANCEL) == Notification.FLAG_AUTO_CANCEL
                && (mFlags & Notification.FLAG_FOREGROUND_SERVICE) == 0;
    }

    public boolean isShouldRingtone() {
        return shouldRingtone;
    }

    /**
     * The change shows up in the EXTRA_SHOULD_RINGTONE extra the next time getNotification runs.
     */
    public void setShouldRingtone(boolean shouldRingtone) {
        this.shouldRingtone = shouldRingtone;
    }
}
