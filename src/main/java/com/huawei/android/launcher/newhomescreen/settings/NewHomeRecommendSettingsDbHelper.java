/*
 * Stores three new-home-screen flags as strings in Settings.Secure, each under its own fixed key.
 * Every setter returns without writing when the ContentResolver is null. Only setNotUseNewHome
 * also skips a null value; the other two pass the value on unchecked.
 */
package com.huawei.android.launcher.newhomescreen.settings;

import android.content.ContentResolver;
import android.provider.Settings;

public class NewHomeRecommendSettingsDbHelper {
    public static void setNotUseNewHome(ContentResolver cr, String value) {
        if (cr == null || value == null) {
            return;
        }
        Settings.Secure.putString(cr, "newhomescreen_not_use_new_home", value);
    }

    public static void setHasCardOrCardfoler(ContentResolver cr, String value) {
        if (cr == null) {
            return;
        }
        Settings.Secure.putString(cr, "newhomescreen_has_card_or_cardfolder", value);
    }

    public static void setCardOrCardfolerTipsOcurred(ContentResolver cr, String value) {
        if (cr == null) {
            return;
        }
        Settings.Secure.putString(cr, "newhomescreen_card_or_cardfolder_tips_ocurred", value);
    }
}
