/*
 * Presenter for the form-combination edit sheet that connects an edit view with its model. The
 * constructor reads how many ability forms exist and their limit, and initView fills the preview,
 * template and choose-panel areas from the model's current info. Clicks and drops add item copies
 * to the preview grid after duplicate, limit and free-cell checks, and remove buttons undo them;
 * the running count mCurrentAbilityFormCount moves with each add and remove. onConfirmClick checks
 * workspace space, removes the original combination from the workspace, commits the model, closes
 * the sheets and starts the add animation. onClose cancels the model unless a confirm went ahead.
 */
package com.huawei.android.launcher.abilityform.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.formcombination.AddFormCombinationAnimController;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.IFormCombinationModel;
import com.huawei.android.launcher.abilityform.view.IFormCombinationParentView;
import com.huawei.android.launcher.abilityform.view.PreviewItemWrapperView;
import com.huawei.android.launcher.abilityform.view.builder.BaseCombinationChildFactory;
import com.huawei.android.launcher.abilityform.view.builder.IFormCombinationChildFactory;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.exitapp.AppSwitchUtil;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.shortcut.RepeatShortcutCheckUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * 卡片组合编辑页面presenter
 *
 */
public class FormCombinationPresenter {
    /**
     * Log tag shared by every log call in this presenter.
     */
    private static final String TAG = "FormCombinationPresenter";

    /**
     * Page size handed to the child factory; it is not read anywhere else here.
     */
    private static final int MAX_NUM_PER_PAGE = 3;

    /**
     * Supplies the preview area, the free-cell lookup and the add/remove view hooks.
     */
    private final IFormCombinationParentView mEditView;

    /**
     * Holds both the pre-edit (original) and the in-progress (current) combination info.
     */
    private final IFormCombinationModel mEditModel;

    /**
     * Builds the inner view for each item; generateChildView wraps that view.
     */
    private final IFormCombinationChildFactory mChildFactory;

    /**
     * Set in onConfirmClick once the confirm goes ahead, not when that call returns early. Once it
     * is set, onClose no longer calls onCancel on the model.
     */
    private boolean mIsConfirm = false;

    /**
     * Read once in the constructor and never refreshed during the edit.
     */
    private int mAbilityFormLimits;

    /**
     * Starts from the form count at construction and is moved by plus or minus one by
     * refreshAbilityFormCount on each add or remove of a LauncherAbilityFormInfo.
     */
    private int mCurrentAbilityFormCount;

    public FormCombinationPresenter(IFormCombinationParentView view, IFormCombinationModel model) {
        this.mEditView = view;
        this.mEditModel = model;
        // The view's preview area must already exist here, because the factory is bound to it for
        // the presenter's whole life.
        mChildFactory = new BaseCombinationChildFactory(view.getPreviewArea(), MAX_NUM_PER_PAGE);
        mCurrentAbilityFormCount = AbilityFormUtil.calculateAbilityFormCounts();
        mAbilityFormLimits = AbilityFormUtil.getAbilityFormLimits();
        Logger.info(TAG, " mAbilityFormLimits:" + mAbilityFormLimits + " mCurrentAbilityFormCount:"
                + mCurrentAbilityFormCount);
    }

    /**
     * 初始化卡片组合编辑view
     */
    public void initView() {
        initPreviewArea();
        initTemplateArea();
        initPanelViewArea();
    }

