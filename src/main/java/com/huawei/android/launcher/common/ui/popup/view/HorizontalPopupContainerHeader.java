/*
 * Popup container header for horizontal display, which finds its actions row by id once inflation
 * finishes.
 */
package com.huawei.android.launcher.common.ui.popup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.huawei.android.launcher.common.R;

/**
 * class used for container popup container header which show in horizontal
 */
public class HorizontalPopupContainerHeader extends PopupContainerHeader {

    public HorizontalPopupContainerHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalPopupContainerHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The cast requires the view with this id to be a LinearLayout; any other view class
        // throws ClassCastException during inflation.
        LinearLayout actionsView = (LinearLayout) findViewById(R.id.actions_view);
    }
}
