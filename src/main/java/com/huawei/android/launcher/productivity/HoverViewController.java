/*
 * Keeps the state for a floating copy of a launcher icon that follows pointer motion. The first
 * startHover records the icon's bitmap, its scale in the drag layer, the move and start areas, and
 * whether the icon is a deep shortcut. moveEvent then uses those fields: it creates and shows a
 * HoverView for action 0, moves it for action 1 and removes it for action 2. Any existing
 * HoverView is cancelled and removed before a new one is built, so one controller drives at most
 * one at a time.
 */
package com.huawei.android.launcher.productivity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.productivity.utilities.ProductivityFocusUtilities;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

/**
 * View controller: which responsible for display or hide productivity shortcut
 *
 */
public class HoverViewController {
    private HoverView mHoverView = null;
    /**
     * Area the pointer travels in; getShowLocation scales positions against half its width and
     * half its height.
     */
    private Rect mMoveArea = null;
    /**
     * Area where the icon bitmap starts; its top-left corner is the show position for action 0 and
     * the offset passed on each move.
     */
    private Rect mBitmapArea = null;
    private Bitmap mIconBitmap = null;
    private float mIconScale = 1f;
    /**
     * Set by the first startHover and passed to each HoverView that the second startHover builds.
     */
    private boolean mIsShortcut = false;
    private InputMethodManager mInputMethodManager;

    /**
     * StartHover
     *
     * @param iconView iconView
     * @param bitmap   bitmap
     * @param moveArea moveArea
     * @param initArea iniArea
     */
    public void startHover(View iconView, Bitmap bitmap, Rect moveArea, Rect initArea) {
        if (iconView == null || !GraphicUtil.isBitmapLegal(bitmap) || moveArea == null || initArea == null) {
            Logger.warn("HoverViewController ", "startHover. Null params.");
            return;
        }
        int[] out = new int[2];
        // The drag layer writes the icon's location into out and returns its scale; the location
        // is not kept. Without a launcher, the scale from an earlier call is reused, or 1 on the
        // first call.
        if (Launcher.getLauncher() != null) {
            // get scale of original iconView
            mIconScale = Launcher.getLauncher().getDragLayer().getLocationInDragLayer(iconView, out);
        }
        mIconBitmap = bitmap;
        mMoveArea = moveArea;
        mBitmapArea = initArea;
        if (ProductivityFocusUtilities.isDeepShortcut(iconView)) {
            mIsShortcut = true;
        } else {
            mIsShortcut = false;
        }
    }

