/*
 * A lazily bound holder for the platform notification service, kept as one shared instance. It
 * offers helpers that fill a Ranking, test a PendingIntent, and take three pass-through
 * notification calls. The pass-through calls do nothing when no service is found, and throw
 * RemoteException when one is.
 */
package com.android.systemui.shared.system;

import android.app.INotificationManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.pm.ShortcutInfo;
import android.os.RemoteException;
import android.service.notification.NotificationListenerService;
import android.service.notification.NotificationRankingUpdate;
import android.service.notification.SnoozeCriterion;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

public class NotificationManagerWrapperEx {
    private static final NotificationManagerWrapperEx INSTANCE = new NotificationManagerWrapperEx();
    private INotificationManager mImpl;

    private NotificationManagerWrapperEx() {
    }

    /**
     * The first non-null service is cached. A null lookup is not cached, so the next call tries
     * again.
     */
    private INotificationManager getImpl() {
        if (mImpl == null) {
            mImpl = NotificationManager.getService();
        }
        return mImpl;
    }

    public static NotificationManagerWrapperEx getInstance() {
        return INSTANCE;
    }

    /**
     * Passes every argument through in order. It then adds IMPORTANCE_UNSPECIFIED and false for
     * the two trailing parameters that this signature does not expose.
     */
    public void populate(NotificationListenerService.Ranking ranking, String key, int rank, boolean matchesInterruptionFilter, int visibilityOverride, int suppressedVisualEffects, int importance, CharSequence explanation, String overrideGroupKey, NotificationChannel channel, ArrayList<String> overridePeople, ArrayList<SnoozeCriterion> snoozeCriteria, boolean showBadge, int userSentiment, boolean hidden, long lastAudiblyAlertedMs, boolean noisy, ArrayList<Notification.Action> smartActions, ArrayList<CharSequence> smartReplies, boolean canBubble, boolean isTextChanged, boolean isConversation, ShortcutInfo shortcutInfo, int rankingAdjustment, boolean isBubble) {
        ranking.populate(key, rank, matchesInterruptionFilter, visibilityOverride, suppressedVisualEffects, importance, explanation, overrideGroupKey, channel, overridePeople, snoozeCriteria, showBadge, userSentiment, hidden, lastAudiblyAlertedMs, noisy, smartActions, smartReplies, canBubble, isTextChanged, isConversation, shortcutInfo, rankingAdjustment, isBubble,
                NotificationManager.IMPORTANCE_UNSPECIFIED, false);
    }

    public boolean isActivityIntent(PendingIntent intent) {
        return intent.isActivity();
    }

    /**
     * If the service is null, the call returns without effect; if the service exists, it throws.
     */
    public void notifyPostedForPassThrough(StatusBarNotification sbn, NotificationListenerService.Ranking[] rank) throws RemoteException {
        INotificationManager iNotificationManager = getImpl();
        if (iNotificationManager != null) {
            throw notOffered("notifyPostedForPassThrough");
        }
    }

    public void notifyRemoveForPassThrough(StatusBarNotification sbn) throws RemoteException {
        INotificationManager iNotificationManager = getImpl();
        if (iNotificationManager != null) {
            throw notOffered("notifyRemoveForPassThrough");
        }
    }

    public void notifyUpdateRankingForPassThrough(NotificationListenerService.Ranking[] ranking) throws RemoteException {
        INotificationManager iNotificationManager = getImpl();
        if (iNotificationManager != null) {
            throw notOffered("notifyUpdateRankingForPassThrough");
        }
    }

    /**
     * The pass-through calls are vendor additions to INotificationManager; this platform's service
     * has none, so it refuses them.
     */
    private static RemoteException notOffered(String name) {
        return new RemoteException(name + " is not offered by this platform");
    }
}
