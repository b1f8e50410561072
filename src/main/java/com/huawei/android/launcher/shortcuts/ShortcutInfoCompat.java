package com.huawei.android.launcher.shortcuts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;

import com.huawei.android.launcher.compat.UserHandleCompat;

/**
 * A deep shortcut that an app publishes (android.content.pm.ShortcutInfo), as the launcher reads it.
 */
public class ShortcutInfoCompat {
    /**
     * The intent category that marks an item's intent as a deep shortcut.
     */
    public static final String INTENT_CATEGORY = "com.android.launcher3.DEEP_SHORTCUT";

    /**
     * The intent extra that holds the shortcut's id.
     */
    public static final String EXTRA_SHORTCUT_ID = "shortcut_id";

    private final ShortcutInfo mShortcutInfo;

    public ShortcutInfoCompat(ShortcutInfo shortcutInfo) {
        mShortcutInfo = shortcutInfo;
    }

    public ShortcutInfo getShortcutInfo() {
        return mShortcutInfo;
    }

    /**
     * The intent a home-screen item keeps for this shortcut: the publishing package and activity,
     * the deep-shortcut category and the shortcut's id.
     */
    public Intent makeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN)
            .addCategory(INTENT_CATEGORY)
            .setPackage(getPackage())
            .putExtra(EXTRA_SHORTCUT_ID, getId())
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (getActivity() != null) {
            intent.setComponent(getActivity());
        }
        return intent;
    }

    public String getPackage() {
        return mShortcutInfo.getPackage();
    }

    public String getId() {
        return mShortcutInfo.getId();
    }

    public CharSequence getShortLabel() {
        return mShortcutInfo.getShortLabel();
    }

    public CharSequence getLongLabel() {
        return mShortcutInfo.getLongLabel();
    }

    public ComponentName getActivity() {
        return mShortcutInfo.getActivity();
    }

    public UserHandleCompat getUserHandle() {
        return UserHandleCompat.fromUser(mShortcutInfo.getUserHandle());
    }

    public boolean isPinned() {
        return mShortcutInfo.isPinned();
    }

    public boolean isDeclaredInManifest() {
        return mShortcutInfo.isDeclaredInManifest();
    }

    public boolean isEnabled() {
        return mShortcutInfo.isEnabled();
    }

    public boolean isDynamic() {
        return mShortcutInfo.isDynamic();
    }

    public int getRank() {
        return mShortcutInfo.getRank();
    }

    public CharSequence getDisabledMessage() {
        return mShortcutInfo.getDisabledMessage();
    }

    @Override
    public String toString() {
        return mShortcutInfo.toString();
    }
}
