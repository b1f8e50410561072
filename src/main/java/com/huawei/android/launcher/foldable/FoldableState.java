package com.huawei.android.launcher.foldable;

import android.graphics.Point;
import android.hardware.display.DisplayManagerGlobal;
import android.text.TextUtils;
import android.view.Display;

import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.os.SystemPropertiesEx;

/**
 * fold screen attributes
 *
 */
public class FoldableState {
    private static final String TAG = "FoldableState ";

    /**
     * Minimum field count of ro.config.hw_fold_disp for any parsing. Shorter values leave the
     * device non-foldable with all sizes 0.
     */
    private static final int FOLD_DISP_BASE_LENGTH = 6;
    private static final int FOLDED_SCREEN_TWO_DISPLAY_LENGTH = 8;
    /**
     * Nine or more fields with field 8 equal to 1 marks a double-display device.
     */
    private static final int FOLDED_SCREEN_BALI_SIZE_LENGTH = 9;

    private static final int FOLD_DISP_FOLD_PROP_INDEX = 1;

    private static final int FOLD_DISP_SUB_WIDTH_INDEX = 0;
    private static final int FOLD_DISP_FOLD_LOGICAL_INDEX = 1;
    private static final int FOLD_DISP_MAIN_WIDTH_INDEX = 2;
    private static final int FOLD_DISP_MAIN_HEIGHT_INDEX = 3;
    private static final int FOLD_DISP_SUB_LOGICAL_INDEX = 5;

    private static final int FOLD_DISP_INWARD_INDEX = 0;
    private static final int FOLD_DISP_INWARD_HEIGTH_INDEX = 0;
    private static final int FOLD_DISP_INWARD_PROHIBITED_INDEX = 1;
    private static final int FOLD_DISP_INWARD_WIDTH_INDEX = 2;
    private static final int FOLD_DISP_INWARD_FULL_WIDTH_INDEX = 4;
    private static final int FOLD_DISP_INWARD_FULL_HEIGHT_INDEX = 5;
    private static final int FOLD_DISP_INWARD_SUB_INDEX = 6;
    private static final int FOLD_DISP_INWARD_MAIN_LOGIC_WIDTH_INDEX = 7;
    private static final int FOLD_DISP_INWARD_DOUBLE_FLAG = 8;

    private static final int FOLD_DISP_DOUBLE_FULL_HEIGHT_INDEX = 3;
    private static final int FOLD_DISP_DOUBLE_MAIN_WIDTH_INDEX = 4;
    private static final int FOLD_DISP_DOUBLE_MAIN_HEIGHT_INDEX = 5;

    private static final int DOUBLE_DISPLAY_FLAG = 1;

    /**
     * Fold screen configuration parameters
     */
    private static final String HW_FOLD_DISP = SystemPropertiesEx.get("ro.config.hw_fold_disp");
    /**
     * Screen fold main physics width
     */
    private static int sScreenFoldMainWidth;
    /**
     * Screen fold main physics height
     */
    private static int sScreenFoldMainHeight;
    /**
     * Screen fold full width
     */
    private static int sScreenFoldFullWidth;
    /**
     * Screen fold full height
     */
    private static int sScreenFoldFullHeight;
    /**
     * Screen fold sub width
     */
    private static int sScreenFoldSubWidth;
    /**
     * Screen fold main logical width
     */
    private static int sScreenFoldMainLogicalWidth;

    /**
     * Whether is fold screen device
     */
    private static boolean sIsFoldScreenDevice = false;
    /**
     * Whether is teton device
     */
    private static boolean sIsTetonDevice = false;
    /**
     * Whether is outward folding device
     */
    private static boolean sIsOutwardDevice = false;
    private static int sFoldingPartScreenWidth;
    private static int sMaxScreenSize;
    /**
     * Must be declared after HW_FOLD_DISP, since it reads the property during class
     * initialisation.
     */
    private static final boolean IS_BAL_LIKE_DEVICE = isBalDeviceFromProp();
    private static final boolean IS_FOLD_DEVICE2 = SystemPropertiesEx.getBoolean("hw_mc.launcher.fold_device2", false);

    static {
        // The static block must stay below the field initialisers. They run in text order, and the
        // "= false" initialisers would otherwise reset what parsing set.
        resolveScreenSize();
        resolveMaxScreenSize();
    }

