package com.huawei.android.launcher.quickstep.doublerecentsview;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.quickstep.util.AnimatorSetBuilder;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.quickstep.views.TaskView;
import com.huawei.android.launcher.utils.Logger;

import java.util.Map;

/**
 * recent界面layout计算类
 */

public interface RecentsLayoutCalculator {
    /**
     * 初始化接口
     *
     * @param context 上下文
     * @param view recent页面
     * @param config init信息
     */
    void init(Context context, RecentsView view, Config config);

    /**
     * recent页面最小X坐标
     *
     * @return X坐标位置
     */
    default int getMinScrollX() {
        // Only init and calculateLauncherTaskSize are abstract. Every other default logs or
        // returns 0, null, false or true without touching its arguments.
        return 0;
    }

    /**
     * layout规定的onlayout
     *
     * @param left 左侧位置
     * @param top 顶部位置
     * @param right 右侧位置
     * @param bottom 底部位置
     */
    default void onLayout(int left, int top, int right, int bottom) {
        Logger.verbose("onLayout");
    }

    /**
     * 获取可视页面
     *
     * @param visiblePages 记录可视页面的数组
     * @param count 数量
     */
    default void getVisiblePages(int[] visiblePages, int count) {
        Logger.verbose("getVisiblePages");
    }

    /**
     * 获取卡片大小
     *
     * @param rect 卡片矩形
     */
    default void getTaskSize(Rect rect) {
        Logger.verbose("getTaskSize");
    }

    /**
     * 最近任务卡片矩形对象
     *
     * @return 矩形对象
     */
    default RectF getTaskViewRect() {
        // Implementations that do not override this return null.
        return null;
    }

    /**
     * 运行中任务的矩形位置
     *
     * @param taskView 卡片对象
     * @return 矩形坐标
     */
    default Rect getRunningTaskRect(TaskView taskView) {
        return null;
    }

    /**
     * 判断卡片是否可见
     *
     * @param taskView 卡片对象
     * @return true 可见
     */
    default boolean isTaskViewVisible(TaskView taskView) {
        return false;
    }

