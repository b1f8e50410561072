/*
 * Shows a right-click or long-press menu over empty workspace space and places it beside the
 * pointer. A right-button press and release on the same spot, with no folder open and no drag,
 * animation, sheet or floating view active, calls showLongPressPopUp. That method builds a fresh
 * popup container, attaches it to the drag layer and moves it so it fits on screen. Each item's
 * touch, key and focus events go to the shared LauncherMenuListener. dismissEmptyMenu detaches the
 * container and turns the shortcuts-container flag back on, which the right-click path turned off.
 */
package com.huawei.android.launcher.productivity;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.productivity.utilities.ProductivityAnimationUtilities;
import com.huawei.android.launcher.quickstep.util.LauncherState;
import com.huawei.android.launcher.utils.system.RtlUtil;

/**
 * workspace空白区域的菜单
 */
public class WorkspacePopupMenu implements View.OnGenericMotionListener {
    private PopupContainerWithArrow mPopupContainerWithArrow;

    private View mPopupView = null;

    private Launcher mLauncher;

    private Workspace mWorkspace;

    // 已经按下了鼠标右键
    private boolean mIsRightButtonPressed = false;

    // 右键第一次按下获取到的位置
    private float mRightButtonFirstPressLoction = 0;

    /**
     * Consumes every touch on a menu item when view and event are non-null, and opens the item's
     * action only on ACTION_UP. Taps complete on release, and down/move events never reach other
     * handlers.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (view != null && event != null) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    LauncherMenuListener.getInstance().openMenuView(view);
                }
                return true;
            }
            return false;
        }
    };

    public WorkspacePopupMenu(Workspace workspace, Context launcher) {
        mLauncher = (Launcher) launcher;
        mWorkspace = workspace;
    }

    // 初始化空白区域菜单
    private void initEmptyMenu() {
        // A new container is inflated and added to the drag layer on every call, so each showing
        // needs a matching dismissEmptyMenu to detach it.
        mPopupContainerWithArrow = (PopupContainerWithArrow) mLauncher.getLayoutInflater().inflate(R.layout.popup_container, mLauncher.getDragLayer(), false);
        mLauncher.getDragLayer().addView(mPopupContainerWithArrow);
        LayoutInflater inflater = mLauncher.getLayoutInflater();
        // Inflated with a null parent because it is added to the container by hand below.
        mPopupView = inflater.inflate(R.layout.launcher_empty_rightckick_layout, null);

        View editView = mPopupView.findViewById(R.id.edit_desktop);
        initChildMenu(editView);

        View wallpaperView = mPopupView.findViewById(R.id.choose_wallpaper);
        initChildMenu(wallpaperView);

        View settingView = mPopupView.findViewById(R.id.desktop_settings);
        initChildMenu(settingView);

        mPopupContainerWithArrow.addView(mPopupView);
        // The container is marked open and empty before initItemViewList, so it is in the
        // empty-area menu state when it gathers its items.
        mPopupContainerWithArrow.setIsOpen(true);
        mPopupContainerWithArrow.setIsEmpty(true);
        mPopupContainerWithArrow.initItemViewList();
    }

    /**
     * 长按弹出菜单
     *
     * @param x X坐标
     * @param y Y坐标
     */
    public void showLongPressPopUp(int x, int y) {
        mLauncher.closeShortcutsContainer();

        // Overview state never shows this menu. The shortcuts container is still closed first,
        // even in that case.
        if (mLauncher.isInState(LauncherState.OVERVIEW)) {
            return;
        }

        // In edit mode nothing is built or positioned, but any open shortcuts container has
        // already been closed above.
        if (mWorkspace.getState() != GridPagedWorkspace.State.EDIT_MODE) {
            initEmptyMenu();

            int[] xy = new int[] {
                x, y
            };

            // getMenuCoord rewrites the pair in place, so the container is moved to the adjusted
            // corner, not the raw pointer position.
            getMenuCoord(xy);
            mPopupContainerWithArrow.setX(xy[0]);
            mPopupContainerWithArrow.setY(xy[1]);
        }
    }

