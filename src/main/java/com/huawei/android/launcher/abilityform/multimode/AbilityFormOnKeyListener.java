/*
 * Handles Tab, arrow, Enter, Space and Back keys for views inside ability form host views on the
 * launcher. onKey first drops events when the launcher is missing or in edit mode, or when the
 * view is not visible. Tab and arrows ask SortViewUtil for a sibling, Enter and Space click or
 * launch the view, and Back focuses the enclosing host view. focusView then moves focus to the
 * chosen sibling and shows its focus bound. When SortViewUtil hands back the source itself, which
 * happens at an edge, focus climbs to the enclosing host view instead.
 */
package com.huawei.android.launcher.abilityform.multimode;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

import java.util.Locale;

/**
 * dpad key event 事件处理
 *
 */
public class AbilityFormOnKeyListener implements View.OnKeyListener {
    private static final String TAG = AbilityFormOnKeyListener.class.getSimpleName();

    /**
     * Walks up the ancestors recursively and returns the nearest AbilityFormHostView. It stops
     * with null once a parent is not a View, such as at the view root, so a view outside any host
     * view yields null.
     */
    private AbilityFormHostView getParentAbilityFormHostView(View view) {
        final ViewParent parent = view.getParent();
        if (parent instanceof AbilityFormHostView) {
            return (AbilityFormHostView) parent;
        }
        if (parent instanceof View) {
            return getParentAbilityFormHostView((View) parent);
        }
        return null;
    }

    /**
     * 判断view是否可见，及可见大小
     *
     * @param view view
     * @return boolean
     */
    private boolean isViewShown(View view) {
        if (!view.isShown()) {
            return false;
        }
        final Rect rect = new Rect();
        // getLocalVisibleRect returns false when no part of the view is on screen, so a view that
        // is shown but fully clipped still counts as hidden.
        return view.getLocalVisibleRect(rect);
    }

    /**
     * dpad key event 处理
     *
     * @param view  原始view
     * @param keyCode keyCode
     * @param event KeyEvent
     */
    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (isKeyEventNotValid(view, event)) {
            return false;
        }
        Logger.dbg(TAG, String.format(Locale.ENGLISH, "onKey event %s %s", keyCode, event.getAction()));
        // Both down and up events reach the switch. For up events the navigation keys get null
        // from SortViewUtil, so focusView does nothing, yet the event is still consumed by the
        // final return true.
        final boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        View nextView;
        switch (keyCode) {
            case KeyEvent.KEYCODE_TAB:
                nextView = handleTabEvent(view, isDown);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                nextView = SortViewUtil.getViewByDirection(view, SortViewUtil.DIRECTION_RIGHT, isDown);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                nextView = SortViewUtil.getViewByDirection(view, SortViewUtil.DIRECTION_LEFT, isDown);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                nextView = SortViewUtil.getViewByDirection(view, SortViewUtil.DIRECTION_DOWN, isDown);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                nextView = SortViewUtil.getViewByDirection(view, SortViewUtil.DIRECTION_UP, isDown);
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SPACE:
                if (isDown) {
                    return pressEnterOnView(view);
                }
                return false;
            case KeyEvent.KEYCODE_BACK:
                if (isDown) {
                    final AbilityFormHostView abilityFormHostView = getParentAbilityFormHostView(view);
                    if (abilityFormHostView == null) {
                        return false;
                    }
                    // Focus moves to the host view only on the down event, and false is still
                    // returned, so the Back key keeps propagating to other handlers.
                    abilityFormHostView.requestFocus();
                }
                return false;
            default:
                return false;
        }
        focusView(nextView, view, event);
        return true;
    }

    private View handleTabEvent(View view, boolean isDown) {
        View nextView;
        // Tab always steps forward one index in the sorted order. In RTL, SortViewUtil reverses
        // LEFT into +1, and in LTR RIGHT is already +1, so both layouts move to the next index.
        if (RtlUtil.isRtl(view.getResources())) {
            nextView = SortViewUtil.getViewByDirection(view, SortViewUtil.DIRECTION_LEFT, isDown);
        } else {
            nextView = SortViewUtil.getViewByDirection(view, SortViewUtil.DIRECTION_RIGHT, isDown);
        }
        return nextView;
    }

    private boolean isKeyEventNotValid(View view, KeyEvent event) {
        if (event == null || view == null) {
            return true;
        }
        if (!checkOnKeyLegal()) {
            return true;
        }
        if (!isViewShown(view)) {
            // Clearing focus on a hidden view keeps further keys from being routed to it.
            view.clearFocus();
            return true;
        }
        return false;
    }

    private boolean pressEnterOnView(View view) {
        if (view instanceof AbilityFormHostView) {
            Logger.ii(TAG, "confirm on normal FA card");
            // Returns false after launching, so the Enter or Space event is left unconsumed; the
            // click and unknown-type branches return true.
            AbilityFormUtil.launchNormalAbilityForm(view);
            return false;
        } else if (view instanceof BubbleTextView) {
            view.performClick();
        } else {
            Logger.ii(TAG, "confirm on unknown view type");
        }
        return true;
    }

    private void focusView(View targetView, View sourceView, KeyEvent keyEvent) {
        if (targetView == null) {
            return;
        }
        if (targetView != sourceView) {
            //如果能正常找到targetView，请求焦点在targetView
            if (targetView.requestFocus()) {
                AbilityFormInnerFocusBoundController.showBoundView(targetView);
            }
            return;
        }
        //如果没找到targetView，且当前view有效，请求焦点在source对应的HostView
        final AbilityFormHostView parent = getParentAbilityFormHostView(sourceView);
        if (parent == null) {
            return;
        }
        // The original down event is dispatched again to the host view only when it actually took
        // focus and the productivity dock is enabled. Its children are told they lost focus before
        // that, and up events are never re-dispatched.
        if (parent.requestFocus() && Settings.isProductivityDockEnable()) {
            parent.notifyChildrenLoseFocus();
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                parent.dispatchKeyEvent(keyEvent);
            }
        }
    }

    /**
     * Key handling is refused, with a warning logged, when no Launcher instance exists or the
     * launcher is in edit mode.
     */
    private boolean checkOnKeyLegal() {
        final Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.warn(TAG, "launcher status error!");
            return false;
        }
        if (launcher.isInEditMode()) {
            Logger.warn(TAG, "launcher is in edit mode ignore confirm!");
            return false;
        }
        return true;
    }
}
