/*
 * Decides what an item dragged over the pages and the dock becomes when dropped: a moved or
 * reordered cell, a new or fuller folder, a form stack, a form combination, or a new item from
 * another source. onDragEnter, onDragOver and onDragExit share the target page in
 * mDragTargetLayout, the cell in mTargetCell and the mapped centre in mDragViewCenter, and they
 * arm Alarm listeners that change the shared DragMode. onDragExit turns that mode into the flags
 * and the mDropToLayout that acceptDrop and onDrop read next. onDrop returns combination children
 * to their group, passes other sources to onDropExternal, and places the workspace's own cell
 * after trying folders and form groups. onDropCompleted and onDragEnd then clear the drag state
 * and settle the dock's cell count, while subclasses supply placement and page lookup through the
 * abstract methods.
 */
package com.huawei.android.launcher;
import android.appwidget.AppWidgetHostView;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Toast;

import androidx.core.view.OneShotPreDrawListener;

import com.huawei.android.launcher.abilityform.AbilityFormCalculator;
import com.huawei.android.launcher.abilityform.AbilityFormContainer;
import com.huawei.android.launcher.abilityform.AbilityFormFullSheet;
import com.huawei.android.launcher.abilityform.AbilityFormHostView;
import com.huawei.android.launcher.abilityform.AbilityFormUtil;
import com.huawei.android.launcher.abilityform.LauncherAbilityFormInfo;
import com.huawei.android.launcher.abilityform.animation.createcard.CreatCardAnimUtils;
import com.huawei.android.launcher.abilityform.animation.formcombination.DefaultDropAnimation;
import com.huawei.android.launcher.abilityform.animation.formcombination.DropToFormCombinationAnimation;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormCombinationRingAnimator;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorController;
import com.huawei.android.launcher.abilityform.animation.ringanimator.FormGroupRingAnimatorHelper;
import com.huawei.android.launcher.abilityform.composite.core.Utils;
import com.huawei.android.launcher.abilityform.model.FormCombinationInfo;
import com.huawei.android.launcher.abilityform.model.FormStackInfo;
import com.huawei.android.launcher.abilityform.model.IFormLayout;
import com.huawei.android.launcher.abilityform.model.SystemSwitchInfo;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackGroup;
import com.huawei.android.launcher.abilityform.view.AbilityFormStackView;
import com.huawei.android.launcher.abilityform.view.FormCombinationCellLayout;
import com.huawei.android.launcher.abilityform.view.FormCombinationGroupView;
import com.huawei.android.launcher.abilityform.view.IAbilityFormContainer;
import com.huawei.android.launcher.abilityform.view.builder.FormCombinationGroupBuilder;
import com.huawei.android.launcher.abilityform.view.celllayout.CellViewContainer;
import com.huawei.android.launcher.abilityform.view.formstack.FormStackEditSheet;
import com.huawei.android.launcher.abilityform.view.pagedview.AbsFormCombinationDragParentView;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardAnimUtil;
import com.huawei.android.launcher.abilityformmanager.view.CardItemView;
import com.huawei.android.launcher.abilityformmanager.view.CombinationCardItemView;
import com.huawei.android.launcher.abilityformmanager.widget.view.WidgetCustomizeSheet;
import com.huawei.android.launcher.accessbilityutils.DragViewStateAnnouncer;
import com.huawei.android.launcher.accessbilityutils.TalkBackHelper;
import com.huawei.android.launcher.accessbilityutils.TalkBackUtils;
import com.huawei.android.launcher.anim.RingAnimator;
import com.huawei.android.launcher.animutils.AnimationHelper;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cloneapp.CloneAppManager;
import com.huawei.android.launcher.config.AnimatorConfig;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.drawer.AllAppsContainerView;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.dynamicicon.DynamicIcon;
import com.huawei.android.launcher.dynamicicon.DynamicIconManager;
import com.huawei.android.launcher.foldable.FoldDeviceManager;
import com.huawei.android.launcher.foldable.animation.HwSpringInterpolator;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.folder.FolderRingAnimator;
import com.huawei.android.launcher.folder.FolderViewHelper;
import com.huawei.android.launcher.hotseat.HotseatManager;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.CellAndSpan;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.GridCellIndex;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.provider.PresetAppTypeUtils;
import com.huawei.android.launcher.report.AbilityFormReporter;
import com.huawei.android.launcher.report.AbilityFormReporterUtil;
import com.huawei.android.launcher.report.CardFolderReporter;
import com.huawei.android.launcher.report.LauncherReporter;
import com.huawei.android.launcher.shortcuts.ShortcutKey;
import com.huawei.android.launcher.utils.CellLayoutUtils;
import com.huawei.android.launcher.utils.DataProcessUtil;
import com.huawei.android.launcher.utils.FormStackRecommendStatus;
import com.huawei.android.launcher.utils.LauncherReporterUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;
import com.huawei.android.launcher.utils.RoPropConstant;
import com.huawei.android.launcher.utils.thread.Alarm;
import com.huawei.android.launcher.utils.thread.OnAlarmListener;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.android.launcher.widget.WidgetCustomizeContainer;
import com.huawei.decision.DsEngineManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Abstract base class that implements drag and drop.
 * workspace supports drag.
 * This workspace layer decides how a dragged item lands: stacking forms, combining forms,
 * inserting into the dock or reordering cells.
 * Adds drag and drop to the paged workspace. It tracks the target layout and drop cell, plus the
 * folder, stack group and reorder feedback, of which setDragMode keeps one kind active.
 * Base workspace layer for drag and drop. It decides whether a drop is accepted, places items
 * dropped from outside, and gives TalkBack announcements while form combinations are built.
 * 表示的是桌面上的可拖拽 Workspace
 */
