/*
 * Exposes a view's reorder bounce offset and scale, which ReorderPreviewAnimation reads at
 * construction and writes on every progress update.
 */
package com.huawei.android.launcher.abilityform.view.celllayout.draganddrop;

import android.graphics.PointF;
import android.view.View;

public interface Reorderable {
    void getReorderBounceOffset(PointF outOffset);

    float getReorderBounceScale();

    View getView();

    void setReorderBounceOffset(float x, float y);

    void setReorderBounceScale(float paramFloat);
}
