/*
 * Static helpers for the launcher's productivity dock mode: they decide whether mouse hover and
 * keyboard focus may act on icons, remember the icon last opened, and map page indices in the
 * workspace and in folders for LTR and RTL layouts. All state is held in static fields that every
 * caller shares: a plain hover flag, two atomic gates for hover animation and recents animation,
 * and a volatile reference to the last opened icon. handleProductivity caches the opened icon and
 * clears it again when a keyboard Enter may not click. getLastOpenIcon(CellLayout) later looks
 * that icon up again by its cell position in the current layout. isHandleMotion combines the two
 * gates with launcher and animation state into a single yes/no answer.
 */
package com.huawei.android.launcher.productivity.utilities;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderAddButton;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.AllAppsListFocusHelper;
import com.huawei.android.launcher.productivity.LauncherGenericMotionListener;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.view.ViewEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PC模式下焦点工具类
 */
public class ProductivityFocusUtilities {
    /**
     * 当前的hover状态
     */
    private static boolean sHasHoverAnim;
    /**
     * Gate read by isHandleMotion. It starts true, so hover is allowed until setCouldToDoHoverAnim
     * turns it off, and it only changes while the productivity dock is enabled.
     */
    private static AtomicBoolean sCouldToDoHoverAnim = new AtomicBoolean(true);
    /**
     * Set by setIsRecentAnim while a recents animation runs; while it is true, isHandleMotion
     * answers false. It starts false.
     */
    private static AtomicBoolean sIsRecentAniming = new AtomicBoolean(false);
    /**
     * The last opened desktop or hotseat icon, volatile so that a write from one thread is seen by
     * others. getLastOpenIcon(CellLayout) may replace it with the view now at the same cell, or
     * clear it to null.
     */
    private static volatile View sOpenIcon;