public abstract class DraggableWorkspace extends GridPagedWorkspace
        implements DropTarget, DragSource, DragScroller, DragController.DragListener {
    private static final int ADJACENT_SCREEN_DROP_DURATION = 300;
    private static final int REORDER_TIMEOUT = 350;
    private static final int HOTSEAT_REORDER_TIMEOUT = 200;
    private static final long DELAY_ON_DRAG_OVER = 300;
    /**
     * Initial value of mFormRingAnimatorType and mDragViewSourceCellX. For the ring type it
     * matches the -1 that getRingAnimatorType returns when no form group applies.
     */
    private static final int NOT_WORKSPACE_ICON = -1;

    private static final int CREATE_FORM_GROUP_TIMEOUT = 100;
    private static final int CRITICAL_CELL_NUM_X_CREATE_FOLDER = 5;
    /**
     * Set outside this class. getHitRect reports a rect of this width and of this height plus the
     * navigation bar, so drops are also taken over the bar area.
     */
    protected int mDisplayWidth;
    protected int mDisplayHeight;

    /**
     * Recomputed by manageFolderFeedback on each drag-over as a factor times the icon size. The
     * folder checks, isDistanceSatisfy and startMagneticAnim compare the distance from the target
     * cell's centre with it.
     */
    protected float mMaxDistanceForFolderCreation;
    /**
     * Factors for the folder distance: the plain one, the "5" one for a full dock or a grid of
     * five or more columns, and the hotseat one for a pad's dock.
     */
    protected float mMaxDistanceForFolderCreationFactor;
    protected float mMaxDistanceForFolderCreationFactor5;
    protected float mMaxHotseatDistanceForFolderCreationFactor;

    /**
     * Parent of the dragged cell's view, set outside. handleSingleIconDrop passes it to the drop
     * animation and uses its parent as the page when the cell has lost its own; isMovedPosition
     * compares its parent with the target layout.
     */
    protected ViewParent mDragCellParent;
    protected DragController mDragController;
    // the drag layout is the current dropping layout
    // ––––––––––––––––––––––––––––––– [M] 成员变量 ––––––––––––––––––––––––––––––––
    /**
     * 当前拖拽目标 CellLayout
     */
    protected CellLayout mDragTargetLayout = null;
    /**
     * Neighbouring page set by setNearCellLayoutStatus. It lends its occupancy to the area search,
     * and addIntersectViewsInNearScreen re-adds the views pushed onto it.
     */
    protected CellLayout mNearDragTargetLayout = null;
    /**
     * 拖拽到某个 CellLayout
     */
    protected CellLayout mDropToLayout = null;
    /**
     * Folder icon told of the drag in mode 2; cleanupAddToFolder calls its onDragExit and clears
     * the field.
     */
    protected FolderIcon mDragOverFolderIcon = null;
    /**
     * Page marked as overlapped by the drag. In the scroll area it is the page being scrolled
     * toward, and onDragExit may take it as the drop layout.
     */
    protected CellLayout mDragOverlappingLayout = null;
    /**
     * Outline passed to visualizeDropLocation; onDropCompleted clears it.
     */
    protected Bitmap mDragOutline = null;
    /**
     * True from onDragStart until onDragEnd.
     */
    protected boolean mIsDragOccurring = false;
    /**
     * 是否在放下时创建用户文件夹
     * 决定是否在完成放置操作时创建用户文件夹
     */
    protected boolean mIsCreateUserFolderOnDrop = false;
    /**
     * 是否在放下时添加到已有文件夹
     */
    protected boolean mIsAddToExistingFolderOnDrop = false;
    /** Whether the items of the drop's cells made way while held (mode 3): the drop keeps them so. */
    protected boolean mIsReorderOnDrop = false;
    /**
     * Set only through setDoFolderAnimation, which changes it on foldable devices only and takes
     * true only for a dock drop; onDragEnter resets it.
     */
    protected boolean mIsFolderAnimation = false;
    // 标识是否为 Stk 类型图标拖拽
    protected boolean mIsDragStk = false;
    // true while a dropped view is animating into its place
    protected boolean mIsAnimatingViewIntoPlace = false;
    /**
     * 放下到 PlusScreen 时页面仍在滑动，滑动结束后是否需要添加新屏
     */
    protected boolean mIsNeedAddScreenAfterScroll;
    // parameter for drop a view
    /**
     * 拖拽目标单元格坐标（列，行）
     * The target cell as {x, y}. Alarm listeners replace this array instead of writing into it.
     */
    protected int[] mTargetCell = new int[2];
    /**
     * Set to false when the drag enters the dock in processDragDockAnim and back to true when it
     * leaves or the dock is reset. isCanInsertToDock and the fling-delete case of onDropCompleted
     * read it.
     */
    protected boolean mIsInsertSuccess = true;
    /**
     * Bound to the looper of the thread that builds the view; it replays deferred drag-over moves.
     */
    protected Handler mHandler = new Handler();
    /**
     * 拖拽信息
     */
    protected GridCell mDragInfo;

    /**
     * Armed by startMagneticAnim with no delay; its listener records the last slide cell.
     */
    private final Alarm mSlideAlarm = new Alarm();
    /**
     * Armed by moveOnWorkspaceOrScheduleReorder; its listener makes room for the item in
     * mDragTargetLayout.
     */
    private final Alarm mReorderAlarm = new Alarm();
    /**
     * Folder Creation Alarm
     */
    private final Alarm mFolderCreationAlarm = new Alarm();
    /**
     * Armed for 100 ms when a form group hover starts; its listener builds and starts the ring
     * controller.
     */
    private final Alarm mFormGroupCreationAlarm = new Alarm();
    /**
     * Created once by FolderCreationAlarmListener and reused for every later folder ring of the
     * drag.
     */
    private FolderRingAnimator mDragFolderRingAnimator = null;
    /**
     * Created when the form group alarm fires and dropped by cleanupFormGroupCreation.
     * isInCombination treats a missing controller as the drag being inside the combination.
     */
    private FormGroupRingAnimatorController mRingAnimatorController = null;
    /**
     * 上一次拖拽到某个 CellLayout
     */
    private CellLayout mDragOverCellLayout = null;
    /**
     * 记录拖拽 View 的中心点，映射到 Workspace 中的横坐标及纵坐标
     */
    // 记录dragview的位置
    private float[] mDragViewCenter = new float[2];
    /**
     * Created in setup. onDragExit and doDragExit cancel it, so setup must run before any drag.
     */
    private SpringLoadedDragController mSpringLoadedDragController;
    /**
     * Built once per drag and keeps the DragObject it was built with; onDragExit removes and
     * clears it so the next drag builds a fresh one.
     */
    private Runnable mOnDragOverRunnable;
    /**
     * Scratch values reused on every move. findMatchingPageForDragOver and mapPointFromSelfToChild
     * share the inverse matrix.
     */
    private final float[] mTempCellLayoutCenterCoordinates = new float[2];
    private final Matrix mTempInverseMatrix = new Matrix();
    /**
     * -1 in both means no drag-over cell.
     * 上次记录的拖拽目标 Cell X 坐标
     */
    private int mDragOverX = -1;
    /**
     * 上次记录的拖拽目标 Cell Y 坐标
     */
    private int mDragOverY = -1;
    /**
     * -1 means no reorder cell has been recorded yet.
     * -1 means no reorder has been recorded yet.
     */
    private int mLastReorderX = -1;
    /**
     * The reorder alarm is armed only for a target cell that differs from this pair;
     * cleanupReorder sets both back to -1.
     */
    private int mLastReorderY = -1;
    /**
     * Both start at -1, so the first target cell always counts as a change.
     * -1 means no slide position has been recorded yet.
     */
    private int mLastSlideX = -1;
    /**
     * startMagneticAnim compares the target row with mLastSlideY and the target column with
     * mLastSlideX.
     */
    private int mLastSlideY = -1;
    /**
     * True from onEnterScrollArea until onExitScrollArea or onResetScrollArea. While it is set,
     * drag-over is skipped in some cases and folder creation on drop is not tried.
     */
    private boolean mIsInScrollArea = false;
    // 判断当前是否在dock上
    private boolean mIsDockCurrent = false;
    // for insert icon to dock
    // 判断当前拖拽的元素是否要放在dock栏上
    private boolean mIsInsertIconToDock = false;
    /**
     * 是否保留文件夹
     */
    // 判断文件夹是否需要删除
    private boolean mIsReservedFolder = false;
    // 判断当前屏拖拽是否越界
    private boolean mIsCurrentChildOverSpace = false;
    /**
     * 判断是否拖拽到原始文件夹
     */
    // 文件夹拖回源文件夹
    private boolean mIsDragToOriginFolder = false;
    /**
     * Dock child count recorded by isCanInsertToDock during drag-over. dragEnterHotSeat,
     * insertIconToDockIfNeed and the folder distance all use it.
     */
    private int mDockSizeOnDragOver = 0;
    /**
     * The dragged view, set through setOriginalDragView. dragExitHotSeat and
     * resetDragViewCellIfNeed change its cell, and onDrop animates a combination child back to it.
     */
    private View mOriginalDragView;
    // 保存的workspace scrollX值
    private int mSavedScrollX;
    // 保存的page translationX值
    private float mSavedTranslationX;
    /**
     * Stack group being created or added to; endAddFormStackInScreen shows its title again and
     * clears it.
     */
    private AbilityFormStackGroup mStackGroup;
    /**
     * Stack group hovered in mode 5; cleanupAddToStackGroup tells it the drag left and clears it.
     */
    private AbilityFormStackGroup mFormStackGroup;

    /**
     * Set when a folder create or add animation starts. onDragEnd then skips resetHotSeat, and
     * mResetHotseatTask runs it when the animation ends.
     */
    private boolean mIsResetHotseatDeferred;
    /**
     * Set on entering the dock. cleanupReorder then fires a pending reorder at once in mode 1
     * instead of cancelling it.
     */
    private boolean mIsFirstDragEnterHotSeat;

    /**
     * True while the drag is within the dock, including a drag that started there;
     * processDragDockAnim uses it to detect entering and leaving.
     */
    private boolean mIsDragEnterHotSeat;

    /**
     * Form group type of the ring in use: 0 stack, 1 creating a combination, 2 adding to one, -1
     * none.
     */
    private int mFormRingAnimatorType = NOT_WORKSPACE_ICON;

    /**
     * Pointer position where a stack hover began. notifyDragOverDelta measures offsets from it,
     * and MIN_VALUE marks it unset until resetValueAfterDrop.
     */
    private int mAddToFormStackDownX = Integer.MIN_VALUE;
    private int mAddToFormStackDownY = Integer.MIN_VALUE;
    /**
     * Dock cell the drag started from, set by onDragStart for dock items and reset to -1 by
     * onDragEnd; resetDragViewCellIfNeed puts the view back there.
     */
    private int mDragViewSourceCellX = NOT_WORKSPACE_ICON;

    // Runs the hotseat reset that was postponed until the folder creation animation ends.
    private final Runnable mResetHotseatTask = () -> {
        // Checking and clearing the flag makes repeated runs harmless. Both folder paths pass this
        // same task to their animations.
        if (mIsResetHotseatDeferred) {
            resetHotSeat();
            mIsResetHotseatDeferred = false;
        }
    };

    /**
     * Stack info waiting between addFormStackInScreenWithAnim and endAddFormStackInScreen.
     */
    private FormStackInfo mStackInfo;
    /**
     * 是否当前正在添加表单到表单叠加中
     */
    private boolean mIsAddingFormStack;
    /**
     * 是否当前正在创建表单组合过程中
     */
    private boolean mIsCreatingFormCombination;
    /**
     * 是否当前正在添加表单到表单组合中
     */
    private boolean mIsAddingToFormCombination;
    /**
     * 是否当前正在创建表单叠加过程中
     */
    private boolean mIsCreatingFormStack;
    /**
     * View the combination ring is shown on. While a combination is pending, getDragOverView
     * returns it so the target stays fixed as the overlap changes.
     */
    private View tempFormCombinationDragOverView;
    /**
     * 创建表单组合时的临时位置及跨度
     */
    private CellAndSpan mTempCellAndSpanWhenCreateFormComb;

    /**
     * Used to inflate the Workspace from XML.
     * @param context The application's context.
     * @param attrs The attributes set containing the Workspace's customization values.
     * @param defStyle The default style.
     */
    public DraggableWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Used to inflate the Workspace from XML.
     * @param context The application's context.
     * @param attrs The attributes set containing the Workspace's customization values.
     */
    public DraggableWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Runs the drop in a fixed order. It clears the stack-hover origin, cancels all alarms,
     * recomputes the drag centre, and maps it into mDropToLayout (chosen by onDragExit), which
     * also handles a plus screen. Then a combination child either returns to its combination or
     * leaves it. Items from other sources, and combination children, go through
     * handleNotSameSource. The workspace's own cell tries a folder, then a form group, then a
     * vacant area, before the drop animation and the reports.
     */
    @Override
    public void onDrop(DragObject dragObject) {
        // This runs before the null check, so even an empty drop forgets the position at which a
        // stack hover began.
        resetValueAfterDrop();
        if (dragObject == null) {
            return;
        }
        // Cancelled first so that no pending folder, form group, reorder or slide listener can
        // rewrite mTargetCell or the drag mode while the drop is decided.
        cancelAlarmOnDrop();
        // The centre is taken afresh in workspace coordinates. handleDropTargetOnDrop then maps it
        // in place into the drop layout's coordinates, which every later cell lookup assumes.
        mDragViewCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject, mDragViewCenter);
        CellLayout dropTargetLayout = mDropToLayout;
        handleDropTargetOnDrop(dropTargetLayout, dragObject);

        final boolean isDragMultiIcons = dragObject.getIsDragMultiIcons();
        // Filled only on the handleNotSameSource path, which adds the dragged components for the
        // folder report.
        final ArrayList<ComponentName> multiIcons = new ArrayList<ComponentName>(8);
        // An item of a combination on the pages (or in its combination's temporary edit mode) leaves it
        // here and is dropped as one from another source: its view was made for the combination, the
        // page makes its own. Dropped over a combination (its own, or lifted in place), off the pages,
        // or a switch (no page holds one), it goes back to its place in its combination.
        FormCombinationInfo combination = (dragObject.dragSource == this
                || dragObject.dragSource instanceof FormCombinationGroupView) && dragObject.dragInfo instanceof ItemInfo
                ? LauncherModel.getFormCombinations().get(((ItemInfo) dragObject.dragInfo).getContainer()) : null;
        if (combination != null && (dropTargetLayout == null || dragObject.dragInfo instanceof SystemSwitchInfo
                || isDropOverCombination(dropTargetLayout))) {
            mLauncher.getDragLayer().animateViewIntoPosition(dragObject.dragView,
                    dragObject.dragSource == this ? mDragInfo.getCell() : getOriginalDragView(), null);
            return;
        }
        // Reached only for a combination child dropped elsewhere. The child is removed from its
        // old group view before the page adds its own view for it.
        if (combination != null && combination.getGroupView() != null) {
            combination.getGroupView().removeDraggedOutItem((ItemInfo) dragObject.dragInfo);
        }
        if (dragObject.dragSource != this || combination != null) {
            handleNotSameSource(dragObject, dropTargetLayout, isDragMultiIcons, multiIcons);
            return;
        }

        // From here the drag came from this workspace, so mDragInfo must describe the dragged
        // cell; without its view nothing can be placed or animated.
        View cellView = mDragInfo == null ? null : mDragInfo.getCell();
        if (cellView == null) {
            return;
        }

        boolean hasMovedLayouts = false;
        boolean singleIconDrop = false;
        int screenIndex = -1;

        if (dropTargetLayout != null) {
            CellLayout sourceCellLayout = getParentCellLayoutForView(cellView);
            // A move to another page or to the dock counts as a layout change and is passed on to
            // addInScreen.
            hasMovedLayouts = (sourceCellLayout != dropTargetLayout);
            boolean isHotseat = mLauncher.isHotseatLayout(dropTargetLayout);
            long container = isHotseat ? LauncherSettings.Favorites.CONTAINER_HOTSEAT
                    : LauncherSettings.Favorites.CONTAINER_DESKTOP;

            // When the last drag-over found no cell (x below 0), the item keeps its own screen id.
            // isHotseat is passed as the helper's isFromAllApp argument, so for a dock drop the
            // helper neither flags the dock for reset nor swaps the screen id.
            long targetScreenId = getScreenIdAndSetResetDock(dropTargetLayout, isHotseat,
                    (mTargetCell[0] < 0) ? mDragInfo.getScreenId() : getScreenIdByCellLayout(dropTargetLayout));

            /* compute mTargetCell */
            Spans findNearestVacantAreaParam = new Spans(mDragInfo.getSpanX(), mDragInfo.getSpanY());
            // This nearest area ignores occupancy. It picks the cell that the folder and form
            // group checks look at, and the distance below is measured from that cell's centre.
            mTargetCell = DragUtils.findNearestArea((int) mDragViewCenter[0], (int) mDragViewCenter[1],
                    findNearestVacantAreaParam, dropTargetLayout);

            // Distance from the drag view center to the target cell
            float distance = dropTargetLayout.getDistanceFromCell(mDragViewCenter[0], mDragViewCenter[1], mTargetCell);

            // Takes effect only on foldable devices and only when dropping on the dock. It is
            // switched off again once neither a folder nor a form group has taken the drop.
            setDoFolderAnimation(true);

            /* add icon to folder */
            GridCellIndex targetParam = new GridCellIndex(mTargetCell[0], mTargetCell[1]).setContainer(container);
            // Folders are tried before form groups, and both before placement. A true result means
            // the item was consumed and that path runs its own animation.
            boolean addIconToFolder = handleAddIconToFolder(dragObject, dropTargetLayout, cellView, distance, targetParam);
            if (addIconToFolder) {
                return;
            }

            boolean isAddFormToGroup = handleAddFormToGroupView(dragObject, dropTargetLayout, cellView, targetParam);
            if (isAddFormToGroup) {
                return;
            }

            setDoFolderAnimation(false);

            /* compute whether a icon has been occupied, if yes, to find nearest empty cell */
            if (!(dragObject.dragInfo instanceof ItemInfo)) {
                return;
            }
            ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
            int[] spanInfo = new int[2];
            GridCell pos = new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1], findNearestVacantAreaParam);
            Spans minSpans = getMinSpans(itemInfo);
            // createArea returns negative coordinates when no area of at least minSpans fits;
            // spanInfo receives the spans actually used. A reorder held till the lift (reverted as the drag
            // exited) is made again for the drop to keep.
            if (mIsReorderOnDrop) {
                dropTargetLayout.createArea(pos, minSpans, mDragInfo, spanInfo, 0);
            }
            mTargetCell = dropTargetLayout.createArea(pos, minSpans, mDragInfo, spanInfo, 1);

            // True only when createArea found room; otherwise the subclass's three-argument
            // handleSingleIconDrop takes the item below.
            singleIconDrop = (mTargetCell[0] >= 0) && (mTargetCell[1] >= 0);

            // apply the spans of the area that was found
            resetItemSpanXy(singleIconDrop, itemInfo, spanInfo);

            // A drop on a page outside the visible page group snaps to that page and keeps its
            // index, which gives the drop animation 300 ms and a scroll correction. A drop in the
            // visible group, or on the dock, uses -1 and neither snaps nor corrects the scroll.
            // With two panels where pages 2 and 3 share leftmost page 2, a drop from page 2 onto
            // page 3 does not snap.
            screenIndex = indexOfChild(dropTargetLayout);
            if ((getLeftmostVisiblePageForIndex(mCurrentPage) !=
                    getLeftmostVisiblePageForIndex(screenIndex)) && !isHotseat) {
                snapToPage(screenIndex);
            } else {
                screenIndex = -1;
            }

            // Multi-selection drops place every selected icon from mTargetCell and return before
            // the single-icon animation and the reports below.
            if (isDragMultiIcons) {
                handleMultiIconDrop(dropTargetLayout, container, cellView, dragObject, multiIcons);
                return;
            } else if (singleIconDrop) {
                addInScreen(dropTargetLayout, cellView, hasMovedLayouts, container, targetScreenId, itemInfo);
                // Views that the area search pushed onto the neighbouring page are re-added there.
                addIntersectViewsInNearScreen(dropTargetLayout, container);
            } else {
                handleSingleIconDrop(dropTargetLayout, cellView, itemInfo);
            }
        }

        // The animation also runs when there was no drop layout; handleSingleIconDrop itself
        // returns if the dragged cell has no parent.
        if (!isDragMultiIcons) {
            handleSingleIconDrop(dragObject, dropTargetLayout, screenIndex, cellView, singleIconDrop);
        }

        reportDragInfo(dragObject);
    }

    /** Whether the drag view's centre is over a combination of the page. */
    private boolean isDropOverCombination(CellLayout layout) {
        // mDragViewCenter must already be in the layout's coordinates, as handleDropTargetOnDrop
        // leaves it. The 1×1 search picks the single cell nearest the centre, and only a
        // combination view standing there counts.
        int[] cell = DragUtils.findNearestArea((int) mDragViewCenter[0], (int) mDragViewCenter[1], new Spans(1, 1),
                layout);
        return layout.getChildAt(cell[0], cell[1]) instanceof FormCombinationGroupView;
    }

    /**
     * Returns the smallest spans createArea may shrink the item to: the item's min spans when both
     * are positive and it is not an app widget, otherwise its current spans. A 4×2 item with min
     * spans 2×2 gives 2×2, while a 4×2 app widget always stays 4×2.
     */
    private Spans getMinSpans(ItemInfo itemInfo) {
        boolean isWidget = itemInfo instanceof LauncherAppWidgetInfo;
        Spans minSpans;
        if (itemInfo.mMinSpanX > 0 && itemInfo.mMinSpanY > 0 && !isWidget) {
            minSpans = new Spans(itemInfo.mMinSpanX, itemInfo.mMinSpanY);
        } else {
            minSpans = new Spans(itemInfo.getSpanX(), itemInfo.getSpanY());
        }
        return minSpans;
    }

    /**
     * Each report checks the drag info's type itself, so all four run for every drop and only the
     * matching ones send anything.
     */
    private void reportDragInfo(DragObject dragObject) {
        reportDragFolder(dragObject);
        reportDragFormCombination(dragObject);
        reportDragFormStack(dragObject);
        reportDragAbilityForm(dragObject, true);
    }

    /**
     * Acts only after an area was found with help from the neighbouring page. Each view the target
     * page pushed across is added to mNearDragTargetLayout with that page's screen id. The target
     * page then copies the neighbour's occupancy so the two agree.
     */
    private void addIntersectViewsInNearScreen(CellLayout dropTargetLayout, long container) {
        if (dropTargetLayout == null || mNearDragTargetLayout == null) {
            return;
        }
        if ((mTargetCell[0] >= 0) && (mTargetCell[1] >= 0)) {
            boolean isFoundPositionFromNear = dropTargetLayout.isFoundPositionFromNear();
            if (!isFoundPositionFromNear) {
                return;
            }
            for (View view : dropTargetLayout.getNearIntersectingViews()) {
                addInNearScreen(mNearDragTargetLayout, view, container, getScreenIdByCellLayout(mNearDragTargetLayout));
            }
            dropTargetLayout.setNearGridOccupyStatus(mNearDragTargetLayout.getOccupy());
        }
    }

    private void reportDragFormStack(DragObject dragObject) {
        // Skipped while the drag controller defers the drag, so a deferred stack drag is not
        // reported as a move.
        if (dragObject.dragInfo instanceof FormStackInfo && !mDragController.isDeferringDrag()) {
            FormStackInfo stackInfo = (FormStackInfo) dragObject.dragInfo;
            AbilityFormReporterUtil.reportDragFormStack(getContext(), stackInfo);
        } else if (dragObject.dragSource instanceof FormStackEditSheet
                && dragObject.dragInfo instanceof ItemInfo) {
            // Drag from FormStackEditSheet to launcher, report the drag intent
            ItemInfo item = (ItemInfo) dragObject.dragInfo;
            AbilityFormReporterUtil.reportDragItemtoLauncher(getContext(), item);
        } else {
            Logger.info("Workspace", "no thing");
        }
    }

    private void reportDragFormCombination(DragObject dragObject) {
        if (dragObject.dragInfo instanceof FormCombinationInfo && !mDragController.isDeferringDrag()) {
            FormCombinationInfo formCombinationInfo = (FormCombinationInfo) dragObject.dragInfo;
            LauncherReporterUtils.reportDragFormCombination(getContext(), formCombinationInfo);
        }
    }

    /**
     * Applies the spans createArea used, only after it found an area and only when they differ. An
     * item of 4×2 that fit only as 2×2 is stored as 2×2.
     */
    private void resetItemSpanXy(boolean isFindNearestVacantCell, ItemInfo itemInfo, int[] spanInfo) {
        if (!isFindNearestVacantCell || (spanInfo[0] == itemInfo.getSpanX() && spanInfo[1] == itemInfo.getSpanY())) {
            return;
        }
        itemInfo.setSpanX(spanInfo[0]).setSpanY(spanInfo[1]);
    }

    /**
     * Tries, in order, creating a stack, adding to a stack, adding to a combination and creating a
     * combination; the first that succeeds ends the drop. Each needs its own flag armed during
     * drag-over.
     */
    private boolean handleAddFormToGroupView(DragObject dragObject, CellLayout dropTargetLayout, View cellView,
            GridCellIndex targetParam) {
        if (handleCreateFormStackGroup(dragObject, dropTargetLayout, cellView, targetParam)) {
            return true;
        }
        if (handleAddToFormStackGroup(dragObject, dropTargetLayout, targetParam)) {
            return true;
        }
        if (handleAddToFormCombination(dragObject, dropTargetLayout, cellView, targetParam)) {
            return true;
        }
        return handleCreateFormCombination(dragObject, dropTargetLayout, cellView, targetParam);
    }

    /**
     * Grows the combination under the drop. It builds the new combination info and an overlay view
     * for it in the drag layer, removes the dragged cell and the old combination view from the
     * page, and then animates the children into the overlay. It needs mIsAddingToFormCombination,
     * set by setCreateFormGroupTempValue during drag-over.
     */
    private boolean handleAddToFormCombination(DragObject dragObject, CellLayout dropTargetLayout, View cellView,
            GridCellIndex targetParam) {
        if (!mIsAddingToFormCombination || dragObject == null || dropTargetLayout == null || targetParam == null) {
            Logger.info("Workspace", "handleAddToFormCombination(), params is invalid");
            return false;
        }

        ItemInfo addItem = (ItemInfo) dragObject.dragInfo;
        int[] dropPos = { targetParam.getCellX(), targetParam.getCellY() };
        // While a combination is pending, this returns tempFormCombinationDragOverView, the view
        // the ring was shown on, rather than the view under the current point.
        View dragOverView = getDragOverView(addItem, dropTargetLayout, dropPos);
        if (!(dragOverView instanceof FormCombinationGroupView) || !willAddToFormCombination(addItem, dragOverView)) {
            Logger.info("Workspace", "handleCreateFormCombination(), will not create Form combination");
            return false;
        }

        if (mLauncher.isInEditMode()) {
            mLauncher.exitEditMode(false);
        }

        if (!(dragOverView.getTag() instanceof FormCombinationInfo)) {
            return false;
        }

        if (!(dragObject.dragInfo instanceof ItemInfo)) {
            return false;
        }

        FormCombinationInfo combinationInfo = (FormCombinationInfo) dragOverView.getTag();
        FormCombinationGroupView groupView = (FormCombinationGroupView) dragOverView;
        // The size before growing is recorded on the old group view before that view is released
        // below.
        groupView.updateDragInCombinationBeforeSize(combinationInfo);
        addItem = (ItemInfo) dragObject.dragInfo;
        // Cell and spans of the grown combination. They are used both for the new info's cell and
        // for placing the overlay view.
        CellAndSpan cellAndSpan = DragUtils.getFormCombinationCellAndSpan(combinationInfo, addItem);
        Map<ItemInfo, View> childrenAnimateViews;

        FormCombinationInfo formCombinationItem = createFormCombinationInfo(addItem, combinationInfo, dropTargetLayout,
                cellAndSpan);
        Optional<FormCombinationGroupView> inflatedCombinationView = createAnimateView(dropTargetLayout, cellAndSpan,
                formCombinationItem);
        FormCombinationGroupView inflatedView = inflatedCombinationView.orElse(null);
        if (inflatedView == null) {
            return false;
        }

        groupView.reportDragInFormCombination(addItem, formCombinationItem, true);

        // The animate views come from the old group view, so they are read before release() and
        // the removal below.
        childrenAnimateViews = combinationInfo.getGroupView().getChildrenAnimateViews();
        removeViewFromCellLayout(cellView);
        groupView.release();
        dropTargetLayout.removeView(dragOverView);
        Logger.info("Workspace",
                "handleAddToFormCombination: addItem=" + addItem + ", formCombinationItem=" + formCombinationItem);
        addChildToFormCombinationAnim(dragObject, formCombinationItem, dropTargetLayout, childrenAnimateViews);
        return true;
    }

    /**
     * Builds the grown combination and puts it into the model under the old combination's id. The
     * new info replaces the old one in the form combination map and the id map, and takes its
     * place in the workspace item list. Children are repositioned for the new layout from the drop
     * layout's outline cell. The old children are added first and the new item last. The stored
     * title is kept, or left empty when it is null.
     */
    private FormCombinationInfo createFormCombinationInfo(ItemInfo addItem, FormCombinationInfo combinationInfo,
            CellLayout dropTargetLayout, CellAndSpan cellAndSpan) {
        int toLayout = AbilityFormCalculator.getCombinationFormLayout(combinationInfo, addItem);
        FormCombinationInfo formCombinationItem = new FormCombinationInfo(toLayout);
        formCombinationItem.initTitle(
                Optional.ofNullable(combinationInfo.getDbTitle()).map(CharSequence::toString).orElse(""));
        formCombinationItem.setContainer(LauncherSettings.Favorites.CONTAINER_DESKTOP);
        DragUtils.updateChildCellAndSpan(toLayout, combinationInfo, addItem, dropTargetLayout.getOutLineCellXy());
        combinationInfo.getChildList().forEach(formCombinationItem::onItemAdded);
        formCombinationItem.onItemAdded(addItem);
        // An item of type 7 that is a dynamic-icon ShortcutInfo raises its pinned shortcut count
        // on joining the combination.
        if (addItem.getItemType() == 7
                && addItem instanceof ShortcutInfo
                && DynamicIconManager.isDynamicIcon((ShortcutInfo) addItem)) {
            ModelWriter.incrementPinnedShortcutCount(ShortcutKey.fromItemInfo(addItem), true);
        }
        formCombinationItem.setScreenId(combinationInfo.getScreenId())
                .setCellX(cellAndSpan.getCellX())
                .setCellY(cellAndSpan.getCellY());
        formCombinationItem.setId(combinationInfo.getId());
        LauncherModel.getFormCombinations().put(combinationInfo.getId(), formCombinationItem);
        LauncherModel.getItemsIdMap().put(combinationInfo.getId(), formCombinationItem);
        LauncherModel.getWorkspaceItems().remove(combinationInfo);
        LauncherModel.getWorkspaceItems().add(formCombinationItem);
        return formCombinationItem;
    }

    /**
     * Moves the existing children and the dragged view into the new combination overlay. endAction
     * drops the overlay into an available area of the page. It runs at once when the old view had
     * no children to animate, and otherwise when the drag view's own animation ends.
     */
    private void addChildToFormCombinationAnim(DragObject dragObject, FormCombinationInfo formCombinationItem,
            CellLayout dropTargetLayout, Map<ItemInfo, View> childrenAnimateViews) {
        final FormCombinationGroupView groupView = formCombinationItem.getGroupView();
        Runnable endAction = () -> {
            // Read before clearFormCombinationTempStatus on the next line clears the flag, so the
            // drag layer still sees this drop as an addition to a combination.
            mLauncher.getDragLayer().setIsAddToFormCombination(mIsAddingToFormCombination);
            clearFormCombinationTempStatus();
            AnimatorConfig config = getAnimatorConfig(formCombinationItem, groupView, dragObject, dropTargetLayout);
            config.setIsUseOriginalPosition(true);
            if (mLauncher instanceof HwLauncher) {
                ((HwLauncher) mLauncher).setInCombinationFormAnimation(true);
            }
            mLauncher.getDragLayer().dropChildViewToAvailableArea(groupView, config,
                formCombinationItem, null);
            mLauncher.getDragLayer().setIsAddToFormCombination(false);
        };
        // Without old child views there is nothing to fly in, so the overlay is dropped directly.
        if (childrenAnimateViews.isEmpty()) {
            endAction.run();
            return;
        }

        // The ring is fetched before clearContainerOuterRings, so its drawing rects stay available
        // for the scale animation after the page stops showing it.
        Optional<FormCombinationRingAnimator> formCombinationRingAnimator = getFormCombinationRingAnimator(
                dropTargetLayout);
        dropTargetLayout.clearContainerOuterRings();

        final DragView dragView = dragObject.dragView;
        Logger.info("Workspace", "addChildToFormCombinationAnim");
        List<Pair<View, View>> childPairs = formCombinationItem.getChildList().stream()
                .map(childInfo -> genChildPair(groupView.getAllChildren(), childrenAnimateViews, childInfo, dragView))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());

        View contentView = groupView.getContentView();
        // Waits for the overlay's first pre-draw so that its children are laid out and their
        // positions can be targets. Each pair flies its view to its child, and only the drag
        // view's animation carries endAction.
        OneShotPreDrawListener.add(contentView, () -> {
            for (Pair<View, View> childPair : childPairs) {
                View animView = childPair.first;
                animView.bringToFront();
                if (animView == dragView) {
                    new DropToFormCombinationAnimation().animateViewIntoPosition(dragObject,
                            childPair.second,  groupView.getDropLayout(), endAction);
                } else {
                    new DropToFormCombinationAnimation().animateViewIntoPosition(
                        Launcher.getLauncher().getDragLayer(), animView, childPair.second, groupView.getFormLayout(),
                        null);
                }
            }

            formCombinationRingAnimator.ifPresent(
                    ringAnim -> playCombinationRingAnim(contentView, ringAnim,
                            DropToFormCombinationAnimation.getDropAbilityAnimDuration()));
        });
    }

    // Pairs the view that animates (existing child view or the drag view) with its target child view
    private Optional<Pair<View, View>> genChildPair(Map<ItemInfo, View> targetChildViews,
            Map<ItemInfo, View> childrenAnimateViews, ItemInfo childInfo, DragView dragView) {
        // Children without a view in the new overlay are skipped. A child with no old animate view
        // is the newly added item, so the drag view flies to it.
        View targetChildView = targetChildViews.get(childInfo);
        if (targetChildView == null) {
            return Optional.empty();
        }
        View animView = childrenAnimateViews.get(childInfo);
        if (animView == null) {
            return Optional.of(new Pair<View, View>(dragView, targetChildView));
        } else {
            return Optional.of(new Pair<View, View>(animView, targetChildView));
        }
    }

    /**
     * Turns two forms into a new combination. The form under the drag is copied into an image in
     * the drag layer and removed from the page, and the dragged cell is removed too. A combination
     * overlay is then built at the target cell and spans, and both items fly into it before it is
     * dropped into an available area. This needs the feature enabled and
     * mIsCreatingFormCombination armed by drag-over.
     */
    private boolean handleCreateFormCombination(DragObject dragObject, CellLayout dropTargetLayout, View cellView,
            GridCellIndex targetParam) {
        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.info("Workspace", "form combination feature is not enable");
            return false;
        }
        if (!isCreatingFormCombination() || dragObject == null || dropTargetLayout == null || targetParam == null) {
            Logger.info("Workspace", "handleCreateFormCombination(), params is invalid");
            return false;
        }

        if (!(dragObject.dragInfo instanceof ItemInfo)) {
            return false;
        }

        ItemInfo addItem = (ItemInfo) dragObject.dragInfo;
        int[] dropPos = { targetParam.getCellX(), targetParam.getCellY() };
        View dragOverView = getDragOverView(addItem, dropTargetLayout, dropPos);
        if (dragOverView == null || !willCreateFormCombination(addItem, dragOverView)) {
            Logger.info("Workspace", "handleCreateFormCombination(), will not create Form combination");
            return false;
        }

        Object itemInfo = dragOverView.getTag();
        if (!(itemInfo instanceof LauncherAbilityFormInfo)) {
            return false;
        }
        mLauncher.exitEditMode(false);
        removeViewFromCellLayout(cellView);
        View dragOverAnimateView = null;
        // The copy is taken before the form's view leaves the page, because the animation needs
        // its picture and its screen position.
        if (dragOverView instanceof AbilityFormHostView) {
            dragOverAnimateView = createDragOverAnimateView((AbilityFormHostView) dragOverView).orElse(null);
            if (dragOverAnimateView != null) {
                dragOverAnimateView.setTag(itemInfo);
            }
        }
        dropTargetLayout.removeView(dragOverView);
        LauncherAbilityFormInfo dragOverFormInfo = (LauncherAbilityFormInfo) itemInfo;
        CellAndSpan cellAndSpan = DragUtils.getFormCombinationCellAndSpan(dragOverFormInfo, addItem);
        FormCombinationInfo formCombinationItem = createFormCombinationInfo(addItem, dropTargetLayout, dragOverView,
                cellAndSpan);
        FormCombinationGroupView formCombinationGroupView = createAnimateView(dropTargetLayout, cellAndSpan,
                formCombinationItem).orElse(null);
        addCreateFormCombinationAnim(dragObject, formCombinationGroupView, formCombinationItem, dropTargetLayout,
                dragOverAnimateView);
        LauncherReporterUtils.reportCreatFormCombination(getContext(), addItem, dragOverFormInfo, formCombinationItem);
        // Sends the update broadcast through the manager from getDsProviderManager, unless that
        // manager marks service cards offline.
        notifyStackAndCombinationsOfflineToDs();
        return true;
    }

    /**
     * Drop animation with a spring interpolator used when a dragged form moves into a stack
     */
    private static class DragIntoStackDropAnimation extends DefaultDropAnimation {
        @Override
        public Optional<Interpolator> getMoveAnimatorInterpolator() {
            // Spring interpolator for the move into the stack, paired with the longer duration
            // below.
            // The move into a stack uses a spring interpolator with a 700 ms move duration.
            return Optional.of(new HwSpringInterpolator(1.2F, 1.2F));
        }

        @Override
        public long getMoveAnimatorDuration() {
            return 700L;
        }
    }

    /**
     * Animates a new combination into place. Once the overlay's content is laid out, the copy of
     * the form under the drag flies to that form's child, the drag view flies to the other child,
     * and the ring scale plays. animEndAction runs when the copy lands and drops the overlay into
     * an available area, skipping the scale when that area is the combination's own cell. Without
     * a cell layout as content, or without a copy, the end action runs at once.
     */
    private void addCreateFormCombinationAnim(
            DropTarget.DragObject d, FormCombinationGroupView groupView,
            FormCombinationInfo info, CellLayout originalCellLayout, View originalView) {
        Runnable animEndAction = () -> {
            clearFormCombinationTempStatus();
            AnimatorConfig config = getAnimatorConfig(info, groupView, d, originalCellLayout);
            config.setIsUseOriginalPosition(true);
            if (mLauncher instanceof HwLauncher) {
                ((HwLauncher) mLauncher).setInCombinationFormAnimation(true);
            }
            // isDropLocationNotChanged asks findNextVacantScreenId where the group would go. When
            // that is its own screen and cell, the scale animation is skipped.
            config.setSkipScaleAnimation(isDropLocationNotChanged(info));
            mLauncher.getDragLayer().dropChildViewToAvailableArea(groupView, config, info, null);
        };

        View groupViewContentView = groupView.getContentView();
        if (groupViewContentView instanceof FormCombinationCellLayout) {
            if (originalView == null) {
                animEndAction.run();
                return;
            }
            Optional<FormCombinationRingAnimator> formCombinationRingAnimator =
                    getFormCombinationRingAnimator(originalCellLayout);
            originalCellLayout.clearContainerOuterRings();
            DragView dragView = d.dragView;
            OneShotPreDrawListener.add(groupViewContentView, () -> {
                FormCombinationCellLayout formCombinationContainer =
                        (FormCombinationCellLayout) groupViewContentView;
                Optional<Pair<View, View>> dragAndDragOverView =
                        getDragAndDragOverView(formCombinationContainer.getCellViewContainer(),
                                originalView.getTag());
                dragAndDragOverView.ifPresent(dragOverToDrag -> {
                    originalView.bringToFront();
                    DropToFormCombinationAnimation dropToFormCombinationAnimation =
                            new DropToFormCombinationAnimation();
                    dropToFormCombinationAnimation.animateViewIntoPosition(
                            Launcher.getLauncher().getDragLayer(), originalView,
                            dragOverToDrag.second, groupView.getFormLayout(), animEndAction);
                    dragView.bringToFront();
                    new DropToFormCombinationAnimation().animateViewIntoPosition(
                            d, dragOverToDrag.first, groupView.getDropLayout(), null);
                    formCombinationRingAnimator.ifPresent(ringAnimator ->
                            playCombinationRingAnim(groupViewContentView, ringAnimator,
                                    DropToFormCombinationAnimation.getDropAbilityAnimDuration()));
                });
            });
        } else {
            animEndAction.run();
        }
    }

    /*
     * Checks whether the next vacant location for the group is the info's current location.
     */
    private boolean isDropLocationNotChanged(FormCombinationInfo info) {
        // findNextVacantScreenId fills targetCell with the cell it picks on the screen it returns.
        int[] targetCell = new int[2];
        long foundVacantScreenId = findNextVacantScreenId(targetCell, info, true);
        return foundVacantScreenId == info.getScreenId() && targetCell[0] == info.getCellX()
                && targetCell[1] == info.getCellY();
    }

    /**
     * Starts the content at the inner ring's size and scales it back to 1 over the given duration.
     * The pivot sits at the right edge when the ring's centre lies right of the combine rect's
     * centre, otherwise at the left, and likewise at the bottom or top. An inner ring of 200×100
     * over content measured 400×200 gives a start scale of 0.5 on both axes. Nothing happens while
     * the ring is empty or the content is unmeasured, and without both rects the scale runs around
     * the current pivot.
     */
    private void playCombinationRingAnim(
            View cellLayoutContentView, FormCombinationRingAnimator ringAnimator, int duration) {
        Rect innerRingDrawRect = new Rect(ringAnimator.getInnerRingDrawable().getBounds());
        int measuredWidth = cellLayoutContentView.getMeasuredWidth();
        int measuredHeight = cellLayoutContentView.getMeasuredHeight();

        if (innerRingDrawRect.isEmpty() || measuredWidth == 0 || measuredHeight == 0) {
            return;
        }

        cellLayoutContentView.setScaleX(((float) innerRingDrawRect.width()) / measuredWidth);
        cellLayoutContentView.setScaleY(((float) innerRingDrawRect.height()) / measuredHeight);
        Rect combineAnimDrawRect = new Rect();
        Rect originalDrawRect = new Rect();
        if (ringAnimator.getRingDrawRect() == null || ringAnimator.getCombineRect() == null) {
            cellLayoutContentView.animate()
                    .scaleX(1F)
                    .scaleY(1F)
                    .setDuration(duration)
                    .start();
            return;
        }

        ringAnimator.getRingDrawRect()
                .round(combineAnimDrawRect);
        ringAnimator.getCombineRect()
                .round(originalDrawRect);
        if ((combineAnimDrawRect.left + combineAnimDrawRect.right) / 2
                > (originalDrawRect.left + originalDrawRect.right) / 2) {
            cellLayoutContentView.setPivotX(cellLayoutContentView.getMeasuredWidth());
        } else {
            cellLayoutContentView.setPivotX(0F);
        }

        if ((combineAnimDrawRect.top + combineAnimDrawRect.bottom) / 2
                > (originalDrawRect.top + originalDrawRect.bottom) / 2) {
            cellLayoutContentView.setPivotY(cellLayoutContentView.getMeasuredHeight());
        } else {
            cellLayoutContentView.setPivotY(0F);
        }
        cellLayoutContentView.animate()
                .scaleX(1F)
                .scaleY(1F)
                .setDuration(duration)
                .start();
    }

    /*
     * Get the dragged view and the view it is dropped over.
     */
    private Optional<Pair<View, View>> getDragAndDragOverView(CellViewContainer mCellViewContainer, Object tag) {
        if (mCellViewContainer == null || tag == null || !(tag instanceof ItemInfo)) {
            return Optional.empty();
        }

        // With fewer than two children there is no pair. Otherwise the child at the tagged item's
        // cell becomes the second view and the first other child the first; when no child stands
        // at that cell, children 0 and 1 are used.
        if (mCellViewContainer.getChildCount() <= 1) {
            return Optional.empty();
        }

        ItemInfo dragItemInfo = (ItemInfo) tag;
        View dragView = (View) mCellViewContainer
                .getChildAt(dragItemInfo.getCellX(), dragItemInfo.getCellY())
                .orElse(null);
        if (dragView != null) {
            for (int j = 0; j < mCellViewContainer.getChildCount(); j++) {
                View dragOverView = mCellViewContainer.getChildAt(j);
                if (dragOverView != dragView) {
                    return Optional.of(new Pair<>(dragOverView, dragView));
                }
            }
        }
        return Optional.of(new Pair<>(mCellViewContainer.getChildAt(0), mCellViewContainer.getChildAt(1)));
    }

    /**
     * Returns the first combination ring of the layout that has an inner ring drawable, or empty
     * when the layout has no outer rings.
     */
    private Optional<FormCombinationRingAnimator> getFormCombinationRingAnimator(CellLayout cellLayout) {
        Collection<RingAnimator> outerRings = cellLayout.getContainerOutRings();
        if (outerRings == null) {
            return Optional.empty();
        }

        return outerRings.stream()
                .filter(ringAnimator -> ringAnimator instanceof FormCombinationRingAnimator
                        && ringAnimator.getInnerRingDrawable() != null)
                .map(ringAnimator -> (FormCombinationRingAnimator) ringAnimator)
                .findFirst();
    }

    /**
     * The end action runs when the pin animation finishes. It saves the children to the database,
     * releases the overlay and removes it from the drag layer, and clears the temporary
     * combination state and the outline cell. It then removes blank screens and the drag view and
     * ends the combination animation flag. This is why onDropCompleted leaves blank-screen removal
     * to this path while a combination is being made.
     */
    private AnimatorConfig getAnimatorConfig(
            FormCombinationInfo info, FormCombinationGroupView groupView, DropTarget.DragObject d,
            CellLayout originalCellLayout) {
        AnimatorConfig config = AbilityFormUtil.getPinAnimatorConfig(mLauncher,
                () -> {
                    info.updateChildInfoToDb();
                    groupView.release();
                    if (mLauncher != null && mLauncher.getDragLayer() != null) {
                        mLauncher.getDragLayer().removeView(groupView);
                    }
                    clearFormCombinationTempStatus();
                    originalCellLayout.setOutlineCellXy(-1, -1);
                    findAndRemoveBlankScreens();
                    if (mLauncher != null && mLauncher.getDragController() != null) {
                        mLauncher.getDragController().removeDragView(d);
                    }
                    if (mLauncher instanceof HwLauncher) {
                        ((HwLauncher) mLauncher).setInCombinationFormAnimation(false);
                    }
                });
        return config;
    }

    /**
     * Builds a combination view in the drag layer with its title hidden, placed over the outline
     * cell plus the content offset for its spans. Returns empty when any argument is null.
     */
    private Optional<FormCombinationGroupView> createAnimateView(CellLayout originalCellLayout, CellAndSpan outlineInfo,
            final FormCombinationInfo info) {
        if (originalCellLayout == null || outlineInfo == null || info == null) {
            return Optional.empty();
        }
        final FormCombinationGroupView animateView = new FormCombinationGroupBuilder(this.mLauncher, null, info)
                .calculateSize()
                .initViews()
                .setOnLongClickListener(this.mLauncher)
                .build();
        animateView.getTitleView().setVisibility(View.INVISIBLE);
        mLauncher.getDragLayer().addView(animateView);
        int posX = outlineInfo.getCellX();
        // In right-to-left layouts the column is mirrored: with 4 columns, span 2 and cell 0, the
        // view is placed at column 4 - 2 - 0 = 2.
        if (mIsRtl) {
            posX = originalCellLayout.getLayoutInfo().getCellNumX() - outlineInfo.getSpanX() - outlineInfo.getCellX();
        }
        CellLayout.LayoutParams layoutParams = new CellLayout.LayoutParams(posX, outlineInfo.getCellY(),
                outlineInfo.getSpanX(), outlineInfo.getSpanY());
        int[] originalXy = originalCellLayout.getCellCoordRelativeToDragLayer(layoutParams, false);
        int[] originalContentXy = AbilityFormCalculator.getContentOffset(mLauncher, outlineInfo.getSpanX(),
                outlineInfo.getSpanY());
        int targetX = originalXy[0] + originalContentXy[0];
        int targetY = originalXy[1] + originalContentXy[1];
        if (mIsRtl) {
            targetX = -(targetX % mLauncher.getResources().getDisplayMetrics().widthPixels);
        }
        animateView.setX(targetX);
        animateView.setY(targetY);
        return Optional.of(animateView);
    }

    /**
     * Makes an image copy of the form's content in the drag layer at the content's screen
     * position, so the form can fly into the new combination after its own view leaves the page.
     * Returns empty when the form gives no bitmap.
     */
    private Optional<View> createDragOverAnimateView(IAbilityFormContainer view) {
        final Bitmap viewBitmap = (Bitmap) view.getViewBitmap().orElse(null);
        if (viewBitmap == null) {
            return Optional.empty();
        }

        final int[] originalXy = new int[2];
        View contentView = view.getContentView();
        contentView.getLocationOnScreen(originalXy);
        final AnimationImageView animateView = new AnimationImageView(mLauncher);
        animateView.setImageDrawable(new BitmapDrawable(viewBitmap));
        Launcher.getLauncher().getDragLayer().addView(animateView,
                new ViewGroup.LayoutParams(viewBitmap.getWidth(), viewBitmap.getHeight()));

        int targetX = originalXy[0];
        int targetY = originalXy[1];
        // In right-to-left layouts x is taken modulo the display width, so x 1500 on a 1080-pixel
        // display becomes 420.
        if (mIsRtl) {
            targetX = targetX % mLauncher.getResources().getDisplayMetrics().widthPixels;
        }
        animateView.setX(targetX);
        animateView.setY(targetY);

        return Optional.of(animateView);
    }

    /**
     * Builds a new combination of the form under the drag and the dragged item. Its layout comes
     * from the two items, its title is empty and its container is the desktop's -100. Children are
     * repositioned from the drop layout's outline cell, the form under the drag first and the
     * dragged item second. It sits on that form's screen at the outline cell, and unlike the
     * overload above this one does not register the result in the model maps.
     */
    private FormCombinationInfo createFormCombinationInfo(ItemInfo dragInfo, CellLayout mCurrentDragOverLayout,
            View targetView, CellAndSpan outlineInfo) {
        LauncherAbilityFormInfo dragOverInfo = (LauncherAbilityFormInfo) targetView.getTag();
        int layoutStyle = AbilityFormCalculator.getCombinationFormLayout(dragOverInfo, dragInfo);
        final FormCombinationInfo groupInfo = new FormCombinationInfo(layoutStyle);
        groupInfo.initTitle("");
        groupInfo.setContainer(-100L);

        DragUtils.updateChildCellAndSpan(layoutStyle, dragOverInfo, dragInfo,
                mCurrentDragOverLayout.getOutLineCellXy());
        groupInfo.onItemAdded(dragOverInfo);
        groupInfo.onItemAdded(dragInfo);
        if (dragInfo.getItemType() == 7
                && dragInfo instanceof ShortcutInfo && DynamicIconManager.isDynamicIcon((ShortcutInfo) dragInfo)) {
            ModelWriter.incrementPinnedShortcutCount(ShortcutKey.fromItemInfo(dragInfo), true);
        }
        groupInfo.setScreenId(dragOverInfo.getScreenId())
                .setCellX(outlineInfo.getCellX())
                .setCellY(outlineInfo.getCellY());
        return groupInfo;
    }

    /**
     * Sets whether the current drag is adding to a form combination.
     *
     * @param active current mode
     */
    public void setAddingToFormCombination(boolean active) {
        // Also called by clearFormCombinationTempStatus and setCreateFormGroupTempValue, which
        // keep this flag and the create flag from being set together.
        Logger.warn("Workspace", "setAddingToFormCombination: " + active);
        mIsAddingToFormCombination = active;
    }

    /**
     * Adds the dragged form to the stack under the drag. It needs mIsAddingFormStack from
     * drag-over and no pending combination, and the view under the drag must be a stack group that
     * still accepts the form. mStackGroup keeps the group so endAddFormStackInScreen can show its
     * title again.
     */
    private boolean handleAddToFormStackGroup(DragObject d, CellLayout target, GridCellIndex index) {
        if (!mIsAddingFormStack) {
            Logger.info("Workspace", "handleAddToFormStackGroup, mIsAddingFormStack is false");
            return false;
        }

        if (isCreatingOrAddingFormCombination()) {
            Logger.info("Workspace", "handleAddToFormStackGroup, is Creating FormCombination");
            return false;
        }

        if (d == null || target == null || index == null || !(d.dragInfo instanceof ItemInfo)) {
            return false;
        }

        int[] targetCoord = new int[2];
        targetCoord[0] = index.getCellX();
        targetCoord[1] = index.getCellY();
        View dragOverView = getDragOverView((ItemInfo) d.dragInfo, target, targetCoord);
        if (!(dragOverView instanceof AbilityFormStackGroup)) {
            return false;
        }
        if (!willAddToFormStack((ItemInfo) d.dragInfo, dragOverView)) {
            return false;
        }
        mStackGroup = (AbilityFormStackGroup) dragOverView;
        mStackGroup.getTitleView().setVisibility(View.INVISIBLE);
        AbilityFormStackView stackView = mStackGroup.getFormStackView();
        Optional<Runnable> creatCardAnimation =
                CreatCardAnimUtils.getStackViewAnimation(stackView, stackView.getScaleX());
        // The listener fires on the stack view's next pre-draw, which comes after onDrop below has
        // added the form, so the card animation plays on the updated stack.
        creatCardAnimation.ifPresent(
                runnable -> OneShotPreDrawListener.add(stackView,
                        () -> {
                            runnable.run();
                            doDragViewIntoStackGroupAnim(d, stackView);
                        }));

        if (d.dragInfo instanceof IFormLayout) {
            IFormLayout formInfo = (IFormLayout) d.dragInfo;
            if (mStackGroup.acceptDrop(formInfo)) {
                // A drag from the workspace leaves an empty cell behind, so its view is removed
                // from the page before the stack takes the form.
                if (mDragInfo != null) {
                    removeViewFromCellLayout(mDragInfo.getCell());
                }
                mStackGroup.onDrop((ItemInfo) d.dragInfo, false);
                TalkBackHelper.announceForFinishAddToFormStack(mStackGroup, mDragController);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Turns the form under the drag and the dragged form into a new stack in the first form's
     * place. The dragOverView argument receives the dragged cell from onDrop, or null from
     * onDropExternal. The index is rewritten to the under item's cell, spans and screen, so the
     * stack takes exactly its place and size.
     */
    private boolean handleCreateFormStackGroup(DragObject mDragObject, CellLayout target, View dragOverView,
            GridCellIndex index) {
        if (mDragObject == null || target == null || index == null) {
            return false;
        }

        if (mIsCreatingFormCombination || !(mDragObject.dragInfo instanceof ItemInfo) || !mIsCreatingFormStack) {
            Logger.err("Workspace",
                    "handleCreateFormStackGroup(), mIsCreatingFormCombination:" + mIsCreatingFormCombination);
            return false;
        }

        int[] targetCoord = new int[2];
        targetCoord[0] = index.getCellX();
        targetCoord[1] = index.getCellY();
        View currentDragOverView = getDragOverView((ItemInfo) mDragObject.dragInfo, target, targetCoord);

        if (currentDragOverView != null) {
            Object tag = currentDragOverView.getTag();
            if (tag instanceof ItemInfo && willCreateFormStack((ItemInfo) mDragObject.dragInfo, currentDragOverView)) {
                ItemInfo stackTargetItemInfo = (ItemInfo) tag;
                index.setCellX(stackTargetItemInfo.getCellX());
                index.setCellY(stackTargetItemInfo.getCellY());
                index.setSpanX(stackTargetItemInfo.getSpanX());
                index.setSpanY(stackTargetItemInfo.getSpanY());
                index.setScreenId(getScreenIdByCellLayout(target));
                // The stack animation starts from the under form's current content scale, or from
                // 1 when it has no content view.
                float scale = 1.0f;
                if (currentDragOverView instanceof IAbilityFormContainer) {
                    View contentView = ((IAbilityFormContainer) currentDragOverView).getContentView();
                    scale = contentView != null ? contentView.getScaleX() : scale;
                }
                removeViewFromCellLayout(dragOverView);
                target.removeView(currentDragOverView);

                ItemInfo dragItemInfo = (ItemInfo) mDragObject.dragInfo;
                FormStackInfo stackInfo = buildFormStackInfo(index, dragItemInfo);
                // The stack is stored before its members are added. The under item is added first
                // and the dragged item last, which makes it the page that endAddFormStackInScreen
                // resets.
                ModelWriter.addItemToDatabase(mLauncher, stackInfo, new GridCell(stackInfo.getContainer(),
                        stackInfo.getScreenId(), stackInfo.getCellX(), stackInfo.getCellY()), false);
                stackInfo.addInfo(stackTargetItemInfo, false);
                stackInfo.addInfo(dragItemInfo, false);

                addFormStackInScreenWithAnim(mDragObject, target, stackInfo, scale);
                AbilityFormStackGroup.showStackTipsDialog();
                TalkBackHelper.announceForFinishCreateFormStack(dragItemInfo, stackTargetItemInfo, mDragController);
                AbilityFormReporterUtil.creatFormStack(getContext(), dragItemInfo, stackTargetItemInfo, stackInfo);
                // Reached only after the stack was stored and shown, so the broadcast follows a
                // real change.
                notifyStackAndCombinationsOfflineToDs();
            } else {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Builds the stack group, hides its title and adds it to the page. It also arranges its card
     * animation for the next pre-draw, followed by the drag view's flight into it. mStackGroup and
     * mStackInfo hold the group until endAddFormStackInScreen.
     */
    private void addFormStackInScreenWithAnim(DragObject mDragObject, CellLayout target, FormStackInfo stackInfo,
            float scale) {
        mStackGroup = AbilityFormStackGroup.fromXml(target, stackInfo, null);
        mStackGroup.getTitleView().setVisibility(View.INVISIBLE);
        mStackInfo = stackInfo;
        AbilityFormStackView stackView = mStackGroup.getFormStackView();
        addFormStackInScreenInternal();

        Optional<Runnable> creatCardAnimation =
                CreatCardAnimUtils.getStackViewAnimation(stackView, scale);
        creatCardAnimation.ifPresent(
                runnable -> OneShotPreDrawListener.add(stackView,
                        () -> {
                            runnable.run();
                            doDragViewIntoStackGroupAnim(mDragObject, stackView);
                        }));
    }

    /**
     * Flies the drag view into the stack's current page, only for forms dragged from a combination
     * drag parent. The end action clears the launcher's animating flag and ends the temporary
     * stack state. It runs at once when the current page is not a form host view.
     */
    private void doDragViewIntoStackGroupAnim(DragObject sourceDragObject, AbilityFormStackView stackView) {
        if (!(sourceDragObject.dragSource instanceof AbsFormCombinationDragParentView)
                || !(sourceDragObject.dragInfo instanceof LauncherAbilityFormInfo)) {
            return;
        }
        Runnable onDropAnimEndRunnable = () -> {
            mLauncher.setIsAnimating(false);
            endAddFormStackInScreen();
        };

        View targetOfDrag = stackView.getPageAt(stackView.getCurrentPage());
        if (!(targetOfDrag instanceof AbilityFormHostView)) {
            onDropAnimEndRunnable.run();
            return;
        }
        int[] toXy = new int[2];
        View contentView = ((AbilityFormHostView) targetOfDrag).getContentView();
        // Scale and translation are cleared only long enough to read the content's resting screen
        // position, then restored so the running card animation goes on unchanged.
        float scaleX = stackView.getScaleX();
        float scaleY = stackView.getScaleY();
        float translationX = stackView.getTranslationX();
        float translationY = stackView.getTranslationY();

        // Locate the normal target position
        stackView.setScaleX(1F);
        stackView.setScaleY(1F);
        stackView.setTranslationX(0F);
        stackView.setTranslationY(0F);
        contentView.getLocationOnScreen(toXy);

        // Restore from the animation status to the original status
        stackView.setScaleX(scaleX);
        stackView.setScaleY(scaleY);
        stackView.setTranslationX(translationX);
        stackView.setTranslationY(translationY);

        DragView dragView = sourceDragObject.dragView;
        DragIntoStackDropAnimation dragIntoStackDropAnimation = new DragIntoStackDropAnimation();
        dragIntoStackDropAnimation.dropAnimForAbility(sourceDragObject, new Pair<>(dragView, targetOfDrag),
                dragView.getCurrentLocation(), toXy, onDropAnimEndRunnable);
    }

    /**
     * Sends the broadcast only when a launcher and its manager exist and the manager does not mark
     * service cards offline.
     */
    private void notifyStackAndCombinationsOfflineToDs() {
        Launcher launcher = Launcher.getLauncher();
        if (launcher == null) {
            return;
        }
        DsEngineManager manager = launcher.getDsProviderManager();
        if (manager == null) {
            return;
        }
        if (manager.isServiceCardOffline()) {
            return;
        }
        manager.sendDsBroadcast(false, false);
    }

    /**
     * Needs both mStackInfo and mStackGroup; it adds the group at the stack's grid cell through
     * the workspace's addInScreen.
     */
    private void addFormStackInScreenInternal() {
        if (mStackInfo == null || mStackGroup == null) {
            Logger.warn("Workspace",
                    String.format("addFormStackInScreen: null, mStackInfo %s, mStackGroup %s", mStackInfo, mStackGroup));
            return;
        }
        mLauncher.getWorkspace().addInScreen(mStackGroup, mStackInfo.getGridCell());
    }

    /**
     * Ends the temporary status of the stack group after a form is added to it
     */
    public void endAddFormStackInScreen() {
        // Does nothing when no stack is pending, so a second call is harmless.
        if (mStackGroup == null) {
            return;
        }
        BubbleTextView titleView = mStackGroup.getTitleView();
        AnimationHelper.doFadeInAnimation(titleView);
        titleView.setVisibility(View.VISIBLE);

        AbilityFormStackView stackView = mStackGroup.getFormStackView();
        // The last page is the form added last, the dragged one, so that page's attributes are
        // reset. Blank screens are removed afterwards, since the dragged form may have left its
        // page empty.
        stackView.resetFormAttribute(stackView.getPageCount() - 1);

        mStackInfo = null;
        mStackGroup = null;
        cleanFormStackTempState();
        findAndRemoveBlankScreens();
    }

    /**
     * Build up the stack info according to the drag target
     *
     * @param index         a GridCell which is the FormStack's target position
     * @param dragItemInfo  The target itemInfo which is dragged into the stack
     * @return              A FormStackInfo created from param
     */
    private FormStackInfo buildFormStackInfo(GridCellIndex index, ItemInfo dragItemInfo) {
        // Min spans equal the spans, so the stack keeps the size of the form it replaced. The form
        // layout is derived from those spans, the container is -100, the title comes from the
        // dragged item, and auto switching follows the recommendation setting.
        int[] spanXy = new int[] { index.getSpanX(), index.getSpanY() };
        int formLayout = AbilityFormCalculator.getFormLayout(spanXy);
        final FormStackInfo stackInfo = new FormStackInfo(formLayout);
        stackInfo.setCellX(index.getCellX())
                .setCellY(index.getCellY())
                .setSpanX(spanXy[0])
                .setSpanY(spanXy[1])
                .setMinSpanX(spanXy[0])
                .setMinSpanY(spanXy[1])
                .setContainer(-100L)
                .setScreenId(index.getScreenId());
        stackInfo.setTitle(Utils.getTitle(dragItemInfo));
        stackInfo.setSupportAutoSwitch(FormStackRecommendStatus.getInstance().isFormStackRecommendEnable());
        return stackInfo;
    }

    /**
     * When the dragged item came from the dock (container -101) and the flag argument is false,
     * the dock is marked for a layout reset. With the productivity dock on, a target x of -2 and a
     * false flag, the drop layout's screen id replaces the given one.
     */
    private long getScreenIdAndSetResetDock(CellLayout mCurrentDragOverLayout, boolean isFromAllApp, long screenId) {
        if (!isFromAllApp && mDragInfo.getContainer() == -101L) {
            mLauncher.getHotseat().setResetDockLayout(true);
        }
        return Settings.isProductivityDockEnable() && mTargetCell[0] == -2
                && !isFromAllApp ? getScreenIdByCellLayout(mCurrentDragOverLayout) : screenId;
    }

    /**
     * cancel all alarm on drop
     */
    private void cancelAlarmOnDrop() {
        mFolderCreationAlarm.cancelAndClear();
        mFormGroupCreationAlarm.cancelAndClear();

        mReorderAlarm.cancelAndClear();
        mSlideAlarm.cancelAndClear();
    }

    /**
     * The scale argument carries the distance from the target cell's centre. Folder creation is
     * skipped in a scroll area but adding to a folder is not. On success the dragged view is
     * refreshed once when mIsDragStk is set.
     */
    private boolean handleAddIconToFolder(DragObject d, CellLayout target, View child,
            float scale, GridCellIndex index) {
        if (!mIsInScrollArea && createUserFolderIfNecessary(child, index, target, scale, false, d)) {
            handleWithStkIcon(target, child);
            return true;
        }

        if (addToExistingFolderIfNecessary(child, target, mTargetCell, scale, d, false)) {
            handleWithStkIcon(target, child);
            return true;
        }
        return false;
    }

    /**
     * Maps the drag centre into the drop layout: the dock only subtracts its offset, while a page
     * goes through its inverse matrix. A page is marked as removable when blank, so it can go
     * again if the drop leaves it empty.
     */
    private void handleDropTargetOnDrop(CellLayout layout, DropTarget.DragObject dragObject) {
        if (layout == null) {
            return;
        }
        if (mLauncher.isHotseatLayout(layout)) {
            mapPointFromSelfToSibling(mLauncher.getHotseat(), mDragViewCenter);
        } else {
            if (!layout.isRemovableBlankScreen()) {
                layout.setRemovableBlankScreen(true);
            }
            mapPointFromSelfToChild(layout, mDragViewCenter, null);
        }
        DragSource dragSource = dragObject.dragSource;
        // cards dragged from the form manager add a screen through the plus screen
        if (!(dragSource instanceof CombinationCardItemView) && !(dragSource instanceof CardItemView)) {
            handlePlusScreen(layout);
        } else {
            // Cards from the form manager turn a plus screen into a real screen at once, even
            // while the page moves. Other drops go through handlePlusScreen, which waits for the
            // scroll to end.
            addNewScreenByPlusScreen(layout);
            mLauncher.getQuickNaviView().invalidate();
        }
    }

    /**
     * Animates the drag view into the dropped cell and tells the cell's page that the drop ended.
     * A drop that snapped (snapScreen not negative) gets 300 ms and a scroll correction while the
     * target is measured. The last animation argument marks a move from the same page. On a page
     * that holds when the layout changed or the current page is the source page; on the dock it
     * holds only when the layout did not change and the current page is the source page.
     */
    private void handleSingleIconDrop(DropTarget.DragObject dragObject, CellLayout layout, int snapScreen,
        View cell, boolean isMovedLayout) {
        if (dragObject == null || cell == null || cell.getParent() == null || dragObject.getIsDragMultiIcons()) {
            return;
        }
        final Runnable onCompleteRunnable = () -> {
            mIsAnimatingViewIntoPlace = false;
            updateChildrenLayersEnabled(false);
        };
        mIsAnimatingViewIntoPlace = true;
        boolean isAnimateFromSamePage = !mLauncher.isHotseatLayout(layout)
            ? isMovedLayout || mCurrentPage == getScreenIndexById(mDragInfo.getScreenId())
            : !isMovedLayout && mCurrentPage == getScreenIndexById(mDragInfo.getScreenId());
        DragView dragView = dragObject.dragView;
        boolean hasDrawn = dragView != null && dragView.hasDrawn();
        // The scroll is corrected only around a drawn drag view. With an undrawn one no animation
        // is seen, so the cell is just made visible.
        if (hasDrawn) {
            setFinalScrollForPageChange(snapScreen);
        }
        LauncherAnimUtils.interruptFolderRingAnimator();
        mLauncher.getDragLayer().animateViewIntoPosition(dragObject.dragView, cell, snapScreen < 0 ? -1 : 300,
            onCompleteRunnable, mDragCellParent, null, true, -1, isAnimateFromSamePage);
        if (hasDrawn) {
            resetFinalScrollForPageChange(snapScreen);
        } else {
            cell.setVisibility(View.VISIBLE);
        }
        // the cell may have been detached from its parent while animating
        CellLayout parentLayout;
        // The cell can lose its parent while animating; mDragCellParent's parent is then the page
        // to notify.
        if (cell.getParent() == null && mDragCellParent.getParent() instanceof CellLayout) {
            parentLayout = (CellLayout) mDragCellParent.getParent();
        } else if (cell.getParent().getParent() instanceof CellLayout) {
            parentLayout = (CellLayout) cell.getParent().getParent();
        } else {
            parentLayout = null;
        }
        if (parentLayout != null) {
            parentLayout.onDropChild(cell);
        }
    }

    /**
     * The second argument receives the container from onDrop. All selected icons are placed from
     * mTargetCell, the dragged cell's page is told the drop ended, the drop is reported, and views
     * pushed across are re-added on the neighbouring page.
     */
    private void handleMultiIconDrop(CellLayout layout, long screenId, View cell, DropTarget.DragObject dragObject,
        List<ComponentName> componentNames) {
        mLauncher.getMutilSelectedIcons().dropAtWorkspace(layout, screenId, mTargetCell);
        ViewParent parent = cell.getParent();
        if (parent != null) {
            ViewParent grandParent = parent.getParent();
            if (grandParent instanceof CellLayout) {
                ((CellLayout) grandParent).onDropChild(cell);
            }
        }
        reportDragIconsMultiple(dragObject, componentNames);
        reportDragFolder(dragObject);
        addIntersectViewsInNearScreen(layout, screenId);
    }

    /**
     * Each entry starts with no folder, reorder or form group result armed for the drop, and takes
     * the current page as the drop layout. setCurrentDropLayout also resets the drag mode through
     * setCurrentDropOverCell.
     */
    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        mIsCreateUserFolderOnDrop = false;
        mIsAddToExistingFolderOnDrop = false;
        mIsReorderOnDrop = false;
        mDropToLayout = null;
        mIsFolderAnimation = false;
        clearFormCombinationTempStatus();
        cleanFormStackTempState();
        CellLayout layout = getCurrentDropLayout();
        setCurrentDropLayout(layout);
        setCurrentDragOverlappingLayout(layout);
    }

    /**
     * Called for each move. It finds the dock or page under the point, grows or shrinks the dock,
     * maps the centre and finds the nearest cell. It then updates feedback in a fixed order: form
     * groups, folders, the magnetic slide, and then either a scheduled reorder or a drawn outline.
     * Form groups go first because folder feedback starts only in mode 0, and they may already
     * have moved the mode to 4 or 5.
     */
    @Override
    public void onDragOver(DropTarget.DragObject dragObject) {
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo) || isNeedSkipDragOver(dragObject)) {
            Logger.warn("Workspace", "onDragOver. need skip drag over for these condition");
            return;
        }

        // Alarm is working, try again later
        if (Utilities.alarmPending(dragObject.dragSource, 1)) {
            postDragOverRunnable(dragObject);
            return;
        }

        final ItemInfo item = (ItemInfo) (dragObject.dragInfo);
        if (!item.getGridCell().isSpanValueValid()) {
            Logger.warn("Workspace", "onDragOver. Illegal spans found");
            return;
        }
        // Spans wider or taller than the grid are clamped on the item itself, so the later
        // searches get a size that fits.
        resetSpanXyForItem(item);
        mDragViewCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject, mDragViewCenter);

        // Identify the current drag cell and destination CellLayout
        View dragCell = mDragInfo == null ? null : mDragInfo.getCell();

        CellLayout layout = getTargetCellLayout(dragObject, item);

        // True means the dock must still make room for the icon, which happens after the reorder
        // step below.
        boolean isNeedInsertDock = processDragDockAnim(item, layout);
        Logger.verbose("Workspace", String.format(Locale.ENGLISH, "onDragOver isNeedInsertDock=%b", isNeedInsertDock));

        // now the drag layout is attached and we find the position for the item.
        if (layout != mDragTargetLayout) {
            // On a change of layout, every pending folder, stack and combination state is cleared
            // and the old layout's temporary state is reverted before the new layout becomes the
            // target.
            cancelStateAndResetLayout(layout);
        }
        if (mDragTargetLayout == null) {
            return;
        }
        mappedPointToDragTarget();

        // Compares the previous target cell with the stored drag-over cell and resets the mode
        // when they differ, except inside one card folder or in modes 4 and 5.
        setDropCellConsiderCardFolder(mDragTargetLayout, mTargetCell[0], mTargetCell[1]);
        final Spans span = new Spans(item.getSpanX(), item.getSpanY());
        mTargetCell = DragUtils.findNearestArea((int) mDragViewCenter[0], (int) mDragViewCenter[1], span,
            mDragTargetLayout);
        announceDragOutFromFormCombination(dragObject, mTargetCell);
        // Handle the drag over
        if (isMovedPosition(dragObject) && PopupContainerWithArrow.getOpen(mLauncher) == null) {
            dragObject.setIsFirstDragged(false);
        }
        float distance = mDragTargetLayout.getDistanceFromCell(mDragViewCenter[0], mDragViewCenter[1], mTargetCell);
        View overlappingView = mDragTargetLayout.getChildAt(mTargetCell[0], mTargetCell[1]);

        managerAbilityFormDragOver(item, mDragTargetLayout, mTargetCell, dragObject);
        manageFolderFeedback(item, mDragTargetLayout, mTargetCell, distance, overlappingView);

        startMagneticAnim(distance, item);

        // True when the nearest area is taken, which calls for a reorder rather than an outline.
        boolean nearestDropOccupied = mDragTargetLayout.isNearestDropLocationOccupied(new GridCell(
            (int) mDragViewCenter[0], (int) mDragViewCenter[1], span), dragCell, mTargetCell);

        moveOnWorkspaceOrScheduleReorder(dragObject, item, dragCell, nearestDropOccupied);
        if (isNeedInsertDock) {
            insertIconToDockIfNeed(item);
        }
        // In modes 1, 2 and 5, or whenever the nearest area is vacant, the layout's temporary
        // reorder is undone on each move; otherwise it is kept.
        if (isDragModeSatisfy(nearestDropOccupied)) {
            mDragTargetLayout.revertTempState();
        }
    }

    /**
     * External drags of items the dock rejects skip the dock. Otherwise the dock is chosen when
     * the point is over it, and a page is looked up from the point only when it is not.
     */
    private CellLayout getTargetCellLayout(DropTarget.DragObject dragObject, ItemInfo item) {
        CellLayout dockLayout = null;
        if (!isExternalDragDockReject(dragObject)) {
            dockLayout = findHotseatLayoutForDragOver(dragObject, item, null);
        }
        if (dockLayout == null) {
            return findMatchingPageForDragOver(dragObject.pointX, dragObject.pointY);
        }
        return dockLayout;
    }

    /**
     * Leaving the dock shrinks it back. Entering it while insertion is allowed marks the insert as
     * not yet done and tries to grow the dock. The result is true when the dock did not grow, so
     * onDragOver then inserts through insertIconToDockIfNeed.
     */
    private boolean processDragDockAnim(ItemInfo item, CellLayout layout) {
        if (mLauncher == null) {
            return false;
        }
        boolean isHotseatLayout = mLauncher.isHotseatLayout(layout);
        if (!isHotseatLayout && mIsDragEnterHotSeat) {
            dragExitHotSeat(item);
        } else if (mIsInsertIconToDock && isHotseatLayout && !mIsDragEnterHotSeat) {
            mIsInsertSuccess = false;
            return !dragEnterHotSeat(item.getContainer() == -101L);
        }
        return false;
    }

    /**
     * Passes the launcher's landscape state as the insertion flag, so landscape docks take the
     * column path of insertIconToDock.
     */
    private void insertIconToDockIfNeed(ItemInfo item) {
        if (mLauncher == null || mLauncher.getHotseat() == null) {
            return;
        }
        insertIconToDock(item, mLauncher.getHotseat().getLayout(), mDockSizeOnDragOver, mLauncher.isLand());
    }

    /**
     * Grows the dock by one cell on two-panel portrait layouts. useCount leaves out an icon
     * dragged from the dock itself. With a maximum of 5 and 4 icons, an outside icon gives
     * useCount 4 and the dock grows to 5 cells; from a full dock of 5, the dragged icon also gives
     * 4. Returns false when the dock would pass its maximum, is empty, or has recent icons on the
     * drag's side.
     */
    private boolean dragEnterHotSeat(boolean dragFromDock) {
        if (mLauncher == null) {
            return false;
        }
        mIsDragEnterHotSeat = true;
        mIsFirstDragEnterHotSeat = true;
        int useCount = dragFromDock ? mDockSizeOnDragOver - 1 : mDockSizeOnDragOver;
        if (LauncherApplication.getDockMaxIconNum() < useCount + 1 || mLauncher.isLand()
            || !FoldDeviceManager.isTwoPanels()) {
            return false;
        }
        if (useCount == 0) {
            return false;
        }
        List<View> viewList = new ArrayList<>(8);
        CellLayout hotseatLayout = mLauncher.getHotseat().getLayout();
        if (!getProNeedMoveView(viewList, hotseatLayout, mDockSizeOnDragOver)) {
            Logger.info("Workspace", "isCanDrop is false.");
            return false;
        }

        dropDockCellLayoutForPortrait(hotseatLayout, useCount, viewList);
        CellLayoutUtils.changeDockCellLayoutSizeAnim("drag_to_hotseat_anim",
                        hotseatLayout, useCount + 1, Settings.getShowCountOfRecents());

        return true;
    }

    /**
     * Shrinks the dock back when the drag leaves it on two-panel layouts. An icon dragged from the
     * dock no longer counts, and its view's cell x is set to -1 so it holds no cell; 5 icons with
     * one dragged out leave 4 cells. An empty dock keeps its cell count.
     */
    private void dragExitHotSeat(ItemInfo item) {
        mIsDragEnterHotSeat = false;
        mIsFirstDragEnterHotSeat = false;
        final Hotseat hotseat = mLauncher.getHotseat();
        if (hotseat == null || hotseat.getLayout() == null || hotseat.getLayout().getLayoutInfo() == null
            || !FoldDeviceManager.isTwoPanels()) {
            return;
        }
        int useCount = hotseat.getLayoutChildCount();
        // the item was dragged out of the hotseat, so it no longer counts
        if (item.getContainer() == -101L) {
            useCount = useCount - 1;
            View originalDragView = mOriginalDragView;
            if (originalDragView != null && originalDragView.getLayoutParams() instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) originalDragView.getLayoutParams();
                lp.cellX = -1;
            }
        }
        CellLayoutUtils.resetHotSeatChildCellX(null);
        mIsInsertSuccess = true;
        if (useCount == 0) {
            return;
        }
        hotseat.getLayout().getLayoutInfo().setCellNumX(useCount);
        CellLayoutUtils.changeDockCellLayoutSizeAnim("drag_to_hotseat_anim",
                        hotseat.getLayout(), useCount, Settings.getShowCountOfRecents());
    }

    /**
     * The row grows by one cell, the given views move one cell right, and every cell is marked
     * occupied again. Clearing mIsInsertIconToDock makes the insert happen once per entry.
     */
    private void dropDockCellLayoutForPortrait(CellLayout layout, int currDockIconNum, List<View> childViews) {
        layout.setGridSize(currDockIconNum + 1, 1, false);
        setMoveViewCellCoordinates(childViews, true);
        for (int i = 0; i < currDockIconNum + 1; i++) {
            layout.markCellsAsOccupiedForView(layout.getChildAt(i, 0));
        }
        mIsInsertIconToDock = false;
    }

    /**
     * Clears pending form stack, combination and folder-creation state, ends the drag on the old
     * layout, and makes the given layout both the drop layout and the overlapping layout.
     */
    private void cancelStateAndResetLayout(CellLayout layout) {
        cleanFormStackTempState();
        clearFormCombinationTempStatus();
        cleanupFolderCreationWhenCreate();
        if (mDragTargetLayout != null) {
            mDragTargetLayout.setIsDragOverlapping(false);
            mDragTargetLayout.onDragExit();
        }
        setCurrentDropLayout(layout);
        setCurrentDragOverlappingLayout(layout);
    }

    private boolean isDragModeSatisfy(boolean nearestDropOccupied) {
        if (DragMode.getDragMode() == 5) {
            return true;
        }
        return (DragMode.getDragMode() == 1 || DragMode.getDragMode() == 2) || !nearestDropOccupied;
    }

    /**
     * Keeps the form group feedback in step with the view under the drag. In mode 0 or 3 with a
     * form group type and no alarm pending, it enters mode 4 and arms a 100 ms alarm. In mode 4 a
     * different type updates the ring at once. Otherwise the group state is dropped when no longer
     * valid, and hovering a stack group that accepts the form enters mode 5. Nothing runs while
     * the drag is too fast for a form group and the mode is 0.
     */
    private void managerAbilityFormDragOver(ItemInfo item, CellLayout dragTarget, int[] targetCell,
        DropTarget.DragObject dragObject) {
        // velocity is not satisfied, and drag application or shortcut, do nothing
        if (!mDragController.isVelocitySatisfiedForFormGroup() && DragMode.getDragMode() == 0) {
            return;
        }
        View dragOverView = getDragOverView(item, dragTarget, targetCell);
        int type = getRingAnimatorType(item, dragOverView);
        notifyDragOverDelta(dragObject, type);
        // not restart alarm while the last form group creation alarm is pending
        if (type != -1 && (DragMode.getDragMode() == 0 || DragMode.getDragMode() == 3)
            && !mFormGroupCreationAlarm.alarmPending()) {
            setDragMode(4);
            mFormRingAnimatorType = type;
            mFormGroupCreationAlarm.setOnAlarmListener(new FormGroupCreationAlarmListener(dragObject));
            mFormGroupCreationAlarm.setAlarm(100L);
        } else if (DragMode.getDragMode() == 4 && type != -1 && mFormRingAnimatorType != type
            && mRingAnimatorController != null) {
            // change drop type, update ring status, notify up RingView to refresh display
            mFormRingAnimatorType = type;
            setCreateFormGroupTempValue(type,
                FormGroupRingAnimatorHelper.getFormGroupRingCellAndSpan(type, dragOverView, item), dragOverView);
            mRingAnimatorController.notifyRingAnimatorChange(mFormRingAnimatorType);
        } else {
            // change drop type to none
            boolean addToStack = willAddToFormStack(item, dragOverView);
            if (isDragModeNone(addToStack, dragOverView, type)) {
                mFormRingAnimatorType = -1;
                clearFormCombinationTempStatus();
                cleanFormStackTempState();
                setDragMode(0);
            }
            // already hover on stackWidget
            if (addToStack && dragOverView instanceof AbilityFormStackGroup && DragMode.getDragMode() == 0
                && !PopupContainerWithArrow.isShowing(mLauncher)) {
                Logger.info("Workspace", "willAddToFormStack");
                setDragMode(5);
                mFormStackGroup = (AbilityFormStackGroup) dragOverView;
                setAddingFormStack(true);
                // The group's grandparent is the page it sits on. The group is told of the drag
                // only when that is a CellLayout, and the page's outlines are cleared so only the
                // stack feedback shows.
                final ViewParent parent = mFormStackGroup.getParent().getParent();
                if (parent instanceof CellLayout) {
                    mFormStackGroup.onDragEnter((CellLayout) parent, dragOverView, dragObject);
                }
                dragTarget.clearDragOutlines();
            }
        }
    }

    /**
     * Mode 5 ends when the stack no longer accepts the form or another view is under the drag;
     * mode 4 ends when no type applies.
     */
    private boolean isDragModeNone(boolean addToStack, View dragOverView, int type) {
        return (DragMode.getDragMode() == 5 && (!addToStack || dragOverView != mFormStackGroup))
            || (type == -1 && DragMode.getDragMode() == 4);
    }

    /**
     * For type 0, the first position seen is kept as the origin and the offset from it goes to the
     * ring controller; from a first point (300, 500) to (330, 480) that is (30, -20). Type -1
     * forgets the origin, so the next stack hover starts afresh.
     */
    private void notifyDragOverDelta(DropTarget.DragObject dragObject, int type) {
        if (type == 0) {
            if (mAddToFormStackDownX == Integer.MIN_VALUE || mAddToFormStackDownY == Integer.MIN_VALUE) {
                mAddToFormStackDownX = dragObject.pointX;
                mAddToFormStackDownY = dragObject.pointY;
            }
            final int moveDeltaX = dragObject.pointX - mAddToFormStackDownX;
            final int moveDeltaY = dragObject.pointY - mAddToFormStackDownY;
            if (mRingAnimatorController != null) {
                mRingAnimatorController.notifyDragOverDeltaFromStackStatus(moveDeltaX, moveDeltaY);
            }
        } else if (type == -1) {
            resetValueAfterDrop();
        } else {
            Logger.dbg("Workspace", "do nothing");
        }
    }

    /**
     * Creating a stack is preferred to creating a combination, and that to adding to one. -1 means
     * none applies or a popup is open.
     */
    private int getRingAnimatorType(ItemInfo item, View dragOverView) {
        // do not create form stack, form combination and adding form stack when PopupView isOpen
        if (PopupContainerWithArrow.isShowing(mLauncher)) {
            Logger.info("Workspace", "not create FormGroupCreationAlarm as the PopupContainerWithArrow is opened");
            return -1;
        }

        // mapping drag type to FormGroupRingAnimatorType
        int type;
        if (willCreateFormStack(item, dragOverView)) {
            type = 0;
        } else if (willCreateFormCombination(item, dragOverView)) {
            type = 1;
        } else if (willAddToFormCombination(item, dragOverView)) {
            type = 2;
        } else {
            type = -1;
        }
        return type;
    }

    /**
     * While a combination is pending, the view the ring was shown on stays the target, so small
     * moves do not switch to another view.
     */
    private View getDragOverView(ItemInfo item, CellLayout layout, int[] cell) {
        View overlappingView;
        // View which is the dragged over view
        if (isCreatingOrAddingFormCombination() && tempFormCombinationDragOverView != null) {
            overlappingView = tempFormCombinationDragOverView;
        } else {
            overlappingView = (View) DragUtils.getNearestView(mDragViewCenter, item, layout, cell).orElse(null);
        }
        return overlappingView;
    }

    /**
     * Checks the feature, the item types and ids, the screen, suggestion forms and layouts, then
     * the area. Once a combination is pending and the item's area lies inside the combination's
     * area, the overlap check is skipped, so the ring stays while the item moves within it. A
     * failed overlap or screen check also clears the pending combination.
     */
    private boolean willCreateFormCombination(ItemInfo item, View overlappingView) {
        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.dbg("Workspace", "form combination feature is not enable");
            return false;
        }
        if (overlappingView == null || !(overlappingView.getTag() instanceof LauncherAbilityFormInfo)
            || !isInfoValidForCombination(item)) {
            Logger.dbg("Workspace", "willCreateFormCombination(), view not satisfied");
            return false;
        }
        final LauncherAbilityFormInfo overlappingAbilityFormInfo =
            (LauncherAbilityFormInfo) overlappingView.getTag();
        // the same form cannot be combined with itself
        if (overlappingAbilityFormInfo.getId() == item.getId()) {
            Logger.dbg("Workspace", "willCreateFormCombination(), the same form, not satisfied");
            return false;
        }
        // current drag page and drag over view are not on the same screen
        if (!isSameScreen(overlappingAbilityFormInfo, overlappingView)) {
            return false;
        }
        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(item)
            || AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(overlappingAbilityFormInfo)) {
            Logger.dbg("Workspace", "willCreateFormCombination(), xiao yi form not support");
            return false;
        }
        // if target info (newItem) not satisfy with the previous form layout, we do not accept this newItem
        if (!isFormLayoutSatisfied(overlappingAbilityFormInfo, item)
            || DragUtils.isLayoutParamsInvalid(overlappingView)) {
            Logger.dbg("Workspace", "willCreateFormCombination(), Layout Params Invalid");
            return false;
        }
        // if isInCombination, return true
        if (mIsCreatingFormCombination && isInCombination(item, overlappingAbilityFormInfo)) {
            Logger.dbg("Workspace", "willCreateFormCombination(), formCombinationRect contains targetRect");
            return true;
        }
        if (!isAreaSatisfiedForCombination(overlappingAbilityFormInfo, item, overlappingView)) {
            clearFormCombinationTempStatus();
            Logger.dbg("Workspace", "willCreateFormCombination(), distance is no satisfied");
            return false;
        }
        // formStackEditSheet is open, cannot create a combination
        if (mLauncher != null && mLauncher.isFormStackEditSheetOpen()) {
            Logger.dbg("Workspace", "willCreateFormCombination, formStackEditSheet is open.");
            return false;
        }
        return true;
    }

    /**
     * Only items of type 9 or 7 can join a combination.
     */
    private boolean isInfoValidForCombination(ItemInfo item) {
        if (item == null) {
            return false;
        }
        return item.getItemType() == 9 || item.getItemType() == 7;
    }

    /**
     * Makes two checks. First, the form's page and the current drop page must be in the same
     * visible page group, and a mismatch also clears pending combination state. Second, the form's
     * stored screen must be in the current screen's group.
     */
    private boolean isSameScreen(LauncherAbilityFormInfo overlappingAbilityFormInfo, View overlappingView) {
        int dropPageIndex = indexOfChild(getParentCellLayoutForView(overlappingView));
        int dragOverIndex = indexOfChild(getCurrentDropLayout());
        if (getLeftmostVisiblePageForIndex(dropPageIndex) != getLeftmostVisiblePageForIndex(dragOverIndex)) {
            Logger.dbg("Workspace",
                "willCreateFormCombination(), current drop layout has changed, need clear temp status");
            clearFormCombinationTempStatus();
            return false;
        }
        final int dragItemPageIndex = getScreenIndexById(overlappingAbilityFormInfo.getGridCell().getScreenId());
        if (getLeftmostVisiblePageForIndex(getCurrentScreen()) != getLeftmostVisiblePageForIndex(dragItemPageIndex)) {
            Logger.dbg("Workspace", "willCreateFormCombination, current and drag page is not same.");
            return false;
        }
        return true;
    }

    /**
     * Mirrors willCreateFormCombination for an existing combination. It needs no edit mode, a
     * combination view not being removed whose hasVacantCells is false for the item, and a valid
     * item type. It also needs no layout 4 on either side, the combination on the current screen,
     * no suggestion form, and a dragged form that supports combining. Finally the item's area must
     * lie inside the pending combination, or the overlap must be large enough.
     */
    private boolean willAddToFormCombination(ItemInfo dragInfo, View dragOverView) {
        if (!RoPropConstant.isSupportFormCombination()) {
            Logger.dbg("Workspace", "form combination feature is not enable");
            return false;
        }

        if (Launcher.getLauncher().isInEditMode()
                || !isDragOverViewValidForCombination(dragOverView, dragInfo)
                || !isInfoValidForCombination(dragInfo)
                || !(dragOverView.getTag() instanceof FormCombinationInfo)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), view not satisfied");
            return false;
        }

        FormCombinationInfo formCombinationInfo = (FormCombinationInfo) dragOverView.getTag();
        if (((dragInfo instanceof IFormLayout) && (((IFormLayout) dragInfo).getFormLayout() == 4))
                || formCombinationInfo.getFormLayout() == 4) {
            Logger.dbg("Workspace", "willAddToFormCombination(), dragOverView in large size");
            return false;
        }

        if (!isDragOverViewInCurrentScreen(formCombinationInfo, dragOverView)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), dragOverView not in current Screen");
            return false;
        }

        if (AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(dragInfo)
                || AbilityFormUtil.isCeliaSuggestionAbilityFormInfo(formCombinationInfo)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), xiaoyi form not support");
            return false;
        }

        if (((dragInfo instanceof LauncherAbilityFormInfo)
                && !((LauncherAbilityFormInfo) dragInfo).isSupportCombination())
                || DragUtils.isLayoutParamsInvalid(dragOverView)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), Layout Params Invalid");
            return false;
        }
        if (mIsAddingToFormCombination && isInCombination(dragInfo, formCombinationInfo)) {
            Logger.dbg("Workspace", "willAddToFormCombination(), formCombinationRect contains targetRect");
            return true;
        }

        if (!isAreaSatisfiedForCombination(formCombinationInfo, dragInfo, dragOverView)) {
            clearFormCombinationTempStatus();
            Logger.dbg("Workspace", "willAddToFormCombination(), distance is no satisfied");
            return false;
        }
        return true;
    }

    /**
     * The combination's screen must be the current screen itself, not merely in its group. Its
     * view must sit on the drop page, or on the right page when one exists; any other page clears
     * pending combination state.
     */
    private boolean isDragOverViewInCurrentScreen(FormCombinationInfo formCombinationInfo, View dragOverView) {
        int screenIndex = getScreenIndexById(formCombinationInfo.getGridCell().getScreenId());
        if (getCurrentScreen() != getLeftmostVisiblePageForIndex(screenIndex)) {
            Logger.info("Workspace", "willAddToFormCombination(), dragOverView not in current Screen");
            return false;
        }

        if (getParentCellLayoutForView(dragOverView) != getCurrentDropLayout() && !getRightCellLayout().isPresent()) {
            Logger.dbg("Workspace", "willAddToFormCombination(), current drop layout has changed, need clear temp status");
            clearFormCombinationTempStatus();
            return false;
        } else if (getParentCellLayoutForView(dragOverView) != getCurrentDropLayout()
                && getRightCellLayout().isPresent()
                && getParentCellLayoutForView(dragOverView) != getRightCellLayout().get()) {
            Logger.dbg("Workspace", "willAddToFormCombination(), current drop layout has changed, need clear temp status");
            clearFormCombinationTempStatus();
            return false;
        }

        return true;
    }

    private boolean isDragOverViewValidForCombination(View dragOverView, ItemInfo info) {
        if (!(dragOverView instanceof FormCombinationGroupView)) {
            return false;
        }
        FormCombinationGroupView formCombinationGroupView = (FormCombinationGroupView) dragOverView;
        return !formCombinationGroupView.isRemoving() && !formCombinationGroupView.hasVacantCells(info);
    }

    /**
     * True when the dragged item's area at mTargetCell lies inside the area of the grown
     * combination and the ring controller agrees, or there is no controller. For a combination at
     * (0, 0) spanning 4×2, a 2×2 item at (2, 0) lies inside and one at (3, 0) does not.
     */
    private boolean isInCombination(ItemInfo dragInfo, ItemInfo formCombinationInfo) {
        if (dragInfo == null || formCombinationInfo == null) {
            return false;
        }
        CellAndSpan combinationCellAndSpan = DragUtils.getFormCombinationCellAndSpan(formCombinationInfo, dragInfo);
        Rect targetRect = new GridCell(mTargetCell[0], mTargetCell[1],
                new Spans(dragInfo.getSpanX(), dragInfo.getSpanY())).positionInRectForm();
        Rect formCombinationRect = new GridCell(combinationCellAndSpan.getCellX(), combinationCellAndSpan.getCellY(),
                new Spans(combinationCellAndSpan.getSpanX(), combinationCellAndSpan.getSpanY())).positionInRectForm();
        boolean isDragInFormCombination = (Boolean) Optional.ofNullable(mRingAnimatorController)
                .map(FormGroupRingAnimatorController::isDragInFormCombination)
                .orElse(true);
        return formCombinationRect.contains(targetRect) && isDragInFormCombination;
    }

    /**
     * Compares how much the drag view overlaps the target with two thresholds. When the item could
     * also be stacked there (a form of the same layout with stacks enabled, or an item that is
     * neither of type 7 nor a form), the overlap must lie strictly between the combine and stack
     * thresholds, leaving larger overlaps to stacking. Otherwise it only needs to pass the combine
     * threshold. With thresholds 0.3 and 0.6, an overlap of 0.45 passes and 0.7 does not.
     */
    private boolean isAreaSatisfiedForCombination(IFormLayout info, ItemInfo currDragInfo, View dragOverView) {
        if (mLauncher == null || mLauncher.getDragController() == null || info == null || currDragInfo == null) {
            return false;
        }

        boolean isDragFormStack = true;
        if (currDragInfo.getItemType() == 7) {
            isDragFormStack = false;
        }
        if (currDragInfo instanceof LauncherAbilityFormInfo) {
            isDragFormStack = RoPropConstant.isSupportFormStack()
                    && (info.getFormLayout() == ((LauncherAbilityFormInfo) currDragInfo).getFormLayout());
        }

        float distancePercent = DragUtils.getOverlapAreaPercent(mLauncher.getDragController().getDragView(),
                dragOverView);
        float dragBeginToCombinePercent = DragUtils.getCreateFormCombPercent(currDragInfo, info.getFormLayout());
        float createFormStackPercent = DragUtils.getCreateFormStackPercent(info);

        return isDragFormStack
                ? Float.compare(distancePercent, createFormStackPercent) < 0
                && Float.compare(distancePercent, dragBeginToCombinePercent) > 0
                : Float.compare(distancePercent, dragBeginToCombinePercent) > 0;
    }

    /**
     * Clears both combination flags and the pending view and cell, so getDragOverView goes back to
     * the view under the point.
     */
    private void clearFormCombinationTempStatus() {
        setCreateFormCombination(false);
        setAddingToFormCombination(false);
        tempFormCombinationDragOverView = null;
        mTempCellAndSpanWhenCreateFormComb = null;
    }

    /**
     * The first argument is the form under the drag and the second the dragged item, as
     * willCreateFormCombination passes them. Layout 4 on either side is refused. A type 7 item
     * needs only the form's support, a form needs both forms to support combining, and other item
     * types are refused.
     */
    private boolean isFormLayoutSatisfied(LauncherAbilityFormInfo dragInfo, ItemInfo dragOverView) {
        if (dragInfo == null || dragOverView == null) {
            return false;
        }
        // large size layout is not supported
        if ((dragOverView instanceof IFormLayout)
                && ((IFormLayout) dragOverView).getFormLayout() == 4
                || dragInfo.getFormLayout() == 4) {
            Logger.dbg("Workspace", "willCreateFormCombination(), dragOverView or dragView is large size");
            return false;
        }
        if (dragOverView.getItemType() == 7) {
            return dragInfo.isSupportCombination();
        }

        if (!dragInfo.isSupportCombination()) {
            return false;
        }
        return (dragOverView instanceof LauncherAbilityFormInfo)
                ? ((LauncherAbilityFormInfo) dragOverView).isSupportCombination()
                : false;
    }

    /**
     * check form can be stacked or not.
     */
    public boolean willAddToFormStack(ItemInfo dragInfo, View dragOverView) {
        // Checks that the dragged item, itself not a stack, can join the stack under the drag. It
        // needs the feature on, the same visible page group, the same form layout, stack support
        // and valid layout params. It also needs enough overlap, no open stack editor, and finally
        // the group's own acceptDrop.
        if (!RoPropConstant.isSupportFormStack()) {
            Logger.dbg("Workspace", "form stack feature is not enable");
            return false;
        }

        if (!(dragOverView instanceof AbilityFormStackGroup)
                || (dragInfo instanceof FormStackInfo)
                || !(dragInfo instanceof IFormLayout)) {
            Logger.dbg("Workspace", "willAddToFormStack, view no satisfied");
            return false;
        }

        if (!(dragOverView.getTag() instanceof FormStackInfo)) {
            return false;
        }
        FormStackInfo formStackInfo = (FormStackInfo) dragOverView.getTag();
        int screenIndex = getScreenIndexById(formStackInfo.getGridCell().getScreenId());
        if (getLeftmostVisiblePageForIndex(getCurrentScreen()) != getLeftmostVisiblePageForIndex(screenIndex)) {
            return false;
        }

        // the layout type must be the same.
        if (formStackInfo.getFormLayout() != ((IFormLayout) dragInfo).getFormLayout()) {
            Logger.dbg("Workspace", "willAddToFormStack, form layout no satisfied");
            return false;
        }

        // the dragged form does not support stack, return false
        if ((dragInfo instanceof LauncherAbilityFormInfo)
                && !((LauncherAbilityFormInfo) dragInfo).isSupportStack()) {
            Logger.dbg("Workspace", "willAddToFormStack(), form is not support stack");
            return false;
        }

        if (DragUtils.isLayoutParamsInvalid(dragOverView)) {
            return false;
        }
        if (mLauncher == null || mLauncher.getDragController() == null) {
            return false;
        }

        float distancePercent = DragUtils.getOverlapAreaPercent(mLauncher.getDragController().getDragView(),
                dragOverView);
        float dragBeginToCombinePercent = DragUtils.getCreateFormStackPercent(formStackInfo);
        // dragView must overlap dragOverView enough
        if (Float.compare(distancePercent, dragBeginToCombinePercent) < 0) {
            Logger.dbg("Workspace", "willAddToFormStack, distance is no satisfied");
            return false;
        }

        if (mLauncher.isFormStackEditSheetOpen()) {
            Logger.info("Workspace", "willAddToFormStack, formStackEditSheet is open.");
            return false;
        }

        return ((AbilityFormStackGroup) dragOverView).acceptDrop((IFormLayout) dragInfo);
    }

    /**
     * Checks that two single forms can become a stack. It needs the feature on, the target in the
     * current visible group, neither item a stack, different ids, the same form layout and stack
     * support on both. It also needs valid layout params, an overlap of at least the stack
     * threshold, and no open stack editor. Too little overlap also clears the pending stack state.
     */
    private boolean willCreateFormStack(ItemInfo dragInfo, View dragOverView) {
        if (!RoPropConstant.isSupportFormStack()) {
            Logger.dbg("Workspace", "form stack feature is not enable");
            return false;
        }
        if (dragOverView == null || !(dragOverView.getTag() instanceof ItemInfo)) {
            return false;
        }
        ItemInfo info = (ItemInfo) dragOverView.getTag();
        int screenIndex = getScreenIndexById(info.getGridCell().getScreenId());
        if (getLeftmostVisiblePageForIndex(getCurrentScreen()) != getLeftmostVisiblePageForIndex(screenIndex)) {
            return false;
        }
        if (!isCreateStackInfoValid(dragInfo, info)) {
            Logger.dbg("Workspace", "willCreateFormStack(), info no satisfied");
            return false;
        }
        if (info.getId() == dragInfo.getId()) {
            // can not stack the same form.
            Logger.dbg("Workspace", "willCreateFormStack(), the same form, not satisfied");
            return false;
        }
        // the layout type must be the same.
        if (((IFormLayout) dragInfo).getFormLayout() != ((IFormLayout) info).getFormLayout()) {
            Logger.dbg("Workspace", "willCreateFormStack(), form layout no satisfied");
            return false;
        }

        // the src form or the target form not support stack, return false
        if (!isFormInfoSupportStack(dragInfo, info)) {
            Logger.dbg("Workspace", "willCreateFormStack(), info is not support stack");
            return false;
        }

        if (DragUtils.isLayoutParamsInvalid(dragOverView)) {
            return false;
        }
        if (mLauncher == null || mLauncher.getDragController() == null) {
            return false;
        }

        float distancePercent = DragUtils.getOverlapAreaPercent(mLauncher.getDragController().getDragView(),
                dragOverView);
        float dragBeginToCombinePercent = DragUtils.getCreateFormStackPercent((IFormLayout) dragInfo);
        // dragView must overlap dragOverView enough
        if (Float.compare(distancePercent, dragBeginToCombinePercent) < 0) {
            cleanFormStackTempState();
            Logger.dbg("Workspace", "willCreateFormStack(), distance is no satisfied");
            return false;
        }

        if (mLauncher.isFormStackEditSheetOpen()) {
            Logger.info("Workspace", "willCreateFormStack, formStackEditSheet is open.");
            return false;
        }

        return true;
    }

    /**
     * Only forms can refuse stacking here; any other ItemInfo on either side passes.
     */
    private boolean isFormInfoSupportStack(ItemInfo dragInfo, ItemInfo dragOverView) {
        if (dragInfo == null || dragOverView == null) {
            Logger.dbg("Workspace", "isFormInfoSupportStack, dragInfo or overInfo is null");
            return false;
        }
        if ((dragInfo instanceof LauncherAbilityFormInfo)
                && !((LauncherAbilityFormInfo) dragInfo).isSupportStack()) {
            Logger.dbg("Workspace", "isFormInfoSupportStack, dragInfo is not support stack");
            return false;
        }

        if ((dragOverView instanceof LauncherAbilityFormInfo)
                && !((LauncherAbilityFormInfo) dragOverView).isSupportStack()) {
            Logger.dbg("Workspace", "isFormInfoSupportStack, overInfo is not support stack");
            return false;
        }
        return true;
    }

    /**
     * Both items must have a form layout and neither may already be a stack.
     */
    private boolean isCreateStackInfoValid(ItemInfo dragInfo, ItemInfo dragOverView) {
        return !(dragInfo instanceof FormStackInfo) && !(dragOverView instanceof FormStackInfo)
                && (dragInfo instanceof IFormLayout) && (dragOverView instanceof IFormLayout);
    }

    /**
     * A stack clears pending combination state. A combination stores its cell and spans and the
     * view it is built on, sets exactly one of the two combination flags, and clears pending stack
     * state. Other types change nothing.
     */
    private void setCreateFormGroupTempValue(int groupType, CellAndSpan cellAndSpan, View dragOverView) {
        // 0: form stack, 1: creating form combination, 2: adding to form combination
        if (groupType == 0) {
            clearFormCombinationTempStatus();
            setCreateFormStack(true);
            return;
        }
        if (groupType != 1 && groupType != 2) {
            return;
        }
        mTempCellAndSpanWhenCreateFormComb = cellAndSpan;
        tempFormCombinationDragOverView = dragOverView;
        setCreateFormCombination(groupType == 1);
        setAddingToFormCombination(groupType == 2);
        cleanFormStackTempState();
    }

    /**
     * Dock points only lose the dock's offset, while page points also go through the page's
     * inverse matrix.
     */
    private void mappedPointToDragTarget() {
        boolean isDockLayout = mLauncher.isHotseatLayout(mDragTargetLayout);
        if (isDockLayout) {
            mapPointFromSelfToSibling(mLauncher.getHotseat(), mDragViewCenter);
        } else {
            mapPointFromSelfToChild(mDragTargetLayout, mDragViewCenter, null);
        }
    }

    /**
     * Returns the dock layout when the dock is visible, the point lies in its rect extended by the
     * navigation bar, and the item is not rejected; otherwise it returns currentDragTarget
     * unchanged. It also sets the dock reset flag: true when the dock is below its maximum, and
     * kept true outside the dock for an item that came from it.
     */
    private CellLayout findHotseatLayoutForDragOver(DropTarget.DragObject dragObject, ItemInfo dragInfo,
            CellLayout currentDragTarget) {
        if (mLauncher.getHotseat().getVisibility() == View.VISIBLE) {
            Rect r = new Rect();
            mLauncher.getHotseat().getHitRect(r);
            r.bottom += BaseActivity.getNavigationBarSize();
            mLauncher.getHotseat()
                    .setResetDockLayout(mLauncher.getHotseat().getLayoutChildCount()
                            < LauncherApplication.getDockMaxIconNum());

            // dragging over the hotseat
            if (r.contains(dragObject.pointX, dragObject.pointY) && !isDragDockReject(dragObject)) {
                mIsDockCurrent = true;
                currentDragTarget = mLauncher.getHotseat().getLayout();
                mIsInsertIconToDock = isCanInsertToDock(currentDragTarget, dragInfo);
            } else {
                mIsDockCurrent = false;
                mLauncher.getHotseat()
                        .setResetDockLayout(dragInfo.getContainer() == -101L
                                || mLauncher.getHotseat().isResetDockLayout());
            }
        }
        return currentDragTarget;
    }

    /**
     * Clamps on the item itself: a 5-column span on a 4-column grid becomes 4.
     */
    private void resetSpanXyForItem(ItemInfo info) {
        if (info == null) {
            return;
        }

        if (info.getSpanX() > ModelWriter.getCellCountX()) {
            info.setSpanX(ModelWriter.getCellCountX());
        }
        if (info.getSpanY() > ModelWriter.getCellCountY()) {
            info.setSpanY(ModelWriter.getCellCountY());
        }
    }

    /**
     * One runnable serves the whole drag and keeps the DragObject it was built with. Each repost
     * replaces the pending one, so only the last move within 300 ms is replayed.
     */
    private void postDragOverRunnable(DropTarget.DragObject dragObject) {
        if (mOnDragOverRunnable == null) {
            mOnDragOverRunnable = new OnDragOverRunnable(dragObject);
        }
        mHandler.removeCallbacks(mOnDragOverRunnable);
        mHandler.postDelayed(mOnDragOverRunnable, 300);
    }

    /**
     * Moves are ignored while a page scrolls under the scroll area, during animation, while the
     * scroll area is held in normal mode, for a form over an open folder, and for GridCellIndex
     * infos.
     */
    private boolean isNeedSkipDragOver(DragObject dragObject) {
        if ((mIsInScrollArea && isPageMoving()) || isInAnimationState()) {
            return true;
        }
        if (mIsInScrollArea && mState == GridPagedWorkspace.State.NORMAL_MODE) {
            return true;
        }
        if (isDragAbilityFormInFolder(dragObject)) {
            return true;
        }
        if (dragObject.dragInfo instanceof GridCellIndex) {
            return true;
        }
        return false;
    }

    /**
     * Records the dock's child count and decides whether the item may be inserted. The dock must
     * not be full, and an icon from the dock itself does not count. Item types 4, 9, 11 and 12 are
     * refused. The container must be -100, -1, above 0, or the dock on two panels, and the last
     * insert must have ended.
     */
    private boolean isCanInsertToDock(CellLayout currentDragTarget, ItemInfo dragInfo) {
        if (currentDragTarget == null) {
            return false;
        }

        mDockSizeOnDragOver = currentDragTarget.getShortcutsAndWidgets().getChildCount();
        int validDockSize = dragInfo.getContainer() == -101L
                ? mDockSizeOnDragOver - 1 : mDockSizeOnDragOver;
        if (RoPropConstant.FOLD_DEVICE_TWO_PANELS_ENABLE
                && validDockSize >= LauncherApplication.getFoldDockMaxIconNum()) {
            return false;
        }
        if (validDockSize >= LauncherApplication.getDockMaxIconNum()) {
            return false;
        }

        boolean isLauncherWidthMoreThanCellWidth = true;
        switch (dragInfo.mItemType) {
            case 4:
            case 9:
            case 11:
            case 12:
                isLauncherWidthMoreThanCellWidth = false;
            default:
                break;
        }

        final boolean isInTwoPanelDock = dragInfo.getContainer() == -101L
                && FoldDeviceManager.isTwoPanels();
        final boolean isValidContainer = !(dragInfo.getContainer() != -100L
                && dragInfo.getContainer() <= 0L
                && dragInfo.getContainer() != -1L
                && !isInTwoPanelDock);
        return isLauncherWidthMoreThanCellWidth && isValidContainer && mIsInsertSuccess;
    }

    /**
     * When the nearest area is taken, and either the item's area meets the pending combination's
     * view or no combination is pending, a reorder is scheduled; otherwise the drop outline is
     * drawn and the move announced. The alarm is set only when none is pending, the mode is 0 or
     * 3, and the target differs from the last reorder. It waits 200 ms over a pad's dock and 350
     * ms elsewhere, and uses the item's min spans when both are positive.
     */
    private void moveOnWorkspaceOrScheduleReorder(DragObject dragObject, ItemInfo dragInfo,
            View dragView, boolean needReorder) {
        if (mDragTargetLayout == null || dragInfo == null || dragObject == null || dragObject.dragView == null) {
            return;
        }

        if (needReorder
                && (isPositionOccupied(dragInfo, mTargetCell) || !isCreatingOrAddingFormCombination())) {
            // schedule a felicitous cellLayout finding to be executed in the near future
            if (mReorderAlarm != null && !mReorderAlarm.alarmPending()
                    && (DragMode.getDragMode() == 0
                            || DragMode.getDragMode() == 3)) {
                if (mLastReorderX != mTargetCell[0] || mLastReorderY != mTargetCell[1]) {
                    Spans spans = new Spans(dragInfo.getSpanX(), dragInfo.getSpanY());
                    if (dragInfo.mMinSpanX > 0 && dragInfo.mMinSpanY > 0) {
                        spans.setSpanX(dragInfo.mMinSpanX);
                        spans.setSpanY(dragInfo.mMinSpanY);
                    }
                    ReorderAlarmListener listener = new ReorderAlarmListener(spans,
                            new Spans(dragInfo.getSpanX(), dragInfo.getSpanY()),
                            dragObject.dragView, dragView, dragObject.dragSource);
                    mReorderAlarm.setOnAlarmListener(listener);
                    long delay = Utilities.isPad() && mLauncher.isHotseatLayout(mDragTargetLayout)
                            ? 200 : 350;
                    mReorderAlarm.setAlarm(delay);
                }
            }
        } else {
            // A dock that would be full with this icon shows no outline.
            if (mIsInsertIconToDock
                    && LauncherApplication.getDockMaxIconNum() == mDockSizeOnDragOver + 1) {
                mDragTargetLayout.clearDragOutlines();
            }
            boolean isWidget = dragObject.dragSource instanceof CardItemView
                    || dragObject.dragSource instanceof CombinationCardItemView
                    || dragObject.dragSource instanceof AbsFormCombinationDragParentView;
            CellAndSpan cellAndSpan = new CellAndSpan(mTargetCell[0], mTargetCell[1],
                    dragInfo.getSpanX(), dragInfo.getSpanY());
            Point dragViewVisualCenter = new Point((int) mDragViewCenter[0], (int) mDragViewCenter[1]);
            Pair<Point, CellAndSpan> dragCellInfo = new Pair<>(dragViewVisualCenter, cellAndSpan);
            mDragTargetLayout.visualizeDropLocation(dragView, mDragOutline, dragCellInfo, dragObject.dragView,
                    isWidget);

            announceMove(dragObject);
        }
    }

    /**
     * Picks the announcement for a pending new combination, a pending addition, or a plain move.
     */
    private void announceMove(DropTarget.DragObject dragObject) {
        if (mIsCreatingFormCombination) {
            announceMoveOnTempFormComb(dragObject);
        } else if (mIsAddingToFormCombination) {
            announceMoveOnExpandingFormComb(dragObject);
        } else {
            announceMoveOnWorkspace(dragObject);
        }
    }

    /**
     * True when the item's area at the target cell meets the area of the pending combination's
     * view. A 2×2 view at (0, 0) and a 2×2 item at (1, 1) meet; one at (2, 0) does not.
     */
    private boolean isPositionOccupied(ItemInfo dragInfo, int[] targetCell) {
        if (tempFormCombinationDragOverView != null
                && (tempFormCombinationDragOverView.getTag() instanceof ItemInfo)) {
            ItemInfo overInfo = (ItemInfo) tempFormCombinationDragOverView.getTag();
            Rect overRect = new GridCell(overInfo.getCellX(), overInfo.getCellY(),
                    new Spans(overInfo.getSpanX(), overInfo.getSpanY())).positionInRectForm();
            Rect targetRect = new GridCell(targetCell[0], targetCell[1],
                    new Spans(dragInfo.getSpanX(), dragInfo.getSpanY())).positionInRectForm();
            return Rect.intersects(overRect, targetRect);
        }
        return false;
    }

    // 拖拽时并更新onDragOver
    private class OnDragOverRunnable implements Runnable {
        private final DragObject mDragObject;

        private OnDragOverRunnable(DragObject dragObject) {
            mDragObject = dragObject;
        }

        @Override
        public void run() {
            // The drag can end during the 300 ms delay, so the deferred onDragOver runs only while
            // a drag is still active.
            // The drag may have ended between posting and running, so onDragOver only runs while a
            // drag is still active.
            if (mDragController.isDragging()) {
                onDragOver(mDragObject);
            }
        }
    }

    /**
     * False only when the target is the dragged cell's own cell on its own page. A drag from all
     * apps while the apps view is hidden counts as moved.
     */
    private boolean isMovedPosition(DragObject dragObject) {
        if (dragObject != null && this.mLauncher != null) {
            if (dragObject.dragSource instanceof AllAppsContainerView && !this.mLauncher.isAppsViewVisible()) {
                return true;
            }
            if (this.mDragInfo != null && this.mDragInfo.getCell() != null && this.mTargetCell[0] == this.mDragInfo
                    .getCellX() && this.mTargetCell[1] == this.mDragInfo.getCellY()
                    && this.mDragCellParent.getParent() == this.mDragTargetLayout) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether the drop's page draws a reorder for the aimed area: an item that made way on its last createArea stands
     * on one of the area's cells (the dragged item's spans from mTargetCell).
     */
    private boolean isReorderDrawnForTarget(DragObject dragObject) {
        if (mDropToLayout == null || !mDropToLayout.isReorderSucess()) {
            return false;
        }
        ItemInfo item = dragObject != null && dragObject.dragInfo instanceof ItemInfo ? (ItemInfo) dragObject.dragInfo
                : null;
        // Each span is at least 1; a 2×2 item at (1, 1) checks cells (1, 1), (1, 2), (2, 1) and
        // (2, 2).
        int spanX = item == null ? 1 : Math.max(item.getSpanX(), 1);
        int spanY = item == null ? 1 : Math.max(item.getSpanY(), 1);
        List<View> moved = mDropToLayout.getIntersectingViews();
        for (int x = 0; x < spanX; x++) {
            for (int y = 0; y < spanY; y++) {
                if (moved.contains(mDropToLayout.getChildAt(mTargetCell[0] + x, mTargetCell[1] + y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fixes the layout the drop will use: in the scroll area, the page being scrolled to while
     * moving, or else the overlapping page; otherwise the last target. It then turns the drag mode
     * into the drop flags, keeps the stack flags only if still valid, and clears all drag-over
     * feedback and the pending deferred move.
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        if (this.mIsInScrollArea) {
            if (isPageMoving() && getPageAt(getNextPage()) instanceof CellLayout) {
                this.mDropToLayout = (CellLayout) getPageAt(getNextPage());
            } else {
                this.mDropToLayout = this.mDragOverlappingLayout;
            }
        } else {
            this.mDropToLayout = this.mDragTargetLayout;
        }
        setNearCellLayoutStatus(this.mDropToLayout);
        // Mode 1 arms folder creation, mode 2 adding to an existing folder and mode 3, or a reorder still drawn for
        // the aimed area (a move after the reorder set mode 0 again), the reorder shown.
        // createUserFolderIfNecessary later reads and clears the first of these.
        if (DragMode.getDragMode() == 1) {
            this.mIsCreateUserFolderOnDrop = true;
        } else if (DragMode.getDragMode() == 2) {
            this.mIsAddToExistingFolderOnDrop = true;
        } else if (DragMode.getDragMode() == 3 || isReorderDrawnForTarget(dragObject)) {
            this.mIsReorderOnDrop = true;
        }
        onResetFormStackState(dragObject);
        onResetScrollArea();
        setCurrentDropLayout(null);
        setCurrentDragOverlappingLayout(null);
        this.mSpringLoadedDragController.cancel();
        doDragExit();
        if (this.mOnDragOverRunnable != null) {
            this.mHandler.removeCallbacks(this.mOnDragOverRunnable);
            this.mOnDragOverRunnable = null;
        }
    }

    /**
     * Stack flags survive the exit only when the stack action is still valid at this point; a
     * switch drop target also clears adding.
     */
    private void onResetFormStackState(DragObject dragObject) {
        Object mDragItemInfo = dragObject.dragInfo;
        if (!(mDragItemInfo instanceof ItemInfo)) {
            return;
        }
        ItemInfo item = (ItemInfo) mDragItemInfo;
        View dragOverView = getDragOverView(item, this.mDragTargetLayout, this.mTargetCell);
        if (!willAddToFormStack(item, dragOverView) || this.mDragController.getDropTargetIsSwitch()) {
            setAddingFormStack(false);
        }
        if (!willCreateFormStack(item, dragOverView)) {
            setCreateFormStack(false);
        }
    }

    /**
     * Marks the folder as kept when the drop lands on the folder the item came from.
     */
    private void setNotDeleteFolder(FolderInfo folderInfo, View dragOver) {
        if (folderInfo == null || !(dragOver instanceof FolderIcon)) {
            this.mIsReservedFolder = false;
            return;
        }
        boolean isSameFolder = ((FolderIcon) dragOver).mInfo.mId == folderInfo.mId;
        this.mIsReservedFolder = isSameFolder;
        setNotDeleteFolder(isSameFolder);
    }

    /**
     * Refuses invalid drags first. Drags from other sources are decided by isAcceptDrop, which
     * also reports forms. For the workspace's own drag, a folder or stack result is accepted, a
     * pending combination needs room for the grown group, and anything else is accepted.
     */
    @Override
    public boolean acceptDrop(DragObject dragObject) {
        if (!isAcceptDropParamsValid(dragObject)) {
            return false;
        }
        // Spans come from mDragInfo for the workspace's own drag, otherwise from the item; pending
        // widgets also give min spans.
        int spanner;
        int spany;
        if (this.mDragInfo != null) {
            spanner = this.mDragInfo.getSpanX();
            spany = this.mDragInfo.getSpanY();
        } else {
            ItemInfo item = (ItemInfo) dragObject.dragInfo;
            spanner = item.getSpanX();
            spany = item.getSpanY();
        }
        Object dragInfo = dragObject.dragInfo;
        int minSpanner = spanner;
        int minSpany = spany;
        if (dragInfo instanceof PendingAddWidgetInfo) {
            PendingAddWidgetInfo mWidgetInfo = (PendingAddWidgetInfo) dragInfo;
            minSpanner = mWidgetInfo.mMinSpanX;
            minSpany = mWidgetInfo.mMinSpanY;
        }
        CellLayout mCurLayout = this.mDropToLayout;
        if (dragObject.dragSource != this) {
            // A menu's shortcut that the home holds already is refused (the policy tells the user and ends the drag).
            if (dragObject.dragSource instanceof PopupContainerWithArrow && dragInfo instanceof ShortcutInfo
                    && !LauncherApplication.getLauncherPolicy().isDuplicateDeepShortcut(mLauncher, (ShortcutInfo) dragInfo)) {
                return false;
            }
            boolean mAcceptDrop = isAcceptDrop(dragObject, minSpanner, minSpany, spanner, spany);
            reportDragAbilityForm(dragObject, mAcceptDrop);
            AbilityFormReporter.setIsDragFromManageCard(false);
            return mAcceptDrop;
        }
        float distance = 0.0f;
        if (mCurLayout != null) {
            distance = mCurLayout.getDistanceFromCell(this.mDragViewCenter[0], this.mDragViewCenter[1], this.mTargetCell);
        }
        if (willAddItemToContainer(dragObject, mCurLayout, distance)) {
            return true;
        }
        Object mDragItemInfo = dragObject.dragInfo;
        if (mDragItemInfo instanceof ItemInfo) {
            View mDragOverView = getDragOverView((ItemInfo) mDragItemInfo, mCurLayout, this.mTargetCell);
            if (isAcceptCreateOrAddingFormCombination((ItemInfo) dragObject.dragInfo, mDragOverView)) {
                return isCreateFormCombinationSpaceEnough(dragObject, this.mDropToLayout, mDragOverView);
            }
        }
        AbilityFormReporter.setIsDragFromManageCard(false);
        return true;
    }

    /**
     * getTargetPageForCombination returns -1 when no page has room for the grown group. The
     * out-of-space message is then shown and the drop refused.
     */
    private boolean isCreateFormCombinationSpaceEnough(DragObject dragObject, CellLayout mCurLayout, View mDragOverView) {
        if (getTargetPageForCombination(dragObject, mDragOverView, mCurLayout) != -1) {
            return true;
        }
        Logger.info("Workspace", "acceptDrop(), no enough space for creating or adding to FormCombination");
        this.mLauncher.showOutOfSpaceMessage();
        return false;
    }

    /**
     * Refuses a null drag, a source with alarm 0 pending, a GridCellIndex info, a visible apps
     * view, and a form over an open folder.
     */
    private boolean isAcceptDropParamsValid(DragObject dragObject) {
        if (dragObject == null || Utilities.alarmPending(dragObject.dragSource, 0)) {
            Logger.warn("Workspace", "acceptDrop() params is invalid, so return");
            return false;
        } else if (!(dragObject.dragInfo instanceof GridCellIndex) && !this.mLauncher.isAppsViewVisible() && !isDragAbilityFormInFolder(dragObject)) {
            return true;
        } else {
            Logger.warn("Workspace", "cceptDrop() params is invalid, so return");
            return false;
        }
    }

    /**
     * Checks, in order, creating a folder (which also needs the armed flag), adding to a folder,
     * creating a stack and adding to a stack.
     */
    private boolean willAddItemToContainer(DragObject dragObject, CellLayout mCurLayout, float distance) {
        if (dragObject != null) {
            Object mDragItemInfo = dragObject.dragInfo;
            if (mDragItemInfo instanceof ItemInfo) {
                if (willCreateUserFolder(mDragItemInfo, mCurLayout, this.mTargetCell, distance, true)) {
                    Logger.info("Workspace", "acceptDrop(), willCreateUserFolder");
                    return true;
                } else if (willAddToExistingUserFolder(dragObject.dragInfo, mCurLayout, this.mTargetCell, distance)) {
                    Logger.info("Workspace", "acceptDrop(), willAddToExistingUserFolder");
                    return true;
                } else {
                    View dragOverView = getDragOverView((ItemInfo) dragObject.dragInfo, mCurLayout, this.mTargetCell);
                    if (willCreateFormStack((ItemInfo) dragObject.dragInfo, dragOverView)) {
                        Logger.info("Workspace", "acceptDrop(), willCreateAbilityFormStackGroup");
                        return true;
                    } else if (willAddToFormStack((ItemInfo) dragObject.dragInfo, dragOverView)) {
                        Logger.info("Workspace", "acceptDrop(), willAddToAbilityFormStackGroup");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Creates a folder from the view under the target and the dropped view. It needs a target
     * within the folder distance, an occupied cell that is not the dragged view's own, and
     * mIsCreateUserFolderOnDrop, which it consumes. Both tags must be ShortcutInfo and the target
     * must not be a form. external says the view came from another source, so there is no
     * workspace cell to remove.
     */
    public boolean createUserFolderIfNecessary(View newView, GridCellIndex target, CellLayout targetLayout, float distance, boolean external, DragObject d) {
        if (target == null || targetLayout == null || distance > this.mMaxDistanceForFolderCreation) {
            return false;
        }
        View dragOver = targetLayout.getChildAt(target.getCellX(), target.getCellY());
        if (dragOver == null || isHasNotMoved(targetLayout, target) || !this.mIsCreateUserFolderOnDrop) {
            return false;
        }
        this.mIsCreateUserFolderOnDrop = false;
        Object dragOverTag = dragOver.getTag();
        Object dragTag = newView == null ? null : newView.getTag();
        if (!(dragOverTag instanceof ShortcutInfo) || !(dragTag instanceof ShortcutInfo) || dragOver instanceof AbilityFormHostView) {
            return false;
        }
        if (!external && this.mDragInfo != null) {
            removeViewFromCellLayout(this.mDragInfo.getCell());
        }
        target.setScreenId(getScreenIdByCellLayout(targetLayout));
        ArrayList<Integer> isNeedMergeInfo = new ArrayList<>();
        // The merge check decides between a same-type folder, built from the indexes it fills in,
        // and a plain folder.
        boolean isNeedMerge = PresetAppTypeUtils.getInstance().checkIsNeedOpenFolder(this.mLauncher, d, (ShortcutInfo) dragOverTag, (ShortcutInfo) dragTag, isNeedMergeInfo);
        FolderIcon fi = getFolderIcon(targetLayout, target, isNeedMerge, isNeedMergeInfo);
        ((ShortcutInfo) dragOverTag).setCellX(-1).setCellY(-1);
        ((ShortcutInfo) dragTag).setCellX(-1).setCellY(-1);
        if (fi == null) {
            Logger.warn("Workspace", "createUserFolderIfNecessary cannot create folder,folderIcon is null");
            return false;
        }
        LauncherReporterUtils.reportCreateFolder(this.mLauncher, targetLayout.isHotseat(), fi.getInfo());
        DragView dragView = d == null ? null : d.dragView;
        Rect folderPreviewRect = new Rect();
        float scale = CellLayoutUtils.getDescendantRectOfFolderIconPreview(dragOver, this.mLauncher.getDragLayer(), folderPreviewRect);
        targetLayout.removeView(dragOver);
        targetLayout.markCellsAsOccupiedForView(fi);
        // With a drag view, the create animation adds the items and runs the deferred hotseat
        // reset when it ends; without one, the items are added at once.
        if (dragView != null) {
            // The hotseat is reset only after the create animation has finished.
            this.mIsResetHotseatDeferred = true;
            fi.performCreateAnimation((ShortcutInfo) dragOverTag, dragOver, (ShortcutInfo) dragTag, dragView, folderPreviewRect, scale, this.mResetHotseatTask, isNeedMerge, targetLayout.isHotseat());
        } else {
            addItemToFolder((ShortcutInfo) dragTag, (ShortcutInfo) dragOverTag, fi);
        }
        setFolderDescription((ShortcutInfo) dragTag, (ShortcutInfo) dragOverTag, fi);
        announceDropInFolder(newView, dragOver, fi, new int[]{target.getCellX(), target.getCellY()});
        return true;
    }

    @Override
    public void getHitRect(Rect outRect) {
        if (outRect != null) {
            outRect.set(0, 0, this.mDisplayWidth, this.mDisplayHeight + BaseActivity.getNavigationBarSize());
        }
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        this.mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
    }

    /**
     * Ends the drag for this source. A fling-delete of a type 0 item after a finished insert keeps
     * the dock layout; a successful drop elsewhere removes the dragged cell, and a failed one puts
     * it back. Blank screens are removed now unless a stack or combination is being made, since
     * their end actions remove them.
     */
    @Override
    public void onDropCompleted(View target, DragObject dragObject, boolean isFlingToDelete, boolean success) {
        if (dragObject == null || !(dragObject.dragInfo instanceof ItemInfo)) {
            Logger.warn("Workspace", "onDropCompleted. dragObject is null or dragInfo is invalid");
            return;
        }
        Hotseat hot = this.mLauncher.getHotseat();
        if (!(hot == null || !isFlingToDelete || !this.mIsInsertSuccess)) {
            if (((ItemInfo) dragObject.dragInfo).mItemType == 0) {
                hot.setResetDockLayout(false);
                Logger.info("Workspace", "onDropCompleted isFlingToDelete hotseat not reset");
            }
        }
        if (success) {
            rearrangeWhenDropCompletedSuccess(target, dragObject);
        } else {
            relayoutWhenDropCompletedFail(dragObject);
        }
        this.mDragOutline = null;
        this.mDragInfo = null;
        this.mFormGroupCreationAlarm.cancelAndClear();
        this.mFormRingAnimatorType = -1;
        hideScrollingIndicator(false);
        this.mLauncher.clearFolderDragIcon();
        clearCellDragIcon();
        if (!this.mIsCreatingFormCombination && !this.mIsCreatingFormStack && !this.mIsAddingToFormCombination) {
            findAndRemoveBlankScreens();
        }
    }

    /**
     * Enters the scroll area for the page group on the scroll side: direction 0 goes back by the
     * panel count, others forward. With two panels and next page 2, direction 0 gives page 0, and
     * with cyclic scrolling the index wraps. An index outside the pages leaves mIsInScrollArea set
     * and the drop layout cleared, but returns false.
     */
    @Override
    public boolean onEnterScrollArea(int x, int y, int scrollDirection) {
        if (this.mState == State.NORMAL_MODE && getOpenFolder() != null) {
            return false;
        }
        View view;
        CellLayout layout;
        int screen = getNextPage() + (scrollDirection == 0 ? -getPanelCount() : getPanelCount());
        this.mIsInScrollArea = true;
        cleanFormStackTempState();
        setCurrentDropLayout(null);
        if (screen < 0 && isCycleScrollEnableNormalMode()) {
            screen = getChildCount() - 1;
        } else if (screen > getChildCount() - 1 && isCycleScrollEnableNormalMode()) {
            screen = 0;
        }
        if (screen >= 0 && screen < getChildCount()) {
            view = getChildAt(screen);
            if (view instanceof CellLayout) {
                layout = (CellLayout) view;
                if (this.mDragTargetLayout != null) {
                    this.mDragTargetLayout.setIsDragOverlapping(false);
                    this.mDragTargetLayout.onDragExit();
                }
                setCurrentDragOverlappingLayout(layout);
                invalidate();
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the current page the drop and overlapping layout again; false when the drag was not in
     * the scroll area.
     */
    @Override
    public boolean onExitScrollArea() {
        if (!this.mIsInScrollArea) {
            return false;
        }
        invalidate();
        CellLayout layout = getCurrentDropLayout();
        setCurrentDropLayout(layout);
        setCurrentDragOverlappingLayout(layout);
        this.mIsInScrollArea = false;
        return true;
    }

    /**
     * Prepares the workspace for a drag. It shows folder previews for shortcuts not from a folder,
     * updates layers and locks the orientation, and sets the drop target bar's cancel animation
     * unless the drag is full screen or includes an app delete. It enters spring-loaded mode
     * outside multi choice, reports the start, and records a dock item's start cell.
     */
    @Override
    public void onDragStart(DragObject dragObject, DragOptions options) {
        DragSource source = dragObject.dragSource;
        Object info = dragObject.dragInfo;
        this.mIsDragOccurring = true;
        if (info instanceof ShortcutInfo) {
            if (!(source instanceof Folder)) {
                showFolderPreviewAnim(1);
            }
        }
        updateChildrenLayersEnabled(false);
        this.mLauncher.lockScreenOrientation("Workspace.onDragStart");
        boolean isNeedFullScreen = HwNotchUtils.needFullScreen(this.mLauncher, info);
        boolean includeDeleteApp = this.mLauncher.getAppsBatchUninstaller().includeDeleteApp();
        Logger.info("Workspace", String.format(Locale.ENGLISH, "onDragStart, isNeedFullScreen = %b ,includeDeleteApp = %b", Boolean.valueOf(isNeedFullScreen), Boolean.valueOf(includeDeleteApp)));
        this.mLauncher.getHatDropTargetBar().setCancelAnimOnDragStart(true ^ (isNeedFullScreen || includeDeleteApp));
        if (!this.mLauncher.isMultiChoiceMode()) {
            this.mLauncher.enterSpringLoadedDragMode(isNeedFullScreen);
        }
        if (info instanceof FormCombinationInfo) {
            LauncherReporterUtils.reportStartDragPosition((FormCombinationInfo) info);
        }
        if (info instanceof FormStackInfo) {
            AbilityFormReporterUtil.reportStartDragPosition((FormStackInfo) info);
        }
        if (info instanceof ItemInfo) {
            ItemInfo mItem = (ItemInfo) info;
            // The drag starts from the hotseat.
            if (mItem.getContainer() == -101) {
                this.mIsDragEnterHotSeat = true;
                this.mDragViewSourceCellX = mItem.getCellX();
            }
        }
    }

    @Override
    public void onDragEnd() {
        if (!this.mIsResetHotseatDeferred) {
            resetHotSeat();
        }
        this.mIsDragOccurring = false;
        showFolderPreviewAnim(0);
        updateChildrenLayersEnabled(false);
        this.mDragViewSourceCellX = -1;
        this.mLauncher.unlockScreenOrientation("Workspace.onDragEnd");
    }

    /**
     * Settles the dock after a drag. A reset is needed when the dock is within its maximum and is
     * either flagged or has a count that differs from its cells. The stored cell count is the dock
     * size when a target cell was found, otherwise the size before the drag. When the count
     * differs from the cells along the dock, more than one icon remains and the drag was not
     * cancelled, the resize animation starts and the reset is posted. Otherwise a cancelled dock
     * item may first get its cell back, and the reset runs at once.
     */
    private void resetHotSeat() {
        this.mIsDragEnterHotSeat = false;
        this.mIsFirstDragEnterHotSeat = false;
        Hotseat hotseat = this.mLauncher.getHotseat();
        if (hotseat != null && hotseat.getLayout() != null && hotseat.getLayout().getShortcutsAndWidgets() != null) {
            int dockSize = hotseat.getLayoutChildCount();
            int cellCount = hotseat.getHotSeatCellCount();
            boolean isResetDockLayout = this.mLauncher.getHotseat().isResetDockLayout();
            boolean isNeedResetHotSeat = dockSize <= LauncherApplication.getDockMaxIconNum() && (isResetDockLayout || dockSize != cellCount);
            printDragEndInfo(dockSize, cellCount, isNeedResetHotSeat);
            if (this.mTargetCell[0] >= 0 || this.mTargetCell[1] >= 0) {
                Settings.setHotseatCellcountX(dockSize);
            } else {
                Settings.setHotseatCellcountX(this.mLauncher.getDockSizeDragBefore());
            }
            this.mIsInsertSuccess = true;
            if (Settings.isProductivityDockEnable()) {
                this.mIsInsertIconToDock = false;
            }
            LauncherApplication.getActiveInstance().getSettings().save();
            View shortcutsAndWidgets = hotseat.getLayout().getShortcutsAndWidgets();
            if (dockSize > 0 && shortcutsAndWidgets.getVisibility() != View.VISIBLE) {
                shortcutsAndWidgets.setVisibility(View.VISIBLE);
            }
            Runnable runnable = () -> {
                if (isNeedResetHotSeat) {
                    this.mLauncher.resetHotseatLayout(true);
                }
                HotseatManager.getInstance().changeDockIconSize(hotseat.getLayout());
            };
            boolean isDragCancel = this.mDragController != null && this.mDragController.getDragObject() != null && this.mDragController.getDragObject().getIsCancelled();
            // The dock's cells along it: a side dock's column counts them in Y (its width stays one cell).
            int cellX = Utilities.isVerticalDock(mLauncher) ? hotseat.getLayout().getCountY()
                    : hotseat.getLayout().getCountX();
            Logger.info("Workspace", "drag end getCountX:" + cellX + " dockSize:" + dockSize + " isDragCancel:" + isDragCancel);
            // When the dock size differs from its cell count, the resize animation runs first and
            // the layout reset is posted to run after it. The early return also skips
            // resetDragViewCellIfNeed, which only matters for cancelled drags that never reach
            // this branch.
            if (dockSize != cellX && dockSize > 1 && !isDragCancel) {
                CellLayoutUtils.resetHotSeatChildCellX(null);
                hotseat.getLayout().getLayoutInfo().setCellNumX(dockSize);
                CellLayoutUtils.changeDockCellLayoutSizeAnim("drop_end_to_hotseat_anim", hotseat.getLayout(), dockSize, Settings.getShowCountOfRecents());
                post(() -> CellLayoutUtils.executeDragEndRunner(runnable));
                return;
            }
            resetDragViewCellIfNeed(isDragCancel, dockSize, cellX, hotseat.getLayout());
            runnable.run();
        }
    }

    /**
     * Settles the dock after a folder drop changed its icon count, as a drag end does: in portrait
     * the icons close up in row 0, the count is saved and the icon size follows it. The caller then
     * sets the grid size and the cells.
     */
    public void resetDockLayout(CellLayout dock, int countDock, boolean isLand) {
        if (!isLand) {
            CellLayoutUtils.resetHotSeatChildCellX(null);
        }
        Settings.setHotseatCellcountX(countDock);
        LauncherApplication.getActiveInstance().getSettings().save();
        if (countDock > 0) {
            dock.getShortcutsAndWidgets().setVisibility(VISIBLE);
        }
        HotseatManager.getInstance().changeDockIconSize(dock);
    }

    private void printDragEndInfo(int dockSize, int cellCount, boolean isNeedResetHotSeat) {
        Logger.info("Workspace", String.format(Locale.ENGLISH, "onDragEnd dockSize:%d cellCount:%d isNeedResetHotSeat:%b cellCountX:%d mIsInsertSuccess:%b", Integer.valueOf(dockSize), Integer.valueOf(cellCount), Boolean.valueOf(isNeedResetHotSeat), Integer.valueOf(Settings.getHotSeatCellCountX()), Boolean.valueOf(this.mIsInsertSuccess)));
    }

    /**
     * Acts only for a cancelled drag of a dock item whose view lost its cell, in a dock with more
     * icons than cells. Without a known start cell the view goes to the end. Otherwise icons at or
     * after the start cell move one right and the view takes the start cell again: with start cell
     * 1, icons at 1 and 2 move to 2 and 3.
     */
    private void resetDragViewCellIfNeed(boolean isDragCancel, int dockSize, int cellX, CellLayout layout) {
        if (isDragCancel && dockSize > cellX && this.mOriginalDragView != null && (this.mOriginalDragView.getTag() instanceof ItemInfo) && ((ItemInfo) this.mOriginalDragView.getTag()).getContainer() == -101 && (this.mOriginalDragView.getLayoutParams() instanceof CellLayout.LayoutParams)) {
            CellLayout.LayoutParams mParams = (CellLayout.LayoutParams) this.mOriginalDragView.getLayoutParams();
            if (mParams.cellX >= 0) {
                return;
            }
            if (this.mDragViewSourceCellX < 0) {
                mParams.cellX = cellX;
                return;
            }
            // Shift the following icons right to free the source cell of the dragged view.
            for (int xPos = 0; xPos < cellX; xPos++) {
                View child = layout.getChildAt(xPos, 0);
                if (child != null && (child.getLayoutParams() instanceof CellLayout.LayoutParams) && child != this.mOriginalDragView) {
                    if (xPos >= this.mDragViewSourceCellX) {
                        ((CellLayout.LayoutParams) child.getLayoutParams()).cellX = xPos + 1;
                    }
                }
            }
            mParams.cellX = this.mDragViewSourceCellX;
        }
    }

    /**
     * setup, create  SpringLoadedDragController
     *
     * @param dragController drag controller
     */
    public void setup(DragController dragController) {
        // Must be called before any drag, because onDragExit and doDragExit use the spring-loaded
        // controller created here.
        mSpringLoadedDragController = new SpringLoadedDragController(mLauncher);
        mDragController = dragController;
    }

    /**
     * add Item To Folder
     *
     * @param dragInfo   drag Info
     * @param dropInfo   drop Info
     * @param targetFolder targetFolder Info
     */
    private void addItemToFolder(ShortcutInfo dragInfo, ShortcutInfo dropInfo, FolderIcon targetFolder) {
        // The target's item goes in first and the dragged one second; folder creation is then
        // marked done.
        if (targetFolder == null) {
            return;
        }
        targetFolder.addItem(dropInfo);
        targetFolder.addItem(dragInfo);
        targetFolder.setIsFolderCreating(false);

        setDoFolderAnimation(false);
    }

    /**
     * reset scroll area
     */
    private void onResetScrollArea() {
        setCurrentDragOverlappingLayout(null);

        mIsInScrollArea = false;
    }

    /**
     * estimateItemPosition
     *
     * @param cl CellLayout
     * @param pendingInfo pendingInfo
     * @param cell cell
     * @return r Item position
     */
    public Rect estimateItemPosition(CellLayout cl, ItemInfo pendingInfo, GridCell cell) {
        // Rect of the cell in the layout, or empty for a null cell. For a pending widget the
        // default widget padding is taken off each side, so a 200-pixel cell with 8 pixels on each
        // side gives 184.
        Rect r = new Rect();
        if (cell == null) {
            return r;
        }

        if (cl != null) {
            r = cl.cellToRect(cell);
        }

        if (pendingInfo instanceof PendingAddWidgetInfo) {
            PendingAddItemInfo addWidgetInfo = (PendingAddWidgetInfo) pendingInfo;
            Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(getContext(), addWidgetInfo.componentName,
                    null);
            r.top += padding.top;
            r.left += padding.left;
            r.right -= padding.right;
            r.bottom -= padding.bottom;
        }
        return r;
    }

    /**
     * setDoFolderAnimation
     *
     * @param hasFolderAnim flag for folder do anim or not
     */
    public void setDoFolderAnimation(boolean hasFolderAnim) {
        // Only foldable devices with a drop layout change the flag, and true is taken only for a
        // dock drop; false is always taken.
        if (!FoldDeviceManager.isFoldable()) {
            return;
        }
        if (mDropToLayout == null) {
            return;
        }
        if (!mDropToLayout.isHotseat() && hasFolderAnim) {
            return;
        }
        mIsFolderAnimation = hasFolderAnim;
    }

    /**
     * set current drop layout
     *
     * @param cl target CellLayout
     */
    void setCurrentDropLayout(CellLayout cl) {
        // The old layout's temporary state is reverted, and a null argument keeps the old target.
        // Pending reorders are cancelled and the drag-over cell is set to -1, which resets the
        // mode to 0 when it changes.
        if (mDragTargetLayout != null) {
            mDragTargetLayout.revertTempState();
            mDragTargetLayout.onDragExit();
        }
        if (cl != null) {
            mDragTargetLayout = cl;
            setNearCellLayoutStatus(cl);
        }

        cleanupReorder(true);

        setCurrentDropOverCell(-1, -1);
    }

    /**
     * set CurrentDragOverlappingLayout
     * @param layout Drag Overlapping Layout
     */
    private void setCurrentDragOverlappingLayout(CellLayout layout) {
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(false);
        }

        mDragOverlappingLayout = layout;
        if (layout != null) {
            layout.setIsDragOverlapping(true);
        }
        invalidate();
    }

    /**
     * setCurrentDropOverCell
     *
     * @param x position x on dragend
     * @param y position y on dragend
     */
    void setCurrentDropOverCell(int x, int y) {
        // A change of drag-over cell resets the mode to 0, which clears the other feedback.
        if (x != mDragOverX || y != mDragOverY) {
            mDragOverX = x;
            mDragOverY = y;
            setDragMode(0);
        }
    }

    /**
     * setDropCellConsiderCardFolder
     *
     * @param dropGridLayout Grid layout when drop
     * @param x position x on dragend
     * @param y position y on dragend
     */
    void setDropCellConsiderCardFolder(CellLayout dropGridLayout, int x, int y) {
        // Works like setCurrentDropOverCell, except that a move within one card folder, which
        // covers several cells, keeps the mode, and otherwise modes 4 and 5 are kept.
        if (x != mDragOverX || y != mDragOverY) {
            View newDragOverView = dropGridLayout.getChildAt(x, y);
            View dragOverView = dropGridLayout.getChildAt(mDragOverX, mDragOverY);

            mDragOverX = x;
            mDragOverY = y;
            if (newDragOverView instanceof CardFolder && dragOverView instanceof CardFolder) {
                if (newDragOverView != dragOverView) {
                    setDragMode(0);
                }
            } else {
                // drag modes 4 and 5 are kept while moving to another cell
                if (DragMode.getDragMode() != 5 && DragMode.getDragMode() != 4) {
                    setDragMode(0);
                }
            }
        }
    }

    /**
     * Setting the current mode again does nothing, so feedback is only cleared on a real change.
     */
    public void setDragMode(int dragMode) {
        if (dragMode != DragMode.getDragMode()) {
            DragMode.setDragMode(dragMode);
            clearOtherState(dragMode);
        }
    }

    // clears the feedback of every drag state other than the given one
    private void clearOtherState(int dragMode) {
        // Mode 0 keeps a pending reorder alarm through cleanupReorder(false), and mode 3 leaves
        // reorder state alone, so a scheduled reorder can still fire; the other modes cancel it.
        switch (dragMode) {
            case 0:
                cleanupReorder(false);
                clearOtherStateForReorder();
                break;
            case 1:
                cleanupReorder(true);
                cleanupAddToFolder();
                cleanupAddToStackGroup();
                cleanupFormGroupCreation();
                break;
            case 2:
                cleanupReorder(true);
                cleanupFolderCreation();
                cleanupAddToStackGroup();
                cleanupFormGroupCreation();
                break;
            case 3:
                clearOtherStateForReorder();
                break;
            case 4:
                cleanupReorder(true);
                cleanupAddToFolder();
                cleanupFolderCreation();
                cleanupAddToStackGroup();
                break;
            case 5:
                cleanupReorder(true);
                cleanupAddToFolder();
                cleanupFolderCreation();
                cleanupFormGroupCreation();
                break;
            default:
                break;
        }
    }

    private void clearOtherStateForReorder() {
        cleanupAddToFolder();
        cleanupFolderCreation();
        cleanupAddToStackGroup();
        cleanupFormGroupCreation();
    }

    /**
     * Stops the ring, cancels the form group alarm and drops the controller, so the next alarm
     * builds a new one.
     */
    private void cleanupFormGroupCreation() {
        if (mRingAnimatorController != null) {
            mRingAnimatorController.stop();
        }
        mFormGroupCreationAlarm.cancelAndClear();
        mRingAnimatorController = null;
    }

    /**
     * Makes room for the icon when the dock can take one more. Landscape docks move the icons
     * below the drag centre down a row. The productivity dock moves the icons off the drag's side,
     * unless the item comes from a dock holding only it. Other docks move the icons right of the
     * centre. The layout and its children are then laid out again and the icon size follows.
     */
    void insertIconToDock(ItemInfo dragInfo, CellLayout dockCellLayout, int dropDockLineCount, boolean isNeedInsert) {
        Logger.info("Workspace", String.format(Locale.ENGLISH, "itemInfo= %s, cellX= %d, container= %d", dragInfo,
                dragInfo.getCellX(), dragInfo.getContainer()));
        if (LauncherApplication.getDockMaxIconNum() >= dropDockLineCount + 1) {
            int[] temp = new int[2];
            int[] centerYs = new int[LauncherApplication.getDockMaxIconNum()];
            final List<View> views = new ArrayList<>(8);

            if (isNeedInsert) {
                handelDragOverMaxNum(dockCellLayout, dropDockLineCount, temp, centerYs, views);
            } else if (Settings.isProductivityDockEnable()) {
                // -101 is the hotseat container
                if ((dragInfo.getContainer() != -101L || dropDockLineCount > 1)
                        && getProNeedMoveView(views, dockCellLayout, dropDockLineCount)) {
                    dropDockCellLayoutForPortrait(dockCellLayout, dropDockLineCount, views);
                }
            } else {
                getNeedMoveView(views, dockCellLayout, dropDockLineCount);
                dropDockCellLayoutForPortrait(dockCellLayout, dropDockLineCount, views);
            }

            views.clear();
        }
        dockCellLayout.requestLayout();
        // Its items are laid out again in the cells as they are now, while the drag is held.
        dockCellLayout.getShortcutsAndWidgets().requestLayout();
        HotseatManager.getInstance().changeDockIconSize(dockCellLayout);
    }

    /**
     * Column version for landscape: cells whose centre lies below the drag centre move one row
     * down. With centres at y 100, 200 and 300 and the drag at 250, only the third icon moves,
     * from row 2 to row 3.
     */
    private void handelDragOverMaxNum(CellLayout dockCellLayout, int dropDockLineCount, int[] temp,
                                      int[] centerYs, List<View> views) {
        for (int i = 0; i < dropDockLineCount; i++) {
            // calculate cell center Y, ignore X
            mDragTargetLayout.cellToCenterPoint(0, i, temp);
            centerYs[i] = temp[1];

            // if cell center Y > drag view center Y, move cell
            if (centerYs[i] > mDragViewCenter[1]) {
                views.add(dockCellLayout.getChildAt(0, i));
            }
        }

        dockCellLayout.setGridSize(1, dropDockLineCount + 1, false);
        // The column's cells share its height anew, and its items are laid out in them.
        dockCellLayout.setNeedUpdateCellDimensAfterMeasure();
        setMoveViewCellCoordinates(views, false); // Animation:false
        mIsInsertIconToDock = false;
        for (int i = 0; i < dropDockLineCount + 1; i++) {
            dockCellLayout.markCellsAsOccupiedForView(dockCellLayout.getChildAt(0, i));
        }
    }

    /**
     * True when the drop lands on the folder the item came from.
     */
    private void initDragToOriginFolder(FolderInfo dragFolderInfo, View dropTargetView) {
        // check drag to origin folder
        if (dragFolderInfo != null && dropTargetView instanceof FolderIcon) {
            mIsDragToOriginFolder = (((FolderIcon) dropTargetView).mInfo.mId == dragFolderInfo.mId);
        } else {
            mIsDragToOriginFolder = false;
        }
    }

    private void cleanupFolderCreation() {
        if (mDragFolderRingAnimator != null) {
            Logger.info("Workspace", "cleanupFolderCreation animateToNaturalState");
            mDragFolderRingAnimator.animateToNaturalState();
        }
        mFolderCreationAlarm.cancelAndClear();
    }

    /**
     * Unlike cleanupFolderCreation, the ring returns to its natural state only when folder
     * creation was armed for the drop.
     */
    private void cleanupFolderCreationWhenCreate() {
        if (mDragFolderRingAnimator != null && mIsCreateUserFolderOnDrop) {
            Logger.info("Workspace", "cleanupFolderCreationWhenCreate animateToNaturalState");
            mDragFolderRingAnimator.animateToNaturalState();
        }
        mFolderCreationAlarm.cancelAndClear();
    }

    private void cleanupAddToFolder() {
        Logger.info("Workspace", "cleanupAddToFolder animateToNaturalState mDragOverFolderIcon = "
                + mDragOverFolderIcon);
        if (mDragOverFolderIcon != null) {
            mDragOverFolderIcon.onDragExit(null);
            mDragOverFolderIcon = null;
        }
    }

    private void cleanupAddToStackGroup() {
        if (mFormStackGroup != null) {
            mFormStackGroup.onDragExit();
            mFormStackGroup = null;
        }
    }

    private void cleanupReorder(boolean cancelAlarm) {
        // on the first drag into the hotseat a pending reorder is run at once instead of being cancelled
        if (mIsFirstDragEnterHotSeat
                && mReorderAlarm.alarmPending()
                && DragMode.getDragMode() == 1) {
            mIsFirstDragEnterHotSeat = false;
            // A zero delay fires the pending reorder now, and the last reorder cell is kept in
            // that case.
            mReorderAlarm.setAlarm(0);
            Logger.info("Workspace", "cleanupReorder, execute reorder task immediately");
            return;
        }

        if (cancelAlarm) {
            mReorderAlarm.cancelAndClear();
        }
        mLastReorderX = -1;
        mLastReorderY = -1;
    }

    /**
     * Finds the page that contains the given point or, when no page contains it, the page whose
     * center is nearest to it.
     *
     * @param originX x coordinate in this view
     * @param originY y coordinate in this view
     * @return the matching page, or the current drop layout when there is no page
     */
    private CellLayout findMatchingPageForDragOver(float originX, float originY) {
        final int count = getChildCount();
        CellLayout nearestDropLayout = null;
        float smallestDistSq = Float.MAX_VALUE;

        for (int i = 0; i < count; ++i) {
            if (getChildAt(i) instanceof CellLayout) {
                CellLayout cl = (CellLayout) getChildAt(i);

                // Containment is tested in the page's own coordinates through its inverse matrix,
                // so scaled or moved pages are hit correctly; the first page that contains the
                // point wins.
                float[] localXY = { originX, originY };
                cl.getMatrix().invert(mTempInverseMatrix);
                mapPointFromSelfToChild(cl, localXY, mTempInverseMatrix);

                if ((localXY[0] >= 0) && (localXY[0] <= cl.getWidth())
                        && (localXY[1] >= 0) && (localXY[1] <= cl.getHeight())) {
                    return cl;
                }
                // For the distance, the page centre is mapped back into this view's coordinates
                // and compared with the original point.
                mTempCellLayoutCenterCoordinates[0] = cl.getWidth() / 2.0f;
                mTempCellLayoutCenterCoordinates[1] = cl.getHeight() / 2.0f;
                mapPointFromChildToSelf(cl, mTempCellLayoutCenterCoordinates);
                localXY[0] = originX;
                localXY[1] = originY;

                float distSq = squaredDistance(localXY, mTempCellLayoutCenterCoordinates);
                if (distSq < smallestDistSq) {
                    smallestDistSq = distSq;
                    nearestDropLayout = cl;
                }
            }
        }
        if (nearestDropLayout == null) {
            return getCurrentDropLayout();
        }
        return nearestDropLayout;

    }

    private float squaredDistance(float[] point1, float[] point2) {
        float distanceX = point1[0] - point2[0];
        float distanceY = point1[1] - point2[1];
        return distanceX * distanceX + distanceY * distanceY;
    }

    /**
     * Maps a point from this view's coordinates, including the scroll offset, to the coordinates
     * of the given child.
     *
     * @param v the child view
     * @param pt the point, mapped in place
     */
    void mapPointFromSelfToChild(View v, float[] pt) {
        mapPointFromSelfToChild(v, pt, null);
    }

    /*
     * Same as above, using the given inverse matrix of the child, or the child's own one when it is null.
     */
    void mapPointFromSelfToChild(View v, float[] pt, Matrix cachedInverseMatrix) {
        if (cachedInverseMatrix == null) {
            v.getMatrix().invert(mTempInverseMatrix);
            cachedInverseMatrix = mTempInverseMatrix;
        }

        pt[0] = pt[0] + getScrollX() - v.getLeft();
        pt[1] = pt[1] + getScrollY() - v.getTop();
        cachedInverseMatrix.mapPoints(pt);
    }

    /**
     * Only the view's offset is removed, with no scroll or matrix; the dock's points are mapped
     * this way.
     */
    void mapPointFromSelfToSibling(View v, float[] pt) {
        pt[0] -= v.getLeft();
        pt[1] -= v.getTop();
    }

    /*
     * Maps a point from the given child's coordinates to this view's coordinates.
     */
    void mapPointFromChildToSelf(View v, float[] pt) {
        v.getMatrix().mapPoints(pt);
        pt[0] -= (getScrollX() - v.getLeft());
        pt[1] -= (getScrollY() - v.getTop());
    }

    /**
     * Drops an object that comes from another drag source.
     *
     * @param dragObject the drag object
     * @param dropTargetLayout the drop target layout
     * @param isNotSameSource passed on to the drag report
     * @param oldPendingCNames component names passed on to the drag report
     */
    private void handleNotSameSource(DragObject dragObject, CellLayout dropTargetLayout,
                                     boolean isNotSameSource, List<ComponentName> oldPendingCNames) {
        // Drops an item from another source through onDropExternal. A drop on another page closes
        // an open folder first. Afterwards, views pushed onto the neighbouring page are re-added
        // and the drop is reported.
        FolderManager.getInstance().setNeedEmptyFolder(false);
        int[] pos = new int[2];
        pos[0] = (int) mDragViewCenter[0];
        pos[1] = (int) mDragViewCenter[1];
        int currentScreenIndex = indexOfChild(dropTargetLayout);

        if (!mLauncher.isHotseatLayout(dropTargetLayout) && currentScreenIndex != mCurrentPage) {
            if (getOpenFolder() != null) {
                mLauncher.closeFolder();
            }
        }
        // false is passed on to addViewToScreen as the isDrop flag for addInScreen.
        onDropExternal(pos, dragObject.dragInfo, dropTargetLayout, false, dragObject);

        // -101 for the hotseat, -100 for the desktop
        long container;
        if (mLauncher.isHotseatLayout(dropTargetLayout)) {
            container = -101L;
        } else {
            container = -100L;
        }

        addIntersectViewsInNearScreen(mDropToLayout, container);
        reportDragIconsSourceNotThis(isNotSameSource, dragObject, oldPendingCNames);
        reportDragFolder(dragObject);
        reportDragFormStack(dragObject);
    }

    private boolean isExternalDragDockReject(DragObject dragObject) {
        return dragObject.dragSource != this && isDragDockReject(dragObject);
    }

    private boolean isDragAbilityFormInFolder(DragObject dragObject) {
        if (dragObject == null) {
            return false;
        }
        return dragObject.dragInfo instanceof LauncherAbilityFormInfo && getOpenFolder() != null;
    }

    /**
     * When TalkBack is on, announces the new position after a reorder, unless the apps view is
     * visible or the item has not moved yet; edge hints follow.
     */
    private void announceDragReorder() {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        DragObject dragObject = mDragController.getDragObject();
        if (dragObject != null && mDragController.getStateAnnouncer() != null
                && !mLauncher.isAppsViewVisible() && !dragObject.getIsFirstDragged()) {
            mDragController.getStateAnnouncer().announce(
                    TalkBackHelper.getMoveDescription(dragObject, mDragTargetLayout,
                            mTargetCell));
        }
        TalkBackHelper.announceDragOverEdged(mDragController, mLauncher, mDragViewCenter[0]);
    }

    /**
     * Adds the view at mTargetCell with the item's spans and reports the move. Shortcuts with
     * container -1 also report their title.
     */
    private void addViewToScreen(long container, long screenId, View child, boolean isDrop,
                                 ItemInfo dropInfo) {
        if (dropInfo == null) {
            return;
        }

        GridCellIndex toCell = new GridCellIndex(container, screenId, mTargetCell[0],
                mTargetCell[1]);
        GridCell item = new GridCell(toCell, child, dropInfo.getSpanX(), dropInfo.getSpanY());
        LauncherReporterUtils.reportMoveToHotseat(getContext(), container,
                dropInfo.getGridCell().getCellIndex(), toCell, dropInfo.getComponentName());
        addInScreen(item, isDrop);
        if (dropInfo.getContainer() == -1L
                && dropInfo instanceof ShortcutInfo) {
            String title = (dropInfo.getTitle() != null) ? dropInfo.getTitle().toString() : "";
            LauncherReporter.reportData(mLauncher,
                    1073, "{\"title\":\"%s\"}", title);
        }
    }

    /**
     * Places an item from a picker. It refuses with a toast when isFoundCell found no room, then
     * finds a vacant area, animates the drag view to the cell's rect, and adds the item when the
     * animation ends. The scale is the smaller of the rect-to-view ratios times the layer's scale:
     * a 200×200 rect and a 100×80 view give min(2, 2.5) = 2.
     */
    private void handlePendingInfoWhenDropExternal(PendingAddItemInfo pendingInfo,
                                                   CellLayout dropTargetLayout, DragObject dragObject, GridCell screenIndex) {
        if (screenIndex == null || dragObject == null || pendingInfo == null || dropTargetLayout == null
                || !(dragObject.dragInfo instanceof ItemInfo)
                || mLauncher == null) {
            return;
        }
        // isFoundCell let a picker widget without room on the page through: refused here, as a tap on the picker is.
        if (isCurrentChildNoSpace()) {
            mIsCurrentChildOverSpace = false;
            LauncherApplication.showToast(R.string.out_of_space_screen, Toast.LENGTH_SHORT);
            mLauncher.getDragController().removeDragView(dragObject);
            return;
        }

        ItemInfo info = (ItemInfo) dragObject.dragInfo;
        handleNearestVacantCellIfNeed(info, dropTargetLayout, screenIndex, pendingInfo);

        if (mLauncher.isHotseatLayout(mDragTargetLayout)) {
            mLauncher.getHotseat().setResetDockLayout(false);
        }
        screenIndex.setCellCoord(mTargetCell[0], mTargetCell[1]);

        int[] pos = new int[2];
        Rect r = estimateItemPosition(dropTargetLayout, pendingInfo, screenIndex);
        pos[0] = r.left;
        pos[1] = r.top;
        DragLayer dragLayer = mLauncher.getDragLayer();
        if (dragLayer == null) {
            return;
        }
        float scale = dragLayer.getDescendantCoordRelativeToSelf(dropTargetLayout, pos);
        DragView dragView = dragObject.dragView;
        if (dragView == null) {
            return;
        }
        float minScale = DataProcessUtil.getMinValue(
                dragView.getMeasuredWidth() == 0 ? 1 : (float) r.width() / dragView.getMeasuredWidth(),
                dragView.getMeasuredHeight() == 0 ? 1 : (float) r.height() / dragView.getMeasuredHeight());
        pos[0] -= (dragView.getMeasuredWidth() - r.width() * scale) / 2f;
        pos[1] -= (dragView.getMeasuredHeight() - r.height() * scale) / 2f;
        dragLayer.animateViewIntoPosition(dragView, pos, minScale * scale, () -> {
            if (screenIndex == null || dropTargetLayout == null) {
                return;
            }
            addPendingAddItemInfoToDesktop(pendingInfo, screenIndex.getContainer(),
                    screenIndex.getScreenId(), mTargetCell);
            dropTargetLayout.onDragExit();
        });
    }

    /**
     * For type 1 pending items, a folder under the drop ends the search. Otherwise an area is made
     * at the drag centre, using the min spans when both are positive. When the spans used differ
     * from the item's, the widget is marked to resize to them; otherwise its spans are set and the
     * resize info is reset.
     */
    private void handleNearestVacantCellIfNeed(ItemInfo info, CellLayout dropTargetLayout, GridCell screenIndex,
                                               PendingAddItemInfo addInfo) {
        if (dropTargetLayout == null || screenIndex == null || info == null || addInfo == null) {
            return;
        }
        if (addInfo.mItemType == 1) {
            mTargetCell = dropTargetLayout.findNearestArea(screenIndex);
            float distance = dropTargetLayout.getDistanceFromCell(mDragViewCenter[0], mDragViewCenter[1],
                    mTargetCell);
            final boolean isYesForCardFolder = true;
            // dropping onto a folder needs no vacant area
            if (willCreateUserFolder(info, dropTargetLayout, mTargetCell, distance, isYesForCardFolder)
                    || willAddToExistingUserFolder(info, dropTargetLayout, mTargetCell, distance)) {
                return;
            }
        }
        int itemSpanX = info.getSpanX();
        int itemSpanY = info.getSpanY();
        if (info.mMinSpanX > 0 && info.mMinSpanY > 0) {
            itemSpanX = info.mMinSpanX;
            itemSpanY = info.mMinSpanY;
        }
        int[] result = new int[2];
        GridCell pos = new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1],
                new Spans(info.getSpanX(), info.getSpanY()));
        // a reorder held till the lift (reverted as the drag exited) is made again for the drop to keep
        if (mIsReorderOnDrop) {
            dropTargetLayout.createArea(pos, new Spans(itemSpanX, itemSpanY), null, result, 0);
        }
        mTargetCell = dropTargetLayout.createArea(pos, new Spans(itemSpanX, itemSpanY), null, result, 2);
        if (result[0] != info.getSpanX() || result[1] != info.getSpanY()) {
            info.mWidgetResizeInfo.setWidgetResizeInfo(true, result[0], result[1]);
        } else {
            info.mWidgetResizeInfo.resetDefault();
            info.setSpanX(result[0]).setSpanY(result[1]);
        }
    }

    /**
     * Clears the drag-over feedback when a drag leaves the workspace.
     */
    protected void doDragExit() {
        // Clears folder, stack and form group feedback, leaves the scroll area, ends the drag on
        // the target layout, and cancels spring-loaded scrolling.
        cleanupFolderCreationWhenCreate();
        cleanupAddToStackGroup();
        cleanupFormGroupCreation();
        onResetScrollArea();

        if (mDragTargetLayout != null) {
            mDragTargetLayout.setIsDragOverlapping(false);
            mDragTargetLayout.onDragExit();
        }
        mSpringLoadedDragController.cancel();
    }

    /**
     * Announces only when the cell or page changed and the item has moved. The page is then
     * recorded so the same page is not announced again.
     */
    private void announceMoveOnWorkspace(DragObject dragObject) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (mTargetCell[0] != mDragOverX || mTargetCell[1] != mDragOverY
                || mDragOverCellLayout != mDragTargetLayout) {
            if (!dragObject.getIsFirstDragged()) {
                if (mDragController.getStateAnnouncer() != null) {
                    mDragController.getStateAnnouncer().announce(
                            TalkBackHelper.getMoveDescription(dragObject, mDragTargetLayout,
                                    mTargetCell));
                }
                mDragOverCellLayout = mDragTargetLayout;
            }
        }
        TalkBackHelper.announceDragOverEdged(mDragController, mLauncher, mDragViewCenter[0]);
    }


    /**
     * Sent once, for the first move of a combination child; the row and column are counted from 1.
     */
    private void announceDragOutFromFormCombination(
            DropTarget.DragObject dragObject, int[] targetCell) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (dragObject != null
                && dragObject.dragSource instanceof FormCombinationGroupView
                && dragObject.getIsFirstDragged()) {
            dragObject.setIsFirstDragged(false);
            Utilities.sendAccessibilityEvent(
                    getContext().getString(
                            R.string.accessibility_comb_card_element_move_out,
                            targetCell[1] + 1, targetCell[0] + 1));
        }
    }

    /**
     * Announces the position relative to a combination being made, only when the cell or page
     * changed after the first move and the pending cell and spans are known.
     */
    private void announceMoveOnTempFormComb(DropTarget.DragObject dragObject) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (dragObject == null) {
            return;
        }
        if ((mTargetCell[0] != mDragOverX || mTargetCell[1] != mDragOverY || mDragOverCellLayout != mDragTargetLayout) && !dragObject.getIsFirstDragged()) {
            if (mTempCellAndSpanWhenCreateFormComb == null) {
                return;
            }
            TalkBackHelper.announceForMoveDuringCreateFormComb(mTempCellAndSpanWhenCreateFormComb, mTargetCell, mDragController);
            mDragOverCellLayout = mDragTargetLayout;
        }
        TalkBackHelper.announceDragOverEdged(mDragController, mLauncher, mDragViewCenter[0]);
    }

    /**
     * Offsets from the pending combination's cell are counted from 1 before they are sent.
     */
    private void announceMoveOnExpandingFormComb(DragObject dragObject) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (dragObject == null) {
            return;
        }
        if ((mTargetCell[0] != mDragOverX || mTargetCell[1] != mDragOverY || mDragOverCellLayout != mDragTargetLayout)
                && !dragObject.getIsFirstDragged()) {
            if (mTempCellAndSpanWhenCreateFormComb == null) {
                return;
            }
            mDragOverCellLayout = mDragTargetLayout;
            int y = mTargetCell[0] - mTempCellAndSpanWhenCreateFormComb.getCellX() + 1;
            int x = mTargetCell[1] - mTempCellAndSpanWhenCreateFormComb.getCellY() + 1;
            Utilities.sendAccessibilityEvent(getContext().getString(R.string.accessibility_combo_card_drag_element_move, x, y));
        }
    }

    /**
     * Announces the growth of a combination with its new size and the item's row and column within
     * it, counted from 1. When no target cell is known, it is computed first.
     */
    public void announceExpandFormCombination(FormCombinationGroupView combinationView, int newLength, CellAndSpan cellAndSpan) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }
        if (mTargetCell[0] < 0 || mTargetCell[1] < 0) {
            fillTargetCell();
        }
        Context context = mLauncher.getApplicationContext();
        AbilityFormCalculator calc = new AbilityFormCalculator(context, newLength);
        String newLengthDescription = AbilityFormUtil.getAppFormTypeDescription(context, calc);
        int row = mTargetCell[1] - cellAndSpan.getCellY() + 1;
        int col = mTargetCell[0] - cellAndSpan.getCellX() + 1;
        String announceContent = context.getString(R.string.accessibility_combo_card_drag_element_expand);
        Utilities.sendAccessibilityEvent(String.format(announceContent, combinationView.getTitle(), newLengthDescription, row, col));
    }

    /**
     * Recomputes the target cell as a drag-over would, from the controller's current drag object.
     */
    private void fillTargetCell() {
        DragObject dragObject = mDragController.getDragObject();
        if (!(dragObject.dragInfo instanceof ItemInfo)) {
            return;
        }
        View dragOriginCell = mDragInfo == null ? null : mDragInfo.getCell();
        ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
        mDragViewCenter = DragUtils.getDragViewVisualCenter(getContext(), dragObject, mDragViewCenter);
        mappedPointToDragTarget();
        final Spans fullScreenSpan = new Spans(itemInfo.getSpanX(), itemInfo.getSpanY());
        mTargetCell = DragUtils.findNearestArea(
            (int) mDragViewCenter[0], (int) mDragViewCenter[1], fullScreenSpan, mDragTargetLayout);
        mDragTargetLayout.isNearestDropLocationOccupied(
            new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1], fullScreenSpan), dragOriginCell, mTargetCell);
    }

    /**
     * 处理从外部拖入的条目在 Workspace 上的放下
     *
     * @param cell64
     *        放下位置的单元格坐标，可为 null
     * @param dragObject
     *        拖拽条目信息
     */
    protected void onDropExternal(int[] cell64, Object dragObject, CellLayout cellLayout, boolean hasEmptySpace,
            DropTarget.DragObject dragObject1) {
        // Places an item from another source on the drop layout. Pending items go to
        // handlePendingInfoWhenDropExternal. Others get a view built for their type, then try a
        // folder, an existing folder and a form group before an area is made. Multi-selection
        // drops and form manager cards leave early; other items are added, measured, stored and
        // animated in.
        resetValueAfterDrop();

        if (cellLayout == null || dragObject1 == null || mLauncher.isConfigChanging()
                || !(dragObject instanceof ItemInfo)) {
            return;
        }

        handlePlusScreen(cellLayout);

        ItemInfo info = (ItemInfo) dragObject;
        // Spans come from mDragInfo when the workspace's own cell was dragged, otherwise from the
        // item; min spans are clamped to the grid.
        Spans span = null;
        if (mDragInfo != null) {
            span = new Spans(mDragInfo.getSpanX(), mDragInfo.getSpanY());
        } else {
            span = new Spans(info.getSpanX(), info.getSpanY());
        }

        resetMinSpanXyForItem(info);

        // -101: hotseat container, -100: desktop container
        long container;
        if (mLauncher.isHotseatLayout(cellLayout)) {
            container = -101L;
        } else {
            container = -100L;
        }
        long screenId = getScreenIdByCellLayout(cellLayout);

        int page = indexOfChild(cellLayout);
        snapToPageIfNeed4Drop(cellLayout, page);

        if (dragObject instanceof PendingAddItemInfo) {
            GridCell cellInfo = new GridCell(container, screenId, cell64[0], cell64[1])
                    .setSpanX(span.getSpanX()).setSpanY(span.getSpanY());
            handlePendingInfoWhenDropExternal((PendingAddItemInfo) dragObject, cellLayout, dragObject1, cellInfo);
            return;
        }

        ItemInfo itemInfo = getTempItemInfo(info);
        View view = getViewForDropExternal(cellLayout, info, itemInfo, dragObject1).orElse(null);

        if (cell64 != null) {
            mTargetCell = DragUtils.findNearestArea(cell64[0], cell64[1], span, cellLayout);
            FolderInfo fInfo = LauncherModel.findFolderById(itemInfo.getContainer());
            View targetView = cellLayout.getChildAt(mTargetCell[0], mTargetCell[1]);
            // Keeps the source folder when the drop lands back on it.
            setNotDeleteFolder(fInfo, targetView);
            float distanceFromCell = cellLayout.getDistanceFromCell(mDragViewCenter[0], mDragViewCenter[1], mTargetCell);

            GridCellIndex targetIndex = new GridCellIndex(mTargetCell[0], mTargetCell[1]).setSpanX(span.getSpanX())
                    .setSpanY(span.getSpanY()).setContainer(container);

            // Try creating a user folder
            if (createUserFolderIfNecessary(view, targetIndex, cellLayout, distanceFromCell, true, dragObject1)) {
                return;
            }

            // Try adding to an existing folder
            if (addToExistingFolderIfNecessary(view, cellLayout, mTargetCell, distanceFromCell, dragObject1, true)) {
                initDragToOriginFolder(fInfo, targetView);
                return;
            }
            mIsDragToOriginFolder = false;
            mIsReservedFolder = false;

            // Handle the drop of a form to the FormGroupView
            if (handleAddFormToGroupView(dragObject1, cellLayout, null, targetIndex)) {
                return;
            }

            // Otherwise find an area for the item near the drag view center; a reorder held till the lift (reverted
            // as the drag exited) is made again for the drop to keep.
            GridCell pos = new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1], span);
            if (mIsReorderOnDrop) {
                cellLayout.createArea(pos, span, null, null, 0);
            }
            mTargetCell = cellLayout.createArea(pos, span, null, null, 2);
        } else {
            // No drop position given, find a vacant cell
            cellLayout.findCellForSpan(mTargetCell, 1, 1);
        }

        if (dragObject1.getIsDragMultiIcons()) {
            dropSelectedIcons(cellLayout, container);
            return;
        }

        // Form manager cards are placed by the drag layer in an available area instead, so the
        // rest is skipped.
        if (checkDragSourceWithAbility(dragObject1, screenId, itemInfo)) return;
        addViewToScreen(container, screenId, view, hasEmptySpace, itemInfo);

        cellLayout.onDropChild(view);

        if (view != null && view.getLayoutParams() instanceof CellLayout.LayoutParams) {
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
            cellLayout.getShortcutsAndWidgets().measureChild(view);

            addAbilitySourceReporter(dragObject1, itemInfo);

            ModelWriter.addOrUpdateItemInDatabase(mLauncher, itemInfo,
                new GridCell(container, screenId, lp.cellX, lp.cellY));

            if (info instanceof FormCombinationInfo) {
                ((FormCombinationInfo) info).correctChildInfoToDb();
            }
        }

        handleDropExternalEnd(dragObject1, cellLayout, screenId, view);
    }

    private boolean checkDragSourceWithAbility(DropTarget.DragObject dragObject, long screenId, ItemInfo itemInfo) {
        if (!(dragObject.dragSource instanceof CombinationCardItemView ||
            dragObject.dragSource instanceof CardItemView)) {
            return false;
        }
        // 如果是拖动的服务卡片，要找到对应空间放下，而不是去拖动到对应为止看有没有卡片区域
        handleAbilityManagerDrop(dragObject, itemInfo, screenId);
        return true;
    }

    /**
     * Temporary coordinates are turned off on the page before the selected icons are placed from
     * mTargetCell.
     */
    private void dropSelectedIcons(CellLayout cellLayout, long container) {
        MutilSelectedIcons multiSelectIcons = mLauncher.getMutilSelectedIcons();
        cellLayout.setUseTempCoords(false);
        multiSelectIcons.dropAtWorkspace(cellLayout, container, mTargetCell);
    }

    private void snapToPageIfNeed4Drop(CellLayout cellLayout, int page) {
        if (!mLauncher.isHotseatLayout(cellLayout) && page != mCurrentPage) {
            this.snapToPage(page);
        }
    }

    /**
     * The drag layer finds the area for the card from mTargetCell and the screen id; the drag view
     * is removed when its animation ends.
     */
    private void handleAbilityManagerDrop(DragObject dragObject, ItemInfo itemInfo, long screenId) {
        mLauncher.getDragLayer()
            .dragDropChildViewFromAbilityManagerToAvailableArea(new Pair<>(dragObject.dragView, null),
                ServiceCardAnimUtil.getDragCardAnimatorConfig(() -> {
                    if (mLauncher.getDragController() != null) {
                        mLauncher.getDragController().removeDragView(dragObject);
                    }
                }),
                itemInfo, screenId, mTargetCell);
        reportDragAbilityForm(dragObject, true);
    }

    /**
     * Animates the drag view into the new view with the scroll corrected for the target screen;
     * forms from a combination drag parent use DefaultDropAnimation.
     */
    private void handleDropExternalEnd(DragObject dragObject, CellLayout cellLayout, long screenId, View view) {
        if (dragObject.dragView != null) {
            int index = getScreenIndexById(screenId);
            setFinalScrollForPageChange(index);
            if (dragObject.dragSource instanceof AbsFormCombinationDragParentView
                    && view instanceof AbilityFormHostView) {
                new DefaultDropAnimation()
                        .animateViewIntoPosition(cellLayout, dragObject.dragView, (AbilityFormHostView) view, null);
            } else {
                mLauncher.getDragLayer().animateViewIntoPosition(dragObject.dragView, view, null);
            }

            resetFinalScrollForPageChange(getScreenIndexById(screenId));
        }
    }

    /**
     * Cards from the form manager get no view here. Types 0, 1, 6, 7 and 14 get an icon or dynamic
     * icon, 2 and 3 a folder icon, 9 a form host view, and 12 a combination view; other types
     * throw.
     */
    private Optional<View> getViewForDropExternal(
            CellLayout cellLayout, ItemInfo itemInfo, ItemInfo tempItemInfo, DragObject dragObject) {
        // 服务卡片放下时，不在这里创建 view
        if (dragObject.dragSource instanceof CombinationCardItemView
                || dragObject.dragSource instanceof CardItemView) {
            return Optional.empty();
        }
        View view = null;
        switch (itemInfo.mItemType) {
            case 0:
            case 1:
            case 6:
            case 7:
            case 14:
                Optional<View> shortcutViewOpt = createIconViewForDropExternal(cellLayout, tempItemInfo);
                if (shortcutViewOpt.isPresent()) {
                    view = shortcutViewOpt.get();
                }
                break;
            case 2:
            case 3:
                if (tempItemInfo instanceof FolderInfo) {
                    view = FolderIcon.fromXml(R.layout.folder_icon, mLauncher, cellLayout, (FolderInfo) tempItemInfo);
                }
                break;
            case 9: {
                if (itemInfo instanceof LauncherAbilityFormInfo) {
                    LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) itemInfo;
                    view = mLauncher.createAbilityFormHostView(cellLayout, formInfo);
                }
                break;
            }
            case 12:
                if (itemInfo instanceof FormCombinationInfo) {
                    FormCombinationInfo groupFormInfo = (FormCombinationInfo) itemInfo;
                    view = new FormCombinationGroupBuilder(mLauncher, cellLayout, groupFormInfo)
                            .calculateSize()
                            .initViews()
                            .setOnLongClickListener(mLauncher)
                            .build();
                }
                break;
            default:
                throw new IllegalStateException("Unknown item type: " + itemInfo.mItemType);
        }
        return Optional.ofNullable(view);
    }

    /**
     * Uses the same type groups as getViewForDropExternal. Icon types must be ShortcutInfo and may
     * be replaced by the policy's new item; folder, form and combination infos are used as they
     * are; other types throw.
     */
    private ItemInfo getTempItemInfo(ItemInfo itemInfo) {
        ItemInfo tempItemInfo;
        if (itemInfo.mItemType == 0
                || itemInfo.mItemType == 1
                || itemInfo.mItemType == 6
                || itemInfo.mItemType == 7
                || itemInfo.mItemType == 14) {
            if (!(itemInfo instanceof ShortcutInfo)) {
                throw new IllegalStateException("Unknown info: " + itemInfo);
            }
            tempItemInfo = LauncherApplication.getLauncherPolicy()
                    .createNewItemIfNeeded((ShortcutInfo) itemInfo);
        } else if (itemInfo.mItemType == 3
                || itemInfo.mItemType == 2
                || itemInfo.mItemType == 9
                || itemInfo.mItemType == 12) {
            tempItemInfo = itemInfo;
        } else {
            throw new IllegalStateException("Unknown item type: " + itemInfo.mItemType);
        }
        return tempItemInfo;
    }

    /**
     * Clamps the min spans to the grid, as resetSpanXyForItem does for the spans.
     */
    private void resetMinSpanXyForItem(ItemInfo itemInfo) {
        int screenCellCountX = ModelWriter.getCellCountX();
        int screenCellCountY = ModelWriter.getCellCountY();

        if (itemInfo.mMinSpanX > screenCellCountX) {
            itemInfo.mMinSpanX = screenCellCountX;
        }
        if (itemInfo.mMinSpanY > screenCellCountY) {
            itemInfo.mMinSpanY = screenCellCountY;
        }
    }

    /**
     * A drop on a plus screen adds a real screen; while the page is moving this waits, and
     * mIsNeedAddScreenAfterScroll records it.
     */
    private void handlePlusScreen(CellLayout cellLayout) {
        if (cellLayout.isPlusScreen()) {
            if (!isPageMoving()) {
                addNewScreenByPlusScreen(cellLayout);
                mLauncher.getQuickNaviView().invalidate();
            } else {
                mIsNeedAddScreenAfterScroll = true;
            }
        }

    }

    /**
     * A dynamic icon is used when one can be made, otherwise a plain shortcut view; the text size
     * follows the grid.
     */
    private Optional<View> createIconViewForDropExternal(CellLayout cellLayout, ItemInfo itemInfo) {
        View shortcutView = null;
        if (!(itemInfo instanceof ShortcutInfo)) {
            return Optional.empty();
        }
        ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
        DynamicIcon dynIcon = mLauncher.tryCreateDynamiIcon(shortcutInfo, false);
        if (dynIcon == null) {
            shortcutView = mLauncher.createShortcut(R.layout.application, cellLayout, shortcutInfo);
        } else {
            dynIcon.callUpdateIcon();
            shortcutView = dynIcon;
        }
        if (shortcutView instanceof BubbleTextView) {
            CellNumCalculator.getInstance(mLauncher).setBubbleTextSize((BubbleTextView) shortcutView);
        }
        return Optional.ofNullable(shortcutView);
    }

    /**
     * Marks the item's intent with the form source: 2 for the full sheet and 1 for the container.
     */
    private void addAbilitySourceReporter(DragObject dragObject, ItemInfo itemInfo) {
        if (dragObject == null || itemInfo == null) {
            Logger.warn("Workspace", String.format(Locale.ENGLISH,
                "addAbilitySourceReporter dragObject: %s,tempInfo: %s", dragObject, itemInfo));
            return;
        }
        DragView dragView = dragObject.dragView;
        Intent intent = itemInfo.getIntent();
        if (dragView == null || intent == null) {
            Logger.warn("Workspace", String
                .format(Locale.ENGLISH, "addAbilitySourceReporter dragView: %s,intent: %s", dragView, intent));
            return;
        }
        if (dragView.getDragSource() instanceof AbilityFormFullSheet) {
            intent.putExtra("addtype", 2);
        }
        if (dragView.getDragSource() instanceof AbilityFormContainer) {
            intent.putExtra("addtype", 1);
        }
    }

    /**
     * Accepts a drop from another source. It refuses without a drop layout or during animation,
     * ends a combination source's animation, and maps the centre. It refuses live-folder items
     * that cannot leave and picker drops under a popup. It then accepts armed folder results,
     * valid stack results and combinations with room, and otherwise requires room for the item.
     */
    private boolean isAcceptDrop(
            DragObject dragObject, int spanX, int spanY, int minSpanX, int minSpanY) {

        if (mDropToLayout == null) {
            return false;
        }
        // Do not allow drop once it enters in animation state
        if (isInAnimationState()) {
            return false;
        }
        if (dragObject.dragSource instanceof FormCombinationGroupView) {
            ((FormCombinationGroupView) dragObject.dragSource).endAnimation();
        }

        mDragViewCenter = DragUtils.getDragViewVisualCenter(
                getContext(), dragObject, mDragViewCenter);
        mapPointFromSelf();

        if (dragObject.dragSource instanceof Folder) {
            if (dragObject.dragInfo instanceof ShortcutInfo
                    && !(dragObject.dragInfo instanceof DownloadCutInfo)
                    && !handleDragFromFolder(dragObject)) {
                return false;
            }
        }
        // Do not allow drop icons when popupContainer is showing
        if (dragObject.dragSource instanceof WidgetCustomizeSheet
                || dragObject.dragSource instanceof CombinationCardItemView) {
            if (mLauncher != null && PopupContainerWithArrow.isShowing(mLauncher)) {
                return false;
            }
        }
        mTargetCell = DragUtils.findNearestArea(
                (int) mDragViewCenter[0], (int) mDragViewCenter[1],
                new Spans(spanX, spanY),
                mDropToLayout);

        float distance = mDropToLayout.getDistanceFromCell(
                mDragViewCenter[0], mDragViewCenter[1], mTargetCell);

        boolean forMainItem = true;

        if (mIsCreateUserFolderOnDrop && willCreateUserFolder(dragObject.dragInfo, mDropToLayout,
                        mTargetCell, distance, forMainItem)) {

            return true;
        }

        if (mIsAddToExistingFolderOnDrop && willAddToExistingUserFolder(dragObject.dragInfo,
                mDropToLayout, mTargetCell, distance)) {
            return true;
        }

        if (dragObject.dragInfo instanceof ItemInfo) {
            ItemInfo itemInfo = (ItemInfo) dragObject.dragInfo;
            View dragOverView = getDragOverView(itemInfo, mDropToLayout, mTargetCell);

            if (isAcceptCreateOrAddingStack(itemInfo, dragOverView)) {
                return true;
            }

            if (isAcceptCreateOrAddingFormCombination(itemInfo, dragOverView)) {
                Logger.info("Workspace", "acceptDrop(), will Create or add to FormCombination");
                return isCreateFormCombinationSpaceEnough(dragObject, mDropToLayout, dragOverView);
            }
        }

        return isFoundCell(dragObject, spanX, spanY, minSpanX, minSpanY);
    }

    /**
     * Both need the armed flag and a check that still holds now.
     */
    private boolean isAcceptCreateOrAddingFormCombination(ItemInfo itemInfo, View dragOverView) {
        return mIsCreatingFormCombination && willCreateFormCombination(itemInfo, dragOverView)
                || mIsAddingToFormCombination && willAddToFormCombination(itemInfo, dragOverView);
    }

    private boolean isAcceptCreateOrAddingStack(ItemInfo itemInfo, View dragOverView) {
        if (mIsCreatingFormStack && willCreateFormStack(itemInfo, dragOverView)
                || mIsAddingFormStack && willAddToFormStack(itemInfo, dragOverView)) {
            Logger.info("Workspace", "acceptDrop(), will Create or add to Form stack");
            return true;
        }
        return false;
    }

    /**
     * 处理从文件夹内向外拖拽 ShortcutInfo 时的初始化工作
     *
     * @param dragObject
     *        拖拽信息
     * @return 是否处理后继续放下操作
     */
    private boolean handleDragFromFolder(DragObject dragObject) {
        if (dragObject == null) {
            return false;
        }

        if (!(dragObject.dragInfo instanceof ShortcutInfo)
                || !(dragObject.dragSource instanceof Folder)) {
            return false;
        }

        ShortcutInfo sInfo = (ShortcutInfo) dragObject.dragInfo;
        Folder folder = (Folder) dragObject.dragSource;
        // In a live folder, action 2 is refused; any other item gets its icon loaded from the
        // package named in its intent.
        int action = sInfo.mIntent.getIntExtra("action", 0);
        if (folder.isLiveFolder()) {
            if (action == 2) {
                return false;
            } else {
                PackageManager pm = mLauncher.getPackageManager();
                String packageName = sInfo.mIntent.getStringExtra("packagname");
                PackageManagerHelper.getPackageInfo(pm, packageName, 0)
                    .map(packageInfo -> packageInfo.applicationInfo)
                    .ifPresent(appInfo -> 
                    sInfo.setIcon(Utilities.createIconBitmap(appInfo.loadIcon(pm), getContext()))
                );
            }
        }

        return true;
    }

    private void mapPointFromSelf() {
        if (mLauncher.isHotseatLayout(mDropToLayout)) {
            mapPointFromSelfToSibling(mLauncher.getHotseat(), mDragViewCenter);
        } else {
            mapPointFromSelfToChild(mDropToLayout, mDragViewCenter, null);
        }
    }

    /**
     * Returns the page that has room for the grown group, or -1 when the target is neither a form
     * nor a combination or there is no room.
     */
    private int getTargetPageForCombination(DragObject embeddedDragObject, View targetIconView,
            CellLayout dragOverlayLayout) {
        if (dragOverlayLayout == null || !(embeddedDragObject.dragInfo instanceof ItemInfo)
                || targetIconView == null || !(targetIconView.getTag() instanceof ItemInfo)) {
            return -1;
        }
        ItemInfo targetInfo = (ItemInfo) targetIconView.getTag();
        if (targetInfo.getItemType() == 9 ||
                targetInfo.getItemType() == 12) {
            if (mLauncher == null || mLauncher.getWorkspace() == null) {
                return -1;
            }
            CellAndSpan cellAndSpan = DragUtils.getFormCombinationCellAndSpan(targetInfo, (ItemInfo) embeddedDragObject.dragInfo);
            return mLauncher.getWorkspace().findNextVacantArea(new int[2], cellAndSpan.getSpanX(),
                    cellAndSpan.getSpanY(), targetIconView);
        }
        return -1;
    }

    /**
     * The flag selects between the dragged shortcut and every selected icon; the list is then
     * reported with the source folder when there is one.
     */
    private void reportDragIconsSourceNotThis(boolean isDragSelected, final DragObject embeddedDragObject, final List<ComponentName> dragApps) {
        if (!isDragSelected) {
            if (embeddedDragObject.dragInfo instanceof ShortcutInfo) {
                ShortcutInfo shortcutInfo = (ShortcutInfo) embeddedDragObject.dragInfo;
                ComponentName component = shortcutInfo.componentName;
                dragApps.add(component);
            }
        } else {
            for (MutilSelectedIcons.SelectedObject currentObject
                    : mLauncher.getMutilSelectedIcons().getSelectedIconsForReporter()) {
                ShortcutInfo shortcutInfo = currentObject.getShortcutInfo();
                ComponentName component = shortcutInfo.componentName;
                dragApps.add(component);
            }
        }
        if (embeddedDragObject.dragInfo instanceof ItemInfo) {
            if (embeddedDragObject.dragSource instanceof Folder) {
                Folder sourceFolder = (Folder) embeddedDragObject.dragSource;
                CardFolderReporter.reportDragIconsInOutFolder(null, sourceFolder, dragApps, embeddedDragObject);
            } else {
                CardFolderReporter.reportDragIconsInOutFolder(null, null, dragApps, embeddedDragObject);
            }
        }
    }

    /**
     * Multi-selection always has room. Otherwise a lack of room gives one of these results: a
     * message for folder drags onto a page, or a refusal on the dock. Picker widgets are accepted
     * with mIsCurrentChildOverSpace set, so the drop shows the toast. Forms from form sources get
     * a report without a message, and everything else gets a message and a report.
     */
    private boolean isFoundCell(DragObject object, int countX, int countY, int spanX, int spanY) {
        if (object.getIsDragMultiIcons()) {
            return true;
        }
        GridCell cell = new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1],
                new Spans(spanX, spanY));
        // Find the top left corner of the rect the object will occupy
        final boolean isFoundCell = isFoundCell(cell, countX, countY);

        if (!isFoundCell) {
            if (object.dragSource instanceof Folder && !mLauncher.isHotseatLayout(mDragTargetLayout)) {
                mLauncher.showOutOfSpaceMessage();
                return false;
            }
            if (mLauncher.isHotseatLayout(mDragTargetLayout)) {
                return false;
            }
            if ((object.dragSource  instanceof WidgetCustomizeContainer
                    || object.dragSource  instanceof WidgetCustomizeSheet) && (object.dragInfo instanceof PendingAddItemInfo)) {
                mIsCurrentChildOverSpace = true;
                return true;
            }
            boolean isFromAblity = object.dragSource instanceof CardItemView
                    || object.dragSource instanceof CombinationCardItemView;
            isFromAblity = isAbilityDragSource(object, isFromAblity);
            if (object.dragInfo instanceof IFormLayout && isFromAblity) {
                reportDragAbilityForm(object, false);
                return false;
            }
            mLauncher.showOutOfSpaceMessage();
            reportDragAbilityForm(object, false);
            return false;
        }
        return true;
    }

    /**
     * Tries the drop layout and then its neighbouring page, which becomes mDropToLayout.
     * Coordinates at or above 0 on both axes mean there is room.
     */
    private boolean isFoundCell(GridCell targetCell, int cellX, int cellY) {
        int[] cellXY = new int[2];

        mTargetCell = mDropToLayout.createArea(targetCell, new Spans(cellX, cellY), null, cellXY, 3);
        if (mTargetCell[0] >= 0 && mTargetCell[1] >= 0) {
            return true;
        }
        // No room on the drop layout, retry on the neighbouring page
        View nearLayout = getChildAt(getNearPage(indexOfChild(mDropToLayout)));
        if (nearLayout instanceof CellLayout) {
            mDropToLayout = (CellLayout) nearLayout;
        }
        setNearCellLayoutStatus(mDropToLayout);
        mTargetCell = mDropToLayout.createArea(targetCell, new Spans(cellX, cellY), null, cellXY, 3);
        return mTargetCell[0] >= 0 && mTargetCell[1] >= 0;
    }

    /**
     * When the layout is a page, the neighbouring page lends its occupancy so the search may use
     * it. fromLeft is true when this page is the leftmost page of the neighbour's group.
     */
    private void setNearCellLayoutStatus(CellLayout cellLayout) {
        int parentLayoutIndex = indexOfChild(cellLayout);
        int nearPageIndex = getNearPage(parentLayoutIndex);
        if (!mLauncher.isHotseatLayout(cellLayout)
                && (getChildAt(nearPageIndex) instanceof CellLayout)) {
            mNearDragTargetLayout = (CellLayout) getChildAt(nearPageIndex);
            cellLayout.setNearGridOccupyStatus(mNearDragTargetLayout.getOccupy());
            cellLayout.setSupportFoundPositionFromNear(true);
        } else {
            cellLayout.setSupportFoundPositionFromNear(false);
        }
        if (parentLayoutIndex == getLeftmostVisiblePageForIndex(nearPageIndex)) {
            cellLayout.setFromLeft(true);
        } else {
            cellLayout.setFromLeft(false);
        }
    }

    private boolean isAbilityDragSource(DragObject object, boolean isFromAblity) {
        return object.dragSource instanceof AbilityFormContainer
                || object.dragSource instanceof AbilityFormFullSheet
                || object.dragSource instanceof FormStackEditSheet
                || isFromAblity
                || object.dragSource instanceof FormCombinationGroupView;
    }

    /**
     * Returns a folder of the same type when merging is possible, otherwise a plain folder.
     */
    private FolderIcon getFolderIcon(CellLayout targetLayout, GridCellIndex cellIndex,
            boolean canCreateFolder, List<Integer> bubbleIconIndexList) {
        if (canCreateFolder) {
            return FolderViewHelper.addSameTypeFolder(mLauncher, targetLayout, cellIndex, bubbleIconIndexList);
        } else {
            return FolderViewHelper.addFolder(mLauncher, targetLayout, cellIndex);
        }
    }

    /**
     * True when the target is the dragged cell's own cell on its own page.
     */
    private boolean isHasNotMoved(CellLayout targetLayout, GridCellIndex cellIndex) {
        boolean hasMoved = false;
        if (mDragInfo != null) {
            CellLayout parentLayout = getParentCellLayoutForView(mDragInfo.getCell());
            hasMoved = mDragInfo.getCellX() == cellIndex.getCellX() && mDragInfo.getCellY() == cellIndex
                    .getCellY() && parentLayout == targetLayout;
        }
        return hasMoved;
    }

    private void announceDropInFolder(View dragInfo, View targetInfo, FolderIcon folderIcon, int[] targetXY) {
        if (!TalkBackUtils.isTalkbackEnabled()) {
            return;
        }

        DragViewStateAnnouncer dragViewStateAnnouncer = mDragController.getStateAnnouncer();
        if (dragViewStateAnnouncer != null) {
            String textToAnnounce = getDescriptionDropped(dragInfo, targetInfo, folderIcon, targetXY);
            dragViewStateAnnouncer.completeAction(textToAnnounce);
        }
    }

    /**
     * Builds the folder drop announcement from both app names and the folder title. The dock uses
     * the position from mTargetCell and pages use targetXY; empty names or positions give an empty
     * string.
     */
    private String getDescriptionDropped(View dragView, View targetView, FolderIcon targetFolderIcon, int[] targetXY) {
        if (dragView instanceof BubbleTextView && targetView instanceof BubbleTextView) {
            String dragInfoTxt = ((BubbleTextView) dragView).getAppName();
            String targetInfoText = ((BubbleTextView) targetView).getAppName();
            if (TextUtils.isEmpty(dragInfoTxt) || TextUtils.isEmpty(targetInfoText)) {
                return "";
            }

            if (mLauncher.isHotseatLayout(mDragTargetLayout)) {
                String hoverDescription = String.format(Locale.ROOT, mLauncher.getString(R.string.mergged_folder_location_row_column),
                                dragInfoTxt,
                                targetInfoText,
                                targetFolderIcon.mInfo.mTitle,
                                mLauncher.getResources().getQuantityString(R.plurals.accessibility_view_drop_on_dock, mTargetCell[0] + 1,
                                        "",
                                        mTargetCell[0] + 1),
                                "");
                return hoverDescription;
            }

            String[] positions = TalkBackUtils.getQuantityArray(mLauncher, targetXY[0], targetXY[1]);
            if (!TalkBackUtils.isValidArray(positions)) {
                return "";
            }
            return String.format(Locale.ROOT, mLauncher.getString(R.string.mergged_folder_location_row_column),
                    dragInfoTxt,
                    targetInfoText,
                    targetFolderIcon.mInfo.mTitle,
                    mLauncher.getString(R.string.folder_location_column_row, positions[0], positions[1]), "");
        }
        return "";
    }

    /**
     * Adds the dropped view to the folder under the target. It needs the distance, or the
     * card-folder rect, and mIsAddToExistingFolderOnDrop, which it consumes; when the flag is not
     * armed, a full folder shows a toast. isMove means the view came from another source, so no
     * workspace cell is removed. The hotseat reset waits for the folder's drop animation.
     */
    boolean addToExistingFolderIfNecessary(View dragInfo, CellLayout targetLayout, int[] targetCell,
            float distance, DragObject dragObject, boolean isMove) {
        View targetView = targetLayout.getChildAt(targetCell[0], targetCell[1]);

        if (!isDistanceSatisfy(targetLayout, targetView, distance)) {
            return false;
        }
        if (!mIsAddToExistingFolderOnDrop) {
            if (targetView instanceof FolderIcon) {
                final FolderIcon fi = (FolderIcon) targetView;
                if (fi.toAddFullFolder(dragObject.dragInfo)) {
                    LauncherApplication.showToast(getContext().getString(R.string.folder_items_limit_toast),
                            Toast.LENGTH_SHORT);
                }
            }
            return false;
        } else {
            mIsAddToExistingFolderOnDrop = false;
        }
        if ((targetView instanceof FolderIcon)) {
            final FolderIcon fi = (FolderIcon) targetView;
            if (fi.acceptDrop(dragObject.dragInfo)) {
                if (dragInfo == null) {
                    return false;
                }
                mIsResetHotseatDeferred = true;
                fi.onDrop(dragObject, mResetHotseatTask);
                if (!isMove) {
                    removeViewFromCellLayout(mDragInfo.getCell());
                }
                // The description counts the folder's unread items plus the dropped shortcut's.
                int bubbleCount = fi.mInfo.getUnreadCount();
                Object dragInfoObj = dragInfo.getTag();
                if (dragInfoObj instanceof ShortcutInfo) {
                    ShortcutInfo shortcutInfo = (ShortcutInfo) dragInfoObj;
                    bubbleCount += shortcutInfo.getUnreadCount();
                }
                int shortcutCount = fi.mInfo.getFolderShortcutCount();
                Utilities.setContentDescriptionFolder(fi, bubbleCount, shortcutCount, mLauncher,
                        fi.mInfo.mTitle);
                dropIntoExistFolder(dragInfo, fi);
                return true;
            }
        }
        return false;
    }

    /**
     * Announces only for icons that have a name.
     */
    private void dropIntoExistFolder(View dragInfo, FolderIcon fi) {
        if (dragInfo instanceof BubbleTextView) {
            String dragAppName = ((BubbleTextView) dragInfo).getAppName();
            if (TextUtils.isEmpty(dragAppName)) {
                return;
            }

            if (mDragController.getStateAnnouncer() != null) {
                String textToAnnounce = String.format(Locale.ROOT,
                        mLauncher.getString(R.string.icon_dropped_in_folder),
                        dragAppName,
                        fi.mInfo.mTitle);
                mDragController.getStateAnnouncer().completeAction(textToAnnounce);
            }
        }
    }

    private void reportDragIconsMultiple(final DragObject embeddedDragObject, final List<ComponentName> dragApps) {
        if (embeddedDragObject.dragSource instanceof Folder) {
            Folder sourceFolder = (Folder) embeddedDragObject.dragSource;
            CardFolderReporter.reportDragIconsInOutFolder(null, sourceFolder, dragApps, embeddedDragObject);
        } else {
            CardFolderReporter.reportDragIconsInOutFolder(null, null, dragApps, embeddedDragObject);
        }
    }

    private void reportDragFolder(final DragObject embeddedDragObject) {
        if (embeddedDragObject.dragInfo instanceof ItemInfo) {
            ItemInfo folderItemInfo = (ItemInfo) embeddedDragObject.dragInfo;
            CardFolderReporter.reportDragFolder(getContext(), mLauncher, folderItemInfo);
        }
    }

    /**
     * Sets the folder distance from the icon size: the hotseat factor on a pad's dock, the "5"
     * factor for a full dock or grids of five or more columns, otherwise the plain factor. In mode
     * 0 a folder result arms folder creation at once, and a folder under the drag enters mode 2.
     * Modes 1 and 2 fall back to 0 when their result ends.
     */
    private void manageFolderFeedback(ItemInfo info, CellLayout targetLayout, int[] targetCell,
            float distance, View overView) {
        CellNumCalculator calculator = CellNumCalculator.getInstance(mLauncher);
        float iconSize = calculator.getIconSize(true);
        if (Utilities.isPad() && mLauncher.isHotseatLayout(targetLayout)) {
            mMaxDistanceForFolderCreation = mMaxHotseatDistanceForFolderCreationFactor * iconSize;
        } else if (mLauncher.isHotseatLayout(targetLayout)) {
            if (mDockSizeOnDragOver == LauncherApplication.getDockMaxIconNum()) {
                mMaxDistanceForFolderCreation = mMaxDistanceForFolderCreationFactor5 * iconSize;
            } else {
                mMaxDistanceForFolderCreation = mMaxDistanceForFolderCreationFactor * iconSize;
            }
        } else if (calculator.getCellNumX() >= 5) {
            mMaxDistanceForFolderCreation = mMaxDistanceForFolderCreationFactor5 * iconSize;
        } else {
            mMaxDistanceForFolderCreation = mMaxDistanceForFolderCreationFactor * iconSize;
        }

        boolean willCreateUserFolder = willCreateUserFolder(info, targetLayout,
                targetCell, distance, false);

        if (DragMode.getDragMode() == 0 && willCreateUserFolder &&
                !mFolderCreationAlarm.alarmPending()) {
            int[] touchXY = new int[2];
            if (overView != null) {
                overView.getLocationOnScreen(touchXY);
            }

            mFolderCreationAlarm.setOnAlarmListener(
                    new FolderCreationAlarmListener(targetLayout, targetCell[0], targetCell[1],
                            touchXY));
            mFolderCreationAlarm.setAlarm(0);
            TalkBackHelper.announceCreateUserFolder(overView, mDragController, mDragViewCenter);
            return;
        }

        boolean willAddToExistingFolder = willAddToExistingUserFolder(info, targetLayout,
                targetCell, distance);

        if (willAddToExistingFolder && DragMode.getDragMode() == 0 &&
                overView instanceof FolderIcon) {
            Logger.ii("Workspace", "Drag item will add to folder");
            mDragOverFolderIcon = (FolderIcon) overView;
            mDragOverFolderIcon.onDragEnter(info);
            targetLayout.clearDragOutlines();
            setDragMode(2);
            TalkBackHelper.announceMoveInFolder(mDragOverFolderIcon, mDragController);
            return;
        }

        if (DragMode.getDragMode() == 2 && !willAddToExistingFolder) {
            setDragMode(0);
        }

        if (DragMode.getDragMode() == 1 && !willCreateUserFolder) {
            setDragMode(0);
        }

        TalkBackHelper.announceDragOverEdged(mDragController, mLauncher, mDragViewCenter[0]);
    }

    /**
     * Check the distance to start magnetic animation. Only one-cell items support this feature.
     * @param distance the distance between view and center
     * @param info the item info
     */
    private void startMagneticAnim(float distance, ItemInfo info) {
        if (DragMode.getDragMode() != 0
                || !info.getGridCell().isOneCell()
                || mSlideAlarm.alarmPending()) {
            Logger.dbg("Workspace", "no need to start Magnetic Anim");
            return;
        }

        // A distance past the folder threshold but within half a cell, on a new row or column,
        // records the slide at once; this happens only in mode 0 with no alarm pending.
        if (distance > mMaxDistanceForFolderCreation &&
                distance < mDragTargetLayout.getCellWidth() / 2f &&
                (mLastSlideY != mTargetCell[1])) {
            mSlideAlarm.setOnAlarmListener(new SlideAlarmListener());
            mSlideAlarm.setAlarm(0);
        } else if (distance > mMaxDistanceForFolderCreation &&
                distance < mDragTargetLayout.getCellHeight() / 2f &&
                (mLastSlideX != mTargetCell[0])) {
            mSlideAlarm.setOnAlarmListener(new SlideAlarmListener());
            mSlideAlarm.setAlarm(0);
        } else {
            Logger.dbg("Workspace", "no need to start Magnetic Anim");
        }
    }

    /**
     * Scrolls to the leftmost page of the target's group and clears that page's translation,
     * keeping both so resetFinalScrollForPageChange can restore them. Negative or non-page indexes
     * do nothing.
     */
    private void setFinalScrollForPageChange(int screenCenter) {
        if (screenCenter < 0) {
            return;
        }

        mSavedScrollX = getScrollX();
        View currView = getChildAt(screenCenter);
        if (!(currView instanceof CellLayout)) {
            return;
        }
        CellLayout currentChild = (CellLayout) currView;
        mSavedTranslationX = currentChild.getTranslationX();
        int leftmostVisibleScreen = getLeftmostVisiblePageForIndex(screenCenter);
        setScrollX(getChildOffset(leftmostVisibleScreen) - getRelativeChildOffset(leftmostVisibleScreen));
        currentChild.setTranslationX(0f);
    }

    /**
     * App widgets, pending widgets, and items of type 10 or 9 are rejected by the dock.
     */
    private boolean isDragDockReject(DragObject d) {
        boolean isDockItem = false;
        if (d.dragInfo instanceof ItemInfo) {
            final int type = ((ItemInfo) d.dragInfo).mItemType;
            isDockItem = type == 10 || type == 9;
        }
        return d.dragInfo instanceof LauncherAppWidgetInfo
                || d.dragInfo instanceof PendingAddWidgetInfo || isDockItem;
    }

    /**
     * Puts the dragged cell back after a failed drop. A selection is placed on the current page,
     * after adding a screen for a plus screen. A single cell animates back into its dock or page
     * and is marked occupied again, and its drag view is removed at the end only while a form
     * group is pending.
     */
    private void relayoutWhenDropCompletedFail(DragObject dragObject) {
        if (mDragInfo == null) {
            return;
        }
        doDragExit();
        if (dragObject.getIsDragMultiIcons()) {
            CellLayout dropLayout = getCurrentDropLayout();
            if (dropLayout.isPlusScreen()) {
                addNewScreenByPlusScreen(dropLayout);
                mLauncher.getQuickNaviView().invalidate();
            }
            mLauncher.getMutilSelectedIcons().dropAtWorkspace(dropLayout,
                -100L, mTargetCell);
        } else {
            CellLayout cellLayout = null;
            if (dragObject.dragInfo instanceof ItemInfo
                    && ((ItemInfo) dragObject.dragInfo).getContainer()
                    == -101L) {
                cellLayout = mLauncher.getHotseat().getLayout();
            } else {
                cellLayout = getScreenById(mDragInfo.getScreenId());
            }
            if (cellLayout != null) {
                View cell = mDragInfo.getCell();
                cellLayout.onDropChild(cell);
                if (cell != null) {
                    dragObject.dragView.setVisibility(View.INVISIBLE);
                    mLauncher.getDragLayer().animateViewIntoPosition(
                            dragObject.dragView, cell, () -> {
                                if (isCreatingOrAddingFormGroup()) {
                                    mDragController.removeDragView(dragObject);
                                }
                            });
                    cellLayout.markCellsAsOccupiedForView(cell);
                }
            }
        }
    }

    /**
     * Moves each view one cell right, or one row down, in its layout params, its temporary
     * coordinates and its item info.
     */
    private void setMoveViewCellCoordinates(List<View> views, boolean isHorizontal) {
        for (View tmpView : views) {
            if (tmpView == null || !(tmpView.getLayoutParams() instanceof CellLayout.LayoutParams)
                    || !(tmpView.getTag() instanceof ItemInfo)) {
                continue;
            }

            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) tmpView.getLayoutParams();
            ItemInfo info = (ItemInfo) tmpView.getTag();
            int newCellCoord;
            if (isHorizontal) {
                newCellCoord = lp.cellX + 1;
                if (lp.useTmpCoords) {
                    lp.tmpCellX = newCellCoord;
                }
                lp.cellX = newCellCoord;
                info.setCellX(info.getCellX() + 1);
            } else {
                newCellCoord = lp.cellY + 1;
                if (lp.useTmpCoords) {
                    lp.tmpCellY = newCellCoord;
                }
                lp.cellY = newCellCoord;
                info.setCellY(info.getCellY() + 1);
            }
        }
    }

    // Now we only handle the hotseat view.
    private void getNeedMoveView(List<View> needMoveViews, CellLayout cellLayout, int xCount) {
        // Collects the dock icons whose centre lies right of the drag centre, or left of it in
        // right-to-left layouts.
        int[] coordinate = new int[2];
        int[] cellXs = new int[LauncherApplication.getDockMaxIconNum()];
        for (int x = 0; x < xCount; x++) {
            mDragTargetLayout.cellToCenterPoint(x, 0, coordinate);
            cellXs[x] = coordinate[0];
            View tmpView = cellLayout.getChildAt(x, 0);
            if (tmpView != null) {
                if (mIsSupportedRtl) {
                    if (cellXs[x] < mDragViewCenter[0]) {
                        needMoveViews.add(tmpView);
                    }
                } else {
                    if (cellXs[x] > mDragViewCenter[0]) {
                        needMoveViews.add(tmpView);
                    }
                }
            }
        }
    }

    /**
     * 闹钟触发时记录当前目标单元格位置。
     */
    private class SlideAlarmListener implements OnAlarmListener {
        @Override
        public void onAlarm(Alarm alarm) {
            mLastSlideX = mTargetCell[0];
            mLastSlideY = mTargetCell[1];
        }
    }

    public abstract void showFolderPreviewAnim(final int cellX);

    protected abstract CellLayout getParentCellLayoutForView(View v);

    protected abstract void addInNearScreen(CellLayout layout, View v, long nearScreenId, long nearCellId);

    public abstract Folder getOpenFolder();

    public abstract void updateChildrenLayersEnabled(boolean inSpringLoadedMode);

    protected abstract void addInScreen(CellLayout layout, View v, boolean animate, long container, long screenId,
                                        ItemInfo itemInfo);

    public abstract Optional<CellLayout> getLeftCellLayout();

    public abstract Optional<CellLayout> getRightCellLayout();

    public abstract void removeViewFromCellLayout(View v);

    public abstract void removeViewFromNearCellLayout(View view);

    public abstract CellLayout getCurrentDropLayout();

    public abstract void addPendingAddItemInfoToDesktop(PendingAddItemInfo pendingAddItemInfo, long container,
                                                        long screenId, int[] position);

    public abstract long findNextVacantScreenId(int[] position, ItemInfo itemInfo, boolean showOuterWorkspace);

    public abstract boolean addInScreen(View tempView, GridCell itemInfo);

    public abstract boolean addInScreen(GridCell itemInfo, boolean isAnimal);

    public abstract void refreshStkIcon(CellLayout parentCell, CellLayout.LayoutParams lp, View view);

    protected abstract void handleSingleIconDrop(CellLayout cellLayout, View view, ItemInfo checkTemplateItemInfo);

    /**
     * Subclasses can return true to skip drag-over and refuse external drops.
     */
    protected boolean isInAnimationState() {
        return false;
    }

    /**
     * Only visible children with cell layout params are looked at, and the list is emptied on
     * every refusal. Too many icons for the dock after the insert also refuses and clears
     * mIsInsertIconToDock.
     */
    private boolean getProNeedMoveView(List<View> list, CellLayout hotseatCell, int itemCount) {
        int[] illegacyPos = {0, 0};
        // 收集需要移动的图标；添加新图标后超过dock栏允许的最大数量时返回false
        boolean supportPro = true;
        int[] recordHotseatX = new int[LauncherApplication.getDockMaxIconNum()];
        for (int j = 0; j < itemCount; j++) {
            View child = hotseatCell.getInnerChildAt(j);
            if (child == null) {
                continue;
            }
            if (child.getVisibility() == View.VISIBLE && child.getLayoutParams() instanceof CellLayout.LayoutParams) {
                CellLayout.LayoutParams childLp = (CellLayout.LayoutParams) child.getLayoutParams();
                hotseatCell.cellToCenterPoint(childLp.cellX, 0, illegacyPos);
                /*存储元素的x坐标值*/
                recordHotseatX[j] = illegacyPos[0];
                /*位于拖拽位置一侧的dock最近使用图标不允许被移动，
                 *其余图标加入待移动列表*/
                if (isCheckDock(recordHotseatX[j])) {
                    if (child instanceof BubbleTextView) {
                        supportPro = !((BubbleTextView) child).isDockRecent();
                    }
                } else {
                    list.add(child);
                }
                if (!supportPro) {
                    list.clear();
                    return false;
                }
            }
        }
        if (itemCount + 1 > LauncherApplication.getDockMaxIconNum()) {
            list.clear();
            mIsInsertIconToDock = false;
            return false;
        }
        return true;
    }

    /**
     * In left-to-right layouts the drag's side is the left, meaning an x at most the drag centre.
     */
    private boolean isCheckDock(int iconX) {
        if (mIsSupportedRtl) {
            return iconX >= mDragViewCenter[0];
        }
        return iconX <= mDragViewCenter[0];
    }

    /**
     * 检查给定的拖拽view和目标view，以决定是否需要创建用户文件夹。
     *
     * @return 如果目标view是快捷方式图标且不是卡片、拖拽项为应用、快捷方式或指定类型，并且距离满足条件，返回true
     */
    private boolean willCreateUserFolder(Object info, CellLayout target, int[] targetCell, float distance,
                                         boolean considerTimeout) {
        // considerTimeout true also needs mIsCreateUserFolderOnDrop, and the dragged view's own
        // cell never counts. The dragged item's type must be 0, 1, 6, 7 or 14.
        if (distance > mMaxDistanceForFolderCreation) {
            return false;
        }
        View dropOverView = null;
        if ((targetCell != null) && (target != null)) {
            dropOverView = target.getChildAt(targetCell[0], targetCell[1]);
        }

        if (DragUtils.isLayoutParamsInvalid(dropOverView)) {
            return false;
        }

        boolean hasntMoved = false;
        if (this.mDragInfo != null) {
            hasntMoved = dropOverView == this.mDragInfo.getCell();
        }

        if (hasntMoved || (considerTimeout && !mIsCreateUserFolderOnDrop)) {
            return false;
        }

        if (!(info instanceof ItemInfo)) {
            return false;
        }
        ItemInfo item = (ItemInfo) info;

        boolean isAllowDrop = dropOverView.getTag() instanceof ShortcutInfo;
        isAllowDrop = isAllowDrop && ((item.mItemType == 0) || (item.mItemType == 1)
                || (item.mItemType == 6) || (item.mItemType == 7) || (item.mItemType == 14));

        boolean isForm = dropOverView instanceof AbilityFormHostView;
        return isAllowDrop && !isForm;
    }

    /**
     * 确定是否将项目添加到已有的文件夹
     *
     * @param info 拖拽图标信息
     * @param targetLayout 目标布局
     * @param target target iconPosition
     * @param distance finger distance from target
     * @return 是否允许把拖拽图标放在这个文件夹上
     */
    private boolean willAddToExistingUserFolder(Object info, CellLayout targetLayout, int[] target, float distance) {
        if (targetLayout == null) {
            Logger.warn("Workspace", "willAddToExistingUserFolder target is null");
            return false;
        }
        // Only a folder icon that accepts the item, within the distance or the card-folder rect,
        // qualifies.
        View dropOverView = targetLayout.getChildAt(target[0], target[1]);
        if (!isDistanceSatisfy(targetLayout, dropOverView, distance)) {
            return false;
        }
        if (DragUtils.isLayoutParamsInvalid(dropOverView)) {
            return false;
        }

        if (dropOverView instanceof FolderIcon) {
            FolderIcon fi = (FolderIcon) dropOverView;
            return fi.acceptDrop(info);
        }
        return false;
    }

    /**
     * 当拖拽图标位于文件夹上方时，判断是否满足条件以将其放入文件夹中。
     *
     * @param targetLayout 目标布局
     * @param dropOverView 拖拽图标所在位置的View
     * @param distance 手指距离目标中心的距离
     * @return 距离是否满足文件夹接受图标放入的条件
     */
    private boolean isDistanceSatisfy(CellLayout targetLayout, View dropOverView, float distance) {
        // Card folders test whether the drag centre lies in the folder's rect instead of using the
        // distance.
        if (dropOverView instanceof CardFolder) {
            if (!(dropOverView.getTag() instanceof FolderInfo)) {
                return false;
            }
            CardFolder cardFolder = (CardFolder) dropOverView;
            FolderInfo info = (FolderInfo) dropOverView.getTag();
            Rect rect = targetLayout.getCardFolderPositionRect(info.getCellX(), info.getCellY(),
                    info.getSpanX(), cardFolder);
            return rect.contains((int) mDragViewCenter[0], (int) mDragViewCenter[1]);
        } else {
            return Float.compare(distance, mMaxDistanceForFolderCreation) > 0 ? false : true;
        }
    }

    private void setFolderDescription(ShortcutInfo info1, ShortcutInfo info2, FolderIcon fi) {
        Utilities.setContentDescriptionFolder(fi,
                info1.getUnreadCount() + info2.getUnreadCount(),
                fi.mInfo.getFolderShortcutCount(), mLauncher, fi.mInfo.mTitle);
    }

    /**
     * 拖拽完成时，对拖拽元素源布局进行重新排版
     * @param target 拖拽完成时所在的DragSource
     * @param object 拖拽元素信息
     */
    private void rearrangeWhenDropCompletedSuccess(View target, final DragObject object) {
        // A drop back on this workspace needs nothing here. Otherwise the cell is removed unless
        // the removal is ignored, and a delete target closes the gap for items other than type 4.
        if (target == this) {
            return;
        }
        if (mDragInfo == null || mDragInfo.getCell() == null) {
            return;
        }
        final View cell = mDragInfo.getCell();
        Object tag = cell.getTag();
        if (!(tag instanceof ItemInfo)) {
            return;
        }
        final ItemInfo info = (ItemInfo) tag;
        final boolean oldClonAppShortcut = CloneAppManager.getInstance().isOldClonAppShortcut(info);
        if (!isNeedIgnoreRearrange(target, object, info, oldClonAppShortcut)) {
            CellLayout parentCell = getParentCellLayoutForView(cell);
            removeViewFromCellLayout(cell);
            if (info.mItemType != 4) {
                if (parentCell != null && (target instanceof DeleteDropTarget)) {
                    parentCell.rearrangeAfterRmItem(info.getScreenId(), info.getCellX(), info.getCellY(),
                            info.getContainer(), null);
                }
            }
        }
        if (cell instanceof DropTarget) {
            mDragController.removeDropTarget((DropTarget) cell);
        }
    }

    /**
     * 是否可以忽略拖拽图标后的重新布局
     * @param target 拖拽目标所在View
     * @param object 拖拽信息
     * @param info 拖拽图标信息
     * @param oldClonAppShortcut 是否是老版本的克隆应用图标
     * @return isNeedIgnoreRearrange 是否忽略重新布局
     */
    private boolean isNeedIgnoreRearrange(View target, final DragObject object, ItemInfo info,
            boolean oldClonAppShortcut) {
        // 处理多选拖拽
        if (object.getIsDragMultiIcons() || (target instanceof QuickNavigationView)) {
            return true;
        }
        // Apps of type 0 and old clone shortcuts are ignored only when dropped on the delete
        // target.
        boolean isRemoveApp = (info != null && info.mItemType == 0)
                || oldClonAppShortcut;
        boolean isRemoveAppToTarget = target instanceof DeleteDropTarget && isRemoveApp;
        return isRemoveAppToTarget;
    }

    /**
     * 拖拽结束上报拖拽万象卡片结果
     *
     * @param object 拖拽信息
     * @param success 表示当前是否拖动成功
     */
    private void reportDragAbilityForm(final DragObject object, boolean success) {
        if (object == null) {
            return;
        }
        if (object.dragInfo instanceof LauncherAbilityFormInfo) {
            LauncherAbilityFormInfo formInfo = (LauncherAbilityFormInfo) object.dragInfo;
            // Result 1 means success and 2 failure. The source code is 3 for card items, 1 for the
            // form container, and 2 when the form was dragged from card management.
            int dragResult = 1;
            if (!success) {
                Logger.info("Workspace", "Failed to drag the form to the screen.");
                dragResult = 2;
            }
            DragSource dragSource = object.dragSource;
            if (dragSource instanceof CardItemView) {
                AbilityFormReporterUtil.reportDragAbilityFormToScreen(getContext(), formInfo,
                        dragResult, 3);
            } else if (dragSource instanceof AbilityFormContainer) {
                AbilityFormReporterUtil.reportDragAbilityFormToScreen(getContext(), formInfo,
                        dragResult, 1);
            } else if (AbilityFormReporter.getIsDragFromManageCard()) {
                AbilityFormReporterUtil.reportDragAbilityFormToScreen(getContext(), formInfo,
                        dragResult, 2);
            }
        }
    }

    private void clearCellDragIcon() {
        for (int i = 0; i < this.getChildCount(); i++) {
            if (getChildAt(i) instanceof CellLayout) {
                ((CellLayout) getChildAt(i)).clearTagCellInfo();
            }
        }
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Refreshes the view once per set flag, then clears the flag.
     */
    private void handleWithStkIcon(CellLayout dropTargetLayout, View child) {
        if (child != null && child.getLayoutParams() instanceof CellLayout.LayoutParams && mIsDragStk) {
            CellLayout.LayoutParams params = (CellLayout.LayoutParams) child.getLayoutParams();
            refreshStkIcon(dropTargetLayout, params, child);
            mIsDragStk = false;
        }
    }

    /**
     * 图标拖拽松手后，恢复保存的滚动位置和page平移位置
     *
     * @param pageSize int.
     */
    public void resetFinalScrollForPageChange(int pageSize) {
        if (pageSize >= 0) {
            setScrollX(mSavedScrollX);
            View cellLayout = getChildAt(pageSize);
            // 栅格布局恢复平移位置
            if (cellLayout instanceof CellLayout) {
                CellLayout mCellLayout = (CellLayout) cellLayout;
                mCellLayout.setTranslationX(mSavedTranslationX);
            }
        }
    }

    /**
     * MIN_VALUE marks the stack hover origin as unset.
     */
    private void resetValueAfterDrop() {
        mAddToFormStackDownX = Integer.MIN_VALUE;
        mAddToFormStackDownY = Integer.MIN_VALUE;
    }

    public boolean isCurrentChildNoSpace() {
        return mIsCurrentChildOverSpace;
    }

    public boolean isCurrentDock() {
        return mIsDockCurrent;
    }

    public boolean isInsertSuccess() {
        return mIsInsertSuccess;
    }

    public boolean isNotDeleteFolder() {
        return mIsReservedFolder;
    }

    public void setNotDeleteFolder(boolean notDeleteFolder) {
        mIsReservedFolder = notDeleteFolder;
    }

    public void setDragToOriginFolder(boolean isDragToOriginFolder) {
        mIsDragToOriginFolder = isDragToOriginFolder;
    }

    public boolean isDragToOriginFolder() {
        return mIsDragToOriginFolder;
    }

    public boolean isCreatingOrAddingFormStack() {
        return mIsAddingFormStack || mIsCreatingFormStack;
    }

    public boolean isCreatingFormCombination() {
        return mIsCreatingFormCombination;
    }

    public boolean isCreatingOrAddingFormCombination() {
        return mIsCreatingFormCombination || mIsAddingToFormCombination;
    }

    public boolean isCreatingOrAddingFormGroup() {
        return mIsAddingFormStack || mIsCreatingFormStack || mIsAddingToFormCombination || mIsCreatingFormCombination;
    }

    public void setOriginalDragView(View originalDragView) {
        mOriginalDragView = originalDragView;
    }

    public View getOriginalDragView() {
        return mOriginalDragView;
    }

    public void setCreateFormStack(boolean isCreatingFormStack) {
        mIsCreatingFormStack = isCreatingFormStack;
    }

    private void setAddingFormStack(boolean addingFormStack) {
        mIsAddingFormStack = addingFormStack;
    }

    /**
     * 重置创建或添加栈式卡片的临时状态
     */
    public void cleanFormStackTempState() {
        mIsCreatingFormStack = false;
        mIsAddingFormStack = false;
    }

    public void setCreateFormCombination(boolean creatingFormCombination) {
        mIsCreatingFormCombination = creatingFormCombination;
    }

    /**
     * 闹钟触发时重新排列布局，为拖拽视图腾出位置
     */
    private class ReorderAlarmListener implements OnAlarmListener {

        int spanX;

        int spanY;

        int minSpanX;

        int minSpanY;

        View child;

        DragView dragView;

        DragSource dragSource;

        /**
         * The first spans are the minimum that createArea may shrink to; the second are the full
         * spans used for the nearest-area search.
         */
        ReorderAlarmListener(Spans minSpans, Spans spans, DragView dragged, View originalChild, DragSource ds) {
            minSpanX = minSpans.getSpanX();
            minSpanY = minSpans.getSpanY();
            spanX = spans.getSpanX();
            spanY = spans.getSpanY();
            child = originalChild;
            dragView = dragged;
            dragSource = ds;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            // The full-span nearest area is recorded as the last reorder, so the same cell is not
            // scheduled again; then an area of at least the min spans is made, moving items out of
            // the way.
            Spans spans = new Spans(spanX, spanY);
            mTargetCell = DragUtils.findNearestArea((int) mDragViewCenter[0], (int) mDragViewCenter[1],
                    spans, mDragTargetLayout);
            mLastReorderX = mTargetCell[0];
            mLastReorderY = mTargetCell[1];

            final int[] resultSpan = new int[2];
            Spans minSpans = new Spans(minSpanX, minSpanY);

            GridCell cell = new GridCell((int) mDragViewCenter[0], (int) mDragViewCenter[1], spans);
            mTargetCell = mDragTargetLayout.createArea(cell, minSpans, mDragInfo, resultSpan, 0);

            // When items moved, the mode becomes 3; when the area was free, reorder state is
            // cleared without cancelling alarms; with no area, the layout is reverted.
            if (mTargetCell[0] >= 0 && mTargetCell[1] >= 0) {
                // 可以在目标单元上布局视图
                if (mDragTargetLayout.isReorderSucess()) {
                    setDragMode(3);
                } else {
                    cleanupReorder(false);
                }
            } else {
                mDragTargetLayout.revertTempState();
            }

            boolean isCardForm = false;
            if ((dragSource instanceof CardItemView) || (dragSource instanceof CombinationCardItemView) ||
                    (dragSource instanceof AbsFormCombinationDragParentView)) {
                isCardForm = true;
            }
            final CellAndSpan dropTargetInfo = new CellAndSpan(mTargetCell[0], mTargetCell[1],
                    resultSpan[0], resultSpan[1]);
            final Point dragCenter = new Point((int) mDragViewCenter[0], (int) mDragViewCenter[1]);
            Pair<Point, CellAndSpan> dropLocationPair = new Pair<>(dragCenter, dropTargetInfo);
            mDragTargetLayout.visualizeDropLocation(child, mDragOutline, dropLocationPair, dragView, isCardForm);
            announceDragReorder();
        }
    }

    /**
     * 闹钟触发时在目标单元格上显示创建文件夹的接受动画。
     */
    private class FolderCreationAlarmListener implements OnAlarmListener {

        CellLayout layout;

        int cellX;

        int cellY;

        int[] location;

        FolderCreationAlarmListener(CellLayout l, int cellX, int cellY, int[] location) {
            this.layout = l;
            this.cellX = cellX;
            this.cellY = cellY;
            this.location = location;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            // One ring animator is reused for the whole drag. The cell is 1×1 at the target, and
            // mode 1 arms folder creation for the drop.
            if (mDragFolderRingAnimator == null) {
                mDragFolderRingAnimator = new FolderRingAnimator(mLauncher, null);
            }
            CellAndSpan cellAndSpan = new CellAndSpan(cellX, cellY, 1, 1);
            mDragFolderRingAnimator.setCellAndSpan(cellAndSpan);
            mDragFolderRingAnimator.setCellLayout(layout);
            mDragFolderRingAnimator.setLocationOnScreen(location);
            mDragFolderRingAnimator.animateToAcceptState();
            layout.showContainerAccept(mDragFolderRingAnimator);
            layout.clearDragOutlines();
            setDragMode(1);
        }
    }

    /**
     * Fires 100 ms after a form group hover starts and shows the ring for whatever applies then,
     * since the drag may have moved. With no view or no type, nothing starts.
     */
    private class FormGroupCreationAlarmListener implements OnAlarmListener {

        DragObject mDragObject;

        ItemInfo mDragInfo;

        View mDragOverView;

        FormGroupCreationAlarmListener(DragObject dragObject) {
            mDragObject = dragObject;
            if (dragObject.dragInfo instanceof ItemInfo) {
                mDragInfo = (ItemInfo) dragObject.dragInfo;
            }
        }

        @Override
        public void onAlarm(Alarm alarm) {
            if (mDragInfo == null || mDragObject.dragView == null) {
                return;
            }
            mDragOverView = getDragOverView(mDragInfo, mDragTargetLayout, mTargetCell);
            if (mDragOverView == null) {
                return;
            }
            mFormRingAnimatorType = getRingAnimatorType(mDragInfo, mDragOverView);
            if (mFormRingAnimatorType == -1) {
                return;
            }
            if (mRingAnimatorController == null) {
                mRingAnimatorController = new FormGroupRingAnimatorController(mLauncher);
            }
            mRingAnimatorController
                    .setCellLayout(mDragTargetLayout)
                    .setDragView(mDragObject)
                    .setOverView(mDragOverView)
                    .buildRingAnimator();
            mRingAnimatorController.start(mFormRingAnimatorType);
            setCreateFormGroupTempValue(
                    mFormRingAnimatorType,
                    FormGroupRingAnimatorHelper.getFormGroupRingCellAndSpan(mFormRingAnimatorType, mDragOverView,
                            mDragInfo),
                    mDragOverView);
        }
    }
}
