/*
 * Computes the horizontal layout of the recommended-app strip from the launcher window width and
 * dimension resources: gaps between items, header padding, loading-row width and how many items
 * fit on one screen. On phones, the strip fits DEFAULT_LIST_NUM full items plus 0.666 of one more.
 * On pads and full displays, a fixed gap is used, and the count is however many items fit. Each
 * method that reads the launcher returns 0 when it is missing. It also reports what percentage of
 * a view's width is visible.
 */
package com.huawei.android.launcher.hifolder.recommendapplist;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.utils.Logger;

/**
 * HiFolder view utils class
 *
 */
public class HiFolderViewUtil {
    private static final String TAG = "HiFolderViewUtil";

    /**
     * Fraction of an item width left for a partly shown extra item.
     */
    private static final float APP_ITEM_EXTRA_WIDTH_RATIO = 0.666f;

    /**
     * Scale for the visibility results, which run from 0 to 100.
     */
    private static final int CONTAINER_RATIO = 100;

    private static final int NUM_2 = 2;

    /**
     * Full items per screen on phones.
     */
    private static final int DEFAULT_LIST_NUM = 4;

    /**
     * calculate head padding left
     *
     */
    public static int calculateHiFolderHeadPaddingLeft() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "calculateHiFolderHeadPadding launcher is null");
            return 0;
        }
        int app_item_width = launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_app_item_width);
        int appIconSize = launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_app_icon_size);
        // Half the difference between the item and icon widths lines the header up with the icon
        // inside the first item: an 80 px item with a 48 px icon gives 16 px, plus the item gap.
        int appWidthOffset = (app_item_width - appIconSize) / NUM_2;
        int appSpaceWidth = calculateAppItemSpaceWidth();
        return appSpaceWidth + appWidthOffset;
    }

    /**
     * calculate head padding right
     *
     */
    public static int calculateHiFolderHeadPaddingRight() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "calculateHiFolderHeadPadding launcher is null");
            return 0;
        }
        int refreshBtnPadding = launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_refresh_btn_padding);
        int headPaddingLeft = calculateHiFolderHeadPaddingLeft();
        // Subtracts the refresh button's padding only when the result stays positive; otherwise
        // the left padding is returned unchanged.
        if (headPaddingLeft > refreshBtnPadding) {
            return headPaddingLeft - refreshBtnPadding;
        } else {
            return headPaddingLeft;
        }
    }

    public static int calculateAppItemSpaceWidth() {
        Launcher launcher = Launcher.getLauncher();
        int styleIWidth = 0;
        if (launcher == null) {
            Logger.err(TAG, "calculateAppItemSpaceWidth launcher is null");
            return styleIWidth;
        }
        int windowWidth = launcher.getWindowWidth();
        int app_item_width = launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_app_item_width);
        int extraItemWidth = (int) (app_item_width * APP_ITEM_EXTRA_WIDTH_RATIO);
        // Pads and full displays use the fixed gap; the formula below applies only on phones.
        if (Utilities.isPadOrFullDisplay()) {
            return launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_fixed_app_space_width);
        }
        // Five gaps around four items plus the partial item: window 1080, item 200 and extra 133
        // give (1080 - 800 - 133) / 5 = 29.
        return (windowWidth - (DEFAULT_LIST_NUM * app_item_width) - extraItemWidth) / (DEFAULT_LIST_NUM + 1);
    }

    public static int calculateLoadingIconWidth() {
        Launcher launcher = Launcher.getLauncher();
        int styleIWidth = 0;
        if (launcher == null) {
            Logger.err(TAG, "calculateAppItemSpaceWidth launcher is null");
            return styleIWidth;
        }
        int app_item_width = launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_app_item_width);
        int windowWidth = launcher.getWindowWidth();
        int appSpaceWidth = calculateAppItemSpaceWidth();
        if (Utilities.isPadOrFullDisplay()) {
            int purePadAndFoldDeviceWholeShowCount = getPurePadAndFoldDeviceWholeShowCount();
            // Window width minus the space taken by the whole items with their gaps.
            return windowWidth - ((appSpaceWidth + app_item_width) * purePadAndFoldDeviceWholeShowCount);
        }
        // With the phone numbers above: 1080 - (29 + 200) * 4 = 164.
        return windowWidth - ((appSpaceWidth + app_item_width) * DEFAULT_LIST_NUM);
    }

    public static int getDeviceWholeShowCount() {
        if (Utilities.isPadOrFullDisplay()) {
            return getPurePadAndFoldDeviceWholeShowCount();
        }
        return DEFAULT_LIST_NUM;
    }

    public static int getPurePadAndFoldDeviceWholeShowCount() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "getPurePadAndFoldDeviceWholeShowCount launcher is null");
            return 0;
        }
        int app_item_width = launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_app_item_width);
        int appSpaceWidth = launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_fixed_app_space_width);
        int windowWidth = launcher.getWindowWidth();
        int spaceItemWidth = app_item_width + appSpaceWidth;
        // Only whole items count, and a zero divisor gives 0 instead of throwing: window 2000 with
        // item 200 and gap 40 gives 8.
        return spaceItemWidth == 0 ? 0 : windowWidth / spaceItemWidth;
    }

    public static int getPurePadAndFoldDeviceRealShowCount() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err(TAG, "getPurePadAndFoldDeviceRealShowCount launcher is null");
            return 0;
        }
        int app_item_width = launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_app_item_width);
        int appSpaceWidth = launcher.getResources().getDimensionPixelSize(R.dimen.hifolder_fixed_app_space_width);
        int windowWidth = launcher.getWindowWidth();
        int deviceWholeShowCount = getPurePadAndFoldDeviceWholeShowCount();
        // Leftover width after the whole items, minus one more gap: 2000 % 240 = 80, minus 40
        // gives 40.
        int temp = windowWidth % (app_item_width + appSpaceWidth) - appSpaceWidth;
        // With a 200 px item the cutoff is 133, so a leftover of 40 keeps the count at 8.
        if (temp >= (int) (app_item_width * APP_ITEM_EXTRA_WIDTH_RATIO)) {
            return deviceWholeShowCount + 1;
        } else {
            return deviceWholeShowCount;
        }
    }

    public static int getLoadHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // The loading row is as tall as an app icon.
        return context.getResources().getDimensionPixelSize(R.dimen.hifolder_app_icon_size);
    }

    private static int getHeight(View view) {
        // A view that is null or not VISIBLE counts as zero size.
        return (view == null || view.getVisibility() != View.VISIBLE) ? 0 : view.getHeight();
    }

    private static int getWidth(View view) {
        return (view == null || view.getVisibility() != View.VISIBLE) ? 0 : view.getWidth();
    }

    private static boolean isAllHide(Rect rect) {
        // A rect collapsed at or above the top, or at or left of the left edge, counts as fully
        // hidden.
        return (rect.bottom <= 0 && rect.top <= 0) || (rect.left <= 0 && rect.right <= 0);
    }

    private static boolean viewIsPartiallyHiddenLeft(Rect rect) {
        // A positive left means the left part of the view is clipped.
        return rect.left > 0;
    }

    private static boolean viewIsPartiallyHiddenRight(Rect rect, int width) {
        // A right edge inside (0, width) means the right part of the view is clipped.
        return rect.right > 0 && rect.right < width;
    }

    /**
     * horizon visibility percents
     */
    public static int getHorizonVisibilityPercents(View view) {
        if (view == null) {
            return 0;
        }
        Rect currentViewRect = new Rect();
        int height = getHeight(view);
        int width = getWidth(view);
        if (height == 0 || width == 0) {
            return 0;
        }
        // getLocalVisibleRect returns false when no part of the view is visible.
        if (!view.getLocalVisibleRect(currentViewRect)) {
            return 0;
        }
        if (isAllHide(currentViewRect)) {
            return 0;
        }
        return getNormalHorizonPercents(width, currentViewRect);
    }

    private static int getNormalHorizonPercents(int width, Rect rect) {
        if (viewIsPartiallyHiddenLeft(rect)) {
            // Width 200 with left 50 gives (200 - 50) * 100 / 200 = 75.
            return (width - rect.left) * CONTAINER_RATIO / width;
        } else if (viewIsPartiallyHiddenRight(rect, width)) {
            // A right edge at 120 of width 200 gives 120 * 100 / 200 = 60.
            return rect.right * CONTAINER_RATIO / width;
        } else {
            return CONTAINER_RATIO;
        }
    }
}
