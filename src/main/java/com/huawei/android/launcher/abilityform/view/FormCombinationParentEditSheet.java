/*
 * Hosts the bottom-sheet editor for a form combination, tying together a workspace preview, a
 * slide-up choose panel and a presenter. After inflation it looks up both child views and links
 * them back to this sheet; the host then calls init with drag objects, and
 * onFormCombinationInfoBound builds the presenter, whose initView drives the initWorkspace,
 * initTemplate and initChoosePanel callbacks. User actions from either child go through this sheet
 * to the presenter, and the presenter's results come back as calls that update the workspace and
 * panel. The sheet also sizes and places the slide area per device type, decides which vertical
 * drags it intercepts, and starts a transition animation from the desktop group view once the
 * panel is laid out.
 */
package com.huawei.android.launcher.abilityform.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.android.launcher.AbstractFloatingView;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragLayer;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.formcombination.FormCombinationEditTransAnimation;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormCombinationModelImpl;
import com.huawei.android.launcher.abilityform.presenter.FormCombinationPresenter;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityform.view.celllayout.CellLayoutParams;
import com.huawei.android.launcher.abilityform.view.formcomb.choosepanel.AbsContainerView;
import com.huawei.android.launcher.abilityform.view.observer.ITemplateChangeObserver;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.layout.config.SystemViewLayout;
import com.huawei.android.launcher.layout.model.CellLayoutInfo;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.interact.GestureUtil;
import com.huawei.android.launcher.utils.system.RtlUtil;
import com.huawei.android.view.ViewEx;
import com.huawei.uikit.hwbottomsheet.widget.HwBottomSheet;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 负责编辑卡片组的编辑面板, 包括FormCombinationWorkspace和FormCombinationChoosePanel组件
 */
public class FormCombinationParentEditSheet extends HwBottomSheet implements IFormCombinationParentView {
    private static final String TAG = "FormCombinationParentEditSheet ";

    /**
     * Assigned in onFinishInflate, so init and every workspace-delegating method rely on inflation
     * having finished.
     */
    private FormCombinationWorkspace mFormCombinationWorkspace;

    private FormCombinationChoosePanel mFormCombinationChoosePanel;

    /**
     * Null until onFormCombinationInfoBound runs; every method that forwards to the presenter
     * needs that call first.
     */
    private FormCombinationPresenter mPresenter;

    /**
     * Y position of the last ACTION_DOWN seen by onInterceptTouchEvent, read on later ACTION_MOVE
     * events to tell drag direction and where the gesture began.
     */
    private float mDownY;

    /**
     * Created in onFinishInflate; register and notify check for null, so observers registered
     * before inflation are silently dropped.
     */
    private List<ITemplateChangeObserver> mTemplateChangeObservers;

    // 在LayoutParams中设置的面板距右边的距离, 在此记录一下
    private int mBottomSheetRightSpace;

    public FormCombinationParentEditSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passes the drag controller and layer on to the workspace; must run after inflation because
     * the workspace is only found in onFinishInflate.
     */
    public void init(DragController dragController, DragLayer dragLayer) {
        mFormCombinationWorkspace.setup(dragController, dragLayer);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        Logger.info(TAG, "onFinishInflate");
        mFormCombinationChoosePanel = findViewById(R.id.form_combination_choose_panel);
        mFormCombinationWorkspace = findViewById(R.id.form_combination_workspace);
        mFormCombinationWorkspace.setParentView(this);
        mFormCombinationChoosePanel.setParentView(this);
        // Registering the workspace as a slide listener lets it follow the sheet's expand and
        // collapse movement.
        this.addSheetSlideListener(mFormCombinationWorkspace);
        mTemplateChangeObservers = new ArrayList<>();
    }

    void onFormCombinationInfoBound(FormCombinationInfo originalInfo) {
        // Each bind creates a fresh model and presenter, replacing any earlier presenter, and
        // initView then calls back into this view to build the workspace, template and panel.
        FormCombinationModelImpl model = new FormCombinationModelImpl(originalInfo);
        mPresenter = new FormCombinationPresenter(this, model);
        mPresenter.initView();
    }

