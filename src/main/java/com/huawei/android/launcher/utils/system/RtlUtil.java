package com.huawei.android.launcher.utils.system;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import java.util.Locale;

/**
 * rtl util
 *
 */
public class RtlUtil {
    /**
     * 判断布局是否是rtl（右to左）模式
     *
     * @param view 视图
     * @return true, rtl模式，false,非rtl模式
     */
    public static boolean isLayoutRtl(View view) {
        if (view == null) {
            return false;
        }
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * 判断系统布局是否是rtl（右to左）模式
     *
     * @param resources 资源，应用的可能值为  application
     * @return true, rtl模式，false,非rtl模式
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isRtl(Resources resources) {
        if (resources == null) {
            return false;
        }
        // Configuration.getLayoutDirection exists only from API 17, so older releases always
        // report false.
        if (VersionUtil.IS_AT_LEAST_JB_MR1) {
            return resources.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return false;
    }

    /**
     * 判断应用相关镜像语言
     * @param view 视图
     * @return false非相关，true相关
     */
    public static boolean isMirrorLanguage(View view) {
        // 判断语言
        String language = Locale.getDefault().getLanguage();
        // True when the default language is Persian, Arabic or Hebrew even if the view is not RTL.
        // It is also true for any RTL view, whatever the language. A null view relies on the
        // language alone.
        boolean isRtl = view != null && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // 镜像语言： fa波斯 ar阿拉伯 iw希伯来
        return "fa".equals(language) || "ar".equals(language) || "iw".equals(language) || isRtl;
    }
}
