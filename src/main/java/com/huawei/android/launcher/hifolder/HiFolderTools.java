/*
 * Static helpers for HiFolder icons and data. Image bytes are decoded, scaled square to
 * hifolder_app_icon_size and wrapped in BitmapDrawables with bounds set. Missing or empty bytes
 * fall back to the default icon. Four badge bitmaps are built lazily from resources through
 * LauncherApplication.getActiveInstance and cached in static fields under the class lock until
 * resetLiveFolderIconBitmap clears them. transferHiFolderDataForOta hands cached app lists to the
 * HiFolder provider.
 */
package com.huawei.android.launcher.hifolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherConstants;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ProviderCallUtils;
import com.huawei.android.launcher.utils.ui.DrawableUtil;
import com.huawei.hifolder.framework.aidl.HistoryCloudAppInfo;

import java.util.ArrayList;

public class HiFolderTools {
    /**
     * Holds the last drawable built by getDrawableFromByteByOriginStyle or passed to
     * setEmptyDrawable, and is null before either. Its accessors take no lock.
     */
    private static Drawable sEmptyDrawable = null;

    public static Drawable getEmptyDrawable() {
        return sEmptyDrawable;
    }

    public static void setEmptyDrawable(Drawable emptyDrawable) {
        sEmptyDrawable = emptyDrawable;
    }

    /**
     * Transfer the cached HiFolder apps to the HiFolder provider for OTA.
     *
     * @param context Context
     * @param list List<HistoryCloudAppInfo>
     */
    public static void transferHiFolderDataForOta(Context context, ArrayList<HistoryCloudAppInfo> list) {
        if (context == null) {
            return;
        }
        Bundle args = new Bundle();
        // The list travels as a Serializable under the key cachedapps, for the provider method
        // transferLauncherData.
        args.putSerializable("cachedapps", list);
        try {
            ProviderCallUtils.providerCall(context, LauncherConstants.HIFOLDER_URI,
                    "transferLauncherData", null, args);
        } catch (IllegalArgumentException e) {
            Logger.err("transferDataForOTA, IllegalArgumentException");
        }
    }

    public static Drawable getDrawableFromByte(Context context, byte[] data) {
        if (context == null) {
            return null;
        }
        int appIconSize = context.getResources()
                .getDimensionPixelSize(R.dimen.hifolder_app_icon_size);
        // Null or zero-length data gives the scaled default icon instead of a decoded one.
        if (data != null && data.length > 0) {
            // BitmapFactory.decodeByteArray returns null for bytes it cannot decode, and that
            // value goes on to createScaledIconBitmap.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap resizeBitmap = Utilities.createScaledIconBitmap(bitmap, appIconSize, appIconSize);
            // This post-processing step is what sets this method apart from
            // getDrawableFromByteByOriginStyle, which keeps the scaled bitmap as is.
            Bitmap resultBitmp = DrawableUtil.getOptimizationIcon(resizeBitmap, context);
            Drawable drawable = new BitmapDrawable(resultBitmp);
            drawable.setFilterBitmap(true);
            drawable.setBounds(0, 0, appIconSize, appIconSize);
            return drawable;
        } else {
            return getHiFolderScaleDefaultIcon(context, appIconSize);
        }
    }

    public static Drawable getDrawableFromByteByOriginStyle(Context context, byte[] data) {
        if (context == null) {
            return null;
        }
        // Unlike getDrawableFromByte, null data returns null here. An empty array gives the
        // unscaled default icon.
        if (null == data) {
            return null;
        }
        int appIconSize = context.getResources()
                .getDimensionPixelSize(R.dimen.hifolder_app_icon_size);
        if (data.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Bitmap resizeBitmap = Utilities.createScaledIconBitmap(bitmap, appIconSize, appIconSize);
            Drawable resultDrawable = new BitmapDrawable(resizeBitmap);
            resultDrawable.setFilterBitmap(true);
            resultDrawable.setBounds(0, 0, appIconSize, appIconSize);
            // Each successful decode overwrites the shared empty drawable as a side effect.
            setEmptyDrawable(resultDrawable);
            return resultDrawable;
        } else {
            return getHiFolderDefaultIcon(context, appIconSize);
        }
    }