    @Override
    // 右键显示菜单
    public boolean onGenericMotion(View v, MotionEvent event) {
        // 参数不可以为空，此处黑盒不可以测试到
        if ((v == null || event == null)) {
            return false;
        }

        // 如果点击在CellLayout上，菜单不弹出，此处黑盒不可以测试到
        if (v instanceof CellLayout) {
            // Returning true consumes the event, so each blocking state below also stops the menu
            // from appearing.
            return true;
        }

        // 如果所有应用正在从Workspace动画过程中拖拽，将鼠标右键消息屏蔽，此处黑盒不可以测试到
        if (ProductivityAnimationUtilities.isAnimateToAllApps()) {
            return true;
        }
        // Launcher到所有应用正在动画过程中，鼠标右键屏蔽，此处黑盒不可以测试到
        if (ProductivityAnimationUtilities.isInAnimating()) {
            return true;
        }
        // 正在拖动中，右键事件屏蔽，此处黑盒不可以测试到
        DragController dragController = mLauncher.getDragController();
        if (dragController != null && dragController.isDragging()) {
            return true;
        }
        // 负一屏的卡片列表或搜索框展开时，鼠标右键屏蔽，此处黑盒不可以测试到
        if (mLauncher.isAbilityFormFullSheetOpen()) {
            return true;
        }

        // 查找已打开的浮层
        AbstractFloatingView openPopupView = AbstractFloatingView.getOpenView(mLauncher, 16);
        // 如果已有浮层弹出，则不需要弹出空白区域菜单，此处黑盒不可以测试到
        if (openPopupView != null) {
            return true;
        }

        // This is true on every event while the right button is held. The stored X is taken only
        // at the press, so it stays the position where the right button went down.
        final boolean isButtonPressed = event.isButtonPressed(MotionEvent.BUTTON_SECONDARY);
        if (isButtonPressed && (!mIsRightButtonPressed
                || event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS)) {
            mRightButtonFirstPressLoction = event.getRawX();
            mIsRightButtonPressed = true;
        }
        // A button-press event that does not report the secondary button clears a stale
        // right-press flag, so a later release of another button cannot open the menu.
        if ((MotionEvent.ACTION_BUTTON_PRESS == event.getAction()) && mIsRightButtonPressed && !isButtonPressed) {
            mIsRightButtonPressed = false;
        }

        // Acts only on the first event after the right button is released, while no folder is open
        // on the workspace.
        if (!isButtonPressed && mIsRightButtonPressed && mWorkspace.getOpenFolder() == null) {
            // 按下与抬起之间鼠标发生了移动，则不弹出菜单
            if (Math.abs(event.getRawX() - mRightButtonFirstPressLoction) > 1.0f) {
                mIsRightButtonPressed = false;
                return true;
            } else {
                // Uses view-relative coordinates for placement, while the movement test above uses
                // screen coordinates.
                showLongPressPopUp((int) event.getX(), (int) event.getY());
                mLauncher.setNeedShowShortcutsContainer(false);
            }

            // Reached only when the menu was requested, because the moved-pointer branch returns
            // first. The flag is then cleared so the next click starts fresh.
            ProductivityReporter.reportRightClick(mLauncher, v, event);
            mIsRightButtonPressed = false;
            return true;
        }

        return false;
    }

    private void initChildMenu(View childMenu) {
        childMenu.setOnTouchListener(mTouchListener);
        childMenu.setOnGenericMotionListener(LauncherMenuListener.getInstance());
        childMenu.setOnKeyListener(LauncherMenuListener.getInstance());
        childMenu.setOnFocusChangeListener(new LauncherMenuListener.FocusChangeListener());
        childMenu.setDefaultFocusHighlightEnabled(false);
    }

    /**
     * The container is measured with zero specs, which means unspecified, to get its natural size
     * before it is attached with a position. In LTR, if the menu would run past the right edge it
     * is flipped left of the pointer. Example: x 1000, width 300, screen 1080, offset 10 gives
     * 1000 + 300 > 1080, so x becomes 710. Otherwise x 100 becomes 90. In RTL, x is first shifted
     * by minus the screen width and the same test runs against the negative bound. The vertical
     * rule matches the LTR one.
     */
    private void getMenuCoord(int[] coord) {
        int offset = mLauncher.getResources().getDimensionPixelSize(R.dimen.empty_menu_offset);
        // 如果菜单放不下，就把菜单放在鼠标上面或左面
        mPopupContainerWithArrow.measure(0, 0);
        Point screenSize = CellNumCalculator.getScreenSize(mLauncher);
        if (RtlUtil.isRtl(mLauncher.getResources())) {
            coord[0] -= screenSize.x;
            if (coord[0] - mPopupContainerWithArrow.getMeasuredWidth() < -screenSize.x) {
                coord[0] = coord[0] + mPopupContainerWithArrow.getMeasuredWidth() - offset;
            } else {
                coord[0] += offset;
            }
        } else {
            if ((coord[0] + mPopupContainerWithArrow.getMeasuredWidth()) > screenSize.x) {
                coord[0] = coord[0] - mPopupContainerWithArrow.getMeasuredWidth() + offset;
            } else {
                coord[0] -= offset;
            }
        }

        if ((coord[1] + mPopupContainerWithArrow.getMeasuredHeight()) > screenSize.y) {
            coord[1] = coord[1] - mPopupContainerWithArrow.getMeasuredHeight() + offset;
        } else {
            coord[1] -= offset;
        }
    }

    /**
     * 消失空白区域菜单
     */
    public void dismissEmptyMenu() {
        // 关闭空白区域菜单
        if (mPopupContainerWithArrow != null) {
            // Closed before removal, so the container no longer reports itself open once it is
            // gone from the drag layer.
            mPopupContainerWithArrow.setIsOpen(false);
            if (mLauncher.getDragController() != null) {
                mLauncher.getDragController().removeDragListener(mPopupContainerWithArrow);
            }
            mLauncher.getDragLayer().removeView(mPopupContainerWithArrow);
            // Undoes the setNeedShowShortcutsContainer(false) set when the menu was shown by
            // right-click.
            mLauncher.setNeedShowShortcutsContainer(true);
        }
    }
}
