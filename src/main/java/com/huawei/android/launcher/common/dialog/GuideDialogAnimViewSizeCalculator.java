/*
 * Sizing strategy for the animation containers of guide dialogs. calcAnimViewSize sets start and
 * end margins from dp integer resources. setHeightForAnimViewContainer sets the container height
 * to two-thirds of the dialog width after subtracting margins. It falls back to the screen width
 * when the window width is not positive.
 */
package com.huawei.android.launcher.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.android.launcher.R;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LayoutUtil;

/**
 * 引导弹窗的动画页宽高计算器
 *
 */

public class GuideDialogAnimViewSizeCalculator implements AnimViewSizeCalcStrategy {
    @Override
    public void calcAnimViewSize(Context context, FrameLayout frameLayout) {
        if (context == null || frameLayout == null) {
            return;
        }

        // 采用适配后的固定值
        if (!(frameLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        // Only LinearLayout params receive margins here; other params are left unchanged.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        // dp values from integer resources are converted to pixels and truncated by the int cast.
        layoutParams.setMarginStart((int) LayoutUtil.dpToPx(context,
                context.getResources().getInteger(R.integer.guide_dialog_margin_start_dp_num)));
        layoutParams.setMarginEnd((int) LayoutUtil.dpToPx(context,
                context.getResources().getInteger(R.integer.guide_dialog_margin_end_dp_num)));
    }

    public void setHeightForAnimViewContainer(Context context, AlertDialog dialogInstance, FrameLayout frameLayout) {
        if (context == null || dialogInstance == null || frameLayout == null) {
            return;
        }
        // 获取对话框的window
        Window window = dialogInstance.getWindow();
        // Window widths such as MATCH_PARENT (-1) or WRAP_CONTENT (-2) are not positive, which
        // selects the screen-based fallback.
        int dialogWidth = window.getAttributes().width;
        if (dialogWidth <= 0) {
            Point screenSize = CellNumCalculator.getScreenSize(context);
            float startMarginPx = LayoutUtil.dpToPx(context,
                    context.getResources().getInteger(R.integer.guide_dialog_margin_start_dp_num));
            // The end margin reuses the start-margin value; the end-margin resource is not read
            // here.
            float endMarginPx = startMarginPx;
            dialogWidth = (int) (screenSize.x - (startMarginPx + endMarginPx));
        }
        float startMarginPx = LayoutUtil.dpToPx(context,
                context.getResources().getInteger(R.integer.guide_dialog_margin_start_dp_num));
        float endMarginPx = startMarginPx;
        // The margins are subtracted after the fallback as well. For example, with a 1080 px
        // screen and 72 px margins, the fallback gives 1080 - 144 = 936, this line gives 792, and
        // the height becomes 528.
        dialogWidth -= startMarginPx + endMarginPx;
        // Without layout params the container height stays unchanged.
        if (frameLayout.getLayoutParams() == null) {
            return;
        }
        // 动画容器高度为宽度的 2/3
        frameLayout.getLayoutParams().height = (int) (dialogWidth * 0.6666667F);
    }
}
