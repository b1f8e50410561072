/*
 * Starts an ability by passing the context and intent to the shared AbilityStarter instance.
 */
package com.huawei.ohos.localability;

import android.content.Context;
import android.content.Intent;

import ohos.ohos.ohos.ohos.ohos.AbilityStarter;

public class AbilityUtils {
    public static void startAbility(Context context, Intent intent) {
        AbilityStarter.INSTANCE.startAbility(context, intent);
    }
}