    @Override
    public void initWorkspace(CellLayoutInfo info, int initSelectedPageIndex, FormCombinationInfo originalInfo) {
        mFormCombinationWorkspace.initWorkspace(info, initSelectedPageIndex, originalInfo);
        // One-shot listener: it removes itself after the first layout, so the margins are computed
        // once, when the workspace has real measurements.
        mFormCombinationWorkspace.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int
                    oldRight, int oldBottom) {
                // Runs first so the height gap is up to date before the expanded branch below
                // reads it.
                refreshDragPanelHeight();
                Logger.info(TAG, " initWorkspace onLayoutChange");
                int resolvedStateHeight = 0;
                // Collapsed state leaves measured height minus sheet height for the workspace,
                // otherwise measured height minus the height gap; the ratio is 0 when collapsed
                // and 1 otherwise, and adjustMargins receives both.
                if (getSheetState() == SheetState.COLLAPSED) {
                    resolvedStateHeight = getMeasuredHeight() - getSheetHeight();
                } else {
                    resolvedStateHeight = getMeasuredHeight() - getHeightGap();
                }
                float workspaceMarginRatio = 1;
                if (getSheetState() == SheetState.COLLAPSED) {
                    workspaceMarginRatio = 0;
                }
                mFormCombinationWorkspace.adjustMargins(resolvedStateHeight, workspaceMarginRatio);
                mFormCombinationWorkspace.removeOnLayoutChangeListener(this);
            }
        });
    }

    @Override
    public void onPageSelected(int selectedPageIndex, int formCombVer) {
        mPresenter.onPageSelected(selectedPageIndex, formCombVer);
    }

    @Override
    public void onDropInternalSuccess(ItemInfo originalInfo) {
        mPresenter.onDropInternalSuccess(originalInfo);
    }

    @Override
    public void initTemplate() {
        mFormCombinationWorkspace.initTemplate();
    }

    /**
     * 上滑区域选择面板初始化
     * @param layoutInfo 入参
     */
    @Override
    public void initChoosePanel(CellLayoutInfo layoutInfo) {
        // Must come before initChoosePanel below, because initSlideLayout sets
        // mBottomSheetRightSpace, which the panel then receives.
        initSlideLayout();
        mFormCombinationChoosePanel.initChoosePanel(mBottomSheetRightSpace);
        mFormCombinationChoosePanel.initPreviewAreaCellLayoutInfo(layoutInfo);
        // One-shot listener, removed after its first call, so the scene transition starts exactly
        // once, after the panel has its size.
        mFormCombinationChoosePanel.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // 确保选择面板布局完成之后，执行Scene Transition动画
                startSceneTransAnimation();
                mFormCombinationChoosePanel.removeOnLayoutChangeListener(this);
            }
        });
    }

    /**
     * Sizes the drag area, turns on blur, makes its background partly transparent and pads for the
     * navigation bar; if the drag_view child is absent none of these steps run.
     */
    private void initSlideLayout() {
        FrameLayout dragViewShowArea = findViewById(R.id.drag_view);
        if (dragViewShowArea == null) {
            return;
        }
        setSlideLayoutWidth(dragViewShowArea);
        ViewEx.setBlurEnabled(dragViewShowArea, true);
        Drawable dragBg = dragViewShowArea.getBackground();
        if (dragBg != null) {
            dragBg.setAlpha(216); // 透明度 85%: 255*0.85 = 216.75
        }
        avoidCoverInThreeKeyNavigation();
    }

    /**
     * set slide layout width
     * @param dragViewShowArea param
     */
    public void setSlideLayoutWidth(FrameLayout dragViewShowArea) {
        if (dragViewShowArea == null) {
            return;
        }
        if (!(dragViewShowArea.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        // Pad landscape pins a fixed-width panel to one side. Example: screen 2560, panel 800,
        // margin 24 gives leftMargin 1736 and rightMargin 24, mirrored under RTL.
        if (AbilityFormUtil.isPadAndLandscape()) {
            int screenWidth = CellNumCalculator.getScreenSize(getContext()).x;
            int measure = getResources().getDimensionPixelSize(
                R.dimen.form_combination_landscape_drag_layout_margin);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dragViewShowArea.getLayoutParams();
            int dragLayoutWidth = AbilityFormUtil.getPadLandFormCombinationSlideWidth(getContext());
            if (RtlUtil.isRtl(dragViewShowArea.getResources())) {
                // 当rtl UI镜像后,左右边距互换
                params.leftMargin = measure;
                params.rightMargin = screenWidth - dragLayoutWidth - measure;
            } else {
                params.leftMargin = screenWidth - dragLayoutWidth - measure;
                params.rightMargin = measure;
            }
            mBottomSheetRightSpace = measure;
            // In this layout the sheet also turns off its own touch handling and indicator and
            // sets obtain-touch-event to true.
            setHwBottomSheetWithLandscape();
        } else if (Utilities.isPadOrFullDisplay()) {
            int screenWidth = CellNumCalculator.getScreenSize(getContext()).x;
            HwColumnSystem hwColumnSystem = new HwColumnSystem(getContext());
            hwColumnSystem.setColumnType(0);
            int width = hwColumnSystem.getSuggestWidth();
            // 全屏显示模式下宽度额外增加4个gutter
            if (FoldDeviceManager.isFullDisplayMode()) {
                width += hwColumnSystem.getGutter() * 4;
            }
            int measure = (screenWidth - width) / 2;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dragViewShowArea.getLayoutParams();
            params.leftMargin = measure;
            params.rightMargin = measure;
            mBottomSheetRightSpace = measure;
        }
    }

    /**
     * Used only in the pad landscape case above.
     */
    private void setHwBottomSheetWithLandscape() {
        setTouchEnabled(false);
        setIndicateEnable(false);
        setObtainTouchEvent(true);
    }

    /**
     * 避免三键导航情况下底边栏遮挡面板内容
     */
    private void avoidCoverInThreeKeyNavigation() {
        // With gesture navigation no bar sits over the panel, so no padding is added.
        if (GestureUtil.isGestureNav()) {
            return;
        }
        FrameLayout sheetContentView = findViewById(R.id.slide_layout_show_area);
        if (sheetContentView == null) {
            return;
        }
        SystemViewLayout systemViewLayout = new SystemViewLayout();
        systemViewLayout.reload(getContext());
        // Only the bottom padding changes, set to the navigation bar height; start, top and end
        // padding are kept.
        int bh = (int) systemViewLayout.getNavigatorBarHeight();
        sheetContentView.setPadding(sheetContentView.getPaddingStart(), sheetContentView.getPaddingTop(),
            sheetContentView.getPaddingEnd(), bh);
    }

    @Override
    public void startTemplateChange(int currScene, int toScene) {
        // The presenter works out the new layout and reports back through onTemplateChanged.
        mPresenter.onTemplateChanged(currScene, toScene);
    }

    @Override
    public void onTemplateChanged(CellLayoutInfo layoutInfo, boolean animate) {
        // Same height and ratio rule as the first-layout listener in initWorkspace, but
        // refreshDragPanelHeight is not called here, so the current height gap is used.
        mFormCombinationWorkspace.changeTemplate(layoutInfo, animate);
        int resolvedStateHeight = 0;
        if (getSheetState() == SheetState.COLLAPSED) {
            resolvedStateHeight = getMeasuredHeight() - getSheetHeight();
        } else {
            resolvedStateHeight = getMeasuredHeight() - getHeightGap();
        }
        float workspaceMarginRatio = 1;
        if (getSheetState() == SheetState.COLLAPSED) {
            workspaceMarginRatio = 0;
        }
        mFormCombinationWorkspace.adjustMargins(resolvedStateHeight, workspaceMarginRatio);
        // Observers resize before the choose panel's preview area gets the new layout info.
        notifyTemplateChangeForAllObservers(layoutInfo);
        mFormCombinationChoosePanel.initPreviewAreaCellLayoutInfo(layoutInfo);
    }

    /**
     * register Template Change Observer
     * @param observer observer
     */
    public void registerTemplateChangeObserver(ITemplateChangeObserver observer) {
        // Null observers are ignored; duplicates are not checked, so an observer added twice is
        // notified twice.
        if (observer != null && mTemplateChangeObservers != null) {
            mTemplateChangeObservers.add(observer);
        }
    }

    /**
     * notify the observer when scene template changed
     * @param layoutInfo param
     */
    public void notifyTemplateChangeForAllObservers(CellLayoutInfo layoutInfo) {
        // A null layoutInfo makes this a no-op for the observers and the choose panel.
        if (layoutInfo != null && mTemplateChangeObservers != null) {
            Logger.dbg(TAG, "notifyTemplateChangeForAllObservers: mTemplateChangeObservers.size = "
                + mTemplateChangeObservers.size());
            for (ITemplateChangeObserver observer : mTemplateChangeObservers) {
                // Each observer first resets its size from the new layout, then fixes it against
                // this sheet.
                observer.resetWidthAndHeight(layoutInfo);
                // 重置宽高后 手动触发视图更新
                observer.fixWidthAndHeight(this);
            }
            if (mFormCombinationChoosePanel != null) {
                mFormCombinationChoosePanel.initPreviewAreaCellLayoutInfo(layoutInfo);
            }
        }
    }

    @Override
    public void onItemRemoved(View notifyView, ItemInfo originalInfo, boolean animate) {
        mFormCombinationWorkspace.onItemRemoved(notifyView, originalInfo, animate);
    }

    @Override
    public boolean addItemForPanelClick(View removeView, CellLayoutParams params, boolean boolCustom, View parentView) {
        return mFormCombinationWorkspace.addItemForPanelClick(removeView, params, boolCustom, parentView);
    }

    @Override
    public ViewGroup getPreviewArea() {
        return mFormCombinationWorkspace.getPreviewArea();
    }

    /**
     * Goes straight to the presenter, so it needs a bound presenter.
     */
    public void onClose() {
        mPresenter.onClose();
    }

    @Override
    public void onCancelClick() {
        Launcher launcher = Launcher.getLauncher();
        // Closes the open floating views with animation; the presenter is not involved in
        // cancelling.
        AbstractFloatingView.closeOpenViews(launcher, true, 16);
    }

    @Override
    public void onConfirm() {
        mPresenter.onConfirmClick();
    }

    @Override
    public void changeState(SheetState sheetState) {
        // Skips setSheetState when the requested state is already current, avoiding a redundant
        // state change.
        if (getSheetState() == sheetState) {
            return;
        }
        setSheetState(sheetState);
    }

    @Override
    public void onItemViewClick(View view) {
        if (view == null) {
            return;
        }
        // Only enabled, clickable views whose tag is an ItemInfo reach the presenter; other clicks
        // are logged and dropped.
        if (!(view.getTag() instanceof ItemInfo) || !view.isEnabled() || !view.isClickable()) {
            Logger.info(TAG, "view state valid, not respond click");
            return;
        }
        ItemInfo item = (ItemInfo) view.getTag();
        mPresenter.onItemViewClick(item, view);
    }

    @Override
    public void onPreviewItemLongClick(View view, DragSource source, ItemInfo itemInfo) {
        mFormCombinationWorkspace.onPreviewItemLongClick(view, source, itemInfo);
    }

    @Override
    public void onChoosePanelLongClick(View view, DragSource source, ItemInfo itemInfo) {
        // The presenter's limit check runs before the workspace starts a drag, so an item over the
        // limit never begins dragging.
        if (mPresenter.isExceedAbilityFormLimits(itemInfo)) {
            Logger.info(TAG, " ability form exceeds limits");
            return;
        }
        mFormCombinationWorkspace.onChoosePanelLongClick(view, source, itemInfo);
    }

    @Override
    public Point getVacantArea(Spans spans) {
        return mFormCombinationWorkspace.getVacantArea(spans);
    }

    @Override
    public View generateDropItem(ItemInfo itemInfo) {
        // Mutates the caller's info: an ability form gets formId 0 so the dropped view stands for
        // a new form, not the one it was copied from.
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) itemInfo;
            // 卡片描述指向一张新卡片, 新卡片formId需要置为0
            formInfo.setFormId(0L);
        }
        // The view is built by the presenter with false as the second argument.
        return mPresenter.generateChildView(itemInfo, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            // The down position is kept so later moves in the same gesture can be judged.
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward or still move that began below the container's top edge is left to
                // the children. Example: down at 500, container top 300, move to 520 gives a
                // difference of -20, so the sheet does not intercept.
                if (isOrientDown(event) && mDownY > getRecyclerViewVerticalAxis()) {
                    return false;
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Compares the current Y with the recorded down Y; zero movement counts as downward.
     */
    private boolean isOrientDown(MotionEvent event) {
        float moveUpDiff = mDownY - event.getY();
        if (moveUpDiff <= 0) {
            return true;
        } else {
            return false;
        }
    }

    private float getRecyclerViewVerticalAxis() {
        // Top edge of the current container view, in this view's coordinates. The Optional is
        // expected to hold a view here.
        AbsContainerView containerView = mFormCombinationChoosePanel.getCurrentContainerView().get();
        int[] location = new int[2];
        containerView.getLocationOnScreen(location);
        int[] selfLocation = new int[2];
        getLocationOnScreen(selfLocation);
        // Example: container at screen y 900 and this sheet at screen y 100 gives 800.
        return location[1] - selfLocation[1];
    }

    /**
     * Sets the height gap the sheet uses, and on pad landscape also resizes the slide area by
     * layout weight.
     */
    private void refreshDragPanelHeight() {
        if (AbilityFormUtil.isPadAndLandscape()) {
            int heightGap = getResources().getDimensionPixelOffset(
                R.dimen.form_combination_landscape_height_gap);
            setHeightGap(heightGap);
            // Weight is the share of height left after the gap. Example: height 1600 and gap 200
            // give 0.875.
            float layoutWeight =  (float) (getMeasuredHeight() - heightGap) / getMeasuredHeight();
            FrameLayout containerLayout = findViewById(R.id.slide_layout_show_area);
            if (containerLayout == null) {
                return;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout
                    .LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, layoutWeight);
            containerLayout.setLayoutParams(layoutParams);
        } else {
            // Outside pad landscape the gap is simply half the measured height, with no layout
            // change to the slide area.
            setHeightGap(getMeasuredHeight() / 2);
        }
    }

    @Override
    public void onItemDropFromPanel(View view) {
        if (view == null) {
            Logger.warn(TAG, "onItemDropFromPanel view is null");
            return;
        }
        // The ItemInfo sits on the inner content view, not on the dropped view itself, so it is
        // looked up by id.
        View itemView = view.findViewById(R.id.form_combination_preview_item_content);
        if (itemView == null || !(itemView.getTag() instanceof ItemInfo)) {
            Logger.warn(TAG, "onItemDropFromPanel view state not valid");
            return;
        }
        mPresenter.onItemDropFromPanel((ItemInfo) itemView.getTag());
    }

    @Override
    public boolean haveRepeatShortcut(ItemInfo originalInfo) {
        return mPresenter.haveRepeatShortcut(originalInfo);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        // A down touch outside the workspace title bar leaves title edit mode before normal
        // dispatch; touches inside keep it.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mFormCombinationWorkspace != null) {
            if (!mFormCombinationWorkspace.isTouchInTitleBar(event)) {
                mFormCombinationWorkspace.exitTitleEditMode();
            }
        }

        return super.dispatchTouchEvent(event);
    }

    private void startSceneTransAnimation() {
        // The animation starts from the long-clicked desktop view, so without the launcher or that
        // view there is nothing to animate from.
        if (Launcher.getLauncher() == null || Launcher.getLauncher().getLongClickedView() == null) {
            Logger.warn(TAG, "launcher state abnormal");
            return;
        }
        // Finds the group view that contains the long-clicked view; if none is found the editor
        // opens without the transition.
        Optional<FormCombinationGroupView> groupView =  FormCombinationLayoutUtils
                .findParentFormCombinationGroupView(Launcher.getLauncher().getLongClickedView());
        if (!groupView.isPresent()) {
            Logger.warn(TAG, "group view not found, start form combination edit without animation");
            return;
        }
        Logger.info(TAG, "start scene trans animation ");
        AbstractFloatingView view = AbstractFloatingView.getTopOpenViewWithType(Launcher.getLauncher(),
            318);
        boolean isFormCombinationFloatingView = view instanceof FormCombinationFloatingView;
        // The animation runs unless the top open view is a FormCombinationFloatingView that
        // reports it needs a trans animation.
        if (!isFormCombinationFloatingView || !((FormCombinationFloatingView) view).isNeedTransAnim())  {
            FormCombinationEditTransAnimation animationScene = new FormCombinationEditTransAnimation(
                    mFormCombinationWorkspace, groupView.get(), this);
            animationScene.start();
            // The preview area is passed as the target right after start, because this runs only
            // once the choose panel has laid out.
            animationScene.notifyTargetViewLayoutFinish(mFormCombinationWorkspace.getPreviewArea());
        }
    }

    public FormCombinationChoosePanel getFormCombinationChoosePanel() {
        return mFormCombinationChoosePanel;
    }

    @Override
    public ItemInfo getOriginalInfo() {
        return mPresenter.getOriginalInfo();
    }

    @Override
    public void onSheetStateChanged(int newState) {
        // Passes the choose panel's current container position along with the new state so the
        // presenter can use both.
        mPresenter.onSheetStateChanged(newState, mFormCombinationChoosePanel.getCurrentContainerPosition());
    }
}