    /**
     * 点击icon，将其加入预览区
     *
     * @param itemInfo        icon数据对象
     * @param draggableItemVg 添加view
     */
    public void onItemViewClick(ItemInfo itemInfo, View draggableItemVg) {
        // 拷贝一份数据，用于添加到卡片组合
        ItemInfo info = FormCombinationInfo.copyItemInfo(itemInfo);
        // The check runs on the clicked item, not the copy. A duplicate shows a toast with the
        // item title, is reported with result code 1 and adds nothing.
        if (haveRepeatShortcut(itemInfo)) {
            Context ctx = mEditView.getPreviewArea().getContext();
            LauncherApplication.showToast(ctx.getString(R.string.shortcut_duplicate_toast, itemInfo.getTitle()),
                    Toast.LENGTH_LONG);
            LauncherReporterUtils.reportAddItemForFormCombination(ctx, info, mEditModel.getCurrentInfo(),
                    false, 1);
            return;
        }

        // 添加新的卡片组合到编辑view的时候，需要删除info中的id
        deleteAbilityFormId(info);
        // 检查是否超过限制
        if (isExceedAbilityFormLimits(itemInfo)) {
            // isExceedAbilityFormLimits has already shown the limit toast, so this path only logs
            // and reports code 2.
            Logger.info(TAG, "onItemViewClick, ability form is exceed limits");
            LauncherReporterUtils.reportAddItemForFormCombination(mEditView.getPreviewArea().getContext(), info,
                    mEditModel.getCurrentInfo(), false, 2);
            return;
        }

        // With canEmptyCell true the view is asked for a free area that fits the spans, and that
        // cell is written into the copy. A negative x or y means no area fits, and this is
        // reported as code 3.
        CellLayoutParams cellLayoutParams = generateLayoutParams(info, true);
        if (cellLayoutParams.getCellX() < 0 || cellLayoutParams.getCellY() < 0) {
            LauncherApplication.showToast(R.string.form_combination_not_enough_space, Toast.LENGTH_SHORT);
            Logger.info(TAG, "not valid area for new item");
            LauncherReporterUtils.reportAddItemForFormCombination(mEditView.getPreviewArea().getContext(), info,
                    mEditModel.getCurrentInfo(), false, 3);
            return;
        }
        // isNeedFormHolder false keeps the host's default view visible. A null result returns
        // without any report or toast.
        View childView = generateChildView(info, false);
        if (Objects.isNull(childView)) {
            Logger.info(TAG, "onItemViewClick, child view is null");
            return;
        }
        // Centers the view inside its cell for the model's current form layout, before the view is
        // placed.
        FormCombinationLayoutUtils.setViewCenterInParentCell(childView.getContext(), mEditModel.getCurrentFormLayout(),
                info, childView);
        info.setCellX(cellLayoutParams.getCellX()).setCellY(cellLayoutParams.getCellY());
        // The count and the model change only when the view accepts the child. The count is
        // checked against the clicked item, while the model receives the copy with the new cell.
        boolean isAdd = mEditView.addItemForPanelClick(childView, cellLayoutParams, true, draggableItemVg);
        if (isAdd) {
            refreshAbilityFormCount(true, itemInfo);
            mEditModel.onItemAdded(info);
            LauncherReporterUtils.reportAddItemForFormCombination(mEditView.getPreviewArea().getContext(), info,
                    mEditModel.getCurrentInfo(), false, 0);
        }

    }

