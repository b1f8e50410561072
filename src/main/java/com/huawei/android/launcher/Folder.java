package com.huawei.android.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.cardfolder.CardFolderUtils;
import com.huawei.android.launcher.cardfolder.CardFolderWorkspace;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.folder.FolderAnimationHelper;
import com.huawei.android.launcher.folder.FolderAnimationListener;
import com.huawei.android.launcher.folder.FolderInfoListener;
import com.huawei.android.launcher.folder.FolderManager;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.FolderUtils;
import com.huawei.android.launcher.utils.LauncherVisibleUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.Alarm;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

/**
 * An open folder: its items in pages of a FolderWorkspace, its title that can be edited, and the
 * button that adds apps. It follows its FolderInfo: items added to or removed from the info show up
 * or go, and a folder left with one item gives way to that item.
 */
public class Folder extends LinearLayout implements DragSource, DropTarget, View.OnClickListener,
        View.OnLongClickListener, TextView.OnEditorActionListener, FolderInfoListener, FolderAnimationListener {
    /** The folder is closed. */
    public static final int STATE_NONE = 0;

    /** The folder is opening. */
    public static final int STATE_ANIMATING = 1;

    /** The folder is open. */
    public static final int STATE_OPEN = 2;

    private static final String TAG = "Folder ";

    private static final int REORDER_DELAY = 250;

    private static final int EXIT_DELAY = 800;

    private static Drawable sBackgroundForBlur;

    protected Launcher mLauncher;

    protected FolderInfo mInfo;

    protected FolderWorkspace mFolderWorkspace;

    protected LayoutInflater mInflater;

    protected IconCache mIconCache;

    protected boolean mIsRtl;

    protected int mState = STATE_NONE;

    protected int mPerPageMaxNum;

    protected boolean mIsItemsInvalidated;

    protected int mFolderNameHeight;

    protected View mContinuityFolderAdInfoBtn;

    private FolderIcon mFolderIcon;

    private DragController mDragController;

    private FolderEditText mFolderName;

    private View mFolderHeader;

    private BasePageIndicator mFolderPageIndicator;

    private View mLiveFolderDetailBtn;

    private FolderAddButton mFolderAddButton;

    private final ArrayList<View> mItemsInReadingOrder = new ArrayList<>();

    private final int[] mEmptyCell = new int[2];

    private final Alarm mReorderAlarm = new Alarm();

    private final Alarm mExitAlarm = new Alarm();

    private final int[] mTargetCell = new int[2];

    private int mCellCountX;

    private int mCellCountY;

    private int mCurrentContent;

    private int mFolderWorkspaceMargin;

    private boolean mIsEditingName;

    private boolean mIsDragInProgress;

    private boolean mIsDroppedOnIcon;

    private boolean mIsBeginReorder;

    private boolean mIsNeedAnim = true;

    private boolean mIsNeedCreateSameTypeDialog;

    private boolean mIsDeleteFolderOnDropCompleted;

    private ShortcutInfo mCurrentDragInfo;

    private View mCurrentDragView;

    private AnimatorSet mAnimator;

    private Animator mFolderIconCloseAnimator;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLauncher = context instanceof Launcher ? (Launcher) context : Launcher.getLauncher();
        mInflater = LayoutInflater.from(context);
        mIconCache = LauncherApplication.getActiveInstance() == null ? null
                : LauncherApplication.getActiveInstance().getIconCache();
        mIsRtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        setAlwaysDrawnWithCacheEnabled(false);
        setFocusableInTouchMode(true);
        mCellCountX = 3;
        mCellCountY = 4;
        if (mLauncher != null && mLauncher.getDeviceProfile() != null) {
            mCellCountX = Math.max(mLauncher.getDeviceProfile().getDeviceResource().getFolderCellMaxX(), 1);
            mCellCountY = Math.max(mLauncher.getDeviceProfile().getDeviceResource().getFolderCellMaxY(), 1);
        }
        mPerPageMaxNum = mCellCountX * mCellCountY;
        mReorderAlarm.setOnAlarmListener(alarm -> realTimeReorder(mTargetCell[0], mTargetCell[1]));
        mExitAlarm.setOnAlarmListener(alarm -> {
            if (mState == STATE_OPEN && mLauncher != null) {
                mLauncher.closeFolder(this, true);
                // the drag goes on over the pages, which only now make room for it (Workspace.onDragStart)
                mLauncher.enterSpringLoadedDragMode(HwNotchUtils.needFullScreen(mLauncher, mCurrentDragInfo));
            }
        });
    }

    /**
     * Inflates the folder for the folder's item type.
     */
    public static Folder fromXmlByType(Launcher launcher, int itemType) {
        Logger.info(TAG + "fromXmlByType " + itemType);
        return (Folder) LayoutInflater.from(launcher).inflate(R.layout.user_folder, null);
    }

    /**
     * Forgets the background that blurred folders share, so the next open makes it anew.
     */
    public static void resetDrawableForBlur() {
        sBackgroundForBlur = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFolderWorkspace = findViewById(R.id.folder_workspace);
        mFolderName = findViewById(R.id.folder_name);
        mFolderHeader = findViewById(R.id.folder_header);
        mFolderPageIndicator = findViewById(R.id.folder_page_indicator);
        mLiveFolderDetailBtn = findViewById(R.id.live_folder_detail_btn);
        if (mFolderWorkspace != null) {
            mFolderWorkspace.setFolder(this);
        }
        if (mFolderName != null) {
            mFolderName.setFolder(this);
            mFolderName.setOnEditorActionListener(this);
            // A tap on the title gives it the focus: the name is then being edited.
            mFolderName.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus && !mIsEditingName) {
                    startEditingFolderName();
                }
            });
            mFolderName.setSelectAllOnFocus(true);
            mFolderName.setInputType(mFolderName.getInputType() | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mFolderName.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            mFolderNameHeight = mFolderName.getMeasuredHeight();
        }
        mFolderWorkspaceMargin = getResources().getDimensionPixelSize(R.dimen.folder_workspace_margin);
    }

    // ---------------------------------------------------------------- binding

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public FolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    public void setFolderIcon(FolderIcon folderIcon) {
        mFolderIcon = folderIcon;
    }

    public FolderInfo getInfo() {
        return mInfo;
    }

    /**
     * Shows the folder's items and title, and follows the info from now on.
     */
    public void bind(FolderInfo info) {
        if (info == null) {
            return;
        }
        mInfo = info;
        info.addListener(this);
        if (mFolderName != null) {
            mFolderName.setText(info.getTitle());
        }
        // the loader hands the apps in the order it read their rows; they stand in their stored order
        FolderUtils.sortFolderShortcuts(info.getFolderShortcutList());
        List<View> children = new ArrayList<>();
        for (ShortcutInfo item : new ArrayList<>(info.getFolderShortcutList())) {
            children.add(createAndBindView(item));
        }
        ensurePages(children.size());
        arrangeChildren(children);
        mIsItemsInvalidated = true;
        isCreateFolderAddIcon();
        updateTextViewFocus();
    }

    private View createAndBindView(ShortcutInfo item) {
        TextView view = createChildrenView();
        setTextViewInfo(item, view);
        view.setLayoutParams(new CellLayout.LayoutParams(item.getCellX(), item.getCellY(), 1, 1));
        return view;
    }

    /**
     * A new icon view for an item of the folder.
     */
    protected TextView createChildrenView() {
        return (TextView) mInflater.inflate(R.layout.application_folder, this, false);
    }

    /**
     * Shows the item in the view, which clicks and drags as one of the folder's items.
     */
    protected void setTextViewInfo(ShortcutInfo info, TextView view) {
        if (view instanceof BubbleTextView) {
            ((BubbleTextView) view).applyFromShortcutInfo(info, mIconCache);
        } else {
            view.setText(info.getTitle());
        }
        view.setTag(info);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    private void ensurePages(int itemCount) {
        if (mFolderWorkspace == null) {
            return;
        }
        int pages = Math.max(1, (itemCount + mPerPageMaxNum - 1) / Math.max(mPerPageMaxNum, 1));
        if (itemCount > 0 && itemCount % mPerPageMaxNum == 0 && itemCount < getItemMaxCount()) {
            pages++;
        }
        while (mFolderWorkspace.getChildCount() < pages) {
            inflaterFolderPage(-1);
        }
    }

    /**
     * Adds an empty page to the folder at index (at the end for -1).
     */
    protected void inflaterFolderPage(int index) {
        CellLayout page = (CellLayout) mInflater.inflate(R.layout.folder_screen, mFolderWorkspace, false);
        page.setGridSize(mCellCountX, mCellCountY, true);
        page.setOnInterceptTouchListener(mFolderWorkspace);
        if (index < 0 || index > mFolderWorkspace.getChildCount()) {
            mFolderWorkspace.addView(page);
        } else {
            mFolderWorkspace.addView(page, index);
        }
    }

    /**
     * Takes away the pages at the end that hold nothing, keeping one.
     */
    protected void removeBlankPage() {
        for (int i = mFolderWorkspace.getChildCount() - 1; i > 0; i--) {
            View page = mFolderWorkspace.getChildAt(i);
            if (page instanceof CellLayout && ((CellLayout) page).getInnerChildCount() == 0) {
                mFolderWorkspace.removeViewAt(i);
            } else {
                break;
            }
        }
    }

    /**
     * How many pages the folder can have at most.
     */
    protected int getMaxPage() {
        return Math.max(1, (getItemMaxCount() + mPerPageMaxNum - 1) / Math.max(mPerPageMaxNum, 1));
    }

    /**
     * Places the views in reading order: page after page, each page row by row.
     */
    protected void arrangeChildren(List<View> list) {
        if (list == null || mFolderWorkspace == null) {
            return;
        }
        for (int i = 0; i < mFolderWorkspace.getChildCount(); i++) {
            if (mFolderWorkspace.getChildAt(i) instanceof CellLayout) {
                ((CellLayout) mFolderWorkspace.getChildAt(i)).removeAllViews();
            }
        }
        ensurePages(list.size());
        for (int i = 0; i < list.size(); i++) {
            int screen = i / mPerPageMaxNum;
            int pageIndex = mIsRtl ? mFolderWorkspace.getChildCount() - 1 - screen : screen;
            View page = mFolderWorkspace.getChildAt(pageIndex);
            if (!(page instanceof CellLayout)) {
                continue;
            }
            View view = list.get(i);
            int indexInPage = i % mPerPageMaxNum;
            int cellX = indexInPage % mCellCountX;
            int cellY = indexInPage / mCellCountX;
            CellLayout.LayoutParams lp = view.getLayoutParams() instanceof CellLayout.LayoutParams
                    ? (CellLayout.LayoutParams) view.getLayoutParams() : new CellLayout.LayoutParams(cellX, cellY, 1, 1);
            lp.cellX = cellX;
            lp.cellY = cellY;
            lp.cellHSpan = 1;
            lp.cellVSpan = 1;
            if (view.getTag() instanceof ShortcutInfo) {
                ShortcutInfo info = (ShortcutInfo) view.getTag();
                boolean isMoved = info.getCellX() != cellX || info.getCellY() != cellY || info.getScreenId() != screen;
                info.setCellX(cellX);
                info.setCellY(cellY);
                info.setScreenId(screen);
                // an item without a row yet (a menu's shortcut dropped in) is added by the drop that places it
                if (isMoved && mInfo != null && info.getId() != -1) {
                    ModelWriter.updateItemInDatabase(getContext(), info,
                            new GridCell(mInfo.getId(), screen, cellX, cellY));
                }
            }
            ((CellLayout) page).addViewToCellLayout(view, -1, View.NO_ID, lp, true);
        }
        mIsItemsInvalidated = true;
    }

    /**
     * Adds the button that adds apps after the last item, when there is room.
     */
    protected void isCreateFolderAddIcon() {
        if (mInfo == null || mFolderWorkspace == null || getItemCount() >= getItemMaxCount()) {
            return;
        }
        if (mFolderAddButton == null) {
            mFolderAddButton = (FolderAddButton) mInflater.inflate(R.layout.folder_add_button, this, false);
            mFolderAddButton.setFolder(this);
            // An item of the folder's cells with no database row, which FolderWorkspace moves by its tag.
            mFolderAddButton.setTag(new ShortcutInfo());
        }
        if (mFolderAddButton.getParent() instanceof CellLayout) {
            ((CellLayout) mFolderAddButton.getParent()).removeView(mFolderAddButton);
        } else if (mFolderAddButton.getParent() instanceof ViewGroup) {
            ((ViewGroup) mFolderAddButton.getParent()).removeView(mFolderAddButton);
        }
        int count = getItemCount();
        ensurePages(count + 1);
        int screen = count / mPerPageMaxNum;
        int pageIndex = mIsRtl ? mFolderWorkspace.getChildCount() - 1 - screen : screen;
        View page = mFolderWorkspace.getChildAt(pageIndex);
        if (page instanceof CellLayout) {
            int indexInPage = count % mPerPageMaxNum;
            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(indexInPage % mCellCountX,
                    indexInPage / mCellCountX, 1, 1);
            ((ItemInfo) mFolderAddButton.getTag()).setContainer(mInfo.getId()).setScreenId(screen)
                    .setCellX(lp.cellX).setCellY(lp.cellY);
            ((CellLayout) page).addViewToCellLayout(mFolderAddButton, -1, View.NO_ID, lp, true);
        }
    }

    private void updateTextViewFocus() {
        List<View> items = getItemsInReadingOrder();
        if (!items.isEmpty() && mFolderName != null) {
            mFolderName.setNextFocusDownId(items.get(0).getId());
        }
    }

    /**
     * Lays the items out again, in the device's current folder grid, as after the folder's sizes changed.
     */
    public void updateChildSizeInfo() {
        if (mInfo != null) {
            if (mLauncher != null && mLauncher.getDeviceProfile() != null) {
                mCellCountX = Math.max(mLauncher.getDeviceProfile().getDeviceResource().getFolderCellMaxX(), 1);
                mCellCountY = Math.max(mLauncher.getDeviceProfile().getDeviceResource().getFolderCellMaxY(), 1);
                mPerPageMaxNum = mCellCountX * mCellCountY;
            }
            for (int i = 0; mFolderWorkspace != null && i < mFolderWorkspace.getChildCount(); i++) {
                if (mFolderWorkspace.getChildAt(i) instanceof CellLayout) {
                    ((CellLayout) mFolderWorkspace.getChildAt(i)).initConfig(getContext());
                    ((CellLayout) mFolderWorkspace.getChildAt(i)).setGridSize(mCellCountX, mCellCountY, true);
                }
            }
            List<View> items = getItemsInReadingOrder();
            arrangeChildren(items);
            isCreateFolderAddIcon();
        }
    }

    /**
     * Turns the folder's pages for another launcher layout (openMode); the items are placed anew.
     */
    public void changeLayout(int openMode) {
        Logger.info(TAG + "changeLayout " + openMode);
        updateChildSizeInfo();
    }

    // ---------------------------------------------------------------- items

    /**
     * The item views in reading order, without the add button.
     */
    public ArrayList<View> getItemsInReadingOrder() {
        if (mIsItemsInvalidated) {
            mItemsInReadingOrder.clear();
            if (mFolderWorkspace != null) {
                for (int page = 0; page < mFolderWorkspace.getChildCount(); page++) {
                    // the columns as arrangeChildren counts them: the page's cells mirror them right to left
                    mItemsInReadingOrder.addAll(mFolderWorkspace.getItemsInFolderPage(page, false, false, true));
                }
            }
            mIsItemsInvalidated = false;
        }
        return mItemsInReadingOrder;
    }

    public List<View> getAllChildView() {
        return new ArrayList<>(getItemsInReadingOrder());
    }

    /**
     * The items of the page shown; with the add button if includeAddBtn.
     */
    public ArrayList<View> getItemsOfCurrentPage(boolean includeAddBtn) {
        if (mFolderWorkspace == null) {
            return new ArrayList<>();
        }
        int screen = mIsRtl ? mFolderWorkspace.getChildCount() - 1 - mCurrentContent : mCurrentContent;
        return mFolderWorkspace.getItemsInFolderPage(screen, includeAddBtn);
    }

    public int getItemCount() {
        return mInfo == null ? 0 : mInfo.getFolderShortcutCount();
    }

    public int getItemMaxCount() {
        return mInfo == null ? mPerPageMaxNum : mInfo.getFolderMaxItems(getContext());
    }

    public boolean isFull() {
        return getItemCount() >= getItemMaxCount();
    }

    /**
     * How many more items the folder takes.
     */
    public int getRestVacant() {
        return Math.max(getItemMaxCount() - getItemCount(), 0);
    }

    /**
     * The item view at the cell of the page, or null.
     */
    public BubbleTextView getIconAt(int page, int cellX, int cellY) {
        if (mFolderWorkspace == null) {
            return null;
        }
        int pageIndex = mIsRtl ? mFolderWorkspace.getChildCount() - 1 - page : page;
        View layout = mFolderWorkspace.getChildAt(pageIndex);
        View icon = layout instanceof CellLayout ? ((CellLayout) layout).getChildAt(cellX, cellY) : null;
        return icon instanceof BubbleTextView ? (BubbleTextView) icon : null;
    }

    private View getViewForInfo(ShortcutInfo item) {
        for (View view : getItemsInReadingOrder()) {
            if (view.getTag() == item) {
                return view;
            }
        }
        return null;
    }

    @Override
    public void onAdd(ShortcutInfo item) {
        // a picked app of this folder that goes back (its pick cancelled, MutilSelectedIcons.revert) takes its place
        // again; others go last
        onAdd(item, item != null && item.getContainer() == mInfo.getId() && mLauncher.getMutilSelectedIcons()
                .getSelectedObjects().stream().anyMatch(picked -> picked.getShortcutInfo() == item));
    }

    private void onAdd(ShortcutInfo item, boolean isAtItsPlace) {
        if (item == null) {
            return;
        }
        View view = createAndBindView(item);
        List<View> items = new ArrayList<>(getItemsInReadingOrder());
        int rank = isAtItsPlace
                ? (int) item.getScreenId() * mPerPageMaxNum + item.getCellY() * mCellCountX + item.getCellX() : items.size();
        items.add(Math.max(0, Math.min(rank, items.size())), view);
        arrangeChildren(items);
        isCreateFolderAddIcon();
    }

    @Override
    public void onRemove(ShortcutInfo item) {
        onRemove(item, true);
    }

    private void onRemove(ShortcutInfo item, boolean isReplaceable) {
        View view = getViewForInfo(item);
        if (view != null && view.getParent() instanceof ShortcutAndWidgetContainer
                && view.getParent().getParent() instanceof CellLayout) {
            ((CellLayout) view.getParent().getParent()).removeView(view);
        }
        mIsItemsInvalidated = true;
        // closed too (a drag out closed it): the apps left close up for its next opening
        arrangeChildren(new ArrayList<>(getItemsInReadingOrder()));
        isCreateFolderAddIcon();
        if (getItemCount() <= 1 && !mIsDragInProgress && isReplaceable) {
            replaceFolderWithFinalItem();
        }
    }

    @Override
    public void onAddNotRefreshCardFolderWorkspace(ShortcutInfo item) {
        onAdd(item);
        // an app without a row (the add button's pick, a copy on the drawer home) is stored where it was laid out
        if (item != null && item.getId() == -1 && mInfo != null) {
            ModelWriter.addOrUpdateItemInDatabase(getContext(), item,
                    new GridCell(mInfo.getId(), item.getScreenId(), item.getCellX(), item.getCellY()));
        }
    }

    @Override
    public void onRemoveNotRefreshCardFolderWorkspace(ShortcutInfo item) {
        // not while FolderManager keeps emptied folders: a gather of picked apps replaces them once (MutilSelectedIcons)
        onRemove(item, !FolderManager.getInstance().isNeedEmptyFolder());
    }

    @Override
    public void onAddToOriPosition(ShortcutInfo item) {
        onAdd(item, true);
    }

    @Override
    public void onItemsChanged() {
        updateTextViewFocus();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        if (mFolderName != null && !mIsEditingName) {
            mFolderName.setText(title);
        }
    }

    @Override
    public void onRemoveSdCardApps(List<ShortcutInfo> list) {
        if (list == null) {
            return;
        }
        for (ShortcutInfo item : list) {
            onRemove(item);
        }
    }

    /**
     * The item's view shows it anew (after its icon or title changed).
     */
    public void updateShortcuts(ShortcutInfo item) {
        View view = getViewForInfo(item);
        if (view instanceof TextView) {
            setTextViewInfo(item, (TextView) view);
        }
    }

    /**
     * As updateShortcuts(item); when isAllDeleted, the item left the folder.
     */
    public void updateShortcuts(boolean isAllDeleted, ShortcutInfo item) {
        if (isAllDeleted) {
            onRemove(item);
        } else {
            updateShortcuts(item);
        }
    }

    public void updateShortcuts(ShortcutInfo item, CardFolderWorkspace cardFolderWorkspace) {
        updateShortcuts(item);
    }

    /**
     * Shows anew each item of the app of packageName and className (any class when null).
     */
    public void updateShortcuts(String packageName, String className) {
        for (View view : getItemsInReadingOrder()) {
            if (!(view.getTag() instanceof ShortcutInfo) || !(view instanceof TextView)) {
                continue;
            }
            ShortcutInfo info = (ShortcutInfo) view.getTag();
            if (info.getIntent() == null || info.getIntent().getComponent() == null) {
                continue;
            }
            boolean isSamePackage = info.getIntent().getComponent().getPackageName().equals(packageName);
            boolean isSameClass = className == null || info.getIntent().getComponent().getClassName().equals(className);
            if (isSamePackage && isSameClass) {
                setTextViewInfo(info, (TextView) view);
            }
        }
    }

    public void updateShortcutsTitle(String packageName) {
        updateShortcuts(packageName, null);
    }

    /**
     * Writes into the log what the folder holds, after prefix.
     */
    public String dumpFolder(String prefix) {
        StringBuilder builder = new StringBuilder(prefix == null ? "" : prefix);
        for (View view : getItemsInReadingOrder()) {
            if (view.getTag() instanceof ItemInfo) {
                ItemInfo info = (ItemInfo) view.getTag();
                builder.append(String.format(Locale.ROOT, "[%d:%d,%d]", info.getScreenId(), info.getCellX(),
                        info.getCellY()));
            }
        }
        return builder.toString();
    }

    /**
     * The folder gives way to its last item (or goes, when empty) once it holds one item or none.
     */
    public void replaceFolderWithFinalItem() {
        replaceFolderWithFinalItem(true);
    }

    private boolean mIsReplaced;

    public void replaceFolderWithFinalItem(boolean isAnimate) {
        // nor once its icon left the page (removeEmptyFolderIcon): an app dropped since may stand in its cell; nor a cloud
        // folder (type 3) with one app, or a continuity one empty, which the loader keeps (checkEmptyOrSingleItemFolders)
        if (mInfo == null || mLauncher == null || getItemCount() > 1 || mIsDragInProgress || mIsReplaced
                || mFolderIcon != null && mFolderIcon.getParent() == null || mInfo.getItemType() == 3
                && (getItemCount() == 1 || CloudFolderUtil.isContinuityFolder(mInfo.getAppId()))) {
            return;
        }
        // Closing the folder and deleting its row come back here and move its cell; both are done once, from the
        // folder's place.
        mIsReplaced = true;
        // Given way, it hears its info no more: the app's removal told again (the model's after the work folder's)
        // would lay the final item out in it anew, back into its cell and row.
        mInfo.removeListener(this);
        final GridCell place = new GridCell(mInfo.getContainer(), mInfo.getScreenId(), mInfo.getCellX(), mInfo.getCellY());
        Workspace workspace = mLauncher.getWorkspace();
        CellLayout cellLayout = workspace == null ? null
                : mInfo.getContainer() == -101 && mLauncher.getHotseat() != null
                ? mLauncher.getHotseat().getLayout() : workspace.getScreenById(mInfo.getScreenId());
        if (mState != STATE_NONE) {
            mLauncher.closeFolder(this, isAnimate);
        }
        if (cellLayout == null) {
            return;
        }
        View folderIcon = cellLayout.getChildAt(place.getCellX(), place.getCellY());
        if (folderIcon != null) {
            cellLayout.removeView(folderIcon);
        }
        ModelWriter.deleteItemFromDatabase(mLauncher, mInfo);
        if (getItemCount() == 1) {
            ShortcutInfo finalItem = mInfo.getFolderShortcutList().get(0);
            finalItem.setCellX(place.getCellX());
            finalItem.setCellY(place.getCellY());
            ModelWriter.updateItemInDatabase(mLauncher, finalItem, place);
            View child = mLauncher.createShortcut(R.layout.application, cellLayout, finalItem);
            if (child != null) {
                workspace.addInScreen(place.setCell(child).setSpanX(1).setSpanY(1), isAnimate);
            }
        }
    }

    // ---------------------------------------------------------------- pages

    public FolderWorkspace getFolderWorkspace() {
        return mFolderWorkspace;
    }

    public int getCurrentPage() {
        return mFolderWorkspace == null ? 0 : mFolderWorkspace.getCurrentPage();
    }

    public void setCurrentPage(int page) {
        if (mFolderWorkspace != null) {
            mFolderWorkspace.setCurrentPage(page);
            mCurrentContent = page;
        }
    }

    /**
     * The page the folder shows, which the folder workspace reports as it turns.
     */
    public void setCurrentContent(int content) {
        mCurrentContent = content;
    }

    public BasePageIndicator getFolderPageIndicator() {
        return mFolderPageIndicator;
    }

    /**
     * A dragged icon left the full page layout; it goes at the start of the next page.
     */
    public void addIconToNextPage(CellLayout layout, View icon) {
        if (mFolderWorkspace == null || icon == null) {
            return;
        }
        int index = mFolderWorkspace.indexOfChild(layout);
        int nextIndex = mIsRtl ? index - 1 : index + 1;
        if (nextIndex < 0 || nextIndex >= mFolderWorkspace.getChildCount()) {
            inflaterFolderPage(mIsRtl ? 0 : -1);
            nextIndex = mIsRtl ? 0 : mFolderWorkspace.getChildCount() - 1;
        }
        View next = mFolderWorkspace.getChildAt(nextIndex);
        if (!(next instanceof CellLayout)) {
            return;
        }
        if (icon.getParent() instanceof ShortcutAndWidgetContainer && layout != null) {
            layout.removeView(icon);
        }
        List<View> items = mFolderWorkspace.getItemsInFolderPage(mIsRtl ? mFolderWorkspace.getChildCount() - 1 - nextIndex
                : nextIndex, true);
        ((CellLayout) next).removeAllViews();
        items.add(0, icon);
        int position = 0;
        for (View item : items) {
            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(position % mCellCountX,
                    position / mCellCountX, 1, 1);
            position++;
            if (position > mPerPageMaxNum) {
                addIconToNextPage((CellLayout) next, item);
                break;
            }
            ((CellLayout) next).addViewToCellLayout(item, -1, item.getId(), lp, true);
        }
        mIsItemsInvalidated = true;
    }

    /**
     * Closes the gap in the page that the drag left: the items after the empty cell move one back.
     */
    public void reArrangeItems(CellLayout layout) {
        if (layout == null) {
            return;
        }
        mIsBeginReorder = true;
        int pageIndex = mFolderWorkspace.indexOfChild(layout);
        List<View> items = mFolderWorkspace.getItemsInFolderPage(mIsRtl ? mFolderWorkspace.getChildCount() - 1
                - pageIndex : pageIndex, true);
        int position = 0;
        for (View item : items) {
            if (!(item.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                continue;
            }
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item.getLayoutParams();
            layout.markCellsAsUnoccupiedForView(item);
            lp.cellX = position % mCellCountX;
            lp.cellY = position / mCellCountX;
            layout.markCellsAsOccupiedForView(item);
            position++;
        }
        setEmptyCell(position % mCellCountX, position / mCellCountX);
        layout.requestLayout();
        mIsItemsInvalidated = true;
        mIsBeginReorder = false;
    }

    public boolean isBeginReorder() {
        return mIsBeginReorder;
    }

    public void setEmptyCell(int cellX, int cellY) {
        mEmptyCell[0] = cellX;
        mEmptyCell[1] = cellY;
    }

    public int[] getEmptyCell() {
        return mEmptyCell;
    }

    /**
     * Stops a pending reorder of the page.
     */
    public void cancelRecordAlarm() {
        mReorderAlarm.cancelAlarm();
        mTargetCell[0] = -1;
        mTargetCell[1] = -1;
    }

    // ---------------------------------------------------------------- the title

    public FolderEditText getFolderName() {
        return mFolderName;
    }

    public int getFolderNameHeight() {
        return mFolderNameHeight;
    }

    public View getFolderHeader() {
        return mFolderHeader != null ? mFolderHeader : mFolderName;
    }

    public View getLiveFolderDetailBtn() {
        return mLiveFolderDetailBtn;
    }

    public boolean isEditingName() {
        return mIsEditingName;
    }

    /**
     * Puts the title in editing: it takes the focus and the keyboard shows.
     */
    public void startEditingFolderName() {
        if (mFolderName == null) {
            return;
        }
        mIsEditingName = true;
        showFolderNameEidtText();
        mFolderName.setHint("");
        mFolderName.requestFocus();
        mFolderName.selectAll();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.showSoftInput(mFolderName, 0);
        }
    }

    /**
     * Ends the editing of the title: the new name is saved, or the old one kept when it is empty.
     */
    public void dismissEditingName() {
        if (mFolderName == null || !mIsEditingName) {
            return;
        }
        mIsEditingName = false;
        String newTitle = mFolderName.getText() == null ? "" : mFolderName.getText().toString().trim();
        if (mInfo != null) {
            if (TextUtils.isEmpty(newTitle)) {
                mFolderName.setText(mInfo.getTitle());
            } else if (!TextUtils.equals(newTitle, mInfo.getTitle())) {
                mInfo.setTitle(newTitle);
                mInfo.setDbTitle(newTitle);
                mInfo.setIsTitleSupportMutiLang(false);
                ModelWriter.updateItemInDatabase(getContext(), mInfo);
            }
        }
        mFolderName.clearFocus();
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        showFolderName();
    }

    /**
     * The title shows as a name.
     */
    public void showFolderName() {
        if (mFolderName != null) {
            mFolderName.setCursorVisible(false);
        }
    }

    /**
     * The title shows as a field to edit.
     */
    public void showFolderNameEidtText() {
        if (mFolderName != null) {
            mFolderName.setCursorVisible(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dismissEditingName();
            return true;
        }
        return false;
    }

    /**
     * The title takes the colour that reads on the wallpaper.
     */
    public void setFolderTitleColor() {
        if (mFolderName != null && mFolderIcon != null && mFolderIcon.getFolderName() != null) {
            mFolderName.setTextColor(mFolderIcon.getFolderName().getCurrentTextColor());
        }
    }

    // ---------------------------------------------------------------- the add button

    /**
     * Shows or hides the folder's buttons while its items are hidden or shown.
     */
    public void setButtonVisibility(boolean isChildViewVisible) {
        if (mFolderAddButton != null) {
            mFolderAddButton.setVisibility(isChildViewVisible ? VISIBLE : INVISIBLE);
        }
        if (mLiveFolderDetailBtn != null) {
            mLiveFolderDetailBtn.setVisibility(isChildViewVisible ? VISIBLE : INVISIBLE);
        }
    }

    public void closeFolderAdd() {
        if (mFolderAddButton != null) {
            mFolderAddButton.dismissFolderAddDialog();
        }
    }

    /**
     * Opens the dialog that adds apps to the folder (only apps of the folder's kind when so asked).
     */
    public void creatDialog() {
        if (mFolderAddButton != null) {
            mFolderAddButton.createDialog(mIsNeedCreateSameTypeDialog);
        }
    }

    public boolean getIsNeedCreateSameTypeDialog() {
        return mIsNeedCreateSameTypeDialog;
    }

    public void setIsNeedCreateSameTypeDialog(boolean isNeed) {
        mIsNeedCreateSameTypeDialog = isNeed;
    }

    public void setSameTypeDialogShow(boolean isShow) {
        if (mInfo != null) {
            mInfo.setIsSameTypeDialogShow(isShow);
        }
    }

    public boolean isLiveFolder() {
        return CloudFolderUtil.isLiveFolder(mInfo);
    }

    // ---------------------------------------------------------------- opening and closing

    public int getFolderState() {
        return mState;
    }

    public boolean getIsNeedAnim() {
        return mIsNeedAnim;
    }

    public AnimatorSet getAnimator() {
        return mAnimator;
    }

    public Optional<Animator> getFolderIconCloseAnimator() {
        return Optional.ofNullable(mFolderIconCloseAnimator);
    }

    public Drawable getBackGroundDrawable() {
        if (sBackgroundForBlur == null) {
            sBackgroundForBlur = getResources().getDrawable(R.drawable.folder_background, null);
        }
        return sBackgroundForBlur;
    }

    public int getFolderWidth() {
        return getMeasuredWidth() > 0 ? getMeasuredWidth() : getLayoutParams() == null ? 0 : getLayoutParams().width;
    }

    public int getFolderHeight() {
        return getMeasuredHeight() > 0 ? getMeasuredHeight() : getLayoutParams() == null ? 0 : getLayoutParams().height;
    }

    protected int getFolderWorkspaceHeight() {
        return mFolderWorkspace == null ? 0 : mFolderWorkspace.getMeasuredHeight();
    }

    public int getFolderWorkspaceMargin() {
        return mFolderWorkspaceMargin;
    }

    /**
     * The size of the window the folder opens in.
     */
    protected int[] getWindowWidthHeight() {
        View root = mLauncher == null ? null : mLauncher.getDragLayer();
        if (root != null && root.getWidth() > 0) {
            return new int[] {root.getWidth(), root.getHeight()};
        }
        return new int[] {getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels};
    }

    /**
     * Where a folder of the given size stands when centred in the window.
     */
    public int[] getFolderLayoutLeftAndTop(int width, int height) {
        int[] window = getWindowWidthHeight();
        return new int[] {Math.max((window[0] - width) / 2, 0), Math.max((window[1] - height) / 2, 0)};
    }

    /**
     * The top left of the folder's pages in the window.
     */
    public Point getShortcutContainerLeftAndTop() {
        int[] leftTop = getFolderLayoutLeftAndTop(getFolderWidth(), getFolderHeight());
        int top = leftTop[1] + mFolderNameHeight + mFolderWorkspaceMargin;
        return new Point(leftTop[0] + (mFolderWorkspace == null ? 0 : mFolderWorkspace.getPaddingLeft()), top);
    }

    /**
     * Opens the folder at its page pageIndex, growing out of its icon.
     */
    public void animateOpen(int pageIndex) {
        if (mInfo == null || mLauncher == null) {
            return;
        }
        mState = STATE_ANIMATING;
        setVisibility(VISIBLE);
        if (mFolderWorkspace != null) {
            int page = mIsRtl ? mFolderWorkspace.getChildCount() - 1 - pageIndex : pageIndex;
            mFolderWorkspace.setCurrentPage(Math.max(0, Math.min(page, mFolderWorkspace.getChildCount() - 1)));
        }
        if (mDragController != null && mFolderWorkspace != null) {
            mDragController.addDropTarget(this);
            mDragController.addDragListener(mFolderWorkspace);
        }
        // Its size comes from the window it opens in now (a fold or a turn since its last opening changes it), laid
        // out at once: the opening scales it from its laid-out width.
        int[] window = getWindowWidthHeight();
        measure(MeasureSpec.makeMeasureSpec(window[0], MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(window[1], MeasureSpec.AT_MOST));
        layout(getLeft(), getTop(), getLeft() + getMeasuredWidth(), getTop() + getMeasuredHeight());
        FolderAnimationHelper helper = FolderAnimationHelper.getInstance();
        helper.initFolderAnim(this, mLauncher.getDragLayer());
        helper.setFolderNameHeight(mFolderNameHeight);
        helper.setFolderWorkspaceMargin(mFolderWorkspaceMargin);
        Rect rect = new Rect();
        int[] leftTop = getFolderLayoutLeftAndTop(getFolderWidth(), getFolderHeight());
        rect.set(leftTop[0], leftTop[1], leftTop[0] + getFolderWidth(), leftTop[1] + getFolderHeight());
        mIsNeedAnim = true;
        helper.animateIn(mLauncher, rect, getBackGroundDrawable(), mFolderIcon, pageIndex);
        mInfo.setOpened(true);
        sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    /**
     * Closes the folder, shrinking into its icon when isAnimated, else at once.
     */
    public void animateClosed(boolean isAnimated, int pageIndex) {
        if (mLauncher == null) {
            return;
        }
        dismissEditingName();
        mIsNeedAnim = isAnimated;
        if (mInfo != null) {
            mInfo.setOpened(false);
        }
        // The page that the add dialog hid while the folder was open (FolderAddButton) shows again.
        LauncherVisibleUtils.setViewAlpha(mLauncher.getWorkspace().getCurrentDropLayout(), "animateClosed", 1f);
        FolderAnimationHelper.getInstance().animateOut(mLauncher, getBackGroundDrawable(), 1f, mFolderIcon);
        if (mFolderIcon != null) {
            mFolderIcon.animateClosed(isAnimated, pageIndex);
        }
        if (!isAnimated) {
            // The close's end at once: the page's depth and the background as closed, each listener told.
            FolderAnimationHelper.getInstance().endCurrentAnimation();
        }
    }

    public void endOpenAnimation() {
        if (mState == STATE_ANIMATING) {
            FolderAnimationHelper.getInstance().endCurrentAnimation();
        }
    }

    public void endCloseAnimation() {
        if (mAnimator != null && mAnimator.isRunning()) {
            mAnimator.end();
        }
        FolderAnimationHelper.getInstance().endCurrentAnimation();
    }

    @Override
    public void onFolderAnimationStart(boolean isOpen) {
        mState = STATE_ANIMATING;
        if (isOpen) {
            setButtonVisibility(false);
        }
    }

    @Override
    public void onFolderAnimationEnd(boolean isOpen) {
        com.huawei.android.launcher.accessbilityutils.TalkBackHelper.announceOpenCloseFolder(isOpen, getContext(),
                mFolderName, getItemCount());
        if (isOpen) {
            mState = STATE_OPEN;
            setButtonVisibility(true);
            setFocusOnFirstChild();
            return;
        }
        mState = STATE_NONE;
        if (mDragController != null && mFolderWorkspace != null) {
            mDragController.removeDropTarget(this);
            mDragController.removeDragListener(mFolderWorkspace);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        clearFocus();
        if (mFolderIcon != null) {
            mFolderIcon.setVisibility(VISIBLE);
        }
        if (getItemCount() <= 1) {
            replaceFolderWithFinalItem(false);
        }
    }

    private void setFocusOnFirstChild() {
        List<View> items = getItemsInReadingOrder();
        if (!items.isEmpty()) {
            items.get(0).requestFocus();
        }
    }

    @Override
    public void setWorkspaceScale(float scale) {
        if (mLauncher != null && mLauncher.getWorkspace() != null) {
            mLauncher.getWorkspace().setScaleX(scale);
            mLauncher.getWorkspace().setScaleY(scale);
        }
    }

    @Override
    public void setViewRect(float progress, Rect rect) {
        if (rect == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        setPivotX(0);
        setPivotY(0);
        setTranslationX(rect.left - getLeft());
        setTranslationY(rect.top - getTop());
        setScaleX(rect.width() / (float) getWidth());
        setScaleY(rect.height() / (float) getHeight());
    }

    @Override
    public void setBlurEffect(Drawable blur, boolean isBreathe) {
        setBackground(blur);
    }

    @Override
    public void setBlurAlpha(float blurAlpha) {
        if (getBackground() != null) {
            getBackground().setAlpha((int) (blurAlpha * 255));
        }
    }

    @Override
    public void setFolderAlpha(float folderAlpha) {
        setAlpha(folderAlpha);
    }

    /**
     * Prepares the icon to show again as the folder closes into it.
     */
    public void initShrinkAndFadeInFolderIcon(FolderIcon folderIcon, boolean isAnimate) {
        if (folderIcon == null) {
            return;
        }
        folderIcon.setVisibility(VISIBLE);
        if (isAnimate) {
            folderIcon.setAlpha(0f);
            folderIcon.setScaleX(0.5f);
            folderIcon.setScaleY(0.5f);
            // CardFolderAnimation.backToFolder plays the icon's way back with the folder's fade.
            mFolderIconCloseAnimator = growFolderIcon(folderIcon);
        }
    }

    /**
     * The icon grows back in as the folder closes into it.
     */
    public void shrinkAndFadeInFolderIcon(FolderIcon folderIcon, boolean isAnimate) {
        if (folderIcon == null) {
            return;
        }
        if (!isAnimate) {
            folderIcon.setAlpha(1f);
            folderIcon.setScaleX(1f);
            folderIcon.setScaleY(1f);
            return;
        }
        mFolderIconCloseAnimator = growFolderIcon(folderIcon);
        mFolderIconCloseAnimator.start();
    }

    private Animator growFolderIcon(FolderIcon folderIcon) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(folderIcon, View.ALPHA, 1f),
                ObjectAnimator.ofFloat(folderIcon, View.SCALE_X, 1f), ObjectAnimator.ofFloat(folderIcon, View.SCALE_Y, 1f));
        set.setDuration(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mFolderIconCloseAnimator = null;
            }
        });
        return set;
    }

    /**
     * After the folder closed, its icon previews the page it was closed on.
     */
    public void updateFolderIconShowInfo(int page, boolean isNeedAnim) {
        if (mFolderIcon == null) {
            return;
        }
        mFolderIcon.setPreviewShowPage(page);
        if (isNeedAnim) {
            mFolderIcon.setAlpha(0f);
            mFolderIcon.animate().alpha(1f).setDuration(150).start();
        }
        mFolderIcon.invalidate();
    }

    /**
     * A drop into the folder's icon ended; the folder's items are shown anew. During a drag out of this folder, it is the
     * dragged item coming back.
     */
    public void notifyDrop() {
        mIsDroppedOnIcon = mIsDragInProgress;
        mIsItemsInvalidated = true;
        if (mFolderIcon != null) {
            mFolderIcon.invalidate();
        }
    }

    /**
     * Lets go of the resources the folder holds when the launcher goes.
     */
    public void releaseResourcesOnDestroy() {
        if (mInfo != null) {
            mInfo.removeListener(this);
        }
        closeFolderAdd();
        if (mFolderWorkspace != null) {
            mFolderWorkspace.removeFolderWorkspaceBubbleIcon(true);
        }
    }

    // ---------------------------------------------------------------- clicks and drags

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof ShortcutInfo && mLauncher != null) {
            handleContinuityAppClick((ShortcutInfo) tag, view, mInfo);
            mLauncher.onClick(view);
        }
    }

    /**
     * An item of a folder that other devices share was clicked; subclasses open it there.
     */
    protected void handleContinuityAppClick(ShortcutInfo info, View view, Object targetFolderRef) {
        Logger.info(TAG + "click on " + info.getTitle() + " in " + targetFolderRef);
    }

    @Override
    public boolean onLongClick(View view) {
        // The open folder locks the pages against rearranges (FolderManager.openFolder), not its own apps against drags;
        // a card folder's apps are dragged from it closed too (Launcher.onLongClick).
        if (mLauncher == null || !(view.getTag() instanceof ShortcutInfo)
                || mState != STATE_OPEN && !CardFolderUtils.isInCardFolder(view)) {
            return true;
        }
        dismissEditingName();
        mCurrentDragInfo = (ShortcutInfo) view.getTag();
        mCurrentDragView = view;
        mIsDragInProgress = true;
        int[] cell = {mCurrentDragInfo.getCellX(), mCurrentDragInfo.getCellY()};
        setEmptyCell(cell[0], cell[1]);
        // with apps picked in edit mode, they gather as for a long press on the pages (Launcher.onLongClick)
        mLauncher.setLongClickedView(view);
        com.huawei.android.launcher.dragndrop.DragOptions options = mLauncher.showMenuForPressedIcon(view);
        mLauncher.pickPressedIcon(view, this);
        mLauncher.setupHatViews(false);
        mLauncher.getHatDropTargetBar().bringAboveOpenViews();
        mLauncher.getWorkspace().onDragStartedWithItem(view);
        mLauncher.getWorkspace().beginDragShared(view, this, options);
        // a card keeps the app's view, hidden, until it is bound again (CardFolder.onRemove, onAddToOriPosition)
        if (view.getParent() instanceof ShortcutAndWidgetContainer
                && view.getParent().getParent() instanceof CellLayout && !CardFolderUtils.isInCardFolder(view)) {
            ((CellLayout) view.getParent().getParent()).removeView(view);
        }
        mIsItemsInvalidated = true;
        mLauncher.gatherPickedIcons();
        return true;
    }

    /**
     * Where the folder takes a drag: the folder's width down to the last row that holds an app or the add button on
     * its fullest page (its pages stand as tall as the tallest, FolderWorkspace.onMeasure, so a drag turned to a page
     * of fewer rows stays in), at most to the foot of its pages (a full page's last row reaches below them, over the
     * page dots). The folder fills the window; below there a drag leaves the folder, which then closes.
     */
    @Override
    public void getHitRect(Rect outRect) {
        super.getHitRect(outRect);
        int bottom = 0;
        for (int page = 0; page < mFolderWorkspace.getChildCount(); page++) {
            for (View item : mFolderWorkspace.getItemsInFolderPage(page, true)) {
                Rect at = new Rect(0, 0, item.getWidth(), item.getHeight());
                offsetDescendantRectToMyCoords(item, at);
                bottom = Math.max(bottom, at.bottom);
            }
        }
        if (bottom > 0) {
            outRect.bottom = Math.min(outRect.bottom, outRect.top + Math.min(bottom, mFolderWorkspace.getBottom()));
        }
    }

    public boolean isDragInProgress() {
        return mIsDragInProgress;
    }

    /**
     * Forgets the item being dragged out of the folder.
     */
    public void forgetDragIcon() {
        mReorderAlarm.cancelAlarm();
        mExitAlarm.cancelAlarm();
        mCurrentDragInfo = null;
        mCurrentDragView = null;
        mIsDragInProgress = false;
    }

    @Override
    public void onDropCompleted(View target, DropTarget.DragObject dragObject, boolean isFlingToDelete,
            boolean isSuccess) {
        boolean isBackOnIcon = mIsDroppedOnIcon;
        // picked apps dropped on Uninstall: the folder stays while the dialog asks (a cancel brings them back)
        boolean isAsked = target instanceof DeleteDropTarget && dragObject.getIsDragMultiIcons();
        if (!isSuccess) {
            dragFailed(dragObject);
        } else if (target instanceof DeleteDropTarget && mCurrentDragInfo != null && mCurrentDragInfo.mItemType == 0
                && !dragObject.getIsDragMultiIcons()) {
            // An app dropped on Uninstall keeps its place, hidden, while it is asked, as on the pages: the uninstall
            // takes it out of the folder, a cancel shows it (Launcher.backToOriPosition); from a card, its view there.
            // Dragged with other picked apps, it left the folder with them and goes back with them
            // (HwLauncher.handleBatDismissUninstallDialog).
            (CardFolderUtils.isInCardFolder(mCurrentDragView) ? mCurrentDragView : putAtEmptyCell(mCurrentDragInfo))
                    .setVisibility(INVISIBLE);
        } else if (target != mFolderWorkspace && target != this && mCurrentDragInfo != null && mInfo != null) {
            // The item went elsewhere: it leaves the folder (dropped on the folder's own icon, it comes back to its
            // place when the icon's drop ends, and the folder stays).
            mIsDragInProgress = isBackOnIcon || isAsked;
            mInfo.remove(mCurrentDragInfo);
        }
        // cleared after dragFailed, whose way back through the icon (FolderIcon.onDrop, notifyDrop) sets it
        mIsDroppedOnIcon = false;
        forgetDragIcon();
        mIsItemsInvalidated = true;
        if (getItemCount() <= 1 && !isBackOnIcon && !isAsked) {
            replaceFolderWithFinalItem();
        }
        // the spring-loaded edit mode that the drag entered when it left the folder ends, as for a drag from the pages
        mLauncher.exitSpringLoaded();
    }

    /**
     * A drag out of the folder found no place: the item goes back.
     */
    public void dragFailed(DropTarget.DragObject dragObject) {
        if (dragObject == null) {
            return;
        }
        if (dragObject.getIsDragMultiIcons()) {
            // picked apps land where the drag was, as from the pages or a continuity folder
            // (DraggableWorkspace.relayoutWhenDropCompletedFail, ContinuityFolder.dragFailed); the pressed app leaves
            // the folder with them, unless it was not picked (a card's apps are not: MutilSelectedIcons.addOrRemoveIcon)
            boolean isPicked = false;
            for (MutilSelectedIcons.SelectedObject picked : mLauncher.getMutilSelectedIcons().getSelectedObjects()) {
                isPicked |= picked.getShortcutInfo() == dragObject.dragInfo;
            }
            if (isPicked && mInfo != null) {
                mInfo.remove((ShortcutInfo) dragObject.dragInfo);
            }
            mLauncher.getMutilSelectedIcons().dropAtWorkspace(mLauncher.getWorkspace().getCurrentDropLayout(), -100L);
            if (isPicked) {
                return;
            }
        }
        if (mState == STATE_OPEN) {
            onDrop(dragObject);
        } else if (mFolderIcon != null) {
            // The icon takes it back as an app that had left (FolderInfo.addToOriginal, in its place), but the folder still
            // holds it (it leaves only when it lands elsewhere): it leaves first, or it is there twice.
            if (dragObject.dragInfo instanceof ShortcutInfo && mInfo != null) {
                mInfo.remove((ShortcutInfo) dragObject.dragInfo);
            }
            mFolderIcon.onDrop(dragObject, true, false, null);
            // the icon takes the app back with no view to fly in, so the drag's view, left to its source, goes now
            mDragController.removeDragView(dragObject);
        }
    }

    @Override
    public boolean isDropEnabled() {
        return mState == STATE_OPEN;
    }

    @Override
    public boolean acceptDrop(DropTarget.DragObject dragObject) {
        return dragObject != null && dragObject.dragInfo instanceof ShortcutInfo
                && (!isFull() || dragObject.dragInfo == mCurrentDragInfo);
    }

    @Override
    public void onDragEnter(DropTarget.DragObject dragObject) {
        mExitAlarm.cancelAlarm();
        mReorderAlarm.cancelAlarm();
        if (mFolderWorkspace != null) {
            mFolderWorkspace.onDragEnter(dragObject);
        }
    }

    /**
     * The items of the page make room where the drag is held for a moment.
     */
    @Override
    public void onDragOver(DropTarget.DragObject dragObject) {
        CellLayout page = getCurrentPageLayout();
        if (page == null || dragObject == null) {
            return;
        }
        int x = dragObject.pointX - mFolderWorkspace.getLeft() - page.getLeft() + mFolderWorkspace.getScrollX();
        int y = dragObject.pointY - mFolderWorkspace.getTop() - page.getTop();
        int[] target = page.findNearestArea(x, y, 1, 1);
        if (target[0] < 0) {
            return;
        }
        int lastItem = page.getInnerChildCount();
        if (target[1] * mCellCountX + target[0] >= lastItem) {
            // Beyond the last item the empty cell stays last.
            return;
        }
        if (target[0] != mTargetCell[0] || target[1] != mTargetCell[1]) {
            mReorderAlarm.cancelAlarm();
            mTargetCell[0] = target[0];
            mTargetCell[1] = target[1];
            mReorderAlarm.setAlarm(REORDER_DELAY);
        }
    }

    /**
     * The drag left the folder: unless it ends, the folder closes after a moment so the item can go
     * onto the pages.
     */
    @Override
    public void onDragExit(DropTarget.DragObject dragObject) {
        mReorderAlarm.cancelAlarm();
        if (dragObject != null && !dragObject.isDragComplete) {
            mExitAlarm.setAlarm(EXIT_DELAY);
        }
    }

    private CellLayout getCurrentPageLayout() {
        if (mFolderWorkspace == null) {
            return null;
        }
        View page = mFolderWorkspace.getChildAt(mFolderWorkspace.getCurrentPage());
        return page instanceof CellLayout ? (CellLayout) page : null;
    }

    /**
     * Moves the items between the empty cell and the cell (cellX, cellY) one step, so that cell
     * becomes the empty one.
     */
    private void realTimeReorder(int cellX, int cellY) {
        CellLayout page = getCurrentPageLayout();
        if (page == null) {
            return;
        }
        mIsBeginReorder = true;
        int empty = mEmptyCell[1] * mCellCountX + mEmptyCell[0];
        int target = cellY * mCellCountX + cellX;
        int step = target > empty ? 1 : -1;
        for (int i = empty + step; step > 0 ? i <= target : i >= target; i += step) {
            View item = page.getChildAt(i % mCellCountX, i / mCellCountX);
            if (item == null || !(item.getLayoutParams() instanceof CellLayout.LayoutParams)) {
                continue;
            }
            int to = i - step;
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) item.getLayoutParams();
            page.markCellsAsUnoccupiedForView(item);
            lp.cellX = to % mCellCountX;
            lp.cellY = to / mCellCountX;
            page.markCellsAsOccupiedForView(item);
            item.requestLayout();
        }
        setEmptyCell(cellX, cellY);
        mIsItemsInvalidated = true;
        mIsBeginReorder = false;
    }

    /**
     * The dropped item joins the folder at the empty cell of the page shown.
     */
    @Override
    public void onDrop(DropTarget.DragObject dragObject) {
        if (dragObject == null || !(dragObject.dragInfo instanceof ShortcutInfo) || mInfo == null) {
            return;
        }
        View view = putAtEmptyCell((ShortcutInfo) dragObject.dragInfo);
        if (dragObject.dragView != null && mLauncher != null && view.getParent() != null) {
            mLauncher.getDragLayer().animateViewIntoPosition(dragObject.dragView, view);
        }
        mIsDragInProgress = false;
    }

    /** The item joins the folder at the empty cell of the page shown; its view (the dragged item's own) is returned. */
    private View putAtEmptyCell(ShortcutInfo item) {
        View view = item == mCurrentDragInfo && mCurrentDragView != null ? mCurrentDragView : createAndBindView(item);
        List<View> items = new ArrayList<>(getItemsInReadingOrder());
        items.remove(view);
        int screen = mIsRtl ? mFolderWorkspace.getChildCount() - 1 - getCurrentPage() : getCurrentPage();
        int position = screen * mPerPageMaxNum + mEmptyCell[1] * mCellCountX + mEmptyCell[0];
        items.add(Math.max(0, Math.min(position, items.size())), view);
        if (!mInfo.getFolderShortcutList().contains(item)) {
            mInfo.addNotRefreshCardfolderWorkspace(item);
        }
        if (view.getParent() instanceof ViewGroup && !(view.getParent() instanceof ShortcutAndWidgetContainer)) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        arrangeChildren(items);
        isCreateFolderAddIcon();
        return view;
    }

    @Override
    public void getLocationInDragLayer(int[] loc) {
        if (mLauncher != null && mLauncher.getDragLayer() != null) {
            mLauncher.getDragLayer().getLocationInDragLayer(this, loc);
        }
    }

    @Override
    public boolean isNeedHideSourceItem() {
        return true;
    }

    @Override
    public void removeViewFromLayout(View view) {
        if (view != null && view.getParent() instanceof ShortcutAndWidgetContainer
                && view.getParent().getParent() instanceof CellLayout) {
            ((CellLayout) view.getParent().getParent()).removeView(view);
            mIsItemsInvalidated = true;
        }
    }

    /** A picked app leaves the folder while the pick is dragged (MutilSelectedIcons' gather puts it back if it has no place). */
    @Override
    public void removeViewFromLayoutNotRefreshCardFoldewrWorkspace(View view) {
        if (mInfo != null && view != null && view.getTag() instanceof ShortcutInfo) {
            mInfo.removeNotRefreshCardfolderWorkspace((ShortcutInfo) view.getTag());
        }
    }
}
