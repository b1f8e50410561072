/*
 * Builds and decorates launcher icon bitmaps: it renders drawables into square icon-sized bitmaps,
 * stamps badge, clone and ad marks onto existing icons, and composes split-screen combination
 * icons from two shortcut icons drawn over a themed or tinted background. Instances are reused
 * through a lock-guarded singly linked free list; obtain hands one out and recycle or close puts
 * it back, so try-with-resources works. Much of the drawing goes through one shared static Canvas:
 * methods that own a drawing pass synchronize on it, point it at a target bitmap, draw, then
 * detach it with setBitmap(null). Helpers such as drawCombination and the mark painters draw on
 * that canvas without locking and rely on their caller already holding the lock with the target
 * set.
 */
package com.huawei.android.launcher.graphics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.PersistableBundle;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.BadgeUtils;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.MarkBitmapUtils;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageChangedUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.utils.system.UserInfoCache;
import com.huawei.android.launcher.utils.system.VersionUtil;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.launcher.iconloader.icons.BaseIconFactory;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

/**
 * Pooled icon factory with helpers that create and badge launcher icon bitmaps.
 */
public class LauncherIcons extends BaseIconFactory implements AutoCloseable {

    /**
     * Scratch rectangle that createIconBitmap uses to save a drawable's bounds and put them back
     * after drawing; it is only touched while the CANVAS lock is held.
     */
    private static final Rect OLD_BOUNDS = new Rect();

    /**
     * Canvas shared by every static drawing path that does not make its own; it doubles as the
     * lock that serializes those paths, because its target bitmap is global state.
     */
    private static final Canvas CANVAS = new Canvas();

    /**
     * Paint with bitmap filtering, so badges and icons scaled between source and destination
     * rectangles are smoothed rather than sampled to the nearest pixel.
     */
    private static final Paint BITMAP_PAINT = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Lock for sPool and sPoolId; pushes and pops of the free list happen only inside it.
     */
    private static final Object POOL_SYNC = new Object();

    /**
     * Head of the free list of idle instances, linked through each instance's next field; null
     * means the list is empty and obtain must build a new instance.
     */
    private static LauncherIcons sPool;

    /**
     * Pool id that is current for the free list; an instance is pushed back by recycle only when
     * its own id equals this value.
     */
    private static int sPoolId = 0;

    /**
     * Pool id captured when this instance was built, compared against sPoolId in recycle.
     */
    private final int mPoolId;

    // next item in the pool.

    private LauncherIcons next;

