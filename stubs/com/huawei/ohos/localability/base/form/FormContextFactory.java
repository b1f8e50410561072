/*
 * Stand-in for com.huawei.ohos.localability.base.form.FormContextFactory (HarmonyOS form client
 * library): makes the context a form's views are built in, with the density and font scale the
 * host asked for.
 */
package com.huawei.ohos.localability.base.form;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public final class FormContextFactory {
    private FormContextFactory() {
    }

    /**
     * @param context the context of the form's package
     * @param bundleName the form's package
     * @param density the display density scale (1 is 160 dpi), or a value of 0 or less to keep the
     *     context's own
     * @param fontScale the font scale, or a value of 0 or less to keep the context's own
     * @return the context with the given configuration, or the context itself when nothing is
     *     changed
     */
    public static Context createConfigContext(Context context, String bundleName, float density, float fontScale) {
        if (context == null || (density <= 0 && fontScale <= 0)) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        if (density > 0) {
            config.densityDpi = Math.round(density * DisplayMetrics.DENSITY_DEFAULT);
        }
        if (fontScale > 0) {
            config.fontScale = fontScale;
        }
        Log.i("FormContextFactory", "config context for " + bundleName + ", dpi " + config.densityDpi
                + ", font scale " + config.fontScale);
        return context.createConfigurationContext(config);
    }
}
