/*
 * Takes a snapshot of every home-screen item a rearrangement must place, and leaves the actual
 * page layout to subclasses through createScreenLayout. The constructor fixes the grid size, then
 * sorts app widgets, ability forms, icons, folders, form stacks and form combinations into
 * separate copy-on-write lists. Each item passes through
 * WisdomLayoutUtil.checkBackupOrRestoreOriginalInfo on the way. It then refreshes position weights
 * over the combined list from getAllItems. createDockLayout converts the hotseat grid on its own,
 * and addEvenScreenLayout pads the page list on two-panel devices.
 */
package com.huawei.android.launcher.wisdomlayout;

import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.Hotseat;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherModel;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.wisdomlayout.layout.LayoutScreenCreator;
import com.huawei.android.launcher.wisdomlayout.layout.ScreenLayoutInfo;
import com.huawei.android.launcher.wisdomlayout.util.WeightUtil;
import com.huawei.android.launcher.wisdomlayout.util.WisdomLayoutUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 收集所有需要重排的数据，子类自定义实现createScreenLayout方法即可
 */
public abstract class AbsScreenLayoutFactory implements IScreenLayoutFactory {
    /**
     * All lists are copy-on-write, so a loop over one sees a snapshot, and an add during the loop
     * does not throw ConcurrentModificationException.
     */
    protected List<LauncherAppWidgetInfo> mAppWidgets;
    /**
     * Every ability form from the host except null entries and those of info type 2, wherever it
     * sits; mWorkspaceAbilityForms is the subset whose original container is -100.
     */
    protected List<LauncherAbilityFormInfo> mAllAbilityForms;
    /**
     * Top-level workspace shortcuts only.
     */
    protected List<ShortcutInfo> mWorkspaceIcons;
    /**
     * Top-level shortcuts plus the shortcuts inside folders that are not live folders, each kept
     * once.
     */
    protected List<ShortcutInfo> mAllWorkspaceExceptLiveIcons;
    protected List<FolderInfo> mWorkspaceFolders;
    /**
     * Live folders also appear in mWorkspaceFolders, and their contents are not collected.
     */
    protected List<FolderInfo> mWorkspaceLiveFolders;
    protected List<FormCombinationInfo> mWorkspaceFormCombinations;
    protected List<LauncherAbilityFormInfo> mWorkspaceAbilityForms;
    protected List<FormStackInfo> mWorkspaceFormStacks;
    protected List<SystemSwitchInfo> mAllSystemSwitchInfo;
    /**
     * Shortcut children of form combinations; they are kept out of both icon lists.
     */
    protected List<ShortcutInfo> mFormCombinationDeepShortcuts;
    /**
     * Grid columns and rows, read once at construction; they also size the padding pages.
     */
    protected int mCellNumX;
    protected int mCellNumY;

