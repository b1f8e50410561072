/*
 * Stand-in for Huawei's motion-gesture SDK (com.huawei.motiondetection), which no registry serves:
 * receives each recognised motion.
 */
package com.huawei.motiondetection;

public interface MotionDetectionListener {
    void notifyMotionRecoResult(MotionRecoResult result);
}
