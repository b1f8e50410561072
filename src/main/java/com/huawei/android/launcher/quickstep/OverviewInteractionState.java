package com.huawei.android.launcher.quickstep;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.MainThreadInitializedObject;

/**
 * What the launcher's overview tells the system UI (the back button's alpha; the system UI that
 * draws it is not here, so the request is logged) and what it learns
 * from it (the system UI state flags; bit 0 marks a special mode in which every swipe goes home).
 */
public class OverviewInteractionState {
    public static final MainThreadInitializedObject<OverviewInteractionState> INSTANCE =
            new MainThreadInitializedObject<>(OverviewInteractionState::new);
    private static final String TAG = "OverviewInteractionState";
    private int mSystemUiStateFlags;

    private OverviewInteractionState(Context context) {
    }

    public int getSystemUiStateFlags() {
        return mSystemUiStateFlags;
    }

    public void setSystemUiStateFlags(int systemUiStateFlags) {
        mSystemUiStateFlags = systemUiStateFlags;
    }

    public void setBackButtonAlpha(float alpha, boolean animate) {
        Logger.info(TAG, "setBackButtonAlpha " + alpha + " animate=" + animate);
    }
}
