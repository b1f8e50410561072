/*
 * Applies the two-line app-name layout when IconUtil reports it enabled: setTextTwoLines reformats
 * a TextView and getCustTwoLinesFontSize reads the font size from system settings.
 * isVirtualNetBrandWorkspace is a static check the launcher provider uses to decide whether
 * brand-specific workspace XML applies.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import com.huawei.android.launcher.layout.IconUtil;

/**
 * HwCustUtilitiesImpl.
 */

public class HwCustUtilitiesImpl extends HwCustUtilities {

    private static final int APP_NAME_MAX_LINES = 2;

    private float mCustFontSize = -1;

    @Override
    public void setTextTwoLines(Context context, TextView textView, float fontSize, int maxLines) {
        if (context == null || textView == null) {
            return;
        }
        // Outside two-line mode the view is left as it was, not reset to a single line.
        if (IconUtil.isAppNameTwoLine(context)) {
            textView.setSingleLine(false);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            // Longer names end with an ellipsis after the second line.
            textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            textView.setMaxLines(APP_NAME_MAX_LINES);
            textView.setFallbackLineSpacing(false);
        }
    }

    @Override
    public float getCustTwoLinesFontSize(Context context) {
        float fontSize = 0;
        if (IconUtil.isAppNameTwoLine(context)) {
            try {
                // getFloat without a default throws SettingNotFoundException when the key is
                // absent; the catch then leaves the result at 0.
                fontSize = Settings.System.getFloat(context.getContentResolver(), "twoline_display_font_size");
                mCustFontSize = fontSize;
            } catch (Exception ex) {
                ; // do nothing
            }
        }
        return fontSize;
    }

    /**
     * judge if is virtual net special launcher
     * @param context The param of the function
     * @return Do not have suffix return false, other return true
     */
    public static boolean isVirtualNetBrandWorkspace(Context context) {
        if (context != null) {
            String temp = Settings.System.getString(context.getContentResolver(),
                "hw_virtual_net_launcher_brand_def");
            // Any non-empty brand value, whatever its content, counts as a virtual net workspace.
            return !TextUtils.isEmpty(temp);
        }
        return false;
    }
}
