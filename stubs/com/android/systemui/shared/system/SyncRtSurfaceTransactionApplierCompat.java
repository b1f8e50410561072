/*
 * Stand-in for the system UI shared library's SyncRtSurfaceTransactionApplierCompat (no registry
 * serves it): applies surface parameters in step with the next frame of a view's window, handed on
 * to the framework's SyncRtSurfaceTransactionApplier. The vendor's asynchronous surface springs
 * (asyncAnimation, syncAnimation, setAnimateParam) have no Android counterpart and are not applied.
 */
package com.android.systemui.shared.system;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.SyncRtSurfaceTransactionApplier;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class SyncRtSurfaceTransactionApplierCompat {
    private final SyncRtSurfaceTransactionApplier mApplier;
    private final List<Runnable> mAfterApplyCallbacks = new ArrayList<>();

    public SyncRtSurfaceTransactionApplierCompat(View targetView) {
        mApplier = new SyncRtSurfaceTransactionApplier(targetView);
    }

    public void scheduleApply(SurfaceParams... params) {
        SyncRtSurfaceTransactionApplier.SurfaceParams[] out =
                new SyncRtSurfaceTransactionApplier.SurfaceParams[params.length];
        for (int i = 0; i < params.length; i++) {
            out[i] = params[i].build();
        }
        mApplier.scheduleApply(out);
        // Queued callbacks run at once on the calling thread, right after scheduling and before
        // the frame holding these changes is drawn; the shared library's version runs them only
        // after that frame is applied.
        List<Runnable> callbacks = new ArrayList<>(mAfterApplyCallbacks);
        mAfterApplyCallbacks.clear();
        callbacks.forEach(Runnable::run);
    }

    public void addAfterApplyCallback(Runnable afterApplyCallback) {
        mAfterApplyCallbacks.add(afterApplyCallback);
    }

    public static void applyParams(TransactionCompat t, SurfaceParams params) {
        SyncRtSurfaceTransactionApplier.applyParams(t.mTransaction, params.build(), new float[9]);
    }

    /** The surface changes of one window for one frame. */
    public static class SurfaceParams {
        private final SyncRtSurfaceTransactionApplier.SurfaceParams.Builder mBuilder;

        SurfaceParams(SyncRtSurfaceTransactionApplier.SurfaceParams.Builder builder) {
            mBuilder = builder;
        }

        SyncRtSurfaceTransactionApplier.SurfaceParams build() {
            return mBuilder.build();
        }

        /** The surface is hidden in this frame. */
        public void hide() {
            mBuilder.withVisibility(false);
        }

        public void asyncAnimation() {
        }

        public void syncAnimation() {
        }

        public void setAnimateParam(float dampingRatio, float stiffness, float velocity) {
        }

        /** Collects the changes to apply. */
        public static class Builder {
            private final SyncRtSurfaceTransactionApplier.SurfaceParams.Builder mBuilder;

            public Builder(SurfaceControlCompat surface) {
                mBuilder = new SyncRtSurfaceTransactionApplier.SurfaceParams.Builder(surface.mSurfaceControl);
            }

            public Builder withAlpha(float alpha) {
                mBuilder.withAlpha(alpha);
                return this;
            }

            public Builder withMatrix(Matrix matrix) {
                mBuilder.withMatrix(matrix == null ? new Matrix() : matrix);
                return this;
            }

            public Builder withWindowCrop(Rect windowCrop) {
                mBuilder.withWindowCrop(windowCrop);
                return this;
            }

            public Builder withLayer(int layer) {
                mBuilder.withLayer(layer);
                return this;
            }

            public Builder withCornerRadius(float radius) {
                mBuilder.withCornerRadius(radius);
                return this;
            }

            public SurfaceParams build() {
                return new SurfaceParams(mBuilder);
            }
        }
    }
}
