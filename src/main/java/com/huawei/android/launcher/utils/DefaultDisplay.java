/*
 * Holds one snapshot of the default display and replaces it whenever the platform reports a
 * change. The private constructor reads the display's Info and on/off state and registers with a
 * main-looper handler, so display callbacks arrive on the main thread. onDisplayChanged builds a
 * fresh Info, compares it with the old one into CHANGE_* bit flags and tells listeners what
 * changed. Listeners get onDisplayInfoChanged only when a flag is set, and onDisplayStateChanged
 * only when Display.getState differs from the last value seen. getSingleFrameMs is static and
 * queries the platform directly, so it works without the shared instance.
 */
package com.huawei.android.launcher.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;

import com.huawei.android.launcher.utils.thread.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The default display as the launcher sees it: its id, rotation, sizes and refresh rate, and
 * listeners told on the main thread when these or the display's on/off state change.
 */
public class DefaultDisplay implements DisplayManager.DisplayListener {
    /**
     * The constructor is private, so instances are created only through this holder.
     */
    public static final MainThreadInitializedObject<DefaultDisplay> INSTANCE =
        new MainThreadInitializedObject<>(DefaultDisplay::new);

    /**
     * The CHANGE_* values are separate bits, so one callback can carry several; size plus rotation
     * arrives as 1 | 2 = 3.
     */
    public static final int CHANGE_SIZE = 1;

    public static final int CHANGE_ROTATION = 1 << 1;

    public static final int CHANGE_FRAME_DELAY = 1 << 2;

    private static final String TAG = "DefaultDisplay";

    private static final float DEFAULT_REFRESH_RATE = 60f;

    private static final double MILLIS_PER_SECOND = 1000d;

    private final Context mContext;

    private final List<DisplayInfoChangeListener> mListeners = new ArrayList<>();

    private Info mInfo;

    /**
     * Last value of Display.getState seen, kept only to detect on/off transitions in
     * onDisplayChanged.
     */
    private int mDisplayState;

    private DefaultDisplay(Context context) {
        mContext = context;
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        mInfo = new Info(display);
        mDisplayState = display.getState();
        displayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
    }

    /**
     * Milliseconds one frame of the display lasts.
     */
    public static int getSingleFrameMs(Context context) {
        // Asks the platform each call instead of using a cached Info; a missing manager or display
        // falls back to 60 Hz.
        DisplayManager displayManager = context.getSystemService(DisplayManager.class);
        Display display = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        float refreshRate = display == null ? DEFAULT_REFRESH_RATE : display.getRefreshRate();
        // A zero rate would make the float division below give Infinity, which casts to
        // Integer.MAX_VALUE, so zero and negative rates also fall back to 60.
        if (refreshRate <= 0) {
            refreshRate = DEFAULT_REFRESH_RATE;
        }
        // The cast truncates: 60 Hz gives 1000 / 60 = 16.67, so 16; 90 Hz gives 11; 120 Hz gives
        // 8.
        return (int) (MILLIS_PER_SECOND / refreshRate);
    }

    public Info getInfo() {
        return mInfo;
    }

    /**
     * Reads the resources' configuration rather than mInfo's rotation, so it follows the
     * orientation the app's resources were loaded for.
     */
    public boolean isLandscape() {
        return mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Length of the screen's diagonal in inches.
     */
    public double getPhysicsSize() {
        // Uses the last snapshot's pixels and real metrics: 1080 x 2340 px at 400 dpi on both axes
        // is 2.7 by 5.85 inches, a diagonal of about 6.44.
        Point size = new Point();
        mInfo.getRealSize(size);
        DisplayMetrics metrics = mInfo.mMetrics;
        double widthInches = size.x / (double) metrics.xdpi;
        double heightInches = size.y / (double) metrics.ydpi;
        return Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    public void addChangeListener(DisplayInfoChangeListener listener) {
        // Null and already registered listeners are ignored, so each listener is called at most
        // once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeChangeListener(DisplayInfoChangeListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onDisplayAdded(int displayId) {
        // Only the default display is followed; it is never added or removed.
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        // Only the default display is followed; it is never added or removed.
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Changes to any other display are dropped.
        if (displayId != Display.DEFAULT_DISPLAY) {
            return;
        }
        Display display = mContext.getSystemService(DisplayManager.class).getDisplay(displayId);
        if (display == null) {
            return;
        }
        Info oldInfo = mInfo;
        Info newInfo = new Info(display);
        int change = 0;
        // Any one of the three sizes differing sets the size flag; the refresh rate below is
        // compared as an exact float.
        if (!newInfo.mRealSize.equals(oldInfo.mRealSize) || !newInfo.mSmallestSize.equals(oldInfo.mSmallestSize)
            || !newInfo.mLargestSize.equals(oldInfo.mLargestSize)) {
            change |= CHANGE_SIZE;
        }
        if (newInfo.mRotation != oldInfo.mRotation) {
            change |= CHANGE_ROTATION;
        }
        if (newInfo.mRefreshRate != oldInfo.mRefreshRate) {
            change |= CHANGE_FRAME_DELAY;
        }
        // The snapshot is replaced even when no flag is set, so getInfo always reflects the latest
        // report.
        mInfo = newInfo;
        int state = display.getState();
        boolean isStateChanged = state != mDisplayState;
        mDisplayState = state;
        // Iterating a copy lets a listener add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (DisplayInfoChangeListener listener : new ArrayList<>(mListeners)) {
            // A listener may receive both calls for one change, info first and state second; when
            // neither changed, nothing is called but the line is still logged.
            if (change != 0) {
                listener.onDisplayInfoChanged(newInfo, change);
            }
            if (isStateChanged) {
                listener.onDisplayStateChanged(state);
            }
        }
        Logger.info(TAG, "onDisplayChanged change:" + change + " state:" + state);
    }

    /**
     * Told when the default display changes; each kind of change is optional to handle.
     */
    public interface DisplayInfoChangeListener {
        /**
         * The display's size, rotation or refresh rate changed; flags tell which (CHANGE_*).
         */
        default void onDisplayInfoChanged(Info info, int flags) {
        }

        /**
         * The display turned on or off ({@link Display#getState()}).
         */
        default void onDisplayStateChanged(int displayState) {
        }
    }

    /**
     * What the display was like at one moment.
     */
    public static class Info {
        private final int mId;

        private final int mRotation;

        private final float mRefreshRate;

        private final Point mRealSize = new Point();

        private final Point mSmallestSize = new Point();

        private final Point mLargestSize = new Point();

        private final DisplayMetrics mMetrics = new DisplayMetrics();

        /**
         * Copies every value into its own fields, so a later change to the display leaves this
         * snapshot as it was.
         */
        Info(Display display) {
            mId = display.getDisplayId();
            mRotation = display.getRotation();
            mRefreshRate = display.getRefreshRate();
            display.getRealSize(mRealSize);
            display.getCurrentSizeRange(mSmallestSize, mLargestSize);
            display.getRealMetrics(mMetrics);
        }

        public int getId() {
            return mId;
        }

        public int getRotation() {
            return mRotation;
        }

        /**
         * Copies into the caller's Point so callers can't alter the snapshot's own fields.
         */
        public void getRealSize(Point outSize) {
            outSize.set(mRealSize.x, mRealSize.y);
        }

        public void getSmallestSize(Point outSize) {
            outSize.set(mSmallestSize.x, mSmallestSize.y);
        }

        public void getLargestSize(Point outSize) {
            outSize.set(mLargestSize.x, mLargestSize.y);
        }
    }
}
