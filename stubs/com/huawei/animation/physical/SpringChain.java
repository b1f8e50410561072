/*
 * Stand-in for part of Huawei's physical animation library (com.huawei.animation.physical), which
 * no registry serves: a row of springs, one per object, where one (the control) is moved by the
 * caller and every other follows its neighbour on the control's side, so a move runs along the row
 * like a wave. Springs farther from the control get the stiffness and damping the transfers give.
 */
package com.huawei.animation.physical;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

public class SpringChain {
    private static final long FRAME_DELAY_MS = 16L;

    private static final float DEFAULT_STIFFNESS = 228f;

    private static final float DEFAULT_DAMPING = 30f;

    private final SparseArray<HWSpringAnimation> mModels = new SparseArray<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private int mChainSize;

    private int mControlIndex;

    private float mControlStiffness = DEFAULT_STIFFNESS;

    private float mControlDamping = DEFAULT_DAMPING;

    private ParamTransfer mStiffnessTransfer = (value, position) -> value;

    private ParamTransfer mDampingTransfer = (value, position) -> value;

    private float mValueThreshold;

    private boolean mIsUsePixelFix;

    private boolean mIsDelayed;

    private AbstractChainAdapter mAdapter;

    public SpringChain(int size) {
        mChainSize = size;
    }

    public void setChainSize(int size) {
        mChainSize = size;
    }

    public void setChainAdapter(AbstractChainAdapter adapter) {
        mAdapter = adapter;
    }

    public AbstractChainAdapter getChainAdapter() {
        return mAdapter;
    }

    /**
     * Values handed to the objects are rounded to whole pixels.
     */
    public void setUsePixelFix(boolean isUsePixelFix) {
        mIsUsePixelFix = isUsePixelFix;
    }

    public void setValueThresHold(float threshold) {
        mValueThreshold = threshold;
        for (int i = 0; i < mModels.size(); i++) {
            mModels.valueAt(i).setValueThreshold(threshold);
        }
    }

    /**
     * Each follower starts one frame after its neighbour when delayed, at once otherwise.
     */
    public void setDelayed(boolean isDelayed) {
        mIsDelayed = isDelayed;
    }

    public void setControlStiffness(float stiffness) {
        mControlStiffness = stiffness;
        applyParams();
    }

    public void setControlDamping(float damping) {
        mControlDamping = damping;
        applyParams();
    }

    public void setStiffnessTransfer(ParamTransfer transfer) {
        mStiffnessTransfer = transfer;
        applyParams();
    }

    public void setDampingTransfer(ParamTransfer transfer) {
        mDampingTransfer = transfer;
        applyParams();
    }

    /**
     * Adds the next object of the row; its listener is told each value of its spring. Objects past
     * the chain's size are not added.
     */
    public SpringChain addObject(ChainListener listener) {
        int index = mModels.size();
        if (index >= mChainSize) {
            return this;
        }
        HWSpringAnimation spring = new HWSpringAnimation(mControlStiffness, mControlDamping);
        spring.setValueThreshold(mValueThreshold);
        spring.addUpdateListener((animation, value, velocity) -> {
            float shown = mIsUsePixelFix ? Math.round(value) : value;
            if (listener != null) {
                listener.onAnimationUpdate(animation, shown, velocity);
            }
            onModelUpdate(index, value, velocity);
        });
        mModels.put(index, spring);
        applyParams();
        return this;
    }

    public void removeObject(int index) {
        HWSpringAnimation spring = mModels.get(index);
        if (spring != null) {
            spring.cancel();
            mModels.remove(index);
        }
    }

    public SparseArray<HWSpringAnimation> getModelList() {
        return mModels;
    }

    public SparseArray<HWSpringAnimation> getAllSpringAnimation() {
        return mModels;
    }

    public void setControlSpringIndex(int index) {
        mControlIndex = index;
        applyParams();
    }

    public int getControlModelIndex() {
        return mControlIndex;
    }

    public HWSpringAnimation getControlSpring() {
        return mModels.get(mControlIndex);
    }

    public void cancelAll() {
        mHandler.removeCallbacksAndMessages(null);
        for (int i = 0; i < mModels.size(); i++) {
            mModels.valueAt(i).cancel();
        }
    }

    private void applyParams() {
        for (int i = 0; i < mModels.size(); i++) {
            int distance = Math.abs(mModels.keyAt(i) - mControlIndex);
            HWSpringAnimation spring = mModels.valueAt(i);
            spring.setStiffness(mStiffnessTransfer.transfer(mControlStiffness, distance));
            spring.setDamping(mDampingTransfer.transfer(mControlDamping, distance));
        }
    }

    /**
     * A spring moved, so its outward neighbour (away from the control) chases the new value.
     */
    private void onModelUpdate(int index, float value, float velocity) {
        int next;
        if (index == mControlIndex) {
            followFrom(index - 1, value, velocity);
            next = index + 1;
        } else {
            next = index < mControlIndex ? index - 1 : index + 1;
        }
        followFrom(next, value, velocity);
    }

    private void followFrom(int index, float value, float velocity) {
        HWSpringAnimation follower = mModels.get(index);
        if (follower == null) {
            return;
        }
        Runnable chase = () -> {
            if (mAdapter != null && !mAdapter.isInVisibleRange(index)) {
                follower.setPropertyValue(value);
            } else {
                follower.endToPosition(value, velocity);
            }
        };
        if (mIsDelayed) {
            mHandler.postDelayed(chase, FRAME_DELAY_MS);
        } else {
            chase.run();
        }
    }
}
