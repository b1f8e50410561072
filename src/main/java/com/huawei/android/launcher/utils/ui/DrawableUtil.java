/*
 * Helpers for launcher icons and simple shape drawables. Icon lookup resolves an item's intent
 * through LauncherAppsCompat and reads the icon either from the resolved activity or from deep
 * shortcuts, at the icon cache's density. Refreshing instead posts a per-package icon-cache update
 * to the model worker. The getOptimizationIcon overloads all lead into
 * getOptimizationIconByReflect. That method adds a background through framework resource classes
 * reached by reflection or through ResourcesEx, and falls back to the input bitmap when a step
 * fails. The other helpers draw a vector or a rounded-corner drawable into a new ARGB_8888 bitmap,
 * or recycle a bitmap.
 */
package com.huawei.android.launcher.utils.ui;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompat;
import com.huawei.android.launcher.compat.LauncherActivityInfoCompatVL;
import com.huawei.android.launcher.compat.LauncherAppsCompat;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.shortcuts.DeepShortcutManager;
import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.ReflectUtils;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;
import com.huawei.android.launcher.widget.PendingAddShortcutInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class DrawableUtil {
    /**
     * 刷新应用或快捷方式所在包的图标缓存
     */
    public static void refreshNoAdaptiveIconCache(Launcher launcher, ItemInfo item) {
        // Only item types 0 and 1 are refreshed; any other type returns before the activity
        // lookup.
        boolean isItemTypeApp = item.getItemType() == 0;
        boolean isItemTypeShortcut = item.getItemType() == 1;
        UserHandleCompat useHandleCompat = item.getUser();
        if (!(isItemTypeApp || isItemTypeShortcut)) {
            return;
        }
        // The package comes from the activity that the intent resolves to for the item's user. If
        // resolution gives no LauncherActivityInfoCompatVL, nothing is refreshed.
        LauncherActivityInfoCompat info = LauncherAppsCompat.getInstance(launcher).resolveActivity(item.getIntent(),
                useHandleCompat);
        if (!(info instanceof LauncherActivityInfoCompatVL)) {
            return;
        }
        LauncherActivityInfoCompatVL infoVL = (LauncherActivityInfoCompatVL) info;
        LauncherActivityInfo launcherActivityInfo = infoVL.getLauncherActivityInfo();
        // needUpdateCache is true here, so refreshIconCache skips only on invalid arguments.
        refreshIconCache(LauncherApplication.getActiveInstance(),
                launcherActivityInfo.getComponentName().getPackageName(), item.getUser(), true);
    }

    private static void refreshIconCache(final LauncherApplication app, final String pkgName,
                                         final UserHandleCompat user, boolean needUpdateCache) {
        // With needUpdateCache false the call does nothing, and this check runs before validation,
        // so nothing is logged.
        if (!needUpdateCache) {
            return;
        }
        if (app == null || TextUtils.isEmpty(pkgName) || user == null) {
            Logger.warn("Drawable ", "refreshIconCache: params error");
            return;
        }
        // The update runs later on the model worker, so this method returns before the cache
        // changes and callers cannot expect fresh icons right after it.
        TaskWrapper refreshIconCacheTask = new TaskWrapper(() -> {
            Logger.warn("Drawable ", "refreshIconCache: " + pkgName);
            app.getIconCache().updateIconsForPkg(pkgName, user, true);
        }, "RefreshIconCacheTask");
        LauncherModel.getWorker().post(refreshIconCacheTask);
    }

    /**
     * 获取应用或快捷方式的完整图标，文件夹及其他类型返回null
     */
    public static Drawable getFullDrawable(Launcher launcher, ItemInfo info, boolean showThemedIcon) {
        // A null launcher or item gives null, as every unsupported case below does.
        if (launcher == null || info == null) {
            return null;
        }
        LauncherApplication app = LauncherApplication.getActiveInstance();
        // Types 0 and 1 take the icon from the resolved activity at the icon cache's density. An
        // intent that resolves to no VL activity, or to one without a LauncherActivityInfo, gives
        // null.
        if (info.getItemType() == 0
                || info.getItemType() == 1) {
            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(launcher);
            UserHandleCompat useHandleCompat = info.getUser();
            LauncherActivityInfoCompat activityInfoCompat = launcherApps.resolveActivity(info.getIntent(),
                    useHandleCompat);
            if (!(activityInfoCompat instanceof LauncherActivityInfoCompatVL)) {
                return null;
            }
            LauncherActivityInfoCompatVL infoVL = (LauncherActivityInfoCompatVL) activityInfoCompat;
            LauncherActivityInfo launcherActivityInfo = infoVL.getLauncherActivityInfo();

            return (launcherActivityInfo == null) ? null :
                    launcherActivityInfo.getIcon(app.getIconCache().getIconDpi());
        }

        // Type 7 has two sources: a PendingAddShortcutInfo supplies its activity's full-resolution
        // icon, and any other item is looked up through DeepShortcutManager.
        if (info.getItemType() == 7) {
            if (info instanceof PendingAddShortcutInfo) {
                PendingAddShortcutInfo pendingInfo = (PendingAddShortcutInfo) info;
                Drawable fullDrawable = pendingInfo.getActivityInfo().getFullResIcon(
                        app.getIconCache());
                return fullDrawable;
            }
            // Queries full details for exactly one shortcut id in the key's package and user; the
            // first match supplies the icon, and an empty result gives null.
            ShortcutKey key = ShortcutKey.fromItemInfo(info);
            DeepShortcutManager sm = DeepShortcutManager.getInstance(launcher);
            List<ShortcutInfoCompat> shortcuts = sm.queryForFullDetails(key.getComponentName().getPackageName(),
                    Collections.singletonList(key.getId()),
                    UserHandleCompat.fromUser(key.getUser()));
            if (shortcuts.isEmpty()) {
                return null;
            } else {
                return sm.getShortcutIconDrawable(shortcuts.get(0), app.getIconCache().getIconDpi());
            }
        } else if (info.getItemType() == 2) {
            // Type 2 and unknown types both return null; only the log message differs.
            Logger.info("Drawable ", "item type folder return null");
            return null;
        } else {
            Logger.info("Drawable ", "can not find the item type");
            return null;
        }
    }

    /**
     * 矢量图标转化为bitmap
     */
    public static Bitmap changeVectorDrawableToBitmap(Drawable drawable) {
        // Only VectorDrawable is handled; any other drawable, a BitmapDrawable included, gives
        // null instead of being converted.
        if (!(drawable instanceof VectorDrawable)) {
            return null;
        }
        // The bitmap takes the drawable's intrinsic size, which must be positive because
        // createBitmap rejects zero or negative sizes; for example, a 24x24 vector gives a 24x24
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas so the vector scales to fill the bitmap; the passed
        // drawable keeps these new bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获得加区域优化后的icon
     *
     * @param drawable 图标
     * @param context 当前上下文环境
     * @return 优化后的图标
     */
    public static Bitmap getOptimizationIcon(Drawable drawable, Context context) {
        if (drawable == null) {
            return null;
        }
        // Converts first and then uses the Bitmap overload, so with a null context the result is
        // the converted bitmap without optimization.
        return getOptimizationIcon(IconBitmapUtils.drawableToBitmap(drawable), context);
    }

    /**
     * 获得加区域优化后的icon
     *
     * @param icon 图标
     * @param context 当前上下文环境
     * @return 优化后的图标
     */
    public static Bitmap getOptimizationIcon(Bitmap icon, Context context) {
        // Without a context there are no resources to work with, so the icon comes back untouched.
        if (context == null) {
            return icon;
        }
        return getOptimizationIcon(icon, context, false);
    }

    /**
     * 获得加区域优化后的icon
     *
     * @param icon 图标
     * @param context 当前上下文环境
     * @param onlyUseOfficialIcon 只使用官方icon
     * @return 优化后的图标
     */
    public static Bitmap getOptimizationIcon(Bitmap icon, Context context, boolean onlyUseOfficialIcon) {
        if (context == null) {
            return icon;
        }
        Resources resources = context.getResources();
        Bitmap bitmap = getOptimizationIconByReflect(icon, resources, onlyUseOfficialIcon);
        // Getting back the same instance means the optimization fell back to the input. It is
        // still returned, so callers get the original icon, and null only when the input was null.
        if (bitmap == null || bitmap == icon) {
            Logger.warn("Drawable ", "getOptimizationIcon fail, getOptimizationIconByReflect fail");
        }
        return bitmap;
    }

    /**
     * 获得加区域优化后的icon
     *
     * @param icon 图标
     * @param resources 当前资源
     * @param onlyUseOfficialIcon 是否优先使用官方icon
     * @return 优化后的图标
     */
    public static Bitmap getOptimizationIconByReflect(Bitmap icon, Resources resources, boolean onlyUseOfficialIcon) {
        // Null inputs return icon as it is, so a null icon comes back null.
        if (resources == null || icon == null) {
            Logger.warn("Drawable ", "getOptimizationIconByReflect fail, params error");
            return icon;
        }
        // The reflective path runs only under the official theme with onlyUseOfficialIcon false;
        // setting the flag sends even an official-theme icon through ResourcesEx instead.
        if (WallpaperUtil.isOfficialTheme() && !onlyUseOfficialIcon) {
            // This empty package name is what addIconBackgroud receives below.
            String pkgName = "";
            try {
                // Reaches the HwResourcesImpl behind these Resources in two hops, getImpl and then
                // getHwResourcesImpl; a null object or a missing class at either hop returns the
                // icon unchanged.
                Method getImplMethod = ReflectUtils.getMethod(Resources.class, "getImpl");
                Object resourcesImpl = getImplMethod.invoke(resources);

                Class<?> reflectClass = ReflectUtils.getClass("android.content.res.ResourcesImpl");
                if (resourcesImpl == null || reflectClass == null) {
                    Logger.warn("Drawable ", "getOptimizationIconByReflect fail, getReflectClass fail");
                    return icon;
                }
                Method hwResourcesImplMethod = reflectClass.getMethod("getHwResourcesImpl");
                Object hwResourcesImpl = hwResourcesImplMethod.invoke(resourcesImpl);

                Class<?> hwReflectClass = ReflectUtils.getClass("android.content.res.HwResourcesImpl");
                if (hwResourcesImpl == null || hwReflectClass == null) {
                    Logger.warn("Drawable ", "getOptimizationIconByReflect fail, getHwReflectClass fail");
                    return icon;
                }
                // getDeclaredMethod also finds a method that is not public, and setAccessible
                // allows calling it. The parameter list must match (Bitmap, String, boolean)
                // exactly, or NoSuchMethodException is thrown.
                Method addIconBackground = hwReflectClass.getDeclaredMethod("addIconBackgroud",
                        Bitmap.class, String.class, Boolean.TYPE);
                addIconBackground.setAccessible(true);
                Object object = addIconBackground.invoke(hwResourcesImpl, icon, pkgName, true);
                // A result that is not a Bitmap, null included, counts as failure and gives back
                // the input.
                if (object instanceof Bitmap) {
                    return (Bitmap) object;
                } else {
                    Logger.warn("Drawable ", "getOptimizationIconByReflect fail, object is not Bitmap");
                    return icon;
                }
            } catch (IllegalArgumentException e) {
                // Each of the four caught reflection failures only logs and then falls through to
                // the final fallback, which returns the input icon.
                Logger.err("Drawable ", "Can not find method getOptimizeIcon IllegalArgumentException:");
            } catch (IllegalAccessException e) {
                Logger.err("Drawable ", "Can not find method getOptimizeIcon IllegalAccessException");
            } catch (InvocationTargetException e) {
                Logger.err("Drawable ", "Can not find method getOptimizeIcon InvocationTargetException");
            } catch (NoSuchMethodException e) {
                Logger.err("Drawable ", "Can not find method getOptimizeIcon NoSuchMethodException");
            }
        } else {
            // Outside the reflective path ResourcesEx does the work; a null result means no
            // optimization, and the input is returned.
            Bitmap bitmap = ResourcesEx.getOptimizationIcon(resources, icon);
            if (bitmap != null) {
                return bitmap;
            }
            Logger.ii("Drawable ", "HwResourcesImpl addShortcutBackground fail, theme may not exist");
            return icon;
        }
        // Reached only after one of the caught reflection exceptions.
        Logger.warn("Drawable ", "getOptimizationIconByReflect fail");
        return icon;
    }

    /**
     * 获得加区域优化后的icon
     *
     * @param drawable 图标
     * @param context 当前上下文环境
     * @return 优化后的图标
     */
    public static BitmapDrawable getOptimizationIconDrawable(Drawable drawable, Context context) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = getOptimizationIcon(drawable, context);
        // The BitmapDrawable is built without Resources and wraps whatever getOptimizationIcon
        // returns, which is the bitmap without optimization when context is null.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
        return bitmapDrawable;
    }

    /**
     * 释放主动创建的bitmap占用的内存
     *
     * @param bitMap 需要释放的bitmap
     */
    public static void recycleBitmap(Bitmap bitMap) {
        // The isRecycled check skips a second recycle and its log line. After recycling, the
        // bitmap must not be drawn or read, so pass only bitmaps that nothing else still uses.
        if (bitMap != null && !bitMap.isRecycled()) {
            Logger.dbg("Drawable ", "Recycled a bitmap explicitly. Bitmap:" + bitMap);
            bitMap.recycle();
        }
    }

    public static GradientDrawable getCircleCornerColorDrawable(Context context, int color) {
        // Uses R.dimen.form_combination_view_margin_min as the corner radius when no radius is
        // given.
        return getCircleCornerColorDrawable(context, color, R.dimen.form_combination_view_margin_min);
    }

    public static GradientDrawable getCircleCornerColorDrawable(Context context, int color, int cornerId) {
        // A null context falls back to the active application instance for the resource lookup.
        Context mContext = context == null ? LauncherApplication.getActiveInstance() : context;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        // cornerId must name a dimension resource; getDimension returns it in pixels, and that
        // value becomes the radius of all four corners.
        gradientDrawable.setCornerRadius(mContext.getResources().getDimension(cornerId));
        return gradientDrawable;
    }

    public static Optional<Bitmap> gradientDrawable2Bitmap(GradientDrawable gradientDrawable, int width, int height) {
        // A null drawable or a non-positive width or height gives an empty result instead of
        // letting createBitmap throw.
        if (gradientDrawable == null || width <= 0 || height <= 0) {
            return Optional.empty();
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds match the bitmap so the shape fills it; for example, 120 by 40 draws a 120x40
        // shape. The passed drawable keeps these bounds afterwards.
        gradientDrawable.setBounds(0, 0, width, height);
        gradientDrawable.draw(canvas);
        return Optional.ofNullable(bitmap);
    }
}
