/*
 * Lifecycle hook held as one eagerly created instance. About 150 ms after each post-resume it
 * queues CommandConsumer.consume on a helper executor's handler, and on destroy it releases the
 * exit-animation bitmap.
 */
package com.huawei.android.launcher.abilityform.composite.core;

import android.content.Context;

import com.huawei.android.launcher.exitapp.ExitAppAnimationManager;
import com.huawei.android.launcher.lifecycle.Lifecycle;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;

/**
 * Life consume the Command
 */
public class LauncherLifeConsumeCommand implements Lifecycle {
    private static final String TAG = "LauncherLifeConsumeCommand";

    /**
     * This is how long consumption waits after onPostResume before it starts.
     */
    private static final long DELAY_MILLI = 150L;

    private static final LauncherLifeConsumeCommand INSTANCE = new LauncherLifeConsumeCommand();

    private LauncherLifeConsumeCommand() {
    }

    @Override
    public void onPostResume(Context context) {
        Logger.info(TAG, "onPostResume");
        // The consume call runs on the helper executor's handler, not on the caller's thread.
        ExecutorsEx.EXTERNAL_HELPER_EXECUTOR.getHandler().postDelayed(
                () -> CommandConsumer.getInstance().consume(), DELAY_MILLI);
    }

    @Override
    public void onDestroy(Context context) {
        ExitAppAnimationManager.getInstance().releaseExitAbilityBitmap();
    }

    public static LauncherLifeConsumeCommand getInstance() {
        return INSTANCE;
    }
}