    /**
     * onMeasure特殊处理
     *
     * @param widthMeasureSpec 宽度
     * @param heightMeasureSpec 高度
     * @return 特殊处理后的宽高
     */
    default int[] onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Null from the default tells the caller there is no special size.
        return null;
    }

    /**
     * 单行卡片分割空间
     *
     * @param context 上下文
     * @return 间隔大小
     */
    default int getPageSpace(Context context) {
        // A null context yields 0 instead of a resource lookup.
        if (context == null) {
            return 0;
        }
        // Pixel size of a dimension resource.
        return context.getResources().getDimensionPixelSize(R.dimen.recents_page_spacing);
    }

    /**
     * 是否拦截过度滚动
     *
     * @param overScrolled 是否过度滚动
     * @return 是否拦截
     */
    default boolean interceptOverScroll(boolean overScrolled) {
        return false;
    }

    /**
     * 重新加载最近任务
     *
     * @param recentsImageMap 预览图map
     * @param scale 保存图片的缩放
     */
    default void reloadRecents(Map<Integer, Rect> recentsImageMap, float scale) {
        Logger.verbose("reloadRecents");
    }

    /**
     * 设置卡片间隔
     *
     * @param space 间隔
     */
    default void setPageSpace(int space) {
        Logger.verbose("setPageSpace");
    }

    /**
     * 计算滚动偏移差值
     *
     * @param scrollY 滚动y
     * @param scrollYTop 顶部距离
     * @param childCount 子对象数量
     * @param visibleCount 可视对象个数
     * @return 偏移量
     */
    default int calculateScrollDiffOffset(int scrollY, int scrollYTop, int childCount, int visibleCount) {
        return 0;
    }

    /**
     * layout规定的，可视页面刷新
     *
     * @param innerMode 内部布局
     * @param mode 布局
     * @param start 起始
     */
    default void getRecentsVisiblePages(int[] innerMode, int mode, int start) {
        Logger.verbose("getRecentsVisiblePages");
    }

    /**
     * 获取显示的页面
     *
     * @param showPages 记录显示页面的数组
     * @param count 数量
     */
    default void getRecentsShowPages(int[] showPages, int count) {
        Logger.verbose("getRecentsShowPages");
    }

    /**
     * 计算recent任务卡片的偏移
     *
     * @param index 卡片索引
     * @return 偏移
     */
    default int getChildOffset(int index) {
        return 0;
    }

    /**
     * 计算屏幕中心
     *
     * @param recentsView recent页面
     * @param offset 偏移
     * @return 中心位置
     */
    default int getScreenCenter(RecentsView recentsView, int offset) {
        return 0;
    }

    /**
     * 获取指定页面的滚动位置
     *
     * @param snapToPage 页面
     * @return 滚动位置
     */
    default int getScrollForPage(int snapToPage) {
        return 0;
    }

    /**
     * 更新最小滚动页面
     *
     * @return 页面
     */
    default int updateMinScrollPage() {
        return 0;
    }

    /**
     * 返回的X位置
     *
     * @return X坐标
     */
    default int getReturnX() {
        return 0;
    }

    /**
     * 计算最近任务卡片UI大小
     *
     * @param context 上下文
     * @param windowRect 卡片矩形
     */
    void calculateLauncherTaskSize(Context context, Rect windowRect);

    /**
     * 计算页面滚动位置
     *
     * @param scrolls 滚动位置数组
     * @param immediate 是否立即
     * @param scrollLogic 滚动逻辑
     * @return 结果
     */
    default boolean getPageScrolls(int[] scrolls, boolean immediate, PagedView.ComputePageScrollsLogic scrollLogic) {
        // The default reports true and leaves scrolls untouched.
        return true;
    }

    /**
     * 更新当前页面滚动位置
     */
    default void updateCurrentPageScroll() {
        Logger.verbose("updateCurrentPageScroll");
    }

    /**
     * 计算页面Y方向滚动位置
     *
     * @param outArray 滚动位置数组
     * @param immediate 是否立即
     * @param scrollLogic 滚动逻辑
     */
    default void getPageScrollsY(int[] outArray, boolean immediate, PagedView.ComputePageScrollsLogic scrollLogic) {
        Logger.verbose("getPageScrollsY");
    }

    /**
     * 根据页面获取最终滚动位置
     *
     * @param page 页面
     * @param scrollX 滚动x
     * @param offset 偏移
     * @param immediate 是否立即
     * @return 滚动位置
     */
    default int getFinalScrollByPage(int page, int scrollX, int offset, boolean immediate) {
        return 0;
    }

    /**
     * 单行到双行切换动画
     *
     * @param set 动画集
     * @param needAnimate 是否需要动画
     * @param finalTargetAlpha 最终alpha
     */
    default void doAnimSingleToDouble(AnimatorSet set, boolean needAnimate, boolean finalTargetAlpha) {
        Logger.verbose("doAnimSingleToDouble");
    }

    /**
     * 退出最近任务界面动画
     *
     * @param builder 动画集构建对象
     * @param activity 页面
     */
    default void doExitOverViewStateAnim(AnimatorSetBuilder builder, BaseActivity activity) {
        Logger.verbose("doExitOverViewStateAnim");
    }

    /**
     * 横屏卡片缩放比例
     *
     * @return 缩放比例
     */
    default float getLandScale() {
        // A 0 default means no landscape scale is defined.
        return 0;
    }

    /**
     * 竖屏卡片缩放比例
     *
     * @return 缩放比例
     */
    default float getPortraitScale() {
        return 0;
    }

    /**
     * 获取最大数量
     *
     * @return 最大数量
     */
    default int getMaxCount() {
        // The default maximum count is 0.
        return 0;
    }

    /**
     * 当前场景是否支持双行
     *
     * @return true 支持
     */
    default boolean isSceneSupportDouble() {
        // The default declares double rows unsupported.
        return false;
    }

    /**
     * 获得竖屏底部比例
     *
     * @return 比例
     */
    default float getBottomPortraitScale() {
        // A 0 default means no portrait bottom ratio is defined.
        return 0;
    }

    /**
     * 获得横屏底部比例
     *
     * @return 比例
     */
    default float getBottomLandScale() {
        return 0;
    }
}
