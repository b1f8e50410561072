/*
 * Stand-in for the system UI shared library's TransactionCompat (no registry serves it): a surface
 * transaction, handed on to SurfaceControl.Transaction. The vendor's surface spring parameters
 * (damping, stiffness, animate flag) have no counterpart in Android and are not applied.
 */
package com.android.systemui.shared.system;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SurfaceControl;

public class TransactionCompat {
    final SurfaceControl.Transaction mTransaction = new SurfaceControl.Transaction();
    private final float[] mTmpValues = new float[9];

    public void apply() {
        mTransaction.apply();
    }

    public TransactionCompat show(SurfaceControlCompat surfaceControl) {
        mTransaction.show(surfaceControl.mSurfaceControl);
        return this;
    }

    public TransactionCompat setLayer(SurfaceControlCompat surfaceControl, int layer) {
        mTransaction.setLayer(surfaceControl.mSurfaceControl, layer);
        return this;
    }

    public TransactionCompat setAlpha(SurfaceControlCompat surfaceControl, float alpha) {
        mTransaction.setAlpha(surfaceControl.mSurfaceControl, alpha);
        return this;
    }

    public TransactionCompat setMatrix(SurfaceControlCompat surfaceControl, Matrix matrix) {
        mTransaction.setMatrix(surfaceControl.mSurfaceControl, matrix, mTmpValues);
        return this;
    }

    public TransactionCompat setWindowCrop(SurfaceControlCompat surfaceControl, Rect crop) {
        mTransaction.setWindowCrop(surfaceControl.mSurfaceControl, crop);
        return this;
    }

    public TransactionCompat setCornerRadius(SurfaceControlCompat surfaceControl, float radius) {
        mTransaction.setCornerRadius(surfaceControl.mSurfaceControl, radius);
        return this;
    }

    public TransactionCompat setDampingRatio(SurfaceControlCompat surfaceControl, float dampingRatio) {
        return this;
    }

    public TransactionCompat setStiffness(SurfaceControlCompat surfaceControl, float stiffness) {
        return this;
    }

    public TransactionCompat setAnimateFlag(SurfaceControlCompat surfaceControl, int flag) {
        return this;
    }
}
