package com.huawei.android.launcher.productive;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherAppWidgetHost;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherSettings;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.SmoothPagedView;
import com.huawei.android.launcher.compat.UserHandleCompat;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.model.iconhelper.IconHelperManager;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.PackageUserKey;
import com.huawei.hwtransition.HwTransition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The pages of the PC desktop, one PcCellLayout each, in the desktop's window: the items of each
 * page by screen id, the page items are dropped on, the mode (normal or edit) and the drag of an
 * item between pages. The PC model binds its items here through PcHomeLauncher. An icon pressed long
 * (finger or mouse) is dragged from its cell; the desktop takes the drop: on an empty cell it goes
 * after the page's last item (each page keeps its items packed, PcCellLayout.packItems), on another
 * app it makes a folder of the two, on a folder it joins it.
 */
public class PcWorkspace extends SmoothPagedView implements DropTarget, DragSource {
    /** The mode of the desktop. */
    public enum State {
        NORMAL_MODE,
        EDIT_MODE
    }

    /** The launcher type under which the PC desktop's pages are saved. */
    private static final int PC_LAUNCHER_TYPE = 6;

    /** The cell that the next drop or pending add goes to. */
    public int[] mTargetCell = new int[2];

    private final Map<Long, PcCellLayout> mScreens = new LinkedHashMap<>();

    private final HwTransition mHwTransition;

    private State mState = State.NORMAL_MODE;

    private PcCellLayout mDropToLayout;

    private GridCell mDragInfo;

    private boolean mIsNeedAddScreenAfterScroll;

    private boolean mIsDragToOriginFolder;

    private boolean mIsLocatingApp;

