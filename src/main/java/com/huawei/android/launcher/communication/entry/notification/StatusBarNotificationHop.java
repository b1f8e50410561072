/*
 * Copies the fields of a posted StatusBarNotification into an object that can be serialized, and
 * can later rebuild a StatusBarNotification from them. The constructor copies the identity fields:
 * package, id, tag, pid, uid, group key, post time and user. It wraps the Notification itself in a
 * NotificationHop, built against a context for the posting package. getSbn reverses this: it turns
 * mUserId back into a UserHandle and asks NotificationHop for a Notification. If the source had no
 * Notification, mNotification stays null, and every accessor then returns null or false, or does
 * nothing.
 */
package com.huawei.android.launcher.communication.entry.notification;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Icon;
import android.os.UserHandle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.huawei.android.app.NotificationEx;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.UserHandleEx;
import com.huawei.gson.annotations.SerializedName;

public class StatusBarNotificationHop {
    private static final String TAG = "StatusBarNotificationHop";
    /**
     * Passed to the rebuild call in getSbn as a second package argument, next to the original
     * mPkg.
     */
    private static final String VERIFY_PKG = "com.huawei.android.launcher";

    @SerializedName("pkg")
    private String mPkg;
    @SerializedName("id")
    private int mId;
    @SerializedName("tag")
    private String mTag;
    @SerializedName("initialPid")
    private int mInitialPid;
    @SerializedName("overrideGroupKey")
    private String mOverrideGroupKey;
    @SerializedName("uid")
    private int mUid;
    @SerializedName("postTime")
    private long mPostTime;
    @SerializedName("userId")
    private int mUserId;
    @SerializedName("notification")
    private NotificationHop mNotification;

    public StatusBarNotificationHop() {
    }

    /**
     * notificationId goes only to NotificationHop and is separate from mId, which keeps the id
     * taken from sbn.
     */
    public StatusBarNotificationHop(int notificationId, StatusBarNotification sbn, Context context) {
        mPkg = sbn.getPackageName();
        mId = sbn.getId();
        mTag = sbn.getTag();
        mInitialPid = NotificationEx.getInitialPid(sbn);
        mOverrideGroupKey = sbn.getOverrideGroupKey();
        mUid = sbn.getUid();
        mPostTime = sbn.getPostTime();
        mUserId = sbn.getUserId();
        Notification notification = sbn.getNotification();
        // Returning here leaves mNotification null, but the identity fields above are already
        // filled.
        if (notification == null) {
            return;
        }
        Logger.info(TAG, "StatusBarNotificationHop notification category: " + notification.category);
        // NotificationHop gets the posting package's context when one can be made, otherwise the
        // context passed in.
        Context mainContext = createNotificationContext(context, mPkg);
        mNotification = new NotificationHop(notificationId, notification, mainContext, mPkg);
    }

    public StatusBarNotification getSbn(Context context, Icon icon) {
        if (mNotification == null) {
            return null;
        }
        // Only the numeric user id is kept, so the UserHandle has to be rebuilt from it here.
        UserHandle userHandle = UserHandleEx.of(mUserId);
        return NotificationEx.getStatusBarNotification(mPkg, VERIFY_PKG, mId, mTag, mUid,
                mInitialPid, mNotification.getNotification(context, icon),
                userHandle, mOverrideGroupKey, mPostTime);
    }

    public boolean hasContentIntent() {
        if (mNotification == null) {
            return false;
        }
        return mNotification.hasContentIntent();
    }

    public boolean hasTitleOrContent() {
        if (mNotification == null) {
            return false;
        }
        return mNotification.hasTitleOrContent();
    }

    public boolean isAutoCancel() {
        if (mNotification == null) {
            return false;
        }
        return mNotification.isAutoCancel();
    }

    public boolean isShouldRingtone() {
        if (mNotification == null) {
            return false;
        }
        return mNotification.isShouldRingtone();
    }

    public void setShouldRingtone(boolean shouldRingtone) {
        if (mNotification == null) {
            return;
        }
        mNotification.setShouldRingtone(shouldRingtone);
    }

    /**
     * Returns a restricted context for pkg. It falls back to the given context when pkg is null or
     * empty, when the package is not found (logged), or when the call returns null.
     */
    private Context createNotificationContext(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return context;
        }
        try {
            Context notificationContext = context.createPackageContext(pkg, Context.CONTEXT_RESTRICTED);
            if (notificationContext != null) {
                return notificationContext;
            }
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.info(TAG, "createNotificationContext NameNotFoundException");
        }
        return context;
    }
}
