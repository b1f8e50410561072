/*
 * A single shared listener for the entries of the launcher's blank-area menu and its pop-up,
 * handling mouse, hover, key and focus input. A primary-button press or an Enter key-down runs the
 * entry chosen by view id (home screen settings, wallpaper or edit home screen), reports it and
 * dismisses the empty menu; secondary presses and Space only record the input source. Hover enter,
 * hover exit and focus changes switch a view between the pressed and exit background colours. The
 * arrow keys move that highlight and focus through the open pop-up's views.
 */
package com.huawei.android.launcher.productivity;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.notification.NotificationMainView;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.utils.ActivityUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wallpaper.WallpaperUtil;

import java.util.Optional;

/**
 * Handle MoveEvent, HoverEvent, FocusChange for productivity
 *
 */
public class LauncherMenuListener implements View.OnGenericMotionListener, View.OnKeyListener {
    /**
     * Created lazily; getInstance is synchronized, so concurrent first calls still share one
     * object.
     */
    private static LauncherMenuListener sInstance;

    private LauncherMenuListener() {
    }

    /**
     * Use private construct for this Instance
     *
     * @return LauncherMenuListener
     */
    public static synchronized LauncherMenuListener getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherMenuListener();
        }
        return sInstance;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        // getButtonState is a bit mask compared for equality, so a case matches only when that
        // button alone is held; primary plus secondary gives 3 and matches neither case.
        switch (event.getButtonState()) {
            case MotionEvent.BUTTON_SECONDARY: {
                // A secondary press only records the mouse as the input source and opens nothing.
                if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
                    ProductivityReporter.setSource("mouse");
                }
                break;
            }
            case MotionEvent.BUTTON_PRIMARY:
                // Only the press event opens the entry; releases and other actions in this state
                // fall through to the hover handling.
                if (event.getAction() == MotionEvent.ACTION_BUTTON_PRESS) {
                    ProductivityReporter.setSource("mouse");
                    openMenuView(v);
                    break;
                } else {
                    break;
                }
            default:
                break;
        }
        // Hover handling runs on every event after the button check and uses the masked action.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                handleActionHoverEnter(v);
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                handleActionHoverExit(v);
                break;
            default:
                break;
        }
        // Every generic motion is reported as consumed, so the view's own handling does not run.
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Both key down and key up reach this method; the handlers below decide which one acts.
        boolean isActionUp = event.getAction() == KeyEvent.ACTION_UP;
        switch (keyCode) {
            // Tab is consumed on both down and up and does nothing.
            case KeyEvent.KEYCODE_TAB:
                return true;
            // Arrow keys are consumed on both events, but goToNextView acts only on key down.
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                goToNextView(v, false, isActionUp);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                goToNextView(v, true, isActionUp);
                return true;
            // Space and Enter return false, so the view's normal key handling still runs after the
            // source is recorded.
            case KeyEvent.KEYCODE_SPACE:
                ProductivityReporter.setSource("keyboard");
                break;
            case KeyEvent.KEYCODE_ENTER:
                // Enter opens the entry only on key down, while the source is recorded on both
                // down and up.
                if (!isActionUp) {
                    openMenuView(v);
                }
                ProductivityReporter.setSource("keyboard");
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * OpenMenuView
     *
     * @param view view
     */
    public void openMenuView(View view) {
        if (view == null) {
            Logger.warn("LauncherMenuListener ", "openMenuView View is null");
            return;
        }
        // With no launcher or workspace, the method returns before the menu is dismissed.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        // An id outside these three opens nothing but still dismisses the empty menu below.
        switch (view.getId()) {
            case R.id.desktop_settings:
                ActivityUtil.startMoreSettings(launcher);
                launcher.setSwitchHomeMoreSettings(true);
                ProductivityDeskFocusHelper.setDeskSettingEvent(true);
                ProductivityReporter.reportClickBlankMenu(launcher, "Home screen settings");
                break;
            case R.id.choose_wallpaper:
                WallpaperUtil.startWallpaper(launcher);
                ProductivityReporter.reportClickBlankMenu(launcher, "Wallpaper");
                break;
            case R.id.edit_desktop:
                workspace.onTouchSmall();
                ProductivityReporter.reportClickBlankMenu(launcher, "Edit home screen");
                break;
            default:
                break;
        }
        // The menu is dismissed after any entry, as long as the workspace exists.
        if (workspace.getLauncherPopHelper() != null) {
            workspace.getLauncherPopHelper().dismissEmptyMenu();
        }
    }

    private void goToNextView(View view, boolean isUp, boolean isActionUp) {
        // Only key down moves the highlight, so each press moves it one step.
        if (isActionUp) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }

        View nextView = null;
        // A next view is looked up only while the arrow pop-up is open; otherwise focus and
        // colours stay as they are.
        if (PopupContainerWithArrow.isShowing(launcher)) {
            Optional<View> optionalNextView = PopupContainerWithArrow.getOpen(launcher).getNextView(view, isUp);
            if (optionalNextView.isPresent()) {
                nextView = optionalNextView.get();
            }
        }

        if (nextView != null) {
            // The old view loses its highlight before the new one gains it and receives focus.
            changeViewBackgroud(view, R.color.icon_hover_exit_bgcolor);
            changeViewBackgroud(nextView, R.color.popup_list_background_pressed);
            nextView.requestFocus();
        }
    }

    private void handleActionHoverEnter(View view) {
        // Making the view focusable in touch mode lets requestFocus succeed while the device is in
        // touch mode.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        changeViewBackgroud(view, R.color.popup_list_background_pressed);
    }

    private void handleActionHoverExit(View view) {
        changeViewBackgroud(view, R.color.icon_hover_exit_bgcolor);
    }

    private static void changeViewBackgroud(View view, int res) {
        // Notification entries colour their inner text-and-background view instead: the exit
        // colour becomes the notification item colour, and any other value becomes the pressed
        // colour.
        if (view instanceof NotificationMainView) {
            if (res == R.color.icon_hover_exit_bgcolor) {
                ((NotificationMainView) view).getTextAndBackGroundView()
                        .setBackgroundResource(R.color.notification_item_back_color);
            } else {
                ((NotificationMainView) view).getTextAndBackGroundView()
                        .setBackgroundResource(R.color.popup_list_background_pressed);
            }
        } else {
            // All other views take the given colour resource as their background.
            view.setBackgroundResource(res);
        }
    }

    /**
     * FocusChange Monitor
     */
    public static class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (view == null) {
                return;
            }
            // Uses the same two colours as hover, so keyboard focus and mouse hover look alike.
            if (!hasFocus) {
                changeViewBackgroud(view, R.color.icon_hover_exit_bgcolor);
            } else {
                changeViewBackgroud(view, R.color.popup_list_background_pressed);
            }
        }
    }
}
