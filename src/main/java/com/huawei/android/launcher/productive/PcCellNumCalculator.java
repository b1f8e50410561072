/*
 * Computes and caches the PC-mode launcher's grid geometry: cell counts, icon size and scale,
 * bubble and folder paddings, and a badge renderer. One shared instance is created lazily.
 * updateData runs a fixed pipeline: default cell count, layout config and cell numbers, device
 * sizes, layout model, icon data, then folder sizes. Later steps read mCurrentLayout, which
 * initLayout replaces with the model built from mCurrentLayoutConfig, and initBubbleData adjusts
 * its icon. The public getters and view setters then read only the cached layout and config, so
 * each must be called after updateData has finished.
 */
package com.huawei.android.launcher.productive;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.badge.BadgeRenderer;
import com.huawei.android.launcher.dynamiccells.BubbleTextLayoutCalculator;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.android.launcher.layout.IconUtil;
import com.huawei.android.launcher.layout.LayoutConfig;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.layout.model.LauncherLayoutInfo;
import com.huawei.android.launcher.productive.rencent.utils.PcLayoutUtil;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.Logger;

public class PcCellNumCalculator {
    /**
     * Title text size in pixels. It is parsed with Float.valueOf every time a title view is
     * styled.
     */
    private static final String TEXTVIEW_FONTONT_SIZE = "24.0";

    private static PcCellNumCalculator sInstance;

    /**
     * Cell descriptor rows; only the first column is read, as an X count. While this is null,
     * getCells keeps defaultCellNumX as the maximum X.
     */
    private String[][] mLayoutCells;

    /**
     * Dereferenced by nearly every getter, so it must be set by updateData before any of them is
     * called.
     */
    private LauncherLayoutInfo mCurrentLayout = null;

    private LayoutConfig mCurrentLayoutConfig = null;

    private int mCellNumX;

    private int mCellNumY;

    /**
     * Column count read from an integer resource; used as the maximum X when no cell rows are
     * loaded.
     */
    private int defaultCellNumX;

    /**
     * Copied from the layout's icon after initBubbleData, including the 1.3 override for the
     * bigger simple UI icon.
     */
    private float mIconScale = 1.0f;

    /**
     * Set to 20% of the icon size in initFolderSize. It is used as the folder app top padding and,
     * divided by 8, as the icon-to-title gap.
     */
    private int mIconPaddingTop;

    /**
     * Used only when the workspace layout is not suitable for folders; otherwise the workspace
     * cell height is returned.
     */
    private int mFolderCellHeight;

    private int mFolderCellWidth;

    private int mFolderPaddingLeft;

    private int mFolderPaddingTop;

    private int mFolderPaddingBottom;

    private BadgeRenderer mBadgeRenderer;

    /**
     * Treats the navigation bar as present.
     */
    public final void updateData(Context context) {
        updateData(context, true);
    }

    public void updateData(Context context, boolean hasNavBar) {
        updateData(context, hasNavBar, null);
    }

    /**
     * documentLayout only serves as mCurrentLayout while cell numbers are built; initLayout then
     * replaces it with the model for the config. Both branches fetch the same config and run
     * initCellNum.
     */
    public void updateData(Context context, boolean hasNavBar, LauncherLayoutInfo documentLayout) {
        Logger.info("PcCellNumCalculator updateData");
        initDefaultCellNum(context);
        if (documentLayout != null) {
            Logger.info("PcCellNumCalculator updateData null ");
            mCurrentLayout = documentLayout;
            mCurrentLayoutConfig = PcLauncherLayoutManager.getInstance().getCurrentConfig(context, hasNavBar);
            initCellNum();
        } else {
            Logger.info("PcCellNumCalculator updateData not null ");
            initLayoutConfig(context, hasNavBar);
        }
        initDeviceOtherSize(context);
        initLayout(context);
        // initBubbleData must run before initFolderSize, because folder sizes read the icon scale
        // and scaled icon size that it finalizes.
        initBubbleData(context);
        initFolderSize(context);
    }