    /**
     * get whether is fold screen device
     * @return a boolean value to tell whether is fold screen device
     */
    static boolean isFoldableDevice() {
        return sIsFoldScreenDevice;
    }

    /**
     * Whether the foldable folds twice: besides the full and main screens it has the larger global
     * (G) display mode. The device's build says so in a launcher property.
     */
    public static boolean isFoldDevice2() {
        return IS_FOLD_DEVICE2;
    }

    /**
     * get whether is teton device
     * @return a boolean value to tell whether is teton device
     */
    public static boolean isTetonDevice() {
        return sIsTetonDevice;
    }

    /**
     * get whether is outward folding screen
     * @return a boolean value to tell whether is outward folding screen device
     */
    public static boolean isOutwardDevice() {
        return sIsOutwardDevice;
    }

    /**
     * Resolve the screen size read from property
     */
    private static void resolveScreenSize() {
        if (TextUtils.isEmpty(HW_FOLD_DISP)) {
            return;
        }

        String[] screenSizes = HW_FOLD_DISP.split(",");
        // 折叠屏属性长度少于6时属性无效
        if (screenSizes.length < FOLD_DISP_BASE_LENGTH) {
            return;
        }

        try {
            sFoldingPartScreenWidth = Integer.parseInt(screenSizes[FOLD_DISP_FOLD_PROP_INDEX]);
        } catch (NumberFormatException error) {
            Logger.warn(TAG, " folding part parameter not valid!");
            sIsFoldScreenDevice = false;
        }

        // 折叠区为0为内曲，不为0为外曲
        if (sFoldingPartScreenWidth != 0) {
            sIsOutwardDevice = true;
            resolveOutwardDevice(screenSizes);
        } else {
            // 双子屏设备解析方式不一样
            if (isDoubleDisplay(screenSizes)) {
                resolveInwardDeviceForDoubleDisplay(screenSizes);
                return;
            }

            resolveInwardDevice(screenSizes);
            // 折叠屏属性长度小于9是Teton设备
            if (screenSizes.length < FOLDED_SCREEN_BALI_SIZE_LENGTH) {
                sIsTetonDevice = true;
            }
        }
    }

    /**
     * 解析外折属性
     * @param screenSizes 屏幕大小
     */
    private static void resolveOutwardDevice(String[] screenSizes) {
        try {
            sScreenFoldSubWidth = Integer.parseInt(screenSizes[FOLD_DISP_SUB_WIDTH_INDEX]);
            sScreenFoldMainWidth = Integer.parseInt(screenSizes[FOLD_DISP_MAIN_WIDTH_INDEX]);
            // Full width is fold part plus sub plus main. Example: sub 1000, fold 100 and main
            // 1100 give 2200.
            sScreenFoldFullWidth = Integer.parseInt(screenSizes[FOLD_DISP_FOLD_LOGICAL_INDEX]) + sScreenFoldSubWidth
                    + sScreenFoldMainWidth;
            // The result is discarded; the field only has to be numeric, otherwise the whole
            // device is treated as non-foldable.
            Integer.parseInt(screenSizes[FOLD_DISP_SUB_LOGICAL_INDEX]);
            sScreenFoldMainHeight = Integer.parseInt(screenSizes[FOLD_DISP_MAIN_HEIGHT_INDEX]);
            // Outward devices use the main height as full height; field 4 is not read.
            sScreenFoldFullHeight = Integer.parseInt(screenSizes[FOLD_DISP_MAIN_HEIGHT_INDEX]);
            // Reached only if every field parsed. On failure, fields already assigned keep their
            // values while the device is reported non-foldable.
            sIsFoldScreenDevice = true;
        } catch (NumberFormatException error) {
            Logger.warn(TAG, " prop parameter not valid!");
            sIsFoldScreenDevice = false;
        }
    }

