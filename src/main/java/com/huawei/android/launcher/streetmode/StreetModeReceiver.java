package com.huawei.android.launcher.streetmode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.huawei.android.launcher.utils.Logger;

/**
 * Street mode: the system's setting tells whether it is on; when it turns on, the street-mode home
 * is opened.
 */
public class StreetModeReceiver extends BroadcastReceiver {
    private static final String TAG = "StreetModeReceiver";
    private static final String STREET_MODE = "street_mode";

    /**
     * Whether street mode is on.
     *
     * @param context context
     * @return true when the system's street-mode setting is 1
     */
    public static boolean isStreetModeOn(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Secure.getInt(context.getContentResolver(), STREET_MODE, 0) == 1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isOn = isStreetModeOn(context);
        Logger.info(TAG, "street mode changed, on:" + isOn);
        if (isOn) {
            Intent home = new Intent(context, StreetModeLauncher.class);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(home);
        }
    }
}
