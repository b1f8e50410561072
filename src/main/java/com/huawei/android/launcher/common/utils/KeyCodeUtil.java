/*
 * Simulates one key press by building a down event and an up event for the same key code and
 * injecting them in that order through the system input service. Injection failures are only
 * logged, so callers get no signal that the key was not delivered.
 */
package com.huawei.android.launcher.common.utils;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.huawei.android.hardware.input.InputManagerEx;
import com.huawei.android.launcher.utils.Logger;

/**
 * keycode util
 *
 */
public class KeyCodeUtil {
    /**
     * send key code
     * @param keyCode keyCode
     * @param context context
     */
    public static void sendKeyCode(int keyCode, Context context) {
        if (context == null) {
            return;
        }
        // Both events use this single uptime as their down time and event time, so the pair looks
        // like one instant press.
        long realTime = SystemClock.uptimeMillis();
        KeyEvent downEvent = new KeyEvent(realTime, realTime, KeyEvent.ACTION_DOWN, keyCode, 0);
        KeyEvent upEvent = new KeyEvent(realTime, realTime, KeyEvent.ACTION_UP, keyCode, 0);
        injectInputEvent(downEvent, context);
        injectInputEvent(upEvent, context);
    }

    private static void injectInputEvent(KeyEvent event, Context context) {
        try {
            Object inputManager = context.getSystemService(Context.INPUT_SERVICE);
            // Anything that is not an InputManager, including a null service, is skipped without
            // logging.
            if (inputManager instanceof InputManager) {
                InputManagerEx.injectInputEvent((InputManager) inputManager, event, 0);
            }
        } catch (Exception exception) {
            Logger.warn("KeyCodeUtil", "injectInputEvent exception.");
        }
    }
}
