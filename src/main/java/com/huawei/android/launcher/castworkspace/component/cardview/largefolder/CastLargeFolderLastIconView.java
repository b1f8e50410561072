/*
 * Shows the apps a card has no room for as small icons. The constructor makes one tagged ImageView
 * per app, up to the configured limit. onMeasure makes every icon a square of half the shorter
 * side. onLayout places the icons row by row, two per row, in a square block centered in the view.
 */
package com.huawei.android.launcher.castworkspace.component.cardview.largefolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.entity.CastMetaData;

import java.util.List;

/**
 * The last cell of a large folder card on the cast desktop when the folder holds more apps than the
 * card has cells: the next apps' icons, small, two by two, up to
 * R.integer.cast_card_folder_collapsed_icon_num.
 */
public class CastLargeFolderLastIconView extends ViewGroup {
    private static final int COLUMNS = 2;

    public CastLargeFolderLastIconView(Context context, List<CastMetaData> apps) {
        super(context);
        int maxNum = context.getResources().getInteger(R.integer.cast_card_folder_collapsed_icon_num);
        // A shorter list gives fewer icons, and an empty list gives none; apps past the limit are
        // not shown.
        for (int i = 0; i < apps.size() && i < maxNum; i++) {
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            icon.setImageBitmap(apps.get(i).getIcon());
            // The tag keeps each icon's app meta data, so code that walks the children can tell
            // which app each icon is.
            icon.setTag(apps.get(i));
            addView(icon);
        }
    }

    /**
     * The number of small icons that it shows.
     */
    public int getIconNum() {
        // Equals the number of apps shown, since the icons are the only children.
        return getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a 200 x 160 view gives icons of 80 x 80.
        int size = Math.min(width, height) / COLUMNS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int size = Math.min(right - left, bottom - top) / COLUMNS;
        // Centers the block; with 200 x 160 and size 80, startX is (200 - 160) / 2 = 20 and startY
        // is 0.
        int startX = (right - left - size * COLUMNS) / 2;
        int startY = (bottom - top - size * COLUMNS) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Index 3 lands at column 1 of row 1, the bottom right cell of the block.
            int x = startX + (i % COLUMNS) * size;
            int y = startY + (i / COLUMNS) * size;
            child.layout(x, y, x + size, y + size);
        }
    }
}