    /**
     * StartHover
     *
     * @param bitmap    bitmap
     * @param iconScale iconScale
     * @param hostView  host view
     */
    public void startHover(Bitmap bitmap, float iconScale, View hostView) {
        // When the bitmap fails the check, nothing changes, including the keyboard and any current
        // hover view.
        if (!GraphicUtil.isBitmapLegal(bitmap)) {
            return;
        }

        // to hide the soft keyboard, if user use shortcut in edit text.
        if (mInputMethodManager == null && Launcher.getLauncher() != null) {
            // The manager is looked up once and cached for later calls.
            mInputMethodManager = Launcher.getLauncher().getSystemService(InputMethodManager.class);
        }

        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(hostView != null ? hostView.getWindowToken() : null, 0);
        }
        // An earlier hover view is cancelled and removed first, since the field is about to be
        // replaced.
        if (mHoverView != null) {
            mHoverView.cancelAnimation(false);
            mHoverView.remove(true);
        }
        if (Launcher.getLauncher() == null) {
            Logger.warn("HoverViewController ", "startHover. Null launcher");
            return;
        }
        mHoverView = new HoverView(Launcher.getLauncher(), bitmap, iconScale, mIsShortcut, hostView);
    }

    /**
     * MotionEvent Listener
     *
     * @param offset   raw x
     * @param xyOffset raw y with offset
     */
    private void handleMoveEvent(int offset, int xyOffset) {
        if (mBitmapArea == null || mHoverView == null) {
            return;
        }
        // Passes the raw pointer position and the start area's top-left corner; nothing happens
        // until startHover has set the area and a hover view exists.
        int[] raw = new int[] {offset, xyOffset};
        int[] offsetTemp = new int[] {mBitmapArea.left, mBitmapArea.top};
        mHoverView.move(raw, offsetTemp);
    }

    /**
     * MoveEvent Listener
     *
     * @param motionEvent product motion event
     */
    public boolean moveEvent(MotionEvent motionEvent, int action, boolean isMoveAndUp, View hostView, int xyOffset) {
        if (motionEvent == null || hostView == null || Launcher.getLauncher() == null) {
            return false;
        }

        int offset = (int) motionEvent.getRawX();
        // Adds the caller's vertical offset to the raw screen y; x gets no offset.
        xyOffset = (int) motionEvent.getRawY() + xyOffset;
        // action: 0 shows the hover view, 1 moves it, 2 removes it
        switch (action) {
            case 0:
                // Inside the all-apps list with invalid parameters, the original icon is shown
                // again and no hover view is made.
                if (AllAppsListFocusHelper.isInAllAppsList() && !AllAppsListFocusHelper.isValidParam()) {
                    LauncherGenericMotionListener.getInstance().showIcon();
                    break;
                }
                // Needs a bitmap set by the first startHover or by setIconBitmap.
                if (!GraphicUtil.isBitmapLegal(mIconBitmap)) {
                    break;
                }
                startHover(mIconBitmap, mIconScale, hostView);
                LauncherGenericMotionListener.getInstance().hideOriginalIcon(hostView);
                int[] raw = new int[2];
                // action is 0 here, which equals MotionEvent.ACTION_DOWN, so getShowLocation
                // returns the start area's top-left corner; if the move area is unset, raw stays
                // at 0, 0.
                getShowLocation(offset, xyOffset, raw, action);
                mHoverView.show(raw);
                break;
            case 1:
                handleMoveEvent(offset, xyOffset);
                break;
            case 2:
                if (mHoverView != null) {
                    // A move-then-up removal uses cancelAnimation(false) and remove(true), the
                    // same pair as dismissHover; otherwise both flags are swapped.
                    if (isMoveAndUp) {
                        mHoverView.cancelAnimation(false);
                        mHoverView.remove(true);
                    } else {
                        mHoverView.cancelAnimation(true);
                        mHoverView.remove(false);
                    }
                }
                break;
            default:
                break;
        }
        // Once the null checks pass, returns true for any action, including unknown ones.
        return true;
    }

    /**
     * Dismiss hover view
     */
    public void dismissHover() {
        if (mHoverView != null) {
            mHoverView.cancelAnimation(false);
            mHoverView.remove(true);
        }
    }

    public boolean isHoverShowing() {
        // A hover view counts as showing only while it is attached to a parent.
        return mHoverView != null && mHoverView.getParent() != null;
    }

    /**
     * Calculate show location
     *
     * @param x      initial x
     * @param y      initial y
     * @param out    calculated location
     * @param action action down or action move
     */
    public void getShowLocation(int x, int y, int[] out, int action) {
        if (mMoveArea == null || mBitmapArea == null) {
            return;
        }
        // Half sizes are taken with integer division before the cast, so a width of 101 gives 50.
        float offsetWidthFrac = (float) ((mMoveArea.right - mMoveArea.left) / 2);
        float offsetHeightFrac = (float) ((mMoveArea.bottom - mMoveArea.top) / 2);
        if (action == MotionEvent.ACTION_DOWN) {
            out[0] = mBitmapArea.left;
            out[1] = mBitmapArea.top;
        } else {
            // Each axis turns the pointer's distance from the area's start into half-area units
            // and scales it by 30; for example, left 0, width 200 and x 150 give 0 + (150 / 100) *
            // 30 = 45.
            out[0] = (int) (mMoveArea.left + ((x - mMoveArea.left) / offsetWidthFrac) * 30f);
            out[1] = (int) (mMoveArea.top + ((y - mMoveArea.top) / offsetHeightFrac) * 30f);
        }
    }

    /**
     * Get iconBitmap
     *
     * @return iconBitmap
     */
    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    /**
     * Set iconBitmap
     *
     * @param iconBitmap iconBitmap
     */
    public void setIconBitmap(Bitmap iconBitmap) {
        this.mIconBitmap = iconBitmap;
    }
}
