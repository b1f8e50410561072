/*
 * Builds preview bitmaps for widget providers and shortcut entries. getPreBitmap dispatches on the
 * item type: widgets go through getWidgetPreView, which takes spans from the launcher and calls
 * getWidgetPreview, while shortcuts get a square icon bitmap. getWidgetPreview loads the
 * provider's preview image when one is declared and sizes the bitmap with calculatePreviewSize,
 * using cell sizes from resetCellLayout. It then either draws the badged preview or composes a
 * placeholder from a default background plus the centred app icon. Several steps read
 * Launcher.getLauncher() and the application's IconCache, so they need a running launcher.
 */
package com.huawei.android.launcher.abilityformmanager.utils;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.IconCache;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ResolveInfoUserCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.RectSize;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.work.WorkUtilities;

import java.util.Locale;
import java.util.Optional;

/**
 * util to get widget info
 *
 */
public class WidgetInfoUtil {
    private static final String TAG = "WidgetInfoUtil ";

    /**
     * class name of the one key clean widget provider
     */
    private static final String ONE_KEY_CLEAN_WIDGET_CLASS_NAME =
            "com.huawei.android.launcher.widget.OneKeyCleanWidget";

    /**
     * cut scale
     */
    private static final float WIDGET_PREVIEW_DRAWABLE_CUT_SCALE = (float) 0.25;

    /**
     * get the widget bitmap preview
     *
     * @param info    AppWidgetProviderInfo
     * @param spans   widget Spans
     * @param context app context
     * @return bitmap preview
     */
    public static Bitmap getWidgetPreview(AppWidgetProviderInfo info, Spans spans, Context context) {
        if (info == null || spans == null || context == null) {
            Logger.err(TAG, "getWidgetPreview.info is null");
            // Any null argument yields a 1x1 ALPHA_8 bitmap instead of null, so this method never
            // returns null.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
        }
        ComponentName componentName = info.provider;
        int previewImageId = info.previewImage;
        UserHandle user = info.getProfile();
        String packgeName = componentName.getPackageName();
        int targetIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        // The one-key-clean provider skips span-based sizing and gets a square preview exactly one
        // app icon size wide.
        if (ONE_KEY_CLEAN_WIDGET_CLASS_NAME.equals(componentName.getClassName().trim())) {
            return getOneKeyCleanWidgetPreview(context, packgeName, previewImageId, targetIconSize);
        }
        Drawable drawable = null;
        // A previewImage of 0 means the provider declares no preview, which leaves drawable null
        // so the placeholder path is taken.
        if (previewImageId != 0) {
            drawable = getDrawable(info, context, user, packgeName, previewImageId);
            if (drawable == null) {
                Logger.warn(TAG,
                        String.format(Locale.ENGLISH, "Can't load widget preview drawable 0x %s for provider: %s",
                                Integer.toHexString(previewImageId), componentName));
            }
        }
        boolean widgetPreviewExists = (drawable != null);
        // The padding is a quarter of the icon size: a 144 px icon gives 36 px, so the fallback
        // square below is 144 + 2 × 36 = 216 px.
        final int cellPadding = (int) (WIDGET_PREVIEW_DRAWABLE_CUT_SCALE * targetIconSize);

        RectSize previewSize = calculatePreviewSize(context, spans.getSpanX(), spans.getSpanY(), drawable,
                targetIconSize);
        // A computed size that RectSize.isRectLegal rejects forces the placeholder path even if
        // the preview drawable loaded, and resets the size to the icon-plus-padding square.
        if (!previewSize.isRectLegal()) {
            Logger.warn(TAG,
                    String.format(Locale.ENGLISH,
                            "bitmap width/height abnormal widgetPreviewExists = %b, packgeName = %s, spans = %s",
                            widgetPreviewExists, packgeName, spans));
            widgetPreviewExists = false;
            int previewWidth = targetIconSize + cellPadding * 2;
            previewSize.setWidth(previewWidth).setHeight(previewWidth);
        }
        Bitmap bitmap = Bitmap.createBitmap(previewSize.getWidth(), previewSize.getHeight(), Bitmap.Config.ARGB_8888);
        if (widgetPreviewExists) {
            // For a non-null profile the preview first receives the badge that PackageManager adds
            // for that user, then it is stretched over the whole bitmap.
            drawable = user != null ? context.getPackageManager().getUserBadgedIcon(drawable, user) : drawable;
            renderDrawableToBitmap(drawable, bitmap, new Rect(0, 0, previewSize.getWidth(), previewSize.getHeight()));
        } else {
            // The placeholder is layered: the default background is drawn first, then the app icon
            // on top of it in the centre.
            loadDefaultWidgetPreview(context, previewSize, bitmap, spans);
            loadWidgetNewPreview(context, previewSize, bitmap, info, packgeName);
        }
        return bitmap;
    }

