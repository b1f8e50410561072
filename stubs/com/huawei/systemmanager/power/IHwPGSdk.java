/*
 * Stand-in for the power manager's client SDK (com.huawei.systemmanager.power.IHwPGSdk), which no
 * registry serves: it answers from Android's own audio playback state.
 */
package com.huawei.systemmanager.power;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.os.RemoteException;

public class IHwPGSdk {
    /**
     * Whether the package plays audio now: a playback of the audio service belongs to its uid.
     */
    public boolean checkStateIsAudio(Context context, String pkg) throws RemoteException {
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        if (audioManager == null || pkg == null) {
            return false;
        }
        int uid;
        try {
            uid = context.getPackageManager().getPackageUid(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        for (AudioPlaybackConfiguration config : audioManager.getActivePlaybackConfigurations()) {
            if (config.getClientUid() == uid) {
                return true;
            }
        }
        return false;
    }
}
