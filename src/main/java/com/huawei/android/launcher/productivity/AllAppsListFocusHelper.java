/*
 * Handles mouse and key input for icons in the drawer launcher's all-apps list and keeps the focus
 * and hover state shared by every view that uses these listeners, because all fields are static.
 * On a right-button press the generic-motion listener records the horizontal start point; on
 * release it opens the icon's popup only if the pointer stayed put. Plain motion is passed to
 * LauncherGenericMotionListener only while no animation runs and scrolling has ended.
 * resetAllFocusEffect clears scroll, validity, background and hover state together. setScrollState
 * and syncFocusView do nothing unless the productivity dock setting is on.
 */
package com.huawei.android.launcher.productivity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetHostView;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.drawer.AllAppsContainerView;
import com.huawei.android.launcher.drawer.DrawerLauncher;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.productivity.utilities.ProductivityAnimationUtilities;
import com.huawei.android.launcher.productivity.utilities.ProductivityUtilities;
import com.huawei.android.launcher.quickstep.util.RecentsAnimUtils;

public class AllAppsListFocusHelper {
    /**
     * It consumes button presses and the right-button release by returning true. It returns false
     * for null inputs, for the overview state and for ordinary motion, so those events still reach
     * other handlers.
     */
    public static final View.OnGenericMotionListener ALL_APPS_GENERIC_LISTENER = new View.OnGenericMotionListener() {
        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            Launcher launcher = Launcher.getLauncher();
            if (launcher == null || v == null || event == null || RecentsAnimUtils.isOverviewState()) {
                return false;
            }

            // While the all-apps opening animation runs, every event is consumed and no state is
            // updated.
            if (ProductivityAnimationUtilities.isAnimateToAllApps()) {
                return true;
            }
            ProductivityDeskFocusHelper.resetIsKeyboardEvent();

            boolean isRightBtnPressed = event.isButtonPressed(MotionEvent.BUTTON_SECONDARY);
            // A new button press with the secondary button no longer down means a different button
            // was pressed. The remembered right press is dropped so the release check below cannot
            // open a menu.
            if ((event.getAction() == MotionEvent.ACTION_BUTTON_PRESS && sIsRightButtonPressed)
                    && !isRightBtnPressed) {
                sIsRightButtonPressed = false;
            }

            // The shared rect is emptied before each hot-area test so nothing from an earlier
            // event carries over.
            TEMP_RECT.setEmpty();
            // Recomputed on every event and true only for icon views. Other classes read it
            // through isInInHotArea.
            sIsInHotArea = (v instanceof BubbleTextView) && ProductivityUtilities
                    .isPointInHotArea(v, event.getX(), event.getY(), TEMP_RECT);

            // right button released: open the menu only if the pointer has not moved since the press
            if (!isRightBtnPressed && sIsRightButtonPressed) {
                // Example: pressed at rawX 300 and released at 301.5 gives a difference of 1.5,
                // above EPSILON, so no menu opens. Released at 300.8, the menu opens.
                if (Math.abs(event.getRawX() - sRightButtonFirstPressLoction) > EPSILON) {
                    sIsRightButtonPressed = false;
                    return true;
                }
                openRightMenuForAllAppList(v, event);
                sIsRightButtonPressed = false;
                return true;
            }

            // getButtonState is compared as a whole bitmask, so holding both buttons matches
            // neither case and falls to default.
            switch (event.getButtonState()) {
                case MotionEvent.BUTTON_SECONDARY:
                    LauncherGenericMotionListener.getInstance().setButtonState(true);
                    LauncherGenericMotionListener.getInstance().dismissHover();
                    // Only rawX is recorded, so vertical movement between press and release does
                    // not stop the menu.
                    sRightButtonFirstPressLoction = event.getRawX();
                    sIsRightButtonPressed = true;
                    return true;
                case MotionEvent.BUTTON_PRIMARY:
                    LauncherGenericMotionListener.getInstance().setButtonState(true);
                    LauncherGenericMotionListener.getInstance().dismissHover();
                    return true;
                default:
                    // Hover motion is forwarded only after SCROLL_RUNNABLE has set the scroll flag
                    // back to true; widget host views are never forwarded.
                    if (!ProductivityAnimationUtilities.isInAnimating()
                            && !(v instanceof LauncherAppWidgetHostView)
                            && !LauncherAnimUtils.isAllAppsAnimDoing() && sIsScrollEnd) {
                        LauncherGenericMotionListener.getInstance().handleActionMasked(event, v);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Clears the focused icon's background and the current hover, then moves focus to the apps
     * container when the launcher is a DrawerLauncher.
     */
    public static final View.OnClickListener ALL_APPS_SHADOW_CLICK_LISTENER = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllAppsBackground();
            Launcher launcher = Launcher.getLauncher();
            if (launcher != null) {
                LauncherGenericMotionListener.getInstance().dismissHover();
            }

            if (launcher instanceof DrawerLauncher) {
                View view = ((DrawerLauncher) launcher).getAppsView();
                if (view != null) {
                    view.requestFocus();
                }
            }
        }
    };

    /**
     * Performs a click on the view when the enter key is pressed.
     */
    public static class AllAppsKeyListener implements View.OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The method returns false even after a click, so the key event still reaches other
            // handlers.
            if (v != null && keyCode == KeyEvent.KEYCODE_ENTER) {
                v.performClick();
            }
            return false;
        }
    }

    /**
     * Tolerance, in pixels of rawX, between the right-button press and its release.
     */
    private static final float EPSILON = 1.0f;

    /**
     * Icon whose background shows focus; dismissAllAppsBackground resets it and clears this field.
     */
    private static BubbleTextView sFocusView = null;

    /**
     * False while the list scrolls; SCROLL_RUNNABLE restores true and resetAllFocusEffect sets
     * false.
     */
    private static boolean sIsScrollEnd = true;

    private static boolean sIsValidParam = false;

    private static boolean sIsRightButtonPressed = false;

    private static float sRightButtonFirstPressLoction = 0;

    private static boolean sIsInHotArea = false;

    private static final Rect TEMP_RECT = new Rect();

    /**
     * The hot area is checked again with a fresh rect at the release coordinates, so a release
     * outside the icon's hot area shows no popup.
     */
    private static void openRightMenuForAllAppList(View view, MotionEvent event) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !(view instanceof BubbleTextView)
                || !ProductivityUtilities.isPointInHotArea(view, event.getX(), event.getY(), new Rect())) {
            return;
        }
        launcher.setupHatViews(false);
        PopupContainerWithArrow.showForIcon((BubbleTextView) view);
        ProductivityReporter.reportRightClick(launcher, view, event);
    }

    public static void setScrollState(boolean isScrollEnd) {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }

        sIsScrollEnd = isScrollEnd;
    }

    public static void syncFocusView(BubbleTextView view) {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }

        sFocusView = view;
    }

    /**
     * Acts only while the all-apps list is showing. Clearing sFocusView makes a second call a
     * no-op.
     */
    public static void dismissAllAppsBackground() {
        if (!Settings.isProductivityDockEnable() || !isInAllAppsList()) {
            return;
        }
        View view = sFocusView;
        if (view == null) {
            return;
        }
        view.setBackgroundResource(R.color.icon_hover_exit_bgcolor);
        sFocusView = null;
    }

    public static boolean isInAllAppsList() {
        Launcher launcher = Launcher.getLauncher();
        if (!(launcher instanceof DrawerLauncher)) {
            return false;
        }
        DrawerLauncher drawerLauncher = (DrawerLauncher) launcher;
        // Requires both the launcher type value 4 and a visible apps view.
        return Settings.getLauncherType() == 4
                && drawerLauncher.isAppsViewVisible();
    }

    public static void resetAllFocusEffect() {
        if (!Settings.isProductivityDockEnable()) {
            return;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        // With the scroll flag false, hover forwarding stops until SCROLL_RUNNABLE runs.
        setScrollState(false);
        setIsValidParam(false);
        dismissAllAppsBackground();
        LauncherGenericMotionListener.getInstance().dismissHover();
    }

    /**
     * Index 1 selects the y coordinate in the location arrays and is also passed to
     * getShowLocation.
     */
    private static final int Y_DIRECTION = 1;

    /**
     * Returns true when the hover position is not above the recycler view's top and either the
     * minimum navigation bar is set or the dragged icon's bottom fits inside the recycler view.
     * Example: top 200 and height 1000 give a bottom of 1200; icon y 1100 with padding 10 and
     * bitmap height 80 gives 1190, which is true, while y 1120 gives 1210, which is false.
     */
    public static boolean isHoverViewExceededAllAppContainer(HoverViewController hoverViewController, MotionEvent ev,
            View draggedIicon) {
        if (hoverViewController == null || ev == null || draggedIicon == null) {
            return false;
        }

        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || !(launcher instanceof DrawerLauncher)) {
            return false;
        }

        AllAppsContainerView allAppsView = ((DrawerLauncher) launcher).getAppsView();
        if (allAppsView == null) {
            return false;
        }

        View allAppView = allAppsView.getRecyclerView();
        if (allAppView == null) {
            return false;
        }

        int[] viewLocation = new int[2];
        allAppView.getLocationOnScreen(viewLocation);

        int[] location = new int[2];
        hoverViewController.getShowLocation((int) ev.getRawX(), (int) ev.getRawY(), location, Y_DIRECTION);
        if (location[Y_DIRECTION] < viewLocation[Y_DIRECTION]) {
            return false;
        }

        // The location array is reused and now holds the dragged icon's screen position.
        draggedIicon.getLocationOnScreen(location);
        if (launcher.getWorkspace() == null) {
            return false;
        }

        // A drag bitmap is rendered here only to get the icon's drawn height.
        Bitmap bitmap = launcher.getWorkspace().createDragBitmap(draggedIicon, 0);

        return launcher.getMinNavigationBar()
                || location[Y_DIRECTION] + draggedIicon.getPaddingTop() + bitmap.getHeight()
                <= viewLocation[Y_DIRECTION] + allAppView.getHeight();
    }

    public static boolean isInInHotArea() {
        return sIsInHotArea;
    }

    public static boolean isScrollEnd() {
        return sIsScrollEnd;
    }

    public static boolean isValidParam() {
        return sIsValidParam;
    }

    public static void setInHotArea(boolean inHotArea) {
        sIsInHotArea = inHotArea;
    }

    public static void setIsValidParam(boolean isValid) {
        sIsValidParam = isValid;
    }

    /**
     * Posted to mark scrolling finished; unlike setScrollState it ignores the productivity dock
     * setting.
     */
    public static final Runnable SCROLL_RUNNABLE = () -> sIsScrollEnd = true;
}
