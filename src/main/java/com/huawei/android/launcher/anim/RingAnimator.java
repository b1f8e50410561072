package com.huawei.android.launcher.anim;

import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.model.bean.CellAndSpan;

/**
 * The ring a cell layout draws under an item that another item is dragged onto (to make a folder,
 * a stack or a combination): its place, its drawable and size, and its accept and natural states.
 */
public interface RingAnimator {
    CellAndSpan getCellAndSpan();

    Drawable getInnerRingDrawable();

    int getPreviewSize();

    int getRingWidth(int paddingLeft);

    int getRingHeight(int paddingTop);

    void animateToNaturalState();

    /**
     * Where the ring stands on the screen.
     */
    int[] getLocationOnScreen();

    /**
     * Whether the ring takes the icon's transparent margin (hyaline) into its size; card folders and
     * form stacks do.
     */
    default boolean useIconHyaline() {
        return false;
    }
}
