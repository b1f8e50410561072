/*
 * Receives the new ring animation type whenever that type changes.
 */
package com.huawei.android.launcher.abilityform.animation.ringanimator;

public interface RingAnimatorTypeChangeListener {
    /**
     * 动画类型改变时提供回调
     *
     * @param type 改变后的动画类型
     */
    void onAnimatorTypeChange(int type);
}
