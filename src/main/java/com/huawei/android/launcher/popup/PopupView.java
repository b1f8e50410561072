package com.huawei.android.launcher.popup;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Optional;

/**
 * 获取popup信息的接口
 */
public interface PopupView {

    /**
     * 获取 popupview 的区域
     */
    Rect getViewArea(Rect popupContainerArea, int offsetHorizontal, int offsetVertical);

    /**
     * get popup view bitmap
     */
    Optional<Bitmap> getViewBitmap();
}
