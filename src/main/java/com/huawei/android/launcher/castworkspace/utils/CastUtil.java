package com.huawei.android.launcher.castworkspace.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.service.SuperLauncherUiModeManager;
import com.huawei.android.launcher.common.storage.db.MetaData;
import com.huawei.android.launcher.common.ui.component.common.bean.BaseItemInfo;
import com.huawei.android.launcher.entity.CastMetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the connected sink supports (told by the sink when the session is built, cleared when it ends),
 * the wallpaper it sent, and small helpers of the cast desktop.
 */
public final class CastUtil {
    private static final AtomicBoolean SINK_ALL_APP_ABILITY = new AtomicBoolean(false);

    private static volatile boolean sIsSinkSupportOptimized;

    private static volatile boolean sIsSinkSupportWallpaperBlur;

    private static volatile Bitmap sWallPaper;

    private CastUtil() {
    }

    public static AtomicBoolean getSinkAllAppAbility() {
        return SINK_ALL_APP_ABILITY;
    }

    public static void setSinkAllAppAbility(boolean isSupport) {
        SINK_ALL_APP_ABILITY.set(isSupport);
    }

    public static void clearSinkAllAppAbility() {
        SINK_ALL_APP_ABILITY.set(false);
    }

    public static boolean getSinkSupportOptimized() {
        return sIsSinkSupportOptimized;
    }

    public static void setSinkSupportOptimized(boolean isSupport) {
        sIsSinkSupportOptimized = isSupport;
    }

    public static boolean isSinkSupportWallpaperBlur() {
        return sIsSinkSupportWallpaperBlur;
    }

    public static void setSinkSupportWallpaperBlur(boolean isSupport) {
        sIsSinkSupportWallpaperBlur = isSupport;
    }

    public static Bitmap getWallPaper() {
        return sWallPaper;
    }

    public static void setWallPaperBitmap(Bitmap wallPaper) {
        sWallPaper = wallPaper;
    }

    /**
     * Dark titles on the light panels of a blurred wallpaper by day; light titles on the wallpaper
     * itself or at night.
     */
    public static int getTitleTextColor(Context context) {
        return isSinkSupportWallpaperBlur() && !SuperLauncherUiModeManager.getInstance().isNightMode()
            ? R.color.cast_title_text_dark : R.color.cast_title_text_light;
    }

    public static float getFormDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isRtl(Resources resources) {
        return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Detaches a view from its parent so that it can be added elsewhere.
     */
    public static void removeSelfFromParent(View view) {
        if (view == null) {
            return;
        }
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * The cast data the source put into an item; an item without it gives an empty CastMetaData.
     */
    public static CastMetaData convertItemInfo2MetaData(BaseItemInfo itemInfo) {
        MetaData metaData = itemInfo == null ? null : itemInfo.getMetaData();
        return metaData instanceof CastMetaData ? (CastMetaData) metaData : new CastMetaData();
    }

    public static List<CastMetaData> convertItemInfo2MetaData(List<BaseItemInfo> itemInfos) {
        List<CastMetaData> metaDataList = new ArrayList<>();
        if (itemInfos == null) {
            return metaDataList;
        }
        for (BaseItemInfo itemInfo : itemInfos) {
            if (itemInfo != null && itemInfo.getMetaData() instanceof CastMetaData) {
                metaDataList.add((CastMetaData) itemInfo.getMetaData());
            }
        }
        return metaDataList;
    }
}
