/*
 * Limits text growth under large system font scales, reading Configuration.fontScale through
 * getFontSize. getFontSize returns 0 when the context, resources or configuration is missing,
 * which keeps both thresholds untriggered. Tag text is shrunk only at a scale of 3.2 or more.
 * Shortcut text and its container height are capped at the effect of a 1.45 scale.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Helpers for limiting text sizes under large font scales
 */
public class FontUtils {
    /**
     * 取值：100%:1.0; 115%:1.15; 130%:1.3 ;145%:1.45;
     */
    private static final float TWO_SIZE_MAX_SCALE = 1.45f;
    /**
     * isThreeBigScale uses >=, so exactly 3.2 already triggers tag shrinking.
     */
    private static final float THREE_SIZE_FONT_SCALE = 3.2f;

    private static float getFontSize(Context context) {
        if (context == null) {
            return 0f;
        }

        Resources resource = context.getResources();
        if (resource == null) {
            return 0f;
        }

        Configuration configuration = resource.getConfiguration();
        if (configuration == null) {
            return 0f;
        }

        return configuration.fontScale;
    }

    /**
     * 伏羲卡片字体为超大字体时，快应用卡片字体是否进行缩放
     *
     * @param context Context
     * @return boolean
     */
    public static boolean isThreeBigScale(Context context) {
        float fontSize = FontUtils.getFontSize(context);
        return fontSize >= THREE_SIZE_FONT_SCALE;
    }

    /**
     * 快应用tag文本超大字体时，按照大字体比例大小处理
     *
     * @param context Context
     * @param tag     tag TextView
     */
    public static void threeSizeFontToTwoSizeFont(Context context, TextView tag) {
        if (tag == null) {
            return;
        }

        if (isThreeBigScale(context)) {
            // 由3.2倍字体按比例缩放为2倍字体
            float textSize = (tag.getTextSize() * 2) / 3.2f;
            tag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    /**
     * 快捷方式的超大字体处理，限制文本和文本背景
     *
     * @param context Context
     * @param textView textView
     * @param textViewParent textViewParent
     */
    public static void limitShortcutsTextSize(Context context, TextView textView, View textViewParent) {
        if (textView == null || textViewParent == null || context == null) {
            return;
        }

        float fontSize = FontUtils.getFontSize(context);
        // The container height grows with the scale but at most 1.45 times. For example, height 40
        // at scale 2.0 becomes (int) 58.0 = 58. Layout params of other types leave the height
        // unchanged.
        float fontScale = Math.min(fontSize, TWO_SIZE_MAX_SCALE);

        if (textViewParent.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) textViewParent.getLayoutParams();
            param.height = (int) (param.height * fontScale);
            textViewParent.setLayoutParams(param);
        } else if (textViewParent.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) textViewParent.getLayoutParams();
            param.height = (int) (param.height * fontScale);
            textViewParent.setLayoutParams(param);
        }

        if (fontSize > TWO_SIZE_MAX_SCALE) {
            // Rescales the text so it renders as at 1.45. For example, 28 px at scale 2.0 becomes
            // 28 × 1.45 / 2.0 = 20.3 px.
            float size = (textView.getTextSize() * TWO_SIZE_MAX_SCALE) / fontSize;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
