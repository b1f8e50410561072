/*
 * Holds the API name under which the switch request is sent.
 */
package com.huawei.hifolder.api.morerecommendswitch;

public class MoreRecommendSwitchNaming {

    public static final String MORE_RECOMMEND_SWITCH = "moreRecommend.API";
}
