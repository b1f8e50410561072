/*
 * Stand-in for Huawei's gravity animation library (com.huawei.gravity.animation), which no registry
 * serves: the kinds of field a gravity animation applies around its centre.
 */
package com.huawei.gravity.animation.physical;

public final class GravityField {
    private GravityField() {
    }

    /** REPULSION pushes views away from the centre, ATTRACTION pulls them towards it. */
    public enum GravityType {
        REPULSION,
        ATTRACTION
    }
}
