/*
 * Base for the overlay client: every operation defaults to a no-op that only writes a log line, so
 * a subclass overrides just the calls it supports. Callers can always invoke these methods, even
 * when no real client is available.
 */
package com.huawei.android.launcher.hiboard;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.utils.Logger;

/**
 * Definition of negative screen client
 *
 */
public abstract class NegativeScreenClient {
    protected Launcher mLauncher;

    /**
     * Leaves mLauncher null, so subclasses built this way must not rely on it.
     */
    NegativeScreenClient() {
        Logger.verbose("NegativeScreenClient");
    }

    /**
     * The cast means the activity passed in must be a Launcher, otherwise a ClassCastException is
     * thrown.
     */
    NegativeScreenClient(Activity launcher) {
        mLauncher = (Launcher) launcher;
    }

    public void windowAttached() {
        Logger.verbose("windowAttached");
    }

    public void openOverlay(boolean withContent, Bundle bundle) {
        Logger.verbose("openOverlay");
    }

    public void onDetachedFromWindow() {
        Logger.verbose("onDetachedFromWindow");
    }

    /**
     * Unlike the other defaults, this one logs at info level with a tag.
     */
    public void startScroll(MotionEvent event) {
        Logger.info("NegativeScreenClient", "startScroll");
    }

    public void onScroll(MotionEvent event) {
        Logger.verbose("onScroll");
    }

    public void endScroll(MotionEvent event) {
        Logger.verbose("endScroll");
    }

    public void closeOverlay(int state, boolean immediately) {
        Logger.verbose("closeOverlay");
    }

    public void removeOpenOverlayMessage() {
        Logger.verbose("removeOpenOverlayMessage");
    }

    public void invoke(int msg, Bundle bundle) {
        Logger.verbose("invoke");
    }

    public void onStart() {
        Logger.verbose("onStart");
    }

    public void onResume() {
        Logger.verbose("onResume");
    }

    public void onPause() {
        Logger.verbose("onPause");
    }

    public void onStop() {
        Logger.verbose("onStop");
    }

    public void onDestroy() {
        Logger.verbose("onDestroy");
    }

    public void reconnect(boolean allowRetry) {
        Logger.verbose("reconnect");
    }

    public void onConfigurationChanged() {
        Logger.verbose("onConfigurationChanged");
    }

    public void resetDragLayerState(String reason) {
        Logger.verbose("resetDragLayerState");
    }
}
