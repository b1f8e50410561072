/*
 * Supplies layout sizes, counts and ratios for the launcher's home screen, dock, folders and
 * ability-form cards, mostly by reading resources through getContext(), which prefers the running
 * Launcher activity over the stored context. DeviceResourceManager builds this class or a
 * device-specific subclass, and many methods here return neutral values such as 0, false, 1.0 or
 * the argument unchanged, which such subclasses can replace. Form sizes go from a type code to a
 * string-array resource or an "X*Y" string, then through getSizeFromString to an int pair of cell
 * counts. A static map of combination layouts is shared by all instances.
 */
package com.huawei.android.launcher.res;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.LayoutUtil;
import com.huawei.android.launcher.layout.policy.AdaptFormReactLayoutPolicy;
import com.huawei.android.launcher.productivity.data.ProductivityDockData;
import com.huawei.android.launcher.report.cardfolder.DeviceInfo;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceResource {
    /**
     * Maps a combination type to a "columns*rows" string. It is filled lazily by
     * getFormCombinationCellXy and shared across every instance.
     */
    private static final Map<Integer, String> FORM_COMB_CELL_XY = new HashMap<>(0);

    /**
     * Placeholder accepted in the first slot of a size pair by getSizeFromString, which replaces
     * it with the grid's column count.
     */
    private static final String PHONE_ABILITY_FORM_MAX_CELL_NUM_IN_FORM_COMBINATION = "N";

    /**
     * Placeholder for the second slot, which is replaced with the grid's row count.
     */
    private static final String PHONE_ABILITY_FORM_MAX_CELL_NUM_Y_IN_FORM_COMBINATION = "Y";

    /**
     * Launcher type value compared with Settings.getLauncherType() to choose the simple-UI sizes
     * in several methods.
     */
    private static final int AND_FOR_NEW_SIMPLEUI = 5;

    private static final String TAG = "DeviceResource.Base ";

    /**
     * Fallback context used when no Launcher activity exists; the two-panel branch of
     * getDockHeight reads it directly.
     */
    protected Context mContext;

    public DeviceResource(Context context) {
        mContext = context;
    }

    /**
     * context
     *
     * @return Context
     */
    protected final Context getContext() {
        // The activity is looked up on every call, so lookups follow its current configuration
        // while it exists and fall back to mContext otherwise.
        Launcher activityContext = Launcher.getLauncher();
        if (activityContext != null) {
            return activityContext;
        } else {
            return mContext;
        }
    }

    /**
     * 获取dock栏高度
     *
     * @return float
     */
    public float getDockHeight() {
        // -1 means dynamic layout gives no dock height. The fixed checks below then run in order
        // and the first match wins: two panels, simple UI, adapt-form grid with the productivity
        // dock, then the default.
        int height = DynamicLayoutUtil.getDynamicLayoutDockHeight();
        if (height != -1) {
            return height;
        }
        if (FoldDeviceManager.isTwoPanels()) {
            int cellHeight = ProductivityDockData.getDockCellHeight();
            // A zero cell height means the fold dock data is not set up yet, so it is initialised
            // here and read again.
            if (cellHeight == 0) {
                ProductivityDockData.initFoldDockData(Launcher.getLauncher(), LauncherApplication.getFoldDockAllMaxNum());
                cellHeight = ProductivityDockData.getDockCellHeight();
            }
            // Padding is added on both sides, so a 100 px cell with 12 px padding gives 124.
            return cellHeight + 2 * mContext.getResources().
                getDimensionPixelSize(R.dimen.fold_two_panels_docker_screen_horPadding);
        }
        if (Settings.getLauncherType() == AND_FOR_NEW_SIMPLEUI) {
            return getContext().getResources().getDimension(R.dimen.newsimple_button_bar_height_plus_padding);
        }
        if (AdaptFormReactLayoutPolicy.isApplyAdaptFormGrid(Launcher.getLauncher())
                && Settings.isPadProductivityDockEnable()) {
            return getContext().getResources().getDimension(R.dimen.adapt_form_productivity_dock_height);
        }
        return getContext().getResources().getDimension(R.dimen.button_bar_height_plus_padding);
    }

    /**
     * getDockCellHeight
     *
     * @param hotseatScaleFactor float
     * @param isStatic boolean
     * @return int
     */
    public int getDockCellHeight(float hotseatScaleFactor, boolean isStatic) {
        if (Settings.getLauncherType() == AND_FOR_NEW_SIMPLEUI) {
            return (int) (getContext().getResources().getDimensionPixelSize(R.dimen.newsimpleui_hotseat_cell_height)
                * hotseatScaleFactor);
        }
        // A static request or a non-landscape orientation uses the resource cell height scaled and
        // truncated, so 90 px at 1.15 gives 103. A landscape, non-static request takes the live
        // docker cell height from the current layout model.
        if (isStatic || (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)) {
            //Set the cell size of Hotseat
            int cellHeightSize = getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.hotseat_cell_height);

            return (int) (cellHeightSize * hotseatScaleFactor);
        } else {
            return (int) LauncherLayoutManager.getInstance().getCurrentLayoutModel().getDocker().getCellHeight();
        }
    }

    public int getQuickNavgationBarHeight() {
        try {
            // The result is the drawable's minimum height, and the callback is cleared before
            // returning. If the drawable is null or not found, the method returns 0.
            Drawable quickNaviDrawable = getContext().getResources().getDrawable(R.drawable.navigation_spot_current, null);
            if (quickNaviDrawable != null) {
                int height = quickNaviDrawable.getMinimumHeight();
                quickNaviDrawable.setCallback(null);
                return height;
            } else {
                Logger.warn(TAG, "getQuickNavgationBarHeight quickNaviDrawable is null!");
            }
        } catch (Resources.NotFoundException e) {
            Logger.err(TAG, " navigation_spot_current NotFound!");
        }
        return 0;
    }

    /**
     * Rows of the split-screen app list in landscape.
     */
    public int getSlitScreenMaxRowsOnLand() {
        return getContext().getResources().getInteger(R.integer.splitscreen_max_rows_land);
    }

    public int getHotseatMaxIconNum() {
        return getContext().getResources().getInteger(R.integer.dock_max_icon_num);
    }

    public int getAddedHotArea(View view) {
        return 0;
    }

    public float getCellLayoutHorizonPadding() {
        // Resource padding is multiplied by the small-size scale from MoreDpiAdapter, so 16 px at
        // 0.9 gives 14.4.
        return getContext().getResources().getDimensionPixelSize(R.dimen.celllayout_horizon_padding) *
            MoreDpiAdapter.getInstance().getPaddingForSmallsizeScale();
    }

    public int getCellWidthResIdForPowerSaveModeAddView() {
        // Returns a dimension resource id, not a width; the caller must resolve it.
        return R.dimen.power_save_add_app_cell_width;
    }

    public int getNewWidthForPowerSaveModeTopView(int topViewWidth) {
        return topViewWidth;
    }

    public double getRogModeScale() {
        // 比例需要按照设置产品线适配的后适屏幕宽度进行计算
        int originDisWidth = LayoutUtil.getOriginDisWidth(getContext());
        // Excluding zero as well keeps the division below from dividing by zero.
        if (originDisWidth == -1 || originDisWidth == 0) {
            // 如果获取不到则使用1，对比例数据不产生影响
            return 1.0;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getContext().getSystemService(WindowManager.class);
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        // 防止手机横屏时，宽高取反问题, 取最小值计算
        int disWidth = DataProcessUtil.getMinValue(displayMetrics.widthPixels, displayMetrics.heightPixels);
        Logger.info(TAG, "getRogModeScale disWidth:" + disWidth + ",originDisWidth:" + originDisWidth);
        // For example, a real shorter side of 1080 against an original width of 1440 gives 0.75.
        return (double) disWidth / originDisWidth;
    }

    public boolean isForceDisablePreviewAnim() {
        return false;
    }

    public int getFolderCellMaxX() {
        return getContext().getResources().getInteger(R.integer.folder_max_count_x);
    }

    public int getFolderCellMaxY() {
        // Simple UI uses the default folder row count; every other launcher type reads the _2019
        // resource.
        return needUseDefaultFolderGrids() ? getFolderCellDefaultMaxY()
                : getContext().getResources().getInteger(R.integer.folder_max_count_y_2019);
    }

    protected int getFolderCellDefaultMaxY() {
        return getContext().getResources().getInteger(R.integer.folder_max_count_y);
    }

    public boolean needUseDefaultFolderGrids() {
        return Settings.getLauncherType() == AND_FOR_NEW_SIMPLEUI;
    }

    public boolean getShowHotseatTitle() {
        return getContext().getResources().getBoolean(R.bool.config_show_hotseat_title);
    }

    public int getFolderPerPageMaxNum() {
        // Same choice as getFolderCellMaxY, applied to the number of items per folder page.
        return needUseDefaultFolderGrids() ? getFolderPerPageDefaultMaxNum()
                : getContext().getResources().getInteger(R.integer.folder_max_page_num_items_2019);
    }

    protected int getFolderPerPageDefaultMaxNum() {
        return getContext().getResources().getInteger(R.integer.folder_max_page_num_items);
    }

    public int getFolderItemsCountInPreview() {
        return getContext().getResources().getInteger(R.integer.num_items_in_preview);
    }

    public int getFolderPerRowIconCount() {
        return getContext().getResources().getInteger(
            R.integer.folder_cion_all_prepreview);
    }

    public int getFolderPageMaxNum() {
        return getContext().getResources().getInteger(R.integer.folder_max_page_num_full_display);
    }

    public boolean getShrinkHotArea() {
        return getContext().getResources().getBoolean(R.bool.config_shrink_hot_area);
    }

    /**
     * 判断是否为横屏
     *
     * @return 横屏为true
     */
    protected final boolean getIsLand() {
        return getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 返回移动端和平板无ab等横竖屏区分的抽屉配置参数
     */
    public static int getDrawerHotseatAppCount(Context context) {
        // Static, so it reads from the given context rather than from getContext().
        return context.getResources().getInteger(R.integer.drawer_numcolumns);
    }

    /**
     * getFolderAddItemHeight
     *
     * @return int
     */
    public int getFolderAddItemHeight() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.folderadd_item_height);
    }

    /**
     * 日历图标, 日期字号
     *
     * @return float
     */
    public float getDateTextSizeForCalenderIcon() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.calendar_date_text_size);
    }

    /**
     * 日历图标, 星期标题等字号
     *
     * @return float
     */
    public float getWeekTextSizeForCalenderIcon() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.calendar_week_text_size);
    }


    /**
     * 获取tinyAbilityForm的尺寸
     *
     * @return int[]
     */
    public int[] getTinyAbilityFormSize() {
        return getSizeFromString(getContext().getResources().getStringArray(R.array.tiny_ability_form_size));
    }

    /**
     * 获取smallAbilityForm的尺寸
     *
     * @return int[]
     */
    public int[] getSmallAbilityFormSize() {
        return getSizeFromString(getContext().getResources().getStringArray(R.array.small_ability_form_size));
    }

    /**
     * 获取MediumAbilityForm的尺寸
     *
     * @return int[]
     */
    public int[] getMediumAbilityFormSize() {
        return getSizeFromString(getContext().getResources().getStringArray(R.array.medium_ability_form_size));
    }

    /**
     * 获取LargeAbilityForm的尺寸
     *
     * @return int[]
     */
    public int[] getLargeAbilityFormSize() {
        return getSizeFromString(getContext().getResources().getStringArray(R.array.large_ability_form_size));
    }

    public int[] getMaxAbilityFormSize() {
        return getSizeFromString(getContext().getResources().getStringArray(R.array.max_ability_form_size));
    }

    /**
     * 根据不同的formType获取相应类型FormView尺寸
     *
     * @param formType FormView类型Id
     * @return int[]
     */
    public int[] getAbilityFormSize(int formType) {
        // The type-to-resource mapping is in getAbilityFormSizeResourceId, and any unlisted type
        // gets the small size.
        int sizeResId = getAbilityFormSizeResourceId(formType);

        return getSizeFromString(getContext().getResources().getStringArray(sizeResId));
    }

    /**
     * 统一在此拼组FormCombination的组合排布
     *
     * @param type 类型
     * @return int[]
     */
    public int[] getFormCombinationCell(int type) {
        String cellXy = getFormCombinationCellXy(type);
        // Spaces are removed before splitting on '*', so "4 * 2" and "4*2" both give {4, 2}.
        String[] numCells = cellXy.replace(" ", "").split("\\*");

        return getSizeFromString(numCells);
    }

    public int getFormCombChoosePanelCardsGridColumnCount() {
        return getContext().getResources().getInteger(
            R.integer.form_combination_choose_panel_card_grid_default_column_count);
    }

    public int getFormCombChoosePanelCardsGridRowCount() {
        return getContext().getResources().getInteger(
            R.integer.form_combination_choose_panel_card_grid_default_row_count);
    }

    public float getFormCombSmallSizeFormExpandedScale() {
        return 1.2f;
    }

    public float getFormCombLargeSizeFormExpandedScale() {
        // A 5 x 5 grid gets the smaller expansion of 0.6; every other grid gets 0.7.
        if (CellNumCalculator.getInstance(getContext()).getCellNumX() == 5
                && CellNumCalculator.getInstance(getContext()).getCellNumY() == 5) {
            return 0.6f;
        }
        return 0.7f;
    }

    protected String getFormCombinationCellXy(int type) {
        // The map is filled only while it is empty, so its five entries are written on the first
        // call and reused afterwards.
        if (FORM_COMB_CELL_XY.isEmpty()) {
            FORM_COMB_CELL_XY.put(1, "2*1");
            FORM_COMB_CELL_XY.put(2, "2*2");
            FORM_COMB_CELL_XY.put(3, "4*2");
            FORM_COMB_CELL_XY.put(4, "4*4");
            FORM_COMB_CELL_XY.put(5, "1*2");
        }

        String cellXy = FORM_COMB_CELL_XY.get(type);

        // An unknown type falls back to the "2*1" layout, the same as type 1.
        if (TextUtils.isEmpty(cellXy)) {
            cellXy = "2*1";
        }

        return cellXy;
    }

    /**
     * Turns a two-element array into {x, y}. An array that is null or not exactly two long, or a
     * missing CellNumCalculator, gives {0, 0}.
     */
    public int[] getSizeFromString(String[] sizeString) {
        int[] sizeArray = new int[2];
        if (sizeString == null || sizeString.length != 2) {
            Logger.warn(TAG, "get abilityForm size fail");
            return sizeArray;
        }
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(getContext());
        if (cellNumCalculator == null) {
            return sizeArray;
        }
        try {
            // "N" in the first slot takes the grid column count, and "Y" in the second takes the
            // row count, so {"N","2"} becomes {cellNumX, 2}.
            if (PHONE_ABILITY_FORM_MAX_CELL_NUM_IN_FORM_COMBINATION.equals(sizeString[0])) {
                sizeArray[0] = cellNumCalculator.getCellNumX();
            } else {
                sizeArray[0] = Integer.parseInt(sizeString[0]);
            }
            if (PHONE_ABILITY_FORM_MAX_CELL_NUM_Y_IN_FORM_COMBINATION.equals(sizeString[1])) {
                sizeArray[1] = cellNumCalculator.getCellNumY();
            } else {
                sizeArray[1] = Integer.parseInt(sizeString[1]);
            }
        } catch (NumberFormatException e) {
            Logger.err(TAG, String.format(Locale.ENGLISH,
                "get abilityForm size fail, sizeString[0] = %s, sizeString[1] = %s", sizeString[0], sizeString[1]));
        }

        return sizeArray;
    }

    public boolean isNeedDealSelfConfigChange(Launcher launcher, boolean isFoldChanged, boolean isFoldNow, int dispalyId) {
        return false;
    }

    public boolean isNaviBarOnRightWhenLand(boolean navigationBarOnRight) {
        return navigationBarOnRight;
    }

    public boolean shouldHaveMarginTopOffset() {
        return true;
    }

    public float getVerticalCompressionRatio() {
        // The ratio is stored as a string resource and parsed with DataProcessUtil.string2Float.
        return DataProcessUtil.string2Float(getContext().getString(R.string.phone_portrait_vertical_compression_ratio));
    }

    /**
     * return launcher cell length / width ratio
     */
    public float getAspectRatio() {
        return DataProcessUtil.string2Float(getContext().getString(R.string.cell_aspect_ratio));
    }

    /**
     * return formwidth compValue
     */
    public float getFormWidthCompValue() {
        // With dynamic layout on, the value comes from the cell calculator; otherwise it comes
        // from a fixed dimension.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            return CellNumCalculator.getInstance(getContext()).getFormWidthCompValue();
        }
        return getContext().getResources().getDimension(R.dimen.phone_ability_form_width_comp_value);
    }

    public int getComposedAbilityFormTopPadding() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.composed_ability_form_top_padding);
    }

    public int getComposedAbilityFormBottomPadding() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.composed_ability_form_bottom_padding);
    }

    public int getComposedAbilityFormLeftPadding() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.composed_ability_form_left_padding);
    }

    public int getComposedAbilityFormRightPadding() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.composed_ability_form_right_padding);
    }

    public int getComposedAbilityFormRowMargin() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.composed_ability_form_row_margin);
    }

    public int getComposedAbilityFormColumnMargin() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.composed_ability_form_column_margin);
    }

    public int getFormCombinationGroupPadding() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.form_combination_group_view_padding);
    }

    public int getFormCombinationGroupWidthGap() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.form_combination_group_view_width_gap);
    }

    public int getFormCombinationGroupHeightGap() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.form_combination_group_view_height_gap);
    }

    public int getFormCombinationShortcutGroupHeightGap() {
        return getContext().getResources().getDimensionPixelSize(R.dimen.form_combination_shortcut_group_view_height_gap);
    }

    public float getCreateFormCombPercent(ItemInfo fromInfo, int toViewFormLayout) {
        // Item type 7 is checked first and gives 0.6. A same-layout pair of layout 1 or 5 gives
        // 0.2. Anything else gives 0.3, including null, since instanceof is false for null.
        if (fromInfo != null && fromInfo.getItemType() == 7) {
            return 0.6f;
        }

        if (fromInfo instanceof IFormLayout) {
            int fromFormLayout = ((IFormLayout) fromInfo).getFormLayout();
            if (fromFormLayout == toViewFormLayout &&
                    (fromFormLayout == 1 || fromFormLayout == 5)) {
                return 0.2f;
            }
        }

        return 0.3f;
    }

    public float getCreateFormStackPercent(IFormLayout fromFormLayout) {
        // Stacks return 0.3 before the layout is read. The argument must not be null: a null skips
        // this check and getFormLayout is then called on it.
        if (fromFormLayout instanceof FormStackInfo) {
            return 0.3f;
        }

        int formLayout = fromFormLayout.getFormLayout();
        // Layouts 1 and 5 give 0.5; all others give 0.6.
        if (formLayout == 1 || formLayout == 5) {
            return 0.5f;
        }

        return 0.6f;
    }

    /**
     * getDeleteZoneHeight
     *
     * @return int
     */
    public int getDeleteZoneHeight() {
        // Returns the dimension resource id, not a pixel height; the caller must resolve it.
        return R.dimen.delete_zone_height;
    }

    public float getPageSpacing(boolean isEdit) {
        // Outside edit mode pages get no spacing.
        return isEdit ? getContext().getResources().getDimension(R.dimen.workspace_edit_mode_padding) : 0;
    }

    public RectF getCellLayoutPaddingRectF(int cellWidth, DeviceInfo device) {
        // Only left and right are padded. With the base class's 0 padding the rect is all zeros.
        float paddingLeftRight = getHorizontalFixedPadding(cellWidth, device);
        return new RectF(paddingLeftRight, 0, paddingLeftRight, 0);
    }

    /**
     * 获取水平固定显示格子的左右、下方的空余区域空余区域
     *
     * @param cellWidth 格子宽度
     * @param deviceInfo 设备信息
     * @return float
     */
    public float getHorizontalFixedPadding(int cellWidth, DeviceInfo deviceInfo) {
        return 0;
    }

    protected int getAbilityFormSizeResourceId(int formType) {
        int resourceId;
        // Type 2 and any unlisted type reach the small size through default; type 6 maps to the
        // zsmall array.
        switch (formType) {
            case 1:
                resourceId = R.array.tiny_ability_form_size;
                break;
            case 3:
                resourceId = R.array.medium_ability_form_size;
                break;
            case 4:
                resourceId = R.array.large_ability_form_size;
                break;
            case 7:
                resourceId = R.array.max_ability_form_size;
                break;
            case 6:
                resourceId = R.array.zsmall_ability_form_size;
                break;
            default:
                resourceId = R.array.small_ability_form_size;
        }

        return resourceId;
    }

    public boolean notchInScreenFromProp() {
        return true;
    }

    public boolean isNeedSelfConfigChangeMsg() {
        return false;
    }

    public int getWorkspaceWidthGap(int settingWidth) {
        return settingWidth;
    }

    public int getWorkspaceHeightGap(int settingHeight) {
        return settingHeight;
    }

    public float getPageSnapFactorForSmartSlide() {
        return 1.0f;
    }

    public int getHatTextSizeResId() {
        return R.dimen.hat_text_size;
    }
}
