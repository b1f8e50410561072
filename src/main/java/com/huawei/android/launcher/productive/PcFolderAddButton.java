/*
 * A folder's add button opens a dialog where the user picks which apps the folder should hold,
 * then applies the choice. A click builds a FolderAdd picker loaded with the folder's apps and
 * shows it in an AlertDialog, whose title shows the folder name and the picked count. OK calls
 * updateFolder, which adds picked apps to the folder and moves unpicked ones back to the desktop,
 * working on a snapshot of the folder's shortcuts. mAlertDialog is non-null only while a dialog is
 * open, which keeps a second click from opening another one.
 */
package com.huawei.android.launcher.productive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FolderAdd;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.LauncherApplication;
import com.huawei.android.launcher.R;
import com.huawei.android.launcher.Settings;
import com.huawei.android.launcher.ShortcutInfo;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.download.DownloadCutInfo;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.model.bean.app.UserAppPackage;
import com.huawei.android.launcher.productive.utils.PcUtils;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.PackageManagerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public class PcFolderAddButton extends BubbleTextView implements View.OnClickListener {
    private Context mContext;

    private Drawable mFolderAddIcon;

    private PcHomeLauncher mLauncher;

    private PcFolder mFolder;

    private FolderInfo mInfo;

    private AlertDialog mAlertDialog;

    private List<ItemInfo> mItems = null;

    private int mTotalFolderAddedItemSize;

    private boolean mIsNeedResetDock = false;

    public PcFolderAddButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The context must be a PcHomeLauncher; any other context fails this cast.
        mLauncher = (PcHomeLauncher) context;
        // Shared workspace item list; deleteItemFromFolder puts shortcuts moved out of the folder
        // at its front.
        mItems = PcLauncherModel.getWorkspaceItems();
    }

    public void setFolder(PcFolder folder) {
        mFolder = folder;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(this);
        // A theme drawable takes priority; the built-in icon is only the fallback when the theme
        // has none.
        mFolderAddIcon = ResourcesEx.getThemeDrawableByName(((Activity) mLauncher).getResources(), "folder_add_icon.png");
        if (mFolderAddIcon == null) {
            mFolderAddIcon = ((Activity) mLauncher).getResources().getDrawable(R.drawable.folder_add_icon);
        }
        mFolderAddIcon = PcUtils.scaleThemeDrawable(getContext(), mFolderAddIcon);
        setCompoundDrawablesWithIntrinsicBounds(null, mFolderAddIcon, null, null);
    }

    @Override
    public void onClick(View v) {
        // While the model is still loading the workspace, a click does nothing, so the picker
        // never loads from a half-built model.
        if (mLauncher.getModel().isLoadingWorkspace()) {
            return;
        }
        createDialog();
    }

    private AlertDialog.Builder resetStyleForDialog() {
        // Pads and full displays get their own dialog style; other devices use the default dialog
        // theme.
        if (Utilities.isPadOrFullDisplay()) {
            return new AlertDialog.Builder(mLauncher, R.style.Pad_FolderAddDialog);
        }
        return new AlertDialog.Builder(mLauncher);
    }

    private void createDialog() {
        // Set before the open-dialog check because getDialogTitle and the title listener read mInfo.
        mInfo = mFolder.getInfo();
        if (mAlertDialog != null) {
            return;
        }
        // Stops the soft keyboard from opening when this view takes focus.
        setShowSoftInputOnFocus(false);
        Optional<FolderAdd> optionalFolderAdd = FolderAdd.fromXml(mLauncher);
        // If the picker layout cannot be inflated, no dialog is shown and mAlertDialog stays null,
        // so a later click tries again.
        if (!optionalFolderAdd.isPresent()) {
            return;
        }
        FolderAdd folderAdd = optionalFolderAdd.get();
        folderAdd.setLauncher(mLauncher);
        // The picker's grids mark the apps tapped (the limit checked there) and tell the count picked.
        folderAdd.setChangeTitleListener((listType, count, isOnlySameType) -> {
            if (mAlertDialog != null) {
                mAlertDialog.setTitle(getDialogTitle(count));
            }
        });
        folderAdd.loadApps(mInfo);
        // The most apps the user may pick, excluding cloud apps already in the folder; it is the
        // second number in the title. For example, a limit of 9 with 2 cloud apps gives 7.
        mTotalFolderAddedItemSize = folderAdd.getFolderMaxItems() - folderAdd.getCloudAppCountInFolder();
        // The first title counts the apps already marked when the picker loads.
        String title = getDialogTitle(folderAdd.getmExistShortcutIndexs().size());
        AlertDialog.Builder builder = resetStyleForDialog();
        builder.setTitle(title);
        builder.setView(folderAdd);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok_string_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int id) {
                Logger.info("BubbleTextView", "onClick() Positive button of folder add dialog is pressed.");
                updateFolder(folderAdd);
            }
        });
        mAlertDialog = builder.create();
        // Clearing the field on dismiss, whether by OK, Cancel or back, lets the next click build
        // a fresh dialog.
        mAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mAlertDialog = null;
            }
        });
        mAlertDialog.show();
    }

    public void dismissFolderAddDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Predicts the picked count when an app is tapped and updates the dialog title to match; it
     * does not change the selection itself.
     */
    private class AppsItemClickListener implements AdapterView.OnItemClickListener {
        private int mFolderMaxItems;

        private FolderAdd mFolderAdd;

        AppsItemClickListener(FolderAdd folderAdd) {
            mFolderAdd = folderAdd;
            // Same limit as mTotalFolderAddedItemSize: the folder's maximum minus the cloud apps
            // already in it.
            mFolderMaxItems = folderAdd.getFolderMaxItems() - folderAdd.getCloudAppCountInFolder();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            boolean isChecked = mFolderAdd.getmSelectedRecord().get(pos);
            List<Integer> indexs = mFolderAdd.getmExistShortcutIndexs();
            int addToFolderCount = indexs.size();
            // Once the limit is reached, only taps on unchecked apps are refused with a toast, so
            // checked apps can still be unchecked.
            if (mFolderMaxItems <= addToFolderCount  && !isChecked) {
                LauncherApplication.showToast(mContext.getString(R.string.progressive_max_app_reached), 0);
            } else {
                if (pos >= mFolderAdd.getmApps().size() || pos < 0) {
                    Logger.err("BubbleTextViewonItemClick : position[" + pos + "] is index crossing.");
                    return;
                }
                ItemInfo info = mFolderAdd.getmApps().get(pos);
                if (info instanceof ShortcutInfo && FolderAdd.isCouldFolderUninstalledInfo((ShortcutInfo) info, mInfo)) {
                    return;
                }
                // The new count is the current one, minus 1 if the tapped app was picked and plus
                // 1 otherwise. For example, with 3 picked, tapping a picked app titles the dialog
                // with 2.
                if (indexs.indexOf(pos) != -1) {
                    addToFolderCount--;
                    Utilities.sendAccessibilityEvent(mContext.getString(R.string.accessibility_item_removed));
                } else {
                    addToFolderCount++;
                    Utilities.sendAccessibilityEvent(mContext.getString(R.string.accessibility_item_added));
                }
                String title = getDialogTitle(addToFolderCount);
                if (mAlertDialog != null) {
                    mAlertDialog.setTitle(title);
                }
            }
        }
    }

    private String getDialogTitle(int count) {
        String folderTitle;

        CharSequence seq = mInfo.getTitle();
        // A null or empty folder title falls back to the default folder name.
        if (seq == null || "".equals(seq)) {
            folderTitle = getResources().getString(R.string.productive_item_folder_name);
        } else {
            folderTitle = mInfo.getTitle().toString();
        }
        folderTitle = formatDialogTitle(folderTitle);
        String title = String
                .format(Locale.ROOT, mContext.getString(R.string.folder_add_prompt), folderTitle, count, mTotalFolderAddedItemSize);
        return title;
    }

    private String formatDialogTitle(String title) {
        // The integer resource is passed as the available width, measured with a default
        // TextPaint, so long names are cut and end in an ellipsis.
        return TextUtils
                .ellipsize(title, new TextPaint(), mContext.getResources().getInteger(R.integer.pc_max_folder_name_length),
                        TextUtils.TruncateAt.valueOf("END_SMALL")).toString();
    }

    private void updateFolder(FolderAdd folderAdd) {
        // Without a workspace, neither adding nor moving apps to the desktop can happen, so the
        // choice is dropped.
        PcWorkspace workspace = mLauncher.getPcHomeDialog().getWorkspace();
        if (workspace == null) {
            return;
        }
        List<Integer> indexs = folderAdd.getmExistShortcutIndexs();
        int addToFolderCount = indexs.size();
        List<ShortcutInfo> folderContainInfo = mInfo.getFolderShortcutList();
        // A copy, because deleteItemFromFolder removes from mInfo while this list is walked by
        // index.
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>(folderContainInfo);
        int folderRemoveIndex = shortcutInfoList.size();
        // With nothing picked, unpicked folder apps go to the desktop one by one. The walk stops
        // once the folder holds a single shortcut, or when a desktop add fails (-1).
        if (addToFolderCount == 0) {
            int removedIndex = 0;
            for (int i = 0; i < folderRemoveIndex; i++) {
                removedIndex = deleteItemFromFolder(indexs, folderAdd.getmApps(), shortcutInfoList, workspace, removedIndex);
                if (mInfo.getFolderShortcutCount() == 1 || removedIndex == -1) {
                    break;
                }
            }
        } else {
            updateFolderFromAddDialog(folderAdd, indexs, addToFolderCount, shortcutInfoList, folderRemoveIndex);
        }
    }

    private void updateFolderFromAddDialog(FolderAdd folderAdd, List<Integer> indexs, int addToFolderCount,
            List<ShortcutInfo> shortcutInfoList, int folderRemoveIndex) {
        // Position in the snapshot of the next original folder app to check for removal.
        int deleteIndexShortcutInfo = 0;
        int folderMaxItems = folderAdd.getFolderMaxItems();
        PcWorkspace workspace = mLauncher.getPcHomeDialog().getWorkspace();
        outer:
        for (int i = 0; i < addToFolderCount; i++) {
            // When the folder is full, the index is stepped back so the same pick is retried once
            // a slot is free. For example, with a limit of 4, four apps inside, one new pick and
            // one app unchecked: the pick finds the folder full, the while loop moves the
            // unchecked app out, and the retry adds the pick.
            if (folderMaxItems > mInfo.getFolderShortcutCount()) {
                addItemToFolder(indexs, folderAdd.getmApps(), shortcutInfoList, workspace, i);
            } else {
                // Folder is full: retry this index once a slot has been freed.
                i--;
            }
            // Nothing left to remove while the very first pick is still blocked means no slot can
            // be freed, so adding stops.
            if (folderRemoveIndex == deleteIndexShortcutInfo && i == -1) {
                break;
            }
            // Removal runs when the folder is full, and on the last pick, to clear every remaining
            // unpicked original.
            while (folderMaxItems == mInfo.getFolderShortcutCount() || i == addToFolderCount - 1) {
                if (folderRemoveIndex == deleteIndexShortcutInfo) {
                    break;
                }
                deleteIndexShortcutInfo =
                        deleteItemFromFolder(indexs, folderAdd.getmApps(), shortcutInfoList, workspace, deleteIndexShortcutInfo);
                if (deleteIndexShortcutInfo != -1) {
                    // Every original app was checked and the folder is still full, so no pick left
                    // can fit.
                    if (folderRemoveIndex == deleteIndexShortcutInfo && folderMaxItems == mInfo.getFolderShortcutCount()) {
                        break outer;
                    }
                } else {
                    break outer;
                }
            }
        }
        // Moving apps into the folder can leave desktop screens empty; those screens are removed.
        workspace.findAndRemoveBlankScreens();
        PcCellLayout pcCellLayout = workspace.getCurrentDropLayout();
        if (pcCellLayout != null && Float.compare(0.0f, pcCellLayout.getAlpha()) != 0) {
            pcCellLayout.setAlpha(0.0f);
        }
    }

    private int deleteItemFromFolder(List<Integer> indexs, List<ItemInfo> allApps, List<ShortcutInfo> shortcutInfoList,
            PcWorkspace workspace, int deleteIndexShortcutInfo) {
        // An index outside the snapshot gives 0 instead of -1, so callers keep going.
        if (deleteIndexShortcutInfo >= shortcutInfoList.size() || deleteIndexShortcutInfo < 0) {
            Logger.err("BubbleTextViewdeleteItemFromFolder : deleteToIndex[" + deleteIndexShortcutInfo + "] is index crossing.");
            return 0;
        }
        ShortcutInfo removedShortcutInfo = shortcutInfoList.get(deleteIndexShortcutInfo);
        // Items whose type is 10000 stay in the folder and are skipped.
        if (removedShortcutInfo.getItemType() == 10000) {
            return ++deleteIndexShortcutInfo;
        }
        // Apps that are still picked, and the items FolderAdd.isCouldFolderUninstalledInfo
        // reports, stay in the folder.
        if (indexs.contains(allApps.indexOf(removedShortcutInfo)) || FolderAdd.isCouldFolderUninstalledInfo(removedShortcutInfo, mInfo)) {
            return ++deleteIndexShortcutInfo;
        }
        // The app leaves the folder only after the desktop accepts it. A failure returns -1, which
        // makes both callers stop removing.
        if (!workspace.addAppToDesktop(removedShortcutInfo, false)) {
            LauncherApplication.showToast(R.string.stat_notify_add_to_desktop_failed, 0);
            return -1;
        }
        Logger.info("BubbleTextView", "deleteItemFromFolder() Add app to Desktop successfully.");
        mInfo.remove(removedShortcutInfo);
        // The contains check keeps the shared list free of duplicates when an app goes in and out
        // of the folder more than once.
        if (!mItems.contains(removedShortcutInfo)) {
            mItems.add(0, removedShortcutInfo);
        }
        PcFolderManager.getInstance().setNeedEmptyFolder(false);
        // The return value is always the next snapshot position, whether the app was moved or
        // skipped.
        return ++deleteIndexShortcutInfo;
    }

    private boolean isIgnoreAdd(List<Integer> indexs, List<ItemInfo> allApps, int indexShortcutInfo) {
        // A null list gives false; addItemToFolder has already returned on nulls before calling
        // this.
        if (indexs == null || allApps == null) {
            Logger.warn("BubbleTextView", "isIgnoreAdd input param is null.");
            return false;
        }
        if ((indexShortcutInfo >= indexs.size()) || (indexs.get(indexShortcutInfo) >= allApps.size()) || indexs.get(
                indexShortcutInfo) < 0) {
            Logger.err("BubbleTextViewaddItemToFolder : existShortcutInfoIndexs.get(i)[" + indexs.get(indexShortcutInfo)
                    + "] is index crossing.");
            return true;
        }
        ItemInfo item = allApps.get(indexs.get(indexShortcutInfo));
        // A download placeholder whose app is now installed is not added.
        if (item instanceof DownloadCutInfo && PackageManagerHelper.isAppInstalled(mContext,
                new UserAppPackage(((DownloadCutInfo) item).getDownloadAppId(), item.getUser()))) {
            return true;
        }
        return false;
    }

    private void addItemToFolder(List<Integer> indexs, List<ItemInfo> allApps, List<ShortcutInfo> shortcutInfoList,
            PcWorkspace workspace, int indexShortcutInfo) {
        if (indexs == null || allApps == null || shortcutInfoList == null || workspace == null) {
            Logger.warn("BubbleTextView", "addItemToFolder input param is null.");
            return;
        }
        if (indexShortcutInfo < 0 || indexShortcutInfo >= indexs.size()) {
            Logger.warn("BubbleTextView", "addItemToFolder indexShortcutInfo invalid.");
            return;
        }
        if (isIgnoreAdd(indexs, allApps, indexShortcutInfo)) {
            return;
        }
        int indexAllApps = indexs.get(indexShortcutInfo);
        if (indexAllApps < 0 || indexAllApps >= allApps.size()) {
            Logger.warn("BubbleTextView", "addItemToFolder indexAllApps invalid.");
            return;
        }
        ItemInfo itemInfo = allApps.get(indexAllApps);
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            // Apps already in the folder's snapshot are left where they are.
            if (shortcutInfoList.contains(shortcutInfo)) {
                return;
            }
            PcCellLayout oldCellLayout = null;
            // For items in any container other than -101, the view is looked up on the screen that
            // holds them and removed from there before the item joins the folder.
            if (shortcutInfo.getContainer() != -101L) {
                oldCellLayout = workspace.getScreenById(shortcutInfo.getScreenId());
                mIsNeedResetDock = false;
            }
            // this is necessary to remove item from old CellLayout (the items after it move up).
            if (oldCellLayout != null) {
                workspace.removeViewFromCellLayout(mIsNeedResetDock ? null : oldCellLayout.getChildAt(shortcutInfo.getCellX(), shortcutInfo.getCellY()));
            }
            if (mInfo != null) {
                // Saved in the folder after its apps, as an app dropped on the folder.
                PcModelWriter.addOrUpdateItemInDatabase(mContext, shortcutInfo,
                        new GridCell(mInfo.getId(), 0, mInfo.getFolderShortcutCount(), 0));
                mInfo.add(shortcutInfo);
            }
        }
    }

    @Override
    public boolean showContextMenu(float x, float y) {
        // When the productivity dock is enabled, this button shows no context menu.
        if (Settings.isProductivityDockEnable()) {
            return false;
        }
        return super.showContextMenu(x, y);
    }
}