    private PcCellNumCalculator(Context context) {
        updateData(context);
    }

    /**
     * The context is used only on the first call; later calls return the cached instance unchanged
     * until updateData is called on it.
     */
    public static PcCellNumCalculator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PcCellNumCalculator(context);
        }
        return sInstance;
    }

    /**
     * Unscaled icon sizes are used only when two-line names are on and the display is a pad or
     * full display. Example: scaled icon 100 gives width round(276.6)=277 and top padding 20.
     */
    private void initFolderSize(Context context) {
        boolean hasWrittenExtraMark = true;
        if (IconUtil.isAppNameTwoLineEnabled(context) && Utilities.isPadOrFullDisplay()) {
            hasWrittenExtraMark = false;
        }
        mFolderCellWidth = Math.round(calculateCellWidth(hasWrittenExtraMark, context) * 2.766f);
        // Must be set before calculateFolderAppHeight, which reads mIconPaddingTop in its two-line
        // branch.
        mIconPaddingTop = Math.round(getIconSize(hasWrittenExtraMark) * 0.2f);
        mFolderCellHeight = calculateFolderAppHeight(context, hasWrittenExtraMark, 2.5173f);
    }

    private void initDefaultCellNum(Context context) {
        final Resources res = context.getResources();
        defaultCellNumX = res.getInteger(2131427502);
        res.getInteger(2131427503);
    }

    private boolean isNeedBiggerSimpleUiIcon(Context context) {
        return Settings.getLauncherType() == 5 && !IconUtil.isAppNameTwoLineEnabled(context);
    }

    /**
     * Three cases: a 1.2× enlarged icon for the bigger simple UI, the scaled size with a mark, or
     * the plain size without one.
     */
    private float calculateCellWidth(boolean hasWrittenExtraMark, Context context) {
        if (hasWrittenExtraMark) {
            if (isNeedBiggerSimpleUiIcon(context)) {
                return mCurrentLayout.getIcon().getIconSize() * 1.2f;
            } else {
                return mCurrentLayout.getIcon().getScaleIconSize();
            }
        } else {
            return mCurrentLayout.getIcon().getIconSize();
        }
    }

    /**
     * With two-line names, the height is the larger of the stacked content and factor × icon.
     * Example: icon 100, padding 20, mark 15, font 30 gives 20+100+2.5+60=182.5 against 251.73, so
     * 252. Otherwise it is factor × icon, scaled by icon scale when marked.
     */
    private int calculateFolderAppHeight(Context context, boolean hasWrittenExtraMark, float factor) {
        if (IconUtil.isAppNameTwoLineEnabled(context)) {
            int paddingTop = mIconPaddingTop > getExtraMarkIconSize() ? mIconPaddingTop : getExtraMarkIconSize();
            float padding = mIconPaddingTop / 8.0f;
            float height = IconUtil.getFontHeight(Settings.getFloatIconTitleSize());
            float defaultHeight = factor * getIconSize(hasWrittenExtraMark);
            float realHeight = paddingTop + getIconSize(hasWrittenExtraMark) + padding + height * 2;
            return realHeight > defaultHeight ? Math.round(realHeight) : Math.round(defaultHeight);
        } else {
            float iconSize = mCurrentLayout.getIcon().getIconSize();
            return Math.round(factor * (hasWrittenExtraMark ? iconSize * mCurrentLayout.getIcon().getIconScale() : iconSize));
        }
    }

    /**
     * A null context leaves mCurrentLayout as it was, either documentLayout or the previous model.
     */
    private void initLayout(Context context) {
        if (context == null) {
            Logger.warn("PcCellNumCalculator ", "Context is null when init layout.");
            return;
        }
        mCurrentLayout = PcLauncherLayoutManager.getInstance().switch2LayoutModel(mCurrentLayoutConfig, context);
    }

    /**
     * Defaults to no extra mark and an uncached size.
     */
    public static Point getScreenSize(Context context) {
        return getScreenSize(context, false);
    }

    public static Point getScreenSize(Context context, boolean hasWrittenExtraMark, boolean isCached) {
        return PcLayoutUtil.getScreenSize(context, hasWrittenExtraMark, isCached);
    }

    public static Point getScreenSize(Context context, boolean hasWrittenExtraMark) {
        return getScreenSize(context, hasWrittenExtraMark, false);
    }

    private void initLayoutConfig(Context context, boolean hasNavBar) {
        mCurrentLayoutConfig = PcLauncherLayoutManager.getInstance().getCurrentConfig(context, hasNavBar);
        initCellNum();
    }

    private void initCellNum() {
        Logger.dbg("PcCellNumCalculator initCellNum");
        getCells(true);
    }

    /**
     * true forces a recompute, while false returns early once cells are loaded. Without a launcher
     * policy nothing changes and the previous counts stay. The X and Y counts always come from
     * Settings; the cell rows only set the maximum X.
     */
    private void getCells(boolean readFromPolicy) {
        if (mLayoutCells != null && !readFromPolicy) {
            return;
        }
        if (PcModelWriter.getLauncherPolicy() == null) {
            return;
        }
        int cellXFromCells = defaultCellNumX;
        if (mLayoutCells == null) {
            Logger.err("PcCellNumCalculator  Error when getCells,mLayoutCells is null");
        } else {
            cellXFromCells = getMaxCellXFromCells();
        }
        mCellNumX = Settings.getPcCellX();
        mCellNumY = Settings.getPcCellY();
        mCurrentLayoutConfig.buildCellNum(mCellNumX, mCellNumY);
        mCurrentLayoutConfig.setMaxCellNumX(cellXFromCells);
    }

    /**
     * Returns the largest first-column value, or 0 for an empty array.
     */
    private int getMaxCellXFromCells() {
        int maxCellX = 0;
        for (String[] info : mLayoutCells) {
            int currentCellX = DataProcessUtil.string2Int(info[0]);
            if (currentCellX > maxCellX) {
                maxCellX = currentCellX;
            }
        }
        return maxCellX;
    }

    /**
     * Folder top and bottom paddings are fixed at zero; only the left padding comes from a
     * dimension resource.
     */
    private void initDeviceOtherSize(Context context) {
        final Resources res = context.getResources();
        mFolderPaddingLeft = res.getDimensionPixelSize(2131165926);
        mFolderPaddingTop = 0;
        mFolderPaddingBottom = 0;
        setFolderIconBlurOffsetY(res.getDimension(2131166285));
        LauncherApplication.setIsNaviBarOnRightWhenLand(context.getResources().getBoolean(2131034131));
    }

    /**
     * Auto icon adaption is off only when both two-line checks are true. The 1.3 scale replaces
     * whatever scale calculateIcon produced, and the badge renderer is sized from the final scaled
     * icon.
     */
    private void initBubbleData(Context context) {
        BubbleTextLayoutCalculator textLayoutCalculator = new BubbleTextLayoutCalculator(context,
                ((BasicCellLayoutInfo) mCurrentLayout.getWorkspace()).getCellHeight(),
                PcLauncherLayoutManager.getInstance().getCurrentUsedConfig());
        boolean isAutoIconAdaption = !IconUtil.isAppNameTwoLine(context) || !IconUtil.isCalculateTwoLine(context);
        textLayoutCalculator.calculateIcon(mCurrentLayout, isAutoIconAdaption);
        if (isNeedBiggerSimpleUiIcon(context)) {
            mCurrentLayout.getIcon().setIconScale(1.3f);
        }
        mIconScale = mCurrentLayout.getIcon().getIconScale();
        Logger.info("PcCellNumCalculator initBubbleData IconInfo:" + mCurrentLayout.getIcon().toString());
        mBadgeRenderer = new BadgeRenderer(context, getIconSize(true));
    }

    public int getCellNumY() {
        return mCellNumY;
    }

    public int getCellNumX() {
        return mCellNumX;
    }

    /**
     * Zero-based, with exclusive upper bounds; for example, with 6×4 cells, (5,3) is valid and
     * (6,0) is not.
     */
    public boolean isValidateCell(int newX, int newY) {
        return newX >= 0 && newX < getCellNumX() && newY >= 0 && newY < getCellNumY();
    }

    public float getCellLayoutHorizonPadding() {
        return ((BasicCellLayoutInfo) mCurrentLayout.getWorkspace()).getHorizonPadding();
    }

    public float getStatusBarHeight() {
        return mCurrentLayoutConfig.getSystemViewLayout().getStatusBarHeight();
    }

    public float getCellWidth() {
        return ((BasicCellLayoutInfo) mCurrentLayout.getWorkspace()).getCellWidth();
    }

    public float getCellHeight() {
        return ((BasicCellLayoutInfo) mCurrentLayout.getWorkspace()).getCellHeight();
    }

    /**
     * Fixed value, independent of the current layout.
     */
    public float getCellLayoutVerticalPaddingButtom() {
        return 185.0f;
    }

    public float getCellLayoutVerticalPaddingTop() {
        return 385.0f;
    }

    public float getBubblePaddingTop() {
        return getBubblePaddingTop(mCurrentLayout);
    }

    /**
     * Top padding never drops below the scaled mark size, so the mark fits above the icon; the
     * icon padding is truncated to int first.
     */
    private float getBubblePaddingTop(LauncherLayoutInfo current) {
        return Math.max((int) current.getIcon().getPaddingTop(), getExtraMarkIconSize());
    }

    private float getBubbleHorizontalPadding() {
        return getBubbleHorizontalPadding(mCurrentLayout);
    }

    private float getBubbleHorizontalPadding(LauncherLayoutInfo current) {
        return current.getIcon().getHorizontalPadding();
    }

    /**
     * set BubbleTextView info
     *
     * @param btv BubbleTextView
     */
    @SuppressLint("AvoidMax/Min")
    public void setBubbleTextSize(TextView btv) {
        setBubbleTextSize(btv, mCurrentLayout);
    }

    /**
     * A null view is a no-op. Side padding and top padding come from the given layout, but the
     * icon-to-title padding is read from mCurrentLayout.
     */
    public void setBubbleTextSize(TextView btv, LauncherLayoutInfo current) {
        if (btv == null) {
            return;
        }
        int paddingSide = (int) getBubbleHorizontalPadding(current);

        btv.setPadding(paddingSide, Math.max((int) getBubblePaddingTop(current), getExtraMarkIconSize(current)),
                paddingSide, 0);
        btv.setCompoundDrawablePadding((int) mCurrentLayout.getIcon().getIconToTitlePadding());

        btv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.valueOf(TEXTVIEW_FONTONT_SIZE).floatValue());
        // Lines are drawn 4 px tighter, with the multiplier taken from a string resource.
        btv.setLineSpacing(-4.0f, getSpacingMultiplier(btv.getContext()));
    }

    public float getLayoutWidthSpecSize() {
        PcHomeLauncher.getLauncher();
        float naviW = BaseActivity.getNavigationBarSize();
        // In landscape, the hotseat height and the navigation bar size are subtracted from the
        // screen width; in portrait, the full width is returned.
        if (isLand()) {
            return mCurrentLayoutConfig.getDisplayInfo().getScreenWidth() - mCurrentLayout.getDocker().getHotseatHeight()
                    - naviW;
        } else {
            return mCurrentLayoutConfig.getDisplayInfo().getScreenWidth();
        }
    }

    /**
     * get the vertical padding of the dock's bubble icon
     *
     * @return int
     */
    @SuppressLint("AvoidMax/Min")
    public int getDockIconVerticalPadding() {
        return getDockIconVerticalPadding(mCurrentLayout);
    }

    /**
     * With the productivity dock, a dimension resource is used. In landscape, the icon is centred
     * in the dock cell height. In portrait, it is centred in the hotseat height, with the unscaled
     * mark size added. The result is then passed through checkVerticalPadding.
     */
    private int getDockIconVerticalPadding(LauncherLayoutInfo current) {
        int dis = 0;
        if (Settings.isProductivityDockEnable()) {
            dis = ((Application) LauncherApplication.getActiveInstance()).getResources()
                    .getDimensionPixelSize(2131165704);
        } else {
            if (current.getConfig().isLand()) {
                dis = (int) ((((BasicCellLayoutInfo) current.getDocker()).getCellHeight()
                        - current.getIcon().getRealHeight()) / 2.0f);
            } else {
                dis = (int) ((current.getDocker().getHotseatHeight() - current.getIcon().getRealHeight()) / 2.0f + current.getIcon().getExtraMarkIconSize());
            }
        }
        return checkVerticalPadding(dis, getExtraMarkIconSize(current));
    }

    /**
     * Takes the larger of the padding and the mark size if the scaled icon plus it fits the dock
     * height, otherwise the smaller. Example: padding 10, mark 16, icon 100: with a dock height of
     * 130, 116 fits and 16 is kept; with 110 it does not, so 10 is used.
     */
    private int checkVerticalPadding(int dockIconVertical, int markSize) {
        int realTop = dockIconVertical;
        float iconSize = getIconSize(true);
        Resources resources = ((Application) LauncherApplication.getActiveInstance()).getResources();
        float scale = MoreDpiAdapter.getInstance().getSrctoRealDpiScale();
        int dockTotalHeight = DeviceResourceManager
                .getDeviceResource(LauncherApplication.getActiveInstance()).getDockCellHeight(scale, true)
                - resources.getDimensionPixelSize(2131165422);
        if (dockIconVertical > markSize) {
            realTop = dockIconVertical;
        } else {
            realTop = markSize;
        }
        int realBottom = dockIconVertical < markSize ? dockIconVertical : markSize;
        return iconSize + realTop < dockTotalHeight ? realTop : realBottom;
    }

    /**
     * set folder BubbleTextView info
     *
     * @param btv BubbleTextView
     */
    public void setFolderAppIconSize(BubbleTextView btv) {
        if (btv == null) {
            return;
        }
        int paddingSide = (int) getBubbleHorizontalPadding();

        // Top padding is at least the scaled mark size. The gap is integer-divided, so a padding
        // of 20 gives a gap of 2.
        btv.setPadding(paddingSide, mIconPaddingTop > getExtraMarkIconSize() ? mIconPaddingTop : getExtraMarkIconSize(),
                paddingSide, 0);
        btv.setCompoundDrawablePadding(mIconPaddingTop / 8);

        btv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.valueOf(TEXTVIEW_FONTONT_SIZE).floatValue());
        btv.setLineSpacing(-4.0f, getSpacingMultiplier(btv.getContext()));
    }

    /**
     * set PcFolderIcon BubbleTextView info
     *
     * @param pcFolderIcon PcFolderIcon
     */
    @SuppressLint("AvoidMax/Min")
    public void setFolderIconSize(PcFolderIcon pcFolderIcon) {
        if (pcFolderIcon == null) {
            return;
        }
        int paddingSide = (int) getBubbleHorizontalPadding();

        // The padding goes on the folder container. The title gap is applied as the title view's
        // top margin rather than as a compound drawable padding.
        pcFolderIcon.setPadding(paddingSide, Math.max((int) getBubblePaddingTop(), getExtraMarkIconSize()),
                paddingSide, 0);

        BubbleTextView titleView = pcFolderIcon.findViewById(-2147221457);
        ViewGroup.MarginLayoutParams linearLayoutParams = (ViewGroup.MarginLayoutParams) titleView.getLayoutParams();
        linearLayoutParams.topMargin = (int) mCurrentLayout.getIcon().getIconToTitlePadding();
        titleView.setLayoutParams(linearLayoutParams);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.valueOf(TEXTVIEW_FONTONT_SIZE).floatValue());
        titleView.setLineSpacing(-4.0f, getSpacingMultiplier(titleView.getContext()));
    }

    /**
     * get favorite table name for the current cell numbers
     *
     * @return String
     */
    public String getFavoriteTableName() {
        // The name carries the current cell counts, so each grid size maps to its own table.
        return PcLayoutUtil.toFavouriteTableName("favorites", getCellNumX(), getCellNumY());
    }

    /**
     * Launcher types 4, 5 and 6 add a prefix; for example, type 6 with 6×4 cells gives
     * "pchome_favorites6x4". Any other type keeps plain "favorites" plus the counts.
     */
    public String getFavoriteTableName(int launcherType) {
        String tableName = "favorites";
        if (launcherType == 4) {
            tableName = "drawer_" + tableName;
        } else if (launcherType == 5) {
            tableName = "simple_" + tableName;
        } else if (launcherType == 6) {
            tableName = "pchome_" + tableName;
        } else {
            Logger.ii("do nothing");
        }

        String newName = tableName + getCellNumX() + "x" + getCellNumY();
        Logger.ii("PcCellNumCalculator getFavoriteTableName newName= " + newName + "    launcherType:" + launcherType);
        return newName;
    }

    /**
     * The mark size is scaled by the icon scale and rounded; for example, 12 × 1.3 = 15.6 becomes
     * 16.
     */
    private int getExtraMarkIconSize(LauncherLayoutInfo current) {
        return Math.round(current.getIcon().getExtraMarkIconSize() * current.getIcon().getIconScale());
    }

    private int getExtraMarkIconSize() {
        return getExtraMarkIconSize(mCurrentLayout);
    }

    public boolean isLand() {
        return mCurrentLayoutConfig.isLand();
    }

    public float getIconSize(boolean withIconScale) {
        if (withIconScale) {
            return mCurrentLayout.getIcon().getScaleIconSize();
        } else {
            return mCurrentLayout.getIcon().getIconSize();
        }
    }

    public float getIconScale() {
        return mIconScale;
    }

    /**
     * Reuses the workspace cell height when the layout suits folders, otherwise the value computed
     * in initFolderSize.
     */
    public int getFolderCellHeight() {
        if (mCurrentLayout.getWorkspace().isLayoutSuitableForFolder()) {
            return (int) ((BasicCellLayoutInfo) mCurrentLayout.getWorkspace()).getCellHeight();
        } else {
            return mFolderCellHeight;
        }
    }

    public int getFolderCellWidth() {
        if (mCurrentLayout.getWorkspace().isLayoutSuitableForFolder()) {
            return (int) ((BasicCellLayoutInfo) mCurrentLayout.getWorkspace()).getCellWidth();
        } else {
            return mFolderCellWidth;
        }
    }

    public int getFolderPaddingLeft() {
        // The workspace horizontal padding minus the screen horizontal padding, truncated to int.
        if (mCurrentLayout.getWorkspace().isLayoutSuitableForFolder()) {
            return (int) ((BasicCellLayoutInfo) mCurrentLayout.getWorkspace()).getHorizonPadding()
                    - mCurrentLayout.getConfig().getScreenHorizonPadding();
        } else {
            return mFolderPaddingLeft;
        }
    }

    public int getFolderPaddingBottom() {
        if (mCurrentLayout.getWorkspace().isLayoutSuitableForFolder()) {
            return (int) mCurrentLayout.getWorkspace().getVPaddingBottom();
        } else {
            return mFolderPaddingBottom;
        }
    }

    public int getFolderPaddingTop() {
        if (mCurrentLayout.getWorkspace().isLayoutSuitableForFolder()) {
            return (int) mCurrentLayout.getWorkspace().getVPaddingTop();
        } else {
            return mFolderPaddingTop;
        }
    }

    /**
     * Parsed from a string resource, with 1.0f passed as the parser's default.
     */
    private static float getSpacingMultiplier(Context context) {
        String spacingMultiplierStr = context.getResources().getString(2131755352);
        return DataProcessUtil.string2Float(spacingMultiplierStr, 1.0f);
    }

    public static float getPcRightTopMarkFactor() {
        return 0.2766f;
    }

    public BadgeRenderer getBadgeRenderer() {
        return mBadgeRenderer;
    }

    private static void setFolderIconBlurOffsetY(float blurOffsetY) {
    }
}
