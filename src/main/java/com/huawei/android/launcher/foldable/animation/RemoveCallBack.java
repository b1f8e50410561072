package com.huawei.android.launcher.foldable.animation;

/**
 * 动画结束的移除接口
 */
public interface RemoveCallBack {
    /**
     * 去掉对应的动画对象
     *
     * @param helper 动画处理对象
     */
    void remove(BasicAnimationHelper helper);
}
