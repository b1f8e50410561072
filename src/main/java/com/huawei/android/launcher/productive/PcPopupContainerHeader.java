/*
 * Builds the header row of the PC-mode shortcut popup, with one inflated item per drop action
 * code. Callers bind a shortcut or a folder, may switch to single-view mode, then call
 * addDropActionView once per code. Each call maps the code to a label and an icon and wires click
 * and hover listeners, plus menu, key and focus listeners when show-more is enabled. A click runs
 * the command on the bound shortcut, or else on the folder, and reports it. For some remove codes
 * it schedules blank-screen cleanup, and it always closes the popup. setWeight spreads the items
 * evenly once more than one has been added.
 */
package com.huawei.android.launcher.productive;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.popup.PopupItemView;
import com.huawei.android.launcher.productivity.LauncherMenuListener;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.system.RtlUtil;

public class PcPopupContainerHeader extends PopupItemView {
    /**
     * Looked up in onFinishInflate; addDropActionView, setWeight and getActionsViewByIndex rely on
     * inflation having finished.
     */
    private LinearLayout mActionsView;

    /**
     * This field and mActionName point at the most recently added item's views, and are
     * overwritten by each addDropActionView call.
     */
    private ImageView mActionIcon;

    private TextView mActionName;

    /**
     * In single-view mode the listeners go on the whole container instead of on each item.
     */
    private boolean mIsSingleDropView = false;

    private ShortcutInfo mShortcutInfo;

    private FolderInfo mFolderInfo;

