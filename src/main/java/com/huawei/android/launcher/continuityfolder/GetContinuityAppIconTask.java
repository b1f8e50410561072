/*
 * Fetches a continuity app's icon off the UI thread and applies it to that item's launcher view.
 * The constructor keeps only weak references to the view and folder, so the task does nothing once
 * either is gone. doInBackground reads the ContinuityCutInfo from the view's tag and downloads the
 * image. It then fills the info's icon fields or marks the item for a later refresh, and queues a
 * database write for the item's cell. onPostExecute, on the UI thread, sets the icon on the view
 * and on a second icon view if present, then redraws the folder icon.
 */
package com.huawei.android.launcher.continuityfolder;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.huawei.android.launcher.BubbleTextView;
import com.huawei.android.launcher.FastBitmapDrawable;
import com.huawei.android.launcher.FolderInfo;
import com.huawei.android.launcher.IconBitmapUtils;
import com.huawei.android.launcher.ItemInfo;
import com.huawei.android.launcher.Launcher;
import com.huawei.android.launcher.Utilities;
import com.huawei.android.launcher.cardfolder.CardFolder;
import com.huawei.android.launcher.cardfolder.CardFolderIcon;
import com.huawei.android.launcher.common.utils.TaskWrapper;
import com.huawei.android.launcher.hifolder.HiFolderTools;
import com.huawei.android.launcher.model.ModelWriter;
import com.huawei.android.launcher.model.bean.GridCell;
import com.huawei.android.launcher.utils.CollectionUtil;
import com.huawei.android.launcher.utils.Logger;
import com.huawei.android.launcher.utils.thread.ExecutorsEx;
import com.huawei.launcher.cust.CustUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Optional;

/**
 * Loads the icon of a continuity app in the background and refreshes its view.
 *
 */
public class GetContinuityAppIconTask extends AsyncTask<Void, Integer, ContinuityCutInfo> {
    private static final String TAG = "GetContinuityAppIconTask";
    /**
     * Weak so a pending download does not keep a removed icon view alive; the view's tag supplies
     * the ContinuityCutInfo to load.
     */
    private WeakReference<TextView> mView;
    /**
     * Folder holding the item; its id becomes the container of the GridCell written to the
     * database, and its folder icon is redrawn after loading.
     */
    private WeakReference<FolderInfo> mFolderInfo;
    /**
     * Used as given, with the info's cellX and cellY, for the GridCell of the database write.
     */
    private long mScreenId;

    /**
     * Constructor which initialize view and folderInfo and screenId.
     *
     * @param view the view which need to refresh icon
     * @param folderInfo the folder which item located in
     * @param screenId the screen index which item located in
     */
    public GetContinuityAppIconTask(TextView view, FolderInfo folderInfo, long screenId) {
        mView = new WeakReference<>(view);
        mFolderInfo = new WeakReference<>(folderInfo);
        mScreenId = screenId;
    }

