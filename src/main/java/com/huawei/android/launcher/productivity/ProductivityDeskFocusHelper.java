/*
 * Turns hardware-keyboard events on the launcher desktop into focus moves across workspace pages,
 * the dock (hotseat, with a main and a recent layout), edit-mode button panels, the wisdom-layout
 * hat bar and open folders. The public entry points are handleIconKeyEvent, handleFolderKeyEvent
 * and handleFolderTitleKeyEvent. Each one first writes the key, shift and RTL state into static
 * fields, then dispatches by key code to a direction handler. The handler picks a target through
 * ProdutivityFocusSwitchUtilities, requests focus, draws the focus background and records the
 * target in sPreIconView. Because all state is static and shared across calls, handlers depend on
 * the entry point having refreshed sIsKeyPressed, sIsShiftPressed and sIsRtl first, and on the
 * previous event having left sPreIconView set.
 */
package com.huawei.android.launcher.productivity;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.FocusHelper;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderWorkspace;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.OverviewPanel;
import com.huawei.android.launcher.PagedView;
import com.huawei.android.launcher.PagedViewWidget;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutAndWidgetContainer;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.HatPanelAbility;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.ComposedAbilitiesInfo;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.multimode.AbilityFormInnerFocusBoundController;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.productivity.utilities.ProductivityDockUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.productivity.utilities.ProdutivityFocusSwitchUtilities;
import com.huawei.android.launcher.quickstep.views.RecentsView;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.FeatureUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutHatBar;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;
import com.huawei.android.launcher.wisdomlayout.WisdomOverviewPanel;
import com.huawei.android.view.ViewEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * a tool of process the keyboard event of workspace
 */
public class ProductivityDeskFocusHelper {
    /**
     * Log tag shared by every Logger call in this class.
     */
    private static final String TAG = "ProductivityDeskFocusHelper";

    // Direction of view move left
    private static final int MOVE_LEFT = -1;

    // Direction of view move right
    private static final int MOVE_RIGHT = 1;

    // Flag of confirm launching
    private static final String REPORT_KEYBOARD_SOURCE = "keyboard";

    // Flag of enter is pressed
    private static boolean sIsHasEnterPressed = false;

    // Flag of keyboard event
    private static boolean sIsKeyboardEvent = false;

    // Flag of pressing the shift key
    private static boolean sIsShiftPressed = false;

    // Flag of key pressed
    private static boolean sIsKeyPressed = false;

    // The view that last got the keyboard focus
    private static View sPreIconView = null;

    // This flag is used to set focus on Rtl devices
    private static boolean sIsRtl = false;

    // This flag is used to indicate whether TAB was pressed when the focus was on the desktop
    private static boolean sIsTabKeyDown = false;

    // This flag is used to get first focus in folder when press key
    private static boolean sIsFirstFolderKeyBoardEvent = true;

    // This flag is used to get desk event.
    private static boolean sIsDeskSettingEvent = false;

    /**
     * Key is dispatched when the icon has focus or is in folder.
     *
     * @param view View with the focus.
     * @param keyCode what code was pressed
     * @param event KeyEvent
     * @return True if the key event was handle.
     */
    public static boolean handleIconKeyEvent(View view, int keyCode, KeyEvent event) {
        // Only the Enter key counts here. Space reaches the confirm path later through
        // handleKeyboardEvent.
        boolean isEnter = keyCode == KeyEvent.KEYCODE_ENTER;
        // Any action other than ACTION_UP, including ACTION_MULTIPLE, is treated as a press. A
        // null event yields false instead of throwing.
        boolean isKeyDown = event != null && event.getAction() != KeyEvent.ACTION_UP;
        // A pressed Enter marks the interaction as keyboard-driven before any other check. A form
        // stack or form combination with a matching tag then consumes it before generic navigation
        // runs.
        if (isEnter && isKeyDown) {
            sIsKeyboardEvent = true;
            if (handleFormStackOrCombComfirm(view)) {
                return true;
            }
        }
        Launcher launcher = Launcher.getLauncher();
        // transferKeyEvent is true for missing view, event or launcher, or while the recents
        // overview is shown. Returning false leaves the event unconsumed so other handlers can
        // take it.
        if (transferKeyEvent(view, event, launcher)) {
            return false;
        }
        if (event.hasModifiers(KeyEvent.META_CTRL_ON) && event.getKeyCode() == KeyEvent.KEYCODE_MOVE_HOME) {
            // Ctrl+Home is consumed here without moving the focus.
            return true;
        }
        // Mouse hover preview and hover tracking are dropped before keyboard navigation begins, so
        // a hover state does not linger next to the new keyboard focus.
        LauncherGenericMotionListener.getInstance().dismissPreview();
        LauncherGenericMotionListener.getInstance().clearCurrentHoverView();
        // Any of these three conditions consumes the event. Because of short-circuit order,
        // isEnterToOpenIcon runs only when no popup consumed the key and no full sheet is open.
        // Its click is a side effect of evaluating the condition.
        if (ProductivityFocusUtilities.handlePopupContainerKeyEvent(keyCode) || launcher.isAbilityFormFullSheetOpen()
            || isEnterToOpenIcon(view, isEnter)) {
            return true;
        }
        // The container is present only for views placed directly in a ShortcutAndWidgetContainer
        // that itself sits in a CellLayout. Dock layouts and panel buttons therefore usually
        // arrive here with no container.
        Optional<ShortcutAndWidgetContainer> container = getShortcutAndWidgetContainer(view);
        ShortcutAndWidgetContainer cellLayoutContainer = container.orElse(null);
        // icon not in workspace
        if (cellLayoutContainer == null && !isOverviewPanelWidget(view)) {
            // Of the views without a cell container, only overview-panel buttons go on to
            // handling. They go on with a null container, which the handlers tolerate through
            // their own null checks.
            return false;
        }
        // sIsHandledKey starts false on every event. It becomes true only if a handler reached
        // through getLayoutObject sets it, so stale results from earlier events cannot leak into
        // the return value.
        sIsKeyPressed = isKeyDown;
        sIsHandledKey = false;
        // RTL is re-read from the focused view's resources on each event. All left/right and
        // page-offset arithmetic below reads this field.
        sIsRtl = RtlUtil.isRtl(view.getResources());
        FocusHelper.closeAbilityContainer();
        sIsShiftPressed = event.isShiftPressed();
        // When this first-event step places focus, the remembered last-open icon is forgotten. On
        // a press, sIsTabKeyDown is set, and the next call's handleFirstKeyEventInPage reads it to
        // let the matching key-up pass through.
        if (handleFirstKeyEventInPage(cellLayoutContainer, view, isKeyDown, event)) {
            ProductivityFocusUtilities.setLastOpenIcon(null);
            if (isKeyDown) {
                sIsTabKeyDown = true;
            }
            return true;
        }
        // Recording Enter stops handleFirstKeyEventInPage from treating the next key as a first
        // event. Directional handlers and resetEnterPressState clear the flag again.
        if (isEnter) {
            sIsHasEnterPressed = true;
        }
        getLayoutObject(cellLayoutContainer, view, keyCode, event);
        // Once a handler has taken the key, the remembered last-open icon is cleared so a later
        // first event does not jump back to it.
        if (sIsHandledKey) {
            ProductivityFocusUtilities.setLastOpenIcon(null);
        }
        // For a card folder, the edit content is told to treat this as a touch on empty space. The
        // flag is set whether or not the key was handled.
        if (view instanceof CardFolder) {
            ((CardFolder) view).getCurrentEditContent().setTouchCardFolderEmptySpaceValue(true);
        }
        return sIsHandledKey;
    }

    /**
     * Returns the cell container of a workspace item or empty. A ShortcutAndWidgetContainer whose
     * parent is not a CellLayout gives empty, and so does any other parent type. The local named
     * sPreIconContainer is unrelated to the static sPreIconView.
     */
    private static Optional<ShortcutAndWidgetContainer> getShortcutAndWidgetContainer(View view) {
        ShortcutAndWidgetContainer sPreIconContainer = null;
        if (view.getParent() instanceof ShortcutAndWidgetContainer) {
            sPreIconContainer = (ShortcutAndWidgetContainer) view.getParent();
            if (!(sPreIconContainer.getParent() instanceof CellLayout)) {
                return Optional.empty();
            }
        }
        return Optional.ofNullable(sPreIconContainer);
    }

    /**
     * Enter on a BubbleTextView triggers its click through ProductivityFocusUtilities and consumes
     * the key. Enter on any other view type falls through to later handling.
     */
    private static boolean isEnterToOpenIcon(View view, boolean isEnter) {
        // Enter on an app icon opens it
        if (isEnter && view instanceof BubbleTextView) {
            ProductivityFocusUtilities.notifyToPerformClick();
            return true;
        }
        return false;
    }

    /**
     * The view class and its tag class must both match. A FormCombinationGroupView with some other
     * tag returns false, and so does an AbilityFormStackGroup with some other tag, so generic
     * handling continues.
     */
    private static boolean handleFormStackOrCombComfirm(View view) {
        Object object = view.getTag();
        if (view instanceof FormCombinationGroupView && object instanceof FormCombinationInfo) {
            return FocusHelper.handleKeyboardConfirmForFormComb(view);
        }
        if (view instanceof AbilityFormStackGroup && object instanceof FormStackInfo) {
            return FocusHelper.handleKeyboardConfirmForFormStack(view);
        }
        return false;
    }

    private static boolean transferKeyEvent(View view, KeyEvent event, Launcher launcher) {
        final RecentsView recentView;
        // The recents panel is fetched and checked in one expression. A shown recents view means
        // desktop focus handling must not run.
        return view == null || event == null || launcher == null
            || ((recentView = (RecentsView) launcher.getRecentOverviewPanel()) != null && recentView.isShown());
    }

    /**
     * Get keyboard event flag.
     *
     * @return if from keyboard
     */
    public static boolean isKeyboardEvent() {
        return sIsKeyboardEvent;
    }

    /**
     * Set KeyboardEvent flag to true.
     */
    public static void setKeyboardEvent() {
        // handleIconKeyEvent also sets this flag on a pressed Enter. Within this class only
        // resetIsKeyboardEvent sets it back to false.
        sIsKeyboardEvent = true;
    }

    /**
     * Set KeyboardEvent flag is not from keyboard.
     */
    public static void resetIsKeyboardEvent() {
        sIsKeyboardEvent = false;
    }