    public PcWorkspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pages are measured and laid out as pages from the start, as the phone's are.
        setDataIsReady();
        mHwTransition = new HwTransition(this, "Normal", getPageSpacing());
    }

    /**
     * Shows the badge (unread count, notification dot) of the app on its icon.
     */
    public static void applyBubbleTextViewBadgeState(BubbleTextView view, ShortcutInfo info, boolean isAnimate) {
        if (view != null && info != null && view.getBadgeHelper() instanceof PcIconViewBadgeHelper) {
            ((PcIconViewBadgeHelper) view.getBadgeHelper()).applyBadgeState(
                    PcHomeLauncher.getLauncher(view.getContext()).getPopupDataProvider(), info, isAnimate);
        } else if (view != null && info != null) {
            view.applyBadgeState(info, isAnimate);
        }
    }

    @Override
    public void syncPages() {
    }

    @Override
    public void syncPageItems(int page, boolean immediate) {
    }

    @Override
    public void snapToPage(int whichPage) {
        super.snapToPage(whichPage);
    }

    /** The page dots follow each page switch (the page being switched to), as the phone's do. */
    @Override
    public void notifyPageSwitchListener() {
        super.notifyPageSwitchListener();
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(getContext());
        if (launcher != null && launcher.getPcHomeDialog() != null) {
            launcher.getPcHomeDialog().getQuickNavigation().setCurrentScreen(getNextPage());
            launcher.getPcHomeDialog().getQuickNavigation().invalidate();
        }
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public HwTransition getHwTransition() {
        return mHwTransition;
    }

    // ------------------------------------------------------------------ pages

    /** Adds an empty page for the screen id at the end. */
    public PcCellLayout insertNewWorkspaceScreen(long screenId) {
        PcCellLayout page = new PcCellLayout(getContext());
        mScreens.put(screenId, page);
        addView(page);
        return page;
    }

    public void removeAllWorkspaceScreens() {
        mScreens.clear();
        removeAllViews();
        mDropToLayout = null;
    }

    public PcCellLayout getScreenById(long screenId) {
        return mScreens.get(screenId);
    }

    public int getScreenIndexById(long screenId) {
        PcCellLayout page = mScreens.get(screenId);
        return page == null ? -1 : indexOfChild(page);
    }

    public long getScreenIdByCellLayout(PcCellLayout layout) {
        for (Map.Entry<Long, PcCellLayout> entry : mScreens.entrySet()) {
            if (entry.getValue() == layout) {
                return entry.getKey();
            }
        }
        return -1L;
    }

    /** Whether a page was added after the first ones (one beyond the bound pages). */
    public boolean isScreenAdded() {
        return mIsNeedAddScreenAfterScroll || hasPlusScreen();
    }

    private boolean hasPlusScreen() {
        for (PcCellLayout page : mScreens.values()) {
            if (page.isPlusScreen()) {
                return true;
            }
        }
        return false;
    }

    /** The "plus" page becomes a page of its own, with a new screen id, and saved. */
    public void addNewScreenByPlusScreen(PcCellLayout layout) {
        if (layout == null || !layout.isPlusScreen()) {
            return;
        }
        layout.setPlusScreen(false);
        long screenId = getScreenIdByCellLayout(layout);
        if (screenId < 0) {
            screenId = nextScreenId();
            mScreens.put(screenId, layout);
        }
        saveScreenOrder();
    }

    /** Saves the order of the pages as the PC model's order (launcher type 6, the PC desktop). */
    private void saveScreenOrder() {
        List<Long> order = PcLauncherModel.getBgScreenOrder();
        order.clear();
        order.addAll(mScreens.keySet());
        PcModelWriter.updateWorkspaceScreenOrder(getContext(), PC_LAUNCHER_TYPE);
    }

    private long nextScreenId() {
        long max = 0L;
        for (Long screenId : mScreens.keySet()) {
            max = Math.max(max, screenId);
        }
        return max + 1;
    }

    public void setNeedAddScreenAfterScroll(boolean isNeed) {
        mIsNeedAddScreenAfterScroll = isNeed;
    }

    /** Removes the pages without items, keeping the first one, and saves the new order. */
    public void findAndRemoveBlankScreens() {
        List<Long> removed = new ArrayList<>();
        for (Map.Entry<Long, PcCellLayout> entry : mScreens.entrySet()) {
            if (entry.getValue().getInnerChildCount() == 0 && indexOfChild(entry.getValue()) > 0) {
                removed.add(entry.getKey());
            }
        }
        if (removed.isEmpty()) {
            return;
        }
        for (Long screenId : removed) {
            removeView(mScreens.remove(screenId));
        }
        saveScreenOrder();
    }

    /** Empties the pages (their items are bound again). */
    public void resetCellLayout() {
        for (PcCellLayout page : mScreens.values()) {
            page.removeAllViews();
        }
    }

    public int getCurrentScreen() {
        return getCurrentPage();
    }

    /** The page that items are dropped on: the one set for the drop, else the page shown. */
    public PcCellLayout getCurrentDropLayout() {
        if (mDropToLayout != null) {
            return mDropToLayout;
        }
        View page = getChildAt(getNextPage());
        return page instanceof PcCellLayout ? (PcCellLayout) page : null;
    }

    public void setDropToLayout(PcCellLayout layout) {
        mDropToLayout = layout;
    }

    /** Whether the page shown has no free cell. */
    public boolean isCurrentChildNoSpace() {
        PcCellLayout page = getCurrentDropLayout();
        return page == null || !page.findCellForSpan(new int[2], 1, 1);
    }

    /** The containers of the items of all pages. */
    public List<ShortcutAndWidgetContainer> getWorkspaceAndHotseatCellLayoutChildren() {
        List<ShortcutAndWidgetContainer> containers = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View page = getChildAt(i);
            if (page instanceof CellLayout) {
                containers.add(((CellLayout) page).getShortcutsAndWidgets());
            }
        }
        return containers;
    }

    // ------------------------------------------------------------------ items

    /** Puts the view of an item in its cells on its page. */
    public boolean addInScreen(View child, ItemInfo info) {
        GridCell cell = new GridCell(info.getContainer(), info.getScreenId(), info.getCellX(), info.getCellY());
        cell.setSpanX(Math.max(1, info.getSpanX()));
        cell.setSpanY(Math.max(1, info.getSpanY()));
        cell.setCell(child);
        child.setTag(info);
        return addInScreen(cell);
    }

    /** Puts the view of a cell in its place on its page. */
    public boolean addInScreen(GridCell cell) {
        PcCellLayout page = getScreenById(cell.getScreenId());
        View child = cell.getCell();
        if (page == null || child == null) {
            return false;
        }
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        PcCellLayout.LayoutParams lp = new PcCellLayout.LayoutParams(cell.getCellX(), cell.getCellY(),
                Math.max(1, cell.getSpanX()), Math.max(1, cell.getSpanY()));
        int id = child.getTag() instanceof ItemInfo ? (int) ((ItemInfo) child.getTag()).getId() : View.NO_ID;
        boolean isAdded = page.addViewToCellLayout(child, -1, id, lp, true);
        page.packItems();
        return isAdded;
    }

    /**
     * Puts a view in a free cell of the page of the index (the cell of the index when it is free),
     * saving where it went.
     */
    public boolean addSingleCellToScreen(View child, GridCellIndex index, boolean isLocked) {
        PcCellLayout page = getScreenById(index.getScreenId());
        if (page == null || isLocked) {
            return false;
        }
        int[] cellXy = {index.getCellX(), index.getCellY()};
        if (page.isOccupied(cellXy[0], cellXy[1]) && !page.findCellForSpan(cellXy, 1, 1)) {
            return false;
        }
        GridCell cell = new GridCell(index.getContainer(), index.getScreenId(), cellXy[0], cellXy[1]);
        cell.setSpanX(1);
        cell.setSpanY(1);
        cell.setCell(child);
        if (child.getTag() instanceof ItemInfo) {
            PcModelWriter.updateItemInDatabase(getContext(), (ItemInfo) child.getTag(), cell);
        }
        return addInScreen(cell);
    }

    /**
     * Puts an app in the first free cell of the pages (a new page when all are full) and saves it.
     *
     * @return whether it was put
     */
    public boolean addAppToDesktop(ShortcutInfo info, boolean isNeedOptimize) {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(getContext());
        if (launcher == null || info == null) {
            return false;
        }
        int[] cellXy = new int[2];
        PcCellLayout target = null;
        for (PcCellLayout page : mScreens.values()) {
            if (!page.isPlusScreen() && page.findCellForSpan(cellXy, 1, 1)) {
                target = page;
                break;
            }
        }
        if (target == null) {
            target = insertNewWorkspaceScreen(nextScreenId());
            cellXy[0] = 0;
            cellXy[1] = 0;
            saveScreenOrder();
        }
        long screenId = getScreenIdByCellLayout(target);
        GridCell cell = new GridCell(LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cellXy[0], cellXy[1]);
        PcModelWriter.addOrUpdateItemInDatabase(getContext(), info, cell);
        View view = launcher.createShortcut(R.layout.application, target, info);
        return addInScreen(view, info);
    }

    /**
     * Adds an item being added (a widget or shortcut from a picker) at the cell given.
     */
    public void addPendingAddItemInfoToDesktop(PendingAddItemInfo info, long container, long screenId, int[] cell) {
        PcCellLayout page = getScreenById(screenId);
        if (page == null || info == null || cell == null) {
            return;
        }
        GridCell gridCell = new GridCell(container, screenId, cell[0], cell[1]);
        gridCell.setSpanX(Math.max(1, info.getSpanX()));
        gridCell.setSpanY(Math.max(1, info.getSpanY()));
        PcModelWriter.addOrUpdateItemInDatabase(getContext(), info, gridCell);
    }

    /** Shows a widget of the desktop on its page. */
    public void addWidget(LauncherAppWidgetInfo info) {
        LauncherAppWidgetHost host = LauncherApplication.getActiveInstance().getAppWidgetHost();
        AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(getContext())
                .getAppWidgetInfo(info.appWidgetId);
        if (host == null || providerInfo == null) {
            return;
        }
        View view = host.createView(getContext(), info.appWidgetId, providerInfo);
        addInScreen(view, info);
    }

    /** Puts back the view being dragged in the cell it came from. */
    public void addDragViewInScreen() {
        if (mDragInfo != null && mDragInfo.getCell() != null && mDragInfo.getCell().getParent() == null) {
            addInScreen(mDragInfo);
        }
    }

    public GridCell getDragInfo() {
        return mDragInfo;
    }

    public void setDragInfo(GridCell dragInfo) {
        mDragInfo = dragInfo;
    }

    public boolean isDragging() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(getContext());
        return launcher != null && launcher.getDragController() != null && launcher.getDragController().isDragging();
    }

    public void removeViewFromCellLayout(View view) {
        if (view != null && view.getParent() != null && view.getParent().getParent() instanceof CellLayout) {
            CellLayout page = (CellLayout) view.getParent().getParent();
            page.removeView(view);
            if (page instanceof PcCellLayout) {
                ((PcCellLayout) page).packItems();
            }
        }
    }

    private List<View> getAllItemViews() {
        List<View> views = new ArrayList<>();
        for (ShortcutAndWidgetContainer container : getWorkspaceAndHotseatCellLayoutChildren()) {
            for (int i = 0; i < container.getChildCount(); i++) {
                views.add(container.getChildAt(i));
            }
        }
        return views;
    }

    /** Shows the new data of the apps on their icons. */
    public void updateShortcuts(List<ShortcutInfo> infos) {
        for (View view : getAllItemViews()) {
            if (view instanceof BubbleTextView && infos.contains(view.getTag())) {
                ((BubbleTextView) view).applyFromShortcutInfo((ShortcutInfo) view.getTag());
            }
        }
    }

    /** Shows the new title of the apps of a package. */
    public void updateShortcutsTitle(String packageName) {
        for (View view : getAllItemViews()) {
            if (view instanceof BubbleTextView && view.getTag() instanceof ShortcutInfo
                    && isOfPackage((ShortcutInfo) view.getTag(), packageName)) {
                ((BubbleTextView) view).applyFromShortcutInfo((ShortcutInfo) view.getTag());
            }
        }
    }

    /** Shows the new mark of the apps of a package. */
    public void updateShortcutsMark(String packageName, String flag) {
        for (View view : getAllItemViews()) {
            if (view instanceof PcFolderIcon) {
                ((PcFolderIcon) view).updateFolder(packageName, flag);
            } else if (view instanceof BubbleTextView && view.getTag() instanceof ShortcutInfo
                    && isOfPackage((ShortcutInfo) view.getTag(), packageName)) {
                PcMarkBitmapUtils.addOrRemoveMarkIconInContainer((ShortcutInfo) view.getTag(), flag);
                ((BubbleTextView) view).applyFromShortcutInfo((ShortcutInfo) view.getTag());
            }
        }
    }

    /** Shows the new data of customised apps (e.g. their marks) on their icons. */
    public void updateCustomizeShortcuts(List<ShortcutInfo> infos) {
        updateShortcuts(infos);
    }

    /** Shows the new data of the apps found by the search (as on the pages). */
    public void updateSearchAppsShortcuts(List<ShortcutInfo> infos) {
        updateShortcuts(infos);
    }

    /** Shows the badges of the apps of the keys on their icons. */
    public void updateIconBadges(Set<PackageUserKey> keys) {
        for (View view : getAllItemViews()) {
            if (view instanceof BubbleTextView && view.getTag() instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) view.getTag();
                if (keys.contains(PackageUserKey.fromItemInfo(info))) {
                    applyBubbleTextViewBadgeState((BubbleTextView) view, info, true);
                    // The app's unread count, read again as the phone home's icons read it.
                    IconHelperManager.get().getIconHelper(view, info).updateUnReaderNum(
                            Collections.singletonList(info), view);
                }
            }
        }
    }

    private static boolean isOfPackage(ShortcutInfo info, String packageName) {
        ComponentName component = info.getComponent();
        return component != null && component.getPackageName().equals(packageName);
    }

    /** Removes the icons of the apps from the pages and their folders. */
    public void removeItems(List<ShortcutInfo> infos) {
        for (View view : getAllItemViews()) {
            if (infos.contains(view.getTag())) {
                removeViewFromCellLayout(view);
                // an app's row goes with it, as PcPackageUpdatedTask.deleteItem deletes them with no PC home bound
                if (((ItemInfo) view.getTag()).getItemType() == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION) {
                    PcModelWriter.deleteItemFromDatabase(getContext(), (ItemInfo) view.getTag());
                }
            } else if (view instanceof PcFolderIcon) {
                // a folder's apps go too, with their rows; one left with a single app closes and gives its place to it
                PcFolderInfo folder = ((PcFolderIcon) view).getInfo();
                List<ShortcutInfo> gone = new ArrayList<>(folder.getFolderShortcutList());
                gone.retainAll(infos);
                for (ShortcutInfo item : gone) {
                    folder.remove(item);
                    PcModelWriter.deleteItemFromDatabase(getContext(), item);
                }
                if (!gone.isEmpty() && folder.getFolderShortcutCount() < 2) {
                    ((PcFolderIcon) view).getFolder().animateClosed(false);
                    ((PcFolderIcon) view).getFolder().replaceFolderWithFinalItem();
                }
            }
        }
    }

    /** Removes the icons of the packages' apps of the user from the pages. */
    public void removeItemsByPackageName(List<String> packageNames, UserHandleCompat user) {
        for (View view : getAllItemViews()) {
            if (view.getTag() instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) view.getTag();
                ComponentName component = info.getComponent();
                if (component != null && packageNames.contains(component.getPackageName())
                        && (user == null || user.equals(info.getUser()))) {
                    removeViewFromCellLayout(view);
                }
            }
        }
    }

    /** Removes the widgets of a package from the pages. */
    public void removeWidgetItems(String packageName) {
        for (View view : getAllItemViews()) {
            if (view.getTag() instanceof LauncherAppWidgetInfo) {
                ComponentName provider = ((LauncherAppWidgetInfo) view.getTag()).providerName;
                if (provider != null && provider.getPackageName().equals(packageName)) {
                    removeViewFromCellLayout(view);
                }
            }
        }
    }

    // ------------------------------------------------------------------ folders

    public PcFolder getOpenFolder() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(getContext());
        PcDragLayer dragLayer = launcher == null ? null : launcher.getPcDragLayer();
        if (dragLayer == null) {
            return null;
        }
        for (int i = 0; i < dragLayer.getChildCount(); i++) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof PcFolder && ((PcFolder) child).getInfo() != null
                    && ((PcFolder) child).getInfo().isOpened()) {
                return (PcFolder) child;
            }
        }
        return null;
    }

    public View getViewForTag(Object tag) {
        for (View view : getAllItemViews()) {
            if (view.getTag() == tag) {
                return view;
            }
        }
        return null;
    }

    public PcFolder getFolderForTag(FolderInfo info) {
        View view = getViewForTag(info);
        return view instanceof PcFolderIcon ? ((PcFolderIcon) view).getFolder() : null;
    }

    /** The recommendation panel shown over an open live folder, in the drag layer, or null. */
    public HiFolder getVisibleHiFolder() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(getContext());
        PcDragLayer dragLayer = launcher == null ? null : launcher.getPcDragLayer();
        for (int i = dragLayer == null ? -1 : dragLayer.getChildCount() - 1; i >= 0; i--) {
            View child = dragLayer.getChildAt(i);
            if (child instanceof HiFolder && child.getVisibility() == VISIBLE) {
                return (HiFolder) child;
            }
        }
        return null;
    }

    public void setDragToOriginFolder(boolean isDragToOriginFolder) {
        mIsDragToOriginFolder = isDragToOriginFolder;
    }

    public boolean isDragToOriginFolder() {
        return mIsDragToOriginFolder;
    }

    public boolean isLocatingApp() {
        return mIsLocatingApp;
    }

    // ------------------------------------------------------------------ scrolling and touch

    public int getMaxScrollX() {
        return mMaxScrollX;
    }

    public boolean getPageMovingState() {
        return isPageMoving();
    }

    public boolean isScrollFinished() {
        return getScroller() == null || getScroller().isFinished();
    }

    /** The page change animation is over. */
    public boolean isWorkspaceAniEnd() {
        return !isPageMoving() && isScrollFinished();
    }

    public boolean isTouchActive() {
        return getTouchState() != TOUCH_STATE_REST;
    }

    public int getTouState() {
        return getTouchState();
    }

    /** The PC desktop has no negative screen to move out of. */
    public boolean isMovingOutHiboard() {
        return false;
    }

    /** Whether the pages scroll round in the normal mode. */
    public boolean isCycleScrollEnableNormalMode() {
        return mState == State.NORMAL_MODE && isNeedScrollCycle();
    }

    /** Moves the wallpaper to the current scroll at once. */
    public void syncWallpaperOffsetImmediately() {
        // As the phone's pages do (handleWallpaperOrModeChange, which calls this, was called here).
        int pages = getChildCount();
        float offset = pages <= 1 || getWidth() == 0 ? 0.5f
                : Math.max(0f, Math.min(1f, getScrollX() / ((float) getWidth() * (pages - 1))));
        if (getWindowToken() != null) {
            WallpaperManager.getInstance(getContext()).setWallpaperOffsets(getWindowToken(), offset, 0.5f);
        }
    }

    /** Leaves the resize mode of a widget: the resize frame is the drag layer's. */
    public void exitWidgetResizeMode() {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(getContext());
        if (launcher != null && launcher.getPcDragLayer() != null) {
            launcher.getPcDragLayer().clearAllResizeFrames();
        }
    }

    // ------------------------------------------------------------------ drag and drop

    /**
     * Starts the drag of an app's or a folder's icon of the desktop, or of an app of the open folder
     * (the folder, its source, closes so that the desktop takes the drop): it stays hidden in its cell
     * while its image follows the pointer.
     */
    public boolean startDrag(View child) {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(getContext());
        PcDragController controller = launcher == null ? null : launcher.getDragController();
        PcFolder folder = getOpenFolder();
        boolean isInFolder = folder != null && child.getTag() instanceof ShortcutInfo
                && ((ItemInfo) child.getTag()).getContainer() == folder.getInfo().getId();
        // An open folder locks the desktop's rearranging; an app dragged out of it closes it.
        if (controller == null || controller.isDragging() || !(launcher.isDraggingEnabled() || isInFolder)
                || !(child instanceof BubbleTextView || child instanceof PcFolderIcon) || !(child.getTag() instanceof ItemInfo)
                || (((ItemInfo) child.getTag()).getContainer() != LauncherSettings.Favorites.CONTAINER_DESKTOP && !isInFolder)) {
            return false;
        }
        ItemInfo info = (ItemInfo) child.getTag();
        mDragInfo = new GridCell(info.getContainer(), info.getScreenId(), info.getCellX(), info.getCellY());
        mDragInfo.setCell(child);
        int[] at = new int[2];
        launcher.getPcDragLayer().getLocationInDragLayer(child, at);
        controller.startDrag(new DragView.DragParam().setBitmap(createDragBitmap(child, new Canvas(), 0))
                .setDragLayerX(at[0]).setDragLayerY(at[1]).setInitScale(1f).setDragInfo(info)
                .setDragSource(isInFolder ? folder : this));
        child.setVisibility(INVISIBLE);
        if (isInFolder) {
            launcher.closeFolder(folder);
        }
        return true;
    }

    /** The cell of the page under the drag's pointer ({-1, -1} off its cells) and the view there. */
    private View findDropCell(DragObject d, PcCellLayout page, int[] cell) {
        int x = d.pointX + getScrollX() - page.getLeft();
        int y = d.pointY + getScrollY() - page.getTop();
        int[] nearest = page.findNearestArea(x, y, 1, 1);
        GridCell area = new GridCell(LauncherSettings.Favorites.CONTAINER_DESKTOP, 0, nearest[0], nearest[1]);
        boolean isOnCell = nearest[0] >= 0 && page.cellToRect(area).contains(x, y);
        cell[0] = isOnCell ? nearest[0] : -1;
        cell[1] = isOnCell ? nearest[1] : -1;
        return isOnCell ? page.getChildAt(cell[0], cell[1]) : null;
    }

    @Override
    public boolean acceptDrop(DragObject d) {
        PcCellLayout page = getCurrentDropLayout();
        if (!(d.dragSource == this || d.dragSource instanceof PcFolder) || mDragInfo == null || page == null) {
            return false;
        }
        int[] cell = new int[2];
        View over = findDropCell(d, page, cell);
        // A folder goes to an empty cell only; an app of a folder goes into no cell of that folder.
        return cell[0] >= 0 && (over == null || (over != mDragInfo.getCell() && d.dragInfo instanceof ShortcutInfo
                && (over instanceof PcFolderIcon || over.getTag() instanceof ShortcutInfo)
                && ((ItemInfo) over.getTag()).getId() != ((ItemInfo) d.dragInfo).getContainer()));
    }

    @Override
    public void onDrop(DragObject d) {
        PcHomeLauncher launcher = PcHomeLauncher.getLauncher(getContext());
        PcCellLayout page = getCurrentDropLayout();
        int[] cell = new int[2];
        View over = findDropCell(d, page, cell);
        View view = mDragInfo.getCell();
        ItemInfo info = (ItemInfo) d.dragInfo;
        long screenId = getScreenIdByCellLayout(page);
        if (over != null) {
            // Onto a folder it joins it; onto an app the two make a folder in that app's cell.
            PcFolderIcon folder = over instanceof PcFolderIcon ? (PcFolderIcon) over : null;
            if (folder == null) {
                page.removeView(over);
                folder = PcUtils.addFolder(launcher, page, new GridCellIndex(
                        LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cell[0], cell[1])).orElse(null);
                addToFolder(folder.getInfo(), (ShortcutInfo) over.getTag());
                folder.setIsFolderCreating(false);
            }
            addToFolder(folder.getInfo(), (ShortcutInfo) info);
            removeViewFromCellLayout(view);
            d.dragView.remove();
            return;
        }
        removeViewFromCellLayout(view);
        GridCell target = new GridCell(LauncherSettings.Favorites.CONTAINER_DESKTOP, screenId, cell[0], cell[1]);
        target.setCell(view);
        PcModelWriter.addOrUpdateItemInDatabase(launcher, info, target);
        addInScreen(target);
        launcher.getPcDragLayer().animateViewIntoPosition(d.dragView, view);
    }

    /** Puts the app in the folder, after its apps, and saves it there. */
    private void addToFolder(PcFolderInfo folder, ShortcutInfo info) {
        PcModelWriter.addOrUpdateItemInDatabase(getContext(), info,
                new GridCell(folder.getId(), 0, folder.getFolderShortcutCount(), 0));
        folder.add(info);
    }

    @Override
    public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
        // Dropped off the desktop's cells (or refused): the icon shows again where it was.
        if (!success && mDragInfo != null && mDragInfo.getCell() != null) {
            mDragInfo.getCell().setVisibility(VISIBLE);
        }
    }

    @Override
    public void onDragEnter(DragObject d) {
    }

    @Override
    public boolean isDropEnabled() {
        return isShown();
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        PcHomeLauncher.getLauncher(getContext()).getPcDragLayer().getLocationInDragLayer(this, loc);
    }

    // ------------------------------------------------------------------ drag images

    /**
     * The icon as it is drawn, with padding around it, for the view that is dragged.
     */
    public Bitmap createDragBitmap(View view, Canvas canvas, int padding) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth() + padding),
                Math.max(1, view.getHeight() + padding), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        canvas.save();
        canvas.translate(padding / 2f - view.getScrollX(), padding / 2f - view.getScrollY());
        view.draw(canvas);
        canvas.restore();
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * The shape of the icon, in one colour, at the size given, for the outline that shows where a
     * drop lands.
     */
    public Bitmap createDragOutline(BubbleTextView view, Canvas canvas, int size) {
        Bitmap drawn = createDragBitmap(view, canvas, 0);
        Bitmap scaled = Bitmap.createScaledBitmap(drawn, Math.max(1, size), Math.max(1, size), true);
        Bitmap alpha = scaled.extractAlpha();
        Bitmap outline = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(outline);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawBitmap(alpha, 0, 0, paint);
        canvas.setBitmap(null);
        return outline;
    }
}
