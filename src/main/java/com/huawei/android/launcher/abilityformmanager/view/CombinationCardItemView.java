/*
 * Shows the combination cards loaded from the shared CombinationCardDataModel as a grid and lets
 * the user put one on the desktop in two ways. A tap plays an add-to-desktop animation, and a long
 * press starts a workspace drag with this view as the DragSource. Both gestures record the chosen
 * FormCombinationInfo in mCurrentInfo, which the owning sheet later uses to reset the card's spans
 * and to prune the element list on close. initGridLayout must run before refreshGridLayout can do
 * anything, and drag results come back through onDropCompleted.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huawei.android.launcher.DeleteDropTarget;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.calculator.FormCombinationCalculator;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.builder.helper.FormCombinationLayoutUtils;
import com.huawei.android.launcher.abilityformmanager.combinationcard.anim.AddCombinationCardToDesktopAnimController;
import com.huawei.android.launcher.abilityformmanager.combinationcard.builder.CombinationCardGridLayoutBuilder;
import com.huawei.android.launcher.abilityformmanager.combinationcard.model.CombinationCardDataModel;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;

/**
 * This view holds the grid of combination cards.
 */
public class CombinationCardItemView extends LinearLayout implements DragSource, View.OnClickListener,
        View.OnLongClickListener {
    /**
     * Built by initGridLayout; stays null when the data model returns no cards, which makes
     * refreshGridLayout return at once.
     */
    private GridLayout mCardsGridLayout;
    /**
     * The card from the most recent tap or long press, even one rejected by the form limit; read
     * by updateCurrentInfoSpanToDesktop and saveCombinationForm.
     */
    private FormCombinationInfo mCurrentInfo;
    /**
     * Set when a long press starts a drag and cleared on the next ACTION_DOWN seen in
     * onInterceptTouchEvent, so only one drag can start per touch gesture.
     */
    private boolean mIsDragging = false;
    /**
     * Only a long press sets this, so startAddToDesktopAnim replays the animation on the last
     * long-pressed card, not on a tapped one.
     */
    private FormCombinationGroupView mRecentClickCombinationView;
    /**
     * List obtained from the data model by the last initGridLayout call; saveCombinationForm
     * removes mCurrentInfo from it.
     */
    private List<FormCombinationInfo> mAllElementList;

    /**
     * Constructor of this example
     *
     * @param context Context information
     * @param attrs is attribute combination for this constructor
     */
    public CombinationCardItemView(Context context, AttributeSet attrs) {
        // Delegates with a default style attribute of 0.
        this(context, attrs, 0);
    }

    /**
     * Constructor of this example
     *
     * @param context Context information
     * @param attrs is attribute combination for this constructor
     * @param defStyleAttr is constructor definition style and properties
     */
    public CombinationCardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the item layout into this LinearLayout itself; the grid builder is later given
        // this view and R.id.combination_cards_view.
        inflate(context, R.layout.combination_card_item_layout, this);
    }

    /**
     * Init grid layout information
     */
    public void initGridLayout() {
        // On each call, layout info is recalculated for the card manager and card data is
        // reloaded, so the grid is built from the model's current list.
        FormCombinationLayoutUtils.reCalculateInfoMapForCardManager();
        CombinationCardDataModel.getInstance().loadCombinationCardData(getContext());
        mAllElementList = CombinationCardDataModel.getInstance().getCombinationCardList();
        // A null or empty list returns before the builder runs, leaving mCardsGridLayout unset.
        if (mAllElementList == null || mAllElementList.size() == 0) {
            return;
        }

        // build the GridLayout;
        mCardsGridLayout = new CombinationCardGridLayoutBuilder(getContext(), this, R.id.combination_cards_view)
                .constructLayoutConfigAndCellInfo()
                .initColumnCount()
                .initPadding()
                .initAllElements(mAllElementList)
                .addAllViews(this, this)
                .build();
    }

    /**
     * Refresh every AbilityFormHostView inside the GridLayout through the ability form host.
     */
    public void refreshGridLayout() {
        // Nothing to refresh when initGridLayout found no cards.
        if (mCardsGridLayout == null) {
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        // Refreshing only happens while the drag layer reports an open combination card sheet.
        if (launcher == null || launcher.getDragLayer() == null
                || launcher.getDragLayer().getOpenCombinationCardSheet() == null) {
            return;
        }
        // Walks grid children to FormCombinationGroupView, then its FormCombinationCellLayout
        // content, then that layout's cell view container; views that do not match a step are
        // skipped silently.
        for (int i = 0; i < mCardsGridLayout.getChildCount(); i++) {
            View itemView = mCardsGridLayout.getChildAt(i);
            if (itemView instanceof FormCombinationGroupView) {
                FormCombinationGroupView formCombinationGroupView = (FormCombinationGroupView) itemView;
                if (formCombinationGroupView.getContentView() instanceof FormCombinationCellLayout) {
                    FormCombinationCellLayout formCombinationCellLayout = (FormCombinationCellLayout) formCombinationGroupView
                            .getContentView();
                    ViewGroup shortcutAndWidgetContainer = formCombinationCellLayout
                            .getCellViewContainer();
                    for (int xPos = 0; xPos < shortcutAndWidgetContainer.getChildCount(); xPos++) {
                        View hostView = shortcutAndWidgetContainer.getChildAt(xPos);
                        if (hostView instanceof AbilityFormHostView) {
                            AbilityFormHostView abilityFormHostView = (AbilityFormHostView) hostView;
                            Object tag = abilityFormHostView.getTag();
                            if (tag instanceof LauncherAbilityFormInfo) {
                                LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) tag;
                                // Each host view whose tag is a LauncherAbilityFormInfo is
                                // refreshed through the launcher's ability form host, using that
                                // tag.
                                launcher.getAbilityFormHost().refreshView(info, abilityFormHostView);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tap path: validates the view, filters out a quick second tap and checks the form limit, then
     * closes any folder and animates the card onto the desktop.
     */
    @Override
    public void onClick(View view) {
        Logger.info("CombinationCardItemView ", "combination card onClick");
        Launcher launcher = Launcher.getLauncher();
        // Only FormCombinationGroupView items tagged with a FormCombinationInfo are handled; other
        // views are ignored.
        if (launcher == null || !(view instanceof FormCombinationGroupView) || !(view.getTag() instanceof FormCombinationInfo)) {
            return;
        }

        // A tap that ServiceCardUtils counts as a quick double click is dropped before
        // mCurrentInfo changes.
        if (ServiceCardUtils.isQuickDoubleClick()) {
            Logger.info("CombinationCardItemView ", "CombinationCardItemView onClick is quick double click");
            return;
        }

        // Recorded before the limit check, so a tap rejected by the limit still replaces
        // mCurrentInfo.
        mCurrentInfo = (FormCombinationInfo)view.getTag();
        // The limit is checked against the number of forms inside this combination; if it is
        // exceeded, a short toast is shown and nothing is added.
        if (AbilityFormUtil.isAbilityFormExceedLimits(mCurrentInfo.getAbilityFormInCombination().size())) {
            LauncherApplication.showToast(R.string.ability_form_reached_limit,
                    Toast.LENGTH_SHORT);
            return;
        }
        launcher.closeFolder();

        AddCombinationCardToDesktopAnimController controller = new AddCombinationCardToDesktopAnimController((FormCombinationGroupView)view);
        // The tap path starts the animation with argument 3, while startAddToDesktopAnim passes 0.
        controller.start(3);
    }

    /**
     * Long-press path: returns false to leave the event unconsumed whenever no drag is started,
     * and true once beginDragShared has been called.
     */
    @Override
    public boolean onLongClick(View view) {
        Logger.info("CombinationCardItemView ", "combination card onLongClick");
        final Launcher launcher = Launcher.getLauncher();
        if (view == null || launcher == null || launcher.getWorkspace() == null) {
            return false;
        }
        // Cancels the pending long press on the card view before any further checks.
        view.cancelLongPress();

        // When the launcher disallows dragging, false is returned without recording the view.
        if (!launcher.isDraggingEnabled()) {
            // Dragging is currently not enabled
            return false;
        }

        if (!(view instanceof FormCombinationGroupView) || !(view.getTag() instanceof FormCombinationInfo)) {
            return false;
        }
        // Recorded before the limit and mIsDragging checks, so even a rejected long press becomes
        // the target of startAddToDesktopAnim.
        mRecentClickCombinationView = (FormCombinationGroupView)view;

        mCurrentInfo = (FormCombinationInfo)view.getTag();
        if (AbilityFormUtil.isAbilityFormExceedLimits(mCurrentInfo.getAbilityFormInCombination().size())) {
            LauncherApplication.showToast(R.string.ability_form_reached_limit,
                    Toast.LENGTH_SHORT);
            return false;
        }

        // A second long press before the next ACTION_DOWN is refused, so the same gesture cannot
        // start two drags.
        if (mIsDragging) {
            return false;
        }
        mIsDragging = true;

        //Ability form view is animating
        LauncherAnimUtils.setIsDragViewAnimStart(true);

        // The long press is reported with the card's FormCombinationInfo and the fixed arguments 0
        // and 1.
        LauncherReporterUtils.reportLongClickFormCombination(launcher, (FormCombinationInfo)view.getTag(), 0, 1);

        // The workspace is told that a drag from the ability manager is starting before
        // beginDragShared passes this view as DragSource, which routes the drop result to
        // onDropCompleted.
        launcher.getWorkspace().onDragStartedWithItemForAbilityManager(view);

        launcher.getWorkspace().beginDragShared(view, this, view.getTag(), new DragOptions(),
                new Point());
        launcher.closeFolder();
        return true;
    }

    /**
     * Never intercepts on its own; it only watches for ACTION_DOWN to re-arm long-press dragging
     * and then defers to LinearLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event != null) {
            // Masking with ACTION_MASK removes the pointer-index bits, so only the action type is
            // compared.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                mIsDragging = false;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Update the current element's span
     */
    public void updateCurrentInfoSpanToDesktop() {
        Launcher launcher = Launcher.getLauncher();
        // Does nothing until a tap or long press has recorded a card.
        if (mCurrentInfo == null || launcher == null) {
            return;
        }

        // create calculator to calculate the current info's span.
        AbilityFormCalculator calculator = new FormCombinationCalculator(getContext(),
            mCurrentInfo.getFormLayout());

        // reset the relative info' parameters to the default
        mCurrentInfo.setSpanX(calculator.getSpanX());
        // Span and minimum span are both set from the calculator built on the card's form layout,
        // so after this call they match.
        mCurrentInfo.setSpanY(calculator.getSpanY());
        mCurrentInfo.setMinSpanX(calculator.getSpanX());
        mCurrentInfo.setMinSpanY(calculator.getSpanY());
        // Clears the service card unique identifier on the combination.
        mCurrentInfo.setServiceCardUniqueIdentifier(null);
        List<LauncherAbilityFormInfo> infos = mCurrentInfo.getAbilityFormInCombination();
        // A combination with no forms stops here, after its spans have been reset.
        if (infos == null || infos.size() <= 0) {
            return;
        }
        for (LauncherAbilityFormInfo abilityInfo : infos) {
            // Each form in the combination gets its ability provenance set to 0.
            abilityInfo.setAbilityProvenance(0);
        }
    }

    /**
     *  start add to desktop anim for the recently long-clicked combination view.
     */
    public void startAddToDesktopAnim() {
        // Does nothing until a long press has recorded a view in mRecentClickCombinationView.
        if (mRecentClickCombinationView == null) {
            return;
        }
        AddCombinationCardToDesktopAnimController controller = new AddCombinationCardToDesktopAnimController(mRecentClickCombinationView);
        controller.start(0);
    }

    /**
     * Remove the current element from the element list unless told otherwise.
     * @param shouldRemove if this Value is false the current element is removed from the list.
     */
    public void saveCombinationForm(boolean shouldRemove) {
        // The list is only changed when shouldRemove is false; in that case mCurrentInfo is
        // removed by equality, and a null or absent mCurrentInfo leaves the list as it is.
        if (mAllElementList != null && mAllElementList.size() > 0) {
            // remove Second add element
            if (!shouldRemove) {
                mAllElementList.remove(mCurrentInfo);
            }
        }
    }

    /**
     * Handles the end of a drag started by onLongClick: a fling or an open popup ends the drag in
     * place, and any other drop animates the card into an available desktop area.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject,
            boolean success, boolean isFlingToDelete) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // A fling to a target other than DeleteDropTarget matches no inner branch and just
        // returns.
        if (isFlingToDelete || PopupContainerWithArrow.isShowing(launcher)) {
            // When the popup is showing and there was no fling, only the drag animation end is
            // signalled; isRemoveDragViewOnDragEnd also returns true for this case.
            if (!isFlingToDelete && launcher.getDragController() != null) {
                launcher.getDragController().callOnDragAnimationEnd();
            } else if (isFlingToDelete && target instanceof DeleteDropTarget) {
                DragController dragController = launcher.getDragController();
                if (dragController != null) {
                    dragController.removeDragView(dragObject);
                }
            }
            return;
        }
        // A normal drop animates the dragged view to an available area, and the drag view is
        // removed by the callback from getAnimatorConfig.
        ServiceCardAnimUtil.animateViewFromAbilityManagerDropToAvailableArea(dragObject, launcher,
                getAnimatorConfig(dragObject, launcher));
    }

    /**
     * The runnable given to the add-card animator config removes the drag view; it reads the drag
     * controller when it runs, not when the config is built.
     */
    private AnimatorConfig getAnimatorConfig(final DropTarget.DragObject dragObject, final Launcher launcher) {
        return ServiceCardAnimUtil.getAddCardAnimatorConfig(() -> {
            if (launcher.getDragController() != null) {
                launcher.getDragController().removeDragView(dragObject);
            }
        });
    }

    /**
     * The drag view is removed on drag end only while a popup container is showing; if there is no
     * launcher, it returns false.
     */
    @Override
    public boolean isRemoveDragViewOnDragEnd() {
        Launcher launcher = Launcher.getLauncher();
        return launcher != null && PopupContainerWithArrow.isShowing(launcher);
    }

    /**
     * Allows flinging to delete; onDropCompleted removes the drag view when the fling lands on a
     * DeleteDropTarget.
     */
    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }
}
