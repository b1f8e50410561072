/*
 * Provides a single fixed key string, through a static getter, for the guide-page-finished flag.
 */
package com.huawei.android.launcher.newhomescreen.util;

/**
 * NewHomeScreenConstants
 */
public class NewHomeScreenConstants {

    public static String getKeyForIsFinishGuidePage() {
        return "is_finish_show_hmos_experience_guide_page_3_0";
    }
}
