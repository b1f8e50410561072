/*
 * Bar view shown in edit mode with two image buttons: abandon leaves edit mode, and apply applies
 * the current wisdom layout, sometimes after a confirmation dialog. The apply button starts
 * disabled when inflated, is disabled again while a confirmation is pending, and is re-enabled
 * when that dialog is cancelled or dismissed through dismissAlertDialog. On pad or full displays
 * the left and right padding are computed from the first CellLayout's shrunken edit-mode width
 * rather than taken from the layout XML.
 */
package com.huawei.android.launcher.wisdomlayout;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.productivity.ProductivityDeskFocusHelper;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

/**
 * 长条
 */
public class WisdomLayoutHatBar extends RelativeLayout implements View.OnClickListener {
    private ImageView mAbandonLayout;

    private ImageView mApplyLayout;

    private AlertDialog mAlertDialog;

    public WisdomLayoutHatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Because the padding getters are overridden, this writes the computed edit-mode padding
        // into the view's real padding at inflate time.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
        mAbandonLayout = (ImageView) findViewById(R.id.abandon_layout);
        mAbandonLayout.setOnClickListener(this);
        setViewAccessibilityDelegate(mAbandonLayout);
        mApplyLayout = (ImageView) findViewById(R.id.apply_layout);
        mApplyLayout.setOnClickListener(this);
        setViewAccessibilityDelegate(mApplyLayout);
        // Apply begins disabled; something else must call switchWisdomApplyButtonState(true)
        // before a tap on it does anything.
        switchWisdomApplyButtonState(false);
        setupTouchListener();
    }

    private void setupTouchListener() {
        // Key listeners are attached only when the productivity dock is enabled, which routes key
        // events on both buttons through the focus helper.
        if (Settings.isProductivityDockEnable()) {
            if (mAbandonLayout != null) {
                mAbandonLayout.setOnKeyListener(ProductivityDeskFocusHelper::handleIconKeyEvent);
            }
            if (mApplyLayout != null) {
                mApplyLayout.setOnKeyListener(ProductivityDeskFocusHelper::handleIconKeyEvent);
            }
        }
    }

    @Override
    public int getPaddingLeft() {
        if (Utilities.isPadOrFullDisplay()) {
            return getWisdomLayoutPaddingInEdit();
        }
        return super.getPaddingLeft();
    }

    @Override
    public int getPaddingRight() {
        if (Utilities.isPadOrFullDisplay()) {
            int padding = getWisdomLayoutPaddingInEdit();
            // With a vertical dock the right side also reserves the overview panel height so the
            // bar does not run under the panel.
            return Utilities.isVerticalDock(getContext())
                    ? padding + getResources().getDimensionPixelSize(R.dimen.overview_panel_height) : padding;
        }
        return super.getPaddingRight();
    }

    @Override
    public void onClick(View view) {
        Launcher launcher = Launcher.getLauncher();
        if (view == null || launcher == null) {
            Logger.warn("WisdomLayoutHatBar ", "onClick error for invalid param");
            return;
        }

        Workspace workspace = launcher.getWorkspace();
        // Clicks during a workspace state transition are ignored, so exiting or applying cannot
        // start mid-animation.
        if (workspace.isSwitchingState()) {
            Logger.warn("WisdomLayoutHatBar ", "onClick error workspace switch state");
            return;
        }

        switch (view.getId()) {
            case R.id.abandon_layout:
                launcher.exitEditMode();
                break;
            case R.id.apply_layout:
                if (!view.isEnabled()) {
                    return;
                }
                // Layout type -1 applies straight away; any other type first disables apply so
                // repeated taps cannot stack dialogs, then decides whether to confirm.
                if (WisdomLayoutManager.getInstance().getCurrentLayoutType() == -1) {
                    WisdomLayoutManager.getInstance().applyCurrentLayout(launcher, workspace);
                    workspace.hideSingleScreenSwitch();
                } else {
                    switchWisdomApplyButtonState(false);
                    checkShowWisdomDialog(Launcher.getLauncher());
                }
                break;
            default:
                Logger.warn("WisdomLayoutHatBar ", "onClick unknown view");
                break;
        }
    }

    private void checkShowWisdomDialog(Launcher launcher) {
        int type = WisdomLayoutUtil.getCurrentWisdomType();
        // Wisdom types -1 and 0 apply without asking; every other type shows the confirmation
        // dialog.
        if (type == -1 || type == 0) {
            applyWisdomLayout(launcher);
        } else {
            showWisdomDialog(launcher);
        }
    }

    private void applyWisdomLayout(Launcher launcher) {
        Workspace workspace = launcher.getWorkspace();
        WisdomLayoutManager.getInstance().applyCurrentLayout(launcher, workspace);
        workspace.hideSingleScreenSwitch();
    }

    private void showWisdomDialog(Launcher launcher) {
        AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
        View view = View.inflate(getContext(), R.layout.dialog_title_view, null);
        TextView messageTitle = view.findViewById(R.id.title_to_dialog);
        builder.setCustomTitle(view);
        messageTitle.setText(getResources().getString(R.string.wisdom_apply_dialog_original_title));
        builder.setMessage(getResources().getString(R.string.wisdom_apply_dialog_original_message));
        // Confirming applies the layout and leaves apply disabled; only the cancel paths turn it
        // back on.
        builder.setPositiveButton(launcher.getResources().getString(R.string.wisdom_apply_button),
            (dialog, which) -> applyWisdomLayout(launcher));
        builder.setNegativeButton(launcher.getResources().getString(R.string.cancel_action),
            (dialog, which) -> {
                dialog.cancel();
                switchWisdomApplyButtonState(true);
            });
        mAlertDialog = builder.create();
        // Touching outside cannot close the dialog, but back can, and that cancel runs the
        // listener below which re-enables apply.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(true);
        mAlertDialog.setOnCancelListener((dialog) -> switchWisdomApplyButtonState(true));
        // Clearing the field on dismiss lets dismissAlertDialog and getAlertDialog report no
        // dialog once it has closed.
        mAlertDialog.setOnDismissListener((dialog) -> mAlertDialog = null);
        mAlertDialog.show();
    }

    /**
     * 设置应用按钮状态
     *
     * @param state 状态 可用或不可用
     */
    public void switchWisdomApplyButtonState(boolean state) {
        if (mApplyLayout == null) {
            return;
        }
        mApplyLayout.setEnabled(state);
    }

    private int getWisdomLayoutPaddingInEdit() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return 0;
        }

        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return 0;
        }
        // Returns 0 when the launcher, the workspace or a CellLayout first child is missing, so
        // the bar then gets no side padding.
        View view = workspace.getChildAt(0);
        if (!(view instanceof CellLayout)) {
            return 0;
        }
        CellLayout layout = (CellLayout) view;
        float overviewUiShrinkFactor = workspace.getEditModeShrinkFactor();
        // Half of the width lost to shrinking; for a width of 1080 and a shrink factor of 0.8 this
        // is 1080 * 0.2 / 2 = 108 pixels.
        int cellLayoutPadding = (int) (layout.getWidth() * (1 - overviewUiShrinkFactor) / 2);
        if (Utilities.isVerticalDock(getContext())) {
            int offsetX = (int) layout.getX();
            // With a vertical dock a layout shifted left, say to x = -20, reduces the padding by
            // that amount, 108 becoming 88.
            if (offsetX < 0) {
                cellLayoutPadding += offsetX;
            }
        }
        return cellLayoutPadding;
    }

    private void setViewAccessibilityDelegate(View view) {
        if (view == null) {
            return;
        }
        view.setAccessibilityDelegate(new AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                if ((host == null) || (info == null)) {
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Reporting the Button class makes accessibility services announce these image
                // views as buttons.
                info.setClassName(Button.class.getName());
            }
        });
    }

    public void setAbandonLayoutTalkBack() {
        if (mAbandonLayout != null) {
            TalkBackUtils.handleAccessibilityHoverEvent(mAbandonLayout);
        }
    }

    public void dismissAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            // Dismissing here does not run the cancel listener, so apply is re-enabled explicitly.
            switchWisdomApplyButtonState(true);
            Logger.info("WisdomLayoutHatBar ", "dismissAlertDialog");
        }
    }

    public AlertDialog getAlertDialog() {
        return mAlertDialog;
    }
}
