package com.huawei.launcher.iconloader.icons;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;

/**
 * Draws a picture, and makes a hardware bitmap of the size given from what it draws.
 */
public interface BitmapRenderer {
    void draw(Canvas canvas);

    /**
     * Records what the renderer draws and turns it into a hardware bitmap.
     */
    static Bitmap createHardwareBitmap(int width, int height, BitmapRenderer renderer) {
        Picture picture = new Picture();
        renderer.draw(picture.beginRecording(width, height));
        picture.endRecording();
        return Bitmap.createBitmap(picture);
    }
}
