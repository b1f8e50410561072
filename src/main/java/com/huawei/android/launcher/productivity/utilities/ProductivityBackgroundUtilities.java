/*
 * Draws or switches the blurred background behind the productivity dock's views.
 * updateViewBackground is the drawing entry: after setting, null and hotseat-type checks, it
 * either lets the pad hotseat implementation apply system blur to the dock views, or clears that
 * background and paints a crop of a downscaled wallpaper bitmap through a rounded mask onto the
 * canvas. A continuity flag held in an AtomicBoolean, together with the live-wallpaper state,
 * picks between the two paths. Changing the flag triggers a layout and line refresh that runs on
 * the UI thread.
 */
package com.huawei.android.launcher.productivity.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.hotseat.FoldHotseatImpl;
import com.huawei.android.launcher.hotseat.PadHotseatImpl;
import com.huawei.android.launcher.hotseat.ProductivityHotseatImpl;
import com.huawei.android.launcher.productivity.ProductivityDockLine;
import com.huawei.android.launcher.unlock.NormalUnlockAnimationManager;
import com.huawei.android.launcher.unlock.UnlockAnimationManager;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 启停相关背景更新工具类
 */
public class ProductivityBackgroundUtilities {
    private static final String LOG_TAG = "ProductivityBackgroundUtilities ";

    /**
     * The dock blur wallpaper bitmap is addressed at 1/20 scale on each axis, so screen
     * coordinates are divided by these factors to find the source crop.
     */
    private static final int HORIZONTAL_SCALE = 20;

    private static final int VERTICAL_SCALE = 20;

    /**
     * Read by isUseSystemBlur on draw and written by setIsInContinuityStatus, possibly from
     * different threads, hence the atomic holder.
     */
    private static AtomicBoolean sIsInContinuityStatus = new AtomicBoolean(false);

    /**
     * 更新坞边背景
     *
     * @param view 当前view
     * @param canvas 画布
     */
    public static synchronized void updateViewBackground(View view, Canvas canvas) {
        // 开关关闭，则直接退出
        if (!Settings.isPadProductivityDockEnable()) {
            return;
        }

        if (view == null || canvas == null) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null) {
            return;
        }

        // 折叠屏单独处理
        if (hotseat.getHotseatImpl() instanceof FoldHotseatImpl) {
            // A fold hotseat whose view has no background yet gets its dock backgrounds set and
            // the draw stops; with a background already set it falls through to the pad check
            // below.
            FoldHotseatImpl impl = (FoldHotseatImpl) hotseat.getHotseatImpl();
            if (view.getBackground() == null) {
                impl.setDockViewsBg();
                return;
            }
        }

        // 非平板坞边不处理
        if (!(hotseat.getHotseatImpl() instanceof PadHotseatImpl)) {
            return;
        }

