/*
 * Answers a call-method request with the current cellNumX count and the icon size from
 * getIconSize(true), both taken from the CellNumCalculator for the given context. A null context
 * yields an empty Bundle with neither key, so callers must check for the keys before using them.
 */
package com.huawei.android.launcher.hiboard;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.launcher.badge.impl.ICallMethodTask;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.provider.launcherprovider.BaseCallMethodInvoker;
import com.huawei.android.launcher.utils.Logger;

class RecentNumberCallMethodHandler implements ICallMethodTask {
    @Override
    public Bundle doBusiness(Context context, BaseCallMethodInvoker.CallMethodParams params) {
        if (context == null) {
            Logger.warn("RecentNumberCallMethodHandler ",
                "getRecentAppsMaxDisplayItem's input parameters occurs null exception");
            return new Bundle();
        }
        CellNumCalculator calculator = CellNumCalculator.getInstance(context);
        Bundle bundle = new Bundle();
        int cellNum = calculator.getCellNumX();
        bundle.putInt("cellNumX", cellNum);
        bundle.putFloat("iconSize", calculator.getIconSize(true));
        Logger.info("RecentNumberCallMethodHandler ", "recent app cellNum:" + cellNum);
        return bundle;
    }
}
