/*
 * Text view at the bottom of the recents screen whose width and bottom margin are recomputed each
 * time it, or an ancestor, becomes visible or invisible. onVisibilityChanged sets the width to 82%
 * of the cached screen width. It then asks the recents orientation handler to apply a bottom
 * margin, which getBottomMargin picks by orientation and device type. setVisibility starts a
 * fade-in whenever the view is made visible.
 */
package com.huawei.android.launcher;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.quickstep.TouchInteractionService;
import com.huawei.android.launcher.quickstep.util.LayoutUtils;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;
import com.huawei.android.launcher.quickstep.util.TaskViewUtils;

public class RecentsViewBottomNotifyView extends AppCompatTextView {
    /**
     * Fraction of the cached screen width used as the view's width; for a 1080 px wide screen,
     * round(1080 * 0.82) = round(885.6) = 886 px.
     */
    private static final float BOTTOM_NOTIFY_WIDTH_RATIO = 0.82F;

    public RecentsViewBottomNotifyView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        super.onVisibilityChanged(view, visibility);
        // GONE takes no space, so layout is only adjusted for VISIBLE or INVISIBLE.
        if (visibility == View.GONE) {
            return;
        }

        if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
            int bottomNotifyWidth = Math.round(LayoutUtil.getCacheScreenSize(getContext()).x
                    * BOTTOM_NOTIFY_WIDTH_RATIO);
            int marginBottom = getBottomMargin();
            RecentsAnimUtils.getRecentsOrientationHandler().setMargins(lp, new Rect(0, 0, 0, marginBottom));
            // setLayoutParams requests a new layout, so it is skipped when the width already
            // matches; the margin has already been written into the same params object above.
            if (lp.width != bottomNotifyWidth) {
                lp.width = bottomNotifyWidth;
                setLayoutParams(lp);
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The fade-in is started before the view actually becomes visible; other visibility values
        // only pass through.
        if (visibility == View.VISIBLE) {
            TaskViewUtils.doFadeInAnimation(this);
        }
        super.setVisibility(visibility);
    }

    /**
     * True only when the device is foldable and currently in full display mode; used to choose the
     * unfolded margins.
     */
    private boolean isFoldableAndOpenState() {
        return FoldDeviceManager.isFoldable() && FoldDeviceManager.isFullDisplayMode();
    }

    /**
     * 获取最近任务底部提示语bottom间距
     *
     * @return bottom间距
     */
    public int getBottomMargin() {
        int marginBottom;
        // Landscape is read through Utilities from the context when TouchInteractionService
        // reports a third-party home, otherwise from LayoutUtils. In each orientation a pad is
        // checked before an open foldable, and every other device takes the phone dimension.
        if (getContext() != null && (TouchInteractionService.isThirdHome()
                ? Utilities.isLandscape(getContext()) : LayoutUtils.isLandscape())) {
            if (Utilities.isPad()) {
                marginBottom = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.recents_bottom_notify_pad_margin_bottom_land);
            } else if (isFoldableAndOpenState()) {
                marginBottom = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.recents_bottom_notify_unfold_margin_bottom_land);
            } else {
                marginBottom = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.recents_bottom_notify_phone_margin_bottom_land);
            }
        } else {
            if (Utilities.isPad()) {
                marginBottom = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.recents_bottom_notify_pad_margin_bottom);
            } else if (isFoldableAndOpenState()) {
                marginBottom = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.recents_bottom_notify_unfold_margin_bottom);
            } else {
                marginBottom = getContext().getResources()
                        .getDimensionPixelSize(R.dimen.recents_bottom_notify_phone_margin_bottom);
            }
        }
        return marginBottom;
    }
}
