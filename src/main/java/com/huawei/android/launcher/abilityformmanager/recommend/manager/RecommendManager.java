/*
 * Coordinates the recommendation pool. On first use it registers six data sources with the shared
 * RecommendCardsDataPool and attaches the pool's index-change listener to the install and update
 * sources. Each getRecommendList call rebuilds the all-data map and counts one entry. It asks the
 * pool to reorder only when both the entry count and the time since the last refresh pass their
 * thresholds, and the returned list always comes from the pool. The counter and the timestamp are
 * reset together whenever a refresh is granted.
 */
package com.huawei.android.launcher.abilityformmanager.recommend.manager;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityformmanager.recommend.datapool.RecommendCardsDataPool;
import com.huawei.android.launcher.abilityformmanager.recommend.datasource.AppInstallDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datasource.AppUpdateDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datasource.BigDataDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datasource.HighFrequencyAppDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datasource.ServiceCenterDatasource;
import com.huawei.android.launcher.abilityformmanager.recommend.datasource.XiaoyiCardDatasource;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.List;
import java.util.Locale;

/**
 * 发现管理类
 */
public class RecommendManager {
    // 进入次数的阈值，默认进入3次后判断一下条件是否满足
    private static final int REFRESH_INTERVAL_TIME = SystemPropertiesEx.getInt("hw_mc.launcher.enter_recommend_count",
            3);
    // 获取进入时间阈值
    private static final int ENTER_RECOMMEND_INTERVAL_DAYS = SystemPropertiesEx.getInt(
            "hw_mc.launcher.enter_recommend_interval_days", 1);

    /**
     * Entries since the last granted refresh, compared against REFRESH_INTERVAL_TIME.
     */
    private int mEnterNum;
    /**
     * Milliseconds at init or at the last granted refresh, so the first refresh also needs the
     * full interval to pass after construction.
     */
    private long mRefreshTime;
    private RecommendCardsDataPool mCardsDataPool;

    private RecommendManager() {
        super();
        mEnterNum = 0;
        mRefreshTime = 0;
        mCardsDataPool = RecommendCardsDataPool.getInstance();
        // The pool must be assigned before this call, because init registers the sources on
        // mCardsDataPool.
        init();
    }

    public static synchronized RecommendManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 添加所有数据源
     */
    private void init() {
        // 大数据
        mCardsDataPool.addDataPool(BigDataDatasource.getInstance());
        // 高频应用
        mCardsDataPool.addDataPool(HighFrequencyAppDatasource.getInstance());
        // 新安装数据源
        mCardsDataPool.addDataPool(AppInstallDatasource.getInstance());
        // 小艺看点
        mCardsDataPool.addDataPool(XiaoyiCardDatasource.getInstance());
        // 应用更新
        mCardsDataPool.addDataPool(AppUpdateDatasource.getInstance());
        // 优选生活
        mCardsDataPool.addDataPool(ServiceCenterDatasource.getInstance());
        // 记录管理类初始化时间
        mRefreshTime = System.currentTimeMillis();
        // 监听新安装和应用更新数据源的数据下标变化
        AppInstallDatasource.getInstance().addDataIndexChangeListener(mCardsDataPool.getDataIndexChangeListener());
        // Both sources are given the listener object that the pool returns, so index changes from
        // either source go back to the pool.
        AppUpdateDatasource.getInstance().addDataIndexChangeListener(mCardsDataPool.getDataIndexChangeListener());
    }

    /**
     * 获取RecommendView展示的数据列表
     */
    public List<LauncherAbilityFormInfo> getRecommendList() {
        // 初始化所有数据hashmap
        mCardsDataPool.initAllDataMap();
        // The entry is counted before the check, so with the default of 3 the third entry can
        // already trigger a refresh.
        mEnterNum += 1;
        // initAllDataMap has already run on this call whether or not a refresh follows.
        if (isNeedRefreshPool()) {
            // 对数据池中数据重新排序
            mCardsDataPool.refreshPool();
        }
        return mCardsDataPool.getShowDataList();
    }

    /**
     * 判断是否需要进行数据重新排序
     */

    private boolean isNeedRefreshPool() {
        long currentTime = System.currentTimeMillis();
        // 86400000 ms is one day, and the long literal keeps the multiplication in long
        // arithmetic. The comparison is strict. Example: with an interval of 1 day and a refresh
        // at time T, an entry at T plus 25 hours gives true.
        boolean isMoreThanOneDay = currentTime - mRefreshTime > 86400000L
                * ENTER_RECOMMEND_INTERVAL_DAYS;
        Logger.info("RecommendManager ",
                String.format(Locale.ENGLISH,
                        "enter serviceCardSheet %d times, Whether the last time is more than one day：%b",
                        mEnterNum, isMoreThanOneDay));
        // Both conditions must hold. With the defaults, entries 1 and 2 never refresh. If entry 3
        // comes within the day, the counter keeps growing, and the first entry after the day
        // passes triggers the refresh.
        boolean isNeedRefresh = mEnterNum >= REFRESH_INTERVAL_TIME && isMoreThanOneDay;
        if (isNeedRefresh) {
            // Resetting both fields starts the next count-and-time window from this refresh.
            mEnterNum = 0;
            mRefreshTime = currentTime;
        }
        return isNeedRefresh;
    }

    private static class SingletonHolder {
        private static final RecommendManager INSTANCE = new RecommendManager();
    }
}
