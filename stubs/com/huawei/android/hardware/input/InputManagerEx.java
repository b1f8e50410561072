/*
 * Stand-in for Huawei's framework wrapper com.huawei.android.hardware.input.InputManagerEx: hands on to
 * InputManager's hidden event injection.
 */
package com.huawei.android.hardware.input;

import android.hardware.input.InputManager;
import android.view.InputEvent;

public class InputManagerEx {
    public static boolean injectInputEvent(InputManager inputManager, InputEvent event, int mode) {
        return inputManager.injectInputEvent(event, mode);
    }
}
