package com.huawei.android.launcher.productive.hover;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.huawei.android.launcher.productive.PcCellNumCalculator;
import com.huawei.android.launcher.productive.PcHomeLauncher;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;
import com.huawei.android.launcher.productive.utils.PcDockUtils;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.Logger;

import java.util.Optional;

/**
 * Controls the floating hover view of a dragged icon.
 */
public class PcHoverViewController {
    private FloatingHoverView mHoverView = null;
    private Rect mBitmapArea = new Rect(0, 0, 0, 0);

    private Bitmap mIconBitmap = null;

    private InputMethodManager mInputMethodManager;

    /**
     * Stores the bitmap and its area for the next hover
     *
     * @param v the view being hovered
     * @param bitmap on bitmap draw drawable
     * @param sourceRect icon area in the bitmap
     * @param bitmapArea where mouse in the bitmap Area
     */
    public void startHover(View v, Bitmap bitmap, Rect sourceRect, Rect bitmapArea) {
        // The bitmap and area are only stored here; nothing is shown. If any argument is null or
        // the bitmap fails the legality check, the previously stored bitmap and area stay as they
        // were.
        if (v == null || !GraphicUtil.isBitmapLegal(bitmap) || sourceRect == null || bitmapArea == null) {
            Logger.warn("HoverViewController ", "startHover. Null params.");
            return;
        }

        mIconBitmap = bitmap;
        // Rect.set copies the coordinates into the existing field, so later changes to the
        // caller's rect do not move the hover.
        mBitmapArea.set(bitmapArea);
    }

    /**
     * Shows the floating hover view for the given view using the stored icon bitmap
     *
     * @param bitmap bitmap
     * @param v v
     */
    public void startHover(Bitmap bitmap, View v) {
        // The argument is only checked here. The hover view is built from mIconBitmap, which the
        // four-argument startHover stored.
        if (!GraphicUtil.isBitmapLegal(bitmap)) {
            return;
        }

        if (mInputMethodManager == null && PcHomeLauncher.getLauncher() != null) {
            mInputMethodManager = PcHomeLauncher.getLauncher().getSystemService(InputMethodManager.class);
        }

        if (mInputMethodManager != null) {
            mInputMethodManager.hideSoftInputFromWindow(v != null ? v.getWindowToken() : null, 0);
        }

        // remove last hover view
        if (mHoverView != null) {
            mHoverView.cancelAnimation();
            mHoverView.remove();
            mHoverView = null;
        }

        PcHomeLauncher pcHomeLauncher = PcHomeLauncher.getLauncher();
        ViewGroup dragLayer = Optional.ofNullable(pcHomeLauncher).map(PcHomeLauncher::getPcDragLayer)
                .map((layer) -> (ViewGroup) layer).orElse(null);
        // A dock icon's hover is hosted in the view group three levels above the icon rather than
        // in the drag layer.
        if (PcDockUtils.isViewInDock(v)) {
            dragLayer = getViewGroup(v, dragLayer);
        }
        // If this aborts, mHoverView stays null.
        if (pcHomeLauncher == null || dragLayer == null) {
            Logger.warn("HoverViewController ", "startHover. PcHomeLauncher or PcDragLayer is null");
            return;
        }
        // create the floating hover view on the chosen view group
        mHoverView = new FloatingHoverView(pcHomeLauncher, v, dragLayer, mIconBitmap);
        mHoverView.setIconUpdateCallback(new HoverIconUpdateCallback(v));
    }

    /**
     * get view group in parent View
     *
     * @param v parent View
     * @param dragLayer ViewGroup
     * @return ViewGroup
     */
    private ViewGroup getViewGroup(View v, ViewGroup dragLayer) {
        // Walks up at most three parents and stops at the first parent that is not a ViewGroup.
        // The fallback is returned only when the direct parent is not a ViewGroup.
        if (v.getParent() instanceof ViewGroup) {
            dragLayer = (ViewGroup) v.getParent();
            if (dragLayer.getParent() instanceof ViewGroup) {
                dragLayer = (ViewGroup) dragLayer.getParent();
                if (dragLayer.getParent() instanceof ViewGroup) {
                    dragLayer = (ViewGroup) dragLayer.getParent();
                }
            }
        }
        return dragLayer;
    }

