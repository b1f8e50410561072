package com.huawei.android.launcher.simpleui;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.SmoothPagedView;
import com.huawei.android.launcher.dynamiccells.MoreDpiAdapter;
import com.huawei.cust.HwCustUtils;

import java.util.List;

/**
 * The pages of the simple mode home (and of a simple folder): SimpleCellLayouts of big cells, one item
 * a cell, with "add" cells (item type 3) filling the free ones. Edit mode shrinks the pages and shows
 * the remove marks.
 */
public class SimpleWorkspace extends SmoothPagedView {
    private static final float EDIT_SCALE = 0.9f;

    private static final int STATE_ANIM_DURATION = 300;

    private final HwCustSimpleWorkspace mHwCustSimpleWorkspace;

    private SimpleUILauncher mLauncher;

    private boolean mIsChangeStateAnimEnd = true;

    public SimpleWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHwCustSimpleWorkspace = (HwCustSimpleWorkspace) HwCustUtils.createObj(HwCustSimpleWorkspace.class,
                new Object[] {context});
        setDataIsReady();
    }

    public void setLauncher(SimpleUILauncher launcher) {
        mLauncher = launcher;
    }

    public HwCustSimpleWorkspace getHwCustSimpleWorkspace() {
        return mHwCustSimpleWorkspace;
    }

    public int getCurrentScreen() {
        return getCurrentPage();
    }

    @Override
    public void setCurrentPage(int currentPage) {
        super.setCurrentPage(currentPage);
    }

    @Override
    public void snapToPage(int whichPage) {
        super.snapToPage(whichPage);
    }

    public void snapToDefaultScreen() {
        if (getCurrentPage() != 0) {
            snapToPage(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // the launcher places the page dots and Done below the pages as they are now measured
        if (mLauncher != null) {
            mLauncher.layoutNavigationPoint(left, top, right, bottom);
        }
    }

    @Override
    protected void onPageEndMoving() {
        super.onPageEndMoving();
        SimpleQuickNavigation navigation = mLauncher != null ? mLauncher.getSimpleQuickNavigation()
                : getContext() instanceof SimpleFolder ? ((SimpleFolder) getContext()).getSimpleQuickNavigation() : null;
        if (navigation != null) {
            navigation.setCurrentScreen(getCurrentPage());
            navigation.invalidate();
        }
    }

    @Override
    public void syncPages() {
        // The pages are the SimpleCellLayouts themselves; there is nothing to load.
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
        // Every page holds its views from the start.
    }

    /**
     * Adds an empty page at the index, with the cell sizes of the others.
     */
    public void addSimpleScreen(int index, SimpleUILauncher.State state) {
        SimpleCellLayout layout = new SimpleCellLayout(getContext(), null);
        Resources res = getResources();
        float scale = MoreDpiAdapter.getInstance().getSrctoRealDpiScale();
        int gap = res.getDimensionPixelSize(R.dimen.workspace_cell_gap_simple);
        layout.setCellDimensions((int) (res.getDimensionPixelSize(R.dimen.workspace_cell_width_simple) * scale),
                (int) (res.getDimensionPixelSize(R.dimen.workspace_cell_height_simple) * scale), gap, gap);
        boolean isFolder = getContext() instanceof SimpleFolder;
        layout.setGridSize(isFolder ? LauncherApplication.getSimpleFolderCellCountX()
                : LauncherApplication.getSimpleWorkspaceCellCountX(), isFolder
                ? LauncherApplication.getSimpleFolderCellCountY() : LauncherApplication.getSimpleWorkspaceCellCountY());
        addView(layout, Math.min(Math.max(index, 0), getChildCount()));
        if (state == SimpleUILauncher.State.EDIT) {
            layout.setScaleX(EDIT_SCALE);
            layout.setScaleY(EDIT_SCALE);
        }
    }

    /**
     * Puts the view in the item's cells of the item's page and marks them taken.
     */
    public void addViewInScreen(View child, SimpleItemInfo info, int spanX, int spanY, boolean insert) {
        if (child == null || info == null || !(getChildAt(info.screen) instanceof SimpleCellLayout)) {
            return;
        }
        SimpleCellLayout layout = (SimpleCellLayout) getChildAt(info.screen);
        if (child.getParent() != null) {
            return;
        }
        SimpleCellLayout.LayoutParams lp = layout.new LayoutParams(info.cellX, info.cellY, spanX, spanY);
        if (mLauncher != null) {
            child.setOnLongClickListener(mLauncher);
        }
        if (layout.addViewToCellLayout(child, insert ? 0 : -1, lp, true)) {
            for (int x = info.cellX; x < Math.min(info.cellX + spanX, layout.getCountX()); x++) {
                for (int y = info.cellY; y < Math.min(info.cellY + spanY, layout.getCountY()); y++) {
                    layout.setOccupied(x, y, true);
                }
            }
        }
    }

    /**
     * The view of the app with that package and class, or null.
     */
    public View getIconView(String pkg, String cls) {
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof SimpleCellLayout)) {
                continue;
            }
            SimpleCellLayout layout = (SimpleCellLayout) getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                View child = layout.getChildAt(j);
                if (child.getTag() instanceof SimpleItemInfo) {
                    SimpleItemInfo info = (SimpleItemInfo) child.getTag();
                    if (pkg.equalsIgnoreCase(info.getPkgName()) && cls.equalsIgnoreCase(info.getClsName())) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    public boolean getChangeStateAnimatingIsEnd() {
        return mIsChangeStateAnimEnd;
    }

    /**
     * Enters or leaves edit mode: the pages shrink or grow back, the remove marks follow, and the
     * launcher's edit animator slides its Done button in or out.
     */
    public void changeStateAnimated(SimpleUILauncher.State state) {
        if (mLauncher == null) {
            return;
        }
        mLauncher.setMode(state);
        mLauncher.invalidateBubbleTextViews();
        float scale = state == SimpleUILauncher.State.EDIT ? EDIT_SCALE : 1.0f;
        mIsChangeStateAnimEnd = false;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).animate().scaleX(scale).scaleY(scale).setDuration(STATE_ANIM_DURATION);
        }
        if (mLauncher.getEditAnimtor() != null) {
            mLauncher.getEditAnimtor().start();
        }
        postDelayed(() -> mIsChangeStateAnimEnd = true, STATE_ANIM_DURATION);
    }

    /**
     * Drops the pages that hold nothing but "add" cells, keeping the first, moves the items of the
     * pages after them up, and saves their new pages.
     */
    public void removeEmptyScreenAndUpdateSimpleAppInfo() {
        for (int i = getChildCount() - 1; i > 0; i--) {
            if (!(getChildAt(i) instanceof SimpleCellLayout) || !isEmptyScreen((SimpleCellLayout) getChildAt(i))) {
                continue;
            }
            SimpleCellLayout layout = (SimpleCellLayout) getChildAt(i);
            for (int j = 0; j < layout.getChildCount(); j++) {
                SimpleLauncherModel.sFavoriteItems.remove(layout.getChildAt(j).getTag());
            }
            removeView(layout);
            for (int k = i; k < getChildCount(); k++) {
                updateScreenOfItems(k);
            }
        }
        if (getCurrentPage() >= getChildCount()) {
            setCurrentPage(getChildCount() - 1);
        }
    }

    private boolean isEmptyScreen(SimpleCellLayout layout) {
        for (int j = 0; j < layout.getChildCount(); j++) {
            Object tag = layout.getChildAt(j).getTag();
            if (!(tag instanceof SimpleItemInfo) || ((SimpleItemInfo) tag).itemType != 3) {
                return false;
            }
        }
        return true;
    }

    private void updateScreenOfItems(int screen) {
        if (!(getChildAt(screen) instanceof SimpleCellLayout)) {
            return;
        }
        SimpleCellLayout layout = (SimpleCellLayout) getChildAt(screen);
        for (int j = 0; j < layout.getChildCount(); j++) {
            if (layout.getChildAt(j).getTag() instanceof SimpleItemInfo) {
                SimpleItemInfo info = (SimpleItemInfo) layout.getChildAt(j).getTag();
                info.screen = screen;
                if (info.itemType != 3) {
                    ContentValues values = new ContentValues();
                    values.put("screen", screen);
                    SimpleLauncherModel.updateItemInDatabaseHelper(getContext(), values, info);
                }
            }
        }
    }

    /**
     * Puts the app back in its cell when an "add" cell holds it.
     *
     * @return true when the app was placed
     */
    public boolean addItemInfoToOriPisition(SimpleApplicationInfo app) {
        if (mLauncher == null || !(getChildAt(app.screen) instanceof SimpleCellLayout)) {
            return false;
        }
        SimpleCellLayout layout = (SimpleCellLayout) getChildAt(app.screen);
        View old = layout.getChildAt(app.cellX, app.cellY);
        if (old != null && (!(old.getTag() instanceof SimpleItemInfo) || ((SimpleItemInfo) old.getTag()).itemType != 3)) {
            return false;
        }
        View bubble = mLauncher.createBubbleView(R.layout.simple_bubble_view, layout, app).orElse(null);
        if (bubble == null) {
            return false;
        }
        if (old != null) {
            SimpleLauncherModel.sFavoriteItems.remove(old.getTag());
            layout.removeView(old);
        }
        addViewInScreen(bubble, app, 1, 1, false);
        SimpleLauncherModel.sFavoriteItems.add(app);
        SimpleLauncherModel.sItemsIdMap.put(app.id, app);
        return true;
    }

    /**
     * Takes the app off its page, leaving an "add" cell in its place.
     *
     * @return true when the app was on a page
     */
    public boolean removeItemFromWorkspace(SimpleApplicationInfo app) {
        View view = findAppView(app.getComponentName());
        if (view == null || mLauncher == null) {
            return false;
        }
        SimpleItemInfo info = (SimpleItemInfo) view.getTag();
        SimpleCellLayout layout = (SimpleCellLayout) view.getParent();
        if (view instanceof SimpleBubbleView) {
            ((SimpleBubbleView) view).recycleBubbleView();
        }
        layout.removeView(view);
        layout.setOccupied(info.cellX, info.cellY, false);
        SimpleLauncherModel.sFavoriteItems.remove(info);
        SimpleApplicationInfo needAdded = mLauncher.createNeedAddedItem(info.screen, info.cellX, info.cellY);
        addViewInScreen(mLauncher.createBubbleView(R.layout.simple_bubble_view, layout, needAdded).orElse(null),
                needAdded, 1, 1, false);
        return true;
    }

    /**
     * Shows the new titles and icons of updated apps.
     */
    public void updateApplications(List<SimpleApplicationInfo> apps) {
        for (SimpleApplicationInfo app : apps) {
            View view = findAppView(app.getComponentName());
            if (!(view instanceof SimpleBubbleView) || !(view.getTag() instanceof SimpleApplicationInfo)) {
                continue;
            }
            SimpleApplicationInfo info = (SimpleApplicationInfo) view.getTag();
            info.title = app.title;
            info.mIcon = app.mIcon;
            if (info.isPresetApp) {
                ((SimpleBubbleView) view).applyPresetAppFromBubbleView(info);
            } else {
                ((SimpleBubbleView) view).applyOtherAppFromBubbleView(info);
            }
        }
    }

    private View findAppView(ComponentName component) {
        return component == null ? null : getIconView(component.getPackageName(), component.getClassName());
    }
}
