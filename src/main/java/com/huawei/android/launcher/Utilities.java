package com.huawei.android.launcher;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.SystemClock;
import android.os.Trace;
import android.os.UserManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormCardView;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.common.utils.DevicesUtil;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.ui.UnifiedBlurUtils;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * Helpers used across the launcher: device and screen kind, icon bitmaps and badges, the
 * wallpaper and home-screen blur caches, window flags and accessibility announcements.
 */
public final class Utilities {
    /**
     * The window flag of a translucent navigation bar.
     */
    public static final int FLAG_TRANSLUNCENT_NAVIBAR = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

    /**
     * Set by the system property: apps close to the screen centre, not back to their icon.
     */
    public static final boolean DISABLE_LAUNCHER_EXIT_ANIM =
            SystemPropertiesEx.getBoolean("ro.config.disable_launcher_exit_anim", false);

    /**
     * The usable screen size of the desktop (PC) mode, 0 until it is known.
     */
    public static int SIM_SCREEN_WIDTH = 0;

    public static int SIM_SCREEN_HEIGHT = 0;

    /**
     * The desktop mode's usable screen is a large one (600 dp and more on its short side).
     */
    public static boolean sIsScreenLarge = false;

    private static final String TAG = "Utilities ";

    private static int sPcScreenWidth;

    private static int sPcScreenHeight;

    private static boolean sIsPortraitForPc;

    private static final Object BLUR_LOCK = new Object();

    private static int sBigIconSize = -1;

    private static float sMoveDown;

    private static RectF sWinCurrentRect;

    private static BitmapDrawable sBlurWallpaperCache;

    private static BitmapDrawable sUnifiedBlurDrawableCache;

    private static Bitmap sBlurDragLayerCache;

    private static final Bitmap[] WALLPAPER_BLUR_CACHES = new Bitmap[UnifiedBlurUtils.BlurLevel.values().length];

    private Utilities() {
    }

    // ---- device and screen ----

    /**
     * The product is a tablet.
     */
    public static boolean isProductPropertyPad() {
        return RoPropConstant.IS_TABLET;
    }

    public static boolean isPad() {
        return isProductPropertyPad();
    }

    /**
     * A tablet that does not fold.
     */
    public static boolean isPurePad() {
        return isProductPropertyPad() && !FoldDeviceManager.isFoldable();
    }

    /**
     * A tablet, or a foldable unfolded to its full display.
     */
    public static boolean isPadOrFullDisplay() {
        return isPad() || (FoldDeviceManager.isFoldable() && FoldDeviceManager.isFullDisplayMode());
    }

