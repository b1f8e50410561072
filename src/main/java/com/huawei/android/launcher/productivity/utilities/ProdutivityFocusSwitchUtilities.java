package com.huawei.android.launcher.productivity.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.OverviewPanel;
import com.huawei.android.launcher.PagedViewWidget;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.SmoothPagedView;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutHatBar;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.launcher.wisdomlayout.WisdomOverviewPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

/**
 * Static helpers for keyboard focus on the productivity desk. They order cell children in
 * row-major order, find the next or closest focusable view, and draw the focus frame. Null or
 * empty input gives an empty Optional or list, not an exception.
 */
public class ProdutivityFocusSwitchUtilities {
    private static final String TAG = "ProdutivityFocusSwitchUtilities ";

    private static final int INVALID_INDEX = -1;

    /**
     * Blur radius of the focus stroke.
     */
    private static final float OFFSET_VALUE = 1.0f;

    /**
     * Half-pixel inset added to the stroke width so the frame is not clipped at the bitmap edge.
     */
    private static final float OFFSET_VALUE2 = 0.5f;

    private static final int INIT_LIST_CAPACITY = 8;

    /**
     * Shared focus paint, created lazily by setFocusBackground.
     */
    private static Paint sFocusPaint = null;

    /**
     * find target index of the icon
     * 
     * @param views The data showed in grid
     * @param currIndex The origin index of the icon focus request
     * @param step The step of index (positive such as (index+step) to find
     *        next,negative to find prev
     * @return the target index view of the icon (empty if not find)
     */
    public static Optional<View> findIndexOfIcon(List<View> views, int currIndex, int step) {
        if (views == null || views.isEmpty()) {
            return Optional.empty();
        }

        int lastIndex = views.size();
        int index = currIndex;
        final int invalidIndex = lastIndex - 1;
        while (true) {
            index += step;
            if (index < 0 || index > invalidIndex) {
                break;
            }

            View temp = views.get(index);
            if (Utilities.isMatchAnyClassType(temp, FolderIcon.class, LauncherAppWidgetHostView.class,
                    TextView.class, IAbilityFormContainer.class)) {
                return Optional.of(temp);
            }
            // A step of 0 checks only currIndex itself and never walks. Otherwise views that do
            // not match are skipped until the index leaves 0..size-1. The index moves before the
            // first check, so currIndex is never tested for a non-zero step. -1 with step 1 starts
            // at the first view, and size with step -1 starts at the last.
            if (step == 0) {
                return Optional.empty();
            } else {
                Logger.verbose(TAG, "findIndexOfIcon invalid loop case.");
            }
        }
        return Optional.empty();
    }

    /**
     * from old focus view find new focus in direction
     * 
     * @param views show icon data
     * @param currIndex old focus view index in views
     * @param step desk focus direction
     * @return Optional(new focus index),if not find return Empty
     */
    public static Optional<View> findIndexOfWidget(List<TextView> views, int currIndex, int step) {
        if (views == null || views.isEmpty()) {
            return Optional.empty();
        }
        int lastIndex = views.size();

        int index = currIndex;
        final int invalidIndex = lastIndex - 1;
        while (true) {
            // No match on the first in-range index means the search keeps moving by step, so step
            // 0 must only be passed when that element matches.
            index += step;
            if (index < 0 || index > invalidIndex) {
                break;
            }

            View temp = views.get(index);
            if (Utilities.isMatchAnyClassType(temp, TextView.class, PagedViewWidget.class)) {
                return Optional.of(temp);
            }
        }
        return Optional.empty();
    }

