package com.huawei.android.launcher;

import android.content.Context;

public class HwCustFolderImpl extends HwCustFolder {
    /**
     * Key passed to the cling controller together with the layout id.
     */
    public static final String KEY_FOLDER_SWIPE = "swipe.left.right";

    private static final int FOLDER_MAX_SIZE = 9;

    /**
     * Show folder swipe tip.
     *
     * @param clingController
     * @param folder
     */
    @Override
    public void showFolderSwipeTip(ClingController clingController, Folder folder) {
        if (folder == null || clingController == null) {
            return;
        }
        final FolderInfo folderInfo = folder.getInfo();
        int count = folderInfo.getFolderShortcutCount();
        // The tip is shown only for folders holding 9 or more shortcuts.
        if (count >= FOLDER_MAX_SIZE) {
            clingController.showClingById(R.layout.folder_swipe_left_right, KEY_FOLDER_SWIPE, false);
        }
    }

    /**
     * Dismiss folder swipe tip.
     *
     * @param clingController
     */
    @Override
    public void dismissFolderSwipeTip(ClingController clingController) {
        // A null controller is ignored.
        if (clingController == null) {
            return;
        }
        clingController.dismissClingById(R.layout.folder_swipe_left_right);
    }

    /**
     * Is folder swipe tip showing.
     *
     * @param clingController
     * @return true if showing.
     */
    @Override
    public boolean isFolderSwipeTipShowing(ClingController clingController) {
        // Showing means the controller has a shown cling for this layout id. A null controller
        // gives false.
        return clingController != null && clingController.getShownClingById(R.layout.folder_swipe_left_right) != null;
    }

    /**
     * Is show folder swipe tip.
     *
     * @param context app context.
     * @return true if the folder swipe setting is enabled.
     */
    @Override
    public boolean isShowFolderSwipe(Context context) {
        if (context == null) {
            return false;
        } else {
            // Only the exact string "true" enables it. An unset (null) or any other value gives
            // false.
            return Boolean.TRUE.toString().equals(
                    android.provider.Settings.System.getString(context.getContentResolver(),
                            "hw_launcher_folder_swipe"));
        }
    }
}
