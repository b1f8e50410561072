/*
 * Shows a launcher right-click menu as a full-screen, transparent overlay dialog that hosts a
 * PcPopupContainerWithArrow supplied by the caller. The constructor configures the window and asks
 * the launcher model to load deep shortcuts. Callers then set the content view and call show(int,
 * int), which first closes other launcher windows through PcWindowSwitch. Any touch that reaches
 * the dialog itself dismisses it, closing the container first, and records that the menu was
 * touched outside. The touched-outside flag stays set until a caller clears it or the menu is
 * shown again.
 */
package com.huawei.android.launcher.productive.rightclickmenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.PcLauncherModel;
import com.huawei.android.launcher.productive.PcPopupContainerWithArrow;
import com.huawei.android.launcher.productive.remote.PcWindowSwitch;
import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.utils.Logger;

/**
 * Productivity Right Menu Dialog.
 *
 */
class PcRightMenuDialog extends Dialog {
    private static final String TAG = "PcRightMenuDialog";
    /**
     * Set by setDialogContentView and installed as the content view by show(int, int), so it must
     * be set before that call; while it is null, dismissing skips closing the container.
     */
    private PcPopupContainerWithArrow mContentView;

    /**
     * Set true by each touch handled in onTouchEvent, and reset by a successful show or by
     * clearRightMenuTouchedOutside.
     */
    private boolean mIsTouchedOutside = false;
    /**
     * True after show() until the next dismissDialog(); callers read it through
     * isRightMenuShowing.
     */
    private boolean isPcRightMenuDialogShowing = false;

    /**
     * PcRightMenuDialog constructor.
     *
     * @param context the input context
     */
    public PcRightMenuDialog(Context context) {
        super(context);
        // Window setup runs here because requestFeature must be called before any content view is
        // added.
        initDialogWindow();
        initData();
    }

    /**
     * setDialogContentView.
     *
     * @param view the input PopupContainerView
     */
    public void setDialogContentView(PcPopupContainerWithArrow view) {
        mContentView = view;
    }

    private void initDialogWindow() {
        Window window = getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            int uiOptions = window.getDecorView().getSystemUiVisibility();
            window.getDecorView().setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_FULLSCREEN);

            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The overlay window type places the dialog above other windows; adding such a window
            // can fail at show time, which show(int, int) catches.
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            lp.format = PixelFormat.TRANSLUCENT;
            // Anchors the window at the top-end corner for right-to-left layouts and the top-start
            // corner otherwise; with MATCH_PARENT size and zero offsets it covers the whole screen
            // either way.
            if (getContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                lp.gravity = Gravity.TOP | Gravity.END;
            } else {
                lp.gravity = Gravity.TOP | Gravity.START;
            }
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.x = 0;
            lp.y = 0;
            // Assigning replaces every flag already on the attributes. Not focusable leaves key
            // focus with the window behind, not touch modal lets touches outside the window bounds
            // pass to other windows, and watch outside touch still reports them to this dialog.
            lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            lp.setTitle("PcRightMenuDialog");
            window.setAttributes(lp);
            window.getDecorView().setBackgroundColor(Color.TRANSPARENT);
            // Clearing the dim flag keeps the content behind the menu undimmed, which matches the
            // transparent background.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * show dialog with input content view.
     *
     * @param x the input x point
     * @param y the input y point
     */
    public void show(int x, int y) {
        PcHomeLauncher mLauncher = PcHomeLauncher.getLauncher();
        if (mLauncher != null) {
           // Closes other launcher-managed windows so the right menu does not stack on top of
           // them.
           mLauncher.getPcWindowSwitch().dismissOtherAppWindow(PcWindowSwitch.WindowName.RIGHT_MENU);
        }

        try {
            Window window = getWindow();
            if (window != null) {
                // Re-applies the current attributes before the content is attached.
                window.setAttributes(window.getAttributes());
                setContentView(mContentView);
            }
            show();
            // Reached only when show did not throw, so a failed show leaves the earlier
            // touched-outside state in place.
            mIsTouchedOutside = false;
        } catch (WindowManager.InvalidDisplayException e) {
            Logger.info(TAG, "WindowManager.InvalidDisplayException cannot add right menu!");
        } catch (Exception e) {
            Logger.info(TAG, "Exception cannot add right menu!");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A null event is reported as handled without dismissing the menu.
        if (event == null) {
            Logger.info(TAG, "return true by event is null");
            return true;
        }
        Logger.info(TAG, "event:" + event.toString());
        // Passes the touch's raw screen position; any touch that reaches this method dismisses the
        // menu.
        dismissByClick((int) event.getRawX(), (int) event.getRawY());
        // Set after dismissing so callers can tell the menu closed because of a touch.
        mIsTouchedOutside = true;
        return super.onTouchEvent(event);
    }

    private void dismissDialog() {
        isPcRightMenuDialogShowing = false;
        if (mContentView != null) {
            // The container is closed before the dialog window goes away.
            mContentView.closeContainerBeforeDismiss(true);
        }
        super.dismiss();
    }

    @Override
    public void show() {
        isPcRightMenuDialogShowing = true;
        super.show();
    }

    @Override
    public void dismiss() {
        dismissDialog();
        // Unlike dismissByClick, a plain dismiss always asks the dock to hide in immersive mode.
        PcDockUtils.hideDockInProductiveImmersiveModeWhenAction(true);
    }

    /**
     * dismiss PCRightMenuDialog in specific circumstance.
     *
     * @param x the input eventX
     * @param y the input eventY
     */
    public void dismissByClick(int x, int y) {
        Logger.info(TAG, "dismissByClick eventX:" + x + " eventY:" + y);
        // Calls dismissDialog rather than dismiss, so hiding the dock depends on the click
        // position: a click inside the dock leaves the dock alone.
        dismissDialog();
        if (!PcDockUtils.isClickInDock(x, y)) {
            PcDockUtils.hideDockInProductiveImmersiveModeWhenAction(true);
        }
    }

    /**
     * judge pc RightMenu is showing.
     *
     * @return true if it is showing.
     */
    public boolean isRightMenuShowing() {
        return isPcRightMenuDialogShowing;
    }

    /**
     * Check if Pc RightMenu has been touched outside.
     *
     * @return mIsTouchedOutside.
     */
    public boolean isRightMenuTouchedOutside() {
        return mIsTouchedOutside;
    }

    /**
     * clear Pc RightMenuTouched Outside state.
     */
    public void clearRightMenuTouchedOutside() {
        mIsTouchedOutside = false;
    }

    private void initData() {
        PcHomeLauncher mHomeLauncher = PcHomeLauncher.getLauncher();
        if (mHomeLauncher == null) {
            return;
        }
        PcLauncherModel model = mHomeLauncher.getModel();
        if (model == null) {
            return;
        }
        // Loads and binds deep shortcuts while the dialog is built; this is skipped silently when
        // no launcher or model exists yet.
        model.loadAndBindDeepShortcuts();
    }
}
