/*
 * Stand-in for Huawei's UI kit helper com.huawei.uikit.hwresources.utils.HwWidgetCompat (not served by any
 * registry): gives a widget a context whose theme holds the widget's default style.
 */
package com.huawei.uikit.hwresources.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

public class HwWidgetCompat {
    /**
     * The context itself when its theme already resolves defStyleAttr; otherwise the context with
     * the widget's theme overlay themeResId on top of its own theme.
     */
    public static Context wrapContext(Context context, int defStyleAttr, int themeResId) {
        if (defStyleAttr != 0 && context.getTheme().resolveAttribute(defStyleAttr, new TypedValue(), true)) {
            return context;
        }
        return new ContextThemeWrapper(context, themeResId);
    }
}
