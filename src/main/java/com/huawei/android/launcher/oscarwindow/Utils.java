/*
 * Helpers for the multi-window UI. They read the status bar height by reflection on internal
 * platform dimension resources, draw a drawable resource into a bitmap, orient the screen size for
 * a given rotation, and check whether one-step multi-window may be offered. The methods share no
 * state.
 */
package com.huawei.android.launcher.oscarwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Surface;

import androidx.core.content.ContextCompat;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.quickstep.singlehand.SingleHandManager;
import com.huawei.android.launcher.utils.Logger;

/**
 * Utils类
 *
 */
public class Utils {
    /**
     * 获取status bar高度
     *
     * @param context context
     * @return status bar高度
     */
    public static int getTitleBarHeight(Context context) {
        // -1 is returned for a null context and whenever the reflective lookup throws one of the
        // caught exceptions.
        int statusTitleHeight = -1;
        if (context == null) {
            return -1;
        }
        try {
            // Gets the resource id of status_bar_height by instantiating the internal R$dimen
            // class and reading its field, then resolves that id to pixels through the context's
            // resources.
            Class<?> localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int i = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
            statusTitleHeight = context.getResources().getDimensionPixelSize(i);
        } catch (IllegalAccessException e) {
            Logger.err("Utils", "getTitleBarHeight: IllegalAccessException");
        } catch (InstantiationException e) {
            Logger.err("Utils", "getTitleBarHeight: InstantiationException");
        } catch (NoSuchFieldException e) {
            Logger.err("Utils", "getTitleBarHeight: NoSuchFieldException");
        } catch (ClassNotFoundException e) {
            Logger.err("Utils", "getTitleBarHeight: ClassNotFoundException");
        } catch (NumberFormatException e) {
            Logger.err("Utils", "getTitleBarHeight: NumberFormatException");
        }
        return statusTitleHeight;
    }

    /**
     * 根据资源id获取相应矢量化图片
     *
     * @param context context
     * @param drawableId 图标id
     * @return bitmap
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        // Returns null when the resource yields no drawable. Otherwise the bitmap takes the
        // drawable's intrinsic size, and the drawable is drawn to fill it.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获取指定角度的屏幕大小
     *
     * @param screenRotation 热区角度
     * @return 指定角度屏幕大小
     */
    public static Point getScreenSizeByRotation(int screenRotation) {
        // The measured size is copied into refSize, so swapping axes never alters screenSize.
        Point screenSize = CellNumCalculator.getScreenSize(LauncherApplication.getActiveInstance(), false, true);
        Point refSize = new Point(screenSize.x, screenSize.y);
        // Rotations 0 and 180 force portrait (short side as x), and 90 and 270 force landscape.
        // For example, 2340x1080 at ROTATION_0 becomes 1080x2340, and 1080x2340 at ROTATION_90
        // becomes 2340x1080. Any other value keeps the size unchanged.
        switch (screenRotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180: {
                if (screenSize.x > screenSize.y) {
                    refSize.x = screenSize.y;
                    refSize.y = screenSize.x;
                }
                break;
            }
            case Surface.ROTATION_90:
            case Surface.ROTATION_270: {
                if (screenSize.x < screenSize.y) {
                    refSize.x = screenSize.y;
                    refSize.y = screenSize.x;
                }
                break;
            }
            default: {
                break;
            }
        }
        return refSize;
    }

    /**
     * 是否支持一步式多窗
     *
     * @return 一步式多窗是否支持
     */
    public static boolean isSupportOneStepMultiWindow() {
        Launcher launcher = Launcher.getLauncher();
        // Without a live launcher instance the feature is reported as unsupported.
        if (launcher == null) {
            return false;
        }

        int currLauncherType = Settings.getLauncherType();
        // Requires launcher type 1 or 4, with single-hand mode off and TalkBack off; if any
        // condition fails, the result is false.
        return (currLauncherType == 1 || currLauncherType == 4)
               && !SingleHandManager.getInstance().isSingleHandMode() && !TalkBackUtils.isTalkbackEnabled();
    }
}
