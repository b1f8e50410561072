/*
 * Stand-in for the system UI shared library's InputMonitorCompat (no registry serves it): a gesture
 * monitor of the display, handed on to the framework's InputMonitor that the system UI obtains.
 */
package com.android.systemui.shared.system;

import android.graphics.Region;
import android.view.InputMonitor;

public class InputMonitorCompat {
    private final InputMonitor mInputMonitor;
    private final Region mMonitorRegion = new Region();

    public InputMonitorCompat(InputMonitor inputMonitor) {
        mInputMonitor = inputMonitor;
    }

    /** Takes the current gesture's pointers away from the windows below. */
    public void pilferPointers() {
        mInputMonitor.pilferPointers();
    }

    public void setMonitorRegion(Region region) {
        mMonitorRegion.set(region);
    }
}
