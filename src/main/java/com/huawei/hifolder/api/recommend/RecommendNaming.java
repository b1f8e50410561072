/*
 * API name that RecommendAppImpl attaches to each app-list request.
 */
package com.huawei.hifolder.api.recommend;

public class RecommendNaming {
    public static final String GET_RECOMMEND_APPLIST = "recommend.applist";
}
