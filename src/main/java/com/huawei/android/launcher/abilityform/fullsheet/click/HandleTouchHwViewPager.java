/*
 * A view pager that reports a click outside the hot area each time a touch is released, passing
 * the icon item given to setIconItemInfo. Every event then goes on to the normal pager handling.
 */
package com.huawei.android.launcher.abilityform.fullsheet.click;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

public class HandleTouchHwViewPager extends HwViewPager {
    /**
     * Stays null until setIconItemInfo is called, and is passed to the reporter as it is.
     */
    private ItemInfo mIconItemInfo;
    public HandleTouchHwViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // Only ACTION_UP reports, so one gesture gives one report; the event still reaches super
        // so paging keeps working.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            AbilityFormReporterUtil.reportClickNotHotAreaWhileSelect(getContext(), mIconItemInfo);
        }
        return super.onTouchEvent(event);
    }

    public void setIconItemInfo(ItemInfo itemInfo) {
        mIconItemInfo = itemInfo;
    }
}
