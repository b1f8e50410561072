/*
 * Full-screen sheet listing widgets that the user can tap to add to the desktop or long-press to
 * drag onto the workspace. showWidgetCustomizeSheet inflates it into the drag layer, applies blur,
 * runs the enter animation and gives it a WidgetNewOperator. Inflation sets up the toolbar, list
 * margins, list adapter and alphabet index. While attached, it listens to WidgetCustomizeDataModel
 * so that reloaded data rebinds the list on the UI thread. Tap and drag both record the touched
 * item view in the operator. Closing removes blur and the action bar, clears widget data unless
 * the launcher is in edit mode, and removes the sheet from the drag layer.
 */
package com.huawei.android.launcher.abilityformmanager.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.OrientationHelper;

import com.huawei.android.launcher.BaseActivity;
import com.huawei.android.launcher.DragController;
import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DragView;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.PendingAddItemInfo;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.abilityformmanager.utils.ColumnSystemUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardReporterUtils;
import com.huawei.android.launcher.abilityformmanager.utils.ServiceCardUtils;
import com.huawei.android.launcher.abilityformmanager.utils.WidgetInfoUtil;
import com.huawei.android.launcher.abilityformmanager.view.AbsCardSheet;
import com.huawei.android.launcher.abilityformmanager.widget.model.AppWidgetInfo;
import com.huawei.android.launcher.abilityformmanager.widget.model.WidgetCustomizeDataModel;
import com.huawei.android.launcher.abilityformmanager.widget.model.WidgetNewOperator;
import com.huawei.android.launcher.alphaindex.AlphaIndexViewGroup;
import com.huawei.android.launcher.alphaindex.QuickAlphaIndexController;
import com.huawei.android.launcher.animutils.LauncherAnimUtils;
import com.huawei.android.launcher.dragndrop.DragOptions;
import com.huawei.android.launcher.dynamiccells.CellNumCalculator;
import com.huawei.android.launcher.layout.LauncherLayoutManager;
import com.huawei.android.launcher.layout.model.Spans;
import com.huawei.android.launcher.popup.PopupContainerWithArrow;
import com.huawei.android.launcher.popup.Popupable;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.widget.PendingAddWidgetInfo;
import com.huawei.android.launcher.widget.WidgetCustomizeManager;
import com.huawei.android.launcher.work.WorkUtilities;

import huawei.android.widget.HwToolbar;

import java.util.List;
import java.util.Locale;

/**
 * the widget customize sheet
 *
 */
