/*
 * Stand-in for the system UI's shared recents class com.android.systemui.shared.recents.model.ThumbnailData
 * (not served by any registry): a task's snapshot bitmap with the window facts the recents views need
 * to draw it.
 */
package com.android.systemui.shared.recents.model;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.window.TaskSnapshot;

public class ThumbnailData {
    public Bitmap thumbnail;
    public int orientation;
    public int rotation;
    public Rect insets;
    public Rect bounds;
    public boolean reducedResolution;
    public boolean isRealSnapshot;
    public boolean isTranslucent;
    public int windowingMode;
    public int appearance;
    public float scale;

    public ThumbnailData() {
        thumbnail = null;
        orientation = 0;
        rotation = 0;
        insets = new Rect();
        bounds = new Rect();
        reducedResolution = false;
        isRealSnapshot = true;
        isTranslucent = false;
        windowingMode = 0;
        appearance = 0;
        scale = 1f;
    }

    public ThumbnailData(TaskSnapshot snapshot) {
        HardwareBuffer buffer = snapshot.getHardwareBuffer();
        thumbnail = buffer == null ? null : Bitmap.wrapHardwareBuffer(buffer, snapshot.getColorSpace());
        insets = new Rect(snapshot.getContentInsets());
        Point size = snapshot.getTaskSize();
        bounds = size == null ? new Rect() : new Rect(0, 0, size.x, size.y);
        orientation = snapshot.getOrientation();
        rotation = snapshot.getRotation();
        reducedResolution = snapshot.isLowResolution();
        // A low-resolution snapshot is stored at a fraction of the task size.
        scale = thumbnail != null && size != null && size.x > 0 ? (float) thumbnail.getWidth() / size.x : 1f;
        isRealSnapshot = snapshot.isRealSnapshot();
        isTranslucent = snapshot.isTranslucent();
        windowingMode = snapshot.getWindowingMode();
        appearance = snapshot.getAppearance();
    }
}
