/*
 * Loads and holds the starting-window images that the launcher shows while an app starts, either
 * the app's splash screen or a screenshot of its task. acquireSplashScreen reads the target
 * activity's window theme through reflected internal styleable ids. It stores either the S-version
 * splash parts (icon, brand image, colours, duration) or one legacy window drawable in this
 * singleton's fields. Callers then read colours, size the bitmaps or call prepareToDraw, and take
 * each drawable out, which clears its field; clearAllStartingWindows resets everything. Snapshots
 * are fetched by task id and checked against the screen's aspect ratio and rotation before being
 * wrapped as drawables.
 */
package com.huawei.android.launcher.animutils;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.DisplayMetrics;

import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.TraceController;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.quickstep.util.rotation.DisplayRotationListener;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Support to get splash screen and snapshot for RT starting window.
 *
 */
public class StartWindowAndSnapshotUtil {
    private static final StartWindowAndSnapshotUtil INSTANCE = new StartWindowAndSnapshotUtil();
    private static final String TAG = "StartWindowAndSnapshotUtil";
    private static final String CLASS_NAME_TABLE_R_STYLEABLE = "com.android.internal.R$styleable";
    /**
     * Styleable array passed to obtainStyledAttributes; the index fields below are positions
     * inside it, each left at -1 if its reflective lookup fails.
     */
    private int[] mAttrWindowId = null;
    private int mAttrWindowDisablePreviewId = -1;
    private int mAttrWindowIsFloatingId = -1;
    private int mAttrWindowIsTranslucentId = -1;
    private int mAttrWindowShowWallpaperId = -1;
    private int mAttrWindowSplashscreenContentId = -1;
    private int mAttrWindowBackgroundId = -1;
    private int mAttrWindowSplashScreenAnimatedIconId = -1;
    private int mAttrWindowSplashScreenAnimationDurationId = -1;
    private int mAttrWindowSplashScreenIconBackgroundColorId = -1;
    private int mAttrWindowSplashScreenBackgroundId = -1;
    private int mAttrWindowSplashScreenBrandingImageId = -1;
    /**
     * Legacy splash image, set only when the theme has no S-version splash attributes.
     */
    private Drawable mSplashDrawable;
    /**
     * Chooses which fields getSplashBitmap measures: the icon and brand drawables when true,
     * mSplashDrawable otherwise.
     */
    private boolean mIsSVersionSplashScreen = false;
    /**
     * Stored only through setSnapshotView; nothing in this class fills it from
     * acquireSnapshotDrawable.
     */
    private Drawable mSnapshotView = null;
    private Drawable mIconDrawable = null;
    private Drawable mBrandDrawable = null;
    /**
     * Colours use 0 to mean unset, so a fully transparent black colour counts as missing too.
     */
    private int mIconBackground = 0;
    private int mSplashBackground = 0;
    /**
     * -1 means no duration attribute was found.
     */
    private int mAnimationDuration = -1;

    /**
     * Ids are resolved once here, so every later lookup reuses the same reflected indices.
     */
    private StartWindowAndSnapshotUtil() {
        initAttrFieldId();
    }

    private void initAttrFieldId() {
        mAttrWindowId = getAndroidWindowFieldId("Window");
        mAttrWindowDisablePreviewId = getAndroidInternalFieldId("Window_windowDisablePreview");
        mAttrWindowIsFloatingId = getAndroidInternalFieldId("Window_windowIsFloating");
        mAttrWindowIsTranslucentId = getAndroidInternalFieldId("Window_windowIsTranslucent");
        mAttrWindowShowWallpaperId = getAndroidInternalFieldId("Window_windowShowWallpaper");
        mAttrWindowBackgroundId = getAndroidInternalFieldId("Window_windowBackground");
        mAttrWindowSplashscreenContentId = getAndroidInternalFieldId("Window_windowSplashscreenContent");
        mAttrWindowSplashScreenAnimatedIconId = getAndroidInternalFieldId("Window_windowSplashScreenAnimatedIcon");
        mAttrWindowSplashScreenAnimationDurationId = getAndroidInternalFieldId(
                "Window_windowSplashScreenAnimationDuration");
        mAttrWindowSplashScreenIconBackgroundColorId = getAndroidInternalFieldId(
                "Window_windowSplashScreenIconBackgroundColor");
        mAttrWindowSplashScreenBackgroundId = getAndroidInternalFieldId("Window_windowSplashScreenBackground");
        mAttrWindowSplashScreenBrandingImageId = getAndroidInternalFieldId("Window_windowSplashScreenBrandingImage");
    }