    public static boolean isLandscape(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * On a phone in landscape the dock stands at the side of the screen.
     */
    public static boolean isVerticalDock(Context context) {
        return isLandscape(context) && !isPadOrFullDisplay();
    }

    /**
     * A phone whose long side is at least twice its short side.
     */
    public static boolean isLongScreenPhone(Context context) {
        if (context == null || isPad()) {
            return false;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return shortSide > 0 && longSide >= shortSide * 2;
    }

    /**
     * A device without telephony.
     */
    public static boolean isWifiOnly() {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        return app != null && !app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean isDemoVersion() {
        return "demo".equalsIgnoreCase(SystemPropertiesEx.get("ro.hw.vendor", ""))
                || "demo".equalsIgnoreCase(SystemPropertiesEx.get("ro.hw.country", ""));
    }

    public static boolean isDeviceOwnerMode() {
        return DevicesUtil.isDeviceOwnerMode();
    }

    /**
     * In device owner mode, an app the owner's list hides is not shown.
     */
    public static boolean isDeviceOwnerNotShowApp(String packageName) {
        return isDeviceOwnerMode() && !TextUtils.isEmpty(packageName)
                && HiddenIconsManager.getInstance().isHiddenIcon(packageName);
    }

    /**
     * The packages the device management hides from the home screen (a comma-separated secure
     * setting).
     */
    public static ArrayList<String> getLauncherHiddenIconList() {
        ArrayList<String> packages = new ArrayList<>();
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null) {
            return packages;
        }
        String value = android.provider.Settings.Secure.getString(app.getContentResolver(),
                "launcher_hidden_icon_list");
        if (!TextUtils.isEmpty(value)) {
            for (String pkg : value.split(",")) {
                if (!TextUtils.isEmpty(pkg.trim())) {
                    packages.add(pkg.trim());
                }
            }
        }
        return packages;
    }

    /**
     * The user has a work profile.
     */
    public static boolean hasManagedProfile(Context context) {
        UserManager userManager = context.getSystemService(UserManager.class);
        return userManager != null && userManager.getUserProfiles().stream()
                .anyMatch(profile -> userManager.isManagedProfile(profile.getIdentifier()));
    }

    /**
     * Apps of the item's user may not be uninstalled.
     */
    public static boolean hasUserRestriction(Context context, Object item) {
        UserManager userManager = context == null ? null : context.getSystemService(UserManager.class);
        if (userManager == null) {
            return false;
        }
        if (item instanceof ItemInfo && ((ItemInfo) item).getUser() != null) {
            return userManager.getUserRestrictions(((ItemInfo) item).getUser().getUser())
                    .getBoolean(UserManager.DISALLOW_UNINSTALL_APPS, false);
        }
        return userManager.hasUserRestriction(UserManager.DISALLOW_UNINSTALL_APPS);
    }

    /**
     * The user has chosen to hide the navigation bar.
     */
    public static boolean isHideVirtualNavigationEnable(Context context) {
        return android.provider.Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0) == 1;
    }

    public static void setStatusbarTranslucent(Window window, boolean isTranslucent) {
        setWindowFlag(window, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, isTranslucent);
    }

    /**
     * Only the system's own navigation bar is made translucent.
     */
    public static void setNavigationbarTranslucent(Window window, boolean isHwNaviBar, boolean isTranslucent) {
        setWindowFlag(window, FLAG_TRANSLUNCENT_NAVIBAR, isHwNaviBar && isTranslucent);
    }

    private static void setWindowFlag(Window window, int flag, boolean isSet) {
        if (window == null) {
            return;
        }
        if (isSet) {
            window.addFlags(flag);
        } else {
            window.clearFlags(flag);
        }
    }

    /**
     * A dialog as wide as the screen allows, at the bottom on phones.
     */
    public static void setDialogLayoutParam(Context context, AlertDialog dialog) {
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = isPad() ? android.view.Gravity.CENTER : android.view.Gravity.BOTTOM;
        window.setAttributes(params);
    }

    /**
     * The rows a grid of count apps needs.
     */
    public static int getValidRows(int count) {
        int columns = Math.max(1, LauncherApplication.getAddAppNumColumns());
        return (count + columns - 1) / columns;
    }

    /**
     * Takes the usable size of the desktop mode's screen; in a multi-window the screen counts as
     * small.
     */
    public static void updateScreenStates(int width, int height, float density, boolean isInMultiWindowMode) {
        SIM_SCREEN_WIDTH = width;
        SIM_SCREEN_HEIGHT = height;
        float shortSideDp = density > 0 ? Math.min(width, height) / density : 0;
        sIsScreenLarge = !isInMultiWindowMode && shortSideDp >= 600;
    }

    /**
     * Keeps the desktop mode's screen size from before the change; the display's size when there
     * was none.
     */
    public static void updateScreenSizeForPc(int previousWidth, int previousHeight, Context context) {
        DisplayMetrics metrics = context == null ? null : context.getResources().getDisplayMetrics();
        sPcScreenWidth = previousWidth > 0 || metrics == null ? previousWidth : metrics.widthPixels;
        sPcScreenHeight = previousHeight > 0 || metrics == null ? previousHeight : metrics.heightPixels;
        Logger.info(TAG, "updateScreenSizeForPc " + sPcScreenWidth + "x" + sPcScreenHeight);
    }

    public static void setIsPortraitForPC(boolean isPortrait) {
        sIsPortraitForPc = isPortrait;
        Logger.info(TAG, "setIsPortraitForPC " + sIsPortraitForPc);
    }

    // ---- the item of an intent ----

    /**
     * The intent starts an app from its launcher entry.
     */
    public static boolean isAppIcon(Intent intent) {
        return intent != null && Intent.ACTION_MAIN.equals(intent.getAction())
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intent.getComponent() != null;
    }

    /**
     * The app's activity resolves.
     */
    public static boolean checkShortcutInfoAvailable(ComponentName componentName) {
        if (componentName == null) {
            return false;
        }
        LauncherApplication app = LauncherApplication.getActiveInstance();
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(componentName);
        return app != null && app.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * The item's activity resolves for the item's own user: another user's (a work profile's) through LauncherApps.
     */
    public static boolean checkShortcutInfoAvailable(ShortcutInfo info) {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (info != null && app != null && info.getUser() != null
                && !info.getUser().equals(UserHandleCompat.myUserHandle())) {
            return info.getComponent() != null && LauncherAppsCompat.getInstance(app).resolveActivity(
                    new Intent(Intent.ACTION_MAIN).setComponent(info.getComponent()), info.getUser()) != null;
        }
        return info != null && checkShortcutInfoAvailable(info.getComponent());
    }

    /**
     * A clone app that the data already holds for the same user.
     */
    public static boolean checkRepeatedCloneApp(ShortcutInfo info) {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (info == null || !info.isCloneApp || app == null || app.getModel() == null) {
            return false;
        }
        for (ShortcutInfo existing : app.getModel().getAllAppData()) {
            if (existing != info && existing.isCloneApp && existing.getComponent() != null
                    && existing.getComponent().equals(info.getComponent())
                    && existing.getUser() != null && existing.getUser().equals(info.getUser())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A shortcut that the game box made for a game it holds.
     */
    public static boolean checkIsCreateFromGboxApp(String packageName, PersistableBundle extras) {
        return "com.huawei.gamebox".equals(packageName) && extras != null && !extras.isEmpty();
    }

    /**
     * Of the cards and apps of a composed card, the one first in reading order.
     */
    public static ItemInfo getFirstItemInfo(List<LauncherAbilityFormInfo> forms, List<RecommendAppInfo> apps) {
        List<ItemInfo> items = new ArrayList<>();
        items.addAll(nonNullList(forms));
        items.addAll(nonNullList(apps));
        ItemInfo first = null;
        for (ItemInfo item : items) {
            if (item != null && (first == null || item.getCellY() < first.getCellY()
                    || (item.getCellY() == first.getCellY() && item.getCellX() < first.getCellX()))) {
                first = item;
            }
        }
        return first;
    }

    public static <T> List<T> nonNullList(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    public static boolean isArrayIndexOutOfBounds(List<?> list, int index) {
        return CollectionUtil.isArrayIndexOutOfBounds(list, index);
    }

    /**
     * The view is an instance of one of the classes.
     */
    public static boolean isMatchAnyClassType(View view, Class<?>... classes) {
        if (view == null || classes == null) {
            return false;
        }
        for (Class<?> cls : classes) {
            if (cls != null && cls.isInstance(view)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A drag from a folder waits while the folder animates, and its drag-over (stage 1) also
     * while the folder is still open.
     */
    public static boolean alarmPending(DragSource source, int stage) {
        if (!(source instanceof Folder)) {
            return false;
        }
        FolderManager manager = FolderManager.getInstance();
        return manager.isFolderAnimating() || (stage == 1 && manager.isFolderOpened());
    }

    /**
     * The page paired with the page at index in a two-page layout; -1 when it has none.
     */
    public static long getAnotherScreenIdByCurrentIndex(Workspace workspace, int index) {
        if (workspace == null || index < 0) {
            return -1;
        }
        int another = index % 2 == 0 ? index + 1 : index - 1;
        if (another < 0 || another >= workspace.getPageCount()) {
            return -1;
        }
        return workspace.getScreenIdByIndex(another);
    }

    /**
     * Maps the descendant's point (coord, in and out) into the ancestor's coordinates and gives
     * the scale between the two.
     */
    public static float getDescendantCoordRelativeToAncestor(View descendant, View ancestor, float[] coord,
            boolean includeRootScroll) {
        return getDescendantCoordRelativeToAncestor(descendant, ancestor, coord, includeRootScroll, false);
    }

    public static float getDescendantCoordRelativeToAncestor(View descendant, View ancestor, float[] coord,
            boolean includeRootScroll, boolean ignoreTransform) {
        float scale = 1.0f;
        View view = descendant;
        while (view != ancestor && view != null) {
            if (view != descendant || includeRootScroll) {
                coord[0] -= view.getScrollX();
                coord[1] -= view.getScrollY();
            }
            if (!ignoreTransform) {
                view.getMatrix().mapPoints(coord);
                scale *= view.getScaleX();
            }
            coord[0] += view.getLeft();
            coord[1] += view.getTop();
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return scale;
    }

    // ---- icons ----

    /**
     * The icon size of the home screen, in pixels.
     */
    public static int getBigIconSize() {
        if (sBigIconSize <= 0) {
            updateBigIconSize();
        }
        return sBigIconSize;
    }

    public static void updateBigIconSize() {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app != null) {
            sBigIconSize = (int) CellNumCalculator.getInstance(app).getIconSize(false);
        }
    }

    /**
     * Statics that follow the icon size and the theme are made again.
     */
    public static void initStatics(Context context) {
        if (context != null) {
            sBigIconSize = (int) CellNumCalculator.getInstance(context).getIconSize(false);
        }
    }

    /**
     * After a locale or configuration change the icon size and the blur caches are made again.
     */
    public static void reloadStaticResources(Context context) {
        initStatics(context);
        recycleBlurWallpaperCache();
        recycleBlurDrawableCache();
    }

    public static Bitmap createIconBitmap(Drawable icon, Context context) {
        return com.huawei.android.launcher.graphics.LauncherIcons.createIconBitmap(icon, context, 1.0f);
    }

    /**
     * An icon-size bitmap of the given bitmap (DynamicIcon redraws a cached icon with it).
     */
    public static Bitmap createIconBitmap(Bitmap icon, Context context) {
        return createIconBitmap(new BitmapDrawable(context.getResources(), icon), context);
    }

    /**
     * An icon-size bitmap of the drawable for an item of the given type; a drawable that is
     * already an icon-size bitmap is kept as it is.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context, int itemType) {
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
            int size = (int) CellNumCalculator.getInstance(context).getIconSize(false);
            if (bitmap.getWidth() == size && bitmap.getHeight() == size && itemType != 0) {
                return bitmap;
            }
        }
        return createIconBitmap(icon, context);
    }

    /**
     * Draws the icon into reuse when that bitmap has the icon size, else into a new one.
     */
    public static Bitmap createIconBitmap(Drawable icon, Context context, int itemType, Bitmap reuse) {
        Bitmap bitmap = createIconBitmap(icon, context, itemType);
        if (bitmap == null || reuse == null || reuse.isRecycled() || !reuse.isMutable()
                || reuse.getWidth() != bitmap.getWidth() || reuse.getHeight() != bitmap.getHeight()) {
            return bitmap;
        }
        reuse.eraseColor(Color.TRANSPARENT);
        new Canvas(reuse).drawBitmap(bitmap, 0, 0, null);
        return reuse;
    }

    public static Bitmap createIconForLiveFolder(Bitmap icon, Context context) {
        return icon == null ? null : createIconBitmap(new BitmapDrawable(context.getResources(), icon), context);
    }

    public static FastBitmapDrawable createIconDrawable(Bitmap icon) {
        FastBitmapDrawable drawable = new FastBitmapDrawable(icon);
        drawable.setFilterBitmap(true);
        int size = getBigIconSize();
        if (size > 0) {
            drawable.setBounds(0, 0, size, size);
        }
        return drawable;
    }

    /**
     * The icon drawn at the given size.
     */
    public static FastBitmapDrawable createIconDrawable(Bitmap icon, int size) {
        FastBitmapDrawable drawable = new FastBitmapDrawable(icon);
        drawable.setFilterBitmap(true);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    public static FastBitmapDrawable createIconDrawable(Drawable icon) {
        return createIconDrawable(GraphicUtil.drawableToBitmap(icon));
    }

    public static Bitmap createScaledIconBitmap(Bitmap icon, int width, int height) {
        if (icon == null || width <= 0 || height <= 0
                || (icon.getWidth() == width && icon.getHeight() == height)) {
            return icon;
        }
        return Bitmap.createScaledBitmap(icon, width, height, true);
    }

    /**
     * The icon with its colours inverted (for dark modes); with keepWhite, white stays white.
     */
    public static Optional<Bitmap> createInvertedBitmap(Bitmap icon, boolean keepWhite) {
        if (icon == null || icon.isRecycled()) {
            return Optional.empty();
        }
        Bitmap result = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix(new float[]{
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0});
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(icon, 0, 0, paint);
        if (keepWhite) {
            int[] source = new int[icon.getWidth() * icon.getHeight()];
            int[] inverted = new int[source.length];
            icon.getPixels(source, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
            result.getPixels(inverted, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
            for (int i = 0; i < source.length; i++) {
                if ((source[i] | 0xFF000000) == Color.WHITE) {
                    inverted[i] = source[i];
                }
            }
            result.setPixels(inverted, 0, icon.getWidth(), 0, 0, icon.getWidth(), icon.getHeight());
        }
        return Optional.of(result);
    }

    /**
     * The drawable scaled to the icon size of the theme, or itself when it has that size.
     */
    public static Drawable scaleThemeDrawable(Context context, Drawable drawable) {
        if (context == null || drawable == null) {
            return drawable;
        }
        int size = (int) CellNumCalculator.getInstance(context).getIconSize(false);
        if (size <= 0 || (drawable.getIntrinsicWidth() == size && drawable.getIntrinsicHeight() == size)) {
            return drawable;
        }
        Bitmap bitmap = GraphicUtil.drawableToBitmap(drawable);
        if (bitmap == null) {
            return drawable;
        }
        BitmapDrawable scaled = new BitmapDrawable(context.getResources(),
                Bitmap.createScaledBitmap(bitmap, size, size, true));
        scaled.setBounds(0, 0, size, size);
        return scaled;
    }

    /**
     * The icon stored for an item; the stored Settings icon gives way to the current one.
     */
    public static Bitmap checkIcon(Bitmap icon, boolean isSettings) {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (!isSettings || app == null) {
            return icon;
        }
        try {
            Drawable current = app.getPackageManager().getApplicationIcon("com.android.settings");
            Bitmap bitmap = GraphicUtil.drawableToBitmap(current);
            return bitmap != null ? bitmap : icon;
        } catch (PackageManager.NameNotFoundException e) {
            return icon;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable, Context context, int width, int height) {
        if (drawable == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect oldBounds = new Rect(drawable.getBounds());
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
        return bitmap;
    }

    public static Bitmap getViewBitmap(View view) {
        return IconBitmapUtils.getBitmapFromView(view).orElse(null);
    }

    public static Bitmap getIconFromIconCacheFirst(ShortcutInfo info) {
        return IconBitmapUtils.getIconFromIconCacheFirst(info);
    }

    /**
     * The unread badge of the item the view shows.
     */
    public static Bitmap getUnReadNumBitmapFromView(TextView view) {
        Object tag = view == null ? null : view.getTag();
        return tag instanceof ShortcutInfo ? ((ShortcutInfo) tag).getUnReadNumBitmap() : null;
    }

    /**
     * The badge with the unread count of an app: a red disc with the number, "99+" above 99; null
     * for no unread.
     */
    public static Bitmap getNum(Context context, int count) {
        return createCountBadge(context, count, 0xFFE84026);
    }

    /**
     * The badge of a folder's unread count.
     */
    public static Bitmap getFolderNumIcon(Context context, int count) {
        return createCountBadge(context, count, 0xFFE84026);
    }

    private static Bitmap createCountBadge(Context context, int count, int color) {
        if (context == null || count <= 0) {
            return null;
        }
        String text = count > 99 ? "99+" : String.valueOf(count);
        float density = context.getResources().getDisplayMetrics().density;
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        int height = (int) (18 * density);
        int width = Math.max(height, (int) (textPaint.measureText(text) + 10 * density));
        Bitmap badge = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(badge);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        canvas.drawRoundRect(new RectF(0, 0, width, height), height / 2f, height / 2f, paint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        canvas.drawText(text, width / 2f, height / 2f - (metrics.ascent + metrics.descent) / 2, textPaint);
        return badge;
    }

    /**
     * The tint of controls in a colourful theme; 0 when the theme has none.
     */
    public static int getControlColor(Resources resources) {
        if (resources == null) {
            return 0;
        }
        int id = resources.getIdentifier("emui_control_color", "color", "androidhwext");
        return id == 0 ? 0 : resources.getColor(id, null);
    }

    /**
     * The drawable tinted with the theme's control colour (a copy unless shared is asked).
     */
    public static Drawable getColorfulThemeDrawable(Context context, Drawable drawable, boolean shared) {
        int color = getControlColor(context == null ? null : context.getResources());
        if (drawable == null || color == 0) {
            return drawable;
        }
        Drawable result = shared ? drawable : drawable.mutate();
        result.setTint(color);
        return result;
    }

    public static void setMasksetTInt(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setTint(color);
        }
    }

    /**
     * Describes a folder icon for accessibility: its title, how many apps and how many unread.
     */
    public static void setContentDescriptionFolder(View view, int unreadCount, int itemCount, Context context,
            CharSequence title) {
        if (view == null || context == null) {
            return;
        }
        String description = context.getString(R.string.folder_content_description,
                title == null ? "" : title, itemCount);
        if (unreadCount > 0) {
            description += context.getString(R.string.folder_unread_description, unreadCount);
        }
        view.setContentDescription(description);
    }

    // ---- blur ----

    /**
     * A gray-tinted Gaussian-like blur of src at 1/sampling size, scaled back into dst (made
     * when null or of another size).
     */
    public static Bitmap blurImageGrayGaussian(Context context, Bitmap src, Bitmap dst, int radius, int sampling) {
        if (src == null || src.isRecycled() || src.getWidth() <= 0 || src.getHeight() <= 0) {
            return dst;
        }
        int step = Math.max(1, sampling);
        int width = Math.max(1, src.getWidth() / step);
        int height = Math.max(1, src.getHeight() / step);
        Bitmap small = Bitmap.createScaledBitmap(src, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        boxBlur(small, Math.max(1, radius / step));
        Bitmap out = dst;
        if (out == null || out.isRecycled() || !out.isMutable()
                || out.getWidth() != src.getWidth() || out.getHeight() != src.getHeight()) {
            out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(out);
        Matrix matrix = new Matrix();
        matrix.setScale((float) src.getWidth() / width, (float) src.getHeight() / height);
        canvas.drawBitmap(small, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(0x33000000);
        return out;
    }

    public static Bitmap blurGrayImage(Context context, Bitmap src, Bitmap dst, int radius) {
        return blurImageGrayGaussian(context, src, dst, radius, 1);
    }

    /**
     * Three passes of a box blur, which come close to a Gaussian one.
     */
    private static void boxBlur(Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] temp = new int[pixels.length];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 3; pass++) {
            blurLine(pixels, temp, width, height, radius, true);
            blurLine(temp, pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    private static void blurLine(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < length; i++) {
                int a = 0;
                int r = 0;
                int g = 0;
                int b = 0;
                int n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int p = horizontal ? in[line * width + k] : in[k * width + line];
                    a += p >>> 24;
                    r += (p >> 16) & 0xFF;
                    g += (p >> 8) & 0xFF;
                    b += p & 0xFF;
                    n++;
                }
                int index = horizontal ? line * width + i : i * width + line;
                out[index] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    private static Bitmap getWallpaperBitmap(Context context, int width, int height) {
        if (context == null) {
            return null;
        }
        Drawable wallpaper;
        try {
            wallpaper = WallpaperManager.getInstance(context).peekDrawable();
        } catch (SecurityException e) {
            Logger.warn(TAG, "getWallpaperBitmap no access");
            return null;
        }
        if (wallpaper == null) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int w = width > 0 ? width : metrics.widthPixels;
        int h = height > 0 ? height : metrics.heightPixels;
        return drawableToBitmap(wallpaper, context, w, h);
    }

    private static Bitmap getWallpaperBlurCache(Launcher launcher, UnifiedBlurUtils.BlurLevel level, int width,
            int height) {
        synchronized (BLUR_LOCK) {
            Bitmap cached = WALLPAPER_BLUR_CACHES[level.ordinal()];
            if (cached != null && !cached.isRecycled()
                    && (width <= 0 || cached.getWidth() == width) && (height <= 0 || cached.getHeight() == height)) {
                return cached;
            }
            Bitmap wallpaper = getWallpaperBitmap(launcher, width, height);
            Bitmap blurred = wallpaper == null ? null
                    : blurImageGrayGaussian(launcher, wallpaper, wallpaper, level.getRadius(), 8);
            WALLPAPER_BLUR_CACHES[level.ordinal()] = blurred;
            return blurred;
        }
    }

    public static Bitmap getSmallBlurWallpaperCache(Launcher launcher, int width, int height) {
        return getWallpaperBlurCache(launcher, UnifiedBlurUtils.BlurLevel.SMALL, width, height);
    }

    public static Bitmap getMediumBlurWallpaperCache(Launcher launcher, int width, int height) {
        return getWallpaperBlurCache(launcher, UnifiedBlurUtils.BlurLevel.MEDIUM, width, height);
    }

    public static Bitmap getBigBlurWallpaperCache(Launcher launcher, int width, int height) {
        return getWallpaperBlurCache(launcher, UnifiedBlurUtils.BlurLevel.BIG, width, height);
    }

    /**
     * The blurred wallpaper at screen size, kept until the wallpaper changes.
     */
    public static BitmapDrawable getBlurWallpaperCache(Launcher launcher) {
        synchronized (BLUR_LOCK) {
            if (sBlurWallpaperCache == null || sBlurWallpaperCache.getBitmap() == null
                    || sBlurWallpaperCache.getBitmap().isRecycled()) {
                Bitmap blurred = getMediumBlurWallpaperCache(launcher, 0, 0);
                sBlurWallpaperCache = blurred == null ? null : new BitmapDrawable(launcher.getResources(), blurred);
            }
            return sBlurWallpaperCache;
        }
    }

    /**
     * The blurred wallpaper the home screen's blurred panels draw behind them.
     */
    public static BitmapDrawable getUnifiedBlurDrawableCache(Launcher launcher) {
        synchronized (BLUR_LOCK) {
            if (sUnifiedBlurDrawableCache == null || sUnifiedBlurDrawableCache.getBitmap() == null
                    || sUnifiedBlurDrawableCache.getBitmap().isRecycled()) {
                Bitmap blurred = getBigBlurWallpaperCache(launcher, 0, 0);
                sUnifiedBlurDrawableCache = blurred == null ? null
                        : new BitmapDrawable(launcher.getResources(), blurred);
            }
            return sUnifiedBlurDrawableCache;
        }
    }

    public static BitmapDrawable getBlurLevelDrawable(Launcher launcher, UnifiedBlurUtils.BlurLevel level) {
        Bitmap blurred = getWallpaperBlurCache(launcher, level, 0, 0);
        return blurred == null ? null : new BitmapDrawable(launcher.getResources(), blurred);
    }

    public static Drawable getBlurDrawable(Launcher launcher) {
        return getBlurWallpaperCache(launcher);
    }

    /**
     * The home screen (drag layer) as it is drawn now, blurred.
     */
    public static Bitmap getBlurDragLayer(Launcher launcher, int radius, int sampling) {
        View dragLayer = launcher == null ? null : launcher.getDragLayer();
        Bitmap shot = dragLayer == null ? null : getViewBitmap(dragLayer);
        return shot == null ? null : blurImageGrayGaussian(launcher, shot, shot, radius, sampling);
    }

    /**
     * The blurred home screen behind the recents, made once and kept until
     * recycleBlurDraglayerCache.
     */
    public static Bitmap getBlurDraglayerCache(Launcher launcher) {
        synchronized (BLUR_LOCK) {
            if (sBlurDragLayerCache == null || sBlurDragLayerCache.isRecycled()) {
                sBlurDragLayerCache = getBlurDragLayer(launcher, UnifiedBlurUtils.BlurLevel.BIG.getRadius(), 8);
            }
            return sBlurDragLayerCache;
        }
    }

    /**
     * Draws the blurred wallpaper over the screen, darkened by shadow (0-255).
     */
    public static void drawBlurWallpaper(Launcher launcher, Canvas canvas, BitmapDrawable wallpaper, int shadow,
            Point screenSize) {
        if (canvas == null || wallpaper == null || screenSize == null) {
            return;
        }
        Rect oldBounds = new Rect(wallpaper.getBounds());
        wallpaper.setBounds(0, 0, screenSize.x, screenSize.y);
        wallpaper.draw(canvas);
        wallpaper.setBounds(oldBounds);
        canvas.drawColor(Color.argb(Math.max(0, Math.min(255, shadow)), 0, 0, 0));
    }

    public static void recycleBlurWallpaperCache() {
        synchronized (BLUR_LOCK) {
            sBlurWallpaperCache = null;
            for (int i = 0; i < WALLPAPER_BLUR_CACHES.length; i++) {
                WALLPAPER_BLUR_CACHES[i] = null;
            }
        }
    }

    public static void recycleBlurDrawableCache() {
        synchronized (BLUR_LOCK) {
            sUnifiedBlurDrawableCache = null;
        }
    }

    public static void recycleBlurDraglayerCache() {
        synchronized (BLUR_LOCK) {
            sBlurDragLayerCache = null;
        }
    }

    /**
     * Card views clip their corners while the screen is drawn into a bitmap (preview or blur).
     */
    public static void setCardViewClipRoundInScreen(boolean isPreview, boolean isClip) {
        Logger.info(TAG, "setCardViewClipRoundInScreen preview=" + isPreview + " clip=" + isClip);
        AbilityFormCardView.setIsOnPreviewDrawBitmap(isClip);
    }

    // ---- gesture animation state ----

    public static float getMoveDown() {
        return sMoveDown;
    }

    public static void setMoveDown(float moveDown) {
        sMoveDown = moveDown;
    }

    public static RectF getWinCurrentRect() {
        return sWinCurrentRect;
    }

    public static void setWinCurrentRect(RectF rect) {
        sWinCurrentRect = rect == null ? null : new RectF(rect);
    }

    /**
     * Alpha changes are logged only at their ends (fully shown or hidden).
     */
    public static boolean shouldPrintForAlpha(float alpha) {
        return alpha <= 0f || alpha >= 1f;
    }

    // ---- feedback ----

    /**
     * Announces the text to accessibility services.
     */
    public static void sendAccessibilityEvent(Object text) {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (app == null || text == null) {
            return;
        }
        AccessibilityManager manager = app.getSystemService(AccessibilityManager.class);
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setPackageName(app.getPackageName());
        event.getText().add(text.toString());
        manager.sendAccessibilityEvent(event);
    }

    /**
     * Sends the key to the focused window, as a press and a release.
     */
    public static void sendKeyCode(int keyCode) {
        new Thread(() -> {
            try {
                new android.app.Instrumentation().sendKeyDownUpSync(keyCode);
            } catch (SecurityException | IllegalStateException e) {
                Logger.warn(TAG, "sendKeyCode refused " + keyCode);
            }
        }, "Utilities.sendKeyCode").start();
    }

    /**
     * The touch vibration of an effect, where the device has it switched on.
     */
    public static void playIvtEffect(int effectId) {
        LauncherApplication app = LauncherApplication.getActiveInstance();
        if (!Settings.IS_PLAYIVTEFFECT_ON || app == null) {
            return;
        }
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        if (vibrator != null && vibrator.hasVibrator()) {
            Logger.info(TAG, "playIvtEffect " + effectId);
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        }
    }

    /**
     * Hands the scene to the power log, with the launcher's current page.
     */
    public static void pushLogPower(Launcher launcher, int reason) {
        if (launcher != null) {
            com.huawei.android.launcher.utils.external.LogPowerUtils.pushLogPower(reason,
                    launcher.getCurrentWorkspaceScreen());
        }
    }

    /**
     * Marks the start of an animation scene for the system's scheduling (a trace section).
     */
    public static void startEAS(int sceneId) {
        Trace.beginAsyncSection("launcher_scene", sceneId);
        Trace.endAsyncSection("launcher_scene", sceneId);
        Logger.info(TAG, "startEAS scene=" + sceneId + " pid=" + Process.myPid() + " at " + SystemClock.uptimeMillis());
    }
}
