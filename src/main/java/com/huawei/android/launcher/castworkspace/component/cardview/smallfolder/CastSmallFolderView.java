/*
 * Draws a folder card as a grid of up to nine round app icons taken from a folder data provider,
 * and opens the full folder workspace when the card is tapped. The constructor reads the app list
 * once, turns each entry that has a bitmap into a rounded image child tagged with its metadata,
 * and installs the click handler. onLayout then places the children whose metadata is on screen 0
 * into a 3 by 3 grid, sized from the shared folder layout config. Touches never reach the icons,
 * because the group intercepts all of them.
 */
package com.huawei.android.launcher.castworkspace.component.cardview.smallfolder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderController;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderDataProvider;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderWorkspaceView;
import com.huawei.android.launcher.castworkspace.config.CastLayoutConfig;
import com.huawei.android.launcher.castworkspace.data.CastCellLayoutInfo;
import com.huawei.android.launcher.castworkspace.utils.CalculatorUtils;
import com.huawei.android.launcher.castworkspace.utils.CastUtil;
import com.huawei.android.launcher.castworkspace.utils.DrawUtil;
import com.huawei.android.launcher.castworkspace.utils.Logger;
import com.huawei.android.launcher.castworkspace.view.CastWorkSpaceContainerView;
import com.huawei.android.launcher.entity.CastMetaData;

import huawei.android.widget.ImageView;

import java.util.List;

/**
 * smallFolder图标
 *
 */
public class CastSmallFolderView extends ViewGroup {
    /**
     * Source of the app list, and the object handed to the folder workspace when the card opens;
     * it stays null if the constructor returned early.
     */
    private CastFolderDataProvider mFolderDataProvider;
    private List<CastMetaData> mAppList;
    private Context mContext;
    private Resources mResource;
    /**
     * Icon edge length from the last doIconLayout call; it is 0 until a child has been laid out
     * with a non-null folder layout config.
     */
    private int mIconSize;

    /**
     * 默认构造函数
     *
     * @param context 上下文
     * @param workspace 工作区域
     * @param folderDataProvider 数据提供
     */
    public CastSmallFolderView(Context context, final CastWorkSpaceContainerView workspace,
        final CastFolderDataProvider folderDataProvider) {
        super(context);
        // With a null context or workspace the view stays empty: it has no icons and no click
        // listener, and getAppList returns null.
        if (context == null || workspace == null) {
            Logger.warn("CastFolderIcon", "context or workspace is null");
            return;
        }
        mContext = context;
        mFolderDataProvider = folderDataProvider;

        mResource = context.getResources();

        // Without a provider the card is built with no children and ignores clicks.
        if (mFolderDataProvider != null) {
            mAppList = mFolderDataProvider.getFolderAppList();

            addIcons(mAppList);

            // Each tap inflates a new folder workspace view rather than reusing one from an
            // earlier tap.
            setOnClickListener(v -> {
                animateOpenFolder(workspace);
            });
        }
    }

    /**
     * Inflates with this view as the parent for layout params but without attaching it, then hands
     * the view and this card to the singleton controller, which adds it to the workspace and
     * animates from this card's screen position; if the layout root is not a
     * CastFolderWorkspaceView nothing happens.
     */
    private void animateOpenFolder(final CastWorkSpaceContainerView workspace) {
        View folderWorkspaceView = LayoutInflater.from(getContext())
            .inflate(R.layout.cast_folder_workspace_layout, this, false);

        if (folderWorkspaceView instanceof CastFolderWorkspaceView) {
            ((CastFolderWorkspaceView) folderWorkspaceView).updateDataSource(this, mFolderDataProvider);
            CastFolderController.getInstance().animateOpen((CastFolderWorkspaceView) folderWorkspaceView, this,
                workspace);
        }
    }

