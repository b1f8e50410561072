package com.huawei.android.launcher.common.manager.gesture;

import android.app.ActivityManager;

import com.android.systemui.shared.system.ActivityManagerWrapperEx;
import com.huawei.android.launcher.common.manager.gesture.param.LocationInfo;
import com.huawei.android.launcher.common.manager.gesture.param.OpenViewInfo;

import java.util.List;
import java.util.Optional;

/**
 * Description: 获取虚拟按键水平坐标的统一接口
 */
public interface ILocationApp {
    /**
     * 计算虚拟按键的坐标
     *
     * @param info         the info<br>
     * @param tasks        the tasks<br>
     * @param openViewInfo the open view info<br>
     * @param canBack      the canBack<br>
     * @return the calculate location<br>
     */
    Optional<LocationInfo> calculateLocation(ActivityManager.RunningTaskInfo info,
            List<ActivityManagerWrapperEx.RunningTaskInfo> tasks, OpenViewInfo openViewInfo, boolean canBack);
}
