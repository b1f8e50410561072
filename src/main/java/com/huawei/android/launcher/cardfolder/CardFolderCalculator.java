/*
 * Turns a card folder's span in workspace cells into pixel geometry: the folder's outer width and
 * height, the icon grid inside it, each grid cell's size, the gaps and padding between cells, the
 * scaled icon size and the sizes used for preview icons. initData does all of this at construction
 * and again through reCalculateData. It stores its results in fields that the getters read, and
 * several steps feed each other through those fields, so their order matters. Background and
 * empty-preview drawables come from FolderResCache, keyed by the folder's pixel width and height.
 * reInitBitmap creates them for the current size, and releaseSource frees them once no other
 * folder needs them.
 */
package com.huawei.android.launcher.cardfolder;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.layout.DynamicLayoutUtil;
import com.huawei.android.launcher.utils.DefaultDisplay;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Locale;

public class CardFolderCalculator {
    private static final String TAG = "CardFolderCalculator";
    /**
     * Fraction of the way from one span's size to the next at which each span threshold sits; at
     * 0.55 a threshold lies just past the midpoint between the two sizes.
     */
    private static final float RECALCULATE_LIMIT_INTERSECT_FACTOR = 0.55f;
    /**
     * Gaps chosen by calculateIconGap, with index 0 horizontal and index 1 vertical; the layout
     * padding getters subtract half of each.
     */
    private int[] mIconWidthAndHeightGaps;
    private int mCardFolderCellHeight;
    private int mCardFolderCellIconSize;
    private int mCardFolderCellWidth;
    private int mCardFolderHeight;
    private int mCardFolderIconSizeNotEdge;
    private int mCardFolderItemCount;
    private int mCardFolderMaxCountX;
    private int mCardFolderMaxCountY;
    private int mCardFolderPreViewIconCount;
    private int mCardFolderSpanX;
    private int mCardFolderSpanY;
    private int mCardFolderWidth;
    private int mWorkspaceCellHeight;
    private int mWorkspaceCellWidth;
    private boolean isLargePad;
    private float mFourLimitX;
    private float mThreeLimitX;
    private float mTwoLimitX;
    private float mTwoLimitY;
    private float mThreeLimitY;
    /**
     * Upper bound for getCardFolderMarkExtra, read from resources in the constructor.
     */
    private int mCardFolderStandardMarkExtra;

    private int mCardFolderCellLayoutPaddingHor;
    private int mCardFolderCellLayoutPaddingVer;
    /**
     * Resource paddings are kept so that calculateIconSize can restore them in dynamic layout
     * after fixCardFolderCellLayoutPadding has overwritten the working paddings on an earlier run.
     */
    private int mOriginPaddingHor;
    private int mOriginPaddingVer;
    private int mCardFolderCellGap;
    private int mCardFolderCellGapMax;
    /**
     * Smaller of the computed icon width and height per grid cell. calculateIconSize sets it and
     * calculateIconGap needs it, so the icon size must be computed before the gaps.
     */
    private int mCardFolderCellMinSize;
    /**
     * Lazy cache for calculateSrcIconSizeNotEdge; a value of zero or less means it must be
     * recomputed.
     */
    private int mSrcIconSizeNotEdge;

