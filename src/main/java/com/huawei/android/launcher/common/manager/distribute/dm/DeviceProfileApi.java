package com.huawei.android.launcher.common.manager.distribute.dm;

import android.content.Context;

import com.huawei.android.launcher.utils.Logger;
import com.huawei.profile.client.profile.ProfileHelper;

import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Device profile API of device manager.
 *
 */
public class DeviceProfileApi {
    private static final String TAG = "DeviceProfileApi-DM";
    /**
     * Used only for its checkAccessible() gate on both execute methods.
     */
    private static final Accessible ACCESSIBLE = new OwnerUserOnlyApi();

    /**
     * Synchronous execute with a profile client.
     *
     * @param context android context.
     * @param function function applied to the profile client.
     * @param <T> result will be return.
     */
    public static <T> void syncExecuteEx(final Context context, Function<ProfileClientApi, T> function) {
        if (!ACCESSIBLE.checkAccessible()) {
            Logger.warn(TAG, "access not match");
            return;
        }
        if (context == null || function == null) {
            Logger.warn(TAG, "context or function is empty");
            return;
        }
        // When the helper gives no client, the function is skipped and an empty list goes back to
        // the helper. Since this method is void, the function's result never reaches its caller.
        ProfileHelper.getInstance(context).syncExecuteEx(optional -> {
            if (!optional.isPresent()) {
                return Collections.emptyList();
            }
            return function.apply(new ProfileClientApi(optional.get()));
        });
    }

    /**
     * Asynchronous execute with a profile client.
     *
     * @param context android context.
     * @param runnable  runnable.
     */
    public static void asyncExecuteEx(final Context context, Consumer<ProfileClientApi> runnable) {
        if (!ACCESSIBLE.checkAccessible()) {
            return;
        }
        if (context == null || runnable == null) {
            return;
        }
        // When no client is present, the runnable is skipped without notice. Unlike syncExecuteEx,
        // failed checks here return without a log.
        ProfileHelper.getInstance(context.getApplicationContext()).asyncExecuteEx(optional -> {
            if (optional.isPresent()) {
                runnable.accept(new ProfileClientApi(optional.get()));
            }
        });
    }
}