    /**
     * Acquire splash screen drawable for RT starting window based on the provided bubble
     *
     * @param view bubble text view
     * @return true if success to get splash screen, false otherwise
     */
    public boolean acquireSplashScreen(BubbleTextView view) {
        // Returns false before reading any theme, leaving drawables from an earlier call in place.
        ShortcutInfo shortcutInfo = view.getInfo();
        Launcher launcher = Launcher.getLauncher();
        if (shortcutInfo == null || launcher == null) {
            Logger.warn(TAG, "shortcutInfo or launcher is null, get splash screen failed");
            return false;
        }
        Logger.info(TAG, "start to get RT starting window - get splashscreen");
        TraceController.traceBegin("get_splash_screen");
        TypedArray typedArray = null;
        try {
            String packageName = shortcutInfo.getInfoPackageName();
            ActivityInfo activityInfo = launcher.getPackageManager()
                    .getActivityInfo(shortcutInfo.getComponent(), PackageManager.GET_ACTIVITIES);
            // A restricted context of the target package lets its theme and resources be read
            // without running its code.
            Context context = launcher.getBaseContext().createPackageContext(packageName,
                    Context.CONTEXT_RESTRICTED);
            if (context == null || activityInfo == null) {
                return false;
            }
            // The activity's theme drives every attribute read below, so it must be set before
            // obtainStyledAttributes.
            int themeResId = activityInfo.getThemeResource();
            context.setTheme(themeResId);
            typedArray = context.obtainStyledAttributes(mAttrWindowId);
            if (typedArray == null || isDisableStartWindow(typedArray)) {
                Logger.warn(TAG, "typedArray is null or disableStartWindow");
                return false;
            }
            // The context carries the target package's resources, and the drawables loaded from it
            // are kept in fields after this returns.
            return getSplashDrawable(context, typedArray, shortcutInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.err(TAG, "appName = " + shortcutInfo.getTitle() + " packageName = "
                    + shortcutInfo.getInfoPackageName() + ", get splash screen failed: " + e.getMessage());
            return false;
        } catch (Exception e) {
            Logger.err(TAG, "appName = " + shortcutInfo.getTitle() + " packageName = "
                    + shortcutInfo.getInfoPackageName() + ", get splash screen failed: " + e.getMessage());
            return false;
        } finally {
            TraceController.traceEnd();
            // Recycling happens after getSplashDrawable has finished reading, because the finally
            // block runs only once the return value is computed.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * Scales the package context's density by the ratio of the persist.sys.dpi property to the
     * launcher's original dpi. For example, 400 / 480 with densityDpi 480 gives 400 and density
     * 2.5. A property of 0 gives a ratio of 0 and skips the change. It runs before any getDrawable
     * call so those loads see the scaled metrics.
     */
    private void overrideDensityDpi(Context context) {
        DisplayMetrics curDisplayMetrics = context.getResources().getDisplayMetrics();
        float ratio = (float) getRealtimeDpi() / MoreDpiAdapter.getInstance().getOriginDpi();
        final int realtimeDpi = (int) (ratio * curDisplayMetrics.densityDpi);

        // Only override when the scaled dpi is valid and differs from the current one
        if (realtimeDpi > 0 && curDisplayMetrics.densityDpi != realtimeDpi) {
            Logger.info(TAG, "realtimeDpi = " + realtimeDpi + ", curDisplayMetrics = " + curDisplayMetrics);
            // 160 is the baseline dpi where density equals 1.
            curDisplayMetrics.density = realtimeDpi / 160.0f;
            curDisplayMetrics.densityDpi = realtimeDpi;
            curDisplayMetrics.scaledDensity = curDisplayMetrics.density;
        }
    }

    /**
     * Any one of these four theme flags disables the starting window; every flag defaults to false
     * when absent.
     */
    private boolean isDisableStartWindow(TypedArray typedArray) {
        boolean windowDisablePreview = typedArray.getBoolean(mAttrWindowDisablePreviewId, false);
        boolean windowIsFloating = typedArray.getBoolean(mAttrWindowIsFloatingId, false);
        boolean windowIsTranslucent = typedArray.getBoolean(mAttrWindowIsTranslucentId, false);
        boolean windowShowWallpaper = typedArray.getBoolean(mAttrWindowShowWallpaperId, false);
        return windowDisablePreview || windowIsFloating || windowIsTranslucent || windowShowWallpaper;
    }

    /**
     * Loads every S-version splash attribute into the fields, overwriting earlier values. It
     * returns true when at least one is set: an icon or brand drawable, a non-zero colour, or a
     * positive duration.
     */
    private boolean getSVersionSplashScreen(Context context, TypedArray typedArray) {
        TraceController.traceBegin("get_s_ver_splash_screen");
        int iconDrawableId = typedArray.getResourceId(mAttrWindowSplashScreenAnimatedIconId, -1);
        int brandDrawableId = typedArray.getResourceId(mAttrWindowSplashScreenBrandingImageId, -1);
        mIconDrawable = iconDrawableId != -1 ? context.getDrawable(iconDrawableId) : null;
        mBrandDrawable = brandDrawableId != -1 ? context.getDrawable(brandDrawableId) : null;
        mAnimationDuration = typedArray.getInt(mAttrWindowSplashScreenAnimationDurationId, -1);
        mIconBackground = typedArray.getColor(mAttrWindowSplashScreenIconBackgroundColorId, 0);
        mSplashBackground = typedArray.getColor(mAttrWindowSplashScreenBackgroundId, 0);
        TraceController.traceEnd();
        Logger.info(TAG, "getSVersionSplashScreen iconDrawable = " + mIconDrawable + ", brandDrawable = "
                + mBrandDrawable + ", animationDuration = " + mAnimationDuration + ", iconBackground = " + mIconBackground
                + ", splashBackground = " + mSplashBackground);
        boolean isDrawableValid = mIconDrawable != null || mBrandDrawable != null;
        boolean isBackgroundValid = mIconBackground != 0 || mSplashBackground != 0;
        return isDrawableValid || isBackgroundValid || mAnimationDuration > 0;
    }

    /**
     * The S-version path returns early. When that check fails, the result is false with no
     * fallback to windowBackground.
     */
    private boolean getSplashDrawable(Context context, TypedArray typedArray, ShortcutInfo shortcutInfo) {
        overrideDensityDpi(context);
        mIsSVersionSplashScreen = getSVersionSplashScreen(context, typedArray);
        if (mIsSVersionSplashScreen) {
            return isValidSVerSplashScreen(shortcutInfo);
        } else {
            // Cleared so a failed legacy lookup below cannot leave an older app's drawable behind.
            mSplashDrawable = null;
        }

        // windowSplashscreenContent为空时取windowBackground
        int windowSplashscreenContentId = typedArray.getResourceId(mAttrWindowSplashscreenContentId, -1);
        int windowBackgroundId = windowSplashscreenContentId > 0
                ? windowSplashscreenContentId : typedArray.getResourceId(mAttrWindowBackgroundId, -1);
        // getResourceId returns the -1 default when neither attribute resolves, and 0 is never a
        // valid resource id.
        if (windowBackgroundId <= 0) {
            Logger.warn(TAG, "packageName = " + shortcutInfo.getInfoPackageName() + ", get splash screen failed");
            return false;
        }
        Drawable windowDrawable = context.getDrawable(windowBackgroundId);
        // drop fully transparent starting window
        if (windowDrawable == null || windowDrawable.getAlpha() == 0) {
            Logger.warn(TAG, "packageName = " + shortcutInfo.getInfoPackageName() + ", get splash screen failed");
            return false;
        }
        mSplashDrawable = windowDrawable;
        return true;
    }

    /**
     * Get styleable attribute index from android_internal package.
     *
     * @param fieldName required to get id in android_internal.R.java
     * @return attribute index in android_internal, or -1 on failure
     */
    private static int getAndroidInternalFieldId(String fieldName) {
        int fieldId = -1;
        try {
            Class<?> className = Class.forName(CLASS_NAME_TABLE_R_STYLEABLE);
            // Styleable index fields are static ints, so a null receiver is enough.
            fieldId = className.getField(fieldName).getInt(null);
        } catch (ClassNotFoundException | IllegalArgumentException | IllegalAccessException | NoSuchFieldException e) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "failed to get fieldId: className=%s, fieldName=%s, error=%s",
                    CLASS_NAME_TABLE_R_STYLEABLE, fieldName, e.getMessage()));
        }
        return fieldId;
    }

