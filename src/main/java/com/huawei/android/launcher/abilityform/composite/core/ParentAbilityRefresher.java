/*
 * Contract for a component that performs a refresh when asked.
 */
package com.huawei.android.launcher.abilityform.composite.core;

public interface ParentAbilityRefresher {
    void refresh();
}
