package com.huawei.android.launcher.superlauncher.util;

import android.content.Context;
import android.provider.Settings;

import com.huawei.android.launcher.utils.Logger;

/**
 * The channel is kept in a Secure setting, so it persists across restarts. It reads as 0 when the
 * setting is absent.
 */
public class VoiceUtils {
    private static final String TAG = "VoiceUtils";

    /**
     * set voice channel
     *
     * @param context Context
     * @param type voice channel type
     */
    public static void setVoiceChannel(Context context, int type) {
        Settings.Secure.putInt(context.getContentResolver(),
                "super_launcher_voice_channel", type);
    }

    /**
     * get voice type
     *
     * @param context Context
     * @return voice channel type
     */
    public static int getVoiceChannel(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(),
                "super_launcher_voice_channel", 0);
    }

    /**
     * change mode, default mode is 0
     *
     * @param context Context
     */
    public static void changeVoiceChannel(Context context) {
        int mode = getVoiceChannel(context);
        // Toggles between 0 and 1; any other stored value becomes 1.
        int newMode = mode == 1 ? 0 : 1;
        setVoiceChannel(context, newMode);
        Logger.info(TAG, "changeVoiceChannel. old channelType = " + mode);
    }
}
