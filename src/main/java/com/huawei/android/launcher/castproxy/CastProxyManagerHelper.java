/*
 * Holds a single static ICastProxyManager for other code to reach. getCastProxyManager returns
 * null until setCastProxyManager has been called, and each later set replaces the stored manager.
 */
package com.huawei.android.launcher.castproxy;

/**
 * cast proxy manager helper
 */
public class CastProxyManagerHelper {
    private static ICastProxyManager sCastProxyManager;

    /**
     * 获取CastProxyManager
     *
     * @return ICastProxyManager
     */
    public static ICastProxyManager getCastProxyManager() {
        return sCastProxyManager;
    }

    /**
     * 设置CastProxyManager
     *
     * @param castProxyManager castProxyManager
     */
    public static void setCastProxyManager(ICastProxyManager castProxyManager) {
        CastProxyManagerHelper.sCastProxyManager = castProxyManager;
    }
}
