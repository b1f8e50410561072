/*
 * Resets the simulated screen size and large-screen flag, recomputes screen state from
 * HomeScreenManager's usable size, density and multi-window mode, then sizes for PC from the
 * previous usable size and the PC home dialog's context, sets portrait mode and logs the uiMode.
 */
package com.huawei.android.launcher.productive;

import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.utils.Logger;

class PcHomeLauncher$1 implements Runnable {
    PcHomeLauncher$1() {
    }

    public void run() {
        HomeScreenManager mHsm = HomeScreenManager.getInstance();
        Utilities.SIM_SCREEN_WIDTH = 0;
        Utilities.SIM_SCREEN_HEIGHT = 0;
        Utilities.sIsScreenLarge = false;
        Utilities.updateScreenStates(mHsm.getUsableWidth(), mHsm.getUsableHeight(), mHsm.getUsableDensity(), mHsm.isInMultiWindowMode());
        Utilities.updateScreenSizeForPc(mHsm.getPreviousUsableWidth(), mHsm.getPreviousUsableHeight(), HomeScreenManager.getInstance().getPcHomeDialog().getContext());
        Utilities.setIsPortraitForPC(HomeScreenManager.getInstance().isPortrait());
        Logger.info(PcHomeLauncher.TAG, "Current Mode:" + HomeScreenManager.getInstance().getPcHomeDialog().getContext().getResources().getConfiguration().uiMode);
    }
}
