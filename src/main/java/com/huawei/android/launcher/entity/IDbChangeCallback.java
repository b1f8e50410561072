package com.huawei.android.launcher.entity;

import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.utils.Logger;

/**
 * database update callback
 *
 */
public interface IDbChangeCallback {
    /**
     * database items update callback
     *
     * @param info database item info
     * @param type database update type
     */
    default void onDbChange(BaseItemInfo info, DbEventType type) {
        // This default only logs, so an implementer overrides it only when it reacts to database
        // events.
        Logger.verbose("onDbChange");
    }
}