    public static Drawable getHiFolderDefaultIcon(Context context, int defaultSize) {
        if (context == null || defaultSize <= 0) {
            return null;
        }
        Drawable resultDrawable = context.getResources()
                .getDrawable(R.drawable.hifolder_default_icon);
        resultDrawable.setBounds(0, 0, defaultSize, defaultSize);
        return resultDrawable;
    }

    public static Drawable getHiFolderScaleDefaultIcon(Context context, int defaultSize) {
        if (context == null || defaultSize <= 0) {
            return null;
        }
        Drawable resultDrawable = context.getResources()
                .getDrawable(R.drawable.hifolder_default_icon);
        // A GradientDrawable has no bitmap of its own. It is rendered into a defaultSize square
        // ARGB_8888 bitmap so it passes through the same scaling and optimization as downloaded
        // icons; any other drawable only gets bounds. For defaultSize 48, the bitmap is 48 × 48 ×
        // 4 = 9216 bytes.
        if (resultDrawable instanceof GradientDrawable) {
            Drawable d = resultDrawable;
            Bitmap scaleBitmap = Bitmap.createBitmap(defaultSize, defaultSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaleBitmap);
            d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            d.draw(canvas);
            Bitmap resizeBitmap = Utilities.createScaledIconBitmap(scaleBitmap, defaultSize, defaultSize);
            Bitmap resultBitmp = DrawableUtil.getOptimizationIcon(resizeBitmap, context);
            Drawable drawable = new BitmapDrawable(resultBitmp);
            drawable.setFilterBitmap(true);
            drawable.setBounds(0, 0, defaultSize, defaultSize);
            return drawable;
        } else {
            resultDrawable.setBounds(0, 0, defaultSize, defaultSize);
            return resultDrawable;
        }
    }

    /**
     * Lazily built and shared; it is read and written only inside the synchronized methods of this
     * class.
     */
    private static Bitmap sLiveFolderUpdate;

    /**
     * The first call converts the resource to a bitmap, and later calls return the same object
     * until resetLiveFolderIconBitmap runs. The application's active instance must exist by then.
     */
    public static synchronized Bitmap getLiveFolderUpdateIcon() {
        if (sLiveFolderUpdate == null) {
            Drawable drawable = LauncherApplication.getActiveInstance().getResources()
                    .getDrawable(R.drawable.update_icon);
            sLiveFolderUpdate = GraphicUtil.drawableToBitmap(drawable);
        }
        return sLiveFolderUpdate;
    }

    private static Bitmap sLiveFolderNoDownloadIcon;

    public static synchronized Bitmap getLiveFolderNoDownloadIcon() {
        if (sLiveFolderNoDownloadIcon == null) {
            Drawable drawable = LauncherApplication.getActiveInstance().getResources()
                    .getDrawable(R.drawable.ic_continuity_folder_download);
            sLiveFolderNoDownloadIcon = GraphicUtil.drawableToBitmap(drawable);
        }
        return sLiveFolderNoDownloadIcon;
    }

    private static Bitmap sLiveFolderUnClickedFastAppIcon;

    public static synchronized Bitmap getLiveFolderUnClickedFastAppIcon() {
        if (sLiveFolderUnClickedFastAppIcon == null) {
            Drawable drawable = LauncherApplication.getActiveInstance().getResources()
                    .getDrawable(R.drawable.ic_continuity_folder_fast_app_unclicked);
            sLiveFolderUnClickedFastAppIcon = GraphicUtil.drawableToBitmap(drawable);
        }
        return sLiveFolderUnClickedFastAppIcon;
    }

    private static Bitmap sLiveFolderActiveAppIcon;

    public static synchronized Bitmap getLiveFolderActiveAppIcon() {
        if (sLiveFolderActiveAppIcon == null) {
            Drawable drawable = LauncherApplication.getActiveInstance().getResources()
                    .getDrawable(R.drawable.ic_continuity_folder_active_app);
            sLiveFolderActiveAppIcon = GraphicUtil.drawableToBitmap(drawable);
        }
        return sLiveFolderActiveAppIcon;
    }

    /**
     * Clears only the cached references, so the next getter rebuilds each bitmap from resources.
     * The bitmaps are not recycled, so views still holding them can keep drawing.
     */
    public static synchronized void resetLiveFolderIconBitmap() {
        sLiveFolderUpdate = null;
        sLiveFolderNoDownloadIcon = null;
        sLiveFolderUnClickedFastAppIcon = null;
        sLiveFolderActiveAppIcon = null;
    }
}
