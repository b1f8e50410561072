package com.huawei.android.launcher.productivity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.Folder;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.productivity.preview.ProductivityPreviewController;

/**
 * The mouse pointer over the desktop-style (productivity) home screen: hovering an icon lifts an
 * enlarged copy of it that follows the pointer a little, hovering a dock icon shows the previews
 * of its app's windows, and pressing a button, opening the edit mode or leaving drops both; a right click on
 * an icon opens its menu.
 */
public final class LauncherGenericMotionListener implements View.OnGenericMotionListener {
    private static final int HOVER_SHOW = 0;
    private static final int HOVER_MOVE = 1;
    private static final int HOVER_REMOVE = 2;
    private static final LauncherGenericMotionListener INSTANCE = new LauncherGenericMotionListener();

    private final HoverViewController mHoverViewController = new HoverViewController();
    private ProductivityPreviewController mPreviewController;
    private View mCurrentHoverView;
    private View mHiddenIcon;
    private View mFolder;
    private View mRightPressView;
    private float mRightPressX;
    private boolean mIsButtonPressed;
    private boolean mIsRightPressWidget;
    private boolean mIsEnterBitmap;
    private boolean mIsUnlockAnimationEnd = true;
    private boolean mIsRemoveViewAnimating;

    private LauncherGenericMotionListener() {
    }

    public static LauncherGenericMotionListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        // A right click on an icon (released where it was pressed) opens the icon's menu, as on the all-apps list's icons.
        boolean isRightPressed = event.isButtonPressed(MotionEvent.BUTTON_SECONDARY);
        if (event.getActionMasked() == MotionEvent.ACTION_BUTTON_PRESS && isRightPressed) {
            setButtonState(true);
            dismissHover();
            mRightPressView = view;
            mRightPressX = event.getRawX();
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_BUTTON_RELEASE && !isRightPressed && view == mRightPressView) {
            mRightPressView = null;
            if (Math.abs(event.getRawX() - mRightPressX) <= 1.0f && view instanceof Popupable) {
                PopupContainerWithArrow.showForIcon((Popupable) view);
                ProductivityReporter.reportRightClick(view.getContext(), view, event);
            }
            return true;
        }
        if (Settings.isProductivityDockEnable()) {
            handleActionMasked(event, view);
        }
        return false;
    }

    /**
     * Follows the pointer entering, moving over and leaving a view of the home screen.
     */
    public void handleActionMasked(MotionEvent event, View view) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_HOVER_ENTER:
                if (!mIsUnlockAnimationEnd) {
                    break;
                }
                mIsButtonPressed = false;
                mCurrentHoverView = view;
                getPreviewController().showIconPreview(view);
                startHover(event, view);
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                if (mIsEnterBitmap && view == mCurrentHoverView) {
                    mHoverViewController.moveEvent(event, HOVER_MOVE, false, view, 0);
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                getPreviewController().dismissDelay();
                if (view == mCurrentHoverView) {
                    dismissHover();
                }
                break;
            default:
                break;
        }
    }

    private void startHover(MotionEvent event, View view) {
        Launcher launcher = Launcher.getLauncher();
        if (mIsButtonPressed || launcher == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        DragLayer dragLayer = launcher.getDragLayer();
        int[] location = new int[2];
        float scale = dragLayer.getLocationInDragLayer(view, location);
        Rect area = new Rect(location[0], location[1], location[0] + Math.round(view.getWidth() * scale),
                location[1] + Math.round(view.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        mHoverViewController.startHover(view, bitmap, area, new Rect(area));
        mIsEnterBitmap = mHoverViewController.moveEvent(event, HOVER_SHOW, false, view, 0);
    }

    private ProductivityPreviewController getPreviewController() {
        if (mPreviewController == null) {
            mPreviewController = new ProductivityPreviewController(this);
            mPreviewController.initPreviewLayout();
        }
        return mPreviewController;
    }

    public View getCurrentHoverView() {
        return mCurrentHoverView;
    }

    public void clearCurrentHoverView() {
        mCurrentHoverView = null;
    }

    /**
     * Whether the enlarged copy of the hovered icon is shown.
     */
    public boolean isEnterBitmap() {
        return mIsEnterBitmap;
    }

    /**
     * Drops the enlarged copy and shows the icon again.
     */
    public void dismissHover() {
        mHoverViewController.dismissHover();
        mIsEnterBitmap = false;
        showIcon();
    }

    /**
     * Drops the enlarged copy if it is the given view's.
     */
    public void dismissHover(View view) {
        if (view == mCurrentHoverView) {
            dismissHover();
        }
    }

    /**
     * Builds the preview window again, for the dock's new look after a configuration change.
     */
    public void reInitPreviewLayout() {
        if (mPreviewController != null) {
            mPreviewController.dismissWithCleanData();
            mPreviewController.initPreviewLayout();
        }
    }

    /**
     * Closes the menu of a right click on the home screen.
     */
    public void closeProductivityMenu() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && launcher.getWorkspace() != null
                && launcher.getWorkspace().getLauncherPopHelper() != null) {
            launcher.getWorkspace().getLauncherPopHelper().dismissEmptyMenu();
        }
    }

    /**
     * The dock's unlock animation ended (true) or started (false); no icon is lifted while it runs.
     */
    public void setLauncherUnlockAnimationState(boolean isEnd) {
        mIsUnlockAnimationEnd = isEnd;
        if (!isEnd) {
            dismissHover();
        }
    }

    /**
     * Whether a dock icon is being animated away, during which the dock keeps its shown count.
     */
    public boolean getRemoveViewAnimationState() {
        return mIsRemoveViewAnimating;
    }

    public void setRemoveViewAnimationState(boolean isAnimating) {
        mIsRemoveViewAnimating = isAnimating;
    }

    public void dismissPreview() {
        if (mPreviewController != null) {
            mPreviewController.dismissWithCleanData();
        }
    }

    /**
     * Hides the icon while its enlarged copy stands over it.
     */
    public void hideOriginalIcon(View icon) {
        showIcon();
        mHiddenIcon = icon;
        // Transparent, not invisible: an invisible view takes no pointer, and so would lose the hover at once.
        icon.setAlpha(0f);
    }

    public void showIcon() {
        if (mHiddenIcon != null) {
            mHiddenIcon.setAlpha(1f);
            mHiddenIcon = null;
        }
    }

    /**
     * A mouse button is down (no hover effects until the pointer enters a view again).
     */
    public void setButtonState(boolean isPressed) {
        mIsButtonPressed = isPressed;
    }

    public boolean getRightPressWidgetState() {
        return mIsRightPressWidget;
    }

    public void setRightPressWidgetState(boolean isRightPressWidget) {
        mIsRightPressWidget = isRightPressWidget;
    }

    /**
     * The icon clicked last; a folder icon opens its folder.
     */
    public void setFolder(View openView) {
        mFolder = openView;
    }

    /**
     * Whether the hovered icon lies in the folder opened from the icon clicked last.
     */
    public boolean isInFolder() {
        if (!(mFolder instanceof FolderIcon) || mCurrentHoverView == null) {
            return false;
        }
        Folder folder = ((FolderIcon) mFolder).getFolder();
        for (ViewParent parent = mCurrentHoverView.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == folder) {
                return true;
            }
        }
        return false;
    }

    /**
     * The icons change their scale in and out of the edit mode, so a lifted copy is dropped.
     */
    public void notifyEditModeStateChanged() {
        dismissHover();
    }
}
