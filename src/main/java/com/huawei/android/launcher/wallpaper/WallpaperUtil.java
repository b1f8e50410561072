/*
 * Static helpers for the launcher's wallpaper handling: they open a wallpaper picker, load the
 * current system wallpaper and crop or scale it to fit the screen, and refresh text colors and
 * blur on workspace views after a wallpaper change. They also decide whether realtime blur is used
 * and draw the edit-mode backdrop and mask. The crop paths share static state: the fixed-wallpaper
 * flag chooses between screen-sized crops and full-width strips, and sWallpaperStartingPoints
 * supplies crop offsets once getWallpaperStartingPoint has filled it (until then, crops are
 * centered). updateRealtimeBlurState combines the theme descriptor, the transition effect and the
 * live-wallpaper flag, and setIsUseRealtimeBlur queues a blur refresh only when that result
 * changes.
 */
package com.huawei.android.launcher.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetHostView;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.android.app.WallpaperManagerEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.EffectCustomizeContainer;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherWallpaperManager;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.util.RecentsOrientedState;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.android.launcher.widget.WidgetProgressView;
import com.huawei.android.util.HwSecureWaterMark;
import com.huawei.launcher.cust.DocomoCust;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Adding wall paper utility class methods, convenient for other class calls
 */
public class WallpaperUtil {
    private static final String THEME_PATH = File.separator + "data" + File.separator + "skin";
    private static final String PREVIEW_WALLPAPER_PATH = THEME_PATH + File.separator
            + "wallpaper" + File.separator + "home_wallpaper_0.jpg";
    private static final String FILE_WALLPAPER_DES_PATH = THEME_PATH + File.separator + "description.xml";
    private static final String FILE_LIVE_WALLPAPER_DES_PATH = THEME_PATH + File.separator + "livepaper.xml";
    /**
     * Matched by exact, case-sensitive List.contains against the author or designer text read from
     * the theme descriptor, so any spelling or whitespace difference counts as unofficial.
     */
    private static final List<String> OFFICIAL_THEME_AUTHOR_LIST =
        Arrays.asList("EMUI", "HarmonyOS", "PresetTheme", "官方主题设计团队", "Official Theme Design Team");
    /**
     * Serializes refreshes of sWallpaperStartingPoints in getWallpaperStartingPoint; the crop
     * methods read the array without taking this lock.
     */
    private static final Object LOCK = new Object();
    /**
     * Cached launch action for the theme-manager route. It starts as the plain set-wallpaper
     * action and is re-probed on each launch until getAction finds the category action, which is
     * then kept for the rest of the process.
     */
    private static String sWallpaperAction = "com.huawei.android.intent.action.SET_WALLPAPER";
    /**
     * Backs isFixedWallpaper; true makes the desktop crop methods produce screen-sized bitmaps
     * instead of full-width strips. Starts true and is never changed on foldable devices.
     */
    private static boolean sIsPortWallpaperMode = true;
    /**
     * Volatile because setLiveWallpaper and updateRealtimeBlurState may run on different threads;
     * it is only read here, in the realtime-blur decision.
     */
    private static volatile boolean sIsLiveWallpaper = false;
    /**
     * Last realtime-blur decision; setIsUseRealtimeBlur compares against it so the blur refresh
     * runs only on a real change.
     */
    private static boolean sIsUseRealtimeBlur = false;
    /**
     * Package-name prefixes accepted by isValidLiveWallpaperComponent through startsWith, so any
     * sub-package of a listed name also qualifies.
     */
    private static final List<String> LIVE_WALLPAPER_PACKAGE_LIST = Arrays.asList("com.huawei.commonwallpaper",
        "com.huawei.livewallpaper", "com.huawei.android.thememanager");
    /**
     * One shared task instance, so cancelDelayed in setIsUseRealtimeBlur can find and drop a
     * pending delayed run of the same refresh before queuing a new one.
     */
    private static final TaskWrapper RELEASE_AND_REFRESH_TASK_WRAPPER = new TaskWrapper(
        () -> BlurBackground.releaseAndRefreshBlurBackgroundAndStatus(Launcher.getLauncher()),
        "WallpaperUtil.releaseAndRefreshBlurBackgroundAndStatusTask");
    /**
     * Crop offsets from the wallpaper service. Index 0 is the horizontal start for portrait crops
     * and index 3 the vertical start for landscape crops; indexes 1 and 2 are not read here. A -1
     * entry means no offset is known, and the crop then centers itself.
     */
    static int[] sWallpaperStartingPoints = new int[]{-1, -1, -1, -1};

    /**
     * Any exception from the platform query counts as allowed, so a failed query never blocks the
     * picker; only an explicit false stops startWallpaper.
     */
    private static boolean isSetWallpaperAllowed(Context context) {
        try {
            boolean isAllowed = WallpaperManager.getInstance(context).isSetWallpaperAllowed();
            Logger.info("Wallpaper ", "isWallpaperAllowed = " + isAllowed);
            return isAllowed;
        } catch (Exception e) {
            Logger.warn("Wallpaper ", "isWallpaperAllowed. Unexpected error.");
            return true;
        }
    }

