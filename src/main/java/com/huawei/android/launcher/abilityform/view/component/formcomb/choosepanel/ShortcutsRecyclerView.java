/*
 * A RecyclerView subclass built on the HwRecyclerView widget. It adds nothing beyond the
 * two-argument constructor that layout inflation uses.
 */
package com.huawei.android.launcher.abilityform.view.component.formcomb.choosepanel;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

public class ShortcutsRecyclerView extends HwRecyclerView {
    public ShortcutsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