    /**
     * Get styleable attribute array from android_internal package.
     *
     * @param fieldName required to get id in android_internal.R.java
     * @return styleable attribute array of android_internal, or null on failure
     */
    private static int[] getAndroidWindowFieldId(String fieldName) {
        int[] fieldId = null;
        try {
            Class<?> className = Class.forName(CLASS_NAME_TABLE_R_STYLEABLE);
            // The styleable array itself, read as an int[] static field.
            fieldId = (int[]) className.getField(fieldName).get(null);
        } catch (ClassNotFoundException | IllegalArgumentException | IllegalAccessException | NoSuchFieldException e) {
            Logger.err(TAG, String.format(Locale.ENGLISH, "failed to get fieldId: className=%s, fieldName=%s, error=%s",
                    CLASS_NAME_TABLE_R_STYLEABLE, fieldName, e.getMessage()));
        }
        return fieldId;
    }

    /**
     * Acquire a app snapshot view for RT starting window.
     *
     * @param taskId target task id
     * @return target snapshot thumbnail or empty
     */
    public Optional<ThumbnailData> acquireSnapshotDrawable(int taskId) {
        // The full-size thumbnail is requested; a null result becomes an empty Optional.
        return Optional.ofNullable(ActivityManagerWrapper.getInstance().getTaskThumbnail(taskId, false /* reduceSize */));
    }

