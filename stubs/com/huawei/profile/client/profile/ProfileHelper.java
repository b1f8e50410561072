/*
 * Stand-in for Huawei's com.huawei.profile.client.profile.ProfileHelper, which connects to the
 * cross-device profile service and runs work with the connected client. The service is not on this
 * host: the work always receives an empty client, as after a refused connection.
 */
package com.huawei.profile.client.profile;

import android.content.Context;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public class ProfileHelper {
    private static final ProfileHelper INSTANCE = new ProfileHelper();

    public static ProfileHelper getInstance(Context context) {
        return INSTANCE;
    }

    public <T> T syncExecuteEx(Function<Optional<ProfileClient>, T> function) {
        return function.apply(Optional.empty());
    }

    public void asyncExecuteEx(Consumer<Optional<ProfileClient>> consumer) {
        consumer.accept(Optional.empty());
    }
}
