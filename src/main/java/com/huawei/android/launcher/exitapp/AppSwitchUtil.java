/*
 * Passes exit animation data for apps closing back to the launcher to the window manager through
 * WindowManagerEx. That data is a Bundle with the decor view pivot and launcher package name, plus
 * optional bitmaps. Other methods reset that data, or drop the animation info cached in
 * ExitAppAnimationManager once its view goes away. translateCoordinatesAndBitmapRotation reads the
 * rotation stored in that manager and rotates the icon position, size and bitmap with
 * calculatePosition, transformSize and adjustBitmapRotation. calculateOffsetRotation derives such
 * an angle from the app display rotation and the launcher rotation that getLauncherRotation
 * resolves.
 */
package com.huawei.android.launcher.exitapp;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Display;
import android.view.View;

import com.android.systemui.shared.system.ConfigurationCompat;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.WindowManagerEx;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PerfTestUtils;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.thread.ThreadPoolManager;

import java.util.Locale;

/**
 * appswitch动画工具类
 *
 */
public class AppSwitchUtil {
    private static final String TAG = "AppSwitch ";

    /**
     * 设置退出动画窗口
     *
     * @param activity activity
     */
    public static void setExitInfoWithNull(Activity activity) {
        // When the launcher exit animation is globally disabled, nothing is posted.
        if (Utilities.DISABLE_LAUNCHER_EXIT_ANIM) {
            return;
        }
        // Runs on the thread pool, so the caller does not wait for the window manager call. The
        // bundle is built there from the activity's decor view.
        ThreadPoolManager.executeRunnable(() -> AppSwitchUtil.setExitInfo(activity, null, null),
                "AppSwitchUtil.setExitInfoWithNull");
    }

    /**
     * 设置退出动画参数
     *
     * @param activity 当前Activity
     * @param info     窗口动画变换参数
     * @param viewInfo 视图的快照
     */
    public static void setExitInfo(Activity activity, Bundle info, Bitmap viewInfo) {
        // Any exception from building the bundle or from the window manager is logged and not
        // rethrown.
        try {
            // A caller-supplied bundle is used as is, with no pivot added. Only a fresh bundle
            // gets the decor view pivot, and a null activity, window or decor view leaves it
            // without pivot keys.
            if (info == null) {
                info = new Bundle();

                if (activity != null) {
                    if (activity.getWindow() != null) {
                        if (activity.getWindow().getDecorView() != null) {
                            View rootView = activity.getWindow().getDecorView();
                            info.putFloat("pivotX", rootView.getPivotX());
                            info.putFloat("pivotY", rootView.getPivotY());
                        }
                    }
                }
            }
            // Added to every bundle, including a caller's, replacing any value already stored
            // under this key.
            info.putString("launcherPkgName", "com.huawei.android.launcher");
            Logger.info(TAG, String.format(Locale.ENGLISH, "setExitInfo bitmap is null:%b", viewInfo == null));
            WindowManagerEx.setAppWindowExitInfo(info, viewInfo);
        } catch (Exception exp) {
            Logger.err(TAG, "setExitInfo. " + "Unknown error.");
        }
    }

    /**
     * 设置退出动画参数
     *
     * @param activity 当前Activity
     * @param info     窗口动画变换参数
     * @param bmp      位图
     * @param bmp2     位图
     */
    public static void setExitInfoAdaptive(Activity activity, Bundle info, Bitmap bmp, Bitmap bmp2) {
        try {
            if (info == null) {
                info = new Bundle();
                if (activity != null) {
                    if (activity.getWindow() != null) {
                        if (activity.getWindow().getDecorView() != null) {
                            View rootView = activity.getWindow().getDecorView();
                            info.putFloat("pivotX", rootView.getPivotX());
                            info.putFloat("pivotY", rootView.getPivotY());
                        }
                    }
                }
            }
            info.putString("launcherPkgName", "com.huawei.android.launcher");
            // The trace section wraps only the window manager call.
            PerfTestUtils.beginTraceForBeta("setAppWindowExitInfoAdaptive");
            WindowManagerEx.setAppWindowExitInfoAdaptive(info, bmp, bmp2);
            PerfTestUtils.endTraceForBeta();
        } catch (Exception exp) {
            Logger.err(TAG + "setExitInfoAdaptive. " + "Unknown error.");
        }
    }

