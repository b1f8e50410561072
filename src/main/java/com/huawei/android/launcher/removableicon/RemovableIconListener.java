/*
 * Callback pair that addOnChangeListener accepts, one call for an icon's removal and one for its
 * recovery.
 */
package com.huawei.android.launcher.removableicon;

public interface RemovableIconListener {

    void onIconRecovered(RemovableIconInfo icon);

    void onIconRemoved(RemovableIconInfo icon);
}
