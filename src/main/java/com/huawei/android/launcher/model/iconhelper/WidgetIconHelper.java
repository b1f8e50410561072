package com.huawei.android.launcher.model.iconhelper;

import android.view.View;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;

import java.util.List;

public class WidgetIconHelper extends BaseIconHelper {
    @Override
    public boolean isAvailable(View child, ItemInfo itemInfo) {
        return child instanceof LauncherAppWidgetHostView;
    }

    @Override
    public void relayoutOneChild(View child, CellNumCalculator calculator, List<View> unSupport, boolean isBadgeReload, boolean isTextEdtiModeExternalChange) {
        if(child != null && unSupport != null){
            unSupport.add(child);
        }
    }
}