    /**
     * Check whether the consistency between screenRotation and snapshotRotation is same or not.
     *
     * @param thumbData target bubble ThumbnailData
     * @param supportsFixedRotation is task support fixed rotation or not
     * @return the same snapshot in successful case; empty if screenRotation and snapshotRotation are not same
     */
    public Optional<Drawable> checkSnapshotStatus(ThumbnailData thumbData, boolean supportsFixedRotation) {
        // A recycled bitmap can no longer be drawn, so it is treated like a missing one.
        if (thumbData.thumbnail == null || thumbData.thumbnail.isRecycled()) {
            Logger.warn(TAG, "checkSnapshotStatus failed cause by thumbData is illegal");
            return Optional.empty();
        }
        Bitmap bitmap = thumbData.thumbnail;
        // screenRatio is not same with snapshotRatio, not match.
        Point thumbSize = CellNumCalculator.getScreenSize(Launcher.getLauncher());
        // Taking the larger of both ratios makes the test independent of orientation. For example,
        // 1080x2340 and 2340x1080 both give about 2.167.
        float snapshotRatio = Math.max(bitmap.getWidth() / (float) bitmap.getHeight(),
                bitmap.getHeight() / (float) bitmap.getWidth());
        float screenRatio = Math.max(thumbSize.x / (float) thumbSize.y, thumbSize.y / (float) thumbSize.x);
        // Ratios differing by more than 0.01 reject the snapshot. A 1080x2340 screen (2.167) with
        // a 1080x1920 snapshot (1.778) fails.
        if (Float.compare(Math.abs(screenRatio - snapshotRatio), 0.01f) > 0) {
            Logger.warn(TAG, "checkSnapshotStatus failed cause by screenRatio != snapshotRatio");
            return Optional.empty();
        }
        // on global full-display devices and pads the snapshot rotation must match the screen rotation
        if (FoldDeviceManager.isGlobalFullDisplayModeSafe() || Utilities.isPad()) {
            boolean isRotationConsistency = DisplayRotationListener.changeRotation(thumbData.rotation)
                    == DisplayRotationListener.getCurrentDisplayRotation();
            if (isRotationConsistency) {
                return Optional.of(new BitmapDrawable(bitmap));
            }
            Logger.warn(TAG, "checkSnapshotStatus failed cause by screenRotation != snapshotRotation in GlobalFullDisplay");
            return Optional.empty();
        } else {
            // 屏幕方向没有发生变化，展示原始的截屏
            if (thumbData.rotation == 0) {
                return Optional.of(new BitmapDrawable(bitmap));
            }
            // A rotated snapshot is used only if the caller says the task supports fixed rotation.
            if (!supportsFixedRotation) {
                Logger.warn(TAG, "checkSnapshotStatus failed cause by may not supportFixedRotation");
                return Optional.empty();
            }
            // Reaching here means the rotation is non-zero, so the bitmap is drawn rotated instead
            // of shown as is.
            return rotateDrawable(bitmap, thumbData.rotation);
        }
    }

