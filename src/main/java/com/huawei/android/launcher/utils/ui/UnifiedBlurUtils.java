/*
 * Builds and animates the launcher's background blur in three ways. It makes a UnifiedBlurDrawable
 * that is returned at once and filled in later: blurred wallpaper and workspace bitmaps are made
 * on a pool thread and handed back on the main thread. It applies RenderEffect blurs and scale or
 * alpha changes to the drag layer's children, the workspace, the quick navigation view and the
 * hotseat. It also runs a pair of material-effect animators that blur and scale the blur
 * background view. Static fields hold the shared state: the last window blur progress, the last
 * material fraction, a weak cache of blurred views, the running AnimatorSet and the started flag.
 */
package com.huawei.android.launcher.utils.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.OverviewContainer;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.UnifiedBlurDrawable;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.animutils.HwWallpaperAnimation;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.oscarwindow.HwOscarWindow;
import com.huawei.android.launcher.productivity.ProductivityRecentCellLayout;
import com.huawei.android.launcher.touch.PagedOrientationHandler;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.wallpaper.WallpaperHelper;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.WindowManagerEx;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

public class UnifiedBlurUtils {
    private static final String TAG = "UnifiedBlurUtils";

    /**
     * Read once when the class loads, and false when the property is unset; isSupportOverViewBlur
     * needs it together with the global blur check.
     */
    public static final boolean IS_RECENTS_BLUR_DEBUG_ENABLE = SystemPropertiesEx.getBoolean(
            "hw_mc.launcher.recents_blur_debug", false);

    /**
     * The "blur" property drives the window blur first, which stores the clamped progress, and
     * then the RenderEffect blur on the launcher's children, which gets the unclamped value. The
     * View argument is ignored both ways. For example, setValue(1.3) gives a window blur of 1.0
     * and child radii of 390, and getValue then returns 1.0.
     */
    public static final FloatPropertyCompat<View> VIEW_BLUR_PROPERTY = new FloatPropertyCompat<View>("blur") {
        @Override
        public void setValue(View object, float value) {
            blurWallpaperWinByProgress(value);
            blurLauncherChild(value);
        }

        @Override
        public float getValue(View object) {
            return mCurrentBlurProgress;
        }
    };

    /*
     * 背景模糊进度档位
     */
    public static final float[] BLUR_ARRAY = {0, 0.2f, 0.6f, 1};

    /*
     * 当前手机是否支持背景模糊
     *
     * @return true 支持版本切 launcher不处于编辑模式
     */
    public static boolean isSupportGlobalBlur() {
        // Recents blur support short-circuits, so the edit-mode check below is skipped whenever
        // the recents property and the global flag are both on.
        if (isSupportRecentBlur()) {
            return true;
        }

        LauncherModel.Callbacks launcher = Launcher.getLauncher();
        // False when the global flag is off or the launcher is in edit mode. A null launcher
        // counts as not being in edit mode, so the result then follows the flag alone.
        return !RoPropConstant.IS_SUPPORT_GLOBAL_BLUR || (launcher != null && launcher.isInEditMode()) ? false : true;
    }

    /**
     * Read once when the class loads, and false when the property is unset.
     */
    private static final boolean IS_RECENTS_BLUR_ENABLE = SystemPropertiesEx.getBoolean(
            "hw_mc.launcher.recents_rtblur", false);

    /*
     * 当前转跳过度动画是否需要模糊
     *
     * @return true 支持模糊
     */
    public static boolean isSupportRecentBlur() {
        return RoPropConstant.IS_SUPPORT_GLOBAL_BLUR && IS_RECENTS_BLUR_ENABLE;
    }


    /*
     * 当前手机是否支持多任务模糊
     *
     * @return true 支持版本切 launcher不处于编辑模式
     */
    public static boolean isSupportOverViewBlur() {
        // Combines the runtime check, which can change with edit mode, with the debug property
        // fixed when the class loads.
        return isSupportGlobalBlur() && IS_RECENTS_BLUR_DEBUG_ENABLE;
    }

    /**
     * Used only by initWallPaperBlurSize to split the screen size into primary and secondary
     * values.
     */
    private static final PagedOrientationHandler ORIENTATION_HANDLER = PagedOrientationHandler.PORTRAIT;
    /**
     * Size of the blurred wallpaper in pixels. It stays zero until initWallPaperBlurSize sets it
     * once and is never reset here, so later changes in screen size are not picked up.
     */
    private static int mBlurWallPaperWidth = 0;
    private static int mBlurWallPaperHeight = 0;
    /**
     * Plays the two material-effect animators together and is replaced on each accepted
     * startBackgroundBlurAnimation call. Both animators are assigned before the set is created, so
     * whenever the set exists they are non-null.
     */
    private static AnimatorSet mBackgroundAnimators;
    private static ValueAnimator mBlurEmptyAnimator;
    private static ValueAnimator mWallpaperAnimator;
    /**
     * Last window blur progress, clamped to at most 1. Only blurWallpaperWinByProgress writes it;
     * processScrollCard and the property getter read it.
     */
    private static float mCurrentBlurProgress = 0;

    /**
     * Weak references to the views last recorded by clearInvalidChildBlur, used to strip their
     * RenderEffects later without keeping them alive. It is a plain ArrayList with no
     * synchronization.
     */
    private static final List<WeakReference<View>> BLUR_VIEW_CACHE = new ArrayList<>();

    /**
     * Last fraction passed to blurByRenderEffect, where zero or less means no material blur.
     * cleanMaterialEffectBlurAttr resets it, and the exit animation starts from its value.
     */
    private static float mCurrentEffectBlurProgress = 0;
    /**
     * Set to the direction of the last accepted background animation. It is used to drop a
     * repeated request in the same direction and to stop onAnimationEnd from cleaning up during a
     * start.
     */
    private static AtomicBoolean mIsBlurStart = new AtomicBoolean(false);
    /**
     * Ids of forms marked invisible at progress 0.6, kept so the same ids can be shown again at 0;
     * null when nothing is pending.
     */
    private static List<Long> mBluredFormIds;
    /**
     * Cleared by checkAndHideScreenIcon; otherwise it changes only through setIsCanHideIcon.
     */
    private static boolean mIsCanHideIcon = false;