    /**
     * start set wall paper
     *
     * @param context target context
     */
    public static void startWallpaper(Context context) {
        // Null context is ignored silently, with no toast and no launch.
        if (context == null) {
            return;
        }

        // Device policy can forbid wallpaper changes; the user gets a toast instead of a picker.
        if (!isSetWallpaperAllowed(context)) {
            LauncherApplication.showToast(R.string.msg_disabled_by_admin, Toast.LENGTH_SHORT);
            return;
        }

        Intent intent = new Intent();
        // When the gallery hook fills the intent, that intent is launched on its own and the
        // settings or theme-manager routes are skipped; a missing activity is only logged.
        if (DocomoCust.composeGalleryIntent(context, intent)) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.err("Wallpaper ", "activity not found.");
            }
            return;
        }

        // Needs both metadata flags set (see isThemeDecoupled); otherwise the picker is looked up
        // in the theme-manager package.
        if (isThemeDecoupled()) {
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.thememanager.wallpaper.WallPaperSetActivity"));
            ActivityUtil.startActivity(context, intent);
        } else {
            // With the theme manager missing, the code asks for a restore of that app and launches
            // nothing, so the user has to tap again after the restore.
            if (!PackageManagerHelper.isAppExist(context, "com.huawei.android.thememanager")) {
                Logger.warn("Wallpaper ", "startWallpaper: theme manager not installed, then request restore");
                ActivityUtil.requestRestoreApp(context, "com.huawei.android.thememanager");
                return;
            }
            intent.setPackage("com.huawei.android.thememanager");
            // The probe runs only while the cached value is still the default, so once the
            // category action resolves, later launches skip the package-manager query.
            if (sWallpaperAction.equals("com.huawei.android.intent.action.SET_WALLPAPER")) {
                sWallpaperAction = getAction(context, intent);
            }
            // The explicit component is set only for the default action; with the category action,
            // the package restriction set earlier is enough for the system to resolve the
            // activity.
            if (sWallpaperAction.equals("com.huawei.android.intent.action.SET_WALLPAPER")) {
                intent.setComponent(new ComponentName("com.huawei.android.thememanager",
                        "com.huawei.android.thememanager.wallpaper.WallPaperSetActivity"));
            }
            // This overwrites whatever action getAction left on the intent during its probe.
            intent.setAction(sWallpaperAction);
            ActivityUtil.startActivity(context, intent);
        }
    }

    /**
     * Probes by changing the caller's intent in place: it sets the category action and queries
     * activities, and the package restriction already on the intent limits results to the theme
     * manager. Returns the category action if at least one activity matches, otherwise the plain
     * action.
     */
    private static String getAction(Context context, Intent intent) {
        intent.setAction("com.huawei.android.intent.action.CATEGORY_SET_WALLPAPER");
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (activities == null || activities.size() == 0) {
            return "com.huawei.android.intent.action.SET_WALLPAPER";
        } else {
            return "com.huawei.android.intent.action.CATEGORY_SET_WALLPAPER";
        }
    }

    /**
     * Returns 0 for a null context, an empty name or key, a missing package manager, an unknown
     * package or an absent key, so callers treat 0 as "flag not set".
     */
    private static int getMetaDataValue(Context context, String packName, String key) {
        if (context == null || TextUtils.isEmpty(packName) || TextUtils.isEmpty(key)) {
            return 0;
        }

        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return 0;
        }

        try {
            PackageInfo packInfo = pm.getPackageInfo(packName, PackageManager.GET_META_DATA);
            if (packInfo != null && packInfo.applicationInfo != null && packInfo.applicationInfo.metaData != null) {
                return packInfo.applicationInfo.metaData.getInt(key, 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err("Wallpaper ", "getMetaDataValue NameNotFoundException");
        }

        return 0;
    }

    /**
     * Decoupled only when both the settings app and the theme manager declare a nonzero flag. With
     * no launcher instance it reports false, which sends startWallpaper down the theme-manager
     * route.
     */
    private static boolean isThemeDecoupled() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }

        int themeDecoupledOfSetting = getMetaDataValue(launcher, "com.android.settings",
                "whether_theme_is_decoupled");
        int themeDecoupledOfThemeManager = getMetaDataValue(launcher, "com.huawei.android.thememanager",
                "theme_is_decoupled");
        return themeDecoupledOfSetting != 0 && themeDecoupledOfThemeManager != 0;
    }

    /**
     * Whether launcher is in night mode
     *
     * @param context Get mode configuration
     */
    public static boolean isInNightMode(final Context context) {
        // Pure delegate; both names give the same result.
        return isNightMode(context);
    }

    /**
     * Whether night mode
     *
     * @param context context
     * @return true or false
     */
    public static boolean isNightMode(final Context context) {
        // The Optional chain makes a null context or missing resources yield false instead of
        // throwing.
        Configuration orig = Optional.ofNullable(context)
                .map(Context::getResources)
                .map(Resources::getConfiguration)
                .orElse(null);
        if (orig == null) {
            return false;
        }
        // Only the night bits of uiMode count; UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED both
        // give false.
        return (orig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * get background resource
     *
     * @param source Default background id
     * @param type   source background type
     * @return Updated background id
     */
    public static int getBackgroundFixRes(int source, int type) {
        // Passes the request to the launcher's wallpaper manager and returns the given id
        // unchanged when there is no launcher or no manager.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return source;
        }
        LauncherWallpaperManager launcherWallpaperManager = launcher.getLauncherWallpaperManager();
        if (launcherWallpaperManager == null) {
            return source;
        }
        return launcherWallpaperManager.getBackgroundFixRes(source, type);
    }

    /**
     * Get the location information of the wallpaper
     *
     * @param context Get interface in WallpaperManagerEx by wallpaperManager
     */
    public static void getWallpaperStartingPoint(Context context) {
        // The field is replaced with whatever array WallpaperManagerEx returns. Call this before
        // the crop methods to get wallpaper-supplied offsets instead of centered crops.
        synchronized (LOCK) {
            sWallpaperStartingPoints = WallpaperManagerEx.getWallpaperStartingPoints(WallpaperManager.getInstance(context));
            Logger.info("Wallpaper ", String.format(
                    Locale.ROOT, "getWallpaperStartingPoints wallpaperStartingPoint :%s",
                    Arrays.toString(sWallpaperStartingPoints)));
        }
    }

    /**
     * cropWallpaperForFitScreen
     *
     * @param context context
     * @param source  source wallpaper bitmap
     * @return bitmap
     */
    public static Optional<Bitmap> cropWallpaperForFitScreen(Context context, Bitmap source) {
        // Works at 5% of the screen size, for example 1080x2340 becomes 54x117. The fit-screen
        // flag makes the starting-point offsets shrink by the same 0.05, so the crop lines up on a
        // source bitmap downscaled by that factor.
        Point size = LayoutUtil.getScreenSize(context, true, true, false);
        size.x = (int) (size.x * 0.05F);
        size.y = (int) (size.y * 0.05F);
        // Portrait is chosen when the screen is taller than wide or when recents fake rotation is
        // on; the portrait path always gets the point as (short side, long side).
        return size.x < size.y || RecentsOrientedState.isRecentsFakeRotateEnable()
            ? getBitmapForDesktopPortrait(source, new Point(DataProcessUtil.getMinValue(size.x, size.y),
                DataProcessUtil.getMaxValue(size.x, size.y)), true)
            : getBitmapForDesktopLand(source, size, true);
    }

    /**
     * Obtain a function of a bitmap suitable for desktop display
     *
     * @param context Get wall paper
     */
    public static Optional<Bitmap> getBitmapForDesktop(final Context context) {
        // Loads the wallpaper with the watermark rule of getBitmap(context) and returns empty when
        // nothing could be loaded.
        Optional<Bitmap> bitmapOptional = getBitmap(context);
        if (!bitmapOptional.isPresent()) {
            Logger.info("wallpaperBitmap is null when getBitmapForDesktop");
            return Optional.empty();
        }
        return getBitmapForDesktop(context, bitmapOptional.get());
    }

    /**
     * Obtain a picture that suits the desktop
     *
     * @param context       context
     * @param wallpaperMap  bitmap
     * @return bitmapLand
     */
    public static Optional<Bitmap> getBitmapForDesktop(Context context, Bitmap wallpaperMap) {
        // Full-resolution counterpart of cropWallpaperForFitScreen: same orientation choice, no
        // 0.05 scaling of size or offsets.
        Point point = LayoutUtil.getScreenSize(context, true, true, false);
        Optional<Bitmap> bitmapLand = point.x < point.y || RecentsOrientedState.isRecentsFakeRotateEnable()
            ? getBitmapForDesktopPortrait(wallpaperMap, new Point(DataProcessUtil.getMinValue(point.x, point.y),
                DataProcessUtil.getMaxValue(point.x, point.y)))
            : getBitmapForDesktopLand(wallpaperMap, point);

        bitmapLand.ifPresent(wallpaperForDesktop -> Logger.info("Wallpaper ", "getBitmapForDesktop isPortWallpaperMode = "
            + isFixedWallpaper() + ", point = " + point + ", wallpaperForDesktop.width = " + wallpaperForDesktop.getWidth()
            + ", wallpaperForDesktop.height = " + wallpaperForDesktop.getHeight()));
        return bitmapLand;
    }

    /**
     * Full-size landscape crop; starting-point offsets are used unscaled.
     */
    private static Optional<Bitmap> getBitmapForDesktopLand(Bitmap wallpaperMap, Point point) {
        return getBitmapForDesktopLand(wallpaperMap, point, false);
    }

    /**
     * Without fixed mode, the result keeps the wallpaper's full width and takes a band of screen
     * height. In fixed mode, a wallpaper whose size already matches the screen in either
     * orientation is returned as-is or turned sideways, foldables are scaled to fit, and anything
     * else gets a screen-sized crop.
     */
    private static Optional<Bitmap> getBitmapForDesktopLand(Bitmap wallpaperMap,
                                                            Point point, boolean isFitScreen) {
        if (wallpaperMap == null || wallpaperMap.isRecycled()) {
            Logger.info("Wallpaper ", "getBitmapForDesktopLand source wallpaper not valid");
            return Optional.empty();
        }
        int wallpaperStartHeight = wallpaperMap.getHeight();
        float coefficient = isFitScreen ? 0.05F : 1.0F;
        if (!isFixedWallpaper()) {
            if (sWallpaperStartingPoints[3] == -1) {
                // Centers the band vertically, for example a 2340-tall wallpaper on a 1080-tall
                // landscape screen starts at (2340-1080)/2 = 630.
                return createBitmapByVerifyParameter(wallpaperMap, 0, (wallpaperStartHeight - point.y) / 2,
                    wallpaperMap.getWidth(), point.y);
            } else {
                return createBitmapByVerifyParameter(wallpaperMap, 0, (int) (sWallpaperStartingPoints[3] * coefficient),
                    wallpaperMap.getWidth(), point.y);
            }
        } else {
            int wallpaperWidth = wallpaperMap.getWidth();
            int bigValue = DataProcessUtil.getMaxValue(point.x, point.y);
            int smallValue = DataProcessUtil.getMinValue(point.x, point.y);
            // Matches when the wallpaper equals the screen size in either orientation, for example
            // 1080x2340 against a 2340x1080 screen.
            if ((wallpaperWidth == smallValue && bigValue == wallpaperStartHeight)
                || (wallpaperWidth == bigValue && smallValue == wallpaperStartHeight)) {
                // A wallpaper that is already landscape is returned as the same object with no
                // copy; a portrait one is converted by getCropLandBitmapFromPortWallpaper.
                if (wallpaperWidth > wallpaperStartHeight) {
                    return Optional.of(wallpaperMap);
                } else {
                    return getCropLandBitmapFromPortWallpaper(wallpaperMap, point, isFitScreen, wallpaperWidth);
                }
            } else if (FoldDeviceManager.isFoldable()) {
                // On foldables a mismatched wallpaper is scaled to the screen's aspect ratio
                // instead of being cut to screen size.
                return calculateBitmapForFold(point, wallpaperMap);
            } else {
                if (sWallpaperStartingPoints[3] == -1) {
                    return createBitmapByVerifyParameter(wallpaperMap, 0, (wallpaperStartHeight - point.y) / 2, point.x, point.y);
                } else {
                    return createBitmapByVerifyParameter(wallpaperMap, 0, (int) (sWallpaperStartingPoints[3] * coefficient), point.x, point.y);
                }
            }
        }
    }

    /**
     * Draws the crop into a new screen-sized canvas and returns that scaled bitmap. The canvas is
     * detached afterwards with setBitmap(null).
     */
    private static Optional<Bitmap> getCropLandBitmapFromPortWallpaper(Bitmap wallpaperMap, Point point,
                                                                       boolean isFitScreen, int wallpaperWidth) {
        // The ARGB_8888 canvas starts transparent, so if the crop below comes back empty, the
        // method still returns a blank screen-sized bitmap rather than empty.
        Bitmap wallpaperLand = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wallpaperLand);
        Optional<Bitmap> wallpaper;
        if (isFitScreen) {
            // Fit-screen example: a 117x54 screen and a 54x117 wallpaper give scale 117/54 ≈ 2.17.
            // The band is 54 wide and 54*54/117 = 24 tall, starting at y (54-24)/2 = 15, so it
            // fills about 117x52 of the canvas.
            float coefficient = point.x * 1.0F / point.y;
            canvas.scale(coefficient, coefficient);
            wallpaper = createBitmapByVerifyParameter(wallpaperMap, 0, (wallpaperWidth - point.y * point.y / point.x) / 2, point.y, point.y * point.y / point.x);
        } else {
            // Full-size branch: it scales by height/width and asks for a centered column
            // point.x*point.x/point.y wide and point.x tall. createBitmapByVerifyParameter clamps
            // any part of that request that falls outside the wallpaper.
            float coefficient = point.y * 1.0F / point.x;
            canvas.scale(coefficient, coefficient);
            wallpaper = createBitmapByVerifyParameter(wallpaperMap, (wallpaperWidth - point.x * point.x / point.y) / 2, 0, point.x * point.x / point.y, point.x);
        }
        wallpaper.ifPresent(b -> canvas.drawBitmap(b, 0, 0, null));
        // Detaching the canvas ends drawing into wallpaperLand before it is returned.
        canvas.setBitmap(null);
        return Optional.of(wallpaperLand);
    }

    /**
     * Full-size portrait crop; starting-point offsets are used unscaled.
     */
    private static Optional<Bitmap> getBitmapForDesktopPortrait(Bitmap wallpaperMap, Point point) {
        return getBitmapForDesktopPortrait(wallpaperMap, point, false);
    }

    private static Optional<Bitmap> getBitmapForDesktopPortrait(Bitmap wallpaperMap,
                                                                Point point, boolean isFitScreen) {
        // Cropping happens only in fixed mode or on pad/full-display devices; otherwise the
        // wallpaper goes back unchanged, and a null source becomes empty.
        if (isFixedWallpaper() || Utilities.isPadOrFullDisplay()) {
            if (wallpaperMap == null || wallpaperMap.isRecycled()) {
                Logger.info("Wallpaper ", "getBitmapForDesktopportrait source = "
                    + wallpaperMap + " is recycled");
                return Optional.empty();
            }
            int wallpaperWidth = wallpaperMap.getWidth();
            int wallpaperHeight = wallpaperMap.getHeight();
            Logger.info("Wallpaper ", "wallpaperWidth:" + wallpaperWidth
                + ",Height:" + wallpaperHeight + ",point:" + point);
            // Guards the divisions by point.x and point.y further down.
            if (point.x == 0 || point.y == 0) {
                return Optional.empty();
            }
            int bigValue = DataProcessUtil.getMaxValue(point.x, point.y);
            int smallValue = DataProcessUtil.getMinValue(point.x, point.y);
            if ((wallpaperWidth == smallValue && bigValue == wallpaperHeight)
                || (wallpaperWidth == bigValue && smallValue == wallpaperHeight)) {
                if (wallpaperWidth > wallpaperHeight) {
                    // Turns a landscape wallpaper into a portrait screen bitmap. For a 1080x2340
                    // screen and a 2340x1080 wallpaper, scale = 2340/1080 ≈ 2.17, the column is
                    // 1080*1080/2340 = 498 wide starting at x (2340-498)/2 = 921, and it scales to
                    // about 1079x2340.
                    float coefficient = point.y * 1.0F / point.x;
                    Bitmap wallpaperPortrait = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(wallpaperPortrait);
                    canvas.scale(coefficient, coefficient);
                    createBitmapByVerifyParameter(wallpaperMap, (wallpaperWidth - point.x * point.x / point.y)
                        / 2, 0, point.x * point.x / point.y, point.x)
                        .ifPresent(b -> canvas.drawBitmap(b, 0, 0, null));
                    canvas.setBitmap(null);
                    // The result replaces the local reference only; the caller's bitmap object is
                    // not changed.
                    wallpaperMap = wallpaperPortrait;
                }
                return Optional.ofNullable(wallpaperMap);
            } else if (FoldDeviceManager.isFoldable()) {
                return calculateBitmapForFold(point, wallpaperMap);
            } else if (point.y == wallpaperHeight) {
                float coefficient = isFitScreen ? 0.05F : 1.0F;
                if (sWallpaperStartingPoints[0] == -1) {
                    return createBitmapByVerifyParameter(wallpaperMap, (wallpaperWidth - point.x) / 2, 0, point.x, point.y);
                } else {
                    return createBitmapByVerifyParameter(wallpaperMap, (int) (sWallpaperStartingPoints[0] * coefficient), 0, point.x, point.y);
                }
            } else {
                // Cuts the widest centered window with the screen's aspect ratio at full wallpaper
                // height, then scales it to the screen. For a 1440x3120 wallpaper and a 1080x2340
                // screen the window is 3120*1080/2340 = 1440 wide and both scale factors are 0.75.
                return createBitmapByVerifyParameter(wallpaperMap, (wallpaperWidth - (wallpaperHeight * point.x / point.y)) / 2,
                    0, wallpaperHeight * point.x / point.y, wallpaperHeight, new float[]{point.x * 1.0F /
                    (wallpaperHeight * point.x / point.y), point.y * 1.0F / wallpaperHeight});
            }
        } else {
            return Optional.ofNullable(wallpaperMap);
        }
    }

    /**
     * Same clamped crop with no scaling.
     */
    private static Optional<Bitmap> createBitmapByVerifyParameter(Bitmap source,
                                                                  int offsetX, int offsetY, int newWidth, int newHight) {
        return createBitmapByVerifyParameter(source,
            offsetX, offsetY, newWidth, newHight, new float[]{1, 1});
    }

    /**
     * Clamps the request into the source: negative offsets become 0 and the size is trimmed to
     * what remains. For example, a 1080-wide source with offsetX 600 and width 600 yields width
     * 480. A nonpositive size, a null or recycled source, or an IllegalArgumentException from
     * createBitmap gives empty. coefficients must hold x and y scale at indexes 0 and 1.
     */
    private static Optional<Bitmap> createBitmapByVerifyParameter(Bitmap source, int offsetX, int offsetY,
                                                      int newWidth, int newHight, float[] coefficients) {
        if (source == null || source.isRecycled()) {
            Logger.info("Wallpaper ", "createBitmapByVerifyParameter source = " + source + " is recycled");
            return Optional.empty();
        }
        int sourceWidth = source.getWidth();
        int sourceHight = source.getHeight();
        offsetX = DataProcessUtil.getMaxValue(offsetX, 0);
        offsetY = DataProcessUtil.getMaxValue(offsetY, 0);
        newWidth = offsetX + newWidth > sourceWidth ? sourceWidth - offsetX : newWidth;
        newWidth = DataProcessUtil.getMaxValue(newWidth, 0);
        newHight = offsetY + newHight > sourceHight ? sourceHight - offsetY : newHight;
        newHight = DataProcessUtil.getMaxValue(newHight, 0);
        if (newWidth <= 0 || newHight <= 0) {
            Logger.warn("Wallpaper ", "createBitmapByVerifyParameter Parameter invalid, newWidth:"
                + newWidth + " newHeight:" + newHight);
            return Optional.empty();
        }
        try {
            Matrix matrix = new Matrix();
            matrix.setScale(coefficients[0], coefficients[1]);
            return Optional.ofNullable(Bitmap.createBitmap(source, offsetX, offsetY, newWidth, newHight, matrix, false));
        } catch (IllegalArgumentException exception) {
            Logger.warn("Wallpaper ", "createBitmapByVerifyParameter IllegalArgumentException newX:"
                + offsetX + " newY:" + offsetY + " newWidth:" + newWidth + " newHeight:" + newHight
                + " sourceWidth:" + sourceWidth + " sourceHeight:" + sourceHight);
            return Optional.empty();
        }
    }

    /**
     * 获取壁纸bitmap
     *
     * @param context 当前上下文
     * @return 返回壁纸bitmap
     */
    public static Optional<Bitmap> getBitmap(Context context) {
        // Same as getBitmap(context, true) except that the watermark is added only when cycle
        // scroll is enabled.
        return getBitmap(context, false);
    }

    /**
     * 获取壁纸bitmap
     *
     * @param context      当前上下文
     * @param isForceMarks isForceMarks
     * @return Bitmap
     */
    public static Optional<Bitmap> getBitmap(Context context, boolean isForceMarks) {
        // forgetLoadedWallpaper drops the manager's cached copy after each fetch. A bitmap found
        // already recycled is fetched once more; if that fails too, the watermark step returns
        // empty.
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Bitmap wallpaper = WallpaperManagerEx.getBitmap(wallpaperManager);
        wallpaperManager.forgetLoadedWallpaper();
        if (wallpaper != null) {
            Logger.info("Wallpaper ", "getBitmap wallpaper.width = " + wallpaper.getWidth()
                + ", wallpaper.height = " + wallpaper.getHeight());
            if (wallpaper.isRecycled()) {
                wallpaper = WallpaperManagerEx.getBitmap(wallpaperManager);
                wallpaperManager.forgetLoadedWallpaper();
            }
        }
        return addWaterMarkToWallpaperBitmap(wallpaper, isForceMarks);
    }

    /**
     * Null or recycled input gives empty. The watermark is attempted only when cycle scroll is on
     * or isForceMarks is set; if watermarking is disabled or returns null, the source bitmap
     * itself is returned.
     */
    private static Optional<Bitmap> addWaterMarkToWallpaperBitmap(final Bitmap srcBitmap, boolean isForceMarks) {
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            Logger.err("Wallpaper ", " while addWaterMarkToWallpaperBitmap,srcBitmap is null or has Recycled!");
            return Optional.empty();
        }
        if (!Settings.isCycleScrollEnable() && !isForceMarks) {
            return Optional.of(srcBitmap);
        }
        if (HwSecureWaterMark.isWatermarkEnable()) {
            Bitmap waterMarkAddBitmap = HwSecureWaterMark.addWatermark(srcBitmap);
            if (waterMarkAddBitmap != null) {
                Logger.ii("Wallpaper ", "addWaterMarkToWallpaperBitmap success!");
                return Optional.of(waterMarkAddBitmap);
            } else {
                Logger.err("Wallpaper ", "addWaterMarkToWallpaperBitmap null return!");
            }
        } else {
            Logger.dbg("Wallpaper ", "addWaterMarkToWallpaperBitmap watermark not enabled");
        }
        return Optional.of(srcBitmap);
    }

    /**
     * Callers pass a non-null, non-recycled bitmap. It takes the largest centered region with the
     * screen's aspect ratio and scales it to the screen. For a 2480x2200 landscape screen and a
     * 2480x2480 wallpaper the band is 2480*2200/2480 = 2200 tall from y (2480-2200)/2 = 140, at
     * scale 1.
     */
    private static Optional<Bitmap> calculateBitmapForFold(Point point, Bitmap wallpaperMap) {
        int oldWidth = wallpaperMap.getWidth();
        int oldHeight = wallpaperMap.getHeight();
        int newWidth = point.x;
        int newHeight = point.y;
        if (newWidth < newHeight) {
            return createBitmapByVerifyParameter(wallpaperMap, (oldWidth - oldHeight * newWidth / newHeight) / 2,
                0, oldHeight * newWidth / newHeight, oldHeight, new float[]{1.0f * newWidth /
                    (oldHeight * newWidth / newHeight), 1.0f * newHeight / oldHeight});
        } else {
            return createBitmapByVerifyParameter(wallpaperMap, 0, (oldHeight - oldWidth * newHeight / newWidth) / 2,
                oldWidth, oldWidth * newHeight / newWidth, new float[]{1.0f * newWidth / oldWidth,
                    1.0f * newHeight / (oldWidth * newHeight / newWidth)});
        }
    }

    /**
     * is wallpaper fixed
     *
     * @param isPortLauncher is port launcher
     */
    public static void setIsFixedWallpaper(boolean isPortLauncher) {
        // Foldables ignore this setter, so their mode keeps its current value (true unless set
        // before).
        if (FoldDeviceManager.isFoldable()) {
            return;
        }
        sIsPortWallpaperMode = isPortLauncher;
    }

    /**
     * updateBubbleTextsColor
     */
    public static void updateBubbleTextsColor(Context context) {
        // Collects the item containers of every workspace page plus the hotseat, then updates each
        // direct child. Every workspace child must be a CellLayout, or the cast throws. A context
        // that is not the Launcher activity does nothing.
        Launcher launcher = context instanceof Launcher ? (Launcher) context : null;
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.warn("Wallpaper ", "updateBubbleTextsColor launcher or workspace is null,return");
            return;
        }
        ViewGroup workspace = launcher.getWorkspace();
        int screenCount = workspace.getChildCount();
        Logger.info("Wallpaper ", "updateBubbleTextsColor screenCount = " + screenCount);
        List<ShortcutAndWidgetContainer> shortcutAndWidgetContainers = new ArrayList<>(screenCount);
        for (int itemIndex = 0; itemIndex < screenCount; itemIndex++) {
            shortcutAndWidgetContainers.add(((CellLayout) workspace.getChildAt(itemIndex)).getShortcutsAndWidgets());
        }
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null && hotseat.getLayout() != null) {
            shortcutAndWidgetContainers.add(hotseat.getLayout().getShortcutsAndWidgets());
        }
        for (ShortcutAndWidgetContainer shortcutAndWidgetContainer : shortcutAndWidgetContainers) {
            int childCount = shortcutAndWidgetContainer.getChildCount();
            for (int index = 0; index < childCount; ++index) {
                View child = shortcutAndWidgetContainer.getChildAt(index);
                updateChildBubbleTextColor(child);
            }
        }
    }

    /**
     * Plain icons only get an invalidate posted, which is allowed off the UI thread. Folders,
     * widget placeholders and ability-form titles get their text color recomputed; any other child
     * is only logged.
     */
    private static void updateChildBubbleTextColor(View child) {
        if (child instanceof BubbleTextView) {
            child.postInvalidate();
        } else if (child instanceof FolderIcon) {
            updateFolderIconTextColor((FolderIcon) child);
        } else if (child instanceof AppWidgetHostView) {
            updateAppWidgetHostViewTextColor((AppWidgetHostView) child);
        } else if (child instanceof IAbilityFormContainer) {
            BubbleTextView titleView = ((IAbilityFormContainer) child).getTitleView();
            if (titleView == null) {
                return;
            }
            titleView.changeTextColorIfNeeded();
        } else {
            Logger.info("Wallpaper ", "Unknown child");
        }
    }

    /**
     * 刷新背景模糊的视图
     *
     * @param context Launcher实例上下文
     */
    public static void updateViewWithBlurBackground(Context context) {
        // Unlike updateBubbleTextsColor, this visits workspace pages only, not the hotseat, and
        // refreshes only direct children that implement BlurBackground.
        Launcher launcher = context instanceof Launcher ? (Launcher) context : null;
        if (launcher == null || launcher.getWorkspace() == null) {
            Logger.warn("Wallpaper ", "updateViewWithBlurBackground launcher or workspace is null,return");
            return;
        }
        ViewGroup workspace = launcher.getWorkspace();
        int screenCount = workspace.getChildCount();
        Logger.info("Wallpaper ", "updateViewWithBlurBackground screenCount = " + screenCount);
        List<ShortcutAndWidgetContainer> containerList = new ArrayList<>(screenCount);
        for (int index = 0; index < screenCount; index++) {
            containerList.add(((CellLayout) workspace.getChildAt(index)).getShortcutsAndWidgets());
        }
        for (ShortcutAndWidgetContainer c : containerList) {
            int childCount = c.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                View child = c.getChildAt(i);
                if (child instanceof BlurBackground) {
                    ((BlurBackground) child).refreshBlurBackground();
                }
            }
        }
    }

    /**
     * Acts only when the widget's first child is a RelativeLayout whose own first child is a
     * WidgetProgressView; every other widget is left alone.
     */
    private static void updateAppWidgetHostViewTextColor(AppWidgetHostView child) {
        if (child.getChildAt(0) == null || !(child.getChildAt(0) instanceof RelativeLayout)) {
            return;
        }
        RelativeLayout relativeLayout = (RelativeLayout) child.getChildAt(0);
        if (relativeLayout.getChildAt(0) == null || !(relativeLayout.getChildAt(0) instanceof WidgetProgressView)) {
            return;
        }
        ((WidgetProgressView) relativeLayout.getChildAt(0)).changeTextColorIfNeeded();
    }

    /**
     * Updates the folder's icon label, every icon inside the folder, and the folder's title color.
     */
    private static void updateFolderIconTextColor(FolderIcon folderIcon) {
        folderIcon.mFolderName.changeTextColorIfNeeded();
        for (BubbleTextView textView : folderIcon.getFolder().getFolderWorkspace().getAllFolderViews()) {
            textView.changeTextColorIfNeeded();
        }
        folderIcon.getFolder().setFolderTitleColor();
    }

    /**
     * pickValidLiveWpPreview
     *
     * @param context context
     * @param info    wallpaper info
     * @return null or the Preview
     */
    public static Bitmap pickValidLiveWpPreview(Context context, WallpaperInfo info) {
        // Returns null when either argument is null or when the preview file cannot be read or
        // decoded.
        if (context == null || info == null) {
            return null;
        }
        return readPreviewWallpaper(info);
    }

    private static Bitmap readPreviewWallpaper(WallpaperInfo wallpaperInfo) {
        Logger.dbg("Wallpaper ", " readPreviewWallpaper begin");
        Bitmap bitmap = null;
        // The path depends on whether the live wallpaper reports dynamic change (see
        // hasWallpaperDynamicChange), letting ADreamWallpaperUtil pick between the current theme's
        // preview and a default one.
        String realwallPaperPath = ADreamWallpaperUtil.getCurThemeOrDefaultPath(hasWallpaperDynamicChange(wallpaperInfo));
        try (InputStream is = new FileInputStream(new File(realwallPaperPath))) {
            int length = is.available();
            // A zero available() count is treated as an empty file and yields null without
            // decoding. try-with-resources closes the stream on every path.
            if (length > 0) {
                bitmap = BitmapFactory.decodeStream(is);
            }
            Logger.dbg("Wallpaper ", " readPreviewWallpaper length = " + length);
        } catch (FileNotFoundException e) {
            Logger.err("Wallpaper ", "readPreviewWallpaper invalid file path");
        } catch (Exception e) {
            Logger.err("Wallpaper ", " readPreviewWallpaper length = null ");
        }

        return bitmap;
    }

    /**
     * is this theme official theme
     *
     * @return is official theme
     */
    public static boolean isOfficialTheme() {
        // Reads both tags from the theme descriptor; if the file is missing or unreadable, the map
        // is empty, both values are null, and the result is false.
        List<String> tags = new ArrayList<>();
        tags.add("author");
        tags.add("designer");
        Map<String, String> map = pickTextFromConfig(FILE_WALLPAPER_DES_PATH, tags);
        String author = map.get("author");
        String designer = map.get("designer");
        boolean officialTheme = OFFICIAL_THEME_AUTHOR_LIST.contains(author) ||
                OFFICIAL_THEME_AUTHOR_LIST.contains(designer);
        return officialTheme;
    }

    /**
     * checkWallpaperLegality
     *
     * @param info wallpaper info
     * @return true or false
     */
    public static boolean isValidLiveWallpaperComponent(WallpaperInfo info) {
        // The two weather packages and dynamic-change wallpapers are rejected before the prefix
        // loop because they would otherwise pass it, since their names start with a listed prefix.
        // Null info, package or service name gives false.
        if (info != null && info.getPackageName() != null && info.getServiceName() != null) {
            String packageName = info.getPackageName();
            Logger.info("Wallpaper ", "packageName:" + packageName);
            if ("com.huawei.livewallpaper.weatherwallpaper".equals(packageName)
                || "com.huawei.livewallpaper.weather.superwallpaper".equals(packageName)) {
                return false;
            }
            if (hasWallpaperDynamicChange(info)) {
                return false;
            }
            for (int i = 0; i < LIVE_WALLPAPER_PACKAGE_LIST.size(); i++) {
                if (packageName.startsWith(LIVE_WALLPAPER_PACKAGE_LIST.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when the service metadata sets wallpaper_dynamic_change and leaves
     * wallpaper_files_blur false or absent. info must be non-null; every caller here checks it
     * first.
     */
    private static boolean hasWallpaperDynamicChange(WallpaperInfo info) {
        ServiceInfo serviceInfo = info.getServiceInfo();
        if (serviceInfo != null && serviceInfo.metaData != null
            && serviceInfo.metaData.getBoolean("wallpaper_dynamic_change")) {
            boolean isFolderUserBlur = serviceInfo.metaData.getBoolean("wallpaper_files_blur", false);
            Logger.info("Wallpaper ", "WallpaperDynamicChange, isFolderUserBlur " + isFolderUserBlur);
            return !isFolderUserBlur;
        }
        return false;
    }

    /**
     * Collects the text of each start tag whose name is in tags, at any depth; a later tag with
     * the same name overwrites an earlier one. nextText needs a text-only element, so a tag with
     * child elements throws. Any exception stops parsing and returns whatever was gathered so far,
     * possibly an empty map.
     */
    private static Map<String, String> pickTextFromConfig(String configFilePath, List<String> tags) {
        File configFile = new File(configFilePath);
        Map<String, String> map = new HashMap<>();
        InputStream inputStream = null;
        XmlPullParser parser = null;
        try {
            inputStream = new FileInputStream(configFile);
            parser = Xml.newPullParser();
            // A null encoding lets the pull parser detect the encoding from the document itself.
            parser.setInput(inputStream, null);
            int evenType = parser.next();
            while (evenType != XmlPullParser.END_DOCUMENT) {
                switch (evenType) {
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        if (tags.contains(tagName)) {
                            String tagValue = parser.nextText();
                            map.put(tagName, tagValue);
                        }
                        break;
                    default:
                        break;
                }
                evenType = parser.next();
            }
        } catch (IOException e) {
            Logger.err("Wallpaper ", "getXmlPathForCustom IOException");
        } catch (Exception e) {
            Logger.err("Wallpaper ", "getXmlPathForCustom throw Exception");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                // detach the parser from the closed stream unless it is a resource parser
                if (parser != null && !(parser instanceof XmlResourceParser)) {
                    parser.setInput(null);
                }
            } catch (XmlPullParserException | IOException e) {
                Logger.err("Wallpaper ", "getXmlPathForCustom close stream RuntimeException");
            } catch (Exception e) {
                Logger.err("Wallpaper ", "getXmlPathForCustom close stream exception");
            }
        }
        return map;
    }

    /**
     * 恢复默认主题和壁纸
     *
     * @param context 上下文
     * @param packageName 恢复重置包名
     */
    public static void restoreDefaultTheme(Context context, String packageName) {
        // A null context is logged and ignored; otherwise the reset is asked for through a
        // content-provider call with no extra arguments.
        if (context == null) {
            Logger.err("Wallpaper ", "restoreDefaultTheme: invalid args.");
            return;
        }
        Logger.info("Wallpaper ", "restoreDefaultTheme: " + packageName);
        ProviderCallUtils.providerCall(context,
                Uri.parse("content://com.huawei.SettingsSplit.thememanager.theme.recover.ThemeRecoverDefaultContentProvider"),
                "method_recover_default_theme", null, null);
    }

    /**
     * 设置桌面是否使用实时模糊
     *
     * @param isUseRealtimeBlur isUseRealtimeBlur
     */
    public static void setIsUseRealtimeBlur(boolean isUseRealtimeBlur) {
        // Only a real change queues work. cancelDelayed drops any pending delayed run of the
        // shared task before it is queued again, so repeated toggles do not stack refreshes.
        boolean lastSetting = sIsUseRealtimeBlur;
        sIsUseRealtimeBlur = isUseRealtimeBlur;
        Logger.info("Wallpaper ", "setUseRealtimeBlur:" + sIsUseRealtimeBlur + ",previous status:" + lastSetting);
        if (lastSetting != sIsUseRealtimeBlur) {
            ExecutorsEx.WALLPAPER_HELPER_EXECUTOR.cancelDelayed(RELEASE_AND_REFRESH_TASK_WRAPPER);
            ExecutorsEx.WALLPAPER_HELPER_EXECUTOR.execute(RELEASE_AND_REFRESH_TASK_WRAPPER);
        }
    }

    /**
     * 更新自定义壁纸实时模糊开关
     */
    public static void updateRealtimeBlurState() {
        // Cheap checks come first, and any failed one forces blur off: partial-blur support, the
        // "Normal" transition effect, then an official theme. A static wallpaper then turns blur
        // on. A live wallpaper turns it on only when isValidLiveWallpaperComponent accepts it, for
        // example an official theme with the normal effect and a live wallpaper from a listed
        // package.
        Logger.info("Wallpaper ", "update realtime blur state");
        if (!RoPropConstant.IS_SUPPORT_PARTIAL_BLUR) {
            Logger.info("Wallpaper ", "config is not support partial blur");
            setIsUseRealtimeBlur(false);
            return;
        }
        if (!isNormalEffect()) {
            Logger.info("Wallpaper ", "transition effect is not normal effect");
            setIsUseRealtimeBlur(false);
            return;
        }
        if (!isOfficialTheme()) {
            Logger.info("Wallpaper ", "is not official theme");
            setIsUseRealtimeBlur(false);
            return;
        }
        if (!isLiveWallpaper()) {
            Logger.info("Wallpaper ", "is not live wallpaper");
            setIsUseRealtimeBlur(true);
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            setIsUseRealtimeBlur(false);
            return;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(launcher);
        if (wallpaperManager == null) {
            setIsUseRealtimeBlur(false);
            return;
        }
        boolean validComponent = isValidLiveWallpaperComponent(wallpaperManager.getWallpaperInfo());
        Logger.info("Wallpaper ", "live wallpaper component valid result=" + validComponent);
        setIsUseRealtimeBlur(validComponent);
    }

    /**
     * True only for an effect type exactly equal to "Normal"; an unknown effect index (empty
     * Optional) gives false.
     */
    private static boolean isNormalEffect() {
        Optional<String> effectType = EffectCustomizeContainer
                .getTransitionEffectType(Settings.getEffectIdex());
        return "Normal".equals(effectType.isPresent() ? effectType.get() : null);
    }

    /**
     * True for the same wallpapers that isValidLiveWallpaperComponent rejects up front: either
     * weather package, or a dynamic-change wallpaper. No launcher or no live wallpaper gives
     * false.
     */
    public static boolean isLiveWallpaperWeather(Launcher launcher) {
        if (launcher == null) {
            return false;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(launcher);
        if (wallpaperManager == null) {
            return false;
        }
        WallpaperInfo liveWallpaperInfo = wallpaperManager.getWallpaperInfo();
        if (liveWallpaperInfo == null || liveWallpaperInfo.getPackageName() == null) {
            return false;
        }
        String packageName = liveWallpaperInfo.getPackageName();
        return "com.huawei.livewallpaper.weatherwallpaper".equals(packageName)
                || "com.huawei.livewallpaper.weather.superwallpaper".equals(packageName)
                || hasWallpaperDynamicChange(liveWallpaperInfo);
    }

    /**
     * 绘制桌面编辑模式背景
     *
     * @param canvas        桌面画布
     * @param blurParameter 模糊参数
     * @param paint         画笔
     * @param openProgress  打开的进度
     */
    public static void drawEditModeBlurBackground(Canvas canvas, BlurParameter blurParameter,
                                                  Paint paint, float openProgress) {
        // blurParameter must be non-null. Only the paint's alpha is replaced, keeping its color
        // and shader: progress 0.5 gives (int) 127.5 = 127. The rounded rect is drawn from the
        // canvas origin.
        if (canvas == null || paint == null) {
            return;
        }
        paint.setAlpha((int) (openProgress * 255.0F));
        canvas.drawRoundRect(0, 0, blurParameter.blurWidth, blurParameter.blurHeight,
            blurParameter.blurCorner, blurParameter.blurCorner, paint);
    }

    /**
     * 绘制桌面编辑遮罩层
     *
     * @param canvas        桌面画布
     * @param maskWidth     遮罩宽度
     * @param maskHeight    遮罩高度
     * @param maskCorner    遮罩圆角
     * @param alpha         alpha
     */
    public static void drawEditMask(Canvas canvas, float maskWidth, float maskHeight, float maskCorner, float alpha) {
        // Draws two rounded layers at the origin. setAlpha after setColor replaces each color's
        // own alpha: at alpha 1 the first layer gets (int)(0.1*255) = 25, and the second gets 51
        // in night mode (0.2) or 63 otherwise (0.25).
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Paint paint = new Paint();
        paint.setColor(Launcher.getLauncher().getResources().getColor(R.color.black_alpha_10_color));
        paint.setAlpha((int) (0.1F * (alpha * 255.0F)));
        canvas.drawRoundRect(0, 0, maskWidth, maskHeight, maskCorner, maskCorner, paint);

        paint.setColor(Launcher.getLauncher().getResources().getColor(R.color.home_edit_mode_bg_alpha));
        paint.setAlpha((int) ((alpha * 255.0F) * (isNightMode(launcher) ? 0.2F : 0.25F)));
        canvas.drawRoundRect(0, 0, maskWidth, maskHeight, maskCorner, maskCorner, paint);
    }

    /**
     * isFixedWallpaper
     *
     * @return result
     */
    public static boolean isFixedWallpaper() {
        // Reads the flag written by setIsFixedWallpaper; the desktop crop methods use it to choose
        // between screen-sized crops and full-width strips.
        return sIsPortWallpaperMode;
    }

    public static boolean isLiveWallpaper() {
        // Flag from setLiveWallpaper; updateRealtimeBlurState uses it to decide whether the
        // wallpaper component has to be checked.
        return sIsLiveWallpaper;
    }

    /**
     * isUseRealtimeBlur
     *
     * @return result
     */
    public static boolean isUseRealtimeBlur() {
        // Last value set through setIsUseRealtimeBlur, false until the first update.
        return sIsUseRealtimeBlur;
    }

    public static void setLiveWallpaper(boolean isLiveWallpaper) {
        // Only stores the flag; realtime blur is recomputed on the next call to
        // updateRealtimeBlurState.
        WallpaperUtil.sIsLiveWallpaper = isLiveWallpaper;
    }

    /**
     * 编辑态模糊参数
     *
     */
    public static class BlurParameter {
        /**
         * Size and corner radius for drawEditModeBlurBackground, which reads the private fields
         * directly through outer-class access. The same radius is used for both x and y, and no
         * setters exist, so values are fixed at construction.
         */
        private float blurWidth;
        private float blurHeight;
        private float blurCorner;

        public BlurParameter(float blurWidth, float blurHeight, float blurCorner) {
            this.blurWidth = blurWidth;
            this.blurHeight = blurHeight;
            this.blurCorner = blurCorner;
        }
    }
}
