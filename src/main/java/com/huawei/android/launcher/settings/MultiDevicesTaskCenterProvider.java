/*
 * Answers provider calls from a settings app about the multi-device task center switch: whether it
 * is shown, an on/off summary, and a search entry that opens MultiDevicesTaskCenterActivity. call
 * dispatches on the method name; a null name gets an empty Bundle and unknown names go to the base
 * provider.
 */
package com.huawei.android.launcher.settings;

import android.content.res.Resources;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.huawei.android.launcher.BaseContentProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.Utils;
import com.huawei.android.launcher.utils.Logger;

public class MultiDevicesTaskCenterProvider extends BaseContentProvider {


    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (method == null) {
            return new Bundle();
        }

        switch (method) {
            case "isShow": {
                return isShow();
            }
            case "getSummary": {
                return getSummary();
            }
            case "getDynamicSearchData": {
                return getDynamicSearchData(extras);
            }
            default: {
                return super.call(method, arg, extras);
            }
        }
    }

    private Bundle isShow() {
        Bundle bundle = new Bundle();
        Boolean isShow=Utils.isShowSuperRecentSwitch(getContext().getContentResolver());
        bundle.putBoolean("isShow",isShow);
        return bundle;
    }

    private Bundle getSummary() {
        // Starts as the off string and becomes the on string only when the stored status is
        // exactly "true"; an unset setting reads as "true", so it shows on.
        String summary = getStringById(R.string.switch_off);
        if (MultiDevicesTaskCenterUtils.getSwitchStatus(getContext().getContentResolver())
                .equals(String.valueOf(true))) {
            summary = getStringById(R.string.switch_on);
        }
        Bundle bundle = new Bundle();
        bundle.putString("summary", summary);
        return bundle;
    }

    private Bundle getDynamicSearchData(Bundle extras) {
        String reference = "";

        // Reading the extras can throw BadParcelableException; it is logged and reference stays
        // empty, which then falls into the unsupported case below.
        try {
            if (extras != null) {
                reference = extras.getString("data_key_reference", "");
            }
        } catch (BadParcelableException e) {
            Logger.err("MultiDevicesTaskCenterProvider ", "get dynamic search data extra failed");
        }

        Bundle bundle = new Bundle();
        // Only the "multiDevicesTask" reference is answered; any other, including empty, gets the
        // shared Bundle.EMPTY instead of the new bundle.
        if (!"multiDevicesTask".equals(reference)) {
            Logger.err("MultiDevicesTaskCenterProvider ", reference + " not support search");
            return Bundle.EMPTY;
        }

        // The title, action, target class and target package together let the caller build an
        // intent that opens the settings activity.
        bundle.putString("dynamic_title", getStringById(R.string.multi_devices_task_center_title));
        bundle.putString("dynamic_intent_action", "com.huawei.controlcenter.collaboration.EXTRA_SUB_SWITCHES");
        bundle.putString("dynamic_intent_target_class",
                "com.huawei.android.launcher.settings.MultiDevicesTaskCenterActivity");
        bundle.putString("dynamic_intent_target_package", "com.huawei.android.launcher");
        return bundle;
    }

    private String getStringById(int id) {
        Resources resources = getContext().getResources();
        return resources.getString(id);
    }
}
