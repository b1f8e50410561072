/*
 * Computes pixel width and height for card folders, ability forms and form combinations in the
 * icon settings preview. All three public methods use one formula. Width is (iconSize +
 * cellWidth*(spanX-1) + 2*comp) times the card correction scale. Height is iconSize +
 * cellHeight*(spanY-1) minus twice the fixed hyaline size. Workspace cell size and the
 * compensation value are read once in the constructor, so a layout change needs a new instance.
 */
package com.huawei.android.launcher.iconsettings.preview;

import android.content.Context;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.iconsettings.IconSettingsHelper;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.model.BasicCellLayoutInfo;
import com.huawei.android.launcher.res.DeviceResourceManager;
import com.huawei.android.launcher.utils.Logger;

public class IconScaleCalculator {
    private static final String TAG = "IconScaleCalculator";

    private Context mContext;

    private int mWorkspaceCellWidth;

    private int mWorkspaceCellHeight;

    private int mHorzCompValue;

    /**
     * Takes a snapshot of the current layout; cell width and height are truncated to int here.
     */
    public IconScaleCalculator(Context context) {
        mContext = context;

        BasicCellLayoutInfo workspace =
                LauncherLayoutManager.getInstance().getCurrentLayoutModel().getWorkspace();
        mWorkspaceCellWidth = (int) workspace.getCellWidth();
        mWorkspaceCellHeight = (int) workspace.getCellHeight();
        mHorzCompValue = AbilityFormCalculator.getCompValue(mContext);
    }

    /**
     * Returns {0, 0} unless the item is a FolderInfo whose folder icon is a CardFolder. Example:
     * iconSize 100, cell 150x200, span 2x2, comp 10, scale 1.0 and hyaline 5 give width
     * (100+150+20)*1.0 = 270 and height 100+200-10 = 290.
     */
    public int[] getCardFolderSize(int iconSize, ItemInfo itemInfo) {
        if (!(itemInfo instanceof FolderInfo)) {
            return new int[]{0, 0};
        }
        if (!(((FolderInfo) itemInfo).getFolderIcon() instanceof CardFolder)) {
            return new int[]{0, 0};
        }
        return new int[] {(int) ((iconSize + mWorkspaceCellWidth * (itemInfo.getSpanX() - 1) + 2 * mHorzCompValue)
                                  * IconSettingsHelper.getCardCorrectionsScale()),
                          iconSize + mWorkspaceCellHeight * (itemInfo.getSpanY() - 1) -
                          2 * CellNumCalculator.getInstance(mContext).getFixedIconHyalineSize()};
    }

    /**
     * Chooses a size resource by form layout code; only codes 1, 2, 3, 4 and 7 pick one. Other
     * codes, or an item that is not an IFormLayout, leave {0, 0}, which calcAbilityFormSizeCore
     * turns into a 2x2 span.
     */
    public int[] getAbilityFormSize(int iconSize, ItemInfo itemInfo) {
        int[] resourceFormSize = new int[2];
        if (itemInfo instanceof IFormLayout) {
            int formLayout = ((IFormLayout) itemInfo).getFormLayout();
            switch (formLayout) {
                case 1:
                    resourceFormSize = DeviceResourceManager.getDeviceResource(mContext).
                        getTinyAbilityFormSize();
                    break;
                case 2:
                    resourceFormSize = DeviceResourceManager.getDeviceResource(mContext).
                        getSmallAbilityFormSize();
                    break;
                case 3:
                    resourceFormSize = DeviceResourceManager.getDeviceResource(mContext).
                        getMediumAbilityFormSize();
                    break;
                case 4:
                    resourceFormSize = DeviceResourceManager.getDeviceResource(mContext).
                        getLargeAbilityFormSize();
                    break;
                case 7:
                    resourceFormSize = DeviceResourceManager.getDeviceResource(mContext).
                        getMaxAbilityFormSize();
                    break;
                default:
                    break;
            }
        }
        return calcAbilityFormSizeCore(iconSize, resourceFormSize);
    }

    /**
     * Passes the item's own spans to the shared formula. A non-FormCombinationInfo returns {0, 0}
     * at once, without the 2x2 fallback.
     */
    public int[] getFormCombSize(int iconSize, ItemInfo itemInfo) {
        int[] resourceFormSize = new int[2];
        if (!(itemInfo instanceof FormCombinationInfo)) {
            return resourceFormSize;
        }
        FormCombinationInfo formComb = (FormCombinationInfo) itemInfo;
        resourceFormSize[0] = formComb.getSpanX();
        resourceFormSize[1] = formComb.getSpanY();
        return calcAbilityFormSizeCore(iconSize, resourceFormSize);
    }

    /**
     * Falls back to 2x2 only when the array is null or both entries are zero. A single zero entry
     * is used as it is.
     */
    private int[] calcAbilityFormSizeCore(int iconSize, int[] formSize) {
        int spanX;
        int spanY;
        if (formSize == null || (formSize[0] == 0 && formSize[1] == 0)) {
            Logger.warn(TAG, "FormLayout not found or get size resource fail!");
            spanX = 2;
            spanY = 2;
        } else {
            spanX = formSize[0];
            spanY = formSize[1];
        }
        return new int[] {(int) ((iconSize + mWorkspaceCellWidth * (spanX - 1) + 2 * mHorzCompValue)
                             * IconSettingsHelper.getCardCorrectionsScale()),
                          iconSize + mWorkspaceCellHeight * (spanY - 1) -
                          2 * CellNumCalculator.getInstance(mContext).getFixedIconHyalineSize()};
    }
}
