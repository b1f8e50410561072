package com.huawei.android.launcher.abilityformmanager.recommend.builder;

import android.content.Context;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

/**
 * Calculator for cards manager module.
 */
public class CardManagerCalculator extends AbilityFormCalculator {
    /**
     * Constructor.
     *
     * @param context the context of Launcher
     * @param layout the layout id of ability form
     */
    public CardManagerCalculator(Context context, int layout) {
        super(context, layout);
    }

    /**
     * Constructor.
     *
     * @param context the context of Launcher
     * @param layout the {@link IFormLayout} of ability form
     */
    public CardManagerCalculator(Context context, IFormLayout layout) {
        super(context, layout);
    }

    @Override
    protected int[] getSpanSizeByConfig(int layoutStyle) {
        // The span comes only from the layout style, so two cards with the same style always get
        // the same span.
        return getSpanSize(layoutStyle);
    }

    @Override
    public int[] getSize() {
        Launcher launcher = Launcher.getLauncher();
        // Without a launcher there is no column system to measure against, so the base
        // calculator's size is used.
        if (launcher == null) {
            return super.getSize();
        }

        int[] size = new int[2];
        HwColumnSystem columnSystem = new HwColumnSystem(launcher);
        columnSystem.setColumnType(0);
        // Width and height are both measured on the column grid, so a 2x2 card comes out square.
        // Fractional pixels are truncated.
        size[0] = (int) columnSystem.getColumnWidth(mSpanX);
        size[1] = (int) columnSystem.getColumnWidth(mSpanY);
        return size;
    }

    /**
     * Get the span size of a layout style.
     *
     * @param layoutStyle the layout style of the card
     * @return span x and span y
     */
    public static int[] getSpanSize(int layoutStyle) {
        int[] spanInfo;
        // Style 4 maps to 4x4, 3 to 4x2 and 2 to 2x2. Any other value, including 1 and unknown
        // styles, falls back to 2x1. Each call returns a new array.
        if (layoutStyle == 4) {
            spanInfo = new int[]{4, 4};
        } else if (layoutStyle == 3) {
            spanInfo = new int[]{4, 2};
        } else if (layoutStyle == 2) {
            spanInfo = new int[]{2, 2};
        } else {
            spanInfo = new int[]{2, 1};
        }
        return spanInfo;
    }
}
