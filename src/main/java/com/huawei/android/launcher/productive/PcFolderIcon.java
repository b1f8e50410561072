package com.huawei.android.launcher.productive;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.continuityfolder.CloudFolderUtil;
import com.huawei.android.launcher.folder.FolderInfoListener;
import com.huawei.android.launcher.hifolder.HiFolder;
import com.huawei.android.launcher.productive.rightclickmenu.PcRightMenuListener;

import java.util.List;

/**
 * The icon of a folder on the PC desktop: the icons of its first apps, two by two, over its
 * name. A click opens the folder (PcFolderManager); the folder is made with the icon.
 */
public class PcFolderIcon extends LinearLayout implements FolderInfoListener {
    private static final int PREVIEW_COLUMNS = 2;

    private static final int PREVIEW_ITEMS = PREVIEW_COLUMNS * PREVIEW_COLUMNS;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private final Rect mItemRect = new Rect();

    private PcFolderInfo mInfo;

    PcFolder mFolder;

    private TextView mTitle;

    private HiFolder mHiFolder;

    private boolean mIsFolderCreating;

    private boolean mIsReturnHomeDoing;

    public PcFolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Makes the icon of a folder for a page of the desktop, with its folder.
     *
     * @param layoutId the layout of the icon, whose root is a PcFolderIcon
     */
    public static PcFolderIcon fromXml(int layoutId, PcHomeLauncher launcher, PcCellLayout group, PcFolderInfo info) {
        PcFolderIcon icon = (PcFolderIcon) LayoutInflater.from(launcher).inflate(layoutId, group, false);
        icon.mInfo = info;
        icon.setTag(info);
        icon.mTitle = icon.findViewById(R.id.pc_folder_icon_title);
        icon.onTitleChanged(info.getTitle());
        icon.mFolder = new PcFolder(launcher);
        icon.mFolder.bind(info, icon);
        info.setPcHomeFolderIcon(icon);
        // A live folder's recommendation panel, made as the phone's folder icon makes its own (with the phone's
        // launcher, whose views it uses), placed where the desktop's drag layer lays out its own views.
        if (CloudFolderUtil.isLiveFolder(info) && Launcher.getLauncher() != null) {
            icon.mHiFolder = (HiFolder) LayoutInflater.from(Launcher.getLauncher()).inflate(
                    com.huawei.android.launcher.R.layout.hifolder_layout, null, false);
            PcDragLayer.LayoutParams params = new PcDragLayer.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setIsCustomPosition(true);
            icon.mHiFolder.setLayoutParams(params);
            icon.mHiFolder.bindInfo(info);
            icon.mHiFolder.setPosition();
        }
        info.addListener(icon);
        icon.setOnClickListener(view -> PcFolderManager.getInstance().handleFolderClick(icon));
        // The mouse: a right click opens the folder's menu, as on the desktop's app icons.
        icon.setOnGenericMotionListener(PcRightMenuListener.getInstance());
        // A long press drags the folder to another cell, as the desktop's app icons.
        icon.setOnLongClickListener(view -> launcher.getWorkspace() != null && launcher.getWorkspace().startDrag(view));
        PcCellNumCalculator.getInstance(launcher).setFolderIconSize(icon);
        // The name stands under the preview of the apps (an icon's square), as an app's under its icon.
        ((MarginLayoutParams) icon.mTitle.getLayoutParams()).topMargin += calculatePreviewSizeNotEdge(launcher);
        return icon;
    }

    /** The size of the preview of a folder's apps: the size of an icon of the desktop. */
    public static int calculatePreviewSizeNotEdge(PcHomeLauncher launcher) {
        return (int) PcCellNumCalculator.getInstance(launcher).getIconSize(false);
    }

    public PcFolderInfo getInfo() {
        return mInfo;
    }

    public PcFolder getFolder() {
        return mFolder;
    }

    /** The recommendation panel of a live folder, or null. */
    public HiFolder getHiFolder() {
        return mHiFolder;
    }

    public boolean getIsFolderCreating() {
        return mIsFolderCreating;
    }

    public void setIsFolderCreating(boolean isFolderCreating) {
        mIsFolderCreating = isFolderCreating;
    }

    /** Whether the icon is the target of the animation back to the desktop (it is then hidden). */
    public void setReturnHomeIsDoing(boolean isDoing) {
        mIsReturnHomeDoing = isDoing;
        invalidate();
    }

    /**
     * Updates the mark (e.g. of the trust space) of the folder's apps of a package.
     */
    public void updateFolder(String packageName, String flag) {
        if (mInfo == null) {
            return;
        }
        for (ShortcutInfo info : mInfo.getFolderShortcutList()) {
            ComponentName component = info.getComponent();
            if (component != null && component.getPackageName().equals(packageName)) {
                PcMarkBitmapUtils.addOrRemoveMarkIconInContainer(info, flag);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mInfo == null || mIsReturnHomeDoing) {
            return;
        }
        int size = calculatePreviewSizeNotEdge(PcHomeLauncher.getLauncher(getContext()));
        int cell = size / PREVIEW_COLUMNS;
        int left = (getWidth() - size) / 2;
        List<ShortcutInfo> items = mInfo.getFolderShortcutList();
        for (int i = 0; i < Math.min(PREVIEW_ITEMS, items.size()); i++) {
            Bitmap icon = items.get(i).getIcon();
            if (icon == null) {
                continue;
            }
            int x = left + (i % PREVIEW_COLUMNS) * cell;
            int y = getPaddingTop() + (i / PREVIEW_COLUMNS) * cell;
            mItemRect.set(x, y, x + cell, y + cell);
            canvas.drawBitmap(icon, null, mItemRect, mPaint);
        }
    }

    @Override
    public void onAdd(ShortcutInfo info) {
        mFolder.bind(mInfo, this);
        invalidate();
    }

    @Override
    public void onRemove(ShortcutInfo info) {
        mFolder.bind(mInfo, this);
        invalidate();
        // a folder left with one app (e.g. by its add dialog) gives its cell to that app at once
        mFolder.replaceFolderWithFinalItem();
    }

    @Override
    public void onAddNotRefreshCardFolderWorkspace(ShortcutInfo item) {
        onAdd(item);
    }

    @Override
    public void onRemoveNotRefreshCardFolderWorkspace(ShortcutInfo item) {
        onRemove(item);
    }

    @Override
    public void onAddToOriPosition(ShortcutInfo item) {
        onAdd(item);
    }

    @Override
    public void onRemoveSdCardApps(List<ShortcutInfo> list) {
        mFolder.bind(mInfo, this);
        invalidate();
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        setContentDescription(title);
        mTitle.setText(title);
    }

    @Override
    public void onItemsChanged() {
        invalidate();
    }
}
