/*
 * Logs a named x,y position under the given tag, using a default tag when the given one is empty
 * and skipping arrays shorter than two.
 */
package com.huawei.android.launcher.abilityform.animation.cardmanagement;

import android.text.TextUtils;

import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * utility class for animation
 */
public class AnimationUtils {

    public static void logPosition(String tag, String name, int[] pos) {
        if (pos == null || pos.length < 2) {
            return;
        }

        tag = TextUtils.isEmpty(tag) ? "AnimationUtils" : tag;
        Logger.info(tag, String.format(Locale.ROOT, "logPosition %s x:%d, y:%d", name,
                pos[0], pos[1]));
    }
}
