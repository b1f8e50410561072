package com.huawei.android.launcher.quickstep.util.uioverrides;

import com.airbnb.lottie.model.KeyPath;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.common.manager.distribute.dm.EnhancedDeviceBasicInfo;

import java.util.Collections;
import java.util.List;

/**
 * The animations of a device icon in the recents device list while a task window is dragged to
 * another device: which animation plays, and which label the icon shows meanwhile.
 */
public final class LottieResource {
    private static final int NAME_OF_DEVICE = -1;

    private LottieResource() {
    }

    /** The state of a device icon and its animation. */
    public enum LottieStatus {
        L_UN_SELECT(0, "recents/device_select.json", NAME_OF_DEVICE, false),
        L_ON_SELECT(1, "recents/device_select.json", NAME_OF_DEVICE, false),
        L_ON_CONNECT(2, "recents/device_connect.json", R.string.recents_device_connecting, true),
        L_CONNECT_SUCCESS(3, "recents/device_success.json", NAME_OF_DEVICE, true),
        L_SUCCESS_NORMAL(4, "recents/device_select.json", NAME_OF_DEVICE, false),
        L_CONNECT_FAIL(5, "recents/device_fail.json", R.string.recents_device_connect_failed, true),
        L_FAIL_NORMAL(6, "recents/device_select.json", NAME_OF_DEVICE, false);

        private final int mStatus;
        private final String mJsonPath;
        private final int mNameId;
        private final boolean mIsPlayOnTop;

        LottieStatus(int status, String jsonPath, int nameId, boolean isPlayOnTop) {
            mStatus = status;
            mJsonPath = jsonPath;
            mNameId = nameId;
            mIsPlayOnTop = isPlayOnTop;
        }

        public int getStatus() {
            return mStatus;
        }

        public String getJsonPath() {
            return mJsonPath;
        }

        /** The label's string resource, or -1 for the device's own name. */
        public int getNameId() {
            return mNameId;
        }

        /** Whether the animation covers the device icon (the icon is hidden meanwhile). */
        public boolean isPlayOnTop() {
            return mIsPlayOnTop;
        }

        /** The layers recoloured with the theme: none, each animation keeps the colour of its state. */
        public List<KeyPath> getKeyPaths() {
            return Collections.emptyList();
        }
    }

    /** A move that was cancelled leaves the target device's icon unselected. */
    public static LottieStatus getCancelMoveLottieResource(EnhancedDeviceBasicInfo toDevice) {
        return LottieStatus.L_UN_SELECT;
    }
}
