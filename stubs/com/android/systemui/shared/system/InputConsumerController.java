/*
 * Stand-in for the system UI shared library's InputConsumerController (no registry serves it): the
 * recents animation's input consumer window. The window manager registers it for the system UI; no
 * system here does, so it stays unregistered and only keeps the listener it is given.
 */
package com.android.systemui.shared.system;

import android.view.InputEvent;

public class InputConsumerController {
    /** Receives the events the consumer window takes. */
    public interface InputListener {
        boolean onInputEvent(InputEvent ev);
    }

    private InputListener mListener;
    private boolean mIsRegistered;

    public void setInputListener(InputListener listener) {
        mListener = listener;
    }

    public boolean isRegistered() {
        return mIsRegistered;
    }
}
