/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: the motion of one physical model over time, in seconds.
 */
package com.huawei.animation.physical;

public interface PhysicalModel {
    /**
     * Distance travelled from the start at the given time in seconds.
     */
    float getPosition(float seconds);

    /**
     * Speed, in distance per second, at the given time in seconds.
     */
    float getVelocity(float seconds);

    /**
     * Milliseconds until the motion has settled (ReturnToHomeSoftLightAnim sets it as an animator's duration).
     */
    float getEstimatedDuration();

    /**
     * Distance travelled once the motion has settled.
     */
    float getEndPosition();
}
