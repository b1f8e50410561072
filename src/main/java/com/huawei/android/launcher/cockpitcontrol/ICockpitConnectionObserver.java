package com.huawei.android.launcher.cockpitcontrol;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Interface to respond to cockpit connection status
 */
public interface ICockpitConnectionObserver {
    /**
     * Trigger after car connection event
     *
     * @param icons icons from cockpit
     */
    void onConnectedCockpit(ArrayList<Bitmap> icons);

    /**
     * Trigger after car disconnection event.
     */
    void onDisconnectedCockpit();
}