    /**
     * 解析内折属性
     * @param screenSizes 屏幕大小
     */
    private static void resolveInwardDevice(String[] screenSizes) {
        try {
            sScreenFoldMainHeight = Integer.parseInt(screenSizes[FOLD_DISP_INWARD_HEIGTH_INDEX]);
            Integer.parseInt(screenSizes[FOLD_DISP_INWARD_PROHIBITED_INDEX]);
            sScreenFoldMainWidth = Integer.parseInt(screenSizes[FOLD_DISP_INWARD_WIDTH_INDEX]);
            // Inward layout: field 3 is not read, and full width and height come from fields 4 and
            // 5.
            sScreenFoldFullWidth = Integer.parseInt(screenSizes[FOLD_DISP_INWARD_FULL_WIDTH_INDEX]);
            sScreenFoldFullHeight = Integer.parseInt(screenSizes[FOLD_DISP_INWARD_FULL_HEIGHT_INDEX]);
            // 单子屏折叠屏没有辅助屏
            sScreenFoldSubWidth = 0;
            // 属性长度为8时逻辑主屏宽度取新增字段
            if (screenSizes.length == FOLDED_SCREEN_TWO_DISPLAY_LENGTH) {
                // Only exactly 8 fields give a main logical width; 6, 7 or 9 and more leave it 0.
                // Field 6 is only validated.
                Integer.parseInt(screenSizes[FOLD_DISP_INWARD_SUB_INDEX]);
                sScreenFoldMainLogicalWidth = Integer.parseInt(
                        screenSizes[FOLD_DISP_INWARD_MAIN_LOGIC_WIDTH_INDEX]);
            }
            sIsFoldScreenDevice = true;
        } catch (NumberFormatException error) {
            Logger.warn(TAG, " prop parameter not valid!");
            sIsFoldScreenDevice = false;
        }
    }

    /**
     * 解析属性双子屏内折属性
     * @param screenSizes 屏幕大小
     */
    private static void resolveInwardDeviceForDoubleDisplay(String[] screenSizes) {
        try {
            // Double-display layout: field 0 is the sub width, and fields 1 and 6 are only
            // validated. Full width is not set here.
            sScreenFoldSubWidth = Integer.parseInt(screenSizes[FOLD_DISP_INWARD_INDEX]);
            Integer.parseInt(screenSizes[FOLD_DISP_INWARD_PROHIBITED_INDEX]);
            sScreenFoldFullHeight = Integer.parseInt(screenSizes[FOLD_DISP_DOUBLE_FULL_HEIGHT_INDEX]);
            sScreenFoldMainWidth = Integer.parseInt(screenSizes[FOLD_DISP_DOUBLE_MAIN_WIDTH_INDEX]);
            sScreenFoldMainHeight = Integer.parseInt(screenSizes[FOLD_DISP_DOUBLE_MAIN_HEIGHT_INDEX]);
            Integer.parseInt(screenSizes[FOLD_DISP_INWARD_SUB_INDEX]);
            sScreenFoldMainLogicalWidth = Integer.parseInt(
                    screenSizes[FOLD_DISP_INWARD_MAIN_LOGIC_WIDTH_INDEX]);
            sIsFoldScreenDevice = true;
        } catch (NumberFormatException error) {
            Logger.warn(TAG, " prop parameter not valid!");
            sIsFoldScreenDevice = false;
        }
    }

    /**
     * 判断是否是双子屏
     * @param screenSizes 屏幕大小
     * @return 是否是双子屏
     */
    private static boolean isDoubleDisplay(String[] screenSizes) {
        if (screenSizes == null) {
            return false;
        }
        // Needs at least nine fields so that index 8 exists.
        return (screenSizes.length >= FOLDED_SCREEN_BALI_SIZE_LENGTH) &&
                (DataProcessUtil.string2Int(screenSizes[FOLD_DISP_INWARD_DOUBLE_FLAG]) == DOUBLE_DISPLAY_FLAG);
    }

    /**
     * is bal
     * @return 是否為bali
     */
    public static boolean isBalLikeDevice() {
        return IS_BAL_LIKE_DEVICE;
    }

    /**
     * The long side of the whole unfolded panel, the global (G) display mode of a device that folds
     * twice: the largest mode the default display supports.
     *
     * @return the global full width, 0 when the display is unknown
     */
    public static int getScreenFoldGlobalFullWidth() {
        return getGlobalFullSize()[0];
    }

    /**
     * The short side of the whole unfolded panel in the global (G) display mode.
     *
     * @return the global full height, 0 when the display is unknown
     */
    public static int getScreenFoldGlobalFullHeight() {
        return getGlobalFullSize()[1];
    }

    /**
     * Whether the size is that of the whole unfolded panel in the global (G) display mode, in
     * either orientation.
     *
     * @param size a window or screen size
     * @return true when its long and short sides are the global full ones
     */
    public static boolean checkGlobalFullScreenSize(Point size) {
        if (size == null) {
            return false;
        }
        int[] full = getGlobalFullSize();
        return Math.max(size.x, size.y) == full[0] && Math.min(size.x, size.y) == full[1];
    }

