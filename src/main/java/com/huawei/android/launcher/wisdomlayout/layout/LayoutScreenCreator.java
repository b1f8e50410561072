/*
 * Builds workspace page views for a layout preview from ScreenLayoutInfo records, and turns
 * existing pages back into such records. createLayoutScreen inflates one WorkspaceCellLayout per
 * non-null layout and places each (view, grid cell) pair in it. It then applies the workspace's
 * edit-mode pivot, translation and scale, and marks default pages with a home image and a
 * single-screen switch control, depending on panel count and layout direction. previewItem2View
 * turns a preview item into a view by switching on its item type code, and reuses views cached on
 * the item info while they are still usable. cellLayout2ScreenLayout does the reverse: it walks a
 * page's children and lays each tagged ItemInfo into a new ScreenLayoutInfo at its own container,
 * screen and cell. The class keeps no state of its own and reads the current Launcher through
 * Launcher.getLauncher() at nearly every step.
 */
package com.huawei.android.launcher.wisdomlayout.layout;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.FolderIcon;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherAppWidgetInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.WorkspaceCellLayout;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.builder.FormCombinationGroupBuilder;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.gridlayout.GridOccupyStatus;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.EditModeUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.ViewUtils;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.launcher.widget.WidgetCustomizeManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *  the creator to create layout screen data
 */
public class LayoutScreenCreator {
    private static final String TAG = "LayoutScreenCreator ";

    /**
     * Private so that the only instance is the one created by SingletonHolder.
     */
    private LayoutScreenCreator() {
    }

    /**
     * The holder class is initialized on the first call only, so the instance is created lazily
     * and once by JVM class initialization; the synchronized modifier adds a lock on every call on
     * top of that.
     */
    public static synchronized LayoutScreenCreator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * create workspace screens according to list of screen layout info
     *
     * @param layouts screen layouts
     * @param workspace workspace
     * @return list of workspace cell layout
     */
    public List<CellLayout> createLayoutScreen(List<ScreenLayoutInfo> layouts, Workspace workspace) {
        // An empty or null list, or a missing workspace, returns an immutable empty list, so
        // callers must not add to the result in that case.
        if (CollectionUtil.isListEmpty(layouts) || workspace == null) {
            Logger.warn(TAG, "createLayoutScreen fail for invalid param");
            return Collections.emptyList();
        }
        LayoutInflater layoutInflater = LayoutInflater.from(workspace.getContext());
        // Unlike the empty result above, this list is mutable, and being copy-on-write it can be
        // iterated while another thread adds to it.
        List<CellLayout> result = new CopyOnWriteArrayList<>();
        // i counts every entry, including skipped nulls, so screen indexes and the neighbour
        // checks in setSingleLayout match input positions; for [A, null, B], B gets index 2
        // although the result holds only two pages.
        for (int i = 0; i < layouts.size(); i++) {
            ScreenLayoutInfo screenLayoutInfo = layouts.get(i);
            if (screenLayoutInfo == null) {
                continue;
            }
            // Must be set before createOnePageScreen, because bindLayoutInfo2Screen reads it back
            // through getScreenIndex to choose the pivot in setEditState.
            screenLayoutInfo.setScreenIndex(i);
            Optional<WorkspaceCellLayout> layout = createOnePageScreen(screenLayoutInfo, layoutInflater);
            WorkspaceCellLayout cellLayout = layout.orElse(null);
            if (cellLayout != null) {
                result.add(cellLayout);
                // With a single panel the default page itself gets both the home image and the
                // switch control (see the later check); with several panels setSingleLayout
                // decides per page from its neighbours.
                if (screenLayoutInfo.isDefaultPage() && workspace.getPanelCount() == 1) {
                    addHomeImage(cellLayout);
                }
                if (workspace.getPanelCount() > 1) {
                    setSingleLayout(i, layouts, cellLayout);
                }
                if (workspace.getPanelCount() == 1 && screenLayoutInfo.isDefaultPage()) {
                    createSingleLayout(cellLayout);
                }
            }
        }
        return result;
    }

