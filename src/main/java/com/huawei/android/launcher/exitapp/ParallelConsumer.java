package com.huawei.android.launcher.exitapp;

/**
 * Strategy picked by ReturnHomeParallelManager.setConsumerType; it receives each return-home swipe
 * offset.
 */
public interface ParallelConsumer {
    /**
     * 更新桌面偏移
     *
     * @param offsetX X偏移
     */
    void updateOffset(int offsetX);
}
