/*
 * Exposes the rectangle a ring is drawn in; its default onDraw only writes a verbose log.
 */
package com.huawei.android.launcher.abilityform.animation.ringanimator;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.huawei.android.launcher.utils.Logger;

public interface RingDrawable {
    RectF getRingDrawRect();

    default void onDraw(Canvas canvas) {
        Logger.verbose("onDraw");
    }
}
