/*
 * Builds the row of drop-down action items at the top of a launcher popup for one bound item, and
 * runs the chosen action when an item is clicked. A caller binds the item and sets the single,
 * multi-vertical and card flags, then calls an add method once per command. Each add inflates an
 * item, fills its label and icon, and attaches click, accessibility and focus listeners. Labels
 * come from the command's own resource ids, from a dynamic title and bitmap, or from a fixed table
 * keyed by action code. A click runs handleOnClickEvent, which checks that the popup is still
 * open, runs the command, sends reports, schedules blank-screen cleanup and may close the popup;
 * setWeight and deleteLastDividerView tidy the row afterwards.
 */
package com.huawei.android.launcher.popup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.GridPagedWorkspace;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.composite.datareporter.EventDataRecorder;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.utils.BaseSystemSwitchUtils;
import com.huawei.android.launcher.abilityform.utils.FontUtils;
import com.huawei.android.launcher.abilityform.utils.SystemSwitchUtilsManager;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.cardfolder.CreateCardFolderFormCommand;
import com.huawei.android.launcher.model.DropActionCommand;
import com.huawei.android.launcher.model.DynamicMenuCommand;
import com.huawei.android.launcher.productivity.LauncherMenuListener;
import com.huawei.android.launcher.productivity.report.ProductivityReporter;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.utils.DropActionHelper;
import com.huawei.android.launcher.utils.GraphicUtil;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.external.RemoveSuggestionHelper;
import com.huawei.android.launcher.utils.thread.Executors;

import java.util.Locale;

public class PopupContainerHeader extends PopupItemView {
    /**
     * Container that holds the action items and the dividers between them; it is looked up in
     * onFinishInflate, and until then the add methods log a warning and return.
     */
    private LinearLayout mActionsView;
    /**
     * Label of the item being filled, or of the item last clicked; handleOnClickEvent reads its
     * text for reporting, so each item's click listener points it back at that item's own label.
     */
    private TextView mActionName;
    private ImageView mActionIcon;
    /**
     * This flag, mIsMultiVerticalDropView and mIsCard are read when an item is added, so their
     * setters must run before the add calls.
     */
    private boolean mIsSingleDropView = false;
    private boolean mIsMultiVerticalDropView = false;
    private Launcher mLauncher;
    /**
     * Item the commands act on; bindItemInfo must run first, because command creation, label fixes
     * and click handling all read it.
     */
    private ItemInfo mItemInfo;
    private boolean mIsCard = false;
    /**
     * Whether current drop action view is last view in the PopupContainerWithArrow.
     */
    private boolean mIsLastDropActionView = false;

    public PopupContainerHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupContainerHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Can be null; each add method checks it and skips the item.
        mLauncher = Launcher.getLauncher(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mActionsView = findViewById(R.id.actions_view);
        // While TalkBack is on, any focus the container took during inflation is dropped.
        if (TalkBackUtils.isTalkbackEnabled()) {
            mActionsView.clearFocus();
        }
    }

    /**
     * Builds the command for the bound item and action type; the overload logs and ignores a null
     * command.
     */
    public void addDropActionView(int DropActionType) {
        final DropActionCommand command =
                DropActionCommand.getDropActionCommand(mItemInfo, DropActionType);
        addDropActionView(command);
    }

