/*
 * Shows a stack of form cards (ability forms and form combinations) as one workspace item: an
 * inner stack view holds one child view per card, with a title view below it. fromXml inflates the
 * group and binds a FormStackInfo, which builds the child views and registers the group and the
 * stack view as page listeners on that info. Drag-and-drop and addForm add cards to the view and
 * then to the model. Page changes update the title and the accessibility description, and removing
 * a page collapses the stack into its last card, or removes it when no card is left.
 * Blur-background calls go to the currently shown child, and a static tip dialog is shown until it
 * has been dismissed once.
 */
package com.huawei.android.launcher.abilityform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.CellLayout;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.LauncherProvider;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.Workspace;
import com.huawei.android.launcher.ability.blurability.BlurBackground;
import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorController;
import com.huawei.android.launcher.abilityform.animation.slide.SlidingStackAnim;
import com.huawei.android.launcher.abilityform.composite.core.RecommendAppBadgeInfoController;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.model.IFormStackInfoListener;
import com.huawei.android.launcher.abilityform.view.builder.FormCombinationGroupBuilder;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.FormStackEventReporter;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Executors;
import com.huawei.android.launcher.wisdomlayout.WisdomLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * Support for card stacks
 *
 */
public class AbilityFormStackGroup extends LinearLayout implements IFormStackInfoListener,
        IAbilityFormContainer, BlurBackground {
    private static final String TAG = "AbilityFormStackGroup";

    /**
     * Stack view holding one child per card; looked up in setupView, and most methods use it
     * without a null check, so inflation must finish before anything else runs.
     */
    private AbilityFormStackView mFormStackView;

    private BubbleTextView mTitleView;

    /**
     * Model of the stack, set by applyFromWorkspaceItem; it is also stored as this view's tag,
     * which is what getItemInfo returns.
     */
    private FormStackInfo mContentInfo;

    /**
     * Size label used to choose the accessibility plural; it is computed on first use and reused
     * while non-empty.
     */
    private String mFormTypeDescription;

    /**
     * Created on each onDragEnter and stopped and cleared by onDragExit.
     */
    private FormGroupRingAnimatorController mRingAnimatorController = null;

    /**
     * Static, so one tip dialog is shared by all stack groups; closeAlertDialog dismisses it
     * before a new one is built.
     */
    private static AlertDialog sAlertDialog;

    /**
     * hot area touch
     */
    private boolean mIsTouchInHotArea;

    public AbilityFormStackGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbilityFormStackGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Child lookups must happen here, after the XML children exist; fromXml relies on this because
     * it calls applyFromWorkspaceItem only after inflate returns.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupView();
    }

    private void setupView() {
        mFormStackView = findViewById(R.id.ability_form_stack_view);

        mTitleView = findViewById(R.id.ability_form_stack_title);
        // The title is kept out of accessibility because the group carries its own content
        // description, built by setFromStackGroupContentDescription.
        mTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mTitleView.setNeedScaleAnim(false);
        // Negative elevation puts the title below siblings left at the default elevation.
        mTitleView.setZ(-1);
    }

    /**
     * Inflates with attachToRoot false, so the caller adds the view itself. Binding comes first,
     * so the children exist before the info links back to this group, and accessibility is set up
     * last because the description reads the bound info.
     */
    public static AbilityFormStackGroup fromXml(ViewGroup group, FormStackInfo info,
            View.OnLongClickListener listener) {
        Context context = group.getContext();
        AbilityFormStackGroup view = (AbilityFormStackGroup) LayoutInflater.from(context).inflate(
                R.layout.ability_form_stack_group, group, false);
        view.applyFromWorkspaceItem(context, info);
        info.setStackGroup(view);
        view.setHapticFeedbackEnabled(false);
        // Stacks with one card or fewer are removed, but the removal is posted to the main thread,
        // so it runs after this call chain returns rather than while the view is being built.
        AbilityFormStackGroup.removeStackIfNeed(info);
        view.setAccessibility(view);
        return view;
    }

    /**
     * Sets the description and installs a delegate that adds a click action and three custom
     * actions. The custom action ids reuse their string resource ids, which is what lets
     * accessibilityAction switch on them.
     */
    private void setAccessibility(AbilityFormStackGroup view) {
        setFromStackGroupContentDescription(view);
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Without an active application instance or its resources, the node keeps only the
                // base actions.
                if (LauncherApplication.getActiveInstance() == null || info == null
                        || LauncherApplication.getActiveInstance().getResources() == null) {
                    return;
                }
                Resources res = LauncherApplication.getActiveInstance().getResources();
                if (WisdomLayoutManager.getInstance().isWisdomLayoutMode()) {
                    TalkBackUtils.removeClickAndLongClickAccessibilityAction(info);
                }
                info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(R.string.accessibility_form_stack_group_do_next,
                        res.getText(R.string.accessibility_form_stack_group_do_next)));
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(R.string.accessibility_form_stack_group_do_last,
                        res.getText(R.string.accessibility_form_stack_group_do_last)));
                info.addAction(new AccessibilityNodeInfo.AccessibilityAction(R.string.accessibility_form_stack_group_do_show,
                        res.getText(R.string.accessibility_form_stack_group_do_show)));
            }

            // when the group gets accessibility focus, exclude the stacked cards from accessibility
            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                // Runs before the focus event is dispatched, so the stacked cards are already
                // excluded when the service handles the focus.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    if (view.getFormStackView() != null) {
                        view.getFormStackView().setFromStackNoAccessibility();
                    }
                }
                super.sendAccessibilityEventUnchecked(host, event);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                // With no current card the action is refused without starting any animation;
                // otherwise the custom action runs and super still handles standard actions such
                // as click.
                if (mFormStackView.getContentInfo().getCurrentInfo() == null) {
                    return false;
                }
                accessibilityAction(view, action);
                return super.performAccessibilityAction(host, action, args);
            }
        });
    }

    /**
     * Next and last simulate a finished swipe: createTouchMoveFormAnim prepares the slide, and
     * handleUp with zero offsets and a target commits it. The description is refreshed at once,
     * and onCurrentPageChange refreshes it again through updateTitle when the page changes.
     */
    private void accessibilityAction(AbilityFormStackGroup view, int action) {
        switch (action) {
            case R.string.accessibility_form_stack_group_do_next:
                SlidingStackAnim.getInstance().createTouchMoveFormAnim(getFormStackView());
                SlidingStackAnim.getInstance().handleUp(0, 0,
                        getFormStackView(), SlidingStackAnim.SlideTarget.NEXT);
                setFromStackGroupContentDescription(view);
                break;
            case R.string.accessibility_form_stack_group_do_last:
                SlidingStackAnim.getInstance().createTouchMoveFormAnim(getFormStackView());
                SlidingStackAnim.getInstance().handleUp(0, 0,
                        getFormStackView(), SlidingStackAnim.SlideTarget.LAST);
                setFromStackGroupContentDescription(view);
                break;
            case R.string.accessibility_form_stack_group_do_show:
                // Uses the same slide preparation, then guides the user to the edit page instead
                // of moving to another card.
                SlidingStackAnim.getInstance().createTouchMoveFormAnim(getFormStackView());
                SlidingStackAnim.getInstance().guideShowEditPage(getFormStackView());
                break;
            default:
                break;
        }
    }

    /**
     * A null list or one with 0 or 1 forms is not a real stack; for example, a list of size 1 is
     * removed through removeInfo(null, true, false).
     */
    private static void removeStackIfNeed(final FormStackInfo info) {
        List<ItemInfo> list = info.getFormList();
        if (list == null || list.size() <= 1) {
            Executors.MAIN_EXECUTOR.post(() -> {
                info.removeInfo(null, true, false);
                Logger.warn(TAG, "stack group list is less than 1, need to remove it." + info.getTitle());
            });
        }
    }

    /**
     * The size is set before the children are added, so the stack view's layout params are fixed
     * first. The title starts as the raw info title, while later updates show Utils.getTitle.
     * Listeners are registered last, once the view is fully bound.
     */
    private void applyFromWorkspaceItem(Context context, FormStackInfo info) {
        mContentInfo = info;
        updatePaddingAndSize(new AbilityFormCalculator(context, info));
        setTag(info);
        mFormStackView.setInfo(mContentInfo);
        mTitleView.setText(info.getTitle());
        bindInfo(info);
        registerListener();
    }

    /**
     * Each item's view is appended at index getChildCount(), and the current page is then set to
     * the last child. For example, 3 items give children 0, 1 and 2, and page 2 is current; if no
     * child view is made, the page is set to -1.
     */
    private void generateChildFormViews(FormStackInfo info) {
        // avoid concurrent execution
        List<ItemInfo> itemList = new ArrayList<>(info.getFormList());
        for (ItemInfo item : itemList) {
            View childView = generateChildView(item);
            if (childView != null) {
                mFormStackView.addViewToIndexZ(childView, mFormStackView.getChildCount());
            }
        }
        mFormStackView.setCurrentPage(mFormStackView.getChildCount() - 1);
    }

    /**
     * Returns null when there is no launcher or the item is neither a form nor a combination.
     */
    private View generateChildView(ItemInfo itemInfo) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return null;
        }
        View childView = null;
        // if form item
        if (itemInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo info = (LauncherAbilityFormInfo) itemInfo;
            // The host view is created with the stack view as its parent, the item's grid cell is
            // pointed at it, and the item is marked as bound on the workspace.
            AbilityFormHostView hostView = launcher.createAbilityFormHostView(mFormStackView, info);
            info.getGridCell().setCell(hostView);
            info.setBindOnWorkspace(true);
            childView = hostView;
        }
        // if combination
        if (itemInfo instanceof FormCombinationInfo) {
            // The builder chain sizes, initializes and wires long-click to the launcher before
            // build; when background blur is not supported, a lite stack background is used
            // instead.
            FormCombinationGroupView hostView = new FormCombinationGroupBuilder(launcher, mFormStackView,
                    (FormCombinationInfo) itemInfo).calculateSize().initViews().setOnLongClickListener(launcher)
                    .build();
            childView = hostView;
            if (!AbilityFormUtil.isSupportBackgroundBlur() && childView instanceof FormCombinationGroupView) {
                hostView.setLiteFormStackBackground();
            }
        }
        return childView;
    }

    private void bindInfo(FormStackInfo info) {
        generateChildFormViews(info);
    }

    /**
     * The group receives page changes to update its title; the stack view receives both page
     * changes and page removals.
     */
    private void registerListener() {
        mContentInfo.registerPageChangeListener(this);
        mContentInfo.registerPageChangeListener(mFormStackView);
        mContentInfo.registerRemovePageChangeListener(mFormStackView);
    }

    /**
     * relayoutContainerView calls this just before registerListener, so the listeners are set up
     * anew.
     */
    private void unRegisterListener() {
        mContentInfo.releasePageChangeListener();
    }

    /**
     * The calculator's size array is read as [width, height] and written into the stack view's
     * existing layout params. The group's own padding is cleared and the group is made focusable.
     */
    private void updatePaddingAndSize(AbilityFormCalculator calculator) {
        if (mFormStackView == null || calculator == null) {
            return;
        }
        int[] size = calculator.getSize();
        setPadding(0, 0, 0, 0);
        mFormStackView.getLayoutParams().width = size[0];
        mFormStackView.getLayoutParams().height = size[1];

        setFocusable(true);
    }

    /**
     * check drop
     *
     * @param dragInfo drag object
     * @return true can accept
     */
    public boolean acceptDrop(IFormLayout dragInfo) {
        // ignore empty/diff size
        if (dragInfo == null || dragInfo.getFormLayout() != mContentInfo.getFormLayout()) {
            return false;
        }

        // limit max
        if (mContentInfo.getTotalPage() == 10) {
            LauncherApplication.showToast(R.string.form_stack_limit_message, Toast.LENGTH_SHORT);
            return false;
        }

        return true;
    }

    /**
     * Builds a ring animation around the stack in the given cell layout, with the dragged view as
     * the overlay, and starts it right away.
     */
    public void onDragEnter(CellLayout cellLayout, View dragView, DropTarget.DragObject dragObject) {
        Launcher launcher = Launcher.getLauncher();
        if (cellLayout == null || launcher == null) {
            return;
        }

        mRingAnimatorController = new FormGroupRingAnimatorController(launcher);
        mRingAnimatorController.setCellLayout(cellLayout).setDragView(dragObject).setOverView(dragView)
                .buildRingAnimator();

        mRingAnimatorController.start(0);
    }

    /**
     * Clearing the controller makes the next drag-enter build a fresh one.
     */
    public void onDragExit() {
        if (mRingAnimatorController != null) {
            mRingAnimatorController.stop();
        }
        mRingAnimatorController = null;
    }

    /**
     * Only IFormLayout items are accepted. The child view is built before any model change, so a
     * failed build leaves the stack info untouched.
     */
    public boolean onDrop(ItemInfo dragInfo, boolean isAnimation) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }

        if (!(dragInfo instanceof IFormLayout)) {
            return false;
        }

        View addView = generateChildView(dragInfo);

        if (addView == null) {
            Logger.err(TAG, " add error view to form stack");
            return false;
        }

        FormStackEventReporter reporter = new FormStackEventReporter();
        // Exposure is reported before adding, so it reflects the stack without the new card.
        reporter.reportExposureBeforeAddCard(mContentInfo);
        if (isAnimation) {
            // An animated drop is refused when the stack view cannot snap to a page right now; a
            // plain drop appends the view on top at index getChildCount().
            if (!mFormStackView.canSnapToPageByAnimation()) {
                return false;
            }
            mFormStackView.addViewByAnimation(addView);
        } else {
            mFormStackView.addViewToIndexZ(addView, mFormStackView.getChildCount());
        }
        // The model is updated after the view is added, and the add is reported after that.
        mContentInfo.addInfo(dragInfo, isAnimation, false);
        AbilityFormReporterUtil.addFormStack(getContext(), dragInfo, mContentInfo);
        return true;
    }

    /**
     * Same steps as a plain onDrop, but the view goes to the given z index in the stack view
     * instead of the top.
     */
    public boolean addForm(LauncherAbilityFormInfo info, int index) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return false;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return false;
        }

        View addView = generateChildView(info);
        if (addView == null) {
            Logger.err(TAG, " add error view to form stack");
            return false;
        }

        FormStackEventReporter reporter = new FormStackEventReporter();
        reporter.reportExposureBeforeAddCard(mContentInfo);

        mFormStackView.addViewToIndexZ(addView, index);
        mContentInfo.addInfo(info, false, false);
        AbilityFormReporterUtil.addFormStack(getContext(), info, mContentInfo);

        return true;
    }

    /**
     * Maps a page number to its item through the stack info, then updates the title.
     */
    private void updateTitle(int page) {
        updateTitle(mContentInfo.getInfoFromPage(page));
    }

    /**
     * An item with an empty raw title leaves the title unchanged. The displayed text comes from
     * Utils.getTitle, so the comparison is against that text; an equal title skips both the
     * description refresh and the redraw.
     */
    public void updateTitle(ItemInfo item) {
        if (item == null || TextUtils.isEmpty(item.getTitle())) {
            Logger.err(TAG, "update title error, info is null");
            return;
        }
        String title = Utils.getTitle(item);
        if (TextUtils.equals(title, mTitleView.getText())) {
            Logger.warn(TAG, "the same title no need update");
            return;
        }
        Logger.info(TAG, String.format(Locale.ENGLISH, "update title: raw = %s, show = %s", item.getTitle(), title));
        mTitleView.setText(title);
        setFromStackGroupContentDescription(this);
        invalidate();
    }

    @Override
    public void drawDragPreview(Canvas canvas, int paddingOffset, int shadowOffset, boolean shouldDrawTitle) {
        if (canvas == null) {
            return;
        }
        if (!shouldDrawTitle) {
            mTitleView.setVisibility(View.INVISIBLE);
        }

        AbilityFormStackView formStackView = getFormStackView();
        if (formStackView == null || CollectionUtil.isListEmpty(formStackView.getDisplayChildList())
                || formStackView.getDisplayChildList().size() < 2) {
            return;
        }

        List<View> childList = formStackView.getDisplayChildList();
        // The end of the display list is the top card, and the entry before it is the card just
        // beneath.
        View topView = childList.get(childList.size() - 1);
        View secondView = childList.get(childList.size() - 2);
        if (!(topView instanceof IAbilityFormContainer && secondView instanceof IAbilityFormContainer)) {
            return;
        }

        Bitmap topViewBitmap = ((IAbilityFormContainer) topView).getViewBitmap().orElse(null);
        Bitmap secondViewBitmap = ((IAbilityFormContainer) secondView).getViewBitmap().orElse(null);
        if (topViewBitmap == null || secondViewBitmap == null) {
            return;
        }

        canvas.translate(paddingOffset, shadowOffset);
        getStackGroupBitmap(topViewBitmap, secondViewBitmap, formStackView, canvas);

        mTitleView.setVisibility(View.VISIBLE);
    }

    @Override
    public Bitmap createDragBitmap(int horizontalShadow, int verticalShadow) {
        int topOffset = getFormStackView().getTopBarHeight();
        return IconBitmapUtils.createBitmap(getContentView().getMeasuredWidth() + horizontalShadow,
                                    getContentView().getMeasuredHeight() + verticalShadow + topOffset,
                                    Bitmap.Config.ARGB_8888).orElse(null);
    }

    /**
     * get stack bitmap for showing drag
     */
    private void getStackGroupBitmap(Bitmap topViewBitmap, Bitmap secondViewBitmap,
            AbilityFormStackView formStackView, Canvas canvas) {
        int formWidth = topViewBitmap.getWidth();
        //draw second form bitmap
        float secondFormInitScale = formStackView.getSecondFormInitScale();
        Matrix editMatrix = new Matrix();
        editMatrix.setScale(secondFormInitScale, secondFormInitScale);
        editMatrix.postTranslate(formWidth * (1.0f - secondFormInitScale) / 2.0f, 0);

        int topBarHeight = formStackView.getTopBarHeight();

        Paint paint = new Paint();
        paint.setAlpha(255);
        // The second card is drawn at y 0, so its top shows above the top card, which is drawn
        // topBarHeight lower.
        canvas.drawBitmap(secondViewBitmap, editMatrix, paint);

        //show maskPaint
        if (getFormStackView().getMaskPaint() != null) {
            getFormStackView().getMaskPaint().setAlpha(229);
            canvas.drawPaint(getFormStackView().getMaskPaint());
        }

        paint.setAlpha(255);
        Matrix topMatrix = new Matrix();
        topMatrix.setTranslate(0, topBarHeight);
        canvas.drawBitmap(topViewBitmap, topMatrix, paint);

    }

    @Override
    public Optional<AbilityFormHostView> getHostViewById(long id) {
        return mFormStackView.getHostViewById(id);
    }


    /* -------------------------IFormStackInfoListener-------------------------- start*/

    @Override
    public void onPageAdd(ItemInfo info, boolean isAnimation) {
        Logger.info(TAG, "onPageAdd:" + (info != null ? (info.getId() + "_" + info.getTitle()) : "null"));
    }

    @Override
    public void onPageRemove(ItemInfo info, boolean isAnimation) {
        // Each removal may leave too few cards, so it checks whether the stack must collapse or be
        // deleted.
        Logger.info(TAG, "onPageRemove:" + info);
        replaceStackWithFinalForm(info);
    }

    @Override
    public void onStackInfoChange() {
        Logger.info(TAG, "onStackInfoChange");
    }

    @Override
    public void onCurrentPageChange(int page) {
        // Keeps the title, and through updateTitle the accessibility description, in step with the
        // shown card.
        Logger.dbg(TAG, "onCurrentPageChange");
        updateTitle(page);
    }

    /* -------------------------IFormStackInfoListener-------------------------- end*/

    private void replaceStackWithFinalForm(ItemInfo removeInfo) {
        Launcher launcher = Launcher.getLauncher();
        if (mContentInfo == null || launcher == null) {
            return;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return;
        }

        // remove last info
        if (mContentInfo.getFormList().size() == 0) {
            // remove item
            if (removeInfo instanceof LauncherAbilityFormInfo) {
                workspace.removeAbilityForm((LauncherAbilityFormInfo) removeInfo, false);
            } else if (removeInfo instanceof FormCombinationInfo) {
                workspace.removeAbilityFormCombination((FormCombinationInfo) removeInfo, false);
            } else {
                Logger.info(TAG, "unKnow type item");
            }

            // modify db
            ModelWriter.deleteItemFromDatabase(getContext(), mContentInfo);

            return;
        }

        if (mContentInfo.getFormList().size() > 1) {
            return;
        }

        // stack has only 1 item left: replace the stack with it
        ItemInfo finalInfo = mContentInfo.getInfoFromPage(0);

        // change item type.
        changeItemSceneType(finalInfo);

        // The stack container type is stripped from the card's info, and the group leaves the cell
        // layout before the card is added at the same cell.
        mContentInfo.removeItemContainerType(finalInfo);
        workspace.removeViewFromCellLayout(this);

        // change to final form
        if (finalInfo != null) {
            // move the item to the stack's position on the desktop
            finalInfo.setContainer(-100L)
                    .setScreenId(mContentInfo.getScreenId()).setCellX(mContentInfo.getCellX())
                    .setCellY(mContentInfo.getCellY());
            // One database write stores the card's new position and deletes the stack row.
            ModelWriter.updateChildItemAndDeleteFormStack(getContext(), finalInfo, new GridCell(finalInfo.getContainer(),
                    finalInfo.getScreenId(), finalInfo.getCellX(), finalInfo.getCellY()), mContentInfo);
            mFormStackView.getViewFromInfo(finalInfo).ifPresent(view -> {
                // The view is reset before being added to the workspace at the info's grid cell,
                // and blur for suggestion forms is refreshed.
                AbilityFormUtil.resetFormView(view);
                workspace.addInScreen(view, finalInfo.getGridCell());
                if (view instanceof AbilityFormHostView) {
                    ((AbilityFormHostView) view).updateSuggestionAbilityFormInfoNeedBlur();
                }
                if (TalkBackUtils.isTalkbackEnabled()) {
                    view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    // The focus event is posted rather than sent inline, so it is sent after the
                    // current view changes are handled.
                    post(() -> {
                        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    });
                }
            });
        } else {
            // delete the stack info from db
            ModelWriter.deleteItemFromDatabase(getContext(), mContentInfo);
        }
    }

    /**
     * Only ability forms get their scene type set to -1; combinations are left unchanged.
     */
    private void changeItemSceneType(ItemInfo finalInfo) {
        // ability form
        if (finalInfo instanceof LauncherAbilityFormInfo) {
            ((LauncherAbilityFormInfo) finalInfo).setSceneType(-1);
        }
    }

    @Override
    public Optional<Bitmap> getViewBitmap() {
        Bitmap bitmap = createDragBitmap(0, 0);
        if (bitmap == null) {
            return Optional.empty();
        }
        Canvas canvas = new Canvas(bitmap);
        drawDragPreview(canvas, 0, 0, false);
        return Optional.of(bitmap);
    }

    @Override
    public Rect getViewArea(Rect rect, int width, int height) {
        if (rect == null) {
            Logger.warn(TAG, "getViewArea rect is null");
            return new Rect();
        }
        int topOffset = getFormStackView().getTopBarHeight();
        return new Rect(rect.left, rect.top - topOffset, rect.left + width,
                rect.top + height - topOffset);
    }

    @Override
    public boolean canPopupShortcut() {
        return false;
    }

    /**
     * getContentInfo
     *
     * @return contentInfo
     */
    public FormStackInfo getContentInfo() {
        return mContentInfo;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // touch hot area
            mIsTouchInHotArea = !isTouchOutOfContentView(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * whether outside the contentView
     *
     * @param event motionEvent
     * @return true means event outside contentView
     */
    private boolean isTouchOutOfContentView(MotionEvent event) {
        // Event coordinates are local to this group, and the stack view's bounds are too. Edges
        // count as inside: with top 10 and height 100, y 110 is inside and y 111 is outside.
        return event.getY() > mFormStackView.getTop() + mFormStackView.getMeasuredHeight()
                || event.getY() < mFormStackView.getTop()
                || event.getX() < mFormStackView.getLeft()
                || event.getX() > mFormStackView.getLeft() + mFormStackView.getMeasuredWidth();
    }

    @Override
    public View getContentView() {
        return mFormStackView;
    }

    @Override
    public BubbleTextView getTitleView() {
        return mTitleView;
    }

    @Override
    public boolean isBackgroundTransparent() {
        return true;
    }

    @Override
    public boolean isNeedShowForIcon() {
        return false;
    }

    @Override
    public boolean isTouchInHotArea() {
        return mIsTouchInHotArea;
    }

    /**
     * get current show view
     *
     * @return view
     */
    public View getCurrentShowView() {
        // Returns null when the stack view has no view for the current info.
        return mFormStackView.getViewFromInfo(mContentInfo.getCurrentInfo()).orElse(null);
    }

    @Override
    public void refreshBlurBackground() {
        // Only the shown child is refreshed, but every stacked item's info is flagged, so the
        // hidden cards are flagged as well.
        View child = getCurrentShowView();
        if (child instanceof BlurBackground) {
            ((BlurBackground) child).refreshBlurBackground();
        }
        updateNeedBlurBackgroundStatus();
    }

    /**
     * This and the next two setters also reach only the currently shown child.
     */
    @Override
    public void setIsInScaleAnimation(boolean inScaleAnimation) {
        View child = getCurrentShowView();
        if (child instanceof BlurBackground) {
            ((BlurBackground) child).setIsInScaleAnimation(inScaleAnimation);
        }
    }

    @Override
    public void setBackgroundDirty(boolean isDirty) {
        View child = getCurrentShowView();
        if (child instanceof BlurBackground) {
            ((BlurBackground) child).setBackgroundDirty(isDirty);
        }
    }

    @Override
    public void setBlurBackgroundChange(float scale, float cornerRadius) {
        View child = getCurrentShowView();
        if (child instanceof BlurBackground) {
            ((BlurBackground) child).setBlurBackgroundChange(scale, cornerRadius);
        }
    }

    @Override
    public void relayoutContainerView(boolean needRebind, boolean isUpate) {
        if (needRebind && !isSizeChange()) {
            mFormStackView.relayoutChild(needRebind, isUpate);
            return;
        }

        unRegisterListener();
        registerListener();
        updatePaddingAndSize(new AbilityFormCalculator(getContext(), mContentInfo.getFormLayout()));
        mFormStackView.relayoutChild(needRebind, isUpate);
    }

    private boolean isSizeChange() {
        // Missing state counts as no change, so a rebind takes the fast path.
        if (mContentInfo == null || mFormStackView == null || mFormStackView.getLayoutParams() == null) {
            return false;
        }
        AbilityFormCalculator calculator = new AbilityFormCalculator(getContext(), mContentInfo.getFormLayout());
        int[] size = calculator.getSize();
        return size[0] != mFormStackView.getLayoutParams().width
                || size[1] != mFormStackView.getLayoutParams().height;
    }

    /**
     * Rebuilds every child from the info; the listeners stay registered, and the current page ends
     * on the last child.
     */
    public void reloadStackChild() {
        mFormStackView.removeAllViews();
        bindInfo(mContentInfo);
    }

    /**
     * show card stack tip dialog
     */
    public static void showStackTipsDialog() {
        // Shows nothing once the shown flag is set, and the flag is set only on dismissal. Any
        // dismissal counts, including one from closeAlertDialog, so the dialog appears again until
        // it is dismissed once.
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        if (Settings.getIfFormStackTipDialogHasShowed()) {
            return;
        }
        closeAlertDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(launcher);
        builder.setTitle(R.string.form_stack_tips_title);
        builder.setMessage(R.string.form_stack_tips_message);
        builder.setPositiveButton(R.string.ability_form_dialog_confirm,
                (dialog, which) -> dialog.dismiss());
        sAlertDialog = builder.create();
        sAlertDialog.setCanceledOnTouchOutside(false);
        sAlertDialog.setCancelable(true);
        sAlertDialog.show();
        sAlertDialog.setOnDismissListener(dialog -> {
            dialog.dismiss();
            setFirstCreateTag();
            // The identity check keeps this listener from clearing a newer dialog stored in the
            // field later.
            if (sAlertDialog == dialog) {
                sAlertDialog = null;
            }
        });
    }

    /**
     * close tip dialog
     */
    public static void closeAlertDialog() {
        if (sAlertDialog != null) {
            sAlertDialog.dismiss();
            sAlertDialog = null;
        }
    }

    /**
     * the flag dialog is first created
     */
    private static void setFirstCreateTag() {
        // Without a provider context nothing is recorded, neither the preference nor the Settings
        // flag; apply writes the preference asynchronously.
        Context context = LauncherProvider.getProviderContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("SHOW_FORM_STATCK_TIP_DIALOG",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("SHOW_FORM_STATCK_TIP_DIALOG", true);
        editor.apply();
        Settings.setFormStackTipDialogHasShowed();
    }

    @Override
    public Optional<ItemInfo> getItemInfo() {
        // The tag is set to the stack info in applyFromWorkspaceItem.
        if (getTag() instanceof ItemInfo) {
            return Optional.of((ItemInfo) getTag());
        }
        return Optional.empty();
    }

    private void setFromStackGroupContentDescription(View view) {
        // The text is built from a plural chosen by matching the cached size label against four
        // type strings, with the card count and the current card's title as arguments. The count
        // also picks the plural form, so 3 cards use the plural resource's form for 3. With no
        // current card the existing description is kept; with no matching label an empty
        // description is set.
        if (mFormStackView == null || mFormStackView.getContentInfo() == null) {
            return;
        }
        if (TextUtils.isEmpty(mFormTypeDescription)) {
            AbilityFormCalculator calculator = new AbilityFormCalculator(getContext(),
                    mFormStackView.getContentInfo().getFormLayout());
            mFormTypeDescription = AbilityFormUtil.getAppFormTypeDescription(getContext(), calculator);
        }
        String cardShowDes = "";
        int allCardChildCount = mFormStackView.getContentInfo().getFormList().size();
        ItemInfo showCardInfo = mFormStackView.getContentInfo().getCurrentInfo();
        if (showCardInfo == null) {
            return;
        }
        if (TextUtils.equals(mFormTypeDescription, getContext().getString(R.string.app_card_tiny_type))) {
            cardShowDes = getResources().getQuantityString(R.plurals.accessibility_form_stack_group_des_tiny, allCardChildCount,
                    allCardChildCount, showCardInfo.getTitle(), "");
        } else if (TextUtils.equals(mFormTypeDescription, getContext().getString(R.string.app_card_small_type))) {
            cardShowDes = getResources().getQuantityString(R.plurals.accessibility_form_stack_group_des_small, allCardChildCount,
                    allCardChildCount, showCardInfo.getTitle(), "");
        } else if (TextUtils.equals(mFormTypeDescription, getContext().getString(R.string.app_card_medium_type))) {
            cardShowDes = getResources().getQuantityString(R.plurals.accessibility_form_stack_group_des_medium, allCardChildCount,
                    allCardChildCount, showCardInfo.getTitle(), "");
        } else if (TextUtils.equals(mFormTypeDescription, getContext().getString(R.string.app_card_large_type))) {
            cardShowDes = getResources().getQuantityString(R.plurals.accessibility_form_stack_group_des_large, allCardChildCount,
                    allCardChildCount, showCardInfo.getTitle(), "");
        } else {
            Logger.info(TAG, "no card type match");
        }
        view.setContentDescription(cardShowDes);
    }

    @Override
    public void releaseBlurBackground() {
        // Unlike the other blur calls, this releases every child, not only the shown one.
        final int childCount = mFormStackView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mFormStackView.getChildAt(i);
            if (child instanceof BlurBackground) {
                ((BlurBackground) child).releaseBlurBackground();
            }
        }
    }

    private void updateNeedBlurBackgroundStatus() {
        List<ItemInfo> infoList = mFormStackView.getStackInfoList();
        // Null entries in the stack view's info list are skipped.
        for (ItemInfo itemInfo : infoList) {
            if (itemInfo != null) {
                itemInfo.setIsNeedRefreshBlurBackground(true);
            }
        }
    }

    /**
     * get info to refresh
     *
     * @param operator Workspace.ItemOperator
     * @return if info change, return true
     */
    public boolean refreshItemIfNeeded(Workspace.ItemOperator operator) {
        // Combination children get the operator passed down, and host views whose form info type
        // equals 1 get a recommend-badge check. The child results are not used; the return value
        // comes only from evaluating the operator on the group's own info.
        if (operator == null) {
            return false;
        }
        ItemInfo itemInfo = getItemInfo().orElse(null);
        if (mFormStackView == null) {
            return operator.evaluate(itemInfo, this);
        }
        final int childCount = mFormStackView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mFormStackView.getChildAt(i);
            if (child instanceof FormCombinationGroupView) {
                ((FormCombinationGroupView) child).refreshItemIfNeeded(operator);
            } else if (child instanceof AbilityFormHostView) {
                Object tag = child.getTag();
                if (!(tag instanceof LauncherAbilityFormInfo)) {
                    continue;
                }
                LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) tag;
                if (formInfo.getInfoType() == 1) {
                    RecommendAppBadgeInfoController infoController =
                            new RecommendAppBadgeInfoController(formInfo);
                    infoController.isFindRecommendAppToAddBadge(operator);
                }
            }
        }
        return operator.evaluate(itemInfo, this);
    }

    public AbilityFormStackView getFormStackView() {
        return mFormStackView;
    }
}
