/*
 * Detects what changed in the system between two runs of the launcher. loadCachedSystemState reads
 * the last run's state string from private preferences and parses it into a SystemState. It then
 * compares that state field by field with one built from the current configuration. Every listener
 * is called once for each changed field, and only then is the current state's string stored. On
 * the first run nothing is stored yet, so no listener is called and the state is just saved.
 */
package com.huawei.android.launcher.common.manager.systemstate;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.huawei.android.launcher.common.ui.base.AbsBaseLauncherApplication;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.BuildEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Remembers the system state (language, theme, UI mode, density, ROM SDK) the launcher last ran with.
 * Loading the cached state compares it with the state now, tells the listeners what changed since
 * the last run, and stores the state now for the next one.
 */
public final class SystemStateManager {
    private static final String TAG = "SystemStateManager";
    private static final String PREFERENCES_NAME = "launcher_system_state";
    private static final String KEY_SYSTEM_STATE = "system_state";
    private static final String STATE_SEPARATOR = ";";
    private static final String STATE_INNER_SEPARATOR = ":";
    private static final SystemStateManager INSTANCE = new SystemStateManager();

    /**
     * Holds the listeners that loadCachedSystemState notifies.
     */
    private final SystemStateChangeListenerCache mListenerCache = new SystemStateChangeListenerCache();

    private SystemStateManager() {
    }

    public static SystemStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the state stored by the last run, notifies the listeners of each change against the
     * current state and stores the current state.
     */
    public void loadCachedSystemState() {
        Context context = AbsBaseLauncherApplication.getApplication();
        if (context == null) {
            Logger.warn(TAG, "loadCachedSystemState: no application");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Null means no earlier run has stored a state.
        String cached = preferences.getString(KEY_SYSTEM_STATE, null);
        SystemState current = getCurrentSystemState(context);
        if (cached != null) {
            // Reasons go out in the fixed order of getChangeReasons, and each reason reaches every
            // listener before the next one goes out.
            for (SystemStateChangeReason reason : getChangeReasons(parse(cached), current)) {
                for (ISystemStateChangeListener listener : mListenerCache.getAllListeners()) {
                    listener.onSystemStateChange(reason);
                }
            }
        }
        // The state is stored after the listeners run, so the next run compares against this one.
        // apply writes in the background without blocking.
        preferences.edit().putString(KEY_SYSTEM_STATE, current.toString()).apply();
    }

    private static SystemState getCurrentSystemState(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        SystemState state = new SystemState();
        state.setLanguage(Locale.getDefault().toLanguageTag());
        state.setUiMode(configuration.uiMode);
        state.setDpi(configuration.densityDpi);
        state.setRomSdk(BuildEx.VERSION.EMUI_SDK_INT);
        return state;
    }

    /** Parses the form SystemState.toString writes: "language:zh-CN;themeid:null;uimode:17;...". */
    static SystemState parse(String text) {
        SystemState state = new SystemState();
        // The numeric fields start at their invalid markers. A key missing from the stored text
        // therefore reads as a change, unless the current value equals that marker.
        state.setUiMode(SystemState.INVALID_UI_MODE);
        state.setDpi(SystemState.INVALID_DPI);
        state.setRomSdk(SystemState.INVALID_ROM_SDK);
        for (String item : text.split(STATE_SEPARATOR)) {
            int index = item.indexOf(STATE_INNER_SEPARATOR);
            // Entries without a separator, or with an empty key such as ":17", are skipped.
            if (index <= 0) {
                continue;
            }
            String key = item.substring(0, index);
            // Only the first ':' splits an entry, so "language:a:b" gives the value "a:b".
            String value = item.substring(index + 1);
            // The text "null" stands for a null field. Later, TextUtils.equals treats two nulls as
            // equal.
            String textValue = "null".equals(value) ? null : value;
            switch (key) {
                case SystemState.LANGUAGE_KEY:
                    state.setLanguage(textValue);
                    break;
                case SystemState.THEME_ID_KEY:
                    state.setThemeId(textValue);
                    break;
                case SystemState.UI_MODE_KEY:
                    // A value that is not a number, such as "uimode:abc", becomes the invalid
                    // marker.
                    state.setUiMode(parseInt(value, SystemState.INVALID_UI_MODE));
                    break;
                case SystemState.DPI_KEY:
                    state.setDpi(parseInt(value, SystemState.INVALID_DPI));
                    break;
                case SystemState.ROM_SDK_KEY:
                    state.setRomSdk(parseInt(value, SystemState.INVALID_ROM_SDK));
                    break;
                // Unknown keys are ignored, so extra entries in the text have no effect.
                default:
                    break;
            }
        }
        return state;
    }

    /**
     * Each field that differs adds one reason, in the order language, theme, dpi, UI mode, ROM
     * SDK. Equal states give an empty list.
     */
    static List<SystemStateChangeReason> getChangeReasons(SystemState cached, SystemState current) {
        List<SystemStateChangeReason> reasons = new ArrayList<>();
        // TextUtils.equals compares by content and accepts null on either side.
        if (!TextUtils.equals(cached.getLanguage(), current.getLanguage())) {
            reasons.add(SystemStateChangeReason.LANGUAGE_CHANGE);
        }
        if (!TextUtils.equals(cached.getThemeId(), current.getThemeId())) {
            reasons.add(SystemStateChangeReason.THEME_CHANGE);
        }
        if (cached.getDpi() != current.getDpi()) {
            reasons.add(SystemStateChangeReason.DPI_CHANGE);
        }
        if (cached.getUiMode() != current.getUiMode()) {
            reasons.add(SystemStateChangeReason.UI_MODE_CHANGE);
        }
        if (cached.getRomSdk() != current.getRomSdk()) {
            reasons.add(SystemStateChangeReason.ROM_SDK_CHANGE);
        }
        return reasons;
    }

    private static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