    /**
     * Chooses which page of a multi-panel pair shows the switch control and the home image. In
     * left-to-right order only the switch is added, on the page right after the default page; for
     * example, a default page at 2 gives page 3 the switch. This branch adds no home image.
     * Right-to-left pairs an even index with the following odd one: the even page gets the switch
     * and the odd page gets the home image whenever either page of the pair is the default.
     */
    private void setSingleLayout(int pageIndex, List<ScreenLayoutInfo> layouts, WorkspaceCellLayout cellLayout) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Resources resources = launcher.getResources();
        if (!RtlUtil.isRtl(resources)) {
            // The null check on the previous entry matters because createLayoutScreen skips nulls
            // but still passes their positions.
            boolean isLeftOpenDefaultPage = pageIndex >= 1 && layouts.get(pageIndex - 1) != null
                    && layouts.get(pageIndex - 1).isDefaultPage();
            if (isLeftOpenDefaultPage) {
                createSingleLayout(cellLayout);
            }
        } else {
            // The current entry needs no null check here, since createLayoutScreen only calls this
            // for non-null entries.
            boolean isLeftOpenDefaultPage = pageIndex % 2 == 0 && layouts.get(pageIndex).isDefaultPage();
            if (isLeftOpenDefaultPage) {
                createSingleLayout(cellLayout);
            }
            // Example: default page at index 5 makes page 4 (even) take the switch here, while
            // page 5 takes the home image through the odd-default check below.
            boolean isRightOpenDefaultPage = pageIndex + 1 < layouts.size()
                    && (pageIndex + 1) % 2 == 1 && layouts.get(pageIndex + 1) != null
                    && layouts.get(pageIndex + 1).isDefaultPage();
            if (isRightOpenDefaultPage) {
                createSingleLayout(cellLayout);
            }
            // For pageIndex 0 the remainder is -1 in Java, so the test is already false before the
            // bounds check is reached.
            boolean isCurrentPageNoneDefault = (pageIndex - 1) % 2 == 0 && pageIndex >= 1
                    && layouts.get(pageIndex - 1) != null && layouts.get(pageIndex - 1).isDefaultPage();
            if (isCurrentPageNoneDefault) {
                addHomeImage(cellLayout);
            }
            boolean isCurrentPageDefault = pageIndex % 2 == 1 && layouts.get(pageIndex).isDefaultPage();
            if (isCurrentPageDefault) {
                addHomeImage(cellLayout);
            }
        }
    }

    /**
     * The switch layout sits behind a ViewStub. The first call inflates it, which removes the stub
     * from the hierarchy, so a later call on the same page finds no stub and falls back to the
     * layout the cell layout already holds.
     */
    private void createSingleLayout(WorkspaceCellLayout cellLayout) {
        ViewStub stub = (ViewStub) cellLayout.findViewById(R.id.single_screen_switch_layout_stub);
        View singleScreenSwitchLayout;
        if (stub != null) {
            singleScreenSwitchLayout = ViewUtils.inflateViewStub(stub);
        } else {
            singleScreenSwitchLayout = cellLayout.getSingleScreenSwitchLayout();
        }
        if (singleScreenSwitchLayout != null) {
            singleScreenSwitchLayout.setVisibility(View.VISIBLE);
            // The listener is the current Launcher, which is null if no launcher instance exists.
            singleScreenSwitchLayout.setOnClickListener(Launcher.getLauncher());
        }
    }

    /**
     * Shows the default-screen layout and sizes the home icon and its background from dimension
     * resources, divided by the edit-mode shrink factor. Once the page is scaled down by that
     * factor, they appear at their resource size; for example, 48 px with a factor of 0.8 gives a
     * 60 px layout that is drawn at 48 px. Without a Launcher the existing layout parameters are
     * kept, but the drawables and full alpha are still applied.
     */
    private void addHomeImage(CellLayout cellLayout) {
        ImageView homeImageView = cellLayout.getHomeImageView();
        cellLayout.getDefaultScreenLayout().setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = homeImageView.getLayoutParams();
        ImageView homeImageViewBg = cellLayout.getHomeImageViewBg();
        ViewGroup.LayoutParams layoutParams2 = homeImageViewBg.getLayoutParams();
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            int homeImageSize = launcher.getResources().getDimensionPixelSize(R.dimen.home_bg_w);
            int homeImageSizeH = launcher.getResources().getDimensionPixelSize(R.dimen.home_bg_h);

            // The cast truncates toward zero, so a result of 60.9 becomes 60.
            layoutParams.width = (int) (homeImageSize / launcher.getWorkspace().getEditModeShrinkFactor());
            layoutParams.height = (int) (homeImageSizeH / launcher.getWorkspace().getEditModeShrinkFactor());

            int defaultHomeBgWidth = launcher.getResources()
                    .getDimensionPixelSize(R.dimen.default_screen_home_bg_width);
            int defaultHomeBgHeight = launcher.getResources()
                    .getDimensionPixelSize(R.dimen.default_screen_home_bg_height);
            layoutParams2.width = (int) (defaultHomeBgWidth / launcher.getWorkspace().getEditModeShrinkFactor());
            layoutParams2.height = (int) (defaultHomeBgHeight / launcher.getWorkspace().getEditModeShrinkFactor());
        }
        homeImageView.setLayoutParams(layoutParams);
        homeImageView.setAlpha(1.0f);
        // The drawable is loaded from the application's resources with a null theme.
        homeImageView.setImageDrawable(LauncherApplication.getActiveInstance().getResources().getDrawable(
                R.drawable.ic_home_main_screen_selected, null));
        homeImageViewBg.setLayoutParams(layoutParams2);
        homeImageViewBg.setImageResource(R.drawable.bg_home_default);
        homeImageViewBg.setAlpha(1.0f);
    }

    /**
     * Inflates the page without a parent, so no root layout parameters are applied. Anything other
     * than a WorkspaceCellLayout as the root yields an empty Optional. On success, clicks on the
     * switch layout and long-clicks on the page go to the Launcher, and the page is bound with
     * edit state applied.
     */
    private Optional<WorkspaceCellLayout> createOnePageScreen(ScreenLayoutInfo screenLayoutInfo,
        LayoutInflater layoutInflater) {
        View cellLayout = layoutInflater.inflate(R.layout.workspace_screen, null, false);
        if (!(cellLayout instanceof WorkspaceCellLayout)) {
            return Optional.empty();
        }
        WorkspaceCellLayout workspaceCellLayout = (WorkspaceCellLayout) cellLayout;
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null && workspaceCellLayout.getSingleScreenSwitchLayout() != null) {
            workspaceCellLayout.getSingleScreenSwitchLayout().setOnClickListener(launcher);
        }
        bindLayoutInfo2Screen(screenLayoutInfo, workspaceCellLayout, true);
        workspaceCellLayout.setOnLongClickListener(Launcher.getLauncher());
        return Optional.of(workspaceCellLayout);
    }

    /**
     * add views to cell layout according to layout info
     *
     * @param layoutInfo info contain views
     * @param cellLayout cell layout target
     * @param needEditState whether to apply the edit mode state to the cell layout
     */
    public void bindLayoutInfo2Screen(ScreenLayoutInfo layoutInfo, CellLayout cellLayout, boolean needEditState) {
        // Logs and returns without touching the page when either argument is null.
        if (layoutInfo == null || cellLayout == null) {
            Logger.err(TAG, "bindLayoutInfo2Screen error");
            return;
        }
        List<Pair<View, GridCell>> views = layoutInfo.getScreenViews();
        // On a two-panel device an empty page list still falls through, so a blank page receives
        // the edit-mode scale and pivot. Elsewhere an empty page returns here without any edit
        // state.
        if (CollectionUtil.isListEmpty(views) && !FoldDeviceManager.isTwoPanels()) {
            Logger.warn(TAG, "bindLayoutInfo2Screen no views to bind");
            return;
        }
        for (Pair<View, GridCell> view : views) {
            addView2Screen(cellLayout, view.first, view.second);
        }
        if (needEditState) {
            setEditState(cellLayout, layoutInfo.getScreenIndex());
        }
    }

    /**
     * The reference page is the first page in layout order: the last index in right-to-left,
     * otherwise index 0. Its width becomes the pivot. With several panels, in left-to-right a page
     * whose index modulo the panel count is 0 pivots on its right edge and the others on the left
     * edge. With two panels, index 2 gets pivotX = width and index 3 gets 0, so each pair shrinks
     * toward its shared seam. Right-to-left uses remainder 1 instead. A single panel pivots at the
     * centre.
     */
    private void setEditState(CellLayout cellLayout, int index) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }
        cellLayout.setBackgroundAlpha(1.0f);
        cellLayout.setPivotY(EditModeUtil.adjustPivotYIfNeeded(cellLayout.getContext()));
        int screenIndex = RtlUtil.isRtl(launcher.getResources()) ? workspace.getPageCount() - 1 : 0;
        View view = workspace.getScreenByIndex(screenIndex);
        // If the reference page is not found, pivotX stays unchanged, while translation and scale
        // below are still applied.
        if (view != null) {
            if (workspace.getPanelCount() > 1) {
                float pivotX = 0;
                boolean condition = RtlUtil.isRtl(launcher.getResources())
                    ? index % workspace.getPanelCount() == 1 : index % workspace.getPanelCount() == 0;
                if (condition) {
                    pivotX = (float) view.getWidth();
                }
                cellLayout.setPivotX(pivotX);
            } else {
                cellLayout.setPivotX((float) view.getWidth() / 2);
            }
        }
        cellLayout.setTranslationX(0);
        cellLayout.setTranslationY(workspace.getEditModeTranslateY());
        float currentScale = workspace.getFinalScaleFactor();
        cellLayout.setScaleX(currentScale);
        cellLayout.setScaleY(currentScale);
        // Performs one draw pass into a Canvas that has no backing bitmap.
        cellLayout.draw(new Canvas());
    }

    /**
     * Position and span come straight from the grid cell. Index -1 appends the child after
     * existing children, and a freshly generated id is passed for every call.
     */
    private void addView2Screen(CellLayout layoutParent, View child, GridCell gridCell) {
        CellLayout.LayoutParams layoutParams = new CellLayout.LayoutParams(gridCell.getCellX(), gridCell.getCellY(),
            gridCell.getSpanX(), gridCell.getSpanY());
        layoutParent.addViewToCellLayout(child, -1, View.generateViewId(), layoutParams, true);
    }

    /**
     * create view according to item info and bind data
     *
     * @param previewItemInfo previewItemInfo
     * @return view
     */
    public Optional<View> previewItem2View(PreviewItemInfo<? extends ItemInfo> previewItemInfo) {
        // Returns empty for a missing item or item info, a missing Launcher, or an item whose type
        // has no branch or whose builder returns null.
        if (previewItemInfo == null || previewItemInfo.getItemInfo() == null) {
            Logger.err(TAG, "previewItem2View error invalid param");
            return Optional.empty();
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(getViewByItem(previewItemInfo, launcher));
    }

    /**
     * Dispatches on the raw item type code, with several codes sharing one builder. Only the
     * shortcut, ability-form and form-stack branches go through fixItemView. Folder, widget,
     * download and combination views are returned as built, and an unknown code yields null.
     */
    private View getViewByItem(PreviewItemInfo<? extends ItemInfo> previewItemInfo, Launcher launcher) {
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(launcher);
        ItemInfo info = previewItemInfo.getItemInfo();
        int itemType = info.getItemType();
        View view;
        switch (itemType) {
            case 0:
            case 1:
            case 7:
            case 14:
                view = getBubbleTextView(launcher, cellNumCalculator, info);
                fixItemView(view, info, previewItemInfo);
                break;
            case 2:
            case 3:
            case 10:
                view = getFolderIcon(cellNumCalculator, info);
                break;
            case 4:
                view = getWidgetView(info);
                break;
            case 6:
                view = getDownloadView(launcher, cellNumCalculator, info);
                break;
            case 9:
                view = getAbilityHostView(cellNumCalculator, info);
                fixItemView(view, info, previewItemInfo);
                break;
            case 11:
                view = getFormStackGroup(info, launcher);
                fixItemView(view, info, previewItemInfo);
                break;
            case 12:
                view = getFormCombinationGroup(info, launcher);
                break;
            default:
                view = null;
                break;
        }
        return view;
    }

    /**
     * Reuses the group view cached on the info only when its content is a
     * FormCombinationCellLayout holding a child view for every item in the child list. Otherwise a
     * new group is built. An empty child list returns null without building anything.
     */
    private View getFormCombinationGroup(ItemInfo info, Launcher launcher) {
        if (!(info instanceof FormCombinationInfo)) {
            return null;
        }
        FormCombinationInfo formCombinationInfo = (FormCombinationInfo) info;
        if (CollectionUtil.isListEmpty(formCombinationInfo.getChildList())) {
            Logger.warn(TAG, "getFormCombinationGroup empty child");
            return null;
        }
        FormCombinationGroupView groupView = formCombinationInfo.getGroupView();
        if (groupView == null) {
            return createGroupView(formCombinationInfo, launcher);
        }
        View contentView = groupView.getContentView();
        if (!(contentView instanceof FormCombinationCellLayout)) {
            return createGroupView(formCombinationInfo, launcher);
        }
        FormCombinationCellLayout cellLayout = (FormCombinationCellLayout) contentView;
        if (!isChildViewValid(cellLayout, formCombinationInfo)) {
            return createGroupView(formCombinationInfo, launcher);
        }
        return groupView;
    }

    /**
     * An empty layout is invalid even before items are checked. Views in the layout that match no
     * listed item do not make it invalid; only a listed item without a view does.
     */
    private boolean isChildViewValid(FormCombinationCellLayout cellLayout, FormCombinationInfo formCombinationInfo) {
        if (cellLayout.getCellChildCnt() == 0) {
            return false;
        }
        for (ItemInfo itemInfo : formCombinationInfo.getChildList()) {
            if (!cellLayout.getChildView(itemInfo).isPresent()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The builder is run in chain order: sizes are calculated before views are initialized, then
     * long-clicks are wired to the Launcher and the group is built.
     */
    private FormCombinationGroupView createGroupView(FormCombinationInfo formCombinationInfo, Launcher launcher) {
        FormCombinationGroupBuilder builder = new FormCombinationGroupBuilder(launcher, launcher.getWorkspace(),
            formCombinationInfo);
        return builder.calculateSize().initViews().setOnLongClickListener(launcher).build();
    }

    /**
     * Reuses the cached stack group only while its content is an AbilityFormStackView with at
     * least one child. In every other case a new group is created from XML with a null third
     * argument. An empty form list returns null.
     */
    private View getFormStackGroup(ItemInfo itemInfo, Launcher launcher) {
        if (!(itemInfo instanceof FormStackInfo)) {
            return null;
        }
        FormStackInfo info = (FormStackInfo) itemInfo;
        if (CollectionUtil.isListEmpty(info.getFormList())) {
            Logger.warn(TAG, "getFormStackGroup empty child");
            return null;
        }
        AbilityFormStackGroup stackGroup = info.getStackGroup();
        if (stackGroup == null) {
            return AbilityFormStackGroup.fromXml(launcher.getWorkspace(), info, null);
        }
        View contentView = stackGroup.getContentView();
        if (!(contentView instanceof AbilityFormStackView)) {
            return AbilityFormStackGroup.fromXml(launcher.getWorkspace(), info, null);
        }
        AbilityFormStackView stackView = (AbilityFormStackView) contentView;
        if (stackView.getChildCount() == 0) {
            return AbilityFormStackGroup.fromXml(launcher.getWorkspace(), info, null);
        }
        return stackGroup;
    }

    /**
     * A view is produced only when the item's intent component matches an installed widget
     * provider. The loop stops at the first match, and a null intent or no match returns null.
     */
    private View getWidgetView(ItemInfo info) {
        if (!(info instanceof LauncherAppWidgetInfo)) {
            return null;
        }
        LauncherAppWidgetInfo itemInfo = (LauncherAppWidgetInfo) info;
        if (itemInfo.intent == null) {
            return null;
        }
        Context context = LauncherApplication.getActiveInstance();
        View widgetView = null;
        for (AppWidgetProviderInfo appWidgetProviderInfo : WidgetCustomizeManager.getInstance()
            .getAllInstalledWidgets(context)) {
            if (!PackageManagerHelper.isSameComponentName(itemInfo.intent.getComponent(),
                appWidgetProviderInfo.provider)) {
                continue;
            }
            widgetView = getOrCreateWidgetView(itemInfo);
            break;
        }
        return widgetView;
    }

    /**
     * Returns the host view cached on the item if present. Otherwise it looks up the provider info
     * by appWidgetId, creates the view through the Launcher's widget host, tags it with the item
     * and caches it back on the item, so later calls reuse it. A missing launcher or host, or an
     * IllegalStateException, returns null because hostView is still null at those points.
     */
    private AppWidgetHostView getOrCreateWidgetView(LauncherAppWidgetInfo itemInfo) {
        AppWidgetHostView hostView = itemInfo.getAppWidgetHostView();
        if (hostView != null) {
            return hostView;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null || launcher.getAppWidgetHost() == null) {
            Logger.warn(TAG, "launcher is null or launcher activity destory");
            return hostView;
        }
        int appWidgetId = itemInfo.appWidgetId;
        AppWidgetProviderInfo widgetInfo;
        try {
            widgetInfo = AppWidgetManager.getInstance(launcher).getAppWidgetInfo(appWidgetId);
            hostView = launcher.getAppWidgetHost().createView(launcher, appWidgetId, widgetInfo);
        } catch (IllegalStateException e) {
            Logger.warn(TAG, "getOrCreateWidgetView meet IllegalStateException");
            return hostView;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "create widget View appWidgetId=%d", appWidgetId));
        hostView.setAppWidget(appWidgetId, widgetInfo);
        hostView.setTag(itemInfo);
        itemInfo.setAppWidgetHostView(hostView);
        return hostView;
    }

    /**
     * Reuses the icon view held by the download item, wires clicks and long-clicks to the Launcher
     * and applies the current text size. A missing icon view returns null.
     */
    private View getDownloadView(Launcher launcher, CellNumCalculator cellNumCalculator, ItemInfo info) {
        if (!(info instanceof DownloadCutInfo)) {
            return null;
        }
        DownloadCutInfo cutInfo = (DownloadCutInfo) info;
        BubbleTextView bubbleTextView = cutInfo.getIconView();
        if (bubbleTextView == null) {
            return null;
        }
        bubbleTextView.setOnClickListener(launcher);
        bubbleTextView.setOnLongClickListener(launcher);
        cellNumCalculator.setBubbleTextSize(bubbleTextView);
        return bubbleTextView;
    }

    /**
     * Returns the host view stored on the item after filling the title if needed and resizing it
     * to the current cell size.
     */
    private View getAbilityHostView(CellNumCalculator cellNumCalculator, ItemInfo info) {
        if (!(info instanceof LauncherAbilityFormInfo)) {
            return null;
        }
        LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) info;
        AbilityFormHostView abilityFormHostView = abilityFormInfo.getAbilityFormHostView();
        AbilityFormUtil.setAbilityFromInfoTitleIfNeed(abilityFormInfo);
        cellNumCalculator.setAbilityFormHostViewSize(abilityFormHostView);
        return abilityFormHostView;
    }

    /**
     * Adjusts a built view to its preview position. Stack groups are only resized, and this
     * happens before the container check, so it applies wherever they sit. Other views change only
     * when a grid index is present and the container pair matches: ability forms get a visible
     * title and recalculated padding and size, and shortcuts get their title text.
     */
    private void fixItemView(View view, ItemInfo info, PreviewItemInfo previewItemInfo) {
        if (view == null || previewItemInfo == null || info == null) {
            return;
        }
        CellNumCalculator cellNumCalculator = CellNumCalculator.getInstance(view.getContext());
        if (view instanceof AbilityFormStackGroup) {
            AbilityFormStackGroup stackGroup = (AbilityFormStackGroup) view;
            cellNumCalculator.setAbilityFormHostViewSize(stackGroup);
            return;
        }
        GridCellIndex gridCellIndex = previewItemInfo.getGridCellIndex();
        if (gridCellIndex == null) {
            return;
        }
        long container = gridCellIndex.getContainer();
        long containerType = info.getContainerType();
        // only items moved from container type -106 onto the desktop container -100 need fixing
        if (containerType != -106L || container != -100L) {
            return;
        }
        if (view instanceof AbilityFormHostView && info instanceof LauncherAbilityFormInfo) {
            AbilityFormHostView abilityFormHostView = (AbilityFormHostView) view;
            LauncherAbilityFormInfo abilityFormInfo = (LauncherAbilityFormInfo) info;
            abilityFormHostView.setTitle(abilityFormInfo.getTitle());
            abilityFormHostView.setTextVisible(true);
            abilityFormHostView.updatePaddingAndSize(new AbilityFormCalculator(view.getContext(), abilityFormInfo));
            cellNumCalculator.setAbilityFormHostViewSize(abilityFormHostView);
            Logger.info(TAG, "fix view container = " + container + " last = " + containerType + info);
        } else if (view instanceof BubbleTextView && info instanceof ShortcutInfo) {
            // A null title becomes an empty string, which skips setText, so the view keeps its
            // current text.
            String title = info.getTitle() != null ? info.getTitle().toString() : "";
            if (!TextUtils.isEmpty(title)) {
                ((BubbleTextView) view).setText(title);
                Logger.info(TAG, "fix view container = " + container + " last = " + containerType + info);
            }
        }
    }

    /**
     * Returns the folder icon cached on the info after resizing it to the current cell size.
     */
    private View getFolderIcon(CellNumCalculator cellNumCalculator, ItemInfo info) {
        if (!(info instanceof FolderInfo)) {
            return null;
        }
        FolderInfo folderInfo = (FolderInfo) info;
        FolderIcon folderIcon = folderInfo.getFolderIcon();
        cellNumCalculator.setFolderIconSize(folderIcon);
        return folderIcon;
    }

    /**
     * Creates a new shortcut view on every call through the Launcher and wires its clicks to it.
     * The text size is applied only when the created view is a TextView.
     */
    private View getBubbleTextView(Launcher launcher, CellNumCalculator cellNumCalculator, ItemInfo info) {
        if (!(info instanceof ShortcutInfo)) {
            return null;
        }
        ShortcutInfo shortcutInfo = (ShortcutInfo) info;
        View view = launcher.createShortcut(shortcutInfo);
        view.setOnClickListener(launcher);
        view.setOnLongClickListener(launcher);
        if (view instanceof TextView) {
            cellNumCalculator.setBubbleTextSize((TextView) view);
        }
        return view;
    }

    /**
     * convert cell layout to screen layout info
     *
     * @param cellLayout cell layout
     * @return screen layout info
     */
    public Optional<ScreenLayoutInfo> cellLayout2ScreenLayout(CellLayout cellLayout) {
        // Returns empty for a null page, or for one lacking an occupancy grid or a child
        // container.
        if (cellLayout == null) {
            Logger.warn(TAG, "cellLayout2ScreenLayout null param");
            return Optional.empty();
        }
        GridOccupyStatus occupyStatus = cellLayout.getOccupy();
        ViewGroup viewGroup = cellLayout.getShortcutsAndWidgets();
        if (occupyStatus == null || viewGroup == null) {
            return Optional.empty();
        }
        // The new layout takes the page's grid dimensions from the occupancy status, not from the
        // children.
        ScreenLayoutInfo screenLayout = new ScreenLayoutInfo(occupyStatus.getSizeX(), occupyStatus.getSizeY());
        int cnt = viewGroup.getChildCount();
        for (int i = 0; i < cnt; i++) {
            View view = viewGroup.getChildAt(i);
            // Children without an ItemInfo tag, such as decorative views, are skipped. The rest
            // are laid out in child order.
            if (view == null || !(view.getTag() instanceof ItemInfo)) {
                continue;
            }
            ItemInfo info = (ItemInfo) view.getTag();
            PreviewItemInfo<ItemInfo> previewItemInfo = new PreviewItemInfo<>(info);
            // The index records the item's current container, screen and cell; fixItemView later
            // reads this container back to decide whether to adjust the view.
            previewItemInfo.setGridCellIndex(
                    new GridCellIndex(info.getContainer(), info.getScreenId(), info.getCellX(), info.getCellY()));
            screenLayout.layoutItem(previewItemInfo);
        }
        return Optional.of(screenLayout);
    }

    /**
     * Holds the only instance; it is created when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final LayoutScreenCreator INSTANCE = new LayoutScreenCreator();
    }
}
