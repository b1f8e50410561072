/*
 * Holds fixed tables of sliding-animation settings, each keyed by the integers 1 to 4. Every map
 * is wrapped as unmodifiable after its double-brace setup, so a later put throws
 * UnsupportedOperationException. TOP_BAR_HEIGHT is worked out once, when the class initializes,
 * from dynamic layout, fold display mode and column count, so later changes to those settings do
 * not update it.
 */
package com.huawei.android.launcher.abilityform.animation.slide;

import android.view.animation.Interpolator;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.hwtransition.interpolator.CubicBezierInterpolator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 滑动动画配置项
 *
 */
public class SlidingAnimConfig {
    /** 各布局类型下的移屏动画时长 */
    public static final Map<Integer, Long> SLIDE_NEXT_ANIM_DURATION = Collections.unmodifiableMap(
        new HashMap<Integer, Long>() {
        {
            // Keys 2 and 3 share the same value in every table of this class.
            put(1, 300L);
            put(2, 400L);
            put(3, 400L);
            put(4, 550L);
        }
    });

    /** 前后移屏动画的差值器 */
    public static final Interpolator NEXT_TRANS_ANIM_INTERPOLATOR =
            new CubicBezierInterpolator(0.2f, 0.1f, 0.2f, 1f);

    /** 进入编辑的滑动长度阈值 */
    public static final Map<Integer, Float> SLIDE_MAX_LENGTH_TO_EDIT = Collections.unmodifiableMap(
        new HashMap<Integer, Float>() {
            {
                put(1, 3f);
                put(2, 4f);
                put(3, 4f);
                put(4, 5f);
            }
    });

    /**
     * 切换页面时，X方向滑动移动到卡片宽度x的该系数时，认为完成了拖拽移动
     */
    public static final Map<Integer, Float> SLIDE_MAX_SIZE_RATIO = Collections.unmodifiableMap(
        new HashMap<Integer, Float>() {
            {
                put(1, 2.6F);
                put(2, 1.4F);
                put(3, 1.4F);
                put(4, 0.76F);
            }
    });

    /**
     * 可滑动表格移屏到编辑阈值较小,适配宽度较大的表格,表格宽度的比例
     */
    public static final Map<Integer, Float> MOVE_UP_FORM_SIZE_RATIO = Collections.unmodifiableMap(
        new HashMap<Integer, Float>() {
            {
                put(1, 1.0f);
                put(2, 0.5f);
                put(3, 0.5f);
                put(4, 0.3f);
            }
    });

    /**
     * 触发翻页时滑动的距离比例, 图片到达1个比例的值之后, 会触发翻页
     * 比如左侧可翻页情况下, 图片缩小到阈值之后, 会翻到前一页
     */
    public static final Map<Integer, Float> SNAP_PAGE_THRESHOLD_RATIO = Collections.unmodifiableMap(
            new HashMap<Integer, Float>() {
                {
                    // All four keys share the ratio 1.0, so a lookup returns the same threshold
                    // whichever key is used.
                    put(1, 1.0f);
                    put(2, 1.0f);
                    put(3, 1.0f);
                    put(4, 1.0f);
                }
            });

    /**
     * 顶部栏高度系数：动态布局、非全屏展开且列数为5时为5，否则为6
     */
    public static final float TOP_BAR_HEIGHT = DynamicLayoutUtil.isDynamicLayoutEnabled()
        && !FoldDeviceManager.isFullDisplayMode()
        && CellNumCalculator.getInstance(LauncherApplication.getActiveInstance()
        .getApplicationContext()).getCellNumX() == 5 ? 5f : 6f;
}
