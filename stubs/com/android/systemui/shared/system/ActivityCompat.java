/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.ActivityCompat (not served
 * by any registry): the activity's hidden calls the launcher uses.
 */
package com.android.systemui.shared.system;

import android.app.Activity;

public class ActivityCompat {
    private final Activity mWrapped;

    public ActivityCompat(Activity activity) {
        mWrapped = activity;
    }

    /** Lets the activity animate the transitions of the definition itself. */
    public void registerRemoteAnimations(RemoteAnimationDefinitionCompat definition) {
        mWrapped.registerRemoteAnimations(definition.getWrapped());
    }
}