    /**
     * Returns null, which makes onPostExecute return early, when the view, folder or launcher is
     * gone or the view's tag is not a ContinuityCutInfo; otherwise returns the same info object,
     * updated in place.
     */
    @Override
    protected ContinuityCutInfo doInBackground(Void... voids) {
        if (mFolderInfo == null || mView == null) {
            return null;
        }

        Launcher launcher = Launcher.getLauncher();
        FolderInfo folderInfo = mFolderInfo.get();
        if (mView.get() == null || launcher == null || folderInfo == null) {
            return null;
        }

        ContinuityCutInfo info = getContinuityCutInfo();
        if (info == null) {
            return null;
        }

        long start = System.currentTimeMillis();
        final byte[] newB = IconBitmapUtils.getImageFromDownloadUrl(
                "content://com.huawei.hifolder.imageservice.CONTENT_URI/item/", info.getIconUrl());
        Logger.ii(TAG, String.format(
                Locale.ENGLISH,
                "load %s in folder(%s) cost time: %d",
                info.getAppId(),
                folderInfo.getAppId(),
                System.currentTimeMillis() - start));

        // A non-empty download is kept as raw bytes, as a bitmap built through a drawable for
        // display, and as an origin bitmap decoded straight from the bytes, and the refresh flag
        // is cleared. Null or empty bytes leave the icon as it was, set source 1 and request a
        // refresh on a later load.
        if (newB != null && newB.length > 0) {
            info.setIconSource(2);
            info.setNeedRefreshIcon(false);
            info.setIconBitmapBinary(newB);
            info.setIcon(IconBitmapUtils.drawableToBitmap(
                    HiFolderTools.getDrawableFromByte(launcher.getApplicationContext(), newB)));
            info.setDownloadOriginIcon(CustUtils.getBitmapFormBytes(newB));
        } else {
            info.setIconSource(1);
            info.setNeedRefreshIcon(true);
            Logger.ii(TAG, String.format(
                    Locale.ENGLISH, "%s icon is null, need refreshIcon next time", info.getAppId()));
        }
        // Runs in both branches, so the item is written whether or not the download succeeded; the
        // write is queued on a worker thread and may finish after onPostExecute.
        addOrUpdateItemInDatabase(launcher.getApplicationContext(), info,
                new GridCell(folderInfo.getId(),
                        mScreenId, info.getCellX(), info.getCellY()));
        return info;
    }

    @Override
    protected void onPostExecute(ContinuityCutInfo info) {
        // The weak references are read again because the view or folder may have been collected
        // during the download.
        if (info == null || mFolderInfo == null || mView == null) {
            return;
        }
        FolderInfo folderInfo = mFolderInfo.get();
        TextView view = mView.get();
        if (view == null || folderInfo == null) {
            Logger.warn(TAG, "info or mView or mFolderInfo or launcher is null");
            return;
        }
        if (view instanceof BubbleTextView) {
            FastBitmapDrawable icon = Utilities.createIconDrawable(info.getIcon());
            ((BubbleTextView) view).setIcon(icon);
            // When the icon view list passes the size check for 2 and has a view at index 1, that
            // view gets its own drawable made from the same bitmap.
            if (CollectionUtil.isListSizeSatisfy(info.getIconViews(), 2)
                    && info.getIconViews().get(1) != null) {
                FastBitmapDrawable iconCard = Utilities.createIconDrawable(info.getIcon());
                ((BubbleTextView) info.getIconViews().get(1)).setIcon(iconCard);
            }
        }
        // Invalidating makes the folder icon redraw with the new bitmap; a card folder also
        // redraws its separate CardFolderIcon when one is present.
        View container = folderInfo.getFolderIcon();
        if (container != null) {
            container.invalidate();
        }
        if (container instanceof CardFolder) {
            Optional<CardFolderIcon> cardFolderIconOptional = ((CardFolder) container).getCardFolderIcon();
            if (cardFolderIconOptional != null && cardFolderIconOptional.isPresent()) {
                cardFolderIconOptional.get().invalidate();
            }
        }
    }

    /**
     * Only a BubbleTextView whose tag is a ContinuityCutInfo yields an info; any other view, any
     * other tag or a collected view gives null.
     */
    private ContinuityCutInfo getContinuityCutInfo() {
        if (mView == null) {
            return null;
        }
        TextView view = mView.get();
        if (view instanceof BubbleTextView) {
            Object tag = view.getTag();
            if (tag instanceof ContinuityCutInfo) {
                return (ContinuityCutInfo) tag;
            }
            return null;
        }
        return null;
    }

    /**
     * Hands the write to the worker executor inside a named TaskWrapper, so doInBackground does
     * not wait for it.
     */
    private void addOrUpdateItemInDatabase(Context context, ItemInfo info, GridCell cell) {
        ExecutorsEx.runOnWorkerThread(new TaskWrapper(() -> ModelWriter.addOrUpdateItemInDatabase(context, info, cell), "GetContinuityAppIconTask.addOrUpdateItemInDatabase"));
    }
}