        // 如果模糊开关是关闭状态则直接退出
        if (!Settings.isProductivityBlurEnable()) {
            return;
        }
        // The launcher is passed on so the drawing step reads the same instance that was checked
        // here.
        updateProductivityBackground(view, launcher, canvas);
    }

    private static void drawDockBlurBackgroundByWallpaperBitmap(View view, Canvas canvas, Launcher launcher) {
        // An empty Optional means no blur wallpaper is available, so nothing is drawn and the view
        // keeps whatever the canvas already holds.
        Optional<Bitmap> wallpaperInfoOpt = launcher.getLauncherWallpaperManager().getDockBlurWallpaperBitmap();
        if (!wallpaperInfoOpt.isPresent()) {
            Logger.warn(LOG_TAG, "updateViewBackground wallpaperInfo is empty, just return!");
            return;
        }
        // 从缩小的壁纸bitmap中剪切出坞边对应的部分作为背景
        Bitmap srcBitmap = wallpaperInfoOpt.get();
        // Example: a view at left 100, width 400, top 40, height 60 in a hotseat whose top is 1800
        // gives target (100, 1840, 500, 1900) and, after dividing by 20, source (5, 92, 25, 95).
        Rect targetBounds = new Rect();
        resetTargetViewRect(view, targetBounds);

        Rect dstBounds = new Rect(0, 0, view.getWidth(), view.getHeight());

        Rect originBounds = new Rect(
                targetBounds.left / HORIZONTAL_SCALE,
                targetBounds.top / VERTICAL_SCALE,
                (targetBounds.left + targetBounds.width()) / HORIZONTAL_SCALE,
                (targetBounds.top + targetBounds.height()) / VERTICAL_SCALE);
        // Integer division can shrink a thin view to a zero-width or zero-height source rect;
        // widening it by one pixel keeps the source non-empty.
        makeOriginalLegal(originBounds);

        // The destination is the view's own bounds at the origin, so the small crop is scaled up
        // to fill the whole view.
        canvas.drawBitmap(srcBitmap, originBounds, dstBounds, resetBackgroundPaint(view, dstBounds, canvas));
    }

    private static Paint resetBackgroundPaint(View view, Rect targetRect, Canvas canvas) {
        Paint dockPaint = new Paint();
        // When the view clips to its outline on a hardware canvas, that clip is relied on for the
        // shape, so a plain paint is returned and no mask is drawn.
        if (view.getClipToOutline() && canvas.isHardwareAccelerated()) {
            return dockPaint;
        }

        dockPaint.setAntiAlias(true);
        dockPaint.setColor(Color.WHITE);
        canvas.drawARGB(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT);
        // Without outline clipping, a white rounded rect is drawn first; the paint's SRC_IN mode
        // then lets the bitmap show only where that rect is opaque, giving rounded corners.
        int radius = view.getContext().getResources().getDimensionPixelSize(R.dimen.docker_corner_radius);
        // Two-panel fold devices use their own corner radius dimension instead of the default one.
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE) {
            radius = view.getContext().getResources().getDimensionPixelSize(R.dimen.folder_two_panels_docker_corner_radius);
        }
        RectF rectF = new RectF(targetRect.left, targetRect.top, targetRect.right, targetRect.bottom);
        canvas.drawRoundRect(rectF, radius, radius, dockPaint);
        dockPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return dockPaint;
    }

    private static void resetTargetViewRect(View view, Rect targetRect) {
        // Fills targetRect in the same space the wallpaper crop uses: the view's offset inside the
        // hotseat plus the hotseat's top; a null argument leaves the rect untouched.
        if (view != null && targetRect != null) {
            targetRect.left = view.getLeft();
            targetRect.right = targetRect.left + view.getWidth();
            targetRect.top = getHotseatTop() + view.getTop();
            targetRect.bottom = targetRect.top + view.getHeight();

            // A dock line sits one level deeper, so its parent's left and top offsets are added as
            // well.
            if (view instanceof ProductivityDockLine && view.getParent() instanceof View) {
                View parentView = (View) view.getParent();
                targetRect.left += parentView.getLeft();
                targetRect.right += parentView.getLeft();
                targetRect.top += parentView.getTop();
                targetRect.bottom += parentView.getTop();
            }
        }
    }

    private static int getHotseatTop() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getHotseat() == null) {
            // Returning 0 leaves the rect in hotseat-relative coordinates instead of failing.
            return 0;
        }
        return launcher.getHotseat().getTop();
    }

    private static void makeOriginalLegal(Rect originalRect) {
        if (originalRect.left == originalRect.right) {
            originalRect.right = originalRect.left + 1;
        }

        if (originalRect.top == originalRect.bottom) {
            originalRect.bottom = originalRect.top + 1;
        }
    }

    /**
     * 是否使用系统模糊
     *
     * @return true使用系统模糊，false使用原有模糊方案
     */
    public static boolean isUseSystemBlur() {
        // System blur is used outside continuity status; during continuity, a live wallpaper still
        // keeps system blur, and only a static one switches to the wallpaper crop.
        return !sIsInContinuityStatus.get() || WallpaperUtil.isLiveWallpaper();
    }

    /**
     * 是否处于连续状态
     *
     * @param isInContinuity true 处于连续状态
     */
    public static void setIsInContinuityStatus(boolean isInContinuity) {
        sIsInContinuityStatus.set(isInContinuity);
        // Refreshing right after the flag changes makes the dock pick up the newly chosen blur
        // path.
        refreshDockViewBackground();
        Logger.info(LOG_TAG, "setIsInContinuityStatus " + isInContinuity);
    }

    /**
     * 刷新坞边布局与背景
     */
    public static void refreshDockViewBackground() {
        // 开关关闭，则直接退出
        if (!Settings.isProductivityDockEnable()) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getHotseat() == null) {
            Logger.warn(LOG_TAG, "refreshDockViewBackground launcher or hotseat is null");
            return;
        }

        Hotseat hotseat = launcher.getHotseat();
        // 折叠屏单独处理
        if (hotseat.getHotseatImpl() instanceof FoldHotseatImpl) {
            FoldHotseatImpl impl = (FoldHotseatImpl) hotseat.getHotseatImpl();
            // runOnUiThread lets this run from any thread: the refresh happens at once when
            // already on the UI thread and is posted otherwise.
            launcher.runOnUiThread(() -> {
                if (impl != null) {
                    impl.refreshLayoutAndLine();
                }
            });
        }
        if (hotseat.getHotseatImpl() instanceof ProductivityHotseatImpl) {
            ProductivityHotseatImpl impl = (ProductivityHotseatImpl) hotseat.getHotseatImpl();
            launcher.runOnUiThread(() -> {
                if (impl != null) {
                    impl.refreshLayoutAndLine();
                }
            });
        }
    }

    private static void updateProductivityBackground(View view, Launcher launcher, Canvas canvas) {
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null) {
            return;
        }

        if (!(hotseat.getHotseatImpl() instanceof PadHotseatImpl)) {
            return;
        }

        PadHotseatImpl hotseatImpl = (PadHotseatImpl) hotseat.getHotseatImpl();
        boolean isSetBackground = view.getBackground() != null;
        // System blur path: the dock views' own background carries the blur, so backgrounds are
        // set and blur is enabled only once, while no background exists, and nothing is drawn on
        // the canvas.
        if (isUseSystemBlur()) {
            if (!isSetBackground) {
                hotseatImpl.setDockViewsBackground();
                hotseatImpl.setBlurEnabled(true);
                hotseatImpl.refreshLayoutAndLine();
            }
            return;
        }

        // Reverse switch: a background left by the system blur path is cleared and blur disabled
        // before the crop is painted.
        if (isSetBackground) {
            hotseatImpl.clearDockViewsBackground();
            hotseatImpl.setBlurEnabled(false);
            hotseatImpl.refreshLayoutAndLine();
        }
        // 解锁动画进行中时，仅在解锁动画启用启停模糊时绘制
        if (LauncherAnimUtils.isUnlockAnimationRunning()) {
            UnlockAnimationManager unlockAnimationManager = launcher.getUnlockAnimationManager();
            // During an unlock animation only the normal manager can allow drawing, and only when
            // its productivity blur is enabled; any other manager skips drawing.
            if (!(unlockAnimationManager instanceof NormalUnlockAnimationManager)) {
                return;
            }
            if (!((NormalUnlockAnimationManager) unlockAnimationManager).isProductivityBlurEnabled()) {
                return;
            }
            drawDockBlurBackgroundByWallpaperBitmap(view, canvas, launcher);
        } else {
            drawDockBlurBackgroundByWallpaperBitmap(view, canvas, launcher);
        }
    }
}