    /**
     * Sort views in cell layout spatially.
     *
     * @param children the views in cell layout.
     * @param parent CellLayout the views belong to.
     * @return the Sorted list.
     */
    public static List<View> sortViews(List<View> children, CellLayout parent) {
        List<View> ret = new ArrayList<>(INIT_LIST_CAPACITY);
        if (children == null || children.isEmpty() || parent == null) {
            return ret;
        }

        Comparator<View> comparator;
        final int countX = parent.getCountX();

        ret.addAll(children);
        comparator = new Comparator<View>() {
            @Override
            public int compare(View lhs, View rhs) {
                int diff = -1;
                if (lhs == null && rhs == null) {
                    Logger.err(TAG, " sortViews two view is null");
                    diff = 0;
                } else if (lhs == null) {
                    Logger.err(TAG, " sortViews lhs is null");
                    diff = 1;
                } else if (rhs == null) {
                    Logger.err(TAG, " sortViews rhs is null");
                } else if (lhs.getLayoutParams() instanceof CellLayout.LayoutParams
                        && rhs.getLayoutParams() instanceof CellLayout.LayoutParams) {
                    CellLayout.LayoutParams lp1 = (CellLayout.LayoutParams) lhs.getLayoutParams();
                    CellLayout.LayoutParams lp2 = (CellLayout.LayoutParams) rhs.getLayoutParams();
                    // Row-major key cellY * countX + cellX. With countX = 4, cell (1,2) gives 9
                    // and cell (3,1) gives 7, so (3,1) comes first. Every list sorted here uses
                    // the countX of the given parent.
                    diff = lp1.cellY * countX + lp1.cellX - (lp2.cellY * countX + lp2.cellX);
                }
                return diff;
            }
        };
        Collections.sort(ret, comparator);
        return ret;
    }

    /**
     * Find the first item in cell workspace in specified direction.
     *
     * @param serchScope the all workspace cell layouts.
     * @param currLayout the specified cell layout.
     * @param index original child index.
     * @param direction search direction.
     * @return the item in direction.
     */
    public static Optional<View> getNewIconInDirection(ViewGroup serchScope, CellLayout currLayout, int index, int direction) {
        if (serchScope == null || currLayout == null) {
            return Optional.empty();
        }
        List<View> views = new ArrayList<>(INIT_LIST_CAPACITY);
        // Children of every CellLayout in the scope are appended page by page, each page sorted on
        // its own. The index is therefore a position in this combined list, not within one page.
        for (int i = 0; i < serchScope.getChildCount(); i++) {
            if (serchScope.getChildAt(i) instanceof CellLayout) {
                ViewGroup cellLayou = (ViewGroup) serchScope.getChildAt(i);
                if (cellLayou != null && cellLayou.getChildAt(0) instanceof ShortcutAndWidgetContainer) {
                    views.addAll(getCellLayoutChildrenSortedSpatially(currLayout, (ShortcutAndWidgetContainer) cellLayou.getChildAt(0)));
                }
            }
        }
        return findIndexOfIcon(views, index, direction);
    }

    /**
     * Sort children in cell layout of ShortcutAndWidgetContainer spatially.
     *
     * @param parent CellLayout the views belong to.
     * @param shortcutAndWidgets the ShortcutAndWidgetContainer.
     * @return the Sorted list.
     */
    public static List<View> getCellLayoutChildrenSortedSpatially(CellLayout parent, ViewGroup shortcutAndWidgets) {
        List<View> views = new ArrayList<>(INIT_LIST_CAPACITY);
        if (parent == null || shortcutAndWidgets == null) {
            return views;
        }
        int startIndex = 0;
        View childView = shortcutAndWidgets.getChildAt(startIndex);
        int count = shortcutAndWidgets.getChildCount();
        // For the dock recents, only take the last shown recent items.
        if (childView instanceof BubbleTextView && ((BubbleTextView) childView).isDockRecent() && parent.getParent() != null) {
            // Keeps only the last getShowCountOfRecents() children. With 7 children and 3 shown,
            // indices 4..6 are taken. If the shown count exceeds the child count, the start is
            // negative. ViewGroup.getChildAt returns null for an out-of-range index, and the null
            // check below drops those slots.
            startIndex = count - Settings.getShowCountOfRecents();
        }
        for (int index = startIndex; index < count; index++) {
            View child = shortcutAndWidgets.getChildAt(index);
            if (child != null) {
                views.add(child);
            }
        }
        return sortViews(views, parent);
    }

