/*
 * Snapshot of a platform RankingMap, stored as a map from notification key to RankingHop. The
 * constructor walks the map's ordered keys and copies each ranking. getRankings turns the stored
 * entries back into an array of platform Ranking objects. A map with no keys gives an empty
 * snapshot, and getRankings reports that as null.
 */
package com.huawei.android.launcher.communication.entry.notification;

import android.service.notification.NotificationListenerService;
import android.util.ArrayMap;

import com.huawei.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * RankingMapHop
 */
public class RankingMapHop {
    @SerializedName("rankings")
    private ArrayMap<String, RankingHop> mRankings;

    public RankingMapHop() {
    }

    public RankingMapHop(NotificationListenerService.RankingMap rankingMap) {
        // The map is created before the early return, so even an empty source leaves a non-null,
        // empty map.
        mRankings = new ArrayMap<>();
        String[] keys = rankingMap.getOrderedKeys();
        if (keys == null || keys.length == 0) {
            return;
        }
        for (String key : keys) {
            // A new Ranking is made for each key because getRanking fills the object it is given.
            // Reusing one object would be safe only because RankingHop copies the values right
            // away.
            NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
            rankingMap.getRanking(key, ranking);
            mRankings.put(key, new RankingHop(ranking));
        }
    }

    /**
     * get notification ranking
     * <p>
     *
     * @return notification ranking
     */
    public NotificationListenerService.Ranking[] getRankings() {
        // Both a never-filled map and an empty one give null rather than an empty array, so
        // callers must check for null.
        if (mRankings == null || mRankings.isEmpty()) {
            return null;
        }
        // Entries come out in the ArrayMap's own iteration order, which need not match the ordered
        // keys the snapshot was built from.
        List<RankingHop> list = new ArrayList<>(mRankings.values());
        NotificationListenerService.Ranking[] r = new NotificationListenerService.Ranking[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            r[i] = list.get(i).getRanking();
        }
        return r;
    }
}
