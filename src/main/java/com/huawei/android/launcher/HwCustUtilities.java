/*
 * Base customization hooks for app-name text whose methods only log or return false or 0;
 * subclasses such as HwCustUtilitiesImpl override them to apply a two-line layout.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.widget.TextView;

import com.huawei.android.launcher.utils.Logger;

/**
 * HwCustUtilities.
 */

public class HwCustUtilities {

    public void setTextTwoLines(Context context, TextView textView, float fontSize, int IsSingleLine) {
        Logger.verbose("setTextTwoLines");
    }

    public float getCustTwoLinesFontSize(Context context) {
        return 0;
    }

    public void setContext(Context context) {
        Logger.verbose("setContext");
    }

    /*
     *check whether support two line
     */
    public boolean isSupportTwoLine() {
        return false;
    }
}
