/*
 * Builds the card of a small folder on the cast desktop and then shapes it. createContent makes
 * the card's content, a CastSmallFolderView fed by a CastFolderDataProvider over the folder's
 * CastMetaData. setLayoutParameters then turns the card into a square with rounded corners, placed
 * in its cell as an app's icon is, with the folder's title pinned to the cell's bottom as an app's
 * title is. Both methods read the metadata and the desktop view given to the constructor.
 */
package com.huawei.android.launcher.castworkspace.strategy;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.cardview.CastFolderView;
import com.huawei.android.launcher.castworkspace.component.cardview.smallfolder.CastSmallFolderView;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderDataProvider;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.castworkspace.view.CastWorkSpaceContainerView;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

/**
 * Loads a small folder (item types 2 and 3) on the cast desktop: a rounded card of the size of an
 * icon, with the first apps of the folder in it and the folder's title below, as an app's.
 */
public class CastSmallFolderLoadPolicy extends CardViewLoadPolicy {
    /**
     * The desktop view; it is passed on to each folder view this policy builds.
     */
    private final CastWorkSpaceContainerView mContainerView;

    private final CastMetaData mCastMetaData;

    public CastSmallFolderLoadPolicy(Context context, CastWorkSpaceContainerView containerView,
            CastMetaData folderCastMetaData) {
        super(context);
        mContainerView = containerView;
        mCastMetaData = folderCastMetaData;
    }

    @Override
    protected View createContent() {
        // Each call builds a new view and a new provider over the same metadata.
        return new CastSmallFolderView(mContext, mContainerView, new CastFolderDataProvider(mCastMetaData, mContext));
    }

    @Override
    protected boolean setLayoutParameters(CastFolderView cardView) {
        CastCellLayoutInfo folderLayoutInfo = CastLayoutConfig.getInstance().getFolderLayoutInfo();
        CastCellLayoutInfo cellLayoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        // Every piece used below must be present, and the content must be a small folder view.
        // Otherwise false is returned before anything is changed, so a card is never left half
        // styled.
        if (cardView == null || !(cardView.getContentView() instanceof CastSmallFolderView)
                || folderLayoutInfo == null || cellLayoutInfo == null || cardView.getRoundCornerView() == null
                || cardView.getTextView() == null || mCastMetaData == null) {
            Logger.warn("FolderLoadPolicy", "[setLayoutParameters] small folder card is incomplete");
            return false;
        }
        HwAdvancedCardView roundCornerView = cardView.getRoundCornerView();
        roundCornerView.setRadius(mContext.getResources().getDimensionPixelOffset(
                R.dimen.cast_small_folder_round_corner_radius));
        roundCornerView.setCardBackgroundColor(
                ResourcesCompat.getColor(mContext.getResources(), getFolderCardBackgroundResId(), null));
        ViewGroup.LayoutParams layoutParams = roundCornerView.getLayoutParams();
        // The card is square, with both sides the folder layout's small-folder size. For example,
        // a size of 96 gives a 96 by 96 px card.
        layoutParams.width = folderLayoutInfo.getSmallFolderSize();
        layoutParams.height = folderLayoutInfo.getSmallFolderSize();
        // Gravity and a top margin exist only on FrameLayout params. Under any other parent, only
        // the card's size is set.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            // Where an app's icon sits in its cell.
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
            ((FrameLayout.LayoutParams) layoutParams).topMargin = cellLayoutInfo.getAppIconPaddingTop();
        }
        roundCornerView.setLayoutParams(layoutParams);
        cardView.setTitle(mCastMetaData.getTitle());
        TextView textView = cardView.getTextView();
        // The title likewise moves only when its params are FrameLayout's. Its bottom margin comes
        // from the workspace grid, so it lines up with the apps' titles.
        if (textView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams textLayoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            textLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            textLayoutParams.bottomMargin = cellLayoutInfo.getAppTitleBottomPadding();
            textView.setLayoutParams(textLayoutParams);
        }
        // The size is given in raw pixels, so the dimension's pixel value is used as it is, with
        // no further scaling.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, CalculatorUtils.getDimenPixelValue(mContext, R.dimen.cast_font_size));
        // getTitleTextColor returns a colour resource id, and it is resolved here without a theme.
        textView.setTextColor(ResourcesCompat.getColor(mContext.getResources(), CastUtil.getTitleTextColor(mContext), null));
        return true;
    }
}
