package com.huawei.android.launcher.productive;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.android.launcher.DragSource;
import com.huawei.android.launcher.DropTarget;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.SmoothPagedView;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.folder.FolderAnimationListener;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.productive.rencent.utils.PcUtilities;

import java.util.List;

/**
 * An open folder of the PC desktop, shown in the desktop's drag layer: its name (editable), its
 * apps on pages of cells with the page dots under them, and the button that adds apps. It opens
 * from and closes into its icon with the folder animation; its state is 0 closed, 1 animating,
 * 2 open. It is the source of the drag of one of its apps out of it (PcWorkspace.startDrag).
 */
public class PcFolder extends LinearLayout implements FolderAnimationListener, DragSource {
    public static final int STATE_CLOSED = 0;

    public static final int STATE_ANIMATING = 1;

    public static final int STATE_OPEN = 2;

    private final PcHomeLauncher mLauncher;

    private final PcFolderEditText mFolderName;

    private final Pages mFolderWorkspace;

    private final PcBasePageIndicator mPageIndicator;

    private final LinearLayout mContent;

    private final PcFolderAddButton mAddButton;

    private PcFolderInfo mInfo;

    private PcFolderIcon mFolderIcon;

    private int mState = STATE_CLOSED;

    private boolean mIsEditingName;

