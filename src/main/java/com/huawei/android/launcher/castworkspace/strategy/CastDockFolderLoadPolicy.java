/*
 * Dock variant of the small folder card. It marks the card with container type 1, then sizes the
 * round corner view to the small folder size from the folder layout config, centered with no
 * margins. setLayoutParameters returns false whenever a required piece is missing. In
 * CardViewLoadPolicy.getItemView, that false result replaces the card with a blank View.
 */
package com.huawei.android.launcher.castworkspace.strategy;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.cardview.CastFolderView;
import com.huawei.android.launcher.castworkspace.component.cardview.smallfolder.CastSmallFolderView;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.castworkspace.view.CastWorkSpaceContainerView;
import com.huawei.android.launcher.entity.CastMetaData;
import com.huawei.uikit.hwadvancedcardview.widget.HwAdvancedCardView;

/**
 * 加载Dock栏小文件夹样式卡片
 *
 */
public class CastDockFolderLoadPolicy extends CastSmallFolderLoadPolicy {
    public CastDockFolderLoadPolicy(Context context, CastWorkSpaceContainerView containerView,
                                    CastMetaData folderCastMetaData) {
        super(context, containerView, folderCastMetaData);
    }

    @Override
    protected void setContainerType(CastFolderView cardView) {
        if (cardView == null) {
            Logger.warn("FolderLoadPolicy", "setContainerType: castFolderView is null");
            return;
        }
        cardView.setContainerType(1);
    }

    @Override
    protected boolean setLayoutParameters(CastFolderView folderIconView) {
        if (folderIconView == null) {
            // 入参不合法直接退出操作
            Logger.warn("FolderLoadPolicy", "setLayoutParameters folderIconView is null or folderDataProvider is null");
            return false;
        }
        // Uses the folder layout info rather than the workspace info used by the large folder
        // policy, so the dock card follows the folder grid sizes.
        CastCellLayoutInfo cellLayoutInfo = CastLayoutConfig.getInstance().getFolderLayoutInfo();
        if (cellLayoutInfo == null) {
            Logger.warn("FolderLoadPolicy", "setLayoutParameters: folderLayoutInfo is null.");
            return false;
        }
        HwAdvancedCardView roundCornerView = folderIconView.getRoundCornerView();
        if (roundCornerView == null) {
            Logger.warn("FolderLoadPolicy", "setLayoutParameters roundCornerView is null");
            return false;
        }
        // 设置小文件夹圆角大小，卡片背景颜色
        roundCornerView.setRadius(mContext.getResources().getDimensionPixelOffset(
                R.dimen.cast_small_folder_round_corner_radius));
        roundCornerView.setCardBackgroundColor(
                ResourcesCompat.getColor(mContext.getResources(), getFolderCardBackgroundResId(), null));
        // The same value sets both width and height, so the card is square; for example, a small
        // folder size of 120 px gives a 120 × 120 card.
        int folderWidthHeight = cellLayoutInfo.getSmallFolderSize();
        // 设置小文件夹图标大小为Dock栏所需大小
        roundCornerView.getLayoutParams().width = folderWidthHeight;
        // These writes change the existing params object in place; the setLayoutParams call
        // further down, made only for FrameLayout params, applies them.
        roundCornerView.getLayoutParams().height = folderWidthHeight;
        // Radius, color and size are already applied before this type check, so a false return
        // here leaves a styled card that getItemView then discards.
        if (!(folderIconView.getContentView() instanceof CastSmallFolderView)) {
            Logger.err("FolderLoadPolicy", "[setLayoutParameters] content view is not  folder view");
            return false;
        }
        ViewGroup.LayoutParams layoutParams = roundCornerView.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) layoutParams;
            // Centers the card in its parent and clears any margins that came from the inflated
            // layout.
            layoutParams2.gravity = Gravity.CENTER;
            layoutParams2.setMargins(0, 0, 0, 0);
            roundCornerView.setLayoutParams(layoutParams2);
        }

        return true;
    }
}
