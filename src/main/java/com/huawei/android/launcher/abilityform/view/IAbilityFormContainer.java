package com.huawei.android.launcher.abilityform.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.popup.PopupView;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * 能力卡片容器接口
 */
public interface IAbilityFormContainer extends PopupView, Popupable {
    /**
     * 获取各个容器title对象
     *
     * @return BubbleTextView 对象
     */
    BubbleTextView getTitleView();

    /**
     * 根据卡片id获取对应的卡片View
     *
     * @param formId 卡片ID
     * @return 卡片宿主容器View
     */
    Optional<AbilityFormHostView> getHostViewById(long formId);

    /**
     * 绘制拖拽项
     *
     * @param canvas        画布
     * @param touchX        第一次触点位置x
     * @param touchY        第一次触点位置y
     * @param dismissTarget 是否为销毁目标
     */
    void drawDragPreview(Canvas canvas, int touchX, int touchY, boolean dismissTarget);

    /**
     * 绘制拖拽项位图
     *
     * @param width         位图宽度
     * @param height        位图高度
     * @return 位图
     */
    Bitmap createDragBitmap(int width, int height);

    /**
     * 获取ItemInfo
     *
     * @return ItemInfo
     */
    Optional<ItemInfo> getItemInfo();

    /**
     * 获取容器的View
     *
     * @return containView
     */
    View getContentView();

    /**
     * 重新布局容器
     *
     * @param animate      是否是动画
     * @param isShortcuts 是否是快捷方式视图
     */
    void relayoutContainerView(boolean animate, boolean isShortcuts);

    /**
     * 设置内边距
     *
     * @param left         左距离
     * @param top          上距离
     * @param right        右距离
     * @param bottom       底距离
     */
    void setPadding(int left, int top, int right, int bottom);

    /**
     * 判断touch是否落在有效区域
     *
     * @return 是否落在有效区域
     */
    boolean isTouchInHotArea();

    /**
     * 根据条件绘制遮罩层，此处做了一层默认实现，子类自行实现
     * @param maskAlpha 遮罩透明度
     */
    default void drawMaskOverlay(int maskAlpha) {
        // Only logs. Containers without a mask need not override it, and calling it then draws
        // nothing.
        Logger.verbose("drawMaskOverlay");
    }

    /**
     * 设置遮罩层画笔，此处做默认实现，子类按需实现
     * @param paint 画笔
     */
    default void setMaskPaint(Paint paint) {
        // Only logs and keeps no reference to the paint. A container that draws a mask must
        // override this to use it.
        Logger.verbose("setMaskPaint");
    }

    /**
     * 取消UP动效，此处做默认实现，由子类自行实现
     */
    default void cancelClickUpAnim() {
        // Only logs. Containers without a click-up animation can leave it as is, and calling it
        // has no visual effect.
        Logger.verbose("cancelClickUpAnim");
    }

}
