package com.huawei.android.launcher.quickstep;

import android.app.WindowConfiguration;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Paint;
import android.graphics.Rect;

import com.android.systemui.shared.recents.model.ThumbnailData;

/**
 * One picture of an exiting app window for the window snapshot view: the bitmap, where the window
 * stood on screen and in which window mode, with the shader and paint that draw it.
 */
public class ClipImageInfo {
    private ThumbnailData mThumbnailData;
    private Bitmap mBitmap;
    private Rect mBounds;
    private BitmapShader mBitmapShader;
    private Paint mPaint;

    /** A screenshot of a full-screen window: it covers the bitmap's own size. */
    public ClipImageInfo(Bitmap bitmap) {
        mBitmap = bitmap;
        mBounds = bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /** A task snapshot: its window's bounds, or the snapshot's size when it has none. */
    public ClipImageInfo(ThumbnailData thumbnailData) {
        this(thumbnailData == null ? null : thumbnailData.thumbnail);
        mThumbnailData = thumbnailData;
        if (thumbnailData != null && thumbnailData.bounds != null && !thumbnailData.bounds.isEmpty()) {
            mBounds = new Rect(thumbnailData.bounds);
        }
    }

    public ThumbnailData getThumbnailData() {
        return mThumbnailData;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public int getBitmapWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    public int getBitmapHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }

    public Rect getBounds() {
        return mBounds;
    }

    public int getWindowMode() {
        return mThumbnailData == null ? WindowConfiguration.WINDOWING_MODE_FULLSCREEN : mThumbnailData.windowingMode;
    }

    public BitmapShader getBitmapShader() {
        return mBitmapShader;
    }

    public void setBitmapShader(BitmapShader bitmapShader) {
        mBitmapShader = bitmapShader;
    }

    public Paint getPaint() {
        return mPaint;
    }

    public void setPaint(Paint paint) {
        mPaint = paint;
    }

    /** Lets go of the picture once the snapshot view is done with it. */
    public void clearClipImageInfo() {
        mBitmapShader = null;
        mPaint = null;
        mBitmap = null;
        mThumbnailData = null;
    }
}
