package com.huawei.android.launcher.productive.rightclickmenu;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.productive.PcFolderIcon;
import com.huawei.android.launcher.productive.PcPopupContainerWithArrow;
import com.huawei.android.launcher.productive.rightclickmenu.preview.PcHomeProductivityPreviewController;

import java.util.Optional;

/**
 * The mouse on the PC desktop's icons: a press of the right button (or a long press of it) opens
 * the icon's menu in a PcRightMenuDialog at the pointer, the hover shows the task preview of a
 * dock icon. It keeps the open menu, the preview and the icon hidden behind a floating hover.
 */
public final class PcRightMenuListener implements View.OnGenericMotionListener {
    private static final PcRightMenuListener INSTANCE = new PcRightMenuListener();

    private PcRightMenuDialog mRightMenuDialog;

    private PcPopupContainerWithArrow mPopupContainer;

    private PcHomeProductivityPreviewController mPreviewController;

    private View mHiddenIcon;

    /** Whether a button of the mouse is down on an icon. */
    private boolean mIsButtonPressed;

    private boolean mIsRightButtonLongPressed;

    /** False while an icon's remove animation runs: no menu opens then. */
    private boolean mIsRemoveAnimationDone = true;

    private PcRightMenuListener() {
    }

    public static PcRightMenuListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_BUTTON_PRESS:
                setButtonState(true);
                if (event.getActionButton() == MotionEvent.BUTTON_SECONDARY) {
                    dismissHover(view);
                    showRightMenu(view);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_BUTTON_RELEASE:
                setButtonState(false);
                return false;
            case MotionEvent.ACTION_HOVER_ENTER:
                if (!mIsButtonPressed && !isShowing()) {
                    getPreviewController().showIconPreview(view);
                }
                return false;
            case MotionEvent.ACTION_HOVER_EXIT:
                // The preview goes a while after the pointer leaves, unless the pointer reaches it.
                getPreviewController().dismissDelay();
                return false;
            default:
                return false;
        }
    }

    private PcHomeProductivityPreviewController getPreviewController() {
        if (mPreviewController == null) {
            mPreviewController = new PcHomeProductivityPreviewController(this);
        }
        return mPreviewController;
    }

    /**
     * Opens the menu of the icon (an app or a folder) at the icon, closing one already open.
     */
    public void showRightMenu(View view) {
        if (view == null || !mIsRemoveAnimationDone) {
            return;
        }
        dismissRightMenu();
        Optional<PcPopupContainerWithArrow> container = view instanceof PcFolderIcon
                ? PcPopupContainerWithArrow.showForFolderIcon((PcFolderIcon) view)
                : view instanceof BubbleTextView
                ? PcPopupContainerWithArrow.showForIcon((BubbleTextView) view) : Optional.empty();
        if (!container.isPresent()) {
            return;
        }
        // A menu with no row (a folder with no action) is not shown.
        if (container.get().getChildCount() == 0) {
            container.get().close(false);
            return;
        }
        mPopupContainer = container.get();
        mRightMenuDialog = new PcRightMenuDialog(view.getContext());
        mRightMenuDialog.setDialogContentView(mPopupContainer);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        mRightMenuDialog.show(location[0], location[1]);
    }

    public void dismissRightMenu() {
        if (mRightMenuDialog != null && mRightMenuDialog.isShowing()) {
            mRightMenuDialog.dismiss();
        }
        mRightMenuDialog = null;
        mPopupContainer = null;
        mIsRightButtonLongPressed = false;
    }

    /** Closes the menus of the productivity (dock) mode: the right menu and the preview. */
    public void closeProductivityMenu() {
        dismissRightMenu();
        dismissHover();
    }

    public boolean isShowing() {
        return mRightMenuDialog != null && mRightMenuDialog.isShowing();
    }

    public boolean isRightMenuShowing() {
        return mRightMenuDialog != null && mRightMenuDialog.isRightMenuShowing();
    }

    public boolean checkRightMenuDialogTouchedOutside() {
        return mRightMenuDialog != null && mRightMenuDialog.isRightMenuTouchedOutside();
    }

    public void clearRightMenuDialogTouchedOutside() {
        if (mRightMenuDialog != null) {
            mRightMenuDialog.clearRightMenuTouchedOutside();
        }
    }

    public Optional<PcPopupContainerWithArrow> getPcPopupContainer() {
        return isShowing() ? Optional.ofNullable(mPopupContainer) : Optional.empty();
    }

    /** Closes the preview of whichever icon is hovered. */
    public void dismissHover() {
        if (mPreviewController != null && mPreviewController.isShowing()) {
            mPreviewController.dismissWithCleanData();
        }
    }

    /** Closes the preview if it belongs to the given icon. */
    public void dismissHover(View view) {
        if (mPreviewController != null && mPreviewController.getHoverView() == view) {
            dismissHover();
        }
    }

    public void setButtonState(boolean isPressed) {
        mIsButtonPressed = isPressed;
    }

    public void setIsRightButtonLongPressed(boolean isLongPressed) {
        mIsRightButtonLongPressed = isLongPressed;
    }

    public void setRemoveViewAnimationState(boolean isDone) {
        mIsRemoveAnimationDone = isDone;
    }

    /** Hides the icon while a floating copy of it hovers. */
    public void hideOriginalIcon(View view) {
        showIcon();
        mHiddenIcon = view;
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /** Shows the icon that hideOriginalIcon hid. */
    public void showIcon() {
        if (mHiddenIcon != null) {
            mHiddenIcon.setVisibility(View.VISIBLE);
            mHiddenIcon = null;
        }
    }
}
