/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.media.AudioManagerEx. Audio mode changes
 * come from Android's AudioManager mode listener; routing audio to a distributed (DMSDP) device has no
 * such device here and is logged.
 */
package com.huawei.android.media;

import android.app.ActivityThread;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AudioManagerEx {
    private static final String TAG = "AudioManagerEx";
    private final Map<IAudioModeCallback, AudioManager.OnModeChangedListener> mListeners = new ConcurrentHashMap<>();

    public static void setDeviceActive(int deviceType) {
        Log.i(TAG, "setDeviceActive: no distributed audio device, " + deviceType);
    }

    public void registerAudioModeCallback(IAudioModeCallback callback, Handler handler) {
        if (callback == null || mListeners.containsKey(callback)) {
            return;
        }
        Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        AudioManager.OnModeChangedListener listener = callback::onAudioModeChanged;
        mListeners.put(callback, listener);
        audioManager().addOnModeChangedListener(target::post, listener);
    }

    public void unregisterAudioModeCallback(IAudioModeCallback callback) {
        AudioManager.OnModeChangedListener listener = callback == null ? null : mListeners.remove(callback);
        if (listener != null) {
            audioManager().removeOnModeChangedListener(listener);
        }
    }

    private static AudioManager audioManager() {
        return (AudioManager) ActivityThread.currentApplication().getSystemService(Context.AUDIO_SERVICE);
    }
}