    /**
     * Installed by setFocusForHoverView, and only the loss of focus is acted on. The hover is
     * dismissed unless a productivity animation is running, and the button state is reset to false
     * in both cases.
     */
    public static final View.OnFocusChangeListener HOVER_FOCUS_CHANGE_LISTENER = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view == null) {
                return;
            }
            if (!hasFocus) {
                if (!ProductivityAnimationUtilities.isInAnimating()) {
                    LauncherGenericMotionListener.getInstance().dismissHover(view);
                }
                LauncherGenericMotionListener.getInstance().setButtonState(false);
            }
        }
    };

    /**
     * 根据文件夹标题view查找所在的文件夹
     * @param openView 文件夹标题view
     * @return Optional<Folder> 祖父或曾祖父为Folder时返回该文件夹，否则为空
     */
    public static Optional<Folder> getFolderByFolderTitle(View openView) {
        if (openView == null) {
            return Optional.empty();
        }
        // Climbs at most three levels: the parent, its parent, then one more. Any null link along
        // the way gives an empty result, as does a non-Folder at both the second and third level.
        ViewParent parentCellLayout = openView.getParent();
        if (parentCellLayout == null) {
            return Optional.empty();
        }
        ViewParent container = parentCellLayout.getParent();
        if (container == null) {
            return Optional.empty();
        }
        if (container instanceof Folder) {
            return Optional.of((Folder) container);
        }
        ViewParent containerParent = container.getParent();
        if (containerParent == null) {
            return Optional.empty();
        }
        if (containerParent instanceof Folder) {
            return Optional.of((Folder) containerParent);
        }
        return Optional.empty();
    }

    /**
     * 获取文件夹当前页面中的所有图标
     * @param workspace 文件夹的布局
     * @param currentPageIndex 当前在的页码
     * @param rtl 是否为RTL布局，是则页码从后往前计算
     * @return 当前页面中图标的List
     */
    public static List<View> getItemsInCurrentFolderPage(
            final FolderWorkspace workspace, int currentPageIndex, boolean rtl) {
        List<View> list = new ArrayList<View>(8);
        if (workspace == null) {
            return list;
        }
        int countX;
        int countY;
        int totalPage = workspace.getPageCount();
        // In RTL the index is mirrored. With 3 pages, current page 0 reads child 2 and current
        // page 2 reads child 0; in LTR the index is used as given.
        int nextPageIndex = currentPageIndex;
        if (rtl) {
            nextPageIndex = totalPage - 1 - currentPageIndex;
        }
        // A null child gives an empty list. The cast assumes that each page child is a CellLayout.
        final CellLayout cellLayout = (CellLayout) workspace.getChildAt(nextPageIndex);
        if (cellLayout == null) {
            return list;
        }
        countY = cellLayout.getCountY();
        // Cells are scanned row by row, left to right within a row, so the list follows reading
        // order and empty cells are skipped.
        for (int j = 0; j < countY; j++) {
            countX = cellLayout.getCountX();
            for (int k = 0; k < countX; k++) {
                View view = cellLayout.getChildAt(k, j);
                if (view != null) {
                    list.add(view);
                }
            }
        }
        return list;
    }
    /**
     * 判断图标是否在hotseat里面，包括显示在最近使用布局中的图标
     * @param view 图标view
     * @return true图标在hotseat中
     */
    public static boolean isHotseatView(View view) {
        Launcher launcher =  Launcher.getLauncher();
        if (view == null || launcher == null || launcher.getHotseat() == null
                || launcher.getHotseat().getLayout() == null) {
            return false;
        }
        Hotseat h = launcher.getHotseat();
        CellLayout cellLayout =  h.getLayout();
        // Either condition is enough: the view is shown in the recent-apps layout, or it is a
        // child of the hotseat's main CellLayout.
        return ProductivityDockUtilities.isShowInRecentLayout(view) || cellLayout.contains(view);
    }
    /**
     * 桌面的图标记录了container，所以可以通过container来判断是否在桌面上.
     * @param view 图标view
     * @return true图标的container是桌面
     */
    public static boolean isDeskTopIcon(View view) {
        if (view == null) {
            return false;
        }
        // Stays 0 for views that are neither a BubbleTextView nor a FolderIcon, so those views
        // always give false.
        long container = 0;
        if (view instanceof BubbleTextView) {
            BubbleTextView bubbleTextView = (BubbleTextView) view;
            container = bubbleTextView.getInfo().getContainer();
        }
        if (view instanceof FolderIcon) {
            FolderIcon folderIcon = (FolderIcon) view;
            container = folderIcon.getInfo().getContainer();
        }
        // -100为桌面的container
        if (container == -100L) {
            return true;
        }
        return false;
    }

    /**
     * 获取上一次打开的icon，并按其所在位置从当前布局中重新取得对应的view
     * @param deskLayout 桌面层的cellLayout的引用
     * @return 返回上一次打开的icon
     */
    public static View getLastOpenIcon(CellLayout deskLayout) {
        // With nothing cached, null is returned straight away.
        if (sOpenIcon == null) {
            return sOpenIcon;
        }
        Launcher launcher =  Launcher.getLauncher();
        // A cached view without CellLayout params, or a missing launcher, clears the cache, so
        // later calls return null at once.
        if (!(sOpenIcon.getLayoutParams() instanceof CellLayout.LayoutParams) || launcher == null) {
            sOpenIcon = null;
            return sOpenIcon;
        }
        // The cell coordinates are taken from the old view before the reference is replaced,
        // because the lookups below use them on the current layouts.
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) sOpenIcon.getLayoutParams();
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat != null && ProductivityFocusUtilities.isHotseatView(sOpenIcon)) {
            // Recent-layout icons are not looked up by cell: the last child of the recent layout's
            // ShortcutsAndWidgets is taken instead. For example, with 4 children the child at
            // index 3 becomes the cached icon.
            if (ProductivityDockUtilities.isShowInRecentLayout(sOpenIcon)) {
                // If the recent layout is missing, the cached view is returned unchanged.
                if (hotseat.getRecentLayout() == null) {
                    return sOpenIcon;
                }
                CellLayout cellLayout =  hotseat.getRecentLayout();
                int childCount = cellLayout.getShortcutsAndWidgets().getChildCount();
                sOpenIcon = cellLayout.getShortcutsAndWidgets().getChildAt(childCount - 1);
            } else {
                // If the hotseat layout is missing, the cached view is returned unchanged.
                // Otherwise the view now at the same cellX/cellY replaces it.
                if (hotseat.getLayout() == null) {
                    return sOpenIcon;
                }
                sOpenIcon = hotseat.getLayout().getChildAt(lp.cellX, lp.cellY);
            }
        } else {
            // Desktop icons are looked up again in the given page at the same cellX/cellY, and
            // whatever that cell now holds becomes the cache. A null deskLayout leaves the cached
            // view as it is.
            if (deskLayout != null) {
                sOpenIcon = deskLayout.getChildAt(lp.cellX, lp.cellY);
            }
        }
        return sOpenIcon;
    }

    /**
     * 缓存打开的icon
     * @param view 需要缓存icon的引用
     */
    public static void setLastOpenIcon(View view) {
        // Null clears the cache. A view that is neither a desktop icon nor a hotseat icon is
        // ignored, and the previous value stays in place.
        if (view == null) {
            sOpenIcon = null;
            return;
        }
        if (!isDeskTopIcon(view) && !isHotseatView(view)) {
            return;
        }
        sOpenIcon = view;
    }

    /**
     * 获取上一次打开的icon的引用
     * @return 返回上一次打开view的引用
     */
    public static View getLastOpenIcon() {
        // Unlike the overload that takes a layout, this returns the cached reference as it is,
        // without looking it up again.
        return sOpenIcon;
    }

    /**
     * 判断是否是快捷方式
     * @param view 传入的快捷方式
     * @return true 是快捷方式
     */
    public static boolean isDeepShortcut(View view) {
        if (view == null) {
            return false;
        }
        // Only the tag decides the answer: it must be a ShortcutInfo with that item type, and any
        // other tag class gives false. The view's own class plays no part.
        if (view.getTag() instanceof ShortcutInfo
                && ((ShortcutInfo) view.getTag()).getItemType() == 7) {
            return true;
        }
        return false;
    }

    /**
     * launcher失去焦点时，取消显示的图标背景
     * @param hasFocus launcher是否有焦点
     */

    public static void setLauncherFocus(boolean hasFocus) {
        // Gaining focus does nothing; only losing it clears the focus background.
        if (!hasFocus) {
            dismissFocusViewBackground();
        }
    }
    /**
     * 当view内有焦点时，取消显示Hover效果
     * @param view 快捷方式图标
     */
    public static void dismissFocusViewHoverAnim(View view) {
        Launcher launcher =  Launcher.getLauncher();
        // Acts only when the view or one of its descendants holds focus, that is, when findFocus
        // is non-null. The hover is then dismissed globally, not just for this view, and the
        // button state is reset.
        if (view == null || launcher == null || view.findFocus() == null) {
            return;
        }
        LauncherGenericMotionListener.getInstance().dismissHover();
        LauncherGenericMotionListener.getInstance().setButtonState(false);
    }

    /**
     * 取消显示的焦点图标背景
     */
    public static void dismissFocusViewBackground() {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }
        Launcher launcher =  Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // When the recents overview is on screen, the selected task view is the one to clear, and
        // the selection is reset to null. Otherwise the view with keyboard focus on the desk is
        // used.
        RecentsView recentsView = (RecentsView) launcher.getRecentOverviewPanel();
        View focusView = null;
        if (recentsView != null && recentsView.isShown()) {
            focusView = recentsView.getSelectedTaskView();
            recentsView.setSelectedTaskView(null);
        } else {
            focusView = ProductivityDeskFocusHelper.getCurrentKeyboardFocusView();
        }
        if (focusView != null) {
            // Blur is switched off first on devices that support system blur, and then the
            // hover-exit colour is applied. Wisdom layout mode gets extra handling after that.
            if (FeatureUtil.isSupportSystemBlur()) {
                ViewEx.setBlurEnabled(focusView, false);
            }
            focusView.setBackgroundResource(R.color.icon_hover_exit_bgcolor);
            if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                ProductivityDeskFocusHelper.handleWisdomLayoutViewBackground(focusView);
            }
        }
    }

    /**
     * 给view请求焦点，并设置焦点变化监听
     * @param view 需要设置焦点的view的引用
     */
    public static void setFocusForHoverView(View view) {
        if (view == null) {
            return;
        }
        // Focus is requested before the listener is attached, so the listener does not see the
        // focus gain from this request. Because a View holds one focus listener, it replaces any
        // listener the view had before.
        view.requestFocus();
        view.setOnFocusChangeListener(HOVER_FOCUS_CHANGE_LISTENER);
    }

    /**
     * 设置当前的hover状态
     * @param hasHoverAnim hover状态
     */
    public static void setHoverState(boolean hasHoverAnim) {
        // A plain static flag with no synchronisation, unlike the two atomic gates.
        sHasHoverAnim = hasHoverAnim;
    }

    /**
     * 获取焦点的hover状态
     * @return 返回的是焦点Hover的状态
     */
    public static boolean getHoverState() {
        return sHasHoverAnim;
    }

    /**
     * 这个函数是获取是否是第一个增加格子页面在编辑模式下面
     * @return 返回是否是第一个加号页面
     */
    public static boolean isFirstAddCellPageInEditMode() {
        //是否现在在编辑模式下
        Launcher launcher =  Launcher.getLauncher();
        // Returns false outside edit mode and in wisdom layout mode. The other three edit-mode
        // page checks below start with the same test.
        if (launcher == null || (!launcher.isInEditMode() || WisdomLayoutManager.getInstance().isWisdomLayoutMode())) {
            return false;
        }
        PagedView workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        // In LTR the first add-cell page is index 0. In RTL it is the highest index, so with 5
        // pages it is page 4.
        int currentPage = workspace.getCurrentPage();
        int totalPage = workspace.getPageCount();
        //针对RTL语言做的检测
        boolean isFirstAddPage;
        if (RtlUtil.isRtl(launcher.getResources())) {
            isFirstAddPage = currentPage == totalPage - 1;
        } else {
            isFirstAddPage = currentPage == 0;
        }
        return isFirstAddPage;
    }

    /**
     * 这个函数是获取是否是最后一个增加格子页面在编辑模式下面
     * @return 返回是否是最后一个加号页面
     */
    public static boolean isLastAddCellPageInEditMode() {
        //是否现在在编辑模式下
        Launcher launcher =  Launcher.getLauncher();
        if (launcher == null || (!launcher.isInEditMode() || WisdomLayoutManager.getInstance().isWisdomLayoutMode())) {
            return false;
        }
        PagedView workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        // Mirror image of isFirstAddCellPageInEditMode. In LTR the last add-cell page is the
        // highest index (4 of 5 pages); in RTL it is index 0.
        int totalPage = workspace.getPageCount();
        int currentPage = workspace.getCurrentPage();
        //针对RTL语言做的检测
        boolean isLastAddPage;
        if (RtlUtil.isRtl(launcher.getResources())) {
            isLastAddPage = currentPage == 0;
        } else {
            isLastAddPage = currentPage == totalPage - 1;
        }
        return isLastAddPage;
    }

    /**
     * 这个函数是获取是否是第一个桌面在编辑模式下面
     * @return 返回是否是第一个桌面的下标是1
     */
    public static boolean isFirstWorkspacePageInEditMode() {
        Launcher launcher =  Launcher.getLauncher();
        //是否现在在编辑模式下
        if (launcher == null || (!launcher.isInEditMode() || WisdomLayoutManager.getInstance().isWisdomLayoutMode())) {
            return false;
        }
        PagedView workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        // The add-cell pages sit at both ends, so the first workspace page is one step in from the
        // start: index 1 in LTR, and totalPage - 2 in RTL, which is 3 when there are 5 pages.
        int currentPage = workspace.getCurrentPage();
        int totalPage = workspace.getPageCount();
        //针对RTL语言做的检测
        boolean isFirstAddPage;
        if (RtlUtil.isRtl(launcher.getResources())) {
            //lastPage - 1 对应RTL的最后一个add button
            //lastPage - 2 对应RTL的第0屏workspace页面
            int firstPage = totalPage - 1 - 1;
            isFirstAddPage = currentPage == firstPage;
        } else {
            int firstPage = 1;
            isFirstAddPage = currentPage == firstPage;
        }
        return isFirstAddPage;
    }

    /**
     * 这个函数是获取是否是最后一个桌面在编辑模式下面
     * @return 返回是否是最后一个桌面的下标是总页面-2
     */
    public static boolean isLastWorkspacePageInEditMode() {
        Launcher launcher =  Launcher.getLauncher();
        //是否现在在编辑模式下
        if (launcher == null || (!launcher.isInEditMode() || WisdomLayoutManager.getInstance().isWisdomLayoutMode())) {
            return false;
        }
        PagedView workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }
        // One step in from the add-cell page at each end. In LTR the last workspace page is
        // totalPage - 2 (3 of 5 pages); in RTL it is index 1.
        int totalPage = workspace.getPageCount();
        int currentPage = workspace.getCurrentPage();
        //针对RTL语言做的检测
        boolean isLastPage;
        if (RtlUtil.isRtl(launcher.getResources())) {
            isLastPage = currentPage == 1;
        } else {
            isLastPage = currentPage == totalPage - 1 - 1;
        }
        return isLastPage;
    }

    /**
     * 处理有焦点后的PopupContainerWithArrow的按键事件
     * @param keyCode 按键代码
     * @return false没处理
     */
    public static boolean handlePopupContainerKeyEvent(int keyCode) {
        Launcher launcher =  Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        // While a popup is showing, every key code returns true, including keys other than the
        // four arrows. Up and left move the menu focus with true, down and right with false.
        boolean isPopupShowing = PopupContainerWithArrow.isShowing(launcher);
        //当弹出快捷菜单时，上下左右，通知菜单移动焦点
        if (!isPopupShowing) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            PopupContainerWithArrow.getOpen(launcher).changeFocus(true);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            PopupContainerWithArrow.getOpen(launcher).changeFocus(false);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            PopupContainerWithArrow.getOpen(launcher).changeFocus(true);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            PopupContainerWithArrow.getOpen(launcher).changeFocus(false);
        }
        return true;
    }
    /**
     * Non-keyboard events may always click. A keyboard Enter may click only on the current
     * keyboard-focus view or the hover view, and on the hover view only in its enter-bitmap state.
     * While a workspace folder is open, the click is also refused for the first folder key event.
     */
    private static boolean couldPerformClickByEnterEvent(View view) {
        if (!ProductivityDeskFocusHelper.isKeyboardEvent()) {
            return true;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        if (!view.equals(ProductivityDeskFocusHelper.getCurrentKeyboardFocusView())
                && !view.equals(LauncherGenericMotionListener.getInstance().getCurrentHoverView())) {
            return false;
        }
        if (view.equals(LauncherGenericMotionListener.getInstance().getCurrentHoverView())
                && !LauncherGenericMotionListener.getInstance().isEnterBitmap()) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        Folder folder = workspace != null ? launcher.getWorkspace()
                .getOpenFolder(): null;
        boolean couldPerformClick =
                folder == null || !ProductivityDeskFocusHelper.getIsFirstFolderKeyEvent();
        return couldPerformClick;
    }

     /**
     * 记录最后一次点击的图标
     *
     * @param openView 打开之前的图标
     * @return 是否处理了PC模式的默认行为
     */
    public static boolean handleProductivity(View openView) {
        Launcher launcher =  Launcher.getLauncher();
        // Returns false when the dock mode is off, when the view or launcher is missing, or, in
        // the next check, when a popup menu is open.
        if (!(Settings.isProductivityDockEnable() && openView != null && launcher != null)) {
            return false;
        }
        //如果当前有菜单打开，则不处理
        if (PopupContainerWithArrow.isShowing(launcher)) {
            return false;
        }
        //用该变量记录当前打开的图标
        ProductivityFocusUtilities.setLastOpenIcon(openView);
        LauncherGenericMotionListener.getInstance().setFolder(openView);
        if (!couldPerformClickByEnterEvent(openView)) {
            //键盘事件不允许执行点击时，重置按键状态并清除记录的图标
            ProductivityDeskFocusHelper.resetEnterPressState();
            ProductivityDeskFocusHelper.resetIsKeyboardEvent();
            ProductivityFocusUtilities.setLastOpenIcon(null);
            // True here reports that the event was consumed without a click, after the Enter and
            // keyboard state have been reset.
            return true;
        }
        return false;
    }

    /**
     * 设置是否可以做hover动画的值
     * @param couldToDoHoverAnim 值
     */
    public static void setCouldToDoHoverAnim(boolean couldToDoHoverAnim) {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }
        // Turning the gate back on also marks the recents-to-workspace animation as ended, so that
        // check in isHandleMotion stops blocking hover.
        sCouldToDoHoverAnim.set(couldToDoHoverAnim);
        if (couldToDoHoverAnim && !LauncherAnimUtils.isRecentsToNewWorkspaceAnimEnd()) {
            LauncherAnimUtils.setIsRecentsToNewWorkspaceAnimEnd(true);
        }
    }

    /**
     * 设置是否在做最近任务动画
     * @param isAnim 值
     */
    public static void setIsRecentAnim(boolean isAnim) {
        // Ignored while the productivity dock is off, so the flag keeps its last value.
        if (!Settings.isProductivityDockEnable()) {
            return;
        }
        sIsRecentAniming.set(isAnim);
    }

    /**
     * Reads the flag whether or not the dock mode is on. Outside that mode it keeps its last
     * value, which is false unless it was set earlier.
     */
    public static boolean isRecentAniming() {
        return sIsRecentAniming.get();
    }

    /**
     * 判断该view当前是否处理鼠标事件
     *
     * @param view 处理鼠标事件的view
     * @return false不处理
     */
    public static boolean isHandleMotion(View view) {
        // True only when every check below passes. Any of these gives false: a missing launcher or
        // view, a hidden or missing drag layer, an open full sheet, a recents animation, an open
        // floating view of the given type, the hover gate off, unfinished transitions, a running
        // animation, a scrolling all-apps list, an edit-mode view off the current page, or a
        // showing cling.
        Launcher launcher =  Launcher.getLauncher();
        if (launcher == null || view == null) {
            return false;
        }
        if (launcher.getDragLayer() == null || launcher.getDragLayer().getVisibility() != View.VISIBLE) {
            return false;
        }
        if (launcher.isAbilityFormFullSheetOpen()) {
            return false;
        }
        if (sIsRecentAniming.get()) {
            return false;
        }
        if (AbstractFloatingView.getOpenView(launcher, 16) != null) {
            return false;
        }
        if (!sCouldToDoHoverAnim.get()) {
            return false;
        }

        if (!ProductivityAnimationUtilities.isNegationToLauncherAnimEnd()) {
            return false;
        }
        if (!LauncherAnimUtils.isRecentsToNewWorkspaceAnimEnd()) {
            return false;
        }
        // Dock-recent icons are handled only while they are shown in the recent layout.
        if (view instanceof BubbleTextView) {
            boolean isDockRecent = ((BubbleTextView) view).isDockRecent();
            if (isDockRecent && !ProductivityDockUtilities.isShowInRecentLayout(view)) {
                return false;
            }
        }
        //动画进行中
        if (ProductivityAnimationUtilities.isInAnimating() || LauncherAnimUtils.isAllAppsAnimDoing()) {
            return false;
        }
        //所有应用列表滑动时
        if (!AllAppsListFocusHelper.isScrollEnd()) {
            return false;
        }

        if (isViewInOtherWorkspaceWhenEdit(view, launcher)) {
            return false;
        }
        if (isLauncherClingShowing(launcher)) {
            return false;
        }
        return true;
    }

    /**
     * 判断鼠标所在的view是否处于编辑时的非当前workspace中
     * @param view 判断的view
     * @param launcher launcher桌面
     * @return true处于非工作区中
     */
    public static boolean isViewInOtherWorkspaceWhenEdit(View view, Launcher launcher) {
        // Null input counts as being on another page, so isHandleMotion answers false for it.
        if (view == null || launcher == null) {
            return true;
        }
        Workspace workspace = launcher.getWorkspace();
        final CellLayout dropTargetLayout =
                workspace== null ? null : workspace.getCurrentDropLayout();
        // Without a current drop layout the view is also treated as being elsewhere, whether or
        // not edit mode is on.
        if (dropTargetLayout == null) {
            return true;
        }
        // In edit mode, the parent chain is walked to the nearest CellLayout, which is the view
        // itself if it is one. The answer is true unless that layout is the current drop layout; a
        // chain with no CellLayout ends at null and also gives true. Outside edit mode the answer
        // is false.
        if (launcher.isInEditMode()) {
            while (view != null && !(view instanceof CellLayout)) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            return view != dropTargetLayout;
        }
        return false;
    }

    /**
     * Whether a cling is showing is taken from the return value of the controller's onNewIntent. A
     * missing controller counts as no cling.
     */
    private static boolean isLauncherClingShowing(Launcher launcher) {
        if (launcher == null || launcher.getClingController() == null) {
            return false;
        }
        return launcher.getClingController().onNewIntent();
    }

    /**
     * 执行当前hover或键盘焦点view的点击
     */
    public static void notifyToPerformClick() {
        // Hover wins over keyboard focus: the hover view is clicked only in its enter-bitmap
        // state, and otherwise the keyboard-focus view is clicked. With neither view present,
        // nothing happens.
        Launcher launcher =  Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        //处理键盘事件与Hover事件要运行的View的performclick
        if (LauncherGenericMotionListener.getInstance().isEnterBitmap()
                && LauncherGenericMotionListener.getInstance().getCurrentHoverView() != null) {
            LauncherGenericMotionListener.getInstance().getCurrentHoverView().performClick();
        } else if (ProductivityDeskFocusHelper.getCurrentKeyboardFocusView() != null) {
            ProductivityDeskFocusHelper.getCurrentKeyboardFocusView().performClick();
        }
    }
    /**
     * 判断view是否为文件夹图标或文件夹添加按钮
     * @param view 需要判断的view
     * @return 是否透明
     */
    public static boolean isViewTranslucent(View view) {
        // True for any folder icon or folder add button, whatever its state.
        return (view instanceof FolderIcon) || (view instanceof FolderAddButton);
    }

    /**
     * 给文件夹添加按钮设置图标，优先使用主题图标
     */
    public static void showFolderAddIcon(Launcher launcher, FolderAddButton btn) {
        if (launcher == null || btn == null) {
            return;
        }
        final String folderThemeIcon = "folder_add_icon.png";

        // The theme drawable is looked up by file name first, and the bundled folder_add_icon
        // resource is used only when the theme has none. Either one is scaled for the theme and
        // set as the top compound drawable, with the left, right and bottom slots cleared.
        Drawable d = ResourcesEx.getThemeDrawableByName(launcher.getResources(), folderThemeIcon);
        if (d == null) {
            d = launcher.getResources().getDrawable(R.drawable.folder_add_icon);
        }
        btn.setCompoundDrawablesWithIntrinsicBounds(
                null, Utilities.scaleThemeDrawable(launcher, d), null, null);
    }

    /**
     * 获取是hotseat上的文件夹
     * @param view 需要判断的view
     * @return 判断是否行
     */
    public static boolean isViewInHotseat(View view) {
        // -101为hotseat的container
        return view instanceof FolderIcon
                && ((FolderIcon) view).getInfo().getContainer() == -101L;
    }
}
