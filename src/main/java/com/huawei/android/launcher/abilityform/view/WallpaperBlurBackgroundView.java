/*
 * Gives this frame layout a shared background once it is inflated: the launcher's blurred
 * wallpaper for the form-management key, drawn over opaque black, so child views placed inside can
 * show through to it.
 */
package com.huawei.android.launcher.abilityform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.android.launcher.Launcher;

/**
 * 作为一个共享背景WallpaperBlurBackgroundView View的父View，在父View初始化的时候，用Launcher的LauncherWallpaperManager
 * 为其设置共享的滤镜效果的背景图，供子View使用
 */
public class WallpaperBlurBackgroundView extends FrameLayout {
    public WallpaperBlurBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initBackground();
    }

    private void initBackground() {
        Launcher launcher = Launcher.getLauncher();
        Bitmap blurWallpaper = launcher.getLauncherWallpaperManager().getBlurWallpaper("FORM_MANAGEMENT");
        //选择面板壁纸增加纯黑遮罩
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(0xFF000000, PorterDuff.Mode.DST_OVER);
        BitmapDrawable mBlurWallpaperDrawable = new BitmapDrawable(launcher.getResources(), blurWallpaper);
        mBlurWallpaperDrawable.setColorFilter(colorFilter);
        setBackground(mBlurWallpaperDrawable);
    }
}
