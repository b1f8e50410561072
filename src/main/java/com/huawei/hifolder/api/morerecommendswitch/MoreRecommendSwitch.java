/*
 * Exposes one shared MoreRecommendSwitchImpl instance; the private constructor keeps this holder
 * class from being instantiated.
 */
package com.huawei.hifolder.api.morerecommendswitch;

import com.huawei.hifolder.api.morerecommendswitch.impl.MoreRecommendSwitchImpl;

public class MoreRecommendSwitch {

    public static final MoreRecommendSwitchImpl MORE_RECOMMEND_SWITCH_API = new MoreRecommendSwitchImpl();

    private MoreRecommendSwitch() {
    }

}
