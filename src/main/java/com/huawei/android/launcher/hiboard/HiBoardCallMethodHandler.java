/*
 * Routes hiboard call methods by name to their task implementations. The map is handed to
 * BaseCallMethodHandler through getBusinessMap.
 */
package com.huawei.android.launcher.hiboard;

import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodHandler;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;

import java.util.HashMap;
import java.util.Map;

/**
 * 负一屏相关calllMethod处理
 *
 */
public class HiBoardCallMethodHandler extends BaseCallMethodHandler {
    /**
     * One static instance per task is shared by every call, so tasks should not keep per-call
     * state in fields.
     */
    private static final Map<String, ICallMethodTask> BUSINESS_MAP = new HashMap<String, ICallMethodTask>(8) {
        {
            put("cancelHiBoard", new CancelHiboardMethodImpl());
            put("getHiBoardState", new GetStateCallMethodImpl());
            put("openHiBoard", new OpenHiBoardCallMethodHandler());
            put("getRecentAppsMaxDisplayItem", new RecentNumberCallMethodHandler());
        }
    };

    @Override
    protected Map<String, ICallMethodTask> getBusinessMap() {
        return BUSINESS_MAP;
    }

    @Override
    public boolean isPermissionSatisfy(BaseCallMethodInvoker.CallMethodParams params) {
        // Returns true for every params, so this handler adds no permission condition of its own.
        return true;
    }
}