    /**
     * Find the last item in cell layout of dock.
     *
     * @param currLayout packages are docked in it.
     * @return the last item.
     */
    public static Optional<View> getNewHotseatIconInDirection(CellLayout currLayout) {
        if (currLayout == null) {
            return Optional.empty();
        }

        if (!(currLayout.getChildAt(0) instanceof ShortcutAndWidgetContainer)) {
            return Optional.empty();
        }

        List<View> views = new ArrayList<>(INIT_LIST_CAPACITY);
        views.addAll(getCellLayoutChildrenSortedSpatially(currLayout, (ShortcutAndWidgetContainer) currLayout.getChildAt(0)));

        if (views.isEmpty()) {
            return Optional.empty();
        }

        View last = views.get(views.size() - 1);
        return Optional.of(last);
    }

    /**
     * find closest view which has overlap area
     * 
     * @param views The data showed in grid
     * @param view The origin view of the icon focus request
     * @param step The step of index (positive such as (index+step) to find
     *            next,negative to find prev)
     * @return the index of the closest view (-1 if not find)
     */
    public static int getClosestIndex(List<View> views, View view, int step) {
        if (views == null || views.isEmpty() || view == null) {
            return INVALID_INDEX;
        }
        // The cast assumes view has CellLayout.LayoutParams. getClosestIconOnLine checks this
        // before calling.
        CellLayout.LayoutParams lp1 = (CellLayout.LayoutParams) view.getLayoutParams();
        int row = lp1.cellY;
        int currIndex = views.indexOf(view);
        int lastIndex;
        if (step < 0) {
            lastIndex = INVALID_INDEX;
        } else {
            lastIndex = views.size();
        }
        int tempIndex = currIndex;
        // [0]: closest index, [1]: candidate index
        int[] indexArray = {INVALID_INDEX, currIndex};
        // [0]: closest distance, [1]: closest row distance
        float[] distanceArray = {Float.MAX_VALUE, Float.MAX_VALUE};
        // Walks from the current index toward the end of the list (step >= 0) or toward the start
        // (step < 0). Because the list is row-major, rows are met in order of growing distance
        // from the current row.
        while (tempIndex != lastIndex) {
            View temp = views.get(tempIndex);
            if (!(temp.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                // Scanning stops at the first view without cell layout params and returns the best
                // index found so far.
                return indexArray[0];
            }
            CellLayout.LayoutParams lp2 = (CellLayout.LayoutParams) temp.getLayoutParams();
            // Only views strictly above (step < 0) or strictly below (otherwise) the current row
            // are candidates. Views in the same row are skipped.
            if (step < 0 ? lp2.cellY < row : lp2.cellY > row) {
                if (Utilities.isMatchAnyClassType(temp, FolderIcon.class, BubbleTextView.class,
                                LauncherAppWidgetHostView.class, AbilityFormHostView.class)) {
                    indexArray[1] = tempIndex;
                    calculateDistance(lp1, lp2, distanceArray, indexArray);
                }
            }
            if (tempIndex > lastIndex) {
                tempIndex--;
            } else {
                tempIndex++;
            }
        }
        return indexArray[0];
    }

    public static void calculateDistance(CellLayout.LayoutParams lp1, CellLayout.LayoutParams lp2,
            float[] distanceArray, int[] indexArray) {
        if (lp1 == null || lp2 == null) {
            return;
        }
        final int pow = 2;
        // Straight-line distance in cell units. From (2,1) to (0,2) it is √(4+1) ≈ 2.24, and to
        // (2,2) it is 1.
        float distance = (float) Math.sqrt(Math.pow((lp2.cellX - lp1.cellX), pow) + Math.pow((lp2.cellY - lp1.cellY), pow));
        float rowDistance = Math.abs(lp2.cellY - lp1.cellY);
        final int closestIndexNum = 0;
        final int rowDistanceNum = 1;
        final int tempIndex = 1;
        // A candidate counts only if its row distance is no larger than the smallest row distance
        // recorded so far. It replaces the current best only when strictly closer, so among equal
        // distances the first one scanned wins. The row-distance record is updated even when the
        // candidate is not closer. Going down from (1,1), (0,2) and (2,2) are both √2 away, and
        // (0,2) is scanned first, so it wins. Rows further away than the first candidate row can
        // never win.
        if (distanceArray[rowDistanceNum] >= rowDistance) {
            if (distanceArray[closestIndexNum] > distance) {
                indexArray[closestIndexNum] = indexArray[tempIndex];
                distanceArray[closestIndexNum] = distance;
            }
            distanceArray[rowDistanceNum] = rowDistance;
        }
    }

    public static Optional<View> getClosestIconOnLine(CellLayout currLayout, ViewGroup viewGroup, View view, int step) {
        if (currLayout == null || viewGroup == null || view == null) {
            return Optional.empty();
        }
        List<View> views = getCellLayoutChildrenSortedSpatially(currLayout, viewGroup);
        if (!(view.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            return Optional.empty();
        }
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
        int rowCount = currLayout.getCountY();
        int newRow = lp.cellY + step;

        // No need to change page
        if (newRow >= 0 && newRow < rowCount) {
            final int index = getClosestIndex(views, view, step);
            /**
             * verify new view
             */
            if (index > INVALID_INDEX) {
                View child = views.get(index);
                return Optional.of(child);
            }
        }
        return Optional.empty();
    }

    /**
     * Get the specified child of current cellLayout in specified direction.
     *
     * @param currLayout Contain views to find.
     * @param viewGroup parent of views to find.
     * @param index original child index.
     * @param direction search direction.
     * @return the specified child in direction.
     */
    public static Optional<View> getIconInDirection(CellLayout currLayout, ViewGroup viewGroup, int index, int direction) {
        return getIconInDirection(currLayout, viewGroup, index, direction, false);
    }

    /**
     * Get the specified child of current cellLayout in specified direction.
     *
     * @param currLayout Contain views to find.
     * @param viewGroup parent of views to find.
     * @param index original child index.
     * @param direction search direction.
     * @param getLast whether to get the last child.
     * @return the specified child in direction.
     */
    public static Optional<View> getIconInDirection(CellLayout currLayout, ViewGroup viewGroup,
                                                    int index, int direction, boolean getLast) {
        if (currLayout == null || viewGroup == null) {
            return Optional.empty();
        }
        List<View> views = getCellLayoutChildrenSortedSpatially(currLayout, viewGroup);
        // With getLast the search starts one past the end, so a step of -1 lands on the last icon
        // first.
        return findIndexOfIcon(views, getLast ? views.size() : index, direction);
    }

    /**
     * Get the specified child of current cellLayout in specified direction.
     *
     * @param currLayout Contain views to find.
     * @param viewGroup parent of views to find.
     * @param currItem original child.
     * @param direction search direction.
     * @return the specified child in direction.
     */
    public static Optional<View> getIconInDirection(CellLayout currLayout, ViewGroup viewGroup,
                                                    View currItem, int direction) {
        // Plain TextViews that are not BubbleTextViews are handled as panel buttons. They are
        // looked up among the wisdom panel buttons in wisdom layout mode and among the overview
        // panel buttons otherwise.
        if (currItem instanceof TextView && !(currItem instanceof BubbleTextView)) {
            if (Launcher.getLauncher() == null || (Launcher.getLauncher().getOverviewPanel() == null
                    && Launcher.getLauncher().getWisdomOverviewPanel() == null)) {
                return Optional.empty();
            }
            List<TextView> views;
            if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                LinearLayout widgetContainer = (LinearLayout) Launcher.getLauncher().getWisdomOverviewPanel()
                    .findViewById(R.id.wisdom_layout_panel_container);
                views = getNewWidgetInDirection(widgetContainer);
            } else {
                LinearLayout widgetContainer = (LinearLayout) Launcher.getLauncher().getOverviewPanel()
                    .findViewById(R.id.cellbutton_container);
                views = getNewWidgetInDirection(widgetContainer);
            }

            // If currItem is not among the buttons, the index is -1, so a step of 1 returns the
            // first button.
            int index = views.indexOf(currItem);

            return findIndexOfWidget(views, index, direction);
        }

        if (currLayout == null || viewGroup == null) {
            return Optional.empty();
        }

        List<View> views = getCellLayoutChildrenSortedSpatially(currLayout, viewGroup);
        return findIndexOfIcon(views, views.indexOf(currItem), direction);
    }

    /**
     * Get Widget in direction.
     *
     * @param widgetContainer WidgetLinearLayout.
     */
    public static List<TextView> getNewWidgetInDirection(LinearLayout widgetContainer) {
        List<TextView> widgetViews = new ArrayList<>(INIT_LIST_CAPACITY);
        if (widgetContainer == null) {
            return widgetViews;
        }
        int count = widgetContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            // Only direct TextView children are collected, in layout order. Other children are
            // skipped.
            if (widgetContainer.getChildAt(index) instanceof TextView) {
                widgetViews.add((TextView) widgetContainer.getChildAt(index));
            }
        }
        return widgetViews;
    }