public class WidgetCustomizeSheet extends AbsCardSheet
        implements DragSource, View.OnLongClickListener, View.OnClickListener {
    /**
     * Assigned only in showWidgetCustomizeSheet, after inflation, so it is still null while
     * onFinishInflate runs.
     */
    private WidgetNewOperator mOperator;
    private Launcher mLauncher;
    private HwToolbar mHwToolbar;
    private WidgetVerticalListAdapter mWidgetListAdapter;
    private WidgetVerticalRecycleView mWidgetList;
    /**
     * Reused to draw into bitmaps; its target bitmap is detached after each use.
     */
    private Canvas mCanvas;
    private DragController mDragController;
    /**
     * Blocks a second long-click drag within one gesture; it is reset on every ACTION_DOWN seen by
     * onInterceptTouchEvent.
     */
    private boolean mIsDragging = false;

    /**
     * mWidgetList is copied into a local first because onCloseComplete nulls the field. The posted
     * runnable then still refers to the view it started with.
     */
    private final WidgetCustomizeDataModel.Listener mLoadListener = data -> {
        WidgetVerticalRecycleView widgetList = mWidgetList;
        if (widgetList == null) {
            return;
        }
        // Posting moves binding onto the list's UI thread. The adapter is checked inside the
        // runnable, when it actually runs.
        widgetList.post(() -> {
            if (mWidgetListAdapter != null) {
                Logger.info("WidgetCustomizeSheet ", "onLoaded: bind via callback " + data.size());
                widgetList.setResourceData(data);
                mWidgetListAdapter.refreshAppList(getContext(), data);
            }
        });
    };

    public WidgetCustomizeSheet(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WidgetCustomizeSheet(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    /**
     * Runs in the constructor, so mLauncher and the drag controller are ready before
     * onFinishInflate uses them.
     */
    private void init() {
        mLauncher = Launcher.getLauncher();
        mCanvas = new Canvas();
        mDragController = mLauncher.getDragController();
    }

    /**
     * show WidgetCustomizeSheet
     *
     * @param launcher launcher
     */
    public static void showWidgetCustomizeSheet(Launcher launcher) {
        // Inflated without attaching; attachToContainer adds the sheet to the drag layer
        // afterwards.
        View cardContainer = launcher.getLayoutInflater()
                .inflate(R.layout.widget_customize_sheet, launcher.getDragLayer(), false);
        if (cardContainer instanceof WidgetCustomizeSheet) {
            WidgetCustomizeSheet widgetCustomizeSheet = (WidgetCustomizeSheet) cardContainer;
            widgetCustomizeSheet.setBlur(launcher, false, R.id.widget_sheet_blur_view_id);
            widgetCustomizeSheet.attachToContainer();
            AbsCardSheet.enterSheetAnimator(launcher, widgetCustomizeSheet);
            widgetCustomizeSheet.setOperator(new WidgetNewOperator());
            widgetCustomizeSheet.mIsOpen = true;
        }
    }

    private void attachToContainer() {
        mLauncher.getDragLayer().addView(this);
    }

    /**
     * Nulling mLauncher makes a later onCloseComplete return at its first check.
     */
    protected void detachToContainer() {
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().removeView(this);
        }
        mIsOpen = false;
        mLauncher = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setNotchFlag();
        useHwToolBar();
        // Must run before the next two steps, because it looks up mWidgetList, which both of them
        // use.
        setRecycleViewMargin();
        initRecycleViewData();
        initAlphaIndexView();
        Utilities.sendAccessibilityEvent(mLauncher.getString(R.string.add_widgets));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed in onDetachedFromWindow, so a closed sheet is
        // not rebound by data loads.
        WidgetCustomizeDataModel.getInstance().addListener(mLoadListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WidgetCustomizeDataModel.getInstance().removeListener(mLoadListener);
    }

    private void initAlphaIndexView() {
        AlphaIndexViewGroup appAlphaIndexViewGroup = findViewById(R.id.widget_apps_letter_view);
        appAlphaIndexViewGroup.setVisibility(VISIBLE);
        // The list is passed twice, once in each of two controller roles.
        QuickAlphaIndexController controller = new QuickAlphaIndexController(mWidgetList, mWidgetList,
                appAlphaIndexViewGroup);
        controller.setOnListen();
    }

    private void initRecycleViewData() {
        ScrollLinearLayoutManager scrollLinearLayoutManager = new ScrollLinearLayoutManager(mLauncher,
                OrientationHelper.VERTICAL, false);
        // At 0.1 the smooth scroll speed is 0.1 plus 0.05 times density ms per inch, far faster
        // than the default of 1.0.
        scrollLinearLayoutManager.setSpeedSlow(0.1f);
        mWidgetList.setLayoutManager(scrollLinearLayoutManager);

        List<AppWidgetInfo> widgetInfoList = WidgetCustomizeDataModel.getInstance().getWidgetInfo();
        // Used only for the log line below.
        boolean isInEditMode = mLauncher != null && mLauncher.isInEditMode();
        Logger.info("WidgetCustomizeSheet ", String.format(Locale.ENGLISH,
                "the launcher is in edit mode : %b And And widget data size is %d", isInEditMode,
                widgetInfoList.size()));

        // themed context for the list items
        Context adapterContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light);
        int paddingBottom = adapterContext.getResources().getDimensionPixelOffset(R.dimen.widget_app_padding_bottom);
        // Added only when the list has no decoration, so a repeated init does not stack bottom
        // padding.
        if (mWidgetList.getItemDecorationCount() == 0) {
            mWidgetList.addItemDecoration(new WidgetVerticalRecycleViewDecoration(paddingBottom));
        }
        // The list view and the adapter receive the same list instance.
        mWidgetList.setResourceData(widgetInfoList);
        mWidgetListAdapter = new WidgetVerticalListAdapter(adapterContext, widgetInfoList);
        mWidgetList.setAdapter(mWidgetListAdapter);
    }

    private void setRecycleViewMargin() {
        mWidgetList = findViewById(R.id.widget_title_list);
        ViewGroup.LayoutParams params = mWidgetList.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            boolean isNoTaskBar = mLauncher.getMinNavigationBar();
            int deviceBottomMargin = BaseActivity.getNavigationBarSize();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) params;
            int bottomMargin = lp.bottomMargin;
            // The navigation bar size is added only when getMinNavigationBar is false. For
            // example, a 16 px layout margin plus a 48 px bar gives 64.
            if (!isNoTaskBar) {
                bottomMargin += deviceBottomMargin;
            }
            // Left and right margins are both set to the column-system margin.
            int leftMargin = ColumnSystemUtils.getScrollListColumnMargin(getContext());
            lp.leftMargin = leftMargin;
            lp.rightMargin = leftMargin;
            lp.bottomMargin = bottomMargin;
        }
    }

    private void useHwToolBar() {
        mHwToolbar = findViewById(R.id.hwtoolbar);
        if (mHwToolbar == null || mLauncher == null) {
            Logger.warn("WidgetCustomizeSheet ", "useHwToolBar mHwToolbar is null");
            return;
        }

        mLauncher.setActionBar(mHwToolbar);
        mLauncher.getActionBar().setDisplayHomeAsUpEnabled(true);
        mLauncher.getActionBar().setTitle(R.string.add_widgets);
        mHwToolbar.setNavigationOnClickListener(navIntercept -> {
            close(true, false, true, true);
        });
        ViewGroup.LayoutParams params = mHwToolbar.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        // The top margin equals the status bar height, so the toolbar sits below the status bar.
        int statusBarHeight = (int) CellNumCalculator.getInstance(mLauncher).getStatusBarHeight();
        ((ViewGroup.MarginLayoutParams) params).topMargin = statusBarHeight;
    }

    @Override
    public void onCloseComplete() {
        // A null mLauncher means detachToContainer already ran, so nothing is left to undo.
        if (mLauncher == null) {
            return;
        }
        removeBlur(R.id.widget_sheet_blur_view_id);
        if (mLauncher.getActionBar() != null) {
            mLauncher.setActionBar(null);
        }
        // Widget data is kept in edit mode and cleared otherwise.
        if (!mLauncher.isInEditMode()) {
            WidgetCustomizeDataModel.getInstance().clearWidgetData();
            WidgetCustomizeManager.getInstance().clearWidgetInfos();
        }
        // The field is nulled before detaching; a pending load callback keeps its own reference.
        mWidgetList = null;
        detachToContainer();
    }

    @Override
    public boolean onLongClick(View v) {
        Logger.info("WidgetCustomizeSheet ", "widget onLongClick");
        if (v == null) {
            return false;
        }
        LauncherAnimUtils.setIsDragViewAnimStart(true);

        // do not drag when item not completely displayed
        if (!filterNotCompletelyDisplayed(v)) {
            return false;
        }
        if (mIsDragging) {
            return false;
        }
        // Set before dragging so that further long clicks in this gesture return false.
        mIsDragging = true;
        return beginDragging(v);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev == null) {
            return super.onInterceptTouchEvent(ev);
        }
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            mIsDragging = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean filterNotCompletelyDisplayed(View view) {
        Rect rect = new Rect();
        boolean visible = view.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int screenWidth = LauncherLayoutManager.getInstance()
                .getCurrentConfig(mLauncher, false)
                .getDisplayInfo()
                .getScreenWidth();
        // Both edges must lie inside the screen, with a strict right bound. For example, on a 1080
        // px screen, a view at x=900 with width 180 reaches 1080 and is rejected.
        return visible && (location[0] >= 0 && location[0] + view.getWidth() < screenWidth);
    }

    private boolean beginDragging(View v) {
        if (mLauncher != null) {
            // An open folder is closed before the drag starts.
            if (mLauncher.getWorkspace().getOpenFolder() != null) {
                Logger.warn("WidgetCustomizeSheet ", "beginDragging() There's an open folder, close it.");
                mLauncher.closeFolder();
            }
        }
        beginDraggingWidget(v);
        // Returns true even when beginDraggingWidget stops early, so the long click counts as
        // consumed.
        return true;
    }

    private void beginDraggingWidget(View v) {
        if (v == null) {
            return;
        }

        ImageView imageView = v.findViewById(R.id.widget_item_icon);
        if (!(v.getTag() instanceof PendingAddItemInfo)) {
            return;
        }

        PendingAddItemInfo dragInfo = (PendingAddItemInfo) v.getTag();
        // The long click is reported before the icon and work-profile checks, so it is counted
        // even when no drag follows.
        ServiceCardReporterUtils.reportLongClickWidget(getContext(), dragInfo, 0);
        if (imageView.getDrawable() == null) {
            return;
        }
        if (null == dragInfo) {
            Logger.warn("WidgetCustomizeSheet ", " beginDraggingWidget:the widget view's tag is null,return");
            return;
        }
        // When the item's work profile is in quiet mode, a toast is shown and no drag starts.
        if (WorkUtilities.isManagedProfileQuietModeEnabled(dragInfo.getUser())) {
            LauncherApplication.showToast(R.string.work_mode_off_title, Toast.LENGTH_SHORT);
            return;
        }
        Bitmap bitmap;
        if (dragInfo instanceof PendingAddWidgetInfo) {
            // The copy is used to compute the span and the preview. The resulting span is written
            // into the original dragInfo, which is what gets dragged.
            PendingAddWidgetInfo pedInfo = new PendingAddWidgetInfo((PendingAddWidgetInfo) dragInfo);
            Spans widgetSpan = mLauncher.getSpanForWidget(pedInfo);
            dragInfo.setSpanX(widgetSpan.getSpanX()).setSpanY(widgetSpan.getSpanY());
            dragInfo.getWidgetResizeInfo().resetDefault();
            bitmap = WidgetInfoUtil.getWidgetPreview(pedInfo.getAppWidgetProviderInfo(), widgetSpan, mLauncher);
        } else {
            // Non-widget items render their icon drawable at intrinsic size, and their span is
            // fixed at 1x1.
            Drawable drawable = imageView.getDrawable();
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            mCanvas.setBitmap(bitmap);
            drawable.draw(mCanvas);
            mCanvas.setBitmap(null);
            dragInfo.setSpanX(1).setSpanY(1);
        }
        startDragWidget(bitmap, dragInfo, v, imageView);
    }

    private void startDragWidget(Bitmap bitmap, PendingAddItemInfo dragInfo, View v, ImageView imageView) {
        // Created before the multiply tint is drawn and handed to the workspace. The tinted bitmap
        // goes to the drag view.
        Bitmap copparBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        mCanvas.setBitmap(bitmap);
        int multiplyColor = getContext().getResources().getColor(R.color.drag_view_multiply_color);
        mCanvas.drawColor(multiplyColor, PorterDuff.Mode.MULTIPLY);
        mCanvas.setBitmap(null);
        mLauncher.lockScreenOrientation("WidgetCustomizeSheet .beginDraggingWidget");
        mLauncher.getWorkspace().onDragStartedWithItem(dragInfo, copparBitmap, null);
        mLauncher.getWorkspace().setOriginalDragView(v);
        // For a non-Popupable view, the workspace drag has already started, but no popup or
        // drag-controller drag follows.
        if (!(v instanceof Popupable)) {
            return;
        }
        PopupContainerWithArrow popupContainer = PopupContainerWithArrow.showForIcon((Popupable) v);
        // Records the pressed view so that WidgetAddScreenCommand from the popup acts on this
        // widget.
        mOperator.setWidgetLinearLayout(v);
        DragOptions dragOptions = new DragOptions();
        if (popupContainer != null) {
            // The popup's pre-drag condition is attached only when a popup was actually shown.
            dragOptions.setupPreCondition(popupContainer.createPreDragCondition());
        }
        if (mDragController != null) {
            DragView.DragParam dragParam = new DragView.DragParam();
            dragParam.setBitmap(bitmap).setDragSource(this).setDragInfo(dragInfo).setDragOffset(null)
                    .setDragRegion(null).setDragOptions(dragOptions);
            mDragController.startDragWidget(imageView, bitmap, dragParam, 1);
        }
        Logger.info("WidgetCustomizeSheet ", "beginDraggingWidget recycle");
        // Both bitmaps are recycled right after the drag start calls return.
        copparBitmap.recycle();
        bitmap.recycle();
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean success, boolean fromDetach) {
        Launcher launcher = Launcher.getLauncher();
        if (launcher != null) {
            launcher.getWorkspace().setDragOutline(null);
            if (!fromDetach && launcher.getDragController() != null) {
                launcher.getDragController().callOnDragAnimationEnd();
            }
        }
    }

    @Override
    public boolean supportsFlingToDelete() {
        return true;
    }

    @Override
    public void onClick(View v) {
        Logger.info("WidgetCustomizeSheet ", "widget onClick");
        // A second tap arriving quickly is ignored so that the widget is not added twice.
        if (ServiceCardUtils.isQuickDoubleClick()) {
            Logger.info("WidgetCustomizeSheet ", "widget onClick is quick double click");
            return;
        }
        // do not add when item not completely displayed
        if (!filterNotCompletelyDisplayed(v)) {
            return;
        }

        // Requires the operator set by showWidgetCustomizeSheet. Any open folder is closed before
        // the tapped view is recorded and added.
        if ((mOperator != null) && (mLauncher != null)) {
            mLauncher.closeFolder();
            mOperator.setWidgetLinearLayout(v);
            mOperator.addWidgetToDesktop(mLauncher);
        }
    }

    private void setOperator(WidgetNewOperator operator) {
        mOperator = operator;
    }

    /**
     * get Widget New Operator
     *
     * @return the WidgetNewOperator
     */
    public WidgetNewOperator getOperator() {
        return mOperator;
    }
}