    /**
     * 清除动画view
     *
     * @param view 设置清除view
     */
    public static void clearAnimationView(View view) {
        // Nothing is cleared when the view is null or no animation info is recorded.
        ExitAnimationInfo itemInfo = ExitAppAnimationManager.getInstance().getCurrentAnimationInfo();
        if (view == null || itemInfo == null) {
            return;
        }
        // Cleared only when the view is the recorded view itself or, for an ability form item, its
        // host view. Any other view leaves the info in place.
        if (view == itemInfo.getView()) {
            ExitAppAnimationManager.getInstance().clearAnimationInfo();
        } else {
            if (itemInfo.getInfo() instanceof LauncherAbilityFormInfo) {
                LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) itemInfo.getInfo();
                if (view == formInfo.getAbilityFormHostView()) {
                    ExitAppAnimationManager.getInstance().clearAnimationInfo();
                }
            }
        }
    }

    public static void clearExitInfo() {
        try {
            // Passing null for the bundle and both bitmaps resets the adaptive exit info.
            WindowManagerEx.setAppWindowExitInfoAdaptive(null, null, null);
        } catch (Exception exp) {
            Logger.err(TAG + "clearExitInfo error: ");
        }
    }

    /**
     * 强制清除
     */
    public static void forceClearExitInfo() {
        Logger.info(TAG + "force clear exit info");
        try {
            Bundle info = new Bundle();
            // Unlike clearExitInfo, this sends a bundle with clearBitmap set to true.
            // IllegalArgumentException is logged apart from other failures.
            info.putBoolean("clearBitmap", true);
            WindowManagerEx.setAppWindowExitInfoAdaptive(info, null, null);
        } catch (IllegalArgumentException exp) {
            Logger.err(TAG, "forceClearExitInfo IllegalArgumentException");
        } catch (Exception exp) {
            Logger.err(TAG + "clearExitInfo error: ");
        }
    }

    /**
     * 转换bitmap的旋转角度
     *
     * @param pos    icon位置
     * @param size   icon大小
     * @param launch launcher
     * @param bmp    图标bitmap
     * @return 返回处理后的bitmap
     */
    public static Bitmap translateCoordinatesAndBitmapRotation(Point pos, Point size, Launcher launch, Bitmap bmp) {
        // A null bitmap or a rotation of 0 returns bmp unchanged and leaves pos and size
        // untouched.
        int rotation = ExitAppAnimationManager.getInstance().getBitmapRotation();
        if (bmp != null && rotation != 0) {
            if (pos != null && launch != null) {
                // pos is changed in place, measured against the launcher screen size.
                calculatePosition(pos, rotation, LayoutUtil.getScreenSize(launch, false, true));
            }
            // Only quarter turns swap width and height. A 180 turn keeps the size.
            if (size != null && (rotation == 90 || rotation == 270)) {
                transformSize(size);
            }
            // Returns a new rotated bitmap, or null if it could not be created.
            return adjustBitmapRotation(bmp, rotation);
        }
        return bmp;
    }

    private static void transformSize(Point size) {
        // Swaps in place, for example (100, 200) becomes (200, 100).
        int temp = size.x;
        size.x = size.y;
        size.y = temp;
    }

    /**
     * 计算offset旋转角度
     *
     * @param context context
     * @return int
     */
    public static int calculateOffsetRotation(Context context) {
        int launcherRotation = getLauncherRotation(context);
        // A launcher rotation of -1 means it is unknown, so no offset is applied.
        if (launcherRotation == -1) {
            return 0;
        }
        int appRotation = DisplayRotationListener.getCurrentDisplayRotation();
        Logger.info(TAG,
                String.format(Locale.ENGLISH, "calculateOffsetRotation appRotation:%d launcherRotation=%d",
                        appRotation, launcherRotation));
        // Offsets pair up modulo 4: -3 and 1 give 270, -2 and 2 give 180, and 3 and -1 give 90.
        // For example, app 1 with launcher 0 gives 270, and app 0 with launcher 1 gives 90. Any
        // other offset, such as 0, gives 0.
        int offset = appRotation - launcherRotation;
        switch (offset) {
            case -3:
                return 270;
            case -2:
                return 180;
            case 3:
            case -1:
                return 90;
            case 1:
                return 270;
            case 2:
                return 180;
            default:
                return 0;
        }
    }

    private static int getLauncherRotation(Context context) {
        int rotation = -1;
        // With gesture navigation, the rotation of the context's own display is used. A null
        // context or display returns -1.
        if (GestureUtil.isGestureNav()) {
            Display display = context == null ? null : context.getDisplay();
            if (display == null) {
                return rotation;
            } else {
                return DisplayRotationListener.changeRotation(display.getRotation());
            }
        }
        // When recents fake rotation is enabled, the launcher is treated as rotation 0.
        if (RecentsOrientedState.isRecentsFakeRotateEnable()) {
            return 0;
        }
        try {
            long start = System.currentTimeMillis();
            // Reads the rotation from the activity manager configuration. On RemoteException the
            // rotation stays -1 and still goes through changeRotation.
            Configuration configuration = ActivityManagerEx.getConfiguration();
            rotation = ConfigurationCompat.getWindowConfigurationRotation(configuration);
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "getLauncherRotation cost=%d", System.currentTimeMillis() - start));
        } catch (RemoteException exp) {
            Logger.info(TAG, "getWindowConfigurationRotation fail");
        }
        return DisplayRotationListener.changeRotation(rotation);
    }

    /**
     * 计算当前旋转角度下的坐标值
     *
     * @param pos      位置坐标
     * @param rotation 旋转角度
     * @param size     view size
     */
    public static void calculatePosition(Point pos, int rotation, Point size) {
        // Changes pos in place, with size as the screen size. With pos (10, 20) and size (1080,
        // 2340): 90 gives (1060, 10), 180 gives (1070, 2320) and 270 gives (20, 2330). Any other
        // angle leaves pos unchanged.
        switch (rotation) {
            case 270:
                int originalX = pos.x;
                pos.x = pos.y;
                pos.y = size.y - originalX;
                break;
            case 180:
                pos.x = size.x - pos.x;
                pos.y = size.y - pos.y;
                break;
            case 90:
                int originalY = pos.x;
                pos.x = size.x - pos.y;
                pos.y = originalY;
                break;
            default:
                break;
        }
    }

    /**
     * 设置bitmap 旋转角度
     *
     * @param src   图标bitmap
     * @param angle 旋转角度
     * @return bitmap
     */
    public static Bitmap adjustBitmapRotation(Bitmap src, int angle) {
        Matrix matrix = new Matrix();
        // Rotates about the bitmap centre. src must not be null, because its width and height are
        // read here.
        matrix.setRotate(angle, src.getWidth() / 2.0f, src.getHeight() / 2.0f);
        // Zero offsets with the full width and height take the whole source bitmap. An empty
        // result from createBitmap becomes null.
        float boundX = 0;
        float boundY = 0;
        return IconBitmapUtils.createBitmap(src, (int) boundX, (int) boundY, src.getWidth(), src.getHeight(), matrix,
                true).orElse(null);
    }
}
