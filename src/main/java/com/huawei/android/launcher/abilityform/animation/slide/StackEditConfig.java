/*
 * Holds two fixed tables of X-axis rotation values for form-stack editing. Each is keyed by 1 to 4
 * and wrapped as unmodifiable, so it cannot change after class load.
 */
package com.huawei.android.launcher.abilityform.animation.slide;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 表格编辑动画配置项
 *
 */
public class StackEditConfig {
    /**
     * 进入编辑界面时，单元卡片Y方向的X轴旋转初始值
     */
    public static final Map<Integer, Float> FORM_START_ROTATION_X = Collections.unmodifiableMap(
        new HashMap<Integer, Float>() {
            {
                // Start values grow less negative as the key rises, from -10 for keys 1 and 2 to
                // -5 for key 4.
                put(1, -10f);
                put(2, -10f);
                put(3, -8f);
                put(4, -5f);
            }
    });

    /**
     * 单元卡片Y方向的X轴旋转之间的梯度差值
     */
    public static final Map<Integer, Float> FORM_DELTA_ROTATION_X = Collections.unmodifiableMap(
        new HashMap<Integer, Float>() {
            {
                put(1, -2f);
                put(2, -3f);
                put(3, -4f);
                put(4, -2f);
            }
    });
}
