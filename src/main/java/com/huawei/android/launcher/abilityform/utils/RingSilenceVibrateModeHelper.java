/*
 * Reads and sets the ringer mode through AudioManager, calling its internal getter and setter by
 * reflection. The audio manager is fetched once in the constructor, and the Context arguments of
 * the two overridden methods are otherwise unused.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.content.Context;
import android.media.AudioManager;

import com.huawei.android.launcher.utils.Logger;

import java.lang.reflect.InvocationTargetException;

/**
 * 铃声、静音、振动三种模式的操作类
 *
 */
public class RingSilenceVibrateModeHelper extends BaseSystemSwitchHelper {
    /**
     * Stays null when the constructor gets a null context; then getModeStatus(Context) returns -1
     * and setModeStatus returns at once.
     */
    private AudioManager mAudioManager;

    public RingSilenceVibrateModeHelper(Context context) {
        super();
        if (context == null) {
            return;
        }
        mAudioManager = context.getSystemService(AudioManager.class);
    }

    @Override
    public int getModeStatus(Context context) {
        if (mAudioManager == null) {
            return -1;
        }
        return getModeStatus(mAudioManager);
    }

    /**
     * 获取铃声模式
     *
     * @param audioManager audioManager
     * @return int
     */
    public int getModeStatus(AudioManager audioManager) {
        // Unlike the Context overload, a null manager here yields RINGER_MODE_NORMAL rather than
        // -1.
        if (audioManager == null) {
            return AudioManager.RINGER_MODE_NORMAL;
        }
        // The public getRingerMode value is the fallback. It is replaced only when the reflective
        // call returns a non-null value whose text parses as an int; every caught failure keeps
        // it.
        int status = audioManager.getRingerMode();
        try {
            // 通过反射调用隐藏的getRingerModeInternal
            Object obj = AudioManager.class.getMethod("getRingerModeInternal").invoke(audioManager);
            if (obj != null) {
                status = Integer.parseInt(obj.toString());
            }
        } catch (NumberFormatException nfe) {
            Logger.err("SilenceVibrateModeHelper", "setRingerMode get NumberFormatException");
        } catch (NoSuchMethodException nsme) {
            Logger.err("SilenceVibrateModeHelper", "setRingerMode get NoSuchMethodException");
        } catch (IllegalAccessException iae) {
            Logger.err("SilenceVibrateModeHelper", "setRingerMode get IllegalAccessException");
        } catch (IllegalArgumentException arge) {
            Logger.err("SilenceVibrateModeHelper", "setRingerMode get IllegalArgumentException");
        } catch (InvocationTargetException ite) {
            Logger.err("SilenceVibrateModeHelper", "setRingerMode get InvocationTargetException");
        }
        return status;
    }

    /**
     * 设置铃声模式
     *
     * @param context context
     * @param status status
     */
    @Override
    public void setModeStatus(Context context, int status) {
        if (mAudioManager == null) {
            return;
        }
        setRingerMode(mAudioManager, status);
    }

    /**
     * 设置RingerMode简化方法
     *
     * @param audioManager audioManager
     * @param ringerMode ringerMode
     */
    public static final void setRingerMode(AudioManager audioManager, int ringerMode) {
        if (audioManager == null) {
            return;
        }
        // There is no fallback to the public setter: if the reflective call fails, the failure is
        // logged and the ringer mode stays as it was.
        try {
            // 通过反射调用隐藏的setRingerModeInternal
            AudioManager.class.getMethod("setRingerModeInternal", int.class).invoke(audioManager, ringerMode);
        } catch (NoSuchMethodException nsme) {
            Logger.err("SilenceVibrateModeHelper", "setRingerMode get NoSuchMethodException");
        } catch (IllegalAccessException iae) {
            Logger.err("SilenceVibrateModeHelper", "setRingerMode get IllegalAccessException");
        } catch (IllegalArgumentException arge) {
            Logger.err("SilenceVibrateModeHelper", "setRingerMode get IllegalArgumentException");
        } catch (InvocationTargetException ite) {
            Logger.err("SilenceVibrateModeHelper", "setRingerMode get InvocationTargetException");
        }
    }
}
