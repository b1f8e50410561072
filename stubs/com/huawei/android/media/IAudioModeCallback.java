/*
 * Stand-in for Huawei's com.huawei.android.media.IAudioModeCallback: told when the phone's audio mode
 * (normal, ringtone, in call, in communication) changes.
 */
package com.huawei.android.media;

public abstract class IAudioModeCallback {
    public abstract void onAudioModeChanged(int mode);
}