    /**
     * Loads the declared preview, or the launcher's generic widget preview when none is declared,
     * and draws it into a square bitmap BitmapSize pixels wide; if the drawable can't be loaded,
     * the bitmap stays blank.
     */
    private static Bitmap getOneKeyCleanWidgetPreview(
            Context context, String packgeName, int previewImageId, int BitmapSize) {
        Drawable drawable;
        Bitmap bitmap = Bitmap.createBitmap(BitmapSize, BitmapSize, Bitmap.Config.ARGB_8888);
        if (previewImageId != 0) {
            drawable = context.getPackageManager().getDrawable(packgeName, previewImageId, null);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.ic_widget_preview, null);
        }
        if (drawable != null) {
            renderDrawableToBitmap(drawable, bitmap, new Rect(0, 0, BitmapSize, BitmapSize));
        }
        return bitmap;
    }

    /**
     * Managed-profile providers load their preview through AppWidgetProviderInfo.loadPreviewImage
     * with density 0, while other users load the resource straight from the provider package
     * through PackageManager.
     */
    private static Drawable getDrawable(AppWidgetProviderInfo info, Context context, UserHandle user,
                                        String packgeName, int previewImageId) {
        Drawable drawable;
        if (WorkUtilities.isManagedProfile(UserHandleCompat.fromUser(user))) {
            drawable = info.loadPreviewImage(context, 0);
        } else {
            drawable = context.getPackageManager().getDrawable(packgeName, previewImageId, null);
        }
        return drawable;
    }

    private static void renderDrawableToBitmap(Drawable from, Bitmap to, Rect size) {
        GraphicUtil.renderDrawableOnBitmap(from, to, 1.0f, size, -1);
    }

    private static void loadDefaultWidgetPreview(
            Context context, RectSize previewSize, Bitmap bitmap, Spans spans) {
        Drawable drawable;
        drawable = context.getResources().getDrawable(R.drawable.default_widget_preview_holo, null);
        // A 1x1 widget gets no background, so its placeholder is just the centred icon on a
        // transparent bitmap.
        if (spans.getSpanX() != 1 || spans.getSpanY() != 1) {
            renderDrawableToBitmap(drawable, bitmap, new Rect(0, 0, previewSize.getWidth(), previewSize.getHeight()));
        }
    }

    /**
     * Centres the provider app's icon in the bitmap, taking it from the IconCache via the
     * package's launch intent and falling back to the generic application icon when
     * getApplicationIcon returns empty.
     */
    private static void loadWidgetNewPreview(Context context, RectSize previewSize, Bitmap bitmap,
                                             AppWidgetProviderInfo info, String packgeName) {
        try {
            Optional<Drawable> applicationIcon = getApplicationIcon(context, packgeName, info);
            Drawable applicationIconDrawable = applicationIcon.isPresent() ? applicationIcon.get() : null;
            applicationIconDrawable = applicationIconDrawable == null
                    ? context.getResources().getDrawable(R.drawable.ic_launcher_application, null)
                    : applicationIconDrawable;
            int smallerSizeNumber = previewSize.getSmallSide();
            int appIconTargetSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
            int cellPadding = (int) (WIDGET_PREVIEW_DRAWABLE_CUT_SCALE * appIconTargetSize);
            // The icon shrinks only when the preview's smaller side is under the icon size plus
            // two paddings, and it never grows: with a 144 px icon the reference is 216 px, so a
            // 288 px side keeps scale 1, while a 108 px side gives 0.5 and a 72 px icon.
            float iconScale = Math.min((float) smallerSizeNumber / (appIconTargetSize + cellPadding * 2), 1.0f);
            float iconBitmapWidth = (float) previewSize.getWidth() / 2.0f;
            float iconBitmapHeight = (float) previewSize.getHeight() / 2.0f;
            float scaledIconSize = appIconTargetSize * iconScale;
            float appIconRatio = scaledIconSize / 2.0f;
            appIconTargetSize = (int) scaledIconSize;
            // Subtracting half the scaled size from the bitmap's centre centres the icon; for a
            // 288x288 bitmap and a 144 px icon it spans from 72,72 to 216,216.
            int startXOfAppIcon = (int) (iconBitmapWidth - appIconRatio);
            int startYOfAppIcon = (int) (iconBitmapHeight - appIconRatio);
            renderDrawableToBitmap(applicationIconDrawable, bitmap, new Rect(startXOfAppIcon, startYOfAppIcon,
                    startXOfAppIcon + appIconTargetSize, startYOfAppIcon + appIconTargetSize));
        } catch (Resources.NotFoundException e) {
            Logger.err(TAG, "getWidgetPreview Resources NotFound");
        }
    }

    /**
     * getPreBitmap
     *
     * @param object any item in the ResolveInfoUserCompat or AppWidgetProviderInfo list
     * @return Optional the preview bitmap
     */
    public static Optional<Bitmap> getPreBitmap(Object object) {
        // Without a live launcher no spans or preview can be worked out, so the result is empty.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }
        if (object instanceof AppWidgetProviderInfo) {
            return Optional.ofNullable(getWidgetPreView(launcher, ((AppWidgetProviderInfo) object)));
        }
        if (object instanceof ResolveInfoUserCompat) {
            ResolveInfoUserCompat userCompat = (ResolveInfoUserCompat) object;
            return Optional.ofNullable(getShortcutPreview(launcher, userCompat.mResolveInfo, userCompat.getUserHandle()));
        }
        // Items of any other type, and a null object, give an empty Optional.
        return Optional.empty();
    }

    private static Bitmap getWidgetPreView(Launcher launcher, AppWidgetProviderInfo object) {
        Spans spans = launcher.getSpanForWidget(object);
        // The spans are resolved against the model's current cell counts and then wrapped in a new
        // Spans that is passed to getWidgetPreview.
        int spanX = spans.getSpanX(ModelWriter.getCellCountX());
        int spanY = spans.getSpanY(ModelWriter.getCellCountY());
        return WidgetInfoUtil.getWidgetPreview(object, new Spans(spanX, spanY), launcher);
    }

    /**
     * calculate the widget preview size
     *
     * @param context           context
     * @param spanX             x span
     * @param spanY             y span
     * @param drawable          preview drawable
     * @param appIconTargetSize Icon Size
     * @return RectSize
     */
    private static RectSize calculatePreviewSize(
            Context context, int spanX, int spanY, Drawable drawable, int appIconTargetSize) {
        CellLayoutInfo cellLayoutInfo = new CellLayoutInfo(2, 2);
        // Cell dimensions come from resetCellLayout; the landscape check reads
        // Launcher.getLauncher() without a null check, so a launcher must exist when this runs.
        resetCellLayout(cellLayoutInfo, context, Launcher.getLauncher().isLand());
        int maxWidth = context.getResources().getDimensionPixelOffset(R.dimen.widget_preview_width);
        int maxHeight = context.getResources().getDimensionPixelOffset(R.dimen.widget_preview_height);
        // A negative dimension value is treated as no limit.
        if (maxWidth < 0) {
            maxWidth = Integer.MAX_VALUE;
        }
        if (maxHeight < 0) {
            maxHeight = Integer.MAX_VALUE;
        }
        final int cellPadding = (int) (WIDGET_PREVIEW_DRAWABLE_CUT_SCALE * appIconTargetSize);

        // Calculate the size of the drawable, constraining it
        // within the min/max space available.
        int previewWidth;
        int previewHeight;
        // With a preview drawable, its intrinsic size is the starting size and the limits tighten
        // to one cell, so a large preview is scaled down to fit a single cell.
        if (drawable != null) {
            previewWidth = drawable.getIntrinsicWidth();
            previewHeight = drawable.getIntrinsicHeight();
            maxWidth = DataProcessUtil.getMinValue(maxWidth, (int) cellLayoutInfo.getCellWidth());
            maxHeight = DataProcessUtil.getMinValue(maxHeight, (int) cellLayoutInfo.getCellHeight());
        } else {
            previewWidth = (int) cellLayoutInfo.getCellWidth();
            previewHeight = (int) cellLayoutInfo.getCellHeight();
            // Without a drawable the start is one cell, but square spans use an icon-based square
            // instead: for a 144 px icon and 36 px padding, a 1x1 span gives 216 px and any larger
            // square span gives 288 px.
            if (spanX == spanY) {
                previewWidth = appIconTargetSize + cellPadding * (spanX <= 1 ? 2 : 4);
                previewHeight = previewWidth;
            }
        }
        float scale = 1f;
        // Width is fitted first; if the height scaled by that factor still exceeds its limit, the
        // factor is recomputed from the height alone. With 400x400 limits, an 800x400 drawable
        // scales by 0.5 to 400x200, and a 400x800 one keeps scale 1 for width but then scales by
        // 0.5 to 200x400.
        if (previewWidth > maxWidth) {
            scale = maxWidth / (float) previewWidth;
        }
        if ((int) (previewHeight * scale) > maxHeight) {
            scale = (maxHeight) / (float) previewHeight;
        }
        if (scale != 1) {
            previewWidth = (int) (scale * previewWidth);
            previewHeight = (int) (scale * previewHeight);
        }
        return new RectSize(previewWidth, previewHeight);
    }

    private static Optional<Drawable> getApplicationIcon(Context context, String packgeName,
                                                         AppWidgetProviderInfo info) {
        if (context == null) {
            return Optional.empty();
        }
        // Returns empty when the context, PackageManager or IconCache is missing; otherwise it
        // always wraps whatever the cache returns, so the caller's generic-icon fallback runs only
        // in those missing cases.
        IconCache iconCache = LauncherApplication.getActiveInstance().getIconCache();
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null || iconCache == null) {
            return Optional.empty();
        }
        // A null provider info falls back to the current user's handle for the cache lookup.
        UserHandleCompat handleCompat = info == null ? UserHandleCompat.myUserHandle()
                : UserHandleCompat.fromUser(info.getProfile());
        Bitmap bitmap = iconCache.getIcon(packageManager.getLaunchIntentForPackage(packgeName), handleCompat);
        return Optional.of(new FastBitmapDrawable(bitmap));
    }

    /**
     * getShortcutPreview
     *
     * @param context     context
     * @param resolveInfo resolveInfo
     * @param user        user Handle
     * @return the preview bitmap
     */
    public static Bitmap getShortcutPreview(Context context, ResolveInfo resolveInfo, UserHandle user) {
        // A shortcut preview is a square of the app icon size, filled with the full-resolution
        // icon that the IconCache returns for the resolve info and user.
        int previewSize = context.getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(previewSize, previewSize, Bitmap.Config.ARGB_8888);
        IconCache iconCache = LauncherApplication.getActiveInstance().getIconCache();
        Drawable icon = iconCache.getFullResIcon(resolveInfo, user);
        renderDrawableToBitmap(icon, bitmap, new Rect(0, 0, previewSize, previewSize));
        return bitmap;
    }

    /**
     * reset CellLayout to calculate cell size
     *
     * @param cellLayoutInfo cellLayoutInfo
     * @param context        context
     * @param isLand         whether the screen is in landscape
     */
    private static void resetCellLayout(CellLayoutInfo cellLayoutInfo, Context context, boolean isLand) {
        // Fills in the cell width and height of the given layout info from the screen size and the
        // overview panel height; only those two fields are written.
        Point screenSize = CellNumCalculator.getScreenSize(context);
        int defaultLayoutHeight = context.getResources().getDimensionPixelSize(R.dimen.overview_panel_height);
        // In landscape, the panel height less left and right padding sets the cell width, and the
        // screen height less top and bottom padding and the gaps, split among getCellNumX() cells,
        // sets the cell height.
        if (isLand) {
            int mCellHeightLand = defaultLayoutHeight - cellLayoutInfo.getPaddingLeft()
                    - cellLayoutInfo.getPaddingRight();
            float mCellWidthLand = (float) (screenSize.y - cellLayoutInfo.getPaddingBottom()
                    - cellLayoutInfo.getPaddingTop() - (cellLayoutInfo.getCellNumX() - 1)
                    * cellLayoutInfo.getHeightGap()) / (float) cellLayoutInfo.getCellNumX();
            cellLayoutInfo.setCellHeight(mCellWidthLand);
            cellLayoutInfo.setCellWidth(mCellHeightLand);
            return;
        }
        // In portrait, the screen width less horizontal padding and the gaps is split among
        // getCellNumX() cells, and the panel height less vertical padding sets the cell height;
        // with no padding or gaps and two cells, a 1080 px screen gives 540 px cells.
        int mCellWidthPort = screenSize.x - cellLayoutInfo.getPaddingLeft() - cellLayoutInfo.getPaddingRight();
        int mCellHeightPort = defaultLayoutHeight - cellLayoutInfo.getPaddingBottom()
                - cellLayoutInfo.getPaddingTop();
        float mCellWidth = (float) (mCellWidthPort - (cellLayoutInfo.getCellNumX() - 1)
                * cellLayoutInfo.getWidthGap()) / (float) cellLayoutInfo.getCellNumX();
        cellLayoutInfo.setCellWidth(mCellWidth);
        cellLayoutInfo.setCellHeight(mCellHeightPort);
    }
}
