package com.huawei.android.launcher.castproxy;

import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;

import java.util.List;
import java.util.Map;

/**
 * 代理接口
 */
public interface ICastProxy {
    /**
     * 获取 目标包名- 控件列表的map
     *
     * @return 目标包名- 控件列表的map
     */
    Map<String, List<BaseItemInfo>> getFormCombinationsItems();

    /**
     * 获取 目标包名- 可堆叠控件列表的map
     *
     * @return 目标包名- 可堆叠控件列表的map
     */
    Map<String, List<BaseItemInfo>> getFormStacksItems();

    /**
     * 获取 控件列表
     *
     * @return 控件列表
     */
    List<BaseItemInfo> getWidgetList();

    /**
     * 获取 workspace里的应用列表
     *
     * @return workspace里的应用列表
     */
    List<BaseItemInfo> getWorkspaceList();

    /**
     * 获取 文件夹里的应用列表
     *
     * @return 文件夹里的应用列表
     */
    Map<String, List<BaseItemInfo>> getFolderItems();

    /**
     * 获取桌面屏幕的分布列表
     *
     * @param screenId 屏幕id
     * @return 桌面屏幕的分布列表
     */
    BaseItemInfo getCellNumbers(int screenId);

    /**
     * 获取两个背景图的screen orders列表
     *
     * @return 两个背景图的screen orders
     */
    List<Long> getBgScreenOrders();
}
