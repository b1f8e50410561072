/*
 * Grid view that, when its height is wrap_content, measures with a practically unbounded AT_MOST
 * height, letting GridView grow to fit all its rows whatever height the parent offered.
 */
package com.huawei.android.launcher.powersavemode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PowerSaveAddGridView extends GridView {

    /**
     * -1 >>> 3 is 536870911 (2^29 - 1), a positive size that fits within a MeasureSpec's size
     * bits.
     */
    private static final int MEASURESPEC_MAX = -1 >>> 3;

    public PowerSaveAddGridView(Context context) {
        super(context);
    }

    public PowerSaveAddGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PowerSaveAddGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightSpec;

        if (getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
            heightSpec = MeasureSpec.makeMeasureSpec(MEASURESPEC_MAX, MeasureSpec.AT_MOST);
        } else {
            heightSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