    /*
     * 异步获取模糊背景
     *
     * @param level 模糊等级
     * @return UnifiedBlurDrawable
     */
    public static UnifiedBlurDrawable getBlurDrawableAsync(final BlurLevel level, final boolean needBiggerBlur) {
        // Passes setWorkSpace as true, so the unblurred workspace snapshot is also stored on the
        // drawable.
        return getBlurDrawableAsync(level, needBiggerBlur, true);
    }


    /*
     * 异步获取模糊背景
     *
     * @param level 模糊等级
     * @return UnifiedBlurDrawable
     */
    public static UnifiedBlurDrawable getBlurDrawableAsync(final BlurLevel level, final boolean needBiggerBlur,
            boolean setWorkSpace) {
        Logger.info(TAG, "getBlurDrawableAsync");
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "getBlurDrawableAsync launcher is null");
            return null;
        }

        // In edit mode callers get null, just as they do when there is no launcher.
        if (launcher.isInEditMode()) {
            Logger.warn(TAG, "getBlurDrawableAsync isInEditMode, return");
            return null;
        }

        // The wallpaper size has to be known before the pool task below reads it.
        initWallPaperBlurSize();
        final UnifiedBlurDrawable blurDrawable = new UnifiedBlurDrawable();
        blurDrawable.setIsNeedBiggerBlur(needBiggerBlur);
        // The wallpaper blur starts on the pool thread first, while the snapshot below draws live
        // views on the calling thread.
        setBlurWallPaperBmp(level, needBiggerBlur, blurDrawable, launcher);

        // If there is no drag layer or it has no size yet, the drawable is returned with only the
        // wallpaper blur pending.
        Optional<Bitmap> bitmapOptional = UnifiedBlurUtils.getIconViewsBitmap(launcher);
        if (!bitmapOptional.isPresent()) {
            return blurDrawable;
        }
        Bitmap bitmap = bitmapOptional.get();
        // setWorkSpace controls only the raw snapshot; the blurred workspace bitmaps are made
        // either way.
        if (setWorkSpace) {
            blurDrawable.setWorkSpaceBmp(bitmap);
        }
        setBlurIconViewBmp(level, needBiggerBlur, blurDrawable, launcher, bitmap);
        return blurDrawable;
    }

    private static void setBlurIconViewBmp(final BlurLevel level, final boolean needBiggerBlur,
            final UnifiedBlurDrawable blurDrawable, final Launcher launcher, final Bitmap bitmap) {
        // All blurring runs off the calling thread. Each result is posted to the main executor,
        // which sets the bitmap and calls invalidateSelf so the drawable redraws.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            Logger.info(TAG, "setBlurIconViewBmp");
            // Pads the snapshot into a canvas 1.1 times the drag layer's size, or stops quietly if
            // that fails.
            Optional<Bitmap> scaleBitmap = getScaleViewBitmap(launcher.getDragLayer(), bitmap);
            if (!scaleBitmap.isPresent()) {
                return;
            }

            // target is handed to the blur as its destination. The scaled image is used again as
            // the source for the bigger pass below.
            Bitmap target = Bitmap.createBitmap(scaleBitmap.get());
            Bitmap blurWorkSpaceBmp = Utilities.blurImageGrayGaussian(launcher, scaleBitmap.get(), target,
                    level.getRadius(), 8);
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (blurDrawable != null) {
                    blurDrawable.setBlurWorkSpaceBmp(blurWorkSpaceBmp);
                    blurDrawable.invalidateSelf();
                }
            });

            // The extra pass runs only when needBiggerBlur is set, and it always uses the BIG
            // radius whatever level was asked for.
            if (!needBiggerBlur) {
                return;
            }
            Bitmap bitmapBigBlur = Bitmap.createBitmap(scaleBitmap.get());
            Bitmap bigBlurWorkSpace = Utilities.blurImageGrayGaussian(launcher, scaleBitmap.get(),
                    bitmapBigBlur, BlurLevel.BIG.getRadius(), 8);
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (blurDrawable != null) {
                    blurDrawable.setBigBlurWorkSpaceBmp(bigBlurWorkSpace);
                    blurDrawable.invalidateSelf();
                }
            });
        }, "UnifiedBlurUtils.setBlurIconViewBmp"));
    }

    private static void setBlurWallPaperBmp(final BlurLevel level, final boolean needBiggerBlur,
            final UnifiedBlurDrawable blurDrawable, final Launcher launcher) {
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            // Picks the cached wallpaper blur that matches level; any level other than SMALL or
            // MEDIUM takes the big cache. All three are read at the one-eighth screen size.
            Bitmap blurWallpaper = (level == BlurLevel.SMALL) ?
                    Utilities.getSmallBlurWallpaperCache(launcher, mBlurWallPaperWidth, mBlurWallPaperHeight) :
                    (level == BlurLevel.MEDIUM) ?
                            Utilities.getMediumBlurWallpaperCache(launcher, mBlurWallPaperWidth, mBlurWallPaperHeight) :
                            Utilities.getBigBlurWallpaperCache(launcher, mBlurWallPaperWidth, mBlurWallPaperHeight);
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (blurDrawable != null) {
                    blurDrawable.setBlurWallpaper(blurWallpaper);
                }
            });

            if (!needBiggerBlur) {
                return;
            }
            // This is the same big-cache call used for level BIG, posted to the drawable as a
            // separate bitmap.
            Bitmap bigBlurWallPaper = Utilities.getBigBlurWallpaperCache(launcher, mBlurWallPaperWidth,
                    mBlurWallPaperHeight);
            Executors.MAIN_EXECUTOR.execute(() -> {
                if (blurDrawable != null) {
                    blurDrawable.setBigBlurWallpaper(bigBlurWallPaper);
                }
            });
        }, "UnifiedBlurUtils.setBlurWallPaperBmp"));
    }

    /**
     * Replaces only the raw workspace snapshot; the blurred workspace bitmaps stay as they are. It
     * does nothing if the drawable or launcher is null or the snapshot fails.
     */
    public static void updateWorkSpaceBmp(UnifiedBlurDrawable unifiedBlurDrawable) {
        if (unifiedBlurDrawable == null) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        getIconViewsBitmap(launcher).ifPresent(bitmap -> { unifiedBlurDrawable.setWorkSpaceBmp(bitmap); });
    }

    /**
     * Draws src unscaled onto a bitmap 1.1 times the drag layer's size, offset by half the extra
     * margin and leaving the rest transparent. For example, a 1080x2340 layer gives a 1188x2574
     * bitmap with src drawn at (54, 117). The result is empty when src is null or recycled, or
     * when IconBitmapUtils.createBitmap returns nothing.
     */
    private static Optional<Bitmap> getScaleViewBitmap(DragLayer view, Bitmap src) {
        if (src == null || src.isRecycled()) {
            Logger.warn(TAG, "getScaleViewBitmap bitmap is empty");
            return Optional.empty();
        }
        final int width = view.getWidth();
        final int height = view.getHeight();
        float scaleFactor = 1.1f;
        int scaleWidth = (int) (width * scaleFactor);
        int scaleHeight = (int) (height * scaleFactor);
        Optional<Bitmap> bitmapOptional = IconBitmapUtils.createBitmap(scaleWidth, scaleHeight,
                Bitmap.Config.ARGB_8888);
        bitmapOptional.ifPresent(bitmap -> {
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();
            matrix.preTranslate(width * (scaleFactor - 1.0F) * 0.5F, height * (scaleFactor - 1) * 0.5F);
            canvas.drawBitmap(src, matrix, new Paint());
        });
        return bitmapOptional;
    }

    /**
     * Full-size snapshot with no offset.
     */
    public static Optional<Bitmap> getIconViewsBitmap(Launcher launcher) {
        return getIconViewsBitmap(launcher, 1.0F);
    }

    /**
     * Paints the icon layers onto a new bitmap in order: both workspace cell layouts, then the
     * user-guide flipper or the quick navigation view, then the hotseat, so later layers cover
     * earlier ones. scale changes the bitmap size and shifts the origin but does not shrink the
     * drawing. For example, scale 0.9 on a 1000x2000 layer gives a 900x1800 bitmap translated by
     * (-50, -100), which keeps the central area.
     */
    public static Optional<Bitmap> getIconViewsBitmap(Launcher launcher, float scale) {
        if (launcher == null) {
            Logger.warn(TAG, "getIconViewsBitmap launcher is null");
            return Optional.empty();
        }
        View dragLayer = launcher.getDragLayer();
        if (dragLayer == null) {
            Logger.warn(TAG, "getIconViewsBitmap dragLayer is null");
            return Optional.empty();
        }

        final int width = dragLayer.getWidth();
        final int height = dragLayer.getHeight();
        // The scaled sizes are computed before the size check but used only after it.
        int scaleWidth = (int) (width * scale);
        int scaleHeight = (int) (height * scale);
        if (width <= 0 || height <= 0) {
            Logger.warn(TAG, "getIconViewsBitmap dragLayer width or height is illegal");
            return Optional.empty();
        }
        Bitmap bitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (Float.compare(scale, 1.0F) != 0) {
            canvas.translate(width * (scale - 1.0F) * 0.5F, height * (scale - 1) * 0.5F);
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace != null) {
            Logger.info(TAG, "getIconViewsBitmap refreshViewVisibility");
            // Visibility is refreshed before drawing. The two setCardViewClipRoundInScreen calls
            // wrap only the two cell-layout draws, with the second argument true before them and
            // false after.
            LauncherVisibleUtils.refreshViewVisibility(workspace);
            Utilities.setCardViewClipRoundInScreen(false, true);
            drawView(workspace.getLeftCellLayout().orElse(null), canvas, width, height);
            drawView(workspace.getRightCellLayout().orElse(null), canvas, width, height);
            Utilities.setCardViewClipRoundInScreen(false, false);
        }

        // A drawer launcher that has a user-guide flipper draws it in place of the quick
        // navigation view; drawView logs and skips any null view.
        if (launcher instanceof DrawerLauncher) {
            DrawerLauncher drawerLauncher =  (DrawerLauncher) launcher;
            if (drawerLauncher.getUserGuideFlipper() != null) {
                drawView(drawerLauncher.getUserGuideFlipper(), canvas, width, height);
            } else {
                drawView(launcher.getQuickNaviView(), canvas, width, height);
            }
        } else {
            drawView(launcher.getQuickNaviView(), canvas, width, height);
        }

        // The hotseat's clip state is saved, clipping is forced on for the draw, and the saved
        // state is restored afterwards. These calls do anything only in RTL on a two-panel fold
        // device.
        boolean isRtlHotseatChildrenClipped = isPreRtlFoldHotseatChildrenClipped(launcher);
        setRtlFoldHotseatClipState(launcher, true);

        drawHotSeat(launcher, width, height, canvas);
        setRtlFoldHotseatClipState(launcher, isRtlHotseatChildrenClipped);

        return Optional.of(bitmap);
    }

    /**
     * While the hotseat is drawn, it hides a long-pressed BubbleTextView whose grandparent is a
     * ProductivityRecentCellLayout by setting its alpha to 0. The previous alpha is restored
     * afterwards, so the view looks unchanged on screen.
     */
    private static void drawHotSeat(Launcher launcher, int width, int height, Canvas canvas) {
        View longClickedView = launcher.getLongClickedView();
        boolean isNeedHideLongClickedView = false;
        if (longClickedView instanceof BubbleTextView) {
            ViewParent longClickedParent = longClickedView.getParent();
            if (longClickedParent != null
                    && longClickedParent.getParent() instanceof ProductivityRecentCellLayout) {
                isNeedHideLongClickedView = true;
            }
        }

        // Holds a meaningful value only when the view is being hidden.
        float tempAlpha = 0;
        if (isNeedHideLongClickedView) {
            tempAlpha = longClickedView.getAlpha();
            longClickedView.setAlpha(0);
        }

        drawView(launcher.getHotseat(), canvas, width, height);

        if (isNeedHideLongClickedView) {
            longClickedView.setAlpha(tempAlpha);
        }
    }

    /**
     * Places the view by its left and top taken modulo the canvas size. For example, a left of
     * 1200 on a canvas 1080 wide draws at x 120. The translation is undone afterwards so the next
     * draw starts from the same origin.
     */
    private static void drawView(View view, Canvas canvas, int width, int height) {
        if (view == null) {
            Logger.err(TAG, "drawView view is null, return");
            return;
        }
        int viewLeft = view.getLeft();
        int viewTop = view.getTop();
        final int translationX = viewLeft % width;
        final int translationY = viewTop % height;
        canvas.translate(translationX, translationY);
        view.draw(canvas);

        canvas.translate(-translationX, -translationY);
    }

    /**
     * Null-safe at both steps: it does nothing when the cell layout or its shortcuts container is
     * missing.
     */
    public static void destroyShortcutDrawingCache(CellLayout cellLayout) {
        if (cellLayout == null) {
            return;
        }
        View shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();
        if (shortcutsAndWidgets == null) {
            return;
        }
        shortcutsAndWidgets.destroyDrawingCache();
    }

    /**
     * The zero check makes this lazy, so it runs once. Integer division truncates; for example, a
     * 1080x2340 screen gives 135x292.
     */
    private static void initWallPaperBlurSize() {
        if (mBlurWallPaperWidth == 0 || mBlurWallPaperHeight == 0) {
            Point screenSize = CellNumCalculator.getScreenSize(LauncherApplication.getActiveInstance(), false, true);
            final int displayWidth = ORIENTATION_HANDLER.getPrimaryValue(screenSize.x, screenSize.y);
            final int displayHeight = ORIENTATION_HANDLER.getSecondaryValue(screenSize.x, screenSize.y);
            // 模糊壁纸尺寸取屏幕尺寸的 1/8
            mBlurWallPaperWidth = displayWidth / 8;
            mBlurWallPaperHeight = displayHeight / 8;
        }
    }

    /*
     * 壁纸模糊等级枚举，数值为模糊半径
     */
    public enum BlurLevel {
        SMALL(50),
        MEDIUM(100),
        BIG(140);

        /**
         * Radius passed to blurImageGrayGaussian for the workspace blur; for wallpapers, level
         * only selects which cache is used.
         */
        private final int mRadius;

        BlurLevel(int radius) {
            mRadius = radius;
        }

        public int getRadius() {
            return mRadius;
        }
    }

    /**
     * Hides the screen icons only when the hotseat alpha is above 0. The flag is cleared even when
     * setScreenIconAlpha returns early because global blur is not supported.
     */
    public static void checkAndHideScreenIcon() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "checkAndHideScreenIcon mLauncher is null");
            return;
        }
        if (launcher.getHotseat() == null) {
            Logger.err(TAG, "checkAndHideScreenIcon mHotSeat is null");
            return;
        }
        if (launcher.getHotseat().getAlpha() > 0) {
            setScreenIconAlpha(false);
            mIsCanHideIcon = false;
            Logger.info(TAG, "checkAndHideScreenIcon hide icon");
        }
    }

    /**
     * Switches alpha between 1 and 0 for both current cell layouts, the user-guide flipper, the
     * quick navigation view and the hotseat. It does nothing when isSupportGlobalBlur is false,
     * which includes edit mode unless recents blur is supported.
     */
    public static void setScreenIconAlpha(boolean visible) {
        if (!isSupportGlobalBlur()) {
            return;
        }
        Logger.info(TAG, "setScreenIconAlpha isShow: " + visible);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "setScreenIconAlpha mLauncher is null, return ");
            return;
        }
        Workspace workspace = launcher.getWorkspace();

        if (workspace != null) {
            workspace.getLeftCellLayout().ifPresent(c -> { c.setAlpha(visible ? 1.0F : 0.0F); });
            workspace.getRightCellLayout().ifPresent(c -> { c.setAlpha(visible ? 1.0F : 0.0F); });
        }

        if (launcher instanceof DrawerLauncher) {
            DrawerLauncher drawerLauncher =  (DrawerLauncher) launcher;
            if (drawerLauncher.getUserGuideFlipper() != null) {
                drawerLauncher.getUserGuideFlipper().setAlpha(visible ? 1.0F : 0.0F);
            }
        }
        if (launcher.getQuickNaviView() != null) {
            launcher.getQuickNaviView().setAlpha(visible ? 1.0F : 0.0F);
        }
        if (launcher.getHotseat() != null) {
            launcher.getHotseat().setAlpha(visible ? 1.0F : 0.0F);
        }
    }

    /**
     * Works like setScreenIconAlpha on cell layouts the caller supplies, with no support check.
     * The hotseat is switched by visibility rather than alpha, and INVISIBLE keeps its layout
     * space.
     */
    public static void setScreenIconVisibleToOverview(boolean visible, CellLayout leftCellLayout,
            CellLayout rightCellLayout) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "setScreenIconAlpha mLauncher is null, return ");
            return;
        }

        if (leftCellLayout != null) {
            leftCellLayout.setAlpha(visible ? 1.0F : 0.0F);
        }

        if (rightCellLayout != null) {
            rightCellLayout.setAlpha(visible ? 1.0F : 0.0F);
        }

        if (launcher instanceof DrawerLauncher) {
            DrawerLauncher drawerLauncher =  (DrawerLauncher) launcher;
            if (drawerLauncher.getUserGuideFlipper() != null) {
                drawerLauncher.getUserGuideFlipper().setAlpha(visible ? 1.0F : 0.0F);
            }
        }
        if (launcher.getQuickNaviView() != null) {
            launcher.getQuickNaviView().setAlpha(visible ? 1.0F : 0.0F);
        }
        if (launcher.getHotseat() != null) {
            launcher.getHotseat().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Applies the same X and Y scale to the workspace, quick navigation view and hotseat around
     * each view's own pivot. NaN or infinite values are rejected, and the values 0 and 1 are only
     * logged.
     */
    public static void setLauncherScale(float scale) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        if (Float.isNaN(scale) || Float.isInfinite(scale)) {
            Logger.warn(TAG, "setLauncherScale illegal argument");
            return;
        }

        if (Float.compare(scale, 0.0F) == 0 || Float.compare(scale, 1.0F) == 0) {
            Logger.info(TAG, String.format(Locale.ENGLISH, "setLauncherScale scale=%f", scale));
        }

        if (launcher.getWorkspace() != null) {
            launcher.getWorkspace().setScaleX(scale);
            launcher.getWorkspace().setScaleY(scale);
        }

        if (launcher.getQuickNaviView() != null) {
            launcher.getQuickNaviView().setScaleX(scale);
            launcher.getQuickNaviView().setScaleY(scale);
        }

        if (launcher.getHotseat() != null) {
            launcher.getHotseat().setScaleX(scale);
            launcher.getHotseat().setScaleY(scale);
        }
    }

    /**
     * Clamps only from above: values over 1 become 1, and negative values pass through. The window
     * decor's blur and colour gradation get the same value.
     */
    public static void blurWallpaperWinByProgress(float progress) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getWindow() == null) {
            return;
        }
        View view = launcher.getWindow().getDecorView();
        float min = Math.min(progress, 1.0F);
        WindowManagerEx.setBlurProgress(view, min);
        WindowManagerEx.setColorGradationProgress(view, min);
        mCurrentBlurProgress = min;
        // Has to follow the store above, because processScrollCard reads mCurrentBlurProgress.
        processScrollCard();
    }

    private static void processScrollCard() {
        // Only an exact progress of 0.6 (BLUR_ARRAY[2]) marks the forms invisible and stores their
        // ids. Only an exact 0 marks them visible again, and other values do nothing. The ids are
        // cleared once they have been marked visible.
        if (Float.compare(mCurrentBlurProgress, BLUR_ARRAY[2]) == 0) {
            // If there is no launcher or form host at 0.6, the pending ids are dropped, so a later
            // 0 shows nothing again.
            if (Launcher.getLauncher() == null || Launcher.getLauncher().getAbilityFormHost() == null) {
                mBluredFormIds = null;
                return;
            }
            // The ids come from the keys of the form host's views map.
            List<Long> blurFormIds = Launcher.getLauncher().getAbilityFormHost()
                    .getViews()
                    .entrySet()
                    .stream()
                    .map(entry -> entry.getKey().getFormId())
                    .collect(Collectors.toList());
            AbilityFormUtil.notifyFormsVisible(blurFormIds, false);
            mBluredFormIds = blurFormIds;
        } else if (!CollectionUtil.isListEmpty(mBluredFormIds) && Float.compare(mCurrentBlurProgress, 0.0F) == 0) {
            AbilityFormUtil.notifyFormsVisible(mBluredFormIds, true);
            mBluredFormIds = null;
        }
    }

    /**
     * Each view from getBlurViewList gets a radius of 300 times progress, so 0.2 gives 60, 0.6
     * gives 180 and 1 gives 300. DECAL leaves the area outside the view transparent. A progress at
     * or below zero clears the cached views and every drag-layer child instead.
     */
    public static void blurLauncherChild(float progress) {
        if (Float.compare(progress, 0.0F) <= 0) {
            clearBluredChild();
            return;
        }
        for (View view : getBlurViewList()) {
            float temp = 300 * progress;
            RenderEffect renderEffect = RenderEffect.createBlurEffect(temp, temp, Shader.TileMode.DECAL);
            if (Objects.isNull(view)) {
                continue;
            }
            view.setRenderEffect(renderEffect);
        }

        /*
         * 切换模糊等级时需要清理当前场景外的模糊View
         */
        if (Float.compare(progress, BLUR_ARRAY[2]) >= 0) {
            // Only at 0.6 or above is the cache rebuilt, so views that left the list since the
            // last rebuild lose their blur.
            clearInvalidChildBlur();
        }
    }

    /**
     * Uses the same 300-times radius on the drag layer alone; a progress at or below zero removes
     * its effect.
     */
    public static void blurDragLayer(float progress) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null) {
            return;
        }
        FrameLayout view = launcher.getDragLayer();
        if (Float.compare(progress, 0.0F) <= 0) {
            view.setRenderEffect(null);
            return;
        }
        float temp = 300 * progress;
        RenderEffect renderEffect = RenderEffect.createBlurEffect(temp, temp, Shader.TileMode.DECAL);
        view.setRenderEffect(renderEffect);
    }

    /**
     * Clears the drag layer itself only; effects set on its children are left in place.
     */
    public static void clearDragLayerBlur() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null) {
            return;
        }
        launcher.getDragLayer().setRenderEffect(null);
    }

    /**
     * Views in the old cache that are missing from the current list lose their effect, while views
     * in both keep theirs. The cache is then replaced with weak references to the current list, so
     * it always reflects the list from the last call.
     */
    public static void clearInvalidChildBlur() {
        List<View> uselessView = getBlurViewList();
        if (!BLUR_VIEW_CACHE.isEmpty()) {
            BLUR_VIEW_CACHE.stream()
                    .filter(Objects::nonNull)
                    .map(Reference::get)
                    .filter(Objects::nonNull)
                    .filter(view -> !uselessView.contains(view))
                    .forEach(view -> view.setRenderEffect(null));
        }

        BLUR_VIEW_CACHE.clear();
        uselessView.forEach(view -> {
            BLUR_VIEW_CACHE.add(new WeakReference<>(view));
        });
    }

    /**
     * Scales every view in the list around its pivot and skips Folder views in edit mode. When
     * isBlurSpecialView returns true, an open sheet's children have already been scaled and the
     * list is left alone.
     */
    public static void scaleLauncherChild(float value) {
        if (isBlurSpecialView(value)) {
            return;
        }

        boolean isEditMode = Launcher.getLauncher() == null ? false : Launcher.getLauncher().isInEditMode();
        getBlurViewList().stream()
                .filter(view -> !isEditMode || !(view instanceof Folder))
                .forEach(view -> {
                    view.setScaleX(value);
                    view.setScaleY(value);
                });
    }

    /**
     * Also scales the children of each open sheet as a side effect. The non-short-circuit |= makes
     * sure every open sheet is scaled, not just the first. It returns false outside edit mode or
     * when no sheet is open.
     */
    public static boolean isBlurSpecialView(float value) {
        Launcher launcher = Launcher.getLauncher();
        if (Objects.isNull(launcher)) {
            return false;
        }
        if (!launcher.isInEditMode()) {
            return false;
        }

        DragLayer dragLayer = launcher.getDragLayer();
        if (Objects.isNull(dragLayer)) {
            return false;
        }
        boolean flag = isBlurSpecialView(dragLayer.getOpenCombinationCardSheet(), value);
        flag |= isBlurSpecialView(dragLayer.getOpenAbilityFormFullSheet(), value);
        flag |= isBlurSpecialView(dragLayer.getOpenWidgetCustomizeSheet(), value);
        return flag;
    }

    /**
     * Any non-null group returns true, even one with no children. Each child is fetched twice,
     * once for each axis.
     */
    private static boolean isBlurSpecialView(ViewGroup viewGroup, float value) {
        if (Objects.nonNull(viewGroup)) {
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                Optional.ofNullable(viewGroup.getChildAt(i)).ifPresent(view -> {
                    view.setScaleX(value);
                });
                Optional.ofNullable(viewGroup.getChildAt(i)).ifPresent(view -> {
                    view.setScaleY(value);
                });
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the X scale of the first child of the first open sheet, checked in the order
     * combination card, ability form, widget customize. It is empty when none has a child, and
     * unlike isBlurSpecialView it does not check edit mode.
     */
    public static Optional<Float> getSpecialViewScale() {
        DragLayer dragLayer = Optional.ofNullable(Launcher.getLauncher())
                .map(Launcher::getDragLayer)
                .orElse(null);
        if (dragLayer == null) {
            return Optional.empty();
        }
        ViewGroup[] array = new ViewGroup[]{
                dragLayer.getOpenCombinationCardSheet(),
                dragLayer.getOpenAbilityFormFullSheet(),
                dragLayer.getOpenWidgetCustomizeSheet()
        };
        for (ViewGroup viewGroup : array) {
            if (viewGroup == null) {
                continue;
            }
            View view = viewGroup.getChildAt(0);
            Optional<View> opt = Optional.ofNullable(view);
            if (opt.isPresent()) {
                return Optional.of(view.getScaleX());
            }
        }
        return Optional.empty();
    }

    /**
     * Progress 0 resets the window blur and also shows again any forms hidden at 0.6; then the
     * child effects are cleared.
     */
    public static void cleanBlurAttr() {
        Logger.info(TAG, "cleanBlurAttr");
        blurWallpaperWinByProgress(0.0F);
        clearBluredChild();
    }

    /**
     * Clears the cached views and also every direct drag-layer child, which covers views that were
     * blurred but never cached. The cache is emptied before the launcher check, so it is emptied
     * even when there is no launcher.
     */
    private static void clearBluredChild() {
        BLUR_VIEW_CACHE.stream()
                .filter(Objects::nonNull)
                .map(Reference::get)
                .filter(Objects::nonNull)
                .forEach(view -> view.setRenderEffect(null));

        BLUR_VIEW_CACHE.clear();
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        for (int index = 0; index < dragLayer.getChildCount(); index++) {
            dragLayer.getChildAt(index).setRenderEffect(null);
        }
    }

    /**
     * Collects drag-layer children that are VISIBLE with alpha above 0, then adds the workspace,
     * quick navigation view and hotseat if they are missing, whatever their visibility. It returns
     * an empty list when there is no launcher or drag layer.
     */
    public static List<View> getBlurViewList() {
        List<View> viewList = new ArrayList<>();

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getDragLayer() == null) {
            return viewList;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            View view = dragLayer.getChildAt(i);
            if (view.getVisibility() != View.VISIBLE || Float.compare(view.getAlpha(), 0.0F) <= 0) {
                continue;
            }

            // The equals test drops only views whose exact class is View; subclasses are kept.
            if (view instanceof OverviewContainer || view instanceof HwOscarWindow /* 过滤OscarLauncher  */
                    || view.getClass().equals(View.class)) {
                continue;
            }
            viewList.add(view);
        }
        if (Objects.nonNull(launcher.getWorkspace()) && !viewList.contains(launcher.getWorkspace())) {
            viewList.add(launcher.getWorkspace());
        }
        if (Objects.nonNull(launcher.getQuickNaviView())
                && !viewList.contains(launcher.getQuickNaviView())) {
            viewList.add(launcher.getQuickNaviView());
        }
        if (Objects.nonNull(launcher.getHotseat()) && !viewList.contains(launcher.getHotseat())) {
            viewList.add(launcher.getHotseat());
        }
        return viewList;
    }

    /**
     * Returns the layer type of the shortcuts container in the workspace's current page. It is
     * LAYER_TYPE_NONE when the launcher or workspace is missing or that child is not a CellLayout.
     */
    public static int getCurrentLayerType() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.info(TAG, "getCurrentLayerType launcher == null");
            return View.LAYER_TYPE_NONE;
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            Logger.info(TAG, "getCurrentLayerType workspace == null");
            return View.LAYER_TYPE_NONE;
        }

        View currentChild = workspace.getChildAt(workspace.getCurrentPage());
        if (currentChild instanceof CellLayout) {
            return ((CellLayout)currentChild).getShortcutsAndWidgets().getLayerType();
        } else {
            return View.LAYER_TYPE_NONE;
        }
    }

    /**
     * Outside RTL two-panel mode this returns false, and the matching restore call is then a no-op
     * anyway.
     */
    public static boolean isPreRtlFoldHotseatChildrenClipped(Launcher launcher) {
        if (isRtlFoldHotseatImpl() && launcher.getHotseat() != null) {
            return launcher.getHotseat().getClipChildren();
        }
        return false;
    }

    /*
     * RTL 双屏折叠状态下设置 hotseat 的子 View 裁剪
     */
    public static void setRtlFoldHotseatClipState(Launcher launcher, boolean isClipChildren) {
        // Does nothing outside RTL two-panel mode or when there is no hotseat.
        if (isRtlFoldHotseatImpl() && launcher.getHotseat() != null) {
            launcher.getHotseat().setClipChildren(isClipChildren);
        }
    }

    private static boolean isRtlFoldHotseatImpl() {
        // Resources.getSystem reads the system configuration, not the app's.
        return RtlUtil.isRtl(Resources.getSystem()) && FoldDeviceManager.isTwoPanels();
    }

    /*
     * 材质模糊过度动画开始
     * @param isStart 是否模糊开始
     * @param source 调用者表示
     */
    public static void startBackgroundBlurAnimation(boolean isStart, String source) {
        if (!RoPropConstant.IS_MATERIAL_EFFECT_ENABLE) {
            Logger.info(TAG, "startBackgroundBlurAnimation disable");
            return;
        }
        if (!isSupportGlobalBlur() || Launcher.getLauncher() == null) {
            return;
        }

        Logger.info(TAG, "startBackgroundBlurAnimation from %s app start: %b", source, isStart);

        // The pending clean runnable is removed even if this exit request is then dropped as a
        // repeat below.
        if (!isStart) {
            Optional.ofNullable(Launcher.getLauncher()).ifPresent(Launcher::removeCleanBlurAttrRunnable);
        }
        // && binds tighter than ||, so the request is dropped when it matches the current
        // direction. For example, a second start while already started is ignored.
        if (!mIsBlurStart.get() && !isStart || mIsBlurStart.get() && isStart) {
            Logger.info(TAG, "startBackgroundBlurAnimation same progress");
            return;
        }

        // Update listeners are removed before end() so ending does not jump the views to
        // final-frame values. The old blur animator's end listener still runs during end(), before
        // mIsBlurStart changes, so it sees the previous direction.
        if (mBackgroundAnimators != null && mBackgroundAnimators.isRunning()) {
            mBlurEmptyAnimator.removeAllUpdateListeners();
            mWallpaperAnimator.removeAllUpdateListeners();
            mBackgroundAnimators.end();
        }

        Launcher launcher = Launcher.getLauncher();
        // startBlurAnimation reads mCurrentEffectBlurProgress at this moment, so an exit starts
        // from the current fraction.
        startBlurAnimation(launcher, isStart);
        startWallpaperAnimation(launcher, isStart);

        // Set before start, so this run's start and end listeners see the new direction.
        mIsBlurStart.set(isStart);
        mBackgroundAnimators = new AnimatorSet();
        mBackgroundAnimators.playTogether(mBlurEmptyAnimator, mWallpaperAnimator);
        mBackgroundAnimators.start();
    }

    private static void startBlurAnimation(final Launcher launcher, final boolean isStart) {
        mBlurEmptyAnimator = ValueAnimator.ofFloat(0, 1);
        // The blur lasts 450 ms on start and 600 ms on exit.
        long duration = isStart ? 450L : 600L;
        mBlurEmptyAnimator.setDuration(duration);
        Interpolator interpolator;
        if (isStart) {
            interpolator = AnimationUtils.loadInterpolator(launcher,
                    R.interpolator.background_blur_start_interpolator);
        } else {
            interpolator = AnimationUtils.loadInterpolator(launcher,
                    R.interpolator.background_blur_exit_interpolator);
        }
        mBlurEmptyAnimator.setInterpolator(interpolator);

        // Captured once, so later changes to the stored fraction do not alter this animator's exit
        // curve.
        final float baseProgress = mCurrentEffectBlurProgress;
        mBlurEmptyAnimator.addUpdateListener(animation -> {
            float progress = ((Float) animation.getAnimatedValue()).floatValue();
            // Each frame sets both views to the same fraction. On start it climbs from 0 to 0.6.
            // On exit it falls linearly from the progress held when this animator was created:
            // from 0.6, progress 0.5 gives 0.3 and progress 0.6 gives 0.24.
            float fraction = isStart ? progress * 0.6F : baseProgress * (1.0F - progress);
            blurByRenderEffect(launcher.getDragLayer(), fraction);
            blurByRenderEffect(launcher.getBlurBackgroundView(), fraction);
        });

        mBlurEmptyAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Loads the wallpaper only if the background view is not yet visible; the bitmap
                // arrives later from a pool task, not before the first frame.
                if (launcher.getBlurBackgroundView() != null
                        && launcher.getBlurBackgroundView().getVisibility() != View.VISIBLE) {
                    initBlurView();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 如果当前正在执行启动动画，不要清理
                if (!mIsBlurStart.get() && Float.compare(mCurrentEffectBlurProgress, 0) <= 0) {
                    cleanMaterialEffectBlurAttr("backEnd");
                }
            }
        });
    }

    private static void startWallpaperAnimation(final Launcher launcher, boolean isStart) {
        mWallpaperAnimator = ValueAnimator.ofFloat(0, 1);
        // 450 ms on start and 700 ms on exit, so on exit the wallpaper scale runs 100 ms longer
        // than the blur.
        long duration = isStart ? 450L : 700L;
        mWallpaperAnimator.setDuration(duration);
        Interpolator interpolator;
        if (isStart) {
            interpolator = AnimationUtils.loadInterpolator(launcher,
                    R.interpolator.wallpaper_blur_start_interpolator);
        } else {
            interpolator = AnimationUtils.loadInterpolator(launcher,
                    R.interpolator.wallpaper_blur_exit_interpolator);
        }
        mWallpaperAnimator.setInterpolator(interpolator);

        mWallpaperAnimator.addUpdateListener(animation -> {
            float progress = ((Float) animation.getAnimatedValue()).floatValue();
            // Start goes from 1 to the maximum scale and exit goes back. With a maximum of 1.1,
            // progress 0.5 gives 1.05 in both directions.
            float scale = isStart
                    ? progress * (HwWallpaperAnimation.getMaxScale() - 1.0F) + 1.0F
                    : HwWallpaperAnimation.getMaxScale() + progress * (1.0F - HwWallpaperAnimation.getMaxScale());

            if (launcher.getBlurBackgroundView() != null) {
                launcher.getBlurBackgroundView().setScaleX(scale);
                launcher.getBlurBackgroundView().setScaleY(scale);
            }
        });
    }

    /*
     * 材质过度动画中的模糊处理
     */
    public static void blurByRenderEffect(View view, float fraction) {
        // The flag is checked here too, so calls from outside the animator are also gated.
        if (!RoPropConstant.IS_MATERIAL_EFFECT_ENABLE) {
            Logger.info(TAG, "startBackgroundBlurAnimation disable");
            return;
        }
        if (view == null) {
            return;
        }
        try {
            // While the stored fraction is zero or less, the call removes the effect and only
            // stores the new fraction, so blur starts on the next call. In the animator's first
            // frame after a reset with a positive fraction, the drag layer is cleared and the
            // background view is blurred.
            if (Float.compare(mCurrentEffectBlurProgress, 0) <= 0) {
                view.setRenderEffect(null);
                mCurrentEffectBlurProgress = fraction;
                return;
            }

            // A fraction of 0.6 gives a radius of 180. CLAMP extends the edge pixels instead of
            // fading them out as DECAL does.
            final float temp = 300 * fraction;
            RenderEffect renderEffect = RenderEffect.createBlurEffect(temp, temp, Shader.TileMode.CLAMP);
            mCurrentEffectBlurProgress = fraction;
            view.setRenderEffect(renderEffect);
        } catch (Exception e) {
            Logger.err(TAG, "blurByMaterialEffect error");
        }
    }

    /*
     * 清除过度动画效果
     * 1、清除子view的模糊
     * 2、清除模糊背景图
     * @param flag 调用来源
     */
    public static void cleanMaterialEffectBlurAttr(String flag) {
        if (!RoPropConstant.IS_MATERIAL_EFFECT_ENABLE) {
            Logger.info(TAG, "startBackgroundBlurAnimation disable");
            return;
        }
        Logger.info(TAG, "cleanMaterialEffectBlurAttr for:" + flag);
        // Reset first, so the next blurByRenderEffect call clears rather than blurs.
        mCurrentEffectBlurProgress = 0;
        if (Launcher.getLauncher() != null) {
            ImageView blurBackgroundView = Launcher.getLauncher().getBlurBackgroundView();
            // The background view is cleared on the main thread only when it is visible; the child
            // effects are cleared at once on the calling thread.
            if (blurBackgroundView != null && blurBackgroundView.getVisibility() == View.VISIBLE) {
                Executors.MAIN_EXECUTOR.execute(() -> {
                    blurBackgroundView.setRenderEffect(null);
                    blurBackgroundView.setImageBitmap(null);
                    blurBackgroundView.setVisibility(View.GONE);
                });
            }
        }
        clearBluredChild();
    }

    /*
     * 初始化模糊背景视图
     */
    public static void initBlurView() {
        if (!RoPropConstant.IS_MATERIAL_EFFECT_ENABLE) {
            Logger.info(TAG, "startBackgroundBlurAnimation disable");
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getBlurBackgroundView() == null) {
            Logger.info(TAG, "initBlurView is null");
            return;
        }

        // The blurred wallpaper is read on a pool thread and shown with CENTER_CROP on the main
        // thread. The view is fetched again there rather than captured.
        Executors.THREAD_POOL_EXECUTOR.execute(new TaskWrapper(() -> {
            Bitmap wallpaper = WallpaperHelper.getBlurWallpaperCache(launcher);
            Executors.MAIN_EXECUTOR.execute(() -> {
                launcher.getBlurBackgroundView().setImageBitmap(wallpaper);
                launcher.getBlurBackgroundView().setScaleType(ImageView.ScaleType.CENTER_CROP);
                launcher.getBlurBackgroundView().setVisibility(View.VISIBLE);
            });
        }, "UnifiedBlurUtils.initBlurView"));
    }

    public static float getCurrentBlurProgress() {
        return mCurrentBlurProgress;
    }

    public static float getCurrentEffectBlurProgress() {
        return mCurrentEffectBlurProgress;
    }

    /**
     * True only after setIsCanHideIcon(true); checkAndHideScreenIcon sets it back to false.
     */
    public static boolean isCanHideIcon() {
        return mIsCanHideIcon;
    }

    public static void setIsCanHideIcon(boolean isCanHideIcon) {
        mIsCanHideIcon = isCanHideIcon;
    }
}
