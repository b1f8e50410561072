/*
 * Callback contract for launcher lifecycle stages, with pre and post hooks around create, start,
 * finishing item binding, resume, pause and stop, plus one destroy hook. Every method has an empty
 * default, so an implementer overrides only the stages it needs.
 */
package com.huawei.android.launcher.productive.lifecycle;

import android.content.Context;
import android.os.Bundle;

/**
 * PcLifecycle
 */
public interface PcLifecycle {
    default void onPreCreate(Context context, Bundle savedInstanceState) {
    }

    default void onPostCreate(Context context, Bundle savedInstanceState) {
    }

    default void onPreStart(Context context) {
    }

    default void onPostStart(Context context) {
    }

    /**
     * The two binding hooks take no context, unlike every other hook.
     */
    default void onPreFinishBindingItems() {
    }

    default void onPostFinishBindingItems() {
    }

    default void onPreResume(Context context) {
    }

    default void onPostResume(Context context) {
    }

    default void onPrePause(Context context) {
    }

    default void onPostPause(Context context) {
    }

    default void onPreStop(Context context) {
    }

    default void onPostStop(Context context) {
    }

    default void onDestroy(Context context) {
    }
}
