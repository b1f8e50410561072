package com.huawei.android.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.launcher.shortcuts.ShortcutInfoCompat;
import com.huawei.android.launcher.utils.Logger;

/**
 * Represents a workspace item that is launched through an intent.
 */
public class WorkspaceItemInfo extends ItemInfoWithIcon {
    /**
     * No disable flags are set.
     */
    public static final int DEFAULT = 0;

    private static final String TAG = "WorkspaceItemInfo";
    private CharSequence mTitle;
    /**
     * The intent used to start the application.
     */
    public Intent mIntent;

    /**
     * Indicates whether this shortcut should be disabled.
     */
    private int mShortcutDisabled = DEFAULT;

    /**
     * Reason why this shortcut disabled.
     */
    private CharSequence mDisabledMessage;

    /**
     * Indicates the icon resource
     */
    Intent.ShortcutIconResource mIconResource;

    public WorkspaceItemInfo() {
        mItemType = 1;
    }

    public WorkspaceItemInfo(WorkspaceItemInfo info) {
        super(info);
        setTitle(info.getTitle());
        if (info.mIntent != null) {
            // The intent is copied, so later edits do not reach the source. The icon resource and
            // user are shared references.
            mIntent = new Intent(info.mIntent);
        }
        mIconResource = info.mIconResource;
        mUser = info.mUser;
    }

    /**
    * @param si update si data.
    */
    public final void applyFromDeepShortcutInfo(ShortcutInfoCompat si) {
        if (si == null) {
            return;
        }
        mIntent = si.makeIntent();
        setTitle(si.getShortLabel());

        if (si.isEnabled()) {
            // Only bit 0x10 follows the shortcut's enabled state. Other disable bits are kept as
            // they were.
            mShortcutDisabled &= ~0x10;
        } else {
            mShortcutDisabled |= 0x10;
        }
        mDisabledMessage = si.getDisabledMessage();
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        // With null values nothing is written for title or intent. This happens after the
        // superclass has already been given the null values.
        if (values == null) {
            Logger.warn(TAG, "onAddToDatabase. Null values.");
            return;
        }

        String titleStr = getTitle() != null ? getTitle().toString() : null;
        values.put("title", titleStr);

        // A missing intent is stored as a null column rather than an empty string.
        String uri = mIntent != null ? mIntent.toUri(0) : null;
        values.put("intent", uri);
    }

    public CharSequence getDisabledMessage() {
        return mDisabledMessage;
    }

    public Intent.ShortcutIconResource getIconResource() {
        return mIconResource;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    public int getShortcutDisabled() {
        return mShortcutDisabled;
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public boolean isDisabled() {
        // Any set disable bit, from any source, makes the item disabled.
        return mShortcutDisabled != DEFAULT;
    }

    public final void removeAppDisableFlag(int mask) {
        // Only the bits in mask are cleared. A mask of 0 changes nothing.
        mShortcutDisabled &= ~mask;
    }

    public void setDisabledMessage(CharSequence disabledMessage) {
        mDisabledMessage = disabledMessage;
    }

    public void setIconResource(Intent.ShortcutIconResource iconResource) {
        mIconResource = iconResource;
    }


    public void setShortcutDisabled(int shortcutDisabled) {
        mShortcutDisabled = shortcutDisabled;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }
}
