/*
 * Keeps three attributes of a notification ranking, its key, importance and override group key, in
 * a form that can be serialized. getRanking rebuilds a platform Ranking by passing these three
 * through NotificationManagerWrapperEx.populate, with fixed values for every other attribute. Any
 * ranking detail beyond these three is therefore lost in transfer.
 */
package com.huawei.android.launcher.communication.entry.notification;

import android.service.notification.NotificationListenerService;

import com.android.systemui.shared.system.NotificationManagerWrapperEx;
import com.huawei.gson.annotations.SerializedName;

/**
 * RankingHop
 */
public class RankingHop {
    @SerializedName("key")
    private String mKey;

    @SerializedName("importance")
    private int mImportance;

    @SerializedName("overrideGroupKey")
    private String mOverrideGroupKey;

    public RankingHop() {
    }

    /**
     * ranking must not be null. Only these three getters are read.
     */
    public RankingHop(NotificationListenerService.Ranking ranking) {
        mKey = ranking.getKey();
        mImportance = ranking.getImportance();
        mOverrideGroupKey = ranking.getOverrideGroupKey();
    }

    /**
     * Creates a new Ranking on each call. Changing what is carried means adding a field here and
     * putting it in the matching argument position of populate.
     */
    public NotificationListenerService.Ranking getRanking() {
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        NotificationManagerWrapperEx.getInstance().populate(ranking, mKey, -1, false, 0,
                0, mImportance, null, mOverrideGroupKey, null,
                null, null, false, 0, false, 0L, false,
                null, null, false, false, false, null, 0, false);
        return ranking;
    }
}