    private static int[] getGlobalFullSize() {
        int[] size = new int[2];
        Display display = DisplayManagerGlobal.getInstance().getRealDisplay(Display.DEFAULT_DISPLAY);
        if (display == null) {
            return size;
        }
        for (Display.Mode mode : display.getSupportedModes()) {
            int longSide = Math.max(mode.getPhysicalWidth(), mode.getPhysicalHeight());
            int shortSide = Math.min(mode.getPhysicalWidth(), mode.getPhysicalHeight());
            if ((long) longSide * shortSide > (long) size[0] * size[1]) {
                size[0] = longSide;
                size[1] = shortSide;
            }
        }
        return size;
    }

    /**
     * Get the screen's real full height in fold mode
     *
     * @return The full height in fold mode
     */
    public static int getScreenFoldFullHeight() {
        return sScreenFoldFullHeight;
    }

    /**
     * Get the screen's real full width in fold mode
     *
     * @return The full width in fold mode
     */
    public static int getScreenFoldFullWidth() {
        return sScreenFoldFullWidth;
    }

    /**
     * Get the screen's main height
     *
     * @return The main height
     */
    public static int getScreenFoldMainHeight() {
        return sScreenFoldMainHeight;
    }

    /**
     * Get the screen's main width
     *
     * @return The main width
     */
    public static int getScreenFoldMainWidth() {
        return sScreenFoldMainWidth;
    }

    /**
     * Get the screen's sub width
     *
     * @return The sub width
     */
    public static int getScreenFoldSubWidth() {
        return sScreenFoldSubWidth;
    }

    /**
     * Get the screen's main logical width
     *
     * @return The main logical width
     */
    public static int getScreenFoldMainLogicalWidth() {
        return sScreenFoldMainLogicalWidth;
    }

    /**
     * Get whether is insward device
     *
     * @return If the device is insward folding device
     */
    public static boolean isInwardDevice() {
        // Also true when the property was missing or too short, since the width then stays at its
        // default 0.
        return (sFoldingPartScreenWidth == 0);
    }

    /**
     * 获取双子屏逻辑主屏幕与实体主屏幕的偏移量
     *
     * @return 偏移量
     */
    public static int getCoordinateOffsetInDoubleScreenMode() {
        // Example: full width 2200 and main width 1100 give 1100.
        return sScreenFoldFullWidth - sScreenFoldMainWidth;
    }

    static int getMaxScreenSize() {
        return sMaxScreenSize;
    }

    private static void resolveMaxScreenSize() {
        if (!FoldableState.isFoldableDevice()) {
            return;
        }

        // Every field is compared, including flags and fields that are only validated, so the
        // result is taken over the whole property.
        String[] screenSizes = HW_FOLD_DISP.split(",");
        for (String size : screenSizes) {
            try {
                sMaxScreenSize = DataProcessUtil.getMaxValue(sMaxScreenSize, DataProcessUtil.string2Int(size, 0));
            } catch (NumberFormatException error) {
                Logger.warn(TAG, " prop size format not valid:" + size);
            }
        }

        Logger.info(TAG, "max size:" + sMaxScreenSize);
    }

    /**
     * Splits and parses the property again on each call and logs each time. FoldDeviceManager
     * calls it for the initial mode.
     */
    public static boolean isBalDeviceFromProp() {
        if (TextUtils.isEmpty(HW_FOLD_DISP)) {
            Logger.info(TAG, "screenSize is null");
            return false;
        }

        String[] screenSizes = HW_FOLD_DISP.split(",");
        if (screenSizes.length < FOLDED_SCREEN_BALI_SIZE_LENGTH) {
            Logger.info(TAG, "screenSizes.length < FOLDED_SCREEN_BALI_SIZE_LENGTH");
            return false;
        }

        try {
            // Field 8 must parse to exactly 1; a non-numeric value gives false.
            int twoDisplayDevice = Integer.parseInt(screenSizes[FOLD_DISP_INWARD_DOUBLE_FLAG]);
            Logger.info(TAG, "twoDisplayDevice = " + twoDisplayDevice);
            return twoDisplayDevice == DOUBLE_DISPLAY_FLAG;
        } catch (NumberFormatException exception) {
            Logger.err(TAG, "parse screen size error");
            return false;
        }
    }

}