    /**
     * Dereferences mIconBitmap and mHoverView without a null check, so a hover must already have
     * been started.
     */
    private void handleMoveEvent(int curX, int curY) {
        // calculate out the actual height to display the bitmap on the center.
        int xPos = mBitmapArea.left - mIconBitmap.getWidth() / 2;
        int yPos = mBitmapArea.top - mIconBitmap.getHeight() / 2;
        int iconSize = (int) PcCellNumCalculator.getInstance(PcHomeLauncher.getLauncher()).getIconSize(false);
        int curHeight = mIconBitmap.getHeight();
        int adjustHeight = curY - yPos;
        if (curHeight != 0) {
            // Scales the vertical offset by (iconSize / bitmap height) squared, in integer math.
            // For example, with an offset of 40, an icon size of 48 and a bitmap height of 96: 40
            // * 48 * 48 / (96 * 96) = 10. The zero check avoids dividing by zero.
            adjustHeight = adjustHeight * iconSize * iconSize / (curHeight * curHeight);
        }

        // keep the icon inside the hover view's height
        if (mIconBitmap.getHeight() * (FloatingDrawable.getScaleFactor() + 1f) / 2 + adjustHeight > mHoverView.getHeight()) {
            adjustHeight = mHoverView.getHeight() - (int) (mIconBitmap.getHeight() * (FloatingDrawable.getScaleFactor() + 1f) / 2);
        }
        // The horizontal offset is passed unscaled, measured from the centred bitmap position.
        mHoverView.onMove((curX - xPos), adjustHeight);
    }

    /**
     * move Event on hover View
     *
     * @param event MotionEvent event
     * @param position drag state: 0 begins the hover, 1 moves it, 2 exits it
     * @param isCellItemView not used here
     * @param view view
     * @param offsetY int offsetY
     * @return boolean
     */
    public boolean moveEvent(MotionEvent event, int position, boolean isCellItemView, View view, int offsetY) {
        if (event == null || view == null || PcHomeLauncher.getLauncher() == null) {
            return false;
        }
        int curX = (int) event.getRawX();
        // offsetY shifts only the raw Y coordinate. X is used as reported.
        int curY = (int) event.getRawY() + offsetY;
        // State 0 creates the view and then animates it using the stored bitmap's size. State 1
        // moves it only if state 0 made one.
        switch (position) {
            case 1:
                if (mHoverView != null && GraphicUtil.isBitmapLegal(mIconBitmap)) {
                    handleMoveEvent(curX, curY);
                }
                break;
            case 0:
                startHover(mIconBitmap, view);
                if (mHoverView != null && GraphicUtil.isBitmapLegal(mIconBitmap)) {
                    mHoverView.startFloatingAnimation(mIconBitmap.getWidth(), mIconBitmap.getHeight());
                }
                break;
            case 2:
                if (mHoverView != null) {
                    mHoverView.exitFloatingAnimation();
                }
                break;
            default:
        }
        // Returns true for every position, including unknown ones, once the arguments and the
        // launcher are non-null.
        return true;
    }

    /**
     * Cancels the hover animation and removes the hover view.
     */
    public void dismissHover() {
        if (mHoverView != null) {
            mHoverView.cancelAnimation();
            mHoverView.remove();
        }
    }

    /**
     * get IconBitmap
     *
     * @return mIconBitmap
     */
    public Bitmap getIconBitmap() {
        return mIconBitmap;
    }

    /**
     * set IconBitmap
     *
     * @param iconBitmap bitmap
     */
    public void setIconBitmap(Bitmap iconBitmap) {
        this.mIconBitmap = iconBitmap;
    }

    /**
     * handle icon visible status
     */
    private static class HoverIconUpdateCallback implements FloatingHoverView.IconUpdateCallback {
        /**
         * Keeps the hovered view so that hiding targets this icon. Showing passes no view.
         */
        private final View mHideView;

        HoverIconUpdateCallback(View view) {
            mHideView = view;
        }

        @Override
        public void hideOriginalIcon() {
            PcRightMenuListener.getInstance().hideOriginalIcon(mHideView);
        }

        @Override
        public void showOriginalIcon() {
            PcRightMenuListener.getInstance().showIcon();
        }
    }
}
