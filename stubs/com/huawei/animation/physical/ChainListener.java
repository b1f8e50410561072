/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: what one member of a spring chain does with each of its new values.
 */
package com.huawei.animation.physical;

public interface ChainListener extends DynamicAnimation.OnAnimationUpdateListener {
}