    /**
     * Without a launcher, the constructor logs and stops, leaving every list null and both cell
     * counts 0.
     */
    public AbsScreenLayoutFactory() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err("AbsScreenLayoutFactory ", "init error for null launcher");
            return;
        }
        // 屏行列数
        initScreenInfo();
        // 初始化桌面widget
        initWorkspaceWidget();
        // 初始化所有仍存在的liveForm
        initAllAbilityForm(launcher);
        // 获取到所有workspace item
        initWorkspaceItems();
        // Must run last, because getAllItems reads the lists filled by the steps above.
        checkAddWeightItem();
    }

    private void checkAddWeightItem() {
        // Weights are computed over the combined list, using the current screen order and the
        // default screen index.
        WeightUtil.refreshOriginPositionWeight(getAllItems(), LauncherModel.getBgScreenOrder(),
                WisdomLayoutUtil.getDefaultScreenIndex());
    }

    /**
     * 获取有效的所有桌面卡片+文件夹+快捷方式+卡片组
     *
     * @return List 收集数据
     */
    protected List<ItemInfo> getAllItems() {
        // Holds only top-level workspace entries: folder contents, combination children and
        // non-workspace forms are left out, while live folders come in through mWorkspaceFolders.
        // 128 is only an initial capacity.
        List<ItemInfo> allItems = new ArrayList<>(128);
        allItems.addAll(mAppWidgets);
        allItems.addAll(mWorkspaceAbilityForms);
        // folder
        allItems.addAll(mWorkspaceFolders);
        // icons
        allItems.addAll(mWorkspaceIcons);
        allItems.addAll(mWorkspaceFormStacks);
        allItems.addAll(mWorkspaceFormCombinations);
        return allItems;
    }

    private void initWorkspaceWidget() {
        // Unlike the other item kinds, widgets are taken from the model with no container filter.
        mAppWidgets = new CopyOnWriteArrayList<>(LauncherModel.getAppWidget());
        for (LauncherAppWidgetInfo appWidget : mAppWidgets) {
            WisdomLayoutUtil.checkBackupOrRestoreOriginalInfo(appWidget);
        }
    }

    private void initAllAbilityForm(Launcher launcher) {
        // Both lists are created before the null checks, so they are empty, not null, when the
        // host or its views are missing.
        mWorkspaceAbilityForms = new CopyOnWriteArrayList<>();
        mAllAbilityForms = new CopyOnWriteArrayList<>();
        AbilityFormHost abilityFormHost = launcher.getAbilityFormHost();
        if (abilityFormHost == null) {
            return;
        }
        if (abilityFormHost.getViews() == null) {
            return;
        }
        // Forms flagged as temporary for this layout pass are gathered and released through the
        // host first, together with the widget id WisdomLayoutManager holds for adding.
        Set<LauncherAbilityFormInfo> tempForm = new HashSet<>(8);
        Set<LauncherAbilityFormInfo> launcherAbilityFormInfos =
                launcher.getAbilityFormHost().getViews().keySet();
        launcherAbilityFormInfos.stream().filter(LauncherAbilityFormInfo::isTempForWisdomLayout).forEach(
                info -> {
                    tempForm.add(info);
                });
        launcher.getAbilityFormHost().releaseForms(tempForm);
        WisdomLayoutUtil.releaseWidget(WisdomLayoutManager.getInstance().getAddWidgetId());
        // Walks the host's view keys, skipping entries that are null or of info type 2.
        for (LauncherAbilityFormInfo abilityFormInfo : launcherAbilityFormInfos) {
            if (abilityFormInfo == null || abilityFormInfo.getInfoType() == 2) {
                continue;
            }
            WisdomLayoutUtil.checkBackupOrRestoreOriginalInfo(abilityFormInfo);
            // 如果已经添加过了打印警告
            if (mAllAbilityForms.contains(abilityFormInfo)) {
                Logger.warn("AbsScreenLayoutFactory ", String.format(Locale.ENGLISH, "initAllAbilityForm "
                        + "repeatable item:%s", abilityFormInfo));
            } else {
                mAllAbilityForms.add(abilityFormInfo);
            }
            // A form joins the workspace list only if its original container is -100, and at most
            // once.
            if (abilityFormInfo.getOriginGridCell().getContainer() == -100L
                    && !mWorkspaceAbilityForms.contains(abilityFormInfo)) {
                mWorkspaceAbilityForms.add(abilityFormInfo);
            }
        }
    }

    private void initWorkspaceItems() {
        mWorkspaceIcons = new CopyOnWriteArrayList<>();
        mAllWorkspaceExceptLiveIcons = new CopyOnWriteArrayList<>();
        mWorkspaceFolders = new CopyOnWriteArrayList<>();
        mWorkspaceLiveFolders = new CopyOnWriteArrayList<>();
        mWorkspaceFormCombinations = new CopyOnWriteArrayList<>();
        mWorkspaceFormStacks = new CopyOnWriteArrayList<>();
        mAllSystemSwitchInfo = new CopyOnWriteArrayList<>();
        mFormCombinationDeepShortcuts = new CopyOnWriteArrayList<>();
        // The loop runs over a copy of the model's workspace items, so changes to the model during
        // the loop do not reach it.
        List<ItemInfo> allWorkspaceItems = new ArrayList<>(LauncherModel.getWorkspaceItems());
        Logger.info("AbsScreenLayoutFactory ", "LauncherModel getWorkspaceItems "
                + allWorkspaceItems.size());
        // An empty model leaves all eight lists empty but not null.
        if (CollectionUtil.isListEmpty(allWorkspaceItems)) {
            return;
        }

        for (ItemInfo info : allWorkspaceItems) {
            WisdomLayoutUtil.checkBackupOrRestoreOriginalInfo(info);
            // 只收集workspace的
            if (info.getOriginGridCell().getContainer() != -100L) {
                continue;
            }
            // The item is dispatched by runtime type, and the cast argument picks the matching
            // overload.
            initWorkspaceItem(info);
        }
    }

    private void initWorkspaceItem(ItemInfo info) {
        if (info instanceof FolderInfo) {
            // folder
            initWorkspaceItem((FolderInfo) info);
        } else if (info instanceof ShortcutInfo) {
            initWorkspaceItem((ShortcutInfo) info);
        } else if (info instanceof FormCombinationInfo) {
            initWorkspaceItem((FormCombinationInfo) info);
        } else if (info instanceof FormStackInfo) {
            initWorkspaceItem((FormStackInfo) info);
        } else {
            // Any other type is logged with its item type and is not collected.
            Logger.info("AbsScreenLayoutFactory ", String.format(Locale.ENGLISH,
                    "initWorkspaceItem unknown type:%d", info.getItemType()));
        }
    }

    /**
     * A repeated folder is logged and not added again, but its shortcuts still reach
     * addWorkspaceExceptLiveIcon, which drops them as repeats.
     */
    private void initWorkspaceItem(FolderInfo info) {
        if (mWorkspaceFolders.contains(info)) {
            Logger.warn("AbsScreenLayoutFactory ", String.format(Locale.ENGLISH,
                    "initWorkspaceItem repeatable item:%s", info));
        } else {
            mWorkspaceFolders.add(info);
        }

        // 生活服务
        if (CloudFolderUtil.isLiveFolder(info)) {
            if (mWorkspaceLiveFolders.contains(info)) {
                Logger.warn("AbsScreenLayoutFactory ", String.format(Locale.ENGLISH,
                        "initWorkspaceItem repeatable item:%s", info));
            } else {
                mWorkspaceLiveFolders.add(info);
            }
        } else { // folder内部的icon
            // Folder shortcuts go only to mAllWorkspaceExceptLiveIcons and not to mWorkspaceIcons,
            // so getAllItems counts the folder but not its contents.
            List<ShortcutInfo> folderShortcutList = new ArrayList<>(info.getFolderShortcutList());
            for (ShortcutInfo shortcutInfo : folderShortcutList) {
                addWorkspaceExceptLiveIcon(shortcutInfo);
                WisdomLayoutUtil.checkBackupOrRestoreOriginalInfo(shortcutInfo);
            }
        }
    }

    private void initWorkspaceItem(FormCombinationInfo info) {
        // A repeated combination returns early, so its children are never added twice.
        if (mWorkspaceFormCombinations.contains(info)) {
            Logger.warn("AbsScreenLayoutFactory ", String.format(Locale.ENGLISH,
                    "initWorkspaceItem repeatable item:%s", info));
            return;
        }
        mWorkspaceFormCombinations.add(info);
        List<ItemInfo> childList = new ArrayList<>(info.getChildList());
        for (ItemInfo childItem : childList) {
            // SystemSwitchInfo is tested before ShortcutInfo; children of any other type are
            // ignored.
            if (childItem instanceof SystemSwitchInfo) {
                SystemSwitchInfo systemSwitchInfo = (SystemSwitchInfo) childItem;
                mAllSystemSwitchInfo.add(systemSwitchInfo);
                WisdomLayoutUtil.checkBackupOrRestoreOriginalInfo(systemSwitchInfo);
            } else if (childItem instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) childItem;
                mFormCombinationDeepShortcuts.add(shortcutInfo);
                WisdomLayoutUtil.checkBackupOrRestoreOriginalInfo(shortcutInfo);
            }
        }
    }

    private void initWorkspaceItem(FormStackInfo info) {
        if (mWorkspaceFormStacks.contains(info)) {
            Logger.warn("AbsScreenLayoutFactory ", String.format(Locale.ENGLISH,
                    "initWorkspaceItem repeatable item:%s", info));
            return;
        }
        mWorkspaceFormStacks.add(info);
    }

    /**
     * A repeated top-level shortcut is logged but still passed to addWorkspaceExceptLiveIcon,
     * which logs and skips it again.
     */
    private void initWorkspaceItem(ShortcutInfo info) {
        if (mWorkspaceIcons.contains(info)) {
            Logger.warn("AbsScreenLayoutFactory ", String.format(Locale.ENGLISH,
                    "initWorkspaceItem repeatable item:%s", info));
        } else {
            mWorkspaceIcons.add(info);
        }
        addWorkspaceExceptLiveIcon(info);
    }

    private void addWorkspaceExceptLiveIcon(ShortcutInfo info) {
        // Keeps each shortcut once, whether it comes from the workspace or from a folder; the
        // first arrival wins.
        if (mAllWorkspaceExceptLiveIcons.contains(info)) {
            Logger.warn("AbsScreenLayoutFactory ", String.format(Locale.ENGLISH,
                    "addWorkspaceExceptLiveIcon repeatable item:%s", info));
            return;
        }
        mAllWorkspaceExceptLiveIcons.add(info);
    }

    private void initScreenInfo() {
        // Read once here, so later grid changes do not reach this factory.
        mCellNumX = ModelWriter.getCellCountX();
        mCellNumY = ModelWriter.getCellCountY();
    }

    /**
     * 收集到的workspace所有原始项的描述
     *
     * @return 字符串描述
     */
    public String getAllWorkspaceItems() {
        // Sections come in a fixed order: icons, widgets, workspace forms, stacks, combinations,
        // then folders. Each is a header line followed by one line per item.
        StringBuilder allWorkspaceItems = new StringBuilder(256);
        allWorkspaceItems.append(System.lineSeparator());
        // dump icons
        dumpAllIcons(allWorkspaceItems);

        // dump widget
        dumpWidgets(allWorkspaceItems);

        // dump all forms
        dumpAllForms(allWorkspaceItems);

        // dump formStack
        dumpFormStacks(allWorkspaceItems);

        // dump formCombination
        dumpFormCombinations(allWorkspaceItems);

        // dump folders
        dumpFolders(allWorkspaceItems);
        return allWorkspaceItems.toString();
    }

    private void dumpFolders(StringBuilder allWorkspaceItems) {
        allWorkspaceItems.append("mFolders: ");
        allWorkspaceItems.append(System.lineSeparator());
        for (FolderInfo workspaceFolder : mWorkspaceFolders) {
            allWorkspaceItems.append("title:" + workspaceFolder.getTitle());
            allWorkspaceItems.append(" item: " + workspaceFolder);
            allWorkspaceItems.append(" original grid:" + workspaceFolder.getOriginGridCell());
            allWorkspaceItems.append(System.lineSeparator());
        }
    }

    private void dumpFormCombinations(StringBuilder allWorkspaceItems) {
        allWorkspaceItems.append("mWorkspaceFormCombinations: ");
        allWorkspaceItems.append(System.lineSeparator());
        for (FormCombinationInfo mAbilityFormInfo : mWorkspaceFormCombinations) {
            allWorkspaceItems.append(mAbilityFormInfo.toString() + ", original grid:");
            allWorkspaceItems.append(mAbilityFormInfo.getOriginGridCell());
            allWorkspaceItems.append(System.lineSeparator());
        }
    }

    private void dumpFormStacks(StringBuilder allWorkspaceItems) {
        allWorkspaceItems.append("mWorkspaceFormStacks: ");
        allWorkspaceItems.append(System.lineSeparator());
        for (FormStackInfo mAbilityFormInfo : mWorkspaceFormStacks) {
            allWorkspaceItems.append(mAbilityFormInfo.toString() + ", original grid:");
            allWorkspaceItems.append(mAbilityFormInfo.getOriginGridCell());
            allWorkspaceItems.append(System.lineSeparator());
        }
    }

    private void dumpAllForms(StringBuilder allWorkspaceItems) {
        allWorkspaceItems.append("mAbilityFormInfos: ");
        allWorkspaceItems.append(System.lineSeparator());
        // Iterates mWorkspaceAbilityForms, so forms outside the workspace are not listed.
        for (LauncherAbilityFormInfo mAbilityFormInfo : mWorkspaceAbilityForms) {
            allWorkspaceItems.append(mAbilityFormInfo.toString() + ", original grid:");
            allWorkspaceItems.append(mAbilityFormInfo.getOriginGridCell());
            allWorkspaceItems.append(System.lineSeparator());
        }
    }

    private void dumpWidgets(StringBuilder allWorkspaceItems) {
        allWorkspaceItems.append("mAppWidgets: ");
        allWorkspaceItems.append(System.lineSeparator());
        for (LauncherAppWidgetInfo mAppWidget : mAppWidgets) {
            allWorkspaceItems.append(mAppWidget.toString() + ", original grid:");
            allWorkspaceItems.append(mAppWidget.getOriginGridCell());
            allWorkspaceItems.append(System.lineSeparator());
        }
    }

    private void dumpAllIcons(StringBuilder allWorkspaceItems) {
        allWorkspaceItems.append("dumpWorkspaceItems: allIcons: ");
        allWorkspaceItems.append(System.lineSeparator());
        // Covers top-level shortcuts and the shortcuts inside non-live folders.
        for (ShortcutInfo shortcutInfo : mAllWorkspaceExceptLiveIcons) {
            allWorkspaceItems.append(shortcutInfo.toString() + ", original grid:");
            allWorkspaceItems.append(shortcutInfo.getOriginGridCell());
            allWorkspaceItems.append(System.lineSeparator());
        }
    }

    /**
     * 创建workspace布局，不包括dock区域
     *
     * @return 布局结构
     */
    @Override
    public List<ScreenLayoutInfo> createScreenLayout() {
        // By default there are no pages; a subclass overrides this to build the workspace pages.
        return Collections.emptyList();
    }

    @Override
    public ScreenLayoutInfo createDockLayout() {
        // Returns null when the launcher, its hotseat or the converted layout is missing, so
        // callers must check for it.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            Logger.err("AbsScreenLayoutFactory ", "createDockLayout launcher null");
            return null;
        }
        Hotseat hotseat = launcher.getHotseat();
        if (hotseat == null) {
            Logger.err("AbsScreenLayoutFactory ", "createDockLayout hotseat null");
            return null;
        }
        CellLayout cellLayout = hotseat.getLayout();
        // The hotseat's CellLayout is converted by LayoutScreenCreator into a ScreenLayoutInfo,
        // the same type the workspace pages use.
        Optional<ScreenLayoutInfo> layoutInfo = LayoutScreenCreator.getInstance()
                .cellLayout2ScreenLayout(cellLayout);
        if (!layoutInfo.isPresent()) {
            Logger.err("AbsScreenLayoutFactory ", "createDockLayout layoutInfo null");
            return null;
        }
        return layoutInfo.get();
    }

    /**
     * 双屏模式下将页数补齐为偶数
     *
     * @param screenLayoutInfos 屏幕布局列表
     */
    protected void addEvenScreenLayout(List<ScreenLayoutInfo> screenLayoutInfos) {
        // Runs only on two-panel devices with at least one page. The list is changed in place, so
        // it must be modifiable.
        if (FoldDeviceManager.isTwoPanels() && !CollectionUtil.isListEmpty(screenLayoutInfos)) {
            // 是双屏情况下,补偶数页
            int size = screenLayoutInfos.size();
            if (size % 2 == 0) { // 双数不管
                return;
            }
            // Example: 3 pages become 4 by appending a new ScreenLayoutInfo sized mCellNumX by
            // mCellNumY; lists of 2 or 4 pages return early unchanged.
            screenLayoutInfos.add(new ScreenLayoutInfo(mCellNumX, mCellNumY));
        }
    }
}
