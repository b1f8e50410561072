package com.huawei.android.launcher;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.launcher.abilityform.AbilityFormContainer;

/**
 * Keyboard focus on the home screen: moving between the dock's icons with the arrow keys, turning
 * pages, confirming a card stack or combination, and closing an open card popup first.
 */
public final class FocusHelper {
    private FocusHelper() {
    }

    /**
     * Closes the open card popup, so the key goes to the page below it.
     */
    public static void closeAbilityContainer() {
        AbilityFormContainer container = AbilityFormContainer.getOpen(Launcher.getLauncher());
        if (container != null) {
            container.close(false);
        }
    }

    /**
     * Enter on a card combination opens it as a tap does.
     */
    public static boolean handleKeyboardConfirmForFormComb(View view) {
        return view.performClick();
    }

    /**
     * Enter on a card stack opens it as a tap does.
     */
    public static boolean handleKeyboardConfirmForFormStack(View view) {
        return view.performClick();
    }

    /**
     * Turns the home screen to the page, if it has one.
     */
    public static void workspaceSnapToPage(Workspace workspace, int page) {
        if (workspace != null && page >= 0 && page < workspace.getPageCount()) {
            workspace.snapToPage(page);
        }
    }

    /**
     * Left and right move the focus to the neighbouring icon of the dock (right to left under RTL).
     *
     * @return whether the key was used
     */
    public static boolean handleHotseatButtonKeyEvent(View view, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN || !(view.getParent() instanceof ViewGroup)
                || (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        boolean isForward = (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                != (view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        int step = isForward ? 1 : -1;
        for (int i = parent.indexOfChild(view) + step; i >= 0 && i < parent.getChildCount(); i += step) {
            View next = parent.getChildAt(i);
            if (next.isFocusable() && next.getVisibility() == View.VISIBLE) {
                return next.requestFocus();
            }
        }
        return false;
    }
}