    static {
        // PaintFlagsDrawFilter clears the dither flag and sets the bitmap-filter flag on every
        // paint drawn through the shared canvas, so scaled bitmaps stay smooth even when a
        // caller's paint lacks filtering.
        CANVAS.setDrawFilter(
                new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    /**
     * Private so that instances come only from obtain, which records the pool id they belong to.
     */
    private LauncherIcons(Context context, int iconSizeDp, int iconSizeDpi, int poolId,
            boolean mIsShapeDetection) {
        super(context, iconSizeDp, iconSizeDpi, mIsShapeDetection);
        mPoolId = poolId;
    }

    /**
     * Takes the shape-detection setting from the current IconShape and forwards it to the
     * two-argument obtain.
     */
    public static LauncherIcons obtain(Context context) {
        IconShape iconShape = IconShape.getShape();
        return obtain(context, iconShape.enableShapeDetection());
    }

    /**
     * Return a new LauncherIcons from pool.
     */
    public static LauncherIcons obtain(Context context, boolean mIsShapeDetection) {
        // Pops the head of the free list when one is waiting; otherwise a new instance sized to
        // the current icon size and the icon cache's dpi is built. A reused instance keeps the
        // shape-detection setting it was first built with, so the argument only affects newly
        // built ones.
        int poolId;
        // The pop and the read of sPoolId share one lock, so two threads never receive the same
        // pooled instance.
        synchronized (POOL_SYNC) {
            if (sPool != null) {
                LauncherIcons m = sPool;
                sPool = m.next;
                // Unlinks the popped instance so it no longer points into the free list while in
                // use.
                m.next = null;
                return m;
            }
            // The id is read under the lock, but the constructor runs outside it so building a
            // factory does not hold other threads waiting.
            poolId = sPoolId;
        }

        // Icon size is truncated to int; for example 143.9 becomes 143.
        return new LauncherIcons(context,
                (int) (CellNumCalculator.getInstance(context).getIconSize(false)),
                IconCache.getInstace().getIconDpi(), poolId, mIsShapeDetection);
    }

    /**
     * Returns this instance to the pool, unless it was created for a different pool id.
     */
    public void recycle() {
        // Recycling under the same lock as obtain keeps the push and the id comparison consistent
        // with concurrent pops.
        synchronized (POOL_SYNC) {
            // instances from another pool id are not put back
            if (sPoolId != mPoolId) {
                return;
            }
            // The base factory's clear() runs before the instance becomes visible to the next
            // obtain.
            clear();
            // Pushes this instance onto the front of the list, so the most recently recycled
            // instance is handed out first.
            next = sPool;
            sPool = this;
        }
    }

    /**
     * Recycles a LauncherIcons that may be in-use. Allows use of try-with-resources with
     * LauncherIcons.
     */
    @Override
    public void close() {
        // Delegates to recycle, so leaving a try-with-resources block returns the instance to the
        // pool.
        recycle();
    }

    /**
     * A copy of the icon with the mark of a removable preinstalled app at its bottom end corner.
     */
    public static Bitmap addIconAsBadge(Context context, Bitmap icon) {
        // An illegal bitmap or null context returns the input itself, not a copy, so callers
        // cannot rely on getting a new bitmap.
        if (!GraphicUtil.isBitmapLegal(icon) || context == null) {
            return icon;
        }
        // Drawing happens on a mutable ARGB_8888 copy with its own Canvas, so the input is
        // untouched and the shared CANVAS lock is not needed.
        Bitmap result = icon.copy(Bitmap.Config.ARGB_8888, true);
        Drawable badge = context.getDrawable(R.drawable.ic_removable_badge);
        if (badge == null) {
            return result;
        }
        // Badge edge is 0.317 of the shorter side, enlarged by 1/0.9; for a 90 px icon that is 90
        // × 0.317 = 28.53, divided by 0.9 gives 31.7, truncated to 31.
        int badgeSize = (int) (Math.min(result.getWidth(), result.getHeight()) * 0.317f / 0.9f);
        // Left-to-right layouts put the badge at the right edge (left = width − 31 for the example
        // above); right-to-left layouts put it at x = 0. The bottom edge is the same either way.
        int left = RtlUtil.isRtl(context.getResources()) ? 0 : result.getWidth() - badgeSize;
        badge.setBounds(left, result.getHeight() - badgeSize, left + badgeSize, result.getHeight());
        badge.draw(new Canvas(result));
        return result;
    }

    /**
     * bitmap add badge bitmap.
     *
     * @param bitmap bitmap do add badge
     * @param badge the badge bitmap
     * @param shortcut if shortcut needs mark
     * @param context context
     * @return bitmap after add badge from bitmap cache.
     */
    public static Bitmap badgeWithBitmap(Bitmap bitmap, Bitmap badge,
            ShortcutInfoCompat shortcut, Context context) {
        // Draws directly into the given bitmap and returns that same object, so the bitmap must be
        // mutable for the canvas to draw into it; invalid input returns it unchanged.
        if (!GraphicUtil.isBitmapLegal(bitmap) || shortcut == null || context == null) {
            return bitmap;
        }
        float iconSize = CellNumCalculator.getInstance(context).getIconSize(false);
        // Badge size comes from the global icon size, not from the bitmap's own size; for a 144 px
        // icon badgeSize is 45.648 and the badge is drawn in a 50 px square (45.648 / 0.9 = 50.72,
        // truncated).
        float badgeSize = iconSize * 0.317f;
        int badgeSizeInt = (int) (badgeSize / 0.9f);
        Canvas canvas = CANVAS;
        // Everything from setBitmap to setBitmap(null) must stay under this lock, because other
        // threads reuse the same canvas.
        synchronized (canvas) {
            // This check runs before setBitmap, so the early return leaves the shared canvas
            // detached.
            if (badge == null || badge.isRecycled()) {
                Logger.warn("LauncherIcons", "badgeWithBitmap the badge is inValid");
                return bitmap;
            }
            int bitW = bitmap.getWidth();
            int bitH = bitmap.getHeight();
            // set the bound of badge
            Rect newBounds;
            boolean isRTL = RtlUtil.isRtl(context.getResources());
            if (isRTL) {
                newBounds = new Rect(0, bitH - badgeSizeInt, badgeSizeInt, bitH);
            } else {
                // With the 144 px example and a 144 × 144 bitmap the badge occupies (94, 94, 144,
                // 144).
                newBounds = new Rect(bitW - badgeSizeInt, bitH - badgeSizeInt, bitW, bitH);
            }
            canvas.setBitmap(bitmap);
            Rect src = new Rect(0, 0, badge.getWidth(), badge.getHeight());
            // add badge bitmap to icon bitmap
            canvas.drawBitmap(badge, src, newBounds, BITMAP_PAINT);
            // add clone mark
            if (CloneAppManager.getInstance().isCloneAppByPkg(shortcut.getPackage(),
                    shortcut.getUserHandle())) {
                Bitmap cloneAppsMark =
                        MarkBitmapUtils.getIconForMarkContainer(context, R.drawable.ic_label_substitute);
                Bitmap cloneAppsMarkBitmap = MarkBitmapUtils.getMarkContainerBitmap(context, true, cloneAppsMark);
                if (cloneAppsMarkBitmap != null) {
                    int width = cloneAppsMarkBitmap.getWidth();
                    int height = cloneAppsMarkBitmap.getHeight();
                    canvas.drawBitmap(cloneAppsMarkBitmap, new Rect(0, 0, width, height),
                            new Rect(0, bitH - (int) badgeSize, (int) badgeSize, bitH),
                            BITMAP_PAINT);
                }
            }
            // Detaching the bitmap lets the next caller set its own target and keeps this bitmap
            // from staying bound to the static canvas.
            canvas.setBitmap(null);
        }
        return bitmap;
    }

    /**
     * Builds the background used for a combined split-screen icon: a themed drawable when the
     * theme supplies one, otherwise the built-in combination mask tinted from the folder
     * background colour. Empty is returned when the launcher, its base context or its resources
     * are missing.
     */
    private static Optional<Drawable> createSplitScreenCombinationDrawable(Launcher launcher, int click) {
        if (launcher == null) {
            return Optional.empty();
        }
        Context context = launcher.getBaseContext();
        if (context == null) {
            return Optional.empty();
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return Optional.empty();
        }

        // A themed background is only rescaled and returned as is; the tinting below applies only
        // to the built-in mask.
        Drawable background = getThemeCombinationBackground(launcher, context, click);
        if (background != null) {
            background = Utilities.scaleThemeDrawable(context, background);
            return Optional.ofNullable(background);
        }
        background = resources.getDrawable(R.drawable.icon_mask_combination, null);
        background = Utilities.scaleThemeDrawable(context, background);
        Optional<Drawable> openDrawable = FolderIcon.getBackgroundDrawable(launcher);
        // The colour is sampled from the centre of the folder background drawable when there is
        // one.
        int centerPixel = GraphicUtil.getCenterPixelFromDrawable(
                openDrawable.isPresent() ? openDrawable.get() : null);
        // A centre pixel of 0, which is fully transparent black or no drawable at all, falls back
        // to the folder background colour resource chosen by WallpaperUtil.getBackgroundFixRes.
        int pixel = centerPixel == 0 ? resources.getColor(WallpaperUtil.getBackgroundFixRes(
                R.color.card_folder_background_color, R.color.card_folder_background_color_50)) : centerPixel;
        background = tintColorOnDrawable(background, pixel, launcher, click);

        return Optional.ofNullable(background);
    }

    /**
     * click 0 picks the names ending in "_tb" and any other value picks "_lr", matching the
     * stacked or side-by-side layout of the combined icon. In night mode the dark variant is tried
     * first and the light name is the fallback; the result is null when the theme has neither.
     */
    private static Drawable getThemeCombinationBackground(Launcher context, Context mContext, int click) {
        boolean isInNightMode = WallpaperUtil.isInNightMode(mContext);
        Drawable background = null;
        if (!isInNightMode) {
            if (click == 0) {
                background = ResourcesEx.getThemeDrawableByName(context.getResources(),
                        "icon_combination_shortcut_background_tb.png");
            } else {
                background = ResourcesEx.getThemeDrawableByName(context.getResources(),
                        "icon_combination_shortcut_background_lr.png");
            }
        } else {
            if (click == 0) {
                background = ResourcesEx.getThemeDrawableByName(context.getResources(),
                        "icon_combination_shortcut_background_dark_tb.png");
            } else {
                background = ResourcesEx.getThemeDrawableByName(context.getResources(),
                        "icon_combination_shortcut_background_dark_lr.png");
            }
            if (background == null) {
                if (click == 0) {
                    background = ResourcesEx.getThemeDrawableByName(context.getResources(),
                            "icon_combination_shortcut_background_tb.png");
                } else {
                    background = ResourcesEx.getThemeDrawableByName(context.getResources(),
                            "icon_combination_shortcut_background_lr.png");
                }
            }
        }
        return background;
    }

    /**
     * Recolours a bitmap mask into two tinted halves over a translucent rounded card. Non-bitmap
     * drawables, empty bitmaps, or a failed background allocation return the input drawable
     * unchanged.
     */
    private static Drawable tintColorOnDrawable(Drawable resIcon, int pixel, Launcher context, int click) {
        if (!(resIcon instanceof BitmapDrawable)) {
            return resIcon;
        }
        Bitmap bitmapSource = ((BitmapDrawable) resIcon).getBitmap();
        Drawable resultIcon = resIcon;
        int iconWidth = bitmapSource.getWidth();
        int iconHeight = bitmapSource.getHeight();
        if (iconWidth <= 0 || iconHeight <= 0) {
            return resultIcon;
        }
        // The card bitmap has the same size as the mask, which the setPixels calls below rely on,
        // since they write the full iconWidth × iconHeight area.
        Optional<Bitmap> bgNp = createCombBackgroundNotTheme(context, iconWidth, iconHeight, 160);
        if (!bgNp.isPresent()) {
            return resultIcon;
        }
        int[] pixelsArray = new int[iconWidth * iconHeight];
        bitmapSource.getPixels(pixelsArray, 0, iconWidth, 0, 0, iconWidth, iconHeight);
        // Two shades derived from the sampled colour, one for each half of the combined icon.
        int[] adjustColor = adjustSplitScreenCombinationColorBright(pixel);
        int red0 = Color.red(adjustColor[0]);
        int green0 = Color.green(adjustColor[0]);
        int blue0 = Color.blue(adjustColor[0]);
        int red1 = Color.red(adjustColor[1]);
        int green1 = Color.green(adjustColor[1]);
        int blue1 = Color.blue(adjustColor[1]);
        // Each output pixel keeps the mask pixel's alpha and takes the RGB of the shade, so the
        // mask's shape and soft edges survive the recolouring.
        int[] pixels0 = Arrays.stream(pixelsArray).map(pixel0 -> coverColor(pixel0, red0, green0, blue0)).toArray();
        int[] pixels1 = Arrays.stream(pixelsArray).map(pixel1 -> coverColor(pixel1, red1, green1, blue1)).toArray();
        Bitmap bitmap = bgNp.get();
        // The copies only provide mutable bitmaps of the right size; setPixels then overwrites
        // every pixel, so none of the card's content remains in them.
        Bitmap bit0 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap bit1 = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        bit0.setPixels(pixels0, 0, iconWidth, 0, 0, iconWidth, iconHeight);
        bit1.setPixels(pixels1, 0, iconWidth, 0, 0, iconWidth, iconHeight);
        // The tinted halves are drawn onto the card bitmap itself, which becomes the returned
        // drawable.
        drawCombIconBitmap(bitmap, bit0, bit1, click, pixel);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Splits the canvas into two halves and draws the matching half of each tinted bitmap at the
     * same position, so bit0 fills the top or left half and bit1 the bottom or right half. The
     * paint's alpha is the alpha of the sampled colour, so a translucent folder colour gives a
     * translucent overlay.
     */
    private static void drawCombIconBitmap(Bitmap bgNp, Bitmap bit0, Bitmap bit1, int click, int pixel) {
        int width = bgNp.getWidth();
        int height = bgNp.getHeight();
        Canvas canvas = CANVAS;
        synchronized (canvas) {
            canvas.setBitmap(bgNp);
            Paint paint = new Paint();
            paint.setAlpha(Color.alpha(pixel));
            paint.setAntiAlias(true);
            Rect rectFg0;
            Rect rectFg1;
            if (click == 0) {
                // height / 2 is integer division before Math.round, so an odd height puts the
                // extra row in the second half; for height 115 the halves are 0–57 and 57–115.
                rectFg0 = new Rect(0, 0, width, Math.round(height / 2));
            } else {
                rectFg0 = new Rect(0, 0, Math.round(width / 2), height);
            }
            if (click == 0) {
                rectFg1 = new Rect(0, Math.round(height / 2), width, height);
            } else {
                rectFg1 = new Rect(Math.round(width / 2), 0, width, height);
            }
            canvas.drawBitmap(bit0, rectFg0, rectFg0, paint);
            canvas.drawBitmap(bit1, rectFg1, rectFg1, paint);
            canvas.setBitmap(null);
        }
    }

    /**
     * Makes a transparent bitmap and paints a rounded rectangle inset from the icon size, coloured
     * opaque black in night mode and white otherwise, then forced to the given alpha. Empty is
     * returned when allocation fails.
     */
    private static Optional<Bitmap> createCombBackgroundNotTheme(Context context, int iconWidth, int iconHeight, int alpha) {
        Optional<Bitmap> bgNp =
                IconBitmapUtils.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        // the inlay box start point and constant
        int iconSize = (int) CellNumCalculator.getInstance(context).getIconSize(true);
        // Inset is about 1/19.2 of the icon size; for 192 px, 192 × 0.052083332 rounds to 10,
        // giving a rectangle from 10 to 182.
        int startPoint = Math.round(iconSize * 0.052083332f);
        int endPoint = iconSize - startPoint;
        // Corner radius scales with the bitmap width at 25 per 115; a 115 px wide bitmap gets a 25
        // px radius.
        float cornerRadius = iconWidth * 25.0f / 115;
        boolean isInNightMode = WallpaperUtil.isInNightMode(context);
        int systemColor = isInNightMode ? -16777216 : -1;
        if (bgNp.isPresent()) {
            Canvas bgNpCanvas = new Canvas(bgNp.get());
            Paint paint = new Paint();
            paint.setColor(systemColor);
            paint.setAlpha(alpha);
            bgNpCanvas.drawRoundRect(new RectF(startPoint, startPoint, endPoint, endPoint), cornerRadius, cornerRadius,
                    paint);
            // Detaches the bitmap so this short-lived canvas holds no reference to it.
            bgNpCanvas.setBitmap(null);
        }
        return bgNp;
    }

    /**
     * The first argument is a full pixel; only its alpha is kept and combined with the given RGB.
     */
    private static int coverColor(int alpha, int red, int green, int blue) {
        return Color.argb(Color.alpha(alpha), red, green, blue);
    }

    /**
     * Derives two shades from a colour's HSV value (brightness): the first is shifted toward
     * mid-range and the second is 0.1 darker than the first. Bright colours (0.9 to 1.0) drop by
     * 0.05 only when the colour is at least 90% opaque, mid colours rise by 0.05, and dark colours
     * (up to 0.1) rise by 0.15. Examples: opaque V 1.0 gives 0.95 and 0.85; V 0.5 gives 0.55 and
     * 0.45; V 0.05 gives 0.20 and 0.10.
     */
    private static int[] adjustSplitScreenCombinationColorBright(int color) {
        int[] adjustColors = new int[2];
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        if (hsv[2] <= 1.0f && hsv[2] >= 0.9f) {
            if (Color.alpha(color) / 255.0f >= 0.9f) {
                hsv[2] = hsv[2] - 0.05f;
            }
            adjustColors[0] = Color.HSVToColor(hsv);
            hsv[2] = hsv[2] - 0.1f;
        } else if (hsv[2] < 0.9f && hsv[2] > 0.1f) {
            hsv[2] = hsv[2] + 0.05f;
            adjustColors[0] = Color.HSVToColor(hsv);
            hsv[2] = hsv[2] - 0.1f;
        } else if (hsv[2] <= 0.1f && hsv[2] >= 0.0f) {
            hsv[2] = hsv[2] + 0.15f;
            adjustColors[0] = Color.HSVToColor(hsv);
            hsv[2] = hsv[2] - 0.1f;
        } else {
            // Outside all three bands the value is left unchanged and both shades come out equal.
            adjustColors[0] = Color.HSVToColor(hsv);
        }
        // HSVToColor returns an opaque colour; the shade's alpha is irrelevant anyway, because
        // coverColor keeps each mask pixel's alpha.
        adjustColors[1] = Color.HSVToColor(hsv);
        return adjustColors;
    }

    /**
     * Create butt icon
     * @param selectShortcutInfo ShortcutInfo
     * @param dragShortcutInfo ShortcutInfo
     * @param click 0 top down ; 1 right left
     * @return Bitmap target
     */
    public static Bitmap createCombinationShortcutBitmap(ShortcutInfo selectShortcutInfo,
                                                         ShortcutInfo dragShortcutInfo, int click) {
        // Null shortcuts, no active application or no icon cache yield null instead of a bitmap.
        if (selectShortcutInfo == null
                || dragShortcutInfo == null || LauncherApplication.getActiveInstance() == null) {
            return null;
        }
        LauncherApplication app = LauncherApplication.getActiveInstance();
        IconCache iconCache = app.getIconCache();
        if (iconCache == null) {
            return null;
        }
        Optional<Drawable> backgroundIconOp = createSplitScreenCombinationDrawable(Launcher.getLauncher(), click);
        Bitmap iconAdd;
        // Only a bitmap-backed background can be drawn into; otherwise a mutable copy of the
        // default icon serves as the base.
        if (backgroundIconOp.isPresent() && backgroundIconOp.get() instanceof BitmapDrawable) {
            iconAdd = ((BitmapDrawable) (backgroundIconOp.get())).getBitmap();
        } else {
            iconAdd = iconCache.getDefaultIcon(UserHandleCompat.myUserHandle()).copy(Bitmap.Config.ARGB_8888, true);
        }
        // get butt icon
        Bitmap shortcut1Icon = getIcon(selectShortcutInfo, iconCache);
        Bitmap shortcut2Icon = getIcon(dragShortcutInfo, iconCache);

        // Clone or trust marks are fetched before the lock, so the work done while holding the
        // shared canvas is only drawing.
        Bitmap shortcut1Mark = BadgeUtils.getCloneOrTrustAppMark(selectShortcutInfo);
        Bitmap shortcut2Mark = BadgeUtils.getCloneOrTrustAppMark(dragShortcutInfo);

        Canvas canvas = CANVAS;
        synchronized (canvas) {
            // All rectangles below are fractions of the global icon size, not of the base bitmap's
            // size, so the layout assumes the base is about one icon in size.
            float iconSizeDp = CellNumCalculator.getInstance(app).getIconSize(false);
            float iconSizePx = iconSizeDp;
            // From here on drawCombination and the mark helpers draw into iconAdd through this
            // canvas; they must be called while this lock is held.
            canvas.setBitmap(iconAdd);
            // calculate the rect of first icon
            Rect rectFg1 = getPrimaryIconRect(click, iconSizePx);
            // draw icon
            drawCombination(shortcut1Icon, rectFg1);
            // draw mark
            drawPrimaryMark(app, iconSizePx, iconSizePx, shortcut1Mark, click);
            // calculate the rect of second icon
            Rect rectFg2 = getSecondIconRect(click, iconSizePx);
            // draw icon
            drawCombination(shortcut2Icon, rectFg2);
            // draw mark
            drawSecondMark(app, iconSizePx, iconSizePx, shortcut2Mark, click);
            canvas.setBitmap(null);
            // Returning inside the block is fine because setBitmap(null) has already run.
            return iconAdd;
        }
    }

    /**
     * Places the first icon as a square 0.37 of the icon size wide, centred on one axis and in the
     * top (click 0) or left (otherwise) slot. For 144 px and click 0 the rectangle is (45, 13, 98,
     * 66), each coordinate truncated from size × rate.
     */
    private static Rect getPrimaryIconRect(int click, float iconSizePx) {
        float upRate = 0.315f;
        float leftRate = 0.315f;
        float rightRate = 0.685f;
        float downRate = 0.685f;
        if (click == 0) {
            upRate = 0.095f;
            downRate = 0.465f;
        } else {
            leftRate = 0.095f;
            rightRate = 0.465f;
        }
        return new Rect((int) (iconSizePx * leftRate), (int) (iconSizePx * upRate), (int) (iconSizePx * rightRate),
                (int) (iconSizePx * downRate));
    }

    /**
     * Second icon uses the same 0.37 square, placed in the bottom (click 0) or right slot, from
     * 0.535 to 0.905 of the size. For 144 px and click 0 the rectangle is (45, 77, 98, 130),
     * leaving a 0.07 gap after the first icon's 0.465 edge.
     */
    private static Rect getSecondIconRect(int click, float iconSizePx) {
        float upRate2 = 0.315f;
        float leftRate2 = 0.535f;
        float rightRate2 = 0.90500003f;
        float downRate2 = 0.685f;
        if (click == 0) {
            leftRate2 = 0.315f;
            upRate2 = 0.535f;
        }
        if (click == 0) {
            rightRate2 = 0.685f;
            downRate2 = 0.90500003f;
        }
        return new Rect((int) (iconSizePx * leftRate2), (int) (iconSizePx * upRate2), (int) (iconSizePx * rightRate2),
                (int) (iconSizePx * downRate2));
    }

    /**
     * Get buff's icon.
     * @param shortcutInfo ShortcutInfo
     * @param iconCache IconCache
     * @return Buff's icon
     */
    private static Bitmap getIcon(ShortcutInfo shortcutInfo, IconCache iconCache) {
        // Tries sources in order and stops at the first non-null icon: getAppIconFromPms when the
        // component is a dynamic icon, then the icon cache for the shortcut's user, then the
        // shortcut's own icon, then the default icon. The result is null only if the default icon
        // is null too.
        Bitmap icon = null;
        // get dynamic icon
        if (shortcutInfo.mIntent != null && DynamicIconManager.isDynamicIcon(shortcutInfo.mIntent.getComponent())) {
            icon = iconCache.getAppIconFromPms(shortcutInfo.mIntent);
        }
        // get the icon from iconcache or shortcuticon
        if (icon == null) {
            icon = iconCache.getIcon(shortcutInfo.getIntent(),
                    UserHandleCompat.fromUser(UserInfoCache.getInstance().getUserHandle(shortcutInfo.getUserId())));
        }
        if (icon == null) {
            icon = shortcutInfo.getIcon();
        }
        // get default icon
        if (icon == null) {
            icon = iconCache.getDefaultIcon(UserHandleCompat.myUserHandle());
        }
        return icon;
    }

    /**
     * Draw top half badge
     * @param ctx Context
     * @param shortcut1Height float
     * @param shortcut1Width float
     * @param shortcut1Mark Bitmap
     * @param click int
     */
    private static void drawPrimaryMark(Context ctx, float shortcut1Height,
                                                float shortcut1Width, Bitmap shortcut1Mark, int click) {
        // A null mark means the shortcut has no clone or trust mark, and nothing is drawn. Height
        // and width receive the same icon size from the caller.
        if (shortcut1Mark != null && ctx != null) {
            boolean isRTL = RtlUtil.isRtl(ctx.getResources());
            Rect rect;
            if (!isRTL) {
                if (click == 0) {
                    // Left-to-right, top slot: a 0.16-size square at the bottom-right of the first
                    // icon, whose square spans 0.315–0.685 horizontally and 0.095–0.465
                    // vertically.
                    rect = new Rect((int) (shortcut1Width * 0.525f), (int) (shortcut1Height * 0.305f),
                            (int) (shortcut1Width * 0.685f), (int) (shortcut1Height * 0.465f));
                } else {
                    // Left-to-right, left slot: bottom-right of the first icon, which spans
                    // 0.095–0.465 horizontally and 0.315–0.685 vertically.
                    rect = new Rect((int) (shortcut1Width * 0.305f), (int) (shortcut1Height * 0.525f),
                            (int) (shortcut1Width * 0.465f), (int) (shortcut1Height * 0.685f));
                }
            } else {
                if (click == 0) {
                    // Right-to-left, top slot: the mark sits in the first icon's upper-right area,
                    // 0.095–0.255 vertically.
                    rect = new Rect((int) (shortcut1Width * 0.525f), (int) (shortcut1Height * 0.095f),
                            (int) (shortcut1Width * 0.685f), (int) (shortcut1Height * 0.255f));
                } else {
                    // Right-to-left, left slot: the mark is mirrored to the icon's bottom-left,
                    // starting at its 0.095 left edge.
                    rect = new Rect((int) (shortcut1Width * 0.095f), (int) (shortcut1Height * 0.525f),
                            (int) (shortcut1Width * 0.255f), (int) (shortcut1Height * 0.685f));
                }
            }
            drawCombination(shortcut1Mark, rect);
        }
    }

    /**
     * Draw second half badge
     * @param ctx Context
     * @param shortcut2Height float
     * @param shortcut2Width float
     * @param shortcut2Mark Bitmap
     * @param click int
     */
    private static void drawSecondMark(Context ctx, float shortcut2Height,
                                               float shortcut2Width, Bitmap shortcut2Mark, int click) {
        // Same rules as drawPrimaryMark, applied to the second icon's square: 0.535–0.905 along
        // the split axis and 0.315–0.685 across it.
        if (shortcut2Mark != null && ctx != null) {
            boolean isRTL = RtlUtil.isRtl(ctx.getResources());
            Rect rect2;
            if (!isRTL) {
                if (click == 0) {
                    // Left-to-right, bottom slot: bottom-right of the second icon, ending at its
                    // 0.905 edges.
                    rect2 = new Rect((int) (shortcut2Width * 0.525f), (int) (shortcut2Height * 0.745f),
                            (int) (shortcut2Width * 0.685f), (int) (shortcut2Height * 0.90500003f));
                } else {
                    // Left-to-right, right slot: bottom-right of the second icon, ending at its
                    // 0.905 right edge and 0.685 bottom edge.
                    rect2 = new Rect((int) (shortcut2Width * 0.745f), (int) (shortcut2Height * 0.525f),
                            (int) (shortcut2Width * 0.90500003f), (int) (shortcut2Height * 0.685f));
                }
            } else {
                if (click == 0) {
                    // Right-to-left, bottom slot: upper-right of the second icon, starting at its
                    // 0.535 top edge.
                    rect2 = new Rect((int) (shortcut2Width * 0.525f), (int) (shortcut2Height * 0.535f),
                            (int) (shortcut2Width * 0.685f), (int) (shortcut2Height * 0.69500005f));
                } else {
                    // Right-to-left, right slot: bottom-left of the second icon, starting at its
                    // 0.535 left edge.
                    rect2 = new Rect((int) (shortcut2Width * 0.535f), (int) (shortcut2Height * 0.525f),
                            (int) (shortcut2Width * 0.69500005f), (int) (shortcut2Height * 0.685f));
                }
            }
            drawCombination(shortcut2Mark, rect2);
        }
    }

    /**
     * combination
     *
     * @param icon icon
     * @param rect The drawn area
     */
    private static void drawCombination(Bitmap icon, Rect rect) {
        // Takes no lock and sets no target: the caller must already hold the CANVAS lock with the
        // destination bitmap set. Null input is ignored.
        if (icon != null && rect != null) {
            Rect rectSource = new Rect(0, 0, icon.getWidth(), icon.getHeight());
            // add icon bitmap to mask bitmap
            CANVAS.drawBitmap(icon, rectSource, rect, BITMAP_PAINT);
        }
    }

    /**
     * Bitmap add badge ad
     * @param bitmapIcon the icon bitmap
     * @param bitmapMask the mask bitmap
     * @param context the context
     * @param iconSize the size of icon
     * @return the target result
     */
    public static Bitmap badgeWithAdBitmap(Bitmap bitmapIcon, Bitmap bitmapMask,
                                     final Context context, float iconSize) {
        // Same placement and size as the activity badge in badgeWithBitmap, but the icon size
        // comes from the caller and no clone mark is added. It draws into bitmapIcon in place and
        // returns the same object.
        if (!GraphicUtil.isBitmapLegal(bitmapIcon) || !GraphicUtil.isBitmapLegal(bitmapMask)
                || context == null) {
            return bitmapIcon;
        }
        float badgeSize = iconSize * 0.317f;
        int badgeSizeInt = (int) (badgeSize / 0.9f);
        Canvas canvas = CANVAS;
        synchronized (canvas) {
            int bitH = bitmapIcon.getHeight();
            int bitW = bitmapIcon.getWidth();
            Rect newBounds;
            boolean isRTL = RtlUtil.isRtl(context.getResources());
            if (isRTL) {
                newBounds = new Rect(0, bitH - badgeSizeInt, badgeSizeInt, bitH);
            } else {
                newBounds = new Rect(bitW - badgeSizeInt, bitH - badgeSizeInt, bitW, bitH);
            }
            canvas.setBitmap(bitmapIcon);
            Rect src = new Rect(0, 0, bitmapMask.getWidth(), bitmapMask.getHeight());
            // add bitmapMask to bitmapIcon
            canvas.drawBitmap(bitmapMask, src, newBounds, BITMAP_PAINT);
            canvas.setBitmap(null);
        }
        return bitmapIcon;
    }

    /**
     * Prepare the drawable size or density before it is drawn.
     * @param drawableIcon the icon drawable
     * @param context the context
     * @param mSizeDp the intrinsic width
     * @param mSizeDpi the intrinsic height
     */
    private static void prepareIconDrawable(
            Drawable drawableIcon, Context context, int mSizeDp, int mSizeDpi) {
        // PaintDrawable has no natural size, so it is given the icon size as intrinsic width and
        // height; otherwise the centring in createIconBitmap would fall back to the full square.
        if (drawableIcon instanceof PaintDrawable) {
            PaintDrawable painter = (PaintDrawable) drawableIcon;
            painter.setIntrinsicWidth(mSizeDp);
            painter.setIntrinsicHeight(mSizeDpi);
        } else if (drawableIcon instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawableIcon;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            // A bitmap without density would report its raw pixel size; targeting the display
            // metrics makes its intrinsic size scale with screen density.
            if (bitmap != null && bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                bitmapDrawable.setTargetDensity(context.getResources().getDisplayMetrics());
            }
        } else {
            // Other drawable types are only logged; they are still drawn with their own intrinsic
            // size.
            Logger.err("LauncherIcons", "drawableIcon invalid");
        }
    }

    /**
     * create the icon on the drawable
     * @param drawableIcon the drawable
     * @param context the context
     * @param mShadowAlpha the scale applied around the icon center
     * @return the target bitmap
     */
    public static Bitmap createIconBitmap(Drawable drawableIcon, Context context, float mShadowAlpha) {
        // The third parameter is used as a scale factor around the icon centre, not as an alpha;
        // 1.0 draws at full size.
        if (drawableIcon == null || context == null) {
            Logger.warn("LauncherIcons", "Null param when createIconBitmap");
            return null;
        }
        Bitmap mTargetBitmap = null;
        Canvas canvas = CANVAS;
        synchronized (canvas) {
            float iconSizeDp = CellNumCalculator.getInstance(context).getIconSize(false);
            // Both dimensions of the output are the truncated icon size, so the bitmap is always
            // square.
            int mSizeDp = (int) iconSizeDp;
            int mSizeDpi = (int) iconSizeDp;

            prepareIconDrawable(drawableIcon, context, mSizeDp, mSizeDpi);
            int width = drawableIcon.getIntrinsicWidth();
            int height = drawableIcon.getIntrinsicHeight();
            float mShadowWidth = width;
            float mShadowHeight = height;
            // Fits the drawable into the square while keeping its aspect ratio. For a 200 × 100
            // drawable and a 144 px icon, ratio 2 gives 144 × 72, which is then centred with a top
            // offset of 36 and a left offset of 0.
            if (width > 0 && height > 0) {
                float ratio = (float) width / height;
                if (width > height) {
                    mShadowHeight = iconSizeDp / ratio;
                    mShadowWidth = iconSizeDp;
                } else if (height > width) {
                    mShadowWidth = iconSizeDp * ratio;
                    mShadowHeight = iconSizeDp;
                } else {
                    mShadowWidth = mShadowHeight = iconSizeDp;
                }
            } else {
                // Non-positive intrinsic sizes, such as drawables that report -1, are stretched to
                // fill the whole square.
                mShadowWidth = mShadowHeight = iconSizeDp;
            }

            // create the bitmap
            mTargetBitmap = Bitmap.createBitmap(mSizeDp, mSizeDpi, Bitmap.Config.ARGB_8888);
            canvas.setBitmap(mTargetBitmap);
            // put the drawable into the center
            float mShadowTop = (iconSizeDp - mShadowHeight) / 2;
            float mShadowLeft = (iconSizeDp - mShadowWidth) / 2;
            // keep the original bounds to restore them after drawing
            Rect oldBounds = OLD_BOUNDS;
            oldBounds.set(drawableIcon.getBounds());

            // Adaptive icons get an inset of at least 1/96 of the icon size; for a square 144 px
            // icon the offset is max(1, 0) = 1 and the bounds are (1, 1, 144, 144). The far edge
            // is size itself, not offset + size.
            if (VersionUtil.IS_AT_LEAST_O && drawableIcon instanceof AdaptiveIconDrawable) {
                int offset = DataProcessUtil.getMaxValue((int) (iconSizeDp * 0.010416667f),
                        DataProcessUtil.getMinValue((int) mShadowLeft, (int) mShadowTop));
                int size = DataProcessUtil.getMaxValue((int) mShadowWidth, (int) mShadowHeight);
                drawableIcon.setBounds(offset, offset, size, size);
            } else {
                drawableIcon.setBounds((int) mShadowLeft,
                        (int) mShadowTop, (int) (mShadowLeft + mShadowWidth),
                        (int) (mShadowTop + mShadowHeight));
            }

            canvas.save();
            // Scales around the centre, so a factor below 1 shrinks the drawing toward the middle
            // and leaves a transparent margin.
            canvas.scale(mShadowAlpha, mShadowAlpha, iconSizeDp / 2, iconSizeDp / 2);
            drawableIcon.draw(canvas);
            canvas.restore();
            // Restores the drawable's own bounds, since the same drawable may be shown elsewhere
            // with different bounds.
            drawableIcon.setBounds(oldBounds);
            canvas.setBitmap(null);

        }
        return mTargetBitmap;
    }

    public static Bitmap createShortcutIcon(ShortcutInfoCompat shortcutInfoActivity, Context context) {
        // Defaults to drawing the activity badge.
        return createShortcutIcon(shortcutInfoActivity, context, true);
    }

    /**
     * Create the icon of a deep shortcut, optionally badged with the icon of its activity.
     * @param shortcutInfoActivity ShortcutInfoCompat
     * @param context context
     * @param needBadge boolean
     * @return the icon
     */
    public static Bitmap createShortcutIcon(ShortcutInfoCompat shortcutInfoActivity, Context context,
            boolean needBadge) {
        // The active application is read before any null check, so it must be non-null when this
        // is called.
        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        IconCache iconCache = launcherApplication.getIconCache();
        if (shortcutInfoActivity == null || context == null) {
            Logger.warn("LauncherIcons", "createShortcutIcon shortcutInfo is null or context is null !");
            // Missing input still yields an icon, the default one, rather than null.
            return iconCache.getDefaultIcon(UserHandleCompat.myUserHandle());
        }

        Logger.info("LauncherIcons", String.format(Locale.ENGLISH, "createShortcutIcon shortcutinfoActivity = %s, "
                        + "isBadged = %b", shortcutInfoActivity.getActivity(), needBadge));
        Bitmap iconBitmap = createUnbadgedBitmap(shortcutInfoActivity, context, iconCache);
        // The unbadged icon is returned as is when no badge is wanted or checkUnbadgedForGbox
        // matches the shortcut.
        if (!needBadge || checkUnbadgedForGbox(shortcutInfoActivity)) {
            return iconBitmap;
        }

        Bitmap iconBadge;
        ComponentName cn = shortcutInfoActivity.getActivity();
        if (cn != null) {
            // Builds a throwaway launcher entry for the shortcut's activity, used only to resolve
            // the activity and load its icon from the cache.
            ShortcutInfo info = new ShortcutInfo();
            UserHandleCompat user = shortcutInfoActivity.getUserHandle();
            Intent launchIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(cn);
            info.setUser(user);
            info.mIntent = launchIntent;
            info.componentName = launchIntent.getComponent();
            Logger.info("LauncherIcons", "createShortcutIcon intent : " + info.mIntent + " user:" + info.getUser());
            LauncherActivityInfoCompat launcherActivityInfo =
                    LauncherAppsCompat.getInstance(context).resolveActivity(info.mIntent, info.getUser());

            // handle package change
            if (launcherActivityInfo == null) {
                PackageChangedUtil.getInstance(launcherApplication).updateDatabaseIntent(info.mIntent);
                Logger.info("LauncherIcons", "createShortcutIcon after package change intent:" + info.mIntent
                        + " user:" + info.getUser());
                launcherActivityInfo = LauncherAppsCompat.getInstance(context).resolveActivity(
                        info.mIntent, info.getUser());
            }

            // Last attempt: the component is dropped and the package alone is queried, so any
            // launchable activity of that package can provide the badge.
            if (launcherActivityInfo == null) {
                // use package to query
                info.mIntent.setComponent(null);
                info.mIntent.setPackage(cn.getPackageName());
                launcherActivityInfo = LauncherAppsCompat.getInstance(context).resolveActivity(
                        info.mIntent, info.getUser());
                Logger.info("LauncherIcons", "createShortcutIcon"
                        + " cn = " + cn + ",is not exist!use package = " + cn.getPackageName() + " query!");
            }

            if (launcherActivityInfo != null) {
                // getTitleAndIcon fills info.mIcon, which becomes the badge bitmap.
                iconCache.getTitleAndIcon(info, launcherActivityInfo, null);
                iconBadge = info.mIcon;
            } else {
                iconBadge = iconCache.getDefaultIcon(UserHandleCompat.myUserHandle());
            }
        } else {
            iconBadge = iconCache.getDefaultIcon(UserHandleCompat.myUserHandle());
        }
        // The badge is drawn into iconBitmap in place, so the returned bitmap is that same object.
        return badgeWithBitmap(iconBitmap, iconBadge, shortcutInfoActivity, context);
    }

    private static Bitmap createUnbadgedBitmap(ShortcutInfoCompat shortcutInfoActivity,
            Context context, IconCache iconCache) {
        Bitmap tempUnbadgedBitmap;
        // The icon drawable is requested at the icon cache's dpi and rendered at scale 1.0,
        // filling the icon square.
        Drawable shortcutIconDrawable = DeepShortcutManager.getInstance(context).getShortcutIconDrawable(
                shortcutInfoActivity, iconCache.getIconDpi(), context);
        // get launcher icon
        if (shortcutIconDrawable != null) {
            tempUnbadgedBitmap = createIconBitmap(shortcutIconDrawable, context, 1.0f);
        } else {
            Logger.warn("LauncherIcons", String.format(Locale.ENGLISH, "createUnbadgedBitmap user defaultIcon, "
                            + "shortcutInfoActivity =  %s", shortcutInfoActivity.getActivity()));
            tempUnbadgedBitmap = iconCache.getDefaultIcon(UserHandleCompat.myUserHandle());
        }
        return tempUnbadgedBitmap;
    }

    /**
     * create icon from drawable
     * @param ctx the context
     * @param resId the resourceId of drawable
     * @param size the size of icon
     * @return the icon
     */
    public static Bitmap createIconFromDrawable(Context ctx, int resId, int size) {
        // Only bitmap-backed resources are supported; a missing resource or any other drawable
        // type logs and returns null.
        if (ctx == null) {
            Logger.warn("LauncherIcons", "createIconFromDrawable with invalid context");
            return null;
        }
        int desSize = size;
        if (size <= 0) {
            // A non-positive size falls back to the icon size from getIconSize(true).
            desSize = (int) (CellNumCalculator.getInstance(ctx).getIconSize(true));
        }

        Drawable maskDrawable = null;
        try {
            maskDrawable = ctx.getResources().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            Logger.warn("LauncherIcons", "createIconFromDrawable Resources.NotFoundException");
        }

        if (maskDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) maskDrawable).getBitmap();
            if (bitmap == null) {
                Logger.warn("LauncherIcons", "createIconFromDrawable bitmap is null");
                return null;
            }
            // Returns a desSize × desSize copy with filtering, so a non-square source is stretched
            // to square.
            return Bitmap.createScaledBitmap(bitmap, desSize, desSize, true);
        } else {
            Logger.warn("LauncherIcons", "createIconFromDrawable for maskDrawable invalid");
            return null;
        }
    }

    /**
     * check if shortcut is created by third-party box application
     *
     * @param shortcutCompat  the shortcut info
     * @return true if shortcut is created by third-party box application
     */
    private static boolean checkUnbadgedForGbox(ShortcutInfoCompat shortcutCompat) {
        // A shortcut without platform ShortcutInfo is never treated as matching, so it is badged
        // normally.
        if (shortcutCompat == null || shortcutCompat.getShortcutInfo() == null) {
            return false;
        }
        String packageName = shortcutCompat.getPackage();
        PersistableBundle bundle = shortcutCompat.getShortcutInfo().getExtras();
        // The package name and the shortcut's extras bundle decide the result, via
        // Utilities.checkIsCreateFromGboxApp.
        return Utilities.checkIsCreateFromGboxApp(packageName, bundle);
    }
}