    /**
     * Find the last item in the page of the current item.
     *
     * @param currLayout the current cell layout.
     * @param currItem the current item.
     * @return the last item.
     */
    public static Optional<View> getLastIcon(CellLayout currLayout, Optional<View> currItem) {
        ShortcutAndWidgetContainer container = null;
        Launcher launcher = Launcher.getLauncher();
        if (!currItem.isPresent() || launcher == null) {
            return Optional.empty();
        }
        View view = currItem.get();

        // In edit mode, use the CellLayout of the current workspace page
        if (view instanceof TextView && !(view instanceof BubbleTextView) && launcher.isInEditMode()) {
            Workspace workspace = launcher.getWorkspace();
            if (!(workspace.getChildAt(workspace.getCurrentPage()) instanceof CellLayout)) {
                return Optional.empty();
            }
            CellLayout rightCellLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
            container = rightCellLayout.getShortcutsAndWidgets();
            currLayout = rightCellLayout;
        } else if (view.getParent() instanceof ShortcutAndWidgetContainer) {
            container = (ShortcutAndWidgetContainer) view.getParent();
        }

        if (currLayout == null || container == null) {
            return Optional.empty();
        }
        List<View> views = getCellLayoutChildrenSortedSpatially(currLayout, container);
        if (views.isEmpty()) {
            return Optional.empty();
        }
        // A step of 0 returns the last spatial item only if it is an icon type. It never walks
        // back to an earlier one.
        return findIndexOfIcon(views, views.size() - 1, 0);
    }

