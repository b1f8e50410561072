/*
 * Wraps one notification update for transfer. The kind code decides which parts are filled: a
 * ranking update carries only the ranking map, a removal carries only the status bar notification,
 * and a post carries both. The shorter constructors call the four-argument one with the right kind
 * code. The query methods pass through to the wrapped status bar notification or ranking map,
 * returning false or null when that part is missing. The ability name, clone index, hash code,
 * single-frame flag and pack index are not derived here. Callers set them through setters.
 */
package com.huawei.android.launcher.communication.entry.notification;

import android.content.Context;
import android.graphics.drawable.Icon;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.huawei.gson.annotations.SerializedName;

/**
 * NotificationPack
 */
public class NotificationPack {

    // VA使用
    private boolean mIsSingleFrame = false;
    private int mAppCloneIndex = 0; // 应用虚拟化所需参数，标记常规应用

    private String mAbilityName; // VA使用

    private String mHashCode; // VA使用

    // 超级桌面使用
    @SerializedName("nfType")
    private int mNfType;

    @SerializedName("rankingMap")
    private RankingMapHop mRankingMap;

    @SerializedName("sbn")
    private StatusBarNotificationHop mSbn;

    /**
     * Serialized as packIndex. It is set only through setPackIndex and has no meaning inside this
     * class.
     */
    @SerializedName("packIndex")
    private int mPackIndex;

    public NotificationPack() {
    }

    /**
     * Ranking-update pack. With no sbn or context, mSbn stays null.
     */
    public NotificationPack(NotificationListenerService.RankingMap rankingMap) {
        this(NfType.TYPE_UPDATE_RANKING, rankingMap, null, null);
    }

    /**
     * Removal pack. mRankingMap stays null, so getRankings returns null.
     */
    public NotificationPack(StatusBarNotification sbn, Context context) {
        this(NfType.TYPE_REMOVE_NOTIFICATION, null, sbn, context);
    }

    public NotificationPack(NotificationListenerService.RankingMap rankingMap, StatusBarNotification sbn,
            Context context) {
        this(NfType.TYPE_POST_NOTIFICATION, rankingMap, sbn, context);
    }

    /**
     * Each part is built only from non-null input. The status bar part also needs a non-null
     * context, so a null context leaves mSbn null even when sbn is given.
     */
    public NotificationPack(int nfType, NotificationListenerService.RankingMap rankingMap, StatusBarNotification sbn,
            Context context) {
        mNfType = nfType;
        if (rankingMap != null) {
            mRankingMap = new RankingMapHop(rankingMap);
        }
        if (sbn != null && context != null) {
            mSbn = new StatusBarNotificationHop(nfType, sbn, context);
        }
    }

    /**
     * sbn has contentIntent
     * <p>
     *
     * @return has contentIntent
     */
    public boolean hasContentIntent() {
        // Ranking-only packs have no sbn and report false.
        if (mSbn == null) {
            return false;
        }
        return mSbn.hasContentIntent();
    }

    /**
     * sbn has title or content
     * <p>
     *
     * @return has title or content
     */
    public boolean hasTitleOrContent() {
        if (mSbn == null) {
            return false;
        }
        return mSbn.hasTitleOrContent();
    }

    public boolean isAutoCancel() {
        // Packs without an sbn report false.
        return mSbn == null ? false : mSbn.isAutoCancel();
    }

    public boolean isShouldRingtone() {
        return mSbn == null ? false : mSbn.isShouldRingtone();
    }

    public void setShouldRingtone(boolean shouldRingtone) {
        // Does nothing on packs without an sbn, so the value is not kept anywhere.
        if (mSbn == null) {
            return;
        }
        mSbn.setShouldRingtone(shouldRingtone);
    }

    /**
     * used as return StatusBarNotification
     * <p>
     *
     * @param context remote service context
     * @param icon remote app icon
     * @return StatusBarNotification
     */
    public StatusBarNotification getSbn(Context context, Icon icon) {
        // Returns null for ranking-update packs and for packs built without a context.
        if (mSbn == null) {
            return null;
        }
        return mSbn.getSbn(context, icon);
    }

    /**
     * get notification ranking
     * <p>
     *
     * @return notification ranking
     */
    public NotificationListenerService.Ranking[] getRankings() {
        // Returns null for removal packs. RankingMapHop may also return null when it holds no
        // rankings.
        if (mRankingMap == null) {
            return null;
        }
        return mRankingMap.getRankings();
    }

    public String getAbilityName() {
        return mAbilityName;
    }

    public void setAbilityName(String abilityName) {
        mAbilityName = abilityName;
    }

    public int getAppCloneIndex() {
        return mAppCloneIndex;
    }

    public void setAppCloneIndex(int cloneIndex) {
        mAppCloneIndex = cloneIndex;
    }

    public String getHashCode() {
        return mHashCode;
    }

    public void setHashCode(String hashCode) {
        mHashCode = hashCode;
    }

    public boolean getIsSingleFrame() {
        return mIsSingleFrame;
    }

    public void setIsSingleFrame(boolean isSingleFrame) {
        mIsSingleFrame = isSingleFrame;
    }

    public int getNfType() {
        return mNfType;
    }

    public int getPackIndex() {
        return mPackIndex;
    }

    public void setPackIndex(int packIndex) {
        mPackIndex = packIndex;
    }
}