    /**
     * Items that are not ability forms never change the count. There is no clamping: two removals
     * from 1 give -1.
     */
    private void refreshAbilityFormCount(boolean isAdd, ItemInfo itemInfo) {
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return;
        }
        if (isAdd) {
            mCurrentAbilityFormCount += 1;
        } else {
            mCurrentAbilityFormCount -= 1;
        }
        Logger.info(TAG, "refreshAbilityFormCount:" + mCurrentAbilityFormCount);
    }

    /**
     * 判断是否超过限制
     *
     * @param itemInfo iteminfo
     * @return 是否超过能添加的限制
     */
    public boolean isExceedAbilityFormLimits(ItemInfo itemInfo) {
        // Non-form items are never limited.
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        // Worked case: with limit 5 and count 5, the sum 6 is greater than 5, so the add is
        // blocked and the toast shows. With count 4, the sum 5 is not greater than 5, so the add
        // is allowed.
        if ((mCurrentAbilityFormCount + 1) > mAbilityFormLimits) {
            LauncherApplication.showToast(R.string.ability_form_reached_limit, Toast.LENGTH_SHORT);
            Logger.info(TAG, "abilityForm exceeds limits");
            return true;
        }
        return false;
    }

    /**
     * Applied in onItemViewClick to the copy made from the clicked item, not to the item passed
     * in. The form id is set to 0 for a form newly added to the combination.
     */
    private void deleteAbilityFormId(ItemInfo info) {
        if (!(info instanceof LauncherAbilityFormInfo)) {
            return;
        }
        // 卡片组合中可添加卡片，新添加的卡片需要作处理，将原id变成0
        LauncherAbilityFormInfo itemInfo = (LauncherAbilityFormInfo) info;
        itemInfo.setFormId(0L);
    }

    /**
     * 初始化预览区view
     */
    private void initPreviewArea() {
        // Rebuilds the preview from the model's current info: the grid first, then one wrapped
        // view per stored child.
        FormCombinationInfo formCombinationInfo = mEditModel.getCurrentInfo();
        // 初始化网格信息
        int formLayout = formCombinationInfo.getFormLayout();
        CellLayoutInfo cellLayoutInfo = FormCombinationLayoutUtils.calculateCellLayoutInfo(formLayout);
        mEditView.initWorkspace(cellLayoutInfo, formLayout, formCombinationInfo);

        // Children whose view can't be built or placed are collected and handed to deleteDirtyData
        // after the loop, so the child list is not changed while it is being iterated.
        List<ItemInfo> itemInfos = formCombinationInfo.getChildList();
        List<ItemInfo> dirtyItemInfos = new ArrayList<>();
        for (ItemInfo itemInfo : itemInfos) {
            // isNeedFormHolder true hides the host's default view for children that already exist.
            View iconView = generateChildView(itemInfo, true);
            if (Objects.isNull(iconView)) {
                dirtyItemInfos.add(itemInfo);
                continue;
            }
            // Existing children keep their stored cell; no free-area search is made.
            CellLayoutParams layoutParams = generateLayoutParams(itemInfo, false);
            FormCombinationLayoutUtils.setViewCenterInParentCell(iconView.getContext(),
                    mEditModel.getCurrentFormLayout(), itemInfo, iconView);
            boolean isAdd = mEditView.addItemForPanelClick(iconView, layoutParams, false, iconView);
            if (!isAdd) {
                dirtyItemInfos.add(itemInfo);
            }
        }
        // 删除发生错误的数据信息
        mEditModel.deleteDirtyData(dirtyItemInfos);
    }

    /**
     * 生成预览区、选择面板区、drag区的view
     *
     * @param itemInfo         需要转换成view的数据对象
     * @param isNeedFormHolder 是否需要卡片容器来加载卡片控件
     * @return 包装后的子view，生成失败时返回null
     */
    public View generateChildView(final ItemInfo itemInfo, boolean isNeedFormHolder) {
        // The preview area is both the inflation parent and the source of the context, so a
        // missing area or context yields null.
        ViewGroup viewGroup = mEditView.getPreviewArea();
        if (Objects.isNull(viewGroup)) {
            Logger.info(TAG, " generateChildView viewGroup is null");
            return null;
        }
        final Context context = viewGroup.getContext();
        if (Objects.isNull(context)) {
            Logger.info(TAG, " generateChildView context is null");
            return null;
        }
        // The factory is always called with true. isNeedFormHolder only decides whether
        // hideDefaultView runs below.
        Optional<View> hostView = mChildFactory.generateChildView(itemInfo, true);
        View childView = hostView.isPresent() ? hostView.get() : null;
        if (Objects.isNull(childView)) {
            return null;
        }
        if (isNeedFormHolder && childView instanceof AbilityFormHostView) {
            ((AbilityFormHostView) childView).hideDefaultView();
        }
        if (childView instanceof AbilityFormHostView) {
            // 设置卡片圆角
            Resources resources = context.getResources();
            if (resources != null) {
                // Converts 11 dp to pixels. For example, density 3.0 gives 33 px of corner radius.
                float cornerRadius = resources.getDisplayMetrics().density * 11.0F;
                ((AbilityFormHostView) childView).setRoundCorners(cornerRadius);
            }
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attach set to false, so the caller decides where it is placed. A layout
        // root that isn't a PreviewItemWrapperView gives null.
        final PreviewItemWrapperView iconView = tryInflate(inflater, viewGroup);
        if (Objects.isNull(iconView)) {
            return null;
        }
        iconView.refreshConstraintRelation(childView);
        // The tag carries the item info, so later code can read the data back from the wrapper.
        iconView.setTag(itemInfo);
        ImageButton removeIcon = iconView.findViewById(R.id.form_combination_remove);
        // The listener captures this item and receives the button itself; onRemoveIconClick
        // removes the button's parent, the wrapper, with animation.
        removeIcon.setOnClickListener(view -> onRemoveIconClick(view, itemInfo, true));
        return iconView;
    }

    private PreviewItemWrapperView tryInflate(LayoutInflater inflater, ViewGroup viewGroup) {
        View rtn = inflater.inflate(R.layout.form_combination_preview_item_wrapper, viewGroup, false);
        return rtn instanceof PreviewItemWrapperView ? (PreviewItemWrapperView) rtn : null;
    }

    /**
     * Without a View parent, nothing changes: neither the count, the view nor the model.
     */
    private void onRemoveIconClick(View iconView, ItemInfo itemInfo, boolean isAnimate) {
        Logger.info(TAG, "remove icon clicked, info:" + itemInfo + " isAnimate:" + isAnimate);
        if (iconView == null || !(iconView.getParent() instanceof View)) {
            Logger.warn(TAG, "remove icon has no valid parent view");
            return;
        }
        // The count is lowered before the view and the model are updated.
        refreshAbilityFormCount(false, itemInfo);

        View itemWrapperView = (View) iconView.getParent();
        mEditView.onItemRemoved(itemWrapperView, itemInfo, isAnimate);
        mEditModel.onItemRemoved(itemInfo);
        LauncherReporterUtils.reportRemoveItemForFormCombination(mEditView.getPreviewArea().getContext(),
                mEditModel.getCurrentInfo(), itemInfo);
    }

    /**
     * 通过卡片在预览区网格的位置、卡片大小信息，创建一个过程参数
     *
     * @param itemInfo       参数实体包含卡片大小信息
     * @param canEmptyCell   是否自动查询空闲位置
     * @return cellLayoutParams 过程参数
     */
    private CellLayoutParams generateLayoutParams(ItemInfo itemInfo, boolean canEmptyCell) {
        // false places the item at its stored cell. true searches for a free area and writes the
        // result into itemInfo, even when it is negative, so the caller must check it.
        if (!canEmptyCell) {
            return new CellLayoutParams(itemInfo.getCellX(), itemInfo.getCellY(), itemInfo.getSpanX(),
                    itemInfo.getSpanY());
        }
        Spans spans = new Spans(itemInfo.getSpanX(), itemInfo.getSpanY());
        Point emptyCell = mEditView.getVacantArea(spans);
        itemInfo.setCellX(emptyCell.x).setCellY(emptyCell.y);
        return new CellLayoutParams(emptyCell.x, emptyCell.y, itemInfo.getSpanX(), itemInfo.getSpanY());
    }

    /**
     * 初始化模板区view
     */
    private void initTemplateArea() {
        mEditView.initTemplate();
    }

    /**
     * 初始化选择面板区view
     */
    private void initPanelViewArea() {
        // The choose panel gets a grid computed the same way as the preview grid, from the model's
        // current layout.
        int layout = mEditModel.getCurrentFormLayout();
        CellLayoutInfo cellLayoutInfo = FormCombinationLayoutUtils.calculateCellLayoutInfo(layout);
        mEditView.initChoosePanel(cellLayoutInfo);
    }

    /**
     * 模板区模板切换请求响应
     *
     * @param pastLayout           以前模板所使用的网格片段
     * @param targetLayout         期望模板所使用的网格片段
     */
    public void onTemplateChanged(int pastLayout, int targetLayout) {
        // The view is updated first, then the model's layout. pastLayout is used only for the
        // report.
        CellLayoutInfo layoutInfo = FormCombinationLayoutUtils.calculateCellLayoutInfo(targetLayout);
        mEditView.onTemplateChanged(layoutInfo, true);
        mEditModel.setCurrentFormLayout(targetLayout);
        LauncherReporterUtils.reportClickTemplate(Launcher.getLauncher(), mEditModel.getOriginalInfo(), targetLayout,
                pastLayout, 0);
    }

    /**
     * 卡片编辑区确认按钮点击响应
     */
    public void onConfirmClick() {
        // Returns without any change when the launcher, workspace or original info is missing.
        Logger.info(TAG, " onConfirmClick");
        Launcher launcher = Launcher.getLauncher();
        if (Objects.isNull(launcher)) {
            Logger.info(TAG, " launcher is null, not respond confirm click");
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (Objects.isNull(workspace)) {
            Logger.info(TAG, " workspace is null, not respond confirm click");
            return;
        }

        FormCombinationInfo info = mEditModel.getOriginalInfo();
        if (Objects.isNull(info)) {
            return;
        }

        // The workspace is searched for a free area of the current spans only when the edit made
        // the combination larger or the original had no children. A result of -1 means no screen
        // has room, so the confirm stops with a toast.
        boolean isSpanExpand = mEditModel.isSpanExpandAfterEdit();
        List<ItemInfo> childList = info.getChildList();
        if (isSpanExpand || childList.isEmpty()) {
            int[] itemXy = {0, 0};
            ItemInfo currentInfo = mEditModel.getCurrentInfo();
            boolean isFind = workspace.findNextVacantArea(itemXy, currentInfo.getSpanX(), currentInfo.getSpanY(),
                    info.getGroupView()) != -1;
            if (!isFind) {
                LauncherApplication.showToast(R.string.out_of_space_all_screen, Toast.LENGTH_SHORT);
                Logger.info(TAG, " not enough space for form combination");
                return;
            }
        }
        // Set before the sheets close, so any later onClose skips onCancel on the model.
        mIsConfirm = true;
        // The original combination is taken off the workspace before the model commits the edit.
        removeOriginalFormCombination(info);
        mEditModel.onConfirm();
        LauncherReporterUtils.reportConfirmClick(workspace.getContext(), info);
        launcher.closeCombinationCardSheet(false, false, true);
        launcher.closeServiceCardSheet(false, false, false);
        // The animation controller gets the same view and model once the model has run onConfirm.
        AddFormCombinationAnimController controller = new AddFormCombinationAnimController(mEditView, mEditModel);
        controller.start();
    }

    /**
     * Called when the sheet closes: the edit is cancelled unless onConfirmClick went ahead.
     */
    public void onClose() {
        Logger.info(TAG, "onClose, is confirm button clicked:" + mIsConfirm);
        if (!mIsConfirm) {
            mEditModel.onCancel();
        }
    }

    /**
     * Adds a dropped item: updates the count and the model, then reports with the drag flag true
     * and code 0.
     */
    public void onItemDropFromPanel(ItemInfo info) {
        if (info == null) {
            Logger.warn(TAG, "onItemDropFromPanel info is null");
            return;
        }
        refreshAbilityFormCount(true, info);
        mEditModel.onItemAdded(info);
        LauncherReporterUtils.reportAddItemForFormCombination(mEditView.getPreviewArea().getContext(), info,
                mEditModel.getCurrentInfo(), true, 0);
    }

    /**
     * Reporting only: the item moved inside the preview grid.
     */
    public void onDropInternalSuccess(ItemInfo info) {
        LauncherReporterUtils.reportAdjustItemPosition(mEditView.getPreviewArea().getContext(), info,
                mEditModel.getCurrentInfo());
    }

    /**
     * Reporting only: the selected page changed.
     */
    public void onPageSelected(int pageIdx, int prevIdx) {
        LauncherReporterUtils.reportClickTabForFormCombination(mEditView.getPreviewArea().getContext(),
                mEditModel.getCurrentInfo(), pageIdx, prevIdx);
    }

    /**
     * Reporting only: the panel expanded or collapsed.
     */
    public void onSheetStateChanged(int oldState, int newState) {
        LauncherReporterUtils.reportExpandAndCollapseFormCombinationPanel(mEditView.getPreviewArea().getContext(),
                mEditModel.getCurrentInfo(), oldState, newState);
    }

    /**
     * 编辑完确定后需要移除原来在工作区的卡片组合
     *
     * @param originInfo 编辑前的卡片组合信息
     */
    private void removeOriginalFormCombination(FormCombinationInfo originInfo) {
        // Scans the children of every CellLayout screen and removes each one whose tag is a
        // FormCombinationInfo with the same id as the original.
        Launcher launcher = Launcher.getLauncher();
        if (Objects.isNull(launcher) || Objects.isNull(launcher.getWorkspace())) {
            Logger.info(TAG, "removeOriginalFormCombination launcher state not valid, return");
            return;
        }
        ViewGroup workspaceView = launcher.getWorkspace();
        int childCount = workspaceView.getChildCount();
        for (int screen = 0; screen < childCount; screen++) {
            if (!(workspaceView.getChildAt(screen) instanceof CellLayout)) {
                continue;
            }
            CellLayout content = (CellLayout) workspaceView.getChildAt(screen);
            if (Objects.isNull(content)) {
                continue;
            }
            ViewGroup shortcutAndWidgetView = content.getShortcutsAndWidgets();
            int itemCount = shortcutAndWidgetView.getChildCount();
            for (int index = 0; index < itemCount; index++) {
                View itemView = shortcutAndWidgetView.getChildAt(index);
                if (Objects.isNull(itemView)) {
                    continue;
                }
                if (!(itemView.getTag() instanceof FormCombinationInfo)) {
                    continue;
                }
                FormCombinationInfo info = (FormCombinationInfo) itemView.getTag();
                if (info.getId() != originInfo.getId()) {
                    continue;
                }
                content.removeView(itemView);
                // Clears the launcher's long-click reference if it points to the removed view.
                if (itemView == launcher.getLongClickedView()) {
                    launcher.setLongClickedView(null);
                }
                AppSwitchUtil.clearAnimationView(itemView);
                Logger.info(TAG, String.format(Locale.ENGLISH, "removeOriginalFormCombination = %s", originInfo));
            }
        }
    }

    /**
     * 检查是否有重复的快捷方式或应用图标
     *
     * @param itemInfo 应用图标信息
     * @return 是否有重复图标
     */
    public boolean haveRepeatShortcut(ItemInfo itemInfo) {
        // Only ShortcutInfo items are checked, and only when the policy removes repeats for their
        // item type or the intent's component is a clone app.
        if (!(itemInfo instanceof ShortcutInfo)) {
            return false;
        }

        final ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
        // The intent is built from the shortcut's own mIntent so that its component can be read
        // for the clone-app check.
        Intent intent = new Intent(shortcutInfo.mIntent);
        if (!(LauncherApplication.getLauncherPolicy().shouldRemoveRepeat(shortcutInfo.getItemType())
                || CloneAppManager.getInstance().isCloneApp(intent.getComponent()))) {
            return false;
        }

        LauncherApplication launcherApplication = LauncherApplication.getActiveInstance();
        List<ItemInfo> newChildList = getEditModel().getCurrentInfo().getChildList();
        // When the shortcut already exists in the launcher, it is a repeat unless its original is
        // found, sits in this combination's pre-edit children and is not yet in the current
        // children. For example, an icon removed during this edit can be added back.
        if (RepeatShortcutCheckUtils.shortcutExists(launcherApplication, shortcutInfo)) {
            Optional<ShortcutInfo> originShortcutInfo = RepeatShortcutCheckUtils
                    .getOriginalShortcutInfo(launcherApplication, shortcutInfo);
            List<ItemInfo> originChildList = getEditModel().getOriginalInfo().getChildList();
            return !originShortcutInfo.isPresent()
                    || !RepeatShortcutCheckUtils.haveSameShortcut(originChildList, originShortcutInfo.get())
                    || RepeatShortcutCheckUtils.haveSameShortcut(newChildList, originShortcutInfo.get());
        }

        // Otherwise it is a repeat only if the current children already hold the same shortcut.
        return RepeatShortcutCheckUtils.haveSameShortcut(newChildList, itemInfo);
    }

    /**
     * 获取未被编辑前的卡片组合信息
     *
     * @return 卡片组合信息
     */
    public ItemInfo getOriginalInfo() {
        // Pre-edit combination info from the model, not the info being edited.
        return mEditModel.getOriginalInfo();
    }

    /**
     * Private accessor used by haveRepeatShortcut.
     */
    private IFormCombinationModel getEditModel() {
        return mEditModel;
    }
}
