/*
 * Builds a large folder card's grid in the constructor. It picks the grid from the folder's span,
 * inflates the big app views in container type 2, and adds the small overflow view for a narrow
 * card. onMeasure works out the icon size and pushes it into the app views, then gives every child
 * one cell. onLayout places the children in child order, row by row, with the columns mirrored in
 * right-to-left layouts. Every touch is intercepted, so the whole card behaves as one tap target
 * that opens the folder.
 */
package com.huawei.android.launcher.castworkspace.component.cardview.largefolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.castworkspace.R;
import com.huawei.android.launcher.castworkspace.component.app.CastBubbleTextViewLayout;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderController;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderDataProvider;
import com.huawei.android.launcher.castworkspace.component.castfolderworkspace.CastFolderWorkspaceView;
import com.huawei.android.launcher.castworkspace.view.CastWorkSpaceContainerView;
import com.huawei.android.launcher.entity.CastMetaData;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a large folder card on the cast desktop: the folder's apps, big, on a grid of 2 x 2
 * cells (4 x 3 when the card is wider than two cells). When a 2 x 2 card has more apps than cells,
 * its last cell shows the next ones small (CastLargeFolderLastIconView). A tap opens the folder.
 */
public class CastLargeFolderView extends ViewGroup {
    private final List<CastBubbleTextViewLayout> mVisibleViews = new ArrayList<>();

    private CastLargeFolderLastIconView mLastIconView;

    private int mColumns = 2;

    private int mRows = 2;

    private int mIconSize;

    public CastLargeFolderView(Context context, CastWorkSpaceContainerView workspace,
            CastFolderDataProvider folderDataProvider) {
        super(context);
        CastMetaData folder = folderDataProvider.getFolderMetadata();
        // A card with no folder meta data gets the narrow 2 x 2 grid.
        boolean isWide = folder != null && folder.getSpanX() > 2;
        if (isWide) {
            mColumns = 4;
            mRows = 3;
        }
        List<CastMetaData> apps = folderDataProvider.getSortedFolderAppList();
        int cells = mColumns * mRows;
        // A narrow card with 6 apps has 4 cells, so it shows 3 big apps and gives the last cell to
        // the overflow view; one with 3 apps shows all 3. A wide card with 15 apps shows the first
        // 12 and nothing for the rest.
        int bigNum = !isWide && apps.size() > cells ? cells - 1 : Math.min(apps.size(), cells);
        for (int i = 0; i < bigNum; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.cast_application, this, false);
            if (view instanceof CastBubbleTextViewLayout) {
                ((CastBubbleTextViewLayout) view).updateView(apps.get(i), 2);
                mVisibleViews.add((CastBubbleTextViewLayout) view);
                addView(view);
            }
        }
        // Added after the big views, it becomes child number cells - 1, which the layout places in
        // the last cell.
        if (bigNum < apps.size() && !isWide) {
            mLastIconView = new CastLargeFolderLastIconView(context, apps.subList(bigNum, apps.size()));
            addView(mLastIconView);
        }
        setOnClickListener(v -> {
            // Inflated again on each tap; this view is passed as parent only for layout params,
            // and the result is not attached here.
            View folderWorkspaceView = LayoutInflater.from(getContext())
                    .inflate(R.layout.cast_folder_workspace_layout, this, false);
            // Without a workspace the tap does nothing.
            if (folderWorkspaceView instanceof CastFolderWorkspaceView && workspace != null) {
                ((CastFolderWorkspaceView) folderWorkspaceView).updateDataSource(this, folderDataProvider);
                CastFolderController.getInstance().animateOpen((CastFolderWorkspaceView) folderWorkspaceView, this,
                        workspace);
            }
        });
    }

    public List<CastBubbleTextViewLayout> getAllVisibleView() {
        return mVisibleViews;
    }

    public CastLargeFolderLastIconView getCardFolderLastIconView() {
        return mLastIconView;
    }

    public int getIconSize() {
        return mIconSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Integer division leaves any remainder pixels empty at the right and bottom edges.
        int cellWidth = width / mColumns;
        int cellHeight = height / mRows;
        // An icon fills four fifths of its cell, leaving room between neighbours.
        mIconSize = Math.min(cellWidth, cellHeight) * 4 / 5;
        for (CastBubbleTextViewLayout view : mVisibleViews) {
            view.setIconSize(mIconSize);
        }
        // The overflow view is measured too, so it fills a whole cell like the big views.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cellWidth = (right - left) / mColumns;
        int cellHeight = (bottom - top) / mRows;
        boolean isRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        for (int i = 0; i < getChildCount(); i++) {
            // In right-to-left layouts only the columns are mirrored; for example, with 4 columns
            // child 1 goes to column 2, and the rows stay as they are.
            int column = isRtl ? mColumns - 1 - i % mColumns : i % mColumns;
            int x = column * cellWidth;
            int y = (i / mColumns) * cellHeight;
            getChildAt(i).layout(x, y, x + cellWidth, y + cellHeight);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returns true for every event, so the app views never receive touches and their own click
        // listeners never fire; taps reach this card's click listener instead.
        return true;
    }
}