    /**
     * Shared by all items. Hover enter paints the drag colour and hover exit the hide colour;
     * every non-null event returns true, so hover events are consumed.
     */
    private View.OnHoverListener mOnHoverListener = new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                if (view == null || event == null) {
                    Logger.warn("PopupContainerHeader ", "onHover input param is null.");
                    return false;
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        view.setBackgroundColor(getResources().getColor(R.color.dock_drag_color,
                            getContext().getTheme()));
                        break;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        view.setBackgroundColor(getResources().getColor(R.color.dock_hide_color,
                            getContext().getTheme()));
                        break;
                    default:
                        break;
                }
                return true;
            }
        };

    /**
     * Taken once, when the view is built. addDropActionView casts it to Activity to get the layout
     * inflater.
     */
    private PcHomeLauncher mLauncher = PcHomeLauncher.getLauncher();

    public PcPopupContainerHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PcPopupContainerHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        // Sets the direction from the resources before the base class finishes inflation.
        setLayoutDirection(
            (RtlUtil.isRtl(getResources())) ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
        super.onFinishInflate();
        mActionsView = findViewById(R.id.header_actions);
        // With TalkBack on, focus is cleared from the action row.
        if (TalkBackUtils.isTalkbackEnabled()) {
            mActionsView.clearFocus();
        }
    }

    public void bindShortcut(ShortcutInfo shortcutInfo) {
        mShortcutInfo = shortcutInfo;
    }

    public void bindFolder(FolderInfo folderInfo) {
        mFolderInfo = folderInfo;
    }

    public void setSingleView(boolean isSingleDropView) {
        mIsSingleDropView = isSingleDropView;
    }

    /**
     * An unknown code yields no command, and then no item is added. The item is inflated
     * unattached and then added explicitly to the actions row.
     */
    public void addDropActionView(int action) {
        final PcDropActionCommand command = PcDropActionCommand.getDropActionCommand(action);
        if (command == null) {
            Logger.warn("PopupContainerHeader  addDropActionView failed.");
            return;
        }
        LayoutInflater inflater = ((Activity)mLauncher).getLayoutInflater();
        View actionView =
            inflater.inflate(mIsSingleDropView ? R.layout.pc_single_popup_menu_item
                : R.layout.pc_popup_menu_item, this, false);
        mActionsView.addView(actionView);
        View child = actionView.findViewById(R.id.popup_item_text);
        if (child instanceof TextView) {
            mActionName = (TextView)child;
        }
        child = actionView.findViewById(R.id.popup_item_icon);
        if (child instanceof ImageView) {
            mActionIcon = (ImageView)child;
        }
        initActionView(command);
        // Text size is applied after initActionView has set the label.
        DropActionHelper.setPopupContainerTextSize(mActionName);
        // In single-view mode each call replaces the container's click listener, so clicks run the
        // command added last.
        if (mIsSingleDropView) {
            mActionsView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleOnClickEvent(command);
                    }
                });
            mActionsView.setOnHoverListener(mOnHoverListener);
        } else {
            actionView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        handleOnClickEvent(command);
                    }
                });
            actionView.setOnHoverListener(mOnHoverListener);
        }
        if (Settings.isProductivityShowMoreEnable()) {
            if (mIsSingleDropView) {
                mActionsView.setOnGenericMotionListener(LauncherMenuListener.getInstance());
                mActionsView.setOnKeyListener(LauncherMenuListener.getInstance());
                mActionsView.setOnFocusChangeListener(new LauncherMenuListener.FocusChangeListener());
                mActionsView.setDefaultFocusHighlightEnabled(false);
            } else {
                actionView.setOnGenericMotionListener(LauncherMenuListener.getInstance());
                actionView.setOnKeyListener(LauncherMenuListener.getInstance());
                actionView.setOnFocusChangeListener(new LauncherMenuListener.FocusChangeListener());
                actionView.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    /**
     * The reported label is read from mActionName, before the command runs.
     */
    private void handleOnClickEvent(PcDropActionCommand command) {
        final String popupItemText =
            (mActionName.getText() != null) ? mActionName.getText().toString() : "";
        // A bound shortcut takes precedence; the folder is used only when no shortcut is bound.
        if (mShortcutInfo != null) {
            command.doAction(mLauncher, mShortcutInfo);
            if (LauncherReporterUtils.isOneKeyLockOrContacts(mShortcutInfo)) {
                Logger.ii("PopupContainerHeader  widget delete. intent = "
                    + mShortcutInfo.mIntent);
            }
            // The last report flag is true only for action code 9; folder clicks always pass
            // false.
            ProductivityReporter.reportClickAppMenu(mLauncher, mShortcutInfo, popupItemText,
                command.getAction() == 9);
        } else if (mFolderInfo != null) {
            command.doAction(mLauncher, mFolderInfo);
            ProductivityReporter.reportClickAppMenu(mLauncher, mFolderInfo, popupItemText, false);
        } else {
            Logger.info("PopupContainerHeader  mShortcutInfo is null and mFolderInfo is null.");
        }
        int action = command.getAction();
        // Codes 2, 7 and 8 schedule blank-screen removal. Code 9 shares their remove label but
        // does not schedule it.
        if (action == 2 || action == 7 || action == 8) {
            findAndRemoveBlankScreens(mLauncher);
        }
        // The popup closes even when nothing was bound and no command ran.
        mLauncher.closeShortcutsContainer(true);
    }

    public void setWeight() {
        if (mActionsView == null) {
            Logger.info("PopupContainerHeader  mActionsView is null.");
            return;
        }
        int actionCnt = mActionsView.getChildCount();
        // With a single item nothing changes. With three items, each gets weight 1 and so takes a
        // third of the spare width; each child must use LinearLayout.LayoutParams for the cast.
        if (actionCnt > 1) {
            for (int counter = 0; counter < actionCnt; counter++) {
                LinearLayout.LayoutParams viewParam =
                    (LinearLayout.LayoutParams)mActionsView.getChildAt(counter).getLayoutParams();
                viewParam.weight = 1.0f;
            }
        }
    }

    /**
     * Maps an action code to the label and icon of its command (PcDropActionCommand). Codes 2, 7,
     * 8 and 9 share the remove entry. Codes without a branch, such as 3, leave the view as
     * inflated, since both ids must be set.
     */
    private void initActionView(PcDropActionCommand command) {
        // -1 marks "no resource chosen" and blocks the update below.
        int actionTextResId = -1;
        int actionIconResId = -1;
        int action = command.getAction();
        if (action == 0) {
            actionTextResId = R.string.share_label;
            actionIconResId = R.drawable.ic_public_share;
        } else if (action == 1) {
            actionTextResId = R.string.uninstall_drop_target_label;
            actionIconResId = R.drawable.pc_ic_uninstall;
        } else if (action == 2 || action == 7 || action == 8 || action == 9) {
            actionTextResId = R.string.remove_drop_target_label;
            actionIconResId = R.drawable.pc_ic_remove;
        } else if (action == 4) {
            actionTextResId = R.string.close_clone_app_label_new;
            actionIconResId = R.drawable.ic_public_avatar_off;
        } else if (action == 5) {
            actionTextResId = R.string.pc_menu_multiple_choice;
            actionIconResId = R.drawable.pc_ic_multiple_choice;
        } else if (action == 6) {
            actionTextResId = R.string.drop_screen;
            actionIconResId = R.drawable.ic_public_screencast;
        } else if (action == 10) {
            actionTextResId = R.string.pccast_open_new_window;
            actionIconResId = R.drawable.ic_pccast_open_new_window;
        } else if (action == 11) {
            actionTextResId = R.string.pc_menu_close_app;
            actionIconResId = R.drawable.pc_ic_close_app;
        } else if (action == 12) {
            actionTextResId = R.string.pc_menu_add_to_dock;
            actionIconResId = R.drawable.pc_ic_add_to_dock;
        } else {
            Logger.info("PopupContainerHeader  action not match.");
        }
        if (actionTextResId != -1 && actionIconResId != -1) {
            mActionName.setText(actionTextResId);
            mActionIcon.setImageResource(actionIconResId);
        }
    }

    public View getActionsViewByIndex(int index) {
        // Out-of-range indexes return null. For example, index 2 with two children returns null.
        if (index < 0 || index >= mActionsView.getChildCount()) {
            return null;
        }
        return mActionsView.getChildAt(index);
    }

    /**
     * Static, so other callers can use it too. It runs one second later on the launcher's handler,
     * reads the workspace only at that time, and skips the cleanup when the workspace is null.
     */
    public static void findAndRemoveBlankScreens(final PcHomeLauncher launcher) {
        if (launcher == null) {
            return;
        }
        launcher.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (launcher == null) {
                    return;
                }
                PcWorkspace workspace = launcher.getWorkspace();
                if (workspace != null) {
                    workspace.findAndRemoveBlankScreens();
                }
            }
        }, 1000L);
    }

    public LinearLayout getActionsView() {
        return mActionsView;
    }
}