    /**
     * Decides whether this key should only place the initial focus. Trace of a first Tab with no
     * previous focus: the first check fails because sPreIconView is null, and the second fails
     * because sIsTabKeyDown is false. The key then places focus and returns true, and the caller
     * sets sIsTabKeyDown. The key-up then matches the second check, which clears the flag and
     * returns false.
     */
    private static boolean handleFirstKeyEventInPage(ShortcutAndWidgetContainer container, View view, boolean isKeyDown,
        KeyEvent event) {
        // A running hover animation on the focused view is dismissed before the keyboard takes
        // over.
        if (ProductivityFocusUtilities.getHoverState()) {
            ProductivityFocusUtilities.dismissFocusViewHoverAnim(view);
        }
        // A press that arrives after an earlier focus and without a pending Enter goes to normal
        // navigation. The press arms sIsTabKeyDown so that its own key-up is let through by the
        // next check.
        if (isKeyDown && !sIsHasEnterPressed && sPreIconView != null) {
            sIsTabKeyDown = true;
            return false;
        }
        if (sIsTabKeyDown && !sIsHasEnterPressed) {
            sIsTabKeyDown = false;
            return false;
        }
        // Needs a cell container, so overview-panel buttons, which arrive without one, never take
        // the first-focus path. couldGetFirstDefaultFocus limits which key codes qualify.
        if (container != null && ProdutivityFocusSwitchUtilities.couldGetFirstDefaultFocus(event.getKeyCode())) {
            // In wisdom layout mode a key on the already focused view is not the first event in the page
            if (WisdomLayoutManager.getInstance().isWisdomLayoutMode() && view != null && view.equals(sPreIconView)) {
                Logger.info(TAG, "handleFirstKeyEventInPage same view, not first in page");
                return false;
            }
            // The cast is valid because getShortcutAndWidgetContainer only returns containers
            // whose parent is a CellLayout.
            CellLayout cellLayout = (CellLayout) container.getParent();
            // A remembered last-opened icon on this page wins over computing a default. Focus
            // returns to where the user last launched from.
            View lastFocus = ProductivityFocusUtilities.getLastOpenIcon(cellLayout);
            if (lastFocus != null) {
                lastFocus.requestFocus();
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(lastFocus);
                sPreIconView = lastFocus;
                // The Enter flag is cleared on both paths so the following key is judged as
                // ordinary navigation.
                sIsHasEnterPressed = false;
                return true;
            } else {
                getFocusViewForFirstKeyEventInPage(view, cellLayout);
                sIsHasEnterPressed = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Places the first focus when nothing was remembered. If the previous focus was in the dock,
     * focus simply stays on the event's view. Otherwise the search uses the workspace's current
     * page, falling back to the passed layout when that page is not a CellLayout. sPreIconView is
     * left as it was when no candidate is found.
     */
    private static void getFocusViewForFirstKeyEventInPage(View view, CellLayout cellLayout) {
        if (ProductivityFocusUtilities.isHotseatView(sPreIconView)) {
            view.requestFocus();
            ProdutivityFocusSwitchUtilities.setIconBackground(view);
            sPreIconView = view;
        } else {
            Workspace workspace = Launcher.getLauncher().getWorkspace();
            CellLayout layout = workspace == null ? cellLayout
                : workspace.getChildAt(workspace.getCurrentPage()) instanceof CellLayout ?
                    (CellLayout) workspace.getChildAt(workspace.getCurrentPage())
                    : cellLayout;
            ShortcutAndWidgetContainer container = layout.getShortcutsAndWidgets();
            // With Shift the search runs backward, so Shift+Tab lands on the last item of the page
            // instead of the first.
            int shiftLeftOrRight = sIsShiftPressed ? MOVE_LEFT : MOVE_RIGHT;
            Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(
                layout, container, MOVE_LEFT, shiftLeftOrRight, sIsShiftPressed);
            // The first dock icon is used only when the page had no candidate and isEmptyPagedView
            // reports an empty paged view. A page with items but no match leaves focus unchanged.
            if (!optional.isPresent() && ProdutivityFocusSwitchUtilities.isEmptyPagedView()) {
                Hotseat hotseat = Launcher.getLauncher().getHotseat();
                optional = ProdutivityFocusSwitchUtilities.getFirstHotseatIcon(hotseat);
            }
            if (optional.isPresent()) {
                View iconView = optional.get();
                iconView.requestFocus();
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
                sPreIconView = iconView;
            }
        }
    }

    /**
     * Central dispatch for desktop keys. The dock and workspace are located by id under the
     * CellLayout's grandparent. Both stay null when there is no cell layout, as for overview-panel
     * buttons. Each direction handler is written to cope with that.
     */
    private static void handleKeyboardEvent(CellLayout cellLayout, ShortcutAndWidgetContainer container, View view,
        int keyCode, KeyEvent event) {
        ViewGroup parent = null;
        // Both parent links are dereferenced, so cellLayout must be attached to a hierarchy at
        // least two levels deep when it is non-null.
        if (cellLayout != null && cellLayout.getParent().getParent() instanceof ViewGroup) {
            parent = (ViewGroup) cellLayout.getParent().getParent();
        }
        Hotseat hotseat = null;
        Workspace workspace = null;
        if (parent != null) {
            hotseat = (Hotseat) parent.findViewById(R.id.hotseat);
            workspace = (Workspace) parent.findViewById(R.id.workspace);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and Right are routed through the RTL-aware wrappers. Up and Down are the
                // same in either layout direction.
                handleKeycodeDpadLeft(cellLayout, container, hotseat, workspace, view);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handleKeycodeDpadRight(cellLayout, container, hotseat, workspace, view);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                doKeycodeDpadUp(cellLayout, container, view, workspace);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                doKeycodeDpadDown(cellLayout, container, view, hotseat);
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                // The workspace is passed as the PagedView, so edit-mode and normal paging both
                // act on workspace pages.
                doKeycodePageUp(cellLayout, container, workspace, event);
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                doKeycodePageDown(cellLayout, container, workspace, event);
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                doKeycodeMoveHome(cellLayout, container);
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                doKeycodeMoveEnd(cellLayout, container);
                break;
            case KeyEvent.KEYCODE_TAB:
                // Tab counts as handled in every case except Alt+Tab on a pad or full display.
                // There it is left unconsumed, so the event returns false to the caller.
                tabSwipeIconInBigScreen(cellLayout, container, hotseat, view, workspace);
                if (!Utilities.isPadOrFullDisplay() || !event.isAltPressed()) {
                    sIsHandledKey = true;
                }
                break;
            case KeyEvent.KEYCODE_SPACE:
            // Space and Enter share the confirm path. Only ability-form host views react to it;
            // every other view logs an error and leaves the key unhandled.
            case KeyEvent.KEYCODE_ENTER:
                handleKeyboardConfirm(view);
                break;
            default:
                break;
        }
    }

    /**
     * Result of the current desktop key event. handleIconKeyEvent resets it before dispatch, the
     * handlers set it, and handleIconKeyEvent returns it. Handlers set it even on key-up so the
     * release of a consumed press is consumed too.
     */
    private static boolean sIsHandledKey = false;

    /**
     * Confirms a focused ability-form card. The report source is set to keyboard before any early
     * return. No action is taken without a launcher or while editing. A key-up on a card only
     * clears the Tab flag and leaves the key unhandled.
     */
    private static void handleKeyboardConfirm(View selectView) {
        ProductivityReporter.setSource(REPORT_KEYBOARD_SOURCE);
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "launcher status error!");
            return;
        }
        if (launcher.isInEditMode()) {
            Logger.warn(TAG, "launcher is in edit mode ignore confirm!");
            return;
        }

        Object tag = selectView.getTag();
        if (selectView instanceof AbilityFormHostView && tag instanceof LauncherAbilityFormInfo) {
            sIsHasEnterPressed = false;
            if (!sIsKeyPressed) {
                sIsTabKeyDown = false;
                return;
            }
            // Marked handled before branching. The normal-card branch below switches it back to
            // false after launching, so that confirm is reported as unconsumed.
            sIsHandledKey = true;
            LauncherAbilityFormInfo composedCard = (LauncherAbilityFormInfo) tag;
            ComposedAbilitiesInfo composedInfo = composedCard.getComposedInfo();
            // confirm in composed form (info type 1)
            if (composedInfo != null && composedCard.getInfoType() == 1) {
                View firstChild = null;
                // The first child is taken from the child ability list and the child app list
                // together. Which view to focus depends on the child's info class.
                ItemInfo firstInfo = Utilities.getFirstItemInfo(composedInfo.getChildAbilityList(),
                        composedInfo.getChildApps());
                if (firstInfo instanceof LauncherAbilityFormInfo) {
                    firstChild = ((LauncherAbilityFormInfo) firstInfo).getAbilityFormHostView();
                } else if (firstInfo instanceof RecommendAppInfo) {
                    firstChild = ((RecommendAppInfo) firstInfo).getIconView();
                } else {
                    Logger.ii(TAG, "first select info is unknown type");
                }
                // The inner focus bound is shown only when the child actually accepted focus. A
                // refused requestFocus leaves the bound hidden.
                if (firstChild != null && firstChild.requestFocus()) {
                    AbilityFormInnerFocusBoundController.showBoundView(firstChild);
                }
            } else { // confirm in normal form
                Logger.ii(TAG, "confirm on normal FA card");
                AbilityFormUtil.launchNormalAbilityForm(selectView);
                sIsHandledKey = false;
            }
        } else {
            Logger.err(TAG, "handleKeyboardConfirm get view tag error!");
        }
    }

    /**
     * Prepares the shared state before dispatch. On a press the previous focus background is
     * dismissed so only the new target is highlighted. Widget resize frames are removed on every
     * event, including key-up.
     */
    private static void getLayoutObject(ShortcutAndWidgetContainer container, View view, int keyCode, KeyEvent event) {
        CellLayout cellLayout = null;
        if (null != container && container.getParent() instanceof CellLayout) {
            cellLayout = (CellLayout) container.getParent();
        }

        if (sIsKeyPressed) {
            ProductivityFocusUtilities.dismissFocusViewBackground();
        }

        // Clear resizeFrame when the focus switches
        DragLayer dragLayer = Launcher.getLauncher().getDragLayer();
        if (dragLayer != null) {
            dragLayer.clearAllResizeFrames();
        }

        // cellLayout is null when the container is null or its parent is not a CellLayout.
        // Downstream handlers receive that null as is.
        handleKeyboardEvent(cellLayout, container, view, keyCode, event);
    }

    /**
     * In RTL the physical Left key runs the right-hand handler. The do* handlers therefore
     * describe logical order, not screen side.
     */
    private static void handleKeycodeDpadLeft(CellLayout cellLayout, ViewGroup container, Hotseat hotseat,
        Workspace workspace, View view) {
        if (sIsRtl) {
            doKeycodeDpadRight(cellLayout, container, workspace, hotseat, view);
        } else {
            doKeycodeDpadLeft(cellLayout, container, workspace, hotseat, view);
        }
    }

    private static void handleKeycodeDpadRight(CellLayout cellLayout, ViewGroup container, Hotseat hotseat,
        Workspace workspace, View view) {
        if (sIsRtl) {
            doKeycodeDpadLeft(cellLayout, container, workspace, hotseat, view);
        } else {
            doKeycodeDpadRight(cellLayout, container, workspace, hotseat, view);
        }
    }

    /**
     * Left key chain, tried in order. First a neighbor on the page. Then, in edit mode,
     * wrap-around in the overview panel or the wisdom overview panel. Then the edit-mode jump from
     * the first workspace page to the add-cell page. Nothing happens on the first add-cell page.
     * The last add-cell page returns to the workspace. Last comes the dock and page switching. A
     * key-up only resets the Tab and Enter flags.
     */
    private static void doKeycodeDpadLeft(CellLayout cellLayout, ViewGroup container, Workspace workspace,
        Hotseat hotseat, View view) {
        sIsHandledKey = true;
        if (!sIsKeyPressed) {
            sIsTabKeyDown = false;
            sIsHasEnterPressed = false;
            return;
        }

        // The desk fold screen of wisdom layout mode can move DPAD key
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode() && isWisdomWisdomLayoutHatBar(sPreIconView)) {
            handleLeftOrRightKeyInWisdomLayoutHatBar(view, true);
            return;
        }

        // When focus is in the dock's recent layout the search step is inverted to MOVE_RIGHT, so
        // the Left key still moves left on screen there.
        int moveLeftRecentPage = ProdutivityFocusSwitchUtilities.isCurrentFocusInRecentLayout() ? MOVE_RIGHT
            : MOVE_LEFT;

        Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout,
            container, view, moveLeftRecentPage);
        // A candidate hidden in the recent layout is treated as no candidate, and the key falls
        // through to the page and edit-mode branches.
        if (optional.isPresent() && !ProductivityDockUtilities.isHideInRecentLayout(optional.get())) {
            View iconView = optional.get();

            handleSwitchIconInDirection(hotseat, iconView);
        } else if (Launcher.getLauncher().isInEditMode() && isOverviewPanelWidget(sPreIconView)) {
            handleLeftCycleInOverviewPanel();
        } else if (Launcher.getLauncher().isInEditMode() && isWisdomOverviewPanelWidget(sPreIconView)) {
            handleLeftOrRightCycleInWisdomOverviewPanel(true);
        } else if (ProductivityFocusUtilities.isFirstWorkspacePageInEditMode()) {
            handleLeftForWorkspaceToAddCell();
        } else if (ProductivityFocusUtilities.isFirstAddCellPageInEditMode()) {
            return;
        } else if (ProductivityFocusUtilities.isLastAddCellPageInEditMode()) {
            handleLeftForAddCellToWorkspace(view);
        } else if (workspace != null && hotseat != null) {
            handleLeftHotseatIcon(cellLayout, workspace, hotseat);
        }
    }

    /**
     * Reached when Left finds nothing while an overview-panel button has focus. Focus wraps to the
     * last button in the panel's button container. A missing panel or empty button list leaves
     * focus unchanged.
     */
    private static void handleLeftCycleInOverviewPanel() {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getOverviewPanel() == null) {
            return;
        }
        LinearLayout buttonLayout = (LinearLayout) (Launcher.getLauncher().getOverviewPanel()
            .findViewById(R.id.cellbutton_container));
        List<TextView> widgetList = null;
        if (buttonLayout != null) {
            widgetList = ProdutivityFocusSwitchUtilities.getNewWidgetInDirection(buttonLayout);
        }
        if (widgetList == null || widgetList.isEmpty()) {
            return;
        }

        // get add button View
        View buttonView = widgetList.get(widgetList.size() - 1);
        buttonView.requestFocus();
        sPreIconView = buttonView;
        ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(buttonView);
    }

    /**
     * handleLeftOrRightCycleInWisdomOverviewPanel
     *
     * @param toLeft boolean
     */
    private static void handleLeftOrRightCycleInWisdomOverviewPanel(boolean toLeft) {
        // Wraps within the wisdom overview panel's button row. Moving left lands on the last
        // button and moving right on the first, matching the two callers' directions.
        BaseActivity activity = Launcher.getLauncher();
        if (activity == null) {
            return;
        }
        WisdomOverviewPanel addWidgetView = (WisdomOverviewPanel) activity.getWisdomOverviewPanel();
        if (addWidgetView == null) {
            return;
        }
        LinearLayout buttonLayout = (LinearLayout) addWidgetView.findViewById(R.id.wisdom_layout_panel_container);
        if (buttonLayout == null) {
            return;
        }
        List<TextView> widgetList = ProdutivityFocusSwitchUtilities.getNewWidgetInDirection(buttonLayout);

        // get button view
        if (!widgetList.isEmpty()) {
            View buttonView;
            if (toLeft) {
                buttonView = widgetList.get(widgetList.size() - 1);
            } else {
                buttonView = widgetList.get(0);
            }
            buttonView.requestFocus();
            sPreIconView = buttonView;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(buttonView);
        }
    }

    /**
     * Both directions wrap inside the hat bar. A missing or disabled target keeps focus where it
     * is and only redraws its background, so the highlight stays visible.
     */
    private static void handleLeftOrRightKeyInWisdomLayoutHatBar(View currentFocusView, boolean keyIsLeft) {
        Optional<View> nextView;
        if (keyIsLeft) {
            nextView = getWisdomLayoutHatBarIconInDirection(currentFocusView, MOVE_LEFT, true);
        } else {
            nextView = getWisdomLayoutHatBarIconInDirection(currentFocusView, MOVE_RIGHT, true);
        }
        if (nextView.isPresent() && nextView.get().isEnabled()) {
            View firstView = nextView.get();
            firstView.requestFocus();
            sPreIconView = firstView;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(firstView);
        } else {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(currentFocusView);
        }
    }

    /**
     * In edit mode, Left from the first workspace page moves focus to that page's add-cell button.
     * The page is index 0 in LTR and the last index in RTL, so with 4 pages in RTL it is page 3.
     */
    private static void handleLeftForWorkspaceToAddCell() {
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getWorkspace() == null) {
            return;
        }

        Workspace workspace = Launcher.getLauncher().getWorkspace();

        // The RTL is opposite the LTR
        if (sIsRtl && workspace.getPageCount() < 1) {
            return;
        }
        if (!(workspace.getChildAt(sIsRtl ? (workspace.getPageCount() - 1) : 0) instanceof CellLayout)) {
            return;
        }
        CellLayout cellLayout = (CellLayout) workspace
            .getChildAt(sIsRtl ? (workspace.getPageCount() - 1) : 0);
        ImageView addView = cellLayout.getCellAdd();
        addView.requestFocus();
        sPreIconView = addView;

        ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(addView);
    }

    /**
     * Left on the last add-cell page returns to the page before it. In LTR that is the page at
     * current-1 and in RTL current+1, so LTR page 3 leads to page 2. No move happens from page 0
     * in LTR or from the last page in RTL. Focus goes to the icon getLastIcon picks on the current
     * layout from the neighbor search.
     */
    private static void handleLeftForAddCellToWorkspace(View view) {
        if (Launcher.getLauncher() == null) {
            return;
        }

        Workspace workspace = Launcher.getLauncher().getWorkspace();

        CellLayout currentLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        if (sIsRtl) {
            if (workspace.getCurrentPage() >= workspace.getPageCount() - 1) {
                return;
            }
        } else {
            if (workspace.getCurrentPage() < 1) {
                return;
            }
        }
        final CellLayout currentLayout1 = currentLayout;
        ShortcutAndWidgetContainer newContainer = getCellLayoutChildrenForIndex(workspace,
                sIsRtl ? workspace.getCurrentPage() + 1 : workspace.getCurrentPage() - 1);
        Optional<View> upIconView = ProdutivityFocusSwitchUtilities.getIconInDirection(
            currentLayout1, newContainer, view, MOVE_RIGHT);
        Optional<View> lastIcon = ProdutivityFocusSwitchUtilities.getLastIcon(currentLayout1, upIconView);
        if (lastIcon.isPresent()) {
            View iconView = lastIcon.get();
            iconView.requestFocus();
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
            sPreIconView = iconView;
        }
    }

    /**
     * Handles Left at a page edge or in the dock. currentPage is the cell layout's index among
     * workspace children. In LTR, page 0 outside the dock only redraws the highlight. In RTL the
     * last page always only redraws it, even in the dock.
     */
    private static void handleLeftHotseatIcon(CellLayout cellLayout, Workspace workspace, Hotseat hotseat) {
        int currentPage = workspace.indexOfChild(cellLayout);
        int pageCount = workspace.getChildCount();
        boolean isHotseatView = ProductivityFocusUtilities.isHotseatView(sPreIconView);
        // The RTL direction is opposite the LTR direction.
        if (!sIsRtl && currentPage < 1 && !isHotseatView) {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            return;
        }

        if (sIsRtl && currentPage >= pageCount - 1) {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            return;
        }

        // isMainLayoutShown is stored under this name. Here it means the dock's main layout is
        // visible, and loseFocus means the previous focus sits in the recent layout.
        boolean isSwitchToRecentLayout = ProductivityDockUtilities.isMainLayoutShown(hotseat);
        boolean loseFocus = ProductivityDockUtilities.isRecentView(hotseat, sPreIconView);
        // Two cases only redraw and then try moveToLeftRightEmptyPage: a dock icon outside the
        // recent layout, or a recent-layout icon while the main layout is hidden. That step only
        // acts when the current page is empty.
        if ((isHotseatView && !loseFocus) || (loseFocus && !isSwitchToRecentLayout)) {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            moveToLeftRightEmptyPage(cellLayout, workspace, hotseat, true);
            return;
        }

        Optional<View> optional = Optional.empty();
        // From the recent layout with the main layout shown, Left moves into the main dock layout.
        // Every other case searches the neighboring workspace page.
        if (isHotseatView && loseFocus && isSwitchToRecentLayout) {
            optional = ProdutivityFocusSwitchUtilities.getNewHotseatIconInDirection(hotseat.getLayout());
        } else {
            ShortcutAndWidgetContainer container = getCellLayoutChildrenForIndex(workspace,
                    ProductivityDeskFocusHelper.sIsRtl ? (currentPage + 1) : (currentPage - 1));
            optional = ProdutivityFocusSwitchUtilities.getIconInDirection(
                    cellLayout, container, container.getChildCount(), MOVE_LEFT);
            ProductivityReporter.reportChangePage(Launcher.getLauncher(), "keyboardLeftAndRight");
        }

        // When no target is found, focus falls back to the last dock icon. The workspace still
        // snaps to the neighboring page, so the visible page follows the key even with nothing to
        // focus on it.
        if (!optional.isPresent()) {
            optional = ProdutivityFocusSwitchUtilities.getLastHotseatIcon(hotseat);
            // The RTL direction is opposite the LTR direction.
            int workspaceOffset = ProductivityDeskFocusHelper.sIsRtl ? (currentPage + 1) : (currentPage - 1);
            FocusHelper.workspaceSnapToPage(workspace, workspaceOffset);
        }

        if (optional.isPresent()) {
            View view = optional.get();
            view.requestFocus();
            sPreIconView = view;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(view);
        }
    }

    /**
     * Page hop used when the current workspace page has no items. Direction: (sIsRtl == isLeft)
     * picks page+1, otherwise page-1. LTR Left gives false==true, so page-1. RTL Left gives
     * page+1, and LTR Right gives page+1. A non-empty current page, or a neighbor that is not a
     * CellLayout, leaves focus unchanged.
     */
    private static void moveToLeftRightEmptyPage(CellLayout cellLayout, Workspace workspace, Hotseat hotseat,
        boolean isLeft) {
        int currentPage = workspace.getCurrentPage();
        View pageView = workspace.getChildAt(currentPage);
        if (!(pageView instanceof CellLayout)) {
            return;
        }
        final CellLayout cellLayout1 = (CellLayout) pageView;
        if (cellLayout1.getInnerChildCount() != 0) {
            return;
        }
        // The RTL direction is opposite the LTR direction.
        int newPage = sIsRtl == isLeft ? (currentPage + 1) : (currentPage - 1);
        View newPageView = workspace.getChildAt(newPage);
        if (!(newPageView instanceof CellLayout)) {
            return;
        }
        int newPageInnerChild = ((CellLayout) newPageView).getInnerChildCount();

        Optional<View> optional = Optional.empty();
        // A target page with items is searched from its end for Left or from its start for Right.
        // An empty target page is snapped to, and focus goes to the last or first dock icon
        // instead.
        if (newPageInnerChild > 0) {
            ShortcutAndWidgetContainer container = getCellLayoutChildrenForIndex(workspace, newPage);
            if (container != null) {
                optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout, container,
                        isLeft ? container.getChildCount() : MOVE_LEFT, isLeft ? MOVE_LEFT : MOVE_RIGHT);
            }
        } else {
            FocusHelper.workspaceSnapToPage(workspace, newPage);
            optional = isLeft ? ProdutivityFocusSwitchUtilities.getLastHotseatIcon(hotseat)
                : ProdutivityFocusSwitchUtilities.getFirstHotseatIcon(hotseat);
        }
        if (!optional.isPresent()) {
            return;
        }
        View view = optional.get();
        view.requestFocus();
        ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(view);
        sPreIconView = view;
    }

    /**
     * Outside edit mode a missing dock, dock layout or icon cancels the move. In edit mode the
     * focus move always goes ahead, because callers only pass a present candidate.
     */
    private static void handleSwitchIconInDirection(Hotseat hotseat, View iconView) {
        if (hotseat == null || iconView == null || hotseat.getLayout() == null) {
            if (!Launcher.getLauncher().isInEditMode()) {
                return;
            }
        }
        iconView.requestFocus();
        sPreIconView = iconView;
        ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
    }

    /**
     * Right key chain, the mirror of doKeycodeDpadLeft. First a neighbor on the page. Then
     * edit-mode panel wrap-around to the first button. Then the last workspace page to the
     * add-cell page. Nothing happens on the last add-cell page. The first add-cell page returns to
     * the workspace. Last comes the dock and page switching.
     */
    private static void doKeycodeDpadRight(CellLayout cellLayout, ViewGroup container, Workspace workspace,
        Hotseat hotseat, View view) {
        sIsHandledKey = true;
        if (!sIsKeyPressed) {
            sIsTabKeyDown = false;
            sIsHasEnterPressed = false;
            return;
        }

        // The desk fold screen of wisdom layout mode can move DPAD key
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode() && isWisdomWisdomLayoutHatBar(sPreIconView)) {
            handleLeftOrRightKeyInWisdomLayoutHatBar(view, false);
            return;
        }

        // The step is inverted in the recent layout, as for Left, so Right moves right on screen
        // there too.
        int moveRightRecentPage = ProdutivityFocusSwitchUtilities.isCurrentFocusInRecentLayout() ? MOVE_LEFT
            : MOVE_RIGHT;

        Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout,
            container, view, moveRightRecentPage);
        if (optional.isPresent() && !ProductivityDockUtilities.isHideInRecentLayout(optional.get())) {
            View iconView = optional.get();
            iconView.requestFocus();
            sPreIconView = iconView;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
        } else if (Launcher.getLauncher().isInEditMode() && isOverviewPanelWidget(sPreIconView)) {
            handleRightKeyCycleInOverviewPanel();
        } else if (Launcher.getLauncher().isInEditMode() && isWisdomOverviewPanelWidget(sPreIconView)) {
            handleLeftOrRightCycleInWisdomOverviewPanel(false);
        } else if (ProductivityFocusUtilities.isLastWorkspacePageInEditMode()) {
            handlerRightKeyForWorkspaceToAddCell();
        } else if (ProductivityFocusUtilities.isLastAddCellPageInEditMode()) {
            return;
        } else if (ProductivityFocusUtilities.isFirstAddCellPageInEditMode()) {
            handleRightKeyForAddCellToWorkspace();
        } else if (workspace != null && hotseat != null) {
            handleRightHotseatIcon(cellLayout, workspace, hotseat);
        }
    }

    /**
     * isOverviewPanelWidget
     *
     * @param currentFocusView View
     * @return boolean
     */
    public static boolean isOverviewPanelWidget(View currentFocusView) {
        // True only for a TextView that is not a BubbleTextView, whose parent is a LinearLayout
        // directly inside an OverviewPanel. handleIconKeyEvent relies on it to let panel buttons
        // through without a cell container.
        if (currentFocusView == null) {
            return false;
        }
        return (currentFocusView.getParent() instanceof LinearLayout
            && currentFocusView.getParent().getParent() instanceof OverviewPanel
            && currentFocusView instanceof TextView) ? !(currentFocusView instanceof BubbleTextView) : false;
    }

    /**
     * isWisdomOverviewPanelWidget
     *
     * @param currentFocusView View
     * @return boolean
     */
    private static boolean isWisdomOverviewPanelWidget(View currentFocusView) {
        // Same shape test as isOverviewPanelWidget, but the grandparent must be a
        // WisdomOverviewPanel.
        if (currentFocusView == null) {
            return false;
        }
        return (currentFocusView.getParent() instanceof LinearLayout
                && currentFocusView.getParent().getParent() instanceof WisdomOverviewPanel
                && currentFocusView instanceof TextView) ? !(currentFocusView instanceof BubbleTextView) : false;
    }

    /**
     * isWisdomWisdomLayoutHatBar
     *
     * @param currentFocusView View
     * @return boolean
     */
    private static boolean isWisdomWisdomLayoutHatBar(View currentFocusView) {
        // Only the direct parent is checked. A view nested deeper inside the hat bar does not
        // count.
        if (currentFocusView == null) {
            return false;
        }
        return currentFocusView.getParent() instanceof WisdomLayoutHatBar;
    }

    /**
     * Reached when Right finds nothing while an overview-panel button has focus. Focus wraps to
     * the first button. An empty or missing button list leaves focus unchanged.
     */
    private static void handleRightKeyCycleInOverviewPanel() {
        if (Launcher.getLauncher().getOverviewPanel() == null) {
            return;
        }
        LinearLayout buttonLayout = (LinearLayout) (Launcher.getLauncher().getOverviewPanel()
            .findViewById(R.id.cellbutton_container));
        List<TextView> widgetList = null;

        if (buttonLayout != null) {
            widgetList = ProdutivityFocusSwitchUtilities.getNewWidgetInDirection(buttonLayout);
        }

        if (widgetList == null || widgetList.isEmpty()) {
            return;
        }
        View buttonView = widgetList.get(0);
        buttonView.requestFocus();
        sPreIconView = buttonView;
        ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(buttonView);
    }

    /**
     * getWisdomLayoutHatBarIconInDirection
     *
     * @param currentFocusView View
     * @param direction MOVE_LEFT or MOVE_RIGHT
     * @param isLeftOrRightKey boolean
     * @return Optional of the icon view in the direction
     */
    private static Optional<View> getWisdomLayoutHatBarIconInDirection(View currentFocusView, int direction,
        boolean isLeftOrRightKey) {
        // Index math for the hat bar, with isLeftOrRightKey enabling wrap. Example with 4 children
        // and current index 3: Right with wrap gives 0. Tab, which calls without wrap, gives 4.
        // getChildAt then returns null and the result is empty. A view not in the bar has index
        // -1, so Right gives 0. Any direction other than MOVE_LEFT or MOVE_RIGHT logs a warning
        // and returns empty.
        HatPanelAbility activity = Launcher.getLauncher();
        if (activity == null) {
            return Optional.empty();
        }
        // Find iconView in hat panel
        RelativeLayout iconContainer = activity.getWisdomLayoutHatBar();
        if (iconContainer == null) {
            return Optional.empty();
        }

        int currentIndex = iconContainer.indexOfChild(currentFocusView);

        int wantedIndex = 0;
        if (direction == MOVE_RIGHT) { // Navigate to next icon
            if (isLeftOrRightKey && currentIndex == iconContainer.getChildCount() - 1) {
                // Navigate to first icon if current is last
                wantedIndex = 0;
            } else {
                wantedIndex = currentIndex + 1;
            }
        } else if (direction == MOVE_LEFT) { // Navigate to previous icon
            if (isLeftOrRightKey && currentIndex == 0) { // Navigate to last icon if current is first
                wantedIndex = iconContainer.getChildCount() - 1;
            } else {
                wantedIndex = currentIndex - 1;
            }
        } else { // Handle unknown cases
            Logger.warn(TAG, "getWisdomLayoutHatBarIconInDirection index illegal");
            return Optional.empty();
        }

        View iconView = iconContainer.getChildAt(wantedIndex);
        return Optional.ofNullable(iconView);
    }

    /**
     * In edit mode, Right from the last workspace page focuses that page's add-cell button. The
     * page is the last index in LTR and index 0 in RTL. In LTR nothing happens while the current
     * page is 0.
     */
    private static void handlerRightKeyForWorkspaceToAddCell() {
        Workspace workspace = Launcher.getLauncher().getWorkspace();

        // The RTL direction is opposite the LTR direction.
        if (!sIsRtl && workspace.getCurrentPage() < 1) {
            return;
        }
        if (!(workspace.getChildAt(sIsRtl ? 0 : (workspace.getPageCount()
            - 1)) instanceof CellLayout)) {
            return;
        }
        CellLayout cellLayout = (CellLayout) workspace
            .getChildAt(sIsRtl ? 0 : (workspace.getPageCount() - 1));
        ImageView addView = cellLayout.getCellAdd();

        addView.requestFocus();
        sPreIconView = addView;

        ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(addView);
    }

    /**
     * Right on the first add-cell page moves to the next page, current+1 in LTR and current-1 in
     * RTL. Focus goes to its first item, searched from MOVE_LEFT stepping MOVE_RIGHT. No move
     * happens from the last page in LTR or from page 0 in RTL.
     */
    private static void handleRightKeyForAddCellToWorkspace() {
        Workspace workspace = Launcher.getLauncher().getWorkspace();
        if (!(workspace.getChildAt(workspace.getCurrentPage()) instanceof CellLayout)) {
            return;
        }
        CellLayout currentLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());

        if (sIsRtl) {
            if (workspace.getCurrentPage() < 1) {
                return;
            }
        } else {
            if (workspace.getCurrentPage() >= workspace.getPageCount() - 1) {
                return;
            }
        }
        ShortcutAndWidgetContainer newContainer = getCellLayoutChildrenForIndex(workspace,
                sIsRtl ? workspace.getCurrentPage() - 1 : workspace.getCurrentPage() + 1);

        Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(
            currentLayout, newContainer, MOVE_LEFT, MOVE_RIGHT);
        if (optional.isPresent()) {
            View iconView = optional.get();
            iconView.requestFocus();
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
            sPreIconView = iconView;
        }
    }

    /**
     * Mirror of handleLeftHotseatIcon with its own dock rules. The LTR last-page stop applies even
     * in the dock, while the RTL first-page stop exempts dock icons. Here the condition reads
     * isRecentLayoutShown, where the left side reads isMainLayoutShown.
     */
    private static void handleRightHotseatIcon(CellLayout cellLayout, Workspace workspace,
        Hotseat hotseat) {
        int currentPage = workspace.indexOfChild(cellLayout);
        int pageCount = workspace.getChildCount();

        // The RTL direction is opposite the LTR direction.
        if (!sIsRtl && currentPage >= pageCount - 1) {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            return;
        }

        boolean isHotSeatView = ProductivityFocusUtilities.isHotseatView(sPreIconView);

        // The RTL direction is opposite the LTR direction.
        if (sIsRtl && currentPage < 1 && !isHotSeatView) {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            return;
        }

        boolean isSwitchToRecentLayout = ProductivityDockUtilities.isRecentLayoutShown(hotseat);
        boolean loseFocus = ProductivityDockUtilities.isRecentView(hotseat, sPreIconView);
        // Two cases only redraw and then try the empty-page hop to the right: a dock icon while
        // the recent layout is hidden, or a recent-layout icon while it is shown.
        if ((!isSwitchToRecentLayout && isHotSeatView) || (isSwitchToRecentLayout && loseFocus)) {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            moveToLeftRightEmptyPage(cellLayout, workspace, hotseat, false);
            return;
        }

        Optional<View> optional = Optional.empty();
        // From the main dock layout with the recent layout shown, Right moves into the recent
        // layout. Otherwise the next workspace page is searched from its first item.
        if (isHotSeatView && isSwitchToRecentLayout && !loseFocus) {
            optional = ProdutivityFocusSwitchUtilities.getNewHotseatIconInDirection(
                hotseat.getRecentLayout());
        } else {
            ShortcutAndWidgetContainer container = getCellLayoutChildrenForIndex(
                workspace, sIsRtl ? (currentPage - 1) : (currentPage + 1));
            optional = ProdutivityFocusSwitchUtilities.getIconInDirection(
                cellLayout, container, MOVE_LEFT, MOVE_RIGHT);
            ProductivityReporter.reportChangePage(Launcher.getLauncher(), "keyboardLeftAndRight");
        }

        // With nothing found, focus falls back to the first dock icon and the workspace snaps to
        // the next page anyway. Example: LTR page 1 of 3 snaps to page 2.
        if (!optional.isPresent()) {
            optional = ProdutivityFocusSwitchUtilities.getFirstHotseatIcon(hotseat);
            // The RTL direction is opposite the LTR direction.
            int workspaceOffset = sIsRtl ? (currentPage - 1) : (currentPage + 1);
            FocusHelper.workspaceSnapToPage(workspace, workspaceOffset);
        }

        if (optional.isPresent()) {
            View view = optional.get();
            view.requestFocus();
            sPreIconView = view;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(view);
        }
    }

    /**
     * Up key. A grid icon in row 0 cannot go higher: wisdom-layout mode sends focus to the hat
     * bar, otherwise focus stays and is redrawn. The hat bar is the top, so Up there only redraws.
     * Only otherwise is the row above searched.
     */
    private static void doKeycodeDpadUp(CellLayout cellLayout, ViewGroup container, View view, Workspace workspace) {
        sIsHandledKey = true;
        if (!sIsKeyPressed) {
            sIsTabKeyDown = false;
            sIsHasEnterPressed = false;
            return;
        }

        if (sPreIconView != null && sPreIconView.getParent() instanceof ShortcutAndWidgetContainer) {
            // The cast to CellLayout.LayoutParams relies on the grid container giving its children
            // those params. The parent check just above is the only guard.
            CellLayout.LayoutParams layoutParams = (CellLayout.LayoutParams) sPreIconView.getLayoutParams();

            // workspace cellY == 0
            if (!isHotseatAreaIcon() && layoutParams.cellY == 0) {
                if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                    switchFocusToWisdomLayoutHatBar();
                } else {
                    ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
                }
                return;
            }
        }
        if (sPreIconView != null && sPreIconView.getParent() instanceof WisdomLayoutHatBar) {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            return;
        }

        // getClosestIconOnLine is called with MOVE_LEFT for upward searches and MOVE_RIGHT for
        // downward ones, here and in the folder handlers.
        Optional<View> optional = ProdutivityFocusSwitchUtilities.getClosestIconOnLine(cellLayout, container, view,
            MOVE_LEFT);
        if (optional.isPresent()) {
            View iconView = optional.get();
            // A candidate lower than the previous focus is rejected, so Up never moves focus
            // downward. Focus stays and is redrawn instead.
            if (isTopCellY(iconView)) {
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            } else {
                iconView.requestFocus();
                sPreIconView = iconView;
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
            }
        } else {
            // The desk fold screen of wisdom layout mode can move DPAD key
            if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()
                && sPreIconView != null && sPreIconView.getParent() instanceof ShortcutAndWidgetContainer) {
                switchFocusToWisdomLayoutHatBar();
                return;
            }
            if (Launcher.getLauncher().isInEditMode()) {
                handleUpKeyInOverviewPanel(view); // Under editmode
            } else {
                handleUpKeyInHotseatArea(cellLayout, container, workspace, view); // Lower desktop area
            }
        }
    }

    /**
     * Down key. Dock icons and both kinds of panel buttons are already at the bottom and only
     * redraw. From the hat bar in wisdom mode focus drops onto the page. Otherwise the row below
     * is searched. Past the last row, edit mode cycles into the panel buttons, and normal mode
     * enters the dock at its first icon.
     */
    private static void doKeycodeDpadDown(CellLayout cellLayout, ViewGroup container, View view, Hotseat hotseat) {
        sIsHandledKey = true;
        if (!sIsKeyPressed) {
            sIsTabKeyDown = false;
            sIsHasEnterPressed = false;
            return;
        }
        if (ProductivityFocusUtilities.isHotseatView(sPreIconView) || isOverviewPanelWidget(sPreIconView)
                || isWisdomOverviewPanelWidget(sPreIconView)) {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            return;
        }
        // The wisdom layout mode can move DPAD key
        if (sPreIconView != null && sPreIconView.getParent() instanceof WisdomLayoutHatBar
                && WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            handleDownKeyInWisdomLayoutHatBar();
            return;
        }

        Optional<View> optional = ProdutivityFocusSwitchUtilities.getClosestIconOnLine(cellLayout, container,
            view, MOVE_RIGHT);
        if (optional.isPresent()) {
            View iconView = optional.get();
            iconView.requestFocus();
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
            sPreIconView = iconView;
        } else if (Launcher.getLauncher().isInEditMode()) { // Under editmode
            switchFocusInCellButton(view);
        } else if (hotseat != null) {
            optional = ProdutivityFocusSwitchUtilities.getFirstHotseatIcon(hotseat);
            if (optional.isPresent()) {
                View iconView = optional.get();
                iconView.requestFocus();
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
                sPreIconView = iconView;
            } else {
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            }
        }
    }

    /**
     * Drop from the hat bar onto the current workspace page. Children are sorted spatially and
     * findIndexOfIcon is asked with index 0 and step 0. An empty page, or a current page that is
     * not a CellLayout, leaves focus in the bar.
     */
    private static void handleDownKeyInWisdomLayoutHatBar() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }

        View currentCellLayout = workspace.getChildAt(workspace.getCurrentPage());

        if (!(workspace.getChildAt(workspace.getCurrentPage()) instanceof CellLayout)) {
            return;
        }
        CellLayout afterPageLayout = (CellLayout) currentCellLayout;

        ShortcutAndWidgetContainer container = afterPageLayout.getShortcutsAndWidgets();
        List<View> icons = ProdutivityFocusSwitchUtilities.getCellLayoutChildrenSortedSpatially(
            afterPageLayout, container);

        if (icons.isEmpty()) {
            return;
        }
        Optional<View> bigFolderView = ProdutivityFocusSwitchUtilities.findIndexOfIcon(icons, 0, 0);
        if (bigFolderView.isPresent()) {
            View view = bigFolderView.get();
            view.requestFocus();
            sPreIconView = view;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(view);
        }
    }

    /**
     * Workspace paging goes through FocusHelper, while a FolderWorkspace snaps itself. Any other
     * PagedView type is left on its page.
     */
    private static void pagedViewSnapToPage(PagedView pView, int offset) {
        if (pView instanceof Workspace) {
            FocusHelper.workspaceSnapToPage((Workspace) pView, offset);
        } else if (pView instanceof FolderWorkspace) {
            ((FolderWorkspace) pView).snapToPage(offset);
        }
    }

    /**
     * Edit-mode paging. It returns true, consuming the key, whenever edit mode is active, even if
     * no page changes. Page Up on page 0 stops there. The Page Down guard is currentPage >
     * pageCount-1. With 3 pages on page 2 the index becomes 3, and focus and snapping happen only
     * if getPageAt returns a view.
     */
    private static boolean doKeycodePageUpDownInEditMode(Launcher launcher, PagedView pView,
        boolean isPageUp) {
        if (launcher == null || pView == null || !launcher.isInEditMode()) {
            return false;
        }
        int currentPage = pView.getCurrentPage();
        int pageCount = pView.getChildCount();

        if (isPageUp) {
            if (currentPage < 1) {
                return true;
            }
            currentPage--;
        } else {
            if (currentPage > pageCount - 1) {
                return true;
            }
            currentPage++;
        }

        View currentPageView = pView.getPageAt(currentPage);
        if (currentPageView != null) {
            currentPageView.requestFocus();
            pagedViewSnapToPage(pView, currentPage);
        }
        return true;
    }

    /**
     * Keycode Page_UP for workspace
     *
     * @param cellLayout mCellLayout
     * @param container ShortcutAndWidgetContainer
     * @param pView PagedView
     * @param event KeyEvent
     */
    public static void doKeycodePageUp(CellLayout cellLayout, ViewGroup container, PagedView pView,
        KeyEvent event) {
        sIsHandledKey = true;
        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (doKeycodePageUpDownInEditMode(launcher, pView, true)) {
            return;
        }

        if (cellLayout == null || container == null || pView == null) {
            return;
        }

        int currentPage = pView.getCurrentPage();
        if (currentPage > 0) {
            int newPage = currentPage - 1;
            // Requires the paged view's children to be ViewGroups whose first child is a
            // ShortcutAndWidgetContainer, which getCellLayoutChildrenForIndex casts to directly.
            ShortcutAndWidgetContainer newContainer = getCellLayoutChildrenForIndex(pView, newPage);

            Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout,
                newContainer, MOVE_LEFT, MOVE_RIGHT);
            if (optional.isPresent()) {
                View view = optional.get();
                view.requestFocus();
            }
            pagedViewSnapToPage(pView, newPage);
        } else {
            Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout,
                container, MOVE_LEFT, MOVE_RIGHT);
            if (optional.isPresent()) {
                View view = optional.get();
                view.requestFocus();
            }
        }
        ProductivityReporter.reportChangePage(Launcher.getLauncher(), "keyboardUpAndDown");
    }

    /**
     * Keycode Page_Down for workspace
     *
     * @param cellLayout mCellLayout
     * @param container ShortcutAndWidgetContainer
     * @param pView PagedView
     * @param event KeyEvent
     */
    public static void doKeycodePageDown(CellLayout cellLayout, ViewGroup container, PagedView pView,
        KeyEvent event) {
        sIsHandledKey = true;
        Launcher launcher = Launcher.getLauncher();
        if (event == null || event.getAction() == KeyEvent.ACTION_UP || launcher == null) {
            return;
        }
        if (doKeycodePageUpDownInEditMode(launcher, pView, false)) {
            return;
        }

        if (cellLayout == null || container == null || pView == null) {
            return;
        }

        int currentPage = pView.getCurrentPage();
        if (currentPage < pView.getChildCount() - 1) {
            int newPage = currentPage + 1;
            ShortcutAndWidgetContainer newContainer = getCellLayoutChildrenForIndex(pView, newPage);
            Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout,
                newContainer, MOVE_LEFT, MOVE_RIGHT);
            if (optional.isPresent()) {
                View view = optional.get();
                view.requestFocus();
            }
            pagedViewSnapToPage(pView, newPage);
        } else {
            Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout,
                container, container.getChildCount(), MOVE_LEFT);
            if (optional.isPresent()) {
                View view = optional.get();
                view.requestFocus();
            }
        }
        ProductivityReporter.reportChangePage(launcher, "keyboardUpAndDown");
    }

    /**
     * Keycode Move_home for workspace
     *
     * @param cellLayout mCellLayout
     * @param container ShortcutAndWidgetContainer
     */
    private static void doKeycodeMoveHome(CellLayout cellLayout, ViewGroup container) {
        sIsHandledKey = true;
        if (!sIsKeyPressed) {
            return;
        }
        if (Launcher.getLauncher().isInEditMode()) { // Under editmode
            return;
        }

        Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout, container,
            MOVE_LEFT, MOVE_RIGHT);
        if (optional.isPresent()) {
            View view = optional.get();
            view.requestFocus();
        }
    }

    /**
     * Keycode Move_end for workspace
     *
     * @param cellLayout mCellLayout
     * @param container ShortcutAndWidgetContainer
     */
    private static void doKeycodeMoveEnd(CellLayout cellLayout, ViewGroup container) {
        sIsHandledKey = true;
        if (!sIsKeyPressed) {
            return;
        }
        if (Launcher.getLauncher().isInEditMode()) { // Under editmode
            return;
        }

        Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout, container,
            container.getChildCount(), MOVE_LEFT);
        if (optional.isPresent()) {
            View view = optional.get();
            view.requestFocus();
        }
    }

    /**
     * used to judge if a icon can be moved up
     *
     * @param iconView view
     * @return boolean
     */
    private static boolean isTopCellY(View iconView) {
        if (iconView == null) {
            return false;
        }

        if (sPreIconView != null && sPreIconView.getLayoutParams() instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams preParams = (CellLayout.LayoutParams) sPreIconView.getLayoutParams();
            if (!isHotseatAreaIcon() && preParams.cellY != 0) {
                if (iconView.getLayoutParams() instanceof CellLayout.LayoutParams) {
                    return ((CellLayout.LayoutParams) iconView.getLayoutParams()).cellY > preParams.cellY;
                }
            }
        }
        return false;
    }

    /**
     * KEYCODE_TAB for the desktop area.
     *
     * @param currentCellLayout mCellLayout
     * @param currentContainer ShortcutAndWidgetContainer
     * @param hotseat Hotseat
     * @param currentFocusView View
     * @param workspace Workspace
     */
    static void tabSwipeIconInBigScreen(CellLayout currentCellLayout, ViewGroup currentContainer,
        Hotseat hotseat, View currentFocusView, Workspace workspace) {
        // Missing layout pieces stop Tab only outside edit mode. In edit mode the panel buttons
        // still need Tab even without a cell container.
        if (currentCellLayout == null || currentContainer == null
            || workspace == null || hotseat == null) {
            if (!Launcher.getLauncher().isInEditMode()) {
                return;
            }
        }
        if (!sIsKeyPressed) {
            return;
        }
        // The wisdom layout mode can tab key
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode() && isWisdomWisdomLayoutHatBar(sPreIconView)) {
            handleTabSwipeIconInWisdomLayoutHatBar(currentFocusView);
            return;
        }
        // Shift reverses Tab. Inside the dock's recent layout the step is negated again. Example:
        // Shift+Tab in the recent layout gives -(-1) = 1.
        int shiftLeftOrRightPage = sIsShiftPressed ? MOVE_LEFT : MOVE_RIGHT;
        int shiftLeftOrRightRecentPage = ProdutivityFocusSwitchUtilities.isCurrentFocusInRecentLayout()
            ? -shiftLeftOrRightPage : shiftLeftOrRightPage;

        Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(
                currentCellLayout, currentContainer, currentFocusView, shiftLeftOrRightRecentPage);
        if (optional.isPresent() && !ProductivityDockUtilities.isHideInRecentLayout(optional.get())) {
            View iconView = optional.get();
            iconView.requestFocus();
            // App widgets get focus on an inner child through widgetChildFocus. Other items get
            // the plain icon background.
            if (iconView instanceof LauncherAppWidgetHostView) {
                ProdutivityFocusSwitchUtilities.widgetChildFocus(iconView);
            } else {
                ProdutivityFocusSwitchUtilities.setIconBackground(iconView);
            }
            sPreIconView = iconView;
            sIsHasEnterPressed = false;
        } else if (Launcher.getLauncher().isInEditMode()) { // Under editmode
            // In edit mode, running off the page cycles through the panel buttons. Otherwise focus
            // moves into or across the dock, and the Tab and Enter flags are cleared.
            switchFocusInCellButton(currentFocusView);
        } else {
            focusSwipeInHotseatIcon(currentCellLayout, workspace, currentFocusView, hotseat);
            sIsTabKeyDown = false;
            sIsHasEnterPressed = false;
        }
    }

    /**
     * a Tab KeyEvent for wisdom layout mode
     *
     * @param currentFocusView View
     */
    private static void handleTabSwipeIconInWisdomLayoutHatBar(View currentFocusView) {
        Optional<View> optional = getWisdomLayoutHatBarIconInDirection(currentFocusView, MOVE_RIGHT, false);
        if (optional.isPresent() && optional.get().isEnabled()) {
            View tabView = optional.get();
            tabView.requestFocus();
            sPreIconView = tabView;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(tabView);
        } else {
            switchFocusInCellButton(currentFocusView);
        }
    }

    /**
     * Tab cycle between areas. In wisdom mode: wisdom panel to hat bar, hat bar to workspace, and
     * anything else to the wisdom panel. Otherwise an overview-panel button or a PagedViewWidget
     * goes to the workspace, and anything else goes to the overview panel. The choice uses the
     * recorded previous focus.
     */
    private static void switchFocusInCellButton(View currentFocusView) {
        Launcher activity = Launcher.getLauncher();
        if (activity == null) {
            return;
        }
        if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            if (isWisdomOverviewPanelWidget(sPreIconView)) {
                switchFocusToWisdomLayoutHatBar();
            } else if (isWisdomWisdomLayoutHatBar(sPreIconView)) {
                switchFocusToWorkspace(currentFocusView, activity);
            } else {
                switchFocusToWisdomOverPanel(activity);
            }
        } else if (isOverviewPanelWidget(sPreIconView) || sPreIconView instanceof PagedViewWidget) {
            switchFocusToWorkspace(currentFocusView, activity);
        } else {
            switchFocusToOverPanel(activity);
        }
    }

    /**
     * Focuses the first hat-bar child. The background is drawn on sPreIconView afterwards, so with
     * an empty bar the old focus is simply redrawn.
     */
    private static void switchFocusToWisdomLayoutHatBar() {
        HatPanelAbility activity = Launcher.getLauncher();
        if (activity == null) {
            return;
        }
        RelativeLayout iconContainer = activity.getWisdomLayoutHatBar();
        if (iconContainer == null) {
            return;
        }
        Optional<View> optional = Optional.ofNullable(iconContainer.getChildAt(0));
        if (optional.isPresent()) {
            View firstView = optional.get();
            firstView.requestFocus();
            sPreIconView = firstView;
        }
        ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
    }

    /**
     * Focuses the first button of the overview panel's button container. Nothing happens if the
     * panel, its container or its buttons are missing.
     */
    private static void switchFocusToOverPanel(Launcher activity) {
        if (activity == null) {
            return;
        }
        OverviewPanel addWidgetView = activity.getOverviewPanel();
        if (addWidgetView == null) {
            return;
        }
        LinearLayout buttonLayout = (LinearLayout) addWidgetView.findViewById(R.id.cellbutton_container);
        // Starts as an empty list so the isEmpty check below also covers a missing button
        // container.
        List<TextView> widgetList = new ArrayList<>(8);

        if (buttonLayout != null) {
            widgetList = ProdutivityFocusSwitchUtilities.getNewWidgetInDirection(buttonLayout);
        }
        if (!widgetList.isEmpty()) {
            View buttonView = widgetList.get(0);
            buttonView.requestFocus();
            sPreIconView = buttonView;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(buttonView);
        }
    }

    /**
     * Same as switchFocusToOverPanel but for the wisdom overview panel's container. The activity
     * is not null-checked here because its only caller has already done so.
     */
    private static void switchFocusToWisdomOverPanel(Launcher activity) {
        BaseActivity base = activity;
        WisdomOverviewPanel addWidgetView = (WisdomOverviewPanel) base.getWisdomOverviewPanel();
        if (addWidgetView == null) {
            return;
        }
        LinearLayout buttonLayout = (LinearLayout) addWidgetView
                .findViewById(R.id.wisdom_layout_panel_container);
        List<TextView> widgetList = new ArrayList<>(8);

        if (buttonLayout != null) {
            widgetList = ProdutivityFocusSwitchUtilities.getNewWidgetInDirection(buttonLayout);
        }
        if (!widgetList.isEmpty()) {
            View buttonView = widgetList.get(0);
            buttonView.requestFocus();
            sPreIconView = buttonView;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(buttonView);
        }
    }

    /**
     * Returns Tab focus to the current workspace page using its spatially sorted children. When
     * the current focus is not on the page, as when coming from a panel, indexOf gives -1 and that
     * is what findIndexOfIcon receives.
     */
    private static void switchFocusToWorkspace(View currentFocusView, Launcher activity) {
        if (activity.getWorkspace() == null) {
            return;
        }
        Workspace workspace = activity.getWorkspace();

        int currentPage = workspace.getCurrentPage();
        if (!(workspace.getChildAt(currentPage) instanceof CellLayout)) {
            return;
        }
        CellLayout currentPageLayout = (CellLayout) workspace.getChildAt(currentPage);
        ShortcutAndWidgetContainer container = currentPageLayout.getShortcutsAndWidgets();

        List<View> icons = ProdutivityFocusSwitchUtilities.getCellLayoutChildrenSortedSpatially(currentPageLayout,
            container);
        int currentIndex = icons.indexOf(currentFocusView);
        Optional<View> optional = ProdutivityFocusSwitchUtilities.findIndexOfIcon(icons, currentIndex, MOVE_RIGHT);
        if (optional.isPresent()) {
            View iconView = optional.get();
            iconView.requestFocus();
            sPreIconView = iconView;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
        }
    }

    /**
     * Tab past the page edge. If the previous focus was in the dock,
     * handleTabHotseatIconInDirection picks the next stop. Otherwise Tab enters the dock at its
     * first icon and Shift+Tab at its last. That entry path sets focus without drawing a
     * background.
     */
    private static void focusSwipeInHotseatIcon(CellLayout currentCellLayout, Workspace workspace, View currentFocusView,
        Hotseat hotseat) {
        if (currentCellLayout == null || workspace == null || hotseat == null) {
            return;
        }
        int currentPage = workspace.getCurrentPage();
        int pageCount = workspace.getChildCount();

        Optional<View> optional = Optional.empty();
        if (isHotseatAreaIcon()) {
            if (currentPage < pageCount) {
                optional = handleTabHotseatIconInDirection(currentCellLayout, workspace, hotseat, currentFocusView);
            }

            if (optional != null && optional.isPresent()) {
                View iconView = optional.get();
                sPreIconView = iconView;
                iconView.requestFocus();
                if (iconView instanceof LauncherAppWidgetHostView) {
                    ProdutivityFocusSwitchUtilities.widgetChildFocus(iconView);
                } else {
                    ProdutivityFocusSwitchUtilities.setIconBackground(iconView);
                }
            }
        } else {
            optional = sIsShiftPressed ? ProdutivityFocusSwitchUtilities.getLastHotseatIcon(hotseat)
                : ProdutivityFocusSwitchUtilities.getFirstHotseatIcon(hotseat);
            if (optional.isPresent()) {
                View iconView = optional.get();
                sPreIconView = iconView;
                iconView.requestFocus();
            }
        }
    }

    /**
     * Next Tab stop from the dock. With the recent layout shown and focus outside it, Shift+Tab
     * returns to the current page's last item and Tab enters the recent layout. In every other
     * case, Shift+Tab goes to the main dock layout and Tab searches the current page forward from
     * the event's view.
     */
    private static Optional<View> handleTabHotseatIconInDirection(CellLayout cellLayout, Workspace workspace,
        Hotseat hotseat, View view) {
        if (ProductivityDockUtilities.isRecentLayoutShown(hotseat)
            && !ProductivityDockUtilities.isRecentView(hotseat, sPreIconView)) {
            if (sIsShiftPressed) {
                int currentPage = workspace.getCurrentPage();
                // The current workspace page replaces the passed layout when it is a CellLayout,
                // so Shift+Tab targets the visible page.
                cellLayout = workspace.getChildAt(currentPage) instanceof CellLayout
                    ? (CellLayout) workspace.getChildAt(currentPage) : cellLayout;
                return ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout, cellLayout.getShortcutsAndWidgets(),
                    MOVE_LEFT, MOVE_LEFT, true);
            } else {
                return ProdutivityFocusSwitchUtilities.getNewHotseatIconInDirection(hotseat.getRecentLayout());
            }
        } else { // Tab from the main desktop area icon
            if (sIsShiftPressed) {
                return ProdutivityFocusSwitchUtilities.getNewHotseatIconInDirection(hotseat.getLayout());
            } else { // Circle from the main desktop area top left corner icon.
                return ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout,
                    getCellLayoutChildrenForIndex(workspace, workspace.getCurrentPage()), view, MOVE_RIGHT);
            }
        }
    }

    private static boolean isHotseatAreaIcon() {
        // -101 is the container id of the hotseat area
        return sPreIconView != null && sPreIconView.getTag() instanceof ItemInfo
            && ((ItemInfo) sPreIconView.getTag()).getContainer() == -101L;
    }

    /**
     * Up from the dock. The current page is searched from the event's view moving right, and
     * getLastIcon then picks the target on the current layout. A target lower than the previous
     * focus, or no target, keeps focus in place. Any null argument makes this a no-op.
     */
    private static void handleUpKeyInHotseatArea(CellLayout cellLayout, ViewGroup container, Workspace workspace,
        View currentFocusView) {
        if (cellLayout == null || container == null || currentFocusView == null || workspace == null) {
            return;
        }

        int currentPage = workspace.getCurrentPage();
        int pageCount = workspace.getChildCount();
        Optional<View> optional = Optional.empty();
        if (currentPage < pageCount) {
            ShortcutAndWidgetContainer newContainer = getCellLayoutChildrenForIndex(workspace, currentPage);
            optional = ProdutivityFocusSwitchUtilities
                .getIconInDirection(cellLayout, newContainer, currentFocusView, MOVE_RIGHT);
            // The layout given to getLastIcon is the visible page when it is a CellLayout, even if
            // the event came from another layout.
            CellLayout currentLayout = workspace.getChildAt(currentPage) instanceof CellLayout
                ? (CellLayout) workspace.getChildAt(currentPage) : cellLayout;
            optional = ProdutivityFocusSwitchUtilities.getLastIcon(currentLayout, optional);
        }

        if (optional.isPresent()) {
            View iconView = optional.get();
            if (isTopCellY(iconView)) {
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
            } else {
                iconView.requestFocus();
                sPreIconView = iconView;
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
            }
        } else {
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(sPreIconView);
        }
    }

    /**
     * Up out of the edit-mode panel. On an add-cell page the page's add button takes focus.
     * Otherwise getLastIcon on the current page is seeded with the event's view.
     */
    private static void handleUpKeyInOverviewPanel(View currentFocusView) {
        Launcher activity = Launcher.getLauncher();
        if (activity == null) {
            return;
        }
        Workspace workspace = activity.getWorkspace();
        if (workspace == null || !(workspace.getChildAt(workspace.getCurrentPage()) instanceof CellLayout)) {
            return;
        }

        CellLayout currentLayout = (CellLayout) workspace.getChildAt(workspace.getCurrentPage());
        if (ProductivityFocusUtilities.isLastAddCellPageInEditMode()
            || ProductivityFocusUtilities.isFirstAddCellPageInEditMode()) {
            ImageView addView = currentLayout.getCellAdd();
            addView.requestFocus();
            sPreIconView = addView;
            ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(addView);
        } else {
            Optional<View> upIconView = Optional.of(currentFocusView);
            Optional<View> lastIcon = ProdutivityFocusSwitchUtilities.getLastIcon(currentLayout,
                upIconView);

            if (lastIcon.isPresent()) {
                View iconView = lastIcon.get();
                iconView.requestFocus();
                sPreIconView = iconView;
                ProdutivityFocusSwitchUtilities.setBgForWidgetOrIcon(iconView);
            }
        }
    }

    /**
     * Precondition: the index must name an existing child that is a ViewGroup, with a
     * ShortcutAndWidgetContainer as its first child. The casts and getChildAt are not guarded.
     */
    private static ShortcutAndWidgetContainer getCellLayoutChildrenForIndex(ViewGroup grandParent, int index) {
        ViewGroup parent = (ViewGroup) grandParent.getChildAt(index);
        return (ShortcutAndWidgetContainer) parent.getChildAt(0);
    }

    // Select views and Layouts in order and switch focus by arrows.
    private static void handleFolderLeftRightKey(View currentFocusView, int keyCode, CellLayout cellLayout,
        ShortcutAndWidgetContainer container, FolderWorkspace folderWorkspace) {
        // isKeyLeft == sIsRtl picks the forward handler. LTR Right gives false==false and RTL Left
        // gives true==true, so both move forward. The other two combinations move backward.
        boolean isKeyLeft = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        sIsRtl = RtlUtil.isRtl(currentFocusView.getResources());
        // In RTL the left key moves to the next icon
        if (isKeyLeft == sIsRtl) {
            handleFolderRightKey(cellLayout, container, folderWorkspace, currentFocusView);
        } else {
            handleFolderLeftKey(cellLayout, container, folderWorkspace, currentFocusView);
        }
    }

    /**
     * Decides whether a folder key only sets up the initial highlight. Enter on a hovered view is
     * never a first event. Otherwise it is one while a popup is showing, while the first-folder
     * flag is set, or when the view is not inside a cell container.
     */
    private static boolean isFirstEventInFolder(View currentView, int keyCode) {
        boolean isEnterOnDesktop =
                keyCode != KeyEvent.KEYCODE_ENTER || !currentView.isHovered();
        boolean isFirstFolderEvent = PopupContainerWithArrow.isShowing(Launcher.getLauncher())
                || sIsFirstFolderKeyBoardEvent
                || !(currentView.getParent() instanceof ShortcutAndWidgetContainer);
        return isEnterOnDesktop && isFirstFolderEvent;
    }

    /**
     * handleFolderKeyEvent.
     *
     * @param currentFocusView view which get focus
     * @param keyCode the pressed key code
     * @param event The KeyEvent object containing full information about the event
     * @return returns true if the event was handled, false otherwise
     */
    public static boolean handleFolderKeyEvent(View currentFocusView, int keyCode, KeyEvent event) {
        Launcher activity = Launcher.getLauncher();
        if (activity == null) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK || currentFocusView == null || event == null) {
            return false;
        }
        FocusHelper.closeAbilityContainer();
        // The first key event in a folder only sets the initial focus.
        if (isFirstEventInFolder(currentFocusView, keyCode)) {
            handleFirstEventInFolder(currentFocusView, keyCode);
            return true;
        } else {
            sIsRtl = RtlUtil.isRtl(currentFocusView.getResources());
            // These casts assume the focused view sits in a folder grid. The first-event test
            // routes views that are not in a ShortcutAndWidgetContainer away from this branch.
            ShortcutAndWidgetContainer currentContainer = (ShortcutAndWidgetContainer) currentFocusView.getParent();
            CellLayout currentCellLayout = (CellLayout) currentContainer.getParent();
            FolderWorkspace folderWorkspace = (FolderWorkspace) (currentCellLayout.getParent());
            if (!(folderWorkspace.getParent().getParent() instanceof Folder)) {
                return false;
            }
            Folder folder = (Folder) (folderWorkspace.getParent().getParent());
            if (folder == null) {
                return false;
            }
            // The folder title is where Up and Tab land when the grid has no further target.
            View folderTitleView = folder.getFolderName();
            sIsKeyPressed = event.getAction() != KeyEvent.ACTION_UP;
            sIsShiftPressed = event.isShiftPressed();

            switch (keyCode) {
                case KeyEvent.KEYCODE_TAB:
                    handleFolderTabKey(currentCellLayout, currentContainer, currentFocusView,
                        folderTitleView);
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    handleFolderUpKey(currentCellLayout, currentContainer, currentFocusView,
                        folderTitleView);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    handleFolderDownKey(currentCellLayout, currentContainer, currentFocusView);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handleFolderLeftRightKey(
                        currentFocusView, keyCode, currentCellLayout, currentContainer, folderWorkspace);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Handles the first key inside an open folder by highlighting its title. If the popup, the
     * full sheet, Enter-to-open or the key filter takes the key, the first-event flag stays set
     * and the next key is judged as first again. Otherwise the flag is cleared so later keys
     * navigate.
     */
    private static void handleFirstEventInFolder(View folderView, int keyCode) {
        Launcher activity = Launcher.getLauncher();
        if (activity == null || folderView == null || ProductivityFocusUtilities.handlePopupContainerKeyEvent(keyCode)
            || activity.isAbilityFormFullSheetOpen() || isEnterToOpenIcon(folderView, keyCode == KeyEvent.KEYCODE_ENTER)
            || !ProdutivityFocusSwitchUtilities.couldGetFirstDefaultFocus(keyCode)) {
            return;
        }
        if (activity.getWorkspace() == null) {
            return;
        }
        Folder folder = activity.getWorkspace().getOpenFolder();
        if (null != folder) {
            final TextView folderTitle = folder.getFolderName();
            ProdutivityFocusSwitchUtilities.setFolderTitleBackground(folderTitle);
        }
        sIsFirstFolderKeyBoardEvent = false;
    }

    /**
     * Up inside a folder. From the top row there is no icon above, so the folder title is
     * highlighted instead.
     */
    private static void handleFolderUpKey(CellLayout cellLayout, ViewGroup container, View currentFocusView,
        View folderTitleView) {
        if (!sIsKeyPressed) {
            return;
        }
        Optional<View> optional = ProdutivityFocusSwitchUtilities.getClosestIconOnLine(cellLayout,
            container, currentFocusView, MOVE_LEFT);
        if (!optional.isPresent()) {
            ProdutivityFocusSwitchUtilities.setFolderTitleBackground(folderTitleView);
        } else {
            View iconView = optional.get();
            iconView.requestFocus();
            sPreIconView = iconView;
            ProdutivityFocusSwitchUtilities.setIconBackground(iconView);
        }
    }

    /**
     * Down inside a folder. From the bottom row nothing changes. Focus does not leave the folder
     * grid downward.
     */
    private static void handleFolderDownKey(CellLayout cellLayout, ViewGroup container, View currentFocusView) {
        if (!sIsKeyPressed) {
            return;
        }
        Optional<View> optional = ProdutivityFocusSwitchUtilities.getClosestIconOnLine(cellLayout,
            container, currentFocusView, MOVE_RIGHT);
        if (!optional.isPresent()) {
            return;
        }
        View iconView = optional.get();
        iconView.requestFocus();
        sPreIconView = iconView;
        ProdutivityFocusSwitchUtilities.setIconBackground(iconView);
    }

    /**
     * Backward move in a folder. With no neighbor on the page, the previous page is searched from
     * its end: page-1 in LTR and page+1 in RTL. Example: LTR page 1 of 3 searches page 0. If that
     * page yields nothing the folder only snaps to it. Page 0 in LTR and the last page in RTL stop
     * here.
     */
    private static void handleFolderLeftKey(CellLayout cellLayout, ViewGroup container, FolderWorkspace folderWorkspace,
        View currentFocusView) {
        if (!sIsKeyPressed) {
            return;
        }
        Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(
            cellLayout, container, currentFocusView, MOVE_LEFT);
        if (optional.isPresent()) {
            View iconView = optional.get();
            iconView.requestFocus();
            sPreIconView = iconView;
            ProdutivityFocusSwitchUtilities.setIconBackground(iconView);
        } else {
            if (folderWorkspace == null) {
                return;
            }
            int currentPage = folderWorkspace.indexOfChild(cellLayout);
            int pageCount = folderWorkspace.getChildCount();
            // The RTL direction is opposite the LTR direction.
            if ((!sIsRtl && currentPage <= 0) || (sIsRtl && currentPage >= (pageCount - 1))) {
                return;
            }
            int newPage = sIsRtl ? (currentPage + 1) : (currentPage - 1);
            ShortcutAndWidgetContainer newContainer = getCellLayoutChildrenForIndex(folderWorkspace, newPage);
            Optional<View> preOptional = ProdutivityFocusSwitchUtilities.getIconInDirection(
                cellLayout, newContainer, newContainer.getChildCount(), MOVE_LEFT);
            if (preOptional.isPresent()) {
                View view = preOptional.get();
                view.requestFocus();
                sPreIconView = view;
                ProdutivityFocusSwitchUtilities.setIconBackground(view);
            } else {
                folderWorkspace.snapToPage(newPage);
            }
        }
    }

    /**
     * Forward move in a folder. With no neighbor, the next page, page+1 in LTR and page-1 in RTL,
     * is searched from its first item. If it yields nothing the folder only snaps to it. The last
     * page in LTR and page 0 in RTL stop here.
     */
    private static void handleFolderRightKey(CellLayout cellLayout, ViewGroup container, FolderWorkspace folderWorkspace,
        View currentFocusView) {
        if (!sIsKeyPressed) {
            return;
        }
        Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(
            cellLayout, container, currentFocusView, MOVE_RIGHT);
        if (optional.isPresent()) {
            View iconView = optional.get();
            iconView.requestFocus();
            sPreIconView = iconView;
            ProdutivityFocusSwitchUtilities.setIconBackground(iconView);
        } else {
            if (folderWorkspace == null) {
                return;
            }
            int currentPage = folderWorkspace.indexOfChild(cellLayout);
            int pageCount = folderWorkspace.getChildCount();
            // The RTL direction is opposite the LTR direction.
            if ((!sIsRtl && currentPage >= pageCount - 1) || (sIsRtl && currentPage < 1)) {
                return;
            }
            int preOffset = sIsRtl ? (currentPage - 1) : (currentPage + 1);
            Optional<View> preOptional = ProdutivityFocusSwitchUtilities.getIconInDirection(
                cellLayout, getCellLayoutChildrenForIndex(folderWorkspace, preOffset), MOVE_LEFT,
                MOVE_RIGHT);
            if (preOptional.isPresent()) {
                View view = preOptional.get();
                view.requestFocus();
                sPreIconView = view;
                ProdutivityFocusSwitchUtilities.setIconBackground(view);
            } else {
                int nextOffset = preOffset;
                folderWorkspace.snapToPage(nextOffset);
            }
        }
    }

    /**
     * Tab inside a folder, with Shift reversing. Running past either end of the page highlights
     * the folder title instead of wrapping.
     */
    private static void handleFolderTabKey(CellLayout cellLayout, ViewGroup container, View currentFocusView,
        View folderTitleView) {
        if (!sIsKeyPressed) {
            return;
        }
        Optional<View> optional = ProdutivityFocusSwitchUtilities.getIconInDirection(cellLayout,
            container, currentFocusView, sIsShiftPressed ? MOVE_LEFT : MOVE_RIGHT);
        if (optional.isPresent()) {
            View iconView = optional.get();
            iconView.requestFocus();
            sPreIconView = iconView;
            ProdutivityFocusSwitchUtilities.setIconBackground(iconView);
        } else {
            ProdutivityFocusSwitchUtilities.setFolderTitleBackground(folderTitleView);
        }
    }

    /**
     * handleFolderTitleKeyEvent.
     *
     * @param folderTitleView view which get focus
     * @param keyCode the pressed key code
     * @param event The KeyEvent object containing full information about the event
     * @return returns true if the event was handled, false otherwise
     */
    public static boolean handleFolderTitleKeyEvent(View folderTitleView, int keyCode, KeyEvent event) {
        if (folderTitleView == null || event == null || Launcher.getLauncher() == null) {
            return false;
        }
        Optional<Folder> folderOptional = ProductivityFocusUtilities.getFolderByFolderTitle(folderTitleView);
        if (!folderOptional.isPresent()) {
            return false;
        }
        sIsRtl = RtlUtil.isRtl(folderTitleView.getResources());
        Folder folder = folderOptional.get();
        int currentPage = folder.getCurrentPage();
        FolderWorkspace folderWorkspace = folder.getFolderWorkspace();
        if (folderWorkspace == null) {
            return false;
        }
        currentPage = sIsRtl ? folderWorkspace.getPageCount() - 1 - currentPage : currentPage;
        List<View> itemViews = ProductivityFocusUtilities.getItemsInCurrentFolderPage(
            folderWorkspace, currentPage, sIsRtl);
        if (itemViews.isEmpty()) {
            Logger.info(TAG, " The current page items are null.");
            return false;
        }
        FocusHelper.closeAbilityContainer();
        boolean result = false;
        boolean isKeyDown = event.getAction() != KeyEvent.ACTION_UP;
        sIsShiftPressed = event.isShiftPressed();
        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB:
                if (isKeyDown) {
                    int tabIndex = sIsShiftPressed ? (itemViews.size() - 1) : 0;
                    handleFolderTitleTabOrDownKey(itemViews, tabIndex);
                }
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (isKeyDown) {
                    handleFolderTitleTabOrDownKey(itemViews, 0);
                }
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                result = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Bounds are checked through CollectionUtil before the list is read. The item gets focus and
     * an icon background, but sPreIconView is not updated.
     */
    private static void handleFolderTitleTabOrDownKey(List<View> itemViews, int index) {
        if (CollectionUtil.isArrayIndexOutOfBounds(itemViews, index)) {
            Logger.info(TAG, "handleFolderTitleTabOrDownKey out of bounds");
            return;
        }
        View itemView = itemViews.get(index);
        if (null == itemView) {
            Logger.info(TAG, " The ItemView is null.");
            return;
        }
        itemView.requestFocus();
        ProdutivityFocusSwitchUtilities.setIconBackground(itemView);
    }

    /**
     * FocusChangeListener.
     */
    public static class FocusChangeListener implements View.OnFocusChangeListener {
        /**
         * Only focus loss is handled. Blur is turned off where system blur is supported and the
         * background is reset to the hover-exit color. In wisdom mode, selected wisdom-panel
         * buttons then get their selected background back.
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view == null || hasFocus) {
                return;
            }
            if (FeatureUtil.isSupportSystemBlur()) {
                ViewEx.setBlurEnabled(view, false);
            }
            view.setBackgroundResource(R.color.icon_hover_exit_bgcolor);

            if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                handleWisdomLayoutViewBackground(view);
            }
        }
    }

    /**
     * getCurrentKeyboardFocusView.
     *
     * @return View
     */
    public static View getCurrentKeyboardFocusView() {
        return sPreIconView;
    }

    /**
     * Lets outside code drop a pending Enter so the next key can again be judged as a first event.
     */
    public static void resetEnterPressState() {
        sIsHasEnterPressed = false;
    }

    /**
     * Both setters of sPreIconView are gated on the productivity dock setting. With it off,
     * external calls leave the recorded focus as it is.
     */
    public static void clearPrevIcon() {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }
        sPreIconView = null;
    }

    public static void setPrevIcon(View preIconView) {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }
        sPreIconView = preIconView;
    }

    /**
     * handleWisdomLayoutViewBackground
     * set different backgrounds for View when select wisdom layout
     *
     * @param view View
     */
    public static void handleWisdomLayoutViewBackground(View view) {
        // Only a selected button whose grandparent is the wisdom overview panel gets the wisdom
        // button drawable. Unselected views keep whatever background they already have.
        if (!WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
            return;
        }
        if (view != null && view.getParent() != null
                && view.getParent().getParent() instanceof WisdomOverviewPanel) {
            if (view.isSelected()) {
                view.setBackground(view.getResources()
                    .getDrawable(R.drawable.bg_wisdom_layout_button, null));
            }
        }
    }

    /**
     * setFirstFolderKeyBoardEvent.
     *
     * @param isFirst boolean
     */
    public static void setFirstFolderKeyBoardEvent(boolean isFirst) {
        // Gated on the productivity dock setting. handleFirstEventInFolder, by contrast, clears
        // the flag without that check.
        if (!Settings.isProductivityDockEnable()) {
            return;
        }
        sIsFirstFolderKeyBoardEvent = isFirst;
    }

    /**
     * Get the first folder key event flag.
     *
     * @return boolean
     */
    public static boolean getIsFirstFolderKeyEvent() {
        return sIsFirstFolderKeyBoardEvent;
    }

    /**
     * Whether the current keyboard Event last time is desk settings Event.
     *
     * @param isSettingEvent boolean
     */
    public static void setDeskSettingEvent(boolean isSettingEvent) {
        // Stored and returned only. No logic in this class reads the flag.
        sIsDeskSettingEvent = isSettingEvent;
    }

    /**
     * get desk setting event.
     *
     * @return boolean
     */
    public static boolean getDeskSettingEvent() {
        return sIsDeskSettingEvent;
    }
}
