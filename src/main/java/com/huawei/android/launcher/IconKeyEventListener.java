package com.huawei.android.launcher;

import android.view.KeyEvent;
import android.view.View;

import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;

/**
 * Moves the keyboard focus between home-screen icons and buttons with the arrow and page keys.
 */
public class IconKeyEventListener implements View.OnKeyListener {
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        return ProductivityDeskFocusHelper.handleIconKeyEvent(view, keyCode, event);
    }
}
