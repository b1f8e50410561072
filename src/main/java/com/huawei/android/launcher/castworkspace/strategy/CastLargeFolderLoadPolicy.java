/*
 * Builds the large folder card for the workspace grid. createContent wraps the folder metadata in
 * a CastFolderDataProvider inside a CastLargeFolderView. setLayoutParameters then styles the
 * surrounding card from the workspace cell layout info. The round corner view is inset so it
 * covers only the icon area of a cell, and the title TextView is pinned to the bottom with the app
 * title font size and color. checkParamValid runs first, so the rest of setLayoutParameters can
 * use the cell info and round corner view without null checks; any false return makes
 * CardViewLoadPolicy.getItemView fall back to a blank View.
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
import com.huawei.android.launcher.castworkspace.component.cardview.largefolder.CastLargeFolderView;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderDataProvider;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.castworkspace.view.CastWorkSpaceContainerView;
import com.huawei.android.launcher.common.storage.db.MetaData;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

/**
 * 文件夹加载
 *
 */
public class CastLargeFolderLoadPolicy extends CardViewLoadPolicy {
    /**
     * Holds the same context that the constructor also passes up to the inherited mContext.
     */
    private final Context mContext;

    private final CastMetaData mCastMetaData;

    /**
     * Passed to each CastLargeFolderView together with a fresh data provider.
     */
    private CastWorkSpaceContainerView mContainerView;

    public CastLargeFolderLoadPolicy(Context context,
        CastWorkSpaceContainerView containerView,
        CastMetaData castMetaData) {
        super(context);
        mContext = context;
        mContainerView = containerView;
        mCastMetaData = castMetaData;
    }

    @Override
    protected View createContent() {
        CastFolderDataProvider folderDataProvider;
        folderDataProvider = new CastFolderDataProvider(mCastMetaData, mContext);
        CastLargeFolderView folderView = new CastLargeFolderView(mContext, mContainerView, folderDataProvider);
        // Called right after construction, before getItemView attaches the view to the card.
        folderView.invalidate();
        return folderView;
    }

    @Override
    protected boolean setLayoutParameters(CastFolderView cardView) {
        if (!checkParamValid(cardView)) {
            return false;
        }
        // Read again after checkParamValid confirmed it is non-null; this relies on both calls
        // returning the same non-null info.
        CastCellLayoutInfo cellLayoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        HwAdvancedCardView roundCornerView = cardView.getRoundCornerView();
        // 设置圆角大小，卡片背景颜色
        roundCornerView.setRadius(mContext.getResources().getDimensionPixelOffset(
            R.dimen.cast_large_folder_round_corner_radius));
        roundCornerView.setCardBackgroundColor(
            ResourcesCompat.getColor(mContext.getResources(), getFolderCardBackgroundResId(), null));
        // 设置文件夹内部边距
        ViewGroup.LayoutParams layoutParams = roundCornerView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) layoutParams;
            // The bottom margin is the part of the cell below the icon. For example, a cell height
            // of 200, an icon top padding of 20 and an icon size of 120 give 200 − 20 − 120 = 60
            // px, so the card spans exactly the icon's vertical band.
            int bottomHeight = cellLayoutInfo.getCellHeight() - cellLayoutInfo.getAppIconPaddingTop()
                - cellLayoutInfo.getIconSize();
            // Left and right margins come from the cell's horizontal padding, and the card is
            // centered horizontally between them.
            layoutParams2.setMargins(cellLayoutInfo.getPaddingLeft(), cellLayoutInfo.getAppIconPaddingTop(),
                cellLayoutInfo.getPaddingRight(), bottomHeight);
            layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
            roundCornerView.setLayoutParams(layoutParams2);
        }
        // 设置title
        MetaData metaData = mCastMetaData;
        // Checked only after the card has been styled, yet null metadata still fails the whole
        // load.
        if (metaData == null) {
            return false;
        }
        cardView.setTitle(metaData.getTitle());

        // 设置title大小颜色
        TextView textView = cardView.getTextView();
        if (textView == null) {
            return false;
        }
        ViewGroup.LayoutParams textLayoutParams = textView.getLayoutParams();
        // Position, size and color are applied only for FrameLayout params; otherwise the title
        // keeps its layout defaults and the method still returns true.
        if (textLayoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) textLayoutParams;
            layoutParams1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            layoutParams1.bottomMargin = cellLayoutInfo.getAppTitleBottomPadding();
            textView.setLayoutParams(layoutParams1);
            // The unit is raw pixels, so no sp or dp scaling is applied to the value returned for
            // cast_font_size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                CalculatorUtils.getDimenPixelValue(mContext, R.dimen.cast_font_size));
            textView.setTextColor(ResourcesCompat.getColor(mContext.getResources(),
                CastUtil.getTitleTextColor(mContext), null));
        }
        return true;
    }

    /**
     * Checks the four things setLayoutParameters depends on: a non-null card, content that is a
     * CastLargeFolderView, non-null workspace layout info, and a non-null round corner view. It
     * logs which check failed.
     */
    private boolean checkParamValid(CastFolderView cardView) {
        if (cardView == null) {
            Logger.warn("CardFolderLoadPolicy", "[setLayoutParameters] cardView is null");
            return false;
        }
        if (!(cardView.getContentView() instanceof CastLargeFolderView)) {
            Logger.warn("CardFolderLoadPolicy", "[setLayoutParameters] content view is not card folder view");
            return false;
        }
        CastCellLayoutInfo cellLayoutInfo = CastLayoutConfig.getInstance().getWorkspaceLayoutInfo();
        if (cellLayoutInfo == null) {
            Logger.warn("CardFolderLoadPolicy", "[setLayoutParameters] getWorkspaceLayoutInfo is null");
            return false;
        }
        HwAdvancedCardView roundCornerView = cardView.getRoundCornerView();
        if (roundCornerView == null) {
            Logger.warn("CardFolderLoadPolicy", "[setLayoutParameters] roundCornerView is null");
            return false;
        }
        return true;
    }
}
