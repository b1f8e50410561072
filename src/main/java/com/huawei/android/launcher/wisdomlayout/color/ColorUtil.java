package com.huawei.android.launcher.wisdomlayout.color;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Folder titles of the colour layout, as "@string/" references that the folder resolves for
 * display and keeps in the database.
 */
public final class ColorUtil {
    private static final Map<ColorType, String> COLOR_FOLDER_NAMES;

    static {
        Map<ColorType, String> names = new EnumMap<>(ColorType.class);
        for (ColorType colorType : ColorType.values()) {
            names.put(colorType, "@string/wisdom_color_folder_" + colorType.getColorDescribe());
        }
        COLOR_FOLDER_NAMES = Collections.unmodifiableMap(names);
    }

    private ColorUtil() {
    }

    public static Map<ColorType, String> getColorFolderNameMap() {
        return COLOR_FOLDER_NAMES;
    }

    public static String getMixedColorFolderName() {
        return "@string/wisdom_color_folder_mixed";
    }
}
