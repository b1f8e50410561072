package com.huawei.android.launcher.abilityform.view;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;

/**
 * define form combination parent view
 */
public interface IFormCombinationParentView {
    /**
     * 根据模板生成对象后，主动通知View进行刷新UI
     *
     * @param layoutInfo            布局信息
     * @param initSelectedPageIndex 初始选中页
     * @param originalInfo          原始卡片组信息
     */
    void initWorkspace(CellLayoutInfo layoutInfo, int initSelectedPageIndex, FormCombinationInfo originalInfo);

    /**
     * 归属于Parent View包含的FormCombinationWorkspace被滑动切换时触发, 通知Presenter刷新数据
     * @param index 目标页面
     * @param currScene 当前场景
     */
    void onPageSelected(int index, int currScene);

    /**
     * 桌面在卡片组Drop阶段，成功结束后通知此回调
     * @param originalInfo 原始ItemInfo
     */
    void onDropInternalSuccess(ItemInfo originalInfo);

    /**
     * 场景模板绘制
     */
    void initTemplate();

    /**
     * 初始化选择面板
     * @param layoutInfo 参数
     */
    void initChoosePanel(CellLayoutInfo layoutInfo);

    /**
     * 执行场景切换
     * @param currScene 当前场景
     * @param targetScene 目标场景
     */
    void startTemplateChange(int currScene, int targetScene);

    /**
     * 执行模板变更的场景切换操作
     * @param layoutInfo 布局信息
     * @param animate 是否动画
     */
    void onTemplateChanged(CellLayoutInfo layoutInfo, boolean animate);

    /**
     * 执行子卡片删除
     * @param originalView 被删除的view
     * @param originalInfo 被删除项的ItemInfo
     * @param animate 是否动画
     */
    void onItemRemoved(View originalView, ItemInfo originalInfo, boolean animate);

    /**
     * 面板点击item之后，查找视图坐标，添加视图至Workspace
     * @param originalView 原始view
     * @param cellLayoutParams 参数
     * @param isCustom 自定义标志
     * @param parentView 父view
     * @return 是否有空位可供放置
     */
    boolean addItemForPanelClick(View originalView, CellLayoutParams cellLayoutParams, boolean isCustom,
                                 View parentView);

    /**
     * 获得预览 workspace
     * @return previewArea
     */
    ViewGroup getPreviewArea();

    /**
     * 关闭编辑面板
     */
    void onCancelClick();

    /**
     * 点击确认按钮触发
     */
    void onConfirm();

    /**
     * 修改当前编辑态Sheet的状态(EXPAND/COLLAPSE)
     * @param state 目标状态
     */
    void changeState(HwBottomSheet.SheetState state);

    /**
     * 获取当前编辑态Sheet的状态
     * @return 当前状态
     */
    HwBottomSheet.SheetState getSheetState();

    /**
     * 预览view item被点击时通知presenter
     */
    void onItemViewClick(View currentView);

    /**
     * 预览区域item长按触发拖动时触发
     * @param view 预览view
     * @param source 启动拖动动作的DragSource
     * @param itemInfo 被拖动元素的ItemInfo
     */
    void onPreviewItemLongClick(View view, DragSource source, ItemInfo itemInfo);

    /**
     * 上滑选择区域item长按触发拖动时触发
     * @param view 预览view
     * @param source 发起拖动的DragSource
     * @param itemInfo 被长按的ItemInfo
     */
    void onChoosePanelLongClick(View view, DragSource source, ItemInfo itemInfo);

    /**
     * 寻找workspace内合适的空位
     * @param spans item span
     * @return 空位坐标
     */
    Point getVacantArea(Spans spans);

    /**
     * 生成新的ItemView
     * @param itemInfo 需要生成view的ItemInfo
     * @return 生成的目标ItemView
     */
    View generateDropItem(ItemInfo itemInfo);
    
    /**
     * 上滑选择区域的项被drop时触发
     * @param view drop项的view
     */
    void onItemDropFromPanel(View view);

    /**
     * 检查对应项是否重复
     *
     * @param originalInfo 项信息
     * @return 检查结果，true 表示存在重复
     */
    boolean haveRepeatShortcut(ItemInfo originalInfo);

    /**
     * 获得原始ItemInfo
     * @return 原始ItemInfo
     */
    ItemInfo getOriginalInfo();

    /**
     * Sheet 展开或折叠发生的变化
     *
     * @param newState 最新状态
     */
    void onSheetStateChanged(int newState);
}
