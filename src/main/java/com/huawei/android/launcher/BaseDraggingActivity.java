package com.huawei.android.launcher;

/**
 * An activity whose content can be dragged (the home screen; the recents gesture works on it
 * through this type).
 */
public abstract class BaseDraggingActivity extends BaseActivity {
    /** Draws the window translucent (the wallpaper shows through); the wallpaper managers call it. */
    @Override
    public void setWindowTransparent() {
        super.setWindowTransparent();
    }
}
