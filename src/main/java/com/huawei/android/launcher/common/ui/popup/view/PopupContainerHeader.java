/*
 * Abstract base for popup container headers; it only forwards construction to the popup item view,
 * and the two-argument form passes a default style of 0.
 */
package com.huawei.android.launcher.common.ui.popup.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.android.launcher.popup.PopupItemView;

/**
 * base class for popup container headers
 */
public abstract class PopupContainerHeader extends PopupItemView {

    public PopupContainerHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupContainerHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
