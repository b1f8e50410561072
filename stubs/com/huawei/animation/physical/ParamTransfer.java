/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: how a spring's stiffness or damping changes with its distance from the
 * chain's control spring.
 */
package com.huawei.animation.physical;

public interface ParamTransfer {
    /**
     * The value for a spring the given number of places away from the control spring.
     */
    float transfer(float value, int position);
}
