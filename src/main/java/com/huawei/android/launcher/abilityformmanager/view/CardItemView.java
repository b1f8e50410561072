/*
 * Shows the recommended service cards in a grid and lets the user tap a card to open a full-sheet
 * preview or long-press it to drag it onto the workspace. initGridLayout fetches the recommend
 * list and builds the grid, handing this view to the builder for its cells, so onClick and
 * onLongClick receive the cell views whose tags hold LauncherAbilityFormInfo. A long press records
 * mCurrentInfo, and beginDraggingAbilityForm fills its span and title, starts the workspace drag
 * and closes the card sheet; onDropCompleted later removes or animates the drag view. mIsDragging
 * is cleared on every touch-down and set by a long press. initGridLayout must run before
 * deleteAbilityForm or refreshGridLayout, which read mAllElementList.
 */
package com.huawei.android.launcher.abilityformmanager.view;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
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
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHost;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.cache.AppNameCache;
import com.huawei.android.launcher.abilityformmanager.recommend.builder.CardsGridLayoutBuilder;
import com.huawei.android.launcher.abilityformmanager.recommend.manager.RecommendManager;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.report.AbilityFormReporter;
import com.huawei.android.launcher.utils.Logger;

import java.util.List;
import java.util.Locale;

public class CardItemView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, DragSource {
    private GridLayout mCardsGridLayout;

    private LauncherAbilityFormInfo mCurrentInfo;

    private List<LauncherAbilityFormInfo> mAllElementList;

    private AbilityFormHost mAbilityFormHost;

    /**
     * Set to true only after a drag has started; deleteAbilityForm then passes mCurrentInfo to the
     * host instead of null.
     */
    private boolean mIsRetain;

    /**
     * Blocks a second drag from starting until onInterceptTouchEvent sees the next ACTION_DOWN.
     */
    private boolean mIsDragging = false;

    public CardItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Launcher launcher = Launcher.getLauncher();
        inflate(context, R.layout.card_item_layout, this);

