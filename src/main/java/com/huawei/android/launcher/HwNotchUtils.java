package com.huawei.android.launcher;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.huawei.android.util.HwNotchSizeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen's notch: its size and place, and the user's switch that hides it behind a black
 * status area ("display_notch_status" 1). Listeners hear when that switch changes.
 */
public class HwNotchUtils {
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    private static HwNotchUtils sInstance;

    private final Context mContext;

    private final List<NotchChangeListener> mListeners = new ArrayList<>();

    private int mNotchWidth;

    private int mNotchHeight;

    private int mNotchLeft;

    private int mScreenWidth;

    private boolean mIsDisplayNotchSwitchOpen;

    /**
     * Told when the notch switch changes.
     */
    public interface NotchChangeListener {
        void onNotchSwitchChanged(boolean isOpen);
    }

    private HwNotchUtils(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initConfig(mContext);
        refreshDisplayNotchStatus();
    }

    public static synchronized HwNotchUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HwNotchUtils(context);
        }
        return sInstance;
    }

    /**
     * A drag goes full screen when the drop targets take the status area: on a screen without a notch,
     * or beside a shown notch.
     */
    public static boolean needFullScreen(Launcher launcher, Object info) {
        if (launcher == null || !(info instanceof ItemInfo)) {
            return false;
        }
        HwNotchUtils utils = getInstance(launcher);
        return !utils.hasNotchInScreen() || !utils.isDisplayNotchSwitchOpen();
    }

    /**
     * Reads the notch size and the screen width.
     */
    public void initConfig(Context context) {
        int[] size = HwNotchSizeUtil.getNotchSize();
        mNotchWidth = size[0];
        mNotchHeight = size[1];
        mNotchLeft = size[2];
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public boolean hasNotchInScreen() {
        return mNotchWidth > 0 && mNotchHeight > 0;
    }

    public int getNotchWidth() {
        return mNotchWidth;
    }

    public int getNotchHeight() {
        return mNotchHeight;
    }

    /**
     * A notch at the left edge of the screen.
     */
    public boolean isRunwayNotch() {
        return hasNotchInScreen() && mNotchLeft <= 0;
    }

    /**
     * A notch at the right edge of the screen.
     */
    public boolean isRightNotch() {
        return hasNotchInScreen() && mNotchLeft > 0 && mNotchLeft + mNotchWidth >= mScreenWidth;
    }

    public boolean isCenterNotch() {
        return hasNotchInScreen() && !isRunwayNotch() && !isRightNotch();
    }

    public boolean isDisplayNotchSwitchOpen() {
        return mIsDisplayNotchSwitchOpen;
    }

    public void setDisplayNotchStatus(boolean isOpen) {
        mIsDisplayNotchSwitchOpen = isOpen;
    }

    /**
     * Reads the notch switch from the settings again.
     *
     * @return whether the screen has a notch, so that a caller lays out around it
     */
    public boolean refreshDisplayNotchStatus() {
        mIsDisplayNotchSwitchOpen = Settings.Secure.getInt(mContext.getContentResolver(), DISPLAY_NOTCH_STATUS, 0) == 1;
        return hasNotchInScreen();
    }

    /**
     * Shows the black view over the status area while the notch is hidden.
     */
    public void updateNotchTopBlackView(Launcher launcher) {
        if (launcher == null || launcher.getNotchTopBlackView() == null) {
            return;
        }
        boolean isShow = hasNotchInScreen() && mIsDisplayNotchSwitchOpen;
        launcher.getNotchTopBlackView().setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public synchronized void addNotchChangeListener(NotchChangeListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeNotchChangeListener(NotchChangeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Tells each listener the current notch switch.
     */
    public void dispatchNotchChange() {
        List<NotchChangeListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(mListeners);
        }
        for (NotchChangeListener listener : listeners) {
            listener.onNotchSwitchChanged(mIsDisplayNotchSwitchOpen);
        }
    }
}
