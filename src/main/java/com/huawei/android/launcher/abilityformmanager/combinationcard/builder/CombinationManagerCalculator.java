package com.huawei.android.launcher.abilityformmanager.combinationcard.builder;

import android.content.Context;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.abilityform.calculator.FormCombinationCalculator;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

/**
 * CombinationManagerCalculator : answer span by using sizeType
 */
public class CombinationManagerCalculator extends FormCombinationCalculator {
    /**
     * Constructor
     *
     * @param context context
     * @param sizeType it is combination cards size type  ,this parameter help to calculate span x and y
     */
    public CombinationManagerCalculator(Context context, int sizeType) {
        super(context, sizeType);
    }

    /**
     * Constructor
     *
     * @param context context
     * @param formLayout it is combinationCard formLayout, contain type and span info
     */
    public CombinationManagerCalculator(Context context, IFormLayout formLayout) {
        super(context, formLayout);
    }

    @Override
    protected int[] getSpanSizeByConfig(int cardSizeType) {
        // Spans come from the fixed size table below rather than the base class configuration.
        return getSpanSize(cardSizeType);
    }

    /**
     * update formCombinationInfo info : with span info
     *
     * @param info formCombinationInfo need update
     */
    public void updateInfo(FormCombinationInfo info) {
        if (info == null) {
            return;
        }
        // The minimum span equals the span, so the card is never smaller than its placed size.
        info.setSpanX(mSpanX);
        info.setSpanY(mSpanY);
        info.setMinSpanX(mSpanX);
        info.setMinSpanY(mSpanY);
    }

    /**
     * get combination card pixel width and height by the span of combination cards from the column system,
     * falls back to the default calculation when there is no launcher
     *
     * @return combination card pixel width and height
     */
    @Override
    public int[] getSize() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            // Without a launcher there is no column system to measure against.
            return super.getSize();
        }

        int[] result = new int[2];
        HwColumnSystem hwColumn = new HwColumnSystem(launcher);
        hwColumn.setColumnType(0);

        // Both dimensions use column width, so height is the width of spanY columns. For example,
        // a 2x2 card is square.
        result[0] = (int) hwColumn.getColumnWidth(mSpanX);
        result[1] = (int) hwColumn.getColumnWidth(mSpanY);
        return result;
    }

    /**
     * get span size of combination card by sizeType
     *
     * @param sizeType formManager define
     * @return span of formLayout
     */
    public static int[] getSpanSize(int sizeType) {
        // Type 3 gives {4, 2} and type 4 gives {4, 4}. Every other type, including 1 and 2, gives
        // {2, 2}.
        if (sizeType == 3) {
            return new int[] {4, 2};
        }
        if (sizeType == 4) {
            return new int[] {4, 4};
        }
        return new int[] {2, 2};
    }
}