    public CardFolderCalculator(int cellCountX, int cellCountY) {
        mCardFolderCellIconSize = 0;
        mIconWidthAndHeightGaps = new int[2];
        mSrcIconSizeNotEdge = 0;
        mFourLimitX = 0f;
        mThreeLimitX = 0f;
        mTwoLimitX = 0f;
        mTwoLimitY = 0f;
        mThreeLimitY = 0f;

        // Without a launcher, the paddings, gaps and mark extra stay zero and initData returns at
        // once, so every geometry field keeps its default of zero.
        if (Launcher.getLauncher() != null) {
            Resources res = Launcher.getLauncher().getResources();
            mCardFolderCellLayoutPaddingHor =
                    res.getDimensionPixelSize(R.dimen.card_folder_horizontal_padding);
            mCardFolderCellLayoutPaddingVer =
                    res.getDimensionPixelSize(R.dimen.card_folder_vertical_padding);
            mOriginPaddingHor = mCardFolderCellLayoutPaddingHor;
            mOriginPaddingVer = mCardFolderCellLayoutPaddingVer;
            mCardFolderCellGap = res.getDimensionPixelSize(R.dimen.card_folder_cell_gap);
            mCardFolderCellGapMax = res.getDimensionPixelSize(R.dimen.card_folder_cell_gap_max);
            mCardFolderStandardMarkExtra = res.getDimensionPixelSize(R.dimen.card_folder_mark_extra);
        }
        initData(cellCountX, cellCountY);
    }

    /**
     * The key is built from the current pixel width and height, so card folders of the same size
     * share one cache entry.
     */
    public String getCardFolderResId() {
        return FolderResCache.getResCacheMapId(mCardFolderWidth, mCardFolderHeight);
    }

    private void initData(int cellCountX, int cellCountY) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // Must be set before getCardFolderMaxCount, because the 3x2 and 3x3 layouts read it to
        // pick their column or row count.
        isLargePad = DefaultDisplay.INSTANCE.get(launcher).getPhysicsSize() >= 12.0;

        // Clearing the cache makes calculateSrcIconSizeNotEdge recompute from the current icon
        // size on each recalculation.
        mSrcIconSizeNotEdge = 0;
        // The workspace's own cells (the manager's model is the last profile built, portrait on a landscape tablet).
        mWorkspaceCellWidth = (int) CellNumCalculator.getInstance(launcher).getCellWidth();
        mWorkspaceCellHeight = (int) CellNumCalculator.getInstance(launcher).getCellHeight();
        getCardFolderMaxCount(launcher.getResources(), cellCountX, cellCountY);
        // Both counts come from the grid size; for example, a 3 by 3 grid gives 9, so the item
        // count is 8 and the preview count is 11.
        int max = mCardFolderMaxCountY * mCardFolderMaxCountX;
        mCardFolderItemCount = max - 1;
        mCardFolderPreViewIconCount = max + 2;
        mCardFolderSpanX = cellCountX;
        mCardFolderSpanY = cellCountY;
        int iconSize = (int) CellNumCalculator.getInstance(launcher).getIconSize(true);
        // A span of N cells covers N minus 1 full cell pitches plus one icon, widened by
        // getCompValue on both sides. The compound assignment on the next line multiplies by the
        // float scale and truncates back to an int.
        mCardFolderWidth = (mCardFolderSpanX - 1) * mWorkspaceCellWidth
                + iconSize + 2 * AbilityFormCalculator.getCompValue(launcher);
        mCardFolderWidth *= IconSettingsHelper.getCardCorrectionsScale();

        // Height uses the same span formula without getCompValue or the scale, then subtracts the
        // fixed icon hyaline size twice.
        mCardFolderHeight = (mCardFolderSpanY - 1) * mWorkspaceCellHeight + iconSize;
        int folderHyaline = CellNumCalculator.getInstance(launcher).getFixedIconHyalineSize();
        mCardFolderHeight -= folderHyaline * 2;

        setLimitWidthHeightBySpan(launcher, mWorkspaceCellWidth, mWorkspaceCellHeight);

