/*
 * Stand-in for Huawei's UI kit sub-tab listener, com.huawei.uikit.hwsubtab.widget.HwSubTabListener: told
 * when a sub-tab is selected, left or selected again. The stand-in's tab strip manages no fragments, so
 * the transaction it passes is null.
 */
package com.huawei.uikit.hwsubtab.widget;

import androidx.fragment.app.FragmentTransaction;

public interface HwSubTabListener {
    void onSubTabSelected(HwSubTab tab, FragmentTransaction ft);

    void onSubTabUnselected(HwSubTab tab, FragmentTransaction ft);

    void onSubTabReselected(HwSubTab tab, FragmentTransaction ft);
}
