/*
 * Process-wide singleton that holds layout information managers keyed by integer and asks each of
 * them to recompute its layout data for a given context. The instance is created lazily and
 * registered with the singletons manager the first time it is requested.
 */
package com.huawei.android.launcher.common.ui.component.layout;

import android.content.Context;

import com.huawei.android.launcher.common.ui.base.ISingleton;
import com.huawei.android.launcher.common.ui.base.SingletonsManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Factory of layout information manager.
 */
public class LayoutInfoManagerFactory implements ISingleton {
    private static LayoutInfoManagerFactory sInstance;
    private Map<Integer, ILayoutInfoManager> mLayoutInfoManagers;

    private LayoutInfoManagerFactory() {
        mLayoutInfoManagers = new ConcurrentHashMap<>(8);
    }

    /**
     * Synchronized so that concurrent first calls create and register only one instance.
     */
    public static synchronized LayoutInfoManagerFactory getInstance() {
        if (sInstance == null) {
            sInstance = new LayoutInfoManagerFactory();
            SingletonsManager.getInstance().register(sInstance);
        }
        return sInstance;
    }

    /**
     * Method used to calculate layoutInfo.
     *
     * @param context Context
     */
    public void calculateLayoutInfo(Context context) {
        // Iteration over the concurrent map is weakly consistent, so entries added or removed
        // during the loop may or may not be visited, and no exception is thrown.
        for (Map.Entry<Integer, ILayoutInfoManager> entry : mLayoutInfoManagers.entrySet()) {
            if (entry.getValue() instanceof ILayoutInfoManager) {
                entry.getValue().calculateLayoutInfo(context);
            }
        }
    }

    /**
     * Nothing is released here; the registered managers stay in the map.
     */
    @Override
    public void releaseResource(Context context) {
    }
}
