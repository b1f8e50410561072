/*
 * Lays out the cockpit dock row. It measures with the cockpit icon cell width and the dock cell
 * height, shifts the child container to the icon cell padding, and recolors the icons after every
 * layout pass. It also hands out icon image views by index for the animation manager.
 */
package com.huawei.android.launcher.cockpitcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;

import java.util.Optional;

/**
 * CockpitControlCellLayout for application floating window.
 */
public class CockpitControlCellLayout extends CellLayout {

    public CockpitControlCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changedValue, int left, int top, int right, int bottom) {
        super.onLayout(changedValue, left, top, right, bottom);

        int leftPos = getPaddingLeft();
        int topPos = getPaddingTop();
        int rightPos = right - left - getPaddingRight();
        int bottomPos = bottom - top - getPaddingBottom();
        // shift children so they start at the icon cell padding instead of the left padding
        int restoreOffset = mLauncher.getApplicationContext().getResources()
            .getDimensionPixelSize(R.dimen.cockpit_control_icon_cell_padding) - leftPos;

        // For example, a left padding of 8 and an icon cell padding of 12 give a restoreOffset of
        // 4, so the container starts at 12 instead of 8. Both edges move by 4, which keeps its
        // width.
        getShortcutsAndWidgets().layout(leftPos + restoreOffset, topPos,
            rightPos + restoreOffset, bottomPos);
        // Recoloring here makes the icons pick up the wallpaper text color each time the dock is
        // laid out.
        adjustIconColor(getShortcutsAndWidgets());
    }

    private void adjustIconColor(ShortcutAndWidgetContainer container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof CockpitControlIcon) {
                ((CockpitControlIcon) child).adjustIconColor();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measure runs with the hotseat flag false, and the flag is set back to
        // true afterwards, so it is true after every measure whatever it was before.
        setIsHotseat(false);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setIsHotseat(true);

        // Returns the width and then the height, both used below for the child measure.
        int[] measureSize = modifyMeasureWidthAndHeight(widthMeasureSpec, heightMeasureSpec);
        int actualWidth = measureSize[0];
        int actualHeight = measureSize[1];
        int cellWidth = mLauncher.getApplicationContext().getResources()
            .getDimensionPixelSize(R.dimen.cockpit_control_icon_cell_width);

        // Cell sizes are set after the superclass measure and pushed to the container before
        // handleChildMeasure, so the children are measured with the cockpit cell width and the
        // dock cell height.
        mLayoutInfo.setCellWidth(cellWidth).setCellHeight(ProductivityDockData.getDockCellHeight());
        getShortcutsAndWidgets().setCellDimensions(mLayoutInfo);

        handleChildMeasure(widthMeasureSpec, heightMeasureSpec, actualWidth, actualHeight);
    }

    /**
     * get iconView by index.
     *
     * @param iconIndex the index of icon
     * @return iconView
     */
    public Optional<ImageView> getIconViewByIndex(int iconIndex) {
        // An index outside the container's children, or a child that is not a CockpitControlIcon,
        // gives empty, and the animation manager then skips that index.
        if (iconIndex < 0 || iconIndex >= getShortcutsAndWidgets().getChildCount()) {
            return Optional.empty();
        }
        View cockpitControlIconView = getShortcutsAndWidgets().getChildAt(iconIndex);
        if (!(cockpitControlIconView instanceof CockpitControlIcon)) {
            return Optional.empty();
        }
        return ((CockpitControlIcon) cockpitControlIconView).getIconView();
    }
}