        // Without a launcher the host stays null, and deleteAbilityForm and refreshGridLayout then
        // return without doing anything.
        if (launcher != null) {
            mAbilityFormHost = launcher.getAbilityFormHost();
        } else {
            mAbilityFormHost = null;
        }
    }

    /**
     * init widget grid layout
     */
    public void initGridLayout() {
        // Kept in a field so that deleteAbilityForm and refreshGridLayout work on the same cards
        // that were laid out here.
        mAllElementList = RecommendManager.getInstance().getRecommendList();
        Logger.info("CardItemView ", String.format(Locale.ENGLISH, "get %d recommend card.", mAllElementList.size()));

        // The builder steps run in this order: cell info and column count come before padding and
        // elements, the calculator comes after the elements, and views are added last.
        mCardsGridLayout = new CardsGridLayoutBuilder(getContext(), this, R.id.fa_cards_view)
                .constructLayoutConfigAndCellInfo()
                .initColumnCount()
                .initPadding()
                .initAllElements(mAllElementList)
                .initCalculator()
                .addAllViews(this, this)
                .build();
    }

    /**
     * card remove
     */
    public void deleteAbilityForm() {
        Logger.info("CardItemView ", " deleteAbilityForm");
        if (mAbilityFormHost == null) {
            return;
        }

        // An empty or missing recommend list means there is nothing in the sheet to delete.
        if (mAllElementList == null || mAllElementList.size() <= 0) {
            return;
        }

        // mCurrentInfo is passed only if a drag actually began (mIsRetain); a long press that was
        // rejected leaves the host with null.
        if (mIsRetain && mCurrentInfo != null) {
            mAbilityFormHost.deleteAbilityInSheet(mAllElementList, mCurrentInfo);
        } else {
            mAbilityFormHost.deleteAbilityInSheet(mAllElementList, null);
        }
    }

    @Override
    public void onClick(View v) {
        Logger.info("CardItemView ", "onClick");
        // Rapid repeated taps are dropped so the full sheet is not opened twice.
        if (ServiceCardUtils.isQuickDoubleClick()) {
            Logger.info("CardItemView ", "recommend card onClick is quick double click");
            return;
        }
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        // A tap is ignored while another ability form full sheet is already open.
        if (launcher.getDragLayer() != null && launcher.getDragLayer().getOpenAbilityFormFullSheet() != null) {
            return;
        }

        if (v.getTag() instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo recommendInfo = (LauncherAbilityFormInfo) v.getTag();
            // The popup gets its own info built from the tapped card, titled with the supporting
            // app's name and given the tapped card's host view, and is then shown in the full
            // sheet.
            LauncherAbilityFormInfo popUpFormInfo = new LauncherAbilityFormInfo(recommendInfo);
            popUpFormInfo.setTitle(AppNameCache.getSupportAbilityFormAppName(recommendInfo.getInfoPackageName()));
            // set AbilityViews for ability form full sheet
            popUpFormInfo.setAbilityFormHostView(((LauncherAbilityFormInfo) v.getTag()).getAbilityFormHostView());
            AbilityFormFullSheet.show(launcher, popUpFormInfo, true, true, false);
            TalkBackUtils.setDragLayerNoAccessibility();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        Logger.info("CardItemView ", "onLongClick view =" + view.toString());
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        if (launcher.getDragLayer() != null && launcher.getDragLayer().getOpenAbilityFormFullSheet() != null) {
            return false;
        }
        // mCurrentInfo is recorded before the checks below, so a long press that is rejected still
        // updates it.
        if (view.getTag() instanceof LauncherAbilityFormInfo) {
            mCurrentInfo = (LauncherAbilityFormInfo) view.getTag();
        }
        view.cancelLongPress();

        if (!launcher.isDraggingEnabled()) {
            return false;
        }

        // Requiring an AbilityFormHostView whose grandparent is a View makes the casts near the
        // end of this method valid.
        if (!(view instanceof AbilityFormHostView
                && view.getParent().getParent() != null
                && view.getParent().getParent() instanceof View)) {
            return false;
        }

        // Past the form-count limit the user sees a toast and no drag starts.
        final int abilityFormCount = AbilityFormUtil.abilityFormCountPolicy(mCurrentInfo);
        if (AbilityFormUtil.isAbilityFormExceedLimits(abilityFormCount)) {
            LauncherApplication.showToast(R.string.ability_form_reached_limit, Toast.LENGTH_SHORT);
            return false;
        }

        if (!(view.getTag() instanceof LauncherAbilityFormInfo)) {
            return false;
        }

        LauncherAbilityFormInfo targetInfo = (LauncherAbilityFormInfo) view.getTag();
        // Compares the tagged info with the recorded mCurrentInfo; a mismatch cancels the drag.
        if (!getCurrentInfo().equalsForm(targetInfo)) {
            return false;
        }

        // when dragging, can't drag twice, guards against double long click
        if (mIsDragging) {
            return false;
        }
        // Set before the drag starts, so a repeated long click within the same touch sequence
        // returns false at the check above.
        mIsDragging = true;

        AbilityFormUtil.setAbilityFromInfoTitleIfNeed(targetInfo);
        View parent = (View) view.getParent().getParent();
        // Sets the grandparent's vertical scroll to the negative of its current offset before the
        // drag begins.
        parent.setScrollY(-parent.getScrollY());
        view.setHapticFeedbackEnabled(false);
        return beginDraggingAbilityForm((AbilityFormHostView) view);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // if touch down, set dragging to false.
        if (event != null && (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            // Each new gesture resets the drag guard so the next long press can drag again.
            mIsDragging = false;
        }
        // Intercepting a second finger keeps multi-touch from reaching the card views.
        if (event != null && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean isRemoveDragViewOnDragEnd() {
        // The drag view is kept after the drag ends; onDropCompleted removes it.
        return false;
    }

    private boolean beginDraggingAbilityForm(AbilityFormHostView view) {
        // A host view with no content view cannot be dragged, so the long press reports failure.
        if (view.getContentView() == null) {
            return false;
        } else {
            Logger.info("CardItemView ", " beginDraggingAbilityForm");
            if (mCurrentInfo != null) {
                // set the default min and span of ability form
                AbilityFormCalculator abilityFormCalculator = new AbilityFormCalculator(
                        getContext(), mCurrentInfo.getFormLayout());
                // Span and minimum span both come from the calculator, so the dropped card starts
                // at its default size; for example, a calculator result of 2×2 sets span 2×2 and
                // min span 2×2.
                mCurrentInfo.setSpanX(abilityFormCalculator.getSpanX());
                mCurrentInfo.setSpanY(abilityFormCalculator.getSpanY());
                mCurrentInfo.setMinSpanX(abilityFormCalculator.getSpanX());
                mCurrentInfo.setMinSpanY(abilityFormCalculator.getSpanY());
                mCurrentInfo.setAbilityProvenance(0);
                mCurrentInfo.setTitle(AppNameCache.getSupportAbilityFormAppName(mCurrentInfo.getInfoPackageName()));
                mCurrentInfo.setRelatedCount(1);
            }

            Launcher launcher = Launcher.getLauncher();
            // Without a workspace the drag is not started and false is returned, after
            // mCurrentInfo has already been filled above.
            if (launcher != null && launcher.getWorkspace() != null) {
                // hide the recommend card text while it is dragged
                view.setTextVisible(false);
                launcher.getWorkspace().onDragStartedWithItemForAbilityManager(view);
                launcher.getWorkspace()
                        .beginDragShared(view, this, view.getTag(), new DragOptions(), new Point());
                launcher.closeShortcutsContainer();
                launcher.closeFolder();
                launcher.fullScreen(true, "CardItemView beginDraggingAbilityForm");
            } else {
                return false;
            }
            // Recorded only after the workspace drag has begun, so deleteAbilityForm knows which
            // card to pass on.
            mIsRetain = true;
            AbilityFormReporter.setIsDragFromManageCard(true);

            // close the service card sheet before drag.
            boolean isFullSheetOpenFromRecommend = false;
            // The service card sheet closes once the drag is under way, so the card can be dropped
            // onto the workspace underneath.
            launcher.closeServiceCardSheet(true, isFullSheetOpenFromRecommend, true);
        }
        return true;
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean success, boolean isFlingToDelete) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }

        // On a normal drop the card animates to the available area and the drag view is removed in
        // the animation callback; on a fling to delete it is removed at once, but only when the
        // target is a DeleteDropTarget.
        if (!isFlingToDelete) {
            ServiceCardAnimUtil.animateViewFromAbilityManagerDropToAvailableArea(d, launcher,
                    ServiceCardAnimUtil.getAddCardAnimatorConfig(() -> {
                        if (launcher.getDragController() != null) {
                            launcher.getDragController().removeDragView(d);
                        }
                    }));
        } else {
            if (target instanceof DeleteDropTarget) {
                DragController dragController = launcher.getDragController();
                if (dragController != null) {
                    dragController.removeDragView(d);
                }
            }
        }
    }

    /**
     * Refresh grid layout
     */
    public void refreshGridLayout() {
        if (mAbilityFormHost == null) {
            return;
        }
        // Cards with no host view are skipped; every other card's view is refreshed through the
        // host.
        for (LauncherAbilityFormInfo recommendCardInfo : mAllElementList) {
            AbilityFormHostView abilityFormHostView = recommendCardInfo.getAbilityFormHostView();
            if (abilityFormHostView == null) {
                continue;
            }
            mAbilityFormHost.refreshView(recommendCardInfo, abilityFormHostView);
        }
    }

    public LauncherAbilityFormInfo getCurrentInfo() {
        return mCurrentInfo;
    }
}
