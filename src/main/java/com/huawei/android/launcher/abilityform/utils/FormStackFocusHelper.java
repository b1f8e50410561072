/*
 * Handles keyboard navigation for an icon that sits in an AbilityFormStackView, which in turn sits
 * inside an AbilityFormStackGroup. handleIconKeyEvent checks this parent chain and passes the key
 * to handleKeyEvent4Icon, treating every action except ACTION_UP as key down. Left and up only
 * log; tab, down and right snap the stack to its next card and focus the view now shown; Enter
 * launches the form. The boolean result tells the caller whether the key was consumed.
 */
package com.huawei.android.launcher.abilityform.utils;

import android.view.KeyEvent;
import android.view.View;

import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.utils.Logger;

import java.util.Locale;

/**
 * AbilityFormStackGroup的焦点辅助类
 *
 */
public class FormStackFocusHelper {
    /**
     * Returns true only when the key is consumed; a null view or event, or an icon outside a stack
     * view, returns false.
     */
    public static boolean handleIconKeyEvent(View iconView, int keyCode, KeyEvent event) {
        if (iconView == null || event == null || !(iconView.getParent() instanceof AbilityFormStackView)) {
            return false;
        }
        // Any action other than ACTION_UP counts as key down, so navigation happens on the press
        // and not on the release.
        return handleKeyEvent4Icon(iconView, keyCode, event, event.getAction() != KeyEvent.ACTION_UP);
    }

    private static boolean handleKeyEvent4Icon(View iconView, int keyCode, KeyEvent event, boolean isKeyDown) {
        if (!(iconView.getParent() instanceof AbilityFormStackView)) {
            return false;
        }
        // The icon's grandparent must be the stack group, which is later asked for the view now
        // shown.
        if (!(iconView.getParent().getParent() instanceof AbilityFormStackGroup)) {
            return false;
        }
        AbilityFormStackView stackView = (AbilityFormStackView) iconView.getParent();
        AbilityFormStackGroup stackGroup = (AbilityFormStackGroup) iconView.getParent().getParent();
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_UP:
                focusToPrevView(stackView, stackGroup, isKeyDown);
                // On pad or full displays with Alt held, the move still happens but the event is
                // reported as not consumed, so it keeps propagating.
                if (Utilities.isPadOrFullDisplay() && event.isAltPressed()) {
                    return false;
                }
                return true;
            case KeyEvent.KEYCODE_TAB:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                focusToNextView(stackView, stackGroup, isKeyDown);
                if (Utilities.isPadOrFullDisplay() && event.isAltPressed()) {
                    return false;
                }
                return true;
            case KeyEvent.KEYCODE_ENTER:
                // Enter acts only on key down, and because the confirm step returns false, Enter
                // is never reported as consumed even after launching.
                return isKeyDown && handleKeyboardConfirm(iconView);
            default:
                return false;
        }
    }

    private static boolean handleKeyboardConfirm(View focusedView) {
        AbilityFormUtil.launchNormalAbilityForm(focusedView);
        return false;
    }

    private static void focusToPrevView(AbilityFormStackView stackView, AbilityFormStackGroup stackGroup,
                                        boolean isKeyDown) {
        // Key-up returns at once, so each press moves at most once.
        if (!isKeyDown) {
            return;
        }
        Logger.info("FormStackFocusHelper", String.format(Locale.ROOT, "focus to prev view"));
    }

    private static void focusToNextView(AbilityFormStackView stackView, AbilityFormStackGroup stackGroup,
                                        boolean isKeyDown) {
        if (!isKeyDown) {
            return;
        }
        // The stack snaps first and the group is asked afterwards, so focus lands on the card that
        // is visible after the snap.
        stackView.snapToNext();
        View curView = stackGroup.getCurrentShowView();
        if (curView != null) {
            curView.requestFocus();
            Logger.info("FormStackFocusHelper", String.format(Locale.ROOT,
                "focus to next view %s", curView));
        }
    }
}
