/*
 * Stand-in for the HarmonyOS compatibility runtime's ability starter (ohos.ohos.ohos.ohos.ohos,
 * outside code): starts the ability an intent names as an Android activity.
 */
package ohos.ohos.ohos.ohos.ohos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public enum AbilityStarter {
    INSTANCE;

    /**
     * @throws IllegalArgumentException when the context or intent is missing
     */
    public void startAbility(Context context, Intent intent) {
        if (context == null || intent == null) {
            throw new IllegalArgumentException("context or intent is null");
        }
        Intent launchIntent = new Intent(intent);
        if (!(context instanceof Activity)) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(launchIntent);
    }
}
