package com.huawei.android.launcher.common.manager.distribute.dm;

/**
 * 可访问性检查接口
 *
 */
public interface Accessible {
    /**
     * checkAccessible
     *
     * @return check accessible
     */
    boolean checkAccessible();
}
