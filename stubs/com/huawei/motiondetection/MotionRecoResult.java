/*
 * Stand-in for Huawei's motion-gesture SDK (com.huawei.motiondetection), which no registry serves: a
 * recognised motion, its type and direction.
 */
package com.huawei.motiondetection;

public class MotionRecoResult {
    public int mMotionType;

    public int mMotionDirection;
}
