/*
 * Holds one shared RecommendApp instance, backed by RecommendAppImpl, for callers.
 */
package com.huawei.hifolder.api.recommend;

import com.huawei.hifolder.api.recommend.impl.RecommendAppImpl;

public class HiFolderRecommend {
    public static final RecommendApp APP_RECOMMEND_API = new RecommendAppImpl();
}