    /**
     * Append drop action view to DropActionView
     *
     * @param command command
     */
    public void addDropActionView(final DropActionCommand command) {
        if (command == null || mLauncher == null || mActionsView == null) {
            Logger.warn("PopupContainerHeader ", "addDropActionView input params invalid");
            return;
        }
        // Inflated with this view as parent only for layout params, then attached to the actions
        // container instead.
        View actionsView = mLauncher.getLayoutInflater().inflate(R.layout.header_single_item, this,
                false);
        // Screen readers announce every item added here as clickable; a null node info returns
        // before the default setup runs.
        actionsView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                if (info == null) {
                    Logger.warn("PopupContainerHeader ",
                            "onInitializeAccessibilityNodeInfo param is null");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.setClickable(true);
            }
        });
        // A divider goes before every item except the first, so three commands give item, divider,
        // item, divider, item, which is five children.
        if (mActionsView.getChildCount() != 0) {
            final View dividerItem = mLauncher.getLayoutInflater().
            inflate(R.layout.divider_item, this, false);
            mActionsView.addView(dividerItem);
        }
        mActionsView.addView(actionsView);
        // These fields point at the most recently added item until an item is clicked, and
        // initActionView writes into them, so they must be set first.
        mActionName = actionsView.findViewById(R.id.action_name);
        // Local copy of this item's label so the click listener can restore mActionName after
        // later adds have overwritten it.
        final TextView actionName = mActionName;
        mActionIcon = actionsView.findViewById(R.id.action_icon);
        initActionView(command);
        FontUtils.limitShortcutsTextSize(getContext(), mActionName, actionsView);
        DropActionHelper.setTextLineSpacingIfNeed(mActionName);
        // With a single plain item, the whole container takes the click, and mActionName still
        // points at that item's label; in every other case each item takes its own click.
        if (mIsSingleDropView && !mIsMultiVerticalDropView && !mIsCard) {
            // 只有单个非卡片下拉项时，把整个操作区域作为点击区域
            mActionsView.setOnClickListener(view -> handleOnClickEvent(command));
        } else {
            // Restores this item's label before handling, so the reported text belongs to the item
            // that was clicked.
            actionsView.setOnClickListener(view -> {
                mActionName = actionName;
                handleOnClickEvent(command);
            });
        }
        // Menu, key and focus listeners go on the container in single non-vertical mode, otherwise
        // on the item; unlike the click branch, this test ignores mIsCard.
        if (Settings.isProductivityShowMoreEnable()) {
            if (mIsSingleDropView && !mIsMultiVerticalDropView) {
                mActionsView.setOnGenericMotionListener(LauncherMenuListener.getInstance());
                mActionsView.setOnKeyListener(LauncherMenuListener.getInstance());
                mActionsView.setOnFocusChangeListener(new LauncherMenuListener.FocusChangeListener());
                mActionsView.setDefaultFocusHighlightEnabled(false);
            } else {
                actionsView.setOnGenericMotionListener(LauncherMenuListener.getInstance());
                actionsView.setOnKeyListener(LauncherMenuListener.getInstance());
                actionsView.setOnFocusChangeListener(new LauncherMenuListener.FocusChangeListener());
                actionsView.setDefaultFocusHighlightEnabled(false);
            }
        }
    }

    /**
     * Card-folder-guide variant: adds no dividers, leaves the item without a click listener, and
     * keeps it enabled and tagged only for a CreateCardFolderFormCommand, disabling it otherwise.
     */
    public void addDropActionViewInCardFolderGuide(final DropActionCommand command) {
        if (command == null || mLauncher == null || mActionsView == null) {
            Logger.warn("PopupContainerHeader ",
                    "addDropActionViewInCardFolderGuide input params invalid");
            return;
        }
        View actionsView = mLauncher.getLayoutInflater().inflate(R.layout.header_single_item, this,
                false);
        actionsView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host,
                    AccessibilityNodeInfo info) {
                if (info == null) {
                    Logger.warn("PopupContainerHeader ",
                            "onInitializeAccessibilityNodeInfo param is null");
                    return;
                }
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Only the create-card-folder item is announced as clickable.
                if (command instanceof CreateCardFolderFormCommand) {
                    info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                    info.setClickable(true);
                }
            }
        });
        mActionsView.addView(actionsView);
        mActionName = actionsView.findViewById(R.id.action_name);
        mActionIcon = actionsView.findViewById(R.id.action_icon);
        initActionView(command);
        FontUtils.limitShortcutsTextSize(getContext(), mActionName, actionsView);
        DropActionHelper.setTextLineSpacingIfNeed(mActionName);
        if (command instanceof CreateCardFolderFormCommand) {
            actionsView.setTag("change_to_card_folder");
        } else {
            actionsView.setEnabled(false);
        }
        actionsView.setOnClickListener(null);
        if (Settings.isProductivityShowMoreEnable() &&
                (command instanceof CreateCardFolderFormCommand)) {
            actionsView.setOnGenericMotionListener(LauncherMenuListener.getInstance());
            actionsView.setOnKeyListener(LauncherMenuListener.getInstance());
            actionsView.setOnFocusChangeListener(new LauncherMenuListener.FocusChangeListener());
            actionsView.setDefaultFocusHighlightEnabled(false);
        }
    }

    /**
     * 点击前需判断是否在动画过程中，组合卡片在动画过程中不响应点击
     *
     * @param command 下拉页点击的图标
     */
    private void handleOnClickEvent(final DropActionCommand command) {
        // Guards run in order: the popup must still be open, a combination card must not be
        // animating, and a workspace must exist; any failure drops the click.
        if (Launcher.getLauncher() == null
                || Launcher.getLauncher().getOpenShortcutsContainer() == null
                || !Launcher.getLauncher().getOpenShortcutsContainer().isOpen()) {
            Logger.info("PopupContainerHeader ", "pop container has been closed, not handle this click event");
            return;
        }
        // Only clicks on combination items are ignored during the popup animation; other items
        // proceed.
        if (PopupContainerWithArrow.isInAnimating() && isClickOnFormCombination()) {
            Logger.info("PopupContainerHeader ", "pop container is in animating, ignore the click event");
            return;
        }
        if (Launcher.getLauncher().getWorkspace() == null) {
            return;
        }
        // The label text is captured before the action runs and is used only for the productivity
        // report.
        String text = "";
        if (mActionName.getText() != null) {
            text = mActionName.getText().toString();
        }
        // Action 9 goes to the suggestion-removal path when a dialog may be shown; that path skips
        // both leaving temporary edit mode and the direct doAction call.
        if (command.getAction() == 9
                && RemoveSuggestionHelper.isSuggestionCanShowDialog(mLauncher, mItemInfo)) {
            handleRemoveSuggestion(command);
        } else {
            exitFormCombinationTempEditMode(mItemInfo);
            command.doAction(mLauncher, mItemInfo);
        }
        reportAbilityFormShortcutMenu(command);
        // For one-key-lock or contacts items, the screen field is the workspace index of the
        // screen id when the container is -100, and the raw screen id otherwise.
        if (LauncherReporterUtils.isOneKeyLockOrContacts(mItemInfo)) {
            LauncherReporter.reportData(mLauncher, 876,
                    "{\"widgetDelete\":\"%s\", \"cellX\":\"%s\", \"cellY\":\"%s\",\"screenId\":\"%s\"}",
                    mItemInfo.getTargetComponent().toShortString(), mItemInfo.getCellX(),
                    mItemInfo.getCellY(),
                    mItemInfo.getContainer() == -100L
                            ? Launcher.getLauncher().getWorkspace().
                            getScreenIndexById(mItemInfo.getScreenId())
                            : mItemInfo.getScreenId());
            Logger.info("PopupContainerHeader ",
                    " widget delete. intent = " + mItemInfo.getIntent());
        }
        // The last argument is true only for action 7.
        ProductivityReporter.reportClickAppMenu(mLauncher, mItemInfo, text,
                command.getAction() == 7);
        findAndRemoveBlankScreensIfNeed(command);
        // The popup closes when the command asks for it, or for a versatile ability form with
        // action 10; otherwise it stays open.
        if (command.isNeedCloseImmediately() || (mItemInfo instanceof LauncherAbilityFormInfo
                && ((LauncherAbilityFormInfo) mItemInfo).isVersatileCard()
                && command.getAction() == 10)) {
            mLauncher.closeShortcutsContainer(true);
        }
    }

    private boolean isClickOnFormCombination() {
        // False for a null item; true for item type 12 or for any member of an ability combination
        // group.
        return mItemInfo != null
                && (mItemInfo.getItemType() == 12
                || AbilityFormUtil.isInAbilityCombinationGroup(mItemInfo));
    }

    private void exitFormCombinationTempEditMode(ItemInfo itemIfno) {
        // Acts only while TalkBack is on, clearing all resize frames for combination items.
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (mItemInfo instanceof FormCombinationInfo
                || AbilityFormUtil.isInAbilityCombinationGroup(itemIfno)) {
            mLauncher.getDragLayer().clearAllResizeFrames();
        }
    }

    private void findAndRemoveBlankScreensIfNeed(DropActionCommand command) {
        Logger.info("PopupContainerHeader ", String.format(Locale.ENGLISH,
                "findAndRemoveBlankScreensIfNeed action:%s, mItemInfo.getContainer:%s",
                command.getAction(), mItemInfo.getContainer()));
        // 对指定的操作类型执行空白页删除，组合卡内的项除外
        switch (command.getAction()) {
        case 2:
        case 9:
            if (mItemInfo.getContainer() > 0) {
                Logger.info("PopupContainerHeader ", "current item belong to FormCombination, return !!!");
                return;
            }
        case 5:
        case 6:
            findAndRemoveBlankScreens(mLauncher);
            break;
        default:
            break;
        }
    }

    private void handleRemoveSuggestion(final DropActionCommand command) {
        // Only ability forms are handled; for other items this path does nothing.
        if (mItemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo launcherAbilityFormInfo = (LauncherAbilityFormInfo) mItemInfo;
            EventDataRecorder.getInstance().notifyRemoveForm(
                    launcherAbilityFormInfo, removedResult -> {
                        // A false result means the form was not removed by the recorder, so the
                        // command runs instead; on true, nothing more happens.
                        if (!removedResult) {
                            // Posting to the main executor runs doAction on the main thread,
                            // whatever thread the callback arrives on.
                            Executors.MAIN_EXECUTOR.execute(() -> {
                                command.doAction(mLauncher, mItemInfo);
                            });
                        }
                    });
        }
    }

    /**
     * Sets an equal layout weight on each child view when there is more than one child view.
     */
    public void setWeight() {
        if (mActionsView == null) {
            Logger.info("PopupContainerHeader ", "mActionsView is null.");
            return;
        }
        int childCount = mActionsView.getChildCount();
        // Dividers are children too, so they also get weight 1; item, divider, item gives three
        // equal weights, and a single child is left unchanged.
        if (childCount > 1) {
            for (int i = 0; i < childCount; i++) {
                View child = mActionsView.getChildAt(i);
                ViewGroup.LayoutParams params = child.getLayoutParams();
                if (params instanceof LinearLayout.LayoutParams) {
                    ((LinearLayout.LayoutParams) params).weight = 1.0f;
                }
            }
        }
    }

    private void initActionView(final DropActionCommand command) {
        // When the command supplies its own label and icon, only the stack-group fix applies; the
        // ShortcutInfo fix is skipped.
        if (initActionViewByCommand(command)) {
            fixTextForAbilityStackGroup(command.getAction());
            return;
        }
        // -1 means no table entry; unmatched codes such as 6, 12, 15 or 19 keep the layout's
        // default label and icon and skip both fixes.
        int actionIconResId = -1;
        int actionTitleResId = -1;
        switch (command.getAction()) {
        case 0:
            actionTitleResId = R.string.share_label;
            actionIconResId = R.drawable.ic_public_share;
            break;
        case 1:
            actionTitleResId = R.string.delete_target_uninstall_label;
            actionIconResId = R.drawable.ic_public_delete;
            break;
        case 3:
            actionTitleResId = R.string.close_clone_app_label_new;
            actionIconResId = R.drawable.ic_public_avatar_off;
            break;
        case 4:
            actionTitleResId = R.string.drop_screen;
            actionIconResId = R.drawable.ic_public_screencast;
            break;
        // Codes 2, 5 and 9 share the remove label and icon; code 7 sets the same values in its own
        // case.
        case 2:
        case 5:
        case 9:
            actionTitleResId = R.string.icon_remove;
            actionIconResId = R.drawable.ic_public_remove;
            break;
        case 7:
            actionTitleResId = R.string.icon_remove;
            actionIconResId = R.drawable.ic_public_remove;
            break;
        case 11:
            actionTitleResId = R.string.power_save_edit_state_title;
            actionIconResId = R.drawable.ic_edit;
            break;
        case 8:
            actionTitleResId = R.string.pccast_open_new_window;
            actionIconResId = R.drawable.ic_pccast_open_new_window;
            break;
        case 10:
            // Ability forms get the "manage more" label, and any other item gets the plain manage
            // label.
            if (mItemInfo instanceof LauncherAbilityFormInfo) {
                actionTitleResId = R.string.ability_form_manage_more;
            } else {
                actionTitleResId = R.string.ability_form_manage;
            }
            actionIconResId = R.drawable.ic_ability_form_manage;
            break;
        default:
            Logger.info("PopupContainerHeader ", "action not match.");
            break;
        }
        if (actionTitleResId != -1) {
            mActionName.setText(actionTitleResId);
            mActionIcon.setImageResource(actionIconResId);
            fixTextForAbilityStackGroup(command.getAction());
            fixTextForShortcutInfo(command.getAction());
        }
    }

    private void fixTextForAbilityStackGroup(int action) {
        // Relabels only actions 15, 9, 19 and 11, and only for items in an ability stack or
        // combination group.
        if (action == 15
                || action == 9
                || action == 19
                || action == 11) {
            ItemInfo itemInfo = mItemInfo;
            if (!AbilityFormUtil.isInAbilityStackGroup(itemInfo)
                    && !AbilityFormUtil.isInAbilityCombinationGroup(itemInfo)) {
                return;
            }
            Context context = Launcher.getLauncher();
            if (context == null) {
                return;
            }
            // 点击组合卡内单个卡片时，认为是操作组合卡，进行指定信息替换
            if (mItemInfo instanceof FormCombinationInfo) {
                if (action == 15) {
                    mActionName.setText(String.format(Locale.ENGLISH,
                            context.getString(R.string.form_stack_remove_card), itemInfo.getTitle()));
                }
                // If the long-pressed view carries ability form info, that card's title replaces
                // the combination's in the labels below.
                Object longClickedTag = Launcher.getLauncher().getLongClickedView().getTag();
                if (longClickedTag instanceof LauncherAbilityFormInfo) {
                    itemInfo = (LauncherAbilityFormInfo) longClickedTag;
                }
            }
            // Read after the swap above, so action 11 shows the long-pressed card's raw title,
            // while 9 and 19 use the trimmed title.
            CharSequence itemTitle = itemInfo.getTitle();
            switch (action) {
            case 9:
                setActionName(R.string.form_stack_remove_card, getFixTitle(itemInfo));
                return;
            case 19:
                setActionName(R.string.form_stack_add_recommend_servcie, getFixTitle(itemInfo));
                return;
            case 11:
                setActionName(R.string.form_combination_stack_edit_element_card,
                        itemTitle);
                return;
            default:
                return;
            }
        }
    }

    /**
     * Returns the trimmed text after the first "|": "Group|  Weather " gives "Weather". A title
     * that is empty, has no "|", or ends with "|" is returned unchanged.
     */
    private String getFixTitle(ItemInfo itemInfo) {
        String title = Utils.getTitle(itemInfo);
        if (TextUtils.isEmpty(title)) {
            Logger.warn("PopupContainerHeader ", "getFixTitle title is invalid");
            return title;
        }
        if (!title.contains("|")) {
            return title;
        }
        int beginIndex = title.indexOf("|") + 1;
        if (beginIndex >= title.length()) {
            Logger.warn("PopupContainerHeader ", "getFixTitle beginIndex is invalid");
            return title;
        }
        return title.substring(beginIndex).trim();
    }

    /**
     * Fills the format pattern with the title using English locale rules; it leaves the label
     * unchanged when there is no launcher.
     */
    private void setActionName(int resId, CharSequence title) {
        Context context = Launcher.getLauncher();
        if (context == null) {
            return;
        }
        String stringPattern = context.getString(resId);
        mActionName.setText(String.format(Locale.ENGLISH, stringPattern, title));
    }

    private void fixTextForShortcutInfo(int action) {
        // 点击组合卡内单个非内建卡片时，认为是操作组合卡，进行指定信息替换
        // 此时更新ItemInfo，ShortcutInfo,标题
        if (action == 2) {
            ItemInfo itemInfo = mItemInfo;
            if (mItemInfo instanceof FormCombinationInfo) {
                Object longClickedTag = Launcher.getLauncher().getLongClickedView().getTag();
                if (longClickedTag instanceof ShortcutInfo) {
                    itemInfo = (ShortcutInfo) longClickedTag;
                }
            }
            // Shortcuts whose container type is -100 keep the table label; all other shortcuts get
            // the remove-card pattern with their title.
            if (itemInfo instanceof ShortcutInfo
                    && itemInfo.getContainerType() != -100) {
                Context context = Launcher.getLauncher();
                // 系统开关需要通过开关工具类获取名称
                if (itemInfo instanceof SystemSwitchInfo) {
                    fixTextForSystemSwitchInfo((SystemSwitchInfo) itemInfo);
                } else {
                    String stringPattern =
                            context.getString(R.string.form_stack_remove_card);
                    mActionName.setText(String.format(Locale.ENGLISH, stringPattern, itemInfo.getTitle()));
                }
            }
        }
    }

    /**
     * Leaves the earlier label in place when there is no launcher or no utility exists for the
     * switch type.
     */
    private void fixTextForSystemSwitchInfo(SystemSwitchInfo systemSwitchInfo) {
        Context context = Launcher.getLauncher();
        if (context == null) {
            return;
        }
        BaseSystemSwitchUtils systemSwitchUtil =
                SystemSwitchUtilsManager.getSwitchUtil(context,
                        systemSwitchInfo.getSystemSwitchType());
        if (systemSwitchUtil == null) {
            return;
        }
        String switchTitle = systemSwitchUtil.getTitle(context, systemSwitchInfo);
        String stringPatter = context.getString(R.string.form_stack_remove_card);
        mActionName.setText(String.format(Locale.ENGLISH, stringPatter, switchTitle));
    }

    /**
     * 根据DropActionCommand的属性设置ActionName以及ActionIcon
     *
     * @param command DropActionCommand
     * @return true or false
     */
    private boolean initActionViewByCommand(DropActionCommand command) {
        // Both resource ids must be positive; if either is missing, the dynamic check follows.
        if (command.getTitleId() > 0 && command.getIconId() > 0) {
            mActionName.setText(command.getTitleId());
            mActionIcon.setImageResource(command.getIconId());
            return true;
        }
        // A dynamic command is used only with a non-empty title and a bitmap that passes the
        // legality check.
        if (command instanceof DynamicMenuCommand) {
            DynamicMenuCommand dynamicMenuCommand = (DynamicMenuCommand) command;
            if (!TextUtils.isEmpty(dynamicMenuCommand.getTitle())
                    && GraphicUtil.isBitmapLegal(dynamicMenuCommand.getIcon())) {
                mActionName.setText(dynamicMenuCommand.getTitle());
                mActionIcon.setImageBitmap(dynamicMenuCommand.getIcon());
                return true;
            }
        }
        return false;
    }

    /**
     * 当最后一项是分割线时，删除该分割线
     */
    public void deleteLastDividerView() {
        // Removes the last child only when there are at least two children and the last one is a
        // LinearLayout containing a divider view; a lone child is never removed.
        if (mActionsView == null) {
            return;
        }
        int childCount = mActionsView.getChildCount();
        if (childCount > 1) {
            View view = mActionsView.getChildAt(childCount - 1);
            if (view instanceof LinearLayout) {
                View divider = view.findViewById(R.id.divider);
                if (divider != null) {
                    mActionsView.removeView(view);
                }
            }
        }
    }

    /**
     * Returns the view at 'index' relative to all the specific module shortcut item views
     *
     * @param index view location
     * @return View
     */
    public View getActionsViewByIndex(int index) {
        View childView = null;
        // Indexes count dividers as well: with item, divider, item, index 1 returns the divider,
        // and an index out of range returns null.
        int maxIndex = mActionsView.getChildCount();
        // 判断index是否在正常范围内
        if (index >= 0 && index < maxIndex) {
            childView = mActionsView.getChildAt(index);
        }
        return childView;
    }

    /**
     * remove blank screens and do move if need
     *
     * @param launcher launcher
     */
    public static void findAndRemoveBlankScreens(final Launcher launcher) {
        if (launcher == null) {
            return;
        }
        // Runs one second later on the launcher's handler, fetching the workspace only when the
        // task runs; being static, it can be called without a header instance.
        launcher.getHandler().postDelayed(() -> {
            if (launcher == null) {
                return;
            }
            GridPagedWorkspace gridPagedWorkspace = launcher.getWorkspace();
            if (gridPagedWorkspace != null) {
                gridPagedWorkspace.findAndRemoveBlankScreens();
            }
        }, 1000);
    }

    /**
     * 上报服务卡片相关菜单的点击事件
     *
     * @param command DropActionCommand
     */
    private void reportAbilityFormShortcutMenu(DropActionCommand command) {
        // Ability forms report action 10 and action 9 with different fixed arguments, each
        // followed by a matching child event; other action codes send nothing here.
        if (mItemInfo instanceof LauncherAbilityFormInfo) {
            if (command.getAction() == 10) {
                AbilityFormReporterUtil.reportAbilityFormEnterShortcutMenu(mLauncher,
                        (LauncherAbilityFormInfo) mItemInfo, true,
                        1, 0);
                AbilityFormReporterUtil.reportChildEvent(
                        (LauncherAbilityFormInfo) mItemInfo, 1,
                        true);
            }
            if (command.getAction() == 9) {
                AbilityFormReporterUtil.reportAbilityFormEnterShortcutMenu(mLauncher,
                        (LauncherAbilityFormInfo) mItemInfo, true,
                        2, 1);
                AbilityFormReporterUtil.reportChildEvent(
                        (LauncherAbilityFormInfo) mItemInfo, 2,
                        true);
            }
        }
        // For app shortcuts, only action 10 is reported.
        if (mItemInfo instanceof ShortcutInfo) {
            if (command.getAction() == 10) {
                AbilityFormReporterUtil.reportAppToManageCard(mLauncher, (ShortcutInfo) mItemInfo);
            }
        }
    }

    public void bindItemInfo(ItemInfo itemInfo) {
        mItemInfo = itemInfo;
    }

    public LinearLayout getActionsView() {
        return mActionsView;
    }

    public void setIsLastDropActionView(boolean isLastDropActionView) {
        mIsLastDropActionView = isLastDropActionView;
    }

    public void setMultiVerticalView(boolean isMultiVerticalDropView) {
        mIsMultiVerticalDropView = isMultiVerticalDropView;
    }

    public void setSingleView(boolean isSingleView) {
        mIsSingleDropView = isSingleView;
    }

    public void setTypeIsCard(boolean mIsCard) {
        this.mIsCard = mIsCard;
    }
}