    public PcFolder(PcHomeLauncher launcher) {
        super(launcher);
        mLauncher = launcher;
        setOrientation(VERTICAL);
        mFolderName = new PcFolderEditText(launcher, null);
        mFolderName.setFolder(this);
        mFolderName.setSingleLine(true);
        mFolderName.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                mIsEditingName = true;
            }
        });
        addView(mFolderName, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The content under the name: the pages, their dots and the add button, where a touch keeps the
        // folder open (PcDragLayer).
        mContent = new LinearLayout(launcher);
        mContent.setOrientation(VERTICAL);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mFolderWorkspace = new Pages(launcher);
        mContent.addView(mFolderWorkspace, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mPageIndicator = new PcBasePageIndicator(launcher, null);
        mContent.addView(mPageIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mAddButton = (PcFolderAddButton) LayoutInflater.from(launcher).inflate(R.layout.pc_folder_add_button, mContent, false);
        mAddButton.setFolder(this);
        mContent.addView(mAddButton);
    }

    /**
     * Takes the folder's data and its icon, and lays its apps out on pages.
     */
    public void bind(PcFolderInfo info, PcFolderIcon icon) {
        mInfo = info;
        mFolderIcon = icon;
        mFolderName.setText(info.getTitle());
        mFolderWorkspace.removeAllViews();
        List<ShortcutInfo> items = info.getFolderShortcutList();
        PcFolderCellLayout page = null;
        int index = 0;
        for (ShortcutInfo item : items) {
            if (page == null || index >= page.getCountX() * page.getCountY()) {
                page = new PcFolderCellLayout(getContext(), null);
                mFolderWorkspace.addView(page);
                index = 0;
            }
            View view = mLauncher.createShortcut(R.layout.application, page, item);
            int cellX = index % page.getCountX();
            int cellY = index / page.getCountX();
            page.addViewToCellLayout(view, -1, (int) item.getId(),
                    new PcCellLayout.LayoutParams(cellX, cellY, 1, 1), true);
            index++;
        }
        if (page != null) {
            // The pages are as wide as their grid and as high as the rows that the apps take.
            int rows = Math.min(page.getCountY(), (items.size() + page.getCountX() - 1) / page.getCountX());
            mFolderWorkspace.setLayoutParams(new LayoutParams(page.getPaddingLeft() + page.getPaddingRight()
                    + page.getCountX() * page.getCellWidth(), page.getPaddingTop() + page.getPaddingBottom()
                    + rows * page.getCellHeight()));
        }
    }

    public PcFolderInfo getInfo() {
        return mInfo;
    }

    public PcFolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    public int getFolderState() {
        return mState;
    }

    public int getCurrentPage() {
        return mFolderWorkspace.getCurrentPage();
    }

    public Pages getAllFolderWorkspace() {
        return mFolderWorkspace;
    }

    public View getFolderContent() {
        return mContent;
    }

    public PcFolderEditText getFolderName() {
        return mFolderName;
    }

    public View getEditTextRegion() {
        return mFolderName;
    }

    public PcBasePageIndicator getFolderPageIndicator() {
        return mPageIndicator;
    }

    /** The PC folders have no detail panel of a live folder. */
    public View getLiveFolderDetailBtn() {
        return null;
    }

    /** A live folder (a cloud or continuity folder) fills itself from a service, as the phone's folder answers. */
    public boolean isLiveFolder() {
        return CloudFolderUtil.isLiveFolder(mInfo);
    }

    public boolean isEditingName() {
        return mIsEditingName;
    }

    /**
     * Ends the editing of the name: the name typed becomes the folder's title, saved with it.
     */
    public void dismissEditingName() {
        if (!mIsEditingName) {
            return;
        }
        mIsEditingName = false;
        CharSequence name = mFolderName.getText();
        if (mInfo != null && name != null && !name.toString().equals(String.valueOf(mInfo.getTitle()))) {
            mInfo.setTitle(name.toString());
            PcModelWriter.updateItemInDatabase(mLauncher, mInfo);
            mInfo.itemsChanged();
        }
        mFolderName.clearFocus();
    }

    /** Leaves the folder's editing: the name is kept and the add dialog closes. */
    public void exitFolderEditingMode() {
        dismissEditingName();
        closeFolderAdd();
    }

    /**
     * A folder left with one app gives its place to that app, an open one closing; one left empty goes away. Once: not
     * after its icon left the page (a removal told again would lay the app out twice).
     */
    public void replaceFolderWithFinalItem() {
        PcWorkspace workspace = mLauncher.getWorkspace();
        // nor a cloud folder (type 3) with one app, or a continuity one empty, which the loader keeps
        if (mInfo == null || workspace == null || mInfo.getFolderShortcutCount() > 1 || mFolderIcon.getParent() == null
                || mInfo.getItemType() == 3 && (mInfo.getFolderShortcutCount() == 1 || CloudFolderUtil.isContinuityFolder(mInfo.getAppId()))) {
            return;
        }
        if (mState == STATE_OPEN) {
            mLauncher.closeFolder(this);
        }
        PcCellLayout page = workspace.getScreenById(mInfo.getScreenId());
        if (mInfo.getFolderShortcutCount() == 1 && page != null) {
            ShortcutInfo finalItem = mInfo.getFolderShortcutList().get(0);
            GridCell cell = new GridCell(mInfo.getContainer(), mInfo.getScreenId(), mInfo.getCellX(), mInfo.getCellY());
            PcModelWriter.updateItemInDatabase(mLauncher, finalItem, cell);
            workspace.addInScreen(mLauncher.createShortcut(R.layout.application, page, finalItem), finalItem);
        }
        // The icon goes after its app took its cell, so the app stands in the folder's place.
        View icon = workspace.getViewForTag(mInfo);
        if (icon != null) {
            workspace.removeViewFromCellLayout(icon);
        }
        PcFolderManager.removeFolderData(mLauncher, mInfo, false);
    }

    /**
     * An app dragged out of the folder and dropped leaves it (a folder left with one app gives its
     * place to that app); one not dropped shows again in its cell.
     */
    @Override
    public void onDropCompleted(View target, DropTarget.DragObject d, boolean isFlingToDelete, boolean success) {
        if (success && mInfo != null) {
            mInfo.remove((ShortcutInfo) d.dragInfo);
            replaceFolderWithFinalItem();
        } else if (mInfo != null) {
            bind(mInfo, mFolderIcon);
        }
    }

    public void closeFolderAdd() {
        mAddButton.dismissFolderAddDialog();
    }

    /** Closes what the folder shows over itself: the editing of its name. */
    public void dismissDialog() {
        dismissEditingName();
    }

    /**
     * Opens the folder from its icon: it grows from the icon's centre to its size (as wide as its
     * pages, as high as what it shows) in the middle of the drag layer.
     */
    public void animateOpen() {
        mState = STATE_ANIMATING;
        mInfo.setOpened(true);
        PcFolderAnimationHelper helper = PcFolderAnimationHelper.getInstance();
        helper.initFolderAnim(this, mLauncher.getPcDragLayer());
        Rect iconRect = new Rect();
        if (mFolderIcon != null) {
            mFolderIcon.getGlobalVisibleRect(iconRect);
        }
        helper.setCenter(iconRect.centerX(), iconRect.centerY());
        View layer = mLauncher.getPcDragLayer();
        measure(MeasureSpec.makeMeasureSpec(Math.max(mFolderWorkspace.getLayoutParams().width, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(layer.getHeight(), MeasureSpec.AT_MOST));
        Rect rect = new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight());
        rect.offset((layer.getWidth() - rect.width()) / 2, (layer.getHeight() - rect.height()) / 2);
        helper.animateIn(mLauncher, rect, PcUtilities.getBlurDrawableCache(mLauncher));
    }

    /**
     * Closes the folder into its icon; without animation it goes at once.
     */
    public void animateClosed(boolean isAnimate) {
        dismissEditingName();
        if (isAnimate) {
            mState = STATE_ANIMATING;
            PcFolderAnimationHelper helper = PcFolderAnimationHelper.getInstance();
            helper.initFolderAnim(this, mLauncher.getPcDragLayer());
            helper.animateOut(mLauncher, PcUtilities.getBlurDrawableCache(mLauncher), 1f);
        } else {
            onFolderAnimationEnd(false);
        }
    }

    public void endOpenAnimation() {
        if (mState == STATE_ANIMATING) {
            PcFolderAnimationHelper.getInstance().endCurrentAnimation();
        }
    }

    @Override
    public void onFolderAnimationStart(boolean isOpen) {
        mState = STATE_ANIMATING;
    }

    @Override
    public void onFolderAnimationEnd(boolean isOpen) {
        if (isOpen) {
            mState = STATE_OPEN;
            return;
        }
        mState = STATE_CLOSED;
        if (mInfo != null) {
            if (mInfo.isOpened()) {
                // the open folder's lock on the desktop's drags (PcFolderManager.openFolder) goes with it, however it closed
                mLauncher.setLockRearrange(false);
            }
            mInfo.setOpened(false);
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void setWorkspaceScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    /** The folder takes the rect that the animation gives it at this step. */
    @Override
    public void setViewRect(float progress, Rect rect) {
        setX(rect.left);
        setY(rect.top);
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && (lp.width != rect.width() || lp.height != rect.height())) {
            lp.width = rect.width();
            lp.height = rect.height();
            setLayoutParams(lp);
        }
    }

    /** The folder is drawn over the blurred desktop. */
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
     * The pages of the folder's apps, one PcFolderCellLayout each.
     */
    public static class Pages extends SmoothPagedView {
        public Pages(Context context) {
            super(context, (AttributeSet) null);
            // The pages are measured and laid out as pages, as the desktop's are.
            setDataIsReady();
        }

        @Override
        public void snapToPage(int whichPage) {
            super.snapToPage(whichPage);
        }

        @Override
        public void syncPages() {
        }

        @Override
        public void syncPageItems(int page, boolean immediate) {
        }
    }
}
