/*
 * Stand-in for Huawei's physical animation library (com.huawei.animation.physical), which no
 * registry serves: an interpolator that plays a physical model over the model's own duration,
 * the time fraction in, the share of the distance travelled out.
 */
package com.huawei.animation.physical.interpolator;

import android.view.animation.Interpolator;

import com.huawei.animation.physical.PhysicalModel;

public abstract class PhysicalInterpolatorBase<T extends PhysicalInterpolatorBase<T>> implements Interpolator {
    private final PhysicalModel mModel;

    protected PhysicalInterpolatorBase(PhysicalModel model) {
        mModel = model;
    }

    public PhysicalModel getModel() {
        return mModel;
    }

    /**
     * Milliseconds until the motion has settled; an animator that uses this interpolator runs this
     * long.
     */
    public float getDuration() {
        return mModel.getEstimatedDuration();
    }

    /**
     * Distance travelled once the motion has settled.
     */
    public float getEndOffset() {
        return mModel.getEndPosition();
    }

    /**
     * The share of the end offset reached at the given fraction of the duration; the raw position
     * when the end offset is 0 (a motion that returns to where it began). The motion counts as
     * settled at the end, so the last fraction lands exactly on the end.
     */
    @Override
    public float getInterpolation(float input) {
        float end = mModel.getEndPosition();
        if (input >= 1f) {
            return end == 0f ? 0f : 1f;
        }
        float position = mModel.getPosition(input * mModel.getEstimatedDuration() / 1000f);
        return end == 0f ? position : position / end;
    }
}
