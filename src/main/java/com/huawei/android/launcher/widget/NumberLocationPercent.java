package com.huawei.android.launcher.widget;

import java.text.NumberFormat;

public class NumberLocationPercent {
    /**
     * The function to get String Statement of a percentage number, for example, 51 to 51%.
     *
     * @param sourceNumber The source number of the double, the format is from 0 to 100.
     * @param afterDecimalNumber The minimum length of the result after the decimal.
     * @return The String of the source number in percentage, for example, 78.3% or 8% .
     */
    public static String getPercentage(double sourceNumber, int afterDecimalNumber) {
        NumberFormat percentageInstance = NumberFormat.getPercentInstance();
        percentageInstance.setMinimumFractionDigits(afterDecimalNumber);
        // The percent formatter multiplies by 100, so the 0–100 input is scaled down first. For
        // example, 78.3 with 1 digit gives "78.3%", styled for the default locale.
        return percentageInstance.format(sourceNumber / 100.0);
    }
}