        int calculateIconSizeWidth = mCardFolderWidth;
        int calculateIconSizeHeight = mCardFolderHeight;
        // In dynamic layout the icon size is worked out on a reference card two cells wide and two
        // cells high instead of the real card, so icons get the same size whatever the span.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            calculateIconSizeWidth = (int) ((mWorkspaceCellWidth + iconSize
                    + 2 * AbilityFormCalculator.getCompValue(launcher))
                    * IconSettingsHelper.getCardCorrectionsScale());
            calculateIconSizeHeight = (mWorkspaceCellHeight + iconSize) - folderHyaline * 2;
        }
        mCardFolderCellIconSize = calculateIconSize(launcher, calculateIconSizeWidth,
                calculateIconSizeHeight);
        int[] iconWidthAndHeightGapValues = calculateIconGap();
        // Each cell gets one gap added, so the cells sum to the inner width plus one gap. For
        // example, width 600, horizontal padding 30, four columns and gap 20 give (600 - 60 - 60)
        // / 4 + 20 = 140. The four cells then take 560 pixels, which
        // getCardFolderCellLayoutPaddingHor balances by returning 30 - 10 = 20 per side.
        mCardFolderCellWidth =
                (mCardFolderWidth - 2 * mCardFolderCellLayoutPaddingHor
                        - (mCardFolderMaxCountX - 1) * iconWidthAndHeightGapValues[0])
                        / mCardFolderMaxCountX + iconWidthAndHeightGapValues[0];
        mCardFolderCellHeight = (mCardFolderHeight - 2 * mCardFolderCellLayoutPaddingVer
                - (mCardFolderMaxCountY - 1) * iconWidthAndHeightGapValues[1])
                / mCardFolderMaxCountY + iconWidthAndHeightGapValues[1];

        // Runs after both cell sizes exist and before the gaps are stored; it may raise a cell
        // size and replace the layout padding.
        fixCardFolderCellLayoutPadding(iconWidthAndHeightGapValues);
        mIconWidthAndHeightGaps = iconWidthAndHeightGapValues;
        calculateSrcIconSizeNotEdge();
        // Rebuilds the cached drawables for the new width and height.
        reInitBitmap();
    }

    /**
     * In dynamic layout only, a cell smaller than the icon is grown to the icon size. The padding
     * is then recomputed so that two paddings plus all cells minus one gap still equal the folder
     * size; for example, height 400, icon 110, three rows and gap 20 give (400 - 330 + 20) / 2 =
     * 45.
     */
    private void fixCardFolderCellLayoutPadding(int[] iconWidthAndHeightGapValues) {
        if (!DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            return;
        }
        if (mCardFolderCellIconSize > mCardFolderCellHeight) {
            Logger.info(TAG, "fixPadding: mCardFolderCellIconSize:" + mCardFolderCellIconSize
                    + " cellHeight:" + mCardFolderCellHeight);
            mCardFolderCellHeight = mCardFolderCellIconSize;
            int fixPaddingVer = (mCardFolderHeight - mCardFolderCellHeight * mCardFolderMaxCountY
                    + iconWidthAndHeightGapValues[1]) / 2;
            mCardFolderCellLayoutPaddingVer = fixPaddingVer;
            Logger.info(TAG, "fixPaddingVer:" + mCardFolderCellLayoutPaddingVer);
        }

        if (mCardFolderCellIconSize > mCardFolderCellWidth) {
            Logger.info(TAG, "fixPadding: mCardFolderCellIconSize:" + mCardFolderCellIconSize
                    + " cellWidth:" + mCardFolderCellWidth);
            mCardFolderCellWidth = mCardFolderCellIconSize;
            int fixPaddingHor = (mCardFolderWidth - mCardFolderCellWidth * mCardFolderMaxCountX
                    + iconWidthAndHeightGapValues[0]) / 2;
            mCardFolderCellLayoutPaddingHor = fixPaddingHor;
            Logger.info(TAG, "fixPaddingHor:" + mCardFolderCellLayoutPaddingHor);
        }
    }

    /**
     * Computes folder widths for spans of one, two, three and four cells with the same formula
     * initData uses, and heights for spans of one to three without getCompValue, scale or hyaline
     * removal. Each threshold sits 55 percent of the way from the smaller size toward the larger.
     * For example, icon 100, cell width 150, zero comp value and scale 1 give widths 100 and 250,
     * so mTwoLimitX is 100 + 150 * 0.55 = 182.5. mFourLimitX is measured from the two-cell width,
     * not the three-cell one.
     */
    private void setLimitWidthHeightBySpan(Launcher context, float cellWidth,
            float cellHeight) {
        int iconSize = (int) CellNumCalculator.getInstance(context).getIconSize(true);
        float width4 = (iconSize + 3 * cellWidth + 2 * AbilityFormCalculator.getCompValue(context))
                * IconSettingsHelper.getCardCorrectionsScale();
        float width = (iconSize + 1 * cellWidth + 2 * AbilityFormCalculator.getCompValue(context))
                * IconSettingsHelper.getCardCorrectionsScale();
        float width1 = (iconSize + 2 * AbilityFormCalculator.getCompValue(context))
                * IconSettingsHelper.getCardCorrectionsScale();
        float width2 = (iconSize + 2 * cellWidth + 2 * AbilityFormCalculator.getCompValue(context))
                * IconSettingsHelper.getCardCorrectionsScale();
        float height = iconSize + cellHeight;
        float height2 = iconSize + 2 * cellHeight;
        mFourLimitX = width + (width4 - width) * RECALCULATE_LIMIT_INTERSECT_FACTOR;
        mTwoLimitX = width1 + (width - width1) * RECALCULATE_LIMIT_INTERSECT_FACTOR;
        mTwoLimitY = iconSize + (height - iconSize) * RECALCULATE_LIMIT_INTERSECT_FACTOR;
        mThreeLimitX = width + (width2 - width) * RECALCULATE_LIMIT_INTERSECT_FACTOR;
        mThreeLimitY = height + (height2 - height) * RECALCULATE_LIMIT_INTERSECT_FACTOR;
    }

    /**
     * Sets the icon grid for the span; any span not listed falls back to the 2x2 grid and logs the
     * requested values.
     */
    private void getCardFolderMaxCount(Resources res, int cellCountX, int cellCountY) {
        if (cellCountX == 2 && cellCountY == 1) {
            init2x1Span(res);
        } else if (cellCountX == 2 && cellCountY == 2) {
            init2x2Span(res);
        } else if (cellCountX == 4 && cellCountY == 2) {
            init4x2Span(res);
        } else if (cellCountX == 1 && cellCountY == 2) {
            init1x2Span(res);
        } else if (cellCountX == 5 && cellCountY == 2) {
            init5x2Span();
        } else if (cellCountX == 3 && cellCountY == 3) {
            init3x3Span(res);
        } else if (cellCountX == 3 && cellCountY == 2) {
            init3x2Span(res);
        } else {
            init2x2Span(res);
            Logger.info(TAG,
                    String.format(Locale.ENGLISH, "card folder span error, spanX = %d, spanY = %d",
                            cellCountX, cellCountY));
        }
    }

    /**
     * Phones and portrait tablets get a 3 by 1 grid, landscape tablets 4 by 1. This and the other
     * resource-based init methods return early on null resources and leave the counts unchanged.
     */
    private void init2x1Span(Resources res) {
        if (res == null) {
            return;
        }
        mCardFolderMaxCountX = 3;
        mCardFolderMaxCountY = 1;
        if (Utilities.isPad()) {
            int textureConfiguration = res.getConfiguration().orientation;

            if (textureConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                mCardFolderMaxCountX = 4;
            } else {
                mCardFolderMaxCountX = 3;
            }
            mCardFolderMaxCountY = 1;
        }
    }

    /**
     * Phones get 3 by 3; tablets add a fourth column in landscape or a fourth row in portrait.
     */
    private void init2x2Span(Resources res) {
        if (res == null) {
            return;
        }
        mCardFolderMaxCountX = 3;
        mCardFolderMaxCountY = 3;
        if (Utilities.isPad()) {
            int textureConfiguration = res.getConfiguration().orientation;

            if (textureConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                mCardFolderMaxCountX = 4;
                mCardFolderMaxCountY = 3;
            } else {
                mCardFolderMaxCountX = 3;
                mCardFolderMaxCountY = 4;
            }
        }
    }

    /**
     * Phones get 6 by 3; tablets use 8 by 3 in landscape and 6 by 4 in portrait.
     */
    private void init4x2Span(Resources res) {
        if (res == null) {
            return;
        }
        mCardFolderMaxCountX = 6;
        mCardFolderMaxCountY = 3;
        if (Utilities.isPad()) {
            int textureConfiguration = res.getConfiguration().orientation;

            if (textureConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                mCardFolderMaxCountX = 8;
                mCardFolderMaxCountY = 3;
            } else {
                mCardFolderMaxCountX = 6;
                mCardFolderMaxCountY = 4;
            }
        }
    }

    /**
     * Independent of device type and orientation: 6 by 3, or 7 by 3 when dynamic layout is on.
     */
    private void init5x2Span() {
        int maxCountX = 6;
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            maxCountX = 7;
        }
        mCardFolderMaxCountX = maxCountX;
        mCardFolderMaxCountY = 3;
    }

    /**
     * Phones get 4 by 3. Tablets keep three rows and use six columns in landscape, or in portrait
     * five columns on a large pad and four otherwise.
     */
    private void init3x2Span(Resources res) {
        if (res == null) {
            return;
        }
        mCardFolderMaxCountX = 4;
        mCardFolderMaxCountY = 3;

        if (Utilities.isPad()) {
            int textureConfiguration = res.getConfiguration().orientation;

            if (textureConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                mCardFolderMaxCountX = 6;
            } else {
                mCardFolderMaxCountX = isLargePad ? 5 : 4;
            }
            mCardFolderMaxCountY = 3;
        }
    }

    /**
     * Phones get 4 by 6. Tablets in landscape use six columns and four or five rows, and in
     * portrait four or five columns and six rows, taking the larger count on a large pad.
     */
    private void init3x3Span(Resources res) {
        if (res == null) {
            return;
        }
        mCardFolderMaxCountX = 4;
        mCardFolderMaxCountY = 6;

        if (Utilities.isPad()) {
            int textureConfiguration = res.getConfiguration().orientation;

            if (textureConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                mCardFolderMaxCountX = 6;
                mCardFolderMaxCountY = isLargePad ? 5 : 4;
            } else {
                mCardFolderMaxCountX = isLargePad ? 5 : 4;
                mCardFolderMaxCountY = 6;
            }
        }
    }

    /**
     * A single column in every case, with a fourth row only on a tablet in portrait.
     */
    private void init1x2Span(Resources res) {
        if (res == null) {
            return;
        }
        mCardFolderMaxCountX = 1;
        mCardFolderMaxCountY = 3;
        if (Utilities.isPad()) {
            int textureConfiguration = res.getConfiguration().orientation;

            if (textureConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
                mCardFolderMaxCountX = 1;
                mCardFolderMaxCountY = 3;
            } else {
                mCardFolderMaxCountX = 1;
                mCardFolderMaxCountY = 4;
            }
        }
    }

    /**
     * The shorter axis keeps the base gap. The longer axis spreads the space left after padding
     * and minimum-size cells evenly over its gaps, capped at the maximum; for example, height 500,
     * vertical padding 30, minimum size 100 and four rows give (500 - 60 - 400) / 3 = 13.
     */
    private int[] calculateIconGap() {
        int[] iconWidthAndHeightGapValues = { 0, 0 };
        if (mCardFolderWidth <= mCardFolderHeight) {
            iconWidthAndHeightGapValues[0] = mCardFolderCellGap;
            iconWidthAndHeightGapValues[1] =
                    Math.min((mCardFolderHeight - 2 * mCardFolderCellLayoutPaddingVer
                            - mCardFolderCellMinSize * mCardFolderMaxCountY)
                            / (mCardFolderMaxCountY - 1), mCardFolderCellGapMax);
        } else {
            iconWidthAndHeightGapValues[1] = mCardFolderCellGap;
            iconWidthAndHeightGapValues[0] =
                    Math.min((mCardFolderWidth - 2 * mCardFolderCellLayoutPaddingHor
                            - mCardFolderCellMinSize * mCardFolderMaxCountX)
                            / (mCardFolderMaxCountX - 1), mCardFolderCellGapMax);
        }
        return iconWidthAndHeightGapValues;
    }

    /**
     * Fits the grid into the given box using the base gap and padding, and takes the smaller of
     * the resulting cell width and height. It then scales that by the workspace icon size over the
     * source not-edge size, capped at the workspace icon size. For example, minimum 90, icon 120
     * and source not-edge 100 give 90 / (100 / 120) = 108, and min(108, 120) = 108. Besides
     * returning it, this stores the icon size, the minimum size and the not-edge size in fields.
     */
    public int calculateIconSize(Context context, int width, int height) {
        if (mCardFolderMaxCountX == 0 || mCardFolderMaxCountY == 0) {
            return 0;
        }
        int calculateIconWidth = (width - 2 * mCardFolderCellLayoutPaddingHor
                - mCardFolderCellGap * (mCardFolderMaxCountX - 1)) / mCardFolderMaxCountX;
        int calculateIconHeight = (height - 2 * mCardFolderCellLayoutPaddingVer
                - mCardFolderCellGap * (mCardFolderMaxCountY - 1)) / mCardFolderMaxCountY;

        // Dynamic layout restores the resource paddings first and divides by a fixed
        // three-by-three grid instead of the folder's counts.
        if (DynamicLayoutUtil.isDynamicLayoutEnabled()) {
            mCardFolderCellLayoutPaddingHor = mOriginPaddingHor;
            mCardFolderCellLayoutPaddingVer = mOriginPaddingVer;
            calculateIconWidth = (width - 2 * mCardFolderCellLayoutPaddingHor
                    - mCardFolderCellGap * (3 - 1)) / 3;
            calculateIconHeight = (height - 2 * mCardFolderCellLayoutPaddingVer
                    - mCardFolderCellGap * (3 - 1)) / 3;
        }

        mCardFolderCellMinSize = calculateIconWidth > calculateIconHeight ? calculateIconHeight
                : calculateIconWidth;

        int compIconSize = (int) CellNumCalculator.getInstance(context).getIconSize(true);
        int outCalculateIconSize = calculateSrcIconSizeNotEdge();
        mCardFolderCellIconSize =
                (int) Math.min(mCardFolderCellMinSize / ((float) outCalculateIconSize / compIconSize),
                        compIconSize);
        mCardFolderIconSizeNotEdge = mCardFolderCellMinSize;

        return mCardFolderCellIconSize;
    }

    /**
     * Half of the space a cell leaves around the icon, which centres it; a 140 pixel cell with a
     * 108 pixel icon gives 16.
     */
    public int getTextViewPaddingVer() {
        return (mCardFolderCellHeight - mCardFolderCellIconSize) / 2;
    }

    public int getTextViewPaddingHor() {
        return (mCardFolderCellWidth - mCardFolderCellIconSize) / 2;
    }

    /**
     * Takes off half a gap because each cell already includes one full gap; see the worked numbers
     * in initData.
     */
    public int getCardFolderCellLayoutPaddingHor() {
        return mCardFolderCellLayoutPaddingHor - mIconWidthAndHeightGaps[0] / 2;
    }

    public int getCardFolderCellLayoutPaddingVer() {
        return mCardFolderCellLayoutPaddingVer - mIconWidthAndHeightGaps[1] / 2;
    }

    /**
     * Shrinks the not-edge size to 80 percent, then divides by source not-edge over workspace icon
     * size; not-edge 90, source not-edge 100 and icon 120 give 72 / (100 / 120) = 86.
     */
    public int calculatePreviewItemSize(Launcher context) {
        int compIconSize = (int) CellNumCalculator.getInstance(context).getIconSize(true);
        float scale = calculateSrcIconSizeNotEdge() / (float) compIconSize;

        return (int) (mCardFolderIconSizeNotEdge * 0.8f /
                        scale);
    }

    /**
     * Half the difference between workspace icon size and source not-edge size, scaled by the
     * preview size over the source not-edge size. For example, icon 120, source 100 and preview 72
     * give 20 * 0.72 / 2 = 7.2. Returns 0 without a launcher.
     */
    public float calculatePreviewTransparentOffset() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0f;
        }
        int compIconSize = (int) CellNumCalculator.getInstance(launcher).getIconSize(true);
        int outCalculateIconSize = calculateSrcIconSizeNotEdge();
        int previewIconSize = (int) (mCardFolderIconSizeNotEdge
                * 0.8f);
        float scale = (float) (compIconSize - outCalculateIconSize)
                * ((float) previewIconSize / (float) outCalculateIconSize);
        return scale / 2;
    }

    /**
     * Does nothing when the card folder flag is off; otherwise reruns the whole calculation for
     * the new span, including rebuilding drawables. Paddings are not reread from resources.
     */
    public void reCalculateData(int cellCountX, int cellCountY) {
        if (!RoPropConstant.IS_CARD_FOLDER_ENABLE) {
            return;
        }
        initData(cellCountX, cellCountY);
    }

    /**
     * Ratio of the folder cell icon size to the workspace icon size; returns 0 without a launcher.
     */
    public float getCardFolderIconScale() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0f;
        }
        int compIconSize = (int) CellNumCalculator.getInstance(launcher).getIconSize(true);
        return (float) mCardFolderCellIconSize / (float) compIconSize;
    }

    /**
     * Computed from the workspace icon size on first use and cached while positive; stays 0
     * without a launcher.
     */
    public int calculateSrcIconSizeNotEdge() {
        Launcher launcher = Launcher.getLauncher();
        if (mSrcIconSizeNotEdge <= 0 && launcher != null) {
            mSrcIconSizeNotEdge = FolderUtils.calculateIconSizeNotEdge(launcher,
                    (int) CellNumCalculator.getInstance(launcher).getIconSize(true));
        }
        return mSrcIconSizeNotEdge;
    }

    /**
     * Smallest of the space above the not-edge icon, the space beside it and the resource limit,
     * with the first two truncated to int.
     */
    public int getCardFolderMarkExtra() {
        int topGap = (int) getTopGapForCardFolderIcon();
        int horGap = (int) getHorGapForCardFolderIcon();

        int markExtra = Math.min(topGap, horGap);
        return Math.min(markExtra, mCardFolderStandardMarkExtra);
    }

    /**
     * Returns the cached background for this size, or null if there is none. mutate gives this
     * caller its own drawable state, so changing it does not alter other holders of the same
     * cached drawable.
     */
    public Drawable getCardFolderBackground() {
        Drawable drawable = FolderResCache.getBackgroundDrawable(mCardFolderWidth,
                mCardFolderHeight);
        if (drawable == null) {
            return drawable;
        }
        return drawable.mutate();
    }

    /**
     * Prefers the centre pixel of the cached background; without one, it picks one of two color
     * resources through WallpaperUtil.
     */
    public int getBackgroundColor() {
        Drawable drawable = FolderResCache.getBackgroundDrawable(mCardFolderWidth,
                mCardFolderHeight);
        if (drawable != null) {
            return GraphicUtil.getCenterPixelFromDrawable(drawable);
        }

        int colorResId = R.color.card_folder_background_color;
        int colorResId50 = R.color.card_folder_background_color_50;

        colorResId = WallpaperUtil.getBackgroundFixRes(colorResId, colorResId50);
        return Launcher.getLauncher().getResources().getColor(colorResId);
    }

    public Drawable getCardFolderInnerRingDrawable() {
        return FolderResCache.getInnerRingDrawable(mCardFolderWidth, mCardFolderHeight);
    }

    /**
     * Clears the shared empty preview only when no other card folder remains. It releases this
     * size's drawables only when no other folder uses the same key, which comes from the current
     * width and height.
     */
    public void releaseSource(CardFolder cardFolder) {
        if (!CardFolderUtils.hasOtherCardFolder(Launcher.getLauncher(), cardFolder)) {
            FolderResCache.clearEmptyPreviewDrawable();
        }

        String resId = getCardFolderResId();

        if (!CardFolderUtils.hasOtherSameSizeCardFolder(Launcher.getLauncher(), cardFolder, resId)) {
            Logger.info(TAG, "releaseSource releaseDrawableResCache with resId: " + resId);
            FolderResCache.releaseDrawableResCache(resId);
        }
    }

    /**
     * The background created here is what getCardFolderBackground and getBackgroundColor look up
     * for this size.
     */
    public void reInitBitmap() {
        FolderResCache.initEmptyPreviewDrawable();
        FolderResCache.createCardFolderBackground(mCardFolderWidth, mCardFolderHeight);
    }

    /**
     * Space between the cell edge and the not-edge icon on one side, kept as a float so an odd
     * difference keeps its half pixel.
     */
    public float getTopGapForCardFolderIcon() {
        return (mCardFolderCellHeight - mCardFolderIconSizeNotEdge) / 2.0f;
    }

    public float getHorGapForCardFolderIcon() {
        return (mCardFolderCellWidth - mCardFolderIconSizeNotEdge) / 2.0f;
    }

    /**
     * Margin between the not-edge icon and a preview at 80 percent of it; 90 gives 72 and a gap of
     * 9.
     */
    public float calculatePreviewGap() {
        int transparentSize =
                (int) (mCardFolderIconSizeNotEdge * 0.8f);
        return (mCardFolderIconSizeNotEdge - transparentSize) / 2.0f;
    }

    public int getCardFolderCellHeight() {
        return mCardFolderCellHeight;
    }

    public int getCardFolderCellIconSize() {
        return mCardFolderCellIconSize;
    }

    public int getCardFolderCellWidth() {
        return mCardFolderCellWidth;
    }

    public int getCardFolderHeight() {
        return mCardFolderHeight;
    }

    public int getCardFolderIconSizeNotEdge() {
        return mCardFolderIconSizeNotEdge;
    }

    public int getCardFolderItemCount() {
        return mCardFolderItemCount;
    }

    public int getCardFolderMaxCountX() {
        return mCardFolderMaxCountX;
    }

    public int getCardFolderMaxCountY() {
        return mCardFolderMaxCountY;
    }

    public int getCardFolderPreViewIconCount() {
        return mCardFolderPreViewIconCount;
    }

    public int getCardFolderSpanX() {
        return mCardFolderSpanX;
    }

    public int getCardFolderSpanY() {
        return mCardFolderSpanY;
    }

    public int getCardFolderWidth() {
        return mCardFolderWidth;
    }

    /**
     * Thresholds set by setLimitWidthHeightBySpan and refreshed on each recalculation.
     */
    public float getFourLimitX() {
        return mFourLimitX;
    }

    public float getThreeLimitX() {
        return mThreeLimitX;
    }

    public float getThreeLimitY() {
        return mThreeLimitY;
    }

    public float getTwoLimitX() {
        return mTwoLimitX;
    }

    public float getTwoLimitY() {
        return mTwoLimitY;
    }

    public int[] getWidthAndHeightGapsData() {
        return new int[] { 0, 0 };
    }
}