    private void addIcons(List<CastMetaData> appList) {
        // Null entries and entries without an icon bitmap add no child, so child indices count
        // only the icons that were added, not positions in the app list.
        for (CastMetaData castMetaData : appList) {
            if (castMetaData == null) {
                continue;
            }

            ImageView shortcut = new ImageView(mContext);
            // onLayout reads this metadata tag to decide which children are placed.
            shortcut.setTag(castMetaData);
            shortcut.setScaleType(ImageView.ScaleType.FIT_XY);

            Bitmap iconBitmap = castMetaData.getIcon();
            if (iconBitmap == null) {
                continue;
            }

            // Passes half the bitmap width to the rounding helper; if the helper returns an empty
            // Optional the image view is still added, but with no bitmap.
            Bitmap bitmap = DrawUtil.clipBitmapRound(iconBitmap, (iconBitmap.getWidth() / 2), 0).orElse(null);
            shortcut.setImageBitmap(bitmap);

            addView(shortcut);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();

        for (int index = 0; index < childCount; index++) {
            final View childView = getChildAt(index);
            if (childView == null) {
                continue;
            }

            Object object = childView.getTag();
            if (!(object instanceof CastMetaData)) {
                continue;
            }

            // Only icons whose metadata is on screen 0 are placed; this view never lays out the
            // others.
            if (((CastMetaData) object).getScreenId() != 0) {
                Logger.info("CastFolderIcon", "doChildLayout icons not in first screen no need to show");
                continue;
            }

            // The child's index in the group, not a count of placed icons, picks its grid cell, so
            // a child skipped above still holds its place in the numbering.
            doIconLayout(index, childView);
        }
    }

    private void doIconLayout(int cellIndex, View childView) {
        CastCellLayoutInfo folderCellLayoutInfo = CastLayoutConfig.getInstance().getFolderLayoutInfo();
        if (folderCellLayoutInfo == null) {
            Logger.warn("CastFolderIcon", "doIconLayout: folderCellLayoutInfo is null.");
            return;
        }
        // Indices 0 to 8 fill the 3 by 3 grid; children at index 9 or above are not laid out.
        if (cellIndex > 8) {
            Logger.info("CastFolderIcon", "doIconLayout icon no need to show in card folder.");
            return;
        }
        // Right-to-left layouts mirror the columns: index 4 gives column 1 either way, but index 5
        // gives column 2 left-to-right and column 0 right-to-left; the row is index / 3 in both,
        // so index 5 is in row 1.
        int columnIndex;
        if (CastUtil.isRtl(getResources())) {
            columnIndex = 2 - (cellIndex % 3);
        } else {
            columnIndex = cellIndex % 3;
        }
        int rowIndex = cellIndex / 3;

        int cellFolderSize = folderCellLayoutInfo.getSmallFolderSize();
        int iconSize = folderCellLayoutInfo.getSmallFolderIconSize();
        mIconSize = iconSize;

        int iconGap = CalculatorUtils.getDimenPixelValue(mContext, R.dimen.cast_small_folder_icon_gap);

        // The grid is centred in the folder cell. With icon 40, gap 8 and cell 150, three icons
        // and two gaps use 136, leaving 14, so both paddings are 7; the top padding reuses the
        // horizontal remainder because one folder size serves both axes.
        int widthUsed = iconSize * 3 + iconGap * 2;
        int widthRemain = cellFolderSize - widthUsed;

        int startPadding = widthRemain / 2; // start padding
        int topPadding = widthRemain / 2; // top padding

        // Continuing the example, index 4 (column 1, row 1) gets left and top of 1 * 48 + 7 = 55
        // and a 40 pixel square that ends at 95.
        int left = columnIndex * (iconSize + iconGap) + startPadding;
        int top = rowIndex * (iconSize + iconGap) + topPadding;
        int right = left + iconSize;
        int bottom = top + iconSize;
        childView.layout(left, top, right, bottom);
    }

    /**
     * 获取smallFolder的appList
     *
     * @return appList
     */
    public List<CastMetaData> getAppList() {
        // Returns the list read from the provider at construction, or null if no list was read.
        return mAppList;
    }

    /**
     * 获取smallFolderIcon的尺寸
     *
     * @return iconSize
     */
    public int getIconSize() {
        return mIconSize;
    }

    /**
     * Claims every touch event for this group, so the child image views never receive touches and
     * taps reach the group's own click listener.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
