package com.huawei.android.launcher.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 * Applies the system's activity open or close transition to the activity that is being started or
 * finished. The animations are looked up by name, first among the vendor's framework resources and
 * then among Android's own.
 */
public class HwAnimationReflection {
    /**
     * The transition of an activity that opens.
     */
    public static final int TRANSITION_OPEN = 1;

    /**
     * The transition of an activity that closes.
     */
    public static final int TRANSITION_CLOSE = 2;

    private static final String TAG = "HwAnimationReflection";

    private static final String[] ANIM_PACKAGES = {"androidhwext", "android"};

    private final Context mContext;

    public HwAnimationReflection(Context context) {
        mContext = context;
    }

    /**
     * Overrides the pending transition of the activity with the open (1) or close (2) animations.
     * Does nothing for a context that is no activity, another type, or animations not found.
     */
    public void overrideTransition(int type) {
        if (!(mContext instanceof Activity)) {
            return;
        }
        String prefix;
        if (type == TRANSITION_OPEN) {
            prefix = "activity_open_";
        } else if (type == TRANSITION_CLOSE) {
            prefix = "activity_close_";
        } else {
            Logger.warn(TAG, "overrideTransition unknown type " + type);
            return;
        }
        Resources resources = mContext.getResources();
        for (String animPackage : ANIM_PACKAGES) {
            int enterAnim = resources.getIdentifier(prefix + "enter", "anim", animPackage);
            int exitAnim = resources.getIdentifier(prefix + "exit", "anim", animPackage);
            if (enterAnim != 0 && exitAnim != 0) {
                ((Activity) mContext).overridePendingTransition(enterAnim, exitAnim);
                return;
            }
        }
        Logger.warn(TAG, "overrideTransition no animation for type " + type);
    }
}