    /**
     * Set Widget Focus.
     *
     * @param view which should set background.
     */
    public static void widgetChildFocus(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView launcherAppWidgetHostView = (LauncherAppWidgetHostView) view;
            // If launcherAppWidgetHostView has no focused child,set the whole
            // frame selected
            if (launcherAppWidgetHostView != null && launcherAppWidgetHostView.getFocusedChild() == null) {
                launcherAppWidgetHostView.setFocusable(true);
                launcherAppWidgetHostView.requestFocus();
                setIconBackground(launcherAppWidgetHostView);
            }
        }
    }

    /**
     * Set Widget, Icon Focus.
     *
     * @param view which should set background.
     */
    public static void setIconBackground(View view) {
        if (view == null) {
            return;
        }
        setFocusBackground(view);
        view.setOnFocusChangeListener(new ProductivityDeskFocusHelper.FocusChangeListener());
        //set cornerRadius
        if (isOverviewPanelWidget(view) || isWisdomOverviewPanelWidget(view) || isWisdomWisdomLayoutHatBar(view)) {
            ProductivityUtilities.setClipViewCornerRadius(view,
                    view.getContext().getResources().getDimensionPixelSize(R.dimen.focus_selected_bg_radius));
        }
    }

    private static Paint getFocusPaint(int strokeWidth) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setMaskFilter(new BlurMaskFilter(OFFSET_VALUE, BlurMaskFilter.Blur.SOLID));
        paint.setShadowLayer(1, 0, 0, Color.BLACK);
        paint.setAntiAlias(true);
        return paint;
    }

    private static void setFocusBackground(View view) {
        if (view == null || view.getContext() == null || Launcher.getLauncher() == null) {
            return;
        }
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured view gets no focus
        // frame.
        if (width == 0 || height == 0) {
            return;
        }
        Context context = view.getContext();
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.productivity_focus_paint_width);
        // The paint is built once and shared. The stroke width read on the first call is the one
        // every later frame is drawn with.
        if (sFocusPaint == null) {
            sFocusPaint = getFocusPaint(strokeWidth);
        }
        Bitmap icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(icon);
        // The stroke is centered on the rectangle edge, so insetting by stroke width plus half a
        // pixel keeps it inside the bitmap. A stroke of 2 on a width of 100 gives left 2.5 and
        // right 97.5.
        float offset = strokeWidth + OFFSET_VALUE2;
        float left = offset;
        float top = left;
        float right = width - offset;
        float bottom = height - offset;
        int cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.productivity_focus_view_corner);

        // Dock items get a square frame of icon size plus two strokes, centered in the view. For a
        // 120×140 view, a 96 icon and a stroke of 2, length is 100, xoff 10 and yoff 20, giving
        // the rectangle (10,20)-(110,120).
        if (ProductivityUtilities.isHotseatView(view)) {
            final int extraStrokeWidth = 2;
            int length = (int) CellNumCalculator.getInstance(view.getContext()).getIconSize(false)
                        + (strokeWidth * extraStrokeWidth);
            float xoff = (width - length) / (float) extraStrokeWidth;
            float yoff = (height - length) / (float) extraStrokeWidth;

            left = xoff;
            top = yoff;
            right = left + length;
            bottom = top + length;

            cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.productivity_focus_docker_view_corner);
        }

        // Overview panel buttons keep their horizontal bounds. The frame height follows the panel
        // button height instead of the view height.
        if (ProductivityDeskFocusHelper.isOverviewPanelWidget(view)) {
            top = strokeWidth;
            bottom = top + Launcher.getLauncher().getResources()
                .getDimensionPixelSize(R.dimen.overview_panel_button_height) - offset;
        }

        canvas.drawRoundRect(left, top, right, bottom, cornerRadius, cornerRadius, sFocusPaint);

        view.setBackground(new BitmapDrawable(icon));
    }

    /**
     * Is the child view belong to the overview panel
     * 
     * @param currentFocus The child view of the overview panel
     * @return True if the child view belong to the overview panel,otherwise
     *         false
     */
    private static boolean isOverviewPanelWidget(View currentFocus) {
        if (currentFocus == null) {
            return false;
        }
        // A panel button is a non-BubbleTextView TextView whose LinearLayout parent sits directly
        // in the OverviewPanel.
        return currentFocus.getParent() instanceof LinearLayout
                && currentFocus.getParent().getParent() instanceof OverviewPanel
                && currentFocus instanceof TextView
                && !(currentFocus instanceof BubbleTextView);
    }

    private static boolean isWisdomOverviewPanelWidget(View currentFocus) {
        if (currentFocus == null) {
            return false;
        }
        return currentFocus.getParent() instanceof LinearLayout
                && currentFocus.getParent().getParent() instanceof WisdomOverviewPanel
                && currentFocus instanceof TextView
                && !(currentFocus instanceof BubbleTextView);
    }

    private static boolean isWisdomWisdomLayoutHatBar(View currentFocus) {
        if (currentFocus == null) {
            return false;
        }
        return currentFocus.getParent() instanceof WisdomLayoutHatBar;
    }

    /**
     * Set Widget and Icon Focus.
     *
     * @param view which should set background.
     */
    public static void setBgForWidgetOrIcon(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof LauncherAppWidgetHostView) {
            // Set widget Focus
            widgetChildFocus(view);
        } else {
            // Set Icon and Folder Focus
            setIconBackground(view);
        }
    }

    /**
     * Set Folder title focus.
     *
     * @param view which should set background.
     */
    public static void setFolderTitleBackground(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested before the hover color and focus listener are applied.
        view.requestFocus();
        view.setBackgroundResource(R.color.icon_hover_enter_bgcolor);
        view.setOnFocusChangeListener(new ProductivityDeskFocusHelper.FocusChangeListener());
    }

    /**
     * Get first Hotseat icon in direction.
     *
     * @param dockLinearLayout The docker.
     * @return the item in direction.
     */
    public static Optional<View> getFirstHotseatIcon(Hotseat dockLinearLayout) {
        if (dockLinearLayout == null) {
            return Optional.empty();
        }
        CellLayout firstlayout = dockLinearLayout.getLayout();
        if (firstlayout == null) {
            return Optional.empty();
        }
        Optional<View> firstHotseatIcon = Optional.empty();
        ViewGroup shortcutsAndWidgets = firstlayout.getShortcutsAndWidgets();
        // The main dock layout is preferred. The recent layout is used only when the main layout
        // has no children. INVALID_INDEX with a step of 1 starts the search at the first combined
        // item.
        if (shortcutsAndWidgets != null && shortcutsAndWidgets.getChildCount() > 0) {
            firstHotseatIcon = getNewIconInDirection(dockLinearLayout, firstlayout, INVALID_INDEX, 1);
        } else {
            CellLayout recentLayout = dockLinearLayout.getRecentLayout();
            if (recentLayout == null) {
                return Optional.empty();
            }
            // In the recent layout the first icon is the last one in spatial order
            shortcutsAndWidgets = recentLayout.getShortcutsAndWidgets();
            if (shortcutsAndWidgets != null && shortcutsAndWidgets.getChildCount() > 0) {
                firstHotseatIcon = getNewHotseatIconInDirection(recentLayout);
            }
        }
        return firstHotseatIcon;
    }

    /**
     * Get last Hotseat icon in direction.
     *
     * @param dockLinearLayout The docker.
     * @return the item in direction.
     */
    public static Optional<View> getLastHotseatIcon(Hotseat dockLinearLayout) {
        Optional< View > firsthotseatIcon = Optional.empty();
        if (dockLinearLayout == null) {
            return firsthotseatIcon;
        }
        CellLayout firstlayout = dockLinearLayout.getLayout();
        CellLayout recentlayout = dockLinearLayout.getRecentLayout();
        if (firstlayout == null && recentlayout == null) {
            return firsthotseatIcon;
        }
        // Recents take priority here. If the recent layout has children, the first spatial recent
        // item is returned and the main layout is not looked at.
        if (recentlayout != null) {
            ViewGroup shortcutsAndWidgets = recentlayout.getShortcutsAndWidgets();
            if (shortcutsAndWidgets != null && shortcutsAndWidgets.getChildCount() > 0) {
                List<View> recitems = new ArrayList<>(INIT_LIST_CAPACITY);
                recitems.addAll(getCellLayoutChildrenSortedSpatially(recentlayout, shortcutsAndWidgets));
                if (recitems.isEmpty()) {
                    return firsthotseatIcon;
                }
                firsthotseatIcon = Optional.of(recitems.get(0));
                return firsthotseatIcon;

            }
        }
        if (firstlayout != null) {
            ViewGroup shortcutsAndWidgets = firstlayout.getShortcutsAndWidgets();
            if (shortcutsAndWidgets != null && shortcutsAndWidgets.getChildCount() > 0) {
                List<View> firstitems = new ArrayList<>(INIT_LIST_CAPACITY);
                firstitems.addAll(getCellLayoutChildrenSortedSpatially(firstlayout, shortcutsAndWidgets));
                if (firstitems.isEmpty()) {
                    return firsthotseatIcon;
                }
                // The last child index is used as a position in the sorted list. The bounds check
                // covers a sorted list shorter than the child count, for example when null
                // children were dropped.
                int lastindex = shortcutsAndWidgets.getChildCount() -1;
                if (lastindex >= 0 && lastindex < firstitems.size()) {
                    firsthotseatIcon = Optional.ofNullable(firstitems.get(lastindex));
                    return firsthotseatIcon;
                }
            }
        }
        return firsthotseatIcon;
    }

    /**
     * Check whether the workpage is EmptyPagedView, cause if this is a empty
     * one, we should do some special process for it through keycode up/down
     * default.
     * 
     * @return true is workpage is empty view
     */
    public static boolean isEmptyPagedView() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        int currentPage = workspace.getCurrentPage();
        if (!(workspace.getChildAt(currentPage) instanceof CellLayout)) {
            return false;
        }
        CellLayout cellLayout = (CellLayout) workspace.getChildAt(currentPage);
        ShortcutAndWidgetContainer shortcutAndWidgetContainer = cellLayout.getShortcutsAndWidgets();
        final int maxCount = 1;
        // True only when the current workspace page has no children at all.
        return shortcutAndWidgetContainer.getChildCount() < maxCount;
    }

    public static boolean setDefaultFocusForEmptyScreen(int keyCode, KeyEvent event) {
        if (!Settings.isProductivityDockEnable()) {
            return false;
        }

        if (Launcher.getLauncher() == null) {
            return false;
        }
        Workspace workspace = Launcher.getLauncher().getWorkspace();
        if (workspace == null) {
            return false;
        }

        if (!(workspace.getChildAt(workspace.getCurrentPage()) instanceof CellLayout)) {
            return false;
        }

        CellLayout cellLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        SmoothPagedView root = workspace;
        // With an open folder, its current page replaces the workspace page as the target layout
        // and as the root passed on for page keys.
        if (workspace.getOpenFolder() != null) {
            FolderWorkspace folderWorkspace = workspace.getOpenFolder().getFolderWorkspace();
            if (folderWorkspace != null) {
                Optional<CellLayout> folderCurCellLayout = folderWorkspace.getCurrentCellLayout();
                if (folderCurCellLayout.isPresent()) {
                    root = folderWorkspace;
                    cellLayout = folderCurCellLayout.get();
                }
            }
        }
        if (cellLayout == null) {
            return false;
        }
        ShortcutAndWidgetContainer shortcutsAndWidgets = cellLayout.getShortcutsAndWidgets();

        // Page up and page down are always reported as handled once a target layout exists, even
        // on a non-empty page.
        if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
            ProductivityDeskFocusHelper.doKeycodePageDown(cellLayout, shortcutsAndWidgets, root, event);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
            ProductivityDeskFocusHelper.doKeycodePageUp(cellLayout, shortcutsAndWidgets, root, event);
            return true;
        } else if (isEmptyPagedView() && couldGetFirstDefaultFocus(keyCode)) {
            Optional<View> defaulthotseatIcon = getFirstHotseatIcon(Launcher.getLauncher().getHotseat());
            if (defaulthotseatIcon.isPresent()) {
                final View view = defaulthotseatIcon.get();
                // Focus is requested first, then the view is recorded as the previous icon, and
                // then the frame is drawn.
                view.requestFocus();
                ProductivityDeskFocusHelper.setPrevIcon(view);
                setBgForWidgetOrIcon(view);
            }
            return true;
        }
        return false;
    }

    public static boolean isCurrentFocusInRecentLayout() {
        View currentView = ProductivityDeskFocusHelper.getCurrentKeyboardFocusView();
        if (currentView != null && ProductivityDockUtilities.isShowInRecentLayout(currentView)) {
            return true;
        }
        return false;
    }

    public static boolean couldGetFirstDefaultFocus(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_UP
                || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                || keyCode == KeyEvent.KEYCODE_TAB;
    }
}
