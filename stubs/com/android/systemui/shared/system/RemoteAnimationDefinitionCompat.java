/*
 * Stand-in for the system UI's shared class com.android.systemui.shared.system.RemoteAnimationDefinitionCompat
 * (not served by any registry): which window transitions an activity animates itself, handed on to the
 * framework's RemoteAnimationDefinition.
 */
package com.android.systemui.shared.system;

import android.view.RemoteAnimationDefinition;

public class RemoteAnimationDefinitionCompat {
    private final RemoteAnimationDefinition mWrapped = new RemoteAnimationDefinition();

    /** Animates the transition for windows of the activity type activityTypeFilter with adapter. */
    public void addRemoteAnimation(int transition, int activityTypeFilter, RemoteAnimationAdapterCompat adapter) {
        mWrapped.addRemoteAnimation(transition, activityTypeFilter, adapter.getWrapped());
    }

    RemoteAnimationDefinition getWrapped() {
        return mWrapped;
    }
}