    // 旋转90°,180°,270°的图片
    private Optional<Drawable> rotateDrawable(Bitmap bitmap, int rotation) {
        // Inner drawable holding the bitmap at its natural width x height bounds; the wrapper
        // below only rotates the canvas around it.
        final BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        final int height = bitmap.getHeight();
        final int width = bitmap.getWidth();
        bitmapDrawable.setBounds(0, 0, width, height);

        // The wrapper has no bitmap of its own; only its draw override matters, and it saves and
        // restores the canvas so the rotation does not leak to later drawing.
        final BitmapDrawable rotateDrawable = new BitmapDrawable() {
            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                switch (rotation) {
                    case 1:
                        // Rotating 90 degrees about (h/2, h/2) maps a point (x, y) to (h - y, x).
                        // This puts a w-wide, h-tall bitmap into a box h wide and w tall at the
                        // origin.
                        canvas.rotate(90, height / 2.0f, height / 2.0f);
                        break;
                    case 2:
                        canvas.rotate(180, width / 2.0f, height / 2.0f);
                        break;
                    case 3:
                        // Rotating 270 degrees about (w/2, w/2) maps (x, y) to (y, w - x), again
                        // filling an h-wide, w-tall box at the origin.
                        canvas.rotate(270, width / 2.0f, width / 2.0f);
                        break;
                    default:
                        break;
                }
                bitmapDrawable.draw(canvas);
                canvas.restore();
            }
        };
        return Optional.of(rotateDrawable);
    }

    /**
     * Check sVersion drawable is valid or not
     *
     * @param shortcutInfo Target ShortcutInfo
     * @return true if drawable is valid, otherwise false
     */
    private boolean isValidSVerSplashScreen(ShortcutInfo shortcutInfo) {
        // Animated icons and a missing splash background colour reject the S-version splash.
        if (mIconDrawable instanceof AnimatedVectorDrawable || mIconDrawable instanceof AnimationDrawable
                || mSplashBackground == 0) {
            Logger.warn(TAG, "packageName = " + shortcutInfo.getInfoPackageName() + ", get splash screen failed");
            return false;
        }
        // On global full-display devices and pads the S-version splash is always rejected, even
        // after passing the checks above.
        boolean isDrawableRotated = FoldDeviceManager.isGlobalFullDisplayModeSafe() || Utilities.isPad();
        return !isDrawableRotated;
    }

    private int getRealtimeDpi() {
        // 0 when the property is unset, which makes overrideDensityDpi skip the change.
        return SystemPropertiesEx.getInt("persist.sys.dpi", 0);
    }

    /**
     * Calculate all starting window bitmap size, includes app splash and S version splash size.
     *
     * @return total size
     */
    public long calculateStartWindowBitmapSize() {
        // Sums pixel counts, not bytes; the long cast keeps the product from overflowing int. For
        // example, 1080x2340 adds 2,527,200.
        return getSplashBitmap().stream().mapToLong(bitmap -> bitmap.getHeight() * (long) bitmap.getWidth()).sum();
    }

    /**
     * Only drawables that getBitmapFromDrawable can unwrap add entries, so the list may be empty.
     */
    private List<Bitmap> getSplashBitmap() {
        List<Bitmap> res = new ArrayList<>();
        if (mIsSVersionSplashScreen) {
            getBitmapFromDrawable(mIconDrawable, res, 0);
            getBitmapFromDrawable(mBrandDrawable, res, 0);
        } else {
            getBitmapFromDrawable(mSplashDrawable, res, 0);
        }

        return res;
    }

    private void getBitmapFromDrawable(Drawable drawable, List<Bitmap> bitmaps, int depth) {
        // The top drawable is depth 0, so layers nested two levels deep are still read, and
        // anything deeper is skipped.
        if (depth >= 3) {
            Logger.warn(TAG, "try get all bitmap from drawable in large recursion!");
            return;
        }
        if (drawable instanceof BitmapDrawable) {
            bitmaps.add(((BitmapDrawable) drawable).getBitmap());
            return;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = ((LayerDrawable) drawable);
            int count = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < count; i++) {
                // Drawables that are neither bitmaps nor layer lists, including null, add nothing.
                getBitmapFromDrawable(layerDrawable.getDrawable(i), bitmaps, depth + 1);
            }
        }
    }

    /**
     * Prepared for drawing
     */
    public void prepareToDraw() {
        // Null or recycled bitmaps are filtered out before prepareToDraw is called.
        getSplashBitmap().stream()
                .filter(bitmap -> bitmap != null && !bitmap.isRecycled() )
                .forEach(Bitmap::prepareToDraw);
    }

    /**
     * The instance is built eagerly during class initialisation, so the reflective id lookups run
     * once per process.
     */
    public static StartWindowAndSnapshotUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Clear all data, do this when shortcutInfo removed or launched
     */
    public void clearAllStartingWindows() {
        // Restores every field to the value it is declared with, matching a freshly built
        // instance.
        mSnapshotView = null;
        mSplashDrawable = null;
        mIsSVersionSplashScreen = false;
        mIconDrawable = null;
        mBrandDrawable = null;
        mIconBackground = 0;
        mSplashBackground = 0;
        mAnimationDuration = -1;
    }

    /**
     * True only between setSnapshotView with a non-null drawable and takeOutSnapshot or
     * clearAllStartingWindows.
     */
    public boolean containsSnapshotView() {
        return mSnapshotView != null;
    }

    public int getIconBackgroundColor() {
        return mIconBackground;
    }

    public int getSplashBackgroundColor() {
        return mSplashBackground;
    }

    /**
     * Uses the same 0-means-unset rule as getSVersionSplashScreen.
     */
    public boolean hasIconBackgoundColor() {
        return mIconBackground != 0;
    }

    public boolean isSVersionSplashScreen() {
        return mIsSVersionSplashScreen;
    }

    public void setSnapshotView(Drawable drawable) {
        mSnapshotView = drawable;
    }

    /**
     * Take out brand drawable
     * @return brand drawable
     */
    public Drawable takeOutBrandDrawable() {
        // Hands the drawable to the caller and clears the field, so a second call returns null.
        Drawable drawable = mBrandDrawable;
        mBrandDrawable = null;
        return drawable;
    }

    /**
     * Take out icon drawable
     * @return icon drawable
     */
    public Drawable takeOutIconDrawable() {
        Drawable drawable = mIconDrawable;
        mIconDrawable = null;
        return drawable;
    }

    public Drawable takeOutSnapshot() {
        // Same take-once rule: the snapshot field is null after this returns.
        Drawable drawable = mSnapshotView;
        mSnapshotView = null;
        return drawable;
    }

    public Drawable takeOutSplashDrawable() {
        // Take-once as well; getSplashBitmap no longer counts this drawable once it is taken.
        Drawable drawable = mSplashDrawable;
        mSplashDrawable = null;
        return drawable;
    }
}
