package com.huawei.android.launcher.abilityform;

import android.text.TextUtils;
import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.decouple.click.ClickEventObserver;
import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.utils.Logger;

/**
 * preset click responded when hitting some views.
 */
public class CloneAppViewClickEventObserver implements ClickEventObserver {
    private static final String TAG = "CloneAppViewClickEventObserver";

    /**
     * Set by isAvailableForClickEvent, then used and cleared by handleClickEvent.
     */
    private ItemInfo mItemInfo;

    /**
     * check if apply for the current view.
     *
     * @param view current view
     * @return boolean true if apply for the current view
     */
    @Override
    public boolean isAvailableForClickEvent(View view) {
        if (view == null) {
            return false;
        }

        // A form id of 0 means none is recorded, so no click is intercepted.
        if (ExitAppAnimationManager.getInstance().getAbilityFormId() == 0) {
            return false;
        }

        // A view whose tag is not an ItemInfo resets mItemInfo, so the checks below never
        // run on an earlier item.
        if (view.getTag() instanceof ItemInfo) {
            mItemInfo = (ItemInfo) view.getTag();
        } else {
            mItemInfo = null;
        }

        if (mItemInfo == null) {
            return false;
        }

        // Applies only when the item's package matches the recorded child icon package.
        if (!TextUtils.equals(mItemInfo.getInfoPackageName(),
            ExitAppAnimationManager.getInstance().getChildIconPackageName())) {
            return false;
        }

        if (!(mItemInfo instanceof ShortcutInfo)) {
            Logger.info(TAG, "itemInfo not shortcutInfo");
            return false;
        }

        return true;
    }

    /**
     * run custom operations after clicking the current view.
     */
    @Override
    public void handleClickEvent() {
        // For a clone app the form id is cleared only if the clicked shortcut is the clone itself;
        // otherwise it is always cleared. mItemInfo is reset in both cases.
        if (ExitAppAnimationManager.getInstance().getIsCloneApp()) {
            if (mItemInfo instanceof ShortcutInfo) {
                if (((ShortcutInfo) mItemInfo).isCloneApp) {
                    Logger.info(TAG, "Clone App, clear form id");
                    ExitAppAnimationManager.getInstance().clearAbilityFormId();
                }
            }
        } else {
            Logger.info(TAG, "clear form id");
            ExitAppAnimationManager.getInstance().clearAbilityFormId();
        }
        mItemInfo = null;
    }
}
